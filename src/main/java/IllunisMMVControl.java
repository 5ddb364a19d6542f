/*
 * Drives a family of Illunis cameras over RS-232 and builds the control panel for them. The
 * constructor picks sensor limits from the model string, binds each widget to a field of an
 * IllunisMMVState, and lays the widgets out on tabbed cards. Unless the caller opts out, it then
 * opens the port. User edits move from the widgets into the state through getMuiInput, are clipped
 * by setStateConstraints and setMuiConstraints, and reach the camera through camUploadState, which
 * writes only fields that differ from the previous state. camDownloadState and camDownloadID read
 * registers back through query and decode their bit fields into the same state, so the upload and
 * download encodings must stay mirror images of each other.
 */
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Builds on CameraControlRS232, which supplies the port (rs232), the live state field, the status
 * panel, the port and logging widgets, and the base hooks that every override here calls at its
 * end.
 */
class IllunisMMVControl extends CameraControlRS232 {
  /**
   * Holds the eight tabbed pages. Its current card name decides whether the exposure box is shown:
   * it is hidden only on "Port".
   */
  MuiCard         card;
  /**
   * Exposure container with two faces. The false face is an empty panel and the true face is the
   * boxed exposure panel.
   */
  MuiFlip         flp_panexp;
  /**
   * Searched in the constructor for "1020", "11000" and "MMV", and tested for a trailing "C".
   */
  String          cameraModel;
  MuiOnInput      on_tapFlip, on_bitFlip, on_partialScan, on_crosshair, on_PXGAcontrol;
  /**
   * Indices 0 to 3 are the left GrnR, Red, Blue and GrnB gains, and 4 to 7 are the right ones, in
   * the same order as state.colorGain.
   */
  MuiNumInput[]   ni_colorGain = new MuiNumInput[8];
  /**
   * The state stores item values, not list positions. Taps are 1 or 2, the trigger mode is an
   * IntX.CC two-character code, and binning is packed with the horizontal factor in the high byte
   * and the vertical factor in the low byte. Gain is 1 to 8 and bit width is 8 or 10.
   */
  MuiListInput    lst_taps, lst_triggerMode, lst_testPattern, lst_binning, lst_gain,
                  lst_bitWidth;
  /**
   * Exposure fields are in milliseconds. ni_exposure serves free run, and TPD and TPW serve the
   * programmed and double-exposure trigger modes. ni_temp only displays.
   */
  MuiNumInput     ni_temp, ni_aoiTop, ni_aoiHeight, ni_exposureTPD, ni_exposureTPW,
                  ni_exposure;
  MuiTextInput    txt_model, txt_revision, txt_serial, txt_firmware, txt_software;
  /**
   * Polarity items carry the character codes of 'P' and 'N'. The pixel clock carries 1 or 2.
   */
  MuiListInput    lst_triggerPolarity, lst_fastPixelClock;
  /**
   * Face "F" holds the free-run exposure and face "T" holds the trigger pulse duration and delay.
   * setMuiConstraints selects the face from the trigger mode.
   */
  MuiFlip         flip_exp;
  /**
   * Full sensor size in pixels. infoWidth and infoHeight divide these by the binning factors.
   */
  int             MAXWIDTH;
  int             MAXHEIGHT;
  /**
   * Lowest partial-scan top row: 16 for a 1020 and 0 for an 11000.
   */
  int             MINAOITOP;
  /**
   * Upper limit for aoiTop + aoiHeight, enforced in setStateConstraints. For a 1020 it is 1004 -
   * 16 = 988.
   */
  int             MAXAOIHEIGHT;
  /**
   * Model flags select the coefficients in the exposure, TPD and TPW conversions. In those
   * methods, a combination with no matching flag returns 0.
   */
  boolean         is2000   = false;
  boolean         is1020   = false;
  boolean         is4010   = false;
  boolean         is11000  = false;
  boolean         is330    = false;
  /**
   * When true, binning is forced to 1 × 1 and the binning list stays disabled.
   */
  boolean         isColor  = false;


