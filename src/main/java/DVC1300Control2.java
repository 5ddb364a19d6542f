/*
 * Controls a camera of the 1300, 1312 or 1412 series, as a subclass of CameraControlRS232. It
 * talks either through RS-232 text commands or through FireWire ioctl writes. The constructor
 * picks the series and the link type from the model string, then builds Mui inputs bound to fields
 * of a DVC1300State. The overridden hooks move values between those inputs and the state:
 * getMuiInput, setStateConstraints, setMuiConstraints, setMuiDisable and setMuiInput.
 * camUploadState sends only the fields that differ from an older state, and camDownloadID and
 * camDownloadState read them back. All conversions between user units and device counts go through
 * the static info* helpers and the interpolation pairs, which read the state's family, series,
 * binning, slowscan and ROI fields, so those fields must be current before any range or command is
 * worked out.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Every series-specific decision below tests the is13xxSeries and isSerial/isFireWire flags set
 * once in the constructor. Inputs a series lacks are left null, so any new code that touches
 * on_roiMode, ni_roiTop, ni_roiHeight, lst_slowscan, lst_strobeMode, ni_ultralongexp or btn_info
 * must check for null first, as the existing methods do.
 */
class DVC1300Control2 extends CameraControlRS232 {
    //UI
    MuiOnBtnInput on_roiMode;
    /**
     * Built only for the 1412 series; on other series these stay null and the AOI card is never
     * added.
     */
    MuiNumInput ni_roiTop, ni_roiHeight;
    /**
     * lst_slowscan exists only on 1312/1412 and lst_strobeMode only on 1412; both are otherwise
     * null.
     */
    MuiListInput lst_expmode, lst_bin, lst_slowscan, lst_strobeMode;
    MuiNumInput ni_frameexposure, ni_shutter;
    MuiNumInput ni_gain, ni_offset, ni_ultralongexp;
    /**
     * Per-color inputs, indexed by color wheel position minus one (position 1 is index 0). Only
     * the ultra-long array is left full of nulls on the 1300 series.
     */
    MuiNumInput[] ni_frameexposureN = new MuiNumInput[4], ni_shutterN = new MuiNumInput[4], ni_gainN = new MuiNumInput[4], ni_ultralongexpN = new MuiNumInput[4];
    MuiNumInput ni_til, ni_tih;
    MuiNumInput ni_intenseGain, ni_intensePulseDuration, ni_intensePulseDelay;
    MuiListInput lst_intenseModes;
    MuiOnBtnInput on_intenseOn;
    MuiButton btn_trigger, btn_info;
    MuiButton btn_lower, btn_higher;
    MuiTextInput txt_id, txt_model;
    MuiNumInput ni_intenseId, ni_wheelId;
    MuiNumInput ni_wheelSpeed;
    /**
     * Holds the color wheel position as 1 to 4. Upload and the flip-name code turn it into an
     * array index by subtracting one.
     */
    MuiDoxInput dox_wheelPosition;
    MuiOnInput on_wheelGainExp;
    MuiCard card;
    /**
     * Two-state flip: false shows an empty panel, true shows the exposure box. setMuiDisable and
     * showAndTell switch it based on the visible card.
     */
    MuiFlip flp_panexp;

    /**
     * Kept only to title the Info dialog opened from muiAction1.
     */
    String cameraTitle;
    
    /**
     * Holds one exposure panel per name: S/F/U for shutter, frame integration and ultra-long, with
     * an optional digit 0 to 3 that picks the per-color copy.
     */
    MuiFlip flip_exp;
    /**
     * Holds the common gain panel under "G" and the per-color panels under "G0" to "G3".
     */
    MuiFlip flip_gain;

    //state
    boolean mesgGainShown = false;
    boolean mesgOffsShown = false;
    /**
     * Both message texts are replaced in the constructor by their frases.hint translations.
     */
    String mesgGain =
	"A gain setting of '0 db' corresponds to a recommended 'unity gain' setting. This will ensure that the CCD does not saturate before the full-scale signal of the A/D converter is reached. Gain settings below 0 db are perfectly usable, but the user should be aware that digital video output values may be 'clipped' below the full scale value.";
    String mesgOffs =
	"An offset setting of '0 %' corresponds to a 'black is black' setting. This ensures that a black pixel at the CCD will be output as a zero digital video value; changes from this setting should be made after careful consideration ... indeed, in a color camera, changes from this setting can produce false colors.";

    //series
    boolean is1300Series = false;
    /**
     * Exactly one series flag becomes true in the constructor, because each branch of its model
     * test sets one. Code that tests is1312Series || is1412Series therefore means "not 1300".
     */
    boolean is1312Series = false;
    boolean is1412Series = false;

    //type
    boolean isFireWire = false;
    /**
     * Exactly one of these is set, by whether the model string ends in "FW". Upload, reset and
     * query paths branch on them rather than on the family code.
     */
    boolean isSerial = false;



