/*
 * Builds the control panel for one camera model and moves settings between three places: the
 * panel's inputs, a JaiAM200State object and text commands sent over the serial link. The
 * constructor creates one input per state field, seeds each from the state, lays them out on
 * tabbed cards and, unless the style says otherwise, opens the port at once. After an edit,
 * getMuiInput copies the inputs into the state. setStateConstraints and setMuiConstraints then
 * settle clashing fields, and setMuiDisable enables only the inputs that apply in the current
 * modes. camUploadState sends just the groups whose fields differ from the previous state, or
 * every group when there is none. camDownloadState and camDownloadID read the camera back using
 * the inverse of the upload scalings.
 */
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.OutputStream;

/**
 * Port handling, retries, logging and the shared button arrays come from JaiClass0Control; this
 * class fills them in for this model. The widgets are fields so that getMuiInput, setMuiInput and
 * setMuiDisable can reach them. Those three methods check lst_bits for null, so they do nothing
 * with this class's fields until the constructor has built the inputs.
 */
class JaiAM200Control extends JaiClass0Control
{
   //--- selected MUI components
      MuiCard card;

      /**
       * Has two faces: an empty panel for false and the "Exposure & Rate" box for true.
       * setMuiDisable shows the box whenever the current card is not "Port".
       */
      MuiFlip flp_panexp;

      /**
       * Each list maps its visible items to integer codes stored in the state; the codes
       * themselves are what the other methods test and translate into command arguments.
       */
      MuiListInput lst_bits, lst_binning, lst_sensorTaps, lst_testImage, lst_exposureMode, lst_triggerMode, lst_triggerSource, lst_triggerEdge, lst_triggerOverlap;
      /**
       * ni_expSeq holds sixteen inputs built in a loop in the constructor, where index i edits
       * state.expSeq[i] and is labelled "Exposure Sequence i+1".
       */
      MuiNumInput ni_aoiTop, ni_aoiHeight, ni_exposure, ni_expSeq[], ni_blackLevel, ni_analogGain, ni_digitalGain, ni_temp, ni_gainTap2, ni_gainTap3, ni_gainTap4;
      MuiListInput lst_autoGainTap, lst_lutMode, lst_pivMode, lst_ffcMode, lst_noiseMode, lst_blemishMode;
      MuiNumInput ni_blemishThreshold, ni_lutGamma, ni_blackTap2, ni_blackTap3, ni_blackTap4;
      MuiListInput lst_autoBlackTap, lst_expSeqMode;
      MuiNumInput ni_expSeqN, ni_expSeqRepeat, ni_framePeriod;
      MuiTextInput txt_lutExp;
      MuiOnInput on_useFramePeriod, on_agc, on_aec;
      MuiNumInput ni_aecSpeed, ni_aecMax, ni_aecMin, ni_agcSpeed, ni_agcMax, ni_agcMin, ni_agcTarget;
      MuiListInput lst_aicOutput, lst_aicReverse, lst_aicState;
      MuiNumInput ni_aicSync;

   //--- saved state variables
      String cameraModel, options;
      /**
       * isColor is fixed once in the constructor from the model string. abaError makes a failing
       * ABA exchange be logged only once; openChannel clears it so each newly opened channel can
       * report the failure again.
       */
      boolean isColor, abaError= false;