  /**
   * Steps must run in this order. Model flags and limits come first, because the exposure and AOI
   * constraints are computed from them when the widgets are created. The widgets come next,
   * because getMuiInput reads them back into initState. Layout follows, and showAndTell runs last.
   */
  public IllunisMMVControl(MuiInputee parent, IllunisMMVState initState, SerialControlParms initParms, String camId, String cameraModel, SerialControl theInterface, String initSoftwareVersion, int options) {
    super(parent, initState, camId, initParms, 14525, "", theInterface);
    this.cameraModel = cameraModel;

    // Fixed line settings are written into initParms and pushed to the port-settings widget.
    initParms.baud     = 9600;
    initParms.bits     = 8;
    initParms.parity   = 'n';
    initParms.stopbits = 10;
    initParms.flow     = 0;
    pck_rs232parm.setParms(initParms);

    // Each test is a substring match. The four limits keep their field default of 0 unless one of
    // these two blocks runs.
    if (cameraModel.indexOf("1020") >= 0) {
      is1020   = true;
      MAXWIDTH = 1004;
      MAXHEIGHT = 1004;
      MINAOITOP = 16;
      MAXAOIHEIGHT = MAXHEIGHT - MINAOITOP;
    }

    if (cameraModel.indexOf("11000") >= 0) {
      is11000      = true;
      MAXWIDTH     = 4004;
      MAXHEIGHT    = 4004;
      MINAOITOP    = 0;
      MAXAOIHEIGHT = MAXHEIGHT - MINAOITOP;
    }

    // Model strings containing "MMV" get 19200 baud in initParms.
    if (cameraModel.indexOf("MMV") >= 0) initParms.baud = 19200;

    // A trailing "C" marks a colour model. Binning is set to 0x0101 (1 × 1) before the binning
    // list is created from initState, and setMuiDisable keeps that list inactive.
    if (cameraModel.endsWith("C")) {
      isColor        = true;
      initState.binning = 0x0101;
    }

    //======================================= Build Mui elements...

    MoiFrases fr = new MoiFrases(this.getClass());
    // Tooltip texts shared by most of the widgets below.
    String   tipId   = "Identification, as reported by the camera.";
    String   tipStat = "Status, as reported by the camera.";
    String   tipRef  = "See the Illunis camera's manual for more information.";
    String   tipCtrl = "Adjustment of the camera's operating mode.";

    // Each widget gets its own RefIntVar built from the starting value of an int field. The state
    // therefore changes only when getMuiInput copies the widget values back.
    on_crosshair   = new MuiOnInput(this, new RefIntVar(initState.crosshair),   -1, 1, fr, "Crosshair",        true, true, 48);
    on_tapFlip     = new MuiOnInput(this, new RefIntVar(initState.tapFlip),     -1, 1, fr, "Tap Flip",         true, true, 48);   on_tapFlip    .setTip(fr, tipCtrl + "  " + tipRef);
    on_bitFlip     = new MuiOnInput(this, new RefIntVar(initState.bitFlip),     -1, 1, fr, "Bit Flip",         true, true, 48);   on_bitFlip    .setTip(fr, tipCtrl + "  " + tipRef);
    on_partialScan = new MuiOnInput(this, new RefIntVar(initState.partialScan), -1, 1, fr, "Partial Scan",     true, true, 48);   on_partialScan.setTip(fr, tipCtrl + "  " + tipRef);
    // The item values are what camUploadState encodes. Single tap is sent as 1 and dual tap as 0
    // to register set 4, part 0.
    lst_taps       = new MuiListInput(this, new RefIntVar(initState.taps),                fr, "Tap Enable",      MuiStyle.intWidth, true, 0);     lst_taps      .setTip(fr, tipCtrl + "  " + tipRef);
      lst_taps.addItem(fr, "Single Tap", 1);
      lst_taps.addItem(fr, "Dual Tap",   2);
      lst_taps.fixVar();
    lst_triggerMode = new MuiListInput(this, new RefIntVar(initState.triggerMode),   fr, "Trigger Mode",    MuiStyle.intWidth, true, 0);     lst_triggerMode.setTip(fr, tipCtrl + "  " + tipRef);
      // These codes are sent to set 4, part 3 as 0 to 3 by camUploadState. camDownloadState
      // decodes them from bits 9–11 of trigStateA.
      lst_triggerMode.addItem(fr, "Free-Run",           IntX.CC('F', 'R'));
      lst_triggerMode.addItem(fr, "Trig. Prog.",        IntX.CC('T', 'P'));
      lst_triggerMode.addItem(fr, "Trig. Manual",       IntX.CC('T', 'M'));
      lst_triggerMode.addItem(fr, "Trig. Double Exp.",  IntX.CC('T', 'D'));
      lst_triggerMode.fixVar();
    lst_testPattern = new MuiListInput(this, new RefIntVar(initState.testPattern),    fr, "Test Pattern",   MuiStyle.intWidth, true, 0);     lst_testPattern.setTip(fr, tipCtrl + "  " + tipRef);
      lst_testPattern.addItem(fr, "On",  1);
      lst_testPattern.addItem(fr, "Off", 0);
      lst_testPattern.fixVar();
    // Packed as horizontal << 8 | vertical, so 0x0204 means 2 horizontal by 4 vertical.
    // camUploadState sends each byte as a separate write to set 4, part 5.
    lst_binning    = new MuiListInput(this, new RefIntVar(initState.binning),         fr, "Binning",        MuiStyle.intWidth, true, 0);     lst_binning   .setTip(fr, tipCtrl + "  " + tipRef);
      lst_binning.addItem(fr, "Disabled", 0x0101);
      lst_binning.addItem(fr, "2 \u00D7 2", 0x0202);
      lst_binning.addItem(fr, "4 \u00D7 4", 0x0404);
      lst_binning.addItem(fr, "1 \u00D7 2", 0x0102);
      lst_binning.addItem(fr, "1 \u00D7 4", 0x0104);
      lst_binning.addItem(fr, "1 \u00D7 8", 0x0108);
      lst_binning.addItem(fr, "1 \u00D7 16", 0x0110);
      lst_binning.addItem(fr, "2 \u00D7 2", 0x0202);
      lst_binning.addItem(fr, "2 \u00D7 4", 0x0204);
      lst_binning.addItem(fr, "2 \u00D7 8", 0x0208);
      lst_binning.addItem(fr, "2 \u00D7 16", 0x0210);
      lst_binning.addItem(fr, "4 \u00D7 2", 0x0402);
      lst_binning.addItem(fr, "4 \u00D7 4", 0x0404);
      lst_binning.addItem(fr, "4 \u00D7 8", 0x0408);
      lst_binning.addItem(fr, "4 \u00D7 16", 0x0410);
      lst_binning.fixVar();
    // Gain is sent unchanged and read back from bits 4–7 of the camera's status word.
    lst_gain       = new MuiListInput(this, new RefIntVar(initState.gain),            fr, "Gain",           MuiStyle.intWidth, true, 0);     lst_gain      .setTip(fr, tipCtrl + "  " + tipRef);
      lst_gain.addItem(fr, "1", 1);
      lst_gain.addItem(fr, "2", 2);
      lst_gain.addItem(fr, "4", 4);
      lst_gain.addItem(fr, "8", 8);
      lst_gain.fixVar();
    // On upload, 8 bits is sent as 1 and 10 bits as 0. On readback, bit 8 of the status word set
    // means 8 bits.
    lst_bitWidth   = new MuiListInput(this, new RefIntVar(initState.bitWidth),        fr, "Bit Width",      MuiStyle.intWidth, true, 0);     lst_bitWidth  .setTip(fr, tipCtrl + "  " + tipRef);
      lst_bitWidth.addItem(fr, "8 Bits", 8);
      lst_bitWidth.addItem(fr, "10 Bits", 10);
      lst_bitWidth.fixVar();

    // Display only. It is filled by queryN(4, 7) in camDownloadID.
    ni_temp          = new MuiNumInput(this,             fr, "Camera Temp.",         null, new RefDblVar(initState.temp),  null, new MoiStrDblTemp(1, MuiStyle.intWidth, 1), null, MuiStyle.intWidth, 11);   ni_temp.setTip(fr, tipStat + "  " + tipRef);
    txt_model        = new MuiTextInput(this,            fr, "Model",     new RefStringVar(initState.model),    MuiStyle.intWidth, false, 11);
    txt_revision     = new MuiTextInput(this,            fr, "Revision",  new RefStringVar(initState.revision), MuiStyle.intWidth, false, 11);
    txt_serial       = new MuiTextInput(this,            fr, "Serial",    new RefStringVar(initState.serial),   MuiStyle.intWidth, false, 11);
    txt_firmware     = new MuiTextInput(this,            fr, "Firmware",  new RefStringVar(initState.firmware), MuiStyle.intWidth, false, 11);
    txt_software     = new MuiTextInput(this,            fr, "Software",  new RefStringVar(initState.software), MuiStyle.intWidth, false, 11);

    txt_model     .setTip(fr, tipId + tipRef);
    txt_revision  .setTip(fr, tipId + tipRef);
    txt_serial    .setTip(fr, tipId + tipRef);
    txt_firmware  .setTip(fr, tipId + tipRef);
    txt_software  .setTip(fr, tipId + tipRef);

    // Top ranges from MINAOITOP to MAXAOIHEIGHT - 1 and height from 1 to MAXAOIHEIGHT. These
    // widgets do not check the pair's sum; setStateConstraints does.
    ni_aoiTop        = new MuiNumInput(this, fr, "Partial Scan Top",    null,   new RefIntVar(initState.aoiTop),    new MoiConstraintLong(MINAOITOP, MAXAOIHEIGHT-1), new MoiStrLong(10), new MoiIncDecLong(1L), MuiStyle.intWidth, -732889088);
    ni_aoiHeight     = new MuiNumInput(this, fr, "Partial Scan Height", null,   new RefIntVar(initState.aoiHeight), new MoiConstraintLong(1L, MAXAOIHEIGHT),         new MoiStrLong(10), new MoiIncDecLong(1L), MuiStyle.intWidth, -732889088);
    lst_triggerPolarity = new MuiListInput(this, new RefIntVar(initState.triggerPolarity),    fr, "Trigger Polarity",     MuiStyle.intWidth, true, 0);     lst_triggerPolarity.setTip(fr, tipCtrl + "  " + tipRef);
      // camUploadState sends 1 for 'P' and 0 otherwise to set 4, part 0xe.
      lst_triggerPolarity.addItem(fr, "Rising Edge",  (int)'P');
      lst_triggerPolarity.addItem(fr, "Falling Edge", (int)'N');
      lst_triggerPolarity.fixVar();
    lst_fastPixelClock  = new MuiListInput(this, new RefIntVar(initState.fastPixelClock),     fr, "Pixel Clock",         MuiStyle.intWidth, true, 0);     lst_fastPixelClock.setTip(fr, tipCtrl + "  " + tipRef);
      lst_fastPixelClock.addItem(fr, "1x", 1);
      lst_fastPixelClock.addItem(fr, "2x", 2);
      lst_fastPixelClock.fixVar();

    // The limits depend on taps and model, so setMuiConstraints rebuilds this constraint on every
    // change. For a 1020 with dual taps, the range is about 0.0548 ms (code 1) to 20.48 ms (code
    // 1023).
    ni_exposure      = new MuiNumInput(this, fr, "Exposure",            "Expsoure Free-Run",   new RefDblVar(initState.exposure),    new MoiConstraintDblTime(infoMinExposure(initState), infoMaxExposure(initState), 'i', 1024), new MoiStrDblTime(0x66, 3, MuiStyle.intWidth, 7, 2, 2), new MoiIncDecDbl(1.0), MuiStyle.intWidth, -732889088);   ni_exposure.setTip(fr, tipCtrl + "  " + tipRef);
    // Codes 6 to 0xffff. For a 1020, this is 6 × 2 × 1.856 µs ≈ 0.0223 ms up to 65535 × 0.003712
    // ms ≈ 243.3 ms.
    ni_exposureTPD   = new MuiNumInput(this, fr, "Exposure",            "Exposure TPD",        new RefDblVar(initState.exposureTPD), new MoiConstraintDblTime(TPD(6),  TPD(0xffff), 'i', 4096), new MoiStrDblTime(0x66, 3, MuiStyle.intWidth, 7, 2, 2), new MoiIncDecDbl(1.0), MuiStyle.intWidth, -732889088);   ni_exposureTPD.setTip(fr, tipCtrl + "  " + tipRef);
    // Codes 0x10 to 0xffff. For a 1020 the minimum is 16 × 29 ms = 464 ms.
    ni_exposureTPW   = new MuiNumInput(this, fr, "Double Exp. Delay",   null,                  new RefDblVar(initState.exposureTPW), new MoiConstraintDblTime(TPW(0x10), TPW(0xffff), 'i', 4096), new MoiStrDblTime(0x66, 3, MuiStyle.intWidth, 7, 1, 1), new MoiIncDecDbl(1.0), MuiStyle.intWidth, -732889088);   ni_exposureTPW.setTip(fr, tipCtrl + "  " + tipRef);

    // These button fields are declared in the superclass.
    btn_camUpdateID  = new MuiButton(this, fr, "Update Status", MuiStyle.intWidth, 72);
    btn_reset        = new MuiButton(this, fr, "Reset Camera",  MuiStyle.intWidth, 32832);                                                                                          btn_reset          .setTip(fr, tipCtrl + "  " + tipRef);

    on_PXGAcontrol   = new MuiOnInput(this,  new RefIntVar(initState.PXGAcontrol),   -1, 1, fr, "PXGA Control", true, true, 48);          on_PXGAcontrol.setTip(fr, tipCtrl+"  "+tipRef);

    // The label order matches the index order of ni_colorGain and state.colorGain. camUploadState
    // writes them to registers in a different order.
    final String[] colorGainNames = new String[] {"GrnR", "Red", "Blue", "GrnB"};
    for (int ii=0; ii<4; ++ii) {
      // The range -2.5 to 9.5 dB is the span that colorGainToCode maps onto codes -32 to 31.
      ni_colorGain[0+ii] = new MuiNumInput(this, fr, "Left "+ colorGainNames[ii] +" Gain",  null, new RefDblVar(initState.colorGain[0+ii]), new MoiConstraintDbl(-2.5,  9.5), new MoiStrDbl(0x66, 1, MuiStyle.intWidth), new MoiIncDecDbl(1.0), MuiStyle.intWidth, -732889088);
      ni_colorGain[4+ii] = new MuiNumInput(this, fr, "Right "+colorGainNames[ii]+" Gain", null, new RefDblVar(initState.colorGain[4+ii]), new MoiConstraintDbl(-2.5,  9.5), new MoiStrDbl(0x66, 1, MuiStyle.intWidth), new MoiIncDecDbl(1.0), MuiStyle.intWidth, -732889088);
      ni_colorGain[0+ii].setUnits(fr, "dB");
      ni_colorGain[4+ii].setUnits(fr, "dB");
      ni_colorGain[0+ii].setTip(fr, tipCtrl+"  "+tipRef);
      ni_colorGain[4+ii].setTip(fr, tipCtrl+"  "+tipRef);
    }

    // Preset index 0 is the only preset button filled here.
    btn_camPresets[0] = new CamPresetsButton(0, this, fr, "Load Factory Defaults", 0, 64);     btn_camPresets[0].setTip(fr, tipCtrl + "  " + tipRef);

    // Copies every widget's value back into initState, so the state and the widgets agree before
    // the layout and the first showAndTell.
    getMuiInput(initState, null);

    //=================================== Layout...

    //=== group up the port settings

    MuiPanel pan_misc = new MuiPanel(new GridBagLayout());
    // The Port card shows the inherited serial, control-mode, logging and export widgets.
    AwtX.gridBagAdd(pan_misc, 0, -1, 1, 1, GridBagConstraints.EAST, pck_rs232parm);
    AwtX.gridBagAdd(pan_misc, 0, -1, 1, 1, GridBagConstraints.EAST, lst_ctrlmode);
    AwtX.gridBagAdd(pan_misc, 0, -1, 1, 1, GridBagConstraints.EAST, lst_logging,          MuiStyle.getScaledVerticalInsets(50));
    AwtX.gridBagAdd(pan_misc, 0, -1, 1, 1, GridBagConstraints.EAST, btn_exportCommands,   MuiStyle.getScaledVerticalInsets(25));

    //=== group up the exposure

    MuiPanel pan_exp = new MuiPanel(new GridBagLayout());
    AwtX.gridBagAdd(pan_exp, 0, -1, 1, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, ni_exposure,                 MuiStyle.getScaledVerticalInsets(25));
    AwtX.gridBagAdd(pan_exp, 0, -1, 1, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, ni_exposure.getScrollPot());

    MuiPanel pan_expTPG = new MuiPanel(new GridBagLayout());
    AwtX.gridBagAdd(pan_expTPG, 0, -1, 1, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, ni_exposureTPD,              MuiStyle.getScaledVerticalInsets(25));
    AwtX.gridBagAdd(pan_expTPG, 0, -1, 1, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, ni_exposureTPD.getScrollPot());
    AwtX.gridBagAdd(pan_expTPG, 0, -1, 1, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, ni_exposureTPW);

    // setMuiConstraints picks a face by the names "F" and "T", so these names must match there.
    flip_exp = new MuiFlip();
    flip_exp.add("F", pan_exp);
    flip_exp.add("T", pan_expTPG);

    MuiPanel pan_expTab = new MuiPanel(new GridBagLayout());
    AwtX.gridBagAdd(pan_expTab, 0, -1, 2, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, flip_exp);

    //=== group up the gain
    MuiPanel pan_gain = new MuiPanel(new GridBagLayout());
    AwtX.gridBagAdd(pan_gain, 0, -1, 1, 1, GridBagConstraints.EAST, lst_gain);

    //=== group up the modes

    MuiPanel pan_create = new MuiPanel(new GridBagLayout());
    AwtX.gridBagAdd(pan_create, 0, -1, 1, 1, GridBagConstraints.EAST, lst_triggerMode);
    AwtX.gridBagAdd(pan_create, 0, -1, 1, 1, GridBagConstraints.EAST, lst_triggerPolarity);

    //=== group up the miscelaneous

    MuiPanel pan_misc11 = new MuiPanel(new GridBagLayout());
    AwtX.gridBagAdd(pan_misc11, 0, -1, 1, 1, GridBagConstraints.EAST, lst_testPattern);
    AwtX.gridBagAdd(pan_misc11, 0, -1, 1, 1, GridBagConstraints.EAST, lst_fastPixelClock);
    AwtX.gridBagAdd(pan_misc11, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_reset,          MuiStyle.getScaledVerticalInsets(50));
    AwtX.gridBagAdd(pan_misc11, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_camPresets[0]);

    //=== group up the PXGA control widgets
    MuiPanel pan_gain11 = new MuiPanel(new GridBagLayout());
    AwtX.gridBagAdd(pan_gain11, 0, -1, 1, 1, GridBagConstraints.EAST, on_PXGAcontrol);
    AwtX.gridBagAdd(pan_gain11, 0, -1, 1, 1, GridBagConstraints.EAST, ni_colorGain[0]);
    AwtX.gridBagAdd(pan_gain11, 0, -1, 1, 1, GridBagConstraints.EAST, ni_colorGain[1]);
    AwtX.gridBagAdd(pan_gain11, 0, -1, 1, 1, GridBagConstraints.EAST, ni_colorGain[2]);
    AwtX.gridBagAdd(pan_gain11, 0, -1, 1, 1, GridBagConstraints.EAST, ni_colorGain[3]);
    AwtX.gridBagAdd(pan_gain11, 0, -1, 1, 1, GridBagConstraints.EAST, ni_colorGain[4]);
    AwtX.gridBagAdd(pan_gain11, 0, -1, 1, 1, GridBagConstraints.EAST, ni_colorGain[5]);
    AwtX.gridBagAdd(pan_gain11, 0, -1, 1, 1, GridBagConstraints.EAST, ni_colorGain[6]);
    AwtX.gridBagAdd(pan_gain11, 0, -1, 1, 1, GridBagConstraints.EAST, ni_colorGain[7]);

    //=== group up the informational

    MuiPanel pan_id = new MuiPanel(new GridBagLayout());
    AwtX.gridBagAdd(pan_id, 0, -1, 1, 1, GridBagConstraints.EAST, txt_model);
    AwtX.gridBagAdd(pan_id, 0, -1, 1, 1, GridBagConstraints.EAST, txt_revision);
    AwtX.gridBagAdd(pan_id, 0, -1, 1, 1, GridBagConstraints.EAST, txt_serial);
    AwtX.gridBagAdd(pan_id, 0, -1, 1, 1, GridBagConstraints.EAST, txt_firmware);
    AwtX.gridBagAdd(pan_id, 0, -1, 1, 1, GridBagConstraints.EAST, txt_software);
    AwtX.gridBagAdd(pan_id, 0, -1, 1, 1, GridBagConstraints.EAST, ni_temp);
    AwtX.gridBagAdd(pan_id, 0, -1, 1, 1, GridBagConstraints.EAST, btn_camUpdateID,          MuiStyle.getScaledVerticalInsets(50));

    //=== group up the scan area
    MuiPanel pan_aoi = new MuiPanel(new GridBagLayout());
    AwtX.gridBagAdd(pan_aoi, 0, -1, 1, 1, GridBagConstraints.EAST, on_partialScan);
    AwtX.gridBagAdd(pan_aoi, 0, -1, 1, 1, GridBagConstraints.EAST, ni_aoiTop);
    AwtX.gridBagAdd(pan_aoi, 0, -1, 1, 1, GridBagConstraints.EAST, ni_aoiHeight);
    AwtX.gridBagAdd(pan_aoi, 0, -1, 1, 1, GridBagConstraints.EAST, lst_binning);

    //=== group up the output

    MuiPanel pan_output = new MuiPanel(new GridBagLayout());

    AwtX.gridBagAdd(pan_output, 0, -1, 1, 1, GridBagConstraints.EAST, lst_taps);
    AwtX.gridBagAdd(pan_output, 0, -1, 1, 1, GridBagConstraints.EAST, lst_bitWidth);
    AwtX.gridBagAdd(pan_output, 0, -1, 1, 1, GridBagConstraints.EAST, on_bitFlip);
    AwtX.gridBagAdd(pan_output, 0, -1, 1, 1, GridBagConstraints.EAST, on_tapFlip);
    AwtX.gridBagAdd(pan_output, 0, -1, 1, 1, GridBagConstraints.EAST, on_crosshair);

    // Card names matter elsewhere. "Port" is tested in showAndTell and setMuiDisable, and "Gain"
    // is selected in showAndTell.
    card = new MuiCard(this, 589824);
    card.addCard(fr, "Port",   "CamPort",   pan_misc,   "Communication");
    card.addCard(fr, "Gain",   "CamGain",   pan_gain,   "Gain");
    card.addCard(fr, "Mode",   "CamMode",   pan_create, "Timing & Mode");
    card.addCard(fr, "Output", "CamOutput", pan_output, "Output");
    card.addCard(fr, "AOI",    "CamAOI",    pan_aoi,    "Partial Scan");
    card.addCard(fr, "Gain2",  "CamGain2",  pan_gain11, "White Balance");
    card.addCard(fr, "Misc",   "CamMisc",   pan_misc11, "Miscellaneous");
    card.addCard(fr, "Info",   "CamInfo",   pan_id,     "Information");

    // Face false shows nothing and face true shows the exposure box. setMuiDisable toggles between
    // them by the current card.
    flp_panexp = new MuiFlip();
    flp_panexp.addFlip(false, new MuiPanel());
    flp_panexp.addFlip(true, new MuiBox1(fr, "Exposure", pan_expTab, 3407872, 0.5));

    //=== assemble all the panels...

    swingSetLayout(new BorderLayout());
    swingAdd(BorderLayout.NORTH,  card);
    swingAdd(BorderLayout.CENTER, flp_panexp);
    swingAdd(BorderLayout.SOUTH,  new MuiBox1(pan_status, 3407872));

    // Callers can set the NOSHOWANDTELL option bit to build the panel without opening the port.
    if ((options & NOSHOWANDTELL) == 0) showAndTell();
  }



