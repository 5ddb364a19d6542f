/*
 * Builds the tabbed settings panel for a serial-controlled camera and keeps three copies of each
 * setting in step: the on-screen controls, a camera state object, and the camera's sensor and FPGA
 * registers. User edits go through getMuiInput into the state. setStateConstraints forces the
 * state into legal combinations, setMuiConstraints narrows control ranges from the result, and
 * setMuiDisable enables only the controls that apply. camUploadState writes only the fields that
 * differ from the previous state, or every field when no previous state is given; camDownloadState
 * reads registers back with the inverse encodings. Each data mode lives on its own FPGA page, so a
 * change of page goes through page 0 and re-uploads all settings. Nested classes draw the back
 * panel and pin list, and stream a firmware file to the camera in framed blocks on a separate
 * thread.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

/**
 * Adds this sensor's settings to the shared base control. Every subclass field below is created in
 * the constructor body, and Java runs that body only after the superclass constructor returns. The
 * overridden hooks therefore test on_useAdcGain for null and skip the subclass part until the
 * controls exist.
 */
class SiliconVideoCMV20000Control extends SiliconVideoClass15CLControl {
	/**
	 * Switches the Exposure Knee 1 row between the time field ni_exposure2 (key 's') and the
	 * percent field ni_exp2Percent (key '%'); setMuiDisable picks the key from
	 * state.useExp2Percent.
	 */
	MuiFlip flp_exp2;
	/**
	 * Same as flp_exp2 for the second knee, choosing between ni_exposure3 and ni_exp3Percent from
	 * state.useExp3Percent.
	 */
	MuiFlip flp_exp3;
	/**
	 * When the bound state value is 0, setStateConstraints picks the ADC gain from the sensor
	 * clock and the gain field is not editable; when it is 1, the user's ADC gain is kept.
	 */
	MuiOnInput on_useAdcGain;
	/**
	 * When the bound state value is 0, setStateConstraints forces the analog gain to 1.0; when it
	 * is 1, the analog gain field is editable.
	 */
	MuiOnInput on_usePgaGain;
	MuiOnInput on_useExp2Percent;
	MuiOnInput on_useExp3Percent;
	/**
	 * Holds 'p' (programmed exposure) or 'w' (exposure from the trigger pulse width). Free-run
	 * video forces 'p', and every HDR control is active only under 'p'.
	 */
	MuiListInput lst_expMode;
	/**
	 * Knee levels as a percentage of full scale. camUploadState turns each into a 6-bit register
	 * value with round((100 - level) / 100 * 63).
	 */
	MuiNumInput ni_Vlevel2;
	MuiNumInput ni_Vlevel3;
	/**
	 * Added to the Misc card only for CMV models. Before FPGA version 4, a change here rewrites
	 * the three channel-enable registers 0x5f to 0x61.
	 */
	MuiListInput lst_power;
	MuiListInput lst_clockGating;
	/**
	 * Knee exposure times in msec. Each is clamped to the same limits as the main exposure and, in
	 * setStateConstraints, kept no longer than the main exposure.
	 */
	MuiNumInput ni_exposure2;
	MuiNumInput ni_exposure3;
	/**
	 * Extra time added to the main exposure for interleaved HDR ('i'); camUploadState sends
	 * exposure + exposure4 as a single sensor count.
	 */
	MuiNumInput ni_exposure4;
	MuiNumInput ni_exp2Percent;
	MuiNumInput ni_exp3Percent;
	MuiNumInput ni_exp4Percent;
	/**
	 * Bit field: 0x01 corrects rows, 0x04 corrects columns, 0x10 takes rows from the factory list
	 * and 0x20 takes columns from it. The same bits go to the FPGA's DPC enable register.
	 */
	MuiGOnInput gon_dpcMode;
	/**
	 * Bit i enables ni_dpcColumns[i]. While bit 0x20 of dpcMode is set, the map is rebuilt from
	 * the factory column count and user choices are replaced.
	 */
	MuiGOnInput gon_dpcColumnsMap;
	MuiGOnInput gon_dpcRowsMap;
	/**
	 * Ten row indexes and ten column indexes, one per bit of the matching map. All are created in
	 * the constructor, and later loops bound them by ni_dpcRows.length.
	 */
	MuiNumInput ni_dpcColumns[];
	MuiNumInput ni_dpcRows[];
	/**
	 * Holds 8 or 16. setStateConstraints derives it from the data mode, and outputMode / 8 scales
	 * both row timing and the AOI height step.
	 */
	MuiListInput lst_outputMode;
	MuiListInput lst_pinD3;
	MuiListInput lst_pinD1;
	MuiListInput lst_hdrMode;
	/**
	 * Refreshed from buildConfigText at the end of every setMuiConstraints call. It is placed in
	 * the layout only when the camera options contain CameraNoVideo.
	 */
	MuiTextAreaInput txt_clConfig;
	/**
	 * Range 0 to 63; camUploadState sends it with bit 6 set whenever it is nonzero.
	 */
	MuiNumInput ni_blackSunLevel;
	/**
	 * Written to sensor register 0x52. It also enters every exposure conversion as 47 * fotMult
	 * clock cycles, and it enters the frame-overhead time.
	 */
	MuiNumInput ni_fotMult;
	/**
	 * LVDS current settings from 0 to 15, packed as output << 4 | input into sensor register 0x5e.
	 */
	MuiNumInput ni_lvdsInput;
	MuiNumInput ni_lvdsOutput;
	MuiDialog dlg_tip;
	/*
	 * true for CMV models
	 */
	boolean isCMV = false;
	/**
	 * Set in the constructor as the opposite of isCMV; models whose name lacks CMV also get power
	 * forced to 1.
	 */
	boolean isSV = false;

	/**
	 * Model string from the constructor; whether it contains CMV decides isCMV.
	 */
	String cameraModel;
	/**
	 * Equal to the first and last entries of adcDN.
	 */
	final int MINADCDN = 1;
	final int MAXADCDN = 58;
	/**
	 * Gain for each ADC register value 1 through 58. Index i holds the gain for value i + 1, so
	 * the upload sends index + 1 and the download subtracts 1.
	 */
	double[] adcGainList;
	/**
	 * Only four analog gains exist. The upload sends the index of the nearest one shifted left by
	 * 2; for example, 1.2 is index 2 and gives register value 8.
	 */
	double[] analogGainList = { 0.8, 1.0, 1.2, 1.4 };
	/**
	 * Messages for the firmware upload: mesgFirmware2 is formatted with the file path, and
	 * mesgFirmware3 is the confirmation question.
	 */
	Frase mesgFirmware1;
	Frase mesgFirmware2;
	Frase mesgFirmware3;
	/**
	 * Indexes passed to queryInfoInt and queryInfoData, for the temperature offset and for the
	 * factory row and column defect lists.
	 */
	final byte DEV_INFO_TEMPDOPE = 8;
	final byte DEV_INFO_ROWFACT = 9;
	final byte DEV_INFO_COLFACT = 10;
	/**
	 * FPGA register numbers passed to sendFPGA11, queryFPGA11 and the DPC list transfers.
	 */
	final byte DEV_FPGA_DATAMODE = 0;
	final byte DEV_FPGA_VIDEOMODE = 1;
	final byte DEV_FPGA_TRIGPOL = 2;
	final byte DEV_FPGA_DPCROWS = 4;
	final byte DEV_FPGA_DPCCOLS = 5;
	final byte DEV_FPGA_DPCENABLE = 6;
	/**
	 * Bits of the DPC enable register. ROW, COL, ROWFACT and COLFACT match gon_dpcMode's 0x01,
	 * 0x04, 0x10 and 0x20, and camUploadState adds ROWCLR|COLCLR (0x0a) for color sensors.
	 */
	final byte DEV_FPGA_DPCENABLE_ROW = 1;
	final byte DEV_FPGA_DPCENABLE_ROWCLR = 2;
	final byte DEV_FPGA_DPCENABLE_COL = 4;
	final byte DEV_FPGA_DPCENABLE_COLCLR = 8;
	final byte DEV_FPGA_DPCENABLE_ROWFACT = 16;
	final byte DEV_FPGA_DPCENABLE_COLFACT = 32;
	/**
	 * Same values as the literals the sendPage override passes to the superclass: 4000 msec
	 * timeout and 0 delay.
	 */
	final int sendPageTimeout = 4000;
	final int sendPagePostDelay = 0;
	final boolean forceEpixMode = false;
	final boolean useQueriedDope = true;