   //--- constructor
   public JaiAM200Control(MuiInputee inputee, JaiAM200State state, SerialControlParms parms, String cameraName, String cameraModel, SerialControl theSerialControl, String options, int style)
   {
   //--- initialization
      super(inputee, state, parms, cameraName, cameraModel, theSerialControl, options, style);
      // The options argument was already passed to the superclass; the field keeps its own copy
      // for this class.
      this.options= options;
      // A model string containing "AB" counts as colour. Colour forces binning to the "Off" code
      // 0x101 before the binning list is built from it. setMuiDisable also keeps the binning list
      // inactive for colour, and setStateConstraints treats colour as having at least two taps.
      if (cameraModel.indexOf("AB")>=0)
      {  isColor= true;
         state.binning= 0x101;
      }
      else isColor= false;
      // The same frases object is passed to every label and tip below, so all panel text goes
      // through it.
      MoiFrases frases= new MoiFrases(getClass());
      // These three strings are joined with two spaces to form most of the tips below; status-only
      // widgets use stat and adjustable ones use adju.
      String stat= "Status, as reported by the camera.";
      String help= "See the Jai camera's manual for more information.";
      String adju= "Adjustment of the camera's operating mode.";
      // These first AOI bounds step by one line. setMuiConstraints replaces them with bounds that
      // step by the tap count on its first call, which getMuiInput triggers shortly after.
      ni_aoiTop= new MuiNumInput(this, frases, "AOI Top", null, new RefIntVar(state.aoiTop), new MoiConstraintLongMod(0, state.MAXHEIGHT-1, 1), new MoiStrLong(10), new MoiIncDecLong(1), MuiStyle.intWidth, 0xC0410000);
      ni_aoiHeight= new MuiNumInput(this, frases, "AOI Height", null, new RefIntVar(state.aoiHeight), new MoiConstraintLongMod(1, state.MAXHEIGHT, 1), new MoiStrLong(10), new MoiIncDecLong(1), MuiStyle.intWidth, 0xC0410000);
      ni_aoiTop.setTip(frases, adju+"  "+help); ni_aoiHeight.setTip(frases, adju+"  "+help);
      // The four binning codes appear in the same order as the BNC arguments 0 to 3 used by
      // camUploadState and camDownloadState. infoLinePeriod also keys on these codes.
      lst_binning= new MuiListInput(this, new RefIntVar(state.binning), frases, "Binning", MuiStyle.intWidth, true, 0); lst_binning.addItem(frases, "Off", 0x101); lst_binning.addItem(frases, "1 \u00d7 2", 0x102); lst_binning.addItem(frases, "2 \u00d7 1", 0x201); lst_binning.addItem(frases, "2 \u00d7 2", 0x202); lst_binning.fixVar(); lst_binning.setTip(frases, adju+"  "+help);
      // The RGB code 0x308 is 776 in decimal and the 8 Bit code 0x108 is 264. setStateConstraints
      // uses those decimal forms to replace RGB with 8 Bit on a monochrome model.
      lst_bits= new MuiListInput(this, new RefIntVar(state.bits), frases, "Pixel Format", MuiStyle.intWidth, true, 0); lst_bits.addItem(frases, "8 Bit", 0x108); lst_bits.addItem(frases, "10 Bit", 0x10A); lst_bits.addItem(frases, "12 Bit", 0x10C); lst_bits.addItem(frases, "RGB", 0x308); lst_bits.fixVar(); lst_bits.setTip(frases, adju+"  "+help);
      // "2 Tap" is the first item. The camera's SDT argument 0 means two taps and 1 means one tap,
      // in both directions of transfer.
      lst_sensorTaps= new MuiListInput(this, new RefIntVar(state.sensorTaps), frases, "Sensor Taps", MuiStyle.intWidth, true, 0); lst_sensorTaps.addItem(frases, "2 Tap", 2); lst_sensorTaps.addItem(frases, "1 Tap", 1); lst_sensorTaps.fixVar(); lst_sensorTaps.setTip(frases, adju+"  "+help);
      // Only the label of item 1 depends on isColor; the value sent as TPN is the item's number 0
      // to 4 whatever the label.
      lst_testImage= new MuiListInput(this, new RefIntVar(state.testImage), frases, "Test Image", MuiStyle.intWidth, true, 0); lst_testImage.addItem(frases, "Off", 0); lst_testImage.addItem(frases, isColor?"Color Bar":"Black-White", 1); lst_testImage.addItem(frases, "Horizontal Ramp", 2); lst_testImage.addItem(frases, "Vertical Ramp", 3); lst_testImage.addItem(frases, "White", 4); lst_testImage.fixVar(); lst_testImage.setTip(frases, adju+"  "+help);
      // The upload sends this value as PE, scaled by 1000 and rounded. For example, 16.667 goes
      // out as 16667, and camDownloadState divides by 1000 to get it back.
      ni_exposure= new MuiNumInput(this, frases, "Exposure", null, new RefDblVar(state.exposure), new MoiConstraintDblTime(0.01, 2000.), new MoiStrDblTime(0x66, 3, MuiStyle.intWidth, 0x7, 2, 2), new MoiIncDecDbl(1.), MuiStyle.intWidth, 0xD4510000); ni_exposure.setTip(frases, adju+"  "+help);
      // Off, Timed and Trigger Width go out as EM 0, 1 and 2. The Timed code 0x70 decides whether
      // exposure, AEC and the sequencer are editable.
      lst_exposureMode= new MuiListInput(this, new RefIntVar(state.exposureMode), frases, "Exposure Mode", MuiStyle.intWidth, true, 0); lst_exposureMode.addItem(frases, "Off", 0x6F); lst_exposureMode.addItem(frases, "Timed", 0x70); lst_exposureMode.addItem(frases, "Trigger Width", 0x77); lst_exposureMode.fixVar(); lst_exposureMode.setTip(frases, adju+"  "+help);
      // 0x63 (Free-Run) and 0x74 (Triggered) are the two trigger-mode codes tested throughout the
      // constraint and enable logic. The upload sends TM 0 for free-run and 1 for anything else.
      lst_triggerMode= new MuiListInput(this, new RefIntVar(state.triggerMode), frases, "Trigger Mode", MuiStyle.intWidth, true, 0); lst_triggerMode.addItem(frases, "Free-Run", 0x63); lst_triggerMode.addItem(frases, "Triggered", 0x74); lst_triggerMode.fixVar(); lst_triggerMode.setTip(frases, adju+"  "+help);
      lst_triggerSource= new MuiListInput(this, new RefIntVar(state.triggerSource), frases, "Trigger Source", MuiStyle.intWidth, true, 0); lst_triggerSource.addItem(frases, "Camera Link", 0x63); lst_triggerSource.addItem(frases, "Hirose", 0x68); lst_triggerSource.fixVar(); lst_triggerSource.setTip(frases, adju+"  "+help);
      lst_triggerEdge= new MuiListInput(this, new RefIntVar(state.triggerEdge), frases, "Trigger Edge", MuiStyle.intWidth, true, 0); lst_triggerEdge.addItem(frases, "Rising Edge", 0x2B); lst_triggerEdge.addItem(frases, "Fallling Edge", 0x2D); lst_triggerEdge.fixVar(); lst_triggerEdge.setTip(frases, adju+"  "+help);
      // The overlap value 0 or 1 is sent as TO without mapping.
      lst_triggerOverlap= new MuiListInput(this, new RefIntVar(state.triggerOverlap), frases, "Trigger Overlap", MuiStyle.intWidth, true, 0); lst_triggerOverlap.addItem(frases, "Disabled", 0); lst_triggerOverlap.addItem(frases, "Read Out", 1); lst_triggerOverlap.fixVar(); lst_triggerOverlap.setTip(frases, adju+"  "+help);
      // The black level goes out as BL with no scaling, so the range here is the raw register
      // range.
      ni_blackLevel= new MuiNumInput(this, frases, "Black Level", null, new RefIntVar(state.blackLevel), new MoiConstraintLong(-1024, 1023), new MoiStrLong(10), new MoiIncDecLong(1), MuiStyle.intWidth, 0xD4510000); ni_blackLevel.setTip(frases, adju+"  "+help);
      // Gain is held in dB and sent as GA, the dB value divided by 0.0359 and rounded. The bounds
      // are exact multiples of that step: -3.0156 is -84 steps and 24.1248 is 672 steps.
      ni_analogGain= new MuiNumInput(this, frases, "Analog Gain", null, new RefDblVar(state.analogGain), new MoiConstraintDbl(-3.0156, 24.1248), new MoiStrDbl(0x66, 1, MuiStyle.intWidth), new MoiIncDecDbl(3.), MuiStyle.intWidth, 0xD4510000); ni_analogGain.setUnits(frases, "dB"); ni_analogGain.setTip(frases, adju+"  "+help);
      // The value goes out as FGA, computed as round(g*8192 - 8192). The lower bound
      // 0.7078857421875 gives 5799 - 8192 = -2393, and the upper bound 1.4124755859375 gives 3379,
      // so an entry of 1.0 sends 0.
      ni_digitalGain= new MuiNumInput(this, frases, "Digital Gain", null, new RefDblVar(state.digitalGain), new MoiConstraintDbl(0.7078857421875, 1.4124755859375), new MoiStrDbl(0x66, 1, MuiStyle.intWidth), new MoiIncDecDbl(1.), MuiStyle.intWidth, 0xD4510000); ni_digitalGain.setUnits(frases, "dB"); ni_digitalGain.setTip(frases, adju+"  "+help);
      // The first argument is the area index 0 to 2. camEeprom sends that index plus one as the
      // argument of LD or SA.
      btn_saveEeprom[0]= new CameraControlPanel.CamSaveEepromButton(0, this, frases, "Save Settings Area 1", 0, 64); btn_loadEeprom[0]= new CameraControlPanel.CamLoadEepromButton(0, this, frases, "Load Settings Area 1", 0, 64);
      btn_saveEeprom[1]= new CameraControlPanel.CamSaveEepromButton(1, this, frases, "Save Settings Area 2", 0, 64); btn_loadEeprom[1]= new CameraControlPanel.CamLoadEepromButton(1, this, frases, "Load Settings Area 2", 0, 64);
      btn_saveEeprom[2]= new CameraControlPanel.CamSaveEepromButton(2, this, frases, "Save Settings Area 3", 0, 64); btn_loadEeprom[2]= new CameraControlPanel.CamLoadEepromButton(2, this, frases, "Load Settings Area 3", 0, 64);
      btn_loadEeprom[0].setTip(frases, adju+"  "+help); btn_saveEeprom[0].setTip(frases, adju+"  "+help);
      btn_loadEeprom[1].setTip(frases, adju+"  "+help); btn_saveEeprom[1].setTip(frases, adju+"  "+help);
      btn_loadEeprom[2].setTip(frases, adju+"  "+help); btn_saveEeprom[2].setTip(frases, adju+"  "+help);
      // This toggle is bound to a fresh variable rather than to the state, so it is never
      // uploaded. harvestCameraSettings passes it to every snapSettings call as the items array.
      on_saveEepromEnable= new MuiOnInput(this, new RefIntVar(0), -1, 1, frases, "Unlock Saves", true, true, 48); on_saveEepromEnable.setTip(frases, "A write-protect for the Save Power-up Settings button, preventing unintentional modification of previously saved settings.");
      // Pressing this runs camPreset, which sends LD 0 before the inherited preset handling.
      btn_camPresets[0]= new CameraControlPanel.CamPresetsButton(0, this, frases, "Load Factory Defaults", 0, 64); btn_camPresets[0].setTip(frases, adju+"  "+help);
      // No constraint and no increment object are given, so this is a read-only display.
      // camDownloadID fills the state from TMP0 divided by 128; for example, 4480 reads as 35.0.
      ni_temp= new MuiNumInput(this, frases, "Temperature", null, new RefDblVar(state.temp), null, new MoiStrDblTemp(1, MuiStyle.intWidth, 1), null, MuiStyle.intWidth, false, 11); ni_temp.setTip(frases, stat+"  "+help);
      btn_camUpdateID= new MuiButton(this, frases, "Update Status", MuiStyle.intWidth, 72); btn_camUpdateID.setTip(frases, stat+"  "+help);
      // Tap gains use the same scaling as digital gain, round(g*8192 - 8192) sent as GJUT2 to
      // GJUT4. The bounds map to -891 and +1000, and each step of 0.03 is about 246 counts.
      ni_gainTap2= new MuiNumInput(this, frases, "Fine Gain Tap 2", null, new RefDblVar(state.gainTap2), new MoiConstraintDbl(0.8912353515625, 1.1220703125), new MoiStrDbl(0x66, 2, MuiStyle.intWidth), new MoiIncDecDbl(0.03), MuiStyle.intWidth, 0xC0410000);
      ni_gainTap3= new MuiNumInput(this, frases, "Fine Gain Tap 3", null, new RefDblVar(state.gainTap3), new MoiConstraintDbl(0.8912353515625, 1.1220703125), new MoiStrDbl(0x66, 2, MuiStyle.intWidth), new MoiIncDecDbl(0.03), MuiStyle.intWidth, 0xC0410000);
      ni_gainTap4= new MuiNumInput(this, frases, "Fine Gain Tap 4", null, new RefDblVar(state.gainTap4), new MoiConstraintDbl(0.8912353515625, 1.1220703125), new MoiStrDbl(0x66, 2, MuiStyle.intWidth), new MoiIncDecDbl(0.03), MuiStyle.intWidth, 0xC0410000);
      ni_gainTap2.setUnits(frases, "dB"); ni_gainTap3.setUnits(frases, "dB"); ni_gainTap4.setUnits(frases, "dB");
      ni_gainTap2.setTip(frases, adju+"  "+help); ni_gainTap3.setTip(frases, adju+"  "+help); ni_gainTap4.setTip(frases, adju+"  "+help);
      // Manual is 0 and Auto is 2. The chosen value is sent unchanged as AWA, and in Auto
      // setMuiDisable locks the three tap gains.
      lst_autoGainTap= new MuiListInput(this, new RefIntVar(state.autoGainTap), frases, "Gain Tap Balance", MuiStyle.intWidth, true, 0); lst_autoGainTap.addItem(frases, "Manual", 0); lst_autoGainTap.addItem(frases, "Auto", 2); lst_autoGainTap.fixVar(); lst_autoGainTap.setTip(frases, adju+"  "+help);
      // Command 0 sends AWA 1 and then reads the result from WBRS; camCommand turns a non-zero
      // result into a warning.
      btn_camCommand[0]= new CameraControlPanel.CamCommandButton(0, this, frases, "Balance Gain Taps Once", 0, 32832); btn_camCommand[0].setTip(frases, adju+"  "+help);
      // Per-tap black offsets are sent as BL2 to BL4 without scaling; BL3 and BL4 are sent only
      // when there is more than one tap.
      ni_blackTap2= new MuiNumInput(this, frases, "Fine Black Tap 2", null, new RefIntVar(state.blackTap2), new MoiConstraintLong(-512, 511), new MoiStrLong(10), new MoiIncDecLong(1), MuiStyle.intWidth, 0xC0410000);
      ni_blackTap3= new MuiNumInput(this, frases, "Fine Black Tap 3", null, new RefIntVar(state.blackTap3), new MoiConstraintLong(-512, 511), new MoiStrLong(10), new MoiIncDecLong(1), MuiStyle.intWidth, 0xC0410000);
      ni_blackTap4= new MuiNumInput(this, frases, "Fine Black Tap 4", null, new RefIntVar(state.blackTap4), new MoiConstraintLong(-512, 511), new MoiStrLong(10), new MoiIncDecLong(1), MuiStyle.intWidth, 0xC0410000);
      ni_blackTap2.setTip(frases, adju+"  "+help); ni_blackTap3.setTip(frases, adju+"  "+help); ni_blackTap4.setTip(frases, adju+"  "+help);
      lst_autoBlackTap= new MuiListInput(this, new RefIntVar(state.autoBlackTap), frases, "Black Tap Balance", MuiStyle.intWidth, true, 0); lst_autoBlackTap.addItem(frases, "Manual", 0); lst_autoBlackTap.addItem(frases, "Auto", 2); lst_autoBlackTap.fixVar(); lst_autoBlackTap.setTip(frases, adju+"  "+help);
      // Command 1 sends ABA 1 and then reads BBRS. As with the gain version, it is enabled only in
      // manual mode with free-run triggering.
      btn_camCommand[1]= new CameraControlPanel.CamCommandButton(1, this, frases, "Balance Black Taps Once", 0, 32832); btn_camCommand[1].setTip(frases, adju+"  "+help);
      // Both bounds are multiples of the line period at the binning held in the state when the
      // panel is built. With binning Off, the range runs from 0.02405 to 42964 × 0.02405 =
      // 1033.2842.
      ni_framePeriod= new MuiNumInput(this, frases, "Frame Period", null, new RefDblVar(state.framePeriod), new MoiConstraintDblTime(1.*infoLinePeriod(state), 42_964.*infoLinePeriod(state)), new MoiStrDblTime(0x66, 3, MuiStyle.intWidth, 0x20003, 2, 2), new MoiIncDecDbl(1.), MuiStyle.intWidth, 0xC0411000); ni_framePeriod.setTip(frases, adju+"  "+help);
      // Off, Gamma and f(C) are sent as LUTC 0, 1 and 2. With f(C), camUploadState also evaluates
      // txt_lutExp to build the table.
      lst_lutMode= new MuiListInput(this, new RefIntVar(state.lutMode), frases, "LUT Selector", MuiStyle.intWidth, true, 0); lst_lutMode.addItem(frases, "Off", 0); lst_lutMode.addItem(frases, "Gamma", 0x67); lst_lutMode.addItem(frases, "f(C)", 0x66); lst_lutMode.fixVar(); lst_lutMode.setTip(frases, adju+"  "+help);
      // The gamma index 0 to 31 is sent as GAMS on every LUT upload, whichever LUT mode is
      // selected.
      ni_lutGamma= new MuiNumInput(this, frases, "LUT w. Gamma", null, new RefIntVar(state.lutGamma), new MoiConstraintLong(0, 31), new MoiStrLong(10), new MoiIncDecLong(1), MuiStyle.intWidth, 0xC0410000);
      ni_lutGamma.setTip(frases, adju+"  "+help);
      // camUploadState evaluates this text 512 times to fill the table, and then adds it to the
      // input's history.
      txt_lutExp= new MuiTextInput(this, frases, "LUT w. f(C)", new RefStringVar(state.lutExp), MuiStyle.intWidth, true, 8); txt_lutExp.setTip(frases, "Generate LUT values based on a mathematical expression, " +
         " using variable 'C' and value 0 for black, 8191 for white.  For example, 'C' yields a normal image and '8191-C' yields a complement or negative image.");
      // When off, the upload sends AR 1; when on, it sends the frame period as a whole number of
      // line periods. The toggle is only active in free-run mode.
      on_useFramePeriod= new MuiOnInput(this, new RefIntVar(state.useFramePeriod), -1, 1, frases, "Use", "Use Frame Period", true, true, 48); on_useFramePeriod.setTip(frases, "If disabled, the camera's Frame Period is set to a minimal value, letting the actual frame period be implied by the Aoi Height and other camera parameters.");
      // When AGC is on, the upload sends AGC 1 and skips GA, so the camera's own gain stays in
      // force. Command 3 can read that gain back.
      on_agc= new MuiOnInput(this, new RefIntVar(state.agc), -1, 1, frases, "Auto", "Auto Gain Control", true, true, 16432); on_agc.setTip(frases, adju+"  "+help);
      // When AEC is on, the upload sends ASC 1 and skips PE. This toggle is only active with Timed
      // exposure.
      on_aec= new MuiOnInput(this, new RefIntVar(state.aec), -1, 1, frases, "Auto", "Auto Exposure Control", true, true, 16432); on_aec.setTip(frases, adju+"  "+help);
      // Both speeds accept 1 to 16 and go out unchanged as ASCS and AGCS.
      ni_aecSpeed= new MuiNumInput(this, frases, "AEC Speed", null, new RefIntVar(state.aecSpeed), new MoiConstraintLong(0x01, 0x10), new MoiStrLong(10), new MoiIncDecLong(0x1), MuiStyle.intWidth, 0xC0410000); ni_aecSpeed.setTip(frases, adju+"  "+help);
      ni_agcSpeed= new MuiNumInput(this, frases, "AGC Speed", null, new RefIntVar(state.agcSpeed), new MoiConstraintLong(0x01, 0x10), new MoiStrLong(10), new MoiIncDecLong(0x1), MuiStyle.intWidth, 0xC0410000); ni_agcSpeed.setTip(frases, adju+"  "+help);
      // One reference level, 0 to 8192, serves both auto loops and is sent as AGCF.
      ni_agcTarget= new MuiNumInput(this, frases, "AGC/AEC Reference", null, new RefIntVar(state.agcTarget), new MoiConstraintLong(0x00, 0x2000), new MoiStrLong(10), new MoiIncDecLong(0x1), MuiStyle.intWidth, 0xC0410000); ni_agcTarget.setTip(frases, adju+"  "+help);
      // The AEC limits use the same scaling as exposure, ×1000, and go out as ASCEI and ASCEA.
      // setStateConstraints keeps the minimum no larger than the maximum.
      ni_aecMin= new MuiNumInput(this, frases, "AEC Minimum", null, new RefDblVar(state.aecMin), new MoiConstraintDblTime(0.01, 2000.), new MoiStrDblTime(0x66, 3, MuiStyle.intWidth, 0x7, 2, 2), new MoiIncDecDbl(1.), MuiStyle.intWidth, 0xC0410000);
      ni_aecMax= new MuiNumInput(this, frases, "AEC Maximum", null, new RefDblVar(state.aecMax), new MoiConstraintDblTime(0.01, 2000.), new MoiStrDblTime(0x66, 3, MuiStyle.intWidth, 0x7, 2, 2), new MoiIncDecDbl(1.), MuiStyle.intWidth, 0xC0410000);
      ni_aecMin.setTip(frases, adju+"  "+help); ni_aecMax.setTip(frases, adju+"  "+help);
      // The AGC limits use the gain step of 0.0359 dB and go out as AGCGI and AGCGA. For example,
      // 12 dB becomes 334.
      ni_agcMin= new MuiNumInput(this, frases, "AGC Minimum", null, new RefDblVar(state.agcMin), new MoiConstraintDbl(-3.0156, 24.1248), new MoiStrDbl(0x66, 1, MuiStyle.intWidth), new MoiIncDecDbl(3.), MuiStyle.intWidth, 0xD4510000);
      ni_agcMax= new MuiNumInput(this, frases, "AGC Maximum", null, new RefDblVar(state.agcMax), new MoiConstraintDbl(-3.0156, 24.1248), new MoiStrDbl(0x66, 1, MuiStyle.intWidth), new MoiIncDecDbl(3.), MuiStyle.intWidth, 0xD4510000);
      ni_agcMin.setUnits(frases, "dB"); ni_agcMax.setUnits(frases, "dB");
      ni_agcMin.setTip(frases, adju+"  "+help); ni_agcMax.setTip(frases, adju+"  "+help);
      // Off, Factory Settings and User Settings go out as SDM 0, 1 and 2. The Recalibrate FFC
      // button is only active for User Settings.
      lst_ffcMode= new MuiListInput(this, new RefIntVar(state.ffcMode), frases, "Flat Field Correction", MuiStyle.intWidth, true, 0); lst_ffcMode.addItem(frases, "Off", 0); lst_ffcMode.addItem(frases, "Factory Settings", 0x66); lst_ffcMode.addItem(frases, "User Settings", 0x75); lst_ffcMode.fixVar(); lst_ffcMode.setTip(frases, adju+"  "+help);
      btn_camCommand[2]= new CameraControlPanel.CamCommandButton(2, this, frases, "Recalibrate FFC", MuiStyle.intWidth, 32832); btn_camCommand[2].setTip(frases, adju+"  "+help);
      lst_noiseMode= new MuiListInput(this, new RefIntVar(state.noiseMode), frases, "Noise Rejection", MuiStyle.intWidth, true, 0); lst_noiseMode.addItem(frases, "Off", 0); lst_noiseMode.addItem(frases, "On", 1); lst_noiseMode.fixVar(); lst_noiseMode.setTip(frases, adju+"  "+help);
      // The four modes go out unchanged as BLM. Threshold and recalibration are only active for
      // modes 2 (White) and 3 (Black & White).
      lst_blemishMode= new MuiListInput(this, new RefIntVar(state.blemishMode), frases, "Blemish Reduction", MuiStyle.intWidth, true, 0); lst_blemishMode.addItem(frases, "Off", 0); lst_blemishMode.addItem(frases, "Black", 1); lst_blemishMode.addItem(frases, "White", 2); lst_blemishMode.addItem(frases, "Black & White", 3); lst_blemishMode.fixVar(); lst_blemishMode.setTip(frases, adju+"  "+help);
      // Iris output, reverse gain, state and sync level are sent together as AIC, IRRG, IRSC and
      // IRSL whenever any one of them changes. The other three are only active while the output is
      // On.
      lst_aicOutput= new MuiListInput(this, new RefIntVar(state.aicOutput), frases, "Iris Control Output", MuiStyle.intWidth, true, 0); lst_aicOutput.addItem(frases, "Off", 0); lst_aicOutput.addItem(frases, "On", 1); lst_aicOutput.fixVar(); lst_aicOutput.setTip(frases, adju+"  "+help);
      lst_aicReverse= new MuiListInput(this, new RefIntVar(state.aicReverse), frases, "Iris Reverse Gain", MuiStyle.intWidth, true, 0); lst_aicReverse.addItem(frases, "Off", 0); lst_aicReverse.addItem(frases, "On", 1); lst_aicReverse.fixVar(); lst_aicReverse.setTip(frases, adju+"  "+help);
      lst_aicState= new MuiListInput(this, new RefIntVar(state.aicState), frases, "Iris State", MuiStyle.intWidth, true, 0); lst_aicState.addItem(frases, "Video", 0); lst_aicState.addItem(frases, "Close", 1); lst_aicState.addItem(frases, "Open", 2); lst_aicState.fixVar(); lst_aicState.setTip(frases, adju+"  "+help);
      ni_aicSync= new MuiNumInput(this, frases, "Iris Sync Level", null, new RefIntVar(state.aicSync), new MoiConstraintLong(0, 255), new MoiStrLong(10), new MoiIncDecLong(1), MuiStyle.intWidth, 0xC0410000); ni_aicSync.setTip(frases, adju+"  "+help);
      // Command 3 reads GA and PE back into the state, but only for the loops that are on. It is
      // only active when AGC or AEC is enabled.
      btn_camCommand[3]= new CameraControlPanel.CamCommandButton(3, this, frases, "Download Settings", "Download AGC/AEC Settings", MuiStyle.intWidth, 32832); //agcDownloadButton
      btn_camCommand[3].setTip(frases, "Retrieve and display the camera's current AGC/AEC settings.");
      // The threshold 0 to 16383 goes out unchanged as BMTHW.
      ni_blemishThreshold= new MuiNumInput(this, frases, "Blemish Threshold", null, new RefIntVar(state.blemishThreshold), new MoiConstraintLong(0, 16383), new MoiStrLong(10), new MoiIncDecLong(1), MuiStyle.intWidth, 0xC0410000);
      ni_blemishThreshold.setTip(frases, adju+"  "+help);
      // Command 4 sends BMRC without a status query, so camCommand never raises a warning for it.
      btn_camCommand[4]= new CameraControlPanel.CamCommandButton(4, this, frases, "ReCalibrate Blemish", MuiStyle.intWidth, 32832); // blemishRecalibrateButton
      btn_camCommand[4].setTip(frases, adju+"  "+help);
      // Sequencer on/off goes out as EXSQ. It is only active with Timed exposure.
      lst_expSeqMode= new MuiListInput(this, new RefIntVar(state.expSeqMode), frases, "Exposure Sequencer", MuiStyle.intWidth, true, 0); lst_expSeqMode.addItem(frases, "Off", 0); lst_expSeqMode.addItem(frases, "On", 1); lst_expSeqMode.fixVar(); lst_expSeqMode.setTip(frases, adju+"  "+help);
      // The upper bound of 16 equals the length of ni_expSeq. The count goes out as N-1, so N=1
      // sends EXSEP 0.
      ni_expSeqN= new MuiNumInput(this, frases, "Exposure Sequence N", null, new RefIntVar(state.expSeqN), new MoiConstraintLong(0x01, 0x10), new MoiStrLong(10), new MoiIncDecLong(0x1), MuiStyle.intWidth, 0xC0410000);
      ni_expSeqN.setTip(frases, adju+"  "+help);
      ni_expSeqRepeat= new MuiNumInput(this, frases, "Exposure Sequence Repeat", null, new RefIntVar(state.expSeqRepeat), new MoiConstraintLong(0x01, 0x10), new MoiStrLong(10), new MoiIncDecLong(0x1), MuiStyle.intWidth, 0xC0410000);
      ni_expSeqRepeat.setTip(frases, adju+"  "+help);
      // The loop runs over all sixteen inputs and binds each to state.expSeq[i], so the state's
      // array must hold at least sixteen entries.
      ni_expSeq= new MuiNumInput[16]; for (int i= 0; i<ni_expSeq.length; i++)
      {  ni_expSeq[i]= new MuiNumInput(this, frases, "Exposure Sequence "+(i+1), null, new RefDblVar(state.expSeq[i]), new MoiConstraintDblTime(0.01, 2000.), new MoiStrDblTime(0x66, 3, MuiStyle.intWidth, 0x7, 2, 2), new MoiIncDecDbl(1.), MuiStyle.intWidth, 0xC0410000); ni_expSeq[i].setTip(frases, adju+"  "+help);
      }
      // Command 5 sends EXSR 1 and returns 0; it is only active when Timed exposure and the
      // sequencer are both on.
      btn_camCommand[5]= new CameraControlPanel.CamCommandButton(5, this, frases, "Exposure Sequence Reset", 0, 32832); btn_camCommand[5].setTip(frases, adju+"  "+help);
      lst_pivMode= new MuiListInput(this, new RefIntVar(state.pivMode), frases, "PIV Mode", MuiStyle.intWidth, true, 0); lst_pivMode.addItem(frases, "Disabled", 0); lst_pivMode.addItem(frases, "Enabled", 1); lst_pivMode.fixVar(); lst_pivMode.setTip(frases, adju+"  "+help);

      // Copies every input just built back into the state, passing a null source. This brings the
      // state in line with what the inputs hold, and passes through setMuiConstraints with source
      // null, which installs the tap-based AOI bounds.
      getMuiInput(state, null);
   //--- Cards
      MuiPanel pp= new MuiPanel(new GridBagLayout());
         AwtX.gridBagAdd(pp, 0, -1, 1, 1, GridBagConstraints.EAST, pck_rs232parm);
         AwtX.gridBagAdd(pp, 0, -1, 1, 1, GridBagConstraints.EAST, lst_ctrlmode);
         AwtX.gridBagAdd(pp, 0, -1, 1, 1, GridBagConstraints.EAST, ni_timeout);
         AwtX.gridBagAdd(pp, 0, -1, 1, 1, GridBagConstraints.EAST, ni_retries);
         AwtX.gridBagAdd(pp, 0, -1, 1, 1, GridBagConstraints.EAST, lst_logging, MuiStyle.getScaledVerticalInsets());
         AwtX.gridBagAdd(pp, 0, -1, 1, 1, GridBagConstraints.EAST, btn_exportCommands, MuiStyle.getScaledVerticalInsets(25));
      // Each numeric gain and black input sits in column 0 with its scroll pot on the next row,
      // spanning both columns. The AGC toggle shares the analog gain row in column 1.
      MuiPanel gp= new MuiPanel(new GridBagLayout());
         AwtX.gridBagAdd(gp, 0, -1, 1, 1, GridBagConstraints.EAST, ni_analogGain);
         AwtX.gridBagAdd(gp, 1, -1, 1, 1, GridBagConstraints.EAST, on_agc);
         AwtX.gridBagAdd(gp, 0, -1, 2, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, ni_analogGain.getScrollPot(), new Insets(0, 0, 0, 0));
         AwtX.gridBagAdd(gp, 0, -1, 1, 1, GridBagConstraints.EAST, ni_digitalGain);
         AwtX.gridBagAdd(gp, 0, -1, 2, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, ni_digitalGain.getScrollPot(), new Insets(0, 0, 0, 0));
         AwtX.gridBagAdd(gp, 0, -1, 1, 1, GridBagConstraints.EAST, ni_blackLevel);
         AwtX.gridBagAdd(gp, 0, -1, 2, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, ni_blackLevel.getScrollPot(), new Insets(0, 0, 0, 0));
      // Gain taps come first, then their Auto/Manual list and one-shot button; black taps follow,
      // with vertical insets setting the two groups apart.
      MuiPanel gp2= new MuiPanel(new GridBagLayout());
         AwtX.gridBagAdd(gp2, 0, -1, 1, 1, GridBagConstraints.EAST, ni_gainTap2);
         AwtX.gridBagAdd(gp2, 0, -1, 1, 1, GridBagConstraints.EAST, ni_gainTap3);
         AwtX.gridBagAdd(gp2, 0, -1, 1, 1, GridBagConstraints.EAST, ni_gainTap4);
         AwtX.gridBagAdd(gp2, 0, -1, 1, 1, GridBagConstraints.EAST, lst_autoGainTap);
         AwtX.gridBagAdd(gp2, 0, -1, 1, 1, GridBagConstraints.EAST, btn_camCommand[0], MuiStyle.getScaledVerticalInsets(25));
         AwtX.gridBagAdd(gp2, 0, -1, 1, 1, GridBagConstraints.EAST, ni_blackTap2, MuiStyle.getScaledVerticalInsets(25));
         AwtX.gridBagAdd(gp2, 0, -1, 1, 1, GridBagConstraints.EAST, ni_blackTap3);
         AwtX.gridBagAdd(gp2, 0, -1, 1, 1, GridBagConstraints.EAST, ni_blackTap4);
         AwtX.gridBagAdd(gp2, 0, -1, 1, 1, GridBagConstraints.EAST, lst_autoBlackTap);
         AwtX.gridBagAdd(gp2, 0, -1, 1, 1, GridBagConstraints.EAST, btn_camCommand[1], MuiStyle.getScaledVerticalInsets(25));
      // This panel is not placed on a card; it goes into the flip, which shows it under every card
      // except Port.
      MuiPanel tp= new MuiPanel(new GridBagLayout());
         AwtX.gridBagAdd(tp, 0, -1, 1, 1, 1., 0., GridBagConstraints.EAST, ni_framePeriod);
         AwtX.gridBagAdd(tp, 1, -1, 1, 1, 1., 0., GridBagConstraints.EAST, on_useFramePeriod);
         AwtX.gridBagAdd(tp, 0, -1, 1, 1, 1., 0., GridBagConstraints.EAST, ni_exposure);
         AwtX.gridBagAdd(tp, 1, -1, 1, 1, 1., 0., GridBagConstraints.EAST, on_aec);
         AwtX.gridBagAdd(tp, 0, -1, 2, 1, 1., 0., GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, ni_exposure.getScrollPot(), new Insets(0, 0, 0, 0));
      MuiPanel pp4= new MuiPanel(new GridBagLayout());
         AwtX.gridBagAdd(pp4, 0, -1, 1, 1, GridBagConstraints.EAST, lst_lutMode);
         AwtX.gridBagAdd(pp4, 0, -1, 1, 1, GridBagConstraints.EAST, ni_lutGamma);
         AwtX.gridBagAdd(pp4, 0, -1, 1, 1, GridBagConstraints.EAST, txt_lutExp);
         AwtX.gridBagAdd(pp4, 0, -1, 1, 1, GridBagConstraints.EAST, lst_ffcMode, MuiStyle.getScaledVerticalInsets(75));
         AwtX.gridBagAdd(pp4, 0, -1, 1, 1, GridBagConstraints.EAST, btn_camCommand[2], MuiStyle.getScaledVerticalInsets(25));
         AwtX.gridBagAdd(pp4, 0, -1, 1, 1, GridBagConstraints.EAST, lst_blemishMode, MuiStyle.getScaledVerticalInsets(75));
         AwtX.gridBagAdd(pp4, 0, -1, 1, 1, GridBagConstraints.EAST, ni_blemishThreshold);
         AwtX.gridBagAdd(pp4, 0, -1, 1, 1, GridBagConstraints.EAST, btn_camCommand[4], MuiStyle.getScaledVerticalInsets(25));
         AwtX.gridBagAdd(pp4, 0, -1, 1, 1, GridBagConstraints.EAST, lst_noiseMode, MuiStyle.getScaledVerticalInsets(75));
      // Holds all sixteen sequence entries in one column, shown through a scroll panel inside pp2.
      MuiPanel pp3= new MuiPanel(new GridBagLayout());
         for (int i= 0; i<ni_expSeq.length; i++) AwtX.gridBagAdd(pp3, 0, -1, 1, 1, GridBagConstraints.EAST, ni_expSeq[i]);
      MuiPanel pp2= new MuiPanel(new GridBagLayout());
         AwtX.gridBagAdd(pp2, 0, -1, 1, 1, GridBagConstraints.EAST, lst_expSeqMode);
         AwtX.gridBagAdd(pp2, 0, -1, 1, 1, GridBagConstraints.EAST, ni_expSeqN);
         AwtX.gridBagAdd(pp2, 0, -1, 1, 1, GridBagConstraints.EAST, btn_camCommand[5]);
         AwtX.gridBagAdd(pp2, 0, -1, 1, 6, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new MuiScrollPanel(pp3, 0, 3));
      MuiPanel pp5= new MuiPanel(new GridBagLayout());
         AwtX.gridBagAdd(pp5, 0, -1, 1, 1, GridBagConstraints.EAST, lst_triggerMode);
         AwtX.gridBagAdd(pp5, 0, -1, 1, 1, GridBagConstraints.EAST, lst_exposureMode);
         AwtX.gridBagAdd(pp5, 0, -1, 1, 1, GridBagConstraints.EAST, lst_triggerEdge);
         AwtX.gridBagAdd(pp5, 0, -1, 1, 1, GridBagConstraints.EAST, lst_triggerSource);
         AwtX.gridBagAdd(pp5, 0, -1, 1, 1, GridBagConstraints.EAST, lst_triggerOverlap);
         AwtX.gridBagAdd(pp5, 0, -1, 1, 1, GridBagConstraints.EAST, lst_pivMode);
      MuiPanel pp6= new MuiPanel(new GridBagLayout());
         AwtX.gridBagAdd(pp6, 0, -1, 1, 1, GridBagConstraints.EAST, lst_aicOutput);
         AwtX.gridBagAdd(pp6, 0, -1, 1, 1, GridBagConstraints.EAST, lst_aicReverse);
         AwtX.gridBagAdd(pp6, 0, -1, 1, 1, GridBagConstraints.EAST, lst_aicState);
         AwtX.gridBagAdd(pp6, 0, -1, 1, 1, GridBagConstraints.EAST, ni_aicSync);
      MuiPanel pp7= new MuiPanel(new GridBagLayout());
         AwtX.gridBagAdd(pp7, 0, -1, 1, 1, GridBagConstraints.EAST, lst_binning);
         AwtX.gridBagAdd(pp7, 0, -1, 1, 1, GridBagConstraints.EAST, ni_aoiTop);
         AwtX.gridBagAdd(pp7, 0, -1, 1, 1, GridBagConstraints.EAST, ni_aoiHeight);
      MuiPanel pp8= new MuiPanel(new GridBagLayout());
         AwtX.gridBagAdd(pp8, 0, -1, 1, 1, GridBagConstraints.EAST, lst_sensorTaps);
         AwtX.gridBagAdd(pp8, 0, -1, 1, 1, GridBagConstraints.EAST, lst_bits);
         AwtX.gridBagAdd(pp8, 0, -1, 1, 1, GridBagConstraints.EAST, lst_testImage);
      MuiPanel ap= new MuiPanel(new GridBagLayout());
         AwtX.gridBagAdd(ap, 0, -1, 1, 1, GridBagConstraints.EAST, ni_agcSpeed);
         AwtX.gridBagAdd(ap, 0, -1, 1, 1, GridBagConstraints.EAST, ni_agcTarget);
         AwtX.gridBagAdd(ap, 0, -1, 1, 1, GridBagConstraints.EAST, ni_aecSpeed);
         AwtX.gridBagAdd(ap, 0, -1, 1, 1, GridBagConstraints.EAST, ni_aecMin);
         AwtX.gridBagAdd(ap, 0, -1, 1, 1, GridBagConstraints.EAST, ni_aecMax);
         AwtX.gridBagAdd(ap, 0, -1, 1, 1, GridBagConstraints.EAST, ni_agcMin);
         AwtX.gridBagAdd(ap, 0, -1, 1, 1, GridBagConstraints.EAST, ni_agcMax);
      MuiPanel cp= new MuiPanel(new GridBagLayout());
         AwtX.gridBagAdd(cp, 0, -1, 1, 1, GridBagConstraints.EAST, txt_camera);
         AwtX.gridBagAdd(cp, 0, -1, 1, 1, GridBagConstraints.EAST, txt_model);
         AwtX.gridBagAdd(cp, 0, -1, 1, 1, GridBagConstraints.EAST, txt_firmware);
         AwtX.gridBagAdd(cp, 0, -1, 1, 1, GridBagConstraints.EAST, txt_user);
         AwtX.gridBagAdd(cp, 0, -1, 1, 1, GridBagConstraints.EAST, ni_temp);
         AwtX.gridBagAdd(cp, 0, -1, 1, 1, GridBagConstraints.EAST, btn_camUpdateID, MuiStyle.getScaledVerticalInsets());
         // Save and load buttons are optional in the superclass; each is added only when it
         // exists.
         if (btn_save!=null) AwtX.gridBagAdd(cp, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_save);
         if (btn_load!=null) AwtX.gridBagAdd(cp, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_load);
      MuiPanel mp= new MuiPanel(new GridBagLayout());
         AwtX.gridBagAdd(mp, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_loadEeprom[0]);
         AwtX.gridBagAdd(mp, 1, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_saveEeprom[0]);
         AwtX.gridBagAdd(mp, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_loadEeprom[1]);
         AwtX.gridBagAdd(mp, 1, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_saveEeprom[1]);
         AwtX.gridBagAdd(mp, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_loadEeprom[2]);
         AwtX.gridBagAdd(mp, 1, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_saveEeprom[2]);
         AwtX.gridBagAdd(mp, 0, -1, 2, 1, GridBagConstraints.WEST, GridBagConstraints.NONE, on_saveEepromEnable);
         AwtX.gridBagAdd(mp, 0, -1, 2, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_camPresets[0], MuiStyle.getScaledVerticalInsets());
      // The card name "Port" passed below is the one compared against in showAndTell and
      // setMuiDisable, and "Gain" is the card showAndTell switches to.
      card= new MuiCard(this, 589824);
         card.addCard(frases, "Port", "CamPort", "Communication", pp);
         card.addCard(frases, "Gain", "CamGain", "Gain & Black", gp);
         card.addCard(frases, "Gain2", "CamGain2", "Gain & Black Balance", gp2);
         card.addCard(frases, "Timing", "CamTiming", "Timing & Trigger", pp5);
         card.addCard(frases, "Output", "CamOutput", "Output", pp8);
         card.addCard(frases, "AOI", "CamAOI", "Area of Interest", pp7);
         card.addCard(frases, "AGC/AEC", "CamAGC", "Auto Gain & Exposure", ap);
         card.addCard(frases, "Iris", "CamIris", "Auto Iris Control", pp6);
         card.addCard(frases, "Proc.", "CamProc", "Processing", new MuiScrollPanel(pp4, 0, 3));
         card.addCard(frases, "EEPROM", "CamEEPROM", "EEPROM", mp);
         card.addCard(frases, "Misc", "CamMisc", "Miscellaneous", cp);

      // Face false is an empty panel and face true the exposure box. setMuiDisable and showAndTell
      // pick the face from the current card.
      flp_panexp= new MuiFlip();
         flp_panexp.addFlip(false, new MuiPanel());
         flp_panexp.addFlip(true, new MuiBox1(frases, "Exposure & Rate", tp, 3407872, 0.5));

      // Cards go north, the exposure flip in the centre, and the inherited status panel south.
      swingSetLayout(new BorderLayout());
         swingAdd("North", card);
         swingAdd("Center", flp_panexp);
         swingAdd("South", new MuiBox1(pan_status, 3407872));

      // The NOSHOWANDTELL style bit builds the panel without disabling inputs or opening the port.
      if ((style&NOSHOWANDTELL)==0) showAndTell();
   }