  /**
   * Applies constraints and enablement to the current state, then opens the port. If the channel
   * is open or offline and the user is still on the "Port" card, it moves to "Gain" and shows the
   * exposure box. An IllegalArgumentException from the card lookup is ignored and leaves the card
   * unchanged.
   */
  public void showAndTell() {
    setStateConstraints(null, state);
    setMuiDisable(state);

    rs232open(true);

    try {
      if (isChannelOpenOrOffline()) {
        if (card.getCurrentCardName().equals("Port")) {
          card.setCard("Gain");
          flp_panexp.setFlip(true);
        }
      }
    } catch (IllegalArgumentException e) {}
  }


  //=========================================================================================================
  //======================================================================================== spoke/hub ui...


  protected void harvestCameraSettings(RefString rs, Object[] params) {
    // Snaps the exposure box first, then each card component by index. The loop has no upper
    // bound; it ends only when getCardComponent throws IllegalArgumentException.
    snapSettings(rs, params, flp_panexp);
    for (int ii=1; ; ++ii) {
      try {snapSettings(rs, params, card .getCardComponent(ii));}
      catch (IllegalArgumentException e) {break;}
    }
  }


  /**
   * Keeps aoiTop + aoiHeight within MAXAOIHEIGHT. On the first pass, only the field the user
   * edited gives way; the second pass checks both, clipping top first. Example for a 1020 (limit
   * 988): top 900, height 200, edited height → height becomes 88. With any other source, top
   * becomes 788 instead.
   */
  protected void setStateConstraints(Object source, CameraState state1) {
    IllunisMMVState state = (IllunisMMVState)state1;
    for (int count=0; count < 2; ++count) {

      if ((source == ni_aoiTop)    || (count > 0)) {
        if (state.aoiTop + state.aoiHeight > MAXAOIHEIGHT) state.aoiTop = MAXAOIHEIGHT - state.aoiHeight;
      }
      if ((source == ni_aoiHeight) || (count > 0)) {
        if (state.aoiTop + state.aoiHeight > MAXAOIHEIGHT) state.aoiHeight = MAXAOIHEIGHT - state.aoiTop;
      }
    }
    // Tap rules match setMuiDisable. Single tap clears tapFlip. Dual tap clears the crosshair and
    // forces 10-bit output.
    if (state.taps == 1) state.tapFlip = 0;
    if (state.taps == 2) {
      state.crosshair = 0;
      state.bitWidth  = 10;
    }

    super.setStateConstraints(source, state);
  }


