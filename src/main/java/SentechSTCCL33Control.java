/*
 * Builds a tabbed control panel for a camera and keeps a SentechSTCCL33State in step with the
 * camera over a serial line. User edits reach the state through getMuiInput, are kept in range by
 * setStateConstraints and setMuiConstraints, and camUploadState writes only the registers whose
 * inputs changed, through send and send1. In the other direction, camDownloadID and
 * camDownloadState read registers with query and query1, convert the raw values into state fields,
 * and setMuiInput shows them. The model string given to the constructor picks one of two register
 * layouts, "232A" or the rest, and every method branches on that choice. The exposure and
 * trigger-delay conversions depend on infoLinePeriod and infoClockPeriod, which for non-232A
 * models follow the selected frame rate.
 */
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Per-model camera controller; it reads state, rs232, pan_status and several inputs such as
 * lst_ctrlmode and ni_retries from CameraControlRS232.
 */
class SentechSTCCL33Control extends CameraControlRS232 {
    /**
     * Tab container holding the Port, Gain, Mode, AOI, Info and, except on the 232A, Misc pages;
     * its current card name decides whether the exposure box is shown.
     */
    MuiCard card;
    /**
     * Flip panel whose true side holds the exposure box and whose false side holds an empty panel.
     */
    MuiFlip flp_panexp;
    /**
     * Identification fields filled only by camDownloadID; setMuiDisable keeps them inactive for
     * editing.
     */
    MuiNumInput ni_product, ni_hardware, ni_firmware, ni_customer, ni_serial;
    MuiNumInput ni_aoiHeight, ni_aoiTop, ni_digitalgain, ni_gainoffset;
    MuiNumInput ni_gain, ni_clamp, ni_exposure, ni_trigdelay;
    MuiNumInput ni_extsyncphase;
    MuiListInput lst_testpattern, lst_framerate, lst_binning, lst_trigcon;
    /**
     * On/off inputs built with the values -1 and 1 and stored as ints in the state; longexposure
     * is later shifted into bit 7 of the mode register.
     */
    MuiOnInput on_longexposure, on_gain6dbup;
    MuiListInput lst_bits, lst_trigpolarity, lst_trigmode, lst_trigresetmode;
    MuiListInput lst_syncsignal, lst_negativeimage, lst_hdvdselect, lst_functionmode;
    // run-time state
    String cameraModel;
    /**
     * Model flags set by substring match in the constructor; every upload, download and protocol
     * branch tests is232A, and framerate handling also tests is33A.
     */
    boolean is33A = false, is83A = false, is202A = false, is232A = false;

