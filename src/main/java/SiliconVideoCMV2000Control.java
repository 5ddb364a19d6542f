/*
 * Builds a tabbed camera control panel and maps its settings onto the 8-bit registers of an image
 * sensor reached over a serial control link. getMuiInput copies widget values into the shared
 * state. setStateConstraints and setMuiConstraints then normalize that state, and setMuiInput
 * pushes it back into the widgets. camUploadState sends only the register groups that differ from
 * the last uploaded state, and camDownloadState rebuilds the state by reading registers through
 * query. exp and exp1 convert exposure times to and from register codes, using the pixel clock and
 * the reg73 value read in camDownloadID.
 */
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.GridBagConstraints;
import java.io.IOException;
import java.io.OutputStream;

class SiliconVideoCMV2000Control extends CameraControlRS232 {
	/**
	 * Every widget is created before any layout so the getMuiInput and setStateConstraints calls
	 * near the end can read all of them. numFrameRate may be null, and it is then left out of the
	 * exposure box.
	 */
	public SiliconVideoCMV2000Control(MuiInputee inputee, SiliconVideoCMV2000State state, SerialControlParms parms, String portDevice, String model, SerialControl portRead, String title, int muiFrameFlags, MuiNumInput numFrameRate) {
		super(inputee, state, portDevice, parms, 14399, "NotifyBeforeUpdate,SiliconVideoActivityStyle,NoHexLog,NoAsciiLog,YaI2cLog", portRead);
		cameraModel = model;
		rs232 = portRead;
		ni_framerate = numFrameRate;
		// Model-specific adjustments are applied to the state before any widget is seeded from it,
		// so the limits and defaults below already reflect the model.
		state.fixForModel(cameraModel);
		// Both flags come from plain substring tests. A model string containing both CMV and SV
		// sets both flags, and one containing neither gets none of the CMV-only tabs or controls.
		if (cameraModel.indexOf("CMV") >= 0) isCMV = true;
		if (cameraModel.indexOf("SV") >= 0) {
			isSV = true;
			state.Vlow2 = 0x60;
			state.expMode = 0x70;
		}
		MoiFrases f = new MoiFrases(getClass());

		String parmLimits = "See the CMOSIS chip's data sheet for more information.";
		String adjust = "Adjustment of the camera's operating mode.";
		String tip2 = null, tip3= null;
		
		
		// Each input holds its own variable, seeded from the matching state field; getMuiInput and
		// setMuiInput copy values between that variable and the state.
		ni_pixelClkFreq = new MuiNumInput(this, f, "Pixel Clock", null, new RefDblVar(state.pixelClkFreq),
			new MoiConstraintDblFreq(5.0, 48.0),
			new MoiStrDblFreq(102, 3, MuiStyle.intWidth, 1572864, 1048576, 1048576),
			new MoiIncDecDbl(1.0), MuiStyle.intWidth, -1069481984);
		ni_pixelClkFreq.setTip(f,
			"A faster pixel clock increases the allowable frame rate, but with reduced image quality (increased noise)." +
			"  A slower pixel clock increases the allowable exposure periods for longer integration and greater sensitivity.");

		ni_analogGain = new MuiNumInput(this, f, "Analog Gain", null, new RefDblVar(state.analogGain),
			new MoiConstraintDbl(
				analogGainList[0], analogGainList[analogGainList.length-1], // min, max
				'i', analogGainList.length),
			new MoiStrDbl(102, 1, MuiStyle.intWidth),
			new MoiIncDecDblList(analogGainList),
			MuiStyle.intWidth, -732889088);
		ni_analogGain.setUnits(f, "x");
		ni_analogGain.setTip(f, "Increased gain allows capturing dark scenes, but at the expense of decreased" +
			" image quality due to increased random noise; whenever possible, increase" +
			" illumination or increase exposure instead of increasing gain.");
			
		ni_adcGain = new MuiNumInput(this, f, "ADC Gain", null, new RefIntVar(state.adcGain),
			new MoiConstraintLong(40, 55),
			new MoiStrLong(10),
			new MoiIncDecLong(1), MuiStyle.intWidth, -1069481984);
		ni_adcGain.setTip(f, "Typically, allow ADC Gain Defaults to set the default value depending on the Pixel Clock frequency." + 
			"  May be used to correct for minor differences of gain of individual sensors.");

		// When this box is on, setStateConstraints overwrites adcGain from adcTable and
		// setMuiDisable makes the ADC Gain input non-editable.
		on_adcGainDefault = new MuiOnInput(this, new RefIntVar(state.adcGainDefault), -1, 0x01, f, "Use ADC Gain Defaults", true, true, 060);
		on_adcGainDefault.setTip(f, "Automatically select the ADC Gain value, dependent on the Pixel Clock frequency.");

		ni_darkLevel= new MuiNumInput(this, f, "Dark Level", null, new RefIntVar(state.darkLevel),
			new MoiConstraintLong(-1023, 70),
			new MoiStrLong(10),
			new MoiIncDecLong(1), MuiStyle.intWidth, -732889088);
		ni_darkLevel.setTip(f, "Adjust the pixel offset, or black level; typically so the darkest pixel is at or near value 0.");
				
		btn_rawread = new MuiButton(this, f, "Read Register", MuiStyle.intWidth, 0100100);
		btn_rawwrite = new MuiButton(this, f, "Write Register", MuiStyle.intWidth, 0100100);
		btn_rawdump = new MuiButton(this, f, "Dump Registers", MuiStyle.intWidth, 0100100);
		// The register address and data inputs are not bound to state; muiAction reads them
		// directly. Addresses are limited to 0..127 and data to one byte.
		ni_rawadrs = new MuiNumInput(this, f, "Register Adrs", null, new RefIntVar(0),
				new MoiConstraintLong(0, 127),
				new MoiStrLong(10),
				new MoiIncDecLong(1), MuiStyle.intWidth, -1069481984);
		ni_rawdata = new MuiNumInput(this, f, "Register Data", null, new RefIntVar(0),
				new MoiConstraintLong(0, 0xff),
				new MoiStrLong(0x10, 0xFF, true),
				new MoiIncDecLong(1), MuiStyle.intWidth, -1069481984);
		on_autoReadReg = new MuiOnInput(this, new RefIntVar(state.autoReadReg), -1, 0x01, f, "Auto Read upon Adrs Entry", true, true, 060);
		on_autoRiteReg = new MuiOnInput(this, new RefIntVar(state.autoRiteReg), -1, 0x01, f, "Auto Write upon Data Entry", true, true, 060);

		lst_bitMode = new MuiListInput(this, new RefIntVar(state.bitMode), f, "Bit Mode", MuiStyle.intWidth, true, 0);
		lst_bitMode.addItem(f, "12 Bit", 12);
		lst_bitMode.addItem(f, "10 Bit", 10);
		lst_bitMode.fixVar();

		lst_adcResolution = new MuiListInput(this, new RefIntVar(state.adcResolution), f, "ADC Resolution", MuiStyle.intWidth, true, 0);
		lst_adcResolution.addItem(f, "12 Bit", 12);
		lst_adcResolution.addItem(f, "11 Bit", 11);
		lst_adcResolution.addItem(f, "10 Bit", 10);
		lst_adcResolution.fixVar();

		lst_outputMode = new MuiListInput(this, new RefIntVar(state.outputMode), f, "Output Mode", MuiStyle.intWidth, true, 0);
		lst_outputMode.addItem(f, "16 Tap", 16);
		lst_outputMode.addItem(f, "8 Tap", 0x08);
		lst_outputMode.addItem(f, "4 Tap", 0x04);
		lst_outputMode.addItem(f, "2 Tap", 0x02);
		lst_outputMode.fixVar();

		lst_scanDirection = new MuiListInput(this, new RefIntVar(state.scanDirection), f, "Scan Direction", MuiStyle.intWidth, true, 0);
		// Each direction is a two-letter code. camUploadState tests the low byte as the vertical
		// letter and the high byte as the horizontal letter, and camDownloadState rebuilds codes
		// in the same layout.
		lst_scanDirection.addItem(f, "L-R/T-B", IntX.CC('R','T'));
		lst_scanDirection.addItem(f, "L-R/B-T", IntX.CC('R','B'));
		lst_scanDirection.addItem(f, "R-L/T-B", IntX.CC('L','T'));
		lst_scanDirection.addItem(f, "R-L/B-T", IntX.CC('L','B'));
		lst_scanDirection.fixVar();
		lst_scanDirection.setTip(f, "Change orientation of the captured image.  L-R/T-B is the normal default.");

		ni_Vramp = new MuiNumInput(this, f, "V Ramp", null, new RefIntVar(state.Vramp),
				new MoiConstraintLong(0x66, 0x73),
				new MoiStrLong(10),
				new MoiIncDecLong(1), MuiStyle.intWidth, -1069481984);
		ni_Vramp.setTip(f, "May be used to reduce column non-uniformities of individual sensors.");

		// Left and width step by the state's column modulus. setMuiDisable never makes them
		// editable, and setMuiConstraints later replaces the width constraint with one based on
		// the subsample setting.
		ni_aoiLeft = new MuiNumInput(this,f,"Aoi Left", "AOI Left", new RefIntVar(state.aoiLeft),
				new MoiConstraintLong(0, state.MAXWIDTH-state.MODLEFT),
				new MoiStrLong(10), new MoiIncDecLong(state.MODLEFT),
				MuiStyle.intWidth*4/8, -1069481984);
		
		ni_aoiWidth = new MuiNumInput(this,f,"Width", "AOI Width", new RefIntVar(state.aoiWidth),
				new MoiConstraintLong(state.MODWIDTH, state.MAXWIDTH),
				new MoiStrLong(10), new MoiIncDecLong(state.MODWIDTH),
				MuiStyle.intWidth*4/8, -1069481984);

		ni_aoiLeft.setTip(f, "The left edge of the area of interest; the left edge and width are not selectable.");
		ni_aoiWidth.setTip(f, "The width of the area of interest; the left edge and width are not selectable.");

		// There is one Top and one Height input per possible AOI, indexed in parallel with
		// state.aoiTop and state.aoiHeight; rows at or beyond aoiN are disabled rather than
		// removed.
		ni_aoiHeight = new MuiNumInput[state.MAXAOI];
		ni_aoiTop = new MuiNumInput[state.MAXAOI];
		for (int ii = 0; ii < state.MAXAOI; ii++){
		    ni_aoiTop[ii] = new MuiNumInput (this,f,"Aoi " + (ii+1) + " Top", "AOI " + (ii+1) + " Top", new RefIntVar(state.aoiTop[ii]),
							 new MoiConstraintLong(0, state.MAXHEIGHT-state.MODTOP),
							 new MoiStrLong(10), 
							 new MoiIncDecLong(state.MODTOP),
							 MuiStyle.intWidth*4/8, -1069481984);
		    
		    ni_aoiHeight[ii] = new MuiNumInput(this, f, "Height", "AOI " + (ii+1) + " Height", new RefIntVar(state.aoiHeight[ii]),
						       new MoiConstraintLong(state.MODHEIGHT, state.MAXHEIGHT),
						       new MoiStrLong(10), 
						       new MoiIncDecLong(state.MODHEIGHT),
						       MuiStyle.intWidth*4/8, -1069481984);
		    ni_aoiTop[ii].setTip(f, "The top edge of the area of interest.");
		    ni_aoiHeight[ii].setTip(f, "The height of the area of interest.  Capturing fewer lines decreases the image size and allows a faster frame rate.");
		    
		}

		ni_aoiN = new MuiNumInput(this, f, "Number of AOIs", null, new RefIntVar(state.aoiN),
				new MoiConstraintLong(1, state.MAXAOI),
				new MoiStrLong(10),
				new MoiIncDecLong(1), MuiStyle.intWidth, -1069481984);
		ni_aoiN.setTip(f, "The number of separate areas of interest to be used. Full resolution uses one area of interest.");
		
		ni_exposure = new MuiNumInput(this, f, "Exposure", null, new RefDblVar(state.exposure),
			new MoiConstraintDblTime(0.001, 1e99, 'g'),
			new MoiStrDblTime(102, 3, MuiStyle.intWidth, 3, 2, 2),
			new MoiIncDecDbl(1.0), MuiStyle.intWidth, -732889088);
		ni_exposure.setTip(f, "The camera's exposure period (shutter speed)." +
				"  When using AC powered lighting, set to a multiple of half of the power line's period" +
				" (i.e. a multiple of 8.3 msec in the U.S. and other locations using 60 Hz, 10.0 msec in Europe and other locations using 50"+
				" Hz) to avoid uneven exposures.");

			ni_exposure4 = new MuiNumInput(this, f, "Exposure Delta", null, new RefDblVar(state.exposure4),
				new MoiConstraintDblTime(0.0, 1e99, 'g'),
				new MoiStrDblTime(102, 3, MuiStyle.intWidth, 3, 2, 2),
				new MoiIncDecDbl(1.0), MuiStyle.intWidth, -732889088);
				ni_exposure4.setTip(f, "The difference in exposure periods in High Dynamic Range, Line Interleaved or Multi-Frame mode.");
	
		ni_exposure2 = new MuiNumInput(this, f, "Exposure Knee 1", null, new RefDblVar(state.exposure2),
			new MoiConstraintDblTime(0.0, 1e99, 'g'),
			new MoiStrDblTime(102, 3, MuiStyle.intWidth, 3, 2, 2),
			new MoiIncDecDbl(1.0), MuiStyle.intWidth, -732889088);
		ni_exposure2.setTip(f, "The effective exposure for bright pixels in High Dynamic Range, Slope mode.");

		ni_exposure3 = new MuiNumInput(this, f, "Exposure Knee 2", null, new RefDblVar(state.exposure3),
			new MoiConstraintDblTime(0.0, 1e99, 'g'),
			new MoiStrDblTime(102, 3, MuiStyle.intWidth, 3, 2, 2),
			new MoiIncDecDbl(1.0), MuiStyle.intWidth, -732889088);
		ni_exposure3.setTip(f, "The effective exposure for bright pixels in High Dynamic Range, Three-Slope mode.");
		ni_Vlow2 = new MuiNumInput(this, f, "DAC Knee 1", null, new RefIntVar(state.Vlow2),
			new MoiConstraintLong(0, 0xff),
			new MoiStrLong(10),
			new MoiIncDecLong(1), MuiStyle.intWidth, -1069481984);
		ni_Vlow2.setTip(f, "The effective pixel value, although specified as a A/D voltage, at which Exposure Knee 2 has effect.");
		ni_Vlow3 = new MuiNumInput(this, f, "DAC Knee 2", null, new RefIntVar(state.Vlow3),
			new MoiConstraintLong(0, 0xff),
			new MoiStrLong(10),
			new MoiIncDecLong(1), MuiStyle.intWidth, -1069481984);
		ni_Vlow3.setTip(f, "The effective pixel value, although specified as a A/D voltage, at which Exposure Knee 3 has effect.");

		// setStateConstraints and setMuiDisable compare only against 0x70. Any other value counts
		// as Pulse Width, which disables the exposure inputs and is not allowed together with HDR.
		lst_expMode = new MuiListInput(this, new RefIntVar(state.expMode), f, "Exposure Mode", MuiStyle.intWidth, true, 0);
		lst_expMode.addItem(f, "Programmed", 0x70);
		lst_expMode.addItem(f, "Pulse Width", 0x77);
		lst_expMode.fixVar();
		lst_expMode.setTip(f, "In Programmed mode, the exposure is directly controlled by the sensor." +
				"  In Pulse Width mode, the exposure is controlled by the duration of the trigger signal." +
				"  High Dynamic Range is only available in Programmed mode.");
	
		// Each code packs two steps: the high byte is the column step and the low byte the row
		// skip, so 0x104 means column step 1 and row skip 4. camUploadState and infoFrameRate
		// divide AOI heights by the low byte.
		lst_subsample = new MuiListInput(this, new RefIntVar(state.subsample), f, "Subsample", MuiStyle.intWidth, true, 0);
		lst_subsample.addItem(f, "Disabled", 0x101);
		lst_subsample.addItem(f, "1\u00D72", 0x102);
		lst_subsample.addItem(f, "1\u00D74", 0x104);
		lst_subsample.addItem(f, "1\u00D78", 0x108);
		lst_subsample.addItem(f, "1\u00D716", 0x110);
		lst_subsample.fixVar();
		lst_subsample.setTip(f, "Subsample the selected AOI, producing an image of lower resolution, smaller size, and a faster frame rate.");

		// The HDR codes are octal literals: 0151, 0146, 062 and 063 equal the hex values 0x69,
		// 0x66, 0x32 and 0x33 that camDownloadState assigns, so both paths must keep the same
		// numbers.
		lst_hdrMode = new MuiListInput(this, new RefIntVar(state.hdrMode), f, "High Dynamic Range", MuiStyle.intWidth, true, 0);
		lst_hdrMode.addItem(f, "Disabled", 0);
		lst_hdrMode.addItem(f, "Line Interleaved", 0151);
		tip2 = "In Line Interleaved mode, the odd and even rows are exposed with different exposure periods; subsampling of 1x2 must be used.\n";
		tip2 += "In Multi-Frame mode, a pair of frames are captured with different exposure periods.\n";
		tip3 = tip2;
		tip3 += "In Two-Slope mode, bright pixels have one effective exposure, darker pixels have a different effective exposure.\n";
		if (isSV) { 
			lst_hdrMode.addItem(f, "Multi-Frame", 0146);
			lst_hdrMode.addItem(f, "Two-Slope", 062);
		} 
		if (isCMV) {
			lst_hdrMode.addItem(f, "Multi-Frame", 0146);
			lst_hdrMode.addItem(f, "Two-Slope", 062);
			lst_hdrMode.addItem(f, "Three-Slope", 063);
			tip3 += "In Three-Slope mode, the bright, dark, and mid-level pixels each have different effective exposures.\n";
		}
		lst_hdrMode.setTip(f, tip3);
		lst_hdrMode.fixVar();

			// SV models allow exactly two frames and other models allow 2..255. camUploadState
			// sends the count's low byte to 0x37 and 0x46 and its high byte to 0x47.
			ni_hdrFrameCount = new MuiNumInput(this, f, "Multi-Frame Count", null, new RefIntVar(state.hdrFrameCount),
					new MoiConstraintLong(2, isSV? 2: 0xff),
					new MoiStrLong(10),
					new MoiIncDecLong(1), MuiStyle.intWidth, -732889088);
			
		lst_power = new MuiListInput(this, new RefIntVar(state.power), f, "Power", MuiStyle.intWidth, true, 0);
		lst_power.addItem(f, "Disabled", 0);
		lst_power.addItem(f, "Enabled", 1);
		lst_power.fixVar();
		lst_power.setTip(f, "Stops video output so as to minimize power consumption.");
	
		// Both boxes write expMult, one built with 50 and the other with 60. Any non-zero expMult
		// makes setStateConstraints snap exposures to multiples of 1e3/(2*expMult): 10 for 50,
		// about 8.333 for 60.
		on_expMult50 = new MuiOnInput(this, new RefIntVar(state.expMult), -1, 50, f, "Exp. Mult. of 1/50", "Exp. Mult. of 1/50", true, true, 060);
		on_expMult60 = new MuiOnInput(this, new RefIntVar(state.expMult), -1, 60, f, "of 1/60", "Exp. Mult. of 1/60", true, true, 060);
		on_expMult50.setTip(f, "Force the exposure to be a multiple of half of 1/50 seconds (i.e. power line" +
									" frequency in Europe and other locations) so as to avoid imaging artifacts when using AC powered lighting.");
		on_expMult60.setTip(f, "Force the exposure to be a multiple of half of 1/60 seconds (i.e. power line" +
			" frequency in the U.S. and other locations) so as to avoid imaging artifacts when using AC powered lighting.");

		// Pulls the freshly seeded widget values into the state and normalizes them with a null
		// source, so the second correction pass in setStateConstraints covers every field before
		// anything is shown.
		getMuiInput(state,null);
		setStateConstraints(null, state);

		panport = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(panport, 0,-1,1,1, GridBagConstraints.EAST, pck_rs232parm);
		AwtX.gridBagAdd(panport, 0,-1,1,1, GridBagConstraints.EAST, lst_ctrlmode);
		AwtX.gridBagAdd(panport, 0,-1,1,1, GridBagConstraints.EAST, lst_logging);

		MuiPanel panTopBot = new MuiPanel(new GridBagLayout());
		if (ni_framerate != null)
			AwtX.gridBagAdd(panTopBot, 0,-1,2,1, 1.0,0.0, GridBagConstraints.EAST,GridBagConstraints.NONE, ni_framerate);
		AwtX.gridBagAdd(panTopBot, 0,-1,2,1, 1.0,0.0, GridBagConstraints.EAST,GridBagConstraints.NONE, ni_exposure, new Insets(0,0,0,0));
		AwtX.gridBagAdd(panTopBot, 0,-1,2,1, 1.0,0.0, GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL, ni_exposure.getScrollPot(), new Insets(0,0,0,0));
		AwtX.gridBagAdd(panTopBot, 0,-1,1,1, 1.0,0.0, GridBagConstraints.EAST,GridBagConstraints.NONE, on_expMult50);
		AwtX.gridBagAdd(panTopBot, 1,-1,1,1, 1.0,0.0, GridBagConstraints.EAST,GridBagConstraints.NONE, on_expMult60);

		MuiPanel panTimeTrigger = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(panTimeTrigger, 0,-1,1,1, GridBagConstraints.EAST, ni_pixelClkFreq);
		if (isCMV) { 
			AwtX.gridBagAdd(panTimeTrigger, 0,-1,1,1, GridBagConstraints.EAST, lst_expMode);
		}
		if (on_macroExposure != null)
			AwtX.gridBagAdd(panTimeTrigger, 0,-1,2,1, GridBagConstraints.EAST, on_macroExposure);
		
		MuiPanel panAmplification = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(panAmplification, 0,-1,2,1, GridBagConstraints.EAST, ni_analogGain);
		AwtX.gridBagAdd(panAmplification, 0,-1,2,1, 1.0,0.0, GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL, ni_analogGain.getScrollPot(), new Insets(0,0,0,0));
		AwtX.gridBagAdd(panAmplification, 0,-1,2,1, GridBagConstraints.EAST, ni_darkLevel);
		AwtX.gridBagAdd(panAmplification, 0,-1,2,1, 1.0,0.0, GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL, ni_darkLevel.getScrollPot(), new Insets(0,0,0,0));

		MuiPanel panData = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(panData, 0,-1,2,1, GridBagConstraints.EAST, lst_bitMode);
		AwtX.gridBagAdd(panData, 0,-1,2,1, GridBagConstraints.EAST, lst_adcResolution);
		AwtX.gridBagAdd(panData, 0,-1,2,1, GridBagConstraints.EAST, lst_outputMode);

		MuiPanel panHDR= new MuiPanel(new GridBagLayout());
		if (isCMV) { 
			AwtX.gridBagAdd(panHDR, 0,-1,2,1, GridBagConstraints.EAST, ni_hdrFrameCount);
			AwtX.gridBagAdd(panHDR, 0,-1,2,1, 1.0,0.0, GridBagConstraints.EAST,GridBagConstraints.NONE, ni_exposure4, new Insets(0,0,0,0));
		}
		
		MuiPanel panKnees = new MuiPanel(new GridBagLayout());
		if (isCMV) { 
			AwtX.gridBagAdd(panKnees, 0,-1,2,1, 1.0,0.0, GridBagConstraints.EAST,GridBagConstraints.NONE, ni_exposure2, new Insets(0,0,0,0));
			AwtX.gridBagAdd(panKnees, 0,-1,2,1, 1.0,0.0, GridBagConstraints.EAST,GridBagConstraints.NONE, ni_exposure3, new Insets(0,0,0,0));
			AwtX.gridBagAdd(panKnees, 0,-1,2,1, 1.0,0.0, GridBagConstraints.EAST, ni_Vlow2);
			AwtX.gridBagAdd(panKnees, 0,-1,2,1, 1.0,0.0, GridBagConstraints.EAST, ni_Vlow3);
		}
		
		// The HDR sub-panel flips between the frame-count and delta panel ('0') and the knee panel
		// ('s'); setMuiDisable picks 's' only for the two slope modes.
		flp_panhdr = new MuiFlip();
		flp_panhdr.addFlip('0', panHDR);
		flp_panhdr.addFlip('s', panKnees);
		
		MuiPanel panMode = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(panMode, 0,-1,2,1, GridBagConstraints.EAST, lst_hdrMode);
		if (isCMV)
			AwtX.gridBagAdd(panMode, 0,-1,2,1, GridBagConstraints.EAST, flp_panhdr);
		if (isSV) { 
			AwtX.gridBagAdd(panMode, 0,-1,2,1, 1.0,0.0, GridBagConstraints.EAST,GridBagConstraints.NONE, ni_exposure4, new Insets(0,0,0,0));
			AwtX.gridBagAdd(panMode, 0,-1,2,1, 1.0,0.0, GridBagConstraints.EAST,GridBagConstraints.NONE, ni_exposure2, new Insets(0,0,0,0));
		}

		MuiPanel panmisc = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(panmisc, 0,-1,2,1, GridBagConstraints.EAST, lst_power);
		AwtX.gridBagAdd(panmisc, 0,-1,2,1, GridBagConstraints.EAST, ni_Vramp);
		AwtX.gridBagAdd(panmisc, 0,-1,2,1, GridBagConstraints.EAST, ni_adcGain);
		AwtX.gridBagAdd(panmisc, 0,-1,2,1, GridBagConstraints.EAST, on_adcGainDefault);
		
		panregs = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(panregs, 0,-1,1,1, GridBagConstraints.EAST, ni_rawadrs);
		AwtX.gridBagAdd(panregs, 0,-1,1,1, GridBagConstraints.EAST, ni_rawdata);
		AwtX.gridBagAdd(panregs, 0,-1,1,1, GridBagConstraints.EAST, btn_rawread, MuiStyle.getScaledVerticalInsets());
		AwtX.gridBagAdd(panregs, 0,-1,1,1, GridBagConstraints.EAST, btn_rawwrite);
		AwtX.gridBagAdd(panregs, 0,-1,2,1, GridBagConstraints.EAST, on_autoReadReg, MuiStyle.getScaledVerticalInsets());
		AwtX.gridBagAdd(panregs, 0,-1,2,1, GridBagConstraints.EAST, on_autoRiteReg);
		AwtX.gridBagAdd(panregs, 0,-1,1,1, GridBagConstraints.EAST, btn_rawdump, MuiStyle.getScaledVerticalInsets());
		
		MuiPanel panAoi = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(panAoi, 0,-1,2,1, GridBagConstraints.EAST, lst_subsample);
		AwtX.gridBagAdd(panAoi, 0,-1,2,1, GridBagConstraints.EAST, lst_scanDirection);
		AwtX.gridBagAdd(panAoi, 0,-1,2,1, GridBagConstraints.EAST, ni_aoiN);
		AwtX.gridBagAdd(panAoi, 0,-1,1,1, GridBagConstraints.EAST, ni_aoiLeft, MuiStyle.getScaledVerticalInsets(50));
		AwtX.gridBagAdd(panAoi, 1,-1,1,1, GridBagConstraints.EAST, ni_aoiWidth, MuiStyle.getScaledVerticalInsets(50));
		for (int i = 0; i < ni_aoiTop.length; i++) {
			AwtX.gridBagAdd(panAoi, 0,-1,1,1, GridBagConstraints.EAST, ni_aoiTop[i]);
			AwtX.gridBagAdd(panAoi, 1,-1,1,1, GridBagConstraints.EAST, ni_aoiHeight[i]);
		}
		
		MuiScrollPanel spAoi = new MuiScrollPanel(panAoi,0,3);

		// Card names such as "Chan." and "Gain" are the keys that showAndTell and setMuiDisable
		// compare against, so renaming a card means changing those checks too. The Data and Regs
		// cards exist only on CMV models.
		card = new MuiCard(this, 0x90000);
		card.addCard(f, "Chan.", "CamChan", "Communication", panport);
		card.addCard(f, "Gain", "CamGain", "Gain", panAmplification);
		card.addCard(f, "Timing", "CamTiming", "Timing & Trigger", panTimeTrigger);
		if (isCMV) { 
			card.addCard(f, "Data", "CamData", "Data", panData);
		}
		card.addCard(f, "AOI", "CamAOI", "Area of Interest", spAoi);
		card.addCard(f, "HDR", "CamHDR", "High Dynamic Range", panMode);
		card.addCard(f, "Misc", "CamMisc", "Miscellaneous", panmisc);
		if (isCMV) 
			card.addCard(f, "Regs", "CamRegs", "Chip Registers", panregs);

		flp_panexp = new MuiFlip();
		flp_panexp.addFlip(false, new MuiPanel());
		flp_panexp.addFlip(true, new MuiBox1(f, "Exposure & Rate", panTopBot, 3407872, 0.5));

		swingSetLayout(new BorderLayout());
		swingAdd("North", card);
		swingAdd("Center", flp_panexp);
		swingAdd("South", new MuiBox1(pan_status, 3407872));
		
		// Callers that pass NOSHOWANDTELL must call showAndTell themselves to open the channel and
		// set the enable states.
		if ((muiFrameFlags & NOSHOWANDTELL) == 0) showAndTell();		
	
	}
	
