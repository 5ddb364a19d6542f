import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridBagLayout;
import java.awt.Insets;

/**
 * Serial control panel for the SV and MT 9x001 sensor families. The model name decides the sensor
 * limits, gain tables and which controls and tabs exist.
 */
class SiliconVideo9001Control extends CameraControlRS232 {

	// GUI

	MuiPanel panport, panregs, pandope;
	MuiFlip flp_panexp;
	MuiCard card;
	MuiFlip flp_frameperiod;
	MuiTextInput txt_camModel, txt_camSerial, txt_camFpgaVers;
	MuiTextAreaInput txt_camMinMaxDope, txt_clConfig;
	MuiNumInput ni_ID, ni_revision;
	MuiListInput lst_craCode; // Chief Ray Angle
	MuiNumInput ni_pixelClkFreq, ni_finalClkFreq, ni_rawadrs, ni_rawdata,
			ni_rawdatafp, ni_exposure;
	MuiNumInput ni_framePeriod1, ni_framePeriod2;
	MuiNumInput ni_hBlank, ni_vBlank;
	MuiNumInput ni_strobePeriod;
	MuiOnInput on_microExposure, on_macroExposure, on_expMult50, on_expMult60,
			on_perMult50, on_perMult60, on_frameRateMax;
	MuiOnInput on_resetFramePeriod, on_subresample, on_subbinning, on_subbinsum;
	MuiOnInput on_colorGain;
	MuiNumInput ni_aoiTop, ni_aoiWidth, ni_aoiLeft, ni_aoiHeight;
	MuiOnInput on_aoiLeftCenter, on_aoiTopCenter;
	MuiListInput lst_subsample;
	MuiListInput lst_scanDirection;
	MuiListInput lst_testdata;
	MuiListInput lst_chipenable;
	MuiListInput lst_videoMode, lst_blackLevelMode, lst_strobeMode,
			lst_strobeStart, lst_strobeEnd, lst_strobeStartEnd;
	MuiButton btn_rawread, btn_rawwrite, btn_rawdump;
	MuiButton btn_eepromwrite, btn_eepromread;
	MuiOnInput on_autoReadReg, on_autoRiteReg;
	MuiNumInput[] ni_anagainrgb = new MuiNumInput[4];
	MuiNumInput[] ni_blackrgb = new MuiNumInput[4];
	MuiNumInput ni_diggaingang, ni_blacklevel;
	MuiNumInput ni_outputSlewRate, ni_pixclkSlewRate;
	MuiNumInput ni_anagaingang, ni_subscale;

	// STATE

	String cameraModel;
	/**
	 * Each XX flag is the OR of its SV and MT flags.
	 */
	boolean isSV9M001 = false, isMT9M001 = false, isXX9M001 = false;
	boolean isSV9T001 = false, isMT9T001 = false, isXX9T001 = false;
	boolean isSV9P001 = false, isMT9P001 = false, isXX9P001 = false;
	boolean isSV9N001 = false, isMT9N001 = false, isXX9N001 = false;
	boolean isSV9J001 = false, isMT9J001 = false, isXX9J001 = false;
	boolean isSV9F002 = false, isMT9F002 = false, isXX9F002 = false;
	boolean isMasterSlave = false;

	SerialControl rs232;

	/**
	 * This is replaced per family with exactly MAXGAININDEX + 1 entries.
	 */
	double anagainrgblist[] = new double[48];
	/**
	 * 9M001 leaves this empty. 9T001 and 9P001 fill 128 entries, 9N001 and 9J001 fill 7, and 9F002
	 * fills 15.
	 */
	double diggainganglist[] = new double[0];

	/**
	 * This is the last valid index into anagainrgblist, never its length.
	 */
	int MAXGAININDEX = 47;
	String mesgBadChipVersion, mesgBadSubsample;
	boolean combined9T001Gains = true;
	boolean combined9N001Gains = false;

