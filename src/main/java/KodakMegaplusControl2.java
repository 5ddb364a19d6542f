/*
 * Builds and drives a serial control panel for a family of Kodak Megaplus cameras, using the model
 * string given to the constructor to choose which inputs, panels and commands apply. The
 * constructor creates only the inputs the model supports, lays them out on cards, and can call
 * showAndTell to apply constraints, set which inputs are enabled and open the RS-232 channel. User
 * edits go from the inputs into the shared KodakMegaplusState through getMuiInput. They are then
 * clamped by setStateConstraints and setMuiConstraints, and camUploadState sends to the camera
 * only the fields that differ from the previous state. Camera replies arrive through query or
 * send1, are parsed line by line into the same state by downloadStateParseN and
 * downloadStateParse1, and setMuiInput copies that state back into the inputs.
 */
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Each input field below stays null unless the constructor builds it for the current model, so
 * every later method checks for null before using one. A few fields, such as the block,
 * auto-expose, video and temperature inputs, are never assigned in the constructor, so their
 * branches in the state-transfer methods find them null.
 */
class KodakMegaplusControl2 extends CameraControlRS232 {
	/**
	 * The tabbed card panel. The Port card is added first, and harvestCameraSettings starts its
	 * walk at index 1, after that card.
	 */
	MuiCard			card;
	/**
	 * Flip between an empty panel and the Exposure box. setMuiDisable shows the box whenever the
	 * current card is anything other than Port.
	 */
	MuiFlip			flp_panexp;
	MuiTextInput	txt_id;
	MuiOnInput		on_wedge;
	MuiOnInput		on_defectconceal;
	MuiOnInput		on_factorybalance;
	MuiOnInput		on_factoryblack;
	MuiOnInput		on_flatfield;
	MuiOnInput		on_smearcorrection;
	MuiOnInput		on_flushsensor;
	MuiOnInput		on_fastreadmode;
	MuiNumInput		ni_smeartopgain;
	MuiNumInput		ni_smearbtmgain;
	MuiListInput	lst_strobepolarity;
	MuiListInput	lst_gain;
	MuiListInput	lst_triggermode;
	MuiListInput	lst_trigsource;
	MuiListInput	lst_framerate;
	MuiListInput	lst_readout;
	MuiListInput	lst_exposemode;
	MuiListInput	lst_bitdepth;
	MuiListInput	lst_videoformat;
	MuiListInput	lst_shutter;
	MuiListInput	lst_binning;
	MuiNumInput		ni_gainbalance;
	MuiNumInput		ni_blackbalance;
	MuiNumInput		ni_blacklevel;
	MuiNumInput		ni_blackdigitallevel;
	MuiNumInput		ni_transferpulsewidth;
	MuiNumInput		ni_transferpulsedelay;
	MuiNumInput		ni_exposure;
	MuiNumInput		ni_dbgain;
	MuiNumInput		ni_aperture;
	MuiNumInput		ni_temp;
	MuiNumInput		ni_adjustbrightness;
	MuiNumInput		ni_blockstart;
	MuiNumInput		ni_blockstop;
	MuiNumInput		ni_autoexposelevel;
	MuiNumInput		ni_autoexposehadrs;
	MuiNumInput		ni_autoexposevadrs;
	MuiOnInput		on_blockselect;
	MuiOnInput		on_alternateline;
	MuiOnInput		on_videomode;
	MuiOnInput		on_autoexpose;
	MuiOnInput		on_aperturemanual;
	MuiOnInput		on_tpdexposure;
	

	/**
	 * The model string as given. Besides choosing the flags below, the substrings "8bit", "10bit",
	 * "12bit" and "2chan" inside it change the gain list, the readout rules and whether RDM
	 * commands are sent.
	 */
	String cameraModel;
	/**
	 * The constructor sets at most one of these flags. An unrecognised model string leaves them
	 * all false, so only the inputs shared by every model are built and no model-specific panel is
	 * laid out.
	 */
	boolean isES_10;
	boolean isES_310;
	boolean isES_20;
	boolean isES_40;
	boolean isES_10MV;
	boolean is42i;
	boolean is168i;
	boolean is16i;
	boolean is63i;
	boolean is14i;
	/**
	 * Set after the first failed FOP? query, so that the warning is posted once per control object
	 * rather than on every download.
	 */
	boolean warnFOP=false;

	MuiButton			btn_autoexpose;
	//	Serial control parameters
	String				xmtCmndEol="\r\n";		//	xmt end for control commands
	/**
	 * Terminator that query appends to a query. send1 appends xmtCmndEol instead.
	 */
	String				xmtQueryEol="\r\n";		//	xmt end for status and id queries
	/**
	 * Separator that ends the ID in camDownloadID and splits reports in downloadStateParseN.
	 */
	String				rcvEol="\r\n";			//	rcv end of sequence character(s)
	/**
	 * The tab also splits reports in downloadStateParseN, but only when it appears before the next
	 * CR LF.
	 */
	String				rcvEof="\t";			//	rcv alternate end of line
	/**
	 * Milliseconds that query sleeps between polls. A reply counts as complete once at least one
	 * byte has arrived and then a whole interval passes with no new byte.
	 */
	int					queryWaitForMoreCharsTime=50;

