/*
 * Builds a control panel for an Imperx Lynx camera reached over RS-232, and translates between an
 * ImperxLynxState and the camera's text command set. The constructor takes sensor limits from
 * substrings of the model name, creates one input widget per state field and lays the widgets out
 * on tabbed cards. An edit flows from its widget into the state through getMuiInput.
 * setStateConstraints then makes the settings consistent, setMuiConstraints resets ranges that
 * depend on the estimated frame rate, and setMuiDisable enables only the widgets that apply.
 * camUploadState sends only the groups of settings that differ from the previous state, while
 * camDownloadState and camDownloadID read values back. Every exchange goes through query, which
 * sends one line and waits for a reply ending in a colon prompt.
 */
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.io.IOException;
import java.io.OutputStream;
import java.util.StringTokenizer;

/**
 * Holds widget references plus per-model flags and limits, all fixed by the constructor; the
 * camera state it edits is the inherited state field, cast to ImperxLynxState where it is used.
 */
class ImperxLynxControl extends CameraControlRS232
  {
  /**
   * Tabbed cards; the name of the current card decides whether the exposure box below them is
   * shown, in showAndTell and setMuiDisable.
   */
  MuiCard card;
  /**
   * Flip keyed by a boolean: false shows an empty panel, true shows the boxed exposure controls.
   */
  MuiFlip flp_panexp;
  /**
   * Flip keyed by the exposeMode value: 0x73 equals 's' (shutter panel), 0x69 equals 'i' (long
   * integration panel) and 0 shows an empty panel.
   */
  MuiFlip flp_exp;

  /**
   * Read-only identification fields. camDownloadID fills them and setMuiInput copies them in, but
   * getMuiInput never reads them back.
   */
  MuiTextInput txt_assPart;
  MuiTextInput txt_assSerial;
  MuiTextInput txt_ccdSerial;
  MuiTextInput txt_assDate;
  MuiTextInput txt_modelNumber;
  MuiTextInput txt_firmwareRev;
  MuiTextInput txt_softwareRev;
  MuiTextInput txt_lutHeader1;
  MuiTextInput txt_lutHeader2;
  MuiTextInput txt_flatHeader;
  /**
   * Display-only measurements from the camera; camExposure is stored as the gce reply divided by
   * 1000.
   */
  MuiNumInput ni_camSpeed;
  MuiNumInput ni_camExposure;
  MuiNumInput ni_aoiTop;
  MuiNumInput ni_aoiWidth;
  MuiNumInput ni_aoiLeft;
  MuiNumInput ni_aoiHeight;
  MuiNumInput ni_gain0;
  MuiNumInput ni_gain1;
  MuiNumInput ni_gaingang;
  MuiNumInput ni_offset0;
  MuiNumInput ni_offset1;
  MuiNumInput ni_offsetgang;
  MuiNumInput ni_longIntegration;
  MuiNumInput ni_shutter;
  MuiNumInput ni_frameRate;
  MuiNumInput ni_preExposure;
  MuiNumInput ni_dblExposure;
  MuiNumInput ni_strobePosition;
  MuiNumInput ni_temp;

  /**
   * List inputs whose int values are the state codes sent to or parsed from the camera, e.g. 'n',
   * 'w', 'b' for the AOI modes.
   */
  MuiListInput lst_horzMode;
  MuiListInput lst_vertMode;
  MuiListInput lst_channelMode;
  MuiListInput lst_bitDepth;
  MuiListInput lst_noiseCorrection;
  MuiListInput lst_imageNegative;
  MuiListInput lst_imageReverse;
  MuiListInput lst_testPattern;
  MuiListInput lst_lutMode;
  MuiListInput lst_strobeMode;
  MuiListInput lst_exposeMode;
  MuiListInput lst_frameMode;
  MuiListInput lst_defectCorrect;
  MuiListInput lst_flatfieldCorrect;
  /**
   * On/off flags that gate the defect and flat field features; camUploadState and camDownloadState
   * skip those commands while a flag is 0.
   */
  MuiOnInput on_hasDefectCorrect;
  MuiOnInput on_hasFlatfieldCorrect;

  /**
   * Trigger lists use int codes: source 102, 99, 120 are listed as Free Run, CC1 and External; CC1
   * exposure 101 and 112 are Programmed and Pulse Width.
   */
  MuiListInput lst_triggerSource;
  MuiListInput lst_triggerMode;
  MuiListInput lst_CC1PulseWidth;
  MuiNumInput ni_triggerDuration;

  /**
   * Model string matched by substring in the constructor; options is only searched for "EpixMode",
   * which enables the trigger duration input.
   */
  String cameraModel;
  String options;

  /**
   * Model flags set by the constructor. infoFrameRate and infoLinePeriod test them in a fixed
   * else-if order, so only the first true flag in that order counts there.
   */
  boolean isMono = false;
  boolean isColor = false;
  boolean isLynx2M30L = false;
  boolean isLynx2M30HL = false;
  boolean isLynx1M48L = false;
  boolean isLynx4M15L = false;
  boolean isLynx210L = false;
  boolean isLynx120L = false;
  boolean isLynx11M5L = false;
  boolean isLynx16M3L = false;
  /**
   * AOI limits in pixels. The defaults apply when the model string matches no known model; the MOD
   * values are the step sizes of the AOI inputs and constraints.
   */
  int MAXWIDTH = 1004;
  int MAXHEIGHT = 1004;
  int MODWIDTH = 4;
  int MODHEIGHT = 2;
  int MINWIDTH = 2;
  int MINHEIGHT = 2;

  /**
   * Per-model ranges: the long integration minimum and the gain limits in dB, overwritten by the
   * constructor for some models.
   */
  double minLongIntegration = 10.0;
  double mingain = 6.0;
  double maxgain = 41.9073;
  /**
   * Offset range for both channels and the ganged offset; also passed to IntX.setGangValuesAsMin.
   */
  final int minoffset = 0;
  final int maxoffset = 255;

  final boolean sstFixSleep = false;
  final boolean sstFixSir = true;

  /**
   * Picks model limits, forces the serial settings, builds every widget bound to the given state,
   * applies all constraints once, lays out the cards and, unless NOSHOWANDTELL is set in flags,
   * opens the port through showAndTell.
   */
  public ImperxLynxControl(MuiInputee mui,
			   ImperxLynxState state,
			   SerialControlParms parms,
			   String portName,
			   String cameraModel,
			   SerialControl sc,
			   String options,			   
			   int flags)
    {
    // Forwards the panel, state, port and serial parameters to CameraControlRS232 along with the
    // fixed values shown.
    super(mui, state, portName, parms, 14527, "", sc);

    this.cameraModel = cameraModel;
    this.options = options;

    // Each test is an independent substring check, so when a name matches two models the later
    // block overwrites the earlier limits; a name matching none keeps the 1004 x 1004 defaults and
    // every model flag false.
    if (cameraModel.indexOf("2M30L") >= 0)
      {
      this.isLynx2M30L = true;
      this.MAXWIDTH = 1600;
      this.MAXHEIGHT = 1200;
      this.minLongIntegration = 70;
      }

    if (cameraModel.indexOf("2M30HL") >= 0)
      {
      this.isLynx2M30HL = true;
      this.MAXWIDTH = 1920;
      this.MAXHEIGHT = 1080;
      this.minLongIntegration = 70;
      }
    if (cameraModel.indexOf("1M48L") >= 0)
      {
      this.isLynx1M48L = true;
      this.MAXWIDTH = 1000;
      this.MAXHEIGHT = 1000;
      this.minLongIntegration = 30;
      this.mingain = 0.0;
      this.maxgain = 35.9073;
      }
    if (cameraModel.indexOf("11M5L") >= 0)
      {
      this.isLynx11M5L = true;
      this.MAXWIDTH = 4000;
      this.MAXHEIGHT = 2672;
      this.MINHEIGHT = 400;
      this.minLongIntegration = 420;
      }
    if (cameraModel.indexOf("VGA210L") >= 0)
      {
      this.isLynx210L = true;
      this.MAXWIDTH = 640;
      this.MAXHEIGHT = 480;
      this.minLongIntegration = 10;
      }
    if (cameraModel.indexOf("VGA120L") >= 0)
      {
      this.isLynx120L = true;
      this.MAXWIDTH = 640;
      this.MAXHEIGHT = 480;
      this.minLongIntegration = 10;
      }
    if (cameraModel.indexOf("4M15L") >= 0)
      {
      this.isLynx4M15L = true;
      this.MAXWIDTH = 2048;
      this.MAXHEIGHT = 2048;
      this.minLongIntegration = 120;
      }
    if (cameraModel.indexOf("16M3L") >= 0)
      {
      this.isLynx16M3L = true;
      this.MAXWIDTH = 4872;
      this.MAXHEIGHT = 3248;
      this.MINHEIGHT = 400;
      this.minLongIntegration = 680;
      }
    // A name ending in "C" marks a color camera; binning is not allowed there, so a 'b' horizontal
    // or vertical mode in the incoming state is reset to 'n' before any widget is built from it.
    if (cameraModel.endsWith("C"))
      {
      this.isColor = true;
      if (state.horzMode == 'b')
	state.horzMode = 'n';
      if (state.vertMode == 'b')
	state.vertMode = 'n';
      }
    else
      this.isMono = true;


    // The caller's serial parameters are overwritten with fixed values and pushed into the
    // parameter widget; the 9600 baud set here is read back in camUploadState to estimate how long
    // queued commands take.
    parms.baud = 9600;
    parms.bits = 8;
    parms.parity = 'n';
    parms.stopbits = 10;
    parms.flow = 0;
    this.pck_rs232parm.setParms(parms);

    // Tip texts shared by the widgets; the identification tips concatenate tip1 and tip3 without a
    // separator, the others join with two spaces.
    MoiFrases mf = new MoiFrases(getClass());

    String tip1 = "Identification, as reported by the camera.";
    String tip2 = "Status, as reported by the camera.";
    String tip3 = "See the Imperx camera's manual for more information.";
    String tip4 = "Adjustment of the camera's operating mode.";

    // Identification and measurement fields bind to copies of the state strings and values;
    // setMuiInput refreshes them after each download.
    this.txt_assPart = new MuiTextInput(this, mf, "Assembly Part", null, new RefStringVar(state.assPart), new MoiStrTextHex(1, 'a'), MuiStyle.intWidth, false, 3);
    this.txt_assSerial = new MuiTextInput(this, mf, "Assembly Serial", null, new RefStringVar(state.assSerial), new MoiStrTextHex(1, 'a'), MuiStyle.intWidth, false, 3);
    this.txt_ccdSerial = new MuiTextInput(this, mf, "CCD Serial", null, new RefStringVar(state.ccdSerial), new MoiStrTextHex(1, 'a'), MuiStyle.intWidth, false, 3);
    this.txt_assDate = new MuiTextInput(this, mf, "Mfg. Date", null, new RefStringVar(state.assDate), new MoiStrTextHex(1, 'a'), MuiStyle.intWidth, false, 3);
    this.txt_modelNumber = new MuiTextInput(this, mf, "Camera Model", null, new RefStringVar(state.modelNumber), new MoiStrTextHex(1, 'a'), MuiStyle.intWidth, false, 3);
    this.txt_firmwareRev = new MuiTextInput(this, mf, "Firmware Rev.", null, new RefStringVar(state.firmwareRev), new MoiStrTextHex(1, 'a'), MuiStyle.intWidth, false, 3);
    this.txt_softwareRev = new MuiTextInput(this, mf, "Software Rev.", null, new RefStringVar(state.softwareRev), new MoiStrTextHex(1, 'a'), MuiStyle.intWidth, false, 3);
    this.txt_lutHeader1 = new MuiTextInput(this, mf, "Lookup Table #1", null, new RefStringVar(state.lutHeader1), new MoiStrTextHex(1, 'a'), MuiStyle.intWidth, false, 3);
    this.txt_lutHeader2 = new MuiTextInput(this, mf, "Lookup Table #2", null, new RefStringVar(state.lutHeader2), new MoiStrTextHex(1, 'a'), MuiStyle.intWidth, false, 3);
    this.txt_flatHeader = new MuiTextInput(this, mf, "Flat Field Table", null, new RefStringVar(state.flatHeader), new MoiStrTextHex(1, 'a'), MuiStyle.intWidth, false, 3);
    this.ni_camSpeed = new MuiNumInput(this, mf, "Measured Speed", null, new RefDblVar(state.camSpeed), null, new MoiStrDblFreq(102, 3, MuiStyle.intWidth, 393216, 262144, 262144), null, MuiStyle.intWidth, false, 3);
    this.ni_camExposure = new MuiNumInput(this, mf, "Measured Exposure", null, new RefDblVar(state.camExposure), null, new MoiStrDblTime(102, 3, MuiStyle.intWidth, 7, 2, 2), null, MuiStyle.intWidth, false, 3);
    this.txt_assPart.setTip(mf, tip1 + tip3);
    this.txt_assSerial.setTip(mf, tip1 + tip3);
    this.txt_ccdSerial.setTip(mf, tip1 + tip3);
    this.txt_assDate.setTip(mf, tip1 + tip3);
    this.txt_modelNumber.setTip(mf, tip1 + tip3);
    this.txt_firmwareRev.setTip(mf, tip1 + tip3);
    this.txt_softwareRev.setTip(mf, tip1 + tip3);
    this.txt_lutHeader1.setTip(mf, tip1 + tip3);
    this.txt_lutHeader2.setTip(mf, tip1 + tip3);
    this.txt_flatHeader.setTip(mf, tip1 + tip3);
    this.ni_camSpeed.setTip(mf, tip1 + tip3);
    this.ni_camExposure.setTip(mf, tip1 + tip3);

    // AOI inputs step in MODWIDTH or MODHEIGHT units. For the 2M30L, left runs 0..1598 and width
    // 2..1600 in steps of 4, while top runs 0..1198 and height 2..1200 in steps of 2.
    this.ni_aoiLeft = new MuiNumInput(this, mf, "AOI Left", null, new RefIntVar(state.aoiLeft), new MoiConstraintLongMod(0, MAXWIDTH - MINWIDTH, MODWIDTH), new MoiStrLong(10), new MoiIncDecLong(MODWIDTH), MuiStyle.intWidth, -1069481984);
    this.ni_aoiWidth = new MuiNumInput(this, mf, "AOI Width", null, new RefIntVar(state.aoiWidth), new MoiConstraintLongMod(MINWIDTH, MAXWIDTH, MODWIDTH), new MoiStrLong(10), new MoiIncDecLong(MODWIDTH), MuiStyle.intWidth, -1069481984);
    this.ni_aoiTop = new MuiNumInput(this, mf, "AOI Top", null, new RefIntVar(state.aoiTop), new MoiConstraintLongMod(0, MAXHEIGHT - MINHEIGHT, MODHEIGHT), new MoiStrLong(10), new MoiIncDecLong(MODHEIGHT), MuiStyle.intWidth, -1069481984);
    this.ni_aoiHeight = new MuiNumInput(this, mf, "AOI Height", null, new RefIntVar(state.aoiHeight), new MoiConstraintLongMod(MINHEIGHT, MAXHEIGHT, MODHEIGHT), new MoiStrLong(10), new MoiIncDecLong(MODHEIGHT), MuiStyle.intWidth, -1069481984);
    this.ni_aoiTop.setTip(mf, tip4 + "  " + tip3);
    this.ni_aoiLeft.setTip(mf, tip4 + "  " + tip3);
    this.ni_aoiWidth.setTip(mf, tip4 + "  " + tip3);
    this.ni_aoiHeight.setTip(mf, tip4 + "  " + tip3);
    // 'c' (Center 228) is offered only on the VGA210L; setStateConstraints then fixes the width at
    // 228, and infoFrameRate switches to shorter line times.
    this.lst_horzMode = new MuiListInput(this, new RefIntVar(state.horzMode), mf, "Horizontal Mode", MuiStyle.intWidth, true, 0);
    this.lst_horzMode.addItem(mf, "Normal", 'n');
    this.lst_horzMode.addItem(mf, "Windowing", 'w');
    this.lst_horzMode.addItem(mf, "Binning", 'b');
    // Added before fixVar so that the fixVar call that follows sees the complete item set.
    if (this.isLynx210L)
      this.lst_horzMode.addItem(mf, "Center 228", 'c');
    this.lst_horzMode.fixVar();
    this.lst_horzMode.setTip(mf, tip4 + "  " + tip3);
    this.lst_vertMode = new MuiListInput(this, new RefIntVar(state.vertMode), mf, "Vertical Mode", MuiStyle.intWidth, true, 0);
    this.lst_vertMode.addItem(mf, "Normal", 'n');
    // Vertical windowing is offered on every recognized model except the 2M30HL, so an
    // unrecognized model string also gets only Normal and Binning.
    if (this.isLynx2M30L || this.isLynx1M48L || this.isLynx4M15L ||
	this.isLynx210L || this.isLynx120L  ||
	this.isLynx11M5L || this.isLynx16M3L)
      this.lst_vertMode.addItem(mf, "Windowing", 'w');
    this.lst_vertMode.addItem(mf, "Binning", 'b');
    this.lst_vertMode.fixVar();
    this.lst_vertMode.setTip(mf, tip4 + "  " + tip3);
    // channelMode 2 is dual tap and 1 single tap; gain, offset, AOI alignment, line timing and the
    // sdm command all key off these two values.
    this.lst_channelMode = new MuiListInput(this, new RefIntVar(state.channelMode), mf, "Channel Mode", MuiStyle.intWidth, true, 0);
    this.lst_channelMode.addItem(mf, "Dual Tap", 2);
    this.lst_channelMode.addItem(mf, "Single Tap", 1);
    this.lst_channelMode.fixVar();
    this.lst_channelMode.setTip(mf, tip4 + "  " + tip3);

    this.lst_triggerSource = new MuiListInput(this, new RefIntVar(state.triggerSource), mf, "Trigger Source", MuiStyle.intWidth, true, 0);
    this.lst_triggerSource.addItem(mf, "Free Run", 102);
    this.lst_triggerSource.addItem(mf, "CC1", 99);
    this.lst_triggerSource.addItem(mf, "External", 120);
    this.lst_triggerSource.fixVar();
    this.lst_triggerSource.setTip(mf, tip4 + "  " + tip3);
    // Trigger mode values: 's' is Standard, 102 Fast, 100 Double; the value is sent to the camera
    // as a single character after str cc or str et.
    this.lst_triggerMode = new MuiListInput(this, new RefIntVar(state.triggerMode), mf, "Trigger Mode", MuiStyle.intWidth, true, 0);
    this.lst_triggerMode.addItem(mf, "Standard", 's');
    this.lst_triggerMode.addItem(mf, "Fast", 102);
    this.lst_triggerMode.addItem(mf, "Double", 100);
    this.lst_triggerMode.fixVar();
    this.lst_triggerMode.setTip(mf, tip4 + "  " + tip3);
    this.lst_CC1PulseWidth = new MuiListInput(this, new RefIntVar(state.CC1PulseWidth), mf, "CC1 Exposure Mode", MuiStyle.intWidth, true, 0);
    this.lst_CC1PulseWidth.addItem(mf, "Programmed", 101);
    this.lst_CC1PulseWidth.addItem(mf, "Pulse Width", 112);
    this.lst_CC1PulseWidth.fixVar();
    this.lst_CC1PulseWidth.setTip(mf, tip4 + "  " + tip3);

    this.lst_bitDepth = new MuiListInput(this, new RefIntVar(state.bitDepth), mf, "Bit Depth", MuiStyle.intWidth, true, 0);
    this.lst_bitDepth.addItem(mf, "8", 8);
    this.lst_bitDepth.addItem(mf, "10", 10);
    this.lst_bitDepth.addItem(mf, "12", 12);
    this.lst_bitDepth.fixVar();
    this.lst_bitDepth.setTip(mf, tip4 + "  " + tip3);
    // Per-channel gain in dB, limited to the model's mingain..maxgain range and stepped by 0.3.
    this.ni_gain0 = new MuiNumInput(this, mf, "Gain Channel 1", null, new RefDblVar(state.gain[0]), new MoiConstraintDbl(this.mingain, this.maxgain), new MoiStrDbl(102, 1, MuiStyle.intWidth), new MoiIncDecDbl(0.3), MuiStyle.intWidth, -1069481984);
    this.ni_gain1 = new MuiNumInput(this, mf, "Gain Channel 2", null, new RefDblVar(state.gain[1]), new MoiConstraintDbl(this.mingain, this.maxgain), new MoiStrDbl(102, 1, MuiStyle.intWidth), new MoiIncDecDbl(0.3), MuiStyle.intWidth, -1069481984);
    // Ganged gain uses the same range, with the extra constraint arguments shown;
    // setStateConstraints keeps it and the two channel gains consistent.
    this.ni_gaingang = new MuiNumInput(this, mf, "Gain Ganged", null, new RefDblVar(state.gaingang), new MoiConstraintDbl(this.mingain, this.maxgain, 'i', 1024), new MoiStrDbl(102, 1, MuiStyle.intWidth), new MoiIncDecDbl(0.3), MuiStyle.intWidth, -732889088);
    this.ni_gain0.setUnits(mf, "dB");
    this.ni_gain1.setUnits(mf, "dB");
    this.ni_gaingang.setUnits(mf, "dB");
    this.ni_gain0.setTip(mf, tip4 + "  " + tip3);
    this.ni_gain1.setTip(mf, tip4 + "  " + tip3);
    this.ni_gaingang.setTip(mf, "Provides convenient adjustment of the camera's Gain Channel 1 and Gain Channel 2 controls at the same time and by the same amount.");
    // Offsets are integers 0..255 per channel, with a ganged control built the same way as the
    // ganged gain.
    this.ni_offset0 = new MuiNumInput(this, mf, "Offset Channel 1", null, new RefIntVar(state.offset[0]), new MoiConstraintLong(this.minoffset, this.maxoffset), new MoiStrLong(10), new MoiIncDecLong(1L), MuiStyle.intWidth, -1069481984);
    this.ni_offset1 = new MuiNumInput(this, mf, "Offset Channel 2", null, new RefIntVar(state.offset[1]), new MoiConstraintLong(this.minoffset, this.maxoffset), new MoiStrLong(10), new MoiIncDecLong(1L), MuiStyle.intWidth, -1069481984);
    this.ni_offsetgang = new MuiNumInput(this, mf, "Offset Ganged", null, new RefIntVar(state.offsetgang), new MoiConstraintLong(this.minoffset, this.maxoffset, 'i', 256), new MoiStrLong(10), new MoiIncDecLong(1L), MuiStyle.intWidth, -732889088);
    this.ni_offset0.setTip(mf, tip4 + "  " + tip3);
    this.ni_offset1.setTip(mf, tip4 + "  " + tip3);
    this.ni_offsetgang.setTip(mf, tip4 + "  " + tip3);
    this.ni_offsetgang.setTip(mf, "Provides convenient adjustment of the camera's Offset Channel 1 and Offset Channel 2 controls at the same time and by the same amount.");
    this.lst_noiseCorrection = new MuiListInput(this, new RefIntVar(state.noiseCorrection), mf, "Noise Correction", MuiStyle.intWidth, true, 0);
    this.lst_noiseCorrection.addItem(mf, "On", 1);
    this.lst_noiseCorrection.addItem(mf, "Off", 0);
    this.lst_noiseCorrection.fixVar();
    this.lst_noiseCorrection.setTip(mf, tip4 + "  " + tip3);
    this.lst_imageNegative = new MuiListInput(this, new RefIntVar(state.imageNegative), mf, "Image Negative", MuiStyle.intWidth, true, 0);
    this.lst_imageNegative.addItem(mf, "On", 1);
    this.lst_imageNegative.addItem(mf, "Off", 0);
    this.lst_imageNegative.fixVar();
    this.lst_imageNegative.setTip(mf, tip4 + "  " + tip3);
    this.lst_imageReverse = new MuiListInput(this, new RefIntVar(state.imageReverse), mf, "Image Reversal", MuiStyle.intWidth, true, 0);
    this.lst_imageReverse.addItem(mf, "On", 1);
    this.lst_imageReverse.addItem(mf, "Off", 0);
    this.lst_imageReverse.fixVar();
    this.lst_imageReverse.setTip(mf, tip4 + "  " + tip3);
    // Measured temperature, display only; filled from the gct reply with the "C" suffix stripped.
    this.ni_temp = new MuiNumInput(this, mf, "Measured Temperature", null, new RefDblVar(state.temp), null, new MoiStrDblTemp(3, MuiStyle.intWidth, 1, 1), null, MuiStyle.intWidth, false, 3);
    this.ni_temp.setTip(mf, tip2 + "  " + tip3);
    // Button for re-reading the status fields, presumably through camDownloadID; it is an
    // inherited field.
    this.btn_camUpdateID = new MuiButton(this, mf, "Update Status", MuiStyle.intWidth, 32832);
    this.btn_camUpdateID.setTip(mf, tip2 + "  " + tip3);

    this.lst_testPattern = new MuiListInput(this, new RefIntVar(state.testPattern), mf, "Test Pattern", MuiStyle.intWidth, true, 0);
    this.lst_testPattern.addItem(mf, "Disabled", 0);
    this.lst_testPattern.addItem(mf, "Horizontal", 1);
    this.lst_testPattern.addItem(mf, "Vertical", 2);
    this.lst_testPattern.addItem(mf, "Moving", 3);
    this.lst_testPattern.fixVar();
    this.lst_testPattern.setTip(mf, tip4 + "  " + tip3);
    // Trigger duration 0..255; setStateConstraints forces it to 1 in Standard trigger mode, and it
    // is enabled only when options contains "EpixMode".
    this.ni_triggerDuration = new MuiNumInput(this, mf, "Trigger Duration", null, new RefIntVar(state.triggerDuration), new MoiConstraintLong(0, 255), new MoiStrLong(10), new MoiIncDecLong(1L), MuiStyle.intWidth, -1069481984);
    this.ni_triggerDuration.setTip(mf, tip4 + "  " + tip3);
    this.lst_lutMode = new MuiListInput(this, new RefIntVar(state.lutMode), mf, "Lookup Table", MuiStyle.intWidth, true, 0);
    this.lst_lutMode.addItem(mf, "Disabled", 0);
    this.lst_lutMode.addItem(mf, "Table #1", 1);
    this.lst_lutMode.addItem(mf, "Table #2", 2);
    this.lst_lutMode.fixVar();
    this.lst_lutMode.setTip(mf, tip4 + "  " + tip3);
    // Long integration runs from the model minimum to 10.0 * 1000 = 10000 and is sent to the
    // camera rounded but not scaled, unlike the shutter.
    this.ni_longIntegration = new MuiNumInput(this, mf, "Exposure", "Long Integration", new RefDblVar(state.longIntegration), new MoiConstraintDblTime(this.minLongIntegration, 10.0 * 1000, 'i', 2048), new MoiStrDblTime(102, 1, MuiStyle.intWidth, 7, 2, 2), new MoiIncDecDbl(10.0), MuiStyle.intWidth, -732889088);
    this.ni_longIntegration.setTip(mf, tip4 + "  " + tip3);
    // The shutter maximum is the smaller of 500 and 1000 / frame rate, the frame period in
    // thousandths of a second; if infoFrameRate returns 0, as for an unrecognized model, 1000.0 /
    // 0 is Infinity and the maximum becomes 500.
    this.ni_shutter = new MuiNumInput(this, mf, "Exposure", "Shutter", new RefDblVar(state.shutter), new MoiConstraintDblTime(0.050, Math.min(500, 1000.0 / this.infoFrameRate(state)), 'i', 2048), new MoiStrDblTime(102, 1, MuiStyle.intWidth, 3, 2, 2), new MoiIncDecDbl(10.0), MuiStyle.intWidth, -732889088);
    this.ni_shutter.setTip(mf, tip4 + "  " + tip3);
    // Strobe position has the same frame-bound maximum as the shutter but a lower minimum of
    // 0.010.
    this.ni_strobePosition = new MuiNumInput(this, mf, "Strobe Position", null, new RefDblVar(state.strobePosition), new MoiConstraintDblTime(0.010, Math.min(500, 1000.0 / this.infoFrameRate(state))), new MoiStrDblTime(102, 1, MuiStyle.intWidth, 3, 2, 2), new MoiIncDecDbl(1.0), MuiStyle.intWidth, -1069481984);
    this.ni_strobePosition.setTip(mf, tip4 + "  " + tip3);
    // Pre-exposure is sent multiplied by 1000, so the range 0.010..655.35 becomes 10..655350 in
    // the spe command.
    this.ni_preExposure = new MuiNumInput(this, mf, "Pre-Exposure", null, new RefDblVar(state.preExposure), new MoiConstraintDblTime(0.010, 655.35), new MoiStrDblTime(102, 1, MuiStyle.intWidth, 3, 2, 2), new MoiIncDecDbl(10.0), MuiStyle.intWidth, -732889088);
    this.ni_preExposure.setTip(mf, tip4 + "  " + tip3);
    // Double exposure is sent multiplied by 1000, so the range 0.001..65.535 becomes 1..65535 in
    // the sde command.
    this.ni_dblExposure = new MuiNumInput(this, mf, "Double Exposure", null, new RefDblVar(state.dblExposure), new MoiConstraintDblTime(0.001, 65.535), new MoiStrDblTime(102, 1, MuiStyle.intWidth, 3, 1, 2), new MoiIncDecDbl(10.0), MuiStyle.intWidth, -732889088);
    this.ni_dblExposure.setTip(mf, tip4 + "  " + tip3);

    // Preset slot 0; pressing it reaches camPreset, which sends lff before the inherited preset
    // handling.
    btn_camPresets[0] = new CameraControlPanel.CamPresetsButton(0, this, mf, "Restore Factory Defaults", 0, 64);
    btn_camPresets[0].setTip(mf, tip4 + "  " + tip3);

    // exposeMode uses 0, 's' and 'i', the same keys flp_exp is built with, so setMuiConstraints
    // can pass the mode straight to setFlip.
    this.lst_exposeMode = new MuiListInput(this, new RefIntVar(state.exposeMode), mf, "Exposure Mode", MuiStyle.intWidth, true, 0);
    this.lst_exposeMode.addItem(mf, "Disabled", 0);
    this.lst_exposeMode.addItem(mf, "Shutter", 's');
    this.lst_exposeMode.addItem(mf, "Long Integration", 'i');
    this.lst_exposeMode.fixVar();
    this.lst_exposeMode.setTip(mf, tip4 + "  " + tip3);

    this.lst_strobeMode = new MuiListInput(this, new RefIntVar(state.strobeMode), mf, "Strobe Mode", MuiStyle.intWidth, true, 0);
    this.lst_strobeMode.addItem(mf, "Disabled", 0);
    this.lst_strobeMode.addItem(mf, "Enabled", 1);
    this.lst_strobeMode.fixVar();
    this.lst_strobeMode.setTip(mf, tip4 + "  " + tip3);

    // The frame rate range of 2..3000 is narrowed by setMuiConstraints to 2..(int) infoFrameRate.
    this.lst_frameMode = new MuiListInput(this, new RefIntVar(state.frameMode), mf, "Frame Rate Control", MuiStyle.intWidth, true, 0);
    this.lst_frameMode.addItem(mf, "Disabled", 0);
    this.lst_frameMode.addItem(mf, "Enabled", 1);
    this.lst_frameMode.fixVar();
    this.lst_frameMode.setTip(mf, tip4 + "  " + tip3);
    this.ni_frameRate = new MuiNumInput(this, mf, "Slower Frame Rate", null, new RefIntVar(state.frameRate), new MoiConstraintLong(2, 3000), new MoiStrLong(10), new MoiIncDecLong(1L), MuiStyle.intWidth, -1069481984);
    this.ni_frameRate.setUnits(mf, "fps");
    this.ni_frameRate.setTip(mf, tip4 + "  " + tip3);

    this.lst_defectCorrect = new MuiListInput(this, new RefIntVar(state.defectCorrect), mf, "Defective Pixel", MuiStyle.intWidth, true, 0);
    this.lst_defectCorrect.addItem(mf, "Uncorrected", 0);
    this.lst_defectCorrect.addItem(mf, "Corrected", 1);
    this.lst_defectCorrect.fixVar();
    this.lst_defectCorrect.setTip(mf, tip4 + "  " + tip3);
    // Command slot 0 leads to camCommand with command 0, which dumps the defect map text to the
    // log.
    this.btn_camCommand[0] = new CameraControlPanel.CamCommandButton(0, this, mf, "Dump Defect Map", MuiStyle.intWidth, 32832);
    this.btn_camCommand[0].setTip(mf, tip4 + "  " + tip3);

    // The user can toggle these flags; camUploadState clears one when its command gets a
    // SerialControlException with code -6, and setMuiDisable then disables the matching list.
    this.on_hasDefectCorrect = new MuiOnInput(this, new RefIntVar(state.hasDefectCorrect), 0xffffffff, 1, mf, "Has Defect. Pixel Correction", true, true, 48);
    this.on_hasDefectCorrect.setTip(mf, "Older cameras may not have Defective Pixel Correction; if accessing that feature results in an error, there are no further attempts to use that feature.");

    this.lst_flatfieldCorrect = new MuiListInput(this, new RefIntVar(state.flatfieldCorrect), mf, "Flat Field", MuiStyle.intWidth, true, 0);
    this.lst_flatfieldCorrect.addItem(mf, "Uncorrected", 0);
    this.lst_flatfieldCorrect.addItem(mf, "Corrected", 1);
    this.lst_flatfieldCorrect.fixVar();
    this.lst_flatfieldCorrect.setTip(mf, tip4 + "  " + tip3);

    this.on_hasFlatfieldCorrect = new MuiOnInput(this, new RefIntVar(state.hasFlatfieldCorrect), 0xffffffff, 1, mf, "Has Flat Field Correction", true, true, 48);
    this.on_hasFlatfieldCorrect.setTip(mf, "Some cameras may not have Flat Field Correction; if accessing that feature results in an error, there are no further attempts to use that feature.");

    // This order matters: state is first read back from the widgets, then every state rule runs
    // (mui null), and only then are the frame-rate-dependent ranges set from the corrected state.
    // flp_exp does not exist yet at this point, which is why setMuiConstraints checks it for null.
    this.getMuiInput(state, null);
    this.setStateConstraints(null, state);
    this.setMuiConstraints(null, state);

    // Communication card: serial parameters, control mode, logging and the command export button,
    // all inherited widgets.
    MuiPanel pan_port = new MuiPanel(new GridBagLayout());
    AwtX.gridBagAdd(pan_port, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, this.pck_rs232parm);
    AwtX.gridBagAdd(pan_port, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, this.lst_ctrlmode);
    AwtX.gridBagAdd(pan_port, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, this.lst_logging, MuiStyle.getScaledVerticalInsets(50));
    AwtX.gridBagAdd(pan_port, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, this.btn_exportCommands, MuiStyle.getScaledVerticalInsets(25));

    // Exposure box contents: the shutter and long integration panels each hold an input and its
    // scroll pot, chosen by flp_exp.
    MuiPanel l_panexp = new MuiPanel(new GridBagLayout());
    MuiPanel pan_expLong = new MuiPanel(new GridBagLayout());
    MuiPanel pan_expShutter = new MuiPanel(new GridBagLayout());

    AwtX.gridBagAdd(pan_expLong, 0, GridBagConstraints.RELATIVE, 1, 1, 1.0, 0.0, GridBagConstraints.EAST, this.ni_longIntegration);
    AwtX.gridBagAdd(pan_expLong, 0, GridBagConstraints.RELATIVE, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHEAST, GridBagConstraints.HORIZONTAL, this.ni_longIntegration.getScrollPot());
    AwtX.gridBagAdd(pan_expShutter, 0, GridBagConstraints.RELATIVE, 1, 1, 1.0, 0.0, GridBagConstraints.EAST, this.ni_shutter);
    AwtX.gridBagAdd(pan_expShutter, 0, GridBagConstraints.RELATIVE, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHEAST, GridBagConstraints.HORIZONTAL, this.ni_shutter.getScrollPot());

    MuiPanel pan_expNone = new MuiPanel(new GridBagLayout());
    this.flp_exp = new MuiFlip();
    this.flp_exp.addFlip(0x73, pan_expShutter);
    this.flp_exp.addFlip(0x69, pan_expLong);
    this.flp_exp.addFlip(0x00, pan_expNone);

    AwtX.gridBagAdd(l_panexp, 0, GridBagConstraints.RELATIVE, 1, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, this.flp_exp);

    // Gain card, with the ganged controls and their scroll pots above the per-channel inputs.
    MuiPanel pan_gain = new MuiPanel(new GridBagLayout());
    AwtX.gridBagAdd(pan_gain, 0, GridBagConstraints.RELATIVE, 2, 1, GridBagConstraints.EAST, this.ni_gaingang);
    AwtX.gridBagAdd(pan_gain, 0, GridBagConstraints.RELATIVE, 2, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, this.ni_gaingang.getScrollPot());
    AwtX.gridBagAdd(pan_gain, 0, GridBagConstraints.RELATIVE, 2, 1, GridBagConstraints.EAST, this.ni_offsetgang);
    AwtX.gridBagAdd(pan_gain, 0, GridBagConstraints.RELATIVE, 2, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, this.ni_offsetgang.getScrollPot());
    AwtX.gridBagAdd(pan_gain, 0, GridBagConstraints.RELATIVE, 2, 1, GridBagConstraints.EAST, this.ni_gain0);
    AwtX.gridBagAdd(pan_gain, 0, GridBagConstraints.RELATIVE, 2, 1, GridBagConstraints.EAST, this.ni_gain1);
    AwtX.gridBagAdd(pan_gain, 0, GridBagConstraints.RELATIVE, 2, 1, GridBagConstraints.EAST, this.ni_offset0);
    AwtX.gridBagAdd(pan_gain, 0, GridBagConstraints.RELATIVE, 2, 1, GridBagConstraints.EAST, this.ni_offset1);

    // Identification fields go into a scroll panel; measurements, temperature and the update
    // button follow below it.
    MuiPanel pan_indive = new MuiPanel(new GridBagLayout());
    MuiPanel pan_info = new MuiPanel(new GridBagLayout());

    AwtX.gridBagAdd(pan_indive, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, this.txt_assPart);
    AwtX.gridBagAdd(pan_indive, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, this.txt_assSerial);
    AwtX.gridBagAdd(pan_indive, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, this.txt_ccdSerial);
    AwtX.gridBagAdd(pan_indive, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, this.txt_assDate);
    AwtX.gridBagAdd(pan_indive, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, this.txt_modelNumber);
    AwtX.gridBagAdd(pan_indive, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, this.txt_firmwareRev);
    AwtX.gridBagAdd(pan_indive, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, this.txt_softwareRev);
    AwtX.gridBagAdd(pan_indive, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, this.txt_lutHeader1);
    AwtX.gridBagAdd(pan_indive, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, this.txt_lutHeader2);
    AwtX.gridBagAdd(pan_indive, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, this.txt_flatHeader);

    AwtX.gridBagAdd(pan_info, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new MuiScrollPanel(pan_indive, 0, 3));

    AwtX.gridBagAdd(pan_info, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, this.ni_camSpeed, MuiStyle.getScaledVerticalInsets(25));
    AwtX.gridBagAdd(pan_info, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, this.ni_camExposure);
    AwtX.gridBagAdd(pan_info, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, this.ni_temp);
    AwtX.gridBagAdd(pan_info, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, this.btn_camUpdateID, MuiStyle.getScaledVerticalInsets());

    MuiPanel pan_timing = new MuiPanel(new GridBagLayout());
    AwtX.gridBagAdd(pan_timing, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, this.lst_frameMode);
    AwtX.gridBagAdd(pan_timing, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, this.ni_frameRate);
    AwtX.gridBagAdd(pan_timing, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, this.lst_channelMode, MuiStyle.getScaledVerticalInsets());
    AwtX.gridBagAdd(pan_timing, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, this.lst_bitDepth);
    AwtX.gridBagAdd(pan_timing, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, this.lst_strobeMode, MuiStyle.getScaledVerticalInsets());
    AwtX.gridBagAdd(pan_timing, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, this.ni_strobePosition);

    MuiPanel pan_mode = new MuiPanel(new GridBagLayout());
    AwtX.gridBagAdd(pan_mode, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, this.lst_triggerSource);
    AwtX.gridBagAdd(pan_mode, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, this.lst_triggerMode);
    AwtX.gridBagAdd(pan_mode, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, this.lst_CC1PulseWidth);
    AwtX.gridBagAdd(pan_mode, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, this.lst_exposeMode);
    AwtX.gridBagAdd(pan_mode, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, this.ni_preExposure);
    AwtX.gridBagAdd(pan_mode, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, this.ni_dblExposure);
    AwtX.gridBagAdd(pan_mode, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, this.ni_triggerDuration);

    MuiPanel pan_aoi = new MuiPanel(new GridBagLayout());
    AwtX.gridBagAdd(pan_aoi, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, this.lst_horzMode);
    AwtX.gridBagAdd(pan_aoi, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, this.lst_vertMode);
    AwtX.gridBagAdd(pan_aoi, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, this.ni_aoiLeft);
    AwtX.gridBagAdd(pan_aoi, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, this.ni_aoiTop);
    AwtX.gridBagAdd(pan_aoi, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, this.ni_aoiWidth);
    AwtX.gridBagAdd(pan_aoi, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, this.ni_aoiHeight);

    MuiPanel pan_corr = new MuiPanel(new GridBagLayout());
    AwtX.gridBagAdd(pan_corr, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, this.lst_noiseCorrection);
    AwtX.gridBagAdd(pan_corr, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, this.lst_lutMode);
    AwtX.gridBagAdd(pan_corr, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, this.lst_defectCorrect, MuiStyle.getScaledVerticalInsets());
    AwtX.gridBagAdd(pan_corr, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, this.on_hasDefectCorrect);
    AwtX.gridBagAdd(pan_corr, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, this.btn_camCommand[0]);
    AwtX.gridBagAdd(pan_corr, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, this.lst_flatfieldCorrect, MuiStyle.getScaledVerticalInsets());
    AwtX.gridBagAdd(pan_corr, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, this.on_hasFlatfieldCorrect);

    MuiPanel pan_misc = new MuiPanel(new GridBagLayout());
    AwtX.gridBagAdd(pan_misc, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, this.lst_imageNegative);
    AwtX.gridBagAdd(pan_misc, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, this.lst_imageReverse);
    AwtX.gridBagAdd(pan_misc, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, this.lst_testPattern);
    AwtX.gridBagAdd(pan_misc, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, this.btn_camPresets[0], MuiStyle.getScaledVerticalInsets());

    // Card order defines the indexes harvestCameraSettings walks; the names "Port" and "Gain" are
    // also compared with the current card name in showAndTell and setMuiDisable.
    this.card = new MuiCard(this, 589824);
    this.card.addCard(mf, "Port", "CamPort", pan_port, "Communication");
    this.card.addCard(mf, "Gain", "CamGain", pan_gain, "Gain & Offset");
    this.card.addCard(mf, "Mode", "CamMode", pan_mode, "Mode");
    this.card.addCard(mf, "Timing", "CamTiming", pan_timing, "Timing");
    this.card.addCard(mf, "AOI", "CamAOI", pan_aoi, "Area of Interest");
    this.card.addCard(mf, "Corr.", "CamCorrections", pan_corr, "Corrections");
    this.card.addCard(mf, "Misc", "CamMisc", pan_misc, "Miscellaneous");
    this.card.addCard(mf, "Info", "CamInfo", pan_info, "Information");

    // Exposure box is hidden (false) while the Port card is shown and visible on every other card.
    this.flp_panexp = new MuiFlip();
    this.flp_panexp.addFlip(false, new MuiPanel());
    this.flp_panexp.addFlip(true, new MuiBox1(mf, "Exposure", l_panexp, 3407872, 0.5));

    this.swingSetLayout(new BorderLayout());
    this.swingAdd(BorderLayout.NORTH, this.card);
    this.swingAdd(BorderLayout.CENTER, this.flp_panexp);
    this.swingAdd(BorderLayout.SOUTH, new MuiBox1(this.pan_status, 3407872));

    // Callers that set NOSHOWANDTELL must call showAndTell themselves before the port is opened.
    if ((flags & NOSHOWANDTELL) == 0)
      this.showAndTell();
    }

  /**
   * Reapplies state rules, refreshes the enabled states and opens the serial port. If the channel
   * is usable and the Port card is still current, it switches to the Gain card, shows the exposure
   * box and selects the exposure panel for the current mode.
   */
  public void showAndTell()
    {
    this.setStateConstraints(null, this.state);
    this.setMuiDisable(this.state);

    this.rs232open(true);

    try
      {
      // getCurrentCardName or setCard may throw IllegalArgumentException; it is caught and
      // ignored, so a card failure leaves the panel as it was.
      if (this.isChannelOpenOrOffline() && this.card.getCurrentCardName().equals("Port"))
        {
        ImperxLynxState state1 = (ImperxLynxState)this.state;
        this.card.setCard("Gain");
        this.flp_panexp.setFlip(true);
        this.flp_exp.setFlip(state1.exposeMode);
        }
      }
    catch (IllegalArgumentException e)
      {
      }
    }

  /**
   * Snapshots the exposure box, then each card from index 1 upward; the loop has no bound and ends
   * only when getCardComponent throws IllegalArgumentException for an index past the last card.
   */
  @Override
  protected void harvestCameraSettings(RefString sbuf, Object[] data)
    {
    this.snapSettings(sbuf, data, this.flp_panexp);
    for (int i = 1;; i++)
      {
      try
	{
	this.snapSettings(sbuf, data, this.card.getCardComponent(i));
	}
      catch (IllegalArgumentException e)
	{
	break;
	}
      }
    }

  /**
   * Forces the state to be consistent after a change. mui is the widget that changed, or null to
   * apply every rule; some rules run only when that widget changed, so the edit just made wins
   * over older values.
   */
  @Override
  protected void setStateConstraints(Object mui, CameraState tstate)
    {
    ImperxLynxState state = (ImperxLynxState)tstate;

    // Repeats the constructor's rule, since loaded or downloaded state may still carry a binning
    // mode on a color camera.
    if (this.isColor)
      {
      if (state.horzMode == 'b')
	state.horzMode = 'n';
      if (state.vertMode == 'b')
	state.vertMode = 'n';
      }

    // In single tap mode channel 2 copies channel 1, so the gain and offset values sent for
    // channel 2 match channel 1.
    if (state.channelMode == 1)
      {
      state.gain[1] = state.gain[0];
      state.offset[1] = state.offset[0];
      }

    // The null check keeps a null mui from matching a null ni_gaingang. The helper gets true when
    // the ganged control itself changed and false when one channel, the channel mode or a full
    // pass changed; its return value becomes the new ganged value.
    if (mui == this.ni_gaingang && this.ni_gaingang != null)
      state.gaingang = DoubleX.setGangValuesAsMin(state.gaingang, state.gain, this.mingain, this.maxgain, true);

    if (mui == this.ni_gain0 || mui == this.ni_gain1 || mui == this.lst_channelMode || mui == null)
      state.gaingang = DoubleX.setGangValuesAsMin(state.gaingang, state.gain, this.mingain, this.maxgain, false);

    if (mui == this.ni_offsetgang && this.ni_offsetgang != null)
      state.offsetgang = IntX.setGangValuesAsMin(state.offsetgang, state.offset, this.minoffset, this.maxoffset, true);

    if (mui == this.ni_offset0 || mui == this.ni_offset1 || mui == this.lst_channelMode || mui == null)
      state.offsetgang = IntX.setGangValuesAsMin(state.offsetgang, state.offset, this.minoffset, this.maxoffset, false);

    // Without windowing the AOI spans the full sensor; in center mode the width is fixed at 228
    // with left still 0.
    if (state.horzMode != 'w')
      {
      state.aoiLeft = 0;
      state.aoiWidth = MAXWIDTH;
      if (state.horzMode == 'c')
	state.aoiWidth = 228;
      }
    if (state.vertMode != 'w')
      {
      state.aoiTop = 0;
      state.aoiHeight = MAXHEIGHT;
      }
    // Dual tap needs an even left edge and width; clearing bit 0 turns a width of 1001 into 1000.
    if (state.channelMode == 2)
      {
      state.aoiWidth &= ~1;
      state.aoiLeft &= ~1;
      }

    // The first pass clamps only against the control just edited, adjusting the other member of
    // its pair; the second pass (i > 0) applies all four clamps. With MAXHEIGHT 1200, top 1000 and
    // height 400: editing top cuts height to 200, while editing height moves top to 800.
    for (int i = 0; i < 2; i++)
      {
      if (mui == this.ni_aoiTop || i > 0)
	{
	if (state.aoiTop + state.aoiHeight > MAXHEIGHT)
	  state.aoiHeight = MAXHEIGHT - state.aoiTop;
	}
      if (mui == this.ni_aoiHeight || i > 0)
	{
	if (state.aoiTop + state.aoiHeight > MAXHEIGHT)
	  state.aoiTop = MAXHEIGHT - state.aoiHeight;
	}
      if (mui == this.ni_aoiLeft || i > 0)
	{
	if (state.aoiLeft + state.aoiWidth > MAXWIDTH)
	  state.aoiWidth = MAXWIDTH - state.aoiLeft;
	}
      if (mui == this.ni_aoiWidth || i > 0)
	{
	if (state.aoiLeft + state.aoiWidth > MAXWIDTH)
	  state.aoiLeft = MAXWIDTH - state.aoiWidth;
	}
      }
    // Standard trigger mode always uses a duration of 1.
    if (state.triggerMode == 's')
      state.triggerDuration = 1;

    // Long integration is used only in free run; choosing any other trigger source (or a full
    // pass) switches it to shutter mode.
    if ((mui == null || mui == this.lst_triggerSource) &&
	(state.triggerSource != 102) && (state.exposeMode == 'i'))
      state.exposeMode = 's';

    // CC1 with Standard mode and Pulse Width exposure turns the exposure mode off; setMuiDisable
    // disables the exposure list in the same case.
    if (state.triggerSource == 99 && state.triggerMode == 's' && state.CC1PulseWidth == 112)
      state.exposeMode = 0;

    // A CC1 trigger always clears the frame-rate control, whatever the other trigger settings are.
    if (state.triggerSource == 99)
      {
      state.frameMode = 0;
      }

    // LUT and flat field exclude each other, and the one just edited wins. On a full pass the LUT
    // check runs first, so a nonzero lutMode clears flat field and then keeps its own value.
    if ((mui == null || mui == this.lst_lutMode) && state.lutMode != 0)
      state.flatfieldCorrect = 0;
    if ((mui == null || mui == this.lst_flatfieldCorrect) && state.flatfieldCorrect != 0)
      state.lutMode = 0;

    // Frame rate control needs an estimate of at least 2 fps, the lowest slower rate allowed; an
    // unrecognized model estimates 0, so its frameMode is always cleared.
    if (this.infoFrameRate(state) < 2.0)
      state.frameMode = 0;

    super.setStateConstraints(mui, state);
    }

  /**
   * Recomputes the shutter, strobe and frame rate ranges whenever a setting that feeds
   * infoFrameRate changes, clamps the current values into the new ranges, and selects the exposure
   * panel.
   */
  @Override
  protected void setMuiConstraints(Object mui, CameraState tstate)
    {
    ImperxLynxState state = (ImperxLynxState)tstate;

    if (mui == null ||
	mui == this.lst_channelMode || mui == this.lst_horzMode || mui == this.lst_vertMode ||
	mui == this.ni_aoiHeight || mui == this.ni_aoiTop)
      {
      {
      double min0 = 0.010;
      double min = 0.050;
      // Example: a 2M30L in dual tap with a 1200-line normal AOI estimates about 33.56 fps, so the
      // shutter and strobe maximum is min(500, 29.8) = 29.8.
      double max = Math.min(500, 1000.0 / this.infoFrameRate(state));
      this.ni_shutter.setConstraints(new MoiConstraintDblTime(min, max, 'i', 2048));
      // Clamps into min..max so a frame rate increase cannot leave a shutter value longer than the
      // new frame period.
      state.shutter = Math.min(max, Math.max(min, state.shutter));
      this.ni_strobePosition.setConstraints(new MoiConstraintDblTime(min0, max));
      state.strobePosition = Math.min(max, Math.max(min0, state.strobePosition));
      }
      {
      int min = 2;
      // The estimate is truncated, so 33.56 fps allows slower rates of 2..33; at least 2 is kept
      // so the range never inverts.
      int max = Math.max(2, (int)this.infoFrameRate(state));
      this.ni_frameRate.setConstraints(new MoiConstraintLong(min, max));
      state.frameRate = Math.min(max, Math.max(min, state.frameRate));
      }
      }

    // Null on the first call from the constructor, which runs before flp_exp is created.
    if (this.flp_exp != null)
      this.flp_exp.setFlip(state.exposeMode);

    super.setMuiConstraints(mui, state);
    }

  /**
   * Command 0 queries dpm, waiting up to 10000 ms and keeping the line breaks, and logs each
   * non-empty reply line with tabs widened to two spaces. A serial error is swallowed; command 0
   * returns 100 and any other command returns 0.
   */
  @Override
  protected int camCommand(OutputStream out, CameraState tstate, int command) throws SerialControlException
    {
    if (command == 0)
      {
      try
	{
	String reply = query("dpm", true, 10000);
	StringTokenizer lines = new StringTokenizer(reply, "\r\n", false);
	while (lines.hasMoreTokens())
	  {
	  reply = lines.nextToken();
	  if (reply.length() > 0)
	    this.logDump(StringX.replace(reply, "\t", "  "), false);
	  }
	}
      catch (SerialControlException e)
	{
	}

      return 100;
      }

    return 0;
    }

  /**
   * Enables each widget only when the channel is open or offline and the settings it depends on
   * make it apply; read-only fields receive false plus 3 or 0 depending on the channel.
   */
  @Override
  protected void setMuiDisable(CameraState tstate)
    {
    ImperxLynxState ltstate = (ImperxLynxState)tstate;
    boolean c;

    c = this.isChannelOpenOrOffline();
    this.isChannelOpen();

    this.txt_assPart.setActive(false, c ? 3 : 0);
    this.txt_assSerial.setActive(false, c ? 3 : 0);
    this.txt_ccdSerial.setActive(false, c ? 3 : 0);
    this.txt_assDate.setActive(false, c ? 3 : 0);
    this.txt_modelNumber.setActive(false, c ? 3 : 0);
    this.txt_firmwareRev.setActive(false, c ? 3 : 0);
    this.txt_softwareRev.setActive(false, c ? 3 : 0);
    this.txt_lutHeader1.setActive(false, c ? 3 : 0);
    this.txt_lutHeader2.setActive(false, c ? 3 : 0);
    this.txt_flatHeader.setActive(false, c ? 3 : 0);
    this.ni_camSpeed.setActive(false, c ? 3 : 0);
    this.ni_camExposure.setActive(false, c ? 3 : 0);
    this.ni_temp.setActive(false, c ? 3 : 0);

    // AOI position and size are editable only in windowing mode, since setStateConstraints
    // overwrites them in every other mode.
    this.ni_aoiHeight.setActive(c && ltstate.vertMode == 'w', 0);
    this.ni_aoiTop.setActive(c && ltstate.vertMode == 'w', 0);
    this.ni_aoiWidth.setActive(c && ltstate.horzMode == 'w', 0);
    this.ni_aoiLeft.setActive(c && ltstate.horzMode == 'w', 0);
    this.lst_horzMode.setActive(c, 0);
    this.lst_vertMode.setActive(c, 0);
    this.lst_channelMode.setActive(c, 0);
    this.lst_bitDepth.setActive(c, 0);
    this.lst_noiseCorrection.setActive(c, 0);
    this.lst_imageNegative.setActive(c, 0);
    this.lst_imageReverse.setActive(c, 0);
    this.lst_testPattern.setActive(c, 0);
    this.lst_lutMode.setActive(c, 0);
    this.lst_defectCorrect.setActive(c && ltstate.hasDefectCorrect == 1, 0);
    this.on_hasDefectCorrect.setActive(c, 0);
    this.lst_flatfieldCorrect.setActive(c && ltstate.hasFlatfieldCorrect == 1, 0);
    this.on_hasFlatfieldCorrect.setActive(c, 0);
    this.btn_camCommand[0].setActive(c && ltstate.hasDefectCorrect == 1, 0);

    this.ni_gain0.setActive(c, 0);
    // Channel 2 gain and offset are editable only in dual tap; in single tap they are copied from
    // channel 1.
    this.ni_gain1.setActive(c && ltstate.channelMode > 1, 0);
    this.ni_gaingang.setActive(c, 0);
    this.ni_offset0.setActive(c, 0);
    this.ni_offset1.setActive(c && ltstate.channelMode > 1, 0);
    this.ni_offsetgang.setActive(c, 0);

    this.ni_strobePosition.setActive(c && ltstate.strobeMode != 0, 0);
    this.lst_strobeMode.setActive(c, 0);
    this.lst_frameMode.setActive(c, 0);
    this.ni_frameRate.setActive(c && ltstate.frameMode != 0, 0);

    this.lst_triggerSource.setActive(c, 0);
    // Trigger mode matters only when a trigger source other than free run (102) is chosen; CC1
    // exposure mode matters only for CC1 with Standard mode.
    this.lst_triggerMode.setActive(c && ltstate.triggerSource != 102, 0);
    this.lst_CC1PulseWidth.setActive(c && ltstate.triggerMode == 's' && ltstate.triggerSource == 99, 0);
    this.ni_dblExposure.setActive(c && ltstate.triggerMode == 100, 0);

    // fh is the CC1 + Standard + Pulse Width case, in which setStateConstraints has already turned
    // the exposure mode off.
    boolean fh = ltstate.triggerSource == 99 && ltstate.triggerMode == 's' && ltstate.CC1PulseWidth == 112;
    this.lst_exposeMode.setActive(c && !fh, 0);

    this.ni_triggerDuration.setActive(c && this.options.indexOf("EpixMode") >= 0, 0);
    this.ni_preExposure.setActive(c && ltstate.triggerMode == 's' && !fh, 0);
    this.ni_shutter.setActive(c && ltstate.exposeMode == 's', 0);
    // Long integration is editable only in free run, the same condition under which
    // setStateConstraints allows exposeMode 'i'.
    this.ni_longIntegration.setActive(c && ltstate.triggerSource == 102, 0);

    try
      {
      // Keeps the exposure box hidden on the Port card; IllegalArgumentException from the card
      // lookup is ignored.
      this.flp_panexp.setFlip(!this.card.getCurrentCardName().equals("Port"));
      }
    catch (IllegalArgumentException e)
      {
      }

    super.setMuiDisable(ltstate);
    }

  /**
   * Copies every editable widget's bound value into the state, then lets the superclass read its
   * own widgets; identification and measurement fields are left as they are.
   */
  @Override
  protected void getMuiInput(CameraState tstate, Object invar)
    {
    ImperxLynxState state = (ImperxLynxState)tstate;

    // The numeric inputs' bound values are cast to RefInt or RefDbl to match the RefIntVar or
    // RefDblVar each was built with.
    state.aoiTop = ((RefInt)this.ni_aoiTop.getTheVar()).get();
    state.aoiHeight = ((RefInt)this.ni_aoiHeight.getTheVar()).get();
    state.aoiLeft = ((RefInt)this.ni_aoiLeft.getTheVar()).get();
    state.aoiWidth = ((RefInt)this.ni_aoiWidth.getTheVar()).get();

    state.gain[0] = ((RefDbl)this.ni_gain0.getTheVar()).get();
    state.gain[1] = ((RefDbl)this.ni_gain1.getTheVar()).get();
    state.gaingang = ((RefDbl)this.ni_gaingang.getTheVar()).get();

    state.offset[0] = ((RefInt)this.ni_offset0.getTheVar()).get();
    state.offset[1] = ((RefInt)this.ni_offset1.getTheVar()).get();
    state.offsetgang = ((RefInt)this.ni_offsetgang.getTheVar()).get();

    state.triggerDuration = ((RefInt)this.ni_triggerDuration.getTheVar()).get();
    state.shutter = ((RefDbl)this.ni_shutter.getTheVar()).get();
    state.preExposure = ((RefDbl)this.ni_preExposure.getTheVar()).get();
    state.dblExposure = ((RefDbl)this.ni_dblExposure.getTheVar()).get();
    state.longIntegration = ((RefDbl)this.ni_longIntegration.getTheVar()).get();
    state.strobePosition = ((RefDbl)this.ni_strobePosition.getTheVar()).get();
    state.frameRate = ((RefInt)this.ni_frameRate.getTheVar()).get();

    state.strobeMode = this.lst_strobeMode.getTheVar().get();
    state.horzMode = this.lst_horzMode.getTheVar().get();
    state.vertMode = this.lst_vertMode.getTheVar().get();
    state.channelMode = this.lst_channelMode.getTheVar().get();

    state.triggerMode = this.lst_triggerMode.getTheVar().get();
    state.triggerSource = this.lst_triggerSource.getTheVar().get();
    state.CC1PulseWidth = this.lst_CC1PulseWidth.getTheVar().get();

    state.bitDepth = this.lst_bitDepth.getTheVar().get();
    state.noiseCorrection = this.lst_noiseCorrection.getTheVar().get();
    state.imageNegative = this.lst_imageNegative.getTheVar().get();
    state.imageReverse = this.lst_imageReverse.getTheVar().get();
    state.testPattern = this.lst_testPattern.getTheVar().get();
    state.lutMode = this.lst_lutMode.getTheVar().get();
    state.defectCorrect = this.lst_defectCorrect.getTheVar().get();
    state.flatfieldCorrect = this.lst_flatfieldCorrect.getTheVar().get();
    state.exposeMode = this.lst_exposeMode.getTheVar().get();
    state.frameMode = this.lst_frameMode.getTheVar().get();

    state.hasDefectCorrect = this.on_hasDefectCorrect.getTheVar().get();
    state.hasFlatfieldCorrect = this.on_hasFlatfieldCorrect.getTheVar().get();

    super.getMuiInput(state, invar);
    }

  /**
   * The reverse of getMuiInput: pushes every state field, including the read-only identification
   * and measurements, into its widget.
   */
  @Override
  protected void setMuiInput(CameraState tstate)
    {
    ImperxLynxState state = (ImperxLynxState)tstate;

    this.txt_assPart.updateVar(state.assPart);
    this.txt_assSerial.updateVar(state.assSerial);
    this.txt_ccdSerial.updateVar(state.ccdSerial);
    this.txt_assDate.updateVar(state.assDate);
    this.txt_modelNumber.updateVar(state.modelNumber);
    this.txt_firmwareRev.updateVar(state.firmwareRev);
    this.txt_softwareRev.updateVar(state.softwareRev);
    this.txt_lutHeader1.updateVar(state.lutHeader1);
    this.txt_lutHeader2.updateVar(state.lutHeader2);
    this.txt_flatHeader.updateVar(state.flatHeader);
    this.ni_camSpeed.updateVar(state.camSpeed);
    this.ni_camExposure.updateVar(state.camExposure);
    this.ni_temp.updateVar(state.temp);

    this.ni_aoiHeight.updateVar(state.aoiHeight);
    this.ni_aoiTop.updateVar(state.aoiTop);
    this.ni_aoiWidth.updateVar(state.aoiWidth);
    this.ni_aoiLeft.updateVar(state.aoiLeft);
    this.ni_frameRate.updateVar(state.frameRate);

    this.lst_horzMode.updateVar(state.horzMode);
    this.lst_vertMode.updateVar(state.vertMode);
    this.lst_channelMode.updateVar(state.channelMode);
    this.lst_triggerMode.updateVar(state.triggerMode);
    this.lst_triggerSource.updateVar(state.triggerSource);
    this.lst_CC1PulseWidth.updateVar(state.CC1PulseWidth);
    this.lst_bitDepth.updateVar(state.bitDepth);
    this.lst_noiseCorrection.updateVar(state.noiseCorrection);
    this.lst_imageNegative.updateVar(state.imageNegative);
    this.lst_imageReverse.updateVar(state.imageReverse);
    this.lst_testPattern.updateVar(state.testPattern);
    this.lst_lutMode.updateVar(state.lutMode);
    this.lst_defectCorrect.updateVar(state.defectCorrect);
    this.lst_flatfieldCorrect.updateVar(state.flatfieldCorrect);

    this.on_hasDefectCorrect.updateVar(state.hasDefectCorrect);
    this.on_hasFlatfieldCorrect.updateVar(state.hasFlatfieldCorrect);

    this.lst_exposeMode.updateVar(state.exposeMode);

    this.ni_gain0.updateVar(state.gain[0]);
    this.ni_gain1.updateVar(state.gain[1]);
    this.ni_gaingang.updateVar(state.gaingang);
    this.ni_offset0.updateVar(state.offset[0]);
    this.ni_offset1.updateVar(state.offset[1]);
    this.ni_offsetgang.updateVar(state.offsetgang);
    this.ni_triggerDuration.updateVar(state.triggerDuration);
    this.ni_shutter.updateVar(state.shutter);
    this.ni_preExposure.updateVar(state.preExposure);
    this.ni_dblExposure.updateVar(state.dblExposure);
    this.ni_longIntegration.updateVar(state.longIntegration);
    this.ni_strobePosition.updateVar(state.strobePosition);
    this.lst_strobeMode.updateVar(state.strobeMode);
    this.lst_frameMode.updateVar(state.frameMode);

    super.setMuiInput(tstate);
    }

  /**
   * Clears all identification fields, then fills them with query replies. The required queries
   * throw on failure, while the header, speed and exposure queries are in try blocks, so a camera
   * that rejects them keeps the blank or zero values set here.
   */
  @Override
  protected void camDownloadID(CameraState tstate) throws SerialControlException
    {
    ImperxLynxState state = (ImperxLynxState)tstate;

    state.assPart = "";
    state.assSerial = "";
    state.ccdSerial = "";
    state.assDate = "";
    state.modelNumber = "";
    state.firmwareRev = "";
    state.softwareRev = "";
    state.lutHeader1 = "";
    state.lutHeader2 = "";
    state.flatHeader = "";
    state.camSpeed = 0;
    state.camExposure = 0;

    state.softwareRev = this.query("gsv");
    state.firmwareRev = this.query("gfv");
    state.modelNumber = this.query("gmn");
    state.assPart = this.query("gan");

    // gmd is read with line breaks kept and parsed one line at a time: 10 is '\n' and 58 is ':'. A
    // line such as "Assembly Serial : X" becomes name ASSEMBLY SERIAL and value X.
    String s = this.query("gmd", true, 0);
    int crtn;
    while ((crtn = s.indexOf(10)) >= 0)
      {
      String hold = s.substring(0, crtn);
      hold = StringX.removeChar(hold, '\n');
      hold = StringX.removeChar(hold, '\r');
      hold = hold.trim();
      int colon = hold.indexOf(58);
      if (colon >= 0)
	{
	String name = hold.substring(0, colon).trim().toUpperCase();
	String value = hold.substring(colon + 1).trim();
	// Matching is by keywords in the upper-cased name, so "MFG. DATE" or "MANUFACTURING DATE" both
	// set assDate; a line with no colon is skipped.
	if (name.indexOf("DATE") >= 0 && (name.indexOf("MANUFACTURING") >= 0 || name.indexOf("MFG") >= 0))
	  state.assDate = value;
	if (name.indexOf("CCD") >= 0 && name.indexOf("SERIAL") >= 0)
	  state.ccdSerial = value;
	if (name.indexOf("ASSEMBLY") >= 0 && name.indexOf("SERIAL") >= 0)
	  state.assSerial = value;
	}

      // Text after the last '\n' is never parsed, since the loop ends when no newline remains.
      s = s.substring(crtn + 1);
      }

    // Temperature is parsed with the "C" suffix removed by queryDbl; failure here aborts the
    // download.
    state.temp = this.queryDbl("gct", "C");

    try
      {
      // Multi-line headers are flattened into one line, with each '\n' replaced by ';'.
      state.lutHeader1 = this.query("glh 1", true, 0).replace('\n', ';');
      state.lutHeader2 = this.query("glh 2", true, 0).replace('\n', ';');
      }
    catch (Exception e)
      {
      }

    try
      {
      state.camSpeed = this.queryDbl("gcs", null);
      }
    catch (Exception e)
      {
      }

    try
      {
      // The gce reply is divided by 1000 before it is stored.
      state.camExposure = this.queryDbl("gce", null) / 1000.0;
      }
    catch (Exception e)
      {
      }

    try
      {
      state.flatHeader = this.query("gfh", true, 0).replace('\n', ';');
      }
    catch (Exception e)
      {
      }

    super.camDownloadID(state);
    }

  /**
   * Sends lff and then runs the inherited preset handling; a serial error from lff is posted to
   * the error log instead of aborting the preset.
   */
  @Override
  protected void camPreset(OutputStream out, CameraState tstate, int which) throws SerialControlException
    {
    ImperxLynxState state = (ImperxLynxState)tstate;

    try
      {
      this.send(out, "lff");
      }
    catch (SerialControlException e)
      {
      MuiSystem.theErrorLog.post(this, e);
      }

    super.camPreset(out, state, which);
    }

  /**
   * Sends only the groups of settings that differ from prev, or every group when prev is null.
   * departing adds up the byte estimates from send so the shutter step can tell how much traffic
   * is queued ahead of it.
   */
  @Override
  protected int camUploadState(OutputStream out, CameraState ltstate, CameraState ltprev) throws SerialControlException
    {
    ImperxLynxState state = (ImperxLynxState)ltstate;
    ImperxLynxState prev = (ImperxLynxState)ltprev;

    int departing = 0;

    // The AOI group is always sent in full, modes before windows, and these sends are not added to
    // departing.
    if (prev == null ||
	state.horzMode != prev.horzMode || state.vertMode != prev.vertMode ||
	state.aoiLeft != prev.aoiLeft || state.aoiTop != prev.aoiTop ||
	state.aoiWidth != prev.aoiWidth || state.aoiHeight != prev.aoiHeight)
      {
      this.send(out, "shm " + StringX.fromChar((char)state.horzMode));
      this.send(out, "svm " + StringX.fromChar((char)state.vertMode));
      // The camera uses 1-based inclusive start and end columns: left 0 and width 1600 are sent as
      // "shw 1 1600", and camDownloadState reverses this.
      this.send(out, "shw " + Integer.toString(state.aoiLeft + 1) + " " + Integer.toString(state.aoiWidth + state.aoiLeft));
      this.send(out, "svw " + Integer.toString(state.aoiTop + 1) + " " + Integer.toString(state.aoiHeight + state.aoiTop));
      }

    if (prev == null ||
	state.channelMode != prev.channelMode)
      {
      // sdm off selects single tap (channelMode 1); any other value sends on.
      departing += this.send(out, "sdm " + (state.channelMode == 1 ? "off" : "on"));
      }

    if (prev == null ||
	state.frameMode != prev.frameMode ||
	state.frameRate != prev.frameRate)
      {
      // One command covers both fields: off when frame control is disabled, otherwise the integer
      // rate.
      departing += this.send(out, "sfr " + ((state.frameMode == 0) ? "off" : Integer.toString(state.frameRate)));
      }

    if (prev == null ||
	state.bitDepth != prev.bitDepth)
      {
      departing += this.send(out, "sbd " + Integer.toString(state.bitDepth));
      }

    // Any change to a gain, an offset or a ganged value resends all four per-channel values; the
    // ganged values themselves are never sent.
    if (prev == null ||
	state.gain[0] != prev.gain[0] || state.gain[1] != prev.gain[1] || state.gaingang != prev.gaingang ||
	state.offset[0] != prev.offset[0] || state.offset[1] != prev.offset[1] || state.offsetgang != prev.offsetgang)
      {
      departing += this.send(out, "sag 1 " + MuiPeer.doubleToFF(state.gain[0], 3));
      departing += this.send(out, "sag 2 " + MuiPeer.doubleToFF(state.gain[1], 3));
      departing += this.send(out, "sao 1 " + Integer.toString(state.offset[0]));
      departing += this.send(out, "sao 2 " + Integer.toString(state.offset[1]));
      }

    if (prev == null ||
	state.noiseCorrection != prev.noiseCorrection)
      {
      departing += this.send(out, "snc " + (state.noiseCorrection == 1 ? "on" : "off"));
      }

    if (prev == null ||
	state.imageNegative != prev.imageNegative)
      {
      departing += this.send(out, "sni " + (state.imageNegative == 1 ? "on" : "off"));
      }

    if (prev == null ||
	state.imageReverse != prev.imageReverse)
      {
      departing += this.send(out, "sir " + (state.imageReverse == 1 ? "on" : "off"));
      }

    if (prev == null ||
	state.testPattern != prev.testPattern)
      {
      departing += this.send(out, "stm " + ((state.testPattern == 0) ? "off" : Integer.toString(state.testPattern)));
      }

    if (prev == null ||
	state.triggerMode != prev.triggerMode ||
	state.triggerSource != prev.triggerSource ||
	state.CC1PulseWidth != prev.CC1PulseWidth ||
	state.triggerDuration != prev.triggerDuration)
      {
      // Free run sends only str off. Otherwise str names the source (cc for CC1, et for external)
      // and the mode as one character, std follows, and sci is sent only for CC1, off for
      // Programmed (101) and on for Pulse Width.
      if (state.triggerSource == 102)
	{
	departing += this.send(out, "str off");
	}
      else
	{
	String trigfield;
	if (state.triggerSource == 99)
	  trigfield = "cc";
	else
	  trigfield = "et";
	trigfield += " " + StringX.fromChar((char)state.triggerMode);
	departing += this.send(out, "str " + trigfield);
	departing += this.send(out, "std " + Integer.toString(state.triggerDuration));
	if (state.triggerSource == 99)
	  {
	  departing += this.send(out, "sci " + ((state.CC1PulseWidth == 101) ? "off" : "on"));
	  }
	}
      }

    if (prev == null ||
	state.lutMode != prev.lutMode)
      {
      departing += this.send(out, "slt " + ((state.lutMode == 0) ? "off" : Integer.toString(state.lutMode)));
      }

    if (prev == null ||
	state.strobeMode != prev.strobeMode || state.strobePosition != prev.strobePosition)
      {
      // Strobe position is scaled by 1000 and rounded, so 1.5 becomes "ssp 1500"; a disabled
      // strobe sends off and drops the position.
      departing += this.send(out, "ssp " + ((state.strobeMode == 0) ? "off" : Integer.toString(IntX.round(state.strobePosition * 1000.0))));
      }

    if (prev == null ||
	state.preExposure != prev.preExposure)
      {
      departing += this.send(out, "spe " + Integer.toString(IntX.round(state.preExposure * 1000.0)));
      }

    if (prev == null ||
	state.dblExposure != prev.dblExposure)
      {
      departing += this.send(out, "sde " + Integer.toString(IntX.round(state.dblExposure * 1000.0)));
      }

    // Skipped while hasDefectCorrect is 0. A SerialControlException with code -6 clears the flag,
    // which also disables the related widgets; any other code is rethrown.
    if (prev == null ||
	state.defectCorrect != prev.defectCorrect ||
	state.hasDefectCorrect != prev.hasDefectCorrect)
      {
      try
	{
	if (state.hasDefectCorrect != 0)
	  {
	  departing += this.send(out, "sdc " + ((state.defectCorrect == 0) ? "off" : "on"));
	  }
	}
      catch (SerialControlException e)
	{
	if (e.code == -6)
	  state.hasDefectCorrect = 0;
	else
	  throw e;
	}
      }

    // Same flag handling as the defect block, applied to flat field correction.
    if (prev == null ||
	state.flatfieldCorrect != prev.flatfieldCorrect ||
	state.hasFlatfieldCorrect != prev.hasFlatfieldCorrect)
      {
      try
	{
	if (state.hasFlatfieldCorrect != 0)
	  {
	  departing += this.send(out, "sfc " + ((state.flatfieldCorrect == 0) ? "off" : "on"));
	  }
	}
      catch (SerialControlException e)
	{
	if (e.code == -6)
	  state.hasFlatfieldCorrect = 0;
	else
	  throw e;
	}
      }

    // Exposure is handled last and is resent when the channel mode or a trigger setting changes as
    // well as the exposure values. Mode 0 turns both shutter and long integration off.
    if (prev == null ||
	state.channelMode != prev.channelMode || state.exposeMode != prev.exposeMode || state.triggerMode != prev.triggerMode || state.triggerSource != prev.triggerSource || state.CC1PulseWidth != prev.CC1PulseWidth ||
	state.shutter != prev.shutter ||
	state.longIntegration != prev.longIntegration)
      {
      if (state.exposeMode == 0)
	{
	this.send(out, "sst off");
	this.send(out, "sli off");
	}
      if (state.exposeMode == 's')
	{
	// Padding repeats sir with the image reversal value already in state, so it does not change
	// the camera setting.
	String sir = "sir " + ((state.imageReverse == 1) ? "on" : "off");

	// pad the line with harmless commands until about one frame time has been spooled
	for (int i = 0; i < 1000; i++)
	  {
	  // At 9600 baud, 960 characters go out per second (10 bits per character). At 30 fps the
	  // limit is 1.1 / 30 = 0.0367 s, about 35 characters. Each "sir off" adds 22 to departing,
	  // and the loop stops after at most 1000 sends.
	  double spooled = departing / ((double)this.pck_rs232parm.getParms().baud / 10);
	  if (spooled > 1.1 / this.infoFrameRate(state))
	    break;
	  departing += this.send(out, sir);
	  }

	// Long integration is switched off before the shutter value, scaled by 1000 and rounded, is
	// sent.
	this.send(out, "sli off");
	this.send(out, "sst " + Integer.toString(IntX.round(state.shutter * 1000.0)));
	}
      if (state.exposeMode == 'i')
	{
	this.send(out, "sst off");
	// The long integration value is only rounded, with no scaling, matching how camDownloadState
	// parses gli.
	this.send(out, "sli " + Integer.toString(IntX.round(state.longIntegration)));
	}
      }

    // The superclass's return value is returned; departing is not part of the result.
    return super.camUploadState(out, state, prev);
    }

  /**
   * Reads every setting back from the camera. A malformed reply to a required query throws
   * SerialControlException -15, while the defect and flat field queries are tried only when their
   * flags are set and their errors are ignored.
   */
  @Override
  protected void camDownloadState(CameraState ltstate) throws SerialControlException
    {
    ImperxLynxState state = (ImperxLynxState)ltstate;

    String reply;

    int[] array;

    state.bitDepth = this.queryInt("gbd");

    // Only 'w', 'n' and 'b' are accepted; any other first character, including 'c', leaves the
    // horizontal mode unchanged.
    reply = this.query("ghm").trim();
    if (reply.length() >= 1)
      {
      switch (reply.charAt(0))
	{
	case 'w':
	case 'n':
	case 'b':
	  state.horzMode = reply.charAt(0);
	  break;
	}
      }
    reply = this.query("gvm").trim();
    if (reply.length() >= 1)
      {
      switch (reply.charAt(0))
	{
	case 'w':
	case 'n':
	case 'b':
	  state.vertMode = reply.charAt(0);
	  break;
	}
      }

    // Converts the 1-based inclusive window back: "1 1600" gives left 0 and width 1600 - 1 + 1 =
    // 1600.
    array = this.queryInt2("ghw");
    int left = array[0];
    int right = array[1];
    array = this.queryInt2("gvw");
    int top = array[0];
    int bottom = array[1];
    state.aoiLeft = left - 1;
    state.aoiWidth = right - left + 1;
    state.aoiTop = top - 1;
    state.aoiHeight = bottom - top + 1;

    // Any reply containing ON, in any case, counts as enabled; anything else is taken as off, with
    // no error.
    state.channelMode = (this.query("gdm").toUpperCase().indexOf("ON") >= 0) ? 2 : 1;

    state.noiseCorrection = (this.query("gnc").toUpperCase().indexOf("ON") >= 0) ? 1 : 0;
    state.imageNegative = (this.query("gni").toUpperCase().indexOf("ON") >= 0) ? 1 : 0;
    state.imageReverse = (this.query("gir").toUpperCase().indexOf("ON") >= 0) ? 1 : 0;
    // gci ON maps to Pulse Width (112), anything else to Programmed (101), mirroring the sci
    // command.
    state.CC1PulseWidth = (this.query("gci").toUpperCase().indexOf("ON") >= 0) ? 112 : 101;

    reply = this.query("gtm");
    try
      {
      if (reply.toUpperCase().indexOf("OFF") >= 0)
	state.testPattern = 0;
      else
	state.testPattern = Integer.parseInt(reply.trim());
      }
    catch (NumberFormatException e)
      {
      throw new SerialControlException(-15, this.errorMessage(SerialControlException.mesgBadResponse, "gtm", reply));
      }
    // Gains are parsed with the "dB" suffix removed, and the ganged gain and offset are recomputed
    // from the channels, as setStateConstraints does for a channel edit.
    state.gain[0] = this.queryDbl("gag 1", "dB");
    state.gain[1] = this.queryDbl("gag 2", "dB");
    state.gaingang = DoubleX.setGangValuesAsMin(state.gaingang, state.gain, this.mingain, this.maxgain, false);
    state.offset[0] = this.queryInt("gao 1");
    state.offset[1] = this.queryInt("gao 2");
    state.offsetgang = IntX.setGangValuesAsMin(state.offsetgang, state.offset, this.minoffset, this.maxoffset, false);

    // Source comes from the reply's prefix (OFF, CC, ET) and mode from its last character (S, F,
    // D); a reply matching none of these leaves the previous value.
    reply = this.query("gtr").trim();
    if (reply.toUpperCase().startsWith("OFF"))
      state.triggerSource = 102;
    if (reply.toUpperCase().startsWith("CC"))
      state.triggerSource = 99;
    if (reply.toUpperCase().startsWith("ET"))
      state.triggerSource = 120;
    if (reply.toUpperCase().endsWith("S"))
      state.triggerMode = 's';
    if (reply.toUpperCase().endsWith("F"))
      state.triggerMode = 102;
    if (reply.toUpperCase().endsWith("D"))
      state.triggerMode = 100;
    state.triggerDuration = this.queryInt("gtd");

    reply = this.query("glt");
    try
      {
      if (reply.toUpperCase().startsWith("OFF"))
	state.lutMode = 0;
      else
	state.lutMode = Integer.parseInt(reply.trim());
      }
    catch (NumberFormatException e)
      {
      throw new SerialControlException(-15, this.errorMessage(SerialControlException.mesgBadResponse, "glt", reply));
      }

    // Shutter takes precedence: if gst is not OFF the mode is 's' and gli is ignored; only when
    // both report OFF is the exposure mode 0.
    String shutter = this.query("gst");
    String long_integration = this.query("gli");

    if (shutter.toUpperCase().startsWith("OFF"))
      {
      if (long_integration.toUpperCase().startsWith("OFF"))
	{
	state.exposeMode = 0;
	}
      else
	{
	try
	  {
	  state.exposeMode = 'i';
	  // exposeMode is set before parsing, so a parse failure still throws, with the mode already
	  // changed in the state.
	  state.longIntegration = Integer.parseInt(long_integration.trim());
	  }
	catch (NumberFormatException e)
	  {
	  throw new SerialControlException(-15, this.errorMessage(SerialControlException.mesgBadResponse, "gli", long_integration));
	  }
	}
      }
    else
      {
      try
	{
	state.exposeMode = 's';
	// The gst reply is divided by 1000, the inverse of the scaling in camUploadState.
	state.shutter = Integer.parseInt(shutter.trim()) / 1000.0;
	}
      catch (NumberFormatException e)
	{
	throw new SerialControlException(-15, this.errorMessage(SerialControlException.mesgBadResponse, "gst", shutter));
	}
      }

    reply = this.query("gsp");
    try
      {
      if (reply.toUpperCase().startsWith("OFF"))
	state.strobeMode = 0;
      else
	{
	state.strobeMode = 1;
	state.strobePosition = Integer.parseInt(reply.trim()) / 1000.0;
	}
      }
    catch (NumberFormatException e)
      {
      throw new SerialControlException(-15, this.errorMessage(SerialControlException.mesgBadResponse, "gsp", reply));
      }

    reply = this.query("gfr");
    try
      {
      if (reply.toUpperCase().startsWith("OFF"))
	state.frameMode = 0;
      else
	{
	state.frameMode = 1;
	state.frameRate = Integer.parseInt(reply.trim());
	}
      }
    catch (NumberFormatException e)
      {
      throw new SerialControlException(-15, this.errorMessage(SerialControlException.mesgBadResponse, "gfr", reply));
      }

    // Pre-exposure and double exposure come back as integers scaled by 1000, the inverse of spe
    // and sde.
    state.preExposure = this.queryInt("gpe") / 1000.0;
    state.dblExposure = this.queryInt("gde") / 1000.0;

    // The flags are not changed here, so a failing gdc or gfc query simply leaves the previous
    // correction setting.
    try
      {
      if (state.hasDefectCorrect != 0)
	{
	reply = this.query("gdc");
	if (reply.toUpperCase().startsWith("OFF"))
	  state.defectCorrect = 0;
	else
	  state.defectCorrect = 1;
	}
      }
    catch (SerialControlException e)
      {
      }
    try
      {
      if (state.hasFlatfieldCorrect != 0)
	{
	reply = this.query("gfc");
	if (reply.toUpperCase().startsWith("OFF"))
	  state.flatfieldCorrect = 0;
	else
	  state.flatfieldCorrect = 1;
	}
      }
    catch (SerialControlException e)
      {
      }

    super.camDownloadState(state);
    }

  /**
   * Sends one command through send1 and applies the error policy. Errors with a code above -15
   * (such as -5 and -6), and while logging is on any error except -20, are posted to the error log
   * and count 0 bytes; all others are rethrown.
   */
  private int send(OutputStream out, String cmdStr) throws SerialControlException
    {
    try
      {
      return this.send1(out, cmdStr);
      }
    catch (SerialControlException e)
      {
      if (e.code > -15 || state.logging != 0 && e.code != -20)
	MuiSystem.theErrorLog.post(this, e);
      else
	throw e;
      }

    return 0;
    }

  /**
   * With an output stream the command and CRLF are written and no reply is read. With null, the
   * command goes through query, and the reply must start with OK; an ERROR reply mentioning the
   * maximum becomes -5, other ERROR replies -6, and anything else -15.
   */
  private int send1(OutputStream out, String cmdStr) throws SerialControlException
    {
    if (out != null)
      {
      try
	{
	out.write(StringX.getLowBytes(cmdStr + "\r\n"));
	}
      catch (IOException e)
	{
	throw new SerialControlException(-22, this.errorMessage(SerialControlException.mesgIO, e.getMessage()));
	}
      }
    else
      {
      String reply;
      reply = this.query(cmdStr);
      this.stupidpause();
      if (!reply.toUpperCase().startsWith("OK"))
	{
	if (reply.toUpperCase().startsWith("ERROR"))
	  {
	  // Spaces are removed and the reply lower-cased before matching, so differences in spacing or
	  // case in the camera's message still select code -5.
	  if (StringX.toNoSpace(reply.toLowerCase()).indexOf(StringX.toNoSpace("value is greater than maximum")) >= 0)
	    throw new SerialControlException(-5, this.errorMessage(SerialControlException.mesgNackRange, cmdStr, reply));
	  else
	    throw new SerialControlException(-6, this.errorMessage(SerialControlException.mesgNackError, cmdStr, reply));
	  }
	else
	  throw new SerialControlException(-15, this.errorMessage(SerialControlException.mesgBadResponse, cmdStr, reply));
	}
      }

    // Returns a byte estimate, not a measurement: the command length twice plus 8. "sbd 8" counts
    // 5 + 2 + 5 + 2 + 2 + 2 = 18.
    return cmdStr.length() + 2 + cmdStr.length() + 2 + 2 + 2;
    }

  /**
   * Parses a number, first cutting the reply at remove when that text appears after position 0:
   * "25.3C" with remove "C" parses as 25.3. A parse failure becomes SerialControlException -15
   * quoting the raw reply.
   */
  private double queryDbl(String cmdStr, String remove) throws SerialControlException
    {
    String recd = "";

    try
      {
      recd = this.query(cmdStr);
      String recd2 = recd.trim();
      if (remove != null && recd2.indexOf(remove) > 0)
	recd2 = recd2.substring(0, recd2.indexOf(remove));
      return Double.parseDouble(recd2);
      }
    catch (NumberFormatException e)
      {
      throw new SerialControlException(-15, this.errorMessage(SerialControlException.mesgBadResponse, cmdStr, recd));
      }
    }

  private int queryInt(String cmdStr) throws SerialControlException
    {
    String recd = "";

    try
      {
      recd = this.query(cmdStr);
      return Integer.parseInt(recd.trim());
      }
    catch (NumberFormatException e)
      {
      throw new SerialControlException(-15, this.errorMessage(SerialControlException.mesgBadResponse, cmdStr, recd));
      }
    }

  /**
   * Splits the reply at its first space into two integers, so "1 1600" gives {1, 1600}. No space,
   * a leading space or a parse failure all end in SerialControlException -15.
   */
  private int[] queryInt2(String cmdStr) throws SerialControlException
    {
    String recd = "";

    try
      {
      recd = this.query(cmdStr);
      int i = recd.indexOf(' ');
      if (i > 0)
	return new int[] { Integer.parseInt(recd.substring(0, i).trim()), Integer.parseInt(recd.substring(i).trim()) };
      }
    catch (NumberFormatException e)
      {
      }

    throw new SerialControlException(-15, this.errorMessage(SerialControlException.mesgBadResponse, cmdStr, recd));
    }

  /**
   * Default query: reply flattened to one line and a 1000 ms wait.
   */
  private String query(String querystr) throws SerialControlException
    {
    return this.query(querystr, false, 0);
    }

  /**
   * Discards pending input, sends querystr with CRLF, and polls until the received text contains
   * the "\r\n:" prompt or max(ttimeout, 1000) ms pass. The wait is 10 ms between polls for the
   * first 100 ms and 25 ms after that.
   */
  private String query(String querystr, boolean nobreakup, int ttimeout) throws SerialControlException
    {
    this.rs232.rcvPollAndQueue();
    this.rs232.rcvQueueRemoveAllElements();
    this.rs232.xmt(StringX.getLowBytes(querystr + "\r\n"));
    this.logXmt(querystr + "\r\n");

    long tref = System.currentTimeMillis();

    while (tref + Math.max(ttimeout, 1000) > System.currentTimeMillis())
      {
      this.rs232.rcvPollAndQueue();
      this.rs232.rcvMergeElements();
      if (this.rs232.rcvHasString("\r\n:"))
        break;
      this.rs232.sleep(System.currentTimeMillis() - tref < 100 ? 10 : 25);

      if (this.pan_status != null)
        this.pan_status.tickle();
      }

    this.rs232.rcvMergeElements();
    // No bytes at all gives code -20 (no response), which send rethrows even while logging is on.
    if (this.rs232.rcvQueueSize() == 0)
      throw new SerialControlException(-20, this.errorMessage(SerialControlException.mesgNoResponse, querystr));

    String recd = new String(this.rs232.rcvQueueElementAt(0));
    this.logRcv(recd);

    // replace terminal escape sequences with line breaks
    String text = recd;
    int escape;
    // Each ESC followed by '[' is treated as a 6-character sequence and replaced with CRLF; the
    // loop stops if fewer than 6 characters remain from the ESC.
    while ((escape = text.indexOf((char)27)) >= 0 && text.length() > escape + 1 && text.charAt(escape + 1) == '[')
      {
      if (text.length() > escape + 5)
        text = text.substring(0, escape) + "\r\n" + text.substring(escape + 6);
      else
        break;
      }

    // Everything up to the first '\n' is dropped. For received text "x\r\n8\r\n:" the rest is
    // "8\r\n:", which ends with the prompt and yields "8".
    if (text.indexOf('\n') >= 0)
      {
      text = text.substring(text.indexOf('\n') + 1);
      if (text.trim().endsWith("\r\n:"))
        {
        // With nobreakup only the final ':' is dropped and inner line breaks survive for callers
        // that split lines; otherwise the 3-character prompt is cut and every CR and LF removed.
        if (nobreakup)
          return text.trim().substring(0, text.trim().length() - 1);

        return StringX.removeChar(StringX.removeChar(text.trim().substring(0, text.trim().length() - 3), '\r'), '\n');
        }
      }

    // Reached when no '\n' is present or the text does not end in the prompt.
    throw new SerialControlException(-15, this.errorMessage(SerialControlException.mesgBadResponse, querystr, recd));
    }

  /**
   * Sends each CRLF-terminated line as a separate command through send with no stream, so each
   * must get an OK reply. The loop stops at the first empty line (index 0) and drops any text
   * after the last CRLF.
   */
  @Override
  protected boolean camUploadDataStream(byte[] ubody) throws SerialControlException
    {
    String s = new String(ubody);
    int i;
    while ((i = s.indexOf("\r\n")) > 0)
      {
      this.send(null, s.substring(0, i));
      s = s.substring(i + 2, s.length());
      }

    return true;
    }

  /**
   * Always returns 0.
   */
  public int getUploadDataPause()
    {
    ImperxLynxState state = (ImperxLynxState)this.state;

    return 0;
    }

  /**
   * A card change only refreshes the enabled states, which also shows or hides the exposure box.
   * An input widget's value is read into the state before the inherited handling runs.
   */
  @Override
  public void muiAction(Object source, Object event, Object data)
    {
    if (source == this.card)
      {
      setMuiDisable(this.state);
      return;
      }

    if (source instanceof MuiInput)
      this.getMuiInput(source);

    super.muiAction1(source, event);
    }

  /**
   * Returns without action when refstate equals the held state; otherwise calls copy with refstate
   * and the held state, then applies the held state through setCameraState.
   */
  public void setState(ImperxLynxState refstate)
    {
    if (this.state.equals(refstate))
      return;

    refstate.copy(refstate, this.state);

    super.setCameraState(this.state);
    }

  /**
   * Returns the result of clone() on the held state rather than the held object itself.
   */
  public ImperxLynxState getState()
    {
    return (ImperxLynxState)this.state.clone();
    }

  /**
   * Returns the per-model line time used in infoFrameRate, chosen by tap mode and, on the VGA210L,
   * by center mode; an unrecognized model returns 0.0.
   */
  public double infoLinePeriod(ImperxLynxState state)
    {
    if (this.isLynx2M30L)
      {
      if (state.channelMode == 1)
        return 45.18;
      else
        return 24.7;
      }
    else if (this.isLynx2M30HL)
      {
      if (state.channelMode == 1)
        return 0.0;
      else
        return 0.0;
      }
    else if (this.isLynx1M48L)
      {
      if (state.channelMode == 1)
        return 33.1;
      else
        return 20.3;
      }
    else if (this.isLynx4M15L)
      {
      if (state.channelMode == 1)
        return 57380.0;
      else
        return 30800.0;
      }
    else if (this.isLynx210L)
      {
      if (state.horzMode == 'c')
	{
	if (state.channelMode == 1)
	  return 6.73;
	else
	  return 3.6;
	}
      else
	{
	if (state.channelMode == 1)
	  return 18.38;
	else
	  return 6.73;
	}
      }
    else if (this.isLynx120L)
      {
      return 18.38;
      }
    else if (this.isLynx11M5L)
      {
      if (state.channelMode == 1)
	return 152.82;
      else
	return 80.14;
      }
    else if (this.isLynx16M3L)
      {
      if (state.channelMode == 1)
	return 190.10;
      else
	return 101.20;
      }
    else
      return 0.0;
    }

  /**
   * Estimates frames per second as 1 / (overhead + blanking + lines x line time), with per-model
   * constants in seconds. Example: a 2M30L in dual tap with aoiHeight 1200 has 1202 lines and 4e-6
   * x 12 blanking, giving 0.0297994 s, about 33.56 fps.
   */
  public double infoFrameRate(ImperxLynxState state)
    {
    // The line count is two more than the AOI height.
    int real_height = state.aoiHeight + 1;
    real_height += 1;

    if (this.isLynx2M30L)
      {
      double overhead_time;
      double line_time;
      if (state.channelMode == 1)
        {
        overhead_time = 82.0 * 1e-6;
        line_time = 45.18 * 1e-6;
        }
      else
        {
        overhead_time = 62.0 * 1e-6;
        line_time = 24.70 * 1e-6;
        }
      // With vertical binning the count becomes (aoiHeight + 3) / 2 in integer division, so 1200
      // lines count as 601.
      if (state.vertMode == 'b')
        real_height = (state.aoiHeight + 1 + 2) / 2;
      // Blanking shrinks as the AOI grows: each line below 1214 adds 4 microseconds.
      double blanking_time = 4.0 * 1e-6 * (1214 - real_height);
      double frame_time = overhead_time + blanking_time + real_height * line_time;
      return 1.0 / frame_time;
      }
    else if (this.isLynx2M30HL)
      {
      // The 2M30HL uses fixed rates, 32 fps single tap and 60 fps dual, whatever the AOI.
      double frame_rate;
      if (state.channelMode == 1)
        frame_rate = 32;
      else
        frame_rate = 60;
      return frame_rate;
      }
    else if (this.isLynx1M48L)
      {
      double overhead_time;
      double line_time;
      if (state.channelMode == 1)
        {
        overhead_time = 60.9 * 1e-6;
        line_time = 31.1 * 1e-6;
        }
      else
        {
        overhead_time = 60.9 * 1e-6;
        line_time = 20.3 * 1e-6;
        }
      if (state.vertMode == 'b')
        real_height = (state.aoiHeight + 1 + 2) / 2;
      double blanking_time = 7.2 * 1e-6 * (1010 - real_height);
      double frame_time = overhead_time + blanking_time + real_height * line_time;
      return 1.0 / frame_time;
      }
    else if (this.isLynx4M15L)
      {
      double overhead_time;
      double line_time;
      if (state.channelMode == 1)
        {
        overhead_time = 121.1 * 1e-6;
        line_time = 57.38 * 1e-6;
        }
      else
        {
        overhead_time = 95.7 * 1e-6;
        line_time = 30.80 * 1e-6;
        }
      if (state.vertMode == 'b')
        real_height = (state.aoiHeight + 1 + 2) / 2;
      double blanking_time = 4.0 * 1e-6 * (2072 - real_height);
      double frame_time = overhead_time + blanking_time + real_height * line_time;
      return 1.0 / frame_time;
      }
    else if (this.isLynx210L)
      {
      double overhead_time = 35.35 * 1e-6;
      double line_time;
      double blanking_time;

      if (state.channelMode == 1)
        line_time = 18.38 * 1e-6;
      else
        line_time = 9.7 * 1e-6;

      // Center mode on the VGA210L replaces the line time chosen just above with a shorter one.
      if (state.horzMode == 'c')
        {
        if (state.channelMode == 1)
          line_time = 6.73 * 1e-6;
        else
          line_time = 3.6 * 1e-6;
        }

      if (state.vertMode == 'b')
        real_height = (state.aoiHeight + 1 + 2) / 2;
      blanking_time = 0.7 * 1e-6 * (492 - real_height);
      double frame_time = overhead_time + blanking_time + real_height * line_time;
      return 1.0 / frame_time;
      }
    else if (this.isLynx120L)
      {
      double overhead_time = 35.35 * 1e-6;
      double line_time = 18.38 * 1e-6;
      double blanking_time;

      if (state.vertMode == 'b')
        real_height = (state.aoiHeight + 1 + 2) / 2;
      blanking_time = 0.7 * 1e-6 * (492 - real_height);
      double frame_time = overhead_time + blanking_time + real_height * line_time;
      return 1.0 / frame_time;
      }
    else if (this.isLynx11M5L)
      {
      double overhead_time;
      double line_time;
      if (state.channelMode == 1)
        {
        overhead_time = 282.14 * 1e-6;
        line_time = 152.82 * 1e-6;
        }
      else
        {
        overhead_time = 206.07 * 1e-6;
        line_time = 80.14 * 1e-6;
        }
      if (state.vertMode == 'b')
        real_height = (state.aoiHeight + 1 + 2) / 2;
      double blanking_time = 10.5 * 1e-6 * (2720 - real_height);
      double frame_time = overhead_time + blanking_time + real_height * line_time;
      return 1.0 / frame_time;
      }
    else if (this.isLynx16M3L)
      {
      double overhead_time;
      double line_time;
      if (state.channelMode == 1)
        {
        overhead_time = 695.2 * 1e-6;
        line_time = 190.1 * 1e-6;
        }
      else
        {
        overhead_time = 695.2 * 1e-6;
        line_time = 101.2 * 1e-6;
        }
      if (state.vertMode == 'b')
        real_height = (state.aoiHeight + 1 + 2) / 2;
      double blanking_time = 12.0 * 1e-6 * (3324 - real_height);
      double frame_time = overhead_time + blanking_time + real_height * line_time;
      return 1.0 / frame_time;
      }
    else
      return 0;
    }

  }