	public SiliconVideo9001Control(MuiInputee inputee,
			SiliconVideo9001State state, SerialControlParms parms, String name,
			String cameraModel, SerialControl rs232, String cctlControlName,
			int pos1, MuiComponent obj) {
		// The "CL" test must match the isCamLink test below. Camera Link models get -1 and the
		// shorter option string; the others also get NoHexLog, NoAsciiLog and YaI2cLog.
		super(inputee, state, name, parms,
				cameraModel.indexOf("CL") >= 0 ? -1 : 14399,
				cameraModel.indexOf("CL") >= 0 ? "NotifyBeforeUpdate,SiliconVideoActivityStyle" : "NotifyBeforeUpdate,SiliconVideoActivityStyle,NoHexLog,NoAsciiLog,YaI2cLog",
				rs232);

		this.cameraModel = cameraModel;
		this.rs232 = rs232;

		// Identify the sensor family from the model name.
		isSV9M001 = cameraModel.indexOf("SV9M001") >= 0;
		isMT9M001 = cameraModel.indexOf("MT9M001") >= 0;
		isXX9M001 = isMT9M001 | isSV9M001;
		isSV9T001 = cameraModel.indexOf("SV9T001") >= 0;
		isMT9T001 = cameraModel.indexOf("MT9T001") >= 0;
		isXX9T001 = isSV9T001 | isMT9T001;
		isSV9P001 = cameraModel.indexOf("SV9P001") >= 0;
		isMT9P001 = cameraModel.indexOf("MT9P001") >= 0;
		isXX9P001 = isSV9P001 | isMT9P001;
		isSV9N001 = cameraModel.indexOf("SV9N001") >= 0;
		isMT9N001 = cameraModel.indexOf("MT9N001") >= 0;
		isXX9N001 = isSV9N001 | isMT9N001;
		isSV9J001 = cameraModel.indexOf("SV9J001") >= 0;
		isMT9J001 = cameraModel.indexOf("MT9J001") >= 0;
		// Models whose name contains SV10CL are treated as SV9J001, and isXX9J001 follows from
		// that.
		isSV9J001 = cameraModel.indexOf("SV10CL") >= 0
				| cameraModel.indexOf("SV9J001") >= 0;
		isXX9J001 = isMT9J001 | isSV9J001;
		isMT9F002 = cameraModel.indexOf("MT9F002") >= 0
				| cameraModel.indexOf("MT9F002CL") >= 0;
		// Models whose name contains SV1514CL are treated as SV9F002.
		isSV9F002 = cameraModel.indexOf("SV9F002") >= 0
				| cameraModel.indexOf("SV1514CL") >= 0;
		isXX9F002 = isMT9F002 | isSV9F002;

		// "001C" matches anywhere in the name, but "002C" and "-C" match only at the end.
		if ((cameraModel.indexOf("001C") >= 0)
				|| cameraModel.endsWith("002C") || cameraModel.endsWith("-C")) {
			state.isColor = true;
		} else {
			state.isColor = false;
		}

		isMasterSlave = cameraModel.indexOf("-MS") >= 0;

		// Any "CL" in the model name marks Camera Link. This drives the serial framing, the baud
		// list, the panel set and the tab names.
		state.isCamLink = cameraModel.indexOf("CL") >= 0;

		// SV models start in 0x006E, which every family's Black Level Mode list offers as its
		// "Auto" entry.
		if ((isSV9M001)
				| (isSV9T001)
				| (isSV9P001)
				| (isSV9N001)
				| (isSV9J001)
				| (isSV9F002)) {
			state.blackLevelMode = 0x006E;
		}

		// MT models start with frameRateMax off. Its toggle is laid out only for SV models.
		if ((isMT9M001)
				| (isMT9T001)
				| (isMT9P001)
				| (isMT9N001)
				| (isMT9J001)
				| (isMT9F002)) {
			state.frameRateMax = 0;
		}

		// Sensor-specific limits and gain tables.
		if (isXX9M001) {
			state.MAXWIDTH = 1280;
			state.MAXHEIGHT = 1024;
			state.MINHBLANK = 19;
			state.MINVBLANK = 25;
			state.MAXVBLANK = 2047;
			state.MAXCLOCK = 70.0;
			state.MAXHBLANK = 2047;
			state.MAXINTEG = 16383;
			state.MODHBLANK = 1;

			MAXGAININDEX = 47;
			anagainrgblist = new double[MAXGAININDEX + 1];
			for (int ii = 0; ii < anagainrgblist.length; ii++) {
				anagainrgblist[ii] = indexToDBGain9M001(ii);
			}
			state.macroExposure = 0;

			// 105 (Inverted) is offered only by the 9P001 strobe list. Here it becomes 101, which
			// is in the 9M001/9T001 list.
			if (state.strobeMode == 105)
				state.strobeMode = 101;

			state.subscale = 1.0;
		} else if (isXX9T001) {
			// SV 9T001 keeps combined gains: a 161-entry analog table and no separate digital gain
			// control on the Gain tab. MT 9T001 uses a 25-entry table plus a separate digital gain
			// control.
			if (isMT9T001)
				combined9T001Gains = false;

			// Families that never lay out the short-exposure toggle (9T001, 9P001, 9F002) have
			// state.microExposure forced to 0 here.
			state.microExposure = 0;

			state.MAXWIDTH = 2048;
			state.MAXHEIGHT = 1536;
			state.MINHBLANK = 21;
			state.MINVBLANK = 3;
			state.MAXVBLANK = 2046;
			state.MAXHBLANK = 2047;
			state.MAXCLOCK = 70.0;
			state.MODHBLANK = 1;

			MAXGAININDEX = 24;
			if (combined9T001Gains)
				MAXGAININDEX = 160;
			anagainrgblist = new double[MAXGAININDEX + 1];

			for (int ii = 0; ii < anagainrgblist.length; ii++) {
				anagainrgblist[ii] = indexToDBGain9T001(ii);
			}

			if (state.strobeMode == 105)
				state.strobeMode = 101;

			state.subscale = 1.0;

			// Linear gain steps of 1/8: index 0 gives gain 1.0 (0 dB), index 8 gives 2.0, and
			// index 127 gives 16.875. That top value matches the upper limit of the fallback
			// digital gain control.
			diggainganglist = new double[128];
			for (int ii = 0; ii < diggainganglist.length; ii++) {
				diggainganglist[ii] = MathX.gainToDBGain(1.0 + (ii / 8.0));
			}
		} else if (isXX9P001) {
			if (isMT9P001)
				combined9T001Gains = false;

			state.microExposure = 0;

			state.MAXWIDTH = 2592;
			state.MAXHEIGHT = 1944;
			state.MODWIDTH = 2;
			state.MODHEIGHT = 2;
			state.MINWIDTH = 2;
			state.MINHEIGHT = 2;
			state.MINHBLANK = 0;
			state.MINVBLANK = 8;
			state.MAXHBLANK = 4095;
			state.MAXVBLANK = 2047;
			state.MAXCLOCK = 70.0;
			state.MODHBLANK = 1;

			MAXGAININDEX = 24;
			if (combined9T001Gains)
				MAXGAININDEX = 160;
			anagainrgblist = new double[MAXGAININDEX + 1];

			for (int ii = 0; ii < anagainrgblist.length; ii++) {
				anagainrgblist[ii] = indexToDBGain9P001(ii);
			}

			// 49 (One Line) is not in the 9P001 strobe list, so it becomes 101.
			if (state.strobeMode == 49)
				state.strobeMode = 101;

			state.subscale = 1.0;

			diggainganglist = new double[128];
			for (int ii = 0; ii < diggainganglist.length; ii++) {
				diggainganglist[ii] = MathX.gainToDBGain(1.0 + (ii / 8.0));
			}
		} else if (isXX9N001) {
			if (isMT9N001)
				combined9N001Gains = false;

			state.subbinning = 0;

			state.MAXWIDTH = 3488;
			state.MAXHEIGHT = 2616;
			state.MODWIDTH = 2;
			state.MODHEIGHT = 2;
			state.MINWIDTH = 2;
			state.MINHEIGHT = 2;
			state.MINHBLANK = 0;
			state.MINVBLANK = 0;
			state.MAXHBLANK = 65534;
			state.MAXVBLANK = 65535;
			state.MAXCLOCK = 64.0;

			state.MODHBLANK = 1;

			MAXGAININDEX = 234;
			// With combined gains the table holds only index 0, so the analog gain range would
			// collapse to a single value.
			if (combined9N001Gains)
				MAXGAININDEX = 0;
			anagainrgblist = new double[MAXGAININDEX + 1];

			for (int ii = 0; ii < anagainrgblist.length; ii++) {
				anagainrgblist[ii] = indexToDBGain9N001(ii);
			}

			diggainganglist = new double[7];
			for (int ii = 0; ii < diggainganglist.length; ii++) {
				// The values are 20·log10 of 1 through 7: 0, 6.0, 9.5, 12.0, 14.0, 15.6 and 16.9
				// dB.
				diggainganglist[ii] = 20.0 * MathX.log10(ii + 1);
			}

			// Only the programmed strobe modes apply.
			if (state.strobeMode != 112
					&& state.strobeMode != 240)
				state.strobeMode = 112;

			state.subscale = 1.0;
		} else if (isXX9J001) {
			if (isMT9J001)
				combined9N001Gains = false;

			state.MAXWIDTH = 3840;
			state.MAXHEIGHT = 2764;
			state.MODWIDTH = 2;
			state.MODHEIGHT = 2;
			state.MINWIDTH = 2;
			state.MINHEIGHT = 2;
			state.MINHBLANK = 0;
			state.MINVBLANK = 0;
			state.MAXHBLANK = 65534;
			state.MAXVBLANK = 65535;

			// Camera Link 9J001 steps line length by 2. Integer division rounds the limits down to
			// that step; for example, 65534 / 2 * 2 stays 65534 and 0 stays 0.
			if (state.isCamLink) {
				state.MODHBLANK = 2;
				state.MINHBLANK = (state.MINHBLANK / state.MODHBLANK)
						* state.MODHBLANK;
				state.MAXHBLANK = (state.MAXHBLANK / state.MODHBLANK)
						* state.MODHBLANK;

				state.MAXCLOCK = 48.0;
			} else {
				state.MODHBLANK = 1;
				state.MAXCLOCK = 80.0;
				state.MAXCLOCK = 70.0;
			}

			MAXGAININDEX = 319;
			if (combined9N001Gains)
				MAXGAININDEX = 0;
			anagainrgblist = new double[MAXGAININDEX + 1];

			for (int ii = 0; ii < anagainrgblist.length; ii++) {
				anagainrgblist[ii] = MathX.gainToDBGain(indexToGain9J001(ii));
			}

			diggainganglist = new double[7];
			for (int ii = 0; ii < diggainganglist.length; ii++) {
				diggainganglist[ii] = MathX.gainToDBGain(ii + 1);
			}

			// Only the programmed strobe modes apply.
			if (state.strobeMode != 112
					&& state.strobeMode != 240)
				state.strobeMode = 112;

			// 9J001 and 9F002 start with resampling off.
			state.subresample = 0;
			state.subscale = 1.0;
		} else if (isXX9F002) {
			if (isMT9F002)
				combined9N001Gains = false;

			state.microExposure = 0;

			state.MAXWIDTH = 4608;
			state.MAXHEIGHT = 3288;
			state.MODWIDTH = 2;
			state.MODHEIGHT = 2;
			state.MINWIDTH = 2;
			state.MINHEIGHT = 2;
			state.MINHBLANK = 0;
			state.MINVBLANK = 0;
			state.MAXHBLANK = 65534;
			state.MAXVBLANK = 65535;

			state.MODHBLANK = 1;
			state.MAXCLOCK = 80.0;
			// Only 9F002 sets a minimum clock here. The other families keep whatever
			// state.MINCLOCK already holds.
			state.MINCLOCK = 25.0;

			MAXGAININDEX = 175;
			if (combined9N001Gains)
				MAXGAININDEX = 0;
			anagainrgblist = new double[MAXGAININDEX + 1];

			for (int ii = 0; ii < anagainrgblist.length; ii++) {
				anagainrgblist[ii] = MathX.gainToDBGain(indexToGain9F001(ii));
			}

			diggainganglist = new double[15];
			for (int ii = 0; ii < diggainganglist.length; ii++) {
				diggainganglist[ii] = MathX.gainToDBGain(ii + 1);
			}

			// Only the programmed strobe modes apply.
			if (state.strobeMode != 112
					&& state.strobeMode != 240)
				state.strobeMode = 112;

			state.subresample = 0;
			state.subscale = 1.0;
		}

		if (isMT9M001 | isMT9T001 | isMT9P001 | isMT9N001 | isMT9J001
				| isMT9F002) {
			state.perMult = 0;
		}
		// perMult starts at 0 for every model, so neither period-multiple toggle is on at
		// construction.
		state.perMult = 0;

		if (state.isCamLink) {
			if (isXX9J001) {
				// Camera Link 9J001 is limited to a single 9600 baud choice.
				int[] deviceBaudRates = { 9600 };
				parms.setDeviceBaudRates(deviceBaudRates);

				parms.baud = 9600;
			}

			// Camera Link framing is fixed here, before the parameter panel is built from parms.
			parms.bits = 8;
			parms.parity = 110;
			parms.stopbits = 10;
			parms.flow = 0;

			// The same "CameraNoVideo" test also decides the import/export settings buttons on the
			// port panel and the CLCC tab.
			pck_rs232parm = new RS232ParmPanel(this, parms, 0x3a3d
					| ((cctlControlName.indexOf("CameraNoVideo") >= 0) ? 16384 : 0));
		}

		// Construct the controls.

		MoiFrases frases = new MoiFrases(getClass());
		String tipdatasheet = "See the Micron chip's data sheet for more information.";
		String tipcontrol = "Adjustment of the camera's operating mode.";
		String tipobserve = "Identification, as reported by the camera.";
		String tipobserve2 = "Status, as reported by the camera.";

		mesgBadChipVersion = frases.error("Invalid sensor ID ({0}). Camera head connected?");
		mesgBadSubsample = frases
				.error("Invalid sensor subsample ({0}). Camera head connected?");

		ni_ID = new MuiNumInput(this, frases, state.isCamLink ? "Sensor Version" : "Sensor Version", null,
				new RefIntVar(state.ID), null, new MoiStrLong(16), null,
				MuiStyle.intWidth, false, 11);
		ni_ID.setTip(frases, "A sensor chip version ID code, of interest to Technical Support.");

		ni_revision = new MuiNumInput(this, frases, state.isCamLink ? "Sensor Revision" : "Sensor Revision",
				null, new RefIntVar(state.revision), null, new MoiStrLong(16), null,
				MuiStyle.intWidth, false, 11);
		ni_revision
				.setTip(frases, "A sensor chip revision code, of interest to Technical Support.");

		lst_craCode = new MuiListInput(this, new RefIntVar(state.craCode), frases, "Chief Ray Angle",
				MuiStyle.intWidth, true, -2147483640);
		// Only 9F002 has chief ray angle choices. Other models get an empty list.
		if (isXX9F002) {
			lst_craCode.addItem(frases, "0.0\u00B0", 0);
			lst_craCode.addItem(frases, "25.0\u00B0", 1);
			lst_craCode.addItem(frases, "11.4\u00B0", 2);
		}
		lst_craCode.fixVar();

		lst_craCode.setTip(frases, "A sensor chip code, of interest to Technical Support.");

		// ni_finalClkFreq and the camera info text fields exist only for Camera Link 9J001. They
		// stay null otherwise and are laid out only under the same condition.
		if (state.isCamLink && isXX9J001) {
			txt_camModel = new MuiTextInput(this, frases, "Camera Model", new RefStringVar(state.camModel),
					MuiStyle.intWidth, true, 8);
			txt_camSerial = new MuiTextInput(this, frases, "Camera Serial", new RefStringVar(state.camSerial),
					MuiStyle.intWidth, true, 8);
			txt_camFpgaVers = new MuiTextInput(this, frases, "Camera FPGA", new RefStringVar(state.camFpgaVers),
					MuiStyle.intWidth, true, 8);

			txt_camModel.setMaxChars(16);
			txt_camSerial.setMaxChars(16);
			txt_camFpgaVers.setMaxChars(16);

			ni_finalClkFreq = new MuiNumInput(this, frases, "Pixel Clock", null,
					new RefDblVar(state.finalClkFreq),
					new MoiConstraintDblFreq(state.MINCLOCK, state.MAXCLOCK),
					new MoiStrDblFreq(102, 3, MuiStyle.intWidth, 1572864, 1048576, 1048576),
					new MoiIncDecDbl(1.0), MuiStyle.intWidth, -1069481984);
		}

		txt_camMinMaxDope = new MuiTextAreaInput(this, frases, null, "Camera Min/Max Dope",
				new RefStringVar(state.camMinMaxDope), 8, MuiStyle.intWidth * 2, false, 35);

		ni_pixelClkFreq = new MuiNumInput(this, frases, "Pixel Clock", null, new RefDblVar(state.pixelClkFreq),
				new MoiConstraintDblFreq(state.MINCLOCK, state.MAXCLOCK),
				new MoiStrDblFreq(102, 3, MuiStyle.intWidth, 1572864, 1048576, 1048576), new MoiIncDecDbl(1.0),
				MuiStyle.intWidth, -1069481984);
		ni_pixelClkFreq
				.setTip(frases,
						"A faster pixel clock increases the allowable frame rate, but with reduced image quality (fixed pattern noise).  A slower pixel clock increases the allowable exposure periods for longer integration and greater sensitivity.  A faster pixel clock also minimizes blur due to the camera's rolling shutter when capturing images of moving objects.");

		btn_reset = new MuiButton(this, frases, "Reset Camera", MuiStyle.intWidth, 32832);
		btn_reset.setTip(frases,
				"After disconnecting and reconnecting the camera while powered on (not recommended),a reset may be needed to ensure proper operation.");

		// The software trigger button is laid out only for MT9T001 and MT9P001. Update Info is
		// laid out only on the Camera Link info panel.
		btn_camCommand[0] = new CameraControlPanel.CamCommandButton(0, this, frases, "Soft. Trigger", MuiStyle.intWidth,
				32832);
		btn_camCommand[1] = new CameraControlPanel.CamCommandButton(1, this, frases, "Update Info", MuiStyle.intWidth,
				64);
		btn_camCommand[1].setTip(frases, "Retrieve and display the camera's name, version, etc.");

		btn_rawread = new MuiButton(this, frases, "Read Register", MuiStyle.intWidth, 32832);
		btn_rawwrite = new MuiButton(this, frases, "Write Register", MuiStyle.intWidth, 32832);
		btn_rawdump = new MuiButton(this, frases, "Dump Registers", MuiStyle.intWidth, 32832);

		// Sensors with 16 bit register addresses step by 2.
		ni_rawadrs = new MuiNumInput(this, frases, "Register Adrs", null, new RefIntVar(0),
				new MoiConstraintLongMod
						(0L, (isXX9N001 | isMT9J001 | isMT9F002 | isSV9J001 | isSV9F002) ? 65535L : 255L,
						(isXX9N001 | isMT9J001 | isMT9F002 | isSV9J001 | isSV9F002) ? 2L : 1L),
				new MoiStrLong(16, (isXX9N001 | isMT9J001 | isMT9F002 | isSV9J001 | isSV9F002)
						? 65535L : 255L, true),
				new MoiIncDecLong((isXX9N001 | isMT9J001 | isMT9F002 | isSV9J001 | isSV9F002)
						? 2L : 1L),
				MuiStyle.intWidth, -1069481984);

		// Register data is entered as up to 16 bits (0 to 65535) for every model.
		ni_rawdata = new MuiNumInput(this, frases, "Register Data", null, new RefIntVar(0),
				new MoiConstraintLong(0L, 65535L), new MoiStrLong(16, 65535L, true), new MoiIncDecLong(1L),
				MuiStyle.intWidth, -1069481984);

		ni_rawdatafp = new MuiNumInput(this, frases, "Register Data (FP)", null, new RefDblVar(0.0), null,
				new MoiStrDbl(102, 2, MuiStyle.intWidth), null, MuiStyle.intWidth, false, -1069547512);

		on_autoReadReg = new MuiOnInput(this, new RefIntVar(state.autoReadReg), -1, 1, frases, "Auto",
				"Auto Read upon Adrs Entry", true, true, 16);
		on_autoRiteReg = new MuiOnInput(this, new RefIntVar(state.autoRiteReg), -1, 1, frases, "Auto",
				"Auto Write upon Data Entry", true, true, 16);

		on_autoReadReg.setTip(frases, "Auto Read upon entry of Register Adrs");
		on_autoRiteReg.setTip(frases, "Auto Write upon entry of Register Data");

		btn_eepromwrite = new MuiButton(this, frases, "Write Eeprom", MuiStyle.intWidth, 32832);
		btn_eepromread = new MuiButton(this, frases, "Read Eeprom", MuiStyle.intWidth, 32832);

		if (true | isXX9F002) {
			// Left runs from 0 to MAXWIDTH - MINWIDTH in MODWIDTH steps. For 9P001 that is 0 to
			// 2590 in steps of 2.
			ni_aoiLeft = new MuiNumInput(this, frases, "AOI  Left", "AOI Left",
					new RefIntVar(state.aoiLeft),
					new MoiConstraintLongMod(0L, state.MAXWIDTH - state.MINWIDTH, state.MODWIDTH),
					new MoiStrLong(10),
					new MoiIncDecLong(state.MODWIDTH), MuiStyle.intWidth * 4 / 8, -1069465600);
			ni_aoiWidth = new MuiNumInput(this, frases, "Width", "AOI Width",
					new RefIntVar(state.aoiWidth),
					new MoiConstraintLongMod(state.MINWIDTH, state.MAXWIDTH, state.MODWIDTH), new MoiStrLong(10),
					new MoiIncDecLong(state.MODWIDTH), MuiStyle.intWidth * 4 / 8, -1069465600);
			ni_aoiTop = new MuiNumInput(this, frases, "Top", "AOI Top", new RefIntVar(state.aoiTop),
					new MoiConstraintLongMod(0L, state.MAXHEIGHT - state.MINHEIGHT, state.MODHEIGHT),
					new MoiStrLong(10),
					new MoiIncDecLong(state.MODHEIGHT), MuiStyle.intWidth * 4 / 8, -1069465600);
			ni_aoiHeight = new MuiNumInput(this, frases, "Height", "AOI Height",
					new RefIntVar(state.aoiHeight),
					new MoiConstraintLongMod(state.MINHEIGHT, state.MAXHEIGHT, state.MODHEIGHT),
					new MoiStrLong(10),
					new MoiIncDecLong(state.MODHEIGHT), MuiStyle.intWidth * 4 / 8, -1069465600);
		} else {
			ni_aoiLeft = new MuiNumInput(this, frases, "AOI Left", null, new RefIntVar(state.aoiLeft),
					new MoiConstraintLongMod(0L, state.MAXWIDTH - state.MINWIDTH, state.MODWIDTH), new MoiStrLong(10),
					new MoiIncDecLong(state.MODWIDTH), MuiStyle.intWidth, -1069481984);
			ni_aoiWidth = new MuiNumInput(this, frases, "AOI Width", null, new RefIntVar(state.aoiWidth),
					new MoiConstraintLongMod(state.MINWIDTH, state.MAXWIDTH, state.MODWIDTH), new MoiStrLong(10),
					new MoiIncDecLong(state.MODWIDTH), MuiStyle.intWidth, -1069481984);
			ni_aoiTop = new MuiNumInput(this, frases, "AOI Top", null, new RefIntVar(state.aoiTop),
					new MoiConstraintLongMod(0L, state.MAXHEIGHT - state.MINHEIGHT, state.MODHEIGHT),
					new MoiStrLong(10),
					new MoiIncDecLong(state.MODHEIGHT), MuiStyle.intWidth, -1069481984);
			ni_aoiHeight = new MuiNumInput(this, frases, "AOI Height", null, new RefIntVar(state.aoiHeight),
					new MoiConstraintLongMod(state.MINHEIGHT, state.MAXHEIGHT, state.MODHEIGHT), new MoiStrLong(10),
					new MoiIncDecLong(state.MODHEIGHT), MuiStyle.intWidth, -1069481984);
		}
		ni_aoiLeft
				.setTip(frases, "The left edge of the area of interest.");
		ni_aoiTop
				.setTip(frases, "The top edge of the area of interest.");
		ni_aoiWidth
				.setTip(frases,
						"The width of the area of interest.  Capturing fewer columns decreases the image size and allows a faster frame rate.");
		ni_aoiHeight
				.setTip(frases,
						"The height of the area of interest.  Capturing fewer lines decreases the image size and allows a faster frame rate.");

		on_aoiLeftCenter = new MuiOnInput(this, new RefIntVar(state.aoiLeftCenter), -1, 1, frases,
				"Center Aoi L-R", "Center Aoi Width/Left", true, true, 48);
		on_aoiLeftCenter
				.setTip(frases,
						"Whenever the AOI Width is set to less than maximum, automatically center the AOI within the camera's field of view.");

		on_aoiTopCenter = new MuiOnInput(this, new RefIntVar(state.aoiTopCenter), -1, 1, frases, "Aoi T-B",
				"Center Aoi Height/Top", true, true, 48);
		on_aoiTopCenter
				.setTip(frases,
						"Whenever the AOI Height is set to less than maximum, automatically center the AOI within the camera's field of view.");

		// Subsample codes: row factor in the high byte, column factor in the low byte.
		lst_subsample = new MuiListInput(this, new RefIntVar(state.subsample), frases, "Subsample", MuiStyle.intWidth,
				true, 0);
		// 257 is 0x0101 (1 by 1), 514 is 0x0202 and 1028 is 0x0404. Following the high byte/low
		// byte rule, 258 is 0x0102 and 513 is 0x0201.
		lst_subsample.addItem(frases, "Disabled", 257);
		lst_subsample.addItem(frases, "2\u00D72", 514);
		lst_subsample.addItem(frases, "4\u00D74", 1028);
		// The 8-row codes exist only for 9M001 and 9T001. Column factors of 16 and 32 exist only
		// for 9N001, 9J001 and, from 2-row codes up, 9F002.
		if (isXX9M001 | isXX9T001)
			lst_subsample.addItem(frases, "8\u00D78", 2056);
		lst_subsample.addItem(frases, "1\u00D72", 258);
		lst_subsample.addItem(frases, "1\u00D74", 260);
		lst_subsample.addItem(frases, "1\u00D78", 264);
		if (isXX9N001 | isXX9J001) {
			lst_subsample.addItem(frases, "1\u00D716", 272);
			lst_subsample.addItem(frases, "1\u00D732", 288);
		}
		lst_subsample.addItem(frases, "2\u00D71", 513);
		lst_subsample.addItem(frases, "2\u00D74", 516);
		lst_subsample.addItem(frases, "2\u00D78", 520);
		if (isXX9N001 | isXX9J001 | isXX9F002) {
			lst_subsample.addItem(frases, "2\u00D716", 528);
			lst_subsample.addItem(frases, "2\u00D732", 544);
		}
		lst_subsample.addItem(frases, "4\u00D71", 1025);
		lst_subsample.addItem(frases, "4\u00D72", 1026);
		lst_subsample.addItem(frases, "4\u00D78", 1032);
		if (isXX9N001 | isXX9J001 | isXX9F002) {
			lst_subsample.addItem(frases, "4\u00D716", 1040);
			lst_subsample.addItem(frases, "4\u00D732", 1056);
		}
		if (isXX9M001 | isXX9T001) {
			lst_subsample.addItem(frases, "8\u00D71", 2049);
			lst_subsample.addItem(frases, "8\u00D72", 2050);
			lst_subsample.addItem(frases, "8\u00D74", 2052);
		}
		lst_subsample.fixVar();

		lst_subsample
				.setTip(frases,
						"Subsample the selected AOI, producing an image of lower resolution, smaller size, and a faster frame rate.");

		ni_subscale = new MuiNumInput(this, frases, "Subscaling", null,
				new RefDblVar(state.subscale),
				new MoiConstraintDbl(1.0, 8.0),
				new MoiStrDbl(102, 2, MuiStyle.intWidth),
				new MoiIncDecDbl(0.1), MuiStyle.intWidth, -1069481984);
		ni_subscale
				.setTip(frases,
						"Resize the selected AOI, producing an image of lower resolution, smaller size, and a faster frame rate. Allows more flexibility in selecting image size than subsampling, but subsampling allows a binning option.");

		lst_scanDirection = new MuiListInput(this, new RefIntVar(state.scanDirection), frases, "Scan Direction",
				MuiStyle.intWidth, true, 0);
		lst_scanDirection.addItem(frases, "L-R/T-B", IntX.CC(82, 84));
		lst_scanDirection.addItem(frases, "L-R/B-T", IntX.CC(82, 66));
		// Right-to-left scans exist only for 9P001, 9N001, 9J001 and 9F002. 9T001 never lays out
		// this list at all.
		if (isXX9P001 | isXX9N001 | isXX9J001 | isXX9F002) {
			lst_scanDirection.addItem(frases, "R-L/T-B", IntX.CC(76, 84));
			lst_scanDirection.addItem(frases, "R-L/B-T", IntX.CC(76, 66));
		}
		lst_scanDirection.fixVar();

		lst_scanDirection
				.setTip(frases, "Change orientation of the captured image.  L-R/T-B is the normal default.");

		// For 9J001, 9F002 and 9N001 the on value written is 3; other models write 1.
		on_subbinning = new MuiOnInput(this, new RefIntVar(state.subbinning), -1,
				(isXX9J001 | isXX9F002 | isXX9N001) ? 3 : 1,
				frases, "w. Binning",
				"Subsample with Binning", true, true, 16432);
		on_subbinning
				.setTip(frases, "If selected, the selected `Subsampling' is actually implemented as binning."
				+ ((isXX9J001 | isXX9F002) ? "  When subsampling \u00D78, the binning is only applied to half of the pixels." : ""));

		on_subbinsum = new MuiOnInput(this, new RefIntVar(state.subbinsum), -1,
				(isXX9J001 | isXX9F002) ? 3 : 1,
				frases, "w. Summation", "Binning with Summation", true, true, 16432);
		on_subbinsum
				.setTip(frases, "If selected, the `Subsampling' with 'Binning' is performed as a summation to increase sensitivity, rather than average."
				+ ((isXX9T001 | isXX9J001 | isXX9P001) ? "  Summation is only done within columns, not along rows."
						: ""));

		on_subresample = new MuiOnInput(this, new RefIntVar(state.subresample), -1, 3, frases,
				"Binning w. Resample", true, true, 48);
		on_subresample
				.setTip(frases,
						"With subsampling 2x2, the pixel data is resampled to reduce image artifacts.");

		for (int ii = 0; ii < 4; ii++) {
			// Array slots are ordered GreenB, Blue, Red and GreenR. The state.anagainrgb and
			// state.blackrgb indexes follow the same order.
			String[] channelNames = { "GreenB", "Blue", "Red", "GreenR" };
			ni_anagainrgb[ii] = new MuiNumInput(this, frases,
					channelNames[ii] + " Gain",
					null, new RefDblVar(state.anagainrgb[ii]), new MoiConstraintDbl(anagainrgblist[0],
							anagainrgblist[anagainrgblist.length - 1]),
					new MoiStrDbl(102, 1, MuiStyle.intWidth), new MoiIncDecDblList(anagainrgblist), MuiStyle.intWidth,
					-532611072);

			ni_anagainrgb[ii].setUnits(frases, "dB");

			ni_blackrgb[ii] = new MuiNumInput(this, frases,
					channelNames[ii] + " Black Level",
					null, new RefIntVar(state.blackrgb[ii]),
					((isXX9N001) | (isXX9J001) | (isXX9F002))
							? new MoiConstraintLong(-128L, 127L)
							: new MoiConstraintLong(-256L, 255L),
					new MoiStrLong(10), new MoiIncDecLong(1L), MuiStyle.intWidth,
					-532611072);
		}

		ni_anagaingang = new MuiNumInput(this, frases, "Gain",
				null, new RefDblVar(state.anagaingang),
				new MoiConstraintDbl(anagainrgblist[0],
						anagainrgblist[anagainrgblist.length - 1],
						'i', anagainrgblist.length),
				new MoiStrDbl(102, 1, MuiStyle.intWidth),
				new MoiIncDecDblList(anagainrgblist),
				MuiStyle.intWidth,
				0xC4510000
						| ((isXX9J001) ? 0 : 268435456));

		ni_anagaingang.setUnits(frases, "dB");

		String tipanagaingang =
				"Increased gain allows capturing dark scenes, but at the expense of slightly decreased image quality due to increased random noise.  Whenever possible, increase illumination or increase exposure instead of increasing gain.";
		ni_anagaingang.setTip(frases, tipanagaingang);

		if (isXX9J001) {
			ni_anagaingang
					.setTip(frases,
							tipanagaingang
									+ "  Gain less than 4 dB is not recommended, "
									+ "as the full range of pixel values may not be usable "
									+ "regardless of illumination and exposure settings.");
			// ticks, ticklabels and tickcolors are parallel arrays of 14. Adding a tick means
			// adding its label and color at the same index.
			int ticks[] = new int[14];
			String ticklabels[] = new String[14];
			Color tickcolors[] = new Color[14];

			{
				int jj = 0;
				ticks[jj++] = ni_anagaingang.getConstraints()
						.scrollRangeToDomain(ni_anagaingang.getStr(), new RefDblVar(0.0));
				ticks[jj++] = ni_anagaingang.getConstraints()
						.scrollRangeToDomain(ni_anagaingang.getStr(), new RefDblVar(2.5));
				ticks[jj++] = ni_anagaingang.getConstraints()
						.scrollRangeToDomain(ni_anagaingang.getStr(), new RefDblVar(4.0));
				ticks[jj++] = ni_anagaingang.getConstraints()
						.scrollRangeToDomain(ni_anagaingang.getStr(), new RefDblVar(5.0));
				ticks[jj++] = ni_anagaingang.getConstraints()
						.scrollRangeToDomain(ni_anagaingang.getStr(), new RefDblVar(7.5));
				ticks[jj++] = ni_anagaingang.getConstraints()
						.scrollRangeToDomain(ni_anagaingang.getStr(), new RefDblVar(10.0));
				ticks[jj++] = ni_anagaingang.getConstraints()
						.scrollRangeToDomain(ni_anagaingang.getStr(), new RefDblVar(12.5));
				ticks[jj++] = ni_anagaingang.getConstraints()
						.scrollRangeToDomain(ni_anagaingang.getStr(), new RefDblVar(15.0));
				ticks[jj++] = ni_anagaingang.getConstraints()
						.scrollRangeToDomain(ni_anagaingang.getStr(), new RefDblVar(17.5));
				ticks[jj++] = ni_anagaingang.getConstraints()
						.scrollRangeToDomain(ni_anagaingang.getStr(), new RefDblVar(20.0));
				ticks[jj++] = ni_anagaingang.getConstraints()
						.scrollRangeToDomain(ni_anagaingang.getStr(), new RefDblVar(22.5));
				ticks[jj++] = ni_anagaingang.getConstraints()
						.scrollRangeToDomain(ni_anagaingang.getStr(), new RefDblVar(25.0));
				ticks[jj++] = ni_anagaingang.getConstraints()
						.scrollRangeToDomain(ni_anagaingang.getStr(), new RefDblVar(27.5));
				ticks[jj++] = ni_anagaingang.getConstraints()
						.scrollRangeToDomain(ni_anagaingang.getStr(), new RefDblVar(30.0));
			}

			{
				int jj = 0;

				ticklabels[jj++] = "0";
				ticklabels[jj++] = "";
				ticklabels[jj++] = "";
				ticklabels[jj++] = "";
				ticklabels[jj++] = "";
				ticklabels[jj++] = "10 dB";
				ticklabels[jj++] = "";
				ticklabels[jj++] = "";
				ticklabels[jj++] = "";
				ticklabels[jj++] = "20";
				ticklabels[jj++] = "";
				ticklabels[jj++] = "";
				ticklabels[jj++] = "";
				ticklabels[jj++] = "30";
			}

			{
				// Mark the gains below 4 dB as not recommended.
				int jj = 0;

				// Only the first two ticks, 0 and 2.5 dB, fall below 4 dB. The remaining colors
				// stay null.
				tickcolors[jj++] = MuiStyle1.warnhighlightColor;
				tickcolors[jj++] = MuiStyle1.warnhighlightColor;
			}

			ni_anagaingang.getScrollPot().setTicks(ticks, ticklabels, tickcolors);
		}

		if (isXX9N001 | isXX9J001 | isXX9F002) {
			ni_diggaingang = new MuiNumInput(this, frases, "Digital Gain", null, new RefDblVar(
					state.diggaingang),
					new MoiConstraintDbl(
							diggainganglist[0],
							diggainganglist[diggainganglist.length - 1], 'i',
							diggainganglist.length),
					new MoiStrDbl(102, 1, MuiStyle.intWidth),
					new MoiIncDecDblList(diggainganglist),
					MuiStyle.intWidth,
					-1001324544);
			int ticks[] = new int[diggainganglist.length];
			String ticklabels[] = new String[diggainganglist.length];
			Color tickcolors[] = new Color[diggainganglist.length];

			// Label only some ticks so the labels do not crowd.
			for (int ii = 0; ii < diggainganglist.length; ii++) {
				// Tick positions use 20·log10(ii+1), the same form used to build the 9N001 table.
				// The 9J001 and 9F002 tables use gainToDBGain, so the ticks line up with them only
				// while that conversion agrees.
				double dbgain = 20.0 * MathX.log10(ii + 1);
				// With 7 steps, gain 6 is left unlabeled, which leaves labels of 0, 6.0, 9.5,
				// 12.0, 14.0 and 16.9 dB.
				if (diggainganglist.length == 7 && ii == 5)
					ticklabels[ii] = "";
				else if (diggainganglist.length == 15 && ii >= 3
						&& ((ii + 1) & 7) != 7)
					ticklabels[ii] = "";
				else
					ticklabels[ii] = MuiPeer.doubleToFF(dbgain, 1);

				ticks[ii] = ni_diggaingang.getConstraints()
						.scrollRangeToDomain(ni_diggaingang.getStr(),
								new RefDblVar(dbgain));
			}

			ni_diggaingang.getScrollPot().setTicks(ticks, ticklabels, tickcolors);
		} else {
			// This path never reads diggainganglist, so the empty table that 9M001 keeps is never
			// indexed. The upper limit is 20·log10(16.875), about 24.5 dB.
			ni_diggaingang = new MuiNumInput(this, frases, "Digital Gain", null, new RefDblVar(state.diggaingang),
					new MoiConstraintDbl(0.0, 20.0 * MathX.log10(16.875), 'i', 128),
					new MoiStrDbl(102, 3, MuiStyle.intWidth), new MoiIncDecDbl(1.0), MuiStyle.intWidth,
					-732889088);
		}
		ni_diggaingang.setUnits(frases, "dB");

		ni_diggaingang.setTip(frases, "Adjust the post A-D digital gain.");

		// 9M001 gets an empty label and no constraint here, but it never lays this control out.
		// 9T001 shows it in Misc and MT9P001 shows it on the Black tab.
		ni_blacklevel = new MuiNumInput(this, frases, ((isXX9T001) ? "Black Shift"
				: (isXX9P001 | isXX9N001 | isXX9J001 | isXX9F002)
						? "Digital Black Offset"
						: ""), null, new RefIntVar(state.blacklevel),
				(isXX9T001) ? new MoiConstraintLong(0L, 1023L)
						: (isXX9P001 | isXX9N001 | isXX9J001 | isXX9F002) ? new MoiConstraintLong(-2048L, 2047L)
								: null,
				new MoiStrLong(10), new MoiIncDecLong(1L), MuiStyle.intWidth,
				-1069481984);
		ni_blacklevel.setTip(frases, "Adjust the pixel offset, or black level.");

		lst_testdata = new MuiListInput(this, new RefIntVar(state.testdata), frases, "Test Data", MuiStyle.intWidth,
				true, 0);
		if (isXX9M001 | isXX9T001) {
			lst_testdata.addItem(frases, "Disabled", 0);
			lst_testdata.addItem(frases, "Enabled", 1);
		}
		if (isXX9P001) {
			lst_testdata.addItem(frases, "Disabled", 0);
			lst_testdata.addItem(frases, "Color Field", 1);
			lst_testdata.addItem(frases, "Horz. Gradient", 2);
			lst_testdata.addItem(frases, "Vert. Gradient", 3);
			lst_testdata.addItem(frases, "Diag. Gradient", 4);
			lst_testdata.addItem(frases, "Classic", 5);
			lst_testdata.addItem(frases, "Marching 1's", 6);
			lst_testdata.addItem(frases, "Mono Horz. Bars", 7);
			lst_testdata.addItem(frases, "Mono Vert. Bars", 8);
			lst_testdata.addItem(frases, "Vert. Color Bars", 9);
		}
		// The same code names different patterns per family. For example, 0x101 is "Walking 1's 10
		// bit" on 9N001 but "Walking 1's 8 bit" on 9J001 and 9F002.
		if (isXX9N001 | isXX9J001 | isXX9F002) {
			lst_testdata.addItem(frases, "Disabled", 0);
			lst_testdata.addItem(frases, "Solid Color", 1);
			lst_testdata.addItem(frases, "100% Color Bar", 2);
			lst_testdata.addItem(frases, "Faded Color Bar", 3);
			if (isMT9N001 | isMT9J001 | isMT9F002)
				lst_testdata.addItem(frases, "Link Integrity", 0x004);
			if (isMT9N001) {
				lst_testdata.addItem(frases, "Walking 1's 12 bit", 0x100);
				lst_testdata.addItem(frases, "Walking 1's 10 bit", 0x101);
				lst_testdata.addItem(frases, "Walking 1's 8 bit", 0x102);
			}
			if (isMT9J001 | isMT9F002) {
				lst_testdata.addItem(frases, "Walking 1's 10 bit", 0x100);
				lst_testdata.addItem(frases, "Walking 1's 8 bit", 0x101);
			}
		}
		lst_testdata.fixVar();

		lst_testdata
				.setTip(frases,
						"Set camera to generate a synthetic test image, instead of a real image.  If the test image can be captured but real images are always captured as black, check the exposure setting, the lens (iris) setting, and whether there is sufficient illumination.");

		lst_chipenable = new MuiListInput(this, new RefIntVar(state.chipenable), frases, "Chip Enable", MuiStyle.intWidth,
				true, 0);
		lst_chipenable.addItem(frases, "Stopped", 0);
		lst_chipenable.addItem(frases, "Normal", 1);
		lst_chipenable.fixVar();

		lst_chipenable.setTip(frases, "Switching to Stopped conserves power.");

		lst_videoMode = new MuiListInput(this, new RefIntVar(state.videoMode), frases, "Video Mode", MuiStyle.intWidth,
				true, 0);
		// 99 means free-run on every model. 115 is the controlled/snapshot code. 20 is global
		// reset for 9P001, 9N001, 9J001 and 9F002, while 9T001 uses 1 for Controlled Global.
		if (isSV9M001 | isSV9T001 | isSV9P001 | isSV9N001 | isSV9J001
				| isSV9F002) {
			lst_videoMode.addItem(frases, "Free-run", 99);
			if (isSV9M001) {
				lst_videoMode.addItem(frases, "Controlled", 115);
				lst_videoMode.setTip(frases,
						"In Free-Run mode the camera exposure and read-out is free-running.  Otherwise, exposure and read-out are controlled by the frame grabber, with the option of triggering.");
			}
			if (isSV9T001) {
				lst_videoMode.addItem(frases, "Controlled", 115);
				lst_videoMode.addItem(frases, "Controlled Global", 1);
				lst_videoMode.setTip(frases,
						"In Free-Run mode the camera exposure and read-out is free-running.  Otherwise, exposure and read-out are controlled by the frame grabber, with the option of triggering.  The Controlled Global (... Reset, Rolling Readout) mode provides shorter delay from trigger to exposure, but expects use of strobed flash illumination.  The Controlled (Rolling Reset, Rolling Readout) mode provides the same exposure period for each line, but lines are exposed in succession.");
			}
			if (isSV9P001) {
				lst_videoMode.addItem(frases, "Controlled Global", 20);
				lst_videoMode.addItem(frases, "Controlled Rolling", 115);
				lst_videoMode.setTip(frases,
						"In Free-Run mode the camera exposure and read-out is free-running.  Otherwise, exposure and read-out are controlled by the frame grabber, with the option of triggering.  The Controlled Global (... Reset, Rolling Readout) mode provides shorter delay from trigger to exposure, but expects use of strobed flash illumination.  The Controlled Rolling (... Reset, Rolling Readout) mode provides the same exposure period for each line, but lines are exposed in succession.");
			}
			if (isSV9N001 | isSV9J001 | isSV9F002) {
				lst_videoMode.addItem(frases, "Controlled GRRR", "Controlled Global", 20);
				lst_videoMode.setTip(frases,
						"In Free-Run mode the camera exposure and read-out is free-running.  Otherwise, exposure and read-out are controlled by the frame grabber, with the option of triggering.  The Controlled GRRR (Global Reset, Rolling Readout) mode provides shorter delay from trigger to exposure, but expects use of strobed flash illumination.");
			}
		} else if (isMT9M001) {
			lst_videoMode.addItem(frases, "Continuous", 99);
			lst_videoMode.addItem(frases, "Triggered", 115);
			lst_videoMode.setTip(frases,
					"In Continuous mode the camera exposure and read-out is free-running.  Otherwise, exposure and read-out are controlled by the frame grabber, with the option of triggering.");
		} else if (isMT9T001) {
			lst_videoMode.addItem(frases, "Continuous", 99);
			lst_videoMode.addItem(frases, "Snapshot", 115);
			lst_videoMode.addItem(frases, "Snapshot Reset", 1);
			lst_videoMode.addItem(frases, "Snapshot Reset Bulb", 17);
			lst_videoMode.setTip(frases,
					"In Continuous mode the camera exposure and read-out is free-running.  Otherwise, exposure and read-out are controlled by the frame grabber, with the option of triggering.");
		} else if (isMT9P001) {
			lst_videoMode.addItem(frases, "Continuous", 99);
			lst_videoMode.addItem(frases, "ERS Snapshot", 115);
			lst_videoMode.addItem(frases, "ERS Bulb", 17);
			lst_videoMode.addItem(frases, "GRR Snapshot", 20);
			lst_videoMode.addItem(frases, "GRR Bulb", 5);
			lst_videoMode.setTip(frases,
					"In Continuous mode the camera exposure and read-out is free-running.  Otherwise, exposure and read-out are controlled by the frame grabber, with the option of triggering.");
		} else if (isMT9N001 | isMT9J001 | isMT9F002) {
			lst_videoMode.addItem(frases, "Continuous", 99);
			lst_videoMode.addItem(frases, "GRR Snapshot", 20);
			lst_videoMode.setTip(frases,
					"In Continuous mode the camera exposure and read-out is free-running.  Otherwise, exposure and read-out are controlled by the frame grabber, with the option of triggering.");
		}
		lst_videoMode.fixVar();

		ni_exposure = new MuiNumInput(this, frases, "Exposure", null, new RefDblVar(state.exposure),
				new MoiConstraintDblTime(0.0, 200.0),
				new MoiStrDblTime(102, 3, MuiStyle.intWidth, 7, 2, 2), new MoiIncDecDbl(1.0), MuiStyle.intWidth,
				-967770112);
		ni_exposure
				.setTip(frases,
						"The camera's exposure period (shutter speed).  When using AC powered lighting, set to a multiple of half of the power line's period (i.e. a multiple of 8.3 msec in the U.S. and other locations using 60 Hz, 10.0 msec in Europe and other locations using 50 Hz) to avoid uneven exposures.");

		ni_framePeriod1 = new MuiNumInput(this, frases, (isSV9M001 | isSV9T001 | isSV9P001 | isSV9N001 | isSV9J001
				| isSV9F002)
						? "Frame Rate" : "Frame Period", "Frame Period", new RefDblVar(state.framePeriod),
				new MoiConstraintDblTime(0.01, 40.0, 'i', 3999),
				new MoiStrDblTime(102, 3, MuiStyle.intWidth, 131075, 131072, 2), new MoiIncDecDbl(1.0),
				MuiStyle.intWidth, -1069477888);

		// Same state variable as the frame period, shown as the maximum exposure.
		ni_framePeriod2 = new MuiNumInput(this, frases, "Max Exposure", null,
				new RefDblVar(state.framePeriod),
				new MoiConstraintDblTime(0.01, 40.0, 'i', 3999),
				new MoiStrDblTime(102, 3, MuiStyle.intWidth, 131075, 2, 2),
				new MoiIncDecDbl(1.0),
				MuiStyle.intWidth, -1069477888);

		if (isMT9M001 | isMT9T001 | isMT9P001 | isMT9N001 | isMT9J001
				| isMT9F002) {
			ni_framePeriod1
					.setTip(frases,
							"The camera's frame period or frame rate in Free-Run mode,"
									+ "  as computed from the camera's operating parameters.");
			ni_framePeriod2
					.setTip(frases,
							"The camera's frame period or frame rate in Free-Run mode,"
									+ "  as computed from the camera's operating parameters.");
		} else {
			ni_framePeriod1
					.setTip(frases,
							"The camera's frame period or frame rate in Free-Run mode."
									+ "  A longer frame period (slower frame rate) allows for a longer exposure.");
			ni_framePeriod2
					.setTip(frases,
							"The camera's frame period."
									+ "  A longer frame period allows for a longer exposure.");
		}

		ni_hBlank = new MuiNumInput(this, frases, (isXX9N001 | isXX9J001 | isXX9F002) ? "Line Length"
				: "H Blank", null, new RefIntVar(state.hBlank),
				new MoiConstraintLongMod(state.MINHBLANK, state.MAXHBLANK, state.MODHBLANK),
				new MoiStrLong(10), new MoiIncDecLong(state.MODHBLANK),
				MuiStyle.intWidth,
				(isMT9M001 | isMT9T001 | isMT9P001 | isMT9N001 | isMT9J001 | isMT9F002) ? 4259840 : 8);
		ni_vBlank = new MuiNumInput(this, frases, (isXX9N001 | isXX9J001 | isXX9F002) ? "Frame Length"
				: "V Blank", null,
				new RefIntVar(state.vBlank), new MoiConstraintLong(state.MINVBLANK, state.MAXVBLANK),
				new MoiStrLong(10), new MoiIncDecLong(1L), MuiStyle.intWidth,
				(isMT9M001 | isMT9T001 | isMT9P001 | isMT9N001 | isMT9J001 | isMT9F002) ? 4259840 : 8);
		if (isMT9M001 | isMT9T001 | isMT9P001 | isMT9N001 | isMT9J001
				| isMT9F002) {
			ni_hBlank.setTip(frases, tipcontrol + "  " + tipdatasheet);
			ni_vBlank.setTip(frases, tipcontrol + "  " + tipdatasheet);
		} else {
			ni_hBlank.setTip(frases, "An internal camera parameter, of interest to Technical Support.");
			ni_vBlank.setTip(frases, "An internal camera parameter, of interest to Technical Support.");
		}

		on_microExposure = new MuiOnInput(this, new RefIntVar(state.microExposure), -1, 1, frases,
				"Enable Short Exposure", true, true, 48);
		on_microExposure
				.setTip(frases,
						"Alter the range of the Exposure control to allow exposures shorter than one line time.");

		on_macroExposure = new MuiOnInput(this, new RefIntVar(state.macroExposure), -1, 1, frases,
				"Enable Long Exposure", true, true, 48);
		on_macroExposure
				.setTip(frases,
						"Alter the range of the Exposure control to allow exposures which lengthen the frame period.");
		on_macroExposure
				.setTip(frases,
						"Alter the range of the Exposure control to allow exposures which lengthen the frame period;"
								+ "  otherwise, the allowable exposure is limited by the "
								+ ((isSV9M001 | isSV9T001 | isSV9P001 | isSV9N001 | isSV9J001 | isSV9F002)
										? "selected Frame Rate (i.e. frame period)." : "Frame Period."));

		on_resetFramePeriod = new MuiOnInput(this, new RefIntVar(state.resetFramePeriod), -1, 1, frases,
				"Reset on Frame Period Change", true, true, 48);

		// Both toggles bind state.expMult, one writing 50 and the other 60. The variable holds a
		// single value, so at most one multiple is in effect at a time.
		on_expMult50 = new MuiOnInput(this, new RefIntVar(state.expMult), -1, 50, frases,
				"Exp. Mult. of 1/50", "Exp. Mult. of 1/50", true, true, 48);
		on_expMult60 = new MuiOnInput(this, new RefIntVar(state.expMult), -1, 60, frases,
				"of 1/60", "Exp. Mult. of 1/60", true, true, 48);
		on_expMult50
				.setTip(frases,
						"Force the exposure to be a multiple of half of 1/50 seconds (i.e. power line frequency in Europe and other locations)"
								+ " so as to avoid imaging artifacts when using AC powered lighting.");
		on_expMult60
				.setTip(frases,
						"Force the exposure to be a multiple of half of 1/60 seconds (i.e. power line frequency in the U.S. and other locations)"
								+ " so as to avoid imaging artifacts when using AC powered lighting.");

		// The period-multiple toggles share state.perMult the same way, one writing 50 and the
		// other 60.
		on_perMult50 = new MuiOnInput(this, new RefIntVar(state.perMult), -1, 50, frases,
				(isSV9M001 | isSV9T001 | isSV9P001 | isSV9N001 | isSV9J001
						| isSV9F002)
								? "1/Rate Mult. of 1/50" : "Period Mult. of 1/50",
				"Period Mult. of 1/50", true, true, 48);
		on_perMult60 = new MuiOnInput(this, new RefIntVar(state.perMult), -1, 60, frases,
				(isSV9M001 | isSV9T001 | isSV9P001 | isSV9N001 | isSV9J001
						| isSV9F002)
								? "of 1/60" : "of 1/60",
				"Period Mult. of 1/60", true, true, 48);
		on_perMult50
				.setTip(frases,
						"Force the frame rate (period) to be a multiple of half of 50 Hz (1/50 seconds),"
								+ " and force the minimum exposure to half of 50 Hz (1/50 seconds),"
								+ " (i.e. power line frequency in Europe and other locations)"
								+ " so as to avoid imaging artifacts when using AC powered lighting.");
		on_perMult60
				.setTip(frases,
						"Force the frame rate (period) to be a multiple of half of 60 Hz (1/60 seconds),"
								+ " and force the minimum exposure to half of 60 Hz (1/60 seconds),"
								+ " (i.e. power line frequency in the U.S. and other locations)"
								+ " so as to avoid imaging artifacts when using AC powered lighting.");

		lst_blackLevelMode = new MuiListInput(this, new RefIntVar(state.blackLevelMode), frases, "Black Level Mode",
				MuiStyle.intWidth, true, 0);
		if (isXX9M001) {
			lst_blackLevelMode.addItem(frases, "Auto during ADC", 0x006E);
			lst_blackLevelMode.addItem(frases, "Auto continuous", 0x0063);
			lst_blackLevelMode.addItem(frases, "Disabled", 0x0064);
			lst_blackLevelMode.addItem(frases, "Manual", 0x006D);
		}
		if (isXX9T001) {
			lst_blackLevelMode.addItem(frases, "Auto", 0x006E);
			lst_blackLevelMode.addItem(frases, "Manual", 0x006D);
		}
		if (isXX9P001) {
			lst_blackLevelMode.addItem(frases, "Auto/Auto", 0x006E);
			lst_blackLevelMode.addItem(frases, "Auto/Manual", 0x006D);
			lst_blackLevelMode.addItem(frases, "Manual/Auto", 0x6D6E);
			lst_blackLevelMode.addItem(frases, "Manual/Manual", 0x6D6D);
		}
		if (isXX9N001 | isXX9J001 | isXX9F002) {
			lst_blackLevelMode.addItem(frases, "Auto", 0x006E);
			lst_blackLevelMode.addItem(frases, "Manual", 0x006D);
		}
		lst_blackLevelMode.fixVar();

		// Each family builds its own strobe list. strobeStart and strobeEnd are laid out only for
		// MT9P001, and strobeStartEnd only for SV9P001.
		if (isXX9M001 | isXX9T001) {
			lst_strobeMode = new MuiListInput(this, new RefIntVar(state.strobeMode), frases, "Strobe Mode",
					MuiStyle.intWidth, true, 0);

			lst_strobeMode.addItem(frases, "Disabled", 0);
			lst_strobeMode.addItem(frases, "Exp. - Readout", 101);
			lst_strobeMode.addItem(frases, "One Line", 49);
			lst_strobeMode.fixVar();

			lst_strobeMode
					.setTip(frases, "Set the strobe output signal to be disabled, to be active during the entire exposure, or to be active for one horizontal line.  Use of the strobe for the entire exposure limits the allowable duration of the camera Exposure minus Readout.");
		} else if (isXX9P001) {
			lst_strobeMode = new MuiListInput(this, new RefIntVar(state.strobeMode), frases, "Strobe Mode",
					MuiStyle.intWidth, true, 0);
			lst_strobeMode.addItem(frases, "Disabled", 0);
			lst_strobeMode.addItem(frases, "Enabled", 101);
			lst_strobeMode.addItem(frases, "Inverted", 105);
			lst_strobeMode.fixVar();

			lst_strobeStart = new MuiListInput(this, new RefIntVar(state.strobeStart), frases, "Strobe Start",
					MuiStyle.intWidth, true, 0);
			lst_strobeStart.addItem(frases, "@ 1st Trig.", 0);
			lst_strobeStart.addItem(frases, "@ Exp.", 1);
			lst_strobeStart.addItem(frases, "@ Shutter Width", 2);
			lst_strobeStart.addItem(frases, "@ 2nd Trig.", 3);
			lst_strobeStart.fixVar();

			lst_strobeEnd = new MuiListInput(this, new RefIntVar(state.strobeEnd), frases, "Strobe End", MuiStyle.intWidth,
					true, 0);
			lst_strobeEnd.addItem(frases, "Start + 1 Line", 0);
			lst_strobeEnd.addItem(frases, "@ Exp.", 1);
			lst_strobeEnd.addItem(frases, "@ Shutter Width", 2);
			lst_strobeEnd.addItem(frases, "@ 2nd Trig.", 3);
			lst_strobeEnd.fixVar();

			lst_strobeStartEnd = new MuiListInput(this, new RefIntVar(state.strobeStartEnd), frases, "Strobe Duration",
					MuiStyle.intWidth, true, 0);
			lst_strobeStartEnd.addItem(frases, "One Line", 0);
			lst_strobeStartEnd.addItem(frases, "Shutter Width", 2);
			lst_strobeStartEnd.fixVar();
		} else if (isXX9N001 | isXX9J001 | isXX9F002) {
			lst_strobeMode = new MuiListInput(this, new RefIntVar(state.strobeMode), frases, "Strobe Mode",
					MuiStyle.intWidth, true, 0);
			if (isMT9N001 | isMT9J001 | isMT9F002) {
				lst_strobeMode.addItem(frases, "Exposure", 101);
			}
			lst_strobeMode.addItem(frases, "Programmed", 112);
			if (isMT9N001 | isMT9J001 | isMT9F002) {
				lst_strobeMode.addItem(frases, "Prog, Inverted", 240);
			}
			lst_strobeMode.fixVar();

			if (isMT9N001 | isMT9J001 | isMT9F002) {
				lst_strobeMode
						.setTip(frases, "Set the strobe output signal to be active during the entire exposure,"
								+ " or to have programmable duration.");
			} else {
				lst_strobeMode
						.setTip(frases, "Set the strobe output signal to be inverted or not inverted.");
			}
		}
		if ((isXX9N001 | isXX9J001 | isXX9F002)) {
			// The upper limit of 9.9e99 leaves the strobe period effectively unbounded. The
			// control is laid out only when not on Camera Link.
			ni_strobePeriod = new MuiNumInput(this, frases, "Strobe Period", null, new RefDblVar(
					state.strobePeriod),
					new MoiConstraintDblTime(0.0, 9.9e99),
					new MoiStrDblTime(102, 3, MuiStyle.intWidth, 7, 2, 2),
					new MoiIncDecDbl(1.0),
					MuiStyle.intWidth, -1069481984);
			ni_strobePeriod
					.setTip(frases, "Duration of the strobe/flash output.");
		}

		ni_outputSlewRate = new MuiNumInput(this, frases, "Output Slew Rate", null,
				new RefIntVar(state.outputSlewRate),
				new MoiConstraintLong(0L, 7L), new MoiStrLong(10), new MoiIncDecLong(1L), MuiStyle.intWidth,
				-1069481984);
		ni_pixclkSlewRate = new MuiNumInput(this, frases, "PixClk Slew Rate", null,
				new RefIntVar(state.pixclkSlewRate),
				new MoiConstraintLong(0L, 7L), new MoiStrLong(10), new MoiIncDecLong(1L), MuiStyle.intWidth,
				-1069481984);

		on_colorGain = new MuiOnInput(this, new RefIntVar(state.enableColorGain), -1, 1, frases,
				"Color Gains", true, true, 48);

		btn_exportFile[0] = new CameraControlPanel.ExportFileButton(0, this, frases, "Export Registers",
				MuiStyle.intWidth, 32832, 98, ".txt");

		txt_clConfig = new MuiTextAreaInput(this, frases, "Capture Configuration",
				new RefStringVar(""), 10, MuiStyle.intWidth * 5 / 2, false, 2097187);
		txt_clConfig
				.setTip(frases, "Helpful information for configuring the capture card (frame grabber).");

		btn_exportFile[1] = new CameraControlPanel.ExportFileButton(1, this, frases, "Export Settings",
				MuiStyle.intWidth, 32832, 98, ".ini");
		btn_importFile[1] = new CameraControlPanel.ImportFileButton(1, this, frases, "Import Settings",
				MuiStyle.intWidth, 32832, 98, ".ini");
		btn_exportFile[1].setTip(frases, "Save and reload camera settings.");
		btn_importFile[1].setTip(frases, "Save and reload camera settings.");

		on_frameRateMax = new MuiOnInput(this, new RefIntVar(state.frameRateMax), -1, 1, frases, "Max",
				"Max Frame Rate", true, true, 48);

		getMuiInput(state, null);
		setStateConstraints(null, state);
		setMuiConstraints(null, state);

		// Lay out the panels.

		panport = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(panport, 0, -1, 1, 1, 13, pck_rs232parm);
		AwtX.gridBagAdd(panport, 0, -1, 1, 1, 13, lst_ctrlmode);
		AwtX.gridBagAdd(panport, 0, -1, 1, 1, 13, lst_logging);
		if (state.isCamLink) {
			AwtX.gridBagAdd(panport, 0, -1, 1, 1, 13, btn_exportCommands, MuiStyle.getScaledVerticalInsets(25));

			if (cctlControlName.indexOf("CameraNoVideo") >= 0) {
				AwtX.gridBagAdd(panport, 0, -1, 1, 1, 13, btn_exportFile[1]);
				AwtX.gridBagAdd(panport, 0, -1, 1, 1, 13, btn_importFile[1]);
			}
		}

		MuiPanel panrate = new MuiPanel(new GridBagLayout());
		flp_frameperiod = new MuiFlip();
		// The flip keys 99 and 115 are the same codes the Video Mode list uses for
		// free-run/continuous and controlled/snapshot. Changing a video-mode code means changing
		// the matching key here.
		flp_frameperiod.addFlip(99,
				new MuiFlowPanel(2, 0, 0,
						(isSV9M001 | isSV9T001 | isSV9P001 | isSV9N001
								| isSV9J001 | isSV9F002)
										? on_frameRateMax
										: null,
						ni_framePeriod1));
		if (isXX9M001 | isXX9T001 | isXX9P001) {
			flp_frameperiod.addFlip(115, ni_framePeriod2);
		}
		// 9N001, 9J001 and 9F002 show nothing under key 115, where the other families show Max
		// Exposure.
		if (isXX9N001 | isXX9J001 | isXX9F002) {
			flp_frameperiod.addFlip(115, new MuiPanel());
		}
		flp_frameperiod.addFlip(32, new MuiPanel());

		AwtX.gridBagAdd(panrate, 0, -1, 2, 1, 1.0, 0.0, 13, 0, flp_frameperiod);
		AwtX.gridBagAdd(panrate, 0, -1, 2, 1, 1.0, 0.0, 13, 0, ni_exposure, new Insets(0, 0, 0, 0));
		AwtX.gridBagAdd(panrate, 0, -1, 2, 1, 1.0, 0.0, 13, 2, ni_exposure.getScrollPot(), new Insets(0, 0, 0, 0));
		AwtX.gridBagAdd(panrate, 0, -1, 1, 1, 1.0, 0.0, 13, 0, on_expMult50);
		AwtX.gridBagAdd(panrate, 1, -1, 1, 1, 1.0, 0.0, 13, 0, on_expMult60);
		if (isSV9M001 | isSV9T001 | isSV9P001 | isSV9N001 | isSV9J001
				| isSV9F002) {
		}

		MuiPanel pantiming = new MuiPanel(new GridBagLayout());
		if (isXX9M001 | isXX9T001 | isXX9P001) {
			AwtX.gridBagAdd(pantiming, 0, -1, 1, 1, 13, lst_videoMode);
			AwtX.gridBagAdd(pantiming, 0, -1, 1, 1, 13, ni_pixelClkFreq);
			AwtX.gridBagAdd(pantiming, 0, -1, 1, 1, 13, lst_strobeMode);
			if (isMT9P001) {
				AwtX.gridBagAdd(pantiming, 0, -1, 1, 1, 13, lst_strobeStart);
				AwtX.gridBagAdd(pantiming, 0, -1, 1, 1, 13, lst_strobeEnd);
			}
			if (isSV9P001) {
				AwtX.gridBagAdd(pantiming, 0, -1, 1, 1, 13, lst_strobeStartEnd);
			}
			// The extra component obj is always laid out for 9M001, 9T001 and 9P001. For the other
			// families it is laid out only off Camera Link.
			if (obj != null)
				AwtX.gridBagAdd(pantiming, 0, -1, 1, 1, 13, obj);
		}
		if (isXX9N001 | isXX9J001 | isXX9F002) {
			AwtX.gridBagAdd(pantiming, 0, -1, 2, 1, 13, lst_videoMode);
			if (!state.isCamLink) {
				if (ni_pixelClkFreq != null)
					AwtX.gridBagAdd(pantiming, 0, -1, 2, 1, 13, ni_pixelClkFreq);
				AwtX.gridBagAdd(pantiming, 0, -1, 2, 1, 13, lst_strobeMode);
				AwtX.gridBagAdd(pantiming, 0, -1, 2, 1, 13, ni_strobePeriod);
				if (obj != null)
					AwtX.gridBagAdd(pantiming, 0, -1, 2, 1, 13, obj);
			}
			if (state.isCamLink && isXX9J001) {
				AwtX.gridBagAdd(pantiming, 0, -1, 2, 1, 13, ni_finalClkFreq);
			}
		}

		// The short-exposure toggle is laid out for 9M001, 9J001 and 9N001. The long-exposure
		// toggle is laid out for every family.
		if (isXX9M001) {
			AwtX.gridBagAdd(pantiming, 0, -1, 2, 1, 13, on_microExposure);
		}
		if (isXX9M001) {
			AwtX.gridBagAdd(pantiming, 0, -1, 2, 1, 13, on_macroExposure);
		}
		if (isXX9T001) {
			AwtX.gridBagAdd(pantiming, 0, -1, 2, 1, 13, on_macroExposure);
		}
		if (isXX9P001) {
			AwtX.gridBagAdd(pantiming, 0, -1, 2, 1, 13, on_macroExposure);
		}
		if (isXX9N001 | isXX9J001 | isXX9F002) {
			AwtX.gridBagAdd(pantiming, 0, -1, 2, 1, 13, on_macroExposure);
		}
		if (isXX9J001 || isXX9N001) {
			AwtX.gridBagAdd(pantiming, 0, -1, 2, 1, 13, on_microExposure);
		}

		Object placeholder = null;

		MuiPanel panblack = new MuiPanel(new GridBagLayout());
		if (isMT9M001 | isMT9T001) {
			AwtX.gridBagAdd(panblack, 0, -1, 1, 1, 13, lst_blackLevelMode);
			AwtX.gridBagAdd(panblack, 0, -1, 1, 1, 13, ni_blackrgb[0]);
			AwtX.gridBagAdd(panblack, 0, -1, 1, 1, 13, ni_blackrgb[1]);
			AwtX.gridBagAdd(panblack, 0, -1, 1, 1, 13, ni_blackrgb[2]);
			AwtX.gridBagAdd(panblack, 0, -1, 1, 1, 13, ni_blackrgb[3]);
		}
		if (isMT9P001) {
			AwtX.gridBagAdd(panblack, 0, -1, 1, 1, 13, lst_blackLevelMode);
			AwtX.gridBagAdd(panblack, 0, -1, 1, 1, 13, ni_blackrgb[0]);
			AwtX.gridBagAdd(panblack, 0, -1, 1, 1, 13, ni_blackrgb[1]);
			AwtX.gridBagAdd(panblack, 0, -1, 1, 1, 13, ni_blackrgb[2]);
			AwtX.gridBagAdd(panblack, 0, -1, 1, 1, 13, ni_blackrgb[3]);
			AwtX.gridBagAdd(panblack, 0, -1, 1, 1, 13, ni_blacklevel);
		}

		pandope = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(pandope, 0, -1, 1, 1, 0.0, 0.0, 13, 1, txt_camMinMaxDope);

		MuiPanel panmisc = new MuiPanel(new GridBagLayout());
		// ni_ID and ni_revision go to Misc without Camera Link and to the Info tab with it, never
		// to both.
		if (!state.isCamLink) {
			AwtX.gridBagAdd(panmisc, 0, -1, 1, 1, 13, ni_ID);
			if (isXX9N001 | isXX9J001 | isXX9F002) {
				AwtX.gridBagAdd(panmisc, 0, -1, 1, 1, 13, ni_revision);
			}
		}
		// placeholder is always null here, so the test data list is always added.
		if (placeholder == null)
			AwtX.gridBagAdd(panmisc, 0, -1, 1, 1, 13, lst_testdata);
		if (isXX9M001 | isXX9T001 | isXX9P001) {
			AwtX.gridBagAdd(panmisc, 0, -1, 1, 1, 13, lst_chipenable);
		}
		AwtX.gridBagAdd(panmisc, 0, -1, 1, 1, 13, ni_hBlank);
		AwtX.gridBagAdd(panmisc, 0, -1, 1, 1, 13, ni_vBlank);
		if (isXX9T001) {
			AwtX.gridBagAdd(panmisc, 0, -1, 2, 1, 13, ni_blacklevel);
		}
		// Per-channel analog gains sit in Misc for SV models and on the ClrGain tab for MT models.
		if (isSV9M001 | isSV9T001 | isSV9P001 | isSV9N001 | isSV9J001
				| isSV9F002) {
			AwtX.gridBagAdd(panmisc, 0, -1, 1, 1, 1.0, 0.0, 13, 0, ni_anagainrgb[0]);
			AwtX.gridBagAdd(panmisc, 0, -1, 1, 1, 1.0, 0.0, 13, 0, ni_anagainrgb[1]);
			AwtX.gridBagAdd(panmisc, 0, -1, 1, 1, 1.0, 0.0, 13, 0, ni_anagainrgb[2]);
			AwtX.gridBagAdd(panmisc, 0, -1, 1, 1, 1.0, 0.0, 13, 0, ni_anagainrgb[3]);
		}
		if (isXX9M001 | isXX9T001 | isXX9N001 | isXX9J001
				| isXX9F002) {
			// Every family except 9P001 gets the reset button.
			AwtX.gridBagAdd(panmisc, 0, -1, 1, 1, 13, btn_reset, MuiStyle.getScaledVerticalInsets(50));
		}
		if (isMT9T001 | isMT9P001) {
			AwtX.gridBagAdd(panmisc, 0, -1, 1, 1, 13, btn_camCommand[0], MuiStyle.getScaledVerticalInsets(50));
		}

		MuiPanel paninfo = new MuiPanel(new GridBagLayout());
		MuiPanel panclcc = null;
		if (state.isCamLink) {
			AwtX.gridBagAdd(paninfo, 0, -1, 1, 1, 13, ni_ID);
			if (isXX9N001 | isXX9J001 | isXX9F002) {
				AwtX.gridBagAdd(paninfo, 0, -1, 1, 1, 13, ni_revision);
			}
			if (isXX9J001) {
				AwtX.gridBagAdd(paninfo, 0, -1, 1, 1, 13, txt_camModel);
				AwtX.gridBagAdd(paninfo, 0, -1, 1, 1, 13, txt_camSerial);
				AwtX.gridBagAdd(paninfo, 0, -1, 1, 1, 13, txt_camFpgaVers);
				AwtX.gridBagAdd(paninfo, 0, -1, 1, 1, 13, btn_eepromwrite);
				AwtX.gridBagAdd(paninfo, 0, -1, 1, 1, 13, btn_eepromread);
			}
			AwtX.gridBagAdd(paninfo, 0, -1, 1, 1, 13, btn_camCommand[1]);

			if (state.isCamLink && cctlControlName.indexOf("CameraNoVideo") >= 0) {
				panclcc = new MuiPanel(new GridBagLayout());
				AwtX.gridBagAdd(panclcc, 0, -1, 2, 8, 13, 2, txt_clConfig);
			}
		}

		MuiPanel panclrgain = new MuiPanel(new GridBagLayout());
		if (isMT9M001 | isMT9T001 | isMT9P001 | isMT9N001 | isMT9J001
				| isMT9F002) {
			AwtX.gridBagAdd(panclrgain, 0, -1, 1, 1, 1.0, 0.0, 13, 0, ni_anagainrgb[0]);
			AwtX.gridBagAdd(panclrgain, 0, -1, 1, 1, 1.0, 0.0, 13, 0, ni_anagainrgb[1]);
			AwtX.gridBagAdd(panclrgain, 0, -1, 1, 1, 1.0, 0.0, 13, 0, ni_anagainrgb[2]);
			AwtX.gridBagAdd(panclrgain, 0, -1, 1, 1, 1.0, 0.0, 13, 0, ni_anagainrgb[3]);
		}

		panregs = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(panregs, 0, -1, 3, 1, 0.0, 0.0, 13, ni_rawadrs);
		AwtX.gridBagAdd(panregs, 0, -1, 3, 1, 0.0, 0.0, 13, ni_rawdata);
		MuiPanel panregbtns = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(panregbtns, 0, -1, 2, 1, 0.0, 0.0, 13, btn_rawread, MuiStyle.getScaledVerticalInsets());
		AwtX.gridBagAdd(panregbtns, 2, -1, 1, 1, 0.0, 0.0, 13, on_autoReadReg, MuiStyle.getScaledVerticalInsets());
		AwtX.gridBagAdd(panregbtns, 0, -1, 2, 1, 0.0, 0.0, 13, btn_rawwrite);
		AwtX.gridBagAdd(panregbtns, 2, -1, 1, 1, 0.0, 0.0, 13, on_autoRiteReg);
		AwtX.gridBagAdd(panregbtns, 0, -1, 2, 1, 0.0, 0.0, 13, btn_rawdump, MuiStyle.getScaledVerticalInsets());
		if (isXX9N001 | isXX9J001 | isXX9F002) {
			AwtX.gridBagAdd(panregbtns, 0, -1, 1, 1, 0.0, 0.0, 13, btn_exportFile[0]);
		}
		AwtX.gridBagAdd(panregs, 0, -1, 3, 3, 1.0, 0.0, 13, panregbtns);

		MuiPanel pangain = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(pangain, 0, -1, 2, 1, 13, ni_anagaingang);
		AwtX.gridBagAdd(pangain, 0, -1, 2, 1, 1.0, 0.0, 13, 2, ni_anagaingang.getScrollPot(), new Insets(0, 0, 0, 0));
		if (isXX9T001 | isXX9P001) {
			// The separate digital gain control appears only when the analog table is not
			// combined.
			if (!combined9T001Gains) {
				AwtX.gridBagAdd(pangain, 0, -1, 2, 1, 13, ni_diggaingang);
				AwtX.gridBagAdd(pangain, 0, -1, 2, 1, 1.0, 0.0, 13, 2, ni_diggaingang.getScrollPot(),
						new Insets(0, 0, 0, 0));
			}
		}
		if (isXX9N001 | isXX9J001 | isXX9F002) {
			if (!combined9N001Gains) {
				AwtX.gridBagAdd(pangain, 0, -1, 2, 1, 13, ni_diggaingang);
				AwtX.gridBagAdd(pangain, 0, -1, 2, 1, 1.0, 0.0, 13, 2, ni_diggaingang.getScrollPot(),
						new Insets(0, 0, 0, 0));
			}
		}

		MuiPanel panaoi = new MuiPanel(new GridBagLayout());
		if (true | isXX9F002) {
			AwtX.gridBagAdd(panaoi, 0, -1, 1, 1, 13, ni_aoiLeft);
			AwtX.gridBagAdd(panaoi, 1, -1, 1, 1, 13, ni_aoiTop);
			AwtX.gridBagAdd(panaoi, 0, -1, 1, 1, 13, ni_aoiWidth);
			AwtX.gridBagAdd(panaoi, 1, -1, 1, 1, 13, ni_aoiHeight);
		} else {
			AwtX.gridBagAdd(panaoi, 0, -1, 2, 1, 13, ni_aoiLeft);
			AwtX.gridBagAdd(panaoi, 0, -1, 2, 1, 13, ni_aoiTop);
			AwtX.gridBagAdd(panaoi, 0, -1, 2, 1, 13, ni_aoiWidth);
			AwtX.gridBagAdd(panaoi, 0, -1, 2, 1, 13, ni_aoiHeight);
		}
		AwtX.gridBagAdd(panaoi, 0, -1, 1, 1, 17, on_aoiLeftCenter);
		AwtX.gridBagAdd(panaoi, 1, -1, 1, 1, 17, on_aoiTopCenter);
		if (isXX9M001 | isXX9P001 | isXX9N001 | isXX9J001
				| isXX9F002) {
			AwtX.gridBagAdd(panaoi, 0, -1, 2, 1, 13, lst_scanDirection, MuiStyle.getScaledVerticalInsets(75));
		}
		AwtX.gridBagAdd(panaoi, 0, -1, 2, 1, 13, lst_subsample);
		// 9T001 and 9J001 show binning only. 9P001 and 9F002 show binning and summation. 9N001
		// shows neither.
		if (isXX9T001 | isXX9J001) {
			AwtX.gridBagAdd(panaoi, 0, -1, 2, 1, 13, on_subbinning);
		}
		if (isXX9P001) {
			AwtX.gridBagAdd(panaoi, 0, -1, 1, 1, 13, on_subbinning);
			AwtX.gridBagAdd(panaoi, 1, -1, 1, 1, 13, on_subbinsum);
		}
		if (isXX9N001) {
		}
		if (isXX9J001 | isXX9F002) {
		}
		if (isXX9F002) {
			AwtX.gridBagAdd(panaoi, 0, -1, 1, 1, 13, on_subbinning);
			AwtX.gridBagAdd(panaoi, 1, -1, 1, 1, 13, on_subbinsum);
		}

		this.card = new MuiCard(this, 589824);
		if (state.isCamLink) {
			this.card.addCard(frases, "Port", "CamPort", panport, "Communication");
		} else {
			this.card.addCard(frases, "Chan.", "CamChan", panport, "Communication");
		}
		this.card.addCard(frases, "Gain", "CamGain", pangain, "Gain");
		if (isMT9M001 | isMT9T001 | isMT9P001 | isMT9N001 | isMT9J001
				| isMT9F002) {
			this.card.addCard(frases, "ClrGain", "CamGain2", panclrgain, "White Balance");
		}
		// & binds tighter than |, so the last term is (false & isMT9F002), which is always false.
		// The Black tab therefore appears only for MT9M001, MT9T001 and MT9P001, the same models
		// that fill panblack below.
		if (isMT9M001 | isMT9T001 | isMT9P001 | false
				| false
				| false & isMT9F002) {
			this.card.addCard(frases, "Black", "CamBlack", panblack, "Black Level");
		}
		this.card.addCard(frases, "Timing", "CamTiming", pantiming, "Timing & Trigger");
		this.card.addCard(frases, "AOI", "CamAOI", panaoi, "Area of Interest");
		this.card.addCard(frases, "Misc", "CamMisc", new MuiScrollPanel(panmisc, 0, 3), "Miscellaneous");
		if (state.isCamLink) {
			if (panclcc != null) {
				// This local card nests the Camera and CLCC tabs. It shadows the field, which is
				// why the outer card is reached through this.card.
				MuiCard card = new MuiCard(917504);
				card.addCard(frases, "Camera", "CamInfoCamera", new MuiScrollPanel(paninfo, 0, 3),
						"Camera Information");
				card.addCard(frases, "CLCC", "CamInfoCLCC", panclcc, "Camera Link Capture Configuration");
				this.card.addCard(frases, "Info", "CamInfo", card);
			} else {
				this.card.addCard(frases, "Info", "CamInfo", new MuiScrollPanel(paninfo, 0, 3), "Information");
			}
		}
		// The Regs tab appears for every MT model. For SV models it appears only when the control
		// name contains EpixMode.
		if (isMT9M001 | isMT9T001 | isMT9P001 | isMT9N001 | isMT9J001
				| isMT9F002
				|| cctlControlName.indexOf("EpixMode") >= 0) {
			this.card.addCard(frases, "Regs", "CamRegs", panregs, "Chip Registers");
		}
		// Java gives && higher precedence than || and | higher than &&, so this reads as (MT9F002
		// or MT9J001 or MT9N001) or ((SV9F002 or SV9J001 or SV9N001) and EpixMode). The MT models
		// always get the Dope tab. The SV models get it only under an EpixMode control name.
		if (isMT9F002 | isMT9J001 | isMT9N001
				|| isSV9F002 | isSV9J001 | isSV9N001
						&& cctlControlName.indexOf("EpixMode") >= 0) {
			this.card.addCard(frases, "Dope", "CamDope", pandope, "Chip Dope");
		}
		// The boolean keys select between an empty panel and the Exposure & Rate box.
		flp_panexp = new MuiFlip();
		flp_panexp.addFlip(false, new MuiPanel());
		flp_panexp.addFlip(true, new MuiBox1(frases, "Exposure & Rate", panrate, 3407872, 0.5));

		swingSetLayout(new BorderLayout());
		swingAdd("North", this.card);
		swingAdd("Center", flp_panexp);
		swingAdd("South", new MuiBox1(pan_status, 3407872));

		// showAndTell runs only when bit 0x2000 of pos1 is clear.
		if ((pos1 & 0x2000) == 0) {
			showAndTell();
		}
	}
}
