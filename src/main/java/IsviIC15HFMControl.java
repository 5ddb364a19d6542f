/*
 * Builds a tabbed Swing panel whose inputs are bound to the fields of an IsviIC15HFMState, and
 * turns that state into register writes over a serial link using 9-byte STX/ETX frames. The
 * constructor creates every input, groups them into cards and copies the starting values into the
 * shared state. The overridden hooks move values from widgets to state (getMuiInput) and back
 * (setMuiInput), enforce limits (setStateConstraints, setMuiConstraints) and set which inputs are
 * enabled (setMuiDisable). camUploadState compares the new state with the previous one and sends
 * only the register groups that changed, either live through rs232 or into an OutputStream.
 * camDownloadDataStream rebuilds the state from a stream of such frames.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Serial control panel for one camera. Its inputs write straight into the inherited state object,
 * and its upload and download routines translate that state to and from register frames.
 */
class IsviIC15HFMControl extends CameraControlRS232 {
		
    /**
     * Tabbed container of the setting panels. Its current card name decides whether the exposure
     * box is shown, and harvestCameraSettings walks its components by index.
     */
    MuiCard card;

    /**
     * Read-only fields. camDownloadID fills them, and setMuiDisable never makes them editable.
     */
    MuiNumInput ni_sensorVersion;
    MuiNumInput ni_temp;

    MuiNumInput ni_offset;
    MuiNumInput ni_afeGain;
    MuiNumInput ni_digGain;
    MuiNumInput ni_dnGain;
    MuiListInput lst_testPattern;

    /**
     * Value 1 or 0, sent as the run or stop command on address 0xff.
     */
    MuiListInput lst_run;
    /**
     * Both hold 257 (disabled) or 514 (2×2). setStateConstraints never leaves both enabled at
     * once.
     */
    MuiListInput lst_binning;
    MuiListInput lst_subsample;

    MuiNumInput ni_exposure;

    MuiNumInput ni_aoiTop;
    MuiNumInput ni_aoiWidth;
    MuiNumInput ni_aoiLeft;
    MuiNumInput ni_aoiHeight;

    MuiListInput lst_muxGain;
    MuiListInput lst_sensorMode;
    MuiListInput lst_strobeMode;
    MuiListInput lst_strobePolarity;
    MuiListInput lst_trigPolarity;
    MuiListInput lst_trigSource;
    MuiListInput lst_expSource;
    MuiListInput lst_clOutput;

    /**
     * Two of these toggles change other controls: on_rawgain picks the gain panel and the gain
     * register scheme, and on_aoiMax forces a full-frame AOI and locks the four AOI fields.
     */
    MuiOnInput on_dpcEnable;
    MuiOnInput on_prnuEnable;
    MuiOnInput on_wbEnable;
    MuiOnInput on_mirror;
    MuiOnInput on_rawgain;
    MuiOnInput on_aoiMax;
    
    /**
     * Index 0 is red, 1 is green and 2 is blue. This is the order written to registers 0x07, 0x08
     * and 0x09.
     */
    MuiNumInput[] ni_wbRGB;
    /**
     * flp_panexp shows the exposure box or an empty panel; flp_pangain shows the raw gain panel or
     * the dn gain panel.
     */
    MuiFlip flp_panexp;
    MuiFlip flp_pangain;


    String cameraModel;
    SerialControl rs232;
    CameraIoctl ioctl;
    /**
     * The constructor sets exactly one of these two flags, from whether the model name contains
     * "-C".
     */
    boolean isMono = false;
    boolean isColor = false;
    
    /**
     * Frame delimiters used by send and query1. query1 checks bytes 0 and 8 of the reply against
     * the same values.
     */
    final byte STX = 0x02;
    final byte ETX = 0x03;

