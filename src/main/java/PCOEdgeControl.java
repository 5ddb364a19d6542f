/*
 * Builds a Swing control panel for a camera driven over RS-232 and moves settings between its
 * controls, a PCOEdgeState, and the camera's binary protocol. The constructor binds each control
 * to a state field through a Ref var and lays the controls out in tabbed cards. getMuiInput and
 * setMuiInput copy values between controls and state, while setMuiConstraints, setStateConstraints
 * and setMuiConfiguration clamp values and rebuild choice lists from the capabilities the camera
 * reported. camDownloadID and camDownloadState fill the state from query replies, and
 * camUploadState sends only the groups of settings that differ from a previous state. Commands and
 * queries share one little-endian frame layout, a two-byte code, a two-byte total length, the
 * arguments and a one-byte additive checksum, and without an output stream each one waits up to
 * state.timeout milliseconds for the camera's reply.
 */
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Camera Control Panel for the PCOEdge Pluggable Camera.
 *
 * <p>
 * This class provides a visual interface for managing and controlling a PCOEdge camera over RS-232.
 * It includes configuration, timing, and processing adjustments.
 * </p>
 *
 */
class PCOEdgeControl extends CameraControlRS232
{
  // PCO Specific Muis.
  MuiFlip flp_panexp;
  MuiCard card;
  MuiNumInput ni_camType;
  MuiNumInput ni_camSubType;
  MuiNumInput ni_sensorType;
  MuiNumInput ni_sensorSubType;
  MuiNumInput ni_camSerNo;
  MuiNumInput ni_camHWVersion;
  MuiNumInput ni_camFWVersion;
  MuiNumInput ni_camIntType;
  MuiListInput lst_pixelClock;
  MuiGOnInput gon_ccLines;
  MuiListInput lst_dataFormat;
  MuiGOnInput gon_dataXmt;
  MuiTextInput[] txt_lutDescriptor;
  MuiNumInput ni_camHorzRes;
  MuiNumInput ni_camVertRes;
  MuiNumInput ni_camHorzResExt;
  MuiNumInput ni_camVertResExt;
  MuiNumInput ni_camDynResolution;
  MuiNumInput ni_camPixRate1, ni_camPixRate2, ni_camPixRate3, ni_camPixRate4;
  MuiNumInput ni_camConvFactor1, ni_camConvFactor2, ni_camConvFactor3, ni_camConvFactor4;
  MuiNumInput ni_camIRMode;
  MuiNumInput ni_camHealthWarn, ni_camHealthErrs, ni_camHealthStat;
  MuiNumInput ni_camADCs;
  MuiNumInput ni_camColor;
  MuiNumInput ni_camColorType;
  MuiNumInput ni_ioPorts;
  MuiNumInput ni_ccdTemp, ni_camTemp, ni_psTemp;
  MuiNumInput ni_camCoolMin, ni_camCoolMax, ni_camCoolDflt;
  MuiNumInput ni_coolSetpoint;
  MuiNumInput ni_timeBaseDelay;
  MuiNumInput ni_timeBaseExp;
  MuiNumInput ni_maxBinH, ni_maxBinV;
  MuiListInput lst_stepBinH, lst_stepBinV;
  MuiNumInput ni_stepAoiH, ni_stepAoiV;
  MuiNumInput ni_camGeneralCaps;
  MuiGOnInput gon_camGeneralCaps;
  MuiNumInput ni_minExposure, ni_maxExposure;
  MuiNumInput ni_minDelay, ni_maxDelay;
  MuiNumInput ni_delay;
  MuiNumInput ni_exposure;
  MuiOnBtnInput on_recordState;
  MuiNumInput ni_aoiTop;
  MuiNumInput ni_aoiWidth;
  MuiNumInput ni_aoiLeft;
  MuiNumInput ni_aoiHeight;
  MuiNumInput ni_hsub;
  MuiNumInput ni_vsub;
  MuiListInput lst_trigMode;
  MuiListInput lst_fastTiming;
  MuiListInput lst_offsetMode;
  MuiListInput lst_pixelRate;
  MuiListInput lst_convFactor;
  MuiNumInput ni_adcOperation;
  MuiListInput lst_hotPixelMode;
  MuiListInput lst_pseudoHotPixel;
  MuiListInput lst_noiseFilter;
  MuiListInput lst_sensorFormat;
  MuiListInput lst_lut;
  MuiNumInput ni_lutOffset;
  MuiOnInput on_recordAuto;
  MuiTextInput[][] txt_ioSignalName;
  MuiListInput[] lst_ioSignalEnable;
  MuiListInput[] lst_ioSignalOutput;
  MuiListInput[] lst_ioSignalType;
  MuiListInput[] lst_ioSignalClass;
  MuiListInput[] lst_ioSignalPol;
  MuiListInput[] lst_ioSignalFilter;
  MuiListInput[] lst_ioSignalSelect;

