/*
 * Builds the settings panel for a camera whose model string names an SV9V022 or MT9V022 sensor,
 * and turns widget edits into register traffic over a serial or I2C channel. Each widget is bound
 * to a field of SiliconVideoV022State. getMuiInput copies widgets into the state;
 * setStateConstraints and setMuiConstraints clamp AOI, exposure and frame timing against each
 * other; setMuiInput pushes the result back to the widgets. Line time, frame rate and exposure
 * limits are derived from pixel clock, AOI and blanking through infoLinePeriod and infoFrameRate.
 * A register page reads, writes and dumps raw 16-bit registers through query and send, each
 * retrying up to the state's retry count.
 */
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagLayout;
import java.awt.GridBagConstraints;
import java.io.IOException;
import java.io.OutputStream;

class SiliconVideoV022Control extends CameraControlRS232
{
	MuiCard card;
	MuiFlip flp_panexp, flp_frameperiod;
	MuiNumInput
		ni_ID, ni_rawadrs, ni_rawdata, ni_rawslave, ni_hBlank, ni_vBlank,
		ni_aoiTop, ni_aoiWidth, ni_aoiLeft, ni_aoiHeight,
		ni_gain, ni_framePeriod1, ni_framePeriod2,
		ni_pixelClkFreq, ni_exposure, ni_aecmax, ni_agcmax,
		ni_aegctarget, ni_aecupdates, ni_agcupdates, ni_aeclpf, ni_agclpf;
	MuiListInput
		lst_testpattern, lst_subsample, lst_scanDirection, lst_adcMode,
		lst_strobeMode, lst_videoMode, lst_readoutMode, lst_exposureMode;
	MuiOnInput
		on_aoiLeftCenter, on_aoiTopCenter,
		on_autoReadReg, on_autoRiteReg, on_aec, on_agc, on_expMult50, on_expMult60, on_macroExposure;
	MuiButton btn_rawread, btn_rawwrite, btn_rawdump;
	String cameraModel;
	SerialControl rs232;
	/**
	 * Set by substring search of the model string. A model naming neither sensor leaves both
	 * false, which skips every sensor-specific branch below.
	 */
	boolean isSV9V022 = false, isMT9V022 = false;
	String mesgBadChipVersion;
	/**
	 * Gain indices run from 0 to 32, so gainlist holds 33 dB values; indexToCode maps each index
	 * to a sensor code.
	 */
	int MAXGAININDEX = (2*16);
	double[] gainlist = new double[MAXGAININDEX+1];
	/**
	 * When set, the raw register actions switch the I2C slave address to the Slave Adrs entry for
	 * the access and restore it afterwards. The constructor also reads it to decide whether that
	 * entry is laid out.
	 */
	boolean allowRawSlaveAdrs = false;