   /**
    * Sets the enable state, opens the serial channel and, if it is open or offline while the Port
    * card is still showing, moves to the Gain card and shows the exposure box. A card lookup that
    * throws IllegalArgumentException is ignored, which leaves the current card in place.
    */
   public void showAndTell()
   {
      setMuiDisable(state);
      rs232open(true);
      try { if (isChannelOpenOrOffline() && card.getCurrentCardName().equals("Port")) { card.setCard("Gain"); flp_panexp.setFlip(true); }	}
      catch (IllegalArgumentException e) {}
   }

   /**
    * Clears abaError before opening, so an ABA failure on the new channel is logged again once.
    */
   public void openChannel()
   {  abaError= false;
      super.openChannel();
   }

   /**
    * Takes a snapshot of the exposure flip and then of each card component, with
    * on_saveEepromEnable passed as the items array to every call.
    */
   protected void harvestCameraSettings(RefString rs, Object[] params)
   {
      Component items[]= {on_saveEepromEnable};
      snapSettings(rs, params, flp_panexp, items);
      // walk the cards until getCardComponent runs past the last one
      try { for (int i= 1; ; i++) snapSettings(rs, params, card.getCardComponent(i), items); }
      catch (IllegalArgumentException e) {}
   }

   /**
    * LD 0 goes out first for any iPreset, and then the inherited preset logic runs.
    */
   protected void camPreset(OutputStream out, CameraState state, int iPreset) throws SerialControlException
   {
      JaiAM200State theNewState= (JaiAM200State)state;
      xmt(out, "LD", 0);
      super.camPreset(out, theNewState, iPreset);
   }

