/*
 * Builds the control panel for a line-scan camera driven over a serial port, and translates
 * between its widgets, a DalsaLineaState and the camera's text commands. The constructor creates
 * widgets bound to state fields, groups them on a tabbed MuiCard, a flip panel and a status box,
 * then calls showAndTell unless the style bits say not to. Edits arrive in muiAction, which copies
 * widget values into the state through getMuiInput; setStateConstraints and setMuiConstraints
 * repair dependent values, and setMuiDisable enables widgets by channel status and modes.
 * camUploadState sends only the groups that differ from the previous state, and camDownloadState
 * and camDownloadID read settings and identity back using the inverse mappings.
 */
import java.awt.BorderLayout;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.GridBagConstraints;
import java.io.OutputStream;

/**
 * Holds one widget per camera setting, each bound to the matching DalsaLineaState field through a
 * RefIntVar or RefDblVar, and overrides the base class's hooks to move values between widgets,
 * state and camera.
 */
class DalsaLineaControl extends DalsaClass1Control {
	MuiCard card;
	/**
	 * Flip false shows an empty panel and flip true the Exposure & Rate box; showAndTell and
	 * setMuiDisable show the box whenever the current card is not Port.
	 */
	MuiFlip flp_panexp;
	MuiListInput lst_clSpeed;
	MuiListInput lst_clMode;
	MuiListInput lst_clPixel;
	MuiListInput lst_bootFrom;
	MuiListInput lst_bootSet;
	MuiListInput lst_testmode;
	MuiListInput lst_trigmode;
	MuiListInput lst_expmode;
	MuiListInput lst_scandirect;
	MuiNumInput ni_exposure;
	MuiNumInput ni_linerate;
	MuiNumInput ni_prnutarget;
	MuiListInput lst_mirror;
	MuiListInput lst_hbinning;
	MuiListInput lst_vbinning;
	MuiNumInput ni_aoiWidth;
	MuiNumInput ni_aoiLeft;
	MuiListInput lst_flatfieldMode;
	MuiNumInput ni_offset;
	MuiNumInput ni_gain;
	/**
	 * Index 0 is red, 1 green and 2 blue, matching state.rgbgain and the ssg 1 to 3 commands.
	 */
	MuiNumInput ni_rgbgain[] = new MuiNumInput[3];
	MuiListInput lst_samplesize;
	/**
	 * Set from whether help contains 04K05 or 08K05; at most one is true because the second test
	 * sits in an else branch.
	 */
	boolean is04K05 = false;
	boolean is08K05 = false;
	/**
	 * Six rows pairing a pixel format word (column 0) with a mode word (column 1) whose four slots
	 * hold 'b', 'm', 'f', 'd' or a blank, listing the modes that format may use;
	 * setStateConstraints checks the selected pair against it.
	 */
	int clModePixels[][] = new int[6][2];

