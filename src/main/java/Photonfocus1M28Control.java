/*
 * Builds a serial-port control dialog for three camera models, keeps a state object in step with
 * its widgets, and writes that state to the camera as register writes. Widgets and state exchange
 * values through getMuiInput and setMuiInput. setStateConstraints and setMuiConstraints keep sync,
 * exposure mode, window and timing values consistent. camUploadState then compares the new state
 * with the old one and sends only the register groups that changed. Every write goes through send,
 * which retries and routes errors, and send1, which either handshakes each byte over the port or
 * writes it to an export stream, while the pixel clock period chosen from the model name scales
 * every time conversion.
 */
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.IOException;
import java.io.OutputStream;

/**
 * <code>Photonfocus1M28Control</code> is a <code>CameraControl</code>
 * for the Photonfocus 1M28, 1M75 and 1M150 cameras.
 * <p>
 * A complete state of the Photonfocus camera is defined in the
 * <code>Photonfocus1M28State</code> class.
 * <p>
 * The Photonfocus camera is controlled through a serial port.
 * <p>
 * A <code>Photonfocus1M28Control</code> object is constructed
 * through a call to <code>new</code>.  Refer to the documentation of
 * the constructor for details.
 **/
class Photonfocus1M28Control extends CameraControlRS232 {

    /**
     * Tabbed panel holding the Port, Gain, Mode, AOI and Misc pages; its current page name decides
     * whether the exposure box is shown and whether showAndTell leaves the Port page.
     */
    MuiCard card;
    /**
     * Two-state holder: false shows an empty panel and true shows the Exposure & Rate box;
     * setMuiDisable sets it to true on every page except Port.
     */
    MuiFlip flp_panexp;

    /**
     * Period inputs hold milliseconds; camUploadState divides them by PIXELCLK*1000 to get pixel
     * clock counts for the timing registers.
     */
    MuiNumInput ni_exposurePeriod;
    MuiNumInput ni_framePeriod;
    MuiNumInput ni_linLog2Period;
    MuiNumInput ni_linePause;
    /**
     * Window inputs hold sensor coordinates that camUploadState splits into an 8-bit low register
     * and a 2-bit high register.
     */
    MuiNumInput ni_aoitop;
    MuiNumInput ni_aoiwidth;
    MuiNumInput ni_aoileft;
    MuiNumInput ni_aoiheight;
    /**
     * List inputs store the integer codes passed to addItem in the constructor, and the other
     * methods test state against those same codes, e.g. 105 for Internal sync.
     */
    MuiListInput lst_syncSource;
    MuiListInput lst_pixelClkSource;
    MuiListInput lst_bitMode;
    MuiListInput lst_decimation;
    MuiListInput lst_responseMode;
    MuiListInput lst_expMode;
    MuiListInput lst_pixelClkInvert;
    /**
     * On/off inputs built with the range -1 to 1; camUploadState shifts their values straight into
     * mode register bits.
     */
    MuiOnInput on_constantFrameMode;
    MuiOnInput on_flipMode;
    MuiOnInput on_resetMode;
    MuiOnInput on_dummyLine;
    MuiOnInput on_highGain;
    MuiOnInput on_skimImage;

    String cameraModel;
    /**
     * Pixel clock period in seconds; multiplying by 1000 gives milliseconds per clock, the factor
     * used in every time conversion. The constructor replaces this 35 ns default when the model
     * string names a known model.
     */
    double PIXELCLK = 0.000000035;
    /**
     * is1M28 adds the 10 Bit choice to the bit mode list and is1M150 raises the line pause minimum
     * from 5 to 8 clocks.
     */
    boolean is1M28;
    boolean is1M75;
    boolean is1M150;

    private final static int PFOK = 0;
    private final static int PFERROR = 0x80000000;
    private final static int PFASK = 1;
    private final static int PFExSync = 1;
    private final static int PFInSync = 0;
    private final static int PFGainOn = 1;
    private final static int PFGainOff = 0;
    private final static int PFCLKSrcEx = 1;
    private final static int PFCLKSrcIn = 0;
    private final static int PFSkimOn = 1;
    private final static int PFSkimOff = 0;
    private final static int PFCFRON = 1;
    private final static int PFCFROFF = 0;
    /**
     * Single-byte replies checked by send1: 0x06 and 0x15 are the ASCII ACK and NAK codes, and any
     * first reply byte other than ACK is treated as an error.
     */
    private final static int ACK = 0x06;
    private final static int NACK = 0x15;
    private final static int CAN = 0x18;
    private final static int dacSCR_coding_bin = 0x40;
    private final static int dacSCR_coding_comp = 0x00;
    private final static int dacSCR_power_up = 0x20;
    private final static int dacSCR_power_down = 0x00;
    private final static int dacSCR_standby_on = 0x10;
    private final static int dacSCR_standby_off = 0x00;
    private final static int dacCCR_multiplex_vdd2 = 0x0000;
    private final static int dacCCR_multiplex_internal = 0x0100;
    private final static int dacCCR_multiplex_refine = 0x0200;
    private final static int dacCCR_standby_off = 0x0010;
    private final static int dacCCR_standby_on = 0x0000;
    private final static int dacCCR_clear = 0x0008;
    /**
     * Register addresses fit the six bits kept by _Read and _Write; multi-byte values use
     * consecutive registers with the lowest byte first, e.g. RegExposure0 to RegExposure2 for a
     * 24-bit clock count.
     */
    private final static int RegDataEeprom = 0x00;
    private final static int RegAddrEeprom0 = 0x01;
    private final static int RegAddrEeprom1 = 0x02;
    private final static int RegSendEeprom = 0x03;
    private final static int RegReloadEeprom = 0x04;
    private final static int RegClearStatus = 0x05;
    private final static int RegMode0 = 0x06;
    private final static int RegMode1 = 0x07;
    private final static int RegDAC0 = 0x08;
    private final static int RegDAC1 = 0x09;
    private final static int RegSensor0 = 0x0A;
    private final static int RegSensor1 = 0x0B;
    private final static int RegMode2 = 0x0C;
    private final static int RegMode3 = 0x0D;
    private final static int RegMode4 = 0x0E;
    private final static int RegExposure0 = 0x0F;
    private final static int RegExposure1 = 0x10;
    private final static int RegExposure2 = 0x11;
    private final static int RegLinLogTime0 = 0x12;
    private final static int RegLinLogTime1 = 0x13;
    private final static int RegLinLogTime2 = 0x14;
    private final static int RegFrameTime0 = 0x15;
    private final static int RegFrameTime1 = 0x16;
    private final static int RegFrameTime2 = 0x17;
    private final static int RegROIX00 = 0x18;
    private final static int RegROIX01 = 0x19;
    private final static int RegROIY00 = 0x1A;
    private final static int RegROIY01 = 0x1B;
    private final static int RegROIX10 = 0x1C;
    private final static int RegROIX11 = 0x1D;
    private final static int RegROIY10 = 0x1E;
    private final static int RegROIY11 = 0x1F;
    private final static int RegLinePause = 0x20;
    private final static int RegLineJump = 0x21;
    private final static int RegLineRepeat0 = 0x22;
    private final static int RegLineRepeat1 = 0x23;
    private final static int RegNotUsed0 = 0x24;
    private final static int RegNotUsed1 = 0x25;
    private final static int RegNotUsed2 = 0x26;
    private final static int RegNotUsed3 = 0x27;
    private final static int RegTrigMode = 0x28;
    private final static int RegTrigSyncDelay0 = 0x29;
    private final static int RegTrigSyncDelay1 = 0x2A;
    private final static int RegTrigFlashDelay0 = 0x2B;
    private final static int RegTrigFlashDelay1 = 0x2C;
    private final static int RegTrigFlashTime0 = 0x2D;
    private final static int RegTrigFlashTime1 = 0x2E;
    private final static int RegRAMBankSelect = 0x2F;
    private final static int RegRAM0 = 0x30;
    private final static int RegRAM1 = 0x31;
    private final static int RegRAM2 = 0x32;
    private final static int RegRAM3 = 0x33;
    private final static int RegRAM4 = 0x34;
    private final static int RegRAM5 = 0x35;
    private final static int RegRAM6 = 0x36;
    private final static int RegRAM7 = 0x37;
    private final static int RegRAM8 = 0x38;
    private final static int RegRAM9 = 0x39;
    private final static int RegRAMa = 0x3A;
    private final static int RegRAMb = 0x3B;
    private final static int RegRAMc = 0x3C;
    private final static int RegRAMd = 0x3D;
    private final static int RegRAMe = 0x3E;
    private final static int RegRAMf = 0x3F;
    /**
     * EEPROM addresses are spaced by item size: each DAC CCR, Main and Sub entry takes two
     * addresses and each of the exposure, LinLog and frame times takes three.
     */
    private final static int EepromMode0 = 0x0001;
    private final static int EepromMode1 = 0x0002;
    private final static int EepromDAC = 0x0003;
    private final static int EepromDACSCR = 0x0003;
    private final static int EepromDAC0CCR = 0x0005;
    private final static int EepromDAC1CCR = 0x0007;
    private final static int EepromDAC2CCR = 0x0009;
    private final static int EepromDAC3CCR = 0x000B;
    private final static int EepromDAC4CCR = 0x000D;
    private final static int EepromDAC5CCR = 0x000F;
    private final static int EepromDAC6CCR = 0x0011;
    private final static int EepromDAC7CCR = 0x0013;
    private final static int EepromDAC0Main = 0x0015;
    private final static int EepromDAC0Sub = 0x0017;
    private final static int EepromDAC1Main = 0x0019;
    private final static int EepromDAC1Sub = 0x001B;
    private final static int EepromDAC2Main = 0x001D;
    private final static int EepromDAC2Sub = 0x001F;
    private final static int EepromDAC3Main = 0x0021;
    private final static int EepromDAC3Sub = 0x0023;
    private final static int EepromDAC4Main = 0x0025;
    private final static int EepromDAC4Sub = 0x0027;
    private final static int EepromDAC5Main = 0x0029;
    private final static int EepromDAC5Sub = 0x002B;
    private final static int EepromDAC6Main = 0x002D;
    private final static int EepromDAC6Sub = 0x002F;
    private final static int EepromDAC7Main = 0x0031;
    private final static int EepromDAC7Sub = 0x0033;
    private final static int EepromMode2 = 0x0035;
    private final static int EepromMode3 = 0x0036;
    private final static int EepromMode4 = 0x0037;
    private final static int EepromExpTime = 0x0038;
    private final static int EepromLLTime = 0x003B;
    private final static int EepromFrameTime = 0x003E;
    private final static int EepromROI = 0x0041;
    private final static int EepromROIX0 = 0x0041;
    private final static int EepromROIY0 = 0x0043;
    private final static int EepromROIX1 = 0x0045;
    private final static int EepromROIY1 = 0x0047;
    private final static int EepromLinePause = 0x0049;
    private final static int EepromLineJump = 0x004A;
    private final static int EepromBank0 = 0x0059;
    private final static int EepromBank0DAC4NLL = 0x005D;
    private final static int EepromBank0DAC4LL = 0x0061;
    private final static int EepromBank1 = 0x0069;
    private final static int EepromBank2 = 0x0079;
    private final static int EepromBank3 = 0x0089;
    private final static int EepromBank4 = 0x0099;
    private final static int EepromDACShadow = 0x0700;
    private final static int EepromDACShadowCCR = 0x0702;
    private final static int EepromDACShadow5CCR = 0x070C;
    private final static int EepromDACShadowMain = 0x0712;
    private final static int EepromDACShadow5Main = 0x071C;
    private final static int EepromDACShadowSub = 0x0722;
    private final static int EepromDACShadow5Sub = 0x072C;
    private final static int EepromDACShadowNext = 0x0732;
    private final static int EepromDACSkimTmp = 0x0732;
    private final static int EepromDACGainTmp = 0x0738;
    private final static int EepromDACSkimGainTmp = 0x073E;
    private final static int EepromDACSkimFin = 0x0744;
    private final static int EepromDACGainFin = 0x074A;
    private final static int EepromDACSkimGainFin = 0x0750;
    private final static int EepromDACFin = 0x0756;
    private final static int PFLinLog2On = 0x01;
    private final static int PFLinLog2Off = 0x00;
    private final static int PFCFROn = 0x01;
    private final static int PFCFROff = 0x00;