  /**
   * Builds the inputs, leaving out those the series lacks, and lays out the cards. Unless bit
   * 0x2000 of flags is set, it opens the port at once.
   */
  public DVC1300Control2(MuiInputee inputee, DVC1300State this_state, SerialControlParms parms, String cameraTitle, String model, SerialControl comm, String options, int flags) {
    // The superclass must run first because the port panel (pck_rs232parm), the state field and
    // the shared buttons used below belong to it.
    super(inputee, this_state, cameraTitle, parms, 14527, options, comm);
      
      this.cameraTitle = cameraTitle;

    //default serial settings
    parms.baud = 9600;
    parms.bits = 8;
    parms.parity = 'n';
    parms.stopbits = 10;
    parms.flow = 0;
    // Pushes the fixed 9600-baud, 8-bit, no-parity defaults just written into parms onto the port
    // panel, overriding whatever the caller passed in.
    pck_rs232parm.setParms(parms);
    
    //initialize some state fields
    if(model.endsWith("FW")) {
      // FireWire models get family code 102 and serial models get 100. infoFrameRate,
      // infoLinePeriod and infoPixelClockFreq read this code back from the state to choose their
      // tables.
      isFireWire = true;
      if(model.startsWith("1412")) {
	this_state.fixForSeries(102, 1412);
	is1412Series = true;
      } else {
	this_state.fixForSeries(102, 1312);
	is1312Series = true;
      }
    } else {
      isSerial = true;
      // Model prefix decides the series. For example, "1310A" is treated as a 1312, and any serial
      // model not starting with "1312", "1310A" or "1412" falls to the 1300 tables.
      if(model.startsWith("1312") || model.startsWith("1310A")) {
	this_state.fixForSeries(100, 1312);
	is1312Series = true;
      } else if(model.startsWith("1412")) {
	this_state.fixForSeries(100, 1412);
	is1412Series = true;
      } else {
	this_state.fixForSeries(100, 1300);
	is1300Series = true;
      }
    }
    // The intensifier always starts marked off, so the first full upload sends an off command
    // before the user turns it on.
    this_state.intenseOn = 0;

    //Frases
    MoiFrases frases = new MoiFrases(getClass());
    mesgGain = frases.hint(mesgGain);
    mesgOffs = frases.hint(mesgOffs);

    //prep some tips
    String tipID =
	 "Identification, as reported by the camera.";
    String tipStatus =
	 "Status, as reported by the camera.";
    String tipMore =
	 "See the DVC camera's manual for more information.";
    String tipMode =
	 "Adjustment of the camera's operating mode.";

    //initialize certain user inputs depending upon the series of the camera
    if(is1412Series) {
      // ROI top runs from 0 to the sensor height (1040 on a 1412) in steps of 8.
      // setStateConstraints also floors it to a multiple of 8.
      on_roiMode = new MuiOnBtnInput(this, new RefIntVar(this_state.roiMode), -1, 1, frases, "ROI Active", MuiStyle.intWidth, true, true, 32816);
      on_roiMode.setTip(frases, tipMode + "  " + tipMore);
      ni_roiTop = new MuiNumInput(this, frases, "ROI Top", null, new RefIntVar(this_state.roiTop), new MoiConstraintLong(0, infoMaxHeight(this_state)), new MoiStrLong(10), new MoiIncDecLong(8), MuiStyle.intWidth, -1069481984);
      ni_roiTop.setTip(frases, tipMode + "  " + tipMore);
      // ROI height uses a separate constraint class with a minimum of 8. setStateConstraints
      // enforces the same floor of 8 and the 8-line grid.
      ni_roiHeight = new MuiNumInput(this, frases, "ROI Height", null, new RefIntVar(this_state.roiHeight), new MoiConstraintLongOdd(8, infoMaxHeight(this_state), false), new MoiStrLong(10), new MoiIncDecLong(8), MuiStyle.intWidth, -1069481984);
      ni_roiHeight.setTip(frases, tipMode + "  " + tipMore);
    }

    // Item values are the characters 'g', 'p', 'P' and 'X'. They are stored in state.intenseModes
    // and matched directly by the upload and download switches.
    lst_intenseModes = new MuiListInput(this, new RefIntVar(this_state.intenseModes), frases, "Intensifier Mode", MuiStyle.intWidth, true, 32);
    lst_intenseModes.addItem(frases, "Gain", 'g');
    lst_intenseModes.addItem(frases, "Long Pulse", 'p');
    lst_intenseModes.addItem(frases, "Short Pulse", 'P');
    lst_intenseModes.addItem(frases, "External Pulse", 'X');
    // fixVar is called after all items are added, here and for every list below, so the bound
    // variable is reconciled with the final item set.
    lst_intenseModes.fixVar();
    lst_intenseModes.setTip(frases, tipMode + "  " + tipMore);
    
    on_intenseOn = new MuiOnBtnInput(this, new RefIntVar(this_state.intenseOn), -1, 1, frases, "Intensifier On", MuiStyle.intWidth, true, true, 32816);
    on_intenseOn.setTip(frases, tipMode + "  " + tipMore);

    // The gain spans 1000 to 80000, with a step of 79000/255, which is about 309.8. That is the
    // width of one of the 256 IGN counts the upload maps this range onto.
    ni_intenseGain = new MuiNumInput(this, frases, "Intensifier Gain", null, new RefDblVar(this_state.intenseGain), new MoiConstraintDbl(1000, 80000, 'i', 0x100), new MoiStrDbl(102, 2, MuiStyle.intWidth), new MoiIncDecDbl(309.80392156862746), MuiStyle.intWidth, -732889056);
    ni_intenseGain.setTip(frases, tipMode + "  " + tipMore);
    // These pulse limits are only starting values; setMuiConstraints replaces them whenever the
    // intensifier mode, binning, slowscan or ROI changes, because the unit is tied to the pixel
    // clock.
    ni_intensePulseDuration = new MuiNumInput(this, frases, "Intensifier Pulse Duration", null, new RefDblVar(this_state.intensePulseDuration), new MoiConstraintDblTime(25, 82250, 'i', 3290), new MoiStrDblTime(102, 3, MuiStyle.intWidth, 3, 1, 1), new MoiIncDecDbl(100), MuiStyle.intWidth, -732889056);
    ni_intensePulseDuration.setTip(frases, tipMode + "  " + tipMore);
    ni_intensePulseDelay = new MuiNumInput(this, frases, "Intensifier Pulse Delay", null, new RefDblVar(this_state.intensePulseDelay), new MoiConstraintDblTime(0, 10, 'i', 201), new MoiStrDblTime(102, 3, MuiStyle.intWidth, 67, 1, 1), new MoiIncDecDbl(1), MuiStyle.intWidth, -732889056);
    ni_intensePulseDelay.setTip(frases, tipMode + "  " + tipMore);
    
    // Each binning value packs two factors into one int, one per byte, for example 0x0102 for "1 ×
    // 2". The byte order must match the BIN encode and decode in upload and download.
    lst_bin = new MuiListInput(this, new RefIntVar(this_state.binning), frases, "Binning", MuiStyle.intWidth, true, 0);
    lst_bin.addItem(frases, "1 \u00D7 1", 0x0101);
    lst_bin.addItem(frases, "1 \u00D7 2", 0x0102);
    // The 1300 series offers only the first two binnings. Its upload sends FRM with 12 or 24
    // instead of BIN.
    if (is1312Series || is1412Series) {
      lst_bin.addItem(frases, "2 \u00D7 2", 0x0202);
      lst_bin.addItem(frases, "4 \u00D7 4", 0x0404);
      lst_bin.addItem(frases, "8 \u00D7 8", 0x0808);
    }
    lst_bin.fixVar();
    lst_bin.setTip(frases, tipMode + "  " + tipMore);
    
    if (is1312Series || is1412Series) {
      // The item values 1, 2, 4 and 8 are used directly as divisors by infoFrameRate,
      // infoPixelClockFreq and as a multiplier in infoLinePeriod. Changing them changes every
      // derived time.
      lst_slowscan = new MuiListInput(this, new RefIntVar(this_state.slowscan), frases, "Slow Scan", MuiStyle.intWidth, true, 0);
      lst_slowscan.addItem(frases, "Normal", 1);
      lst_slowscan.addItem(frases, "\u00F7 2", 2);
      lst_slowscan.addItem(frases, "\u00F7 4", 4);
      lst_slowscan.addItem(frases, "\u00F7 8", 8);
      lst_slowscan.fixVar();
      lst_slowscan.setTip(frases, tipMode + "  " + tipMore);
    }

    // Mode codes are three characters packed by IntX.CCC. The shutter modes end in '.', because
    // the upload code picks the real L or H suffix from the shutter length and series.
    lst_expmode = new MuiListInput(this, new RefIntVar(this_state.camMode), frases, "Mode", MuiStyle.intWidth, true, 0);
    lst_expmode.addItem(frases, "Normal w. Reset", IntX.CCC('N','R','R'));
    lst_expmode.addItem(frases, "Normal w/o Reset", IntX.CCC('N','O','R'));
    lst_expmode.addItem(frases, "Shutter w. Reset", IntX.CCC('H','D','.'));
    lst_expmode.addItem(frases, "Shutter w/o Reset", IntX.CCC('H','N','.'));
    // Since the series flags are exclusive, "Frame Integration" is added exactly once whichever
    // series is present; only 1312/1412 also get "Ultra-Long Exp.".
    if (is1300Series) {
      //NFR
      lst_expmode.addItem(frases, "Frame Integration", IntX.CCC('N','F','R'));
    }
    if (is1312Series || is1412Series) {
      //NFR
      lst_expmode.addItem(frases, "Frame Integration", IntX.CCC('N','F','R'));
      //ULT
      lst_expmode.addItem(frases, "Ultra-Long Exp.", IntX.CCC('U','L','T'));
    }
    // The options string can drop the one-shot and periodic pulsed modes by containing "NoPDI" or
    // "NoPDP" anywhere, since only a substring test is made.
    if (options.indexOf("NoPDI") < 0) {
      //PDI
      lst_expmode.addItem(frases, "Pulsed, One Shot", IntX.CCC('P','D','I'));
    }
    if (options.indexOf("NoPDP") < 0) {
      //PDP
      lst_expmode.addItem(frases, "Pulsed, Periodic", IntX.CCC('P','D','P'));
    }
    //PDX
    lst_expmode.addItem(frases, "Pulsed, External", IntX.CCC('P','D','X'));
    if (is1312Series || is1412Series) {
      //HDO
      lst_expmode.addItem(frases, "Shutter, One Shot", IntX.CCC('H','D','O'));
    }
    lst_expmode.fixVar();
    lst_expmode.setTip(frases, tipMode + "  " + tipMore);
    
    // The offset limits here are replaced by setMuiConfiguration once the camera's gain/offset
    // flags are known.
    ni_offset = new MuiNumInput(this, frases, "Offset", null, new RefDblVar(this_state.offset), new MoiConstraintDbl(-15, 32), new MoiStrDbl(102, 2, MuiStyle.intWidth), new MoiIncDecDbl(2), MuiStyle.intWidth, -1001324544);
    ni_offset.setUnits(frases, "%");
    ni_offset.setTip(frases, tipMode + "  " + tipMore);
    // Pulsed low and high periods run from 50 to 10000 in steps of 50. Upload divides by 50 and
    // download multiplies by 50, so values stay on that grid.
    ni_til = new MuiNumInput(this, frases, "Pulsed Low", null, new RefDblVar(this_state.pulsedLowPeriod), new MoiConstraintDblTime(50, 10000), new MoiStrDblTime(102, 3, MuiStyle.intWidth, 6, 2, 2), new MoiIncDecDbl(50), MuiStyle.intWidth, -1069481984);
    ni_til.setTip(frases, tipMode + "  " + tipMore);
    ni_tih = new MuiNumInput(this, frases, "Pulsed High", null, new RefDblVar(this_state.pulsedHighPeriod), new MoiConstraintDblTime(50, 10000), new MoiStrDblTime(102, 3, MuiStyle.intWidth, 6, 2, 2), new MoiIncDecDbl(50), MuiStyle.intWidth, -1069481984);
    ni_tih.setTip(frases, tipMode + "  " + tipMore);        
    
    // The identity fields are display-only. setMuiDisable keeps them inactive and setMuiInput
    // fills them from the state after camDownloadID.
    txt_model = new MuiTextInput(this, frases, "Model", new RefStringVar(this_state.model), MuiStyle.intWidth, false, 11);
    txt_id = new MuiTextInput(this, frases, "Version", new RefStringVar(this_state.id), MuiStyle.intWidth, false, 11);
    txt_model.setTip(frases, tipID + "  " + tipMore);
    txt_id.setTip(frases, tipID + "  " + tipMore);
    ni_intenseId = new MuiNumInput(this, frases, "Intensifier ID", null, new RefIntVar(this_state.intenseId), null, new MoiStrLong(10), null, MuiStyle.intWidth, 11);
    ni_intenseId.setTip(frases, tipID + "  " + tipMore);
    ni_wheelId = new MuiNumInput(this, frases, "Color Wheel ID", null, new RefIntVar(this_state.wheelId), null, new MoiStrLong(10), null, MuiStyle.intWidth, 11);
    ni_wheelId.setTip(frases, tipID + "  " + tipMore);
    // Wheel step speed runs from 0.1 to 12.7 over 0x7F positions, matching the 1..0x7F CWT count
    // the upload maps it onto.
    ni_wheelSpeed = new MuiNumInput(this, frases, "Color Wheel Step Speed", null, new RefDblVar(this_state.wheelSpeed), new MoiConstraintDblTime(0.1, 12.7, 'i', 0x7F), new MoiStrDblTime(102, 3, MuiStyle.intWidth, 3, 2, 2), new MoiIncDecDbl(1), MuiStyle.intWidth, -732889056);
    ni_wheelSpeed.setTip(frases, tipMode + "  " + tipMore);

    // Label k belongs to wheel position k+1. The same index k is used for the per-color gain and
    // exposure arrays below.
    String[] wheelPositionS = {"Green/1", "Blue/2", "Clear/3", "Red/4"};
    dox_wheelPosition = new MuiDoxInput(this, new RefIntVar(this_state.wheelPosition), -1, true, 131072);
    dox_wheelPosition.addItem(frases, "Color Wheel @ " + wheelPositionS[0], 1, true);
    dox_wheelPosition.addItem(frases, "Color Wheel @ " + wheelPositionS[1], 2, true);
    dox_wheelPosition.addItem(frases, "Color Wheel @ " + wheelPositionS[2], 3, true);
    dox_wheelPosition.addItem(frases, "Color Wheel @ " + wheelPositionS[3], 4, true);
    dox_wheelPosition.fixVar();
    dox_wheelPosition.setTip(frases, tipMode + "  " + tipMore);
    
    // The gain limits here are only starting values; setMuiConfiguration narrows them to one of
    // three device ranges.
    ni_gain = new MuiNumInput(this, frases, "Gain", null, new RefDblVar(this_state.gain), new MoiConstraintDbl(-8.8, 22.6), new MoiStrDbl(102, 2, MuiStyle.intWidth), new MoiIncDecDbl(2), MuiStyle.intWidth, -1001324544);
    ni_gain.setUnits(frases, "dB");
    ni_gain.setTip(frases, tipMode + "  " + tipMore);

    // Frame integration starts at one frame period (1000/frame rate) and ends at 120 periods. 0x79
    // gives 121 positions, one per whole period. setMuiConstraints recomputes this range for
    // 1312/1412.
    ni_frameexposure = new MuiNumInput(this, frases, "Exposure", "Frame Integration Period", new RefDblVar(this_state.frameexposure), new MoiConstraintDblTime(1000/infoFrameRate(this_state), 120000.0/infoFrameRate(this_state), 'i', 0x79), new MoiStrDblTime(102, 3, MuiStyle.intWidth, 14, 4, 2), new MoiIncDecDbl(1.0/infoFrameRate(this_state)), MuiStyle.intWidth, -732889088);
    ni_frameexposure.setTip(frases, tipMode + "  " + tipMore);
    // The shutter runs from one line period to 1020 line periods. minShutter and maxShutter later
    // replace this with series-specific limits.
    ni_shutter = new MuiNumInput(this, frases, "Exposure", "Shutter Period", new RefDblVar(this_state.shutter), new MoiConstraintDblTime(infoLinePeriod(this_state), infoLinePeriod(this_state)*1020, 'i', 0x100), new MoiStrDblTime(102, 3, MuiStyle.intWidth, 7, 2, 2), new MoiIncDecDbl(infoLinePeriod(this_state)*4), MuiStyle.intWidth, -732889088);
    ni_shutter.setTip(frases, tipMode + "  " + tipMore);
    if (is1312Series || is1412Series) {
      //ULT
      ni_ultralongexp = new MuiNumInput(this, frases, "Exposure", "Ultra-Long Exposure Period", new RefDblVar(this_state.ultralongexposure), new MoiConstraintDblTime(120000.0/infoFrameRate(this_state), 120000.0/infoFrameRate(this_state), 'i', 0x800), new MoiStrDblTime(102, 3, MuiStyle.intWidth, 28, 8, 2), new MoiIncDecDbl(1.2e6/infoFrameRate(this_state)), MuiStyle.intWidth, -732889088);
      ni_ultralongexp.setTip(frases, tipMode + "  " + tipMore);
    }
    
    // Creates the four per-color copies of gain, shutter and frame exposure, plus ultra-long on
    // 1312/1412. Each copy uses the same constraints as its common input, so the copies stay
    // interchangeable when the wheel toggle copies values across.
    for(int k = 0; k < 4; k++) {
      ni_gainN[k] = new MuiNumInput(this, frases, wheelPositionS[k] + " Gain", wheelPositionS[k] + " Gain", new RefDblVar(this_state.gainN[k]), new MoiConstraintDbl(-8.8, 22.6), new MoiStrDbl(102, 2, MuiStyle.intWidth), new MoiIncDecDbl(2), MuiStyle.intWidth, -1001324544);
      ni_gainN[k].setUnits(frases, "dB");
      ni_gainN[k].setTip(frases, tipMode + "  " + tipMore);
      
      ni_shutterN[k] = new MuiNumInput(this, frases, wheelPositionS[k] + " Exposure", wheelPositionS[k] + " Shutter Period", new RefDblVar(this_state.shutterN[k]), new MoiConstraintDblTime(infoLinePeriod(this_state), infoLinePeriod(this_state)*1020, 'i', 0x100), new MoiStrDblTime(102, 3, MuiStyle.intWidth, 7, 2, 2), new MoiIncDecDbl(infoLinePeriod(this_state)*4), MuiStyle.intWidth, -732889088);
      ni_shutterN[k].setTip(frases, tipMode + "  " + tipMore);
      
      ni_frameexposureN[k] = new MuiNumInput(this, frases, wheelPositionS[k] + " Exposure", wheelPositionS[k] + " Frame Integration Period", new RefDblVar(this_state.frameexposureN[k]), new MoiConstraintDblTime(1000/infoFrameRate(this_state), 120000.0/infoFrameRate(this_state), 'i', 0x79), new MoiStrDblTime(102, 3, MuiStyle.intWidth, 14, 4, 2), new MoiIncDecDbl(1.0/infoFrameRate(this_state)), MuiStyle.intWidth, -732889088);
      ni_frameexposureN[k].setTip(frases, tipMode + "  " + tipMore);
      
      if (is1312Series || is1412Series) {
	//ULT
	ni_ultralongexpN[k] = new MuiNumInput(this, frases, wheelPositionS[k] + " Exposure", wheelPositionS[k] + " Ultra-Long Exposure Period", new RefDblVar(this_state.ultralongexposureN[k]), new MoiConstraintDblTime(120000.0/infoFrameRate(this_state), 120000.0/infoFrameRate(this_state), 'i', 0x800), new MoiStrDblTime(102, 3, MuiStyle.intWidth, 28, 8, 2), new MoiIncDecDbl(1.2e6/infoFrameRate(this_state)), MuiStyle.intWidth, -732889088);
	ni_ultralongexpN[k].setTip(frases, tipMode + "  " + tipMore);
      }
    }
    
    // When this is 1, upload and the flip panels use the per-color arrays at the current wheel
    // position instead of the common values.
    on_wheelGainExp = new MuiOnInput(this, new RefIntVar(this_state.wheelGainExp), -1, 1, frases, "Color Specific Gain & Exp", true, true, 48);
    on_wheelGainExp.setTip(frases, "Provide a common gain and exposure for all colors, or an independent gain and exposure for each color? " + tipMore);
    
    btn_reset = new MuiButton(this, frases, "Reset Camera", MuiStyle.intWidth, 72);
    btn_reset.setTip(frases, tipMode + "  " + tipMore);

    btn_trigger = new MuiButton(this, frases, "Trigger", MuiStyle.intWidth, 32768);
    btn_trigger.setTip(frases, tipMode + "  " + tipMore);

    // Only models whose string begins "1300" get an Info button; elsewhere btn_info stays null and
    // o.equals(null) in muiAction1 is simply false.
    if(model.startsWith("1300")) {
      btn_info = new MuiButton(this, frases, "Info", MuiStyle.intWidth, 32768);
    }

    // These buttons step between exposure modes in muiAction1. setMuiDisable enables them only in
    // the modes each can leave.
    btn_lower = new MuiButton(this, frases, "Exp. Lower", 64);
    btn_higher = new MuiButton(this, frases, "Exp. Higher", 64);

    // Strobe mode is built for every 1412, but setMuiDisable enables it only for subseries 'C',
    // and only that subseries uploads it.
    if (is1412Series) {
      lst_strobeMode = new MuiListInput(this, new RefIntVar(this_state.strobeMode), frases, "Strobe Mode", MuiStyle.intWidth, true, 0);
      lst_strobeMode.addItem(frases, "Exposure", 0);
      lst_strobeMode.addItem(frases, "Force High", 'h');
      lst_strobeMode.addItem(frases, "Force Low", 'l');
      lst_strobeMode.fixVar();
      lst_strobeMode.setTip(frases, tipMode + "  " + tipMore);
    }

      // Gain and offset ranges must be fixed before the layout is built and before the full read
      // of all inputs into the state that follows.
      setMuiConfiguration(this_state, false);
      getMuiInput(this_state, null);
    
    //===========================
    //Compose the Guts
    //===========================
      MuiPanel pan_connectivity = new MuiPanel(new GridBagLayout());
      // The Port card stacks the serial parameters, control mode, logging and command export, all
      // provided by the superclass.
      AwtX.gridBagAdd(pan_connectivity,0,-1,1,1, GridBagConstraints.EAST,   pck_rs232parm);
      AwtX.gridBagAdd(pan_connectivity,0,-1,1,1, GridBagConstraints.EAST,   lst_ctrlmode);
      AwtX.gridBagAdd(pan_connectivity,0,-1,1,1, GridBagConstraints.EAST,   lst_logging, MuiStyle.getScaledVerticalInsets());
      AwtX.gridBagAdd(pan_connectivity,0,-1,1,1, GridBagConstraints.EAST,   btn_exportCommands, MuiStyle.getScaledVerticalInsets(25));
      

      // Each Z, X, U and G panel stacks a number input above its scroll slider, so a single flip
      // name shows both together.
      MuiPanel pan_Z1 = new MuiPanel(new GridBagLayout());
      MuiPanel pan_Z2 = new MuiPanel(new GridBagLayout());
      MuiPanel pan_Z3 = new MuiPanel(new GridBagLayout());
      MuiPanel pan_Z4 = new MuiPanel(new GridBagLayout());
      MuiPanel pan_Z5 = new MuiPanel(new GridBagLayout());
      AwtX.gridBagAdd(pan_Z1, 0, -1, 1, 1, 1.0, 1.0, GridBagConstraints.EAST, GridBagConstraints.NONE, ni_frameexposure, new Insets(0,0,0,0));
      AwtX.gridBagAdd(pan_Z1, 0, -1, 1, 1, 1.0, 1.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, ni_frameexposure.getScrollPot(), new Insets(0,0,0,0));
      AwtX.gridBagAdd(pan_Z2, 0, -1, 1, 1, 1.0, 1.0, GridBagConstraints.EAST, GridBagConstraints.NONE, ni_frameexposureN[0], new Insets(0,0,0,0));
      AwtX.gridBagAdd(pan_Z2, 0, -1, 1, 1, 1.0, 1.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, ni_frameexposureN[0].getScrollPot(), new Insets(0,0,0,0));
      AwtX.gridBagAdd(pan_Z3, 0, -1, 1, 1, 1.0, 1.0, GridBagConstraints.EAST, GridBagConstraints.NONE, ni_frameexposureN[1], new Insets(0,0,0,0));
      AwtX.gridBagAdd(pan_Z3, 0, -1, 1, 1, 1.0, 1.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, ni_frameexposureN[1].getScrollPot(), new Insets(0,0,0,0));
      AwtX.gridBagAdd(pan_Z4, 0, -1, 1, 1, 1.0, 1.0, GridBagConstraints.EAST, GridBagConstraints.NONE, ni_frameexposureN[2], new Insets(0,0,0,0));
      AwtX.gridBagAdd(pan_Z4, 0, -1, 1, 1, 1.0, 1.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, ni_frameexposureN[2].getScrollPot(), new Insets(0,0,0,0));
      AwtX.gridBagAdd(pan_Z5, 0, -1, 1, 1, 1.0, 1.0, GridBagConstraints.EAST, GridBagConstraints.NONE, ni_frameexposureN[3], new Insets(0,0,0,0));
      AwtX.gridBagAdd(pan_Z5, 0, -1, 1, 1, 1.0, 1.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, ni_frameexposureN[3].getScrollPot(), new Insets(0,0,0,0));

      MuiPanel pan_X1 = new MuiPanel(new GridBagLayout());
      MuiPanel pan_X2 = new MuiPanel(new GridBagLayout());
      MuiPanel pan_X3 = new MuiPanel(new GridBagLayout());
      MuiPanel pan_X4 = new MuiPanel(new GridBagLayout());
      MuiPanel pan_X5 = new MuiPanel(new GridBagLayout());
      AwtX.gridBagAdd(pan_X1, 0, -1, 1, 1, 1.0, 1.0, GridBagConstraints.EAST, GridBagConstraints.NONE, ni_shutter, new Insets(0,0,0,0));
      AwtX.gridBagAdd(pan_X1, 0, -1, 1, 1, 1.0, 1.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, ni_shutter.getScrollPot(), new Insets(0,0,0,0));
      AwtX.gridBagAdd(pan_X2, 0, -1, 1, 1, 1.0, 1.0, GridBagConstraints.EAST, GridBagConstraints.NONE, ni_shutterN[0], new Insets(0,0,0,0));
      AwtX.gridBagAdd(pan_X2, 0, -1, 1, 1, 1.0, 1.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, ni_shutterN[0].getScrollPot(), new Insets(0,0,0,0));
      AwtX.gridBagAdd(pan_X3, 0, -1, 1, 1, 1.0, 1.0, GridBagConstraints.EAST, GridBagConstraints.NONE, ni_shutterN[1], new Insets(0,0,0,0));
      AwtX.gridBagAdd(pan_X3, 0, -1, 1, 1, 1.0, 1.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, ni_shutterN[1].getScrollPot(), new Insets(0,0,0,0));
      AwtX.gridBagAdd(pan_X4, 0, -1, 1, 1, 1.0, 1.0, GridBagConstraints.EAST, GridBagConstraints.NONE, ni_shutterN[2], new Insets(0,0,0,0));
      AwtX.gridBagAdd(pan_X4, 0, -1, 1, 1, 1.0, 1.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, ni_shutterN[2].getScrollPot(), new Insets(0,0,0,0));
      AwtX.gridBagAdd(pan_X5, 0, -1, 1, 1, 1.0, 1.0, GridBagConstraints.EAST, GridBagConstraints.NONE, ni_shutterN[3], new Insets(0,0,0,0));
      AwtX.gridBagAdd(pan_X5, 0, -1, 1, 1, 1.0, 1.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, ni_shutterN[3].getScrollPot(), new Insets(0,0,0,0));

      MuiPanel pan_U1 = new MuiPanel(new GridBagLayout());
      MuiPanel pan_U2 = new MuiPanel(new GridBagLayout());
      MuiPanel pan_U3 = new MuiPanel(new GridBagLayout());
      MuiPanel pan_U4 = new MuiPanel(new GridBagLayout());
      MuiPanel pan_U5 = new MuiPanel(new GridBagLayout());
      // On the 1300 series the U panels stay empty but are still registered in the flip, so the
      // "U" names remain valid.
      if (ni_ultralongexp != null) {
	AwtX.gridBagAdd(pan_U1, 0, -1, 1, 1, 1.0, 1.0, GridBagConstraints.EAST, GridBagConstraints.NONE, ni_ultralongexp, new Insets(0,0,0,0));
	AwtX.gridBagAdd(pan_U1, 0, -1, 1, 1, 1.0, 1.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, ni_ultralongexp.getScrollPot(), new Insets(0,0,0,0));
	AwtX.gridBagAdd(pan_U2, 0, -1, 1, 1, 1.0, 1.0, GridBagConstraints.EAST, GridBagConstraints.NONE, ni_ultralongexpN[0], new Insets(0,0,0,0));
	AwtX.gridBagAdd(pan_U2, 0, -1, 1, 1, 1.0, 1.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, ni_ultralongexpN[0].getScrollPot(), new Insets(0,0,0,0));
	AwtX.gridBagAdd(pan_U3, 0, -1, 1, 1, 1.0, 1.0, GridBagConstraints.EAST, GridBagConstraints.NONE, ni_ultralongexpN[1], new Insets(0,0,0,0));
	AwtX.gridBagAdd(pan_U3, 0, -1, 1, 1, 1.0, 1.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, ni_ultralongexpN[1].getScrollPot(), new Insets(0,0,0,0));
	AwtX.gridBagAdd(pan_U4, 0, -1, 1, 1, 1.0, 1.0, GridBagConstraints.EAST, GridBagConstraints.NONE, ni_ultralongexpN[2], new Insets(0,0,0,0));
	AwtX.gridBagAdd(pan_U4, 0, -1, 1, 1, 1.0, 1.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, ni_ultralongexpN[2].getScrollPot(), new Insets(0,0,0,0));
	AwtX.gridBagAdd(pan_U5, 0, -1, 1, 1, 1.0, 1.0, GridBagConstraints.EAST, GridBagConstraints.NONE, ni_ultralongexpN[3], new Insets(0,0,0,0));
	AwtX.gridBagAdd(pan_U5, 0, -1, 1, 1, 1.0, 1.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, ni_ultralongexpN[3].getScrollPot(), new Insets(0,0,0,0));
      }

      // Flip names are built in setMuiConstraints as the mode letter plus an optional per-color
      // digit. For example, shutter mode with per-color on at wheel position 3 gives "S2", which
      // shows ni_shutterN[2].
      flip_exp = new MuiFlip();
      flip_exp.add("S", pan_X1); //live shutter
      flip_exp.add("S0", pan_X2);
      flip_exp.add("S1", pan_X3);
      flip_exp.add("S2", pan_X4);
      flip_exp.add("S3", pan_X5);
      flip_exp.add("F", pan_Z1); //frame integration
      flip_exp.add("F0", pan_Z2);
      flip_exp.add("F1", pan_Z3);
      flip_exp.add("F2", pan_Z4);
      flip_exp.add("F3", pan_Z5);
      flip_exp.add("U", pan_U1); //ultra-long exposure
      flip_exp.add("U0", pan_U2);
      flip_exp.add("U1", pan_U3);
      flip_exp.add("U2", pan_U4);
      flip_exp.add("U3", pan_U5);
      
      // The exposure panel places the active flip above the Lower and Higher buttons, side by
      // side.
      MuiPanel pan_exp = new MuiPanel(new GridBagLayout());
      AwtX.gridBagAdd(pan_exp,0,-1,2,1, 1.0, 1.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, flip_exp, MuiStyle.getScaledVerticalInsets(25));
      AwtX.gridBagAdd(pan_exp,0,-1,1,1, GridBagConstraints.EAST, btn_lower);
      AwtX.gridBagAdd(pan_exp,1,-1,1,1, GridBagConstraints.WEST, btn_higher);

      MuiPanel pan_G1 = new MuiPanel(new GridBagLayout());
      MuiPanel pan_G2 = new MuiPanel(new GridBagLayout());
      MuiPanel pan_G3 = new MuiPanel(new GridBagLayout());
      MuiPanel pan_G4 = new MuiPanel(new GridBagLayout());
      MuiPanel pan_G5 = new MuiPanel(new GridBagLayout());
      AwtX.gridBagAdd(pan_G1, 0, -1, 1, 1, 1.0, 1.0, GridBagConstraints.EAST, GridBagConstraints.NONE, ni_gain, new Insets(0,0,0,0));
      AwtX.gridBagAdd(pan_G1, 0, -1, 1, 1, 1.0, 1.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, ni_gain.getScrollPot(), new Insets(0,0,0,0));
      AwtX.gridBagAdd(pan_G2, 0, -1, 1, 1, 1.0, 1.0, GridBagConstraints.EAST, GridBagConstraints.NONE, ni_gainN[0], new Insets(0,0,0,0));
      AwtX.gridBagAdd(pan_G2, 0, -1, 1, 1, 1.0, 1.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, ni_gainN[0].getScrollPot(), new Insets(0,0,0,0));
      AwtX.gridBagAdd(pan_G3, 0, -1, 1, 1, 1.0, 1.0, GridBagConstraints.EAST, GridBagConstraints.NONE, ni_gainN[1], new Insets(0,0,0,0));
      AwtX.gridBagAdd(pan_G3, 0, -1, 1, 1, 1.0, 1.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, ni_gainN[1].getScrollPot(), new Insets(0,0,0,0));
      AwtX.gridBagAdd(pan_G4, 0, -1, 1, 1, 1.0, 1.0, GridBagConstraints.EAST, GridBagConstraints.NONE, ni_gainN[2], new Insets(0,0,0,0));
      AwtX.gridBagAdd(pan_G4, 0, -1, 1, 1, 1.0, 1.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, ni_gainN[2].getScrollPot(), new Insets(0,0,0,0));
      AwtX.gridBagAdd(pan_G5, 0, -1, 1, 1, 1.0, 1.0, GridBagConstraints.EAST, GridBagConstraints.NONE, ni_gainN[3], new Insets(0,0,0,0));
      AwtX.gridBagAdd(pan_G5, 0, -1, 1, 1, 1.0, 1.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, ni_gainN[3].getScrollPot(), new Insets(0,0,0,0));

      flip_gain = new MuiFlip();
      flip_gain.add("G", pan_G1); //common gain
      flip_gain.add("G0", pan_G2);
      flip_gain.add("G1", pan_G3);
      flip_gain.add("G2", pan_G4);
      flip_gain.add("G3", pan_G5);
      
      // Offset is always shown above the flipped gain panel; only the gain has per-color variants.
      MuiPanel pan_gain = new MuiPanel(new GridBagLayout());
      AwtX.gridBagAdd(pan_gain,0,-1,2,1, GridBagConstraints.EAST, ni_offset, MuiStyle.getScaledVerticalInsets());
      AwtX.gridBagAdd(pan_gain,0,-1,2,1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, ni_offset.getScrollPot(), new Insets(0,0,0,0));
      AwtX.gridBagAdd(pan_gain,0,-1,2,1, 1.0, 1.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, flip_gain);

      MuiPanel pan_exmd = new MuiPanel(new GridBagLayout());
      AwtX.gridBagAdd(pan_exmd,0,-1,1,1, GridBagConstraints.EAST, lst_expmode);
      AwtX.gridBagAdd(pan_exmd,0,-1,1,1, GridBagConstraints.EAST, lst_bin);
      if(lst_slowscan != null) {
        AwtX.gridBagAdd(pan_exmd,0,-1,1,1, GridBagConstraints.EAST, lst_slowscan);
      }
      AwtX.gridBagAdd(pan_exmd,0,-1,1,1, GridBagConstraints.EAST, ni_til);
      AwtX.gridBagAdd(pan_exmd,0,-1,1,1, GridBagConstraints.EAST, ni_tih);
      // The Trigger button is still created with "NoTrigger", but it is not placed on the Mode
      // card.
      if(options.indexOf("NoTrigger") < 0) {
	AwtX.gridBagAdd(pan_exmd,0,-1,1,1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_trigger);
      }
      if(lst_strobeMode != null) {
        AwtX.gridBagAdd(pan_exmd,0,-1,1,1, GridBagConstraints.EAST, lst_strobeMode);
      }

      // The AOI card is added only when the ROI inputs were created, that is only for the 1412
      // series.
      MuiPanel pan_aoi = null;
      if(on_roiMode != null) {
	pan_aoi = new MuiPanel(new GridBagLayout());
	AwtX.gridBagAdd(pan_aoi,0,-1,1,1, GridBagConstraints.EAST, on_roiMode);
	AwtX.gridBagAdd(pan_aoi,0,-1,1,1, GridBagConstraints.EAST, ni_roiTop, MuiStyle.getScaledVerticalInsets());
	AwtX.gridBagAdd(pan_aoi,0,-1,1,1, GridBagConstraints.EAST, ni_roiHeight);
      }

      MuiPanel pan_stat = new MuiPanel(new GridBagLayout());
      AwtX.gridBagAdd(pan_stat,0,-1,1,1, GridBagConstraints.EAST, txt_model);
      AwtX.gridBagAdd(pan_stat,0,-1,1,1, GridBagConstraints.EAST, txt_id);
      AwtX.gridBagAdd(pan_stat,0,-1,1,1, GridBagConstraints.EAST, ni_intenseId);
      AwtX.gridBagAdd(pan_stat,0,-1,1,1, GridBagConstraints.EAST, ni_wheelId);
      // Save, load and reset come from the superclass. Save and load may be null, so they are
      // added only when present.
      if(btn_save != null) {
        AwtX.gridBagAdd(pan_stat,0,-1,1,1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_save);
      }
      if(btn_load != null) {
	AwtX.gridBagAdd(pan_stat,0,-1,1,1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_load);
      }
      AwtX.gridBagAdd(pan_stat,0,-1,1,1, GridBagConstraints.EAST, btn_reset, MuiStyle.getScaledVerticalInsets());
      if (btn_info != null) {
	AwtX.gridBagAdd(pan_stat,0,-1,1,1, GridBagConstraints.EAST, btn_info);
      }

      MuiPanel pan_inte = new MuiPanel(new GridBagLayout());
      AwtX.gridBagAdd(pan_inte,0,-1,1,1, GridBagConstraints.EAST, on_intenseOn);
      AwtX.gridBagAdd(pan_inte,0,-1,1,1, GridBagConstraints.EAST, lst_intenseModes, MuiStyle.getScaledVerticalInsets(25));
      AwtX.gridBagAdd(pan_inte,0,-1,1,1, GridBagConstraints.EAST, ni_intenseGain);
      AwtX.gridBagAdd(pan_inte,0,-1,1,1, GridBagConstraints.EAST, ni_intensePulseDuration, new Insets(0,0,0,0));
      AwtX.gridBagAdd(pan_inte,0,-1,1,1, GridBagConstraints.EAST, ni_intensePulseDelay, new Insets(0,0,0,0));

      MuiPanel pan_wheel = new MuiPanel(new GridBagLayout());
      AwtX.gridBagAdd(pan_wheel,0,-1,1,1, GridBagConstraints.EAST, dox_wheelPosition);
      AwtX.gridBagAdd(pan_wheel,0,-1,1,1, GridBagConstraints.EAST, ni_wheelSpeed, MuiStyle.getScaledVerticalInsets(50));
      AwtX.gridBagAdd(pan_wheel,0,-1,1,1, GridBagConstraints.EAST, on_wheelGainExp, MuiStyle.getScaledVerticalInsets(50));
      
      //Card
      card = new MuiCard(this, 589824);
      // Card order matters: harvestCameraSettings walks cards from index 1 and so skips "Port".
      // showAndTell and setMuiDisable compare against the names "Port" and "Gain".
      card.addCard(frases, "Port",  "CamPort",    pan_connectivity,   "Communication");
      card.addCard(frases, "Gain",  "CamGain",    pan_gain,           "Gain & Offset");
      card.addCard(frases, "Mode",  "CamMode",    pan_exmd,           "Mode & Timing");
      if(pan_aoi != null) {
	card.addCard(frases, "AOI",  "CamAOI",      pan_aoi,            "Area of Interest");
      }
      card.addCard(frases, "Intensifier",  "CamIntensifier",      pan_inte,           "Intensifier");
      card.addCard(frases, "Wheel",  "CamWheel",      pan_wheel,           "Color Wheel");
      card.addCard(frases, "Stat",  "CamStat",    pan_stat,           "Status");

      //Flip Card with Exposure
      flp_panexp = new MuiFlip();
      // Flip state false is an empty panel, so the exposure controls disappear while the Port card
      // is on top.
      flp_panexp.addFlip(false, new MuiPanel());
      flp_panexp.addFlip(true, new MuiBox1(frases, "Exposure", pan_exp, 3407872, 0.5));
  
    //===========================
    //Overall Layout
    //===========================
    swingSetLayout(new BorderLayout());
    // The card stack goes on top, the exposure flip in the middle and the shared status panel at
    // the bottom.
    swingAdd("North", card);
    swingAdd("Center", flp_panexp);
    swingAdd("South", new MuiBox1 (pan_status, 3407872));

    //===========================
    //Querying and Such
    //===========================
    setMuiConstraints(null, this_state);  //update all constraints
    // setMuiConstraints(null, ...) has just applied every range with no particular change. Unless
    // the caller passes the NOSHOWANDTELL flag, the port is opened right away, which triggers the
    // camera read-back.
    if((flags & NOSHOWANDTELL) == 0) {
      showAndTell();
    }
  }
  
