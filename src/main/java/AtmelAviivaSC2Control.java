/*
 * Builds the on-screen controls for a camera driven over a serial link, and translates between
 * those controls, a shared AtmelAviivaState and the camera's KEY=value text commands. The
 * constructor creates each input bound to a field of the state and lays them out on seven named
 * cards, an exposure box and a status strip. It then copies the widget values back into the state.
 * getMuiInput and setMuiInput move values between widgets and state, setMuiDisable enables inputs
 * from the channel, pattern and trigger mode, and harvestCameraSettings snapshots the cards.
 * camUploadState turns changed fields into commands and camDownloadState parses the camera's reply
 * with mirrored conversions; most overrides then pass the state to the superclass version.
 */
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.io.OutputStream;

/**
 * Extends AtmelClass1Control, from which it inherits btn_camCommand, btn_camPresets,
 * btn_loadEeprom, btn_saveEeprom, on_saveEepromEnable, card, flp_panexp and the port and status
 * widgets. The constructor fills these in or places them on its panels.
 */
class AtmelAviivaSC2Control extends AtmelClass1Control
{
	/**
	 * Analog gain in dB. It also acts as the marker that getMuiInput, setMuiInput and
	 * setMuiDisable test: it stays null until the constructor assigns it, so those overrides skip
	 * their own widgets in any call made before then.
	 */
	MuiNumInput	ni_gain;
	MuiNumInput	ni_gainbalance;

	MuiNumInput	ni_digitalgain;
	MuiNumInput	ni_digitaloffset;

	/**
	 * White-balance gains in dB, indexed 0 red, 1 green, 2 blue. The same indices go out as J, K
	 * and L in camUploadState.
	 */
	MuiNumInput	ni_rgbgain[]	= new MuiNumInput[3];

	MuiListInput	lst_datatransfer;
	MuiListInput	lst_outputformat;
	MuiListInput	lst_pattern;

	/**
	 * The selected value also decides whether ni_integration is enabled; see setMuiDisable.
	 */
	MuiListInput	lst_triggermode;
	MuiNumInput	ni_integration;

	MuiNumInput	ni_offset;
	MuiNumInput	ni_offsetbalance;