	/**
	 * Creates every control bound to a field of state, runs the configuration and constraint
	 * passes, lays the controls out on cards, and finally shows the panel unless flags includes
	 * NOSHOWANDTELL. The controls must exist before the passes near the end, because those
	 * overrides read and write them.
	 */
	public SiliconVideoCMV20000Control(
			MuiInputee inputee,
			SiliconVideoCMV20000State state,
			SerialControlParms newParms,
			String title,
			String cameraModel,
			SerialControl rs232,
			String cameraOptions,
			int flags,
			MuiComponent muiParent) {
		// Inherited controls such as lst_dataMode, lst_videoMode, lst_subsample and the status
		// panel are used below without being created here, so they must already exist once the
		// superclass constructor returns.
		super(
						inputee,
						state,
						newParms,
						title,
						cameraModel,
						rs232,
						cameraOptions,
						flags);
		
		
		this.cameraModel = cameraModel;
		// rs232 is stored here as well as handed to the superclass; the firmware thread later
		// sleeps through this.rs232 after an upload.
		this.rs232 = rs232;

		// Runs before any control is built, so every state field the controls read below is read
		// after the model adjustment.
		state.fixForModel(cameraModel);
		// A model string containing CMV marks the CMV variant, which gets the Power, Output Mode
		// and pin lists on the Misc card. Any other model is treated as the SV variant, with power
		// forced to 1 (Enabled).
		if (cameraModel.indexOf("CMV") >= 0)
			isCMV = true;
		else {
			state.power = 1;
			isSV = true;
		}

		// Initialize the gain list values
		adcGainList = new double[adcDN[adcDN.length - 1]];
		// adcGainList has adcDN[15] = 58 entries, and entry i is the gain for register value i +
		// 1. Entry 0 is 0.55, entry 31 (value 32) is exactly 1.0, entry 57 is 5.8, and entry 11
		// (value 12) is interpolated between the 0.6 at 10 and the 0.7 at 16.
		for (int i = 0; i < adcGainList.length; i++)
			adcGainList[i] = dnToAdcGain(i + adcDN[0]);

		// Build the panel
		newParms.setDeviceBaudRates(
				new int[] { 9600, 115200 });
		// Of the two baud assignments, 115200 is the one in effect when RS232ParmPanel receives
		// newParms below.
		newParms.baud = 9600;
		newParms.baud = 115200;
		newParms.bits = 8;
		newParms.parity = 110;
		newParms.stopbits = 10;
		newParms.flow = 0;
		// The port panel flags gain 0x4000 only when the camera options contain CameraNoVideo.
		pck_rs232parm =
		new RS232ParmPanel(
				this,
				newParms,
				0x3a3d
						| (cameraOptions.indexOf("CameraNoVideo") >= 0
								? 0x4000
								: 0));

		// Handle clock frequencies
		if (state.sensorClkFreq == 0.0)
			state.sensorClkFreq = 31.0;
		// Zero clocks are replaced here because exp and exp1 return 0 when the sensor clock is 0,
		// which would collapse the exposure ranges built below; 31 and 80 are the fallback sensor
		// and interface clocks.
		if (state.interfaceClkFreq == 0.0)
			state.interfaceClkFreq = 80.0;

		// Initialize
		MoiFrases frases = new MoiFrases(this.getClass());
		// Frame rate
		String frStr = "Frame Rate";
		
		String idTip = "Identification, as reported by the camera.";
		String statTip = "Status, as reported by the camera.";
		String testTip =
				"Generate synthetic test images.  If the test image can be "
						+ "captured and displayed but real images are always"
						+ " black, check the exposure setting, the lens (iris)"
						+ " setting, and whether there is sufficient "
						+ "illumination.";
		String adjustTip = "Adjustment of the camera's operating mode.";
		String supportTip = "For use upon advice of Technical Support.";

		mesgFirmware1 =
				frases.ferror(
						"Firmware update will require approximately "
								+ "{0} minutes; interrupting the update will "
								+ "leave some camera features disabled.");
		// mesgFirmware2 is posted with the firmware path when the file name contains neither _AF_
		// nor _A8_.
		mesgFirmware2 =
				frases.ferror("Can't determine firmware destination for {0}.");
		mesgFirmware3 = frases.ferror("Continue?");
		// Mui components

		ni_rawadrs = new MuiNumInput(
				(MuiInputee) this,
				frases,
				"Register Adrs",
				(String) null,
				new RefIntVar(0),
				new MoiConstraintLong(0, 127),
				new MoiStrLong(10),
				new MoiIncDecLong(1),
				MuiStyle.intWidth,
				-1069481984);
		// The address field is limited to 0..127, the same span rawdump walks, and the data field
		// to one byte, 0..255; rawread and rawwrite take their values from these two fields.
		ni_rawdata = new MuiNumInput(
				(MuiInputee) this,
				frases,
				"Register Data",
				(String) null,
				new RefIntVar(0),
				new MoiConstraintLong(0, 255),
				new MoiStrLong(16, 255, true),
				new MoiIncDecLong(1),
				MuiStyle.intWidth,
				-1069481984);

		// Gain
		ni_anagainrgb[0] =
				new MuiNumInput(
						(MuiInputee) this,
						frases,
						"Analog Gain",
						(String) null,
						new RefDblVar(state.anagainrgb[0]),
						new MoiConstraintDbl(
								analogGainList[0],
								analogGainList[analogGainList.length - 1],
								'i',
								analogGainList.length),
						new MoiStrDbl(102, 1, MuiStyle.intWidth),
						new MoiIncDecDblList(analogGainList),
						MuiStyle.intWidth * 6 / 8,
						-732889088);
		ni_anagainrgb[0].setUnits(frases, "x");
		ni_anagainrgb[0].setTip(
				frases,
				"Increased gain allows capturing dark scenes, but at the "
						+ "expense of slightly decreased image quality due to "
						+ "increased random noise.  Whenever possible, "
						+ "increase illumination or increase "
						+ "exposure instead of increasing gain.");
		// The ADC gain field spans adcGainList, from 0.55 to 5.8 in 58 steps; setMuiConstraints
		// later adds tick marks to its scroll bar.
		ni_diggainrgb[0] =
				new MuiNumInput(
						(MuiInputee) this,
						frases,
						"ADC Gain",
						(String) null,
						new RefDblVar(state.diggainrgb[0]),
						new MoiConstraintDbl(
								adcGainList[0],
								adcGainList[adcGainList.length - 1],
								'i',
								adcGainList.length),
						new MoiStrDbl(102, 2, MuiStyle.intWidth),
						new MoiIncDecDblList(adcGainList),
						MuiStyle.intWidth * 6 / 8,
						-1001324544);
		ni_diggainrgb[0].setUnits(frases, "x");
		ni_diggainrgb[0].setTip(
				frases,
				"Increased gain allows capturing dark scenes, but at the "
						+ "expense of slightly decreased image quality due to "
						+ "increased random noise.  Gain settings below 1.4 "
						+ "or 2.0 (depending on Data Mode) are not recommended"
						+ ", as the full range of pixel values may not be "
						+ "usable regardless of illumination and exposure "
						+ "settings.");
		lst_testData =
				new MuiListInput(
						(MuiInputee) this,
						new RefIntVar(state.testData),
						frases,
						"Test Pattern",
						MuiStyle.intWidth,
						true,
						0);
		lst_testData.addItem(frases, "Disabled", 0);
		lst_testData.addItem(frases, "Enabled", 1);
		lst_testData.setTip(frases, testTip);
		// The range -752 to 3343 is exactly what fits after subtracting the 1296 offset used by
		// camUploadState: -2048 to 2047, a signed 12-bit value.
		ni_digblackrgb[0] =
				new MuiNumInput(
						(MuiInputee) this,
						frases,
						"Dark Level",
						(String) null,
						new RefIntVar(state.digblackrgb[0]),
						new MoiConstraintLong(-752, 3343),
						new MoiStrLong(10),
						new MoiIncDecLong(1),
						MuiStyle.intWidth * 6 / 8,
						-732889088);
		ni_digblackrgb[0]
				.setTip(frases, "Adjust the pixel offset, or black level.");
		lst_power =
				new MuiListInput(
						(MuiInputee) this,
						new RefIntVar(state.power),
						frases,
						"Power",
						MuiStyle.intWidth,
						true,
						0);
		lst_power.addItem(frases, "Disabled", 0);
		lst_power.addItem(frases, "Enabled", 1);
		lst_power.fixVar();

		// Subsampling
		lst_subsample.addItem(frases, "1\u00D72", 1 << 8 | 2);
		// Each item packs the horizontal factor 1 into the high byte and the vertical factor into
		// the low byte; for example, 1<<8|4 = 0x104 = 260. setStateConstraints and camUploadState
		// unpack them with masks 0xff00 and 0x00ff.
		lst_subsample.addItem(frases, "1\u00D74", 1 << 8 | 4);
		lst_subsample.addItem(frases, "1\u00D78", 1 << 8 | 8);
		lst_subsample.addItem(frases, "1\u00D716", 1 << 8 | 16);
		lst_subsample.fixVar();

		// Scan direction
		lst_scanDirection =
				new MuiListInput(
						(MuiInputee) this,
						new RefIntVar(state.scanDirection),
						frases,
						"Scan Direction",
						MuiStyle.intWidth,
						true,
						0);
		// Only two of the four scan directions are offered. camUploadState maps R/T to 0 and R/B
		// to 2, and camDownloadState can also report the L/T and L/B variants.
		lst_scanDirection.addItem(
				frases,
				"L-R/T-B",
				IntX.CC('R', 'T'));
		lst_scanDirection.addItem(
				frases,
				"L-R/B-T",
				IntX.CC('R', 'B'));
		lst_scanDirection.fixVar();

		// AOI
		gon_aoiMap =
				new MuiGOnInput(
						(MuiInputee) this,
						new RefIntVar(state.aoiMap),
						true,
						131088);
		// Bit i of aoiMap enables AOI i; setMuiDisable activates that AOI's top and height fields
		// only while the bit is set.
		for (int i = 0; i < state.MAXAOI; i++)
			gon_aoiMap.addItem(
					frases,
					"Use",
					"Use AOI " + (i + 1),
					1 << i,
					1 << i,
					true);
		// Left and width are built as number fields, but setMuiDisable always passes false for
		// their first argument, so they only show the values setAoiConstraints computes.
		ni_aoiLeft = new MuiNumInput(
				(MuiInputee) this,
				frases,
				"AOI Left",
				(String) null,
				new RefIntVar(state.aoiLeft),
				new MoiConstraintLong(0, state.MAXWIDTH - state.MODLEFT),
				new MoiStrLong(10),
				new MoiIncDecLong(state.MODLEFT),
				MuiStyle.intWidth * 5 / 8,
				-1069481984);

		ni_aoiWidth =
				new MuiNumInput(
						(MuiInputee) this,
						frases,
						"Width",
						"AOI Width",
						new RefIntVar(state.aoiWidth),
						new MoiConstraintLong(state.MODWIDTH, state.MAXWIDTH),
						new MoiStrLong(10),
						new MoiIncDecLong(state.MODWIDTH),
						MuiStyle.intWidth * 5 / 8,
						-1069465600);
		ni_aoiLeft
				.setTip(
						frases,
						"The left edge of the area of interest; the left edge "
								+ "and width are not selectable.");
		ni_aoiWidth
				.setTip(
						frases,
						"The width of the area of interest; the left edge "
								+ "and width are not selectable.");
		// One top field and one height field per possible AOI; camUploadState supports several
		// enabled AOIs through the sensor's multi-window registers.
		ni_aoiHeights = new MuiNumInput[state.MAXAOI];
		ni_aoiTops = new MuiNumInput[state.MAXAOI];
		for (int i = 0; i < state.MAXAOI; i++) {
			// Tops step by MODTOP. Heights step by MODHEIGHT until setMuiConstraints replaces
			// their constraints with a step based on subsampling and output mode.
			ni_aoiTops[i] = new MuiNumInput(
					(MuiInputee) this,
					frases,
					"AOI " + (i + 1) + " Top",
					(String) null,
					new RefIntVar(state.aoiTops[i]),
					new MoiConstraintLong(0, state.MAXHEIGHT - state.MODTOP),
					new MoiStrLong(10),
					new MoiIncDecLong(state.MODTOP),
					MuiStyle.intWidth * 5 / 8,
					-1069481984);
			ni_aoiHeights[i] = new MuiNumInput(
					(MuiInputee) this,
					frases,
					"Height",
					"AOI " + (i + 1) + " Height",
					new RefIntVar(state.aoiHeights[i]),
					new MoiConstraintLong(state.MODHEIGHT, state.MAXHEIGHT),
					new MoiStrLong(10),
					new MoiIncDecLong(state.MODHEIGHT),
					MuiStyle.intWidth * 5 / 8,
					-1069465600);

			ni_aoiTops[i].setTip(frases, "The top edge of the area of interest.");
			ni_aoiHeights[i]
					.setTip(
							frases,
							"The height of the area of interest.  Capturing "
									+ "fewer lines decreases the image size and "
									+ "allows a faster frame rate.");
		}

		// Exposure
		ni_exposure = new MuiNumInput(
				(MuiInputee) this,
				frases,
				"Exposure",
				(String) null,
				new RefDblVar(state.exposure),
				new MoiConstraintDblTime(
						exp1(state, 0),
						exp1(state, 65535),
						'g'),
				new MoiStrDblTime(
						102,
						3,
						MuiStyle.intWidth,
						7,
						2,
						2),
				new MoiIncDecDbl(1),
				MuiStyle.intWidth,
				-732889088);
		// The range built above runs from count 0 to count 65535 through exp1; at 31 MHz with
		// fotMult 0, the top is (65534 * 641 + 1) / 31000 ≈ 1355.07 msec. setMuiConstraints later
		// narrows it with expLimits.
		ni_exposure.setTip(
				frases,
				"The exposure period (shutter speed).  Exposures larger than "
						+ "the minimum frame period will reduce the frame "
						+ "rate.  When using AC powered lighting, set to a "
						+ "multiple of half of the power line's period (i.e. "
						+ "a multiple of 8.3 msec in the U.S. and other "
						+ "locations using 60 Hz, 10.0 msec in Europe and "
						+ "other locations using 50 Hz) to avoid uneven "
						+ "exposures.");

		// Knee exposures start with the same count-based range as the main exposure and are
		// clamped to the same limits in setMuiConstraints.
		ni_exposure2 = new MuiNumInput(
				(MuiInputee) this,
				frases,
				"Exposure Knee 1",
				(String) null,
				new RefDblVar(state.exposure2),
				new MoiConstraintDblTime(
						exp1(state, 0),
						exp1(state, 65535),
						'g'),
				new MoiStrDblTime(
						102,
						1,
						MuiStyle.intWidth,
						3,
						2,
						2),
				new MoiIncDecDbl(1),
				MuiStyle.intWidth * 5 / 8,
				-1069481984);
		ni_exposure2.setTip(
				frases,
				"For bright pixels in Two-Slope or Three-Slope mode, the "
						+ "additional exposure period after the pixel value "
						+ "reaches the DAC Knee 1 pixel value.");
		ni_exposure3 = new MuiNumInput(
				(MuiInputee) this,
				frases,
				"Exposure Knee 2",
				(String) null,
				new RefDblVar(state.exposure3),
				new MoiConstraintDblTime(
						exp1(state, 0),
						exp1(state, 65535),
						'g'),
				new MoiStrDblTime(
						102,
						1,
						MuiStyle.intWidth,
						3,
						2,
						2),
				new MoiIncDecDbl(1),
				MuiStyle.intWidth * 5 / 8,
				-1069481984);
		ni_exposure3.setTip(frases, "For very bright pixels in Three-Slope mode, "
				+ "the additional exposure period after the pixel value "
				+ "reaches the DAC Knee 2 pixel value.");

		// Percent fields range from 0 to 100 in steps of 5. setStateConstraints turns them into
		// exposure2 or exposure3 when the matching use flag is nonzero.
		ni_exp2Percent =
				new MuiNumInput(
						(MuiInputee) this,
						frases,
						"Exposure Knee 1",
						"Exposure Knee 1, %",
						new RefDblVar(state.exp2Percent),
						new MoiConstraintDbl(0, 100),
						new MoiStrDbl(102, 0, MuiStyle.intWidth),
						new MoiIncDecDbl(5),
						MuiStyle.intWidth * 5 / 8,
						-1069481984);
		ni_exp2Percent.setTip(frases, "For bright pixels in Two-Slope or Three-Slope "
				+ "mode, the additional exposure period, expressed as a "
				+ "percentage of Exposure, after the pixel value reaches "
				+ "the DAC Knee 1 pixel value.");
		ni_exp2Percent.setUnits(frases, "%");

		ni_exp3Percent =
				new MuiNumInput(
						(MuiInputee) this,
						frases,
						"Exposure Knee 2",
						"Exposure Knee 2, %",
						new RefDblVar(state.exp3Percent),
						new MoiConstraintDbl(0, 100),
						new MoiStrDbl(102, 0, MuiStyle.intWidth),
						new MoiIncDecDbl(5),
						MuiStyle.intWidth * 5 / 8,
						-732889088);
		ni_exp3Percent.setTip(frases, "For very bright pixels in Three-Slope mode, "
				+ "the additional exposure period, expressed as a "
				+ "percentage of Exposure, after the pixel value reaches "
				+ "the DAC Knee 2 pixel value.");
		ni_exp3Percent.setUnits(frases, "%");

		// state.useExp2Percent chooses between time entry and percent entry for the first knee,
		// both in flp_exp2 and in setStateConstraints; on_useExp3Percent does the same for the
		// second knee.
		on_useExp2Percent =
				new MuiOnInput(
						(MuiInputee) this,
						new RefIntVar(state.useExp2Percent),
						-1,
						1,
						frases,
						"%",
						"Use Exposure Knee 2 %",
						true,
						true,
						48);

		on_useExp3Percent =
				new MuiOnInput(
						(MuiInputee) this,
						new RefIntVar(state.useExp3Percent),
						-1,
						1,
						frases,
						"%",
						"Use Exposure Knee 3 %",
						true,
						true,
						48);

		// setStateConstraints overwrites this choice from the data mode, so the list mainly shows
		// which channel count the mode implies.
		lst_outputMode = new MuiListInput(
				(MuiInputee) this,
				new RefIntVar(state.outputMode),
				frases,
				"Output Mode",
				MuiStyle.intWidth,
				true,
				0);
		lst_outputMode.addItem(frases, "8 Channel", 8);
		lst_outputMode.addItem(frases, "16 Channel", 16);
		lst_outputMode.fixVar();
		// Range 0 to 255 - 7 = 248, stepped by 8; the value goes unchanged to sensor register
		// 0x52.
		ni_fotMult = new MuiNumInput(
				(MuiInputee) this,
				frases,
				"FOT Multiplier",
				(String) null,
				new RefIntVar(state.fotMult),
				new MoiConstraintLongMod(0, 255 - 7, 8, 0),
				new MoiStrLong(10),
				new MoiIncDecLong(8),
				MuiStyle.intWidth,
				-1069481952);
		ni_fotMult.setTip(frases, supportTip);

		// The item values 0, 3 and 7 go into the low bits of sensor register 0x5c;
		// camDownloadState reads them back with mask 0x07.
		lst_pinD3 = new MuiListInput(
				(MuiInputee) this,
				new RefIntVar(state.pinD3),
				frases,
				"Pin D3",
				MuiStyle.intWidth,
				true,
				0);
		lst_pinD3.addItem(frases, "LVAL", 0);
		lst_pinD3.addItem(frases, "INTE_1", 3);
		lst_pinD3.addItem(frases, "CLK_OUT", 7);
		lst_pinD3.setTip(frases, "Select signal to provided on the D3 pin.");
		lst_pinD3.fixVar();

		// The item values 0, 2 and 3 go into bits 4 and up of sensor register 0x5c, next to the D3
		// value.
		lst_pinD1 = new MuiListInput(
				(MuiInputee) this,
				new RefIntVar(state.pinD1),
				frases,
				"Pin D1",
				MuiStyle.intWidth,
				true,
				0);
		lst_pinD1.addItem(frases, "DVAL", 0);
		lst_pinD1.addItem(frases, "FOT", 2);
		lst_pinD1.addItem(frases, "INTE_2", 3);
		lst_pinD1.setTip(frases, "Select signal to provided on the D1 pin.");
		lst_pinD1.fixVar();

		// 'p' and 'w' are combined with the trigger source in camUploadState to pick FPGA video
		// modes 1 to 4.
		lst_expMode =
				new MuiListInput(
						this,
						new RefIntVar(state.expMode),
						frases,
						"Exposure Mode",
						MuiStyle.intWidth,
						true,
						0);
		lst_expMode.addItem(frases, "Programmed", 'p');
		lst_expMode.addItem(frases, "Pulse Width", 'w');
		lst_expMode.setTip(
				frases,
				"In Controlled mode, whether the exposure is set by these "
						+ "controls, or set by the pulse width of the trigger "
						+ "signal.");
		lst_expMode.fixVar();

		// HDR
		lst_hdrMode =
				new MuiListInput(
						this,
						new RefIntVar(state.hdrMode),
						frases,
						"High Dynamic Range",
						MuiStyle.intWidth,
						true,
						0);
		lst_hdrMode.addItem(frases, "Disabled", 0);
		// The stored values 0, '2' and '3' map to sensor register 0x25 values 1, 2 and 3. The code
		// also handles 'i' (interleaved), which this list does not offer but camDownloadState can
		// read back from register 0x24.
		lst_hdrMode.addItem(frases, "Two-Slope", '2');
		lst_hdrMode.addItem(frases, "Three-Slope", '3');
		lst_hdrMode.fixVar();
		lst_hdrMode
				.setTip(
						frases,
						"In Two-Slope mode, brighter pixels have a shorter "
								+ "effective exposure, darker pixels have a longer"
								+ " effective exposure.\n"
								+ "In Three-Slope mode, very bright, bright, and "
								+ "dark pixels have shorter, mid-level, or longer "
								+ "effective exposure, respectively.");
		// Knee levels are percentages of the maximum pixel value. setStateConstraints keeps
		// Vlevel3 at or above Vlevel2 in three-slope mode.
		ni_Vlevel2 =
				new MuiNumInput(
						(MuiInputee) this,
						frases,
						"DAC Knee 1",
						(String) null,
						new RefDblVar(state.Vlevel2),
						new MoiConstraintDbl(0, 100),
						new MoiStrDbl(102, 0, MuiStyle.intWidth),
						new MoiIncDecDbl(5),
						MuiStyle.intWidth * 5 / 8,
						-1069481984);
		ni_Vlevel2.setUnits(frases, "%");
		ni_Vlevel2.setTip(
				frases,
				"The effective pixel value, specified as a percentage of "
						+ "maximum pixel value, at which Exposure Knee 1 has "
						+ "effect.");
		ni_Vlevel3 =
				new MuiNumInput(
						(MuiInputee) this,
						frases,
						"DAC Knee 2",
						(String) null,
						new RefDblVar(state.Vlevel3),
						new MoiConstraintDbl(0, 100),
						new MoiStrDbl(102, 0, MuiStyle.intWidth),
						new MoiIncDecDbl(5),
						MuiStyle.intWidth * 5 / 8,
						-1069481984);
		ni_Vlevel3.setUnits(frases, "%");
		ni_Vlevel3.setTip(
				frases,
				"The effective pixel value, specified as a percentage of "
						+ "maximum pixel value, at which Exposure Knee 2 has "
						+ "effect.");
			
		// Black Sun protection
		ni_blackSunLevel =
				new MuiNumInput(
						(MuiInputee) this,
						frases,
						"Black Sun Protection",
						(String) null,
						new RefIntVar(state.blackSunLevel),
						new MoiConstraintLong(0, 63),
						new MoiStrLong(10),
						new MoiIncDecLong(1),
						MuiStyle.intWidth,
						-1069481952);
		// Values 0 to 63 are sent with bit 6 set when nonzero; for example, 10 becomes 0x4A = 74,
		// and 0 goes out as 0.
		ni_blackSunLevel
				.setTip(
						frases,
						"Adjust protection for 'Black Sun' artifacts, where a "
								+ "very bright object is partially black instead "
								+ "of saturated white.  Value 0 disables "
								+ "protection, larger values offer increasing "
								+ "levels of protection but also increased "
								+ "levels of fixed pattern noise (FPN).");

		// Data Modes
		lst_dataMode.addItem(frases, "8 bit 2 tap 8 fps", 520);
		// For the first six codes the low byte is the bit depth and the value shifted right by 8
		// is the tap count, as buildConfigText reads them. For example, 2056 = 0x808 is 8 bits on
		// 8 taps, and 5132 = 0x140C is 12 bits with 20 standing for 20/3 taps.
		lst_dataMode.addItem(frases, "8 bit 8 tap 25 fps", 2056);
		lst_dataMode.addItem(frases, "10 bit 2 tap 8 fps", 522);
		lst_dataMode.addItem(frases, "10 bit 8 tap 25 fps", 2058);
		lst_dataMode.addItem(frases, "12 bit 2 tap 8 fps", 524);
		lst_dataMode.addItem(frases, "12 bit 20/3 tap 25 fps", 5132);
		lst_dataMode.addItem(frases, "8 bit 8 tap 30 fps", 1968136);
		lst_dataMode.addItem(frases, "10 bit 8 tap 30 fps", 1968138);
		lst_dataMode.fixVar();
		lst_dataMode
				.setTip(
						frases,
						"Select the data mode and, indirectly, the maximum "
								+ "frame rate.  The 8 bit 8 tap option requires "
								+ "use of Camera Link's Full mode, the 10 bit 8 "
								+ "tap and 12 bit 20/3 tap options require use "
								+ "of Camera Link's 80-Bit mode, which may not "
								+ "be supported by all frame grabbers.  The 8 "
								+ "bit 2 tap, 10 bit 2 tap, and 12 bit 2 tap "
								+ "options use Camera Link Base mode.");

		// Controlled ('s') is added to the video mode list; 'c' (free run) is the other value
		// tested throughout this class.
		lst_videoMode.addItem(frases, "Controlled", (short) 's');
		lst_videoMode
				.setTip(
						frases,
						"In Free-Run mode the camera exposure and read-out is"
								+ " free-running.  Otherwise, exposure and "
								+ "read-out are controlled by the frame grabber,"
								+ " or by an external trigger.");
		lst_videoMode.fixVar();
		lst_triggerPolarity =
				new MuiListInput(
						(MuiInputee) this,
						new RefIntVar(state.triggerPolarity),
						frases,
						"Trigger Polarity",
						MuiStyle.intWidth,
						true,
						0);
		// '+' and '-' become 0 and 1 in the FPGA trigger polarity register; setStateConstraints
		// forces '+' whenever the CC1 trigger is selected.
		lst_triggerPolarity.addItem(frases, "Rising Edge", '+');
		lst_triggerPolarity.addItem(frases, "Falling Edge", '-');
		lst_triggerPolarity
				.setTip(
						frases,
						"In Controlled mode, whether the exposure is "
								+ "triggered by a rising or falling edge of the "
								+ "trigger signal.");
		lst_triggerPolarity.fixVar();

		lst_triggerSource = new MuiListInput(
				(MuiInputee) this,
				new RefIntVar(state.triggerSource),
				frases,
				"Trigger Source",
				MuiStyle.intWidth,
				true,
				0);
		// '1' selects Camera Link CC1 and 'T' the back-panel input; camUploadState combines the
		// source with expMode into the FPGA video mode.
		lst_triggerSource.addItem(frases, "C.L.  CC1", (short) '1');
		lst_triggerSource.addItem(frases, "TRG Input", (short) 'T');
		lst_triggerSource
				.setTip(
						frases,
						"In Controlled mode, whether the Camera Link CC1 "
								+ "signal, or the TRG Input on the back panel, is "
								+ "used as the trigger.");
		lst_triggerSource.fixVar();
		// Starts unbounded above (1e99); setMuiConstraints clamps it to the exposure limits once a
		// sensor clock is known.
		ni_exposure4 = new MuiNumInput(
				(MuiInputee) this,
				frases,
				"Exposure Delta",
				(String) null,
				new RefDblVar(state.exposure4),
				new MoiConstraintDblTime(
						0,
						1.0e99,
						'g'),
				new MoiStrDblTime(
						102,
						3,
						MuiStyle.intWidth,
						3,
						2,
						2),
				new MoiIncDecDbl(1),
				MuiStyle.intWidth,
				-732889088);
		ni_exposure4
				.setTip(
						frases,
						"The difference in exposure periods in High Dynamic "
								+ "Range, Line Interleaved mode.");
		
		// Lower Noise (0) sets bit 5 of sensor register 0x53 and Lower Power (1) clears it;
		// camDownloadState reverses this.
		lst_clockGating = new MuiListInput(
				(MuiInputee) this,
				new RefIntVar(state.clockGating),
				frases,
				"Clock Gating",
				MuiStyle.intWidth,
				true,
				32);
		lst_clockGating.addItem(frases, "Lower Noise", 0);
		lst_clockGating.addItem(frases, "Lower Power", 1);
		lst_clockGating
				.setTip(
						frases,
						"Select between lower image noise and greater power "
								+ "consumption, or slightly increased image noise"
								+ " and lower power consumption.");
		lst_clockGating.fixVar();
		// Both LVDS fields accept 0 to 15 and appear on the Misc card only when the options
		// contain the option string tested in the layout below.
		ni_lvdsInput =
				new MuiNumInput(
						(MuiInputee) this,
						frases,
						"LVDS Receiver Current",
						(String) null,
						new RefIntVar(state.lvdsInput),
						new MoiConstraintLong(0, 15),
						new MoiStrLong(10),
						new MoiIncDecLong(1),
						MuiStyle.intWidth,
						-1069481952);
		ni_lvdsOutput =
				new MuiNumInput(
						(MuiInputee) this,
						frases,
						"LVDS Driver Current",
						(String) null,
						new RefIntVar(state.lvdsOutput),
						new MoiConstraintLong(0, 15),
						new MoiStrLong(10),
						new MoiIncDecLong(1),
						MuiStyle.intWidth,
						-1069481952);
		ni_lvdsOutput.setTip(frases, supportTip);
		ni_lvdsInput.setTip(frases, supportTip);
		// A tips button exists only with the CameraNoVideo option; the south panel at the end of
		// the constructor is built with or without it.
		if (cameraOptions.indexOf("CameraNoVideo") >= 0)
			btn_tips = new MuiStdBtn(
					(MuiInputee) this,
					512,
					64);

		// With on_useAdcGain in the Normal state (0), setStateConstraints overrides the ADC gain;
		// setMuiDisable then leaves the gain field inactive with second argument 3.
		on_useAdcGain =
				new MuiOnInput(
						(MuiInputee) this,
						new RefIntVar(state.useAdcGain),
						-1,
						1,
						frases,
						"Normal",
						"Default ADC Gain",
						false,
						true,
						16400);
		on_useAdcGain
				.setTip(frases, "Allow override of the ADC gain.");
		on_usePgaGain =
				new MuiOnInput(
						(MuiInputee) this,
						new RefIntVar(state.usePgaGain),
						-1,
						1,
						frases,
						"Normal",
						"Default Analog Gain",
						false,
						true,
						16400);
		on_usePgaGain
				.setTip(frases, "Allow override of the Analog gain.");

		// Ten row entries and ten column entries, so the maps use bits 0 to 9, and state.dpcRows
		// and state.dpcColumns must hold at least ten entries each.
		ni_dpcColumns = new MuiNumInput[10];
		ni_dpcRows = new MuiNumInput[10];
		for (int i = 0; i < ni_dpcRows.length; i++) {
			// Row indexes start at 2 for color sensors and at 1 for monochrome, and stop one below
			// MAXHEIGHT; the column field below uses MAXWIDTH the same way.
			ni_dpcRows[i] = new MuiNumInput(
					(MuiInputee) this,
					frases,
					"DPC Row #",
					"DPC Row " + i,
					new RefIntVar(state.dpcRows[i]),
					new MoiConstraintLong(
							state.isColor ? 2 : 1,
							state.MAXHEIGHT - 1),
					new MoiStrLong(10),
					new MoiIncDecLong(1),
					MuiStyle.intWidth * 4 / 8,
					-1069465600);
			ni_dpcColumns[i] = new MuiNumInput(
					(MuiInputee) this,
					frases,
					"DPC Column #",
					"DPC Column " + i,
					new RefIntVar(state.dpcColumns[i]),
					new MoiConstraintLong(
							state.isColor ? 2 : 1,
							state.MAXWIDTH - 1),
					new MoiStrLong(10),
					new MoiIncDecLong(1),
					MuiStyle.intWidth * 4 / 8,
					-1069465600);
			ni_dpcRows[i].setTip(frases, "An index of a sensor pixel row to be "
					+ "replaced.");
			ni_dpcColumns[i].setTip(frases,
					"An index of a sensor pixel column to be replaced.");
		}
		// One Use check box per DPC row entry, on bits 1 << i; the column map below mirrors it for
		// column entries.
		gon_dpcRowsMap = new MuiGOnInput(
				(MuiInputee) this,
				new RefIntVar(state.dpcRowsMap),
				true,
				131088);
		for (int i = 0; i < ni_dpcRows.length; i++)
			gon_dpcRowsMap.addItem(
					frases,
					"Use",
					"Use DPC Row " + i,
					1 << i,
					1 << i,
					true);
		gon_dpcColumnsMap = new MuiGOnInput(
				(MuiInputee) this,
				new RefIntVar(state.dpcColumnsMap),
				true,
				131088);
		for (int i = 0; i < ni_dpcColumns.length; i++)
			gon_dpcColumnsMap.addItem(
					frases,
					"Use",
					"Use DPC Column " + i,
					1 << i,
					1 << i,
					true);
		// Four check boxes share dpcMode: correct rows (0x01), correct columns (0x04), and the two
		// factory-list options (0x10, 0x20). Each factory option only matters when its correction
		// bit is also set.
		gon_dpcMode = new MuiGOnInput(
				(MuiInputee) this,
				new RefIntVar(state.dpcMode),
				true,
				131120);
		gon_dpcMode.addItem(frases, "Correct Rows", "Correct Rows", 0x01, 0x01, true);
		gon_dpcMode.addItem(frases, "Correct Columns", "Correct Columns", 0x04, 0x04, true);
		gon_dpcMode.setTip(frases, "Enable replacement of selected rows.", 0x01, 0x01);
		gon_dpcMode.setTip(frases, "Enable replacement of selected columns.", 0x04, 0x04);
		gon_dpcMode.addItem(frases, "w. Default List", "Use Default Row List", 0x10, 0x10, true);
		gon_dpcMode.addItem(frases, "w. Default List", "Use Default Column List", 0x20, 0x20, true);
		gon_dpcMode.setTip(frases, "Use the default row list, preset at the factory.", 0x10, 0x10);
		gon_dpcMode.setTip(frases, "Use the default columnlist, preset at the factory.", 0x20, 0x20);

		// Frame period
		ni_framePeriod = new MuiNumInput(
				(MuiInputee) this,
				frases,
				frStr,
				(String) null,
				new RefDblVar(state.framePeriod),
				new MoiConstraintDblTime(
						0,
						1.0e99,
						'g'),
				new MoiStrDblTime(
						102,
						3,
						MuiStyle.intWidth,
						131075,
						131072,
						2),
				new MoiIncDecDbl(1),
				MuiStyle.intWidth,
				-1069481984);
		// The LUT curve and the AOI canvas draw from state, and flp_panexp shows them below the
		// cards while the LUT or AOI card is current.
		cnv_lut = new LutCanvas(state);
		// Filled by buildConfigText with capture-card settings derived from the current state.
		txt_clConfig = new MuiTextAreaInput(
				(MuiInputee) this,
				frases,
				"Capture Configuration",
				new RefStringVar(""),
				10,
				(MuiStyle.intWidth * 5) / 2,
				false,
				2097187);
		txt_clConfig
				.setTip(
						frases,
						"Helpful information for configuring the capture card ("
								+ "frame grabber).");
		// Index 1 buttons save and load the state as .ini text through camExportFile and
		// camImportFile. The index 0 import button takes a .rbf firmware file, and camImportFile
		// hands index 0 to the superclass.
		btn_exportFile[1] = new ExportFileButton(
				1,
				this,
				frases,
				"Export Settings",
				MuiStyle.intWidth,
				32832,
				98,
				".ini");
		btn_importFile[1] = new ImportFileButton(
				1,
				this,
				frases,
				"Import Settings",
				MuiStyle.intWidth,
				32832,
				98,
				".ini");
		btn_exportFile[1].setTip(frases, "Save and reload camera settings.");
		btn_importFile[1].setTip(frases, "Save and reload camera settings.");
		btn_importFile[0] = new ImportFileButton(
				0,
				this,
				frases,
				"Update Firmware",
				MuiStyle.intWidth,
				32832,
				98,
				".rbf");
		// camUploadState and camDownloadState call cnv_aoi.update after changing AOI fields, so
		// the drawing follows the camera.
		cnv_aoi = new AoiCanvas(state, false, true);

		// Do mui init
		setMuiConfiguration(state, false);
		// This sequence runs only after every control exists. Configuration comes first and may
		// rebuild the data mode list; then control values are copied into state, the state is
		// forced into legal combinations, and each control's range is narrowed from the result.
		getMuiInput(state, null);
		setStateConstraints(null, state);
		setMuiConstraints(null, state);

		// Layout the components
		panport = new MuiPanel(new GridBagLayout());
		AwtX
				.gridBagAdd(
						panport,
						0,
						-1,
						1,
						1,
						GridBagConstraints.EAST,
						pck_rs232parm);
		AwtX.gridBagAdd(
				panport,
				0,
				-1,
				1,
				1,
				GridBagConstraints.EAST,
				lst_ctrlmode);
		AwtX.gridBagAdd(
				panport,
				0,
				-1,
				1,
				1,
				GridBagConstraints.EAST,
				lst_logging);
		AwtX.gridBagAdd(
				panport,
				0,
				-1,
				1,
				1,
				GridBagConstraints.EAST,
				btn_exportCommands,
				MuiStyle.getScaledVerticalInsets(25));
		// The settings export and import buttons are placed on the Port card only with the
		// CameraNoVideo option.
		if (cameraOptions.indexOf("CameraNoVideo") >= 0) {
			AwtX.gridBagAdd(
					panport,
					0,
					-1,
					1,
					1,
					GridBagConstraints.EAST,
					btn_exportFile[1]);
			AwtX.gridBagAdd(
					panport,
					0,
					-1,
					1,
					1,
					GridBagConstraints.EAST,
					btn_importFile[1]);
		}

		// This exposure panel appears under the cards through flp_panexp key 'e' on every card
		// except Port, LUT and AOI.
		MuiPanel panexp = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(
				panexp,
				0,
				-1,
				2,
				1,
				1.0,
				0.0,
				GridBagConstraints.EAST,
				GridBagConstraints.NONE,
				ni_exposure,
				new Insets(0, 0, 0, 0));
		AwtX.gridBagAdd(
				panexp,
				0,
				-1,
				2,
				1,
				1.0,
				0.0,
				GridBagConstraints.EAST,
				GridBagConstraints.HORIZONTAL,
				ni_exposure.getScrollPot(),
				new Insets(0, 0, 0, 0));
		// The 50 and 60 toggles set expMult, which rounds exposures to multiples of half a mains
		// period in setStateConstraints.
		AwtX.gridBagAdd(
				panexp,
				0,
				-1,
				2,
				1,
				GridBagConstraints.EAST,
				GridBagConstraints.NONE,
				new MuiFlowPanel(on_expMult50, on_expMult60));

		// Timing & Trigger
		MuiPanel pantime = new MuiPanel(new GridBagLayout());
		AwtX
				.gridBagAdd(
						pantime,
						0,
						-1,
						2,
						1,
						GridBagConstraints.EAST,
						lst_videoMode);
		AwtX
				.gridBagAdd(
						pantime,
						0,
						-1,
						2,
						1,
						GridBagConstraints.EAST,
						lst_expMode);
		AwtX
				.gridBagAdd(
						pantime,
						0,
						-1,
						2,
						1,
						GridBagConstraints.EAST,
						lst_triggerSource);
		AwtX
				.gridBagAdd(
						pantime,
						0,
						-1,
						2,
						1,
						GridBagConstraints.EAST,
						lst_triggerPolarity);
		AwtX
				.gridBagAdd(
						pantime,
						1,
						-1,
						1,
						1,
						GridBagConstraints.EAST,
						ni_framePeriod);
		AwtX
				.gridBagAdd(
						pantime,
						0,
						-1,
						1,
						1,
						GridBagConstraints.EAST,
						on_frameRateMax);
		AwtX
				.gridBagAdd(
						pantime,
						0,
						-1,
						2,
						1,
						GridBagConstraints.EAST,
						on_macroExposure);

		// Data
		MuiPanel pandata = new MuiPanel(new GridBagLayout());
		AwtX
				.gridBagAdd(
						pandata,
						0,
						-1,
						2,
						1,
						GridBagConstraints.EAST,
						lst_dataMode);
		AwtX
				.gridBagAdd(
						pandata,
						0,
						-1,
						2,
						1,
						GridBagConstraints.EAST,
						lst_interfaceConfig);
		AwtX
				.gridBagAdd(
						pandata,
						0,
						-1,
						2,
						1,
						GridBagConstraints.EAST,
						lst_subsample);
		AwtX
				.gridBagAdd(
						pandata,
						0,
						-1,
						2,
						1,
						GridBagConstraints.EAST,
						lst_scanDirection);
		AwtX
				.gridBagAdd(
						pandata,
						0,
						-1,
						2,
						1,
						GridBagConstraints.EAST,
						lst_testData);

		// Gain & Dark Level
		MuiPanel pangrgb = new MuiPanel(new GridBagLayout());
		// The gain card places each Default check box in column 1 beside its gain field in column
		// 0, at explicit rows 0 and 1.
		AwtX.gridBagAdd(
				pangrgb,
				1,
				0,
				1,
				1,
				1.0,
				0.0,
				GridBagConstraints.WEST,
				on_usePgaGain,
				MuiStyle.getScaledVerticalInsets(25));
		AwtX.gridBagAdd(
				pangrgb,
				0,
				-1,
				1,
				1,
				1.0,
				0.0,
				GridBagConstraints.EAST,
				ni_anagainrgb[0]);
		AwtX.gridBagAdd(
				pangrgb,
				1,
				1,
				1,
				1,
				1.0,
				0.0,
				GridBagConstraints.WEST,
				on_useAdcGain,
				MuiStyle.getScaledVerticalInsets(25));
		AwtX.gridBagAdd(
				pangrgb,
				0,
				1,
				1,
				1,
				1.0,
				0.0,
				GridBagConstraints.EAST,
				ni_diggainrgb[0],
				MuiStyle.getScaledVerticalInsets(25));
		AwtX.gridBagAdd(
				pangrgb,
				0,
				-1,
				2,
				1,
				1.0,
				0.0,
				GridBagConstraints.EAST,
				GridBagConstraints.HORIZONTAL,
				ni_diggainrgb[0].getScrollPot(),
				new Insets(0, 0, 0, 0));
		AwtX.gridBagAdd(
				pangrgb,
				0,
				-1,
				1,
				1,
				1.0,
				0.0,
				GridBagConstraints.EAST,
				ni_digblackrgb[0],
				MuiStyle.getScaledVerticalInsets(25));
		AwtX.gridBagAdd(
				pangrgb,
				0,
				-1,
				2,
				1,
				1.0,
				0.0,
				GridBagConstraints.EAST,
				GridBagConstraints.HORIZONTAL,
				ni_digblackrgb[0].getScrollPot(),
				new Insets(0, 0, 0, 0));

		// LUT page
		MuiPanel panlut2 = new MuiPanel(new GridBagLayout());
		MuiPanel panlut1 = new MuiPanel(new GridBagLayout());
		MuiPanel panlut = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(
				panlut,
				0,
				-1,
				2,
				1,
				1.0,
				0.0,
				GridBagConstraints.EAST,
				lst_lutEnable);
		AwtX.gridBagAdd(
				panlut,
				0,
				-1,
				2,
				1,
				1.0,
				0.0,
				GridBagConstraints.EAST,
				lst_lutLoadEnable);

		AwtX.gridBagAdd(
				panlut,
				0,
				-1,
				2,
				1,
				1.0,
				0.0,
				GridBagConstraints.EAST,
				lst_lutLoadType,
				MuiStyle.getScaledVerticalInsets(50));
		AwtX.gridBagAdd(
				panlut,
				0,
				-1,
				1,
				1,
				1.0,
				0.0,
				GridBagConstraints.EAST,
				ni_lutLoadGamma,
				MuiStyle.getScaledVerticalInsets(50));
		AwtX.gridBagAdd(
				panlut,
				1,
				-1,
				1,
				1,
				1.0,
				0.0,
				GridBagConstraints.EAST,
				new Label(""),
				MuiStyle.getScaledVerticalInsets(50));

		AwtX.gridBagAdd(
				panlut,
				1,
				-1,
				1,
				1,
				1.0,
				0.0,
				GridBagConstraints.EAST,
				ni_lutKnee0);
		AwtX.gridBagAdd(
				panlut,
				1,
				-1,
				1,
				1,
				1.0,
				0.0,
				GridBagConstraints.EAST,
				ni_lutKnee1);
		AwtX
				.gridBagAdd(
						panlut,
						0,
						-1,
						1,
						1,
						1.0,
						0.0,
						GridBagConstraints.EAST,
						ni_lutKneeValue0);
		AwtX
				.gridBagAdd(
						panlut,
						0,
						-1,
						1,
						1,
						1.0,
						0.0,
						GridBagConstraints.EAST,
						ni_lutKneeValue1);

		AwtX.gridBagAdd(
				panlut,
				1,
				-1,
				1,
				1,
				1.0,
				0.0,
				GridBagConstraints.EAST,
				new Label(""));
		AwtX.gridBagAdd(
				panlut,
				0,
				-1,
				1,
				1,
				1.0,
				0.0,
				GridBagConstraints.EAST,
				ni_lutKneeValue2);
		// panlut3 holds only the LUT curve and is shown under the cards when the LUT card is
		// current.
		MuiPanel panlut3 = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(
				panlut3,
				0,
				-1,
				2,
				2,
				1.0,
				0,
				GridBagConstraints.EAST,
				cnv_lut,
				MuiStyle.getScaledVerticalInsets(100));

		// Misc
		MuiPanel panmisc = new MuiPanel(new GridBagLayout());
		// Power, Output Mode and the two pin lists are added only for CMV models; the other Misc
		// controls appear for every model.
		if (isCMV)
			AwtX.gridBagAdd(
					panmisc,
					0,
					-1,
					2,
					1,
					GridBagConstraints.EAST,
					lst_power);
		AwtX.gridBagAdd(
				panmisc,
				0,
				-1,
				2,
				1,
				GridBagConstraints.EAST,
				ni_blackSunLevel);
		AwtX.gridBagAdd(
				panmisc,
				0,
				-1,
				2,
				1,
				GridBagConstraints.EAST,
				ni_fotMult);
		AwtX.gridBagAdd(
				panmisc,
				0,
				-1,
				2,
				1,
				GridBagConstraints.EAST,
				lst_clockGating);

		// The LVDS current fields are shown only when cameraOptions contains the option string
		// tested here.
		if (cameraOptions.indexOf("EpixMode") >= 0) {
			AwtX.gridBagAdd(
					panmisc,
					0,
					-1,
					2,
					1,
					GridBagConstraints.EAST,
					ni_lvdsInput);
			AwtX.gridBagAdd(
					panmisc,
					0,
					-1,
					2,
					1,
					GridBagConstraints.EAST,
					ni_lvdsOutput);
		}
		if (isCMV) {
			AwtX.gridBagAdd(
					panmisc,
					0,
					-1,
					2,
					1,
					GridBagConstraints.EAST,
					lst_outputMode);
		}
		if (isCMV) {
			AwtX.gridBagAdd(
					panmisc,
					0,
					-1,
					2,
					1,
					GridBagConstraints.EAST,
					lst_pinD3);
			AwtX.gridBagAdd(
					panmisc,
					0,
					-1,
					2,
					1,
					GridBagConstraints.EAST,
					lst_pinD1);
		}
		// The firmware update button sits on the Misc card for every model.
		AwtX.gridBagAdd(
				panmisc,
				0,
				-1,
				2,
				1,
				GridBagConstraints.EAST,
				btn_importFile[0],
				MuiStyle.getScaledVerticalInsets());
		// btn_save and btn_load are placed only when they are non-null.
		if (btn_save != null)
			AwtX.gridBagAdd(
					panmisc,
					0,
					-1,
					2,
					1,
					GridBagConstraints.EAST,
					btn_save);
		if (btn_load != null)
			AwtX.gridBagAdd(
					panmisc,
					0,
					-1,
					2,
					1,
					GridBagConstraints.EAST,
					btn_load);

		// Regs
		panregs = new MuiPanel(new GridBagLayout());
		// The register address and data fields, plus read, write and dump buttons, appear under a
		// Regs card only when one of the option strings tested near the end is present.
		AwtX.gridBagAdd(
				panregs,
				0,
				-1,
				4,
				1,
				1.0,
				0.0,
				GridBagConstraints.EAST,
				ni_rawadrs);
		AwtX.gridBagAdd(
				panregs,
				0,
				-1,
				4,
				1,
				1.0,
				0.0,
				GridBagConstraints.EAST,
				ni_rawdata);
		MuiPanel panrawb = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(
				panrawb,
				0,
				-1,
				3,
				1,
				1.0,
				0.0,
				GridBagConstraints.EAST,
				btn_rawread,
				MuiStyle.getScaledVerticalInsets());
		AwtX.gridBagAdd(
				panrawb,
				3,
				-1,
				1,
				1,
				1.0,
				0.0,
				GridBagConstraints.EAST,
				on_autoReadReg,
				MuiStyle.getScaledVerticalInsets());
		AwtX.gridBagAdd(
				panrawb,
				0,
				-1,
				3,
				1,
				1.0,
				0.0,
				GridBagConstraints.EAST,
				btn_rawwrite);
		AwtX.gridBagAdd(
				panrawb,
				3,
				-1,
				1,
				1,
				1.0,
				0.0,
				GridBagConstraints.EAST,
				on_autoRiteReg);
		AwtX.gridBagAdd(
				panrawb,
				0,
				-1,
				3,
				1,
				1.0,
				0.0,
				GridBagConstraints.EAST,
				btn_rawdump,
				MuiStyle.getScaledVerticalInsets());
		AwtX.gridBagAdd(
				panregs,
				0,
				-1,
				4,
				3,
				1.0,
				0.0,
				GridBagConstraints.EAST,
				panrawb);

		MuiPanel panhdr = new MuiPanel(new GridBagLayout());

		// Each knee row is a flip holding both its time field and its percent field, so switching
		// use flags swaps the visible field without changing the layout.
		flp_exp2 = new MuiFlip();
		flp_exp2.addFlip('s', ni_exposure2);
		flp_exp2.addFlip('%', ni_exp2Percent);
		flp_exp3 = new MuiFlip();
		flp_exp3.addFlip('s', ni_exposure3);
		flp_exp3.addFlip('%', ni_exp3Percent);
		AwtX.gridBagAdd(
				panhdr,
				0,
				-1,
				2,
				1,
				GridBagConstraints.EAST,
				lst_hdrMode,
				MuiStyle.getScaledVerticalInsets(0, 50));
		AwtX.gridBagAdd(
				panhdr,
				0,
				-1,
				1,
				1,
				1.0,
				0.0,
				GridBagConstraints.EAST,
				flp_exp2);
		AwtX.gridBagAdd(
				panhdr,
				1,
				-1,
				1,
				1,
				GridBagConstraints.EAST,
				on_useExp2Percent);
		AwtX.gridBagAdd(
				panhdr,
				0,
				-1,
				1,
				1,
				1.0,
				0.0,
				GridBagConstraints.EAST,
				flp_exp3);
		AwtX.gridBagAdd(
				panhdr,
				1,
				-1,
				1,
				1,
				GridBagConstraints.EAST,
				on_useExp3Percent);
		AwtX.gridBagAdd(
				panhdr,
				0,
				-1,
				1,
				1,
				GridBagConstraints.EAST,
				ni_Vlevel2);
		AwtX.gridBagAdd(
				panhdr,
				0,
				-1,
				1,
				1,
				GridBagConstraints.EAST,
				ni_Vlevel3);

		// AOI
		MuiPanel panuaoi = new MuiPanel(new GridBagLayout());
		// AOI left and width span three rows each, and every AOI adds a top row, a Use check box
		// and a height row.
		AwtX.gridBagAdd(
				panuaoi,
				0,
				-1,
				2,
				3,
				GridBagConstraints.EAST,
				ni_aoiLeft);
		AwtX.gridBagAdd(
				panuaoi,
				0,
				-1,
				2,
				3,
				GridBagConstraints.EAST,
				ni_aoiWidth,
				MuiStyle.getScaledVerticalInsets(0, 50));
		for (int i = 0; i < ni_aoiTops.length; i++) {
			AwtX.gridBagAdd(
					panuaoi,
					0,
					-1,
					2,
					3,
					GridBagConstraints.EAST,
					ni_aoiTops[i],
					MuiStyle.getScaledVerticalInsets(25));
			// Each AOI's Use check box goes in column 2 at explicit row 6*i + 7 and spans 6 rows,
			// beside that AOI's appended top and height rows.
			AwtX.gridBagAdd(
					panuaoi,
					2,
					6 + i * 6 + 1,
					1,
					6,
					GridBagConstraints.EAST,
					gon_aoiMap.getComponent1(1 << i, 1 << i),
					MuiStyle.getScaledVerticalInsets(25));
			AwtX.gridBagAdd(
					panuaoi,
					0,
					-1,
					2,
					3,
					GridBagConstraints.EAST,
					ni_aoiHeights[i]);
		}
		MuiPanel panaoi = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(
				panaoi,
				0,
				-1,
				2,
				2,
				GridBagConstraints.CENTER,
				cnv_aoi,
				MuiStyle.getScaledVerticalInsets(50));

		// Test
		pantest = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(
				pantest,
				0,
				-1,
				2,
				1,
				GridBagConstraints.EAST,
				lst_test);
		AwtX.gridBagAdd(
				pantest,
				0,
				-1,
				2,
				1,
				GridBagConstraints.EAST,
				btn_camCommand[15]);

		// Info
		paninfo = new MuiPanel(new GridBagLayout());
		// panfield stays null unless the CameraNoVideo option is present; that decides whether the
		// Info card becomes a nested card set.
		MuiPanel panfield = null;
		AwtX.gridBagAdd(
				paninfo,
				0,
				-1,
				2,
				1,
				GridBagConstraints.EAST,
				ni_sensorClkFreq);
		AwtX.gridBagAdd(
				paninfo,
				0,
				-1,
				2,
				1,
				GridBagConstraints.EAST,
				ni_camLinkClkFreq);
		AwtX.gridBagAdd(
				paninfo,
				0,
				-1,
				2,
				1,
				GridBagConstraints.EAST,
				txt_infoFpgaVersion);
		AwtX.gridBagAdd(
				paninfo,
				0,
				-1,
				2,
				1,
				GridBagConstraints.EAST,
				txt_infoName,
				MuiStyle.getScaledVerticalInsets(50));
		AwtX
				.gridBagAdd(
						paninfo,
						0,
						-1,
						2,
						1,
						GridBagConstraints.EAST,
						txt_infoVersion);
		AwtX.gridBagAdd(
				paninfo,
				0,
				-1,
				2,
				1,
				GridBagConstraints.EAST,
				txt_infoSerial);
		AwtX.gridBagAdd(
				paninfo,
				0,
				-1,
				2,
				1,
				GridBagConstraints.EAST,
				txt_infoSensorSerial);
		AwtX.gridBagAdd(
				paninfo,
				0,
				-1,
				2,
				1,
				GridBagConstraints.EAST,
				txt_infoFpgaInfo,
				MuiStyle.getScaledVerticalInsets(50));
		AwtX.gridBagAdd(
				paninfo,
				0,
				-1,
				2,
				1,
				GridBagConstraints.EAST,
				txt_infoFpgaStat);
		AwtX
				.gridBagAdd(
						paninfo,
						0,
						-1,
						2,
						1,
						GridBagConstraints.EAST,
						ni_sensorTemp);
		AwtX
				.gridBagAdd(
						paninfo,
						0,
						-1,
						2,
						1,
						GridBagConstraints.EAST,
						btn_camCommand[0]);
		AwtX
				.gridBagAdd(
						paninfo,
						0,
						-1,
						2,
						1,
						GridBagConstraints.EAST,
						btn_camStatus[0]);
		if (cameraOptions.indexOf("CameraNoVideo") >= 0) {
			panfield = new MuiPanel(new GridBagLayout());
			AwtX.gridBagAdd(
					panfield,
					0,
					-1,
					2,
					8,
					GridBagConstraints.EAST,
					GridBagConstraints.HORIZONTAL,
					txt_clConfig);
		}
		MuiPanel panpan = new MuiPanel(new GridBagLayout());
		MuiPanel panpan1 = new MuiPanel(new GridBagLayout());
		// The DPC card shows Correct Rows next to its factory-list option, then Correct Columns
		// next to its own, in two columns.
		AwtX.gridBagAdd(
				panpan1,
				0,
				-1,
				1,
				1,
				GridBagConstraints.EAST,
				gon_dpcMode.getComponent1(0x1, 0x1));
		AwtX.gridBagAdd(
				panpan1,
				1,
				-1,
				1,
				1,
				GridBagConstraints.EAST,
				gon_dpcMode.getComponent1(0x10, 0x10));
		AwtX.gridBagAdd(
				panpan1,
				0,
				-1,
				1,
				1,
				GridBagConstraints.EAST,
				gon_dpcMode.getComponent1(0x4, 0x4));
		AwtX.gridBagAdd(
				panpan1,
				1,
				-1,
				1,
				1,
				GridBagConstraints.EAST,
				gon_dpcMode.getComponent1(0x20, 0x20));
		MuiPanel panpan2 = new MuiPanel(new GridBagLayout());
		// Row entries come first, then column entries, each beside its Use check box; the list is
		// wrapped in a scroll panel below.
		for (int i = 0; i < ni_dpcRows.length; i++) {
			AwtX.gridBagAdd(
					panpan2,
					0,
					-1,
					1,
					1,
					GridBagConstraints.EAST,
					ni_dpcRows[i]);
			AwtX.gridBagAdd(
					panpan2,
					1,
					-1,
					1,
					1,
					GridBagConstraints.EAST,
					gon_dpcRowsMap.getComponent1(1 << i, 1 << i));
		}
		for (int i = 0; i < ni_dpcColumns.length; i++) {
			AwtX.gridBagAdd(
					panpan2,
					0,
					-1,
					1,
					1,
					GridBagConstraints.EAST,
					ni_dpcColumns[i]);
			AwtX.gridBagAdd(
					panpan2,
					1,
					-1,
					1,
					1,
					GridBagConstraints.EAST,
					gon_dpcColumnsMap.getComponent1(1 << i, 1 << i));
		}
		AwtX.gridBagAdd(
				panpan,
				0,
				-1,
				2,
				1,
				GridBagConstraints.EAST,
				panpan1,
				MuiStyle.getScaledVerticalInsets(0, 25));
		AwtX.gridBagAdd(
				panpan,
				0,
				-1,
				2,
				1,
				GridBagConstraints.EAST,
				GridBagConstraints.HORIZONTAL,
				new MuiScrollPanel(panpan2, 0, 3));
		
		MuiPanel panupload = new MuiPanel(new GridBagLayout());
		// setMuiDisable and showAndTell test the card names given here ("Port", "LUT", "AOI"), and
		// the firmware upload switches to "Upload".
		card = new MuiCard(this, 589824);
		card.addCard(frases, "Port", "CamPort", "Communication", panport);
		card.addCard(frases, "Gain", "CamGain", "Gain & Dark Level", pangrgb);
		card.addCard(frases, "Timing", "CamTiming", "Timing & Trigger", pantime);
		card.addCard(frases, "Data", "CamData", "Data", pandata);

		card.addCard(
									frases,
									"AOI",
									"CamAOI",
									"Area of Interest",
									new MuiScrollPanel(
										panuaoi,
										0,
										3));
		card.addCard(frases, "HDR", "CamHDR", "High Dynamic Range", panhdr);
		card.addCard(
								frases,
								"DPC",
								"CamDPC",
								"Defect Pixel Correction",
								panpan);
		card.addCard(frases, "LUT", "CamLUT", "Lookup Table", panlut);
		card.addCard(frases, "Misc", "CamMisc", "Miscellaneous", panmisc);
		// With the capture configuration panel present, Info becomes a two-card set: camera
		// information and Camera Link capture settings.
		if (panfield != null) {
			MuiCard cardCameraInfo =
					new MuiCard(917504);
			cardCameraInfo
					.addCard(
							frases,
							"Camera",
							"CamInfoCamera",
							new MuiScrollPanel(paninfo, 0, 3),
							"Camera Information");
			cardCameraInfo.addCard(frases, "CLCC", "CamInfoCLCC", panfield,
					"Camera Link Capture Configuration");
			card.addCard(frases, "Info", "CamInfo", cardCameraInfo);
		} else
			card.addCard(
									frases,
									"Info",
									"CamInfo",
									new MuiScrollPanel(
										paninfo,
										0,
										3),
									"Information");
		// Register and diagnostics cards are added only when cameraOptions contains the option
		// strings tested here.
		if (cameraOptions.indexOf("EpixMode") >= 0) {
			card.addCard(frases, "Regs", "CamRegs", "Sensor Registers", panregs);
			card.addCard(frases, "Test", "CamTest", "Diagnostics", pantest);
		}
		if (cameraOptions.indexOf("SensorPeekPoke") >= 0)
			card.addCard(frases, "Regs", "CamRegs", "Sensor Registers", panregs);

		// The Upload card holds an empty panel; the firmware thread switches to it and disables
		// the cards while sending.
		card.addCard(frases, "Upload", null, null, panupload, null);

		// Panel with the card on the top and the info at the bottom
		flp_panexp = new MuiFlip();
		// Keys: 0 is a blank panel, 'e' the exposure box, 'l' the LUT curve and 'a' the AOI
		// canvas; setMuiDisable chooses among them from the current card name.
		flp_panexp.addFlip(0, new MuiPanel());
		flp_panexp
				.addFlip(
						'e',
						new MuiBox1(
								frases,
								"Exposure",
								panexp,
								3407872,
								0.5));
		flp_panexp.addFlip('l', panlut3);
		flp_panexp.addFlip('a', panaoi);

		// Cards go on top, the flip panel in the center and the status strip (with the tips button
		// when present) at the bottom.
		swingSetLayout(new BorderLayout());
		swingAdd("North", card);
		swingAdd("Center", flp_panexp);
		if (btn_tips != null)
			swingAdd(
					"South",
					new MuiBox1(
							new MuiBorderPanel(null, null, pan_status, btn_tips, null),
							3407872));
		else
			swingAdd(
					"South",
					new MuiBox1(
							pan_status,
							3407872));
		if ((flags & NOSHOWANDTELL) == 0)
			showAndTell();
	}