  /**
   * Constructor for the control panel. It creates a new panel.
   *
   * <p>
   * The constructor initializes a user interface with muis (graphical user interface components)
   * for managing and controlling a PCOEdge camera over RS-232. It sets up tabbed panels for port
   * configuration, exposure settings, scaling options, and more.
   * </p>
   *
   * @param parent An object that implements the Inputee interface.
   * @param parms The camera state object that the controls are bound to.
   * @param parms0 The serial control parameters (RS-232) for communication.
   * @param name The default name used in channel lists.
   * @param label The label used to identify the control panel.
   * @param manager The serial control manager.
   * @param flags Bitwise flags for specifying behaviors; bit 0x2000 suppresses
   *     <code>showAndTell()</code>.
   *
   * @see PCOEdgeState
   */
  public PCOEdgeControl(
      MuiInputee parent,
      PCOEdgeState parms,
      SerialControlParms parms0,
      String name,
      String label,
      SerialControl manager,
      int flags)
  {
    // The base class is constructed before the serial defaults below are written, which is what
    // lets the constructor use pck_rs232parm, a field it does not declare itself, a few lines
    // further down. The values 14527 and the empty string are passed through unchanged, and what
    // they mean is decided by the base class.
    super(parent, parms, name, parms0, 14527, "", manager);

    // Default serial port settings.
    parms0.baud = 9600;
    parms0.bits = 8;
    parms0.parity = 110;
    parms0.stopbits = 10;
    parms0.flow = 0;
    // setParms runs only after all five port fields have been assigned, so the port editor starts
    // out showing these values rather than whatever parms0 held when it was passed in. Baud rate,
    // data bits and the other three fields are overwritten on every construction, whatever the
    // caller had put into parms0 beforehand.
    pck_rs232parm.setParms(parms0);

    //
    // Custom MUI controls for PCO Edge camera setup.
    //
    MoiFrases frases = new MoiFrases(getClass());
    // These four strings are joined, two spaces apart, into every tooltip. idStatusTip goes on
    // values the camera reports about itself, statusTip goes on the health and temperature values
    // that camStatus refreshes, and propTip goes on the settings the user adjusts as well as on
    // the read-only capability and line groups.
    String idStatusTip = "Identification, as reported by the camera.";
    String statusTip = "Status, as reported by the camera.";
    String referTip = "See the PCO Edge camera's manual for more information.";
    String propTip = "Adjustment of the camera's operating mode.";

    // Identification controls
    ni_camType = new MuiNumInput(this, frases, "Camera Type",
        null /*tip*/, new RefIntVar(parms.camType),
        null /*constraint*/, new MoiStrLong(16), null /*inc-dec*/,
        MuiStyle.intWidth, false/*fix*/, 3);

    // The identification inputs are built with MoiStrLong(16), while the resolution, binning and
    // count inputs further down use MoiStrLong(10). None of these identification values is read
    // back by getMuiInput. They change only when setMuiInput copies in what camDownloadID stored,
    // so editing them on screen would never reach the camera.
    ni_camSubType = new MuiNumInput(this, frases, "Camera Sub Type",
        null /*tip*/, new RefIntVar(parms.camSubType),
        null /*constraint*/, new MoiStrLong(16), null /*inc-dec*/,
        MuiStyle.intWidth, false/*fix*/, 3);

    ni_sensorType = new MuiNumInput(this, frases, "Sensor Type",
        null /*tip*/, new RefIntVar(parms.sensorType),
        null /*constraint*/, new MoiStrLong(16), null /*inc-dec*/,
        MuiStyle.intWidth, false/*fix*/, 3);

    ni_sensorSubType = new MuiNumInput(this, frases, "Sensor Sub Type",
        null /*tip*/, new RefIntVar(parms.sensorSubType),
        null /*constraint*/, new MoiStrLong(16), null /*inc-dec*/,
        MuiStyle.intWidth, false/*fix*/, 3);

    // Serial number and both version fields are bound through RefLongVar rather than RefIntVar
    // because camDownloadID fills them with readUInt32LE. That method returns a long, so a 32-bit
    // value of 2^31 or more stays positive instead of wrapping to a negative int.
    ni_camSerNo = new MuiNumInput(this, frases, "Camera Serial #",
        null /*tip*/, new RefLongVar(parms.camSerNo),
        null /*constraint*/, new MoiStrLong(16), null /*inc-dec*/,
        MuiStyle.intWidth, false/*fix*/, 3);

    ni_camHWVersion = new MuiNumInput(this, frases, "Hardware Version",
        null /*tip*/, new RefLongVar(parms.camHWVersion),
        null /*constraint*/, new MoiStrLong(16), null /*inc-dec*/,
        MuiStyle.intWidth, false/*fix*/, 3);

    ni_camFWVersion = new MuiNumInput(this, frases, "Firmware Version",
        null /*tip*/, new RefLongVar(parms.camFWVersion),
        null /*constraint*/, new MoiStrLong(16), null /*inc-dec*/,
        MuiStyle.intWidth, false/*fix*/, 3);

    ni_camIntType = new MuiNumInput(this, frases, "Interface Type",
        null /*tip*/, new RefIntVar(parms.camIntType),
        null /*constraint*/, new MoiStrLong(16), null /*inc-dec*/,
        MuiStyle.intWidth, false/*fix*/, 3);
    // Each control was created with a null tip argument, so the tooltips are attached here
    // afterwards, each one made from the shared strings defined above.
    ni_camType.setTip(frases, idStatusTip + "  " + referTip);
    ni_camSubType.setTip(frases, idStatusTip + "  " + referTip);

    ni_sensorType.setTip(frases, idStatusTip + "  " + referTip);
    ni_sensorSubType.setTip(frases, idStatusTip + "  " + referTip);
    ni_camSerNo.setTip(frases, idStatusTip + "  " + referTip);

    ni_camHWVersion.setTip(frases, idStatusTip + "  " + referTip);
    ni_camFWVersion.setTip(frases, idStatusTip + "  " + referTip);
    ni_camIntType.setTip(frases, idStatusTip + "  " + referTip);

    // Sensor capability controls
    ni_camHorzRes = new MuiNumInput(this, frases, "Horz. Res. Std.",
        null /*tip*/, new RefIntVar(parms.camHorzRes),
        null /*constraint*/, new MoiStrLong(10), null /*inc-dec*/,
        MuiStyle.intWidth, false/*fix*/, 3);

    ni_camVertRes = new MuiNumInput(this, frases, "Vert. Res. Std.",
        null /*tip*/, new RefIntVar(parms.camVertRes),
        null /*constraint*/, new MoiStrLong(10), null /*inc-dec*/,
        MuiStyle.intWidth, false/*fix*/, 3);

    ni_camHorzResExt = new MuiNumInput(this, frases, "Horz. Res. Ext.",
        null /*tip*/, new RefIntVar(parms.camHorzResExt),
        null /*constraint*/, new MoiStrLong(10), null /*inc-dec*/,
        MuiStyle.intWidth, false/*fix*/, 3);

    ni_camVertResExt = new MuiNumInput(this, frases, "Vert. Res. Ext.",
        null /*tip*/, new RefIntVar(parms.camVertResExt),
        null /*constraint*/, new MoiStrLong(10), null /*inc-dec*/,
        MuiStyle.intWidth, false/*fix*/, 3);

    // camDownloadID reads the dynamic resolution as a 16-bit word at offset 12 of the sensor
    // description reply. The word is stored unchanged and shown with the "bits" unit added just
    // below.
    ni_camDynResolution = new MuiNumInput(this, frases, "Dynamic Resolution",
        null /*tip*/, new RefIntVar(parms.camDynResolution),
        null /*constraint*/, new MoiStrLong(10), null /*inc-dec*/,
        MuiStyle.intWidth, false/*fix*/, 3);

    ni_camDynResolution.setUnits(frases, "bits");

    // The four pixel rate inputs show the 32-bit rates from the sensor description reply, in the
    // units that reply gives. setMuiConfiguration turns only the nonzero ones into lst_pixelRate
    // items with values 1 to 4. camUploadState later sends the rate matching the chosen index,
    // rounded to an int, and camDownloadState maps a reported rate back to its index.
    ni_camPixRate1 = new MuiNumInput(this, frases, "Pixel Rate 1",
        null /*tip*/, new RefDblVar(parms.camPixRate1),
        null /*constraint*/, new MoiStrDblFreq(102, 3, MuiStyle.intWidth,
            1572864, 1024 * 1024, 256 * 1024) /*stringer*/,
        null /*inc-dec*/, MuiStyle.intWidth, false/*fix*/,
        3);

    ni_camPixRate2 = new MuiNumInput(this, frases, "Pixel Rate 2",
        null /*tip*/, new RefDblVar(parms.camPixRate2),
        null /*constraint*/, new MoiStrDblFreq(102, 3, MuiStyle.intWidth,
            1572864, 1024 * 1024, 256 * 1024) /*stringer*/,
        null /*inc-dec*/, MuiStyle.intWidth, false/*fix*/,
        3);

    ni_camPixRate3 = new MuiNumInput(this, frases, "Pixel Rate 3",
        null /*tip*/, new RefDblVar(parms.camPixRate3),
        null /*constraint*/, new MoiStrDblFreq(102, 3, MuiStyle.intWidth,
            1572864, 1024 * 1024, 256 * 1024) /*stringer*/,
        null /*inc-dec*/, MuiStyle.intWidth, false/*fix*/,
        3);

    ni_camPixRate4 = new MuiNumInput(this, frases, "Pixel Rate 4",
        null /*tip*/, new RefDblVar(parms.camPixRate4),
        null /*constraint*/, new MoiStrDblFreq(102, 3, MuiStyle.intWidth,
            1572864, 1024 * 1024, 256 * 1024) /*stringer*/,
        null /*inc-dec*/, MuiStyle.intWidth, false/*fix*/,
        3);

    // Each conversion factor holds the raw 16-bit reply word divided by 100.0, so a raw 46 is
    // shown as 0.46 electrons/count. camUploadState multiplies by 100.0 and rounds, which sends 46
    // back again, and camDownloadState compares replies against that same rounded product when it
    // picks an index.
    ni_camConvFactor1 = new MuiNumInput(this, frases, "Conversion Factor 1",
        null /*tip*/, new RefDblVar(parms.camConvFactor1),
        null /*constraint*/, new MoiStrDbl(102, 2, MuiStyle.intWidth)/*stringer*/,
        null /*inc-dec*/, MuiStyle.intWidth, false/*fix*/,
        3);

    ni_camConvFactor2 = new MuiNumInput(this, frases, "Conversion Factor 2",
        null /*tip*/, new RefDblVar(parms.camConvFactor2),
        null /*constraint*/, new MoiStrDbl(102, 2, MuiStyle.intWidth)/*stringer*/,
        null /*inc-dec*/, MuiStyle.intWidth, false/*fix*/,
        3);

    ni_camConvFactor3 = new MuiNumInput(this, frases, "Conversion Factor 3",
        null /*tip*/, new RefDblVar(parms.camConvFactor3),
        null /*constraint*/, new MoiStrDbl(102, 2, MuiStyle.intWidth)/*stringer*/,
        null /*inc-dec*/, MuiStyle.intWidth, false/*fix*/,
        3);

    ni_camConvFactor4 = new MuiNumInput(this, frases, "Conversion Factor 4",
        null /*tip*/, new RefDblVar(parms.camConvFactor4),
        null /*constraint*/, new MoiStrDbl(102, 2, MuiStyle.intWidth)/*stringer*/,
        null /*inc-dec*/, MuiStyle.intWidth, false/*fix*/,
        3);

    ni_camConvFactor1.setUnits(frases, "electrons/count");
    ni_camConvFactor2.setUnits(frases, "electrons/count");
    ni_camConvFactor3.setUnits(frases, "electrons/count");
    ni_camConvFactor4.setUnits(frases, "electrons/count");

    // The IR mode is a plain 16-bit word taken from offset 52 of the sensor description reply. It
    // is displayed for information only and is never sent back to the camera.
    ni_camIRMode = new MuiNumInput(this, frases, "IR Sensitivity Mode",
        null /*tip*/, new RefIntVar(parms.camIRMode),
        null /*constraint*/, new MoiStrLong(10), null /*inc-dec*/,
        MuiStyle.intWidth, false/*fix*/, 3);

    ni_camHorzRes.setTip(frases, idStatusTip + "  " + referTip);
    ni_camVertRes.setTip(frases, idStatusTip + "  " + referTip);

    ni_camHorzResExt.setTip(frases, idStatusTip + "  " + referTip);
    ni_camVertResExt.setTip(frases, idStatusTip + "  " + referTip);

    ni_camDynResolution.setTip(frases, idStatusTip + "  " + referTip);
    ni_camPixRate1.setTip(frases, idStatusTip + "  " + referTip);

    ni_camPixRate2.setTip(frases, idStatusTip + "  " + referTip);
    ni_camPixRate3.setTip(frases, idStatusTip + "  " + referTip);
    ni_camPixRate4.setTip(frases, idStatusTip + "  " + referTip);
    ni_camConvFactor1.setTip(frases, idStatusTip + "  " + referTip);
    ni_camConvFactor2.setTip(frases, idStatusTip + "  " + referTip);
    ni_camConvFactor3.setTip(frases, idStatusTip + "  " + referTip);
    ni_camConvFactor4.setTip(frases, idStatusTip + "  " + referTip);

    ni_camIRMode.setTip(frases, idStatusTip + "  " + referTip);

    // Health status controls
    ni_camHealthWarn = new MuiNumInput(this, frases, "Health Warnings",
        null/*tip*/, new RefLongVar(parms.camHealthWarn),
        null /*constraint*/, new MoiStrLong(16, -1, true)/*stringer*/,
        null /*inc-dec*/, MuiStyle.intWidth, false/*fix*/,
        11);

    // The three health words are RefLongVar because camStatus fills them from a 12-byte reply with
    // readUInt32LE: warnings at offset 0, errors at 4 and status at 8. Like the temperature inputs
    // below, they end with the argument 11 rather than the 3 given to the identification fields.
    ni_camHealthErrs = new MuiNumInput(this, frases, "Health Errors",
        null/*tip*/, new RefLongVar(parms.camHealthErrs),
        null /*constraint*/, new MoiStrLong(16, -1, true)/*stringer*/,
        null /*inc-dec*/, MuiStyle.intWidth, false/*fix*/,
        11);

    ni_camHealthStat = new MuiNumInput(this, frases, "Health Status",
        null/*tip*/, new RefLongVar(parms.camHealthStat),
        null /*constraint*/, new MoiStrLong(16, -1, true)/*stringer*/,
        null /*inc-dec*/, MuiStyle.intWidth, false/*fix*/,
        11);

    ni_camHealthWarn.setTip(frases, statusTip + "  " + referTip);
    ni_camHealthErrs.setTip(frases, statusTip + "  " + referTip);
    ni_camHealthStat.setTip(frases, statusTip + "  " + referTip);

    // Status updated controls
    ni_ccdTemp = new MuiNumInput(this, frases, "CCD Temp.",
        null /*tip*/, new RefDblVar(parms.ccdTemp), null /*constraint*/,
        new MoiStrDblTemp(1, MuiStyle.intWidth, 1) /*stringer*/,
        null /*inc-dec*/, MuiStyle.intWidth, false/*fix*/,
        11);

    // Each temperature is stored in degrees as one tenth of a signed 16-bit raw word. For example,
    // a raw word of 0xFF38 sign-extends to -200 and is shown as -20.0, while a raw word of 0x0190
    // gives 40.0.
    ni_camTemp = new MuiNumInput(this, frases, "Camera Temp.",
        null /*tip*/, new RefDblVar(parms.camTemp), null /*constraint*/,
        new MoiStrDblTemp(1, MuiStyle.intWidth, 1) /*stringer*/,
        null /*inc-dec*/, MuiStyle.intWidth, false/*fix*/,
        11);

    ni_psTemp = new MuiNumInput(this, frases, "P.S. Temp.",
        null /*tip*/, new RefDblVar(parms.psTemp), null /*constraint*/,
        new MoiStrDblTemp(1, MuiStyle.intWidth, 1) /*stringer*/,
        null /*inc-dec*/, MuiStyle.intWidth, false/*fix*/,
        11);

    // The cooling limits are whole signed values read from offsets 96, 98 and 100 of the sensor
    // description reply. When both min and max are zero, setMuiConfiguration pins the setpoint
    // range to 0..0, setMuiDisable disables the setpoint input, and camUploadState never sends a
    // setpoint.
    ni_camCoolMin = new MuiNumInput(this, frases, "Cooling Setpoint Min",
        null /*tip*/, new RefDblVar(parms.camCoolMin), null /*constraint*/,
        new MoiStrDblTemp(1, MuiStyle.intWidth, 1) /*stringer*/,
        null /*inc-dec*/, MuiStyle.intWidth, false/*fix*/,
        3);

    ni_camCoolMax = new MuiNumInput(this, frases, "Cooling Setpoint Max",
        null /*tip*/, new RefDblVar(parms.camCoolMax), null /*constraint*/,
        new MoiStrDblTemp(1, MuiStyle.intWidth, 1) /*stringer*/,
        null /*inc-dec*/, MuiStyle.intWidth, false/*fix*/,
        3);

    ni_camCoolDflt = new MuiNumInput(this, frases, "Cooling Setpoint Default",
        null /*tip*/, new RefDblVar(parms.camCoolDflt), null /*constraint*/,
        new MoiStrDblTemp(1, MuiStyle.intWidth, 1) /*stringer*/,
        null /*inc-dec*/, MuiStyle.intWidth, false/*fix*/,
        3);

    ni_ccdTemp.setTip(frases, statusTip + "  " + referTip);
    ni_camTemp.setTip(frases, statusTip + "  " + referTip);
    ni_psTemp.setTip(frases, statusTip + "  " + referTip);
    ni_camCoolMin.setTip(frases, idStatusTip + "  " + referTip);
    ni_camCoolMax.setTip(frases, idStatusTip + "  " + referTip);
    ni_camCoolDflt.setTip(frases, idStatusTip + "  " + referTip);

    // The timebase inputs share the time stringer settings with the minimum exposure and delay
    // inputs below. Like the other read-only fields, they are displayed and refreshed only through
    // setMuiInput and are disabled by setMuiDisable.
    ni_timeBaseDelay = new MuiNumInput(this, frases, "Delay Timebase",
        null /*tip*/, new RefDblVar(parms.timeBaseDelay),
        null /*constraint*/, new MoiStrDblTime(102, 3,
            MuiStyle.intWidth, 71, 2, 2) /*stringer*/,
        null /*inc-dec*/, MuiStyle.intWidth, false/*fix*/,
        3);

    ni_timeBaseExp = new MuiNumInput(this, frases, "Exposure Timebase",
        null /*tip*/, new RefDblVar(parms.timeBaseExp),
        null /*constraint*/, new MoiStrDblTime(102, 3,
            MuiStyle.intWidth, 71, 2, 2) /*stringer*/,
        null /*inc-dec*/, MuiStyle.intWidth, false/*fix*/,
        3);
    ni_timeBaseDelay.setTip(frases, idStatusTip + "  " + referTip);
    ni_timeBaseExp.setTip(frases, idStatusTip + "  " + referTip);

    // maxBinH and maxBinV become the upper bounds of the binning inputs in setMuiConfiguration.
    // The step lists below then decide whether that range is walked linearly or by powers of two.
    ni_maxBinH = new MuiNumInput(this, frases, "Max Bin Horz",
        null /*tip*/, new RefIntVar(parms.maxBinH), null /*constraint*/,
        new MoiStrLong(10) /*stringer*/, null /*inc-dec*/, MuiStyle.intWidth,
        false/*fix*/, 3);

    ni_maxBinV = new MuiNumInput(this, frases, "Max Bin Vert",
        null /*tip*/, new RefIntVar(parms.maxBinV), null /*constraint*/,
        new MoiStrLong(10) /*stringer*/, null /*inc-dec*/, MuiStyle.intWidth,
        false/*fix*/, 3);

    lst_stepBinH = new MuiListInput(this, new RefIntVar(parms.stepBinH),
        frases, "Step Bin Horz", MuiStyle.intWidth, true/*numeric*/,
        Integer.MIN_VALUE);
    // A list value of 1 means linear steps and 0 means power-of-two steps. setMuiConfiguration
    // tests stepBinH against exactly these two values, so any other value the camera reports
    // leaves the horizontal binning constraint and increment unchanged.
    lst_stepBinH.addItem(frases, "1,2,3,4,...", 1);
    lst_stepBinH.addItem(frases, "1,2,4,8,...", 0);

    lst_stepBinV = new MuiListInput(this, new RefIntVar(parms.stepBinV),
        frases, "Step Bin Vert", MuiStyle.intWidth, true/*numeric*/,
        Integer.MIN_VALUE);
    lst_stepBinV.addItem(frases, "1,2,3,4,...", 1);
    lst_stepBinV.addItem(frases, "1,2,4,8,...", 0);

    // The AOI steps give the granularity of the area of interest at binning 1. setMuiConstraints
    // and setStateConstraints multiply them by the binning factor, so a step of 4 combined with
    // binning 2 forces widths to be multiples of 8.
    ni_stepAoiH = new MuiNumInput(this, frases, "Step Horz ROI",
        null /*tip*/, new RefIntVar(parms.stepAoiH), null /*constraint*/,
        new MoiStrLong(10) /*stringer*/, null /*inc-dec*/, MuiStyle.intWidth,
        false/*fix*/, 3);

    ni_stepAoiV = new MuiNumInput(this, frases, "Step Vert ROI",
        null /*tip*/, new RefIntVar(parms.stepAoiV), null /*constraint*/,
        new MoiStrLong(10) /*stringer*/, null /*inc-dec*/, MuiStyle.intWidth,
        false/*fix*/, 3);

    ni_maxBinH.setTip(frases, idStatusTip + "  " + referTip);
    ni_maxBinV.setTip(frases, idStatusTip + "  " + referTip);
    lst_stepBinH.setTip(frases, idStatusTip + "  " + referTip);
    lst_stepBinV.setTip(frases, idStatusTip + "  " + referTip);
    ni_stepAoiH.setTip(frases, idStatusTip + "  " + referTip);
    ni_stepAoiV.setTip(frases, idStatusTip + "  " + referTip);

    // camADCs later becomes the upper bound of ni_adcOperation when setMuiConfiguration runs.
    ni_camADCs = new MuiNumInput(this, frases, "Number of ADC's", null /*tip*/,
        new RefIntVar(parms.camADCs), null /*constraint*/,
        new MoiStrLong(10) /*stringer*/, null /*inc-dec*/, MuiStyle.intWidth,
        false/*fix*/, 3);
    ni_camADCs.setTip(frases, idStatusTip + "  " + referTip);

    // ioPorts limits how many signal ports camDownloadID and camDownloadState query, how many
    // setMuiConfiguration fills, how many camUploadState writes, and which signal controls
    // setMuiDisable enables. In every one of these places the count is also capped by the length
    // of the state arrays or by MAXIOPORTS.
    ni_ioPorts = new MuiNumInput(this, frases, "Number of IO Ports",
        null /*tip*/, new RefIntVar(parms.ioPorts), null /*constraint*/,
        new MoiStrLong(10) /*stringer*/, null /*inc-dec*/, MuiStyle.intWidth,
        false/*fix*/, 3);
    ni_ioPorts.setTip(frases, idStatusTip + "  " + referTip);

    ni_camColor = new MuiNumInput(this, frases, "Color Pattern",
        null /*tip*/, new RefIntVar(parms.camColor), null /*constraint*/,
        new MoiStrLong(10) /*stringer*/, null /*inc-dec*/, MuiStyle.intWidth,
        false/*fix*/, 3);

    ni_camColorType = new MuiNumInput(this, frases, "Color Pattern Type",
        null /*tip*/, new RefIntVar(parms.camColorType),
        null /*constraint*/, new MoiStrLong(10) /*stringer*/,
        null /*inc-dec*/, MuiStyle.intWidth, false/*fix*/,
        3);
    ni_camColor.setTip(frases, idStatusTip + "  " + referTip);
    ni_camColorType.setTip(frases, idStatusTip + "  " + referTip);

    // The capability word is shown twice: as a number here, and as the bit group below. Bits 0, 1,
    // 2 and 6 are the only ones other code tests. setMuiConfiguration offers ON for the noise
    // filter, pseudo hot pixel and hot pixel lists only when bits 0, 1 and 6 are set, and
    // setStateConstraints applies its noise filter rule only when bit 2 is set.
    ni_camGeneralCaps = new MuiNumInput(this, frases, "General Capabilities",
        null /*tip*/, new RefLongVar(parms.camGeneralCaps),
        null /*constraint*/, new MoiStrLong(16) /*stringer*/,
        null /*inc-dec*/, MuiStyle.intWidth, false/*fix*/,
        3);
    ni_camGeneralCaps.setTip(frases, idStatusTip + "  " + referTip);

    // The group is bound to an int cast of the long capability word, so it sees only the low 32
    // bits. setMuiInput repeats the same cast each time it updates the group.
    gon_camGeneralCaps = new MuiGOnInput(this,
        new RefIntVar((int) parms.camGeneralCaps), true/*ro*/,
        131120);
    gon_camGeneralCaps.addItem(frases, "Noise Filter", 1 << 0, 1 << 0, true);
    gon_camGeneralCaps.addItem(frases, "Pseudo Hot Pixel Correction", 1 << 1, 1 << 1, true);
    gon_camGeneralCaps.addItem(frases, "P.H.P only with N.F. On", 1 << 2, 1 << 2, true);
    gon_camGeneralCaps.addItem(frases, "Timestamp ASCII Only Mode", 1 << 3, 1 << 3, true);
    gon_camGeneralCaps.addItem(frases, "2x12 Bit over Camera Link", 1 << 4, 1 << 4, true);
    gon_camGeneralCaps.addItem(frases, "Delayed Record Stop", 1 << 5, 1 << 5, true);
    gon_camGeneralCaps.addItem(frases, "True Hot Pixel Correction", 1 << 6, 1 << 6, true);
    gon_camGeneralCaps.setTip(frases, propTip + "  " + referTip);

    ni_minExposure = new MuiNumInput(this, frases, "Min Exposure",
        null /*tip*/, new RefDblVar(parms.minExposure),
        null /*constraint*/, new MoiStrDblTime(102, 3,
            MuiStyle.intWidth, 71, 2, 2) /*stringer*/,
        null /*inc-dec*/, MuiStyle.intWidth, false/*fix*/,
        3);

    ni_maxExposure = new MuiNumInput(this, frases, "Max Exposure",
        null /*tip*/, new RefDblVar(parms.maxExposure),
        null /*constraint*/, new MoiStrDblTime(102, 3,
            MuiStyle.intWidth, 7, 2, 2) /*stringer*/,
        null /*inc-dec*/, MuiStyle.intWidth, false/*fix*/,
        3);

    ni_minDelay = new MuiNumInput(this, frases, "Min Delay",
        null /*tip*/, new RefDblVar(parms.minDelay),
        null /*constraint*/, new MoiStrDblTime(102, 3,
            MuiStyle.intWidth, 71, 2, 2) /*stringer*/,
        null /*inc-dec*/, MuiStyle.intWidth, false/*fix*/,
        3);

    ni_maxDelay = new MuiNumInput(this, frases, "Max Delay",
        null /*tip*/, new RefDblVar(parms.maxDelay),
        null /*constraint*/, new MoiStrDblTime(102, 3,
            MuiStyle.intWidth, 7, 2, 2) /*stringer*/,
        null /*inc-dec*/, MuiStyle.intWidth, false/*fix*/,
        3);

    ni_minExposure.setTip(frases, idStatusTip + "  " + referTip);
    ni_maxExposure.setTip(frases, idStatusTip + "  " + referTip);
    ni_minDelay.setTip(frases, idStatusTip + "  " + referTip);
    ni_maxDelay.setTip(frases, idStatusTip + "  " + referTip);

    // There is one read-only text input per LUT slot in the state. setMuiInput appends the widths
    // to the descriptor text, and setMuiConfiguration builds the lst_lut choices from these same
    // slots.
    txt_lutDescriptor = new MuiTextInput[parms.lutDescriptor.length];
    for (int i = 0; i < parms.lutDescriptor.length; i++) {
      txt_lutDescriptor[i] = new MuiTextInput(this, frases,
          "LUT Descriptor, " + (i + 1), new RefStringVar(parms.lutDescriptor[i]),
          MuiStyle.intWidth, true/*ro*/, 0 /*pres-flags*/);
      txt_lutDescriptor[i].setTip(frases, idStatusTip + "  " + referTip);
    }
    // The grid of name inputs is sized from the length of the first row, while the fill loop uses
    // each row's own length. Every row of parms.ioSignalName must therefore be as long as the
    // first one, or the assignment would index past the allocated row.
    txt_ioSignalName = new MuiTextInput[parms.ioSignalName.length][parms.ioSignalName[0].length];
    for (int i = 0; i < parms.ioSignalName.length; i++)
      for (int j = 0; j < parms.ioSignalName[i].length; j++) {
        txt_ioSignalName[i][j] = new MuiTextInput(this, frases,
            "IO Signal " + (i + 1) + " Function " + (j + 1),
            new RefStringVar(parms.ioSignalName[i][j]), MuiStyle.intWidth,
            true/*ro*/, 32 /*pres-flags*/);
        txt_ioSignalName[i][j].setTip(frases, idStatusTip + "  " + referTip);
      }
    // Each per-port list array is sized from its own state array, but the loop below indexes all
    // of them up to ioSignalName.length. All of these state arrays must therefore hold at least
    // that many entries.
    lst_ioSignalEnable = new MuiListInput[parms.ioSignalEnable.length];
    lst_ioSignalOutput = new MuiListInput[parms.ioSignalOutput.length];
    lst_ioSignalType = new MuiListInput[parms.ioSignalType.length];
    lst_ioSignalClass = new MuiListInput[parms.ioSignalClass.length];
    lst_ioSignalPol = new MuiListInput[parms.ioSignalPol.length];
    lst_ioSignalFilter = new MuiListInput[parms.ioSignalFilter.length];
    lst_ioSignalSelect = new MuiListInput[parms.ioSignalSelect.length];
    for (int i = 0; i < parms.ioSignalName.length; i++) {
      // The Enable, Spec, Polarity, Filter and Function lists start out empty. setMuiConfiguration
      // fills them port by port from the capability masks that camDownloadID downloads.
      lst_ioSignalEnable[i] = new MuiListInput(this,
          new RefIntVar(parms.ioSignalEnable[i]), frases,
          "IO Signal " + (i + 1) + " Enable", MuiStyle.intWidth, true/*numeric*/, 0);

      // setMuiConfiguration gives this list a single item of value 0, labelled either Output or
      // Input. It therefore reports the port's direction rather than offering a choice, and
      // neither getMuiInput nor camUploadState reads it.
      lst_ioSignalOutput[i] = new MuiListInput(this,
          new RefIntVar(parms.ioSignalOutput[i]), frases,
          "IO Signal " + (i + 1) + " Output", MuiStyle.intWidth, true/*numeric*/,
          -2147483640);

      lst_ioSignalType[i] = new MuiListInput(this,
          new RefIntVar(parms.ioSignalType[i]), frases,
          "IO Signal " + (i + 1) + " Spec", MuiStyle.intWidth, true/*numeric*/,
          0 /*pres-flags*/);

      lst_ioSignalPol[i] = new MuiListInput(this,
          new RefIntVar(parms.ioSignalPol[i]), frases,
          "IO Signal " + (i + 1) + " Polarity", MuiStyle.intWidth, true/*numeric*/,
          0 /*pres-flags*/);

      lst_ioSignalFilter[i] = new MuiListInput(this,
          new RefIntVar(parms.ioSignalFilter[i]), frases,
          "IO Signal " + (i + 1) + " Filter", MuiStyle.intWidth, true/*numeric*/,
          0 /*pres-flags*/);

      lst_ioSignalSelect[i] = new MuiListInput(this,
          new RefIntVar(parms.ioSignalSelect[i]), frases,
          "IO Signal " + (i + 1) + " Function", MuiStyle.intWidth, true/*numeric*/,
          0 /*pres-flags*/);
      lst_ioSignalEnable[i].setTip(frases, propTip + "  " + referTip);
      lst_ioSignalOutput[i].setTip(frases, idStatusTip + "  " + referTip);
      lst_ioSignalType[i].setTip(frases, propTip + "  " + referTip);
      lst_ioSignalSelect[i].setTip(frases, propTip + "  " + referTip);
      lst_ioSignalPol[i].setTip(frases, propTip + "  " + referTip);
      lst_ioSignalFilter[i].setTip(frases, propTip + "  " + referTip);
      // The signal type is only displayed, it is never sent to the camera.
      lst_ioSignalClass[i] = new MuiListInput(this,
          new RefIntVar(parms.ioSignalClass[i]), frases, "IO Signal " + (i + 1) + " Type",
          MuiStyle.intWidth, true /*ro*/, -2147483640);
      // Class values 0 through 7 each get a label, and 0 gets an empty one. The value shown comes
      // from parms.ioSignalClass, and camUploadState never compares or sends it.
      lst_ioSignalClass[i].addItem(frases, "", 0);
      lst_ioSignalClass[i].addItem(frases, "Trigger", 1);
      lst_ioSignalClass[i].addItem(frases, "Acquire", 2);
      lst_ioSignalClass[i].addItem(frases, "Busy", 3);
      lst_ioSignalClass[i].addItem(frases, "Exposure", 4);
      lst_ioSignalClass[i].addItem(frases, "Read", 5);
      lst_ioSignalClass[i].addItem(frases, "Sync", 6);
      lst_ioSignalClass[i].addItem(frases, "Rolling Exp.", 7);
      lst_ioSignalClass[i].fixVar();
      lst_ioSignalClass[i].setTip(frases, propTip + "  " + referTip);
    }

    // Adjustment controls
    lst_pixelClock = new MuiListInput(this, new RefIntVar(parms.pixelClock), frases, "Pixel Clock",
        MuiStyle.intWidth, true/*numeric*/, 0 /*pres-flags*/);
    // Item values are clock rates in hertz. In 20000000 * 17 / 4 the multiplication happens first,
    // and its result of 340,000,000 still fits in an int, giving exactly 85,000,000.
    // camUploadState sends the chosen value as the four-byte first argument of the Camera Link
    // command.
    lst_pixelClock.addItem(frases, "20.000 MHz", 20000000);
    lst_pixelClock.addItem(frases, "40.000 MHz", 40000000);
    lst_pixelClock.addItem(frases, "66.667 MHz", 66666667);
    lst_pixelClock.addItem(frases, "80.000 MHz", 20000000 * 4);
    lst_pixelClock.addItem(frases, "85.000 MHz", 20000000 * 17 / 4);
    lst_pixelClock.fixVar();
    lst_pixelClock.setTip(frases, propTip + "  " + referTip);

    // Adjustment controls
    gon_ccLines = new MuiGOnInput(this, new RefIntVar(parms.ccLines),
        true/*ro*/, 131120);
    // Bits 0 to 2 turn on the CC1, CC2 and CC4 lines. The group is built read-only, and its mask
    // travels as a single byte in the same command as the pixel clock.
    gon_ccLines.addItem(frases, "Trigger - CC1 Enabled", 1 << 0, 1 << 0, true);
    gon_ccLines.addItem(frases, "Acquire Enable - CC2 Enabled", 1 << 1, 1 << 1, true);
    gon_ccLines.addItem(frases, "Gate Image Xfer - CC4 Enabled", 1 << 2, 1 << 2, true);
    gon_ccLines.setTip(frases, propTip + "  " + referTip);

    // Adjustment controls
    lst_dataFormat = new MuiListInput(this, new RefIntVar(parms.dataFormat),
        frases, "Data Format", MuiStyle.intWidth, true/*numeric*/, 0 /*pres-flags*/);
    // The format values 5, 7, 9 and 10 are what camDownloadState reads from byte 5 of the Camera
    // Link reply, and camUploadState writes the chosen one back as a single byte.
    lst_dataFormat.addItem(frases, "5x16", 5);
    lst_dataFormat.addItem(frases, "5x12", 7);
    lst_dataFormat.addItem(frases, "5x12L", 9);
    lst_dataFormat.addItem(frases, "5x12R", 10);
    lst_dataFormat.fixVar();
    lst_dataFormat.setTip(frases, propTip + "  " + referTip);

    // Adjustment controls
    gon_dataXmt = new MuiGOnInput(this, new RefIntVar(parms.dataXmt), true/*ro*/,
        131120);
    // Bit 0 and bit 1 form the transmit mode mask. It is sent as the last single-byte argument of
    // the Camera Link command and read back from byte 6 of that command's reply.
    gon_dataXmt.addItem(frases, "Continuous Transmit", 1 << 0, 1 << 0, true);
    gon_dataXmt.addItem(frases, "LongGap Mode", 1 << 1, 1 << 1, true);
    gon_dataXmt.setTip(frases, propTip + "  " + referTip);

    // Only slot 0 of the base class's command, preset and status button arrays is filled here.
    // camCommand acts only on code 0, which matches the index given to this Arm Camera button.
    btn_camCommand[0] = new CameraControlPanel.CamCommandButton(0, this, frases, "Arm Camera",
        MuiStyle.intWidth, 32832);
    btn_camCommand[0].setTip(frases, propTip + "  " + referTip);

    btn_camPresets[0] = new CameraControlPanel.CamPresetsButton(0, this, frases, "Load Factory Defaults");
    btn_camPresets[0].setTip(frases, propTip + "  " + referTip);

    btn_camStatus[0] = new CameraControlPanel.CamStatusButton(0, this, frases, "Update",
        "Update Status", MuiStyle.intWidth, 72);
    btn_camStatus[0].setTip(frases, statusTip + "  " + referTip);

    // Exposure and frame period start with a range of 0 to 1e99 seconds. setMuiConfiguration
    // narrows both ranges to the camera's reported minimum and maximum once camDownloadID has read
    // them, and setStateConstraints keeps the exposure no longer than the period.
    ni_exposure = new MuiNumInput(this, frases, "Exposure",
        null /*tip*/, new RefDblVar(parms.exposure), new MoiConstraintDblTime(0.0, 1.0e+99),
        new MoiStrDblTime(102, 3, MuiStyle.intWidth,
            7, 2, 2) /*stringer*/,
        new MoiIncDecDbl(1.0) /*inc-dec*/, MuiStyle.intWidth, -732889088);
    ni_exposure.setTip(frases, propTip + "  " + referTip);

    ni_delay = new MuiNumInput(this, frases, "Frame Period",
        null /*tip*/, new RefDblVar(parms.delay), new MoiConstraintDblTime(/*min*/0, 1.0e+99),
        new MoiStrDblTime(102, 3, MuiStyle.intWidth,
            7, 2, 2) /*stringer*/,
        new MoiIncDecDbl(1.0) /*inc-dec*/, MuiStyle.intWidth, -732889088);
    ni_delay.setTip(frases, propTip + "  " + referTip);

    // With recordAuto equal to 1, camUploadState and camPreset arm the camera and restart
    // recording on their own. setMuiDisable then disables this Record Run button and the Arm
    // Camera button, leaving only the auto toggle active.
    on_recordState = new MuiOnBtnInput(this, new RefIntVar(parms.recordState),
        -1, 1, frases, "Record Run",
        MuiStyle.intWidth, true/*hrz*/, true/*rect*/,
        48);
    on_recordState.setTip(frases, propTip + "  " + referTip);

    on_recordAuto = new MuiOnInput(this, new RefIntVar(parms.recordAuto), -1,
        1, frases, "Auto Arm & Record", true/*fix-minsize*/, true/*rightleft*/,
        48);
    on_recordAuto.setTip(frases, propTip + "  " + referTip);

    // The AOI inputs are first limited by the state's MAXWIDTH and MAXHEIGHT with a step of 1.
    // setMuiConstraints replaces these limits with the active sensor size and the binned steps
    // before the panel is ever shown.
    ni_aoiLeft = new MuiNumInput(this, frases, "AOI Left",
        null /*tip*/, new RefIntVar(parms.aoiLeft),
        new MoiConstraintLongMod(0, parms.MAXWIDTH - 1, 1), new MoiStrLong(10),
        new MoiIncDecLong(1), MuiStyle.intWidth, -1069481984);

    ni_aoiWidth = new MuiNumInput(this, frases, "AOI Width",
        null /*tip*/, new RefIntVar(parms.aoiWidth),
        new MoiConstraintLongMod(1, parms.MAXWIDTH, 1), new MoiStrLong(10),
        new MoiIncDecLong(1), MuiStyle.intWidth, -1069481984);

    ni_aoiTop = new MuiNumInput(this, frases, "AOI Top",
        null /*tip*/, new RefIntVar(parms.aoiTop),
        new MoiConstraintLongMod(0, parms.MAXHEIGHT - 1, 1), new MoiStrLong(10),
        new MoiIncDecLong(1), MuiStyle.intWidth, -1069481984);

    ni_aoiHeight = new MuiNumInput(this, frases, "AOI Height",
        null /*tip*/, new RefIntVar(parms.aoiHeight),
        new MoiConstraintLongMod(1, parms.MAXHEIGHT, 1), new MoiStrLong(10),
        new MoiIncDecLong(1), MuiStyle.intWidth, -1069481984);

    ni_aoiLeft.setTip(frases, propTip + "  " + referTip);
    ni_aoiWidth.setTip(frases, propTip + "  " + referTip);
    ni_aoiTop.setTip(frases, propTip + "  " + referTip);
    ni_aoiHeight.setTip(frases, propTip + "  " + referTip);

    // Adjustment controls
    ni_hsub = new MuiNumInput(this, frases, "Horizontal Binning",
        null /*tip*/, new RefIntVar(parms.hsub),
        new MoiConstraintLong(0, 999999), new MoiStrLong(10),
        new MoiIncDecLong(1), MuiStyle.intWidth, -1069481984);

    // Binning starts out with a range of 0 to 999999. setMuiConfiguration replaces it with 1 to
    // maxBinH or maxBinV, stepped either linearly or by powers of two.
    ni_vsub = new MuiNumInput(this, frases, "Vertical Binning",
        null /*tip*/, new RefIntVar(parms.vsub),
        new MoiConstraintLong(0, 999999), new MoiStrLong(10),
        new MoiIncDecLong(1), MuiStyle.intWidth, -1069481984);
    ni_hsub.setTip(frases, propTip + "  " + referTip);
    ni_vsub.setTip(frases, propTip + "  " + referTip);

    lst_trigMode = new MuiListInput(this, new RefIntVar(parms.trigMode),
        frases, "Trigger Mode", MuiStyle.intWidth, true/*numeric*/, 32);
    // Trigger modes are stored as character codes: 'c' on its own, or pairs built by IntX.CC.
    // camUploadState maps 'c', ('x','s') and ('p','s') to the mode numbers 0, 2 and 3, and
    // camDownloadState maps those numbers back to the same codes.
    lst_trigMode.addItem(frases, "Extern - Pulse Width Exp.", IntX.CC('p', 's'));
    lst_trigMode.addItem(frases, "Extern - Program Exp.", IntX.CC('x', 's'));
    lst_trigMode.addItem(frases, "Auto", 'c');
    lst_trigMode.fixVar();
    lst_trigMode.setTip(frases, propTip + "  " + referTip);

    lst_fastTiming = new MuiListInput(this, new RefIntVar(parms.fastTiming), frases,
        "Fast Timing", MuiStyle.intWidth, true/*numeric*/, 32);
    lst_fastTiming.addItem(frases, "Disabled", 0);
    lst_fastTiming.addItem(frases, "Enabled", 1);
    lst_fastTiming.fixVar();
    lst_fastTiming.setTip(frases, propTip + "  " + referTip);

    lst_offsetMode = new MuiListInput(this, new RefIntVar(parms.offsetMode), frases, "Offset Mode",
        MuiStyle.intWidth, true/*numeric*/, 0 /*pres-flags*/);
    lst_offsetMode.addItem(frases, "Off", 0);
    lst_offsetMode.addItem(frases, "Auto", 1);
    lst_offsetMode.fixVar();
    lst_offsetMode.setTip(frases, propTip + "  " + referTip);

    // The pixel rate, conversion factor, hot pixel, pseudo hot pixel, noise filter and LUT lists
    // all start out empty. setMuiConfiguration clears and refills each of them from the
    // capabilities downloaded from the camera.
    lst_pixelRate = new MuiListInput(this, new RefIntVar(parms.pixelRate), frases, "Pixel Rate",
        MuiStyle.intWidth, true/*numeric*/, 32);
    lst_pixelRate.fixVar();
    lst_pixelRate.setTip(frases, propTip + "  " + referTip);

    lst_convFactor = new MuiListInput(this, new RefIntVar(parms.convFactor), frases,
        "Conversion Factor", MuiStyle.intWidth, true/*numeric*/, 32);
    lst_convFactor.fixVar();
    lst_convFactor.setTip(frases, propTip + "  " + referTip);

    // The range 1 to 8 holds only until setMuiConfiguration replaces it with 1 to camADCs.
    ni_adcOperation = new MuiNumInput(this, frases, "ADC Operation",
        null /*tip*/, new RefIntVar(parms.adcOperation), new MoiConstraintLong(1, 8),
        new MoiStrLong(10), new MoiIncDecLong(1), MuiStyle.intWidth, -1069481984);
    ni_adcOperation.setTip(frases, propTip + "  " + referTip);

    lst_hotPixelMode = new MuiListInput(this, new RefIntVar(parms.hotPixelMode),
        frases, "Hot Pixel Correction", MuiStyle.intWidth, true/*numeric*/, 32);
    lst_hotPixelMode.fixVar();
    lst_hotPixelMode.setTip(frases, propTip + "  " + referTip);

    lst_pseudoHotPixel = new MuiListInput(this,
        new RefIntVar(parms.pseudoHotPixel), frases, "Pseudo Hot Pixel Correction",
        MuiStyle.intWidth, true/*numeric*/, 32);
    lst_pseudoHotPixel.fixVar();
    lst_pseudoHotPixel.setTip(frases, propTip + "  " + referTip);

    lst_noiseFilter = new MuiListInput(this, new RefIntVar(parms.noiseFilter), frases, "Noise Filter",
        MuiStyle.intWidth, true/*numeric*/, 32);
    lst_noiseFilter.fixVar();
    lst_noiseFilter.setTip(frases, propTip + "  " + referTip);

    lst_sensorFormat = new MuiListInput(this, new RefIntVar(parms.sensorFormat), frases,
        "Sensor Format", MuiStyle.intWidth, true/*numeric*/, 32);
    lst_sensorFormat.addItem(frases, "Normal Resolution", 0);
    lst_sensorFormat.addItem(frases, "Alternate Resolution", 1);
    lst_sensorFormat.fixVar();
    lst_sensorFormat.setTip(frases, propTip + "  " + referTip);

    // A range of 0 to 0 keeps the setpoint at zero until setMuiConfiguration learns the camera's
    // cooling limits.
    ni_coolSetpoint = new MuiNumInput(this, frases, "Cooling Setpoint",
        null /*tip*/, new RefDblVar(parms.coolSetpoint), new MoiConstraintDbl(0, 0),
        new MoiStrDblTemp(1, MuiStyle.intWidth, 1) /*stringer*/,
        new MoiIncDecDbl(1.0) /*inc-dec*/, MuiStyle.intWidth, -1069481984);
    ni_coolSetpoint.setTip(frases, propTip + "  " + referTip);

    lst_lut = new MuiListInput(this, new RefIntVar(parms.lut), frases,
        "LUT", MuiStyle.intWidth * 3 / 2, true/*numeric*/, 32);
    lst_lut.fixVar();
    lst_lut.setTip(frases, propTip + "  " + referTip);

    // The LUT offset is limited to 0 through IntX.mask(11). camUploadState sends it as two bytes,
    // right after the LUT id, in the same command.
    ni_lutOffset = new MuiNumInput(this, frases, "LUT Offset",
        null /*tip*/, new RefIntVar(parms.lutOffset), new MoiConstraintLong(0, IntX.mask(11)),
        new MoiStrLong(10), new MoiIncDecLong(1), MuiStyle.intWidth, -1069481984);
    ni_lutOffset.setTip(frases, propTip + "  " + referTip);

    //
    //  Stabilize all default values.
    //
    getMuiInput(parms, null);
    // getMuiInput has just copied every control into parms, so these AOI limits are computed from
    // the values the controls hold. Because the source is null, setMuiConstraints also rebuilds
    // the four AOI increments.
    setMuiConstraints(null /*exterior*/, parms);

    //------------------------------------------
    // Port Panel, Tab 0.
    //
    MuiPanel panel0 = new MuiPanel(new GridBagLayout());
    // The Port tab holds only controls that belong to the base class: the RS-232 editor, the
    // control mode, logging and the command export button.
    AwtX.gridBagAdd(panel0, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST,
        pck_rs232parm);
    AwtX.gridBagAdd(panel0, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST,
        lst_ctrlmode);
    AwtX.gridBagAdd(panel0, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST,
        lst_logging, MuiStyle.getScaledVerticalInsets(50));
    AwtX.gridBagAdd(panel0, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST,
        btn_exportCommands, MuiStyle.getScaledVerticalInsets(25));
    // Exposure and frame period each take a full row, and each row is followed by that input's
    // scroll pot, stretched horizontally. This panel is not a tab; it goes into the flip box built
    // further down.
    MuiPanel panelExp = new MuiPanel(new GridBagLayout());
    AwtX.gridBagAdd(panelExp, 0, GridBagConstraints.RELATIVE, 2, 1, 1.0, 0.0,
        GridBagConstraints.EAST, GridBagConstraints.NONE, ni_exposure, new Insets(0, 0, 0, 0));
    AwtX.gridBagAdd(panelExp, 0, GridBagConstraints.RELATIVE, 2, 1, 1.0, 0.0,
        GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, ni_exposure.getScrollPot(),
        new Insets(0, 0, 0, 0));
    AwtX.gridBagAdd(panelExp, 0, GridBagConstraints.RELATIVE, 2, 1, 1.0, 0.0,
        GridBagConstraints.EAST, GridBagConstraints.NONE, ni_delay, new Insets(0, 0, 0, 0));
    AwtX.gridBagAdd(panelExp, 0, GridBagConstraints.RELATIVE, 2, 1, 1.0, 0.0,
        GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, ni_delay.getScrollPot(),
        new Insets(0, 0, 0, 0));

    MuiPanel panelAdc = new MuiPanel(new GridBagLayout());
    AwtX.gridBagAdd(panelAdc, 0, GridBagConstraints.RELATIVE, 2, 1, GridBagConstraints.EAST,
        lst_convFactor);
    AwtX.gridBagAdd(panelAdc, 0, GridBagConstraints.RELATIVE, 2, 1, GridBagConstraints.EAST,
        lst_pixelRate);

    MuiPanel panelProc = new MuiPanel(new GridBagLayout());
    AwtX.gridBagAdd(panelProc, 0, GridBagConstraints.RELATIVE, 2, 1, GridBagConstraints.EAST,
        lst_hotPixelMode);
    AwtX.gridBagAdd(panelProc, 0, GridBagConstraints.RELATIVE, 2, 1, GridBagConstraints.EAST,
        lst_pseudoHotPixel);
    AwtX.gridBagAdd(panelProc, 0, GridBagConstraints.RELATIVE, 2, 1, GridBagConstraints.EAST,
        lst_noiseFilter);

    // The record tab stacks the auto toggle, the Arm Camera button, the Record Run button and the
    // factory preset button, in that order, with scaled vertical spacing between them.
    MuiPanel panelRecord = new MuiPanel(new GridBagLayout());
    AwtX.gridBagAdd(panelRecord, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST,
        GridBagConstraints.HORIZONTAL, on_recordAuto, MuiStyle.getScaledVerticalInsets(50));
    AwtX.gridBagAdd(panelRecord, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST,
        GridBagConstraints.HORIZONTAL, btn_camCommand[0], MuiStyle.getScaledVerticalInsets(50));
    AwtX.gridBagAdd(panelRecord, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST,
        GridBagConstraints.HORIZONTAL, on_recordState, MuiStyle.getScaledVerticalInsets(50));
    AwtX.gridBagAdd(panelRecord, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST,
        GridBagConstraints.HORIZONTAL, btn_camPresets[0], MuiStyle.getScaledVerticalInsets(50));

    MuiPanel panelTrig = new MuiPanel(new GridBagLayout());
    AwtX.gridBagAdd(panelTrig, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST,
        lst_trigMode);

    MuiPanel panelAoi = new MuiPanel(new GridBagLayout());
    AwtX.gridBagAdd(panelAoi, 0, GridBagConstraints.RELATIVE, 2, 1, GridBagConstraints.EAST,
        lst_sensorFormat);
    AwtX.gridBagAdd(panelAoi, 0, GridBagConstraints.RELATIVE, 2, 1, GridBagConstraints.EAST,
        ni_aoiLeft);
    AwtX.gridBagAdd(panelAoi, 0, GridBagConstraints.RELATIVE, 2, 1, GridBagConstraints.EAST,
        ni_aoiTop);
    AwtX.gridBagAdd(panelAoi, 0, GridBagConstraints.RELATIVE, 2, 1, GridBagConstraints.EAST,
        ni_aoiWidth);
    AwtX.gridBagAdd(panelAoi, 0, GridBagConstraints.RELATIVE, 2, 1, GridBagConstraints.EAST,
        ni_aoiHeight);
    AwtX.gridBagAdd(panelAoi, 0, GridBagConstraints.RELATIVE, 2, 1, GridBagConstraints.EAST,
        ni_hsub);
    AwtX.gridBagAdd(panelAoi, 0, GridBagConstraints.RELATIVE, 2, 1, GridBagConstraints.EAST,
        ni_vsub);

    MuiPanel panelCl = new MuiPanel(new GridBagLayout());
    AwtX.gridBagAdd(panelCl, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST,
        lst_lut);
    AwtX.gridBagAdd(panelCl, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST,
        ni_lutOffset);
    AwtX.gridBagAdd(panelCl, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST,
        lst_dataFormat);
    AwtX.gridBagAdd(panelCl, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST,
        lst_pixelClock);
    AwtX.gridBagAdd(panelCl, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST,
        gon_ccLines);

    MuiPanel panelMisc = new MuiPanel(new GridBagLayout());
    AwtX.gridBagAdd(panelMisc, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST,
        gon_dataXmt);

    // The Stat tab puts the editable cooling setpoint on top, then the temperatures and health
    // words that camStatus fills, and finally the button that requests a status update.
    MuiPanel panel3 = new MuiPanel(new GridBagLayout());
    AwtX.gridBagAdd(panel3, 0, GridBagConstraints.RELATIVE, 2, 1, GridBagConstraints.EAST,
        ni_coolSetpoint);
    AwtX.gridBagAdd(panel3, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST,
        ni_ccdTemp, MuiStyle.getScaledVerticalInsets(50));
    AwtX.gridBagAdd(panel3, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST,
        ni_camTemp);
    AwtX.gridBagAdd(panel3, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST,
        ni_psTemp);
    AwtX.gridBagAdd(panel3, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST,
        ni_camHealthStat);
    AwtX.gridBagAdd(panel3, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST,
        ni_camHealthErrs);
    AwtX.gridBagAdd(panel3, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST,
        ni_camHealthWarn);
    AwtX.gridBagAdd(panel3, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST,
        btn_camStatus[0]);

    // The Info tab lists the read-only identification and capability values in a single column. It
    // is wrapped in a scroll panel when it is added as a card.
    MuiPanel panelInfo = new MuiPanel(new GridBagLayout());
    AwtX.gridBagAdd(panelInfo, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST,
        ni_camType);
    AwtX.gridBagAdd(panelInfo, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST,
        ni_camSubType);
    AwtX.gridBagAdd(panelInfo, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST,
        ni_camSerNo);
    AwtX.gridBagAdd(panelInfo, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST,
        ni_camHWVersion);
    AwtX.gridBagAdd(panelInfo, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST,
        ni_camFWVersion);
    AwtX.gridBagAdd(panelInfo, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST,
        ni_camIntType);
    AwtX.gridBagAdd(panelInfo, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST,
        ni_sensorType);
    AwtX.gridBagAdd(panelInfo, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST,
        ni_sensorSubType);
    AwtX.gridBagAdd(panelInfo, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST,
        ni_camHorzRes);
    AwtX.gridBagAdd(panelInfo, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST,
        ni_camVertRes);
    AwtX.gridBagAdd(panelInfo, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST,
        ni_camHorzResExt);
    AwtX.gridBagAdd(panelInfo, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST,
        ni_camVertResExt);
    AwtX.gridBagAdd(panelInfo, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST,
        ni_camDynResolution);
    AwtX.gridBagAdd(panelInfo, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST,
        ni_maxBinH);
    AwtX.gridBagAdd(panelInfo, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST,
        ni_maxBinV);
    AwtX.gridBagAdd(panelInfo, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST,
        lst_stepBinH);
    AwtX.gridBagAdd(panelInfo, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST,
        lst_stepBinV);
    AwtX.gridBagAdd(panelInfo, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST,
        ni_stepAoiH);
    AwtX.gridBagAdd(panelInfo, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST,
        ni_stepAoiV);
    AwtX.gridBagAdd(panelInfo, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST,
        ni_camADCs);
    AwtX.gridBagAdd(panelInfo, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST,
        ni_camPixRate1);
    AwtX.gridBagAdd(panelInfo, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST,
        ni_camPixRate2);
    AwtX.gridBagAdd(panelInfo, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST,
        ni_camPixRate3);
    AwtX.gridBagAdd(panelInfo, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST,
        ni_camPixRate4);
    AwtX.gridBagAdd(panelInfo, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST,
        ni_camConvFactor1);
    AwtX.gridBagAdd(panelInfo, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST,
        ni_camConvFactor2);
    AwtX.gridBagAdd(panelInfo, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST,
        ni_camConvFactor3);
    AwtX.gridBagAdd(panelInfo, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST,
        ni_camConvFactor4);
    AwtX.gridBagAdd(panelInfo, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST,
        ni_camIRMode);
    AwtX.gridBagAdd(panelInfo, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST,
        ni_minExposure);
    AwtX.gridBagAdd(panelInfo, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST,
        ni_maxExposure);
    AwtX.gridBagAdd(panelInfo, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST,
        ni_minDelay);
    AwtX.gridBagAdd(panelInfo, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST,
        ni_maxDelay);
    AwtX.gridBagAdd(panelInfo, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST,
        ni_camCoolMin);
    AwtX.gridBagAdd(panelInfo, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST,
        ni_camCoolMax);
    AwtX.gridBagAdd(panelInfo, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST,
        ni_camCoolDflt);
    AwtX.gridBagAdd(panelInfo, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST,
        ni_camColor);
    AwtX.gridBagAdd(panelInfo, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST,
        ni_camColorType);
    AwtX.gridBagAdd(panelInfo, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST,
        ni_camGeneralCaps, MuiStyle.getScaledVerticalInsets(25));
    AwtX.gridBagAdd(panelInfo, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST,
        gon_camGeneralCaps);
    AwtX.gridBagAdd(panelInfo, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST,
        ni_ioPorts);
    for (int i = 0; i < txt_lutDescriptor.length; i++)
      AwtX.gridBagAdd(panelInfo, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST,
          txt_lutDescriptor[i]);
    for (int i = 0; i < parms.ioSignalName.length; i++)
      for (int j = 0; j < parms.ioSignalName[i].length; j++)
        AwtX.gridBagAdd(panelInfo, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST,
            txt_ioSignalName[i][j]);

    // Signal Port Panels.
    MuiPanel[] pan_ioSignalCard = new MuiPanel[parms.ioSignalName.length];
    // Each port gets a panel holding its function names, its class, its direction and the five
    // editable lists. signalCard below walks lst_ioSignalEnable.length, which must equal this
    // count since it indexes pan_ioSignalCard.
    for (int i = 0; i < pan_ioSignalCard.length; i++) {
      pan_ioSignalCard[i] = new MuiPanel(new GridBagLayout());
      for (int j = 0; j < parms.ioSignalName[i].length; j++)
        AwtX.gridBagAdd(pan_ioSignalCard[i], 0, GridBagConstraints.RELATIVE, 1, 1,
            GridBagConstraints.EAST, txt_ioSignalName[i][j]);
      AwtX.gridBagAdd(pan_ioSignalCard[i], 0, GridBagConstraints.RELATIVE, 1, 1,
          GridBagConstraints.EAST, lst_ioSignalClass[i]);
      AwtX.gridBagAdd(pan_ioSignalCard[i], 0, GridBagConstraints.RELATIVE, 1, 1,
          GridBagConstraints.EAST, lst_ioSignalOutput[i]);
      AwtX.gridBagAdd(pan_ioSignalCard[i], 0, GridBagConstraints.RELATIVE, 1, 1,
          GridBagConstraints.EAST, lst_ioSignalEnable[i]);
      AwtX.gridBagAdd(pan_ioSignalCard[i], 0, GridBagConstraints.RELATIVE, 1, 1,
          GridBagConstraints.EAST, lst_ioSignalType[i]);
      AwtX.gridBagAdd(pan_ioSignalCard[i], 0, GridBagConstraints.RELATIVE, 1, 1,
          GridBagConstraints.EAST, lst_ioSignalPol[i]);
      AwtX.gridBagAdd(pan_ioSignalCard[i], 0, GridBagConstraints.RELATIVE, 1, 1,
          GridBagConstraints.EAST, lst_ioSignalFilter[i]);
      AwtX.gridBagAdd(pan_ioSignalCard[i], 0, GridBagConstraints.RELATIVE, 1, 1,
          GridBagConstraints.EAST, lst_ioSignalSelect[i]);
    }

    // The signal cards are labelled Signal 1, Signal 2 and so on, and they sit inside the scroll
    // panel of the I/O tab.
    MuiCard signalCard = new MuiCard(131072);
    for (int i = 0; i < lst_ioSignalEnable.length; i++) {
      String cardName = "Signal " + (i + 1);
      signalCard.addCard(frases, cardName,
          "Cam" + StringX.toNoSpace(cardName), pan_ioSignalCard[i],
          "I/O " + cardName);
    }

    // Tabs are added in this order, so index 0 is the Port card. harvestCameraSettings starts at
    // index 1 to leave it out, and showAndTell and setMuiDisable compare the current card name
    // against "Port".
    card = new MuiCard(this, 589824);
    card.addCard(frases, "Port", "CamPort", "Communication", panel0);
    card.addCard(frases, "ADC", "CamADC", "A-D Conversion", panelAdc);
    card.addCard(frases, "Trigger", "CamTrigger", "Timing & Trigger", panelTrig);
    card.addCard(frases, "Proc", "CamProc", "Processing", panelProc);
    card.addCard(frases, "AOI", "CamAOI", "Area of Interest", panelAoi);
    card.addCard(frases, "CL", "CamCL", "Camera Link Configuration", panelCl);
    card.addCard(frases, "Record", "CamRecord",
        "Record Control", panelRecord);
    card.addCard(frases, "I/O", "CamIO", null /*tip*/,
        new MuiScrollPanel(signalCard, 0, 3));
    card.addCard(frases, "Misc", "CamMisc", "Miscellaneous",
        panelMisc);
    card.addCard(frases, "Stat", "CamStatus", "Status", panel3);
    card.addCard(frases, "Info", "CamInfo", "Info",
        new MuiScrollPanel(panelInfo, 0, 3));

    // Flip position false shows an empty panel and true shows the Exposure & Rate box.
    // setMuiDisable chooses true whenever the current tab is not Port, so the exposure controls
    // stay visible beside every settings tab.
    flp_panexp = new MuiFlip();
    flp_panexp.addFlip(false, new MuiPanel());
    flp_panexp.addFlip(true,
        new MuiBox1(frases, "Exposure & Rate", panelExp,
            3407872, 0.5));

    // The tabs go north, the exposure flip in the center, and the base class's status panel south,
    // framed in its own box.
    swingSetLayout(new BorderLayout());
    swingAdd(java.awt.BorderLayout.NORTH, card);
    swingAdd(java.awt.BorderLayout.CENTER, flp_panexp);
    swingAdd(java.awt.BorderLayout.SOUTH,
        new MuiBox1(pan_status, 3407872));

    // Open, build, and display panel automatically, unless suppressed by
    // the caller (flag 0x2000).
    if ((flags & NOSHOWANDTELL) == 0)
      showAndTell();
  } // end constructor

