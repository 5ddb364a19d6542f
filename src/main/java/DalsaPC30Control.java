/*
 * Builds the control panel for one camera family and moves settings between its on-screen
 * controls, a state object and a text command protocol sent over a serial port. The constructor
 * creates each input bound to a field of the state, lays them out on card pages, and takes the
 * maximum line rate from model substrings in the camera name. getMuiInput copies control values
 * into the state, setStateConstraints ties tap values to their gang entries and exposures to the
 * line rate, and setMuiInput pushes state values back into the controls. camUploadState sends only
 * the groups that differ from the last uploaded state, and camDownloadState rebuilds the state by
 * querying the camera. Each override ends by calling the base-class method of the same name, so
 * the base class can finish the shared work.
 */
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.OutputStream;

/**
	Provides a graphical interface to access a Dalsa PC30 camera.
 */
class DalsaPC30Control extends DalsaClass1Control
{
	/** Card holding all control pages. */
	MuiCard card;

	/** Exposure & line rate */
	MuiFlip flp_panexp;

	// Analog Gain, Analog Offset, Digital Gain, Digital Offset, Exposure
	
	MuiNumInput ni_exposuregang;
	/**
	 * One exposure input per colour: index 0 red, 1 green, 2 blue, in the same order as cName in
	 * the constructor. The all-colour exposure gang is the separate ni_exposuregang field.
	 */
	MuiNumInput [] ni_exposure = new MuiNumInput[3];
	/**
	 * Fourteen slots, laid out the same way in all four per-tap arrays: red taps 0..3, green taps
	 * 4..7, blue taps 8 and 9, the colour gangs 10 (red), 11 (green) and 12 (blue), and the
	 * all-colour gang 13. The state arrays, setStateConstraints and camUploadState all rely on
	 * this layout, so a change here must be made in each of them.
	 */
	MuiNumInput [] ni_diggain = new MuiNumInput[14];
	MuiNumInput [] ni_gain = new MuiNumInput[14];
	MuiNumInput [] ni_offset = new MuiNumInput[14];
	MuiNumInput [] ni_digoffset = new MuiNumInput[14];
		
	/**
	 * Plain numeric inputs for the Mode and Processing pages. Each is bound to the state field of
	 * the same role and is read in getMuiInput and written in setMuiInput.
	 */
	MuiNumInput ni_cablelen;
	MuiNumInput ni_upperthreshold;
	MuiNumInput ni_lowerthreshold;
	/**
	 * List inputs store the chosen item's int value. For some lists that value is a character code
	 * or a packed key rather than an index, so upload and download must translate it.
	 */
	MuiListInput lst_scandir;
	MuiListInput lst_readout;
	MuiNumInput ni_avehorz;
	MuiListInput lst_pixelrate;
	MuiListInput lst_camlinkmode;
	MuiNumInput ni_spatialalign;
	MuiListInput lst_exposuremode;
	MuiListInput lst_videomode;
	MuiListInput lst_readoutmode;

	MuiListInput lst_inputlut;
	MuiListInput lst_bluecorrect;
	MuiListInput lst_eolsequence;
	MuiListInput lst_prnu;
	MuiListInput lst_fpn;
	MuiNumInput ni_gaintarget;
	MuiNumInput ni_gainalgorithm;

	MuiNumInput ni_linerate;		
	MuiListInput lst_samplesize;
	
	/**
	 * Model flags set in the constructor from the camera name. is2k80 and is4k80 decide whether
	 * blue correction is enabled, uploaded and queried.
	 */
	boolean is2k60 = false;
	boolean is2k80 = false;
	boolean is4k60 = false;
	boolean is4k80 = false;
	/**
	 * Line-rate ceiling kept when the camera name matches none of the model substrings. It becomes
	 * the upper bound of the line-rate input and the cap that setStateConstraints applies when an
	 * exposure forces a slower rate.
	 */
	double MAXLINERATE = 9447;