	/**
	 * Sets enable states and opens the channel. If the channel is then open or offline and the
	 * panel still shows the communication card, it moves to Gain and shows the exposure box. Any
	 * IllegalArgumentException from the card calls is ignored.
	 */
	public void showAndTell() {
		setMuiDisable(state);
		openChannel();
		try{
			if (isChannelOpenOrOffline() && card.getCurrentCardName().equals("Chan.")){
				card.setCard("Gain");
				flp_panexp.setFlip(true);
			}
		}catch(IllegalArgumentException e){/*ignored*/}
	}
	
	/**
	 * Snapshots the exposure box and then each card by index, stopping when getCardComponent
	 * throws. The communication panel, register panel, expMult boxes and macro box are excluded.
	 */
	protected void harvestCameraSettings(RefString rs, Object[] params) {
		Component[] exclude = new Component[] 
			{on_macroExposure, on_expMult50, on_expMult60, panport, panregs,};
		this.snapSettings(rs, params, flp_panexp, exclude);
		int i = 0;
		try{
			for (;;i++){
				this.snapSettings(rs, params, card.getCardComponent(i), exclude);
			}
		} catch (IllegalArgumentException e){
			// no more cards
		}
	}
	
	/**
	 * Decides which inputs accept edits. ok is true when the channel is open or offline; most
	 * inputs follow it alone, and the rest also depend on the exposure, HDR or AOI settings in s.
	 */
	protected void setMuiDisable(CameraState cs) {
		SiliconVideoCMV2000State s = (SiliconVideoCMV2000State)cs;
		boolean ok = isChannelOpenOrOffline();
		boolean cpen = isChannelOpen();
		btn_rawread.setActive(ok, 0);
		btn_rawdump.setActive(ok, 0);
		btn_rawwrite.setActive(ok, 0);
		ni_rawdata.setActive(ok, 0);
		ni_rawadrs.setActive(ok, 0);
		on_autoReadReg.setActive(ok, 0);
		on_autoRiteReg.setActive(ok, 0);
		// Subsample is locked in Line Interleaved mode because setStateConstraints forces it to
		// 0x102 there.
		lst_subsample.setActive(ok&&s.hdrMode!=0151, 0);
		ni_pixelClkFreq.setActive(ok, 0);
		ni_analogGain.setActive(ok, 0);
		// ADC Gain is editable only with defaults off. With defaults on and the channel usable it
		// gets mode 3 instead of 0.
		ni_adcGain.setActive(ok&&s.adcGainDefault==0, ok&&s.adcGainDefault==1? 3: 0);
		on_adcGainDefault.setActive(ok, 0);
		ni_darkLevel.setActive(ok, 0);

		ni_hdrFrameCount.setActive(ok&&s.hdrMode==0146, 0);
		ni_Vramp.setActive(ok, 0);
		// The knee DAC inputs need Programmed exposure. The first knee applies to Two- or
		// Three-Slope and the second only to Three-Slope, matching the exposure2 and exposure3
		// rules below.
		ni_Vlow2.setActive(ok&&s.expMode==0x70&&(s.hdrMode==062||s.hdrMode==063), 0);
		ni_Vlow3.setActive(ok&&s.expMode==0x70&&s.hdrMode==063, 0);
		lst_bitMode.setActive(ok, 0);
		lst_expMode.setActive(ok, 0);
		lst_outputMode.setActive(ok, 0);
		lst_adcResolution.setActive(ok, 0);
		lst_scanDirection.setActive(ok, 0);
		ni_aoiN.setActive(ok, 0);
		// AOI left and width are never editable; they show mode 3 when the channel is usable.
		ni_aoiWidth.setActive(false, ok? 3: 0);
		ni_aoiLeft.setActive(false, ok? 3: 0);
		// Row ii is active only while ii is below aoiN, so with aoiN 2 only rows 0 and 1 accept
		// edits.
		for (int ii = 0; ii < ni_aoiHeight.length; ii++){
			ni_aoiHeight[ii].setActive(ok&&s.aoiN>=ii+1, 0);
			ni_aoiTop[ii].setActive(ok&&s.aoiN >=ii+1, 0);
		}
		ni_exposure.setActive(ok&&s.expMode==0x70, 0);
		ni_exposure4.setActive(ok&&s.expMode==0x70&&(s.hdrMode==0146||s.hdrMode==0151), 0);
		ni_exposure2.setActive(ok&&s.expMode==0x70&&(s.hdrMode==062||s.hdrMode==063), 0);
		ni_exposure3.setActive(ok&&s.expMode==0x70&&s.hdrMode==063, 0);
		lst_hdrMode.setActive(ok, 0);
		lst_power.setActive(ok, 0);
		on_expMult50.setActive(ok&&s.expMode==0x70, 0);
		on_expMult60.setActive(ok&&s.expMode==0x70, 0);
		if (on_macroExposure != null)
			on_macroExposure.setActive(ok&&s.expMode==0x70, 0);
		try{
			// Hides the exposure box on the communication card and shows it on every other card.
			// muiAction routes card changes here, so this follows every tab switch.
			flp_panexp.setFlip(!card.getCurrentCardName().equals("Chan."));
		} catch (IllegalArgumentException e){
			// non fatal
		}
		try{
			flp_panhdr.setFlip(s.hdrMode==062||s.hdrMode==063? 's': '0');
		} catch (IllegalArgumentException e){/*ignored*/}
			
		
		super.setMuiDisable(s);
	}

