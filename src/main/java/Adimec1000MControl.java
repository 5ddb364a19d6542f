/*
 * Builds a tabbed control panel for a family of cameras on an RS-232 link, and converts between an
 * Adimec1000MState and short ASCII commands framed by '@' and a carriage return. The constructor
 * sets model flags from the model string, binds each widget to a state field, lays the widgets out
 * in cards and may open the port. Edits reach the state through muiAction and getMuiInput and are
 * clamped by setStateConstraints. camUploadState sends only changed fields through send and send1,
 * which wait for a one-byte ACK or NAK. camDownloadID and camDownloadState read values back
 * through query and query1, and the model flags they share decide which commands, ranges and
 * widgets apply.
 */
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.IOException;
import java.io.OutputStream;

class Adimec1000MControl extends CameraControlRS232
{
	/**
	 * Tabbed container for the setting panels; showAndTell and setMuiDisable look up its current
	 * card by the name "Port".
	 */
	MuiCard card;
	/**
	 * Shows either an empty panel or the exposure box; setMuiDisable shows the exposure box
	 * whenever the current card is not "Port".
	 */
	MuiFlip flp_panexp;

	MuiTextInput txt_version;
	MuiTextInput txt_build;

	MuiListInput lst_readout;
	MuiListInput lst_horzScan;
	MuiListInput lst_digitalGain;
	MuiListInput lst_bits;
	MuiListInput lst_triggerPolarity;
	MuiListInput lst_outputMode;
	MuiListInput lst_videoMode;
	MuiListInput lst_binning;
	MuiListInput lst_testImage;

	MuiNumInput ni_lasterror;
	MuiNumInput ni_temp;
	MuiNumInput ni_blackLevel0;
	MuiNumInput ni_blackLevel1;
	MuiNumInput ni_gainBalance;
	MuiNumInput ni_framePeriod;
	MuiNumInput ni_integratePeriod;
	MuiNumInput ni_vertOffset;
	MuiNumInput ni_vertLines;
	MuiNumInput ni_outputOffset;
	MuiNumInput ni_digitalFineGain;
	MuiNumInput ni_redGain;
	MuiNumInput ni_bluGain;
	MuiNumInput ni_grnGain;

	MuiListInput lst_dpc;

	/**
	 * Model flags, set from the model string in the constructor. camDownloadID clears ismS and
	 * ismD and sets them again from the reported version, and it is the only place isRA1000mDfg
	 * becomes true.
	 */
	boolean is1000m = false;
	boolean isRA1000m = false;
	boolean isRA1000mDfg = false;
	boolean is1600m = false;
	boolean ismS = false;
	boolean ismD = false;
	boolean isColor = false;
	boolean isMono = false;

	/**
	 * Frame characters in string form, used to build outgoing commands.
	 */
	final static String STX = "@";
	final static String ACK = "\006";
	final static String NAK = "\025";
	final static String ETX = "\r";
	/**
	 * The same frame characters as bytes, matched against received data; each must agree with its
	 * string form above.
	 */
	final static byte STXbyte = (byte)0x40;
	final static byte ETXbyte = (byte)0x0D;
	final static byte ACKbyte = (byte)0x06;
	final static byte NAKbyte = (byte)0x15;