	/**
	 * Builds each control bound to its state field, copies their values into the state, lays out
	 * the card pages, and then opens the connection through showAndTell unless _style has the
	 * NOSHOWANDTELL bit. The order matters: MAXLINERATE must be settled before the line-rate input
	 * is built, and all controls must exist before getMuiInput copies them.
	 */
	public DalsaPC30Control (
		MuiInputee inputee,
		DalsaPC30State state,
		SerialControlParms rs232parmIn,
		String driverName,
		String cameraName,
		SerialControl thePort, int _style)
	{
		super(inputee, state, rs232parmIn, driverName, cameraName, /*version*/"", thePort);
		
		// Each matching substring overwrites MAXLINERATE, so when a name contains more than one
		// model substring the last test below wins. A name that matches none keeps the default of
		// 9447 and leaves all four flags false.
		if (cameraName.indexOf("2k80") >= 0) {
			MAXLINERATE = 32362;
			is2k80 = true;
		}
		
		if (cameraName.indexOf("2k60") >= 0) {
			MAXLINERATE = 22714;
			is2k60 = true;
		}
		
		if (cameraName.indexOf("4k80") >= 0) {
			MAXLINERATE = 17699;
			is4k80 = true;
		}
		
		if (cameraName.indexOf("4k60") >= 0) {
			MAXLINERATE = 12132;
			is4k60 = true;
		}

		MoiFrases fr = new MoiFrases(getClass());
		
		String tipHw = "Identification, as reported by the camera.";
		String tipSt = "Status, as reported by the camera.";
		String tipMu = "See the Dalsa camera's manual for more information.";
		String tip = "Adjustment of the camera's operating mode.";
		
		//-----------------------------------------------------------------
		// Manual pages

		for (int c = 0; c < 3; c++) {
			// Loop over colours c = 0, 1, 2 (red, green, blue). Each pass builds the three colour
			// gangs at index 10+c and the per-tap controls at c*4+t, so red uses 0..3 and green
			// 4..7.
			String [] cName = {"Red", "Green", "Blue"};
			// Colour gang for analog gain, with the same -10..10 range as the taps it groups, so
			// setStateConstraints can use one pair of limits for taps and gangs alike.
			ni_gain[10+c] = new MuiNumInput(this, fr, cName[c] + " Analog Gain Gang", null,
				new RefDblVar(state.gain[10+c]), 
				new MoiConstraintDbl(-10.0, 10.0),
				new MoiStrDbl(102, 2, MuiStyle.intWidth), new MoiIncDecDbl(1), MuiStyle.intWidth, -1069481984);
			
			// The digital gain limit 15.999755859375 is 16 minus 1/4096. Times the 4096 scale used
			// by camUploadState it gives 65535, the largest unsigned 16-bit value, so the top
			// value converts to a whole number.
			ni_diggain[10+c] = new MuiNumInput(this, fr, cName[c] + " Digital Gain Gang", null,
				new RefDblVar(state.diggain[10+c]), 
				new MoiConstraintDbl(0, 15.999755859375),
				new MoiStrDbl(102, 2, MuiStyle.intWidth), new MoiIncDecDbl(1), MuiStyle.intWidth, -1069481984);
			
			// Analog offsets are integers in 0..255, bound through RefIntVar, so the state's
			// offset array is read back as ints in getMuiInput.
			ni_offset[10+c] = new MuiNumInput(this, fr, cName[c] + " Analog Offset Gang", null,
				new RefIntVar(state.offset[10+c]), 
				new MoiConstraintLong(0, 255),
				new MoiStrLong(10), new MoiIncDecLong(1), MuiStyle.intWidth, -1069481984);
			
			// 0x00fff is 4095, the same upper limit that setStateConstraints passes for digital
			// offsets.
			ni_digoffset[10+c] = new MuiNumInput(this, fr, cName[c] + " Digital Offset Gang", null,
				new RefIntVar(state.digoffset[10+c]), 
				// Must clip digital offset ranges to prevent over/underflow.
				new MoiConstraintLong(0, 0x00fff),	
				new MoiStrLong(10), new MoiIncDecLong(1), MuiStyle.intWidth, -1069481984);
			
			// Per-colour exposure in the unit that setStateConstraints compares against
			// 1000/linerate. Its 0.005..9.997 range matches the bounds passed to
			// setGangValuesAsMin for the exposure gang.
			ni_exposure[c] = new MuiNumInput(this, fr, cName[c] + " Exposure", null,
				new RefDblVar(state.exposure[c]), 
				new MoiConstraintDblTime(0.005, 9.997),
				new MoiStrDblTime(102, 3, MuiStyle.intWidth, 7, 2, 2), new MoiIncDecDbl(0.1), MuiStyle.intWidth, -732889088);
			ni_exposure[c].setTip(fr, tip + "  " + tipMu);

			// Tap loop. With blue stopped after t = 1, blue fills only 8 and 9, so slots 10 and 11
			// are never taken by a tap and stay free for the colour gangs built above.
			for (int t = 0; t < 4; t++) {
				
				// Blue has only two taps.
				if (c== 2 && t >= 2)	
					continue;
					
				// Index c*4+t: green tap 3 (c = 1, t = 2) lands in slot 6. The same slot is used
				// in the state arrays and in the upload order.
				ni_gain[c*4+t] = new MuiNumInput(this, fr, cName[c] + " Analog Gain Tap " + (t+1), null,
					new RefDblVar(state.gain[c*4+t]), 
					new MoiConstraintDbl(-10.0, 10.0),
					new MoiStrDbl(102, 2, MuiStyle.intWidth), new MoiIncDecDbl(1), MuiStyle.intWidth, -1069481984);
				
				ni_diggain[c*4+t] = new MuiNumInput(this, fr, cName[c] + " Digital Gain Tap " + (t+1), null,
					new RefDblVar(state.diggain[c*4+t]), 
					new MoiConstraintDbl(0, 15.999755859375), 
					new MoiStrDbl(102, 2, MuiStyle.intWidth), new MoiIncDecDbl(1), MuiStyle.intWidth, -1069481984);
				
				ni_offset[c*4+t] = new MuiNumInput(this, fr, cName[c] + " Analog Offset Tap " + (t+1), null,
					new RefIntVar(state.offset[c*4+t]), 
					new MoiConstraintLong(0, 255),
					new MoiStrLong(10), new MoiIncDecLong(1), MuiStyle.intWidth, -1069481984);
				
				ni_digoffset[c*4+t] = new MuiNumInput(this, fr, cName[c] + " Digital Offset Tap " + (t+1), null,
					new RefIntVar(state.digoffset[c*4+t]), 
					// Must clip digital offset ranges to prevent over/underflow.
					new MoiConstraintLong(0, 0x00fff),	
					new MoiStrLong(10), new MoiIncDecLong(1), MuiStyle.intWidth, -1069481984);

			}
		}
		
		// The all-colour gangs sit in slot 13. After this point all fourteen slots of each per-tap
		// array are filled, which the loops that run over ni_gain.length depend on.
		ni_gain[13] = new MuiNumInput(this, fr, "Analog Gain Gang", null,
			new RefDblVar(state.gain[13]), 
			new MoiConstraintDbl(-10.0, 10.0),
			new MoiStrDbl(102, 2, MuiStyle.intWidth), new MoiIncDecDbl(1), MuiStyle.intWidth, -732889088);
		
		ni_diggain[13] = new MuiNumInput(this, fr, "Digital Gain Gang", null,
			new RefDblVar(state.diggain[13]), 
			new MoiConstraintDbl(0, 15.999755859375), 
			new MoiStrDbl(102, 2, MuiStyle.intWidth), new MoiIncDecDbl(1), MuiStyle.intWidth, -732889088);
		
		ni_offset[13] = new MuiNumInput(this, fr, "Analog Offset Gang", null,
			new RefIntVar(state.offset[13]), 
			new MoiConstraintLong(0, 255),
			new MoiStrLong(10), new MoiIncDecLong(1), MuiStyle.intWidth, -732889088);
		
		ni_digoffset[13] = new MuiNumInput(this, fr, "Digital Offset Gang", null,
			new RefIntVar(state.digoffset[13]), 
			// Must clip digital offset ranges to prevent over/underflow.
			new MoiConstraintLong(0, 0x00fff),	
			new MoiStrLong(10), new MoiIncDecLong(1), MuiStyle.intWidth, -732889088);		
			
		// Gang for the three colour exposures. It is recomputed from them in setStateConstraints
		// and camDownloadState, and the upload resends exposures whenever it changes.
		ni_exposuregang = new MuiNumInput(this, fr, "Exposure Gang", null,
			new RefDblVar(state.exposuregang), 
			new MoiConstraintDblTime(0.005, 9.997),
			new MoiStrDblTime(102, 3, MuiStyle.intWidth, 7, 2, 2), new MoiIncDecDbl(0.1), MuiStyle.intWidth, -732889088);
		ni_exposuregang.setTip(fr, tip + "  " + tipMu);
		
		// Runs over all 14 slots of each array. It needs every slot to be filled: 10 taps, 3
		// colour gangs and 1 all-colour gang, or a null entry would throw here. Only analog gain
		// gets a dB unit.
		for (int gi = 0; gi < ni_gain.length; gi++) {
			ni_gain[gi].setUnits(fr, "dB");
			ni_diggain[gi].setTip(fr, tip + "  " + tipMu);
			ni_gain[gi].setTip(fr, tip + "  " + tipMu);
			ni_offset[gi].setTip(fr, tip + "  " + tipMu);
			ni_digoffset[gi].setTip(fr, tip + "  " + tipMu);
		}	
	
		//-----------------------------------------------------------------
		// Camera's EEPROM

		// Command buttons: Load
		btn_loadEeprom[0] = new CamLoadEepromButton(0, this, fr, "Load User Settings 1", 0, 64);
		// Button index equals the EEPROM target handed to camEeprom: 0..3 user settings, 4..7
		// input LUT sets, 8..11 FPN coefficient sets, 12..15 PRNU coefficient sets. The set number
		// in the label is the target's position in its group plus one.
		btn_loadEeprom[1] = new CamLoadEepromButton(1, this, fr, "Load User Settings 2", 0, 64);
		btn_loadEeprom[2] = new CamLoadEepromButton(2, this, fr, "Load User Settings 3", 0, 64);
		btn_loadEeprom[3] = new CamLoadEepromButton(3, this, fr, "Load User Settings 4", 0, 64);
		btn_loadEeprom[4] = new CamLoadEepromButton(4, this, fr, "Load Input Lut Set 1", 0, 64);
		btn_loadEeprom[5] = new CamLoadEepromButton(5, this, fr, "Load Input Lut Set 2", 0, 64);
		btn_loadEeprom[6] = new CamLoadEepromButton(6, this, fr, "Load Input Lut Set 3", 0, 64);
		btn_loadEeprom[7] = new CamLoadEepromButton(7, this, fr, "Load Input Lut Set 4", 0, 64);
		btn_loadEeprom[8] = new CamLoadEepromButton(8, this, fr, "Load FPN Coef. Set 1", 0, 64);
		btn_loadEeprom[9] = new CamLoadEepromButton(9, this, fr, "Load FPN Coef. Set 2", 0, 64);
		btn_loadEeprom[10] = new CamLoadEepromButton(10, this, fr, "Load FPN Coef. Set 3", 0, 64);
		btn_loadEeprom[11] = new CamLoadEepromButton(11, this, fr, "Load FPN Coef. Set 4", 0, 64);
		btn_loadEeprom[12] = new CamLoadEepromButton(12, this, fr, "Load PRNU Coef. Set 1", 0, 64);
		btn_loadEeprom[13] = new CamLoadEepromButton(13, this, fr, "Load PRNU Coef. Set 2", 0, 64);
		btn_loadEeprom[14] = new CamLoadEepromButton(14, this, fr, "Load PRNU Coef. Set 3", 0, 64);
		btn_loadEeprom[15] = new CamLoadEepromButton(15, this, fr, "Load PRNU Coef. Set 4", 0, 64);
		
		// Command buttons: Save
		btn_saveEeprom[0] = new CamSaveEepromButton(0, this, fr, "Write User Settings 1", 0, 64);
		// Save buttons use the same target numbering as the load buttons above, so the pair in
		// each row addresses the same EEPROM area with 's' instead of 'l'.
		btn_saveEeprom[1] = new CamSaveEepromButton(1, this, fr, "Write User Settings 2", 0, 64);
		btn_saveEeprom[2] = new CamSaveEepromButton(2, this, fr, "Write User Settings 3", 0, 64);
		btn_saveEeprom[3] = new CamSaveEepromButton(3, this, fr, "Write User Settings 4", 0, 64);
		btn_saveEeprom[4] = new CamSaveEepromButton(4, this, fr, "Write Input Lut Set 1", 0, 64);
		btn_saveEeprom[5] = new CamSaveEepromButton(5, this, fr, "Write Input Lut Set 2", 0, 64);
		btn_saveEeprom[6] = new CamSaveEepromButton(6, this, fr, "Write Input Lut Set 3", 0, 64);
		btn_saveEeprom[7] = new CamSaveEepromButton(7, this, fr, "Write Input Lut Set 4", 0, 64);
		btn_saveEeprom[8] = new CamSaveEepromButton(8, this, fr, "Write FPN Coef. Set 1", 0, 64);
		btn_saveEeprom[9] = new CamSaveEepromButton(9, this, fr, "Write FPN Coef. Set 2", 0, 64);
		btn_saveEeprom[10] = new CamSaveEepromButton(10, this, fr, "Write FPN Coef. Set 3", 0, 64);
		btn_saveEeprom[11] = new CamSaveEepromButton(11, this, fr, "Write FPN Coef. Set 4", 0, 64);
		btn_saveEeprom[12] = new CamSaveEepromButton(12, this, fr, "Write PRNU Coef. Set 1", 0, 64);
		btn_saveEeprom[13] = new CamSaveEepromButton(13, this, fr, "Write PRNU Coef. Set 2", 0, 64);
		btn_saveEeprom[14] = new CamSaveEepromButton(14, this, fr, "Write PRNU Coef. Set 3", 0, 64);
		btn_saveEeprom[15] = new CamSaveEepromButton(15, this, fr, "Write PRNU Coef. Set 4", 0, 64);
		
		// Sixteen matches the number of load and save buttons filled above; a longer loop would
		// reach empty slots.
		for (int i = 0; i < 16; i ++) {
			btn_loadEeprom[i].setTip(fr, tip + "  " + tipMu);
			btn_saveEeprom[i].setTip(fr, tip + "  " + tipMu);
		}		
	
		// Enable/Disable.
		on_saveEepromEnable = new MuiOnInput(this, new RefIntVar(0),
			-1, 1, fr, "Unlock Saves", true, true, 48);
		// This toggle is left out of harvested settings in harvestCameraSettings, so a saved
		// settings snapshot never carries the unlocked state.
		on_saveEepromEnable.setTip(fr, "A write-protect for the "
			+ "Save Data Area buttons, preventing unintentional "
			+ "modification of previously saved settings.");		

	
		//-----------------------------------------------------------------
		// Acquisition Parameters Page.

		ni_cablelen = new MuiNumInput(this, fr, "Cable Parameter", null,
			new RefIntVar(state.cablelen), 
			new MoiConstraintLong(0, 0xFF),
			new MoiStrLong(10), new MoiIncDecLong(1), MuiStyle.intWidth, -732889088);
		// Cable parameter in 0..255, sent unchanged with the scb command and read back with get
		// scb.
		ni_cablelen.setTip(fr, tip + "  " + tipMu);

		// Items store character codes rather than indices: 'f' for forward, 'b' for reverse.
		// camUploadState sends 0 for 'f' and 1 for anything else, and camDownloadState maps 0 back
		// to 'f' and any other value to 'b'.
		lst_scandir = new MuiListInput(this, new RefIntVar(state.scandir), 
			fr, "Scan Direction", MuiStyle.intWidth, true, 0);
		lst_scandir.addItem(fr, "Forward", 'f');
		lst_scandir.addItem(fr, "Reverse", 'b');
		lst_scandir.fixVar();
		lst_scandir.setTip(fr, tip + "  " + tipMu);

		// Stored as 'l' or 'r'. camUploadState sends smm 0 for 'l' and 1 otherwise, and
		// camDownloadState maps 0 to 'l' and any other reply to 'r'.
		lst_readout = new MuiListInput(this, new RefIntVar(state.readout), 
			fr, "Readout", MuiStyle.intWidth, true, 0);
		lst_readout.addItem(fr, "Left to Right", 'l');
		lst_readout.addItem(fr, "Right to Left", 'r');
		lst_readout.fixVar();
		lst_readout.setTip(fr, tip + "  " + tipMu);
				
		// The item value is the rate itself, so camUploadState sends it unchanged (sot 60 for the
		// third item) and the reply to get sot is stored directly.
		lst_pixelrate = new MuiListInput(this, new RefIntVar(state.pixelrate), 
			fr, "Pixel Rate", MuiStyle.intWidth, true, 0);
		lst_pixelrate.addItem(fr, "30 Mps", 30);
		lst_pixelrate.addItem(fr, "40 Mps", 40);
		lst_pixelrate.addItem(fr, "60 Mps", 60);
		lst_pixelrate.addItem(fr, "80 Mps", 80);
		lst_pixelrate.fixVar();
		lst_pixelrate.setTip(fr, tip + "  " + tipMu);
		
		// Each item is a packed key built by IntX.CCC. camUploadState turns each key into the mode
		// number shown in its label, so Mode 14 is sent as clm 14, and camDownloadState maps the
		// number back to the key. A new mode needs an entry in all three places.
		lst_camlinkmode = new MuiListInput(this, new RefIntVar(state.camlinkmode), 
			fr, "Camera Link Mode", MuiStyle.intWidth, true, 32);
		lst_camlinkmode.addItem(fr, "Base, RGB, 8 Bit  (Mode 5)", IntX.CCC('b', 3, 8));
		lst_camlinkmode.addItem(fr, "Base, RGBY, 8 Bit  (Mode 9)", IntX.CCC('b', 4, 8));
		lst_camlinkmode.addItem(fr, "Base, RGBY, 12 Bit  (Mode 10)", IntX.CCC('b', 4, 12));
		lst_camlinkmode.addItem(fr, "Med., 2xRGB, 8 Bit  (Mode 14)", IntX.CCC('m', 6, 8));
		lst_camlinkmode.addItem(fr, "Med, RGBY, 8 Bit  (Mode 15)", IntX.CCC('m', 4, 8));
		lst_camlinkmode.addItem(fr, "Med, RGBY, 12 Bit  (Mode 16)", IntX.CCC('m', 4, 12));				
		lst_camlinkmode.fixVar();
		lst_camlinkmode.setTip(fr, tip + "  " + tipMu);
		
		// Keys from IntX.CC pairs. The label's mode number is what camUploadState sends with sem,
		// so the first item goes out as sem 2. The chosen mode also decides which exposure and
		// line-rate controls setMuiDisable enables and which values camDownloadState queries.
		lst_exposuremode = new MuiListInput(this, new RefIntVar(state.exposuremode), 
			fr, "Exposure Mode", MuiStyle.intWidth, true, 32);
		lst_exposuremode.addItem(fr, "Int. Sync, Prog. Exp.  (Mode 2)", IntX.CC('p', 'p'));
		lst_exposuremode.addItem(fr, "Ext. Sync, Max. Exp.  (Mode 3)", IntX.CC('x', 'm'));
		lst_exposuremode.addItem(fr, "Smart Ext. Rate & Exp.  (Mode 4)", IntX.CC('x', 's'));
		lst_exposuremode.addItem(fr, "Ext. Sync, Ext. Exp.  (Mode 5)", IntX.CC('x', 'x'));
		lst_exposuremode.addItem(fr, "Ext. Sync, Prog. Exp.  (Mode 6)", IntX.CC('x', 'p'));
		lst_exposuremode.addItem(fr, "Int. Sync, Max. Exp.  (Mode 7)", IntX.CC('p', 'm'));
		lst_exposuremode.fixVar();
		lst_exposuremode.setTip(fr, tip + "  " + tipMu);
		
		// The upper bound is the MAXLINERATE value at this point; Java passes the double by value,
		// so the model checks above must run first for the bound to fit the model.
		ni_linerate = new MuiNumInput(this, fr, "Line Rate", null,
			new RefDblVar(state.linerate), 
			new MoiConstraintDblFreq(1, MAXLINERATE),
			new MoiStrDblFreq(102, 3, MuiStyle.intWidth, 786435, 262144, 262144),
			new MoiIncDecDbl(1), MuiStyle.intWidth, -732889088);
		ni_linerate.setTip(fr, tip + "  " + tipMu);		
		
		// Item values are sent unchanged with svm, so the gaps in the numbering (4, 5, 11) are
		// codes that are not offered. A reply from get svm that matches no item is still stored in
		// the state.
		lst_videomode = new MuiListInput(this, new RefIntVar(state.videomode), 
			fr, "Video Mode", MuiStyle.intWidth, true, 0);
		lst_videomode.addItem(fr, "Normal Video", 0);
		lst_videomode.addItem(fr, "Horizontal Ramp", 1);
		lst_videomode.addItem(fr, "Diagonal Ramp", 2);
		lst_videomode.addItem(fr, "Vertical Ramp", 3);
		lst_videomode.addItem(fr, "DC Value", 6);
		lst_videomode.addItem(fr, "FPN Demo", 7);
		lst_videomode.addItem(fr, "PRNU Demo", 8);
		lst_videomode.addItem(fr, "4095", 9);
		lst_videomode.addItem(fr, "2048", 10);
		lst_videomode.addItem(fr, "320", 12);
		lst_videomode.addItem(fr, "Zeros", 13);
		lst_videomode.addItem(fr, "Ones", 14);
		lst_videomode.fixVar();
		lst_videomode.setTip(fr, tip + "  " + tipMu);
		
		// When this is 0, setMuiDisable disables both threshold inputs; they are still uploaded
		// whenever they change.
		lst_eolsequence = new MuiListInput(this, new RefIntVar(state.eolsequence), 
			fr, "EOL Sequence", MuiStyle.intWidth, true, 0);
		lst_eolsequence.addItem(fr, "Disabled", 0);
		lst_eolsequence.addItem(fr, "Enabled", 1);
		lst_eolsequence.fixVar();
		lst_eolsequence.setTip(fr, tip + "  " + tipMu);
		
		// Only used when is2k80 or is4k80 is set. Otherwise setMuiDisable keeps it disabled and
		// upload and download skip the ebc command.
		lst_bluecorrect = new MuiListInput(this, new RefIntVar(state.bluecorrect), 
			fr, "Blue Correction", MuiStyle.intWidth, true, 0);
		lst_bluecorrect.addItem(fr, "Disabled", 0);
		lst_bluecorrect.addItem(fr, "Enabled", 1);
		lst_bluecorrect.fixVar();
		lst_bluecorrect.setTip(fr, tip + "  " + tipMu);
		
		lst_inputlut = new MuiListInput(this, new RefIntVar(state.inputlut), 
			fr, "Input LUT", MuiStyle.intWidth, true, 0);
		lst_inputlut.addItem(fr, "Disabled", 0);
		lst_inputlut.addItem(fr, "Enabled", 1);
		lst_inputlut.fixVar();
		lst_inputlut.setTip(fr, tip + "  " + tipMu);
		
		// Both thresholds range 0..4095. They are uploaded together, lower first, whenever either
		// one changes.
		ni_lowerthreshold = new MuiNumInput(this, fr, "Lower Threshold", null,
			new RefIntVar(state.lowerthreshold), 
			new MoiConstraintLong(0, 0x00fff),	
			new MoiStrLong(10), new MoiIncDecLong(1), MuiStyle.intWidth, -1069481984);		
		
		ni_upperthreshold = new MuiNumInput(this, fr, "Upper Threshold", null,
			new RefIntVar(state.upperthreshold), 
			new MoiConstraintLong(0, 0x00fff),	
			new MoiStrLong(10), new MoiIncDecLong(1), MuiStyle.intWidth, -1069481984);

		ni_upperthreshold.setTip(fr, tip + "  " + tipMu);
		ni_lowerthreshold.setTip(fr, tip + "  " + tipMu);
		
		lst_prnu = new MuiListInput(this, new RefIntVar(state.prnu), 
			fr, "PRNU Corrections", MuiStyle.intWidth, true, 0);
		lst_prnu.addItem(fr, "Disabled", 0);
		lst_prnu.addItem(fr, "Enabled", 1);
		lst_prnu.fixVar();
		lst_prnu.setTip(fr, tip + "  " + tipMu);
		
		lst_fpn = new MuiListInput(this, new RefIntVar(state.fpn), 
			fr, "FPN Corrections", MuiStyle.intWidth, true, 0);
		lst_fpn.addItem(fr, "Disabled", 0);
		lst_fpn.addItem(fr, "Enabled", 1);
		lst_fpn.fixVar();
		lst_fpn.setTip(fr, tip + "  " + tipMu);
		
		// The item value is the line count, sent with css and used by the FPN and PRNU calibration
		// commands.
		lst_samplesize = new MuiListInput(this, new RefIntVar(state.samplesize), 
			fr, "FPN/PRNU Calibration Sample", MuiStyle.intWidth, true, 0);
		lst_samplesize.addItem(fr, "1024 Lines", 1024);
		lst_samplesize.addItem(fr, "2048 Lines", 2048);
		lst_samplesize.addItem(fr, "4096 Lines", 4096);
		lst_samplesize.fixVar();
		lst_samplesize.setTip(fr, tip + "  " + tipMu);
		
		// Limited to 1..2 and sent as the sah argument.
		ni_avehorz = new MuiNumInput(this, fr, "Average Pixels Horz.", null,
			new RefIntVar(state.avehorz), 
			new MoiConstraintLong(1, 2),
			new MoiStrLong(10), new MoiIncDecLong(1), MuiStyle.intWidth, -1069481984);
		ni_avehorz.setTip(fr, tip + "  " + tipMu);

		// Item values 0..2 are sent with srm; the list carries a second label string that the
		// other lists don't pass.
		lst_readoutmode = new MuiListInput(this, new RefIntVar(state.readoutmode), 
			fr, "Dark Clear Mode", "Transfer Dark Clear Mode", MuiStyle.intWidth, true, 0);
		lst_readoutmode.addItem(fr, "Auto", 0);
		lst_readoutmode.addItem(fr, "On", 1);
		lst_readoutmode.addItem(fr, "Off", 2);
		lst_readoutmode.fixVar();
		lst_readoutmode.setTip(fr, tip + "  " + tipMu);
		
		// Limited to 0..6 and sent as the ssa argument.
		ni_spatialalign = new MuiNumInput(this, fr, "Color Scan Alignment", null,
			new RefIntVar(state.spatialalign), 
			new MoiConstraintLong(0, 6),
			new MoiStrLong(10), new MoiIncDecLong(1), MuiStyle.intWidth, -1069481984);		
		ni_spatialalign.setTip(fr, tip + "  " + tipMu);
		
		// The algorithm (1..4) and the target (1024..4095) are not uploaded on their own.
		// camCommand builds them into the ccg gain calibration command, for example algorithm 2
		// and target 3000 give "ccg 2 0 3000".
		ni_gainalgorithm = new MuiNumInput(this, fr, "Gain Calibration Algorithm", null,
			new RefIntVar(state.gainalgorithm), 
			new MoiConstraintLong(1, 0x0004),	
			new MoiStrLong(10), new MoiIncDecLong(1), MuiStyle.intWidth, -1069481984);		
		ni_gainalgorithm.setTip(fr, tip + "  " + tipMu);
		
		ni_gaintarget = new MuiNumInput(this, fr, "Gain Calibration Target", null,
			new RefIntVar(state.gaintarget), 
			new MoiConstraintLong(1024, 4095),
			new MoiStrLong(10), new MoiIncDecLong(1), MuiStyle.intWidth, -1069481984);		
		ni_gaintarget.setTip(fr, tip + "  " + tipMu);
		
		// Button index equals the case number in camCommand: 0..3 FPN calibration for all, red,
		// green, blue; 4..7 gain calibration in the same colour order; 8..11 PRNU calibration;
		// 12..14 single commands that select no colour.
		btn_camCommand[0] = new CamCommandButton(0, this, fr, "Calibrate FPN RGB", 0, 0x8040);
		btn_camCommand[1] = new CamCommandButton(1, this, fr, "Calibrate FPN Red", 0, 0x8040);
		btn_camCommand[2] = new CamCommandButton(2, this, fr, "Calibrate FPN Green", 0, 0x8040);
		btn_camCommand[3] = new CamCommandButton(3, this, fr, "Calibrate FPN Blue", 0, 0x8040);
		btn_camCommand[4] = new CamCommandButton(4, this, fr, "Calibrate Gain RGB", 0, 0x8040);
		btn_camCommand[5] = new CamCommandButton(5, this, fr, "Calibrate Gain Red", 0, 0x8040);
		btn_camCommand[6] = new CamCommandButton(6, this, fr, "Calibrate Gain Green", 0, 0x8040);
		btn_camCommand[7] = new CamCommandButton(7, this, fr, "Calibrate Gain Blue", 0, 0x8040);
		btn_camCommand[8] = new CamCommandButton(8, this, fr, "Calibrate PRNU RGB", 0, 0x8040);
		btn_camCommand[9] = new CamCommandButton(9, this, fr, "Calibrate PRNU Red", 0, 0x8040);
		btn_camCommand[10] = new CamCommandButton(10, this, fr, "Calibrate PRNU Green", 0, 0x8040);
		btn_camCommand[11] = new CamCommandButton(11, this, fr, "Calibrate PRNU Blue", 0, 0x8040);
		btn_camCommand[12] = new CamCommandButton(12, this, fr, "Calibrate Input Lut", 0, 0x8040);
		btn_camCommand[13] = new CamCommandButton(13, this, fr, "Reset FPN & PRNU", 0, 0x8040);
		btn_camCommand[14] = new CamCommandButton(14, this, fr, "Reset Input Lut", 0, 0x8040);
	
		btn_camCommand[0].setTip(fr, tip + "  " + tipMu);
		btn_camCommand[1].setTip(fr, tip + "  " + tipMu);
		btn_camCommand[2].setTip(fr, tip + "  " + tipMu);
		btn_camCommand[3].setTip(fr, tip + "  " + tipMu);
		btn_camCommand[4].setTip(fr, tip + "  " + tipMu);
		btn_camCommand[5].setTip(fr, tip + "  " + tipMu);
		btn_camCommand[6].setTip(fr, tip + "  " + tipMu);
		btn_camCommand[7].setTip(fr, tip + "  " + tipMu);
		btn_camCommand[8].setTip(fr, tip + "  " + tipMu);
		btn_camCommand[9].setTip(fr, tip + "  " + tipMu);
		btn_camCommand[10].setTip(fr, tip + "  " + tipMu);
		btn_camCommand[11].setTip(fr, tip + "  " + tipMu);
		btn_camCommand[12].setTip(fr, tip + "  " + tipMu);
		btn_camCommand[13].setTip(fr, tip + "  " + tipMu);
		btn_camCommand[14].setTip(fr, tip + "  " + tipMu);
				
		//-----------------------------------------------------------------
		// Copy the initial control values into the state.
		
		getMuiInput(state, null);
		
		//-----------------------------------------------------------------
		// Lay out all the controls.
		
		MuiPanel pan0 = new MuiPanel(new GridBagLayout());
		
		// Port page. It uses controls created by the base class, and as card 0 it is skipped by
		// harvestCameraSettings and checked by name in showAndTell and setMuiDisable.
		AwtX.gridBagAdd(pan0, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, pck_rs232parm);
		AwtX.gridBagAdd(pan0, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, lst_ctrlmode);
		AwtX.gridBagAdd(pan0, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, ni_timeout);
		AwtX.gridBagAdd(pan0, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, ni_retries);
		AwtX.gridBagAdd(pan0, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, lst_logging, MuiStyle.getScaledVerticalInsets());
		AwtX.gridBagAdd(pan0, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, btn_exportCommands, MuiStyle.getScaledVerticalInsets(25));
				
		MuiPanel panGain = new MuiPanel(new GridBagLayout());	

		// Gain page order: all-colour gang with its scroll pot, then the red, green and blue
		// gangs, then taps 0..9. The offset and digital pages below repeat the same order.
		AwtX.gridBagAdd(panGain, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, ni_gain[13]);
		AwtX.gridBagAdd(panGain, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, ni_gain[13].getScrollPot(), new Insets(0, 0, 0, 0));
		AwtX.gridBagAdd(panGain, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, ni_gain[10]);
		AwtX.gridBagAdd(panGain, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, ni_gain[11]);
		AwtX.gridBagAdd(panGain, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, ni_gain[12]);
		
		for (int gi = 0; gi < 10; gi++)
			AwtX.gridBagAdd(panGain, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, ni_gain[gi]);
			
		MuiPanel panDigGain = new MuiPanel(new GridBagLayout());	

		AwtX.gridBagAdd(panDigGain, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, ni_diggain[13]);
		AwtX.gridBagAdd(panDigGain, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, ni_diggain[13].getScrollPot(), new Insets(0, 0, 0, 0));
		AwtX.gridBagAdd(panDigGain, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, ni_diggain[10]);
		AwtX.gridBagAdd(panDigGain, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, ni_diggain[11]);
		AwtX.gridBagAdd(panDigGain, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, ni_diggain[12]);
		
		for (int gi = 0; gi < 10; gi++)
			AwtX.gridBagAdd(panDigGain, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, ni_diggain[gi]);

		MuiPanel panOffset = new MuiPanel(new GridBagLayout());	

		AwtX.gridBagAdd(panOffset, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, ni_offset[13]);
		AwtX.gridBagAdd(panOffset, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, ni_offset[13].getScrollPot(), new Insets(0, 0, 0, 0));
		AwtX.gridBagAdd(panOffset, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, ni_offset[10]);
		AwtX.gridBagAdd(panOffset, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, ni_offset[11]);
		AwtX.gridBagAdd(panOffset, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, ni_offset[12]);
		
		for (int gi = 0; gi < 10; gi++)
			AwtX.gridBagAdd(panOffset, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, ni_offset[gi]);
	
		MuiPanel panDigOffset = new MuiPanel(new GridBagLayout());	

		AwtX.gridBagAdd(panDigOffset, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, ni_digoffset[13]);
		AwtX.gridBagAdd(panDigOffset, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, ni_digoffset[13].getScrollPot(), new Insets(0, 0, 0, 0));
		AwtX.gridBagAdd(panDigOffset, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, ni_digoffset[10]);
		AwtX.gridBagAdd(panDigOffset, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, ni_digoffset[11]);
		AwtX.gridBagAdd(panDigOffset, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, ni_digoffset[12]);
		
		for (int gi = 0; gi < 10; gi++)
			AwtX.gridBagAdd(panDigOffset, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, ni_digoffset[gi]);
		
		// Exposure gang and line rate, shown inside the flip below the card so they stay visible
		// while any page other than Port is selected.
		MuiPanel panExExp = new MuiPanel(new GridBagLayout());	

		AwtX.gridBagAdd(panExExp, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, ni_exposuregang);
		AwtX.gridBagAdd(panExExp, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, ni_exposuregang.getScrollPot(), new Insets(0, 0, 0, 0));
		AwtX.gridBagAdd(panExExp, 0, GridBagConstraints.RELATIVE, 2, 1, GridBagConstraints.EAST, ni_linerate);
						
		MuiPanel panExp = new MuiPanel(new GridBagLayout());	

		AwtX.gridBagAdd(panExp, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, ni_exposure[0]);
		AwtX.gridBagAdd(panExp, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, ni_exposure[1]);
		AwtX.gridBagAdd(panExp, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, ni_exposure[2]);
		
		MuiPanel panRate = new MuiPanel(new GridBagLayout());	
		
		// Timing and mode page. Width 2 lets these wide list inputs span both grid columns.
		MuiPanel panMode = new MuiPanel(new GridBagLayout());	
		
		AwtX.gridBagAdd(panMode, 0, GridBagConstraints.RELATIVE, 2, 1, GridBagConstraints.EAST, lst_exposuremode);
		AwtX.gridBagAdd(panMode, 0, GridBagConstraints.RELATIVE, 2, 1, GridBagConstraints.EAST, lst_camlinkmode);
		
		AwtX.gridBagAdd(panMode, 0, GridBagConstraints.RELATIVE, 2, 1, GridBagConstraints.EAST, lst_videomode);
		AwtX.gridBagAdd(panMode, 0, GridBagConstraints.RELATIVE, 2, 1, GridBagConstraints.EAST, lst_readoutmode);

		AwtX.gridBagAdd(panMode, 0, GridBagConstraints.RELATIVE, 2, 1, GridBagConstraints.EAST, lst_pixelrate);
		AwtX.gridBagAdd(panMode, 0, GridBagConstraints.RELATIVE, 2, 1, GridBagConstraints.EAST, lst_readout);
		AwtX.gridBagAdd(panMode, 0, GridBagConstraints.RELATIVE, 2, 1, GridBagConstraints.EAST, ni_cablelen);	
		AwtX.gridBagAdd(panMode, 0, GridBagConstraints.RELATIVE, 2, 1, GridBagConstraints.EAST, lst_scandir, MuiStyle.getScaledVerticalInsets(50));
		AwtX.gridBagAdd(panMode, 0, GridBagConstraints.RELATIVE, 2, 1, GridBagConstraints.EAST, ni_spatialalign);
				
		MuiPanel panProcessing = new MuiPanel(new GridBagLayout());	
		
		AwtX.gridBagAdd(panProcessing, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, lst_prnu);
		AwtX.gridBagAdd(panProcessing, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, lst_fpn);	
		AwtX.gridBagAdd(panProcessing, 0, GridBagConstraints.RELATIVE, 2, 1, GridBagConstraints.EAST, lst_inputlut);
		AwtX.gridBagAdd(panProcessing, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, lst_samplesize);
		AwtX.gridBagAdd(panProcessing, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, ni_gaintarget);	
		AwtX.gridBagAdd(panProcessing, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, ni_gainalgorithm);
		
		// Calibration buttons stretch horizontally; the first gets a larger gap to set it apart
		// from the inputs above.
		AwtX.gridBagAdd(panProcessing, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_camCommand[0], MuiStyle.getScaledVerticalInsets(50));
		AwtX.gridBagAdd(panProcessing, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_camCommand[1], MuiStyle.getScaledVerticalInsets(25));
		AwtX.gridBagAdd(panProcessing, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_camCommand[2], MuiStyle.getScaledVerticalInsets(25));
		AwtX.gridBagAdd(panProcessing, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_camCommand[3], MuiStyle.getScaledVerticalInsets(25));
		AwtX.gridBagAdd(panProcessing, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_camCommand[4], MuiStyle.getScaledVerticalInsets(25));
		AwtX.gridBagAdd(panProcessing, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_camCommand[5], MuiStyle.getScaledVerticalInsets(25));
		AwtX.gridBagAdd(panProcessing, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_camCommand[6], MuiStyle.getScaledVerticalInsets(25));
		AwtX.gridBagAdd(panProcessing, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_camCommand[7], MuiStyle.getScaledVerticalInsets(25));
		AwtX.gridBagAdd(panProcessing, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_camCommand[8], MuiStyle.getScaledVerticalInsets(25));
		AwtX.gridBagAdd(panProcessing, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_camCommand[9], MuiStyle.getScaledVerticalInsets(25));
		AwtX.gridBagAdd(panProcessing, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_camCommand[10], MuiStyle.getScaledVerticalInsets(25));
		AwtX.gridBagAdd(panProcessing, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_camCommand[11], MuiStyle.getScaledVerticalInsets(25));
		AwtX.gridBagAdd(panProcessing, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_camCommand[12], MuiStyle.getScaledVerticalInsets(25));
		AwtX.gridBagAdd(panProcessing, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_camCommand[13], MuiStyle.getScaledVerticalInsets(25));
		AwtX.gridBagAdd(panProcessing, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_camCommand[14], MuiStyle.getScaledVerticalInsets(25));
		
		MuiPanel panProcessing2 = new MuiPanel(new GridBagLayout());	
		
		// Second processing page; upper and lower thresholds sit just under the EOL setting that
		// enables them.
		AwtX.gridBagAdd(panProcessing2, 0, GridBagConstraints.RELATIVE, 2, 1, GridBagConstraints.EAST, lst_bluecorrect);
		AwtX.gridBagAdd(panProcessing2, 0, GridBagConstraints.RELATIVE, 2, 1, GridBagConstraints.EAST, lst_eolsequence);
		AwtX.gridBagAdd(panProcessing2, 0, GridBagConstraints.RELATIVE, 2, 1, GridBagConstraints.EAST, ni_upperthreshold);
		AwtX.gridBagAdd(panProcessing2, 0, GridBagConstraints.RELATIVE, 2, 1, GridBagConstraints.EAST, ni_lowerthreshold);
		AwtX.gridBagAdd(panProcessing2, 0, GridBagConstraints.RELATIVE, 2, 1, GridBagConstraints.EAST, ni_avehorz);
		
	
		MuiPanel panData = new MuiPanel(new GridBagLayout());	
 	
		// Statistics page with two base-class text fields. The ID and save/load buttons are placed
		// beside it in the border panel built when the card is added.
		AwtX.gridBagAdd(panData, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, txt_temp);
		AwtX.gridBagAdd(panData, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, txt_vadc3);
 		
		MuiPanel panID = new MuiPanel(new GridBagLayout());
		
		AwtX.gridBagAdd(panID, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, btn_camUpdateID, MuiStyle.getScaledVerticalInsets(75));
		// btn_save and btn_load are only added when the base class created them; either may be
		// null.
		if (btn_save != null)
			AwtX.gridBagAdd(panID, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_save);
		if (btn_load != null)
			AwtX.gridBagAdd(panID, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_load);
			
		MuiPanel panEEPROM = new MuiPanel(new GridBagLayout());	
		
		// One row per EEPROM target: the load button in column 0 and the save button for the same
		// target in column 1.
		for (int i = 0; i < 16; i ++) {
			AwtX.gridBagAdd(panEEPROM, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_loadEeprom[i]);
			AwtX.gridBagAdd(panEEPROM, 1, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_saveEeprom[i]);
		}		
	
		AwtX.gridBagAdd(panEEPROM, 0, GridBagConstraints.RELATIVE, 2, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, on_saveEepromEnable, MuiStyle.getScaledVerticalInsets() );	
		// Preset button 0; its action reaches camPreset.
		AwtX.gridBagAdd(panEEPROM, 0, GridBagConstraints.RELATIVE, 2, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_camPresets[0], MuiStyle.getScaledVerticalInsets(100));	
		
		MuiPanel panInfo = new MuiPanel(new GridBagLayout());

		AwtX.gridBagAdd(panInfo, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, txt_model);
		AwtX.gridBagAdd(panInfo, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, txt_serial);
		AwtX.gridBagAdd(panInfo, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, txt_FPGA);
		AwtX.gridBagAdd(panInfo, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, txt_microcode);
		AwtX.gridBagAdd(panInfo, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, txt_cciversion);
			
		// Cards are numbered in the order they are added, so Port is card 0. harvestCameraSettings
		// depends on this when it starts from card 1.
		card = new MuiCard(this, 589824);
		
		card.addCard(fr, "Port", "CamPort", pan0, "Communication");
		card.addCard(fr, "Gain", "CamGain", new MuiScrollPanel(panGain, 0, 3), "Gain");
		card.addCard(fr, "Offset", "CamOffset", new MuiScrollPanel(panOffset, 0, 3), "Offset");
		card.addCard(fr, "DigGain", "CamDigGain", new MuiScrollPanel(panDigGain, 0, 3), "Digital Gain");
		card.addCard(fr, "DigOffset", "CamDigOffset", new MuiScrollPanel(panDigOffset, 0, 3), "Digital Offset");
		card.addCard(fr, "Exposure", "CamExposure", panExp, "Exposure");
		card.addCard(fr, "Mode", "CamMode", panMode, "Timing & Mode");
		card.addCard(fr, "EEPROM", "CamEEPROM", new MuiScrollPanel(panEEPROM, 0, 3), "EEPROM");
		card.addCard(fr, "Proc.", "CamProc", new MuiScrollPanel(panProcessing, 0, 3), "Processing");
		card.addCard(fr, "Proc2", "CamProc2", panProcessing2, "Processing 2");
		card.addCard(fr, "Stats", "CamStats", new MuiBorderPanel(null, null, new MuiScrollPanel(panData, 0, 3), null, panID), "Statistics");						
		card.addCard(fr, "Info", "CamInfo", panInfo, "Information");

		// Flip state false shows an empty panel and true shows the exposure and rate box.
		// setMuiDisable chooses true for every page but Port.
		flp_panexp = new MuiFlip();
		flp_panexp.addFlip(false, new MuiPanel());
		flp_panexp.addFlip(true, new MuiBox1(fr, "Exposure & Rate", panExExp, 3407872, 0.5));
		
		//-----------------------------------------------------------------
		
		swingSetLayout(new BorderLayout());
		// Card pages at the top, the shared exposure box in the centre, and the base-class status
		// panel at the bottom.
		swingAdd(BorderLayout.NORTH, card);
		swingAdd(BorderLayout.CENTER, flp_panexp);	
		swingAdd(BorderLayout.SOUTH, new MuiBox1(pan_status, 3407872));

		// With NOSHOWANDTELL set in _style, the caller must invoke showAndTell itself, or the
		// controls keep their construction-time enabled state and the port is not opened here.
		if ((_style & NOSHOWANDTELL) == 0)
			showAndTell();
	}