	/**
	 * Refreshes which controls are active and opens the serial channel. If the channel is open or
	 * offline while the Port card is still current, it moves to the Gain card with the exposure
	 * box below. An IllegalArgumentException from the card lookups is ignored.
	 */
	public void showAndTell() {
		setMuiDisable(state);
		openChannel();
		try {
			if (isChannelOpenOrOffline() && card.getCurrentCardName().equals("Port")) {
				card.setCard("Gain");
				flp_panexp.setFlip('e');
			}
		} catch (IllegalArgumentException ex) {
		}
	}

	/**
	 * Collects settings text from the lower flip panel and from every card, leaving out the
	 * exposure multiplier and macro toggles and the port and register panels. The loop has no end
	 * test: getCardComponent throws IllegalArgumentException past the last card, which ends it.
	 */
	protected void harvestCameraSettings(
			RefString rs,
			Object[] params) {
		Component[] deleteList =
				{
						on_expMult50,
						on_expMult60,
						on_macroExposure,
						panport,
						panregs };

		snapSettings(rs, params, flp_panexp, deleteList);
		try {
			for (int i = 0; true; i++)
				snapSettings(
						rs,
						params,
						card.getCardComponent(i),
						deleteList);
		} catch (IllegalArgumentException ex) {
		}

	}