	/**
	 * Copies every widget variable into the state, the reverse of setMuiInput, then passes on to
	 * the base class. The source matters only for the expMult pair: the box that fired is the one
	 * read, and afterwards both boxes are refreshed to the shared value.
	 */
	protected void getMuiInput(CameraState cs, Object source) {
		SiliconVideoCMV2000State s = (SiliconVideoCMV2000State)cs;
		s.autoReadReg = on_autoReadReg.getTheVar().get();
		s.autoRiteReg = on_autoRiteReg.getTheVar().get();
		s.adcGainDefault = on_adcGainDefault.getTheVar().get();
		s.pixelClkFreq = ((RefDbl)ni_pixelClkFreq.getTheVar()).get();
		s.analogGain = ((RefDbl)ni_analogGain.getTheVar()).get();
		s.adcGain = ((RefInt)ni_adcGain.getTheVar()).get();
		s.darkLevel = ((RefInt)ni_darkLevel.getTheVar()).get();
		s.hdrFrameCount = ((RefInt)ni_hdrFrameCount.getTheVar()).get();
		s.Vramp = ((RefInt)ni_Vramp.getTheVar()).get();
		s.Vlow2 = ((RefInt)ni_Vlow2.getTheVar()).get();
		s.Vlow3 = ((RefInt)ni_Vlow3.getTheVar()).get();
		s.bitMode = lst_bitMode.getTheVar().get();
		s.outputMode = lst_outputMode.getTheVar().get();
		s.expMode = lst_expMode.getTheVar().get();
		s.adcResolution = lst_adcResolution.getTheVar().get();
		s.scanDirection = lst_scanDirection.getTheVar().get();
		s.aoiLeft = ((RefInt)ni_aoiLeft.getTheVar()).get();
		s.aoiWidth = ((RefInt)ni_aoiWidth.getTheVar()).get();
		s.aoiN = ((RefInt)ni_aoiN.getTheVar()).get();
		for (int ii = 0; ii < ni_aoiHeight.length; ii++) {
			s.aoiTop[ii] = ((RefInt)ni_aoiTop[ii].getTheVar()).get();
			s.aoiHeight[ii] = ((RefInt)ni_aoiHeight[ii].getTheVar()).get();
		}
		s.exposure = ((RefDbl)ni_exposure.getTheVar()).get();
		s.exposure4 = ((RefDbl)ni_exposure4.getTheVar()).get();
		s.exposure2 = ((RefDbl)ni_exposure2.getTheVar()).get();
		s.exposure3 = ((RefDbl)ni_exposure3.getTheVar()).get();
		s.subsample = lst_subsample.getTheVar().get();
		s.hdrMode = lst_hdrMode.getTheVar().get();
		s.power = lst_power.getTheVar().get();

		if (on_macroExposure != null)
			s.macroExposure = on_macroExposure.getTheVar().get();
		
		if (source == on_expMult50) { 
			s.expMult = on_expMult50.getTheVar().get();
		}
		if (source == on_expMult60) {
			s.expMult = on_expMult60.getTheVar().get();
		}
		if (source == on_expMult50 || source == on_expMult60) {						
			on_expMult50.updateVar(s.expMult);
			on_expMult60.updateVar(s.expMult);
		}
		
		super.getMuiInput(s, source);
	}