  /**
   * Constructs a <code>Photonfocus1M28Control</code> with
   * parameters.
   * <p>
   * @param inputee  A reference to the parent object is passed in the
   *	form of a <code>MuiInputee</code>.  All MUI events, such as
   *	user input or help requests, will be sent to this object.
   *
   * @param state A reference to the state object is passed in the
   *	form of a <code>Photonfocus1M28State</code>.  The status object
   *	contains all state information described in the
   *	<code>CameraControl</code> class plus all state information
   *	related to the Photonfocus cameras.  The value of this parameter
   *	must not be <code>null</code>.  Note that the state object may
   *	be updated as a result of the user's interaction with the dialog.
   *
   * @param parms A reference to the port parameters is passed in the
   *	form of a <code>SerialControlParms</code>.  The parameters are
   *	set to 9600 baud and 8 data bits before use.  The value must
   *	not be <code>null</code>.
   *
   * @param title A title string displayed on the panel.
   *
   * @param cameraModel A string naming the model of the Photonfocus
   *	camera; it is searched for "1M28", "1M75" or "1M150".
   *
   * @param channel The serial channel used to talk to the camera.
   *
   * @param flags Feature flags; unless bit 0x2000 is set, the
   *	dialog is shown at once.
   **/
    public Photonfocus1M28Control(MuiInputee inputee, Photonfocus1M28State state,
	    SerialControlParms parms, String title,
	    String cameraModel,
	    SerialControl channel, int flags)
    { super(inputee, (CameraState)state, title, parms,
	    14527, "NoMinUpDown,NoFullUpDown", channel);

		// Models are matched by substring anywhere in the string; if none matches, PIXELCLK keeps
		// its default and no flag is set.
		this.cameraModel = cameraModel;
		if (cameraModel.indexOf("1M28") >= 0) {
			is1M28 = true;
			// The 1M28 period is about 35.24 ns per clock.
			PIXELCLK = 3.524229074889868e-08;
		}
		if (cameraModel.indexOf("1M75") >= 0) {
			is1M75 = true;
			PIXELCLK = 1. / 40000000.;
			// The later assignment takes effect, so a 1M75 runs at 12.5 ns per clock; the 24-bit
			// maximum of 0xFFFFFF clocks is then about 209.7 ms.
			PIXELCLK = 1. / 80000000.;
			// Forced to 8 because only the 1M28 gets a 10 Bit entry in the bit mode list.
			state.bitMode = 8;
		}
		if (cameraModel.indexOf("1M150") >= 0) {
			is1M150 = true;
			PIXELCLK = 1. / 80000000.;
			// Same pattern as above: the 1M150 ends up at 6.25 ns per clock, and its bit mode is
			// forced to 8.
			PIXELCLK = 1. / 160000000.;
			state.bitMode = 8;
		}

	// The caller's parameter object is overwritten before it is shown in pck_rs232parm, so any
	// baud rate or bit count passed in is replaced.
	parms.baud = 9600;
	parms.bits = 8;
	parms.parity = 110;
	parms.stopbits = 10;
	parms.flow = 0;
	pck_rs232parm.setParms(parms);

	// The tips are shared: each control gets the adjust tip joined to the see-camera tip.
	MoiFrases frases = new MoiFrases(getClass());
	String tipModelNo = "Identification, as reported by the camera.";
	String tipStatus = "Status, as reported by the camera.";
	String tipSeeCamera = "See the Dalsa camera's manual for more information.";
	String tipAdjust = "Adjustment of the camera's operating mode.";

	{	// Camera
	    // Each addItem value is the code stored in state.expMode; setStateConstraints,
	    // setMuiDisable and camUploadState test these exact numbers (70 Free-Run, 84 Ext.
	    // Triggered, 80 Ext. Integration).
	    lst_expMode = new MuiListInput(this,
		new RefIntVar(state.expMode), frases,
		"Exposure Mode", MuiStyle.intWidth, true, 0);
		lst_expMode.addItem(frases, "Free-Run",			      70);
		lst_expMode.addItem(frases, "Ext. Triggered",	  84);
		lst_expMode.addItem(frases, "Ext. Integration",   80);
		lst_expMode.fixVar();
	    lst_expMode.setTip(frases, tipAdjust+"  "+tipSeeCamera);

	    lst_responseMode = new MuiListInput(this,
		new RefIntVar(state.responseMode), frases,
		"Response", MuiStyle.intWidth, true, 0);
		// Codes 108, 93 and 94 are the values camUploadState maps to RegMode0 response bits, and
		// 94 (LinLog2) is the value that enables the LinLog2 Period input.
		lst_responseMode.addItem(frases, "Linear",	    108);
		lst_responseMode.addItem(frases, "LinLog",	    93);
		lst_responseMode.addItem(frases, "LinLog2",	    94);
		lst_responseMode.fixVar();
	    lst_responseMode.setTip(frases, tipAdjust+"  "+tipSeeCamera);

		lst_decimation = new MuiListInput(this,
		new RefIntVar(state.decimation), frases,
		"Decimation", MuiStyle.intWidth, true, 0);
		// Decimation codes carry the factor in both bytes: 257 is 0x101, 514 is 0x202, 1028 is
		// 0x404 and 2056 is 0x808. Timing code takes the low byte as the factor, and
		// camUploadState compares the code with 0x101 to detect None.
		lst_decimation.addItem(frases, "None",	      257);
		lst_decimation.addItem(frases, "2 \u00d7 2",	      514);
		lst_decimation.addItem(frases, "4 \u00d7 4",	      1028);
		lst_decimation.addItem(frases, "8 \u00d7 8",	      2056);
	    lst_decimation.setTip(frases, tipAdjust+"  "+tipSeeCamera);
	    lst_decimation.fixVar();
	    lst_decimation.setTip(frases, tipAdjust+"  "+tipSeeCamera);

	    lst_bitMode = new MuiListInput(this,
		new RefIntVar(state.bitMode), frases,
		"Bit Mode", MuiStyle.intWidth, true, 0);
	    // The stored value is the bit depth itself, with 0 selecting test data; camUploadState
	    // turns it into a two-bit field.
	    lst_bitMode.addItem(frases, "8 Bit",	  8);
	    if (is1M28)
            lst_bitMode.addItem(frases, "10 Bit",	  10);
	    lst_bitMode.addItem(frases, "Test Data",	  0);
	    lst_bitMode.setTip(frases, tipAdjust+"  "+tipSeeCamera);
	    lst_bitMode.fixVar();
	    lst_bitMode.setTip(frases, tipAdjust+"  "+tipSeeCamera);

	    lst_syncSource = new MuiListInput(this,
		new RefIntVar(state.syncSource), frases,
		"Sync Source", MuiStyle.intWidth, true, 0);
		// 105 marks internal sync and 101 external; the pixel clock source list uses the same
		// codes.
		lst_syncSource.addItem(frases, "Internal",	  105);
		lst_syncSource.addItem(frases, "External",	  101);
	    lst_syncSource.fixVar();
	    lst_syncSource.setTip(frases, tipAdjust+"  "+tipSeeCamera);

	    lst_pixelClkSource = new MuiListInput(this,
		new RefIntVar(state.pixelClkSource), frases,
		"Pixel Clk Source", MuiStyle.intWidth, true, 0);
		lst_pixelClkSource.addItem(frases, "Internal",	  105);
		lst_pixelClkSource.addItem(frases, "External",	  101);
		lst_pixelClkSource.fixVar();
		lst_pixelClkSource.setTip(frases, tipAdjust+"  "+tipSeeCamera);

	    // Constant frame mode is enabled only under internal sync, and turning it on forces
	    // internal sync in setStateConstraints.
	    on_constantFrameMode = new MuiOnInput(this,
		new RefIntVar(state.constantFrameMode), -1, 1,
		frases, "Constant Frame Mode", true, true, 48);
		on_constantFrameMode.setTip(frases, tipAdjust+"  "+tipSeeCamera);

	    on_flipMode = new MuiOnInput(this,
		new RefIntVar(state.flipMode), -1, 1,
		frases, "Flip Vertically", true, true, 48);
		on_flipMode.setTip(frases, tipAdjust+"  "+tipSeeCamera);

	    on_resetMode = new MuiOnInput(this,
		new RefIntVar(state.resetMode), -1, 1,
		frases, "Sensor Global Reset", true, true, 48);
		on_resetMode.setTip(frases, tipAdjust+"  "+tipSeeCamera);

		lst_pixelClkInvert = new MuiListInput(this,
		new RefIntVar(state.pixelClkInvert), frases,
		"Pixel Clk Invert", MuiStyle.intWidth, true, 0);
		lst_pixelClkInvert.addItem(frases, "Off",  0);
		lst_pixelClkInvert.addItem(frases, "On",   1);
		lst_pixelClkInvert.fixVar();
		lst_pixelClkInvert.setTip(frases, tipAdjust+"  "+tipSeeCamera);

	}

	{	// Gain
	    on_dummyLine = new MuiOnInput(this,
		new RefIntVar(state.dummyLine), -1, 1,
		frases, "Dummy Line", true, true, 48);
		on_dummyLine.setTip(frases, tipAdjust+"  "+tipSeeCamera);
		
	    on_highGain = new MuiOnInput(this,
		new RefIntVar(state.highGain), -1, 1,
		frases, "High Gain", true, true, 48);
		on_highGain.setTip(frases, tipAdjust+"  "+tipSeeCamera);

	    on_skimImage = new MuiOnInput(this,
		new RefIntVar(state.skimImage), -1, 1,
		frases, "Skim Image", true, true, 48);
		on_skimImage.setTip(frases, tipAdjust+"  "+tipSeeCamera);

	}

	{	// Timing & Mode
		// The range runs from 16 pixel clocks up to the 24-bit maximum of 0xFFFFFF clocks, in ms;
		// for a 1M75 that is 0.0002 ms to about 209.7 ms. setMuiConstraints later replaces it with
		// a range whose minimum is at least 0.00056 ms.
		ni_linLog2Period = new MuiNumInput(this, frases,
	    "LinLog2 Period", null,
	    new RefDblVar(state.linLog2Period),
	    new MoiConstraintDblTime(16*PIXELCLK*1000., 0xFFFFFF * PIXELCLK * 1000., 'i', 8192),
	    new MoiStrDblTime(102, 3, MuiStyle.intWidth, 7, 2, 2),
	    new MoiIncDecDbl(1.0), MuiStyle.intWidth,
	    -732889088);
	    ni_linLog2Period.setTip(frases, tipAdjust+"  "+tipSeeCamera);

		ni_exposurePeriod = new MuiNumInput(this, frases,
	    "Exposure Period", null,
	    new RefDblVar(state.exposurePeriod),
	    new MoiConstraintDblTime(16*PIXELCLK*1000., 0xFFFFFF * PIXELCLK * 1000., 'i', 8192),
	    new MoiStrDblTime(102, 3, MuiStyle.intWidth, 7, 2, 2),
	    new MoiIncDecDbl(1.0), MuiStyle.intWidth,
	    -732889088);
	    ni_exposurePeriod.setTip(frases, tipAdjust+"  "+tipSeeCamera);

	    // Starts with the same range as exposure; setMuiConstraints later raises its minimum by
	    // the window readout time.
	    ni_framePeriod = new MuiNumInput(this, frases,
	    "Frame Period", null,
	    new RefDblVar(state.framePeriod),
	    new MoiConstraintDblTime(16*PIXELCLK*1000., 0xFFFFFF * PIXELCLK * 1000., 'i', 8192),
	    new MoiStrDblTime(102, 3, MuiStyle.intWidth, 131079, 2, 2),
	    new MoiIncDecDbl(1.0), MuiStyle.intWidth,
	    -732889088);
	    ni_framePeriod.setTip(frases, tipAdjust+"  "+tipSeeCamera);
	    
	    // Line pause goes into a single-byte register, so the maximum is 255 clocks. The minimum
	    // is 8 clocks on a 1M150 and 5 otherwise, e.g. 0.0000625 ms at 12.5 ns.
	    ni_linePause = new MuiNumInput(this, frases,
	    "Line Pause", null,
	    new RefDblVar(state.linePause),
	    new MoiConstraintDblTime((is1M150 ? 8 : 5)*PIXELCLK*1000., 255L * PIXELCLK * 1000.),
	    new MoiStrDblTime(102, 3, MuiStyle.intWidth, 3, 2, 2),
	    new MoiIncDecDbl(0.001), MuiStyle.intWidth,
	    -732889088);
	    ni_linePause.setTip(frases, tipAdjust+"  "+tipSeeCamera);
	}

	{	// AOI
	    // Left moves in steps of 4 within 0 to 1020 and width in steps of 4 within 128 to 1024;
	    // top and height move in steps of 2, with height starting at 2. getMinState, getMaxState
	    // and getAtomState report the same limits and steps.
	    ni_aoileft = new MuiNumInput(this, frases,
	    "WOI Left", null,
	    new RefIntVar(state.aoiLeft),
	    new MoiConstraintLongMod(0, 1020, 4),
	    new MoiStrLong(10), new MoiIncDecLong(4), MuiStyle.intWidth,
	    -1069481984);
	    ni_aoiwidth = new MuiNumInput(this, frases,
	    "WOI Width", null,
	    new RefIntVar(state.aoiWidth),
	    new MoiConstraintLongMod(128, 1024, 4),
	    new MoiStrLong(10), new MoiIncDecLong(4), MuiStyle.intWidth,
	    -1069481984);
	    ni_aoitop = new MuiNumInput(this, frases,
	    "WOI Top", null,
	    new RefIntVar(state.aoiTop),
	    new MoiConstraintLong(0, 1024),
	    new MoiStrLong(10), new MoiIncDecLong(2), MuiStyle.intWidth,
	    -1069481984);
	    ni_aoiheight = new MuiNumInput(this, frases,
	    "WOI Height", null,
	    new RefIntVar(state.aoiHeight),
	    new MoiConstraintLong(2, 1024),
	    new MoiStrLong(10), new MoiIncDecLong(2), MuiStyle.intWidth,
	    -1069481984);
	    ni_aoileft.setTip(frases, tipAdjust+"  "+tipSeeCamera);
	    ni_aoitop.setTip(frases, tipAdjust+"  "+tipSeeCamera);
	    ni_aoiwidth.setTip(frases, tipAdjust+"  "+tipSeeCamera);
	    ni_aoiheight.setTip(frases, tipAdjust+"  "+tipSeeCamera);
	}

	// Reads the newly built widgets back into state before the panels are laid out, so state and
	// widgets start out in agreement.
	getMuiInput(state, null);


	MuiPanel panel;
	{	// Port
	    // The Port page holds only inherited widgets: serial parameters, control mode, retries,
	    // logging and the export button.
	    panel = new MuiPanel(new GridBagLayout());
	    AwtX.gridBagAdd(panel, 0,-1,1, 1, GridBagConstraints.EAST, pck_rs232parm);
	    AwtX.gridBagAdd(panel, 0,-1,1, 1, GridBagConstraints.EAST, lst_ctrlmode);
	    AwtX.gridBagAdd(panel, 0,-1,1, 1, GridBagConstraints.EAST, ni_retries);
	    AwtX.gridBagAdd(panel, 0,-1,1, 1, GridBagConstraints.EAST, lst_logging, MuiStyle.getScaledVerticalInsets(50));
	    AwtX.gridBagAdd(panel, 0,-1,1, 1, GridBagConstraints.EAST, btn_exportCommands, MuiStyle.getScaledVerticalInsets(25));
	}

	MuiPanel panExposure;
	{	// Exposure & Rate
	    // Exposure & Rate controls are not on a card; they live in the flip box below the card
	    // panel, each with its scroll pot on the row beneath it.
	    panExposure = new MuiPanel(new GridBagLayout());
	    AwtX.gridBagAdd(panExposure, 0,-1,1, 1, GridBagConstraints.EAST, ni_exposurePeriod);
	    AwtX.gridBagAdd(panExposure, 0,-1,1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, ni_exposurePeriod.getScrollPot(), new Insets(0,0,0,0));
	    AwtX.gridBagAdd(panExposure, 0,-1,1, 1, GridBagConstraints.EAST, ni_framePeriod);
	    AwtX.gridBagAdd(panExposure, 0,-1,1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, ni_framePeriod.getScrollPot(), new Insets(0,0,0,0));
	}

	MuiPanel panMode;
	{	// Timing & Mode
	    panMode = new MuiPanel(new GridBagLayout());
	    AwtX.gridBagAdd(panMode, 0,-1,1, 1, GridBagConstraints.EAST, lst_expMode);
	    AwtX.gridBagAdd(panMode, 0,-1,1, 1, GridBagConstraints.EAST, lst_syncSource);
		AwtX.gridBagAdd(panMode, 0,-1,1, 1, GridBagConstraints.EAST, lst_bitMode);
		AwtX.gridBagAdd(panMode, 0,-1,1, 1, GridBagConstraints.EAST, ni_linePause);
		AwtX.gridBagAdd(panMode, 0,-1,1, 1, GridBagConstraints.EAST, on_constantFrameMode);
		AwtX.gridBagAdd(panMode, 0,-1,1, 1, GridBagConstraints.EAST, on_resetMode);
	}

	MuiPanel panGain;
	{	// Gain
	    panGain = new MuiPanel(new GridBagLayout());
	    AwtX.gridBagAdd(panGain, 0,-1,1, 1, GridBagConstraints.EAST, on_highGain);
	    AwtX.gridBagAdd(panGain, 0,-1,1, 1, GridBagConstraints.EAST, on_skimImage);
	    AwtX.gridBagAdd(panGain, 0,-1,1, 1, GridBagConstraints.EAST, lst_responseMode);
		AwtX.gridBagAdd(panGain, 0,-1,1, 1, GridBagConstraints.EAST, ni_linLog2Period);
		AwtX.gridBagAdd(panGain, 0,-1,1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, ni_linLog2Period.getScrollPot(), new Insets(0,0,0,0));
	}

	MuiPanel panAoi;
	{	// AOI
	    panAoi = new MuiPanel(new GridBagLayout());
	    AwtX.gridBagAdd(panAoi, 0,-1,1, 1, GridBagConstraints.EAST, on_dummyLine);
	    AwtX.gridBagAdd(panAoi, 0,-1,1, 1, GridBagConstraints.EAST, on_flipMode);
	    AwtX.gridBagAdd(panAoi, 0,-1,1, 1, GridBagConstraints.EAST, ni_aoileft);
	    AwtX.gridBagAdd(panAoi, 0,-1,1, 1, GridBagConstraints.EAST, ni_aoitop);
	    AwtX.gridBagAdd(panAoi, 0,-1,1, 1, GridBagConstraints.EAST, ni_aoiwidth);
	    AwtX.gridBagAdd(panAoi, 0,-1,1, 1, GridBagConstraints.EAST, ni_aoiheight);
	}

	MuiPanel panMisc;
	{	// Misc
	    panMisc = new MuiPanel(new GridBagLayout());
	    AwtX.gridBagAdd(panMisc, 0,-1,1, 1, GridBagConstraints.EAST, lst_pixelClkSource);
	    AwtX.gridBagAdd(panMisc, 0,-1,1, 1, GridBagConstraints.EAST, lst_pixelClkInvert);
		// Save and load buttons are inherited and may be absent, so each is added only when
		// present.
		if (btn_save != null)
			AwtX.gridBagAdd(panMisc, 0,-1,1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_save);
		if (btn_load != null)
			AwtX.gridBagAdd(panMisc, 0,-1,1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_load);
	}

	// Card order fixes the order in which harvestCameraSettings snapshots the pages; the card
	// names are the strings that setMuiDisable and showAndTell compare against.
	card = new MuiCard(this, 589824);
	card.addCard(frases, "Port", "CamPort", panel, "Communication");
	card.addCard(frases, "Gain", "CamGain", panGain, "Gain");
	card.addCard(frases, "Mode", "CamMode", panMode, "Timing & Mode");
	card.addCard(frases, "AOI", "CamAOI", panAoi, "Area of Interest & Readout");
	card.addCard(frases, "Misc", "CamMisc", panMisc, "Miscellaneous");

	// Flip entry false is an empty panel and entry true is the exposure box, so the box appears
	// only while a page other than Port is selected.
	flp_panexp = new MuiFlip();
	flp_panexp.addFlip(false, new MuiPanel());
	flp_panexp.addFlip(true, new MuiBox1(frases, "Exposure & Rate", panExposure, 3407872, 0.5));
	
	// The card panel goes at the top, the exposure flip in the center and the inherited status
	// panel at the bottom.
	swingSetLayout(new BorderLayout());
	swingAdd("North", card);
	swingAdd("Center", flp_panexp);
	swingAdd("South", new MuiBox1(pan_status, 3407872));
	
    // Bit 0x2000 in flags defers showing the dialog to the caller.
    if ((flags & NOSHOWANDTELL) == 0)
	    showAndTell();
    }

