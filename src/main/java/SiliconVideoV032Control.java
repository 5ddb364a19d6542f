/*
 * Builds a tabbed control panel for one camera sensor reached over a serial link, and keeps a
 * shared state object, the panel's inputs and the sensor's 16-bit registers in step. User edits
 * arrive in muiAction, which copies inputs into state with getMuiInput and passes the event to
 * muiAction1. The constraint hooks force the AOI, blanking, exposure, HDR and AEC values into
 * ranges derived from the line-period and frame-rate helpers. camUploadState turns state into
 * register writes, sending only the blocks whose fields differ from the prior state.
 * camDownloadState reverses that conversion from live queries or from a buffer of address/data
 * triplets, and the isSV and isMT flags, taken from the model name, decide which controls, tabs
 * and timing rules apply.
 */
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.IOException;
import java.io.OutputStream;

/** Module controlling a connection to a SiliconVideo V032 camera.
 *	<p>Presents the camera's gain, timing, area of interest, AGC/AEC, high dynamic range and miscellaneous settings,
 *	constrains them to consistent values, and uploads them to or downloads them from the camera's registers.</p>
 *	@see Camera
 */
class SiliconVideoV032Control extends CameraControlRS232 {

	/** Tabbed card. */
	MuiCard card;	
	/** Flips the exposure panel, hidden while the Chan. card is shown. */
	MuiFlip flp_panexp;
	/** Flip frame vs exposure time. */
	MuiFlip flp_frameperiod;

	/** Communication panel. */
	MuiPanel panport;
	/** Chip register panel. */
	MuiPanel panregs;
	/** Reads a register. */
	MuiButton btn_rawread;
	/** Writes a register. */
	MuiButton btn_rawwrite;
	/** Dumps all registers. */
	MuiButton btn_rawdump;
	/** My chip version ID. */
	MuiNumInput ni_ID;
	/** Register adrs. */
	MuiNumInput ni_rawadrs;
	/** Register data. */
	MuiNumInput ni_rawdata;
	/** H blank. */
	MuiNumInput ni_hBlank;
	/** V blank. */
	MuiNumInput ni_vBlank;
	/** Aoi top in raw units. */
	MuiNumInput ni_aoiTop;
	/** Aoi width in raw units. */
	MuiNumInput ni_aoiWidth;
	/** Aoi left in raw units. */
	MuiNumInput ni_aoiLeft;
	/** Aoi height in raw units. */
	MuiNumInput ni_aoiHeight;
	/** Analog gain (dB). */
	MuiNumInput ni_gain;
	/** Digital gain (dB). */
	MuiNumInput ni_digitalGain;
	/** Frame period in free-run mode. */
	MuiNumInput ni_framePeriod1;
	/** Frame period in controlled or snapshot mode. */
	MuiNumInput ni_framePeriod2;
	/** Test pattern mode. */
	MuiListInput lst_testpattern;
	/** Binning. */
	MuiListInput lst_subsample;
	/** Image reflection. */
	MuiListInput lst_scanDirection;
	/** Adc mode. */
	MuiListInput lst_adcMode;
	/** Companded color mode. */
	MuiListInput lst_adcModeColor;
	/** Center aoi left-right. */
	MuiOnInput on_aoiLeftCenter;
	/** Center aoi top-bot. */
	MuiOnInput on_aoiTopCenter;
	/** Automatically read on adrs change. */
	MuiOnInput on_autoReadReg;
	/** Automatically write on data change. */
	MuiOnInput on_autoRiteReg;
	/** Automatic exposure. */
	MuiOnInput on_aec;
	/** Automatic gain. */
	MuiOnInput on_agc;
	/** Forces the AEC maximum to its largest allowable value. */
	MuiOnInput on_aecmaxmax;
	/** Exposure as a multiple of half of 1/50 sec. */
	MuiOnInput on_expMult50;
	/** Exposure as a multiple of half of 1/60 sec. */
	MuiOnInput on_expMult60;
	/** Allows exposures which lengthen the frame period. */
	MuiOnInput on_macroExposure;
	/** Frame rate maximized. */
	MuiOnInput on_frameRateMax;
	/** Camera's internal clock source frequency (MHz). */
	MuiNumInput ni_pixelClkFreq;
	/** Exposure. */
	MuiNumInput ni_exposure;
	/** Maximum AEC exposure. */
	MuiNumInput ni_aecmax;
	/** Maximum AGC gain. */
	MuiNumInput ni_agcmax;
	/** Target average grayscale intensity. */
	MuiNumInput ni_aegctarget;
	/** Number of pixels sampled during AEC and AGC analysis. */
	MuiNumInput ni_aegccount;
	/** Minimum number of frames between AEC adjustments. */
	MuiNumInput ni_aecupdates;
	/** Minimum number of frames between AGC adjustments. */
	MuiNumInput ni_agcupdates;
	/** Low pass filtering of AEC adjustments. */
	MuiNumInput ni_aeclpf;
	/** Low pass filtering of AGC adjustments. */
	MuiNumInput ni_agclpf;
	/** Strobe mode. */
	MuiListInput lst_strobeMode;
	/** Free-run or snapshot mode. */
	MuiListInput lst_videoMode;
	/** Overlap or follow. */
	MuiListInput lst_readoutMode;
	/** Linear or high dynamic range exposure. */
	MuiListInput lst_exposureMode;
	/** Automatic or manual HDR. */
	MuiListInput lst_hdrMode;
	/** Knee count. */
	MuiListInput lst_hdrKnee;
	/** Reference voltage for calibrating onboard ADC. */
	MuiNumInput ni_vref;
	/** Anti-eclipse. */
	MuiListInput lst_ecl;
	/** HDR T2 ratio of the exposure. */
	MuiNumInput ni_hdrT2;
	/** HDR T3 ratio of the exposure. */
	MuiNumInput ni_hdrT3;
	/** Anti-eclipse reference voltage. */
	MuiNumInput ni_eclref;
	/** Manual HDR exposure T1. */
	MuiNumInput ni_hdrExp1;
	/** Manual HDR exposure T2. */
	MuiNumInput ni_hdrExp2;
	/** Resets the voltages to defaults. */
	MuiButton btn_vdefault;
	/** Sensor voltage V1. */
	MuiNumInput ni_v1;
	/** Sensor voltage V2. */
	MuiNumInput ni_v2;
	/** Sensor voltage V3. */
	MuiNumInput ni_v3;
	/** Sensor voltage V4. */
	MuiNumInput ni_v4;
	
	/** Camera model number. */
	String cameraModel;
	/** Serial control of the camera. */
	SerialControl rs232;
	/** SV model. */
	boolean isSV = false;
	/** MT model. */
	boolean isMT = false;
	/** Pixel clock fixed at 27 MHz. */
	boolean isPixelClkFixed = false;

	/** Bad chip version message. */
	String mesgBadChipVersion;

	/** Maximum gain index. */
	int MAXGAININDEX = 32;
	/** Gain dB list. */
	double[] gainlist = new double[MAXGAININDEX +1];
	/** HDR list. */
	double[] hdrlist = new double[16];
	/** Reference voltage for calibrating onboard ADC. */
	double[] vreflist = { 1.0, 1.1, 1.2, 1.3, 1.4, 1.5, 1.6, 2.1, };
	/** Anti-eclipse reference voltages. */
	double[] ecllist = { 1.95, 2.0, 2.05, 2.1, 2.15, 2.2, 2.25, 2.3, };
	