	/**
	 * Sets the enabled state of the controls, opens the serial channel, and then moves from the
	 * Port page to the Gain page. The move only happens while the channel is open or offline and
	 * the Port page is still selected, so a page the user already picked is left alone.
	 */
	public void showAndTell()
	{
		// Run before rs232open so the controls already reflect the state even if opening the port
		// takes time or fails.
		setMuiDisable(state);
		rs232open(true);
		
		// Delayed default page open.
		
		try
			{ if(isChannelOpenOrOffline() && card.getCurrentCardName().equals("Port")) {
				// A card method can throw IllegalArgumentException; the catch below swallows it
				// and leaves the current page and flip unchanged.
				card.setCard("Gain");
				flp_panexp.setFlip(true);
				}
			}
		catch (IllegalArgumentException ex)
		{ }
	}

	//-------------------------------------------------------------------------
	// Collects the settings of the exposure flipper and of every card page
	// after the first; the card signals the end of its pages by throwing.

	protected void harvestCameraSettings(RefString rs, Object [] params)
	{
		// The save-unlock toggle is excluded so that harvested settings never carry it.
		Component [] ignorables = {this.on_saveEepromEnable};
		
		// Grab the card's flipper. 
		snapSettings(rs, params, flp_panexp, ignorables);
		
		// Get the panels embedded in each card.
		try {
			// Index 1 skips card 0, the Port page, so communication parameters are not part of the
			// harvested settings. There is no upper bound; only the exception ends the loop.
			for (int i = 1; ; i++) {
				snapSettings(rs, params, card.getCardComponent(i), ignorables);
			}
		}	
		catch (IllegalArgumentException ex)
		{ }
	}

//-------------------------------------------------------------------------
	/**
	 * Enables or disables the controls depending on whether the channel
	 * is open or offline and on the current camera state.
	 */