	/**
	 * Applies enabling for the current state and opens the serial port. If the channel is usable
	 * while the Port page is showing, it moves to the Gain page and shows the exposure box. An
	 * IllegalArgumentException from the card lookup is ignored, leaving the page as it was.
	 */
	public void showAndTell() {
		this.setMuiDisable(state);
		rs232open(true);
		try {
			if (isChannelOpenOrOffline() && card.getCurrentCardName().equals("Port")) {
				card.setCard("Gain");
				flp_panexp.setFlip(true);
			}
		} catch(IllegalArgumentException iae) {
			// ignored
		}
	}

  /**
   * The <code>harvestCameraSettings</code> method collects all
   * settings from the camera's dialog and appends them to a given
   * query string.
   * <p>
   * @param   rs  A reference to the query string.  The method
   *          appends any parameters to the string that are set
   *          in this dialog.
   **/
    protected void harvestCameraSettings(RefString rs, Object[] params)
    {
		// Snapshots the exposure box first, then each card page from index 1 upward; the loop has
		// no bound and ends only when getCardComponent throws IllegalArgumentException.
		snapSettings(rs, params, flp_panexp);
        try {
            for (int i=1; true; i++) {
                Component comp = card.getCardComponent(i);
                snapSettings(rs, params, comp);
            }
        } catch (IllegalArgumentException iae) {
			// no more cards
		}
    }