  //---------------------------------------------------------------------
  // Camera Dependent Function Template - Required Methods.
  //---------------------------------------------------------------------

  /**
   * Automatically prepares the camera for use. This method fixes the display, opens the channel (if
   * necessary), and selects the exposure tab.
   */
  public void showAndTell()
  {
    // State is already loaded, display it.
    setMuiDisable(state);

    // Start up the thread (associates and shows list box).
    openChannel();

    //
    //  Show the Exposure tab card by default.
    //

    try {
      // If online, set to the most popular tab
      if (isChannelOpenOrOffline()
          && card.getCurrentCardName().equals("Port"))
      {
        // This block runs only when the channel is open or offline and the Port tab is showing. If
        // setCard throws IllegalArgumentException, the catch swallows it and setFlip is skipped,
        // so the flip stays as setMuiDisable left it.
        card.setCard("Exposure");
        flp_panexp.setFlip(true);
      }
    }
    catch (IllegalArgumentException ae) {
      ; // No big deal, ignore.
    }
  } // end method

  /**
   * Collects the settings of the exposure panel and of every tab card except the first.
   *
   * @param settings Receives the collected settings.
   * @param args Additional arguments passed on to <code>snapSettings</code>.
   */
  @Override
  protected void harvestCameraSettings(RefString settings, Object[] args)
  {
    // The exposure flip is snapshotted first, then the cards from index 1 upward. The Port card at
    // index 0 therefore never adds anything to the harvested settings.
    snapSettings(settings, args, flp_panexp);
    int index = 1;
    try {
      // Walk the cards until the card component lookup fails.
      while (true) {
        // This loop has no upper bound. It ends only when getCardComponent throws
        // IllegalArgumentException for an index past the last card, and the catch turns that into
        // a normal return. Any other exception thrown from snapSettings propagates to the caller.
        snapSettings(settings, args, card.getCardComponent(index));
        index++;
      }
    }
    catch (IllegalArgumentException ae) {
      return;
    }
  } // end method