	/**
	 * Sets each control active or inactive from the channel state and from the settings it depends
	 * on, then picks the lower flip panel and the knee flips. The superclass runs first, and this
	 * method then overrides the activity of shared controls such as the gains and exposure.
	 */
	protected void setMuiDisable(CameraState newState) {
		SiliconVideoCMV20000State state =
				(SiliconVideoCMV20000State) newState;

		// open also holds when working offline, so the controls stay editable without a connected
		// camera.
		boolean open = isChannelOpenOrOffline();
		boolean online = isChannelOpen();
		super.setMuiDisable(state);
		// Skips the subclass controls while they are not yet built; the trigger, gain and exposure
		// settings after this block use inherited or early controls.
		if (on_useAdcGain != null) {

			btn_importFile[1].setActive(open, 0);
			btn_exportFile[1].setActive(open, 0);
			on_useAdcGain.setActive(open, 0);
			on_usePgaGain.setActive(open, 0);
			ni_fotMult.setActive(open, 0);
			ni_lvdsInput.setActive(open, 0);
			ni_lvdsOutput.setActive(open, 0);
			// Knee levels apply only to programmed exposure in two-slope or three-slope mode; the
			// second knee level requires three-slope.
			ni_Vlevel2.setActive(
					open
							&& state.expMode == 'p'
							&& (state.hdrMode == '2' || state.hdrMode == '3'),
					0);
			ni_Vlevel3
					.setActive(
							open
									&& state.expMode == 'p'
									&& state.hdrMode == '3',
							0);
			ni_blackSunLevel.setActive(open, 0);
			lst_hdrMode.setActive(open, 0);

			// Exactly one of the time field and the percent field for each knee is active, chosen
			// by the use flag, and both are inactive outside the matching HDR mode.
			ni_exposure2.setActive(
					open
							&& state.expMode == 'p'
							&& state.useExp2Percent == 0
							&& (state.hdrMode == '2' || state.hdrMode == '3'),
					0);
			ni_exposure3
					.setActive(
							open
									&& state.expMode == 'p'
									&& state.useExp3Percent == 0
									&& state.hdrMode == '3',
							0);
			// The exposure delta applies only in interleaved mode ('i').
			ni_exposure4.setActive(
					open
							&& state.expMode == 'p'
							&& state.hdrMode == 'i',
					0);
			ni_exp2Percent.setActive(
					open
							&& state.expMode == 'p'
							&& state.useExp2Percent != 0
							&& (state.hdrMode == '2' || state.hdrMode == '3'),
					0);
			ni_exp3Percent
					.setActive(
							open
									&& state.expMode == 'p'
									&& state.useExp3Percent != 0
									&& state.hdrMode == '3',
							0);
			on_useExp2Percent.setActive(
					open
							&& state.expMode == 'p'
							&& (state.hdrMode == '2' || state.hdrMode == '3'),
					0);
			on_useExp3Percent
					.setActive(
							open
									&& state.expMode == 'p'
									&& state.hdrMode == '3',
							0);
			lst_power.setActive(open, 0);
			lst_outputMode.setActive(open, 0);
			lst_clockGating.setActive(open, 0);
			lst_pinD3.setActive(open, 0);
			lst_pinD1.setActive(open, 0);
			lst_testData.setActive(open, 0);
			gon_aoiMap.setActive(open, 0);

			// All DPC options need FPGA version 4 or later; infoFpgaVersN is -1 when the version
			// text was not hexadecimal.
			gon_dpcMode.setActive1(0x10, 0x10,
					open && state.infoFpgaVersN >= 4, 0);
			gon_dpcMode.setActive1(0x20, 0x20,
					open && state.infoFpgaVersN >= 4, 0);
			gon_dpcMode.setActive1(0x01, 0x01,
					open && state.infoFpgaVersN >= 4, 0);
			gon_dpcMode.setActive1(0x04, 0x04,
					open && state.infoFpgaVersN >= 4, 0);
			// A map is editable only while its correction bit is set and its factory-list bit is
			// clear, since the factory list would overwrite it.
			gon_dpcColumnsMap.setActive(
					open
							&& state.infoFpgaVersN >= 4
							&& (state.dpcMode & 0x04) != 0
							&& (state.dpcMode & 0x20) == 0,
					0);
			gon_dpcRowsMap.setActive(
					open
							&& state.infoFpgaVersN >= 4
							&& (state.dpcMode & 0x01) != 0
							&& (state.dpcMode & 0x10) == 0,
					0);
			// Each entry is editable when its map bit is set, correction is on and the factory
			// list is off. With the factory list on, the entry is inactive with second argument 3.
			// For example, dpcMode 0x11 gives enabled row entries the 3, and every column entry 0,
			// since bit 0x04 is clear.
			for (int i = 0; i < ni_dpcRows.length; i++) {
				ni_dpcColumns[i].setActive(
						open
								&& state.infoFpgaVersN >= 4
								&& (state.dpcColumnsMap & (1 << i)) != 0
								&& (state.dpcMode & 0x04) != 0
								&& (state.dpcMode & 0x20) == 0,
						open
								&& state.infoFpgaVersN >= 4
								&& (state.dpcColumnsMap & (1 << i)) != 0
								&& (state.dpcMode & 0x04) != 0
								&& (state.dpcMode & 0x20) != 0
								? 3
								: 0);
				ni_dpcRows[i].setActive(
						open
								&& state.infoFpgaVersN >= 4
								&& (state.dpcRowsMap & (1 << i)) != 0
								&& (state.dpcMode & 0x01) != 0
								&& (state.dpcMode & 0x10) == 0,
						open
								&& state.infoFpgaVersN >= 4
								&& (state.dpcRowsMap & (1 << i)) != 0
								&& (state.dpcMode & 0x01) != 0
								&& (state.dpcMode & 0x10) != 0
								? 3
								: 0);
			}
			for (int i = 0; i < ni_aoiHeights.length; i++) {
				ni_aoiHeights[i]
						.setActive(
								open && (state.aoiMap & (1 << i)) != 0,
								0);
				ni_aoiTops[i]
						.setActive(
								open && (state.aoiMap & (1 << i)) != 0,
								0);
			}


		}
		// Frame rate settings matter only in free run ('c'). The period field is editable only
		// when the maximum-rate toggle is off, and it gets second argument 4 in free run either
		// way.
		on_frameRateMax.setActive(
				open && state.videoMode == 'c',
				0);
		ni_framePeriod
				.setActive(
						open
								&& state.videoMode == 'c'
								&& state.frameRateMax == 0,
						open
								&& state.videoMode == 'c'
								? 4
								: 0);
		// Exposure mode and trigger source apply only to Controlled video ('s'). Polarity also
		// needs the TRG input, because the CC1 trigger is forced to rising edge.
		lst_expMode
				.setActive(
						open
								&& state.videoMode == 's',
						0);
		lst_triggerPolarity
				.setActive(
						open
								&& state.videoMode == 's'
								&& state.triggerSource == 'T',
						0);
		lst_triggerSource
				.setActive(
						open
								&& state.videoMode == 's',
						0);
		// Subsampling is locked in interleaved HDR, where setStateConstraints forces it to 0x101.
		lst_subsample.setActive(open
				&& state.hdrMode != 'i',
				0);
		// Each gain field is editable only when its Default box is off; with the box on it is
		// inactive with second argument 3.
		ni_anagainrgb[0]
				.setActive(
						open && state.usePgaGain == 1,
						open && state.usePgaGain == 0
								? 3
								: 0);
		ni_diggainrgb[0]
				.setActive(
						open && state.useAdcGain == 1,
						open && state.useAdcGain == 0
								? 3
								: 0);
		ni_digblackrgb[0].setActive(open, 0);
		// Left and width are never editable; they get second argument 3 when the channel is open.
		ni_aoiWidth.setActive(false, open ? 3 : 0);
		ni_aoiLeft.setActive(false, open ? 3 : 0);
		ni_exposure
				.setActive(
						open && state.expMode == 'p',
						0);
		on_expMult50.setActive(
				open && state.expMode == 'p',
				0);
		on_expMult60.setActive(
				open && state.expMode == 'p',
				0);
		// Macro exposure applies in free run or with programmed exposure, the same cases in which
		// expLimits caps the exposure by the frame time.
		on_macroExposure.setActive(
				open
						&& (state.videoMode == 'c' || state.expMode == 'p'),
				0);
		// The lower panel follows the current card: blank for Port, the curve for LUT, the AOI
		// drawing for AOI and the exposure box otherwise. A card-name lookup that throws
		// IllegalArgumentException leaves it unchanged.
		try {
			if (card.getCurrentCardName().equals("Port"))
				flp_panexp.setFlip(0);
			else if (card.getCurrentCardName().equals("LUT"))
				flp_panexp.setFlip('l');
			else if (card.getCurrentCardName().equals("AOI"))
				flp_panexp.setFlip('a');
			else
				flp_panexp.setFlip('e');
		} catch (IllegalArgumentException ex) {
		}
		// flp_exp2 is null only before the constructor builds it; the knee flips show the percent
		// field whenever the matching use flag is nonzero.
		if (flp_exp2 != null) {
			flp_exp2.setFlip((state.useExp2Percent != 0 ? '%' : 's'));
			flp_exp3.setFlip((state.useExp3Percent != 0 ? '%' : 's'));
		}
	}

	/**
	 * Copies every subclass control's current value into state, then lets the superclass copy its
	 * own controls. The null guard skips the subclass part while its controls do not exist.
	 */
	protected void getMuiInput(CameraState newState, Object obj) {
		SiliconVideoCMV20000State state =
				(SiliconVideoCMV20000State) newState;

		if (on_useAdcGain != null) {
			state.useAdcGain = on_useAdcGain.getTheVar().get();
			state.usePgaGain = on_usePgaGain.getTheVar().get();
			state.fotMult = ((RefInt) ni_fotMult.getTheVar()).get();

			state.lvdsOutput =
					((RefInt) ni_lvdsOutput.getTheVar()).get();
			state.lvdsInput =
					((RefInt) ni_lvdsInput.getTheVar()).get();
			state.Vlevel2 = ((RefDbl) ni_Vlevel2.getTheVar()).get();
			state.Vlevel3 = ((RefDbl) ni_Vlevel3.getTheVar()).get();
			state.blackSunLevel =
					((RefInt) ni_blackSunLevel.getTheVar()).get();
			// The AOI and DPC loops rely on the state arrays being at least as long as the control
			// arrays built in the constructor.
			for (int i = 0; i < ni_aoiHeights.length; i++) {
				state.aoiTops[i] =
						((RefInt) ni_aoiTops[i].getTheVar()).get();
				state.aoiHeights[i] =
						((RefInt) ni_aoiHeights[i].getTheVar()).get();
			}
			for (int i = 0; i < ni_dpcRows.length; i++) {
				state.dpcRows[i] =
						((RefInt) ni_dpcRows[i].getTheVar()).get();
				state.dpcColumns[i] =
						((RefInt) ni_dpcColumns[i].getTheVar()).get();
			}
			state.dpcColumnsMap = gon_dpcColumnsMap.getTheVar().get();
			state.dpcRowsMap = gon_dpcRowsMap.getTheVar().get();
			state.dpcMode = gon_dpcMode.getTheVar().get();
			state.exposure2 =
					((RefDbl) ni_exposure2.getTheVar()).get();
			state.exposure3 =
					((RefDbl) ni_exposure3.getTheVar()).get();
			state.exposure4 =
					((RefDbl) ni_exposure4.getTheVar()).get();
			state.exp2Percent =
					((RefDbl) ni_exp2Percent.getTheVar()).get();
			state.exp3Percent =
					((RefDbl) ni_exp3Percent.getTheVar()).get();
			state.expMode = lst_expMode.getTheVar().get();
			state.power = lst_power.getTheVar().get();
			state.outputMode = lst_outputMode.getTheVar().get();
			state.clockGating = lst_clockGating.getTheVar().get();
			state.pinD3 = lst_pinD3.getTheVar().get();
			state.pinD1 = lst_pinD1.getTheVar().get();
			state.testData = lst_testData.getTheVar().get();
			state.hdrMode = lst_hdrMode.getTheVar().get();
			state.useExp2Percent =
					on_useExp2Percent.getTheVar().get();
			state.useExp3Percent =
					on_useExp3Percent.getTheVar().get();
		}
		super.getMuiInput(state, obj);
	}

	/**
	 * Pushes state values into the subclass controls, the reverse of getMuiInput, then lets the
	 * superclass update the shared ones.
	 */
	protected void setMuiInput(CameraState newState) {
		SiliconVideoCMV20000State state =
				(SiliconVideoCMV20000State) newState;

		if (on_useAdcGain != null) {
			on_useAdcGain.updateVar(state.useAdcGain);
			on_usePgaGain.updateVar(state.usePgaGain);
			lst_expMode.updateVar(state.expMode);
			lst_hdrMode.updateVar(state.hdrMode);
			ni_fotMult.updateVar(state.fotMult);
			ni_lvdsOutput.updateVar(state.lvdsOutput);
			ni_lvdsInput.updateVar(state.lvdsInput);
			for (int i = 0; i < ni_aoiHeights.length; i++) {
				ni_aoiTops[i].updateVar(state.aoiTops[i]);
				ni_aoiHeights[i].updateVar(state.aoiHeights[i]);
			}
			gon_dpcMode.updateVar(state.dpcMode);
			gon_dpcColumnsMap.updateVar(state.dpcColumnsMap);
			gon_dpcRowsMap.updateVar(state.dpcRowsMap);
			for (int i = 0; i < ni_dpcRows.length; i++) {
				ni_dpcRows[i].updateVar(state.dpcRows[i]);
				ni_dpcColumns[i].updateVar(state.dpcColumns[i]);
			}

			ni_blackSunLevel.updateVar(state.blackSunLevel);
			ni_exposure2.updateVar(state.exposure2);
			ni_exposure3.updateVar(state.exposure3);
			ni_exposure4.updateVar(state.exposure4);
			ni_exp2Percent.updateVar(state.exp2Percent);
			ni_exp3Percent.updateVar(state.exp3Percent);
			on_useExp2Percent.updateVar(state.useExp2Percent);
			on_useExp3Percent.updateVar(state.useExp3Percent);
			ni_Vlevel2.updateVar(state.Vlevel2);
			ni_Vlevel3.updateVar(state.Vlevel3);
			lst_power.updateVar(state.power);
			lst_outputMode.updateVar(state.outputMode);
			lst_clockGating.updateVar(state.clockGating);
			lst_pinD3.updateVar(state.pinD3);
			lst_pinD1.updateVar(state.pinD1);
			lst_testData.updateVar(state.testData);
		}
		super.setMuiInput(state);
	}
	/**
	 * After the superclass reads identification, reads the temperature offset and, on FPGA version
	 * 4 or later, the factory row and column defect lists. When a factory-list bit is set in
	 * dpcMode, the lists are then copied into the user lists. Both lists are first reset to -1
	 * with zero counts, so older firmware ends with empty factory lists.
	 */
	protected void downloadPage0ID(SiliconVideoClass15CLState newState)
		throws SerialControlException {
		SiliconVideoCMV20000State state =
				(SiliconVideoCMV20000State) newState;

		super.downloadPage0ID(state);
		// tempOffset0 is the zero point that querySensorTemp subtracts, after scaling it by the
		// clock ratio.
		state.tempOffset0 = queryInfoInt(DEV_INFO_TEMPDOPE);
		for (int i = 0; i < state.dpcFactRows.length; i++) {
			state.dpcFactRows[i] = -1;
			state.dpcFactColumns[i] = -1;
		}
		state.nDpcFactColumns = 0;
		state.nDpcFactRows = 0;

		if (state.infoFpgaVersN >= 4) {
			byte[] rows = queryInfoData(DEV_INFO_ROWFACT);

			for (int i = 0; i < state.dpcFactRows.length; i++)
				if (i * 2 + 1 < rows.length) {
					// Each entry is two bytes, low byte first. The low byte is masked to 0..255
					// and the high byte is shifted unmasked; for example, bytes 0x34, 0x12 give
					// 0x1234 = 4660, and a high byte 0xFF sets bit 15 after the short cast.
					short row =
							(short) ((((rows[i * 2 + 0] & 0x00ff)))
									+ (((rows[i * 2 + 1])) << 8));
					// An entry with bit 15 set, such as 0xFFFF, ends the list. Entries are taken
					// in order, so the count equals the index of the first such entry, or the
					// number of complete byte pairs if none is found.
					if ((row & 0x8000) != 0)
						break;
					// An out-of-range row is reported but still stored and counted, so the list
					// keeps its order.
					if (row == 0 || row >= state.MAXHEIGHT)
						MuiSystem.theErrorLog
								.postError(
										this,
										new Frase(
												mesgCameraTitle
														+ xTcs
														+ "Invalid Factory DPC Row Entry: "
														+ Integer
																.toString(row)));
					state.dpcFactRows[i] = row;
					state.nDpcFactRows++;
				}
			// Columns use the same two-byte format, end marker and reporting as rows, checked
			// against MAXWIDTH.
			byte[] columns = queryInfoData(DEV_INFO_COLFACT);

			for (int i = 0; i < state.dpcFactColumns.length; i++)
				if (i * 2 + 1 < columns.length) {
					short column =
							(short) ((((columns[i * 2 + 0] & 0x00ff)))
									+ (((columns[i * 2 + 1])) << 8));
					if ((column & 0x8000) != 0)
						break;
					if (column == 0 || column >= state.MAXWIDTH)
						MuiSystem.theErrorLog
								.postError(
										this,
										new Frase(
												mesgCameraTitle
														+ xTcs
														+ "Invalid Factory DPC Column Entry: "
														+ Integer
																.toString(column)));
					state.dpcFactColumns[i] = column;
					state.nDpcFactColumns++;
				}
		}
		// With the factory-list bit set, the user entries are overwritten by the factory entries,
		// zeros fill the rest, and the map is rebuilt from the factory count through IntX.mask.
		if ((state.dpcMode & 0x10) != 0) {
			for (int i = 0; i < state.dpcRows.length; i++)
				state.dpcRows[i] =
						i < state.nDpcFactRows ? state.dpcFactRows[i] : 0;
			state.dpcRowsMap = IntX.mask(state.nDpcFactRows);
		}
		if ((state.dpcMode & 0x20) != 0) {
			for (int i = 0; i < state.dpcColumns.length; i++)
				state.dpcColumns[i] =
						i < state.nDpcFactColumns
								? state.dpcFactColumns[i]
								: 0;
			state.dpcColumnsMap =
					IntX.mask(state.nDpcFactColumns);
		}
	}
	/**
	 * Converts the sensor's raw temperature reading into degrees using the temperature offset and
	 * a slope of 3.35 counts per degree at 40 MHz. Both offset and slope are scaled by
	 * sensorClkFreq / sensorClkFreq0. With both clocks at 40 MHz the slope is 3.35, so a reading
	 * 84 counts above tempOffset0 gives about 25.07.
	 */
	protected double querySensorTemp(SiliconVideoClass15CLState newState)
			throws SerialControlException {
		SiliconVideoCMV20000State state =
				(SiliconVideoCMV20000State) newState;

		double TC = 1000.0 * state.sensorClkFreq0 / 40.0;
		double C0 = 3.35 * state.sensorClkFreq0 / 40.0;

		// Without the base clock sensorClkFreq0 there is no scaling reference, so the result is
		// NaN.
		if (state.sensorClkFreq0 == 0.0)
			return Double.NaN;
		double f = state.sensorClkFreq;
		double VP = state.tempOffset0 * f / state.sensorClkFreq0;
		double C0P = C0 * f / state.sensorClkFreq0;

		// Insure that the result is stable
		for (int retries = 0; retries < 10; retries++) {

			// Read the temperature registers
			int TL0 = querySensor11(102);
			// Register 102 is read before and after register 101. If the two reads differ, the
			// value changed mid-read and the loop tries again, up to 10 times before returning
			// NaN.
			int TH0 = querySensor11(101);
			int TL1 = querySensor11(102);

			if (TL0 != TL1)
				continue;
			// Register 102 forms the high byte and register 101 the low byte of the raw reading.
			return ((TL0 << 8 | TH0) - VP) / C0P;
		}
		return Double.NaN;
	}

	/**
	 * Status index 0 refreshes the sensor temperature; other indexes change nothing here.
	 */
	protected void camStatus(
			OutputStream fxPrint,
			CameraState newState,
			int index)
			throws SerialControlException {
		SiliconVideoCMV20000State state =
				(SiliconVideoCMV20000State) newState;

		if (index == 0)
			state.sensorTemp = querySensorTemp(state);
	}

	/**
	 * Passes every command index straight to the superclass.
	 */
	protected int camCommand(
			OutputStream fxPrint,
			CameraState newState,
			int index)
			throws SerialControlException {
		SiliconVideoCMV20000State state =
				(SiliconVideoCMV20000State) newState;

		return super.camCommand(fxPrint, newState, index);
	}

	/*
	 * Compute the minimum and maximum exposure, in msec.
	 */
	protected void expLimits(SiliconVideoCMV20000State state,
		double[] timeLimits) {
		// With no sensor clock the limits are left wide open, 0 to 1e99. Otherwise the minimum is
		// one sensor count and the maximum 65535 counts.
		double f = infoSensorClkFreq(state);

		if (f == 0.0) {
			timeLimits[0] = 0.0;
			timeLimits[1] = 1.0e99;
		} else {
			double minExp = exp1(state, 1);
			double maxExp = exp1(state, 65535);

			// Without macro exposure, in free run or with programmed exposure, the exposure must
			// also fit within one frame at the maximum rate. For example, at 96.34 fps the frame
			// lasts about 10.38 msec, and the FOT time is subtracted from that.
			if (state.macroExposure == 0
					&& (state.videoMode == 'c' || state.expMode == 'p')
					&& f != 0.0)
				maxExp =
						Math
								.min(maxExp, 1000.0 / infoMaxFrameRate(state)
										- infoExposureFOT(state));
			timeLimits[0] = minExp;
			timeLimits[1] = maxExp;
		}
	}