  /**
   * Opens the port and, if that succeeds while the Port card is still showing, moves the user to
   * the Gain card and reveals the exposure panel.
   */
  public void showAndTell() {
    // The controls are disabled from the state before the port opens, so nothing stays active
    // while rs232open is still talking to the camera.
    setMuiDisable(state);
    rs232open(true);
    try {
      // getCurrentCardName can throw IllegalArgumentException; the catch below leaves the current
      // card as it is.
      if(isChannelOpenOrOffline() && card.getCurrentCardName().equals("Port")) {
        card.setCard("Gain");
	flp_panexp.setFlip(true);
      }
    } catch(IllegalArgumentException err) {}
  }

    /**
     * Collects settings from the exposure flip and then from cards 1 upward. The loop has no
     * bound: it ends when getCardComponent throws IllegalArgumentException past the last card, and
     * card 0 (Port) is never included.
     */
    @Override
    protected void harvestCameraSettings(RefString rs, Object[] params) {
	snapSettings(rs, params, flp_panexp);
	int k = 1;
	try {
	    while(true) {
		snapSettings(rs, params, card.getCardComponent(k));
		k++;
	    }
	} catch(IllegalArgumentException err) {}
    }

  //-------------------------
  //Dispose
  //-------------------------
  @Override
  public void dispose() {
      // Before the base class tears down the connection, a fitted intensifier (id 1) is switched
      // off. Any serial error during this is dropped so that dispose still completes.
      DVC1300State state = (DVC1300State)this.state;
    try {
      // This runs for either link type, since it checks only that the channel is open.
      if(isChannelOpen() && state.intenseId == 1) {
	xmtSerial(null, "IMD IOF");
	state.intenseOn = 0;
      }
    } catch(SerialControlException err) {}
    super.dispose();
  }


  //---------------------------------
  //set MUI constraints
  //---------------------------------
    @Override
    protected void setMuiConstraints(Object changed, CameraState state1) {
	// Each block below runs only when changed is null (full refresh) or is one of the inputs that
	// affects that range. The base class runs last, so it sees the new ranges.
	DVC1300State state = (DVC1300State)state1;
	// Turning per-color mode on copies every common gain and exposure into all four color slots,
	// so each color starts from the setting the user was just using.
	if(changed == on_wheelGainExp && state.wheelGainExp == 1) {
	    state.gainN[0] = state.gain;
	    state.gainN[1] = state.gain;
	    state.gainN[2] = state.gain;
	    state.gainN[3] = state.gain;
	    state.shutterN[0] = state.shutter;
	    state.shutterN[1] = state.shutter;
	    state.shutterN[2] = state.shutter;
	    state.shutterN[3] = state.shutter;
	    state.frameexposureN[0] = state.frameexposure;
	    state.frameexposureN[1] = state.frameexposure;
	    state.frameexposureN[2] = state.frameexposure;
	    state.frameexposureN[3] = state.frameexposure;
	    state.ultralongexposureN[0] = state.ultralongexposure;
	    state.ultralongexposureN[1] = state.ultralongexposure;
	    state.ultralongexposureN[2] = state.ultralongexposure;
	    state.ultralongexposureN[3] = state.ultralongexposure;
	}
	// Pulse duration and delay units come from the pixel clock, which depends on binning and
	// slowscan. Their ranges are therefore rebuilt when any of those inputs, or the ROI, changes.
	if(changed == null || 
	   changed.equals(lst_intenseModes) || changed.equals(lst_bin) || changed.equals(lst_slowscan) || 
	   changed.equals(on_roiMode) || changed.equals(ni_roiTop) || changed.equals(ni_roiHeight)) {
	    //intenseModes, binning, slowscan, roi change
	    if(state.intenseModes == 'p') {
		// Long-pulse duration runs from one 500-clock unit up to the frame-limited click count
		// from infoMaxPONIPOClicks. The stored value is clamped into the new range at the same
		// time.
		int maxClicks = infoMaxPONIPOClicks(state);
		double incr = infoPONIPOUnits(state);
		ni_intensePulseDuration.setConstraintsAndFix(new MoiConstraintDblTime(incr, incr*maxClicks, 'i', maxClicks));
		state.intensePulseDuration = Math.min(incr*maxClicks, Math.max(incr, state.intensePulseDuration));
	    } else if(state.intenseModes == 'P') {
		// Short pulses use one pixel clock per unit with a fixed ceiling of 4095 units. For
		// example, at 18 MHz-scale clock 18.0 the unit is 1/18, so the range is about 0.056 to
		// 227.5.
		double incr = infoSONIPOUnits(state);
		ni_intensePulseDuration.setConstraintsAndFix(new MoiConstraintDblTime(incr, incr*4095, 'i', 4095));
		state.intensePulseDuration = Math.min(incr*4095, Math.max(incr, state.intensePulseDuration));
	    }
	    // Delay allows 0 to 200 units, so 201 slider positions.
	    int maxClicks = infoMaxIPDClicks(state);
	    double incr = infoIPDUnits(state);
	    ni_intensePulseDelay.setConstraintsAndFix(new MoiConstraintDblTime(0, incr*maxClicks, 'i', maxClicks+1));
	    state.intensePulseDelay = Math.min(incr*maxClicks, Math.max(0, state.intensePulseDelay));
	}
	// Shutter and frame-exposure limits depend on line period and frame rate, both of which change
	// with binning, slowscan and ROI.
	if(changed == null ||
	   changed.equals(lst_bin) || changed.equals(lst_slowscan) || 
	   changed.equals(on_roiMode) || changed.equals(ni_roiTop) || changed.equals(ni_roiHeight)) {
	    //binning, slowscan, roi change
	    double minShutter = minShutter(state);
	    double maxShutter = maxShutter(state);
	    ni_shutter.setConstraintsAndFix(new MoiConstraintDblTime(minShutter, maxShutter, 'i', 0x100));
	    ni_shutterN[0].setConstraintsAndFix(new MoiConstraintDblTime(minShutter, maxShutter, 'i', 0x100));
	    ni_shutterN[1].setConstraintsAndFix(new MoiConstraintDblTime(minShutter, maxShutter, 'i', 0x100));
	    ni_shutterN[2].setConstraintsAndFix(new MoiConstraintDblTime(minShutter, maxShutter, 'i', 0x100));
	    ni_shutterN[3].setConstraintsAndFix(new MoiConstraintDblTime(minShutter, maxShutter, 'i', 0x100));
	    state.shutter = Math.min(maxShutter, Math.max(minShutter, state.shutter));
	    state.shutterN[0] = Math.min(maxShutter, Math.max(minShutter, state.shutterN[0]));
	    state.shutterN[1] = Math.min(maxShutter, Math.max(minShutter, state.shutterN[1]));
	    state.shutterN[2] = Math.min(maxShutter, Math.max(minShutter, state.shutterN[2]));
	    state.shutterN[3] = Math.min(maxShutter, Math.max(minShutter, state.shutterN[3]));
	    
	    // Frame integration allows at most 2047 periods on 1312/1412 and 120 on the 1300, and
	    // never more than 60000.
	    int maxClicks = ((is1312Series || is1412Series) ? 2047 : 120);
	    double incr = 1000/infoFrameRate(state);
	    // maxClicks1 is the number of whole frame periods that fit. For example, a 1312 at 1x1
	    // (11.862 fps) has a period of 84.30, and min(172570, 60000)/84.30 rounds to 712, so
	    // maxVal is about 60024. A 1300 at 12 fps stays at 120 periods, with maxVal 10000.
	    int maxClicks1 = IntX.round(Math.min(1000*maxClicks*1/infoFrameRate(state), 60000.0)/(1000/infoFrameRate(state)));
	    double maxVal = maxClicks1*1000/infoFrameRate(state);
	    ni_frameexposure.setConstraintsAndFix(new MoiConstraintDblTime(incr, maxVal, 'i', maxClicks1+1));
	    ni_frameexposureN[0].setConstraintsAndFix(new MoiConstraintDblTime(incr, maxVal, 'i', maxClicks1+1));
	    ni_frameexposureN[1].setConstraintsAndFix(new MoiConstraintDblTime(incr, maxVal, 'i', maxClicks1+1));
	    ni_frameexposureN[2].setConstraintsAndFix(new MoiConstraintDblTime(incr, maxVal, 'i', maxClicks1+1));
	    ni_frameexposureN[3].setConstraintsAndFix(new MoiConstraintDblTime(incr, maxVal, 'i', maxClicks1+1));
	    state.frameexposure = Math.min(maxVal, Math.max(incr, state.frameexposure));
	    state.frameexposureN[0] = Math.min(maxVal, Math.max(incr, state.frameexposureN[0]));
	    state.frameexposureN[1] = Math.min(maxVal, Math.max(incr, state.frameexposureN[1]));
	    state.frameexposureN[2] = Math.min(maxVal, Math.max(incr, state.frameexposureN[2]));
	    state.frameexposureN[3] = Math.min(maxVal, Math.max(incr, state.frameexposureN[3]));
	    
	    // The ultra-long unit is 120 frame periods, and the allowed span is clipped to 30e3 to
	    // 900e3, rounded to whole units.
	    if(ni_ultralongexp != null) { //is 1312 or 1412
		double incr1 = 120000/infoFrameRate(state);
		double maxVal1 = 120000.0*2047/infoFrameRate(state);
		// Example for a 1312 at 1x1: the unit is 120000/11.862 = 10116.4. That gives minClicks
		// round(2.97) = 3 and maxUltClicks round(88.96) = 89. So the range is about 30349 to
		// 900357 over 87 slider positions.
		double minUlt = Math.max(incr1, 30e3);
		double maxUlt = Math.min(maxVal1, 900e3);
		int minClicks = IntX.round(minUlt/(120000/infoFrameRate(state)));
		int maxUltClicks = IntX.round(maxUlt/(120000/infoFrameRate(state)));
		minUlt = minClicks*120*1000/infoFrameRate(state);
		maxUlt = maxUltClicks*120*1000/infoFrameRate(state);
		ni_ultralongexp.setConstraintsAndFix(new MoiConstraintDblTime(minUlt, maxUlt, 'i', maxUltClicks-minClicks+1));
		ni_ultralongexpN[0].setConstraintsAndFix(new MoiConstraintDblTime(minUlt, maxUlt, 'i', maxUltClicks-minClicks+1));
		ni_ultralongexpN[1].setConstraintsAndFix(new MoiConstraintDblTime(minUlt, maxUlt, 'i', maxUltClicks-minClicks+1));
		ni_ultralongexpN[2].setConstraintsAndFix(new MoiConstraintDblTime(minUlt, maxUlt, 'i', maxUltClicks-minClicks+1));
		ni_ultralongexpN[3].setConstraintsAndFix(new MoiConstraintDblTime(minUlt, maxUlt, 'i', maxUltClicks-minClicks+1));
		state.ultralongexposure = Math.min(maxUlt, Math.max(minUlt, state.ultralongexposure));
		state.ultralongexposureN[0] = Math.min(maxUlt, Math.max(minUlt, state.ultralongexposureN[0]));
		state.ultralongexposureN[1] = Math.min(maxUlt, Math.max(minUlt, state.ultralongexposureN[1]));
		state.ultralongexposureN[2] = Math.min(maxUlt, Math.max(minUlt, state.ultralongexposureN[2]));
		state.ultralongexposureN[3] = Math.min(maxUlt, Math.max(minUlt, state.ultralongexposureN[3]));
	    }
	}
	//flip the exposure card according to camMode
	if(changed == null || changed.equals(lst_expmode) || changed.equals(on_wheelGainExp) || changed.equals(dox_wheelPosition)) {
	    // Modes without an exposure setting (the NRR, NOR and pulsed modes) leave the base name
	    // empty.
	    String flp_panexp_flip = "";
	    if(state.camMode == IntX.CCC('N','F','R')) {
		flp_panexp_flip = "F";
	    } 
	    if(state.camMode == IntX.CCC('H','N','.') || 
	       state.camMode == IntX.CCC('H','D','.') || 
	       state.camMode == IntX.CCC('H','D','O')) {
		flp_panexp_flip = "S";
	    } 
	    if(state.camMode == IntX.CCC('U','L','T')) {
		flp_panexp_flip = "U";
	    }
	    // The per-color digit is added only for wheel positions 1 to 4. Any other value keeps the
	    // common panel name.
	    int wheelPosition = state.wheelPosition;
	    if(state.wheelGainExp == 1 && wheelPosition >= 1 && wheelPosition <= 4) {
		flp_panexp_flip += Integer.toString(wheelPosition-1);
	    }
	    flip_exp.setFlip(flp_panexp_flip);
	}
	if(changed == null || changed.equals(ni_gain) || changed.equals(on_wheelGainExp) || changed.equals(dox_wheelPosition)) {
	    // Gain always has a panel, so its base name is "G" in every mode, with the same optional
	    // per-color digit.
	    String flp_gain_flip = "G";
	    int wheelPosition = state.wheelPosition;
	    if(state.wheelGainExp == 1 && wheelPosition >= 1 && wheelPosition <= 4) {
		flp_gain_flip += Integer.toString(wheelPosition-1);
	    }
	    flip_gain.setFlip(flp_gain_flip);
	}
	super.setMuiConstraints(changed, state);
    }