	public SiliconVideoV022Control(MuiInputee parent, SiliconVideoV022State ind, SerialControlParms parms, String name, String cameraModel, SerialControl rs232, String options, int flags)
	{
		super(parent, ind, name, parms, 190, "NotifyBeforeUpdate,NoHexLog,SiliconVideoActivityStyle", rs232);
		this.cameraModel = cameraModel;
		this.rs232 = rs232;
		isSV9V022 = cameraModel.indexOf("SV9V022") >= 0;
		isMT9V022 = cameraModel.indexOf("MT9V022") >= 0;
		// A model string ending in C marks a colour sensor, whose minimum AOI height is 2 rather
		// than 1.
		if (cameraModel.endsWith("C")) {
			ind.isColor = true;
			ind.MINHEIGHT = 2;
		} else {
			ind.isColor = false;
			ind.MINHEIGHT = 1;
		}
		// SV9V022 starts in readout mode 105, the list entry labelled Overlaps Exposure.
		if (isSV9V022) {
			ind.readoutMode = 105;
		}
		// Precompute the dB value of every gain index. The gain and AGC maximum widgets take their
		// bounds and stepping list from this array.
		for (int i=0; i < gainlist.length; ++i) {
		  gainlist[i] = indexToDBGain (i);
	   }
		MoiFrases fr = new MoiFrases(getClass());
		String mesgGain = "Gain";
		String mesgUpdateNow = "Update Status";
		String mesgFrameRateHint = "The camera's frame period or frame rate in Free-Run mode.  A longer frame period (slower frame rate) allows for a longer exposure.";
		mesgBadChipVersion = fr.error("Invalid sensor ID ({0}). Camera head connected?");
		String mesgVideoModeHint = "In Free-Run mode the camera exposure and read-out is free-running.  Otherwise, exposure and read-out are controlled by the imaging board, with the option of triggering.";
		String mesgExposureHint = "The camera's exposure period (shutter speed).  When using AC powered lighting, set to a multiple of half of the power line's period (i.e. a multiple of 8.3 msec in the U.S. and Japan, 10.0 msec in Europe) to avoid uneven exposures.";
		String mesgMacroExposureHint = "Alter the range of the Exposure control to allow exposures which lengthen the frame period;  " + "otherwise, the allowable exposure is limited by the " + (isSV9V022 ? "selected Frame Rate (i.e. frame period).":"Frame Period.");
		String mesgReadoutHint = "Adjustment of the camera's operating mode.";
		String mesgHBlankHint = "Extra pixel clock periods added to each line, increasing the line period and " + "slowing the frame rate.";
		String mesgVBlankHint = "Extra lines added to each frame, slowing the frame rate.";
		int intwidth = MuiStyle1.intWidth;
		ni_ID = new MuiNumInput(this, fr, "Chip Version",
			null, new RefIntVar(ind.ID), null, new MoiStrLong(16), null, intwidth,
			11);
		ni_ID.setTip(fr, "A sensor chip version ID code, of interest to Technical Support.");
		// The pixel clock range tops out at 100 when the options string contains EpixMode, else at
		// 50; the low end is 25.
		ni_pixelClkFreq = new MuiNumInput(this, fr, "Pixel Clock",
			null, new RefDblVar(ind.pixelClkFreq),
			new MoiConstraintDblFreq(25.0, (options.indexOf("EpixMode") >= 0 ? 100.0:50.0)),
			new MoiStrDblFreq(102, 3, intwidth, 1572864, 1048576, 1048576), new MoiIncDecDbl(1.0), intwidth,
			-1069481984);
		ni_pixelClkFreq.setTip(fr, "A faster pixel clock increases the allowable frame rate, but with reduced image quality (increased noise).  A slower pixel clock increases the allowable exposure periods for longer integration and greater sensitivity.  A faster pixel clock also minimizes blur due to the camera's rolling shutter when capturing images of moving objects.");
		btn_rawread = new MuiButton(this, fr, "Read Register", intwidth, 65600);
		btn_rawwrite = new MuiButton(this, fr, "Write Register", intwidth, 65600);
		btn_rawdump = new MuiButton(this, fr, "Dump Registers", intwidth, 65600);
		ni_rawadrs = new MuiNumInput(this, fr, "Register Adrs", null, new RefIntVar(0), new MoiConstraintLong(0,255), new MoiStrLong(16,255,true), new MoiIncDecLong(1), intwidth, -1069481984);
		ni_rawdata = new MuiNumInput(this, fr, "Register Data", null, new RefIntVar(0), new MoiConstraintLong(0,65535), new MoiStrLong(16,65535,true), new MoiIncDecLong(1), intwidth, -1069481984);
		// The slave address field starts at the channel's current I2C address when the channel is
		// a KxclibI2CSerialControl, else at 0.
		ni_rawslave = new MuiNumInput(this, fr, "Slave Adrs", null, (rs232 instanceof KxclibI2CSerialControl ? new RefIntVar(((KxclibI2CSerialControl)rs232).getAdrs()) : new RefIntVar(0)), new MoiConstraintLong(0,255), new MoiStrLong(16,255,true), new MoiIncDecLong(1), intwidth, -1069481984);
		on_autoReadReg = new MuiOnInput(this, new RefIntVar(ind.autoReadReg), -1, 1, fr, "Auto Read upon Adrs Entry", true, true, 48);
		on_autoRiteReg = new MuiOnInput(this, new RefIntVar(ind.autoRiteReg), -1, 1, fr, "Auto Write upon Data Entry", true, true, 48);
		// Only MT9V022 gets stepping arrows and tips for blanking. On SV9V022,
		// setBlankPerFramePeriod derives blanking from the requested frame period.
		ni_hBlank = new MuiNumInput(this, fr, "H Blank",
			null, new RefIntVar(ind.hBlank), new MoiConstraintLong(ind.MINHBLANK, ind.MAXHBLANK),
			new MoiStrLong(10), (isMT9V022 ? new MoiIncDecLong(1):null), intwidth, (isMT9V022 ? 4259840:8));
		ni_vBlank = new MuiNumInput(this, fr, "V Blank",
			null, new RefIntVar(ind.vBlank), new MoiConstraintLong(ind.MINVBLANK, ind.MAXVBLANK),
			new MoiStrLong(10), (isMT9V022 ? new MoiIncDecLong(1):null), intwidth, (isMT9V022 ? 4259840:8));
		if (isMT9V022) {
			ni_hBlank.setTip(fr, mesgHBlankHint);
			ni_vBlank.setTip(fr, mesgVBlankHint);
		}
		// Left and Top ranges end at the maximum size minus the minimum size, so an AOI of minimum
		// size still fits. All four AOI fields step in the sensor's size modulus.
		ni_aoiLeft = new MuiNumInput(this, fr, "AOI Left",
			null, new RefIntVar(ind.aoiLeft), new MoiConstraintLongMod(0, ind.MAXWIDTH-ind.MINWIDTH, ind.MODWIDTH),
			new MoiStrLong(10), new MoiIncDecLong(ind.MODWIDTH), intwidth, -1069481984);
		ni_aoiWidth = new MuiNumInput(this, fr, "AOI Width",
			null, new RefIntVar(ind.aoiWidth), new MoiConstraintLongMod(ind.MINWIDTH, ind.MAXWIDTH, ind.MODWIDTH),
			new MoiStrLong(10), new MoiIncDecLong(ind.MODWIDTH), intwidth, -1069481984);
		ni_aoiTop = new MuiNumInput(this, fr, "AOI Top",
			null, new RefIntVar(ind.aoiTop), new MoiConstraintLongMod(0, ind.MAXHEIGHT-ind.MINHEIGHT, ind.MODHEIGHT),
			new MoiStrLong(10), new MoiIncDecLong(ind.MODHEIGHT), intwidth, -1069481984);
		ni_aoiHeight = new MuiNumInput(this, fr, "AOI Height",
			null, new RefIntVar(ind.aoiHeight), new MoiConstraintLongMod(ind.MINHEIGHT, ind.MAXHEIGHT, ind.MODHEIGHT),
			new MoiStrLong(10), new MoiIncDecLong(ind.MODHEIGHT), intwidth, -1069481984);
		ni_aoiLeft.setTip(fr, "The left edge of the camera AOI.");
		ni_aoiTop.setTip(fr, "The top edge of the camera AOI.");
		ni_aoiWidth.setTip(fr, "The width of the camera AOI.  Capturing fewer columns decreases the image size and allows a faster frame rate.");
		ni_aoiHeight.setTip(fr, "The height of the camera AOI.  Capturing fewer lines decreases the image size and allows a faster frame rate.");
		on_aoiLeftCenter = new MuiOnInput(this, new RefIntVar(ind.aoiLeftCenter), -1, 1, fr, "Center Aoi Width/Left", true, true, 48);
		on_aoiLeftCenter.setTip(fr, "Whenever the AOI Width is set to less than maximum, automatically center the AOI within the camera's field of view.");
		on_aoiTopCenter = new MuiOnInput(this, new RefIntVar(ind.aoiTopCenter), -1, 1, fr, "Center Aoi Height/Top", true, true, 48);
		on_aoiTopCenter.setTip(fr, "Whenever the AOI Height is set to less than maximum, automatically center the AOI within the camera's field of view.");
		lst_scanDirection = new MuiListInput(this, new RefIntVar(ind.scanDirection), fr, "Scan Direction", intwidth, true, 0);
		// Each direction value packs two characters with IntX.CC: the horizontal direction letter,
		// then the vertical one.
		lst_scanDirection.addItem(fr,"L-R/T-B", IntX.CC('R','T'));
		lst_scanDirection.addItem(fr,"L-R/B-T", IntX.CC('R','B'));
		lst_scanDirection.addItem(fr,"R-L/T-B", IntX.CC('L','T'));
		lst_scanDirection.addItem(fr,"R-L/B-T", IntX.CC('L','B'));
		lst_scanDirection.fixVar();
		lst_scanDirection.setTip(fr, "Change orientation of the captured image.  L-R/T-B is the normal default.");
		lst_adcMode = new MuiListInput(this, new RefIntVar(ind.adcMode), fr, "ADC Mode", intwidth, true, 0);
		lst_adcMode.addItem(fr,"10 Bit Linear", 10);
		lst_adcMode.addItem(fr,"12 Bit Companded", 12);
		lst_adcMode.fixVar();
		lst_adcMode.setTip(fr, "Change orientation of the captured image.  L-R/T-B is the normal default.");
		lst_subsample = new MuiListInput(this, new RefIntVar(ind.subsample), fr, "Binning", intwidth, true, 0);
		// Binning values hold the horizontal factor in the high byte and the vertical factor in
		// the low byte. For example, 0x0104 means 1 horizontally and 4 vertically, as decoded in
		// setStateConstraints and setMuiConstraints.
		lst_subsample.addItem(fr,"Disabled", 0x0101);
		lst_subsample.addItem(fr,"1\u00d72", 0x0102);
		lst_subsample.addItem(fr,"1\u00d74", 0x0104);
		lst_subsample.fixVar();
		lst_subsample.setTip(fr, "Bin pixel values within the selected AOI, producing an image of lower resolution and smaller size.  Binning vertically also allows a faster frame rate.");
		lst_testpattern = new MuiListInput(this, new RefIntVar(ind.testpattern), fr, "Test Pattern", true, 0);
		lst_testpattern.addItem(fr,"Disabled", 0);
		lst_testpattern.addItem(fr,"Vertical Shading", 1);
		lst_testpattern.addItem(fr,"Horizontal Shading", 2);
		lst_testpattern.addItem(fr,"Diagonal Shading", 3);
		lst_testpattern.fixVar();
		// The bounds and the up/down stepping list come from gainlist, so the arrows move between
		// sensor gain steps.
		ni_gain = new MuiNumInput(this, fr, isSV9V022 ? "Gain":mesgGain,
			null, new RefDblVar(ind.gain), new MoiConstraintDbl(gainlist[0], gainlist[gainlist.length-1], gainlist.length),
			new MoiStrDbl(102, 1, intwidth), new MoiIncDecDblList(gainlist), intwidth,
			-732889088);
		ni_gain.setUnits(fr, "dB");
		ni_gain.setTip(fr, "Increased gain allows capturing dark scenes, but at the expense of slightly decreased image quality (random noise).  Whenever possible, increase illumination or increase exposure instead of increasing gain.");
		ni_agcmax = new MuiNumInput(this, fr, "AGC Maximum",
			null, new RefDblVar(ind.agcmax), new MoiConstraintDbl(gainlist[0], gainlist[gainlist.length-1], gainlist.length),
			new MoiStrDbl(102, 1, intwidth), new MoiIncDecDblList(gainlist), intwidth,
			-1069481984);
		ni_agcmax.setUnits(fr, "dB");
		ni_agcmax.setTip(fr, "The maximum value of "+mesgGain+" settable by the Automatic Gain Control (AGC).");
		on_aec = new MuiOnInput(this, new RefIntVar(ind.aec), -1, 1, fr, "Auto Exposure Control", true, true, 48);
		on_agc = new MuiOnInput(this, new RefIntVar(ind.agc), -1, 1, fr, "Auto Gain Control", true, true, 48);
		ni_exposure = new MuiNumInput(this, fr, "Exposure",
			null, new RefDblVar(ind.exposure), new MoiConstraintDblTime(0, 99999.0),
			new MoiStrDblTime(102, 3, intwidth, 7, 2, 2), new MoiIncDecDbl(1.0), intwidth, -1001324544);
		ni_exposure.setTip(fr, mesgExposureHint);
		ni_aecmax = new MuiNumInput(this, fr, "AEC Maximum",
			null, new RefDblVar(ind.aecmax), new MoiConstraintDblTime(0, 99999.0),
			new MoiStrDblTime(102, 3, intwidth, 7, 2, 2), new MoiIncDecDbl(1.0), intwidth,
			-1069481984);
		ni_aecmax.setTip(fr, "The maximum value of Exposure settable by the Automatic Exposure Control (AEC).");
		// Both toggles edit the one expMult field, one with value 50 and the other with 60.
		// getMuiInput keeps the two in step.
		on_expMult50 = new MuiOnInput(this, new RefIntVar(ind.expMult), -1, 50, fr,
			"Exp. Mult. of 1/50", "Exp. Mult. of 1/50", true, true, 48);
		on_expMult60 = new MuiOnInput(this, new RefIntVar(ind.expMult), -1, 60, fr,
			"of 1/60", "Exp. Mult. of 1/60", true, true, 48);
		on_expMult50.setTip(fr, "Force the exposure to be a multiple of half of 1/50 seconds (i.e. power line frequency in Europe and other locations) so as to avoid imaging artifacts when using AC powered lighting.");
		on_expMult60.setTip(fr, "Force the exposure to be a multiple of half of 1/60 seconds (i.e. power line frequency in the U.S., Japan, and other locations) so as to avoid imaging artifacts when using AC powered lighting.");
		lst_strobeMode = new MuiListInput(this, new RefIntVar(ind.strobeMode), fr, "Strobe Mode", intwidth, true, 0);
		lst_strobeMode.addItem(fr,"Disabled", 0);
		lst_strobeMode.addItem(fr,"Enabled", 101);
		lst_strobeMode.addItem(fr,"Inverted", 105);
		lst_strobeMode.fixVar();
		lst_readoutMode = new MuiListInput(this, new RefIntVar(ind.readoutMode), fr, "Readout Mode", intwidth, true, 0);
		lst_readoutMode.addItem(fr,"Overlaps Exposure", 105);
		lst_readoutMode.addItem(fr,"Follows Exposure", 101);
		lst_readoutMode.fixVar();
		lst_videoMode = new MuiListInput(this, new RefIntVar(ind.videoMode), fr, "Video Mode", intwidth, true, 0);
		// Video mode 99 is free-run and 115 is the board-controlled mode. The same codes pick the
		// frame-period widget in flp_frameperiod and gate it in setMuiDisable.
		lst_videoMode.addItem(fr,"Free-run", 99);
		if (isSV9V022) {
			lst_videoMode.addItem(fr,"Controlled", 115);
		} else {
			lst_videoMode.addItem(fr,"Snapshot", 115);
		}
		lst_videoMode.setTip(fr, mesgVideoModeHint);
		btn_camUpdateID = new MuiButton(this, fr, mesgUpdateNow, intwidth, 65600);
		lst_exposureMode = new MuiListInput(this, new RefIntVar(ind.exposureMode), fr, "Exposure Mode", intwidth, true, 0);
		lst_exposureMode.addItem(fr,"Linear", 108);
		lst_exposureMode.addItem(fr,"High Dynamic Range", 120);
		lst_exposureMode.fixVar();
		// Two widgets edit the same framePeriod: the first is used in free-run, the second
		// otherwise. On SV9V022, setMuiConstraints later replaces their ranges with ones derived
		// from blanking limits.
		ni_framePeriod1 = new MuiNumInput(this, fr, isSV9V022 ? "Frame Rate":"Frame Period",
			"Frame Period", new RefDblVar(ind.framePeriod),
			(isSV9V022 ? new MoiConstraintDblTime(0.010, 40.0):null),
			new MoiStrDblTime(102, 3, intwidth, 131075, 131072, 2), new MoiIncDecDbl(1.0), intwidth, -732884992);
		ni_framePeriod1.setTip(fr, mesgFrameRateHint);
		ni_framePeriod2 = new MuiNumInput(this, fr, "Max Exposure",
			null, new RefDblVar(ind.framePeriod),
			(isSV9V022 ? new MoiConstraintDblTime(0.010, 40.0, 3999):null),
			new MoiStrDblTime(102, 3, intwidth, 131075, 2, 2), new MoiIncDecDbl(1.0), intwidth, -732884992);
		ni_framePeriod2.setTip(fr, "The camera's frame period.  A longer frame period (slower frame rate) allows for a longer exposure.");
		on_macroExposure = new MuiOnInput(this, new RefIntVar(ind.macroExposure), -1, 1, fr, "Enable Long Exposure", true, true, 48);
		on_macroExposure.setTip(fr, mesgMacroExposureHint);
		ni_aecupdates = new MuiNumInput(this, fr, "AEC Update Period",
			null, new RefIntVar(ind.aecupdates), new MoiConstraintLong(1, 16),
			new MoiStrLong(10), new MoiIncDecLong(1), intwidth, -1069481984);
		ni_agcupdates = new MuiNumInput(this, fr, "AGC Update Period",
			null, new RefIntVar(ind.agcupdates), new MoiConstraintLong(1, 16),
			new MoiStrLong(10), new MoiIncDecLong(1), intwidth, -1069481984);
		ni_aecupdates.setUnits(fr, "frames");
		ni_agcupdates.setUnits(fr, "frames");
		ni_aecupdates.setTip(fr, "The frequency at which AEC updates are applied to the sensor.");
		ni_agcupdates.setTip(fr, "The frequency at which AGC updates are applied to the sensor.");
		// Target brightness steps by 16 within 16 to 1008.
		ni_aegctarget = new MuiNumInput(this, fr, "AEC/AGC Target Brightness",
			null, new RefIntVar(ind.aegctarget), new MoiConstraintLong(16, 1008), new MoiStrLong(10),
			new MoiIncDecLong(16), intwidth, -1069481984);
		ni_aegctarget.setTip(fr, "The average pixel value which the AEC and AGC strives to produce.");
		ni_aeclpf = new MuiNumInput(this, fr, "AEC Low Pass Filter",
			null, new RefIntVar(ind.aeclpf),	new MoiConstraintLong(0, 2), new MoiStrLong(10), new MoiIncDecLong(1), intwidth, -1069481984);
		ni_agclpf = new MuiNumInput(this, fr, "AGC Low Pass Filter",
			null, new RefIntVar(ind.agclpf),	new MoiConstraintLong(0, 2), new MoiStrLong(10), new MoiIncDecLong(1), intwidth, -1069481984);
		ni_aeclpf.setTip(fr, "A higher value selects more filtering, and slower response to changes of the scene.");
		ni_agclpf.setTip(fr, "A higher value selects more filtering, and slower response to changes of the scene.");
		// Pull the new widgets' values into the held state, then run the constraint pass on ind
		// before layout. This way the panel opens on a consistent AOI and timing.
		getMuiInput(null);
		setStateConstraints(null, ind);
		MuiPanel panChan = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(panChan, 0, -1, 1, 1, GridBagConstraints.EAST, pck_rs232parm);
		AwtX.gridBagAdd(panChan, 0, -1, 1, 1, GridBagConstraints.EAST, lst_ctrlmode);
		AwtX.gridBagAdd(panChan, 0, -1, 1, 1, GridBagConstraints.EAST, lst_logging);
		MuiPanel panTime = new MuiPanel(new GridBagLayout());
		flp_frameperiod = new MuiFlip();
		// The frame-period flip shows ni_framePeriod1 for video mode 99, ni_framePeriod2 for 115,
		// and an empty panel for the blank key.
		flp_frameperiod.addFlip(99, ni_framePeriod1);
		flp_frameperiod.addFlip(115, ni_framePeriod2);
		flp_frameperiod.addFlip(' ', new MuiPanel());
		MuiPanel panTiming = new MuiPanel(new GridBagLayout());
		MuiPanel panGain = new MuiPanel(new GridBagLayout());
		MuiPanel panRaw = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(panRaw, 0, -1, 1, 1, GridBagConstraints.EAST, ni_rawadrs);
		AwtX.gridBagAdd(panRaw, 0, -1, 1, 1, GridBagConstraints.EAST, ni_rawdata);
		if (allowRawSlaveAdrs) AwtX.gridBagAdd(panRaw, 0, -1, 1, 1, GridBagConstraints.EAST, ni_rawslave);
		AwtX.gridBagAdd(panRaw, 0, -1, 1, 1, GridBagConstraints.EAST, btn_rawread, MuiStyle.getScaledVerticalInsets());
		AwtX.gridBagAdd(panRaw, 0, -1, 1, 1, GridBagConstraints.EAST, btn_rawwrite);
		AwtX.gridBagAdd(panRaw, 0, -1, 2, 1, GridBagConstraints.EAST, on_autoReadReg, MuiStyle.getScaledVerticalInsets());
		AwtX.gridBagAdd(panRaw, 0, -1, 2, 1, GridBagConstraints.EAST, on_autoRiteReg);
		AwtX.gridBagAdd(panRaw, 0, -1, 1, 1, GridBagConstraints.EAST, btn_rawdump, MuiStyle.getScaledVerticalInsets());
		MuiPanel panAOI = new MuiPanel(new GridBagLayout());
		MuiPanel panInfo = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(panInfo, 0, -1, 1, 1, GridBagConstraints.EAST, ni_ID);
		AwtX.gridBagAdd(panInfo, 0, -1, 1, 1, GridBagConstraints.EAST, btn_camUpdateID, MuiStyle.getScaledVerticalInsets());
		MuiPanel panMisc = new MuiPanel(new GridBagLayout());
		card = new MuiCard(this, 589824);
		card.addCard(fr, "Chan.", "CamChan", panChan, "Communication");
		card.addCard(fr, "Gain", "CamGain", panGain, mesgGain);
		card.addCard(fr, "Timing", "CamTiming", panTiming, "Timing & Trigger");
		card.addCard(fr, "AOI", "CamAOI", panAOI, "AOI");
		card.addCard(fr, "Misc", "CamMisc", new MuiScrollPanel(panMisc, 0, 3), "Miscellaneous");
		card.addCard(fr, "Info", "CamInfo", panInfo, "Information");
		// The chip register card is added only for MT9V022.
		if (isMT9V022) card.addCard(fr, "Regs", "CamRegs", panRaw, "Chip Registers");
		flp_panexp = new MuiFlip();
		// The exposure box below the cards stays hidden while the communication card is in front;
		// setMuiDisable and showAndTell toggle it.
		flp_panexp.addFlip(false, new MuiPanel());
		flp_panexp.addFlip(true, new MuiBox1(fr, "Exposure & Rate", panTime, 3407872, 0.5));
		swingSetLayout(new BorderLayout());
		swingAdd("North", card);
		swingAdd("Center", flp_panexp);
		swingAdd("South", new MuiBox1(pan_status, 3538944));
		// NOSHOWANDTELL lets a caller finish setup before enable states are applied and the
		// channel is opened.
		if ((flags & NOSHOWANDTELL) == 0) showAndTell();
	}
	
