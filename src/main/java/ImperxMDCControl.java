/*
 * Drives a serial-connected camera from a Swing panel of cards. The constructor picks sensor
 * limits from substrings of the model string, builds one input widget per camera setting bound to
 * fields of an ImperxMDCState, and lays the widgets out on Port, Gain, Timing, AOI, Misc and Info
 * cards plus an exposure box. getMuiInput copies widget values into the state, setStateConstraints
 * applies cross-field rules, setMuiConstraints recomputes the time limits, setMuiDisable enables
 * or greys controls, and setMuiInput writes the state back to the widgets. camUploadState encodes
 * changed groups of settings into register writes through xmt, while camDownloadState and
 * camDownloadID read registers back through query8 and query16; all of these read the model flags
 * the constructor sets.
 */
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Serial camera controller for one of three model families, chosen by the isMDC1004, is1M48 and
 * isVGA210 flags. It keeps the live settings in the inherited state field, cast to ImperxMDCState
 * in each override, and converts between those settings and byte-wide camera registers.
 */
class ImperxMDCControl extends CameraControlRS232 {

  //{{{  vars

  //{{{ misc
  MuiCard card;
  /**
   * flp_exp swaps between the shutter and long-integration panels, keyed by the exposeMode
   * characters 's' and 'i'; flp_panexp shows the whole exposure box (true) or an empty panel
   * (false).
   */
  MuiFlip flp_panexp, flp_exp;

  //}}}
  //{{{  model
  String cameraModel; // Searched for substrings that select model-specific limits.

  //}}}  
  //{{{  info 
  MuiNumInput ni_ccdRevision, ni_ccdID, ni_dspRevision, ni_dspID;
  MuiTextInput txt_assPart, txt_assSerial, txt_ccdSerial, txt_mfgDate;

  //}}}  
  //{{{  mode 
  MuiNumInput ni_gain1, ni_gain2, ni_gaingang, ni_offset1, ni_offset2, ni_offsetgang;
  MuiOnInput on_clamp;
  MuiListInput lst_clamp, lst_binning, lst_testmode, lst_gamma, lst_noiseCorrection, lst_triggerMode, lst_mirrorImage, lst_dualChannel, lst_strobeEnable;
  MuiNumInput ni_strobePosition;
  MuiListInput lst_exposeMode, lst_bits;
  MuiNumInput ni_aoiRight, ni_aoiHeight, ni_aoiLeft, ni_aoiTop;
  MuiNumInput ni_longExposure, ni_shutter, ni_triggerDuration;

  //}}}  
  //}}}  

  //{{{  special props/ctor