	public KodakMegaplusControl2(MuiInputee inputee, KodakMegaplusState theState,
			RS232SerialControlParms serialControl, String cameraModel, int formFlags) {
		// Every override below casts the CameraState it receives to KodakMegaplusState, so only
		// that state type may reach them.
		super(inputee, theState, "Kodak Megaplus", serialControl, 0x38BF, "");
		this.cameraModel = cameraModel;
		// startsWith lets model strings with a suffix, such as one carrying "8bit" or "2chan",
		// still match. The exact string "ES-1.0/MV" is then split off as a model of its own and
		// clears isES_10, so the MV gets none of the ES-1.0 bit-depth, balance or transfer-pulse
		// inputs.
		if (cameraModel.startsWith("ES-1.0")) {
			isES_10 = true;
			setCameraTitle("Kodak ES-1.0");
			if (cameraModel.equals("ES-1.0/MV")) {
				isES_10MV = true;
				isES_10 = false;
				setCameraTitle("Kodak ES-1.0/MV");
			}
		}else
		if (cameraModel.equals("ES-310")) {
			isES_310 = true;
			setCameraTitle("Kodak ES-310");
		}else
		if (cameraModel.startsWith("ES-4.0")) {
			isES_40 = true;
			setCameraTitle("Kodak ES-4.0");
		}else
		if (cameraModel.startsWith("ES-2.0")) {
			isES_20 = true;
			setCameraTitle("Kodak ES-2.0");
		}else
		if (cameraModel.equals("6.3i")) {
			is63i = true;
			setCameraTitle("Kodak 6.3i");
		}else
		if (cameraModel.equals("1.6i")) {
			is16i = true;
			setCameraTitle("Kodak 1.6i");
		}else
		if (cameraModel.equals("16.8i")) {
			is168i = true;
			setCameraTitle("Kodak 16.8i");
		}else
		if (cameraModel.equals("4.2i")) {
			is42i = true;
			setCameraTitle("Kodak 4.2i");
		}else
		if (cameraModel.equals("1.4i")) {
			is14i = true;
			setCameraTitle("Kodak 1.4i");
		}

		//	Serial control parameters and capabilities
		serialControl.baud = 9600;
		// These line settings are written into the caller's serialControl object, replacing
		// whatever it held. They are in place before showAndTell calls rs232open.
		serialControl.bits = 8;
		serialControl.parity = 'n';
		serialControl.stopbits = 10;
		serialControl.flow = 0;
		{
		//
		//	Interface
		//
		MoiFrases	frasesC = new MoiFrases(getClass());
		String tipId = "Identification, as reported by the camera.";
		String tipStatus = "Status, as reported by the camera.";
		String tipManual = "See the Redlake (Kodak) MASD camera's manual for more information.";
		String tipMode = "Adjustment of the camera's operating mode.";

		// Inputs built only for the ES-4.0. Each input wraps a RefIntVar seeded from the state.
		// Boolean state fields are passed as 1 or 0 so that the on/off inputs can hold them, and
		// getMuiInput turns them back into booleans with != 0.
		if (isES_40) {
			lst_binning = new MuiListInput(this, new RefIntVar(theState.binning),
					frasesC, "Binnning", MuiStyle.intWidth, true, 0x0000);
			// Only 1 and 2 are offered, but downloadStateParse1 can store 4 from a BNS 3 report,
			// and camUploadState maps 4 back to 3.
			lst_binning.addItem(frasesC, "1 \u00D7 1", 1);
			lst_binning.addItem(frasesC, "2 \u00D7 2", 2);
			lst_binning.fixVar();
			lst_binning.setTip(frasesC, tipMode+"  "+tipManual);
			on_flushsensor = new MuiOnInput(this, new RefIntVar(theState.flushSensor ? 1 : 0), -1, 1, frasesC,
					"Flush Sensor", true, true, 48);
			on_flushsensor.setTip(frasesC, tipMode+"  "+tipManual);
			on_smearcorrection=new MuiOnInput(this,new RefIntVar(theState.smearCorrection ? 1 : 0),-1,1,frasesC,
					"Smear Correction",true,true,48);
			on_smearcorrection.setTip(frasesC,tipMode+"  "+tipManual);
			// Smear gains are limited to 0–255. setMuiDisable enables them only while smear
			// correction is on, and camUploadState sends SMT and SMB only in that case.
			ni_smeartopgain=new MuiNumInput(this,frasesC,"Smear Top Gain",null,new RefIntVar(theState.smeartopgain),
					new MoiConstraintLong(0,255),new MoiStrLong(10),new MoiIncDecLong(1),MuiStyle.intWidth,-1069481984);
			ni_smeartopgain.setTip(frasesC,tipMode+"  "+tipManual);
			ni_smearbtmgain=new MuiNumInput(this,frasesC,"Smear Bottom Gain",null,new RefIntVar(theState.smearbtmgain),
					new MoiConstraintLong(0,255),new MoiStrLong(10),new MoiIncDecLong(1),MuiStyle.intWidth,-1069481984);
			ni_smearbtmgain.setTip(frasesC,tipMode+"  "+tipManual);
			// fastReadMode is an int in the state, so it is passed without the 1/0 conversion used
			// for the boolean fields.
			on_fastreadmode=new MuiOnInput(this,new RefIntVar(theState.fastReadMode),-1,+1,frasesC,
					"Fast Read Mode",true,true,48);
			on_fastreadmode.setTip(frasesC,tipMode+"  "+tipManual);
		}
		if (isES_40) {
		}
		if (isES_10) {
			lst_bitdepth = new MuiListInput(this, new RefIntVar(theState.bitdepth),
					frasesC, "Pixel Depth", MuiStyle.intWidth, true, 0x0000);
			lst_bitdepth.addItem(frasesC, "8 bits", 8);
			lst_bitdepth.addItem(frasesC, "10 bits", 10);
			lst_bitdepth.fixVar();
			lst_bitdepth.setTip(frasesC, tipMode+"  "+tipManual);
		}
		if (isES_40) {
			// Values are frames per second times 100, so 30 fps is 3000. camUploadState divides by
			// 100 to get the FRS argument, and downloadStateParse1 multiplies FRS replies by 100.
			lst_framerate = new MuiListInput(this, new RefIntVar(theState.framerate00),
					frasesC, "Frame Rate", MuiStyle.intWidth, true, 0x0000);
			lst_framerate.addItem(frasesC, "30 fps", 3000);
			lst_framerate.addItem(frasesC, "15 fps", 1500);
			lst_framerate.addItem(frasesC, "8 fps",   800);
			lst_framerate.addItem(frasesC, "4 fps",   400);
			lst_framerate.fixVar();
			lst_framerate.setTip(frasesC, tipMode+"  "+tipManual);
		}
		// setMuiDisable never makes the ID field editable. Its text comes only from camDownloadID
		// through setMuiInput, and getMuiInput never reads it back.
		txt_id = new MuiTextInput(this, frasesC, "ID", new RefStringVar(theState.id), MuiStyle.intWidth, false, 11);
		txt_id.setTip(frasesC,tipId+"  "+tipManual);

		on_wedge = new MuiOnInput(this, new RefIntVar(theState.displayWedge),
				-1, 1, frasesC, "Display Wedge", true, true, 48);
		on_wedge.setTip(frasesC, tipMode+"  "+tipManual);
		on_defectconceal = new MuiOnInput(this, new RefIntVar(theState.defectConceal ? 1 : 0),
				-1, 1, frasesC, "Defect Conceal", true, true, 48);
		on_defectconceal.setTip(frasesC, tipMode+"  "+tipManual);
		// Only the ES-1.0 and ES-310 get the factory-balance switch. When it is on, camUploadState
		// sends RFS instead of GAB and BKB, and setMuiDisable disables the two balance inputs.
		if (isES_310 || isES_10) {
			on_factorybalance = new MuiOnInput(this, new RefIntVar(theState.factoryBalance ? 1 : 0),
					-1, 1, frasesC, "Factory Channel Balance", true, true, 48);
			on_factorybalance.setTip(frasesC, tipMode+"  "+tipManual);
		}
		lst_strobepolarity = new MuiListInput(this, new RefIntVar(theState.strobepolarity),
				frasesC, "Strobe Polarity", MuiStyle.intWidth, true, 0x0000);
		// The items store the character codes 'P' and 'N'. sendC sends the value back as one
		// character, and downloadStateParse1 stores STP replies as the same character code.
		lst_strobepolarity.addItem(frasesC, "Positive", (int)'P');
		lst_strobepolarity.addItem(frasesC, "Negative", (int)'N');
		lst_strobepolarity.fixVar();
		lst_strobepolarity.setTip(frasesC, tipMode+"  "+tipManual);
		// The gain-balance input is built for every model but is uploaded only for the ES-1.0 and
		// ES-310, and only the ES-1.0 layout places it on a panel.
		ni_gainbalance = new MuiNumInput(this, frasesC,
				"Gain Balance", null, new RefIntVar(theState.gainBalance),
				new MoiConstraintLong(-128, 127), new MoiStrLong(10),
				new MoiIncDecLong(1), MuiStyle.intWidth, -1069481984);
		ni_gainbalance.setTip(frasesC, tipMode+"  "+tipManual);
		if (isES_40 || isES_20) {
			// This preset button is built for the ES-4.0 and the ES-2.0, but only the ES-4.0 adds
			// it to the Status panel. For the ES-4.0, camPreset sends RFS.
			btn_camPresets[0] = new CameraControlPanel.CamPresetsButton(
					0, this, frasesC, "Restore Factory Defaults", 0, 64);
			btn_camPresets[0].setTip(frasesC, tipMode+"  "+tipManual);
		}
		lst_gain = new MuiListInput(this, new RefIntVar(theState.digitalGain),
				frasesC, "Gain", MuiStyle.intWidth, true, 0x0000);
		// Unity is always offered. The extra multipliers depend on the model and on the bit-depth
		// tag in the model string. An ES-4.0 tagged "12bit", or with no tag at all, keeps only
		// Unity, and camUploadState then skips DGN because the list has one item.
		lst_gain.addItem(frasesC, "Unity", 1);
		if (isES_10 || isES_310 || isES_20) {
			lst_gain.addItem(frasesC, "x2", 2);
			lst_gain.addItem(frasesC, "x4", 4);
		}else if (isES_40) {
			if (cameraModel.indexOf("8bit") >= 0) {
				lst_gain.addItem(frasesC, "x2", 2);
				lst_gain.addItem(frasesC, "x4", 4);
				lst_gain.addItem(frasesC, "x8", 8);
				lst_gain.addItem(frasesC, "x16", 16);
			}
			if (cameraModel.indexOf("10bit") >= 0) {
				lst_gain.addItem(frasesC, "x2", 2);
				lst_gain.addItem(frasesC, "x4", 4);
			}
			if (cameraModel.indexOf("12bit") >= 0) {
			}
		}
		lst_gain.fixVar();
		lst_gain.setTip(frasesC, tipMode+"  "+tipManual);
		if (isES_310 || isES_10 || isES_20) {
			// On the ES-2.0 the black balance range is 0–255. On the ES-1.0 and ES-310 it is
			// -128–127.
			ni_blackbalance = new MuiNumInput(this, frasesC,
				"Black Balance", null, new RefIntVar(theState.blackBalance),
				isES_20 ? new MoiConstraintLong(0,255) :
					new MoiConstraintLong(-128, 127),
				new MoiStrLong(10), new MoiIncDecLong(1), MuiStyle.intWidth, -1069481984);
			ni_blackbalance.setTip(frasesC, tipMode+"  "+tipManual);
		}
		// These are the same models for which camUploadState sends BKF or BKE.
		if (isES_10 || isES_310 || is42i || is14i || is168i || is16i || is63i || isES_10MV) {
			on_factoryblack = new MuiOnInput(this, new RefIntVar(theState.factoryBlack ? 1 : 0),
					-1, 1, frasesC, "Factory Black Level", true, true, 48);
			on_factoryblack.setTip(frasesC, tipMode+"  "+tipManual);
		}
		if (isES_40) {
			on_flatfield = new MuiOnInput(this, new RefIntVar(theState.flatfield),
					-1, 1, frasesC, "Flat Field Correction", true, true, 48);
			on_flatfield.setTip(frasesC, tipMode+"  "+tipManual);
			// The range is ±25 %. camUploadState scales it to ±16383 for ADJ, and
			// downloadStateParse1 reverses that scaling.
			ni_adjustbrightness = new MuiNumInput(this, frasesC,
					"Top/Bottom Brighten", null, new RefDblVar(theState.adjustbrightness),
					new MoiConstraintDbl(-25.0,25.0), new MoiStrDbl(102,2,MuiStyle.intWidth),
					new MoiIncDecDbl(1.0), MuiStyle.intWidth, -1069481984);
			ni_adjustbrightness.setUnits(frasesC, "%");
			ni_adjustbrightness.setTip(frasesC, tipMode+"  "+tipManual);
		}
		if (isES_40) {
			// Uploaded as BDE only while the ES-4.0 firmware is older than 2.2, and setMuiDisable
			// uses the same version test.
			ni_blackdigitallevel = new MuiNumInput(this, frasesC,
					"Black Level", null, new RefIntVar(theState.blackdigitallevel),
					new MoiConstraintLong(-1024,1023,'i',2048), new MoiStrLong(10),
					new MoiIncDecLong(1), MuiStyle.intWidth, -732889088);
			ni_blackdigitallevel.setTip(frasesC, tipMode+"  "+tipManual);
		}
		// Built for every model with the wide range -100000–100000. setMuiConstraints narrows it
		// for every model except the ES-2.0, ES-310 and ES-4.0.
		ni_blacklevel = new MuiNumInput(this, frasesC,
			"Black Level", null, new RefIntVar(theState.blackLevel),
			new MoiConstraintLong(-100000, 100000,'i',4096),
			  new MoiStrLong(10), new MoiIncDecLong(1), MuiStyle.intWidth,
			  -732889088);
		ni_blacklevel.setTip(frasesC, tipMode+"  "+tipManual);
		// Gain in dB, 0–24 in steps of 2. setMuiConstraints lowers the maximum to 18 for the
		// 16.8i.
		if (is42i || is168i || is63i || is16i || is14i) {
			ni_dbgain = new MuiNumInput(this, frasesC, "Gain",
					null, new RefIntVar(theState.dbgain),
					new MoiConstraintLong(0, 24,'i',25), new MoiStrLong(10),
					  new MoiIncDecLong(2), MuiStyle.intWidth, -732889088);
			ni_dbgain.setUnits(frasesC, "dB");
			ni_dbgain.setTip(frasesC, tipMode+"  "+tipManual);
		}
		if (isES_10 || isES_40 || isES_20) {
			// Transfer pulse width is 1–5 on the ES-1.0 and 1–10 on the ES-2.0 and ES-4.0.
			ni_transferpulsewidth = new MuiNumInput(this, frasesC,
				"Transfer Pulse Width", null, new RefDblVar(theState.transferpulsewidth),
				isES_10 ? new MoiConstraintDblTime(1.0,5.0) :
					new MoiConstraintDblTime(1.0,10.0),
				new MoiStrDblTime(102,1,MuiStyle.intWidth,1,1,1), new MoiIncDecDbl(1.0),
				MuiStyle.intWidth, -1069481984);
			ni_transferpulsewidth.setTip(frasesC, tipMode+"  "+tipManual);
			// Transfer pulse delay is 1–255 on the ES-1.0 and 0.2–999 otherwise. setMuiConstraints
			// raises the ES-1.0 maximum to 999 once its firmware is 3.23 or later.
			ni_transferpulsedelay = new MuiNumInput(this, frasesC,
				"Transfer Pulse Delay", null, new RefDblVar(theState.transferpulsedelay),
				isES_10 ? new MoiConstraintDblTime(1.0,255.0) :
					new MoiConstraintDblTime(0.2,999.0),
				new MoiStrDblTime(102,1,MuiStyle.intWidth,1,1,1), new MoiIncDecDbl(1.0),
				MuiStyle.intWidth, -1069481984);
			ni_transferpulsedelay.setTip(frasesC, tipMode+"  "+tipManual);
			// When this is on in double-exposure mode, camUploadState sends TPD 0 followed by the
			// exposure. A TPD 0 report turns it back on in downloadStateParse1.
			on_tpdexposure = new MuiOnInput(this,
					new RefIntVar(theState.tpdIsExposure),
				-1, 1, frasesC, "T.P.D. is Exposure", true, true, 48);
			on_tpdexposure.setTip(frasesC, tipMode+"  "+tipManual);
		}
		if (isES_10 || isES_40 || isES_20) {
			// 1 is single channel and 2 is dual channel. setStateConstraints forces 1 on an ES-4.0
			// whose model string lacks "2chan".
			lst_readout = new MuiListInput(this, new RefIntVar(theState.readoutMode),
					frasesC, "Readout Mode", MuiStyle.intWidth, true, 0x00000);
			lst_readout.addItem(frasesC, "Single Channel", 1);
			lst_readout.addItem(frasesC, "Dual Channel", 2);
			lst_readout.fixVar();
			lst_readout.setTip(frasesC, tipMode+"  "+tipManual);
		}
		lst_triggermode = new MuiListInput(this, new RefIntVar(theState.trigMode),
				frasesC, "Trigger Mode", MuiStyle.intWidth, true, 0x00000);
		// Each mode value is the IntX.CC form of a two-letter code. camUploadState passes the
		// stored value to sendCC for MDE, and MDE reports are turned back with the same IntX.CC
		// call, so the list values must keep that form.
		lst_triggermode.addItem(frasesC, "Continuous",
				IntX.CC('C','S') );
		lst_triggermode.addItem(frasesC, "Controlled",
				IntX.CC('C','D') );
		lst_triggermode.addItem(frasesC, "Trigger",
				IntX.CC('T','R') );
		if (isES_10 || isES_40 || isES_20) {
			lst_triggermode.addItem(frasesC, "Trig. Double Exp.",
					IntX.CC('D','E') );
		}
		// The 1.6i, 4.2i and 1.4i all get the same MC0 - MC2 value, added in two separate
		// branches.
		if (is16i) {
			lst_triggermode.addItem(frasesC, "MC0 - MC2",
			IntX.CC('P','I'));
		}
		if (is42i || is14i) {
			lst_triggermode.addItem(frasesC, "MC0 - MC2",
			IntX.CC('P','I'));
		}
		lst_triggermode.fixVar();
		lst_triggermode.setTip(frasesC, tipMode+"  "+tipManual);
		lst_shutter = new MuiListInput(this, new RefIntVar(theState.shutter),
				frasesC, "Shutter", MuiStyle.intWidth, true, 0x00000);
		// The shutter list is built for every model, but only the "i" models place it on a panel
		// and send SHE.
		lst_shutter.addItem(frasesC, "Enabled", IntX.CC('O','N'));
		lst_shutter.addItem(frasesC, "Open", IntX.CC('F','O'));
		lst_shutter.addItem(frasesC, "Closed", IntX.CC('F','C'));
		lst_shutter.fixVar();
		lst_shutter.setTip(frasesC, tipMode+"  "+tipManual);
		// The "i" models start at 1–100000 and all others at 0.1272–32.436. setMuiConstraints
		// replaces these limits for each model it handles.
		if ((is63i || is16i || is168i || is42i || is14i)) {
			ni_exposure = new MuiNumInput(this, frasesC, "Exposure", null,
				new RefDblVar(theState.exposure),
				new MoiConstraintDblTime(1.0, 100000.0,'i',4096),
				new MoiStrDblTime(102,3,MuiStyle.intWidth,7,2,2),
				new MoiIncDecDbl(1.0), MuiStyle.intWidth,
				-732889088);
			ni_exposure.setTip(frasesC, tipMode+"  "+tipManual);
		}else {
			ni_exposure = new MuiNumInput(this, frasesC, "Exposure", null,
				new RefDblVar(theState.exposure),
				new MoiConstraintDblTime(0.1272, 32.436,'i',509),
				new MoiStrDblTime(102,3,MuiStyle.intWidth,7,2,2),
				new MoiIncDecDbl(1.0), MuiStyle.intWidth,
				-732889088);
			ni_exposure.setTip(frasesC, tipMode+"  "+tipManual);
		}
		lst_trigsource = new MuiListInput(this, new RefIntVar(theState.trigSource),
				frasesC, "Trigger Source", MuiStyle.intWidth, true, 0x00000);
		// 'A' and 'E' match the first letter of the AIA and EXT answers that downloadStateParse1
		// stores from TRS reports.
		lst_trigsource.addItem(frasesC, "AIA EXPOSE", (int)'A');
		lst_trigsource.addItem(frasesC, "Panel 'Trigger'", (int)'E');
		lst_trigsource.fixVar();
		lst_trigsource.setTip(frasesC, tipMode+"  "+tipManual);
		lst_exposemode = new MuiListInput(this, new RefIntVar(theState.exposeMode),
				frasesC, "EXPOSE", MuiStyle.intWidth, true, 0x00000);
		// 'O' (Disabled) is uploaded as TRE 0 instead of TRM.
		lst_exposemode.addItem(frasesC, "Rising Edge", (int)'P');
		lst_exposemode.addItem(frasesC, "Falling Edge", (int)'N');
		lst_exposemode.addItem(frasesC, "Disabled", (int)'O');
		lst_exposemode.fixVar();
		lst_exposemode.setTip(frasesC, tipMode+"  "+tipManual);
		if (is168i) {
			// Aperture 0–100 % in steps of 10, for the 16.8i only. camUploadState converts it to
			// APT steps of 100/18 %, and setMuiDisable enables it only when the aperture is not
			// manual.
			ni_aperture = new MuiNumInput(this, frasesC, "Aperture", null,
				new RefIntVar(theState.aperture),
				new MoiConstraintLong(0,100), new MoiStrLong(10),
				new MoiIncDecLong(10), MuiStyle.intWidth,
				-1069481984);
			ni_aperture.setUnits(frasesC, "%");
			ni_aperture.setTip(frasesC, tipMode+"  "+tipManual);
			on_aperturemanual = new MuiOnInput(this, new RefIntVar(theState.aperturemanual ? 1 : 0),
					-1, 1, frasesC, "Aperture Manual", true, true, 48);
			on_aperturemanual.setTip(frasesC, tipMode+"  "+tipManual);
		}
		// Once every input exists, reads them all back into theState, so the state matches what
		// the inputs hold before the panels are laid out.
		getMuiInput(theState, null);

		//
		//	Panels - Card boxes
		//
		MuiPanel pan_ctrl = new MuiPanel(new GridBagLayout());
		// The communication inputs placed on this panel are inherited from the superclass.
		AwtX.gridBagAdd(pan_ctrl,0,-1,1,1, GridBagConstraints.EAST, pck_rs232parm);
		AwtX.gridBagAdd(pan_ctrl,0,-1,1,1, GridBagConstraints.EAST, lst_ctrlmode);
		AwtX.gridBagAdd(pan_ctrl,0,-1,1,1, GridBagConstraints.EAST, ni_timeout);
		AwtX.gridBagAdd(pan_ctrl,0,-1,1,1, GridBagConstraints.EAST, lst_logging,
				MuiStyle.getScaledVerticalInsets(50));
		AwtX.gridBagAdd(pan_ctrl,0,-1,1,1, GridBagConstraints.EAST,
				btn_exportCommands, MuiStyle.getScaledVerticalInsets(25));

		// Panels still null when the cards are added are skipped. pan_gain2 and pan_aoi are never
		// assigned in this constructor, so their cards never appear.
		MuiPanel pan_exp = null;
		MuiPanel pan_exp2 = null;
		MuiPanel pan_gain = null;
		MuiPanel pan_gain2 = null;
		MuiPanel pan_aoi = null;
		MuiPanel pan_trig = null;
		MuiPanel pan_yn = null;
		MuiPanel pan_mode = null;
		MuiPanel pan_id = null;

		// Each model block places only inputs that were built for that model above. The ES-2.0,
		// ES-310 and unrecognised models have no block, so they get only the Port and Status cards
		// and an exposure flip with no Exposure box.
		if (isES_40) {
			pan_exp = new MuiPanel(new GridBagLayout());
			AwtX.gridBagAdd(pan_exp,0,-1,1,1, 1.0,0.0, GridBagConstraints.EAST, GridBagConstraints.NONE,
					ni_exposure);
			// The exposure input's scroll pot is laid out under it and stretched horizontally.
			// harvestCameraSettings later snaps it through flp_panexp.
			AwtX.gridBagAdd(pan_exp,0,-1,1,1, 1.0,0.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
					ni_exposure.getScrollPot(), new Insets (0,0,0,0));

			pan_exp2 = new MuiPanel(new GridBagLayout());
			AwtX.gridBagAdd(pan_exp2,0,-1,1,1, GridBagConstraints.EAST,
					on_tpdexposure);
			AwtX.gridBagAdd(pan_exp2,0,-1,1,1, GridBagConstraints.EAST,
					ni_transferpulsewidth);
			AwtX.gridBagAdd(pan_exp2,0,-1,1,1, GridBagConstraints.EAST,
					ni_transferpulsedelay);
			pan_gain = new MuiPanel(new GridBagLayout());
			AwtX.gridBagAdd(pan_gain,0,-1,1,1, GridBagConstraints.EAST,
					lst_gain);
			AwtX.gridBagAdd(pan_gain,0,-1,1,1, GridBagConstraints.EAST,
					ni_blackdigitallevel);
			AwtX.gridBagAdd(pan_gain,0,-1,1,1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
					ni_blackdigitallevel.getScrollPot(), new Insets (0,0,0,0));
			AwtX.gridBagAdd(pan_gain,0,-1,1,1, GridBagConstraints.EAST,
					ni_adjustbrightness);
			AwtX.gridBagAdd(pan_gain,0,-1,1,1, GridBagConstraints.EAST,
					ni_smeartopgain);
			AwtX.gridBagAdd(pan_gain,0,-1,1,1, GridBagConstraints.EAST,
						ni_smearbtmgain);
			pan_mode = new MuiPanel(new GridBagLayout());
			AwtX.gridBagAdd(pan_mode,0,-1,1,1, GridBagConstraints.EAST,
					lst_triggermode);
			AwtX.gridBagAdd(pan_mode,0,-1,1,1, GridBagConstraints.EAST,
					lst_framerate);
			AwtX.gridBagAdd(pan_mode,0,-1,1,1, GridBagConstraints.EAST,
					lst_exposemode);
			AwtX.gridBagAdd(pan_mode,0,-1,1,1, GridBagConstraints.EAST,
					lst_trigsource);
			AwtX.gridBagAdd(pan_mode,0,-1,1,1, GridBagConstraints.EAST,
					lst_strobepolarity);
			AwtX.gridBagAdd(pan_mode,0,-1,1,1, GridBagConstraints.EAST,
					lst_binning);
			AwtX.gridBagAdd(pan_mode,0,-1,1,1, GridBagConstraints.EAST,
							lst_readout);
			pan_yn = new MuiPanel(new GridBagLayout());
			AwtX.gridBagAdd(pan_yn,0,-1,1,1, GridBagConstraints.EAST,
					on_flatfield);
			AwtX.gridBagAdd(pan_yn,0,-1,1,1, GridBagConstraints.EAST,
					on_smearcorrection);
			AwtX.gridBagAdd(pan_yn,0,-1,1,1, GridBagConstraints.EAST,
					on_flushsensor);
			AwtX.gridBagAdd(pan_yn,0,-1,1,1, GridBagConstraints.EAST,
					on_defectconceal);
			AwtX.gridBagAdd(pan_yn,0,-1,1,1, GridBagConstraints.EAST,
					on_wedge);
			AwtX.gridBagAdd(pan_yn,0,-1,1,1, GridBagConstraints.EAST,
					on_fastreadmode);
		}
		if (is14i) {
			pan_exp = new MuiPanel(new GridBagLayout());
			AwtX.gridBagAdd(pan_exp,0,-1,1,1, 1.0,0.0, GridBagConstraints.EAST, GridBagConstraints.NONE,
					ni_exposure);
			AwtX.gridBagAdd(pan_exp,0,-1,1,1, 1.0,0.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
					ni_exposure.getScrollPot(), new Insets (0,0,0,0));
			pan_gain = new MuiPanel(new GridBagLayout());
			AwtX.gridBagAdd(pan_gain,0,-1,1,1, GridBagConstraints.EAST,
					ni_dbgain);
			AwtX.gridBagAdd(pan_gain,0,-1,1,1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
					ni_dbgain.getScrollPot(), new Insets (0,0,0,0));
			AwtX.gridBagAdd(pan_gain,0,-1,1,1, GridBagConstraints.EAST,
					ni_blacklevel);
			AwtX.gridBagAdd(pan_gain,0,-1,1,1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
					ni_blacklevel.getScrollPot(), new Insets (0,0,0,0));
			AwtX.gridBagAdd(pan_gain,0,-1,1,1, GridBagConstraints.EAST,
					on_defectconceal);
			AwtX.gridBagAdd(pan_gain,0,-1,1,1, GridBagConstraints.EAST,
				on_factoryblack);
			pan_mode = new MuiPanel(new GridBagLayout());
			AwtX.gridBagAdd(pan_mode,0,-1,1,1, GridBagConstraints.EAST,
					lst_triggermode);
			AwtX.gridBagAdd(pan_mode,0,-1,1,1, GridBagConstraints.EAST,
				lst_shutter);
			AwtX.gridBagAdd(pan_mode,0,-1,1,1, GridBagConstraints.EAST,
				lst_exposemode);
			AwtX.gridBagAdd(pan_mode,0,-1,1,1, GridBagConstraints.EAST,
				lst_strobepolarity);
		}
		if (is42i) {
			pan_exp = new MuiPanel(new GridBagLayout());
			AwtX.gridBagAdd(pan_exp,0,-1,1,1, 1.0,0.0, GridBagConstraints.EAST, GridBagConstraints.NONE,
					ni_exposure);
			AwtX.gridBagAdd(pan_exp,0,-1,1,1, 1.0,0.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
					ni_exposure.getScrollPot(), new Insets (0,0,0,0));
			pan_gain = new MuiPanel(new GridBagLayout());
			AwtX.gridBagAdd(pan_gain,0,-1,1,1, GridBagConstraints.EAST,
					ni_dbgain);
			AwtX.gridBagAdd(pan_gain,0,-1,1,1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
					ni_dbgain.getScrollPot(), new Insets (0,0,0,0));
			AwtX.gridBagAdd(pan_gain,0,-1,1,1, GridBagConstraints.EAST,
					ni_blacklevel);
			AwtX.gridBagAdd(pan_gain,0,-1,1,1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
					ni_blacklevel.getScrollPot(), new Insets (0,0,0,0));
			AwtX.gridBagAdd(pan_gain,0,-1,1,1, GridBagConstraints.EAST,
				on_factoryblack);
			AwtX.gridBagAdd(pan_gain,0,-1,1,1, GridBagConstraints.EAST,
					on_defectconceal);
			pan_mode = new MuiPanel(new GridBagLayout());
			AwtX.gridBagAdd(pan_mode,0,-1,1,1, GridBagConstraints.EAST,
					lst_triggermode);
			AwtX.gridBagAdd(pan_mode,0,-1,1,1, GridBagConstraints.EAST,
				lst_shutter);
			AwtX.gridBagAdd(pan_mode,0,-1,1,1, GridBagConstraints.EAST,
				lst_exposemode);
			AwtX.gridBagAdd(pan_mode,0,-1,1,1, GridBagConstraints.EAST,
				lst_strobepolarity);
		}
		if (is168i) {
			pan_exp = new MuiPanel(new GridBagLayout());
			AwtX.gridBagAdd(
				pan_exp, 0, -1, 1, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE,
				ni_exposure);
			AwtX.gridBagAdd(
				pan_exp, 0, -1, 1, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
				ni_exposure.getScrollPot(), new Insets (0,0,0,0));
			pan_gain = new MuiPanel(new GridBagLayout());
			AwtX.gridBagAdd(
				pan_gain, 0, -1, 1, 1, GridBagConstraints.EAST,
				ni_blacklevel);
			AwtX.gridBagAdd(
				pan_gain, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
				ni_blacklevel.getScrollPot(), new Insets (0,0,0,0));
			AwtX.gridBagAdd(
				pan_gain, 0, -1, 1, 1, GridBagConstraints.EAST,
				ni_dbgain);
			AwtX.gridBagAdd(
				pan_gain, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
				ni_dbgain.getScrollPot(), new Insets (0,0,0,0));
			AwtX.gridBagAdd(
				pan_gain, 0, -1, 1, 1, GridBagConstraints.EAST,
				on_factoryblack);
			pan_exp2 = new MuiPanel(new GridBagLayout());
			AwtX.gridBagAdd(
				pan_exp2, 0, -1, 1, 1, GridBagConstraints.EAST,
				on_aperturemanual);
			AwtX.gridBagAdd(
				pan_exp2, 0, -1, 1, 1, GridBagConstraints.EAST,
				ni_aperture);
			pan_mode = new MuiPanel(new GridBagLayout());
			AwtX.gridBagAdd(
				pan_mode, 0, -1, 1, 1, GridBagConstraints.EAST,
				lst_triggermode);
			AwtX.gridBagAdd(
				pan_mode, 0, -1, 1, 1, GridBagConstraints.EAST,
				lst_strobepolarity);
			AwtX.gridBagAdd(
				pan_mode, 0, -1, 1, 1, GridBagConstraints.EAST,
				lst_exposemode);
			AwtX.gridBagAdd(
				pan_mode, 0, -1, 1, 1, GridBagConstraints.EAST,
				lst_shutter);
			AwtX.gridBagAdd(
				pan_mode, 0, -1, 1, 1, GridBagConstraints.EAST,
				on_wedge);
			AwtX.gridBagAdd(
				pan_mode, 0, -1, 1, 1, GridBagConstraints.EAST,
				on_defectconceal);
		}
		if (isES_10) {
			pan_exp = new MuiPanel(new GridBagLayout());
			AwtX.gridBagAdd(pan_exp,0,-1,1,1, 1.0,0.0, GridBagConstraints.EAST, GridBagConstraints.NONE,
					ni_exposure);
			AwtX.gridBagAdd(pan_exp,0,-1,1,1, 1.0,0.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
					ni_exposure.getScrollPot(), new Insets (0,0,0,0));

			pan_gain = new MuiPanel(new GridBagLayout());
			AwtX.gridBagAdd(pan_gain,0,-1,1,1, GridBagConstraints.EAST,
					ni_blacklevel);
			AwtX.gridBagAdd(pan_gain,0,-1,1,1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
					ni_blacklevel.getScrollPot(), new Insets (0,0,0,0));
			AwtX.gridBagAdd(pan_gain,0,-1,1,1, GridBagConstraints.EAST,
					lst_gain);
			AwtX.gridBagAdd(pan_gain,0,-1,1,1, GridBagConstraints.EAST,
					ni_gainbalance);
			AwtX.gridBagAdd(pan_gain,0,-1,1,1, GridBagConstraints.EAST,
					ni_blackbalance);
			AwtX.gridBagAdd(pan_gain,0,-1,1,1, GridBagConstraints.EAST,
					on_factorybalance);
			AwtX.gridBagAdd(pan_gain,0,-1,1,1, GridBagConstraints.EAST,
				on_factoryblack);

			pan_exp2 = new MuiPanel(new GridBagLayout());
			AwtX.gridBagAdd(pan_exp2,0,-1,1,1, GridBagConstraints.EAST,
					ni_transferpulsewidth);
			AwtX.gridBagAdd(pan_exp2,0,-1,1,1, GridBagConstraints.EAST,
					ni_transferpulsedelay);
			AwtX.gridBagAdd(pan_exp2,0,-1,1,1, GridBagConstraints.EAST,
					on_tpdexposure);
			pan_mode = new MuiPanel(new GridBagLayout());
			AwtX.gridBagAdd(pan_mode,0,-1,1,1, GridBagConstraints.EAST,
					lst_triggermode);
			AwtX.gridBagAdd(pan_mode,0,-1,1,1, GridBagConstraints.EAST,
						lst_strobepolarity);
			AwtX.gridBagAdd(pan_mode,0,-1,1,1, GridBagConstraints.EAST,
					lst_exposemode);
			AwtX.gridBagAdd(pan_mode,0,-1,1,1, GridBagConstraints.EAST,
					lst_trigsource);
			AwtX.gridBagAdd(pan_mode,0,-1,1,1, GridBagConstraints.EAST,
					lst_bitdepth);
			AwtX.gridBagAdd(pan_mode,0,-1,1,1, GridBagConstraints.EAST,
					lst_readout);
			AwtX.gridBagAdd(pan_mode,0,-1,1,1, GridBagConstraints.EAST,
					on_wedge);
			AwtX.gridBagAdd(pan_mode,0,-1,1,1, GridBagConstraints.EAST,
					on_defectconceal);
		}
		
		if (isES_10MV) {
			pan_exp = new MuiPanel(new GridBagLayout());
			AwtX.gridBagAdd(pan_exp,0,-1,1,1, 1.0,0.0, GridBagConstraints.EAST, GridBagConstraints.NONE,
					ni_exposure);
			AwtX.gridBagAdd(pan_exp,0,-1,1,1, 1.0,0.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
					ni_exposure.getScrollPot(), new Insets (0,0,0,0));
			pan_gain = new MuiPanel(new GridBagLayout());
			AwtX.gridBagAdd(pan_gain,0,-1,1,1, GridBagConstraints.EAST,
				on_factoryblack);
			AwtX.gridBagAdd(pan_gain,0,-1,1,1, GridBagConstraints.EAST,
				ni_blacklevel);
			AwtX.gridBagAdd(pan_gain,0,-1,1,1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
				ni_blacklevel.getScrollPot(), new Insets (0,0,0,0));
			pan_mode = new MuiPanel(new GridBagLayout());
			AwtX.gridBagAdd(pan_mode,0,-1,1,1, GridBagConstraints.EAST,
					lst_triggermode);
			AwtX.gridBagAdd(pan_mode,0,-1,1,1, GridBagConstraints.EAST,
						lst_strobepolarity);
			AwtX.gridBagAdd(pan_mode,0,-1,1,1, GridBagConstraints.EAST,
					lst_exposemode);
			AwtX.gridBagAdd(pan_mode,0,-1,1,1, GridBagConstraints.EAST,
					lst_trigsource);
			AwtX.gridBagAdd(pan_mode,0,-1,1,1, GridBagConstraints.EAST,
					on_wedge);
			AwtX.gridBagAdd(pan_mode,0,-1,1,1,
					GridBagConstraints.EAST,
					on_defectconceal);
		}
		if (is63i || is16i) {
			pan_exp = new MuiPanel(new GridBagLayout());
			AwtX.gridBagAdd(pan_exp,0,-1,1,1, 1.0,0.0, GridBagConstraints.EAST, GridBagConstraints.NONE,
					ni_exposure);
			AwtX.gridBagAdd(pan_exp,0,-1,1,1, 1.0,0.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
					ni_exposure.getScrollPot(), new Insets (0,0,0,0));
			pan_gain = new MuiPanel(new GridBagLayout());
			AwtX.gridBagAdd(pan_gain,0,-1,1,1, GridBagConstraints.EAST,
					ni_blacklevel);
			AwtX.gridBagAdd(pan_gain,0,-1,1,1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
					ni_blacklevel.getScrollPot(), new Insets (0,0,0,0));
			AwtX.gridBagAdd(pan_gain,0,-1,1,1, GridBagConstraints.EAST,
					ni_dbgain);
			AwtX.gridBagAdd(pan_gain,0,-1,1,1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
					ni_dbgain.getScrollPot(), new Insets (0,0,0,0));
			AwtX.gridBagAdd(pan_gain,0,-1,1,1, GridBagConstraints.EAST,
				on_factoryblack);
			pan_mode = new MuiPanel(new GridBagLayout());
			AwtX.gridBagAdd(pan_mode,0,-1,1,1, GridBagConstraints.EAST,
					lst_triggermode);
			AwtX.gridBagAdd(pan_mode,0,-1,1,1, GridBagConstraints.EAST,
						lst_strobepolarity);
			AwtX.gridBagAdd(pan_mode,0,-1,1,1, GridBagConstraints.EAST,
				lst_shutter);
			AwtX.gridBagAdd(pan_mode,0,-1,1,1, GridBagConstraints.EAST,
				lst_exposemode);
			AwtX.gridBagAdd(pan_mode,0,-1,1,1, GridBagConstraints.EAST,
					on_defectconceal);
		}

		// The Status panel is always built. The inherited save and load buttons are added only
		// when the superclass created them.
		pan_id = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(pan_id,0,-1,1,1, GridBagConstraints.EAST,
				txt_id);
		if (btn_save != null) {
			AwtX.gridBagAdd(pan_id,0,-1,1,1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
			btn_save);
		}
		if (btn_load != null) {
			AwtX.gridBagAdd(pan_id,0,-1,1,1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
			btn_load);
		}
		if (isES_40) {
			AwtX.gridBagAdd(pan_id,0,-1,1,1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
				btn_camPresets[0], MuiStyle.getScaledVerticalInsets());
		}

		// Cards are added in the order Port, Gain, Gain2, Exp, Mode, AOI, Misc, Stat, skipping any
		// panel that is null.
		card = new MuiCard(this, 589824);
		card.addCard(frasesC, "Port", "CamPort", pan_ctrl, "Communication");
		if (pan_gain != null) {
			card.addCard(frasesC, "Gain", "CamGain", pan_gain, "Gain & Offset");
		}
		if (pan_gain2 != null) {
			card.addCard(frasesC, "Gain2", "CamGain2", pan_gain2, "Gain & Offset Options");
		}
		if (pan_exp2 != null) {
			card.addCard(frasesC, "Exp", "CamExp", pan_exp2, "Exposure Options");
		}
		if (pan_mode != null) {
			card.addCard(frasesC, "Mode", "CamMode", pan_mode, "Timing & Mode");
		}
		if (pan_aoi != null) {
			card.addCard(frasesC, "AOI", "CamAOI", pan_aoi, "Region of Interest");
		}
		if (pan_yn != null) {
			card.addCard(frasesC, "Misc", "CamMisc", pan_yn, "Miscellaneous");
		}
		// pan_id is assigned just above, so the Status card is always added.
		if (pan_id != null) {
			card.addCard(frasesC, "Stat", "CamStat", pan_id, "Status");
		}

		// Flip false shows an empty panel and flip true shows the Exposure box. The true flip is
		// registered only when a layout block built pan_exp.
		flp_panexp = new MuiFlip();
		flp_panexp.addFlip(false, new MuiPanel());
		if (pan_exp != null) {
			flp_panexp.addFlip(true,
				new MuiBox1(frasesC, "Exposure", pan_exp, 3407872, .5));
		}
			
		//
		//	Layout
		//
		swingSetLayout(new BorderLayout());
		// The card sits on top, the exposure flip in the centre and the inherited status panel at
		// the bottom.
		swingAdd("North", card);
		swingAdd("Center", flp_panexp);
		swingAdd("South", new MuiBox1(pan_status, 3407872));
		}

		// With NOSHOWANDTELL set, the panel is built without applying constraints or opening the
		// port, so the caller must call showAndTell later.
		if ( (formFlags & NOSHOWANDTELL) == 0) {
			showAndTell();
		}

	}