	/**
	 * Applies enable states and opens the channel. If the channel is open or offline while the
	 * Chan. card is in front, it moves to the Gain card and reveals the exposure box. An unknown
	 * card name is ignored.
	 */
	public void showAndTell()
	{
		setMuiDisable(state);
		openChannel();
		try {
			if (isChannelOpenOrOffline() && card.getCurrentCardName().equals("Chan.")) {
				card.setCard("Gain");
				flp_panexp.setFlip(true);
			}
		} catch (IllegalArgumentException ex) {}
	}
	
	protected void setMuiDisable(CameraState state)
	{
		SiliconVideoV022State ind = (SiliconVideoV022State)state;
		boolean isChannelOpen = isChannelOpenOrOffline();
		isChannelOpen();
		// The chip ID is never editable; only its second mode argument follows the channel state.
		ni_ID.setActive(false, isChannelOpen ? 3:0);	
		btn_rawread.setActive(isChannelOpen, 0);
		btn_rawdump.setActive(isChannelOpen, 0);
		btn_rawwrite.setActive(isChannelOpen, 0);
		ni_rawdata.setActive(isChannelOpen, 0);
		ni_rawadrs.setActive(isChannelOpen, 0);
		ni_rawslave.setActive(isChannelOpen, 0);
		on_autoReadReg.setActive(isChannelOpen, 0);
		on_autoRiteReg.setActive(isChannelOpen, 0);
		lst_scanDirection.setActive(isChannelOpen, 0);
		lst_adcMode.setActive(isChannelOpen, 0);
		lst_videoMode.setActive(isChannelOpen, 0);
		lst_strobeMode.setActive(isChannelOpen, 0);
		lst_readoutMode.setActive(isChannelOpen, 0);
		lst_exposureMode.setActive(isChannelOpen, 0);
		ni_pixelClkFreq.setActive(isChannelOpen, 0);
		// Automatic centring owns Left and Top, so each is editable only while its centring toggle
		// is off.
		ni_aoiTop.setActive(isChannelOpen && ind.aoiTopCenter == 0, 0);
		ni_aoiWidth.setActive(isChannelOpen, 0);
		ni_aoiLeft.setActive(isChannelOpen && ind.aoiLeftCenter == 0, 0);
		ni_aoiHeight.setActive(isChannelOpen, 0);
		on_aoiLeftCenter.setActive(isChannelOpen, 0);
		on_aoiTopCenter.setActive(isChannelOpen, 0);
		lst_subsample.setActive(isChannelOpen, 0);
		lst_testpattern.setActive(isChannelOpen, 0);
		// Gain is locked while AGC runs. Exposure and its line-frequency multiples are likewise
		// locked while AEC runs.
		ni_gain.setActive(isChannelOpen && ind.agc == 0, 0);
		ni_aecmax.setActive(isChannelOpen, 0);
		ni_agcmax.setActive(isChannelOpen, 0);
		ni_aeclpf.setActive(isChannelOpen, 0);
		ni_agclpf.setActive(isChannelOpen, 0);
		ni_aecupdates.setActive(isChannelOpen, 0);
		ni_aegctarget.setActive(isChannelOpen, 0);
		ni_agcupdates.setActive(isChannelOpen, 0);
		on_aec.setActive(isChannelOpen, 0);
		on_agc.setActive(isChannelOpen, 0);
		// Blanking can be edited by hand only on MT9V022.
		ni_hBlank.setActive(isChannelOpen && isMT9V022, isChannelOpen ? 4:0);
		ni_vBlank.setActive(isChannelOpen && isMT9V022, isChannelOpen ? 4:0);
		ni_exposure.setActive(isChannelOpen && ind.aec == 0, 0);
		on_expMult50.setActive(isChannelOpen && ind.aec == 0, 0);
		on_expMult60.setActive(isChannelOpen && ind.aec == 0, 0);
		// Neither frame-period widget is editable on MT9V022, where framePeriod is computed from
		// timing. Otherwise exactly one is active, chosen by whether video mode is free-run (99).
		ni_framePeriod1.setActive(isChannelOpen && !isMT9V022 && ind.videoMode == 99, isChannelOpen ? 4:0);
		ni_framePeriod2.setActive(isChannelOpen && !isMT9V022 && ind.videoMode != 99, isChannelOpen ? 4:0);
		on_macroExposure.setActive(isChannelOpen, 0);
		try {
			// The exposure box is shown whenever the front card is not Chan.; an
			// IllegalArgumentException from the card lookup leaves it as it was.
			flp_panexp.setFlip(!card.getCurrentCardName().equals("Chan."));
		} catch (IllegalArgumentException ex) {}
		super.setMuiDisable(ind);
	}
		