  //{{{  vars     
  String options;
  /**
   * Model flags set once in the constructor and then read by layout, enabling, register encoding
   * and timing. When the model string matches none of the substrings, all three model flags stay
   * false and the non-MDC1004/1M48 branches are taken.
   */
  boolean isMono = false;
  boolean isColor = false;
  boolean isMDC1004 = false;
  boolean isVGA210 = false;
  boolean is1M48 = false;
  /**
   * Sensor geometry used by the AOI widgets and clamps: MODWIDTH and MODHEIGHT are the steps that
   * left/right and top/height are rounded down to, and MINWIDTH and MINHEIGHT are the smallest
   * allowed extents. The defaults match the 1004-line models; the VGA210 block lowers them to 640
   * × 480.
   */
  int MAXWIDTH = 1004;
  int MAXHEIGHT = 1004;
  int MODWIDTH = 4;
  int MODHEIGHT = 2;
  int MINWIDTH = 2;
  int MINHEIGHT = 2;
  final boolean useGOGang = true;
  final int minoffset = 0;
  final int maxoffset = 255;
  /**
   * Gain range in dB used by the gain widgets and by the ganging helpers. Both stay 0.0 when no
   * model substring matches, so they must be set before the gain widgets are built below.
   */
  double mingain = 0.0; // dB
  double maxgain = 0.0; // dB
  //}}}  
  //{{{  ctor 
  public ImperxMDCControl(
      MuiInputee ownr, ImperxMDCState inState, SerialControlParms inParms, String cameraSystem, String cameraModel, SerialControl rs232_mock, String options, int flags)
  {
    //{{{  setup 
    super(ownr, inState, cameraSystem, inParms, 0x38bf, "", rs232_mock);

    this.cameraModel = cameraModel;
    this.options = options;

    // The three checks run in order and are not exclusive, so a model string containing more than
    // one substring ends with the values of the last matching block (VGA210 wins). Each block also
    // seeds inState, for example bits = 12 or 10, or clamp = 1 for VGA210.
    if (cameraModel.indexOf("MDC1004") >= 0) {
      isMDC1004 = true;
      MAXWIDTH = 1004;
      MAXHEIGHT = 1004;
      inState.bits = 12;
      mingain = 0.0;
      maxgain = 35.9073;
    }

    if (cameraModel.indexOf("1M48") >= 0) {
      is1M48 = true;
      MAXWIDTH = 1004;
      MAXHEIGHT = 1004;
      inState.bits = 10;
      mingain = 0.0;
      maxgain = 35.9073;
    }

    if (cameraModel.indexOf("VGA210") >= 0) {
      isVGA210 = true;
      MAXWIDTH = 640;
      MAXHEIGHT = 480;
      inState.clamp = 1;
      mingain = 5.3;
      maxgain = 41.2073;
    }

    // A model string ending in "C" marks a colour sensor: binning is forced to 0x0101 (1 × 1), and
    // setMuiDisable only activates the binning list for mono models.
    if (cameraModel.endsWith("C")) {
      isColor = true;
      inState.binning = 0x0101;
    } else {
      isMono = true;
    }

    // Fixed port settings overwrite whatever the caller put in inParms, and then pck_rs232parm is
    // loaded with them, so the port card always opens with these values.
    inParms.baud = 9600;
    inParms.bits = 8;
    inParms.parity = 'n';
    inParms.stopbits = 10;
    inParms.flow = 0; // handshake.
    pck_rs232parm.setParms(inParms);
    //}}}  
    //{{{  setup gui 
    MoiFrases domain = new MoiFrases(getClass());

    //{{{  tips
    String tipInfo = "Identification, as reported by the camera.";
    String tipStatus = "Status, as reported by the camera.";
    String tip = "See the Imperx camera's manual for more information.";
    String tipAdjust = "Adjustment of the camera's operating mode.";
    //}}}  
    //{{{  info 
    //{{{  via camera 
    ni_ccdRevision =
        new MuiNumInput(this, domain, "CCD Revision", null, new RefIntVar(inState.ccdRevision), null, new MoiStrLong(10), null, MuiStyle.intWidth, 3);
    ni_ccdID =
        new MuiNumInput(this, domain, "CCD ID", null, new RefIntVar(inState.ccdID), null, new MoiStrLong(10), null, MuiStyle.intWidth, 3);
    ni_dspRevision =
        new MuiNumInput(this, domain, "DSP Revision", null, new RefIntVar(inState.dspRevision), null, new MoiStrLong(10), null, MuiStyle.intWidth, 3);
    ni_dspID = new MuiNumInput(this, domain, "DSP ID", null, new RefIntVar(inState.dspID), null, new MoiStrLong(10), null, MuiStyle.intWidth, 3);
    // The four identification text fields are bound to state strings that camDownloadID fills from
    // the camera; setMuiDisable never makes them editable.
    txt_assPart = new MuiTextInput(
        this, domain, "Assembly Rev.", null, new RefStringVar(inState.assPart), new MoiStrTextHex(1, 'a'), MuiStyle.intWidth, false, 3);
    txt_assSerial = new MuiTextInput(
        this, domain, "Assembly Serial", null, new RefStringVar(inState.assSerial), new MoiStrTextHex(1, 'a'), MuiStyle.intWidth, false, 3);
    txt_ccdSerial = new MuiTextInput(
        this, domain, "CCD Serial", null, new RefStringVar(inState.ccdSerial), new MoiStrTextHex(1, 'a'), MuiStyle.intWidth, false, 3);
    txt_mfgDate = new MuiTextInput(
        this, domain, "Mfg. Date", null, new RefStringVar(inState.mfgDate), new MoiStrTextHex(1, 'a'), MuiStyle.intWidth, false, 3);
    //}}}  
    ni_ccdRevision.setTip(domain, tipInfo + tip);
    ni_ccdID.setTip(domain, tipInfo + tip);
    ni_dspRevision.setTip(domain, tipInfo + tip);
    ni_dspID.setTip(domain, tipInfo + tip);
    txt_assPart.setTip(domain, tipInfo + tip);
    txt_assSerial.setTip(domain, tipInfo + tip);
    txt_ccdSerial.setTip(domain, tipInfo + tip);
    txt_mfgDate.setTip(domain, tipInfo + tip);
    //}}}  
    //{{{  mode 
    //{{{  gain 
    ni_gain1 = new MuiNumInput(
        this, domain, "Gain Channel 1", null, new RefDblVar(inState.gain[0]), new MoiConstraintDbl(mingain, maxgain), new MoiStrDbl(102, 1, MuiStyle.intWidth), new MoiIncDecDbl(1.0), MuiStyle.intWidth, 0xC0410000);
    // Channel 2 gain uses the same mingain..maxgain range as channel 1. When a single output
    // channel is selected, setStateConstraints overwrites gain[1] with gain[0], and setMuiDisable
    // greys this control.
    ni_gain2 = new MuiNumInput(
        this, domain, "Gain Channel 2", null, new RefDblVar(inState.gain[1]), new MoiConstraintDbl(mingain, maxgain), new MoiStrDbl(102, 1, MuiStyle.intWidth), new MoiIncDecDbl(1.0), MuiStyle.intWidth, 0xC0410000);
    // The ganged gain has its own state field. setStateConstraints keeps it in step with gain[0]
    // and gain[1] through DoubleX.setGangValuesAsMin, in both directions.
    ni_gaingang = new MuiNumInput(this, 
        domain, 
        "Gain Ganged", 
        null, 
        new RefDblVar(inState.gaingang), 
        new MoiConstraintDbl(mingain, maxgain, 'i', 1024), 
        new MoiStrDbl(102, 1, MuiStyle.intWidth), 
        new MoiIncDecDbl(1.0), 
        MuiStyle.intWidth, 
        0xD4510000);
    //}}}  
    ni_gain1.setUnits(domain, "dB");
    ni_gain2.setUnits(domain, "dB");
    ni_gaingang.setUnits(domain, "dB");
    ni_gain1.setTip(domain, tipAdjust + "  " + tip);
    ni_gain2.setTip(domain, tipAdjust + "  " + tip);
    ni_gaingang.setTip(
        domain, 
        "Provides convenient adjustment of the camera's Gain Channel 1 and Gain Channel 2 controls at the same time and by the same amount.");

    //{{{  offset 
    ni_offset1 = new MuiNumInput(
        this, domain, "Offset Channel 1", null, new RefIntVar(inState.offset[0]), new MoiConstraintLong(minoffset, maxoffset), new MoiStrLong(10), new MoiIncDecLong(1L), MuiStyle.intWidth, 0xC0410000);
    // Offsets are whole numbers from minoffset 0 to maxoffset 255, matching the & 255 mask applied
    // when they are read back in camDownloadState.
    ni_offset2 = new MuiNumInput(
        this, domain, "Offset Channel 2", null, new RefIntVar(inState.offset[1]), new MoiConstraintLong(minoffset, maxoffset), new MoiStrLong(10), new MoiIncDecLong(1L), MuiStyle.intWidth, 0xC0410000);
    // Ganged offset, kept in step with offset[0] and offset[1] by IntX.setGangValuesAsMin in
    // setStateConstraints.
    ni_offsetgang = new MuiNumInput(this, 
        domain, 
        "Offset Ganged", 
        null, 
        new RefIntVar(inState.offsetgang), 
        new MoiConstraintLong(minoffset, maxoffset, 'i', 256), 
        new MoiStrLong(10), 
        new MoiIncDecLong(1L), 
        MuiStyle.intWidth, 
        0xD4510000);
    //}}}  
    ni_offset1.setTip(domain, tipAdjust + "  " + tip);
    ni_offset2.setTip(domain, tipAdjust + "  " + tip);
    ni_offsetgang.setTip(domain, tipAdjust + "  " + tip);
    ni_offsetgang.setTip(
        domain, 
        "Provides convenient adjustment of the camera's Offset Channel 1 and Offset Channel 2 controls at the same time and by the same amount.");

    // on_clamp and lst_clamp are both bound to inState.clamp. getMuiInput takes the value from
    // whichever of them fired, and setMuiInput pushes the same value into both, so the two stay in
    // step.
    on_clamp = new MuiOnInput(this, 
        new RefIntVar(inState.clamp), 
        -1, 
        1, 
        domain, 
        "Enable", 
        "Enable Offset", 
        true, 
        true, 
        0x0010);
    on_clamp.setTip(domain, tipAdjust + "  " + tip);

    lst_clamp = new MuiListInput(
        this, new RefIntVar(inState.clamp), domain, "Offset Control", MuiStyle.intWidth, true, 0);
    lst_clamp.addItem(domain, "Disabled", 0);
    lst_clamp.addItem(domain, "Enabled", 1);
    lst_clamp.fixVar();
    lst_clamp.setTip(domain, tipAdjust + "  " + tip);

    // Only two choices, 8 and 10. A model preset of 12 bits (the MDC1004 block) is not among the
    // items, and this list is placed on the Misc card only for VGA210 and 1M48.
    lst_bits = new MuiListInput(
        this, new RefIntVar(inState.bits), domain, "Bit Resolution", MuiStyle.intWidth, true, 0);
    lst_bits.addItem(domain, "8", 8);
    lst_bits.addItem(domain, "10", 10);
    lst_bits.fixVar();
    lst_bits.setTip(domain, tipAdjust + "  " + tip);

    // Binning packs one factor in the high byte and one in the low byte, e.g. 0x0201 has 2 in the
    // high byte and 1 in the low byte. camUploadState sends the low-byte factor as bit 0x08 of
    // register 0x00 and the high-byte factor as bit 0x04 of register 0x01.
    lst_binning = new MuiListInput(
        this, new RefIntVar(inState.binning), domain, "Binning", MuiStyle.intWidth, true, 0);
    lst_binning.addItem(domain, "1 \u00d7 1", 0x0101);
    lst_binning.addItem(domain, "1 \u00d7 2", 0x0102);
    lst_binning.addItem(domain, "2 \u00d7 1", 0x0201);
    lst_binning.addItem(domain, "2 \u00d7 2", 0x0202);
    lst_binning.fixVar();
    lst_binning.setTip(domain, tipAdjust + "  " + tip);

    // The test-mode values are already the bit pattern of register 0x01 (bits 0x20 and 0x40).
    // camUploadState ORs them in unchanged, and camDownloadState recovers them with byte1 & 0x60.
    lst_testmode = new MuiListInput(
        this, new RefIntVar(inState.testmode), domain, "Test Mode", MuiStyle.intWidth, true, 0);
    lst_testmode.addItem(domain, "Disabled", 0x0000);
    lst_testmode.addItem(domain, "Image 1", 0x0020);
    lst_testmode.addItem(domain, "Image 2", 0x0040);
    lst_testmode.addItem(domain, "Moving Image", 0x0060);
    lst_testmode.fixVar();
    lst_testmode.setTip(domain, tipAdjust + "  " + tip);

    lst_gamma = 
        new MuiListInput(this, new RefIntVar(inState.gamma), domain, "Gamma", MuiStyle.intWidth, true, 0);
    lst_gamma.addItem(domain, "1.00", 0);
    lst_gamma.addItem(domain, "0.45", 1);
    lst_gamma.fixVar();
    lst_gamma.setTip(domain, tipAdjust + "  " + tip);

    lst_noiseCorrection = new MuiListInput(
        this, new RefIntVar(inState.noiseCorrection), domain, "Noise Correction", MuiStyle.intWidth, true, 0);
    lst_noiseCorrection.addItem(domain, "Disabled", 0);
    lst_noiseCorrection.addItem(domain, "Enabled", 1);
    lst_noiseCorrection.fixVar();
    lst_noiseCorrection.setTip(domain, tipAdjust + "  " + tip);

    lst_triggerMode = new MuiListInput(
        this, new RefIntVar(inState.triggerMode), domain, "Trigger Mode", MuiStyle.intWidth, true, 0);
    lst_triggerMode.addItem(domain, "Disabled", 0);
    // Trigger modes are stored as the characters 'c' and 'e' or as 0. camUploadState maps 'c' to
    // bit 2 and 'e' to bit 1 of register 0x01.
    lst_triggerMode.addItem(domain, "CC1", 'c');
    lst_triggerMode.addItem(domain, "External", 'e');
    lst_triggerMode.fixVar();
    lst_triggerMode.setTip(domain, tipAdjust + "  " + tip);

    lst_mirrorImage = new MuiListInput(
        this, new RefIntVar(inState.mirrorImage), domain, "Mirror Image", MuiStyle.intWidth, true, 0);
    lst_mirrorImage.addItem(domain, "Disabled", 0);
    lst_mirrorImage.addItem(domain, "Enabled", 1);
    lst_mirrorImage.fixVar();
    lst_mirrorImage.setTip(domain, tipAdjust + "  " + tip);

    lst_dualChannel = new MuiListInput(
        this, new RefIntVar(inState.dualChannel), domain, "Output", MuiStyle.intWidth, true, 0);
    lst_dualChannel.addItem(domain, "1 Channel", 1);
    lst_dualChannel.addItem(domain, "2 Channel", 2);
    lst_dualChannel.fixVar();
    lst_dualChannel.setTip(domain, tipAdjust + "  " + tip);

    lst_strobeEnable = new MuiListInput(
        this, new RefIntVar(inState.strobeEnable), domain, "Strobe Enable", MuiStyle.intWidth, true, 0);
    lst_strobeEnable.addItem(domain, "Disabled", 0);
    lst_strobeEnable.addItem(domain, "Enabled", 1);
    lst_strobeEnable.fixVar();
    lst_strobeEnable.setTip(domain, tipAdjust + "  " + tip);

    // The strobe position upper limit is one full window of lines. For example, with aoiHeight
    // 1004 and a 0.0301 line period it is 30.2204. This needs the model flags already set, because
    // infoLinePeriod reads them.
    ni_strobePosition = new MuiNumInput(this, 
        domain, 
        "Strobe Position", 
        null, 
        new RefDblVar(inState.strobePosition), 
        new MoiConstraintDblTime(0.0, inState.aoiHeight * infoLinePeriod(inState), 'i', 256), 
        new MoiStrDblTime(102, 1, MuiStyle.intWidth, 3, 2, 2), 
        new MoiIncDecDbl(1.0), 
        MuiStyle.intWidth, 
        0xC0410000);
    ni_strobePosition.setTip(domain, tipAdjust + "  " + tip);

    //{{{  aoi 
    ni_aoiTop = new MuiNumInput(this, 
        domain, 
        "Window Top", 
        null, 
        new RefIntVar(inState.aoiTop), 
        new MoiConstraintLongMod(0L, MAXHEIGHT - MINHEIGHT, MODHEIGHT), 
        new MoiStrLong(10), 
        new MoiIncDecLong(MODHEIGHT), 
        MuiStyle.intWidth, 
        0xC0410000);
    // Height runs from MINHEIGHT to MAXHEIGHT using MODHEIGHT as the step; setStateConstraints
    // also rounds it down to a multiple of MODHEIGHT and keeps top + height within MAXHEIGHT.
    ni_aoiHeight = new MuiNumInput(this, 
        domain, 
        "Window Height", 
        null, 
        new RefIntVar(inState.aoiHeight), 
        new MoiConstraintLongMod(MINHEIGHT, MAXHEIGHT, MODHEIGHT), 
        new MoiStrLong(10), 
        new MoiIncDecLong(MODHEIGHT), 
        MuiStyle.intWidth, 
        0xC0410000);
    // Left edge is bounded to the left half of the sensor: 0 up to MAXWIDTH / 2 - MINWIDTH, which
    // is 500 for width 1004 or 318 for width 640, with MODWIDTH as the step.
    ni_aoiLeft = new MuiNumInput(this, 
        domain, 
        "Window Left", 
        null, 
        new RefIntVar(inState.aoiLeft), 
        new MoiConstraintLongMod(0L, MAXWIDTH / 2 - MINWIDTH, MODWIDTH), 
        new MoiStrLong(10), 
        new MoiIncDecLong(MODWIDTH), 
        MuiStyle.intWidth, 
        0xC0410000);
    // Right edge is bounded to the right half: MAXWIDTH / 2 + MINWIDTH up to MAXWIDTH, which is
    // 504..1004 for width 1004. Register 0x0f carries the distance from the sensor edge, not this
    // value.
    ni_aoiRight = new MuiNumInput(
        this, 
        domain, 
        "Window Right", 
        null, 
        new RefIntVar(inState.aoiRight), 
        new MoiConstraintLongMod(MAXWIDTH / 2 + MINWIDTH, MAXWIDTH, MODWIDTH), 
        new MoiStrLong(10), 
        new MoiIncDecLong(MODWIDTH), 
        MuiStyle.intWidth, 
        0xC0410000);

    //}}}  
    ni_aoiTop.setTip(domain, tipAdjust + "  " + tip);
    ni_aoiLeft.setTip(domain, tipAdjust + "  " + tip);
    ni_aoiRight.setTip(domain, tipAdjust + "  " + tip);
    ni_aoiHeight.setTip(domain, tipAdjust + "  " + tip);

    // The item values 's' and 'i' double as the keys of flp_exp, so setMuiConstraints can pass
    // exposeMode straight to setFlip.
    lst_exposeMode = new MuiListInput(
        this, new RefIntVar(inState.exposeMode), domain, "Esposure Mode", MuiStyle.intWidth, true, 0);
    lst_exposeMode.addItem(domain, "Shutter", 's');
    lst_exposeMode.addItem(domain, "Long Integration", 'i');
    lst_exposeMode.fixVar();
    lst_exposeMode.setTip(domain, tipAdjust + "  " + tip);

    // Long-integration time is sent in units of 10: camUploadState sends round(longExposure / 10)
    // to registers 0x0a and 0x0b, so 40.0 is sent as 4, and camDownloadState multiplies by 10 on
    // the way back.
    ni_longExposure = new MuiNumInput(this, 
        domain, 
        "Exposure", 
        "Long Integration", 
        new RefDblVar(inState.longExposure), 
        new MoiConstraintDblTime(40.0, 10000.0, 'i', 2048), 
        new MoiStrDblTime(102, 1, MuiStyle.intWidth, 7, 2, 2), 
        new MoiIncDecDbl(10.0), 
        MuiStyle.intWidth, 
        0xD4510000);
    ni_longExposure.setTip(domain, tipAdjust + "  " + tip);

    // Shutter is bounded from 4 line periods up to one window of lines. For example, 0.1204 to
    // 30.2204 for a 1004-line window at 0.0301 per line. setMuiConstraints rebuilds these limits
    // whenever height, top or channel count changes.
    ni_shutter = new MuiNumInput(this, 
        domain, 
        "Exposure", 
        "Shutter", 
        new RefDblVar(inState.shutter), 
        new MoiConstraintDblTime(4 * infoLinePeriod(inState), inState.aoiHeight * infoLinePeriod(inState), 'i', 2048), 
        new MoiStrDblTime(102, 1, MuiStyle.intWidth, 3, 2, 2), 
        new MoiIncDecDbl(10.0), 
        MuiStyle.intWidth, 
        0xD4510000);
    ni_shutter.setTip(domain, tipAdjust + "  " + tip);

    // Trigger duration is sent as a single byte to register 0x02, hence the 0..255 range.
    ni_triggerDuration = new MuiNumInput(this, 
        domain, 
        "Trigger Duration", 
        null, 
        new RefIntVar(inState.triggerDuration), 
        new MoiConstraintLong(0L, 255L), 
        new MoiStrLong(10), 
        new MoiIncDecLong(1L), 
        MuiStyle.intWidth, 
        0xC0410000);
    ni_triggerDuration.setTip(domain, tipAdjust + "  " + tip);

    //}}}  
    //{{{  normal init 
    getMuiInput(inState, null);
    setStateConstraints(null, inState);
    setMuiConstraints(null, inState);

    //{{{  make stack 
    //{{{  port card 
    MuiPanel panPort = new MuiPanel(new GridBagLayout());
    // The Port card reuses controls owned by the superclass (port parameters, control mode,
    // logging, export button); this class only lays them out.
    AwtX.gridBagAdd(panPort, 0, -1, 1, 1, GridBagConstraints.EAST, pck_rs232parm);
    AwtX.gridBagAdd(panPort, 0, -1, 1, 1, GridBagConstraints.EAST, lst_ctrlmode);
    AwtX.gridBagAdd(panPort, 0, -1, 1, 1, GridBagConstraints.EAST, lst_logging, MuiStyle.getScaledVerticalInsets(50));
    AwtX.gridBagAdd(panPort, 0, -1, 1, 1, GridBagConstraints.EAST, btn_exportCommands, MuiStyle.getScaledVerticalInsets(25));

    //}}}  
    //{{{  gain card 
    MuiPanel panGain = new MuiPanel(new GridBagLayout());

    AwtX.gridBagAdd(panGain, 0, -1, 2, 1, GridBagConstraints.EAST, ni_gaingang);
    AwtX.gridBagAdd(panGain, 0, -1, 2, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, ni_gaingang.getScrollPot());
    // For MDC1004 and 1M48 the ganged offset sits in column 1 with width 1; for other models it
    // spans two columns from column 0 like the other rows.
    if (isMDC1004 == false && is1M48 == false) {
      AwtX.gridBagAdd(panGain, 0, -1, 2, 1, GridBagConstraints.EAST, ni_offsetgang);
    } else {
      AwtX.gridBagAdd(panGain, 1, -1, 1, 1, GridBagConstraints.EAST, ni_offsetgang);
    }
    AwtX.gridBagAdd(panGain, 0, -1, 2, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, ni_offsetgang.getScrollPot());
    AwtX.gridBagAdd(panGain, 0, -1, 2, 1, GridBagConstraints.EAST, ni_gain1);
    AwtX.gridBagAdd(panGain, 0, -1, 2, 1, GridBagConstraints.EAST, ni_gain2);
    AwtX.gridBagAdd(panGain, 0, -1, 2, 1, GridBagConstraints.EAST, ni_offset1);
    AwtX.gridBagAdd(panGain, 0, -1, 2, 1, GridBagConstraints.EAST, ni_offset2);

    //}}}  
    //{{{  timing card 
    MuiPanel panTiming = new MuiPanel(new GridBagLayout());

    AwtX.gridBagAdd(panTiming, 0, -1, 1, 1, GridBagConstraints.EAST, lst_triggerMode);
    AwtX.gridBagAdd(panTiming, 0, -1, 1, 1, GridBagConstraints.EAST, lst_exposeMode);
    AwtX.gridBagAdd(panTiming, 0, -1, 1, 1, GridBagConstraints.EAST, lst_dualChannel);
    AwtX.gridBagAdd(panTiming, 0, -1, 1, 1, GridBagConstraints.EAST, lst_strobeEnable);
    AwtX.gridBagAdd(panTiming, 0, -1, 1, 1, GridBagConstraints.EAST, ni_strobePosition);
    AwtX.gridBagAdd(panTiming, 0, -1, 1, 1, GridBagConstraints.EAST, ni_triggerDuration);

    //}}}  
    //{{{  aoi card 
    MuiPanel panAoi = new MuiPanel(new GridBagLayout());
    AwtX.gridBagAdd(panAoi, 0, -1, 1, 1, GridBagConstraints.EAST, lst_binning);
    AwtX.gridBagAdd(panAoi, 0, -1, 1, 1, GridBagConstraints.EAST, ni_aoiLeft);
    AwtX.gridBagAdd(panAoi, 0, -1, 1, 1, GridBagConstraints.EAST, ni_aoiRight);
    AwtX.gridBagAdd(panAoi, 0, -1, 1, 1, GridBagConstraints.EAST, ni_aoiTop);
    AwtX.gridBagAdd(panAoi, 0, -1, 1, 1, GridBagConstraints.EAST, ni_aoiHeight);

    //}}}  
    //{{{  info card 
    MuiPanel panInfo = new MuiPanel(new GridBagLayout());
    AwtX.gridBagAdd(panInfo, 0, -1, 1, 1, GridBagConstraints.EAST, ni_ccdRevision);
    AwtX.gridBagAdd(panInfo, 0, -1, 1, 1, GridBagConstraints.EAST, ni_dspRevision);
    AwtX.gridBagAdd(panInfo, 0, -1, 1, 1, GridBagConstraints.EAST, txt_assPart);
    AwtX.gridBagAdd(panInfo, 0, -1, 1, 1, GridBagConstraints.EAST, txt_assSerial);
    AwtX.gridBagAdd(panInfo, 0, -1, 1, 1, GridBagConstraints.EAST, txt_ccdSerial);
    AwtX.gridBagAdd(panInfo, 0, -1, 1, 1, GridBagConstraints.EAST, txt_mfgDate);

    //}}}  
    //{{{  miscellaneous card 
    MuiPanel panMiscellaneous = new MuiPanel(new GridBagLayout());
    AwtX.gridBagAdd(panMiscellaneous, 0, -1, 1, 1, GridBagConstraints.EAST, lst_testmode);
    AwtX.gridBagAdd(panMiscellaneous, 0, -1, 1, 1, GridBagConstraints.EAST, lst_gamma);

    // The bit-resolution list is shown only for the models whose register 0x01 bit 0x80 is written
    // and read by the upload and download code.
    if (isVGA210 || is1M48) {
      AwtX.gridBagAdd(panMiscellaneous, 0, -1, 1, 1, GridBagConstraints.EAST, lst_bits);
    }

    AwtX.gridBagAdd(panMiscellaneous, 0, -1, 1, 1, GridBagConstraints.EAST, lst_noiseCorrection);
    AwtX.gridBagAdd(panMiscellaneous, 0, -1, 1, 1, GridBagConstraints.EAST, lst_mirrorImage);
    AwtX.gridBagAdd(panMiscellaneous, 0, -1, 1, 1, GridBagConstraints.EAST, lst_clamp);

    //}}}  
    card = new MuiCard(this, /*alignement*/ 0x00090000);
    // Card names such as "Port" and "Gain" are the keys that showAndTell and setMuiDisable compare
    // against and pass to setCard.
    card.addCard(domain, "Port", "CamPort", panPort, "Communication");
    card.addCard(domain, "Gain", "CamGain", panGain, "Gain & Offset");
    card.addCard(domain, "Timing", "CamTiming", panTiming, "Timing & Mode");
    card.addCard(domain, "AOI", "CamAOI", panAoi, "Area of Interest");
    card.addCard(domain, "Misc", "CamMisc", panMiscellaneous, "Miscellaneous");
    card.addCard(domain, "Info", "CamInfo", panInfo, "Information");
    //}}}  
    //{{{  exposure flip 
    MuiBox1 box;

    MuiPanel panExposeLongInt = new MuiPanel(new GridBagLayout());
    AwtX.gridBagAdd(panExposeLongInt, 0, -1, 1, 1, 1.0, 0.0, GridBagConstraints.EAST, ni_longExposure);
    AwtX.gridBagAdd(panExposeLongInt, 0, -1, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHEAST, GridBagConstraints.HORIZONTAL, ni_longExposure.getScrollPot());

    MuiPanel panExposeShutter = new MuiPanel(new GridBagLayout());
    AwtX.gridBagAdd(panExposeShutter, 0, -1, 1, 1, 1.0, 0.0, GridBagConstraints.EAST, ni_shutter);
    AwtX.gridBagAdd(panExposeShutter, 0, -1, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHEAST, GridBagConstraints.HORIZONTAL, ni_shutter.getScrollPot());

    // Each flip key matches an exposeMode value, so the visible exposure control always belongs to
    // the current mode.
    flp_exp = new MuiFlip();
    flp_exp.addFlip('s', panExposeShutter);
    flp_exp.addFlip('i', panExposeLongInt);

    MuiPanel panExpose = new MuiPanel(new GridBagLayout());
    AwtX.gridBagAdd(panExpose, 0, -1, 1, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, flp_exp);

    //}}}  
    //{{{  panel flip 
    flp_panexp = new MuiFlip();
    // false shows an empty panel and true shows the boxed exposure controls; setMuiDisable picks
    // false while the Port card is showing.
    flp_panexp.addFlip(false, new MuiPanel());
    box = new MuiBox1(domain, "Exposure", panExpose, /*alignment*/ 0x00340000, 0.5);
    flp_panexp.addFlip(true, box);

    //}}}  
    //{{{  mui 
    swingSetLayout(new BorderLayout());
    swingAdd("North", card);
    swingAdd("Center", flp_panexp);
    /*status*/
    box = new MuiBox1(pan_status, 0x00340000);
    swingAdd("South", box);

    //}}}  
    //}}}  
    //}}}  

    if ((flags & NOSHOWANDTELL) == 0)
      showAndTell(); // Otherwise the caller calls showAndTell.
  }
  //}}}  