    //---------------------------------
    //set MUI configuration - GAIN & OFFSET
    //---------------------------------
    @Override
    protected void setMuiConfiguration(CameraState state1, boolean bestConfigurationToo) {
	// Picks gain and offset ranges from the state's range flags, which camDownloadID sets from
	// series, subseries and firmware version. It resets each slider's constraint and tick marks,
	// and clamps the stored values so they fit the new range.
	DVC1300State state = (DVC1300State)state1;
	MoiFrases frases = new MoiFrases(getClass());
	//gain slider limits depend on series
	if(state.isGain_82_226_0_9A) {
	    // The slider gets 0x9A+1 = 155 integer positions, one per binary gain code, so a slider
	    // step equals one device step.
	    ni_gain.setConstraintsAndFix(new MoiConstraintDbl(-8.2, 22.6, 'i', 0x9A+1));
	    ni_gainN[0].setConstraintsAndFix(new MoiConstraintDbl(-8.2, 22.6, 'i', 0x9A+1));
	    ni_gainN[1].setConstraintsAndFix(new MoiConstraintDbl(-8.2, 22.6, 'i', 0x9A+1));
	    ni_gainN[2].setConstraintsAndFix(new MoiConstraintDbl(-8.2, 22.6, 'i', 0x9A+1));
	    ni_gainN[3].setConstraintsAndFix(new MoiConstraintDbl(-8.2, 22.6, 'i', 0x9A+1));
	    state.gain = Math.min(22.6, Math.max(-8.2, state.gain));
	    state.gainN[0] = Math.min(22.6, Math.max(-8.2, state.gainN[0]));
	    state.gainN[1] = Math.min(22.6, Math.max(-8.2, state.gainN[1]));
	    state.gainN[2] = Math.min(22.6, Math.max(-8.2, state.gainN[2]));
	    state.gainN[3] = Math.min(22.6, Math.max(-8.2, state.gainN[3]));
	    //config
	    int[] positions = new int[8];
	    String[] positionName = new String[8];
	    Color[] positionColor = new Color[8];
	    // Tick indexes 0 and 1 are the two ends. The rest come from gainInterpolation1, which
	    // converts dB into a code, so they sit exactly where the device code for that dB lands.
	    // Only some indexes get labels; the rest are unlabelled marks.
	    positions[0] = 0;
	    positions[1] = 0x9A;
	    positionName[0] = "-8.2";
	    positionName[1] = "22.6";
	    positionName[3] = "10";
	    positions[2] = IntX.round(gainInterpolation1(0)); //pos 2 is 0db
	    positions[3] = IntX.round(gainInterpolation1(10)); //pos 3 is 10db
	    positions[4] = IntX.round(gainInterpolation1(20)); //pos 4 is 20db
	    positions[5] = IntX.round(gainInterpolation1(-5)); //pos 5 is -5db
	    positions[6] = IntX.round(gainInterpolation1(5)); //pos 6 is 5db
	    positions[7] = IntX.round(gainInterpolation1(15)); //pos 7 is 15db
	    positionName[2] = "0"+frases.units("dB");
	    // The two ticks below 0 dB (index 0 at -8.2 and index 5 at -5) get the warning color, in
	    // line with mesgGain's note that gains under 0 dB may clip.
	    positionColor[0] = MuiStyle1.warnhighlightColor;
	    positionColor[5] = MuiStyle1.warnhighlightColor;
	    ni_gain.getScrollPot().setTicks(positions, positionName, positionColor);
	    ni_gainN[0].getScrollPot().setTicks(positions, positionName, positionColor);
	    ni_gainN[1].getScrollPot().setTicks(positions, positionName, positionColor);
	    ni_gainN[2].getScrollPot().setTicks(positions, positionName, positionColor);
	    ni_gainN[3].getScrollPot().setTicks(positions, positionName, positionColor);
	}
	if(state.isGain_88_224_0_298) {
	    // This range has 0x298+1 = 665 positions, so its steps are much finer than the 155-step
	    // range above. The tick layout is the same.
	    ni_gain.setConstraintsAndFix(new MoiConstraintDbl(-8.8, 22.4, 'i', 0x298+1));
	    ni_gainN[0].setConstraintsAndFix(new MoiConstraintDbl(-8.8, 22.4, 'i', 0x298+1));
	    ni_gainN[1].setConstraintsAndFix(new MoiConstraintDbl(-8.8, 22.4, 'i', 0x298+1));
	    ni_gainN[2].setConstraintsAndFix(new MoiConstraintDbl(-8.8, 22.4, 'i', 0x298+1));
	    ni_gainN[3].setConstraintsAndFix(new MoiConstraintDbl(-8.8, 22.4, 'i', 0x298+1));
	    state.gain = Math.min(22.4, Math.max(-8.8, state.gain));
	    state.gainN[0] = Math.min(22.4, Math.max(-8.8, state.gainN[0]));
	    state.gainN[1] = Math.min(22.4, Math.max(-8.8, state.gainN[1]));
	    state.gainN[2] = Math.min(22.4, Math.max(-8.8, state.gainN[2]));
	    state.gainN[3] = Math.min(22.4, Math.max(-8.8, state.gainN[3]));
	    //config
	    int[] positions = new int[8];
	    String[] positionName = new String[8];
	    Color[] positionColor = new Color[8];
	    positions[0] = 0;
	    positions[1] = 0x298;
	    positionName[0] = "-8.8";
	    positionName[1] = "22.4";
	    positionName[3] = "10";
	    positions[2] = IntX.round(gainInterpolation1(0)); //pos 2 is 0db
	    positions[3] = IntX.round(gainInterpolation1(10)); //pos 3 is 10db
	    positions[4] = IntX.round(gainInterpolation1(20)); //pos 4 is 20db
	    positions[5] = IntX.round(gainInterpolation1(-5)); //pos 5 is -5db
	    positions[6] = IntX.round(gainInterpolation1(5)); //pos 6 is 5db
	    positions[7] = IntX.round(gainInterpolation1(15)); //pos 7 is 15db
	    positionName[2] = "0"+frases.units("dB");
	    positionColor[0] = MuiStyle1.warnhighlightColor;
	    positionColor[5] = MuiStyle1.warnhighlightColor;
	    ni_gain.getScrollPot().setTicks(positions, positionName, positionColor);
	    ni_gainN[0].getScrollPot().setTicks(positions, positionName, positionColor);
	    ni_gainN[1].getScrollPot().setTicks(positions, positionName, positionColor);
	    ni_gainN[2].getScrollPot().setTicks(positions, positionName, positionColor);
	    ni_gainN[3].getScrollPot().setTicks(positions, positionName, positionColor);
	}
	if(state.isGain_53_362_0_3FF) {
	    // This wider range goes up to 36.2 dB over 1024 positions. Index 5 therefore marks 30 dB
	    // instead of -5, and only the bottom end is colored.
	    ni_gain.setConstraintsAndFix(new MoiConstraintDbl(-5.3, 36.2, 'i', 0x3FF+1));
	    ni_gainN[0].setConstraintsAndFix(new MoiConstraintDbl(-5.3, 36.2, 'i', 0x3FF+1));
	    ni_gainN[1].setConstraintsAndFix(new MoiConstraintDbl(-5.3, 36.2, 'i', 0x3FF+1));
	    ni_gainN[2].setConstraintsAndFix(new MoiConstraintDbl(-5.3, 36.2, 'i', 0x3FF+1));
	    ni_gainN[3].setConstraintsAndFix(new MoiConstraintDbl(-5.3, 36.2, 'i', 0x3FF+1));
	    state.gain = Math.min(36.2, Math.max(-5.3, state.gain));
	    state.gainN[0] = Math.min(36.2, Math.max(-5.3, state.gainN[0]));
	    state.gainN[1] = Math.min(36.2, Math.max(-5.3, state.gainN[1]));
	    state.gainN[2] = Math.min(36.2, Math.max(-5.3, state.gainN[2]));
	    state.gainN[3] = Math.min(36.2, Math.max(-5.3, state.gainN[3]));
	    //config
	    int[] positions = new int[8];
	    String[] positionName = new String[8];
	    Color[] positionColor = new Color[8];
	    positions[0] = 0;
	    positions[1] = 0x3FF;
	    positionName[0] = "-5.3";
	    positionName[1] = "36.2";
	    positionName[3] = "10";
	    positionName[4] = "20";
	    positionName[5] = "30";
	    positions[2] = IntX.round(gainInterpolation1(0)); //pos 2 is 0db
	    positions[3] = IntX.round(gainInterpolation1(10)); //pos 3 is 10db
	    positions[4] = IntX.round(gainInterpolation1(20)); //pos 4 is 20db
	    positions[5] = IntX.round(gainInterpolation1(30)); //pos 5 is 30db
	    positions[6] = IntX.round(gainInterpolation1(5)); //pos 6 is 5db
	    positions[7] = IntX.round(gainInterpolation1(15)); //pos 7 is 15db
	    positionName[2] = "0"+frases.units("dB");
	    positionColor[0] = MuiStyle1.warnhighlightColor;
	    ni_gain.getScrollPot().setTicks(positions, positionName, positionColor);
	    ni_gainN[0].getScrollPot().setTicks(positions, positionName, positionColor);
	    ni_gainN[1].getScrollPot().setTicks(positions, positionName, positionColor);
	    ni_gainN[2].getScrollPot().setTicks(positions, positionName, positionColor);
	    ni_gainN[3].getScrollPot().setTicks(positions, positionName, positionColor);
	}
	//offset slider limits depend on series
	if(state.isOffset_15_32_9A) {
	    // Offset uses 155 positions from -15 to about 32.14. The ticks below 0% (indexes 0, 5 and
	    // 10, at -15, -10 and -5) get the warning color.
	    ni_offset.setConstraintsAndFix(new MoiConstraintDbl(-15, 32.142857142857146, 'i', 0x9A+1));
	    state.offset = Math.min(32.142857142857146, Math.max(-15, state.offset));
	    //config
	    int[] positions = new int[11];
	    String[] positionName = new String[11];
	    Color[] positionColor = new Color[11];
	    positions[0] = 0;
	    positions[1] = 0x9A;
	    positionName[0] = "-15";
	    positionName[1] = "32";
	    positionName[3] = "10";
	    positionName[4] = "20";
	    positions[2] = IntX.round(offsetInterpolation1(0)); //pos 2 is 0%
	    positions[3] = IntX.round(offsetInterpolation1(10)); //pos 3 is 10%
	    positions[4] = IntX.round(offsetInterpolation1(20)); //pos 4 is 20%
	    positions[5] = IntX.round(offsetInterpolation1(-10)); //pos 5 is -10%
	    positions[6] = IntX.round(offsetInterpolation1(30)); //pos 6 is 30%
	    positions[7] = IntX.round(offsetInterpolation1(5)); //pos 7 is 5%
	    positions[8] = IntX.round(offsetInterpolation1(15)); //pos 8 is 15%
	    positions[9] = IntX.round(offsetInterpolation1(25)); //pos 9 is 25%
	    positions[10] = IntX.round(offsetInterpolation1(-5)); //pos 10 is -5%
	    positionName[2] = "0"+frases.units("%");
	    positionColor[0] = MuiStyle1.warnhighlightColor;
	    positionColor[5] = MuiStyle1.warnhighlightColor;
	    positionColor[10] = MuiStyle1.warnhighlightColor;
	    ni_offset.getScrollPot().setTicks(positions, positionName, positionColor);
	}
	if(state.isOffset_75_40_0_9A) {
	    // This offset range runs from -7.5 to 40.625; only the bottom end and the -5% tick are
	    // colored.
	    ni_offset.setConstraintsAndFix(new MoiConstraintDbl(-7.5, 40.625, 'i', 0x9A+1));
	    state.offset = Math.min(40.625, Math.max(-7.5, state.offset));
	    //config
	    int[] positions = new int[11];
	    String[] positionName = new String[11];
	    Color[] positionColor = new Color[11];
	    positions[0] = 0;
	    positions[1] = 0x9A;
	    positionName[0] = "-7.5";
	    positionName[1] = "40.6";
	    positionName[3] = "10";
	    positionName[4] = "20";
	    positionName[5] = "30";
	    positions[2] = IntX.round(offsetInterpolation1(0)); //pos 2 is 0%
	    positions[3] = IntX.round(offsetInterpolation1(10)); //pos 3 is 10%
	    positions[4] = IntX.round(offsetInterpolation1(20)); //pos 4 is 20%
	    positions[5] = IntX.round(offsetInterpolation1(30)); //pos 5 is 30%
	    positions[6] = IntX.round(offsetInterpolation1(5)); //pos 6 is 5%
	    positions[7] = IntX.round(offsetInterpolation1(15)); //pos 7 is 15%
	    positions[8] = IntX.round(offsetInterpolation1(25)); //pos 8 is 25%
	    positions[9] = IntX.round(offsetInterpolation1(35)); //pos 9 is 35%
	    positions[10] = IntX.round(offsetInterpolation1(-5)); //pos 10 is -5%
	    positionName[2] = "0"+frases.units("%");
	    positionColor[0] = MuiStyle1.warnhighlightColor;
	    positionColor[10] = MuiStyle1.warnhighlightColor;
	    ni_offset.getScrollPot().setTicks(positions, positionName, positionColor);
	}
	if(state.isOffset_00_60_0_F) {
	    // This range has only 16 positions (0 to 0xF) from 0 to 6.0, so each step is 0.4. Ticks at
	    // 2.0 and 4.0 fall between device codes and are rounded by IntX.round.
	    ni_offset.setConstraintsAndFix(new MoiConstraintDbl(0, 6.0, 'i', 0xF+1));
	    state.offset = Math.min(6.0, Math.max(0, state.offset));
	    //config
	    int[] positions = new int[4];
	    String[] positionName = new String[4];
	    Color[] positionColor = new Color[4];
	    positions[0] = 0;
	    positions[1] = 0x0F;
	    positionName[0] = "0";
	    positionName[1] = "6.0";
	    positionName[2] = "2.0";
	    positionName[3] = "4.0";
	    positions[2] = IntX.round(offsetInterpolation1(2)); //pos 2 is 2.0
	    positions[3] = IntX.round(offsetInterpolation1(4)); //pos 3 is 4.0
	    // The label at index 0 is overwritten here so the bottom end reads "0" plus the translated
	    // % unit.
	    positionName[0] = "0"+frases.units("%");
	    ni_offset.getScrollPot().setTicks(positions, positionName, positionColor);
	}
	if(state.isOffset_00_625_0_FF) {
	    // The fourth offset range runs from 0 to 6.25 over 256 codes. It is the only one here that
	    // setMuiConfiguration handles but getMinState and getMaxState do not list.
	    ni_offset.setConstraintsAndFix(new MoiConstraintDbl(0, 6.25, 'i', 0xFF+1));
	    state.offset = Math.min(6.25, Math.max(0, state.offset));
	    //config
	    int[] positions = new int[4];
	    String[] positionName = new String[4];
	    Color[] positionColor = new Color[4];
	    positions[0] = 0;
	    positions[1] = 0xFF;
	    positionName[0] = "0";
	    positionName[1] = "6.25";
	    positionName[2] = "2.0";
	    positionName[3] = "4.0";
	    positions[2] = IntX.round(offsetInterpolation1(2)); //pos 2 is 2.0
	    positions[3] = IntX.round(offsetInterpolation1(4)); //pos 3 is 4.0
	    positionName[0] = "0"+frases.units("%");
	    ni_offset.getScrollPot().setTicks(positions, positionName, positionColor);
	}

	// The base class is called after every range is fixed, and receives the bestConfigurationToo
	// flag unchanged.
	super.setMuiConfiguration(state, bestConfigurationToo);
    }

    //---------------------------------
    //set MUI active/inactive and visible/invisible
    //---------------------------------
    @Override
    protected void setMuiDisable(CameraState state1) {
	// Sets which controls can be used, from the connection and the state. Most need the channel
	// open or offline, plus a mode or a detected accessory.
	DVC1300State state = (DVC1300State)state1;

	//DISABLE
	boolean isChannelOpenOrOffline = isChannelOpenOrOffline();
	isChannelOpen();
	// Identity fields are never editable; only the second argument changes with the connection.
	ni_wheelId.setActive(false, (isChannelOpenOrOffline ? 3 : 0));
	ni_intenseId.setActive(false, (isChannelOpenOrOffline ? 3 : 0));
	txt_id.setActive(false, (isChannelOpenOrOffline ? 3 : 0));
	txt_model.setActive(false, (isChannelOpenOrOffline ? 3 : 0));
	lst_expmode.setActive(isChannelOpenOrOffline, 0);
	lst_bin.setActive(isChannelOpenOrOffline, 0);
	if(lst_slowscan != null) {
          lst_slowscan.setActive(isChannelOpenOrOffline, 0);
	}
	// Each exposure input is enabled only in its own mode: frame integration in NFR, and shutter
	// in HN., HD. and HDO.
	ni_frameexposure.setActive((isChannelOpenOrOffline && state.camMode == IntX.CCC('N','F','R')), 0);
	ni_shutter.setActive((isChannelOpenOrOffline && (state.camMode == IntX.CCC('H','N','.') ||
							  state.camMode == IntX.CCC('H','D','O') ||
							  state.camMode == IntX.CCC('H','D','.'))), 0);
	ni_gain.setActive(isChannelOpenOrOffline, 0);
	ni_offset.setActive(isChannelOpenOrOffline, 0);
	// The low period matters in both pulsed internal modes, but the high period only in periodic
	// PDP. Trigger is only for one-shot PDI.
	ni_til.setActive((isChannelOpenOrOffline && (state.camMode == IntX.CCC('P','D','I') || state.camMode == IntX.CCC('P','D','P'))), 0);
	ni_tih.setActive((isChannelOpenOrOffline && state.camMode == IntX.CCC('P','D','P')), 0);
	btn_trigger.setActive((isChannelOpenOrOffline && (state.camMode == IntX.CCC('P','D','I'))), 0);
	// On the 1300, Lower works only from frame integration and Higher only from shutter. 1312/1412
	// also allow Lower from ultra-long and Higher from frame integration, matching the steps in
	// muiAction1.
	if(is1300Series) {
	  btn_lower.setActive((isChannelOpenOrOffline && (state.camMode == IntX.CCC('N','F','R'))), 0);
	  btn_higher.setActive((isChannelOpenOrOffline && (state.camMode == IntX.CCC('H','N','.'))), 0);
	} 
	if (is1312Series || is1412Series) {
	  btn_lower.setActive((isChannelOpenOrOffline && (state.camMode == IntX.CCC('N','F','R') || state.camMode == IntX.CCC('U','L','T'))), 0);
	  btn_higher.setActive((isChannelOpenOrOffline && (state.camMode == IntX.CCC('H','N','.') || state.camMode == IntX.CCC('N','F','R'))), 0);
	}
	// Wheel controls need a detected wheel (wheelId non-zero, which camDownloadID sets to 1 when
	// the CWS query answers).
	ni_wheelSpeed.setActive(isChannelOpenOrOffline && state.wheelId != 0, 0);
	dox_wheelPosition.setActive(isChannelOpenOrOffline && state.wheelId != 0, 0);
	on_wheelGainExp.setActive(isChannelOpenOrOffline && state.wheelId != 0, 0);
        // The intensifier needs a detected unit to switch on. Its mode needs it switched on, and
        // gain or pulse settings need the matching mode: 'g' for gain, 'p' or 'P' for pulse delay
        // and duration.
        on_intenseOn.setActive(isChannelOpenOrOffline && state.intenseId != 0, 0);
        lst_intenseModes.setActive(isChannelOpenOrOffline && state.intenseId != 0 && state.intenseOn != 0, 0);
	ni_intenseGain.setActive(isChannelOpenOrOffline && state.intenseId != 0 &&
                                 state.intenseOn != 0 && state.intenseModes == 'g', 0);
	ni_intensePulseDelay.setActive(isChannelOpenOrOffline && state.intenseId != 0 &&
				       state.intenseOn != 0 && (state.intenseModes == 'p' || state.intenseModes == 'P'), 0);
	ni_intensePulseDuration.setActive(isChannelOpenOrOffline && state.intenseId != 0 && state.intenseOn != 0 &&
					  (state.intenseModes == 'p' || state.intenseModes == 'P'), 0);
	// The ROI toggle is only for subseries 'A', and its top and height only while ROI is on.
	// Strobe is only for subseries 'C'.
	if(is1412Series) {
	    on_roiMode.setActive(isChannelOpenOrOffline && state.isSubseries == 'A', 0);
	    ni_roiTop.setActive(isChannelOpenOrOffline && state.roiMode != 0, 0);
	    ni_roiHeight.setActive(isChannelOpenOrOffline && state.roiMode != 0, 0);
            lst_strobeMode.setActive(isChannelOpenOrOffline && state.isSubseries == 'C', 0);
	}
	// Ultra-long inputs depend only on the connection, not on the current mode.
	if(ni_ultralongexp != null) {
	    ni_ultralongexp.setActive((isChannelOpenOrOffline), 0);
	    ni_ultralongexpN[0].setActive((isChannelOpenOrOffline), 0);
	    ni_ultralongexpN[1].setActive((isChannelOpenOrOffline), 0);
	    ni_ultralongexpN[2].setActive((isChannelOpenOrOffline), 0);
	    ni_ultralongexpN[3].setActive((isChannelOpenOrOffline), 0);
	}

        //invisible stuff
        try {  //getCurrentCardName() might throw an exception
          // The exposure box is visible on every card except Port.
          flp_panexp.setFlip(!card.getCurrentCardName().equals("Port"));
        } catch(IllegalArgumentException err) {}

	super.setMuiDisable(state);
    }
  
  //---------------------------------
  //get MUI input
  //---------------------------------
    @Override
    protected void getMuiInput(CameraState state1, Object changed) {
	// Copies widget values into the state. Mode, per-color values and the other fields read every
	// time are always in step with the widgets. The common exposure, gain, offset and intensifier
	// values are read only when changed is null or is that exact widget, compared by reference.
	DVC1300State state = (DVC1300State)state1;
	//these are always kept up to date:
	state.camMode = lst_expmode.getTheVar().get();
	// Per-color exposures are read every time, so values changed elsewhere, for example by the
	// per-color copy in setMuiConstraints, reach the state even when changed names another input.
	state.frameexposureN[0] = ((RefDbl)ni_frameexposureN[0].getTheVar()).get();
	state.frameexposureN[1] = ((RefDbl)ni_frameexposureN[1].getTheVar()).get();
	state.frameexposureN[2] = ((RefDbl)ni_frameexposureN[2].getTheVar()).get();
	state.frameexposureN[3] = ((RefDbl)ni_frameexposureN[3].getTheVar()).get();
	state.shutterN[0] = ((RefDbl)ni_shutterN[0].getTheVar()).get();
	state.shutterN[1] = ((RefDbl)ni_shutterN[1].getTheVar()).get();
	state.shutterN[2] = ((RefDbl)ni_shutterN[2].getTheVar()).get();
	state.shutterN[3] = ((RefDbl)ni_shutterN[3].getTheVar()).get();
	//these are read only when changed (or on a full refresh)
	if(changed == null || changed == lst_bin) {
	    state.binning = lst_bin.getTheVar().get();
	}
	if(changed == null || changed == ni_gain) {
	    state.gain = ((RefDbl)ni_gain.getTheVar()).get();
	}
	if(changed == null || changed == ni_offset) {
	    state.offset = ((RefDbl)ni_offset.getTheVar()).get();
	}
	if(changed == null || changed == ni_shutter) {
	    state.shutter = ((RefDbl)ni_shutter.getTheVar()).get();
	}
	if(changed == null || changed == ni_frameexposure) {
	    state.frameexposure = ((RefDbl)ni_frameexposure.getTheVar()).get();
	}
	if(changed == null || changed == ni_intensePulseDuration) {
	    state.intensePulseDuration = ((RefDbl)ni_intensePulseDuration.getTheVar()).get();
	}
	if(changed == null || changed == ni_intensePulseDelay) {
	    state.intensePulseDelay = ((RefDbl)ni_intensePulseDelay.getTheVar()).get();
	}
	if(changed == null || changed == ni_intenseGain) {
	    state.intenseGain = ((RefDbl)ni_intenseGain.getTheVar()).get();
	}
	// Optional inputs are read only when they exist, so on a 1300 the slowscan and strobe fields
	// keep whatever the state already held.
	if(lst_slowscan != null) {
	  if(changed == null || changed == lst_slowscan) {
	    state.slowscan = lst_slowscan.getTheVar().get();
	  }
	}
	if(lst_strobeMode != null) {
	  if(changed == null || changed == lst_strobeMode) {
	    state.strobeMode = lst_strobeMode.getTheVar().get();
	  }
	}
	if(ni_ultralongexp != null) {
	  if(changed == null || changed == ni_ultralongexp) {
	    state.ultralongexposure = ((RefDbl)ni_ultralongexp.getTheVar()).get();
	  }
	}
	//everything else is always kept up to date
	state.gainN[0] = ((RefDbl)ni_gainN[0].getTheVar()).get();
	state.gainN[1] = ((RefDbl)ni_gainN[1].getTheVar()).get();
	state.gainN[2] = ((RefDbl)ni_gainN[2].getTheVar()).get();
	state.gainN[3] = ((RefDbl)ni_gainN[3].getTheVar()).get();
	state.pulsedLowPeriod = ((RefDbl)ni_til.getTheVar()).get();
	state.pulsedHighPeriod = ((RefDbl)ni_tih.getTheVar()).get();
        // Intensifier on/off and mode are read on every call; setStateConstraints relies on both
        // being current when it checks the mode against camMode.
        state.intenseOn = on_intenseOn.getTheVar().get();
	state.intenseModes = lst_intenseModes.getTheVar().get();
	// ROI fields are copied only on a 1412; elsewhere roiMode keeps its earlier value, which the
	// frame-rate and shutter helpers read.
	if(on_roiMode != null) {
	    state.roiMode = on_roiMode.getTheVar().get();
	    state.roiTop = ((RefInt)ni_roiTop.getTheVar()).get();
	    state.roiHeight = ((RefInt)ni_roiHeight.getTheVar()).get();
	}
	// Wheel position and per-color toggle are read on every call; setMuiConstraints and upload use
	// them to choose the array slot.
	state.wheelPosition = dox_wheelPosition.getTheVar().get();
	state.wheelGainExp = on_wheelGainExp.getTheVar().get();
	state.wheelSpeed = ((RefDbl)ni_wheelSpeed.getTheVar()).get();
	if(ni_ultralongexp != null) {
	    state.ultralongexposureN[0] = ((RefDbl)ni_ultralongexpN[0].getTheVar()).get();
	    state.ultralongexposureN[1] = ((RefDbl)ni_ultralongexpN[1].getTheVar()).get();
	    state.ultralongexposureN[2] = ((RefDbl)ni_ultralongexpN[2].getTheVar()).get();
	    state.ultralongexposureN[3] = ((RefDbl)ni_ultralongexpN[3].getTheVar()).get();
	}
	// The base class receives the same changed argument after the state is filled in.
	super.getMuiInput(state, changed);
    }