	/** Constructs me.
	 *	@param	displayer	MUI container.
	 *	@param	state		Camera settings.
	 *	@param	parms		RS-232 parameters.
	 *	@param	serverName	The camera's descriptive name.
	 *	@param	cameraModel	The camera's specific model name.
	 *	@param	rs232	SiliconVideo to be controlled.
	 *	@param	macros	Options: 27MHZ for a fixed pixel clock, EpixMode for up to 100MHz.
	 *	@param	options	Bitwise options.  0x2000 to construct without showing.
	 */
	public SiliconVideoV032Control(MuiInputee displayer, SiliconVideoV032State state, SerialControlParms parms, String serverName, String cameraModel, SerialControl rs232, String macros, int options) {
		// The superclass is built first, so the inherited state, retry count, status panel and
		// command-button array exist before any input below is created or seeded from state.
		super(displayer, state, serverName, parms, 14399, "NotifyBeforeUpdate,SiliconVideoActivityStyle,NoHexLog,NoAsciiLog,YaI2cLog", rs232);
		this.cameraModel = cameraModel;
		this.rs232 = rs232;
		// Model families are matched by substring. A name containing neither SV9 nor MT9 leaves
		// both flags false, and then every SV-only and MT-only control, tab and constraint below
		// is skipped.
		isSV = cameraModel.indexOf("SV9") >= 0;
		isMT = cameraModel.indexOf("MT9") >= 0;
		// A model name ending in C marks a colour sensor. Its AOI must be at least 2 rows high,
		// and binning is pinned to 1×1, with 1 in the low byte and 1 in the second byte.
		// setStateConstraints re-applies the same pin each time it runs, so a colour state can
		// never keep a binned value.
		if (cameraModel.endsWith("C")) {
			state.isColor = true;
			state.MINHEIGHT = 2;
			state.subsample = 1 |256;
		} else {
			state.isColor = false;
			state.MINHEIGHT = 1;
		}
		// These defaults are written into state before the inputs are bound, so the new inputs
		// start from them. SV starts with readout overlapping exposure (105), and MT starts with
		// the maximum-frame-rate toggle off.
		if (isSV) state.readoutMode = 105;
		if (isMT) state.frameRateMax = 0;
		
		// With a fixed clock, setMuiDisable keeps the Pixel Clock input inactive, so 27 stays the
		// divisor in every timing helper.
		if (macros.indexOf("27MHZ") >= 0) {
			state.pixelClkFreq = 27;
			isPixelClkFixed = true;
		}
		// Each entry is the gain of index ii, converted to dB, giving 33 steps. Indexes 0–16 map
		// to codes 0x10–0x20 and gains 1.0–2.0 in 1/16 steps. Indexes 17–32 map to even codes
		// 0x22–0x40 and gains 2.125–4.0 in 1/8 steps. For example, index 8 gives code 0x18, and
		// 24/16 = 1.5.
		for (int ii = 0; ii < gainlist.length; ii++) gainlist[ii] = MathX.gainToDBGain(indexToGain(ii));
		// Entry ii is 0.5^(15-ii), so the list runs from 2^-15 up to 1; entry 9 is 1/64 and entry
		// 15 is 1. The HDR upload stores 15 minus the index, the power of one-half, in a nibble of
		// register 0x0a.
		for (int ii = 0; ii < hdrlist.length; ii++) hdrlist[ii] = Math.pow(0.5, 15 -ii);
		
		//	Mui input output.
		MoiFrases fra = new MoiFrases(this.getClass());
		mesgBadChipVersion = fra.error("Invalid sensor ID ({0}). Camera head connected?");
		String tip = "Adjustment of the camera's operating mode.";
		// The ID is display-only: setMuiDisable always passes false for it, and camDownloadID
		// fills it from register 0.
		ni_ID = new MuiNumInput(this, fra, "Chip Version", null, new RefIntVar(state.ID), null
		, new MoiStrLong(16), null, MuiStyle.intWidth, false, 11);
		ni_ID.setTip(fra, "A sensor chip version ID code, of interest to Technical Support.");
    	// The allowed range is 25–50 MHz, or 25–100 MHz when the macros contain EpixMode. Every
    	// timing helper divides pixel-clock counts by this value, so changing it rescales line
    	// period, exposure offset, frame rate and the register values derived from them.
    	ni_pixelClkFreq = new MuiNumInput(this, fra, "Pixel Clock", null, new RefDblVar(state.pixelClkFreq)
    		, new MoiConstraintDblFreq(25, macros.indexOf("EpixMode") >= 0 ? 100 : 50)
    		, new MoiStrDblFreq(102, 3, MuiStyle.intWidth, 1536 *1024, 1024*1024, 1024*1024), new MoiIncDecDbl(1.)
    		, MuiStyle.intWidth, -1069481984);
    	ni_pixelClkFreq.setTip(fra,	"A faster pixel clock increases the allowable frame rate, but with reduced image quality (increased noise). " +
    		" A slower pixel clock increases the allowable exposure periods for longer integration and greater sensitivity.");
    	btn_rawread = new MuiButton(this, fra, "Read Register", MuiStyle.intWidth, 32832);
    	btn_rawwrite = new MuiButton(this, fra, "Write Register", MuiStyle.intWidth, 32832);
    	btn_rawdump = new MuiButton(this, fra, "Dump Registers", MuiStyle.intWidth, 32832);
    	// The limits match what send and query carry: a one-byte register address (0–255) and a
    	// 16-bit data word (0–65535).
    	ni_rawadrs = new MuiNumInput(this, fra, "Register Adrs", null, new RefIntVar(0), new MoiConstraintLong(0, (long)255)
    		, new MoiStrLong(16, (long)255, true), new MoiIncDecLong(1), MuiStyle.intWidth
    		, -1069481984);
    	ni_rawdata = new MuiNumInput(this, fra, "Register Data", null, new RefIntVar(0), new MoiConstraintLong(0, (long)65535)
    		, new MoiStrLong(16, (long)65535, true), new MoiIncDecLong(1), MuiStyle.intWidth
    		, -1069481984);
    	// muiAction reads these two flags. With a flag on, entering an address reads that
    	// register, and entering data writes it; with it off, such entries do nothing until the
    	// button is pressed.
    	on_autoReadReg = new MuiOnInput(this, new RefIntVar(state.autoReadReg), -1, 1, fra, "Auto Read upon Adrs Entry", true, true
    		, 48);
    	on_autoRiteReg = new MuiOnInput(this, new RefIntVar(state.autoRiteReg), -1, 1, fra, "Auto Write upon Data Entry", true, true
    		, 48);
		// The limits come from the state's MINHBLANK/MAXHBLANK and MINVBLANK/MAXVBLANK. Only MT
		// builds get a step control and a different style, because setMuiDisable makes the blanks
		// editable only on MT. On SV the blanks are derived from the frame period in
		// setBlankPerFramePeriod.
		ni_hBlank = new MuiNumInput(this, fra, "H Blank", null, new RefIntVar(state.hBlank)
			, new MoiConstraintLong(state.MINHBLANK, state.MAXHBLANK), new MoiStrLong(10)
			, isMT ? new MoiIncDecLong(1) : null, MuiStyle.intWidth
			, isMT ? 4259840 : 8);
		ni_vBlank = new MuiNumInput(this, fra, "V Blank", null, new RefIntVar(state.vBlank), new MoiConstraintLong(state.MINVBLANK, state.MAXVBLANK)
			, new MoiStrLong(10)
			, isMT ? new MoiIncDecLong(1) : null, MuiStyle.intWidth
			, isMT ? 4259840 : 8);
		if(isMT) { ni_hBlank.setTip(fra, "Extra pixel clock periods added to each line, increasing the line period and slowing the frame rate.");
				ni_vBlank.setTip(fra, "Extra lines added to each frame, slowing the frame rate.");
		}
    	// Left and top range from 0 up to the full size minus the minimum AOI size, stepping by
    	// MODWIDTH or MODHEIGHT. This way a minimal AOI always still fits; setStateConstraints
    	// then trims any edge that overflows.
    	ni_aoiLeft = new MuiNumInput(this, fra, "AOI Left", null, new RefIntVar(state.aoiLeft)
    		, new MoiConstraintLongMod(0, state.MAXWIDTH -state.MINWIDTH, state.MODWIDTH)
    		, new MoiStrLong(10), new MoiIncDecLong(state.MODWIDTH), MuiStyle.intWidth
    		, -1069481984);
    	ni_aoiWidth = new MuiNumInput(this, fra, "AOI Width", null, new RefIntVar(state.aoiWidth)
    		, new MoiConstraintLongMod(state.MINWIDTH, state.MAXWIDTH, state.MODWIDTH)
    		, new MoiStrLong(10), new MoiIncDecLong(state.MODWIDTH), MuiStyle.intWidth
    		, -1069481984);
    	ni_aoiTop = new MuiNumInput(this, fra, "AOI Top", null, new RefIntVar(state.aoiTop)
    		, new MoiConstraintLongMod(0, state.MAXHEIGHT -state.MINHEIGHT, state.MODHEIGHT)
    		, new MoiStrLong(10), new MoiIncDecLong(state.MODHEIGHT), MuiStyle.intWidth
    		, -1069481984);
    	ni_aoiHeight = new MuiNumInput(this, fra, "AOI Height", null, new RefIntVar(state.aoiHeight)
    		, new MoiConstraintLongMod(state.MINHEIGHT, state.MAXHEIGHT, state.MODHEIGHT)
    		, new MoiStrLong(10), new MoiIncDecLong(state.MODHEIGHT), MuiStyle.intWidth
    		, -1069481984);
    	ni_aoiLeft.setTip(fra, "The left edge of the area of interest.");
    	ni_aoiTop.setTip(fra, "The top edge of the area of interest.");
    	ni_aoiWidth.setTip(fra, "The width of the area of interest." +
    		"  Capturing fewer columns decreases the image size and allows a faster frame rate (reductions" +
    			" below 618 may not further increase the frame rate).");
    	ni_aoiHeight.setTip(fra, "The height of the area of interest." +
    		"  Capturing fewer lines decreases the image size and allows a faster frame rate.");
    	// When on, setStateConstraints overwrites the left (or top) edge with the centred value,
    	// and setMuiDisable greys out that edge input so it cannot fight the centring.
    	on_aoiLeftCenter= new MuiOnInput(this, new RefIntVar(state.aoiLeftCenter), -1, 1, fra, "Center  Aoi L-R", "Center Aoi Width/Left", true, true
    		, 48);
    	on_aoiLeftCenter.setTip(fra, "Whenever the AOI Width is set to less than maximum, automatically center the AOI within the camera's field of view.");
    	on_aoiTopCenter= new MuiOnInput(this, new RefIntVar(state.aoiTopCenter), -1, 1, fra, "Aoi T-B", "Center Aoi Height/Top", true, true
    		, 48);
    	on_aoiTopCenter .setTip(fra, "Whenever the AOI Height is set to less than maximum, automatically center the AOI within the camera's field of view.");
    	lst_scanDirection = new MuiListInput(this, new RefIntVar(state.scanDirection), fra, "Scan Direction"
    		, MuiStyle.intWidth, true
    		, 0);
		// Each value packs a horizontal and a vertical letter with IntX.CC. camUploadState reads
		// the horizontal letter from the high byte (L sets bit 5 of register 0x0d) and the
		// vertical one from the low byte (B sets bit 4). camDownloadState maps those two bits back
		// to exactly these four values.
		lst_scanDirection.addItem(fra, "L-R/T-B", IntX.CC('R', 'T'));
		lst_scanDirection.addItem(fra, "L-R/B-T", IntX.CC('R', 'B'));
		lst_scanDirection.addItem(fra, "R-L/T-B", IntX.CC('L', 'T'));
		lst_scanDirection.addItem(fra, "R-L/B-T", IntX.CC('L', 'B'));
		lst_scanDirection.fixVar();
		lst_scanDirection.setTip(fra, "Change orientation of the captured image." +
			"  L-R/T-B is the normal default.");
    	lst_adcMode = new MuiListInput(this, new RefIntVar(state.adcMode), fra, "ADC Mode"
    		, MuiStyle.intWidth, true
    		, 0);
		// camUploadState tests these item values directly: 12 writes 3 and 10 writes 2 into
		// register 0x1c. The Companded Color list is active only while the value is 12.
		lst_adcMode.addItem(fra, "Linear", 10);
		lst_adcMode.addItem(fra, "Companded", 12);
		lst_adcMode.fixVar();
		lst_adcMode.setTip(fra, "Select Linear for a linear relationship between light intensity and pixel value, for use with intensity-based image measurements" +
			" and higher quality color.  The non-linear Companded provides a wider dynamic range, requiring fewer adjustments to Gain and Exposure.");
    	lst_adcModeColor = new MuiListInput(this, new RefIntVar(state.adcModeColor), fra, "Companded Color"
    		, MuiStyle.intWidth, true
    		, 0);
		// A nonzero value sets bit 2 (0x4) of register 0x0f, and only on colour sensors;
		// camDownloadState reads the same bit back.
		lst_adcModeColor.addItem(fra, "Neutral", 0);
		lst_adcModeColor.addItem(fra, "Warmer", 1);
		lst_adcModeColor.fixVar();
		lst_adcModeColor.setTip(fra, "With Companded mode and a color sensor, selects either a neutral scene color or a warmer scene color.");
    	lst_subsample = new MuiListInput(this, new RefIntVar(state.subsample), fra, "Binning"
    		, MuiStyle.intWidth, true
    		, 0);
		// Each value carries the vertical bin factor in the low byte and the horizontal factor in
		// the second byte. Every choice here keeps the horizontal factor at 1, so 2+256 bins 2
		// rows by 1 column. The same masks recover skipy and skipx wherever binning affects size
		// or timing.
		lst_subsample.addItem(fra, "Disabled", 1 +256); 
		lst_subsample.addItem(fra, "1\u00d72", 2 +256); 
		lst_subsample.addItem(fra, "1\u00d74", 4 +256); 
		lst_subsample.fixVar();
		lst_subsample.setTip(fra, "Bin pixel values within the selected AOI, producing an image of lower resolution and smaller size." +
			"  Binning also allows a faster frame rate.");
		lst_testpattern = new MuiListInput(this, new RefIntVar(state.testpattern), fra, "Test Pattern"
			, MuiStyle.intWidth, true
			, 0);
		// A nonzero pattern 1–3 is written into bits 11–12 of register 0x7f together with enable
		// bit 13. For example, pattern 3 becomes 0x3800, and download treats a clear bit 13 as
		// Disabled.
		lst_testpattern.addItem(fra, "Disabled", "Disabled", 0);
		lst_testpattern.addItem(fra, "Vert. Shading", "Vertical Shading", 1);
		lst_testpattern.addItem(fra, "Horiz. Shading", "Horizontal Shading", 2); 
		lst_testpattern.addItem(fra, "Diag. Shading", "Diagonal Shading", 3); 
		lst_testpattern.fixVar();
    	// The constraint spans the first and last gainlist entries with gainlist.length steps, and
    	// the step control walks the same table. In this way typed and stepped values line up with
    	// gains the register can hold; ni_agcmax below uses the identical table.
    	ni_gain = new MuiNumInput(this, fra, "Gain", null, new RefDblVar(state.gain)
    		, new MoiConstraintDbl(gainlist[0], gainlist[gainlist.length -1], 'i', gainlist.length)
    		, new MoiStrDbl(102, 1, MuiStyle.intWidth)
    		, new MoiIncDecDblList(gainlist)
    		, MuiStyle.intWidth, -732889088);
    	ni_gain.setUnits(fra, "dB");
    	ni_gain.setTip(fra, "Increased gain allows capturing dark scenes, but at the expense of slightly decreased image quality due to increased random noise." +
    		"  Whenever possible, increase illumination or increase exposure instead of increasing gain.");
    	
    	// The limits are the dB of linear 0.25 on MT, or 1 otherwise, up to 3.75. The upload
    	// divides the linear gain by 0.25, so the range maps to register codes 1 (or 4) through
    	// 15.
    	ni_digitalGain = new MuiNumInput(this, fra, "Digital Gain", null, new RefDblVar(state.digitalGain), new MoiConstraintDbl(MathX.gainToDBGain(isMT ? 0.25 : 1) , MathX.gainToDBGain(3.75))
    			, new MoiStrDbl(102, 1, MuiStyle.intWidth), new MoiIncDecDbl(1), MuiStyle.intWidth, -732889088);
    	ni_digitalGain.setUnits(fra, "dB");
    	
    	ni_agcmax = new MuiNumInput(this, fra, "AGC Maximum", null, new RefDblVar(state.agcmax)
    		, new MoiConstraintDbl(gainlist[0], gainlist[gainlist.length -1], 'i', gainlist.length)
    		, new MoiStrDbl(102, 1, MuiStyle.intWidth)
    		, new MoiIncDecDblList(gainlist)
    		, MuiStyle.intWidth, -1069481952);
    	ni_agcmax.setUnits(fra, "dB");
    	ni_agcmax.setTip(fra, "The maximum value of Gain settable by the Automatic Gain Control (AGC).");
    	// These toggles gate the manual values. With AGC on, the Gain input is inactive and no
    	// gain is written. With AEC on, Exposure and its power-line multiples are inactive, and no
    	// exposure is written or rounded to multiples.
    	on_aec = new MuiOnInput(this, new RefIntVar(state.aec), -1, 1
    		, fra, "Auto Exp. Control", true, true, 48);
    	on_agc = new MuiOnInput(this, new RefIntVar(state.agc), -1, 1
    		, fra, "Auto Gain Control", true, true, 48);
    	
    	// These 0–99999 limits hold only until setMuiConstraints replaces them with the range
    	// computed from line period, readout mode and long-exposure mode.
    	ni_exposure = new MuiNumInput(this, fra, "Exposure", null, new RefDblVar(state.exposure)
    		, new MoiConstraintDblTime(0, 99999), new MoiStrDblTime(102, 3, MuiStyle.intWidth, 7, 2, 2)
    		, new MoiIncDecDbl(1), MuiStyle.intWidth
    		, -1001324544);
    	ni_exposure.setTip(fra, "The camera's exposure period (shutter speed)." +
    		"  When using AC powered lighting, set to a multiple of half of the power line's period (i.e. a multiple of 8.3 msec in the U.S. and" +
    		" other locations using 60 Hz, 10.0 msec in Europe and other locations using 50 Hz) to avoid uneven exposures.");
    	ni_aecmax = new MuiNumInput(this, fra, "AEC Maximum", null, new RefDblVar(state.aecmax)
    		, new MoiConstraintDblTime(0, 99999), new MoiStrDblTime(102, 3, MuiStyle.intWidth, 7, 2, 2)
    		, new MoiIncDecDbl(1), MuiStyle.intWidth
    		, -1069481952);
    	ni_aecmax.setTip(fra, "The maximum value of Exposure settable by the Automatic Exposure Control (AEC).");
    	// Both toggles are bound to the one expMult field, with 50 and 60 as their values.
    	// getMuiInput takes the value from the toggle that was clicked and pushes it back into
    	// both, so they always agree. The half-period used for rounding is 1000/(expMult×2) ms, 10
    	// ms for 50 and 8.333 ms for 60.
    	on_expMult50 = new MuiOnInput(this, new RefIntVar(state.expMult), -1, 50
    		, fra, "Exp. Mult. of 1/50", "Exp. Mult. of 1/50", true, true
    		, 48);
    	on_expMult60 = new MuiOnInput(this, new RefIntVar(state.expMult), -1, 60
    		, fra, "of 1/60", "Exp. Mult. of 1/60", true, true
    		, 48);
    	on_expMult50.setTip(fra, "Force the exposure to be a multiple of half of 1/50 seconds (i.e. power line frequency in Europe and other locations) so as to" +
   			" avoid imaging artifacts when using AC powered lighting.");
    	on_expMult60.setTip(fra, "Force the exposure to be a multiple of half of 1/60 seconds (i.e. power line frequency in the U.S., Japan, and other locations) so as to"
   			+ " avoid imaging artifacts when using AC powered lighting.");
    	// Register 0x1b receives 1 for Disabled (0), 0 for Enabled (101) and 2 for Inverted (105);
    	// camDownloadState inverts this mapping.
    	lst_strobeMode = new MuiListInput(this, new RefIntVar(state.strobeMode), fra, "Strobe Mode"
    		, MuiStyle.intWidth, true
    		, 0);
		lst_strobeMode.addItem(fra, "Disabled", 0);
		lst_strobeMode.addItem(fra, "Enabled", 101);
		lst_strobeMode.addItem(fra, "Inverted", 105);
		lst_strobeMode.fixVar();
    	// 105 keeps bit 8 of register 0x7 set and lets exposure overlap readout. 101 clears the
    	// bit, and infoFrameRate then adds the exposure lines to each frame.
    	lst_readoutMode = new MuiListInput(this, new RefIntVar(state.readoutMode), fra, "Readout", "Readout Mode"
    		, MuiStyle.intWidth, true
    		, 0);
		lst_readoutMode.addItem(fra, "Overlaps Exposure", 105);
		lst_readoutMode.addItem(fra, "Follows Exposure", 101);
		lst_readoutMode.fixVar();
    	lst_videoMode = new MuiListInput(this, new RefIntVar(state.videoMode), fra, "Video Mode"
    		, MuiStyle.intWidth, true
    		, 0);
		// SV and MT only label the 115 mode differently. 115 sets bit 4 of register 0x7 and bit 9
		// of register 0x20, and it moves the frame-period flip to the Max Exposure input.
		lst_videoMode.addItem(fra, "Free-run", 99);
		if(isSV) lst_videoMode.addItem(fra, "Controlled", 115);
		else lst_videoMode.addItem(fra, "Snapshot", 115);
		lst_videoMode.setTip(fra, "In Free-Run mode the camera exposure and read-out is free-running." +
			"  Otherwise, exposure and read-out are controlled by the frame grabber, with the option of triggering.");

    	btn_camUpdateID = new MuiButton(this, fra, "Update Status"
    		, MuiStyle.intWidth, 32832);
    	// 120 sets 0x40 in register 0x0f, 0x4 in register 0x20 and bit 8 in register 0xc2, and it
    	// activates the HDR mode, curve, ratio and exposure inputs.
    	lst_exposureMode = new MuiListInput(this, new RefIntVar(state.exposureMode), fra, "Exposure Mode"
    		, MuiStyle.intWidth, true
    		, 0);
		lst_exposureMode.addItem(fra, "Linear", 108);
		lst_exposureMode.addItem(fra, "High Dyn. Range", 120);
		lst_exposureMode.fixVar();
		lst_exposureMode.setTip(fra, "Enable High Dynamic Range (HDR) exposure mode, darker areas of the scene are exposed for longer periods of time than brighter areas.");
    	
    	// 109 (Manual) clears bit 8 of register 0x0a and activates the T1/T2 exposures; 97
    	// (Automatic) activates the T2/T3 ratios instead. setStateConstraints switches Manual back
    	// to Automatic whenever AEC is on.
    	lst_hdrMode = new MuiListInput(this, new RefIntVar(state.hdrMode), fra, "HDR Mode"
    		, MuiStyle.intWidth, true
    		, 0);
		lst_hdrMode.addItem(fra, "Automatic", 97);
		lst_hdrMode.addItem(fra, "Manual", 109);
		lst_hdrMode.fixVar();
    	// Dual Slope (1) sets bit 9 of register 0x0a. On download a clear bit 9 reads as Triple
    	// Slope (2).
    	lst_hdrKnee= new MuiListInput(this, new RefIntVar(state.hdrKnee), fra, "HDR Curve"
    		, MuiStyle.intWidth, true
    		, 0);
		lst_hdrKnee.addItem(fra, "Dual Slope", 1);  
		lst_hdrKnee.addItem(fra, "Triple Slope", 2);  
		lst_hdrKnee.fixVar();
    	// T2 is kept relative to T1. Register 0x08 gets T1 in lines, and register 0x09 gets T1+T2
    	// in lines, so download subtracts T1 back out.
    	ni_hdrExp1 = new MuiNumInput(this, fra, "HDR Exposure T1", "HDR Exposure T1", new RefDblVar(state.hdrExp1)
    		, new MoiConstraintDblTime(0, 99999), new MoiStrDblTime(102, 3, MuiStyle.intWidth, 7, 2, 2)
    		, new MoiIncDecDbl(1), MuiStyle.intWidth, -1069481984);
    	ni_hdrExp2 = new MuiNumInput(this, fra, "HDR Exposure T2", "HDR Exposure T2", new RefDblVar(state.hdrExp2)
    		, new MoiConstraintDblTime(0, 99999), new MoiStrDblTime(102, 3, MuiStyle.intWidth, 7, 2, 2)
    		, new MoiIncDecDbl(1), MuiStyle.intWidth, -1069481984);
    	
    	// Both frame-period inputs are bound to the one state.framePeriod. SV labels this one
    	// Frame Rate and starts with 0.01–40 limits until setMuiConstraints sets the real range.
    	// MT gets no constraint because its period is always computed from infoFrameRate and the
    	// input is never made active.
    	ni_framePeriod1 = new MuiNumInput(this, fra, isSV ? "Frame Rate" : "Frame Period", "Frame Period", new RefDblVar(state.framePeriod)
    		, isSV ? new MoiConstraintDblTime(0.01, 40.) : null, new MoiStrDblTime(102, 3, MuiStyle.intWidth, 131075, 131072, 2)
    		, new MoiIncDecDbl(1), MuiStyle.intWidth, -732884992);
    	ni_framePeriod1.setTip(fra, "The camera's frame period or frame rate in Free-Run mode." +
    		"  A longer frame period (slower frame rate) allows for a longer exposure.");

    	// This input is shown only outside free-run (flip key 115). getMuiInput reads framePeriod
    	// from it only when it is the source of the edit.
    	ni_framePeriod2 = new MuiNumInput(this, fra, "Max Exposure", null, new RefDblVar(state.framePeriod)
    		, isSV ? new MoiConstraintDblTime(0.01, 40., 'i', 3999) : null, new MoiStrDblTime(102, 3, MuiStyle.intWidth, 131075, 2, 2)
    		, new MoiIncDecDbl(1), MuiStyle.intWidth, -732884992);
    	ni_framePeriod2.setTip(fra, "The camera's frame period.  A longer frame period (slower frame rate) allows for a longer exposure.");
    	// When on, the exposure cap rises to 32767 lines, the frame-period flip shows an empty
    	// panel (key 32), and setBlankPerFramePeriod drops both blanks to their minimums.
    	on_macroExposure = new MuiOnInput(this, new RefIntVar(state.macroExposure), -1, 1, fra, "Enable Long Exposure", true, true
    		, 48);
    	on_macroExposure.setTip(fra, "Alter the range of the Exposure control to allow exposures which lengthen the frame period;" +
    		"  otherwise, the allowable exposure is limited by the " + (isSV ? "selected Frame Rate (i.e. frame period)." : "Frame Period."));

    	// The allowed range is 1–16 frames, but the registers 0xa6 and 0xa9 hold the value minus
    	// 1, i.e. 0–15.
    	ni_aecupdates = new MuiNumInput(this, fra, "AEC Update Period", null, new RefIntVar(state.aecupdates), new MoiConstraintLong(1, 16)
    		, new MoiStrLong(10), new MoiIncDecLong(1), MuiStyle.intWidth
    		, -1069481952);
    	ni_agcupdates = new MuiNumInput(this, fra, "AGC Update Period", null, new RefIntVar(state.agcupdates), new MoiConstraintLong(1, 16)
    		, new MoiStrLong(10), new MoiIncDecLong(1), MuiStyle.intWidth
    		, -1069481952);
    	ni_aecupdates.setUnits(fra, "frames");
    	ni_agcupdates.setUnits(fra, "frames");
    	ni_aecupdates.setTip(fra, "The rate at which AEC updates are applied to the sensor.");
    	ni_agcupdates.setTip(fra, "The rate at which AGC updates are applied to the sensor.");
    	// The upload writes round(target × 1024/100/16) = round(target × 0.64) to register 0xa5.
    	// So the limits 1.5625 % and 98.4375 % map to 1 and 63, and 50 % maps to 32, which reads
    	// back as 100×32×16/1024 = 50.
    	ni_aegctarget = new MuiNumInput(this, fra, "AEC/AGC Target Brightness", null, new RefDblVar(state.aegctarget), new MoiConstraintDbl(125./80., 100 -125./80.)
    		, new MoiStrDbl(102, 0, MuiStyle.intWidth), new MoiIncDecDbl(1), MuiStyle.intWidth
    		, -1069481952);
    	ni_aegctarget.setUnits(fra, "%");
    	ni_aegctarget.setTip(fra, "The average intensity, as a percentage of maximum white, which the AEC and AGC strives to achieve.");
    	// The count is written unchanged to register 0xb0, so its 16-bit range matches the data
    	// word; the step control moves by 16.
    	ni_aegccount = new MuiNumInput(this, fra, "AEC/AGC Pixel Count", null, new RefIntVar(state.aegccount), new MoiConstraintLong(0, 65535)
    		, new MoiStrLong(10), new MoiIncDecLong(16), MuiStyle.intWidth
    		, -1069481952);
    	ni_aegccount.setTip(fra, "The number of pixels analyzed for AEC/AGC.");
    	
    	// The filter levels 0–2 go unchanged to register 0xa8 (AEC) and 0xab (AGC).
    	ni_aeclpf = new MuiNumInput(this, fra, "AEC Low Pass Filter", null, new RefIntVar(state.aeclpf), new MoiConstraintLong(0, 2)
    		, new MoiStrLong(10), new MoiIncDecLong(1), MuiStyle.intWidth
    		, -1069481952);
    	ni_agclpf = new MuiNumInput(this, fra, "AGC Low Pass Filter", null, new RefIntVar(state.agclpf), new MoiConstraintLong(0, 2)
    		, new MoiStrLong(10), new MoiIncDecLong(1), MuiStyle.intWidth
    		, -1069481952);
    	ni_aeclpf.setTip(fra, "A higher value selects more filtering, and slower response to changes of the scene.");
    	ni_agclpf.setTip(fra, "A higher value selects more filtering, and slower response to changes of the scene.");
    	// The array index is the cmd that camCommand receives. 0 reads both live exposure and
    	// gain, 1 reads the gain only, 2 reads the exposure only, and 3 writes 3 to register 0xc.
    	// setMuiDisable enables 1 only with AGC on and 2 only with AEC on.
    	btn_camCommand[0] = new CameraControlPanel.CamCommandButton(0, this, fra, "Download Settings"
    		, "Download AGC/AEC Settings", MuiStyle.intWidth, 32832);
    	btn_camCommand[1] = new CameraControlPanel.CamCommandButton(1, this, fra, "Dnload Setting"
    		, "Download AGC Setting", 0, 64);
    	btn_camCommand[2] = new CameraControlPanel.CamCommandButton(2, this, fra, "Dnload Setting"
    		, "Download AEC Setting", 0, 64);
    	btn_camCommand[3] = new CameraControlPanel.CamCommandButton(3, this, fra
    		, "Reset AGC/AEC", MuiStyle.intWidth, 32832);
    	btn_camCommand[0].setTip(fra, "Retrieve and display the camera's current AGC/AEC settings.");
    	btn_camCommand[1].setTip(fra, "Retrieve and display the camera's current AGC settings.");
    	btn_camCommand[2].setTip(fra, "Retrieve and display the camera's current AEC settings.");
    	btn_reset = new MuiButton(this, fra, "Reset Camera", MuiStyle.intWidth, 32832);
    	btn_reset.setTip(fra, "After disconnecting and reconnecting the camera while powered on (not recommended)," +
    		"a reset may be needed to ensure proper operation.");
    	// The ADC reference is snapped to one of the eight vreflist entries; its index goes into
    	// the low three bits of register 0x2c, above the fixed 0x840.
    	ni_vref = new MuiNumInput(this, fra, "Vref ADC", null, new RefDblVar(state.vref)
    		, new MoiConstraintDbl(vreflist[0], vreflist[vreflist.length -1], 'i', vreflist.length)
    		, new MoiStrDbl(102, 2, MuiStyle.intWidth)
    		, new MoiIncDecDblList(vreflist)
    		, MuiStyle.intWidth, -1069481984);
    	ni_vref.setUnits(fra, "V");
    	// Each sensor voltage spans .5625–2.5 V. The upload maps it onto a register code from 0 to
    	// 0x1f with MathX.interpolateYtoX, and download maps it back with interpolateXtoY over the
    	// same ranges.
    	ni_v1 = new MuiNumInput(this, fra, "V1", null, new RefDblVar(state.v1), new MoiConstraintDbl(.5625, 2.5)
    		, new MoiStrDbl(102, 2, MuiStyle.intWidth), new MoiIncDecDbl(.1)
    		, MuiStyle.intWidth, -732889088);
    	ni_v1.setUnits(fra, "V");
    	ni_v2 = new MuiNumInput(this, fra, "V2", null, new RefDblVar(state.v2), new MoiConstraintDbl(.5625, 2.5)
    		, new MoiStrDbl(102, 2, MuiStyle.intWidth), new MoiIncDecDbl(.1)
    		, MuiStyle.intWidth, -732889088);
    	ni_v2.setUnits(fra, "V");
    	ni_v3 = new MuiNumInput(this, fra, "V3", null, new RefDblVar(state.v3), new MoiConstraintDbl(.5625, 2.5)
    		, new MoiStrDbl(102, 2, MuiStyle.intWidth), new MoiIncDecDbl(.1)
    		, MuiStyle.intWidth, -732889088);
    	ni_v3.setUnits(fra, "V");
    	ni_v4 = new MuiNumInput(this, fra, "V4", null, new RefDblVar(state.v4), new MoiConstraintDbl(.5625, 2.5)
    		, new MoiStrDbl(102, 2, MuiStyle.intWidth), new MoiIncDecDbl(.1)
    		, MuiStyle.intWidth, -732889088);
    	ni_v4.setUnits(fra, "V");
    	btn_vdefault = new MuiButton(this, fra, "V Defaults", MuiStyle.intWidth, 32832);
    	btn_vdefault.setTip(fra, "Reset the Vref ADC, V1, V2, V3, & V4 to default values.");
    	// Both ratios are limited and stepped through hdrlist, and setStateConstraints snaps any
    	// typed value to the nearest entry. As a result each ratio always has a 4-bit code.
    	ni_hdrT2 = new MuiNumInput(this, fra, "HDR T2 Ratio", null, new RefDblVar(state.hdrT2)
    		, new MoiConstraintDbl(hdrlist[0], hdrlist[hdrlist.length -1], 'i', hdrlist.length)
    		, new MoiStrDbl(102, 6, MuiStyle.intWidth), new MoiIncDecDblList(hdrlist)
    		, MuiStyle.intWidth, -1069481984);
    	ni_hdrT3 = new MuiNumInput(this, fra, "HDR T3 Ratio", null, new RefDblVar(state.hdrT3)
    			, new MoiConstraintDbl(hdrlist[0], hdrlist[hdrlist.length -1], 'i', hdrlist.length)
    			, new MoiStrDbl(102, 6, MuiStyle.intWidth), new MoiIncDecDblList(hdrlist)
    			, MuiStyle.intWidth, -1069481984);
    	ni_hdrT2.setUnits(fra, "\u00d7 exposure");
    	ni_hdrT3.setUnits(fra, "\u00d7 exposure");
    	
    	lst_ecl = new MuiListInput(this, new RefIntVar(state.ecl), fra, "Anti-Eclipse", MuiStyle.intWidth, true
    		, 0);
		lst_ecl.addItem(fra, "Disabled", 0);
		lst_ecl.addItem(fra, "Enabled", 1);
		lst_ecl.fixVar();
    	// The reference is snapped to one of eight ecllist values. Its index goes into bits 11–13
    	// of register 0xc2, and the input is active only while anti-eclipse is enabled.
    	ni_eclref = new MuiNumInput(this, fra, "Anti-Eclipse Ref.", null, new RefDblVar(state.eclref)
    		, new MoiConstraintDbl(ecllist[0], ecllist[ecllist.length -1], 'i', ecllist.length)
    		, new MoiStrDbl(102, 3, MuiStyle.intWidth), new MoiIncDecDblList(ecllist)
    		, MuiStyle.intWidth, -732889088);
    	ni_eclref.setUnits(fra, "V");
    	// When on, setMuiConstraints sets aecmax to its ceiling on each timing-related change, and
    	// the AEC Maximum input becomes inactive.
    	on_aecmaxmax= new MuiOnInput(this, new RefIntVar(state.aecmaxmax), -1, 1, fra, "Max", "AEC Max Max", true, true
    		, 16);
    	on_aecmaxmax.setTip(fra, "Force the AEC Maximum to maximum allowable value, dependent on the current Frame Rate and other settings.");
    	// On SV in free-run mode, this pins the upper frame-period limit to the lower one, so the
    	// frame period is always the fastest possible.
    	on_frameRateMax= new MuiOnInput(this, new RefIntVar(state.frameRateMax), -1, 1, fra, "Max", "Max Frame Rate", true, true, 48);

    	//	Setup control.
		getMuiInput(state, null);
		setStateConstraints(null, state);
		// Each panel below becomes either a card tab or the content of the exposure box. The same
		// component may go to different panels depending on the model flags.
		panport = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(panport, 0,-1,1, 1,  GridBagConstraints.EAST, pck_rs232parm);
		AwtX.gridBagAdd(panport, 0,-1,1, 1,  GridBagConstraints.EAST, lst_ctrlmode);
		AwtX.gridBagAdd(panport, 0,-1,1, 1,  GridBagConstraints.EAST, lst_logging);

		MuiPanel panana = new MuiPanel(new GridBagLayout());
		// The flip keys are the values setMuiDisable selects. 99 (free-run) shows the frame-period
		// row, with the Max toggle on SV only; 115 shows Max Exposure; 32 shows an empty panel
		// while long exposure is on.
		flp_frameperiod = new MuiFlip();
			flp_frameperiod.addFlip(99, new MuiFlowPanel(2, 0, 0, isSV ? on_frameRateMax : null, ni_framePeriod1));
			flp_frameperiod.addFlip(115, ni_framePeriod2);
			flp_frameperiod.addFlip(32, new MuiPanel());
		AwtX.gridBagAdd(panana, 0,-1,2, 1,  1,0, GridBagConstraints.EAST, GridBagConstraints.NONE, flp_frameperiod);
    	AwtX.gridBagAdd(panana, 0,-1,2, 1,  1,0, GridBagConstraints.EAST, GridBagConstraints.NONE, ni_exposure, new Insets(0,0,0,0));
    	AwtX.gridBagAdd(panana, 0,-1,2, 1,  1,0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, ni_exposure.getScrollPot(), new Insets(0,0,0,0));
    	AwtX.gridBagAdd(panana, 0,-1,1, 1,  1,0, GridBagConstraints.EAST, GridBagConstraints.NONE, on_expMult50);
    	AwtX.gridBagAdd(panana, 1,-1,1, 1,  1,0, GridBagConstraints.WEST, GridBagConstraints.NONE, on_expMult60);
		AwtX.gridBagAdd(panana, 0,-1,1, 1,  GridBagConstraints.EAST, on_aec);
		AwtX.gridBagAdd(panana, 1,-1,1, 1,  GridBagConstraints.EAST, btn_camCommand[2]);

		MuiPanel paninp = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(paninp, 0,-1,1, 1,  GridBagConstraints.EAST, lst_videoMode);
		AwtX.gridBagAdd(paninp, 0,-1,1, 1,  GridBagConstraints.EAST, ni_pixelClkFreq);
		AwtX.gridBagAdd(paninp, 0,-1,1, 1,  GridBagConstraints.EAST, lst_strobeMode);
		// Editable blanks and the readout list go on the Timing tab only for MT.
		if(isMT) {
			AwtX.gridBagAdd(paninp, 0,-1,1, 1,  GridBagConstraints.EAST, ni_hBlank);
			AwtX.gridBagAdd(paninp, 0,-1,1, 1,  GridBagConstraints.EAST, ni_vBlank);
			AwtX.gridBagAdd(paninp, 0,-1,1, 1,  GridBagConstraints.EAST, lst_readoutMode);
		}
		AwtX.gridBagAdd(paninp, 0,-1,1, 1,  GridBagConstraints.EAST, on_macroExposure);

    	MuiPanel pangain = new MuiPanel(new GridBagLayout());
    	AwtX.gridBagAdd(pangain, 0,-1,2, 1,  GridBagConstraints.EAST, ni_digitalGain);
    	AwtX.gridBagAdd(pangain, 0,-1,2, 1,  GridBagConstraints.EAST, ni_gain);
    	AwtX.gridBagAdd(pangain, 0,-1,2, 1,  1,0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, ni_gain.getScrollPot(), new Insets(0,0,0,0));
		AwtX.gridBagAdd(pangain, 0,-1,1, 1,  GridBagConstraints.EAST, on_agc);
		AwtX.gridBagAdd(pangain, 1,-1,1, 1,  GridBagConstraints.EAST, btn_camCommand[1]);

		panregs = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(panregs, 0,-1,1, 1,  GridBagConstraints.EAST, ni_rawadrs);
		AwtX.gridBagAdd(panregs, 0,-1,1, 1,  GridBagConstraints.EAST, ni_rawdata);
		AwtX.gridBagAdd(panregs, 0,-1,1, 1,  GridBagConstraints.EAST, btn_rawread, MuiStyle.getScaledVerticalInsets(50));
		AwtX.gridBagAdd(panregs, 0,-1,1, 1,  GridBagConstraints.EAST, btn_rawwrite);
		AwtX.gridBagAdd(panregs, 0,-1,2, 1,  GridBagConstraints.EAST, on_autoReadReg, MuiStyle.getScaledVerticalInsets(50));
		AwtX.gridBagAdd(panregs, 0,-1,2, 1,  GridBagConstraints.EAST, on_autoRiteReg);
		AwtX.gridBagAdd(panregs, 0,-1,1, 1,  GridBagConstraints.EAST, btn_rawdump, MuiStyle.getScaledVerticalInsets(50));

    	MuiPanel panaoi = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(panaoi, 0,-1,2, 1,  GridBagConstraints.EAST, ni_aoiLeft);
		AwtX.gridBagAdd(panaoi, 0,-1,2, 1,  GridBagConstraints.EAST, ni_aoiTop);
		AwtX.gridBagAdd(panaoi, 0,-1,2, 1,  GridBagConstraints.EAST, ni_aoiWidth);
		AwtX.gridBagAdd(panaoi, 0,-1,2, 1,  GridBagConstraints.EAST, ni_aoiHeight);
		AwtX.gridBagAdd(panaoi, 0,-1,1, 1,  GridBagConstraints.EAST, on_aoiLeftCenter);
		AwtX.gridBagAdd(panaoi, 1,-1,1, 1,  GridBagConstraints.EAST, on_aoiTopCenter);
		AwtX.gridBagAdd(panaoi, 0,-1,2, 1,  GridBagConstraints.EAST, lst_subsample, MuiStyle.getScaledVerticalInsets(25));

    	MuiPanel panget = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(panget, 0,-1,1, 1,  GridBagConstraints.EAST, ni_ID);
		// SV shows the blanks on the Info tab; there they stay inactive, because setMuiDisable
		// enables them only on MT.
		if(isSV) {
			AwtX.gridBagAdd(panget, 0,-1,1, 1,  GridBagConstraints.EAST, ni_hBlank);
			AwtX.gridBagAdd(panget, 0,-1,1, 1,  GridBagConstraints.EAST, ni_vBlank);
		}

    	MuiPanel panhdr = new MuiPanel(new GridBagLayout());
    	// The sensor-voltage inputs are laid out only for MT, but setMuiDisable still activates
    	// them on every model.
    	if (isMT) {
			AwtX.gridBagAdd(panhdr, 0,-1,2, 1,  GridBagConstraints.EAST, ni_vref);
			AwtX.gridBagAdd(panhdr, 0,-1,2, 1,  GridBagConstraints.EAST, ni_v1);
			AwtX.gridBagAdd(panhdr, 0,-1,2, 1,  GridBagConstraints.EAST, ni_v2);
			AwtX.gridBagAdd(panhdr, 0,-1,2, 1,  GridBagConstraints.EAST, ni_v3);
			AwtX.gridBagAdd(panhdr, 0,-1,2, 1,  GridBagConstraints.EAST, ni_v4);
			AwtX.gridBagAdd(panhdr, 0,-1,2, 1,  GridBagConstraints.EAST, btn_vdefault, MuiStyle.getScaledVerticalInsets(50));
    	}
		AwtX.gridBagAdd(panhdr, 0,-1,1, 1,  GridBagConstraints.EAST, lst_exposureMode, MuiStyle.getScaledVerticalInsets(50));
		AwtX.gridBagAdd(panhdr, 0,-1,1, 1,  GridBagConstraints.EAST, lst_hdrMode);
		AwtX.gridBagAdd(panhdr, 0,-1,1, 1,  GridBagConstraints.EAST, lst_hdrKnee);
		AwtX.gridBagAdd(panhdr, 0,-1,1, 1,  GridBagConstraints.EAST, ni_hdrT2);
		AwtX.gridBagAdd(panhdr, 0,-1,1, 1,  GridBagConstraints.EAST, ni_hdrT3);
		AwtX.gridBagAdd(panhdr, 0,-1,1, 1,  GridBagConstraints.EAST, ni_hdrExp1);
		AwtX.gridBagAdd(panhdr, 0,-1,1, 1,  GridBagConstraints.EAST, ni_hdrExp2);	

		MuiPanel panren = new MuiPanel(new GridBagLayout());
    	AwtX.gridBagAdd(panren, 1,-1,1, 1,  GridBagConstraints.WEST, on_aecmaxmax, MuiStyle.getScaledVerticalInsets(50));
		AwtX.gridBagAdd(panren, 0,-1,1, 1,  GridBagConstraints.EAST, ni_aecmax);
		AwtX.gridBagAdd(panren, 0,-1,1, 1,  GridBagConstraints.EAST, ni_agcmax);
		AwtX.gridBagAdd(panren, 0,-1,1, 1,  GridBagConstraints.EAST, ni_aecupdates);
		AwtX.gridBagAdd(panren, 0,-1,1, 1,  GridBagConstraints.EAST, ni_agcupdates);
		AwtX.gridBagAdd(panren, 0,-1,1, 1,  GridBagConstraints.EAST, ni_aegctarget);
		AwtX.gridBagAdd(panren, 0,-1,1, 1,  GridBagConstraints.EAST, ni_aegccount);
		AwtX.gridBagAdd(panren, 0,-1,1, 1,  GridBagConstraints.EAST, ni_aeclpf);
		AwtX.gridBagAdd(panren, 0,-1,1, 1,  GridBagConstraints.EAST, ni_agclpf);
    	AwtX.gridBagAdd(panren, 0,-1,1, 1,  GridBagConstraints.EAST, btn_camCommand[0], MuiStyle.getScaledVerticalInsets(50));
    	AwtX.gridBagAdd(panren, 0,-1,1, 1,  GridBagConstraints.EAST, btn_camCommand[3]);

		MuiPanel panmod = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(panmod, 0,-1,1, 1,  GridBagConstraints.EAST, lst_scanDirection);
		AwtX.gridBagAdd(panmod, 0,-1,1, 1,  GridBagConstraints.EAST, lst_testpattern);
		AwtX.gridBagAdd(panmod, 0,-1,1, 1,  GridBagConstraints.EAST, lst_adcMode);
		AwtX.gridBagAdd(panmod, 0,-1,1, 1,  GridBagConstraints.EAST, lst_adcModeColor);
		AwtX.gridBagAdd(panmod, 0,-1,1, 1,  GridBagConstraints.EAST, lst_ecl);
		AwtX.gridBagAdd(panmod, 0,-1,1, 1,  GridBagConstraints.EAST, ni_eclref);
		AwtX.gridBagAdd(panmod, 0,-1,1, 1,  GridBagConstraints.EAST, btn_reset, MuiStyle.getScaledVerticalInsets(50));

		// The card names "Chan." and "Gain" are matched as strings in showAndTell and
		// setMuiDisable, so renaming a card must change those tests too.
		card = new MuiCard(this, 589824);
			card.addCard(fra, "Chan.", "CamChan", panport, "Communication");
			card.addCard(fra, "Gain", "CamGain", pangain, "Gain");
			card.addCard(fra, "Timing", "CamTiming", paninp, "Timing & Trigger");
			card.addCard(fra, "AOI", "CamAOI", panaoi, "Area of Interest");
    		card.addCard(fra, "AGC/AEC", "CamAGC", new MuiScrollPanel(panren, 0, 3), "Auto Gain & Exposure");
	    	card.addCard(fra, "HyDy", "CamHyDy", new MuiScrollPanel(panhdr, 0, 3), "High Dynamic Range");
			card.addCard(fra, "Misc", "CamMisc", new MuiScrollPanel(panmod, 0, 3), "Miscellaneous");
			card.addCard(fra, "Info", "CamInfo", panget, "Information");
			// The raw register tab exists only on MT, although the register buttons are built and
			// enabled for every model.
			if(isMT) card.addCard(fra, "Regs", "CamRegs", panregs, "Chip Registers");
		// Key false shows an empty panel and key true the Exposure & Rate box. setMuiDisable shows
		// the box unless the Chan. card is current.
		flp_panexp = new MuiFlip();
		flp_panexp.addFlip(false, new MuiPanel());
		flp_panexp.addFlip(true, new MuiBox1(fra, "Exposure & Rate", panana
			, 3407872, 1./2));
		swingSetLayout(new BorderLayout());
		swingAdd(BorderLayout.NORTH, card);
		swingAdd(BorderLayout.CENTER, flp_panexp);
		swingAdd(BorderLayout.SOUTH, new MuiBox1(pan_status, 3407872));

		// Passing the NOSHOWANDTELL bit defers showAndTell, so the caller must call it later to
		// open the channel.
		if ((options & NOSHOWANDTELL) == 0) showAndTell();
	}
		