	/**
	 * parms is changed in place, so the caller's object also ends up with the fixed serial
	 * settings assigned below.
	 */
	public Adimec1000MControl(MuiInputee mui, Adimec1000MState s, SerialControlParms parms, String pan, String model, SerialControl sc, int flags) { 
		super(mui, s, pan, parms, 14527,"",sc);
		// Fixed serial settings for this camera, replacing whatever the caller passed in parms.
		parms.baud = 57600;
		parms.bits = 8;
		parms.parity = 'n';
		parms.stopbits = 10;
		parms.flow = 0;
		// Pushes the forced settings into the port-parameter widget so the panel shows them.
		pck_rs232parm.setParms(parms);

		// "RA1000" does not start with "1000", so an RA1000 model sets only isRA1000m, and it also
		// sets ismS, which skips the "/S" and "/D" scan below.
		if (model.startsWith("1000")) is1000m = true;
		if (model.startsWith("RA1000")) { isRA1000m = true; ismS = true; }
		if (model.startsWith("1600")) is1600m = true;
		// The else belongs to the "/D" test, so a model string that has neither suffix defaults to
		// ismS. For example "1600C/D" gives is1600m and ismD, and "1000M" gives is1000m and ismS.
		if( !ismS && !ismD ) {
			if (model.indexOf("/S") >= 0) ismS = true;
			if (model.indexOf("/D") >= 0) ismD = true;
			else ismS = true;
		}

		// Any model string containing "00C", such as "1000C/S", counts as colour and has its
		// vertical binning forced to 1 before the binning list is built; every other model counts
		// as mono.
		if (model.indexOf("00C") >= 0 ) { isColor = true; s.vertBinning = 1; }
		else isMono = true;

		MoiFrases frases = new MoiFrases(this.getClass());
		String idTip = "Identification, as reported by the camera.";
		String statusTip = "Status, as reported by the camera.";
		String zzzzTip  = "See the Adimec camera's manual for more information.";
		String setTip = "Adjustment of the camera's operating mode.";

		// The item values 1 and 2 are used directly as the divisor for line counts in the FM
		// command and in infoMinFramePeriod.
		lst_binning = new MuiListInput(this, new RefIntVar(s.vertBinning), frases, "Vert. Binning", MuiStyle.intWidth, true, 0);
		lst_binning.addItem(frases, "x1", 1);
		lst_binning.addItem(frases, "x2", 2);
		lst_binning.fixVar();
		lst_binning.setTip(frases, setTip + "  " + zzzzTip);

		// The upper bound is 1072 on a 1600 model and 1003 otherwise. setStateConstraints also
		// limits offset plus lines to the sensor height.
		ni_vertOffset = new MuiNumInput(this, frases, "Vert. Offset", null,
			new RefIntVar(s.vertOffset),
			new MoiConstraintLong( 0, is1600m ? 1072: 1003),
			new MoiStrLong( 10),
			new MoiIncDecLong( 10 ),
			MuiStyle.intWidth,
			-1069481984 );
		ni_vertOffset.setTip(frases, setTip + "  " + zzzzTip);

		// Line count runs from 128 up to the full sensor height: 1200 on a 1600 model, 1004
		// otherwise.
		ni_vertLines = new MuiNumInput(this, frases, "Vert. Lines", null,
			new RefIntVar(s.vertLines),
			new MoiConstraintLong( 128, is1600m ? 1200: 1004),
			new MoiStrLong( 10),
			new MoiIncDecLong( 10 ),
			MuiStyle.intWidth,
			-1069481984 );
		ni_vertLines.setTip(frases, setTip + "  " + zzzzTip);

		lst_outputMode = new MuiListInput(this, new RefIntVar(s.outputMode), frases, "Output Mode", MuiStyle.intWidth, true, 0);
		lst_outputMode.addItem(frases, "Single Channel", 1);
		lst_outputMode.addItem(frases, "Dual Channel", 2);
		lst_outputMode.fixVar();
		lst_outputMode.setTip(frases, setTip + "  " + zzzzTip);

		lst_videoMode = new MuiListInput(this, new RefIntVar(s.videoMode), frases, "Video Mode", MuiStyle.intWidth, true, 0);
		// Items are two-character codes packed by IntX.CC. camUploadState maps them to MO values 0
		// to 3, and only 1000 and RA1000 models offer the two delayed modes.
		lst_videoMode.addItem(frases, "Continuous", IntX.CC('c', 'm'));
		lst_videoMode.addItem(frases, "Controlled", IntX.CC('e', 'm'));
		if (is1000m || isRA1000m) {
			lst_videoMode.addItem(frases, "Delayed Control", IntX.CC('e', 'd'));
			lst_videoMode.addItem(frases, "Delayed Transfer", IntX.CC('t', 'd'));
		}
		lst_videoMode.fixVar();
		lst_videoMode.setTip(frases, setTip + "  " + zzzzTip);

		// The value 0 or 1 is sent unchanged as the argument of EP.
		lst_triggerPolarity = new MuiListInput(this, new RefIntVar(s.triggerPolarity), frases, "CC1 Polarity", MuiStyle.intWidth, true, 0);
		lst_triggerPolarity.addItem(frases, "Normal", 0);
		lst_triggerPolarity.addItem(frases, "Inverted", 1);
		lst_triggerPolarity.fixVar();
		lst_triggerPolarity.setTip(frases, setTip + "  " + zzzzTip);

		// Read-only identification text, filled by camDownloadID from the ID? reply.
		txt_version = new MuiTextInput(this, frases, "Version", null, new RefStringVar(s.version), 
			new MoiStrTextHex(1,0x61),
			MuiStyle.intWidth, false, 3 );
		txt_version.setTip(frases, idTip + "  " + zzzzTip);

		txt_build = new MuiTextInput(this, frases, "Build", null, new RefStringVar(s.build), 
			new MoiStrTextHex(1,0x61),
			MuiStyle.intWidth, false, 3 );
		txt_build.setTip(frases, idTip + "  " + zzzzTip);

		// Stores the character codes 'l' and 'r'. camUploadState sends MI0 for 'l' and MI1 for
		// anything else.
		lst_readout = new MuiListInput(this, new RefIntVar(s.readout), frases, "Horz. Readout", MuiStyle.intWidth, true, 0);
		lst_readout.addItem(frases, "Left to Right", 'l');
		lst_readout.addItem(frases, "Right to Left", 'r');
		lst_readout.fixVar();
		lst_readout.setTip(frases, setTip + "  " + zzzzTip);

		// Stores the character codes 'n' and 'o'. camUploadState sends OS0 for 'n' and OS1
		// otherwise, and camDownloadState maps a reply of 1 back to 'o'.
		lst_horzScan = new MuiListInput(this, new RefIntVar(s.horzScan), frases, "Horz. Scan", MuiStyle.intWidth, true, 0);
		lst_horzScan.addItem(frases, "Normal", 'n');
		lst_horzScan.addItem(frases, "Overscan", 'o');
		lst_horzScan.fixVar();
		lst_horzScan.setTip(frases, setTip + "  " + zzzzTip);

		// Preset slot 0 reaches camPreset, which sends FD before the base-class handling.
		btn_camPresets[0] = new CameraControlPanel.CamPresetsButton(0,this,frases,"Load Factory Defaults");
		btn_camPresets[0].setTip(frases, setTip + "  " + zzzzTip);

		ni_blackLevel0 = new MuiNumInput(this, frases, "Left Black Level", null,
			new RefIntVar(s.blackLevel[0]),
			new MoiConstraintLong(0, 4095),
			new MoiStrLong(10),
			new MoiIncDecLong(10),
			MuiStyle.intWidth,
			-1069481984);
		ni_blackLevel0.setTip(frases, setTip + "  " + zzzzTip);

		ni_blackLevel1 = new MuiNumInput(this, frases, "Right Black Level", null,
			new RefIntVar(s.blackLevel[1]),
			new MoiConstraintLong(0, 4095),
			new MoiStrLong(10),
			new MoiIncDecLong(10),
			MuiStyle.intWidth,
			-1069481984);
		ni_blackLevel1.setTip(frases, setTip + "  " + zzzzTip);

		// Range is ±2047. setMuiDisable enables this widget and camUploadState sends AG only when
		// ismD is set.
		ni_gainBalance = new MuiNumInput(this, frases, "Gain Balance", null,
			new RefIntVar(s.gainBalance),
			new MoiConstraintLong(-2047, 2047),
			new MoiStrLong(10),
			new MoiIncDecLong(10),
			MuiStyle.intWidth,
			-1069481984);
		ni_gainBalance.setTip(frases, setTip + "  " + zzzzTip);

		// Coarse gain steps, sent unchanged as the GA argument on models that use coarse gain.
		lst_digitalGain = new MuiListInput(this, new RefIntVar(s.digitalGain), frases, "Digital Gain", MuiStyle.intWidth, true, 0);
		lst_digitalGain.addItem(frases, "1", 1);
		lst_digitalGain.addItem(frases, "2", 2);
		lst_digitalGain.addItem(frases, "4", 4);
		lst_digitalGain.addItem(frases, "8", 8);
		lst_digitalGain.fixVar();
		lst_digitalGain.setTip(frases, setTip + "  " + zzzzTip);

		lst_bits = new MuiListInput(this, new RefIntVar(s.bits), frases, "Bit Depth", MuiStyle.intWidth, true, 0);
		lst_bits.addItem(frases, "8", 8);
		lst_bits.addItem(frases, "10", 10);
		// The 12-bit choice is offered only on RA1000 models.
		if( isRA1000m) lst_bits.addItem(frases, "12", 12);
		lst_bits.fixVar();
		lst_bits.setTip(frases, setTip + "  " + zzzzTip);

		// Period bounds are one to 4000 granularity steps, divided by 1000. With a granularity of
		// 10 the range is 0.01 to 40.0, and with 20 it is 0.02 to 80.0. setMuiConfiguration
		// rebuilds these bounds once the flags may have changed.
		ni_framePeriod = new MuiNumInput(this, frases, "Frame Period", null,
			new RefDblVar(s.framePeriod),
			new MoiConstraintDblTime(fpGranularity()/1000.0,
				4000.0*fpGranularity()/1000.0, 'i', 3999), 
			new MoiStrDblTime(102,3,MuiStyle.intWidth,fpGranularity()/1000.0,131075,2,2),
			new MoiIncDecDbl( 1 ),
			MuiStyle.intWidth,
			-732889088);
		ni_framePeriod.setTip(frases, setTip + "  " + zzzzTip);

		// Uses the same bounds as the frame period. setStateConstraints keeps this value no larger
		// than the frame period.
		ni_integratePeriod = new MuiNumInput(this, frases, "Integrate Period", null,
			new RefDblVar(s.integratePeriod),
			new MoiConstraintDblTime(fpGranularity()/1000.0,
				4000.0*fpGranularity()/1000.0, 'i', 3999), 
			new MoiStrDblTime(102,3,MuiStyle.intWidth,fpGranularity()/1000.0,
				3,2,2),
			new MoiIncDecDbl( 1 ),
			MuiStyle.intWidth,
			-732889088);
		ni_integratePeriod.setTip(frases, setTip + "  " + zzzzTip);

		// Sent as OFS only on RA1000 models. setStateConstraints may raise it to a lower bound
		// that depends on the gain.
		ni_outputOffset = new MuiNumInput(this, frases, "Output Offset", null,
			new RefIntVar(s.outputOffset),
			new MoiConstraintLong(0,4095),
			new MoiStrLong(10),
			new MoiIncDecLong(1),
			MuiStyle.intWidth,
			-1069481984);
		ni_outputOffset.setTip(frases, setTip + "  " + zzzzTip);

		// Fine gain is sent as hundredths, so 2.35 becomes GA235. camDownloadState divides the
		// reply by 100.
		ni_digitalFineGain = new MuiNumInput(this, frases, "Digital Fine Gain", null,
			new RefDblVar(s.digitalFineGain),
			new MoiConstraintDbl(1.0,8.0),
			new MoiStrDbl(102,2,MuiStyle.intWidth),
			new MoiIncDecDbl(0.1),
			MuiStyle.intWidth,
			-1069481984);
		ni_digitalFineGain.setTip(frases, setTip + "  " + zzzzTip);

		// The load and save buttons lead to camEeprom, which sends LC or SC.
		btn_saveEeprom[0] = new CameraControlPanel.CamSaveEepromButton(0,this,frases,"Save Power-up Settings",0,64);
		btn_loadEeprom[0] = new CameraControlPanel.CamLoadEepromButton(0,this,frases,"Load Power-up Settings",0,64);
		btn_loadEeprom[0].setTip(frases, setTip + "  " + zzzzTip);
		btn_saveEeprom[0].setTip(frases, setTip + "  " + zzzzTip);

		// Write-protect toggle for saving; harvestCameraSettings passes it in the exclusion list
		// so it is not captured with the settings.
		on_saveEepromEnable = new MuiOnInput(this, new RefIntVar(0), -1, 1, frases,
			"Unlock Saves", true, true, 48);
		on_saveEepromEnable.setTip(frases, "A write-protect for the Save Power-up Settings button, preventing unintentional modification of previously saved settings.");

		lst_testImage = new MuiListInput(this, new RefIntVar(s.testImage), frases, "Test Image", MuiStyle.intWidth, true, 0);
		lst_testImage.addItem(frases, "Off", 0);
		lst_testImage.addItem(frases, "On", 1);
		lst_testImage.fixVar();
		lst_testImage.setTip(frases, setTip + "  " + zzzzTip);

		// The value 0 or 1 maps to DPE0 or DPE1 and is used only on 1600 models.
		lst_dpc = new MuiListInput(this, new RefIntVar(s.dpc), frases, "Defect Pixel", MuiStyle.intWidth, true, 0);
		lst_dpc.addItem(frases, "Uncorrected", 0);
		lst_dpc.addItem(frases, "Corrected", 1);
		lst_dpc.fixVar();
		lst_dpc.setTip(frases, setTip + "  " + zzzzTip);

		// Temperature and last error are read-only status values filled by camDownloadID.
		ni_temp = new MuiNumInput(this, frases, "Temperature", null,
			new RefDblVar(s.temp),
			null, new MoiStrDblTemp(1,MuiStyle.intWidth,1),
			null, MuiStyle.intWidth,
			false, 3);
		ni_lasterror = new MuiNumInput(this, frases, "Last Error", null,
			new RefIntVar(s.lasterror),
			null, new MoiStrLong(10),
			null, MuiStyle.intWidth,
			false, 3);
		ni_temp.setTip(frases, statusTip + "  " + zzzzTip);
		ni_lasterror.setTip(frases, statusTip + "  " + zzzzTip);

		btn_camUpdateID = new MuiButton(this, frases, "Update Status", MuiStyle.intWidth,
			32832);
		btn_camUpdateID.setTip(frases, statusTip + "  " + zzzzTip);

		// Red, green and blue gains use rgbGain indices 0, 1 and 2, each in the range 1.0 to 3.99,
		// and are sent together as one WB command in hundredths.
		ni_redGain = new MuiNumInput(this, frases, "Red Gain", null,
			new RefDblVar(s.rgbGain[0]),
			new MoiConstraintDbl(1.0, 3.99),
			new MoiStrDbl(102,2,MuiStyle.intWidth),
			new MoiIncDecDbl(0.1),
			MuiStyle.intWidth,
			-1069481984);
		ni_bluGain = new MuiNumInput(this, frases, "Blue Gain", null,
			new RefDblVar(s.rgbGain[2]),
			new MoiConstraintDbl(1.0, 3.99),
			new MoiStrDbl(102,2,MuiStyle.intWidth),
			new MoiIncDecDbl(0.1),
			MuiStyle.intWidth,
			-1069481984);
		ni_grnGain = new MuiNumInput(this, frases, "Green Gain", null,
			new RefDblVar(s.rgbGain[1]),
			new MoiConstraintDbl(1.0, 3.99),
			new MoiStrDbl(102,2,MuiStyle.intWidth),
			new MoiIncDecDbl(0.1),
			MuiStyle.intWidth,
			-1069481984);
		ni_redGain.setTip(frases, setTip + "  " + zzzzTip);
		ni_grnGain.setTip(frases, setTip + "  " + zzzzTip);
		ni_bluGain.setTip(frases, setTip + "  " + zzzzTip);

		// Copies the widget values back into s before layout, so the state starts from what the
		// widgets hold.
		getMuiInput(s,null);

		// Communication card: port parameters, control mode, timeout, retries, logging and command
		// export.
		MuiPanel panCOM = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(panCOM, 0, -1, 1, 1, GridBagConstraints.EAST, pck_rs232parm);
		AwtX.gridBagAdd(panCOM, 0, -1, 1, 1, GridBagConstraints.EAST, lst_ctrlmode);
		AwtX.gridBagAdd(panCOM, 0, -1, 1, 1, GridBagConstraints.EAST, ni_timeout);
		AwtX.gridBagAdd(panCOM, 0, -1, 1, 1, GridBagConstraints.EAST, ni_retries);
		AwtX.gridBagAdd(panCOM, 0, -1, 1, 1, GridBagConstraints.EAST, lst_logging, MuiStyle.getScaledVerticalInsets(50));
		AwtX.gridBagAdd(panCOM, 0, -1, 1, 1, GridBagConstraints.EAST, btn_exportCommands, MuiStyle.getScaledVerticalInsets(25));

		MuiPanel panExp = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(panExp, 0, -1, 1, 1, GridBagConstraints.EAST, ni_framePeriod);
		AwtX.gridBagAdd(panExp, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, ni_framePeriod.getScrollPot(), new Insets(0, 0, 0, 0));
		AwtX.gridBagAdd(panExp, 0, -1, 1, 1, GridBagConstraints.EAST, ni_integratePeriod);
		AwtX.gridBagAdd(panExp, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, ni_integratePeriod.getScrollPot(), new Insets(0, 0, 0, 0));

		MuiPanel panMode = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(panMode, 0, -1, 1, 1, GridBagConstraints.EAST, lst_videoMode);
		AwtX.gridBagAdd(panMode, 0, -1, 1, 1, GridBagConstraints.EAST, lst_outputMode);
		AwtX.gridBagAdd(panMode, 0, -1, 1, 1, GridBagConstraints.EAST, lst_triggerPolarity);
		AwtX.gridBagAdd(panMode, 0, -1, 1, 1, GridBagConstraints.EAST, lst_horzScan);
		AwtX.gridBagAdd(panMode, 0, -1, 1, 1, GridBagConstraints.EAST, lst_readout);

		MuiPanel panContrast = new MuiPanel(new GridBagLayout());
		// RA1000 and 1600 colour models show the fine-gain field; all other models show the
		// coarse-gain list.
		if (isRA1000m || (is1600m && isColor)) {
			AwtX.gridBagAdd(panContrast, 0, -1, 1, 1, GridBagConstraints.EAST, ni_digitalFineGain);
		} else {
			AwtX.gridBagAdd(panContrast, 0, -1, 1, 1, GridBagConstraints.EAST, lst_digitalGain);
		}
		// Black levels appear only on 1000 and 1600 models, matching the BL commands in upload and
		// download.
		if (is1000m || is1600m) {
			AwtX.gridBagAdd(panContrast, 0, -1, 1, 1, GridBagConstraints.EAST, ni_blackLevel0);
			AwtX.gridBagAdd(panContrast, 0, -1, 1, 1, GridBagConstraints.EAST, ni_blackLevel1);
		}
		if (isRA1000m) {
			AwtX.gridBagAdd(panContrast, 0, -1, 1, 1, GridBagConstraints.EAST, ni_outputOffset);
		}
		AwtX.gridBagAdd(panContrast, 0, -1, 1, 1, GridBagConstraints.EAST, ni_gainBalance);

		MuiPanel panQuant = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(panQuant, 0, -1, 1, 1, GridBagConstraints.EAST, lst_bits);
		AwtX.gridBagAdd(panQuant, 0, -1, 1, 1, GridBagConstraints.EAST, lst_binning);
		AwtX.gridBagAdd(panQuant, 0, -1, 1, 1, GridBagConstraints.EAST, ni_vertOffset);
		AwtX.gridBagAdd(panQuant, 0, -1, 1, 1, GridBagConstraints.EAST, ni_vertLines);

		MuiPanel panImage = new MuiPanel(new GridBagLayout());
		// Test image and defect-pixel correction exist only on 1600 models, so their card is added
		// only there.
		if (is1600m) AwtX.gridBagAdd(panImage, 0, -1, 1, 1, GridBagConstraints.EAST, lst_testImage);
		if (is1600m) AwtX.gridBagAdd(panImage, 0, -1, 1, 1, GridBagConstraints.EAST, lst_dpc);

		MuiPanel panMem = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(panMem, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_loadEeprom[0]);
		AwtX.gridBagAdd(panMem, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_saveEeprom[0]);
		AwtX.gridBagAdd(panMem, 0, -1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.NONE, on_saveEepromEnable);
		AwtX.gridBagAdd(panMem, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_camPresets[0], MuiStyle.getScaledVerticalInsets());

		MuiPanel panWhite = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(panWhite, 0, -1, 1, 1, GridBagConstraints.EAST, ni_redGain);
		AwtX.gridBagAdd(panWhite, 0, -1, 1, 1, GridBagConstraints.EAST, ni_grnGain);
		AwtX.gridBagAdd(panWhite, 0, -1, 1, 1, GridBagConstraints.EAST, ni_bluGain);

		MuiPanel panStat = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(panStat, 0, -1, 1, 1, GridBagConstraints.EAST, txt_version);
		AwtX.gridBagAdd(panStat, 0, -1, 1, 1, GridBagConstraints.EAST, txt_build);
		AwtX.gridBagAdd(panStat, 0, -1, 1, 1, GridBagConstraints.EAST, ni_temp);
		AwtX.gridBagAdd(panStat, 0, -1, 1, 1, GridBagConstraints.EAST, ni_lasterror);
		AwtX.gridBagAdd(panStat, 0, -1, 1, 1, GridBagConstraints.EAST, btn_camUpdateID, MuiStyle.getScaledVerticalInsets());
		// btn_save and btn_load come from the base class and are placed only when it created them.
		if( btn_save != null ) AwtX.gridBagAdd(panStat, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_save);
		if( btn_load != null ) AwtX.gridBagAdd(panStat, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_load);

		// The card names given here are the strings that showAndTell, setMuiDisable and
		// harvestCameraSettings rely on.
		card = new MuiCard(this, 589824);
		card.addCard(frases, "Port", "CamPort", panCOM, "Communication");
		card.addCard(frases, "Gain", "CamGain", panContrast, "Gain & Offset");
		// The white-balance card is added only for colour models, and the processing card only for
		// 1600 models.
		if (isColor) card.addCard(frases, "White", "CamWhite", panWhite, "White Balance");
		card.addCard(frases, "Mode", "CamMode", panMode, "Timing & Mode");
		card.addCard(frases, "AOI", "CamAOI", panQuant, "Area of Interest & Output");
		if (is1600m) card.addCard(frases, "Proc.", "CamProc", panImage, "Processing");
		card.addCard(frases, "EEPROM", "CamEEPROM", panMem, "EEPROM");
		card.addCard(frases, "Stat", "CamStat", panStat, "Status");

		// Flip value false shows an empty panel and true shows the exposure box.
		flp_panexp = new MuiFlip();
		flp_panexp.addFlip(false, new MuiPanel());
		flp_panexp.addFlip(true, new MuiBox1(frases, "Exposure & Rate", panExp, 3407872, 0.5));

		swingSetLayout(new BorderLayout());
		swingAdd(BorderLayout.NORTH, card);
		swingAdd(BorderLayout.CENTER, flp_panexp);
		swingAdd(BorderLayout.SOUTH, new MuiBox1(pan_status, 3407872));

		// The NOSHOWANDTELL flag lets the caller build the panel without opening the port yet.
		if( (flags & NOSHOWANDTELL) == 0 )
			showAndTell();
	}