	/**
	 * Copies every widget's bound value into the held state, then lets the superclass read its own
	 * widgets. input is the widget that fired, or null for a full reload.
	 */
	protected void getMuiInput(Object input)
	{
		SiliconVideoV022State s = (SiliconVideoV022State)state;
		s.ID = ((RefInt)ni_ID.getTheVar()).get();	
		s.autoReadReg = on_autoReadReg.getTheVar().get();
		s.autoRiteReg = on_autoRiteReg.getTheVar().get();
		s.pixelClkFreq = ((RefDbl)ni_pixelClkFreq.getTheVar()).get();
		s.gain = ((RefDbl)ni_gain.getTheVar()).get();
		s.exposure = ((RefDbl)ni_exposure.getTheVar()).get();
		s.hBlank = ((RefInt)ni_hBlank.getTheVar()).get();
		s.vBlank = ((RefInt)ni_vBlank.getTheVar()).get();
		s.aoiLeft = ((RefInt)ni_aoiLeft.getTheVar()).get();
		s.aoiWidth = ((RefInt)ni_aoiWidth.getTheVar()).get();
		s.aoiTop = ((RefInt)ni_aoiTop.getTheVar()).get();
		s.aoiHeight = ((RefInt)ni_aoiHeight.getTheVar()).get();
		s.agcmax = ((RefDbl)ni_agcmax.getTheVar()).get();
		s.aecmax = ((RefDbl)ni_aecmax.getTheVar()).get();
		s.agclpf =	((RefInt)ni_agclpf.getTheVar()).get();
		s.aeclpf =	((RefInt)ni_aeclpf.getTheVar()).get();
		s.agcupdates =	((RefInt)ni_agcupdates.getTheVar()).get();
		s.aecupdates =	((RefInt)ni_aecupdates.getTheVar()).get();
		s.aegctarget =	((RefInt)ni_aegctarget.getTheVar()).get();
		s.scanDirection = lst_scanDirection.getTheVar().get();
		s.adcMode = lst_adcMode.getTheVar().get();
		s.strobeMode = lst_strobeMode.getTheVar().get();
		s.readoutMode = lst_readoutMode.getTheVar().get();
		s.exposureMode = lst_exposureMode.getTheVar().get();
		s.videoMode = lst_videoMode.getTheVar().get();
		s.subsample = lst_subsample.getTheVar().get();
		s.testpattern = lst_testpattern.getTheVar().get();
		s.aoiLeftCenter = on_aoiLeftCenter.getTheVar().get();
		s.aoiTopCenter = on_aoiTopCenter.getTheVar().get();
		s.aec = on_aec.getTheVar().get();
		s.agc = on_agc.getTheVar().get();
		s.macroExposure = on_macroExposure.getTheVar().get();
		// expMult is taken only from the toggle that fired, so other edits never overwrite it with
		// a stale toggle value. Both toggles are then reloaded from the result so they agree.
		if (input == on_expMult50) s.expMult = on_expMult50.getTheVar().get();
		if (input == on_expMult60) s.expMult = on_expMult60.getTheVar().get();
		if (input == on_expMult50 || input == on_expMult60) {
			on_expMult50.updateVar(s.expMult);
			on_expMult60.updateVar(s.expMult);
		}
		// Both frame-period widgets share framePeriod. The second wins only when it fired;
		// otherwise the first one's value is stored.
		if (input == ni_framePeriod2) s.framePeriod = ((RefDbl)ni_framePeriod2.getTheVar()).get();
		else s.framePeriod = ((RefDbl)ni_framePeriod1.getTheVar()).get();
		super.getMuiInput(input);
	}
	