    public IsviIC15HFMControl( 
	MuiInputee parent,
	IsviIC15HFMState state,
	SerialControlParms parms,
	String name,
	String cameraModel,
	SerialControl rs232,
	String cameraClassName,
	int flags,
	CameraIoctl ioctl)
    {
	super(
	  parent, state, name, parms, 
	  14527,
	  "NoMinUpDown,NoFullUpDown", rs232);
	int i;
	this.cameraModel = cameraModel;
	this.rs232 = rs232;
	this.ioctl = ioctl;

	// fix parameters.
	
	parms.baud   = 9600;
	parms.bits   = 8;
	parms.parity = 110;
	parms.stopbits = 10;
	parms.flow   = 0;
	// The passed serial settings are overwritten with fixed values before the port parameter
	// widget receives them, so the caller's values are always replaced.
	pck_rs232parm.setParms(parms);

		// adjust for camera model
	
	state.fixForModel(cameraModel);
	// Color models get binning forced to 257 here, before any widget reads the state.
	// setStateConstraints and setMuiDisable keep it that way afterwards.
	if (cameraModel.indexOf("-C")>=0) {
	    isColor = true;
	    if (state.binning != 257) {
		state.binning = 257;
	    }
	} else {
	    isMono = true;
	}

	MoiFrases fr = new MoiFrases(getClass());
	
	// tips
	
	String tipRef = "See the ISVI camera's manual for more information.";
	String tipAdj = "Adjustment of the camera's operating mode.";
	String tipInf = "Status, as reported by the camera.";
	String tipID  = "Identification, as reported by the camera.";

	// info
	
	ni_sensorVersion = new MuiNumInput(
	  this, fr, "Sensor Version", null,
	  new RefIntVar(state.sensorVersion),
	  null,
	  new MoiStrLong(10),
	  null,
	  MuiStyle.intWidth, false, 3);
      ni_sensorVersion.setTip(fr, tipInf + "  " + tipRef);

	// info
	
	ni_temp = new MuiNumInput(
	  this, fr, "Camera Temp.", null,
	  new RefDblVar(state.temp),
	  null,
	  new MoiStrDblTemp(1, MuiStyle.intWidth, 1),
	  null,
	  MuiStyle.intWidth, 3);
	
	// general
	
	lst_testPattern = new MuiListInput(
	  this, new RefIntVar(state.testPattern), fr, "Test Pattern", MuiStyle.intWidth, true,
	  0);
	// The item values are written unchanged to register 0xd2, and read back from it unchanged.
	lst_testPattern.addItem(fr, "Disabled",  0);
	lst_testPattern.addItem(fr, "Pattern #1",  4);
	lst_testPattern.addItem(fr, "Pattern #2",  5);
	lst_testPattern.addItem(fr, "Pattern #3",  6);
	lst_testPattern.addItem(fr, "Pattern #4",  7);
	lst_testPattern.fixVar();
	lst_testPattern.setTip(fr, tipAdj + "  " + tipRef);
	
	lst_run = new MuiListInput(
	  this, new RefIntVar(state.run), fr, "Power Mode", MuiStyle.intWidth, true,
	  0);
	// Value 1 selects command 0x14 and value 0 selects 0x18 in camUploadState.
	lst_run.addItem(fr, "Camera RUN",  1);
	lst_run.addItem(fr, "Camera STOP",  0);
	lst_run.fixVar();
	lst_run.setTip(fr, tipAdj + "  " + tipRef);
	
	// gain and offset
	
	ni_offset = new MuiNumInput(
	  this, fr, "Black Level", null,
	  new RefIntVar(state.offset),
	  new MoiConstraintLong(0L, 255L),
	  new MoiStrLong(10),
	  new MoiIncDecLong(1L),
	  MuiStyle.intWidth,
	  -732889088);
	// The 0..255 range keeps the value inside the low byte that camUploadState ORs with 0x45 << 8
	// for register 0x4a.
	ni_offset.setTip(fr, tipAdj + "  " + tipRef);
	
	// The 1..130 range is a row number into gainValueControl: dnGain n uses entries (n-1)*2 and
	// (n-1)*2+1, so dnGain 3 uses entries 4 and 5.
	ni_dnGain = new MuiNumInput(
	  this, fr, "Gain", null,
	  new RefIntVar(state.dnGain),
	  new MoiConstraintLong(1L, 130L),
	  new MoiStrLong(10),
	  new MoiIncDecLong(1L),
	  MuiStyle.intWidth,
	  -732889088);
	ni_dnGain.setTip(fr, tipAdj + "  " + tipRef);
	ni_dnGain.setUnits(fr, "dn");
	
	// Bounded by the first and last gainlist entries and stepped through the list. camUploadState
	// maps the value to the index of the nearest list entry.
	ni_afeGain = new MuiNumInput(
	  this, fr, "AFE Gain", null,
	  new RefDblVar(state.afeGain),
	  new MoiConstraintDbl(gainlist[0], gainlist[gainlist.length-1], 'i', 100),
	  new MoiStrDbl(102, 2, MuiStyle.intWidth),
	  new MoiIncDecDblList(gainlist),
	  MuiStyle.intWidth,
	  -1001324544);
	ni_afeGain.setTip(fr, tipAdj + "  " + tipRef);

	// Slider positions on a 0..100 scale for the span 1.0 to 2.72. The scale factor is 100/1.72 ≈
	// 58.14, so the labels land at 0, round(0.3*58.14)=17, round(0.9*58.14)=52, and 100-1=99 for
	// the last one.
	int[] gainTickVals = { 0, 0, 0, 0 };
	String[] gainTickLabels = { "1", "1.3", "1.9", "2.72" };
	Color[] gainTickColor = { null, null, null, null };
	gainTickVals[0] = IntX.round(0 * (100.0/(2.72-1.0)));
	gainTickVals[1] = IntX.round((1.3-1.0) * (100.0/(2.72-1.0)));
	gainTickVals[2] = IntX.round((1.9-1.0) * (100.0/(2.72-1.0)));
	gainTickVals[3] = IntX.round((2.72-1.0) * (100.0/(2.72-1.0))) - 1;
	ni_afeGain.getScrollPot().setTicks(gainTickVals, gainTickLabels, gainTickColor);
	ni_afeGain.setUnits(fr, "x");
	
	// The value has 7 fraction bits in register 0x4b. The range runs from 1/128 ≈ 0.0078 to
	// 4095/128 ≈ 31.99.
	ni_digGain = new MuiNumInput(
	  this, fr, "Digital Gain", null,
	  new RefDblVar(state.digGain),
	  new MoiConstraintDbl(fromFixedPoint(1, 7), fromFixedPoint(4095, 7)),
	  new MoiStrDbl(102, 2, MuiStyle.intWidth),
	  new MoiIncDecDbl(0.1),
	  MuiStyle.intWidth,
	  -732889088);
	ni_digGain.setTip(fr, tipAdj + "  " + tipRef);

	// The values 1, 2 and 4 are the only ones the mux switch in camUploadState recognises.
	lst_muxGain = new MuiListInput(
	  this, new RefIntVar(state.muxGain), fr, "MUX Gain", MuiStyle.intWidth, true,
	  0);
	lst_muxGain.addItem(fr, "1.0 (x)",  1);
	lst_muxGain.addItem(fr, "2.0 (x)",  2);
	lst_muxGain.addItem(fr, "4.0 (x)",  4);
	lst_muxGain.fixVar();
	lst_muxGain.setTip(fr, tipAdj + "  " + tipRef);
	
	// more general
	
	ni_exposure = new MuiNumInput(
	  this, fr, "Exposure", null,
	  new RefDblVar(state.exposure),
	  null,
	  new MoiStrDblTime(102, 3, MuiStyle.intWidth, 7, 2, 2),
	  new MoiIncDecDbl(1.0),
	  MuiStyle.intWidth,
	  -732889088);
	// No bounds are set here. setMuiConstraints installs them once the pixel clock is known from
	// the output format.
	ni_exposure.setTip(fr, tipAdj + "  " + tipRef);
	
	lst_sensorMode = new MuiListInput(
	  this, new RefIntVar(state.sensorMode), fr, "Sensor Mode", MuiStyle.intWidth, true,
	  0);
	// The same three IntX.CC codes are compared in setMuiDisable, camUploadState and
	// camDownloadDataStream. A new mode must be handled in all three.
	lst_sensorMode.addItem(fr, "Live - Rolling", IntX.CC(102, 111));
	lst_sensorMode.addItem(fr, "Free Run", IntX.CC(102, 114));
	lst_sensorMode.addItem(fr, "External Sync", IntX.CC(120, 115));
	lst_sensorMode.fixVar();
	lst_sensorMode.setTip(fr, tipAdj + "  " + tipRef);
	
	lst_strobeMode = new MuiListInput(
	  this, new RefIntVar(state.strobeMode), fr, "Strobe Mode", MuiStyle.intWidth, true,
	  0);
	lst_strobeMode.addItem(fr, "Master",  109);
	lst_strobeMode.addItem(fr, "Slave",  115);
	lst_strobeMode.fixVar();
	lst_strobeMode.setTip(fr, tipAdj + "  " + tipRef);
	
	lst_strobePolarity = new MuiListInput(
	  this, new RefIntVar(state.strobePolarity), fr, "Strobe Polarity", MuiStyle.intWidth, true,
	  0);
	lst_strobePolarity.addItem(fr, "Normal", 110);
	lst_strobePolarity.addItem(fr, "Reverse", 114);
	lst_strobePolarity.fixVar();
	lst_strobePolarity.setTip(fr, tipAdj + "  " + tipRef);
	
	lst_trigPolarity = new MuiListInput(
	  this, new RefIntVar(state.trigPolarity), fr, "Trigger Polarity", MuiStyle.intWidth, true,
	  0);
	// In external sync mode, 104 sets bit 0x02 of register 0x03 and 108 leaves it clear.
	lst_trigPolarity.addItem(fr, "Low Active", 108);
	lst_trigPolarity.addItem(fr, "High Active", 104);
	lst_trigPolarity.fixVar();
	lst_trigPolarity.setTip(fr, tipAdj + "  " + tipRef);
	
	lst_trigSource = new MuiListInput(
	  this, new RefIntVar(state.trigSource), fr, "Trigger Source", MuiStyle.intWidth, true,
	  0);
	// In external sync mode, 120 sets bit 0x01 of register 0x03 and 105 leaves it clear.
	lst_trigSource.addItem(fr, "CC1", 105);
	lst_trigSource.addItem(fr, "External", 120);
	lst_trigSource.fixVar();
	lst_trigSource.setTip(fr, tipAdj + "  " + tipRef);
	
	lst_expSource = new MuiListInput(
	  this, new RefIntVar(state.expSource), fr, "Exposure Source", MuiStyle.intWidth, true,
	  0);
	// In external sync mode, 112 puts 0x0611 in register 0x41 and 119 puts 0x0631 in 0x41 and sets
	// bit 0x08 of 0x03.
	lst_expSource.addItem(fr, "Programmed", 112);
	lst_expSource.addItem(fr, "Pulse Width", 119);
	lst_expSource.fixVar();
	lst_expSource.setTip(fr, tipAdj + "  " + tipRef);
	
	// processing

	on_dpcEnable = new MuiOnInput(
	  this, new RefIntVar(state.dpcEnable), -1, 1, fr, "DPC Enable", true, true,
	  48);
	on_dpcEnable.setTip(fr, tipAdj + "  " + tipRef);
	
	on_prnuEnable = new MuiOnInput(
	  this, new RefIntVar(state.prnuEnable), -1, 1, fr, "PRNU Enable", true, true,
	  48);
	on_prnuEnable.setTip(fr, tipAdj + "  " + tipRef);
	
	on_mirror = new MuiOnInput(
	  this, new RefIntVar(state.mirror), -1, 1, fr, "Mirror", true, true,
	  48);
	on_mirror.setTip(fr, tipAdj + "  " + tipRef);

	on_wbEnable = new MuiOnInput(
	  this, new RefIntVar(state.wbEnable), -1, 1, fr, "White Balance Enable", true, true,
	  48);
	on_wbEnable.setTip(fr, tipAdj + "  " + tipRef);
	
	// The elements are created blue first, but the index order (0 red, 1 green, 2 blue) is what
	// every later use relies on.
	ni_wbRGB = new MuiNumInput[3];
	// The value has 8 fraction bits. The range runs from 1/256 ≈ 0.0039 to 2047/256 ≈ 7.996, the
	// same bounds getMinState and getMaxState return.
	ni_wbRGB[2] = new MuiNumInput(
	  this, fr, "Blue White Balance", null,
	  new RefDblVar(state.wbRGB[2]),
	  new MoiConstraintDbl(fromFixedPoint(1, 8), fromFixedPoint(2047, 8)),
	  new MoiStrDbl(102, 2, MuiStyle.intWidth),
	  new MoiIncDecDbl(0.1),
	  MuiStyle.intWidth,
	  -1069481984);

	ni_wbRGB[0] = new MuiNumInput(
	  this, fr, "Red White Balance", null,
	  new RefDblVar(state.wbRGB[0]),
	  new MoiConstraintDbl(fromFixedPoint(1, 8), fromFixedPoint(2047, 8)),
	  new MoiStrDbl(102, 2, MuiStyle.intWidth),
	  new MoiIncDecDbl(0.1),
	  MuiStyle.intWidth,
	  -1069481984);

	ni_wbRGB[1] = new MuiNumInput(
	  this, fr, "Green White Balance", null,
	  new RefDblVar(state.wbRGB[1]),
	  new MoiConstraintDbl(fromFixedPoint(1, 8), fromFixedPoint(2047, 8)),
	  new MoiStrDbl(102, 2, MuiStyle.intWidth),
	  new MoiIncDecDbl(0.1),
	  MuiStyle.intWidth,
	  -1069481984);

	ni_wbRGB[2].setTip(fr, tipAdj + "  " + tipRef);
	ni_wbRGB[0].setTip(fr, tipAdj + "  " + tipRef);
	ni_wbRGB[1].setTip(fr, tipAdj + "  " + tipRef);
	
	// output
	
	lst_clOutput = new MuiListInput(
	  this, new RefIntVar(state.clOutput), fr, "Output Format", MuiStyle.intWidth, true,
	  0);
	// camUploadState maps each value to a code for register 0x3d, and camDownloadDataStream maps
	// it back. Bits 0x0f00 also pick the pixel clock in infoPixelClk: 520 is 0x208, giving 0x200
	// and 6.75 MHz.
	lst_clOutput.addItem(fr, "2 tap 8 bit", 520);
	lst_clOutput.addItem(fr, "4 tap 8 bit", 1032);
	lst_clOutput.addItem(fr, "8 tap 8 bit", 2056);
	lst_clOutput.addItem(fr, "10 tap 8 bit", 2568);
	lst_clOutput.addItem(fr, "2 tap 10 bit", 522);
	lst_clOutput.addItem(fr, "4 tap 10 bit", 1034);
	lst_clOutput.addItem(fr, "2 tap 12 bit", 524);
	lst_clOutput.addItem(fr, "4 tap 12 bit", 1036);
	lst_clOutput.fixVar();
	lst_clOutput.setTip(fr, tipAdj + "  " + tipRef);
	
	lst_subsample = new MuiListInput(
	  this, new RefIntVar(state.subsample), fr, "Subsample", MuiStyle.intWidth, true,
	  0);
	// 257 means disabled. Every other check in the class treats any other value as enabled.
	lst_subsample.addItem(fr, "Disabled",  257);
	lst_subsample.addItem(fr, "2\u00d72",  514);
	lst_subsample.fixVar();
	lst_subsample.setTip(fr, tipAdj + "  " + tipRef);
	
	lst_binning = new MuiListInput(
	  this, new RefIntVar(state.binning), fr, "Binning", MuiStyle.intWidth, true,
	  0);
	lst_binning.addItem(fr, "Disabled",  257);
	lst_binning.addItem(fr, "2\u00d72",  514);
	lst_binning.fixVar();
	lst_binning.setTip(fr, tipAdj + "  " + tipRef);
	
	// update buttons

	btn_camUpdateID = new MuiButton(this, fr, "Update Info", MuiStyle.intWidth, 64);
	btn_camUpdateID.setTip(fr, tipInf + "  " + tipRef);
	
	on_rawgain = new MuiOnInput(
	  this, new RefIntVar(state.rawgain), -1, 1, fr, "Raw Gain Controls", true, true,
	  48);
	on_rawgain.setTip(fr, tipAdj + "  " + tipRef);
	
	// Left and top run from 0 to the sensor size minus the minimum window, in steps of MODWIDTH or
	// MODHEIGHT. setStateConstraints also rounds them down to those steps.
	ni_aoiLeft = new MuiNumInput(
	  this, fr, "AOI Left", null,
	  new RefIntVar(state.aoiLeft),
	  new MoiConstraintLong(0L, state.MAXWIDTH - state.MINWIDTH),
	  new MoiStrLong(10),
	  new MoiIncDecLong(state.MODWIDTH),
	  MuiStyle.intWidth,
	  -1069481984);
	
	ni_aoiTop = new MuiNumInput(
	  this, fr, "AOI Top", null,
	  new RefIntVar(state.aoiTop),
	  new MoiConstraintLong(0L, state.MAXHEIGHT - state.MINHEIGHT),
	  new MoiStrLong(10),
	  new MoiIncDecLong(state.MODHEIGHT),
	  MuiStyle.intWidth,
	  -1069481984);
	
	// Width and height must be multiples of MODWIDTH or MODHEIGHT between the minimum and maximum
	// size.
	ni_aoiWidth = new MuiNumInput(
	  this, fr, "AOI Width", null,
	  new RefIntVar(state.aoiWidth),
	  new MoiConstraintLongMod(state.MINWIDTH, state.MAXWIDTH, state.MODWIDTH),
	  new MoiStrLong(10),
	  new MoiIncDecLong(state.MODWIDTH),
	  MuiStyle.intWidth,
	  -1069481984);
	
	ni_aoiHeight = new MuiNumInput(
	  this, fr, "AOI Height", null,
	  new RefIntVar(state.aoiHeight),
	  new MoiConstraintLongMod(state.MINHEIGHT, state.MAXHEIGHT, state.MODHEIGHT),
	  new MoiStrLong(10),
	  new MoiIncDecLong(state.MODHEIGHT),
	  MuiStyle.intWidth,
	  -1069481984);
	
	ni_aoiLeft.setTip(fr, tipAdj + "  " + tipRef);
	ni_aoiTop.setTip(fr, tipAdj + "  " + tipRef);
	ni_aoiWidth.setTip(fr, tipAdj + "  " + tipRef);
	ni_aoiHeight.setTip(fr, tipAdj + "  " + tipRef);
	
	on_aoiMax = new MuiOnInput(
	  this, new RefIntVar(state.aoiMax), -1, 1, fr, "Max AOI", true, true,
	  48);
	on_aoiMax.setTip(fr, tipAdj + "  " + tipRef);
	
	// ok, now read-in values
	
	getMuiInput(state, null);
	// The widgets were created holding the state's values. Reading them back and then applying the
	// binning and AOI rules leaves a consistent state before any panel is laid out.
	setStateConstraints(null, state);
	
	// templates
		
	MuiPanel panCam = new MuiPanel(new GridBagLayout());
	// The Port card holds the inherited serial, timing and logging controls plus the command
	// export button.
	AwtX.gridBagAdd(panCam, 0,-1, 1,1, GridBagConstraints.EAST, pck_rs232parm);
	AwtX.gridBagAdd(panCam, 0,-1, 1,1, GridBagConstraints.EAST, lst_ctrlmode);
	AwtX.gridBagAdd(panCam, 0,-1, 1,1, GridBagConstraints.EAST, ni_timeout);
	AwtX.gridBagAdd(panCam, 0,-1, 1,1, GridBagConstraints.EAST, ni_pause);
	AwtX.gridBagAdd(panCam, 0,-1, 1,1, GridBagConstraints.EAST, lst_logging);
	AwtX.gridBagAdd(panCam, 0,-1, 1,1, GridBagConstraints.EAST, btn_exportCommands, 
	  MuiStyle.getScaledVerticalInsets(25));

	MuiPanel panExp = new MuiPanel(new GridBagLayout());
	// The exposure field and its slider, each spanning two columns, with the slider stretched
	// horizontally.
	AwtX.gridBagAdd(panExp, 0,-1, 2,1, 1.0,0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, ni_exposure, new Insets(0,0,0,0));
	AwtX.gridBagAdd(panExp, 0,-1, 2,1, 1.0,0.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, ni_exposure.getScrollPot(), new Insets(0,0,0,0));
	
	MuiPanel panGAI = new MuiPanel(new GridBagLayout());
	AwtX.gridBagAdd(panGAI, 0,-1, 2,1, 1.0,0.0, GridBagConstraints.EAST, ni_afeGain);
	AwtX.gridBagAdd(panGAI, 0,-1, 2,1, 1.0,0.0, GridBagConstraints.EAST, ni_digGain);
	AwtX.gridBagAdd(panGAI, 0,-1, 2,1, 1.0,0.0, GridBagConstraints.EAST, lst_muxGain);

	// The dn gain field and its slider, shown in place of panGAI when raw gain is off.
	MuiPanel panGRS = new MuiPanel(new GridBagLayout());
	AwtX.gridBagAdd(panGRS, 0,-1, 2,1, GridBagConstraints.EAST, ni_dnGain);
	AwtX.gridBagAdd(panGRS, 0,-1, 2,1, 1.0,0.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, ni_dnGain.getScrollPot(), new Insets(0,0,0,0));

	// A true flip shows the AFE, digital and mux controls and a false flip shows the dn slider.
	// setMuiDisable sets the flip from rawgain == 1.
	flp_pangain = new MuiFlip();
	flp_pangain.addFlip(true, panGAI);
	flp_pangain.addFlip(false, panGRS);

	MuiPanel panGO = new MuiPanel(new GridBagLayout());
	AwtX.gridBagAdd(panGO, 0,-1, 2,1, 1.0,0.0, GridBagConstraints.EAST, ni_offset);
	AwtX.gridBagAdd(panGO, 0,-1, 2,1, 1.0,0.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, ni_offset.getScrollPot(), new Insets(0,0,0,0));
	AwtX.gridBagAdd(panGO, 0,-1, 2,1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, flp_pangain);
	AwtX.gridBagAdd(panGO, 0,-1, 2,1, 1.0,0.0, GridBagConstraints.EAST, on_rawgain);
	
	MuiPanel panTrig = new MuiPanel(new GridBagLayout());
	AwtX.gridBagAdd(panTrig, 0,-1, 2,1, GridBagConstraints.EAST, lst_run);
	AwtX.gridBagAdd(panTrig, 0,-1, 2,1, GridBagConstraints.EAST, lst_sensorMode);
	AwtX.gridBagAdd(panTrig, 0,-1, 2,1, GridBagConstraints.EAST, lst_trigPolarity);
	AwtX.gridBagAdd(panTrig, 0,-1, 2,1, GridBagConstraints.EAST, lst_trigSource);
	AwtX.gridBagAdd(panTrig, 0,-1, 2,1, GridBagConstraints.EAST, lst_expSource);
	
	MuiPanel panData = new MuiPanel(new GridBagLayout());
	AwtX.gridBagAdd(panData, 0,-1, 2,1, GridBagConstraints.EAST, lst_clOutput);
	AwtX.gridBagAdd(panData, 0,-1, 2,1, GridBagConstraints.EAST, lst_subsample);
	AwtX.gridBagAdd(panData, 0,-1, 2,1, GridBagConstraints.EAST, lst_binning);
	// Wraps the hint text into lines that fit the data column. The loop adds one label per line,
	// and only the first gets an extra top inset of 50.
	Frase[] freq = Frase.roff(MuiStyle.hintFont(), MuiStyle.getFieldWidth(8 * MuiStyle.intWidth / 4, MuiStyle.inputFont()),
	  Frase.format(fr.fhint("Hint: After changing Output Format, Subsample, or Binning, camera may require 15 or 20 second delay before resuming operation!")));
	
	for (i=0; i<freq.length; i++) {
	    AwtX.gridBagAdd(panData, 0,-1, 2,1, GridBagConstraints.WEST,
	      new MuiLabel(freq[i], MuiStyle.hintFont()),
	      MuiStyle.getScaledVerticalInsets(i==0 ? 50 : 0));
	}
	
	MuiPanel panWB = new MuiPanel(new GridBagLayout());
	AwtX.gridBagAdd(panWB, 0,-1, 1,1, GridBagConstraints.EAST, on_wbEnable);
	AwtX.gridBagAdd(panWB, 0,-1, 1,1, GridBagConstraints.EAST, ni_wbRGB[0]);
	AwtX.gridBagAdd(panWB, 0,-1, 1,1, GridBagConstraints.EAST, ni_wbRGB[1]);
	AwtX.gridBagAdd(panWB, 0,-1, 1,1, GridBagConstraints.EAST, ni_wbRGB[2]);
	
	MuiPanel panProc = new MuiPanel(new GridBagLayout());
	AwtX.gridBagAdd(panProc, 0,-1, 1,1, GridBagConstraints.EAST, lst_testPattern);
	AwtX.gridBagAdd(panProc, 0,-1, 1,1, GridBagConstraints.EAST, on_dpcEnable);
	AwtX.gridBagAdd(panProc, 0,-1, 1,1, GridBagConstraints.EAST, on_prnuEnable);
	AwtX.gridBagAdd(panProc, 0,-1, 1,1, GridBagConstraints.EAST, on_mirror);

	MuiPanel panAOI = new MuiPanel(new GridBagLayout());
	AwtX.gridBagAdd(panAOI, 0,-1, 1,1, GridBagConstraints.EAST, ni_aoiLeft);
	AwtX.gridBagAdd(panAOI, 0,-1, 1,1, GridBagConstraints.EAST, ni_aoiTop);
	AwtX.gridBagAdd(panAOI, 0,-1, 1,1, GridBagConstraints.EAST, ni_aoiWidth);
	AwtX.gridBagAdd(panAOI, 0,-1, 1,1, GridBagConstraints.EAST, ni_aoiHeight);
	AwtX.gridBagAdd(panAOI, 0,-1, 1,1, GridBagConstraints.EAST, on_aoiMax);

	MuiPanel panInf = new MuiPanel(new GridBagLayout());
	AwtX.gridBagAdd(panInf, 0,-1, 1,1, GridBagConstraints.EAST, ni_sensorVersion);
	AwtX.gridBagAdd(panInf, 0,-1, 1,1, GridBagConstraints.EAST, ni_temp);
	AwtX.gridBagAdd(panInf, 0,-1, 1,1, GridBagConstraints.EAST, btn_camUpdateID, 
	  MuiStyle.getScaledVerticalInsets());
	  
	// harvestCameraSettings walks these cards by index starting at 1 until the lookup throws, so
	// every card added here is included.
	card = new MuiCard(this, 589824);
	card.addCard(fr, "Port", "CamPort", panCam, "Communication");
	card.addCard(fr, "Gain", "CamGain", panGO, "Gain & Offset");
	card.addCard(fr, "Trig", "CamTrig", panTrig, "Triggering");
	card.addCard(fr, "Data", "CamData", panData, "Data");
	card.addCard(fr, "AOI", "CamAOI", panAOI, "Area of Interest");
	card.addCard(fr, "Proc", "CamProc", panProc, "Processing");
	// The White Balance card exists only for color models. setMuiDisable also keeps the white
	// balance inputs disabled on mono models.
	if (isColor) {
	    card.addCard(fr, "ClrGain", "CamGain2", panWB, "White Balance");
	}
	card.addCard(fr, "Info", "CamInfo", panInf, "Information");
	
	// A false flip shows an empty panel and a true flip shows the exposure box. setMuiDisable
	// shows the box on every card except Port.
	flp_panexp = new MuiFlip();
	flp_panexp.addFlip(false, new MuiPanel());
	flp_panexp.addFlip(true, new MuiBox1(fr, "Exposure & Rate",
	  panExp, 3407872, 0.50));
	
	swingSetLayout(new BorderLayout());
	swingAdd(BorderLayout.NORTH, card);
	swingAdd(BorderLayout.CENTER, flp_panexp);
	swingAdd(BorderLayout.SOUTH, new MuiBox1(pan_status, 3407872));

	// showAndTell is skipped when bit 0x2000 of flags is set.
	if ((flags & NOSHOWANDTELL)==0) { showAndTell(); }

    }