  /**
   * The <code>camReset</code> method restores the
   * camera's default settings.
   *
   * @param   hard Passed on to the superclass's reset.
   *
   * @throws SerialControlException if there is a problem communicating
   *  with the camera.
   **/
    protected void camReset(boolean hard)
	throws SerialControlException
    { 
		// There is no camera-specific reset; all of the work is left to the superclass.
		super.camReset(hard); 
    }

  /**
   * The <code>setMuiDisable</code> method enables or disables a user
   * interface component depending on the value of the state object's
   * status.
   *
   * @param   cstate   A reference to the state object.
   **/
    protected void setMuiDisable(CameraState cstate)
    {
  		// Reads the current state directly, so input must already be stored into state for the
  		// enabling to reflect it.
  		Photonfocus1M28State state = (Photonfocus1M28State)cstate;
		// Every control requires an open channel or offline mode; the extra conditions below
		// reflect how the modes are coupled.
		boolean channelOpen = isChannelOpenOrOffline();
	isChannelOpen();

	lst_decimation.setActive(channelOpen && true, 0);
	lst_responseMode.setActive(channelOpen && true, 0);
	lst_expMode.setActive(channelOpen && true, 0);
	lst_bitMode.setActive(channelOpen && true, 0);
	lst_syncSource.setActive(channelOpen && true, 0);
	lst_pixelClkSource.setActive(channelOpen && true, 0);
	lst_pixelClkInvert.setActive(channelOpen && true, 0);
	// Constant frame mode applies only under internal sync (105).
	on_constantFrameMode.setActive(
		channelOpen && state.syncSource==105, 0);
	on_flipMode.setActive(channelOpen && true, 0);
	on_resetMode.setActive(channelOpen && true, 0);
	on_dummyLine.setActive(channelOpen && true, 0);
	on_highGain.setActive(channelOpen && true, 0);
	on_skimImage.setActive(channelOpen && true, 0);
	// LinLog2 Period is editable only with the LinLog2 response (94).
	ni_linLog2Period.setActive(channelOpen && state.responseMode == 94, 0);
	// Exposure period is editable in Free-Run and Ext. Triggered, but not in Ext. Integration
	// (80).
	ni_exposurePeriod.setActive(channelOpen && (state.expMode==70
			|| state.expMode==84), 0);
	// Frame period is editable only with internal sync and constant frame mode off.
	ni_framePeriod.setActive(channelOpen && state.constantFrameMode==0
		&& state.syncSource==105, 0);
	ni_linePause.setActive(channelOpen && true, 0);
	ni_aoileft.setActive(channelOpen && true, 0);
	ni_aoiwidth.setActive(channelOpen && true, 0);
	ni_aoitop.setActive(channelOpen && true, 0);
	ni_aoiheight.setActive(channelOpen && true, 0);
	try {
		// Shows the exposure box on any page but Port; a lookup failure leaves the flip unchanged.
		flp_panexp.setFlip(!card.getCurrentCardName().equals("Port"));
	} catch(IllegalArgumentException iae) {
		// ignored
	}

	// The superclass handles enabling for the inherited port widgets.
	super.setMuiDisable(state);
   }

