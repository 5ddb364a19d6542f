/*
 * Builds the serial-line control panel for one family of line-scan cameras and keeps the camera, a
 * shared DalsaPiranha2State and the panel's inputs in step. The list name picks the variant: a
 * prefix of "P2", "HS", "S2" or "S2-2X" sets the flags and limits, and these decide which lists,
 * rows and pages the constructor builds. Input events flow from muiAction into getMuiInput, which
 * copies widget values into the state. setStateConstraints and setMuiConstraints then couple rate
 * to exposure, clamp ranges and recompute the per-tap gang values. camUploadState sends a command
 * only for each field that differs from the previous state. camDownloadID and camDownloadState
 * read the camera back, the second through parseGCP. setMuiDisable enables each input from the
 * channel state, the tap count and the modes.
 */
import java.awt.BorderLayout;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.GridBagConstraints;
import java.io.OutputStream;
import java.util.StringTokenizer;

/**
 * Adds a fixed set of Piranha-style settings to the base serial camera control. Every input is
 * built in the constructor whatever the variant, because getMuiInput, setMuiInput and
 * setMuiDisable dereference all of them unconditionally; the variant only decides which of them
 * are laid out on a page.
 */
class DalsaPiranha2Control extends DalsaClass1Control {
	/**
	 * Tabbed pages, with "Port" added first. showAndTell and setMuiDisable read its current page
	 * name, and harvestCameraSettings walks it by index from 1.
	 */
	MuiCard			card;
	/**
	 * Switches between an empty panel (false) and the "Exposure & Rate" box (true); setMuiDisable
	 * shows the box on every page except "Port".
	 */
	MuiFlip			flp_panexp;
	MuiListInput	lst_eols, lst_exposuremode;
	MuiNumInput			ni_pretrigger, ni_taps;
	MuiListInput        lst_datamode, lst_videomode, lst_binning;
	MuiListInput		lst_TDIstages, lst_prnu, lst_fpn;
	MuiNumInput			ni_lowerthreshold, ni_upperthreshold;
	/**
	 * Each of these six arrays holds one input per tap A to D; element i is enabled and uploaded
	 * only while state.taps is greater than i.
	 */
	MuiNumInput[]		ni_digitalgain = new MuiNumInput[4];
	MuiNumInput[]		ni_analoggain = new MuiNumInput[4];
	MuiNumInput[]		ni_digitaloffset = new MuiNumInput[4];
	MuiNumInput[]		ni_analogoffset = new MuiNumInput[4];
	MuiNumInput[]		ni_backgroundsubtract = new MuiNumInput[4];
	MuiNumInput[]		ni_backgroundadd = new MuiNumInput[4];
	MuiNumInput			ni_linerate, ni_exposureperiod;
	/**
	 * Gang inputs: an edit to a gang spreads to its four taps, and a tap edit or a full recheck
	 * recomputes the gang from the taps, both in setStateConstraints. The gang value itself is
	 * never sent to the camera.
	 */
	MuiNumInput			ni_digitalgaingang, ni_analoggaingang, ni_analogoffsetgang, ni_digitaloffsetgang,
						ni_backgroundsubtractgang, ni_backgroundaddgang;

	/**
	 * The timing limits are plain fields, not constants, so the constructor can replace them per
	 * variant before building the rate and exposure inputs that use them. MINDISCHARGE is also
	 * read by setStateConstraints on every call.
	 */
	double MINDISCHARGE = 0.0021;	// ms
	double MINLINERATE = 306;		// Hz,    HS 1000 Hz
	double MAXLINERATE = 9447;		// Hz,    HS 51540 Hz
	/**
	 * Worked value: 1000 / 306 Hz = 3.26797 ms per line, minus the 0.0021 ms discharge, gives a
	 * longest exposure of about 3.2659 ms.
	 */
	double MAXEXPOSURE = 3.2679738562091503 - MINDISCHARGE;	// 1/(306 Hz) in ms
	/**
	 * Worked value: 1000 / 9447 Hz = 0.105854 ms, minus 0.0021 gives about 0.10375 ms.
	 */
	double MINEXPOSURE = 0.10585371017254155 - MINDISCHARGE;	// 1/(9447 Hz) in ms

	/**
	 * Variant flags are set only from the list name's prefix. If no prefix matches, all four stay
	 * false: the non-HS lists are used, but the pretrigger and exposure-period rows are left off
	 * and setStateConstraints skips the rate and exposure coupling.
	 */
	boolean isP2 = false;
	boolean isS2 = false;
	boolean isS2_2X = false;
	boolean isHS = false;