   /**
    * Command 108 sends LD and command 115 sends SA, each with the area index plus one, so area 0
    * becomes 1. The inherited handler then runs, and the method returns 0 whatever the command
    * was.
    */
   protected int camEeprom(OutputStream out, CameraState state, int iCommand, int iArea) throws SerialControlException
   {
      JaiAM200State theNewState= (JaiAM200State)state;
      if (iCommand==108) xmt(out, "LD", iArea+1);
      if (iCommand==115) xmt(out, "SA", iArea+1);
      super.camEeprom(out, theNewState, iCommand, iArea);
      return 0;
   }

   /**
    * Runs on the first call (source null) or after a tap change. It rebuilds the AOI
    * constraints, then resolves the exposure and trigger conflict.
    */
   protected void setMuiConstraints(Object source, CameraState theInput)
   {
      JaiAM200State state= (JaiAM200State)theInput;
      // The AOI steps equal the effective tap count, which is at least 2 for colour. For example,
      // with 2 taps and a MAXHEIGHT of 1000, top runs 0 to 998 and height 2 to 1000, both in steps
      // of 2.
      if (source==null||source==lst_sensorTaps)
      {  int binv= state.binning&0xFF;
         int stap= Math.max(state.sensorTaps, isColor?2:1);
         ni_aoiTop.setConstraintsAndFix(new MoiConstraintLongMod(0, state.MAXHEIGHT-stap, stap)); ni_aoiTop.setIncDec(new MoiIncDecLong(stap));
         ni_aoiHeight.setConstraintsAndFix(new MoiConstraintLongMod(stap, state.MAXHEIGHT, stap)); ni_aoiHeight.setIncDec(new MoiIncDecLong(stap));
      }
      // The source decides which field gives way. Choosing Trigger Width while in free-run moves
      // trigger mode to Triggered; any other edit that reaches this clash moves exposure back to
      // Timed.
      if (state.exposureMode==0x77&&state.triggerMode==0x63) // trigger-width exposure is not allowed in free-run mode
      {  if (source==lst_exposureMode) state.triggerMode= 0x74; // go to triggered mode
         else                              state.exposureMode= 0x70; // go to timed exposure
      }
      super.setMuiConstraints(source, state);
   }