    /**
     * Sets the enable flags and opens the port. If the channel is up and the Port card is still in
     * front, it moves to the Gain card and shows the exposure box. An IllegalArgumentException
     * from the card-name lookup is ignored, leaving the card as it was.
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


    ///
    /// Standard Routines //////////////////////
    ///

    @Override
    protected void harvestCameraSettings(RefString rs, Object[] params) {
	int ix;
	// Takes a snapshot of the exposure box first and then of each card from index 1 upward. The
	// IllegalArgumentException thrown past the last card is the only way the loop ends.
	snapSettings(rs, params, flp_panexp);
	for (ix=1; true; ix++) {
	    try {
		snapSettings(rs, params, card.getCardComponent(ix));
	    } catch (IllegalArgumentException e) {
		break;
	    }	    
	}
    }

	// Input enable/disable
	
    @Override
    protected void setMuiDisable(CameraState state) {
	// One online flag drives almost every input below. Several inputs also depend on fields of the
	// current state, so this must run again after those fields change.
	IsviIC15HFMState IC15state = (IsviIC15HFMState)state;
	boolean channelOnline = isChannelOpenOrOffline();
	isChannelOpen();
	
	// general
	
	ni_sensorVersion.setActive(false, channelOnline ? 3 : 0);
	ni_temp.setActive(false, channelOnline ? 3 : 0);
	lst_testPattern.setActive(channelOnline, 0);
	lst_run.setActive(channelOnline, 0);

	// gain and offset
	
	ni_offset.setActive(channelOnline, 0);
	ni_dnGain.setActive(channelOnline, 0);
	ni_afeGain.setActive(channelOnline, 0);
	ni_digGain.setActive(channelOnline, 0);
	lst_muxGain.setActive(channelOnline, 0);
    	
        // The AOI fields lock while aoiMax is set, because setStateConstraints overwrites all four
        // with the full frame in that case.
        ni_aoiLeft.setActive(channelOnline && IC15state.aoiMax == 0 ? true : false, 0);
        ni_aoiTop.setActive(channelOnline && IC15state.aoiMax == 0 ? true : false, 0);
        ni_aoiWidth.setActive(channelOnline && IC15state.aoiMax == 0 ? true : false, 0);
        ni_aoiHeight.setActive(channelOnline && IC15state.aoiMax == 0 ? true : false, 0);
            
		// more general
		
	ni_exposure.setActive(channelOnline && 
	  (IC15state.sensorMode == IntX.CC(102, 111)  || IC15state.sensorMode == IntX.CC(102, 114) ||
	    (IC15state.sensorMode == IntX.CC(120, 115) && IC15state.expSource == 112)), 0);

	lst_sensorMode.setActive(channelOnline, 0);
	lst_strobeMode.setActive(channelOnline, 0);
	lst_strobePolarity.setActive(channelOnline, 0);
	// These three inputs only matter in external sync mode. In that mode the exposure field above
	// is editable only with the programmed source (112), so it stays disabled with pulse width
	// (119).
	lst_trigPolarity.setActive(channelOnline && IC15state.sensorMode == IntX.CC(120, 115), 0);
	lst_trigSource.setActive(channelOnline && IC15state.sensorMode == IntX.CC(120, 115), 0);
	lst_expSource.setActive(channelOnline && IC15state.sensorMode == IntX.CC(120, 115), 0);
	
		// processing

	lst_clOutput.setActive(channelOnline, 0);
	lst_subsample.setActive(channelOnline, 0);
	// Binning stays locked on color models, matching the forced value of 257.
	lst_binning.setActive(channelOnline && !isColor, 0);
	
	on_dpcEnable.setActive(channelOnline, 0);
	on_prnuEnable.setActive(channelOnline, 0);
	on_mirror.setActive(channelOnline, 0);
	on_rawgain.setActive(channelOnline, 0);
	on_aoiMax.setActive(channelOnline, 0);
	
	on_wbEnable.setActive(channelOnline && isColor, 0);
	// The three gains are editable only on color models with wbEnable equal to 1.
	ni_wbRGB[0].setActive(channelOnline && isColor && IC15state.wbEnable == 1, 0);
	ni_wbRGB[1].setActive(channelOnline && isColor && IC15state.wbEnable == 1, 0);
	ni_wbRGB[2].setActive(channelOnline && isColor && IC15state.wbEnable == 1, 0);

	try {
	  // The exposure box is hidden only while the Port card is in front. The exception from
	  // getCurrentCardName is ignored, leaving the flip unchanged.
	  flp_panexp.setFlip(!card.getCurrentCardName().equals("Port"));
	} catch (IllegalArgumentException e) {
	}
	
	// Swaps the gain panel between raw controls and the dn table slider.
	flp_pangain.setFlip(IC15state.rawgain == 1);
	
	super.setMuiDisable(IC15state);

	// update ID -- only active while the camera is running
	
	btn_camUpdateID.setActive(channelOnline && IC15state.run == 1, 0);
    }
    
		// read from inputs and update state

    @Override
    protected void getMuiInput(CameraState state, Object source) {
	// Copies every list, toggle and number widget into the state. The RefInt and RefDbl casts
	// match the RefIntVar and RefDblVar each widget was built with, and a mismatch would throw
	// ClassCastException. The info fields are not copied, because only the camera sets them.
	IsviIC15HFMState IC15state = (IsviIC15HFMState)state;

		// listInputs

	IC15state.testPattern = lst_testPattern.getTheVar().get();
	IC15state.run = lst_run.getTheVar().get();
	IC15state.muxGain = lst_muxGain.getTheVar().get();
	IC15state.sensorMode = lst_sensorMode.getTheVar().get();
	IC15state.strobeMode = lst_strobeMode.getTheVar().get();
	IC15state.strobePolarity = lst_strobePolarity.getTheVar().get();
	IC15state.trigPolarity = lst_trigPolarity.getTheVar().get();
	IC15state.trigSource = lst_trigSource.getTheVar().get();
	IC15state.expSource = lst_expSource.getTheVar().get();
	IC15state.clOutput = lst_clOutput.getTheVar().get();
	IC15state.subsample = lst_subsample.getTheVar().get();
	IC15state.binning = lst_binning.getTheVar().get();
	
	IC15state.dpcEnable = on_dpcEnable.getTheVar().get();
	IC15state.prnuEnable = on_prnuEnable.getTheVar().get();
	IC15state.mirror = on_mirror.getTheVar().get();
	IC15state.rawgain = on_rawgain.getTheVar().get();
	IC15state.aoiMax = on_aoiMax.getTheVar().get();
	IC15state.wbEnable = on_wbEnable.getTheVar().get();
	
		// numericInputs
		
	IC15state.offset = ((RefInt)ni_offset.getTheVar()).get();
	IC15state.dnGain = ((RefInt)ni_dnGain.getTheVar()).get();
	IC15state.afeGain = ((RefDbl)ni_afeGain.getTheVar()).get();
	IC15state.digGain = ((RefDbl)ni_digGain.getTheVar()).get();
	IC15state.exposure = ((RefDbl)ni_exposure.getTheVar()).get();
	IC15state.wbRGB[0] = ((RefDbl)ni_wbRGB[0].getTheVar()).get();
	IC15state.wbRGB[1] = ((RefDbl)ni_wbRGB[1].getTheVar()).get();
	IC15state.wbRGB[2] = ((RefDbl)ni_wbRGB[2].getTheVar()).get();
	
	IC15state.aoiLeft = ((RefInt)ni_aoiLeft.getTheVar()).get();
	IC15state.aoiTop = ((RefInt)ni_aoiTop.getTheVar()).get();
	IC15state.aoiWidth = ((RefInt)ni_aoiWidth.getTheVar()).get();
	IC15state.aoiHeight = ((RefInt)ni_aoiHeight.getTheVar()).get();
	
	// The inherited inputs (port, timing, logging) are handled by the base class after this
	// class's fields.
	super.getMuiInput(state, source);
    }


		// set/update inputs from state
	
    @Override
    protected void setMuiInput(CameraState state) {
	// Pushes state values into the widgets in the reverse direction of getMuiInput. It also covers
	// the read-only info fields filled by camDownloadID.
	IsviIC15HFMState IC15state = (IsviIC15HFMState)state;

	ni_sensorVersion.updateVar(IC15state.sensorVersion);
	ni_temp.updateVar(IC15state.temp);

	lst_testPattern.updateVar(IC15state.testPattern);
	lst_run.updateVar(IC15state.run);

	ni_offset.updateVar(IC15state.offset);
	ni_afeGain.updateVar(IC15state.afeGain);
	ni_digGain.updateVar(IC15state.digGain);
	ni_dnGain.updateVar(IC15state.dnGain);
	lst_muxGain.updateVar(IC15state.muxGain);

	ni_exposure.updateVar(IC15state.exposure);

	lst_sensorMode.updateVar(IC15state.sensorMode);
	lst_strobeMode.updateVar(IC15state.strobeMode);
	lst_strobePolarity.updateVar(IC15state.strobePolarity);
	lst_trigPolarity.updateVar(IC15state.trigPolarity);
	lst_trigSource.updateVar(IC15state.trigSource);
	lst_expSource.updateVar(IC15state.expSource);

	lst_clOutput.updateVar(IC15state.clOutput);
	lst_subsample.updateVar(IC15state.subsample);
	lst_binning.updateVar(IC15state.binning);

	on_dpcEnable.updateVar(IC15state.dpcEnable);
	on_prnuEnable.updateVar(IC15state.prnuEnable);
	on_mirror.updateVar(IC15state.mirror);
	on_rawgain.updateVar(IC15state.rawgain);
	on_aoiMax.updateVar(IC15state.aoiMax);
	on_wbEnable.updateVar(IC15state.wbEnable);
	ni_wbRGB[0].updateVar(IC15state.wbRGB[0]);
	ni_wbRGB[1].updateVar(IC15state.wbRGB[1]);
	ni_wbRGB[2].updateVar(IC15state.wbRGB[2]);

	ni_aoiLeft.updateVar(IC15state.aoiLeft);
	ni_aoiTop.updateVar(IC15state.aoiTop);
	ni_aoiWidth.updateVar(IC15state.aoiWidth);
	ni_aoiHeight.updateVar(IC15state.aoiHeight);

	super.setMuiInput(state);
    }

	
		// overrides:
		
    @Override
    protected void setStateConstraints(Object source, CameraState state) {
	// Repairs the state after an edit. source is the widget that changed, or null, and the rules
	// below use it to decide which value yields.
	IsviIC15HFMState IC15state = (IsviIC15HFMState)state;
		
	int MW, MH;
	
	// Color models can never bin, whatever was loaded or edited.
	if (isColor && IC15state.binning != 257) {
	    IC15state.binning = 257;
	}

		// Can't have binning and subsample.
	
	if (!(IC15state.subsample == 257 ||
	   IC15state.binning == 257)) {
	  // When both are enabled, the one just edited wins. Editing subsample resets binning. Any
	  // other source, including null or the binning list, resets subsample.
	  if (source == lst_subsample) {
	      IC15state.binning = 257;
	  } else {
	      IC15state.subsample = 257;
	  }
	}
	
	// The AOI bounds shrink to BINWIDTH by BINHEIGHT when either binning or subsample is enabled,
	// and otherwise use the full sensor size.
	MW = IC15state.MAXWIDTH;
	MH = IC15state.MAXHEIGHT;
	if (IC15state.subsample != 257 ||
	  IC15state.binning != 257) {
	    MW = IC15state.BINWIDTH;
	    MH = IC15state.BINHEIGHT;
	}
	
	// Max AOI overrides any edited values with a full frame at the origin.
	if (IC15state.aoiMax != 0) {
	    IC15state.aoiLeft = 0;
	    IC15state.aoiWidth = MW;
	    IC15state.aoiTop = 0;
	    IC15state.aoiHeight = MH;
	}
	
	// The first pass clamps only the relation the edited field is part of. The second pass applies
	// all four clamps. Example with MODWIDTH 64 and MW 1024, after editing width with left 900 and
	// width 300: left rounds to 896 and width to 256. Since 896+256 > 1024, left moves to 768. The
	// second pass changes nothing.
	for (int qq=0; qq<2; qq++) {
		// constrain the AOI

	    IC15state.aoiLeft = IC15state.MODWIDTH * (IC15state.aoiLeft/IC15state.MODWIDTH);
	    IC15state.aoiWidth = IC15state.MODWIDTH * (IC15state.aoiWidth/IC15state.MODWIDTH);
	    IC15state.aoiTop = IC15state.MODHEIGHT * (IC15state.aoiTop/IC15state.MODHEIGHT);
	    IC15state.aoiHeight = IC15state.MODHEIGHT * (IC15state.aoiHeight/IC15state.MODHEIGHT);
	    
	    // Editing top shrinks the height to fit, while editing height moves the top up. A change
	    // to left or width is handled the same way.
	    if (source == ni_aoiTop || qq > 0) {
		if (IC15state.aoiTop + IC15state.aoiHeight > MH) {
		    IC15state.aoiHeight = MH - IC15state.aoiTop;
		}
	    }
	    if (source == ni_aoiHeight || qq > 0) {
		if (IC15state.aoiTop + IC15state.aoiHeight > MH) {
		    IC15state.aoiTop = MH - IC15state.aoiHeight;
		}
	    }
	    if (source == ni_aoiLeft || qq > 0) {
		if (IC15state.aoiLeft + IC15state.aoiWidth > MW) {
		    IC15state.aoiWidth = MW - IC15state.aoiLeft;
		}
	    }
	    if (source == ni_aoiWidth || qq > 0) {
		if (IC15state.aoiLeft + IC15state.aoiWidth > MW) {
		    IC15state.aoiLeft = MW - IC15state.aoiWidth;
		}
	    }
	}
	
	super.setStateConstraints(source, IC15state);
    }

    @Override
    protected void setMuiConstraints(Object source, CameraState state) {
	// Bounds the exposure by what two 16-bit counters can hold at the current pixel clock. At 6.75
	// MHz (520), the minimum is 1000/6.75e6 ≈ 0.000148 ms and the maximum is
	// 65535*65535/6.75e6*1000 ≈ 636272 ms. The product is taken in long, so it does not overflow.
	IsviIC15HFMState IC15state = (IsviIC15HFMState)state;

	double clk = infoPixelClk(IC15state);
	// longest exposure: product of two 16-bit registers
	double max = ((double)(0xffffL*0xffffL)) * (1.0 /clk) * 1000.0;
	double min = (double)(1) * (1.0 /clk) * 1000.0;
	
    	ni_exposure.setConstraintsAndFix(new MoiConstraintDblTime(min, max, 'g'));
	    
	// Clamps the state to the same bounds, so camUploadState never sends an exposure outside them.
	IC15state.exposure = Math.min(max, Math.max(min, IC15state.exposure));

	super.setMuiConstraints(source, IC15state);
	
    }
    
    ///
    /// Local Routines //////////////////////
    ///

	// download camera ID

    @Override
    protected void camDownloadID(CameraState state)
      throws SerialControlException
    {
	// The fields are zeroed first. If a query throws, any field not yet read stays zero instead of
	// keeping an old reading.
	IsviIC15HFMState IC15state = (IsviIC15HFMState)state;
	
	IC15state.sensorVersion = 0;
	IC15state.temp = 0.0;
	IC15state.regB5 = 0;
	IC15state.reg41 = 0;
	IC15state.reg03 = 0;
	IC15state.reg06 = 0;
	IC15state.reg30 = 0;	
    	
    	    // read interesting values
    	
	IC15state.sensorVersion = query(0x0ffe) & 3;
	// regB5 is compared in camUploadState to decide whether to resend the test pattern. reg06
	// supplies the other bits of the white balance write.
	IC15state.regB5 = query(0x00B5);
	IC15state.reg41 = query(0x0041);
	IC15state.reg03 = query(0x0003);
	IC15state.reg06 = query(0x0006);
	IC15state.reg30 = query(0x0030);
	// The temperature is the low 16 bits minus 4864, divided by 256. For example, 0x1A00 (6656)
	// gives (6656-4864)/256 = 7.0.
	IC15state.temp = 0.0 + (((query(0x00B9) & 0xffff)-4864)/256.0);
	    
	super.camDownloadID(IC15state);
    }
    
    @Override
    protected int camUploadState(OutputStream out, CameraState state, CameraState last_state)
      throws SerialControlException
    {
	// A null last_state means a first upload, and every group below is then sent. Otherwise each
	// group goes out only when one of its fields differs. out is null for a live upload through
	// rs232 and non-null when frames are written to a stream.
	IsviIC15HFMState now = (IsviIC15HFMState)state;
	IsviIC15HFMState prev = (IsviIC15HFMState)last_state;

	int i;
	boolean romchange = false;

	// run stuff
	
	if (prev==null || now.run != prev.run) {
	    // Run sends 0x14 and stop sends 0x18, the same codes camDownloadDataStream decodes.
	    send(out, 0xff, now.run==1 ? 0x14 : 0x18);
	}

	// important parameters
	if (prev==null || (
	    now.sensorMode != prev.sensorMode ||
	    now.strobeMode != prev.strobeMode ||
	    now.strobePolarity != prev.strobePolarity ||
	    now.trigPolarity != prev.trigPolarity ||
	    now.trigSource != prev.trigSource ||
	    now.expSource != prev.expSource ||
	    now.subsample != prev.subsample ||
	    now.binning != prev.binning ||
	    now.aoiLeft != prev.aoiLeft ||
	    now.aoiTop != prev.aoiTop ||
	    now.aoiWidth != prev.aoiWidth ||
	    now.aoiHeight != prev.aoiHeight)) {
	    
	    // A change to mode, trigger, binning, subsample or AOI forces the output-format block
	    // below to run as well.
	    romchange = true;
	    // During a live upload any running capture is aborted before the sensor window or mode
	    // changes.
	    if (out == null && ioctl != null) {
		// have to abort capture if active!
		ioctl.cameraIoctl("AbortVideoCapture", null, null, null);
	    }
	    
	    // Horizontal bounds are sent in units of 64 pixels, with end and start packed as high and
	    // low bytes. Left 128 and width 1024 give (1152/64)<<8 | 2 = 0x1202. Register 0x04 gets
	    // bit 0 of left/64, which is 0 here.
	    send(out, 0x0047, ((now.aoiLeft+now.aoiWidth)/64)<<8|(now.aoiLeft/64));
	    send(out, 0x0048, now.aoiTop);
	    send(out, 0x0049, now.aoiTop+now.aoiHeight);
	    send(out, 0x0004, ((now.aoiLeft/64)&1)!=0 ? 1 : 0);
	
	    // r65 collects the mode bits for register 0x41 and r03 the trigger bits for 0x03.
	    // camDownloadDataStream decodes them through bits 0x30, 0x100 and 0x80 of 0x41. If
	    // sensorMode matches none of the three codes, both are sent as 0.
	    int r65 = 0, r03 = 0;
	    
	    if (now.sensorMode == IntX.CC(102, 111)) { r65 |= 0x0601; }
	    if (now.sensorMode == IntX.CC(102, 114)) { r65 |= 0x0611; r03 |= 0x10; }
	    if (now.sensorMode == IntX.CC(120, 115)) {
		if (now.expSource == 112) { r65 |= 0x0611; }
		if (now.expSource == 119) { r65 |= 0x0631; r03 |= 0x08; }
		if (now.trigSource == 120) { r03 |= 0x01; }
		if (now.trigPolarity == 104) { r03 |= 0x02; }
	    }
	    if (now.binning != 257) { r65 |= 0x0100; }
	    if (now.subsample != 257) { r65 |= 0x0080; }
	    send(out, 0x03, r03);
	    send(out, 0x41, r65);

	  }
	
	// Critical transmit!

	if (prev==null || (
	  now.clOutput != prev.clOutput || romchange)) {

	    if (out == null && ioctl != null) {
		// have to abort capture if active!
		ioctl.cameraIoctl("AbortVideoCapture", null, null, null);
	    }
	    
	    // A clOutput outside these eight values leaves 0x3d unwritten, but the command sequence
	    // below still runs.
	    switch (now.clOutput) {
	    case 520:
		send(out, 0x003d, 7);
		break;
	    case 1032:
		send(out, 0x003d, 1);
		break;
	    case 2056:
		send(out, 0x003d, 0);
		break;
	    case 2568:
		send(out, 0x003d, 15);
		break;
	    case 522:
		send(out, 0x003d, 10);
		break;
	    case 1034:
		send(out, 0x003d, 3);
		break;
	    case 524:
		send(out, 0x003d, 12);
		break;
	    case 1036:
		send(out, 0x003d, 5);
		break;
	    }

	    // The pauses only apply to a live upload. When writing to a stream the frames follow each
	    // other directly.
	    if (out == null) {
		    
			// During a transition the camera may be unresponsive,
			// so pause 250 ms with status updates.
		    
		for (i=0; i<5; i++) {
		    rs232.sleep(50);
		    if (pan_status != null) { pan_status.tickle(); }
		}
	    }
	    
	    // Sent between the 250 ms and 550 ms pauses. getUploadDataPause also returns 550.
	    send(out, 0xff, 0x1c);
	    
	    if (out == null) {
	
			// Pause for 550 ms with status updates.
		    
		for (i=0; i<11; i++) {
		    rs232.sleep(50);
		    if (pan_status != null) { pan_status.tickle(); }
		}
	    }

	    // Resends run or stop after the output change, so the camera ends up in the state the user
	    // selected.
	    send(out, 0xff, now.run==1 ? 0x14 : 0x18);
	}
	
	if (prev==null || (
	    now.testPattern != prev.testPattern ||
	    now.regB5 != prev.regB5)) {
	    
	    // The test pattern is also resent when regB5 read by camDownloadID has changed.
	    send(out, 0x00d2, now.testPattern);
	}    
	
	if (prev==null || (
	    now.offset != prev.offset)) {
	    
	    // The high byte is always 0x45. An offset of 20 sends 0x4514, and camDownloadDataStream
	    // keeps only the low byte.
	    send(out, 0x004a, now.offset | (0x45 << 8));
	}    

	if (prev==null || (
	  now.dnGain != prev.dnGain ||
	  now.digGain != prev.digGain ||
	  now.afeGain != prev.afeGain ||
	  now.muxGain != prev.muxGain ||
	  now.rawgain != prev.rawgain)) {
	    
	    // Raw mode builds register 0x46 from the AFE index shifted left 5 and the mux bits in the
	    // low 5 bits. AFE index 1 with mux 2 gives (0x33<<5) | 0x9 = 0x669.
	    if (now.rawgain == 1) {
		// two register writes, digital gain first
		int r46 = 0;
		switch (DoubleX.indexOfNearestElement(now.afeGain, gainlist)) {
		case 0: r46 = 0x4f << 5; break;
		case 1: r46 = 0x33 << 5; break;
		case 2: r46 = 0x36 << 5; break;
		case 3: r46 = 0x66 << 5; break;
		}
		
		switch (now.muxGain) {
		case 1: r46 |= 0x5; break;
		case 2: r46 |= 0x9; break;
		case 4: r46 |= 0x11; break;
		}
		
		// 0x4b must go out before 0x46 in raw mode, because camDownloadDataStream reads that order
		// to tell raw gain from a table gain. With 7 fraction bits, a gain of 1.5 sends 192.
		send(out, 0x004b, toFixedPoint(now.digGain, 7));
		send(out, 0x0046, r46);
	    } else {
		// register pair from the gain table, 0x46 first
		send(out, 0x0046, gainValueControl[((now.dnGain-1)*2+0)]);
		// dnGain 1 uses entries 0 and 1 of the table.
		send(out, 0x004b, gainValueControl[((now.dnGain-1)*2+1)]);
	    }
	}    

	if (prev==null || (
	    now.exposure != prev.exposure ||
	    now.clOutput != prev.clOutput ||
	    now.sensorMode != prev.sensorMode ||
	    now.expSource != prev.expSource)) {
	    
	    // exp2 returns {lrow, r}, and their product times the pixel period is the exposure. This
	    // group is also resent on an output-format change, because that changes the pixel clock.
	    int p[] = exp2(now.exposure, infoPixelClk(now));
		
	    send(out, 0x43, p[0]);
	    send(out, 0x44, p[1]);
	 }
	
	if (prev==null || (
	    now.dpcEnable != prev.dpcEnable)) {
	    
	    // DPC on writes 0x0701 and off writes 0. Reading back, any nonzero value counts as on.
	    send(out, 0x0030, now.dpcEnable==1 ? 0x0701 : 0x0000);
	}    

	if (prev==null || (
	    now.prnuEnable != prev.prnuEnable)) {
	    
	    send(out, 0x000a, now.prnuEnable);
	}    

	if (prev==null || (
	    now.mirror != prev.mirror)) {
	    
	    send(out, 0x0033, now.mirror);
	}    
	
	if (prev==null || (
	    now.wbEnable != prev.wbEnable ||
	    now.wbRGB[0] != prev.wbRGB[0] ||
	    now.wbRGB[1] != prev.wbRGB[1] ||
	    now.wbRGB[2] != prev.wbRGB[2])) {
	    
	    // the enable bit is inverted
	    
	    send(out, 0x0006, (now.reg06 & ~1) | (now.wbEnable ^ 1));
	    // Gains are sent with 8 fraction bits, so 1.25 sends 320. camDownloadDataStream divides by
	    // 256 to get the value back.
	    send(out, 0x0007, toFixedPoint(now.wbRGB[0], 8));
	    send(out, 0x0008, toFixedPoint(now.wbRGB[1], 8));
	    send(out, 0x0009, toFixedPoint(now.wbRGB[2], 8));
	}    

	// The base class result is returned as this method's result.
	return super.camUploadState(out, now, prev);
    }

	// no registers are read back here
	
    @Override
    protected void camDownloadState(CameraState state) 
      throws SerialControlException 
    {
	IsviIC15HFMState IC15state = (IsviIC15HFMState)state;
    }

    // convenience routine
    
    private void send(OutputStream out, int addr, int data)
      throws SerialControlException
    {
	// Builds the 9-byte write frame: STX, 0x10, the address high and low bytes, the 32-bit data
	// big-endian, then ETX. For example, send(out, 0x4a, 0x4514) gives 02 10 00 4A 00 00 45 14 03.
	byte dat[];
	
	dat = new byte[9];
	dat[0] = STX;
	dat[1] = 0x10;
	dat[2] = (byte)(addr>>8);
	dat[3] = (byte)(addr>>0);
	dat[4] = (byte)(data>>24);
	dat[5] = (byte)(data>>16);
	dat[6] = (byte)(data>>8);
	dat[7] = (byte)(data>>0);
	dat[8] = ETX;

	// In stream mode the frame is only written. An IOException is rethrown as
	// SerialControlException -22.
	if (out != null) {
	    try {
		out.write(dat);
	    } catch (IOException e) {
		    throw new SerialControlException(-22, 
		      errorMessage(SerialControlException.mesgIO, e.getMessage()));
	    }
	} else {
		    // Stale received data is drained before transmitting. After each frame the code waits
		    // state.pause.
		    rs232.rcvPollAndQueue();
		    rs232.rcvQueueRemoveAllElements();
		    rs232.xmt(dat);
		    logXmt(dat);
		    stupidpause(state.pause);
	}
    }

    // convenience routine (with retries)
    
    private int query(int addr)
      throws SerialControlException
    {
	// Allows state.retries extra attempts, so retries 2 means three tries in all. The last failure
	// is rethrown unchanged.
	int retry = state.retries;
	while (true) {
	    try {
		return query1(addr);
	    } catch (SerialControlException e) {
		if (retry > 0) {
		    retry--;
		    continue;
		}
		throw e;
	    }
	}
	// not reached
    }

    // convenience routine
    
    private int query1(int addr)
      throws SerialControlException
    {
	// Sends the 5-byte read request (STX, 0x20, address, ETX) and waits for a 9-byte reply. The
	// reply's bytes 4..7 hold the value.
	byte dat[], rcv[];

	dat = new byte[5];
	dat[0] = STX;
	dat[1] = 0x20;
	dat[2] = (byte)(addr>>8);
	dat[3] = (byte)(addr>>0);
	dat[4] = ETX;

	rs232.rcvPollAndQueue();
	rs232.rcvQueueRemoveAllElements();
	rs232.xmt(dat);
	logXmt(dat);
	
	// Polls until 9 bytes are queued or state.timeout ms pass. It sleeps 5 ms between polls during
	// the first 100 ms and 25 ms after that.
	long timeLast = System.currentTimeMillis();

	while (timeLast + state.timeout > System.currentTimeMillis()) {
	    rs232.rcvPollAndQueue();	

		// Send reply is sent in a stream, so merge the
		// individual queued rcvData elements to make reassembly
		// easier.
		
	    rs232.rcvMergeElements();

	    if (rs232.rcvHasData() >= 9) {
		break;
	    }
	    // If initial response is quick, don't pause as long!
	    rs232.sleep(System.currentTimeMillis() - timeLast < 100 ? 5 : 25);
	    if (pan_status != null) { pan_status.tickle(); }
	}

	// if we lost our merger somewhere, reassemble frames from
	// individual rcvData elements.
	
	    
	rs232.rcvMergeElements();

	// Nothing was received at all, so error -20 is thrown.
	if (rs232.rcvQueueSize() == 0) {
	    throw new SerialControlException(-20, 
	      errorMessage(SerialControlException.mesgNoResponse, dat));
	}

	rcv = rs232.rcvQueueElementAt(0);
	logRcv(rcv);
	rs232.rcvQueueRemoveElementAt(0);

	// The reply must echo STX, the read code 0x20 and both address bytes, and end with ETX at
	// index 8. Otherwise error -15 is thrown.
	if (rcv.length < 9 || 
	    (rcv[0]&0xff) != 0x02 ||
	    (rcv[1]&0xff) != 0x20 ||
	    (rcv[2]&0xff) != ((addr>>8)&0xff) ||
	    (rcv[3]&0xff) != ((addr>>0)&0xff) ||
	    (rcv[8]&0xff) != 0x03) {
		throw new SerialControlException(-15, 
		  errorMessage(SerialControlException.mesgBadResponse, dat, rcv));
	}
	
	stupidpause(state.pause);
	
	// Assembles bytes 4..7 big-endian into a signed 32-bit int.
	return (rcv[4]&0xff)<<24 | (rcv[5]&0xff)<<16 |
		(rcv[6]&0xff)<<8 | (rcv[7]&0xff)<<0;
    }
    
    ///
    /// camUploadData and camDownloadData //////////////////////
    ///

    public int getUploadDataPause() { return 550; }

    /**
     * Always returns false; no data stream is uploaded.
     */
    @Override
    protected boolean camUploadDataStream(byte[] bytes) 
      throws SerialControlException 
    {
	return false;
    }
    