  //}}}  
  //{{{  show and tell
  public void showAndTell()
  {
    // Applies the state rules and enabling before opening the port. Once the channel is open or
    // offline, the view moves off the Port card to Gain and shows the exposure box; an
    // IllegalArgumentException from the card calls is ignored.
    setStateConstraints(null, state);
    setMuiDisable(state);
    rs232open(true);
    try {
      if (isChannelOpenOrOffline()) {
        if (card.getCurrentCardName().equals("Port")) {
          card.setCard(/*cardName*/ "Gain");
          flp_panexp.setFlip(true);
        }
      }
    } catch (IllegalArgumentException e) {
    }
  }
  //}}}  

  //{{{  protected overrides

  //{{{  harvestCameraSettings
  @Override
  protected void harvestCameraSettings(RefString rs, Object params[])
  {
    // on_clamp is passed as the component list to every snapSettings call, for the exposure flip
    // and for each card.
    Component muis[] = { on_clamp };

    snapSettings(rs, params, flp_panexp, muis);

    // Walk the cards until getCardComponent runs past the last one.
    try {
      // Card indices start at 1 and the loop has no end test: it stops only when getCardComponent
      // throws IllegalArgumentException past the last card, which the empty catch absorbs.
      for (int n = 1;; n++) {
        snapSettings(rs, params, card.getCardComponent(n), muis);
      }
    } catch (IllegalArgumentException e) {
    }
  }
  //}}}  