	protected void setMuiDisable(CameraState _state)
	{
		// The cast requires the state passed in to be this camera's state type; any other
		// CameraState throws ClassCastException.
		DalsaPC30State state = (DalsaPC30State) _state;
		
		//-----------------------------------------------------------------
		// Tailor the entire UI to the current state...includes enabling and
		// disabling various controls, etc.
		
		boolean _op = isChannelOpenOrOffline();
		
		isChannelOpen();

		// The calibration commands, like most inputs below, only need an open or offline channel.
		btn_camCommand[0].setActive(_op, 0);
		btn_camCommand[1].setActive(_op, 0);
		btn_camCommand[2].setActive(_op, 0);
		btn_camCommand[3].setActive(_op, 0);
		btn_camCommand[4].setActive(_op, 0);
		btn_camCommand[5].setActive(_op, 0);
		btn_camCommand[6].setActive(_op, 0);
		btn_camCommand[7].setActive(_op, 0);
		btn_camCommand[8].setActive(_op, 0);
		btn_camCommand[9].setActive(_op, 0);
		btn_camCommand[10].setActive(_op, 0);
		btn_camCommand[11].setActive(_op, 0);
		btn_camCommand[12].setActive(_op, 0);
		btn_camCommand[13].setActive(_op, 0);
		btn_camCommand[14].setActive(_op, 0);
		
		ni_gaintarget.setActive(_op, 0);
		ni_gainalgorithm.setActive(_op, 0);
		
		lst_prnu.setActive(_op, 0);
		lst_fpn.setActive(_op, 0);
		lst_samplesize.setActive(_op, 0);
	
		// Exposure inputs are only usable in the two programmed-exposure modes, keys pp and xp
		// (Modes 2 and 6). camDownloadState reads exposures back under the same condition.
		ni_exposure[0].setActive(_op && (state.exposuremode == IntX.CC('p', 'p') ||  state.exposuremode == IntX.CC('x', 'p')), 0);
		ni_exposure[1].setActive(_op && (state.exposuremode == IntX.CC('p', 'p') ||  state.exposuremode == IntX.CC('x', 'p')), 0);
		ni_exposure[2].setActive(_op && (state.exposuremode == IntX.CC('p', 'p') ||  state.exposuremode == IntX.CC('x', 'p')), 0);
		ni_exposuregang.setActive(_op && (state.exposuremode == IntX.CC('p', 'p') ||  state.exposuremode == IntX.CC('x', 'p')), 0);
	
		// All 14 slots, taps and gangs alike, follow the channel state only.
		for (int gi = 0; gi < ni_gain.length; gi++) {
			ni_gain[gi].setActive(_op, 0);
			ni_diggain[gi].setActive(_op, 0);
			ni_offset[gi].setActive(_op, 0);
			ni_digoffset[gi].setActive(_op, 0);
		}
		
		ni_cablelen.setActive(_op, 0);
		ni_spatialalign.setActive(_op, 0);
		// Line rate is only usable in the internally synced modes pp and pm (Modes 2 and 7), the
		// same modes in which camDownloadState queries it.
		ni_linerate.setActive(_op && (state.exposuremode == IntX.CC('p', 'p') ||  state.exposuremode == IntX.CC('p', 'm')), 0);
		lst_scandir.setActive(_op, 0);
		lst_readout.setActive(_op, 0);
		ni_avehorz.setActive(_op, 0);
		lst_videomode.setActive(_op, 0);
		lst_readoutmode.setActive(_op, 0);
		// Enabled only when the camera name matched one of the two 80 models.
		lst_bluecorrect.setActive(_op && (is2k80 || is4k80), 0);
		lst_eolsequence.setActive(_op, 0);
		lst_inputlut.setActive(_op, 0);
		lst_pixelrate.setActive(_op, 0);
		lst_camlinkmode.setActive(_op, 0);
		lst_exposuremode.setActive(_op, 0);		
		// Thresholds follow the EOL setting stored in the state; with eolsequence 0 both stay
		// disabled even on an open channel.
		ni_upperthreshold.setActive(_op && (state.eolsequence != 0), 0);
		ni_lowerthreshold.setActive(_op && (state.eolsequence != 0), 0);
		
		// The exposure box is hidden on the Port page and shown on every other page. A card
		// exception leaves the flip as it was.
		try
			{ flp_panexp.setFlip(!card.getCurrentCardName().equals("Port")); }
		catch (IllegalArgumentException ex)
		{ }
		
		//-----------------------------------------------------------------
		// Do the rest...

		super.setMuiDisable(state);
	}

//-------------------------------------------------------------------------
// Methods which move Mui[Lst|Num]Input  --> cameraParm
//
	
/**
   Update the camera state from Mui[Lst|Num]Input.

   @param        _state	(output)  Controller state to put data.

   @param        obj	Miscellaneous data, varies with implementation.
 */