    /**
     * Parses records of one length byte (always 9) followed by a 9-byte write frame as built by
     * send. Registers whose meaning depends on another register are collected first and decoded
     * after the loop. It always returns true, even when the stream stops early.
     */
    @Override
    protected boolean camDownloadDataStream(byte[] bytes, CameraState state) 
      throws SerialControlException 
    {
	IsviIC15HFMState IC15state = (IsviIC15HFMState)state;
	int len, ix = 0;
	// A value of -1 means the register was not seen. grs becomes 1 when 0x46 arrives before any
	// 0x4b.
	int r46 = -1, r4b = -1;
	int grs = 0;
	int r43 = -1, r44 = -1;
	int r41 = -1;
	int r03 = -1;
    	    
        // Needs at least 10 bytes left for a record, and stops at the first length byte that is
        // not 9.
        while (ix < bytes.length && bytes.length-ix >= 10) {
	    len = bytes[ix+0]&0xff;
	    
	    if (len != 9) {
		break;
	    }
	    
	    byte[] dat = new byte[len];
	    System.arraycopy(bytes, ix+1, dat, 0, dat.length);
	    ix += 1 + len;

	    // The upper two data bytes are folded into the high half of addr. A record therefore
	    // matches a case only when those bytes are zero. data keeps only the low 16 bits.
	    int addr = (dat[2]&0xff)<<8 | (dat[3]&0xff)<<0 |
	      (dat[4]&0xff)<<24 | (dat[5]&0xff)<<16;
	    int data = (dat[6]&0xff)<<8 | (dat[7]&0xff)<<0;
	    
	    switch (addr) {
	    case 0x0003: r03 = data; break;
	    case 0x0041: r41 = data; break;
	    case 0x0043: r43 = data; break;
	    case 0x0044: r44 = data; break;
	    case 0x0046:
		r46 = data;
		// 0x46 before 0x4b means the gain came from the gain table
		if (r4b == -1) { grs = 1; }
		break;
	    // Only the low byte is kept, dropping the 0x45 that camUploadState puts in the high byte.
	    case 0x004a: IC15state.offset = data & 0x00ff; break;
	    case 0x004b: r4b = data; break;
	    // Bit 0 holds the inverted enable, so a written 0 means enabled.
	    case 0x0006: IC15state.wbEnable = (data&1)^1; break;
	    case 0x0007: IC15state.wbRGB[0] = fromFixedPoint(data, 8); break;
	    case 0x0008: IC15state.wbRGB[1] = fromFixedPoint(data, 8); break;
	    case 0x0009: IC15state.wbRGB[2] = fromFixedPoint(data, 8); break;
	    case 0x003d: 
		switch (data) {
		case 0: IC15state.clOutput = 2056; break;
		case 1: IC15state.clOutput = 1032; break;
		case 3: IC15state.clOutput = 1034; break;
		case 5: IC15state.clOutput = 1036; break;
		case 7: IC15state.clOutput = 520; break;
		case 10: IC15state.clOutput = 522; break;
		case 12: IC15state.clOutput = 524; break;
		case 15: IC15state.clOutput = 2568; break;
		}
		break;
	    case 0x000a: IC15state.prnuEnable = data; break;
	    case 0x0033: IC15state.mirror = data; break;
	    case 0x0030: IC15state.dpcEnable = data!=0 ? 1 : 0; break;
	    case 0x00d2: IC15state.testPattern = data; break;
	    case 0xff: 
	    	switch (data) {
		case 0x14: IC15state.run = 1; break;
		case 0x18: IC15state.run = 0; break;
		}
		break;
	    }
	
	}
	
	// The gain is rebuilt only when both gain registers were present.
	if (r46 >= 0 && r4b >= 0) { //and get the gain registers, table or raw values.
		if (grs != 0) { //gain table
		    // The table is searched for a pair equal to both registers. If none matches, dnGain
		    // keeps its old value, but rawgain still becomes 0.
		    for (int i = 0; i < gainValueControl.length/2; i++) {
			if ((gainValueControl[i*2+0]&0xffff) == r46 &&
			    (gainValueControl[i*2+1]&0xffff) == r4b) {
			    
			    IC15state.dnGain = i + 1;
			    break;
			}
		    }
		    IC15state.rawgain = 0;
		
		} else {
		    // Reverses the raw packing: 0x669 gives (0x669>>5)&0xff = 0x33, which is AFE 1.39, and
		    // 0x669&0x1f = 0x09, which is mux 2.
		    switch ((r46 >> 5) & 0xff) {
		    case 0x4f: IC15state.afeGain = 1.0; break;
		    case 0x33: IC15state.afeGain = 1.39; break;
		    case 0x36: IC15state.afeGain = 1.94; break;
		    case 0x66: IC15state.afeGain = 2.72; break;
		    }
		    
		    switch (r46 & 0x1f) {
		    case 0x05: IC15state.muxGain = 1; break;
		    case 0x09: IC15state.muxGain = 2; break;
		    case 0x11: IC15state.muxGain = 4; break;
		    }
		    
		    IC15state.digGain = fromFixedPoint(r4b, 7);
		    IC15state.rawgain = 1;
		}
	}

	// Mode, binning, subsample and trigger are rebuilt only when both 0x41 and 0x03 were present.
	if (r41 >= 0 && r03 >= 0) {
	    IC15state.binning = (r41 & 0x100) != 0 ? 514 : 257;
	    IC15state.subsample = (r41 & 0x80) != 0 ? 514 : 257;
	    // Bits 0x30 of 0x41 give the mode. 0x00 is the first mode (0x0601). 0x10 is the second
	    // mode (0x0611) when bit 0x10 of 0x03 is set, and otherwise external sync with the
	    // programmed source. 0x30 is external sync with pulse width (0x0631).
	    switch (r41 & 0x30) {
	    case 0x00:
		IC15state.sensorMode = IntX.CC(102, 111);
		break;
	    case 0x10:
		if ((r03 & 0x10) != 0) {
		    IC15state.sensorMode = IntX.CC(102, 114);
		} else {
		    IC15state.sensorMode = IntX.CC(120, 115);
		    IC15state.expSource = 112;
		}
		break;
	    case 0x30:
		IC15state.sensorMode = IntX.CC(120, 115);
		IC15state.expSource = 119;
		break;
	    }
	    IC15state.trigPolarity = (r03 & 0x02) != 0 ? 104 : 108;
	    IC15state.trigSource = (r03 & 0x01) != 0 ? 120 : 105;
	}
	
		
	// Uses the same formula as upload, applied to the decoded clOutput: r43*r44 pixel periods, in
	// ms. If 0x3d came later in the stream, the clock it used is still the one decoded here.
	if (r43 >= 0 && r44 >= 0) {
	    IC15state.exposure = (((double)(r43&0xffff)*(double)(r44&0xffff)) * (1.0 /infoPixelClk(IC15state)) * 1000.0);
	}
	    
	return true;
    }
    
    
    ///
    /// Input Callbacks //////////////////////
    ///
    