	/**
	 * Constraints are applied before setMuiDisable because some enable rules read the clamped
	 * state. The port is then opened. If the channel is open or offline and the Port card is
	 * showing, the view moves to the Gain card and shows the Exposure box. Models whose layout
	 * adds no Gain card still reach that call, and any IllegalArgumentException from the card
	 * calls is ignored.
	 */
	public void showAndTell() {
		setStateConstraints(null, state);
		setMuiDisable(state);
		//
		//	Open COM channel
		//
		rs232open(true);
		//
		//	Go to camera controls tab
		//
		try {
			if (isChannelOpenOrOffline()) {
				if (card.getCurrentCardName().equals("Port")) {
					card.setCard("Gain");		//	to touch the card
					flp_panexp.setFlip(true);
				}
			}
		} catch (IllegalArgumentException e) {
		}
	}


	/**
	 * Snaps the exposure flip first, then each card from index 1 upward, so the Port card's
	 * communication settings are not harvested. The loop has no bound of its own: it ends only
	 * when getCardComponent throws IllegalArgumentException, which the empty catch absorbs.
	 */
	@Override
	protected void harvestCameraSettings(RefString rs, Object[] params) {
		//	Harvest scroll pot synchronizers
		snapSettings(rs, params, flp_panexp);
		//	Harvest panel settings
		int i=1;
		try {
			for ( ; ; ) {
				Component c = card.getCardComponent(i);
				snapSettings(rs, params, c);
				i++;
			}
		} catch (IllegalArgumentException e) {
		}
	}	
	