	protected void getMuiInput(CameraState _state, Object obj)
	{
		// The cast requires the state passed in to be this camera's state type; any other
		// CameraState throws ClassCastException.
		DalsaPC30State state = (DalsaPC30State) _state;
		
		//-----------------------------------------------------------------
		// Elements used for the manual pages...move them all to data.
		
		if (lst_scandir != null) {
			// Only reached once lst_scandir has been built, which happens before the constructor's
			// own call. If this method runs while lst_scandir is still null, only the base-class
			// part runs.
			state.exposure[0] = ((RefDbl)ni_exposure[0].getTheVar()).get();
			state.exposure[1] = ((RefDbl)ni_exposure[1].getTheVar()).get();
			state.exposure[2] = ((RefDbl)ni_exposure[2].getTheVar()).get();
			state.exposuregang = ((RefDbl)ni_exposuregang.getTheVar()).get();
			
			// Copies all 14 slots, gangs included, so the gang values the user sees are what
			// setStateConstraints later starts from.
			for (int gi = 0; gi < ni_gain.length; gi++) {
				state.gain[gi] = ((RefDbl)ni_gain[gi].getTheVar()).get();
				state.diggain[gi] = ((RefDbl)ni_diggain[gi].getTheVar()).get();
				state.offset[gi] = ((RefInt)ni_offset[gi].getTheVar()).get();
				state.digoffset[gi] = ((RefInt)ni_digoffset[gi].getTheVar()).get();
			}
		
			state.gaintarget = ((RefInt)ni_gaintarget.getTheVar()).get();
			state.gainalgorithm = ((RefInt)ni_gainalgorithm.getTheVar()).get();
	
			state.avehorz = ((RefInt)ni_avehorz.getTheVar()).get();
			
			state.upperthreshold = ((RefInt)ni_upperthreshold.getTheVar()).get();
			state.lowerthreshold = ((RefInt)ni_lowerthreshold.getTheVar()).get();
	
			state.cablelen = ((RefInt)ni_cablelen.getTheVar()).get();
			state.spatialalign = ((RefInt)ni_spatialalign.getTheVar()).get();
			state.linerate = ((RefDbl)ni_linerate.getTheVar()).get();

			// List inputs return their selected item value, such as a character code or packed
			// key, and that value is stored as is.
			state.samplesize = lst_samplesize.getTheVar().get();
			state.prnu = lst_prnu.getTheVar().get();
			state.fpn = lst_fpn.getTheVar().get();
			state.scandir = lst_scandir.getTheVar().get();
			state.readout = lst_readout.getTheVar().get();
			state.videomode = lst_videomode.getTheVar().get();
			state.readoutmode = lst_readoutmode.getTheVar().get();	
			state.bluecorrect = lst_bluecorrect.getTheVar().get();
			state.eolsequence = lst_eolsequence.getTheVar().get();	
			state.inputlut = lst_inputlut.getTheVar().get();
			state.pixelrate = lst_pixelrate.getTheVar().get();
			state.camlinkmode = lst_camlinkmode.getTheVar().get();
			state.exposuremode = lst_exposuremode.getTheVar().get();	
		}
	
		super.getMuiInput(state, obj);
	}

//-------------------------------------------------------------------------
// Methods which move  cameraParm --> Mui[Lst|Num]Input
//

/**
   Update Mui[Lst|Num]Input from the camera state.

   @param        _state Controller state to pull data from.
 */

	protected void setMuiInput(CameraState _state)
	{
		// The cast requires the state passed in to be this camera's state type; any other
		// CameraState throws ClassCastException.
		DalsaPC30State state = (DalsaPC30State) _state;
		
		//-----------------------------------------------------------------
		// Elements used for the manual pages.

		lst_samplesize.updateVar(state.samplesize);
		// Unlike getMuiInput, there is no null guard here, so this must only be called after the
		// constructor has built every control.
		lst_prnu.updateVar(state.prnu);
		lst_fpn.updateVar(state.fpn);
		ni_exposure[0].updateVar(state.exposure[0]);
		ni_exposure[1].updateVar(state.exposure[1]);
		ni_exposure[2].updateVar(state.exposure[2]);
		ni_exposuregang.updateVar(state.exposuregang);
		ni_gaintarget.updateVar(state.gaintarget);	
		ni_gainalgorithm.updateVar(state.gainalgorithm);
		
		// Writes back all 14 slots, so gang controls show the values setStateConstraints derived.
		for (int gi = 0; gi < ni_gain.length; gi++) {
			ni_gain[gi].updateVar(state.gain[gi]);
			ni_diggain[gi].updateVar(state.diggain[gi]);
			ni_offset[gi].updateVar(state.offset[gi]);
			ni_digoffset[gi].updateVar(state.digoffset[gi]);
		}
		
		ni_cablelen.updateVar(state.cablelen);
		ni_spatialalign.updateVar(state.spatialalign);
		ni_linerate.updateVar(state.linerate);	
		lst_scandir.updateVar(state.scandir);
		lst_readout.updateVar(state.readout);
		ni_avehorz.updateVar(state.avehorz);
		lst_videomode.updateVar(state.videomode);
		lst_readoutmode.updateVar(state.readoutmode);	
		lst_bluecorrect.updateVar(state.bluecorrect);
		lst_eolsequence.updateVar(state.eolsequence);	
		lst_inputlut.updateVar(state.inputlut);
		lst_pixelrate.updateVar(state.pixelrate);
		lst_camlinkmode.updateVar(state.camlinkmode);
		lst_exposuremode.updateVar(state.exposuremode);
		ni_upperthreshold.updateVar(state.upperthreshold);
		ni_lowerthreshold.updateVar(state.lowerthreshold);
				
		//-----------------------------------------------------------------
		// Do the rest...		
		
		super.setMuiInput(state);
	}

	//-------------------------------------------------------------------------
	// setMuiConstraints - nothing camera specific, passes on to the base class.

	protected void setMuiConstraints(Object src, CameraState _state)
	{ super.setMuiConstraints(src, (DalsaPC30State) _state); }

	//-------------------------------------------------------------------------
	// setStateConstraints - keeps the gangs consistent with their taps and
	// the exposures consistent with the line rate.