  //-------------------------
  //SetMuiInputFields (Camera -> Mui)
  // set fields in menu to new State
  //-------------------------
  @Override
  protected void setMuiInput(CameraState state1) {
      // Pushes every state field into its widget, the reverse of getMuiInput, without checking
      // which changed. It skips inputs this series did not create.
      DVC1300State state = (DVC1300State)state1;
    // Identity values are loaded here, so they appear after camDownloadID has filled the state.
    ni_wheelId.updateVar(state.wheelId);
    ni_intenseId.updateVar(state.intenseId);
    txt_id.updateVar(state.id);
    txt_model.updateVar(state.model);
    lst_expmode.updateVar(state.camMode);
    lst_bin.updateVar(state.binning);
    if(lst_slowscan != null) {
      lst_slowscan.updateVar(state.slowscan);
    }
    if(lst_strobeMode != null) {
      lst_strobeMode.updateVar(state.strobeMode);
    }
    ni_frameexposure.updateVar(state.frameexposure);
    ni_frameexposureN[0].updateVar(state.frameexposureN[0]);
    ni_frameexposureN[1].updateVar(state.frameexposureN[1]);
    ni_frameexposureN[2].updateVar(state.frameexposureN[2]);
    ni_frameexposureN[3].updateVar(state.frameexposureN[3]);
    ni_shutter.updateVar(state.shutter);
    ni_shutterN[0].updateVar(state.shutterN[0]);
    ni_shutterN[1].updateVar(state.shutterN[1]);
    ni_shutterN[2].updateVar(state.shutterN[2]);
    ni_shutterN[3].updateVar(state.shutterN[3]);
    ni_gain.updateVar(state.gain);
    ni_gainN[0].updateVar(state.gainN[0]);
    ni_gainN[1].updateVar(state.gainN[1]);
    ni_gainN[2].updateVar(state.gainN[2]);
    ni_gainN[3].updateVar(state.gainN[3]);
    ni_offset.updateVar(state.offset);
    ni_til.updateVar(state.pulsedLowPeriod);
    ni_tih.updateVar(state.pulsedHighPeriod);
    on_intenseOn.updateVar(state.intenseOn);
    lst_intenseModes.updateVar(state.intenseModes);
    ni_intenseGain.updateVar(state.intenseGain);
    ni_intensePulseDelay.updateVar(state.intensePulseDelay);
    ni_intensePulseDuration.updateVar(state.intensePulseDuration);
    if(on_roiMode != null) {
      on_roiMode.updateVar(state.roiMode);
      ni_roiTop.updateVar(state.roiTop);
      ni_roiHeight.updateVar(state.roiHeight);
    }
    dox_wheelPosition.updateVar(state.wheelPosition);
    on_wheelGainExp.updateVar(state.wheelGainExp);
    ni_wheelSpeed.updateVar(state.wheelSpeed);
    if(ni_ultralongexp != null) {
      ni_ultralongexp.updateVar(state.ultralongexposure);
      ni_ultralongexpN[0].updateVar(state.ultralongexposureN[0]);
      ni_ultralongexpN[1].updateVar(state.ultralongexposureN[1]);
      ni_ultralongexpN[2].updateVar(state.ultralongexposureN[2]);
      ni_ultralongexpN[3].updateVar(state.ultralongexposureN[3]);
    }
    // The base class updates its own widgets after these fields.
    super.setMuiInput(state);
  }

    //-------------------------
    //Setup State Constraints
    //-------------------------
    @Override
    protected void setStateConstraints(Object changed, CameraState state1) {
	// Makes the state consistent after an edit. It keeps the intensifier and camera mode
	// compatible, snaps gain, offset and exposures to device steps, resolves clashes between
	// binning, slowscan and ROI, and clamps ROI and pulse duration. It has no call to the base
	// class.
	DVC1300State state = (DVC1300State)state1;
	//intensifierOn requires integration camMode
	if(changed == null || changed.equals(lst_intenseModes) || changed.equals(on_intenseOn)) {
	    // Turning the intensifier on, or changing its mode, moves the camera to NOR when it is in
	    // a mode other than NOR, NFR or ULT.
	    if(state.intenseOn != 0 &&
	       state.camMode != IntX.CCC('N','O','R') && state.camMode != IntX.CCC('N','F','R') && state.camMode != IntX.CCC('U','L','T')) {
		state.camMode = IntX.CCC('N','O','R');
	    }
	}

	//camMode requires intensifierOn off
	if(changed == null || changed.equals(lst_expmode)) {
	    // Choosing a camera mode other than NOR, NFR or ULT turns the intensifier off instead.
	    // Which setting wins depends on which input changed.
	    if(state.camMode != IntX.CCC('N','O','R') && state.camMode != IntX.CCC('N','F','R') && state.camMode != IntX.CCC('U','L','T')) {
		state.intenseOn = 0;
	    }
	}
	
	if(changed != null && changed.equals(ni_offset)) {

	}
	if(changed != null && changed.equals(ni_gain)) {

	}
	if(changed == null || changed.equals(ni_offset)) {
	    // Offset is converted to the nearest device code and back, so the stored value is exactly
	    // representable, and the widget shows the snapped value.
	    state.offset = offsetInterpolation(IntX.round(offsetInterpolation1(state.offset)));
	    ni_offset.updateVar(state.offset);
	}
	if(changed == null || changed.equals(ni_gain) || changed.equals(ni_gainN[0]) || changed.equals(ni_gainN[1]) || changed.equals(ni_gainN[2]) || changed.equals(ni_gainN[3])) {
	    // All five gain values are snapped at once, whichever of them changed, so a
	    // common/per-color switch never uploads a value between device codes.
	    state.gain = gainInterpolation(IntX.round(gainInterpolation1(state.gain)));
	    state.gainN[0] = gainInterpolation(IntX.round(gainInterpolation1(state.gainN[0])));
	    state.gainN[1] = gainInterpolation(IntX.round(gainInterpolation1(state.gainN[1])));
	    state.gainN[2] = gainInterpolation(IntX.round(gainInterpolation1(state.gainN[2])));
	    state.gainN[3] = gainInterpolation(IntX.round(gainInterpolation1(state.gainN[3])));
	    ni_gain.updateVar(state.gain);
	    ni_gainN[0].updateVar(state.gainN[0]);
	    ni_gainN[1].updateVar(state.gainN[1]);
	    ni_gainN[2].updateVar(state.gainN[2]);
	    ni_gainN[3].updateVar(state.gainN[3]);
	}
	
	if(changed == null || 
	   changed.equals(ni_frameexposure) || 
	   changed.equals(ni_frameexposureN[0]) || 
	   changed.equals(ni_frameexposureN[1]) || 
	   changed.equals(ni_frameexposureN[2]) || 
	   changed.equals(ni_frameexposureN[3])) {
	    // Frame exposures are rounded to whole frame periods. For example, on a 1300 at 12 fps the
	    // period is 83.33, so 200 becomes round(2.4) x 83.33 = 166.67.
	    double frameRate = infoFrameRate(state);
	    state.frameexposure = (1000/frameRate)*(IntX.round(state.frameexposure/(1000/frameRate)));
	    state.frameexposureN[0] = (1000/frameRate)*(IntX.round(state.frameexposureN[0]/(1000/frameRate)));
	    state.frameexposureN[1] = (1000/frameRate)*(IntX.round(state.frameexposureN[1]/(1000/frameRate)));
	    state.frameexposureN[2] = (1000/frameRate)*(IntX.round(state.frameexposureN[2]/(1000/frameRate)));
	    state.frameexposureN[3] = (1000/frameRate)*(IntX.round(state.frameexposureN[3]/(1000/frameRate)));
	    ni_frameexposure.updateVar(state.frameexposure);
	    ni_frameexposureN[0].updateVar(state.frameexposureN[0]);
	    ni_frameexposureN[1].updateVar(state.frameexposureN[1]);
	    ni_frameexposureN[2].updateVar(state.frameexposureN[2]);
	    ni_frameexposureN[3].updateVar(state.frameexposureN[3]);
	}
	
	if(changed == null || 
	   changed.equals(ni_shutter) || 
	   changed.equals(ni_shutterN[0]) || 
	   changed.equals(ni_shutterN[1]) || 
	   changed.equals(ni_shutterN[2]) || 
	   changed.equals(ni_shutterN[3])) {
	    // On the 1300 the shutter unit grows to 4 line periods above 0xFF lines (255 x 0.0798 =
	    // 20.35). For example, 30 becomes round(30/0.3192) = 94 units, which is 30.006. Below that
	    // threshold a single line period is used.
	    double lp = infoLinePeriod(state);
	    int oo;
	    if(is1300Series) {
		if(state.shutter > 0xff*infoLinePeriod(state)) {
		    oo = 4;
		} else {
		    oo = 1;
		}
	    }
	    if (is1312Series || is1412Series) {
		oo = 1;
	    }
	    //round to whole shutter units
	    state.shutter = infoShutterUnits(state, state.shutter)*lp*IntX.round(state.shutter/(infoShutterUnits(state, state.shutter)*lp));
	    state.shutterN[0] = infoShutterUnits(state, state.shutterN[0])*lp*IntX.round(state.shutterN[0]/(infoShutterUnits(state, state.shutterN[0])*lp));
	    //restore rounded state values into UIs
	    ni_shutter.updateVar(state.shutter);
	    ni_shutterN[0].updateVar(state.shutterN[0]);
	    ni_shutterN[1].updateVar(state.shutterN[1]);
	    ni_shutterN[2].updateVar(state.shutterN[2]);
	    ni_shutterN[3].updateVar(state.shutterN[3]);
	}

	//bin screws with slowscan
	if((changed == null || changed.equals(lst_bin)) && (state.binning != 0x0101 && state.slowscan != 1)) {
	    // A binning other than 1x1 resets slowscan to normal; a slowscan change while binned
	    // resets binning to 1x1, so binning and slowscan are never both active.
	    state.slowscan = 1;
	}
	if((changed == null || changed.equals(lst_slowscan)) && (state.binning != 0x0101 && state.slowscan != 1)) {
	    state.binning = 0x0101;
	}

	//bin screws with roiMode
	if((changed == null || changed.equals(lst_bin)) && (state.binning != 0x0101 && state.roiMode != 0)) {
	    // ROI follows the same rule as slowscan: binning clears ROI, and enabling ROI forces 1x1
	    // binning.
	    state.roiMode = 0;
	}
	if((changed == null || changed.equals(on_roiMode)) && (state.binning != 0x0101 && state.roiMode != 0)) {
	    state.binning = 0x0101;
	}

	//ROI inputs
	int maxHeight = infoMaxHeight(state);
	infoMaxWidth(state);
	// When top and height together pass the sensor height, the field the user did not edit gives
	// way. For example, with a maximum of 1040 and height 520, setting top to 600 makes height
	// 440. Setting height to 800 with top at 600 moves top to 240.
	if(changed == ni_roiTop && state.roiTop+state.roiHeight > maxHeight) {
	    state.roiHeight = maxHeight-(state.roiTop);
	}
	if(changed == ni_roiHeight && state.roiTop+state.roiHeight > maxHeight) {
	    state.roiTop = maxHeight-(state.roiHeight);
	}
	// After the edit-specific fix, height is raised to at least 8 and top pulled back so the
	// window fits. Both are then floored to multiples of 8, which can only shrink the sum.
	state.roiHeight = Math.max(8, state.roiHeight);
	if(state.roiTop+state.roiHeight > maxHeight) {
	    state.roiTop = maxHeight-(state.roiHeight);
	}
	state.roiTop = 8*(state.roiTop/8);
	state.roiHeight = 8*(state.roiHeight/8);

	//alter pulsedDuration range depending upon intensifier
	if(changed == null || 
	   changed.equals(lst_intenseModes) || changed.equals(lst_bin) || changed.equals(lst_slowscan) || 
	   changed.equals(on_roiMode) || changed.equals(ni_roiTop) || changed.equals(ni_roiHeight)) {
	    // Pulse duration is clamped to the same limits setMuiConstraints computes for each mode.
	    // The constraints are set there, and only the stored value is fixed here.
	    if(state.intenseModes == 'p') {
		int maxClicks = infoMaxPONIPOClicks(state);
		double incr = infoPONIPOUnits(state);
		state.intensePulseDuration = Math.max(incr, Math.min(incr*maxClicks, state.intensePulseDuration));
	    } else if(state.intenseModes == 'P') {
		double incr = infoSONIPOUnits(state);
		state.intensePulseDuration = Math.max(incr, Math.min(incr*4095, state.intensePulseDuration));
	    }
	}
    }

    //---------------------------------
    //Camera Close
    //---------------------------------
  @Override
  protected void camClose(OutputStream xmPort, CameraState state1, boolean updateStateWhenDone) throws SerialControlException {
    // Before the base close, a fitted intensifier is switched off. The command goes out only on
    // serial, but the state is marked off on either link.
    DVC1300State state = (DVC1300State)state1;
    try {
      if(state.intenseId == 1) {
	if(isSerial) {
	  xmtSerial(xmPort, "IMD IOF");
	}
	state.intenseOn = 0;
      }
    } catch(SerialControlException err) {}
    // Errors from the IOF command are dropped, so the base close always runs.
    super.camClose(xmPort, state, updateStateWhenDone);
  }
  
  //--------------------------------
  //Reset Camera
  //--------------------------------
    @Override
    protected void camReset(boolean hard) throws SerialControlException {
	// On serial, sends RST with a fixed 1000 wait through xmtSerial1 directly, so every failure,
	// even a serious one, is dropped before the base reset.
	if(isSerial) {
	    try {
		xmtSerial1(null, "RST", 1000);
	    } catch(SerialControlException err) {}
	}
	super.camReset(hard);
    }

  //--------------------------------
  //Upload a raw command stream, one command per line
  //--------------------------------
  @Override
  protected boolean camUploadDataStream(byte[] data) throws SerialControlException {
    // Sends a raw text stream one command per CR-separated piece, each through xmtSerial, so each
    // piece waits for its own reply. FireWire ignores the data and reports success.
    if(isSerial) {
      String rest = new String(data);
      // Text after the last CR is sent as a final command. A stream ending in CR stops when
      // nothing is left. Two CRs in a row send an empty command.
      while(rest.length() > 0) {
	int cr = rest.indexOf('\r');
	if(cr < 0) {
	  xmtSerial(null, rest);
	  return(true);
	}
	xmtSerial(null, rest.substring(0, cr));
	rest = rest.substring(cr+1);
      }
    }
    return(true);
  }
  
  //--------------------------------
  //Upload state
  //--------------------------------
  @Override
  protected int camUploadState(OutputStream xmPort, CameraState state, CameraState oldstate) throws SerialControlException {
    // The serial and FireWire encoders receive the arguments passed in. The base class call then
    // uses the instance fields state and deltastate.
    if(isSerial) {
      camUploadStateSerial(xmPort, state, oldstate);
    }
    if(isFireWire) {
      camUploadStateFW(xmPort, state, oldstate);
    }
    return(super.camUploadState(xmPort, this.state, this.deltastate));
  }