    @Override
    public void muiAction(Object source, Object event, Object obj) {
	// Changing cards only refreshes the enable flags. An input change is first copied into the
	// state, and then the base class handles the event.
	IsviIC15HFMState IC15state = (IsviIC15HFMState)state;

	if (source == card) {
	    setMuiDisable(IC15state);
	    return;
	}

	if (source instanceof MuiInput) {
	    getMuiInput(source);
	}

	super.muiAction1(source, event);
    }

 	// setState and getState

    public void setState(IsviIC15HFMState state) {
	// An equal state is ignored. Otherwise its values are copied into the held state object, which
	// is then passed to the base class.
	if (this.state.equals(state)) { return; }
	state.copy(state, this.state);
	super.setCameraState(this.state);
    }

    /**
     * Returns a clone, so callers cannot change the panel's state directly.
     */
    public IsviIC15HFMState getState() {
	return (IsviIC15HFMState)state.clone();
    }
    
    ///
    /// Misc Routines //////////////////////
    /// 

    protected double infoPixelClk(IsviIC15HFMState IC15state) {
	// The clock comes from bits 0x0f00 of the output format: 0x0200 is 6.75 MHz, 0x0400 is 13.5
	// MHz, 0x0800 is 27 MHz and 0x0a00 is 33.75 MHz. Any other value returns 0.0.
	switch (IC15state.clOutput&0x0f00) {
	case 0x0100: return 27000000.0/8.0;
	case 0x0200: return 27000000.0/4.0;
	case 0x0400: return 27000000.0/2.0;
	case 0x0800: return 27000000.0;
	case 0x0a00: return 27000000.0 * 10.0/8.0;
	default: return 0.0;
	}
    }
    