  //{{{  -- setStateConstraints
  @Override
  protected void setStateConstraints(Object source, CameraState objectState)
  {
    // Cross-field rules. A null source means a full pass (constructor, showAndTell) and applies
    // every rule; otherwise most rules run only for the widget that changed, so edits to one field
    // correct the others instead of being undone.
    ImperxMDCState inState = (ImperxMDCState)objectState;

    //{{{  binning, area of interest and channel linking 
    if ((source == null || source == lst_binning) && (inState.binning & 255) != 1) {
      // Any low-byte binning factor other than 1 requires the full sensor height, so the window is
      // reset to top 0 and height MAXHEIGHT.
      inState.aoiHeight = MAXHEIGHT;
      inState.aoiTop = 0;
    }

    // The reverse rule: a partial window forces the low-byte factor back to 1 and keeps the high
    // byte, e.g. binning 0x0202 becomes 0x0201.
    if (source == ni_aoiTop || source == ni_aoiHeight) {
      if (inState.aoiHeight != MAXHEIGHT || inState.aoiTop != 0)
        inState.binning = (inState.binning & 65280) | 0x01;
    }

    // When the top moved, height gives way. For example, top 600 with height 500 on a 1004-line
    // sensor overflows by 96, so height becomes 404.
    if (source == ni_aoiTop && inState.aoiTop + inState.aoiHeight > MAXHEIGHT)
      inState.aoiHeight = MAXHEIGHT - inState.aoiTop;

    // When the height moved, the top gives way instead: height 900 with top 300 gives top 104.
    if (source == ni_aoiHeight && inState.aoiTop + inState.aoiHeight > MAXHEIGHT)
      inState.aoiTop = MAXHEIGHT - inState.aoiHeight;

    // These two clamps run whatever the source, so a height below MINHEIGHT or an overflowing
    // window from a full pass is still corrected.
    if (inState.aoiHeight < MINHEIGHT)
      inState.aoiHeight = MINHEIGHT;

    // Worked case: height was just raised to MINHEIGHT 2 with top 1003; 1005 exceeds 1004, so top
    // becomes 1002.
    if (inState.aoiTop + inState.aoiHeight > MAXHEIGHT)
      inState.aoiTop = MAXHEIGHT - inState.aoiHeight;

    // Integer division rounds both values down to multiples of MODHEIGHT, e.g. top 7 becomes 6 and
    // height 405 becomes 404. Rounding down cannot push top + height past MAXHEIGHT.
    inState.aoiTop = MODHEIGHT * (inState.aoiTop / MODHEIGHT);
    inState.aoiHeight = MODHEIGHT * (inState.aoiHeight / MODHEIGHT);

    // Left is capped at MAXWIDTH / 2 - MODWIDTH (498 for width 1004) and then rounded down to a
    // multiple of 4, e.g. 103 becomes 100.
    inState.aoiLeft = Math.min(inState.aoiLeft, MAXWIDTH / 2 - MODWIDTH);
    inState.aoiLeft = MODWIDTH * (inState.aoiLeft / MODWIDTH);
    // Right is raised to at least MAXWIDTH / 2 + MODWIDTH (506 for width 1004) and then rounded
    // down to a multiple of 4, e.g. 1003 becomes 1000; 506 itself rounds to 504.
    inState.aoiRight = Math.max(inState.aoiRight, MAXWIDTH / 2 + MODWIDTH);
    inState.aoiRight = MODWIDTH * (inState.aoiRight / MODWIDTH);

    // Mirror and two-channel output exclude each other. Turning mirror on (or a full pass) forces
    // one channel, and the next rule makes choosing two channels clear mirror.
    if (source == null || source == lst_mirrorImage)
      if (inState.mirrorImage != 0)
        inState.dualChannel = 1;

    if (source == lst_dualChannel)
      if (inState.dualChannel == 2)
        inState.mirrorImage = 0;

    // With one output channel, channel 2 follows channel 1, so the values uploaded for the second
    // channel match the first.
    if (inState.dualChannel == 1) {
      inState.gain[1] = inState.gain[0];
      inState.offset[1] = inState.offset[0];
    }

    // With source null both checks run in order, so a state with bits 10 and gamma 1 ends with
    // gamma 0 and bits unchanged, because gamma is cleared before it is tested.
    if (isVGA210 || is1M48) {
      // VGA210 and 1M48: 10 bit output and gamma 0.45 exclude each other.
      if (source == null || source == lst_bits)
        if (inState.bits == 10)
          inState.gamma = 0;

      if (source == null || source == lst_gamma)
        if (inState.gamma == 1)
          inState.bits = 8;
    }
    //}}}  
    //{{{  ganging 
    if (source == ni_gaingang && ni_gaingang != null)
      inState.gaingang = DoubleX.setGangValuesAsMin(inState.gaingang, inState.gain, mingain, maxgain, true);

    // The last argument is true only when the ganged control itself moved and false when a single
    // channel moved or on a full pass, letting the helper tell which side to derive from the
    // other.
    if (source == ni_gain1 || source == ni_gain2 || source == null)
      inState.gaingang = DoubleX.setGangValuesAsMin(inState.gaingang, inState.gain, mingain, maxgain, false);

    // Same pattern for offsets, bounded by minoffset and maxoffset instead of the gain range.
    if (source == ni_offsetgang && ni_offsetgang != null)
      inState.offsetgang = IntX.setGangValuesAsMin(inState.offsetgang, inState.offset, minoffset, maxoffset, true);

    if (source == ni_offset1 || source == ni_offset2 || source == null)
      inState.offsetgang = IntX.setGangValuesAsMin(inState.offsetgang, inState.offset, minoffset, maxoffset, false);
    //}}}  

    super.setStateConstraints(source, inState);
  }
  //}}}  
  //{{{  -- setMuiConstraints
  @Override
  protected void setMuiConstraints(Object source, CameraState objectState)
  {
    // Recomputes the time-based limits that depend on window height and line period. Those inputs
    // change only through the channel list, the height and the top, or on a full pass.
    ImperxMDCState inState = (ImperxMDCState)objectState;

    if (source == null || source == lst_dualChannel || source == ni_aoiHeight || source == ni_aoiTop) {
      //{{{  infoTime 
      double info = infoLinePeriod(inState);

      // Strobe position range is 0 to aoiHeight line periods, and the current value is pulled down
      // into it when the window shrinks. For example, 25.0 with height 500 at 0.0301 is capped to
      // 15.05.
      ni_strobePosition.setConstraints(new MoiConstraintDblTime(0.0, inState.aoiHeight * info, 'i', 256));
      inState.strobePosition = Math.min(inState.strobePosition, inState.aoiHeight * info);

      // Shutter is clamped on both sides: at least 4 line periods and at most a full window. With
      // dual channel on a 1004-line model (0.0203) the range is 0.0812 to 20.3812.
      ni_shutter.setConstraints(new MoiConstraintDblTime(4 * info, inState.aoiHeight * info, 'i', 2048));
      inState.shutter = Math.min(inState.aoiHeight * info, Math.max(4 * info, inState.shutter));

      //}}}  
    }

    // flp_exp is still null during the constructor's first call, which happens before the flip is
    // built, so the check avoids using it early.
    if (flp_exp != null)
      flp_exp.setFlip(inState.exposeMode);

    // The superclass is called last, after this class's limits are in place.
    super.setMuiConstraints(source, inState);
  }
  //}}}  