	/**
	 * styleBits is tested only against NOSHOWANDTELL, and help selects the model flags.
	 */
	public DalsaLineaControl(MuiInputee inputee, DalsaLineaState state, SerialControlParms parms, String title, String help, SerialControl rs232, int styleBits) {
		super(inputee, state, parms, title, help, "", rs232);
		if (help.indexOf("04K05") >= 0)
			is04K05 = true;
		else if (help.indexOf("08K05") >= 0)
			is08K05 = true;
		// Runs before any widget below is bound to the state's fields, so the widgets start from
		// the model-adjusted values.
		state.fixForModel(help);

		MoiFrases frases = new MoiFrases(this.getClass());
		String tip1 = "Identification, as reported by the camera.";
		String tip2 = "Status, as reported by the camera.";
		String tip3 = "See the Dalsa camera's manual for more information.";
		String tip4 = "Adjustment of the camera's operating mode.";

		// create components
		lst_clSpeed = new MuiListInput(this, new RefIntVar(state.clSpeed), frases, "C.L. Speed", MuiStyle.intWidth, true, 0);
		// Item values are the numbers 85 and 62 themselves; camUploadState sends cls 0 for 85 and
		// cls 1 for anything else.
		lst_clSpeed.addItem(frases, "85 MHz", 85);
		lst_clSpeed.addItem(frases, "62 MHz", 62);
		lst_clSpeed.fixVar();
		lst_clSpeed.setTip(frases, tip4 + "  " + tip3);
		lst_clMode = new MuiListInput(this, new RefIntVar(state.clMode), frases, "C.L. Mode", MuiStyle.intWidth, true, 0);
		// Items store the mode letter as its char code ('b' 98, 'm' 109, 'f' 102, 'd' 100), the
		// same codes shiftedClMode and camUploadState switch on.
		lst_clMode.addItem(frases, "Base", 'b');
		lst_clMode.addItem(frases, "Medium", 'm');
		lst_clMode.addItem(frases, "Full", 'f');
		lst_clMode.addItem(frases, "Deca", 'd');
		lst_clMode.fixVar();
		lst_clMode.setTip(frases, tip4 + "  " + tip3);
		lst_clPixel = new MuiListInput(this, new RefIntVar(state.clPixel), frases, "Pixel Format", MuiStyle.intWidth, true, 0);
		// Each format value is an IntX.CCCC word whose last argument is the bit depth (8 or 12);
		// the code reads that depth back as the low byte with & 0xFF.
		lst_clPixel.addItem(frases, "RGB8", IntX.CCCC('R', 'G', 'B', 8));
		lst_clPixel.addItem(frases, "G8", IntX.CCCC(' ', ' ', 'G', 8));
		lst_clPixel.addItem(frases, "BGR8", IntX.CCCC('B', 'G', 'R', 8));
		lst_clPixel.addItem(frases, "RGB12", IntX.CCCC('R', 'G', 'B', 12));
		lst_clPixel.addItem(frases, "BGR12", IntX.CCCC('B', 'G', 'R', 12));
		lst_clPixel.addItem(frases, "RGBG8", IntX.CCCC('G', 'R', 'B', 8));
		lst_clPixel.fixVar();
		lst_clPixel.setTip(frases, tip4 + "  " + tip3);
		// RGB8 and BGR8 allow all four modes, G8 only 'f', the word listed as RGBG8 only 'd', and
		// both 12-bit formats 'm' and 'd'. Row order matters for the nearest-format search, where
		// a tie keeps the earlier row.
		clModePixels[0][0] = IntX.CCCC('R', 'G', 'B', 8);
		clModePixels[0][1] = IntX.CCCC('b', 'm', 'f', 'd');
		clModePixels[1][0] = IntX.CCCC('B', 'G', 'R', 8);
		clModePixels[1][1] = IntX.CCCC('b', 'm', 'f', 'd');
		clModePixels[2][0] = IntX.CCCC(' ', ' ', 'G', 8);
		clModePixels[2][1] = IntX.CCCC(' ', ' ', 'f', ' ');
		clModePixels[3][0] = IntX.CCCC('G', 'R', 'B', 8);
		clModePixels[3][1] = IntX.CCCC(' ', ' ', ' ', 'd');
		clModePixels[4][0] = IntX.CCCC('R', 'G', 'B', 12);
		clModePixels[4][1] = IntX.CCCC(' ', 'm', ' ', 'd');
		clModePixels[5][0] = IntX.CCCC('B', 'G', 'R', 12);
		clModePixels[5][1] = IntX.CCCC(' ', 'm', ' ', 'd');

		btn_reset = new MuiButton(this, frases, "Reset Camera", 0, 64);
		btn_reset.setTip(frases, tip4 + "  " + tip3);
		btn_camUpdateID = new MuiButton(this, frases, "Update Status", MuiStyle.intWidth, 32832);
		btn_camUpdateID.setTip(frases, tip2 + "  " + tip3);
		// Each button's index reaches camCommand as request: 0 FPN calibration, 1 PRNU
		// calibration, 3 coefficient reset and 4 white balance, with 2 being the 'Set' button made
		// further down.
		btn_camCommand[0] = new CamCommandButton(0, this, frases, "Calibrate FPN", 0, 32832);
		btn_camCommand[1] = new CamCommandButton(1, this, frases, "Calibrate PRNU", 0, 32832);
		btn_camCommand[3] = new CamCommandButton(3, this, frases, "Reset FPN/PRNU Coefficients", 0, 32832);
		btn_camCommand[0].setTip(frases, tip4 + "  " + tip3);
		btn_camCommand[1].setTip(frases, tip4 + "  " + tip3);
		btn_camCommand[3].setTip(frases, tip4 + "  " + tip3);
		btn_camCommand[4] = new CamCommandButton(4, this, frases, "Auto White Balance", 0, 32832);
		btn_camCommand[4].setTip(frases, tip4 + "  " + tip3);
		btn_camPresets[0] = new CamPresetsButton(0, this, frases, "Load Factory Set", 0, 64);
		btn_camPresets[0].setTip(frases, tip4 + "  " + tip3);
		// Eight user sets; button index i addresses camera set i + 1 in camEeprom, which leaves
		// set 0 for the factory set that camPreset loads.
		for (int i = 0; i < 8; i++) {
			btn_loadEeprom[i] = new CamLoadEepromButton(i, this, frases, "Load User Set " + (i + 1), 0, 64);
			btn_saveEeprom[i] = new CamSaveEepromButton(i, this, frases, "Save User Set " + (i + 1), 0, 64);
			btn_loadEeprom[i].setTip(frases, tip4 + "  " + tip3);
			btn_saveEeprom[i].setTip(frases, tip4 + "  " + tip3);
		}
		on_saveEepromEnable = new MuiOnInput(this, new RefIntVar(0), -1, 1, frases, "Unlock Saves", true, true, 48);
		on_saveEepromEnable.setTip(frases, "A write-protect for the Save Data Area buttons, preventing unintentional modification of previously saved settings.");
		// Item value 0 is the factory set and 1 to 8 the user sets, the same numbering that usd,
		// usl and uss use.
		lst_bootFrom = new MuiListInput(this, new RefIntVar(state.bootFrom), frases, "Current 'Default Set'", MuiStyle.intWidth, true, 0);
		lst_bootFrom.addItem(frases, "Factory Set", 0);
		for (int i = 0; i < 8; i++)
			lst_bootFrom.addItem(frases, "User Set " + (i + 1), i + 1);
		lst_bootFrom.fixVar();
		lst_bootFrom.setTip(frases, tip4 + "  " + tip3);
		lst_bootSet = new MuiListInput(this, new RefIntVar(state.bootSet), frases, "Set 'Default Set'", MuiStyle.intWidth, true, 0);
		lst_bootSet.addItem(frases, "Factory Set", 0);
		for (int i = 0; i < 8; i++)
			lst_bootSet.addItem(frases, "User Set " + (i + 1), i + 1);
		lst_bootSet.fixVar();
		lst_bootSet.setTip(frases, tip4 + "  " + tip3);
		// Command 2; camCommand sends usd with state.bootSet, which getMuiInput copies from
		// lst_bootSet.
		btn_camCommand[2] = new CamCommandButton(2, this, frases, "Set", "Update 'Default Set'", 0, 32832);
		btn_camCommand[2].setTip(frases, tip4 + "  " + tip3);
		lst_testmode = new MuiListInput(this, new RefIntVar(state.testmode), frases, "Test Pattern", MuiStyle.intWidth, true, 0);
		lst_testmode.addItem(frases, "Disabled", 0);
		lst_testmode.addItem(frases, "Mono Ramp", 1);
		lst_testmode.addItem(frases, "Color Ramp", 2);
		lst_testmode.fixVar();
		lst_testmode.setTip(frases, tip4 + "  " + tip3);
		lst_trigmode = new MuiListInput(this, new RefIntVar(state.trigmode), frases, "Trigger Mode", MuiStyle.intWidth, true, 0);
		lst_trigmode.addItem(frases, "Internal", 'i');
		lst_trigmode.addItem(frases, "External", 'x');
		lst_trigmode.fixVar();
		lst_trigmode.setTip(frases, tip4 + "  " + tip3);
		lst_expmode = new MuiListInput(this, new RefIntVar(state.expmode), frases, "Exposure Mode", MuiStyle.intWidth, true, 0);
		lst_expmode.addItem(frases, "Internal/Timed", 'i');
		lst_expmode.addItem(frases, "Ext./PulseWidth", 'x');
		lst_expmode.fixVar();
		lst_expmode.setTip(frases, tip4 + "  " + tip3);
		lst_scandirect = new MuiListInput(this, new RefIntVar(state.scandirection), frases, "Direction", MuiStyle.intWidth, true, 0);
		lst_scandirect.addItem(frases, "Forward", 0);
		lst_scandirect.addItem(frases, "Reverse", 1);
		lst_scandirect.addItem(frases, "External", 2);
		lst_scandirect.fixVar();
		lst_scandirect.setTip(frases, tip4 + "  " + tip3);
		// Exposure is limited to 0.004 to 3.33 and line rate to 300 to 48000; setStateConstraints
		// also couples them so that exposure plus 0.002 fits inside 1000 / linerate.
		ni_exposure = new MuiNumInput(this, frases, "Exposure", null, new RefDblVar(state.exposure), new MoiConstraintDblTime(0.004, 3.33), new MoiStrDblTime('f', 3, MuiStyle.intWidth, 7, 2, 2), new MoiIncDecDbl(0.1), MuiStyle.intWidth, -732889088);
		ni_linerate = new MuiNumInput(this, frases, "Line Rate", null, new RefDblVar(state.linerate), new MoiConstraintDblFreq(300.0, 48000.0), new MoiStrDblFreq('f', 0, MuiStyle.intWidth, 192 * 4096 + 3, 64 * 4096, 64 * 4096), new MoiIncDecDbl(1.0), MuiStyle.intWidth, -732889088);
		ni_linerate.setTip(frases, tip4 + "  " + tip3);
		lst_mirror = new MuiListInput(this, new RefIntVar(state.mirror), frases, "Mirror", MuiStyle.intWidth, true, 0);
		lst_mirror.addItem(frases, "Disabled", 0);
		lst_mirror.addItem(frases, "Enabled", 1);
		lst_mirror.fixVar();
		lst_mirror.setTip(frases, tip4 + "  " + tip3);
		lst_hbinning = new MuiListInput(this, new RefIntVar(state.hbinning), frases, "Horz. Binning", MuiStyle.intWidth, true, 0);
		lst_hbinning.addItem(frases, "\u00D7 1", 1);
		lst_hbinning.addItem(frases, "\u00D7 2", 2);
		lst_hbinning.fixVar();
		lst_hbinning.setTip(frases, tip4 + "  " + tip3);
		lst_vbinning = new MuiListInput(this, new RefIntVar(state.vbinning), frases, "Vert. Binning", MuiStyle.intWidth, true, 0);
		lst_vbinning.addItem(frases, "\u00D7 1", 1);
		lst_vbinning.addItem(frases, "\u00D7 2", 2);
		lst_vbinning.fixVar();
		lst_vbinning.setTip(frases, tip4 + "  " + tip3);
		// AOI Left runs from 0 to MAXWIDTH minus the minimum width, and AOI Width from the minimum
		// width to MAXWIDTH, both in steps of infoModWidth; setMuiConstraints rebuilds these
		// limits when the format or mode changes.
		ni_aoiLeft = new MuiNumInput(this, frases, "AOI Left", null, new RefIntVar(state.aoiLeft), new MoiConstraintLongMod(0L, state.MAXWIDTH - infoMinWidth(state), infoModWidth(state)), new MoiStrLong(10), new MoiIncDecLong(infoModWidth(state)), MuiStyle.intWidth, -1069481984);
		ni_aoiWidth = new MuiNumInput(this, frases, "AOI Width", null, new RefIntVar(state.aoiWidth), new MoiConstraintLongMod(infoMinWidth(state), state.MAXWIDTH, infoModWidth(state)), new MoiStrLong(10), new MoiIncDecLong(infoModWidth(state)), MuiStyle.intWidth, -1069481984);
		// Offset is kept on a 12-bit scale (-512 to 511). For 8-bit formats camUploadState shifts
		// it right by 4 before sending, so only multiples of 16 matter, which is the step
		// setMuiConstraints sets.
		ni_offset = new MuiNumInput(this, frases, "Offset", null, new RefIntVar(state.offset), new MoiConstraintLong(-512L, 511L), new MoiStrLong(10), new MoiIncDecLong(1L), MuiStyle.intWidth, -732889088);
		ni_offset.setTip(frases, tip4 + "  " + tip3);
		ni_gain = new MuiNumInput(this, frases, "Gain", null, new RefDblVar(state.gain), new MoiConstraintDbl(1.0, 10.0), new MoiStrDbl('f', 2, MuiStyle.intWidth), new MoiIncDecDbl(1.0), MuiStyle.intWidth, -732889088);
		ni_gain.setTip(frases, tip4 + "  " + tip3);
		for (int i = 0; i < 3; i++) {
			ni_rgbgain[i] = new MuiNumInput(this, frases, (i == 0 ? "Red" : i == 1 ? "Green" : "Blue") + "Gain", null, new RefDblVar(state.rgbgain[i]), new MoiConstraintDbl(1.0, 10.0), new MoiStrDbl('f', 2, MuiStyle.intWidth), new MoiIncDecDbl(1.0), MuiStyle.intWidth, -1069481984);
			ni_rgbgain[i].setTip(frases, tip4 + "  " + tip3);
		}
		lst_samplesize = new MuiListInput(this, new RefIntVar(state.samplesize), frases, "FPN/PRNU Calibration Sample", MuiStyle.intWidth, true, 32);
		lst_samplesize.addItem(frases, "2048 Lines", 2048);
		lst_samplesize.addItem(frases, "4096 Lines", 4096);
		lst_samplesize.fixVar();
		lst_samplesize.setTip(frases, tip4 + "  " + tip3);
		// 0 to 4095 on the same 12-bit scale; camCommand divides it by 16 for 8-bit formats.
		ni_prnutarget = new MuiNumInput(this, frases, "PRNU Calibration Target", null, new RefIntVar(state.prnutarget), new MoiConstraintLong(0L, 4095L), new MoiStrLong(10), new MoiIncDecLong(1L), MuiStyle.intWidth, -1069481952);
		ni_prnutarget.setTip(frases, tip4 + "  " + tip3);
		lst_flatfieldMode = new MuiListInput(this, new RefIntVar(state.flatfieldMode), frases, "FPN/PRNU Corrections", MuiStyle.intWidth, true, 32);
		lst_flatfieldMode.addItem(frases, "Disabled", 0);
		lst_flatfieldMode.addItem(frases, "Enabled", 1);
		lst_flatfieldMode.fixVar();
		lst_flatfieldMode.setTip(frases, tip4 + "  " + tip3);
		// Copies the widgets' starting values into the state, then calls setMuiConstraints with a
		// null cause, which takes every cause-dependent branch so the AOI limits and offset step
		// match the current format and mode.
		getMuiInput(state, null);
		setMuiConstraints(null, state);

		// Serial Port Methods
		MuiPanel pan_rs232 = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(pan_rs232, 0, -1, 1, 1, GridBagConstraints.EAST, pck_rs232parm);
		AwtX.gridBagAdd(pan_rs232, 0, -1, 1, 1, GridBagConstraints.EAST, lst_ctrlmode);
		AwtX.gridBagAdd(pan_rs232, 0, -1, 1, 1, GridBagConstraints.EAST, ni_timeout);
		AwtX.gridBagAdd(pan_rs232, 0, -1, 1, 1, GridBagConstraints.EAST, lst_logging, MuiStyle.getScaledVerticalInsets());
		AwtX.gridBagAdd(pan_rs232, 0, -1, 1, 1, GridBagConstraints.EAST, btn_exportCommands, MuiStyle.getScaledVerticalInsets(25));
		MuiPanel temp = new MuiPanel(new GridBagLayout());
		// Frase.roff wraps the hint into lines that fit a field twice the integer width ((intWidth
		// * 8) / 4), and each line becomes its own label stacked in temp.
		Frase[] str = Frase.roff(MuiStyle.hintFont(), MuiStyle.getFieldWidth((MuiStyle.intWidth * 8) / 4, MuiStyle.inputFont()), Frase.format(frases.fhint("Hint: Camera may require 20 to 30 second delay after power-up before able to respond to serial commands!"), new Frase(parms.guiLabel())));
		for (int i = 0; i < str.length; i++)
			AwtX.gridBagAdd(temp, 0, -1, 1, 1, GridBagConstraints.WEST, new MuiLabel(str[i], MuiStyle.hintFont()));
		AwtX.gridBagAdd(pan_rs232, 0, -1, 1, str.length, GridBagConstraints.EAST, temp, MuiStyle.getScaledVerticalInsets());

		// Timing and Mode Methods
		MuiPanel pan_timemode = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(pan_timemode, 0, -1, 1, 1, GridBagConstraints.EAST, lst_trigmode);
		AwtX.gridBagAdd(pan_timemode, 0, -1, 1, 1, GridBagConstraints.EAST, lst_expmode);
		AwtX.gridBagAdd(pan_timemode, 0, -1, 1, 1, GridBagConstraints.EAST, lst_scandirect);
		AwtX.gridBagAdd(pan_timemode, 0, -1, 1, 1, GridBagConstraints.EAST, lst_vbinning);

		// Data & Pixel Methods
		MuiPanel pan_datapix = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(pan_datapix, 0, -1, 1, 1, GridBagConstraints.EAST, lst_clMode);
		AwtX.gridBagAdd(pan_datapix, 0, -1, 1, 1, GridBagConstraints.EAST, lst_clSpeed);
		AwtX.gridBagAdd(pan_datapix, 0, -1, 1, 1, GridBagConstraints.EAST, lst_clPixel);
		AwtX.gridBagAdd(pan_datapix, 0, -1, 1, 1, GridBagConstraints.EAST, lst_mirror);
		AwtX.gridBagAdd(pan_datapix, 0, -1, 1, 1, GridBagConstraints.EAST, lst_testmode);

		// AOI Methods
		MuiPanel pan_aoi = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(pan_aoi, 0, -1, 1, 1, GridBagConstraints.EAST, ni_aoiLeft);
		AwtX.gridBagAdd(pan_aoi, 0, -1, 1, 1, GridBagConstraints.EAST, ni_aoiWidth);
		AwtX.gridBagAdd(pan_aoi, 0, -1, 1, 1, GridBagConstraints.EAST, lst_hbinning);

		// Gain & Offset Methods
		MuiPanel pan_gainoffset = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(pan_gainoffset, 0, -1, 1, 1, 1.0, 0.0, GridBagConstraints.EAST, ni_gain);
		// Gain and offset each get their number field followed, on the next row, by its scroll pot
		// stretched horizontally with zero insets.
		AwtX.gridBagAdd(pan_gainoffset, 0, -1, 1, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, ni_gain.getScrollPot(), new Insets(0, 0, 0, 0));
		AwtX.gridBagAdd(pan_gainoffset, 0, -1, 1, 1, 1.0, 0.0, GridBagConstraints.EAST, ni_offset);
		AwtX.gridBagAdd(pan_gainoffset, 0, -1, 1, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, ni_offset.getScrollPot(), new Insets(0, 0, 0, 0));

		// White Balance Methods
		MuiPanel pan_whitebal = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(pan_whitebal, 0, -1, 1, 1, GridBagConstraints.EAST, ni_rgbgain[0]);
		AwtX.gridBagAdd(pan_whitebal, 0, -1, 1, 1, GridBagConstraints.EAST, ni_rgbgain[1]);
		AwtX.gridBagAdd(pan_whitebal, 0, -1, 1, 1, GridBagConstraints.EAST, ni_rgbgain[2]);
		AwtX.gridBagAdd(pan_whitebal, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_camCommand[4], MuiStyle.getScaledVerticalInsets(100));

		// Exposure & Rate Methods
		MuiPanel pan_explin = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(pan_explin, 0, -1, 1, 1, 1.0, 0.0, GridBagConstraints.EAST, ni_exposure);
		AwtX.gridBagAdd(pan_explin, 0, -1, 1, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, ni_exposure.getScrollPot(), new Insets(0, 0, 0, 0));
		AwtX.gridBagAdd(pan_explin, 0, -1, 2, 1, 1.0, 0.0, GridBagConstraints.EAST, ni_linerate);

		// Information Methods
		MuiPanel pan_info = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(pan_info, 0, -1, 1, 1, GridBagConstraints.EAST, txt_model);
		AwtX.gridBagAdd(pan_info, 0, -1, 1, 1, GridBagConstraints.EAST, txt_serial);
		AwtX.gridBagAdd(pan_info, 0, -1, 1, 1, GridBagConstraints.EAST, txt_microcode);
		AwtX.gridBagAdd(pan_info, 0, -1, 1, 1, GridBagConstraints.EAST, txt_CCI);
		AwtX.gridBagAdd(pan_info, 0, -1, 1, 1, GridBagConstraints.EAST, txt_FPGA);

		// Status Methods
		MuiPanel pan_camstatus = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(pan_camstatus, 0, -1, 1, 1, GridBagConstraints.EAST, txt_temp);
		AwtX.gridBagAdd(pan_camstatus, 0, -1, 1, 1, GridBagConstraints.EAST, txt_BIST);
		AwtX.gridBagAdd(pan_camstatus, 0, -1, 1, 1, GridBagConstraints.EAST, txt_v12r0);
		AwtX.gridBagAdd(pan_camstatus, 0, -1, 1, 1, GridBagConstraints.EAST, btn_camUpdateID, MuiStyle.getScaledVerticalInsets());
		AwtX.gridBagAdd(pan_camstatus, 0, -1, 1, 1, GridBagConstraints.EAST, btn_reset, MuiStyle.getScaledVerticalInsets(100));

		// Process Methods
		MuiPanel pan_process = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(pan_process, 0, -1, 1, 1, GridBagConstraints.EAST, ni_prnutarget);
		AwtX.gridBagAdd(pan_process, 0, -1, 1, 1, GridBagConstraints.EAST, lst_flatfieldMode);
		AwtX.gridBagAdd(pan_process, 0, -1, 1, 1, GridBagConstraints.EAST, lst_samplesize);
		AwtX.gridBagAdd(pan_process, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_camCommand[0], MuiStyle.getScaledVerticalInsets(50));
		AwtX.gridBagAdd(pan_process, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_camCommand[1], MuiStyle.getScaledVerticalInsets(50));
		AwtX.gridBagAdd(pan_process, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_camCommand[3], MuiStyle.getScaledVerticalInsets(50));

		// EEPROM Methods
		MuiPanel pan_eeprom = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(pan_eeprom, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_camPresets[0], MuiStyle.getScaledVerticalInsets(100));
		// An empty label fills column 1 beside the factory-set button, so the load and save pairs
		// below line up in two columns.
		AwtX.gridBagAdd(pan_eeprom, 1, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Label(""));
		for (int i = 0; i < 8; i++) {
			AwtX.gridBagAdd(pan_eeprom, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_loadEeprom[i]);
			AwtX.gridBagAdd(pan_eeprom, 1, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_saveEeprom[i]);
		}
		AwtX.gridBagAdd(pan_eeprom, 0, -1, 2, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, on_saveEepromEnable, MuiStyle.getScaledVerticalInsets());
		AwtX.gridBagAdd(pan_eeprom, 0, -1, 4, 1, GridBagConstraints.EAST, GridBagConstraints.NONE, lst_bootFrom, MuiStyle.getScaledVerticalInsets());
		AwtX.gridBagAdd(pan_eeprom, 0, -1, 4, 1, GridBagConstraints.EAST, GridBagConstraints.NONE, lst_bootSet);
		AwtX.gridBagAdd(pan_eeprom, 0, -1, 4, 1, GridBagConstraints.EAST, GridBagConstraints.NONE, btn_camCommand[2]);

		// collect the panels onto a single scrolled card
		card = new MuiCard(this, 589824);
		card.addCard(frases, "Port", "CamPort", pan_rs232, "Communication");
		card.addCard(frases, "Gain", "CamGain", pan_gainoffset, "Gain & Offset");
		card.addCard(frases, "White", "CamWhite", pan_whitebal, "White Balance");
		card.addCard(frases, "Mode", "CamMode", pan_timemode, "Timing & Mode");
		card.addCard(frases, "Data", "CamData", pan_datapix, "Data & AOI");
		card.addCard(frases, "AOI", "CamAOI", pan_aoi, "Area of Interest");
		card.addCard(frases, "Proc.", "CamProc", new MuiScrollPanel(pan_process, 0, 3), "Processing");
		card.addCard(frases, "EEPROM", "CamEEPROM", new MuiScrollPanel(pan_eeprom, 0, 3), "EEPROM");
		card.addCard(frases, "Status", "CamStatus", pan_camstatus, "Status");
		card.addCard(frases, "Info", "CamInfo", new MuiScrollPanel(pan_info, 0, 3), "Information");

		// collect the Exposure & Rate Methods
		flp_panexp = new MuiFlip();
		flp_panexp.addFlip(false, new MuiPanel());
		flp_panexp.addFlip(true, new MuiBox1(frases, "Exposure & Rate", pan_explin, 3407872, 0.5));

		//  collect the swing panels
		swingSetLayout(new BorderLayout());
		// Cards go at the top, the flip panel in the centre and pan_status at the bottom.
		swingAdd(BorderLayout.NORTH, card);
		swingAdd(BorderLayout.CENTER, flp_panexp);
		swingAdd(BorderLayout.SOUTH, new MuiBox1(pan_status, 3407872));

		// with style bit 0x2000 set the caller runs showAndTell() itself
		if ((styleBits & NOSHOWANDTELL) == 0)
			showAndTell();
	}