	/**
	 * Refreshes enabled states and opens the port. If the channel is then usable and the panel is
	 * still on the Port card, it moves to the Gain card and shows the exposure box. A card-name
	 * lookup that throws IllegalArgumentException is ignored, and the panel stays where it is.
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
	 * Captures the exposure box, then each card component from index 1 upward, always excluding
	 * the unlock toggle. The loop has no bound of its own and ends only when getCardComponent
	 * throws IllegalArgumentException past the last card.
	 */
	@Override
	protected void harvestCameraSettings(RefString rs, Object[] params) {
		Component save[] = new Component[]{ on_saveEepromEnable };
		int i;

		snapSettings(rs, params, flp_panexp, save);
		try {
			for (i = 1; true; i++) {
				snapSettings(rs, params, card.getCardComponent(i), save);
			}
		} catch( IllegalArgumentException e ) {
		}
	}

	@Override
	protected void setStateConstraints(Object origin, CameraState _s) {
		Adimec1000MState s = (Adimec1000MState)_s;
		int sensorLines = is1600m ? 1200 : 1004;

// Hopefully these dependencies will lead to proper constraints, whichever order
// they're run in.
		if (origin == null || origin.equals(ni_framePeriod)) {
			// A shorter frame period pulls the integrate period down. Raising the integrate period
			// to 30 while the frame period is 20 instead pushes the frame period up to 30.
			s.integratePeriod = Math.min(s.integratePeriod, s.framePeriod);
		}
		if (origin == null || origin.equals(ni_integratePeriod)) {
			s.framePeriod = Math.max(s.integratePeriod, s.framePeriod);
		}
		if (s.vertBinning == 2) {
			// Binning by two needs even line counts and offsets.
			s.vertLines &= ~1;
			s.vertOffset &= ~1;
		}
		// The edited line count caps the offset. With 1004 sensor lines and 900 lines selected,
		// the offset can be at most 104.
		if (origin == null || origin.equals(ni_vertLines)) {
 			s.vertOffset = Math.min(sensorLines - s.vertLines, s.vertOffset);
		}
		// The edited offset caps the line count. With offset 200 on a 1004-line sensor, 900 lines
		// become 804.
		if (origin == null || origin.equals(ni_vertOffset)) {
			s.vertLines = Math.min(sensorLines - s.vertOffset, s.vertLines);
		}
		// The minimum frame period depends on the final line count, so it is applied after the
		// line rules, and the integrate period is then clamped again to the result.
		s.framePeriod = Math.max(s.framePeriod, infoMinFramePeriod(s)/1000.0);
		s.integratePeriod = Math.min(s.integratePeriod, s.framePeriod);
		if (isRA1000m) {
			if( ismS || (ismD && isRA1000mDfg) ) {
				// fg is the fine gain in hundredths. At 1.0, fg is 100 and the bound is 20. At
				// 2.0, fg is 200 and the bound is 40.95*(-100)+40, which is far below zero, so the
				// current offset stays.
				double fg = s.digitalFineGain * 100.0;
				// Lower bound of the output offset, depending on the fine gain.
				s.outputOffset = (int)Math.max(40.95*(100-fg)+20*fg/100.0, s.outputOffset);
			} else {
				// With coarse gain, only a gain of 1 imposes the minimum offset of 20.
				if( s.digitalGain == 1 )
					s.outputOffset = Math.max(20, s.outputOffset);
			}
		}
		super.setStateConstraints(origin, s);
	}