	protected void setStateConstraints(Object src, CameraState _state)
	{
		// src is the control that changed, or null to recheck every relation; the null case runs
		// every recompute branch below. Colour gangs are recomputed before the all-colour gang in
		// each group so slot 13 sees the updated 10..12.
		DalsaPC30State state = (DalsaPC30State) _state;
		
		// The true flag is passed only when the gang control itself changed, and false when a
		// member changed or src is null. The extra src != null test has no effect on the result.
		if( src == ni_exposuregang && src != null )
			state.exposuregang = DoubleX.setGangValuesAsMin(state.exposuregang, state.exposure, 0.005, 9.997, true);
			
		if( src == ni_exposure[0] || src == ni_exposure[1] || src == ni_exposure[2] || src == null )
			state.exposuregang = DoubleX.setGangValuesAsMin(state.exposuregang, state.exposure, 0.005, 9.997, false);

		// A new line rate caps each exposure at 1000/linerate: a rate of 2000 caps every exposure
		// at 0.5, so 0.8 becomes 0.5 and 0.3 stays.
		if( src == null || src == ni_linerate) {
			for (int i=0; i< 3; i++) 
				state.exposure[i] = Math.min(state.exposure[i], 1000/state.linerate);	
		}
	
		// An exposure longer than the line period slows the line rate, and a shorter one never
		// speeds it up. Example with rate 1000 and exposures 0.5, 2.0, 0.5: colour 0 leaves the
		// rate at 1000; colour 1 gives 1000/2.0 = 500; colour 2 keeps 500. The result is capped at
		// MAXLINERATE, so an exposure of 0.05 with ceiling 9447 gives a rate of 9447.
		if( src == ni_exposure[0] || src == ni_exposure[1] || src == ni_exposure[2] || src == null ) {
			for (int i=0; i< 3; i++) {
				double coercedExposure = Math.max(state.exposure[i], 1000/state.linerate);
				state.linerate = Math.min(MAXLINERATE, 1000/coercedExposure);
				state.exposure[i] = Math.min(state.exposure[i], 1000/state.linerate);	
			}
				
			// Recomputed after the loop because the loop may have clipped exposures, and the gang
			// must reflect the final values.
			state.exposuregang = DoubleX.setGangValuesAsMin(state.exposuregang, state.exposure, 0.005, 9.997, false);
		}
	
		// Gang 13 spans slots 0..12, so it covers the taps and the three colour gangs as well.
		if( src == ni_gain[13] && src != null )
			state.gain[13] = DoubleX.setGangValuesAsMin(state.gain[13], state.gain, 0, 12, -10.0, 10.0, true);
	
		// Colour gang ranges: red 10 covers 0..3, green 11 covers 4..7, blue 12 covers 8..9.
		if( src == ni_gain[10] && src != null )
			state.gain[10] = DoubleX.setGangValuesAsMin(state.gain[10], state.gain, 0, 3, -10.0, 10.0, true);
	
		if( src == ni_gain[11] && src != null )
			state.gain[11] = DoubleX.setGangValuesAsMin(state.gain[11], state.gain, 4, 7, -10.0, 10.0, true);	
	
		if( src == ni_gain[12] && src != null )
			state.gain[12] = DoubleX.setGangValuesAsMin(state.gain[12], state.gain, 8, 9, -10.0, 10.0, true) ;
	
		if( src == ni_gain[0] || src == ni_gain[1] || src == ni_gain[2] || src == ni_gain[3] || src == null )
			state.gain[10] = DoubleX.setGangValuesAsMin(state.gain[10], state.gain, 0, 3, -10.0, 10.0, false);
	
		if( src == ni_gain[4] || src == ni_gain[5] || src == ni_gain[6] || src == ni_gain[7] || src == null )
			state.gain[11] = DoubleX.setGangValuesAsMin(state.gain[11], state.gain, 4, 7, -10.0, 10.0, false);
	
		if( src == ni_gain[8] || src == ni_gain[9] || src == null )
			state.gain[12] = DoubleX.setGangValuesAsMin(state.gain[12], state.gain, 8, 9, -10.0, 10.0, false);
		
		// Runs for every src, so the all-colour gang is recomputed after any change, including
		// changes from controls outside this group.
		state.gain[13] = DoubleX.setGangValuesAsMin(state.gain[13], state.gain, 0, 12, -10.0, 10.0, false);			
	
	
	
		
		// Same pattern as the analog gains, with the digital gain limits 0..15.999755859375.
		if( src == ni_diggain[13] && src != null )
			state.diggain[13] = DoubleX.setGangValuesAsMin(state.diggain[13], state.diggain, 0, 12, 0, 15.999755859375, true);
	
		if( src == ni_diggain[10] && src != null )
			state.diggain[10] = DoubleX.setGangValuesAsMin(state.diggain[10], state.diggain, 0, 3, 0, 15.999755859375, true);
	
		if( src == ni_diggain[11] && src != null )
			state.diggain[11] = DoubleX.setGangValuesAsMin(state.diggain[11], state.diggain, 4, 7, 0, 15.999755859375, true);	
	
		if( src == ni_diggain[12] && src != null )
			state.diggain[12] = DoubleX.setGangValuesAsMin(state.diggain[12], state.diggain, 8, 9, 0, 15.999755859375, true);	
	
		if( src == ni_diggain[0] || src == ni_diggain[1] || src == ni_diggain[2] || src == ni_diggain[3] || src == null )
			state.diggain[10] = DoubleX.setGangValuesAsMin(state.diggain[10], state.diggain, 0, 3, 0, 15.999755859375, false); 
	
		if( src == ni_diggain[4] || src == ni_diggain[5] || src == ni_diggain[6] || src == ni_diggain[7] || src == null )
			state.diggain[11] = DoubleX.setGangValuesAsMin(state.diggain[11], state.diggain, 4, 7, 0, 15.999755859375, false);					
	
		if( src == ni_diggain[8] || src == ni_diggain[9] || src == null )
			state.diggain[12] = DoubleX.setGangValuesAsMin(state.diggain[12], state.diggain, 8, 9, 0, 15.999755859375, false);	
		
		state.diggain[13] = DoubleX.setGangValuesAsMin(state.diggain[13], state.diggain, 0, 12, 0, 15.999755859375, false);	
	
	
		
		// Same pattern for analog offsets, using the IntX version and the limits 0..255.
		if( src == ni_offset[13] && src != null )
			state.offset[13] = IntX.setGangValuesAsMin(state.offset[13], state.offset, 0, 12, 0, 255, true);
	
		if( src == ni_offset[10] && src != null )
			state.offset[10] = IntX.setGangValuesAsMin(state.offset[10], state.offset, 0, 3, 0, 255, true);
	
		if( src == ni_offset[11] && src != null )
			state.offset[11] = IntX.setGangValuesAsMin(state.offset[11], state.offset, 4, 7, 0, 255, true);	
	
		if( src == ni_offset[12] && src != null )
			state.offset[12] = IntX.setGangValuesAsMin(state.offset[12], state.offset, 8, 9, 0, 255, true);	
	
		if( src == ni_offset[0] || src == ni_offset[1] || src == ni_offset[2] || src == ni_offset[3] || src == null )
			state.offset[10] = IntX.setGangValuesAsMin(state.offset[10], state.offset, 0, 3, 0, 255, false);
	
		if( src == ni_offset[4] || src == ni_offset[5] || src == ni_offset[6] || src == ni_offset[7] || src == null )
			state.offset[11] = IntX.setGangValuesAsMin(state.offset[11], state.offset, 4, 7, 0, 255, false);					
	
		if( src == ni_offset[8] || src == ni_offset[9] || src == null )
			state.offset[12] = IntX.setGangValuesAsMin(state.offset[12], state.offset, 8, 9, 0, 255, false);	
		
		state.offset[13] = IntX.setGangValuesAsMin(state.offset[13], state.offset, 0, 12, 0, 255, false);	
	
	
			
		// Same pattern for digital offsets, limited to 0..4095 like their inputs.
		if( src == ni_digoffset[13] && src != null )
			state.digoffset[13] = IntX.setGangValuesAsMin(state.digoffset[13], state.digoffset, 0, 12, 0, 4095, true);
	
		if( src == ni_digoffset[10] && src != null )
			state.digoffset[10] = IntX.setGangValuesAsMin(state.digoffset[10], state.digoffset, 0, 3, 0, 4095, true);
	
		if( src == ni_digoffset[11] && src != null )
			state.digoffset[11] = IntX.setGangValuesAsMin(state.digoffset[11], state.digoffset, 4, 7, 0, 4095, true);	
	
		if( src == ni_digoffset[12] && src != null )
			state.digoffset[12] = IntX.setGangValuesAsMin(state.digoffset[12], state.digoffset, 8, 9, 0, 4095, true);	
	
		if( src == ni_digoffset[0] || src == ni_digoffset[1] || src == ni_digoffset[2] || src == ni_digoffset[3] || src == null )
			state.digoffset[10] = IntX.setGangValuesAsMin(state.digoffset[10], state.digoffset, 0, 3, 0, 4095, false);
	
		if( src == ni_digoffset[4] || src == ni_digoffset[5] || src == ni_digoffset[6] || src == ni_digoffset[7] || src == null )
			state.digoffset[11] = IntX.setGangValuesAsMin(state.digoffset[11], state.digoffset, 4, 7, 0, 4095, false);					
	
		if( src == ni_digoffset[8] || src == ni_digoffset[9] || src == null )
			state.digoffset[12] = IntX.setGangValuesAsMin(state.digoffset[12], state.digoffset, 8, 9, 0, 4095, false);	
		
		state.digoffset[13] = IntX.setGangValuesAsMin(state.digoffset[13], state.digoffset, 0, 12, 0, 4095, false);
	
		//-----------------------------------------------------------------
		// Do the rest...
	
		super.setStateConstraints(src, state);
	}

	/** Performs the RS-232 commands associated with this
	camera's EEPROM.

   @param stream    Open output stream to port.
   @param _state    Controller state.
   @param command   Command to perform ('l' load, 's' save).
   @param target    EEPROM data area.
 */

	protected int camEeprom(OutputStream stream, CameraState _state, int command,  int target)
	throws SerialControlException
	{
		// Targets come in groups of four; the slot number sent with ssn is the position in the
		// group plus one, and it is always sent before the load or write command. Example: target
		// 9 falls in the FPN group and sends "ssn 2" and then lfc or wfc. Targets of 16 or more,
		// or a command other than 'l' or 's', send nothing here.
		if (target < 4) {
			if ( command == 'l' ){						
				// ssn is sent with no wait; the load or write that follows is given 5000 as its
				// timeout argument.
				send(stream, "ssn " + Integer.toString(target+1), 0);
				send(stream, "lus", 5000);
			}
			if ( command == 's' ) {
				send(stream, "ssn " + Integer.toString(target+1), 0);
				send(stream, "wus", 5000);			
			}
		} else if (target < 8) {
			if ( command == 'l' ) {
				send(stream, "ssn " + Integer.toString(target-4+1), 0);
				send(stream, "lil", 5000);
			}
			if ( command == 's' ) {
				send(stream, "ssn " + Integer.toString(target-4+1), 0);
				send(stream, "wil", 5000);
			}
		} else if (target < 12) {
			if ( command == 'l' ) {
				send(stream, "ssn " + Integer.toString(target-8+1), 0);
				send(stream, "lfc", 5000);
			}
			if ( command == 's' ) {
				send(stream, "ssn " + Integer.toString(target-8+1), 0);
				send(stream, "wfc", 5000);
			}		
		} else if (target < 16) {
			if ( command == 'l' ) {
				send(stream, "ssn " + Integer.toString(target-12+1), 0);
				send(stream, "lpc", 5000);
			}
			if ( command == 's' ) {
				send(stream, "ssn " + Integer.toString(target-12+1), 0);
				send(stream, "wpc", 5000);
			}		
		}	
	
		// Base-class handling runs after the camera commands, and 0 is returned whatever the
		// target.
		super.camEeprom(stream, this.state, command, target);
		return 0;
	}

	/** Performs the RS-232 calibration and reset commands of this camera.

   @param stream    Open output stream to port.
   @param _state    Controller state.
   @param command   Command to perform.
 */