	/**
	 * Copies each widget's current variable into state, casting the numeric inputs to RefDbl or
	 * RefInt to match how they were built, then lets the superclass collect its own fields.
	 */
	protected void getMuiInput(CameraState cstate, Object source)
    {
		Photonfocus1M28State state = (Photonfocus1M28State)cstate;
	  state.decimation = lst_decimation.getTheVar().get();
	  state.responseMode = lst_responseMode.getTheVar().get();
	  state.expMode = lst_expMode.getTheVar().get();
	  state.bitMode = lst_bitMode.getTheVar().get();
	  state.syncSource = lst_syncSource.getTheVar().get();
	  state.pixelClkSource = lst_pixelClkSource.getTheVar().get();
	  state.pixelClkInvert = lst_pixelClkInvert.getTheVar().get();
	  state.constantFrameMode = on_constantFrameMode.getTheVar().get();
	  state.flipMode = on_flipMode.getTheVar().get();
	  state.resetMode = on_resetMode.getTheVar().get();
	  state.dummyLine = on_dummyLine.getTheVar().get();
	  state.highGain = on_highGain.getTheVar().get();
	  state.skimImage = on_skimImage.getTheVar().get();
	  state.linLog2Period = ((RefDbl)ni_linLog2Period.getTheVar()).get();
	  state.exposurePeriod = ((RefDbl)ni_exposurePeriod.getTheVar()).get();
	  state.framePeriod = ((RefDbl)ni_framePeriod.getTheVar()).get();
	  state.linePause = ((RefDbl)ni_linePause.getTheVar()).get();
	  state.aoiLeft = ((RefInt)ni_aoileft.getTheVar()).get();
	  state.aoiWidth = ((RefInt)ni_aoiwidth.getTheVar()).get();
	  state.aoiTop = ((RefInt)ni_aoitop.getTheVar()).get();
	  state.aoiHeight = ((RefInt)ni_aoiheight.getTheVar()).get();

	super.getMuiInput(state, source);
   }

	/**
	 * Works in the reverse direction of getMuiInput: pushes each state field into its widget, then
	 * the superclass updates its own widgets.
	 */
	protected void setMuiInput(CameraState cstate)
    {
		Photonfocus1M28State state = (Photonfocus1M28State)cstate;
		lst_decimation.updateVar(state.decimation);
		lst_responseMode.updateVar(state.responseMode);
		lst_expMode.updateVar(state.expMode);
		lst_bitMode.updateVar(state.bitMode);
		lst_syncSource.updateVar(state.syncSource);
		lst_pixelClkSource.updateVar(state.pixelClkSource);
		lst_pixelClkInvert.updateVar(state.pixelClkInvert);
		on_constantFrameMode.updateVar(state.constantFrameMode);
		on_flipMode.updateVar(state.flipMode);
		on_resetMode.updateVar(state.resetMode);
		on_dummyLine.updateVar(state.dummyLine);
		on_highGain.updateVar(state.highGain);
		on_skimImage.updateVar(state.skimImage);
		ni_linLog2Period.updateVar(state.linLog2Period);
		ni_exposurePeriod.updateVar(state.exposurePeriod);
		ni_framePeriod.updateVar(state.framePeriod);
		ni_linePause.updateVar(state.linePause);
		ni_aoileft.updateVar(state.aoiLeft);
		ni_aoiwidth.updateVar(state.aoiWidth);
		ni_aoitop.updateVar(state.aoiTop);
		ni_aoiheight.updateVar(state.aoiHeight);
	super.setMuiInput(state);
   }

 /**
   * The <code>setMuiConstraints</code> method sets constraints in the user
   * interface objects to account for the camera's limitations.
   * <p>
   * @param	comp	Is a specific <code>MuiBase</code> object.  If
   *			the value is <code>null</code>, then all constraints
   *			are set.
   * <p>
   * @param	cstate	Is a reference to the expected configuration.
   *
   * @see	MoiConstraint
   * @see	MoiConstraintDbl
   * @see	MoiConstraintLong
   **/
    protected void setMuiConstraints(Object comp, CameraState cstate)
    {
		// Only the timing-relevant inputs, or null for all of them, trigger the recomputation
		// below.
		Photonfocus1M28State state = (Photonfocus1M28State)cstate;
		if (comp == null || comp == ni_linePause || comp == ni_aoiwidth || comp == ni_aoiheight || comp == ni_aoileft || comp == ni_aoitop || comp == lst_decimation) {
			// Converts line pause to clocks: e.g. 0.0001 ms at 12.5 ns per clock is 8.
			int deltalp = IntX.round(state.linePause/(PIXELCLK*1000));
			// The low byte of the decimation code is the factor, e.g. 0x404 gives 4.
			int decim = (0xFF & state.decimation);
			// Counts the lines read, rounded up: a height of 1023 with factor 2 gives (1023+1)/2 =
			// 512.
			int linesRemaining = (state.aoiHeight+decim-1)/decim; 
			// readout time of the window, with 42 clocks of overhead
			double linePeriodInMs = 1000.*PIXELCLK*((linesRemaining*(state.aoiWidth+deltalp))+deltalp+42);

	    // Readout example for a 1M75 with a full 1024 by 1024 window, no decimation and an 8-clock
	    // pause: 1024*(1024+8)+8+42 = 1056818 clocks, about 13.21 ms. The exposure minimum is 16
	    // clocks but never below 0.00056 ms.
	    double minExposurePeriodInMs = Math.max(16*PIXELCLK*1000., 0.00056);
	    double maxExposurePeriodInMs = 0xFFFFFF * (PIXELCLK*1000.);
	    // Frame period must cover the minimum exposure plus the readout, so in that example its
	    // lower bound is about 13.211 ms.
	    ni_framePeriod.setConstraintsAndFix(new MoiConstraintDblTime(minExposurePeriodInMs+linePeriodInMs, maxExposurePeriodInMs, 'i', 8192));
	    ni_exposurePeriod.setConstraintsAndFix(new MoiConstraintDblTime(minExposurePeriodInMs, maxExposurePeriodInMs, 'i', 8192));
	    ni_linLog2Period.setConstraintsAndFix(new MoiConstraintDblTime(minExposurePeriodInMs, maxExposurePeriodInMs, 'i', 8192));

	    // State is clamped to the same ranges, so it stays within them even if it held an
	    // out-of-range value.
	    state.framePeriod = Math.min(maxExposurePeriodInMs, Math.max(state.framePeriod, minExposurePeriodInMs+linePeriodInMs));
	    state.exposurePeriod = Math.min(maxExposurePeriodInMs, Math.max(state.exposurePeriod, minExposurePeriodInMs));
	    state.linLog2Period = Math.min(maxExposurePeriodInMs, Math.max(state.linLog2Period, minExposurePeriodInMs));
	}
	// The superclass then applies its own constraints for the same component.
	super.setMuiConstraints(comp, state);
	}