	/** Shows me to the user including all connected inputs. */
	public void showAndTell() {
		// The enables are set first, from the link status before opening, and then the channel is
		// opened.
		setMuiDisable(state);	
		openChannel();
		try {
			// If the link is usable and the communication tab is still in front, the view jumps to
			// the Gain tab and shows the exposure box. The catch absorbs IllegalArgumentException
			// from card-name lookups.
			if (isChannelOpenOrOffline() && card.getCurrentCardName().equals("Chan.")) {
				card.setCard("Gain");
				flp_panexp.setFlip(true);
			}
		} catch (IllegalArgumentException exception) {}
	}
	
	/** Harvests settings from my components. */
	protected void harvestCameraSettings(RefString settings, Object[] array) {
		// The same comps array is passed to every snapSettings call below, once for the exposure
		// box and once for each card.
		Component[] comps = {
			on_macroExposure, on_expMult50, on_expMult60, on_aoiLeftCenter, on_aoiTopCenter, panport, panregs
		};
		snapSettings(settings, array, flp_panexp, comps);
		// The loop has no bound: it ends only when getCardComponent throws
		// IllegalArgumentException for the first index past the last card.
		try {for (int ii = 0; true; ii++) snapSettings(settings, array, card.getCardComponent(ii), comps);
		} catch (IllegalArgumentException exception) {}		
	}
	