   /**
    * Brings the state back within its rules after an edit. Where two values clash, the one named
    * by source is kept and the other one moves.
    */
   protected void setStateConstraints(Object source, CameraState input)
   {
      JaiAM200State state= (JaiAM200State)input;
      // 776 and 264 are the list codes 0x308 (RGB) and 0x108 (8 Bit).
      if (!isColor&&state.bits==776) state.bits= 264; //if 'color constraint'
      int stap= Math.max(state.sensorTaps, isColor?2:1); // snap top, height
      // Integer division rounds both values down to a multiple of the tap step; with a step of 2,
      // a height of 1001 becomes 1000 and a top of 7 becomes 6. This runs before the clipping loop
      // so the clipping works on aligned values.
      state.aoiHeight= stap*(state.aoiHeight/stap);
      state.aoiTop   = stap*(state.aoiTop   /stap);
      // The first pass only changes the field the user did not edit: editing top shrinks height,
      // editing height moves top. The second pass applies both rules whatever the source. For
      // example, with MAXHEIGHT 1000, editing top to 800 with height 400 gives height 200 on the
      // first pass.
      for (int pass= 0; pass<2; pass++)
      {  if ((source==ni_aoiTop   ||pass>0)&&state.aoiTop   +state.aoiHeight>state.MAXHEIGHT) state.aoiHeight= state.MAXHEIGHT-state.aoiTop;// clip top, height
         if ((source==ni_aoiHeight||pass>0)&&state.aoiTop   +state.aoiHeight>state.MAXHEIGHT) state.aoiTop= state.MAXHEIGHT-state.aoiHeight;
      }
      // With two taps the scan is centred, so top is derived from height. For example, MAXHEIGHT
      // 1000 and height 600 give top 200; this is why the top input is only editable with one tap.
      if (state.sensorTaps==2) state.aoiTop= (state.MAXHEIGHT-state.aoiHeight)/2;// center the scan
      // The edited side wins: raising the minimum above the maximum drags the maximum up, and any
      // other source pulls the minimum down to the maximum.
      if (state.aecMin>state.aecMax)
      {  if (source==ni_aecMin) state.aecMax= state.aecMin;
         else                       state.aecMin= state.aecMax;
      }
      if (state.agcMin>state.agcMax)
      {  if (source==ni_agcMin) state.agcMax= state.agcMin;
         else                       state.agcMin= state.agcMax;
      }
      // PIV is kept only in Triggered mode, and only with Timed exposure. Turning PIV on moves
      // exposure to Timed, another edit that breaks the pairing turns PIV off, and leaving
      // Triggered mode always clears it.
      if (state.triggerMode==0x74)
      {  if (state.pivMode==1&&state.exposureMode!=0x70)
         {  if (source==lst_pivMode) state.exposureMode= 0x70;
            else                         state.pivMode= 0;
         }
      }
      else state.pivMode= 0;
      super.setStateConstraints(source, state);
   }