  /**
   * Overides the base class method. This method gets the values from the interface ("Muis") and
   * updates the state parameters.
   *
   * @param state The camera state object that contains parameter values.
   * @param source To update all visible values, this argument should be <code>null</code> or
   *     <i>this<i>.
   *
   * @see CameraState
   */
  @Override
  protected void getMuiInput(CameraState state, Object source)
  {
    // Only fields the user can adjust are copied, together with the read-only signal class. The
    // identification and status fields keep whatever camDownloadID and camStatus stored. The base
    // method runs last, after all of these fields have been written.
    PCOEdgeState parms0 = (PCOEdgeState) state;
    parms0.dataFormat = lst_dataFormat.getTheVar().get();
    parms0.lut = lst_lut.getTheVar().get();
    parms0.recordState = on_recordState.getTheVar().get();
    parms0.recordAuto = on_recordAuto.getTheVar().get();
    parms0.ccLines = gon_ccLines.getTheVar().get();
    parms0.dataXmt = gon_dataXmt.getTheVar().get();
    parms0.pixelClock = lst_pixelClock.getTheVar().get();
    // Number inputs return a generic var, which is cast to RefInt or RefDbl to match the Ref type
    // given at construction. Changing a field from RefIntVar to RefDblVar in the constructor means
    // changing its cast here as well.
    parms0.lutOffset = ((RefInt) ni_lutOffset.getTheVar()).get();
    parms0.exposure = ((RefDbl) ni_exposure.getTheVar()).get();
    parms0.delay = ((RefDbl) ni_delay.getTheVar()).get();

    parms0.aoiLeft = ((RefInt) ni_aoiLeft.getTheVar()).get();
    parms0.aoiWidth = ((RefInt) ni_aoiWidth.getTheVar()).get();
    parms0.aoiTop = ((RefInt) ni_aoiTop.getTheVar()).get();
    parms0.aoiHeight = ((RefInt) ni_aoiHeight.getTheVar()).get();
    parms0.hsub = ((RefInt) ni_hsub.getTheVar()).get();
    parms0.vsub = ((RefInt) ni_vsub.getTheVar()).get();
    parms0.adcOperation = ((RefInt) ni_adcOperation.getTheVar()).get();
    parms0.coolSetpoint = ((RefDbl) ni_coolSetpoint.getTheVar()).get();
    parms0.trigMode = lst_trigMode.getTheVar().get();
    parms0.fastTiming = lst_fastTiming.getTheVar().get();
    parms0.offsetMode = lst_offsetMode.getTheVar().get();
    parms0.pixelRate = lst_pixelRate.getTheVar().get();
    parms0.convFactor = lst_convFactor.getTheVar().get();
    parms0.hotPixelMode = lst_hotPixelMode.getTheVar().get();
    parms0.pseudoHotPixel = lst_pseudoHotPixel.getTheVar().get();
    parms0.noiseFilter = lst_noiseFilter.getTheVar().get();
    parms0.sensorFormat = lst_sensorFormat.getTheVar().get();
    // The loop runs over ioSignalEnable.length and also copies the read-only class lists. The
    // direction lists, lst_ioSignalOutput, are not read back into the state.
    for (int i = 0; i < parms0.ioSignalEnable.length; i++) {
      parms0.ioSignalEnable[i] = lst_ioSignalEnable[i].getTheVar().get();
      parms0.ioSignalType[i] = lst_ioSignalType[i].getTheVar().get();
      parms0.ioSignalClass[i] = lst_ioSignalClass[i].getTheVar().get();
      parms0.ioSignalPol[i] = lst_ioSignalPol[i].getTheVar().get();
      parms0.ioSignalFilter[i] = lst_ioSignalFilter[i].getTheVar().get();
      parms0.ioSignalSelect[i] = lst_ioSignalSelect[i].getTheVar().get();
    }
    super.getMuiInput(parms0, source);
  } // end method

  /**
   * Overides the base class method. This method sets the interface ("Muis") values from the state
   * parameters.
   *
   * @param state The camera state object that contains parameter values.
   *
   * @see CameraState
   */
  @Override
  protected void setMuiInput(CameraState state)
  {
    // Every state field, read-only and editable alike, is pushed into its control, and the base
    // class finishes the work last. This is the only path by which downloaded identification and
    // status values reach the screen.
    PCOEdgeState parms0 = (PCOEdgeState) state;
    // Update nonuser controlled parmaters.
    ni_camType.updateVar(parms0.camType);
    ni_camSubType.updateVar(parms0.camSubType);
    ni_sensorType.updateVar(parms0.sensorType);
    ni_sensorSubType.updateVar(parms0.sensorSubType);
    ni_camSerNo.updateVar(parms0.camSerNo);
    ni_camHWVersion.updateVar(parms0.camHWVersion);
    ni_camFWVersion.updateVar(parms0.camFWVersion);
    ni_camIntType.updateVar(parms0.camIntType);
    lst_pixelClock.updateVar(parms0.pixelClock);
    gon_ccLines.updateVar(parms0.ccLines);
    lst_dataFormat.updateVar(parms0.dataFormat);
    lst_lut.updateVar(parms0.lut);
    ni_lutOffset.updateVar(parms0.lutOffset);
    on_recordState.updateVar(parms0.recordState);
    on_recordAuto.updateVar(parms0.recordAuto);
    gon_dataXmt.updateVar(parms0.dataXmt);
    ni_camHorzRes.updateVar(parms0.camHorzRes);
    ni_camVertRes.updateVar(parms0.camVertRes);
    ni_camHorzResExt.updateVar(parms0.camHorzResExt);
    ni_camVertResExt.updateVar(parms0.camVertResExt);
    ni_camDynResolution.updateVar(parms0.camDynResolution);
    ni_camPixRate1.updateVar(parms0.camPixRate1);
    ni_camPixRate2.updateVar(parms0.camPixRate2);
    ni_camPixRate3.updateVar(parms0.camPixRate3);
    ni_camPixRate4.updateVar(parms0.camPixRate4);
    ni_camConvFactor1.updateVar(parms0.camConvFactor1);
    ni_camConvFactor2.updateVar(parms0.camConvFactor2);
    ni_camConvFactor3.updateVar(parms0.camConvFactor3);
    ni_camConvFactor4.updateVar(parms0.camConvFactor4);
    ni_camIRMode.updateVar(parms0.camIRMode);
    ni_camHealthStat.updateVar(parms0.camHealthStat);
    ni_camHealthErrs.updateVar(parms0.camHealthErrs);
    ni_camHealthWarn.updateVar(parms0.camHealthWarn);
    ni_ccdTemp.updateVar(parms0.ccdTemp);
    ni_camTemp.updateVar(parms0.camTemp);
    ni_psTemp.updateVar(parms0.psTemp);
    ni_camCoolMin.updateVar(parms0.camCoolMin);
    ni_camCoolMax.updateVar(parms0.camCoolMax);
    ni_camCoolDflt.updateVar(parms0.camCoolDflt);
    ni_timeBaseDelay.updateVar(parms0.timeBaseDelay);
    ni_timeBaseExp.updateVar(parms0.timeBaseExp);
    ni_camADCs.updateVar(parms0.camADCs);
    ni_camColor.updateVar(parms0.camColor);
    ni_camColorType.updateVar(parms0.camColorType);
    ni_ioPorts.updateVar(parms0.ioPorts);
    for (int i = 0; i < txt_lutDescriptor.length; i++) {
      String str = parms0.lutDescriptor[i];
      // Widths are appended only when both are nonzero, and trailing NUL characters are then
      // stripped first. For example, "Linear" padded with NULs, with widths 16 and 8, shows as
      // "Linear, InputWidth=16, OutputWidth=8". When either width is zero, the raw descriptor is
      // shown unchanged.
      if (parms0.lutInputWidth[i] != 0 && parms0.lutOutputWidth[i] != 0)
        str = StringX.trimRight(str, '\000')
            + ", InputWidth=" + parms0.lutInputWidth[i]
            + ", OutputWidth=" + parms0.lutOutputWidth[i];
      txt_lutDescriptor[i].updateVar(str);
    }
    for (int i = 0; i < parms0.ioSignalName.length; i++)
      for (int j = 0; j < parms0.ioSignalName[i].length; j++)
        txt_ioSignalName[i][j].updateVar(parms0.ioSignalName[i][j]);

    for (int i = 0; i < parms0.ioSignalEnable.length; i++) {
      lst_ioSignalOutput[i].updateVar(parms0.ioSignalOutput[i]);
      lst_ioSignalEnable[i].updateVar(parms0.ioSignalEnable[i]);
      lst_ioSignalType[i].updateVar(parms0.ioSignalType[i]);
      lst_ioSignalClass[i].updateVar(parms0.ioSignalClass[i]);
      lst_ioSignalPol[i].updateVar(parms0.ioSignalPol[i]);
      lst_ioSignalFilter[i].updateVar(parms0.ioSignalFilter[i]);
      lst_ioSignalSelect[i].updateVar(parms0.ioSignalSelect[i]);
    }
    ni_camGeneralCaps.updateVar(parms0.camGeneralCaps);
    // The bit group receives the same low 32 bits that its constructor bound, through the same int
    // cast.
    gon_camGeneralCaps.updateVar((int) parms0.camGeneralCaps);
    ni_maxBinH.updateVar(parms0.maxBinH);
    ni_maxBinV.updateVar(parms0.maxBinV);
    lst_stepBinH.updateVar(parms0.stepBinH);
    lst_stepBinV.updateVar(parms0.stepBinV);
    ni_stepAoiH.updateVar(parms0.stepAoiH);
    ni_stepAoiV.updateVar(parms0.stepAoiV);
    ni_minExposure.updateVar(parms0.minExposure);
    ni_maxExposure.updateVar(parms0.maxExposure);
    ni_minDelay.updateVar(parms0.minDelay);
    ni_maxDelay.updateVar(parms0.maxDelay);
    ni_exposure.updateVar(parms0.exposure);
    ni_delay.updateVar(parms0.delay);

    ni_aoiTop.updateVar(parms0.aoiTop);
    ni_aoiWidth.updateVar(parms0.aoiWidth);
    ni_aoiLeft.updateVar(parms0.aoiLeft);
    ni_aoiHeight.updateVar(parms0.aoiHeight);
    ni_hsub.updateVar(parms0.hsub);
    ni_vsub.updateVar(parms0.vsub);
    ni_adcOperation.updateVar(parms0.adcOperation);
    ni_coolSetpoint.updateVar(parms0.coolSetpoint);
    lst_trigMode.updateVar(parms0.trigMode);
    lst_fastTiming.updateVar(parms0.fastTiming);
    lst_offsetMode.updateVar(parms0.offsetMode);
    lst_pixelRate.updateVar(parms0.pixelRate);
    lst_convFactor.updateVar(parms0.convFactor);
    lst_hotPixelMode.updateVar(parms0.hotPixelMode);
    lst_pseudoHotPixel.updateVar(parms0.pseudoHotPixel);
    lst_noiseFilter.updateVar(parms0.noiseFilter);
    lst_sensorFormat.updateVar(parms0.sensorFormat);

    super.setMuiInput(parms0);
  } // end method