  /**
   * Recomputes the exposure limits for the current taps and model, then clamps the stored exposure
   * into them. For example, 30 ms with a dual-tap 1020 becomes 20.48 ms.
   */
  protected void setMuiConstraints(Object source, CameraState state1) {
    IllunisMMVState state = (IllunisMMVState)state1;
    double minExp = infoMinExposure(state);
    double maxExp = infoMaxExposure(state);
    ni_exposure.setConstraintsAndFix(new MoiConstraintDblTime(minExp, maxExp, 'i', 1024));
    state.exposure = Math.min(maxExp, Math.max(minExp, state.exposure));
    // Free run shows face "F", and the programmed and double-exposure modes show face "T". Manual
    // trigger leaves the face as it was.
    if (state.triggerMode == IntX.CC('F', 'R')) flip_exp.setFlip("F");
    if ((state.triggerMode == IntX.CC('T', 'P')) || (state.triggerMode == IntX.CC('T', 'D'))) flip_exp.setFlip("T");
    super.setMuiConstraints(source, state);
  }


  /**
   * Every control is inactive unless the channel is open or offline. Beyond that, each control
   * depends on the settings it belongs to, mirroring the rules in setStateConstraints.
   */
  protected void setMuiDisable(CameraState state1) {
    IllunisMMVState state = (IllunisMMVState)state1;
    boolean isActive = isChannelOpenOrOffline();
    isChannelOpen();

    // Identification and temperature fields always get false as the first argument. Only the
    // second argument changes, being 3 when active and 0 otherwise.
    ni_temp        .setActive(false, isActive ? 3 : 0);

    txt_model      .setActive(false, isActive ? 3 : 0);
    txt_revision   .setActive(false, isActive ? 3 : 0);
    txt_serial     .setActive(false, isActive ? 3 : 0);
    txt_firmware   .setActive(false, isActive ? 3 : 0);
    txt_software   .setActive(false, isActive ? 3 : 0);
    on_tapFlip     .setActive(isActive && (state.taps == 2), 0);                                      // only dual taps
    on_crosshair   .setActive(isActive && (state.taps == 1), 0);                                      // only single taps
    on_bitFlip     .setActive(isActive,                      0);                                      
    on_partialScan .setActive(isActive,                      0);                                      
    lst_taps       .setActive(isActive,                      0);                                      
    lst_triggerMode.setActive(isActive,                      0);                                      
    lst_testPattern.setActive(isActive,                      0);                                      
    lst_binning    .setActive(isActive && !isColor,          0);                                      
    lst_gain       .setActive(isActive,                      0);                                      
    lst_bitWidth   .setActive(isActive && (state.taps == 1), 0);                                      // only single tap
    // AOI rows are editable only while partial scan is on.
    ni_aoiTop      .setActive(isActive && (state.partialScan != 0), 0);                               
    ni_aoiHeight   .setActive(isActive && (state.partialScan != 0), 0);                               
    // Exactly one exposure set is editable per trigger mode. Manual trigger enables none of the
    // three.
    ni_exposure    .setActive(isActive && (state.triggerMode == IntX.CC('F', 'R')), 0);              
    ni_exposureTPD .setActive(isActive && ((state.triggerMode == IntX.CC('T', 'P')) || (state.triggerMode == IntX.CC('T', 'D'))), 0);      // program-adjustable exposure
    ni_exposureTPW .setActive(isActive && (state.triggerMode == IntX.CC('T', 'D')), 0);               // delay for double-exposure
    lst_triggerPolarity.setActive(isActive, 0); 
    lst_fastPixelClock .setActive(isActive, 0); 
    on_PXGAcontrol     .setActive(isActive, 0);
    // All eight colour gains require PXGA control to be on.
    ni_colorGain[0]    .setActive(isActive && (state.PXGAcontrol != 0), 0);
    ni_colorGain[1]    .setActive(isActive && (state.PXGAcontrol != 0), 0);
    ni_colorGain[2]    .setActive(isActive && (state.PXGAcontrol != 0), 0);
    ni_colorGain[3]    .setActive(isActive && (state.PXGAcontrol != 0), 0);
    ni_colorGain[4]    .setActive(isActive && (state.PXGAcontrol != 0), 0);
    ni_colorGain[5]    .setActive(isActive && (state.PXGAcontrol != 0), 0);
    ni_colorGain[6]    .setActive(isActive && (state.PXGAcontrol != 0), 0);
    ni_colorGain[7]    .setActive(isActive && (state.PXGAcontrol != 0), 0);

    // The exposure box is hidden only while the "Port" card is showing. An
    // IllegalArgumentException from the card lookup leaves it unchanged.
    try { flp_panexp.setFlip(!card.getCurrentCardName().equals("Port")); } catch (IllegalArgumentException e) {}

    super.setMuiDisable(state);
  }