	/**
	 * Refreshes widget enabling and opens the serial channel. If that leaves a usable channel
	 * while the Port card is still current, it moves to the Gain card and shows the Exposure &
	 * Rate box. An IllegalArgumentException from the card calls is ignored, leaving the current
	 * card unchanged.
	 */
	public void showAndTell() {
		setMuiDisable(state);
		rs232open(true);
		try {
			if (isChannelOpenOrOffline() && card.getCurrentCardName().equals("Port")) {
				card.setCard("Gain");
				flp_panexp.setFlip(true);
			}
		} catch (IllegalArgumentException e) {
		}
	}

	/**
	 * Snapshots the flip panel first, then each card's component from index 1 upward until
	 * getCardComponent throws IllegalArgumentException, which ends the loop; index 0 is never
	 * snapped.
	 */
	@Override
	protected void harvestCameraSettings(RefString rs, Object params[]) {
		snapSettings(rs, params, flp_panexp);
		int i = 1;
		try {
			for (;;) {
				snapSettings(rs, params, card.getCardComponent(i));
				i += 1;
			}
		} catch (IllegalArgumentException e) {
		} // out of cards to peek at
	}

	/**
	 * online (open or offline) enables most inputs, while bootSet and the 'Set' button require
	 * isChannelOpen. The mode-dependent inputs follow setStateConstraints: exposure mode only
	 * under external trigger, the exposure value only under internal exposure, and line rate only
	 * under internal trigger. lst_bootFrom is always inactive and only displays its value.
	 */
	@Override
	protected void setMuiDisable(CameraState state0) {
		DalsaLineaState state = (DalsaLineaState) state0;
		boolean online = isChannelOpenOrOffline();
		boolean active = isChannelOpen();
		lst_bootFrom.setActive(false, online ? 3 : 0);
		lst_bootSet.setActive(active, 0);
		btn_camCommand[2].setActive(active, 0);
		btn_camCommand[0].setActive(online, 0);
		btn_camCommand[1].setActive(online, 0);
		btn_camCommand[3].setActive(online, 0);
		btn_camCommand[4].setActive(online, 0);
		lst_clSpeed.setActive(online, 0);
		lst_clMode.setActive(online, 0);
		lst_mirror.setActive(online, 0);
		ni_gain.setActive(online, 0);
		ni_rgbgain[0].setActive(online, 0);
		ni_rgbgain[1].setActive(online, 0);
		ni_rgbgain[2].setActive(online, 0);
		ni_offset.setActive(online, 0);
		lst_clPixel.setActive(online, 0);
		lst_samplesize.setActive(online, 0);
		lst_testmode.setActive(online, 0);
		lst_trigmode.setActive(online, 0);
		lst_hbinning.setActive(online, 0);
		lst_vbinning.setActive(online, 0);
		ni_prnutarget.setActive(online, 0);
		lst_flatfieldMode.setActive(online, 0);
		lst_expmode.setActive(online && (state.trigmode == 'x'), 0);
		ni_exposure.setActive(online && (state.expmode == 'i'), 0);
		ni_linerate.setActive(online && (state.trigmode == 'i'), 0);
		lst_scandirect.setActive(online, 0);
		ni_aoiWidth.setActive(online, 0);
		ni_aoiLeft.setActive(online, 0);
		try {
			// Keeps the Exposure & Rate box hidden while the Port card is current; a failed lookup
			// leaves the flip as it was.
			flp_panexp.setFlip(!card.getCurrentCardName().equals("Port"));
		} catch (IllegalArgumentException e) {
		}
		super.setMuiDisable(state);
	}