	//
	//	Fix constraints and input values for consistency
	//
	@Override
	protected void setStateConstraints(Object key, CameraState theState) {
		// key is the input that just changed, or null when constraints are applied without an
		// edit, as in showAndTell. ES-4.0 frame-rate conflicts are resolved by changing whichever
		// of frame rate and binning the user did not just pick, and a null key always lowers the
		// frame rate.
		KodakMegaplusState 
		theMPState = (KodakMegaplusState)theState;
		//
		//	TPD as exposure needs ES-1.0 firmware 3.23 or later
		//
		if (isES_10) {
			// The version fields come from camDownloadID, which zeroes them before each IDN?
			// query, so before any ID is read this test fails and TPD-as-exposure is forced off.
			if (!theMPState.isVersionOrLater(3,23,0)) {
				theMPState.tpdIsExposure = 0;
			}
		}
		if (isES_40) {
			// The three checks run in order, and each can feed the next. Example: with readout 1
			// and binning 1, picking 30 fps (key lst_framerate) fails the readout test and falls
			// through to framerate00 = 1500. The second check then sees 1500, readout 1 and
			// binning 1 with key lst_framerate, sets binning to 2, and the result is 15 fps with 2
			// × 2.
			if (theMPState.framerate00 == 3000 && (theMPState.readoutMode == 1 || theMPState.binning == 1)) {
				if (key != null && key.equals(lst_framerate) && theMPState.readoutMode == 2) {
					theMPState.binning = 2;
				}else
				if (key!=null && key.equals(lst_binning) && theMPState.readoutMode == 2) {
					theMPState.framerate00 = 1500;
				}else{
					theMPState.framerate00 = 1500;
				}
			}
			if (theMPState.framerate00 == 1500 && theMPState.readoutMode == 1 && theMPState.binning == 1) {
				if (key != null && key.equals(lst_framerate)) {
					theMPState.binning = 2;
				}else
				if (key!=null && key.equals(lst_binning)) {
					theMPState.framerate00 = 800;
				}else{
					theMPState.framerate00 = 800;
				}
			}
			// 4 fps is allowed here only with binning 1. Picking 4 fps switches binning to 1,
			// while picking 2 × 2 binning, or any other change, raises the rate to 8 fps.
			if (theMPState.framerate00 == 400 && theMPState.binning == 2) {
				if (key != null && key.equals(lst_framerate)) {
					theMPState.binning = 1;
				}else
				if (key!=null && key.equals(lst_binning)) {
					theMPState.framerate00 = 800;
				}else{
					theMPState.framerate00 = 800;
				}
			}
			// isES_40 means the string starts with "ES-4.0", so this test holds exactly when
			// "2chan" is absent. In that case dual-channel readout is turned back into single.
			if (cameraModel.indexOf("2chan") <= 0) {
				//	No such thing as 2chan readouts on 1 channel cameras
				if (theMPState.readoutMode == 2)
					theMPState.readoutMode = 1;
			}
		}
		// The superclass constraints run after the model rules, so they see the adjusted values.
		super.setStateConstraints(key,theMPState);
	}


	@Override
	protected void setMuiConstraints(Object key, CameraState theState) {
		// Each model's limits are applied both to the input, through setConstraintsAndFix, and to
		// the state, by min/max clamping. A downloaded value outside the range is pulled to the
		// nearest limit, so the state never holds a value the input cannot show.
		KodakMegaplusState theMPState = (KodakMegaplusState)theState;
		if (isES_40) {
			double minExposure = 0.098;
			double maxExposure;
			// The ES-4.0 exposure maximum depends on trigger mode and binning. The Trigger mode
			// allows 125. Otherwise binning 1 allows 64.955, binning 2 allows 32.494, and any
			// other binning, such as the 4 stored from BNS 3, allows 16.264. Example: 50.0 with
			// binning 2 is clamped to 32.494.
			if (theMPState.trigMode == IntX.CC('T','R')) {
				maxExposure = 125;
			}else
			if (theMPState.binning == 1) {
				maxExposure=64.955;
			}else
			if (theMPState.binning == 2) {
				maxExposure=32.494;
			}else{
				maxExposure=16.264;
			}
			ni_exposure.setConstraintsAndFix(
				new MoiConstraintDblTime(minExposure, maxExposure,'i',4096));
			theMPState.exposure = Math.min(maxExposure,
					Math.max(minExposure,theMPState.exposure));
		}
		if (is42i || is14i) {
			ni_exposure.setConstraintsAndFix(
				new MoiConstraintDblTime(1.0, 100000.0,'i',4096));
			ni_dbgain.setConstraintsAndFix(
				new MoiConstraintLong(0, 24,'i',25) );
			ni_blacklevel.setConstraintsAndFix(
					new MoiConstraintLong(-2048, 2047,'i',4096) );
			// Example: a downloaded black level of 3000 becomes 2047, and -5000 becomes -2048.
			theMPState.exposure = Math.min(100000.0, Math.max(1.0, theMPState.exposure));
			theMPState.dbgain = Math.min(24, Math.max(0, theMPState.dbgain));
			theMPState.blackLevel = Math.min(2047, Math.max(-2048, theMPState.blackLevel));
		}
		if (is168i) {
			ni_exposure.setConstraintsAndFix(
				new MoiConstraintDblTime(10.0, 100000.0,'i',4096));
			ni_blacklevel.setConstraintsAndFix(
				new MoiConstraintLong(-2048, 2047,'i',4096) );
			ni_dbgain.setConstraintsAndFix(
				new MoiConstraintLong(0, 18,'i',19) );
			theMPState.exposure = Math.min(100000.0, Math.max(10.0, theMPState.exposure));
			theMPState.dbgain = Math.min(18, Math.max(0, theMPState.dbgain));
			theMPState.blackLevel = Math.min(2047, Math.max(-2048, theMPState.blackLevel));
		}
		if (is63i || is16i) {
			ni_exposure.setConstraintsAndFix(
				new MoiConstraintDblTime(1.0, 100000.0,'i',4096));
			ni_blacklevel.setConstraintsAndFix(
					new MoiConstraintLong(-2048, 2047,'i',4096) );
			theMPState.exposure = Math.min(100000.0, Math.max(1.0, theMPState.exposure));
			theMPState.blackLevel = Math.min(2047, Math.max(-2048, theMPState.blackLevel));
		}

		// The ES-1.0/MV always gets the single-channel exposure range, because it has no readout
		// input.
		if (isES_10MV) {
			ni_blacklevel.setConstraintsAndFix(
					new MoiConstraintLong(-2730, 1365,'i',4096) );
			ni_exposure.setConstraintsAndFix(
					new MoiConstraintDblTime(0.1272, 64.872,'i',1019));
			theMPState.blackLevel =
					Math.min(1365, Math.max(-2730, theMPState.blackLevel));
			theMPState.exposure =
					Math.min(64.872, Math.max(0.1272, theMPState.exposure));

		}
		if (isES_10) {
			double minExposure = 0.1272;
			double maxExposure;
			int maxexposecode;
			// Single channel allows up to 64.872 and dual channel up to 32.436. camUploadState
			// divides exposure by 0.0636 for EXE, so 64.872 sends 1020 and the minimum 0.1272
			// sends 2.
			if (theMPState.readoutMode == 1) {
				maxExposure = 64.872;
				maxexposecode = 1019;
			}else {
				maxExposure = 32.436;
				maxexposecode = 509;
			}
			ni_exposure.setConstraintsAndFix(
					new MoiConstraintDblTime(minExposure, maxExposure,'i',maxexposecode));
			theMPState.exposure =
					Math.min(maxExposure, Math.max(minExposure, theMPState.exposure));
			//
			//	Black Level: [-2730, 1365]
			//
			ni_blacklevel.setConstraintsAndFix(
					new MoiConstraintLong(-2730, 1365,'i',4096) );
			theMPState.blackLevel = 
					Math.min(1365, Math.max(-2730, theMPState.blackLevel));
			//
			//	Transfer Pulse Delay
			//
			double minTPD = 1.0;
			// The ES-1.0 accepts delays above 255 only from firmware 3.23, the same version that
			// allows TPD-as-exposure.
			double maxTPD = theMPState.isVersionOrLater(3,23,0) ? 999.0 : 255.0;
			ni_transferpulsedelay.setConstraintsAndFix(
					new MoiConstraintDblTime(minTPD, maxTPD));
			theMPState.transferpulsedelay =
					Math.min(maxTPD, Math.max(minTPD, theMPState.transferpulsedelay));
		}
		super.setMuiConstraints(key, theMPState);
	}	
	