  /**
   * Checks and enforces consistency for all parameter values.
   *
   * <p>
   * This method overrides the base class method. It sets the minimum and maximum bounds for all
   * relavent variables.
   * </p>
   *
   * @param source Pointer to the Mui that changed.
   * @param state Pointer to the state object.
   *
   * @see CameraState
   */
  @Override
  protected void setMuiConstraints(Object source, CameraState state)
  {
    PCOEdgeState parms0 = (PCOEdgeState) state;

    // Sensor format 0 selects the standard resolution and any other value selects the extended
    // one. With camHorzRes 2000 and camHorzResExt 1000, for example, format 0 gives pixHorz 2000
    // and format 1 gives 1000.
    int pixHorz = (parms0.sensorFormat == 0) ? parms0.camHorzRes : parms0.camHorzResExt;
    int pixVert = (parms0.sensorFormat == 0) ? parms0.camVertRes : parms0.camVertResExt;
    // Constrain AOI based on new sensor format.
    int steph = parms0.stepAoiH * parms0.hsub;
    int stepv = parms0.stepAoiV * parms0.vsub;

    // Left is given the range 0 to pixHorz - steph with step stepAoiH, and width is given steph to
    // pixHorz with step steph. With stepAoiH 4, hsub 2 and pixHorz 2000, left runs from 0 to 1992
    // in steps of 4, and width runs from 8 to 2000 in steps of 8. Top and height follow the same
    // pattern using the vertical values.
    ni_aoiLeft.setConstraintsAndFix(
        new MoiConstraintLongMod(0, pixHorz - steph, parms0.stepAoiH));
    ni_aoiWidth.setConstraintsAndFix(
        new MoiConstraintLongMod(steph, pixHorz, steph));
    ni_aoiTop.setConstraintsAndFix(
        new MoiConstraintLongMod(0, pixVert - stepv, parms0.stepAoiV));
    ni_aoiHeight.setConstraintsAndFix(
        new MoiConstraintLongMod(stepv, pixVert, stepv));

    // Increments are replaced only when the source is null or is one of the two binning inputs.
    // Edits to any other control keep the current arrow-key step sizes.
    if ((source == null) || (source == ni_hsub) || (source == ni_vsub)) {
      ni_aoiLeft.setIncDec(new MoiIncDecLong(parms0.stepAoiH));
      ni_aoiWidth.setIncDec(new MoiIncDecLong(steph));
      ni_aoiTop.setIncDec(new MoiIncDecLong(parms0.stepAoiV));
      ni_aoiHeight.setIncDec(new MoiIncDecLong(stepv));
    }
    super.setMuiConstraints(source, parms0);
  } // end method

  /**
   * Enforces consistency for all parameters as part of <code>getMuiInput</code>.
   *
   * <p>
   * This method does not use muis and does not handle exceptions and log messages.
   *
   * @param source Pointer to the Inputee object that initiated the call.
   * @param state The camera state object that contains parameter values.
   */
  @Override
  protected void setStateConstraints(Object source, CameraState state)
  {
    PCOEdgeState parms0 = (PCOEdgeState) state;

    int pixHorz = (parms0.sensorFormat == 0) ? parms0.camHorzRes : parms0.camHorzResExt;
    int pixVert = (parms0.sensorFormat == 0) ? parms0.camVertRes : parms0.camVertResExt;

    // Be real safe (and cheesey).
    int steph = 1, stepv = 1;
    try {
      steph = parms0.stepAoiH * parms0.hsub;
      stepv = parms0.stepAoiV * parms0.vsub;
    }
    catch (IllegalArgumentException ae) {
      ; // Ignore and move on.
    }

    // Two passes; the second pass always clips to the frame.
    for (int i = 0; i < 2; i++) {
      // Width cannot be less than the step.
      parms0.aoiWidth = Math.max(parms0.aoiWidth, steph);
      parms0.aoiHeight = Math.max(parms0.aoiHeight, stepv);
      // Width must be multiple of of the step.
      parms0.aoiWidth = steph * (parms0.aoiWidth / steph);
      // Integer division rounds each value down to a step multiple: a height of 301 with step 2
      // becomes 300. Both steph and stepv must be nonzero here, because a zero divisor in int
      // division throws ArithmeticException.
      parms0.aoiHeight = stepv * (parms0.aoiHeight / stepv);
      // Left must be multiple of binning step.
      parms0.aoiLeft = steph * (parms0.aoiLeft / steph);
      parms0.aoiTop = stepv * (parms0.aoiTop / stepv);

      // Top + height must be in frame.
      if (((source == ni_aoiTop) || (i > 0))
          && (parms0.aoiTop + parms0.aoiHeight) > pixVert)
        parms0.aoiHeight = pixVert - parms0.aoiTop;
      // On the first pass only the edited edge is pulled back: editing the top shrinks the height,
      // and editing the height moves the top. The second pass applies all four clips. Example:
      // pixVert 2160, stepv 2, source ni_aoiTop, top 2000 and height 301; the height rounds to 300
      // and is then cut to 160, the second pass changes nothing, and the top is finally recentred
      // to (2160 - 160) / 2 = 1000.
      if (((source == ni_aoiHeight) || (i > 0))
          && (parms0.aoiTop + parms0.aoiHeight) > pixVert)
        parms0.aoiTop = pixVert - parms0.aoiHeight;
      // Left + width must be in frame.
      if (((source == ni_aoiLeft) || (i > 0))
          && (parms0.aoiLeft + parms0.aoiWidth) > pixHorz)
        parms0.aoiWidth = pixHorz - parms0.aoiLeft;
      if (((source == ni_aoiWidth) || (i > 0))
          && (parms0.aoiLeft + parms0.aoiWidth) > pixHorz)
        parms0.aoiLeft = pixHorz - parms0.aoiWidth;
    }
    // Keep the AOI vertically centered.
    parms0.aoiTop = (pixVert - parms0.aoiHeight) / 2;

    // Pseudo hot pixel correction may require the noise filter.
    if (((parms0.camGeneralCaps & 4L) != 0)
        && (parms0.pseudoHotPixel != 0) && (parms0.noiseFilter == 0))
    {
      // When capability bit 2 is set, pseudo hot pixel correction requires the noise filter. If
      // the user has just switched pseudo hot pixel on, the filter is switched on to follow it.
      // Any other change that leaves the filter off turns pseudo hot pixel off instead.
      if (source == lst_pseudoHotPixel)
        parms0.noiseFilter = 1;
      else
        parms0.pseudoHotPixel = 0;
    }
    // Exposure may not exceed the frame period. Editing exposure to 0.05 s with a 0.02 s period
    // raises the period to 0.05 s, while any other source, such as editing the period down, lowers
    // the exposure to match it.
    if (parms0.exposure > parms0.delay) {
      if (source == ni_exposure)
        parms0.delay = parms0.exposure;
      else
        parms0.exposure = parms0.delay;
    }
    super.setStateConstraints(source, parms0);
  } // end method

  //---------------------------------------------------------------------
  // Base Classes - Required/Optional privates.
  //---------------------------------------------------------------------

  /**
   * Automatically loads the factory preset of the camera.
   *
   * <p>
   * This method overrides the method of the base class. It resets the camera settings and turns
   * recording off; with auto arm enabled, the camera is armed and recording is started again.
   * </p>
   *
   * @param stream If not <code>null</code>, this argument is an output stream to which the
   *     commands are written. If this argument is <code>null</code>, the commands are sent to the
   *     camera.
   * @param state The camera state object that contains parameter values.
   * @param mode Passed on to the base class method.
   *
   * @see PCOEdgeState
   * @see CameraState
   * @see SerialControl
   */
  @Override
  protected void camPreset(OutputStream stream, CameraState state, int mode)
      throws SerialControlException
  {
    PCOEdgeState parms0 = (PCOEdgeState) state;

    // When stream is not null, each command is only written to the stream. Otherwise each one is
    // sent and acknowledged before the next, so this sequence is also the order the camera
    // receives them in. A failure on any send propagates and skips the remaining steps.
    send(stream, 0x0310, 0, 0); // RESET SETTINGS

    send(stream, 0x0614, 2, 0); // SET RECORDING STATE - off

    // Auto arm: arm the camera and start recording again.
    if (parms0.recordAuto == 1) {
      send(stream, 0x0A14, 0, 0); // ARM CAMERA
      // The state is set to recording just before the start command goes out, so that later calls
      // to setMuiDisable and camUploadState see the camera as recording.
      parms0.recordState = 0x1;
      // 0x614 is the same code as 0x0614 above. Throughout this class, its argument 1 starts
      // recording and 0 stops it.
      send(stream, 0x614, 2, 0x1);
    }
    super.camPreset(stream, parms0, mode);
  } // end method

  /**
   * Sets the state parameters for reporting status.
   *
   * <p>
   * This method overrides the method of the base class.
   * </p>
   *
   * @param stream If not <code>null</code>, this argument is an output stream to which the
   *     commands are written.
   * @param state The camera state object that contains parameter values.
   * @param mode If <code>mode</code> is <b>0</b>, the method queries the health and temperature
   *     statuses.
   *
   * @see PCOEdgeState
   * @see CameraState
   * @see SerialControl
   */
  @Override
  protected void camStatus(OutputStream stream, CameraState state, int mode)
      throws SerialControlException
  {
    PCOEdgeState parms0 = (PCOEdgeState) state;

    // Only mode 0 queries the camera; every other mode passes straight to the base class. Any
    // failure of either query, a -6 rejection included, propagates. The download methods, by
    // contrast, skip -6 and carry on.
    if (mode == 0) {
      //
      //  Health & Errors.
      //
      try {
        byte[] buf = query(0x210, 0, 0, 12);
        // The reply is read in reverse order of the fields: status comes from offset 8, errors
        // from 4 and warnings from 0.
        parms0.camHealthStat = readUInt32LE(buf, 8);
        parms0.camHealthErrs = readUInt32LE(buf, 4);
        parms0.camHealthWarn = readUInt32LE(buf, 0);
      }
      catch (SerialControlException ae) {
        throw ae;
      }

      //
      //  Temperatures.
      //
      try {
        byte[] buf = query(0x610, 0, 0, 6);
        // The three 16-bit words at offsets 0, 2 and 4 are signed tenths of a degree for the
        // sensor, the camera and the power supply.
        parms0.ccdTemp = IntX.signExtend(readUInt16LE(buf, 0), 16) / 10.0;
        parms0.camTemp = IntX.signExtend(readUInt16LE(buf, 2), 16) / 10.0;
        parms0.psTemp = IntX.signExtend(readUInt16LE(buf, 4), 16) / 10.0;
      }
      catch (SerialControlException ae) {
        throw ae;
      }
    }
    super.camStatus(stream, parms0, mode);
  } // end method

  /**
   * Initializes PCO Edge parameters.
   *
   * <p>
   * This method overrides the method of the base class. It turns recording off.
   * </p>
   *
   * @param stream If not <code>null</code>, this argument is an output stream to which the
   *     commands are written.
   * @param power Passed on to the base class method.
   *
   * @see PCOEdgeState
   * @see CameraState
   * @see SerialControl
   */
  @Override
  protected void camInit(OutputStream stream, boolean power)
      throws SerialControlException
  {
    PCOEdgeState parms0 = (PCOEdgeState) state;
    // Always go to off state with init.
    parms0.recordState = 0;
    // recordState is cleared before the stop command is sent, so the state shows "not recording"
    // even when the command only goes to a stream. If the send fails, it throws and the base
    // camInit does not run.
    send(stream, 0x0614, 2, 0);
    super.camInit(stream, power);
  } // end method

  /**
   * Overides the base class method.
   *
   * <p>
   * This method is called internally, and should not need to be called externally. It sets the
   * values of the irregular controls (e.g., pull-down lists) and sets the maximum and minimum bound
   * for all parameter variables.
   * </p>
   *
   * @param state The camera state object that contains parameter values.
   * @param immediate Passed on to the base class method.
   *
   * @see CameraState
   */
  @Override
  protected void setMuiConfiguration(CameraState state, boolean immediate)
  {
    PCOEdgeState parms0 = (PCOEdgeState) state;
    // The constructor's MoiFrases was a local variable, so a new one is built here to label the
    // rebuilt list items.
    MoiFrases frases = new MoiFrases(getClass());

    // Constraint over the full achievable range.
    double minexp = parms0.minExposure; // (s)
    double maxexp = parms0.maxExposure; // (s)
    // After camDownloadID has run, these limits are the camera's reported range. Before that, they
    // are whatever values the state held.
    ni_exposure.setConstraintsAndFix(
        new MoiConstraintDblTime(minexp, maxexp));

    // Frame Period, constrained over the full achievable range.
    double mindelay = parms0.minDelay; // (s)
    double maxdelay = parms0.maxDelay; // (s)
    ni_delay.setConstraintsAndFix(
        new MoiConstraintDblTime(mindelay, maxdelay));

    //
    //  Horz binning.
    //
    if (parms0.stepBinH == 0) {
      // Step mode 0 uses MoiConstraintLongBit and MoiIncDecLongBit over 1 to maxBinH, while mode 1
      // uses a plain range with a step of 1. With any other stepBinH, ni_hsub keeps its previous
      // range and increment.
      ni_hsub.setConstraintsAndFix(new MoiConstraintLongBit(1, parms0.maxBinH));
      ni_hsub.setIncDec(new MoiIncDecLongBit());
    }
    if (parms0.stepBinH == 1) {
      ni_hsub.setConstraintsAndFix(new MoiConstraintLong(1, parms0.maxBinH));
      ni_hsub.setIncDec(new MoiIncDecLong(1));
    }

    //
    //  Vert binning.
    //
    if (parms0.stepBinV == 0) {
      // The vertical binning input follows the same two cases, using stepBinV and maxBinV.
      ni_vsub.setConstraintsAndFix(new MoiConstraintLongBit(1, parms0.maxBinV));
      ni_vsub.setIncDec(new MoiIncDecLongBit());
    }
    if (parms0.stepBinV == 1) {
      ni_vsub.setConstraintsAndFix(new MoiConstraintLong(1, parms0.maxBinV));
      ni_vsub.setIncDec(new MoiIncDecLong(1));
    }

    //
    //  ADC Operation
    //
    ni_adcOperation.setConstraintsAndFix(new MoiConstraintLong(1, parms0.camADCs));

    //
    //  Temperature
    //
    if ((parms0.camCoolMin == 0) && (parms0.camCoolMax == 0))
      ni_coolSetpoint.setConstraintsAndFix(new MoiConstraintDbl(0, 0));
    else
      ni_coolSetpoint.setConstraintsAndFix(
          new MoiConstraintDbl(parms0.camCoolMin, parms0.camCoolMax));

    //
    //  Pixel rate.
    //
    lst_pixelRate.removeAll();
    // Only nonzero rates become items, and each keeps its slot number 1 to 4 as its value, so gaps
    // in the list are allowed. A rate of 95,333,333 is divided to 95.333333 and then formatted
    // with the precision argument 3 followed by the megahertz label. These items pass a null
    // frases because their text is built at run time.
    if (parms0.camPixRate1 != 0)
      lst_pixelRate.addItem(null,
          MuiPeer.doubleToFF(parms0.camPixRate1 / 1e6, 3)
              + " (" + MoiStrDblFreq.xMesgMegaHertz + ")", 1);
    if (parms0.camPixRate2 != 0)
      lst_pixelRate.addItem(null,
          MuiPeer.doubleToFF(parms0.camPixRate2 / 1e6, 3)
              + " (" + MoiStrDblFreq.xMesgMegaHertz + ")", 2);
    if (parms0.camPixRate3 != 0)
      lst_pixelRate.addItem(null,
          MuiPeer.doubleToFF(parms0.camPixRate3 / 1e6, 3)
              + " (" + MoiStrDblFreq.xMesgMegaHertz + ")", 3);
    if (parms0.camPixRate4 != 0)
      lst_pixelRate.addItem(null,
          MuiPeer.doubleToFF(parms0.camPixRate4 / 1e6, 3)
              + " (" + MoiStrDblFreq.xMesgMegaHertz + ")", 4);
    // The list has just been rebuilt, so fixVar runs last, after every new item has been added,
    // the same order the constructor follows.
    lst_pixelRate.fixVar();

    //
    //	 Conversion Factor.
    //
    lst_convFactor.removeAll();
    // The conversion factors follow the same pattern, formatted with the precision argument 2. A
    // factor of 0.46 stored in slot 1 becomes an item with value 1, and camUploadState turns that
    // index back into the raw value 46.
    if (parms0.camConvFactor1 != 0)
      lst_convFactor.addItem(null,
          MuiPeer.doubleToFF(parms0.camConvFactor1, 2) + " (electrons/count)", 1);
    if (parms0.camConvFactor2 != 0)
      lst_convFactor.addItem(null,
          MuiPeer.doubleToFF(parms0.camConvFactor2, 2) + " (electrons/count)", 2);
    if (parms0.camConvFactor3 != 0)
      lst_convFactor.addItem(null,
          MuiPeer.doubleToFF(parms0.camConvFactor3, 2) + " (electrons/count)", 3);
    if (parms0.camConvFactor4 != 0)
      lst_convFactor.addItem(null,
          MuiPeer.doubleToFF(parms0.camConvFactor4, 2) + " (electrons/count)", 4);
    lst_convFactor.fixVar();

    //
    //  hot pixels.
    //
    lst_hotPixelMode.removeAll();
    lst_hotPixelMode.addItem(frases, "OFF", 0);
    // OFF is always offered; ON, with value 1, is offered only when capability bit 6 (0x40) is
    // set.
    if ((parms0.camGeneralCaps & 0x40L) != 0)
      lst_hotPixelMode.addItem(frases, "ON", 1);
    lst_hotPixelMode.fixVar();

    //
    //  pseudo hot pixels.
    //
    lst_pseudoHotPixel.removeAll();
    lst_pseudoHotPixel.addItem(frases, "OFF", 0);
    // Here ON is stored as 0x100, not 1. setStateConstraints compares pseudoHotPixel only against
    // zero, so it works with either value.
    if ((parms0.camGeneralCaps & 2L) != 0)
      lst_pseudoHotPixel.addItem(frases, "ON", 0x100);
    lst_pseudoHotPixel.fixVar();

    //
    //  noise filter.
    //
    lst_noiseFilter.removeAll();
    lst_noiseFilter.addItem(frases, "OFF", 0);
    // The noise filter's ON has value 1 and is offered only when capability bit 0 is set.
    // setStateConstraints may set noiseFilter to exactly this value.
    if ((parms0.camGeneralCaps & 1L) != 0)
      lst_noiseFilter.addItem(frases, "ON", 0x001);
    lst_noiseFilter.fixVar();

    //
    //  Lut.
    //
    lst_lut.removeAll();
    // Disabled, with value 0, is always the first item. A slot is listed only when its id and both
    // widths are nonzero, labelled with its descriptor minus trailing NULs and followed by the
    // widths, for example "Linear [16/8]". The item's value is the slot's LUT id, which
    // camUploadState sends as it is.
    lst_lut.addItem(frases, "Disabled", 0);
    for (int i = 0; i < parms0.lutDescriptor.length; i++) {
      if ((parms0.lutId[i] != 0) && (parms0.lutInputWidth[i] != 0)
          && (parms0.lutOutputWidth[i] != 0))
      {
        String prompt = StringX.trimRight(parms0.lutDescriptor[i], '\000')
            + " [" + parms0.lutInputWidth[i] + "/" + parms0.lutOutputWidth[i] + "]";
        lst_lut.addItem(frases, prompt, parms0.lutId[i]);
      }
    }

    //
    //  Digital Signal IO; Type, Polarity, Filter, Select.
    //
    for (int i = 0; i < lst_ioSignalEnable.length; i++) {
      // Port i's lists are cleared before the check below. The first port at index ioPorts is
      // therefore emptied before the break ends the loop.
      lst_ioSignalEnable[i].removeAll();
      lst_ioSignalOutput[i].removeAll();
      lst_ioSignalType[i].removeAll();
      lst_ioSignalPol[i].removeAll();
      lst_ioSignalFilter[i].removeAll();
      lst_ioSignalSelect[i].removeAll();

      if (i >= parms0.ioPorts)
        break;
      // Enable, with value 1, is always offered. Disable, with value 0, is offered only when bit 0
      // of the port's definition mask is set.
      lst_ioSignalEnable[i].addItem(frases, "Enable", 0x1);
      if ((parms0.ioSignalDopeDef[i] & 0x1) != 0)
        lst_ioSignalEnable[i].addItem(frases, "Disable", 0x0);

      // Whichever label it receives, the single item has value 0. Bit 1 of the definition mask
      // only decides whether it reads Output or Input.
      if ((parms0.ioSignalDopeDef[i] & 0x2) != 0)
        lst_ioSignalOutput[i].addItem(frases, "Output", 0x000);
      else
        lst_ioSignalOutput[i].addItem(frases, "Input", 0x000);

      // One type item is added for each set bit 0 to 3 of the type mask, with the bit itself as
      // the value sent back to the camera. A mask of 0x5, for example, offers TTL (1) and Contact
      // (4).
      if ((parms0.ioSignalDopeType[i] & 0x1) != 0)
        lst_ioSignalType[i].addItem(frases, "TTL", 0x1);
      if ((parms0.ioSignalDopeType[i] & 0x2) != 0)
        lst_ioSignalType[i].addItem(frases, "High Level TTL", 0x2);
      if ((parms0.ioSignalDopeType[i] & 0x4) != 0)
        lst_ioSignalType[i].addItem(frases, "Contact", 0x4);
      if ((parms0.ioSignalDopeType[i] & 0x8) != 0)
        lst_ioSignalType[i].addItem(frases, "RS-485", 0x8);

      // Polarity works the same way, bit by bit: 0x1 high level, 0x2 low level, 0x4 rising edge
      // and 0x8 falling edge, with each bit as the item's value.
      if ((parms0.ioSignalDopePol[i] & 0x1) != 0)
        lst_ioSignalPol[i].addItem(frases, "High Level Active", 0x1);
      if ((parms0.ioSignalDopePol[i] & 0x2) != 0)
        lst_ioSignalPol[i].addItem(frases, "Low Level Active", 0x2);
      if ((parms0.ioSignalDopePol[i] & 0x4) != 0)
        lst_ioSignalPol[i].addItem(frases, "Rising Edge", 0x4);
      if ((parms0.ioSignalDopePol[i] & 0x8) != 0)
        lst_ioSignalPol[i].addItem(frases, "Falling Edge", 0x8);

      // Off is always offered, with value 1 rather than 0. The two longer filter times appear only
      // when bit 1 and bit 2 of the filter mask are set, respectively.
      lst_ioSignalFilter[i].addItem(frases, "Off", 0x1);
      if ((parms0.ioSignalDopeFilter[i] & 0x2) != 0)
        lst_ioSignalFilter[i].addItem(frases, "10 " + MoiStrDblTime.xMesgMicroSec, 0x2);
      if ((parms0.ioSignalDopeFilter[i] & 0x4) != 0)
        lst_ioSignalFilter[i].addItem(frases, "> 1 " + MoiStrDblTime.xMesgMilliSec, 0x4);
    }

    //
    //  Stabilize all default values.
    //
    getMuiInput(parms0, null /*exterior*/);

    // Controls are read back into the state just before this, so the state matches the rebuilt
    // lists before the base class continues.
    super.setMuiConfiguration(parms0, immediate);
  } // end method