	/** Every time the MUI panel must be updated, this sets the enable status of each MUI component, based on the provided settings.
	 *	@param	settings	The camera state which presents in the Mui panel.
	 */
	protected void setMuiDisable(CameraState settings) {
		SiliconVideoV032State st = (SiliconVideoV032State)settings;
		// on is true both for an open channel and for offline work, so nearly every control stays
		// editable without a camera.
		boolean on = isChannelOpenOrOffline(), onlyOnline = isChannelOpen();

		// The chip ID is always passed false, so it can be displayed but never edited.
		ni_ID.setActive(false, on ? 3 : 0);
		btn_rawread.setActive(on, 0);
		btn_rawdump.setActive(on, 0);
		btn_rawwrite.setActive(on, 0);
		ni_rawdata.setActive(on, 0);
		ni_rawadrs.setActive(on, 0);
		on_autoReadReg.setActive(on, 0);
		on_autoRiteReg.setActive(on, 0);
		lst_scanDirection.setActive(on, 0);
		lst_adcMode.setActive(on, 0);
		// Dependent inputs are active only while the setting they refine is selected. Examples are
		// the companded colour while ADC mode is 12, and readout only in free-run (99).
		lst_adcModeColor.setActive(on && st.adcMode == 12, 0);
		lst_videoMode.setActive(on, 0);
		lst_strobeMode.setActive(on, 0);
		lst_readoutMode.setActive(on && st.videoMode == 99, 0);
		lst_exposureMode.setActive(on, 0);
		lst_ecl.setActive(on, 0);
		// The HDR mode and curve need HDR exposure mode (120). Ratios T2/T3 need Automatic (97),
		// and exposures T1/T2 need any other HDR mode.
		lst_hdrMode.setActive(on && st.exposureMode == 120, 0);
		lst_hdrKnee.setActive(on && st.exposureMode == 120, 0);
		ni_hdrT2.setActive(on && st.exposureMode == 120 && st.hdrMode == 97, 0);
		ni_hdrT3.setActive(on && st.exposureMode == 120 && st.hdrMode == 97, 0);
		ni_hdrExp1.setActive(on && st.exposureMode == 120 && st.hdrMode != 97, 0);
		ni_hdrExp2.setActive(on && st.exposureMode == 120 && st.hdrMode != 97, 0);
		// The second argument differs by state, as in the other inputs that switch between 0 and
		// 4.
		ni_pixelClkFreq.setActive(on && !isPixelClkFixed, !on ? 0 : 4);
		// An AOI edge is editable only while its centring toggle is off, because
		// setStateConstraints would overwrite it anyway.
		ni_aoiTop.setActive(on && st.aoiTopCenter == 0, 0);
		ni_aoiWidth.setActive(on, 0);
		ni_aoiLeft.setActive(on && st.aoiLeftCenter == 0, 0);
		ni_aoiHeight.setActive(on, 0);
		on_aoiLeftCenter.setActive(on, 0);
		on_aoiTopCenter.setActive(on, 0);
		// Binning is locked on colour sensors, matching the 1×1 pin in setStateConstraints.
		lst_subsample.setActive(on && !st.isColor, 0);
		lst_testpattern.setActive(on, 0);
		// Manual gain is editable only with AGC off, and manual exposure only with AEC off,
		// mirroring which values camUploadState writes.
		ni_gain.setActive(on && st.agc == 0, 0);
		ni_digitalGain.setActive(on , 0);

		// The AEC maximum is locked while aecmaxmax forces it to the ceiling computed in
		// setMuiConstraints.
		ni_aecmax.setActive(on && st.aecmaxmax == 0, on ? 4 : 0);
		ni_agcmax.setActive(on, 0);
		ni_aeclpf.setActive(on, 0);
		ni_agclpf.setActive(on, 0);
		ni_aecupdates.setActive(on, 0);
		ni_aegctarget.setActive(on, 0);

		ni_agcupdates.setActive(on, 0);
		on_aec.setActive(on, 0);
		on_aecmaxmax.setActive(on, 0);
		on_agc.setActive(on, 0);
		// The blanks are editable only on MT; SV derives them from the frame period.
		ni_hBlank.setActive(on && isMT, on ? 4 : 0);
		ni_vBlank.setActive(on && isMT, on ? 4 : 0);

		ni_exposure.setActive(on && st.aec == 0, 0);
		on_expMult50.setActive(on && st.aec == 0, 0);
		on_expMult60.setActive(on && st.aec == 0, 0);

		// Free-run frame period is editable only on non-MT models, in free-run (99), with the Max
		// toggle off. The other input covers the non-free-run modes, and MT never edits either
		// because its period is computed.
		ni_framePeriod1.setActive(on && !isMT && st.videoMode == 99 && st.frameRateMax == 0, on ? 4 : 0);
		ni_framePeriod2.setActive(on && !isMT && st.videoMode != 99, on ? 4 : 0);
		on_frameRateMax.setActive(on, 0);
		on_macroExposure.setActive(on, 0);
		btn_camCommand[0].setActive(on, 0);
		// The download buttons need the matching automatic control on, since only then do the live
		// registers 0xba and 0xbb hold values worth reading back.
		btn_camCommand[1].setActive(on && st.agc != 0, 0);
		btn_camCommand[2].setActive(on && st.aec != 0, 0);
		btn_camCommand[3].setActive(on , 0);
		ni_vref.setActive(on, 0);
		ni_v1.setActive(on, 0);
		ni_v2.setActive(on, 0);
		ni_v3.setActive(on, 0);
		ni_v4.setActive(on, 0);
		btn_vdefault.setActive(on, 0);
		ni_eclref.setActive(on && st.ecl != 0, 0);

		// The exposure box is hidden while the communication card is in front. The catch covers a
		// card-name lookup that throws IllegalArgumentException.
		try {flp_panexp.setFlip(!card.getCurrentCardName().equals("Chan."));
		} catch (IllegalArgumentException exception) {}
		// Long exposure hides both frame-period inputs (key 32); otherwise free-run (99) shows the
		// period and every other video mode shows Max Exposure (115).
		try {
			if (st.macroExposure != 0) flp_frameperiod.setFlip(32);
			else flp_frameperiod.setFlip(st.videoMode == 99 ? 99 : 115);
		} catch (IllegalArgumentException exception) {}
		
		// The superclass call comes after this subclass's own rules, so whatever it sets for
		// inherited controls is applied last.
		super.setMuiDisable(st);
	}