	@Override
	protected void setMuiConfiguration(CameraState _s, boolean changeUnits) {
		Adimec1000MState s = (Adimec1000MState)_s;

		double fpGran = fpGranularity();
		double minfp = fpGran/1000.0;
		double maxfp = 4000*fpGran/1000.0;
		ni_integratePeriod.setConstraintsAndFix(
			new MoiConstraintDblTime(minfp, maxfp, 'i', 3999));
		ni_framePeriod.setConstraintsAndFix(
			new MoiConstraintDblTime(minfp, maxfp, 'i', 3999));
		s.framePeriod = Math.min(maxfp, Math.max(minfp, s.framePeriod));
		s.integratePeriod = Math.min(maxfp, Math.max(minfp, s.integratePeriod));
		super.setMuiConfiguration(s, changeUnits);
	}

	@Override
	protected void setMuiConstraints(Object origin, CameraState _s) {
		super.setMuiConstraints(origin, (Adimec1000MState)_s);
	}

	@Override
	protected void setMuiDisable(CameraState _s) {
		Adimec1000MState s = (Adimec1000MState)_s;
		boolean ch = isChannelOpenOrOffline(), op = isChannelOpen();

		txt_version.setActive(false, ch ? 3 : 0);
		txt_build.setActive(false, ch ? 3 : 0);
		ni_temp.setActive(false, ch ? 3 : 0);
		ni_lasterror.setActive(false, ch ? 3 : 0);

		lst_horzScan.setActive( ch, 0 );
		lst_readout.setActive( ch, 0 );
		lst_bits.setActive( ch, 0 );
		lst_triggerPolarity.setActive( ch, 0 );
		ni_outputOffset.setActive( ch, 0 );
		lst_outputMode.setActive( ch, 0 );
		lst_videoMode.setActive( ch, 0 );
		lst_binning.setActive( ch, 0 );
		lst_testImage.setActive( ch && is1600m, 0 );
		lst_dpc.setActive( ch && is1600m, 0 );
		ni_blackLevel0.setActive( ch, 0 );
		// The right black level applies only in dual-channel output.
		ni_blackLevel1.setActive( ch && s.outputMode > 1, 0 );
		// Periods can be edited only in continuous mode ('c','m'); the other video modes leave
		// them disabled.
		ni_framePeriod.setActive( ch && s.videoMode == IntX.CC('c', 'm'), 0 );
		ni_integratePeriod.setActive( ch && s.videoMode == IntX.CC('c', 'm'), 0 );
		ni_vertOffset.setActive( ch, 0 );
		ni_vertLines.setActive( ch, 0 );
		ni_gainBalance.setActive( ch && ismD, 0 );
		// Coarse gain is offered on 1000 and 1600 models and on RA1000 models that have ismD but
		// no DFG. Fine gain covers all other cases except 1000 models.
		lst_digitalGain.setActive( ch && (is1000m || is1600m || 
				 (isRA1000m && ismD && !isRA1000mDfg)), 0 );
		ni_digitalFineGain.setActive( ch && !is1000m &&!(isRA1000m && ismD && !isRA1000mDfg), 0 );
		// Colour gains need a colour model and a nonzero enableColorGain. The style argument still
		// marks them on colour models when the gains are disabled.
		ni_redGain.setActive( ch && isColor && s.enableColorGain != 0, ch && isColor ? 4 : 0 );
		ni_grnGain.setActive( ch && isColor && s.enableColorGain != 0, ch && isColor ? 4 : 0 );
		ni_bluGain.setActive( ch && isColor && s.enableColorGain != 0, ch && isColor ? 4 : 0 );

		try {
			flp_panexp.setFlip(!card.getCurrentCardName().equals("Port"));
		} catch (IllegalArgumentException e) {
		}

		super.setMuiDisable(s);
	}