	/**
	 * Pushes each state field back into its widget after constraints may have changed it. This
	 * field list must stay in step with getMuiInput so every field makes the round trip.
	 */
	protected void setMuiInput(CameraState cs) {
		SiliconVideoCMV2000State s = (SiliconVideoCMV2000State)cs;
		on_autoReadReg.updateVar(s.autoReadReg);
		on_autoRiteReg.updateVar(s.autoRiteReg);
		ni_pixelClkFreq.updateVar(s.pixelClkFreq);
		ni_analogGain.updateVar(s.analogGain);
		ni_adcGain.updateVar(s.adcGain);
		on_adcGainDefault.updateVar(s.adcGainDefault);
		ni_darkLevel.updateVar(s.darkLevel);
		ni_hdrFrameCount.updateVar(s.hdrFrameCount);
		ni_Vramp.updateVar(s.Vramp);
		ni_Vlow2.updateVar(s.Vlow2);
		ni_Vlow3.updateVar(s.Vlow3);
		lst_outputMode.updateVar(s.outputMode);
		lst_expMode.updateVar(s.expMode);
		lst_bitMode.updateVar(s.bitMode);
		lst_adcResolution.updateVar(s.adcResolution);
		lst_scanDirection.updateVar(s.scanDirection);
		ni_aoiWidth.updateVar(s.aoiWidth);
		ni_aoiLeft.updateVar(s.aoiLeft);
		ni_aoiN.updateVar(s.aoiN);
		for (int ii = 0; ii < ni_aoiHeight.length; ii++) {
			ni_aoiTop[ii].updateVar(s.aoiTop[ii]);
			ni_aoiHeight[ii].updateVar(s.aoiHeight[ii]);
		}
		
		ni_exposure.updateVar(s.exposure);
		ni_exposure4.updateVar(s.exposure4);
		ni_exposure2.updateVar(s.exposure2);
		ni_exposure3.updateVar(s.exposure3);
		lst_subsample.updateVar(s.subsample);
		lst_hdrMode.updateVar(s.hdrMode);
		lst_power.updateVar(s.power);
		on_expMult50.updateVar(s.expMult);
		on_expMult60.updateVar(s.expMult);
		if (on_macroExposure != null)
			on_macroExposure.updateVar(s.macroExposure);
		super.setMuiInput(s);		
	}
	