  /**
   * Copies each editable widget into the state. Numeric widgets are read through RefInt or RefDbl
   * casts of getTheVar. Temperature and identification are not read back, so they change only
   * through camDownloadID.
   */
  protected void getMuiInput(CameraState state1, Object source) {
    IllunisMMVState state = (IllunisMMVState)state1;
    state.crosshair       = on_crosshair   .getTheVar().get();
    state.tapFlip         = on_tapFlip     .getTheVar().get();
    state.bitFlip         = on_bitFlip     .getTheVar().get();
    state.partialScan     = on_partialScan .getTheVar().get();
    state.taps            = lst_taps       .getTheVar().get();
    state.testPattern     = lst_testPattern.getTheVar().get();
    state.binning         = lst_binning    .getTheVar().get();
    state.gain            = lst_gain       .getTheVar().get();
    state.bitWidth        = lst_bitWidth   .getTheVar().get();
    state.triggerMode     = lst_triggerMode.getTheVar().get();
    state.triggerPolarity = lst_triggerPolarity.getTheVar().get();
    state.fastPixelClock  = lst_fastPixelClock .getTheVar().get();
    state.PXGAcontrol     = on_PXGAcontrol.getTheVar().get();
    for (int ii=0; ii < 8; ++ii)
     state.colorGain[ii]  = ((RefDbl) ni_colorGain[ii].getTheVar()).get();
    
    state.aoiTop          = ((RefInt)ni_aoiTop      .getTheVar()).get();
    state.aoiHeight       = ((RefInt)ni_aoiHeight   .getTheVar()).get();
    state.exposure        = ((RefDbl)ni_exposure    .getTheVar()).get();
    state.exposureTPD     = ((RefDbl)ni_exposureTPD .getTheVar()).get();
    state.exposureTPW     = ((RefDbl)ni_exposureTPW .getTheVar()).get();
    super.getMuiInput(state, source);
  }


  /**
   * The reverse of getMuiInput. It also pushes the read-only temperature and identification fields
   * into their widgets.
   */
  protected void setMuiInput(CameraState state1) {
    IllunisMMVState state = (IllunisMMVState)state1;
    ni_temp        .updateVar(state.temp);
    txt_model      .updateVar(state.model);
    txt_revision   .updateVar(state.revision);
    txt_serial     .updateVar(state.serial);
    txt_firmware   .updateVar(state.firmware);
    txt_software   .updateVar(state.software);
    on_tapFlip     .updateVar(state.tapFlip);
    on_crosshair   .updateVar(state.crosshair);
    on_bitFlip     .updateVar(state.bitFlip);
    on_partialScan .updateVar(state.partialScan);
    lst_taps       .updateVar(state.taps);
    lst_triggerMode.updateVar(state.triggerMode);
    lst_testPattern.updateVar(state.testPattern);
    lst_binning    .updateVar(state.binning);
    lst_gain       .updateVar(state.gain);
    lst_bitWidth   .updateVar(state.bitWidth);
    ni_aoiTop      .updateVar(state.aoiTop);
    ni_aoiHeight   .updateVar(state.aoiHeight);
    ni_exposure    .updateVar(state.exposure);
    ni_exposureTPD .updateVar(state.exposureTPD);
    ni_exposureTPW .updateVar(state.exposureTPW);
    lst_triggerPolarity.updateVar(state.triggerPolarity);
    lst_fastPixelClock .updateVar(state.fastPixelClock);
    on_PXGAcontrol     .updateVar(state.PXGAcontrol);
    for (int ii=0; ii < 8; ++ii)
       ni_colorGain[ii].updateVar(state.colorGain[ii]);
    super.setMuiInput(state);
  }


  //==============================================================================================
  //================================================================================ spoke/spoke...


  protected void camReset(boolean hard) throws SerialControlException {
    // Sent raw through rs232.xmt instead of xmt1, so no acknowledgement is awaited. After 250 ms,
    // any reply is polled and dropped so it is not taken as the answer to the next command.
    String msg = "{030b000000}";
    rs232.xmt(msg.getBytes());                                                                      // bypass the command queue
    logXmt(msg);
    rs232.sleep(250);
    rs232.rcvPollAndQueue();
    rs232.rcvQueueRemoveAllElements();
    super.camReset(hard);
  }


  // return exposure in milliseconds
  private double codeToExposure(IllunisMMVState state, int code) {
    // Linear model: offset plus slope × code / 1023, in seconds, times 1000 to give milliseconds.
    // Example for a single-tap 1020 at code 512: 0.0488 + 35.1912 × 512 / 1023 ≈ 17.66 ms. is330
    // has coefficients only for dual taps.
    if (state.taps == 2) {
      if (is2000)            return 1000*(8.3e-5   + 0.043827*code/(double)1023);
      if (is1020 || is4010 || is11000)  return 1000*(3.48e-5  + 0.0204452*code/(double)1023);
      if (is330   )          return 1000*(8.3e-5   + 0.043827*code/(double)1023);
    } else if (state.taps == 1) {
      if (is2000)            return 1000*(0.11e-3  + 0.07625*code/(double)1023);
      if (is1020 || is4010 || is11000)  return 1000*(4.88e-5  + 0.0351912*code/(double)1023);
    }

    return 0;
  }


  // given milliseconds return exposure code
  private int exposureToCode(IllunisMMVState state, double time) {
    // Inverts codeToExposure with the same coefficients and rounds to the nearest code. Example
    // for a dual-tap 1020 at 10 ms: 1023 × (0.01 - 3.48e-5) / 0.0204452 ≈ 498.6, giving code 499.
    if (state.taps == 2) {
      if (is2000)            return IntX.round(1023*(time/1000 - 8.3e-5)  /0.043827);
      if (is1020 || is4010 || is11000)  return IntX.round(1023*(time/1000 - 3.48e-5) /0.0204452);
      if (is330   )          return IntX.round(1023*(time/1000 - 8.3e-5)  /0.043827);
    } else if (state.taps == 1) {
      if (is2000)            return IntX.round(1023*(time/1000 - 0.11e-3) /0.07625);
      if (is1020 || is4010 || is11000)  return IntX.round(1023*(time/1000 - 4.88e-5) /0.0351912);
    }
    return 0;
  }




  //===================================================================== t  p  d
  // return TPD period in milliseconds
  private double TPD(int code) {
    // The period is code × 2 × tick seconds, converted to milliseconds. The tick is 1.856 µs on a
    // 1020 and 2.112 µs on the other flagged models. Example: code 1000 on a 1020 gives 3.712 ms.
    double base = 0;
    if (is1020)               return 1000*(base + code*2*1.856e-6);
    if (is2000 || is4010 || is11000) return 1000*(base + code*2*2.112e-6);
    return 0;
  }


  // given TPD period in milliseconds return TPD code
  private int TPDCode(double time) {
    // Divides by the doubled ticks (3.712e-6 and 4.224e-6 s), which must stay in step with TPD.
    // Example: 3.712 ms on a 1020 gives code 1000.
    double base = 0;
    if (is1020)                      return IntX.round((time/1000 - base)/3.712e-6);
    if (is2000 || is4010 || is11000) return IntX.round((time/1000 - base)/4.224e-6);
    return 0;
  }



  //===================================================================== t  p  w
  // return delay in milliseconds
  private double TPW(int code) {
    // Each code step is 29 ms on a 1020 and 33 ms on the other flagged models.
    if (is1020)               return code*0.029*1000;
    if (is2000 || is4010 || is11000) return code*0.033*1000;
    return 0;
  }


  // given delay in milliseconds return code
  private int TPWCode(double time) {
    // Divides milliseconds directly by 29 or 33 to match TPW. Example: 464 ms on a 1020 gives code
    // 16.
    if (is1020)               return IntX.round(time/29);
    if (is2000 || is4010 || is11000) return IntX.round(time/33);
    return 0;
  }


  //==========================================================================================
  //=================================================================================== apps...


  protected void camPreset(OutputStream xmitSocket, CameraState state1, int presetNdx) throws SerialControlException {
    // Reads set 3, part 3 before delegating. A failed query throws SerialControlException and
    // skips the preset.
    IllunisMMVState state = (IllunisMMVState)state1;
    queryN(3, 3);
    super.camPreset(xmitSocket, state, presetNdx);
  }


  /**
   * super.camDownloadID runs both before and after the camera queries.
   */
  protected void camDownloadID(CameraState state1) throws SerialControlException {
    IllunisMMVState state = (IllunisMMVState)state1;
    super.camDownloadID(state);

    // Fields are blanked first, so a query that fails partway leaves empty values rather than the
    // previous camera's text.
    state.temp     = 0;
    state.model    = "";
    state.revision = "";
    state.serial   = "";
    state.firmware = "";
    state.software = "";

    try {
      // Each call returns four characters from set 7. The queries run in order, and the first
      // failure skips the rest.
      state.model    = queryS(7, 0);
      state.revision = queryS(7, 1);
      state.serial   = queryS(7, 2);
      state.firmware = queryS(7, 4);
      state.software = queryS(7, 5);
      state.temp     = queryN(4, 7);
    } catch (SerialControlException e) {
      // With logging on, errors with codes above -15 are posted to the error log and processing
      // continues. Logging off, or any code at or below -15, propagates the exception.
      if ((state.logging == 0) || (e.code <= -15)) throw e;   // ignore all errors and warning if logging errors
      else                                                              MuiSystem.theErrorLog.post(this, e);
    }
    super.camDownloadID(state);
  }