	/**
	 * Pushes state values into the widgets, the reverse of getMuiInput. Both frame-period widgets,
	 * and both multiple toggles, receive the same field.
	 */
	protected void setMuiInput(CameraState state)
	{
		SiliconVideoV022State s = (SiliconVideoV022State)state;
		ni_ID.updateVar(s.ID);
		on_autoReadReg.updateVar(s.autoReadReg);
		on_autoRiteReg.updateVar(s.autoRiteReg);
		ni_pixelClkFreq.updateVar(s.pixelClkFreq);
		ni_hBlank.updateVar(s.hBlank);
		ni_vBlank.updateVar(s.vBlank);
		ni_aoiTop.updateVar(s.aoiTop);
		ni_aoiWidth.updateVar(s.aoiWidth);
		ni_aoiLeft.updateVar(s.aoiLeft);
		ni_aoiHeight.updateVar(s.aoiHeight);
		on_aoiLeftCenter.updateVar(s.aoiLeftCenter);
		on_aoiTopCenter.updateVar(s.aoiTopCenter);
		lst_scanDirection.updateVar(s.scanDirection);
		lst_adcMode.updateVar(s.adcMode);
		lst_strobeMode.updateVar(s.strobeMode);
		lst_readoutMode.updateVar(s.readoutMode);
		lst_exposureMode.updateVar(s.exposureMode);
		lst_videoMode.updateVar(s.videoMode);
		lst_subsample.updateVar(s.subsample);
		lst_testpattern.updateVar(s.testpattern);
		ni_gain.updateVar(s.gain);
		on_aec.updateVar(s.aec);
		on_agc.updateVar(s.agc);
		ni_aecmax.updateVar(s.aecmax);
		ni_agcmax.updateVar(s.agcmax);
		ni_aeclpf.updateVar(s.aeclpf);
		ni_agclpf.updateVar(s.agclpf);
		ni_aecupdates.updateVar(s.aecupdates);
		ni_aegctarget.updateVar(s.aegctarget);
		ni_agcupdates.updateVar(s.agcupdates);
		ni_exposure.updateVar(s.exposure);
		on_expMult50.updateVar(s.expMult);
		on_expMult60.updateVar(s.expMult);
		on_macroExposure.updateVar(s.macroExposure);
		ni_framePeriod1.updateVar(s.framePeriod);
		ni_framePeriod2.updateVar(s.framePeriod);
		super.setMuiInput(state);
	}
	