	// Camera State Set AND Query
	protected void camInit(OutputStream os, boolean power) throws SerialControlException {
		super.camInit(os, power);
	}
	
	/**
	 * Normalizes the state after an edit. source is the widget that changed, or null for a full
	 * pass; where two fields conflict, the field just edited is kept and the other is adjusted.
	 */
	protected void setStateConstraints(Object source, CameraState cs) {
		SiliconVideoCMV2000State s = (SiliconVideoCMV2000State)cs;
		// Color sensors cannot use Line Interleaved mode, so it drops to Disabled.
		if (s.isColor && s.hdrMode == 0151) {
			s.hdrMode = 0;
		}
		
		// HDR needs Programmed exposure. If the exposure mode list just changed, HDR is turned
		// off; for any other source, the exposure mode reverts to Programmed.
		if (s.expMode != 0x70 && s.hdrMode != 0) {
			if (source == lst_expMode) {
				s.hdrMode = 0;
			} else {
				s.expMode = 0x70;
			}
		}

		// Line Interleaved requires 1x2 subsampling. Leaving it through the HDR list restores
		// 0x101, and lastHdrMode keeps the mode for comparison on the next call.
		if (s.hdrMode == 0151) {
			s.subsample = 0x102;
		}
		if (source == lst_hdrMode && s.lastHdrMode == 0151 && s.hdrMode != 0151) {
			s.subsample = 0x101;
		}
		s.lastHdrMode = s.hdrMode;
		
		int modLeft, modWidth;
		int modTop, modHeight;
		
		// With subsample 0x104 this gives row step 4 and column step 1. Color sensors double the
		// row step, so a color 0x104 gives 8.
		modTop = modHeight = (s.subsample & 0xFF) >> 0  ;
		modLeft = modWidth = (s.subsample & 0xFF00) >> 8 ;
		
		if (s.isColor) {
			modTop = modHeight *= 2;
		}
		

		// Fix the Top and Height values of all the AOIs
		// for either a single AOI or multiple AOIs.
		
		// The second pass applies every correction regardless of the source
		for (int pass = 0; pass < 2; pass++) {
	
			s.aoiWidth = Math.max(s.aoiWidth, modWidth); // Big enough
			s.aoiWidth = modWidth * s.aoiWidth / modWidth;
			// When left plus width passes MAXWIDTH, an edit to left shrinks the width and an edit
			// to width moves left. If MAXWIDTH were 2048, left 2000 with width 100 edited through
			// left gives width 48.
			if ((source == ni_aoiLeft || pass > 0) && s.aoiLeft + s.aoiWidth > s.MAXWIDTH) {
				s.aoiWidth = s.MAXWIDTH - s.aoiLeft;
			}	
			if ((source == ni_aoiWidth || pass > 0) && s.aoiLeft + s.aoiWidth > s.MAXWIDTH) {
				s.aoiLeft = s.MAXWIDTH - s.aoiWidth;
			}
			int bottom = 0;
			for (int ii = 0; ii < s.aoiHeight.length; ii++) {
				// Slots at or beyond aoiN are zeroed, which is how camUploadState and
				// camDownloadState recognize unused AOIs.
				if (ii >= s.aoiN) {
					s.aoiHeight[ii] = 0;
					s.aoiTop[ii] = 0;
				} else if (s.aoiN == 1) {
					// For a single AOI, height is rounded down to a multiple of the row step and
					// clamped between one step and MAXHEIGHT. Top is rounded down and kept at most
					// MAXHEIGHT minus one step.
					s.aoiHeight[0] = modHeight * (s.aoiHeight[0]/modHeight);
					s.aoiHeight[0] = Math.min(s.MAXHEIGHT, Math.max(s.aoiHeight[0], modHeight));
					
					s.aoiTop[0] = modTop * (s.aoiTop[0]/modTop);
					s.aoiTop[0] = Math.max(0, Math.min(s.aoiTop[0], s.MAXHEIGHT-modHeight));
					// If MAXHEIGHT were 1088, with step 4, top 1000 and height 200: editing top
					// shrinks the height to 88, while editing height moves the top to 888.
					if ((source == ni_aoiTop[0] || pass > 0)&& s.aoiTop[0] + s.aoiHeight[0] > s.MAXHEIGHT) {
						s.aoiHeight[0] = s.MAXHEIGHT - s.aoiTop[0];
					}
					if ((source == ni_aoiHeight[0]|| pass > 0) && s.aoiTop[0] + s.aoiHeight[0] > s.MAXHEIGHT) {
						s.aoiTop[0] = s.MAXHEIGHT - s.aoiHeight[0];
					}
				} else {
					// Multiple AOIs are laid out top to bottom without overlap; bottom is where
					// the previous AOI ends, and remaining and max leave one row step for each
					// later AOI. If MAXHEIGHT were 1000, with aoiN 3, step 4 and bottom 400 at ii
					// 1, remaining is 596 and max is 992.
					int remaining = s.MAXHEIGHT-bottom-(modHeight*(s.aoiN-(ii+1)));
					int max = s.MAXHEIGHT-(modHeight*(s.aoiN-ii));
					s.aoiTop[ii] = modTop * (s.aoiTop[ii]/modTop);
					s.aoiTop[ii] = Math.min(s.aoiTop[ii], max);
					s.aoiTop[ii] = Math.max(s.aoiTop[ii], bottom);
	
					s.aoiHeight[ii] = modHeight * (s.aoiHeight[ii]/modHeight);
					s.aoiHeight[ii] = Math.max(s.aoiHeight[ii], modHeight);
					s.aoiHeight[ii] = Math.min(s.aoiHeight[ii], remaining);

					// An AOI that runs past bottom+remaining is pulled back by moving its top when
					// its height was edited, or by shrinking its height when its top was edited.
					if ((source == ni_aoiHeight[ii]|| pass > 0) && s.aoiTop[ii] + s.aoiHeight[ii] > bottom+remaining) {
						s.aoiTop[ii] = bottom+remaining - s.aoiHeight[ii];
					}
					if ((source == ni_aoiTop[ii]|| pass > 0) && s.aoiTop[ii] + s.aoiHeight[ii] > bottom+remaining) {
						s.aoiHeight[ii] = bottom+remaining - s.aoiTop[ii];
					}
			
					bottom = s.aoiTop[ii] + s.aoiHeight[ii];

				}	
			}
		}
												
		// Analog Gain
		s.analogGain = analogGainList[DoubleX.indexOfNearestElement(s.analogGain, analogGainList)];
		
		// ADC Gain Default
		if (s.adcGainDefault == 1) {
			// Rounds the pixel clock, subtracts 18 and clamps the result to adcTable's 31 entries,
			// whose char values are used as int codes. A 20 MHz clock picks index 2, and any clock
			// at or below 18 picks index 0.
			int index = Math.max(0, Math.min(adcTable.length-1, IntX.round(s.pixelClkFreq) - 18));
			s.adcGain = adcTable[index];
		}
		
		
		// Exposure
		if (s.expMult != 0) {
			// Exposure limits span register codes 1 through IntX.mask(24), converted to times by
			// exp1.
			double min = exp1(s,1);
			double max = exp1(s,IntX.mask(24));
			// With expMult 50 the period is 1e3/100 = 10, the 10 msec of the exposure tip, so
			// exposures are in milliseconds. The knee exposures are snapped only in the slope
			// modes.
			s.exposure = adjustToMultipleOfPeriod(s.exposure, 1e3/(2*s.expMult), min, max, 0.01); 
			if (s.hdrMode == 062 || s.hdrMode == 063) {
				s.exposure2 = adjustToMultipleOfPeriod(s.exposure2, 1e3/(2*s.expMult), min, max, 0.01); 
				s.exposure3 = adjustToMultipleOfPeriod(s.exposure3, 1e3/(2*s.expMult), min, max, 0.01); 
			}
		}

		// Keep exposures in order
		for (int pass = 0; pass < 2; pass++) {
			
			// Slope modes keep exposure at least exposure2 at least exposure3; Three-Slope also
			// keeps Vlow2 at least Vlow3. The edited value pushes the other one up, otherwise the
			// other is pulled down, and the second pass rechecks any relation a later step of the
			// first pass disturbed.
			if (s.hdrMode == 062 || s.hdrMode == 063) {
				if (s.exposure2 > s.exposure) {
					if (source == ni_exposure2) {
						s.exposure = s.exposure2;
					} else {
						s.exposure2 = s.exposure;
					}
				}
				if (s.hdrMode == 063) {
					if (s.exposure3 > s.exposure) {
						if (source == ni_exposure3) {
							s.exposure = s.exposure3;
						} else {
							s.exposure3 = s.exposure;
						}
					}
					if (s.exposure3 > s.exposure2) {
						if (source == ni_exposure3) {
							s.exposure2 = s.exposure3;
						} else {
							s.exposure3 = s.exposure2;
						}
					}
					if (s.Vlow3 > s.Vlow2) {
						if (source == ni_Vlow3) {
							s.Vlow2 = s.Vlow3;
						} else {
							s.Vlow3 = s.Vlow2;
						}
					}
				}
			}
		}
		super.setStateConstraints(source, s);
		return;
	}