  /**
   * Downloads the identification and capability information from the camera to the state.
   *
   * <p>
   * This method overrides the method of the base class. Queries that the camera does not support
   * are skipped.
   * </p>
   *
   * @param state The camera state object that contains parameter values.
   *
   * @see PCOEdgeState
   * @see CameraState
   */
  @Override
  protected void camDownloadID(CameraState state)
      throws SerialControlException
  {
    PCOEdgeState parms0 = (PCOEdgeState) state;
    // Every identification and capability field is zeroed first, so a query the camera rejects
    // with -6 leaves zeros rather than values from an earlier camera. In setMuiConfiguration, a
    // zero rate, factor, width or mask then means that nothing is offered for it.
    parms0.camType = 0;
    parms0.camSubType = 0;
    parms0.sensorType = 0;
    parms0.sensorSubType = 0;
    parms0.camSerNo = 0;
    parms0.camHWVersion = 0;
    parms0.camFWVersion = 0;
    parms0.camIntType = 0;
    parms0.camHorzRes = 0;
    parms0.camVertRes = 0;
    parms0.camHorzResExt = 0;
    parms0.camVertResExt = 0;
    parms0.camDynResolution = 0;
    parms0.camPixRate1 = 0;
    parms0.camPixRate2 = 0;
    parms0.camPixRate3 = 0;
    parms0.camPixRate4 = 0;
    parms0.camConvFactor1 = 0;
    parms0.camConvFactor2 = 0;
    parms0.camConvFactor3 = 0;
    parms0.camConvFactor4 = 0;
    parms0.camIRMode = 0;
    parms0.camHealthStat = 0;
    parms0.camHealthErrs = 0;
    parms0.camHealthWarn = 0;
    parms0.ccdTemp = 0;
    parms0.camTemp = 0;
    parms0.psTemp = 0;
    parms0.camCoolMin = 0;
    parms0.camCoolMax = 0;
    parms0.camCoolDflt = 0;
    parms0.timeBaseDelay = 0;
    parms0.timeBaseExp = 0;
    parms0.camADCs = 0;
    parms0.camColor = 0;
    parms0.camColorType = 0;
    parms0.ioPorts = 0;
    parms0.maxBinH = 0;
    parms0.maxBinV = 0;
    parms0.stepBinH = 0;
    parms0.stepBinV = 0;
    parms0.stepAoiH = 0;
    parms0.stepAoiV = 0;
    parms0.minExposure = 0;
    parms0.maxExposure = 0;
    parms0.minDelay = 0;
    parms0.maxDelay = 0;
    parms0.camGeneralCaps = 0x00000000;
    // These resets index lutId and both width arrays up to lutDescriptor.length, so all four
    // arrays must be at least that long.
    for (int i = 0; i < parms0.lutDescriptor.length; i++) {
      parms0.lutDescriptor[i] = "";
      parms0.lutId[i] = 0;
      parms0.lutInputWidth[i] = 0;
      parms0.lutOutputWidth[i] = 0;
    }
    for (int i = 0; i < parms0.ioSignalName.length; i++)
      for (int j = 0; j < parms0.ioSignalName[i].length; j++)
        parms0.ioSignalName[i][j] = "";
    for (int i = 0; i < parms0.ioSignalDopeDef.length; i++) {
      parms0.ioSignalDopeDef[i] = 0;
      parms0.ioSignalDopeType[i] = 0;
      parms0.ioSignalDopePol[i] = 0;
      parms0.ioSignalDopeFilter[i] = 0;
    }
    //
    //  Identification and capabilities.
    //
    byte[] buf = query(0x110, 0, 0, 18);
    // The first two queries are not guarded, so any failure, -6 included, propagates with the
    // fields left at zero. This reply holds the 16-bit type and subtype, the 32-bit serial number,
    // hardware version and firmware version, and the 16-bit interface type at offset 16.
    parms0.camType = readUInt16LE(buf, 0);
    parms0.camSubType = readUInt16LE(buf, 2);
    parms0.camSerNo = readUInt32LE(buf, 4);
    parms0.camHWVersion = readUInt32LE(buf, 8);
    parms0.camFWVersion = readUInt32LE(buf, 12);
    parms0.camIntType = readUInt16LE(buf, 16);

    // The sensor description is read at fixed offsets: resolutions at 4 to 10, binning limits and
    // steps at 14 to 24, ADC count at 26, the four 32-bit rates at 28 to 40, the four factors at
    // 44 to 50, the delay limits at 54 and 58, and the exposure limits at 66 and 70. Colour is at
    // 106 and 108, and the 32-bit capability word is at 114.
    buf = query(0x111, 0, 0, 120);
    parms0.sensorType = readUInt16LE(buf, 0);
    parms0.sensorSubType = readUInt16LE(buf, 2);
    parms0.camHorzRes = readUInt16LE(buf, 4);
    parms0.camVertRes = readUInt16LE(buf, 6);
    parms0.camHorzResExt = readUInt16LE(buf, 8);
    parms0.camVertResExt = readUInt16LE(buf, 10);
    parms0.camDynResolution = readUInt16LE(buf, 12);
    parms0.maxBinH = readUInt16LE(buf, 14);
    parms0.stepBinH = readUInt16LE(buf, 16);
    parms0.maxBinV = readUInt16LE(buf, 18);
    parms0.stepBinV = readUInt16LE(buf, 20);
    parms0.stepAoiH = readUInt16LE(buf, 22);
    parms0.stepAoiV = readUInt16LE(buf, 24);
    parms0.camADCs = readUInt16LE(buf, 26);
    parms0.camPixRate1 = readUInt32LE(buf, 28);
    parms0.camPixRate2 = readUInt32LE(buf, 32);
    parms0.camPixRate3 = readUInt32LE(buf, 36);
    parms0.camPixRate4 = readUInt32LE(buf, 40);
    parms0.camConvFactor1 = readUInt16LE(buf, 44) / 100.0;
    parms0.camConvFactor2 = readUInt16LE(buf, 46) / 100.0;
    parms0.camConvFactor3 = readUInt16LE(buf, 48) / 100.0;
    parms0.camConvFactor4 = readUInt16LE(buf, 50) / 100.0;
    parms0.camIRMode = readUInt16LE(buf, 52);
    parms0.minDelay = readUInt32LE(buf, 54) / 1E6; // (s)
    parms0.maxDelay = readUInt32LE(buf, 58); // (s)
    parms0.minExposure = readUInt32LE(buf, 66) / 1E6; // (s)
    parms0.maxExposure = readUInt32LE(buf, 70); // (s)
    parms0.camColor = readUInt16LE(buf, 106);
    parms0.camColorType = readUInt16LE(buf, 108);
    // The cooling limits pass through IntX.signExtend with a width of 16, so a raw 0xFFF6 is
    // stored as -10 rather than 65526.
    parms0.camCoolMin = IntX.signExtend(readUInt16LE(buf, 96), 16);
    parms0.camCoolMax = IntX.signExtend(readUInt16LE(buf, 98), 16);
    parms0.camCoolDflt = IntX.signExtend(readUInt16LE(buf, 100), 16);
    parms0.camGeneralCaps = readUInt32LE(buf, 114);

    //
    //  LUT.
    //
    try {
      // LUT entries are 26 bytes each, starting at offset 2 of the body. Each holds a 20-byte
      // descriptor, a 16-bit id at +20, and 8-bit input and output widths at +22 and +23, so entry
      // 1 starts at offset 28. Only code -6 is skipped; any other failure propagates.
      buf = query(0x3111, 0, 0, 262);
      for (int i = 0; i < parms0.lutDescriptor.length; i++) {
        parms0.lutDescriptor[i] = readAsciiString(buf, 2 + i * 26, 20);
        parms0.lutId[i] = readUInt16LE(buf, 2 + i * 26 + 20);
        parms0.lutInputWidth[i] = readUInt8(buf, 2 + i * 26 + 22);
        parms0.lutOutputWidth[i] = readUInt8(buf, 2 + i * 26 + 23);
      }
    }
    catch (SerialControlException ae) {
      // Unsupported query; skip it.
      if (ae.code != -6)
        throw ae;
    }

    //
    //  Signals.
    //
    try {
      buf = query(0x2511, 0, 0, 2);
      // If this query is rejected with -6, ioPorts stays at the zero written above, so no signal
      // descriptions are requested below.
      parms0.ioPorts = readUInt16LE(buf, 0);
    }
    catch (SerialControlException ae) {
      if (ae.code != -6)
        throw ae;
    }

    //
    //  Signal descriptions.
    //
    for (int i = 0; i < Math.min(parms0.ioPorts, parms0.MAXIOPORTS); i++) {
      try {
        // The port index travels as a two-byte argument. Function names are 24-byte fields at
        // offset j * 24, and the four 16-bit masks follow at 96 to 102. A -6 on one port leaves
        // that port's masks at zero, and the loop moves on to the next port.
        buf = query(0x2611, 2, i, 104);
        parms0.ioSignalDopeDef[i] = readUInt16LE(buf, 96);
        parms0.ioSignalDopeType[i] = readUInt16LE(buf, 98);
        parms0.ioSignalDopePol[i] = readUInt16LE(buf, 100);
        parms0.ioSignalDopeFilter[i] = readUInt16LE(buf, 102);

        for (int j = 0; j < parms0.SIGNALSPERPORT; j++)
          parms0.ioSignalName[i][j] = readAsciiString(buf, j * 24, 24);
      }
      catch (SerialControlException ae) {
        if (ae.code != -6)
          throw ae;
      }
    }

    // Be consistent.
    camStatus(null, parms0, 0);
    // camStatus runs just before this with mode 0, so health and temperatures are refreshed
    // together with the identification. Any failure there propagates and skips the base download.
    super.camDownloadID(parms0);
  } // end method

  /**
   * Sends a command to the PCOEdge to take some action.
   *
   * <p>
   * This method overrides the method of the base class.
   * </p>
   *
   * @param stream If not <code>null</code>, this argument is an output stream to which the
   *     commands are written.
   * @param state The camera state object that contains parameter values.
   * @param code Selects the action the camera runs: <code>0</code> arms the camera.
   *
   * @return Always <code>0</code>.
   *
   * @see CameraState
   */
  @Override
  protected int camCommand(OutputStream stream, CameraState state, int code)
      throws SerialControlException
  {
    // Code 0 sends the arm command and every other code sends nothing. The result is 0 in either
    // case, and the state argument is not used.
    if (code == 0)
      send(stream, 0x0A14, 0, 0); // ARM CAMERA
    return 0;
  } // end method