	@Override
	protected void getMuiInput(CameraState _s, Object source) {
		Adimec1000MState s = (Adimec1000MState)_s;
		s.testImage = lst_testImage.getTheVar().get();
		s.vertBinning = lst_binning.getTheVar().get();
		s.digitalGain = lst_digitalGain.getTheVar().get();
		s.bits = lst_bits.getTheVar().get();
		s.outputMode = lst_outputMode.getTheVar().get();
		s.videoMode = lst_videoMode.getTheVar().get();
		s.triggerPolarity = lst_triggerPolarity.getTheVar().get();
		s.readout = lst_readout.getTheVar().get();
		s.horzScan = lst_horzScan.getTheVar().get();
		s.dpc = lst_dpc.getTheVar().get();
		s.vertOffset = ((RefInt)ni_vertOffset.getTheVar()).get();
		s.vertLines = ((RefInt)ni_vertLines.getTheVar()).get();
		s.blackLevel[0] = ((RefInt)ni_blackLevel0.getTheVar()).get();
		s.blackLevel[1] = ((RefInt)ni_blackLevel1.getTheVar()).get();
		s.gainBalance = ((RefInt)ni_gainBalance.getTheVar()).get();
		s.framePeriod = ((RefDbl)ni_framePeriod.getTheVar()).get();
		s.integratePeriod = ((RefDbl)ni_integratePeriod.getTheVar()).get();
		s.outputOffset = ((RefInt)ni_outputOffset.getTheVar()).get();
		s.digitalFineGain = ((RefDbl)ni_digitalFineGain.getTheVar()).get();
		s.rgbGain[0] = ((RefDbl)ni_redGain.getTheVar()).get();
		s.rgbGain[2] = ((RefDbl)ni_bluGain.getTheVar()).get();
		s.rgbGain[1] = ((RefDbl)ni_grnGain.getTheVar()).get();
		// Writes the colour gains just read back into their widgets before the base class
		// continues.
		ni_redGain.updateVar(s.rgbGain[0]);
		ni_grnGain.updateVar(s.rgbGain[1]);
		ni_bluGain.updateVar(s.rgbGain[2]);
		super.getMuiInput(s, source);
	}