	/**
	 * Updates widget limits from the state: the exposure step follows expMult, the exposure limits
	 * follow the pixel clock and reg73 through exp1, and the AOI moduli follow subsample. The
	 * exposures in the state are clamped to the same limits.
	 */
	protected void setMuiConstraints(Object source, CameraState cs) {
		SiliconVideoCMV2000State s = (SiliconVideoCMV2000State)cs;
		
		// With a 50 or 60 box set, the exposure steps by one half-period, 10 or about 8.333;
		// otherwise by 1.0. The step object is replaced only when its kind must change.
		if (source == null || source.equals(on_expMult50) || source.equals(on_expMult60)) {
			if (s.expMult != 0) {
				if (!(ni_exposure.getIncDec() instanceof MoiIncDecDblTime)) {
					ni_exposure.setIncDec(new MoiIncDecDblTime(1e3/(2*s.expMult)));
				}
			} else {
				if (ni_exposure.getIncDec() instanceof MoiIncDecDblTime) {
					ni_exposure.setIncDec(new MoiIncDecDbl(1.0));
				}
			}
		}
		
		int aoiChanged = 0;
		for (int ii = 0; ii < ni_aoiHeight.length; ii++)
			if (source == ni_aoiHeight[ii]) aoiChanged = 1;
		if (source != null && source != ni_pixelClkFreq && source != ni_hdrFrameCount && source != lst_hdrMode 
					&& source != on_macroExposure && source != lst_subsample && source != ni_aoiN
					&& source != lst_outputMode && aoiChanged == 0) {
		}

		double min = exp1(s,1);
		double max = exp1(s,IntX.mask(24));
		// SV models cap exposure at 10000, ten seconds in these millisecond units.
		if (this.isSV) max = Math.min(max, 10000);
		ni_exposure.setConstraintsAndFix(new MoiConstraintDblTime(min,max,'g'));
		s.exposure = Math.min(max, Math.max(min, s.exposure));

		// In Multi-Frame mode the limit is split across frames: max 10000 with 4 frames caps
		// exposure4 at 2500. The same reduced limit also applies to exposure2 and exposure3.
		max /= s.hdrMode == 0146? s.hdrFrameCount: 1.0;
		ni_exposure4.setConstraintsAndFix(new MoiConstraintDblTime(min,max,'g'));
		s.exposure4 = Math.min(max, Math.max(min, s.exposure4));
		
		ni_exposure2.setConstraintsAndFix(new MoiConstraintDblTime(min,max,'g'));
		s.exposure2 = Math.min(max, Math.max(min, s.exposure2));
		
		ni_exposure3.setConstraintsAndFix(new MoiConstraintDblTime(min,max,'g'));
		s.exposure3 = Math.min(max, Math.max(min, s.exposure3));
		
		// AOI moduli are recomputed only on a full pass or after a pixel clock or subsample
		// change, doubling the row step for color as setStateConstraints does.
		if (source == null || source == ni_pixelClkFreq || source == lst_subsample){
			// The AOI's
			int modTop = (s.subsample & 0xFF) >> 0;
			int modLeft = (s.subsample & 0xFF00) >> 8; 
			
			if (s.isColor) modTop *= 2;
			
			ni_aoiWidth.setConstraints(new MoiConstraintLongMod(modLeft,s.MAXWIDTH,modLeft));
		    ni_aoiWidth.setIncDec(new MoiIncDecLong(modLeft));
		    for (int i = 0; i < ni_aoiHeight.length; i++) {
		    	ni_aoiHeight[i].setConstraints(new MoiConstraintLongMod(modTop,s.MAXHEIGHT,modTop));
		    	ni_aoiHeight[i].setIncDec(new MoiIncDecLong(modTop));
		    }
		}
		super.setMuiConstraints(source,s);
	}
	/**
	 * Writes 0 to register 0xF0 before the base reset; camUploadState writes adcResolution-10 to
	 * the same register when it resends its constant block.
	 */
	protected void camReset(boolean hard) throws SerialControlException{
		send(null, 0xF0, 0);
		super.camReset(hard);
	}
	/**
	 * Reads registers from 0 upward until one returns something other than 0xFF. If all of 0..0x7F
	 * return 0xFF, it throws a no-response error. Register 0x49 then becomes reg73, the tps term
	 * in exp and exp1.
	 */
	protected void camDownloadID(CameraState cs) throws SerialControlException {
		SiliconVideoCMV2000State s = (SiliconVideoCMV2000State)cs;

		for (int ii = 0; 0xFF == query(ii); ii++){
			if (ii == 0x7F) throw new SerialControlException(-20, 
				errorMessage(SerialControlException.mesgNoResponse, ""));
		}
		s.reg73= query(0x49);
		super.camDownloadID(s);
	}
	
