import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.GridBagConstraints;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

//----------------------------------------------------------------------------
// Control of SiliconVideo9001 camera over RS232
//----------------------------------------------------------------------------

/**
 * Serial control panel for the SV and MT 9x001 sensor families. The model name decides the sensor
 * limits, gain tables and which controls and tabs exist.
 * <p>
 * Camera control panel for the SiliconVideo 9001 sensor family over RS-232. It moves settings
 * between the Mui controls and a SiliconVideo9001State, and enables each control by channel state,
 * sensor model and the current modes.
 */
@SuppressWarnings("serial")
class SiliconVideo9001Control
  extends CameraControlRS232
{
    MuiCard card;
    MuiFlip flp_panexp;
    MuiFlip flp_frameperiod;
    MuiPanel panport; // PORT PAGE
    MuiPanel panregs; // REGISTER PAGE
    MuiPanel pandope; // DOPE PAGE
    MuiTextInput txt_camModel; // camera model number & revision
    MuiTextInput txt_camVersion; // camera version string
    MuiTextInput txt_camSerial; // camera serial number
    MuiTextInput txt_camFpgaVers; // camera FPGA version number
    MuiTextAreaInput txt_camMinMaxDope; // camera dope sheet min max
    MuiTextAreaInput txt_clConfig; // CameraLink configuration text
    MuiNumInput ni_ID;
    MuiNumInput ni_revision; // camera revision number
    MuiListInput lst_craCode; // Chief Ray Angle
    MuiNumInput ni_pixelClkFreq; // pixel clock freq (MHz)
    MuiNumInput ni_finalClkFreq; // final clock freq (MHz)
    MuiNumInput ni_rawadrs;
    MuiNumInput ni_rawdata;
    MuiNumInput ni_rawdatafp;
    MuiNumInput ni_exposure; // integration time (ms)
    MuiNumInput ni_framePeriod1;
    MuiNumInput ni_framePeriod2;
    MuiNumInput ni_hBlank; // horizontal blanking (pixels)
    MuiNumInput ni_vBlank; // vertical blanking
    MuiNumInput ni_strobePeriod;
    MuiOnInput on_microExposure; // micro timing multiplier
    MuiOnInput on_macroExposure; // macro timing multiplier
    MuiOnInput on_expMult50; // Exp mult inputs for
    MuiOnInput on_expMult60; // 50Hz and 60Hz powerlinefrequencies
    MuiOnInput on_perMult50; // Period mult inputs for
    MuiOnInput on_perMult60; // 50Hz and 60Hz powerlinefrequencies
    MuiOnInput on_frameRateMax;
    MuiOnInput on_resetFramePeriod;
    MuiOnInput on_subresample; // resample switch
    MuiOnInput on_subbinning; // binning or "resample" switch
    MuiOnInput on_subbinsum; // sum instead of average for binning
    MuiOnInput on_colorGain; // color gain off/on switch
    MuiNumInput ni_sensorTemp; // sensor temperature
    MuiNumInput ni_aoiTop; // row wise
    MuiNumInput ni_aoiWidth;
    MuiNumInput ni_aoiLeft;
    MuiNumInput ni_aoiHeight;
    MuiOnInput on_aoiLeftCenter; // column wise
    MuiOnInput on_aoiTopCenter;
    MuiListInput lst_subsample;
    MuiListInput lst_scanDirection; // scan-mode enables
    MuiListInput lst_testdata; // test-data enables
    MuiListInput lst_chipenable; // chip-enable switches
    MuiListInput lst_videoMode;
    MuiListInput lst_blackLevelMode;
    MuiListInput lst_strobeMode;
    MuiListInput lst_strobeStart;
    MuiListInput lst_strobeEnd;
    MuiListInput lst_strobeStartEnd;
    MuiButton btn_rawread;
    MuiButton btn_rawwrite;
    MuiButton btn_rawdump;
    MuiButton btn_eepromwrite;
    MuiButton btn_eepromread;
    MuiOnInput on_autoReadReg;
    MuiOnInput on_autoRiteReg;
    /**
     * The four slots start null and must be filled before use. Each gain register list below also
     * has four entries.
     * Four entries, indexes 0 to 3. Every method here touches all four, so the size cannot shrink.
     */
    MuiNumInput[] ni_anagainrgb = new MuiNumInput[4];
    MuiNumInput[] ni_blackrgb = new MuiNumInput[4];
    MuiNumInput ni_diggaingang;
    MuiNumInput ni_blacklevel;
    MuiNumInput ni_outputSlewRate;
    MuiNumInput ni_pixclkSlewRate;
    MuiNumInput ni_anagaingang;
    MuiNumInput ni_subscale;
    MuiListInput lst_triggerSource;

    //! The actual camera model
    String cameraModel;

    /**
     * Sensor model flags. All start false and steer which controls setMuiDisable enables.
     * Each XX flag is the OR of its SV and MT flags.
     * In camUploadState9NJF001 the XX flags pick the per-sensor branches. When several are set, the
     * later branch in each block overwrites v0..v3. When none is set, the gains stay 0 and go out
     * as one 0x305E write.
     */
    boolean isSV9M001 = false;
    boolean isMT9M001 = false;
    boolean isXX9M001 = false;
    boolean isSV9T001 = false;
    boolean isMT9T001 = false;
    boolean isXX9T001 = false;
    boolean isSV9P001 = false;
    boolean isMT9P001 = false;
    boolean isXX9P001 = false;
    boolean isSV9N001 = false;
    boolean isMT9N001 = false;
    boolean isXX9N001 = false;
    boolean isSV9J001 = false;
    boolean isMT9J001 = false;
    boolean isXX9J001 = false;
    boolean isSV9F002 = false;
    boolean isMT9F002 = false;
    boolean isXX9F002 = false;

    boolean isMasterSlave = false;

    // Serial connection to the camera
    SerialControl rs232;

    //! gain list
    /**
     * This is replaced per family with exactly MAXGAININDEX + 1 entries.
     * Its first and last entries bound the analog gains.
     * Must hold the selectable analog gains in dB in ascending order: the first entry is taken as
     * the minimum, the last as the maximum, and the first two give the step size.
     */
    double[] anagainrgblist = new double[48];
    /**
     * Starts empty, so any index into it fails until a filled array is assigned.
     * 9M001 leaves this empty. 9T001 and 9P001 fill 128 entries, 9N001 and 9J001 fill 7, and 9F002
     * fills 15.
     * Empty by default, so digital gain stepping returns its input unchanged until a list is
     * assigned.
     */
    double[] diggainganglist = new double[0];
    /**
     * Set once when the object is built, so it stays 47 even if anagainrgblist is later replaced
     * by an array of another length.
     * This is the last valid index into anagainrgblist, never its length.
     */
    int MAXGAININDEX = anagainrgblist.length-1;
    // Gain registers
    int[] gainregs = new int[] { 0x2e, 0x2c, 0x2d, 0x2b };
    /**
     * Gain registers of the 9N001.
     * Register addresses per channel, in the same order as anagainrgb.
     */
    int[] gainregs9N001 = new int[] { 0x305c, 0x3058, 0x305a, 0x3056 };

    String mesgBadChipVersion;
    String mesgBadSubsample;

    /**
     * These final fields have constant initializers, so any branches that test them are fixed when
     * the class is compiled.
     */
    final boolean fudge9M001AoiWidth = true;
    final boolean fudge9T001AoiWidth = true;

    final boolean gainBalanceInMono = true;
    final boolean showInfiniteGain = true;
    /**
     * These are not final, so they can change while the object is live.
     */
    boolean combined9T001Gains = true; // use the 9P001 gain tables for 9T001 as well
    /**
     * While false, digital gain is kept to whole linear factors.
     */
    boolean combined9N001Gains = false; // gain registers of the 9N001 use the combined format

    final boolean fudge9P001Sync = true;
    final boolean fix9P001GainGlitch = true;
    final boolean allow9NJ001MicroExposure = true;
    final boolean allow9N001Binning = false;

    // Message framing
    final byte STX = 0x2; // ASCII Start of Text (STX)
    final byte ETX = 0x3; // ASCII End of Text (ETX)

    /**
     * Each mode constant is one bit, so a frame's mode byte is built by OR-ing one value per pair,
     * and the zero value is that bit's default. For example, a read command with a two-byte length
     * is 0x01 | 0x08 = 0x09.
     */
    final byte MODE_WRITE = 0x00;
    final byte MODE_READ = 0x01;
    final byte MODE_COMMAND = 0x00;
    final byte MODE_RESPONSE = 0x02;
    final byte MODE_RESPOK = 0x00;
    final byte MODE_RESPERROR = 0x04;
    final byte MODE_LEN1BYTE = 0x00;
    final byte MODE_LEN2BYTE = 0x08;


	public SiliconVideo9001Control(MuiInputee inputee,
			SiliconVideo9001State state, SerialControlParms parms, String name,
			String cameraModel, SerialControl rs232, String cctlControlName,
			int flags, MuiComponent obj) {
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
		AwtX.gridBagAdd(panport, 0, -1, 1, 1, GridBagConstraints.EAST, pck_rs232parm);
		AwtX.gridBagAdd(panport, 0, -1, 1, 1, GridBagConstraints.EAST, lst_ctrlmode);
		AwtX.gridBagAdd(panport, 0, -1, 1, 1, GridBagConstraints.EAST, lst_logging);
		if (state.isCamLink) {
			AwtX.gridBagAdd(panport, 0, -1, 1, 1, GridBagConstraints.EAST, btn_exportCommands, MuiStyle.getScaledVerticalInsets(25));

			if (cctlControlName.indexOf("CameraNoVideo") >= 0) {
				AwtX.gridBagAdd(panport, 0, -1, 1, 1, GridBagConstraints.EAST, btn_exportFile[1]);
				AwtX.gridBagAdd(panport, 0, -1, 1, 1, GridBagConstraints.EAST, btn_importFile[1]);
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

		AwtX.gridBagAdd(panrate, 0, -1, 2, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, flp_frameperiod);
		AwtX.gridBagAdd(panrate, 0, -1, 2, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, ni_exposure, new Insets(0, 0, 0, 0));
		AwtX.gridBagAdd(panrate, 0, -1, 2, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, ni_exposure.getScrollPot(), new Insets(0, 0, 0, 0));
		AwtX.gridBagAdd(panrate, 0, -1, 1, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, on_expMult50);
		AwtX.gridBagAdd(panrate, 1, -1, 1, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, on_expMult60);
		if (isSV9M001 | isSV9T001 | isSV9P001 | isSV9N001 | isSV9J001
				| isSV9F002) {
		}

		MuiPanel pantiming = new MuiPanel(new GridBagLayout());
		if (isXX9M001 | isXX9T001 | isXX9P001) {
			AwtX.gridBagAdd(pantiming, 0, -1, 1, 1, GridBagConstraints.EAST, lst_videoMode);
			AwtX.gridBagAdd(pantiming, 0, -1, 1, 1, GridBagConstraints.EAST, ni_pixelClkFreq);
			AwtX.gridBagAdd(pantiming, 0, -1, 1, 1, GridBagConstraints.EAST, lst_strobeMode);
			if (isMT9P001) {
				AwtX.gridBagAdd(pantiming, 0, -1, 1, 1, GridBagConstraints.EAST, lst_strobeStart);
				AwtX.gridBagAdd(pantiming, 0, -1, 1, 1, GridBagConstraints.EAST, lst_strobeEnd);
			}
			if (isSV9P001) {
				AwtX.gridBagAdd(pantiming, 0, -1, 1, 1, GridBagConstraints.EAST, lst_strobeStartEnd);
			}
			// The extra component obj is always laid out for 9M001, 9T001 and 9P001. For the other
			// families it is laid out only off Camera Link.
			if (obj != null)
				AwtX.gridBagAdd(pantiming, 0, -1, 1, 1, GridBagConstraints.EAST, obj);
		}
		if (isXX9N001 | isXX9J001 | isXX9F002) {
			AwtX.gridBagAdd(pantiming, 0, -1, 2, 1, GridBagConstraints.EAST, lst_videoMode);
			if (!state.isCamLink) {
				if (ni_pixelClkFreq != null)
					AwtX.gridBagAdd(pantiming, 0, -1, 2, 1, GridBagConstraints.EAST, ni_pixelClkFreq);
				AwtX.gridBagAdd(pantiming, 0, -1, 2, 1, GridBagConstraints.EAST, lst_strobeMode);
				AwtX.gridBagAdd(pantiming, 0, -1, 2, 1, GridBagConstraints.EAST, ni_strobePeriod);
				if (obj != null)
					AwtX.gridBagAdd(pantiming, 0, -1, 2, 1, GridBagConstraints.EAST, obj);
			}
			if (state.isCamLink && isXX9J001) {
				AwtX.gridBagAdd(pantiming, 0, -1, 2, 1, GridBagConstraints.EAST, ni_finalClkFreq);
			}
		}

		// The short-exposure toggle is laid out for 9M001, 9J001 and 9N001. The long-exposure
		// toggle is laid out for every family.
		if (isXX9M001) {
			AwtX.gridBagAdd(pantiming, 0, -1, 2, 1, GridBagConstraints.EAST, on_microExposure);
		}
		if (isXX9M001) {
			AwtX.gridBagAdd(pantiming, 0, -1, 2, 1, GridBagConstraints.EAST, on_macroExposure);
		}
		if (isXX9T001) {
			AwtX.gridBagAdd(pantiming, 0, -1, 2, 1, GridBagConstraints.EAST, on_macroExposure);
		}
		if (isXX9P001) {
			AwtX.gridBagAdd(pantiming, 0, -1, 2, 1, GridBagConstraints.EAST, on_macroExposure);
		}
		if (isXX9N001 | isXX9J001 | isXX9F002) {
			AwtX.gridBagAdd(pantiming, 0, -1, 2, 1, GridBagConstraints.EAST, on_macroExposure);
		}
		if (isXX9J001 || isXX9N001) {
			AwtX.gridBagAdd(pantiming, 0, -1, 2, 1, GridBagConstraints.EAST, on_microExposure);
		}

		Object placeholder = null;

		MuiPanel panblack = new MuiPanel(new GridBagLayout());
		if (isMT9M001 | isMT9T001) {
			AwtX.gridBagAdd(panblack, 0, -1, 1, 1, GridBagConstraints.EAST, lst_blackLevelMode);
			AwtX.gridBagAdd(panblack, 0, -1, 1, 1, GridBagConstraints.EAST, ni_blackrgb[0]);
			AwtX.gridBagAdd(panblack, 0, -1, 1, 1, GridBagConstraints.EAST, ni_blackrgb[1]);
			AwtX.gridBagAdd(panblack, 0, -1, 1, 1, GridBagConstraints.EAST, ni_blackrgb[2]);
			AwtX.gridBagAdd(panblack, 0, -1, 1, 1, GridBagConstraints.EAST, ni_blackrgb[3]);
		}
		if (isMT9P001) {
			AwtX.gridBagAdd(panblack, 0, -1, 1, 1, GridBagConstraints.EAST, lst_blackLevelMode);
			AwtX.gridBagAdd(panblack, 0, -1, 1, 1, GridBagConstraints.EAST, ni_blackrgb[0]);
			AwtX.gridBagAdd(panblack, 0, -1, 1, 1, GridBagConstraints.EAST, ni_blackrgb[1]);
			AwtX.gridBagAdd(panblack, 0, -1, 1, 1, GridBagConstraints.EAST, ni_blackrgb[2]);
			AwtX.gridBagAdd(panblack, 0, -1, 1, 1, GridBagConstraints.EAST, ni_blackrgb[3]);
			AwtX.gridBagAdd(panblack, 0, -1, 1, 1, GridBagConstraints.EAST, ni_blacklevel);
		}

		pandope = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(pandope, 0, -1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.BOTH, txt_camMinMaxDope);

		MuiPanel panmisc = new MuiPanel(new GridBagLayout());
		// ni_ID and ni_revision go to Misc without Camera Link and to the Info tab with it, never
		// to both.
		if (!state.isCamLink) {
			AwtX.gridBagAdd(panmisc, 0, -1, 1, 1, GridBagConstraints.EAST, ni_ID);
			if (isXX9N001 | isXX9J001 | isXX9F002) {
				AwtX.gridBagAdd(panmisc, 0, -1, 1, 1, GridBagConstraints.EAST, ni_revision);
			}
		}
		// placeholder is always null here, so the test data list is always added.
		if (placeholder == null)
			AwtX.gridBagAdd(panmisc, 0, -1, 1, 1, GridBagConstraints.EAST, lst_testdata);
		if (isXX9M001 | isXX9T001 | isXX9P001) {
			AwtX.gridBagAdd(panmisc, 0, -1, 1, 1, GridBagConstraints.EAST, lst_chipenable);
		}
		AwtX.gridBagAdd(panmisc, 0, -1, 1, 1, GridBagConstraints.EAST, ni_hBlank);
		AwtX.gridBagAdd(panmisc, 0, -1, 1, 1, GridBagConstraints.EAST, ni_vBlank);
		if (isXX9T001) {
			AwtX.gridBagAdd(panmisc, 0, -1, 2, 1, GridBagConstraints.EAST, ni_blacklevel);
		}
		// Per-channel analog gains sit in Misc for SV models and on the ClrGain tab for MT models.
		if (isSV9M001 | isSV9T001 | isSV9P001 | isSV9N001 | isSV9J001
				| isSV9F002) {
			AwtX.gridBagAdd(panmisc, 0, -1, 1, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, ni_anagainrgb[0]);
			AwtX.gridBagAdd(panmisc, 0, -1, 1, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, ni_anagainrgb[1]);
			AwtX.gridBagAdd(panmisc, 0, -1, 1, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, ni_anagainrgb[2]);
			AwtX.gridBagAdd(panmisc, 0, -1, 1, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, ni_anagainrgb[3]);
		}
		if (isXX9M001 | isXX9T001 | isXX9N001 | isXX9J001
				| isXX9F002) {
			// Every family except 9P001 gets the reset button.
			AwtX.gridBagAdd(panmisc, 0, -1, 1, 1, GridBagConstraints.EAST, btn_reset, MuiStyle.getScaledVerticalInsets(50));
		}
		if (isMT9T001 | isMT9P001) {
			AwtX.gridBagAdd(panmisc, 0, -1, 1, 1, GridBagConstraints.EAST, btn_camCommand[0], MuiStyle.getScaledVerticalInsets(50));
		}

		MuiPanel paninfo = new MuiPanel(new GridBagLayout());
		MuiPanel panclcc = null;
		if (state.isCamLink) {
			AwtX.gridBagAdd(paninfo, 0, -1, 1, 1, GridBagConstraints.EAST, ni_ID);
			if (isXX9N001 | isXX9J001 | isXX9F002) {
				AwtX.gridBagAdd(paninfo, 0, -1, 1, 1, GridBagConstraints.EAST, ni_revision);
			}
			if (isXX9J001) {
				AwtX.gridBagAdd(paninfo, 0, -1, 1, 1, GridBagConstraints.EAST, txt_camModel);
				AwtX.gridBagAdd(paninfo, 0, -1, 1, 1, GridBagConstraints.EAST, txt_camSerial);
				AwtX.gridBagAdd(paninfo, 0, -1, 1, 1, GridBagConstraints.EAST, txt_camFpgaVers);
				AwtX.gridBagAdd(paninfo, 0, -1, 1, 1, GridBagConstraints.EAST, btn_eepromwrite);
				AwtX.gridBagAdd(paninfo, 0, -1, 1, 1, GridBagConstraints.EAST, btn_eepromread);
			}
			AwtX.gridBagAdd(paninfo, 0, -1, 1, 1, GridBagConstraints.EAST, btn_camCommand[1]);

			if (state.isCamLink && cctlControlName.indexOf("CameraNoVideo") >= 0) {
				panclcc = new MuiPanel(new GridBagLayout());
				AwtX.gridBagAdd(panclcc, 0, -1, 2, 8, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, txt_clConfig);
			}
		}

		MuiPanel panclrgain = new MuiPanel(new GridBagLayout());
		if (isMT9M001 | isMT9T001 | isMT9P001 | isMT9N001 | isMT9J001
				| isMT9F002) {
			AwtX.gridBagAdd(panclrgain, 0, -1, 1, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, ni_anagainrgb[0]);
			AwtX.gridBagAdd(panclrgain, 0, -1, 1, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, ni_anagainrgb[1]);
			AwtX.gridBagAdd(panclrgain, 0, -1, 1, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, ni_anagainrgb[2]);
			AwtX.gridBagAdd(panclrgain, 0, -1, 1, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, ni_anagainrgb[3]);
		}

		panregs = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(panregs, 0, -1, 3, 1, 0.0, 0.0, GridBagConstraints.EAST, ni_rawadrs);
		AwtX.gridBagAdd(panregs, 0, -1, 3, 1, 0.0, 0.0, GridBagConstraints.EAST, ni_rawdata);
		MuiPanel panregbtns = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(panregbtns, 0, -1, 2, 1, 0.0, 0.0, GridBagConstraints.EAST, btn_rawread, MuiStyle.getScaledVerticalInsets());
		AwtX.gridBagAdd(panregbtns, 2, -1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, on_autoReadReg, MuiStyle.getScaledVerticalInsets());
		AwtX.gridBagAdd(panregbtns, 0, -1, 2, 1, 0.0, 0.0, GridBagConstraints.EAST, btn_rawwrite);
		AwtX.gridBagAdd(panregbtns, 2, -1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, on_autoRiteReg);
		AwtX.gridBagAdd(panregbtns, 0, -1, 2, 1, 0.0, 0.0, GridBagConstraints.EAST, btn_rawdump, MuiStyle.getScaledVerticalInsets());
		if (isXX9N001 | isXX9J001 | isXX9F002) {
			AwtX.gridBagAdd(panregbtns, 0, -1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, btn_exportFile[0]);
		}
		AwtX.gridBagAdd(panregs, 0, -1, 3, 3, 1.0, 0.0, GridBagConstraints.EAST, panregbtns);

		MuiPanel pangain = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(pangain, 0, -1, 2, 1, GridBagConstraints.EAST, ni_anagaingang);
		AwtX.gridBagAdd(pangain, 0, -1, 2, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, ni_anagaingang.getScrollPot(), new Insets(0, 0, 0, 0));
		if (isXX9T001 | isXX9P001) {
			// The separate digital gain control appears only when the analog table is not
			// combined.
			if (!combined9T001Gains) {
				AwtX.gridBagAdd(pangain, 0, -1, 2, 1, GridBagConstraints.EAST, ni_diggaingang);
				AwtX.gridBagAdd(pangain, 0, -1, 2, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, ni_diggaingang.getScrollPot(),
						new Insets(0, 0, 0, 0));
			}
		}
		if (isXX9N001 | isXX9J001 | isXX9F002) {
			if (!combined9N001Gains) {
				AwtX.gridBagAdd(pangain, 0, -1, 2, 1, GridBagConstraints.EAST, ni_diggaingang);
				AwtX.gridBagAdd(pangain, 0, -1, 2, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, ni_diggaingang.getScrollPot(),
						new Insets(0, 0, 0, 0));
			}
		}

		MuiPanel panaoi = new MuiPanel(new GridBagLayout());
		if (true | isXX9F002) {
			AwtX.gridBagAdd(panaoi, 0, -1, 1, 1, GridBagConstraints.EAST, ni_aoiLeft);
			AwtX.gridBagAdd(panaoi, 1, -1, 1, 1, GridBagConstraints.EAST, ni_aoiTop);
			AwtX.gridBagAdd(panaoi, 0, -1, 1, 1, GridBagConstraints.EAST, ni_aoiWidth);
			AwtX.gridBagAdd(panaoi, 1, -1, 1, 1, GridBagConstraints.EAST, ni_aoiHeight);
		} else {
			AwtX.gridBagAdd(panaoi, 0, -1, 2, 1, GridBagConstraints.EAST, ni_aoiLeft);
			AwtX.gridBagAdd(panaoi, 0, -1, 2, 1, GridBagConstraints.EAST, ni_aoiTop);
			AwtX.gridBagAdd(panaoi, 0, -1, 2, 1, GridBagConstraints.EAST, ni_aoiWidth);
			AwtX.gridBagAdd(panaoi, 0, -1, 2, 1, GridBagConstraints.EAST, ni_aoiHeight);
		}
		AwtX.gridBagAdd(panaoi, 0, -1, 1, 1, GridBagConstraints.WEST, on_aoiLeftCenter);
		AwtX.gridBagAdd(panaoi, 1, -1, 1, 1, GridBagConstraints.WEST, on_aoiTopCenter);
		if (isXX9M001 | isXX9P001 | isXX9N001 | isXX9J001
				| isXX9F002) {
			AwtX.gridBagAdd(panaoi, 0, -1, 2, 1, GridBagConstraints.EAST, lst_scanDirection, MuiStyle.getScaledVerticalInsets(75));
		}
		AwtX.gridBagAdd(panaoi, 0, -1, 2, 1, GridBagConstraints.EAST, lst_subsample);
		// 9T001 and 9J001 show binning only. 9P001 and 9F002 show binning and summation. 9N001
		// shows neither.
		if (isXX9T001 | isXX9J001) {
			AwtX.gridBagAdd(panaoi, 0, -1, 2, 1, GridBagConstraints.EAST, on_subbinning);
		}
		if (isXX9P001) {
			AwtX.gridBagAdd(panaoi, 0, -1, 1, 1, GridBagConstraints.EAST, on_subbinning);
			AwtX.gridBagAdd(panaoi, 1, -1, 1, 1, GridBagConstraints.EAST, on_subbinsum);
		}
		if (isXX9N001) {
		}
		if (isXX9J001 | isXX9F002) {
		}
		if (isXX9F002) {
			AwtX.gridBagAdd(panaoi, 0, -1, 1, 1, GridBagConstraints.EAST, on_subbinning);
			AwtX.gridBagAdd(panaoi, 1, -1, 1, 1, GridBagConstraints.EAST, on_subbinsum);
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

		// showAndTell runs only when bit 0x2000 of flags is clear.
		if ((flags & NOSHOWANDTELL) == 0) {
			showAndTell();
		}
	}


	public void showAndTell() {

		// Controls are set from the current state before the channel is opened.
		setMuiDisable(state);
		openChannel();

		try {
			// Leaving the Channel or Port card moves the display to the Gain card with the
			// exposure tab flipped. If a card name is unknown, the IllegalArgumentException is
			// ignored and the display stays as it was.
			if (isChannelOpenOrOffline()
					&& (card.getCurrentCardName().equals("Chan.") || card
							.getCurrentCardName().equals("Port"))) {
				card.setCard("Gain");
				flp_panexp.setFlip(true);
			}
		} catch (IllegalArgumentException e) {
		}

	}

	@Override
	synchronized void rs232open(SerialControlParms scparms, boolean ConnectDB) {
		// Constraints are set from the current state before the serial port is opened by the
		// superclass.
		setStateConstraints(null, state);
		super.rs232open(scparms, ConnectDB);
	}

	@Override
	protected void harvestCameraSettings(RefString rs, Object params[]) {

		Component[] someComponents = new Component[] { on_microExposure,
				on_macroExposure, on_expMult50, on_expMult60, 
				on_perMult50, on_perMult60, 
				panport, panregs, pandope };

		// The exposure flip is not one of the cards, so it is snapped on its own before the card
		// loop.
		snapSettings(rs, params, flp_panexp, someComponents);
		
		try {
			// This loop has no end test. It stops only when getCardComponent throws
			// IllegalArgumentException for an index past the last card.
			for (int index = 0;; index++)
				snapSettings(rs, params, card.getCardComponent(index),
						someComponents);
		} catch (IllegalArgumentException e) {
		}

	} /* harvestCameraSettings */


	@Override
	protected void setMuiDisable(CameraState state) {
		boolean channelOpen;
		SiliconVideo9001State s = (SiliconVideo9001State) state;

		channelOpen = isChannelOpenOrOffline();
		isChannelOpen();

		boolean CamLink = s.isCamLink;

		btn_camCommand[0].setActive(channelOpen, 0);

		// ID, revision, CRA code and CameraLink configuration are never editable. Only the second
		// argument follows the channel state.
		ni_ID.setActive(false, (channelOpen ? 3 : 0));
		ni_revision.setActive(false, (channelOpen ? 3 : 0));
		lst_craCode.setActive(false, (channelOpen ? 3 : 0));
		txt_clConfig.setActive(false, (channelOpen ? 3 : 0));
		// These text fields may be null. They are editable only on an open CameraLink channel.
		if (txt_camModel != null)
			txt_camModel.setActive(channelOpen && CamLink,
					(channelOpen && CamLink ? 3 : 0));// CAMERA LINK CAMERAS
		if (txt_camVersion != null)
			txt_camVersion.setActive(channelOpen && CamLink,
					(channelOpen && CamLink ? 3 : 0));// CAMERA LINK CAMERAS
		if (txt_camSerial != null)
			txt_camSerial.setActive(channelOpen && CamLink,
					(channelOpen && CamLink ? 3 : 0));// CAMERA LINK CAMERAS
		if (txt_camFpgaVers != null)
			txt_camFpgaVers.setActive(channelOpen && CamLink,
					(channelOpen && CamLink ? 3 : 0));// CAMERA LINK CAMERAS
		if (ni_finalClkFreq != null)
			ni_finalClkFreq.setActive(false, (channelOpen ? 3 : 0));
		if (lst_triggerSource != null)
			lst_triggerSource.setActive(channelOpen && (s.videoMode != 99), 0);
		txt_camMinMaxDope.setActive(false, (channelOpen ? 3 : 0));
		if (ni_pixelClkFreq != null)
			ni_pixelClkFreq.setActive(channelOpen, 0);
		btn_rawread.setActive(channelOpen, 0);
		btn_rawdump.setActive(channelOpen, 0);
		btn_rawwrite.setActive(channelOpen, 0);
		btn_eepromwrite.setActive(channelOpen, 0);
		btn_eepromread.setActive(channelOpen, 0);
		ni_rawdata.setActive(channelOpen, 0);
		btn_exportFile[0].setActive(channelOpen, 0);
		ni_rawadrs.setActive(channelOpen, 0);
		on_autoReadReg.setActive(channelOpen, 0);
		on_autoRiteReg.setActive(channelOpen, 0);

		btn_importFile[1].setActive(channelOpen, 0);
		btn_exportFile[1].setActive(channelOpen, 0);

		on_frameRateMax.setActive(channelOpen, 0);

		ni_aoiTop.setActive(channelOpen && (s.aoiTopCenter == 0),
				(channelOpen ? 4 : 0));
		ni_aoiWidth.setActive(channelOpen, 0);
		ni_aoiLeft.setActive(channelOpen && (s.aoiLeftCenter == 0),
				(channelOpen ? 4 : 0));

		ni_aoiHeight.setActive(channelOpen, 0);
		// Subscale and subsample block each other. Subscale can be edited only while subsample is
		// 0x101, and subsample only while subscale is exactly 1.0.
		ni_subscale.setActive(channelOpen && (s.subsample == 0x101), 0);
		lst_subsample.setActive(channelOpen && (s.subscale == 1.0), 0);
		lst_scanDirection.setActive(channelOpen, 0);
		lst_chipenable
				.setActive(channelOpen && isSV9M001 | isSV9T001 | isMT9M001
						| isMT9T001, 0);
		lst_testdata.setActive(channelOpen, 0);
		lst_videoMode.setActive(channelOpen, 0);
		on_aoiLeftCenter.setActive(channelOpen, 0);
		on_aoiTopCenter.setActive(channelOpen, 0);

		ni_diggaingang.setActive(channelOpen, 0);
		// For XX9P001 the two bytes of blackLevelMode act separately. A low byte of 0x6D enables
		// the global black level, and a high byte of 0x6D enables the four per-channel values. For
		// example, 0x6D6D enables both.
		if (isXX9P001) {
			ni_blacklevel.setActive(channelOpen
					&& ((s.blackLevelMode & 0x00FF) == 0x006D), 0);
			ni_blackrgb[0].setActive(channelOpen
					&& ((s.blackLevelMode & 0xFF00) == 0x6D00), 0);
			ni_blackrgb[1].setActive(channelOpen
					&& ((s.blackLevelMode & 0xFF00) == 0x6D00), 0);
			ni_blackrgb[2].setActive(channelOpen
					&& ((s.blackLevelMode & 0xFF00) == 0x6D00), 0);
			ni_blackrgb[3].setActive(channelOpen
					&& ((s.blackLevelMode & 0xFF00) == 0x6D00), 0);
		} else if (isXX9N001 | isXX9J001 | isXX9F002) {
			ni_blackrgb[0].setActive(channelOpen
					&& ((s.blackLevelMode) == 0x6D), 0);
			ni_blackrgb[1].setActive(channelOpen
					&& ((s.blackLevelMode) == 0x6D), 0);
			ni_blackrgb[2].setActive(channelOpen
					&& ((s.blackLevelMode) == 0x6D), 0);
			ni_blackrgb[3].setActive(channelOpen
					&& ((s.blackLevelMode) == 0x6D), 0);
		} else {
			ni_blacklevel.setActive(channelOpen, 0);
			ni_blackrgb[0].setActive(channelOpen
					&& ((s.blackLevelMode) == 0x6D), 0);
			ni_blackrgb[1].setActive(channelOpen
					&& ((s.blackLevelMode) == 0x6D), 0);
			ni_blackrgb[2].setActive(channelOpen
					&& ((s.blackLevelMode) == 0x6D), 0);
			ni_blackrgb[3].setActive(channelOpen
					&& ((s.blackLevelMode) == 0x6D), 0);
		}
		ni_anagaingang.setActive(channelOpen, 0);
		ni_anagainrgb[0].setActive(
				channelOpen && (s.enableColorGain != 0),
				(channelOpen ? 4 : 0));
		ni_anagainrgb[1].setActive(
				channelOpen && (s.enableColorGain != 0),
				(channelOpen ? 4 : 0));
		ni_anagainrgb[2].setActive(
				channelOpen && (s.enableColorGain != 0),
				(channelOpen ? 4 : 0));
		ni_anagainrgb[3].setActive(
				channelOpen && (s.enableColorGain != 0),
				(channelOpen ? 4 : 0));
		// Blanking and slew-rate inputs apply only to the MT models. The | operators group before
		// &&.
		ni_hBlank.setActive(channelOpen
				&& isMT9M001 | isMT9T001 | isMT9P001 | isMT9N001 | isMT9J001
				| isMT9F002, (channelOpen ? 4 : 0));

		ni_vBlank.setActive(channelOpen
				&& isMT9M001 | isMT9T001 | isMT9P001 | isMT9N001 | isMT9J001
				| isMT9F002, (channelOpen ? 4 : 0));
		ni_pixclkSlewRate.setActive(channelOpen && isMT9P001 | isMT9N001
				| isMT9J001 | isMT9F002, (channelOpen ? 4 : 0));
		ni_outputSlewRate.setActive(channelOpen && isMT9P001 | isMT9N001
				| isMT9J001 | isMT9F002, (channelOpen ? 4 : 0));
		lst_blackLevelMode.setActive(channelOpen, 0);

		// Exposure cannot be edited in video modes 0x11 and 0x05.
		ni_exposure.setActive(channelOpen && s.videoMode != 0x11
				&& s.videoMode != 0x05, 0);
		
		// Only this branch sets on_subresample. It is enabled for 0x202 subsampling with binning
		// on.
		if (isXX9J001 | isXX9F002){
			on_subbinning.setActive(channelOpen && ((s.subsample == 0x202) || (s.subsample == 0x404)), 0);
			on_subbinsum.setActive(channelOpen && ((s.subsample == 0x202) || (s.subsample == 0x404)) && (s.subbinning != 0), 0);
			on_subresample.setActive(channelOpen && (s.subsample == 0x202) && (s.subbinning != 0), 0);
		}
		else if (isXX9N001) {
			on_subbinning.setActive(channelOpen
					&& ((s.subsample == 0x202) || (s.subsample == 0x201)), 0);
		} else {
			on_subbinning.setActive(channelOpen && (s.subsample != 0x101), 0);
			on_subbinsum.setActive(channelOpen
					&& ((s.subsample != 0x101) && (s.subbinning != 0)), 0);
		}

		if (isXX9N001 | isXX9J001 | isXX9F002) {
			// Choose either strobeMode OR strobeStart/strobeEnd
			lst_strobeMode.setActive(channelOpen && (s.videoMode == 0x14), 0);
			on_macroExposure.setActive(channelOpen && (s.videoMode==0x63), 0);
			on_microExposure.setActive(channelOpen && (s.videoMode==0x63), 0);
			// The strobe period is enabled only in video mode 0x14 with strobe mode 0x70 or 0xF0.
			ni_strobePeriod
					.setActive(channelOpen
							&& (((s.videoMode) == 0x14) && (((s.strobeMode) == 0x70) | ((s.strobeMode) == 0xF0))), 0);
		} else {
			// The strobe lists are optional and may be null.
			if (lst_strobeMode != null) lst_strobeMode.setActive(channelOpen && (s.videoMode != 0x63), 0);
			if (lst_strobeStart != null) lst_strobeStart
					.setActive(channelOpen
							&& ((s.strobeMode) != 0) && (s.videoMode != 99), 0);
			if (lst_strobeEnd != null) lst_strobeEnd
					.setActive(channelOpen
							&& ((s.strobeMode) != 0) && (s.videoMode != 99), 0);
			if (lst_strobeStartEnd != null) lst_strobeStartEnd
					.setActive(channelOpen
							&& ((s.strobeMode) != 0) && (s.videoMode != 99), 0);
			on_macroExposure.setActive(channelOpen, 0);
			on_microExposure.setActive(channelOpen, 0);
		}
		
	on_resetFramePeriod .setActive(channelOpen, 0);

		// The two frame-period inputs serve different video modes. Input 1 is for mode 99 with
		// frameRateMax off, and input 2 is for modes 0x73, 0x01, 0x11, 0x14 and 0x05. Neither is
		// enabled for MT models.
		ni_framePeriod1.setActive(
				channelOpen && !(isMT9M001 | isMT9T001 | isMT9P001 | isMT9N001
						| isMT9J001 | isMT9F002) && (s.videoMode == 99) && (s.frameRateMax == 0),
				(channelOpen ? 4 : 0));

		ni_framePeriod2.setActive(
				channelOpen
						&& !(isMT9M001 | isMT9T001 | isMT9P001 | isMT9N001
								| isMT9J001 | isMT9F002)
						&& ((s.videoMode == 0x73) || (s.videoMode == 0x01)
								|| (s.videoMode == 0x11) || (s.videoMode == 0x14) || (s.videoMode == 0x5)),
				(channelOpen ? 4 : 0));
		
		on_expMult50.setActive(channelOpen, 0);
		on_expMult60.setActive(channelOpen, 0);
		on_perMult50.setActive(channelOpen && (s.videoMode == 0x63) 
				&& !(isMT9M001 | isMT9T001 | isMT9P001 | isMT9N001
						| isMT9J001 | isMT9F002), 0);
		on_perMult60.setActive(channelOpen && (s.videoMode == 0x63)
			&& !(isMT9M001 | isMT9T001 | isMT9P001 | isMT9N001
					| isMT9J001 | isMT9F002), 0); 
		
		////////////////////////////////////////////////////////////////////////////////////
		// GLOBAL COLOR GAIN

		on_colorGain.setActive(channelOpen, 0);

		////////////////////////////////////////////////////////////////////////////////////
		// FLIP EXPOSURE TAB UNLESS THE CHANNEL OR PORT CARD IS SHOWN
		try {
			flp_panexp.setFlip(!(card.getCurrentCardName().equals("Chan.") || card
					.getCurrentCardName().equals("Port")));
		} catch (IllegalArgumentException e) {
		}

		
		try {
			// A nonzero macroExposure always shows the 0x20 frame-period flip. Otherwise the flip
			// key matches video mode 0x63, or 0x73 for any other mode.
			if (s.macroExposure!=0) flp_frameperiod.setFlip(0x20);
			else flp_frameperiod.setFlip(s.videoMode == 0x63?0x63:0x73);
		} catch (IllegalArgumentException e) {
		}


		
		////////////////////////////////////////////////////////////////////////////////////

		super.setMuiDisable(s);

	} /* setMuiDisable */

	@Override
	protected void getMuiInput(CameraState state, Object theControl) {
		SiliconVideo9001State s = (SiliconVideo9001State) state;

		// Every control is read back on each call, not just the one that changed.
		s.autoReadReg = on_autoReadReg.getTheVar().get();
		s.autoRiteReg  = on_autoRiteReg.getTheVar().get();
		s.subscale = ((RefDbl) ni_subscale.getTheVar()).get();
		if (ni_pixelClkFreq != null) s.pixelClkFreq = ((RefDbl) ni_pixelClkFreq.getTheVar()).get();
		if (ni_finalClkFreq != null) {
			s.finalClkFreq = ((RefDbl) ni_finalClkFreq.getTheVar()).get();
		}
		if (txt_camModel != null) {
			s.camModel = ((RefString) txt_camModel.getTheVar()).get();
		}
		if (txt_camVersion != null) {
			s.camVersion = ((RefString) txt_camVersion.getTheVar()).get();
		}
		if (txt_camSerial != null) {
			s.camSerial = ((RefString) txt_camSerial.getTheVar()).get();
		}
		if (txt_camFpgaVers != null) {
			s.camFpgaVers = ((RefString) txt_camFpgaVers.getTheVar()).get();
		}

		s.ID = ((RefInt) ni_ID.getTheVar()).get();
		s.revision = ((RefInt) ni_revision.getTheVar()).get();
		s.aoiLeft = ((RefInt) ni_aoiLeft.getTheVar()).get();
		s.aoiWidth = ((RefInt) ni_aoiWidth.getTheVar()).get();
		s.aoiTop = ((RefInt) ni_aoiTop.getTheVar()).get();
		s.aoiHeight = ((RefInt) ni_aoiHeight.getTheVar()).get();
		s.hBlank = ((RefInt) ni_hBlank.getTheVar()).get();
		s.vBlank = ((RefInt) ni_vBlank.getTheVar()).get();
		s.outputSlewRate = ((RefInt) ni_outputSlewRate.getTheVar()).get();
		s.pixclkSlewRate = ((RefInt) ni_pixclkSlewRate.getTheVar()).get();

		s.aoiLeftCenter = on_aoiLeftCenter.getTheVar().get();
		s.aoiTopCenter = on_aoiTopCenter.getTheVar().get();
		s.frameRateMax = on_frameRateMax.getTheVar().get();
		s.craCode = lst_craCode.getTheVar().get();
		s.subsample = lst_subsample.getTheVar().get();
		s.scanDirection = lst_scanDirection.getTheVar().get();
		s.chipenable = lst_chipenable.getTheVar().get();
		s.testdata = lst_testdata.getTheVar().get();
		s.videoMode = lst_videoMode.getTheVar().get();
		s.blackLevelMode = lst_blackLevelMode.getTheVar().get();

		if (lst_triggerSource != null) s.triggerSource = lst_triggerSource
				.getTheVar().get();
		if (lst_strobeMode != null)s.strobeMode = lst_strobeMode.getTheVar().get();
		if (lst_strobeStart != null) s.strobeStart = lst_strobeStart.getTheVar()
				.get();
		if (lst_strobeEnd != null) s.strobeEnd = lst_strobeEnd.getTheVar().get();
		if (lst_strobeStartEnd != null) s.strobeStartEnd = lst_strobeStartEnd.getTheVar().get();
		if (ni_strobePeriod != null) s.strobePeriod = ((RefDbl) ni_strobePeriod.getTheVar())
				.get();
		if (on_subbinsum != null) s.subbinsum = on_subbinsum.getTheVar().get();

		s.enableColorGain = on_colorGain.getTheVar().get();
		s.subbinning = on_subbinning.getTheVar().get();
		s.subresample = on_subresample.getTheVar().get();
		s.microExposure = on_microExposure.getTheVar().get();
		s.macroExposure = on_macroExposure.getTheVar().get();
		s.resetFramePeriod  = on_resetFramePeriod.getTheVar().get();

		s.blackrgb[0] = ((RefInt) ni_blackrgb[0].getTheVar()).get();
		s.blackrgb[1] = ((RefInt) ni_blackrgb[1].getTheVar()).get();
		s.blackrgb[2] = ((RefInt) ni_blackrgb[2].getTheVar()).get();
		s.blackrgb[3] = ((RefInt) ni_blackrgb[3].getTheVar()).get();
		s.blacklevel = ((RefInt) ni_blacklevel.getTheVar()).get();
		s.diggaingang = ((RefDbl) ni_diggaingang.getTheVar()).get();
		s.anagaingang = ((RefDbl) ni_anagaingang.getTheVar()).get();
		s.anagainrgb[0] = ((RefDbl) ni_anagainrgb[0].getTheVar()).get();
		s.anagainrgb[1] = ((RefDbl) ni_anagainrgb[1].getTheVar()).get();
		s.anagainrgb[2] = ((RefDbl) ni_anagainrgb[2].getTheVar()).get();
		s.anagainrgb[3] = ((RefDbl) ni_anagainrgb[3].getTheVar()).get();


		s.exposure = ((RefDbl) ni_exposure.getTheVar()).get();

		// framePeriod comes from input 2 only when input 2 is the control that changed. Any other
		// change takes input 1.
		if (theControl==ni_framePeriod2) s.framePeriod = ((RefDbl) ni_framePeriod2.getTheVar())
		.get();
		else s.framePeriod = ((RefDbl) ni_framePeriod1.getTheVar()).get();

		// The 50 Hz and 60 Hz checkboxes share one expMult. The one that changed sets it, and both
		// are then updated to match. The period multiplier below works the same way.
		if (theControl==on_expMult50) s.expMult = on_expMult50.getTheVar().get();
		if (theControl==on_expMult60) s.expMult = on_expMult60.getTheVar().get();
		if (theControl==on_expMult50 || theControl==on_expMult60) {on_expMult50.updateVar(s.expMult); on_expMult60.updateVar(s.expMult);}

		if (theControl==on_perMult50) s.perMult = on_perMult50.getTheVar().get();
		if (theControl==on_perMult60) s.perMult = on_perMult60.getTheVar().get();
		if (theControl==on_perMult50 || theControl==on_perMult60) {on_perMult50.updateVar(s.perMult); on_perMult60.updateVar(s.perMult);}
		
		// The superclass sees the state only after every field above is filled.
		super.getMuiInput(state, theControl);
	} /* getMuiInput */

	
	@Override
	protected void setMuiInput(CameraState state) {	
		SiliconVideo9001State svState = (SiliconVideo9001State) state;
		
		if (ni_pixelClkFreq!=null) ni_pixelClkFreq.updateVar(svState.pixelClkFreq);
		if (ni_finalClkFreq!=null) ni_finalClkFreq.updateVar(svState.finalClkFreq);
		
		// Fields without a null check must be created before this runs.
		ni_subscale.updateVar(svState.subscale);		
		
		on_autoReadReg.updateVar(svState.autoReadReg);
		on_autoRiteReg.updateVar(svState.autoRiteReg);

		ni_ID.updateVar(svState.ID);
		ni_revision.updateVar(svState.revision);
		lst_craCode.updateVar(svState.craCode);
		
		if (txt_camModel!=null) txt_camModel.updateVar(svState.camModel);
		if (txt_camVersion!=null) txt_camVersion.updateVar(svState.camVersion);
		if (txt_camSerial!=null) txt_camSerial.updateVar(svState.camSerial);
		if (txt_camFpgaVers!=null) txt_camFpgaVers.updateVar(svState.camFpgaVers);
		if (on_subbinsum!=null)	on_subbinsum.updateVar(svState.subbinsum);
		
		txt_camMinMaxDope.updateVar(svState.camMinMaxDope);

		ni_aoiTop.updateVar(svState.aoiTop);
		ni_aoiWidth.updateVar(svState.aoiWidth);
		ni_aoiLeft.updateVar(svState.aoiLeft);
		ni_aoiHeight.updateVar(svState.aoiHeight);
		lst_subsample.updateVar(svState.subsample);
		lst_scanDirection.updateVar(svState.scanDirection);
		lst_chipenable.updateVar(svState.chipenable);
		lst_testdata.updateVar(svState.testdata);
		lst_videoMode.updateVar(svState.videoMode);
		ni_blacklevel.updateVar(svState.blacklevel);
		ni_diggaingang.updateVar(svState.diggaingang);
		ni_anagaingang.updateVar(svState.anagaingang);
		ni_anagainrgb[0].updateVar(svState.anagainrgb[0]);
		ni_anagainrgb[1].updateVar(svState.anagainrgb[1]);
		ni_anagainrgb[2].updateVar(svState.anagainrgb[2]);
		ni_anagainrgb[3].updateVar(svState.anagainrgb[3]);
		// Both multiplier toggles, and both frame period inputs below, show one shared state
		// value.
		on_expMult50.updateVar(svState.expMult);
		on_expMult60.updateVar(svState.expMult);
		on_perMult50.updateVar(svState.perMult);
		on_perMult60.updateVar(svState.perMult);
		on_frameRateMax.updateVar(svState.frameRateMax);
		ni_hBlank.updateVar(svState.hBlank);
		ni_vBlank.updateVar(svState.vBlank);
		ni_outputSlewRate.updateVar(svState.outputSlewRate);
		ni_pixclkSlewRate.updateVar(svState.pixclkSlewRate);
		ni_exposure.updateVar(svState.exposure);
		ni_framePeriod1.updateVar(svState.framePeriod);
		ni_framePeriod2.updateVar(svState.framePeriod);
		on_colorGain.updateVar(svState.enableColorGain);
		on_subbinning.updateVar(svState.subbinning);
		on_subresample.updateVar(svState.subresample);
		on_microExposure.updateVar(svState.microExposure);
		on_macroExposure.updateVar(svState.macroExposure);
		on_resetFramePeriod.updateVar(svState.resetFramePeriod);
		lst_blackLevelMode.updateVar(svState.blackLevelMode);
		if (lst_triggerSource!=null) lst_triggerSource.updateVar(svState.triggerSource);
		if (lst_strobeMode!=null) lst_strobeMode.updateVar(svState.strobeMode);
		if (ni_strobePeriod!=null) ni_strobePeriod.updateVar(svState.strobePeriod);
		if (lst_strobeStart!=null) lst_strobeStart.updateVar(svState.strobeStart);
		if (lst_strobeEnd!=null) lst_strobeEnd.updateVar(svState.strobeEnd);
		if (lst_strobeStartEnd!=null) lst_strobeStartEnd.updateVar(svState.strobeStartEnd);
		if (ni_sensorTemp!=null) ni_sensorTemp.updateVar(svState.sensorTemp);
		
		ni_blackrgb[0].updateVar(svState.blackrgb[0]);
		ni_blackrgb[1].updateVar(svState.blackrgb[1]);
		ni_blackrgb[2].updateVar(svState.blackrgb[2]);
		ni_blackrgb[3].updateVar(svState.blackrgb[3]);

		on_aoiLeftCenter.updateVar(svState.aoiLeftCenter);
		on_aoiTopCenter.updateVar(svState.aoiTopCenter);
	
		// Base fields are updated after these model fields.
		super.setMuiInput(state);
	}

	protected int hBlankForFramePeriod(SiliconVideo9001State svState, double framePeriod,
			int vBlank, int minHBlank, int maxHBlank) {
		// line length that gives framePeriod at the given frame length, clamped to the limits (0 = no limit)
		if (isXX9N001 | isXX9J001 | isXX9F002) {
			// e.g. framePeriod 40, vBlank 1000, clock 96 gives 40/1000*1000*96 = 3840. Other
			// models always get 0.
			int hBlank = IntX.round(framePeriod / vBlank * 1000.0 * vt_pix_clk(svState));
			if (minHBlank!=0) hBlank = Math.max(minHBlank, hBlank);
			if (maxHBlank!=0) hBlank = Math.min(maxHBlank, hBlank);
			return hBlank;
		} else {
			return 0;
		}
	}
	
	int vBlankForFramePeriod(SiliconVideo9001State svState,
			double framePeriod, int hBlank, int minVBlank, int maxVBlank) {
		// frame length that gives the state's framePeriod at the given line length, clamped to the limits (0 = no limit)
		if (isXX9N001 | isXX9J001 | isXX9F002) {
			double linePeriod = infoLinePeriod(svState, hBlank)/1000.0;
			// e.g. a line period of 40 gives 0.04, and framePeriod 40 gives 1000 lines.
			int vBlank = IntX.round(svState.framePeriod / linePeriod);
			if (minVBlank!=0) vBlank = Math.max(minVBlank, vBlank);
			if (maxVBlank!=0) vBlank = Math.min(maxVBlank, vBlank);
			return vBlank;
		} else {
			return 0;
		}
	}
	
	@Override
	protected void setStateConstraints(Object source, CameraState ss) {
		SiliconVideo9001State svState = (SiliconVideo9001State) ss;

		// Camera Link 9J001 runs at a fixed 48 pixel clock; the final clock is derived from it
		// before the timing rules below use either.
		if (svState.isCamLink & isXX9J001) {
			svState.pixelClkFreq = 48;
			svState.finalClkFreq = op_pix_clk(svState);
		}
		
		if ((isXX9J001 | isXX9F002)) {
			// subscale
			if (((source==lst_subsample) | (source==null)) && 
					svState.subsample != 257
					&& svState.subscale != 1) {
				svState.subscale = 1;
			}
			if (((source==ni_subscale) | (source==null)) && 
					svState.subscale != 1
					&& svState.subsample != 257) {
				svState.subsample = 257;
			}
		}
	
		if ((isXX9J001|isXX9F002)) {
			// subbinned
			if (svState.subbinning != 0
					&& svState.subsample != 257
					&& svState.subsample != 514 
					&& svState.subsample != 1028) {
				svState.subbinning = 0;
				svState.subbinsum = 0;
			}
		}

		if (isXX9N001) {
			// subbinned
			if (svState.subbinning != 0
					&& svState.subsample != 257
					&& svState.subsample != 514 
					&& svState.subsample != 513) {
				svState.subbinning = 0;
			}
		}
		
		// A zero byte would make xstep or ystep zero and divide by zero in the rounding below, so
		// it falls back to 257.
		if (((svState.subsample & 0x00FF) == 0x0000)
				||((svState.subsample & 0xFF00) == 0x0000)) {
			// subsample needs a nonzero step in both bytes
			svState.subsample = 257;
		}

		// videoMode 
		if (svState.videoMode != 99) svState.perMult = 0;
		// perMult only applies in videoMode 99; perMult and microExposure exclude each other, and
		// microExposure wins on a null source.
		if (((source==on_perMult50)|(source==on_perMult60))
				&& svState.perMult != 0) { 
			svState.microExposure = 0;
		}
		if (((source==null)|(source==on_microExposure))
				&& svState.microExposure != 0 ) {
			svState.perMult = 0;
		}
		
		if (!svState.isColor) {}

		// anagaingang
		if (source==ni_anagaingang & source!=null) {
			svState.anagaingang = DoubleX.setGangValuesAsMin(svState.anagaingang, 
					svState.anagainrgb, 
					anagainrgblist[0], anagainrgblist[anagainrgblist.length-1], true);
		}
		
		// anagainrgb
		if ((source==ni_anagainrgb[0])|(source==ni_anagainrgb[1])|(source==ni_anagainrgb[2])|(source==ni_anagainrgb[3])
				|(source==null)) {	
			svState.anagaingang = DoubleX.setGangValuesAsMin(svState.anagaingang,
					svState.anagainrgb,
					anagainrgblist[0], anagainrgblist[anagainrgblist.length-1], false);
		}

		// diggaingang
		if (isXX9N001 | isXX9J001 | isXX9F002) {
			if (!combined9N001Gains) {
				// quantize gain to an integer linear factor
				svState.diggaingang = 20.0 * MathX.log10(IntX.round(MathX.pow10(svState.diggaingang/20.0)));
			}
		}

		//// check ROI
		int ystep = (svState.subsample & 0x00FF) >> 0;
		int xstep = (svState.subsample & 0xFF00) >> 8;
		int min_wstep = xstep;
		int min_hstep = ((isXX9N001 | isXX9J001)| isXX9F002) ? (ystep*2) : ystep;

		// Two passes: the granularity rounding at the end of a pass can push the ROI out of bounds
		// again. In the second pass every bounds correction runs whatever the source was.
		for (int ii=0; ii < 2; ii++) {
			// apply aoiWidth and aoiHeight limits
			svState.aoiWidth = Math.max(svState.aoiWidth, Math.max(min_wstep, svState.MINWIDTH));
			svState.aoiHeight = Math.max(svState.aoiHeight, Math.max(min_hstep, svState.MINHEIGHT));

			// adjust ROI origin if out of bounds
			if ((source==ni_aoiTop || ii>0) && svState.aoiTop+svState.aoiHeight > svState.MAXHEIGHT) svState.aoiHeight = svState.MAXHEIGHT - svState.aoiTop;
			if ((source==ni_aoiHeight || ii>0) && svState.aoiTop+svState.aoiHeight > svState.MAXHEIGHT) svState.aoiTop = svState.MAXHEIGHT - svState.aoiHeight;
			if ((source==ni_aoiLeft || ii>0) && svState.aoiLeft+svState.aoiWidth > svState.MAXWIDTH) svState.aoiWidth = svState.MAXWIDTH - svState.aoiLeft;
			if ((source==ni_aoiWidth || ii>0) && svState.aoiLeft+svState.aoiWidth > svState.MAXWIDTH) svState.aoiLeft = svState.MAXWIDTH - svState.aoiWidth;
	
			// apply subsample limits
			svState.aoiWidth = Math.max(min_wstep, (svState.aoiWidth/min_wstep)*min_wstep);
			svState.aoiHeight = Math.max(min_hstep, (svState.aoiHeight/min_hstep)*min_hstep);

			// 9T001 granularity
			if (isXX9T001) {
				int leftStep = IntX.lcm(svState.MODWIDTH,(code9T001Reg23(svState)>>4)+1);
				svState.aoiLeft = leftStep * (svState.aoiLeft/leftStep);
			}
			
			// 9P001 granularity
			if (isXX9P001) {
				// Step is 4 times (bits 4-5 of the register + 1): 4, 8, 12 or 16.
				int step = 4*(((code9P001Reg23(svState)&0x0030)>>4) + 1);
				svState.aoiLeft = step * (svState.aoiLeft/step);
				svState.aoiWidth = step * (svState.aoiWidth/step);
			}
			
			// 9N001/9J001/9F002 granularity
			if  (isXX9N001 | isXX9J001 | isXX9F002) {
				int leftStep = IntX.lcm(svState.MODWIDTH, 2*xstep);
				// 9F002 at xstep 4 uses 16 rather than 8.
				if ((isXX9F002 && xstep==4)) leftStep = IntX.lcm(svState.MODWIDTH, 16); 
				svState.aoiLeft = leftStep * (svState.aoiLeft/leftStep);
			}
			
			// 9J001/9F002 scale granularity
			if ((isXX9J001 | isXX9F002) && svState.subscale!=1) {
				// Subscale is quantized to 1/16 and lowered so the scaled output stays at least
				// MINWIDTH by MINHEIGHT. Example: 1.5 gives 24; width 64, MINWIDTH 48 gives 64/1.5
				// = 42.7, too small, so intScale = 64*16/48 = 21 and subscale = 1.3125.
				int scaleStep = 16;
				int intScale = IntX.round(svState.subscale * scaleStep);
				if (svState.aoiWidth / (intScale / (double) scaleStep) < svState.MINWIDTH) intScale = svState.aoiWidth  * scaleStep / svState.MINWIDTH;
				if (svState.aoiHeight / (intScale / 16.0) < svState.MINHEIGHT) intScale = svState.aoiHeight * scaleStep / svState.MINHEIGHT;
				svState.subscale =  (double) intScale / scaleStep;
			}
			
		}
		
		// honor centering setting
		if (svState.aoiLeftCenter!=0) {
			// Centering runs after the ROI loop and overrides aoiLeft, rounded down to MODWIDTH
			// only, e.g. (2592 - 1000)/2 = 796 becomes 792 at MODWIDTH 8.
			svState.aoiLeft = (svState.MAXWIDTH - svState.aoiWidth)/2;
			svState.aoiLeft = ((svState.aoiLeft/svState.MODWIDTH) * svState.MODWIDTH);
		}
		if (svState.aoiTopCenter!=0) {
			svState.aoiTop = (svState.MAXHEIGHT - svState.aoiHeight)/2;
			svState.aoiTop = ((svState.aoiTop/svState.MODHEIGHT) * svState.MODHEIGHT);
		}

		
		// hBlank/vBlank corrections
		if (isXX9N001 | isXX9J001 | isXX9F002) {
			// Enforce the minimum line and frame lengths before the timing passes below.
			svState.hBlank = Math.max(svState.hBlank, min9NJF001LineLength(svState));
			svState.vBlank = Math.max(svState.vBlank, min9NJF001FrameLength(svState));
		}

		
		// Two passes so exposure and frame limits are taken again from the blanking set in the
		// first pass.
		for (int ii=0; ii < 2; ii++) {
			// align expMult frame rate
			if (svState.expMult != 0) {
				double[] frameFixedLimits = {0,0};
				double[] expFixedLimits = {0,0};
				getExposureLimits(svState, expFixedLimits, frameFixedLimits);
				// adjust exposure time only
				svState.exposure = adjustToMultipleOfPeriod(svState.exposure, 1000.0/(svState.expMult*2), expFixedLimits[0], expFixedLimits[1], 0.01);
			}
		
			// align perMult frame rate
			if ((isSV9M001 | isSV9T001 | isSV9P001
					| isSV9N001 | isSV9J001 | isSV9F002)
					&& svState.perMult != 0
					&& svState.videoMode == 99) {
	
				// adjust framePeriod only
				double[] frameFixedLimits = {0,0};
				getExposureLimits(svState, new double[] {0,0}, frameFixedLimits);
				
				if (svState.frameRateMax != 0
						&& svState.videoMode == 99) {
					// frame locked to max
					frameFixedLimits[1] = frameFixedLimits[0];
				}
				
				svState.framePeriod = Math.min(frameFixedLimits[1], Math.max(frameFixedLimits[0], svState.framePeriod));
				svState.framePeriod = adjustToMultipleOfPeriod(svState.framePeriod, 1000.0/(svState.perMult*2), frameFixedLimits[0], frameFixedLimits[1], 0.01);

			}
			
			if (isSV9M001) {
				double linePeriod = (infoLinePeriod(svState)/1000);
				int Rdly = 1;
				if (svState.macroExposure != 0) {
					svState.vBlank = svState.MINVBLANK;
					svState.hBlank = svState.MINHBLANK;
					
					SiliconVideo9001State testState = (SiliconVideo9001State) svState.clone();
					testState.hBlank = svState.MINHBLANK;
					linePeriod = (infoLinePeriod(testState)/1000);
					// Exposures longer than MAXINTEG rows at minimum line length use the maximum
					// line length instead.
					if (IntX.round(svState.exposure/linePeriod) <= svState.MAXINTEG) {
						svState.hBlank = svState.MINHBLANK;
					} else {
						svState.hBlank = svState.MAXHBLANK;
					}
				} else {
					
					int rowHeight = svState.aoiHeight;
					if (ystep != 1) {
						// adjust rowHeight when subsampled
						rowHeight = ((rowHeight + ystep)/(2*ystep)) * 2;
					}
					
					SiliconVideo9001State testState = (SiliconVideo9001State) svState.clone();
					testState.hBlank = svState.MINHBLANK;

					linePeriod = (infoLinePeriod(testState)/1000);
					// Blank rows are the frame-period rows at minimum line length less active rows
					// and Rdly; if that exceeds MAXVBLANK the line is stretched to MAXHBLANK and
					// vBlank clamped.
					int vBlank = Math.max(svState.MINVBLANK, IntX.round(svState.framePeriod/linePeriod) - rowHeight - Rdly);
					if (vBlank <= svState.MAXVBLANK) {
						svState.vBlank = vBlank;
						svState.hBlank = svState.MINHBLANK;
					} else {
						testState.hBlank = svState.MAXHBLANK;
						linePeriod = (infoLinePeriod(testState)/1000);
						vBlank = Math.max(svState.MINVBLANK, IntX.round(svState.framePeriod/linePeriod) - rowHeight - Rdly);
						svState.vBlank = Math.min(svState.MAXVBLANK, vBlank);
						svState.hBlank = svState.MAXHBLANK;
					}

				}
			} else if (isSV9T001 | isSV9P001) {
				if (svState.macroExposure != 0) {
					svState.vBlank = svState.MINVBLANK;
					svState.hBlank = svState.MINHBLANK;
				} else {
					SiliconVideo9001State testState = (SiliconVideo9001State) svState.clone();
					testState.hBlank = svState.MINHBLANK;
					double linePeriod = (infoLinePeriod(testState)/1000);

					int rowHeight;
					// adjust rowHeight when subsampled
					if (IntX.isOdd(svState.aoiHeight/(ystep))) {
						rowHeight = svState.aoiHeight/(ystep) + 1;
					} else {
						rowHeight = svState.aoiHeight/(ystep);
					}
					
					int vBlank = Math.max(svState.MINVBLANK, IntX.round(svState.framePeriod/linePeriod) - rowHeight - 1);
					if (vBlank <= svState.MAXVBLANK) {
						svState.vBlank = vBlank;
						svState.hBlank = svState.MINHBLANK;
					} else {
						svState.hBlank = svState.MAXHBLANK;
						linePeriod = (infoLinePeriod(svState)/1000);
						vBlank = Math.max(svState.MINVBLANK, IntX.round(svState.framePeriod/linePeriod) - rowHeight - 1);
						svState.vBlank = Math.min(svState.MAXVBLANK, vBlank);
					}
				}
			} else if (isSV9N001 | isSV9J001 | isSV9F002) {
				int minHBlank = min9NJF001LineLength(svState);
				int minVBlank =  min9NJF001FrameLength(svState);

				// Macro exposure and videoMode 20 both run at minimum blanking.
				if (svState.macroExposure != 0 || svState.videoMode == 20) {
					svState.hBlank = minHBlank;
					svState.vBlank = minVBlank;
				} else {
					// hBlank can have large impact on timing
					// adjust hBlank first
					
					int vBlank = minVBlank;

					// adjust hBlank < maxHBlank with vBlank = minVBlank
					int hBlank = hBlankForFramePeriod(svState, 
							svState.framePeriod, vBlank, minHBlank, 0); 
					if (hBlank <= svState.MAXHBLANK) {
						svState.vBlank = vBlank;
						svState.hBlank = hBlank;
					} else {
						// adjust vBlank with hBlank = maxHBlank 
						svState.hBlank = svState.MAXHBLANK;
						svState.vBlank = vBlankForFramePeriod(svState, 
								svState.framePeriod, svState.hBlank, minVBlank, svState.MAXVBLANK);
					}
					
					// nudge hBlank around its value for a closer frame period
					int minHNudge = Math.max(minHBlank, svState.hBlank - 5); 
					int maxHNudge = Math.min(svState.MAXHBLANK, svState.hBlank + 5); 
					// The upper bound is exclusive, so hBlank+5 is not tried; each accepted value
					// becomes the new reference for the next comparison.
					for (int nudgeHBlank = minHNudge; nudgeHBlank < maxHNudge; nudgeHBlank++) {
						int nudgeVBlank= vBlankForFramePeriod(svState, 
								svState.framePeriod, nudgeHBlank, minVBlank, 0);
						// check if the frame period is any closer
						double nudgeFrameRate = infoFrameRate(svState, nudgeHBlank, nudgeVBlank);
						// infoFrameRate is a rate, so 1000/rate is the period in the units of
						// framePeriod.
						double deltaFrameRate = Math.abs(svState.framePeriod - (1000/nudgeFrameRate));
						double currFrameRate = infoFrameRate(svState);
						double deltaCurrFrameRate = Math.abs(svState.framePeriod - (1000/currFrameRate));
						if (deltaFrameRate < deltaCurrFrameRate) {
							// if so, use it 
							svState.hBlank = nudgeHBlank;
							svState.vBlank = nudgeVBlank;
						}
					}
				}
			} else if (isMT9M001 | isMT9T001 | isMT9P001
					| isMT9N001 | isMT9J001 | isMT9F002) {
				// These models do not set blanking here; framePeriod is taken back from the
				// resulting frame rate.
				svState.framePeriod = 1000.0 / infoFrameRate(svState);
			}
		}
		
		if (isMT9P001|isMT9N001|isMT9J001|isMT9F002) {
			// adjust strobeStart/End
			if (((source==null)|(source==lst_strobeEnd))
					&& svState.strobeEnd != 0
					&& svState.strobeEnd <= svState.strobeStart) {
				svState.strobeStart = Math.min(svState.strobeEnd+1, 3);
			}
			if (svState.strobeEnd != 0
					&& svState.strobeEnd <= svState.strobeStart) {
				svState.strobeEnd = 0;
			}
		}
		
		// The base constraints run last, on the adjusted state.
		super.setStateConstraints(source, ss);
	}


  /**
   * Computes the exposure limits {min, max} into the first array and the frame period limits {min, max}
   * into the second array, depending on the sensor model.
   */
  private void getExposureLimits(SiliconVideo9001State state, double[] maxExposure, double[] minExposure) {

    if (isXX9M001) {
      double t_line = infoLinePeriod(state) / 1000.;
      // the frame period limits with minimal and maximal blanking
      SiliconVideo9001State dummyState = (SiliconVideo9001State) state.clone();
      dummyState.hBlank = state.MINHBLANK;
      dummyState.vBlank = state.MINVBLANK;
      // Here minExposure holds the frame period limits, so index 0 is the period at minimal
      // blanking and index 1 at maximal blanking.
      minExposure[0] = 1000. / infoFrameRate(dummyState);
      dummyState.hBlank = state.MAXHBLANK;
      dummyState.vBlank = state.MAXVBLANK;
      minExposure[1] = 1000. / infoFrameRate(dummyState);
      // the exposure limits
      maxExposure[0] = 1. * t_line; // offset
      if (state.microExposure != 0)
        maxExposure[0] = 4 / (state.pixelClkFreq * 1000); // 4 pixel clock cycles
      // The column subsample factor sits in the low byte of subsample, and the row factor in bits
      // 8 to 15.
      int subsample = (state.subsample >> 0) & 0xFF;
      if (subsample == 1)
        maxExposure[1] = (state.aoiHeight + state.vBlank) * t_line + 180 / (state.pixelClkFreq * 1000); // idle time
      else
        maxExposure[1] =
           ((state.aoiHeight + subsample) / (2 * subsample) * 2 + state.vBlank) * t_line + 180 / (state.pixelClkFreq * 1000);
      if (state.macroExposure != 0) {
        dummyState.hBlank = state.MAXHBLANK;
        double t_maxline = infoLinePeriod(dummyState) / 1000.;
        maxExposure[1] = state.MAXINTEG * t_maxline;
      }
    }

    // for XX9T001 and XX9P001
    if (isXX9T001 | isXX9P001) {
      double t_line = infoLinePeriod(state) / 1000.;
      // the frame period limits with maximal and minimal blanking
      SiliconVideo9001State dummyState = (SiliconVideo9001State) state.clone();
      dummyState.hBlank = state.MAXHBLANK;
      dummyState.vBlank = state.MAXVBLANK;
      minExposure[1] = 1000. / infoFrameRate(dummyState);
      dummyState.hBlank = state.MINHBLANK;
      dummyState.vBlank = state.MINVBLANK;
      minExposure[0] = 1000. / infoFrameRate(dummyState);
      // the exposure limits
      maxExposure[0] = 1 * t_line; // offset
      if (state.microExposure != 0)
        maxExposure[0] = 1. / (state.pixelClkFreq * 1000);
      int subsample = (state.subsample >> 0) & 0xFF;
      if (subsample == 1)
        maxExposure[1] = (state.aoiHeight + state.vBlank) * t_line;
      else
        maxExposure[1] = (state.aoiHeight / subsample + state.vBlank) * t_line;
      if (state.macroExposure != 0) {
        if (isXX9T001)
          maxExposure[1] = 1048575 * t_line;
        if (isXX9P001 | isXX9N001 | isXX9J001 | isXX9F002)
          if (isSV9P001 | isSV9N001 | isSV9J001 | isSV9F002)
            maxExposure[1] = 65535 * t_line;
          else
            maxExposure[1] = 1048575 * t_line;
      }
    }

    // for XX9N001, XX9J001 and XX9F002
    if (isXX9N001 | isXX9J001 | isXX9F002) {
      double t_line = infoLinePeriod(state) / 1000.;
      // the frame period limits with maximal and minimal line and frame length
      SiliconVideo9001State dummyState = (SiliconVideo9001State) state.clone();
      dummyState.hBlank = state.MAXHBLANK;
      dummyState.vBlank = state.MAXVBLANK;
      minExposure[1] = 1000. / infoFrameRate(dummyState);
      dummyState.hBlank = min9NJF001LineLength(state);
      dummyState.vBlank = min9NJF001FrameLength(state);
      minExposure[0] = 1000. / infoFrameRate(dummyState);
      // the exposure limits
      maxExposure[0] = 1 * t_line; // offset
      maxExposure[1] = 1000. / infoFrameRate(state); // max exposure has to fit inside the frame
      // and must not exceed the maximal frame period
      maxExposure[1] = Math.min(maxExposure[1], minExposure[1]);
      if (state.macroExposure != 0)
        maxExposure[1] = 65535 * t_line;
      // add the minimal fine integration time
      if (isXX9J001 || isXX9N001) {
        // The minimal fine integration time, in pixel clock cycles, is added to both exposure
        // bounds.
        double delay = fineIntegrationTimeMin(state) / (vt_pix_clk(state) * 1000);
        maxExposure[0] += delay;
        maxExposure[1] += delay;
        if (state.microExposure != 0)
          maxExposure[0] = delay;
      }
      // video mode 20 has its own exposure limits
      if (state.videoMode == 20) {
        int clippingDelay = 512;
        // 65383 * 512 = 33476096, which still fits in an int.
        maxExposure[1] = 65383 * clippingDelay / (vt_pix_clk(state) * 1000);
        maxExposure[0] = 2 * clippingDelay / (vt_pix_clk(state) * 1000);
      }
    }

  }

  @Override
  protected void setMuiConstraints(Object source, CameraState cs) {
    SiliconVideo9001State state = (SiliconVideo9001State) cs;

    // to set the gain in a gang in case independent color gain is not set
    if (source == null || source == on_colorGain) {
      // With independent colour gain off, the gang's upper limit is lowered by how far the highest
      // rgb gain exceeds the gang gain. This keeps every channel within the last entry of the
      // 48-entry list.
      double anagain_maxdB = MathX.max(state.anagainrgb) - state.anagaingang;
      ni_anagaingang.setConstraints(new MoiConstraintDbl(anagainrgblist[0],
         anagainrgblist[anagainrgblist.length - 1] - (state.enableColorGain == 0 ? anagain_maxdB : 0), 'i',
         anagainrgblist.length));
    }

    // exposure steps follow the exposure multiple
    if (source == null || source.equals(on_expMult50) || source.equals(on_expMult60)) {
      if (state.expMult != 0) {
        if (!(ni_exposure.getIncDec() instanceof MoiIncDecDblTime))
          ni_exposure.setIncDec(new MoiIncDecDblTime(1000. / (2 * state.expMult)));
      } else {
        if (ni_exposure.getIncDec() instanceof MoiIncDecDblTime)
          ni_exposure.setIncDec(new MoiIncDecDbl(1.));
      }
    }

    // for the constraints on exposure and framePeriod
    if (source == null || source.equals(on_expMult50) || source.equals(on_expMult60) || source.equals(ni_exposure)
       || source.equals(on_perMult60) || source.equals(on_perMult50) || source.equals(lst_videoMode)
       || source.equals(ni_hBlank) || source.equals(ni_vBlank) || source.equals(on_microExposure) || source
       .equals(on_macroExposure) || source.equals(ni_pixelClkFreq) || source.equals(ni_framePeriod1) || source
       .equals(ni_framePeriod2) || source.equals(on_frameRateMax) || source.equals(lst_subsample) || source
       .equals(on_subbinning) || source.equals(ni_aoiWidth) || source.equals(ni_aoiHeight)) {

      // minExposure holds the frame period limits, maxExposure the exposure limits
      double[] minExposure = { 0, 0 };
      double[] maxExposure = { 0, 0 };
      getExposureLimits(state, maxExposure, minExposure);

      // Frame Period
      if (state.frameRateMax != 0 && state.videoMode == 99)
        minExposure[1] = minExposure[0];
      ni_framePeriod1.setConstraintsAndFix(new MoiConstraintDblTime(minExposure[0], minExposure[1], 'i', 3999));
      ni_framePeriod2.setConstraintsAndFix(new MoiConstraintDblTime(minExposure[0], minExposure[1], 'i', 3999));
      // The stored frame period is clamped into [min, max] so that it matches the constraint just
      // set.
      state.framePeriod = Math.min(minExposure[1], Math.max(minExposure[0], state.framePeriod));

      // the period multiple raises the minimal exposure
      if (state.perMult != 0) {
        // perMult 50 gives 10 ms. This raises the lower exposure bound only when that value lies
        // inside the current exposure range.
        double per1_ms = 1000. / (2 * state.perMult);
        if (maxExposure[0] < per1_ms && per1_ms <= maxExposure[1])
          maxExposure[0] = per1_ms;
      }

      // Exposure
      if (state.macroExposure == 0)
        ni_exposure.setConstraintsAndFix(new MoiConstraintDblTime(maxExposure[0], maxExposure[1]));
      else
        ni_exposure.setConstraintsAndFix(new MoiConstraintDblTime(maxExposure[0], maxExposure[1], 'g'));
      // Clamps the stored exposure to the limits just applied to the control.
      state.exposure = Math.min(maxExposure[1], Math.max(maxExposure[0], state.exposure));

      ni_exposure.getScrollPot().setTicksHeuristic(maxExposure[0], maxExposure[1], 0, ni_exposure.getSuffixForPot(),
         ni_exposure.getStr(), ni_exposure.getConstraints(),
         state.expMult == 0 ? 0 : 1000. / (2 * state.expMult),
         0, 2);

    }

    // aoi constraints from the subsampling
    if (source == null || source.equals(lst_subsample)) {
      int subsampleColumn = (state.subsample >> 0) & 0xFF;
      int subsampleRow = (state.subsample >> 8) & 0xFF;

      if (isSV9N001 | isMT9N001 | isXX9J001 | isXX9F002) {
        // These models double the column factor before it is used as the height modulus.
        subsampleColumn = subsampleColumn * 2;
      }

      ni_aoiWidth.setConstraints(
         new MoiConstraintLongMod(state.MINWIDTH, state.MAXWIDTH, Math.max(subsampleRow, state.MODWIDTH)));
      ni_aoiWidth.setIncDec(new MoiIncDecLong(Math.max(subsampleRow, state.MODWIDTH)));

      ni_aoiHeight.setConstraints(
         new MoiConstraintLongMod(state.MINHEIGHT, state.MAXHEIGHT, Math.max(subsampleColumn, state.MODHEIGHT)));
      ni_aoiHeight.setIncDec(new MoiIncDecLong(Math.max(subsampleColumn, state.MODHEIGHT)));
    }

    // for XX9T001 and XX9P001
    if (isXX9T001 && (source == null || source.equals(lst_subsample) || source.equals(on_subbinning))) {
      // The left offset must be a multiple of both MODWIDTH and the register-derived group; lcm(8,
      // 3) gives steps of 24.
      int offsetLCM = IntX.lcm(state.MODWIDTH, (code9T001Reg23(state) >> 4) + 1);
      ni_aoiLeft.setConstraints(new MoiConstraintLongMod(0, state.MAXWIDTH - offsetLCM, offsetLCM));
      ni_aoiLeft.setIncDec(new MoiIncDecLong(offsetLCM));
    }
    if (isXX9P001 && (source == null || source.equals(lst_subsample) || source.equals(on_subbinning))) {
      int subsample = code9P001Reg23(state);
      // Bits 4 and 5 give 0 to 3, so the offset and width step is 4, 8, 12 or 16.
      subsample = (subsample >> 4) & 3;
      subsample = (subsample + 1) * 4;
      int offsetLCM = subsample;
      ni_aoiLeft.setConstraints(new MoiConstraintLongMod(0, state.MAXWIDTH - offsetLCM, offsetLCM));
      ni_aoiLeft.setIncDec(new MoiIncDecLong(offsetLCM));
      ni_aoiWidth.setConstraints(new MoiConstraintLongMod(offsetLCM, state.MAXWIDTH, offsetLCM));
      ni_aoiWidth.setIncDec(new MoiIncDecLong(offsetLCM));
    }

    // for XX9N001, XX9J001 and XX9F002
    if (isXX9N001 | isXX9J001 | isXX9F002 && (source == null || source.equals(lst_subsample)
       || source.equals(on_subbinning))) {
      int subsampleRow = (state.subsample >> 8) & 0xFF;
      // For example, MODWIDTH 8 with row factor 3 gives lcm(8, 6) = 24.
      int offsetLCM = IntX.lcm(state.MODWIDTH, 2 * subsampleRow);
      // XX9F002 uses a group of 16 for subsample 4
      if(isXX9F002 && subsampleRow == 4)
        offsetLCM = 16;
      ni_aoiLeft.setConstraints(new MoiConstraintLongMod(0, state.MAXWIDTH - offsetLCM, offsetLCM));
      ni_aoiLeft.setIncDec(new MoiIncDecLong(offsetLCM));
      ni_aoiWidth.setConstraints(new MoiConstraintLongMod(offsetLCM, state.MAXWIDTH, offsetLCM));
      ni_aoiWidth.setIncDec(new MoiIncDecLong(offsetLCM));
    }

    // strobe period limits depend on the sensor clock
    if ((source == null || source == ni_pixelClkFreq) && ni_strobePeriod != null) {
      if (isXX9N001 | isXX9J001) {
        // The strobe period range is 256 to 261632 cycles of clk_op, and the stored value is
        // clamped to the same range.
        ni_strobePeriod.setConstraintsAndFix(new MoiConstraintDblTime(256. / (clk_op(state) * 1000.),
           (261632. / (clk_op(state) * 1000.))));
        state.strobePeriod =
           (Math.min(261632. / (clk_op(state) * 1000.), Math.max(256. / (clk_op(state) * 1000.), state.strobePeriod)));
      }
      if (isXX9F002) {
        // For this model the range is 16 to 1048544 cycles of vt_sys_clk.
        ni_strobePeriod.setConstraintsAndFix(new MoiConstraintDblTime(16. / (vt_sys_clk(state) * 1000.),
           (1048544. / (vt_sys_clk(state) * 1000.))));
        state.strobePeriod =
           (Math.min(1048544. / (vt_sys_clk(state) * 1000.), Math.max(16. / (vt_sys_clk(state) * 1000.), state.strobePeriod)));
      }
    }

    // show the resulting configuration text
    if (txt_clConfig != null)
      txt_clConfig.updateVar(buildConfigText(state));
    // The base class is called last, so it sees the state after all the clamping above.
    super.setMuiConstraints(source, state);
  }

  // the max rgb gain of the 4 fields
  private double gainmax(SiliconVideo9001State state) {
    return Math.max(state.anagainrgb[0],
       Math.max(state.anagainrgb[1], Math.max(state.anagainrgb[2], state.anagainrgb[3])));
  }

  // the min rgb gain of the 4 fields
  private double gainmin(SiliconVideo9001State state) {
    return Math.min(state.anagainrgb[0],
       Math.min(state.anagainrgb[1], Math.min(state.anagainrgb[2], state.anagainrgb[3])));
  }

  //======================== for querying values========================

  protected double querySensorTemp(SiliconVideo9001State state) throws SerialControlException {
    double result = 0;

    // trigger a temperature conversion and poll for the result for up to 250 ms
    int k = 0xE0;
    // 0x30B4 is read first so that only the added bits are toggled, and its prior value can be
    // written back at the end.
    int pll_ctrl1 = querySensor(0x30B4);
    send(null, 0x3EDE, (short) (k | 0x4000));
    rs232.sleep(5);
    send(null, 0x30B4, (short) (pll_ctrl1 | 1));
    send(null, 0x30B4, (short) (pll_ctrl1 | 1 | 0x20));
    send(null, 0x30B4, (short) (pll_ctrl1 | 1));
    send(null, 0x30B4, (short) (pll_ctrl1 | 1 | 0x10));
    long t0 = System.currentTimeMillis();
    // Polls for up to 250 ms; if every read stays 0, the method returns 0.
    while (t0 + 250 > System.currentTimeMillis()) {
      rs232.sleep(1);
      int temper = querySensor(0x30B2);
      if (temper != 0) {
        // A raw reading of 400 gives (400 - 331.92) / 1.2261 ≈ 55.5; a zero reading is treated as
        // "not ready yet".
        result = (temper - 331.92) / 1.2261;
        break;
      }
    }
    // Both registers are restored in the reverse order of setting, whether or not a reading
    // arrived.
    send(null, 0x30B4, (short) pll_ctrl1);
    send(null, 0x3EDE, (short) k);
    return (result);
  }

  @Override // to query the temperature
  protected void camStatus(OutputStream os, CameraState cs, int t) throws SerialControlException {
    SiliconVideo9001State camCon = (SiliconVideo9001State) cs;
    // The sensor is queried only for status type 0.
    if (t == 0)
      camCon.sensorTemp = querySensorTemp(camCon);
  }


  // Reads the chip ID and, for the 9N001/9J001/9F002 sensors, the PLL limits
  // and the current PLL settings into camMinMaxDope.
  @Override
  protected void camDownloadID(CameraState state) throws SerialControlException {
    SiliconVideo9001State siState = (SiliconVideo9001State) state;
    siState.ID = 0;
    siState.revision = 0;
    siState.camModel = "";
    siState.camVersion = "";
    siState.camSerial = "";
    siState.camFpgaVers = "";
    siState.camFpgaInfo = "";
    siState.camMinMaxDope = "";

    try		{
      siState.ID = querySensor(0);
      if ( isXX9N001 | isXX9J001 | isXX9F002 )
        siState.revision = querySensor(2);

      if ( (isXX9M001 && ((siState.ID & 0xff00) != 0x8400)) ||
           (isXX9T001 && ((siState.ID & 0xff00) != 0x1600)) ||
           (isXX9P001 && ((siState.ID & 0xff00) != 0x1800)) ||
           (isXX9N001 && ((siState.ID & 0xff00) != 0x2b00)) ||
           (isXX9J001 && ((siState.ID & 0xff00) != 0x2c00)) ||
           (isXX9F002 && ((siState.ID & 0xff00) != 0x2e00)) ) {
        if ( siState.ID == 0 )
          MuiSystem.theErrorLog.post(this,
          new SerialControlException(-15,
          errorMessage(mesgBadChipVersion, Integer.toString(siState.ID, 16))));
        else
          MuiSystem.theErrorLog.post(this,
          new SerialControlException(-15,
          errorMessage(SerialControlException.mesgBadResponse,
            "Chip Version", Integer.toString(siState.ID, 16))));
      }
    } catch (SerialControlException e) {}

    if ( isMT9F002 | isMT9J001 | isMT9N001 ||
         isSV9F002 | isSV9J001 | isSV9N001 &&
         options.indexOf("EpixMode")>=0 ) {
      // float limits are held in two 16 bit registers, high word first
      float pll_freq_min =
        Float.intBitsToFloat( (querySensor(4352) << 16) |
        (querySensor(4354) & 0xffff) );
      float pll_freq_max =
        Float.intBitsToFloat( (querySensor(4356) << 16) |
        (querySensor(4358) & 0xffff) );
      float pll_ip_freq_min =
        Float.intBitsToFloat( (querySensor(4364) << 16) |
        (querySensor(4366) & 0xffff) );
      float pll_ip_freq_max =
        Float.intBitsToFloat( (querySensor(4368) << 16) |
        (querySensor(4370) & 0xffff) );
      float pll_nom_freq_min =
        Float.intBitsToFloat( (querySensor(4376) << 16) |
        (querySensor(4378) & 0xffff) );
      float pll_nom_freq_max =
        Float.intBitsToFloat( (querySensor(4380) << 16) |
        (querySensor(4382) & 0xffff) );
      float vt_sys_clk_min =
        Float.intBitsToFloat( (querySensor(4388) << 16) |
        (querySensor(4390) & 0xffff) );
      float vt_sys_clk_max =
        Float.intBitsToFloat( (querySensor(4392) << 16) |
        (querySensor(4394) & 0xffff) );
      float vt_pix_clk_min =
        Float.intBitsToFloat( (querySensor(4396) << 16) |
        (querySensor(4398) & 0xffff) );
      float vt_pix_clk_max =
        Float.intBitsToFloat( (querySensor(4400) << 16) |
        (querySensor(4402) & 0xffff) );
      float op_sys_clk_min =
        Float.intBitsToFloat( (querySensor(4452) << 16) |
        (querySensor(4454) & 0xffff) );
      float op_sys_clk_max =
        Float.intBitsToFloat( (querySensor(4456) << 16) |
        (querySensor(4458) & 0xffff) );
      float op_pix_clk_min =
        Float.intBitsToFloat( (querySensor(4464) << 16) |
        (querySensor(4466) & 0xffff) );
      float op_pix_clk_max =
        Float.intBitsToFloat( (querySensor(4468) << 16) |
        (querySensor(4470) & 0xffff) );
      int pre_pll_clk_div_min = querySensor(4360);
      int pre_pll_clk_div_max = querySensor(4362);
      int pll_multiplier_min = querySensor(4372);
      int pll_multiplier_max = querySensor(4374);
      int vt_sys_clk_div_min = querySensor(4384);
      int vt_sys_clk_div_max = querySensor(4386);
      int vt_pix_clk_div_min = querySensor(4404);
      int vt_pix_clk_div_max = querySensor(4406);
      int op_sys_clk_div_min = querySensor(4448);
      int op_sys_clk_div_max = querySensor(4450);
      int op_pix_clk_div_min = querySensor(4460);
      int op_pix_clk_div_max = querySensor(4462);
      int frame_length_min = querySensor(4416);
      int frame_length_max = querySensor(4418);
      int line_length_min = querySensor(4420);
      int line_length_max = querySensor(4422);
      int line_blanking_min = querySensor(4424);
      int frame_blanking_min = querySensor(4426);
      int x_addr_start_min = querySensor(4480);
      int y_addr_start_min = querySensor(4482);
      int x_addr_start_max = querySensor(4484);
      int y_addr_start_max = querySensor(4486);

      siState.camMinMaxDope =
        "" + vt_sys_clk_min + "\n" +
        "" + vt_sys_clk_max + "\n" +
        "" + vt_pix_clk_min + "\n" +
        "" + vt_pix_clk_max + "\n" +
        "" + op_sys_clk_min + "\n" +
        "" + op_sys_clk_max + "\n" +
        "" + op_pix_clk_min + "\n" +
        "" + op_pix_clk_max + "\n" +
        "" + pll_nom_freq_min + "\n" +
        "" + pll_nom_freq_max + "\n" +
        "" + pll_ip_freq_min + "\n" +
        "" + pll_ip_freq_max + "\n" +
        "" + pll_freq_min + "\n" +
        "" + pll_freq_max + "\n" +
        "" + pre_pll_clk_div_min + "\n" +
        "" + pre_pll_clk_div_max + "\n" +
        "pll_multiplier_min=" + pll_multiplier_min + "\n" +
        "pll_multiplier_max=" + pll_multiplier_max + "\n" +
        "" + vt_sys_clk_div_min + "\n" +
        "" + vt_sys_clk_div_max + "\n" +
        "" + vt_pix_clk_div_min + "\n" +
        "" + vt_pix_clk_div_max + "\n" +
        "" + op_sys_clk_div_min + "\n" +
        "" + op_sys_clk_div_max + "\n" +
        "" + op_pix_clk_div_min + "\n" +
        "" + op_pix_clk_div_max + "\n" +
        "frame_length_min=" + frame_length_min + "\n" +
        "frame_length_max=" + frame_length_max + "\n" +
        "line_length_min=" + line_length_min + "\n" +
        "line_length_max=" + line_length_max + "\n" +
        "line_blanking_min=" + line_blanking_min + "\n" +
        "frame_blanking_min=" + frame_blanking_min + "\n" +
        "x_addr_start_min=" + x_addr_start_min + "\n" +
        "y_addr_start_min=" + y_addr_start_min + "\n" +
        "x_addr_start_max=" + x_addr_start_max + "\n" +
        "y_addr_start_max=" + y_addr_start_max + "\n";

      short[] dopeArray = new short[7];

      pllDope( siState, siState.pixelClkFreq, dopeArray, 0 );
      short vt_pix_clk_div  = dopeArray[0];
      short vt_sys_clk_div  = dopeArray[1];
      short pre_pll_clk_div = dopeArray[2];
      short pll_multiplier  = dopeArray[3];
      short op_pix_clk_div  = dopeArray[4];
      short op_sys_clk_div  = dopeArray[5];
      short row_speed       = dopeArray[6];

      double pll_freq     = pllDope(siState,siState.pixelClkFreq, null, 1);
      double pll_ip_freq  = pllDope(siState,siState.pixelClkFreq, null, 2);
      double pll_nom_freq = pllDope(siState,siState.pixelClkFreq, null, 3);
      double vt_sys_clk = pllDope(siState,siState.pixelClkFreq, null, 4);
      double op_sys_clk = pllDope(siState,siState.pixelClkFreq, null, 5);
      double vt_pix_clk = pllDope(siState,siState.pixelClkFreq, null, 6);
      double op_pix_clk = pllDope(siState,siState.pixelClkFreq, null, 7);
      double clk_pixel  = pllDope(siState,siState.pixelClkFreq, null, 8);
      double clk_op     = pllDope(siState,siState.pixelClkFreq, null, 9);

      if ( (vt_pix_clk_div  < vt_pix_clk_div_min)  | (vt_pix_clk_div  > vt_pix_clk_div_max) )
        MuiSystem.theErrorLog.postError(this,
          new Frase("" + vt_pix_clk_div + ") out of bounds."));
      if ( (vt_sys_clk_div  < vt_sys_clk_div_min)  | (vt_sys_clk_div  > vt_sys_clk_div_max) )
        MuiSystem.theErrorLog.postError(this,
          new Frase("" + vt_sys_clk_div + ") out of bounds."));
      if ( (pre_pll_clk_div < pre_pll_clk_div_min) | (pre_pll_clk_div > pre_pll_clk_div_max) )
        MuiSystem.theErrorLog.postError(this,
          new Frase("" + pre_pll_clk_div + ") out of bounds."));
      if ( (pll_multiplier  < pll_multiplier_min)  | (pll_multiplier  > pll_multiplier_max) )
        MuiSystem.theErrorLog.postError(this,
          new Frase("PLL pll_multiplier (" + pll_multiplier + ") out of bounds."));
      if ( (op_pix_clk_div  < op_pix_clk_div_min)  | (op_pix_clk_div  > op_pix_clk_div_max) )
        MuiSystem.theErrorLog.postError(this,
          new Frase("" + op_pix_clk_div + ") out of bounds."));
      if ( (op_sys_clk_div  < op_sys_clk_div_min)  | (op_sys_clk_div  > op_sys_clk_div_max) )
        MuiSystem.theErrorLog.postError(this,
          new Frase("" + op_sys_clk_div + ") out of bounds."));
      if ( (pll_freq        < pll_freq_min)        | (pll_freq        > pll_freq_max) )
        MuiSystem.theErrorLog.postError(this,
          new Frase("" + pll_freq + ") out of bounds."));
      if ( (pll_ip_freq     < pll_ip_freq_min)     | (pll_ip_freq     > pll_ip_freq_max) )
        MuiSystem.theErrorLog.postError(this,
          new Frase("" + pll_ip_freq + ") out of bounds."));
      if ( (pll_nom_freq    < pll_nom_freq_min)    | (pll_nom_freq    > pll_nom_freq_max) )
        MuiSystem.theErrorLog.postError(this,
          new Frase("" + pll_nom_freq + ") out of bounds."));
      if ( (vt_sys_clk      < vt_sys_clk_min)      | (vt_sys_clk      > vt_sys_clk_max) )
        MuiSystem.theErrorLog.postError(this,
          new Frase("" + vt_sys_clk + ") out of bounds."));
      if ( (op_sys_clk      < op_sys_clk_min)      | (op_sys_clk      > op_sys_clk_max) )
        MuiSystem.theErrorLog.postError(this,
          new Frase("" + op_sys_clk + ") out of bounds."));
      if ( (vt_pix_clk      < vt_pix_clk_min)      | (vt_pix_clk      > vt_pix_clk_max) )
        MuiSystem.theErrorLog.postError(this,
          new Frase("" + vt_pix_clk + ") out of bounds."));
      if ( (op_pix_clk      < op_pix_clk_min)      | (op_pix_clk      > op_pix_clk_max) )
        MuiSystem.theErrorLog.postError(this,
          new Frase("" + op_pix_clk + ") out of bounds."));

      siState.camMinMaxDope +=
        "" + vt_pix_clk_div + "\n" +
        "" + vt_sys_clk_div + "\n" +
        "" + pre_pll_clk_div + "\n" +
        "pll_multiplier=" + pll_multiplier + "\n" +
        "" + op_pix_clk_div + "\n" +
        "" + op_sys_clk_div + "\n" +
        "" + pll_freq + "\n" +
        "" + pll_ip_freq + "\n" +
        "" + pll_nom_freq + "\n" +
        "" + vt_sys_clk + "\n" +
        "" + op_sys_clk + "\n" +
        "" + vt_pix_clk + "\n" +
        "" + op_pix_clk + "\n" +
        "clk_pixel=" + clk_pixel + "\n" +
        "" + clk_op + "\n" +
        "row_speed=0x" + Integer.toString(row_speed, 16) + "\n";
    }

    if ( isXX9F002 )   {
      int softReset = querySensor(12314);
      send(null, 12314, (short)(softReset | 32));
      siState.craCode = (querySensor(12794) >> 9) & 7;
      send(null, 12314, (short)(softReset));
    }
    super.camDownloadID(siState);
  }

  @Override
  protected int camCommand(OutputStream dvip, CameraState state, int cmd) throws SerialControlException
  {
    SiliconVideo9001State siState = (SiliconVideo9001State)state;

    if ( cmd == 0 )
    {
      if ( isMT9M001 ) {}
      if ( isMT9T001 )	{
        send(dvip, 11, (short)2);
      }
      if ( isMT9P001 )		{
        send(dvip, 11, (short)4);
      }
      if ( isMT9N001 )		{
      }
      if ( isMT9J001 )		{
      }
      if ( isMT9F002 )		{
      }
    }
    return 100;
  } // END: camCommand

  @Override
  protected void camReset(boolean normal) throws SerialControlException
  {
    if ( isXX9M001 | isXX9T001 ) {
      try	{
        short reset[] = { (short)0x0001 };
        logIoctlWrite((byte)13, reset);
        rs232.ioctlwrite(13, reset);
        short unreset[] = { (short)0x0000 };
        logIoctlWrite((byte)13, unreset);
        rs232.ioctlwrite(13, unreset);
      } catch (SerialControlException e)  {
        throw new SerialControlException(e.code,
          errorMessage(e.getMessage(), ""));
      }
    } else if ( !isXX9P001 &&
                isXX9N001 | isXX9J001 | isXX9F002 ) {
      if ( normal ) { // write bit 1 set, then cleared
        try	{
          int i = 2;
          while ( i-- != 0 )			{
            if ( ((SiliconVideo9001State)state).isCamLink ) {
              send(null, 12314, (short)(0xc | ((i & 1) << 1)));
            } else {
              short trigCntl[] = { (short)(0x10cc | ((i & 1) << 1)) };
              logIoctlWrite((short)12314, trigCntl);
              rs232.ioctlwrite(12314, trigCntl);
            }
          }
        } catch (SerialControlException e)   {}
      }
    }
    super.camReset(normal);
  } // END: camReset

  @Override
  protected void camInit(OutputStream dvip, boolean normal) throws SerialControlException
  {
    SiliconVideo9001State state = (SiliconVideo9001State)this.state;
    if ( state.isCamLink &&  isXX9J001 ) {
      rs232.xmt( StringX.getLowBytes("") );
      rs232.xmt( StringX.getLowBytes("") );
      rs232.xmt( StringX.getLowBytes("") );
      rs232.xmt( StringX.getLowBytes("") );
      rs232.xmt( StringX.getLowBytes("") );
      rs232.xmt( StringX.getLowBytes("") );
      rs232.xmt( StringX.getLowBytes("") );
    }

    if ( isXX9M001 )   {
      if ( isMasterSlave )
        send( dvip, 11, (short)1 );
    } if ( isXX9P001 )   {
      send( dvip, 0x35, (short)0x10 );
      send( dvip, 11, (short)1 );
    } if ( isXX9N001 )   {  // sensor register setup for 9N001
      send( dvip, 12314, (short)4304 );
      send( dvip, 8, (short)336 );
      send( dvip, 12314, (short)4312 );

      send( dvip, 12652, (short)-19352 );
      send( dvip, 12356, (short)1428 );
      int tmp=querySensor(12416);
      send( dvip, 12416, (short)(tmp|128) );

      send( dvip, 12430, (short)-10646 );
      send( dvip, 12440, (short)-4956 );
      send( dvip, 12442, (short)-23132 );
      send( dvip, 12444, (short)-26368 );
      send( dvip, 12466, (short)-16384 );
      send( dvip, 12514, (short)255 );
      send( dvip, 12518, (short)255 );

      send( dvip, 12522, (short)-23548 );
      send( dvip, 12526, (short)-23540 );
      send( dvip, 12530, (short)-23548 );

      send( dvip, 12542, (short)28762 );
      send( dvip, 12544, (short)27740 );
      send( dvip, 12546, (short)-23974 );
      send( dvip, 12550, (short)22556 );

      send( dvip, 12570, (short)28188 );
      send( dvip, 12584, (short)-23550 );
      send( dvip, 12586, (short)-23038 );

      send( dvip, 12656, (short)2068 );
      send( dvip, 12666, (short)-32766 );
      send( dvip, 12668, (short)-32766 );
      send( dvip, 12736, (short)255 );
      send( dvip, 12744, (short)-23032 );
      send( dvip, 12746, (short)255 );
      send( dvip, 12748, (short)255 );
      send( dvip, 12750, (short)-23294 );
      send( dvip, 12752, (short)255 );
      send( dvip, 12424, (short)24824 );
      send( dvip, 12314, (short)4296 );
      send( dvip, 0x0304, (short)0x0008 );
      send( dvip, 12314, (short)(0 | (1<<12) | (1<<7) | (1<<6) | (1<<3) | (1<<2)) );
    }
    if ( isXX9J001 )   {  // sensor register setup for 9J001
      send( dvip, 12314, (short)4296 );
      short dope[] = new short[7];
      pllDope( state, state.pixelClkFreq, dope, 0 );
      // PLL settings
      send( dvip,  768, dope[0] );
      send( dvip,  770, dope[1] );
      send( dvip,  772, dope[2] );
      send( dvip,  774, dope[3] );
      send( dvip,  776, dope[4] );
      send( dvip,  778, dope[5] );

      send( dvip, 12310, (dope[6]) );

      rs232.sleep( 2 );

      send( dvip, 0x316c, (short)0x0429 );
      send( dvip, 0x3174, (short)0x8000 );
      send( dvip, 0x3e40, (short)0xdc05 );
      send( dvip, 0x3e42, (short)0x6e22 );
      send( dvip, 0x3e44, (short)0xdc22 );
      send( dvip, 0x3e46, (short)0xff00 );
      send( dvip, 0x3ed4, (short)0xf998 );
      send( dvip, 0x3ed6, (short)0x9789 );
      send( dvip, 0x3ede, (short)0xe41a );
      send( dvip, 0x3ee0, (short)0xa43f );
      send( dvip, 0x3ee2, (short)0xa4bf );
      send( dvip, 0x3eec, (short)0x1221 );
      send( dvip, 0x3eee, (short)0x1224 );

      send( dvip, 0x31ae,  (short)769 );

      send( dvip, 12310,  (short)(0x0121) );

      send( dvip, 12314, (short)(0 | (1<<12) | (1<<7) | (1<<6) | (1<<3) | (1<<2)) );

      if ( !state.isCamLink )
      {
        send( dvip, 0, (short)0x01c9, false );
        send( dvip, 0, (short)0x9c10, false );
      }
    }
    if ( isXX9F002 )		{  // sensor register setup for 9F002
      if ( state.isCamLink )
        send( dvip, 12314, (short)(8) );
      else		{
        send( dvip, 12314, (short)4296 );

        short dope[] = new short[7];
        pllDope( state, state.pixelClkFreq, dope, 0 );
        // PLL settings
        send( dvip,  768, dope[0] );
        send( dvip,  770, dope[1] );
        send( dvip,  772, dope[2] );
        send( dvip,  774, dope[3] );
        send( dvip,  776, dope[4] );
        send( dvip,  778, dope[5] );

        send( dvip, 12310,  ( dope[6]) );
        rs232.sleep( 2 );
        send( dvip, 12718,  (short)769 );
      }

      int tmp = (0 | (1<<12) | (1<<7) | (1<<6) | (1<<3) | (1<<2));
      if (state.isCamLink )
        tmp &=  ~((1<<12) | (1<<7) | (1<<6));
      send( dvip, 12314, (short)tmp  );
    }
    super.camInit(dvip, normal);
  } // END: camInit

  private final double clk_pixel(SiliconVideo9001State state)
  {
    return pllDope(state, state.pixelClkFreq, null, 8);
  }

  private final double vt_pix_clk(SiliconVideo9001State state)
  {
    double clk = 0.0;
    if ( true | isXX9F002 ) {
      clk = pllDope(state, state.pixelClkFreq, null, 6);
    } else if ( isXX9N001 ) {
      clk = vt_sys_clk(state) / 4.0;
    } else if ( isXX9J001 ) {
      clk = vt_sys_clk(state) / 6.0;
    }
    return clk;
  }

  private final double vt_sys_clk(SiliconVideo9001State state)
  {
    double clk = 0.0;
    if ( true | isXX9F002 ) {
      clk = pllDope(state, state.pixelClkFreq, null, 4);
    } else if ( isXX9N001 ) {
      clk = state.pixelClkFreq / 8.0 * 64.0 / 1.0;
    } else if ( isXX9J001 ) {}
    return clk;
  }

  private final double op_sys_clk(SiliconVideo9001State state)
  {
    double clk = 0.0;
    if ( true | isXX9F002 ) {
      clk = pllDope(state, state.pixelClkFreq, null, 5);
    } else if ( isXX9N001 ) {
      clk = state.pixelClkFreq / 8.0 * 64.0 / 1.0;
    } else if ( isXX9J001 ) {}
    return clk;
  }

  private final double op_pix_clk(SiliconVideo9001State state)
  {
    double clk = 0.0;
    if ( true | isXX9F002 ) {
      clk = pllDope(state, state.pixelClkFreq, null, 7);
    } else if ( isXX9N001 ) {
      clk = op_sys_clk(state) / 8.0;
    } else if ( isXX9J001 ) {
      clk = op_sys_clk(state) / 12.0;
    }
    return clk;
  }

  private final double clk_op(SiliconVideo9001State state)
  {
    return pllDope(state, state.pixelClkFreq, null, 9);
  }

  // gain index to dB
  private double indexToDBGain9M001(int gainIndex)
  {
    double Vcvg= 1.0;
    if  (gainIndex <= 24)    // max 4
      Vcvg = 1.000 + 0.125 * gainIndex;
    else if (gainIndex <= 39)    // max 7.75
      Vcvg = 4.25 + 0.25 * (gainIndex  - 24 - 1);
    else
      Vcvg = 9 + 1 * (gainIndex - 24 -15 - 2);
    return 20.0 * MathX.log10( Vcvg );
  } // END: indexToDBGain9M001


	private int dBGainToIndex9M001(double dsp_gain)
	{
		double linear = MathX.pow10(dsp_gain/20.0);
		if (linear<=  4)      return IntX.round((linear-  1)/0.125);
		if (linear<=  8)      return 25+IntX.round((linear-4.25)/0.25);
		/*else*/              return 41+IntX.round((linear-  9)/1   );
	}

	private int indexToCode9M001(int index)
	{
		if (index<=24) return 8+index;
		else index=index-24; // M001 has intermediate step at index 25
		// Index 25..39 maps to codes 81..95, index 40 to 96, and index 41 upward to 97 upward, as
		// codeToIndex9M001 reads back.
		if (index<=15) return 81+index-1;
		else index-=15; // M001 has intermediate step at index 16
		return 97+index-2;
	}

	private int codeToIndex9M001(int code)
	{
		if (code<=32) return code-8;
		if (code<=96) return 25+(code-81);
		/*else*/      return 41+(code-97);
	}



	private double indexToDBGain9T001(int index)
	{
		// The T001 and P001 converters hand off to each other on opposite values of this flag, so
		// each call ends in exactly one table and never loops back. gainToIndex9P001 has no such
		// check and always uses the P001 table.
		if (combined9T001Gains) return indexToDBGain9P001(index);

		double dsp_gain=0;
		if (index<=24)      dsp_gain =   1+index*0.125;
		else if (index<=39) dsp_gain = 4.25+(index-24-1)*0.25; // T001 has intermediate step at index 25
		else                dsp_gain = 8+(index-24-15-1)*8   ; // T001 has intermediate step at index 16
		return 20*MathX.log10(dsp_gain);
	}

	private int dBGainToIndex9T001(double dsp_gain)
	{
		if (combined9T001Gains) return dBGainToIndex9P001(dsp_gain);

		double linear = MathX.pow10(dsp_gain/20.0);
		if (linear<=  4)      return IntX.round((linear-  1)/0.125);
		if (linear<=  8)      return 25+IntX.round((linear-4.25)/0.25);
		/*else*/              return 40+IntX.round((linear-  8)/8);
	}

	private int indexToCode9T001(int index)
	{
		if (combined9T001Gains) return indexToCode9P001(index);

		if (index<=24) return 8+index;
		else index=index-24; // T001 has intermediate step at index 25
		if (index<=15) return 81+index-1;
		else index-=15; // T001 has intermediate step at index 16
		// Above index 39 the step is carried in the high byte in units of 8. Index 41 gives
		// 96+(8<<8) = 2144, which codeToIndex9T001 maps back to 40+8/8 = 41.
		return 96+(((index-1)*8) << 8);
	}

	private int codeToIndex9T001(int code)
	{
		if (combined9T001Gains) return codeToIndex9P001(code);

		if (code<=32) return code-8;
		if (code<=96) return 25+(code-81);
		/*else*/      return 40+((code&0xff00)>>8)/8;
	}



	private double indexToDBGain9P001(int index)
	{
		if (!combined9T001Gains) return indexToDBGain9T001(index);

		double dsp_gain=0;
		if (index<25)      dsp_gain =   1+index*0.125;
		else if (index<41) dsp_gain = 4.25+(index-25)*0.25; // P001 has intermediate step at index 25
		else               dsp_gain = 9+(index-25-16)*1   ; // P001 has intermediate step at index 41
		// Example: index 24 gives a linear gain of 4, about 12.04 dB; index 41 gives 9, about
		// 19.08 dB.
		return 20*MathX.log10(dsp_gain);
	}

	private int dBGainToIndex9P001(double dsp_gain)
	{
		if (!combined9T001Gains) return dBGainToIndex9T001(dsp_gain);
		return gainToIndex9P001(MathX.pow10(dsp_gain/20.0));
	}

	private int gainToIndex9P001(double linear)
	{
		if (linear<=  4)      return IntX.round((linear-  1)/0.125);
		if (linear<=  8)      return 25+IntX.round((linear-4.25)/0.25);
		/*else*/              return 41+IntX.round((linear-  9)/1   );
	}

	private int indexToCode9P001(int index)
	{
		if (!combined9T001Gains) return indexToCode9T001(index);

		if (index<25) return 8+index;
		/*else */       index=index-25; // P has intermediate step at index 25
		if (index<16) return 64+(index)+17;
		/*else*/        index=index-16; // P has intermediate step at index 41
		return 96+(((index+1)) << 8);
	}

	private int codeToIndex9P001(int code)
	{
		if (!combined9T001Gains) return codeToIndex9T001(code);

		// A nonzero high byte marks the top range, and bit 6 with an empty high byte marks the
		// middle one. Index 25 gives code 81 (0x51) and index 41 gives 352 (0x160).
		if ((code&0xff40)==0) return code-8;
		if ((code&0xff00)==0) return 25+(code&0x3f)-17; // got to remove extra step: 0, 2*2^3 for 2x
		/*else*/                return 40+((code&0xff00)>>8);
	}



	private double codeToGain9N001(int code)
	{
		int col=(code>>9)&1; // Column
		int row=(code>>8)&1; // Row
		// Bits 9 and 8 give a factor of 1, 2 or 3 (3 whenever bit 9 is set), bit 7 doubles it, and
		// the low 7 bits count in steps of 1/32. Example 725 (0x2D5): 3*2*85/32 = 15.9375, the
		// base of the top index range.
		return 1*(2*col+row-col*row+1)*((((code>>7)&1)+0)+1)*(code&127)/32.0;
	}

	private double codeToDBGain9N001(int code)
	{
		return 20*MathX.log10(codeToGain9N001(code));
	}

	private double indexToGain9N001(int index)
	{
		double gain=0;
		// Each range steps by the same amount as the codes it maps to (1/32, 1/16, 1/8 and 3/16),
		// matching gainToIndex9N001.
		if      (index<=  31) gain =  1+(index- 0)*0.96875/31;
		else if (index<= 127) gain =  2+(index-32)*5.9375/95;
		else if (index<= 191) gain =  8+(index-32-96)*7.875/63;
		else                  gain =  15.9375+(index-32-96-64)*7.875/42;
		return gain;
	}

	private int gainToIndex9N001(double gain)
	{
		if (gain<=1.96875) return IntX.round((gain-     1)/0.03125);
		if (gain<=7.93750) return 32+IntX.round((gain-     2)/0.0625);
		if (gain<=15.8750) return 128+IntX.round((gain-     8)/0.125);
		/*else*/             return 192+IntX.round((gain-15.9375)/0.1875);
	}



	private int indexToCode9N001(int index)
	{
		int code;
		if      (index<=31)  {code = 32+(index- 0);}
		else if (index<=127) {code = 160+(index-32);}
		else if (index<=191) {code = 448+(index-32-96);}
		else                 {code = 725+(index-32-96-64);}
		return code;
	}

	private int codeToIndex9N001(int code)
	{
		if       (code<=63  ) {return       (code- 32);}
		else if  (code<=255 ) {return 32   +(code-160);}
		else if  (code<=511 ) {return 96+32+(code-448);}
		/*else*/              {return 192 +(code-725);}
	}



	private double indexToDBGain9N001(int index)
	{
		return 20*MathX.log10(indexToGain9N001(index));
	}

	private int dBGainToIndex9N001(double dsp_gain)
	{
		double linear = MathX.pow10(dsp_gain/20.0);
		return gainToIndex9N001(linear);
	}

	private double codeToGain9F001(int code)
	{
		int digital_analog_pga = (code>>10)&3;
		int pre_gain           = (code>>7 )&3;
		// Example 0x1430: the pga field is 1, pre_gain is 0 and the low bits are 48, so the gain
		// is 2*48/64 = 1.5, the index 0 gain.
		return 1*((code&127)/64.0)*(1<<digital_analog_pga)*(1<<pre_gain);
	}

	private int indexToCode9F001(int index)
	{
		// Each range holds low bits 48..95, which is 48 steps. The pga field doubles from range to
		// range, so the step sizes go 1/32, 1/16, 1/8.
		if (index<48) return 0x1430+(index-0 ); else index=index-48;
		if (index<48) return 0x1830+(index   ); else index=index-48;
		/*else  */        return 0x1C30+(index   );
	}

	private double indexToGain9F001(int index)
	{
		return codeToGain9F001(indexToCode9F001(index));
	}

	private int gainToIndex9F001(double linear)
	{
		if (linear<=2.96875) return IntX.round((linear- 1.5)/0.03125);
		if (linear<=5.9375 ) return IntX.round( 48+(linear- 3.0)/0.0625);
		return (IntX.round( 96+(linear- 6.0)/0.125));
	}

	private int codeToIndex9F001(int code)
	{
		if (code <= (0x1430 + 48 - 1)) return code-0x1430;
		if (code <= (0x1830 + 48 - 1)) return code-0x1830 + 48;
		// Codes past the last range map to index 0. The last range allows low bits up to 127,
		// which is 80 entries.
		if (code <= (0x1C30 + 80 - 1)) return code-0x1C30 + 96;
			return 0;
	}

	private double codeToGain9J001(int code)
	{
		// The first factor uses integer division, so a bits 9-11 value k gives 8/(8-k): 0 gives 1,
		// 4 gives 2, 6 gives 4 and 7 gives 8. Since k is at most 7, the divisor never reaches 0.
		// Example 7616 (0x1DC0): k=6 and bits 8 and 7 are set, so the gain is 4*2*2*64/64 = 16.
		return 8/(8-((code>>9)&7))*(((code>>8)&1)+0+1)*(((code>>7)&1)+0+1)*((code&127)/64.0);
	}

	private int indexToCode9J001(int index)
	{
		if (index<=63 ) return 4160+(index-0  ); else index=index-64;
		if (index<=63 ) return 6208+(index    ); else index=index-64;
		if (index<=63 ) return 7232+(index    ); else index=index-64;
		if (index<=63 ) return 7360+(index    ); else index=index-64;
		/*else */         return 7616+(index    );
	}

	private double indexToGain9J001(int index)
	{
		return codeToGain9J001(indexToCode9J001(index));
	}

	private int gainToIndex9J001(double linear)
	{
		if (linear<=1.984375) return IntX.round((linear-   1)/0.015625);
		if (linear<=3.96875 ) return IntX.round( 64+(linear- 2)/0.03125);
		if (linear<=7.9375  ) return IntX.round(128+(linear- 4)/0.0625);
		if (linear<=15.875  ) return IntX.round(192+(linear- 8)/0.125);
		/*else  */              return IntX.round(256+(linear-16)/0.25);
	}


	private int codeToIndex9J001(int code)
	{
		if (code<=4223) return code-0x1040;
		if (code<=6271) return 64+(code - 0x1840);
		if (code<=7295) return 128+(code - 0x1C40);
		if (code<=7423) return 192+(code - 0x1CC0);
		if (code<=7679) return 256+(code - 0x1DC0);
		/*else*/          return 0;
	}


	private int fineIntegrationTimeMin(SiliconVideo9001State state)
	{
		// TODO: take state.subscale into account
		int subhor=(state.subsample&0xff00)>>8;
		// Binning switches to the larger value only when horizontal subsampling is not 1. Chips
		// other than 9N001, 9J001 and 9F002 get 0.
		if (isXX9N001) return (  (state.subbinning !=0) && (subhor!=1)) ? 2842 : 1386;
		if (isXX9J001) return (  (state.subbinning !=0) && (subhor!=1)) ? 1970 : 1010;
		if (isXX9F002) return (  (state.subbinning !=0) && (subhor!=1)) ? 1522 : 1316;
		return 0;
	}

	private int fineIntegrationTimeMaxMargin(SiliconVideo9001State state)
	{
		// TODO: take state.subscale into account
		int subhor=(state.subsample&0xff00)>>8;
		if (isXX9N001) return (  (state.subbinning !=0) && (subhor!=1)) ? 1766 : 934;
		if (isXX9J001) return (  (state.subbinning !=0) && (subhor!=1)) ? 1294 : 638;
		if (isXX9F002) return (  (state.subbinning !=0) && (subhor!=1)) ?  886 : 530;
		return 0;
	}

	private int fineCorrectionValue(SiliconVideo9001State state)
	{
		// TODO: take state.subscale into account
		int subhor=(state.subsample&0xff00)>>8;
		if (isXX9N001) return (  (state.subbinning !=0) && (subhor!=1)) ? 568 : 256;
		if (isXX9J001) return (  (state.subbinning !=0) && (subhor!=1)) ? 308 : 156;
		if (isXX9F002) return (  (state.subbinning !=0) && (subhor!=1)) ? 387 : 296;
		return 0;
	}

	private int min9NJF001LineLength(SiliconVideo9001State state)
	{
		if (isXX9N001) {
		int subhor=(state.subsample&0xff00)>>8;
			int aoi_width=state.aoiWidth ;
			int start_line_offset = (  (state.subbinning !=0) && (subhor!=1)) ? 4608 : 2320;
			int lines_per_frame   = (  (state.subbinning !=0) && (subhor!=1)) ?  3144 : 1764;
			int rounding = 2*subhor-1;
			double koeff=state.pixelClkFreq/state.pixelClkFreq; // koeffcient for clock frequency change
			return Math.max(
					start_line_offset,
					Math.max(
							(aoi_width-1+rounding)/(
									(1+rounding)/2)+lines_per_frame,
									(int)Math.ceil((94+aoi_width/subhor*2)*koeff)
							)
					);
		}
		if (isXX9J001){
			int subhor=(state.subsample&0xff00)>>8;
			int start_line_offset = (  (state.subbinning !=0) && (subhor!=1)) ? 3264 : 1648;
			int lines_per_frame   = (  (state.subbinning !=0) && (subhor!=1)) ?2082 : 1134;

			int rounding = 2*subhor-1;
			// XBORDER and aoiLeft cancel, so this depends only on aoiWidth and the horizontal
			// subsampling; (1+rounding)/2 equals subhor.
			int a=(((state.XBORDER+state.aoiLeft+state.aoiWidth-1-(state.XBORDER+state.aoiLeft)+rounding)/(2*((1+rounding)/2)))+lines_per_frame+1);
			int b=((int)((int)(state.aoiWidth/subhor/state.subscale)*clk_pixel(state)/clk_op(state)+94)+1);
			int r=Math.max(start_line_offset,Math.max(a,b));
			// round up to a multiple of MODHBLANK
			if(r%state.MODHBLANK !=0)r=(r+state.MODHBLANK-1)/state.MODHBLANK*state.MODHBLANK;
			return  r;
		}
		if (isXX9F002) {
		int subhor=(state.subsample&0xff00)>>8;
		int subver=(state.subsample&0x00ff)>>0;
		// Here the binning choice tests the vertical factor, unlike the 9N001 and 9J001 branches,
		// which test the horizontal one.
		int start_line_offset =Math.max( (  (state.subbinning !=0) && (subver!=1)) ? 2408 : 1224, 2970-900);

		int rounding = 2*subhor-1;
		int a=(((state.XBORDER+state.aoiLeft+state.aoiWidth-1-(state.XBORDER+state.aoiLeft)+rounding)/((1+rounding)/2))+
				((  (state.subbinning !=0) && (subver!=1)) ? 232 : 312));
		int b=((int)((int)(state.aoiWidth/subhor/state.subscale)*vt_pix_clk(state)/op_pix_clk(state)+94)+1);
		int r=Math.max(start_line_offset,Math.max(a,b));
		// round up to a multiple of MODHBLANK
		if(r%state.MODHBLANK !=0)r=(r+state.MODHBLANK-1)/state.MODHBLANK*state.MODHBLANK;

		return  r;
		}
		return 0;
	}

	private int min9NJF001FrameLength(SiliconVideo9001State state)
	{
		if (isXX9N001) {
			int subver=(state.subsample&0x00ff)>>0;
		// The low byte of subsample must be nonzero or this divides by zero.
		return (state.aoiHeight/subver+143);
		}
		if (isXX9J001) {
			int subver=(state.subsample&0x00ff)>>0;
		return Math.max(state.aoiHeight/subver+143,145);
		}
		if (isXX9F002) {
			int subver=(state.subsample&0x00ff)>>0;
		return Math.max(state.aoiHeight/subver+143+3, 145+3);
		}
		return 0;
	}

	private int code9T001Reg22(SiliconVideo9001State state)
	{
		// Binning adds 256 to the subsampling factor so one switch covers both modes. Any
		// combination not listed falls back to 0, the same as no subsampling.
		switch(((state.subsample>>0)&0xff) | (state.subbinning!=0?(1<< 8):0))
		{
			case      1:
			case 256+1: return 0;
			case      2: return 1;
			case      4: return 3;
			case      8: return 7;
			case 256+2: return 17;
			case 256+4: return 35;
			case 256+8: return 39;
			default       : return 0;
		}
	}

	private int code9P001Reg22(SiliconVideo9001State state)
	{
		switch(((state.subsample>>0)&0xff) | (state.subbinning!=0?(1<< 8):0))
		{
		case      1:
		case 256+1: return 0;
		case      2: return 1;
		case      4: return 3;
		case      8: return 7;
		case 256+2: return 17;
		case 256+4: return 51;
		case 256+8: return 55;
		default       : return 0;
		}
	}

	private int code9T001Reg23(SiliconVideo9001State state)
	{
		// Same scheme as register 22, but keyed on the high byte of subsample.
		switch(((state.subsample>>8)&0xff) | (state.subbinning!=0?(1<< 8):0))
		{
			case      1:
			case 256+1: return 0;
			case      2: return 1;
			case      4: return 3;
			case      8: return 7;
			case 256+2: return 17;
			case 256+4: return 35;
			case 256+8: return 39;
			default       : return 0;
		}
	}

	private int code9P001Reg23(SiliconVideo9001State state)
	{
		switch(((state.subsample>>8)&0xff) | (state.subbinning!=0?(1<< 8):0))
		{
		case      1:
		case 256+1: return 0;
		case      2: return 1;
		case      4: return 3;
		case 256+2: return 17;
		case 256+4: return 51;
		default       : return 0;
		}
	}

	private int code9T001Reg22P1(SiliconVideo9001State state)
	{
		switch(((state.subsample>>0)&0xff) | (state.subbinning!=0?(1<< 8):0))
		{
			case 256+1:   return 331;
			case 256+2:   return 673;
			case 256+4:   return 999;
			case 256+8:   return 999;
			default   :       return 331;
		}
	}

//////////////////////////////////////////////////////////////////
//
//	Upload/Download
//

	@Override
	protected boolean camUploadDataStream(
			byte[] destination
			) throws SerialControlException
	{
		return false;
	}

	@Override
	protected boolean camDownloadDataStream(
			byte[] source,
			CameraState state
			) throws SerialControlException
	{
		// Returns true whenever camDownloadState completes without throwing.
		camDownloadState(source,state);
		return true;
	}

	@Override
	protected int camUploadState(
			OutputStream serial_out,
			CameraState state,
			CameraState used_state
			) throws SerialControlException
	{
		// Both states must be SiliconVideo9001State or the cast throws ClassCastException.
		SiliconVideo9001State this_state = (SiliconVideo9001State)state;
		SiliconVideo9001State last_state = (SiliconVideo9001State)used_state;

		// The chip flags are checked independently, so each set flag runs its own upload. The base
		// class call follows the chip-specific writes and supplies the return value.
		if (isXX9M001) camUploadState9M001 (serial_out,this_state,last_state);
		if (isXX9T001) camUploadState9T001 (serial_out,this_state,last_state);
		if (isXX9P001) camUploadState9P001 (serial_out,this_state,last_state);
		if (isXX9N001|isXX9J001|isXX9F002) camUploadState9NJF001(serial_out,this_state,last_state);

		return super.camUploadState(
				serial_out,
				this_state,
				last_state);
	}


    /**
     * Sends only the registers whose inputs differ from prevPrefs, or all of them when prevPrefs
     * is null. Nothing is sent when nothing changed. Once any write has gone out, the upload ends
     * with either the final 0x301A value or a closing 0x0104 = 0.
     */
    protected void camUploadState9NJF001(OutputStream os, CameraState prefs, CameraState prevPrefs) throws SerialControlException {
        SiliconVideo9001State state = (SiliconVideo9001State) prefs;
        SiliconVideo9001State prevState = (SiliconVideo9001State) prevPrefs;
        // true until the first register of this upload opens an update section
        boolean newSection = true;
        boolean cfgPosted = false;

        // Configuration register, written first when geometry or triggering changes
        int cfgVal = 0;
        // The first 0x301A write uses this mask, and the final value is written at the end of the
        // upload.
        int cfgMask = 0x10C8;
        if (state.isCamLink && !isXX9J001) cfgMask = 0x0008;
        if (prevState == null
                || state.vBlank != prevState.vBlank
                || state.hBlank != prevState.hBlank
                || state.subsample != prevState.subsample
                || state.subresample != prevState.subresample
                || state.videoMode != prevState.videoMode
                || state.aoiLeft != prevState.aoiLeft
                || state.aoiTop != prevState.aoiTop
                || state.aoiWidth != prevState.aoiWidth
                || state.aoiHeight != prevState.aoiHeight
                || state.triggerSource != prevState.triggerSource
                || state.strobeMode != prevState.strobeMode
                || state.videoMode != prevState.videoMode) {
            send(os, 0x301A, (short) cfgMask);
            cfgPosted = true;
            newSection = false;
        }

        // Digital and analog gain
        if (prevState == null
                || state.diggaingang != prevState.diggaingang
                || state.anagaingang != prevState.anagaingang
                || state.anagainrgb[0] != prevState.anagainrgb[0]
                || state.anagainrgb[1] != prevState.anagainrgb[1]
                || state.anagainrgb[2] != prevState.anagainrgb[2]
                || state.anagainrgb[3] != prevState.anagainrgb[3]) {
            if (newSection) {
                // open an update section, closed at the end of the upload
                send(os, 0x0104, (short) 1);
                newSection = false;
            }
            short v0 = 0;
            short v1 = 0;
            short v2 = 0;
            short v3 = 0;
            final int codeMask9N001 = 0x03ff;
            final int codeMask9JF001 = 0x0fff;
            if (isXX9N001) {
                // The rounded digital factor sits in bits 12..15 and the analog code in the low
                // bits. For example, a factor of 2 with code 0x020 gives 0x2020. Factors of 16 or
                // more lose their high bits in the short cast.
                v0 = (short) ((IntX.round(MathX.pow10(state.diggaingang / 20.0)) << 12)
                        | (indexToCode9N001(dBGainToIndex9N001(state.anagainrgb[3])) & codeMask9N001));
                v1 = (short) ((IntX.round(MathX.pow10(state.diggaingang / 20.0)) << 12)
                        | (indexToCode9N001(dBGainToIndex9N001(state.anagainrgb[1])) & codeMask9N001));
                v2 = (short) ((IntX.round(MathX.pow10(state.diggaingang / 20.0)) << 12)
                        | (indexToCode9N001(dBGainToIndex9N001(state.anagainrgb[2])) & codeMask9N001));
                v3 = (short) ((IntX.round(MathX.pow10(state.diggaingang / 20.0)) << 12)
                        | (indexToCode9N001(dBGainToIndex9N001(state.anagainrgb[0])) & codeMask9N001));
            }
            if (isXX9J001) {
                v0 = (short) ((IntX.round(MathX.pow10(state.diggaingang / 20.0)) << 12)
                        | (indexToCode9J001(gainToIndex9J001(MathX.dBGainToGain(state.anagainrgb[3]))) & codeMask9JF001));
                v1 = (short) ((IntX.round(MathX.pow10(state.diggaingang / 20.0)) << 12)
                        | (indexToCode9J001(gainToIndex9J001(MathX.dBGainToGain(state.anagainrgb[1]))) & codeMask9JF001));
                v2 = (short) ((IntX.round(MathX.pow10(state.diggaingang / 20.0)) << 12)
                        | (indexToCode9J001(gainToIndex9J001(MathX.dBGainToGain(state.anagainrgb[2]))) & codeMask9JF001));
                v3 = (short) ((IntX.round(MathX.pow10(state.diggaingang / 20.0)) << 12)
                        | (indexToCode9J001(gainToIndex9J001(MathX.dBGainToGain(state.anagainrgb[0]))) & codeMask9JF001));
            }
            if (isXX9F002) {
                v0 = (short) ((IntX.round(MathX.pow10(state.diggaingang / 20.0)) << 12)
                        | (indexToCode9F001(gainToIndex9F001(MathX.dBGainToGain(state.anagainrgb[3]))) & codeMask9JF001));
                v1 = (short) ((IntX.round(MathX.pow10(state.diggaingang / 20.0)) << 12)
                        | (indexToCode9F001(gainToIndex9F001(MathX.dBGainToGain(state.anagainrgb[1]))) & codeMask9JF001));
                v2 = (short) ((IntX.round(MathX.pow10(state.diggaingang / 20.0)) << 12)
                        | (indexToCode9F001(gainToIndex9F001(MathX.dBGainToGain(state.anagainrgb[2]))) & codeMask9JF001));
                v3 = (short) ((IntX.round(MathX.pow10(state.diggaingang / 20.0)) << 12)
                        | (indexToCode9F001(gainToIndex9F001(MathX.dBGainToGain(state.anagainrgb[0]))) & codeMask9JF001));
            }
            // Equal values for all four channels are written once to 0x305E instead of to four
            // separate registers.
            if ((v0 == v1) && (v1 == v2) && (v2 == v3)) {
                send(os, 0x305E, v0);
            } else {
                send(os, 0x3056, v0);
                send(os, 0x3058, v1);
                send(os, 0x305A, v2);
                send(os, 0x305C, v3);
            }
        }

        // Test data
        if (prevState == null || (state.testdata != prevState.testdata)) {
            if (newSection) {
                send(os, 0x0104, (short) 1);
                newSection = false;
            }
            // For test mode 1, the four pattern registers are written before 0x3070 selects the
            // mode.
            if (state.testdata == 1) {
                send(os, 0x3074, (short) 0x03ff);
                send(os, 0x3078, (short) 0x03ff);
                send(os, 0x3072, (short) 0x07ff);
                send(os, 0x3076, (short) 0x0fff);
            }
            send(os, 0x3070, (short) state.testdata);
        }

        //===============================================================================
        // Window of interest and output size
        if (prevState == null
                || (state.subscale != prevState.subscale)
                || (state.subsample != prevState.subsample)
                || (state.aoiLeft != prevState.aoiLeft) || (state.aoiTop != prevState.aoiTop)
                || (state.aoiWidth != prevState.aoiWidth) || (state.aoiHeight != prevState.aoiHeight)) {
            if (newSection) {
                send(os, 0x0104, (short) 1);
                newSection = false;
            }
            // subsample packs the vertical step in the low byte and the horizontal step in the
            // next byte. For example, 514 = 0x0202 is 2x2 and 513 = 0x0201 is v=1, h=2. Both steps
            // must be non-zero for the divisions below.
            int v = (state.subsample & 0x000000FF) >> 0;
            int h = (state.subsample & 0x0000FF00) >> 8;
            //--
            send(os, 0x0344, (short) (state.XBORDER + state.aoiLeft));
            send(os, 0x0346, (short) (state.YBORDER + state.aoiTop));
            //--
            send(os, 0x0348, (short) (state.XBORDER + state.aoiLeft + state.aoiWidth - 1));
            send(os, 0x034A, (short) (state.YBORDER + state.aoiTop + state.aoiHeight - 1));
            //--
            send(os, 0x034C, (short) (int) (state.aoiWidth / h / state.subscale));
            send(os, 0x034E, (short) (int) (state.aoiHeight / v / state.subscale));

        }

        //===============================================================================
        // Scaler
        if (isXX9J001 | isXX9F002) {
            if (prevState == null
                    || (state.subscale != prevState.subscale)
                    || (state.subsample != prevState.subsample)
                    || (state.subbinning != prevState.subbinning)
                    || (state.subresample != prevState.subresample)) {
                int reg3 = 0, reg2=16;
                int REG2454;
                if (state.subscale != 1.0) {
                    reg3 = 2;   //Scaling ON
                    // reg2 is the scale in sixteenths, so 16 means 1.0 and a subscale of 1.5 gives
                    // 24.
                    reg2 = IntX.round(state.subscale * 16);
                    REG2454 = 36992;
                } else if (state.subsample == 514 && state.subbinning != 0 && state.subresample != 0) {
                    reg3 = 2;   //Scaling ON
                    REG2454 = 37040;
                } else {
                    REG2454 = 36992;
                }
                send(os, 0x0400, (short) reg3);
                send(os, 0x0404, (short) reg2);
                send(os, 0x306E, (short) REG2454);
            }
        }


        //===============================================================================
        // Read mode: mirror, flip, skipping and binning
        if (prevState == null
                || state.scanDirection != prevState.scanDirection
                || state.subsample != prevState.subsample
                || state.subbinning != prevState.subbinning
                || state.subresample != prevState.subresample
                || state.subbinsum != prevState.subbinsum) {
            if (newSection) {
                send(os, 0x0104, (short) 1);
                newSection = false;
            }
            int data = 0;
            // mirror
            if ((state.scanDirection & 0x000000FF) == (int) 'B') data |= 0x8000;
            // flip
            if ((state.scanDirection >> 8) == (int) 'L') data |= 0x4000;

            if (isXX9N001) {
                if (state.subbinning != 0) {
                    if (state.subsample == 513)
                        data |= 0x800;
                    if (state.subsample == 514)
                        data |= 0xC00;
                }
            }

            if (isXX9J001) {
                if (state.subsample != 0x101) {
                    if (state.subbinning != 0) {
                        if (state.subbinsum != 0) {
                            data |= 0x2800;  //Binning ON, Sum
                            send(os, 0x3178, (short) 112); //0x70
                            send(os, 0x3ED0, (short) 6948); //0x1B24
                        } else {
                            data |= 0x800;   //Binning ON
                            send(os, 0x3178, (short) 4434); //0x1152
                            send(os, 0x3ED0, (short) 23524); // 0x5BE4
                        }
                    }
                }
                if (state.subsample == 0x101 | state.subbinning == 0) {
                    send(os, 0x3178, (short) 0);
                    send(os, 0x3ED0, (short) 6948); //0x1B24
                }
            }

            if (isXX9F002) {
                if (state.subsample != 0x101) {
                    if (state.subbinning != 0) {
                        data |= 0x800;   //Binning ON
                    }
                }
                if (state.subsample == 0x202 && state.subbinning != 0) {
                    if (state.subbinsum != 0) {
                        send(os, 0x3178, (short) 112); //0x70
                    } else {
                        send(os, 0x3178, (short) 0);
                    }
                } else {
                    send(os, 0x3178, (short) 0);
                }
            }

            // The skip fields hold step*2-1: vertical in bits 0..5, horizontal from bit 6. For
            // example, 0x0202 gives 3 | 3<<6 = 0xC3 and 0x0101 gives 0x41. A zero step would give
            // -1 and set every bit.
            data |=
                    ((((state.subsample & 0x000000FF) >> 0) * 2 - 1) << 0)
                            | ((((state.subsample & 0x0000FF00) >> 8) * 2 - 1) << 6);
            send(os, 0x3040, (short) data);
        }

        //===============================================================================
        // Exposure
        if (prevState == null
                || state.aoiHeight != prevState.aoiHeight
                || state.aoiWidth != prevState.aoiWidth
                || state.videoMode != prevState.videoMode
                || state.vBlank != prevState.vBlank
                || state.pixelClkFreq != prevState.pixelClkFreq
                || state.hBlank != prevState.hBlank
                || state.subsample != prevState.subsample
                || state.subbinning != prevState.subbinning
                || state.exposure != prevState.exposure
                || state.microExposure != prevState.microExposure
                ) {
            if (newSection) {
                send(os, 0x0104, (short) 1);
                newSection = false;
            }

            if (state.videoMode == 20) {
                if (isXX9N001) {
                    double mclk_clk = 512 / (vt_pix_clk(state) * 1e3);
                    // The exposure is counted in periods of 512 vt_pix_clk cycles, offset by the
                    // 152-count timing block, with a floor of 154.
                    int exp_t = Math.max(IntX.round(state.exposure / mclk_clk) + 152, 154);
                    int TIMING_BLOCK_WIDTH = 0x98;
                    send(os, 0x3162, (short) TIMING_BLOCK_WIDTH);
                    send(os, 0x3164, (short) (TIMING_BLOCK_WIDTH + 1));
                    send(os, 0x3166, (short) exp_t);
                }
                if (isXX9J001) {

                    final double MCLK_240MHz = 512 / (vt_pix_clk(state) * 1e3);

                    int TIMING_BLOCK_WIDTH = 0x98;

                    int exp_t = IntX.round(state.exposure / MCLK_240MHz) + TIMING_BLOCK_WIDTH;
                    // The count never drops below the timing block width plus 2.
                    exp_t = Math.max(exp_t, TIMING_BLOCK_WIDTH + 2);

                    send(os, 0x315E, (short) 0);
                    send(os, 0x3160, (short) TIMING_BLOCK_WIDTH);
                    send(os, 0x3162, (short) (TIMING_BLOCK_WIDTH + 1));
                    send(os, 0x3164, (short) 0);

                    // The 32-bit count is split low word first. For example, 70000 goes out as
                    // 0x1170, then 0x0001.
                    send(os, 0x3166, (short) (exp_t >> 0));
                    send(os, 0x3168, (short) (exp_t >> 16));
                }
                if (isXX9F002) {
                    final double MCLK_250MHz = 512 / (vt_pix_clk(state) * 1e3);
                    int TIMING_BLOCK_WIDTH = 0xEC;
                    int exp_t = IntX.round(state.exposure / MCLK_250MHz) + TIMING_BLOCK_WIDTH;
                    exp_t = Math.max(exp_t, TIMING_BLOCK_WIDTH + 2);

                    send(os, 0x315E, (short) 0);
                    send(os, 0x3160, (short) TIMING_BLOCK_WIDTH /*236*/);
                    send(os, 0x3162, (short) (TIMING_BLOCK_WIDTH + 1));
                    send(os, 0x3164, (short) 0);
                    send(os, 0x3166, (short) (exp_t >> 0));
                    send(os, 0x3168, (short) (exp_t >> 16));
                }
            } else {
                int REG3012;
                double lineLengthInNS = infoLinePeriod(state) / 1e3;
                double floatCoarseIntTime;
                int iCoarseIntegrationTime;
                int iFineIntegrationTime;
                int iFineCorrect = 0;
                if (isXX9J001 || isXX9N001) {
                    // Exposure split into whole lines plus fine pixel clocks
                    int FP_Min = fineIntegrationTimeMin(state);
                    iFineIntegrationTime = FP_Min;
                    floatCoarseIntTime = (iFineIntegrationTime / (vt_pix_clk(state) * 1e3));
                    iCoarseIntegrationTime = (int) ((state.exposure - floatCoarseIntTime) / (lineLengthInNS));

                    // Microexposure
                    if (state.microExposure == 0) {
                        iCoarseIntegrationTime = IntX.round((state.exposure - floatCoarseIntTime) / lineLengthInNS);
                    } else {
                        iFineIntegrationTime += IntX.round((state.exposure - floatCoarseIntTime - lineLengthInNS * iCoarseIntegrationTime) * (vt_pix_clk(state) * 1e3));
                        // The fine time may not run past hBlank minus the margin.
                        iFineIntegrationTime = Math.min(iFineIntegrationTime, state.hBlank - fineIntegrationTimeMaxMargin(state));
                        // Make sure FP is FP_Min at least
                        iFineIntegrationTime = Math.max(iFineIntegrationTime, FP_Min);
                    }

                    REG3012 = 0x3012;
                    send(os, REG3012, (short) iCoarseIntegrationTime);
                    send(os, 0x3014, (short) iFineIntegrationTime);
                    iFineCorrect = fineCorrectionValue(state);
                    send(os, 0x3010, (short) iFineCorrect);
                } else {
                    REG3012 = 0x3012;
                    send(os, REG3012, (short) IntX.round((state.exposure / lineLengthInNS)));
                }

            }
        }

        //===============================================================================
        // blanking
        if (prevState == null
                || state.vBlank != prevState.vBlank
                || state.hBlank != prevState.hBlank) {
            if (newSection) {
                send(os, 0x0104, (short) 1);
                newSection = false;
            }
            // --- send horizontal/vertical blanks ---
            send(os, 0x300C, (short) state.hBlank);
            send(os, 0x300A, (short) state.vBlank);
        }

        //===============================================================================
        // strobe mode and strobe period
        if (prevState == null
                || state.strobeMode != prevState.strobeMode
                || state.strobePeriod != prevState.strobePeriod) {
            if (newSection) {
                send(os, 0x0104, (short) 1);
                newSection = false;
            }
            if (isXX9F002) {
                // Strobe mode 101 writes the largest value: all ones for isXX9F002, 1023
                // otherwise.
                if (state.strobeMode == 101) {
                    send(os, 0x3048, (short) -1);
                } else {
                    // Here one count is 16 vt_sys_clk cycles. The other branch counts 256 clk_op
                    // cycles.
                    send(os, 0x3048, (short) IntX.round(state.strobePeriod / (16 / (vt_sys_clk(state) * 1e3))));
                }
            } else {
                if (state.strobeMode == 101) {
                    send(os, 0x3048, (short) 1023);
                } else {
                    send(os, 0x3048, (short) IntX.round(state.strobePeriod / (256 / (clk_op(state) * 1e3))));
                }
            }
        }

        //===============================================================================
        // Strobe output and trigger mode
        if (prevState == null
                || state.strobeMode != prevState.strobeMode
                || state.videoMode != prevState.videoMode
                || state.triggerSource != prevState.triggerSource
                || (state.exposure != prevState.exposure) && (isXX9J001 | isXX9F002)) {
            if (newSection) {
                send(os, 0x0104, (short) 1);
                newSection = false;
            }
            int x = 0x0400;
            int y = 0x307F;
            // Bit 0x80 of strobeMode enables strobe output bit 0x0080.
            if ((state.strobeMode & 0x80) != 0) x |= 0x0080;
            // video mode
            if (state.videoMode == 99) {
                x |= 0x200;
                // In video mode 99, y becomes 0xFFFF. Otherwise it becomes 0x307F | 0xFC7F =
                // 0xFC7F.
                y |= 0xFFFF;
                send(os, 0x3046, (short) x);
                if (isXX9N001) {
                    send(os, 0x3160, (short) 0);
                }
                if (isXX9J001 |isXX9F002) {
                    send(os, 0x315E, (short) 0);
                }
            } else {
                y |= 0xFC7F;
                send(os, 0x3046, (short) x);
                if (isXX9N001) {
                    send(os, 0x3160, (short) 4);
                }
                if (isXX9J001 |isXX9F002) {
                    send(os, 0x315E, (short) 4);
                }
            }
            send(os, 0x3026, (short) y);
        }

        //===============================================================================
        // Final configuration write, or close the update section
        cfgVal |= 0x1000 | 0x80 | 0x40 | 0x08 | 0x04;
        // On CamLink without isXX9J001, bits 0x1000, 0x80 and 0x40 are cleared, leaving 0x000C, or
        // 0x010C outside video mode 99.
        if (state.isCamLink && !isXX9J001) cfgVal &= ~0x1000 & ~0x80 & ~0x40;
        if (state.videoMode != 99) {
            cfgVal |= 0x100;
        }
        // A posted configuration ends the upload by itself, because newSection was cleared without
        // sending 0x0104. Otherwise a section that was opened is closed here.
        if (cfgPosted) send(os, 0x301A, (short) cfgVal);
        else if (!newSection) send(os, 0x0104, (short) 0);
    }


  /*
   * Every upload method below writes register 7 with the current mode before its first other
   * register write, at most once per call, tracked by send2_7. The final write of register 7 must
   * stay after every other block.
   */

  /**
   * Writes only the registers whose inputs differ from oldstate; a null oldstate writes
   * everything. Register 11 is written last, outside the register 7 bracket, and only when size,
   * blanking, subsampling or video mode changed.
   */
  protected void camUploadState9P001(OutputStream out, CameraState newstate, CameraState oldstate)
                                       throws SerialControlException {
    SiliconVideo9001State newdstate = (SiliconVideo9001State)newstate;
    SiliconVideo9001State olddstate = (SiliconVideo9001State)oldstate;
    int mode = 0x0002;
    boolean send2_7 = false;
    // Slew rates are packed at bits 10 and 7 above the fixed 0x0002. A rate wider than 3 bits
    // would spill into the higher field.
    mode |= (newdstate.outputSlewRate<<10) | (newdstate.pixclkSlewRate<<7);

    // Bit 0 is set on the first register 7 write and cleared again at the end. On SV9P001 it stays
    // clear throughout.
    if (!isSV9P001) {
      mode |= 1;
    }

    if (olddstate==null ||
        newdstate.outputSlewRate!=olddstate.outputSlewRate ||
        newdstate.pixclkSlewRate!=olddstate.pixclkSlewRate ||
        newdstate.chipenable!=olddstate.chipenable) {

      send(out,7,(short)mode);
      send2_7=true;
    }

    if (olddstate==null ||
        newdstate.diggaingang!=olddstate.diggaingang ||
        newdstate.anagaingang!=olddstate.anagaingang ||
        newdstate.anagainrgb[0]!=olddstate.anagainrgb[0] ||
        newdstate.anagainrgb[1]!=olddstate.anagainrgb[1] ||
        newdstate.anagainrgb[2]!=olddstate.anagainrgb[2] ||
        newdstate.anagainrgb[3]!=olddstate.anagainrgb[3]
      ) {

      // Each later block repeats this guard so that register 7 goes out first, whichever block
      // happens to run first.
      if (!send2_7) {
        send(out,7,(short)mode);
        send2_7=true;
      }

      int r,g0,g1,b;
      // Channel order is anagainrgb[3], [1], [2], [0] for registers 43 to 46. The black level
      // offsets use the same index mapping.
      if (combined9T001Gains) {
        r =indexToCode9P001(dBGainToIndex9P001(newdstate.anagainrgb[3]));
        g0=indexToCode9P001(dBGainToIndex9P001(newdstate.anagainrgb[1]));
        g1=indexToCode9P001(dBGainToIndex9P001(newdstate.anagainrgb[2]));
        b =indexToCode9P001(dBGainToIndex9P001(newdstate.anagainrgb[0]));
      }
      else {
        // digital gain in the high byte, analog gain code in the low byte
        int digigain = IntX.round((MathX.pow10((newdstate.diggaingang)/20.0)-1.0)*8.0);

        // Digital gain is round((10^(dB/20) - 1) * 8). For example, 6.02 dB gives round((2.0 - 1)
        // * 8) = 8, so a low byte of 0x15 becomes 0x0815.
        r =(short)(digigain<<8 | indexToCode9P001(dBGainToIndex9P001(newdstate.anagainrgb[3]))&255);
        g0=(short)(digigain<<8 | indexToCode9P001(dBGainToIndex9P001(newdstate.anagainrgb[1]))&255);
        g1=(short)(digigain<<8 | indexToCode9P001(dBGainToIndex9P001(newdstate.anagainrgb[2]))&255);
        b =(short)(digigain<<8 | indexToCode9P001(dBGainToIndex9P001(newdstate.anagainrgb[0]))&255);
      }

      // When all four channels carry the same code, one write to register 53 replaces the four
      // per-channel writes.
      if (r==g0 && r==g1 && r==b)
        send(out,53,(short)r);
      else {
        send(out,43,(short)r);
        send(out,44,(short)g0);
        send(out,45,(short)g1);
        send(out,46,(short)b);
      }

    }

    if (olddstate==null ||
        newdstate.vBlank!=olddstate.vBlank ||
        newdstate.hBlank!=olddstate.hBlank) {

      if (!send2_7) {
        send(out,7,(short)mode);
        send2_7=true;
      }

      send(out,5,(short)newdstate.hBlank);
      send(out,6,(short)newdstate.vBlank);
    }

    if (olddstate==null ||
        newdstate.aoiHeight!=olddstate.aoiHeight ||
        newdstate.aoiWidth!=olddstate.aoiWidth ||
        newdstate.vBlank!=olddstate.vBlank ||
        newdstate.pixelClkFreq!=olddstate.pixelClkFreq ||
        newdstate.hBlank!=olddstate.hBlank ||
        newdstate.subsample!=olddstate.subsample ||
        newdstate.subbinning!=olddstate.subbinning ||
        newdstate.exposure!=olddstate.exposure) {

      if (!send2_7) {
        send(out,7,(short)mode);
        send2_7=true;
      }

      // The line period is divided by 1000 to match the units of exposure.
      double frametime = infoLinePeriod(newdstate)/1000.0;
      double pixclk = newdstate.pixelClkFreq;

      int linedelay = (code9P001Reg22(newdstate)>>4)&3;

      // Rounds up to at least one whole line. The surplus is removed through register 12. Example:
      // line 0.05, exposure 0.12, pixclk 48 gives 3 lines, deltaT 0.03 and deltaSPCLK 720. With
      // linedelay 0 that is 720 - 208 - 98 + 94 - 1 = regB 507.
      long exposureline = (int)Math.max(1.0,Math.ceil(newdstate.exposure/frametime));
      double exposureT = exposureline*frametime;
      double deltaT = exposureT-newdstate.exposure;
      double deltaSPCLK = deltaT*1000.0/(2.0/pixclk); //SPCLK
      // shutter delay, limited to 1232 (fewer than 3 lines) or 1504
      int regB = Math.max(0,(int)Math.min(exposureline<3?1232:1504,
                          Math.max(0.0,deltaSPCLK-208*(linedelay+1)-98.0+94.0))-1);
      double newexp = exposureT-deltaSPCLK*(2.0/pixclk)/1000.0;

      // alternative: rounded line count without shutter delay; use it if it comes closer
      long altline = Math.max(1L,LongX.round(newdstate.exposure/frametime));
      double altexp = altline*frametime-(208*(linedelay+1)+98+0-94)*(2.0/pixclk)/1000.0;
      // If the rounded line count is chosen, the shutter delay must be zero, because altexp
      // assumes none.
      if (Math.abs(newdstate.exposure-altexp)<Math.abs(newdstate.exposure-newexp)) {
        exposureline = altline;
        regB = 0;
      }

      // Only the low 16 bits of the line count are sent.
      send(out,9,(short)(int)(exposureline&0xffffL));
      send(out,12,(short)(regB&0xffff));
    }

    if (olddstate==null ||
        newdstate.testdata!=olddstate.testdata) {

      if (!send2_7) {
        send(out,7,(short)mode);
        send2_7=true;
      }

      int testdata = 0;
      if (newdstate.testdata!=0) {
        // Pattern n becomes 1 | ((n - 1) << 3). For example, 3 gives 0x11. Registers 0xa1 to 0xa4
        // are set before 0xa0 enables the pattern.
        testdata = (1|((newdstate.testdata-1)<<3));
        send(out, 0xa4, (short)111);
        send(out, 0xa1, (short)1023);
        send(out, 0xa2, (short)2047);
        send(out, 0xa3, (short)4095);
      }
      send(out,0xa0,(short)testdata);
    }

    // Also triggers on a testdata change, because bit 0x40 of register 32 depends on it.
    if (olddstate==null ||
        newdstate.blackLevelMode!=olddstate.blackLevelMode ||
        newdstate.subbinsum!=olddstate.subbinsum ||
        newdstate.testdata!=olddstate.testdata ||
        newdstate.scanDirection!=olddstate.scanDirection) {

      if (!send2_7) {
        send(out,7,(short)mode);
        send2_7=true;
      }

      // blackLevelMode keeps its low-byte mode in the low byte and the per-channel mode in the
      // high byte. scanDirection packs two characters the same way.
      int code=0;
      if ((newdstate.blackLevelMode&255)=='n') code|=0x0040;
      if ((newdstate.scanDirection&255)=='B') code|=0x8000;
      if ((newdstate.scanDirection>>8)=='L') code|=0x4000;
      if (newdstate.testdata!=0) code &= (~0x40);
      if (newdstate.subbinsum!=0) code |= 0x20;
      send(out,32,(short)code);
    }

    // Register 75 is written only in low-byte mode 'm', and only its 12 low bits.
    if ((olddstate==null ||
        newdstate.blacklevel!=olddstate.blacklevel) &&
        (newdstate.blackLevelMode&255)=='m') {

      if (!send2_7) {
        send(out,7,(short)mode);
        send2_7=true;
      }
      send(out,75,(short)(newdstate.blacklevel&0xfff));
    }

    if (olddstate==null ||
        newdstate.blackLevelMode!=olddstate.blackLevelMode ||
        newdstate.blackrgb[0]!=olddstate.blackrgb[0] ||
        newdstate.blackrgb[1]!=olddstate.blackrgb[1] ||
        newdstate.blackrgb[2]!=olddstate.blackrgb[2] ||
        newdstate.blackrgb[3]!=olddstate.blackrgb[3]) {

      int code=0;
      if ((newdstate.blackLevelMode&0xff00)==('m'<<8)) code|=1;

      if (!send2_7) {
        send(out,7,(short)mode);
        send2_7=true;
      }
      send(out,0x62,(short)code);

      if ((newdstate.blackLevelMode&0xff00)==('m'<<8)) {
        // Manual offsets are masked to 9 bits.
        send(out,0x60,(short)(newdstate.blackrgb[3]&0x1ff));
        send(out,0x61,(short)(newdstate.blackrgb[0]&0x1ff));
        send(out,0x63,(short)(newdstate.blackrgb[2]&0x1ff));
        send(out,0x64,(short)(newdstate.blackrgb[1]&0x1ff));
      }
    }

    if (olddstate==null ||
        newdstate.aoiLeft!=olddstate.aoiLeft ||
        newdstate.aoiTop!=olddstate.aoiTop ||
        newdstate.aoiWidth!=olddstate.aoiWidth ||
        newdstate.aoiHeight!=olddstate.aoiHeight) {

      if (!send2_7) {
        send(out,7,(short)mode);
        send2_7=true;
      }

      boolean scanDirection_L = ((newdstate.scanDirection>>8)=='L');

      // The row start adds 54 to aoiTop. The column start adds 16 to aoiLeft.
      send(out,3,(short)(newdstate.aoiHeight-1));  // row end
      send(out,1,(short)(newdstate.aoiTop+54)); // row start

      if (scanDirection_L) {
        int rev  = (code9P001Reg23(newdstate)>>4)&3;
        int revcols = (rev+1)*2;

        send(out,4,(short)(newdstate.aoiWidth-1+revcols));
        // When mirrored, the window is counted from the right edge and widened by revcols.
        // Example: MAXWIDTH 100, left 10, width 40 and rev 0 give revcols 2, start 64 and end
        // register 41.
        send(out,2,(short)(newdstate.MAXWIDTH-newdstate.aoiLeft-(newdstate.aoiWidth+revcols)+16));
      } else {
        send(out,4,(short)(newdstate.aoiWidth-1));
        send(out,2,(short)(16+newdstate.aoiLeft));
      }
    }

    if (olddstate==null ||
        newdstate.videoMode!=olddstate.videoMode ||
        newdstate.strobeMode!=olddstate.strobeMode ||
        newdstate.strobeStart!=olddstate.strobeStart ||
        newdstate.strobeEnd!=olddstate.strobeEnd ||
        newdstate.strobeStartEnd!=olddstate.strobeStartEnd) {

      if (!send2_7) {
        send(out,7,(short)mode);
        send2_7=true;
      }

      int code=0x4000;
      // Video modes not listed leave only 0x4000 set.
      switch(newdstate.videoMode) {
        case 5:
          code |= 0x01C0;
          break;
        case 17:
          code |= 0x0140;
          break;
        case 20:
          code |= 0x0180;
          break;
        case 'c':
          code |= 0;
          break;
        case 's':
          code |= 0x0100;
          break;
      }
      if (newdstate.strobeMode!=0) {
        if (newdstate.strobeMode=='e') code |= 0x0010;

        if (newdstate.strobeMode=='i') code |= 0x0030;

        if (isMT9P001) {
          code |= ((newdstate.strobeEnd&3) |
                   ((newdstate.strobeStart&3)<<2));
        }
        if (isSV9P001) {
          code |= ((newdstate.strobeStartEnd&255)&3) |
                  (((newdstate.strobeStartEnd>>8)&3)<<2);
        }
      }
      send(out,30,(short)code);
    }

    if (olddstate==null ||
        newdstate.subsample!=olddstate.subsample ||
        newdstate.subbinning!=olddstate.subbinning) {

      if (!send2_7) {
        send(out,7,(short)mode);
        send2_7=true;
      }

      int code = code9P001Reg23(newdstate);
      send(out,35,(short)code);

      code = code9P001Reg22(newdstate);
      send(out,34,(short)code);
    }

    // Runs only if some block wrote register 7, so bit 0 is never cleared without having been set.
    if (!isSV9P001) {
      if (send2_7) {
        mode &= ~1;
        send(out,7,(short)mode);
      }
    }

    if (olddstate==null ||
        newdstate.aoiHeight!=olddstate.aoiHeight ||
        newdstate.aoiWidth!=olddstate.aoiWidth ||
        newdstate.vBlank!=olddstate.vBlank ||
        newdstate.hBlank!=olddstate.hBlank ||
        newdstate.subsample!=olddstate.subsample ||
        newdstate.subbinning!=olddstate.subbinning ||
        newdstate.videoMode!=olddstate.videoMode) {
      send(out,11,(short)1);
    }
  }


  /**
   * Same bracket scheme as camUploadState9P001, but bit 0 is always set, and register 7 is also
   * resent when testdata changes.
   */
  protected void camUploadState9M001(OutputStream out, CameraState newstate, CameraState oldstate)
                                       throws SerialControlException {
    SiliconVideo9001State newdstate = (SiliconVideo9001State)newstate;
    SiliconVideo9001State olddstate = (SiliconVideo9001State)oldstate;
    int mode = 0x0002;
    boolean send2_7 = false;
    if (newdstate.chipenable!=1) mode &= ~2;
    // This write happens on every call while testdata is 1, even when nothing changed.
    if (newdstate.testdata==1) {
      send(out,0x32,(short)512);
      mode |= 0x40;
    }
    mode |= 0x0001;

    if (olddstate==null ||
        newdstate.chipenable!=olddstate.chipenable ||
        newdstate.testdata!=olddstate.testdata) {
      send(out,7,(short)mode);
      send2_7=true;
    }

    if (olddstate==null ||
        newdstate.vBlank!=olddstate.vBlank ||
        newdstate.hBlank!=olddstate.hBlank) {

      if (!send2_7) {
        send(out,7,(short)mode);
        send2_7=true;
      }

      send(out,5,(short)newdstate.hBlank);
      send(out,6,(short)newdstate.vBlank);
    }

    if (olddstate==null ||
        newdstate.anagaingang!=olddstate.anagaingang ||
        newdstate.anagainrgb[0]!=olddstate.anagainrgb[0] ||
        newdstate.anagainrgb[1]!=olddstate.anagainrgb[1] ||
        newdstate.anagainrgb[2]!=olddstate.anagainrgb[2] ||
        newdstate.anagainrgb[3]!=olddstate.anagainrgb[3]) {

      if (!send2_7) {
        send(out,7,(short)mode);
        send2_7=true;
      }

      if (newdstate.anagainrgb[0]==newdstate.anagainrgb[1] &&
          newdstate.anagainrgb[0]==newdstate.anagainrgb[2] &&
          newdstate.anagainrgb[0]==newdstate.anagainrgb[3]) {
        send(out,53,(short)indexToCode9M001(dBGainToIndex9M001(newdstate.anagainrgb[3])));
      }
      else {
        send(out,43,(short)indexToCode9M001(dBGainToIndex9M001(newdstate.anagainrgb[3])));
        send(out,44,(short)indexToCode9M001(dBGainToIndex9M001(newdstate.anagainrgb[1])));
        send(out,45,(short)indexToCode9M001(dBGainToIndex9M001(newdstate.anagainrgb[2])));
        send(out,46,(short)indexToCode9M001(dBGainToIndex9M001(newdstate.anagainrgb[0])));
      }

    }

    if (olddstate==null ||
        newdstate.aoiLeft!=olddstate.aoiLeft ||
        newdstate.aoiTop!=olddstate.aoiTop ||
        newdstate.aoiWidth!=olddstate.aoiWidth ||
        newdstate.aoiHeight!=olddstate.aoiHeight) {

      if (!send2_7) {
        send(out,7,(short)mode);
        send2_7=true;
      }

      send(out,4,(short)(newdstate.aoiWidth-1+2));
      send(out,2,(short)(newdstate.aoiLeft+20));
      send(out,3,(short)(newdstate.aoiHeight-1));
      send(out,1,(short)(newdstate.aoiTop+12));
    }

    if (olddstate==null ||
        newdstate.pixelClkFreq!=olddstate.pixelClkFreq ||
        newdstate.aoiWidth!=olddstate.aoiWidth ||
        newdstate.hBlank!=olddstate.hBlank ||
        newdstate.subsample!=olddstate.subsample ||
        newdstate.subbinning!=olddstate.subbinning ||
        newdstate.microExposure!=olddstate.microExposure ||
        newdstate.exposure!=olddstate.exposure) {

      if (!send2_7) {
        send(out,7,(short)mode);
        send2_7=true;
      }

      // Unlike the 9P001 path, the line period is not scaled here. Instead, pixclk is multiplied
      // by 1000.
      double frametime = infoLinePeriod(newdstate);
      double pixclk = newdstate.pixelClkFreq*1000.0;

      double exposure = newdstate.exposure;
      double micro = (180.0/pixclk);

      // An exposure of at least one line plus 180 pixel clocks is sent as a rounded line count
      // with register 12 zeroed.
      if (exposure-micro>=frametime/1000.0) {
        // whole lines
        int coarse = IntX.round((exposure-micro)/(frametime/1000.0));
        send(out,9,(short)coarse);
        send(out,12,(short)0);
      } else {
        // one line shortened by a number of 4-pixel-clock slices
        int slice = Math.max(0,IntX.round((frametime*newdstate.pixelClkFreq-newdstate.exposure*1000.0*newdstate.pixelClkFreq-180.0)/4.0));

        // Below one line, exactly one line is sent, shortened by register 12 slices of 4 clocks
        // each, never negative.
        send(out,9,(short)1);
        send(out,12,(short)slice);
      }
      // Register 7 is written here with bit 1 cleared. The closing write at the end restores bit 1
      // from chipenable.
      send(out,7,(short)(mode&~2));
    }

    if (olddstate==null ||
        newdstate.blackLevelMode!=olddstate.blackLevelMode ||
        newdstate.blackrgb[0]!=olddstate.blackrgb[0] ||
        newdstate.blackrgb[1]!=olddstate.blackrgb[1] ||
        newdstate.blackrgb[2]!=olddstate.blackrgb[2] ||
        newdstate.blackrgb[3]!=olddstate.blackrgb[3]) {

      if (!send2_7) {
        send(out,7,(short)mode);
        send2_7=true;
      }

      // Modes not listed leave 0x498 unchanged.
      int reg98 = 0x498;
      switch (newdstate.blackLevelMode) {
        case 'm': reg98 |= 1; break; // manual offset
        case 'd': reg98 |= 2; break;
        case 'c': reg98 |= 4; break;
        case 'n': reg98 |= 0; break; // no offset
      }

      send(out,0x62,(short)reg98);

      if (newdstate.blackLevelMode=='m') {
        send(out,0x60,(short)(newdstate.blackrgb[3]&0x1ff));
        send(out,0x61,(short)(newdstate.blackrgb[0]&0x1ff));
        send(out,0x63,(short)(newdstate.blackrgb[2]&0x1ff));
        send(out,0x64,(short)(newdstate.blackrgb[1]&0x1ff));
      }
    }

    if (olddstate==null ||
        newdstate.strobeMode!=olddstate.strobeMode ||
        newdstate.videoMode!=olddstate.videoMode ||
        newdstate.subsample!=olddstate.subsample ||
        newdstate.scanDirection!=olddstate.scanDirection) {

      if (!send2_7) {
        send(out,7,(short)mode);
        send2_7=true;
      }

      int code=(0x8000);
      int coldrowbin=(0x1104);

      switch (newdstate.strobeMode) {
        case '1': code |= (0x200); break;
        case 'e': code |= (0x600); break;
      }

      // The low byte of subsample is the column factor and the high byte is the row factor. Factor
      // 2 goes to register 32, while 4 and 8 go to register 30. Other factors set nothing.
      switch (newdstate.subsample&255) {
        case 2: coldrowbin |= 0x10; break;  // col_bin
        case 4: code |= 0x08; break;  // col_bin
        case 8: code |= 0x20; break;  // col_bin
        default: break;
      }
      switch (newdstate.subsample>>8) {
        case 2: coldrowbin |= 0x08; break;  // row_bin
        case 4: code |= 0x04; break;  // row_bin
        case 8: code |= 0x10; break;  // row_bin
        default: break;
      }

      if (newdstate.scanDirection==IntX.CC('R','B')) coldrowbin |= 0x8000;
      if (newdstate.videoMode=='s') code |= 0x100;

      send(out,30,(short)code);
      send(out,32,(short)(coldrowbin));
    }

    if (send2_7) { mode &= ~1; send(out,7,(short)mode); }

    if (olddstate==null ||
        newdstate.aoiHeight!=olddstate.aoiHeight ||
        newdstate.aoiWidth!=olddstate.aoiWidth ||
        newdstate.vBlank!=olddstate.vBlank ||
        newdstate.hBlank!=olddstate.hBlank ||
        newdstate.subsample!=olddstate.subsample ||
        newdstate.subbinning!=olddstate.subbinning ||
        newdstate.videoMode!=olddstate.videoMode) {
      send(out,11,(short)1);
    }

  }



	/**
	 * In dirty, bit 0x1 means the register is part of this upload and bit 0x2 means its value
	 * differs from oldState. A null oldState counts as all changed.
	 */
	protected void camUploadState9T001(OutputStream out, CameraState state, CameraState oldState) throws SerialControlException {
		SiliconVideo9001State g = (SiliconVideo9001State)state;
		SiliconVideo9001State o = (SiliconVideo9001State)oldState;
		short [] v = new short[0x80];
		short [] dirty = new short[v.length];

		v[7] = 0x2;
		dirty[7] = 0x1;

		if (g.chipenable != 1)
			v[7] &= ~0x2;

		if (g.testdata == 1)
			v[7] |= 0x40;

		//--------------------------

		v[0x32] = 0x200;
		dirty[0x32] = 0x1;

		if ((o == null) || (g.chipenable != o.chipenable))
			dirty[7] |= 0x2;

		if ((o == null) || (g.testdata != o.testdata))
			dirty[0x32] |= 0x2;

		//--------------------------

		v[0x05] = (short)g.hBlank;
		v[0x06] = (short)g.vBlank;
		dirty[0x06] = 0x1;
		dirty[0x05] = 0x1;

		if ((o == null) || (g.vBlank != o.vBlank) || (g.hBlank != o.hBlank))
			dirty[0x05] = dirty[0x06] |= 0x2;

		//--------------------------

		v[0x49] = (short)(g.blacklevel << 2);
		dirty[0x49] = 0x1;

		if ((o == null) || (g.blacklevel != o.blacklevel))
			dirty[0x49] |= 0x2;

		//--------------------------

		if (combined9T001Gains) {
			v[0x2b] = (short)indexToCode9T001(dBGainToIndex9T001(g.anagainrgb[3]));
			v[0x2c] = (short)indexToCode9T001(dBGainToIndex9T001(g.anagainrgb[1]));
			v[0x2d] = (short)indexToCode9T001(dBGainToIndex9T001(g.anagainrgb[2]));
			v[0x2e] = (short)indexToCode9T001(dBGainToIndex9T001(g.anagainrgb[0]));
		} else {
			// digital gang gain in 1/8 steps goes in the high byte, analog gain code in the low byte
			int gang = IntX.round((MathX.pow10(g.diggaingang / 20d) - 1) * 8);
			v[0x2b] = (short)((gang << 8) | (indexToCode9T001(dBGainToIndex9T001(g.anagainrgb[3])) & 0xff));
			v[0x2c] = (short)((gang << 8) | (indexToCode9T001(dBGainToIndex9T001(g.anagainrgb[1])) & 0xff));
			v[0x2d] = (short)((gang << 8) | (indexToCode9T001(dBGainToIndex9T001(g.anagainrgb[2])) & 0xff));
			v[0x2e] = (short)((gang << 8) | (indexToCode9T001(dBGainToIndex9T001(g.anagainrgb[0])) & 0xff));
		}

		dirty[0x2b] = dirty[0x2c] = dirty[0x2d] = dirty[0x2e] = 0x1;

		if ((o == null) || (g.diggaingang != o.diggaingang) || (g.anagaingang != o.anagaingang) || (g.anagainrgb[0] != o.anagainrgb[0]) || (g.anagainrgb[1] != o.anagainrgb[1]) || (g.anagainrgb[2] != o.anagainrgb[2]) || (g.anagainrgb[3] != o.anagainrgb[3]))
			dirty[0x2b] = dirty[0x2c] = dirty[0x2d] = dirty[0x2e] |= 0x2;

		//--------------------------

		v[0x04] = (short)((g.aoiWidth - 1) + 2);
		v[0x02] = (short)(0x20 + g.aoiLeft);
		v[0x03] = (short)(g.aoiHeight - 1);
		v[0x01] = (short)(g.aoiTop + 0x14);
		dirty[0x01] = dirty[0x02] = dirty[0x03] = dirty[0x04] = 0x1;

		if ((o == null) || (g.aoiLeft != o.aoiLeft) || (g.aoiTop != o.aoiTop) || (g.aoiWidth != o.aoiWidth) || (g.aoiHeight != o.aoiHeight))
			dirty[0x01] = dirty[0x02] = dirty[0x03] = dirty[0x04] |= 0x2;

		//--------------------------

		double lineperiod = infoLinePeriod(g) / 1000d;

		if (g.exposure >= lineperiod) { // exposure of at least one line: expressed as a whole number of lines
			// The line count is split across two registers. For example, 70000 lines gives 0x09 =
			// 0x1170 and 0x08 = 1.
			long L1 = LongX.round(g.exposure / lineperiod);
			v[0x09] = (short)(L1 & 0xffffL);
			v[0x08] = (short)(L1 >> 16);
			v[0x0c] = (short)(0);
		} else { // exposure shorter than one line: one line, shortened by reg 0x0c
			int reg22p1 = code9T001Reg22P1(g);
			// The line period in pixel clocks, minus the exposure in pixel clocks and the reg22p1
			// term, plus 132.
			int L1 = IntX.round((infoLinePeriod(g) * g.pixelClkFreq) - (g.exposure * 1000d * g.pixelClkFreq) - reg22p1 + 132);
			v[0x09] = 1;
			v[0x08] = 0;
			v[0x0c] = (short)(L1);
		}

		dirty[0x0c] = dirty[0x08] = dirty[0x09] = 0x1;

		// Exposure depends on the line period, so any setting that changes it forces these
		// registers to be rewritten.
		if ((o == null) || (g.pixelClkFreq != o.pixelClkFreq) || (g.hBlank != o.hBlank) || (g.subsample != o.subsample) || (g.subbinning != o.subbinning) || (g.aoiWidth != o.aoiWidth) || (g.microExposure != o.microExposure) || (g.macroExposure != o.macroExposure) || (g.exposure != o.exposure))
			dirty[0x0c] = dirty[0x08] = dirty[0x09] |= 0x2;

		//--------------------------

		v[0x22] = (short)code9T001Reg22(g);
		v[0x23] = (short)code9T001Reg23(g);
		dirty[0x23] = dirty[0x22] = 0x1;

		if (o == null || g.subsample != o.subsample || g.subbinning != o.subbinning)
			dirty[0x22] = dirty[0x23] |= 0x2;

		//--------------------------

		v[0x62] = 0;
		dirty[0x62] = 0x01;

		switch (g.blackLevelMode) {
		case 109:
			v[0x62] |= 0x1;
			break;
		case 110:
			v[0x62] |= 0x0;
			break;
		default:
			break;
		}

		if (o == null || g.blackLevelMode != o.blackLevelMode)
			dirty[0x62] |= 0x2;

		//--------------------------

		if (g.blackLevelMode == 109) {
			// Values are masked to 9 bits, and the blackrgb order 3, 0, 2, 1 maps onto 0x60, 0x61,
			// 0x63, 0x64. In other modes these registers are not sent.
			v[0x60] = (short)(g.blackrgb[3] & 0x1ff);
			v[0x61] = (short)(g.blackrgb[0] & 0x1ff);
			v[0x63] = (short)(g.blackrgb[2] & 0x1ff);
			v[0x64] = (short)(g.blackrgb[1] & 0x1ff);
			dirty[0x64] = dirty[0x63] = dirty[0x61] = dirty[0x60] = 0x1;

			if ((o == null) || (g.blackrgb[0] != o.blackrgb[0]) || (g.blackrgb[1] != o.blackrgb[1]) || (g.blackrgb[2] != o.blackrgb[2]) || (g.blackrgb[3] != o.blackrgb[3]))
				dirty[0x64] = dirty[0x63] = dirty[0x61] = dirty[0x60] |= 0x2;
		}

		//--------------------------

		v[0x1e] = (short)0xC040;
		v[0x21] = 0;
		dirty[0x21] = dirty[0x1e] = 0x1;

		switch (g.strobeMode) {
		case 49:
			v[0x1e] |= 0x200;
			break;
		case 101:
			v[0x1e] |= 0x600;
			break;
		default:
			break;
		}

		switch (g.videoMode) {
		case 1:
			v[0x1e] |= 0x100;
			v[0x21] |= 0x3;
			v[0x1e] &= ~0x4000;
			break;
		case 17:
			v[0x1e] |= 0x100;
			v[0x21] |= 0x1;
			v[0x1e] &= ~0x4000;
			break;
		case 115:
			v[0x1e] |= 0x100;
			v[0x21] |= 0x0;
			break;
		case 99:
			v[0x1e] |= 0x0;
			v[0x21] |= 0x0;
			break;
		default:
			break;
		}

		if (o == null || g.videoMode != o.videoMode || g.strobeMode != o.strobeMode)
			dirty[0x21] = dirty[0x1e] |= 0x2;

		//--------------------------------

		if (out != null) {
			send(out,0x0d,(short)0x01);		// take the sensor offline
			send(out,0x0d,(short)0x00);

			// Register 0x1e is skipped in the loop and written only after all other registers,
			// followed by a toggle of bit 0x100 and a restore.
			send(out,0x1e,(short)0x0100);

			for (int i=0;i < v.length;i++) {
				if (dirty[i] == 0) continue;
				if (i == 0x1e) continue;

				send(out,i,v[i]);
			}

			send(out,0x1e,v[0x1e]);

			send(out,0x1e,(short)(v[0x1e] ^ 0x100));	// chip enable single-shot toggle
			send(out,0x1e,v[0x1e]);
		}
		else {
			// With no stream the registers are read back and compared with lastReg, so each
			// included register costs one sensor query. The 0xFFFF mask is needed because lastReg
			// is a short array and values such as 0xC040 read back negative.
			boolean all_good=true,identical=true;

			for (int i=0;i < v.length;i++) {
				if (dirty[i] == 0) continue;
				if (querySensor(i) != (g.lastReg[i] & 0xFFFF))
					all_good = false;
			}

			for (int i=0;i < v.length;i++) {
				if ((dirty[i] & 0x2) != 0)
					identical = false;
			}

			// nothing changed since the last upload
			if (o != null && identical)
				return;

			// registers can be changed while paused only if the sensor still holds what was last written
			// and no mode-specific change is needed; otherwise take the sensor offline and reprogram it.
			if (all_good && o != null && o.videoMode == g.videoMode && !(g.lastReg[8] != 0 && g.exposure != o.exposure)
					&& !((g.videoMode == 115 || g.videoMode == 1 || g.videoMode == 17) && g.exposure != o.exposure)) {
				// Bit 0x01 of register 7 pauses the sensor. Register 7 is skipped in the loop so
				// that the resume write, with the bit cleared, comes last.
				send(out,0x07,(short)(v[0x07] | 0x01));		// pause operation

				for (int i=0;i < v.length;i++) {
					if (dirty[i] == 0) continue;
					if (i == 0x07) continue;
					if (o != null) {
						if ((dirty[i] & 0x2) == 0) continue;
					}

					send(out,i,v[i]);
				}

				send(out,0x07,(short)(v[0x07] & ~(0x01)));		// resume operation
			}
			else {
				send(out,0x0d,(short)0x01);		// take the sensor offline
				send(out,0x0d,(short)0x00);

				send(out,0x1e,(short)0x0100);

				for (int i=0;i < v.length;i++) {
					if (dirty[i] == 0) continue;
					if (i == 0x1e) continue;

					send(out,i,v[i]);
				}

				send(out,0x1e,v[0x1e]);

				send(out,0x1e,(short)(v[0x1e] ^ 0x100));	// chip enable single-shot toggle
				send(out,0x1e,v[0x1e]);
			}

			// remember what was written
			System.arraycopy(v,0,g.lastReg,0,g.lastReg.length);
		}
	}

	//---------------------------

	private void send(OutputStream out,int index,short value) throws SerialControlException {
		send(out,index,value,true);
	}

	private void send(OutputStream out,int index,short value,boolean logit) throws SerialControlException {
		SiliconVideo9001State state = (SiliconVideo9001State)this.state;
		int retry;

		if (state.isCamLink) {
			if (isXX9N001 | isXX9J001 | isXX9F002) {
				// Only serial-port writes are retried, up to retries times after the first
				// attempt. Stream errors are rethrown at once.
				retry = state.retries;

				do {
					try {
						send9J001CL(out,index,value);
						return;
					}
					catch (SerialControlException ex) {
						if (out != null || retry <= 0) throw ex;
						retry--;
					}
				} while (true);
			}
		}
		else {
			retry = state.retries;

			do {
				try {
					if (isXX9N001 | isXX9J001 | isXX9F002)
						send9N001(out,index,value,logit);
					else
						send9M001(out,index,value,logit);

					return;
				}
				catch (SerialControlException ex) {
					if (out != null || retry <= 0) throw new SerialControlException(ex.code,errorMessage(ex.getMessage(),""));
					// Waits 10 ms between serial retries. The CamLink path retries without a
					// pause.
					rs232.sleep(10);
					retry--;
				}
			} while (true);
		}
	}

	private void send9N001(OutputStream out,int index,short value,boolean logit) throws SerialControlException {
		if (out != null) {
			try {
				// Sends a two-byte index and a two-byte value, MSB first.
				out.write((byte)(index >> 8));		/*Reg Idx, MSB first*/
				out.write((byte)(index >> 0));
				out.write((byte)(value >> 8));		/*Reg value, MSB first*/
				out.write((byte)(value >> 0));
			}
			catch (IOException ee) {
				throw new SerialControlException(-22,errorMessage(SerialControlException.mesgIO,ee.getMessage(),""));
			}
		}
		else {
			short []t = new short[1]; t[0] = value;
			if (logit) logIoctlWrite((short)index,t);
			rs232.ioctlwrite(index,t);
		}
	}

	private byte[] send9F001CL(OutputStream out,byte[] send,int timeout,boolean logit) throws SerialControlException {
		int retry = state.retries;

		do {
			try {
				return send9F001CL1(out,send,timeout,logit);
			}
			catch (SerialControlException ex) {
				if (out != null || retry <= 0) throw ex;
				retry--;
			}
		} while (true);
	}

	private byte[] send9F001CL1(OutputStream out,byte[] send,int timeout,boolean logit) throws SerialControlException {
		byte[] buf;

		if (out != null) {
			try {
				out.write(send);
				return null;
			}
			catch (IOException ee) {
				throw new SerialControlException(-22,errorMessage(SerialControlException.mesgIO,ee.getMessage()));
			}
		}

		rs232.rcvPollAndQueue();
		// Stale replies are dropped first so that queue element 0 answers this command.
		rs232.rcvQueueRemoveAllElements();
		rs232.xmt(send);
		if (logit) logXmt(send);

		// wait until a complete STX..ETX frame has arrived or the timeout expires
		{
			long s = System.currentTimeMillis();
			while ((s + timeout) > System.currentTimeMillis()) {
				rs232.rcvPollAndQueue();
				rs232.rcvMergeElements();

				if (rs232.rcvQueueSize() > 0) {
					if (rs232.rcvHasData() >= 4) {
						buf = rs232.rcvQueueElementAt(0);
						// Byte 2 holds the payload length, and the frame adds four bytes. For
						// example, size 3 means a 7-byte frame from STX 0x02 to ETX 0x03.
						int size = buf[2] & 0xFF;
						if (buf.length >= (size + 4) && buf[0] == 0x02 && buf[buf.length - 1] == 0x03)
							break;
					}
				}

				// Polls every 5 ms for the first 100 ms, then every 25 ms.
				if ((System.currentTimeMillis() - s) < 100l) rs232.sleep(5);
				else rs232.sleep(25);
				if (pan_status != null) pan_status.tickle();
			}
		}

		rs232.rcvMergeElements();

		if (rs232.rcvQueueSize() == 0)
			throw new SerialControlException(-20,errorMessage(SerialControlException.mesgNoResponse,send));

		buf = rs232.rcvQueueElementAt(0);
		if (logit) logRcv(buf);
		rs232.rcvQueueRemoveElementAt(0);

		if (buf.length < 4 || buf[0] != 0x02 || buf[buf.length-1] != 0x03 || buf.length != ((buf[2]&0xFF)+4) || (buf[1] != ((send[1] | 2 | 0) & (~8)) && buf[1] != ((send[1] | 2 | 4) & (~8)))) // fails if does not start and end with STX/ETX bytes, size is wrong or the reply code does not match
			throw new SerialControlException(-15,errorMessage(SerialControlException.mesgBadResponse,send,buf));

		// The reply code is the sent code with bit 2 set and bit 8 cleared. Bit 4 also set marks a
		// NACK.
		if (buf[1] == ((send[1] | 2 | 4) & (~8)))
			throw new SerialControlException(-6,errorMessage(SerialControlException.mesgNackError,send,buf));

		return buf;
	}

	private void send9J001CL(OutputStream out,int index,short value) throws SerialControlException {
		byte []send = new byte[0x0B];
		byte[] buf;
		int i;

		i = 0;	send[i++] = 0x53;
		send[i++] = 0x20;
		send[i++] = 0x04;
		send[i++] = (byte)(index >> 8);		/*Reg Idx, MSB first*/
		send[i++] = (byte)(index >> 0);
		send[i++] = (byte)(value >> 8);		/*Reg value, MSB first*/
		send[i++] = (byte)(value >> 0);
		send[i++] = 0x50;
		send[i++] = 0x52;
		send[i++] = 0x0A;
		send[i++] = 0x50;

		// The reply handling below runs only on the serial path, because the stream branch returns
		// or throws.
		if (out != null) {
			try {
				out.write(send);
				return;
			}
			catch (IOException ee) {
				throw new SerialControlException(-22,errorMessage(SerialControlException.mesgIO,ee.getMessage()));
			}
		}
		else {
			rs232.rcvPollAndQueue();
			rs232.rcvQueueRemoveAllElements();
			rs232.xmt(send);
			logXmt(send);

			{
				long s = System.currentTimeMillis();
				while ((s + state.timeout) > System.currentTimeMillis()) {
					rs232.rcvPollAndQueue();
					rs232.rcvMergeElements();

					if (rs232.rcvHasData() >= 1)
						break;

					if ((System.currentTimeMillis() - s) < 100l) rs232.sleep(10);
					else rs232.sleep(25);
					if (pan_status != null) pan_status.tickle();
				}
			}
		}

		rs232.rcvMergeElements();

		if (rs232.rcvQueueSize() == 0)
			throw new SerialControlException(-20,errorMessage(SerialControlException.mesgNoResponse,send));

		buf = rs232.rcvQueueElementAt(0);
		logRcv(buf);
		rs232.rcvQueueRemoveElementAt(0);

		// 0xF0 acknowledges, 0xF1 and 0xF2 are NACKs, 0xF8 is a timeout, and anything else is a
		// bad response.
		if ((buf[0]&0xFF) == 0xF0)
			return;

		if ((buf[0]&0xFF) == 0xF1 || (buf[0]&0xFF) == 0xF2)
			throw new SerialControlException(-6,errorMessage(SerialControlException.mesgNackError,send,buf));
		if ((buf[0]&0xFF) == 0xF8)
			throw new SerialControlException(-11,errorMessage(SerialControlException.mesgNackTimeout,send,buf));

		throw new SerialControlException(-15,errorMessage(SerialControlException.mesgBadResponse,send,buf));
	}

	private void send9M001(OutputStream out,int index,short value,boolean logit) throws SerialControlException {
		if (out != null) {
			try {
				// This protocol uses a single-byte register index.
				out.write((byte)(index));		/*Reg Idx*/
				out.write((byte)(value >> 8));		/*Reg value, MSB first*/
				out.write((byte)(value >> 0));
			}
			catch (IOException ee) {
				throw new SerialControlException(-22,errorMessage(SerialControlException.mesgIO,ee.getMessage(),""));
			}
		}
		else {
			short []t = new short[1]; t[0] = value;
			if (logit) logIoctlWrite((byte)index,t);
			rs232.ioctlwrite(index,t);
		}
	}

	private void send(OutputStream out,int index,short value[]) throws SerialControlException {
		int si;

		// value holds (register, value) pairs
		for (si=0;si < value.length;si+=2)
			send(out,(int)value[si],value[si+1]);
	}

	@Override
	protected void camDownloadState(CameraState state) throws SerialControlException {
		// A null stream selects the live serial path.
		camDownloadState((OutputStream)null,state);
	}


/**
 * Reads the sensor registers over the port into the state and picks the register map from the chip
 * flags. Query errors propagate unless they are caught below.
 */
private void camDownloadState(final Object port, final CameraState camState )
throws SerialControlException
	{

	final SiliconVideo9001State siliconState = (SiliconVideo9001State)camState;

	if(isXX9N001 | isXX9J001 | isXX9F002)
		{
		// #9N001 Register mode.

		int val = querySensor(port, 0x3040);
		// Packs the vertical direction ('B' or 'T') into the low byte and the horizontal direction
		// ('L' or 'R') into the high byte.
		siliconState.scanDirection = ((val & 0x8000) != 0 ? 'B' : 'T')
			| ((val & 0x4000) != 0 ? 'L' : 'R') << 8;

		if(isXX9J001 | isXX9F002)
			{
			siliconState.subbinning = (val & 0x800) != 0 ? 3 : 0;

			if(isXX9J001)
				siliconState.subbinsum = (val & 0x2000) != 0 ? 3 : 0;

			if(isXX9F002)
				siliconState.subbinsum = (querySensor(port, 0x3178) & 0x10) != 0 ? 3 : 0;

			siliconState.subresample = (querySensor(port, 0x306e) & 0x10) != 0 ? 3 : 0;
			}

		siliconState.testdata = querySensor(port, 0x3070);

		if(isXX9N001)
			{
			// Digital gain in dB from bits 12-14, so code 2 gives about 6.02 dB. 9F002 reads four
			// bits instead.
			if(!combined9N001Gains)
				siliconState.diggaingang = 20 * MathX.log10((querySensor(port, 0x3056) >> 12) & 0x7);

			for(int i = 0;i < 4;i++)
				{
				int luttable = codeToIndex9N001(querySensor(port, gainregs9N001[i]) & (combined9N001Gains ? 0x73FF : 0x3FF));

				// The stored dB value is replaced only when it maps to a different table index. An
				// exact value that rounds to the register's index is kept.
				if(luttable != dBGainToIndex9N001(siliconState.anagainrgb[i]))
					siliconState.anagainrgb[i] = indexToDBGain9N001(luttable);
				}
			}

		if(isXX9J001)
			{
			if(!combined9N001Gains)
				siliconState.diggaingang = 20 * MathX.log10((querySensor(port, 0x3056) >> 12) & 0x7);

			for(int i = 0;i < 4;i++)
				{
				int luttable = codeToIndex9J001(querySensor(port, gainregs9N001[i]) & 0xFFF);

				if(luttable != gainToIndex9J001(MathX.dBGainToGain(siliconState.anagainrgb[i])))
					siliconState.anagainrgb[i] = MathX.gainToDBGain(indexToGain9J001(luttable));
				}
			}

		if(isXX9F002)
			{
			if(!combined9N001Gains)
				siliconState.diggaingang = 20 * MathX.log10((querySensor(port, 0x3056) >> 12) & 0xF);

			for(int i = 0;i < 4;i++)
				{
				int luttable = codeToIndex9F001(querySensor(port, gainregs9N001[i]) & 0xFFF);

				if(luttable != gainToIndex9F001(MathX.dBGainToGain(siliconState.anagainrgb[i])))
					siliconState.anagainrgb[i] = MathX.gainToDBGain(indexToGain9F001(luttable));
				}
			}

		// Recomputes the ganged gain from the four channel gains, bounded by the first and last
		// entries of anagainrgblist.
		siliconState.anagaingang =
			DoubleX.setGangValuesAsMin(siliconState.anagaingang, siliconState.anagainrgb, anagainrgblist[0], anagainrgblist[anagainrgblist.length - 1], false);

		if(isXX9J001 | isXX9F002)
			{
			// Scaling.
			if(querySensor(port, 0x400) == 0)
				siliconState.subscale = 1.0;
			else
				siliconState.subscale = querySensor(port, 0x404) / 16.0;
			}

		// AOI.

		int xstart = querySensor(port, 0x344);
		int ystart = querySensor(port, 0x346);
		siliconState.aoiLeft = xstart - siliconState.XBORDER;
		siliconState.aoiTop = ystart - siliconState.YBORDER;
		// The end register is inclusive and the border terms cancel. For example, start 8 and end
		// 1287 give a width of 1280.
		siliconState.aoiWidth = querySensor(port, 0x348) - siliconState.XBORDER - (xstart - siliconState.XBORDER) + 1;
		siliconState.aoiHeight = querySensor(port, 0x34a) - siliconState.YBORDER - (ystart - siliconState.YBORDER) + 1;

		// Subsampling.

		int subsamplex = (val >> 6) & 0x7;
		int subsampley = (val >> 0) & 0x3F;

		// Some sensors reject 0x382/0x386 with code -23. In that case the values taken from the
		// mode-register bits are kept. Any other error is rethrown.
		try
			{
			subsamplex = querySensor(port, 0x382);
			subsampley = querySensor(port, 0x386);
			}
		catch(SerialControlException cc)
			{
			if(cc.code != -23)
				throw cc;
			}

		// The register holds 2n-1, and this turns it back into n: 1 gives 1, 3 gives 2, 7 gives 4.
		// A raw 0 gives 0, which the check below replaces with 1x1.
		subsamplex = (subsamplex + 1) / 2;
		subsampley = (subsampley + 1) / 2;

		// Packs x into the high byte and y into the low byte.
		siliconState.subsample = (subsamplex << 8) | subsampley;

		if(subsamplex == 0 || subsampley == 0)
			siliconState.subsample = (1 << 8) | 1;

		// Video mode.

		if((querySensor(port, 0x301A) & 0x100) != 0)
			siliconState.videoMode = 20;
		else
			siliconState.videoMode = 99;

		val = querySensor(port, 0x3048);
		int val2 = querySensor(port, 0x3046);

		if(isXX9F002)
			{
			// Strobe mode.

			if(val == 0xffff)
				siliconState.strobeMode = 0x65 | ((val2 & 0x80) != 0 ? (128) : 0);
			else
				{
				siliconState.strobeMode = 0x70 | ((val2 & 0x80) != 0 ? (128) : 0);
				// Each strobe register count is 16 clocks here and 256 clocks on the other chips.
				// The all-ones value selects mode 0x65 and leaves the period unchanged.
				double clklen = 16 / (vt_sys_clk(siliconState)*1e3);
				siliconState.strobePeriod = val * clklen;
				}
			}
		else
			{
			// Strobe mode.

			if(val == 1023)
				siliconState.strobeMode = 0x65 | ((val2 & 0x80) != 0 ? (128) : 0);
			else
				{
				siliconState.strobeMode = 0x70 | ((val2 & 0x80) != 0 ? (128) : 0);
				double clklen = 256 / (clk_op(siliconState)*1e3);
				siliconState.strobePeriod = val * clklen;
				}
			}

		// Blanking.

		siliconState.hBlank = querySensor(port, 0x300C);
		siliconState.vBlank = querySensor(port, 0x300A);

		// Integration time.

		if(siliconState.videoMode == 20)
			{
			if(isXX9N001)
				{
				double onetickus = 512/(siliconState.pixelClkFreq*2*1e3);
				siliconState.exposure = (querySensor(port, 0x3166) - querySensor(port, 0x3162)) * onetickus;
				}

			if(isXX9J001 | isXX9F002)
				{
				// Bits 4-5 can only take four values and all four are handled, so the denominator
				// never stays 0.
				double denominator = 0;

				int reset = querySensor(port, 0x315E);

				// Bits 4-5 select the tick divider.
				switch((reset & 0x30) >> 4)
					{
					case 0x00: denominator =  512; break;
					case 0x01: denominator = 2048; break;
					case 0x02: denominator =  128; break;
					case 0x03: denominator =   32; break;
					}

				// With denominator 512 and pixelClkFreq 50, one tick is 512 / 100000 = 0.00512.
				double onetickus = denominator / (siliconState.pixelClkFreq * 2 * 1e3);

				// Each tick count is split over two 16-bit registers, high word first. The long
				// cast keeps the shift from overflowing an int.
				long low = (long) querySensor(port, 0x3164) << 16 | querySensor(port, 0x3162);
				long high = (long) querySensor(port, 0x3168) << 16 | querySensor(port, 0x3166);

				siliconState.exposure = (high - low) * onetickus;
				}
			}
		else
			{
			double onerowtime = infoLinePeriod(siliconState);
			int totalRows = querySensor(port, 0x3012);
			double onetickus;

			siliconState.exposure = totalRows * onerowtime/1e3 ;

            // For 9J001/9N001 the fine count in register 0x3014, measured in pixel clocks, is
            // added to the whole-row time. If that register reports -23, only the row time is
            // kept.
            if(isXX9J001 | isXX9N001)
            	try  {onetickus = totalRows * onerowtime/1e3 + querySensor(port, 0x3014) / (vt_pix_clk(siliconState)*1e3); 
            	      siliconState.exposure = onetickus;}
            catch(SerialControlException cc)
            	{
            	if(cc.code != -23)
            		throw cc;
            	}

			siliconState.framePeriod = 1000.0 / infoFrameRate(siliconState);
			}
		}
	else
		{
		// Waits before reading. Chips other than 9M001 and 9P001 wait only when lastReg[8] is 0.
		if(isXX9M001)
			rs232.sleep(500);
		else if(isXX9P001)
			rs232.sleep(500);
		else
			if(siliconState.lastReg[8] == 0)
				rs232.sleep(500);

		int val = querySensor(port, 0x07);
		siliconState.chipenable = ((val & 2) == 0) ? 0 : 1;

		// Blanking.

		siliconState.hBlank = querySensor(port, 0x05);
		siliconState.vBlank = querySensor(port, 0x06);

		if(isXX9M001)
			{
			siliconState.testdata = ((val & 64) == 0) ? 0 : 1;

			// Gains.

			for(int i = 0;i < 4;i++)
				{
				int g = querySensor(port, gainregs[i]);
				g = codeToIndex9M001(g);

				if(g != dBGainToIndex9M001(siliconState.anagainrgb[i]))
					siliconState.anagainrgb[i] = indexToDBGain9M001(g);
				}

			siliconState.anagaingang = 
				DoubleX.setGangValuesAsMin(siliconState.anagaingang, siliconState.anagainrgb, anagainrgblist[0], anagainrgblist[anagainrgblist.length - 1], false);

			// AOI and sub-sampling.

			siliconState.aoiWidth = 1 + querySensor(port, 4) - 2;
			siliconState.aoiHeight = 1 + querySensor(port, 3);
			siliconState.aoiLeft = querySensor(port, 2) - 20;
			siliconState.aoiTop = querySensor(port, 1) - 12;

			int temp1 = querySensor(port, 30);
			int temp2 = querySensor(port, 32);

			// The value 0x400 matches no case and leaves strobeMode unchanged.
			switch(temp1 & 0x600)
				{
				case 0x000:
					siliconState.strobeMode = 0;
					break;

				case 0x200:
					siliconState.strobeMode = 49;
					break;

				case 0x600:
					siliconState.strobeMode = 101;
					break;
				}

			int hors = 1, vert = 1;

			if((temp2 & 0x10) != 0)
				hors = 2;
			else if((temp1 & 0x08) != 0)
				hors = 4;
			else if((temp1 & 0x20) != 0)
				hors = 8;

			if((temp2 & 0x08) != 0)
				vert = 2;
			else if((temp1 & 0x04) != 0)
				vert = 4;
			else if((temp1 & 0x10) != 0)
				vert = 8;

			siliconState.subsample = (vert << 8) | hors;

			if((temp2 & 0x8000) != 0)
				siliconState.scanDirection = IntX.CC('R','B');
			else
				siliconState.scanDirection = IntX.CC('R','T');

			if((temp1 & 0x100) != 0)
				siliconState.videoMode = 115;
			else
				siliconState.videoMode = 99;

			// Black offset.

			temp2 = querySensor(port, 0x62);

			if((temp2 & 0x0001) != 0)
				siliconState.blackLevelMode = 109;
			else if((temp2 & 0x0004) != 0)
				siliconState.blackLevelMode = 99;
			else if((temp2 & 0x0002) != 0)
				siliconState.blackLevelMode = 100;
			else
				siliconState.blackLevelMode = 110;

			if(siliconState.blackLevelMode == 109)
				{
				// Each register holds a 9-bit two's-complement offset, so 0x1FF becomes -1. Note
				// the register-to-channel order: 0x60 goes to 3, 0x61 to 0, 0x63 to 2 and 0x64 to
				// 1.
				siliconState.blackrgb[3] = IntX.signExtend(querySensor(port, 0x60), 9);
				siliconState.blackrgb[0] = IntX.signExtend(querySensor(port, 0x61), 9);
				siliconState.blackrgb[2] = IntX.signExtend(querySensor(port, 0x63), 9);
				siliconState.blackrgb[1] = IntX.signExtend(querySensor(port, 0x64), 9);
				}

			// Integration timing.

			double onerowtime = infoLinePeriod(siliconState);

			int rows = querySensor(port, 0x09);
			int residual = querySensor(port, 0x0C);

			// A zero residual means whole rows only.
			if(residual == 0)
				siliconState.exposure = rows * onerowtime/1e3;
			else
				 siliconState.exposure = (onerowtime - 180 - residual * 4) / (1e3*siliconState.pixelClkFreq);

			siliconState.framePeriod = 1000.0 / infoFrameRate(siliconState);
			}

		if(isXX9T001)
			{
			siliconState.testdata = ((val & 64) == 0) ? 0 : 1;

			// Black level.

			siliconState.blacklevel = querySensor(port, 0x49) >> 2;

			// Gains.

			if(!combined9T001Gains)
				siliconState.diggaingang = 20 * MathX.log10(1+((querySensor(port, 0x2b) >> 8) & 0xFF)/8.0);

			for(int i = 0;i < 4;i++)
			   {
				if(!combined9T001Gains)
					{
					int luttable = codeToIndex9T001(querySensor(port, gainregs[i]) & 0xFF);

					if(luttable != dBGainToIndex9T001(siliconState.anagainrgb[i]))
						siliconState.anagainrgb[i] = indexToDBGain9T001(luttable);
					}
				else
					{
					int luttable = codeToIndex9T001(querySensor(port, gainregs[i]));

					if(luttable != dBGainToIndex9T001(siliconState.anagainrgb[i]))
						siliconState.anagainrgb[i] = indexToDBGain9T001(luttable);
					}
			   }

			siliconState.anagaingang =
				DoubleX.setGangValuesAsMin(siliconState.anagaingang, siliconState.anagainrgb, anagainrgblist[0], anagainrgblist[anagainrgblist.length - 1], false);

			// Area of interest.

			siliconState.aoiWidth = 1 + querySensor(port, 4) - 2;
			siliconState.aoiHeight = 1 + querySensor(port, 3);
			siliconState.aoiLeft = querySensor(port, 2) - 32;
			siliconState.aoiTop = querySensor(port, 1) - 20;

			int temp1 = querySensor(port, 30);
			int temp2 = querySensor(port, 33);

			switch(temp1 & 0x600)
				{
				case 0x000:
					siliconState.strobeMode = 0;
					break;

				case 0x200:
					siliconState.strobeMode = 49;
					break;

				case 0x600:
					siliconState.strobeMode = 101;
					break;
				}

			// If the low bits of register 33 are 0x2, videoMode keeps its previous value.
			switch(temp1 & 0x100)
				{
				case 0x000:
					siliconState.videoMode = 99;
					break;

				case 0x100:
					switch(temp2 & 0x0003)
						{
						case 0x0000:
							siliconState.videoMode = 115;
							break;

						case 0x0001:
							siliconState.videoMode = 17;
							break;

						case 0x0003:
							siliconState.videoMode = 1;
							break;
						}
					break;
				}

			// Manual black level.

			if((querySensor(port, 0x0062) & 0x0001) != 0)
				siliconState.blackLevelMode = 109;
			else
				siliconState.blackLevelMode = 110;

			if(siliconState.blackLevelMode == 109)
				{
				siliconState.blackrgb[3] = IntX.signExtend(querySensor(port, 0x60), 9);
				siliconState.blackrgb[0] = IntX.signExtend(querySensor(port, 0x61), 9);
				siliconState.blackrgb[2] = IntX.signExtend(querySensor(port, 0x63), 9);
				siliconState.blackrgb[1] = IntX.signExtend(querySensor(port, 0x64), 9);
				}

			// Subsampling.

			int hsub = 1;
			int vsub = 1;

			int subxreg = querySensor(port, 34);
			int subyreg = querySensor(port, 35);

			// The x register sets vsub and the y register sets hsub. Register 35 is switched last,
			// so its binning flag wins. Unlisted codes leave the factor at 1 and keep the earlier
			// subbinning.
			switch(subxreg)
				{
				case  0x00: vsub = 1; break;
				case  0x01: vsub = 2; siliconState.subbinning = 0; break;
				case  0x03: vsub = 4; siliconState.subbinning = 0; break;
				case  0x07: vsub = 8; siliconState.subbinning = 0; break;
				case  0x11: vsub = 2; siliconState.subbinning = 1; break;
				case  0x23: vsub = 4; siliconState.subbinning = 1; break;
				case  0x27: vsub = 8; siliconState.subbinning = 1; break;
				}

			switch(subyreg)
				{
				case  0x00: hsub = 1; break;
				case  0x01: hsub = 2; siliconState.subbinning = 0; break;
				case  0x03: hsub = 4; siliconState.subbinning = 0; break;
				case  0x07: hsub = 8; siliconState.subbinning = 0; break;
				case  0x11: hsub = 2; siliconState.subbinning = 1; break;
				case  0x23: hsub = 4; siliconState.subbinning = 1; break;
				case  0x27: hsub = 8; siliconState.subbinning = 1; break;
				}

			siliconState.subsample = (hsub << 8) | vsub;

			// Integration timing.

			int rows = querySensor(port, 9);
			int hires = querySensor(port, 8);
			int residual = querySensor(port, 12);

			// Register 8 supplies the high 16 bits and register 9 the low 16 bits of the row
			// count. The long cast keeps the shift from overflowing an int. For example, hires 1
			// and rows 0x0010 give 65552 rows.
			long exposureRows = (long) hires << 16 | rows & 0xFFFF;
			siliconState.exposure = (exposureRows) * (infoLinePeriod(siliconState)/1e3)
			                      + (132 + (-code9T001Reg22P1(siliconState) + -residual)) / (siliconState.pixelClkFreq * 1000.0); 
			
			siliconState.framePeriod = 1000.0 / infoFrameRate(siliconState);
			}

		if(isXX9P001)
			{
			siliconState.outputSlewRate = (val >> 10) & 0x7;
			siliconState.pixclkSlewRate = (val >>  7) & 0x7;

			// Gains.

			if(!combined9T001Gains)
				siliconState.diggaingang = 20 * MathX.log10(1+((querySensor(port, 0x2b) >> 8) & 0xFF)/8.0);

			for(int i = 0;i < 4;i++)
				{
				int luttable = codeToIndex9P001(querySensor(port, gainregs[i]) & (combined9T001Gains ? 0xFFFF : 0xFF));

				if(luttable != dBGainToIndex9P001(siliconState.anagainrgb[i]))
					{
					siliconState.anagainrgb[i] = indexToDBGain9P001(luttable);
					}
				}

			siliconState.anagaingang =
				DoubleX.setGangValuesAsMin(siliconState.anagaingang, siliconState.anagainrgb, anagainrgblist[0], anagainrgblist[anagainrgblist.length - 1], false);

			// Sub-binning.

			val = querySensor(port, 32);

			siliconState.scanDirection = ((val & 0x8000) != 0 ? 'B' : 'T')
				| ((val & 0x4000) != 0 ? 'L' : 'R') << 8;

			siliconState.subbinsum = (val & 0x20) != 0 ? 1 : 0;

			// Manual black level.

			try  {int val2 = querySensor(port, 0x62);
				  // Bit 6 of register 32 is combined with bit 0 of register 0x62, and all four
				  // combinations are mapped.
				  switch(val & 0x40 | val2 & 0x01)
				   {
				   case 0x40: siliconState.blackLevelMode = 110;   break;
				   case 0x00: siliconState.blackLevelMode = 109;   break;
				   case 0x41: siliconState.blackLevelMode = 28014; break;
				   case 0x01: siliconState.blackLevelMode = 28013; break;
				   }

				  if( siliconState.blackLevelMode == 109 )
					siliconState.blacklevel = IntX.signExtend(querySensor( port, 75 ), 12);

	             // Modes 28013 (0x6D6D) and 28014 (0x6D6E) both have high byte 0x6D, so the
	             // per-channel offsets are read for either of them. The single-byte modes 109 and
	             // 110 never pass this test.
	             if((siliconState.blackLevelMode & 0xFF00) == 0x6D00)
		           {
		           siliconState.blackrgb[3] = IntX.signExtend(querySensor(port, 0x60), 9);
		           siliconState.blackrgb[0] = IntX.signExtend(querySensor(port, 0x61), 9);
		           siliconState.blackrgb[2] = IntX.signExtend(querySensor(port, 0x63), 9);
		           siliconState.blackrgb[1] = IntX.signExtend(querySensor(port, 0x64), 9);
				   }
        		}
        	catch(SerialControlException e)
        		{
        		// When a port is present, a failed read falls back to mode 110 with zeroed
        		// offsets. With a null port the error propagates.
        		if(port==null) throw e;
        		siliconState.blackLevelMode = 110;
        		siliconState.blacklevel = 0;
       			siliconState.blackrgb[3] = siliconState.blackrgb[0] =
        		siliconState.blackrgb[2] = siliconState.blackrgb[1] = 0;
				}

			// Test data.

			int val2 = querySensor(port, 0xA0);

			// Any value other than 0 here lies in the range 1 to 16, taken from bits 3-6 plus one.
			if((val2 & 1) == 0)
				siliconState.testdata = 0;
			else
				siliconState.testdata = ((val2 >> 3) & 15) + 1;

			// Area of interest and subsampling/subbinsum.

			siliconState.aoiHeight = querySensor(port, 3) + 1;
			siliconState.aoiTop = querySensor(port, 1)-54;

			if(siliconState.scanDirection >> 8 == 'L')
				{
				// When mirrored ('L'), the pad is 2, 4, 6 or 8 from bits 4-5, and the left edge is
				// measured back from MAXWIDTH. For example, MAXWIDTH 1000, reg2 900, width 200 and
				// pad 2 give a left edge of 100 - 202 + 16 = -86.
				int pad = (((code9P001Reg23(siliconState) >> 4) & 3) + 1) * 2;
				siliconState.aoiWidth = querySensor(port, 4) + 1 - pad;
				siliconState.aoiLeft = (siliconState.MAXWIDTH - querySensor(port, 2)) - (siliconState.aoiWidth + pad) + 16;
				}
			else
				{
				siliconState.aoiWidth = querySensor(port, 4) + 1;
				siliconState.aoiLeft = querySensor(port, 2) - 16;
				}

			// Scan mode and strobe-timing.

			val = querySensor(port, 30);

			switch(val & 0x1c0)
				{
	            case 0x000: siliconState.videoMode = 99; break;
				case 0x100: siliconState.videoMode = 115; break;
				case 0x140: siliconState.videoMode = 17; break;
				case 0x180: siliconState.videoMode = 20; break;
				case 0x1c0: siliconState.videoMode = 5; break;
				}

			switch(val & 0x30)
				{
				case 0x00: siliconState.strobeMode = 0;   break;
				case 0x10: siliconState.strobeMode = 101; break;
				case 0x30: siliconState.strobeMode = 105; break;
				}

			siliconState.strobeEnd = (val >> 0) & 3;
			siliconState.strobeStart = (val >> 2) & 3;
			// Start goes in the high byte and end in the low byte.
			siliconState.strobeStartEnd = ((val >> 2) & 3) << 8 | (val >> 0) & 3;

			// Subsampling.

			int hsub = 1;
			int vsub = 1;

			int subxreg = querySensor(port, 34);
			int subyreg = querySensor(port, 35);

			switch(subxreg)
				{
				case  0x00: vsub = 1; break;
				case  0x01: vsub = 2; siliconState.subbinning = 0; break;
				case  0x03: vsub = 4; siliconState.subbinning = 0; break;
				case  0x07: vsub = 8; siliconState.subbinning = 0; break;
				case  0x11: vsub = 2; siliconState.subbinning = 1; break;
				case  0x23: vsub = 4; siliconState.subbinning = 1; break;
				case  0x27: vsub = 8; siliconState.subbinning = 1; break;
				}

			switch(subyreg)
				{
				case  0x00: hsub = 1; break;
				case  0x01: hsub = 2; siliconState.subbinning = 0; break;
				case  0x03: hsub = 4; siliconState.subbinning = 0; break;
				case  0x07: hsub = 8; siliconState.subbinning = 0; break;
				case  0x11: hsub = 2; siliconState.subbinning = 1; break;
				case  0x23: hsub = 4; siliconState.subbinning = 1; break;
				case  0x27: hsub = 8; siliconState.subbinning = 1; break;
				}

			siliconState.subsample = (hsub << 8) | vsub;

			// Integration timing.

			int rows = querySensor(port, 9);
			int hires = 0;
			int residual = 0;
			try {hires = querySensor(port, 8);} catch(SerialControlException e) { if(port==null) throw e;}
			try {residual = querySensor(port, 12);}catch(SerialControlException e) { if(port==null) throw e;}
			
			double tempi = infoLinePeriod(siliconState)/1e3;
			// Bits 4-5 of the x register plus one: 0x11 gives 2, 0x23 and 0x27 give 3.
			int multiplier = ((subxreg >> 4) & 0x3) + 1;
			
			// The row count is kept at 1 or more.
			long exposureRows = Math.max(1, (long) hires << 16 | rows & 0xFFFF);						

			// The residual term is clamped depending on the row count.
			int reg12scaler = exposureRows < 3 ? 1232 : 1504;
			
			siliconState.exposure = exposureRows * tempi -  (208*multiplier + 98 + Math.min(residual+1,reg12scaler) -94) * (2.0/siliconState.pixelClkFreq)/1e3;			
			siliconState.framePeriod = 1e3 / infoFrameRate(siliconState);
			}
		}

	// Called last, after every field above is filled in.
	super.camDownloadState(siliconState);
	}


private int query9F001CL(Object data, int sensor, int selCL, int dopeRequestAddrBytes, int dopeResponseDataBytes, String defaultValue) throws SerialControlException {
    SiliconVideo9001State state = (SiliconVideo9001State) this.state;
    byte[] upstream = (byte[]) data;
    int rval = -1;

    try {
        for (int idx=0; idx < upstream.length; ) {
            int len = upstream[idx+0]&0xff;
            byte tag = upstream[idx+3];
            if (upstream[idx+4] == selCL && tag == 1+dopeRequestAddrBytes+dopeResponseDataBytes) {
                int addr;
                if (dopeRequestAddrBytes == 1) {
                    addr = (upstream[idx+5]&0xff);
                } else {
                    addr = (upstream[idx+5]&0xff) | (upstream[idx+5+1]&0xff)<<8;
                }
                if (addr == sensor) {
                    if (dopeResponseDataBytes == 1) {
                        rval = (upstream[idx+5+dopeRequestAddrBytes]&0xff);
                    } else {
                        rval = (upstream[idx+5+dopeRequestAddrBytes]&0xff) | (upstream[idx+5+dopeRequestAddrBytes+1]&0xff)<<8;
                    }
                }
            }
            idx += len+1;
        }
    } catch (ArrayIndexOutOfBoundsException exception) {
    }

    if (rval >= 0) {
        return rval;
    }
    if (defaultValue != null) {
        throw new SerialControlException(-23, "Register "+ Integer.toString(sensor, 16) +" "+ defaultValue +" value not specified");
    }
    return rval;
}

private int querySensor(Object data, int sensor) throws SerialControlException {
    if (data == null) {
        return querySensor(sensor);
    }

    SiliconVideo9001State state = (SiliconVideo9001State) this.state;
    byte[] upstream = (byte[]) data;
    int rval = -1;

    if (state.isCamLink && isXX9J001) {
        for (int idx=0; idx+1+11 <= upstream.length; idx+=12) {
            {
                String t_str = "";
                for (int idx1=0; idx1<12; idx1++) {
                    t_str = t_str +" "+ Integer.toString(upstream[idx+idx1]&0xff, 16);
                }
                System.out.print("query checking dope: "+ t_str);
            }
            int addr = (upstream[idx+4]&0xff)<<8 | (upstream[idx+5]&0xff);
            if (addr == sensor) {
                rval = (upstream[idx+6]&0xff)<<8 | (upstream[idx+7]&0xff);
            }
        }
    } else if (isXX9N001 | isXX9J001 | isXX9F002) {
        for (int idx=0; idx+3<upstream.length; idx+=4) {
            int addr = (upstream[idx+0]&0xff)<<8 | (upstream[idx+1]&0xff);
            if (addr == sensor) {
                rval = (upstream[idx+2]&0xff)<<8 | (upstream[idx+3]&0xff);
            }
        }
    } else {
        for (int idx=0; idx+2<upstream.length; idx+=3) {
            int addr = (upstream[idx+0]&0xff);
            if (addr == sensor) {
                rval = (upstream[idx+1]&0xff)<<8 | (upstream[idx+2]&0xff);
            }
        }
    }

    if (rval >= 0) {
        return rval;
    }

    // gain registers not reported individually fall back to the global gain register
    if (isXX9M001 | isXX9P001) {
        if ((sensor == gainregs[0]) | (sensor == gainregs[1]) | (sensor == gainregs[2]) | (sensor == gainregs[3])) {
            return querySensor(data, 0x0035);
        }
    }
    if (isXX9N001) {
        if ((sensor == gainregs9N001[0]) | (sensor == gainregs9N001[1]) |
                (sensor == gainregs9N001[2]) | (sensor == gainregs9N001[3])) {
            return querySensor(data, 0x305e);
        }
    }
    if (isXX9J001 | isXX9F002) {
        if ((sensor == gainregs9N001[0]) | (sensor == gainregs9N001[1]) |
                (sensor == gainregs9N001[2]) | (sensor == gainregs9N001[3])) {
            return querySensor(data, 0x305e);
        }
    }
    if (isXX9J001) {
        if (sensor == 0x306e) {
            return 0x9080;
        }
        if (sensor == 0x0400) {
            return 0;
        }
        if (sensor == 0x0402) {
            return 0;
        }
        if (sensor == 0x0404) {
            return 16;
        }
        if (sensor == 0x0406) {
            return 16;
        }
    }
    if (isXX9N001) {
    }

    throw new SerialControlException(-23, "Register "+ Integer.toString(sensor, 16) +" sensor value not specified");
}

private int querySensor(int sensor) throws SerialControlException {
    SiliconVideo9001State state = (SiliconVideo9001State) this.state;

    if (state.isCamLink && isXX9J001|isXX9F002) {
        for (int retry=state.retries; ; retry--) {
            try {
                return query9J001CL(sensor);
            } catch (SerialControlException exception) {
                if (retry <= 0) {
                    throw exception;
                }
            }
        }
    }

    for (int retry=state.retries; ; retry--) {
        try {
            if (isXX9N001 | isXX9J001 | isXX9F002) {
                return query9N001(sensor);
            } else {
                return query9M001(sensor);
            }
        } catch (SerialControlException exception) {
            if (retry > 0) {
                rs232.sleep(10);
            } else {
                throw new SerialControlException(exception.code, errorMessage(exception.getMessage(), "", ""));
            }
        }
    }
}

private int query9J001CL(int sensor)
            throws SerialControlException {
    byte[] xmtBuffer = new byte[9];
    xmtBuffer[0] = (byte) 'S';
    xmtBuffer[1] = (byte) 0x20;
    xmtBuffer[2] = (byte) 0x02;
    xmtBuffer[3] = (byte) (sensor>>8);
    xmtBuffer[4] = (byte) (sensor>>0);
    xmtBuffer[5] = (byte) 'S';
    xmtBuffer[6] = (byte) 0x21;
    xmtBuffer[7] = (byte) 0x02;
    xmtBuffer[8] = (byte) 'P';
    rs232.rcvPollAndQueue();
    rs232.rcvQueueRemoveAllElements();
    rs232.xmt(xmtBuffer);
    logXmt(xmtBuffer);

    long tickTime = System.currentTimeMillis();
    while (tickTime+state.timeout > System.currentTimeMillis()) {
        rs232.rcvPollAndQueue();
        rs232.rcvMergeElements();
        if (rs232.rcvHasData() >= 2) {
            break;
        }
        rs232.sleep((System.currentTimeMillis()-tickTime < 100) ? 10 : 25);
        if (pan_status != null) {
            pan_status.tickle();
        }
    }

    rs232.rcvMergeElements();

    if (rs232.rcvQueueSize() == 0) {
        throw new SerialControlException(-20, errorMessage(SerialControlException.mesgNoResponse, xmtBuffer));
    }

    byte[] rcvBuffer = rs232.rcvQueueElementAt(0);
    logRcv(rcvBuffer);
    rs232.rcvQueueRemoveElementAt(0);

    if (rcvBuffer.length != 2) {
        throw new SerialControlException(-15, errorMessage(SerialControlException.mesgBadResponse, xmtBuffer, rcvBuffer));
    }

    return (((int) rcvBuffer[0]&0xff)<<8) | (((int) rcvBuffer[1])&0xff);
}

private int query9N001(int sensor)
            throws SerialControlException {
    short[] rbuf = new short[1];
    rbuf[0] = 0x0000;
    rs232.ioctlread(sensor, rbuf);
    logIoctlRead((short) sensor, rbuf);
    return rbuf[0] & 0xffff;
}

private int query9M001(int sensor)
            throws SerialControlException {
    short[] rbuf = new short[1];
    rbuf[0] = 0x0000;
    rs232.ioctlread(sensor, rbuf);
    logIoctlRead((byte) sensor, rbuf);
    return rbuf[0] & 0xffff;
}

private String queryEepromCL(int addr, int len) throws SerialControlException {
    SiliconVideo9001State state = (SiliconVideo9001State) this.state;
    for (int retry=state.retries; ; retry--) {
        try {
            return queryEepromCL1(addr, len);
        } catch (SerialControlException exception) {
            if (retry <= 0) {
                throw exception;
            }
        }
    }
}

private void sendEepromCL(OutputStream upstream, int addr, String str) throws SerialControlException {
    SiliconVideo9001State state = (SiliconVideo9001State) this.state;
    for (int retry=state.retries; ; retry--) {
        try {
            {
            byte[] xmtBuffer = StringX.getLowBytes("O\u0001P");
            rs232.xmt(xmtBuffer);
            }
            sendEepromCL1(upstream, addr, str);
            return;
        } catch (SerialControlException exception) {
            if (retry <= 0) {
                throw exception;
            }
        } finally {
            {
            byte[] xmtBuffer = StringX.getLowBytes("O\0P");
            rs232.xmt(xmtBuffer);
            }
        }
    }
}

private void sendEepromCL1(OutputStream upstream, int addr, String str) throws SerialControlException {
    while (str.length() > 0) {
        int blockLen = Math.min(str.length(), 8);
        byte[] xmtBuffer = new byte[4+blockLen+1+3];
        xmtBuffer[0] = (byte) 'S';
        xmtBuffer[1] = (byte) 0xa0;
        xmtBuffer[2] = (byte) (1 + blockLen);
        xmtBuffer[3] = (byte) (addr>>0);
        for (int idx=0; idx < blockLen; idx++) {
            xmtBuffer[4+idx] = (byte) str.charAt(idx);
        }
        xmtBuffer[4+blockLen+0] = (byte) 'P';
        xmtBuffer[4+blockLen+1] = (byte) 'R';
        xmtBuffer[4+blockLen+2] = (byte) 0x0a;
        xmtBuffer[4+blockLen+3] = (byte) 'P';
        addr += blockLen;
        str = str.substring(blockLen);
        if (upstream != null) {
            try {
                upstream.write(xmtBuffer);
            } catch (IOException exception) {
                throw new SerialControlException(-22, errorMessage(SerialControlException.mesgIO, exception.getMessage()));
            }
            return;
        } else {
            rs232.rcvPollAndQueue();
            rs232.rcvQueueRemoveAllElements();
            rs232.xmt(xmtBuffer);
            logXmt(xmtBuffer);
        }

        long tickTime = System.currentTimeMillis();
        while (tickTime+state.timeout > System.currentTimeMillis()) {
            rs232.rcvPollAndQueue();
            rs232.rcvMergeElements();
            if (rs232.rcvHasData() >= 1) {
                break;
            }
            rs232.sleep((System.currentTimeMillis()-tickTime < 100) ? 10 : 25);
            if (pan_status != null) {
                pan_status.tickle();
            }
        }

        rs232.rcvMergeElements();

        if (rs232.rcvQueueSize() == 0) {
            throw new SerialControlException(-20, errorMessage(SerialControlException.mesgNoResponse, xmtBuffer));
        }

        byte[] rcvBuffer = rs232.rcvQueueElementAt(0);
        logRcv(rcvBuffer);
        rs232.rcvQueueRemoveElementAt(0);

        if ((rcvBuffer[0]&0xff) == 0xf1 | ((rcvBuffer[0]&0xff) == 0xf2)) {
            throw new SerialControlException(-6, errorMessage(SerialControlException.mesgNackError, xmtBuffer, rcvBuffer));
        } else if ((rcvBuffer[0] & 0xff) == 0xf8) {
            throw new SerialControlException(-11, errorMessage(SerialControlException.mesgNackTimeout, xmtBuffer, rcvBuffer));
        } else if ((rcvBuffer[0]&0xff) != 0xf0) {
            throw new SerialControlException(-15, errorMessage(SerialControlException.mesgBadResponse, xmtBuffer, rcvBuffer));
        }
    }
}

private String queryEepromCL1(int addr, int len)
            throws SerialControlException {
    byte[] xmtBuffer = new byte[8];
    xmtBuffer[0] = (byte) 'S';
    xmtBuffer[1] = (byte) 0xa0;
    xmtBuffer[2] = (byte) (1);
    xmtBuffer[3] = (byte) (addr>>0);
    xmtBuffer[4] = (byte) 'S';
    xmtBuffer[5] = (byte) 0xa1;
    xmtBuffer[6] = (byte) (len);
    xmtBuffer[7] = (byte) 'P';
    rs232.rcvPollAndQueue();
    rs232.rcvQueueRemoveAllElements();
    rs232.xmt(xmtBuffer);
    logXmt(xmtBuffer);

    long tickTime = System.currentTimeMillis();
    while (tickTime+state.timeout > System.currentTimeMillis()) {
        rs232.rcvPollAndQueue();
        rs232.rcvMergeElements();
        if (rs232.rcvHasData() >= len) {
            break;
        }
        rs232.sleep((System.currentTimeMillis()-tickTime < 100) ? 10 : 25);
        if (pan_status != null) {
            pan_status.tickle();
        }
    }

    rs232.rcvMergeElements();

    if (rs232.rcvQueueSize() == 0) {
        throw new SerialControlException(-20, errorMessage(SerialControlException.mesgNoResponse, xmtBuffer));
    }

    byte[] rcvBuffer = rs232.rcvQueueElementAt(0);
    logRcv(rcvBuffer);
    rs232.rcvQueueRemoveElementAt(0);

    if (rcvBuffer.length != len) {
        throw new SerialControlException(-15, errorMessage(SerialControlException.mesgBadResponse, xmtBuffer, rcvBuffer));
    }

    return new String(rcvBuffer);
}

@Override
public void muiAction(Object who, Object whatHappened, Object data) {
    SiliconVideo9001State state = (SiliconVideo9001State) this.state;
    if (who == card) {
        setMuiDisable(state);
        return;
    }

    if (who == btn_rawdump) {
        try {
            if (pan_status != null) {
                pan_status.setState(pan_status.DOWNLOADING);
            }
            if (isXX9N001 | isXX9J001 | isXX9F002) {
                for (int idx=0; idx < 0x3fff; idx+=2) {
                  logIoctlDump((short) idx, new short[] {(short) querySensor(idx)});
                }
            } else {
                for (int idx=0; idx <= 0xff; idx++) {
                    logIoctlDump((byte) idx, new short[] {(short) querySensor(idx)});
                }
            }
        } catch (SerialControlException exception) {
            MuiSystem.theErrorLog.post(this, exception);
            return;
        } finally {
            if (isChannelOpenOrOffline() && (pan_status != null)) {
                pan_status.setState(pan_status.CONNECTED);
            }
        }
        return;
    }

    if (who == btn_rawread | ((who == ni_rawadrs) && (state.autoReadReg != 0))) {
        try {
            int sensor = ((RefInt) ni_rawadrs.getTheVar()).get();
            int datum = querySensor(sensor);
            ni_rawdata.updateVar(datum);
        } catch (SerialControlException exception) {
            MuiSystem.theErrorLog.post(this, exception);
        }
        return;
    }

    if (who == btn_rawwrite | ((who == ni_rawdata) && (state.autoRiteReg != 0))) {
            try {
        send(null, ((RefInt) ni_rawadrs.getTheVar()).get(), (short) ((RefInt) ni_rawdata.getTheVar()).get());
            } catch (SerialControlException exception) {
                MuiSystem.theErrorLog.post(this, exception);
            }
        return;
    }

    if (who == ni_rawdata) {
        return;
    } else if (who == ni_rawadrs) {
        return;
    }

    if (who == btn_eepromwrite) {
        getMuiInput(who);
        try  {
            String modelStr;
            modelStr = state.camModel;
            modelStr = modelStr.substring(0, ((modelStr.length() > 16) ? 16 : modelStr.length()));
            if (modelStr.length() < 16) {
                modelStr = modelStr + StringX.repeatedChars('\000', 16-modelStr.length());
            }

            String serialStr;
            serialStr = state.camSerial;
            serialStr = serialStr.substring(0, ((serialStr.length() > 16) ? 16 : serialStr.length()));
            if (serialStr.length() < 16) {
                serialStr = serialStr + StringX.repeatedChars('\000', 16-serialStr.length());
            }

            String fpgaVersStr;
            fpgaVersStr = state.camFpgaVers;
            fpgaVersStr = fpgaVersStr.substring(0, ((fpgaVersStr.length() > 16) ? 16 : fpgaVersStr.length()));
            if (fpgaVersStr.length() < 16) {
                fpgaVersStr = fpgaVersStr + StringX.repeatedChars('\000', 16-fpgaVersStr.length());
            }

            sendEepromCL(null, 0, modelStr);
            sendEepromCL(null, 16, serialStr);
            sendEepromCL(null, 16+16, fpgaVersStr);
        } catch (SerialControlException exception) {
            MuiSystem.theErrorLog.post(this, exception);
        }
        setMuiInput(state);
        return;
    } else if (who == btn_eepromread) {
        try  {
            state.camModel = StringX.trimRight(queryEepromCL(0, 16), '\000');
            state.camSerial = StringX.trimRight(queryEepromCL(16, 16), '\000');
            state.camFpgaVers = StringX.trimRight(queryEepromCL(16+16, 16), '\000');
        } catch (SerialControlException exception) {
            MuiSystem.theErrorLog.post(this, exception);
        }
        setMuiInput(state);
        return;
    }

    if ((txt_camModel != null) && (who == txt_camModel)) {
        return;
    }

    if ((txt_camSerial != null) && (who == txt_camSerial)) {
        return;
    }

    if (who instanceof MuiInput) {
        getMuiInput(who);
    }

    super.muiAction1(who, whatHappened);
}

public void setState(SiliconVideo9001State other) {
    if (state.equals(other)) {
        return;
    }
    other.copy(other, state);
    super.setCameraState(state);
}

public SiliconVideo9001State getState() {
    return (SiliconVideo9001State) state.clone();
}

double infoLinePeriod(CameraState state) {
    SiliconVideo9001State t_state = (SiliconVideo9001State) state;
    return infoLinePeriod(t_state, t_state.hBlank);
}

double infoLinePeriod(SiliconVideo9001State state, int hBlank) {
    double time;
    if (isXX9M001) {
        int minHBlk = 19;
        int nprm_x = 0;
        int nprm_y = -4;
        hBlank = Math.max(hBlank, minHBlk);

        int aoiWidth = state.aoiWidth + 2 - 1;
        int bin_top = aoiWidth + 1;
        int subsample = (state.subsample&0xff00)>>8;
        if (subsample != 1) {
            bin_top = (aoiWidth + subsample) / (2*subsample);
            bin_top *= 2;
        }
        int pxlBlank = 242 + (2 + hBlank - 19);
        int lineMin = bin_top + pxlBlank;
        if (nprm_x*4 > lineMin-548+nprm_y) {
            lineMin += nprm_x*4 - (lineMin-548+nprm_y);
        }

        time = lineMin / state.pixelClkFreq;
        return time;
    }
    if (isXX9T001) {
        int row_time = code9T001Reg22P1(state);
        int minFrameOh = 0;

        int bin_top, frameOh_left;
        int subsample;
        switch (code9T001Reg23(state)&0xf0) {
          case 0x10:
            frameOh_left = 632;
            bin_top = 22;
            break;
          case 0x20:
            frameOh_left = 948;
            bin_top = 14;
            break;
          case 0x00:
          default:
            frameOh_left = 316;
            bin_top = 38;
            break;
        }
        subsample = (state.subsample&0xff00)>>8;
        int width = state.aoiWidth/subsample;
        if (IntX.isOdd(width)) {
            width++;
        }
        bin_top = width + bin_top;
        int time_width = Math.max(row_time + bin_top + hBlank, row_time + frameOh_left + minFrameOh);
        time = time_width / state.pixelClkFreq;
        return time;
    }
    if (isXX9P001) {
        double rowTime;
        double pixelTime = (double) 1/state.pixelClkFreq;
        int frameOh_top;
        int subsample;

        int delta = 1;
        int total_run_width = state.aoiWidth - delta;
        int window_start=0x01, row_bin, row_time;
        row_bin = (code9P001Reg22(state) >> 4) & 0x3;
        row_time = code9P001Reg22(state) & 0x7;
        int col_bin = (code9P001Reg23(state) >> 4) & 0x3;
        subsample = code9P001Reg23(state) & 0x7;

        frameOh_top = (208 *(row_bin+1) + 64) + (window_start/2);
        rowTime = 2.0 * Math.ceil((total_run_width + 1)/(2.0*(subsample+1)));
        switch (row_bin << 8 | col_bin) {
          case 0x0000:
            frameOh_top = 312;
            break;
          case 0x0001:
            frameOh_top = 292;
            break;
          case 0x0003:
            frameOh_top = 282;
            break;
          case 0x0100:
            frameOh_top = 520;
            break;
          case 0x0101:
            frameOh_top = 500;
            break;
          case 0x0103:
            frameOh_top = 490;
            break;
          case 0x0300:
            frameOh_top = 936;
            break;
          case 0x0301:
            frameOh_top = 916;
            break;
          case 0x0303:
            frameOh_top = 906;
            break;
        }

        int frameOh = 0;
        switch (row_bin << 8 | col_bin) {
          case 0x0000:
            frameOh = 450;
            break;
          case 0x0001:
            frameOh = 430;
            break;
          case 0x0003:
            frameOh = 420;
            break;
          case 0x0100:
            frameOh = 800;
            break;
          case 0x0101:
            frameOh = 780;
            break;
          case 0x0103:
            frameOh = 770;
            break;
          case 0x0300:
            frameOh = 1490;
            break;
          case 0x0301:
            frameOh = 1470;
            break;
          case 0x0303:
            frameOh = 1450;
            break;
        }

        time = 2.0*pixelTime*Math.max((rowTime / 2.0) + Math.max(hBlank + 1, Math.max(frameOh_top, frameOh)),
                41 + 208 *(row_bin+1) + 99);

        return time;
    }
    if (isXX9N001 | isXX9J001 | isXX9F002) {
        time = hBlank / vt_pix_clk(state);
        return time;
    } else {
        return 0;
    }
}

double infoFrameRate(CameraState state) {
    SiliconVideo9001State t_state = (SiliconVideo9001State) state;
    return infoFrameRate(t_state, t_state.hBlank, t_state.vBlank);
}


	//------------------------------------------------------------------------
	// Finds the frame rate from the line period and the number of
	//  unexposed lines.
	//------------------------------------------------------------------------
	double infoFrameRate(SiliconVideo9001State ttFields, int min_frametime, int darklines)
	{
		if (this.isXX9M001)
		{
		    double lplen;
		    // subsample packs the x factor in the low byte and the y factor in the next; 0x0201
		    // gives xsamp 1, ysamp 2.
		    int xsamp = (ttFields.subsample & 0x000000FF) >> 0;
		    int ysamp = (ttFields.subsample & 0x0000FF00) >> 8;
		    lplen = this.infoLinePeriod(ttFields, min_frametime);
			// The subsampled branch rounds to an even row count. Example: aoiHeight 482, xsamp 2:
			// (484/4)*2 = 242 rows plus darklines + 1.
			if (xsamp == 1)
			{
				//	If no subsample was chosen
			    return  1000000.0 / (lplen * (ttFields.aoiHeight + darklines + 1));
			}
			else
			{
				//	Note - with subsample round up to next even number
			    return  1000000.0 / (lplen * ((2 * ((ttFields.aoiHeight + xsamp)/(2 * xsamp))) + darklines + 1));
			}
		}
		else if (this.isXX9T001)
		{
		    int xsamp = (ttFields.subsample & 0x000000FF) >> 0;
		    int rtnval = 0;
		    // The subsampled row count is rounded up to even: 481/1 gives 482, 480/2 stays 240.
		    if (IntX.isOdd(ttFields.aoiHeight / xsamp))
		    {
		    	rtnval = ttFields.aoiHeight/xsamp + 1;
		    }
		    else
		    {
		    	rtnval = ttFields.aoiHeight/xsamp;
		    }
		    double period = this.infoLinePeriod(ttFields, min_frametime);
		    // Same as 1e6 / ((rows + darklines + 1) * period).
		    return 1000000.0 / (rtnval * period + (darklines + 1) * period);
		}
		else if (this.isXX9P001)
		{
			double period = 0.0;

			period = this.infoLinePeriod(ttFields, min_frametime);

			//	One blank row more than the dark lines
			darklines++;

			//	Row skip taken from the register 0x22 setting
			int xsamp = 1 + (code9P001Reg22(ttFields) & 0x7);
			// Rounds the skipped row count up to an even number. Example: 481 rows with xsamp 2
			// gives ceil(120.25) = 121, so 242.
			double exptime = 2*Math.ceil( (ttFields.aoiHeight-1+1)/(2.0*xsamp) );

			//	The minimum blank rows
			double blankrows = 8;

			//	The maximum of suggestions
			blankrows = Math.max(darklines,  Math.max(blankrows,  1-exptime) + 1);

			// blankrows is at least 9, because 1 - exptime never exceeds 1 for a non-negative
			// height, so 8 wins the inner max; darklines+1 wins only above 9. Example: 481 rows,
			// row skip 1: exptime 482, darklines 4 gives 5, blankrows 9, divisor 491 line periods.
			return	1000000.0 / ((exptime+blankrows)*period);
		}
		else if (this.isXX9N001 | this.isXX9J001)
		{
		    double lplen = this.infoLinePeriod(ttFields, min_frametime);
		    int xsamp;
		    // For these models the darklines argument is the whole line count of the frame;
		    // aoiHeight is not added.
		    xsamp = darklines;
		    if (ttFields.videoMode == 20)
		    {
	            // In video mode 20 a trigger skew term is added to the rate. Example: vt_pix_clk
	            // 64 gives 512/64000 = 0.008, times 152, over 1000, about 0.0012.
	            double trigskew = 152 * ((512.0) / (vt_pix_clk(ttFields) * 1000.0)) / 1000.0;
		    	return 1000000.0/((lplen) * xsamp) + trigskew;
		    }
		    else
		    {
		        return 1000000.0/(lplen * xsamp);
		    }
		}
		else if (this.isXX9F002)
		{
		    double lplen = this.infoLinePeriod(ttFields, min_frametime);
		    int xsamp;
		    xsamp = darklines ;
		    if (ttFields.videoMode == 20)
		    {
		    	// Same as the branch above but with a factor of 236.
		    	double triglength = ((512.0) / (vt_pix_clk(ttFields) * 1000.0));
		        double trigskew = 236 * triglength / 1000.0;
		    	return 1000000.0/((lplen) * xsamp) + trigskew;
		    }
		    else
		    {
		        return 1000000.0/(lplen * xsamp);
		    }
		}
		// With no model flag set the rate is 0.0.
		return	0.0;
	}

	//------------------------------------------------------------------------
	//	Constraint creation.
	//------------------------------------------------------------------------
	public SiliconVideo9001State getMinState(SiliconVideo9001State ttFields)
	{
		SiliconVideo9001State tempState = new SiliconVideo9001State
		(
			this.isXX9M001,
			this.isXX9T001,
			this.isXX9P001,
			this.isXX9N001,
			this.isXX9J001,
			this.isXX9F002,
			ttFields.isColor,
			ttFields.isCamLink
		);

		MoiConstraintDblTime	expcon =  (MoiConstraintDblTime) this.ni_exposure.getConstraints();

		tempState.exposure		=	expcon.getMinValue();
		if (ttFields.expMult!=0)
		{
			double	min_expmult	=	1000.0/(2*ttFields.expMult);
			// Rounds the minimum exposure up to a multiple of 1000/(2*expMult); expMult 50 gives a
			// step of 10, so 3.2 becomes 10. If that passes the maximum, the unaligned minimum is
			// kept.
			tempState.exposure	=	min_expmult*Math.ceil(tempState.exposure/min_expmult);
			if (tempState.exposure > expcon.getMaxValue())
			{
				tempState.exposure	=	expcon.getMinValue();
			}
		}

		tempState.anagainrgb[3]
		=	tempState.anagainrgb[2]
		=	tempState.anagainrgb[1]
		=	tempState.anagainrgb[0]
		=	tempState.anagaingang
		=	anagainrgblist[0];

		// 9M001 sets no digital gain here, so the constructor value stays.
		if (this.isXX9T001)
		{
			tempState.diggaingang = 0.0;
		}
        if (this.isXX9P001)
        {
			tempState.diggaingang = 0.0;
        }
        if (this.isXX9N001)
        {
        	tempState.diggaingang = MathX.gainToDBGain(1.0);
        }
        if (this.isXX9J001)
        {
        	tempState.diggaingang = MathX.gainToDBGain(1.0);
        }
        if (this.isXX9F002)
        {
        	tempState.diggaingang = MathX.gainToDBGain(1.0);
        }

		MoiConstraintDblFreq	pixclkcon =  (MoiConstraintDblFreq) this.ni_pixelClkFreq.getConstraints();
		tempState.pixelClkFreq	=	pixclkcon.getMinValue();

		return	tempState;
	}
	public SiliconVideo9001State getMaxState(SiliconVideo9001State ttFields)
	{
		SiliconVideo9001State tempState = new SiliconVideo9001State
		(
			this.isXX9M001,
			this.isXX9T001,
			this.isXX9P001,
			this.isXX9N001,
			this.isXX9J001,
			this.isXX9F002,
			ttFields.isColor,
			ttFields.isCamLink
		);

		MoiConstraintDblTime expcon =  (MoiConstraintDblTime) this.ni_exposure.getConstraints();
		tempState.exposure = expcon.getMaxValue();
		if (ttFields.expMult!=0)
		{
			double	min_expmult	=	1000.0/(2*ttFields.expMult);
			// Rounds the maximum down to the same step; if that falls below the minimum, the
			// unaligned maximum is kept.
			tempState.exposure	=	min_expmult*Math.floor(tempState.exposure/min_expmult);
			if (tempState.exposure < expcon.getMinValue())
			{
				tempState.exposure	=	expcon.getMaxValue();
			}
		}

		tempState.anagainrgb[3]
		=	tempState.anagainrgb[2]
		=	tempState.anagainrgb[1]
		=	tempState.anagainrgb[0]
		=	anagainrgblist[anagainrgblist.length-1];

		// The gang gain tops out below the largest list gain by the spread gainmax - gainmin.
		// Example: 24 with a spread of 6 gives 18.
		tempState.anagaingang = anagainrgblist[anagainrgblist.length - 1] - (gainmax(ttFields) - gainmin(ttFields));
 
        // Maximum digital gains are linear factors converted to dB: 16.875, 7 or 15 depending on
        // model.
        if (this.isXX9T001)
        {
            tempState.diggaingang = MathX.gainToDBGain(16.875);
        }
        if (this.isXX9P001)
        {
            tempState.diggaingang = MathX.gainToDBGain(16.875);
        }
        if (this.isXX9N001)
        {
            tempState.diggaingang = MathX.gainToDBGain(7.0);
        }
        if (this.isXX9J001)
        {
            tempState.diggaingang = MathX.gainToDBGain(7.0);
        }
        if (this.isXX9F002)
        {
            tempState.diggaingang = MathX.gainToDBGain(15.0);
        }

		MoiConstraintDblFreq pixclkcon =  (MoiConstraintDblFreq) this.ni_pixelClkFreq.getConstraints();
		tempState.pixelClkFreq	=	pixclkcon.getMaxValue();

		return	tempState;
	}

	public SiliconVideo9001State getAtomState(SiliconVideo9001State ttFields)
	{
		SiliconVideo9001State tempState = new SiliconVideo9001State
		(
			this.isXX9M001,
			this.isXX9T001,
			this.isXX9P001,
			this.isXX9N001,
			this.isXX9J001,
			this.isXX9F002,
			ttFields.isColor,
			ttFields.isCamLink
		);

		if (ttFields.expMult != 0)
		{
			double	expInterval = 1000.0/(2*ttFields.expMult);
			tempState.exposure = expInterval;
		}
		else
		{
			// Without an exposure multiplier the step is one line period, divided by 1000.
			tempState.exposure	=	infoLinePeriod(ttFields)/1000.0;
		}

		// The analog step is the gap between the first two list entries, so the list needs at
		// least two entries.
		tempState.anagainrgb[3]
		=	tempState.anagainrgb[2]
		=	tempState.anagainrgb[1]
		=	tempState.anagainrgb[0]
		=	tempState.anagaingang
		=	anagainrgblist[1]
		-	anagainrgblist[0]
		;

 
		if (this.isXX9T001)
		{
			// The digital step is a gain ratio in dB: 1.125 or 2.0 over unity.
			tempState.diggaingang = MathX.gainToDBGain(1.125) - MathX.gainToDBGain(1.0);
		}
        if (this.isXX9P001)
        {
			tempState.diggaingang = MathX.gainToDBGain(1.125) - MathX.gainToDBGain(1.0);
        }
        if (this.isXX9N001)
        {
            tempState.diggaingang = MathX.gainToDBGain(2.0) - MathX.gainToDBGain(1.0);
        }
        if (this.isXX9J001)
        {
            tempState.diggaingang = MathX.gainToDBGain(2.0) - MathX.gainToDBGain(1.0);
        }
        if (this.isXX9F002)
        {
            tempState.diggaingang = MathX.gainToDBGain(2.0) - MathX.gainToDBGain(1.0);
        }

		return	tempState;
	}

	private double incGain(double currentgain)
	{
		//	The gains that can be used with this value
		double	requestedgain;

		//	Make it an analog gain suitable for setting into the registers
		requestedgain = this.indexToDBGain(this.dBGainToIndex(currentgain));

	    //	Which analog gain in the list matches this value?
	    int i = -1;
	    double	me = 99999;
	    for (int j=0; j<anagainrgblist.length; j++)
	    {
	        if (	Math.abs(anagainrgblist[j]-requestedgain) < me	)
	        {
	        	i	=	j;
	        	me = 	Math.abs(anagainrgblist[j]-requestedgain);
	        }
	    }

	    //	Access the next one up
	    if ( i != -1 && (i < (anagainrgblist.length - 1)) )
	    {
	    	requestedgain = anagainrgblist[i+1];
	    }

	    return requestedgain;
	}


	private double decGain(double currentgain)
	{
		//	The gains that can be used with this value
		double	requestedgain;

		//	Make it an analog gain suitable for setting into the registers
		requestedgain = this.indexToDBGain(this.dBGainToIndex(currentgain));

	    //	Which analog gain in the list matches this value?
	    int i = -1;
	    double	me = 99999;
	    for (int j=0; j<anagainrgblist.length; j++)
	    {
	        if (	Math.abs(anagainrgblist[j]-requestedgain) < me	)
	        {
	        	i	=	j;
	        	me 	=		Math.abs(anagainrgblist[j]-requestedgain);
	        }
	    }

	    //	Access the previous one down
	    if ( i != -1 && i >= 1 )
	    {
	    	requestedgain = anagainrgblist[i-1];
	    }

	    return requestedgain;
	}

	private double incDigitalGain(double currentgain)
	{
		//	The gains that can be used with this value
		double	requestedgain;

		//	Start from the current digital gain
		requestedgain = currentgain;

	    //	Which digital gain in the list matches this value?
	    int i = -1;
	    double	me = 99999;
	    for (int j=0; j<diggainganglist.length; j++)
	    {
	        if (	Math.abs(diggainganglist[j]-requestedgain) < me	)
	        {
	        	i	=	j;
	        	me = 	Math.abs(diggainganglist[j]-requestedgain);
	        }
	    }

	    //	Access the next one up
	    if ( i != -1 && (i < (diggainganglist.length - 1)) )
	    {
	    	requestedgain = diggainganglist[i+1];
	    }

	    return requestedgain;
	}


	private double decDigitalGain(double currentgain)
	{
		//	The gains that can be used with this value
		double	requestedgain;

		//	Start from the current digital gain
		requestedgain = currentgain;

	    //	Which digital gain in the list matches this value?
	    int i = -1;
	    double	me = 99999;
	    for (int j=0; j<diggainganglist.length; j++)
	    {
	        if (	Math.abs(diggainganglist[j]-requestedgain) < me	)
	        {
	        	i	=	j;
	        	me 	=		Math.abs(diggainganglist[j]-requestedgain);
	        }
	    }

	    //	Access the previous one down
	    if ( i != -1 && i >= 1 )
	    {
	    	requestedgain = diggainganglist[i-1];
	    }

	    return requestedgain;
	}


   public SiliconVideo9001State getIncState(SiliconVideo9001State current_ttFields, int factor)
    {
        SiliconVideo9001State tempState = (SiliconVideo9001State) current_ttFields.clone();
        // do-while steps at least once, so a factor of 0 or less still moves one step; factor 3
        // moves three. Each channel is stepped from its own value.
        do
        {
            tempState.anagaingang 		= incGain(tempState.anagaingang);
            tempState.anagainrgb[0] 	= incGain(tempState.anagainrgb[0]);
            tempState.anagainrgb[1] 	= incGain(tempState.anagainrgb[1]);
            tempState.anagainrgb[2] 	= incGain(tempState.anagainrgb[2]);
            tempState.anagainrgb[3] 	= incGain(tempState.anagainrgb[3]);
            // diggainganglist starts as an empty array, so null here arises only if it is
            // reassigned.
            if (this.diggainganglist != null)
            {
            	tempState.diggaingang 	= incDigitalGain(tempState.diggaingang);
            }
        } while ((--factor) > 0);
   
        return tempState;
    }
   
   public SiliconVideo9001State getDecState(SiliconVideo9001State current_ttFields, int factor)
    {
        SiliconVideo9001State tempState = (SiliconVideo9001State) current_ttFields.clone();
        do
        {
            tempState.anagaingang 		= decGain(tempState.anagaingang);
            tempState.anagainrgb[0] 	= decGain(tempState.anagainrgb[0]);
            tempState.anagainrgb[1] 	= decGain(tempState.anagainrgb[1]);
            tempState.anagainrgb[2] 	= decGain(tempState.anagainrgb[2]);
            tempState.anagainrgb[3] 	= decGain(tempState.anagainrgb[3]);
            if (this.diggainganglist != null)
            {
            	tempState.diggaingang 	= decDigitalGain(tempState.diggaingang);
            }
        } while ((--factor) > 0);
   
        return tempState;
    }

	//------------------------------------------------------------------------
	//	Takes an array containing the rgb gain VALUES (in dB), extracted from the
	//	field of the SiliconVideo9001State structure and converts them to
	//	a corresponding array of raw values that may be loaded down to the
	//	SiliconVideo9001 hardware.
	//------------------------------------------------------------------------
    public int[] anagainrgbToIndices(double[] anagainrgb)
    {
    	// The result matches the input length; with no model flag set it stays all zeros. If
    	// several flags are set, the last matching loop wins.
    	int[]indices = new int [anagainrgb.length];
    	if (this.isXX9M001)
    	{
			for (int i=0; i<anagainrgb.length; i++)
			{
				indices[i] = dBGainToIndex9M001(anagainrgb[i]);
			}
		
    	}
		if (this.isXX9T001)
		{
			for (int i=0; i<anagainrgb.length; i++)
			{
				indices[i] = dBGainToIndex9T001(anagainrgb[i]);
			}
		}
        if (this.isXX9P001)
        {
			for (int i=0; i<anagainrgb.length; i++)
			{
				indices[i] = dBGainToIndex9P001(anagainrgb[i]);
			}
        }
        if (this.isXX9N001)
        {
			for (int i=0; i<anagainrgb.length; i++)
			{
				indices[i] = dBGainToIndex9N001(anagainrgb[i]);
			}
        }
        if (this.isXX9J001)
        {
			for (int i=0; i<anagainrgb.length; i++)
			{
		    	// These models index by linear gain, so dB is converted first; 9F002 uses the
		    	// 9F001 index tables.
		    	indices[i] = gainToIndex9J001(MathX.dBGainToGain(anagainrgb[i]));
			}
        }
        if (this.isXX9F002)
        {
			for (int i=0; i<anagainrgb.length; i++)
			{
		    	indices[i] = gainToIndex9F001(MathX.dBGainToGain(anagainrgb[i]));
			}
        }
		return	indices;
    }
    
    public  int dBGainToIndex(double gainval)
    {
    	// The first matching model flag wins; with none set the index is 0.
    	if (this.isXX9M001)
    	{
			return dBGainToIndex9M001(gainval);
    	}
    	if (this.isXX9T001)
    	{
   			return dBGainToIndex9T001(gainval);
    	}
        if (this.isXX9P001)
        {
			return dBGainToIndex9P001(gainval);
        }
        if (this.isXX9N001)
        {
			return dBGainToIndex9N001(gainval);
        }
        if (this.isXX9J001)
        {
        	return gainToIndex9J001(MathX.dBGainToGain(gainval));
        }
        if (this.isXX9F002)
        {
        	return gainToIndex9F001(MathX.dBGainToGain(gainval));
        }
        return 0;
    }

    public  double indexToDBGain(int index)
    {
    	if (this.isXX9M001)
    	{
			return indexToDBGain9M001(index);
    	}
    	if (this.isXX9T001)
    	{
			return indexToDBGain9T001(index);
    	}
        if (this.isXX9P001)
        {
			return indexToDBGain9P001(index);
        }
         if (this.isXX9N001)
        {
			return indexToDBGain9N001(index);
        }
        if (this.isXX9J001)
        {
        	return MathX.gainToDBGain(indexToGain9J001(index));
        }
        if (this.isXX9F002)
        {
        	return MathX.gainToDBGain(indexToGain9F001(index));
        }
        return 0.0;
    }

    //------------------------------------------------------------------------
    //	The attached PLL clocks
    //------------------------------------------------------------------------
    protected final int	PLL_EXT_CLK			=	1;
    protected final int	PLL_IP_CLK			=	2;
    protected final int	PLL_OP_CLK			=	3;
    protected final int	PLL_VT_SYS_CLK		=	4;
    protected final int	PLL_OP_SYS_CLK		=	5;
    protected final int	PLL_VT_PIX_CLK		=	6;
    protected final int	PLL_OP_PIX_CLK		=	7;
    protected final int	PLL_CLK_PIXEL		=	8;
    protected final int	PLL_CLK_OP			=	9;
    protected final int	PLL_MASTER_CLK      = 	10;

	//------------------------------------------------------------------------
	//	Derives the PLL divider settings for the requested input clock and
	//	returns the frequency at the requested PLL location. The settings are
	//	stored into registerarray when one is given.
	//------------------------------------------------------------------------
	protected	double		pllDope
	(
    SiliconVideo9001State ttFields,
	double				cldynclkreq,		// Requested frequency
	short[]				registerarray,		// Array to load hardware registers with
	int					lochclkreq			// One of the PLL_ clock locations
	)
	{
		//	Dividers and multiplier
		int vt_pix_div = 0;
		int vt_sys_div = 0;
		int pre_pll_div = 0;
		int pll_multiplier = 0;
		int op_pix_div = 0;
		int op_sys_div = 0;
		//	Packed clk_pixel and clk_op divides
		int clk_divides = 0;
		int clk_pixel_div = 0;
		int clk_op_div = 0;
		//	Clock rates for all locations
		double freq_ext = 0.0;
		double freq_ip = 0.0;
		double freq_op = 0.0;
		double freq_vt_sys = 0.0;
		double freq_op_sys = 0.0;
		double freq_vt_pix = 0.0;
		double freq_op_pix = 0.0;
		double freq_pixel = 0.0;
		double freq_clk_op = 0.0;

		if (this.isXX9F002)
		{
			if (cldynclkreq >= 48 && cldynclkreq <= 80)
			{
				vt_pix_div = 1;
				vt_sys_div = 1;
				pre_pll_div = 2;
				pll_multiplier = 32;
				op_pix_div = 8;
				op_sys_div = 1;
			}
			else if (cldynclkreq >= 24 && cldynclkreq <= 48)
			{
				vt_pix_div = 1;
				vt_sys_div = 2;
				pre_pll_div = 2;
				pll_multiplier = 64;
				op_pix_div = 8;
				op_sys_div = 2;
			}
			else if (cldynclkreq >= 12 && cldynclkreq <= 24)
			{
				vt_pix_div = 1;
				vt_sys_div = 4;
				pre_pll_div = 2;
				pll_multiplier = 128;
				op_pix_div = 8;
				op_sys_div = 4;
			}

		    if (cldynclkreq >= 48 && cldynclkreq <= 80)
		    {
				vt_pix_div = 8;
				vt_sys_div = 2;
				pre_pll_div = 2;
				pll_multiplier = 32;
				op_pix_div = 8;
				op_sys_div = 1;
		    }
		    else
		    {
				vt_pix_div = 8;
				vt_sys_div = 2;
				pre_pll_div = 1;
				pll_multiplier = 32;
				op_pix_div = 8;
				op_sys_div = 2;
		    }
		
		    if (ttFields.isCamLink) { }
		    clk_divides = 273;
		}

		if (this.isXX9N001)
		{
			vt_pix_div = 4;
			vt_sys_div = 1;
			pre_pll_div = 8;
			pll_multiplier = 64;
			op_pix_div = 8;
			op_sys_div = 1;
			clk_divides = 273;
		}

		if (this.isXX9J001)
		{
			vt_pix_div = 6;
			vt_sys_div = 1;
            if (ttFields.isCamLink)
            {
				pre_pll_div = 2;
				pll_multiplier = 40;
            }
            else
            {
				pre_pll_div = 4;
				pll_multiplier = 48;
            }
			op_pix_div = 12;
			op_sys_div = 1;
			clk_divides = 289;
		}

		// clk_divides packs three 3-bit fields at bits 0, 4 and 8. 273 (0x111) gives 1, 1, 1; 289
		// (0x121) gives pixel 1, middle 2, op 1.
		clk_pixel_div = clk_divides >> 0 & 7;
		int single_divide = clk_divides >> 4 & 7;
		clk_op_div = clk_divides >> 8 & 7;

		//	Fill out the clock rates
		freq_ext = cldynclkreq;
		if (this.isXX9F002)
		{
			// This model halves the external clock before the pre-divider and doubles vt_pix after
			// it. For a request of 64: ext 32, ip 32/2 = 16, op 16*32 = 512, vt_sys 256, vt_pix
			// 256/8*2 = 64; with clk_divides 273 the pixel clock is 64 and the master clock 32.
			freq_ext /= 2.0;
		}
		// With no model flag set every divisor is still zero; double division then gives infinity
		// or NaN rather than an exception.
		freq_ip = freq_ext / pre_pll_div;
		freq_op = freq_ip * pll_multiplier;
		freq_vt_sys = freq_op / vt_sys_div;
		freq_op_sys = freq_op / op_sys_div;
		freq_vt_pix = freq_vt_sys / vt_pix_div;
		if (this.isXX9F002)
		{
			freq_vt_pix *= 2.0;
		}
		freq_op_pix = freq_op_sys / op_pix_div;
		freq_pixel = freq_vt_pix / clk_pixel_div;
		freq_clk_op = freq_op_pix / clk_op_div;

		// Registers are written only when an array is given and the request is non-zero, in the
		// fixed order 0 to 6: vt_pix, vt_sys, pre_pll, multiplier, op_pix, op_sys, packed divides.
		if (registerarray != null && cldynclkreq != 0)
		{
			registerarray[0] = (short) vt_pix_div;
			registerarray[1] = (short) vt_sys_div;
			registerarray[2] = (short) pre_pll_div;
			registerarray[3] = (short) pll_multiplier;
			registerarray[4] = (short) op_pix_div;
			registerarray[5] = (short) op_sys_div;
			registerarray[6] = (short) clk_divides;
		}

		switch (lochclkreq)
		{
			case	PLL_EXT_CLK:
				return	freq_ext;
			case	PLL_IP_CLK:
				return	freq_ip;
			case	PLL_OP_CLK:
				return	freq_op;
			case	PLL_VT_SYS_CLK:
				return	freq_vt_sys;
			case	PLL_OP_SYS_CLK:
				return	freq_op_sys;
			case	PLL_VT_PIX_CLK:
				return	freq_vt_pix;
			case	PLL_OP_PIX_CLK:
				return	freq_op_pix;
			case	PLL_CLK_PIXEL:
				return	freq_pixel;
			case	PLL_CLK_OP:
				return	freq_clk_op;
			case	PLL_MASTER_CLK:
				return	freq_vt_pix / 2.0;
		}
		// An unknown clock location yields 0.
		return	0;
	}

	protected	String buildConfigText(SiliconVideo9001State ttFields)
	{
		String	retstr = "";

		retstr += "CL Mode:   ";
		int	cldclmode	=	0x42;
		switch (cldclmode)
		{
			case 0x42:
			retstr += "Base\n";
			break;
			case 0x46:
			retstr += "Full\n";
			break;
			case 0x50:
			retstr += "80-Bit\n";
			break;
		}

		// dataMode holds the bit depth in the low byte and the tap count in the next; 0x020A gives
		// 10 bits and 2 taps, and the clock line shows finalClkFreq/2.
		int	clk_pixel_div	 = (ttFields.dataMode & 0x0000FF00) >> 8;

		retstr += "CL Clock:  ";
		if (clk_pixel_div != 0)
		{
			retstr += ttFields.finalClkFreq/clk_pixel_div;
			retstr += " MHz";
		}
		retstr += "\n";

		int	xssamp	= (ttFields.subsample & 0x000000FF) >> 0;
		int	yssamp	= (ttFields.subsample & 0x0000FF00) >> 8;

		retstr += "Bits:      " + (ttFields.dataMode & 0x0000FF) + "\n";

		retstr += "Taps:      " + ((ttFields.dataMode	&	0x0000FF00) >> 8) + "\n";
		retstr += "Horz Res:  " + (ttFields.aoiWidth / yssamp) + "\n";
		retstr += "Vert Res:  " + (ttFields.aoiHeight / xssamp) + "\n";

		retstr += "Horz Skip: " + "0" + "\n";

		retstr += "Vert Skip: " + "2" + "\n";

		retstr += "Dval:      No\n";

		if (ttFields.videoMode != 99)
		{
			retstr += "Trigger:   CameraLink CC1" + "\n";
		}

		if (ttFields.isColor)
		{
			retstr += "Color:     Bayer" + "\n";

			int	scanndir = 0x0000;
			retstr += "Bayer:     ";
			// Bit 1 is set unless the low byte of scanDirection is 'T', bit 0 unless the rest is
			// 'R'. The upper part is compared unmasked, so it must equal 'R' exactly.
			scanndir |= ((ttFields.scanDirection & 0xFF) == 'T') ? 0 : 2;
			scanndir |= ((ttFields.scanDirection >> 8) == 'R') ? 0 : 1;
			switch (scanndir)
			{
				case 0:
				retstr += "Red";
				break;
				case 1:
				retstr += "Grn-Red";
				break;
				case 2:
				retstr += "Grn-Blue";
				break;
				case 3:
				retstr += "Blue";
				break;
			}
			retstr += " Start\n";
		}
		else
		{
			retstr += "Color:     Monochrome\n";
		}
		return	retstr;
	}

    @Override
    protected int camExportFile(int exportformat, String filename, OutputStream fs, CameraState tt)
    throws SerialControlException, IOException
    {

        //  Text, with all relevant camera registers
        if (exportformat == 0)
        {
        	// Dumps sensor registers 0x0000 to 0x3FFE in steps of 2, one "AAAA: VVVV" line each,
        	// for these three models only; others write nothing but still return 0.
        	if (this.isXX9N001 | this.isXX9J001 | this.isXX9F002)
        	{
				for (int i=0; i<0x4000; i+=2)
				{
		            short returnvalue[] = new short[1];

		            // The query result is truncated to 16 bits.
		            returnvalue[0] = (short) querySensor(i);
					fs.write(StringX.getLowBytes(IntX.toUpperCaseHex(i, 4) + ": " + IntX.toUpperCaseHex(returnvalue[0], 4) + "\n"));
				}
        	}
			return 0;
	    }

        //  Compressed
        if (exportformat == 1)
        {
            try
            {
              ((SiliconVideo9001State)tt).exportStruct(filename, fs);
            }
            catch (NoSuchFieldException e)
            {
                // A missing field is logged, and the export still returns 0.
                MuiSystem.theErrorLog.post(this, e);
            }
            return 0;
        }
        return super.camExportFile(exportformat, filename, fs, tt);
    }

    @Override
    protected int camImportFile(int importformat, String filename, InputStream fs, CameraState tt)
    throws SerialControlException, IOException
    {
        if (importformat==1)
        {
            //  Compressed
            try
            {
                // A non-zero import result only posts a warning; format 1 returns 0x75 either way,
                // while IOException still propagates.
                if (((SiliconVideo9001State)tt).importStruct(filename, fs) != 0)
                {
	    			MuiSystem.theErrorLog.postWarning(this, new Frase(errorMessage(mesgImportFormat)));
                }
            }
            catch (NoSuchFieldException e)
            {
	            MuiSystem.theErrorLog.post(this, e);
            }
            return 0x75;
        }
        return super.camImportFile(importformat, filename, fs, tt);
    }

}