  /**
   * Sends instructions to the PCOEdge to update the state.
   *
   * <p>
   * This method overrides the method of the base class. It sends the updated camera parameters with
   * the setup variables. If commands have set housekeeping variables (like recording off/on), they
   * must be handled here.
   * </p>
   *
   * @param stream If not <code>null</code>, this argument is an output stream to which the
   *     commands are written.
   * @param state The active camera state object.
   * @param ini The previous camera state object, or <code>null</code> to send everything.
   *
   * @return The result of the base class method.
   *
   * @see CameraState
   * @see PCOEdgeState
   */
  @Override
  protected int camUploadState(
      OutputStream stream, CameraState state, CameraState ini)
      throws SerialControlException
  {
    PCOEdgeState parms0 = (PCOEdgeState) state;
    // parms1 is null whenever ini is null. Each comparison below tests ini == null first, so
    // parms1 is dereferenced only when it exists. In manual mode, a stop is sent before any
    // setting when recordState has become 0, and a start is sent only at the very end.
    PCOEdgeState parms1 = (PCOEdgeState) ini;

    // Must first stop grabbing.
    if ((parms0.recordAuto == 0)
        && ((ini == null) || (parms0.recordState != parms1.recordState))
        && (parms0.recordState == 0))
      send(stream, 0x614, 2, parms0.recordState); // SET RECORDING STATE

    //
    //  Camlink.
    //
    if ((ini == null)
        || (parms0.pixelClock != parms1.pixelClock)
        || (parms0.ccLines != parms1.ccLines)
        || (parms0.dataFormat != parms1.dataFormat)
        || (parms0.lut != parms1.lut)
        || (parms0.dataXmt != parms1.dataXmt))
    {
      // In auto mode, each settings group first stops an active recording and records recordState
      // as 0. Once that has happened, later groups send no second stop, and the final block sees 0
      // and re-arms and restarts recording.
      if ((parms0.recordAuto == 1) && (parms0.recordState == 1)) {
        parms0.recordState = 0;
        send(stream, 0x614, 2, 0x0); // SET RECORDING STATE
      }
      // One command carries the clock as 4 bytes and the lines, format and transmit mode as 1 byte
      // each, giving a frame of 4 + 7 + 1 = 12 bytes. The LUT command follows it, carrying the id
      // and offset as 2 bytes each.
      send(stream, 0x3516, 4, parms0.pixelClock, 1, parms0.ccLines, 1,
          parms0.dataFormat, 1, parms0.dataXmt);
      send(stream, 0x3311, 2, parms0.lut, 2, parms0.lutOffset);
    }

    //
    //  Sensor format standard, extended.
    //
    if ((ini == null) || (parms0.sensorFormat != parms1.sensorFormat)) {
      if ((parms0.recordAuto == 1) && (parms0.recordState == 1)) {
        parms0.recordState = 0;
        send(stream, 0x614, 2, 0x0); // SET RECORDING STATE
      }
      // The sensor format goes as one 2-byte value: 0 for the standard resolution, anything else
      // for the extended one.
      send(stream, 0x1511, 2, parms0.sensorFormat);
    }

    //
    //  Exposure.
    //
    if ((ini == null)
        || (parms0.exposure != parms1.exposure)
        || (parms0.delay != parms1.delay))
    {
      // Exposure is sent as whole microseconds, so 0.005 s becomes 5000. The period is sent as 1E6
      // divided by seconds, so 0.01 s becomes 100,000,000, which camDownloadState turns back into
      // 1E6 / 100,000,000 = 0.01 s. Both values follow a leading 2-byte zero and are cast to int
      // for their 4-byte fields.
      long exp = LongX.round(parms0.exposure * 1E6); // (us)
      long del = LongX.round(1E6 / parms0.delay);
      send(stream, 0x1812, 2, 0, 4, (int) del, 4, (int) exp);
    }

    //
    //  AOI.
    //
    if ((ini == null)
        || (parms0.aoiLeft != parms1.aoiLeft)
        || (parms0.aoiTop != parms1.aoiTop)
        || (parms0.aoiWidth != parms1.aoiWidth)
        || (parms0.aoiHeight != parms1.aoiHeight)
        || (parms0.hsub != parms1.hsub)
        || (parms0.vsub != parms1.vsub))
    {
      if ((parms0.recordAuto == 1) && (parms0.recordState == 1)) {
        parms0.recordState = 0;
        send(stream, 0x614, 2, 0x0); // SET RECORDING STATE
      }
      // The camera's corners are 1-based and inclusive, so left 0, top 0, width 2000 and height
      // 1000 are sent as 1, 1, 2000, 1000. camDownloadState reverses this conversion exactly.
      send(stream, 0x311, 2, parms0.aoiLeft + 1, 2, parms0.aoiTop + 1, 2,
          parms0.aoiLeft + parms0.aoiWidth, 2,
          parms0.aoiTop + parms0.aoiHeight);
      // Binning is sent right after the AOI, with the horizontal and vertical factors as 2 bytes
      // each.
      send(stream, 0x511, 2, parms0.hsub, 2, parms0.vsub);
    }

    //
    //  Trigger mode.
    //
    if ((ini == null) || (parms0.trigMode != parms1.trigMode)) {
      if ((parms0.recordAuto == 1) && (parms0.recordState == 1)) {
        parms0.recordState = 0;
        send(stream, 0x614, 2, 0x0); // SET RECORDING STATE
      }
      // These mode numbers mirror the switch in camDownloadState. A trigMode that matches none of
      // the four codes sends no trigger command at all.
      if (parms0.trigMode == (int) 'c')
        send(stream, 0x412, 2, 0);
      if (parms0.trigMode == IntX.CC('b', 's'))
        send(stream, 0x412, 2, 1);
      if (parms0.trigMode == IntX.CC('x', 's'))
        send(stream, 0x412, 2, 2);
      if (parms0.trigMode == IntX.CC('p', 's'))
        send(stream, 0x412, 2, 3);
    }

    //
    //  Pixel rate.
    //
    if ((ini == null) || (parms0.pixelRate != parms1.pixelRate)) {
      if ((parms0.recordAuto == 1) && (parms0.recordState == 1)) {
        parms0.recordState = 0;
        send(stream, 0x614, 2, 0x0); // SET RECORDING STATE
      }
      // The index 1 to 4 selects one of the stored rates, and that rate itself is sent as 4 bytes.
      // A pixelRate of 0, or any other value, sends nothing even though recording may already have
      // been stopped above.
      if (parms0.pixelRate == 0x0001)
        send(stream, 0x711, 4, IntX.round(parms0.camPixRate1));
      if (parms0.pixelRate == 0x0002)
        send(stream, 0x711, 4, IntX.round(parms0.camPixRate2));
      if (parms0.pixelRate == 0x0003)
        send(stream, 0x711, 4, IntX.round(parms0.camPixRate3));
      if (parms0.pixelRate == 0x0004)
        send(stream, 0x711, 4, IntX.round(parms0.camPixRate4));
    }

    //
    //  Conversion factor.
    //
    if ((ini == null) || (parms0.convFactor != parms1.convFactor)) {
      if ((parms0.recordAuto == 1) && (parms0.recordState == 1)) {
        parms0.recordState = 0;
        send(stream, 0x614, 2, 0x0); // SET RECORDING STATE
      }
      // The chosen factor goes back as its raw hundredths, so 0.46 is sent as 46 in 2 bytes.
      if (parms0.convFactor == 0x0001)
        send(stream, 0x911, 2, IntX.round(parms0.camConvFactor1 * 100.0));
      if (parms0.convFactor == 0x0002)
        send(stream, 0x911, 2, IntX.round(parms0.camConvFactor2 * 100.0));
      if (parms0.convFactor == 0x0003)
        send(stream, 0x911, 2, IntX.round(parms0.camConvFactor3 * 100.0));
      if (parms0.convFactor == 0x0004)
        send(stream, 0x911, 2, IntX.round(parms0.camConvFactor4 * 100.0));
    }

    //
    //  Processing.
    //
    if ((ini == null) || (parms0.hotPixelMode != parms1.hotPixelMode)) {
      if ((parms0.recordAuto == 1) && (parms0.recordState == 1)) {
        parms0.recordState = 0;
        send(stream, 0x614, 2, 0x0); // SET RECORDING STATE
      }
      send(stream, 0x1F11, 2, parms0.hotPixelMode);
    }

    //
    //  Cooling Setpoint.
    //
    if (((ini == null) || (parms0.coolSetpoint != parms1.coolSetpoint))
        && ((parms0.camCoolMin != 0) || (parms0.camCoolMax != 0)))
    {
      // The setpoint is sent only when the camera reported a cooling range. It is rounded by
      // IntX.round and sent as 2 bytes, so a negative setpoint goes as its low 16 bits, which
      // camDownloadState sign-extends back.
      send(stream, 0x1111, 2, IntX.round(parms0.coolSetpoint));
    }

    //
    //  Change in signal parameter.
    //
    if ((ini == null)
        || !MuiPeer.intArrayEqual(parms0.ioSignalEnable, parms1.ioSignalEnable, parms0.ioSignalEnable.length)
        || !MuiPeer.intArrayEqual(parms0.ioSignalType, parms1.ioSignalType, parms0.ioSignalType.length)
        || !MuiPeer.intArrayEqual(parms0.ioSignalPol, parms1.ioSignalPol, parms0.ioSignalPol.length)
        || !MuiPeer.intArrayEqual(parms0.ioSignalFilter, parms1.ioSignalFilter, parms0.ioSignalFilter.length)
        || !MuiPeer.intArrayEqual(parms0.ioSignalSelect, parms1.ioSignalSelect, parms0.ioSignalSelect.length))
    {
      // If any of the five compared arrays differs, every port below ioPorts and MAXIOPORTS is
      // rewritten, not only the changed one. Each command carries the port index and five values,
      // 2 bytes each, making a frame of 4 + 12 + 1 = 17 bytes.
      for (int i = 0; i < Math.min(parms0.ioPorts, parms0.MAXIOPORTS); i++) {
        send(stream, 0x1A12, 2, i, 2, parms0.ioSignalEnable[i], 2,
            parms0.ioSignalType[i], 2, parms0.ioSignalPol[i], 2, parms0.ioSignalFilter[i],
            2, parms0.ioSignalSelect[i]);
      }
    }

    //
    //  Recording. Must come last!
    //
    if (parms0.recordAuto == 0) {
      // Manual mode sends a start only on a change to 1. A change to 0 was already handled by the
      // stop at the top, before any settings.
      if (((ini == null) || (parms0.recordState != parms1.recordState))
          && (parms0.recordState == 1))
      {
        send(stream, 0x614, 2, parms0.recordState);// SET RECORDING STATE
      }
    }
    else
    {
      // Auto arm: if recording is stopped, arm and start it.
      if (parms0.recordState == 0) {
        // recordState 0 here means either that a group above stopped recording or that it was
        // already stopped. Both cases lead to arming and then starting, with the state set to 1
        // between the two sends.
        send(stream, 0x0A14, 0, 0); // ARM CAMERA
        parms0.recordState = 1;
        send(stream, 0x614, 2, 1); // SET RECORDING STATE
      }
    }
    // The base class receives parms1, which may be null, exactly as ini was passed in.
    return super.camUploadState(stream, parms0, parms1);
  } // end method

  /**
   * Reads the current settings from the camera into the state.
   *
   * <p>
   * This method overrides the method of the base class. Queries that the camera does not support
   * are skipped.
   * </p>
   *
   * @param state The camera state object that receives the values.
   *
   * @see PCOEdgeState
   * @see CameraState
   */
  @Override
  protected void camDownloadState(CameraState state)
      throws SerialControlException
  {
    PCOEdgeState parms0 = (PCOEdgeState) state;

    //
    //  Camlink.
    //
    try {
      // The reply mirrors the upload command: a 32-bit clock followed by three single bytes. The
      // int cast keeps the clock's low 32 bits. Each query in this method is independent: a -6
      // leaves its fields unchanged and the next query still runs.
      byte[] buf = query(0x3416, 0, 0, 7);
      parms0.pixelClock = (int) readUInt32LE(buf, 0);
      parms0.ccLines = readUInt8(buf, 4);
      parms0.dataFormat = readUInt8(buf, 5);
      parms0.dataXmt = readUInt8(buf, 6);
    }
    catch (SerialControlException ae) {
      if (ae.code != -6)
        throw ae;
    }

    //
    //  LUT.
    //
    try {
      // The LUT id comes from offset 0 and the offset from 2. The reply is requested as 6 bytes,
      // but only these two words are read.
      byte[] buf = query(0x3211, 0, 0, 6);
      parms0.lut = readUInt16LE(buf, 0);
      parms0.lutOffset = readUInt16LE(buf, 2);
    }
    catch (SerialControlException ae) {
      if (ae.code != -6)
        throw ae;
    }

    //
    //  Sensor format.
    //
    try {
      parms0.sensorFormat = readUInt16LE(query(0x1411, 0, 0, 2), 0);
    }
    catch (SerialControlException ae) {
      if (ae.code != -6)
        throw ae;
    }

    //
    //  Recording state.
    //
    try {
      // The recording state is stored exactly as the camera reports it. setMuiDisable and
      // camUploadState compare it against 0 and 1.
      parms0.recordState = readUInt16LE(query(0x514, 0, 0, 2), 0);
    }
    catch (SerialControlException ae) {
      if (ae.code != -6)
        throw ae;
    }

    //
    //  Exposure.
    //
    try {
      byte[] buf = query(0x1712, 0, 0, 12);
      // Exposure comes from offset 6 in microseconds. The period is rebuilt from the 32-bit value
      // at offset 2, the inverse of how camUploadState encodes it.
      parms0.exposure = readUInt32LE(buf, 6) / 1E6; // (s)
      parms0.delay = 1E6 / readUInt32LE(buf, 2);
    }
    catch (SerialControlException ae) {
      if (ae.code != -6)
        throw ae;
    }

    //
    //  AOI.
    //
    try {
      byte[] buf = query(0x211, 0, 0, 8);
      // The corners are converted back from the camera's 1-based, inclusive form: left 1 and right
      // 2000 give aoiLeft 0 and aoiWidth 2000 - 1 + 1 = 2000.
      parms0.aoiLeft = readUInt16LE(buf, 0) - 1;
      parms0.aoiWidth = readUInt16LE(buf, 4) - readUInt16LE(buf, 0) + 1;
      parms0.aoiTop = readUInt16LE(buf, 2) - 1;
      parms0.aoiHeight = readUInt16LE(buf, 6) - readUInt16LE(buf, 2) + 1;
    }
    catch (SerialControlException ae) {
      if (ae.code != -6)
        throw ae;
    }

    //
    //  Binning.
    //
    try {
      byte[] buf = query(0x411, 0, 0, 4);
      parms0.hsub = readUInt16LE(buf, 0);
      parms0.vsub = readUInt16LE(buf, 2);
    }
    catch (SerialControlException ae) {
      if (ae.code != -6)
        throw ae;
    }

    //
    //  Trigger mode.
    //
    try {
      // Any mode number other than 0 to 3 leaves trigMode unchanged.
      switch (readUInt16LE(query(0x312, 0, 0, 2), 0)) {
        case 0:
          parms0.trigMode = 'c';
          break;
        case 1:
          parms0.trigMode = IntX.CC('b', 's');
          break;
        case 2:
          parms0.trigMode = IntX.CC('x', 's');
          break;
        case 3:
          parms0.trigMode = IntX.CC('p', 's');
          break;
        default:
          break;
      }
    }
    catch (SerialControlException ae) {
      if (ae.code != -6)
        throw ae;
    }

    //
    //  Pixel rate.
    //
    try {
      // The camera reports the rate itself, so it is matched against each nonzero stored rate,
      // rounded as camUploadState rounds it. If two slots are equal, the later one wins, and if
      // none matches, pixelRate is left unchanged.
      byte[] buf = query(0x611, 0, 0, 4);
      if (parms0.camPixRate1 != 0 && readUInt32LE(buf, 0) == IntX.round(parms0.camPixRate1))
        parms0.pixelRate = 1;
      if (parms0.camPixRate2 != 0 && readUInt32LE(buf, 0) == IntX.round(parms0.camPixRate2))
        parms0.pixelRate = 2;
      if (parms0.camPixRate3 != 0 && readUInt32LE(buf, 0) == IntX.round(parms0.camPixRate3))
        parms0.pixelRate = 3;
      if (parms0.camPixRate4 != 0 && readUInt32LE(buf, 0) == IntX.round(parms0.camPixRate4))
        parms0.pixelRate = 4;
    }
    catch (SerialControlException ae) {
      if (ae.code != -6)
        throw ae;
    }

    //
    //  Conversion factor.
    //
    try {
      // The raw hundredths are compared with each nonzero factor times 100.0, rounded, so a reply
      // of 46 selects whichever slot holds 0.46.
      byte[] buf = query(0x811, 0, 0, 2);
      if (parms0.camConvFactor1 != 0 && readUInt16LE(buf, 0) == IntX.round(parms0.camConvFactor1 * 100.0))
        parms0.convFactor = 1;
      if (parms0.camConvFactor2 != 0 && readUInt16LE(buf, 0) == IntX.round(parms0.camConvFactor2 * 100.0))
        parms0.convFactor = 2;
      if (parms0.camConvFactor3 != 0 && readUInt16LE(buf, 0) == IntX.round(parms0.camConvFactor3 * 100.0))
        parms0.convFactor = 3;
      if (parms0.camConvFactor4 != 0 && readUInt16LE(buf, 0) == IntX.round(parms0.camConvFactor4 * 100.0))
        parms0.convFactor = 4;
    }
    catch (SerialControlException ae) {
      if (ae.code != -6)
        throw ae;
    }

    //
    //  Hot pixel correction.
    //
    try {
      parms0.hotPixelMode = readUInt16LE(query(0x1E11, 0, 0, 2), 0);
    }
    catch (SerialControlException ae) {
      if (ae.code != -6)
        throw ae;
    }

    //
    //  Cooling Setpoint.
    //
    try {
      // The setpoint is read as a signed 16-bit value, so it comes back as a whole number of
      // degrees, negative settings included.
      parms0.coolSetpoint = IntX.signExtend(readUInt16LE(query(0x1011, 0, 0, 2), 0), 16);
    }
    catch (SerialControlException ae) {
      if (ae.code != -6)
        throw ae;
    }

    //
    //  Signals.
    //
    for (int i = 0; i < Math.min(parms0.ioPorts, parms0.MAXIOPORTS); i++) {
      try {
        // Each port answers with five 16-bit values, in the same order camUploadState sends them
        // after the port index. A -6 for one port leaves its values unchanged and moves on to the
        // next.
        byte[] buf = query(0x1912, 2, i, 10);
        parms0.ioSignalEnable[i] = readUInt16LE(buf, 0);
        parms0.ioSignalType[i] = readUInt16LE(buf, 2);
        parms0.ioSignalPol[i] = readUInt16LE(buf, 4);
        parms0.ioSignalFilter[i] = readUInt16LE(buf, 6);
        parms0.ioSignalSelect[i] = readUInt16LE(buf, 8);
      }
      catch (SerialControlException ae) {
        if (ae.code != -6)
          throw ae;
      }
    }
    super.camDownloadState(parms0);
  } // end method

  // Little-endian readers; out-of-range reads yield zero or an empty string.
  private long readUInt32LE(byte[] buf, int n)
  {
    // Bytes are least significant first, so 0x78, 0x56, 0x34, 0x12 give 0x12345678. Only the top
    // byte is widened to long before shifting, so a top byte of 0x80 or more still gives a
    // positive result. An index past the end of the array returns 0 instead of throwing.
    try {
      return ((long) (buf[n + 3] & 0xFF) << 24)
          | ((buf[n + 2] & 0xFF) << 16)
          | ((buf[n + 1] & 0xFF) << 8)
          | (buf[n + 0] & 0xFF);
    }
    catch (ArrayIndexOutOfBoundsException ae) {
      return 0;
    }
  }

  private int readUInt16LE(byte[] buf, int n)
  {
    try {
      // Two bytes, least significant first, give 0 to 65535: for example 0x90, 0x01 give 400. A
      // read past the end of the array returns 0.
      return ((buf[n + 1] & 0xFF) << 8)
          | (buf[n + 0] & 0xFF);
    }
    catch (ArrayIndexOutOfBoundsException ae) {
      return 0;
    }
  }

  private int readUInt8(byte[] buf, int n)
  {
    try {
      // The result is the byte as an unsigned value from 0 to 255, or 0 for an index past the end
      // of the array.
      return (buf[n + 0] & 0xFF);
    }
    catch (ArrayIndexOutOfBoundsException ae) {
      return 0;
    }
  }

  private String readAsciiString(byte[] buf, int n, int len)
  {
    try {
      // The len bytes are decoded with the platform's default charset, and trailing NULs are kept;
      // setMuiInput and setMuiConfiguration strip them with StringX.trimRight. A range past the
      // end of the array gives an empty string.
      return new String(buf, n, len);
    }
    catch (IndexOutOfBoundsException ae) {
      return "";
    }
  }