	protected int camCommand(OutputStream stream, CameraState _state, int command)
	throws SerialControlException
	{
		// The cast requires the state passed in to be this camera's state type; any other
		// CameraState throws ClassCastException.
		DalsaPC30State state = (DalsaPC30State) _state; 
		
		// Case numbers match the button indices in the constructor. For colour-specific
		// calibrations, scl selects the colour first, and the calibration command gets a 10000
		// timeout argument. An unknown number sends nothing but still reaches the base class and
		// returns 100.
		switch (command) {
			case 0:
				send(stream, "scl rgb", 0);
				send(stream, "ccf", 10000);
				break;
			case 1:
				send(stream, "scl r", 0);
				send(stream, "ccf", 10000);
				break;
			case 2:
				send(stream, "scl g", 0);
				send(stream, "ccf", 10000);
				break;
			case 3:
				send(stream, "scl b", 0);
				send(stream, "ccf", 10000);
				break;
			case 4:
				send(stream, "scl rgb", 0);
				// The gain calibration takes its algorithm and target from the state, so these
				// values must already be in the state before the button's command runs.
				send(stream, "ccg " + Integer.toString(state.gainalgorithm) + " 0 " + Integer.toString(state.gaintarget), 10000);
				break;
			case 5:
				send(stream, "scl r", 0);
				send(stream, "ccg " + Integer.toString(state.gainalgorithm) + " 0 " + Integer.toString(state.gaintarget), 10000);
				break;
			case 6:
				send(stream, "scl g", 0);
				send(stream, "ccg " + Integer.toString(state.gainalgorithm) + " 0 " + Integer.toString(state.gaintarget), 10000);
				break;
			case 7:
				send(stream, "scl b", 0);
				send(stream, "ccg " + Integer.toString(state.gainalgorithm) + " 0 " + Integer.toString(state.gaintarget), 10000);
				break;
			case 8:
				send(stream, "scl rgb", 0);
				send(stream, "ccp", 10000);
				break;
			case 9:
				send(stream, "scl r", 0);
				send(stream, "ccp", 10000);
				break;
			case 10:
				send(stream, "scl g", 0);
				send(stream, "ccp", 10000);
				break;
			case 11:
				send(stream, "scl b", 0);
				send(stream, "ccp", 10000);
				break;
			case 12:
				send(stream, "cil", 10000);
				break;
			case 13:
				send(stream, "rpc", 10000);
				break;
			case 14:
				send(stream, "ril", 10000);
				break;
		}			
	
		super.camCommand(stream, state, command);
		return 100;
	}

	/** Loads the camera's preset settings.

   @param stream    Open output stream to port.
   @param _state    Controller state.
   @param pre       Target preset.
 */

	protected void camPreset(OutputStream stream, CameraState _state, int pre)
	throws SerialControlException
	{
		DalsaClass1State state = (DalsaClass1State) _state; 
		
		// The same command is sent whatever value pre has.
		send(stream, "lfs", 5000);
	}

	//-------------------------------------------------------------------------

	protected int camUploadState(OutputStream stream, CameraState _curState, CameraState _lastState)
	throws SerialControlException
	{
		// lstate is the state last uploaded, or null to send everything. Each block below sends
		// its commands only when a field it covers differs, so the null case gives a full upload
		// in this order.
		DalsaPC30State state = (DalsaPC30State) _curState;
		DalsaPC30State lstate = (DalsaPC30State) _lastState;

		// Exposure mode	
		
		if (lstate == null || state.exposuremode != lstate.exposuremode) {
			// Each exposure-mode key is sent as the mode number shown in its list label. A value
			// that matches no key sends nothing.
			if (state.exposuremode == IntX.CC('p', 'p'))
				send(stream, "sem 2", 0);
			if (state.exposuremode == IntX.CC('x', 'm'))
				send(stream, "sem 3", 0);
			if (state.exposuremode == IntX.CC('x', 's'))
				send(stream, "sem 4", 0);
			if (state.exposuremode == IntX.CC('x', 'x'))
				send(stream, "sem 5", 0);
			if (state.exposuremode == IntX.CC('x', 'p'))
				send(stream, "sem 6", 0);			
			if (state.exposuremode == IntX.CC('p', 'm'))
				send(stream, "sem 7", 0);
		}
		
		// Exposure and Line Rate
	
		if (lstate == null || state.linerate != lstate.linerate || state.exposure[0] != lstate.exposure[0] ||
				state.exposure[1] != lstate.exposure[1] || state.exposure[2] != lstate.exposure[2]|| state.exposuregang != lstate.exposuregang) {
			// Line rate goes first with two decimals, then each colour's exposure times 1000 with
			// three decimals, each preceded by an scl selecting that colour. Example: exposure 0.5
			// is sent as 500 with three decimals. A change to only exposuregang also triggers this
			// block, though the gang itself is never sent.
			send(stream, "ssf " + MuiPeer.doubleToFF(state.linerate, 2), 0);
			send(stream, "scl r", 0);
			send(stream, "set " + MuiPeer.doubleToFF(state.exposure[0] * 1000.0, 3), 0);		
			send(stream, "scl g", 0);
			send(stream, "set " + MuiPeer.doubleToFF(state.exposure[1] * 1000.0, 3), 0);
			send(stream, "scl b", 0);
			send(stream, "set " + MuiPeer.doubleToFF(state.exposure[2] * 1000.0, 3), 0);		
		}
			
		// Camera Link Mode

		if (lstate == null || state.camlinkmode != lstate.camlinkmode) {
			// Keys map back to the mode numbers used in the constructor's labels; camDownloadState
			// holds the reverse mapping.
			if (state.camlinkmode == IntX.CCC('b', 3, 8))
				send(stream, "clm 5", 0);
			if (state.camlinkmode == IntX.CCC('b', 4, 8))
				send(stream, "clm 9", 0);
			if (state.camlinkmode == IntX.CCC('b', 4, 12))
				send(stream, "clm 10", 0);
			if (state.camlinkmode == IntX.CCC('m', 6, 8))
				send(stream, "clm 14", 0);
			if (state.camlinkmode == IntX.CCC('m', 4, 8))
				send(stream, "clm 15", 0);
			if (state.camlinkmode == IntX.CCC('m', 4, 12))
				send(stream, "clm 16", 0);
		}				

		// Pixel Rate
		
		if (lstate == null || state.pixelrate != lstate.pixelrate) {
			send(stream, "sot " + Integer.toString(state.pixelrate), 0);
		}
	
		//upper and lower thresholds

		if (lstate == null || state.lowerthreshold != lstate.lowerthreshold ||
				state.upperthreshold != lstate.upperthreshold) {
			// Both thresholds are sent together, lower first, even if only one changed.
			send(stream, "slt " + Integer.toString(state.lowerthreshold), 0);
			send(stream, "sut " + Integer.toString(state.upperthreshold), 0);
		}

		// upload EOL sequence setting

		if (lstate == null || state.eolsequence != lstate.eolsequence) {
			send(stream, "els " + Integer.toString(state.eolsequence), 0);
		}
			
		// Blue Correction
		
		if ((is2k80 || is4k80) && (lstate == null || state.bluecorrect != lstate.bluecorrect)) {
			
			// A failure here is posted to the error log instead of aborting the upload, so the
			// remaining settings are still sent.
			try
				{ send(stream, "ebc " + Integer.toString(state.bluecorrect), 0); }
			catch (SerialControlException ex)
				{ MuiSystem.theErrorLog.post(this, ex); }
		}
					
		// upload Input LUT setting
		
		if (lstate == null || state.inputlut != lstate.inputlut) {
			send(stream, "eil " + Integer.toString(state.inputlut), 0);
		}

		// upload the Dark Clear Mode
		
		if (lstate == null || state.readoutmode != lstate.readoutmode) {
			send(stream, "srm " + Integer.toString(state.readoutmode), 0);
		}
	
		// upload video mode

		if (lstate == null || state.videomode != lstate.videomode) {
			send(stream, "svm " + Integer.toString(state.videomode), 0);
		}

		// upload number of active pixels to average across horizontally

		if (lstate == null || state.avehorz != lstate.avehorz) {
			send(stream, "sah " + Integer.toString(state.avehorz), 0);
		}

		// upload readout direction setting

		if (lstate == null || state.readout != lstate.readout) {
			// Character codes become 0/1 for the camera: 'l' gives 0, 'r' gives 1. scandir uses
			// 'f' for 0 in the same way.
			send(stream, "smm " + (state.readout == 'l' ? "0" : "1"), 0);
		}

		// upload scan direction setting

		if (lstate == null || state.scandir != lstate.scandir) {
			send(stream, "scd " + (state.scandir == 'f' ? "0" : "1"), 0);
		}
	
		// upload spatial align value

		if (lstate == null || state.spatialalign != lstate.spatialalign) {
			send(stream, "ssa " + Integer.toString(state.spatialalign), 0);
		}

		// upload cable parameter
		
		if (lstate == null || state.cablelen != lstate.cablelen) {
				send(stream, "scb " + Integer.toString(state.cablelen), 0);
		}	

		// Gains and offsets, per color and tap.

		if (lstate == null ||
			state.gain[0] != lstate.gain[0] || state.gain[1] != lstate.gain[1] || state.gain[2] != lstate.gain[2] || state.gain[3] != lstate.gain[3] || 
			state.gain[4] != lstate.gain[4] || state.gain[5] != lstate.gain[5] || state.gain[6] != lstate.gain[6] || state.gain[7] != lstate.gain[7] || 
			state.gain[8] != lstate.gain[8] || state.gain[9] != lstate.gain[9] || state.gain[10] != lstate.gain[10] || state.gain[11] != lstate.gain[11] || 
			state.gain[12] != lstate.gain[12] || state.gain[13] != lstate.gain[13] ) {
			
			// Only the ten tap values are sent: four red, four green, two blue, each after an scl
			// choosing the colour. A change to only a gang slot still resends all taps, because
			// the gangs reach the camera only through the tap values setStateConstraints wrote.
			send(stream, "scl r", 0);
			send(stream, "sag 1 " + MuiPeer.doubleToFF(state.gain[0], 2), 0);			
			send(stream, "sag 2 " + MuiPeer.doubleToFF(state.gain[1], 2), 0);			
			send(stream, "sag 3 " + MuiPeer.doubleToFF(state.gain[2], 2), 0);			
			send(stream, "sag 4 " + MuiPeer.doubleToFF(state.gain[3], 2), 0);			
						
			send(stream, "scl g", 0);
			send(stream, "sag 1 " + MuiPeer.doubleToFF(state.gain[4], 2), 0);	
			send(stream, "sag 2 " + MuiPeer.doubleToFF(state.gain[5], 2), 0);	
			send(stream, "sag 3 " + MuiPeer.doubleToFF(state.gain[6], 2), 0);	
			send(stream, "sag 4 " + MuiPeer.doubleToFF(state.gain[7], 2), 0);	
			
			send(stream, "scl b", 0);
			send(stream, "sag 1 " + MuiPeer.doubleToFF(state.gain[8], 2), 0);		
			send(stream, "sag 2 " + MuiPeer.doubleToFF(state.gain[9], 2), 0);			
		}
		
		if (lstate == null ||
			state.offset[0] != lstate.offset[0] || state.offset[1] != lstate.offset[1] || state.offset[2] != lstate.offset[2] || state.offset[3] != lstate.offset[3] || 
			state.offset[4] != lstate.offset[4] || state.offset[5] != lstate.offset[5] || state.offset[6] != lstate.offset[6] || state.offset[7] != lstate.offset[7] || 
			state.offset[8] != lstate.offset[8] || state.offset[9] != lstate.offset[9] || state.offset[10] != lstate.offset[10] || state.offset[11] != lstate.offset[11] || 
			state.offset[12] != lstate.offset[12] || state.offset[13] != lstate.offset[13] ) {
			
			// Offsets use the same per-colour layout as the gains and are sent as plain integers.
			send(stream, "scl r", 0);
			send(stream, "sao 1 " + Integer.toString(state.offset[0]), 0);			
			send(stream, "sao 2 " + Integer.toString(state.offset[1]), 0);			
			send(stream, "sao 3 " + Integer.toString(state.offset[2]), 0);			
			send(stream, "sao 4 " + Integer.toString(state.offset[3]), 0);			
						
			send(stream, "scl g", 0);
			send(stream, "sao 1 " + Integer.toString(state.offset[4]), 0);	
			send(stream, "sao 2 " + Integer.toString(state.offset[5]), 0);	
			send(stream, "sao 3 " + Integer.toString(state.offset[6]), 0);	
			send(stream, "sao 4 " + Integer.toString(state.offset[7]), 0);	
			
			send(stream, "scl b", 0);
			send(stream, "sao 1 " + Integer.toString(state.offset[8]), 0);		
			send(stream, "sao 2 " + Integer.toString(state.offset[9]), 0);			
		}

		if (lstate == null ||
			state.digoffset[0] != lstate.digoffset[0] || state.digoffset[1] != lstate.digoffset[1] || state.digoffset[2] != lstate.digoffset[2] || state.digoffset[3] != lstate.digoffset[3] || 
			state.digoffset[4] != lstate.digoffset[4] || state.digoffset[5] != lstate.digoffset[5] || state.digoffset[6] != lstate.digoffset[6] || state.digoffset[7] != lstate.digoffset[7] || 
			state.digoffset[8] != lstate.digoffset[8] || state.digoffset[9] != lstate.digoffset[9] || state.digoffset[10] != lstate.digoffset[10] || state.digoffset[11] != lstate.digoffset[11] || 
			state.digoffset[12] != lstate.digoffset[12] || state.digoffset[13] != lstate.digoffset[13] ) {
			
			send(stream, "scl r", 0);
			send(stream, "sdo 1 " + Integer.toString(state.digoffset[0]), 0);			
			send(stream, "sdo 2 " + Integer.toString(state.digoffset[1]), 0);			
			send(stream, "sdo 3 " + Integer.toString(state.digoffset[2]), 0);			
			send(stream, "sdo 4 " + Integer.toString(state.digoffset[3]), 0);			
						
			send(stream, "scl g", 0);
			send(stream, "sdo 1 " + Integer.toString(state.digoffset[4]), 0);	
			send(stream, "sdo 2 " + Integer.toString(state.digoffset[5]), 0);	
			send(stream, "sdo 3 " + Integer.toString(state.digoffset[6]), 0);	
			send(stream, "sdo 4 " + Integer.toString(state.digoffset[7]), 0);	
			
			send(stream, "scl b", 0);
			send(stream, "sdo 1 " + Integer.toString(state.digoffset[8]), 0);		
			send(stream, "sdo 2 " + Integer.toString(state.digoffset[9]), 0);			
		}
		
		if (lstate == null ||
			state.diggain[0] != lstate.diggain[0] || state.diggain[1] != lstate.diggain[1] || state.diggain[2] != lstate.diggain[2] || state.diggain[3] != lstate.diggain[3] || 
			state.diggain[4] != lstate.diggain[4] || state.diggain[5] != lstate.diggain[5] || state.diggain[6] != lstate.diggain[6] || state.diggain[7] != lstate.diggain[7] || 
			state.diggain[8] != lstate.diggain[8] || state.diggain[9] != lstate.diggain[9] || state.diggain[10] != lstate.diggain[10] || state.diggain[11] != lstate.diggain[11] || 
			state.diggain[12] != lstate.diggain[12] || state.diggain[13] != lstate.diggain[13] ) {
			
			// Digital gains are scaled by 4096 and rounded: 1.0 becomes 4096, 0.5 becomes 2048,
			// and the maximum 15.999755859375 becomes 65535. camDownloadState divides by 4096 to
			// reverse this.
			send(stream, "scl r", 0);
			send(stream, "ssg 1 " + Integer.toString(IntX.round(state.diggain[0] * 4096.0)), 0);			
			send(stream, "ssg 2 " + Integer.toString(IntX.round(state.diggain[1] * 4096.0)), 0);			
			send(stream, "ssg 3 " + Integer.toString(IntX.round(state.diggain[2] * 4096.0)), 0);			
			send(stream, "ssg 4 " + Integer.toString(IntX.round(state.diggain[3] * 4096.0)), 0);			
						
			send(stream, "scl g", 0);
			send(stream, "ssg 1 " + Integer.toString(IntX.round(state.diggain[4] * 4096.0)), 0);	
			send(stream, "ssg 2 " + Integer.toString(IntX.round(state.diggain[5] * 4096.0)), 0);	
			send(stream, "ssg 3 " + Integer.toString(IntX.round(state.diggain[6] * 4096.0)), 0);	
			send(stream, "ssg 4 " + Integer.toString(IntX.round(state.diggain[7] * 4096.0)), 0);	
			
			send(stream, "scl b", 0);
			send(stream, "ssg 1 " + Integer.toString(IntX.round(state.diggain[8] * 4096.0)), 0);		
			send(stream, "ssg 2 " + Integer.toString(IntX.round(state.diggain[9] * 4096.0)), 0);			
		}
		
		// FPN and PRNU

		if (lstate == null || state.prnu != lstate.prnu || state.fpn != lstate.fpn) {
					// FPN and PRNU flags go together, FPN first, in one command with a 5000
					// timeout argument; camDownloadState reads them back in the same order.
					send(stream, "epc " + Integer.toString(state.fpn) + " " 
						+ Integer.toString(state.prnu), 5000);
		}

		// Sample Size for FPN and PRNU algorithms

		if (lstate == null || state.samplesize != lstate.samplesize) {
				send(stream, "css " + Integer.toString(state.samplesize), 0);
		}
				
		// The result of the base-class upload is returned as this method's result.
		return super.camUploadState(stream, state, lstate);
	}