	private void getMinMaxExposureAndPeriod(SiliconVideoV022State s, double[] minmaxExposure, double[] minmaxFramePeriod)
	{
		// pclk here is one line time: pixel clocks per line over clock frequency, scaled by 1/1000
		// to the exposure's time scale. Exposures are therefore counted in whole lines.
		double pclk = infoLinePeriod(s) / 1000.0;
		if (isSV9V022) {
			minmaxExposure[0] = 1.0*pclk;
			// Maximum exposure is the frame's line count capped at 2047 lines, or the full 2047
			// with long exposure. For example, AOI height 480 plus vBlank 45 gives 525 lines.
			minmaxExposure[1] = pclk*Math.min(2047, s.aoiHeight+s.vBlank);
			if (s.macroExposure != 0) minmaxExposure[1] = 2047.0 * pclk;
			// For SV9V022, the frame-period range is the frame time with minimum blanking and with
			// maximum blanking. Both are computed on a clone so the caller's state is left alone.
			SiliconVideoV022State t = (SiliconVideoV022State)s.clone();
			t.hBlank = s.MINHBLANK;
			t.vBlank = s.MINVBLANK;
			t.exposure = minmaxExposure[0];
			minmaxFramePeriod[0] = 1.0e3/infoFrameRate(t);
			t.hBlank = s.MAXHBLANK;
			t.vBlank = s.MAXVBLANK;
			t.exposure = minmaxExposure[0];
			minmaxFramePeriod[1] = 1.0e3/infoFrameRate(t);
			// With long exposure, the upper period bound is raised to at least the longest
			// exposure.
			if (s.macroExposure != 0) minmaxFramePeriod[1] = Math.max(minmaxFramePeriod[1], minmaxExposure[1]);
		} else {
			// For other sensors minmaxFramePeriod is not written and keeps whatever the caller
			// passed in.
			minmaxExposure[0] = pclk*1.0;
			minmaxExposure[1] = pclk*Math.min(2047, s.aoiHeight+s.vBlank);
			if (s.macroExposure != 0) minmaxExposure[1] = 2047.0 * pclk;
		}
	}

	/**
	 * Clamps framePeriod to its range and picks hBlank and vBlank to realize it. It prefers
	 * minimum horizontal blanking and pads the frame with extra lines.
	 */
	private void setBlankPerFramePeriod(SiliconVideoV022State s)
	{
		double[] minmaxExposure = {0, 0};
		double[] minmaxFramePeriod = {0, 0};
		getMinMaxExposureAndPeriod(s, minmaxExposure, minmaxFramePeriod);
		s.framePeriod = Math.min(minmaxFramePeriod[1], Math.max(minmaxFramePeriod[0], s.framePeriod));
		if (s.macroExposure != 0) {
			s.hBlank = s.MINHBLANK;
			s.vBlank = s.MINVBLANK;
		} else {
			SiliconVideoV022State t = (SiliconVideoV022State)s.clone();
			t.hBlank = s.MINHBLANK;
			double pclk = infoLinePeriod(t) / 1000.0;
			// Lines per frame period at minimum hBlank, less the AOI lines. For example, a 40 ms
			// period with a 0.032 ms line gives 1250 lines, so 770 blank lines for a 480-line AOI.
			int vBlank = (int)((s.framePeriod)/pclk) - s.aoiHeight;
			vBlank = Math.max(s.MINVBLANK, vBlank);
			if (vBlank <= s.MAXVBLANK) {
				s.vBlank = vBlank;	
				s.hBlank = s.MINHBLANK;
			} else {
				t.hBlank = s.MAXHBLANK;
				pclk = infoLinePeriod(t) / 1000.0;
				vBlank = (int)((s.framePeriod)/pclk) - s.aoiHeight;
				s.vBlank = Math.min(s.MAXVBLANK, Math.max(s.MINVBLANK, vBlank));
				s.hBlank = s.MAXHBLANK;
			}
		}
	}
	protected void setStateConstraints(Object var, CameraState state)
	{
		SiliconVideoV022State ind = (SiliconVideoV022State)state;
		// Decode the binning factors: vertical from the low byte, horizontal from the high byte.
		int vbin = ((ind.subsample & 0x00FF) >> 0);
		int hbin = ((ind.subsample & 0xFF00) >> 8);
		// The first pass applies only the clamp matching the edited field: shrink the size when
		// Top or Left moved, shift the origin when the size changed. The second pass applies all
		// four, so the AOI ends inside the sensor. With a maximum height of 480, editing Top to
		// 400 with height 200 cuts the height to 80.
		for (int i=0; i<2; ++i) {
			ind.aoiWidth = Math.max(ind.aoiWidth, Math.max(hbin,ind.MINWIDTH));
			ind.aoiHeight = Math.max(ind.aoiHeight, Math.max(vbin,ind.MINHEIGHT));
			if (var == ni_aoiTop || i > 0) {
				if (ind.aoiTop+ind.aoiHeight > ind.MAXHEIGHT) ind.aoiHeight = ind.MAXHEIGHT-ind.aoiTop;
			}
			if (var == ni_aoiHeight || i > 0) {
				if (ind.aoiTop+ind.aoiHeight > ind.MAXHEIGHT) ind.aoiTop = ind.MAXHEIGHT-ind.aoiHeight;
			}
			if (var == ni_aoiLeft || i > 0) {
				if (ind.aoiLeft+ind.aoiWidth > ind.MAXWIDTH) ind.aoiWidth = ind.MAXWIDTH-ind.aoiLeft;	
			}
			if (var == ni_aoiWidth || i > 0) {
				if (ind.aoiLeft+ind.aoiWidth > ind.MAXWIDTH) ind.aoiLeft = ind.MAXWIDTH-ind.aoiWidth;	
			}
			// Round the size down to whole bins, but never below one bin; height 102 with vertical
			// binning 4 becomes 100.
			ind.aoiWidth = Math.max(hbin, (ind.aoiWidth/hbin) * hbin);
			ind.aoiHeight = Math.max(vbin, (ind.aoiHeight/vbin) * vbin);
		}
		if (ind.aoiLeftCenter != 0) {
			// Centre the AOI and round the origin down to the size modulus. With maximum width
			// 752, width 500 and modulus 4, the origin is 126, then 124.
			ind.aoiLeft = (ind.MAXWIDTH - ind.aoiWidth)/2;
			ind.aoiLeft = ind.MODWIDTH * (ind.aoiLeft/ind.MODWIDTH);
		}
		if (ind.aoiTopCenter != 0) {
			ind.aoiTop = (ind.MAXHEIGHT - ind.aoiHeight)/2;
			ind.aoiTop = ind.MODHEIGHT * (ind.aoiTop/ind.MODHEIGHT);
		}
		// With AEC off and a line-frequency multiple chosen, exposure snaps to multiples of half
		// the line period within 1 to 32767 lines. That is 10 ms for 50 and about 8.33 ms for 60.
		if (ind.aec == 0 && ind.expMult != 0) {
			double pclk = infoLinePeriod(ind) / 1000.0;
			double dval = 1.0e3/(ind.expMult * 2);	// 1/2 exp. mult. period
			ind.exposure = adjustToMultipleOfPeriod(ind.exposure, dval, 1.0 * pclk, 32767.0 * pclk, 1.0e-2);
		}
		// SV9V022 derives blanking from the requested frame period, whereas MT9V022 derives the
		// frame period from blanking and exposure.
		if (isSV9V022) setBlankPerFramePeriod(ind);
		if (isMT9V022) ind.framePeriod = 1.0e3/infoFrameRateCorrected(ind);
		super.setStateConstraints(var, ind);
	}