	/**
	 * The order of steps matters. The flags and limits come first so that the input constraints
	 * use them. The state is rechecked before any input exists, the inputs are built and read back
	 * into the state, the ranges are applied, and then the pages are laid out. showAndTell runs
	 * last unless appflags suppresses it.
	 */
	public DalsaPiranha2Control(MuiInputee inputee, DalsaPiranha2State state, SerialControlParms parms, String installName,
								 String listName, SerialControl rs232, int appflags) {
		super(inputee, state, parms, installName, listName, "", rs232);
		// The prefix tests are independent, not else-if: a name starting "S2-2X" sets both isS2
		// and isS2_2X, so every S2 branch also applies to that variant.
		if(listName.startsWith("P2"))
			isP2 = true;
		if(listName.startsWith("HS")) {
			isHS = true;
			// HS limits: 1000 / 51540 Hz = 0.0194 ms per line, minus 0.0021 gives a shortest
			// exposure of about 0.0173 ms; the longest is 1.0 - 0.0021 = 0.9979 ms.
			MINLINERATE = 1000;
			MAXLINERATE = 51540;
			MAXEXPOSURE = 1.0 - MINDISCHARGE;					// 1/(1000 Hz) in ms
			MINEXPOSURE = 0.019402405898331393 - MINDISCHARGE;	// 1/(51540 Hz) in ms
		}
		if(listName.startsWith("S2"))
			isS2 = true;
		// Unlike the other prefixes, this test ignores case. Its exposure bounds are set directly
		// rather than derived from the line-rate limits, and its larger MINDISCHARGE is what
		// setStateConstraints subtracts for this variant.
		if(listName.toUpperCase().startsWith("S2-2X")) {
			isS2_2X = true;
			MINEXPOSURE = 0.00175;
			MAXEXPOSURE = 3.265;
			MINLINERATE = 306;
			MAXLINERATE = 10000;
			MINDISCHARGE = 0.003;
			}

		// This runs before any input of this class exists, so those fields are still null. With
		// source null, every state branch of setStateConstraints runs as a full recheck.
		setStateConstraints(null, state);

		// One phrase set built from this class is passed to every label, tip, unit and list item
		// below.
		MoiFrases frases = new MoiFrases(getClass());
		String		tipID		= "Identification, as reported by the camera.";
		String		tipStatus	= "Status, as reported by the camera.";
		String		tipManual	= "See the Dalsa camera's manual for more information.";
		String		tipMode		= "Adjustment of the camera's operating mode.";


		// Bound to the state's current line rate and limited to MINLINERATE..MAXLINERATE as they
		// stand after the variant overrides; for HS, setMuiConstraints later narrows the upper
		// limit by binning.
		ni_linerate = new MuiNumInput(this, frases, "Line Rate", null, new RefDblVar (state.linerate),
									  new MoiConstraintDblFreq(MINLINERATE, MAXLINERATE),
									  new MoiStrDblFreq(102, 3, MuiStyle.intWidth, 786435, 262144, 262144),
									  new MoiIncDecDbl(1), MuiStyle.intWidth, -732889088);
		ni_linerate.setTip(frases, tipMode+"  "+tipManual);

		// The exposure period is in ms and steps by 0.1. It is only laid out for S2 and P2 names,
		// yet it is always built because the state-copy methods read it.
		ni_exposureperiod = new MuiNumInput(this, frases, "Exposure Period", null, new RefDblVar (state.exposureperiod),
												new MoiConstraintDblTime(MINEXPOSURE, MAXEXPOSURE),
												new MoiStrDblTime(102, 3, MuiStyle.intWidth, 7, 2, 2),
										  new MoiIncDecDbl(0.1), MuiStyle.intWidth, -732889088);
		ni_exposureperiod.setTip(frases, tipMode+"  "+tipManual);

		// Pretrigger accepts 0 to 15 and is uploaded with "sp" only on the non-HS path.
		ni_pretrigger = new MuiNumInput(this, frases, "Pretrigger", null, new RefIntVar(state.pretrigger),
										  new MoiConstraintLong(0, 15), new MoiStrLong(10), new MoiIncDecLong(1),
										  MuiStyle.intWidth, -1069481984);
		ni_pretrigger.setTip(frases, tipMode + "  " + tipManual);

		// Tap count display: no constraint and no step, and setMuiDisable always keeps it
		// inactive. Its value comes from camDownloadID's model-prefix match.
		ni_taps = new MuiNumInput(this, frases, "No. of Taps", null, new RefIntVar(state.taps),
											  null, new MoiStrLong(10), null, MuiStyle.intWidth,
											false, 11);
		ni_taps.setTip(frases, tipID + "  " + tipManual);

		// Each addItem pairs a label with the integer stored in the bound state field; here 0 or 1
		// is later sent unchanged in "els".
		lst_eols = new MuiListInput(this, new RefIntVar(state.eols), frases, "End of Line",
										MuiStyle.intWidth, true, 0);
		lst_eols.addItem(frases, "Sequence Off",        0x00);
		lst_eols.addItem(frases, "Sequence On",         0x01);
		lst_eols.fixVar();
		lst_eols.setTip(frases, tipMode+"  "+tipManual);

		// Data-mode codes: the high byte is the number of Camera Link channels, the low byte the
		// bit depth. For example, 0x020A is 2 channels at 10 bits. (datamode & 0xF) == 8 is the
		// 8-bit test used by setMuiConstraints and camCommand: 0x010A & 0xF is 0xA, so that mode
		// counts as 10-bit.
		lst_datamode = new MuiListInput(this, new RefIntVar(state.datamode), frases, "Data Mode",
										MuiStyle.intWidth, true, 0);
		lst_datamode.addItem(frases, "8 Bit, 1 C.L.",        0x0108);
		lst_datamode.addItem(frases, "8 Bit, 2 C.L.",        0x0208);
		lst_datamode.addItem(frases, "10 Bit, 1 C.L.",       0x010A);
		lst_datamode.addItem(frases, "10 Bit, 2 C.L.",       0x020A);
		lst_datamode.fixVar();
		lst_datamode.setTip(frases, tipMode+"  "+tipManual);

		// Both thresholds start at 0..255; setMuiConstraints widens them to 0..1023 when the data
		// mode is 10-bit.
		ni_lowerthreshold = new MuiNumInput(this, frases, "Lower Threshold", null, new RefIntVar (state.lowerthreshold),
									  new MoiConstraintLong(0, 255), new MoiStrLong(10), new MoiIncDecLong(1), MuiStyle.intWidth,
									  -1069481984);
		ni_lowerthreshold.setTip(frases, tipMode+"  "+tipManual);
					
		ni_upperthreshold = new MuiNumInput(this, frases, "Upper Threshold", null, new RefIntVar (state.upperthreshold),
									  new MoiConstraintLong(0, 255), new MoiStrLong(10), new MoiIncDecLong(1), MuiStyle.intWidth,
									  -1069481984);
		ni_upperthreshold.setTip(frases, tipMode+"  "+tipManual);
		
		// Digital gain, digital offset, background subtract and background add gangs share the
		// 0..511 range of their taps; the analog offset gang uses 0..1023.
		ni_digitalgaingang = new MuiNumInput(this, frases, "Digital Gain Gang", null, new RefIntVar (state.digitalgaingang),
									  new MoiConstraintLong(0, 511), new MoiStrLong(10), new MoiIncDecLong(1), MuiStyle.intWidth,
									  -732889088);
		ni_digitalgaingang.setTip(frases, tipMode+"  "+tipManual);
		
		ni_digitaloffsetgang = new MuiNumInput(this, frases, "Digital Offset Gang", null, new RefIntVar (state.digitaloffsetgang),
									  new MoiConstraintLong(0, 511), new MoiStrLong(10), new MoiIncDecLong(1), MuiStyle.intWidth,
									  -732889088);
		ni_digitaloffsetgang.setTip(frases, tipMode+"  "+tipManual);
		
		ni_analogoffsetgang = new MuiNumInput(this, frases, "Analog Offset Gang", null, new RefIntVar (state.analogoffsetgang),
									  new MoiConstraintLong(0, 1023), new MoiStrLong(10), new MoiIncDecLong(1), MuiStyle.intWidth,
									  -732889088);
		ni_analogoffsetgang.setTip(frases, tipMode+"  "+tipManual);
		
		// Analog gain is the only double-valued gain: -10 to 10 dB in 0.1 steps, uploaded with two
		// decimals by "sg".
		ni_analoggaingang = new MuiNumInput(this, frases, "Analog Gain Gang", null, new RefDblVar (state.analoggaingang),
									  new MoiConstraintDbl(-10, 10), new MoiStrDbl(102, 1, MuiStyle.intWidth), new MoiIncDecDbl(0.1),
									  MuiStyle.intWidth, -732889088);
		ni_analoggaingang.setUnits(frases, "dB");
		ni_analoggaingang.setTip(frases, tipMode+"  "+tipManual);
		
		ni_backgroundsubtractgang = new MuiNumInput(this, frases, "Background Subtract Gang", null, new RefIntVar (state.backgroundsubtractgang),
									  new MoiConstraintLong(0, 511), new MoiStrLong(10), new MoiIncDecLong(1), MuiStyle.intWidth,
									  -732889088);
		ni_backgroundsubtractgang.setTip(frases, tipMode+"  "+tipManual);
		
		ni_backgroundaddgang = new MuiNumInput(this, frases, "Background Add Gang", null, new RefIntVar (state.backgroundaddgang),
									  new MoiConstraintLong(0, 511), new MoiStrLong(10), new MoiIncDecLong(1), MuiStyle.intWidth,
									  -732889088);
		ni_backgroundaddgang.setTip(frases, tipMode+"  "+tipManual);
		
		// Builds the four per-tap inputs of each kind. Labels end in 'A' + i, so i = 2 gives "Tap
		// C", and each input is bound to element i of the matching state array.
		for (int i = 0; i < 4; i++) {
			ni_digitalgain[i] = new MuiNumInput(this, frases, "Digital Gain, Tap "+StringX.fromChar((char)('A'+i)), null,
													 new RefIntVar (state.digitalgain[i]),
												     new MoiConstraintLong(0, 511), new MoiStrLong(10), new MoiIncDecLong(1), MuiStyle.intWidth,
												     -1069481984);
			ni_digitalgain[i].setTip(frases, tipMode+"  "+tipManual);
			
			ni_digitaloffset[i] = new MuiNumInput(this, frases, "Digital Offset, Tap "+StringX.fromChar((char)('A'+i)), null,
													   new RefIntVar (state.digitaloffset[i]),
												       new MoiConstraintLong(0, 511), new MoiStrLong(10), new MoiIncDecLong(1), MuiStyle.intWidth,
												       -1069481984);
			ni_digitaloffset[i].setTip(frases, tipMode+"  "+tipManual);
			
			ni_analogoffset[i] = new MuiNumInput(this, frases, "Analog Offset, Tap "+StringX.fromChar((char)('A'+i)), null,
													  new RefIntVar (state.analogoffset[i]),
													  new MoiConstraintLong(0, 1023), new MoiStrLong(10), new MoiIncDecLong(1), MuiStyle.intWidth,
													  -1069481984);
			ni_analogoffset[i].setTip(frases, tipMode+"  "+tipManual);
			
			ni_analoggain[i] = new MuiNumInput(this, frases, "Analog Gain, Tap "+StringX.fromChar((char)('A'+i)), null,
													new RefDblVar (state.analoggain[i]),
													new MoiConstraintDbl(-10, 10), new MoiStrDbl(102, 1, MuiStyle.intWidth), new MoiIncDecDbl(0.1),
													MuiStyle.intWidth, -1069481984);
			ni_analoggain[i].setUnits(frases, "dB");
			ni_analoggain[i].setTip(frases, tipMode+"  "+tipManual);
			
			ni_backgroundsubtract[i] = new MuiNumInput(this, frases, "Background Subtract, Tap "+StringX.fromChar((char)('A'+i)), null,
													new RefIntVar (state.backgroundsubtract[i]),
												    new MoiConstraintLong(0, 511), new MoiStrLong(10), new MoiIncDecLong(1), MuiStyle.intWidth,
												    -1069481984);
			ni_backgroundsubtract[i].setTip(frases, tipMode+"  "+tipManual);
			
			ni_backgroundadd[i] = new MuiNumInput(this, frases, "Background Add, Tap "+StringX.fromChar((char)('A'+i)), null,
												  new RefIntVar (state.backgroundadd[i]),
												  new MoiConstraintLong(0, 511), new MoiStrLong(10), new MoiIncDecLong(1), MuiStyle.intWidth,
												  -1069481984);
			ni_backgroundadd[i].setTip(frases, tipMode+"  "+tipManual);
		}

		// The stage counts are stored as the literal number and sent unchanged in "stg" on the HS
		// path.
		lst_TDIstages = new MuiListInput(this, new RefIntVar(state.TDIstages), frases, "TDI Stages",
										MuiStyle.intWidth, true, 0);
		lst_TDIstages.addItem(frases, "16", 16);
		lst_TDIstages.addItem(frases, "24", 24);
		lst_TDIstages.addItem(frases, "32", 32);
		lst_TDIstages.addItem(frases, "48", 48);
		lst_TDIstages.addItem(frases, "64", 64);
		lst_TDIstages.fixVar();
		lst_TDIstages.setTip(frases, tipMode+"  "+tipManual);

		// PRNU and FPN are stored as 0 or 1 and sent together in one "epc" command for HS.
		lst_prnu = new MuiListInput(this, new RefIntVar(state.prnu), frases, "PRNU Corrections",
										MuiStyle.intWidth, true, 0);
		lst_prnu.addItem(frases, "Disabled",	0);
		lst_prnu.addItem(frases, "Enabled",		1);
		lst_prnu.fixVar();
		lst_prnu.setTip(frases, tipMode+"  "+tipManual);

		lst_fpn = new MuiListInput(this, new RefIntVar(state.fpn), frases, "FPN Corrections",
										MuiStyle.intWidth, true, 0);
		lst_fpn.addItem(frases, "Disabled",	0);
		lst_fpn.addItem(frases, "Enabled",		1);
		lst_fpn.fixVar();
		lst_fpn.setTip(frases, tipMode+"  "+tipManual);

		// Binning codes: the high byte is horizontal and the low byte vertical. For example,
		// 0x0201 uploads as "sbh 2" and "sbv 1", and parseGCP rebuilds the code from the two
		// numbers it reads.
		lst_binning = new MuiListInput(this, new RefIntVar(state.binning), frases, "Binning",
										MuiStyle.intWidth, true, 0);
		lst_binning.addItem(frases, "1 \u00D7 1",	0x0101);
		lst_binning.addItem(frases, "1 \u00D7 2",	0x0102);
		lst_binning.addItem(frases, "2 \u00D7 1",	0x0201);
		lst_binning.addItem(frases, "2 \u00D7 2",	0x0202);
		lst_binning.fixVar();
		lst_binning.setTip(frases, tipMode+"  "+tipManual);

		// Video modes are stored as character codes. HS offers 'v' and 't'; the others offer 'u',
		// 'c' and 't', which camUploadState maps to "svm 0/1/2".
		lst_videomode = new MuiListInput(this, new RefIntVar(state.videomode), frases, "Video Mode",
										MuiStyle.intWidth, true, 0);
		if(isHS) {
			lst_videomode.addItem(frases, "Video",	 			'v');
			lst_videomode.addItem(frases, "Test Pattern", 		't');
		}
		else {
			lst_videomode.addItem(frases, "Uncalibrated",	 	'u');
			lst_videomode.addItem(frases, "Calibrated", 		'c');
			lst_videomode.addItem(frases, "Test Pattern", 		't');
		}
		lst_videomode.fixVar();
		lst_videomode.setTip(frases, tipMode+"  "+tipManual);

		// Each exposure mode is a two-character code made by IntX.CC. HS has two of them, mapped
		// to "sem 3" and "sem 7" in camUploadState; the others have six, mapped to "sem 1" to "sem
		// 6". parseGCP maps the numbers back.
		lst_exposuremode = new MuiListInput(this, new RefIntVar(state.exposuremode), frases, "Exposure Mode",
										MuiStyle.intWidth, true, 32);
		if(isHS) {
			lst_exposuremode.addItem(frases, "Prog. Rate, Max Exp.", IntX.CC('p','I'));
			lst_exposuremode.addItem(frases, "Ext. Rate, Max Exp.", IntX.CC('x','I'));
		}
		else {
			lst_exposuremode.addItem(frases, "Max Rate, Max Exp.", 		IntX.CC('I','I'));
			lst_exposuremode.addItem(frases, "Prog. Rate, Prog. Exp.", 	IntX.CC('p','p'));
			lst_exposuremode.addItem(frases, "Ext. Rate, Int. Exp.", 	IntX.CC('x','i'));
			lst_exposuremode.addItem(frases, "Smart Ext. Rate & Exp.", 	IntX.CC('x','s'));
			lst_exposuremode.addItem(frases, "Ext. Rate, Ext. Exp.", 	IntX.CC('x','x'));
			lst_exposuremode.addItem(frases, "Ext. Rate, Prog. Exp.", 	IntX.CC('x','p'));
		}
		lst_exposuremode.fixVar();
		lst_exposuremode.setTip(frases, tipMode+"  "+tipManual);

		// The button index is the index that camCommand receives. 0 and 1 run the analog
		// calibrations, and 2 and 3 do something only on HS.
		btn_camCommand[0] = new CameraControlPanel.CamCommandButton(0, this, frases, "Calibrate Analog Gain", 0, 32832);
		btn_camCommand[1] = new CameraControlPanel.CamCommandButton(1, this, frases, "Calibrate Analog Offset", 0, 32832);
		btn_camCommand[2] = new CameraControlPanel.CamCommandButton(2, this, frases, "Calibrate FPN", 0, 32832);
		btn_camCommand[3] = new CameraControlPanel.CamCommandButton(3, this, frases, "Calibrate PRNU", 0, 32832);

		btn_camCommand[0].setTip(frases, tipMode+"  "+tipManual);
		btn_camCommand[1].setTip(frases, tipMode+"  "+tipManual);
		btn_camCommand[2].setTip(frases, tipMode+"  "+tipManual);
		btn_camCommand[3].setTip(frases, tipMode+"  "+tipManual);

		// By now lst_eols exists, so this copies the initial values of every input into the state.
		// setMuiConstraints then clamps the thresholds by bit depth and, for HS, the line rate by
		// binning.
		getMuiInput (state, null);
		setMuiConstraints (null, state);

		// "Port" page: serial parameters, control mode, logging and command export.
		MuiPanel xx = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(xx, 0, -1, 1, 1, GridBagConstraints.EAST, pck_rs232parm);
		AwtX.gridBagAdd(xx, 0, -1, 1, 1, GridBagConstraints.EAST, lst_ctrlmode);
		AwtX.gridBagAdd(xx, 0, -1, 1, 1, GridBagConstraints.EAST, lst_logging, MuiStyle.getScaledVerticalInsets());
		AwtX.gridBagAdd(xx, 0, -1, 1, 1, GridBagConstraints.EAST, btn_exportCommands, MuiStyle.getScaledVerticalInsets(25));

		
		// "Mode" page: pretrigger is shown for P2 and S2 names only, and binning and TDI stages
		// for HS only, matching which commands camUploadState sends for each.
		MuiPanel yy = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(yy, 0, -1, 1, 1, GridBagConstraints.EAST, lst_exposuremode);
		AwtX.gridBagAdd(yy, 0, -1, 1, 1, GridBagConstraints.EAST, lst_videomode);
		if(isP2 || isS2)
			AwtX.gridBagAdd(yy, 0, -1, 1, 1, GridBagConstraints.EAST, ni_pretrigger);
		if(isHS) {
			AwtX.gridBagAdd(yy, 0, -1, 1, 1, GridBagConstraints.EAST, lst_binning);
			AwtX.gridBagAdd(yy, 0, -1, 1, 1, GridBagConstraints.EAST, lst_TDIstages);
		}
		AwtX.gridBagAdd(yy, 0, -1, 1, 1, GridBagConstraints.EAST, lst_eols);
		AwtX.gridBagAdd(yy, 0, -1, 1, 1, GridBagConstraints.EAST, lst_datamode);
		AwtX.gridBagAdd(yy, 0, -1, 1, 1, GridBagConstraints.EAST, btn_camPresets[0], MuiStyle.getScaledVerticalInsets());

		// Contents of the flip's exposure box. The line rate is always shown with its scroll
		// control, and the exposure period is added only for S2 and P2 names.
		MuiPanel panexp = new MuiPanel(new GridBagLayout ());
		AwtX.gridBagAdd(panexp, 0, -1, 1, 1, GridBagConstraints.EAST, ni_linerate, MuiStyle.getScaledVerticalInsets());
		AwtX.gridBagAdd(panexp, 0, -1, 1, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, ni_linerate.getScrollPot(), new Insets(0, 0, 0, 0));
		if(isS2 || isP2) {
			AwtX.gridBagAdd(panexp, 0, -1, 1, 1, GridBagConstraints.EAST, ni_exposureperiod);
			AwtX.gridBagAdd(panexp, 0, -1, 1, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, ni_exposureperiod.getScrollPot(), new Insets(0, 0, 0, 0));
		}

		// "Gain" page body, with the gang and its scroll control above the four taps; car holds
		// the analog-gain calibrate button.
		MuiPanel zz = new MuiPanel(new GridBagLayout ());
		AwtX.gridBagAdd(zz, 0, -1, 1, 1, GridBagConstraints.EAST, ni_analoggaingang);
		AwtX.gridBagAdd(zz, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, ni_analoggaingang.getScrollPot(), new Insets(0, 0, 0, 0));
		AwtX.gridBagAdd(zz, 0, -1, 1, 1, GridBagConstraints.EAST, ni_analoggain[0]);
		AwtX.gridBagAdd(zz, 0, -1, 1, 1, GridBagConstraints.EAST, ni_analoggain[1]);
		AwtX.gridBagAdd(zz, 0, -1, 1, 1, GridBagConstraints.EAST, ni_analoggain[2]);
		AwtX.gridBagAdd(zz, 0, -1, 1, 1, GridBagConstraints.EAST, ni_analoggain[3]);

		// "Offset" page body, built the same way for analog offset; caro holds its calibrate
		// button.
		MuiPanel yyyy = new MuiPanel(new GridBagLayout ());
		AwtX.gridBagAdd(yyyy, 0, -1, 1, 1, GridBagConstraints.EAST, ni_analogoffsetgang);
		AwtX.gridBagAdd(yyyy, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, ni_analogoffsetgang.getScrollPot(), new Insets(0, 0, 0, 0));
		AwtX.gridBagAdd(yyyy, 0, -1, 1, 1, GridBagConstraints.EAST, ni_analogoffset[0]);
		AwtX.gridBagAdd(yyyy, 0, -1, 1, 1, GridBagConstraints.EAST, ni_analogoffset[1]);
		AwtX.gridBagAdd(yyyy, 0, -1, 1, 1, GridBagConstraints.EAST, ni_analogoffset[2]);
		AwtX.gridBagAdd(yyyy, 0, -1, 1, 1, GridBagConstraints.EAST, ni_analogoffset[3]);

		MuiPanel car = new MuiPanel(new GridBagLayout ());
		AwtX.gridBagAdd(car, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_camCommand[0], MuiStyle.getScaledVerticalInsets(50));
		MuiPanel caro = new MuiPanel(new GridBagLayout ());
		AwtX.gridBagAdd(caro, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_camCommand[1], MuiStyle.getScaledVerticalInsets(50));

		// "Processing" page: the background-add rows appear only for S2-2X, the one variant whose
		// upload sends "sab".
		MuiPanel yyy = new MuiPanel(new GridBagLayout ());
		AwtX.gridBagAdd(yyy, 0, -1, 1, 1, GridBagConstraints.EAST, ni_lowerthreshold);
		AwtX.gridBagAdd(yyy, 0, -1, 1, 1, GridBagConstraints.EAST, ni_upperthreshold);
		AwtX.gridBagAdd(yyy, 0, -1, 1, 1, GridBagConstraints.EAST, ni_digitalgaingang);
		AwtX.gridBagAdd(yyy, 0, -1, 1, 1, GridBagConstraints.EAST, ni_digitalgain[0]);
		AwtX.gridBagAdd(yyy, 0, -1, 1, 1, GridBagConstraints.EAST, ni_digitalgain[1]);
		AwtX.gridBagAdd(yyy, 0, -1, 1, 1, GridBagConstraints.EAST, ni_digitalgain[2]);
		AwtX.gridBagAdd(yyy, 0, -1, 1, 1, GridBagConstraints.EAST, ni_digitalgain[3]);
		AwtX.gridBagAdd(yyy, 0, -1, 1, 1, GridBagConstraints.EAST, ni_backgroundsubtractgang);
		AwtX.gridBagAdd(yyy, 0, -1, 1, 1, GridBagConstraints.EAST, ni_backgroundsubtract[0]);
		AwtX.gridBagAdd(yyy, 0, -1, 1, 1, GridBagConstraints.EAST, ni_backgroundsubtract[1]);
		AwtX.gridBagAdd(yyy, 0, -1, 1, 1, GridBagConstraints.EAST, ni_backgroundsubtract[2]);
		AwtX.gridBagAdd(yyy, 0, -1, 1, 1, GridBagConstraints.EAST, ni_backgroundsubtract[3]);
		if(isS2_2X) {
			AwtX.gridBagAdd(yyy, 0, -1, 1, 1, GridBagConstraints.EAST, ni_backgroundaddgang);
			AwtX.gridBagAdd(yyy, 0, -1, 1, 1, GridBagConstraints.EAST, ni_backgroundadd[0]);
			AwtX.gridBagAdd(yyy, 0, -1, 1, 1, GridBagConstraints.EAST, ni_backgroundadd[1]);
			AwtX.gridBagAdd(yyy, 0, -1, 1, 1, GridBagConstraints.EAST, ni_backgroundadd[2]);
			AwtX.gridBagAdd(yyy, 0, -1, 1, 1, GridBagConstraints.EAST, ni_backgroundadd[3]);
			}
		AwtX.gridBagAdd(yyy, 0, -1, 1, 1, GridBagConstraints.EAST, ni_digitaloffsetgang);
		AwtX.gridBagAdd(yyy, 0, -1, 1, 1, GridBagConstraints.EAST, ni_digitaloffset[0]);
		AwtX.gridBagAdd(yyy, 0, -1, 1, 1, GridBagConstraints.EAST, ni_digitaloffset[1]);
		AwtX.gridBagAdd(yyy, 0, -1, 1, 1, GridBagConstraints.EAST, ni_digitaloffset[2]);
		AwtX.gridBagAdd(yyy, 0, -1, 1, 1, GridBagConstraints.EAST, ni_digitaloffset[3]);

		
		// FPN/PRNU page contents; the page itself is added to card only for HS.
		MuiPanel yyyyy = new MuiPanel(new GridBagLayout ());
		AwtX.gridBagAdd(yyyyy, 0, -1, 1, 1, GridBagConstraints.EAST, lst_fpn);
		AwtX.gridBagAdd(yyyyy, 0, -1, 1, 1, GridBagConstraints.EAST, lst_prnu);
		AwtX.gridBagAdd(yyyyy, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_camCommand[2], MuiStyle.getScaledVerticalInsets());
		AwtX.gridBagAdd(yyyyy, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_camCommand[3], MuiStyle.getScaledVerticalInsets());
		
		// Statistics readouts, one row per text field supplied by the base class.
		MuiPanel xxx = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(xxx, 0, -1, 1, 1, GridBagConstraints.EAST, txt_temp);
		AwtX.gridBagAdd(xxx, 0, -1, 1, 1, GridBagConstraints.EAST, txt_vin);
		AwtX.gridBagAdd(xxx, 0, -1, 1, 1, GridBagConstraints.EAST, txt_v15r0);
		AwtX.gridBagAdd(xxx, 0, -1, 1, 1, GridBagConstraints.EAST, txt_v5r0);
		AwtX.gridBagAdd(xxx, 0, -1, 1, 1, GridBagConstraints.EAST, txt_v3r3);
		AwtX.gridBagAdd(xxx, 0, -1, 1, 1, GridBagConstraints.EAST, txt_v_5r0);
		AwtX.gridBagAdd(xxx, 0, -1, 1, 1, GridBagConstraints.EAST, txt_v1r8);
		AwtX.gridBagAdd(xxx, 0, -1, 1, 1, GridBagConstraints.EAST, txt_vdd);
		AwtX.gridBagAdd(xxx, 0, -1, 1, 1, GridBagConstraints.EAST, txt_vrst);
		AwtX.gridBagAdd(xxx, 0, -1, 1, 1, GridBagConstraints.EAST, txt_vset);
		AwtX.gridBagAdd(xxx, 0, -1, 1, 1, GridBagConstraints.EAST, txt_vod);
		AwtX.gridBagAdd(xxx, 0, -1, 1, 1, GridBagConstraints.EAST, txt_vrst_bias);
		AwtX.gridBagAdd(xxx, 0, -1, 1, 1, GridBagConstraints.EAST, txt_vprlo_bias);
		AwtX.gridBagAdd(xxx, 0, -1, 1, 1, GridBagConstraints.EAST, txt_vstor);
		AwtX.gridBagAdd(xxx, 0, -1, 1, 1, GridBagConstraints.EAST, txt_vtck);
		AwtX.gridBagAdd(xxx, 0, -1, 1, 1, GridBagConstraints.EAST, txt_vps);
		AwtX.gridBagAdd(xxx, 0, -1, 1, 1, GridBagConstraints.EAST, txt_vns);
		AwtX.gridBagAdd(xxx, 0, -1, 1, 1, GridBagConstraints.EAST, txt_vci2h);
		
		// The save and load buttons are optional and are added only when the base class created
		// them.
		MuiPanel xxxx = new MuiPanel(new GridBagLayout ());
		AwtX.gridBagAdd(xxxx, 0, -1, 1, 1, GridBagConstraints.EAST, btn_camUpdateID, MuiStyle.getScaledVerticalInsets(75));
		if (btn_save != null)
			AwtX.gridBagAdd(xxxx, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_save);
		if (btn_load != null)
			AwtX.gridBagAdd(xxxx, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_load);

		MuiPanel xxxxx = new MuiPanel(new GridBagLayout ());
		AwtX.gridBagAdd(xxxxx, 0, -1, 1, 1, GridBagConstraints.EAST, txt_model);
		AwtX.gridBagAdd(xxxxx, 0, -1, 1, 1, GridBagConstraints.EAST, txt_serial);
		AwtX.gridBagAdd(xxxxx, 0, -1, 1, 1, GridBagConstraints.EAST, txt_sensorserial);
		AwtX.gridBagAdd(xxxxx, 0, -1, 1, 1, GridBagConstraints.EAST, txt_networkid);
		AwtX.gridBagAdd(xxxxx, 0, -1, 1, 1, GridBagConstraints.EAST, txt_netmesgmode);
		AwtX.gridBagAdd(xxxxx, 0, -1, 1, 1, GridBagConstraints.EAST, txt_firmware);
		AwtX.gridBagAdd(xxxxx, 0, -1, 1, 1, GridBagConstraints.EAST, txt_dsp);
		AwtX.gridBagAdd(xxxxx, 0, -1, 1, 1, GridBagConstraints.EAST, txt_FPGA);
		AwtX.gridBagAdd(xxxxx, 0, -1, 1, 1, GridBagConstraints.EAST, ni_taps);

		// Page order: Port is index 0, which harvestCameraSettings skips, and the FPN/PRNU page
		// exists only for HS, so the pages after it shift by one between variants.
		card = new MuiCard (this, 589824);
		card.addCard(frases, "Port", 	"CamPort", 	xx, "Communication");
		card.addCard(frases, "Gain", 	"CamGain", 	new MuiBorderPanel(zz, null, null, null, car), "Gain");
		card.addCard(frases, "Offset", 	"CamOffset", new MuiBorderPanel(yyyy, null, null, null, caro), "Offset");
		card.addCard(frases, "Mode", 	"CamMode", 	yy, "Timing & Mode");
		card.addCard(frases, "Proc.", 	"CamProc", 	new MuiScrollPanel(yyy, 0, 3), "Processing");
		if(isHS) {
			card.addCard(frases, "FPN/PRNU", 	"CamFpnPrnu",	yyyyy,	"FPN & PRNU");
		}
		card.addCard(frases, "Stats", 	"CamStats", new MuiBorderPanel(null, null, new MuiScrollPanel(xxx, 0, 3), null, xxxx), "Statistics");
		card.addCard(frases, "Info", 	"CamInfo", 	new MuiScrollPanel(xxxxx, 0, 3), "Information");

		// The flip starts on the empty side; showAndTell or setMuiDisable turns it over once a
		// page other than "Port" is current.
		flp_panexp = new MuiFlip();
		flp_panexp.addFlip(false, new MuiPanel());	// empty
		flp_panexp.addFlip(true, new MuiBox1(frases, "Exposure & Rate", panexp, 3407872, 0.5));

		swingSetLayout(new BorderLayout());
		swingAdd ("North", card);
		swingAdd ("Center", flp_panexp);
		swingAdd ("South", new MuiBox1(pan_status, 3407872));

		// Callers that pass NOSHOWANDTELL in appflags skip opening the serial channel during
		// construction.
		if((appflags & NOSHOWANDTELL) == 0)
			showAndTell ();
	}