    /**
     * Divides by 2^frac. With frac 8, 320 gives 1.25.
     */
    double fromFixedPoint(int value, int frac) {
	return (double)value / (double)(1<<frac);
    }

    /**
     * Multiplies by 2^frac and rounds. With frac 7, 1.5 gives 192.
     */
    int toFixedPoint(double value, int frac) {
	return IntX.round(value * (double)(1<<frac));
    }

	// exp2: routine to implement an exposure scheme between two registers
	
    int[] exp2(double exposureMillis, double pixelFreq) {
	// Splits the exposure into two integer factors whose product in pixel periods is as close as
	// possible to the request. Example at 6.75e6 Hz and 10 ms: sqrt(67500) ≈ 259.8, so the start
	// is r = 260. The search reaches trial 250 with lrow 270, an exact product of 67500, and the
	// result is {270, 250}.
	int trial, lrow;
	
	double exposureSec = exposureMillis / 1000.0;
	int r = IntX.round(Math.sqrt(exposureSec * pixelFreq));
	lrow = IntX.round(exposureSec / (r*(1.0/pixelFreq)));
	int best_r = -1, best_lrow = -1;
	double best_error = -1;
	
	// Tries r-10 up to r+9 and skips negative candidates. Only a strictly smaller error replaces
	// the best, so on a tie the smaller trial wins.
	for (int delta=-10; delta<10; delta++) {
	    if (delta + r < 0) { continue; }
	    trial = delta + r;
	    lrow = IntX.round(exposureSec / (trial*(1.0/pixelFreq)));
	    double found = trial*lrow*(1.0/pixelFreq) * 1000.0;
	    if (best_error < 0 || 
	      Math.abs(found-exposureSec*1000.0) < best_error) {
		best_error = Math.abs(found-exposureSec*1000.0);
		best_r = trial;
		best_lrow = lrow;
	    }
	}
	
	return new int[] { best_lrow, best_r };
	
    }

    
    ///
    /// Constraints //////////////////////
    ///
    