	/**
	 * Sends only the register groups whose fields differ from lastLoad, the state last uploaded,
	 * and a null lastLoad sends all of them. Setting l to null partway forces every later group to
	 * be resent.
	 */
	protected int camUploadState(OutputStream os, CameraState cs, CameraState lastLoad) throws SerialControlException {
		SiliconVideoCMV2000State s = (SiliconVideoCMV2000State)cs;
		SiliconVideoCMV2000State l = (SiliconVideoCMV2000State)lastLoad;

		// A pixel clock change reinitializes the camera through the ioctl path and resends
		// everything, since every exposure code depends on the clock.
		if (l != null && l.pixelClkFreq != s.pixelClkFreq) {
			l = null;
			camInit(null, false);
		}
		// An output mode or ADC resolution change sends the tap code (16, 8, 4 and 2 taps map to
		// 0..3) and a constant register block, then clears l so all later groups are rewritten. An
		// outputMode outside those four sends no tap code.
		if (l == null || s.outputMode != l.outputMode || s.adcResolution != l.adcResolution) {
			send(os,  0xF0, s.adcResolution-10);
			switch (s.outputMode){
				case 16: send(os,  0x48, 0);  break;
				case  8: send(os,  0x48, 1);  break;
				case  4: send(os,  0x48, 2);  break;
				case  2: send(os,  0x48, 3);  break;
			}
			send(os,  0x54, 0x04);
			send(os,  0x55, 0x01);
			send(os,  0x58, 0x40);
			send(os,  0x5B, 0x40);
			send(os,  0x5E, 0x65);
			send(os,  0x5F, 0x6A);
			send(os,  0x75, 0x01);
			send(os,  0x73, 0x01);
			send(os,  0x52, 0x07);
			l = null;
		}
		if (l == null || s.adcResolution != l.adcResolution) {
			send(os,  0x70, s.adcResolution-10);  // ADC Resolution
		}
		if (l == null || s.bitMode != l.bitMode) { // 10 or 12 bits
			send(os,  0x6F, s.bitMode == 12? 0: 1);  // Bit Mode
		}
		if (l == null || s.analogGain != l.analogGain) {
			// Analog gain goes out as its index in analogGainList, 0..3, which camDownloadState
			// masks back with 0x03.
			send(os,  0x66, DoubleX.indexOfNearestElement(s.analogGain, analogGainList));  // Analog Gain
		}
		if (l == null || s.adcGain != l.adcGain) {
			int value = s.adcGain;
			send(os,  0x67, value);  // ADC Gain
		}
		if (l == null || s.darkLevel != l.darkLevel) {
			// The offset maps darkLevel 70 to 0x3FFF. darkLevel 0 gives 16313 (0x3FB9), sent as
			// 0xB9 then 0x3F, because send keeps only the low eight bits of each value.
			int value = s.darkLevel - 70 + 0x3FFF;
			send(os,  0x64, value >> 0);  // Dark Level, low byte
			send(os,  0x65, value >> 8);  // Dark Level, high byte
		}
		if (l == null || s.scanDirection != l.scanDirection){
			int val28 = 0;
			if ((s.scanDirection & 0xFF) == 'B')  val28 |= 2; // Flip Y
			if ((s.scanDirection >> 8) == 'L') val28 |= 1;  // Flip X
			send(os,  0x28, val28);
		}
		if (l == null || s.Vramp != l.Vramp) {
			send(os,  0x62, s.Vramp);  // Vramp
			send(os,  0x63, s.Vramp);  // Vramp
		}
		if (l == null || s.subsample != l.subsample
						|| s.aoiLeft != l.aoiLeft
						|| s.aoiWidth != l.aoiWidth
						|| s.hdrMode != l.hdrMode
						|| (!MuiPeer.intArrayEqual(s.aoiTop, l.aoiTop, s.aoiTop.length))
						|| (!MuiPeer.intArrayEqual(s.aoiHeight, l.aoiHeight, s.aoiHeight.length))) {
			// Registers 0x01 and 0x02 take the total active height divided by the row skip; AOIs
			// of 200 and 100 rows with skip 2 send 150.
			int skip = (s.subsample & 0xFF) >> 0;			
		    int sum = 0;
			for (int i = 0; i < s.aoiN; ++i) sum += s.aoiHeight[i];
			send(os,  0x01, (sum/skip) >> 0); // AOI Coordinates
			send(os,  0x02, (sum/skip) >> 8); // AOI Coordinates
			// A single AOI sends only its top and zero per-AOI heights, and camDownloadState takes
			// that zero as the cue to read the total from 0x01 and 0x02. Multiple AOIs send each
			// height divided by skip, and each top, into register pairs spaced two apart.
			if (s.aoiN == 1) { 
				send(os,  0x03, s.aoiTop[0] >> 0); // AOI Coordinates
				send(os,  0x04, s.aoiTop[0] >> 8); // AOI Coordinates
				send(os,  0x13, 0);
				send(os,  0x14, 0);
			} else {
				for (int i = 0; i < s.aoiN; ++i) {
					send(os,  0x13+i*2, s.aoiHeight[i]/skip >> 0); // AOI Coordinates
					send(os,  0x14+i*2, s.aoiHeight[i]/skip >> 8); // AOI Coordinates
					send(os,  0x03+i*2, s.aoiTop[i] >> 0); // AOI Coordinates
					send(os,  0x04+i*2, s.aoiTop[i] >> 8); // AOI Coordinates
				}
			}
			// Slots from aoiN upward are zeroed, so camDownloadState counts only the active AOIs.
			for (int i = s.aoiN; i < s.aoiHeight.length; ++i) {
				send(os,  0x13+i*2, 0);
				send(os,  0x14+i*2, 0);
				send(os,  0x03+i*2, 0);
				send(os,  0x04+i*2, 0);
			}
			// The row skip goes into 0x25 and 0x26: mono sends skip-1, color sends skip*2-2. Skip
			// 4 sends 3 or 6, which camDownloadState turns back into 4 with skip+1 or (skip+2)/2.
			if (s.isColor) {
				int xEnd = skip*2 - 2;
				send(os,  0x23, 0);
				send(os,  0x24, 0);
				send(os,  0x25, xEnd >> 0); // AOI Coordinates
				send(os,  0x26, xEnd >> 8); // AOI Coordinates
			} else {
				send(os,  0x23, (skip-1) >> 0);
				send(os,  0x24, (skip-1) >> 8);
				send(os,  0x25, (skip-1) >> 0);
				send(os,  0x26, (skip-1) >> 8);
			}
		}
		// Bit 0 selects Pulse Width exposure and bit 1 Line Interleaved combining;
		// camDownloadState decodes the same two bits.
		if (l == null || s.expMode != l.expMode|| s.hdrMode != l.hdrMode) {
			send(os,  0x29, 0
					| (s.expMode == 0x70? 0: 1) // exp mode
					| (s.hdrMode == 0151? 2: 0)); // combine images
		}

		if (l != null && s.hdrMode == l.hdrMode && s.hdrFrameCount != l.hdrFrameCount) {
		}
		if (l == null 
				|| s.exposure != l.exposure || s.exposure2 != l.exposure2 || s.exposure3 != l.exposure3
				|| s.exposure4 != l.exposure4
				|| s.Vlow2 != l.Vlow2 || s.Vlow3 != l.Vlow3 
				|| s.hdrMode != l.hdrMode || s.hdrFrameCount != l.hdrFrameCount) {
			// Exposure Control
			int expCode = exp(s,s.exposure);
			send(os,  0x2A, expCode >> 0);
			send(os,  0x2B, expCode >> 8);
			send(os,  0x2C, expCode >> 16);

			// Line Interleaved sends the longer exposure as exposure plus exposure4, and
			// camDownloadState subtracts exposure back out.
			if (s.hdrMode == 0151) {
				int expCode4 = exp(s,s.exposure + s.exposure4);
				send(os,  0x38, expCode4 >> 0);
				send(os,  0x39, expCode4 >> 8);
				send(os,  0x3A, expCode4 >> 16);
			}
			// The frame count registers hold hdrFrameCount in Multi-Frame mode and 1 otherwise;
			// camDownloadState treats any 0x37 value above 1 as Multi-Frame.
			send(os,  0x37, s.hdrMode == 0146? s.hdrFrameCount: 1);
			send(os,  0x46, s.hdrMode == 0146? s.hdrFrameCount: 1);
			send(os,  0x47, s.hdrMode == 0146? s.hdrFrameCount>>8: 0);

			if (s.hdrMode == 0146) {
				int expCode4 = exp(s,s.exposure4);
				send(os,  0x2D, expCode4 >> 0);
				send(os,  0x2E, expCode4 >> 8);
				send(os,  0x2F, expCode4 >> 16);
			}
			// The slope count is 2 for Two-Slope, 3 for Three-Slope and 1 otherwise;
			// camDownloadState maps 2 and above back to the slope modes.
			send(os,  0x36, s.hdrMode == 062? 2: s.hdrMode == 063? 3: 1);	

			if (s.hdrMode == 062 || s.hdrMode == 063) {
				int expCode2 = exp(s,s.exposure2);
				send(os,  0x30, expCode2 >> 0);
				send(os,  0x31, expCode2 >> 8);
				send(os,  0x32, expCode2 >> 16);
	
				int expCode3 = exp(s,s.exposure3);
				send(os,  0x33, expCode3 >> 0);
				send(os,  0x34, expCode3 >> 8);
				send(os,  0x35, expCode3 >> 16);
	
				send(os,  0x5A, s.Vlow3);  // Vlow 3
				send(os,  0x59, s.Vlow2);  // Vlow 2
			}
			
		} 
		if (l == null  || s.isColor != l.isColor) {
			send(os,  0x27, s.isColor? 1: 0);
		}
		if (l == null  || s.power != l.power) {
			// Enabling power writes 255 to three registers and disabling writes 0;
			// camDownloadState reads back only bit 0 of 0x50.
			send(os,  0x50, s.power == 1? 255: 0);
			send(os,  0x51, s.power == 1? 255: 0);
			send(os,  0x52, s.power == 1? 255: 0);
		}
		return super.camUploadState(os, s, l);
	} 

	/**
	 * Writes one register. With a stream, the address byte and then the value byte go to os, and
	 * an IOException becomes a SerialControlException with code -22. Without a stream, the value
	 * is logged and sent through the serial ioctl. The byte casts keep only the low eight bits,
	 * which lets callers send wider values byte by byte through shifts.
	 */
	private void send(OutputStream os, int reg, int val) throws SerialControlException {
		if (os != null) {
			try {
				os.write((byte)reg);
				os.write((byte)val);
			} catch (IOException e) {
				throw new SerialControlException(-22,
					errorMessage(SerialControlException.mesgIO, e.getMessage(),""));
			}
		} else {
			byte[] buf = new byte[] {(byte)(val&0xFF)};
			this.logIoctlWrite((byte)reg, buf);
			rs232.ioctlwrite(reg,buf);
		}
	}
	
	/**
	 * Converts an exposure time to a register code. One step lasts 129 pixel times of
	 * 1/(pixelClkFreq*1000), and 0.65*tps steps are subtracted first. At 48 MHz with tps 0, one
	 * step is 0.0026875, so an exposure of 10 gives 3720 after truncation.
	 */
	private int exp(SiliconVideoCMV2000State s, double value){
		int tps = s.reg73;
		double cpp = 129;
		double Tpix = 1/(s.pixelClkFreq*1000);
		return (int)((value - .65*tps*Tpix*cpp)/(cpp*Tpix));
	}

	/**
	 * Inverse of exp: the code times one step, plus the same 0.65*tps offset. For times above that
	 * offset, exp1(s, exp(s, t)) is t rounded down to a whole step.
	 */
	private double exp1(SiliconVideoCMV2000State s, int value){
		int tps = s.reg73;
		double cpp = 129;
		double Tpix = 1/(s.pixelClkFreq*1000);
		return (value*cpp*Tpix + .65*tps*Tpix*cpp);
	}

	/**
	 * Treats val as address and value bytes in pairs and passes each pair to the single-register
	 * send.
	 */
	private void send(OutputStream os, int reg, byte[] val) throws SerialControlException {
		for (int i = 0; i < val.length; i += 2) {
			send(os, val[i], val[i+1]);
		}
	}
	/**
	 * Rebuilds the state from register reads by inverting camUploadState's encodings.
	 * adcGainDefault is cleared when the gain read differs from the table default for the current
	 * pixel clock.
	 */
	protected void camDownloadState(CameraState cs) throws SerialControlException {
		SiliconVideoCMV2000State s = (SiliconVideoCMV2000State)cs;

		s.analogGain = analogGainList[query(0x66)&0x03];

		s.adcGain = query(0x67);
		int index = Math.max(0, Math.min(adcTable.length-1, IntX.round(s.pixelClkFreq) - 18));
		if (s.adcGain != adcTable[index]) s.adcGainDefault = 0;
		// Reverses the upload offset: raw 0x3FB9 gives 70 + 16313 - 16383 = 0.
		s.darkLevel = 70 + (query(0x64) | query(0x65)<<8) - 0x3FFF; 
		s.bitMode = ((query(0x6F)&0x01) == 0)? 12: 10;
		s.adcResolution = (query(0x70)&0x03) + 10;
		
		int val28 = query(0x28);
		// Puts the vertical letter in the low byte and the horizontal letter in the high byte, the
		// layout camUploadState tests.
		s.scanDirection = ((val28&2) != 0? 'B': 'T') | ((val28&1) != 0? 'L': 'R') << 8;
		// Tap code 0..3 becomes 16, 8, 4 or 2; code 1 gives 2 << 2 = 8.
		s.outputMode = 2 << (3 - (query(0x48)&0x03));
		s.Vramp = query(0x62);
	
		int expCode = query(0x2A) | query(0x2B)<<8 | query(0x2C)<<16;
		s.exposure = exp1(s,expCode);
		
		int expMode = query(0x29);
		int combine = query(0x36);
		int frames = query(0x37);
		s.expMode = (expMode&1)== 0? 0x70: 0x77;
		// Line Interleaved takes precedence over Multi-Frame, and Multi-Frame over the slope
		// modes; the hex codes here equal the octal HDR codes used elsewhere.
		if ((expMode&2) != 0) {
			s.hdrMode = 0x69;
			expCode = query(0x38) | query(0x39)<<8 | query(0x3A)<<16;
			s.exposure4 = exp1(s,expCode) - s.exposure;
		} else if (frames > 1) {
			s.hdrMode = 0x66;
			s.hdrFrameCount = frames;
			expCode = query(0x2D) | query(0x2E)<<8 | query(0x2F)<<16;
			s.exposure4 = exp1(s,expCode);
		} else if (combine >= 2) {
			s.hdrMode = combine == 2? 0x32: 0x33;
			expCode = query(0x30) | query(0x31)<<8 | query(0x32)<<16;
			s.exposure2 = exp1(s,expCode);
			expCode = query(0x33) | query(0x34)<<8 | query(0x35)<<16;
			s.exposure3 = exp1(s,expCode);
			s.Vlow3 = query(0x5A);
			s.Vlow2 = query(0x59);
		} else {
			s.hdrMode = 0;
		}
	
		// Recovers the row skip from 0x25 and 0x26, using 1 if the result is not positive. The
		// column step is always restored as 1.
		int skip = query(0x25) | query(0x26)<<8;
		if (s.isColor) skip = (skip+2)/2;
		else skip = skip+1;
		if (skip <= 0) skip = 1;

		s.subsample = 0x100 | skip;
		
		int numberOfAOIs = 0;
		for (int i = 0; i < s.aoiHeight.length; i++) {
			// Heights are multiplied back by skip, and each non-zero height counts as an active
			// AOI.
			s.aoiHeight[i] = skip*(query(0x13+i*2) | query(0x14+i*2)<<8);
			s.aoiTop[i] = query(0x03+i*2) | query(0x04+i*2)<<8;
			if (s.aoiHeight[i] > 0) numberOfAOIs++;
		}
		
		// When no per-AOI height is non-zero, the layout is the single-AOI one, and the total in
		// 0x01 and 0x02 becomes the only height.
		if (numberOfAOIs > 0) {
			s.aoiN = numberOfAOIs; 
		} else {
			s.aoiHeight[0] = skip*(query(0x01) | query(0x02)<<8);
			s.aoiN = 1; 
		}
		
		int val27 = query(0x27);
		s.isColor = (val27&1) == 1;

		s.power = query(0x50)&1;
		super.camDownloadState(s);
	}
	/**
	 * Reads one register through the serial ioctl, logs it, and returns it as 0..255, so callers
	 * can shift and OR bytes together without sign extension.
	 */
	private int query(int adrs) throws SerialControlException {
		byte[] buf = new byte[1];
		rs232.ioctlread(adrs, buf);
		logIoctlRead((byte)adrs, buf);
		return (int)buf[0] & 0xFF;
	}