	/**
	 * Refreshes enabling, opens the serial channel, and when that succeeded (or the panel is
	 * offline) while still on "Port", moves to "Gain" and shows the exposure box. An
	 * IllegalArgumentException from the card calls is dropped and leaves the page as it was.
	 */
	public void showAndTell() {
		setMuiDisable (state);
		rs232open (true);
		try {
			if(isChannelOpenOrOffline()) {
				String cardName = card.getCurrentCardName();
				if (cardName.equals("Port")) {
					card.setCard("Gain");
					flp_panexp.setFlip (true);
					}
				}
			}
		catch (IllegalArgumentException e) {
			}
	} // end of showAndTell

	/**
	 * Records the exposure box and then every page from index 1 upward, so the "Port" page is
	 * never recorded. The loop has no bound; the IllegalArgumentException from getCardComponent
	 * past the last page is its only exit.
	 */
	protected void harvestCameraSettings(RefString rs, Object[] params) {
		snapSettings (rs, params, flp_panexp);
		int cardNumber = 1;
		try {
			while(true)
				snapSettings (rs, params, card.getCardComponent(cardNumber++));
			}
		catch (IllegalArgumentException e) {
			}
	} // end of harvestCameraSettings

	/**
	 * After the base reset, sends "snm 1", waits, and then drains and discards whatever arrived,
	 * so that reply stays out of the queue read by later queries.
	 */
	protected void camReset(boolean hard)
	throws SerialControlException {
		super.camReset(hard);
		rs232.xmt (StringX.getLowBytes("snm 1\r"));
		logXmt ("snm 1\r");
		rs232.sleep(250);
		rs232.rcvPollAndQueue();
		rs232.rcvQueueRemoveAllElements();	// discard whatever the camera sent back
		}