  //{{{  -- setMuiDisable 
  @Override
  protected void setMuiDisable(CameraState objectState)
  {
    // Decides which controls are editable from the channel state and the current settings. The
    // eight identification fields are always inactive and only change their colour argument (3
    // when open, else 0).
    ImperxMDCState inState = (ImperxMDCState)objectState;
    boolean opened = isChannelOpenOrOffline();
    isChannelOpen();

    ni_ccdRevision.setActive(/*active*/ false, opened ? 3 : 0);
    ni_ccdID.setActive(/*active*/ false, opened ? 3 : 0);
    ni_dspRevision.setActive(/*active*/ false, opened ? 3 : 0);
    ni_dspID.setActive(/*active*/ false, opened ? 3 : 0);
    txt_assPart.setActive(/*active*/ false, opened ? 3 : 0);
    txt_assSerial.setActive(/*active*/ false, opened ? 3 : 0);
    txt_ccdSerial.setActive(/*active*/ false, opened ? 3 : 0);
    txt_mfgDate.setActive(/*active*/ false, opened ? 3 : 0);

    // Channel 2 gain and offset are editable only with two output channels, matching
    // setStateConstraints copying channel 1 into channel 2 otherwise.
    ni_gain1.setActive(opened, /*colour*/ 0);
    ni_gain2.setActive(opened && inState.dualChannel > 1, /*colour*/ 0);
    ni_gaingang.setActive(opened, /*colour*/ 0);
    // All three offset controls also need clamp on, so disabling offset control greys them.
    ni_offset1.setActive(opened && inState.clamp != 0, /*colour*/ 0);
    ni_offset2.setActive(opened && inState.clamp != 0 && inState.dualChannel > 1, /*colour*/ 0);
    ni_offsetgang.setActive(opened && inState.clamp != 0, /*colour*/ 0);

    ni_aoiHeight.setActive(opened, /*colour*/ 0);
    ni_aoiTop.setActive(opened, /*colour*/ 0);
    // Passing "NoAoiWidth" in the options string locks the left and right edges, leaving only top
    // and height adjustable.
    ni_aoiRight.setActive(opened && options.indexOf("NoAoiWidth") < 0, /*colour*/ 0);
    ni_aoiLeft.setActive(opened && options.indexOf("NoAoiWidth") < 0, /*colour*/ 0);
    on_clamp.setActive(opened, /*colour*/ 0);
    lst_clamp.setActive(opened, /*colour*/ 0);
    // Binning is editable only on mono sensors; colour sensors keep the 0x0101 set in the
    // constructor.
    lst_binning.setActive(opened && isMono, /*colour*/ 0);
    lst_bits.setActive(opened, /*colour*/ 0);

    lst_testmode.setActive(opened, /*colour*/ 0);
    // Exposure controls are editable only with the trigger disabled (triggerMode 0).
    lst_exposeMode.setActive(opened && inState.triggerMode == 0, /*colour*/ 0);
    ni_triggerDuration.setActive(opened, /*colour*/ 0);
    ni_longExposure.setActive(opened && inState.triggerMode == 0, /*colour*/ 0);
    ni_shutter.setActive(opened && inState.triggerMode == 0, /*colour*/ 0);
    lst_gamma.setActive(opened, /*colour*/ 0);
    lst_noiseCorrection.setActive(opened, /*colour*/ 0);
    lst_triggerMode.setActive(opened, /*colour*/ 0);
    lst_mirrorImage.setActive(opened, /*colour*/ 0);
    lst_dualChannel.setActive(opened, /*colour*/ 0);
    lst_strobeEnable.setActive(opened, /*colour*/ 0);
    // Strobe position is editable only when strobe is enabled.
    ni_strobePosition.setActive(opened && inState.strobeEnable != 0, /*colour*/ 0);

    // The exposure box is hidden while the port card is shown.
    try {
      // getCurrentCardName can throw IllegalArgumentException, which is caught here so the
      // superclass call below still runs.
      flp_panexp.setFlip(!card.getCurrentCardName().equals("Port"));
    } catch (IllegalArgumentException e) {
    }
    super.setMuiDisable(inState);
  }
  //}}}  

  //{{{  -- getMuiInput
  @Override
  protected void getMuiInput(CameraState objectState, Object source)
  {
    // Copies every editable widget value into the state, reading each widget's bound variable
    // through its RefDbl or RefInt interface; it does not apply any rule itself.
    ImperxMDCState inState = (ImperxMDCState)objectState;

    // The time and gain widgets are bound to double variables, while offsets, window and duration
    // are bound to ints, hence the two cast types.
    inState.shutter = ((RefDbl)ni_shutter.getTheVar()).get();
    inState.longExposure = ((RefDbl)ni_longExposure.getTheVar()).get();
    inState.strobePosition = ((RefDbl)ni_strobePosition.getTheVar()).get();

    inState.gain[0] = ((RefDbl)ni_gain1.getTheVar()).get();
    inState.gain[1] = ((RefDbl)ni_gain2.getTheVar()).get();
    inState.gaingang = ((RefDbl)ni_gaingang.getTheVar()).get();

    inState.offset[0] = ((RefInt)ni_offset1.getTheVar()).get();
    inState.offset[1] = ((RefInt)ni_offset2.getTheVar()).get();
    inState.offsetgang = ((RefInt)ni_offsetgang.getTheVar()).get();

    inState.aoiTop = ((RefInt)ni_aoiTop.getTheVar()).get();
    inState.aoiHeight = ((RefInt)ni_aoiHeight.getTheVar()).get();
    inState.aoiLeft = ((RefInt)ni_aoiLeft.getTheVar()).get();
    inState.aoiRight = ((RefInt)ni_aoiRight.getTheVar()).get();
    inState.triggerDuration = ((RefInt)ni_triggerDuration.getTheVar()).get();

    inState.binning = lst_binning.getTheVar().get();
    inState.bits = lst_bits.getTheVar().get();
    inState.testmode = lst_testmode.getTheVar().get();
    inState.exposeMode = lst_exposeMode.getTheVar().get();
    inState.gamma = lst_gamma.getTheVar().get();
    inState.noiseCorrection = lst_noiseCorrection.getTheVar().get();
    inState.triggerMode = lst_triggerMode.getTheVar().get();
    inState.mirrorImage = lst_mirrorImage.getTheVar().get();
    inState.dualChannel = lst_dualChannel.getTheVar().get();
    inState.strobeEnable = lst_strobeEnable.getTheVar().get();

    // Both clamp controls share one state field; the one that fired wins, and for any other source
    // the list is taken as authoritative.
    if (source == on_clamp)
      inState.clamp = on_clamp.getTheVar().get();
    else
      inState.clamp = lst_clamp.getTheVar().get();

    super.getMuiInput(inState, source);
  }
  //}}}  