  /**
   * Compares each group of fields with state0 and writes only groups that changed. A null state0
   * uploads everything.
   */
  protected int camUploadState(OutputStream xmitSocket, CameraState state1, CameraState state0) throws SerialControlException {
    IllunisMMVState state   = (IllunisMMVState)state1;
    IllunisMMVState state0t = (IllunisMMVState)state0;

    // ===========================================================================================
    if ((state0 == null) || (state.taps != state0t.taps) || (state.tapFlip != state0t.tapFlip) || (state.bitFlip != state0t.bitFlip)) {
      // Taps, tap flip and bit flip are always written together when any of them changes. Dual tap
      // is encoded as 0, matching bit 0 of the status word on readback.
      xmt(xmitSocket, 4, 0, state.taps == 2 ? 0 : 1);
      xmt(xmitSocket, 4, 1, state.tapFlip);
      xmt(xmitSocket, 4, 2, state.bitFlip);
    }
    if ((state0 == null) || (state.crosshair != state0t.crosshair)) xmt(xmitSocket, 4, 0xf, state.crosshair);

    // A trigger code outside the four listed sends nothing.
    if ((state0 == null) || (state.triggerMode != state0t.triggerMode)) {
      if (state.triggerMode == IntX.CC('F', 'R')) xmt(xmitSocket, 4, 3, 0x0);
      if (state.triggerMode == IntX.CC('T', 'P')) xmt(xmitSocket, 4, 3, 0x1);
      if (state.triggerMode == IntX.CC('T', 'M')) xmt(xmitSocket, 4, 3, 0x2);
      if (state.triggerMode == IntX.CC('T', 'D')) xmt(xmitSocket, 4, 3, 0x3);
    }

    if ((state0 == null) || (state.testPattern != state0t.testPattern)) xmt(xmitSocket, 4, 4, state.testPattern);

    // Both bytes go to the same register, the vertical (low byte) write first. Example: 0x0208
    // sends 0xd, then 0x1. A byte value without a case sends nothing for that byte.
    if ((state0 == null) || (state.binning != state0t.binning)) {
      switch (state.binning & 0x00ff) {
        case 0x01: xmt(xmitSocket, 4, 5,  0x6); break;
        case 0x02: xmt(xmitSocket, 4, 5,  0x2); break;
        case 0x04: xmt(xmitSocket, 4, 5,  0x8); break;
        case 0x08: xmt(xmitSocket, 4, 5,  0xd); break;
        case 0x10: xmt(xmitSocket, 4, 5,  0xe); break;
      }
      switch (state.binning & 0xff00) {
        case 0x0100: xmt(xmitSocket, 4, 5,  0x5); break;
        case 0x0200: xmt(xmitSocket, 4, 5,  0x1); break;
        case 0x0400: xmt(xmitSocket, 4, 5,  0x4); break;
      }
    }

    // The end row is sent as top + height, which camDownloadState subtracts back. Example: top
    // 100, height 200 sends 100 and 300. The rows are sent only while partial scan is on.
    if ((state0 == null) || (state.partialScan != state0t.partialScan) || (state.aoiTop != state0t.aoiTop) || (state.aoiHeight != state0t.aoiHeight)) {
      xmt(xmitSocket, 4, 9,  state.partialScan);
      if (state.partialScan != 0) {
        xmt(xmitSocket, 4, 10, state.aoiTop);                                            
        xmt(xmitSocket, 4, 11, state.aoiHeight + state.aoiTop);                                        
      }
    }

    // sent after any of these settings change
    if (  (state0 == null)
       || (state.partialScan        != state0t.partialScan)
       || (state.aoiTop             != state0t.aoiTop)
       || (state.aoiHeight          != state0t.aoiHeight)
       || (state.taps               != state0t.taps)
       || (state.tapFlip            != state0t.tapFlip)
       || (state.bitFlip            != state0t.bitFlip)
       || (state.triggerMode        != state0t.triggerMode)
       || (state.crosshair          != state0t.crosshair)
       || (state.testPattern        != state0t.testPattern)
       || (state.binning            != state0t.binning)
    ) {
      // Written with value 0 after the scan, tap, trigger, crosshair, test-pattern and binning
      // writes whenever any of those fields changed. Gain, bit width, polarity and clock changes
      // alone do not cause it.
      xmt(xmitSocket, 3, 11, 0);
    }
    if ((state0 == null) || (state.gain != state0t.gain)) xmt(xmitSocket, 4, 6, state.gain);
    if ((state0 == null) || (state.bitWidth != state0t.bitWidth)) xmt(xmitSocket, 4, 0xd, state.bitWidth == 8 ? 1 : 0);

    if ((state0 == null) || (state.triggerPolarity!= state0t.triggerPolarity)) xmt(xmitSocket, 4, 0xe, state.triggerPolarity == (int)'P' ? 1 : 0);
    if ((state0 == null) || (state.fastPixelClock != state0t.fastPixelClock)) xmt(xmitSocket, 4, 0x10, state.fastPixelClock == 2 ? 1 : 0);

    // Only the timing for the current trigger mode is sent. Manual trigger writes the fixed code
    // 6, which equals the TPD minimum code.
    if (  (state0 == null)
       || (state.triggerMode    != state0t.triggerMode)
       || (state.exposure       != state0t.exposure)
       || (state.exposureTPW    != state0t.exposureTPW)
       || (state.exposureTPD    != state0t.exposureTPD)
       || (state.taps           != state0t.taps)
    ) {
      if (state.triggerMode == IntX.CC('F', 'R')) xmt(xmitSocket, 4, 0x8, exposureToCode(state, state.exposure));
      if (state.triggerMode == IntX.CC('T', 'P')) xmt(xmitSocket, 2, 0x4, TPDCode(state.exposureTPD));
      if (state.triggerMode == IntX.CC('T', 'M')) xmt(xmitSocket, 2, 0x4, 6);
      if (state.triggerMode == IntX.CC('T', 'D')) {
        xmt(xmitSocket, 2, 0x4, TPDCode(state.exposureTPD));
        xmt(xmitSocket, 2, 0x5, TPWCode(state.exposureTPW));
      }
    }
    if (  (state0 == null)
       || (state.PXGAcontrol != state0t.PXGAcontrol)
       || (state.colorGain[0] != state0t.colorGain[0])
       || (state.colorGain[1] != state0t.colorGain[1])
       || (state.colorGain[2] != state0t.colorGain[2])
       || (state.colorGain[3] != state0t.colorGain[3])
       || (state.colorGain[4] != state0t.colorGain[4])
       || (state.colorGain[5] != state0t.colorGain[5])
       || (state.colorGain[6] != state0t.colorGain[6])
       || (state.colorGain[7] != state0t.colorGain[7])
    ) {
      // When on, writes 0x9 to part 3 of sets 0 and 1, followed by the eight gains masked to six
      // bits. In set 0, the pairs are swapped: Red goes to part 4, GrnR to 5, GrnB to 6 and Blue
      // to 7. Set 1 takes indices 4 to 7 in order. When off, only part 3 is cleared.
      if (state.PXGAcontrol != 0) {
        xmt(xmitSocket, 0, 3, 0x9);
        xmt(xmitSocket, 1, 3, 0x9);
        // Example: 0 dB gives code -19, and -19 & 0x3f = 45.
        xmt(xmitSocket, 0,  4, colorGainToCode(state.colorGain[1]) & 0x3f);
        xmt(xmitSocket, 0,  5, colorGainToCode(state.colorGain[0]) & 0x3f);
        xmt(xmitSocket, 0,  6, colorGainToCode(state.colorGain[3]) & 0x3f);
        xmt(xmitSocket, 0,  7, colorGainToCode(state.colorGain[2]) & 0x3f);
        xmt(xmitSocket, 1,  4, colorGainToCode(state.colorGain[4]) & 0x3f);
        xmt(xmitSocket, 1,  5, colorGainToCode(state.colorGain[5]) & 0x3f);
        xmt(xmitSocket, 1,  6, colorGainToCode(state.colorGain[6]) & 0x3f);
        xmt(xmitSocket, 1,  7, colorGainToCode(state.colorGain[7]) & 0x3f);
      } else {
        xmt(xmitSocket, 0, 3, 0x0);
        xmt(xmitSocket, 1, 3, 0x0);
      }
    }

    return super.camUploadState(xmitSocket, state, state0t);
  }