	/**
	 * Enables inputs from three facts: the channel is open or offline, the downloaded tap count,
	 * and the current video or exposure mode. With taps = 2, only taps A and B of each array are
	 * active, and with taps = 0 no per-tap input is.
	 */
	protected void setMuiDisable(CameraState state_) {
		DalsaPiranha2State state = (DalsaPiranha2State)state_;
		boolean offon = isChannelOpenOrOffline();
		isChannelOpen();
		lst_datamode		.setActive(offon, 0);
		lst_videomode		.setActive(offon, 0);
		lst_binning			.setActive(offon, 0);
		lst_fpn				.setActive(offon, 0);
		lst_prnu			.setActive(offon, 0);
		lst_TDIstages		.setActive(offon, 0);
		lst_exposuremode	.setActive(offon, 0);
		ni_lowerthreshold	.setActive(offon, 0);
		ni_upperthreshold	.setActive(offon, 0);
		ni_digitalgaingang	.setActive(offon, 0);
		lst_eols			.setActive(offon, 0);
		ni_digitalgain[0]	.setActive(offon && state.taps >= 1, 0);
		ni_digitalgain[1]	.setActive(offon && state.taps >= 2, 0);
		ni_digitalgain[2]	.setActive(offon && state.taps >= 3, 0);
		ni_digitalgain[3]	.setActive(offon && state.taps >= 4, 0);
		ni_analoggaingang	.setActive(offon, 0);
		ni_analoggain[0]	.setActive(offon && state.taps >= 1, 0);
		ni_analoggain[1]	.setActive(offon && state.taps >= 2, 0);
		ni_analoggain[2]	.setActive(offon && state.taps >= 3, 0);
		ni_analoggain[3]	.setActive(offon && state.taps >= 4, 0);
		ni_digitaloffsetgang.setActive(offon, 0);
		ni_digitaloffset[0]	.setActive(offon && state.taps >= 1, 0);
		ni_digitaloffset[1]	.setActive(offon && state.taps >= 2, 0);
		ni_digitaloffset[2]	.setActive(offon && state.taps >= 3, 0);
		ni_digitaloffset[3]	.setActive(offon && state.taps >= 4, 0);
		ni_analogoffsetgang	.setActive(offon, 0);
		ni_analogoffset[0]	.setActive(offon && state.taps >= 1, 0);
		ni_analogoffset[1]	.setActive(offon && state.taps >= 2, 0);
		ni_analogoffset[2]	.setActive(offon && state.taps >= 3, 0);
		ni_analogoffset[3]	.setActive(offon && state.taps >= 4, 0);
		ni_backgroundsubtractgang	.setActive(offon, 0);
		ni_backgroundsubtract[0]	.setActive(offon && state.taps >= 1, 0);
		ni_backgroundsubtract[1]	.setActive(offon && state.taps >= 2, 0);
		ni_backgroundsubtract[2]	.setActive(offon && state.taps >= 3, 0);
		ni_backgroundsubtract[3]	.setActive(offon && state.taps >= 4, 0);
		ni_backgroundaddgang	 .setActive(offon, 0);
		ni_backgroundadd[0]		 .setActive(offon && state.taps >= 1, 0);
		ni_backgroundadd[1]		 .setActive(offon && state.taps >= 2, 0);
		ni_backgroundadd[2]		 .setActive(offon && state.taps >= 3, 0);
		ni_backgroundadd[3]		 .setActive(offon && state.taps >= 4, 0);
		ni_pretrigger		.setActive(offon, 0);
		// The tap count is never editable; only the second argument changes with the channel
		// state.
		ni_taps				.setActive(false, (offon ? 3 : 0));

		// On HS all four calibrate buttons follow the channel, and the line rate is editable only
		// in the programmable-rate mode, the only HS mode that uploads "ssf".
		if(isHS) {
			btn_camCommand[0]	.setActive(offon, 0);
			btn_camCommand[1]	.setActive(offon, 0);
			btn_camCommand[2]	.setActive(offon, 0);
			btn_camCommand[3]	.setActive(offon, 0);
			ni_linerate			.setActive(offon && state.exposuremode == IntX.CC('p','I'), 0);
		}
		else {
			// Off HS, the analog calibrations are enabled only in uncalibrated video mode, the FPN
			// and PRNU buttons never are, and the line rate is editable only in the 'p','p' mode.
			btn_camCommand[0]	.setActive(offon && state.videomode == 'u', 0);
			btn_camCommand[1]	.setActive(offon && state.videomode == 'u', 0);
			btn_camCommand[2]	.setActive(false, 0);
			btn_camCommand[3]	.setActive(false, 0);
			ni_linerate			.setActive(offon && state.exposuremode == IntX.CC('p','p'), 0);
			// The exposure period is editable in exactly the two modes for which camUploadState
			// sends "set".
			ni_exposureperiod	.setActive(offon && ((state.exposuremode == IntX.CC('p','p')) ||
													 (state.exposuremode == IntX.CC('x','p'))), 0);
		}

		// the card may not have a current card yet
		try {
			String cardName = card.getCurrentCardName();
			// Shows the exposure box on every page but "Port", so switching pages through
			// muiAction shows or hides it.
			flp_panexp.setFlip (!cardName.equals ("Port"));
			}
		catch (IllegalArgumentException e) {
			}
		super.setMuiDisable(state);
	}	// end of setMuiDisable (state)