  //{{{  -- setMuiInput
  @Override
  protected void setMuiInput(CameraState objectState)
  {
    // The reverse of getMuiInput: pushes every state field, including the read-only identification
    // values, into its widget. Integer fields are widened to long for the numeric widgets.
    ImperxMDCState inState = (ImperxMDCState)objectState;

    ni_ccdRevision.updateVar((long)inState.ccdRevision);
    ni_ccdID.updateVar((long)inState.ccdID);
    ni_dspRevision.updateVar((long)inState.dspRevision);
    ni_dspID.updateVar((long)inState.dspID);
    txt_assPart.updateVar(inState.assPart);
    txt_assSerial.updateVar(inState.assSerial);
    txt_ccdSerial.updateVar(inState.ccdSerial);
    txt_mfgDate.updateVar(inState.mfgDate);

    ni_strobePosition.updateVar(inState.strobePosition);
    ni_shutter.updateVar(inState.shutter);
    ni_longExposure.updateVar(inState.longExposure);

    ni_gain1.updateVar(inState.gain[0]);
    ni_gain2.updateVar(inState.gain[1]);
    ni_gaingang.updateVar(inState.gaingang);

    ni_offset1.updateVar((long)inState.offset[0]);
    ni_offset2.updateVar((long)inState.offset[1]);
    ni_offsetgang.updateVar((long)inState.offsetgang);

    // Both clamp widgets receive the same value so they cannot disagree after a download or rule
    // change.
    lst_clamp.updateVar(inState.clamp);
    on_clamp.updateVar(inState.clamp);

    lst_binning.updateVar(inState.binning);
    lst_bits.updateVar(inState.bits);
    lst_testmode.updateVar(inState.testmode);
    lst_exposeMode.updateVar(inState.exposeMode);
    lst_gamma.updateVar(inState.gamma);
    lst_noiseCorrection.updateVar(inState.noiseCorrection);
    lst_triggerMode.updateVar(inState.triggerMode);
    lst_mirrorImage.updateVar(inState.mirrorImage);
    lst_dualChannel.updateVar(inState.dualChannel);
    lst_strobeEnable.updateVar(inState.strobeEnable);

    ni_aoiHeight.updateVar((long)inState.aoiHeight);
    ni_aoiTop.updateVar((long)inState.aoiTop);
    ni_aoiRight.updateVar((long)inState.aoiRight);
    ni_aoiLeft.updateVar((long)inState.aoiLeft);

    ni_triggerDuration.updateVar((long)inState.triggerDuration);

    super.setMuiInput(inState);
  }
  //}}}  

  //{{{  protocol overrides 
  //{{{  -- reset
  @Override
  protected void camReset(boolean hard) throws SerialControlException
  {
    // No model-specific reset; the superclass handles it.
    super.camReset(hard);
  }
  //}}}  

  //{{{  -- download id
  @Override
  protected void camDownloadID(CameraState objectState) throws SerialControlException
  {
    // Reads the identification registers after the superclass's own ID download.
    ImperxMDCState inState = (ImperxMDCState)objectState;

    super.camDownloadID(inState);

    // The fields are cleared first, so a query that fails partway leaves the unread ones empty or
    // zero rather than holding a previous camera's values.
    inState.ccdRevision = 0;
    inState.ccdID = 0;
    inState.dspRevision = 0;
    inState.dspID = 0;
    inState.assPart = "";
    inState.assSerial = "";
    inState.ccdSerial = "";
    inState.mfgDate = "";

    try {
      //{{{  query 
      inState.ccdRevision = query8(0x30);
      // Only ccdRevision and dspRevision are queried; ccdID and dspID keep the zero set above.
      inState.dspRevision = query8(0x32);

      // Sixteen consecutive single-byte reads from registers 0xb0 to 0xbf form a 16-byte block,
      // split below into fixed fields.
      byte rom[] = new byte[16];
      for (int i = 0; i < 16; i++)
        rom[i] = (byte)query8(0xb0 + i);

      // Each byte becomes two upper-case hex digits: bytes 13, 14 and 15 of 0x05, 0x1C and 0x09
      // give "05/1C/09". The two serials are built the same way from bytes 10–12 and 7–9 without
      // separators.
      inState.mfgDate =
          IntX.toUpperCaseHex(rom[13] & 0xff, 2) + "/" + IntX.toUpperCaseHex(rom[14] & 0xff, 2) + "/" + IntX.toUpperCaseHex(rom[15] & 0xff, 2);
      inState.ccdSerial = IntX.toUpperCaseHex(rom[10] & 0xff, 2) + IntX.toUpperCaseHex(rom[11] & 0xff, 2)
          + IntX.toUpperCaseHex(rom[12] & 0xff, 2);
      inState.assSerial = IntX.toUpperCaseHex(rom[7] & 0xff, 2) + IntX.toUpperCaseHex(rom[8] & 0xff, 2)
          + IntX.toUpperCaseHex(rom[9] & 0xff, 2);
      // Bytes 0–3 become hex pairs, e.g. 0x12 and 0x3A give "123A", while bytes 4–6 are decoded as
      // characters with the platform default charset via new String(rom, 4, 3).
      inState.assPart = "ASSY-" + IntX.toUpperCaseHex(rom[0] & 0xff, 2) + IntX.toUpperCaseHex(rom[1] & 0xff, 2) + "-"
          + IntX.toUpperCaseHex(rom[2] & 0xff, 2) + IntX.toUpperCaseHex(rom[3] & 0xff, 2) + "-R" + new String(rom, 4, 3);
      //}}}  
    } catch (SerialControlException e) {
      // A failure is rethrown when logging is off or the code is -15 or lower, e.g. -20 for no
      // response; only a code above -15 with logging on is posted to the error log, and the
      // remaining fields keep their cleared values.
      if (inState.logging == 0 || e.code <= -15)
        throw e;

      MuiSystem.theErrorLog.post(this, e);
    }
  }
  //}}}  