	/**
	 * Copies every bound widget's value into the typed state, then lets the base class do its
	 * part. The lst_clSpeed null test skips the copy until the constructor has created the
	 * widgets, since lst_clSpeed is the first one it assigns.
	 */
	@Override
	protected void getMuiInput(CameraState state0, Object source) {
		DalsaLineaState state = (DalsaLineaState) state0;
		if (lst_clSpeed != null) {
			state.clSpeed = lst_clSpeed.getTheVar().get();
			state.clMode = lst_clMode.getTheVar().get();
			state.clPixel = lst_clPixel.getTheVar().get();
			state.testmode = lst_testmode.getTheVar().get();
			state.trigmode = lst_trigmode.getTheVar().get();
			state.expmode = lst_expmode.getTheVar().get();
			state.scandirection = lst_scandirect.getTheVar().get();
			state.exposure = ((RefDbl) ni_exposure.getTheVar()).get();
			state.linerate = ((RefDbl) ni_linerate.getTheVar()).get();
			state.mirror = lst_mirror.getTheVar().get();
			state.hbinning = lst_hbinning.getTheVar().get();
			state.vbinning = lst_vbinning.getTheVar().get();
			state.aoiLeft = ((RefInt) ni_aoiLeft.getTheVar()).get();
			state.aoiWidth = ((RefInt) ni_aoiWidth.getTheVar()).get();
			state.offset = ((RefInt) ni_offset.getTheVar()).get();
			state.gain = ((RefDbl) ni_gain.getTheVar()).get();
			state.rgbgain[0] = ((RefDbl) ni_rgbgain[0].getTheVar()).get();
			state.rgbgain[1] = ((RefDbl) ni_rgbgain[1].getTheVar()).get();
			state.rgbgain[2] = ((RefDbl) ni_rgbgain[2].getTheVar()).get();
			state.prnutarget = ((RefInt) ni_prnutarget.getTheVar()).get();
			state.samplesize = lst_samplesize.getTheVar().get();
			state.flatfieldMode = lst_flatfieldMode.getTheVar().get();
			state.bootSet = lst_bootSet.getTheVar().get();
		}
		super.getMuiInput(state, source);
	}