	/** Harvests Mui fields.
	 *	@param	state	The existing and returned state populated with values.
	 *	@param	source	The edit input which originates this call, or null.
	 */
		protected void getMuiInput(CameraState state, Object source) {
		// Each cast must match the Ref type the constructor bound: RefInt for counts, edges and
		// blanks, RefDbl for times, gains and voltages.
		SiliconVideoV032State st = (SiliconVideoV032State) state;
		st.ID = ((RefInt)(ni_ID.getTheVar())).get();
		st.autoReadReg = on_autoReadReg.getTheVar().get();
		st.autoRiteReg = on_autoRiteReg.getTheVar().get();
		st.pixelClkFreq = ((RefDbl)(ni_pixelClkFreq.getTheVar())).get();

		st.vref = ((RefDbl)(ni_vref.getTheVar())).get();
		st.v1 = ((RefDbl)(ni_v1.getTheVar())).get();
		st.v2 = ((RefDbl)(ni_v2.getTheVar())).get();
		st.v3 = ((RefDbl)(ni_v3.getTheVar())).get();
		st.v4 = ((RefDbl)(ni_v4.getTheVar())).get();
		st.eclref = ((RefDbl)(ni_eclref.getTheVar())).get();
		st.gain = ((RefDbl)(ni_gain.getTheVar())).get();
		st.digitalGain = ((RefDbl)(ni_digitalGain.getTheVar())).get();
		st.exposure = ((RefDbl)(ni_exposure.getTheVar())).get();
		st.hdrExp1 = ((RefDbl)(ni_hdrExp1.getTheVar())).get();
		st.hdrExp2 = ((RefDbl)(ni_hdrExp2.getTheVar())).get();
		st.hBlank = ((RefInt)(ni_hBlank.getTheVar())).get();
		st.vBlank = ((RefInt)(ni_vBlank.getTheVar())).get();
		st.aoiLeft = ((RefInt)(ni_aoiLeft.getTheVar())).get();
		st.aoiWidth = ((RefInt)(ni_aoiWidth.getTheVar())).get();
		st.aoiTop = ((RefInt)(ni_aoiTop.getTheVar())).get();
		st.aoiHeight = ((RefInt)(ni_aoiHeight.getTheVar())).get();
		st.agcmax = ((RefDbl)(ni_agcmax.getTheVar())).get();
		st.aecmax = ((RefDbl)(ni_aecmax.getTheVar())).get();

		st.agclpf = ((RefInt)(ni_agclpf.getTheVar())).get();
		st.aeclpf = ((RefInt)(ni_aeclpf.getTheVar())).get();
		st.agcupdates = ((RefInt)(ni_agcupdates.getTheVar())).get();
		st.aecupdates = ((RefInt)(ni_aecupdates.getTheVar())).get();
		st.aegctarget = ((RefDbl)(ni_aegctarget.getTheVar())).get();
		st.aegccount = ((RefInt)(ni_aegccount.getTheVar())).get();

		st.scanDirection = lst_scanDirection.getTheVar().get();
		st.adcMode = lst_adcMode.getTheVar().get();
		st.adcModeColor = lst_adcModeColor.getTheVar().get();
		st.strobeMode = lst_strobeMode.getTheVar().get();
		st.readoutMode = lst_readoutMode.getTheVar().get();
		st.exposureMode = lst_exposureMode.getTheVar().get();
		st.hdrMode = lst_hdrMode.getTheVar().get();
		st.hdrKnee = lst_hdrKnee.getTheVar().get();
		st.hdrT2 = ((RefDbl)(ni_hdrT2.getTheVar())).get();
		st.hdrT3= ((RefDbl)(ni_hdrT3.getTheVar())).get();
		st.videoMode = lst_videoMode.getTheVar().get();
		st.subsample = lst_subsample.getTheVar().get();
		st.testpattern = lst_testpattern.getTheVar().get();
		
		st.aoiLeftCenter = on_aoiLeftCenter.getTheVar().get();
		st.aoiTopCenter = on_aoiTopCenter.getTheVar().get();
		st.aec = on_aec.getTheVar().get();
		st.aecmaxmax = on_aecmaxmax.getTheVar().get();
		st.agc = on_agc.getTheVar().get();
		st.macroExposure = on_macroExposure.getTheVar().get();
		st.frameRateMax = on_frameRateMax.getTheVar().get();
		st.ecl = lst_ecl.getTheVar().get();
		// Only the toggle that fired updates expMult, and the value is then pushed into both
		// toggles. Otherwise the untouched toggle's stale variable would win on the next harvest.
		if (source == on_expMult50) st.expMult = on_expMult50.getTheVar().get();
		if (source == on_expMult60) st.expMult = on_expMult60.getTheVar().get();
		if (source == on_expMult50 || source == on_expMult60) {
			on_expMult50.updateVar(st.expMult);
			on_expMult60.updateVar(st.expMult);
		}
		// Both period inputs share state.framePeriod, so the one that fired is read. Any other
		// source takes the free-run input's value.
		if (source == ni_framePeriod2) st.framePeriod = ((RefDbl)(ni_framePeriod2.getTheVar())).get();
		else st.framePeriod = ((RefDbl)(ni_framePeriod1.getTheVar())).get();
		// The superclass harvest comes after the fields here, so it sees a fully updated state.
		super.getMuiInput(state, source); 
	}
		
	/** Updates Mui inputs.
	 *	@param	st	The state which presents in the Mui panel.
	 */
	protected void setMuiInput(CameraState st) {
		// Every field is pushed back into its input after constraints may have changed it. The two
		// expMult toggles and the two frame-period inputs each receive the same shared value.
		SiliconVideoV032State state = (SiliconVideoV032State)st;
		ni_ID.updateVar( state.ID);
		on_autoReadReg.updateVar( state.autoReadReg);
		on_autoRiteReg.updateVar( state.autoRiteReg);
		ni_pixelClkFreq.updateVar( state.pixelClkFreq);
		
		ni_hBlank.updateVar( state.hBlank);
		ni_vBlank.updateVar( state.vBlank);
		ni_aoiTop.updateVar( state.aoiTop);
		ni_aoiWidth.updateVar( state.aoiWidth);
		ni_aoiLeft.updateVar( state.aoiLeft);
		ni_aoiHeight.updateVar( state.aoiHeight);
		on_aoiLeftCenter.updateVar( state.aoiLeftCenter);
		on_aoiTopCenter.updateVar( state.aoiTopCenter);
		
		lst_scanDirection.updateVar( state.scanDirection);
		lst_adcMode.updateVar( state.adcMode);
		lst_adcModeColor.updateVar( state.adcModeColor);
		lst_strobeMode.updateVar( state.strobeMode);
		lst_readoutMode.updateVar( state.readoutMode);
		lst_exposureMode.updateVar( state.exposureMode);
		lst_hdrMode.updateVar( state.hdrMode);
		lst_hdrKnee.updateVar( state.hdrKnee);
		lst_ecl.updateVar( state.ecl);
		ni_hdrT2.updateVar( state.hdrT2);
		ni_hdrT3.updateVar( state.hdrT3);
		
		lst_videoMode.updateVar( state.videoMode);
		lst_subsample.updateVar( state.subsample);
		lst_testpattern.updateVar( state.testpattern);
		
		ni_vref.updateVar( state.vref);
		ni_v1.updateVar( state.v1);
		ni_v2.updateVar( state.v2);
		ni_v3.updateVar( state.v3);
		ni_v4.updateVar( state.v4);
		ni_eclref.updateVar( state.eclref);
		ni_gain.updateVar( state.gain);
		ni_digitalGain.updateVar( state.digitalGain);

		on_aec.updateVar( state.aec);
		on_aecmaxmax.updateVar( state.aecmaxmax);
		on_agc.updateVar( state.agc);
		ni_aecmax.updateVar( state.aecmax);
		ni_agcmax.updateVar( state.agcmax);

		ni_aeclpf.updateVar( state.aeclpf);
		ni_agclpf.updateVar( state.agclpf);
		ni_aecupdates.updateVar( state.aecupdates);
		ni_aegctarget.updateVar( state.aegctarget);
		ni_aegccount.updateVar( state.aegccount);
		ni_agcupdates.updateVar( state.agcupdates);
		ni_exposure.updateVar( state.exposure);
		ni_hdrExp1.updateVar( state.hdrExp1);
		ni_hdrExp2.updateVar( state.hdrExp2);

		on_expMult50.updateVar( state.expMult);
		on_expMult60.updateVar( state.expMult);
		on_macroExposure.updateVar( state.macroExposure);
		on_frameRateMax.updateVar( state.frameRateMax);
		// Both frame-period inputs get the same value; the flip in setMuiDisable only decides
		// which one is visible.
		ni_framePeriod1.updateVar( state.framePeriod);
		ni_framePeriod2.updateVar( state.framePeriod);
		super.setMuiInput(state);
	}

	/** Calculate Exposure range.
	 *	@param	state	Mui settings.
	 *	@param	explimit	Exposure minimum and maximm.
	 *	@param	periodlimit	Period min and max, or null to ignore.
	 */
	private void getMinMaxExposureAndPeriod(SiliconVideoV032State state, double[] explimit, double[] periodlimit) {
		// infoLinePeriod returns microseconds, so the division gives milliseconds. For example, a
		// 640-wide AOI with 94 clocks of H blank at 27 MHz is 734/27 = 27.185 µs, or 0.027185 ms.
		double lineperiod = infoLinePeriod(state) /1e3;
		// The shortest exposure is one line plus the fixed offset. With the example line and an
		// offset of (734−222)/27 µs = 0.01896 ms, that is 0.04615 ms.
		explimit[0] = 1 *lineperiod +infoExposureOffset(state);
		explimit[1] = infoMaxShortExposure(state); 
		int factor = 32767;
		// In long-exposure mode, or when readout follows exposure (not 105), the cap grows to
		// 32767 lines plus offset: about 890.8 ms with the example line instead of the frame-bound
		// short maximum.
		if (state.macroExposure != 0 || state.readoutMode != 105) explimit[1] = factor * lineperiod +infoExposureOffset(state);
		// The frame-period range is computed only on SV and only when asked. A clone is used so
		// that trying the min and max blanks at the shortest exposure leaves the caller's state
		// untouched.
		if(isSV && periodlimit != null) {
			SiliconVideoV032State ref = (SiliconVideoV032State)state.clone();
			ref.hBlank = state.MINHBLANK;
			ref.vBlank = state.MINVBLANK;
			ref.exposure = explimit[0];
			// infoFrameRate returns frames per second, so 1000 divided by it gives the frame
			// period in ms.
			periodlimit[0] = 1000 /infoFrameRate(ref);
			ref.hBlank = state.MAXHBLANK;
			ref.vBlank = state.MAXVBLANK;
			ref.exposure = explimit[0];
			periodlimit[1] = 1000 /infoFrameRate(ref);
			// With long exposure, the longest period must be able to hold the longest exposure.
			if (state.macroExposure != 0) periodlimit[1] = Math.max(periodlimit[1], explimit[1]);
			// With Max Frame Rate on in free-run, the range collapses to the fastest period, so
			// clamping always yields the minimum.
			if (state.frameRateMax != 0 && state.videoMode == 99) periodlimit[1] = periodlimit[0];
		}
	}
	
	/** Set the frame period by padding VBlank and HBlank to match a requested frame period.
 	 */
	private void setBlankPerFramePeriod(SiliconVideoV032State state) {
		//	Min and max.  To get frame period.
		double[] explimit = {0, 0};
		double[] periodlimit = {0, 0};
		getMinMaxExposureAndPeriod(state, explimit, periodlimit);
		// The requested period is first clamped into the achievable range, so the blank fitting
		// below always starts from a reachable target.
		state.framePeriod = Math.min(periodlimit[1], Math.max(periodlimit[0], state.framePeriod));

		// Long exposures set the frame length themselves, so both blanks drop to their minimums.
		if (state.macroExposure != 0) {
			state.hBlank = state.MINHBLANK;
			state.vBlank = state.MINVBLANK;
		} else {
			//	Fast and slow line periods.
			SiliconVideoV032State stby = (SiliconVideoV032State)state.clone();
			stby.hBlank = state.MINHBLANK;
			double lineperiod = infoLinePeriod(stby) /1000;
			// The V blank fills the rest of the frame at the fastest line. For example 33.33 ms at
			// 0.02719 ms per line is 1225 lines, minus 480 rows gives 745. The rows are the binned
			// rows; the 4-clock term is ignored here.
			int skipy = (state.subsample & 255) >> 0;
			int newvb = Math.max(state.MINVBLANK, (int) (state.framePeriod / lineperiod) - state.aoiHeight /skipy);
			if (newvb <= state.MAXVBLANK) {
				state.vBlank = newvb;
				state.hBlank = state.MINHBLANK;
			} else {
				// If even the fastest line needs more V blank than MAXVBLANK, lines are stretched
				// to MAXHBLANK and V blank is refitted, clamped both ways. A period beyond even
				// that is capped at MAXVBLANK, which the clamp on the period range normally
				// prevents.
				stby.hBlank = state.MAXHBLANK;
				double slowlineperiod = infoLinePeriod(stby) /1000;
				state.vBlank = Math.min(state.MAXVBLANK, Math.max(state.MINVBLANK, (int) (state.framePeriod / slowlineperiod) - state.aoiHeight /skipy)); 
				state.hBlank = state.MAXHBLANK;
			}
		}
	}
	