  //{{{  -- upload 
  @Override
  protected int camUploadState(OutputStream out, CameraState inState, CameraState prevState) throws SerialControlException
  {
    // Sends only the register groups whose fields differ from prevState; a null prevState sends
    // every group. Each group's condition lists the fields its registers encode, so a new field
    // must be added to its group's test or it will not be sent.
    ImperxMDCState state = (ImperxMDCState)inState;
    ImperxMDCState downState = (ImperxMDCState)prevState;

    // Gain, offset and clamp changes resend both channels of the whole group, not only the field
    // that moved.
    if (downState == null || state.gain[0] != downState.gain[0] || state.gain[1] != downState.gain[1] || state.gaingang != downState.gaingang
        || state.offset[0] != downState.offset[0] || state.offset[1] != downState.offset[1] || state.offsetgang != downState.offsetgang
        || state.clamp != downState.clamp) {
      // MDC1004 and 1M48 send gain in steps of 0.0351 dB from 0, e.g. 10 dB gives round(284.9) =
      // 285. The other models subtract 5.3 first, so 10 dB gives round(133.9) = 134. Clamp is
      // written into bit 5 alongside the fixed bits 0x83 for both channels.
      if (isMDC1004 || is1M48) {
        //{{{  MDC1004 or 1M48 
        //{{{  clamp card
        xmt(out, 0x10, 0x11, (state.clamp << 5) | 0x83);
        xmt(out, 0x20, 0x21, (state.clamp << 5) | 0x83);
        //}}}  
        //{{{  gain card
        xmt(out, 0x12, 0x13, IntX.round(state.gain[0] / 0.0351));
        xmt(out, 0x22, 0x23, IntX.round(state.gain[1] / 0.0351));
        //}}}  
        //{{{  offset card
        xmt(out, 0x14, 0x15, state.offset[0]);
        xmt(out, 0x24, 0x25, state.offset[1]);
        //}}}  
        //}}}  
      } else {
        //{{{  VGA210 
        //{{{  gain card
        xmt(out, 0x16, 0x17, IntX.round((state.gain[0] - 5.3) / 0.0351));
        xmt(out, 0x26, 0x27, IntX.round((state.gain[1] - 5.3) / 0.0351));
        //}}}  
        //{{{  offset card
        xmt(out, 0x14, 0x15, state.offset[0]);
        xmt(out, 0x24, 0x25, state.offset[1]);
        //}}}  
        //}}}  
      }
    }

    // Registers 0x00 and 0x01 are rebuilt whole from the state bits. Example: binning 0x0202, two
    // channels, full window and shutter gives 0x08|0x02|0x20 = 0x2A in register 0x00; the same
    // binning, test mode 0x20, noise correction on and external trigger gives 0x04|0x20|0x08|0x01
    // = 0x2D in register 0x01.
    if (downState == null || state.binning != downState.binning || state.testmode != downState.testmode || state.gamma != downState.gamma
        || state.bits != downState.bits || state.noiseCorrection != downState.noiseCorrection || state.triggerMode != downState.triggerMode
        || state.mirrorImage != downState.mirrorImage || state.dualChannel != downState.dualChannel
        || state.strobeEnable != downState.strobeEnable
        || state.aoiHeight != downState.aoiHeight
        || state.aoiRight != downState.aoiRight || state.aoiLeft != downState.aoiLeft || state.exposeMode != downState.exposeMode) {
      //{{{  card 0
      xmt(
          out,
          0x00,
          -1,
          0 | (((state.binning & 0xff) == 0x02) ? 0x08 : 0) | (state.mirrorImage != 0 ? 0x04 : 0) | (state.dualChannel != 1 ? 0x02 : 0)
              | (state.strobeEnable != 0 ? 0x01 : 0)
              | (state.aoiHeight != MAXHEIGHT ? 0x10 : 0)
              | (state.aoiRight != MAXWIDTH ? 0x80 : 0)
              | (state.aoiLeft != 0 ? 0x80 : 0) | (state.exposeMode == /*shutter*/ 's' ? 0x20 : 0x40));
      //}}}  
      //{{{  card 1
      xmt(
          out,
          0x01,
          -1,
          0 | (((state.binning & 0xff00) == 0x0200) ? 0x04 : 0) | state.testmode | (state.gamma != 0 ? 0x10 : 0)
              | (state.noiseCorrection != 0 ? 0x08 : 0)
              | (state.triggerMode == /*cc1*/ 'c' ? 2 : 0)
              | (state.triggerMode == /*external*/ 'e' ? 1 : 0) | ((isVGA210 || is1M48) && state.bits == 10 ? 0x80 : 0));
      //}}}  
    }

    if (downState == null || state.aoiHeight != downState.aoiHeight || state.aoiRight != downState.aoiRight || state.aoiLeft != downState.aoiLeft
        || state.aoiTop != downState.aoiTop) {
      if (isMDC1004 || is1M48) {
        //{{{  mdc1004 
        //{{{  card 4  5 6 7 14 15
        xmt(out, 0x04, 0x05, state.aoiTop + 1);
        xmt(out, 0x06, 0x07, state.aoiTop + state.aoiHeight - 1 + 1);
        xmt(out, 0x0e, -1, state.aoiLeft / 2);
        xmt(out, 0x0f, -1, (MAXWIDTH - state.aoiRight) / 2);
        //}}}  
        //}}}  
      } else {
        //{{{  vga210 
        //{{{  card 4  5 6 7 14 15
        xmt(out, 0x04, 0x05, state.aoiTop + 1);
        xmt(out, 0x06, 0x07, state.aoiTop + state.aoiHeight - 1 + 1);
        xmt(out, 0x0e, -1, state.aoiLeft / 2);
        xmt(out, 0x0f, -1, (MAXWIDTH - state.aoiRight) / 2);
        //}}}  
        //}}}  
      }
    }

    if (downState == null || state.strobeEnable != downState.strobeEnable || state.strobePosition != downState.strobePosition
        || state.dualChannel != downState.dualChannel) {
      // The strobe register counts units of 4 line periods, so it depends on dualChannel through
      // infoLinePeriod. That is why the channel count is in this condition: 1.204 at 0.0301 per
      // line sends round(1.204 / 0.1204) = 10.
      xmt(out, 0x0c, -1, IntX.round(state.strobePosition / (4 * infoLinePeriod(state))));
    }

    // Only the register for the active exposure mode is written: long integration goes to
    // 0x0a/0x0b in units of 10, shutter goes to the single byte 0x08 in units of 4 line periods.
    if (downState == null || state.dualChannel != downState.dualChannel || state.exposeMode != downState.exposeMode
        || state.shutter != downState.shutter || state.longExposure != downState.longExposure) {
      if (state.exposeMode == /*long integration*/ 'i') {
        xmt(out, 0x0a, 0x0b, IntX.round(state.longExposure / 10.));
      } else {
        // Shutter 30.2204 with a 0.0301 line period sends round(30.2204 / 0.1204) = 251, so the
        // byte-wide register limits the shutter count to 255 units.
        xmt(out, 0x08, -1, IntX.round(state.shutter / (4 * infoLinePeriod(state))));
      }
    }

    // Trigger duration is resent when the trigger mode changes as well as when the duration itself
    // changes.
    if (downState == null || state.triggerMode != downState.triggerMode || state.triggerDuration != downState.triggerDuration) {
      xmt(out, 0x02, -1, state.triggerDuration);
    }

    // The superclass's result is returned after all of this class's writes have been queued to out
    // or sent.
    return super.camUploadState(out, state, downState);
  }
  //}}}  

  //{{{  -- download state
  @Override
  protected void camDownloadState(CameraState inState) throws SerialControlException
  {
    // Reads every setting back from the camera and decodes it with the inverse of camUploadState's
    // formulas. Each query8 is a blocking round trip that can throw -20 when the camera stays
    // silent for one second.
    ImperxMDCState state = (ImperxMDCState)inState;

    // Only the low 10 bits of the 16-bit gain register are used: 285 decodes to 285 × 0.0351 =
    // 10.0035 dB, not exactly the 10 dB that was sent.
    if (isMDC1004 || is1M48) {
      //{{{  1M48 or mdc1004 
      //{{{  gain card
      state.gain[0] = (query16(0x12, 0x13) & 1023) * 0.0351;
      state.gain[1] = (query16(0x22, 0x23) & 1023) * 0.0351;
      //}}}  
      //{{{  clamp card
      state.clamp = (query16(0x10, 0x11) >> 5) & 1;
      //}}}  
      //}}}  
    } else {
      //{{{  vga210 
      //{{{  gain card
      state.gain[0] = (query16(0x16, 0x17) & 1023) * 0.0351 + 5.3;
      state.gain[1] = (query16(0x26, 0x27) & 1023) * 0.0351 + 5.3;
      //}}}  
      //}}}  
    }

    // Gang values are rebuilt from the freshly read channels with the false flag, just as when a
    // single channel changes in the GUI.
    state.gaingang = DoubleX.setGangValuesAsMin(state.gaingang, state.gain, mingain, maxgain, false);

    //{{{  offset card
    state.offset[0] = query16(0x14, 0x15) & 255;
    state.offset[1] = query16(0x24, 0x25) & 255;

    // Offsets are masked to their low byte before the ganged offset is derived from them.
    state.offsetgang = IntX.setGangValuesAsMin(state.offsetgang, state.offset, minoffset, maxoffset, false);
    //}}}  

    //{{{  card 0
    int byte0 = query8(0x00);
    // Both control bytes are read once and then split into fields below.
    int byte1 = query8(0x01);

    // The low-byte factor comes from register 0x00 bit 0x08 and the high-byte factor from register
    // 0x01 bit 0x04, each decoding to 1 or 2, e.g. both set gives 0x0202.
    state.binning = (((byte0 & 8) != 0) ? 0x02 : 0x01) | (((byte1 & 4) != 0) ? 0x0200 : 0x0100);

    state.mirrorImage = (byte0 & 4) != 0 ? 1 : 0;
    state.dualChannel = (byte0 & 2) != 0 ? 2 : 1;
    state.strobeEnable = (byte0 & 1) != 0 ? 1 : 0;
    // Bit 0x20 set means shutter; anything else, including bit 0x40 alone, is read as long
    // integration.
    state.exposeMode = (byte0 & 0x20) != 0 ? 's' : 'i';
    // Keeps bits 0x20 and 0x40 as they are, matching the test-mode list values directly.
    state.testmode = byte1 & 0x60;
    state.gamma = (byte1 & 0x10) != 0 ? 1 : 0;
    state.noiseCorrection = (byte1 & 0x08) != 0 ? 1 : 0;

    // A raw value of 3 matches no case and leaves triggerMode as it was before the download.
    switch (byte1 & 3) {
    case 0:
      state.triggerMode = 0;
      break;
    case 1:
      state.triggerMode = 'e'; /*external*/
      break;
    case 2:
      state.triggerMode = 'c'; /*cc1*/
      break;
    }

    if (isVGA210 || is1M48) {
      // Only these models report the bit depth; others keep their preset value.
      state.bits = (byte1 & 0x80) != 0 ? 10 : 8;
    }

    //}}}  

    if (isMDC1004 || is1M48) {
      //{{{  1M48 or mdc1004 
      //{{{  card 4  5 6 7 14 15
      state.aoiTop = query16(0x04, 0x05) - 1;
      // The inverse of the upload's +1: the last line register minus the 0-based top gives the
      // height, e.g. first 1 and last 1004 give top 0 and height 1004.
      state.aoiHeight = query16(0x06, 0x07) - state.aoiTop + 1 - 1;
      // The register halves are doubled back: left register 50 gives 100, and right register 52
      // gives 1004 - 104 = 900.
      state.aoiLeft = query8(0x0e) * 2;
      state.aoiRight = MAXWIDTH - query8(0x0f) * 2;
      //}}}  
      //}}}  
    } else {
      //{{{  vga210 
      //{{{  card 4  5 6 7 14 15
      state.aoiTop = query16(0x04, 0x05) - 1;
      state.aoiHeight = query16(0x06, 0x07) - state.aoiTop + 1 - 1;
      state.aoiLeft = query8(0x0e) * 2;
      state.aoiRight = MAXWIDTH - query8(0x0f) * 2;
      //}}}  
      //}}}  
    }

    //{{{  card 12 
    state.strobePosition = query8(0x0c) * 4 * infoLinePeriod(state);
    //}}}  

    //{{{  card 0a 0b   card 8
    state.longExposure = query16(0x0a, 0x0b) * 10;

    // Uses the dualChannel value decoded just above, so shutter and strobe times are scaled with
    // the channel count the camera reports.
    state.shutter = query8(0x08) * 4 * infoLinePeriod(state);
    //}}}  

    //{{{  card 2 
    state.triggerDuration = query8(0x02);
    //}}}  

    super.camDownloadState(state);
  }
  //}}}  
  //}}}  