  /**
   * Linear map between (code -32, -2.5 dB) and (code 31, 9.5 dB), rounded to the nearest code.
   * Example: 0 dB gives -32 + 2.5 × 63 / 12 = -18.875, which rounds to -19.
   */
  private int colorGainToCode(double gain) {
    return IntX.round(MathX.interpolateYtoX(gain, -32.0, 31.0, -2.5, 9.5));
  }

  /**
   * Each code step is 12 / 63 ≈ 0.19 dB. Example: code -19 gives -2.5 + 13 × 12 / 63 ≈ -0.024 dB.
   */
  private double codeToColorGain(int gainCode) {
    return MathX.interpolateXtoY(gainCode, -32.0, 31.0, -2.5, 9.5);
  }

  /**
   * Reads the status and trigger words, decodes their bits into the state, then reads only the
   * timing registers the decoded trigger mode uses.
   */
  protected void camDownloadState(CameraState state1) throws SerialControlException {
    IllunisMMVState state = (IllunisMMVState)state1;
    try {
      int dat1       = queryN(5, 0);
      queryN(5, 1);
      int trigStateA = queryN(2, 1);
      int trigStateB = queryN(2, 0xa);

      // Bit 0 set means single tap, and bits 1 and 2 are the flips. Example: dat1 = 0x0041 gives
      // taps 1 and gain 4.
      state.taps            = (dat1 & 0x1) != 0 ? 1 : 2;
      state.tapFlip         = (dat1 & 0x2) != 0 ? 1 : 0;
      state.bitFlip         = (dat1 & 0x4) != 0 ? 1 : 0;
      state.crosshair       = (trigStateB & 0x4000) != 0 ? 1 : 0;

      state.testPattern     = (dat1 & 0x400) != 0 ? 1 : 0;

      // Bits 9–11 select the mode. Any other pattern leaves the previous triggerMode in place.
      switch (trigStateA & 0xe00) {
        case 0x000: state.triggerMode = IntX.CC('F', 'R'); break;
        case 0x800: state.triggerMode = IntX.CC('T', 'P'); break;
        case 0xa00: state.triggerMode = IntX.CC('T', 'D'); break;
        case 0xc00: state.triggerMode = IntX.CC('T', 'M'); break;
      }
      state.gain        = (dat1 & 0xf0) >> 4;
      state.partialScan = (dat1 & 0x200) != 0 ? 1 : 0;

      // The camera holds the end row, so height = end - top. Example: 300 - 100 = 200.
      state.aoiTop      = queryN(4, 0xa);
      state.aoiHeight   = queryN(4, 0xb) - state.aoiTop;

      state.bitWidth        = (dat1 & 0x100) != 0 ? 8 : 10;
      state.triggerPolarity = (dat1 & 0x800) != 0 ? (int)'P' : (int)'N';
      state.fastPixelClock  = (trigStateB & 0x1000) != 0 ? 2 : 1;

      // Bits 0 and 2 enable horizontal and vertical binning, and bits 1 and 3 pick 4 over 2. Bit
      // 0x2000 of trigStateB multiplies the vertical factor by 4. Example: trigStateA 0x5 with
      // that bit set gives 2 × 8, packed as 0x0208.
      int binningH = 1;
      int binningV = 1;
      if ((trigStateA & 0x1) != 0) binningH = (trigStateA & 0x2) != 0 ? 4 : 2;
      if ((trigStateA & 0x4) != 0) {
        binningV = (trigStateA & 0x8) != 0 ? 4 : 2;
        if ((trigStateB & 0x2000) != 0) binningV *= 4;
      }
      state.binning         = (binningH<<8) | binningV;

      // The raw free-run register value is increased by 1 before conversion.
      if (state.triggerMode == IntX.CC('F', 'R')) {                      // free-run's exposure
        int code = 1 + queryN(4, 8);                                  
        state.exposure = codeToExposure(state, code);
      }

      if (state.triggerMode == IntX.CC('T', 'P')) {                      // program-delay
        int code1 = queryN(2, 4);                                     
        state.exposureTPD   = TPD(code1);
      }

      if (state.triggerMode == IntX.CC('T', 'D')) {                      // double-exposure's parms
        int code1 = queryN(2, 4);                                     
        int code2 = queryN(2, 5);                                     
        state.exposureTPD   = TPD(code1);
        state.exposureTPW   = TPW(code2);
      }

      // PXGA counts as on if either bit of mask 0x9 is set. Each gain register is treated as a
      // six-bit signed value and mapped back in the same register order used for upload.
      state.PXGAcontrol = (queryN(0, 3) & 0x9) == 0 ? 0 : 1;
      state.colorGain[1] = codeToColorGain(IntX.signExtend(queryN(0, 4), 6));
      state.colorGain[0] = codeToColorGain(IntX.signExtend(queryN(0, 5), 6));
      state.colorGain[3] = codeToColorGain(IntX.signExtend(queryN(0, 6), 6));
      state.colorGain[2] = codeToColorGain(IntX.signExtend(queryN(0, 7), 6));
      state.colorGain[4] = codeToColorGain(IntX.signExtend(queryN(1, 4), 6));
      state.colorGain[5] = codeToColorGain(IntX.signExtend(queryN(1, 5), 6));
      state.colorGain[6] = codeToColorGain(IntX.signExtend(queryN(1, 6), 6));
      state.colorGain[7] = codeToColorGain(IntX.signExtend(queryN(1, 7), 6));

    } catch (SerialControlException e) {
      // With logging on, every error except no-response (-20) is posted. The method then still
      // calls super.camDownloadState with whatever fields were decoded before the failure.
      if ((state.logging == 0) || (e.code == -20)) throw e; // ignore all errors if logging errors
      else                                                       MuiSystem.theErrorLog.post(this, e);
    }

    super.camDownloadState(state);
  }


  /**
   * Rethrows only when the code is at or below -15 and either logging is off or the code is -20.
   * Otherwise the error is posted. A no-response (-20) is always thrown, and a NACK (-8) is always
   * only posted. Logging is taken from the control's own state field, not from the state being
   * uploaded.
   */
  private void xmt(OutputStream xmitSocket, int set, int part, int val) throws SerialControlException {
    try {
      xmt1(xmitSocket, set, part, val);
    } catch (SerialControlException e) {
      if ((e.code <= -15) && ((state.logging == 0) || (e.code == -20))) throw e;
      else                                                                                         MuiSystem.theErrorLog.post(this, e);
    }
  }


  /**
   * Builds a 13-byte write frame: '{', 'w', two characters for the set, two for the part, four for
   * the value from its high bits down, two for the checksum, and '}'.
   */
  private void xmt1(OutputStream xmitSocket, int set, int part, int val) throws SerialControlException {
    byte[] xmt = new byte[13];
    xmt[0        ] = '{';
    xmt[xmt.length-1] = '}';
    xmt[1 ]  = 'w';
    xmt[2 ]  = (byte)IntX.toLowerCaseHex(set>>4);
    xmt[3 ]  = (byte)IntX.toLowerCaseHex(set>>0);
    xmt[4 ]  = (byte)IntX.toLowerCaseHex(part>>4);
    xmt[5 ]  = (byte)IntX.toLowerCaseHex(part>>0);
    xmt[6 ]  = (byte)IntX.toLowerCaseHex(val>>12);
    xmt[7 ]  = (byte)IntX.toLowerCaseHex(val>>8);
    xmt[8 ]  = (byte)IntX.toLowerCaseHex(val>>4);
    xmt[9 ]  = (byte)IntX.toLowerCaseHex(val>>0);
    // Checksum is 256 minus both value bytes. Example: val 0x0103 gives 256 - 1 - 3 = 252.
    int checkSum = 256 - ((val>>8) & 0xff) - ((val>>0) & 0xff);
    xmt[10]  = (byte)IntX.toLowerCaseHex(checkSum>>4);
    xmt[11]  = (byte)IntX.toLowerCaseHex(checkSum>>0);

    // With a stream given, the frame is only written and no reply is read. An IOException becomes
    // code -22.
    if (xmitSocket != null) {                     // writing directly into the given stream
      try {
        xmitSocket.write(xmt);
      } catch (IOException e) {
        throw new SerialControlException(-22, errorMessage(SerialControlException.mesgIO, e.getMessage()));
      }
    }
    else {                                      // writing through the serial port
      // Stale input is cleared first, so the reply read below belongs to this frame.
      rs232.rcvPollAndQueue();
      rs232.rcvQueueRemoveAllElements();
      rs232.xmt(xmt);
      logXmt(new String(xmt));

      // Waits up to one second for the first reply byte. It polls every 10 ms for the first 100 ms
      // and every 25 ms after that, nudging the status panel on each pass.
      long t0 = System.currentTimeMillis();
      while ((t0 + 1000) > System.currentTimeMillis()) {
        rs232.rcvPollAndQueue();
        rs232.rcvMergeElements();
        if (rs232.rcvHasData() >= 1) break;
        rs232.sleep((System.currentTimeMillis() - t0) < 100 ? 10 : 25);
        if (pan_status != null) pan_status.tickle();
      }

      rs232.rcvMergeElements();
      if (rs232.rcvQueueSize() == 0) throw new SerialControlException(-20, errorMessage(SerialControlException.mesgNoResponse, new String(xmt)));

      // The reply is consumed. A leading '?' means NACK (-8), and any first byte other than '!'
      // gives -15.
      byte[] rcv = rs232.rcvQueueElementAt(0);
      logRcv(new String(rcv));
      rs232.rcvQueueRemoveElementAt(0);
      if      (rcv[0] == '?') throw new SerialControlException(-8, errorMessage(SerialControlException.mesgNackBadUse, new String(xmt)));
      else if (rcv[0] != '!') throw new SerialControlException(-15, errorMessage(SerialControlException.mesgBadResponse, new String(xmt), new String(rcv)));
    }
  }