	/**
	 * Copies every input's value into the state, including inputs hidden for this variant, then
	 * lets the base class read its own inputs.
	 */
	protected void getMuiInput (CameraState state_, Object source) {
		DalsaPiranha2State state = (DalsaPiranha2State)state_;
		// Only lst_eols is tested. This skips the copy while the constructor has not yet built the
		// inputs, and relies on every other input read below existing once it has.
		if(lst_eols != null) {
			state.eols				= lst_eols.getTheVar().get();
			state.datamode			= lst_datamode.getTheVar().get();
			state.videomode			= lst_videomode.getTheVar().get();
			state.binning			= lst_binning.getTheVar().get();
			state.fpn				= lst_fpn.getTheVar().get();
			state.prnu				= lst_prnu.getTheVar().get();
			state.TDIstages			= lst_TDIstages.getTheVar().get();
			state.exposuremode		= lst_exposuremode.getTheVar().get();
			state.lowerthreshold	= ((RefInt)ni_lowerthreshold.getTheVar()).get();
			state.upperthreshold	= ((RefInt)ni_upperthreshold.getTheVar()).get();
			state.digitalgaingang	= ((RefInt)ni_digitalgaingang.getTheVar()).get();
			state.digitalgain[0]	= ((RefInt)ni_digitalgain[0].getTheVar()).get();
			state.digitalgain[1]	= ((RefInt)ni_digitalgain[1].getTheVar()).get();
			state.digitalgain[2]	= ((RefInt)ni_digitalgain[2].getTheVar()).get();
			state.digitalgain[3]	= ((RefInt)ni_digitalgain[3].getTheVar()).get();
			state.analoggaingang	= ((RefDbl)ni_analoggaingang.getTheVar()).get();
			state.analoggain[0]		= ((RefDbl)ni_analoggain[0].getTheVar()).get();
			state.analoggain[1]		= ((RefDbl)ni_analoggain[1].getTheVar()).get();
			state.analoggain[2]		= ((RefDbl)ni_analoggain[2].getTheVar()).get();
			state.analoggain[3]		= ((RefDbl)ni_analoggain[3].getTheVar()).get();
			state.digitaloffsetgang	= ((RefInt)ni_digitaloffsetgang.getTheVar()).get();
			state.digitaloffset[0]	= ((RefInt)ni_digitaloffset[0].getTheVar()).get();
			state.digitaloffset[1]	= ((RefInt)ni_digitaloffset[1].getTheVar()).get();
			state.digitaloffset[2]	= ((RefInt)ni_digitaloffset[2].getTheVar()).get();
			state.digitaloffset[3]	= ((RefInt)ni_digitaloffset[3].getTheVar()).get();
			state.analogoffsetgang	= ((RefInt)ni_analogoffsetgang.getTheVar()).get();
			state.analogoffset[0]	= ((RefInt)ni_analogoffset[0].getTheVar()).get();
			state.analogoffset[1]	= ((RefInt)ni_analogoffset[1].getTheVar()).get();
			state.analogoffset[2]	= ((RefInt)ni_analogoffset[2].getTheVar()).get();
			state.analogoffset[3]	= ((RefInt)ni_analogoffset[3].getTheVar()).get();
			state.backgroundsubtractgang	= ((RefInt)ni_backgroundsubtractgang.getTheVar()).get();
			state.backgroundsubtract[0]		= ((RefInt)ni_backgroundsubtract[0].getTheVar()).get();
			state.backgroundsubtract[1]		= ((RefInt)ni_backgroundsubtract[1].getTheVar()).get();
			state.backgroundsubtract[2]		= ((RefInt)ni_backgroundsubtract[2].getTheVar()).get();
			state.backgroundsubtract[3]		= ((RefInt)ni_backgroundsubtract[3].getTheVar()).get();
			state.backgroundaddgang			= ((RefInt)ni_backgroundaddgang.getTheVar()).get();
			state.backgroundadd[0]			= ((RefInt)ni_backgroundadd[0].getTheVar()).get();
			state.backgroundadd[1]			= ((RefInt)ni_backgroundadd[1].getTheVar()).get();
			state.backgroundadd[2]			= ((RefInt)ni_backgroundadd[2].getTheVar()).get();
			state.backgroundadd[3]			= ((RefInt)ni_backgroundadd[3].getTheVar()).get();
			state.pretrigger		= ((RefInt)ni_pretrigger.getTheVar()).get();
			// The tap count read back here is the displayed value that camDownloadID last set
			// through the state.
			state.taps 				= ((RefInt)ni_taps.getTheVar()).get();
			state.linerate			= ((RefDbl)ni_linerate.getTheVar()).get();
			state.exposureperiod	= ((RefDbl)ni_exposureperiod.getTheVar()).get();
			}
		super.getMuiInput (state, source);
	} // end of getMuiInput

	/**
	 * The reverse of getMuiInput: pushes every state field into its input, hidden ones included,
	 * before the base class updates its own.
	 */
	protected void setMuiInput (CameraState state_) {
		DalsaPiranha2State state = (DalsaPiranha2State)state_;
		lst_eols			.updateVar(state.eols);
		lst_datamode		.updateVar(state.datamode);
		lst_videomode		.updateVar(state.videomode);
		lst_binning			.updateVar(state.binning);
		lst_fpn				.updateVar(state.fpn);
		lst_prnu			.updateVar(state.prnu);
		lst_TDIstages		.updateVar(state.TDIstages);
		lst_exposuremode	.updateVar(state.exposuremode);
		ni_lowerthreshold	.updateVar(state.lowerthreshold);
		ni_upperthreshold	.updateVar(state.upperthreshold);
		ni_digitalgaingang	.updateVar(state.digitalgaingang);
		ni_digitalgain[0]	.updateVar(state.digitalgain[0]);
		ni_digitalgain[1]	.updateVar(state.digitalgain[1]);
		ni_digitalgain[2]	.updateVar(state.digitalgain[2]);
		ni_digitalgain[3]	.updateVar(state.digitalgain[3]);
		ni_analoggaingang	.updateVar(state.analoggaingang);
		ni_analoggain[0]	.updateVar(state.analoggain[0]);
		ni_analoggain[1]	.updateVar(state.analoggain[1]);
		ni_analoggain[2]	.updateVar(state.analoggain[2]);
		ni_analoggain[3]	.updateVar(state.analoggain[3]);
		ni_digitaloffsetgang.updateVar(state.digitaloffsetgang);
		ni_digitaloffset[0]	.updateVar(state.digitaloffset[0]);
		ni_digitaloffset[1]	.updateVar(state.digitaloffset[1]);
		ni_digitaloffset[2]	.updateVar(state.digitaloffset[2]);
		ni_digitaloffset[3]	.updateVar(state.digitaloffset[3]);
		ni_analogoffsetgang	.updateVar(state.analogoffsetgang);
		ni_analogoffset[0]	.updateVar(state.analogoffset[0]);
		ni_analogoffset[1]	.updateVar(state.analogoffset[1]);
		ni_analogoffset[2]	.updateVar(state.analogoffset[2]);
		ni_analogoffset[3]	.updateVar(state.analogoffset[3]);
		ni_backgroundsubtractgang	.updateVar(state.backgroundsubtractgang);
		ni_backgroundsubtract[0]	.updateVar(state.backgroundsubtract[0]);
		ni_backgroundsubtract[1]	.updateVar(state.backgroundsubtract[1]);
		ni_backgroundsubtract[2]	.updateVar(state.backgroundsubtract[2]);
		ni_backgroundsubtract[3]	.updateVar(state.backgroundsubtract[3]);
		ni_backgroundaddgang 		.updateVar(state.backgroundaddgang);
		ni_backgroundadd[0]			.updateVar(state.backgroundadd[0]);
		ni_backgroundadd[1]			.updateVar(state.backgroundadd[1]);
		ni_backgroundadd[2]			.updateVar(state.backgroundadd[2]);
		ni_backgroundadd[3]			.updateVar(state.backgroundadd[3]);
		ni_pretrigger		.updateVar(state.pretrigger);
		ni_taps				.updateVar(state.taps);
		ni_linerate			.updateVar(state.linerate);
		ni_exposureperiod	.updateVar(state.exposureperiod);
		super.setMuiInput (state);
	} // end of setMuiInput

	/**
	 * Runs the threshold clamp only on a full recheck (source null) or when a threshold was
	 * edited. For 8-bit data the limit is 255, otherwise 1023, so 600 becomes 255 in mode 0x0208
	 * but stays 600 in 0x020A.
	 */
	protected void setMuiConstraints (Object source, CameraState state_) {
		DalsaPiranha2State state = (DalsaPiranha2State)state_;
		if (source == null || source == ni_lowerthreshold || source == ni_upperthreshold) {
			ni_lowerthreshold.setConstraintsAndFix (new MoiConstraintLong(0, (state.datamode & 0xF) == 8 ? 255 : 1023));
			ni_upperthreshold.setConstraintsAndFix (new MoiConstraintLong(0, (state.datamode & 0xF) == 8 ? 255 : 1023));
			state.lowerthreshold = Math.min((state.datamode & 0xF) == 8 ? 255 : 1023, Math.max(0, state.lowerthreshold));
			state.upperthreshold = Math.min((state.datamode & 0xF) == 8 ? 255 : 1023, Math.max(0, state.upperthreshold));
		}
		// HS only: the line-rate maximum depends on the low, vertical byte of binning. For 0x0101
		// or 0x0201 it is 51540 Hz; for 0x0102 or 0x0202 it is 48850, and a state rate of 50000 is
		// then cut to 48850.
		if (isHS) {
			int minRate = 1000;
			int maxRate = ((state.binning&0x00FF) == 1) ? 51540:48850;	// for binning > 1x1, the max is 48850 Hz
			ni_linerate.setConstraintsAndFix (new MoiConstraintDblFreq(minRate, maxRate));
			state.linerate = Math.min(maxRate, Math.max(minRate, state.linerate));
		}

		super.setMuiConstraints(source, state);
	}