	/** Downloads camera ID information into the state object.

   @exception    SerialControlException
		 If a device communications error occurs.
 */

	protected void camDownloadID(CameraState _state)
	throws SerialControlException
	{
		// The cast requires the state passed in to be this camera's state type; any other
		// CameraState throws ClassCastException.
		DalsaPC30State state = (DalsaPC30State) _state;

		super.camDownloadID(state);
	}
		
	/** Downloads camera state information into the state object.

   @exception    SerialControlException
		 If a device communications error occurs.
 */

	protected void camDownloadState(CameraState _state)
	throws SerialControlException
	{
		// The cast requires the state passed in to be this camera's state type; any other
		// CameraState throws ClassCastException.
		DalsaPC30State state = (DalsaPC30State) _state;	
		
		// Exposure mode
			
		switch ( queryInt("get sem") ) {
			// A mode number outside 2..7 leaves exposuremode at its previous value.
			case 2:
				state.exposuremode = IntX.CC('p', 'p');
				break;
			case 3:
				state.exposuremode = IntX.CC('x', 'm');
				break;			
			case 4:
				state.exposuremode = IntX.CC('x', 's');
				break;
			case 5:
				state.exposuremode = IntX.CC('x', 'x');
				break;
			case 6:
				state.exposuremode = IntX.CC('x', 'p');
				break;			
			case 7:
				state.exposuremode = IntX.CC('p', 'm');	
				break;
		}	
		
		//Exposure and line rate
					
		if (state.exposuremode == IntX.CC('p', 'p') || state.exposuremode == IntX.CC('x', 'p')) {
			// Exposures are read only in the programmed-exposure modes pp and xp. With all colours
			// selected, get set returns three values, which are divided by 1000 to undo the upload
			// scaling: 500 becomes 0.5. The exposure gang is then recomputed from them.
			send(null, "scl rgb", 0);
			double[] exposure = queryFlt("get set", 3);
			state.exposure[0] = exposure[0] / 1000;
			state.exposure[1] = exposure[1] / 1000;
			state.exposure[2] = exposure[2] / 1000;
			state.exposuregang = DoubleX.setGangValuesAsMin(state.exposuregang, state.exposure, 0.005, 9.997, false);
		}
			
		if (state.exposuremode == IntX.CC('p', 'p')  || state.exposuremode == IntX.CC('p', 'm')) {
			// Line rate is read only in the internal-sync modes pp and pm; in other modes the
			// previous state value is kept.
			state.linerate	= queryFlt("get ssf");
		}
			
		// Camera Link Mode

		switch ( queryInt("get clm") ) {
			// Reverse of the upload mapping; an unlisted mode number leaves camlinkmode unchanged.
			case 5:
				state.camlinkmode = IntX.CCC('b', 3, 8);
				break;
			case 9:
				state.camlinkmode = IntX.CCC('b', 4, 8);
				break;			
			case 10:
				state.camlinkmode = IntX.CCC('b', 4, 12);
				break;
			case 14:
				state.camlinkmode = IntX.CCC('m', 6, 8);
				break;	
			case 15:
				state.camlinkmode = IntX.CCC('m', 4, 8);
				break;
			case 16:
				state.camlinkmode = IntX.CCC('m', 4, 12);
				break;
		}	

		// Pixel Rate
		
		state.pixelrate = queryInt("get sot");

		// readout direction

		state.readout = queryInt("get smm") == 0 ? 'l' : 'r';

		//scan direction

		state.scandir = queryInt("get scd") == 0 ? 'f' : 'b';

		// average pixels horizontally

		state.avehorz = queryInt("get sah");
		
		// cable length parameter
		
		state.cablelen = queryInt("get scb");
		
		state.spatialalign = queryInt("get ssa");	
		
		state.videomode = queryInt("get svm");	
		
		state.readoutmode = queryInt("get srm");		
		
		// A failed blue-correction query is ignored and the previous value kept, so the rest of
		// the download goes on.
		if (is2k80 || is4k80) {
			try
				{ state.bluecorrect = queryInt("get ebc"); }
			catch (SerialControlException ex)
				{ }
		}		

		state.eolsequence = queryInt("get els");		

		state.lowerthreshold = queryInt("get slt");
		state.upperthreshold = queryInt("get sut");

		state.inputlut = queryInt("get eil");	
			
		// FPN and PRNU
		
		int[] prnu = queryInt("get epc",2);
		// The reply holds two values in the upload order, FPN then PRNU.
		state.fpn = prnu[0];
		state.prnu = prnu[1];
	
		// FPN and PRNU sample size values
		
		state.samplesize		= queryInt("get css");		
	
		double[] gain;
		
		// Each colour is selected with scl and then read with one query that returns four values
		// (two for blue), stored in the tap layout 0..3, 4..7, 8..9. Gang slots 10..13 are not set
		// in this method.
		send(null, "scl r", 0);
		gain = queryFlt("get sag 0", 4);
		state.gain[0] = gain[0];
		state.gain[1] = gain[1];
		state.gain[2] = gain[2];
		state.gain[3] = gain[3];
		
		send(null, "scl g", 0);
		gain = queryFlt("get sag 0", 4);
		state.gain[4] = gain[0];
		state.gain[5] = gain[1];
		state.gain[6] = gain[2];
		state.gain[7] = gain[3];
		
		send(null, "scl b", 0);
		gain = queryFlt("get sag 0", 2);
		state.gain[8] = gain[0];
		state.gain[9] = gain[1];	
				
		int[] offset;
		
		send(null, "scl r", 0);
		offset = queryInt("get sao 0", 4);
		state.offset[0] = offset[0];
		state.offset[1] = offset[1];
		state.offset[2] = offset[2];
		state.offset[3] = offset[3];
		
		send(null, "scl g", 0);
		offset = queryInt("get sao 0", 4);
		state.offset[4] = offset[0];
		state.offset[5] = offset[1];
		state.offset[6] = offset[2];
		state.offset[7] = offset[3];
		
		send(null, "scl b", 0);
		offset = queryInt("get sao 0", 2);
		state.offset[8] = offset[0];
		state.offset[9] = offset[1];			
				
		// Digital gains are sent scaled by 4096, see camUploadState.
		int[] diggain;
		
		send(null, "scl r", 0);
		diggain = queryInt("get ssg 0", 4);
		// Replies are raw scaled integers, so dividing by 4096.0 restores the gain: 8192 becomes
		// 2.0. The .0 keeps the division in floating point.
		state.diggain[0] = diggain[0]/4096.0;
		state.diggain[1] = diggain[1]/4096.0;
		state.diggain[2] = diggain[2]/4096.0;
		state.diggain[3] = diggain[3]/4096.0;
		
		send(null, "scl g", 0);
		diggain = queryInt("get ssg 0", 4);
		state.diggain[4] = diggain[0]/4096.0;
		state.diggain[5] = diggain[1]/4096.0;
		state.diggain[6] = diggain[2]/4096.0;
		state.diggain[7] = diggain[3]/4096.0;
		
		send(null, "scl b", 0);
		diggain = queryInt("get ssg 0", 2);
		state.diggain[8] = diggain[0]/4096.0;
		state.diggain[9] = diggain[1]/4096.0;	
		
		int[] digoffset;
		
		// Digital offsets are stored as returned, in the same tap layout as the gains.
		send(null, "scl r", 0);
		digoffset = queryInt("get sdo 0", 4);
		state.digoffset[0] = digoffset[0];
		state.digoffset[1] = digoffset[1];
		state.digoffset[2] = digoffset[2];
		state.digoffset[3] = digoffset[3];
		
		send(null, "scl g", 0);
		digoffset = queryInt("get sdo 0", 4);
		state.digoffset[4] = digoffset[0];
		state.digoffset[5] = digoffset[1];
		state.digoffset[6] = digoffset[2];
		state.digoffset[7] = digoffset[3];
		
		send(null, "scl b", 0);
		digoffset = queryInt("get sdo 0", 2);
		state.digoffset[8] = digoffset[0];
		state.digoffset[9] = digoffset[1];

		super.camDownloadState(state);
	}
	
//-------------------------------------------------------------------------
// Handles actions from the controls. A change of card page only updates
// which controls are enabled; input controls update the state first.

	public void muiAction(Object src, Object datum1, Object datum2)
	{
		// A page change only updates the enabled controls and the exposure flip; nothing is copied
		// into the state.
		if (src == card) {
			setMuiDisable(state);
			return;
		}

		// Values from input controls are copied into the state before the base class handles the
		// action.
		if (src instanceof MuiInput)
			getMuiInput(src);
		
		super.muiAction1(src, datum1);
	}
}