	/**
	 * Does the reverse of getMuiInput, pushing each state field into its widget before calling the
	 * base class. It has no null guard, so it must not run before the constructor has built the
	 * widgets.
	 */
	@Override
	protected void setMuiInput(CameraState state0) {
		DalsaLineaState state = (DalsaLineaState) state0;
		lst_clSpeed.updateVar(state.clSpeed);
		lst_clMode.updateVar(state.clMode);
		lst_clPixel.updateVar(state.clPixel);
		lst_testmode.updateVar(state.testmode);
		lst_trigmode.updateVar(state.trigmode);
		lst_expmode.updateVar(state.expmode);
		lst_scandirect.updateVar(state.scandirection);
		ni_exposure.updateVar(state.exposure);
		ni_linerate.updateVar(state.linerate);
		lst_mirror.updateVar(state.mirror);
		lst_hbinning.updateVar(state.hbinning);
		lst_vbinning.updateVar(state.vbinning);
		ni_aoiWidth.updateVar(state.aoiWidth);
		ni_aoiLeft.updateVar(state.aoiLeft);
		ni_offset.updateVar(state.offset);
		ni_gain.updateVar(state.gain);
		ni_rgbgain[0].updateVar(state.rgbgain[0]);
		ni_rgbgain[1].updateVar(state.rgbgain[1]);
		ni_rgbgain[2].updateVar(state.rgbgain[2]);
		lst_samplesize.updateVar(state.samplesize);
		ni_prnutarget.updateVar(state.prnutarget);
		lst_flatfieldMode.updateVar(state.flatfieldMode);
		lst_bootSet.updateVar(state.bootSet);
		super.setMuiInput(state);
	}