  /**
   * Sends a serial command group only when deltastate is null or a field feeding that group
   * differs. Order matters: gain, offset, binning and slowscan, ROI, mode and exposure,
   * intensifier, wheel, strobe. For example, mode commands are sent after binning because the
   * exposure counts depend on the line period and frame rate it sets.
   */
  private void camUploadStateSerial(OutputStream xmPort, CameraState state1, CameraState deltastate1) throws SerialControlException {
      DVC1300State state = (DVC1300State)state1;
      DVC1300State deltastate = (DVC1300State)deltastate1;
    //gain
    if(deltastate == null || state.gain != deltastate.gain ||
       state.gainN[0] != deltastate.gainN[0] || 
       state.gainN[1] != deltastate.gainN[1] || 
       state.gainN[2] != deltastate.gainN[2] || 
       state.gainN[3] != deltastate.gainN[3] || 
       state.wheelGainExp != deltastate.wheelGainExp || state.wheelPosition != deltastate.wheelPosition) {
	// Changing the wheel position or the per-color toggle resends gain, because the value actually
	// sent can come from a different slot.
	double gain = state.gain;
	try {
	    // A wheel position outside 1 to 4 gives a bad index. The exception is caught and the
	    // common gain is sent instead.
	    if(state.wheelGainExp == 1) {
		gain = state.gainN[state.wheelPosition-1];
	    }
	} catch(ArrayIndexOutOfBoundsException err) {}
	      // The same dB-to-code conversion as the slider ticks. The flag then decides the hex
	      // width: 2 digits for the 155-code range, 3 for the other two.
	      int binaryGain = IntX.round(gainInterpolation1(gain));
	if(state.isGain_82_226_0_9A) {
	    xmtSerial(xmPort, "GAI "+IntX.toUpperCaseHex(binaryGain, 2));
	}
	if(state.isGain_88_224_0_298) {
	    xmtSerial(xmPort, "GAI "+IntX.toUpperCaseHex(binaryGain, 3));
	}
	if(state.isGain_53_362_0_3FF) {
	    xmtSerial(xmPort, "GAI "+IntX.toUpperCaseHex(binaryGain, 3));
	}
    }
    //offset
    if(deltastate == null || state.offset != deltastate.offset) {
      // The offset code width depends on the range: the 16-code range uses one hex digit, the
      // others two.
      int binaryOffset = IntX.round(offsetInterpolation1(state.offset));
      if(state.isOffset_15_32_9A || 
	 state.isOffset_75_40_0_9A) {
	xmtSerial(xmPort, "OFS "+IntX.toUpperCaseHex(binaryOffset, 2));
      }
      if(state.isOffset_00_60_0_F) {
	xmtSerial(xmPort, "OFS "+IntX.toUpperCaseHex(binaryOffset, 1));
      }
      if(state.isOffset_00_625_0_FF) {
	xmtSerial(xmPort, "OFS "+IntX.toUpperCaseHex(binaryOffset, 2));
      }
    }
    //binning for 1300
    if(is1300Series && (deltastate == null || state.binning != deltastate.binning)) {
      // The 1300 has no BIN command; its two binnings are selected by sending FRM with 12 for 1x1
      // and 24 otherwise, matching the frame rates in infoFrameRate.
      xmtSerial(xmPort, "FRM "+IntX.toUpperCaseHex((state.binning == 0x0101) ? 12:24, 2));
    }
    //binning & slowscan for 1312 and 1412
    if((is1312Series || is1412Series) && (deltastate == null || state.binning != deltastate.binning || state.slowscan != deltastate.slowscan)) {
      // Each factor is sent as an ASCII digit by adding 0x30. For example, binning 0x0102 gives
      // "BIN 21" (low byte first), and slowscan 4 gives "SLW 04". camDownloadStateSerial decodes
      // the same layout.
      byte[] bin = {(byte)0x30, (byte)(state.slowscan + 0x30)};
      byte[] bout = {(byte)((state.binning & 0xFF) + 0x30), (byte)((state.binning >> 8) + 0x30)};
      // Returning to normal speed sends SLW before BIN; any slower speed sends BIN first.
      if (state.slowscan == 1) {
	//divide by 1 (no slowscan)
	xmtSerial(xmPort, "SLW " + new String(bin));
	xmtSerial(xmPort, "BIN " + new String(bout));
      } else {
	xmtSerial(xmPort, "BIN " + new String(bout));
	xmtSerial(xmPort, "SLW " + new String(bin));
      }
    }
    //ROI for 1412 subseries A
    if(is1412Series && state.isSubseries == 'A' && (deltastate == null || state.roiMode != deltastate.roiMode || state.roiTop != deltastate.roiTop || state.roiHeight != deltastate.roiHeight)) {
	// ROI commands go only to a 1412 of subseries 'A'. With ROI off only "ROI 0" is sent and the
	// old window is left alone.
	xmtSerial(xmPort, "ROI "+(state.roiMode == 1 ? "1":"0"));
	if(state.roiMode == 1) {
	    //bottom = 1040 - (top + height)
	    xmtSerial(xmPort, "TPY "+IntX.toUpperCaseHex(1040-(state.roiTop+state.roiHeight), 3));
	    // BTY is half the distance from the window top to the 1040-line edge. For example, top 0
	    // and height 520 give TPY 520 and BTY 520, and the download inverts both.
	    xmtSerial(xmPort, "BTY "+IntX.toUpperCaseHex((1040-(state.roiTop))/2, 3));
	}
      }
    //... and the biggie!
    if(deltastate == null || state.camMode != deltastate.camMode || state.pulsedLowPeriod != deltastate.pulsedLowPeriod || state.pulsedHighPeriod != deltastate.pulsedHighPeriod || state.frameexposure != deltastate.frameexposure ||
       state.frameexposureN[0] != deltastate.frameexposureN[0] || state.frameexposureN[1] != deltastate.frameexposureN[1] || state.frameexposureN[2] != deltastate.frameexposureN[2] || state.frameexposureN[3] != deltastate.frameexposureN[3] ||
       state.ultralongexposure != deltastate.ultralongexposure || 
       state.ultralongexposureN[0] != deltastate.ultralongexposureN[0] || state.ultralongexposureN[1] != deltastate.ultralongexposureN[1] || state.ultralongexposureN[2] != deltastate.ultralongexposureN[2] || state.ultralongexposureN[3] != deltastate.ultralongexposureN[3] ||
       state.shutter != deltastate.shutter ||
       state.shutterN[0] != deltastate.shutterN[0] || state.shutterN[1] != deltastate.shutterN[1] || state.shutterN[2] != deltastate.shutterN[2] || state.shutterN[3] != deltastate.shutterN[3] ||
       state.binning != deltastate.binning || state.slowscan != deltastate.slowscan || state.roiMode != deltastate.roiMode || state.roiTop != deltastate.roiTop || state.roiHeight != deltastate.roiHeight || 
       state.wheelGainExp != deltastate.wheelGainExp || state.wheelPosition != deltastate.wheelPosition) {
      // The three exposures are chosen per color together. If the wheel index is bad, the first
      // lookup throws before any is replaced, so all three keep their common values.
      double frameexposure = state.frameexposure;
      double shutter = state.shutter;
      double ultralongexposure = state.ultralongexposure;
      try {
      if(state.wheelGainExp == 1) {
	shutter = state.shutterN[state.wheelPosition-1];
	frameexposure = state.frameexposureN[state.wheelPosition-1];
	ultralongexposure = state.ultralongexposureN[state.wheelPosition-1];
      }
      } catch(ArrayIndexOutOfBoundsException err) {}

      // oom starts at 1 and changes only in the 1300 shutter branch below.
      int oom = 1; //shutter units (1300 uses 4 for long shutter)

      if(state.camMode == IntX.CCC('N','R','R')) {
	xmtSerial(xmPort, "MDE NRR");
      }
      if(state.camMode == IntX.CCC('N','O','R')) { 
	xmtSerial(xmPort, "MDE NOR");
      }
      if(state.camMode == IntX.CCC('N','F','R')) {
	xmtSerial(xmPort, "MDE NFR");
	if (is1300Series) {
	  // The 1300 sends the frame count directly; 1312/1412 send one less, in three hex digits. For
	  // example, 168.6 on a 1312 at 1x1 is 2 periods, sent as 1, and the download adds 1 back.
	  xmtSerial(xmPort, "EXP "+IntX.toUpperCaseHex(IntX.round(frameexposure/(1000/infoFrameRate(state))), 2));
	}
	if (is1312Series || is1412Series) {
	  xmtSerial(xmPort, "EXP "+IntX.toUpperCaseHex(IntX.round(frameexposure/(1000/infoFrameRate(state)))-1, 3));
	}
      }
      if (state.camMode == IntX.CCC('H','N','.') || state.camMode == IntX.CCC('H','D','.')) {
	if (is1300Series) {
	  // The 1300 mode suffix follows the shutter length: up to 0xFF line periods sends HNL or HDL
	  // with 1-line units, above it HNH or HDH with 4-line units. For example, a shutter of 40
	  // becomes round(40/0.3192) = 125.
	  if(shutter > 0xff*infoLinePeriod(state)) {
	    oom = 4; //1300 long shutter
	  } else {
	    oom = 1; //1300 short shutter
	  }
	  if(state.camMode == IntX.CCC('H','N','.')) {
	    xmtSerial(xmPort, "MDE HN"+((oom == 1) ? "L":"H"));
	  } else {
	    xmtSerial(xmPort, "MDE HD"+((oom == 1) ? "L":"H"));
	  }
	  xmtSerial(xmPort, "EXP "+IntX.toUpperCaseHex(IntX.round(shutter/(oom*infoLinePeriod(state))), 2));
	}
	// 1312/1412 always use the L variant and 1-line units. With ROI on, the count comes from
	// exp1412, because lines outside the window read at a different speed.
	if (is1312Series || is1412Series) {
	  if(state.camMode == IntX.CCC('H','N','.')) {
	    xmtSerial(xmPort, "MDE HNL");
	  } else {
	    xmtSerial(xmPort, "MDE HDL");
	  }
	  if(state.roiMode == 0) {
	      xmtSerial(xmPort, "EXP "+IntX.toUpperCaseHex(IntX.round(shutter/infoLinePeriod(state)), 3));
	  } else {
	      xmtSerial(xmPort, "EXP "+IntX.toUpperCaseHex(exp1412(state, shutter), 3)); //1412
	  }
	}
      }
      // HDO is sent here with its exposure; the HDO check further down sends the mode command a
      // second time on 1312/1412 and only the mode command on a 1300.
      if(state.camMode == IntX.CCC('H','D','O') && (is1312Series || is1412Series)) {
	xmtSerial(xmPort, "MDE HDO");
	if(state.roiMode == 0) {
	    xmtSerial(xmPort, "EXP "+IntX.toUpperCaseHex(IntX.round(shutter/infoLinePeriod(state)), 3));
	} else {
	    xmtSerial(xmPort, "EXP "+IntX.toUpperCaseHex(exp1412(state, shutter), 3));
	}
      }
      if (state.camMode == IntX.CCC('P','D','P')) {
	xmtSerial(xmPort, "MDE PDP");
	// Periods are sent as whole multiples of 50, truncated by the int cast, in two hex digits; for
	// example 500 sends 10.
	xmtSerial(xmPort, "TIL "+IntX.toUpperCaseHex((int)(state.pulsedLowPeriod/50), 2));
	xmtSerial(xmPort, "TIH "+IntX.toUpperCaseHex((int)(state.pulsedHighPeriod/50), 2));
      }
      // For one-shot PDI the low and high periods are sent before the mode command, the reverse of
      // the PDP order above.
      if(state.camMode == IntX.CCC('P','D','I')) { 
	xmtSerial(xmPort, "TIL "+IntX.toUpperCaseHex((int)(state.pulsedLowPeriod/50), 2));
	xmtSerial(xmPort, "TIH "+IntX.toUpperCaseHex((int)(state.pulsedHighPeriod/50), 2));
	  xmtSerial(xmPort, "MDE PDI");
      }
      if(state.camMode == IntX.CCC('P','D','X')) {
	xmtSerial(xmPort, "MDE PDX");
      }
      if(state.camMode == IntX.CCC('H','D','O')) {
	xmtSerial(xmPort, "MDE HDO");
      }
      if(state.camMode == IntX.CCC('U','L','T')) {
	xmtSerial(xmPort, "MDE ULT");
	// The ultra-long count is in units of 120 frame periods, minus one. For example, 30349 on a
	// 1312 at 1x1 is 3 units, sent as 2.
	xmtSerial(xmPort, "EXP "+IntX.toUpperCaseHex(IntX.round(ultralongexposure/(120000/infoFrameRate(state)))-1, 3));
      }
    }
    //intense
    if((deltastate == null || 
	state.intenseOn != deltastate.intenseOn || 
	state.intenseModes != deltastate.intenseModes || 
	state.intenseGain != deltastate.intenseGain || 
	state.intensePulseDuration != deltastate.intensePulseDuration || 
	state.intensePulseDelay != deltastate.intensePulseDelay ||
        state.binning != deltastate.binning || state.slowscan != deltastate.slowscan) && state.intenseId == 1) {
      // The intensifier group runs only for a fitted unit (id 1). Binning and slowscan changes are
      // included because pulse and delay units follow the pixel clock.
      if(state.intenseOn == 0) {
	xmtSerial(xmPort, "IMD IOF");
      } else {
	// The mode command and the delay go out together when on/off, mode, delay or clock settings
	// change; gain mode ('g') and external mode ('X') send no delay.
	if(deltastate == null || 
	   state.intenseOn != deltastate.intenseOn || 
	   state.intenseModes != deltastate.intenseModes || 
	   state.intensePulseDelay != deltastate.intensePulseDelay ||
	   state.binning != deltastate.binning || state.slowscan != deltastate.slowscan) {
	  switch(state.intenseModes) {
	  case 'g':
	    xmtSerial(xmPort, "IMD ION");
	    break;
	  case 'X':
	    xmtSerial(xmPort, "IMD PEX");
	    break;
	  case 'p':
	    xmtSerial(xmPort, "IMD PON");
	    xmtSerial(xmPort, "IPD "+IntX.toUpperCaseHex(IntX.round(state.intensePulseDelay/infoIPDUnits(state)), 2));
	    break;
            case 'P':
	    xmtSerial(xmPort, "IMD SON");
	    xmtSerial(xmPort, "IPD "+IntX.toUpperCaseHex(IntX.round(state.intensePulseDelay/infoIPDUnits(state)), 2));
	    break;
	  }
	}
	// Duration is converted with the unit of the active pulse mode: 500 clocks for 'p' and one
	// clock for 'P'. Other modes send nothing.
	if(deltastate == null || 
	   state.intenseOn != deltastate.intenseOn || 
	   state.intenseModes != deltastate.intenseModes || 
	   state.intensePulseDuration != deltastate.intensePulseDuration ||
	   state.binning != deltastate.binning || state.slowscan != deltastate.slowscan) {
	  switch(state.intenseModes) {
	  case 'p':
	    xmtSerial(xmPort, "IPO "+IntX.toUpperCaseHex(IntX.round(state.intensePulseDuration/infoPONIPOUnits(state)), 3));
	    break;
            case 'P':
	    xmtSerial(xmPort, "IPO "+IntX.toUpperCaseHex(IntX.round(state.intensePulseDuration/infoSONIPOUnits(state)), 3));
	    break;
	  default: //do nothing
	  }
	}
	if(deltastate == null || state.intenseOn != deltastate.intenseOn || state.intenseGain != deltastate.intenseGain) {
	  // Intensifier gain 1000 to 80000 is mapped onto the 0 to 0xFF range and sent in two hex
	  // digits. The download maps the other way with the same endpoints.
	  xmtSerial(xmPort, "IGN "+IntX.toUpperCaseHex(IntX.round(MathX.interpolateYtoX(state.intenseGain, 0, 0xff, 1000, 80000)), 2));
	}
      }
    }
    //wheel
    if(state.wheelId != 0) {
      if(deltastate == null || state.wheelSpeed != deltastate.wheelSpeed) {
	// Wheel speed 0.1 to 12.7 is mapped onto counts 1 to 0x7F.
	xmtSerial(xmPort, "CWT "+IntX.toUpperCaseHex(IntX.round(MathX.interpolateYtoX(state.wheelSpeed, 1, 0x7F, 0.1, 12.7)), 2));
      }
      if(deltastate == null || state.wheelPosition != deltastate.wheelPosition) {
	  // Moving the wheel waits at least 2000 for the OK reply instead of the normal state.timeout.
	  xmtSerial(xmPort, "CWP "+IntX.toUpperCaseHex(state.wheelPosition, 1), Math.max(state.timeout, 2000));  //time-out is longer, waits for wheel move
      }
    }
    //strobe mode
    if(is1412Series && state.isSubseries == 'C') {
      // Strobe uses one command per mode with no argument: EST for 0, FSH for 'h', FSL for 'l'.
      // Any other value sends nothing.
      if(deltastate == null || state.strobeMode != deltastate.strobeMode) {
	switch(state.strobeMode) {
	case(0):
	  xmtSerial(xmPort, "EST");
	  break;
	case('h'):
	  xmtSerial(xmPort, "FSH");
	  break;
	case('l'):
	  xmtSerial(xmPort, "FSL");
	  break;
	}
      }
    }
  }
  
  /**
   * The FireWire counterpart of the serial encoder. It writes numeric values to fixed ioctl codes
   * instead of text, uses only the common gain and exposures, and sends no ROI, intensifier, wheel
   * or strobe settings.
   */
  private void camUploadStateFW(OutputStream xmPort, CameraState state1, CameraState deltastate1) throws SerialControlException {
      DVC1300State state = (DVC1300State)state1;
      DVC1300State deltastate = (DVC1300State)deltastate1;
    //gain
    if(deltastate == null || state.gain != deltastate.gain) {
      // Gain and offset go as the same device codes the serial path formats as hex.
      int binaryGain = IntX.round(gainInterpolation1(state.gain));
      xmtFW(xmPort, 1296, binaryGain);
    }
    //offset
    if(deltastate == null || state.offset != deltastate.offset) {
      int binaryOffset = IntX.round(offsetInterpolation1(state.offset));
      xmtFW(xmPort, 1292, binaryOffset);
    }
    //binning and slowscan
    if((is1312Series || is1412Series) && (deltastate == null || state.binning != deltastate.binning || state.slowscan != deltastate.slowscan)) {
      // Binning and slowscan are turned into small indexes, 0 to 4 and 0 to 3. An unlisted value
      // stays 0.
      int binaryBin = 0;
      switch(state.binning) {
      case 0x0101:
	binaryBin = 0;
	break;
      case 0x0102:
	binaryBin = 1;
	break;
      case 0x0202:
	binaryBin = 2;
	break;
      case 0x0404:
	binaryBin = 3;
	break;
      case 0x0808:
	binaryBin = 4;
	break;
      }
      int binarySlowscan = 0;
      switch(state.slowscan) {
      case 1:
	binarySlowscan = 0;
	break;
      case 2:
	binarySlowscan = 1;
	break;
      case 4:
	binarySlowscan = 2;
	break;
      case 8:
	binarySlowscan = 3;
	break;
      }
      // Both indexes go in one value, binning at bit 16 and slowscan at bit 20. For example,
      // 0x0202 with slowscan 4 gives (2<<16)|(2<<20) = 0x220000.
      xmtFW(xmPort, 1312, (binaryBin<<16)|(binarySlowscan<<20));
    }
    //... and the biggie!
    if(deltastate == null || state.camMode != deltastate.camMode || state.pulsedLowPeriod != deltastate.pulsedLowPeriod || state.pulsedHighPeriod != deltastate.pulsedHighPeriod || state.frameexposure != deltastate.frameexposure ||
       state.ultralongexposure != deltastate.ultralongexposure || 
       state.shutter != deltastate.shutter || state.binning != deltastate.binning || state.slowscan != deltastate.slowscan) {

      // Mode is written as its packed IntX.CCC value to the same ioctl code in every branch.
      if(state.camMode == IntX.CCC('N','R','R')) {
	xmtFW(xmPort, 1304, IntX.CCC('N','R','R'));
      }
      if(state.camMode == IntX.CCC('N','O','R')) { 
	xmtFW(xmPort, 1304, IntX.CCC('N','O','R'));
      }
      if(state.camMode == IntX.CCC('N','F','R')) {
	xmtFW(xmPort, 1304, IntX.CCC('N','F','R'));
	if (is1300Series) {
	  xmtFW(xmPort, 1280, IntX.round(state.frameexposure/(1000/infoFrameRate(state))));
	}
	if (is1312Series || is1412Series) {
	  // Frame counts match the serial rules: exact on the 1300, minus one on 1312/1412.
	  xmtFW(xmPort, 1280, IntX.round(state.frameexposure/(1000/infoFrameRate(state)))-1);
	}
      }
      if (state.camMode == IntX.CCC('H','N','.') || state.camMode == IntX.CCC('H','D','.')) {
	// As on serial, the 1300 switches to 4-line units and the H suffix above 0xFF line periods.
	// 1312/1412 keep 1-line units, and one exposure write covers both series.
	int oom = 1; //shutter units (1300 uses 4 for long shutter)
	if (is1300Series) {
	  if(state.shutter > 0xff*infoLinePeriod(state)) {
	    oom = 4; //1300 long shutter
	  }
	  if(state.camMode == IntX.CCC('H','N','.')) {
	    xmtFW(xmPort, 1304, IntX.CCC('H','N', oom==1 ? 'L':'H'));
	  } else {
	    xmtFW(xmPort, 1304, IntX.CCC('H','D', oom==1 ? 'L':'H'));
	  }
	}
	if (is1312Series || is1412Series) {
	  if(state.camMode == IntX.CCC('H','N','.')) {
	    xmtFW(xmPort, 1304, IntX.CCC('H','N','L'));
	  } else {
	    xmtFW(xmPort, 1304, IntX.CCC('H','D','L'));
	  }
	}
	xmtFW(xmPort, 1280, IntX.round(state.shutter/(oom*infoLinePeriod(state))));
      }
      if(state.camMode == IntX.CCC('H','D','O')) {
	if (is1312Series || is1412Series) {
	  xmtFW(xmPort, 1304, IntX.CCC('H','D','O'));
	}
	// The HDO exposure uses 1-line units and is written on every series. The mode value itself is
	// written only for 1312/1412 here, and again by the HDO check below.
	xmtFW(xmPort, 1280, IntX.round(state.shutter/(1.0*infoLinePeriod(state))));
      }
      if (state.camMode == IntX.CCC('P','D','P')) {
	xmtFW(xmPort, 1304, IntX.CCC('P','D','P'));
	// Pulsed periods use the same truncated multiples of 50 as the serial TIL and TIH.
	xmtFW(xmPort, 1284, (int)(state.pulsedLowPeriod/50));
	xmtFW(xmPort, 1288, (int)(state.pulsedHighPeriod/50));
      }
      if(state.camMode == IntX.CCC('P','D','I')) { 
	xmtFW(xmPort, 1284, (int)(state.pulsedLowPeriod/50));
	xmtFW(xmPort, 1288, (int)(state.pulsedHighPeriod/50));
	  xmtFW(xmPort, 1304, IntX.CCC('P','D','I'));
      }
      if(state.camMode == IntX.CCC('P','D','X')) {
	xmtFW(xmPort, 1304, IntX.CCC('P','D','X'));
      }
      if(state.camMode == IntX.CCC('H','D','O')) {
	xmtFW(xmPort, 1304, IntX.CCC('H','D','O'));
      }
      if(state.camMode == IntX.CCC('U','L','T')) {
	xmtFW(xmPort, 1304, IntX.CCC('U','L','T'));
	// The ultra-long count is in 120-frame units, minus one, as on serial.
	xmtFW(xmPort, 1280, IntX.round(state.ultralongexposure/(120000/infoFrameRate(state)))-1);
      }
    }
  }

    //---------------------------------
    //Transmit
    //---------------------------------
    private void xmtSerial(OutputStream xmPort, String cmnd) throws SerialControlException {
	// Waits for the reply using the state's normal timeout.
	xmtSerial(xmPort, cmnd, state.timeout);
    }

    /**
     * Error codes of -15 or lower (bad reply, no reply, I/O failure) are passed up. Milder ones
     * are posted to the error log and the upload goes on.
     */
    private void xmtSerial(OutputStream xmPort, String cmnd, int timeout) throws SerialControlException {
	try {
	    xmtSerial1(xmPort, cmnd, timeout);
	} catch(SerialControlException err) {
	    //serious errors are passed on, others are only logged
	    if(err.code <= -15) throw err;
	    MuiSystem.theErrorLog.post(this, err);
	}
    }

    /**
     * Sends one command and needs a reply ending in "\rOK\r". With an output stream, only the
     * command and a CR are written, for export, and no reply is awaited.
     */
    private void xmtSerial1(OutputStream xmPort, String cmnd, int timeout) throws SerialControlException {
	//write to a stream instead of the camera
	if(xmPort != null) {
	    try {
		xmPort.write(StringX.getLowBytes(cmnd));
		xmPort.write(StringX.getLowBytes("\r"));
		return;
	    } catch(IOException err) {
		// A write failure to the export stream becomes code -22, which xmtSerial passes on.
		throw new SerialControlException(-22, errorMessage(SerialControlException.mesgIO, err.getMessage()));
	    }
	}
	//transmit command
	rs232.rcvPollAndQueue();
	// Pending input is read and discarded first, so an old reply is never taken as the answer to
	// this command.
	rs232.rcvQueueRemoveAllElements();
	rs232.xmt(StringX.getLowBytes(cmnd+"\r"));
	logXmt(cmnd+"\r");

	//listen ...
	long norcvt0 = System.currentTimeMillis();
	// The loop polls until two CRs have arrived (the echo line and the OK line) or the timeout
	// passes. It sleeps 5 during the first 100 and 25 after that, and pan_status.tickle gets a
	// call on each pass.
	while(norcvt0+timeout > System.currentTimeMillis()) {
	    rs232.rcvPollAndQueue();
	    rs232.rcvMergeElements();
	    if(rs232.rcvHasCR(2)) break;
	    rs232.sleep(System.currentTimeMillis()-norcvt0 < 100 ? 5:25);
	    if(pan_status != null) {
		pan_status.tickle();
	    }
	}

	//handle ...
	rs232.rcvMergeElements();
	// Nothing received gives code -20; something that is not the OK ending gives -15. Both are
	// passed on by xmtSerial.
	if(rs232.rcvQueueSize() == 0) {
	    throw new SerialControlException(-20, errorMessage(SerialControlException.mesgNoResponse, cmnd));
	}
	// Only the first merged queue element is checked and logged; it is removed so the next command
	// starts clean.
	byte[] result = rs232.rcvQueueElementAt(0);
	logRcv(result);
	rs232.rcvQueueRemoveElementAt(0);

	//a good reply ends with "\rOK\r"
	if(result.length >= 4 && result[result.length-1] == '\r' && result[result.length-2] == 'K' && result[result.length-3] == 'O' && result[result.length-4] == '\r') {
	    return;
	}
	throw new SerialControlException(-15, errorMessage(SerialControlException.mesgBadResponse, cmnd, new String(result)));
    }

    /**
     * Writes one ioctl value. With an export stream it writes the code and value through
     * OutputStream.write(int), which keeps only the low eight bits of each.
     */
    private void xmtFW(OutputStream xmPort, int ioctl, int value) throws SerialControlException {
	//write to a stream instead of the camera
	if(xmPort != null) {
	    try {
		xmPort.write(ioctl);
		xmPort.write(value);
		return;
	    } catch(IOException err) {
		throw new SerialControlException(-22, errorMessage(SerialControlException.mesgIO, err.getMessage()));
	    }
	}
	try {
	    int[] values = {value};
	    // The write is logged with the code cast to a byte before it goes to the port.
	    logIoctlWrite((byte)ioctl, values);
	    rs232.ioctlwrite(ioctl, values);
	} catch(SerialControlException err) {
	    // A failed write is rethrown with its original code and a reformatted message, so callers
	    // see the same error codes as on serial.
	    throw new SerialControlException(err.code, errorMessage(err.getMessage(), "", ""));
	}
    }