	protected void setMuiConstraints(Object input, CameraState state)
	{
		SiliconVideoV022State ind = (SiliconVideoV022State)state;
		// Binning sets the AOI size step to the larger of the bin factor and the sensor modulus.
		if (input == null || input.equals(lst_subsample)) {
			int vbin = ((ind.subsample & 0x00FF) >> 0);
			int hbin = ((ind.subsample & 0xFF00) >> 8);
			ni_aoiWidth.setConstraints(new MoiConstraintLongMod(ind.MINWIDTH, ind.MAXWIDTH, Math.max(hbin, ind.MODWIDTH)));
			ni_aoiWidth.setIncDec(new MoiIncDecLong(Math.max(hbin, ind.MODWIDTH)));
			ni_aoiHeight.setConstraints(new MoiConstraintLongMod(ind.MINHEIGHT, ind.MAXHEIGHT, Math.max(vbin, ind.MODHEIGHT)));
			ni_aoiHeight.setIncDec(new MoiIncDecLong(Math.max(vbin, ind.MODHEIGHT)));
		}
		// Any input that affects line time, frame length or exposure recomputes the exposure and
		// frame-period ranges; a null input counts as all of them.
		if (input == null || input == ni_hBlank || input == ni_vBlank || input == on_expMult50 || input == on_expMult60
			|| input == on_macroExposure || input == ni_pixelClkFreq 
			|| input == ni_framePeriod1 || input == ni_framePeriod2
			|| input == ni_aoiWidth || input == ni_aoiHeight || input == lst_subsample || input == ni_exposure) {
			SiliconVideoV022State t = (SiliconVideoV022State)ind.clone();
			if (ind.macroExposure == 0) setBlankPerFramePeriod(t);
			double[] minmaxExposure = {0, 0};
			double[] minmaxFramePeriod = {0, 0};
			getMinMaxExposureAndPeriod(ind, minmaxExposure, minmaxFramePeriod);
			if (isSV9V022) {
				// Only SV9V022 gets frame-period limits, and framePeriod is then clamped into
				// them.
				ni_framePeriod1.setConstraintsAndFix(new MoiConstraintDblTime(minmaxFramePeriod[0], minmaxFramePeriod[1], 3999));
				ni_framePeriod2.setConstraintsAndFix(new MoiConstraintDblTime(minmaxFramePeriod[0], minmaxFramePeriod[1], 3999));
				ind.framePeriod = Math.min(minmaxFramePeriod[1], Math.max(minmaxFramePeriod[0], ind.framePeriod));
			} 
			// The exposure range is reset and the value clamped. The pot ticks are spaced at the
			// half-line-period multiple when one is chosen.
			ni_exposure.setConstraintsAndFix(new MoiConstraintDblTime(minmaxExposure[0], minmaxExposure[1], 2048));
			ind.exposure = Math.min(minmaxExposure[1], Math.max(minmaxExposure[0], ind.exposure));
			ni_exposure.getScrollPot().setTicksHeuristic(minmaxExposure[0], minmaxExposure[1], 0, ni_exposure.getSuffixForPot(), ni_exposure.getStr(), ni_exposure.getConstraints(), (ind.expMult == 0 ? 0 : (1.0e3/(ind.expMult * 2))), 0);
		}
		// MT9V022's frame period follows its current timing after every constraint pass.
		if (isMT9V022) ind.framePeriod = 1.0e3/infoFrameRateCorrected(ind);
		// Exposure steps in half line periods, so the arrows keep it on the chosen multiple.
		if ((input == null || input.equals(on_expMult50) || input.equals(on_expMult60))  && ind.expMult != 0) {
			ni_exposure.setIncDec(new MoiIncDecDbl(1000.0/(ind.expMult * 2)));
		}
		super.setMuiConstraints(input, ind);
	}

	protected void camDownloadID(CameraState state) throws SerialControlException
	{
		SiliconVideoV022State ind = (SiliconVideoV022State)state;
		// ID is reset first, so a failed read leaves 0. Register 0 is read as the chip version,
		// and a zero reading posts an error naming the ID in hex. A channel failure is swallowed,
		// and the superclass step still runs.
		ind.ID = 0;
		try {
			ind.ID = query(0);
			if (ind.ID == 0) MuiSystem.theErrorLog.post(this, new SerialControlException(-12, errorMessage(mesgBadChipVersion, Integer.toString(ind.ID, 16))));
		} catch (SerialControlException ex) {}
		super.camDownloadID(ind);
	}

	protected void camReset(boolean hard) throws SerialControlException
	{
		super.camReset(hard);
	}

	protected void camInit(OutputStream stream, boolean power) throws SerialControlException
	{
		super.camInit(stream, power);
	}


	protected int camUploadState(OutputStream usb, CameraState oldState, CameraState newState) throws SerialControlException
	{
		// Narrows both states to this camera's type; a different state class fails the cast before
		// anything is sent.
		return super.camUploadState(usb, (SiliconVideoV022State)oldState, (SiliconVideoV022State)newState);
	}

	private void send(OutputStream usb, int adrs, short data) throws SerialControlException
	{
		// With a stream, each write is three bytes: the address's low byte, then the data's high
		// and low bytes. For example, address 0x0D with 0x0300 sends 0D 03 00. IO errors are
		// rethrown as SerialControlException.
		if (usb != null) {
			try {
				usb.write((byte)adrs);
				usb.write((byte)(data>>8));
				usb.write((byte)(data>>0));
			} catch (IOException ex) {
				throw new SerialControlException(-17, errorMessage(SerialControlException.mesgIO,
					ex.getMessage(), ""));
			}
		} else {
			// Without a stream, the register is written through the channel's ioctl. A failed
			// write is retried after a pause up to state.retries times, so retries plus one
			// attempts in all. The last failure is rethrown with its code.
			int retry = state.retries;
			while (true) {
				try {
					short[] buffer = new short[1];
					buffer[0] = data;
					logIoctlWrite((byte)adrs, buffer);
					rs232.ioctlwrite(adrs,  buffer);
					break;
				} catch (SerialControlException ex) {
					if (retry > 0) {
						rs232.sleep(50);
						--retry;
					} else throw new SerialControlException(ex.code, errorMessage(ex.getMessage(), ""));		
				}
			}
		}
	}