	/**
	 * Forces the state into a legal combination in dependency order, then hands it to the
	 * superclass. Mode rules come first, then the data mode (which sets output mode and
	 * interface), then AOI steps, which need the output mode. After those come exposure rounding,
	 * HDR ordering, gain defaults, DPC lists, the exposure clamp and the frame period. When two
	 * values conflict, the control named by input usually wins.
	 */
	protected void setStateConstraints(Object input, CameraState newState) {
		SiliconVideoCMV20000State state =
				(SiliconVideoCMV20000State) newState;

		if (on_useAdcGain != null) {
			// Color cameras don't support interleaved HDR
			if (state.isColor
					&& state.hdrMode == 'i')
				state.hdrMode = 0;

			// Interleaved mode requires no subsampling
			if (state.hdrMode == 'i')
				state.subsample = (1 << 16) >> 8 | 1;


			// The CC1 trigger requires rising edge
			if (state.triggerSource == '1')
				state.triggerPolarity = '+';

			// Free-running requires programmed exposure
			if (state.videoMode == 'c')
				state.expMode = 'p';

			// HDR requires programmed exposure
			if (state.expMode != 'p'
					&& state.hdrMode != 0)
				if (input == lst_hdrMode)
					state.expMode = 'p';
				else {
					state.hdrMode = 0;
				}
			
			// 2-tap modes run 8 channels on interface config 66, the 8-tap modes 16 channels on 70
			// or 80, and the 20/3-tap mode or any unlisted code falls into the last branch with 16
			// and 80. buildConfigText prints 66, 70 and 80 as Base, Full and 80-Bit.
			if (state.dataMode == 520 || state.dataMode == 522 || state.dataMode == 524) {
				state.outputMode = 8;
				state.interfaceConfig = 66;
			} else if (state.dataMode == 2056) {
				state.outputMode = 16;
				state.interfaceConfig = 70;
			
			} else if (state.dataMode == 2058) {
				state.outputMode = 16;
				state.interfaceConfig = 80;
			
			} else if (state.dataMode == 1968136) {
				state.outputMode = 16;
				state.interfaceConfig = 70;
			
			} else if (state.dataMode == 1968138) {
				state.outputMode = 16;
				state.interfaceConfig = 80;
			} else {
				state.outputMode = 16;
				state.interfaceConfig = 80;
			}

			// AOI constraints depend on subsampling and output mode
			int h = (state.subsample & 0xff00) >> 8;
			int vsp = (state.subsample & 0x00ff) >> 0;

			int s = state.outputMode / 8; // Parallel streams 1,2
			int mod = state.MODTOP;

			// The vertical AOI step is the vertical factor times the stream count, doubled for
			// color sensors when odd. For example, vsp 1 at 8 channels gives 1, and 2 on a color
			// sensor; vsp 2 at 16 channels gives 4.
			int mod1 = vsp * s;
			if (state.isColor && IntX.isOdd(mod1))
				mod1 *= 2;
			setVerticalAoisConstraints(
					input,
					newState,
					mod1,
					mod1,
					mod,
					false,
					false);

			// Update AOI.width
			setAoiConstraints(input, state, h, mod1, h, mod1, h, mod);

			// Update the exposure parameters
			if (state.expMult != 0
					&& state.sensorClkFreq != 0.0) {
				// With a mains multiplier set, exposures are rounded to multiples of 1000 /
				// (expMult * 2) msec, within one to 65535 sensor counts. expMult 60 gives 8.333
				// msec steps and 50 gives 10 msec steps.
				double minExp = exp1(state, 1);
				double maxExp = exp1(state, 65535);

				state.exposure =
						adjustToMultipleOfPeriod(
								state.exposure,
								1000.0 / (state.expMult * 2),
								minExp,
								maxExp,
								0.01);
				// Converting to a sensor count and back snaps the exposure to a value the sensor
				// can take, and exp truncates. For example, at 31 MHz with fotMult 0, 10 msec is
				// 310000 clocks, giving count int((309999 / 641) + 1) = 484 and exp1(484) = 309604
				// / 31000 ≈ 9.987 msec.
				state.exposure =
						exp1(
								state,
								exp(state, state.exposure));
				// Knee times are rounded only when they are entered as times; percent-based knees
				// are recomputed from the rounded main exposure below.
				if (state.hdrMode == '2'
						|| state.hdrMode == '3') {
					if (state.useExp2Percent == 0) {
						state.exposure2 =
								adjustToMultipleOfPeriod(
										state.exposure2,
										1000.0 / (state.expMult * 2),
										minExp,
										maxExp,
										0.01);
						state.exposure2 =
								exp1(
										state,
										exp(state, state.exposure2));
					}
					if (state.useExp3Percent == 0) {
						state.exposure3 =
								adjustToMultipleOfPeriod(
										state.exposure3,
										1000.0 / (state.expMult * 2),
										minExp,
										maxExp,
										0.01);
						state.exposure3 =
								exp1(
										state,
										exp(state, state.exposure3));
					}
				}
				// The interleaved delta gets the same rounding and snapping, though camUploadState
				// sends it added to the main exposure.
				if (state.hdrMode == 'i') {
					state.exposure4 =
							adjustToMultipleOfPeriod(
									state.exposure4,
									1000.0 / (state.expMult * 2),
									minExp,
									maxExp,
									0.01);
					state.exposure4 =
							exp1(
									state,
									exp(state, state.exposure4));
				}
			}

			// Adjust HDR exposures and percentages
			if (state.hdrMode == '2'
					|| state.hdrMode == '3') {
				// Two passes, so that an adjustment made late in the first pass, such as lowering
				// exposure2 after exposure3 was checked, is checked again.
				double minExp = exp1(state, 1);
				for (int cnt = 0; cnt < 2; cnt++) {
					// The second knee percent may not exceed the first; the field the user just
					// edited wins and the other follows it.
					if (state.hdrMode == '3'
							&& state.exp3Percent > state.exp2Percent)
						if (input == ni_exp3Percent)
							state.exp2Percent = state.exp3Percent;
						else
							state.exp3Percent = state.exp2Percent;
					// A percent-based knee becomes a share of the main exposure, but at least one
					// sensor count; for example, exposure 20 msec at 25% gives 5 msec. A
					// time-based knee longer than the exposure is matched to it, the edited field
					// winning.
					if (state.useExp2Percent != 0)
						state.exposure2 =
														Math
																.max(
																		minExp,
																		state.exposure
																				* state.exp2Percent
																				/ 100.0);
					else if (state.exposure2 > state.exposure)
						if (input == ni_exposure2)
							state.exposure = state.exposure2;
						else
							state.exposure2 = state.exposure;
					if (state.hdrMode == '3') {
						if (state.useExp3Percent != 0)
							state.exposure3 =
															Math
																	.max(
																			minExp,
																			state.exposure
																					* state.exp3Percent
																					/ 100.0);
						else if (state.exposure3 > state.exposure)
							if (input == ni_exposure3)
								state.exposure = state.exposure3;
							else
								state.exposure3 = state.exposure;
						// The second knee may not be longer than the first, and its level may not
						// be below the first knee's level.
						if (state.exposure3 > state.exposure2)
							if (input == ni_exposure3)
								state.exposure2 = state.exposure3;
							else
								state.exposure3 = state.exposure2;
						if (state.Vlevel3 < state.Vlevel2)
							if (input == ni_Vlevel3)
								state.Vlevel2 = state.Vlevel3;
							else
								state.Vlevel3 = state.Vlevel2;
					}
				}
			}

			// Bypass analog gain if usePgaGain is false
			if (state.usePgaGain == 0)
				state.anagainrgb[0] = 1.0;

			// Bypass ADC gain if useAdcGain is false
			if (state.useAdcGain == 0) {
				// The default ADC gain is the list entry nearest 40 / sensor clock: about 1.29 at
				// 31 MHz and 2.0 at 20 MHz. Without a clock, the entry nearest 1.0 is used.
				double n = 1.0;

				if (infoSensorClkFreq(state) != 0.0)
					n = 40.0 / infoSensorClkFreq(state);
				state.diggainrgb[0] =
						adcGainList[DoubleX.indexOfNearestElement(n, adcGainList)];
			}

			// Adjust DPC lists.
			if ((state.dpcMode & 0x10) != 0) {
				// The factory list replaces the row entries while its bit is set. Otherwise,
				// ticking a Use box on an entry that is still 0 sets it to 1, the smallest row the
				// monochrome constraint allows.
				for (int i = 0; i < state.dpcRows.length; i++)
					state.dpcRows[i] =
							i < state.nDpcFactRows ? state.dpcFactRows[i] : 0;
				state.dpcRowsMap = IntX.mask(state.nDpcFactRows);
			} else if (input == gon_dpcRowsMap) {
				for (int i = 0; i < state.dpcRows.length; i++)
					if ((state.dpcRowsMap & (1 << i)) != 0 && state.dpcRows[i] == 0)
						state.dpcRows[i] = 1;
			}
			if ((state.dpcMode & 0x20) != 0) {
				for (int i = 0; i < state.dpcColumns.length; i++)
					state.dpcColumns[i] =
							i < state.nDpcFactColumns
									? state.dpcFactColumns[i]
									: 0;
				state.dpcColumnsMap =
						IntX.mask(state.nDpcFactColumns);
			} else if (input == gon_dpcColumnsMap) {
				for (int i = 0; i < state.dpcColumns.length; i++)
					if ((state.dpcColumnsMap & (1 << i)) != 0 && state.dpcColumns[i] == 0)
						state.dpcColumns[i] = 1;
			}

			// Insure that exposure is in [min, max];
			double[] timeLimits = { 0.0, 0.0 };
			// The exposure is clamped last, after HDR and mode changes, against limits that depend
			// on the frame rate computed from the final AOI and data mode.
			expLimits(state, timeLimits);
			state.exposure =
					Math.min(
							timeLimits[1],
							Math.max(
									timeLimits[0],
									state.exposure));

			// Adjust the defaults for the framePeriod
			if (state.videoMode == 'c') {
				// In free run the frame period is never shorter than the period of the fastest
				// rate, and with the maximum-rate toggle on it equals that period.
				double maxFrameRate = infoFrameRate(state);
				if (state.frameRateMax == 1)
					state.framePeriod = 1000.0 / maxFrameRate;
				else
					state.framePeriod =
							Math.max(
									state.framePeriod,
									1000.0 / maxFrameRate);
			}
		}
		super.setStateConstraints(input, state);
	}

	/**
	 * When the option text read from FPGA page 3 contains AFFULL30, the data mode list is cleared
	 * and refilled, and state.dataMode is set to the list's value after fixVar. The superclass
	 * then configures its own controls.
	 */
	protected void setMuiConfiguration(
			CameraState newState,
			boolean isShutdown) {
		SiliconVideoCMV20000State state =
				(SiliconVideoCMV20000State) newState;

		// Rebuild the data mode list for firmware with the AFFULL30 option
		if (state.fpgaPage3Dope.indexOf("AFFULL30") >= 0) {
			MoiFrases frases = new MoiFrases(this.getClass());

			lst_dataMode.removeAll();
			lst_dataMode.addItem(frases, "8 bit 2 tap 8 fps", 520);
			lst_dataMode.addItem(frases, "8 bit 8 tap 25 fps", 2056);
			lst_dataMode.addItem(frases, "10 bit 2 tap 8 fps", 522);
			lst_dataMode.addItem(frases, "10 bit 8 tap 25 fps", 2058);
			lst_dataMode.addItem(frases, "12 bit 2 tap 8 fps", 524);
			lst_dataMode.addItem(frases, "12 bit 20/3 tap 25 fps", 5132);
			lst_dataMode.addItem(frases, "8 bit 8 tap 30 fps", 1968136);
			lst_dataMode.addItem(frases, "10 bit 8 tap 30 fps", 1968138);
			lst_dataMode.fixVar();
			state.dataMode = lst_dataMode.getTheVar().get();

		}
		super.setMuiConfiguration(newState, isShutdown);
	}

	/**
	 * Updates control ranges, steps and tick marks after an input changes; input null refreshes
	 * everything. Each block runs only for the inputs that affect it. The capture configuration
	 * text is rebuilt after the superclass finishes, so it sees the final state.
	 */
	protected void setMuiConstraints(Object input, CameraState newState) {
		SiliconVideoCMV20000State state =
				(SiliconVideoCMV20000State) newState;

		if (on_useAdcGain != null) {
			// Update the expMult increment
			if (input == null || input.equals(on_expMult50)
					|| input.equals(on_expMult60))
				if (state.expMult != 0) {
					// A time-based exposure step of half a mains period is installed only when one
					// is not already there, and the plain 1-unit step is restored when expMult is
					// 0. expMult 50 gives 10 msec steps.
					if (!(ni_exposure.getIncDec() instanceof MoiIncDecDblTime))
						ni_exposure.setIncDec(
								new MoiIncDecDblTime(
										1000.0 / (state.expMult * 2)));
				} else {
					if (ni_exposure.getIncDec() instanceof MoiIncDecDblTime)
						ni_exposure.setIncDec(
												new MoiIncDecDbl(1));
				}

			// Update the AOI Height increments
			if (input == null || input == lst_outputMode
					|| input == lst_dataMode
					|| input == lst_subsample) {
				// Here s is the vertical factor from the low byte and h the horizontal one. The
				// height step is s times the stream count, doubled for odd values on color
				// sensors; for example, s 2 at 16 channels gives 4.
				int s = (state.subsample & 0x00ff) >> 0;
				int h = (state.subsample & 0xff00) >> 8;
				int mult = s * (state.outputMode / 8);


				if (state.isColor && IntX.isOdd(mult))
					mult *= 2;
				// Width is limited to multiples of the horizontal factor, from h up to MAXWIDTH,
				// and steps by h.
				ni_aoiWidth.setConstraints(
						new MoiConstraintLongMod(
								h,
								state.MAXWIDTH,
								h));
				ni_aoiWidth.setIncDec(new MoiIncDecLong(h));
				for (int i = 0; i < ni_aoiHeights.length; i++) {
					ni_aoiHeights[i].setConstraints(
							new MoiConstraintLongMod(
									mult,
									state.MAXHEIGHT,
									mult));
					ni_aoiHeights[i].setIncDec(new MoiIncDecLong(mult));
				}
		}

			// Update the exposure limits
			if ((input == null || input == lst_dataMode
					|| input == ni_fotMult
					|| input == lst_outputMode
					|| input == on_macroExposure
					|| input == lst_subsample
					|| input == gon_aoiMap
					|| ObjectX.hasElement(ni_aoiHeights, input))
					&& infoSensorClkFreq(state) != 0.0) {

				// All four exposure fields get the same limits, and each state value is clamped
				// into them, so a changed frame rate cannot leave a knee beyond the main exposure
				// range.
				double[] timeLimits = { 0.0, 0.0 };
				expLimits(state, timeLimits);
				ni_exposure.setConstraintsAndFix(
						new MoiConstraintDblTime(
								timeLimits[0],
								timeLimits[1],
								'g'));
				state.exposure =
						Math
								.min(
										timeLimits[1],
										Math.max(timeLimits[0], state.exposure));
				ni_exposure2.setConstraintsAndFix(
						new MoiConstraintDblTime(
								timeLimits[0],
								timeLimits[1],
								'g'));
				state.exposure2 =
						Math
								.min(
										timeLimits[1],
										Math.max(timeLimits[0], state.exposure2));
				ni_exposure3.setConstraintsAndFix(
						new MoiConstraintDblTime(
								timeLimits[0],
								timeLimits[1],
								'g'));
				state.exposure3 =
						Math
								.min(
										timeLimits[1],
										Math.max(timeLimits[0], state.exposure3));
				ni_exposure4.setConstraintsAndFix(
						new MoiConstraintDblTime(
								timeLimits[0],
								timeLimits[1],
								'g'));
				state.exposure4 =
						Math
								.min(
										timeLimits[1],
										Math.max(timeLimits[0], state.exposure4));
			}

			// ADC Gain ticks
			if (input == null || input == lst_dataMode) {

				// Tick marks at 22 gain values from 0.55 to 5.8 on the ADC gain scroll bar; labels
				// appear only at .55, 1, 2, 3, 4, 5 and 5.8, and the other ticks get empty
				// strings.
				int[] ticks = new int[22];
				String[] ticksStr = new String[22];
				Color[] colors = new Color[22];

				ticks[0] =
						ni_diggainrgb[0]
								.getConstraints()
								.scrollRangeToDomain(
										ni_diggainrgb[0].getStr(),
										new RefDblVar(0.55));
				ticks[1] =
						ni_diggainrgb[0]
								.getConstraints()
								.scrollRangeToDomain(
										ni_diggainrgb[0].getStr(),
										new RefDblVar(0.7));
				ticks[2] =
						ni_diggainrgb[0]
								.getConstraints()
								.scrollRangeToDomain(
										ni_diggainrgb[0].getStr(),
										new RefDblVar(1.0));
				ticks[3] =
						ni_diggainrgb[0]
								.getConstraints()
								.scrollRangeToDomain(
										ni_diggainrgb[0].getStr(),
										new RefDblVar(1.2));
				ticks[4] =
						ni_diggainrgb[0]
								.getConstraints()
								.scrollRangeToDomain(
										ni_diggainrgb[0].getStr(),
										new RefDblVar(1.4));
				ticks[5] =
						ni_diggainrgb[0]
								.getConstraints()
								.scrollRangeToDomain(
										ni_diggainrgb[0].getStr(),
										new RefDblVar(1.7));
				ticks[6] =
						ni_diggainrgb[0]
								.getConstraints()
								.scrollRangeToDomain(
										ni_diggainrgb[0].getStr(),
										new RefDblVar(2.0));
				ticks[7] =
						ni_diggainrgb[0]
								.getConstraints()
								.scrollRangeToDomain(
										ni_diggainrgb[0].getStr(),
										new RefDblVar(2.2));
				ticks[8] =
						ni_diggainrgb[0]
								.getConstraints()
								.scrollRangeToDomain(
										ni_diggainrgb[0].getStr(),
										new RefDblVar(2.4));
				ticks[9] =
						ni_diggainrgb[0]
								.getConstraints()
								.scrollRangeToDomain(
										ni_diggainrgb[0].getStr(),
										new RefDblVar(2.7));
				ticks[10] =
						ni_diggainrgb[0]
								.getConstraints()
								.scrollRangeToDomain(
										ni_diggainrgb[0].getStr(),
										new RefDblVar(3.0));
				ticks[11] =
						ni_diggainrgb[0]
								.getConstraints()
								.scrollRangeToDomain(
										ni_diggainrgb[0].getStr(),
										new RefDblVar(3.2));
				ticks[12] =
						ni_diggainrgb[0]
								.getConstraints()
								.scrollRangeToDomain(
										ni_diggainrgb[0].getStr(),
										new RefDblVar(3.4));
				ticks[13] =
						ni_diggainrgb[0]
								.getConstraints()
								.scrollRangeToDomain(
										ni_diggainrgb[0].getStr(),
										new RefDblVar(3.7));
				ticks[14] =
						ni_diggainrgb[0]
								.getConstraints()
								.scrollRangeToDomain(
										ni_diggainrgb[0].getStr(),
										new RefDblVar(4.0));
				ticks[15] =
						ni_diggainrgb[0]
								.getConstraints()
								.scrollRangeToDomain(
										ni_diggainrgb[0].getStr(),
										new RefDblVar(4.2));
				ticks[16] =
						ni_diggainrgb[0]
								.getConstraints()
								.scrollRangeToDomain(
										ni_diggainrgb[0].getStr(),
										new RefDblVar(4.4));
				ticks[17] =
														ni_diggainrgb[0]
															.getConstraints()
															.scrollRangeToDomain(
																	ni_diggainrgb[0].getStr(),
																	new RefDblVar(4.7));
				ticks[18] =
														ni_diggainrgb[0]
															.getConstraints()
															.scrollRangeToDomain(
																	ni_diggainrgb[0].getStr(),
																	new RefDblVar(5.0));
				ticks[19] =
														ni_diggainrgb[0]
															.getConstraints()
															.scrollRangeToDomain(
																	ni_diggainrgb[0].getStr(),
																	new RefDblVar(5.2));
				ticks[20] =
														ni_diggainrgb[0]
															.getConstraints()
															.scrollRangeToDomain(
																	ni_diggainrgb[0].getStr(),
																	new RefDblVar(5.4));
				ticks[21] =
														ni_diggainrgb[0]
															.getConstraints()
															.scrollRangeToDomain(
																	ni_diggainrgb[0].getStr(),
																	new RefDblVar(5.8));

				ticksStr[0] = ".55";
				ticksStr[1] = "";
				ticksStr[2] = "1";
				ticksStr[3] = "";
				ticksStr[4] = "";
				ticksStr[5] = "";

				ticksStr[6] = "2 x";

				ticksStr[7] = "";
				ticksStr[8] = "";
				ticksStr[9] = "";
				ticksStr[10] = "3";
				ticksStr[11] = "";
				ticksStr[12] = "";
				ticksStr[13] = "";
				ticksStr[14] = "4";
				ticksStr[15] = "";
				ticksStr[16] = "";
				ticksStr[17] = "";
				ticksStr[18] = "5";
				ticksStr[19] = "";
				ticksStr[20] = "";
				ticksStr[21] = "5.8";

				// Mark the low gains that are not recommended at this clock
				double sensorFrequency = infoSensorClkFreq(state);
				// At 20 MHz the first six ticks (0.55 to 1.7) are colored, and at 31 MHz the first
				// four (0.55 to 1.2). These bracket the defaults 40 / f of 2.0 and about 1.29;
				// other clocks leave every color null.
				if (sensorFrequency == 20) {
					colors[0] = MuiStyle1.warnhighlightColor;
					colors[1] = MuiStyle1.warnhighlightColor;
					colors[2] = MuiStyle1.warnhighlightColor;
					colors[3] = MuiStyle1.warnhighlightColor;
					colors[4] = MuiStyle1.warnhighlightColor;
					colors[5] = MuiStyle1.warnhighlightColor;
				}
				if (sensorFrequency == 31) {
					colors[0] = MuiStyle1.warnhighlightColor;
					colors[1] = MuiStyle1.warnhighlightColor;
					colors[2] = MuiStyle1.warnhighlightColor;
					colors[3] = MuiStyle1.warnhighlightColor;
				}
				ni_diggainrgb[0].getScrollPot().setTicks(
						ticks,
						ticksStr,
						colors);
			}

			// Frame Period
			if (input == null
					|| input
							.equals(lst_dataMode)
					|| input
							.equals(on_macroExposure)
					|| input
							.equals(ni_exposure)
					&& state.macroExposure == 1
					|| input
							.equals(ni_fotMult)
					|| input == lst_outputMode
					|| input == lst_subsample
					|| ObjectX.hasElement(
							ni_aoiHeights,
							input)
					|| ObjectX.hasElement(
							ni_aoiTops,
							input)) {
				// An ni_exposure input counts only when macroExposure is 1, because && binds
				// tighter than || in the condition above.
				if (state.sensorClkFreq != 0.0) {
					// The shortest period is one frame at the current rate; for example, 96.34 fps
					// gives about 10.38 msec. maxPeriod is derived from the largest unsigned
					// 32-bit count and sensorClkFreq.
					double minPeriod =
							1000.0 / infoFrameRate(state);
					double maxPeriod =
							(0xffffffffL * state.sensorClkFreq) * 1000.0;

					ni_framePeriod
							.setConstraintsAndFix(
									new MoiConstraintDblTime(
											minPeriod,
											maxPeriod,
											'g'));
					state.framePeriod =
							Math
									.min(
											maxPeriod,
											Math
													.max(
															minPeriod,
															state.framePeriod));
				}
			}
		}
		super.setMuiConstraints(input, state);
		// Refreshed after the superclass, so the text reflects the constraints just applied.
		if (txt_clConfig != null)
			txt_clConfig.updateVar(buildConfigText(state));
	}

	/**
	 * Clears the factory defect counts before the superclass reads identification, then selects
	 * FPGA page 0 and page 3 and reads the option text that setMuiConfiguration tests for
	 * AFFULL30. A serial error during this step is ignored and leaves fpgaPage3Dope unchanged.
	 */
	protected void camDownloadID(CameraState newState)
			throws SerialControlException {
		SiliconVideoCMV20000State state =
				(SiliconVideoCMV20000State) newState;

		state.nDpcFactRows = 0;
		state.nDpcFactColumns = 0;

		super.camDownloadID(state);

		try {
			sendPage(null, 0);
			sendPage(null, 3);
			state.fpgaPage3Dope = queryInfo((byte) 7);
		} catch (SerialControlException ex) {
		}
	}

	/**
	 * Maps each data mode to its FPGA page: the 2-tap modes to 2, the 8-tap 25 fps and 20/3-tap
	 * modes to 1, and the 30 fps modes to 3. Any other code gives 0, which camUploadState then
	 * selects.
	 */
	protected int fpgaPageForDataMode(SiliconVideoCMV20000State state) {
		switch (state.dataMode) {
		case 520:
			return 2;
		case 522:
			return 2;
		case 524:
			return 2;
		case 2056:
			return 1;
		case 2058:
			return 1;
		case 5132:
			return 1;
		case 1968136:
			return 3;
		case 1968138:
			return 3;
		default:
			return 0;
		}
	}