    /**
     * Sets up the serial parameters and builds every input control bound to the given state before
     * laying out the pages, and, unless civFlags contains NOSHOWANDTELL, finishes with
     * showAndTell.
     */
    public SentechSTCCL33Control(MuiInputee muiInputee,
				 SentechSTCCL33State state, SerialControlParms parms,
				 String ctrlPort, String cameraModel,
				 SerialControl previousConnection,
				 int civFlags) {
	// The super constructor has to run first so that pck_rs232parm, the status panel and the
	// shared state exist before they are used below.
	super(muiInputee, state, ctrlPort, parms, 14525,
	      "", previousConnection);
	this.cameraModel = cameraModel;
	// fixForModel is called before the model flags are worked out, so the state's own adjustments
	// for the model come first.
	state.fixForModel(cameraModel);
	// Each check is an independent substring test, so a model string containing none of these
	// codes leaves every flag false and follows the non-232A paths without a frame-rate input.
	if (cameraModel.indexOf("33A") >= 0)
	    is33A = true;
	if (cameraModel.indexOf("83A") >= 0)
	    is83A = true;
	if (cameraModel.indexOf("202A") >= 0)
	    is202A = true;
	if (cameraModel.indexOf("232A") >= 0)
	    is232A = true;
	// override defaults
	if (is232A)
	    parms.baud = 9600;
	else
	    parms.baud = 38400;
	// The fixed framing settings overwrite whatever the caller passed in parms;
	// pck_rs232parm.setParms then shows the result.
	parms.bits = 8;
	parms.parity = 110;
	parms.stopbits = 10;
	parms.flow = 0;
	pck_rs232parm.setParms(parms);
	// M is the phrase source passed to every label, tip and list item below.
	MoiFrases M = new MoiFrases(getClass());
	String cStatus = "Status, as reported by the camera.";
	String cInfo = "Identification, as reported by the camera.";
	String tSeeCam = "See the Sentech camera's manual for more information.";
	String cAdjust = "Adjustment of the camera's operating mode.";
	ni_firmware = new MuiNumInput(this, M, "Firmware Version", null, new RefIntVar(state.firmware), null,
				      new MoiStrLong(16), null, MuiStyle.intWidth,
				      false, 3);
	ni_product = new MuiNumInput(this, M, "Product Code", null, new RefIntVar(state.product), null,
				     new MoiStrLong(10), null, MuiStyle.intWidth,
				     false, 3);
	ni_hardware = new MuiNumInput(this, M, "Hardware Version", null, new RefIntVar(state.hardware), null,
				      new MoiStrLong(10), null, MuiStyle.intWidth,
				      false, 3);
	ni_serial = new MuiNumInput(this, M, "Serial Number", null, new RefIntVar(state.serial), null,
				    new MoiStrLong(16), null, MuiStyle.intWidth,
				    false, 3);
	ni_customer = new MuiNumInput(this, M, "Customer Code", null, new RefIntVar(state.customer), null,
				      new MoiStrLong(10), null, MuiStyle.intWidth,
				      false, 3);
	ni_firmware.setTip(M, cInfo +"  "+ tSeeCam);
	ni_hardware.setTip(M, cInfo +"  "+ tSeeCam);
	ni_product.setTip(M, cInfo +"  "+ tSeeCam);
	ni_serial.setTip(M, cInfo +"  "+ tSeeCam);
	ni_customer.setTip(M, cInfo +"  "+ tSeeCam);
	// List inputs store the integer next to each label in the state; fixVar presumably snaps a
	// value that is not in the list onto a listed one.
	lst_testpattern = new MuiListInput(this, new RefIntVar(state.testpattern), M, "Test Pattern",
					   MuiStyle.intWidth, true, 0);
	lst_testpattern.addItem(M, "Disabled", 0);
	lst_testpattern.addItem(M, "Gray Scale", 1);
	lst_testpattern.addItem(M, "Lamp Wave", 2);
	lst_testpattern.addItem(M, "100% White", 3);
	lst_testpattern.addItem(M, "White Clip Level", 4);
	lst_testpattern.addItem(M, "Color Bar", 5);
	lst_testpattern.addItem(M, "Black", 6);
	lst_testpattern.fixVar();
	lst_testpattern.setTip(M, cAdjust +"  "+ tSeeCam);
	// The 232A reuses state.gain as a linear multiplier, while other models read it in dB. The
	// 232A range tops out at 1 + 255 + 63/64 = 256.984375, which matches the integer and 1/64
	// fraction registers written in camUploadState.
	if (is232A) {
	    ni_gain = new MuiNumInput(this, M, "Digital Gain", null, new RefDblVar(state.gain),
				      new MoiConstraintDbl(1.0, 256.984375),
				      new MoiStrDbl(102, 1, MuiStyle.intWidth),
				      new MoiIncDecDbl(1.0), MuiStyle.intWidth,
				      -732889088);
	    ni_gain.setUnits(M, "\u00d7");
	} else {
	    // The dB range comes from the register conversion in camUploadState: 9.64 + 255 × 0.132 =
	    // 43.30, so register 48 spans 0 to 255.
	    ni_gain = new MuiNumInput(this, M, "Analog Gain", null, new RefDblVar(state.gain),
				      new MoiConstraintDbl(9.64, 43.300000000000004),
				      new MoiStrDbl(102, 1, MuiStyle.intWidth),
				      new MoiIncDecDbl(1.0), MuiStyle.intWidth,
				      -732889088);
	    ni_gain.setUnits(M, "dB");
	}
	ni_gain.setTip(M, cAdjust +"  "+ tSeeCam);
	// Digital gain and gain offset are uploaded as raw single-byte register values, hence the 0 to
	// 255 limits.
	ni_digitalgain = new MuiNumInput(this, M, "Digital Gain", null, new RefIntVar(state.digitalgain),
					 new MoiConstraintLong(0L, 255L),
					 new MoiStrLong(10),
					 new MoiIncDecLong(1L), MuiStyle.intWidth,
					 -732889088);
	ni_digitalgain.setUnits(M, "DN");
	ni_digitalgain.setTip(M, cAdjust +"  "+ tSeeCam);
	ni_gainoffset = new MuiNumInput(this, M, "Gain Offset", null, new RefIntVar(state.gainoffset),
					new MoiConstraintLong(0L, 255L),
					new MoiStrLong(10),
					new MoiIncDecLong(1L), MuiStyle.intWidth,
					-1069481984);
	ni_gainoffset.setUnits(M, "DN");
	ni_gainoffset.setTip(M, cAdjust +"  "+ tSeeCam);
	ni_clamp = new MuiNumInput(this, M, "Black Clamp", null, new RefIntVar(state.clamp),
				   new MoiConstraintLong(0L, 31L),
				   new MoiStrLong(10),
				   new MoiIncDecLong(1L), MuiStyle.intWidth,
				   -732889088);
	ni_clamp.setTip(M, cAdjust +"  "+ tSeeCam);
	lst_binning = new MuiListInput(this, new RefIntVar(state.binning), M, "Binning",
				       MuiStyle.intWidth, true, 0);
	// The binning codes are only compared against 258 when the mode register's 0x10 bit is built
	// or decoded.
	lst_binning.addItem(M, "Disabled", 257);
	lst_binning.addItem(M, "1\u00d72", 258);
	lst_binning.fixVar();
	lst_binning.setTip(M, cAdjust +"  "+ tSeeCam);
	lst_framerate = new MuiListInput(this, new RefIntVar(state.framerate), M, "Frame Rate",
				       MuiStyle.intWidth, true, 0);
	lst_framerate.addItem(M, "30 fps", 30);
	lst_framerate.addItem(M, "60 fps", 60);
	lst_framerate.addItem(M, "90 fps", 90);
	lst_framerate.fixVar();
	lst_framerate.setTip(M, cAdjust +"  "+ tSeeCam);
	lst_trigpolarity = new MuiListInput(this, new RefIntVar(state.trigpolarity), M, "Trigger Polarity",
					    MuiStyle.intWidth, true, 0);
	lst_trigpolarity.addItem(M, "Positive", 112);
	lst_trigpolarity.addItem(M, "Negative", 110);
	lst_trigpolarity.fixVar();
	lst_trigpolarity.setTip(M, cAdjust +"  "+ tSeeCam);
	lst_trigmode = new MuiListInput(this, new RefIntVar(state.trigmode), M, "Trigger Mode",
					MuiStyle.intWidth, true, 0);
	lst_trigmode.addItem(M, "Edge Preset", 101);
	lst_trigmode.addItem(M, "Pulse Width", 112);
	lst_trigmode.fixVar();
	lst_trigmode.setTip(M, cAdjust +"  "+ tSeeCam);
	lst_trigresetmode = new MuiListInput(this, new RefIntVar(state.trigresetmode), M, "Trigger Reset Mode",
					     MuiStyle.intWidth, true, 0);
	// The 232A decode maps only reset-mode values 0 and 1, so only the two matching items are
	// offered for it.
	if (is232A) {
	    lst_trigresetmode.addItem(M, "Non Reset", 110);
	    lst_trigresetmode.addItem(M, "V Reset", 118);
	} else {
	    lst_trigresetmode.addItem(M, "Non Reset", 110);
	    lst_trigresetmode.addItem(M, "V Reset", 118);
	    lst_trigresetmode.addItem(M, "Sync Reset", 115);
	    lst_trigresetmode.addItem(M, "Restart Reset", 114);
	}
	lst_trigresetmode.fixVar();
	lst_trigresetmode.setTip(M, cAdjust +"  "+ tSeeCam);
	lst_syncsignal = new MuiListInput(this, new RefIntVar(state.syncsignal), M, "Sync Signal",
					  MuiStyle.intWidth, true, 0);
	lst_syncsignal.addItem(M, "Input", 105);
	lst_syncsignal.addItem(M, "Output", 111);
	lst_syncsignal.fixVar();
	lst_syncsignal.setTip(M, cAdjust +"  "+ tSeeCam);
	lst_negativeimage = new MuiListInput(this, new RefIntVar(state.negativeimage), M, "Image",
					     MuiStyle.intWidth, true, 0);
	lst_negativeimage.addItem(M, "Positive", 0);
	lst_negativeimage.addItem(M, "Negative", 1);
	lst_negativeimage.fixVar();
	lst_negativeimage.setTip(M, cAdjust +"  "+ tSeeCam);
	// The exposure and trigger-delay ranges given here are placeholders; setMuiConstraints
	// replaces them with limits derived from the line and clock periods before the panel is shown.
	on_longexposure = new MuiOnInput(this, new RefIntVar(state.longexposure),
					 -1, 1, M, "Long Exposure Mode", true, true,
					 48);
	on_longexposure.setTip(M, cAdjust +"  "+ tSeeCam);
	on_gain6dbup = new MuiOnInput(this, new RefIntVar(state.gain6dbup), -1, 1,
				      M, "Gain 6 dB Up", true, true, 48);
	on_gain6dbup.setTip(M, cAdjust +"  "+ tSeeCam);
	// The top may run from 0 to MAXHEIGHT-1 and the height from 1 to MAXHEIGHT;
	// setStateConstraints keeps their sum within MAXHEIGHT.
	ni_aoiTop = new MuiNumInput(this, M, "AOI Top", null, new RefIntVar(state.aoiTop),
				    new MoiConstraintLong(0L, state.MAXHEIGHT-1),
				    new MoiStrLong(10),
				    new MoiIncDecLong(1L), MuiStyle.intWidth,
				    -1069481984);
	ni_aoiHeight = new MuiNumInput(this, M, "AOI Height", null, new RefIntVar(state.aoiHeight),
				       new MoiConstraintLong(1L, state.MAXHEIGHT),
				       new MoiStrLong(10),
				       new MoiIncDecLong(1L), MuiStyle.intWidth,
				       -1069481984);
	ni_aoiTop.setTip(M, cAdjust +"  "+ tSeeCam);
	ni_aoiHeight.setTip(M, cAdjust +"  "+ tSeeCam);
	ni_exposure = new MuiNumInput(this, M, "Exposure", null, new RefDblVar(state.exposure),
				      new MoiConstraintDblTime(0.0, 99999.0),
				      new MoiStrDblTime(102, 3, MuiStyle.intWidth, 7, 2, 2),
				      new MoiIncDecDbl(1.0), MuiStyle.intWidth,
				      -732889088);
	ni_exposure.setTip(M, cAdjust +"  "+ tSeeCam);
	ni_trigdelay = new MuiNumInput(this, M, "Trigger Delay", null, new RefDblVar(state.trigdelay),
				       new MoiConstraintDblTime(0.0, 99999.0),
				       new MoiStrDblTime(102, 3, MuiStyle.intWidth, 3, 1, 1),
				       new MoiIncDecDbl(1.0), MuiStyle.intWidth,
				       -1069481984);
	ni_trigdelay.setTip(M, cAdjust +"  "+ tSeeCam);
	lst_bits = new MuiListInput(this, new RefIntVar(state.bits), M, "Video Out",
				    MuiStyle.intWidth, true, 0);
	lst_bits.addItem(M, "8 Bits", 8);
	lst_bits.addItem(M, "10 Bits", 10);
	lst_bits.fixVar();
	lst_bits.setTip(M, cAdjust +"  "+ tSeeCam);
	// The range -8 to 7 matches a signed 4-bit value.
	ni_extsyncphase = new MuiNumInput(this, M, "Ext. Sync Phase", null, new RefIntVar(state.extsyncphase),
				       new MoiConstraintLong(-8L, 7L),
				       new MoiStrLong(10),
				       new MoiIncDecLong(1L), MuiStyle.intWidth,
				       -1069481984);
	ni_extsyncphase.setUnits(M, "clk");
	ni_extsyncphase.setTip(M, cAdjust +"  "+ tSeeCam);
	lst_hdvdselect = new MuiListInput(this, new RefIntVar(state.hdvdselect), M, "HD/VD Input",
					  MuiStyle.intWidth, true, 0);
	lst_hdvdselect.addItem(M, "Camera Link", 99);
	lst_hdvdselect.addItem(M, "Hirose", 104);
	lst_hdvdselect.fixVar();
	lst_hdvdselect.setTip(M, cAdjust +"  "+ tSeeCam);
	lst_functionmode = new MuiListInput(this, new RefIntVar(state.functionmode), M, "Function Mode",
					    MuiStyle.intWidth, true, 0);
	lst_functionmode.addItem(M, "Continuous", 110);
	lst_functionmode.addItem(M, "Trigger", 99);
	lst_functionmode.fixVar();
	lst_functionmode.setTip(M, cAdjust +"  "+ tSeeCam);
	lst_trigcon = new MuiListInput(this, new RefIntVar(state.trigcon), M, "Trigger Input",
				       MuiStyle.intWidth, true, 0);
	lst_trigcon.addItem(M, "CC1", 99);
	lst_trigcon.addItem(M, "Hirose", 104);
	lst_trigcon.fixVar();
	lst_trigcon.setTip(M, cAdjust +"  "+ tSeeCam);
	// Loads every input's current value into state first, then, with a null source, applies the
	// exposure and trigger-delay limits for whichever model is in use.
	getMuiInput(state, null);
	setMuiConstraints(null, state);
	// The communication page holds only inputs inherited from the superclass.
	MuiPanel panCommunication = new MuiPanel(new GridBagLayout());
	AwtX.gridBagAdd(panCommunication, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, pck_rs232parm);
	AwtX.gridBagAdd(panCommunication, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, lst_ctrlmode);
	AwtX.gridBagAdd(panCommunication, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, ni_retries);
	AwtX.gridBagAdd(panCommunication, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, lst_logging,
			MuiStyle.getScaledVerticalInsets());
	AwtX.gridBagAdd(panCommunication, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, btn_exportCommands,
			MuiStyle.getScaledVerticalInsets(25));
	MuiPanel panExposure = new MuiPanel(new GridBagLayout());
	AwtX.gridBagAdd(panExposure, 0, GridBagConstraints.RELATIVE, 2, 1, 1.0, 0.0, GridBagConstraints.EAST, ni_exposure);
	AwtX.gridBagAdd(panExposure, 0, GridBagConstraints.RELATIVE, 2, 1, 1.0, 0.0, GridBagConstraints.EAST,
			GridBagConstraints.HORIZONTAL, ni_exposure.getScrollPot(), new Insets(0, 0, 0, 0));
	MuiPanel panGain = new MuiPanel(new GridBagLayout());
	// The 232A gain page replaces digital gain and gain offset with the 6 dB boost switch,
	// matching the registers each branch of camUploadState writes.
	if (is232A) {
	    AwtX.gridBagAdd(panGain, 0, GridBagConstraints.RELATIVE, 2, 1, 1.0, 0.0, GridBagConstraints.EAST, ni_gain);
	    AwtX.gridBagAdd(panGain, 0, GridBagConstraints.RELATIVE, 2, 1, 1.0, 0.0, GridBagConstraints.EAST,
			    GridBagConstraints.HORIZONTAL, ni_gain.getScrollPot(), new Insets(0, 0, 0, 0));
	    AwtX.gridBagAdd(panGain, 0, GridBagConstraints.RELATIVE, 2, 1, 1.0, 0.0, GridBagConstraints.EAST, ni_clamp);
	    AwtX.gridBagAdd(panGain, 0, GridBagConstraints.RELATIVE, 2, 1, 1.0, 0.0, GridBagConstraints.EAST,
			    GridBagConstraints.HORIZONTAL, ni_clamp.getScrollPot(), new Insets(0, 0, 0, 0));
	    AwtX.gridBagAdd(panGain, 0, GridBagConstraints.RELATIVE, 2, 1, 1.0, 0.0, GridBagConstraints.EAST, on_gain6dbup);
	} else {
	    AwtX.gridBagAdd(panGain, 0, GridBagConstraints.RELATIVE, 2, 1, 1.0, 0.0, GridBagConstraints.EAST, ni_gain);
	    AwtX.gridBagAdd(panGain, 0, GridBagConstraints.RELATIVE, 2, 1, 1.0, 0.0, GridBagConstraints.EAST,
			    GridBagConstraints.HORIZONTAL, ni_gain.getScrollPot(), new Insets(0, 0, 0, 0));
	    AwtX.gridBagAdd(panGain, 0, GridBagConstraints.RELATIVE, 2, 1, 1.0, 0.0, GridBagConstraints.EAST, ni_clamp);
	    AwtX.gridBagAdd(panGain, 0, GridBagConstraints.RELATIVE, 2, 1, 1.0, 0.0, GridBagConstraints.EAST,
			    GridBagConstraints.HORIZONTAL, ni_clamp.getScrollPot(), new Insets(0, 0, 0, 0));
	    AwtX.gridBagAdd(panGain, 0, GridBagConstraints.RELATIVE, 2, 1, 1.0, 0.0, GridBagConstraints.EAST, ni_digitalgain);
	    AwtX.gridBagAdd(panGain, 0, GridBagConstraints.RELATIVE, 2, 1, 1.0, 0.0, GridBagConstraints.EAST, ni_gainoffset);
	}
	MuiPanel panMode = new MuiPanel(new GridBagLayout());
	if (is232A) {
	    AwtX.gridBagAdd(panMode, 0, GridBagConstraints.RELATIVE, 2, 1, GridBagConstraints.EAST, lst_functionmode);
	    AwtX.gridBagAdd(panMode, 0, GridBagConstraints.RELATIVE, 2, 1, GridBagConstraints.EAST, lst_trigpolarity);
	    AwtX.gridBagAdd(panMode, 0, GridBagConstraints.RELATIVE, 2, 1, GridBagConstraints.EAST, lst_trigmode);
	    AwtX.gridBagAdd(panMode, 0, GridBagConstraints.RELATIVE, 2, 1, GridBagConstraints.EAST, lst_trigresetmode);
	    AwtX.gridBagAdd(panMode, 0, GridBagConstraints.RELATIVE, 2, 1, GridBagConstraints.EAST, lst_syncsignal);
	    AwtX.gridBagAdd(panMode, 0, GridBagConstraints.RELATIVE, 2, 1, GridBagConstraints.EAST, lst_bits);
	    AwtX.gridBagAdd(panMode, 0, GridBagConstraints.RELATIVE, 2, 1, GridBagConstraints.EAST, ni_trigdelay);
	    AwtX.gridBagAdd(panMode, 0, GridBagConstraints.RELATIVE, 2, 1, GridBagConstraints.EAST, lst_trigcon);
	    AwtX.gridBagAdd(panMode, 0, GridBagConstraints.RELATIVE, 2, 1, GridBagConstraints.EAST, on_longexposure);
	} else {
	    // Only the 33A gets a frame-rate choice; other non-232A models keep whatever framerate
	    // fixForModel or the state supplies, which still drives the period lookups.
	    if (is33A)
		AwtX.gridBagAdd(panMode, 0, GridBagConstraints.RELATIVE, 2, 1, GridBagConstraints.EAST, lst_framerate);
	    AwtX.gridBagAdd(panMode, 0, GridBagConstraints.RELATIVE, 2, 1, GridBagConstraints.EAST, lst_trigpolarity);
	    AwtX.gridBagAdd(panMode, 0, GridBagConstraints.RELATIVE, 2, 1, GridBagConstraints.EAST, lst_trigmode);
	    AwtX.gridBagAdd(panMode, 0, GridBagConstraints.RELATIVE, 2, 1, GridBagConstraints.EAST, lst_trigresetmode);
	    AwtX.gridBagAdd(panMode, 0, GridBagConstraints.RELATIVE, 2, 1, GridBagConstraints.EAST, lst_syncsignal);
	    AwtX.gridBagAdd(panMode, 0, GridBagConstraints.RELATIVE, 2, 1, GridBagConstraints.EAST, ni_trigdelay);
	    AwtX.gridBagAdd(panMode, 0, GridBagConstraints.RELATIVE, 2, 1, GridBagConstraints.EAST, on_longexposure);
	}
	MuiPanel panAOI = new MuiPanel(new GridBagLayout());
	AwtX.gridBagAdd(panAOI, 0, GridBagConstraints.RELATIVE, 2, 1, GridBagConstraints.EAST, ni_aoiTop);
	AwtX.gridBagAdd(panAOI, 0, GridBagConstraints.RELATIVE, 2, 1, GridBagConstraints.EAST, ni_aoiHeight);
	AwtX.gridBagAdd(panAOI, 0, GridBagConstraints.RELATIVE, 2, 1, GridBagConstraints.EAST, lst_binning);
	MuiPanel panInfo = new MuiPanel(new GridBagLayout());
	AwtX.gridBagAdd(panInfo, 0, GridBagConstraints.RELATIVE, 2, 1, GridBagConstraints.EAST, ni_firmware);
	AwtX.gridBagAdd(panInfo, 0, GridBagConstraints.RELATIVE, 2, 1, GridBagConstraints.EAST, ni_hardware);
	AwtX.gridBagAdd(panInfo, 0, GridBagConstraints.RELATIVE, 2, 1, GridBagConstraints.EAST, ni_product);
	AwtX.gridBagAdd(panInfo, 0, GridBagConstraints.RELATIVE, 2, 1, GridBagConstraints.EAST, ni_serial);
	AwtX.gridBagAdd(panInfo, 0, GridBagConstraints.RELATIVE, 2, 1, GridBagConstraints.EAST, ni_customer);
	MuiPanel panMisc = new MuiPanel(new GridBagLayout());
	// The negative-image and test-pattern registers (121 and 120) are only written for non-232A
	// models, so the Misc page is built and added only for them.
	if (!is232A) {
	    AwtX.gridBagAdd(panMisc, 0, GridBagConstraints.RELATIVE, 2, 1, GridBagConstraints.EAST, lst_negativeimage);
	    AwtX.gridBagAdd(panMisc, 0, GridBagConstraints.RELATIVE, 2, 1, GridBagConstraints.EAST, lst_testpattern);
	}
	// Cards are added in a fixed order, and harvestCameraSettings walks them by index.
	card = new MuiCard(this, 589824);
	card.addCard(M, "Port", "CamPort", panCommunication, "Communication");
	card.addCard(M, "Gain", "CamGain", panGain, "Gain");
	card.addCard(M, "Mode", "CamMode", panMode, "Mode");
	card.addCard(M, "AOI", "CamAOI", panAOI, "Area of Interest");
	card.addCard(M, "Info", "CamInfo", panInfo, "Information");
	if (!is232A)
	    card.addCard(M, "Misc", "CamMisc", panMisc, "Miscellaneous");
	// The false and true sides let setFlip hide the exposure box on the Port card and show it
	// elsewhere.
	flp_panexp = new MuiFlip();
	flp_panexp.addFlip(false, new MuiPanel());
	flp_panexp.addFlip(true, new MuiBox1(M, "Exposure", panExposure, 3407872, 0.5));
	swingSetLayout(new BorderLayout());
	swingAdd(BorderLayout.NORTH, card);
	swingAdd(BorderLayout.CENTER, flp_panexp);
	swingAdd(BorderLayout.SOUTH, new MuiBox1(pan_status, 3407872));
	// Skipping showAndTell here lets a caller defer opening the port.
	if ((civFlags & NOSHOWANDTELL) == 0)
	    showAndTell();
    }