	/**
	 * data holds alternating address and value entries; each pair is sent as one register write.
	 */
	private void send(OutputStream usb, int adrs, short[] data) throws SerialControlException
	{
		for (int i=0; i < data.length; i+=2) {
			send(usb, data[i], data[i+1]);
		}
	}

	protected void camDownloadState(CameraState state) throws SerialControlException
	{
		super.camDownloadState(state);
	}

	private int query(int adrs) throws SerialControlException
	{
		// Same retry rule as send: up to state.retries further attempts, with a pause before each.
		int retry = state.retries;
		while (true) {
			try {
				short[] buffer = new short[1];
				buffer[0] = 0;
				rs232.ioctlread(adrs, buffer);
				logIoctlRead((byte)adrs, buffer);
				// Masking turns the signed short into 0 to 65535, so -1 becomes 0xFFFF.
				return (0xFFFF & buffer[0]);			
			} catch (SerialControlException ex) {
				if (retry > 0) {
					rs232.sleep(50);
					--retry;
				} else throw new SerialControlException(ex.code, errorMessage(ex.getMessage(), "", ""));		
			}
		}	
	}

   /**
    * Maps a gain index to dB through the sensor code. Codes up to 31 step by 1/16; higher codes
    * step by 1/8 on code/2. Index 0 gives code 16 and gain 1.0 (0 dB). Index 16 gives code 32 and
    * gain 2.0 (about 6.02 dB). Index 32 gives code 64 and gain 4.0 (about 12.04 dB).
    */
   private double indexToDBGain (int index)
   {
	   int code = indexToCode (index);
	   double gain = 0;
	   if (code <= 31) gain = 0.0625 * code;
	   else gain = 0.125 * (code/2);
	   return 20.0 * MathX.log10 (gain);
   }
   
   /**
    * Inverse of indexToDBGain: gains below 2 use 1/16 per code, others 1/8 per two codes. For
    * example, 6.02 dB gives gain 2.0, code 32 and index 16.
    */
   private int dBGainToIndex (double dBGain)
   {
	   double gain = MathX.pow10 (dBGain / 20);
	   int code = 31;
	   if (gain < 2) code = IntX.round (gain / 0.0625);
	   else code = IntX.round (gain / 0.125 * 2);
	   return codeToIndex (code);
   }
   
   /**
    * Indices 0 to 16 map one-to-one to codes 16 to 32. Beyond that each index adds two codes, so
    * index 17 is code 34 and index 32 is code 64.
    */
   private int indexToCode (int index)
   {
	   if (index <= 16) return (index + 16);
	   return 32 + ((index - 16) * 2);
	}
   /**
    * Inverse of indexToCode: code 31 gives index 15, and code 34 gives 17.
    */
   private int codeToIndex (int code)
   {
	   if (code < 32) return (code - 16);
	   return ((code - 32)/2) + 16;
	}

	public void muiAction(Object source, Object data, Object extra)
	{
		SiliconVideoV022State ind = (SiliconVideoV022State)state;
		// Switching cards only refreshes enable states and the exposure box.
		if (source == card) setMuiDisable(ind);
		else if (source == btn_rawdump) {
			// The I2C slave address is saved and restored around each raw access. It is switched
			// temporarily only when allowRawSlaveAdrs is set.
			int slaveAdrs = ((KxclibI2CSerialControl)rs232).getAdrs();
			if (allowRawSlaveAdrs) ((KxclibI2CSerialControl)rs232).setAdrs(((RefInt)ni_rawslave.getTheVar()).get());
			try {
				// Logs registers 0 to 255 in order. The catch sits outside the loop, so the first
				// failed read ends the dump silently.
				for (int i=0; i <= 255; ++i) {
					int value = query(i);
					logIoctlDump((byte)i, new short[]{(short)value});
				}
			} catch (SerialControlException ex) {}
			if (allowRawSlaveAdrs) ((KxclibI2CSerialControl)rs232).setAdrs(slaveAdrs);
		} else if (source == btn_rawread || (source == ni_rawadrs && ind.autoReadReg != 0)) {
			int slaveAdrs = ((KxclibI2CSerialControl)rs232).getAdrs();
			if (allowRawSlaveAdrs) ((KxclibI2CSerialControl)rs232).setAdrs(((RefInt)ni_rawslave.getTheVar()).get());
			try {
				ni_rawdata.updateVar(query(((RefInt)ni_rawadrs.getTheVar()).get()));
			} catch (SerialControlException ex) {}
			if (allowRawSlaveAdrs) ((KxclibI2CSerialControl)rs232).setAdrs(slaveAdrs);
		} else if (source == btn_rawwrite || (source == ni_rawdata && ind.autoRiteReg != 0)) {
			int slaveAdrs = ((KxclibI2CSerialControl)rs232).getAdrs();
			if (allowRawSlaveAdrs) ((KxclibI2CSerialControl)rs232).setAdrs(((RefInt)ni_rawslave.getTheVar()).get());
			try {
				send(null, ((RefInt)ni_rawadrs.getTheVar()).get(), (short)((RefInt)ni_rawdata.getTheVar()).get());
			} catch (SerialControlException ex) {}
			if (allowRawSlaveAdrs) ((KxclibI2CSerialControl)rs232).setAdrs(slaveAdrs);
		} else if (source == ni_rawdata || source == ni_rawadrs) return;
		else {
			// Any other widget event updates the state first, then the superclass applies it.
			if (source instanceof MuiInput) getMuiInput(source);
			super.muiAction1(source, data);
		}
	}

	public void setState(SiliconVideoV022State ind)
	{
		// An equal state returns early and skips setCameraState.
		if (state.equals(ind)) return;
		ind.copy(ind, state);
		super.setCameraState(state);	
	}
	
	public SiliconVideoV022State getState()
	{
		// Returns a clone, not the held state object.
		return (SiliconVideoV022State)state.clone();
	}
 
	/**
	 * Line time is pixel clocks per line (hBlank plus AOI width) over the clock frequency. For
	 * example, 800 clocks at 25 gives 32, which callers divide by 1000 to match the exposure's
	 * time scale.
	 */
	double infoLinePeriod(CameraState state)
	{
		SiliconVideoV022State ind = (SiliconVideoV022State)state;
		return (ind.hBlank + ind.aoiWidth)/ind.pixelClkFreq;
	}

	/**
	 * Frame rate comes from the clocks in one frame: (vBlank plus AOI height) lines, plus 4
	 * clocks. For example, 1000-clock lines with 480 AOI lines and 20 blank lines at 25 take
	 * 20000.16, giving a rate of about 50.
	 */
	double infoFrameRate(CameraState state)
	{
		SiliconVideoV022State ind = (SiliconVideoV022State)state;
		double pclk = ind.hBlank + ind.aoiWidth;
		return (1e6)/(((ind.vBlank * pclk) + 4 + (ind.aoiHeight * pclk))/ind.pixelClkFreq);
	}
	
	double infoFrameRateCorrected(CameraState state)
	{
		SiliconVideoV022State ind = (SiliconVideoV022State)state;
		double period = infoFrameRate(ind);
		// When readout overlaps exposure (105) or the board controls video (115), the rate stands.
		// Otherwise exposure adds to each frame: a rate of 50 with exposure 10 gives
		// 1/(0.02+0.01), about 33.3.
		if (ind.readoutMode == 105 || ind.videoMode == 115) return period;
		else return 1.0/((1.0/period) + ind.exposure/1000);
	}
}