  // Command Support
  // These functions create the LSB-first protocol required for a command and transmit it.
  private void send(OutputStream stream, int cmd,
      int arg0b, int arg0val)
      throws SerialControlException
  {
    // The shorter overloads pad the unused arguments with zero byte counts, which add nothing to
    // the frame and change neither its length nor its checksum.
    send(stream, cmd, arg0b, arg0val, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
  }

  private void send(OutputStream stream, int cmd,
      int arg0b, int arg0val,
      int arg1b, int arg1val)
      throws SerialControlException
  {
    send(stream, cmd, arg0b, arg0val, arg1b, arg1val, 0, 0, 0, 0, 0, 0, 0, 0);
  }

  private void send(OutputStream stream, int cmd,
      int arg0b, int arg0val,
      int arg1b, int arg1val,
      int arg2b, int arg2val)
      throws SerialControlException
  {
    send(stream, cmd, arg0b, arg0val, arg1b, arg1val, arg2b, arg2val, 0, 0, 0, 0, 0, 0);
  }

  private void send(OutputStream stream, int cmd,
      int arg0b, int arg0val,
      int arg1b, int arg1val,
      int arg2b, int arg2val,
      int arg3b, int arg3val)
      throws SerialControlException
  {
    send(stream, cmd, arg0b, arg0val, arg1b, arg1val, arg2b, arg2val, arg3b, arg3val, 0, 0, 0, 0);
  }

  private void send(OutputStream stream,
      int cmd,
      int arg0b, int arg0val,
      int arg1b, int arg1val,
      int arg2b, int arg2val,
      int arg3b, int arg3val,
      int arg4b, int arg4val,
      int arg5b, int arg5val)
      throws SerialControlException
  {
    // The frame is the 4 header bytes, plus each argument's byte count, plus 1 checksum byte. For
    // example, a single 2-byte argument gives 4 + 2 + 1 = 7 bytes, and that total, checksum
    // included, is what goes into bytes 2 and 3.
    int frame = 4 + arg0b + arg1b + arg2b + arg3b + arg4b + arg5b + 1;
    byte[] buf = new byte[frame];

    buf[0] = (byte) (cmd >> 0);
    buf[1] = (byte) (cmd >> 8);
    buf[2] = (byte) (buf.length >> 0);
    buf[3] = (byte) (buf.length >> 8);

    int ixb = 4;
    // Each argument is written least significant byte first, in as many bytes as its count, and
    // higher bytes are dropped. For example, 300 with a count of 1 becomes 44, and -10 with a
    // count of 2 becomes 0xF6, 0xFF.
    for (int i = 0; i < arg0b; i++)
      buf[ixb++] = (byte) (arg0val >> (i * 8));
    for (int i = 0; i < arg1b; i++)
      buf[ixb++] = (byte) (arg1val >> (i * 8));
    for (int i = 0; i < arg2b; i++)
      buf[ixb++] = (byte) (arg2val >> (i * 8));
    for (int i = 0; i < arg3b; i++)
      buf[ixb++] = (byte) (arg3val >> (i * 8));
    for (int i = 0; i < arg4b; i++)
      buf[ixb++] = (byte) (arg4val >> (i * 8));
    for (int i = 0; i < arg5b; i++)
      buf[ixb++] = (byte) (arg5val >> (i * 8));

    // Calculate checksum. Stash it in the last byte.
    buf[buf.length - 1] = 0;
    // The checksum is the sum of all preceding bytes, kept to 8 bits by the byte addition. For
    // code 0x0614 with one 2-byte zero, the frame is 14 06 07 00 00 00 21.
    for (int i = 0; i < buf.length - 1; i++)
      buf[buf.length - 1] += buf[i];

    send(stream, cmd, buf);
  }

  // Writes a message to the stream, or sends it to the camera and checks the reply.
  private void send(OutputStream stream, int cmd, byte[] msg)
      throws SerialControlException
  {
    if (stream != null) {
      try {
        // With a stream, the frame is only written and no reply is awaited, so commands can be
        // exported without a camera. An IOException becomes a SerialControlException with code
        // -22.
        stream.write(msg);
      }
      catch (IOException ioe) {
        throw new SerialControlException(-22,
            errorMessage(SerialControlException.mesgIO, ioe.getMessage()));
      }
      return;
    }

    // Cleanly write msgs to the camera, catch any previous errors.
    rs232.rcvPollAndQueue();
    // Pending input is polled and thrown away before transmitting, so a late reply to an earlier
    // command is not mistaken for this one.
    rs232.rcvQueueRemoveAllElements();
    rs232.xmt(msg);
    logXmt(msg);

    // Gather the result, but read non-blocking so that we have
    // the opportunity to abort, if necessary.
    long start = System.currentTimeMillis();
    int packetLen;
    // The loop polls until the first queued element holds at least the length named in its own
    // header bytes 2 and 3, or until state.timeout milliseconds have passed. It sleeps 10 ms at a
    // time during the first 100 ms and 25 ms after that.
    while (start + state.timeout > System.currentTimeMillis()) {
      rs232.rcvPollAndQueue();
      rs232.rcvMergeElements();
      // Received at least the header.
      if (rs232.rcvHasData() >= 5) {
        // Examine the received header for the packet length.
        byte[] buf = rs232.rcvQueueElementAt(0);
        packetLen = ((buf[3] & 0xFF) << 8) | (buf[2] & 0xFF);
        if (rs232.rcvHasData() >= packetLen)
          break;
      }

      // Increase sleep time if processing response is taking a long time.
      rs232.sleep((System.currentTimeMillis() - start < 100) ? 10 : 25);

      // Sit well with the GUI.
      if (pan_status != null)
        pan_status.tickle();
    }

    rs232.rcvMergeElements();
    // After a timeout with nothing queued, -20 is thrown. A partial reply that is queued is still
    // examined below, and it normally ends in -15.
    if (rs232.rcvQueueSize() == 0)
      throw new SerialControlException(-20,
          errorMessage(SerialControlException.mesgNoResponse, msg));

    byte[] buf = rs232.rcvQueueElementAt(0);
    logRcv(buf);
    rs232.rcvQueueRemoveElementAt(0);

    // Did we finally receive the command?
    if ((buf.length >= 5)
        && ((buf[0] & 0xFF) == ((msg[0] & 0xFF) | 0x80))
        && (buf[1] == msg[1]))
    {
      // An acknowledgment echoes the command with bit 7 of the low code byte set and the same high
      // byte, so 14 06 is answered with 94 06.
      ; // Acknowledged.
    }
    else
    if ((buf.length >= 9)
        && ((buf[0] & 0xFF) == ((msg[0] & 0xFF) | 0xC0))
        && (buf[1] == msg[1])
        && (buf[2] == 9)
        && (buf[3] == 0))
    {
      // Not acknowledged; post a warning and continue.
      long tag = ((long) (buf[7] & 0xFF) << 24)
          | ((buf[6] & 0xFF) << 16)
          | ((buf[5] & 0xFF) << 8)
          | (buf[4] & 0xFF);
      // Unlike query, a rejection here is posted to the error log only as a -2 warning, carrying
      // the 4-byte error value from offsets 4 to 7. send then returns normally, so the caller goes
      // on with its next command. Any other reply shape throws -15.
      MuiSystem.theErrorLog.post(this, new SerialControlException(-2,
          errorMessage(SerialControlException.mesgNackWarning, "Command Code " + IntX.toUpperCaseHex(cmd, 4),
          "Error " + LongX.toUpperCaseHex(tag, 8))));
    } // end if
    else
      throw new SerialControlException(-15,
          errorMessage(SerialControlException.mesgBadResponse, msg, buf));
  } // end method

  // Sends a stream of length-prefixed command messages.
  @Override
  protected boolean camUploadDataStream(byte[] cmds)
      throws SerialControlException
  {

    // cmds holds frames, each preceded by one length byte: for example 07 followed by 14 06 07 00
    // 00 00 21. The loop stops quietly at a trailing fragment shorter than its length byte claims,
    // and the method returns true in every case that does not throw.
    for (int ix = 0; ix < cmds.length && ix < cmds.length;) {
      int byteLen = cmds[ix + 0] & 0xFF;
      if (cmds.length - ix < byteLen + 1)
        break;

      byte[] msg = new byte[byteLen];
      System.arraycopy(cmds, ix + 1, msg, 0, msg.length);
      // The code is taken from the frame's own first two bytes and is used only in the rejection
      // warning. The frame is sent exactly as stored, checksum included.
      int cmd = (msg[0] & 0xFF) | ((msg[1] & 0xFF) << 8);
      send(null, cmd, msg);

      ix += 1 + byteLen;
    }
    return true;
  } // end method

  // Sends a query to the camera and returns the body of the reply.
  private byte[] query(int cmd, int arg0b, int arg0val, int expCount)
      throws SerialControlException
  {
    // A query takes at most one argument, so a query without an argument is a 5-byte frame, and
    // query(0x2611, 2, i, ...) is a 7-byte frame.
    byte[] msg = new byte[4 + arg0b + 1];

    // Build the send buffer.
    msg[0] = (byte) (cmd >> 0);
    msg[1] = (byte) (cmd >> 8);
    msg[2] = (byte) (msg.length >> 0);
    msg[3] = (byte) (msg.length >> 8);

    for (int i = 0; i < arg0b; i++)
      msg[4 + i] = (byte) (arg0val >> (i * 8));

    // Calculate checksum. Stash it in the last byte.
    msg[msg.length - 1] = 0;
    for (int i = 0; i < msg.length - 1; i++)
      msg[msg.length - 1] += msg[i];

    // Cleanly write msgs to the camera, catch any previous errors.
    rs232.rcvPollAndQueue();
    // As in send, stale input is thrown away before transmitting.
    rs232.rcvQueueRemoveAllElements();
    rs232.xmt(msg);
    logXmt(msg);

    // Gather the result, but read non-blocking so that we have
    // the opportunity to abort, if necessary.
    long start = System.currentTimeMillis();
    int expLen;
    while (start + state.timeout > System.currentTimeMillis()) {
      rs232.rcvPollAndQueue();
      rs232.rcvMergeElements();
      // Received at least the header.
      if (rs232.rcvHasData() >= 5) {
        // Examine the received header for the packet length.
        byte[] buf = rs232.rcvQueueElementAt(0);
        // The wait loop is the same as in send: it ends on a complete first element or on
        // state.timeout.
        expLen = ((buf[3] & 0xFF) << 8) | (buf[2] & 0xFF);
        if (rs232.rcvHasData() >= expLen)
          break;
      }

      // Increase sleep time if processing response is taking a long time.
      rs232.sleep((System.currentTimeMillis() - start < 100) ? 10 : 25);

      // Sit well with the GUI.
      if (pan_status != null)
        pan_status.tickle();
    }

    rs232.rcvMergeElements();
    if (rs232.rcvQueueSize() == 0)
      throw new SerialControlException(-20,
          errorMessage(SerialControlException.mesgNoResponse, msg));
    byte[] buf = rs232.rcvQueueElementAt(0);
    logRcv(buf);
    rs232.rcvQueueRemoveElementAt(0);

    // Did we finally receive the command?
    if (buf.length < 5) {
      // A reply shorter than 5 bytes cannot hold a header and a checksum, so it is rejected as -15
      // before its length field is read.
      throw new SerialControlException(-15,
          errorMessage(SerialControlException.mesgBadResponse, msg, buf));
    }
    // Does this look like an error reply?
    else
    if ((buf.length >= 9)
        && ((buf[0] & 0xFF) == ((msg[0] & 0xFF) | 0xC0))
        && (buf[1] == msg[1])
        && (buf[2] == 9)
        && (buf[3] == 0))
    {
      // A 9-byte reply with bits 7 and 6 set and a matching high code byte is raised as code
      // -6, carrying its 4-byte error code. The download methods catch -6 and skip that query, so
      // -6 must stay distinct from -15 and -20, which they pass on.
      long tag = ((long) (buf[7] & 0xFF) << 24)
          | ((buf[6] & 0xFF) << 16)
          | ((buf[5] & 0xFF) << 8)
          | (buf[4] & 0xFF);
      throw new SerialControlException(-6,
          errorMessage(SerialControlException.mesgNackError, "Command Code " + IntX.toUpperCaseHex(cmd, 4),
          "Error " + LongX.toUpperCaseHex(tag, 8)));
    }

    // Oops, the response appears corrupted.
    expLen = ((buf[3] & 0xFF) << 8) | (buf[2] & 0xFF);
    // The length in the reply header must not exceed the bytes received, and it must be at least
    // expCount. For example, query(0x211, 0, 0, 8) rejects any reply whose header length is below
    // 8.
    if (buf.length < expLen || expCount > expLen) {
      throw new SerialControlException(-15,
          errorMessage(SerialControlException.mesgBadResponse, msg, buf));
    }

    // The body drops the 4 header bytes and the final checksum byte, so a 13-byte reply gives the
    // 8 bytes starting at offset 4. expCount is compared with the whole reply length, so the body
    // can be up to five bytes shorter than expCount, and the readers then return 0 for offsets
    // past its end.
    byte[] body = new byte[expLen - 2 - 2 - 1];
    System.arraycopy(buf, 4, body, 0, body.length);
    return body;
  } // end method

  //---------------------------------------------------------------------
  // PCO Edge Specific additional Camera Control Related methods.
  //---------------------------------------------------------------------

  @Override
  protected void setMuiDisable(CameraState state)
  {
    PCOEdgeState parms0 = (PCOEdgeState) state;
    // good is true when the channel is open or offline. Read-only fields are never editable and
    // receive 3 as the second argument while good, 0 otherwise. Adjustable fields receive 4 while
    // good.
    boolean good = isChannelOpenOrOffline();
    isChannelOpen();

    // Camera ID.
    ni_camType.setActive(false, good ? 3 : 0);
    ni_camSubType.setActive(false, good ? 3 : 0);
    ni_sensorType.setActive(false, good ? 3 : 0);
    ni_sensorSubType.setActive(false, good ? 3 : 0);
    ni_camSerNo.setActive(false, good ? 3 : 0);
    ni_camHWVersion.setActive(false, good ? 3 : 0);
    ni_camFWVersion.setActive(false, good ? 3 : 0);
    ni_camIntType.setActive(false, good ? 3 : 0);

    // Settings that change the camera's format are editable only when not recording or when in
    // auto mode. In auto mode, camUploadState stops recording itself before sending them and
    // restarts it afterwards.
    lst_pixelClock.setActive(good && ((parms0.recordState == 0)
        || (parms0.recordAuto == 1)), good ? 4 : 0);
    gon_ccLines.setActive(good && ((parms0.recordState == 0) ||
        (parms0.recordAuto == 1)), good ? 4 : 0);
    lst_dataFormat.setActive(good && ((parms0.recordState == 0)
        || (parms0.recordAuto == 1)), good ? 4 : 0);
    lst_lut.setActive(good && ((parms0.recordState == 0) ||
        (parms0.recordAuto == 1)), good ? 4 : 0);
    ni_lutOffset.setActive(good && ((parms0.recordState == 0) ||
        (parms0.recordAuto == 1)), good ? 4 : 0);
    gon_dataXmt.setActive(good && ((parms0.recordState == 0)
        || (parms0.recordAuto == 1)), good ? 4 : 0);
    // Arming by hand is offered only in manual mode, since auto mode arms the camera inside
    // camUploadState and camPreset.
    btn_camCommand[0].setActive(good && (parms0.recordAuto == 0), 0);
    lst_trigMode.setActive(good && ((parms0.recordState == 0) || (parms0.recordAuto == 1)),
        good ? 4 : 0);
    lst_fastTiming.setActive(good && ((parms0.recordState == 0)
        || (parms0.recordAuto == 1)), good ? 4 : 0);
    lst_offsetMode.setActive(good && ((parms0.recordState == 0)
        || (parms0.recordAuto == 1)), good ? 4 : 0);
    lst_pixelRate.setActive(good && ((parms0.recordState == 0)
        || (parms0.recordAuto == 1)), good ? 4 : 0);
    lst_convFactor.setActive(good && ((parms0.recordState == 0)
        || (parms0.recordAuto == 1)), good ? 4 : 0);
    lst_hotPixelMode.setActive(good && ((parms0.recordState == 0)
        || (parms0.recordAuto == 1)), good ? 4 : 0);
    lst_pseudoHotPixel.setActive(good && ((parms0.recordState == 0)
        || (parms0.recordAuto == 1)), good ? 4 : 0);
    lst_sensorFormat.setActive(good && ((parms0.recordState == 0)
        || (parms0.recordAuto == 1)), good ? 4 : 0);
    lst_noiseFilter.setActive(good && ((parms0.recordState == 0)
        || (parms0.recordAuto == 1)), good ? 4 : 0);

    ni_camHorzRes.setActive(false, good ? 3 : 0);
    ni_camVertRes.setActive(false, good ? 3 : 0);

    ni_camHorzResExt.setActive(false, good ? 3 : 0);
    ni_camVertResExt.setActive(false, good ? 3 : 0);
    ni_camDynResolution.setActive(false, good ? 3 : 0);
    ni_camPixRate1.setActive(false, good ? 3 : 0);
    ni_camPixRate2.setActive(false, good ? 3 : 0);
    ni_camPixRate3.setActive(false, good ? 3 : 0);
    ni_camPixRate4.setActive(false, good ? 3 : 0);
    ni_camConvFactor1.setActive(false, good ? 3 : 0);
    ni_camConvFactor2.setActive(false, good ? 3 : 0);
    ni_camConvFactor3.setActive(false, good ? 3 : 0);
    ni_camConvFactor4.setActive(false, good ? 3 : 0);
    ni_camIRMode.setActive(false, good ? 3 : 0);
    ni_camHealthStat.setActive(false, good ? 3 : 0);
    ni_camHealthErrs.setActive(false, good ? 3 : 0);
    ni_camHealthWarn.setActive(false, good ? 3 : 0);
    ni_ccdTemp.setActive(false, good ? 3 : 0);
    ni_camTemp.setActive(false, good ? 3 : 0);
    ni_psTemp.setActive(false, good ? 3 : 0);
    ni_camCoolMin.setActive(false, good ? 3 : 0);
    ni_camCoolMax.setActive(false, good ? 3 : 0);
    ni_camCoolDflt.setActive(false, good ? 3 : 0);
    ni_timeBaseDelay.setActive(false, good ? 3 : 0);
    ni_timeBaseExp.setActive(false, good ? 3 : 0);
    ni_camADCs.setActive(false, good ? 3 : 0);
    ni_camColor.setActive(false, good ? 3 : 0);
    ni_camColorType.setActive(false, good ? 3 : 0);
    ni_ioPorts.setActive(false, good ? 3 : 0);
    ni_camGeneralCaps.setActive(false, good ? 3 : 0);
    gon_camGeneralCaps.setActive(false, good ? 3 : 0);

    ni_maxBinH.setActive(false, good ? 3 : 0);
    ni_maxBinV.setActive(false, good ? 3 : 0);
    lst_stepBinH.setActive(false, good ? 3 : 0);
    lst_stepBinV.setActive(false, good ? 3 : 0);
    ni_stepAoiH.setActive(false, good ? 3 : 0);
    ni_stepAoiV.setActive(false, good ? 3 : 0);
    ni_minExposure.setActive(false, good ? 3 : 0);
    ni_maxExposure.setActive(false, good ? 3 : 0);
    ni_minDelay.setActive(false, good ? 3 : 0);
    ni_maxDelay.setActive(false, good ? 3 : 0);
    for (int i = 0; i < txt_lutDescriptor.length; i++)
      txt_lutDescriptor[i].setActive(false, good ? 3 : 0);
    for (int i = 0; i < parms0.ioSignalName.length; i++) {
      for (int j = 0; j < parms0.ioSignalName[i].length; j++)
        txt_ioSignalName[i][j].setActive(false, good && (i < parms0.ioPorts) ?
            3 : 0);
    }
    // Exposure and frame period are editable only in the ('x','s') and 'c' trigger modes. In pulse
    // width mode, both inputs are disabled.
    ni_exposure.setActive(good && ((parms0.trigMode == IntX.CC('x', 's'))
        || (parms0.trigMode == 'c')), 0);
    ni_delay.setActive(good && ((parms0.trigMode == IntX.CC('x', 's'))
        || (parms0.trigMode == 'c')), 0);
    // Record Run is usable only in manual mode, while the auto toggle stays usable whenever the
    // channel is good.
    on_recordState.setActive(good && (parms0.recordAuto == 0), 0);
    on_recordAuto.setActive(good, 0);
    ni_aoiTop.setActive(good && ((parms0.recordState == 0)
        || (parms0.recordAuto == 1)), good ? 4 : 0);
    ni_aoiWidth.setActive(good && ((parms0.recordState == 0)
        || (parms0.recordAuto == 1)), good ? 4 : 0);
    ni_aoiLeft.setActive(good && ((parms0.recordState == 0)
        || (parms0.recordAuto == 1)), good ? 4 : 0);
    ni_aoiHeight.setActive(good && ((parms0.recordState == 0)
        || (parms0.recordAuto == 1)), good ? 4 : 0);
    ni_hsub.setActive(good && ((parms0.recordState == 0)
        || (parms0.recordAuto == 1)), good ? 4 : 0);
    ni_vsub.setActive(good && ((parms0.recordState == 0)
        || (parms0.recordAuto == 1)), good ? 4 : 0);
    ni_adcOperation.setActive(good && ((parms0.recordState == 0)
        || (parms0.recordAuto == 1)), good ? 4 : 0);
    // The cooling setpoint is editable only when the camera reported a nonzero min or max, the
    // same condition camUploadState uses before sending it.
    ni_coolSetpoint.setActive(good
        && ((parms0.camCoolMin != 0) || (parms0.camCoolMax != 0)), 0);

    // Only the ports reported by the camera are active.
    for (int i = 0; i < parms0.ioSignalEnable.length; i++) {
      // Only the ports the camera reported are active. The direction and class lists stay
      // read-only and are shown as active only for those ports.
      lst_ioSignalOutput[i].setActive(false, good && (i < parms0.ioPorts) ?
          3 : 0);
      lst_ioSignalEnable[i].setActive(good && (i < parms0.ioPorts), 0);
      lst_ioSignalType[i].setActive(good && (i < parms0.ioPorts), 0);
      lst_ioSignalPol[i].setActive(good && (i < parms0.ioPorts), 0);
      lst_ioSignalFilter[i].setActive(good && (i < parms0.ioPorts), 0);
      lst_ioSignalSelect[i].setActive(good && (i < parms0.ioPorts), 0);
      lst_ioSignalClass[i].setActive(false, good && (i < parms0.ioPorts) ?
          3 : 0);
    }

    try {
      // The flip is true on every tab except Port, so the exposure box hides only behind the port
      // settings. An IllegalArgumentException from the card lookup leaves the flip as it was.
      flp_panexp.setFlip(!card.getCurrentCardName().equals("Port"));
    }
    catch (IllegalArgumentException ae) {
      ; // No big deal, ignore.
    }
    super.setMuiDisable(parms0);
  } // end method

  @Override
  public void muiAction(Object source, Object detail, Object extra)
  {
    // Switching tabs only changes which controls are shown.
    if (source == card) {
      // A tab change only refreshes which controls are active and the state of the exposure flip.
      // No values are read and nothing is passed to the base handler.
      setMuiDisable(state);
      return;
    }
    // Other input events first copy the controls into the state through the one-argument
    // getMuiInput of the base class, and then muiAction1 runs for every source except the card.
    if (source instanceof MuiInput)
      getMuiInput(source);
    super.muiAction1(source, detail);
  } // end method

  /**
   * Copies the given state into the panel's state, unless they are already equal.
   *
   * @param state The new camera state.
   */
  public void setState(PCOEdgeState state)
  {
    // Equal states return early, so setCameraState is not called and nothing downstream reacts.
    if (this.state.equals(state))
      return;
    // copy is called on the incoming object, with it as the first argument and the panel's state
    // as the second. setCameraState then receives the panel's own state object, not the argument.
    state.copy(state, this.state);
    super.setCameraState(this.state);
  } // end method

  /**
   * Returns a copy of the panel's camera state.
   *
   * @return A clone of the current state.
   */
  public PCOEdgeState getState()
  {
    // The cast relies on the panel's state being a PCOEdgeState, which is the type of the parms
    // the constructor passes to the base class.
    return (PCOEdgeState) state.clone();
  } // end method

} // end swing based class