    /**
     * Refreshes which inputs are active, opens the serial channel, and on success moves from the
     * Port card to the Gain card with the exposure box shown.
     */
    public void showAndTell() {
	// Runs before rs232open, so the inputs first reflect the state of the channel before it opens.
	setMuiDisable(state);
	rs232open(true);
	try {
	    // The switch happens only if the user is still on Port, so a card already chosen is left
	    // alone; IllegalArgumentException from the card lookup is ignored.
	    if (isChannelOpenOrOffline() &&
		card.getCurrentCardName().equals("Port")) {
		card.setCard("Gain");
		flp_panexp.setFlip(true);
	    }
	} catch (IllegalArgumentException ee) {
	} // eat
    }

    /**
     * Gathers settings from the exposure box, then from each card component starting at index 1.
     * The loop has no bound of its own and ends on the first index for which getCardComponent
     * throws IllegalArgumentException.
     */
    protected void harvestCameraSettings(RefString rs, Object [] params) {
	snapSettings(rs, params, flp_panexp);
	for (int c = 1; true; ++c)
	    try {
		snapSettings(rs, params, card.getCardComponent(c));
	    } catch (IllegalArgumentException ee) {
		break;
	    }
    }

    /**
     * Activates inputs to match whether the channel is open (or offline) and, for the 232A, the
     * current function and trigger modes, then syncs the exposure box with the current card.
     */
    protected void setMuiDisable(CameraState state_) {
	SentechSTCCL33State state = (SentechSTCCL33State)state_;
	boolean isOpen = isChannelOpenOrOffline();
	isChannelOpen();
	// The identification fields are never editable; the second argument only changes between 3 and
	// 0 with the channel state.
	ni_firmware.setActive(false, isOpen ? 3 : 0);
	ni_product.setActive(false, isOpen ? 3 : 0);
	ni_hardware.setActive(false, isOpen ? 3 : 0); // only display get() data
	ni_serial.setActive(false, isOpen ? 3 : 0);
	ni_customer.setActive(false, isOpen ? 3 : 0);
	ni_digitalgain.setActive(isOpen, 0);
	ni_gainoffset.setActive(isOpen, 0);
	ni_gain.setActive(isOpen, 0);
	ni_clamp.setActive(isOpen, 0);
	lst_testpattern.setActive(isOpen, 0);
	lst_bits.setActive(isOpen, 0);
	lst_hdvdselect.setActive(isOpen, 0);
	lst_functionmode.setActive(isOpen, 0);
	lst_binning.setActive(isOpen, 0);
	lst_framerate.setActive(isOpen, 0);
	on_longexposure.setActive(isOpen, 0);
	on_gain6dbup.setActive(isOpen, 0);
	lst_syncsignal.setActive(isOpen, 0);
	lst_negativeimage.setActive(isOpen, 0);
	ni_aoiTop.setActive(isOpen, 0);
	ni_aoiHeight.setActive(isOpen, 0);
	ni_extsyncphase.setActive(isOpen, 0);
	// On the 232A, trigger inputs apply only when function mode is 99 (the "Trigger" item).
	// Exposure stays editable in mode 110 ("Continuous"), or in any mode whose trigger mode is not
	// 112 ("Pulse Width").
	if (is232A) {
	    ni_exposure.setActive(isOpen && ((state.functionmode == 110) ||
				  (state.trigmode != 112)), 0);
	    lst_trigpolarity.setActive(isOpen && state.functionmode == 99, 0);
	    lst_trigcon.setActive(isOpen && state.functionmode == 99, 0);
	    ni_trigdelay.setActive(isOpen && state.functionmode == 99, 0);
	    lst_trigmode.setActive(isOpen && state.functionmode == 99, 0);
	    lst_trigresetmode.setActive(isOpen && state.functionmode == 99, 0);
	} else {
	    // Non-232A models keep every trigger input active and disable only exposure under
	    // pulse-width trigger mode (112).
	    ni_exposure.setActive(isOpen && (state.trigmode != 112), 0);
	    lst_trigpolarity.setActive(isOpen, 0);
	    ni_trigdelay.setActive(isOpen, 0);
	    lst_trigmode.setActive(isOpen, 0);
	    lst_trigcon.setActive(isOpen, 0);
	    lst_trigresetmode.setActive(isOpen, 0);
	}
	try {
	    // The card lookup can throw IllegalArgumentException; it is caught and ignored so the
	    // superclass call below still runs.
	    flp_panexp.setFlip(!card.getCurrentCardName().equals("Port"));
	} catch (IllegalArgumentException ee) {
	} // eat
	super.setMuiDisable(state);
    }