   /**
    * Treats "open or offline" as online, so inputs can be edited without a live port. Each input
    * is then active only when online and when the modes it depends on are set.
    */
   protected void setMuiDisable(CameraState theInput)
   {
      JaiAM200State state= (JaiAM200State)theInput;
      boolean isonline= isChannelOpenOrOffline(), isOpen= isChannelOpen();
      if (lst_bits!=null)
      {  ni_temp.setActive(false, isonline?3:0);
         ni_analogGain.setActive(isonline&&state.agc==0, 0);
         ni_digitalGain.setActive(isonline, 0);
         ni_gainTap2.setActive(isonline&&(  state.autoGainTap==0), 0);
         // Taps 3 and 4 have no meaning with a single tap, so their inputs are disabled there,
         // which matches the upload skipping GJUT3 and GJUT4.
         ni_gainTap3.setActive(isonline&&(  state.autoGainTap==0&&state.sensorTaps>1), 0);
         ni_gainTap4.setActive(isonline&&(  state.autoGainTap==0&&state.sensorTaps>1), 0);
         ni_blackTap2.setActive(isonline&&(  state.autoBlackTap==0), 0);
         ni_blackTap3.setActive(isonline&&(  state.autoBlackTap==0&&state.sensorTaps>1), 0);
         ni_blackTap4.setActive(isonline&&(  state.autoBlackTap==0&&state.sensorTaps>1), 0);
         ni_blackLevel.setActive(isonline, 0);
         // With two taps, setStateConstraints derives top from height, so top is editable only
         // with one tap.
         ni_aoiTop.setActive(isonline&&(state.sensorTaps==1), isonline?4:0);
         ni_aoiHeight.setActive(isonline, 0);
         lst_autoGainTap.setActive(isonline, 0);
         lst_autoBlackTap.setActive(isonline, 0);
         lst_bits.setActive(isonline, 0);
         lst_testImage.setActive(isonline, 0);
         // Colour models keep binning at the Off code set in the constructor.
         lst_binning.setActive(isonline&&!isColor, 0);
         lst_sensorTaps.setActive(isonline, 0);
         lst_exposureMode.setActive(isonline, 0);
         on_aec.setActive(isonline&&state.exposureMode==0x70, 0);
         on_agc.setActive(  isonline, 0);
         // Frame period applies only in free-run mode. Its value is editable only while the Use
         // toggle is on, matching the AR logic in camUploadState.
         on_useFramePeriod.setActive(isonline&&state.triggerMode==0x63, 0);
         ni_framePeriod.setActive(isonline&&(state.triggerMode==0x63&&state.useFramePeriod==1), 0);
         // Exposure is typed in only for Timed exposure with AEC off; in every other case the
         // upload does not send PE.
         ni_exposure.setActive(isonline&&(state.exposureMode==0x70&&state.aec==0), 0);
         lst_triggerMode.setActive(isonline, 0);
         lst_triggerSource.setActive(isonline&&state.triggerMode==0x74, 0);
         lst_triggerEdge.setActive(  isonline&&state.triggerMode==0x74, 0);
         lst_triggerOverlap.setActive(isonline&&state.triggerMode==0x74, 0);
         // The one-shot tap balance buttons need manual mode and free-run triggering. The camera
         // reports a status code 6 for "Trig mode not Normal", which camCommand turns into a
         // warning.
         btn_camCommand[0].setActive(isonline&&state.autoGainTap==0&&state.triggerMode==0x63, 0);
         btn_camCommand[1].setActive(isonline&&state.autoBlackTap==0&&state.triggerMode==0x63, 0);
         btn_camCommand[2].setActive(isonline&&state.ffcMode==0x75, 0);
         btn_camCommand[3].setActive(isonline&&(state.agc!=0||state.aec!=0), 0);
         // Recalibration and threshold apply to blemish modes 2 and 3.
         btn_camCommand[4].setActive(isonline&&(state.blemishMode==2||state.blemishMode==3), 0);
         lst_lutMode.setActive(isonline, 0);
         lst_pivMode.setActive(isonline&&state.triggerMode==0x74, 0);
         lst_ffcMode.setActive(isonline, 0);
         lst_noiseMode.setActive(isonline, 0);
         lst_blemishMode.setActive(isonline, 0);
         ni_blemishThreshold.setActive(isonline&&(state.blemishMode==2||state.blemishMode==3), 0);
         ni_lutGamma.setActive(isonline&&state.lutMode==0x67, 0);
         txt_lutExp.setActive(isonline&&state.lutMode==0x66, 0);
         ni_aecSpeed.setActive(isonline&&state.aec!=0, 0);
         ni_agcSpeed.setActive(isonline&&state.agc!=0, 0);
         ni_agcTarget.setActive(isonline&&(state.aec!=0||state.agc!=0), 0);
         ni_aecMin.setActive(isonline&&state.aec!=0, 0);
         ni_aecMax.setActive(isonline&&state.aec!=0, 0);
         ni_agcMin.setActive(isonline&&state.agc!=0, 0);
         ni_agcMax.setActive(isonline&&state.agc!=0, 0);
         lst_aicOutput.setActive(isonline, 0);
         lst_aicReverse.setActive(isonline&&state.aicOutput==1, 0);
         lst_aicState.setActive(isonline&&state.aicOutput==1, 0);
         ni_aicSync.setActive(isonline&&state.aicOutput==1, 0);
         // All sequencer controls need Timed exposure, and everything below the on/off list also
         // needs the sequencer to be on.
         lst_expSeqMode.setActive(isonline&&(state.exposureMode==0x70), 0);
         btn_camCommand[5].setActive(isonline&&(state.exposureMode==0x70&&state.expSeqMode==1), 0);
         ni_expSeqN.setActive(isonline&&(state.exposureMode==0x70&&state.expSeqMode==1), 0);
         ni_expSeqRepeat.setActive(isonline&&(state.exposureMode==0x70&&state.expSeqMode==1), 0);
         // Only the first N entries are editable; with N = 3, entries 1 to 3 are active and 4 to
         // 16 are greyed out.
         for (int i= 0; i<ni_expSeq.length; i++) ni_expSeq[i].setActive(isonline&&(state.exposureMode==0x70&&state.expSeqMode==1&&i<state.expSeqN), 0);
         // Keeps the exposure box hidden on the Port card and shown on every other card. muiAction
         // calls this method on card changes for that reason.
         try
         {  flp_panexp.setFlip(!card.getCurrentCardName().equals("Port"));
         }
      	 catch (IllegalArgumentException e) {}
      }
      // The superclass handles its own inputs after this class's inputs are set.
      super.setMuiDisable(state);
   }

   /**
    * Reads each input's bound variable into the matching state field. The cast on each line
    * (RefInt or RefDbl) must match the Ref*Var type given in the constructor, or the cast fails at
    * run time. Temperature is not read back because it is only displayed.
    */
   protected void getMuiInput(CameraState theInput, Object src)
   {
      JaiAM200State state= (JaiAM200State)theInput;
      if (lst_bits!=null)
      {  state.aoiHeight= ((RefInt)ni_aoiHeight.getTheVar()).get();
         state.analogGain= ((RefDbl)ni_analogGain.getTheVar()).get(); state.binning=      lst_binning.getTheVar().get();
         state.digitalGain=((RefDbl)ni_digitalGain.getTheVar()).get(); state.exposureMode= lst_exposureMode.getTheVar().get();
         state.gainTap2=   ((RefDbl)ni_gainTap2.getTheVar()).get();    state.sensorTaps=   lst_sensorTaps.getTheVar().get();
         state.gainTap3=   ((RefDbl)ni_gainTap3.getTheVar()).get();    state.bits=         lst_bits.getTheVar().get();
         state.gainTap4=   ((RefDbl)ni_gainTap4.getTheVar()).get();    state.autoGainTap=  lst_autoGainTap.getTheVar().get();
         state.blackTap2=  ((RefInt)ni_blackTap2.getTheVar()).get();   state.autoBlackTap= lst_autoBlackTap.getTheVar().get();
         state.blackTap3=  ((RefInt)ni_blackTap3.getTheVar()).get();   state.testImage=    lst_testImage.getTheVar().get();
         state.blackTap4=  ((RefInt)ni_blackTap4.getTheVar()).get();   state.lutMode=      lst_lutMode.getTheVar().get();
         state.blackLevel= ((RefInt)ni_blackLevel.getTheVar()).get();  state.pivMode=      lst_pivMode.getTheVar().get();
         state.aoiTop=     ((RefInt)ni_aoiTop.getTheVar()).get();      state.ffcMode=      lst_ffcMode.getTheVar().get();
         state.lutGamma=   ((RefInt)ni_lutGamma.getTheVar()).get();    state.noiseMode=    lst_noiseMode.getTheVar().get();
         state.blemishThreshold=((RefInt)ni_blemishThreshold.getTheVar()).get(); state.blemishMode= lst_blemishMode.getTheVar().get();
         state.exposure=   ((RefDbl)ni_exposure.getTheVar()).get();    state.framePeriod=  ((RefDbl)ni_framePeriod.getTheVar()).get();
         state.triggerMode=lst_triggerMode.getTheVar().get();          state.triggerSource=lst_triggerSource.getTheVar().get();
         state.triggerEdge=lst_triggerEdge.getTheVar().get();          state.triggerOverlap= lst_triggerOverlap.getTheVar().get(); state.lutExp=       ((RefString)txt_lutExp.getTheVar()).get();
         state.useFramePeriod=on_useFramePeriod.getTheVar().get();     state.aec=          on_aec.getTheVar().get();       state.agc= on_agc.getTheVar().get();
         state.agcSpeed=   ((RefInt)ni_agcSpeed.getTheVar()).get();    state.agcTarget=    ((RefInt)ni_agcTarget.getTheVar()).get();
         state.aecSpeed=   ((RefInt)ni_aecSpeed.getTheVar()).get();    state.aecMax=       ((RefDbl)ni_aecMax.getTheVar()).get();
         state.aecMin=     ((RefDbl)ni_aecMin.getTheVar()).get();      state.agcMax=       ((RefDbl)ni_agcMax.getTheVar()).get();
         state.agcMin=     ((RefDbl)ni_agcMin.getTheVar()).get();      state.aicSync=      ((RefInt)ni_aicSync.getTheVar()).get();
         state.aicOutput=  lst_aicOutput.getTheVar().get();            state.aicReverse=   lst_aicReverse.getTheVar().get();
         state.aicState=   lst_aicState.getTheVar().get();
         state.expSeqMode= lst_expSeqMode.getTheVar().get();           state.expSeqN=      ((RefInt)ni_expSeqN.getTheVar()).get();
         state.expSeqRepeat=((RefInt)ni_expSeqRepeat.getTheVar()).get();
         for (int i= 0; i<ni_expSeq.length; i++) state.expSeq[i]= ((RefDbl)ni_expSeq[i].getTheVar()).get();
      }
      super.getMuiInput(state, src);
   }