	/**
	 * Keeps the line rate an integer, couples rate and exposure for P2 and S2, and keeps each gang
	 * in step with its taps. source names the input just edited, or is null for a full recheck.
	 */
	protected void setStateConstraints (Object source, CameraState state_) {
		final DalsaPiranha2State state = (DalsaPiranha2State)state_;
		state.linerate = IntX.round(state.linerate);
		if(isP2 || isS2 || isS2_2X) {
			// A rate change can only shorten the exposure so that exposure plus discharge fits one
			// line period. At 1000 Hz the line is 1 ms, so a 2 ms exposure drops to 1 - 0.0021 =
			// 0.9979 ms. A zero rate gives Infinity here and leaves the exposure unchanged.
			if(source == null || source == ni_linerate)
				state.exposureperiod = Math.min(state.exposureperiod, (1000)/state.linerate - MINDISCHARGE);
			// An exposure change instead lowers the rate. Trace with a 2 ms exposure at 1000 Hz:
			// the line time is max(2.0021, 1.0) = 2.0021 ms and the rate is round(1000 / 2.0021) =
			// 499 Hz. The recheck is min(2, 1000/499 - 0.0021 = 2.0019), which keeps 2 ms. A very
			// short exposure is capped by MAXLINERATE instead.
			if(source == null || source == ni_exposureperiod) {
				double linert = Math.max((state.exposureperiod + MINDISCHARGE), (1000)/state.linerate);
				state.linerate = IntX.round(Math.min(MAXLINERATE, (1000)/linert));
				state.exposureperiod = Math.min(state.exposureperiod, (1000)/state.linerate - MINDISCHARGE);
			}
		}
		// a gang change sets all taps; a tap change recomputes the gang value
		if (source == ni_analoggaingang && source != null)
			state.analoggaingang = DoubleX.setGangValuesAsMin (state.analoggaingang, state.analoggain, -10.0, 10.0, true);
		// With source null only the taps-to-gang direction runs, because each gang-to-taps branch
		// also requires a non-null source. A full recheck therefore never overwrites individual taps
		// from the gang value.
		if (source == ni_analoggain[0] || source == ni_analoggain[1] || source == ni_analoggain[2] || source == ni_analoggain[3] || source == null)
			state.analoggaingang = DoubleX.setGangValuesAsMin (state.analoggaingang, state.analoggain, 0.0, 0.0, false);
		// The digital gain, digital offset, analog offset, background subtract and background add
		// pairs follow the same gang and tap pattern as analog gain. Each spreading call uses its
		// input's own range.
		if (source == ni_digitalgaingang && source != null)
			state.digitalgaingang = IntX.setGangValuesAsMin (state.digitalgaingang, state.digitalgain, 0, 511, true);
		if (source == ni_digitalgain[0] || source == ni_digitalgain[1] || source == ni_digitalgain[2] || source == ni_digitalgain[3] || source == null)
			state.digitalgaingang = IntX.setGangValuesAsMin (state.digitalgaingang, state.digitalgain, 0, 0, false);
		if (source == ni_digitaloffsetgang && source != null)
			state.digitaloffsetgang = IntX.setGangValuesAsMin (state.digitaloffsetgang, state.digitaloffset, 0, 511, true);
		if (source == ni_digitaloffset[0] || source == ni_digitaloffset[1] || source == ni_digitaloffset[2] || source == ni_digitaloffset[3] || source == null)
			state.digitaloffsetgang = IntX.setGangValuesAsMin (state.digitaloffsetgang, state.digitaloffset, 0, 0, false);
		if (source == ni_analogoffsetgang && source != null)
			state.analogoffsetgang = IntX.setGangValuesAsMin (state.analogoffsetgang, state.analogoffset, 0, 1023, true);
		if (source == ni_analogoffset[0] || source == ni_analogoffset[1] || source == ni_analogoffset[2] || source == ni_analogoffset[3] || source == null)
			state.analogoffsetgang = IntX.setGangValuesAsMin (state.analogoffsetgang, state.analogoffset, 0, 0, false);
		if (source == ni_backgroundsubtractgang && source != null)
			state.backgroundsubtractgang = IntX.setGangValuesAsMin (state.backgroundsubtractgang, state.backgroundsubtract, 0, 511, true);
		if (source == ni_backgroundsubtract[0] || source == ni_backgroundsubtract[1] || source == ni_backgroundsubtract[2] || source == ni_backgroundsubtract[3] || source == null)
			state.backgroundsubtractgang = IntX.setGangValuesAsMin (state.backgroundsubtractgang, state.backgroundsubtract, 0, 0, false);
		if (source == ni_backgroundaddgang && source != null)
			state.backgroundaddgang = IntX.setGangValuesAsMin (state.backgroundaddgang, state.backgroundadd, 0, 511, true);
		if (source == ni_backgroundadd[0] || source == ni_backgroundadd[1] || source == ni_backgroundadd[2] || source == ni_backgroundadd[3] || source == null)
			state.backgroundaddgang = IntX.setGangValuesAsMin (state.backgroundaddgang, state.backgroundadd, 0, 0, false);
		// The base class applies its own constraints after these, using the same source.
		super.setStateConstraints(source, state);
	}

	/**
	 * Runs one calibration or correction command chosen by the button index, waiting longer for
	 * FPN and PRNU.
	 */
	protected int camCommand(OutputStream rs232os, CameraState state_, int index)
	throws SerialControlException {
		DalsaPiranha2State state = (DalsaPiranha2State)state_;
		// The analog targets for 10-bit data are four times those for 8-bit (190 to 760, 50 to
		// 200), the same ratio as 1024 to 256 levels.
		if(index==0)
			send (rs232os, "cag 0 " + ((state.datamode & 0xF) == 8 ? "190" : "760"), 10000);	// calibrate analog gain
		if(index==1)
			send (rs232os, "cao 0 "  + ((state.datamode & 0xF) == 8 ? "50" : "200"), 10000);	// calibrate analog offset
		// Indexes 2 and 3 send nothing off HS, where setMuiDisable also keeps those buttons
		// disabled.
		if(isHS) {
			if(index==2)
				send (rs232os, "ccf", 20000);	// calibrate FPN
			if(index==3)
				send (rs232os, "ccp", 20000);	// calibrate PRNU
		}
		return 100;
	}