    /**
     * Keeps aoiTop + aoiHeight ≤ MAXHEIGHT by adjusting whichever of the two fields the user did
     * not just edit.
     */
    protected void setStateConstraints(Object source_, CameraState state_) {
	SentechSTCCL33State state = (SentechSTCCL33State)state_;
	// Editing the top shrinks the height: with MAXHEIGHT 480, top 100 and height 400, the height
	// becomes 380.
	if ((source_ == ni_aoiTop) &&
	    ((state.aoiTop + state.aoiHeight) > state.MAXHEIGHT))
	    state.aoiHeight = state.MAXHEIGHT - state.aoiTop;
	// Editing the height, or a null source (full recheck), moves the top instead: with MAXHEIGHT
	// 480, height 450 and top 100, the top becomes 30.
	if (((source_ == ni_aoiHeight) || (source_ == null)) &&
	    ((state.aoiTop + state.aoiHeight) > state.MAXHEIGHT))
	    state.aoiTop = state.MAXHEIGHT - state.aoiHeight;
	super.setStateConstraints(source_, state);
    }

    /**
     * Recomputes the exposure and trigger-delay limits from the line and clock periods, clamps the
     * state values into them, and applies the limits to the inputs.
     */
    protected void setMuiConstraints(Object source_, CameraState state_) {
	SentechSTCCL33State state = (SentechSTCCL33State)state_;
	if (is232A) {
	    // The 232A limits are applied on every call. The block after it runs only for other
	    // models, for a null source or a frame rate change.
	    double linePeriod = infoLinePeriod(state);
	    // On the 232A the periods are fixed, so a recomputation does no harm even when the source
	    // is unrelated.
	    double clockPeriod = infoClockPeriod(state);
	    // The trigger-delay maximum of 4588 clock periods equals 31 × 148, the 148-clock step used
	    // when the 232A delay register is written: 4588 / 148 = 31.
	    double trigDlyMin = 0.0 * clockPeriod;
	    double trigDlyMax = 4588.0 * clockPeriod;
	    double exposureMin = (306.0 * clockPeriod + 0.0 * linePeriod) / 1000.0; // exp = 0
	    // The maximum is whole clocks filling one line plus 4095 lines, the largest line count
	    // register 32 accepts. For the 232A: (int)(26.07 / 0.01358) = 1919 clocks = 26.06002, plus
	    // 4095 × 26.07 = 106756.65, divided by 1000 gives about 106.78.
	    double exposureMax = (((int)(linePeriod/clockPeriod) * clockPeriod) + 4095 * linePeriod) / 1000; // exp = max
	    ni_exposure.setConstraintsAndFix(new MoiConstraintDblTime(exposureMin, exposureMax));
	    // The value is clamped in the state as well as in the input, so a value from a download or
	    // setState that lies out of range is pulled in before upload.
	    state.exposure = Math.min(exposureMax, Math.max(exposureMin, state.exposure));
	    ni_trigdelay.setConstraintsAndFix(new MoiConstraintDblTime(trigDlyMin, trigDlyMax));
	    state.trigdelay = Math.min(trigDlyMax, Math.max(trigDlyMin, state.trigdelay));
	}
	// For non-232A models the periods depend only on framerate, so the limits are recomputed only
	// on a full check or a frame-rate change.
	if (!is232A && ((source_ == null) || (source_ == lst_framerate))) {
	    double linePeriod = infoLinePeriod(state);
	    double clockPeriod = infoClockPeriod(state);
	    // The register range 0 to 31 maps to 61 to 92 clock periods, because camUploadState
	    // subtracts 61 before writing.
	    double trigDlyMin = 61.0 * clockPeriod;
	    double trigDlyMax = 92.0 * clockPeriod;
	    double exposureMin = (306.0 * clockPeriod + 0.0 * linePeriod) / 1000.0; // exp = 0
	    double exposureMax = (((int)(linePeriod/clockPeriod) * clockPeriod) + 4095 * linePeriod) / 1000; // exp = max
	    ni_exposure.setConstraintsAndFix(new MoiConstraintDblTime(exposureMin, exposureMax));
	    state.exposure = Math.min(exposureMax, Math.max(exposureMin, state.exposure));
	    ni_trigdelay.setConstraintsAndFix(new MoiConstraintDblTime(trigDlyMin, trigDlyMax));
	    state.trigdelay = Math.min(trigDlyMax, Math.max(trigDlyMin, state.trigdelay));
	}
	// The superclass call runs after the limits are set, so it sees the clamped exposure and
	// trigger delay.
	super.setMuiConstraints(source_, state_);
    }