	/**
	 * Card changes refresh the enable states. The register tools talk to the sensor directly and
	 * return, posting any serial error to the error log instead of throwing. Every other input
	 * goes through getMuiInput and the base handler.
	 */
	public void muiAction(Object source, Object event, Object obj) {
		SiliconVideoCMV2000State s = (SiliconVideoCMV2000State)state;

		if (source == card) {
			setMuiDisable(s);
			return;
		} else
		if ( source == btn_rawdump) {
			try {
				// Dumps registers 0..127, the same range the address input allows, reading and
				// logging each one.
				for (int ii = 0; ii <= 127; ii++){
					byte[] buf = new byte[] {(byte)query(ii)};
					logIoctlDump((byte)ii, buf);
				}
			}catch(SerialControlException e){
				MuiSystem.theErrorLog.post(this, e);
			}
			return;
		} else if ( source == btn_rawread || (source == ni_rawadrs && s.autoReadReg != 0)){
			try {
				ni_rawdata.updateVar(query(((RefInt)ni_rawadrs.getTheVar()).get()));
			}catch(SerialControlException e){
				MuiSystem.theErrorLog.post(this, e);
			}
			return;
		} else if ( source == btn_rawwrite ||(source == ni_rawdata && s.autoRiteReg != 0) ){
			try{
				send(null, ((RefInt)ni_rawadrs.getTheVar()).get(), ((RefInt)ni_rawdata.getTheVar()).get());
			}catch (SerialControlException e){
				MuiSystem.theErrorLog.post(this, e);
			}
			return;
		} else if ( source == ni_rawadrs ||  source == ni_rawdata) {
			return;
		}
		
		if (source instanceof MuiInput) {
			getMuiInput(source);
		}
		super.muiAction1(source, event);
	}

	/**
	 * Sends the vector as address and value pairs through the ioctl path, masking each byte to
	 * 0..255. The length-1 bound skips a trailing odd byte, so 5 bytes make two writes.
	 */
	protected boolean camUploadDataStream(byte[] vec) throws SerialControlException {
		for (int i = 0; i < vec.length - 1; i += 2) {
			send(null, (vec[i+0]) & 0xFF, (vec[i+1]) & 0xFF);
		}
		return true;
	}	

	public void setState(SiliconVideoCMV2000State s) {
		if (state.equals(s)) return;
		s.copy(s, state);
		super.setCameraState(state);
	}

	public SiliconVideoCMV2000State getState() {
		return (SiliconVideoCMV2000State)state.clone();
	}

	/**
	 * Fills only analogGain and exposure. The minimum exposure comes from the exposure widget's
	 * current limits; with expMult set, it rises to the next half-period multiple, falling back to
	 * the raw minimum if that passes the maximum. A minimum of 0.05 with expMult 60 becomes about
	 * 8.333.
	 */
	public SiliconVideoCMV2000State getMinState(SiliconVideoCMV2000State s)  {
		SiliconVideoCMV2000State result = new SiliconVideoCMV2000State();
		result.analogGain = analogGainList[0];
		MoiConstraintDbl c = (MoiConstraintDbl)this.ni_exposure.getConstraints();
		result.exposure = c.getMinValue();
		if (s.expMult != 0) {
			double period = 1e3/(2*s.expMult);
			result.exposure = period*Math.ceil(result.exposure/period);
			if (result.exposure > c.getMaxValue()) result.exposure = c.getMinValue();
		}
		return result;
	}
	/**
	 * Mirrors getMinState. The maximum rounds down to a half-period multiple, falling back to the
	 * raw maximum if that drops below the minimum; 10000 with expMult 50 stays 10000.
	 */
	public SiliconVideoCMV2000State getMaxState(SiliconVideoCMV2000State s)  {
		SiliconVideoCMV2000State result = new SiliconVideoCMV2000State();
		result.analogGain = analogGainList[analogGainList.length-1];
		MoiConstraintDbl c = (MoiConstraintDbl)this.ni_exposure.getConstraints();
		result.exposure = c.getMaxValue();
		if (s.expMult != 0) {
			double period = 1e3/(2*s.expMult);
			result.exposure = period*Math.floor(result.exposure/period);
			if (result.exposure < c.getMinValue()) result.exposure = c.getMaxValue();
		}
		return result;
	}
	/**
	 * Gives the smallest step of each setting: 1.2 minus 1.0 for gain, and for exposure either one
	 * half-period when expMult is set or one exp1 code step, 0.0026875 at 48 MHz with tps 0.
	 */
	public SiliconVideoCMV2000State getAtomState(SiliconVideoCMV2000State s) {
		SiliconVideoCMV2000State result = new SiliconVideoCMV2000State();
		result.analogGain = analogGainList[1] - analogGainList[0];
		int mult = s.expMult;
		if (mult != 0) {
			double period = 1e3/(2*mult);
			result.exposure = period;
		} else {
			result.exposure = exp1(s, 1) - exp1(s, 0);
		}
		return result;
	}
	/**
	 * Estimates frames per second. A line takes 129 pixel clocks times 16/outputMode, the overhead
	 * is (10 + 32/outputMode) of those base units, and the rows read are the AOI total divided by
	 * the row skip. Both tap divisions are integer: 16 taps give 1 and 2, and 2 taps give 8 and
	 * 16.
	 */
	double infoFrameRate(CameraState camState) {
		SiliconVideoCMV2000State s = (SiliconVideoCMV2000State)camState;
		double period = 1/(s.pixelClkFreq);

		// Overhead
		double overhead = (10 + 32/Math.max(1, s.outputMode))*129*period;
		int skip = (s.subsample & 0xFF) >> 0;
		int sum = 0;
		for (int i = 0; i < s.aoiN; ++i) sum += s.aoiHeight[i];

		// At 48 MHz, 16 taps and one 1000-row AOI without skip, the overhead is 12*2.6875 = 32.25
		// and the rows add 2687.5, so the rate is 1e6/2719.75, about 367.7.
		return 1e6/(overhead + 129.0*period*(16/Math.max(1, s.outputMode))*(sum/skip));
	}
	
	SerialControl 		rs232;
	/**
	 * Gains in register order; the index into this list is the value sent to register 0x66.
	 */
	double[] 	analogGainList = new double[]{1, 1.2, 1.4, 1.6};
	boolean		isSV = false,
				isCMV = false;
	MuiNumInput 	ni_pixelClkFreq,
				ni_analogGain,
				ni_adcGain,
				ni_exposure,
				ni_exposure4,
				ni_exposure2,
				ni_exposure3,
				ni_darkLevel,
				ni_hdrFrameCount,
				ni_Vramp,
				ni_Vlow2,
				ni_Vlow3,
				ni_aoiLeft,
				ni_aoiWidth,
				ni_aoiN,
				ni_aoiHeight[],
				ni_aoiTop[],
				ni_rawadrs,
				ni_rawdata,
				ni_framerate;
	MuiOnInput 	on_macroExposure,
				on_adcGainDefault,
				on_expMult50,
				on_expMult60,
				on_autoReadReg,
				on_autoRiteReg;
	MuiListInput 	lst_outputMode,
				lst_adcResolution,
				lst_scanDirection,
				lst_power,
				lst_bitMode,
				lst_subsample,
				lst_expMode,
				lst_hdrMode;

	MuiFlip		flp_panhdr,
				flp_panexp;

	MuiPanel	panport, panregs;
	
	MuiButton 	btn_rawdump, btn_rawread, btn_rawwrite; 
	MuiCard		card;
	
	String cameraModel;
	
	// Default ADC gain codes, indexed by pixel clock frequency (MHz) minus 18
	char [] adcTable = new char[] 
			{'7','6','6','5','5','4','4','3','3','2','2','1','1','0','0','/','/','.','.','-','-',',',',','+','+','*','*',')',')','(','('};
	
}