	/** Constrains the settings to consistent values.
	 *	@param	source	The reporting input, or null.
	 *	@param	state	The current settings, typically as set just before this call.
 	 */
	protected void setStateConstraints(Object source, CameraState state) {
		// The colour pin must come before the skip factors are read, so a colour state always
		// trims and rounds with 1×1.
		SiliconVideoV032State st = (SiliconVideoV032State)state;
		if (st.isColor) {
			st.subsample = 1 |256;
			st.MINHEIGHT = 2;
		} else st.MINHEIGHT = 1;
		// The low byte is the vertical factor and the second byte the horizontal one; for example
		// subsample 0x0102 gives skipy 2 and skipx 1.
		int skipy = (st.subsample & 255) >> 0;
		int skipx = (st.subsample & 65280) >> 8;
		//	The second pass re-applies the frame limits to all AOI edges after rounding.
		for (int pass = 0; pass < 2; pass++) {
			// The AOI is never smaller than one bin or than the model minimum. In the first pass
			// an overflowing edge is trimmed only for the input just edited, so editing Top
			// shrinks Height and editing Height moves Top. For example, with 480 rows, Top 100 and
			// a Height edited to 400, Top becomes 80.
			st.aoiWidth = Math.max(st.aoiWidth, Math.max(skipx, st.MINWIDTH));
			st.aoiHeight = Math.max(st.aoiHeight, Math.max(skipy, st.MINHEIGHT));
			if ((source == ni_aoiTop || pass > 0) && st.aoiTop+st.aoiHeight > st.MAXHEIGHT) st.aoiHeight = st.MAXHEIGHT - st.aoiTop;
			if ((source == ni_aoiHeight || pass > 0) && st.aoiTop+st.aoiHeight > st.MAXHEIGHT) st.aoiTop = st.MAXHEIGHT - st.aoiHeight;
			if ((source == ni_aoiLeft || pass > 0) && st.aoiLeft+st.aoiWidth > st.MAXWIDTH) st.aoiWidth = st.MAXWIDTH - st.aoiLeft;
			if ((source == ni_aoiWidth || pass > 0) && st.aoiLeft+st.aoiWidth > st.MAXWIDTH) st.aoiLeft = st.MAXWIDTH - st.aoiWidth;
			// The size is rounded down to a whole number of bins but never below one bin; for
			// example, height 481 with skipy 2 becomes 480.
			st.aoiWidth = Math.max(skipx, st.aoiWidth /skipx *skipx);
			st.aoiHeight = Math.max(skipy, st.aoiHeight /skipy *skipy);
		}
		// The centred edge is rounded down to the AOI modulus. For example, a 752-wide frame, a
		// 640-wide AOI and a modulus of 8 give (752−640)/2 = 56, and 8×(56/8) = 56.
		if (st.aoiLeftCenter != 0) {
			st.aoiLeft = (st.MAXWIDTH - st.aoiWidth)/2;
			st.aoiLeft = st.MODWIDTH * (st.aoiLeft /st.MODWIDTH);	
		}
		if (st.aoiTopCenter != 0) {
			st.aoiTop = (st.MAXHEIGHT - st.aoiHeight)/2;
			st.aoiTop = st.MODHEIGHT * (st.aoiTop /st.MODHEIGHT);	
		}
		if (st.hdrMode == 109 && st.aec != 0) st.hdrMode = 97;
		
		// On SV the blanks follow the requested frame period rather than direct edits.
		if(isSV) setBlankPerFramePeriod(st);
	
		// With AEC off and a power-line choice set, the exposure is passed to
		// adjustToMultipleOfPeriod with the half-period, the current exposure limits and a
		// tolerance of .01. For 60 the half-period is 1000/120 = 8.333 ms.
		if (st.aec == 0 && st.expMult != 0) {
			double[] explimit = {0, 0};	// Min, max.
			getMinMaxExposureAndPeriod(st, explimit, null);
			st.exposure = adjustToMultipleOfPeriod(st.exposure, 1000. /(st.expMult *2), explimit[0], explimit[1], .01);
		}
		// MT has no editable period, so it is recomputed from the current blanks, AOI and
		// exposure.
		if (isMT) st.framePeriod = 1000 /infoFrameRate(st); 
		//	A line is at least 660 pixel clocks long.
		if (st.aoiWidth +st.hBlank < 660) st.hBlank = 660 -st.aoiWidth;
		//	The AEC maximum is limited to 2047 lines.
		st.aecmax = Math.min(st.aecmax, 2047 *infoLinePeriod(st) /1e3);
		
		// The HDR exposure spacing is enforced only with AEC off; with AEC on the exposure is not
		// set from state.
		if (st.aec == 0) {
			double lineperiod = infoLinePeriod(st) /1000;
			//	HDR exposures must be at least one line period apart.
			if (st.hdrExp2 < st.hdrExp1 + lineperiod || st.exposure -st.hdrExp1 -st.hdrExp2 < lineperiod) {
				// The limits are needed only to check that the exposure range spans at least two
				// lines. Narrower ranges leave the HDR values as they are.
				double[] explimit = {0, 0};	 // Min, max.
				getMinMaxExposureAndPeriod(st, explimit, null);
				if (explimit[1] -explimit[0] >= 2 *lineperiod) {
					st.hdrExp2 = Math.min(st.exposure -lineperiod, st.hdrExp2);
					st.hdrExp1 = Math.min(st.exposure -lineperiod, st.hdrExp1);
					//	Conflict between settings.
					if (st.hdrExp2 < st.hdrExp1 +lineperiod) {
						// On a conflict, the edited T1 is kept and T2 is pushed one line after it;
						// otherwise T2 is kept and T1 is pulled one line before it.
						if (source == ni_hdrExp1) st.hdrExp2 = st.hdrExp1 +lineperiod;
						else st.hdrExp1 = st.hdrExp2 -lineperiod;
					}
				}
			}
		}
		// Ratios and reference voltages are snapped to their tables, so each has an exact table
		// index for the upload.
		st.hdrT2 = hdrlist[DoubleX.indexOfNearestElement(st.hdrT2, hdrlist)];
		st.hdrT3 = hdrlist[DoubleX.indexOfNearestElement(st.hdrT3, hdrlist)];
		st.vref = vreflist[DoubleX.indexOfNearestElement(st.vref, vreflist)];
		st.eclref = ecllist[DoubleX.indexOfNearestElement(st.eclref, ecllist)];

		super.setStateConstraints(source, st);
	}
	
	/** Sets Mui input constraints.
	 *	@param	source	The reporting input, or null for all.
	 *	@param	st	The current settings.
	 */
	protected void setMuiConstraints(Object source, CameraState st) {
		SiliconVideoV032State state = (SiliconVideoV032State)st;
		// A binning change raises the AOI size step to the bin factor when that exceeds the
		// modulus. For example, skipy 4 with a smaller MODHEIGHT makes the height move in steps of
		// 4.
		if (source == null || source.equals(lst_subsample)) {
			int skipy = (state.subsample & 255) >> 0;
			int skipx = (state.subsample & 65280) >> 8;
			ni_aoiWidth.setConstraints(new MoiConstraintLongMod(state.MINWIDTH, state.MAXWIDTH, Math.max(skipx, state.MODWIDTH)));
			ni_aoiWidth.setIncDec(new MoiIncDecLong(Math.max(skipx, state.MODWIDTH)));
			ni_aoiHeight.setConstraints(new MoiConstraintLongMod(state.MINHEIGHT, state.MAXHEIGHT, Math.max(skipy, state.MODHEIGHT)));
			ni_aoiHeight.setIncDec(new MoiIncDecLong(Math.max(skipy, state.MODHEIGHT)));
		}
		// Only sources that change line period, frame length, readout, or exposure rules force the
		// timing limits to be rebuilt; a null source rebuilds everything.
		if (source == null 
		|| source == ni_hBlank || source == ni_vBlank 
		|| source == on_expMult50 || source == on_expMult60 || source == on_macroExposure|| source == on_aec || source == on_aecmaxmax || source == ni_pixelClkFreq 
		|| source == ni_framePeriod1 ||  source == ni_framePeriod2||  source == on_frameRateMax || source == ni_aoiWidth || source == ni_aoiHeight || source == lst_subsample 
		|| source == lst_videoMode || source == lst_readoutMode || source == ni_exposure) {
			SiliconVideoV032State reference = (SiliconVideoV032State)state.clone();
			if(state.macroExposure == 0) setBlankPerFramePeriod(reference);
			double[] explimit = {0, 0};	// Min, max.
			double[] periodlimit = {0, 0};	// Min, max.
			getMinMaxExposureAndPeriod(state, explimit, periodlimit);
			
			// Only SV has an editable period range; both period inputs get the same limits, and
			// state is clamped into them.
			if(isSV) {
				ni_framePeriod1.setConstraintsAndFix(new MoiConstraintDblTime(periodlimit[0], periodlimit[1], 'i', 3999));
				ni_framePeriod2.setConstraintsAndFix(new MoiConstraintDblTime(periodlimit[0], periodlimit[1], 'i', 3999));
				
				state.framePeriod = Math.min(periodlimit[1], Math.max(periodlimit[0], state.framePeriod));
			}

			// The exposure input's limits come from the same getMinMaxExposureAndPeriod result,
			// and state.exposure is clamped into them.
			ni_exposure.setConstraintsAndFix(new MoiConstraintDblTime(explimit[0], explimit[1], 'i', 2048));
			state.exposure = Math.min(explimit[1], Math.max(explimit[0], state.exposure));
			
			// The scroll ticks are spaced at the power-line half-period when a multiple is chosen;
			// otherwise the spacing argument is 0.
			ni_exposure.getScrollPot().setTicksHeuristic(explimit[0], explimit[1], 0,
			ni_exposure.getSuffixForPot(), ni_exposure.getStr(), ni_exposure.getConstraints(), 
			state.expMult == 0 ? 0 : 1000. /(state.expMult *2), 0, 2);

			//	Line period in msec.
			double lineperiod = infoLinePeriod(state) /1000;
			// T1 must leave room for two more lines and T2 for one, so the maximum is reduced by 2
			// and 1 line periods, but never below the minimum exposure.
			ni_hdrExp1.setConstraintsAndFix(new MoiConstraintDblTime(explimit[0], Math.max(explimit[0], explimit[1] -2 *lineperiod)));
			ni_hdrExp2.setConstraintsAndFix(new MoiConstraintDblTime(explimit[0], Math.max(explimit[0], explimit[1] -1 *lineperiod)));
			// State is clamped to the same bounds just given to the inputs, so the inputs and
			// state agree.
			state.hdrExp1 = Math.min(Math.max(explimit[0], explimit[1] -2 *lineperiod), Math.max(explimit[0], state.hdrExp1));
			state.hdrExp2 = Math.min(Math.max(explimit[0], explimit[1] -1 *lineperiod), Math.max(explimit[0], state.hdrExp2));

			// 2047 lines is the AEC ceiling. With overlapped readout and no long exposure, the
			// short-exposure maximum lowers it further.
			double linemax = 2047 *lineperiod;

			//	With overlapped readout, the AEC maximum is also limited by the maximum exposure.
			if (state.macroExposure == 0 && state.readoutMode == 105) linemax = Math.min(linemax, explimit[1]);
			// aecmaxmax pins aecmax to the ceiling just computed. The clamp below keeps any value
			// within one line and that ceiling.
			if (state.aecmaxmax != 0) {
					state.aecmax = linemax;	
			}
			ni_aecmax.setConstraintsAndFix(new MoiConstraintDblTime(lineperiod, linemax));
			state.aecmax = Math.min(linemax, Math.max(lineperiod, state.aecmax));
		}
		// MT's period is recomputed here as well, because the clamps above may have changed the
		// exposure.
		if (isMT) state.framePeriod = 1000 /infoFrameRate(state); 
		
		// With a power-line multiple, the exposure steps by the half-period; without one, it
		// reverts to steps of 1. The instanceof checks avoid replacing a step control that already
		// has the wanted type.
		if (source == null || source.equals(on_expMult50) || source.equals(on_expMult60)) {
			if (state.expMult != 0) {
				if (!(ni_exposure.getIncDec() instanceof MoiIncDecDblTime)) ni_exposure.setIncDec(new MoiIncDecDblTime( 1000. /(state.expMult *2)));
			} else {
				if ( (ni_exposure.getIncDec() instanceof MoiIncDecDblTime)) ni_exposure.setIncDec(new MoiIncDecDbl(1));				
			}
		}
		super.setMuiConstraints(source, state);
	}
	
	/** Reports the line period.
	 *	@return	Line period usec.
	 */
	double infoLinePeriod(CameraState state) {
		SiliconVideoV032State st = (SiliconVideoV032State)state;
		// A line is at least 660 pixel clocks. Clocks divided by MHz give µs; for example,
		// (640+94)/27 = 27.185 µs, and with a 400-wide AOI and the same blank the 660 floor gives
		// 24.44 µs.
		return Math.max(660, st.hBlank +st.aoiWidth) /st.pixelClkFreq;
	}
	/** Reports the longest exposure which doesn't lengthen the frame with overlapped readout.
	 *	@return	Exposure ms, or 0 if readout is not overlapped.
	 */
	double infoMaxShortExposure(CameraState state) {
		SiliconVideoV032State st = (SiliconVideoV032State)state;
		int skipy = (st.subsample & 255) >> 0;
		// The short maximum exists only with overlapped readout (105). The exposure may then span
		// the binned rows plus V blank minus 2 lines, so 480 rows, 45 blank and the example line
		// give 523×0.027185+0.01896 = 14.237 ms.
		if (st.readoutMode == 105) {
			int linemax = 0;
			// Bin factors other than 1, 2 and 4 leave linemax at 0, and the result is then just
			// the offset.
			if(skipy == 1) linemax = st.aoiHeight +st.vBlank -2;
			if(skipy == 2) linemax = st.aoiHeight /2 +st.vBlank -2;
			if(skipy == 4) linemax = st.aoiHeight /4 +st.vBlank -2;
			return linemax * (infoLinePeriod(st) /1e3) + infoExposureOffset(st);
		}
		return 0;
	}
	/** Reports the current frame rate, including the exposure effect.
	 *	@return	Frames per second.
	 */
	double infoFrameRate(CameraState state) {
		SiliconVideoV032State st = (SiliconVideoV032State)state;
		double lineperiod = infoLinePeriod(st);
		int skipy= (st.subsample & 255) >> 0;
		// With readout following exposure, the exposure lines add to the frame. For example, 10 ms
		// is round((10−0.01896)/0.027185) = 367 lines, so (480+45+367+2) lines × 27.185 µs + 4/27
		// µs = 24303.5 µs, or about 41.15 fps.
		if (st.readoutMode == 101) {
			int slines = IntX.round((st.exposure -infoExposureOffset(st)) /(lineperiod /1e3));
			return 1e6 / ((st.aoiHeight /skipy + st.vBlank +slines +2) *lineperiod + 4/st.pixelClkFreq);
		} else {
			// With overlapped readout, a short exposure hides inside the frame: (480+45)×27.185 +
			// 0.148 = 14272.3 µs, about 70.07 fps.
			if (st.exposure <= infoMaxShortExposure(st)) return 1e6 / ((st.aoiHeight /skipy + st.vBlank) *lineperiod + 4/st.pixelClkFreq);
			else {
				// A longer overlapped exposure sets the frame instead. For example, 20 ms is 735
				// lines, so 737 lines × 27.185 µs is about 49.91 fps.
				int elines = IntX.round((st.exposure -infoExposureOffset(st)) /(lineperiod /1e3));
				return 1e6 / ((elines +2) *lineperiod + 4/st.pixelClkFreq);
			}
		}
	}
	/** Reports the exposure offset added to the programmed exposure lines.
	 *	@return	Offset ms.
	 */
	double infoExposureOffset(CameraState state) {
		SiliconVideoV032State st = (SiliconVideoV032State)state;
		int hclk = Math.max(660, st.aoiWidth +st.hBlank);
		// The offset is the line length minus 222 clocks, in ms; for example, (734−222)/27/1000 =
		// 0.01896 ms. The exposure-to-register conversions subtract or add it.
		return Math.max(0, hclk -222) /st.pixelClkFreq /1e3;
	}
	
	/** Downloads the chip version ID, posting an error if it isn't the expected one.
	 *	@exception	SerialControlException	Unspecified device communication exception.
	 */
	protected void camDownloadID(CameraState state) throws SerialControlException {
		SiliconVideoV032State st = (SiliconVideoV032State)state;
		// The ID is cleared first, so it stays 0 if the query throws.
		st.ID = 0; 
		st.ID = query(0);
		// Only the high byte is checked, and it must be 0x13. A mismatch posts an error but does
		// not stop the download.
		if ((st.ID & 65280) != 0x1300) {
			MuiSystem.theErrorLog.post(this, new SerialControlException(-15, errorMessage(SerialControlException.mesgBadResponse, "Chip Version", Integer.toString(st.ID, 16))));
		}
		super.camDownloadID(st);
	};
	