  /**
   * The <code>setStateConstraints</code> method sets state parameters to
   * account for the camera's limitations.  Often times this method will
   * adjust the value according to the new parameter.
   * <p>
   * @param	comp	Is a specific <code>MuiBase</code> object.  If
   *			the value is <code>null</code>, then all constraints
   *			are set.
   * <p>
   * @param	cstate	Is a reference to the expected configuration.
   *
   * @see	MoiConstraint
   * @see	MoiConstraintDbl
   * @see	MoiConstraintLong
   **/
    protected void setStateConstraints(Object comp, CameraState cstate) 
    {
		Photonfocus1M28State state = (Photonfocus1M28State)cstate;
	// Turning constant frame mode on forces internal sync, the only sync under which it is
	// allowed.
	if (comp == on_constantFrameMode && state.constantFrameMode == 1) {
		state.syncSource = 105;
	}
	// External sync (101) forces constant frame mode off. With comp null, this runs before the
	// exposure-mode rule below, using the sync source as it arrived.
	if ((comp == lst_syncSource) || comp == null) {
		if (state.syncSource == 101)
			state.constantFrameMode = 0;
	}
	// Changing the sync source picks a matching exposure mode: internal always gives Free-Run,
	// while external replaces Free-Run with Ext. Triggered and keeps Ext. Integration.
	if (comp == lst_syncSource) {
		if (state.syncSource == 105)
			state.expMode = 70;
		if (state.syncSource == 101 && state.expMode == 70)
			state.expMode = 84;
	}
	// Exposure mode then decides the sync: Free-Run means internal and anything else means
	// external. This rule is skipped after a sync change, so the choice made above stands.
	if (comp == lst_expMode || comp == null) {
		if (state.expMode == 70)
			state.syncSource = 105;
		else
			state.syncSource = 101;
	}

	// Area of Interest & Readout
	for (int i = 0; i < 2; i++) {
	    // The loop body runs twice because later clamps, such as the 128 minimum width, can push
	    // the window past 1024 again. The edited field wins first: editing top or left shrinks
	    // height or width, and editing height or width moves top or left.
	    if (comp == ni_aoitop && state.aoiTop + state.aoiHeight > 1024)
		state.aoiHeight = 1024 - state.aoiTop;
	    if (comp == ni_aoiheight && state.aoiTop + state.aoiHeight > 1024)
		state.aoiTop = 1024 - state.aoiHeight;
	    if (comp == ni_aoileft && state.aoiLeft + state.aoiWidth > 1024)
		state.aoiWidth = 1024 - state.aoiLeft;
	    if (comp == ni_aoiwidth && state.aoiLeft + state.aoiWidth > 1024)
		state.aoiLeft = 1024 - state.aoiWidth;
	    // After that, the window is shifted rather than shrunk so that it ends at 1024 at most.
	    if (state.aoiTop + state.aoiHeight > 1024)
		state.aoiTop = 1024 - state.aoiHeight;
	    if (state.aoiLeft + state.aoiWidth > 1024)
		state.aoiLeft = 1024 - state.aoiWidth;
	    // Width never drops below 128, left never exceeds 448 and the right edge is pushed to at
	    // least 576, so every window covers columns 448 to 575. E.g. left 0 with width 128 becomes
	    // left 448, and editing left to 900 with width 200 shrinks width to 124, which then
	    // becomes 128 with left 448.
	    state.aoiWidth = Math.max(128, state.aoiWidth);
	    if (state.aoiLeft > 448)
	        state.aoiLeft = 448;
	    if(state.aoiLeft + state.aoiWidth < 576)
	        state.aoiLeft = 576 - state.aoiWidth;
	}

	// Frame Time
	if (comp == null || comp == ni_linePause || comp == ni_aoiwidth || comp == ni_aoiheight
			|| comp == ni_aoileft || comp == ni_aoitop || comp == lst_decimation
			|| comp == ni_exposurePeriod || comp == ni_linePause || comp == ni_framePeriod) {
			// Uses the same readout computation as setMuiConstraints.
			int deltalp = IntX.round(state.linePause/(PIXELCLK*1000));
		int decim = (0xFF & state.decimation);
		int linesRemaining = (state.aoiHeight+decim-1)/decim; 
		// readout time of the window, with 42 clocks of overhead
		double linePeriodInMs = 1000.*PIXELCLK*((linesRemaining*(state.aoiWidth+deltalp))+deltalp+42);

		double minExposurePeriodInMs = Math.max(16*PIXELCLK*1000., 0.00056);
		double maxExposurePeriodInMs = 0xFFFFFF * (PIXELCLK*1000.);

			// Editing the frame period shrinks exposure to fit, and editing exposure grows the
			// frame period; the general clamps below then apply whatever triggered the call. E.g.
			// a 10 ms frame with 13.21 ms readout drops exposure to the 0.00056 ms minimum and
			// raises the frame to about 13.211 ms.
			if (comp == ni_framePeriod)
				state.exposurePeriod = Math.max(minExposurePeriodInMs,
					Math.min(state.exposurePeriod, state.framePeriod-linePeriodInMs));
			if (comp == ni_exposurePeriod)
				state.framePeriod = Math.min(maxExposurePeriodInMs, 
					Math.max(state.framePeriod, state.exposurePeriod+linePeriodInMs));
			state.exposurePeriod = Math.max(minExposurePeriodInMs,
				Math.min(state.exposurePeriod, state.framePeriod-linePeriodInMs));
			state.framePeriod = Math.min(maxExposurePeriodInMs, 
				Math.max(state.framePeriod, state.exposurePeriod+linePeriodInMs));
			// The LinLog2 period is kept at least 16 clocks below the exposure period.
			state.linLog2Period = Math.min(state.linLog2Period,
				state.exposurePeriod-16*PIXELCLK*1000.);
	}
	super.setStateConstraints(comp, state);
    }