    //---------------------------------
    //Camera Query Device Info
    //---------------------------------
    @Override
    protected void camDownloadID(CameraState state1) throws SerialControlException {
	// Resets identity and range flags to defaults, then fills them from the camera. Version,
	// model, intensifier and wheel are queried on serial, and a combined model/version word on
	// FireWire. The subseries and the gain/offset ranges follow from these.
	DVC1300State state = (DVC1300State)state1;
	//defaults
	state.id = "";  //version
	state.model = "";  //e.g., "1300A" or "1412M" ...
	state.intenseId = 0;
	state.wheelId = 0;
	state.idvers = (double)0;
	// Defaults are the 155-code gain range and the -15 to 32 offset range, which are kept when
	// nothing below overrides them.
	state.isGain_82_226_0_9A = true;
	state.isGain_88_224_0_298 = false;
	state.isGain_53_362_0_3FF = false;
	state.isOffset_15_32_9A = true;
	state.isOffset_75_40_0_9A = false;
	state.isOffset_00_60_0_F = false;
	state.isOffset_00_625_0_FF = false;
	state.isSubseries = 0;
	//--
	if(isSerial) {
	    // A non-quiet query: a camera refusal is logged and leaves an empty id; a missing or
	    // malformed reply is passed up.
	    state.id = querySerialStr("VER", false);
	    for(int k = 0; k < state.id.length(); k++) {
		if(Character.isDigit(state.id.charAt(k))) {
		    int idvers1 = 0;
		    double idvers = (double)0;
		    try {
			// Parsing starts at the first digit. If the rest also contains non-numeric text, such
			// as "5.2a", both parses fail and idvers stays 0. That counts as an old version in the
			// range choice below.
			idvers = Double.valueOf(state.id.substring(k)).doubleValue();
			idvers1 = Integer.valueOf(state.id.substring(k)).intValue();
		    } catch(NumberFormatException err) {}
		    // Integer parsing fails whenever a '.' is present, so idvers1 stays 0 and the decimal
		    // reading is used.
		    if(idvers1 == 0) {
			state.idvers = idvers; //version with a '.', e.g. 5.2
		    } else {
			state.idvers = idvers1/10.0; //26 or 35 has implied '.'
		    }
		    break;
		}
	    }
	    try {
		// The model, intensifier and wheel queries are quiet, so any failure reaches these catches
		// and the defaults of "" and 0 are kept.
		state.model = querySerialStr("CAM", true);
	    } catch(SerialControlException err) {}
	    try {
		state.intenseId = querySerialInt("INT", true, false);
	    } catch(SerialControlException err) {}
	    try {
		// Any valid CWS reply counts as a wheel; its value is ignored.
		querySerialInt("CWS", true, false); //query wheel id
		state.wheelId = 1; //only an ID of 1 is supported
	    } catch(SerialControlException err) {}
	}
	if(isFireWire) {
	    try {
		int modelVers = queryFW(1300);
		// The high 16 bits give the model number as decimal text, and the low 16 bits divided by
		// 256 give the version. For example, 0x05140600 gives model "1300" and version 6.0.
		state.idvers = (modelVers&0xFFFF)/256.0;
		state.model = Integer.toString((modelVers>>16)&0xFFFF);
	    } catch(SerialControlException err) {
	    }
	}
	//extract subseries from model code
        if(state.isSeries == 1412) {
          // A 1412 whose model text contains neither "1412B" nor "1412C", including an empty model
          // after a failed query, is treated as subseries 'A'.
          if(state.model.indexOf("1412B") >= 0) {
	    state.fixForSeries(state.isFamily, state.isSeries, 'B');
	  } else if(state.model.indexOf("1412C") >= 0) {
	    state.fixForSeries(state.isFamily, state.isSeries, 'C');
	  } else {
	    state.fixForSeries(state.isFamily, state.isSeries, 'A');
	  }
	}
	//gain & offset ranges depend on subseries and version
	if(state.isSeries == 1412 && state.isSubseries == 'B') {
	    // Subseries 'B' uses the 665-code gain and 16-code offset; 'C' uses the 1024-code gain and
	    // 256-code offset.
	    state.isGain_82_226_0_9A = false;
	    state.isOffset_15_32_9A = false;
	    state.isGain_88_224_0_298 = true;
	    state.isOffset_00_60_0_F = true;
	} else if(state.isSeries == 1412 && state.isSubseries == 'C') {
	    state.isGain_82_226_0_9A = false;
	    state.isOffset_15_32_9A = false;
	    state.isGain_53_362_0_3FF = true;
	    state.isOffset_00_625_0_FF = true;
	} else if(state.idvers < 6) {
	    // Other cameras keep the default ranges below version 6. From version 6 they keep the
	    // 155-code gain but switch to the -7.5 to 40.625 offset.
	    state.isGain_82_226_0_9A = true;
	    state.isOffset_15_32_9A = true;
	} else {
	    state.isGain_82_226_0_9A = false;
	    state.isOffset_15_32_9A = false;
	    state.isGain_82_226_0_9A = true;
	    state.isOffset_75_40_0_9A = true;
	}
	// The base class runs after all identity and range fields are set.
	super.camDownloadID(state);
    }
    
  //---------------------------------
  //Camera Query State 
  //---------------------------------
  @Override
  protected void camDownloadState(CameraState state1) throws SerialControlException {
    // Only serial cameras are read back; on FireWire the base class gets the state unchanged.
    if(isSerial) {
      camDownloadStateSerial(state1);
    }
    super.camDownloadState(this.state);
  }

  private void camDownloadStateSerial(CameraState state1) throws SerialControlException {
      // Reads back gain, offset, binning, slowscan, ROI, mode and exposure, then the intensifier
      // and wheel settings if they were detected. Binning, slowscan and ROI are read before mode,
      // because the exposure conversions need them.
      DVC1300State state = (DVC1300State)state1;
    int oom = 0; //shutter units ("order of magnitude"); 0 when the mode has no shutter

    // Device codes are turned back into dB and percent by the inverse interpolations, which use
    // the range flags camDownloadID has just set.
    state.gain = gainInterpolation(querySerialInt("GAI"));
    state.offset = offsetInterpolation(querySerialInt("OFS"));
      
      if (is1300Series) {
	// The 1300 reports binning only as FRM 12 (1x1) or something else (0x0102).
	state.binning = (querySerialInt("FRM") == 12) ? 0x0101:0x0102;
      }
      
      if (is1312Series || is1412Series) {
	// A BIN reply of 0 means 1x1. Otherwise the two hex digits are swapped into the byte pair: for
	// example 0x21 gives 2 | 0x100 = 0x0102, the reverse of the "BIN 21" the upload sends.
	int num = querySerialInt("BIN");
	if (num == 0) {
	  state.binning = 0x0101;
	} else {
	  state.binning = ((num >> 4) & 0xF) | ((num << 8) & 0xF00);
	}
	
	// A SLW reply of 0 means normal speed; otherwise the low digit is the divisor, so "04" gives
	// 4.
	num = querySerialInt("SLW");
	
	if (num == 0) {
	  state.slowscan =  1;
	} else {
	  state.slowscan = num & 0xF;
	}
      }

    if(is1412Series && state.isSubseries == 'A') {
      // ROI is read only on subseries 'A'. When it is off the window values are left as they were.
      state.roiMode = querySerialInt("ROI");
      if(state.roiMode != 0) {
	int numBlanks = querySerialInt("TPY");
	// These reverse the upload formulas: top = 1040 - 2 x BTY, then height = 1040 - (TPY + top).
	state.roiTop = 1040-2*querySerialInt("BTY");
	state.roiHeight = 1040 - (numBlanks + state.roiTop);
      }
    }
    // The mode reply may or may not repeat "MDE "; it is stripped when present, leaving just the
    // three-letter code.
    String camMode = querySerialStr("MDE ?", false);
      if(camMode.startsWith("MDE ")) {
	  camMode = camMode.substring(4);
      }
    if(camMode.equals("NRR")) {
      state.camMode = IntX.CCC('N','R','R');
    } else if(camMode.equals("NOR")) {
      state.camMode = IntX.CCC('N','O','R');
    } else if(camMode.equals("NFR")) {
      state.camMode = IntX.CCC('N','F','R');
	if (is1300Series) {
	  state.frameexposure = querySerialInt("EXP")*1000.0/infoFrameRate(state);
	}
	if (is1312Series || is1412Series) {
	  // The frame count is read back with the series offset: the 1300 value as sent, 1312/1412
	  // plus one.
	  state.frameexposure = (querySerialInt("EXP") + 1)*1000.0/infoFrameRate(state);
	}
    } else if(camMode.equals("PDI")) {
      state.camMode = IntX.CCC('P','D','I');
      // Pulsed periods come back as counts of 50.
      state.pulsedLowPeriod = querySerialInt("TIL")*50;
      state.pulsedHighPeriod = querySerialInt("TIH")*50;
    } else if(camMode.equals("PDP")) {
      state.camMode = IntX.CCC('P','D','P');
      state.pulsedLowPeriod = querySerialInt("TIL")*50;
      state.pulsedHighPeriod = querySerialInt("TIH")*50;
    } else if(camMode.equals("PDX")) {
      state.camMode = IntX.CCC('P','D','X');
    } else if(camMode.equals("HDO")) {
      state.camMode = IntX.CCC('H','D','O');
      oom = 1;
    } else if(camMode.equals("ULT")) {
      state.camMode = IntX.CCC('U','L','T');
      // The ultra-long count plus one, times 120 frame periods.
      state.ultralongexposure = (querySerialInt("EXP") + 1)*120*1000.0/infoFrameRate(state);
    } else if(camMode.equals("HNL")) {
      state.camMode = IntX.CCC('H','N','.');
      oom = 1;
    } else if(camMode.equals("HNH")) {
      state.camMode = IntX.CCC('H','N','.');
      oom = 4;
    } else if(camMode.equals("HDL")) {
      state.camMode = IntX.CCC('H','D','.');
      oom = 1;
    } else if(camMode.equals("HDH")) {
      state.camMode = IntX.CCC('H','D','.');
      oom = 4;
    } else throw new SerialControlException(-13, errorMessage(SerialControlException.mesgUnknown, camMode));
    // oom stays 0 for modes without a shutter, so the 1300 skips the EXP query in those modes.
    if (is1300Series && oom != 0) {
      state.shutter = querySerialInt("EXP")*oom*infoLinePeriod(state);
    }
    if (is1312Series || is1412Series) {
      // 1312/1412 query EXP in every mode, and the result is always stored as a shutter. With ROI
      // on, exp1412i converts the count, matching exp1412 on upload.
      if(state.roiMode == 0) {
	state.shutter = querySerialInt("EXP")*infoLinePeriod(state);
      } else {
	state.shutter = exp1412i(state, querySerialInt("EXP"));
      }
    }
    if(state.intenseId == 1) {
      // Each intensifier reply is matched to on/off and a mode character; an unknown reply leaves
      // both unchanged.
      String intenseMode = querySerialStr("IMD ?", false);
      if(intenseMode.equals("IOF")) {
	state.intenseOn = 0;
      } else if(intenseMode.equals("ION")) {
	state.intenseOn = 1;
	state.intenseModes = 'g';
      } else if(intenseMode.equals("PON")) {
	state.intenseOn = 1;
	state.intenseModes = 'p';
      } else if(intenseMode.equals("SON")) {
	state.intenseOn = 1;
	state.intenseModes = 'P';
      } else if(intenseMode.equals("PEX")) {
	state.intenseOn = 1;
	state.intenseModes = 'X';
      }
      state.intenseGain = MathX.interpolateXtoY(querySerialInt("IGN"), 0, 0xff, 1000, 80000);
      // Duration is converted with the unit of the mode just read; in gain and external modes it
      // is left alone.
      if(state.intenseModes == 'p') {
	state.intensePulseDuration = querySerialInt("IPO")*infoPONIPOUnits(state);
      } if(state.intenseModes == 'P') {
	state.intensePulseDuration = querySerialInt("IPO")*infoSONIPOUnits(state);
      }
      state.intensePulseDelay = querySerialInt("IPD")*infoIPDUnits(state);
    }
    if(state.wheelId == 1) {
      // Wheel speed and position are read only when camDownloadID detected a wheel.
      state.wheelSpeed = MathX.interpolateXtoY(querySerialInt("CWT"), 1, 0x7F, 0.1, 12.7);
      state.wheelPosition = querySerialInt("CWP");
    }
  }

    /**
     * A non-quiet, query-form read: sends the command with " ?" and logs milder errors instead of
     * throwing.
     */
    private int querySerialInt(String cmnd) throws SerialControlException {
	return(querySerialInt(cmnd, false, true));
    }
  /**
   * Returns a reply value parsed as hexadecimal. When query is true, " ?" is added to the command.
   * On a camera refusal (code above -15) a non-quiet call logs it and returns 0; a quiet call or
   * any worse failure throws.
   */
  private int querySerialInt(String cmnd, boolean quiet, boolean query) throws SerialControlException {
      String result = "";
      String query1;
      if(query) {
	  query1 = " ?";
      } else {
	  query1 = "";
      }
      try {
	  try {
	      // The 1412 reply is awaited as exactly two lines; other series wait until input stops
	      // arriving.
	      result = querySerial(cmnd + query1, is1412Series ? 2:0);
	      String result1 = result;
	      // An echoed copy of the command is removed first. For example, "GAI ?\rGAI 29\r" becomes
	      // "GAI 29\r" and then parses to 0x29 = 41.
	      if(result1.startsWith(cmnd+query1+"\r")) {
		  result1 = result1.substring(cmnd.length()+query1.length()+1);
	      }
	      // After the echo, the reply must start with the bare command name, or it is rejected as
	      // a bad response (-15), which is always passed up.
	      if(!result1.startsWith(cmnd)) {
		  throw new SerialControlException(-15, errorMessage(SerialControlException.mesgBadResponse, cmnd, result));
	      }
	      result1 = result1.substring(cmnd.length()).trim();
	      while(result1.endsWith("\r")) {
		  result1 = result1.substring(0, result1.length()-1);
	      }
	      // A malformed number is caught below and turned into the same -15 bad-response error.
	      return(Integer.parseInt(result1, 16));
	  } catch(NumberFormatException err) {
	      throw new SerialControlException(-15, errorMessage(SerialControlException.mesgBadResponse, cmnd, result));
	  }
      } catch(SerialControlException err) {
	  //some queries will be ok to fail, if the camera isn't capable of producing that information
	  if(err.code > -15 && !quiet) {
	      // Only milder failures (camera refusals with codes above -15) turn into a logged 0, and
	      // only when quiet is false.
	      MuiSystem.theErrorLog.post(this, err);
	      return(0);
	  }
	  throw err;
      }
  }
    /**
     * Reads a text reply with the same error rules as querySerialInt, returning "" instead of 0
     * for a logged refusal.
     */
    private String querySerialStr(String cmnd, boolean quiet) throws SerialControlException {
	try {
	    String result = querySerial(cmnd, is1412Series ? 2:0);
	    // The reply must start with an exact echo of the command plus CR and end in CR. Anything
	    // else is a -15 error, which is passed up.
	    if(result.startsWith(cmnd+"\r")) {
		String result1 = result.substring(cmnd.length()+1);
		// Extra CRs right after the echo are skipped, so the text starts at the first real
		// character.
		while(result1.startsWith("\r")) {
		    result1 = result1.substring(1); //some responses will be preceded by meaningless carriage return
		}
		if(result1.endsWith("\r")) {
		    return(result1.substring(0, result1.length()-1));
		}
	    }
	    throw new SerialControlException(-15, errorMessage(SerialControlException.mesgBadResponse, cmnd, result));
	} catch(SerialControlException err) {
	    //some queries will be ok to fail, if the camera isn't capable of producing that information
	    if(err.code > -15 && !quiet) {
		MuiSystem.theErrorLog.post(this, err);
		return("");
	    }
	    throw err;
	}
    }
    /**
     * Sends a command and returns the first merged reply as text. Known camera error markers are
     * turned into exceptions with distinct codes.
     */
    private String querySerial(String cmnd, int exactLineCount) throws SerialControlException {
	//transmit command
	rs232.rcvPollAndQueue();
	// Stale input is discarded before sending, as in xmtSerial1, so the first queued element
	// belongs to this command.
	rs232.rcvQueueRemoveAllElements();
	rs232.xmt(StringX.getLowBytes(cmnd+"\r"));
	logXmt(cmnd+"\r");
	
	//listen ...
	int rcvCountPrev;
	// rcvCount stays the count at send time. In count mode the loop ends once the count has
	// changed from it and then held still for one 50 sleep with nothing unread.
	int rcvCount = rcvCountPrev = rs232.rcvCount();
	long norcvt0 = System.currentTimeMillis();
	while(norcvt0+state.timeout > System.currentTimeMillis()) {
	    rs232.rcvPollAndQueue();  //get whatever has come in
	    rs232.rcvMergeElements();
	    // In line mode the loop waits for the given number of CRs and polls faster, every 10 for
	    // the first 100 and then every 25.
	    if(exactLineCount != 0) {
		if(rs232.rcvHasCR(exactLineCount)) break;
		rs232.sleep(System.currentTimeMillis()-norcvt0 < 100 ? 10:25);
	    } else {
		rs232.sleep(50);
		if(rcvCountPrev != rcvCount && rcvCountPrev == rs232.rcvCount() && !rs232.rcvHasDataUnread()) break;
		rcvCountPrev = rs232.rcvCount();
	    }
	    if(pan_status != null) {
		pan_status.tickle();
	    }
	}

	//handle ...
	rs232.rcvMergeElements();
	int rcvSize = rs232.rcvQueueSize();
	// No reply gives -20. The three error markers give -9, -5 and -10, which are all above -15, so
	// the query helpers treat them as refusals that can be logged.
	if(rcvSize == 0) {
	    throw new SerialControlException(-20, errorMessage(SerialControlException.mesgNoResponse, cmnd));
	}
	byte[] result = rs232.rcvQueueElementAt(0);
	logRcv(result);
	rs232.rcvQueueRemoveElementAt(0);
	
	//interpret ...
	String result1 = new String(result);
	if(result1.indexOf("E-SYN") >= 0) throw new SerialControlException(-9, errorMessage(SerialControlException.mesgNackBadCmnd, cmnd));
	if(result1.indexOf("E-ARG") >= 0) throw new SerialControlException(-5, errorMessage(SerialControlException.mesgNackRange, cmnd));
	if(result1.indexOf("E-XMT") >= 0) throw new SerialControlException(-10, errorMessage(SerialControlException.mesgNackFraming, cmnd));
	
	return(result1); 
    }
    
    /**
     * Reads one value through an ioctl. A failure keeps its code but gets a reformatted message,
     * as in xmtFW.
     */
    private int queryFW(int cmnd) throws SerialControlException {
	try {
	    int[] results = new int[1];
	    rs232.ioctlread(cmnd, results);
	    return(results[0]);
	} catch(SerialControlException err) {
	    throw new SerialControlException(err.code, errorMessage(err.getMessage(), "", ""));
	}
    }

    //---------------------------------
    //User Actions
    //---------------------------------
    @Override
    public void muiAction(Object o, Object o1, Object o2) {
	//pull update to constrainee
	if(o == card) {
	    // A card switch changes only what is visible, so it re-runs setMuiDisable and skips input
	    // handling.
	    setMuiDisable(state); //different card is visible ...
	    return;
	} else {
	    // Only widget events go through getMuiInput first; buttons and other sources go straight
	    // to muiAction1.
	    if(o instanceof MuiInput) {
		getMuiInput(o);
	    }
	}
	// Every event other than a card switch, whether from a widget or not, reaches muiAction1.
	muiAction1(o, o1);
    }
  @Override
  public void muiAction1(Object o, Object o1) {
    if(o.equals(btn_info)) {
      //launch modeless window
        new MuiDialog(MuiDialog.parentMuiFrameOf(this), cameraTitle, false, new DVC1300Description());
        // The Info dialog is modeless and handled fully here; it is not passed to the base class.
        return;
    } else if(o.equals(btn_trigger)) {
      //note, PDX (external) mode has no internal way to trigger
      try {
        // Trigger is handled fully here and errors are dropped. Only the channel matching the link
        // type gets the trigger.
        if(isSerial) {
          xmtSerial(null, "TRG");
        }
        if(isFireWire) {
	  xmtFW(null, 1308, 8);
        }
      } catch(SerialControlException err) {}
      return;
    } else if(o.equals(btn_lower)) {
        // Lower changes the mode on the shared state and carries the exposure over. It is then
        // passed on as an lst_expmode event, so the base class handles it like a mode choice.
        DVC1300State state = (DVC1300State)this.state;
      //expose lower -- frame integration to shutter, or ultra-long to frame integration
      if(state.camMode == IntX.CCC('N','F','R')) {
	state.camMode = IntX.CCC('H','N','.');
	state.shutter = state.frameexposure;
	// The carried value is clamped to the target slider's current limits. For example, NFR 168.6
	// on a 1312 at 1x1 becomes a shutter of 84.303, which is 1044 line periods of 0.08075.
	state.shutter = Math.min(((MoiConstraintDbl)ni_shutter.getConstraints()).getMaxValue(), Math.max(((MoiConstraintDbl)ni_shutter.getConstraints()).getMinValue(), state.shutter));
      } else if((is1312Series || is1412Series) && state.camMode == IntX.CCC('U','L','T')) {
	state.camMode = IntX.CCC('N','F','R');
        state.frameexposure = state.ultralongexposure;
        state.frameexposure = Math.min(((MoiConstraintDbl)ni_frameexposure.getConstraints()).getMaxValue(), Math.max(((MoiConstraintDbl)ni_frameexposure.getConstraints()).getMinValue(), state.frameexposure));
      }
      // Lower is renamed to a mode-list event even in modes where it made no change.
      o = lst_expmode;
    }
    if(o.equals(btn_higher)) {
        // Higher is the mirror of Lower: shutter goes to frame integration, and on 1312/1412 frame
        // integration goes to ultra-long.
        DVC1300State state = (DVC1300State)this.state;
      //expose higher -- shutter to frame integration, or frame integration to ultra-long
      if(state.camMode == IntX.CCC('H','N','.')) { 
	state.camMode = IntX.CCC('N','F','R');
	state.frameexposure = state.shutter;
	state.frameexposure = Math.min(((MoiConstraintDbl)ni_frameexposure.getConstraints()).getMaxValue(), Math.max(((MoiConstraintDbl)ni_frameexposure.getConstraints()).getMinValue(), state.frameexposure));
      } else if((is1312Series || is1412Series) && state.camMode == IntX.CCC('N','F','R')) {
	state.camMode = IntX.CCC('U','L','T');
	state.ultralongexposure = state.frameexposure;
        // Since the ultra-long slider begins at about 30000, a short frame exposure carried over
        // here is raised to that minimum.
        state.ultralongexposure = Math.min(((MoiConstraintDbl)ni_ultralongexp.getConstraints()).getMaxValue(), Math.max(((MoiConstraintDbl)ni_ultralongexp.getConstraints()).getMinValue(), state.ultralongexposure));
      }
      // Like Lower, the event continues as an lst_expmode change so the base class handles the new
      // mode.
      o = lst_expmode;
    }

    //everything else passed to ports
    super.muiAction1(o, o1);
  }

  //-----------------------------------------------------------
  //SETTERS AND GETTERS
  //-----------------------------------------------------------
  public void setState(DVC1300State state1) {
      // Replaces the controller's state with the given one, unless equals reports them the same,
      // then hands this.state to setCameraState.
      DVC1300State state = (DVC1300State)this.state;
    if(state.equals(state1)) return;
    // copy is called on state1, with state1 as source and the current state as target.
    state1.copy(state1, state);
    super.setCameraState(this.state);
  }