	@Override
	protected void setMuiDisable(CameraState theState) {
		// Most inputs follow enabled, meaning the channel is open or offline. Some also depend on
		// state fields, so this has to run again after the state changes. muiAction calls it when
		// the card changes, and showAndTell calls it after applying constraints.
		KodakMegaplusState theMPState = (KodakMegaplusState)theState;
		boolean enabled = isChannelOpenOrOffline();
		boolean enabled2 = isChannelOpen();
		// The ID field is always inactive, and only the second argument changes with the channel.
		txt_id.setActive(false, enabled ? 3 : 0x0000);

		//
		//	Conditional components
		//
		if (ni_smeartopgain != null) {
			// The smear gains are editable only while smear correction is on, which matches
			// camUploadState sending SMT and SMB only in that case.
			ni_smeartopgain.setActive(enabled && theMPState.smearCorrection, 0);
		}
		if (ni_smearbtmgain != null) {
			ni_smearbtmgain.setActive(enabled && theMPState.smearCorrection, 0);
		}
		if (on_flushsensor != null) {
			on_flushsensor.setActive(enabled, 0);
		}
		if (on_smearcorrection != null) {
			on_smearcorrection.setActive(enabled, 0);
		}
		if (on_fastreadmode != null) {
			on_fastreadmode.setActive(enabled, 0);
		}


		//
		//	Disable operations when interface is off
		//
		if (on_wedge != null) {
			on_wedge.setActive(enabled, 0);
		}
		if (on_defectconceal != null) {
			on_defectconceal.setActive(enabled, 0);
		}
		if (on_factorybalance != null) {
			on_factorybalance.setActive(enabled, 0);
		}
		if (on_factoryblack != null) {
			on_factoryblack.setActive(enabled, 0);
		}
		if (on_blockselect != null) {
			on_blockselect.setActive(enabled, 0);
		}
		if (on_alternateline != null) {
			on_alternateline.setActive(enabled, 0);
		}
		if (on_videomode != null) {
			on_videomode.setActive(enabled, 0);
		}
		// Auto-expose controls are live only in the Continuous trigger mode, whose list value is
		// IntX.CC('C','S').
		if (on_autoexpose != null) {
			on_autoexpose.setActive(
					enabled && theMPState.trigMode == IntX.CC('C','S'),
					0);
		}
		if (lst_strobepolarity != null) {
			lst_strobepolarity.setActive(enabled, 0);
		}
		if (lst_gain != null) {
			lst_gain.setActive(enabled, 0);
		}
		if (lst_bitdepth != null) {
			// Bit depth is editable only when camDownloadID found an ID ending in X, the same idX
			// test that camUploadState uses before sending FOP.
			lst_bitdepth.setActive(enabled && theMPState.idX, enabled ? 4 : 0x0000);
		}
		if (lst_readout != null) {
			lst_readout.setActive(enabled, 0);
		}
		if (lst_triggermode != null) {
			lst_triggermode.setActive(enabled, 0);
		}
		if (lst_trigsource != null) {
			lst_trigsource.setActive(enabled, 0);
		}
		if (lst_framerate != null) {
			lst_framerate.setActive(enabled, 0);
		}
		if (lst_exposemode != null) {
			lst_exposemode.setActive(enabled, 0);
		}
		if (lst_shutter != null) {
			lst_shutter.setActive(enabled, 0);
		}
		if (ni_dbgain != null) {
			ni_dbgain.setActive(enabled, 0);
		}
		if (ni_gainbalance != null) {
			// With factory balance on, camUploadState sends RFS instead of GAB, so the gain
			// balance value would not be used.
			ni_gainbalance.setActive(enabled && !theMPState.factoryBalance, 0);
		}
		// The ES-2.0 has no factory-balance or factory-black switch, so its balance and level
		// inputs depend only on the channel.
		if (isES_20) {
			//	On the ES-2.0 black balance and level don't follow the factory settings
			if (ni_blackbalance != null) {
				ni_blackbalance.setActive(enabled, 0);
			}
			if (ni_blacklevel != null) {
				ni_blacklevel.setActive(enabled, 0);
			}
		}else{
			if (ni_blackbalance != null) {
				ni_blackbalance.setActive(enabled && !theMPState.factoryBalance, 0);
			}
			if (ni_blacklevel != null) {
				ni_blacklevel.setActive(enabled && !theMPState.factoryBlack, 0);
			}
		}
		if (ni_blockstart != null) {
			ni_blockstart.setActive(enabled && theMPState.blockselect, 0);
		}
		if (ni_blockstop != null) {
			ni_blockstop.setActive(enabled && theMPState.blockselect, 0);
		}
		if (ni_autoexposelevel != null) {
			ni_autoexposelevel.setActive(
					enabled && theMPState.autoexpose &&
					theMPState.trigMode == IntX.CC('C','S'),
					0);
		}

		if (ni_autoexposehadrs != null) {
			ni_autoexposehadrs.setActive(
					enabled && theMPState.autoexpose &&
					theMPState.trigMode == IntX.CC('C','S'),
					0);
		}

		if (ni_autoexposevadrs != null) {
			ni_autoexposevadrs.setActive(
					enabled && theMPState.autoexpose &&
					theMPState.trigMode == IntX.CC('C','S'),
					0);
		}
		if (btn_autoexpose != null) {
			btn_autoexpose.setActive(
				enabled && theMPState.autoexpose &&
					theMPState.trigMode == IntX.CC('C','S'),
					0);
		}
		
		// Transfer pulse width is used only in the double-exposure mode, IntX.CC('D','E'), which
		// is the only mode in which camUploadState sends TPW.
		if (ni_transferpulsewidth != null) {
			ni_transferpulsewidth.setActive(
				enabled &&
					theMPState.trigMode == IntX.CC('D','E'),
					0);
		}
		

		if (ni_aperture != null) {
			// A NAK to APT in camUploadState, or an APT MM report, sets aperturemanual, which
			// disables this input.
			ni_aperture.setActive(enabled && !theMPState.aperturemanual, 0);
		}
		if (on_aperturemanual != null) {
			on_aperturemanual.setActive(enabled, 0);
		}
		

		if (lst_videoformat != null) {
			lst_videoformat.setActive(enabled, 0);
		}
		if (lst_binning != null) {
			lst_binning.setActive(enabled, 0);
		}
		if (ni_blackdigitallevel != null) {
			// Matches the upload rule: BDE is sent only while the ES-4.0 firmware is older than
			// 2.2.
			ni_blackdigitallevel.setActive(
				enabled && isES_40 && !theMPState.isVersionOrLater(2,2,0),
				0);
		}
		if (on_flatfield != null) {
			on_flatfield.setActive(enabled, 0);
		}
		if (ni_temp != null) {
			ni_temp.setActive(false, enabled ? 3 : 0x0000);
		}

		if (ni_transferpulsedelay != null) {
			// The delay is editable only in double-exposure mode and only when TPD is not standing
			// in for exposure. In that case TPD 0 is sent and this value is not used.
			ni_transferpulsedelay.setActive(
					enabled &&
					theMPState.trigMode == IntX.CC('D','E') &&
					theMPState.tpdIsExposure == 0,
					0);
		}
		if (on_tpdexposure != null) {
			on_tpdexposure.setActive(
				(enabled && isES_40) ||
				(isES_10 && theMPState.isVersionOrLater(3,23,0)),
				0 );
		}

		if (ni_exposure != null) {
			// Because && binds tighter than ||, exposure is editable in every mode except
			// Controlled and double exposure. In those two modes it is editable only when TPD
			// serves as exposure, matching the two places camUploadState sends EXE.
			ni_exposure.setActive(
				enabled &&
				(theMPState.trigMode != IntX.CC('C','D') &&
				 theMPState.trigMode != IntX.CC('D','E') ||
				 theMPState.tpdIsExposure != 0),
				0);
		}
		if (ni_adjustbrightness != null) {
			ni_adjustbrightness.setActive(
				enabled,
				0);
		}
		
		// The Exposure box is shown on every card except Port. Any IllegalArgumentException from
		// reading the card name is ignored.
		try {
			if (flp_panexp != null) {
				String curCardName = card.getCurrentCardName();
				flp_panexp.setFlip(!curCardName.equals("Port"));
			}
		} catch (IllegalArgumentException e) {
		}
		super.setMuiDisable(theMPState);
	}


	@Override
	protected void getMuiInput(CameraState theState, Object src) {
		// Copies every built input into the state, leaving fields untouched when their input is
		// null. The RefInt and RefDbl casts must match the Ref type given in the constructor:
		// adjustbrightness, for example, was built with RefDblVar and so is read as RefDbl.
		KodakMegaplusState theKodakState = (KodakMegaplusState)theState;
		if (ni_adjustbrightness != null) theKodakState.adjustbrightness = ((RefDbl)ni_adjustbrightness.getTheVar()).get();
		
		if (ni_smeartopgain != null) theKodakState.smeartopgain = ((RefInt)ni_smeartopgain.getTheVar()).get();
		if (ni_smearbtmgain != null) theKodakState.smearbtmgain = ((RefInt)ni_smearbtmgain.getTheVar()).get();
		if (on_flushsensor != null) theKodakState.flushSensor = ( on_flushsensor.getTheVar().get() != 0 );
		if (on_smearcorrection != null) theKodakState.smearCorrection = ( on_smearcorrection.getTheVar().get() != 0);
		// fastReadMode, displayWedge, flatfield and tpdIsExposure are kept as ints, so their
		// values are copied without a != 0 test.
		if (on_fastreadmode != null) theKodakState.fastReadMode = ( on_fastreadmode.getTheVar().get() );

		if (on_wedge != null) theKodakState.displayWedge = ( on_wedge.getTheVar().get() );
		if (on_defectconceal != null) theKodakState.defectConceal = (on_defectconceal.getTheVar().get() != 0);
		if (on_factorybalance != null) theKodakState.factoryBalance = (on_factorybalance.getTheVar().get() != 0);
		if (on_factoryblack != null) theKodakState.factoryBlack = (on_factoryblack.getTheVar().get() != 0);
		if (on_flatfield != null) theKodakState.flatfield = ( on_flatfield.getTheVar().get() );

		if (lst_strobepolarity != null) theKodakState.strobepolarity = lst_strobepolarity.getTheVar().get();
		if (lst_gain != null) theKodakState.digitalGain = lst_gain.getTheVar().get();
		if (lst_triggermode != null) theKodakState.trigMode = lst_triggermode.getTheVar().get();
		if (lst_trigsource != null) theKodakState.trigSource = lst_trigsource.getTheVar().get();
		if (lst_framerate != null) theKodakState.framerate00 = lst_framerate.getTheVar().get();
		if (lst_readout != null) theKodakState.readoutMode = lst_readout.getTheVar().get();
		if (lst_exposemode != null) theKodakState.exposeMode = lst_exposemode.getTheVar().get();
		if (lst_bitdepth != null) theKodakState.bitdepth = lst_bitdepth.getTheVar().get();
		if (lst_videoformat != null) theKodakState.videoformat = lst_videoformat.getTheVar().get();
		if (lst_shutter != null) theKodakState.shutter = lst_shutter.getTheVar().get();
		if (lst_binning != null) theKodakState.binning = lst_binning.getTheVar().get();
		
		if (ni_gainbalance != null) theKodakState.gainBalance = ((RefInt)ni_gainbalance.getTheVar()).get();
		if (ni_blackbalance != null) theKodakState.blackBalance = ((RefInt)ni_blackbalance.getTheVar()).get();
		if (ni_blacklevel != null) theKodakState.blackLevel = ((RefInt)ni_blacklevel.getTheVar()).get();
		if (ni_blackdigitallevel != null) theKodakState.blackdigitallevel = ((RefInt)ni_blackdigitallevel.getTheVar()).get();
		
		if (ni_transferpulsewidth != null) theKodakState.transferpulsewidth = ((RefDbl)ni_transferpulsewidth.getTheVar()).get();
		if (ni_transferpulsedelay != null) theKodakState.transferpulsedelay = ((RefDbl)ni_transferpulsedelay.getTheVar()).get();
		if (ni_exposure != null) theKodakState.exposure = ((RefDbl)ni_exposure.getTheVar()).get();
		if (ni_dbgain != null) theKodakState.dbgain = ((RefInt)ni_dbgain.getTheVar()).get();
		if (ni_aperture != null) theKodakState.aperture = ((RefInt)ni_aperture.getTheVar()).get();
		if (ni_temp != null) theKodakState.temperature = ((RefDbl)ni_temp.getTheVar()).get();
		
		if (ni_blockstart != null) theKodakState.blockstart = ((RefInt)ni_blockstart.getTheVar()).get();
		if (ni_blockstop != null) theKodakState.blockstop = ((RefInt)ni_blockstop.getTheVar()).get();
		if (ni_autoexposelevel != null) theKodakState.autoexposelevel = ((RefInt)ni_autoexposelevel.getTheVar()).get();
		if (ni_autoexposehadrs != null) theKodakState.autoexposehadrs = ((RefInt)ni_autoexposehadrs.getTheVar()).get();
		if (ni_autoexposevadrs != null) theKodakState.autoexposevadrs = ((RefInt)ni_autoexposevadrs.getTheVar()).get();
		

		if (on_blockselect != null) theKodakState.blockselect = (on_blockselect.getTheVar().get() != 0);
		if (on_alternateline != null) theKodakState.alternateline = (on_alternateline.getTheVar().get() != 0);
		if (on_videomode != null) theKodakState.videomode = (on_videomode.getTheVar().get() != 0);
		if (on_autoexpose != null) theKodakState.autoexpose = (on_autoexpose.getTheVar().get() != 0);
		if (on_aperturemanual != null) theKodakState.aperturemanual = (on_aperturemanual.getTheVar().get() != 0);
		if (on_tpdexposure != null) theKodakState.tpdIsExposure = ( on_tpdexposure.getTheVar().get() );
		
		// The superclass reads its own inputs after this class's fields are filled.
		super.getMuiInput(theState, src);
	}




	//
	//	Load camera controls using vars as source
	//
	@Override
	protected void setMuiInput(CameraState theState) {
		// Works in the reverse direction of getMuiInput, turning booleans into 1 or 0. txt_id is
		// refreshed here even though getMuiInput never reads it, because the ID comes only from
		// the camera.
		KodakMegaplusState theKodakState = (KodakMegaplusState)theState;
		
		if (ni_adjustbrightness != null) ni_adjustbrightness.updateVar(theKodakState.adjustbrightness);
		
		if (txt_id != null) txt_id.updateVar(theKodakState.id);
		if (ni_smeartopgain != null) ni_smeartopgain.updateVar(theKodakState.smeartopgain);
		if (ni_smearbtmgain != null) ni_smearbtmgain.updateVar(theKodakState.smearbtmgain);
		if (on_flushsensor != null) on_flushsensor.updateVar(theKodakState.flushSensor ? 1 : 0);
		if (on_smearcorrection != null) on_smearcorrection.updateVar(theKodakState.smearCorrection ? 1 : 0);
		if (on_fastreadmode != null) on_fastreadmode.updateVar(theKodakState.fastReadMode);


		if (on_wedge != null) on_wedge.updateVar(theKodakState.displayWedge);
		if (on_defectconceal != null) on_defectconceal.updateVar(theKodakState.defectConceal ? 1 : 0);
		if (on_factorybalance != null) on_factorybalance.updateVar(theKodakState.factoryBalance ? 1 : 0);
		if (on_factoryblack != null) on_factoryblack.updateVar(theKodakState.factoryBlack ? 1 : 0);
		if (on_flatfield != null) on_flatfield.updateVar(theKodakState.flatfield);
		
		if (lst_strobepolarity != null) lst_strobepolarity.updateVar(theKodakState.strobepolarity);
		if (lst_gain != null) lst_gain.updateVar(theKodakState.digitalGain);
		if (lst_triggermode != null) lst_triggermode.updateVar(theKodakState.trigMode);
		if (lst_trigsource != null) lst_trigsource.updateVar(theKodakState.trigSource);
		if (lst_framerate != null) lst_framerate.updateVar(theKodakState.framerate00);
		if (lst_readout != null) lst_readout.updateVar(theKodakState.readoutMode);
		if (lst_exposemode != null) lst_exposemode.updateVar(theKodakState.exposeMode);
		if (lst_bitdepth != null) lst_bitdepth.updateVar(theKodakState.bitdepth);
		if (lst_videoformat != null) lst_videoformat.updateVar(theKodakState.videoformat);
		if (lst_shutter != null) lst_shutter.updateVar(theKodakState.shutter);
		if (lst_binning!= null) lst_binning.updateVar(theKodakState.binning);
		
		if (ni_gainbalance != null) ni_gainbalance.updateVar(theKodakState.gainBalance);
		if (ni_blackbalance != null) ni_blackbalance.updateVar(theKodakState.blackBalance);
		if (ni_blacklevel != null) ni_blacklevel.updateVar(theKodakState.blackLevel);
		if (ni_blackdigitallevel != null) ni_blackdigitallevel.updateVar(theKodakState.blackdigitallevel);
		
		if (ni_transferpulsewidth != null) ni_transferpulsewidth.updateVar(theKodakState.transferpulsewidth);
		if (ni_transferpulsedelay != null) ni_transferpulsedelay.updateVar(theKodakState.transferpulsedelay);
		if (ni_exposure != null) ni_exposure.updateVar(theKodakState.exposure);
		if (ni_dbgain != null) ni_dbgain.updateVar(theKodakState.dbgain);
		if (ni_aperture != null) ni_aperture.updateVar(theKodakState.aperture);
		if (ni_temp != null) ni_temp.updateVar(theKodakState.temperature);
		
		if (ni_blockstart != null) ni_blockstart.updateVar(theKodakState.blockstart);
		if (ni_blockstop != null) ni_blockstop.updateVar(theKodakState.blockstop);
		if (ni_autoexposelevel != null) ni_autoexposelevel.updateVar(theKodakState.autoexposelevel);
		if (ni_autoexposehadrs != null) ni_autoexposehadrs.updateVar(theKodakState.autoexposehadrs);
		if (ni_autoexposevadrs != null) ni_autoexposevadrs.updateVar(theKodakState.autoexposevadrs);
		

		if (on_blockselect != null) on_blockselect.updateVar(theKodakState.blockselect ? 1 : 0);
		if (on_alternateline != null) on_alternateline.updateVar(theKodakState.alternateline ? 1 : 0);
		if (on_videomode != null) on_videomode.updateVar(theKodakState.videomode ? 1 : 0);
		if (on_autoexpose != null) on_autoexpose.updateVar(theKodakState.autoexpose ? 1 : 0);
		if (on_aperturemanual != null) on_aperturemanual.updateVar(theKodakState.aperturemanual ? 1 : 0);
		if (on_tpdexposure != null) on_tpdexposure.updateVar(theKodakState.tpdIsExposure);

		super.setMuiInput(theState);
	}