	/**
	 * Writes to the camera every setting that differs from oldState, or every setting when
	 * oldState is null, then lets the superclass upload the rest. fxPrint is passed to every send;
	 * when it is null, page checks and parameter reloads run, and video is turned off around a
	 * page switch and restored at the end. A page switch sets oldState to null, so all later
	 * sections upload in full.
	 */
	protected int camUploadState(
			OutputStream fxPrint,
			CameraState newState0,
			CameraState newState1)
			throws SerialControlException {
		SiliconVideoCMV20000State newState =
				(SiliconVideoCMV20000State) newState0;
		SiliconVideoCMV20000State oldState =
				(SiliconVideoCMV20000State) newState1;
		// Passed to the notifee with the Video Off and Video Restore requests.
		RefObjectVar substitutionList = new RefObjectVar(null);

		// Handle POWER
		if (oldState == null
				|| newState.power != oldState.power
				|| newState.outputMode != oldState.outputMode
				|| newState.dataMode != oldState.dataMode) {

			// Determine the new and old modes
			int oFpgaPage =
					oldState != null
							? fpgaPageForDataMode(oldState)
							: -1;
			// Without an old state, oFpgaPage is -1, so the first full upload always selects the
			// page for the data mode.
			int nFpgaPage = fpgaPageForDataMode(newState);

			// Switch FPGA pages via page 0, then reload the new page's
			// parameters and upload everything.
			if (nFpgaPage != oFpgaPage) {

				// Turn video off
				if (fxPrint == null && notifee != null)
					notifee.muiAction(
							this,
							substitutionList,
							"Video Off");

				// Change to page 0.
				sendPage(fxPrint, 0);

				// Change to desired page
				sendPage(fxPrint, nFpgaPage);
				// Bit 0 of the page query reports a failed switch; the error is logged and the
				// upload continues.
				if (fxPrint == null)
					if ((queryPage() & 1) != 0)
						MuiSystem.theErrorLog.postError(
								this,
								new Frase(
										mesgCameraTitle
												+ xTcs
												+ "Error switching to page: "
												+ Integer
														.toString(fpgaPageForDataMode(newState))));

				// Reload the parameters that saved in the new page
				if (fxPrint == null)
					downloadPageID(newState);

				// Update the constraints
				setStateConstraints(null, newState);

				// Upload all parameters
				oldState = null;
			}
			// Before FPGA version 4, power and output mode set the channel-enable bits directly.
			// Power off gives 0, 16 channels 0x7ffff, and 8 channels 0x700ff, sent as bytes 0xff,
			// 0x00, 0x07 to 0x5f, 0x60 and 0x61.
			if (newState.infoFpgaVersN < 4) {
				int code =
						newState.power == 0
								? 0
								: newState.outputMode == 16
										? 0x7ffff
										: 0x70000 | 0x000ff;
				sendSensor11(fxPrint, 0x5f, code >> 0 & 0xff);
				sendSensor11(fxPrint, 0x60, code >> 8 & 0xff);
				sendSensor11(fxPrint, 0x61, code >> 16 & 0xff);
			}
		}
		// Handle Data Mode
		if (oldState == null
				|| newState.dataMode != oldState.dataMode) {
			// The data mode code is the inverse of camDownloadState's table; for example, 520
			// gives 3 and 2056 gives 0, and an unlisted mode sends 0.
			int code = 0;

			switch (newState.dataMode) {
			case 520:
				code = 3;
				break;
			case 522:
				code = 4;
				break;
			case 524:
				code = 5;
				break;
			case 2056:
				code = 0;
				break;
			case 2058:
				code = 1;
				break;
			case 5132:
				code = 2;
				break;
			case 1968136:
				code = 6;
				break;
			case 1968138:
				code = 7;
				break;
			}
			sendFPGA11(fxPrint, DEV_FPGA_DATAMODE, code);
		}
		// Handle Digital Output Pins
		if (oldState == null
				|| newState.pinD1 != oldState.pinD1
				|| newState.pinD3 != oldState.pinD3)
			sendSensor11(
					fxPrint,
					0x5c,
					newState.pinD1 << 4 | newState.pinD3 << 0);
		// Handle FOTMULT
		if (oldState == null
				|| newState.fotMult != oldState.fotMult)
			sendSensor11(fxPrint, 0x52, newState.fotMult);
		// Handle test pattern, clock gating
		if (oldState == null
				|| newState.testData != oldState.testData
				|| newState.clockGating != oldState.clockGating) {
			// Bit 0 enables the test pattern and bit 5 is set for Lower Noise clock gating; for
			// example, test on with Lower Noise gives 0x21.
			int code = 0;

			if (newState.testData != 0)
				code |= 1 << 0;
			if (newState.clockGating == 0)
				code |= 1 << 5;
			sendSensor11(fxPrint, 0x53, code);
		}
		// Handle LVDS currents
		if (oldState == null
				|| newState.lvdsInput != oldState.lvdsInput
				|| newState.lvdsOutput != oldState.lvdsOutput)
			sendSensor11(
					fxPrint,
					0x5e,
					newState.lvdsOutput << 4 | newState.lvdsInput);
		// Handle dark level
		if (oldState == null
				|| newState.digblackrgb[0] != oldState.digblackrgb[0]) {
			// The dark level is offset by 1296 and sent as two bytes. For example, 100 gives -1196
			// = 0x...FB54, so 0x54 goes to 0x58 and 0xFB to 0x59, and the download adds 1296 back.
			int nnn = newState.digblackrgb[0] - 1296;

			sendSensor11(fxPrint, 0x58, nnn >> 0 & 0xff);
			sendSensor11(fxPrint, 0x59, nnn >> 8 & 0xff);
		}
		// Handle anagain
		if (oldState == null
				|| newState.anagainrgb[0] != oldState.anagainrgb[0]) {
			// Only the index of the nearest of the four analog gains is sent, shifted left by 2.
			sendSensor11(
					fxPrint,
					0x5d,
					DoubleX.indexOfNearestElement(
							newState.anagainrgb[0],
							analogGainList) << 2);
		}
		// Handle diggain
		if (oldState == null
								|| newState.diggainrgb[0] != oldState.diggainrgb[0]) {
			// The register takes the list index plus 1; for example, gain 1.0 is index 31, so 32
			// is sent.
			sendSensor11(
									fxPrint,
									126,
									DoubleX
										.indexOfNearestElement(
												newState.diggainrgb[0],
												adcGainList)
											+ 1);
		}
		// Handle Black Sun
		if (oldState == null
				|| newState.blackSunLevel != oldState.blackSunLevel)
			sendSensor11(
					fxPrint,
					123,
					(newState.blackSunLevel)
							| (newState.blackSunLevel > 0 ? 1 << 6
									: 0));

		// Handle ScanDirection
		if (oldState == null
				|| newState.scanDirection != oldState.scanDirection) {
			// Scan directions map to 0 (R/T), 1 (L/T), 2 (R/B) and 3 (L/B); any other value sends
			// 0.
			int dir = 0;

			if (newState.scanDirection == IntX.CC('R', 'T'))
				dir = 0;
			if (newState.scanDirection == IntX.CC('R', 'B'))
				dir = 2;
			if (newState.scanDirection == IntX.CC('L', 'T'))
				dir = 1;
			if (newState.scanDirection == IntX.CC('L', 'B'))
				dir = 3;
			sendSensor11(fxPrint, 0x55, dir);
		}
		// Handle AOI height & top
		// Specifies the "height" of the AOI in terms of subsampled rows, vs
		// actual sensor rows
		if (oldState == null
				|| newState.subsample != oldState.subsample
				|| newState.aoiMap != oldState.aoiMap
				|| newState.aoiLeft != oldState.aoiLeft
				|| newState.aoiWidth != oldState.aoiWidth
				|| !MuiPeer.intArrayEqual(
						newState.aoiTops,
						oldState.aoiTops,
						newState.aoiTops.length)
				|| !MuiPeer.intArrayEqual(
						newState.aoiHeights,
						oldState.aoiHeights,
						newState.aoiHeights.length)) {

			// Compute h & total AOIsHeight
			int h = (newState.subsample & 0x00ff) >> 0;
			// Here h is the low byte of subsample, the vertical factor, and heights are sent in
			// subsampled rows. Only AOIs whose bit is set in aoiMap add to the total.
			int aoisHeight = 0;
			int aoiCount = 0;

			for (int i = 0; i < newState.aoiHeights.length; i++) {
				if ((newState.aoiMap & (1 << i)) != 0) {
					aoisHeight += newState.aoiHeights[i];
					aoiCount++;
				}
			}
			// Upload the new AOI.Height
			if (aoiCount == 1) { // One AOI, so use upper-1
				// A single AOI uses register 0x2c = 0, the total height over h in 0x1a/0x1b, and
				// the top of the AOI at the lowest set bit of aoiMap in 0x18/0x19.
				sendSensor11(fxPrint, 0x2c, 0);
				sendSensor11(
						fxPrint,
						0x1a,
						((aoisHeight) / h) >> 0);
				sendSensor11(
						fxPrint,
						0x1b,
						((aoisHeight) / h) >> 8);
				// Upload the new AOI.Top
				sendSensor11(
						fxPrint,
						0x18,
						(newState.aoiTops[IntX
								.lsbIndex(newState.aoiMap)]) >> 0);
				sendSensor11(
						fxPrint,
						0x19,
						(newState.aoiTops[IntX
								.lsbIndex(newState.aoiMap)]) >> 8);
			} else { // Multiple AOIs, so use upper-2
				int col = 0;

				// Several AOIs, or none, use 0x2c = 1 with the total in 0x2d/0x2e and one register
				// pair per slot. For example, with h 2 and AOIs of height 400 and 600 at tops 100
				// and 1500, the total is 500, slot 0 gets 200 and top 100, and slot 1 gets 300 and
				// top 1500.
				sendSensor11(fxPrint, 0x2c, 1);
				sendSensor11(
						fxPrint,
						0x2d,
						((aoisHeight) / h) >> 0);
				sendSensor11(
						fxPrint,
						0x2e,
						((aoisHeight) / h) >> 8);
				for (int i = 0; i < newState.aoiHeights.length; i++) {
					if ((newState.aoiMap & (1 << i)) != 0) {
						sendSensor11(
								fxPrint,
								0x3f + col * 2,
								((newState.aoiHeights[i]) / h)
										>> 0);
						sendSensor11(
								fxPrint,
								0x40 + col * 2,
								((newState.aoiHeights[i]) / h)
										>> 8);
						// Upload the new AOI2.Top/bottom
						sendSensor11(
								fxPrint,
								0x2f + col * 2,
								(newState.aoiTops[i]) >> 0);
						sendSensor11(
								fxPrint,
								0x30 + col * 2,
								(newState.aoiTops[i]) >> 8);
						col++;
					}
				}
				// Unused slots are zeroed, so windows from an earlier upload do not survive.
				for (; col < newState.aoiHeights.length; col++) {
					sendSensor11(fxPrint, 0x3f + col * 2, 0);
					sendSensor11(fxPrint, 0x40 + col * 2, 0);
					sendSensor11(fxPrint, 0x2f + col * 2, 0);
					sendSensor11(fxPrint, 0x30 + col * 2, 0);
				}
			}

			// Upload the new subsampling values
			if (newState.isColor) {
				// Color sensors step in pairs: vertical factor h is sent as 2h - 2 in 0x1e/0x1f,
				// with 0x1c/0x1d zeroed, so h 2 gives 2. Monochrome sends h - 1 to both pairs, and
				// camDownloadState inverts either form.
				int endOffset = h * 2 - 2;

				sendSensor11(fxPrint, 0x1c, 0);
				sendSensor11(fxPrint, 0x1d, 0);
				sendSensor11(fxPrint, 0x1e, endOffset >> 0);
				sendSensor11(fxPrint, 0x1f, endOffset >> 8);
			} else {
				sendSensor11(fxPrint, 0x1c, (h - 1) >> 0);
				sendSensor11(fxPrint, 0x1d, (h - 1) >> 8);
				sendSensor11(fxPrint, 0x1e, (h - 1) >> 0);
				sendSensor11(fxPrint, 0x1f, (h - 1) >> 8);
			}

			// Update the AOI state
			if (cnv_aoi != null)
				cnv_aoi.update(newState);
		}
		// Handle Exposure
		if (oldState == null
				|| newState.exposure != oldState.exposure
				|| newState.fotMult != oldState.fotMult) {
			// A changed fotMult also changes the count for the same exposure time, so it triggers
			// a resend.
			if (infoSensorClkFreq(newState) != 0.0) {
				int fOrL = exp(newState, newState.exposure);

				sendSensor11(fxPrint, 0x20, fOrL >> 0);
				sendSensor11(fxPrint, 0x21, fOrL >> 8);
			}
		}
		if (oldState == null
				|| newState.exposure2 != oldState.exposure2
				|| newState.exposure3 != oldState.exposure3
				|| newState.exposure4 != oldState.exposure4
				|| newState.Vlevel2 != oldState.Vlevel2
				|| newState.Vlevel3 != oldState.Vlevel3
				|| newState.hdrMode != oldState.hdrMode
				|| newState.fotMult != oldState.fotMult) {
			// Register 0x25 selects one, two or three slopes, and 0x24 enables interleaved mode;
			// interleaved uses one slope plus the interleave bit.
			int hdrmode = 0, mult = 0;

			switch (newState.hdrMode) {
			case 0:
				hdrmode = 1;
				mult = 0;
				break;
			case '2':
				hdrmode = 2;
				mult = 0;
				break;
			case '3':
				hdrmode = 3;
				mult = 0;
				break;
			case 'i':
				hdrmode = 1;
				mult = 1;
				break;
			}
			sendSensor11(fxPrint, 0x25, hdrmode);
			sendSensor11(fxPrint, 0x24, mult);
			if (newState.hdrMode == '2'
					|| newState.hdrMode == '3') {
				// Knee times are sent as sensor counts only in two-slope or three-slope mode;
				// without a sensor clock they are skipped while the levels are still sent.
				if (infoSensorClkFreq(newState) != 0.0) {
					int fOrL = exp(newState, newState.exposure2);

					sendSensor11(fxPrint, 0x27, fOrL >> 0);
					sendSensor11(fxPrint, 0x28, fOrL >> 8);

					fOrL = exp(newState, newState.exposure3);
					sendSensor11(fxPrint, 0x2a, fOrL >> 0);
					sendSensor11(fxPrint, 0x2b, fOrL >> 8);
				}
				// The knee levels are 6 bit values; bit 6 enables them
				sendSensor11(
						fxPrint,
						0x72,
						(IntX
								.round(
										((100.0 - newState.Vlevel2) / 100.0) * 63.0))
								| 0x40);
				// A level of 75% gives round(25 / 100 * 63) = 16, sent as 0x50 with the enable
				// bit. camDownloadState reads 100 - 16 * 100 / 63 ≈ 74.6 back.
				sendSensor11(
						fxPrint,
						0x73,
						(IntX
								.round(
										((100.0 - newState.Vlevel3) / 100.0) * 63.0))
								| 0x40);
			} else {
				// Outside two-slope and three-slope mode, the same level values are sent with bit
				// 6 clear, which leaves the knees disabled.
				sendSensor11(
						fxPrint,
						0x72,
						(IntX
								.round(
										((100.0 - newState.Vlevel2) / 100.0) * 63.0))
								| 0x00);
				sendSensor11(
						fxPrint,
						0x73,
						(IntX
								.round(
										((100.0 - newState.Vlevel3) / 100.0) * 63.0))
								| 0x00);
			}
			if (newState.hdrMode == 'i' && infoSensorClkFreq(
					newState) != 0.0) {
				// The second interleaved exposure is sent as the main exposure plus the delta;
				// camDownloadState subtracts the exposure again.
				int fOrL =
						exp(newState, newState.exposure + newState.exposure4);
				sendSensor11(fxPrint, 0x22, fOrL >> 0);
				sendSensor11(fxPrint, 0x23, fOrL >> 8);
			}
		}
		// Handle VideoMode, exposureMode
		if (oldState == null
						|| newState.expMode != oldState.expMode
						|| newState.videoMode != oldState.videoMode
						|| newState.triggerSource != oldState.triggerSource
						|| newState.triggerPolarity != oldState.triggerPolarity) {
			// Free run is video mode 0. Controlled mode gives 1 or 2 for programmed exposure on
			// CC1 or TRG, and 3 or 4 for pulse width on CC1 or TRG.
			int vidmode = 0;
			int polarity = 0;

			if (newState.videoMode == 'c')
				vidmode = 0;
			else {
				if (newState.expMode == 'p'
					&& newState.triggerSource == '1')
					vidmode = 1;
				if (newState.expMode == 'p'
					&& newState.triggerSource == 'T')
					vidmode = 2;
				if (newState.expMode == 'w'
					&& newState.triggerSource == '1')
					vidmode = 3;
				if (newState.expMode == 'w'
					&& newState.triggerSource == 'T')
					vidmode = 4;
			}
			if (newState.triggerPolarity == '-')
				polarity = 1;
			sendFPGA11(fxPrint, DEV_FPGA_VIDEOMODE, vidmode);
			sendFPGA11(fxPrint, DEV_FPGA_TRIGPOL, polarity);
		}
		// Handle expMode (-> pulse width)
		if (oldState != null
				&& newState.expMode != oldState.expMode) {
		}

		// Handle DPC
		if (oldState == null
						|| newState.dpcMode != oldState.dpcMode
						|| newState.dpcRowsMap != oldState.dpcRowsMap
						|| newState.dpcColumnsMap != oldState.dpcColumnsMap
						|| newState.subsample != oldState.subsample
						|| newState.aoiMap != oldState.aoiMap
						|| newState.aoiLeft != oldState.aoiLeft
						|| newState.aoiWidth != oldState.aoiWidth
						|| newState.infoFpgaVersN != oldState.infoFpgaVersN
						|| !MuiPeer
								.intArrayEqual(
										newState.dpcRows,
										oldState.dpcRows,
										newState.dpcRows.length)
						|| !MuiPeer
								.intArrayEqual(
										newState.dpcColumns,
										oldState.dpcColumns,
										newState.dpcColumns.length)
						|| !MuiPeer
								.intArrayEqual(
										newState.aoiTops,
										oldState.aoiTops,
										newState.aoiTops.length)
						|| !MuiPeer
								.intArrayEqual(
										newState.aoiHeights,
										oldState.aoiHeights,
										newState.aoiHeights.length))
			if (newState.infoFpgaVersN >= 4) {
				// From FPGA version 4, the enabled rows are sent as positions in the output image.
				// A row inside an enabled AOI, on the vertical grid, becomes (row - top + height
				// of earlier enabled AOIs) / vs; any other row is sent with bit 15 set.
				int h = (newState.subsample & 0xff00) >> 8;
				int vs = (newState.subsample & 0x00ff) >> 0;
				short[] rows = new short[newState.dpcRows.length];

				int j = 0;
				nextRow: for (int i = 0; i < newState.dpcRows.length; i++)
					if ((newState.dpcRowsMap & (1 << i)) != 0) {
						int aoiStart = 0;

						for (int k = 0; k < newState.aoiHeights.length; k++)
							if ((newState.aoiMap & (1 << k)) != 0) {
								if (newState.dpcRows[i] >= newState.aoiTops[k]
										&& newState.dpcRows[i] < newState.aoiTops[k]
												+ newState.aoiHeights[k]
										&& newState.dpcRows[i] % vs == 0) {
									// For example, with AOIs at top 100 height 400 and top 1500
									// height 600 and vs 1, row 1520 misses the first, aoiStart
									// becomes 400, and it is sent as 1520 - 1500 + 400 = 420.
									rows[j++] =
											(short) ((newState.dpcRows[i]
													- newState.aoiTops[k]
													+ aoiStart)
													/ vs);
									continue nextRow;
								}
								aoiStart += newState.aoiHeights[k];
							}
						// Rows outside the AOIs are sent flagged
						rows[j++] =
								(short) ((newState.dpcRows[i] | 0x8000));
					}
				sendFPGAData12(
						fxPrint,
						DEV_FPGA_DPCROWS,
						rows,
						j);

				// Enabled columns are sent divided by the horizontal factor.
				short[] columns = new short[newState.dpcColumns.length];
				j = 0;
				for (int i = 0; i < newState.dpcColumns.length; i++)
					if ((newState.dpcColumnsMap & (1 << i)) != 0)
						columns[j++] =
								(short) (newState.dpcColumns[i] / h);
				sendFPGAData12(
						fxPrint,
						DEV_FPGA_DPCCOLS,
						columns,
						j);
				// Color sensors also set the 0x0a bits (ROWCLR and COLCLR) in the DPC enable
				// value.
				sendFPGA11(
						fxPrint,
						DEV_FPGA_DPCENABLE,
						newState.dpcMode
								| (newState.isColor ? 0x0a : 0));
			}
		// Handle Frame Rate
		if (oldState == null
				|| newState.dataMode != oldState.dataMode
				|| newState.framePeriod != oldState.framePeriod
				|| newState.frameRateMax != oldState.frameRateMax
				|| newState.videoMode != oldState.videoMode) {
			// From FPGA version 7, the period goes to FPGA register 7 in sensor clock cycles, or 0
			// for the maximum rate. For example, 40 msec at 31 MHz is 40 * 1000 * 31 = 1,240,000.
			double f = infoSensorClkFreq(newState);

			if (newState.infoFpgaVersN >= 7
					&& f != 0.0) {
				try {
					if (newState.frameRateMax == 1)
						sendFPGA14(fxPrint, 7, 0);
					else
						sendFPGA14(
								fxPrint,
								7,
								(int) LongX
										.round(
												((newState.framePeriod) * 1000.0)
														* (f)));
				} catch (SerialControlException ex) {
					throw ex;
				}
			}
		}
		// LUT
		try {
			// From FPGA version 8, register 8 holds the LUT enable. A failure in either LUT step
			// is logged, and the upload still continues to the superclass.
			if (oldState == null
					|| newState.lutEnable != oldState.lutEnable)
				if (newState.infoFpgaVersN >= 8)
					sendFPGA11(fxPrint, 8, newState.lutEnable);
		} catch (SerialControlException ex) {
			MuiSystem.theErrorLog.post(this, ex);
		}
		try {
			if (oldState == null
					|| newState.lutLoadEnable != oldState.lutLoadEnable
					|| newState.lutLoadType != oldState.lutLoadType
					|| newState.lutLoadGamma != oldState.lutLoadGamma
					|| !Arrays.equals(newState.lutKneePos, oldState.lutKneePos)
					|| !Arrays.equals(
							newState.lutKneeValue,
							oldState.lutKneeValue))
				if (newState.lutLoadEnable != 0 && newState.infoFpgaVersN >= 8) {
					// A 4096-entry table is built by lutData and sent only when that call reports
					// success.
					short[] data = new short[4096];

					if (lutData(newState, data, data.length))
						sendLutData(fxPrint, 1, data);
				}
		} catch (SerialControlException ex) {
			MuiSystem.theErrorLog.post(this, ex);
		}
		// Do superclass upload
		if (fxPrint == null && notifee != null)
			notifee.muiAction(
					this,
					substitutionList,
					"Video Restore");
		// oldState is null here after a page switch, so the superclass also uploads everything.
		return super.camUploadState(fxPrint, newState, oldState);
	}