	MuiListInput	lst_csenable;
	/**
	 * Colour-space coefficients stored row by row. Index o*3 + i is the weight of input channel i
	 * in output channel o, with 0, 1, 2 meaning R, G, B. For example, index 5 (o=1, i=2) is sent
	 * as CGB.
	 */
	MuiNumInput	ni_cscoef[]	= new MuiNumInput[9];
//-----------------------------------------------------------------------------
	public AtmelAviivaSC2Control(MuiInputee inputee, AtmelAviivaState state0, SerialControlParms rs232parms0, String name, String shortname, SerialControl serialControl, int optionBits)
	{
		super(inputee, state0, rs232parms0, name, shortname, serialControl, optionBits);

		// Every widget below gets this object for its label and tip text.
		MoiFrases	f	= new MoiFrases(getClass());

		String		tipId	= "Identification, as reported by the camera.";
		String		tipStat	= "Status, as reported by the camera.";
		String		tipMan	= "See the Atmel camera's manual for more information.";
		String		tipAdj	= "Adjustment of the camera's operating mode.";

	// 'G'
		ni_gain	= new MuiNumInput(this, f, "Gain", null,
			new RefDblVar(state0.gain),
			new MoiConstraintDbl(-2, 22, 'i', 709),
			new MoiStrDbl(102, 2, MuiStyle.intWidth),
			new MoiIncDecDbl(0.1),
			MuiStyle.intWidth, -732889088);
		{
			// The -2..22 dB bounds are the pair used by the G conversion in camUploadState and
			// camDownloadState, so change all three together.
			ni_gain.setUnits(f, "dB");

			ni_gain.setTip(f, tipAdj + "  " + tipMan);
		}
	// 'R'
		ni_digitalgain	= new MuiNumInput(this, f, "Digital Gain", null,
			new RefDblVar(state0.digitalgain),
			new MoiConstraintDbl(1, 33),
			new MoiStrDbl(102, 2, MuiStyle.intWidth),
			new MoiIncDecDbl(0.1),
			MuiStyle.intWidth, -1069481984);
		{
			// The 1..33 bounds match the R conversion ranges used for upload and download.
			ni_digitalgain.setTip(f, tipAdj + "  " + tipMan);
		}
	// 'Q'
		ni_digitaloffset	= new MuiNumInput(this, f, "Digital Offset", null,
			new RefDblVar(state0.digitaloffset),
			new MoiConstraintDbl(-341.3333333333333, 341.25),
			new MoiStrDbl(102, 2, MuiStyle.intWidth),
			new MoiIncDecDbl(0.1),
			MuiStyle.intWidth, -1069481984);
		{
			// These odd bounds are the same pair passed to the Q conversion in both directions, so
			// the slider's ends map onto the camera's -4096..4095 range.
			ni_digitaloffset.setTip(f, tipAdj + "  " + tipMan);
		}
	// 'A' and 'B'
		ni_gainbalance	= new MuiNumInput(this, f, "Gain Balance", null,
			new RefDblVar(state0.gainbalance),
			new MoiConstraintDbl(-1.9600000000000002, 1.9600000000000002),
			new MoiStrDbl(102, 2, MuiStyle.intWidth),
			new MoiIncDecDbl(0.1),
			MuiStyle.intWidth, -732889088);
		{
			// Upload divides the balance by 0.035, so the ±1.96 dB limits become 56 on A or on B.
			ni_gainbalance.setUnits(f, "dB");

			ni_gainbalance.setTip(f, tipAdj + "  " + tipMan);
		}
	// 'H'
		lst_datatransfer	= new MuiListInput(this, new RefIntVar(state0.datatransfer),
			f, "Data Transfer",
			MuiStyle.intWidth, true,
			0);
		{
			// Item values are opaque codes that camUploadState and camDownloadState translate by
			// switch. The three external-clock items become H=0, 1, 2 and the four MHz items H=3
			// to 6, so the list order differs from the H order.
			lst_datatransfer.addItem(f, "20 MHz", 65556);
			lst_datatransfer.addItem(f, "30 MHz", 65566);
			lst_datatransfer.addItem(f, "40 MHz", 65576);
			lst_datatransfer.addItem(f, "60 MHz", 65596);
			lst_datatransfer.addItem(f, "Ext. Clk \u00D72", 69832);
			lst_datatransfer.addItem(f, "Ext. Clk \u00D71", 69732);
			lst_datatransfer.addItem(f, "Ext. Clk \u00F72", 69682);

			lst_datatransfer.fixVar();

			lst_datatransfer.setTip(f, tipAdj + "  " + tipMan);
		}
	// 'S'
		lst_outputformat	= new MuiListInput(this, new RefIntVar(state0.outputformat),
			f, "Output Format",
			MuiStyle.intWidth, true,
			0);
		{
			// camUploadState sends the three serial formats as S=1, 2, 3 and the parallel format
			// as S=0; camDownloadState maps them back.
			lst_outputformat.addItem(f, "RGB Serial 8 bits", 29448);
			lst_outputformat.addItem(f, "RGB Serial 10 bits", 29450);
			lst_outputformat.addItem(f, "RGB Serial 12 bits", 29452);
			lst_outputformat.addItem(f, "RGB Parallel 8 bits", 28680);

			lst_outputformat.fixVar();

			lst_outputformat.setTip(f, tipAdj + "  " + tipMan);
		}
	// 'T'
		lst_pattern	= new MuiListInput(this, new RefIntVar(state0.pattern),
			f, "Image Source",
			MuiStyle.intWidth, true,
			0);
		{
			// These values go to the camera verbatim as T=. The list order is 0, 2, 1, and value 2
			// (flat-field corrected) is the one setMuiDisable requires before it enables the
			// colour and calibration controls.
			lst_pattern.addItem(f, "Raw Image", 0);
			lst_pattern.addItem(f, "Flat-Field Corrected", 2);
			lst_pattern.addItem(f, "Test Pattern", 1);

			lst_pattern.fixVar();

			lst_pattern.setTip(f, tipAdj + "  " + tipMan);
		}

	// WB Gain
		ni_rgbgain[0]	= new MuiNumInput(this, f, "Gain, Red", null,
			new RefDblVar(state0.rgbgain[0]),
			new MoiConstraintDbl(0, 12),
			new MoiStrDbl(102, 1, MuiStyle.intWidth),
			new MoiIncDecDbl(0.2),
			MuiStyle.intWidth, -1069481984);

		// The 0..12 dB range matches the J, K and L conversions, which map it onto 0..63.
		ni_rgbgain[1]	= new MuiNumInput(this, f, "Gain, Green", null,
			new RefDblVar(state0.rgbgain[1]),
			new MoiConstraintDbl(0, 12),
			new MoiStrDbl(102, 1, MuiStyle.intWidth),
			new MoiIncDecDbl(0.2),
			MuiStyle.intWidth, -1069481984);

		ni_rgbgain[2]	= new MuiNumInput(this, f, "Gain, Blue", null,
			new RefDblVar(state0.rgbgain[2]),
			new MoiConstraintDbl(0, 12),
			new MoiStrDbl(102, 1, MuiStyle.intWidth),
			new MoiIncDecDbl(0.2),
			MuiStyle.intWidth, -1069481984);
		{
			ni_rgbgain[0].setUnits(f, "dB");
			ni_rgbgain[1].setUnits(f, "dB");
			ni_rgbgain[2].setUnits(f, "dB");
		}
			// These tip calls sit outside the braces but run in the same sequence as the others.
			ni_rgbgain[0].setTip(f, tipAdj + "  " + tipMan);
			ni_rgbgain[1].setTip(f, tipAdj + "  " + tipMan);
			ni_rgbgain[2].setTip(f, tipAdj + "  " + tipMan);

	// 'M'
		lst_triggermode	= new MuiListInput(this, new RefIntVar(state0.triggermode),
			f, "Trigger Mode",
			MuiStyle.intWidth, true,
			0);
		{
			// camUploadState sends these four values as M=1 to M=4 in list order. Only the first
			// two leave ni_integration enabled.
			lst_triggermode.addItem(f, "Free Run", IntX.CC('f', 'p'));
			lst_triggermode.addItem(f, "Ext. Trigger", IntX.CC('x', 'p'));
			lst_triggermode.addItem(f, "Ext. Controlled", IntX.CC('x', 'c'));
			lst_triggermode.addItem(f, "Ext. Controlled\u00D72", IntX.CC('x', 'C'));

			lst_triggermode.fixVar();

			lst_triggermode.setTip(f, tipAdj + "  " + tipMan);
		}
	// Exposure
		ni_integration	= new MuiNumInput(this, f, "Integration Period", null,
			new RefDblVar(state0.integration),
			new MoiConstraintDblTime(0.001, 32.768, 'i', 4096),
			new MoiStrDblTime(102, 3, MuiStyle.intWidth, 7, 2, 2),
			new MoiIncDecDbl(0.1),
			MuiStyle.intWidth, -732889088);
		{
			// Upload multiplies by 1000 and rounds, so the range 0.001..32.768 reaches the camera
			// as I=1 to I=32768.
			ni_integration.setTip(f, tipAdj + "  " + tipMan);
		}
	// 'P'+'O'
		ni_offset	= new MuiNumInput(this, f, "Offset", null,
			new RefIntVar(state0.offset),
			new MoiConstraintLong(0, 255, 'i', 256),
			new MoiStrLong(10),
			new MoiIncDecLong(1),
			MuiStyle.intWidth, -732889088);
		{
			// Integer input backed by a RefIntVar. getMuiInput must cast its variable to RefInt,
			// and its 0..255 range is the clamp applied to P and O on upload.
			ni_offset.setTip(f, tipAdj + "  " + tipMan);
		}
	// 'P'-'O'
		ni_offsetbalance	= new MuiNumInput(this, f, "Offset Balance", null,
			new RefIntVar(state0.offsetbalance),
			new MoiConstraintLong(-255, 255),
			new MoiStrLong(10),
			new MoiIncDecLong(1),
			MuiStyle.intWidth, -1069481984);
		{
			// The balance is split between the P and O commands, so it is never sent on its own.
			ni_offsetbalance.setTip(f, tipAdj + "  " + tipMan);
		}

	// CRR, CRG, CRB, CGR, ...
		String	ci[]	= {  "Ri", "Gi", "Bi" };
		// Builds the nine coefficient inputs with o as the outer loop and i as the inner one, so
		// indices are filled in row order 0..8.
		String	ro[]	= {  "Ro", "Go", "Bo" };
		for (int o = 0; o < 3; o++)
		for (int i = 0; i < 3; i++)
		{
			// For o=0, i=1 the label reads "Ro=..+Gi·", meaning the green input's term in the red
			// output row.
			String	li	= ro[o] + "=..+" + ci[i] + "\u00B7";

			// Half-width field. The -4..4 range is the same pair used by the CRR..CBB conversions,
			// which map it onto -512..512.
			ni_cscoef[o*3 + i]	= new MuiNumInput(this, f, null, li,
				new RefDblVar(state0.cscoef[o*3 + i]),
				new MoiConstraintDbl(-4, 4),
				new MoiStrDbl(102, 2, MuiStyle.intWidth * 4 / 8),
				new MoiIncDecDbl(0.05),
				MuiStyle.intWidth * 4 / 8, 4259840);

			ni_cscoef[o*3 + i].setTip(f, tipAdj + "  " + tipMan);
		}

	// 'N'
		lst_csenable	= new MuiListInput(this, new RefIntVar(state0.csenable),
			f, "Color Space Correction",
			MuiStyle.intWidth, true,
			0);
		{
			// The value 0 or 1 is sent verbatim as N=.
			lst_csenable.addItem(f, "Disabled", 0);
			lst_csenable.addItem(f, "Enabled", 1);

			lst_csenable.fixVar();

			lst_csenable.setTip(f, tipAdj + "  " + tipMan);
		}

	// FPN Calibration
		btn_camCommand[0]	= new CameraControlPanel.CamCommandButton(0, this, f, "FPN Calibration", MuiStyle.intWidth, 32832);
	// PRNU Calibration
		btn_camCommand[1]	= new CameraControlPanel.CamCommandButton(1, this, f, "PRNU Calibration", MuiStyle.intWidth, 32832);
	// WB Calibration
		btn_camCommand[2]	= new CameraControlPanel.CamCommandButton(2, this, f, "White Balance Calibration", MuiStyle.intWidth, 32832);

	// WB Target 3200K
		btn_camCommand[4]	= new CameraControlPanel.CamCommandButton(4, this, f, "Set for 3200K Light", MuiStyle.intWidth, 32832);
	// WB Target 5500K
		btn_camCommand[5]	= new CameraControlPanel.CamCommandButton(5, this, f, "Set for 5500K Light", MuiStyle.intWidth, 32832);
	// WB Target 6400K
		btn_camCommand[6]	= new CameraControlPanel.CamCommandButton(6, this, f, "Set for 6400K Light", MuiStyle.intWidth, 32832);
	// WB Target White
		btn_camCommand[7]	= new CameraControlPanel.CamCommandButton(7, this, f, "Set for 'White' LED", MuiStyle.intWidth, 32832);

		// The button indices are the which values camCommand tests. 0, 1 and 2 send the
		// calibration commands, and 4 to 7 send the +M presets.
		btn_camCommand[0].setTip(f, tipAdj + "  " + tipMan);
		btn_camCommand[1].setTip(f, tipAdj + "  " + tipMan);
		btn_camCommand[2].setTip(f, tipAdj + "  " + tipMan);

		btn_camCommand[4].setTip(f, tipAdj + "  " + tipMan);
		btn_camCommand[5].setTip(f, tipAdj + "  " + tipMan);
		btn_camCommand[6].setTip(f, tipAdj + "  " + tipMan);
		btn_camCommand[7].setTip(f, tipAdj + "  " + tipMan);

		// Pressing this reaches camPreset, which sends +C=0 before the superclass preset handling.
		btn_camPresets[0]	= new CameraControlPanel.CamPresetsButton(0, this, f, "Restore Default Configuration", 0, 64);

		btn_camPresets[0].setTip(f, tipAdj + "  " + tipMan);

		// Button ids 0..3 reach camEeprom, which adds one to them. Load 1 sends +C=1, and Save 4
		// sends -C=4.
		btn_loadEeprom[0]	= new CameraControlPanel.CamLoadEepromButton(0, this, f, "Load User Configuration 1", 0, 64);
		btn_loadEeprom[1]	= new CameraControlPanel.CamLoadEepromButton(1, this, f, "Load User Configuration 2", 0, 64);
		btn_loadEeprom[2]	= new CameraControlPanel.CamLoadEepromButton(2, this, f, "Load User Configuration 3", 0, 64);
		btn_loadEeprom[3]	= new CameraControlPanel.CamLoadEepromButton(3, this, f, "Load User Configuration 4", 0, 64);

		btn_saveEeprom[0]	= new CameraControlPanel.CamSaveEepromButton(0, this, f, "Save User Configuration 1", 0, 64);
		btn_saveEeprom[1]	= new CameraControlPanel.CamSaveEepromButton(1, this, f, "Save User Configuration 2", 0, 64);
		btn_saveEeprom[2]	= new CameraControlPanel.CamSaveEepromButton(2, this, f, "Save User Configuration 3", 0, 64);
		btn_saveEeprom[3]	= new CameraControlPanel.CamSaveEepromButton(3, this, f, "Save User Configuration 4", 0, 64);

		btn_loadEeprom[0].setTip(f, tipAdj + "  " + tipMan);
		btn_loadEeprom[1].setTip(f, tipAdj + "  " + tipMan);
		btn_loadEeprom[2].setTip(f, tipAdj + "  " + tipMan);
		btn_loadEeprom[3].setTip(f, tipAdj + "  " + tipMan);

		btn_saveEeprom[0].setTip(f, tipAdj + "  " + tipMan);
		btn_saveEeprom[1].setTip(f, tipAdj + "  " + tipMan);
		btn_saveEeprom[2].setTip(f, tipAdj + "  " + tipMan);
		btn_saveEeprom[3].setTip(f, tipAdj + "  " + tipMan);

		// harvestCameraSettings lists this toggle in its skip array, so its locked or unlocked
		// state is never captured in a snapshot.
		on_saveEepromEnable	= new MuiOnInput(this, new RefIntVar(0), -1, 1,
			f, "Unlock Saves",
			true, true,
			48);
		{
			on_saveEepromEnable.setTip(f, "A write-protect for the Save User Page buttons, preventing unintentional modification of previously saved settings.");
		}

		// Copies each widget's variable back into state0 now that every list is filled, so the
		// state matches the widgets before layout and before showAndTell runs.
		getMuiInput(state0, null);

//-------------------------------------------------------------------------------
// Establish visuals.

		MuiPanel	pan_port	= new MuiPanel(new GridBagLayout());
		{
			// Each call adds one component in column 0 on the next row, because of RELATIVE. The
			// same pattern stacks the widgets on most panels below.
			AwtX.gridBagAdd(pan_port,
				0, GridBagConstraints.RELATIVE, 1, 1,
				GridBagConstraints.EAST,
				pck_rs232parm);
			AwtX.gridBagAdd(pan_port,
				0, GridBagConstraints.RELATIVE, 1, 1,
				GridBagConstraints.EAST,
				lst_ctrlmode);
			AwtX.gridBagAdd(pan_port,
				0, GridBagConstraints.RELATIVE, 1, 1,
				GridBagConstraints.EAST,
				ni_timeout);
			AwtX.gridBagAdd(pan_port,
				0, GridBagConstraints.RELATIVE, 1, 1,
				GridBagConstraints.EAST,
				ni_retries);
			AwtX.gridBagAdd(pan_port,
				0, GridBagConstraints.RELATIVE, 1, 1,
				GridBagConstraints.EAST,
				lst_logging,
				MuiStyle.getScaledVerticalInsets(50));
			AwtX.gridBagAdd(pan_port,
				0, GridBagConstraints.RELATIVE, 1, 1,
				GridBagConstraints.EAST,
				btn_exportCommands,
				MuiStyle.getScaledVerticalInsets(25));
		}

		MuiPanel	pan_gain	= new MuiPanel(new GridBagLayout());
		{
			AwtX.gridBagAdd(pan_gain,
				0, GridBagConstraints.RELATIVE, 1, 1,
				GridBagConstraints.EAST,
				ni_gain);
			// The gain's slider sits on its own row directly below the number field, filling the
			// width with zero insets.
			AwtX.gridBagAdd(pan_gain,
				0, GridBagConstraints.RELATIVE, 1, 1,
				GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
				ni_gain.getScrollPot(),
				new Insets(0, 0, 0, 0));
			AwtX.gridBagAdd(pan_gain,
				0, GridBagConstraints.RELATIVE, 1, 1,
				GridBagConstraints.EAST,
				ni_gainbalance);
			AwtX.gridBagAdd(pan_gain,
				0, GridBagConstraints.RELATIVE, 1, 1,
				GridBagConstraints.EAST,
				ni_offset);
			AwtX.gridBagAdd(pan_gain,
				0, GridBagConstraints.RELATIVE, 1, 1,
				GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
				ni_offset.getScrollPot(),
				new Insets(0, 0, 0, 0));
			AwtX.gridBagAdd(pan_gain,
				0, GridBagConstraints.RELATIVE, 1, 1,
				GridBagConstraints.EAST,
				ni_offsetbalance);
			AwtX.gridBagAdd(pan_gain,
				0, GridBagConstraints.RELATIVE, 1, 1,
				GridBagConstraints.EAST,
				ni_digitalgain);
			AwtX.gridBagAdd(pan_gain,
				0, GridBagConstraints.RELATIVE, 1, 1,
				GridBagConstraints.EAST,
				ni_digitaloffset);
		}

		MuiPanel	pan_white	= new MuiPanel(new GridBagLayout());
		{
			AwtX.gridBagAdd(pan_white,
				0, GridBagConstraints.RELATIVE, 1, 1,
				GridBagConstraints.EAST,
				ni_rgbgain[0]);
			AwtX.gridBagAdd(pan_white,
				0, GridBagConstraints.RELATIVE, 1, 1,
				GridBagConstraints.EAST,
				ni_rgbgain[1]);
			AwtX.gridBagAdd(pan_white,
				0, GridBagConstraints.RELATIVE, 1, 1,
				GridBagConstraints.EAST,
				ni_rgbgain[2]);
			// Only the white-balance calibration button lives here. setMuiDisable enables it
			// whenever the channel is open, whatever the pattern is.
			AwtX.gridBagAdd(pan_white,
				0, GridBagConstraints.RELATIVE, 1, 1,
				GridBagConstraints.EAST,
				btn_camCommand[2],
				MuiStyle.getScaledVerticalInsets(25));
		}

		MuiPanel	pan_mode	= new MuiPanel(new GridBagLayout());
		{
			AwtX.gridBagAdd(pan_mode,
				0, GridBagConstraints.RELATIVE, 1, 1,
				GridBagConstraints.EAST,
				lst_triggermode);
			AwtX.gridBagAdd(pan_mode,
				0, GridBagConstraints.RELATIVE, 1, 1,
				GridBagConstraints.EAST,
				lst_datatransfer);
			AwtX.gridBagAdd(pan_mode,
				0, GridBagConstraints.RELATIVE, 1, 1,
				GridBagConstraints.EAST,
				lst_outputformat);
			AwtX.gridBagAdd(pan_mode,
				0, GridBagConstraints.RELATIVE, 1, 1,
				GridBagConstraints.EAST,
				lst_pattern);
			// The FPN and PRNU buttons sit below the lists. setMuiDisable enables them only while
			// the pattern is 2.
			AwtX.gridBagAdd(pan_mode,
				0, GridBagConstraints.RELATIVE, 1, 1,
				GridBagConstraints.EAST,
				btn_camCommand[0],
				MuiStyle.getScaledVerticalInsets(25));
			AwtX.gridBagAdd(pan_mode,
				0, GridBagConstraints.RELATIVE, 1, 1,
				GridBagConstraints.EAST,
				btn_camCommand[1]);
		}

		MuiPanel	pan_exp	= new MuiPanel(new GridBagLayout());
		{
			AwtX.gridBagAdd(pan_exp,
				0, GridBagConstraints.RELATIVE, 1, 1,
				GridBagConstraints.EAST,
				ni_integration);
			AwtX.gridBagAdd(pan_exp,
				0, GridBagConstraints.RELATIVE, 1, 1,
				GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
				ni_integration.getScrollPot(),
				new Insets(0, 0, 0, 0));
		}

		MuiPanel	pan_stat	= new MuiPanel(new GridBagLayout());
		{
			AwtX.gridBagAdd(pan_stat,
				0, GridBagConstraints.RELATIVE, 1, 1,
				GridBagConstraints.EAST,
				txt_cameraId);
			AwtX.gridBagAdd(pan_stat,
				0, GridBagConstraints.RELATIVE, 1, 1,
				GridBagConstraints.EAST,
				txt_customerId);
			AwtX.gridBagAdd(pan_stat,
				0, GridBagConstraints.RELATIVE, 1, 1,
				GridBagConstraints.EAST,
				txt_softwareId);
		}

		MuiPanel	pan_ccorr	= new MuiPanel(new GridBagLayout());
		{
			// Lays the coefficients out as a matrix equation, one grid row per output channel o.
			// Column 0 holds the output label, 1 an "=" on the middle row, 2 and 6 the bars, 3 to
			// 5 the coefficients, 7 a "·" on the middle row and 8 the input label.
			String	o_i[]	= { "R", "G", "B" };

			for (int o = 0; o < 3; o++)
			{
				AwtX.gridBagAdd(pan_ccorr,
					0, 0 + o, 1, 1,
					GridBagConstraints.EAST,
					new MuiLabel(f, "| " + o_i[o] + "o |", MuiStyle.fixedFont()));
				AwtX.gridBagAdd(pan_ccorr,
					1, 0 + o, 1, 1,
					GridBagConstraints.EAST,
					new Label(o == 1 ? "=" : " "));
				AwtX.gridBagAdd(pan_ccorr,
					2, 0 + o, 1, 1,
					GridBagConstraints.EAST,
					new Label("| "));

				// The coefficient at row o, column 3+i is ni_cscoef[o*3 + i], matching the storage
				// order used by the constructor loop and camUploadState.
				for (int i = 0; i < 3; i++)
					AwtX.gridBagAdd(pan_ccorr,
						3 + i, 0 + o, 1, 1,
						GridBagConstraints.EAST,
						ni_cscoef[o*3 + i]);

				AwtX.gridBagAdd(pan_ccorr,
					6, 0 + o, 1, 1,
					GridBagConstraints.EAST,
					new Label(" |"));
				AwtX.gridBagAdd(pan_ccorr,
					7, 0 + o, 1, 1,
					GridBagConstraints.EAST,
					new Label(o == 1 ? "\u00B7" : " "));
				AwtX.gridBagAdd(pan_ccorr,
					8, 0 + o, 1, 1,
					GridBagConstraints.EAST,
					new MuiLabel(f, "| " + o_i[o] + "i |", MuiStyle.fixedFont()));
			}
		}
		MuiPanel	pan_ccorr_enable	= new MuiPanel(new GridBagLayout());
		{
			// The enable list spans all four columns at row 0. Below it the four white-point
			// buttons form a 2x2 block, each two columns wide.
			AwtX.gridBagAdd(pan_ccorr_enable,
				0, 0, 4, 1,
				GridBagConstraints.EAST,
				GridBagConstraints.NONE,
				lst_csenable);

			AwtX.gridBagAdd(pan_ccorr_enable,
				0, 1, 2, 1,
				GridBagConstraints.EAST,
				GridBagConstraints.NONE,
				btn_camCommand[4],
				MuiStyle.getScaledVerticalInsets());
			AwtX.gridBagAdd(pan_ccorr_enable,
				2, 1, 2, 1,
				GridBagConstraints.EAST,
				GridBagConstraints.NONE,
				btn_camCommand[5],
				MuiStyle.getScaledVerticalInsets());
			AwtX.gridBagAdd(pan_ccorr_enable,
				0, 2, 2, 1,
				GridBagConstraints.EAST,
				GridBagConstraints.NONE,
				btn_camCommand[6]);
			AwtX.gridBagAdd(pan_ccorr_enable,
				2, 2, 2, 1,
				GridBagConstraints.EAST,
				GridBagConstraints.NONE,
				btn_camCommand[7]);

			// The matrix goes inside a scroll panel below the buttons and spans four columns and
			// five rows, filling both directions.
			AwtX.gridBagAdd(pan_ccorr_enable,
				0, GridBagConstraints.RELATIVE, 4, 5,
				GridBagConstraints.EAST,
				GridBagConstraints.BOTH,
				new MuiScrollPanel(pan_ccorr, 0, 3), MuiStyle.getScaledVerticalInsets());

			// Wraps the hint to a width of twice intWidth in the hint font. Each resulting line
			// becomes its own label, and only the first line gets the vertical inset.
			Frase	hint[]	= Frase.roff(MuiStyle.hintFont(), MuiStyle.getFieldSize(MuiStyle.intWidth * 8 / 4, MuiStyle.hintFont()).width,
				f.fhint("Hint: Color Space Corrections only available with Image Source set to Flat-Field Corrected"));

			for (int l = 0; l < hint.length; l++)
				AwtX.gridBagAdd(pan_ccorr_enable,
					0, GridBagConstraints.RELATIVE, 4, 1,
					GridBagConstraints.EAST,
					new MuiLabel(hint[l], MuiStyle.hintFont()),
					l == 0 ? MuiStyle.getScaledVerticalInsets() : new Insets(0, 0, 0, 0));
		}

		MuiPanel	pan_stuff	= new MuiPanel(new GridBagLayout());
		{
			AwtX.gridBagAdd(pan_stuff,
				0, GridBagConstraints.RELATIVE, 2, 1,
				GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
				btn_camPresets[0]);
			// The inherited save and load buttons can be null, so each one is added only when
			// present.
			if (btn_save != null)
			{
				AwtX.gridBagAdd(pan_stuff,
					0, GridBagConstraints.RELATIVE, 4, 1,
					GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
					btn_save);
			}
			if (btn_load != null)
			{
				AwtX.gridBagAdd(pan_stuff,
					0, GridBagConstraints.RELATIVE, 4, 1,
					GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
					btn_load);
			}

			// The four load buttons and then the four save buttons stack in column 0. Only the
			// first load button gets extra spacing above it.
			AwtX.gridBagAdd(pan_stuff,
				0, GridBagConstraints.RELATIVE, 2, 1,
				GridBagConstraints.EAST, GridBagConstraints.NONE,
				btn_loadEeprom[0],
				MuiStyle.getScaledVerticalInsets());
			AwtX.gridBagAdd(pan_stuff,
				0, GridBagConstraints.RELATIVE, 2, 1,
				GridBagConstraints.EAST, GridBagConstraints.NONE,
				btn_loadEeprom[1]);
			AwtX.gridBagAdd(pan_stuff,
				0, GridBagConstraints.RELATIVE, 2, 1,
				GridBagConstraints.EAST, GridBagConstraints.NONE,
				btn_loadEeprom[2]);
			AwtX.gridBagAdd(pan_stuff,
				0, GridBagConstraints.RELATIVE, 2, 1,
				GridBagConstraints.EAST, GridBagConstraints.NONE,
				btn_loadEeprom[3]);
			AwtX.gridBagAdd(pan_stuff,
				0, GridBagConstraints.RELATIVE, 2, 1,
				GridBagConstraints.EAST, GridBagConstraints.NONE,
				btn_saveEeprom[0]);
			AwtX.gridBagAdd(pan_stuff,
				0, GridBagConstraints.RELATIVE, 2, 1,
				GridBagConstraints.EAST, GridBagConstraints.NONE,
				btn_saveEeprom[1]);
			AwtX.gridBagAdd(pan_stuff,
				0, GridBagConstraints.RELATIVE, 2, 1,
				GridBagConstraints.EAST, GridBagConstraints.NONE,
				btn_saveEeprom[2]);
			AwtX.gridBagAdd(pan_stuff,
				0, GridBagConstraints.RELATIVE, 2, 1,
				GridBagConstraints.EAST, GridBagConstraints.NONE,
				btn_saveEeprom[3]);

			AwtX.gridBagAdd(pan_stuff,
				0, GridBagConstraints.RELATIVE, 4, 1,
				GridBagConstraints.WEST,
				GridBagConstraints.NONE,
				on_saveEepromEnable);
		}

		// The order of addCard sets card indices, which makes Port card 0, the card
		// harvestCameraSettings skips. showAndTell and setMuiDisable also compare against the
		// names "Port" and "Gain", so a rename has to be made in those methods as well.
		card	= new MuiCard(this, 589824);

		card.addCard(f, 	"Port", "CamPort", pan_port, "Communication");
		card.addCard(f, 	"Gain", "CamGain", pan_gain, "Gain & Offset");
		card.addCard(f, 	"Mode", "CamMode", pan_mode, "Timing & Output");
		card.addCard(f, 	"White", "CamWhite", pan_white, "White Balance");
		card.addCard(f, 	"Color", "CamColor", pan_ccorr_enable, "Color Space Coefficients");
		card.addCard(f, 	"Stat", "CamStat", pan_stat, "Status");
		card.addCard(f, 	"Misc", "CamMisc", pan_stuff, "Miscellaneous");

		// Flip false shows an empty panel and true shows the Exposure box. setMuiDisable chooses
		// between them from the current card.
		flp_panexp	= new MuiFlip();
		{
			flp_panexp.addFlip(false, new MuiPanel());
			flp_panexp.addFlip(true,
				new MuiBox1(f, "Exposure",
				pan_exp,
				3407872,
				0.5));
		}

		// The cards go at the top, the exposure box in the centre, and the inherited status panel
		// in a box at the bottom.
		swingSetLayout(new BorderLayout());
		{
			swingAdd(BorderLayout.NORTH, card);
			swingAdd(BorderLayout.CENTER, flp_panexp);
			swingAdd(BorderLayout.SOUTH,
				new MuiBox1(pan_status,
				3407872));
		}

		// Callers passing NOSHOWANDTELL in optionBits get the panel built without the initial
		// enable pass and without opening the port.
		if ((optionBits & NOSHOWANDTELL) == 0)
			showAndTell();
	}
//-------------------------------------------------------------------------------
	public void showAndTell()
	{
		// Sets enable states and constraints, then opens the serial channel.
		setMuiDisable(state);
		setMuiConstraints(null, state);

		rs232open(true);

		try
		{
			// Moves to the Gain card and shows the exposure box only when the channel is usable
			// and the Port card is still showing. Any IllegalArgumentException from the card calls
			// is swallowed and the view is left unchanged.
			if (isChannelOpenOrOffline() && card.getCurrentCardName().equals("Port"))
			{
				card.setCard("Gain");
				flp_panexp.setFlip(true);
			}
		}
		catch (IllegalArgumentException e)
		{
		}
	}
//-------------------------------------------------------------------------------
	protected void harvestCameraSettings(RefString rs, Object params[])
	{
		// The unlock toggle is excluded so that a snapshot never records the save unlock.
		Component	skip[]	= new Component[] { on_saveEepromEnable };

		// Snapshots the exposure box first, because it lives outside the cards.
		snapSettings(rs, params, flp_panexp, skip);
		// Starts at card 1 to skip Port. The loop has no bound and ends only when getCardComponent
		// throws IllegalArgumentException for an index past the last card.
		for (int c = 1; true; c++)	// card zero is skipped
		try
		{
			Component	cardc	= card.getCardComponent(c);

			snapSettings(rs, params, cardc, skip);
		}
		catch (IllegalArgumentException noMoreCards)
		{
			break;
		}
	}
//-------------------------------------------------------------------------------
	@SuppressWarnings("fallthrough")
	protected void setMuiDisable(CameraState state)
	{
		AtmelAviivaState	s	= (AtmelAviivaState) state;

		// One flag drives every widget below. Each widget is enabled only if the channel is open
		// or offline, and some also need extra conditions.
		boolean	open	= isChannelOpenOrOffline();
		isChannelOpen();

		if (ni_gain != null)
		{
			ni_gain.setActive(open, 0);

			ni_digitalgain.setActive(open, 0);
			ni_digitaloffset.setActive(open, 0);

			ni_gainbalance.setActive(open, 0);

			ni_rgbgain[0].setActive(open, 0);
			ni_rgbgain[1].setActive(open, 0);
			ni_rgbgain[2].setActive(open, 0);

			lst_datatransfer.setActive(open, 0);
			lst_outputformat.setActive(open, 0);
			lst_pattern.setActive(open, 0);

			// Integration is editable only in the two modes that also map to M=1 and M=2 on
			// upload; the two externally controlled modes disable it.
			ni_integration.setActive(open && (s.triggermode == IntX.CC('f', 'p') || s.triggermode == IntX.CC('x', 'p')), 0);
			lst_triggermode.setActive(open, 0);

			ni_offset.setActive(open, 0);
			ni_offsetbalance.setActive(open, 0);

			// The enable list needs both a nonzero enableCsControls and pattern 2. Calibration
			// buttons 0 and 1 and white-point buttons 4 to 7 need pattern 2 alone.
			lst_csenable.setActive(open && s.enableCsControls != 0 && s.pattern == 2, 0);
			btn_camCommand[0].setActive(open && s.pattern == 2, 0);
			btn_camCommand[1].setActive(open && s.pattern == 2, 0);
			btn_camCommand[2].setActive(open, 0);

			btn_camCommand[4].setActive(open && s.pattern == 2, 0);
			btn_camCommand[5].setActive(open && s.pattern == 2, 0);
			btn_camCommand[6].setActive(open && s.pattern == 2, 0);
			btn_camCommand[7].setActive(open && s.pattern == 2, 0);

			// Indexes with i*3 + o rather than o*3 + i, but the loops still cover all nine inputs
			// and each gets the same flag.
			for (int o = 0; o < 3; o++)
			for (int i = 0; i < 3; i++)
				ni_cscoef[i*3 + o].setActive(open && s.enableCsControls != 0 && s.pattern == 2, 0);
		}

		try
		{
			// Hides the exposure box while the Port card is showing and shows it on every other
			// card.
			flp_panexp.setFlip(!card.getCurrentCardName().equals("Port"));
		}
		catch (IllegalArgumentException e)
		{
			;
		}

		super.setMuiDisable(s);
	}
//-------------------------------------------------------------------------------
	@SuppressWarnings("cast")
	protected void getMuiInput(CameraState state, Object source)
	{
		AtmelAviivaState	s	= (AtmelAviivaState) state;

		if (ni_gain != null)
		{
			// List values are read as ints. The numeric inputs are cast to RefDbl or RefInt to
			// match the variable type each was built with, so ni_offset and ni_offsetbalance must
			// stay RefInt.
			s.triggermode = lst_triggermode.getTheVar().get();
			s.pattern = lst_pattern.getTheVar().get();
			s.datatransfer = lst_datatransfer.getTheVar().get();
			s.outputformat = lst_outputformat.getTheVar().get();

			s.csenable = lst_csenable.getTheVar().get();

			((AtmelAviivaState) s).gain = ((RefDbl) ni_gain.getTheVar()).get();

			((AtmelAviivaState) s).digitalgain = ((RefDbl) ni_digitalgain.getTheVar()).get();
			((AtmelAviivaState) s).digitaloffset = ((RefDbl) ni_digitaloffset.getTheVar()).get();

			((AtmelAviivaState) s).gainbalance = ((RefDbl) ni_gainbalance.getTheVar()).get();

			((AtmelAviivaState) s).rgbgain[0] = ((RefDbl) ni_rgbgain[0].getTheVar()).get();
			((AtmelAviivaState) s).rgbgain[1] = ((RefDbl) ni_rgbgain[1].getTheVar()).get();
			((AtmelAviivaState) s).rgbgain[2] = ((RefDbl) ni_rgbgain[2].getTheVar()).get();

			((AtmelAviivaState) s).integration = ((RefDbl) ni_integration.getTheVar()).get();

			((AtmelAviivaState) s).offset = ((RefInt) ni_offset.getTheVar()).get();
			((AtmelAviivaState) s).offsetbalance = ((RefInt) ni_offsetbalance.getTheVar()).get();

			// Copies the coefficients in the same row order used to build them.
			for (int o = 0; o < 3; o++)
			for (int i = 0; i < 3; i++)
				((AtmelAviivaState) s).cscoef[o*3 + i] = ((RefDbl) ni_cscoef[o*3 + i].getTheVar()).get();
		}

		// Runs after the local fields are set, so the superclass sees the updated state.
		super.getMuiInput(s, source);
	}
//-------------------------------------------------------------------------------
	protected void setMuiInput(CameraState state)
	{
		AtmelAviivaState	s	= (AtmelAviivaState) state;

		if (ni_gain != null)
		{
			// Pushes each state field into its widget, the reverse of getMuiInput, and covers the
			// same fields.
			ni_gain.updateVar(s.gain);

			ni_digitalgain.updateVar(s.digitalgain);
			ni_digitaloffset.updateVar(s.digitaloffset);

			ni_gainbalance.updateVar(s.gainbalance);

			ni_rgbgain[0].updateVar(s.rgbgain[0]);
			ni_rgbgain[1].updateVar(s.rgbgain[1]);
			ni_rgbgain[2].updateVar(s.rgbgain[2]);

			lst_datatransfer.updateVar(s.datatransfer);
			lst_outputformat.updateVar(s.outputformat);
			lst_pattern.updateVar(s.pattern);

			ni_integration.updateVar(s.integration);

			lst_triggermode.updateVar(s.triggermode);

			ni_offset.updateVar(s.offset);
			ni_offsetbalance.updateVar(s.offsetbalance);

			lst_csenable.updateVar(s.csenable);

			for (int o = 0; o < 3; o++)
			for (int i = 0; i < 3; i++)
				ni_cscoef[o*3 + i].updateVar(s.cscoef[o*3 + i]);
		}

		super.setMuiInput(s);
	}
//-------------------------------------------------------------------------------
	protected void setStateConstraints(Object source, CameraState state)
	{
		// Only narrows the type. Passing a state that is not an AtmelAviivaState fails here with a
		// ClassCastException.
		super.setStateConstraints(source, (AtmelAviivaState) state);
	}
//-------------------------------------------------------------------------------
	protected void setMuiConstraints(Object source, CameraState state)
	{
		super.setMuiConstraints(source, (AtmelAviivaState) state);
	}
//-------------------------------------------------------------------------------
	@SuppressWarnings("fallthrough")
	protected int camCommand(OutputStream os, CameraState state, int which)
	throws SerialControlException
	{
		AtmelAviivaState	s	= (AtmelAviivaState) state;

		// The three calibration commands wait at least 10000 units, or s.timeout if that is
		// larger. The ifs are independent, so a which value not listed sends nothing here, while
		// the superclass call and the return of 100 still happen.
		if (which == 0)		// FPN Calibration
			send(os, "!=5", Math.max(s.timeout, 10000));
		if (which == 1)		// PRNU Calibration
			send(os, "!=6", Math.max(s.timeout, 10000));

		if (which == 2)		// WB Calibration
			send(os, "!=7", Math.max(s.timeout, 10000));

		// White-point buttons 4 to 7 send +M=5 to +M=8, one higher than the button index.
		if (which == 4)		// WB Preset 4
			send(os, "+M=5");
		if (which == 5)		// WB Preset 5
			send(os, "+M=6");
		if (which == 6)		// WB Preset 6
			send(os, "+M=7");
		if (which == 7)		// WB Preset 7
			send(os, "+M=8");

		super.camCommand(os, state, which);

		return (100);
	}
//-------------------------------------------------------------------------------
	@SuppressWarnings("fallthrough")
	protected void camPreset(OutputStream os, CameraState state, int which)
	throws SerialControlException
	{
		AtmelAviivaState	s	= (AtmelAviivaState) state;

		// Sends +C=0 first. A failure there is logged rather than thrown, so the superclass preset
		// still runs.
		try	{ send(os, "+C=0"); } catch (SerialControlException osNo) { MuiSystem.theErrorLog.post(this, osNo); }

		super.camPreset(os, s, which);
	}
//-------------------------------------------------------------------------------
	@SuppressWarnings("fallthrough")
	protected int camEeprom(OutputStream os, CameraState state, int which, int id)
	throws SerialControlException
	{
		AtmelAviivaState	s	= (AtmelAviivaState) state;

		// The which value 'l' loads and 's' saves. The 0-based id becomes configuration 1 to 4, so
		// +C=0 stays reserved for camPreset.
		if (which == 'l')
			send(os, "+C=" + (id + 1));
		if (which == 's')
			send(os, "-C=" + (id + 1));

		super.camEeprom(os, s, which, id);

		return (0);
	}
//-------------------------------------------------------------------------------
	@SuppressWarnings("fallthrough")
	protected int camUploadState(OutputStream os, CameraState state, CameraState old)
	throws SerialControlException
	{
		AtmelAviivaState	s	= (AtmelAviivaState) state;
		AtmelAviivaState	o	= (AtmelAviivaState) old;

		// A null old state forces every setting to be sent. Otherwise each command goes out only
		// when its field changed, in the fixed order below.
		if (o == null || s.gain != o.gain)
			send(os, "G=" + IntX.round(MathX.interpolateYtoX(s.gain, -65.0, 643.0, -2, 22)));

		if (o == null || s.gainbalance != o.gainbalance)
		{
			// Positive balance goes on A and negative on B, with the other set to 0. For example,
			// -0.7 dB gives -0.7/0.035 = -20, so A=0 and B=20 are sent.
			int	balance	= IntX.round(s.gainbalance / 0.035);
			send(os, "A=" + (balance >= 0 ? balance : 0));
			send(os, "B=" + (balance <= 0 ? -balance : 0));
		}

		if (o == null || s.digitalgain != o.digitalgain)
			send(os, "R=" + IntX.round(MathX.interpolateYtoX(s.digitalgain, 0, 255, 1, 33)));
		if (o == null || s.digitaloffset != o.digitaloffset)
			send(os, "Q=" + IntX.round(MathX.interpolateYtoX(s.digitaloffset, -4096.0, 4095.0, -341.3333333333333, 341.25)));

		// Maps the opaque list value to H codes 0 to 6. A value with no case keeps code 0 and is
		// sent as H=0, the same code as 69832.
		if (o == null || s.datatransfer != o.datatransfer)
		{
			int	code	= 0;
			switch (s.datatransfer)
			{
			case 69832:
				code	= 0;
				break;
			case 69732:
				code	= 1;
				break;
			case 69682:
				code	= 2;
				break;
			case 65556:
				code	= 3;
				break;
			case 65566:
				code	= 4;
				break;
			case 65576:
				code	= 5;
				break;
			case 65596:
				code	= 6;
				break;
			}
			send(os, "H=" + code);
		}

		if (o == null || s.outputformat != o.outputformat)
		{
			// A format with no case sends no S command at all.
			switch (s.outputformat)
			{
			case 29448:
				send(os, "S=1");
				break;
			case 29450:
				send(os, "S=2");
				break;
			case 29452:
				send(os, "S=3");
				break;
			case 28680:
				send(os, "S=0");
				break;
			}
		}

		// A change to any one gain resends all three, J, K and L.
		if (o == null || s.rgbgain[0] != o.rgbgain[0] || s.rgbgain[1] != o.rgbgain[1] || s.rgbgain[2] != o.rgbgain[2])
		{
			send(os, "J=" + IntX.round(MathX.interpolateYtoX(s.rgbgain[0], 0, 63, 0, 12)));
			send(os, "K=" + IntX.round(MathX.interpolateYtoX(s.rgbgain[1], 0, 63, 0, 12)));
			send(os, "L=" + IntX.round(MathX.interpolateYtoX(s.rgbgain[2], 0, 63, 0, 12)));
		}
		if (o == null || s.pattern != o.pattern)
		{
			send(os, "T=" + s.pattern);
		}

		if (o == null || s.triggermode != o.triggermode)
		{
			// A trigger mode matching none of the four values sends no M command.
			if (s.triggermode == IntX.CC('f', 'p'))
				send(os, "M=1");
			if (s.triggermode == IntX.CC('x', 'p'))
				send(os, "M=2");
			if (s.triggermode == IntX.CC('x', 'c'))
				send(os, "M=3");
			if (s.triggermode == IntX.CC('x', 'C'))
				send(os, "M=4");
		}

		if (o == null || s.integration != o.integration)
		{
			// For example, 0.25 becomes I=250. camDownloadState divides by 1000.0 to reverse this.
			send(os, "I=" + IntX.round(s.integration * 1000));
		}

		if (o == null || s.offset != o.offset || s.offsetbalance != o.offsetbalance)
		{
			// O is the offset plus half the balance with integer division, so offset 100 with
			// balance 5 gives O=102. P subtracts the balance term adjusted by MathX.unit. Each
			// value is clamped to 0..255, so a large balance can saturate and will not read back
			// unchanged.
			send(os, "P=" + Math.max(0, Math.min(255, s.offset - (s.offsetbalance + MathX.unit(s.offsetbalance)) / 2)));
			send(os, "O=" + Math.max(0, Math.min(255, s.offset + (s.offsetbalance + 0) / 2)));
		}

		// A change to any coefficient resends all nine, each mapped from -4..4 onto -512..512 in
		// row order.
		if (o == null || !MuiPeer.dblArrayEqual(s.cscoef, o.cscoef, s.cscoef.length))
		{
			send(os, "CRR=" + IntX.round(MathX.interpolateXtoY(s.cscoef[0], -4, 4, -512, 512)));
			send(os, "CRG=" + IntX.round(MathX.interpolateXtoY(s.cscoef[1], -4, 4, -512, 512)));
			send(os, "CRB=" + IntX.round(MathX.interpolateXtoY(s.cscoef[2], -4, 4, -512, 512)));
			send(os, "CGR=" + IntX.round(MathX.interpolateXtoY(s.cscoef[3], -4, 4, -512, 512)));
			send(os, "CGG=" + IntX.round(MathX.interpolateXtoY(s.cscoef[4], -4, 4, -512, 512)));
			send(os, "CGB=" + IntX.round(MathX.interpolateXtoY(s.cscoef[5], -4, 4, -512, 512)));
			send(os, "CBR=" + IntX.round(MathX.interpolateXtoY(s.cscoef[6], -4, 4, -512, 512)));
			send(os, "CBG=" + IntX.round(MathX.interpolateXtoY(s.cscoef[7], -4, 4, -512, 512)));
			send(os, "CBB=" + IntX.round(MathX.interpolateXtoY(s.cscoef[8], -4, 4, -512, 512)));
		}

		if (o == null || s.csenable != o.csenable)
		{
			send(os, "N=" + s.csenable);
		}

		// The superclass sends its own settings and its result is returned.
		return (super.camUploadState(os, s, o));
	}
//-------------------------------------------------------------------------------
	protected void camDownloadState(CameraState state)
	throws SerialControlException
	{
		// Asks the camera for its settings with !=3 and parses the reply, which is one KEY=value
		// per carriage-return-terminated line.
		AtmelAviivaState	s	= (AtmelAviivaState) state;

		// The query strips the last "\r" with the terminator, so it is added back here.
		String	tuff	= query("!=3") + "\r";

		try
		{
			// The -1 values mark keys that have not been seen yet. A/B and O/P are stored here and
			// combined only after the whole reply is read, because each pair yields a single state
			// field.
			int	o	= -1;
			int	p	= -1;
			int	a	= -1;
			int	b	= -1;

			// Each pass cuts one line off the front of tuff. The loop stops when no carriage
			// return is left.
			for (int r; tuff.length() > 0 && (r = tuff.indexOf("\r")) >= 0; )
			{
				String	line	= tuff.substring(0, r);	tuff = tuff.substring(r + 1, tuff.length());
				// Lines shorter than three characters cannot hold KEY=value with a value and are
				// skipped, as are lines without '='.
				if (line.length() < 3)
					continue;
				int	sep	= line.indexOf('=');
				if (sep < 0)
					continue;

				String	key	= line.substring(0, sep);
				String	val	= line.substring(sep + 1, line.length());

				// Single-letter keys go through the switch. Unknown letters are ignored and leave
				// the state unchanged.
				if (key.length() == 1)
				switch (key.charAt(0))
				{
				case 'G':
					// Mirrors the upload: the same ranges are passed with interpolateXtoY instead
					// of interpolateYtoX.
					s.gain = MathX.interpolateXtoY(Integer.parseInt(val), -65.0, 643.0, -2, 22);
					break;
				case 'R':
					s.digitalgain = MathX.interpolateXtoY(Integer.parseInt(val), 0, 255, 1, 33);
					break;
				case 'Q':
					s.digitaloffset = MathX.interpolateXtoY(Integer.parseInt(val), -4096.0, 4095.0, -341.3333333333333, 341.25);
					break;

				case 'A':
					a = Integer.parseInt(val);
					break;
				case 'B':
					b = Integer.parseInt(val);
					break;
				case 'J':
					s.rgbgain[0] = MathX.interpolateXtoY(Integer.parseInt(val), 0, 63, 0, 12);
					break;
				case 'K':
					s.rgbgain[1] = MathX.interpolateXtoY(Integer.parseInt(val), 0, 63, 0, 12);
					break;
				case 'L':
					s.rgbgain[2] = MathX.interpolateXtoY(Integer.parseInt(val), 0, 63, 0, 12);
					break;

				case 'M':
					// Codes outside 1 to 4 leave the trigger mode as it was. The H and S switches
					// below do the same for their codes.
					switch (Integer.parseInt(val))
					{
					case 1:
						s.triggermode = IntX.CC('f', 'p');
						break;
					case 2:
						s.triggermode = IntX.CC('x', 'p');
						break;
					case 3:
						s.triggermode = IntX.CC('x', 'c');
						break;
					case 4:
						s.triggermode = IntX.CC('x', 'C');
						break;
					}
					break;

				case 'H':
					switch (Integer.parseInt(val))
					{
					case 0:
						s.datatransfer = 69832;
						break;
					case 1:
						s.datatransfer = 69732;
						break;
					case 2:
						s.datatransfer = 69682;
						break;
					case 3:
						s.datatransfer = 65556;
						break;
					case 4:
						s.datatransfer = 65566;
						break;
					case 5:
						s.datatransfer = 65576;
						break;
					case 6:
						s.datatransfer = 65596;
						break;
					}
					break;

				case 'P':
					p = Integer.parseInt(val);
					break;
				case 'O':
					o = Integer.parseInt(val);
					break;

				case 'I':
					// Floating division, so 250 becomes 0.25.
					s.integration = Integer.parseInt(val) / 1000.0;
					break;

				case 'S':
					switch (Integer.parseInt(val))
					{
					case 0:
						s.outputformat = 28680;
						break;
					case 1:
						s.outputformat = 29448;
						break;
					case 2:
						s.outputformat = 29450;
						break;
					case 3:
						s.outputformat = 29452;
						break;
					}
					break;

				case 'T':
					// Stored as read, so it lines up with the list values 0, 1 and 2.
					s.pattern = Integer.parseInt(val);
					break;

				case 'N':
					s.csenable = Integer.parseInt(val);
					break;
				}

				// Multi-letter keys are the nine coefficients, mapped from -512..512 back to -4..4
				// into the same indices used on upload.
				if (key.length() > 1)
				{
					if (key.equals("CRR"))
						s.cscoef[0] = MathX.interpolateYtoX(Integer.parseInt(val), -4, 4, -512, 512);
					if (key.equals("CRG"))
						s.cscoef[1] = MathX.interpolateYtoX(Integer.parseInt(val), -4, 4, -512, 512);
					if (key.equals("CRB"))
						s.cscoef[2] = MathX.interpolateYtoX(Integer.parseInt(val), -4, 4, -512, 512);

					if (key.equals("CGR"))
						s.cscoef[3] = MathX.interpolateYtoX(Integer.parseInt(val), -4, 4, -512, 512);
					if (key.equals("CGG"))
						s.cscoef[4] = MathX.interpolateYtoX(Integer.parseInt(val), -4, 4, -512, 512);
					if (key.equals("CGB"))
						s.cscoef[5] = MathX.interpolateYtoX(Integer.parseInt(val), -4, 4, -512, 512);

					if (key.equals("CBR"))
						s.cscoef[6] = MathX.interpolateYtoX(Integer.parseInt(val), -4, 4, -512, 512);
					if (key.equals("CBG"))
						s.cscoef[7] = MathX.interpolateYtoX(Integer.parseInt(val), -4, 4, -512, 512);
					if (key.equals("CBB"))
						s.cscoef[8] = MathX.interpolateYtoX(Integer.parseInt(val), -4, 4, -512, 512);
				}
			}

			// Needs both A and B. A nonzero A gives a positive balance, otherwise a nonzero B
			// gives a negative one. For example, A=0 and B=20 give -0.7 dB.
			if (a >= 0 && b >= 0)
				s.gainbalance = (a > 0 ? a * 0.035 : (b > 0 ? -b * 0.035 : 0));
			if (o >= 0 && p >= 0)
			{
				// Balance is O minus P. For O=102 and P=98 the balance is 4, which is even, so the
				// unit term is zeroed and offset = round(100) = 100.
				s.offsetbalance = o - p;
				s.offset = IntX.round((o + p) / 2.0 + MathX.unit(s.offsetbalance) * (IntX.isOdd(s.offsetbalance) ? 1 : 0) / 2.0);
			}
		}
		catch (NumberFormatException e)
		{
			// A non-numeric value anywhere aborts the whole parse. The message carries the part of
			// the reply not yet consumed.
			throw new SerialControlException(-15, errorMessage(SerialControlException.mesgBadResponse, tuff));
		}

		// Reached only when parsing succeeded, so the superclass gets a fully updated state.
		super.camDownloadState(s);
	}
}