	@Override
	protected void setMuiInput(CameraState _s) {
		Adimec1000MState s = (Adimec1000MState)_s;
		txt_version.updateVar(s.version);
		txt_build.updateVar(s.build);
		ni_temp.updateVar(s.temp);
		lst_horzScan.updateVar(s.horzScan);
		lst_testImage.updateVar(s.testImage);
		lst_readout.updateVar(s.readout);
		lst_digitalGain.updateVar(s.digitalGain);
		ni_lasterror.updateVar(s.lasterror);
		lst_bits.updateVar(s.bits);
		lst_triggerPolarity.updateVar(s.triggerPolarity);
		lst_outputMode.updateVar(s.outputMode);
		lst_videoMode.updateVar(s.videoMode);
		lst_binning.updateVar(s.vertBinning);
		ni_blackLevel0.updateVar(s.blackLevel[0]);
		ni_blackLevel1.updateVar(s.blackLevel[1]);
		ni_gainBalance.updateVar(s.gainBalance);
		ni_framePeriod.updateVar(s.framePeriod);
		ni_integratePeriod.updateVar(s.integratePeriod);
		ni_vertOffset.updateVar(s.vertOffset);
		ni_vertLines.updateVar(s.vertLines);
		ni_outputOffset.updateVar(s.outputOffset);
		ni_digitalFineGain.updateVar(s.digitalFineGain);
		lst_dpc.updateVar(s.dpc);
		ni_redGain.updateVar(s.rgbGain[0]);
		ni_grnGain.updateVar(s.rgbGain[1]);
		ni_bluGain.updateVar(s.rgbGain[2]);

		super.setMuiInput(s);
	}

	/**
	 * @param threadOutOrNull xmt to RS232 if null
	 */
	@Override
	protected void camPreset(OutputStream threadOutOrNull, CameraState _s, int presetcmd) throws SerialControlException {
		// When threadOutOrNull is not null, FD is only written to that stream and no reply is
		// read.
		Adimec1000MState s = (Adimec1000MState)_s;
		send(threadOutOrNull,"FD");
		super.camPreset(threadOutOrNull, s, presetcmd);
	}

	/**
	 * @param threadOutOrNull xmt to RS232 if null
	 */
	@Override
	protected int camEeprom(OutputStream threadOutOrNull, CameraState _s, int eepromcmd, int eepromargN1) throws SerialControlException {
		// 'l' sends LC and 's' sends SC; any other code sends nothing here. The method returns 0
		// whatever the base class returns.
		Adimec1000MState s = (Adimec1000MState)_s;
		if (eepromcmd == 'l') send(threadOutOrNull,"LC");
		if (eepromcmd == 's') send(threadOutOrNull,"SC");
		super.camEeprom(threadOutOrNull, s,eepromcmd,eepromargN1);
		return 0;
	}

	/**
	 * @param threadOutOrNull xmt to RS232 if null
	 */
	@Override
	protected int camUploadState(OutputStream threadOutOrNull, CameraState _s, CameraState _sLast)  throws SerialControlException {
		// A null sLast sends every applicable setting; otherwise only fields that differ from
		// sLast are sent. Model flags decide which commands apply at all.
		Adimec1000MState s = (Adimec1000MState)_s;
		Adimec1000MState sLast = (Adimec1000MState)_sLast;
		if( sLast == null || s.readout != sLast.readout )
			send(threadOutOrNull,"MI" + (s.readout == 'l' ? "0" : "1"));
		if( sLast == null || s.horzScan != sLast.horzScan )
			send(threadOutOrNull,"OS" + (s.horzScan == 'n' ? "0" : "1"));
		if( (is1000m || is1600m) && (sLast == null || s.blackLevel[0] != sLast.blackLevel[0] || s.blackLevel[1] != sLast.blackLevel[1]) )
			send(threadOutOrNull,"BL" + Integer.toString(s.blackLevel[0]) + ";" + Integer.toString(s.blackLevel[1]));
		if( (sLast == null || s.gainBalance != sLast.gainBalance) && ismD )
			send(threadOutOrNull,"AG" + Integer.toString(s.gainBalance));
		// The choice between coarse and fine gain follows the same rule that camDownloadState uses
		// to read GA back.
		if (sLast == null || s.digitalGain != sLast.digitalGain || s.digitalFineGain != sLast.digitalFineGain) {
			if (is1600m && isColor) {
				send(threadOutOrNull,"GA" + Integer.toString(IntX.round(s.digitalFineGain * 100)));
			} else if (is1000m || is1600m || (isRA1000m && ismD && !isRA1000mDfg)) {
				send(threadOutOrNull,"GA" + Integer.toString(s.digitalGain));
			} else {
				send(threadOutOrNull,"GA" + Integer.toString(IntX.round(s.digitalFineGain * 100)));
			}
		}
		if (sLast == null || s.bits != sLast.bits)
			send(threadOutOrNull,"OR" + Integer.toString(s.bits));
		if (sLast == null || s.triggerPolarity != sLast.triggerPolarity)
			send(threadOutOrNull,"EP" + Integer.toString(s.triggerPolarity));
		// MO combines the video mode (0 to 3) with 4 for dual output, so Controlled in
		// dual-channel mode sends MO5. A video mode outside the four codes falls back to 0.
		if (sLast == null || s.outputMode != sLast.outputMode || s.videoMode != sLast.videoMode) {
			int mo = 0;
			if (s.videoMode == IntX.CC('c', 'm')) {
				mo = 0;
			} else if (s.videoMode == IntX.CC('e', 'm')) {
				mo = 1;
			} else if (s.videoMode == IntX.CC('e', 'd')) {
				mo = 2;
			} else if (s.videoMode == IntX.CC('t', 'd')) {
				mo = 3;
			}
			send(threadOutOrNull,"MO" + Integer.toString(mo + (s.outputMode == 1 ? 0 : 4)));
		}
		// Periods go out as whole granularity steps. A frame period of 33.0 with granularity 10
		// sends FP3300.
		if (sLast == null || s.framePeriod != sLast.framePeriod)
			send(threadOutOrNull,"FP" + Integer.toString(IntX.round(s.framePeriod * 1000 / fpGranularity())));
		if (sLast == null || s.integratePeriod != sLast.integratePeriod)
			send(threadOutOrNull,"IT" + Integer.toString(IntX.round(s.integratePeriod * 1000 / fpGranularity())));
		// The line count is sent per binned line, and binning as 0 or 1. Offset 100, 800 lines and
		// binning 2 send FM100;400;1.
		if (sLast == null || s.vertOffset != sLast.vertOffset || s.vertLines != sLast.vertLines || s.vertBinning != sLast.vertBinning)
			send(threadOutOrNull,"FM" + Integer.toString(s.vertOffset) + ";" + Integer.toString(s.vertLines / s.vertBinning) + ";" + Integer.toString(s.vertBinning - 1));
		if ((sLast == null || s.outputOffset != sLast.outputOffset) && isRA1000m)
			send(threadOutOrNull,"OFS" + Integer.toString(s.outputOffset));
		if ((sLast == null || s.testImage != sLast.testImage) && is1600m)
			send(threadOutOrNull,"OP4;" + Integer.toString(s.testImage));
		if ((sLast == null || s.dpc != sLast.dpc) && is1600m)
			send(threadOutOrNull,s.dpc == 1 ? "DPE1" : "DPE0");
		// Gains of 1.25, 1.0 and 1.5 send WB125;100;150.
		if( (sLast == null ||
			s.rgbGain[0] != sLast.rgbGain[0] ||
			s.rgbGain[1] != sLast.rgbGain[1] ||
			s.rgbGain[2] != sLast.rgbGain[2] ) && isColor)
		{
			send(threadOutOrNull,"WB" + Integer.toString(IntX.round(s.rgbGain[0] * 100))
					+ ";" + Integer.toString(IntX.round(s.rgbGain[1] * 100))
					+ ";" + Integer.toString(IntX.round(s.rgbGain[2] * 100)));
		}
		return super.camUploadState(threadOutOrNull, s, sLast);
	}