	@Override
	protected void camReset(boolean hard) throws SerialControlException {
		// A bare CR LF is sent, then the receiver is polled up to 20 times, 25 ms apart (about
		// half a second), for a CR LF. The loop simply ends if none arrives, and the superclass
		// reset runs in either case.
		rs232.xmt(StringX.getLowBytes("\r\n"));
		logXmt("\r\n");
		for (int i=0; i<20; i++) {
			rs232.rcvPollAndQueue();
			rs232.rcvMergeElements();
			if (rs232.rcvHasCRNL()) {
				break;
			}
			rs232.sleep(25);
		}
		super.camReset(hard);
	}


	@Override
	protected void camPreset(OutputStream os, CameraState theState, int retry) throws SerialControlException {
		KodakMegaplusState theMPState = (KodakMegaplusState)theState;
		if (isES_40) {
			try {
				// The null stream makes send1 use the serial link even when os is given. It waits
				// at least 30 s for "Done". A failure is only logged, so the superclass preset
				// still runs.
				send1(null, "RFS", Math.max(theMPState.timeout, 30000), "Done");
			} catch (SerialControlException e) {
				MuiSystem.theErrorLog.post(this, e);
			}
		}
		super.camPreset(os, theMPState, retry);
	}


	@Override
	protected int camUploadState(OutputStream os, CameraState theState, CameraState oldState) throws SerialControlException {
		// Each block sends a command only when its fields differ from oldState, and a null
		// oldState sends everything the model supports. The blocks run top to bottom, which is the
		// order the commands reach the camera.
		KodakMegaplusState theMPState = (KodakMegaplusState)theState;
		KodakMegaplusState oldMPState = (KodakMegaplusState)oldState;

		//
		//	Channel count/bit depth
		//
		if (isES_10) {
			// FOP is sent only when the ID ends in X. 8 bits sends FOP 2 and 10 bits sends FOP 3,
			// matching downloadStateParse1, where code 2 reads back as 8 and code 3 as 10.
			if (theMPState.idX && (oldMPState == null || theMPState.bitdepth != oldMPState.bitdepth)) {
				if (theMPState.bitdepth == 8) {
					send(os, "FOP 2");
				}else
				if (theMPState.bitdepth == 10) {
					send(os, "FOP 3");
				}
			}

			// RDM is sent only to ES-1.0 models whose string contains "2chan".
			if (cameraModel.indexOf("2chan") >= 0 && (oldMPState == null || theMPState.readoutMode != oldMPState.readoutMode) ) {
				sendI(os, "RDM", theMPState.readoutMode);
			}
		}

		//
		//	Frame rate
		//
		if (isES_40) {
			// Any change to binning, frame rate or readout sends the whole sequence: an interim 8
			// fps, then binning, readout if it changed, and finally the requested rate.
			// setStateConstraints places no binning or readout limit on 8 fps, so the camera
			// passes only through allowed combinations along the way.
			if (
					oldMPState == null ||
					theMPState.binning != oldMPState.binning ||
					theMPState.framerate00 != oldMPState.framerate00 ||
					theMPState.readoutMode != oldMPState.readoutMode
					) {
				sendI(os, "FRS", 8);
				// Binning 4 is sent as BNS 3, which is the reverse of the mapping in
				// downloadStateParse1.
				sendI(os, "BNS", theMPState.binning == 4 ? 3 : theMPState.binning);
				if (oldMPState == null || theMPState.readoutMode != oldMPState.readoutMode) {
					sendI(os, "RDM", theMPState.readoutMode);
				}
				// Example: 1500 is sent as FRS 15.
				sendI(os, "FRS", theMPState.framerate00 / 100);
			}
			if (
					oldMPState == null ||
					theMPState.flushSensor != oldMPState.flushSensor
			   ) {
				send(os, "FSH", theMPState.flushSensor ? "ON" : "OF");
			}
			if (
					oldMPState == null ||
					theMPState.fastReadMode != oldMPState.fastReadMode
			   ) {
				// send logs most errors itself, so this catch sees only the errors that send
				// rethrows. When that happens, fastReadMode is set to 0 so that the state shows
				// fast read as off.
				try {
					send(os, "FAS", theMPState.fastReadMode != 0 ? "ON" : "OF");
				} catch (SerialControlException e) {
					theMPState.fastReadMode = 0;
				}
			}
		}

		//
		//	Wedges
		//
		if (
				(isES_10 || isES_20 || isES_310 || is168i || isES_40 || isES_10MV) &&
				(oldMPState == null || theMPState.displayWedge != oldMPState.displayWedge)
		   ) {
			// Wedge display is sent for every model except the unrecognised ones and the 4.2i,
			// 1.4i, 6.3i and 1.6i.
			send(os, "WDG", theMPState.displayWedge != 0 ? "ON" : "OF");
		}

		//
		//	Smear Correction
		//
		if (
				isES_40 &&
				(
				oldMPState == null ||
				theMPState.smearCorrection != oldMPState.smearCorrection ||
				theMPState.smeartopgain != oldMPState.smeartopgain ||
				theMPState.smearbtmgain != oldMPState.smearbtmgain
				)
		   ) {
			// SMC is resent when either gain changes, even while correction is off, but SMT and
			// SMB follow only when it is on.
			send(os, "SMC", theMPState.smearCorrection ? "ON" : "OF");
			if (theMPState.smearCorrection) {
				sendI(os, "SMT", theMPState.smeartopgain);
				sendI(os, "SMB", theMPState.smearbtmgain);
			}
		}

		//
		//	Defect Concealment
		//
		if (
				(isES_10 || isES_20 || is63i || is16i || is168i || is42i || is14i || isES_40 || isES_10MV) &&
				(oldMPState == null || theMPState.defectConceal != oldMPState.defectConceal)
		   ) {
			send(os, "DEF", theMPState.defectConceal ? "ON" : "OF");
		}

		//
		//	To adjust brightness
		//
		if (
				isES_40 &&
				(oldMPState == null || theMPState.adjustbrightness != oldMPState.adjustbrightness)
		   ) {
			try {
				// Example: 12.5 % becomes 12.5 × 16383 / 25 = 8191.5, and the cast sends ADJ 8191.
				// downloadStateParse1 reads that back as 8191 × 25 / 16383 ≈ 12.499.
				sendI(os, "ADJ", (int)(theMPState.adjustbrightness*16383/25.0));
			} catch (SerialControlException e) {
				MuiSystem.theErrorLog.post(this, e);
			}
		}
		
		//
		//	16.8i Aperture
		//
		if (
				is168i &&
				(
				 oldMPState == null ||
				 theMPState.aperture != oldMPState.aperture ||
				 theMPState.aperturemanual != oldMPState.aperturemanual
				 )
				) {
			try {
				// In manual mode no APT is sent, although a change to aperturemanual alone still
				// enters this block.
				if (!theMPState.aperturemanual) {
					// Example: 50 % / 5.5555… = 9.0, so APT 9 is sent, and 100 % sends 18.
					// downloadStateParse1 turns 9 back into round(9 × 100 / 18.0) = 50.
					int apt = IntX.round(theMPState.aperture / 5.555555555555555);
					send1(os, "APT " + Integer.toString(apt), Math.max(theMPState.timeout, 1000));
				}
			} catch (SerialControlException e) {
				// A bad-response error, code -15, marks the aperture as manual. Codes below -15
				// are rethrown only when logging is 0 or the code is the no-response -20. All
				// other errors, including the -5 range and -8 usage rejections, are only logged.
				if (e.code == -15) {
					// NAK
					theMPState.aperturemanual = true;
				}else
				if (e.code <= -15 &&
						(theMPState.logging == 0L || e.code == -20)
						) {
					throw e;
				}else{
					MuiSystem.theErrorLog.post(this, e);
				}
			}
		}

		//
		//	Strobe Polarity
		//
		if (
				oldMPState == null ||
				theMPState.strobepolarity != oldMPState.strobepolarity
		   ) {
			// Strobe polarity is sent for every model as one character.
			sendC(os, "STP", theMPState.strobepolarity);
		}

		//
		//	Gain Balance
		//
		if (isES_10 || isES_310) {
			if (
					oldMPState == null ||
					theMPState.factoryBalance != oldMPState.factoryBalance ||
					theMPState.gainBalance != oldMPState.gainBalance ||
					theMPState.blackBalance != oldMPState.blackBalance
			   ) {
				// RFS restores the factory balance and replaces the GAB/BKB pair. It is resent
				// whenever any balance value changes while factory balance is on.
				if (theMPState.factoryBalance) {
					send(os, "RFS");
				}else{
					sendI(os, "GAB", theMPState.gainBalance);
					sendI(os, "BKB", theMPState.blackBalance);
				}
			}
			if (
					oldMPState == null ||
					theMPState.digitalGain != oldMPState.digitalGain
			   ) {
				sendI(os, "DGN", theMPState.digitalGain);
			}
		}
		

		//
		//	Black Level
		//
		if (
				(isES_10 || isES_310 || is42i || is14i || is168i || is16i || is63i || isES_10MV)
				&& (oldMPState == null
						|| theMPState.factoryBlack != oldMPState.factoryBlack
						|| theMPState.blackLevel != oldMPState.blackLevel)
		) {
			// BKF selects the factory black level. Otherwise BKE carries the user level, which
			// setMuiConstraints has already clamped.
			if (theMPState.factoryBlack) {
				send(os, "BKF");
			} else {
				sendI(os, "BKE", theMPState.blackLevel);
			}
		}


		if (isES_40) {
			if (
					(oldMPState == null ||
					 theMPState.blackdigitallevel != oldMPState.blackdigitallevel) &&
					 !theMPState.isVersionOrLater(2,2,0)
					) {
				// The firmware test is checked on every upload, so BDE stops being sent as soon as
				// an ID reporting 2.2 or later has been parsed.
				sendI(os, "BDE", theMPState.blackdigitallevel);
			}
			// lst_gain is built for every model, so it is never null here. With only Unity listed,
			// DGN is never sent.
			if (lst_gain.getLength()>1 &&
					(oldMPState == null ||
					theMPState.digitalGain != oldMPState.digitalGain)
					) {
				sendI(os, "DGN", theMPState.digitalGain);
			}
			if (oldMPState == null ||
					theMPState.flatfield != oldMPState.flatfield) {
				// Only a flatfield value of exactly 1 sends ON.
				send(os, "OGC", theMPState.flatfield==1?"ON":"OF");
			}
		}


		//
		//	Trigger mode
		//
		if (
				oldMPState == null ||
				theMPState.trigMode != oldMPState.trigMode
		   ) {
			// The trigger mode is sent for every model as the two characters sendCC takes from the
			// stored value.
			sendCC(os, "MDE", theMPState.trigMode);
		}
		

		if (is63i || is16i || is168i || is42i || is14i) {
			if (
					oldMPState == null ||
					theMPState.shutter != oldMPState.shutter
			) {
				// Shutter and dB gain are sent only for the "i" models, which are the only models
				// that place these inputs on a panel.
				sendCC(os, "SHE", theMPState.shutter);
			}
			if (oldMPState == null ||
					theMPState.dbgain != oldMPState.dbgain
					) {
				sendI(os, "GAE", theMPState.dbgain);
			}
		}
		

		if (isES_10 || isES_20 || isES_40) {
		// This block runs only in double-exposure mode. Switching into that mode also counts as a
		// change, so every TPD, TPW and exposure value is sent on entry.
		if (
			   (
				oldMPState == null ||
				theMPState.transferpulsedelay != oldMPState.transferpulsedelay ||
				theMPState.transferpulsewidth != oldMPState.transferpulsewidth ||
				theMPState.exposure != oldMPState.exposure ||
				theMPState.tpdIsExposure != oldMPState.tpdIsExposure ||
				theMPState.trigMode != oldMPState.trigMode
			   ) &&
			   theMPState.trigMode == IntX.CC('D','E')
			) {
			// TPD 0 signals that exposure replaces the transfer pulse delay. The ES-1.0 takes
			// exposure in steps of 0.0636 (1.272 sends EXE 20), while the ES-4.0 and ES-2.0 take
			// three decimals.
			if (theMPState.tpdIsExposure != 0 ) {
				sendI(os, "TPD", 0);
				if (isES_10) {
					sendI(os, "EXE", IntX.round(theMPState.exposure/0.0636));
				}else
				if (isES_40 || isES_20) {
					send(os, "EXE", MuiPeer.doubleToFF(theMPState.exposure, 3));
				}
			}else{
				if (isES_10) {
					sendI(os, "TPD", (int)theMPState.transferpulsedelay);
				}else{
					// Delays of 100 or more are sent as integers (150.7 sends TPD 150). Smaller
					// delays keep one decimal, so 12.3 is sent as written.
					if (theMPState.transferpulsedelay >= 100.0) {
						sendI(os, "TPD", (int)theMPState.transferpulsedelay);
					}else{
						send(os, "TPD", MuiPeer.doubleToFF(theMPState.transferpulsedelay, 1) );
					}
				}
			}
			if (isES_10) {
				// A fractional width such as 2.5 is sent as-is only on ES-1.0 firmware 3.26 or
				// later. Otherwise it is truncated, so 2.5 sends TPW 2.
				if (theMPState.isVersionOrLater(3,26,0) &&
						Math.floor(theMPState.transferpulsewidth) != theMPState.transferpulsewidth) {
					send(os, "TPW", MuiPeer.doubleToFF(theMPState.transferpulsewidth, 1) );
				}else{
					sendI(os, "TPW", (int)theMPState.transferpulsewidth);
				}
			}else{
				sendI(os, "TPW", (int)theMPState.transferpulsewidth);
			}
		}
		}

		//
		//	Trigger source
		//
		if ( (
				(isES_10 || isES_20 || isES_310 || isES_10MV)
			) &&
				(
			  oldMPState == null ||
				theMPState.trigSource != oldMPState.trigSource ||
				theMPState.exposeMode != oldMPState.exposeMode
			   )
		   ) {
			// AIA is followed by TRE 0 when EXPOSE is Disabled, or by TRM with P or N. EXT sends
			// no EXPOSE setting at all.
			if (theMPState.trigSource == 'A') {
				send(os, "TRS", "AIA");
				if (theMPState.exposeMode == 'O') {
					sendC(os, "TRE", '0');
				}else{
					sendC(os, "TRM", theMPState.exposeMode);
				}
			}else{
				send(os, "TRS", "EXT");
			}
		}
		//
		//	Trigger source (ES-4.0)
		//
		if (isES_40) {
					// Same sequence as above for the ES-4.0, except that any error send rethrows
					// for TRS is discarded, so the TRE or TRM that follows for AIA is still sent.
					if (oldMPState == null ||
							theMPState.trigSource != oldMPState.trigSource ||
							theMPState.exposeMode != oldMPState.exposeMode) {
						if (theMPState.trigSource == 'A') {
							try {
								send(os, "TRS", "AIA");
							} catch (SerialControlException e) {
							}
							if (theMPState.exposeMode == 'O') {
								sendC(os, "TRE", '0');
							} else {
								sendC(os, "TRM", theMPState.exposeMode);
							}
						} else {
							try {
								send(os, "TRS", "EXT");
							} catch (SerialControlException e) {
							}
						}
					}
		}

		// The "i" models send only the EXPOSE edge setting, never TRS.
		if (is63i || is16i || is168i || is42i || is14i) {
			if (oldMPState == null ||
			theMPState.exposeMode != oldMPState.exposeMode) {
				if (theMPState.exposeMode == 'O') {
					sendC(os, "TRE", '0');
				} else {
					sendC(os, "TRM", theMPState.exposeMode);
				}
			}
		}
		// Exposure outside the Controlled and double-exposure modes is sent here. Double exposure
		// is handled in the TPD block above, and Controlled mode never sends EXE.
		if (
			    (
				oldMPState == null ||
				theMPState.exposure != oldMPState.exposure ||
				theMPState.trigMode != oldMPState.trigMode
			   ) &&
				(
			 	theMPState.trigMode != IntX.CC('C','D') &&
			 	theMPState.trigMode != IntX.CC('D','E')
				)
		   ) {
			if (isES_10 || isES_10MV) {
				// The ES-1.0 and ES-1.0/MV take steps of 0.0636. The "i" models take whole units,
				// truncated, so 12.9 sends EXE 12. The ES-310, ES-4.0 and ES-2.0 take three
				// decimals. An unrecognised model sends nothing.
				sendI(os, "EXE", IntX.round(theMPState.exposure/0.0636));
			} else if (is63i || is16i || is168i || is42i || is14i) {
				sendI(os, "EXE", (int) theMPState.exposure);
			} else if (isES_310 || isES_40 || isES_20) {
				send(os, "EXE", MuiPeer.doubleToFF(theMPState.exposure, 3));
			}
		}


		//
		//	Updates by superclass
		//
		return super.camUploadState(os, theMPState, oldMPState);
	}