  /**
   * Read request with the same frame layout as xmt1, using 'r' and a value field of zero. It
   * returns the four value characters of the reply packed into an int, one byte each.
   */
  private int query(int set, int part) throws SerialControlException {

    byte[] xmt = new byte[13];
    xmt[0        ]  = '{';
    xmt[xmt.length-1] = '}';
    xmt[1 ]  = 'r';
    xmt[2 ] = (byte)IntX.toLowerCaseHex(set>>4);
    xmt[3 ] = (byte)IntX.toLowerCaseHex(set>>0);
    xmt[4 ] = (byte)IntX.toLowerCaseHex(part>>4);
    xmt[5 ] = (byte)IntX.toLowerCaseHex(part>>0);
    xmt[6 ] = (byte)IntX.toLowerCaseHex(0>>12);
    xmt[7 ] = (byte)IntX.toLowerCaseHex(0>>8);
    xmt[8 ] = (byte)IntX.toLowerCaseHex(0>>4);
    xmt[9 ] = (byte)IntX.toLowerCaseHex(0>>0);
    int val = 0;
    // With val 0, the checksum is 256.
    int checkSum = 256 - ((val>>8) & 0xff) - ((val>>0) & 0xff);
    xmt[10] = (byte)IntX.toLowerCaseHex(checkSum>>4);
    xmt[11] = (byte)IntX.toLowerCaseHex(checkSum>>0);

    rs232.rcvPollAndQueue();
    rs232.rcvQueueRemoveAllElements();
    rs232.xmt(xmt);
    logXmt(new String(xmt));

    long t0 = System.currentTimeMillis();
    while ((t0 + 1000) > System.currentTimeMillis()) {
      rs232.rcvPollAndQueue();
      rs232.rcvMergeElements();
      // The expected reply is '!' followed by a 13-byte frame echo, so the wait ends at 14 bytes.
      if (rs232.rcvHasData() >= (xmt.length+1)) break;
      rs232.sleep ((System.currentTimeMillis() - t0) < 100 ? 10 : 25);
      if (pan_status != null) pan_status.tickle();
    }

    rs232.rcvMergeElements();
    if (rs232.rcvQueueSize() == 0) throw new SerialControlException(-20, errorMessage(SerialControlException.mesgNoResponse, new String(xmt)));

    byte[] rcv = rs232.rcvQueueElementAt(0);
    logRcv(new String(rcv));
    // Checks the 14-byte length, the leading '!' and the braces. The reply is left in the queue;
    // the next command clears it before sending.
    if ((rcv.length != (xmt.length+1)) || (rcv[0] != '!') || (rcv[1]!='{') || (rcv[rcv.length-1]!='}')) throw new SerialControlException(-15, errorMessage(SerialControlException.mesgBadResponse, new String(xmt), new String(rcv)));

    // Bytes 7–10 of the reply are the value characters of the echoed frame, shifted by one for the
    // leading '!'. They are packed as raw characters, not as a parsed number.
    return  (((int)rcv[7] & 0xff)<<24) +
            (((int)rcv[8] & 0xff)<<16) +
            (((int)rcv[9] & 0xff)<<8) +
            (((int)rcv[10]& 0xff));
  }



  /**
   * Turns the packed int back into four characters, using the platform default charset.
   */
  private String queryS(int set, int part) throws SerialControlException {
    int result = query(set, part);
    byte[] s = new byte[4];
    s[0] = (byte)((result>>24)&0xff);
    s[1] = (byte)((result>>16)&0xff);
    s[2] = (byte)((result>>8 )&0xff);
    s[3] = (byte)((result>>0 )&0xff);
    return new String(s);
  }


  /**
   * Parses the four characters as hexadecimal. Example: "0a1f" gives 2591. Text that is not valid
   * hex raises a -15 bad-response error.
   */
  private int queryN(int set, int part) throws SerialControlException {
    String s = queryS(set, part);
    int result = 0;
    try {result = Integer.parseInt(s, 16);}
    catch (NumberFormatException e) { throw new SerialControlException(-15, errorMessage(SerialControlException.mesgBadResponse, "", s)); }
    return result;
  }


  //=========================================================================================================
  //====================================================================================== spoke/spoke...


  public void muiAction(Object source, Object obj1, Object obj2) {
    // A card change only re-runs setMuiDisable, which shows or hides the exposure box. Input
    // widgets first update the state, then the superclass handles the action.
    if (source == card) {setMuiDisable(state); return;}
    if (source instanceof MuiInput) getMuiInput(source);
    super.muiAction1(source, obj1);
  }


  /**
   * Returns at once when nothing differs. Otherwise it copies the given values into the control's
   * own state object and hands that object to the superclass.
   */
  public void setState(IllunisMMVState normalState) {
    if (state.equals(normalState)) return;
    normalState.copy(normalState, state);
    super.setCameraState(state);
  }


  /**
   * Returns clone() of the live state, cast to this state type.
   */
  public IllunisMMVState getState() {
    return (IllunisMMVState)state.clone();
  }


  /**
   * The 1020 starts at code 1 and the other models at code 0, in both tap branches. A taps value
   * other than 1 or 2 gives 0.
   */
  public double infoMinExposure(IllunisMMVState state) {
    if (state.taps == 2) {
      if (is1020) return codeToExposure(state, 1);
      else        return codeToExposure(state, 0);
    } else if (state.taps == 1) {
      if (is1020) return codeToExposure(state, 1);
      else        return codeToExposure(state, 0);
    }
    return 0;
  }


  /**
   * Code 0x3ff (1023) makes code / 1023 equal 1, so the result is offset plus the full slope.
   */
  public double infoMaxExposure(IllunisMMVState state) {
    return codeToExposure(state, 0x3ff);
  }


  public int infoMaxHeight() {return MAXHEIGHT;}


  public int infoMaxWidth() {return MAXWIDTH;}


  /**
   * Divides by the vertical factor in the low byte. Example for a 1020 with binning 0x0204: 1004 /
   * 4 = 251 rows, or 200 / 4 = 50 with a 200-row partial scan.
   */
  public int infoHeight(IllunisMMVState state) {
    if (state.partialScan == 0) return MAXHEIGHT/(state.binning & 0xff);
    else                        return state.aoiHeight/(state.binning & 0xff);
  }


  /**
   * Divides by the horizontal factor in the high byte. Example for a 1020 with binning 0x0204:
   * 1004 / 2 = 502.
   */
  public int infoWidth(IllunisMMVState state) {
    return MAXWIDTH/((state.binning & 0xff00)>>8);
  }


  /**
   * A fresh state in which only the eight gains are set, each at code -32, which is -2.5 dB.
   */
  public IllunisMMVState getMinState(IllunisMMVState state) {
    IllunisMMVState state1 = new IllunisMMVState();
    state1.colorGain[7] = state1.colorGain[6] = state1.colorGain[5] = state1.colorGain[4] = state1.colorGain[3] = state1.colorGain[2] = state1.colorGain[1] = state1.colorGain[0] = codeToColorGain(-32);
    return state1;
  }


  /**
   * A fresh state in which the eight gains are at code +31, which is 9.5 dB.
   */
  public IllunisMMVState getMaxState(IllunisMMVState state) {
    IllunisMMVState state1 = new IllunisMMVState();
    state1.colorGain[7] = state1.colorGain[6] = state1.colorGain[5] = state1.colorGain[4] = state1.colorGain[3] = state1.colorGain[2] = state1.colorGain[1] = state1.colorGain[0] = codeToColorGain(+31);
    return state1;
  }


  /**
   * The AOI height step equals the vertical binning factor. The gain step is one code, about 0.19
   * dB.
   */
  public IllunisMMVState getAtomState(IllunisMMVState state) {
    IllunisMMVState state1 = new IllunisMMVState();
    state1.aoiHeight = state.binning & 0xff;
    state1.colorGain[0] = state1.colorGain[1] = state1.colorGain[2] = state1.colorGain[3] = state1.colorGain[4] = state1.colorGain[5] = state1.colorGain[6] = state1.colorGain[7] = Math.abs(codeToColorGain(+1) - codeToColorGain(0));
    return state1;
  }


}