	/**
	 * @param threadOutOrNull xmt to RS232 if null
	 * Send command with N retries when threadOutOrNull == null; failures milder than a bad response are only logged.
	 */
	private void send(OutputStream threadOutOrNull, String seq) throws SerialControlException {
		int tries = state.retries;
		while( true ) {
			try {
				send1(threadOutOrNull, seq);
				return;
			} catch (SerialControlException smtg) {
				if( threadOutOrNull != null || tries <= 0 ) {
					if( smtg.code <= -15 ) throw smtg;
					else {
						MuiSystem.theErrorLog.post(this, smtg);
					return;
					}
				}
			}
			tries--;
		}
	}

	/**
	 * @param threadOutOrNull xmt to RS232 if null
	 * @throws SerialControlException when command returns NACK, a bad response or timeout.
	 */
	private void send1(OutputStream threadOutOrNull, String seq) throws SerialControlException {
		// Stream mode writes the framed command and returns at once, with no reply to wait for. An
		// IOException becomes error -22.
		if ( threadOutOrNull != null ) {
			try {
				threadOutOrNull.write(StringX.getLowBytes(STX + seq + ETX));
			} catch (IOException smtg) {
				throw new SerialControlException(-22,
					errorMessage(SerialControlException.mesgIO,
					smtg.getMessage()));
			}
			return;
		}
		// Queued input is cleared before transmitting so that an old byte cannot be taken as this
		// command's reply.
		rs232.rcvPollAndQueue();
		rs232.rcvQueueRemoveAllElements();
		rs232.xmt(StringX.getLowBytes(STX + seq + ETX));
		logXmt(STX + seq + ETX);
		long start = System.currentTimeMillis();
		// Polls until ACK or NAK shows up or state.timeout milliseconds pass. It sleeps 5 ms
		// during the first 100 ms and 25 ms after that, and nudges the status panel while waiting.
		for (; (start + state.timeout > System.currentTimeMillis());) {
			rs232.rcvPollAndQueue();
			rs232.rcvMergeElements();
			if (rs232.rcvHasByte(ACKbyte) || rs232.rcvHasByte(NAKbyte)) {
				break;
			} else {
				rs232.sleep(System.currentTimeMillis() - start < 100 ? 5 : 25);
				if (pan_status != null) pan_status.tickle();
			}
		}
		rs232.rcvMergeElements();
		if (rs232.rcvQueueSize() == 0) {
			throw new SerialControlException(-20,
				errorMessage(SerialControlException.mesgNoResponse,
				seq));
		}
		// Only the first queued element is checked: a single NAK byte gives -8, a single ACK byte
		// is success, and anything else gives -15.
		byte rcv[] = rs232.rcvQueueElementAt(0);
		logRcv(rcv);
		rs232.rcvQueueRemoveElementAt(0);
		if (rcv.length == 1 && (rcv[0] == (byte) 0x06 || rcv[0] == (byte) 0x15)) {
			if (rcv[0] == (byte) 0x15) throw new SerialControlException(-8,
				errorMessage(SerialControlException.mesgNackBadUse,
				seq));
		} else {
			throw new SerialControlException(-15,
				errorMessage(SerialControlException.mesgBadResponse,
				seq, new String(rcv)));
		}
	}

	@Override
	protected void camDownloadID(CameraState _s) throws SerialControlException {
		Adimec1000MState s = (Adimec1000MState)_s;

		s.temp = 0;
		s.lasterror = 0;
		s.version = "";
		s.build = "";
		isRA1000mDfg = false;
		ismS = false;
		ismD = false;

		try {
			// ID? is queried a second time after a failure, and an exception from the second query
			// is passed to the caller.
			s.version = query("ID?");
		} catch (SerialControlException smtg) {
			s.version = query("ID?");
		}
		try {
			// A failed BS? query leaves build empty and does not stop identification.
			s.build = query("BS?");
	 	} catch (SerialControlException smtg) {}
// The model variant is detected from key strings in the version.
		if (isRA1000m) {
			isRA1000mDfg = s.version.toUpperCase().indexOf("DFG") >= 0;
		}
		// "M/S" or "C/S" in the version sets ismS, and "M/D" or "C/D" sets ismD; the match ignores
		// case.
		if (s.version.toUpperCase().indexOf("M/S") >= 0 ||
			s.version.toUpperCase().indexOf("C/S") >= 0) ismS = true;
		if (s.version.toUpperCase().indexOf("M/D") >= 0 ||
			s.version.toUpperCase().indexOf("C/D") >= 0) ismD = true;

		// A failed or unparsable temperature or error query leaves the value at 0.
		try {
			s.temp = parse(query("TM?"),1)[0];
		} catch (SerialControlException smtg) {
		} catch (NumberFormatException smtg) {
		}
		try {
			s.lasterror = parse(query("ERR?"),1)[0];
		} catch (SerialControlException smtg) {
		} catch (NumberFormatException smtg) {
		}
		super.camDownloadID(s);
	}

	/**
	 * Splits l on ';' into n integers, trimming spaces and one leading '+'. "+12; 34" with n of 2
	 * gives [12, 34]. Fields past n are ignored, and too few fields throw NumberFormatException
	 * through the empty-string check.
	 */
	private int[] parse(String l, int n) throws NumberFormatException {
		int ary[] = new int[n];
		for (int k = 0; (k < n); k++) {
			if (l.length() == 0) throw new NumberFormatException();
			String it = l;
			int c = l.indexOf(';');
			if (c >= 0) {
				it = l.substring(0, c);
				l = l.substring(c + 1);
			} else {
				l = "";
			}
			it = it.trim();
			if (it.length() > 0 && it.charAt(0) == '+') it = it.substring(1);
			ary[k] = Integer.parseInt(it);
		}
		return ary;
	}