	/**
	 * Rebuilds the AOI limits on a change of pixel format or mode, or with a null cause, because
	 * the minimum width and the step depend on both.
	 */
	@Override
	protected void setMuiConstraints(Object cause, CameraState state0) {
		DalsaLineaState state = (DalsaLineaState) state0;
		if (cause == lst_clPixel || cause == lst_clMode || cause == null) {
			ni_aoiLeft.setConstraintsAndFix(new MoiConstraintLongMod(0L, state.MAXWIDTH - infoMinWidth(state), infoModWidth(state)));
			ni_aoiWidth.setConstraintsAndFix(new MoiConstraintLongMod(infoMinWidth(state), state.MAXWIDTH, infoModWidth(state)));
			ni_aoiLeft.setIncDec(new MoiIncDecLong(infoModWidth(state)));
			ni_aoiWidth.setIncDec(new MoiIncDecLong(infoModWidth(state)));
			// Clamps the state directly as well: width into [min, MAXWIDTH] and left into [0,
			// MAXWIDTH − min].
			state.aoiWidth = Math.min(state.MAXWIDTH, Math.max(infoMinWidth(state), state.aoiWidth));
			state.aoiLeft = Math.min(state.MAXWIDTH - infoMinWidth(state), Math.max(0, state.aoiLeft));
		}
		// The step is 1 << (12 − bits): 16 for 8-bit formats and 1 for 12-bit ones, matching the
		// shift in camUploadState.
		if (cause == lst_clPixel || cause == lst_clMode || cause == null)
			ni_offset.setIncDec(new MoiIncDecLong(1 << (12 - (state.clPixel & 0xFF))));
		super.setMuiConstraints(cause, state);
	}

	/**
	 * Places a mode letter in the byte lane its slot occupies in the clModePixels mode words: 'b'
	 * in the top byte, then 'm', then 'f', and 'd' in the low byte; any other value gives 0. With
	 * shiftedClMask, (word & mask) == shifted tests whether an entry lists the mode; for example,
	 * 'm' gives 109 << 16 against the mask 0x00FF0000.
	 */
	private int shiftedClMode(int mode) {
		switch (mode) {
		default:
			return 0;
		case 98:
			return mode << 24;
		case 100:
			return mode << 0;
		case 102:
			return mode << 8;
		case 109:
			return mode << 16;
		}
	}

	/**
	 * Gives the byte mask for the same lane; for an unknown mode both helpers give 0, so the lane
	 * test compares 0 with 0 and never flags a mismatch.
	 */
	private int shiftedClMask(int mode) {
		switch (mode) {
		default:
			return 0;
		case 98:
			return 0xFF000000;
		case 100:
			return 0x000000FF;
		case 102:
			return 0x0000FF00;
		case 109:
			return 0x00FF0000;
		}
	}

	/**
	 * Repairs the state in a fixed order before the base class sees it: trigger override, mode and
	 * format compatibility, exposure against line rate, then AOI. cause names the widget that
	 * changed, so each repair adjusts the value the user did not edit.
	 */
	@Override
	protected void setStateConstraints(Object cause, CameraState state0) {
		DalsaLineaState state = (DalsaLineaState) state0;

		// internal trigger override
		if (state.trigmode == 'i' && state.expmode == 'x')
			state.expmode = 'i';

		// correct certain yet-unsupported combinations of clMode & clPixel
		if (cause == lst_clPixel || cause == lst_clMode || cause == null) {
			// Only the row for the selected format can match; a mismatch means its mode word lacks
			// the selected mode.
			for (int i = 0; i < clModePixels.length; i++) {
				if (clModePixels[i][0] == state.clPixel && (clModePixels[i][1] & shiftedClMask(state.clMode)) != shiftedClMode(state.clMode)) {
					if (cause != lst_clMode) { // move to the next listed clMode that supports the selected clPixel

						// opts walks from 'd' toward 'b' and back, and the search starts at the
						// current mode's first position and moves forward only. For example, G8
						// (only 'f') with mode 'm' gives p = 2; 'm', 'b' and 'm' fail, and 'f' at
						// index 5 is taken. If nothing matches, or the mode is not in opts (p =
						// 7), clMode stays unchanged.
						final char opts[] = new char[] { 'd', 'f', 'm', 'b', 'm', 'f', 'd' };
						int p = 0;
						while (p < opts.length && state.clMode != opts[p])
							p++;
						for (int j = p; j < opts.length; j++)
							if ((clModePixels[i][1] & shiftedClMask(opts[j])) == shiftedClMode(opts[j])) {
								state.clMode = opts[j];
								break;
							}
					} else { // pick the clPixel, closest in bits to the selected one,
									 // whose entry includes the selected clMode

						int n = -1;
						int bits = -1;
						// The fewest differing bits wins, and a tie keeps the earlier row. For
						// example, choosing 'b' while RGB12 is set: only RGB8 and BGR8 list 'b',
						// and RGB8 differs from RGB12 only in the depth byte (8 ^ 12 = 4, one
						// bit), so RGB8 is picked. If no row lists the mode, clPixel stays.
						for (int j = 0; j < clModePixels.length; j++)
							if ((clModePixels[j][1] & shiftedClMode(state.clMode)) == shiftedClMode(state.clMode)) {
								int x = IntX.bitcount(clModePixels[j][0] ^ state.clPixel);
								if (n < 0 || x < bits) {
									bits = x;
									n = j;
								}
							}
						if (n >= 0)
							state.clPixel = clModePixels[n][0];
					}
				}
			}
		}

		// viable exposure time
		if (state.exposure + infoLineOverhead(state) > (1000.0 / state.linerate)) {
			// The value the user did not touch gives way. At line rate 48000 the period is
			// 1000/48000 ≈ 0.0208, and exposure 0.1 plus 0.002 exceeds it. An exposure edit
			// therefore lowers the line rate to 1000/0.102 ≈ 9804, while any other cause cuts
			// exposure to about 0.0188.
			if (cause == ni_exposure)
				state.linerate = 1000.0 / (state.exposure + infoLineOverhead(state));
			else
				state.exposure = (1000.0 / state.linerate) - infoLineOverhead(state);
		}

		// viable AOI
		int mod = infoModWidth(state);
		int min = infoMinWidth(state);
		// Pass 0 fixes overflow only on the edited side: it shrinks width after a left edit and
		// moves left after a width edit. Pass 1 applies both fixes again after rounding. Each pass
		// rounds width down to a multiple of mod, but not below min. For example, with mod 8, a
		// left edit giving left = MAXWIDTH − 100 and width 203 sets width to 100, then 96.
		for (int pass = 0; pass < 2; pass++) {
			if ((cause == ni_aoiLeft || pass > 0) && (state.aoiLeft + state.aoiWidth > state.MAXWIDTH))
				state.aoiWidth = state.MAXWIDTH - state.aoiLeft;
			if ((cause == ni_aoiWidth || pass > 0) && (state.aoiLeft + state.aoiWidth > state.MAXWIDTH))
				state.aoiLeft = state.MAXWIDTH - state.aoiWidth;
			state.aoiWidth = Math.max(min, (state.aoiWidth / mod) * mod);
		}

		super.setStateConstraints(cause, state);
	}

	/**
	 * Load ('l') sends usl and save ('s') sends uss with frameno + 1, so button 0 addresses user
	 * set 1; any other request sends nothing here, and the method returns 0.
	 */
	@Override
	protected int camEeprom(OutputStream os, CameraState state, int request, int frameno) throws SerialControlException {
		if (request == 'l')
			send(os, "usl " + Integer.toString(frameno + 1), 10000);
		if (request == 's')
			send(os, "uss " + Integer.toString(frameno + 1), 10000);
		super.camEeprom(os, this.state, request, frameno); // always executing against the
																											 // persistent copy of
																											 // EEPROM state
		return 0;
	}

	/**
	 * Loads camera set 0, the factory set, whatever request is.
	 */
	@Override
	protected void camPreset(OutputStream os, CameraState state, int request) throws SerialControlException {
		DalsaClass1State typedState = (DalsaClass1State) state;
		send(os, "usl 0", 10000);
	}