	/**
	 * Joins the command and its value with one space, so ("WDG", "ON") sends "WDG ON".
	 */
	private void send(OutputStream output, String cmd, String val) throws SerialControlException {
		send(output, cmd + ' ' + val);
	}

	/**
	 * Sends bits 16–23, 8–15 and 0–7 of val as three characters, highest first.
	 */
	private void sendCCC(OutputStream output, String cmd, int val) throws SerialControlException {
		char	chars[] = new char[3];
		chars[0] = (char)((val>>16) & 0xFF);
		chars[1] = (char)((val>> 8) & 0xFF);
		chars[2] = (char)((val>> 0) & 0xFF);
		send(output, cmd, new String(chars));
	}

	/**
	 * Sends bits 8–15 and then bits 0–7 of val as two characters. This is how MDE and SHE values
	 * reach the camera.
	 */
	private void sendCC(OutputStream output, String cmd, int val) throws SerialControlException {
		char	chars[] = new char[2];
		chars[0] = (char)((val>> 8) & 0xFF);
		chars[1] = (char)((val>> 0) & 0xFF);
		send(output, cmd, new String(chars));
	}

	/**
	 * Sends only the low byte as one character, so 'P' gives "STP P" and '0' gives "TRE 0".
	 */
	private void sendC(OutputStream output, String cmd, int val) throws SerialControlException {
		char	chars[] = new char[1];
		chars[0] = (char)((val>> 0) & 0xFF);
		send(output, cmd, new String(chars));
	}

	/**
	 * Sends val in decimal, so -5 gives "BKE -5".
	 */
	private void sendI(OutputStream output, String cmd, int val) throws SerialControlException {
		send(output, cmd, Integer.toString(val));
	}

	/**
	 * With a null stream, send1 waits for a reply. The wait is at least 4 s for the slower ES-4.0
	 * commands and at least 500 ms for everything else.
	 */
	private void send(OutputStream output, String cmd) throws SerialControlException {
			try {
				//	These ES-4.0 commands take longer to answer
				if (isES_40 && (cmd.startsWith("DGN") ||
								cmd.startsWith("OGC") ||
								cmd.startsWith("ADJ"))
						) {
					send1(output, cmd, Math.max(state.timeout, 4000));
				}else{
					send1(output, cmd, Math.max(state.timeout, 500));
				}
			} catch (SerialControlException e) {
				// On the ES-4.0 only codes at or below -21 propagate. Of the codes send1 raises,
				// that is only the -22 stream-write failure, so no reply (-20) or a bad reply
				// (-15) is just logged. Other models propagate -15, -20 and -22, and log the -5
				// range and -8 usage rejections.
				if (isES_40 && e.code <= -21){
					throw e;
				}else if (!isES_40 && e.code <= -15) {
					throw e;
				}else{
					MuiSystem.theErrorLog.post(this, e);
				}
			}
	}

	//
	//	Send command, queue response chars
	//
	private void send1(OutputStream output, String cmd, int timeout) throws SerialControlException {
		// With an output stream, the command and its terminator are written straight to the stream
		// and no reply is read. A write failure becomes code -22.
		if (output != null) {
			//	Bypass transmission queue
			try {
				output.write(StringX.getLowBytes(cmd));
				output.write(StringX.getLowBytes(xmtCmndEol));
			} catch (IOException e) {
				throw new SerialControlException(-22,
					errorMessage(SerialControlException.mesgIO, e.getMessage()) );
			}
			return;
		}

		//
		//	Write the command
		//
		rs232.rcvPollAndQueue();
		// Emptying the queue first stops bytes left over from an earlier exchange from being taken
		// as this command's reply.
		rs232.rcvQueueRemoveAllElements();		//	Flush rcv queue
		
		rs232.xmt(StringX.getLowBytes(cmd+xmtCmndEol));
		logXmt(cmd + xmtCmndEol);
		//
		//	Collect part of the response
		//
		long maxTime = System.currentTimeMillis()+timeout;
		// Polls until a CR LF has arrived or the timeout passes, sleeping 5 ms per pass and
		// tickling the status panel so it stays live during the wait.
		for ( ; ; ) {
			//	Poll for camera responses
			rs232.rcvPollAndQueue();
			rs232.rcvMergeElements();
			if (rs232.rcvHasCRNL()) {
				break;
			}
			//	Wait for more data
			rs232.sleep(5);
			//	Again poll for camera responses
			rs232.rcvPollAndQueue();
			//
			//	See if we're out of time and should give up yet.
			//
			if (pan_status != null) {
				pan_status.tickle();
			}
			if (!(System.currentTimeMillis() < maxTime)) {
				break;
			}
		}
		//
		//	Whatever we have is our response
		//
		rs232.rcvMergeElements();
		// No bytes at all means no response, code -20. Partial data without a CR LF still goes on
		// to be checked below.
		if (rs232.rcvQueueSize() == 0) {
			throw new SerialControlException(-20,
					errorMessage(SerialControlException.mesgNoResponse, cmd));
		}
		
		// Only the first merged element is examined and then removed. Anything queued after it is
		// left for the next command to clear.
		byte
		elem[] = rs232.rcvQueueElementAt(0);
		logRcv( elem );
		rs232.rcvQueueRemoveElementAt(0);

		//
		//	Check for the plain CR LF acknowledgement first
		//
		if (elem.length == 2 &&
  		(elem[0] == (int)'\r') &&
  		(elem[1] == (int)'\n')
	   ) {
			return;
		}
		// Any reply other than a bare CR LF counts as a failure. Text containing E- or ERROR-
		// together with -ARG gives -5 (range), together with -USAGE gives -8 (usage), and
		// everything else gives -15, so "E-ARG" raises -5.
		String value = new String(elem);

		//
		//	Check for registered errors
		//
		value = StringX.toNoSpace(value.toUpperCase());
		if (value.indexOf("E-")>=0 || value.indexOf("ERROR-")>=0) {
			if (value.indexOf("-ARG")>=0) {
				throw new SerialControlException(-5,
					errorMessage(SerialControlException.mesgNackRange, cmd, new String(elem)) );
			}else
			if (value.indexOf("-USAGE")>=0) {
				throw new SerialControlException(-8,
						errorMessage(SerialControlException.mesgNackBadUse, cmd, new String(elem)) );
			}
		}
		throw new SerialControlException(-15,
				errorMessage(SerialControlException.mesgBadResponse, cmd, new String(elem)) );
	}

	//
	//	Send command, wait for a response containing the expected text
	//
	private void send1(OutputStream output, String cmd, int timeout, String expected) throws SerialControlException {
		// This form is used for commands whose answer is a known word, such as RFS answering
		// "Done". The stream bypass works exactly as in the other send1.
		if (output != null) {
			//	Bypass transmission queue
			try {
				output.write(StringX.getLowBytes(cmd));
				output.write(StringX.getLowBytes(xmtCmndEol));
			} catch (IOException e) {
				throw new SerialControlException(-22,
					errorMessage(SerialControlException.mesgIO, e.getMessage()) );
			}
			return;
		}
		//
		//	Write the command
		//
		rs232.rcvPollAndQueue();
		rs232.rcvQueueRemoveAllElements();		//	Flush rcv queue
		rs232.xmt(StringX.getLowBytes(cmd+xmtCmndEol));
		logXmt(cmd + xmtCmndEol);
		//
		//	Collect part of the response
		//
		long maxTime = System.currentTimeMillis()+timeout;
		for ( ; ; ) {
			//	Poll for camera responses
			rs232.rcvPollAndQueue();
			rs232.rcvMergeElements();
			// Each pass looks only at the first merged element for the expected text, so the text
			// has to arrive within that element.
			if (rs232.rcvQueueSize() > 0) {
				String elem0 = new String( rs232.rcvQueueElementAt(0) );
				logRcv( elem0 );
				if (elem0.indexOf(expected)>=0) {
					//	Still can't count on seeing the last of it all
					//	Stay around (up to a second) until we don't receive anything for a while
					int firstCount = rs232.rcvCount();
					int sampleLast = firstCount;
					long quietTime = System.currentTimeMillis()+1000L;
					while (System.currentTimeMillis() < quietTime) {
						rs232.sleep(50);
						rs232.rcvPollAndQueue();
						if (sampleLast != firstCount &&
							sampleLast == rs232.rcvCount() &&
							!rs232.rcvHasDataUnread()) {
							break;
						}
						sampleLast = rs232.rcvCount();
					}
					return;
				}
			}
			//	Wait for more data
			rs232.sleep(5);
			//	Again poll for camera responses
			rs232.rcvPollAndQueue();
			//
			//	See if we're out of time and should give up yet.
			//
			if (pan_status != null) {
				pan_status.tickle();
			}
			if (!(System.currentTimeMillis() < maxTime)) {
				break;
			}
		}
		//
		//	Whatever we have is our response
		//
		if (rs232.rcvQueueSize() == 0) {
			// When the timeout passes, an empty queue gives -20. Data that never contained the
			// expected text gives -15.
			throw new SerialControlException(-20,
					errorMessage(SerialControlException.mesgNoResponse, cmd));
		}
		throw new SerialControlException(-15,
				errorMessage(SerialControlException.mesgBadResponse, cmd));
	}


	@Override
	protected void camDownloadID(CameraState theState) throws SerialControlException {
		KodakMegaplusState theMPState = (KodakMegaplusState)theState;
		
		theMPState.id = "";

		theMPState.idX = false;
		theMPState.temperature = 0.0;
		for (int i=0; i<theMPState.version.length; i++) {
			theMPState.version[i] = 0;
		}
			String value = query("IDN?", theMPState.timeout);
			if (value.indexOf(rcvEol) >= 0) {
				// The ID is the text before the first CR LF. If the reply has no CR LF, the ID
				// stays empty and no version is parsed.
				theMPState.id = value.substring(0, value.indexOf(rcvEol));
				// An ID whose last character is X or x sets idX, which enables bit-depth control
				// and FOP uploads on the ES-1.0.
				if (theMPState.id.length()>0 &&
				    Character.toUpperCase(theMPState.id.charAt(theMPState.id.length()-1))=='X'
					)
					theMPState.idX = true;
				try {
					//	Look for the last "v<digits>" in the ID and parse the dotted version after it
					for (int parse = theMPState.id.length()-3; parse>=0; ) {
						// The scan runs backward from the third-last character looking for a v
						// followed by a digit. Example for "CAM v3.23": it finds the v at index 4,
						// reads 3 into version[0], steps past the dot, reads 23 into version[1],
						// and stops at the end of the string.
						if (Character.isDigit(theMPState.id.charAt(parse))) {
							parse--;
							continue;
						}
						if ( (theMPState.id.charAt(parse+1) == 'v' || theMPState.id.charAt(parse+1) == 'V') &&
						      Character.isDigit(theMPState.id.charAt(parse+2))
							) {
							parse += 2;		//	resume looking at last_digit
							stop_parsing: {
								for (int i=0; i<theMPState.version.length; i++) {
									int last_digit = parse;
									while (last_digit <= theMPState.id.length()) {
										if (last_digit == theMPState.id.length() || !
											Character.isDigit(theMPState.id.charAt(last_digit)) ) {
											if (last_digit != parse) {
											// Each dotted part fills the next version slot.
											// Parsing stops at the first character that is not a
											// dot, and parts beyond the array's length are
											// ignored. A NumberFormatException, for example from a
											// part too long for an int, is caught below and keeps
											// the parts already stored.
											theMPState.version[i] = Integer.valueOf(theMPState.id.substring(parse, last_digit));
											}
											if (last_digit == parse || last_digit == theMPState.id.length() ||
											    theMPState.id.charAt(last_digit) != '.') {
												break stop_parsing;
											}
											parse = last_digit+1;
											break;
										}
										last_digit++;
									}
								}
							}
							break;
						}
						parse--;
					}
				} catch (NumberFormatException e) {
				}
			}

		if (isES_40) {
		}
		super.camDownloadID(theMPState);
	}
		

	//
	//	Download camera settings
	//
	@Override
	protected void camDownloadState(CameraState theState) throws SerialControlException {
		KodakMegaplusState theMPState = (KodakMegaplusState)theState;
			// STS? returns the full status report, which is split into lines and parsed. The
			// ES-4.0 also reports OGC separately.
			String value = query("STS?", theMPState.timeout);
			downloadStateParseN(value, theMPState);
		if (isES_40) {
			value = query("OGC?", theMPState.timeout);
			downloadStateParseN(value, theMPState);
		}
		
		//	Not every camera answers FOP queries
		try {
			// A failed FOP? query or a parse error of its reply is turned into a single warning.
			// The other fields stay as they were already parsed from STS?.
			if (isES_10 || isES_310 || isES_40) {
				value = query("FOP?", theMPState.timeout);
				downloadStateParseN(value, theMPState);
			}
		} catch (SerialControlException e) {
			if (!warnFOP) {
				MuiSystem.theErrorLog.postWarning(this,
					new Frase(errorMessage("Camera does not support FOP queries.")) );
				warnFOP = true;
			}
		}
		super.camDownloadState(theMPState);
	}
	

	private void downloadStateParseN(String body, KodakMegaplusState theMPState) throws SerialControlException {
		// Splits at whichever of CR LF or tab comes first. Example: "DEF ON\tWDG OF\r\n" yields
		// "DEF ON" and then "WDG OF". Text after the last CR LF is dropped, even if it contains
		// tabs.
		for (int eol=0; body.length()>0; ) {
			String
			 line = "";
			eol = body.indexOf(rcvEol);
			int eof = body.indexOf(rcvEof);
			if (eol < 0) {
				break;
			}else
			if (eof < 0 || eof > eol) {
				line = body.substring(0, eol);
				body = body.substring(eol + rcvEol.length());
			}else{
				line = body.substring(0, eof);
				body = body.substring(eof + rcvEof.length());
			}
			// Empty lines, such as those produced by a CR LF right after a tab, are skipped.
			if (line.length() == 0) {
				continue;
			}

			try {
				// The ID, X flag, temperature and version are cleared first, so a failed IDN?
				// query leaves them empty rather than showing stale values.
				if (isES_40 && line.equals("ERROR-ARGUMENT OUT OF RANGE")) {
					MuiSystem.theErrorLog.postWarning(this, new Frase("ES 4.0 Prototype: Has 'ERROR-ARGUMENT OUT OF RANGE' in STS report"));
				}else{
					downloadStateParse1(line, theMPState);
				}
			} catch (NumberFormatException e) {
				// A report whose number will not parse, such as "GAE x", becomes a -15 error
				// naming that line and stops parsing.
				throw new SerialControlException(-15,
					errorMessage(SerialControlException.mesgBadResponse, line) );
			} catch (SerialControlException e) {
				// Codes at or below -15 stop the download. The -13 unknown-report error is only
				// logged, and parsing continues with the next line.
				if (e.code <= -15) {
					throw e;
				}else{
					MuiSystem.theErrorLog.post(this, e);
				}
			}
		}
	}