	@Override
	protected void camDownloadState(CameraState _s) throws SerialControlException {
		Adimec1000MState s = (Adimec1000MState)_s;
		String dawhat = "";
		String adc = "";
		byte[] data = null;
		try {
			dawhat = "MI?";
			adc = query("MI?");
			s.readout = parse(adc,1)[0] == 1 ? 'r' : 'l';

			dawhat = "OS?";
			adc = query("OS?");
			s.horzScan = parse(adc,1)[0] == 1 ? 'o' : 'n';
			if (is1000m || is1600m) {
				dawhat = "BL?";
				adc = query("BL?");
				int[] p = parse(adc,2);
				s.blackLevel[0] = p[0];
				s.blackLevel[1] = p[1];
			}
			if( ismD ) {
				dawhat = "AG?";
				adc = query("AG?");
				s.gainBalance = parse(adc,1)[0];
			}
			if (is1600m && isColor) {
				dawhat = "GA?";
				adc = query("GA?");
				s.digitalFineGain = parse(adc,1)[0]/100.0;
			} else
			if (is1000m || is1600m || (isRA1000m && ismD && !isRA1000mDfg)) {
				dawhat = "GA?";
				adc = query("GA?");
				s.digitalGain = parse(adc,1)[0];
			} else
			{
				dawhat = "GA?";
				adc = query("GA?");
				s.digitalFineGain = parse(adc,1)[0]/100.0;
			}
			dawhat = "OR?";
			adc = query("OR?");
			s.bits = parse(adc,1)[0];

			dawhat = "EP?";
			adc = query("EP?");
			s.triggerPolarity = parse(adc,1)[0];

			dawhat = "MO?";
			adc = query("MO?");
			// Reverses the MO encoding: 4 and above means dual output, and the low two bits give
			// the video mode, so 6 means dual with Delayed Control.
			int q = parse(adc,1)[0];
			s.outputMode = q >= 4 ? 2 : 1;
			switch( q & 3 ) {
				case 0: s.videoMode = IntX.CC('c', 'm'); break;
				case 1: s.videoMode = IntX.CC('e', 'm'); break;
				case 2: s.videoMode = IntX.CC('e', 'd'); break;
				case 3: s.videoMode = IntX.CC('t', 'd'); break;
			}
			data = new byte[]{(byte)(s.videoMode >> 8 & 0xff), (byte)(s.videoMode >> 0 & 0xff)};

			dawhat = "FP?";
			adc = query("FP?");
			// Step counts are converted back with the current granularity; 3300 steps at
			// granularity 10 give 33.0.
			s.framePeriod = parse(adc,1)[0]*fpGranularity()/1000.0;
			dawhat = "IT?";
			adc = query("IT?");
			s.integratePeriod =  parse(adc,1)[0]*fpGranularity()/1000.0;

			dawhat = "FM?";
			adc = query("FM?");
			// The reply "100;400;1" gives binning 2, offset 100 and 800 lines.
			int fm[] = parse(adc,3);
			s.vertBinning = fm[2] + 1;
			s.vertOffset = fm[0];
			s.vertLines = fm[1]*s.vertBinning;

			if (isRA1000m) {
				dawhat = "OFS?";
				adc = query("OFS?");
				s.outputOffset = parse(adc,1)[0];
			}
			if (is1600m) {
				dawhat = "OP?4";
				adc = query("OP?4");
				s.testImage = parse(adc,1)[0];
			}
			if (is1600m) {
				dawhat = "DPE?";
				adc = query("DPE?");
				// Any reply other than 1 is stored as 0.
				s.dpc = parse(adc,1)[0] == 1 ? 1 : 0;
			}
			if( isColor ) {
				dawhat = "WB?";
				adc = query("WB?");
				int[] p = parse(adc,3);
				s.rgbGain[0] = p[0]/100.0;
				s.rgbGain[1] = p[1]/100.0;
				s.rgbGain[2] = p[2]/100.0;
			}
		} catch (NumberFormatException smtg) {
			throw new SerialControlException(-15,
				errorMessage(SerialControlException.mesgBadResponse,
				dawhat,adc));
		}
		super.camDownloadState(s);
	}

	/**
	 * Like send, but a query is tried up to state.retries more times, and the last failure is
	 * always thrown, never just logged.
	 */
	private String query(String seq) throws SerialControlException {
		int tries = state.retries;
		while( true ) {
			try {
				return query1(seq);
			} catch (SerialControlException e) {
				if( tries > 0 ) {
					tries--;
					continue;
				}
				throw e;
			}
		}
	}

	/**
	 * Waits for a NAK, or for both an ACK and a carriage return. The reply must be ACK, '@',
	 * payload and carriage return, and only the payload is returned; ACK '@' 1 2 CR gives "12". A
	 * lone NAK fails the format check and is reported as a bad response (-15).
	 */
	private String query1(String seq) throws SerialControlException {
		rs232.rcvPollAndQueue();
		rs232.rcvQueueRemoveAllElements();
		rs232.xmt(StringX.getLowBytes(STX + seq + ETX));
		logXmt(STX + seq + ETX);

		long start = System.currentTimeMillis();
		for (; (start + state.timeout > System.currentTimeMillis());) {
			rs232.rcvPollAndQueue();
			rs232.rcvMergeElements();
			if (rs232.rcvHasByte(NAKbyte) || (rs232.rcvHasByte(ACKbyte) && rs232.rcvHasByte(ETXbyte))) {
				break;
			} else {
				rs232.sleep(System.currentTimeMillis() - start < 100 ? 5 : 25);
				if (pan_status != null) pan_status.tickle();
			}
		}
		rs232.rcvMergeElements();
		if (rs232.rcvQueueSize() == 0) {
			throw new SerialControlException(-20,
				errorMessage(SerialControlException.mesgNoResponse,
				seq));
		}
		byte rcv[] = rs232.rcvQueueElementAt(0);
		logRcv(rcv);
		rs232.rcvQueueRemoveElementAt(0);
		if( rcv.length >= 3 && (rcv[0] == ACKbyte) &&
			(rcv[1] == STXbyte) &&
			(rcv[rcv.length - 1] == ETXbyte)) return new String(rcv, 2, rcv.length-2-1);
		else {
			throw new SerialControlException(-15,
				errorMessage(SerialControlException.mesgBadResponse,
				seq, rcv));
		}
	}

	/**
	 * Replays a stream of framed commands through the port. Each segment ends at a carriage return
	 * and loses its first character, the '@'. A final segment without a carriage return is sent as
	 * well, and empty data sends nothing.
	 */
	@Override
	protected boolean camUploadDataStream(byte[] data) throws SerialControlException {
		int q = 0;
		String rest = new String(data);
		while (rest.length() > 0) {
			q = rest.indexOf('\r');
			if (q < 0) break;
			send(null, rest.substring(1, q));
			rest = rest.substring(q + 1, rest.length());
		}
		if( q < 0 ) {
			send(null, rest.substring(1));
		}
		return true;
	}

	/**
	 * Time per FP or IT step: 20 for a 1600 model with ismS, 10 for every other case.
	 */
	private double fpGranularity() {
		if (is1600m) {
			 return ismS ? 20 : 10;
		}
		return 10;
	}

	/**
	 * A card switch only refreshes which widgets are enabled. Input widgets first update the
	 * state, and every sender then goes to muiAction1.
	 */
	@Override
	public void muiAction(Object sender, Object event, Object obj) {
		if (sender == card) { setMuiDisable(state); return; }
		if(sender instanceof MuiInput) getMuiInput(sender);
		super.muiAction1(sender,event);
	}

	/**
	 * A state equal to the one held is ignored. Otherwise s.copy is called with s and the held
	 * state, and the held state is passed to setCameraState.
	 */
	public void setState(Adimec1000MState s) {
		if (this.state.equals(s)) return;
		s.copy(s, this.state);
		super.setCameraState(this.state);
	}

	/**
	 * Returns state.clone() cast to the model's state type, not the held object itself.
	 */
	public Adimec1000MState getState() {
		return (Adimec1000MState)state.clone();
	}

	/**
	 * setStateConstraints divides the result by 1000. vertLines/vertBinning is integer division
	 * before the multiply. On a 1600 model in single-channel output with 1200 lines and binning 1,
	 * the result is 3500+1200*41.5=53300, a minimum of 53.3.
	 */
	protected double infoMinFramePeriod(Adimec1000MState s) {
		if (is1600m) {
			if (s.outputMode == 1) { 
				return 3500.0 + s.vertLines/s.vertBinning * 41.5; 
			} else { 
				return 3500.0 + s.vertLines/s.vertBinning * 21.1; 
			} 
		} else {
			if (s.outputMode == 1) { 
				return 6800.0 + s.vertLines/s.vertBinning * 26.1; 
			} else { 
				return 6800.0 + s.vertLines/s.vertBinning * 13.2; 
			} 
		}
	} 
}