	/**
	 * A hard reset sends rc with no output stream and the longest wait used in this class, then
	 * runs the base class reset; a soft reset only runs the base class.
	 */
	@Override
	protected void camReset(boolean hard) throws SerialControlException {
		if (hard)
			send(null, "rc", 15000); // hard reset of state
		super.camReset(hard);
	}

	/**
	 * Maps the button index to one camera command. Request 1 converts the PRNU target to the pixel
	 * depth: a target of 4000 with an 8-bit format sends 4000 / 16 = 250, and a 12-bit format
	 * sends it unchanged. Request 3 resets the coefficients through ffm 2. Every request also
	 * reaches the base class, and the method returns 100.
	 */
	@Override
	protected int camCommand(OutputStream os, CameraState state0, int request) throws SerialControlException {
		DalsaLineaState state = (DalsaLineaState) state0;
		if (request == 0)
			send(os, "ccf " + state.samplesize, 10000);
		if (request == 1)
			send(os, "cpa 1 " + state.samplesize + " " + (state.prnutarget / (1 << (12 - (state.clPixel & 0xFF)))), 30000);
		if (request == 2)
			send(os, "usd " + state.bootSet, 0);
		if (request == 3)
			send(os, "ffm 2", 10000);
		if (request == 4)
			send(os, "bwa", 10000);
		super.camCommand(os, state, request);
		return 100;
	}

	/**
	 * Probes the link with get 'clm before the base class init, which runs whether or not the
	 * probe answers.
	 */
	@Override
	protected void camInit(OutputStream os, boolean power) throws SerialControlException {
		try {
			queryInt("get 'clm");
		} catch (SerialControlException e) {
			// no answer: send ESC, wait, then discard whatever was received
			String rsp = "\33";
			// Clearing the receive queue after the sleep keeps bytes that arrived meanwhile from
			// being read as the reply to a later query.
			rs232.xmt(StringX.getLowBytes(rsp));
			logXmt(rsp);
			rs232.sleep(2500);
			rs232.rcvQueueRemoveAllElements();
		}
		super.camInit(os, power);
	}

	/**
	 * Sends a group only when old is null (a full upload) or one of its fields differs. Coupled
	 * fields are resent together: speed with mode, both binnings, exposure with line rate and
	 * trigger mode, offset with pixel format because its shift depends on depth, and the AOI with
	 * mirror because the mirrored start adds 7.
	 */
	@Override
	protected int camUploadState(OutputStream os, CameraState state0, CameraState oldstate) throws SerialControlException {
		DalsaLineaState state = (DalsaLineaState) state0;
		DalsaLineaState old = (DalsaLineaState) oldstate;

		if (old == null || state.clMode != old.clMode || state.clSpeed != old.clSpeed) {
			// cls 0 means 85 and 1 any other speed; clm is 0 for 'b', 1 for 'm', 2 for 'f' and 3
			// for anything else.
			send(os, "cls " + (state.clSpeed == 85 ? 0 : 1), 0);
			send(os, "clm " + (state.clMode == 98 ? 0 : state.clMode == 109 ? 1 : state.clMode == 102 ? 2 : 3), 0);
		}
		if (old == null || state.clPixel != old.clPixel) {
			// Formats map to spf codes 0, 2, 3, 4, 5 and 6, with no code 1, and a format not
			// listed keeps the initial 0.
			int format = 0;
			if (state.clPixel == IntX.CCCC('R', 'G', 'B', 8))
				format = 0;
			if (state.clPixel == IntX.CCCC('G', 'R', 'B', 8))
				format = 2;
			if (state.clPixel == IntX.CCCC(' ', ' ', 'G', 8))
				format = 3;
			if (state.clPixel == IntX.CCCC('B', 'G', 'R', 8))
				format = 4;
			if (state.clPixel == IntX.CCCC('R', 'G', 'B', 12))
				format = 5;
			if (state.clPixel == IntX.CCCC('B', 'G', 'R', 12))
				format = 6;
			send(os, "spf " + format, 0);
		}
		if (old == null || state.testmode != old.testmode) {
			send(os, "svm " + state.testmode, 0);
		}
		if (old == null || state.trigmode != old.trigmode) {
			send(os, "stm " + (state.trigmode == 'i' ? "0" : "1"), 0);
		}
		if (old == null || state.expmode != old.expmode) {
			send(os, "sem " + (state.expmode == 'i' ? "0" : "1"), 0);
		}
		if (old == null || state.scandirection != old.scandirection) {
			send(os, "scd " + state.scandirection, 0);
		}
		if (old == null || state.mirror != old.mirror) {
			send(os, "smm " + state.mirror, 0);
		}
		if (old == null || state.hbinning != old.hbinning || state.vbinning != old.vbinning) {
			send(os, "sbh " + Integer.toString(state.hbinning), 0);
			send(os, "sbv " + Integer.toString(state.vbinning), 5000);
		}
		if (old == null || state.linerate != old.linerate || state.exposure != old.exposure || state.trigmode != old.trigmode) {
			// Line rate is sent only under internal trigger, but exposure always, multiplied by
			// 1e6 and rounded; camDownloadState divides by 1e6 to undo this.
			if (state.trigmode == 'i')
				send(os, "ssf " + IntX.round(state.linerate), 0);
			send(os, "set " + IntX.round(state.exposure * 1e6), 1000);
		}
		if (old == null || state.gain != old.gain) {
			// Master gain goes out as ssg 0 with an 'f' prefix and two decimals; the colour gains
			// use channels 1 to 3.
			send(os, "ssg 0 " + "f" + MuiPeer.doubleToF(state.gain, 2), 0);
		}
		if (old == null || state.rgbgain[0] != old.rgbgain[0] || state.rgbgain[1] != old.rgbgain[1] || state.rgbgain[2] != old.rgbgain[2]) {
			send(os, "ssg 1 " + "f" + MuiPeer.doubleToF(state.rgbgain[0], 2), 0);
			send(os, "ssg 2 " + "f" + MuiPeer.doubleToF(state.rgbgain[1], 2), 0);
			send(os, "ssg 3 " + "f" + MuiPeer.doubleToF(state.rgbgain[2], 2), 0);
		}
		if (old == null || state.flatfieldMode != old.flatfieldMode) {
			send(os, "ffm " + state.flatfieldMode, 5000);
		}
		if (old == null || state.offset != old.offset || state.clPixel != old.clPixel) {
			// Scales the offset from 12 bits to the pixel depth: -512 with an 8-bit format shifts
			// right by 4 to -32, and the arithmetic shift keeps the sign.
			int x = (state.offset) >> (12 - (state.clPixel & 0xFF));
			send(os, "ssb " + x, 0);
		}
		if (old == null || state.aoiWidth != old.aoiWidth || state.aoiLeft != old.aoiLeft || state.mirror != old.mirror) {
			// A full-width AOI turns AOI mode off with sam 0. Otherwise AOI mode is enabled and
			// sad gets a 1-based start, with 7 added when mirror is on (left 0 mirrored sends 8),
			// followed by the width.
			if (state.aoiWidth == state.MAXWIDTH) {
				send(os, "sam 0", 0);
			} else {
				send(os, "sac 1", 0);
				send(os, "sam 1", 0);
				send(os, "sad 1 " + (1 + state.aoiLeft + (state.mirror == 1 ? 7 : 0)) + " " + state.aoiWidth, 0);
			}
		}
		return super.camUploadState(os, state, old);
	}