   /**
    * Pushes each state field into its input, the reverse of getMuiInput, and also refreshes the
    * read-only temperature.
    */
   protected void setMuiInput(CameraState theInput)
   {
      JaiAM200State state= (JaiAM200State)theInput;
      if (lst_bits!=null)
      {  ni_exposure.updateVar(      state.exposure);         lst_bits.updateVar(             state.bits);
         ni_framePeriod.updateVar(   state.framePeriod);      lst_autoGainTap.updateVar(      state.autoGainTap);
         ni_aoiTop.updateVar(        state.aoiTop);           lst_autoBlackTap.updateVar(     state.autoBlackTap);
         ni_analogGain.updateVar(    state.analogGain);       lst_testImage.updateVar(        state.testImage);
         ni_digitalGain.updateVar(   state.digitalGain);      lst_triggerMode.updateVar(      state.triggerMode);
         ni_gainTap2.updateVar(      state.gainTap2);         lst_triggerSource.updateVar(    state.triggerSource);
         ni_gainTap3.updateVar(      state.gainTap3);         lst_triggerEdge.updateVar(      state.triggerEdge);
         ni_gainTap4.updateVar(      state.gainTap4);         lst_triggerOverlap.updateVar(   state.triggerOverlap);
         ni_blackTap2.updateVar(     state.blackTap2);        ni_temp.updateVar(              state.temp);
         ni_blackTap3.updateVar(     state.blackTap3);        ni_lutGamma.updateVar(          state.lutGamma);
         ni_blackTap4.updateVar(     state.blackTap4);        ni_blemishThreshold.updateVar(  state.blemishThreshold);
         ni_blackLevel.updateVar(    state.blackLevel);       lst_lutMode.updateVar(          state.lutMode);
         ni_aoiHeight.updateVar(     state.aoiHeight);        lst_pivMode.updateVar(          state.pivMode);
         lst_binning.updateVar(      state.binning);          lst_ffcMode.updateVar(          state.ffcMode);
         lst_exposureMode.updateVar( state.exposureMode);     lst_noiseMode.updateVar(        state.noiseMode);
         lst_sensorTaps.updateVar(   state.sensorTaps);       lst_blemishMode.updateVar(      state.blemishMode);
         txt_lutExp.updateVar(state.lutExp);
         on_useFramePeriod.updateVar(state.useFramePeriod);   on_aec.updateVar(state.aec);    on_agc.updateVar(state.agc);
         ni_agcSpeed.updateVar(state.agcSpeed);               ni_agcTarget.updateVar(state.agcTarget);
         ni_aecSpeed.updateVar(state.aecSpeed);               ni_aecMax.updateVar(state.aecMax);
         ni_aecMin.updateVar(state.aecMin);                   ni_agcMax.updateVar(state.agcMax);            ni_agcMin.updateVar(state.agcMin);
         ni_aicSync.updateVar(state.aicSync);                 lst_aicReverse.updateVar(state.aicReverse);   lst_aicOutput.updateVar(state.aicOutput);
         lst_aicState.updateVar(state.aicState);
         lst_expSeqMode.updateVar(state.expSeqMode);         ni_expSeqN.updateVar(state.expSeqN);           ni_expSeqRepeat.updateVar(state.expSeqRepeat);
         for (int i= 0; i<ni_expSeq.length; i++) ni_expSeq[i].updateVar(state.expSeq[i]);
      }
      super.setMuiInput(state);
   }

   /**
    * This model sends nothing at initialisation, whatever the power flag.
    */
   protected void camInit(OutputStream out, boolean power) throws SerialControlException
   {
   }

   /**
    * The timeout passed for commands 0, 1, 2 and 4 is state.timeout, raised to at least 10000.
    * Status codes 1 to 6 become a warning naming the button's label; code 0, or any code not
    * listed, posts nothing.
    */
   protected int camCommand(OutputStream out, CameraState theInput, int iCommand) throws SerialControlException
   {
      JaiAM200State state= (JaiAM200State)theInput;
      if (iCommand==0||iCommand==1||iCommand==2||iCommand==4)
      {  String msg= null;
         int stat= 0;
         switch (iCommand)
         {  case  0: xmt(out, "AWA", 1, Math.max(state.timeout, 10000)); stat= queryInt("WBRS"); break;
            case  1: xmt(out, "ABA", 1, Math.max(state.timeout, 10000)); stat= queryInt("BBRS"); break;
            case  2: xmt(out, "RS",  0, Math.max(state.timeout, 10000)); stat= queryInt("SDRS"); break;
            // Blemish recalibration has no status query here, so stat stays 0 and no warning is
            // posted.
            case  4: xmt(out, "BMRC", 0, Math.max(state.timeout, 10000)); break;
         }
         switch (stat)
         {  case  0: msg= null; break;
            case  1: msg= "Image too bright."; break;
            case  2: msg= "Image too dark."; break;
            case  3: msg= "Timeout error."; break;
            case  4: msg= "Busy"; break;
            case  5: msg= "Limit"; break;
            case  6: msg= "Trig mode not Normal"; break;
         }
         if (msg!=null) MuiSystem.theErrorLog.postWarning(this, new Frase(btn_camCommand[iCommand].getScriptLabel0()+MuiDialog.eTcs()+msg));
      }
      // Only the loops that are on are read back, with the download scalings: GA × 0.0359 for gain
      // and PE / 1000 for exposure. The inputs are refreshed by the caller, not here.
      if (iCommand==3)
      {  if (state.agc!=0) state.analogGain= queryInt("GA")*0.0359;
         if (state.aec!=0) state.exposure= queryInt("PE")/1000.;
         return 0; //handled
      }
      // The sequencer reset needs no status check.
      if (iCommand==5)
      {  xmt(out, "EXSR", 1);
         return 0;
      }
      // Commands 0, 1, 2 and 4 also reach this return after their exchange, as does any index
      // other than 3 and 5.
      return 100; //unhandled
   }

   /**
    * Clears the identity fields first, so if a query throws, the fields still hold blanks rather
    * than values from an earlier camera. Temperature is TMP0 divided by 128; a reading of 4480
    * shows 35.0.
    */
   protected void camDownloadID(CameraState theNewState) throws SerialControlException
   {
      JaiAM200State state= (JaiAM200State)theNewState;
      state.firmware= "";
      state.camera= "";
      state.model= "";
      state.user= "";
      state.temp= 0;
      state.firmware= query("VN");
      state.camera= query("ID");
      state.model= query("MD");
      state.user= query("UD");
      state.temp= queryInt("TMP0")/128.;
      super.camDownloadID(state);
   }

   /**
    * With a null oldstate every group is sent. Otherwise a group is sent only if one of its fields
    * differs, and then the whole group goes out together. Groups go out in the order written here,
    * with the inherited upload last.
    */
   protected int camUploadState(OutputStream out, CameraState newstate, CameraState oldstate) throws SerialControlException
   {
      JaiAM200State state=   (JaiAM200State)newstate;
      JaiAM200State oldstate2=(JaiAM200State)oldstate;
      // 8, 10 and 12 bit go out as 0, 1 and 2, and any other code, including RGB, as 3.
      if (oldstate2==null||state.bits!=oldstate2.bits)                             { xmt(out, "BA", state.bits==0x108?0:state.bits==0x10A?1:state.bits==0x10C?2:3); }
      if (oldstate2==null||state.sensorTaps!=oldstate2.sensorTaps)                 { xmt(out, "SDT", state.sensorTaps==2?0:1); }
      // Binning and the scan window are resent together whenever any of the three changes.
      if (oldstate2==null||state.binning!=oldstate2.binning||state.aoiTop!=oldstate2.aoiTop||state.aoiHeight!=oldstate2.aoiHeight) // if scan changes
      {  xmt(out, "BNC", state.binning==0x101?0:state.binning==0x102?1:state.binning==0x201?2:3); // binning
         // The start line goes to 0 before ETL is written and is then set to aoiTop. ETL carries
         // the height value itself, which camDownloadState reads back into aoiHeight.
         xmt(out, "STL", 0); xmt(out, "ETL", state.aoiHeight); xmt(out, "STL", state.aoiTop); // scan limits
      }
      // EM and ASC always go out together. PE follows only for Timed exposure with AEC off; for
      // example, 10.5 is sent as 10500.
      if (oldstate2==null||state.exposureMode!=oldstate2.exposureMode||state.exposure!=oldstate2.exposure||state.aec!=oldstate2.aec)
      {  xmt(out, "EM", state.exposureMode==0x6F?0:state.exposureMode==0x70?1:2); xmt(out, "ASC", state.aec);
         if (state.exposureMode==0x70&&state.aec==0) xmt(out, "PE", IntX.round(state.exposure*1000.));
      }
      // Any trigger or PIV change resends all five trigger commands, which keeps them consistent
      // after setStateConstraints has moved one of them.
      if (oldstate2==null||state.triggerMode!=oldstate2.triggerMode||state.triggerSource!=oldstate2.triggerSource
                         ||state.triggerEdge!=oldstate2.triggerEdge
                         ||state.triggerOverlap!=oldstate2.triggerOverlap||state.pivMode!=oldstate2.pivMode)
      {  xmt(out, "TM", state.triggerMode==0x63?0:1); xmt(out, "TI", state.triggerSource==0x63?0:1); xmt(out, "TA", state.triggerEdge==0x2B?0:1); xmt(out, "TO", state.triggerOverlap);
         xmt(out, "JPIV", state.pivMode);
      }
      // A binning change alters the line period, so it also forces the frame period to be
      // recomputed. When enabled, AR is the period divided by the line period, rounded and at
      // least 2; for example, 10 at 0.02405 gives 416.
      if (oldstate2==null||state.binning!=oldstate2.binning||state.framePeriod!=oldstate2.framePeriod||state.useFramePeriod!=oldstate2.useFramePeriod) // if framePeriod
      {  if (state.useFramePeriod==0) xmt(out, "AR", 1); // natural frame rate
         else xmt(out, "AR", Math.max(2, IntX.round(state.framePeriod/infoLinePeriod(state)))); // if frame period is enabled
      }
      if (oldstate2==null||state.testImage!=oldstate2.testImage)                   { xmt(out, "TPN", state.testImage); }
      if (oldstate2==null||state.blackLevel!=oldstate2.blackLevel)                 { xmt(out, "BL", state.blackLevel); }
      // AGC goes first. GA follows only with AGC off; for example, 12 dB gives round(334.26) =
      // 334.
      if (oldstate2==null||state.analogGain!=oldstate2.analogGain||state.agc!=oldstate2.agc) { xmt(out, "AGC", state.agc); if (state.agc==0) xmt(out, "GA", IntX.round(state.analogGain/0.0359)); }
      // An entry of 1.25 gives 1.25 × 8192 - 8192 = 2048.
      if (oldstate2==null||state.digitalGain!=oldstate2.digitalGain)               { xmt(out, "FGA", IntX.round(state.digitalGain*8192.-8192.)); }
      // A tap count change also resends tap 2. Taps 3 and 4 follow only with more than one tap.
      if (oldstate2==null||state.sensorTaps!=oldstate2.sensorTaps||state.gainTap2!=oldstate2.gainTap2||state.gainTap3!=oldstate2.gainTap3||state.gainTap4!=oldstate2.gainTap4)
      {  xmt(out, "GJUT2", IntX.round(state.gainTap2*8192.-8192.));
         if (state.sensorTaps>1)
         {  xmt(out, "GJUT3", IntX.round(state.gainTap3*8192.-8192.));
            xmt(out, "GJUT4", IntX.round(state.gainTap4*8192.-8192.));
         }
      }
      if (oldstate2==null||state.autoGainTap!=oldstate2.autoGainTap)               { xmt(out, "AWA", state.autoGainTap); }
      if (oldstate2==null||state.sensorTaps!=oldstate2.sensorTaps||state.blackTap2!=oldstate2.blackTap2||state.blackTap3!=oldstate2.blackTap3||state.blackTap4!=oldstate2.blackTap4)
      {  xmt(out, "BL2", state.blackTap2);
         if (state.sensorTaps>1)
         {  xmt(out, "BL3", state.blackTap3);
            xmt(out, "BL4", state.blackTap4);
         }
      }
      // A failing ABA is caught so the rest of the upload still runs, and it is logged only once
      // until openChannel clears abaError.
      if (oldstate2==null||state.autoBlackTap!=oldstate2.autoBlackTap)             { try { xmt(out, "ABA", state.autoBlackTap); } catch (SerialControlException e) { if (!abaError) MuiSystem.theErrorLog.post(this, e); abaError= true; } }
      // Any AGC/AEC setting change resends all seven limits, using the ×1000 scaling for exposure
      // limits and the 0.0359 dB step for gain limits.
      if (oldstate2==null||state.agcSpeed!=oldstate2.agcSpeed||state.agcTarget!=oldstate2.agcTarget||state.aecSpeed!=oldstate2.aecSpeed
                         ||state.aecMax!=oldstate2.aecMax||state.aecMin!=oldstate2.aecMin||state.agcMax!=oldstate2.agcMax||state.agcMin!=oldstate2.agcMin)
         { xmt(out, "AGCS",  state.agcSpeed);
           xmt(out, "AGCF",  state.agcTarget);
           xmt(out, "ASCS",  state.aecSpeed);
           xmt(out, "ASCEI", IntX.round(state.aecMin*1000.));
           xmt(out, "ASCEA", IntX.round(state.aecMax*1000.));
           xmt(out, "AGCGI", IntX.round(state.agcMin/0.0359));
           xmt(out, "AGCGA", IntX.round(state.agcMax/0.0359));
         }
      // Off, Factory and User go out as SDM 0, 1 and 2; camDownloadState maps them back.
      if (oldstate2==null||state.ffcMode!=oldstate2.ffcMode)                       { xmt(out, "SDM", state.ffcMode==0?0:state.ffcMode==0x66?1:2); }
      if (oldstate2==null||state.noiseMode!=oldstate2.noiseMode)                   { xmt(out, "NR", state.noiseMode); }
      if (oldstate2==null||state.blemishMode!=oldstate2.blemishMode)               { xmt(out, "BLM", state.blemishMode); }
      if (oldstate2==null||state.blemishThreshold!=oldstate2.blemishThreshold)     { xmt(out, "BMTHW", state.blemishThreshold); } //blemishThreshold
      if (oldstate2==null||state.aicState!=oldstate2.aicState||state.aicReverse!=oldstate2.aicReverse
                         ||state.aicOutput!=oldstate2.aicOutput||state.aicSync!=oldstate2.aicSync)
      {  xmt(out, "AIC",  state.aicOutput);
         xmt(out, "IRRG", state.aicReverse);
         xmt(out, "IRSC", state.aicState);
         xmt(out, "IRSL", state.aicSync);
      }
      // The sequencer's count goes out as N - 1 and its exposures on the ×1000 scale of PE, as
      // camDownloadState reads them back.
      if (oldstate2==null||state.expSeqMode!=oldstate2.expSeqMode||state.expSeqN!=oldstate2.expSeqN||!MuiPeer.dblArrayEqual(state.expSeq, oldstate2.expSeq, state.expSeq.length))
      {  xmt(out, "EXSQ", state.expSeqMode);
         // With the sequencer off, only EXSQ 0 is sent and the stored exposures stay in the state.
         if (state.expSeqMode==1)
         {  xmt(out, "EXSEP", state.expSeqN-1);
            // The loop stops at the smaller of the array length and N, and numbers the commands
            // from PE1.
            for (int i= 0; i<state.expSeq.length&&i<state.expSeqN; i++) xmt(out, "PE"+(i+1), IntX.round(state.expSeq[i]*1000.));
         }
      }
      // LUTC and GAMS are resent whenever the mode, gamma or expression changes; the table itself
      // is rebuilt only in f(C) mode.
      if (oldstate2==null||state.lutMode!=oldstate2.lutMode||state.lutExp!=oldstate2.lutExp||state.lutGamma!=oldstate2.lutGamma)
      {  xmt(out, "LUTC", state.lutMode==0?0:state.lutMode==0x67?1:2);
         xmt(out, "GAMS", state.lutGamma);
         if (state.lutMode==0x66) // generate x values from y=f(x)
         {  for (int i= 0; i<8192; i+= 16)
            {  int x= 8191*i/8176;
               try
               {  RefFlintsVar v= new RefFlintsVar(0L);
                  // The expression is evaluated with variable "c" bound to x; the second null
                  // entries end the variable lists.
                  Jpxipl2.algexpeval(state.lutExp, v, new String[] {"c", null}, new RefFlintsVar[] {new RefFlintsVar(x), null}, false, false);
                  // The result is clamped to 0..8191 and rounded before sending, so an expression
                  // such as 9000 sends 8191.
                  xmt(out, "LUTG", IntX.round(Math.max(0, Math.min(8191, v.getDbl()))));
               }
               catch (JpxerrnoException e)
               {  MuiSystem.theErrorLog.post(this, e);
                  // An evaluation error is logged and ends the loop, so later table points are not
                  // sent; addHistory still runs afterwards.
                  break;
               }
            }
            txt_lutExp.addHistory();
         }
      }
      // Returns the superclass's result after it uploads its own settings.
      return super.camUploadState(out, state, oldstate);
   }