    /**
     * Copies every input's current value into the state. The numeric inputs need a cast to RefInt
     * or RefDbl, while list and on/off inputs return an int holder directly.
     */
    protected void getMuiInput(CameraState state_, Object source_) {
	SentechSTCCL33State state = (SentechSTCCL33State)state_;
	state.digitalgain = ((RefInt)ni_digitalgain.getTheVar()).get();
	state.gainoffset = ((RefInt)ni_gainoffset.getTheVar()).get();
	state.gain = ((RefDbl)ni_gain.getTheVar()).get();
	state.exposure = ((RefDbl)ni_exposure.getTheVar()).get();
	state.trigdelay = ((RefDbl)ni_trigdelay.getTheVar()).get();
	state.clamp = ((RefInt)ni_clamp.getTheVar()).get();
	state.aoiTop = ((RefInt)ni_aoiTop.getTheVar()).get();
	state.aoiHeight = ((RefInt)ni_aoiHeight.getTheVar()).get();
	state.extsyncphase = ((RefInt)ni_extsyncphase.getTheVar()).get();
	state.testpattern = lst_testpattern.getTheVar().get();
	state.binning = lst_binning.getTheVar().get();
	state.framerate = lst_framerate.getTheVar().get();
	state.longexposure = on_longexposure.getTheVar().get();
	state.gain6dbup = on_gain6dbup.getTheVar().get();
	state.trigpolarity = lst_trigpolarity.getTheVar().get();
	state.trigmode = lst_trigmode.getTheVar().get();
	state.trigcon = lst_trigcon.getTheVar().get();
	state.trigresetmode = lst_trigresetmode.getTheVar().get();
	state.syncsignal = lst_syncsignal.getTheVar().get();
	state.negativeimage = lst_negativeimage.getTheVar().get();
	state.bits = lst_bits.getTheVar().get();
	state.hdvdselect = lst_hdvdselect.getTheVar().get();
	state.functionmode = lst_functionmode.getTheVar().get();
	super.getMuiInput(state_, source_);
    }

    /**
     * Pushes every state field back into its input, the inverse of getMuiInput, including the
     * read-only identification fields.
     */
    protected void setMuiInput(CameraState state_) {
	SentechSTCCL33State state = (SentechSTCCL33State)state_;
	ni_firmware.updateVar(state.firmware);
	ni_product.updateVar(state.product);
	ni_hardware.updateVar(state.hardware);
	ni_serial.updateVar(state.serial);
	ni_customer.updateVar(state.customer);
	ni_digitalgain.updateVar(state.digitalgain);
	ni_gainoffset.updateVar(state.gainoffset);
	ni_gain.updateVar(state.gain);
	ni_clamp.updateVar(state.clamp);
	lst_testpattern.updateVar(state.testpattern);
	lst_binning.updateVar(state.binning);
	lst_framerate.updateVar(state.framerate);
	on_longexposure.updateVar(state.longexposure);
	on_gain6dbup.updateVar(state.gain6dbup);
	lst_trigpolarity.updateVar(state.trigpolarity);
	lst_trigmode.updateVar(state.trigmode);
	lst_trigcon.updateVar(state.trigcon);
	lst_trigresetmode.updateVar(state.trigresetmode);
	lst_syncsignal.updateVar(state.syncsignal);
	lst_negativeimage.updateVar(state.negativeimage);
	ni_aoiTop.updateVar(state.aoiTop);
	ni_aoiHeight.updateVar(state.aoiHeight);
	ni_extsyncphase.updateVar(state.extsyncphase);
	ni_exposure.updateVar(state.exposure);
	ni_trigdelay.updateVar(state.trigdelay);
	lst_bits.updateVar(state.bits);
	lst_hdvdselect.updateVar(state.hdvdselect);
	lst_functionmode.updateVar(state.functionmode);
	super.setMuiInput(state);
    }