	/** Sends simple commands to the camera, interfacing with the camera command buttons.
	 *	@param	dataStream	The I/O stream on which commands are sent to the camera, or null for the RS-232 with retries.
	 *	@param	state	Receives downloaded settings.
	 *	@param	cmd	Which command.
	 *	@return	0.
	 *	@exception	SerialControlException	There was an I/O error.
	 */
	protected int camCommand(OutputStream dataStream, CameraState state, int cmd) throws SerialControlException {
		SiliconVideoV032State st = (SiliconVideoV032State)state;
		// Commands 0–2 read the live values the automatic controls write, registers 0xbb (exposure
		// lines) and 0xba (gain code), and convert them with the same formulas as
		// camDownloadState.
		if (cmd == 0) {
			double lineperiod = infoLinePeriod(st) /1e3;
			st.exposure = query(0xbb) *lineperiod +infoExposureOffset(st);
			st.gain = MathX.gainToDBGain(indexToGain(codeToIndex(query(0xba))));
		}
		if (cmd == 1) st.gain = MathX.gainToDBGain(indexToGain(codeToIndex(query(0xba))));
		if (cmd == 2) {
			double lineperiod = infoLinePeriod(st) /1e3;
			st.exposure = query(0xbb) *lineperiod +infoExposureOffset(st);
		}
		// Command 3 writes 3 to register 0xc. Other cmd values do nothing and still return 0.
		if (cmd == 3) send(dataStream, 0xc, (short)3);
		return 0;
	}
	
	/** If the given <var>reset</var> state is true, a reset is requested from the camera.
	 *	@param	reset	True to issue a RESET command, or false to do nothing.
	 *	@exception	SerialControlException	Unspecified device communication exception.
	 */
	protected void camReset(boolean reset) throws SerialControlException {
		if (reset) {
			// The reset bypasses send, so it is written straight to the serial link once, without
			// the retry loop and without a data-stream option.
			short[] short3 = {1}; 
			logIoctlWrite((byte)0xc, short3);
			rs232.ioctlwrite(0xc, short3);
		}
		super.camReset(reset);
	};
	
	/** Initializes the camera.
	 *	@param	dataStream	The I/O stream on which commands are sent to the camera, or null for the RS-232 
	 *			with retries.
	 *	@param 	power	Passed to the superclass.
	 *	@exception	SerialControlException	Unspecified device communication exception.
	 */
	protected void camInit(OutputStream dataStream, boolean power) throws SerialControlException {
		// These four fixed register writes come before the superclass initialization.
		send(dataStream, 0x74, (short)8);
		send(dataStream, 0xb1, (short)0);
		send(dataStream, 0xb6, (short)0);
		send(dataStream, 0xb3, (short)0);
		super.camInit(dataStream, power);
	};
	
	/** Transfers settings to the camera.
	 *	@param	out	The I/O stream on which commands are sent to the camera, or null for the RS-232 
	 *			with retries.
	 *	@param	S	Specifies what to upload.
	 *	@param	C	The prior settings, or null for a full update.
	 *	@exception	SerialControlException	There was an I/O error or interrupt.
	 */
	protected int camUploadState(OutputStream out, CameraState S, CameraState C) throws SerialControlException {
		SiliconVideoV032State state = (SiliconVideoV032State)S;
		SiliconVideoV032State prior = (SiliconVideoV032State)C;
		//	Full upload on pixel clock change.
		if (prior != null && prior.pixelClkFreq != state.pixelClkFreq) prior = null;
		// Each block writes its registers when prior is null (a full upload, which also happens
		// after a pixel-clock change nulls prior above) or when a field it depends on differs from
		// prior.
		if (prior == null || state.vBlank != prior.vBlank || state.hBlank != prior.hBlank) {
			send(out, 0x05, (short)state.hBlank);
			send(out, 0x06, (short)state.vBlank);
		}
		if (prior == null || state.aoiLeft != prior.aoiLeft || state.aoiTop != prior.aoiTop || state.aoiWidth != prior.aoiWidth || state.aoiHeight != prior.aoiHeight) {
			// The row and column registers carry offsets of 4 and 1 that camDownloadState
			// subtracts back.
			send(out, 0x02, (short)(state.aoiTop +4));
			send(out, 0x01, (short)(state.aoiLeft +1));
			send(out, 0x03, (short)state.aoiHeight);
			send(out, 0x04, (short)state.aoiWidth);
		}
		if (prior == null || state.subsample != prior.subsample || state.scanDirection != prior.scanDirection) {
			// For example, R-L/B-T with 1×2 binning gives 0x300 | 0x10 | 0x20 | 1 = 0x331. Bin
			// factors 4 and 2 map to codes 2 and 1, and anything else to 0.
			int sensmode = 3 << 8;
			if ((state.scanDirection & 255) == 'B') sensmode |= 0x10;
			if ((state.scanDirection >> 8) == 'L') sensmode |= 0x20;
			int skipx = (state.subsample & 65280) >> 8;
			int skipy = (state.subsample & 255) >> 0;
			send(out, 0xd, (short)(sensmode | ((skipx == 4 ? 2 : skipx == 2 ? 1 : 0) << 2) | ((skipy == 4 ? 2 : skipy == 2 ? 1 : 0) << 0))); 
			// Register 0x21 gets 32, 16 or 8 for vertical factors 1, 2 and 4; other factors write
			// nothing.
			if(skipy == 1) send(out, 0x21, (short)32);
			if(skipy == 2) send(out, 0x21, (short)16);
			if(skipy == 4) send(out, 0x21, (short)8);
		}
		if (prior == null || state.adcMode != prior.adcMode) {
			int dat = 0;
			// Only 12 and 10 set bits, so any other adcMode writes 0 to register 0x1c.
			if (state.adcMode == 12) dat |= 0x3; 
			if (state.adcMode == 10) dat |= 0x2;
			send(out, 0x1c, (short)(dat));
		}
		if (prior == null || state.testpattern != prior.testpattern) {
			// Pattern 0 clears register 0x7f and writes 0x34 to register 0x70; any pattern writes
			// the encoded value and 0x14.
			if (state.testpattern == 0) {
				send(out, 0x7f, (short)0);
				send(out, 0x70, (short)(0x34));
			} else {
				send(out, 0x7f, (short)(0x2000 | (state.testpattern << 11)));
				send(out, 0x70, (short)(0x14));
			}
		}
		if (prior == null || state.aec != prior.aec || state.agc != prior.agc) {
			// AEC goes in bit 0 and AGC in bit 1; camDownloadState reads the same two bits.
			send(out, 0xaf, (short)((state.aec << 0) | (state.agc << 1)));	// Autoexposure, Autogain.
		}
		// The same code goes to each of the 25 registers 0x80–0x98. For example, linear 2.0 gives
		// round(2/0.25) = 8, so 0xf8; download reads only register 0x80.
		if (prior == null || state.digitalGain != prior.digitalGain) for (int ii = 0x80; ii <= 0x98; ii++) send(out, ii, (short)(0xf0 | (IntX.round(MathX.dBGainToGain(state.digitalGain) / 0.25))));
		if (prior == null || state.gain != prior.gain || state.agc != prior.agc) {
			// Manual gain is written only with AGC off. Because the dB value is converted to
			// linear, then to index, then to code, a gain above 2 lands on an even code; for
			// example, linear 1.5 gives index 8 and code 0x18.
			if (state.agc == 0) {
				int index = gainToIndex(MathX.dBGainToGain(state.gain));
				send(out, 0x35, (short)(indexToCode(index)));
			}
		}
		// The exposure register also depends on pixel clock, H blank and AOI width, because they
		// change the line period and offset used to express it in lines.
		if (prior == null || state.exposure != prior.exposure || state.aec != prior.aec || prior.pixelClkFreq != state.pixelClkFreq || state.hBlank != prior.hBlank || state.aoiWidth != prior.aoiWidth) {
			if (state.aec == 0) {
				double lineperiod = infoLinePeriod(state)/1e3;

 				// For example, 10 ms with the example line is round((10−0.01896)/0.027185) = 367
 				// lines.
 				send(out, 0x0b, (short)(IntX.round((state.exposure -infoExposureOffset(state)) / lineperiod)));
			}
		}
		if (prior == null || prior.adcModeColor != state.adcModeColor || prior.isColor != state.isColor || prior.videoMode != state.videoMode
				|| prior.exposureMode != state.exposureMode) {
			// Register 0x0f starts at 0x11, adds 0x4 for warmer companded colour on a colour
			// sensor, and adds 0x40 for HDR.
			int dat = 0x11;
			if (state.isColor && state.adcModeColor != 0) dat |= 0x4; 
			if (state.exposureMode == 120) dat |= 0x40;
			send(out, 0xf, (short)(dat));
			// Register 0x20 starts at 0x1d1, adds 0x4 for HDR, and adds 0x200 in the 115 video
			// mode.
			dat = (1 << 8) | (1 << 7) | (1 << 6) | (1 << 4) | (1 << 0);
			if (state.exposureMode == 120) dat |= 0x4;
			if (state.videoMode == 115) dat |= (1 << 9);
			send(out, 0x20, (short)(dat));
		}
		if (prior == null || prior.strobeMode != state.strobeMode) {
			// Strobe values outside the three list items write nothing.
			if (state.strobeMode == 0) send(out, 0x1b, (short)(0x1));
			if (state.strobeMode == 101) send(out, 0x1b, (short)(0x0));
			if (state.strobeMode == 105) send(out, 0x1b, (short)(0x2));
		}
		if (prior == null || prior.readoutMode != state.readoutMode || prior.videoMode != state.videoMode) {
			// Free-run overlapped gives 0x388, the 115 mode adds 0x10 (0x398), and following
			// readout clears 0x100 (0x288).
			int dat = (1 << 3) | (1 << 7) | (1 << 8) | (1 << 9);
			if (state.videoMode == 115) dat |= (1 << 4);
			if (state.readoutMode != 105) dat &= ~(1 << 8);
			send(out, 0x7, (short)(dat));
		}
		if (prior == null ||  state.agcmax != prior.agcmax) {
			// The AGC maximum uses the same dB → linear → index → code path as manual gain.
			int index = gainToIndex(MathX.dBGainToGain(state.agcmax));
			send(out, 0x36, (short)(indexToCode(index)));
		}
		if (prior == null ||  state.aecmax != prior.aecmax || state.aecmaxmax != prior.aecmaxmax || prior.pixelClkFreq != state.pixelClkFreq || state.hBlank != prior.hBlank || state.aoiWidth != prior.aoiWidth) {
			double lineperiod = infoLinePeriod(state)/1e3;
			// The AEC maximum is sent in whole lines, without the exposure offset; for example,
			// 2047 lines of 0.027185 ms is 55.65 ms.
			send(out, 0xbd, (short)(IntX.round(state.aecmax / lineperiod)));
		}
		if (prior == null ||  state.agcupdates != prior.agcupdates) send(out, 0xa9, (short)(state.agcupdates -1));
		if (prior == null ||  state.aecupdates != prior.aecupdates) send(out, 0xa6, (short)(state.aecupdates -1));
		// For example, 50 % gives round(50 × 0.64) = 32.
		if (prior == null ||  state.aegctarget != prior.aegctarget) send(out, 0xa5, (short)(IntX.round(state.aegctarget *1024. /100. /16.)));
		if (prior == null ||  state.aegccount != prior.aegccount) send(out, 0xb0, (short)(state.aegccount));
		if (prior == null ||  state.agclpf != prior.agclpf) send(out, 0xab, (short)(state.agclpf));
		if (prior == null ||  state.aeclpf != prior.aeclpf) send(out, 0xa8, (short)(state.aeclpf));
		if (prior == null ||  state.vref != prior.vref 
		|| state.v1 != prior.v1 || state.v2 != prior.v2 || state.v3 != prior.v3 || state.v4 != prior.v4) {
			// The reference index goes into bits 0–2 above the fixed 0x840; for example, 1.2 V is
			// index 2, giving 0x842.
			send(out, 0x2c, (short)(0x840 | (DoubleX.indexOfNearestElement(state.vref, vreflist) << 0)));
			send(out, 0x31, (short)IntX.round(MathX.interpolateYtoX(state.v1, 0, 0x1f, .5625, 2.5)));
			send(out, 0x32, (short)IntX.round(MathX.interpolateYtoX(state.v2, 0, 0x1f, .5625, 2.5)));
			send(out, 0x33, (short)IntX.round(MathX.interpolateYtoX(state.v3, 0, 0x1f, .5625, 2.5)));
			send(out, 0x34, (short)IntX.round(MathX.interpolateYtoX(state.v4, 0, 0x1f, .5625, 2.5)));
		}
		if (prior == null ||  prior.hdrMode != state.hdrMode || prior.hdrKnee != state.hdrKnee 
		|| prior.hdrExp1 != state.hdrExp1 || prior.hdrExp2 != state.hdrExp2
		|| prior.hdrT2 != state.hdrT2 || prior.hdrT3 != state.hdrT3 
		|| prior.pixelClkFreq != state.pixelClkFreq || state.hBlank != prior.hBlank || state.aoiWidth != prior.aoiWidth) {

			// Bit 8 marks Automatic and is cleared for Manual, and bit 9 marks Dual Slope.
			int dat = (1 << 2) | (1 << 5) | (1 << 6) | (1 << 8);
			if (state.hdrMode == 109) dat &= ~(1 << 8);
			if (state.hdrKnee == 1) dat |= (1 << 9); 
			
			// The masks replace bits 0–7 with the two ratio codes, so only bits 8 and 9 of dat
			// reach the register. For example, Automatic Triple Slope with T2 = 1/64 (index 9,
			// code 6) and T3 = 1/8 (index 12, code 3) sends 0x136.
			send(out, 0xa, (short) ((((dat & ~0xf) | ((15 -DoubleX.indexOfNearestElement(state.hdrT2, hdrlist)) << 0)) & ~0xf0) | ((15 -DoubleX.indexOfNearestElement(state.hdrT3, hdrlist)) << 4)));
			double lineperiod = infoLinePeriod(state)/1e3;
			// T1 goes in lines and T1+T2 as a cumulative line count.
			send(out, 0x08, (short)(IntX.round(state.hdrExp1 / lineperiod)));
			send(out, 0x09, (short)(IntX.round((state.hdrExp2 +state.hdrExp1) / lineperiod)));
		}
		if (prior == null ||  prior.ecl != state.ecl || prior.exposureMode != state.exposureMode || prior.eclref != state.eclref) {
				// Bit 6 is always set, bit 7 enables anti-eclipse, bits 11–13 hold the reference
				// index, and bit 8 follows HDR. For example, enabled at 2.05 V in linear mode
				// gives 0x40 | 0x80 | 0x1000 = 0x10c0.
				int dat = (1 << 6);
				if (state.ecl != 0) dat |= (1 << 7);
				dat |= (DoubleX.indexOfNearestElement(state.eclref, ecllist) << 0xb); 
				if (state.exposureMode == 120) dat |= (1 << 8);
				send(out, 0xc2, (short)(dat));
		}
		// The possibly nulled prior is passed on, so after a pixel-clock change the superclass
		// also sees a full upload.
		return super.camUploadState(out, state, prior);
	}
	
	/** Sends a value to the camera.
	 *	@param	dataStream	An open stream to write the address and data bytes to, or null to use the RS-232 with retries.
	 *	@param	adrs	The register to write.
	 *	@param	data The value to be written into the register.
	 *	@exception	SerialControlException	There was an I/O error or interrupt.
	 */
	private void send(OutputStream dataStream, int adrs, short data) throws SerialControlException {
		// In stream mode each write is a three-byte triplet: the address byte, then the data's
		// high byte and low byte. This is the same layout query parses out of download buffers;
		// errors are not retried.
		if (dataStream != null) {
			try {
				dataStream.write((byte)adrs);
				dataStream.write((byte)(data >> 8));
				dataStream.write((byte)(data >> 0));
			} catch (IOException ex) {throw new SerialControlException(-22, errorMessage(SerialControlException.mesgIO, ex.getMessage(), ""));}
			return;
		}
		// In serial mode a failed write is retried state.retries times, so there are retries+1
		// attempts before the last error is rethrown with its code.
		int repeats = state.retries;
		while (true) {
			try {
				short[] short1 = {data}; 
				logIoctlWrite((byte)adrs, short1);
				rs232.ioctlwrite(adrs, short1);
				break;
			} catch (SerialControlException ex) {
				if (repeats > 0) repeats--;
				else throw new SerialControlException(ex.code, errorMessage(ex.getMessage(), ""));
			}
		}
	}
	