	//	Interpret and note part of the parameter report
	void downloadStateParse1(String nextLine, KodakMegaplusState theMPState) throws SerialControlException, NumberFormatException {
		// The key is the first three characters and the parameter is the trimmed rest. "EXE
		// 12.345" gives "EXE" and "12.345". A line shorter than three characters becomes the whole
		// key with an empty parameter.
		String
		key = nextLine.substring(0, Math.min(nextLine.length(), 3));
		String parm = "";
		if (nextLine.length() >= 3) {
			parm =  nextLine.substring(3, nextLine.length());
		}
		parm = parm.trim();
		//	Camera defect concealment
		if (key.equals("DEF") && (parm.equals("ON") || parm.equals("OF")) ) {
			// Only ON and OF are accepted. Any other parameter falls through to the unknown-report
			// error at the end, which is logged.
			theMPState.defectConceal = parm.equals("ON");
			return;
		}
		//	Camera's wedge display
		if (key.equals("WDG") && (parm.equals("ON") || parm.equals("OF")) ) {
			theMPState.displayWedge = parm.equals("ON") ? 1 : 0;
			return;
		}
		if (key.equals("SMR") && (parm.equals("ON") || parm.equals("OF")) ) {
			theMPState.smearCorrection = parm.equals("ON");
			return;
		}

		//	Camera's operating mode
		if (key.equals("MDE") && (parm.length() >= 2) ) {
			// Only the first two characters of the parameter are kept, in the same IntX.CC form as
			// the trigger-mode list values.
			theMPState.trigMode = IntX.CC(parm.charAt(0),parm.charAt(1));
			return;
		}

		//	Black Level
		if (key.equals("BKE")) {
			// A BKE report means a user black level is in force, so factoryBlack is cleared. A BKF
			// report sets it.
			theMPState.blackLevel = Integer.parseInt(parm);
			theMPState.factoryBlack = false;
			return;
		}
		//	Factory Black Level
		if (key.equals("BKF")) {
			theMPState.factoryBlack = true;
			return;
		}
		//	Frame rate
		if (key.equals("FRS")) {
			// Example: FRS 15 is stored as 1500. A decimal such as "7.5" throws
			// NumberFormatException, which becomes a -15 error.
			theMPState.framerate00 = Integer.parseInt(parm) * 100;
			return;
		}
		if (isES_40) {
			if (key.equals("OGC") && (parm.equals("ON") || parm.equals("OF")) ) {
				theMPState.flatfield = parm.equals("ON") ? 1 : 0;
				return;
			}
			if (key.equals("ADJ")) {
				// The reverse of the ADJ upload scaling: 16383 reads back as 25.0 %.
				theMPState.adjustbrightness = Integer.parseInt(parm)*25.0/16383.0;
				return;
			}
			if (key.equals("FSH") && (parm.equals("ON") || parm.equals("OF")) ) {
				theMPState.flushSensor = parm.equals("ON");
				return;
			}
			if (key.equals("SMR") && (parm.equals("ON") || parm.equals("OF")) ) {
				theMPState.smearCorrection = parm.equals("ON");
				return;
			}
			if (key.equals("SMT")) {
				theMPState.smeartopgain = Integer.parseInt(parm);
				return;
			}
			if (key.equals("SMB")) {
				theMPState.smearbtmgain = Integer.parseInt(parm);
				return;
			}
		}
		//	Camera's gain and black balance
		if (isES_10 || isES_310) {
			// GAB and BKB are read only for the ES-1.0 and ES-310. On other models these keys
			// reach the unknown-report error.
			if (key.equals("GAB")) {
				theMPState.gainBalance = Integer.parseInt(parm);
				return;
			}
			if (key.equals("BKB")) {
				theMPState.blackBalance = Integer.parseInt(parm);
				return;
			}
		}
		
		// MM means manual. Otherwise the step count is turned back into a percentage: 18 gives 100
		// and 9 gives 50.
		if (is168i && key.equals("APT")) {
			if (parm.equals("MM")) {
				theMPState.aperturemanual = true;
			}else{
				theMPState.aperturemanual = false;
				theMPState.aperture = IntX.round(Integer.parseInt(parm) * 100 / 18.0);
			}
			return;
		}
		
		if (
				key.equals("FOP") &&
				(isES_10 || isES_310)
			) {
				// Codes 0 and 2 mean 8 bits and codes 1 and 3 mean 10 bits. Any other code falls
				// through to the unknown-report error.
				int code = Integer.parseInt(parm);
				if (code==0 || code==2) {
					theMPState.bitdepth = 8;
					return;
				}
				if (code==1 || code==3) {
					theMPState.bitdepth = 10;
					return;
				}
			}

		if (
				key.equals("FOP") &&
				isES_40
		) {
			// ES-4.0 codes 0–11 fill separate fop fields, leaving the user's bit depth, readout
			// and binning unchanged. Example: 6 gives 10 bits, readout '1' (even code) and binning
			// 4 (6 % 4 = 2), while 9 gives 12 bits, readout '2' and binning 2. Out-of-range codes
			// are ignored without error.
			int code = Integer.parseInt(parm);
			if (code >= 0 && code <= 11) {
				if (code >= 0 && code <= 3) {
					theMPState.fopBitdepth = 8;
				}
				if (code >= 4 && code <= 7) {
					theMPState.fopBitdepth = 10;
				}
				if (code >= 8 && code <= 11) {
					theMPState.fopBitdepth = 12;
				}
				if ((code & 1) == 0) theMPState.fopReadoutMode = '1';
				else theMPState.fopReadoutMode = '2';
				if ((code % 4) >= 2) theMPState.fopBinning = 4;
				else theMPState.fopBinning = 2;
			}
			return;
		}

		if (
				isES_40 &&
				key.equals("BNS")
		) {
			// BNS 3 is stored as binning 4. Values other than 1–3 fall through to the
			// unknown-report error.
			int binning = Integer.parseInt(parm);
			if (binning == 1 || binning == 2) {
				theMPState.binning = binning;
				return;
			}
			if (binning == 3) {
				theMPState.binning = 4;
				return;
			}
		}

		if (key.equals("SHE") && parm.length() >= 2) {
			theMPState.shutter = IntX.CC(parm.charAt(0), parm.charAt(1));
			return;
		}
		//	Camera's exposure time
		if (key.equals("EXE")) {
			// An exposure given in lines is ignored only when "LINES" appears after the first
			// character. Any other text that is not a number throws NumberFormatException.
			if (parm.toUpperCase().indexOf("LINES")>0) {
				//	Exposure given in lines is ignored
			}else{
				theMPState.exposure = Double.valueOf(parm);
			}
			return;
		}
		//	Camera's strobe polarity: P==Positive, N==Negative
		if (key.equals("STP") && (parm.equals("N") || parm.equals("P") )) {
			// Stores the character code, which matches the 'P' and 'N' values in the strobe list.
			theMPState.strobepolarity = (byte)parm.charAt(0);
			return;
		}
		if (key.equals("TRM") &&
				(parm.equals("P") || parm.equals("N") || parm.equals("O") ) ) {
			theMPState.exposeMode = (byte)parm.charAt(0);
			return;
		}
		// TRE reports are accepted but not stored. exposeMode comes only from TRM.
		if (key.equals("TRE")) {
			return;
		}
		//	Camera's trigger source: A or E
		if (key.equals("TRS") && (parm.equals("AIA") || parm.equals("EXT") )) {
			// Stores 'A' for AIA or 'E' for EXT, which are the trigger-source list values.
			theMPState.trigSource = (byte)parm.charAt(0);
			return;
		}
		//	Camera's Readout Mode
		if (key.equals("RDM")) {
			// Readout values other than 1 or 2 fall through to the unknown-report error.
			int datum = Integer.parseInt(parm);
			if (datum == 1 || datum == 2) {
				theMPState.readoutMode = datum;
				return;
			}
		}

		if (key.equals("TPD")) {
			// TPD 0 is how the camera reports TPD-as-exposure, matching the TPD 0 that
			// camUploadState sends. In that case the stored delay is left unchanged.
			double datum = Double.valueOf(parm);
			if (datum == 0.0) {
				theMPState.tpdIsExposure = 1;
			}else{
				theMPState.tpdIsExposure = 0;
				theMPState.transferpulsedelay = datum;
			}
			return;
		}
		if (key.equals("TPW")) {
			theMPState.transferpulsewidth = Double.valueOf(parm);
			return;
		}
		//  Camera's gain in dB
		if (key.equals("GAE")) {
			theMPState.dbgain = Integer.parseInt(parm);
			return;
		}
		if (key.equals("DGN")) {
			theMPState.digitalGain = Integer.parseInt(parm);
			// A DGN of -1 from the ES-4.0 is stored as Unity (1), which is a value the gain list
			// offers.
			if (isES_40 && theMPState.digitalGain == -1) {
				theMPState.digitalGain = 1;
			}
			return;
		}
		if (isES_40 && key.equals("TMP")) {
			// The temperature is read as an integer and stored in the state's temperature field.
			theMPState.temperature = Integer.parseInt(parm);
			return;
		}
		if (isES_40 && key.equals("BDE")) {
			theMPState.blackdigitallevel = Integer.parseInt(parm);
			return;
		}
		if (isES_40 && key.equals("GAS")) {
			theMPState.correctionGain = Integer.parseInt(parm);
			return;
		}
		//
		//	Ignored reports
		//
		if (key.equals("MDD")) {
		}else
		if (key.equals("ADR")) {
		}else
		if (key.equals("SCP")) {
		}else
		//  ES-4.0 reports that are ignored
		if (isES_40 && key.equals("BBY")) {
		}else
		if (isES_40 && key.equals("GBY")) {
		}else
		if (isES_40 && key.equals("RBY")) {
		}else
		if (isES_40 && key.equals("DRS")) {
		}else
		if (isES_40 && key.equals("HOB")) {
		}else
		if (isES_40 && key.equals("HOS")) {
		}else
		if (isES_40 && key.equals("RLV")) {
		}else
		if (isES_40 && key.equals("VOS")) {
		}else
		if (isES_40 && key.equals("VOB")) {
		}else
		if (isES_40 && key.equals("ABL")) {
		}else
		if (isES_40 && key.equals("LGY")) {
		}else
		if (isES_40 && key.equals("LUT")) {
		}else
		if (isES_40 && key.equals("DFC")) {
		}else
		if (isES_40 && key.equals("CCA")) {
		}else
		if (isES_40 && key.equals("CCD")) {
		}else
		if (isES_40 && key.equals("RCD")) {
		}else
		if (isES_40 && key.equals("LGB")) {
		}else
		if (isES_40 && key.equals("LGC")) {
		}else
		if (isES_40 && key.equals("LGD")) {
		}else
		if (isES_40 && key.equals("PXC")) {
		}else
		if (isES_40 && key.equals("VO1")) {
		}else
		if (isES_40 && key.equals("VO2")) {
		}else
		//  ES-4.0
		if (isES_40 && key.equals("FSH")) {
		}else
		if (isES_40 && key.equals("SMC")) {
		}else
		if (isES_40 && key.equals("SMB")) {
		}else
		if (isES_40 && key.equals("SMT")) {
		}else
		if (isES_40 && key.equals("SMO")) {
		}else{
			// Reached for any key not handled above, including a known key whose parameter did not
			// match the accepted forms. Code -13 is above -15, so downloadStateParseN logs it and
			// keeps parsing.
			throw new SerialControlException(-13,
				errorMessage(SerialControlException.mesgUnknown, nextLine) );
		}
	}		

	/**
	 * Sends a query after clearing the receive queue, then returns the whole first merged reply,
	 * possibly several lines, for downloadStateParseN or camDownloadID to split. The timeout
	 * bounds only the wait for the reply to go quiet.
	 */
	private String query(String cmd, int timeout) throws SerialControlException {
		rs232.rcvPollAndQueue();
		rs232.rcvQueueRemoveAllElements();		//	Flush rcv queue
		rs232.xmt(StringX.getLowBytes(cmd+xmtQueryEol));
		logXmt(cmd + xmtCmndEol);
		//
		//	Collect the response until no more data arrives
		//
		int firstCount = rs232.rcvCount();
		int sampleLast = firstCount;
		long maxTime = System.currentTimeMillis()+timeout;
		while (System.currentTimeMillis() < maxTime) {
			//	Wait for more data
			rs232.sleep(queryWaitForMoreCharsTime);
			//	Again poll for camera responses
			rs232.rcvPollAndQueue();
			if (sampleLast != firstCount  &&
				sampleLast == rs232.rcvCount()  &&
				!rs232.rcvHasDataUnread()
				) {
				break;
			}else{
				sampleLast = rs232.rcvCount();
			}
			if (pan_status != null) {
				pan_status.tickle();
			}
		}
		//
		//	Whatever we have is our response
		//
		rs232.rcvMergeElements();
		// No bytes at all within the timeout raises -20.
		if (rs232.rcvQueueSize() == 0) {
			throw new SerialControlException(-20,
					errorMessage(SerialControlException.mesgNoResponse, cmd) );
		}
		byte elem[] = rs232.rcvQueueElementAt(0);
		logRcv( elem );
		rs232.rcvQueueRemoveElementAt(0);
		String value = new String(elem);

		//
		//	Check for registered errors
		//
		if (StringX.toNoSpace(value.toUpperCase()).indexOf("E-SYNTAX") >= 0 ||
			StringX.toNoSpace(value.toUpperCase()).indexOf("ERROR-SYNTAX") >= 0) {
			// Only syntax errors are rejected here, with code -8. Other error text is returned and
			// left to the line parsers, which raise -13 for lines they do not recognise.
			throw new SerialControlException(-8,
				errorMessage(SerialControlException.mesgNackBadUse, cmd, new String(elem)) );
		}
		return new String(elem);
	}
	
	
	/**
	 * Acts only when the given state differs from the current one. It then passes both to copy and
	 * hands the given state to setCameraState.
	 */
	public void setState(KodakMegaplusState theMPState) {
		if (!state.equals(theMPState)) {
			//	signal: state has changed
			theMPState.copy(theMPState, state);
			super.setCameraState(theMPState);
		}
	}


	/**
	 * Returns the result of clone on the current state rather than the current state object
	 * itself.
	 */
	public KodakMegaplusState getState() {
		return (KodakMegaplusState)state.clone();
	}


	@Override
	public void muiAction(Object component, Object action, Object parm) {
		// A card switch changes only the view, so only the enablement and the exposure flip are
		// refreshed. No input is read.
		if (component == card) {
			setMuiDisable(state);
			return;
		}
		// Sends AEX CAL with a null stream, so it goes over the serial link with the 500 ms
		// minimum timeout. The superclass is then run as if the trigger-mode list had changed.
		if (btn_autoexpose != null && component.equals(btn_autoexpose)) {
			try {
				send(null, "AEX", "CAL");
			} catch (SerialControlException e) {
				MuiSystem.theErrorLog.post(this,e);
			}
			super.muiAction(lst_triggermode, null, null);
			return;
		}
		// Any other input is read into the state through the one-argument getMuiInput before the
		// superclass's muiAction1 runs.
		if (component instanceof MuiInput) {
			getMuiInput(component);
		}
		super.muiAction1(component, action);
	}


}