	/**
	 * Sends the settings in a fixed order; with prev null every block runs, which makes a full
	 * upload. Any field block only reaches the camera when a field in it differs from prev.
	 */
	protected int camUploadState(OutputStream rs232os, CameraState state_, CameraState prev_)
	throws SerialControlException {
		DalsaPiranha2State state = (DalsaPiranha2State)state_;	// current state
		DalsaPiranha2State prev  = (DalsaPiranha2State)prev_ ;	// previous state

		// send a setting only if it changed since the previous state, or if there is no previous state
		if(prev == null || state.datamode != prev.datamode) {
			// The command numbers differ from the list order: 0x0208 (8 bit, 2 channels) is "sdm
			// 2", while 0x010A is "sdm 1". A code outside the four sends nothing.
			switch(state.datamode) {
				case 0x0108: send(rs232os, "sdm 0", 0); break;		// 8 bit, 1 CL
				case 0x010A: send(rs232os, "sdm 1", 0); break;		// 10 bit, 1 CL
				case 0x0208: send(rs232os, "sdm 2", 0); break;		// 8 bit, 2 CL
				case 0x020A: send(rs232os, "sdm 3", 0); break;		// 10 bit, 2 CL 
				}
			}
		// HS path: video, FPN/PRNU, binning and stage commands, then the exposure mode, resent
		// whenever the mode, rate or exposure changed.
		if(isHS) {
			if(prev == null || state.videomode != prev.videomode) {	// select video channel
				switch(state.videomode) {
					case 't':	send(rs232os, "svm 1", 0); break;		// turn on test pattern 
					case 'v':	send(rs232os, "svm 0", 0); break;		// turn it off for normal image
					}
				}
			if(prev == null || state.fpn != prev.fpn || state.prnu != prev.prnu)
				send(rs232os, "epc " + Integer.toString(state.fpn) + " " + Integer.toString(state.prnu), 0);
			if(prev == null || state.binning != prev.binning) {
				send(rs232os, "sbh " + Integer.toString(state.binning>>8), 0);
				send(rs232os, "sbv " + Integer.toString(state.binning&0xFF), 0);
				}
			if(prev == null || state.TDIstages != prev.TDIstages)
				send(rs232os, "stg " + Integer.toString(state.TDIstages), 0);
			if(prev == null || state.exposuremode != prev.exposuremode || state.linerate != prev.linerate ||
							   state.exposureperiod != prev.exposureperiod) {
				if(state.exposuremode == IntX.CC('x','I')) {
					send(rs232os, "sem 3", 0);
				}
					else
				if(state.exposuremode == IntX.CC('p','I'))
					send(rs232os, "sem 7", 0);
				// "ssf" carries the rate rounded to an integer, sent only in programmable-rate
				// mode.
				if(state.exposuremode == IntX.CC('p','I')) {	// prog. rate, max exposure
					send(rs232os, "ssf " + Integer.toString(IntX.round(state.linerate)), 0);
					}
			}
		}
		else {	// ---------------------- P2 or S2
			// P2/S2 path: three video modes and six exposure modes.
			if(prev == null || state.videomode != prev.videomode) {	// select video channel
				switch(state.videomode) {
					case 'u':	send(rs232os, "svm 0", 0); break;		// uncalibrated
					case 'c':	send(rs232os, "svm 1", 0); break;		// calibrated
					case 't':	send(rs232os, "svm 2", 0); break;		// test pattern
					}
				}
			if(prev == null || state.exposuremode != prev.exposuremode || state.linerate != prev.linerate
												|| state.exposureperiod != prev.exposureperiod) {
				if(state.exposuremode == IntX.CC('I','I'))		// max rate, max exposure
					send(rs232os, "sem 1", 0);
				else if(state.exposuremode == IntX.CC('p','p'))	// programmable rate, programmable exposure
					send(rs232os, "sem 2", 0);
				else if(state.exposuremode == IntX.CC('x','i'))	// external rate, internal exposure
					send(rs232os, "sem 3", 0);
				else if(state.exposuremode == IntX.CC('x','s'))	// smart external rate/exposure
					send(rs232os, "sem 4", 0);
				else if(state.exposuremode == IntX.CC('x','x'))	// external rate, external exposure
					send(rs232os, "sem 5", 0);
				else if(state.exposuremode == IntX.CC('x','p'))	// external rate, programmable exposure
					send(rs232os, "sem 6", 0);
				if(state.exposuremode == IntX.CC('p','p'))		// prog. rate, prog. exposure
					send(rs232os, "ssf " + Integer.toString(IntX.round(state.linerate)), 0);
				// The exposure is stored in ms and sent times 1000, so 0.5 ms goes out as 500 in
				// doubleToFF's six-place form; parseGCP divides the camera's EXPOSURETIME by 1000
				// to reverse this.
				if(state.exposuremode == IntX.CC('p','p') || state.exposuremode == IntX.CC('x','p'))
					send (rs232os, "set " + MuiPeer.doubleToFF(state.exposureperiod*1000,6), 0);
			}
			if (prev == null || state.pretrigger != prev.pretrigger)
				send (rs232os, "sp " + Integer.toString(state.pretrigger), 0);
			}
			
		if(prev == null || state.eols != prev.eols)
			send(rs232os, "els " + Integer.toString(state.eols), 0);
		// A gang change alone triggers the block, but only the per-tap values are sent, and only
		// for taps up to state.taps; with taps 0 nothing goes out.
		if(prev == null || state.backgroundsubtractgang != prev.backgroundsubtractgang || state.backgroundsubtract[0] != prev.backgroundsubtract[0]
		|| state.backgroundsubtract[1] != prev.backgroundsubtract[1] || state.backgroundsubtract[2] != prev.backgroundsubtract[2] || state.backgroundsubtract[3] != prev.backgroundsubtract[3]) {
				if (state.taps >= 1) send(rs232os, "ssb 1 " + Integer.toString(state.backgroundsubtract[0]), 0);
				if (state.taps >= 2) send(rs232os, "ssb 2 " + Integer.toString(state.backgroundsubtract[1]), 0);
				if (state.taps >= 3) send(rs232os, "ssb 3 " + Integer.toString(state.backgroundsubtract[2]), 0);
				if (state.taps >= 4) send(rs232os, "ssb 4 " + Integer.toString(state.backgroundsubtract[3]), 0);
		}
		// Background add exists only on S2-2X, the variant whose processing page shows those rows.
		if(isS2_2X)
		if(prev == null || state.backgroundaddgang != prev.backgroundaddgang || state.backgroundadd[0] != prev.backgroundadd[0]
		|| state.backgroundadd[1] != prev.backgroundadd[1] || state.backgroundadd[2] != prev.backgroundadd[2] || state.backgroundadd[3] != prev.backgroundadd[3]) {
				if (state.taps >= 1) send(rs232os, "sab 1 " + Integer.toString(state.backgroundadd[0]), 0);
				if (state.taps >= 2) send(rs232os, "sab 2 " + Integer.toString(state.backgroundadd[1]), 0);
				if (state.taps >= 3) send(rs232os, "sab 3 " + Integer.toString(state.backgroundadd[2]), 0);
				if (state.taps >= 4) send(rs232os, "sab 4 " + Integer.toString(state.backgroundadd[3]), 0);
		}
		// A change to either threshold resends both.
		if(prev == null || state.lowerthreshold != prev.lowerthreshold || state.upperthreshold != prev.upperthreshold) {
			send(rs232os, "slt " + Integer.toString(state.lowerthreshold), 0);
			send(rs232os, "sut " + Integer.toString(state.upperthreshold), 0);
		}
		// Digital offsets are sent only in calibrated video mode or on HS. The video mode is part
		// of the change test, so switching into calibrated mode resends them even if the offsets
		// themselves did not change.
		if(prev == null || state.videomode != prev.videomode || state.digitaloffsetgang != prev.digitaloffsetgang
		|| state.digitaloffset[0] != prev.digitaloffset[0] || state.digitaloffset[1] != prev.digitaloffset[1]
		|| state.digitaloffset[2] != prev.digitaloffset[2] || state.digitaloffset[3] != prev.digitaloffset[3]) {
			if(state.videomode == 'c' || isHS) {
				if (state.taps >= 1) send(rs232os, "sdo 1 " + Integer.toString(state.digitaloffset[0]), 0);
				if (state.taps >= 2) send(rs232os, "sdo 2 " + Integer.toString(state.digitaloffset[1]), 0);
				if (state.taps >= 3) send(rs232os, "sdo 3 " + Integer.toString(state.digitaloffset[2]), 0);
				if (state.taps >= 4) send(rs232os, "sdo 4 " + Integer.toString(state.digitaloffset[3]), 0);
				}
		}
		if(prev == null || state.analogoffsetgang != prev.analogoffsetgang || state.analogoffset[0] != prev.analogoffset[0]
		|| state.analogoffset[1] != prev.analogoffset[1] || state.analogoffset[2] != prev.analogoffset[2] || state.analogoffset[3] != prev.analogoffset[3]) {
				if (state.taps >= 1) send(rs232os, "sao 1 " + Integer.toString(state.analogoffset[0]), 0);
				if (state.taps >= 2) send(rs232os, "sao 2 " + Integer.toString(state.analogoffset[1]), 0);
				if (state.taps >= 3) send(rs232os, "sao 3 " + Integer.toString(state.analogoffset[2]), 0);
				if (state.taps >= 4) send(rs232os, "sao 4 " + Integer.toString(state.analogoffset[3]), 0);
			}
		if(prev == null || state.digitalgaingang != prev.digitalgaingang || state.digitalgain[0] != prev.digitalgain[0]
		|| state.digitalgain[1] != prev.digitalgain[1] || state.digitalgain[2] != prev.digitalgain[2] || state.digitalgain[3] != prev.digitalgain[3]) {
				if (state.taps >= 1) send(rs232os, "ssg 1 " + Integer.toString(state.digitalgain[0]), 0);
				if (state.taps >= 2) send(rs232os, "ssg 2 " + Integer.toString(state.digitalgain[1]), 0);
				if (state.taps >= 3) send(rs232os, "ssg 3 " + Integer.toString(state.digitalgain[2]), 0);
				if (state.taps >= 4) send(rs232os, "ssg 4 " + Integer.toString(state.digitalgain[3]), 0);
			}
		// Analog gains go out with two decimal places, one "sg" per active tap.
		if(prev == null || state.analoggaingang != prev.analoggaingang || state.analoggain[0] != prev.analoggain[0]
		|| state.analoggain[1] != prev.analoggain[1] || state.analoggain[2] != prev.analoggain[2] || state.analoggain[3] != prev.analoggain[3]) {
				if (state.taps >= 1) send(rs232os, "sg 1 " + MuiPeer.doubleToFF(state.analoggain[0],2), 0);
				if (state.taps >= 2) send(rs232os, "sg 2 " + MuiPeer.doubleToFF(state.analoggain[1],2), 0);
				if (state.taps >= 3) send(rs232os, "sg 3 " + MuiPeer.doubleToFF(state.analoggain[2],2), 0);
				if (state.taps >= 4) send(rs232os, "sg 4 " + MuiPeer.doubleToFF(state.analoggain[3],2), 0);
		}

		// The base class's own upload runs last, and its return value is passed back.
		return super.camUploadState(rs232os, state, prev);
	} // end of camUploadState

	/**
	 * Reads the identity and sets the tap count from the model prefix. Taps are zeroed first, so a
	 * model matching no prefix leaves 0, which disables every per-tap input and upload.
	 */
	protected void camDownloadID(CameraState state_) throws SerialControlException {
		DalsaPiranha2State state = (DalsaPiranha2State)state_;
		state.taps = 0;
		super.camDownloadID(state);
		try {
			// Everything up to the first colon of the first "gss" reply line is dropped to get the
			// sensor serial. A failure here propagates to the caller.
			state.sensorserial = stripThruColon (query ("gss", 0)[0]);
			if(state.model.toUpperCase().startsWith("S2-1"))
				state.taps = 1;
			// A model beginning "S2-2X" also starts with "S2-2", so it gets two taps.
			if(state.model.toUpperCase().startsWith("S2-2"))
				state.taps = 2;
			if(state.model.toUpperCase().startsWith("P2-2"))
				state.taps = 2;
			if(state.model.toUpperCase().startsWith("P2-4"))
				state.taps = 4;
			if(state.model.toUpperCase().startsWith("HS-4"))
				state.taps = 4;
			}
		catch (SerialControlException e) { throw e; }
		// a missing network ID is not an error
		try {
			// Everything up to the first colon of the first "gci" reply line is dropped to get the
			// network ID.
			state.networkid = stripThruColon (query ("gci", 0)[0]);
			}
		catch (SerialControlException e) { }
	} // end of camDownloadID

	protected void camDownloadState(CameraState state_)
	throws SerialControlException {
		DalsaPiranha2State state = (DalsaPiranha2State)state_;
		// All settings come from one "gcp" reply, parsed into the state before the base class
		// downloads its part.
		parseGCP (query ("gcp", 2500), state);

		super.camDownloadState(state);
	} // end of camDownloadState