  public DVC1300State getState() {
    // Returns a clone, so callers can change it without touching the live state.
    return((DVC1300State)state.clone());
  }

  public DVC1300State getMinState() {
      DVC1300State state = (DVC1300State)this.state;
    // Builds a new state holding only the lower limits; all other fields keep DVC1300State's
    // defaults.
    DVC1300State minstate = new DVC1300State();
      if(state.isGain_82_226_0_9A) {
	minstate.gain = -8.2;
      }
      if(state.isGain_88_224_0_298) {
	minstate.gain = -8.8;
      }
      if(state.isOffset_15_32_9A) {
	minstate.offset = -15;
      }
      if(state.isOffset_75_40_0_9A) {
	minstate.offset = -7.5;
      }
      if(state.isOffset_00_60_0_F) {
	minstate.offset = 0.0;
      }
      // minShutter gets minstate rather than the live state, so its series, binning and slowscan
      // fields decide the line period.
      minstate.shutter = minShutter(minstate);
      // The frame-exposure minimum is one period at the live state's frame rate.
      minstate.frameexposure = 1000/infoFrameRate(state);
      minstate.intenseGain = 1000.0;
      // Pulse-duration limits follow the live intensifier mode: 'P' uses one pixel clock, any
      // other mode uses 500 clocks.
      if (state.intenseModes == 'P') {
	minstate.intensePulseDuration = infoSONIPOUnits(state);
      } else {
	minstate.intensePulseDuration = infoPONIPOUnits(state);
      }
      minstate.intensePulseDelay = infoIPDUnits(state);
    return(minstate);
  }

  /**
   * Mirrors getMinState with upper limits. Like there, the shutter limit is computed from the new
   * state object and the others from the live one.
   */
  public DVC1300State getMaxState() {
      DVC1300State state = (DVC1300State)this.state;
    DVC1300State maxstate = new DVC1300State();
      if(state.isGain_82_226_0_9A) {
	maxstate.gain = 22.6;
      }
      if(state.isGain_88_224_0_298) {
	maxstate.gain = 22.4;
      }
      if(state.isOffset_15_32_9A) {
	maxstate.offset = 32.142857142857146;
      }
      if(state.isOffset_75_40_0_9A) {
	maxstate.offset = 40.625;
      }
      if(state.isOffset_00_60_0_F) {
	maxstate.offset = 6.0;
      }
      maxstate.shutter = maxShutter(maxstate);
      // The frame-exposure maximum is 120 periods, the same bound the constructor gave the slider,
      // not the larger 1312/1412 range that setMuiConstraints computes.
      maxstate.frameexposure = 120000/infoFrameRate(state);
      maxstate.intenseGain = 80000.0;
      if (state.intenseModes == 'P') {
	maxstate.intensePulseDuration = infoSONIPOUnits(state)*4095;
      } else {
	maxstate.intensePulseDuration = infoPONIPOUnits(state)*infoMaxPONIPOClicks(state);
      }
      // The maximum delay is 200 IPD units.
      maxstate.intensePulseDelay = infoMaxIPDClicks(state)*infoIPDUnits(state);
    return(maxstate);
  }

  /**
   * Builds a state whose fields hold one step of each control. Gain and offset steps are the range
   * divided by the slider's position count: 30.8/155 and 31.2/665 for gain, 47.14/155, 48.125/155
   * and 6/16 for offset.
   */
  public DVC1300State getAtomState() {
      DVC1300State state = (DVC1300State)this.state;
    DVC1300State atomstate = new DVC1300State();
      if(state.isGain_82_226_0_9A) {
	atomstate.gain = 0.19870967741935483;
      }
      if(state.isGain_88_224_0_298) {
	atomstate.gain = 0.046917293233082705;
      }
      if(state.isOffset_15_32_9A) {
	atomstate.offset = 0.30414746543778803;
      }
      if(state.isOffset_75_40_0_9A) {
	atomstate.offset = 0.31048387096774194;
      }
      if(state.isOffset_00_60_0_F) {
	atomstate.offset = 0.375;
      }
      // The 1300 shutter step is 4 line periods and the 1312/1412 step is 1; the 1412 ROI case
      // below also gives one line period.
      if(is1300Series) {
	atomstate.shutter = 4*infoLinePeriod(state);
      } 
      if(is1312Series || is1412Series) {
	atomstate.shutter = 1*infoLinePeriod(state);
      } 
      if (is1412Series && state.roiMode != 0) {
	atomstate.shutter = 1*infoLinePeriod(state);
      }
      // In exact arithmetic this ratio is 119 whatever the frame rate; the int cast truncates the
      // floating result.
      atomstate.frameexposure = (int)(((120000/infoFrameRate(state))-(1000/infoFrameRate(state)))/(1000/infoFrameRate(state)));
      // The intensifier gain step is about 79000/255, truncated to 309.
      atomstate.intenseGain = 309.0;
      if (state.intenseModes == 'P') {
	atomstate.intensePulseDuration = infoSONIPOUnits(state);
      } else {
	atomstate.intensePulseDuration = infoPONIPOUnits(state);
      }
      atomstate.intensePulseDelay = infoIPDUnits(state);
    return(atomstate);
  }


  //-----------------------------------------------------------
  //INTERPRETATION FUNCTIONS
  //-----------------------------------------------------------
  //binary value -> gain (dB)
  protected double gainInterpolation(double xdelta) {
      // Turns a device code into dB using the endpoints of whichever range flag is set.
      // gainInterpolation1 uses the same endpoints in the other direction, so a round trip returns
      // the input.
      if(((DVC1300State)state).isGain_82_226_0_9A) {
	  return(MathX.interpolateXtoY(xdelta, 0, 0x9A, -8.2, 22.6));
      } else if(((DVC1300State)state).isGain_88_224_0_298) {
	  return(MathX.interpolateXtoY(xdelta, 0, 0x298, -8.8, 22.4));
      } else if(((DVC1300State)state).isGain_53_362_0_3FF) {
	  return(MathX.interpolateXtoY(xdelta, 0, 0x3FF, -5.3, 36.2));
      } else {
	  // With no gain flag set both directions return 0, so all codes and dB values map to 0.
	  return(0);
      }
  }
  //gain (dB) -> binary value
  protected double gainInterpolation1(double ydelta) {
      if(((DVC1300State)state).isGain_82_226_0_9A) {
	  return(MathX.interpolateYtoX(ydelta, 0, 0x9A, -8.2, 22.6));
      } else if(((DVC1300State)state).isGain_88_224_0_298) {
	  return(MathX.interpolateYtoX(ydelta, 0, 0x298, -8.8, 22.4));
      } else if(((DVC1300State)state).isGain_53_362_0_3FF) {
	  return(MathX.interpolateYtoX(ydelta, 0, 0x3FF, -5.3, 36.2));
      } else {
	  return(0);
      }
  }
    //binary value -> offset (%)
    protected double offsetInterpolation(double xdelta) {
	// Offset uses the same scheme over four ranges, checked in a fixed order, so if two flags were
	// set the first one in this order wins.
	if(((DVC1300State)state).isOffset_15_32_9A) {
	    return(MathX.interpolateXtoY(xdelta, 0, 0x9A, -15, 32.142857142857146));
	} else if(((DVC1300State)state).isOffset_75_40_0_9A) {
	    return(MathX.interpolateXtoY(xdelta, 0, 0x9A, -7.5, 40.625));
	} else if(((DVC1300State)state).isOffset_00_60_0_F) {
	    return(MathX.interpolateXtoY(xdelta, 0, 0x0F, 0.0, 6.0));
	} else if(((DVC1300State)state).isOffset_00_625_0_FF) {
	    return(MathX.interpolateXtoY(xdelta, 0, 0xFF, 0.0, 6.25));
	} else {
	    return(0);
	}
    }
    //offset (%) -> binary value
    protected double offsetInterpolation1(double ydelta) {
	if(((DVC1300State)state).isOffset_15_32_9A) {
	    return(MathX.interpolateYtoX(ydelta, 0, 0x9A, -15, 32.142857142857146));
	} else if(((DVC1300State)state).isOffset_75_40_0_9A) {
	    return(MathX.interpolateYtoX(ydelta, 0, 0x9A, -7.5, 40.625));
	} else if(((DVC1300State)state).isOffset_00_60_0_F) {
	    return(MathX.interpolateYtoX(ydelta, 0, 0x0F, 0.0, 6.0));
	} else if(((DVC1300State)state).isOffset_00_625_0_FF) {
	    return(MathX.interpolateYtoX(ydelta, 0, 0xFF, 0.0, 6.25));
	} else {
	    return(0);
	}
    }
  //shutter time -> exposure count for the 1412
  static int exp1412(DVC1300State state, double delta) {
      // Turns a shutter time into the 1412 EXP count. Without ROI each count is one binned line.
      // With ROI the count adds lines in readout order (bottom blank, active, top blank, then 12
      // trailing), each at its own read time, taking as many as the time covers.
      double pixelClockFreq = infoPixelClockFreq(state);
      if(state.roiMode == 0) {
	  // Only the low byte of binning is used, at least 1. A count then costs 1712/binX plus 128 x
	  // (binX-1)/binX clocks. At 1x1 and clock 18 that is 1712/18000 = 0.0951, the 1412 line
	  // period.
	  double binX = Math.max(state.binning&0xFF, 1);
	  return(IntX.round(delta/((1712*(1D/binX)/(1000*pixelClockFreq))+(128*((binX-1D)/binX)/(1000*pixelClockFreq)))));		
      } else {
          int binSlowScan = 1;
	  int count = 0;
	  // Lines outside the ROI cost 128 clocks and lines inside cost 1712.
	  double readperiodMSL = binSlowScan*(128/(1000*pixelClockFreq));
	  // Example: top 0, height 520, clock 18 and shutter 10. The 520 bottom lines use 3.698; 66 of
	  // the remaining 6.302 fit as active lines; nothing is left for top or trailing lines. The
	  // count is 586.
	  int line = Math.min((int)(delta/readperiodMSL), 1040 - (state.roiTop + state.roiHeight));
	  count += line;  //bottom blank lines
	  double delta1 = Math.max(0, delta - readperiodMSL*(1040 - (state.roiTop + state.roiHeight)));
	  double readperiodMVL = binSlowScan*(1712/(1000*pixelClockFreq));
	  line = Math.min((int)(delta1/readperiodMVL), state.roiHeight);
	  count += line;  //active lines
	  delta1 = Math.max(0, delta1 - readperiodMVL*state.roiHeight);
	  readperiodMSL = binSlowScan*(128/(1000*pixelClockFreq));
	  line = Math.min((int)(delta1/readperiodMSL), state.roiTop);
	  count += line;  //top blank lines
	  delta1 = Math.max(0, delta1 - readperiodMSL*state.roiTop);
	  readperiodMVL = binSlowScan*(1712/(1000*pixelClockFreq));
	  // At most 12 trailing full-length lines are counted, so the largest count is 1040 + 12 =
	  // 1052, the bound maxShutter uses with ROI on.
	  line = Math.min((int)(delta1/readperiodMVL), 12);
	  count += line;  //trailing lines
	  delta1 = Math.max(0, delta1 - readperiodMVL*12);
	  return(count);
      }
  }
  //exposure count -> shutter time for the 1412
  static double exp1412i(DVC1300State state, int delta) {
      // The inverse of exp1412: turns a count back into time by filling the same four segments in
      // the same order. For example, 586 gives 520 x 128/18000 + 66 x 1712/18000 = 9.975.
      double pixelClockFreq = infoPixelClockFreq(state);
      if(state.roiMode == 0) {
	  double binX = Math.max(state.binning&0xFF, 1);
	  // Without ROI the time is the count times the per-line cost computed in exp1412.
	  return(delta*(1712*(1/binX)/(1000*pixelClockFreq))+(delta*(128*((binX-1)/binX)/(1000*pixelClockFreq))));
      } else {
	  //convert back from exp to shutter unit
	  double time = 0;
	  int binSlowScan = 1;
	  int count = delta;  //n.b., this is delta and not state.shutter
	  // Each segment takes at most its own line count from what is left of the count; any count
	  // above 1052 is ignored.
	  int line = Math.min(1040 - (state.roiTop + state.roiHeight), count);
	  time += binSlowScan*line*128/(1000*pixelClockFreq);
	  count -= line;
	  line = Math.min(state.roiHeight, count);
	  time += binSlowScan*line*1712/(1000*pixelClockFreq);
	  count -= line;
	  line = Math.min(state.roiTop, count);
	  time += binSlowScan*line*128/(1000*pixelClockFreq);
	  count -= line;
	  line = Math.min(12, count);
	  time += binSlowScan*line*1712/(1000*pixelClockFreq);
	  count -= line;
	  return(time);
      }
  }
  /**
   * The smallest shutter is one line period, or, on a 1412, one count through exp1412i, which
   * includes the ROI and binning rules.
   */
  static double minShutter(DVC1300State state) {
    double minShutter = infoLinePeriod(state);
    if(state.isSeries == 1412) {
      minShutter = exp1412i(state, 1);
    }
    return(minShutter);
  }
  /**
   * The largest shutter is 1044 line periods on a 1312 and 1020 elsewhere. A 1412 uses 1044
   * counts, or 1052 with ROI on, the most exp1412i can place.
   */
  static double maxShutter(DVC1300State state) {
    double maxShutter = infoLinePeriod(state);
    switch(state.isSeries) {
    case 1312:
      maxShutter *= 1044;
      break;
    case 1412: 
      // With ROI on, the count of 1052 covers every line exp1412i knows: bottom blank, active, top
      // blank and 12 trailing.
      maxShutter = exp1412i(state, (state.roiMode == 0) ? 1044 : 1052);
      break;
    default:
      maxShutter *= 1020;
      break;
    }
    return(maxShutter);
  }
  /**
   * Returns frames per second from fixed tables keyed by family, series and binning, divided by
   * slowscan. A family and series pair with no table throws IllegalArgumentException, which stops
   * every range and command that uses the frame rate.
   */
  static double infoFrameRate(DVC1300State state) {
      // Family 102 (FireWire) has a table only for series 1312; an unlisted binning falls back to
      // the 1x1 rate.
      if(state.isFamily == 102) switch(state.isSeries) {
	case 1312:
	  switch(state.binning) {
	    case 0x0101: return(10.665560608529486/state.slowscan);
	    case 0x0102: return(21.22954444935869/state.slowscan);
	    case 0x0202: return(21.216407355021218/state.slowscan);
	    case 0x0404: return(36.915504511894994/state.slowscan);
	    case 0x0808: return(58.07200929152149/state.slowscan);
	    default: return(10.665560608529486/state.slowscan);
	  }
      }
    if(state.isFamily == 100) switch(state.isSeries) {
      case 1300:
	switch(state.binning) {
          // The 1300 has two rates, 12 and 24, which match the FRM 12/24 values the upload sends.
          // It ignores slowscan.
          case 0x0101: return(12.0);
          case 0x0102: return(24.0);
          default: return(12.0);
 	}
      case 1312:
	switch(state.binning) {
          case 0x0101: return(11.861974069724683/state.slowscan);
          case 0x0102: return(23.63339871906979/state.slowscan);
          case 0x0202: return(23.64804146920552/state.slowscan);
          case 0x0404: return(41.083284033392495/state.slowscan);
          case 0x0808: return(64.78026533996683/state.slowscan);
          default: return(11.861974069724683/state.slowscan);
 	}
      case 1412:
          //ROI version, no framerate per binning
	  if(state.roiMode == 1) {
	      // With ROI on, a 1412 frame is 12 + height lines at 1712 clocks plus the rest at 128.
	      // For example, height 1040 gives 1.8e7/1801024 = 9.99 frames per second at normal speed.
	      return(1.8e7/(1712*(12+state.roiHeight)+128*(1040-state.roiHeight))/state.slowscan);
	  }
	  switch(state.binning) {
          case 0x0101: return(10.061261905826589/state.slowscan);
          case 0x0102: return(20.026702269692922/state.slowscan);
          case 0x0202: return(18.633540372670808/state.slowscan);
          case 0x0404: return(32.406740602045225/state.slowscan);
          case 0x0808: return(51.124744376278116/state.slowscan);
          default: return(10.061261905826589/state.slowscan);
	}
    }
    // Reached for any family and series with no table, including family 102 with a series other
    // than 1312.
    throw new IllegalArgumentException();
  }
  /**
   * Only the 1300 changes units: 4 line periods above 0xFF lines and 1 below. Other series use 1,
   * which setStateConstraints multiplies by the line period.
   */
  static double infoShutterUnits(DVC1300State state, double delta) {
      if(state.isSeries == 1300) {
	  return(delta > 0xFF*infoLinePeriod(state) ? 4:1); //short/long shutter operations
      } else {
	  return(1);
      }
  }
  /**
   * The line period is scaled by 1000, so it shares the time unit of 1000/frame rate. It grows
   * with slowscan on 1312/1412 and is fixed on the 1300.
   */
  static double infoLinePeriod(DVC1300State state) {
    if(state.isFamily == 100) switch(state.isSeries) {
      case 1300:
        // The 1300 line period is 0.0798, so its 0xFF-line threshold is 20.35.
        return(1000.0*7.980246913580246e-05);
      case 1312:
        return(state.slowscan*1000*8.075e-05);
      case 1412:
        return(state.slowscan*1000*9.511111111111111e-05);
      }
    if(state.isFamily == 102) switch(state.isSeries) {
      case 1312:
        return(state.slowscan*1000*8.972222222222222e-05);
      }
    throw new IllegalArgumentException();
  }
  /**
   * The pixel clock sets the pulse and delay units. It falls with coarser binning and with
   * slowscan on 1312 and on 1412 subseries 'A'. Other 1412 subseries use 18/slowscan whatever the
   * binning.
   */
  static double infoPixelClockFreq(DVC1300State state) {
      if(state.isFamily == 102) switch(state.isSeries) {
	case 1312:
	  switch(state.binning) {
          case 0x0102: return(18.0/state.slowscan);
          case 0x0202: return(9.0/state.slowscan);
          case 0x0404: return(4.5/state.slowscan);
          case 0x0808: return(2.25/state.slowscan);
          default: return(18.0/state.slowscan);
          } 
      }
      if(state.isFamily == 100) switch(state.isSeries) {
      case 1300:
        return(20.25);
      case 1312:
	switch(state.binning) {
          case 0x0102: return(20.0/state.slowscan);
          case 0x0202: return(10.0/state.slowscan);
          case 0x0404: return(5.0/state.slowscan);
          case 0x0808: return(2.5/state.slowscan);
          default: return(20.0/state.slowscan);
        }
        // Only subseries 'A' changes the clock with binning. Unlisted binnings fall back to the
        // 1x1 clock.
        case 1412: switch(state.isSubseries) {
          case 'A':
	  switch(state.binning) {
          case 0x0102: return(18.0/state.slowscan);
          case 0x0202: return(9.0/state.slowscan);
          case 0x0404: return(4.5/state.slowscan);
          case 0x0808: return(2.25/state.slowscan);
          default: return(18.0/state.slowscan);
              }
          default: return(18.0/state.slowscan);
        }
      }
      throw new IllegalArgumentException();
  }
  /**
   * One pixel-clock period; at clock 18 this is 1/18 = 0.0556.
   */
  static double infoSONIPOUnits(DVC1300State state) {
    //one pixel clock period
    return(1.0/infoPixelClockFreq(state));
  }
  /**
   * 500 pixel-clock periods, for example 500/18 = 27.8 at clock 18.
   */
  static double infoPONIPOUnits(DVC1300State state) {
    //500 pixel clock periods
    return(500.0/infoPixelClockFreq(state));
  }
  /**
   * The delay unit equals the short-pulse unit, one pixel-clock period.
   */
  static double infoIPDUnits(DVC1300State state) {
    //one pixel clock period
    return(1.0/infoPixelClockFreq(state));
  }
  /**
   * Fixed at 200 delay units for every camera; setMuiConstraints adds one for the slider's
   * position count.
   */
  static int infoMaxIPDClicks(DVC1300State state) {
    return(200);
  }
  static int infoMaxPONIPOClicks(DVC1300State state) {
      // The number of long-pulse units in one frame period, less 82, and never negative. For
      // example, a 1300 at 12 fps with clock 20.25 gives 83333/24.69 = 3375, so 3293.
      return(Math.max(0, (int)((1000/infoFrameRate(state))*1000/infoPONIPOUnits(state))-82));
  }
  /**
   * Unbinned sensor height in lines: 1030 for 1300/1312 and 1040 for 1412. setStateConstraints
   * uses it to keep the ROI inside the sensor.
   */
  static int infoMaxHeight(DVC1300State state) {
      switch(state.isSeries) {
	case 1300: return(1030);
	case 1312: return(1030);
	case 1412: return(1040);
      default: throw new IllegalArgumentException();
      }
  }
  /**
   * Unbinned sensor width; any series other than 1300, 1312 or 1412 throws.
   */
  static int infoMaxWidth(DVC1300State state) {
      switch(state.isSeries) {
	case 1300: return(1300);
	case 1312: return(1300);
	case 1412: return(1392);
      default: throw new IllegalArgumentException();
      }
  }
  /**
   * Height divided by the low binning byte, for example 1030/2 = 515 for 0x0102 on a 1312.
   */
  static int infoMaxBinnedHeight(DVC1300State state) {
      switch(state.isSeries) {
      case 1300: case 1312: return(1030/(state.binning&0xFF));
      case 1412: return(1040/(state.binning&0xFF));
      default: throw new IllegalArgumentException();
      }
   }
  /**
   * Width divided by the high binning byte, for example 1300/1 = 1300 for 0x0102.
   */
  static int infoMaxBinnedWidth(DVC1300State state) {
        switch(state.isSeries) {
          case 1300: case 1312: return(1300/(state.binning>>8));
          case 1412: return(1392/(state.binning>>8));
       default: throw new IllegalArgumentException();
       }
    }
}