	/**
	 * Reads the camera's registers into state, using the inverse of each encoding in
	 * camUploadState, then lets the superclass read the rest. Subsampling is read before AOIs and
	 * DPC lists because both are scaled by it, and the clock is read before the exposures are
	 * converted. FPGA version and clocks are refreshed midway, so the later version checks use the
	 * fresh values.
	 */
	protected void camDownloadState(CameraState newState0)
			throws SerialControlException {
		SiliconVideoCMV20000State state =
				(SiliconVideoCMV20000State) newState0;

		// Handle test pattern, clock gating
		int tests = querySensor11(0x53);

		state.testData = tests & 0x01;
		// Bit 5 set means Lower Noise (0); bit 5 clear means Lower Power (1).
		state.clockGating = (tests & 1 << 5) == 0 ? 1 : 0;
		int pinMode = querySensor11(0x5c);

		// The pins are read with mask 0x07, D1 from bits 4 to 6 and D3 from bits 0 to 2.
		state.pinD1 = (pinMode >> 4) & 0x07;
		state.pinD3 = (pinMode >> 0) & 0x07;

		// Handle FOTMULT
		state.fotMult = querySensor11(0x52);

		// Handle output mode
		switch (querySensor11(0x50) & 0x01) {
		// Bit 0 of register 0x50 clear means 16 channels and set means 8.
		case 0:
			state.outputMode = 16;
			break;
		case 1:
			state.outputMode = 8;
			break;
		}

		// Handle LVDS currents
		int lvds = querySensor11(0x5e);

		state.lvdsInput = lvds & 0xf;
		state.lvdsOutput = (lvds >> 4) & 0xf;
		// The two dark-level bytes form a 12-bit signed value, and adding 1296 restores the level;
		// 0xFAF0 reads back as -1296 + 1296 = 0.
		int nnn =
				IntX
						.signExtend(
								(querySensor11(0x59) << 8)
										| (querySensor11(0x58) << 0),
								12);
		state.digblackrgb[0] = nnn + 1296;

		// Handle anagain
		state.anagainrgb[0] =
				analogGainList[(querySensor11(0x5d) >> 2) & 0x3];

		// Handle Diggain
		int digGain = (querySensor11(0x7e) & 0x3F) - 1;

		// Register values outside 1 to 58 leave the ADC gain unchanged.
		if (digGain >= 0 && digGain < adcGainList.length)
			state.diggainrgb[0] = adcGainList[digGain];

		// Handle Black Sun
		state.blackSunLevel = querySensor11(0x7b) & 0x3f;

		// Handle reverse, invert
		switch (querySensor11(0x55) & 0x03) {
		// Register 0x55 bits map to the four scan directions, including the L variants the list
		// does not offer.
		case 0:
			state.scanDirection = IntX.CC('R', 'T');
			break;
		case 1:
			state.scanDirection = IntX.CC('L', 'T');
			break;
		case 2:
			state.scanDirection = IntX.CC('R', 'B');
			break;
		case 3:
			state.scanDirection = IntX.CC('L', 'B');
			break;
		}
		// Handle h
		int h =
				(querySensor11(0x1e) << 0)
						| (querySensor11(0x1f) << 8);

		// Color registers hold 2h - 2 and monochrome ones h - 1; for example, color value 2 gives
		// (2 + 2) / 2 = 2. A result of 0 or less becomes 1.
		if (state.isColor)
			h = (h + 2) / 2;
		else
			h = h + 1;
		if (h <= 0)
			h = 1;
		state.subsample = 0x100 | h; // low byte holds the subsampling

		// Handle AOI Height & Top
		if ((querySensor11(0x2c) & 1) == 0) {
			// In single-window mode, IntX.adjustBitmapCount is asked for a map with one AOI, and
			// the AOI at its lowest set bit gets the height (times h) and the top read from the
			// single-window registers.
			state.aoiMap =
					IntX.adjustBitmapCount(state.aoiMap, 1);
			state.aoiHeights[IntX
					.lsbIndex(state.aoiMap)] =
											((querySensor11(0x1b) << 8)
														| (querySensor11(0x1a) << 0))
												* h;
			state.aoiTops[IntX
					.lsbIndex(state.aoiMap)] =
											((querySensor11(0x19) << 8)
														| (querySensor11(0x18) << 0));
		} else {
			// It may be one or more AOIs. If no AOI heights are set, fall
			// back to the single AOI registers.
			int[] aoiHeights = new int[state.aoiHeights.length];
			int[] aoiTops = new int[state.aoiHeights.length];
			int nAoi = 0;

			for (int i = 0; i < state.aoiHeights.length; i++) {
				aoiHeights[i] =
						((querySensor11(0x3f + i * 2) << 0)
								| (querySensor11(0x40 + i * 2) << 8))
								* h;
				aoiTops[i] =
						((querySensor11(0x2f + i * 2) << 0)
								| (querySensor11(0x30 + i * 2) << 8));
				if (aoiHeights[i] > 0)
					nAoi++;
			}
			// If every multi-window height reads 0, the single-window registers are used and
			// aoiMap becomes 1.
			if (nAoi == 0) {
				state.aoiHeights[IntX
						.lsbIndex(state.aoiMap)] =
												((querySensor11(0x1b) << 8)
															| (querySensor11(0x1a) << 0))
													* h;
				state.aoiTops[IntX
						.lsbIndex(state.aoiMap)] =
												((querySensor11(0x19) << 8)
															| (querySensor11(0x18) << 0));
				state.aoiMap = 1;
			} else {
				// Otherwise the map is adjusted to nAoi enabled AOIs, and the slots read in order
				// are handed to the enabled AOIs in bit order.
				state.aoiMap =
						IntX
								.adjustBitmapCount(state.aoiMap, nAoi);
				int j = 0;
				for (int i = 0; i < state.aoiHeights.length; i++)
					if ((state.aoiMap & (1 << i)) != 0) {
						state.aoiHeights[i] = aoiHeights[j];
						state.aoiTops[i] = aoiTops[j];
						j++;
					}
			}
		}
		// Update the AOI state
		if (cnv_aoi != null)
			cnv_aoi.update(state);
		// Handle DATAMODE
		switch (queryFPGA11(DEV_FPGA_DATAMODE)) {
		// Each FPGA data mode code restores both the data mode and the matching interface config,
		// mirroring setStateConstraints.
		case 0:
			state.dataMode = 2056;
			state.interfaceConfig = 70;
			break;
		case 1:
			state.dataMode = 2058;
			state.interfaceConfig = 80;
			break;
		case 2:
			state.dataMode = 5132;
			state.interfaceConfig = 80;
			break;
		case 3:
			state.dataMode = 520;
			state.interfaceConfig = 66;
			break;
		case 4:
			state.dataMode = 522;
			state.interfaceConfig = 66;
			break;
		case 5:
			state.dataMode = 524;
			state.interfaceConfig = 66;
			break;
		case 6:
			state.dataMode = 1968136;
			state.interfaceConfig = 70;
			break;
		case 7:
			state.dataMode = 1968138;
			state.interfaceConfig = 80;
			break;
		}
		// Handle exposure
		double clockFreq = infoSensorClkFreq(state);

		// Without a sensor clock, counts cannot be converted, so the exposures keep their previous
		// values.
		if (clockFreq != 0.0)
			state.exposure =
					exp1(
							state,
							(querySensor11(0x21) << 8)
									| (querySensor11(0x20) << 0));
		// Handle hdrMode
		switch (querySensor11(0x25) & 0x03) {
		// Register 0x25 value 0 matches no case and leaves hdrMode unchanged.
		case 1:
			state.hdrMode = 0;
			break;
		case 2:
			state.hdrMode = '2';
			break;
		case 3:
			state.hdrMode = '3';
			break;
		}
		// The interleave bit overrides any slope mode just read.
		switch (querySensor11(0x24) & 0x01) {
		case 0:
			break;
		case 1:
			state.hdrMode = 'i';
			break;
		}
		if (clockFreq != 0.0
				&& (state.hdrMode == '2' || state.hdrMode == '3')) {
			state.exposure2 =
					exp1(
							state,
							(querySensor11(0x28) << 8)
									| (querySensor11(0x27) << 0));
			state.exposure3 =
					exp1(
							state,
							(querySensor11(0x2b) << 8)
									| (querySensor11(0x2a) << 0));
		}
		if (state.hdrMode == '2'
				|| state.hdrMode == '3') {
			// This computes the inverse of the upload in camUploadState
			state.Vlevel2 =
					100.0 - ((querySensor11(0x72) & 0x3f) * 100.0) / 63.0;
			// Knee levels are read back only in two-slope or three-slope mode, as the inverse of
			// the upload's 63-step scale.
			state.Vlevel3 =
					100.0 - ((querySensor11(0x73) & 0x3f) * 100.0) / 63.0;
		}
		// Handle Interleaved Exposure
		if (clockFreq != 0.0
				&& state.hdrMode == 'i')
			state.exposure4 =
					exp1(
							state,
							(querySensor11(0x23) << 8)
									| (querySensor11(0x22) << 0))
								- state.exposure;
		// Get capture frequency, and refresh frequencies
		state.interfaceClkFreq =
				queryInfoInt((byte) 6) / 1000.0;
		// The info values are divided by 1000 to match the MHz units the conversions use; for
		// example, 31000 gives 31.0.
		state.sensorClkFreq =
				queryInfoInt((byte) 5) / 1000.0;

		// FPGA Version
		state.infoFpgaVersion = queryInfo((byte) 2);
		// The version text is parsed as hexadecimal. Text that fails to parse gives -1, which
		// turns off every feature gated on version 4, 7 or 8.
		try {
			state.infoFpgaVersN =
					Integer.parseInt(state.infoFpgaVersion, 16);
		} catch (NumberFormatException ex) {
			state.infoFpgaVersN = -1;
		}
		// Handle VideoMode
		state.triggerPolarity =
				(queryFPGA11(DEV_FPGA_TRIGPOL) & 0x01) == 0
						? '+'
						: '-';
		// Each FPGA video mode fixes video mode, exposure mode and trigger source, the inverse of
		// camUploadState; mode 0 leaves the trigger source unchanged.
		switch (queryFPGA11(DEV_FPGA_VIDEOMODE)) {
		case 0:
			state.videoMode = 'c';
			state.expMode = 'p';
			break;
		case 1:
			state.videoMode = 's';
			state.expMode = 'p';
			state.triggerSource = '1';
			break;
		case 2:
			state.videoMode = 's';
			state.expMode = 'p';
			state.triggerSource = 'T';
			break;
		case 3:
			state.videoMode = 's';
			state.expMode = 'w';
			state.triggerSource = '1';
			break;
		case 4:
			state.videoMode = 's';
			state.expMode = 'w';
			state.triggerSource = 'T';
			break;
		}
		// Update DPC state
		if (state.infoFpgaVersN >= 4) {
			int hs = (state.subsample & 0xff00) >> 8;
			int vs = (state.subsample & 0x00ff) >> 0;

			// The mask 0x35 keeps only the row, column and two factory-list bits, dropping the
			// 0x0a bits the upload adds for color.
			state.dpcMode = 0x35 & queryFPGA11(DEV_FPGA_DPCENABLE);
			short[] rows = queryFPGAData12(DEV_FPGA_DPCROWS);
			int count = 0;

			// Entries other than 0 and 0xFFFF are counted; zero or out-of-range values are
			// reported as errors, but the count still decides how many map bits stay enabled.
			for (int i = 0; i < rows.length; i++) {
				if (rows[i] != (short) 0xffff && rows[i] != 0)
					count++;
				if (rows[i] == 0 || rows[i] >= state.MAXHEIGHT)
					MuiSystem.theErrorLog
							.postError(
									this,
									new Frase(
											mesgCameraTitle
													+ xTcs
													+ "Invalid  DPC Row Entry: "
													+ Integer
															.toString(rows[i])));
			}
			state.dpcRowsMap =
					IntX.adjustBitmapCount(state.dpcRowsMap, count);
			// Flagged entries hold the sensor row in their low 15 bits. Other entries are output
			// positions that are walked back through the enabled AOIs; for example, 420 with vs 1
			// passes the first AOI of height 400 and lands at 20 + 1500 = 1520.
			int j = 0;
			for (int i = 0; i < state.dpcRows.length; i++)
				if ((state.dpcRowsMap & (1 << i)) != 0)
					if ((rows[j] & (1 << 15)) != 0
							&& rows[j] != 0)
						state.dpcRows[i] = rows[j++] & 0x7fff;
					else { // Compute row using map from AOI
						int aoiStart = rows[j++] * vs;
						for (int k = 0; k < state.aoiHeights.length; k++)
							if ((state.aoiMap & (1 << k)) != 0) {
								if (aoiStart < state.aoiHeights[k]) {
									state.dpcRows[i] = aoiStart + state.aoiTops[k];
									break;
								}
								aoiStart -= state.aoiHeights[k];
							}
					}
			short[] columns = queryFPGAData12(DEV_FPGA_DPCCOLS);

			// Column entries count when bit 15 is clear and they are nonzero, and each is
			// multiplied back by the horizontal factor.
			for (int i = count = 0; i < columns.length; i++)
				if ((columns[i] & (1 << 15)) == 0
						&& columns[i] != 0) {
					count++;
					if (columns[i] == 0 || columns[i] >= state.MAXWIDTH)
						MuiSystem.theErrorLog
								.postError(
										this,
										new Frase(
												mesgCameraTitle
														+ xTcs
														+ "Invalid  DPC Column Entry: "
														+ Integer
																.toString(columns[i])));

				}
			state.dpcColumnsMap =
					IntX.adjustBitmapCount(state.dpcColumnsMap, count);
			for (int i = j = 0; i < state.dpcColumns.length; i++)
				if ((state.dpcColumnsMap & (1 << i)) != 0)
					state.dpcColumns[i] = columns[j++] * hs;
		}
		// Handle Frame Rate for firmware 7 and above
		if (state.infoFpgaVersN >= 7
				&& clockFreq != 0.0) {
			try {
				// A period of 0 means maximum frame rate. Otherwise the count is read as unsigned
				// 32 bits and divided by clockFreq * 1000; for example, 1,240,000 at 31 MHz gives
				// 40 msec.
				int period = queryFPGA14(7);
				if (period == 0)
					state.frameRateMax = 1;
				else {
					state.frameRateMax = 0;
					state.framePeriod =
							((period) & 0xffffffffL)
									/ (clockFreq * 1000.0);
				}
			} catch (SerialControlException ex) {
				;
			}
		}
		try {
			// The LUT table is read back only when loading is enabled in the current state; serial
			// errors are logged and the superclass download still runs.
			if (state.infoFpgaVersN >= 8) {
				state.lutEnable = queryFPGA11(8);
				if (state.lutLoadEnable != 0) {
					short[] data = new short[4096];
					queryLutData(null, 1, data);
					lutData1(state, data.length, data);
				}
			}
		} catch (SerialControlException ex) {
			MuiSystem.theErrorLog.post(this, ex);
		}
		//Base class download state
		super.camDownloadState(state);
	}
	/*
	 * Converts an exposure time, in msec, to the sensor's exposure count.
	 */
	private int exp(SiliconVideoCMV20000State state,
			double exposureTime) {
		double clockfreq = infoSensorClkFreq(state);

		if (clockfreq == 0.0)
			return 0;
		// exposureTime / (1 / (f * 1000)) is the time in clock cycles. After subtracting 1 and the
		// 47 * fotMult overhead, it is divided by 641 cycles per count, 1 is added, and the int
		// cast truncates.
		return (int) ((exposureTime
				/ (1 / (clockfreq * 1000.0)) - 1
				- 47 * state.fotMult)
				/ 641.0 + 1);
	}
	/*
	 * Converts the sensor's exposure count to an exposure time, in msec.
	 */
	private double exp1(SiliconVideoCMV20000State state,
			int code) {
		double clockFreq = infoSensorClkFreq(state);

		if (clockFreq == 0.0)
			return 0.0;
		// The inverse of exp: (code - 1) * 641 + 1 + 47 * fotMult cycles, times the cycle time in
		// msec. Because exp truncates, exp1(exp(t)) is at or just below t.
		return (double) ((code - 1) * 641 + 1
				+ 47 * state.fotMult)
				* (1 / (clockFreq * 1000.0));
	}
	protected void sendPage(OutputStream fxPrint, int page)
			throws SerialControlException {

		// Every page switch in this class uses a 4000 msec timeout and no delay afterwards.
		super.sendPage(fxPrint, page, 4000, 0);
	}
	protected void rawdump() throws SerialControlException {
		// Reads sensor registers 0 to 0x7f one at a time and logs each as a one-byte dump.
		for (int addr = 0; addr <= 0x7f; addr++) {
			byte[] data =
			{ (byte) querySensor11(null, addr) };

			logIoctlDump((byte) addr, data);
		}
	}
	/**
	 * Reads the register whose address is in the address field and shows its value in the data
	 * field.
	 */
	protected void rawread() throws SerialControlException {
		ni_rawdata
				.updateVar(
						querySensor11(
								null,
								((RefInt) ni_rawadrs.getTheVar()).get()));
	}
	/**
	 * Writes the data field's value to the register named by the address field.
	 */
	protected void rawwrite() throws SerialControlException {
		sendSensor11(
				null,
				((RefInt) ni_rawadrs.getTheVar()).get(),
				((RefInt) ni_rawdata.getTheVar()).get());
	}

	/**
	 * A dialog with a Cancel button and a daemon thread; disposing it stops the thread before the
	 * window goes away.
	 */
	class FirmwareDialog extends MuiDialog implements MuiInputee, Runnable {
		MuiButton btn_abort;
		SiliconVideoCMV20000Control s;

		// Construct modal and thread it
		public FirmwareDialog(
						SiliconVideoCMV20000Control s,
						String title,
						InputStream in,
						CameraState state) {
			// The title comes from the control's mesgCameraTitle rather than the title argument.
			super((MuiFrame) MuiDialog.parentFrameOf(s), s.mesgCameraTitle, false, 100);
			thrdflag = false;
			this.s = s;
			MoiFrases frases = new MoiFrases(this.getClass());
			btn_abort =
							new MuiButton(this, frases, "Cancel Normalization");
			swingSetLayout(new BorderLayout());
			swingAdd("South", new MuiFlowPanel(btn_abort));
			pack();
			// Started as a daemon, so it never keeps the application alive.
			thrd =
							new Thread(
								MuiSystem.theDaemonThreadGroup,
								this,
								MuiSystem.theThreadNamePrefix + '-' + "Amber4256Control");
			thrd.setDaemon(true);
			thrd.start();
			setDefaultLocation();
			setVisible(true);
		}

		/**
		 * Sets the stop flag, interrupts the thread and waits for it. The wait is skipped when
		 * stop is called on that thread itself, so it cannot join itself.
		 */
		private void stop() {
			Thread thrd = this.thrd;

			if (thrd != null && thrd != Thread.currentThread()) {
				try {
					thrdflag = true;
					thrd.interrupt();
					thrd.join();
				} catch (InterruptedException ex) {
				}
				this.thrd = null;
			}
		}
		public void dispose() {
			stop();
			super.dispose();
		}

		/**
		 * Cancel disposes the dialog, which stops the thread through dispose.
		 */
		public void muiAction(Object source, Object event) {
			if (source.equals(btn_abort))
				if (source.equals(btn_abort))
					dispose();
		}

		volatile Thread thrd;
		volatile boolean thrdflag;

		/**
		 * Stops the thread if the dialog is collected without being disposed.
		 */
		protected void finalize() throws Throwable {
			stop();
			super.finalize();
		}

		/**
		 * Returns at once, so the dialog's thread ends as soon as it starts.
		 */
		public void run() {
		}
	}

	/**
	 * Frame-overhead time in msec: (80 * fotMult + fotMult / 8 + 1282 - 47 * fotMult) cycles, with
	 * integer division in fotMult / 8. For example, fotMult 8 gives 640 + 1 + 1282 - 376 = 1547
	 * cycles, about 0.0499 msec at 31 MHz.
	 */
	double infoExposureFOT(CameraState newState) {
		SiliconVideoCMV20000State state =
				(SiliconVideoCMV20000State) newState;
		double clockFreq = infoSensorClkFreq(state);

		if (clockFreq == 0.0)
			return 0.0;
		double period = 1.0 / (clockFreq * 1000.0);
		double overhead = 47 * state.fotMult * period;
		return (80 * state.fotMult + state.fotMult / 8) * period
				+ 1282.0 * period
				- overhead;
	}

	double infoSensorClkFreq(CameraState newState) {
		return ((SiliconVideoCMV20000State) newState).sensorClkFreq;
	}

	double infoCLClkFreq(CameraState newState) {
		return ((SiliconVideoCMV20000State) newState).interfaceClkFreq;
	}

	/**
	 * Frames per second from cycle counts: FOT plus 1282 overhead cycles plus 641 cycles per
	 * output row. Rows are the enabled AOI heights divided by the stream count and the vertical
	 * factor. For example, 1000 rows at 16 channels, vs 1, 31 MHz, fotMult 0 take 321782 cycles =
	 * 10380 µs, about 96.3 fps.
	 */
	double infoMaxFrameRate(CameraState newState) {
		SiliconVideoCMV20000State state =
				(SiliconVideoCMV20000State) newState;

		if (state.sensorClkFreq == 0.0)
			return 0.0;
		double period = 1.0 / state.sensorClkFreq;
		double fot = (80 * state.fotMult + state.fotMult / 8) * period;
		double overhead = 1282.0 * period;
		int vs = (state.subsample & 0xff) >> 0;
		int aoisHeight = 0;

		for (int i = 0; i < state.aoiHeights.length; i++)
			if ((state.aoiMap & (1 << i)) != 0)
				aoisHeight += state.aoiHeights[i];
		return 1e6
				/ (fot + overhead + 641.0 * period * aoisHeight
						/ (state.outputMode / 8) / vs);
	}

	/**
	 * Outside free run, returns the readout-limited rate. In free run, the frame also has to hold
	 * the whole exposure (converted from msec to µs), and the lower of the two rates is returned.
	 */
	double infoFrameRate(CameraState newState) {
		SiliconVideoCMV20000State state =
				(SiliconVideoCMV20000State) newState;
		double maxFrameRate = infoMaxFrameRate(state);

		if (state.videoMode != 'c')
			return maxFrameRate;
		if (state.sensorClkFreq == 0.0)
			return 0.0;
		double period = 1.0 / state.sensorClkFreq;
		return Math.min(
				maxFrameRate,
				1e6 / ((80 * state.fotMult + state.fotMult / 8) * period
						+ 1282.0 * period
						+ state.exposure * 1000.0));
	}

	/**
	 * A state with the lowest gains and the shortest allowed exposure. The ADC gain is at least 40
	 * / sensor clock, and with a mains multiplier the exposure is rounded up to the next
	 * half-period multiple, falling back to the minimum if that exceeds the maximum.
	 */
	public SiliconVideoCMV20000State getMinState(SiliconVideoCMV20000State state) {
		SiliconVideoCMV20000State minState = new SiliconVideoCMV20000State();

		minState.anagainrgb[0] = analogGainList[0];
		minState.diggainrgb[0] = adcGainList[0];
		if (state.sensorClkFreq != 0.0)
			minState.diggainrgb[0] =
					Math.max(minState.diggainrgb[0], 40.0 / state.sensorClkFreq);
		MoiConstraintDbl constraints =
				(MoiConstraintDbl) ni_exposure.getConstraints();
		minState.exposure = constraints.getMinValue();
		if (state.expMult != 0) {
			double period = 1000.0 / (state.expMult * 2);
			minState.exposure = period * Math.ceil(minState.exposure / period);
			if (minState.exposure > constraints.getMaxValue())
				minState.exposure = constraints.getMinValue();
		}
		return minState;
	}

	/**
	 * A state with the highest gains and the longest allowed exposure, rounded down to a
	 * half-period multiple when a mains multiplier is set; if rounding goes below the minimum, the
	 * maximum is kept.
	 */
	public SiliconVideoCMV20000State getMaxState(SiliconVideoCMV20000State state) {
		SiliconVideoCMV20000State maxState = new SiliconVideoCMV20000State();

		maxState.diggainrgb[0] = adcGainList[adcGainList.length - 1];
		maxState.anagainrgb[0] = analogGainList[analogGainList.length - 1];
		MoiConstraintDbl constraints =
				(MoiConstraintDbl) ni_exposure.getConstraints();
		maxState.exposure = constraints.getMaxValue();
		if (state.expMult != 0) {
			double period = 1000.0 / (state.expMult * 2);
			maxState.exposure = period * Math.floor(maxState.exposure / period);
			if (maxState.exposure < constraints.getMinValue())
				maxState.exposure = constraints.getMaxValue();
		}
		return maxState;
	}