	/**
	 * Fills the state from the "gcp" reply lines in two passes. Matching uses each line uppercased
	 * with spaces removed, while multi-value fields are split from the original line, where the
	 * spaces separate the numbers. A NumberFormatException on any line aborts the parse as a
	 * SerialControlException, keeping whatever fields were already written.
	 */
	private void parseGCP (String[] lines, DalsaPiranha2State state)
	throws SerialControlException {
		// The video mode is found first.  Per-mode values (analog gain/offset, digital offset)
		// are taken only from the section that matches it; unrecognized lines are logged.
		int section = 0;
		// First pass: finds the first VIDEOMODE line so the second pass knows which mode section
		// to trust. Without such a line, the video mode keeps its old value and section stays 0.
		for(int li = 0; li < lines.length; li++) {
			String line = StringX.toNoSpace(lines[li].toUpperCase());
			if(line.equals(""))
				continue;
			if(line.startsWith("VIDEOMODE")) {
				// On HS, section is set to the mode itself, so per-mode values are accepted unless
				// a later section header changes it.
				if(isHS) {
					if(line.indexOf("TEST") >= 0)
						state.videomode = 't';
						else
						state.videomode = 'v';
					// Off HS, "UNCALIBRATED" must be tested before "CALIBRATED", because the first
					// contains the second.
					section = state.videomode;
					}
						else
					if(line.indexOf("UNCALIBRATED") >= 0)
						state.videomode = 'u';
					else if(line.indexOf("CALIBRATED") >= 0)
						state.videomode = 'c';
					else if(line.indexOf("TEST") >= 0)
						state.videomode = 't';
				break;
			}
		}
		// Second pass: each recognized line ends in continue, and an unrecognized one falls out of
		// the switch with break and is logged. Branches with empty bodies accept known lines
		// without storing anything.
		for(int li = 0; li < lines.length; li++) {

			try {
				String line = StringX.toNoSpace(lines[li].toUpperCase());
				if(line.equals(""))
					continue;
				switch(line.charAt(0)) {
					case 'A':
						if(line.startsWith("ANALOGGAIN")) {
							// Per-mode values are kept only when the current section header
							// matches the video mode. In non-HS test-pattern mode no header sets
							// section to 't', so these values keep their previous state.
							if(section == state.videomode) {
								StringTokenizer stk = new StringTokenizer (stripThruColon(lines[li]));
								// At most four numbers are read; fewer leave the remaining taps
								// unchanged, and the gang is then recomputed from all four.
								for (int i = 0 ; i < 4 && stk.hasMoreTokens () ; i++) {
									state.analoggain[i] = Double.valueOf (stk.nextToken ());
									}
								state.analoggaingang = DoubleX.setGangValuesAsMin (state.analoggaingang, state.analoggain, 0.0, 0.0, false);
								}
						} else
						if(line.startsWith("ANALOGOFFSET")) {
							if(section == state.videomode) {
								StringTokenizer stk = new StringTokenizer (stripThruColon(lines[li]));
								for (int i = 0 ; i < 4 && stk.hasMoreTokens () ; i++) {
									state.analogoffset[i] = Integer.parseInt (stk.nextToken ());
									}
								state.analogoffsetgang = IntX.setGangValuesAsMin (state.analogoffsetgang, state.analogoffset, 0, 0, false);
								}
						} else
						break;
						continue;
					case 'B':
						// Background values are common to all modes, so no section check applies.
						if(line.startsWith("BACKGROUNDSUBTRACT")) {
								StringTokenizer stk = new StringTokenizer (stripThruColon(lines[li]));
								for (int i = 0 ; i < 4 && stk.hasMoreTokens () ; i++) {
									state.backgroundsubtract[i] = Integer.parseInt (stk.nextToken ());
									}
								state.backgroundsubtractgang = IntX.setGangValuesAsMin (state.backgroundsubtractgang, state.backgroundsubtract, 0, 0, false);
						} else
						if(line.startsWith("BACKGROUNDADD")) {
								StringTokenizer stk = new StringTokenizer (stripThruColon(lines[li]));
								for (int i = 0 ; i < 4 && stk.hasMoreTokens () ; i++) {
									state.backgroundadd[i] = Integer.parseInt (stk.nextToken ());
									}
								state.backgroundaddgang = IntX.setGangValuesAsMin (state.backgroundaddgang, state.backgroundadd, 0, 0, false);
						} else
						if(line.startsWith("BINNINGFACTOR(H,V)")) {	// this is binning
								// The first number fills the high, horizontal byte and the second
								// the low byte, so "2 1" gives 0x0201; a missing number keeps that
								// byte.
								StringTokenizer stk = new StringTokenizer (stripThruColon(lines[li]));
								if(stk.hasMoreTokens ())
									state.binning = (state.binning & ~0xFF00) | (Integer.parseInt(stk.nextToken())<<8);
								if(stk.hasMoreTokens ())
									state.binning = (state.binning & ~0xFF) | (Integer.parseInt(stk.nextToken())<<0);
						} else
						break;
						continue;
					case 'C':
						if(line.startsWith("CAMERAMODELNO")) {
						} else
						if(line.startsWith("CAMERASERIALNO")) {
						} else
						if(line.startsWith("CAMERANETWORKID")) {
								// The network ID and network message mode keep the original
								// spacing of their line, trimmed.
								state.networkid = stripThruColon(lines[li]).trim();
						} else
						if(line.startsWith("CALIBRATIONSTATUS")) {
						} else
							break;
						continue;
					case 'D':
						if(line.startsWith("DSPDESIGNREV")) {
						} else
						if(line.startsWith("DATAMODE")) {
							// Single numbers are parsed from the space-free line. The mapping
							// reverses camUploadState: 2 becomes 0x0208. A number outside 0 to 3
							// leaves the data mode unchanged.
							switch(Integer.parseInt(stripThruColon(line))) {
								case 0: state.datamode = 0x0108; break;		// 8 bit, 1 CL
								case 1: state.datamode = 0x010A; break;		// 10 bit, 1 CL
								case 2: state.datamode = 0x0208; break;		// 8 bit, 2 CL
								case 3: state.datamode = 0x020A; break;		// 10 bit, 2 CL 
							}
						} else 
						if(line.startsWith("DIGITALOFFSET")) {
							if(section == state.videomode) {
								StringTokenizer stk = new StringTokenizer (stripThruColon(lines[li]));
								for (int i = 0 ; i < 4 && stk.hasMoreTokens () ; i++)
									state.digitaloffset[i] = Integer.parseInt (stk.nextToken ());
								state.digitaloffsetgang = IntX.setGangValuesAsMin (state.digitaloffsetgang, state.digitaloffset, 0, 0, false);
								}
						} else 
							break;
						continue;
					case 'E':
						if(line.startsWith("END-OF-LINESEQUENCE")) {
							// None of the keys END-OF-LINESEQUENCE, FPNCOEFFICIENTS or
							// PRNUCOEFFICIENTS contains "ON", so only the value part decides
							// between 1 and 0.
							state.eols = (line.indexOf("ON")>=0 ? 1 : 0);
							    } else
						if(line.startsWith("EXPOSUREMODE")) {
							// The same numbers mean different modes per variant: 3 is 'x','I' on
							// HS but 'x','i' otherwise. An unlisted number leaves the mode
							// unchanged.
							if(isHS) {
								switch(Integer.parseInt(stripThruColon(line))) {
									case 3: state.exposuremode = IntX.CC('x','I'); break;	// ext. rate, max exposure
									case 7: state.exposuremode = IntX.CC('p','I'); break;	// prog. rate, max exposure
								}
							}
							else {
								switch(Integer.parseInt(stripThruColon(line))) {
									case 1: state.exposuremode = IntX.CC('I','I'); break;	// max rate, max exposure
									case 2: state.exposuremode = IntX.CC('p','p'); break;	// prog. rate, prog. exposure
									case 3: state.exposuremode = IntX.CC('x','i'); break;	// ext. rate, int. exposure
									case 4: state.exposuremode = IntX.CC('x','s'); break;	// smart ext. rate & exposure
									case 5: state.exposuremode = IntX.CC('x','x'); break;	// ext. rate, ext. exposure
									case 6: state.exposuremode = IntX.CC('x','p'); break;	// ext. rate, prog. exposure
								}
							}
						} else
						if(line.startsWith("EXPOSURETIME")) {
								// Only the first token is used. A value of 500 becomes 0.5 ms.
								StringTokenizer stk = new StringTokenizer (stripThruColon(lines[li]));
								if(stk.hasMoreTokens()) {
									String v = stk.nextToken();
									if(v.equalsIgnoreCase("EXTERNAL"))
										; // externally controlled; keep the current value
									else
										state.exposureperiod	= Double.valueOf(v)/1000;
								}
						} else
							break;
						continue;
					case 'F':
						if(line.startsWith("FIRMWAREDESIGNREV")) {
						} else
						if(line.startsWith("FPNCOEFFICIENTS")) {
							state.fpn = (line.indexOf("ON")>=0 ? 1 : 0);
						} else
							break;
						continue;
					case 'G':
						if(line.startsWith("GENERALCAMERASETTINGS")) {
						} else
							break;
						continue;
					case 'L':
						if(line.startsWith("LOWERTHRESHOLD")) {
							state.lowerthreshold = Integer.parseInt (stripThruColon(line));
						} else
							break;
						continue;
					case 'N':
						if(line.startsWith("NETWORKMESSAGEMODE")) {
								state.netmesgmode = stripThruColon(lines[li]).trim();
						} else
						if(line.startsWith("NUMBEROFLINESAMPLES")) {
						} else
							break;
						continue;
					case 'P':
						if(line.startsWith("PRETRIGGER")) {
								state.pretrigger = Integer.parseInt(stripThruColon(line));
						} else
						if(line.startsWith("PRNUCOEFFICIENTS")) {
							state.prnu = (line.indexOf("ON")>=0 ? 1 : 0);
						} else
							break;
						continue;
					case 'R':
						if(line.startsWith("REGIONOFINTEREST")) {
                    } else
						break;
						continue;
					case 'S':
						// Section headers switch which per-mode block the following lines belong
						// to; the common-settings header resets it to 0, which no video mode
						// equals.
						if(line.startsWith("SETTINGSFORUNCALIBRATEDMODE")) {
							section = 'u';
						} else 
						if(line.startsWith("SETTINGSFORCALIBRATEDMODE")) {
							section = 'c';
						} else 
						if(line.startsWith("SETTINGSCOMMONTOCALIBRATEDANDUNCALIBRATEDMODES")) {
							section = 0;
						} else 
						if(line.startsWith("SENSORSERIALNO")) {
						} else 
						if(line.startsWith("STAGESELECTION")) {
								state.TDIstages = Integer.parseInt(stripThruColon(line));
						} else
						if(line.startsWith("SYSTEMGAIN")) {
								// Four per-tap digital gains, read the same way as the other tap
								// lists.
								StringTokenizer stk = new StringTokenizer (stripThruColon(lines[li]));
								for (int i = 0 ; i < 4 && stk.hasMoreTokens () ; i++) {
									state.digitalgain[i] = Integer.parseInt (stk.nextToken ());
									}
								state.digitalgaingang = IntX.setGangValuesAsMin (state.digitalgaingang, state.digitalgain, 0, 0, false);
						} else
						if(line.startsWith("SYNCFREQUENCY")) {
							// Parentheses are separators here as well as blanks, so a number
							// followed by a parenthesized part yields just the number as its first
							// token.
							StringTokenizer stk = new StringTokenizer (stripThruColon(lines[li]), " \t)(");
							if(stk.hasMoreTokens()) {
								String v = stk.nextToken();
								if(v.equalsIgnoreCase("EXTERNAL"))
										;	// externally controlled; keep the current value
									else
										state.linerate			= Double.valueOf(v);
								}
						} else
							break;
						continue;
					case 'U':
						if(line.startsWith("UPPERTHRESHOLD")) {
							state.upperthreshold = Integer.parseInt (stripThruColon(line));
						} else
							break;
						continue;
					case 'V':
						// VIDEOMODE was handled in the first pass and is only accepted here, so it
						// is not logged as unknown.
						if(line.startsWith("VIDEOMODE")) {
						} else
							break;
						continue;
					default:
						break;
					}
				// not recognized
				MuiSystem.theErrorLog.post(this,
						new SerialControlException(-13, errorMessage(SerialControlException.mesgUnknown, lines[li])));
			}

			catch (NumberFormatException e) {
				// Error -15 reports the raw line that failed to parse as a bad response; unknown
				// lines get -13 and do not stop the parse.
				throw new SerialControlException (-15,
												  errorMessage (SerialControlException.mesgBadResponse, lines[li]));
			}
		}
	} // end of parseGCP

	//------------------------------------------------------------
	//	Camera and MUI Group Interplay
	//------------------------------------------------------------
	public void 		muiAction(Object comp, Object v1, Object v2) {
		// A page change only refreshes enabling and the exposure box, then returns without passing
		// the event on. An input change is first copied into the state through the one-argument
		// getMuiInput, and every other component goes straight to muiAction1.
		final Object comp_ = comp;
		if (comp_ == card) {
			setMuiDisable(state);
			return;
		}
		else if (comp_ instanceof MuiInput) {
			getMuiInput(comp);
		}

		super.muiAction1(comp, v1);
	}	// end of muiAction 

} // end of DalsaPiranha2Control class