	/**
	 * Compares the new state with the old one field by field and sends only the register groups
	 * whose inputs changed; with oldState null, every group is sent. With cmdout null the writes
	 * go live over the port, otherwise the bytes go to cmdout, and the method returns whatever the
	 * superclass upload returns.
	 */
	protected int camUploadState(OutputStream cmdout, CameraState newstate, CameraState oldstate)
		throws SerialControlException
    { 
		Photonfocus1M28State state = (Photonfocus1M28State)newstate;
  	Photonfocus1M28State oldState = (Photonfocus1M28State)oldstate;

	// Window registers take 10-bit coordinates as a low byte plus two high bits, and the end
	// coordinates are inclusive. E.g. left 448 with width 128 ends at 575 = 0x23F, so RegROIX10
	// gets 0x3F and RegROIX11 gets 0x02.
	if (oldState == null || state.aoiHeight != oldState.aoiHeight || state.aoiWidth != oldState.aoiWidth || state.aoiLeft != oldState.aoiLeft || state.aoiTop != oldState.aoiTop) {
		send(cmdout, RegROIX00, 0xFF & ((state.aoiLeft >> 0)));
		send(cmdout, RegROIX01, 0x03 & ((state.aoiLeft >> 8)));
		send(cmdout, RegROIY00, 0xFF & ((state.aoiTop >> 0)));
		send(cmdout, RegROIY01, 0x03 & ((state.aoiTop >> 8)));
		send(cmdout, RegROIX10, 0xFF & ((state.aoiLeft+state.aoiWidth-1) >> 0));
		send(cmdout, RegROIX11, 0x03 & ((state.aoiLeft+state.aoiWidth-1) >> 8));
		send(cmdout, RegROIY10, 0xFF & ((state.aoiTop+state.aoiHeight-1) >> 0));
		send(cmdout, RegROIY11, 0x03 & ((state.aoiTop+state.aoiHeight-1) >> 8));
	}

	if (oldState == null || state.syncSource != oldState.syncSource
		|| state.constantFrameMode != oldState.constantFrameMode
		|| state.flipMode != oldState.flipMode
		|| state.resetMode != oldState.resetMode
		|| state.pixelClkSource != oldState.pixelClkSource
		|| state.decimation != oldState.decimation) {
		// Bit 0 is external sync, bit 1 is set when constant frame mode is off, bit 2 is flip, bit
		// 4 is any decimation other than None (0x101), bit 6 is reset and bit 7 is the external
		// pixel clock. E.g. external sync with constant frame mode off and no decimation gives
		// 0x03.
		send(cmdout, RegMode2,
			((state.syncSource==101 ? 1 : 0) << 0)
		  | ((state.constantFrameMode==0 ? 1 : 0) << 1)
		  | ((state.flipMode==1 ? 1 : 0) << 2)
		  | ((state.resetMode==1 ? 1 : 0) << 6)
		  | ((state.pixelClkSource==101 ? 1 : 0) << 7)
		  | ((state.decimation==0x101 ? 0 : 1) << 4));
		// Line jump is the decimation factor minus one, e.g. 4×4 (0x404) sends 3 and None sends 0.
		if (state.decimation != 0x41)
			send(cmdout, RegLineJump, (state.decimation & 0xFF)-1);
	}

	if (oldState == null
		|| state.pixelClkInvert != oldState.pixelClkInvert
		|| state.responseMode != oldState.responseMode
		|| state.bitMode != oldState.bitMode) {

		// Response bits: Linear adds nothing, LinLog (93) sets bit 7, LinLog2 (94) sets bit 5 and
		// code 3 sets bit 6.
		int data = 0;
		switch (state.responseMode) {
			case 108:
				data |= 0;
				break;
			case 3:
				data |= 1 << 6;
				break;
			case 94:
				data |= 1 << 5;
				break;
			case 93:
				data |= 1 << 7;
				break;
			default:
				break;
		}
		// Bits 0 and 4 are always set, bit 1 is the pixel clock invert, and only the bit-mode term
		// is shifted by 2: 8 bit gives 0, 10 bit gives 2 and test data gives 3. E.g. Linear, no
		// invert, 8 bit sends 0x11; LinLog, inverted, 10 bit sends 0x9B.
		send(cmdout, RegMode0,
			(1 << 0)
		  | ((state.pixelClkInvert==0 ? 0 : 1) << 1)
		  | (1 << 4)
		  | data
		  | (state.bitMode == 0 ? (3 /* test */) :
			(2-(10-state.bitMode))) << 2);
	}

	if (oldState == null
		|| state.dummyLine != oldState.dummyLine
		|| state.highGain != oldState.highGain
		|| state.skimImage != oldState.skimImage) {
		// Keeps the low four bits as read back through query, which always uses the serial port
		// even when cmdout is set. Bit 4 is set for dummy line, bit 5 for skim and bit 7 for high
		// gain, each from a value of 1.
		send(cmdout, RegMode1,
			((query(RegMode1) & 0xF) << 0)
		  | (state.dummyLine << 4)
		  | (state.skimImage << 5)
		  | (state.highGain << 7));
	}

	if (oldState == null
		|| state.expMode != oldState.expMode) {
		// Free-Run and Ext. Triggered both write 0, so only the sync bit in RegMode2 tells them
		// apart. Ext. Integration writes 1, codes 50 and 81 write 2 and 4, and any other code
		// writes nothing.
		switch (state.expMode) {
			case 70:
				send(cmdout, RegMode3, 0x00);
				break;
			case 84:
				send(cmdout, RegMode3, 0x00);
				break;
            case 80:
				send(cmdout, RegMode3, 0x01);
				break;
			case 50:
				send(cmdout, RegMode3, 0x02);
				break;
			case 81:
				send(cmdout, RegMode3, 0x04);
				break;
			default:
				break;
		}		
	}
		
	// Periods are converted from ms to clock counts and split over three registers. E.g. 1 ms at
	// 12.5 ns is 80000 = 0x13880; send transmits only the low byte of each value, so the registers
	// get 0x80, 0x38 and 0x01. A change to any one of the three timing values resends all of them.
	if (oldState == null
		|| state.exposurePeriod != oldState.exposurePeriod
		|| state.framePeriod != oldState.framePeriod
		|| state.linePause != oldState.linePause) {
		send(cmdout, RegExposure0, (IntX.round(state.exposurePeriod/(PIXELCLK*1000))>>0));
		send(cmdout, RegExposure1, (IntX.round(state.exposurePeriod/(PIXELCLK*1000))>>8));
		send(cmdout, RegExposure2, (IntX.round(state.exposurePeriod/(PIXELCLK*1000))>>16));
		send(cmdout, RegFrameTime0, (IntX.round(state.framePeriod/(PIXELCLK*1000))>>0));
		send(cmdout, RegFrameTime1, (IntX.round(state.framePeriod/(PIXELCLK*1000))>>8));
		send(cmdout, RegFrameTime2, (IntX.round(state.framePeriod/(PIXELCLK*1000))>>16));
		send(cmdout, RegLinePause, (IntX.round(state.linePause/(PIXELCLK*1000))>>0));
	}

	if (oldState == null
		|| state.linLog2Period != oldState.linLog2Period) {
		// The LinLog2 time uses the same three-byte split.
		send(cmdout, RegLinLogTime0, (IntX.round(state.linLog2Period/(PIXELCLK*1000))>>0));
		send(cmdout, RegLinLogTime1, (IntX.round(state.linLog2Period/(PIXELCLK*1000))>>8));
		send(cmdout, RegLinLogTime2, (IntX.round(state.linLog2Period/(PIXELCLK*1000))>>16));
	}
	
	return super.camUploadState(cmdout, state, oldState);
    }

	/**
	 * No registers are read back here; the superclass does all of the download.
	 */
	protected void camDownloadState(CameraState cs)
		throws SerialControlException
    {
		Photonfocus1M28State state = (Photonfocus1M28State)cs;
        super.camDownloadState(state);
    }

	/**
	 * Sends one register write with retries. Only live writes (cmdout null) are retried, up to
	 * state.retries extra attempts. After that, a no-response error (-20) is always thrown and
	 * other codes at -15 or below are thrown only when logging is 0. The rest, such as a NACK
	 * (-8), are posted to the error log and the write is skipped.
	 */
	void send(OutputStream cmdout, int reg, int num)
		throws SerialControlException
	{
		// state here is the inherited state object, which holds retries, logging and timeout.
		int count = state.retries;
		for (;;) {
			try {
				send1(cmdout, reg, num);
			} catch (SerialControlException sce) {
				if (cmdout == null && count > 0) {
					count--;
					continue;
				} else if (sce.code <= -15 && (state.logging == 0 || sce.code == -20)) {
					throw sce;
				} else {
					MuiSystem.theErrorLog.post(this, sce);
					break;
				}
			}
			break;
		}
	}
		