    public IsviIC15HFMState getMinState(IsviIC15HFMState IC15state) {
    	// Only the white balance gains are set. They match the widget bounds of 1/256, and
    	// getAtomState uses 1/256 as the step.
    	IsviIC15HFMState s = new IsviIC15HFMState();
        s.wbRGB[0] = fromFixedPoint(1, 8);
        s.wbRGB[1] = fromFixedPoint(1, 8);
        s.wbRGB[2] = fromFixedPoint(1, 8);
	return s;
    }
    
    /**
     * Gives the white balance upper bound of 2047/256 ≈ 7.996, matching the widget constraints.
     */
    public IsviIC15HFMState getMaxState(IsviIC15HFMState IC15state) {
    	IsviIC15HFMState s = new IsviIC15HFMState();
        s.wbRGB[0] = fromFixedPoint(2047, 8);
        s.wbRGB[1] = fromFixedPoint(2047, 8);
        s.wbRGB[2] = fromFixedPoint(2047, 8);
	return s;
    }
    
    /**
     * Gives the smallest white balance step of 1/256. All other fields keep IsviIC15HFMState's
     * defaults.
     */
    public IsviIC15HFMState getAtomState(IsviIC15HFMState IC15state) {
    	IsviIC15HFMState s = new IsviIC15HFMState();
        s.wbRGB[0] = fromFixedPoint(1, 8);
        s.wbRGB[1] = fromFixedPoint(1, 8);
        s.wbRGB[2] = fromFixedPoint(1, 8);
	return s;
    }
    
    
    ///
    /// Data //////////////////////
    ///
    