    /**
     * Writes registers to opt, or to the live port when opt is null. When stateOld is null every
     * register is sent; otherwise only those whose source fields differ from stateOld are sent.
     */
    protected int camUploadState(OutputStream opt, CameraState state_, CameraState stateOld_)
	throws SerialControlException
    {
	SentechSTCCL33State state = (SentechSTCCL33State)state_;
	SentechSTCCL33State stateOld = (SentechSTCCL33State)stateOld_;
	if (is232A) {
	    // The 232A delay register counts steps of 148 clocks: 1.0 / (148 × 0.01358) = 0.4975,
	    // which rounds to 0.
	    if ((stateOld == null) || (state.trigdelay != stateOld.trigdelay)) {
		double clockPeriod = infoClockPeriod(state);
		send(opt, 40, 1, IntX.round(state.trigdelay / (148.0 * clockPeriod)));
	    }
	    // A 232A gain of 3.5 is written as the integer part 2 (gain minus 1, floored) to register
	    // 48 and the fraction round(0.5 × 64) = 32 to register 50; camDownloadState rebuilds 1 + 2
	    // + 32/64 = 3.5.
	    if ((stateOld == null) || (state.gain != stateOld.gain))
		send(opt, 48, 1, (int)Math.floor(state.gain-1.0));
	    if ((stateOld == null) || (state.gain != stateOld.gain))
		send(opt, 50, 1, IntX.round((state.gain-Math.floor(state.gain))*(64.0)));
	    if ((stateOld == null) || (state.clamp != stateOld.clamp))
		send(opt, 56, 1, state.clamp);
	    if ((stateOld == null) || (state.gain6dbup != stateOld.gain6dbup))
		send(opt, 52, 1, state.gain6dbup);
	    // Registers 16, 17 and 18 are rebuilt in full from state whenever any field packed into
	    // them changes, because each is written as a whole byte.
	    if ((stateOld == null) ||
		(state.functionmode != stateOld.functionmode) ||
		(state.aoiHeight != stateOld.aoiHeight) ||
		(state.trigpolarity != stateOld.trigpolarity) ||
		(state.trigresetmode != stateOld.trigresetmode) ||
		(state.longexposure != stateOld.longexposure) ||
		(state.syncsignal != stateOld.syncsignal) ||
		(state.trigmode != stateOld.trigmode) ||
		(state.trigcon != stateOld.trigcon) ||
		(state.binning != stateOld.binning) ||
		(state.bits != stateOld.bits)) {
		// mode, smode and omode go to registers 16, 17 and 18. Each bit set here is decoded by the
		// matching mask in camDownloadState.
		int smode = 0;
		int omode = 0;
		int mode = 0;
		mode |= state.longexposure<<7;
		if (state.binning == 258)
		    mode |= 0x10;
		if (state.trigpolarity == 110)
		    mode |= 0x40;
		if (state.trigmode == 112)
		    mode |= 0x20;
		switch (state.trigresetmode) {
		case 110:
		    mode |= 0;
		    break;
		case 118:
		    mode |= 1;
		    break;
		}
		if (state.syncsignal == 111)
		    smode |= 0x80;
		if (state.functionmode == 110)
		    smode |= 8;
		// A partial AOI sets bit 8 in mode and the low three bits in smode; a full-height AOI
		// leaves them clear.
		if (state.aoiHeight != state.MAXHEIGHT) {
		    mode |= 8;
		    smode |= 7;
		}
		if (state.bits == 8)
		    omode |= 0x40;
		if (is232A)
		    if (state.trigcon == 104)
			omode |= 0x20;
		// The three bytes are sent in register order 16, 17, 18.
		send(opt, 16, 1, mode);
		send(opt, 17, 1, smode);
		send(opt, 18, 1, omode);
	    }
	    // Height is written before top, and both are resent when either one changes.
	    if ((stateOld == null) ||
		(state.aoiHeight != stateOld.aoiHeight) || (state.aoiTop != stateOld.aoiTop)) {
		send(opt, 38, 2, state.aoiHeight);
		send(opt, 36, 2, state.aoiTop);
	    }
	    if ((stateOld == null) || (state.exposure != stateOld.exposure)) {
		double linePeriod = infoLinePeriod(state);
		double clockPeriod = infoClockPeriod(state);
		// The exposure is scaled by 1000 into the units of the period values, then split into
		// whole lines (register 32, capped at 4095) plus leftover clocks (register 34).
		double expTime = 1000 * state.exposure;
		send(opt, 32, 2,
		     (int)Math.min(0xFFF, expTime/linePeriod));
		// For the 232A, exposure 1.0 gives expTime 1000, 1000 / 26.07 = 38.36, so 38 lines; then
		// (1000 - 38 × 26.07) / 0.01358 = 687.8, which truncates to 687 clocks. Both truncations
		// round down.
		send(opt, 34, 2,
		     (int)((expTime - Math.min(0xFFF, (int)(expTime/linePeriod)) * linePeriod) / clockPeriod));
	    }
	} else { // ! is232A
	    // Subtracting 61 turns the minimum delay of 61 clock periods into register value 0, and
	    // the maximum of 92 into 31.
	    if ((stateOld == null) || (state.trigdelay != stateOld.trigdelay)) {
		double clockPeriod = infoClockPeriod(state);
		send(opt, 40, 1,
		     IntX.round(state.trigdelay / clockPeriod)-61);
	    }
	    if ((stateOld == null) || (state.negativeimage != stateOld.negativeimage))
		send(opt, 121, 1, state.negativeimage<<7);
	    if ((stateOld == null) || (state.clamp != stateOld.clamp))
		send(opt, 56, 1, state.clamp);
	    // The dB gain becomes register steps of 0.132 dB above 9.64: 22.84 dB gives (22.84 - 9.64)
	    // / 0.132 = 100.
	    if ((stateOld == null) || (state.gain != stateOld.gain))
		send(opt, 48, 1,
		     IntX.round((state.gain-9.64)/0.132));
	    if ((stateOld == null) || (state.digitalgain != stateOld.digitalgain))
		send(opt, 49, 1, state.digitalgain);
	    if ((stateOld == null) || (state.gainoffset != stateOld.gainoffset))
		send(opt, 50, 1, state.gainoffset);
	    if ((stateOld == null) || (state.testpattern != stateOld.testpattern))
		send(opt, 120, 1, state.testpattern);
	    // Register 16 uses the same bit layout as on the 232A, but the reset mode has four codes
	    // in the low bits.
	    if ((stateOld == null) ||
		(state.binning != stateOld.binning) ||
		(state.longexposure != stateOld.longexposure) ||
		(state.trigpolarity != stateOld.trigpolarity) ||
		(state.trigmode != stateOld.trigmode) ||
		(state.trigresetmode != stateOld.trigresetmode) ||
		(state.aoiHeight != stateOld.aoiHeight)) {
		int mode = 0;
		if (state.binning == 258)
		    mode |= 0x10;
		mode |= state.longexposure<<7;
		if (state.trigpolarity == 110)
		    mode |= 0x40;
		if (state.trigmode == 112)
		    mode |= 0x20;
		switch (state.trigresetmode) {
		case 110:
		    mode |= 0;
		    break;
		case 114:
		    mode |= 3;
		    break;
		case 115:
		    mode |= 2;
		    break;
		case 118:
		    mode |= 1;
		    break;
		}
		if (state.aoiHeight != state.MAXHEIGHT)
		    mode |= 8;
		send(opt, 16, 1, mode);
	    }
	    // Frame rate, sync direction and partial-AOI flags share register 17 here, so a change to
	    // any of them rewrites the whole byte.
	    if ((stateOld == null) ||
		(state.framerate != stateOld.framerate) ||
		(state.syncsignal != stateOld.syncsignal) ||
		(state.aoiHeight != stateOld.aoiHeight)) {
		int cctl = 0;
		// Only the 33A encodes the frame rate, as 0x40 for 30, 0 for 60 and 0x20 for 90; other
		// models leave those bits zero.
		if (is33A)
		    switch (state.framerate) {
		    case 30:
			cctl |= 0x40;
			break;
		    case 60:
			cctl |= 0;
			break;
		    case 90:
			cctl |= 0x20;
			break;
		    }
		if (state.syncsignal == 111)
		    cctl |= 0x80;
		if (state.aoiHeight != state.MAXHEIGHT)
		    cctl |= 7;
		send(opt, 17, 1, cctl);
	    }
	    if ((stateOld == null) ||
		(state.aoiHeight != stateOld.aoiHeight) || (state.aoiTop != stateOld.aoiTop)) {
		send(opt, 38, 2, state.aoiHeight);
		send(opt, 36, 2, state.aoiTop);
	    }
	    if ((stateOld == null) || (state.exposure != stateOld.exposure)) {
		double linePeriod = infoLinePeriod(state);
		double clockPeriod = infoClockPeriod(state);
		double expTime = 1000 * state.exposure;
		send(opt, 32, 2,
		     (int)Math.min(0xFFF, expTime/linePeriod));
		send(opt, 34, 2,
		     (int)((expTime - Math.min(0xFFF, (int)(expTime/linePeriod)) * linePeriod) / clockPeriod));
	    }
	}
	return super.camUploadState(opt, state, stateOld);
    }

    /**
     * Sends one register write with retries. Retries happen only on the live port (opt null), up
     * to state.retries extra attempts. After that, codes of -15 and below (bad response, busy, no
     * response, I/O) are rethrown, while NACK codes above -15 are posted to the error log and
     * ignored.
     */
    protected void send(OutputStream opt, int adr, int nBytes, int data) throws SerialControlException {
	int retries = state.retries;
	while (true) {
	    try {
		send1(opt, adr, nBytes, data);
		return;
	    } catch (SerialControlException ee) {
		// Writes to an export stream are never retried, so an I/O failure (-22) there goes
		// straight to the rethrow test.
		if ((opt == null) && (retries > 0)) {
		    --retries;
		    continue;
		}
		if (ee.code <= -15) // rethrow
		    throw ee;
		MuiSystem.theErrorLog.post(this, ee);
		return;
	    }
	}
    }