	/**
	 * The smallest step of each setting. For the ADC gain it is the first list difference; for
	 * analog gain it is 0.2; for exposure it is half a mains period or one sensor count of 641
	 * cycles, about 0.0207 msec at 31 MHz.
	 */
	public SiliconVideoCMV20000State getAtomState(SiliconVideoCMV20000State state) {
		SiliconVideoCMV20000State atomState = new SiliconVideoCMV20000State();

		atomState.diggainrgb[0] = adcGainList[1] - adcGainList[0];
		atomState.anagainrgb[0] = analogGainList[1] - analogGainList[0];
		int expMult = state.expMult;
		if (expMult != 0)
			atomState.exposure = 1000.0 / (expMult * 2);
		else
			atomState.exposure = exp1(state, 1) - exp1(state, 0);
		return atomState;
	}

	/**
	 * Finds the list entry nearest to gain and returns the next higher one; at the top, or with an
	 * empty list, gain comes back unchanged.
	 */
	private double incAnalogGain(double gain) {
		int nearest = -1;
		double distance = 99999.0;

		for (int i = 0; i < analogGainList.length; i++)
			if (Math.abs(analogGainList[i] - gain) < distance) {
				distance = Math.abs(analogGainList[i] - gain);
				nearest = i;
			}
		if (nearest != -1 && nearest < analogGainList.length - 1)
			return analogGainList[nearest + 1];
		return gain;
	}

	/**
	 * Like incAnalogGain but one entry lower, stopping at the first entry.
	 */
	private double decAnalogGain(double gain) {
		int nearest = -1;
		double distance = 99999.0;

		for (int i = 0; i < analogGainList.length; i++)
			if (Math.abs(analogGainList[i] - gain) < distance) {
				distance = Math.abs(analogGainList[i] - gain);
				nearest = i;
			}
		if (nearest != -1 && nearest >= 1)
			return analogGainList[nearest - 1];
		return gain;
	}

	/**
	 * Same nearest-entry stepping as the analog version, over the 58 ADC gains.
	 */
	private double incAdcGain(double gain) {
		int nearest = -1;
		double distance = 99999.0;

		for (int i = 0; i < adcGainList.length; i++)
			if (Math.abs(adcGainList[i] - gain) < distance) {
				distance = Math.abs(adcGainList[i] - gain);
				nearest = i;
			}
		if (nearest != -1 && nearest < adcGainList.length - 1)
			return adcGainList[nearest + 1];
		return gain;
	}

	private double decAdcGain(double gain) {
		int nearest = -1;
		double distance = 99999.0;

		for (int i = 0; i < adcGainList.length; i++)
			if (Math.abs(adcGainList[i] - gain) < distance) {
				distance = Math.abs(adcGainList[i] - gain);
				nearest = i;
			}
		if (nearest != -1 && nearest >= 1)
			return adcGainList[nearest - 1];
		return gain;
	}

	/**
	 * Works on a clone and steps both gains up. The do-while runs at least once, so steps of 0 or
	 * less still give one step.
	 */
	public SiliconVideoCMV20000State getIncState(SiliconVideoCMV20000State state, int steps) {
		SiliconVideoCMV20000State incState =
				(SiliconVideoCMV20000State) state.clone();

		do {
			if (analogGainList != null)
				incState.anagainrgb[0] = incAnalogGain(incState.anagainrgb[0]);
			if (adcGainList != null)
				incState.diggainrgb[0] = incAdcGain(incState.diggainrgb[0]);
		} while (--steps > 0);
		return incState;
	}

	/**
	 * Mirror of getIncState that steps both gains down, also at least once.
	 */
	public SiliconVideoCMV20000State getDecState(SiliconVideoCMV20000State state, int steps) {
		SiliconVideoCMV20000State decState =
				(SiliconVideoCMV20000State) state.clone();

		do {
			if (analogGainList != null)
				decState.anagainrgb[0] = decAnalogGain(decState.anagainrgb[0]);
			if (adcGainList != null)
				decState.diggainrgb[0] = decAdcGain(decState.diggainrgb[0]);
		} while (--steps > 0);
		return decState;
	}

	// ADC gain register values and their gains; values between are interpolated
	private int[] adcDN = { 1, 10, 16, 24, 30, 32, 36, 40, 42, 44, 48, 50, 52, 54, 56, 58 };
	/**
	 * Parallel to adcDN: adcGain[i] is the gain at register value adcDN[i].
	 */
	private double[] adcGain = { 0.55, 0.6, 0.7, 0.8, 0.95, 1.0, 1.125, 1.3, 1.45, 1.6, 2.0, 2.25, 2.675, 3.2, 4.2, 5.8 };

	/**
	 * Returns the table gain for a listed value, or interpolates between the two neighbouring
	 * table entries; for example, 12 falls between 10 (0.6) and 16 (0.7). A value below 1 or above
	 * 58 returns 0.0.
	 */
	private double dnToAdcGain(int dn) {
		for (int i = 0; i < adcDN.length; i++) {
			if (adcDN[i] == dn)
				return adcGain[i];
			if (dn < adcDN[i] && i - 1 >= 0)
				return MathX.interpolateXtoY(
						dn,
						adcDN[i - 1],
						adcDN[i],
						adcGain[i - 1],
						adcGain[i]);
		}
		return 0.0;
	}

	/**
	 * Builds the capture-card settings text from interface config, clock, AOI size, data mode,
	 * trigger and Bayer phase. Widths are divided by the horizontal factor and heights by the
	 * vertical one, taken from subsample.
	 */
	protected String buildConfigText(SiliconVideoCMV20000State state) {
		String s = "" + "CL Mode:      ";

		switch (state.interfaceConfig) {
		case 66:
			s += "Base\n";
			break;
		case 70:
			s += "Full\n";
			break;
		case 80:
			s += "80-Bit\n";
			break;
		}
		s += "CL Clock:     "
				+ (state.interfaceClkFreq != 0.0
						? state.interfaceClkFreq + " MHz"
						: "")
				+ "\n";
		int vs = (state.subsample & 0xff) >> 0;
		int h = (state.subsample & 0xff00) >> 8;
		int aoisHeight = 0;

		for (int i = 0; i < state.aoiHeights.length; i++)
			if ((state.aoiMap & (1 << i)) != 0)
				aoisHeight += state.aoiHeights[i];
		// The 20/3-tap mode reports a Camera Link width of width / h * 2 * 12 / 16 and half the
		// rows; for example, width 4000 with h 1 gives 6000.
		if (state.dataMode == 5132) {
			s += "CL Horz Dim:  " + state.aoiWidth / h * 2 * 12 / 16 + "\n";
			s += "CL Vert Dim:  " + aoisHeight / vs / 2 + "\n";
			s += "CL Bits:      8\n";
			s += "CL Taps:      10\n";
			s += "CL Horz Skip: 0\n";
			s += "CL Vert Skip: 0\n";
			s += "CL Dval:      No\n";
		} else if (state.dataMode >> 8 >= 4) {
			s += "CL Horz Dim:  " + state.aoiWidth / h * 2 + "\n";
			s += "CL Vert Dim:  " + aoisHeight / vs / 2 + "\n";
			s += "CL Horz Skip: 0\n";
			s += "CL Vert Skip: 0\n";
			s += "CL Dval:      No\n";
		} else {
			s += "Horz Skip:    0\n";
			s += "Vert Skip:    0\n";
			s += "Dval:         No\n";
		}
		s += "Bits:         " + (state.dataMode & 0xff) + "\n";
		// A tap value of 20 prints as 20/3; other values print as the number.
		s += "Taps:         "
				+ (state.dataMode >> 8 == 20
						? "20/3"
						: Integer.toString(state.dataMode >> 8))
				+ "\n";
		s += "Horz Res:     " + state.aoiWidth / h + "\n";
		s += "Vert Res:     " + aoisHeight / vs + "\n";
		if (state.videoMode != 'c') {
			s += "Trigger:      " + lst_triggerSource.getSelectedItem() + "\n";
			s += "Trigger:      " + lst_triggerPolarity.getSelectedItem() + "\n";
		}
		if (state.isColor) {
			s += "Color:        Bayer\n";
			s += "Bayer:        ";
			// The Bayer start color comes from scanDirection: a low byte other than 'T' adds 2 and
			// a high byte other than 'R' adds 1, so R/T is Red and R/B is Grn-Blue.
			switch (((state.scanDirection & 0xff) != 'T' ? 2 : 0)
					| (state.scanDirection >> 8 == 'R' ? 0 : 1)) {
			case 0:
				s += "Red";
				break;
			case 1:
				s += "Grn-Red";
				break;
			case 2:
				s += "Grn-Blue";
				break;
			case 3:
				s += "Blue";
				break;
			}
			s += " Start\n";
		} else
			s += "Color:        Monochrome\n";
		return s;
	}

	/**
	 * Draws the camera's back panel: an outline with two 26-pin connectors and a power connector,
	 * labeled Base, Full and Power. Every size and position passes through mmrnd, so the outline
	 * and the connectors share one scale.
	 */
	class Switches extends Ecap {
		EcapMDR ecap_3mmdr26a;
		EcapMDR ecap_3mmdr26b;
		EcapHiroseHR12A10R12P ecap_power;
		final int pad = 4;

		public Switches(double scale) {
			super(scale);
			setSize(mmrnd(84.0), mmrnd(84.0));
			ecap_3mmdr26a = new EcapMDR(null, scale, 90, 26, true);
			ecap_3mmdr26b = new EcapMDR(null, scale, 90, 26, true);
			ecap_power = new EcapHiroseHR12A10R12P(null, scale, 0);
			swingAdd(ecap_3mmdr26a);
			swingAdd(ecap_3mmdr26b);
			swingAdd(ecap_power);
			ecap_3mmdr26a.setLocation(mmrnd(11.5), mmrnd(19.0));
			ecap_3mmdr26b.setLocation(mmrnd(34.0), mmrnd(19.0));
			ecap_power.setLocation(mmrnd(52.0), mmrnd(64.0));
		}

		/**
		 * The eight lines trace a square from 4 to 80 with corners beveled by 1 unit, inside the
		 * 84 by 84 size set in the constructor.
		 */
		public void swingPaint(Graphics graphics) {
			graphics.setColor(MuiStyle.foreColor);
			FontMetrics fontMetrics = getFontMetrics(graphics.getFont());
			double corner = 1.0;

			// Outline of the back panel, with beveled corners
			graphics.drawLine(mmrnd(4.0), mmrnd(0.0 + corner + 4.0), mmrnd(4.0), mmrnd(76.0 - corner + 4.0));
			graphics.drawLine(mmrnd(4.0), mmrnd(76.0 - corner + 4.0), mmrnd(0.0 + corner + 4.0), mmrnd(80.0));
			graphics.drawLine(mmrnd(0.0 + corner + 4.0), mmrnd(80.0), mmrnd(76.0 - corner + 4.0), mmrnd(80.0));
			graphics.drawLine(mmrnd(76.0 - corner + 4.0), mmrnd(80.0), mmrnd(80.0), mmrnd(76.0 - corner + 4.0));
			graphics.drawLine(mmrnd(80.0), mmrnd(76.0 - corner + 4.0), mmrnd(80.0), mmrnd(0.0 + corner + 4.0));
			graphics.drawLine(mmrnd(80.0), mmrnd(0.0 + corner + 4.0), mmrnd(76.0 - corner + 4.0), mmrnd(4.0));
			graphics.drawLine(mmrnd(76.0 - corner + 4.0), mmrnd(4.0), mmrnd(0.0 + corner + 4.0), mmrnd(4.0));
			graphics.drawLine(mmrnd(0.0 + corner + 4.0), mmrnd(4.0), mmrnd(4.0), mmrnd(0.0 + corner + 4.0));
			drawCenteredStringAbove(graphics, fontMetrics, "Base", ecap_3mmdr26b, 0);
			drawCenteredStringAbove(graphics, fontMetrics, "Full", ecap_3mmdr26a, 0);
			drawCenteredStringAbove(graphics, fontMetrics, "Power", ecap_power);
		}
	}

	/**
	 * A fixed-font canvas listing the power connector pins; its size is computed from the text
	 * before anything is painted.
	 */
	class Description extends MuiCanvas {
		int dx;
		int dy;
		int xpad = 10;
		int ypad = 10;

		public Description() {
			FontMetrics fontMetrics = getFontMetrics(MuiStyle.fixedFont());
			dy = fontMetrics.getHeight();
			dx = fontMetrics.stringWidth("0");
			setFont(MuiStyle.fixedFont());
			// text is an instance field initializer, so it is already filled when the constructor
			// body runs, even though it appears later. The width is the longest line times the
			// width of "0" plus padding.
			setSize(StringX.maxLength(text) * dx + xpad * 2, text.length * dy + ypad * 2);
		}

		private void ds(Graphics graphics, int x, int y, String s) {
			graphics.drawString(s, xpad + x * dx, ypad + y * dy);
		}

		protected String[] text = {
				"",
				"POWER CONNECTOR",
				"-------------------------------",
				"Pin 1      Power   GND",
				"Pin 2      Power   +12VDC",
				"Pin 7      STR OUT +3.3V",
				"Pin 8      TRG IN  +3.3 to +12V",
				"Pin 10     TRG IN  GND",
				"",
				"For cameras w. serial number prior",
				"to R2, TRG IN is 3.3V .",
				"",
				"The STR OUT is an optional feature." };

		/**
		 * Skips painting while the display is frozen; otherwise draws one line of text per font
		 * height.
		 */
		public void paint(Graphics graphics) {
			if (MuiAWT.isDisplayFrozen())
				return;
			for (int i = 0; i < text.length; i++)
				graphics.drawString(text[i], xpad + 0 * dx, ypad + i * dy);
		}
	}

	protected Ecap switchesEcap() {
		return new Switches(3.0);
	}

	protected MuiCanvas descriptionCanvas() {
		return new Description();
	}

	/**
	 * Index 1 writes the state as structured text; other indexes go to the superclass. A
	 * missing-field error is logged and 0 is still returned.
	 */
	protected int camExportFile(
			int index,
			String pathname,
			OutputStream out,
			CameraState state)
			throws SerialControlException, IOException {
		if (index != 1)
			return super.camExportFile(index, pathname, out, state);
		try {
			((SiliconVideoCMV20000State) state).exportStruct(pathname, out);
		} catch (NoSuchFieldException ex) {
			MuiSystem.theErrorLog.post(this, ex);
		}
		return 0;
	}

	/**
	 * Index 1 reads the state from structured text and warns when importStruct reports a nonzero
	 * result; other indexes go to the superclass. Index 1 returns 117.
	 */
	protected int camImportFile(
			int index,
			String pathname,
			InputStream in,
			CameraState state)
			throws SerialControlException, IOException {
		if (index != 1)
			return super.camImportFile(index, pathname, in, state);
		try {
			if (((SiliconVideoCMV20000State) state).importStruct(pathname, in) != 0)
				MuiSystem.theErrorLog.postWarning(
						this,
						new Frase(errorMessage(mesgImportFormat)));
		} catch (NoSuchFieldException ex) {
			MuiSystem.theErrorLog.post(this, ex);
		}
		return 117;
	}

	/**
	 * Uploads a firmware file. The constructor estimates the time, asks for confirmation, picks
	 * the FPGA page from the file name, turns video off and switches to the Upload card, then
	 * starts a thread. run streams the file in 32 KB framed blocks while holding the control's
	 * lock and reopens the camera afterwards. Any early return in the constructor leaves thrd null
	 * and sends nothing.
	 */
	class Firmware implements Runnable {
		SiliconVideoCMV20000Control s;
		SiliconVideoCMV20000State state;
		String pathname;
		long filesize;
		int byterate;
		int page = -1;
		String ocard = null;
		final int BLKSIZE = 32 * 1024;
		/**
		 * One block plus a 6-byte header and a 1-byte trailer.
		 */
		byte[] buf = new byte[BLKSIZE + 7];
		volatile Thread thrd;
		volatile boolean thrdflag = false;

		public Firmware(
		    SiliconVideoCMV20000Control s, 
		    String pathname, 
		    SiliconVideoCMV20000State state) {
			this.s = s;
			this.state = state;
			this.pathname = pathname;
			filesize = new MoiFile(pathname).length();
			byterate = s.pck_rs232parm.getParms().baud / 10; // 8N1 format
			// Minutes = whole seconds (the long division truncates) / 60 + 0.75. For example,
			// 3,000,000 bytes at 11520 bytes per second gives 260 s, about 5.08 minutes.
			double duration = (filesize / byterate)/60.0 + 0.75;
			// duration is never below 0.75, so this test always passes, and the question is asked
			// whenever the parent window is a MuiDialog.
			if (duration > 6 / 60.) {
				MuiWindow frame = MuiDialog.parentMuiWindowOf(s);
                // Any answer other than 8 abandons the update before anything is sent; a parent
                // that is not a MuiDialog skips the question.
                if (frame instanceof MuiDialog)
            	if (new MuiQueryDialog((MuiDialog) frame,
                  new Frase(
                      MuiDialog.parentMuiWindowOf(s).getTitle()
                          + MuiDialog.xTcs()
                          + btn_importFile[0].getLabel()),
                  MuiDialog.parentMuiWindowOf(s).getScriptTitle()
                      + MuiDialog.eTcs()
                      + btn_importFile[0].getScriptLabel(),
                  Frase.roff(
                      MuiStyle.largeMesgFont(),
                      MuiAWT.screenSize.width / 2,
                      new Frase(
                          StringX
                              .format(
                                  "Firmware update will require approximately "
                                          + "{0} minutes; interrupting the update will "
                                          + "leave some camera features disabled.",
                                  MuiPeer.doubleToF(duration,1)))),
                  mesgFirmware3,
                  MuiStyle.largeMesgFont(),
	          10)
	      .ask() != 8)
	      return;
			}

			// Select the page from the file name
			if (pathname.toUpperCase().indexOf("_AF_") >= 0)
				page = 1;
			else if (pathname.toUpperCase().indexOf("_A8_") >= 0)
				page = 2;
			else {
				// A file name without either tag cannot be matched to a page, so an error naming
				// the path is posted and nothing is sent.
				MuiSystem.theErrorLog
								.postError(
								        s, 
								        new Frase(
								        		s.errorMessage(Frase.format(
			              mesgFirmware2,
			              new Frase(pathname)).toString())));
				
				return;
			}
			// Video is turned off before the cards are disabled and the thread starts.
			if (s.notifee != null)
				s.notifee.muiAction(this, new RefIntVar(0), "Video Off");

				// Advance to the Upload card, disable cards, and hide video
				try {
	            // The current card name is saved so run's finally block can restore it; if the
	            // lookup throws, ocard stays null and no restore happens.
	            ocard = s.card.getCurrentCardName();
	            s.card.setCard("Upload");
	            s.card.setEnabled(false);
	            s.flp_panexp.setFlip(false);
	        } catch (IllegalArgumentException ex) {
	            ;
	        }

				// Begin firmware upload
				thrd =
								new Thread(MuiSystem.theProcessThreadGroup(), this);
				// The thread runs in the process thread group and is not made a daemon.
				thrd.start();
		}

		/**
		 * Sends the page-select frame, then the file in blocks flagged first, middle or last.
		 * Afterwards it waits 500 msec and reopens the camera. A serial failure closes the channel
		 * and refreshes the controls, and the cards and input file are restored either way.
		 */
		public void run() {
			FileInputStream in = null;
			// Each send may take 1.5 times the time to send a full buffer, rounded down, plus the
			// state's timeout. At 115200 baud, 32775 bytes need 3 seconds rounded up, giving 4 and
			// 4000 + timeout msec.
			int reps =
							3
											* ((buf.length + byterate - 1) / byterate)
											/ 2; // 1.5 times the transfer time of one block
			int timeoutMsec = 1000 * reps + state.timeout;

			long filepos = 0;

			synchronized (s) { // Provides exclusive access to the port
				try {
					in = new FileInputStream(pathname);

					// Select FPGA page 0
					s.sendPage(null, 0);

					// Show activity in panel			    
					if (s.pan_status != null)
						s.pan_status.setState(s.pan_status.UPLOADINDIC);

					// Set page of firmware file
					byte[] data = new byte[7];
					// The page-select frame carries flag 1 with the page in the high nibble of
					// byte 5; page 1 gives 0x11.
					data[0] = 2;
					data[1] = (byte) 0x88;
					data[2] = 0x02;
					data[3] = 0x00;
					data[4] = (byte) 0x80;
					data[5] = (byte) 1;
					data[5] |= page << 4;
					data[6] = 3;
					s.sendRaw(null, data, 60 * 1000, false);

					for (;;) {
						// Read and download one chunk of data
						int chunk = in.read(buf, 6, BLKSIZE);

						// A read of 0 or -1 bytes ends the loop at end of file.
						if (chunk <= 0)
							break;
						// Bytes 2 and 3 hold chunk + 2, low byte first; for a full block that is
						// 32770 = 0x8002.
						buf[0] = 2;
						buf[1] = (byte) 0x88;
						buf[2] = (byte) (chunk + 2 >> 0);
						buf[3] = (byte) (chunk + 2 >> 8);
						buf[4] = (byte) 0x80;
						buf[5] = 0x0;
						// If at beginning of file, reset FPGA before starting download
						if (filepos == 0)
							buf[5] |= 0x02;
						// The first block gets flag 0x02 and the block that reaches filesize gets
						// 0x08, so a file that fits in one block carries 0x0a. Only a block with
						// neither flag gets the middle flag 0x04.
						if (filepos + chunk == filesize)
							// At end of file
							buf[5] |= 0x08;
						if (buf[5] == 0)
							// Middle of file
							buf[5] = 0x04;
						// Add page
						buf[5] |= page << 4;
						// The trailer byte follows the data directly, so a short chunk ends
						// earlier in buf.
						buf[6 + chunk] = 3;
						// A full block is sent from buf as is; a short one is copied into an array
						// of exactly header, data and trailer.
						if (chunk == BLKSIZE) {
							s.sendRaw(null, buf, timeoutMsec, false);
						} else {
							byte[] data2 = new byte[6 + chunk + 1];

							System.arraycopy(buf, 0, data2, 0, data2.length);
							s.sendRaw(null, data2, timeoutMsec, false);
						}

						// Update the activity meter
						filepos += chunk;
						// Progress is the percentage of the file sent so far.
						if (s.pan_status != null)
							s.pan_status
													.setStateDoneAndTickle(
																	IntX
																					.round((100.0 * filepos)
																									/ filesize));
					}
					// Update the activity panel
					if (s.pan_status != null)
						s.pan_status.setState(s.pan_status.UPLOADING);

					// Reopen the camera after the upload
					SiliconVideoCMV20000Control.this.rs232.sleep(500);
					if (s.pan_status != null)
						s.pan_status.setState(s.pan_status.CONNECTED);
					// openCameraState(true) reopens the camera on the outer control after the
					// reboot pause.
					SiliconVideoCMV20000Control.this.openCameraState(true);
				} catch (FileNotFoundException ex) {
					MuiSystem.theErrorLog.postFileOpen(s, ex, pathname);
				} catch (IOException ex) {
					MuiSystem.theErrorLog.postFile(s, ex, pathname);
				} catch (SerialControlException ex) {
					// A serial failure posts the error, closes the channel and refreshes activity
					// and values from the state given to the constructor.
					MuiSystem.theErrorLog.post(s, ex);
					s.closeChannel();
					s.setMuiDisable(state);
					s.setMuiInput(state);
				} finally {
					// The saved card is restored and the cards re-enabled. The flip panel is shown
					// again unless the saved card was Port.
					if (ocard != null) {
						try {
		                        s.card.setEnabled(true);
		                        s.card.setCard(ocard);
		                        s.flp_panexp.setFlip(!ocard.equals("Port"));
		                    } catch (IllegalArgumentException ex) {
		                    }
					}
					try {
						if (in != null)
							in.close();
					} catch (IOException ex) {
						MuiSystem.theErrorLog.postFile(s, ex, pathname);
					}
				}
			}
		}
	}
}