    double gainlist[] = new double[] { 1.0, 1.39, 1.94, 2.72 };
    
    /**
     * Pairs of values for registers 0x46 and 0x4b, in that order. Row n-1 is used for dnGain n, in
     * camUploadState and in the reverse search of camDownloadDataStream.
     */
    short[] gainValueControl = new short[] {
	0x9e5, 0x80,   0x9e5, 0x81,   0x9e5, 0x83,   0x9e5, 0x86,
	0x9e5, 0x87,   0x9e5, 0x89,   0x9e5, 0x8b,   0x9e5, 0x8c,
	0x9e5, 0x8e,   0x9e5, 0x91,   0x9e5, 0x92,   0x9e5, 0x94,
	0x9e5, 0x97,   0x9e5, 0x98,   0x9e5, 0x99,   0x9e5, 0x9a,
	0x9e5, 0x9d,   0x9e5, 0x9f,   0x9e5, 0xa1,   0x9e5, 0xa2,
	0x9e5, 0xa3,   0x9e5, 0xa5,   0x9e5, 0xa7,   0x9e5, 0xa8,
	0x9e5, 0xaa,   0x9e5, 0xab,   0x9e5, 0xac,   0x9e5, 0xad,
	0x9e5, 0xae,   0x9e5, 0xb0,   0x665, 0x81,   0x665, 0x83,
	0x665, 0x84,   0x665, 0x85,   0x665, 0x86,   0x665, 0x87,
	0x665, 0x89,   0x665, 0x8c,   0x665, 0x8e,   0x665, 0x8f,
	0x665, 0x90,   0x665, 0x92,   0x665, 0x94,   0x665, 0x96,
	0x665, 0x97,   0x665, 0x99,   0x665, 0x9a,   0x665, 0x9c,
	0x665, 0x9d,   0x665, 0x9e,   0x665, 0x9f,   0x665, 0xa1,
	0x665, 0xa3,   0x665, 0xa4,   0x665, 0xa5,   0x665, 0xa7,
	0x665, 0xa9,   0x665, 0xaa,   0x665, 0xac,   0x665, 0xad,
	0x665, 0xaf,   0x665, 0xb1,   0x665, 0xb2,   0x6c5, 0x80,
	0x6c5, 0x81,   0x6c5, 0x82,   0x6c5, 0x83,   0x9e9, 0x80,
	0x9e9, 0x82,   0x9e9, 0x83,   0x9e9, 0x84,   0x9e9, 0x85,
	0x9e9, 0x87,   0x9e9, 0x88,   0x9e9, 0x89,   0x9e9, 0x8a,
	0x9e9, 0x8b,   0x9e9, 0x8c,   0x9e9, 0x8d,   0x9e9, 0x8e,
	0x9e9, 0x8f,   0x9e9, 0x91,   0x9e9, 0x93,   0x9e9, 0x94,
	0x9e9, 0x95,   0x9e9, 0x96,   0x9e9, 0x98,   0x9e9, 0x99,
	0x9e9, 0x9b,   0x9e9, 0x9d,   0x9e9, 0x9e,   0x9e9, 0x9f,
	0x9e9, 0xa1,   0x9e9, 0xa2,   0x9e9, 0xa3,   0x9e9, 0xa4,
	0x9e9, 0xa5,   0x9e9, 0xa6,   0x9e9, 0xa8,   0x9e9, 0xa9,
	0x9e9, 0xaa,   0x9e9, 0xab,   0xccd, 0x80,   0xccd, 0x81,
	0xccd, 0x82,   0x669, 0x83,   0x669, 0x84,   0x669, 0x86,
	0x669, 0x87,   0x669, 0x88,   0x669, 0x8a,   0x669, 0x8b,
	0x669, 0x8c,   0x669, 0x8d,   0x669, 0x8e,   0x669, 0x90,
	0x669, 0x91,   0x669, 0x92,   0x669, 0x93,   0x669, 0x94,
	0x669, 0x95,   0x669, 0x97,   0x669, 0x98,   0x669, 0x99,
	0x669, 0x9a,   0x669, 0x9c,   0x669, 0x9d,   0x669, 0x9e,
	0x669, 0x9f,   0x669, 0xa2, 
    };
}
