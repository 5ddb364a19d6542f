/*
 * Builds a tabbed control panel that drives an image sensor by writing single-byte registers over
 * a serial link, with each widget bound to a field of a SiliconVideo5610State. A user edit reaches
 * muiAction, which copies the widget values into the state with getMuiInput and hands the source
 * to the inherited muiAction1. setStateConstraints snaps gains to encodable values and keeps the
 * area of interest inside the frame, while setMuiConstraints re-ranges exposure from the timing
 * fields. camUploadState turns the state into register writes and, given a previous state, skips
 * groups whose fields are unchanged. Register writes go through send, which either appends
 * register/value byte pairs to a stream or logs them and issues an ioctl write on the serial
 * control, and query reads single registers back for the raw register tab.
 */
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.GridBagConstraints;
import java.io.IOException;
import java.io.OutputStream;

// -------------------------------------
// SiliconVideo 5610 Serial I2C control panel.
// -------------------------------------

class SiliconVideo5610Control
	extends CameraControlRS232
{
	/**
	 * Tab container holding the six panels. Its current card name decides whether the exposure box
	 * below it is shown.
	 */
	MuiCard card;

	/**
	 * Listed as skippers in harvestCameraSettings, so settings snapshots pass them to snapSettings
	 * for exclusion.
	 */
	MuiPanel panport,panregs;

	MuiNumInput ni_ID1,ni_ID2,ni_ID3;
    /**
     * Pixel clock that infoLinePeriod divides the per-line pixel count by. Changing it re-ranges
     * exposure in setMuiConstraints.
     */
    MuiNumInput ni_pixelClkFreq;

	/**
	 * Register index for the raw register tab. It is bound to a local variable rather than to the
	 * state, so it is not uploaded.
	 */
	MuiNumInput ni_rawadrs;
	/**
	 * Value read from or written to the register in ni_rawadrs. It is sent as a single byte, which
	 * the 0..255 constraint keeps in range.
	 */
	MuiNumInput ni_rawdata;
	/**
	 * Device address for the register bus, bound to state.i2cadrs. getMuiInput copies it back on
	 * each edit.
	 */
	MuiNumInput ni_i2cadrs;
    /**
     * muiAction reads the register named by ni_rawadrs into ni_rawdata.
     */
    MuiButton btn_rawread;
    /**
     * muiAction writes ni_rawdata to the register named by ni_rawadrs.
     */
    MuiButton btn_rawwrite;
    /**
     * muiAction logs all registers from 0 through 255 through query.
     */
    MuiButton btn_rawdump;
	/**
	 * When set, entering an address in ni_rawadrs reads that register at once, just as btn_rawread
	 * does.
	 */
	MuiOnInput on_autoReadReg;
	/**
	 * When set, entering a value in ni_rawdata writes it at once, just as btn_rawwrite does.
	 */
	MuiOnInput on_autoRiteReg;

	/**
	 * Item values are the character codes 'q', 'h', 'v' and 'x'. The same codes select the AOI
	 * limits, the line and frame timing, and the bits in register 0x12.
	 */
	MuiListInput lst_resolution;
    /**
     * Its nonzero setting adds value 2 to the byte sent to register 0x12.
     */
    MuiListInput lst_testpattern;

	/**
	 * Agc, awb and aec are packed as bits 2, 1 and 0 of register 0x13.
	 */
	MuiListInput lst_agc;
	/**
	 * Sent to register 0x0F ORed into fixed bits 0x42.
	 */
	MuiListInput lst_adc;
	/**
	 * Sent as bit 7 of register 0x44.
	 */
	MuiListInput lst_blc;
	MuiListInput lst_awb;
	MuiListInput lst_aec;
	/**
	 * Bit 7 of register 0x13. The control is enabled only while aec is nonzero.
	 */
	MuiListInput lst_aecspeed;
	/**
	 * Bit 6 of register 0x13. The control is enabled only while aec is nonzero.
	 */
	MuiListInput lst_aecsteps;
    /**
     * Bit 3 of register 0x16. The control is disabled at resolution 'q'.
     */
    MuiListInput lst_zoom;

    /**
     * Added to the active pixels of each line in infoLinePeriod and sent whole to register 0x2B.
     */
    MuiNumInput ni_hBlank;
    /**
     * Added to the active line count in infoFrameRate. It is split into high and low bytes for
     * registers 0x2E and 0x2D.
     */
    MuiNumInput ni_vBlank;

    MuiNumInput ni_agcGain, ni_redGain, ni_bluGain;
    /**
     * Ascending table of the 80 AGC gains from indexToAgcGain, 1.0 up to 31.0. It bounds
     * ni_agcGain and supplies its steps.
     */
    double[] agcGainList;
    /**
     * Ascending table of 255 red/blue gains from indexToRbGain. Entry 127 is unity, entry 0 is
     * 64/191 (about 0.335) and entry 254 is about 2.984.
     */
    double[] rbGainList;

    /**
     * AOI fields are kept inside aoiMaxWidth by aoiMaxHeight by the two-pass loop in
     * setStateConstraints.
     */
    MuiNumInput ni_aoiTop;
    MuiNumInput ni_aoiWidth;
    MuiNumInput ni_aoiLeft;
    MuiNumInput ni_aoiHeight;

    /**
     * Exposure is converted to a whole number of line periods in camUploadState. Its upper bound
     * is the frame period set in setMuiConstraints.
     */
    MuiNumInput ni_exposure;
    /**
     * Range 0..15 because camUploadState shifts it into the upper four bits of register 0x03.
     */
    MuiNumInput ni_awbThreshold;

    /**
     * Each pair shares one state field, expMult here and perMult below. getMuiInput takes the
     * value from the clicked member and then re-syncs both buttons.
     */
    MuiOnInput on_expMult50,on_expMult60;
    MuiOnInput on_perMult50,on_perMult60;

    /**
     * Codes 0..2 fill bits 6-7 of register 0x04.
     */
    MuiListInput lst_awbStepSize;
    /**
     * Codes 0..2 fill bits 4-5 of register 0x04.
     */
    MuiListInput lst_awbSpeed;
    /**
     * Codes 0, 1 and 3 are shifted into bits 4-5 of register 0x0C, above the fixed 0x08.
     */
    MuiListInput lst_digitalPregain;
    /**
     * Sent as bit 7 of register 0x38, ORed with 0x12.
     */
    MuiListInput lst_analogGain;

    /* Flip between an empty panel and the exposure box */
    MuiFlip flp_panexp;
    
	// ----------------------------
	// Construct component.  View may not have been attached.
	// ----------------------------

	public SiliconVideo5610Control(MuiInputee inputee, SiliconVideo5610State state, SerialControlParms scparms, 
								   String pathprefix, String comport, SerialControl rs232, int mkflags)
	{
		// Passes the shared state, the serial parameters and logging style flags to the base
		// control.
		super(inputee, state, pathprefix, scparms, 
				 14399, 
				 "SiliconVideoActivityStyle,NoHexLog,NoAsciiLog,YaI2cLog", 
				 rs232);

		// This inherited field is the one that send and query use for ioctl reads and writes.
		this.rs232 = rs232;

        /* A table of available AGC gain values */
		agcGainList = buildAgcGainList();

        /* A table of available red/blue gain values */
		rbGainList = buildRbGainList();

		// Source of the localised labels and tips for every widget built below.
		MoiFrases fr = new MoiFrases(this.getClass());

		// The radix argument 16, the same one the raw register fields use, sets the display base
		// of the address. Blanking and AOI fields use 10.
		ni_i2cadrs = new MuiNumInput(this, fr, "SCCB Adrs", null,
						new RefIntVar(state.i2cadrs),
						 new MoiConstraintLong(0,255),
						  new MoiStrLong(16),
						   new MoiIncDecLong(1),
						    MuiStyle.intWidth, -1069481984);

		// Limited to 1..100. The value divides pixel counts in infoLinePeriod, so a faster clock
		// shortens lines and raises the frame rate.
		ni_pixelClkFreq = new MuiNumInput(this, fr, "Pixel Clock", null,
						new RefDblVar(state.pixelClkFreq),
						 new MoiConstraintDblFreq(1.0,100.0),
						  new MoiStrDblFreq(102, 3, MuiStyle.intWidth, 1572864, 1048576, 1048576),
						   new MoiIncDecDbl(1.0),
	                        MuiStyle.intWidth, -1069481984);
		ni_pixelClkFreq.setTip(fr, "A faster pixel clock increases the frame rate, but with reduced image quality (fixed pattern noise). "
						      +"A slower pixel clock increases the allowable exposure periods for longer integration and greater sensitivity.");

		btn_rawread = new MuiButton(this, fr, "Read Register", MuiStyle.intWidth, 32768);
		btn_rawwrite = new MuiButton(this, fr, "Write Register", MuiStyle.intWidth, 32768);
		// The dump button gets a different style value from the two single-register buttons.
		btn_rawdump = new MuiButton(this, fr, "Dump Registers", MuiStyle.intWidth, 32832);
		// Starts at 0 and is not tied to the state. Registers 0..255 fit the single index byte
		// that query writes.
		ni_rawadrs = new MuiNumInput(this, fr, "Register Adrs", null,
						new RefIntVar(0),
						 new MoiConstraintLong(0,255),
						  new MoiStrLong(16,255,true),
						   new MoiIncDecLong(1),
						    MuiStyle.intWidth, -1069481984);
		ni_rawdata = new MuiNumInput(this, fr, "Register Data", null,
						new RefIntVar(0),
						 new MoiConstraintLong(0,255),
						  new MoiStrLong(16,255,true),
						   new MoiIncDecLong(1),
						    MuiStyle.intWidth, -1069481984);


		// The pair of toggles below is bound to the state. The getMuiInput call after construction
		// copies them back.
		on_autoReadReg = new MuiOnInput(this, new RefIntVar(state.autoReadReg), -1,1,fr,"Auto Read upon Adrs Entry", true,true, 48);
		on_autoRiteReg = new MuiOnInput(this, new RefIntVar(state.autoRiteReg), -1,1,fr,"Auto Write upon Data Entry", true,true, 48);

		// The characters map to full frames in setStateConstraints: 'q' is 2592x1944, 'h' is
		// 320x200, 'v' is 640x480 and 'x' is 1280x960.
		lst_resolution = new MuiListInput(this, new RefIntVar(state.resolution), fr, "Resolution", MuiStyle.intWidth, true, 0);
		lst_resolution.addItem(fr, "QSXGA", 'q');
		lst_resolution.addItem(fr, "HF",    'h');
		lst_resolution.addItem(fr, "VGA",   'v');
		lst_resolution.addItem(fr, "SXGA",  'x');
		lst_resolution.fixVar();

		// Listed with On first. The value stored is still 1 or 0.
		lst_testpattern = new MuiListInput(this, new RefIntVar(state.testpattern), fr, "Test Pattern", MuiStyle.intWidth, true, 0);
		lst_testpattern.addItem(fr, "On", 1);
		lst_testpattern.addItem(fr, "Off",  0);
		lst_testpattern.fixVar();

        // This button is not declared here; it fills the inherited btn_reset field.
        btn_reset = new MuiButton(this, fr, "Reset Camera", MuiStyle.intWidth, 32832);

		// Auto stores 1 and Manual stores 0, so the value is the bit that camUploadState shifts
		// into register 0x13.
		lst_agc = new MuiListInput(this, new RefIntVar(state.agc), fr, "Gain Control", MuiStyle.intWidth, true, 0);
		lst_agc.addItem(fr, "Auto",   1);
		lst_agc.addItem(fr, "Manual", 0);
		lst_agc.fixVar();

		lst_awb = new MuiListInput(this, new RefIntVar(state.awb), fr, "White Balance", MuiStyle.intWidth, true, 0);
		lst_awb.addItem(fr, "Auto",   1);
		lst_awb.addItem(fr, "Manual", 0);
		lst_awb.fixVar();

		lst_aec = new MuiListInput(this, new RefIntVar(state.aec), fr, "Exposure Control", MuiStyle.intWidth, true, 0);
		lst_aec.addItem(fr, "Auto",   1);
		lst_aec.addItem(fr, "Manual", 0);
		lst_aec.fixVar();

		// Off and On store 0 and 1, ready to be masked into bit 7 of register 0x44.
		lst_blc = new MuiListInput(this, new RefIntVar(state.blc), fr, "Digital Black Level Control", MuiStyle.intWidth, true, 0);
		lst_blc.addItem(fr, "Off", 0);
		lst_blc.addItem(fr, "On", 1);
		lst_blc.fixVar();

		// The stored 0 or 1 becomes bit 0 of register 0x0F.
		lst_adc = new MuiListInput(this, new RefIntVar(state.adc), fr, "ADC Black Level Calibration", MuiStyle.intWidth, true, 0);
		lst_adc.addItem(fr, "Off", 0);
		lst_adc.addItem(fr, "On",  1);
		lst_adc.fixVar();

		// Normal stores 0 and Faster stores 1.
		lst_aecspeed = new MuiListInput(this, new RefIntVar(state.aecspeed), fr, "Exposure Control Speed", MuiStyle.intWidth, true, 0);
		lst_aecspeed.addItem(fr, "Normal",  0);
		lst_aecspeed.addItem(fr, "Faster",  1);
		lst_aecspeed.fixVar();

		// Small stores 0 and Large stores 1.
		lst_aecsteps = new MuiListInput(this, new RefIntVar(state.aecsteps), fr, "Exposure Control Steps", MuiStyle.intWidth, true, 0);
		lst_aecsteps.addItem(fr, "Small",   0);
		lst_aecsteps.addItem(fr, "Large",   1);
		lst_aecsteps.fixVar();

		// Off and On store 0 and 1.
		lst_zoom = new MuiListInput(this, new RefIntVar(state.zoom), fr, "Zoom", MuiStyle.intWidth, true, 0);
		lst_zoom.addItem(fr, "Off", 0);
		lst_zoom.addItem(fr, "On",  1);
		lst_zoom.fixVar();

        // 0..255 so that it fits the single byte of register 0x2B.
        ni_hBlank = new MuiNumInput(this, fr, "HSYNC Width", null,
						new RefIntVar(state.hBlank),
						 new MoiConstraintLong(0,255),
						  new MoiStrLong(10),
						   new MoiIncDecLong(1),
						    MuiStyle.intWidth, 4259840);

        // 0..65535 so that it fits the two bytes split across registers 0x2E and 0x2D.
        ni_vBlank = new MuiNumInput(this, fr, "VSYNC Width", null,
						new RefIntVar(state.vBlank),
						 new MoiConstraintLong(0,65535),
						  new MoiStrLong(10),
						   new MoiIncDecLong(1),
						    MuiStyle.intWidth, 4259840);

        // Bounds come from the first and last table entries, 1.0 and 31.0. MoiIncDecDblList steps
        // between table entries rather than by a fixed amount.
        ni_agcGain = new MuiNumInput(this, fr, "AGC Gain", null,
						new RefDblVar(state.agcGain),
						 new MoiConstraintDbl(agcGainList[0],agcGainList[agcGainList.length-1]),
						  new MoiStrDbl(102, 3, MuiStyle.intWidth),
						   new MoiIncDecDblList(agcGainList),
	                        MuiStyle.intWidth, -1069481984);

        // Red and blue share the reciprocal-below-unity table, so both range from about 0.335 to
        // about 2.984.
        ni_redGain = new MuiNumInput(this, fr, "Red Gain", null,
						new RefDblVar(state.redGain),
						 new MoiConstraintDbl(rbGainList[0],rbGainList[rbGainList.length-1]),
						  new MoiStrDbl(102, 3, MuiStyle.intWidth),
						   new MoiIncDecDblList(rbGainList),
	                        MuiStyle.intWidth, -1069481984);

        ni_bluGain = new MuiNumInput(this, fr, "Blue Gain", null,
						new RefDblVar(state.bluGain),
						 new MoiConstraintDbl(rbGainList[0],rbGainList[rbGainList.length-1]),
						  new MoiStrDbl(102, 3, MuiStyle.intWidth),
						   new MoiIncDecDblList(rbGainList),
	                        MuiStyle.intWidth, -1069481984);

        // Left runs from 0 to max width minus MINWIDTH in multiples of MODWIDTH. The bounds use
        // state.aoiMaxWidth as it stood when the panel was built.
        ni_aoiLeft = new MuiNumInput(this, fr, "AOI Left", null,
						new RefIntVar(state.aoiLeft),
						 new MoiConstraintLongMod(0,state.aoiMaxWidth-state.MINWIDTH,state.MODWIDTH),
						  new MoiStrLong(10),
						   new MoiIncDecLong(state.MODWIDTH),
	                        MuiStyle.intWidth, -1069481984);

        // Width runs from MINWIDTH to the maximum width, stepping by MODWIDTH.
        ni_aoiWidth = new MuiNumInput(this, fr, "AOI Width", null,
						new RefIntVar(state.aoiWidth),
						 new MoiConstraintLongMod(state.MINWIDTH,state.aoiMaxWidth,state.MODWIDTH),
						  new MoiStrLong(10),
						   new MoiIncDecLong(state.MODWIDTH),
	                        MuiStyle.intWidth, -1069481984);

		// Top and height mirror left and width, using the height limits and MODHEIGHT.
		ni_aoiTop = new MuiNumInput(this, fr, "AOI Top", null,
						new RefIntVar(state.aoiTop),
						 new MoiConstraintLongMod(0,state.aoiMaxHeight-state.MINHEIGHT,state.MODHEIGHT),
						  new MoiStrLong(10),
						   new MoiIncDecLong(state.MODHEIGHT),
	                        MuiStyle.intWidth, -1069481984);

        ni_aoiHeight = new MuiNumInput(this, fr, "AOI Height", null,
						new RefIntVar(state.aoiHeight),
						 new MoiConstraintLongMod(state.MINHEIGHT,state.aoiMaxHeight,state.MODHEIGHT),
						  new MoiStrLong(10),
						   new MoiIncDecLong(state.MODHEIGHT),
	                        MuiStyle.intWidth, -1069481984);

        // This constraint changes dynamically with hBlanking, vBlanking, resolution, and aoiHeight
		ni_exposure = new MuiNumInput(this, fr, "Exposure", null,
						new RefDblVar(state.exposure),
						 new MoiConstraintDblTime(0.0, 200.0, 'i', 2048),
						  new MoiStrDblTime(102, 3, MuiStyle.intWidth, 7, 2, 2),
						   new MoiIncDecDbl(1.0),
	                        MuiStyle.intWidth, -732889088);

        // The on value is 50 or 60. setStateConstraints then aligns exposure to 1000/(expMult*2),
        // which is 10 for 50 and about 8.333 for 60.
        on_expMult50 = new MuiOnInput(this, new RefIntVar(state.expMult), -1,50,fr,"Exp. Mult. of 1/50", "Exp. Mult. of 1/50", true,true, 48);
        // The short label fits because this button sits in column 1, beside its 1/50 partner.
        on_expMult60 = new MuiOnInput(this, new RefIntVar(state.expMult), -1,60,fr,"of 1/60", "Exp. Mult. of 1/60", true,true, 48);

		// This pair keeps state.perMult in step in the same way as the exposure pair.
		on_perMult50 = new MuiOnInput(this, new RefIntVar(state.perMult), -1,50,fr,"Period Mult. of 1/50", "Period Mult. of 1/50", true,true, 48);
        on_perMult60 = new MuiOnInput(this, new RefIntVar(state.perMult), -1,60,fr,"of 1/60", "Period Mult. of 1/60", true,true, 48);


        // Its four bits share register 0x03 with the vertical AOI low bits, so it is uploaded in
        // the AOI group.
        ni_awbThreshold = new MuiNumInput(this, fr, "AWB Threshold", null,
						new RefIntVar(state.awbThreshold),
						 new MoiConstraintLong(0,15),
						  new MoiStrLong(10),
						   new MoiIncDecLong(1),
						    MuiStyle.intWidth, -1069481984);

        // The labels are not in numeric order. The codes 0, 1 and 2 map to 255, 64 and 128 steps.
        lst_awbStepSize = new MuiListInput(this, new RefIntVar(state.awbStepSize), fr, "AWB Step Size", MuiStyle.intWidth, true, 0);
		lst_awbStepSize.addItem(fr, "255 Steps",  0);
		lst_awbStepSize.addItem(fr, "64 Steps",   1);
		lst_awbStepSize.addItem(fr, "128 Steps",  2);
		lst_awbStepSize.fixVar();

		lst_awbSpeed = new MuiListInput(this, new RefIntVar(state.awbSpeed), fr, "AWB Speed", MuiStyle.intWidth, true, 0);
		lst_awbSpeed.addItem(fr, "Slow",    0);
		lst_awbSpeed.addItem(fr, "Slowest", 1);
		lst_awbSpeed.addItem(fr, "Fast",    2);
		lst_awbSpeed.fixVar();

		// Code 2 is not offered. The values are shifted into bits 4-5 of register 0x0C.
		lst_digitalPregain = new MuiListInput(this, new RefIntVar(state.digitalPregain), fr, "Digital Pregain", MuiStyle.intWidth, true, 0);
		lst_digitalPregain.addItem(fr, "None",           0);
		lst_digitalPregain.addItem(fr, "1.5x B Channel", 1);
		lst_digitalPregain.addItem(fr, "1.5x All Channels",  3);
		lst_digitalPregain.fixVar();

		lst_analogGain = new MuiListInput(this, new RefIntVar(state.analogGain), fr, "Analog Gain", MuiStyle.intWidth, true, 0);
		lst_analogGain.addItem(fr, "1x",   0);
		lst_analogGain.addItem(fr, "1.5x", 1);
		lst_analogGain.fixVar();

		getMuiInput(state,null); // -- for on_autoReadReg and on_autoRiteReg
        // A null source skips the field-specific first pass, so this call only snaps gains, sets
        // the AOI limits for the resolution and applies the general AOI rules.
        setStateConstraints(null, state);

		// Panel for com controls
		panport = new MuiPanel(new GridBagLayout());
		// Column 0 with a row of -1 (GridBagConstraints.RELATIVE) stacks each control below the
		// previous one. pck_rs232parm, lst_ctrlmode and lst_logging are inherited.
		AwtX.gridBagAdd(panport, 0,-1,1,1, GridBagConstraints.EAST, pck_rs232parm);
		AwtX.gridBagAdd(panport, 0,-1,1,1, GridBagConstraints.EAST, lst_ctrlmode);
		AwtX.gridBagAdd(panport, 0,-1,1,1, GridBagConstraints.EAST, lst_logging);
		AwtX.gridBagAdd(panport, 0,-1,1,1, GridBagConstraints.EAST, ni_i2cadrs);

        MuiPanel panAoi = new MuiPanel(new GridBagLayout());
		// AOI fields span two columns.
		AwtX.gridBagAdd(panAoi, 0,-1,2,1, GridBagConstraints.EAST, ni_aoiLeft);
		AwtX.gridBagAdd(panAoi, 0,-1,2,1, GridBagConstraints.EAST, ni_aoiTop);
		AwtX.gridBagAdd(panAoi, 0,-1,2,1, GridBagConstraints.EAST, ni_aoiWidth);
		AwtX.gridBagAdd(panAoi, 0,-1,2,1, GridBagConstraints.EAST, ni_aoiHeight);

		MuiPanel panGain = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(panGain, 0,-1,1,1, GridBagConstraints.EAST, ni_agcGain);
		AwtX.gridBagAdd(panGain, 0,-1,1,1, GridBagConstraints.EAST, lst_agc);
		AwtX.gridBagAdd(panGain, 0,-1,1,1, GridBagConstraints.EAST, lst_blc);
		AwtX.gridBagAdd(panGain, 0,-1,1,1, GridBagConstraints.EAST, lst_adc);
		AwtX.gridBagAdd(panGain, 0,-1,1,1, GridBagConstraints.EAST, lst_digitalPregain);
		AwtX.gridBagAdd(panGain, 0,-1,1,1, GridBagConstraints.EAST, lst_analogGain);

        MuiPanel panWhiteBalance = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(panWhiteBalance, 0,-1,1,1, GridBagConstraints.EAST, ni_redGain);
		AwtX.gridBagAdd(panWhiteBalance, 0,-1,1,1, GridBagConstraints.EAST, ni_bluGain);
		AwtX.gridBagAdd(panWhiteBalance, 0,-1,1,1, GridBagConstraints.EAST, lst_awb);
		AwtX.gridBagAdd(panWhiteBalance, 0,-1,1,1, GridBagConstraints.EAST, lst_awbSpeed);
		AwtX.gridBagAdd(panWhiteBalance, 0,-1,1,1, GridBagConstraints.EAST, lst_awbStepSize);
		AwtX.gridBagAdd(panWhiteBalance, 0,-1,1,1, GridBagConstraints.EAST, ni_awbThreshold);

        MuiPanel panTiming = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(panTiming, 0,-1,1,1, GridBagConstraints.EAST, ni_pixelClkFreq);
		AwtX.gridBagAdd(panTiming, 0,-1,1,1, GridBagConstraints.EAST, lst_resolution);
		AwtX.gridBagAdd(panTiming, 0,-1,1,1, GridBagConstraints.EAST, lst_testpattern);
		AwtX.gridBagAdd(panTiming, 0,-1,1,1, GridBagConstraints.EAST, lst_aec);
		AwtX.gridBagAdd(panTiming, 0,-1,1,1, GridBagConstraints.EAST, lst_aecspeed);
		AwtX.gridBagAdd(panTiming, 0,-1,1,1, GridBagConstraints.EAST, lst_aecsteps);
		AwtX.gridBagAdd(panTiming, 0,-1,1,1, GridBagConstraints.EAST, lst_zoom);
		AwtX.gridBagAdd(panTiming, 0,-1,1,1, GridBagConstraints.EAST, btn_reset);
		AwtX.gridBagAdd(panTiming, 0,-1,1,1, GridBagConstraints.EAST, ni_hBlank);
		AwtX.gridBagAdd(panTiming, 0,-1,1,1, GridBagConstraints.EAST, ni_vBlank);

		// Panel for chip controls
		panregs = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(panregs, 0,-1,1,1, GridBagConstraints.EAST, ni_rawadrs);
		AwtX.gridBagAdd(panregs, 0,-1,1,1, GridBagConstraints.EAST, ni_rawdata);
		// Scaled vertical insets separate the button groups from the fields above them.
		AwtX.gridBagAdd(panregs, 0,-1,1,1, GridBagConstraints.EAST, btn_rawread, MuiStyle.getScaledVerticalInsets());
		AwtX.gridBagAdd(panregs, 0,-1,1,1, GridBagConstraints.EAST, btn_rawwrite);
		AwtX.gridBagAdd(panregs, 0,-1,2,1, GridBagConstraints.EAST, on_autoReadReg, MuiStyle.getScaledVerticalInsets());
		AwtX.gridBagAdd(panregs, 0,-1,2,1, GridBagConstraints.EAST, on_autoRiteReg);
		AwtX.gridBagAdd(panregs, 0,-1,1,1, GridBagConstraints.EAST, btn_rawdump, MuiStyle.getScaledVerticalInsets());

        MuiPanel panExposure = new MuiPanel(new GridBagLayout());
		// The exposure field and its scroll pot span both columns. The pot fills horizontally.
		AwtX.gridBagAdd(panExposure, 0,-1,2,1, 1.0,0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, ni_exposure, new Insets(0,0,0,0));
		AwtX.gridBagAdd(panExposure, 0,-1,2,1, 1.0,0.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, ni_exposure.getScrollPot(), new Insets(0,0,0,0));
		// Each 50 button sits east in column 0 and its 60 partner west in column 1, so each pair
		// reads as one row.
		AwtX.gridBagAdd(panExposure, 0,-1,1,1, 1.0,0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, on_expMult50);
		AwtX.gridBagAdd(panExposure, 1,-1,1,1, 1.0,0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, on_expMult60);
		AwtX.gridBagAdd(panExposure, 0,-1,1,1, 1.0,0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, on_perMult50);
		AwtX.gridBagAdd(panExposure, 1,-1,1,1, 1.0,0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, on_perMult60);

		// The first argument to MuiCard is this panel, so tab changes reach this muiAction as src
		// == card.
		card = new MuiCard(this, 589824);

		// These first names ("Chan.", "Gain", ...) are the strings that showAndTell and
		// setMuiDisable compare against, so renaming a card must change those comparisons too.
		card.addCard(fr, "Chan.", "CamChan", panport, "Communication");
		card.addCard(fr, "Gain", "CamGain", panGain, "Gain");
		card.addCard(fr, "Gain2", "CamGain2", panWhiteBalance, "White Balance");
		card.addCard(fr, "AOI", "CamAOI", panAoi, "Area of Interest");
		card.addCard(fr, "Timing", "CamTiming", panTiming, "Timing");
		card.addCard(fr, "Regs", "CamRegs", panregs, "Chip Registers");

		// Side false is an empty panel and side true is the exposure box. setMuiDisable picks the
		// side from the current card.
		flp_panexp = new MuiFlip();
		flp_panexp.addFlip(false, new MuiPanel()); // Placeholder for the hidden side
		flp_panexp.addFlip(true, 
						   new MuiBox1(fr,"Exposure & Rate",panExposure,3407872, 0.5));

		// Assemble the layout
	    swingSetLayout(new BorderLayout());
		swingAdd(BorderLayout.NORTH, card);
		swingAdd(BorderLayout.CENTER, flp_panexp);
		// pan_status is inherited and is boxed along the bottom edge.
		swingAdd(BorderLayout.SOUTH, new MuiBox1(pan_status, 3407872));

		// With NOSHOWANDTELL set, the caller must call showAndTell itself once the view is ready.
		if ((mkflags & NOSHOWANDTELL) == 0)
			showAndTell();
	}

	/**
	 * Refreshes enablement, opens the channel, and moves off the communication tab once the
	 * channel is usable.
	 */
	public void showAndTell()
	{
		// Runs before openChannel, so the controls first reflect the channel state as it was.
		setMuiDisable(state);

		openChannel();

		// Set panel automatically
		try {
		  // Switches only from "Chan.", so a tab the user already chose is kept.
		  if (isChannelOpenOrOffline() && card.getCurrentCardName().equals("Chan.")) {
			card.setCard("Gain");
			flp_panexp.setFlip(true);
		  }
		}
		catch (IllegalArgumentException ex) {
		  // No card
		}

	}

	// ----------------------------
	// Harvesting and diagnosing
	// ----------------------------

	@Override
	protected void harvestCameraSettings(RefString rs, Object[] params)
	{
		// These components are passed to every snapSettings call as skippers. The 1/60 period
		// button is not in the list.
		Component[] skippers = new Component[] { on_expMult50, on_expMult60, panport, panregs };
		
		// The exposure flip is snapped first, then each card in turn.
		snapSettings(rs, params,
				 flp_panexp, skippers
				);

		// Cards are a bit tricky, will throw an exception at the end of iterations
		try 
		{
			// getCardComponent throws IllegalArgumentException past the last card. With six cards,
			// indices 0..5 are snapped and 6 ends the loop.
			for (int ii = 0; true; ii++)
				snapSettings(rs, params, card.getCardComponent(ii), skippers);
		}
		catch (IllegalArgumentException ex) {}
	}

	// ----------------------------
	// Device State to MUI
	// ----------------------------

	@Override
	protected void setMuiDisable(CameraState genstate)
	{
		SiliconVideo5610State state = (SiliconVideo5610State) genstate;
		// close is true only when the channel is neither open nor offline, so offline editing
		// keeps the controls active.
		boolean close = !isChannelOpenOrOffline();
		isChannelOpen();

		ni_pixelClkFreq.setActive(!close, 0);
		btn_rawdump.setActive(!close, 0);
		btn_rawread.setActive(!close, 0);
		btn_rawwrite.setActive(!close, 0);
		ni_rawdata.setActive(!close, 0);
		ni_rawadrs.setActive(!close, 0);
		on_autoReadReg.setActive(!close, 0);
		on_autoRiteReg.setActive(!close, 0);

		lst_resolution.setActive(!close, 0);
        lst_testpattern.setActive(!close, 0);

		lst_agc.setActive(!close, 0);
        lst_blc.setActive(!close, 0);
        lst_adc.setActive(!close, 0);
        lst_digitalPregain.setActive(!close, 0);
        lst_analogGain.setActive(!close, 0);
		lst_awb.setActive(!close, 0);
		lst_aec.setActive(!close, 0);

		ni_aoiTop.setActive(!close, 0);
		ni_aoiWidth.setActive(!close, 0);
		ni_aoiLeft.setActive(!close, 0);
		ni_aoiHeight.setActive(!close, 0);

		// Speed and step size matter only under automatic exposure, so they stay disabled while
		// aec is 0.
		lst_aecspeed.setActive(!close && state.aec != 0, 0);
		lst_aecsteps.setActive(!close && state.aec != 0, 0);
		// Zoom is disabled at the 2592x1944 'q' resolution.
		lst_zoom.setActive(!close && state.resolution != 'q', 0);

        ni_hBlank.setActive(!close, 0);
        ni_vBlank.setActive(!close, 0);

        ni_agcGain.setActive(!close, 0);
        ni_redGain.setActive(!close, 0);
        ni_bluGain.setActive(!close, 0);
        ni_exposure.setActive(!close, 0);
        ni_awbThreshold.setActive(!close, 0);
        lst_awbSpeed.setActive(!close, 0);
        lst_awbStepSize.setActive(!close, 0);

        on_expMult50.setActive(!close, 0);
        on_expMult60.setActive(!close, 0);
        on_perMult50.setActive(!close, 0);
        on_perMult60.setActive(!close, 0);

		// Set panel automatically
		try {
		  // Runs on each card change through muiAction. It hides the exposure box while the
		  // communication tab is showing.
		  flp_panexp.setFlip(! card.getCurrentCardName().equals("Chan."));
		}
		catch (IllegalArgumentException ex) {
		  // No card
		}

		// The base class finishes enablement after the device-specific rules.
		super.setMuiDisable(state);
	}

	// ----------------------------
	// MUI to Device State
	// ----------------------------

	@Override
	protected void getMuiInput(CameraState genstate, Object src)
	{
		// Copies every widget variable into the state. The casts are needed because getTheVar
		// returns a general reference type.
		SiliconVideo5610State state = (SiliconVideo5610State) genstate;

		state.autoReadReg = on_autoReadReg.getTheVar().get();
		state.autoRiteReg = on_autoRiteReg.getTheVar().get();
		state.agcGain = ((RefDbl) ni_agcGain.getTheVar()).get();
		state.redGain = ((RefDbl) ni_redGain.getTheVar()).get();
		state.bluGain = ((RefDbl) ni_bluGain.getTheVar()).get();

		state.pixelClkFreq = ((RefDbl) ni_pixelClkFreq.getTheVar()).get();

        state.i2cadrs = ((RefInt) ni_i2cadrs.getTheVar()).get();
        state.hBlank = ((RefInt) ni_hBlank.getTheVar()).get();
        state.vBlank = ((RefInt) ni_vBlank.getTheVar()).get();
        state.awbThreshold = ((RefInt) ni_awbThreshold.getTheVar()).get();
		state.awbStepSize = lst_awbStepSize.getTheVar().get();
		state.awbSpeed = lst_awbSpeed.getTheVar().get();

		state.resolution = lst_resolution.getTheVar().get();
		state.testpattern = lst_testpattern.getTheVar().get();
		state.agc = lst_agc.getTheVar().get();
		state.blc = lst_blc.getTheVar().get();
		state.adc = lst_adc.getTheVar().get();
		state.digitalPregain = lst_digitalPregain.getTheVar().get();
		state.analogGain = lst_analogGain.getTheVar().get();
		state.awb = lst_awb.getTheVar().get();
		state.aec = lst_aec.getTheVar().get();
		state.aecspeed = lst_aecspeed.getTheVar().get();
		state.aecsteps = lst_aecsteps.getTheVar().get();
		state.zoom = lst_zoom.getTheVar().get();

		state.aoiLeft = ((RefInt) ni_aoiLeft.getTheVar()).get();
		state.aoiWidth = ((RefInt) ni_aoiWidth.getTheVar()).get();
		state.aoiTop = ((RefInt) ni_aoiTop.getTheVar()).get();
		state.aoiHeight = ((RefInt) ni_aoiHeight.getTheVar()).get();

		// Exposure is read here as displayed. Its alignment to the multiplier happens later in
		// setStateConstraints.
		state.exposure = ((RefDbl) ni_exposure.getTheVar()).get();

        // Passed information from a radio button
        if (src == on_expMult50) { state.expMult = on_expMult50.getTheVar().get();}
        // Only the member that raised the event supplies the value. Clicking 1/60 stores 60, and
        // then both buttons are updated to 60 so the 1/50 one no longer shows as chosen.
        if (src == on_expMult60) { state.expMult = on_expMult60.getTheVar().get();}
        if (src == on_expMult50 || src == on_expMult60) {
            on_expMult50.updateVar(state.expMult);  on_expMult60.updateVar(state.expMult);
        }

        if (src == on_perMult50) { state.perMult = on_perMult50.getTheVar().get();}
        if (src == on_perMult60) { state.perMult = on_perMult60.getTheVar().get();}
        // Same re-sync for the period multiplier pair.
        if (src == on_perMult50 || src == on_perMult60) {
            on_perMult50.updateVar(state.perMult);  on_perMult60.updateVar(state.perMult);
        }

		// The base class handles its own fields after the device fields are stored.
		super.getMuiInput(state,src);
	}

	@Override
	protected void setMuiInput(CameraState genstate)
	{
		// Pushes every state field into its widget, the reverse of getMuiInput, so both radio
		// pairs are refreshed from one field each.
		SiliconVideo5610State state = (SiliconVideo5610State) genstate;
 
        ni_i2cadrs.updateVar(state.i2cadrs);
		ni_pixelClkFreq.updateVar(state.pixelClkFreq);
 
        ni_agcGain.updateVar(state.agcGain);
        ni_redGain.updateVar(state.redGain);
        ni_bluGain.updateVar(state.bluGain);

		on_autoReadReg.updateVar(state.autoReadReg);
		on_autoRiteReg.updateVar(state.autoRiteReg);

		lst_resolution.updateVar(state.resolution);
		lst_testpattern.updateVar(state.testpattern);

		lst_agc.updateVar(state.agc);
		lst_blc.updateVar(state.blc);
		lst_adc.updateVar(state.adc);
		lst_digitalPregain.updateVar(state.digitalPregain);
		lst_analogGain.updateVar(state.analogGain);
		lst_awb.updateVar(state.awb);
		lst_aec.updateVar(state.aec);
		lst_aecspeed.updateVar(state.aecspeed);
		lst_aecsteps.updateVar(state.aecsteps);

		lst_zoom.updateVar(state.zoom);

        ni_hBlank.updateVar(state.hBlank);
        ni_vBlank.updateVar(state.vBlank);

        ni_aoiTop.updateVar(state.aoiTop);
        ni_aoiWidth.updateVar(state.aoiWidth);
        ni_aoiLeft.updateVar(state.aoiLeft);
        ni_aoiHeight.updateVar(state.aoiHeight);

        ni_exposure.updateVar(state.exposure);

        on_expMult50.updateVar(state.expMult);
        on_expMult60.updateVar(state.expMult);

        on_perMult50.updateVar(state.perMult);
        on_perMult60.updateVar(state.perMult);

       ni_awbThreshold.updateVar(state.awbThreshold);
       lst_awbSpeed.updateVar(state.awbSpeed);
       lst_awbStepSize.updateVar(state.awbStepSize);

		// Base fields are set after the device fields.
		super.setMuiInput(state);
	}

	@Override
	protected void setStateConstraints(Object source, CameraState genstate)
	{
		// Gains are snapped by a code round trip. For example, AGC 3.1 encodes to 0x19, which
		// decodes to 3.125, and blue 1.3 encodes to 147, which decodes to 1.296875.
		SiliconVideo5610State state = (SiliconVideo5610State) genstate;

        // AGC gain must be a legal value
        state.agcGain = codeToAgcGain(agcGainToCode(state.agcGain));

        // Red and blue gains must be a legal value
        state.bluGain = codeToRbGain(rbGainToCode(state.bluGain));
        // Red uses the same round trip as blue.
        state.redGain = codeToRbGain(rbGainToCode(state.redGain));

		// Constrain aoi for dimension change

        int aoiMaxWidth = 0;
        // An unrecognised resolution leaves both limits at 0.
        int aoiMaxHeight = 0;

        // The same size table is repeated in maxWidth and maxHeight, so all three must be kept in
        // step.
        switch (state.resolution) {
        		case 'q': aoiMaxWidth=2592; aoiMaxHeight=1944; break;
        		case 'h': aoiMaxWidth=320;  aoiMaxHeight=200;  break;
        		case 'v': aoiMaxWidth=640;  aoiMaxHeight=480;  break;
        		case 'x': aoiMaxWidth=1280; aoiMaxHeight=960;  break;
        }
 
        // The AOI is reset only when the limits change. Going from 'v' to 'x' sets the limits to
        // 1280x960 and the AOI to 0,0,1280,960.
        if (aoiMaxWidth == state.aoiMaxWidth && aoiMaxHeight == state.aoiMaxHeight) {
        }
        else {
	// Stores the new limits so that the next call sees no change.
	state.aoiMaxWidth = aoiMaxWidth; state.aoiMaxHeight = aoiMaxHeight;
	state.aoiLeft = 0; state.aoiTop = 0; state.aoiWidth = aoiMaxWidth; state.aoiHeight = aoiMaxHeight;
        }
 
        // Two passes. The first only moves the partner of the field just edited: editing top
        // shrinks height, and editing height pulls top up. The second enforces all four rules
        // whatever the source. Example with max height 480: top edited to 400 with height 200 gives
        // height 80, while height edited to 200 with top 400 gives top 280.
        for (int ii = 0; ii < 2; ++ii) {
 
        	// Constrain aoi once
        	if ((source == ni_aoiTop || ii > 0) && state.aoiTop + state.aoiHeight > state.aoiMaxHeight)
            		state.aoiHeight = state.aoiMaxHeight - state.aoiTop;
 
        	// Height edits move top, so a larger height keeps its value.
        	if ((source == ni_aoiHeight || ii > 0) && state.aoiTop + state.aoiHeight > state.aoiMaxHeight)
            		state.aoiTop = state.aoiMaxHeight - state.aoiHeight;
 
        	// Width follows the same rules. With max width 640, left edited to 600 with width 640
        	// leaves width 40.
        	if ((source == ni_aoiLeft || ii > 0) && state.aoiLeft + state.aoiWidth > state.aoiMaxWidth)
        		state.aoiWidth = state.aoiMaxWidth - state.aoiLeft;
 
        	if ((source == ni_aoiWidth || ii > 0) && state.aoiLeft + state.aoiWidth > state.aoiMaxWidth)
        		state.aoiLeft = state.aoiMaxWidth - state.aoiWidth;
        }

        // Align exposure with line time if multiplier
        if (state.expMult != 0) {
        	// The period is 10 for a multiplier of 50. The exposure constraints and a 0.01
        	// tolerance go to the inherited adjustToMultipleOfPeriod.
        	state.exposure = adjustToMultipleOfPeriod(state.exposure, 1000.0 / (state.expMult * 2), ni_exposure.getConstraints(), 0.01);
        }

		super.setStateConstraints(source, state);
	}

	// Setup Constraints that change with global settings
	@Override
	protected void setMuiConstraints(Object source, CameraState genstate)
	{
		// A null source means a full refresh, so both blocks below run.
		SiliconVideo5610State state = (SiliconVideo5610State) genstate;

		// Update the exposure control whenever the multiplier or the period changes
        if (source == null || source.equals(on_expMult50) || source.equals(on_expMult60)) {
            if (state.expMult != 0) {
            	// The step object is replaced only when its type must change, so repeated
            	// multiplier events keep the existing one.
            	if (!(ni_exposure.getIncDec() instanceof MoiIncDecDblTime)) {
					// Uses the same half-cycle period as setStateConstraints, 10 for 50 and about
					// 8.333 for 60.
					double itime = 1000.0 / (state.expMult * 2);
              		ni_exposure.setIncDec(new MoiIncDecDblTime(itime));
                }
            }
            else {
            	// With no multiplier, the exposure steps fall back to plain steps of 1.0.
            	if (ni_exposure.getIncDec() instanceof MoiIncDecDblTime)
            		ni_exposure.setIncDec(new MoiIncDecDbl(1.0));
            }
		}

        // Constrain exposure according to hBlanking, vBlanking, aoiHeight, and resolution
        if (source == null || source.equals(ni_hBlank) || source.equals(ni_vBlank) || source.equals(lst_resolution)
        		|| source.equals(ni_aoiHeight) || source.equals(ni_pixelClkFreq)) {
	  		double loExpTime = 0.0;
      		// The upper bound is one frame period. At VGA with a 24 pixel clock and no blanking,
      		// the line period is 34 and the frame rate is 1e6/(34*490), about 60.02, so the bound
      		// is about 16.66. An unrecognised resolution gives a rate of 0.0, which makes the
      		// bound infinite.
      		double hiExpTime = 1000.0 / infoFrameRate(state);
      		// The constraint also receives 'i' and aoiHeight-1.
      		ni_exposure.setConstraintsAndFix(new MoiConstraintDblTime(loExpTime, hiExpTime, 'i', state.aoiHeight-1));
      		// The state is clamped too, since changing the constraint does not alter the stored
      		// exposure.
      		state.exposure = Math.min(hiExpTime, Math.max(loExpTime, state.exposure));     // ensure within range
        }

		super.setMuiConstraints(source, state);
	}

	// ----------------------------
	// States
	// ----------------------------

	@Override
	protected void camResetToState(CameraState genstate) 
		throws SerialControlException
	{ 
		// Sends 0x80 to register 0x12 straight to the serial control (output null), then replaces
		// the state with defaults. Bit 7 does not overlap the resolution and test pattern bits
		// that camUploadState puts in the same register.
		SiliconVideo5610State state = (SiliconVideo5610State) genstate;

		// notifee may be null, so the reset notice is optional.
		if (notifee != null)
			notifee.muiAction(this, "Camera Reset", null);

		// The exception is rebuilt with a formatted message while keeping its code.
		try { send(null, 0x12, (byte) 0x80); } catch (SerialControlException ex) 
			{ throw new SerialControlException(ex.code, errorMessage(ex.getMessage(), "")); }
		// copy takes source first, so a fresh default state overwrites the live one.
		state.copy(new SiliconVideo5610State(),state);

		super.camResetToState(state);
	}

	// ----------------------------
	// Upload state to camera 
 	// ----------------------------

	@Override
	protected boolean camUploadDataStream(byte[] bytes)
		throws SerialControlException
	{
		// Reads the bytes as register/value pairs. The register byte is masked to 0..255, and a
		// trailing odd byte or an empty array sends nothing.
		for (int ii = 0; ii +1 < bytes.length; ii+=2)
			send(null,bytes[ii+0] & 0xff,bytes[ii+1]);

		// Reports success unless send throws.
		return true;
	}

	@Override
	protected int camUploadState(OutputStream output, CameraState genstate, CameraState oldgenstate)
	    throws SerialControlException
	{
		// A null oldstate makes every group below send. Otherwise each group is sent only when one
		// of its fields changed.
		SiliconVideo5610State state = (SiliconVideo5610State) genstate;
		SiliconVideo5610State oldstate = (SiliconVideo5610State) oldgenstate;

		// ---------- General Controls

        // ADC black level calibration
        if (oldstate == null || state.adc            != oldstate.adc) 
		send(output, 0x0F, (byte) (0x42 | state.adc)      );

        // Digital black level control
        if (oldstate == null || state.blc            != oldstate.blc) 
		send(output, 0x44, (byte) (0 | ((state.blc & 1) << 7))       );

        // Analog Gain
		if (oldstate == null || state.analogGain != oldstate.analogGain) 
		send(output, 0x38, (byte) (0x12 | ((state.analogGain & 1) << 7))       );

        // Digital pregain
		if (oldstate == null || state.digitalPregain != oldstate.digitalPregain) 
		send(output, 0x0C, (byte) (0x08 | (state.digitalPregain << 4))       );


        // AOI Settings  (Note these are in half-pixels)

		if (oldstate == null || state.aoiLeft != oldstate.aoiLeft || state.aoiTop != oldstate.aoiTop || state.aoiWidth != oldstate.aoiWidth || state.aoiHeight != oldstate.aoiHeight || state.awbThreshold != oldstate.awbThreshold)  {
			// Coordinates are halved and offset. For VGA with left 0 and width 640, hStart = 0xA6
			// = 166 and hStop = 320 + 166 = 486. Resolution 'x' uses offset 0x86 instead.
			int hStart = state.aoiLeft / 2 + (state.resolution == 'x'? 0x86 : 0xA6) ;
			int vStart = state.aoiTop / 2 + 0x02;
			int hStop  = (state.aoiLeft + state.aoiWidth) / 2 + (state.resolution == 'x'? 0x86 : 0xA6) ;
			int vStop  = (state.aoiTop + state.aoiHeight) / 2 + 0x02;

			// 0x17 and 0x18 take bits 3-10 of start and stop, and 0x32 packs the low 3 bits
			// of each (start in bits 0-2, stop in bits 3-5). For the example above: 0x17 = 166>>3 = 0x14,
			// 0x18 = 486>>3 = 0x3C, 0x32 = 6 | 6<<3 = 0x36.
			send(output, 0x17, (byte) ((hStart >> 3) & 0xFF) );
            // The >> 3 keeps bits 3-10, and the byte cast drops anything above.
            send(output, 0x18, (byte) ((hStop  >> 3) & 0xFF) );
            send(output, 0x32, (byte) ((hStart & 0x07) | ((hStop & 0x07) << 3)) );

			// Vertical uses a 2-bit split. For VGA with top 0 and height 480, vStart = 2 and vStop
			// = 242, so 0x19 = 0x00 and 0x1A = 242>>2 = 0x3C.
			send(output, 0x19, (byte) ((vStart >> 2) & 0xFF) );
            send(output, 0x1A, (byte) ((vStop  >> 2) & 0xFF) );
			// Low bits 2 and 2<<2 give 0x0A, and the AWB threshold fills bits 4-7. This is why a
			// threshold change re-sends the whole AOI group.
			send(output, 0x03, (byte) ((vStart & 0x03) | ((vStop & 0x03) << 2) | (state.awbThreshold << 4)) );
		}
 
		// ---------- AEC Controls and Gain ---------------

		if (oldstate == null || state.agcGain != oldstate.agcGain) 
        send(output, 0x00, (byte) agcGainToCode(state.agcGain));           

		// Blue goes to register 0x01 and red to register 0x02, both as rbGainToCode values.
		if (oldstate == null || state.bluGain != oldstate.bluGain) 
        send(output, 0x01, (byte) rbGainToCode(state.bluGain));           

		if (oldstate == null || state.redGain != oldstate.redGain) 
        send(output, 0x02, (byte) rbGainToCode(state.redGain));           

		// Resolution and Test Pattern
		if (oldstate == null || state.resolution != oldstate.resolution || state.testpattern != oldstate.testpattern) {
            // Test pattern sets value 2. The resolution bits then add 0x10, 0x00, 0x20 or 0x40.
            byte resolution = (byte) (state.testpattern != 0 ? 2 : 0);
            switch (state.resolution) {
            case 'h': resolution |= 0x10; break;
            case 'q': resolution |= 0x00; break;
            case 'v': resolution |= 0x20; break;
            case 'x': resolution |= 0x40; break;
            }
		    // Bit 7 stays clear here, so this write does not trigger the reset that
		    // camResetToState sends.
		    send(output, 0x12, resolution);
		}
 
		// Automatic gain, white balance and exposure control
		if (oldstate == null || state.agc != oldstate.agc || state.awb != oldstate.awb || state.aec != oldstate.aec 
						|| state.aecspeed != oldstate.aecspeed || state.aecsteps != oldstate.aecsteps) 
		send(output, 0x13, (byte)  
			((byte) 0 | (state.agc << 2)   // Gain control
                              | (state.awb << 1)   // White balance
                              | (state.aec << 0)   // Auto Exposure Control
                              | (state.aecspeed << 7)
                              | (state.aecsteps << 6) 
		) );

		// Register 0x04 holds the exposure low bits together with AWB speed and step size, so a
		// change to either AWB field re-sends the exposure.
		if (oldstate == null || state.exposure != oldstate.exposure || state.awbStepSize != oldstate.awbStepSize || state.awbSpeed != oldstate.awbSpeed){
		// Exposure becomes a whole number of line periods. Exposure 10 with a line period of 34
		// gives round(294.1) = 294.
		int expTime = IntX.round(state.exposure * 1000.0 / infoLinePeriod(state));
        // The low three bits of 294 are 6.
        send(output, 0x04,   (byte) ((expTime &  0x00007) | (state.awbSpeed << 4) | (state.awbStepSize << 6)));  // AWB speed, step size and exposure 3 lsb bits
        // Bits 3-10: 294 >> 3 = 36 = 0x24. The byte cast drops higher bits.
        send(output, 0x10,   (byte) (expTime >> 3));  // 8 bits of exposure time
        // Bits 11-16 are masked to six bits. For 294 they are 0.
        send(output, 0x45,   (byte) ((expTime >> 11)  & 0x003f)); // 6 bits of exposure time
        }

		if (oldstate == null || state.zoom != oldstate.zoom) 
		send(output, 0x16, (byte) ((byte) 0x00 | (state.zoom << 3)) );  


		if (oldstate == null || state.vBlank != oldstate.vBlank || state.hBlank != oldstate.hBlank) {
		// Sending hBlank and both vBlank bytes together keeps the pair consistent. vBlank 300
		// sends 0x01 to 0x2E and 0x2C to 0x2D.
		send(output, 0x2B, (byte) state.hBlank);
        send(output, 0x2E, (byte) ((state.vBlank >> 8) & 0x00FF));
        send(output, 0x2D, (byte) ((state.vBlank >> 0) & 0x00FF));
		}

		// The base upload runs last, and its result is returned.
		return super.camUploadState(output, state, oldstate);
	}

	/**
	 * Writes a prepared byte array to the stream, or gives it to the notifee when there is no
	 * stream.
	 */
	private void send(OutputStream output, byte[] gdata)
		throws SerialControlException
	{
		if (output != null)
		    try {
		    	output.write(gdata);
		    }
		    catch(IOException ex) {
    			// I/O failures become SerialControlException with code -22.
    			throw new SerialControlException(-22, errorMessage(SerialControlException.mesgIO, ex.getMessage(), ""));
		    }
		else
			notifee.muiAction(this, gdata, null);
	}

	/**
	 * data must hold register/value pairs. An odd length reaches past the end of the array on its
	 * last pair.
	 */
	private void send(OutputStream output, int register, byte[] data)
		throws SerialControlException
	{
 		for (int ii = 0; ii < data.length; ii+=2)
			send(output, data[ii], data[ii+1]);
	}

	/**
	 * A stream receives the register then the value, each as one byte. Without a stream, the write
	 * is logged and sent as an ioctl write to the register.
	 */
	private void send(OutputStream output, int register, byte data)
		throws SerialControlException
	{
		if (output != null)
		    try {
  		    	// OutputStream.write(int) keeps only the low 8 bits, so sign extension of the byte
  		    	// cast has no effect.
  		    	output.write((byte) register);
		    	output.write(data);
		    }
		    catch(IOException ex) {
    			throw new SerialControlException(-22, errorMessage(SerialControlException.mesgIO, ex.getMessage(), ""));
		    }
		else {
		    try {
				byte[] dt = new byte[] { data };
				// The write is logged before it is sent, so a failed write still appears in the
				// log.
				logIoctlWrite((byte)register,dt);
		    	rs232.ioctlwrite(register, dt);  
		    }
			catch(SerialControlException  ex) {
				throw new SerialControlException(ex.code, errorMessage(ex.getMessage(), "", ""));
			}
		}
	}

	/**
	 * Selects the register by writing its index to 0x20, then reads one byte. The result is
	 * unsigned 0..255, so a read of 0xF0 returns 240, not -16.
	 */
	private int query(int register)
		throws SerialControlException
	{
		try {
			// Select the register to read
			byte[] index = new byte[] { (byte)register };
			logIoctlWrite((byte)0x20,index);
			rs232.ioctlwrite(0x20, index);
														  
			// Read its value
			byte[] dt = new byte[] { 0 };
	    	rs232.ioctlread(register, dt);
			logIoctlRead((byte)register,dt);
			return dt[0] & 0xff;
		}
	    catch(SerialControlException ex) {
			throw new SerialControlException(ex.code, errorMessage(ex.getMessage(), "", ""));
	    }
	}

	// -------------------------------------
	// MuiListener methods 
	// -------------------------------------

	@Override
	public void muiAction(Object src, Object val, Object unit)
	{
		// Raw register events are handled here and return early. Any other event stores its input
		// and goes to the base muiAction1.
		SiliconVideo5610State state = (SiliconVideo5610State) this.state;

		if (src == card) {
			// A card change re-runs setMuiDisable, which also flips the exposure box.
			setMuiDisable(state);
		}
		else if (src ==  btn_rawdump) {
		    try {
				// The first failed query ends the dump. Its error is posted, and registers logged
				// before it stay logged.
				for (int ii = 0; ii <= 255; ++ii) {
					logIoctlDump((byte)ii, new short[] { (short) query(ii) });
				}
		    }
			catch(SerialControlException ex) {
				MuiSystem.theErrorLog.post(this,ex);
			}
		    return;
		}
		else if (src == btn_rawread || (src == ni_rawadrs && state.autoReadReg != 0)) {
		    try {
				ni_rawdata.updateVar(query(((RefInt) ni_rawadrs.getTheVar()).get()));
		    }
			catch(SerialControlException ex) {
				MuiSystem.theErrorLog.post(this,ex);
			}
		    return;
		}
		else if (src == btn_rawwrite || (src == ni_rawdata && state.autoRiteReg != 0)) {
		    try {
				// ni_rawdata is limited to 0..255, so the byte cast does not lose any set bit.
				send(null, ((RefInt) ni_rawadrs.getTheVar()).get(),(byte)((RefInt)ni_rawdata.getTheVar()).get());  
		    }
			catch(SerialControlException ex) {
				MuiSystem.theErrorLog.post(this,ex);
			}
		    return;
		}
		else if (src == ni_rawdata || src == ni_rawadrs) {
			return; // Nothing to upload, yet
		}
	    else {
			// The input must be stored before muiAction1 runs so that the base class sees the new
			// value.
			if (src instanceof MuiInput) // Must save this first
	 			getMuiInput(src);

			super.muiAction1(src,val); // send it
		}

	}
	
	// ----------------------------
	// Accessors
	// ----------------------------

	public void setState(SiliconVideo5610State state1)
	{
		// An equal state is ignored, which avoids a redundant update.
		if (state.equals(state1))
			return;

		// copy takes source first, so this overwrites the live state with state1 before the base
		// update.
		state1.copy(state1, state);
		super.setCameraState(state);
	}

	public SiliconVideo5610State getState()
	{
		// Returns a clone so that callers cannot change the live state.
		return (SiliconVideo5610State) state.clone();
	}

    // -------------------------------------
    // Frame rate determination
    // -------------------------------------																																												

    double infoLinePeriod(CameraState genstate)
    {
		// Line period is the active pixels plus hBlank over the pixel clock. VGA with hBlank 0 at
		// clock 24 gives 816/24 = 34. pixelPeriod is 1, so it does not change the result.
		SiliconVideo5610State state = (SiliconVideo5610State) genstate;
        int pixelPeriod = 1;
        switch (state.resolution) {
				// The active pixel counts per line are 3000, 408, 816 and 1632.
				case 'q': return (3000 + state.hBlank) * pixelPeriod / state.pixelClkFreq;
				case 'h': return (408 + state.hBlank) * pixelPeriod / state.pixelClkFreq;
				case 'v': return (816 + state.hBlank) * pixelPeriod / state.pixelClkFreq;
				case 'x': return (1632 + state.hBlank) * pixelPeriod / state.pixelClkFreq;
				// An unrecognised resolution yields 0.0, which infoFrameRate then meets in its own
				// default.
				default: return 0.0;
        }
    }

    // All frame rate calculation is done in infoFrameRate()
    double infoFrameRate(CameraState genstate)
    {
		// Frame rate is 1e6 over the line period times the lines, where lines are the active count
		// plus vBlank. camUploadState also converts exposure to lines through the line period,
		// scaled by 1000.
		SiliconVideo5610State state = (SiliconVideo5610State) genstate;
        double linePeriod = infoLinePeriod(state);
        switch (state.resolution) {
				// The active line counts are 2000, 210, 490 and 980.
				case 'q': return 1e6 / ((linePeriod) * (state.vBlank + 2000));
				case 'h': return 1e6 / ((linePeriod) * (state.vBlank + 210));
				case 'v': return 1e6 / ((linePeriod) * (state.vBlank + 490));
				case 'x': return 1e6 / ((linePeriod) * (state.vBlank + 980));
				default: return 0.0;
        }
    }

	/**
	 * Five ranges of 16 indices each.
	 */
	private final int agcGainIndices()
	{
	    return 80;
	}

    /**
     * Indices run linearly through five ranges whose step doubles each time: 1/16 from 1, 1/8 from
     * 2, 1/4 from 4, 1/2 from 8 and 1 from 16. Index 20 is 2.5 and index 79 is 31.0.
     */
    private double indexToAgcGain(int code)
    {
    	int xx = code;
        if (xx <= 15)
			return 1.0 + xx / 16.0;
        else if (xx <= 31)
			return 2.0 + (xx - 16)/ 8.0;
        else if (xx <= 47)
			return 4.0 + (xx - 32)/ 4.0;
        else if (xx <= 63)
			return 8.0 + (xx - 48)/ 2.0;
        else
			return 16 + (xx - 64);
    }

    /**
     * A code is a mantissa 1 + n/16 in the low nibble, and each of bits 4-7 doubles it. 0x19 is (1
     * + 9/16)*2 = 3.125, and 0xFF is 1.9375*16 = 31.0.
     */
    private double codeToAgcGain(int code)
    {
    	double val = 1.0 + (code & 0x0F) / 16.0;
        if ((code & 0x10) != 0) val *= 2.0;
        if ((code & 0x20) != 0) val *= 2.0;
        if ((code & 0x40) != 0) val *= 2.0;
        if ((code & 0x80) != 0) val *= 2.0;
        return val;
    }


    /**
     * Halves the gain until it drops below 2, at most four times, and sets bit 4, 5, 6 or 7 for
     * each halving. The rest is rounded into the low nibble. For 31.0, four halvings leave 1.9375,
     * which gives code 0xFF.
     */
    private int agcGainToCode(double agcGain)
    {
    	int code = 0;
        double gain = agcGain;
        // Each halving of the gain sets the next doubling bit, starting at bit 4
        for (int ii = 0; ii < 4 && !(gain < 2.0); ii++) {
        	gain /= 2.0;
        	code |= 1 << (ii + 4);
        }
        // Rounding can carry into bit 4. Gain 1.97 rounds to 16, giving code 0x10, which decodes
        // to 2.0.
        code |= IntX.round((gain-1.0) * 16.0); 
        return code;
    }

    /**
     * Inverse of indexToAgcGain, so 2.5 returns 16 + round(0.5*8) = 20. Index and code differ: 2.5
     * is index 20 but code 0x18.
     */
    private int agcGainToIndex(double val)
    {
    	if      (val < 2.0)  return  0  +  IntX.round((val-1.0)   *  16.0);
        else if (val < 4.0)  return  16 +  IntX.round((val-2.0)   *   8.0);
        else if (val < 8.0)  return  32 +  IntX.round((val-4.0)   *   4.0);
        else if (val < 16.0) return  48 +  IntX.round((val-8.0)   *   2.0);
        else                 return  64 +  IntX.round((val-16.0));
    }

	/**
	 * Fills one entry per index 0..79 through indexToAgcGain, so the table is ascending and ends
	 * at 31.0.
	 */
	private double[] buildAgcGainList() {
        double gain[] = new double[agcGainIndices()];
        for (int jj=0; jj<agcGainIndices(); jj++)
            gain[jj] = indexToAgcGain(jj); 
        return gain;
    }

    /**
     * Index 127 is unity. Above it the gain grows by 1/64 per index, and below it the gain is the
     * reciprocal of the same growth, so index 63 is 0.5 and index 191 is 2.0.
     */
    private double indexToRbGain(int code)
    {
        if (code < 128)
			return 1.0 / (1.0 + (127 - code) / 64.0);
        else
			return 1.0 + (code - 127)/64.0;
    }

	private final int rbGainIndices()
	{
	    // Indices 0..254 are built, so the top gain is 1 + 127/64.
	    return 255;
	}
    
    /**
     * Inverse of indexToRbGain. 0.5 returns 127 - round(32/0.5) = 63.
     */
    private int rbGainToIndex(double rbGain)
    {
        if (rbGain >= 1.0)  return 127 + IntX.round((rbGain-1.0) * 64.0);
        else  return 127 - IntX.round((64.0 * (1.0-rbGain)) / rbGain);
    }

    /**
     * Gains of 1.0 or more set bit 7 and store round((g-1)*64) below it, so 1.5 gives 160 (0xA0)
     * and the top table gain gives 255. Smaller gains store the magnitude round(64(1-g)/g), which
     * is 64 for 0.5, passed through ByteX.bitReverse, shifted right one place and masked to seven
     * bits.
     */
    private int rbGainToCode(double rbGain)
    {
        if (rbGain >= 1.0)  return  128 + IntX.round((rbGain-1.0) *  64.0);
        else return (ByteX.bitReverse((byte)IntX.round((64.0 * (1.0-rbGain)) / rbGain)) >> 1) & 0x7f;
    }

    /**
     * Decodes what rbGainToCode produced. With bit 7 set, 0xA0 gives 1 + 32/64 = 1.5. Otherwise
     * the seven bits go back through ByteX.bitReverse and the reciprocal form is applied.
     */
    private double codeToRbGain(int mb)
    {
        if ((mb & 0x80) != 0)  return  1.0 + (mb & 0x7f) /  64.0;
        else return 1.0 / (1.0 + ByteX.bitReverse((byte)(mb << 1)) /  64.0);
    }

    /**
     * Fills one entry per index 0..254, so entry 0 is the smallest gain and entry 254 the largest.
     */
    private double[] buildRbGainList() {
        double gain[] = new double[rbGainIndices()];
        for (int jj=0; jj<rbGainIndices(); jj++)
            gain[jj] = indexToRbGain(jj);

        return gain;
    }
    
    /**
     * Same widths as the switch in setStateConstraints, with 0 for an unrecognised resolution.
     */
    private int maxWidth(SiliconVideo5610State state) {
        switch (state.resolution) {
		case 'q': return 2592;
		case 'h': return 320;
		case 'v': return 640;
		case 'x': return 1280;
		default:  return 0;
        }
    }
    
    /**
     * Same heights as the switch in setStateConstraints.
     */
    private int maxHeight(SiliconVideo5610State state) {
        switch (state.resolution) {
		case 'q': return 1944;
		case 'h': return 200;
		case 'v': return 480;
		case 'x': return 960;
		default: return 0;
        }
    }
}