   /**
    * Reads every setting with the inverse of the upload mapping. Codes outside the known cases
    * leave the field unchanged, and a failing query other than ABA propagates, leaving later
    * fields unread.
    */
   protected void camDownloadState(CameraState theState) throws SerialControlException
   {
      JaiAM200State state= (JaiAM200State)theState;
      state.aoiTop          =queryInt("STL");
      state.aoiHeight       =queryInt("ETL");
      state.sensorTaps      =queryInt("SDT")==0?2:1;
      // Binning is read before AR further down because the frame period conversion uses the line
      // period of this binning.
      switch (queryInt("BNC"))
      {  case 0: state.binning= 0x101; break;
         case 1: state.binning= 0x102; break;
         case 2: state.binning= 0x201; break;
         case 3: state.binning= 0x202; break;
      }
      switch (queryInt("BA"))
      {  case 0: state.bits= 0x108; break;
         case 1: state.bits= 0x10A; break;
         case 2: state.bits= 0x10C; break;
         case 3: state.bits= 0x308; break;
      }
      state.testImage       =queryInt("TPN");
      state.triggerMode     =queryInt("TM")==0?0x63:0x74;
      state.triggerSource   =queryInt("TI")==0?0x63:0x68;
      state.triggerEdge     =queryInt("TA")==0?0x2B:0x2D;
      state.triggerOverlap  =queryInt("TO");
      state.pivMode         =queryInt("JPIV");
      switch (queryInt("EM"))
      {  case 0: state.exposureMode= 0x6F; break;
         case 1: state.exposureMode= 0x70; break;
         case 2: state.exposureMode= 0x77; break;
      }
      // Exposure is read only in Timed mode; otherwise the previous value stays.
      if (state.exposureMode==0x70) state.exposure=queryInt("PE")/1000.;
      // AR 1 means the frame period is off and the stored period is kept. Any other value n gives
      // n line periods; for example, 416 × 0.02405 = 10.0048.
      if (queryInt("AR")==1) state.useFramePeriod= 0;
      else
      {  state.useFramePeriod= 1; state.framePeriod= queryInt("AR")*infoLinePeriod(state);
      }
      state.blackLevel      =queryInt("BL");
      state.analogGain      =queryInt("GA")   *0.0359;
      // Inverse of the FGA scaling: 2048 reads back as 1.25.
      state.digitalGain     =(queryInt("FGA")+8192)/8192.;
      state.gainTap2        =(queryInt("GJUT2")+8192)/8192.;
      state.gainTap3        =(queryInt("GJUT3")+8192)/8192.;
      state.gainTap4        =(queryInt("GJUT4")+8192)/8192.;
      state.autoGainTap     =queryInt("AWA");
      state.blackTap2       =queryInt("BL2");
      state.blackTap3       =queryInt("BL3");
      state.blackTap4       =queryInt("BL4");
      // Handled like the upload: the first failure is logged, later ones are silent until the
      // channel is reopened, and autoBlackTap keeps its old value.
      try { state.autoBlackTap=queryInt("ABA"); }catch (SerialControlException e) { if (!abaError) MuiSystem.theErrorLog.post(this, e); abaError= true; }
      switch (queryInt("LUTC"))     //LUT mode = off, gamma, f(x)
      {  case 0: state.lutMode= 0; break;
         case 1: state.lutMode= 0x67; break;
         case 2: state.lutMode= 0x66; break;
      }
      state.lutGamma        =queryInt("GAMS");
      state.agc             =queryInt("AGC");
      state.aec             =queryInt("ASC");
      state.agcSpeed        =queryInt("AGCS");
      state.agcTarget       =queryInt("AGCF");
      state.aecSpeed        =queryInt("ASCS");
      // AEC limits are divided by 1000 and AGC limits multiplied by 0.0359, matching the upload.
      state.aecMin          =queryInt("ASCEI")/1000.;
      state.aecMax          =queryInt("ASCEA")/1000.;
      state.agcMin          =queryInt("AGCGI")*0.0359;
      state.agcMax          =queryInt("AGCGA")*0.0359;
      switch (queryInt("SDM"))        //FFC mode = off, factory, user
      {  case 0: state.ffcMode= 0; break;
         case 1: state.ffcMode= 0x66; break;
         case 2: state.ffcMode= 0x75; break;
      }
      state.noiseMode       =queryInt("NR"); //noise rejection
      state.blemishMode     =queryInt("BLM"); //blemish mode
      state.blemishThreshold=queryInt("BMTHW");
      state.aicOutput       =queryInt("AIC");
      state.aicReverse      =queryInt("IRRG");
      state.aicState        =queryInt("IRSC");
      state.aicSync         =queryInt("IRSL");
      state.expSeqMode      =queryInt("EXSQ");
      // The count comes back as EXSEP + 1. Entries beyond N, and every entry while the sequencer
      // is off, keep their previous values.
      if (state.expSeqMode==1)
      {  state.expSeqN=       queryInt("EXSEP")+1;
         for (int i= 0; i<state.expSeq.length&&i<state.expSeqN; i++) state.expSeq[i]= queryInt("PE"+(i+1))/1000.;
      }
      super.camDownloadState(state);
   }

   /**
    * Switching cards only refreshes the enable state, which also picks the flip face. Other
    * sources copy input values when they are MUI inputs and then go to the inherited muiAction1.
    */
   public void muiAction(Object source, Object sourcetab, Object taskObject)
   {
      if (source==card) { setMuiDisable(state); return; } // <-- so that flp_panexp is sync'ed
      if (source instanceof MuiInput) getMuiInput(source);
      super.muiAction1(source, sourcetab);
   }

   /**
    * Returns the line period for each binning code: 0.02405 for Off and 2 × 1, and 0.0264 for 1 ×
    * 2 and 2 × 2. Any other code returns 0. The frame period bounds, the AR upload and the AR
    * download all go through this method.
    */
   static double infoLinePeriod(JaiAM200State state)
   {  switch (state.binning)
      {  case 0x101: return 0.02405;
         case 0x102: return 0.0264;
         case 0x201: return 0.02405;
         case 0x202: return 0.0264;
         default: return 0.;
      }
   }
}