    /**
     * Frames a write as 0x02, 0x02, the address, the byte count, the data bytes least-significant
     * first, then 0x03. For example, address 38 with 2 bytes of 480 gives 02 02 26 02 E0 01 03. It
     * then waits for a 4-byte reply and maps its status byte to success or an exception.
     */
    protected void send1(OutputStream opt, int adr, int nBytes, int data) throws SerialControlException {
	byte [] xmt = new byte[5+nBytes];
	xmt[0] = 0x02;
	if (is232A) {
	  xmt[1] = 0x00;
	  xmt[1] = 0x02;
	} else {
	  xmt[1] = 0x02;
	}
	xmt[2] = (byte)adr;
	xmt[3] = (byte)nBytes;
	// Only the low nBytes bytes of data are sent; higher bytes are shifted out and dropped.
	for (int c = 0; c < nBytes; ++c) {
	    xmt[4+c] = (byte)data;
	    data >>= 8;
	}
	xmt[xmt.length-1] = 0x03;
	// With an export stream the packet is only written, and no reply is awaited.
	if (opt != null)
	    try {
		opt.write(xmt);
		return;
	    } catch (IOException ee) {
		throw new SerialControlException(-22,
						 errorMessage(SerialControlException.mesgIO, ee.getMessage()));
	    }
	// Pending input is read and discarded first so an earlier stray reply is not taken as the
	// answer to this packet.
	rs232.rcvPollAndQueue();
	rs232.rcvQueueRemoveAllElements();
	rs232.xmt(xmt);
	logXmt(xmt);
	long xmttime = System.currentTimeMillis();
	// Polls until at least 4 bytes arrive or state.timeout milliseconds pass, sleeping 10 ms
	// during the first 100 ms and 25 ms after that, and nudging the status panel on each pass.
	while (xmttime + state.timeout > System.currentTimeMillis()) {
	    rs232.rcvPollAndQueue();
	    rs232.rcvMergeElements();
	    if (rs232.rcvHasData() >= 4)
		break;
	    rs232.sleep(System.currentTimeMillis()-xmttime < 100 ? 10 : 25);
            if (pan_status != null)
		pan_status.tickle();
	}
	rs232.rcvMergeElements();
	// An empty queue after the wait is a no-response failure (-20), which send rethrows after its
	// retries.
	if (rs232.rcvQueueSize() == 0)
	    throw new SerialControlException(-20,
					     errorMessage(SerialControlException.mesgNoResponse, xmt));
	byte[] rcv = rs232.rcvQueueElementAt(0);
	rs232.rcvQueueRemoveElementAt(0);
	logRcv(rcv);
	// A reply that is not exactly 4 bytes framed by 0x02 and 0x03 is a bad response (-15).
	if ((rcv.length != 4) || (rcv[0] != 0x02) || (rcv[3] != 0x03))
	    throw new SerialControlException(-15,
					     errorMessage(SerialControlException.mesgBadResponse, xmt, rcv));
	// The third byte is the status code; 0x01 succeeds and 0x07 (busy) is raised as -18, which
	// send rethrows.
	if (rcv[2] == 0x01) // ACK
	    return;
	if (rcv[2] == 0x07) // busy
	    throw new SerialControlException(-18,
					     errorMessage(SerialControlException.mesgBusyResponse, xmt, rcv));
	// For the 232A each remaining status code maps to a NACK exception, and any unlisted code also
	// fails as a general NACK.
	if (is232A) {
	    if (rcv[2] == 0x11)
		throw new SerialControlException(-6,
						 errorMessage(SerialControlException.mesgNackError, xmt, rcv));
	    if (rcv[2] == 0x13)
		throw new SerialControlException(-10,
						 errorMessage(SerialControlException.mesgNackFraming, xmt, rcv));
	    if (rcv[2] == 0x10)
		throw new SerialControlException(-6,
						 errorMessage(SerialControlException.mesgNackError, xmt, rcv));
	    if ((rcv[2] == 0x12) ||
		(rcv[2] == 0x16))
		throw new SerialControlException(-8,
						 errorMessage(SerialControlException.mesgNackBadUse, xmt, rcv));
	    if (rcv[2] == 0x14)
		throw new SerialControlException(-11,
						 errorMessage(SerialControlException.mesgNackTimeout, xmt, rcv));
	    throw new SerialControlException(-6,
					     errorMessage(SerialControlException.mesgNackError, xmt, rcv));
	} else { // ! is232A
	    // For other models only 0x11 and 0x02 are failures; every other status code returns as
	    // success.
	    if (rcv[2] == 0x11)
		throw new SerialControlException(-6,
						 errorMessage(SerialControlException.mesgNackError, xmt, rcv));
	    if (rcv[2] == 0x02)
		throw new SerialControlException(-6,
						 errorMessage(SerialControlException.mesgNackError, xmt, rcv));
	    // unknown; assume that we got an ACK
	    return;
	}
    }

    /**
     * Reads the identification registers 0 to 8 into the state.
     */
    protected void camDownloadID(CameraState state_) throws SerialControlException {
	SentechSTCCL33State state = (SentechSTCCL33State)state_;
	// The fields are cleared first, so if a query throws partway through, the fields not yet read
	// stay 0.
	state.firmware = 0;
	state.product = 0;
	state.hardware = 0;
	state.serial = 0;
	state.customer = 0;
	state.product = query(0, 1);
	state.hardware = query(1, 1);
	state.customer = query(8, 1);
	// Firmware is two bytes with register 2 as the high byte: bytes 1 and 5 give 0x0105 = 261.
	state.firmware = (query(2, 1)<<8) | query(3, 1);
	// The serial number is four bytes, highest first from register 4; a top byte of 0x80 or more
	// makes the int negative.
	state.serial =
	    (query(4, 1)<<24) | (query(5, 1)<<16) |
	    (query(6, 1)<<8) | query(7, 1);
	super.camDownloadID(state);
    }

    /**
     * Reads the mode and setting registers for the current model and decodes them into state
     * fields, inverting the encodings in camUploadState.
     */
    protected void camDownloadState(CameraState state_) throws SerialControlException {
	SentechSTCCL33State state = (SentechSTCCL33State)state_;
	if (is232A) {
	    // Rebuilds the linear gain as 1 + integer part + fraction/64.
	    state.gain =
		1 + query(48, 1) +
		query(50, 1) / 64.0;
	    state.clamp = query(56, 1);
	    state.gain6dbup = query(52, 1);
	    int mode = query(16, 1);
	    int smode = query(17, 1);
	    int omode = query(18, 1);
	    // These masks mirror the bits camUploadState sets: 0x80 long exposure, 0x40 polarity, 0x20
	    // trigger mode, 0x10 binning.
	    state.longexposure = (mode>>7) & 0x01;
	    state.trigmode = (mode & 0x20) != 0 ?
		112 : 101;
	    state.trigpolarity = (mode & 0x40) != 0 ?
		110 : 112;
	    state.binning = (mode & 0x10) != 0 ?
		258 : 257;
	    state.bits = (omode & 0x40) != 0 ? 8 : 10;
	    state.trigcon = (omode & 0x20) != 0 ?
		104 : 99;
	    state.syncsignal = (smode & 0x80) != 0 ?
		111 : 105;
	    state.functionmode = (smode & 8) != 0 ?
		110 : 99;
	    // Only reset codes 0 and 1 are decoded; any other value in the low three bits leaves
	    // trigresetmode unchanged.
	    switch (mode & 7) {
	    case 0:
		state.trigresetmode = 110;
		break;
	    case 1:
		state.trigresetmode = 118;
		break;
	    }
	    double clockPeriod = infoClockPeriod(state);
	    double linePeriod = infoLinePeriod(state);
	    // Exposure is rebuilt as lines × line period plus clocks × clock period, divided by 1000.
	    // Because the upload truncated, a reread value can be slightly lower than the one written.
	    state.exposure =
		(query(32, 2) * linePeriod +
		 query(34, 2) * clockPeriod) / 1000.0;
	    // The 232A branch does not read the AOI registers, so aoiTop and aoiHeight keep their
	    // current values.
	    state.trigdelay = query(40, 1) * (148.0 * clockPeriod);
	} else { // ! is232A
	    int mode = query(16, 1);
	    int cctl = query(17, 1);
	    state.longexposure = (mode>>7) & 0x01;
	    state.trigpolarity = (mode & 0x40) != 0 ?
		110 : 112;
	    state.trigmode = (mode & 0x20) != 0 ?
		112 : 101;
	    state.binning = (mode & 0x10) != 0 ?
		258 : 257;
	    switch (mode & 7) {
	    case 0:
		state.trigresetmode = 110;
		break;
	    case 1:
		state.trigresetmode = 118;
		break;
	    case 2:
		state.trigresetmode = 115;
		break;
	    case 3:
		state.trigresetmode = 114;
		break;
	    }
	    // The 0x60 pattern, which upload never writes, is read as 60 fps; non-33A models keep
	    // their current framerate.
	    if (is33A)
		switch (cctl & 0x60) {
		case 0:
		    state.framerate = 60;
		    break;
		case 32:
		    state.framerate = 90;
		    break;
		case 64:
		    state.framerate = 30;
		    break;
		case 96:
		    state.framerate = 60; // SIC
		    break;
		}
	    state.syncsignal = (cctl & 0x80) != 0 ?
		111 : 105;
	    // The AOI registers are read only when both the mode-register and control-register AOI
	    // flags are set; otherwise the state is reset to full height from the top.
	    if (((mode & 8) != 0) &&
		((cctl & 7) != 0)) {
		state.aoiTop = query(36, 2);
		state.aoiHeight = query(38, 2);
	    } else {
		state.aoiTop = 0;
		state.aoiHeight = state.MAXHEIGHT;
	    }
	    state.negativeimage = (query(121, 1)>>7) & 0x01;
	    state.testpattern = query(120, 1);
	    state.clamp = query(56, 1);
	    state.gainoffset = query(50, 1);
	    state.digitalgain = query(49, 1);
	    // 6.0 + 3.64 equals the 9.64 dB offset subtracted during upload, so register 100 reads
	    // back as 22.84 dB.
	    state.gain = query(48, 1) * 0.132 + 6.0 + 3.64;
	    // The periods are looked up after framerate has been decoded above, so they match the
	    // camera's current rate.
	    double clockPeriod = infoClockPeriod(state);
	    double linePeriod = infoLinePeriod(state);
	    // Adds back the 61-clock offset removed on upload.
	    state.trigdelay = (query(40, 1) + 61) * clockPeriod;
	    state.exposure = (query(32, 2) * linePeriod +
			      query(34, 2) * clockPeriod) / 1000.0;
	}
	super.camDownloadState(state);
    }