	/** Sends a bunch of register values to the camera.
	 *	@param	dataStream	An open stream to write to, or null to use the RS-232 with retries.
	 *	@param	array	Alternating register adrs and values to be written.
	 *	@exception	SerialControlException	There was an I/O error or interrupt.
	 */
	private void send(OutputStream dataStream, short[] array) throws SerialControlException {
		for (int ii = 0; ii < array.length; ii += 2) send(dataStream, array[ii], array[ii +1]);
	}
	
	/** Queries the camera.
	 *	@param	adrs	The register to read for the response.
	 *	@return	16 bit unsigned query result.
	 *	@exception	SerialControlException	There was an I/O error or interrupt.
	 */
	private int query(int adrs) throws SerialControlException {
		// The same retry rule as send applies: retries+1 attempts, then the last error's code is
		// rethrown.
		int repeats = state.retries;
		while (true) {
			try {
				short[] short1 = new short[] {0}; 
				rs232.ioctlread(adrs, short1);
				logIoctlRead((byte)adrs, short1);
				// The mask turns the signed short into 0–65535.
				return short1[0] & 65535;
			} catch (SerialControlException ex) {
				if (repeats > 0) repeats--;
				else throw new SerialControlException(ex.code, errorMessage(ex.getMessage(), "", ""));
			}
		}
	}
	
	/** Queries the camera or a data stream buffer.
 	 *	@param	data	A byte array of address and 16 bit data triplets from the camera, or null to do a camera query.
	 *	@param	adrs	The register to read for the response.
	 *	@return	16 bit unsigned query result.
	 *	@exception	SerialControlException	There was an I/O error, or the register is missing from the buffer.
	 */
	private int query(Object data, int adrs) throws SerialControlException {
		// A null buffer means a live query with retries.
		if (data == null) return query(adrs);
		int cmd = -1;
		byte[] array = (byte[])data;
		// The buffer is read as address/high/low triplets, and trailing bytes short of a full
		// triplet are ignored. If an address appears more than once, the last triplet wins.
		for (int ii = 0; ii +2 < array.length; ii+= 3) {
			if ((array[ii] & 255) == adrs) cmd = (array[ii+1] & 255) << 8 | (array[ii+2] & 255);
		}
		if (cmd >= 0) return cmd;
		// A register missing from the buffer aborts the whole download with code −23.
		throw new SerialControlException(-23, "Register " + Integer.toString(adrs, 16));
	}
	
	/** Downloads the camera's settings after a 300 msec pause.
	 *	@param	state	State info into which to download.
	 *	@exception	SerialControlException	Unspecified device communication exception.
	 */
	protected void camDownloadState(CameraState state) throws SerialControlException {
		// There is a fixed 300 ms pause before the live register reads.
		rs232.sleep(300);
		camDownloadState(null, state);
	}
	
	/** Downloads the camera's settings from the camera or from a data stream buffer.
	 *	@param	table	Data stream buffer.  May be null to do a camera query.
	 * 	@param	state	State info into which to download.
	 *	@exception	SerialControlException	Unspecified device communication exception.
	 */
	private void camDownloadState(Object table, CameraState state) throws SerialControlException {
		SiliconVideoV032State st = (SiliconVideoV032State)state;
		
		// The blanks and AOI width must be read before the line period is computed below, because
		// every time-valued field depends on them.
		st.hBlank = query(table, 0x05);
		st.vBlank = query(table, 0x06);
		// The offsets of 4 and 1 added in camUploadState are removed here.
		st.aoiTop = query(table, 0x02) -4;
		st.aoiLeft = query(table, 0x01) -1;
		st.aoiHeight = query(table, 0x03);
		st.aoiWidth = query(table, 0x04);
		int resp0d = query(table, 0x0d);
		// Bits 4 and 5 select among exactly the four scan codes the list offers.
		switch (resp0d & ((1 << 4) | (1 << 5))) {
			case 0 << 4: st.scanDirection = IntX.CC('R', 'T');
				break;
			case 1 << 4: st.scanDirection =  IntX.CC('R', 'B');
				break;
			case 2 << 4: st.scanDirection = IntX.CC('L', 'T');
				break;
			case 3 << 4: st.scanDirection = IntX.CC('L', 'B');
				break;
		}
		// Each 2-bit bin code becomes a factor by shifting 1; for example, code 1 in bits 0–1
		// gives 2, so 0x0102 means 1×2.
		st.subsample = ((1 << ((resp0d >> 2) & 3)) << 8) | ((1 << (resp0d & 3)) << 0);
		// Codes 0 and 1 match no case and leave adcMode unchanged.
		switch (query(table, 0x1c) & 3) {
				case 2: st.adcMode = 10;
					break;
				case 3: st.adcMode = 12;
					break;
				}
		int resp7f = query(table, 0x7f);
		if ((resp7f&(1 <<13)) == 0) st.testpattern = 0;
		else st.testpattern = (resp7f >> 11) & 3;
		int respaf = query(table, 0xaf);
		st.aec = ((respaf & 1) != 0) ? 1 : 0;
		st.agc= ((respaf & 2) != 0) ? 1 : 0;
		// With AGC on and a live camera, the gain comes from register 0xba; buffers and manual
		// mode use register 0x35.
		if (st.agc != 0 && table == null) {
			st.gain = MathX.gainToDBGain(indexToGain(codeToIndex(query(0xba))));
		} else st.gain = MathX.gainToDBGain(indexToGain(codeToIndex(query(table, 0x35))));
		// Only the low four bits of register 0x80 are used, times 0.25: code 8 is linear 2.0.
		st.digitalGain = MathX.gainToDBGain((query(table, 0x80) &0xf) *0.25);
		int resp0f = query(table, 0x0f);
		st.adcModeColor = ((resp0f & (1 <<2)) != 0) ? 1 : 0;
		st.exposureMode = ((resp0f & (1 <<6)) != 0) ? 120 : 108;
		// Code 3 matches no case and leaves strobeMode unchanged.
		switch (query(table, 0x1b) & 0x3) {
			case 0: st.strobeMode = 101;
				break;
			case 1: st.strobeMode = 0;
				break;
			case 2: st.strobeMode = 105;
				break;
		}
		int resp07 = query(table, 0x07);
		// Video mode and readout come from bits 4 and 8 of register 0x7, the same bits
		// camUploadState sets.
		st.videoMode = ((resp07 & (1 <<4)) != 0) ? 115 : 99;
		st.readoutMode = ((resp07 & (1 <<8)) != 0) ? 105 : 101;

		// The pixel clock is not read from the camera, so the current state's clock converts all
		// line counts below.
		double lineperiod = infoLinePeriod(st)/1e3;
		//	AEC overrides.
		if (st.aec != 0 && table == null) {
			// The live exposure is taken from register 0xbb only with AEC on and a live camera;
			// otherwise register 0x0b is used, and both add the offset.
			st.exposure= query(0xbb) *lineperiod +infoExposureOffset(st);
		} else st.exposure= query(table, 0x0b) *lineperiod +infoExposureOffset(st);
		st.agcmax = MathX.gainToDBGain(indexToGain(codeToIndex(query(table, 0x36))));
		// The AEC maximum is converted without the offset, matching its upload.
		st.aecmax = query(table, 0xbd) *lineperiod;
		st.agcupdates = query(table, 0xa9) +1;
		st.aecupdates = query(table, 0xa6) +1;
		// For example, 32 gives 100×32×16/1024 = 50 %.
		st.aegctarget = (100 *query(table, 0xa5) *16 /1024.);
		st.agclpf = query(table, 0xab);
		st.aeclpf = query(table, 0xa8);
		// Only the low three bits index the eight-entry list.
		st.vref = vreflist[query(table, 0x2c) & 7];
		st.v1 = MathX.interpolateXtoY(query(table, 0x31), 0, 0x1f, .5625, 2.5);
		st.v2 = MathX.interpolateXtoY(query(table, 0x32), 0, 0x1f, .5625, 2.5);
		st.v3 = MathX.interpolateXtoY(query(table, 0x33), 0, 0x1f, .5625, 2.5);
		st.v4 = MathX.interpolateXtoY(query(table, 0x34), 0, 0x1f, .5625, 2.5);

		int resp0a = query(table, 0x0a);
		// A clear bit 8 reads as Manual (109) and a set bit 9 as Dual Slope (1).
		st.hdrMode = ((resp0a & (1 << 8)) != 0) ? 97 : 109;
		st.hdrKnee= ((resp0a & (1 << 9)) != 0) ? 1 : 2;	
		// Each nibble n gives hdrlist[15−n] = 0.5^n, undoing the upload encoding.
		st.hdrT2 = hdrlist[15 -((resp0a >> 0) & 0xf)];
		st.hdrT3 = hdrlist[15 -((resp0a >> 4) & 0xf)];
		st.hdrExp1 = query(table, 0x08) * lineperiod;
		// T2 is recovered by subtracting T1 from the cumulative count.
		st.hdrExp2 = query(table, 0x09) * lineperiod- st.hdrExp1;

		int respc2 = query(table, 0xc2);
		st.ecl = ((respc2 & (1 <<7)) != 0) ? 1 : 0;
		// Bits 11–13 index the eight-entry ecllist.
		st.eclref = ecllist[(respc2 >> 0xb) & 7];

		// The frame period is derived last, once blanks, AOI, readout and exposure are all known.
		st.framePeriod = 1000 / infoFrameRate(st);
		
		// Buffers carry no UI flags, so long exposure is inferred from the exposure exceeding the
		// short maximum with overlapped readout. aecmaxmax is set only when aecmax equals the
		// computed ceiling exactly.
		if (table != null) {
			if (st.readoutMode == 105) st.macroExposure = st.exposure > infoMaxShortExposure(st) ? 1 : 0;
			double linemax = 2047 *lineperiod;
			if (st.macroExposure == 0 && st.readoutMode == 105) linemax = Math.min(linemax, infoMaxShortExposure(st));
			st.aecmaxmax = st.aecmax == linemax ? 1 : 0;
		}
		super.camDownloadState(st);
	}

	/** Uploads via a data stream are not supported.
	 *	@param	dataStream	Ignored.
	 *	@return	false.
	 *	@exception	SerialControlException	Unspecified device communication exception.
	 */
	protected boolean camUploadDataStream(byte[] dataStream) throws SerialControlException {
		// Returning false tells the caller no stream upload took place.
		return false;
	}
	
	/** Downloads the settings from a data stream buffer.
	 *	@param	dataStream	Buffer of address and 16 bit data triplets.
	 *	@param	state	State info into which to download.
	 *	@return	true.
	 *	@exception	SerialControlException	Unspecified device communication exception.
	 */
	protected boolean camDownloadDataStream(byte[] dataStream, CameraState state) throws SerialControlException {
		// Buffer downloads use the same decoding as live ones, but the AEC/AGC live registers are
		// skipped.
		camDownloadState(dataStream, state);
		return true;
	}

	/** Reports the gain.
	 *	@param	index	The gain index.
	 *	@return	Gain.
	 */
	private double indexToGain(int index) {
		// The parameter is reused to hold the register code. Codes up to 0x1f give code/16, and
		// higher codes count by pairs: 0x18 is 1.5 and 0x40 is (64/2)×2/16 = 4.0.
		index = indexToCode(index);
		double gain = 0;
		if (index <= 0x1f) gain = index * 1.0 /16;
		else gain = (index / 2) * 2.0 /16;
		return gain;
	}
	/** Reports the gain index.
	 *	@param	gain	Nonlinear gain.
	 *	@return	Gain index.
	 */
	private int gainToIndex(double gain) {
	int index = 0;
		// Both branches reduce to round(gain×16), the code. codeToIndex then turns it into an
		// index, and integer division drops odd codes above 0x20; for example, gain 2.06 gives
		// code 33, which yields index 16.
		if (gain < 2) index = IntX.round(gain * 16);
		else index = IntX.round((gain * 16 /2.0) * 2);
		return codeToIndex(index);
	}
	/** Converts a gain index value into its corresponding register code.
	 *	@param	index	Gain index.
	 *	@return	Register code.
	 */
	private int indexToCode(int index) {
		// Indexes 0–16 map one-to-one onto codes 0x10–0x20, and higher indexes onto even codes: 17
		// gives 0x22 and 32 gives 0x40.
		if (index <= 0x10) return index +0x10;
		else return 0x20 + (index - 0x10) *2;
	}
	/** Reverses {@link #indexToCode(int)}.
	 *	@param	code	Register code.
	 *	@return	index	Gain index.
	 */
	private int codeToIndex(int code) {
		int index = -1;
		// This inverts indexToCode: 0x18 gives 8 and 0x22 gives 17. An odd code above 0x20 maps to
		// the index of the even code below it.
		if (code < 0x20) index = code - 0x10;
		else index = (code - 0x20) /2 + 0x10;
		return index;
	}
	
	/** Handles user input to a Mui control.
	 *	@param	source	Which component.
	 *	@param	event	Associated data, input dependent.
	 *	@param	obj	Input dependent.
	 */
	public void muiAction(Object source, Object event, Object obj) {
		SiliconVideoV032State st = (SiliconVideoV032State)state;
		// Switching cards only changes which panels and flips are visible, so enables are
		// recomputed without harvesting or uploading.
		if (source == card) setMuiDisable(st);
		else if (source == btn_rawdump) {
			// Registers 0–255 are read live and logged one by one; the first failure stops the
			// dump and posts the error.
			try {for (int ii = 0; ii <= 255; ii++) {
				short[] short1 = new short[] {(short)query(ii)};
				logIoctlDump((byte)ii, short1);
			}} catch (SerialControlException exception) {MuiSystem.theErrorLog.post(this, exception);}
		} else if (source == btn_rawread || source == ni_rawadrs && st.autoReadReg != 0) {
			// A read replaces the data input with the queried value but does not change state.
			try {
				int adrs = ((RefInt)(ni_rawadrs.getTheVar())).get();
				ni_rawdata.updateVar(query(adrs));
			} catch (SerialControlException exception) {MuiSystem.theErrorLog.post(this, exception);}
		} else if (source == btn_rawwrite || source == ni_rawdata && st.autoRiteReg != 0) {
			// The data is cast to short, so values above 32767 go out as the same 16 bits; send
			// writes with retries over the serial link.
			try {
				int adrs = ((RefInt)(ni_rawadrs.getTheVar())).get();
				short data = (short)((RefInt)(ni_rawdata.getTheVar())).get();
				send(null, adrs, data);
			} catch (SerialControlException exception) {MuiSystem.theErrorLog.post(this, exception);}
		} else if (source == ni_rawdata || source == ni_rawadrs) {;
		} else {
			// Any other input is copied into state before muiAction1 handles the event. Raw
			// address or data edits without their auto flag fall into the empty branch above and
			// reach none of this.
			if (source instanceof MuiInput) getMuiInput(source);
			// The voltage defaults come from a fresh state object, and ni_vref is then reported as
			// the source in place of the button.
			if (source == btn_vdefault) {
				SiliconVideoV032State def = new SiliconVideoV032State();
				st.vref = def.vref;
				st.v1 = def.v1;
				st.v2 = def.v2;
				st.v3 = def.v3;
				st.v4 = def.v4;
				source = ni_vref;
			}
			super.muiAction1(source, event); 
		}
	}

/**	Sets and extracts SiliconVideoV032State-specific data from a state.
 */
	public void setState(SiliconVideoV032State state) {if (this.state.equals(state)) return;
			// An equal state is ignored; otherwise its values are copied into the existing
			// this.state, so the object bound to the panel keeps its identity.
			state.copy(state, this.state);
			super.setCameraState(this.state);
	}
	/**
	 * Callers get a clone, so changing it does not touch the panel's state.
	 */
	public SiliconVideoV032State getState() {return (SiliconVideoV032State)state.clone();}

}