  //{{{  utils
  //{{{  xmt 
  private void xmt(OutputStream out, int addrAddr, int dataAddr, int data) throws SerialControlException
  {
    // Wraps xmt1 with the logging policy: errors above code -15 are always logged and skipped;
    // lower codes are skipped only when logging is on and the code is not -20, and otherwise are
    // rethrown. For example, an I/O error (-22) is logged with logging on but thrown with it off.
    try {
      xmt1(out, addrAddr, dataAddr, data);
    } catch (SerialControlException e) {
      if (e.code > -15 || (state.logging != 0 && e.code != -20)) {
        MuiSystem.theErrorLog.post(this, e);
      } else
        throw e;
    }
  }
  //}}}  
  //{{{  xmt1 
  private void xmt1(OutputStream out, int addrAddr, int dataAddr, int data) throws SerialControlException
  {
    // Builds a write as one or two 4-byte frames, each 0xa5, register address, 0x5a, data byte.
    // When dataAddr is negative only the low byte is sent.
    byte cmd[];
    if (dataAddr >= 0) {
      //{{{  xmit 16 bit
      cmd = new byte[8];

      // Low byte goes to addrAddr and high byte to dataAddr, so 285 (0x011D) sends 0x1D then 0x01.
      cmd[0] = (byte)0xa5;
      cmd[1] = (byte)addrAddr;
      cmd[2] = (byte)0x5a;
      cmd[3] = (byte)(data >> 0);

      cmd[4] = (byte)0xa5;
      cmd[5] = (byte)dataAddr;
      cmd[6] = (byte)0x5a;
      cmd[7] = (byte)(data >> 8);
      //}}}  
    } else {
      //{{{  xmit 8 bit
      cmd = new byte[4];
      cmd[0] = (byte)0xa5;
      cmd[1] = (byte)addrAddr;
      cmd[2] = (byte)0x5a;
      cmd[3] = (byte)(data >> 0);
      //}}}  
    }

    // With an OutputStream the frames are only written to it and the serial port is untouched; an
    // IOException becomes a SerialControlException with code -22.
    if (out != null)
      try {
        out.write(cmd);
      } catch (IOException e) {
        throw new SerialControlException(-22, errorMessage(SerialControlException.mesgIO, e.getMessage()));
      }
    else {
      // Any pending received bytes are drained and discarded before sending, so stale replies
      // cannot be mistaken for later query answers.
      rs232.rcvPollAndQueue();
      rs232.rcvQueueRemoveAllElements();
      rs232.xmt(cmd);
      logXmt(cmd);

      // A 5 ms pause after each live write spaces out consecutive frames; pan_status is tickled
      // when present.
      rs232.sleep(5);
      if (pan_status != null)
        pan_status.tickle();
    }
  }
  //}}}  

  //{{{  query 8
  private int query8(int addrAddr) throws SerialControlException
  {

    // Read requests use the same 4-byte frame as writes, but with 0x55 in the third and fourth
    // bytes in place of 0x5a and a data byte.
    byte cmd[] = new byte[4];
    cmd[0] = (byte)0xa5;
    cmd[1] = (byte)addrAddr;
    cmd[2] = (byte)0x55;
    cmd[3] = (byte)0x55;

    // The receive queue is emptied before transmitting, so the first element received afterwards
    // is taken as the reply.
    rs232.rcvPollAndQueue();
    rs232.rcvQueueRemoveAllElements();
    rs232.xmt(cmd);
    logXmt(cmd);

    long start = System.currentTimeMillis();
    // Polls for up to 1000 ms, sleeping 10 ms between polls during the first 100 ms and 25 ms
    // after that.
    while (start + /*msec*/ 1000 > System.currentTimeMillis()) {
      rs232.rcvPollAndQueue();
      rs232.rcvMergeElements();
      if (rs232.rcvHasData() >= 1)
        break;

      rs232.sleep((System.currentTimeMillis() - start) < 100 ? 10 /*msec*/ : /*msec*/ 25);
      if (pan_status != null)
        pan_status.tickle(); // just to confirm progress while sleeping
    }

    rs232.rcvMergeElements();
    // An empty queue after the timeout becomes code -20, which xmt and camDownloadID treat
    // specially.
    if (rs232.rcvQueueSize() == 0)
      throw new SerialControlException(-20, errorMessage(SerialControlException.mesgNoResponse, cmd));

    byte buff[] = rs232.rcvQueueElementAt(0);
    logRcv(buff);

    // Only the first byte of the first received element is used, masked to 0..255.
    return buff[0] & 0xff;
  }
  //}}}  
  //{{{  query 16
  private int query16(int addrAddrL, int addrAddrH) throws SerialControlException
  {
    // Two sequential byte reads, low register first: low 0xEC and high 0x03 give 0x03EC = 1004.
    // Either read can throw -20 on its own.
    int data = query8(addrAddrL);
    return query8(addrAddrH) << 8 | data;
  }
  //}}}  
  //}}}  

  //}}}  
  //{{{  protected Mui callbacks
  //{{{  muiAction (card)
  @Override
  public void muiAction(Object source, Object action, Object data)
  {
    // A card switch only re-runs enabling, which also shows or hides the exposure box, and returns
    // before any widget values are harvested.
    if (source == card) {
      //{{{  card select or disable 
      setMuiDisable(state);
      return; // card triggered change, return before harvest
      //}}}  
    }

    // Only MuiInput sources trigger a read of widget values; every non-card source then reaches
    // muiAction1.
    if (source instanceof MuiInput)
      getMuiInput(source);

    super.muiAction1(source, action);
  }
  //}}}  
  //}}}  
  //{{{  public api
  //{{{  -- setState
  public void setState(ImperxMDCState src)
  {
    // An equal state returns early, so no further work is triggered; otherwise src.copy is called
    // with src and the controller's state, and that state object is passed to setCameraState.
    if (state.equals(src))
      return;

    src.copy(src, state);
    super.setCameraState(state);
  }
  //}}}  
  //{{{  -- get*State
  public ImperxMDCState getState()
  {
    // Returns the result of clone() rather than the live state field that the controller keeps
    // mutating.
    return (ImperxMDCState)state.clone();
  }

  public ImperxMDCState getMaxState(ImperxMDCState inState)
  {
    // Per-field upper bounds for the window: for a 1004 × 1004 model, height 1004, top 1002, right
    // 1004, left 498. Other fields keep their ImperxMDCState defaults.
    ImperxMDCState state = new ImperxMDCState();
    state.aoiHeight = MAXHEIGHT;
    state.aoiTop = MAXHEIGHT - MINHEIGHT;
    state.aoiRight = MAXWIDTH;
    state.aoiLeft = MAXWIDTH / 2 - MODWIDTH;

    return state;
  }

  public ImperxMDCState getMinState(ImperxMDCState inState)
  {
    // Per-field lower bounds: height MINHEIGHT 2, top and left 0, and right MAXWIDTH / 2 +
    // MODWIDTH (506 for width 1004).
    ImperxMDCState state = new ImperxMDCState();
    state.aoiHeight = MINHEIGHT;
    state.aoiTop = 0;
    state.aoiLeft = 0;
    state.aoiRight = MAXWIDTH / 2 + MODWIDTH;
    return state;
  }

  public ImperxMDCState getAtomState(ImperxMDCState inState)
  {
    // The smallest step for each window field: 2 for top and height, 4 for left and right.
    ImperxMDCState state = new ImperxMDCState();
    state.aoiHeight = MODHEIGHT;
    state.aoiTop = MODHEIGHT;

    state.aoiRight = MODWIDTH;
    state.aoiLeft = MODWIDTH;

    return state;
  }
  //}}}  
  //{{{  -- infoTime
  // Line period in milliseconds.
  public double infoLinePeriod(ImperxMDCState inState)
  {
    // The result is in the same unit as shutter and strobe position, so it feeds their GUI limits
    // and their register scaling; changing dualChannel rescales both.
    if (isMDC1004 || is1M48) {
      if (inState.dualChannel == 1)
        return 0.030100000000000002; // single channel: 30.1us per line
      else
        return 0.020300000000000002; // dual channel: 20.3us per line
    } else {
      if (inState.dualChannel == 1)
        return 18.3e-3; // single channel: 18.3us per line
      else
        return 9.6e-3; // dual channel: 9.6us per line
    }
  }
  //}}}  
  //{{{  -- frameRate 
  public double infoFrameRate(ImperxMDCState inState)
  {
    if (isMDC1004 || is1M48) {
      // The line period is multiplied by 1e-3 to convert it to seconds. Full 1004-line window,
      // single channel: 6 × 7.2e-6 + 6.083e-5 + 1004 × 0.0301e-3 ≈ 0.030324 s, about 33 frames per
      // second.
      return 1.0 / ((1010 - inState.aoiHeight) * 7.2e-6 + 6.083e-5 + inState.aoiHeight * infoLinePeriod(inState) * 1e-3);
    } else {
      double valToSecs;
      if (inState.dualChannel == 1) {
        valToSecs = 35.4e-6;
      } else {
        valToSecs = 35.4e-6;
      }

      // Full 480-line window, single channel: 12 × 6e-7 + 35.4e-6 + 480 × 18.3e-6 ≈ 0.0088266 s,
      // about 113 frames per second. Two channels halve the line period and raise the rate.
      return 1.0 / ((492 - inState.aoiHeight) * 6e-7 + valToSecs + inState.aoiHeight * infoLinePeriod(inState) * 1e-3);
    }
  }
  //}}}  
  //}}}  
  //}}}  
}