	/**
	 * Blanks every identity string first, so a field missing from the gcp reply shows empty rather
	 * than stale. Temperature and voltage take the first line of their replies, and the rest comes
	 * from parseGCP.
	 */
	@Override
	protected void camDownloadID(CameraState state0) throws SerialControlException {
		DalsaLineaState state = (DalsaLineaState) state0;
		state.temp = "";
		state.v12r0 = "";
		state.model = "";
		state.microcode = "";
		state.CCI = "";
		state.FPGA = "";
		state.serial = "";
		state.BIST = "";
		state.temp = query("vt", 0)[0];
		state.v12r0 = query("vv", 0)[0];
		parseGCP(query("gcp", 2500), state);
	}

	/**
	 * Reads each setting back through the inverse of camUploadState's mapping. An unknown cls, clm
	 * or spf code leaves that field unchanged, while the other fields are taken as returned.
	 */
	@Override
	protected void camDownloadState(CameraState state0) throws SerialControlException {
		DalsaLineaState state = (DalsaLineaState) state0;
		switch (queryInt("get 'cls")) {
		case 0:
			state.clSpeed = 85;
			break;
		case 1:
			state.clSpeed = 62;
			break;
		default:
			break;
		}

		switch (queryInt("get 'clm")) {
		case 0:
			state.clMode = 'b';
			break;
		case 1:
			state.clMode = 'm';
			break;
		case 2:
			state.clMode = 'f';
			break;
		case 3:
			state.clMode = 'd';
			break;
		default:
			break;
		}

		switch (queryInt("get 'spf")) {
		case 0:
			state.clPixel = IntX.CCCC('R', 'G', 'B', 8);
			break;
		case 2:
			state.clPixel = IntX.CCCC('G', 'R', 'B', 8);
			break;
		case 3:
			state.clPixel = IntX.CCCC(' ', ' ', 'G', 8);
			break;
		case 4:
			state.clPixel = IntX.CCCC('B', 'G', 'R', 8);
			break;
		case 5:
			state.clPixel = IntX.CCCC('R', 'G', 'B', 12);
			break;
		case 6:
			state.clPixel = IntX.CCCC('B', 'G', 'R', 12);
			break;
		default:
			break;
		}
		state.testmode = queryInt("get 'svm");
		state.trigmode = (queryInt("get 'stm") == 0 ? 'i' : 'x');
		state.expmode = (queryInt("get 'sem") == 0 ? 'i' : 'x');
		state.scandirection = queryInt("get 'scd");
		// Line rate comes back as an integer, so any fraction set by setStateConstraints is lost
		// on reload.
		state.linerate = queryInt("get 'ssf");
		state.exposure = ((double) queryInt("get 'set")) / 1000000;
		state.mirror = queryInt("get 'smm");
		state.hbinning = queryInt("get 'sbh");
		state.vbinning = queryInt("get 'sbv");
		state.flatfieldMode = queryInt("get 'ffm");
		// ssg answers four numbers: master gain, then red, green and blue, matching ssg 0 to 3 on
		// upload.
		double rgbg[] = queryFlt("get 'ssg", 4);
		state.gain = rgbg[0];
		state.rgbgain[0] = rgbg[1];
		state.rgbgain[1] = rgbg[2];
		state.rgbgain[2] = rgbg[3];
		long x = queryLong("get 'ssb");
		// Values at or above 2^32 are read as negative by subtracting 2^33, so 0x1FFFFFFF0 becomes
		// -16. Shifting back to the 12-bit scale then gives -256 for an 8-bit format, using the
		// clPixel this method read from spf above.
		if (x >= 0x100000000L)
			x = (x - 0x200000000L);
		state.offset = ((int) x << (12 - (state.clPixel & 0xFF)));
		// sam 0 means full width starting at 0. Otherwise sad gives the 1-based start and the
		// width, and the start is turned back into aoiLeft by removing the mirror's 7 and the 1,
		// clamped at 0; mirror is read earlier for this reason.
		if (queryInt("get 'sam") == 0) {
			state.aoiLeft = 0;
			state.aoiWidth = state.MAXWIDTH;
		} else {
			int aoi[] = queryInt("get 'sad", 2);
			state.aoiLeft = Math.max(0, aoi[0] - (state.mirror == 1 ? 7 : 0) - 1);
			state.aoiWidth = aoi[1];
		}
		super.camDownloadState(state);
	}

	/**
	 * Matches each line by a prefix of its upper-cased, space-free form, so case and spacing in
	 * the key don't matter, while the value is cut from the original line by stripThru2Space and
	 * trimmed. Blank and unrecognised lines are skipped, and a repeated key overwrites the earlier
	 * value.
	 */
	private void parseGCP(String response[], DalsaLineaState state) throws SerialControlException {
		for (int h = 0; h < response.length; h++) {
			String s = StringX.toNoSpace(response[h].toUpperCase());
			if (s.equals(""))
				continue;
			if (s.startsWith("MODEL"))
				state.model = stripThru2Space(response[h]).trim();
			else if (s.startsWith("MICROCODE"))
				state.microcode = stripThru2Space(response[h]).trim();
			else if (s.startsWith("CCI"))
				state.CCI = stripThru2Space(response[h]).trim();
			else if (s.startsWith("FPGA"))
				state.FPGA = stripThru2Space(response[h]).trim();
			else if (s.startsWith("SERIAL"))
				state.serial = stripThru2Space(response[h]).trim();
			else if (s.startsWith("BIST"))
				state.BIST = stripThru2Space(response[h]).trim();
		}
	}

	/**
	 * A card switch only reruns setMuiDisable, which shows or hides the Exposure & Rate box. Input
	 * widgets pass through getMuiInput(source) before muiAction1 handles the event.
	 */
	@Override
	public void muiAction(Object source, Object what, Object how) {
		if (source == card){
			setMuiDisable(state);
			return;
		}
		if (source instanceof MuiInput)
			getMuiInput(source);
		super.muiAction1(source, what);
	}

	/**
	 * A fixed overhead added to exposure when checking that it fits within one line period of 1000
	 * / linerate.
	 */
	public double infoLineOverhead(DalsaLineaState state) {
		return 0.002;
	}

	/**
	 * Every branch returns 40, so the minimum AOI width does not vary with format or mode.
	 */
	public int infoMinWidth(DalsaLineaState state) {
		if (state.clPixel == IntX.CCCC(' ', ' ', 'G', 8))
			return 40 * 1;
		if (state.clMode == 'd' && (state.clPixel & 0xFF) == 8)
			return 40 * 1;
		return 40 * 1;
	}

	/**
	 * The step is 40 for mode 'd' with an 8-bit format other than G8, because the G8 test comes
	 * first, and 8 otherwise.
	 */
	public int infoModWidth(DalsaLineaState state) {
		if (state.clPixel == IntX.CCCC(' ', ' ', 'G', 8))
			return 8 * 1;
		if (state.clMode == 'd' && (state.clPixel & 0xFF) == 8)
			return 40 * 1;
		return 8 * 1;
	}

	/**
	 * Tap count for each mode letter, or 0 for an unknown mode.
	 */
	public int infoTaps(DalsaLineaState state) {
		if (state.clMode == 'b')
			return 3;
		if (state.clMode == 'm')
			return 6;
		if (state.clMode == 'f')
			return 8;
		if (state.clMode == 'd')
			return 10;
		return 0;
	}

	/**
	 * The bit depth held in the format word's low byte, 8 or 12 for the listed formats.
	 */
	public int infoBits(DalsaLineaState state) {
		return (state.clPixel & 0xFF);
	}
}