    /**
     * Reads a register, making at most state.retries + 1 attempts; every failure is retried the
     * same way and the last one is rethrown.
     */
    protected int query(int adr, int nBytes) throws SerialControlException {
	int retries = state.retries;
	while (true) {
	    try {
		return (query1(adr, nBytes));
	    } catch (SerialControlException ee) {
		if (retries == 0)
		    throw ee;
		--retries;
	    }
	}
    }

    /**
     * Sends the 6-byte read request 0x02, 0x00, the address, the byte count, 0, 0x03, and returns
     * the value from a reply of 3 + nBytes bytes.
     */
    protected int query1(int adr, int nBytes) throws SerialControlException {
	byte [] xmt = new byte[6];
	xmt[0] = 0x02;
	xmt[1] = 0x00;
	xmt[2] = (byte)adr;
	xmt[3] = (byte)nBytes;
	xmt[4] = 0;
	xmt[5] = 0x03;
	// Stale input is flushed first so that only the reply to this request is parsed.
	rs232.rcvPollAndQueue();
	rs232.rcvQueueRemoveAllElements();
	rs232.xmt(xmt);
	logXmt(xmt);
	long xmttime = System.currentTimeMillis();
	while (xmttime + state.timeout > System.currentTimeMillis()) {
	    rs232.rcvPollAndQueue();
	    rs232.rcvMergeElements();
	    // The wait ends once the full expected reply length, 3 + nBytes, has arrived.
	    if (rs232.rcvHasData() >= 3+nBytes)
		break;
	    rs232.sleep(System.currentTimeMillis()-xmttime < 100 ? 10 : 25);
            if (pan_status != null)
		pan_status.tickle();
	}
	rs232.rcvMergeElements();
	if (rs232.rcvQueueSize() == 0)
	    throw new SerialControlException(-20,
					     errorMessage(SerialControlException.mesgNoResponse, xmt));
	byte[] rcv = rs232.rcvQueueElementAt(0);
	rs232.rcvQueueRemoveElementAt(0);
	logRcv(rcv);
	// The reply must be exactly 3 + nBytes bytes with 0x02 first and 0x03 last; otherwise it fails
	// with -15, which query retries.
	if ((rcv.length != 3+nBytes) || (rcv[0] != 0x02) || (rcv[3+nBytes-1] != 0x03))
	    throw new SerialControlException(-15,
					     errorMessage(SerialControlException.mesgBadResponse, xmt, rcv));
	// One-byte values are read unsigned. Two-byte values are little-endian, so bytes E0 01 give
	// 480. Any other count returns 0.
	if (nBytes == 1)
	    return ((int)rcv[2] & 0xFF);
	if (nBytes == 2)
	    return (((int)rcv[2] & 0xFF) | (((int)rcv[3] & 0xFF)<<8));
	return (0);
    }

    /**
     * Replays a byte stream of stored write packets onto the live port. Each record is a length
     * byte followed by a send1-format packet; the method stops at the first short or inconsistent
     * record and always returns true.
     */
    protected boolean camUploadDataStream(byte[] data_) throws SerialControlException {
	for (int cData = 0; cData < data_.length; ) {
	    // Seven bytes is the smallest complete record: the length byte plus a packet carrying one
	    // data byte.
	    if ((data_.length - cData) < 1+6) // hybrid packetsize + ....
		break;
	    // Offsets count from the length byte, so address and byte count sit at +3 and +4 and the
	    // data starts at +5.
	    int packetsize = (int)data_[cData+0] & 0xFF;
	    int adr = (int)data_[cData+1+2] & 0xFF;
	    int nBytes = (int)data_[cData+1+3] & 0xFF;
	    int data = 0;
	    // The length byte must equal 5 + nBytes; a 2-byte write has length 7 and takes 8 bytes of
	    // the stream.
	    if ((nBytes < 1) ||
		((data_.length - cData) < 1+5+nBytes) ||
		(packetsize != 4+1+nBytes))
		break;
	    // The data bytes are reassembled least-significant first, the order send1 writes them.
	    for (int cB = 0; cB < nBytes; ++cB)
		data |= ((int)data_[cData+1+4+cB] & 0xFF)<<(8*cB);
	    // send passes null as the stream so each write goes to the live port with retries, and
	    // NACK failures are logged rather than stopping the replay.
	    send(null, adr, nBytes, data);
	    cData += (1+5+nBytes);
	}
	return (true);
    }

    /**
     * Card changes only refresh active states and flip the exposure box. Input changes first copy
     * values into state, then pass to muiAction1.
     */
    public void muiAction(Object source, Object eInfo, Object eOpt) {
	if (source == card) {
	    setMuiDisable(state);
	    return;
	}
	if (source instanceof MuiInput)
	    getMuiInput(source);
	muiAction1(source, eInfo);
    }

    public void muiAction1(Object source, Object eInfo) {
	// eInfo may be anything.
	super.muiAction1(source, eInfo);
    }

    /**
     * Does nothing when the new state equals the current one; otherwise it copies the new values
     * into the shared state object and hands it to setCameraState.
     */
    public void setState(SentechSTCCL33State newstate) {
	if (state.equals(newstate))
	    return;
	newstate.copy(newstate, state);
	super.setCameraState(state);
    }

    /**
     * Returns a clone so callers cannot change the live state directly.
     */
    public SentechSTCCL33State getState() {
	return ((SentechSTCCL33State)state.clone());
    }

    /**
     * Line period in the same units as the exposure scaling: fixed on the 232A, and otherwise set
     * by framerate, where 30 fps is twice 60 fps and three times 90 fps.
     */
    double infoLinePeriod(CameraState state_) {
	SentechSTCCL33State state = (SentechSTCCL33State)state_;
	if (is232A) {
	    return 26.07;
	}
	switch (state.framerate) {
	case 30:
	    return 63.55541714598044;
	case 60:
	    return 31.777809555587336;
	case 90:
	    return 21.185183929766875;
	}
	// Any frame rate other than 30, 60 or 90 gives 0.0 here, and that value feeds straight into
	// the exposure and trigger-delay arithmetic.
	return (0.0);
    }

    /**
     * Clock period paired with infoLinePeriod; at each frame rate the line holds roughly 780
     * clocks, for example 31.7778 / 0.040741 ≈ 780.
     */
    double infoClockPeriod(CameraState state_) {
	SentechSTCCL33State state = (SentechSTCCL33State)state_;
	if (is232A) {
	    return 0.01358;
	}
	switch (state.framerate) {
	case 30:
	    return 0.0814816625518427;
	case 60:
	    return 0.04074083127592135;
	case 90:
	    return 0.02716055418394757;
	}
	// Returns 0.0 for unlisted frame rates, as infoLinePeriod does.
	return (0.0);
    }
}