	/**
	 * Encodes the write as three bytes and sends them one at a time. E.g. RegMode0 (0x06) with
	 * value 0x9B becomes 0x46, 0x8B, 0xC9.
	 */
	void send1(OutputStream cmdout, int reg, int num)
		throws SerialControlException
	{
		byte[] msg = new byte[3];
		msg[0] = (byte)_Write(reg);
		msg[1] = (byte)_LSB(num);
		msg[2] = (byte)_MSB(num);
		for (int i = 0; i < msg.length; i++) {

			// In live mode each byte is a separate exchange that must be acknowledged before the
			// next byte goes out.
			if (cmdout == null) {

				// Clear message queue
				rs232.rcvPollAndQueue();
				// Stale input is drained first so that an old reply is not taken as this byte's
				// acknowledgement.
				rs232.rcvQueueRemoveAllElements();
	
				byte[] tmp = new byte[1];
				tmp[0] = msg[i];
	
				// Send command string
				rs232.xmt(tmp);
				logXmt(tmp);
	
				// Wait for response
				long timeMS = System.currentTimeMillis();
				// Waits until something arrives or state.timeout ms pass, polling every 10 ms for
				// the first 100 ms and every 25 ms after that, and tickling the status panel each
				// round.
				while (timeMS+state.timeout > System.currentTimeMillis()) {
					rs232.rcvPollAndQueue();
					rs232.rcvMergeElements();
					if (rs232.rcvQueueSize() != 0)
						break;
			
					long delta = System.currentTimeMillis() - timeMS;
					int sleep = delta < 100 ? 10 : 25;
					rs232.sleep(sleep);
					if (pan_status != null)
						pan_status.tickle();
				}
		
				// Gather entire serial input queue into a single message
				rs232.rcvMergeElements();
		
				// Examine the acknowledgement
				if (rs232.rcvQueueSize() == 0)
					throw new SerialControlException(-20,
						errorMessage(SerialControlException.mesgNoResponse, tmp));
		
				// Only the first byte of the merged reply is judged: a NACK gives -8 and anything
				// other than ACK gives -15.
				byte[] rcv = rs232.rcvQueueElementAt(0);
				logRcv(rcv);
				rs232.rcvQueueRemoveElementAt(0);

 				if (rcv[0] == NACK)
					throw new SerialControlException(-8,
						errorMessage(SerialControlException.mesgNackBadUse, tmp, rcv));
		
				if (rcv[0] != ACK)
					throw new SerialControlException(-15,
						errorMessage(SerialControlException.mesgBadResponse, tmp, rcv));
			} else {
				// Export mode writes the same bytes with no handshake; an IOException becomes code
				// -22.
				try {
					cmdout.write(new byte[]{ msg[i] });
				} catch (IOException ie) {
					throw new SerialControlException(-22,
						errorMessage(SerialControlException.mesgIO, ie.getMessage()));
				}
			}
		}
	}
		
	/**
	 * Reads one register, retrying up to state.retries times on any error and rethrowing the last
	 * one. Unlike send, it ignores the logging setting and has no export path.
	 */
	int query(int reg)
		throws SerialControlException
	{
		int count = state.retries;
		for (;;) {
			try {
				return query1(reg);
			} catch (SerialControlException sce) {
				if (count > 0) {
					count--;
					continue;
				} else {
					throw sce;
				}
			}
		}
	}
	
	/**
	 * Sends a single read byte, the register number with the top two bits clear, and returns the
	 * first byte of the reply as 0 to 255. Waiting polls every 1 ms up to state.timeout, and the
	 * reply is not checked for an acknowledgement.
	 */
	int query1(int reg)
		throws SerialControlException
	{
		rs232.rcvPollAndQueue();
		rs232.rcvQueueRemoveAllElements();

    	byte[] msg = new byte[1];  	
    	msg[0] = (byte)_Read(reg);

		rs232.xmt(msg);
		logXmt(msg);

		// Wait for response
    	long timeMS = System.currentTimeMillis();
    	while (timeMS+state.timeout > System.currentTimeMillis()) {
			rs232.rcvPollAndQueue();
			rs232.rcvMergeElements();
			if (rs232.rcvQueueSize() != 0) {
				break;
			}
		
			rs232.sleep(1);
			if (pan_status != null)
				pan_status.tickle();
		}
		
		// Gather entire serial input queue into a single message
		rs232.rcvMergeElements();

		// Examine serial data
		if (rs232.rcvQueueSize() == 0)
			throw new SerialControlException(-20,
				errorMessage(SerialControlException.mesgNoResponse, msg));

		byte[] rcv = rs232.rcvQueueElementAt(0);
		logRcv(rcv);
		rs232.rcvQueueRemoveElementAt(0);

		return 0xFF & rcv[0];
	}		
	
	/**
	 * A page change only refreshes enabling and the exposure flip. Any other input is first stored
	 * into state by the one-argument getMuiInput, then handled by the superclass.
	 */
	public void muiAction(Object comp, Object arg1, Object arg2)
    {
	if (comp == card) {
		setMuiDisable(state);
		return;
    }
	if (comp instanceof MuiInput) {
		getMuiInput(comp);
    }
    super.muiAction1(comp, arg1);
    }

    /**
     * Does nothing when the held state equals the new one. Otherwise it passes both to copy and
     * hands the held object to setCameraState, so the held object, not the argument, stays in use.
     */
    public void setState(Photonfocus1M28State state)
    {
	if (this.state.equals(state))
	    return;
	state.copy(state, this.state);
	super.setCameraState(this.state);
    }

    /**
     * Returns a clone rather than the held object.
     */
    public Photonfocus1M28State getState()
    {
	return (Photonfocus1M28State)state.clone();
    }
    
    /**
     * Ignores test and sets only the window fields, to the smallest values the inputs allow: width
     * 128 and height 2 at the origin.
     */
    public Photonfocus1M28State getMinState(Photonfocus1M28State test)
    {
	Photonfocus1M28State atom = new Photonfocus1M28State();
	atom.aoiLeft = 0;
	atom.aoiTop = 0;
	atom.aoiWidth = 128;
	atom.aoiHeight = 2;
	return atom;
    }
    
    /**
     * Sets the largest values: left 896 and top 1022, which are 1024 minus the minimum width and
     * height, with full width and height.
     */
    public Photonfocus1M28State getMaxState(Photonfocus1M28State test)
    {
	Photonfocus1M28State atom = new Photonfocus1M28State();
	atom.aoiLeft = 1024-128;
	atom.aoiTop = 1024-2;
	atom.aoiWidth = 1024;
	atom.aoiHeight = 1024;
	return atom;
    }

    /**
     * Sets the step sizes of the window inputs: 4 for left and width, 2 for top and height.
     */
    public Photonfocus1M28State getAtomState(Photonfocus1M28State test)
    {
	Photonfocus1M28State atom = new Photonfocus1M28State();
	atom.aoiLeft = 4;
	atom.aoiTop = 2;
	atom.aoiWidth = 4;
	atom.aoiHeight = 2;
	return atom;
    }

	/**
	 * A read command is the register number in the low six bits, with the top bits zero.
	 */
	private final int _Read(int r) {	// 0x00 <= r <= 0x3F
	return((r & 0x3F) | 0x00);
	}

	/**
	 * A write command sets bit 6, e.g. 0x0F becomes 0x4F.
	 */
	private final int _Write(int r) {	// 0x00 <= r <= 0x3F
	return((r & 0x3F) | 0x40);
	}

	/**
	 * Takes the low nibble of the value with the top bit set; together with _MSB it carries only
	 * bits 0 to 7, so higher bits are never sent.
	 */
	private final int _LSB(int b) {
	return((b & 0x0F) | 0x80);
	}

	/**
	 * Moves bits 4 to 7 to the low nibble and sets the top two bits, e.g. 0x9B gives 0xC9.
	 */
	private final int _MSB(int b) {
	return(((b & 0xF0)>>4) | 0xC0);
	}

	/**
	 * Returns the low byte of a DAC output value; segment and number do not enter this half.
	 */
	private final int _DACRegL(int segment, int number, int out) {
	return((out & 0xFF));
	}
	
	/**
	 * Packs segment into bits 5 to 7, number into bits 2 to 4 and output bits 8 to 9 into bits 0
	 * to 1. E.g. segment 1, number 2, output 0x155 gives 0x29, with 0x55 coming from _DACRegL.
	 */
	private final int _DACRegH(int segment, int number, int out) {
	return(((segment & 0x07)<<5) | ((number & 0x07)<<2) | ((out & 0x300)>>8));
	}

	/**
	 * Minimum frame time in clocks: exposure clocks plus (line pause clocks + width) for each line
	 * times the height, with no decimation or fixed overhead, capped at 0xFFFFFF.
	 */
	int _MinFrameTime(Photonfocus1M28State state) {
	double ft = state.exposurePeriod/(PIXELCLK*1000.)+(state.linePause/(PIXELCLK*1000.)+state.aoiWidth)*state.aoiHeight;
	if (ft > 0xFFFFFF) ft = 0xFFFFFF;
	return((int)Math.min(ft, 0xFFFFFF));
	}

	/**
	 * Largest exposure in clocks that fits the frame period after the same readout estimate,
	 * clamped to the range 0 to 0xFFFFFF.
	 */
	int _MaxExposureTime(Photonfocus1M28State state) {
	double et = state.framePeriod/(PIXELCLK*1000.)-(state.linePause/(PIXELCLK*1000.)+state.aoiWidth)*state.aoiHeight;
	return((int)Math.min(Math.max(et, 0), 0xFFFFFF));
	}

	/**
	 * Largest line pause in clocks: the time between exposure and frame end spread over the lines,
	 * minus the width, capped at 255 with no lower bound.
	 */
	int _MaxLinePause(Photonfocus1M28State state) {
	double lp = (state.framePeriod-state.exposurePeriod)/(PIXELCLK*1000.)/state.aoiHeight - state.aoiWidth;
	return((int)Math.min(lp, 255));
	}


}
