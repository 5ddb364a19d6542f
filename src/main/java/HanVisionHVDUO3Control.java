/*
 * Builds a tabbed control panel for a camera driven over RS-232, keeps a HanVisionHVDUO3State in
 * step with its widgets, and turns that state into short text commands for the camera and back.
 * The constructor binds each widget to a state field, lays the widgets out on cards, copies their
 * values into state with getMuiInput and then calls showAndTell. User edits arrive through
 * muiAction, which reads the changed widget into state. setStateConstraints reconciles AOI,
 * binning and readout. camUploadState sends only the groups that differ from the previous state,
 * and camDownloadState queries every setting. All camera traffic goes through send/send1 and
 * query/query1, which add a carriage return, poll the receive queue for a "\n\r" line end and turn
 * "err=" replies into SerialControlException codes.
 */
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.GridBagConstraints;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Serial (RS-232) control panel for the HanVision HVDUO3 camera.<br>
 */
class HanVisionHVDUO3Control extends CameraControlRS232
{
   MuiTextInput txt_version, txt_release;                      // Read-only ID
   MuiListInput lst_scanmode, lst_flash, lst_iris,             // Control modes
      lst_binning, lst_subsample, lst_bits, lst_gain, lst_displaymode, lst_expmode, lst_xyzenable, lst_colenable, lst_dfsenable, lst_lutenable;
   
   MuiNumInput ni_exposure, ni_aoiWidth, ni_aoiTop, ni_aoiLeft, ni_aoiHeight,
      ni_samplex, ni_sampley,                                  // Readout steps.
      ni_xyzcoef[] = new MuiNumInput[9],                       // XYZ correction coefficients, in row major order.
      ni_v1, ni_v2, ni_v3, ni_v4, ni_v5,                       // A-D voltages.
      ni_threshold[] = new MuiNumInput[3];                     // Saturation thresholds.
   
   MuiOnInput on_vset, on_xyzset, on_autoDark;                 // Switches for uploading voltages / coefficients, and auto dark capture.
   
   /**
    * Tabbed container holding every settings panel; showAndTell switches its visible card and
    * harvestCameraSettings walks its components by index.
    */
   MuiCard card;
   /**
    * Kept as a field because the exposure panel sits outside the cards, in the centre of the
    * border layout, so harvestCameraSettings has to snapshot it separately.
    */
   MuiPanel panexp;
   
   String cameraModel;
   /**
    * Chooses between two layouts and two constraint regimes. When false, as initialized, binning
    * shares the AOI card and setStateConstraints forces the readout steps to equal the binning
    * factors. When true, readout gets its own card and binning is instead capped by the readout
    * steps.
    */
   boolean allowIndependentSubsample = false;
   
   public HanVisionHVDUO3Control(MuiInputee inputee, HanVisionHVDUO3State state, SerialControlParms parms, String camname, String cameraModel, String dummy, SerialControl serialControl, int flags)
   {
      // The base class receives the state and serial objects and supplies pck_rs232parm, the
      // command and EEPROM button arrays, the status panel and the inherited state field that
      // every method below reads.
      super(inputee, state, camname, parms, 14527, "", serialControl);
    
      this.cameraModel = cameraModel;
        
      // Serial settings for this camera.
      parms.baud   = 9600;
      parms.bits   = +8;
      parms.parity = 'n';
      parms.stopbits = 10;
      parms.flow   = 0;
      // The serial settings above overwrite whatever parms arrived with, and are then pushed into
      // the port-parameter widget so the Port card shows the values actually used.
      pck_rs232parm.setParms(parms);

      MoiFrases mf = new MoiFrases(getClass());
   
      String comptip = "Identification, as reported by the camera.";
      String failtip = "Status, as reported by the camera.";
      String manufaq = "See the HanVision camera's manual for more information.";
      String paramtip = "Adjustment of the camera's operating mode.";
        
    // ID panel.
      txt_version = new MuiTextInput(this, mf, "Version", new RefStringVar(state.version), MuiStyle.intWidth, false, 3);
      txt_release = new MuiTextInput(this, mf, "Release", new RefStringVar(state.release), MuiStyle.intWidth, false, 3);
      txt_version.setTip(mf, comptip + "  " + manufaq);
      txt_release.setTip(mf, comptip + "  " + manufaq);
        
      // Scan modes are packed three-character codes from IntX.CCC. The same four codes are tested
      // in setStateConstraints and setMuiDisable, mapped to m=1..4 on upload and mapped back on
      // download, so adding a mode means touching all of those places.
      lst_scanmode = new MuiListInput(this, new RefIntVar(state.scanmode), mf, "Scan Mode", MuiStyle.strWidth / 2, true, 32);
      lst_scanmode.addItem(mf, "Single Shot Single", IntX.CCC('s', 's', 's'));
      lst_scanmode.addItem(mf, "Single Shot Continuous", IntX.CCC('s', 's', 'c'));
      lst_scanmode.addItem(mf, "Rolling Shutter Single", IntX.CCC('r', 's', 's'));
      lst_scanmode.addItem(mf, "Rolling Shutter Continuous", IntX.CCC('r', 's', 'c'));
      lst_scanmode.fixVar();
      lst_scanmode.setTip(mf, paramtip + "  " + manufaq);
        
      // Both command buttons carry the same label, and camCommand runs the same dark-capture
      // sequence for any command value it receives.
      btn_camCommand[0] = new CameraControlPanel.CamCommandButton(0, this, mf, "Capture Dark Image", MuiStyle.intWidth, 32832);
      btn_camCommand[0].setTip(mf, paramtip+"  "+manufaq);

      btn_camCommand[1] = new CameraControlPanel.CamCommandButton(1, this, mf, "Capture Dark Image", MuiStyle.intWidth, 32832);
      btn_camCommand[1].setTip(mf, paramtip+"  "+manufaq);
 
     // Display panel.
     lst_displaymode = new MuiListInput(this, new RefIntVar(state.displaymode), mf, "Display Mode", MuiStyle.intWidth, true, 0);
     // Display items use the characters 'n' and 'd' as values. Upload sends dm=1 for 'n' and dm=2
     // for anything else, and download maps a reply of 1 back to 'n' and any other reply to 'd'.
     lst_displaymode.addItem(mf, "Normal Image", 'n');
     lst_displaymode.addItem(mf, "Dark Image", 'd');
     lst_displaymode.fixVar();
     lst_displaymode.setTip(mf, paramtip + "  " + manufaq);
    
    // Timing panel.
      lst_expmode = new MuiListInput(this, new RefIntVar(state.expmode), mf, "Single Shot Exposure", MuiStyle.strWidth / 2, true, 32);
      // 'c' leaves exposure timing to the camera and 'p' selects pulse width. 'p' survives only in
      // single-shot single scan mode because setStateConstraints forces 'c' otherwise, and it
      // uploads as t=0 rather than an exposure value.
      lst_expmode.addItem(mf, "Camera Control", 'c');
      lst_expmode.addItem(mf, "Pulse Width", 'p');
      lst_expmode.fixVar();
      lst_expmode.setTip(mf, paramtip+"  "+manufaq);
      
      lst_flash = new MuiListInput(this, new RefIntVar(state.flash), mf, "Flash", MuiStyle.intWidth, true, 0);
      // Flash and iris store 0 or 1, and camUploadState sends them together as f= and i= whenever
      // either one changes.
      lst_flash.addItem(mf, "Disabled", +0);
      lst_flash.addItem(mf, "Enabled", +1);
      lst_flash.fixVar();
      lst_flash.setTip(mf, paramtip+"  "+manufaq);
      
      lst_iris = new MuiListInput(this, new RefIntVar(state.iris), mf, "Iris", MuiStyle.intWidth, true, 0);
      lst_iris.addItem(mf, "Disabled", +0);
      lst_iris.addItem(mf, "Enabled", +1);
      lst_iris.fixVar();
      lst_iris.setTip(mf, paramtip+"  "+manufaq);
      
      // Exposure is limited to 1.0..1000.0 by its constraint and uploaded as a rounded integer in
      // t=. A camera reply of t=0 is read back as pulse-width mode instead of as an exposure.
      ni_exposure = new MuiNumInput(this, mf, "Exposure", null, new RefDblVar(state.exposure), new MoiConstraintDblTime(1.0, 1000.0, 'i', 2048), new MoiStrDblTime('f', 3, MuiStyle.intWidth, 7, 2, 2), new MoiIncDecDbl(1.0), MuiStyle.intWidth, -732889088);
      ni_exposure.setTip(mf, paramtip + "  " + manufaq);
    
      // AOI and Subsample panel
      ni_aoiLeft = new MuiNumInput(this, mf, "AOI Left", null, new RefIntVar(state.aoiLeft), new MoiConstraintLong(0L, 2268 - 1), new MoiStrLong(10), new MoiIncDecLong(2L), MuiStyle.intWidth, -1069481984);
      ni_aoiWidth = new MuiNumInput(this, mf, "AOI Width", null, new RefIntVar(state.aoiWidth), new MoiConstraintLong(1L, 2268L), new MoiStrLong(10), new MoiIncDecLong(1L), MuiStyle.intWidth, -1069481984);
      ni_aoiTop = new MuiNumInput(this, mf, "AOI Top", null, new RefIntVar(state.aoiTop), new MoiConstraintLong(0L, 1512 - 1), new MoiStrLong(10), new MoiIncDecLong(2L), MuiStyle.intWidth, -1069481984);
      ni_aoiHeight = new MuiNumInput(this, mf, "AOI Height", null, new RefIntVar(state.aoiHeight), new MoiConstraintLong(1L, 1512L), new MoiStrLong(10), new MoiIncDecLong(1L), MuiStyle.intWidth, -1069481984);
      ni_aoiLeft.setTip(mf, paramtip + "  " + manufaq);
      ni_aoiTop.setTip(mf, paramtip + "  " + manufaq);
      ni_aoiWidth.setTip(mf, paramtip + "  " + manufaq);
      ni_aoiHeight.setTip(mf, paramtip + "  " + manufaq);
    
      // Items encode horizontal step in the high byte, vertical step in the low byte.
      lst_binning = new MuiListInput(this, new RefIntVar(state.binning), mf, "Binning", MuiStyle.intWidth, true, 0);
      // Example: 516 is 0x0204, so upload sends bx=2 and by=4, and the label reads horizontal ×
      // vertical.
      lst_binning.addItem(mf, "1 \u00d7 1", +257);
      lst_binning.addItem(mf, "2 \u00d7 2", +514);
      lst_binning.addItem(mf, "4 \u00d7 4", 1028);
      lst_binning.addItem(mf, "1 \u00d7 2", +258);
      lst_binning.addItem(mf, "1 \u00d7 4", +260);
      lst_binning.addItem(mf, "2 \u00d7 1", +513);
      lst_binning.addItem(mf, "2 \u00d7 4", +516);
      lst_binning.addItem(mf, "4 \u00d7 1", 1025);
      lst_binning.addItem(mf, "4 \u00d7 2", 1026);
      lst_binning.fixVar();
      lst_binning.setTip(mf, paramtip + "  " + manufaq);

      lst_subsample = new MuiListInput(this, new RefIntVar(state.subsample), mf, "Readout", MuiStyle.intWidth, true, 0);
      // Readout presets use the same high/low byte packing as binning, up to 8 in each direction;
      // 2052 is 0x0804 and gives readout steps of 8 horizontally and 4 vertically.
      lst_subsample.addItem(mf, "1 \u00d7 1", +257);
      lst_subsample.addItem(mf, "2 \u00d7 2", +514);
      lst_subsample.addItem(mf, "4 \u00d7 4", 1028);
      lst_subsample.addItem(mf, "8 \u00d7 8", 2056);
      lst_subsample.addItem(mf, "1 \u00d7 2", +258);
      lst_subsample.addItem(mf, "1 \u00d7 4", +260);
      lst_subsample.addItem(mf, "1 \u00d7 8", +264);
      lst_subsample.addItem(mf, "2 \u00d7 1", +513);
      lst_subsample.addItem(mf, "2 \u00d7 4", +516);
      lst_subsample.addItem(mf, "2 \u00d7 8", +520);
      lst_subsample.addItem(mf, "4 \u00d7 1", 1025);
      lst_subsample.addItem(mf, "4 \u00d7 2", 1026);
      lst_subsample.addItem(mf, "4 \u00d7 8", 1032);
      lst_subsample.addItem(mf, "8 \u00d7 1", 2049);
      lst_subsample.addItem(mf, "8 \u00d7 2", 2050);
      lst_subsample.addItem(mf, "8 \u00d7 4", 2052);
      // Value 0 means no preset. The steps then come only from ni_samplex and ni_sampley, which
      // setMuiDisable enables only in this case, and setStateConstraints does not derive them from
      // this list.
      lst_subsample.addItem(mf, "Other", +0);
      lst_subsample.fixVar();
      lst_subsample.setTip(mf, paramtip + "  " + manufaq);
      
      // Free readout steps, from 1 up to one less than the frame width or height.
      ni_samplex = new MuiNumInput(this, mf, "Readout Horizontal", null, new RefIntVar(state.samplex), new MoiConstraintLong(1L, 2268 - 1), new MoiStrLong(10), new MoiIncDecLong(1L), MuiStyle.intWidth, -1069481984);
      ni_sampley = new MuiNumInput(this, mf, "Readout Vertical", null, new RefIntVar(state.sampley), new MoiConstraintLong(1L, 1512 - 1), new MoiStrLong(10), new MoiIncDecLong(1L), MuiStyle.intWidth, -1069481984);
      ni_samplex.setTip(mf, paramtip + "  " + manufaq);
      ni_sampley.setTip(mf, paramtip + "  " + manufaq);
      
      lst_bits = new MuiListInput(this, new RefIntVar(state.bits), mf, "Bit Depth", MuiStyle.intWidth, true, 0);
      // Bit depth is kept as 8 or 10 and uploaded as b=1 or b=2; any download reply other than 2
      // reads back as 8.
      lst_bits.addItem(mf, "8 bit", +8);
      lst_bits.addItem(mf, "10 bit", +10);
      lst_bits.fixVar();
      lst_bits.setTip(mf, paramtip+"  "+manufaq);
      
      lst_gain = new MuiListInput(this, new RefIntVar(state.gain), mf, "Gain", MuiStyle.intWidth, true, 0);
      // Gains are powers of two so that upload can send their base-2 logarithm; 16 × goes out as
      // g=4.
      lst_gain.addItem(mf, "1 \u00d7", +1);
      lst_gain.addItem(mf, "2 \u00d7", +2);
      lst_gain.addItem(mf, "4 \u00d7", +4);
      lst_gain.addItem(mf, "8 \u00d7", +8);
      lst_gain.addItem(mf, "16 \u00d7", +16);
      lst_gain.fixVar();
      lst_gain.setTip(mf, paramtip+"  "+manufaq);
        
      // PicVcc 1 to 3 range over 0..1.8 and PicVcc 4 and 5 over -1.0..1.0. camUploadState converts
      // them to integer counts with two different linear scales, and camDownloadState inverts
      // those scales.
      ni_v1 = new MuiNumInput(this, mf, "PicVcc 1", null, new RefDblVar(state.v1), new MoiConstraintDbl(0.0, 1.8), new MoiStrDbl('f', 3, MuiStyle.intWidth), new MoiIncDecDbl(0.1), MuiStyle.intWidth, -732889088);
      ni_v2 = new MuiNumInput(this, mf, "PicVcc 2", null, new RefDblVar(state.v2), new MoiConstraintDbl(0.0, 1.8), new MoiStrDbl('f', 3, MuiStyle.intWidth), new MoiIncDecDbl(0.1), MuiStyle.intWidth, -732889088);
      ni_v3 = new MuiNumInput(this, mf, "PicVcc 3", null, new RefDblVar(state.v3), new MoiConstraintDbl(0.0, 1.8), new MoiStrDbl('f', 3, MuiStyle.intWidth), new MoiIncDecDbl(0.1), MuiStyle.intWidth, -732889088);
      ni_v4 = new MuiNumInput(this, mf, "PicVcc 4", null, new RefDblVar(state.v4), new MoiConstraintDbl(-1.0, 1.0), new MoiStrDbl('f', 3, MuiStyle.intWidth), new MoiIncDecDbl(0.1), MuiStyle.intWidth, -732889088);
      ni_v5 = new MuiNumInput(this, mf, "PicVcc 5", null, new RefDblVar(state.v5), new MoiConstraintDbl(-1.0, 1.0), new MoiStrDbl('f', 3, MuiStyle.intWidth), new MoiIncDecDbl(0.1), MuiStyle.intWidth, -732889088);
      ni_v1.setTip(mf, paramtip + "  " + manufaq);
      ni_v2.setTip(mf, paramtip + "  " + manufaq);
      ni_v3.setTip(mf, paramtip + "  " + manufaq);
      ni_v4.setTip(mf, paramtip + "  " + manufaq);
      ni_v5.setTip(mf, paramtip + "  " + manufaq);
        
      // When this switch is off, the voltage inputs are shaded and camUploadState sends no
      // voltages at all.
      on_vset = new MuiOnInput(this, new RefIntVar(state.vset), -1, 1, mf, "Set A-D Voltage Values", true, true, 48);
      on_vset.setTip(mf, "Enable setting of the camera's A-D voltages.");
    
      String imaxis[] = {
         "Ro", "Go", "Bo"
      }, fovaxis[] = {
         "Ri", "Gi", "Bi"
      };
      // Nine coefficient inputs, indexed as row i (output channel) times 3 plus column j (input
      // channel), so ni_xyzcoef[5] is Go=..+Bi·. The same row-major index is used for
      // state.xyzcoef and for the 1-based commands xyz=1..9.
      for (int i=0; i<3; i++)
         for (int j=0; j<3; j++) 
         {
            String label = imaxis[i] + "=..+" + fovaxis[j] + "\u00b7"; // \u00b7 = Centered dot
            // Each coefficient accepts -16..16 in steps of 0.05 and shows two decimals in a
            // half-width field.
            ni_xyzcoef[i * 3 + j] = new MuiNumInput(this, mf, null, label, new RefDblVar(state.xyzcoef[i * 3 + j]), new MoiConstraintDbl(-16.0, 16.0), new MoiStrDbl('f', 2, MuiStyle.intWidth * 4 / 8), new MoiIncDecDbl(0.05), MuiStyle.intWidth * 4 / 8, 4259840);
            ni_xyzcoef [i * 3 + j].setTip(mf, paramtip + "  " + manufaq);
         }
        
      // Coefficients are editable only while this switch is on and state.enableXYZControls is
      // non-zero, and they are uploaded only while this switch is on.
      on_xyzset = new MuiOnInput(this, new RefIntVar(state.xyzset), -1, 1, mf, "Set XYZ Transformation Coefficients", true, true, 48);
      on_xyzset.setTip(mf, "Enable setting of the camera's XYZ Transformation coefficients.");
        
      // When this switch is on and an upload changes exposure, AOI, binning, readout or bit depth,
      // camUploadState also sends r=2 to capture a new dark image.
      on_autoDark = new MuiOnInput(this, new RefIntVar(state.autoDarkImage), -1, 1, mf, "Auto Dark Image Capture", true, true, 48);
      on_autoDark.setTip(mf, "Enable automatic capturing of a dark image whenever exposure, AOI, or readout parameters change.");
        
      // Each of the four processing switches stores 0 or 1 and is uploaded verbatim, for example
      // xyz=1 or col=0.
      lst_xyzenable = new MuiListInput(this, new RefIntVar(state.xyzenable), mf, "XYZ Transformation", MuiStyle.intWidth, true, 32);
      lst_xyzenable.addItem(mf, "Disabled", +0);
      lst_xyzenable.addItem(mf, "Enabled", +1);
      lst_xyzenable.fixVar();
      lst_xyzenable.setTip(mf, paramtip+"  "+manufaq);
        
      lst_colenable = new MuiListInput(this, new RefIntVar(state.colenable), mf, "Column Filtering", MuiStyle.intWidth, true, 32);
      lst_colenable.addItem(mf, "Disabled", +0);
      lst_colenable.addItem(mf, "Enabled", +1);
      lst_colenable.fixVar();
      lst_colenable.setTip(mf, paramtip+"  "+manufaq);
        
      lst_lutenable = new MuiListInput(this, new RefIntVar(state.lutenable), mf, "Lookup Table (LUT) Correction", MuiStyle.intWidth, true, 32);
      lst_lutenable.addItem(mf, "Disabled", +0);
      lst_lutenable.addItem(mf, "Enabled", +1);
      lst_lutenable.fixVar();
      lst_lutenable.setTip(mf, paramtip+"  "+manufaq);
        
      lst_dfsenable = new MuiListInput(this, new RefIntVar(state.dfsenable), mf, "Dark Frame Subtraction", MuiStyle.intWidth, true, 32);
      lst_dfsenable.addItem(mf, "Disabled", +0);
      lst_dfsenable.addItem(mf, "Enabled", +1);
      lst_dfsenable.fixVar();
      lst_dfsenable.setTip(mf, paramtip+"  "+manufaq);
        
      String colors[] = {
         "Red", "Green", "Blue"
      };
      for (int i=0; i<3; i++) 
      {
         // Thresholds run from 0 to 255 per colour and are uploaded as th=1, th=2 and th=3 for
         // red, green and blue.
         ni_threshold[i] = new MuiNumInput(this, null, colors[i] + " Saturation Threshold", null, new RefIntVar(state.threshold[i]), new MoiConstraintLong(0L, 255L), new MoiStrLong(10), new MoiIncDecLong(1L), MuiStyle.intWidth, 4259872);
         ni_threshold[i].setTip(mf, paramtip+"  "+manufaq);
      }
        
      // Load buttons.
      btn_loadEeprom[0] = new CameraControlPanel.CamLoadEepromButton(0, this, mf, "Load User Mode 1", 0, 64);
      btn_loadEeprom[1] = new CameraControlPanel.CamLoadEepromButton(1, this, mf, "Load User Mode 2", 0, 64);
      btn_loadEeprom[2] = new CameraControlPanel.CamLoadEepromButton(2, this, mf, "Load User Mode 3", 0, 64);
      btn_loadEeprom[3] = new CameraControlPanel.CamLoadEepromButton(3, this, mf, "Load User Mode 4", 0, 64);
        
      // Save buttons.
      btn_saveEeprom[0] = new CameraControlPanel.CamSaveEepromButton(0, this, mf, "Save User Mode 1", 0, 64);
      btn_saveEeprom[1] = new CameraControlPanel.CamSaveEepromButton(1, this, mf, "Save User Mode 2", 0, 64);
      btn_saveEeprom[2] = new CameraControlPanel.CamSaveEepromButton(2, this, mf, "Save User Mode 3", 0, 64);
      btn_saveEeprom[3] = new CameraControlPanel.CamSaveEepromButton(3, this, mf, "Save User Mode 4", 0, 64);
      for (int i=0; i<4; i++) 
      {
         btn_loadEeprom[i].setTip(mf, paramtip+"  "+manufaq);
         btn_saveEeprom[i].setTip(mf, paramtip+"  "+manufaq);
      }
      // The unlock switch is bound to a fresh variable rather than to state, so it starts at 0 on
      // each construction; harvestCameraSettings skips it.
      on_saveEepromEnable = new MuiOnInput(this, new RefIntVar(0), -1, 1, mf, "Unlock Saves", true, true, 48);
      on_saveEepromEnable.setTip(mf, "A write-protect for the Save User Mode buttons, preventing unintentional modification of previously saved settings.");
        
      // Copies every widget value into state before layout, so that state matches the inputs when
      // showAndTell later applies the constraints.
      getMuiInput(state, null);  // Extract user inputs.
    
      // Port card: serial parameters, control mode, timeout, logging and command export, all of
      // them widgets inherited from the base class.
      MuiPanel panecom = new MuiPanel(new GridBagLayout());
      AwtX.gridBagAdd(panecom, 0, -1, 1, 1, GridBagConstraints.EAST, pck_rs232parm);
      AwtX.gridBagAdd(panecom, 0, -1, 1, 1, GridBagConstraints.EAST, lst_ctrlmode);
      AwtX.gridBagAdd(panecom, 0, -1, 1, 1, GridBagConstraints.EAST, ni_timeout);
      AwtX.gridBagAdd(panecom, 0, -1, 1, 1, GridBagConstraints.EAST, lst_logging, MuiStyle.getScaledVerticalInsets(50));
      AwtX.gridBagAdd(panecom, 0, -1, 1, 1, GridBagConstraints.EAST, btn_exportCommands, MuiStyle.getScaledVerticalInsets(25));
        
      panexp = new MuiPanel(new GridBagLayout());
      // The exposure field and its slider each span two columns; the slider fills horizontally
      // with zero insets.
      AwtX.gridBagAdd(panexp, 0, -1, 2, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, ni_exposure);
      AwtX.gridBagAdd(panexp, 0, -1, 2, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, ni_exposure.getScrollPot(), new Insets(0, 0, 0, 0));
        
      MuiPanel panear = new MuiPanel(new GridBagLayout());
      AwtX.gridBagAdd(panear, 0, -1, 2, 1, GridBagConstraints.EAST, GridBagConstraints.NONE, ni_aoiLeft);
      AwtX.gridBagAdd(panear, 0, -1, 2, 1, GridBagConstraints.EAST, GridBagConstraints.NONE, ni_aoiTop);
      AwtX.gridBagAdd(panear, 0, -1, 2, 1, GridBagConstraints.EAST, GridBagConstraints.NONE, ni_aoiWidth);
      AwtX.gridBagAdd(panear, 0, -1, 2, 1, GridBagConstraints.EAST, GridBagConstraints.NONE, ni_aoiHeight);
      // With the flag false, binning goes on the AOI card, and panebr stays empty and is never
      // added as a card.
      if(!allowIndependentSubsample)
      {
         AwtX.gridBagAdd(panear, 0, -1, 2, 1, GridBagConstraints.EAST, GridBagConstraints.NONE, lst_binning);
      }

      MuiPanel panebr = new MuiPanel(new GridBagLayout());
      if(allowIndependentSubsample)
      {
         AwtX.gridBagAdd(panebr, 0, -1, 2, 1, GridBagConstraints.EAST, GridBagConstraints.NONE, lst_subsample);
         AwtX.gridBagAdd(panebr, 0, -1, 2, 1, GridBagConstraints.EAST, GridBagConstraints.NONE, ni_samplex);
         AwtX.gridBagAdd(panebr, 0, -1, 2, 1, GridBagConstraints.EAST, GridBagConstraints.NONE, ni_sampley);
         AwtX.gridBagAdd(panebr, 0, -1, 2, 1, GridBagConstraints.EAST, GridBagConstraints.NONE, lst_binning);
      }

      // Timing controls panel.
      MuiPanel paneic = new MuiPanel(new GridBagLayout());
      AwtX.gridBagAdd(paneic, 0, -1, 2, 1, GridBagConstraints.EAST, GridBagConstraints.NONE, lst_scanmode);
      AwtX.gridBagAdd(paneic, 0, -1, 2, 1, GridBagConstraints.EAST, GridBagConstraints.NONE, lst_expmode);
      AwtX.gridBagAdd(paneic, 0, -1, 2, 1, GridBagConstraints.EAST, GridBagConstraints.NONE, lst_iris, MuiStyle.getScaledVerticalInsets(50));
      AwtX.gridBagAdd(paneic, 0, -1, 2, 1, GridBagConstraints.EAST, GridBagConstraints.NONE, lst_flash);
      AwtX.gridBagAdd(paneic, 0, -1, 2, 1, GridBagConstraints.EAST, GridBagConstraints.NONE, lst_bits);
 
     // Display panel.
     MuiPanel panepict = new MuiPanel(new GridBagLayout());
    // Display card: gain, output image selection and the three saturation thresholds.
    AwtX.gridBagAdd(panepict, 0, -1, 2, 1, GridBagConstraints.EAST, GridBagConstraints.NONE, lst_gain);
    AwtX.gridBagAdd(panepict, 0, -1, 2, 1, GridBagConstraints.EAST, GridBagConstraints.NONE, lst_displaymode);
      AwtX.gridBagAdd(panepict, 0, -1, 2, 1, GridBagConstraints.EAST, GridBagConstraints.NONE, ni_threshold[0]);
      AwtX.gridBagAdd(panepict, 0, -1, 2, 1, GridBagConstraints.EAST, GridBagConstraints.NONE, ni_threshold[1]);
      AwtX.gridBagAdd(panepict, 0, -1, 2, 1, GridBagConstraints.EAST, GridBagConstraints.NONE, ni_threshold[2]);
        
      // EEPROM load / store panel.
      MuiPanel panemem = new MuiPanel(new GridBagLayout());
      AwtX.gridBagAdd(panemem, 2, -1, 2, 1, GridBagConstraints.EAST, GridBagConstraints.NONE, btn_loadEeprom[0]);
        
      AwtX.gridBagAdd(panemem, 2, -1, 2, 1, GridBagConstraints.EAST, GridBagConstraints.NONE, btn_loadEeprom[1]);
      AwtX.gridBagAdd(panemem, 2, -1, 2, 1, GridBagConstraints.EAST, GridBagConstraints.NONE, btn_loadEeprom[2]);
      AwtX.gridBagAdd(panemem, 2, -1, 2, 1, GridBagConstraints.EAST, GridBagConstraints.NONE, btn_loadEeprom[3]);
      AwtX.gridBagAdd(panemem, 0, -1, 2, 1, GridBagConstraints.EAST, GridBagConstraints.NONE, btn_saveEeprom[0]);
        
      AwtX.gridBagAdd(panemem, 0, -1, 2, 1, GridBagConstraints.EAST, GridBagConstraints.NONE, btn_saveEeprom[1]);
      AwtX.gridBagAdd(panemem, 0, -1, 2, 1, GridBagConstraints.EAST, GridBagConstraints.NONE, btn_saveEeprom[2]);
      AwtX.gridBagAdd(panemem, 0, -1, 2, 1, GridBagConstraints.EAST, GridBagConstraints.NONE, btn_saveEeprom[3]);
      AwtX.gridBagAdd(panemem, 0, -1, 4, 1, GridBagConstraints.WEST, GridBagConstraints.NONE, on_saveEepromEnable);
        
      MuiPanel paneprc = new MuiPanel(new GridBagLayout());
    AwtX.gridBagAdd(paneprc, 0, -1, 2, 1, GridBagConstraints.EAST, GridBagConstraints.NONE, lst_colenable);
    AwtX.gridBagAdd(paneprc, 0, -1, 2, 1, GridBagConstraints.EAST, GridBagConstraints.NONE, lst_lutenable);
    AwtX.gridBagAdd (paneprc, 0, -1, 2, 1, GridBagConstraints.EAST, GridBagConstraints.NONE, lst_dfsenable);
    AwtX.gridBagAdd (paneprc, 0, -1, 2, 1, GridBagConstraints.EAST, GridBagConstraints.NONE, lst_xyzenable);

    AwtX.gridBagAdd (paneprc, 0, -1, 2, 1, GridBagConstraints.EAST, GridBagConstraints.NONE, btn_camCommand[1], MuiStyle.getScaledVerticalInsets(25));
    AwtX.gridBagAdd (paneprc, 0, -1, 2, 1, GridBagConstraints.EAST, GridBagConstraints.NONE, on_autoDark);
      
      MuiPanel darkanel = new MuiPanel(new GridBagLayout());
      AwtX.gridBagAdd(darkanel, 0, -1, 2, 1, GridBagConstraints.EAST, GridBagConstraints.NONE, btn_camCommand[1], MuiStyle.getScaledVerticalInsets(25));
      AwtX.gridBagAdd(darkanel, 0, -1, 2, 1, GridBagConstraints.EAST, GridBagConstraints.NONE, on_autoDark, MuiStyle.getScaledVerticalInsets(50));
        
              // The note is broken into lines that fit a width of two integer fields plus a list
              // arrow. Only the first line gets a 100-unit scaled top gap, which separates it from
              // the controls above.
              Frase ss[] = Frase.roff(
            MuiStyle.hintFont(), MuiStyle.getFieldSize(MuiStyle.intWidth * 8 / 4, MuiStyle.hintFont()).width + WinPeer.listboxArrowWidth,
            mf.fhint("Note: Always use Capture Dark Image after adjusting binning, readout, AOI, or exposure for best image quality!")
            );
         for (int i=0; i<ss.length; i++)
            AwtX.gridBagAdd(darkanel, 0, -1, 1, 1, GridBagConstraints.EAST, new MuiLabel(ss[i], MuiStyle.hintFont()),
            i == 0 ? MuiStyle.getScaledVerticalInsets(100) : new Insets(0, 0, 0, 0));
      
      // Info card with the read-only version and release text filled by camDownloadID.
      MuiPanel paneid = new MuiPanel(new GridBagLayout());
    AwtX.gridBagAdd(paneid, 0, -1, 2, 1, GridBagConstraints.EAST, GridBagConstraints.NONE, txt_version);
    AwtX.gridBagAdd(paneid, 0, -1, 2, 1, GridBagConstraints.EAST, GridBagConstraints.NONE, txt_release);
        
    // A-D card with the enabling switch first, followed by the five voltage inputs.
    MuiPanel paneanalogpots = new MuiPanel (new GridBagLayout ());
    AwtX.gridBagAdd (paneanalogpots, 0, -1, 2, 1, GridBagConstraints.EAST, GridBagConstraints.NONE, on_vset);
    AwtX.gridBagAdd (paneanalogpots, 0, -1, 2, 1, GridBagConstraints.EAST, GridBagConstraints.NONE, ni_v1);
    AwtX.gridBagAdd (paneanalogpots, 0, -1, 2, 1, GridBagConstraints.EAST, GridBagConstraints.NONE, ni_v2);
    AwtX.gridBagAdd (paneanalogpots, 0, -1, 2, 1, GridBagConstraints.EAST, GridBagConstraints.NONE, ni_v3);
    AwtX.gridBagAdd (paneanalogpots, 0, -1, 2, 1, GridBagConstraints.EAST, GridBagConstraints.NONE, ni_v4);
    AwtX.gridBagAdd (paneanalogpots, 0, -1, 2, 1, GridBagConstraints.EAST, GridBagConstraints.NONE, ni_v5);
    
    // XYZ matrix: | Xo | = | coefficients | . | Xi |
    MuiPanel panexyz = new MuiPanel (new GridBagLayout ());
    // Row 0 holds the upload switch and row 1 a blank spacer. Rows 2 to 4 draw | Ro | = | c c c |
    // · | Ri |, with the "=" and "·" operators only on the middle row and the coefficients in
    // columns 3 to 5.
    AwtX.gridBagAdd (panexyz, 0, 0, 5, 1, GridBagConstraints.EAST, on_xyzset);
    AwtX.gridBagAdd(panexyz, 0, 1, 5, 1, GridBagConstraints.EAST, new Label(""));
    String s[] = {
       "R", "G", "B"
    };
    for (int i=0; i<3; i++) 
    {
       AwtX.gridBagAdd(panexyz, 0, 2 + i, 1, 1, GridBagConstraints.EAST, new MuiLabel(mf, "| " + s[i] + "o |", MuiStyle.fixedFont()));
       AwtX.gridBagAdd(panexyz, 1, 2 + i, 1, 1, GridBagConstraints.EAST, new Label(i == 1 ? "=" : " "));
       AwtX.gridBagAdd(panexyz, 2, 2 + i, 1, 1, GridBagConstraints.EAST, new Label("| "));
       for (int j=0; j<3; j++)
          AwtX.gridBagAdd(panexyz, 3 + j, 2 + i, 1, 1, GridBagConstraints.EAST, ni_xyzcoef[i * 3 + j]);
       AwtX.gridBagAdd(panexyz, 6, 2 + i, 1, 1, GridBagConstraints.EAST, new Label(" |"));
       AwtX.gridBagAdd(panexyz, 7, 2 + i, 1, 1, GridBagConstraints.EAST, new Label(i == 1 ? "\u00b7" : " "));
       AwtX.gridBagAdd(panexyz, 8, 2 + i, 1, 1, GridBagConstraints.EAST, new MuiLabel(mf, "| " + s[i] + "i |", MuiStyle.fixedFont()));
    }
    
    // Tabbed cards.
    card = new MuiCard(589824);
    card.addCard(mf, "Port", "CamPort", panecom, "Communication");
    card.addCard(mf, "Display", "CamDisplay", panepict, "Display");
    card.addCard(mf, "Timing", "CamTiming", paneic, "Timing & Trigger");
      if(allowIndependentSubsample) 
      {
         card.addCard(mf, "AOI", "CamAOI", panear, "Area of Interest");
         card.addCard(mf, "Binning", "CamBinning", panebr, "Binning & Readout");
      }
      else
      {
         card.addCard(mf, "AOI", "CamAOI", panear, "Area of Interest & Binning");
      }
      card.addCard(mf, "Dark", "CamDark", darkanel, "Dark Image");
      card.addCard(mf, "Proc.", "CamProc.", paneprc, "Processing");
      card.addCard(mf, "XYZ", "CamXYZ", new MuiScrollPanel(panexyz, 0, 3), "XYZ Coefficients");
      card.addCard(mf, "A-D", "CamA-D", paneanalogpots, "A-D");
      card.addCard(mf, "EEPROM", "CamEEPROM", panemem, "EEPROM");
      card.addCard(mf, "Info", "CamInfo", paneid, "Information");
    
    // Cards go along the top, the exposure box sits in the middle so it shows whichever card is
    // selected, and the status panel goes at the bottom.
    swingSetLayout(new BorderLayout());
    swingAdd(BorderLayout.NORTH, card);
    swingAdd(BorderLayout.CENTER, new MuiBox1(mf, "Exposure", panexp, 3407872, .5));
    swingAdd(BorderLayout.SOUTH, new MuiBox1(pan_status, 3407872));
      
      // Callers that pass NOSHOWANDTELL must call showAndTell themselves before constraints are
      // applied and the port is opened.
      if ((flags & NOSHOWANDTELL) == 0) showAndTell();
   }
   
   /**
    * Applies every constraint (null source), shades the widgets to match, opens the port and, if
    * the Port card is showing and the channel is usable, switches to Display. Any
    * IllegalArgumentException from the card lookup or switch is ignored, so the current card stays
    * visible.
    */
   public void showAndTell ()
   {
      setStateConstraints(null, state);
      setMuiDisable(state);
   
      rs232open (true);
      try
      {
         if (isChannelOpenOrOffline() && card.getCurrentCardName().equals("Port"))
            card.setCard("Display");
      } catch (IllegalArgumentException ex) { }
   }
    
    // Record all settings, skipping the save-unlock switch.
   @Override
   protected void harvestCameraSettings (RefString rs, Object params[])
   {
      Component skip[] = {
         on_saveEepromEnable
      };
      // The exposure panel is snapped first because it is not one of the cards. The loop then
      // snaps each card component, skipping the unlock switch, and ends only when getCardComponent
      // throws IllegalArgumentException; any other exception propagates.
      snapSettings(rs, params, panexp, skip);
      try 
      {
         // Walk the cards until getCardComponent runs out.
         for (int i=1; true; i++) snapSettings(rs, params, card.getCardComponent(i), skip);
      } catch (IllegalArgumentException ex) 
      {}
   }
    
    // Enforce interdependencies between inputs.
   @Override
   protected void setStateConstraints(Object source, CameraState _state)
   {
      // source is the widget that changed, or null to apply every rule. Rules tied to the changed
      // widget run in pass 0, and pass 1 re-applies the frame clamps whatever the source, so an
      // AOI grown by a binning change is still pulled back inside the frame.
      HanVisionHVDUO3State state = (HanVisionHVDUO3State) _state;
        
      for (int i=0; i<2; i++) 
      {  // Constraint propagation may require 2 iterations to stabilize.
            // Derive readout steps from the readout selection.
         if ((source == null || source == lst_subsample) && state.subsample != 0) 
            {state.samplex = (state.subsample >> 8) & 0xFF; state.sampley = (state.subsample >>> 0) & 0xFF;}
         if (source == lst_binning)
         {
            // A binning change raises the readout steps to at least the binning factors. With the
            // flag false, the next block overwrites them anyway.
            state.samplex = Math.max(state.samplex, state.binning  >>  8);
            state.sampley = Math.max(state.sampley, state.binning & 0xFF);
         }
         if(!allowIndependentSubsample)
         {
            // Example: binning 0x0402 sets samplex 4 and sampley 2 on every call, whatever the
            // source.
            state.samplex = state.binning  >>  8;  // readout follows binning
            state.sampley = state.binning & 0xFF;
         }

         if (source == null || source == lst_subsample || source == lst_binning) 
         {   // AOI must enclose the readout step.
            // The AOI is grown to at least one readout step; with a readout of 8 × 8 and aoiWidth
            // 4, aoiWidth becomes 8.
            state.aoiWidth  = Math.max(state.aoiWidth,  state.samplex);
            state.aoiHeight = Math.max(state.aoiHeight, state.sampley);
         }

         if (allowIndependentSubsample) {
            if (source == null || source == ni_samplex || source == lst_subsample) 
               {
               // Precedence groups this as (binning & 0xFF) | (min << 8), so binning 0x0404 with
               // samplex 2 becomes 0x0204 and the vertical byte is kept.
               state.binning = state.binning & 0xFF | Math.min(state.binning  >>  8, state.samplex) << 8;
            }
            if (source == null || source == ni_sampley || source == lst_subsample) 
               {
               // Groups as (binning & 0xFF00) | min(...); the horizontal byte is kept and the
               // vertical byte is capped at sampley.
               state.binning = state.binning & 0xFF00 | Math.min(state.binning & 0xFF, state.sampley << 0);
            }
         }

         // Fix AOI within camera frame.
         if ((source == ni_aoiTop || i > 0) && state.aoiTop + state.aoiHeight > 1512) 
            {
            // Editing top shrinks height, while editing height moves top. With top 1000 and height
            // 600, a top edit gives height 512 and a height edit gives top 912; in pass 1 the
            // shrink rule runs first.
            state.aoiHeight = 1512 - state.aoiTop;
         }
         if ((source == ni_aoiHeight || i > 0) && state.aoiTop + state.aoiHeight > 1512) 
            {
            state.aoiTop = 1512 - state.aoiHeight;
         }
         if ((source == ni_aoiLeft || i > 0) && state.aoiLeft + state.aoiWidth > 2268) 
            {
            // Same pair horizontally. In pass 1 the width rule comes first, so an AOI pushed past
            // the frame by another source, such as left 2000 with width 300, ends with width 268.
            state.aoiWidth = 2268 - state.aoiLeft;
         }
         if ((source == ni_aoiWidth || i > 0) && state.aoiLeft + state.aoiWidth > 2268) 
            {
            state.aoiLeft = 2268 - state.aoiWidth;
         }
      }
        
      // Exposure mode is selectable only in single shot single scan mode.
         if (state.scanmode != IntX.CCC('s', 's', 's'))
         state.expmode = 'c';
        
      // The base constraints run last, on the state already adjusted here.
      super.setStateConstraints(source, state);
   }
    
   @Override
   protected void setMuiConstraints(Object source, CameraState _state)
   {
      // Adds no widget constraints for this camera; it only casts the state and chains to the
      // base.
      HanVisionHVDUO3State state = (HanVisionHVDUO3State) _state;
      super.setMuiConstraints(source, state);
   }
    
    // Enable/ shade currently-legal fields.
   @Override
   protected void setMuiDisable(CameraState _state)
   {
    HanVisionHVDUO3State state = (HanVisionHVDUO3State) _state;
    // open gates every input below; the remaining conditions come from state fields set by
    // constraints or by the user.
    boolean open = isChannelOpenOrOffline();
    isChannelOpen();
     
     txt_version.setActive(open, open ? 3 : 0);
     txt_release.setActive(open, open ? 3 : 0);
    lst_scanmode.setActive(open, 0);
    // Exposure mode is selectable only in single-shot single scan mode, the same case in which
    // setStateConstraints leaves expmode alone.
    lst_expmode.setActive(open && state.scanmode == IntX.CCC('s', 's', 's'), 0);
    lst_displaymode.setActive(open, 0);
    lst_flash.setActive(open, 0);
    lst_iris.setActive(open, 0);
    lst_binning.setActive(open, 0);
    lst_subsample.setActive(open, 0);  
    lst_bits.setActive(open, 0);
    lst_gain.setActive(open, 0);
    lst_xyzenable.setActive(open && state.enableXYZControls != 0, 0);
    lst_colenable.setActive(open, 0);
    lst_lutenable.setActive(open, 0);
    lst_dfsenable.setActive(open, 0);
    // Exposure is shaded only in single-shot single scan mode with pulse-width exposure, the one
    // case in which upload sends t=0 instead of the value.
    ni_exposure.setActive(open && (state.scanmode != IntX.CCC('s', 's', 's') || state.expmode != 'p'), 0);
      
    ni_aoiWidth.setActive(open, 0);
    ni_aoiTop.setActive(open, 0);
    ni_aoiLeft.setActive(open, 0);
    ni_aoiHeight.setActive(open, 0);
       // Free readout steps are editable only when the readout list is on Other (0).
       ni_samplex.setActive(open && state.subsample == 0, 0);
       ni_sampley.setActive(open && state.subsample == 0, 0);
       
      ni_v1 .setActive (open && state.vset != 0, 0);
      ni_v2 .setActive (open && state.vset != 0, 0);
      ni_v3 .setActive (open && state.vset != 0, 0);
      ni_v4 .setActive (open && state.vset != 0, 0);
      ni_v5 .setActive (open && state.vset != 0, 0);
    on_vset.setActive(open, 0);

    on_xyzset.setActive(open && state.enableXYZControls != 0, 0);
    on_autoDark.setActive(open, 0);
    btn_camCommand[0].setActive(open, 0);
    btn_camCommand[1].setActive(open, 0);
    // Although the index is written j*3+i, the two loops still visit all nine coefficients.
    for (int i=0; i<3; i++)
      for (int j=0; j<3; j++)
       ni_xyzcoef[j*3 + i].setActive(open && state.xyzset != 0 && state.enableXYZControls != 0, 0);
    for (int i=0; i<3; i++)
       ni_threshold[i].setActive(open, 0);
   // The base call runs before the load buttons are set, so the enableXYZControls gating below
   // decides their state. The null check skips that gating for calls made before the constructor
   // has built the buttons.
   super.setMuiDisable(state);
    if (btn_loadEeprom[0] != null) 
    {
      btn_loadEeprom[0].setActive(open && state.enableXYZControls != 0, 0);
      btn_loadEeprom[1].setActive(open && state.enableXYZControls != 0, 0);
      btn_loadEeprom[2].setActive(open && state.enableXYZControls != 0, 0);
      btn_loadEeprom[3].setActive(open && state.enableXYZControls != 0, 0);
    }
   }
    
    // Cache user inputs into state.
   @Override
   protected void getMuiInput(CameraState _state, Object source)
   {
    // Lists and switches expose their int directly, while numeric inputs need a cast to RefInt or
    // RefDbl. Every field is overwritten whatever the source, and the base call runs last.
    HanVisionHVDUO3State state = (HanVisionHVDUO3State) _state;
      
      state.scanmode  = lst_scanmode .getTheVar().get();
      state.expmode = lst_expmode.getTheVar().get();
      state.displaymode = lst_displaymode.getTheVar().get();
    state.flash = lst_flash.getTheVar().get();
    state.bits = lst_bits.getTheVar().get();
    state.gain = lst_gain.getTheVar().get();
    state.xyzenable = lst_xyzenable.getTheVar().get();
    state.colenable = lst_colenable.getTheVar().get();
    state.lutenable = lst_lutenable.getTheVar().get();
    state.dfsenable = lst_dfsenable.getTheVar().get();
    state.iris = lst_iris.getTheVar().get();
    state.binning = lst_binning.getTheVar().get();
    state.subsample = lst_subsample.getTheVar().get();
    state.vset = on_vset.getTheVar().get();
    state.xyzset = on_xyzset.getTheVar().get();
    state.autoDarkImage = on_autoDark.getTheVar().get();

    state.aoiTop = ((RefInt) ni_aoiTop.getTheVar()).get();
    state.aoiWidth = ((RefInt) ni_aoiWidth.getTheVar()).get();
    state.aoiLeft = ((RefInt) ni_aoiLeft.getTheVar()).get();
    state.aoiHeight = ((RefInt) ni_aoiHeight.getTheVar()).get();
    state.samplex = ((RefInt) ni_samplex.getTheVar()).get();
    state.sampley = ((RefInt) ni_sampley.getTheVar()).get();
    state.exposure = ((RefDbl) ni_exposure.getTheVar()).get();
    state.v1 = ((RefDbl) ni_v1 .getTheVar()).get();
    state.v2 = ((RefDbl) ni_v2 .getTheVar()).get();
    state.v3 = ((RefDbl) ni_v3 .getTheVar()).get();
    state.v4 = ((RefDbl) ni_v4 .getTheVar()).get();
    state.v5 = ((RefDbl) ni_v5 .getTheVar()).get();
      
      for (int i=0; i<3; i++)
         for (int j=0; j<3; j++)
            state.xyzcoef[j*3 + i] = ((RefDbl) ni_xyzcoef[j*3 + i].getTheVar()).get();
      for (int i=0; i<3; i++)
       state.threshold[i] = ((RefInt) ni_threshold[i].getTheVar()).get();
      super.getMuiInput(_state, source);
   }
    
    // Load user inputs from state.
   @Override
   protected void setMuiInput(CameraState _state)
   {
    // Inverse of getMuiInput, with the read-only version and release text added; this is how
    // downloaded values become visible in the widgets.
    HanVisionHVDUO3State state = (HanVisionHVDUO3State) _state;
      
      txt_version .updateVar(state.version);
      txt_release .updateVar(state.release);
      
      lst_scanmode .updateVar(state.scanmode);
      lst_expmode.updateVar(state.expmode);
      lst_displaymode.updateVar(state.displaymode);
    lst_flash.updateVar(state.flash);
    lst_bits.updateVar(state.bits);
    lst_gain.updateVar(state.gain);
    lst_xyzenable.updateVar(state.xyzenable);
    lst_colenable.updateVar(state.colenable);
    lst_lutenable.updateVar(state.lutenable);
    lst_dfsenable.updateVar(state.dfsenable);
    lst_iris.updateVar(state.iris);
    lst_binning.updateVar(state.binning);
    lst_subsample.updateVar(state.subsample);
    on_vset.updateVar(state.vset);
    on_xyzset.updateVar(state.xyzset);
    on_autoDark.updateVar(state.autoDarkImage);

    ni_aoiTop.updateVar(state.aoiTop);
    ni_aoiWidth.updateVar(state.aoiWidth);
    ni_aoiLeft.updateVar(state.aoiLeft);
    ni_aoiHeight.updateVar(state.aoiHeight);
    ni_samplex.updateVar(state.samplex);
    ni_sampley.updateVar(state.sampley);
    ni_exposure.updateVar(state.exposure);
    ni_v1.updateVar(state.v1);
    ni_v2.updateVar(state.v2);
    ni_v3.updateVar(state.v3);
    ni_v4.updateVar(state.v4);
    ni_v5.updateVar(state.v5);
      for (int i=0; i<3; i++)
         for (int j=0; j<3; j++)
            ni_xyzcoef[j*3 + i].updateVar(state.xyzcoef[j*3 + i]);
      for (int i=0; i<3; i++)
       ni_threshold[i].updateVar(state.threshold[i]);
        super.setMuiInput(_state);
   }
    
    // Camera convenience stubs & aides.
   @Override
   protected void camReset (boolean hard) throws SerialControlException
    {
      // Send a few bare carriage returns to flush any partial command.
      for (int i=0; i<5; i++) {
            // Each bare return is logged like any other transmission and followed by a 20 ms
            // pause.
            rs232.xmt(StringX.getLowBytes ("\r"));
         logXmt(("\r"));
         rs232.sleep(20);
      }
        
      // A final 100 ms pause lets replies arrive before the receive queue is polled and emptied.
      rs232.sleep(100);
        
        // Ignore any responses to the resets.
        rs232.rcvPollAndQueue();
       rs232.rcvQueueRemoveAllElements();
        
        // cm=1 is sent live (null channel), and its failure is ignored so that the base reset
        // still runs.
        try { send(null, "cm=1");
         } catch (SerialControlException ex) { }
      super.camReset(hard);
   }
    
   @Override
   protected int camEeprom (OutputStream channel, CameraState _state, int eepromCommand, int slot) throws SerialControlException
   {
    HanVisionHVDUO3State state = (HanVisionHVDUO3State) _state;
        
      // Only 'l' and 's' send anything; any other command value reaches the base class without a
      // camera command. The method returns 0 in every case.
      if (eepromCommand == 'l') 
         send(channel, "user=" + (slot + 1));     // Load  1-based user memory location
      if (eepromCommand == 's') 
         send(channel, "save=" + (slot + 1));     // Store 1-based user memory location
      
      super.camEeprom(channel, state, eepromCommand, slot);
      return 0;
   }
   
    // Capture a dark image (long timeout), then return the camera to normal output.
   @Override
   protected int camCommand (OutputStream channel, CameraState _state, int command) throws SerialControlException
   {
    HanVisionHVDUO3State state = (HanVisionHVDUO3State) _state;
      
            // Both command buttons run the same sequence, and command is only passed on. The capture
            // gets 5000 ms to acknowledge, and the return to normal output gets 1000 ms.
            send(channel, "r=2", 5000);
        // Both commands go through send, so each must be answered with 1\n\r within its timeout;
        // send can still log rather than throw, depending on logging and the error code.
        send(channel, "r=1", 1000);
        super.camCommand(channel, _state, command);
      return 100;
   }
    
   @Override
   protected void camDownloadID (CameraState _state) throws SerialControlException
   {
    HanVisionHVDUO3State state = (HanVisionHVDUO3State) _state;
      
      // Both strings are cleared first, so a failed query leaves empty text rather than the
      // previous ID. A throwing ver? also skips ymdt?, and with logging on, query can return empty
      // text instead of throwing.
      state.version = "";
      state.release = "";
      try {
      state.version = query("ver?");
         state.release = query("ymdt?");
      } catch (SerialControlException ex) { }
      super.camDownloadID(state);
   }

   /**
    *Send changes to the camera since last state cached.<br>
    */
   @Override
   protected int camUploadState (OutputStream channel, CameraState curstate, CameraState prevstate) throws SerialControlException
   {
      // prevstate is the state last sent, or null to send everything. Each group below goes out
      // only when one of its fields differs and adds to changes; trips counts the groups after
      // which a stored dark image no longer matches the settings.
      HanVisionHVDUO3State state = (HanVisionHVDUO3State) curstate;
      HanVisionHVDUO3State poststate = (HanVisionHVDUO3State) prevstate;
      int changes = 0, trips = 0;     // trips: changes that invalidate the dark image.
    
      if (poststate == null || state.scanmode != poststate.scanmode) 
      {
         // A scan mode outside the four codes sends nothing but still counts as a change.
         if (state.scanmode == IntX.CCC('s', 's', 's')) 
            send(channel, "m=1");
         if (state.scanmode == IntX.CCC('s', 's', 'c')) 
            send(channel, "m=2");
         if (state.scanmode == IntX.CCC('r', 's', 's')) 
            send(channel, "m=3");
         if (state.scanmode == IntX.CCC('r', 's', 'c')) 
            send(channel, "m=4");
         changes++;
      }

      if (poststate == null || state.flash != poststate.flash || state.iris  != poststate.iris) 
      {      // Flash & iris
         send(channel, "f=" + (state.flash == 0 ? "0" : "1"));
         send(channel, "i=" + (state.iris  == 0 ? "0" : "1"));
         changes++;
      }

      if (poststate == null || state.exposure != poststate.exposure || state.expmode  != poststate.expmode) 
      { // Exposure
         // Pulse-width exposure sends t=0; otherwise the exposure is rounded, so 12.6 goes out as
         // t=13.
         if (state.scanmode == IntX.CCC('s', 's', 's') && state.expmode == 'p') 
               send(channel, "t=0");
         else
            send(channel, "t=" + IntX.round((state.exposure)));
         changes++;
         trips++;
      }

      if (poststate == null || (state.aoiWidth  != poststate.aoiWidth  || state.aoiHeight != poststate.aoiHeight || state.aoiTop != poststate.aoiTop || state.aoiLeft != poststate.aoiLeft)) 
      {
         // All four AOI values go out when any one of them changes, size before position.
         send(channel, "w=" + state.aoiWidth );
         send(channel, "h=" + state.aoiHeight);
         send(channel, "x=" + state.aoiLeft );
         send(channel, "y=" + state.aoiTop);
         changes++;
         trips++;
      }
    
      if (poststate == null || (state.binning != poststate.binning))
      {                // Binning
         // The packed value is split back into its bytes: 0x0204 sends bx=2 and then by=4.
         send(channel, "bx=" + (state.binning >> 8) );
            send(channel, "by=" + (state.binning & 0xff) );
            changes++;
            trips++;
      }

      if (poststate == null || (state.samplex != poststate.samplex || state.sampley != poststate.sampley)) 
      {    // Readout
         send(channel, "dx=" + state.samplex);
         send(channel, "dy=" + state.sampley);
         changes++;
         trips++;
      }

      if (poststate == null || state.bits != poststate.bits) 
      {     // Bit depth
         send(channel, "b=" + (state.bits == 8 ? "1" : "2"));
         changes++;
         trips++;
      }

      if (poststate == null || state.gain != poststate.gain) 
      {     // Gain: factor sent as its base-2 log
         // For a power of two, ilog2b gives its exponent: gain 8 sends g=3.
         send(channel, "g=" + MathX.ilog2b(state.gain));
         changes++;
      }

      if (poststate == null || state.displaymode != poststate.displaymode) 
      {    // Output image selection
         send(channel, "dm=" + (state.displaymode == 'n' ? "1" : "2"));
         changes++;
      }

      // Gated by vset. Turning the switch on resends all five voltages even if none of them
      // changed, while with the switch off nothing is sent.
      if ((poststate == null || (state.vset != poststate.vset || state.v1 != poststate.v1 || state.v2 != poststate.v2 || state.v3 != poststate.v3 || state.v4 != poststate.v4 || state.v5 != poststate.v5)) && state.vset != 0) 
      {
         // v1 to v3 map 0..1.8 onto 0..255, so 0.9 becomes 127.5 before rounding. v4 and v5 are
         // offset by 1.0061 and scaled by 230.5965/1.8, so 0.0 becomes about 128.89 and rounds to
         // 129.
         send(channel, "v=1," + IntX.round(255.0 * state.v1 / 1.8));
         send(channel, "v=2," + IntX.round(255.0 * state.v2 / 1.8));
         send(channel, "v=3," + IntX.round(255.0 * state.v3 / 1.8));
         send(channel, "v=4," + IntX.round(230.5965 * (state.v4  + 1.0061) / 1.8));
         send(channel, "v=5," + IntX.round(230.5965 * (state.v5  + 1.0061) / 1.8));
         changes++;
      }
        
      if ((poststate == null || (state.xyzset != poststate.xyzset || !MuiPeer.dblArrayEqual(state.xyzcoef, poststate.xyzcoef, state.xyzcoef.length))
      ) && state.xyzset != 0) 
      {
         for (int j=0; j<3; j++)
            for (int i=0; i<3; i++) 
            {
               // Scaled to a 16-bit two's complement value.
               int value2_12 = IntX.round(MathX.interpolateXtoY(state.xyzcoef[j + 3 * i], -1.0, 1.0, -2048.0, 2048.0));
               if (value2_12 < 0) 
                  value2_12 += 1<<16;
               send(channel, "xyz=" + (3 * i + j + 1) + "," + (value2_12 & 0xffff));
            }
            changes++;
      }

      if (poststate == null || state.xyzenable  != poststate.xyzenable) 
      {    // Enable / Disable XYZ transformation
         send(channel, "xyz=" + state.xyzenable);
         changes++;
      }

      if (poststate == null || state.colenable  != poststate.colenable) 
      {    // Enable / Disable column filtering
         send(channel, "col=" + state.colenable);
         changes++;
      }

      if (poststate == null || state.lutenable  != poststate.lutenable) 
      {    // Enable / Disable LUT correction
         send(channel, "lut=" + state.lutenable);
         changes++;
      }

      if (poststate == null || state.dfsenable  != poststate.dfsenable) 
      { // Enable / Disable dark frame subtraction
         send(channel, "dark=" + state.dfsenable);
         changes++;
      }
        
      if (poststate == null || state.threshold[0] != poststate.threshold[0] || state.threshold[1] != poststate.threshold[1] || state.threshold[2] != poststate.threshold[2]) 
      {
         // All three thresholds go out when any one of them changes.
         send(channel, "th=1," + state.threshold[0]);
         send(channel, "th=2," + state.threshold[1]);
         send(channel, "th=3," + state.threshold[2]);
            changes++;
      }
        
        // trips only grows together with changes, so this block runs whenever anything changed and
        // on a full upload. r=1 sits outside the inner if, so it is sent every time the block
        // runs, after the optional 5000 ms dark capture.
        if (changes > 0 || trips > 0 && state.autoDarkImage != 0 || poststate == null) {
         if (trips > 0 && state.autoDarkImage != 0) 
            send(channel, "r=2", 5000); // Auto-capture dark image.
            send(channel, "r=1", 1000);
      }
        // The local counters only decide the trailing commands; the value returned is whatever the
        // base upload returns.
        return super.camUploadState(channel, curstate, prevstate);
   }

   /**
    *Read in the camera's parameters.<br>
    */
   @Override
   protected void camDownloadState (CameraState _state) throws SerialControlException
   {
      // Each query that fails throws out of the method, except i?, whose failure is logged before
      // the download continues. Each reply is decoded as the inverse of camUploadState's encoding.
      HanVisionHVDUO3State state = (HanVisionHVDUO3State) _state;
    
      // A reply outside 1 to 4 leaves scanmode unchanged.
      switch (queryint("m?")) 
      {
         case 1:
            state.scanmode  = IntX.CCC('s', 's', 's');
            break;
         case 2:
            state.scanmode  = IntX.CCC('s', 's', 'c');
            break;
         case 3:
            state.scanmode  = IntX.CCC('r', 's', 's');
            break;
         case 4:
            state.scanmode  = IntX.CCC('r', 's', 'c');
            break;
      }

    int value = queryint("t?");
      // t=0 means pulse width and leaves exposure untouched; any other value becomes the exposure,
      // with camera-controlled mode.
      if (value == 0) 
         state.expmode = 'p';
      else
      {
         state.exposure = value;
         state.expmode = 'c';
      }
      state.flash = queryint("f?");
      try { state.iris = queryint("i?"); } catch (SerialControlException ex)
      { MuiSystem.theErrorLog.post(this, ex); }
      state.aoiWidth = queryint("w?");
      state.aoiHeight = queryint("h?");
      state.aoiLeft = queryint("x?");
      state.aoiTop = queryint("y?");
      // Precedence gives (bx << 8) | (by & 0xff), so bx 2 and by 4 rebuild 516, the 2 × 4 item.
      state.binning = queryint("bx?") << 8 |  queryint("by?") & 0xff;
        state.samplex = queryint("dx?");     // X readout
      state.sampley = queryint("dy?");    // Y readout
      // subsample is zeroed (Other) when either step is not 1, 2, 4 or 8. Otherwise it keeps its
      // earlier value and is not rebuilt from dx and dy.
      if ((state.samplex != 1 && state.samplex != 2 && state.samplex != 4 && state.samplex != 8) || (state.sampley != 1 && state.sampley != 2 && state.sampley != 4 && state.sampley != 8)) state.subsample = 0;
      state.bits = queryint("b?") == 2 ? 10 : 8;  // Bit depth
      // g=3 becomes gain 8.
      state.gain = 1 << queryint("g?");     // Gain: factor from its base-2 log
      state.displaymode = queryint("dm?") == 1 ? 'n' : 'd';

      // Inverts the upload scaling: count 128 gives about 0.904, and for v4 count 129 gives about
      // 0.0009.
      state.v1 = queryint("v=1?") * 1.8 / 255.0;
      state.v2 = queryint("v=2?") * 1.8 / 255.0;
      state.v3 = queryint("v=3?") * 1.8 / 255.0;
      state.v4 = queryint("v=4?") * 1.8 / 230.5965 - 1.0061;
      state.v5 = queryint("v=5?") * 1.8 / 230.5965 - 1.0061;
      
      for (int i=0; i<3; i++)
         for (int j=0; j<3; j++) 
         {
            // Raw values at or above 32768 are two's complement negatives, so 64512 becomes -1024
            // and maps back to -0.5. Reply xyz=k+1 fills xyzcoef[k].
            int value2_12 = queryint("xyz=" + (j * 3 + i + 1) + "?");
            if (value2_12 >= 1<<15) value2_12 -= 1<<16;
            state.xyzcoef [i + 3 * j] = MathX.interpolateYtoX(
                  value2_12, -1.0, 1.0, -2048.0, 2048.0);
         }
      // The four processing switches are read back as the plain integers the camera returns.
      state.xyzenable = queryint("xyz?");
      state.colenable = queryint("col?");
      state.lutenable = queryint("lut?");
      state.dfsenable = queryint("dark?");
      state.threshold[0] = queryint("th=1?");
      state.threshold[1] = queryint("th=2?");
      state.threshold[2] = queryint("th=3?");
      // Ends by returning the camera to normal output; r=1 must be acknowledged with 1\n\r within
      // 1000 ms.
      send(null, "r=1", 1000);
      super.camDownloadState(state);
   }
   
    // *************************  Local Privates  *****************************
    /** Chain to {@linkplain #send(OutputStream, String, int)} w/ default timeout. */
   private void send (OutputStream channel, String _s) throws SerialControlException
   {
      // Ordinary commands use state.timeout from the inherited state.
      send(channel, _s, state.timeout);
   }
   
    /** Retries live commands; throws serious errors, logs the rest. */
   private void send (OutputStream channel, String _s, int timeout_) throws SerialControlException
   {
      // Extra attempts come from state.retries and apply only to live commands (null channel); a
      // command written to a stream is tried once.
      int failures = state.retries;
        
      for ( ; true; ) 
         {
            try 
               {
                  send1(channel, _s, timeout_);
                  return;
               } catch (SerialControlException sce) 
                  {
                     if (channel == null && failures > 0) 
                        { // Retry only commands sent to the camera.
                        failures--;
                        continue;
                     }
                     // Codes of -15 and below (bad reply -15, no reply -20, stream write -22) are
                     // thrown while logging is off, and no reply is thrown even with logging on.
                     // Camera rejections (-9, -5, -6) and the logged cases go to the error log,
                     // and the caller carries on.
                     if (sce.code <= -15 && (state.logging == 0 || sce.code == -20)) 
                        throw sce;
                     MuiSystem.theErrorLog.post(this, sce);
                     return;
                  }
            }
   }
  
    /** Send camera a command & verify its response. */
    private void send1 (OutputStream channel, String cameraCmnd, int timeout) throws SerialControlException
    {       
        // With a stream, the command and carriage return are written and nothing is read back; an
        // IOException becomes code -22.
        if (channel != null) 
        {
            try 
            {
                channel.write(StringX.getLowBytes (cameraCmnd + "\r"));
            } catch (IOException ex) 
            {
                throw new SerialControlException(-22, errorMessage(SerialControlException.mesgIO, ex.getMessage()));
            }
            return;  // Written only, no reply to check.
        }
        
      boolean ack = cameraCmnd.startsWith("r=");    // "r=" commands must be acknowledged.
        
        // Stale bytes are drained first so that an old reply cannot be taken for this command's
        // reply.
        rs232.rcvPollAndQueue();
        rs232.rcvQueueRemoveAllElements();
        
        rs232.xmt(StringX.getLowBytes (cameraCmnd + "\r"));
        logXmt(cameraCmnd + "\r");

    long enderstart = System.currentTimeMillis(); // Await camera reply.
        while (enderstart + timeout > System.currentTimeMillis()) 
        {
            rs232.rcvPollAndQueue();
         rs232.rcvMergeElements();
            // r= commands wait for a full line until the timeout. Other commands also stop once
            // 100 ms have passed with no data at all, so a silent command does not hold the whole
            // timeout.
            if (ack ? rs232.rcvHasNLCR() : (rs232.rcvHasNLCR() || enderstart + 100 < System.currentTimeMillis() && rs232.rcvHasData() == 0)) break;
           
         rs232.sleep(System.currentTimeMillis() - enderstart < 100 ? 10 : 25); // Faster polling at first.
         if (pan_status != null) pan_status.tickle();
        }
        
        rs232.rcvMergeElements();
        if (rs232.rcvQueueSize() == 0) 
        {
            // A silent r= command is an error, and send either throws it or logs it by its rules.
            if (ack) throw new SerialControlException(-20, errorMessage(SerialControlException.mesgNoResponse, cameraCmnd));
            return;  // No reply is fine except for "r=" commands.
        }
        // Only the first queue element after merging is examined.
        byte   response_[] = rs232.rcvQueueElementAt(0);
        logRcv(response_);
      rs232.rcvQueueRemoveElementAt(0);
        String response = new String(response_);
        
      // An acknowledged command succeeds only on exactly 1\n\r. For other commands any reply,
      // including 1\n\r, falls through to the checks below, all of which throw.
      if ( (ack && response.equals("1\n\r")) ) return;
      // Error replies are matched case-insensitively: err=2 gives -9, err=4 gives -5 and any other
      // err= gives -6. Every reply that is not an error gives -15.
      if ( response.toLowerCase().startsWith("err=")) 
      {
          if (response.toLowerCase().startsWith("err=2")) 
         {
               throw new SerialControlException(-9, errorMessage(SerialControlException.mesgNackBadCmnd, cameraCmnd, response));
         } else {
               if (response.toLowerCase().startsWith("err=4")) 
                 {
                  throw new SerialControlException(-5, errorMessage(SerialControlException.mesgNackRange, cameraCmnd, response));
               } else {
                  throw new SerialControlException(-6, errorMessage(SerialControlException.mesgNackError, cameraCmnd, response));
               }
         }
      } else {
         throw new SerialControlException(-15, errorMessage(SerialControlException.mesgBadResponse, cameraCmnd, response));
      }
   }
  
    /** Integer wrapper to query(). */
    private int queryint (String cameraCmnd) throws SerialControlException
    {
        // query returns an empty string when it logs a failure, and parseInt then throws, so with
        // logging on those failures still reach the caller here as code -15.
        String f = query(cameraCmnd);
        try 
        {
            return Integer.parseInt(f);
        } catch (NumberFormatException ex) 
        {
            throw new SerialControlException(-15, errorMessage(SerialControlException.mesgBadResponse, cameraCmnd, f));
        }
    }
   
    /** Retries a query; when logging, logs errors other than no response and returns an empty reply. */
    private String query (String cameraCmnd) throws SerialControlException
    {
        // Unlike send, query retries every failure up to state.retries times before the logging
        // rule applies.
        int failures = state.retries;
        
      for ( ; true; ) 
         {
            try 
            {
               return query1(cameraCmnd);
            } catch (SerialControlException sce) 
            {
               if (failures > 0) 
                  {
                  failures--;
                  continue;
               }
               // With logging on, any failure except no response (-20) is posted and an empty
               // reply is returned.
               if (state.logging != 0 && sce.code != -20) 
                  {
                  MuiSystem.theErrorLog.post(this, sce);
                  return "";
               }
               throw sce;
            }
      }
    }
    /** Send camera a query & return its reply without the trailing "\n\r". */
    private String query1 (String cameraCmnd) throws SerialControlException
    {
        // Waits up to state.timeout for a line end; unlike send1, it has no early exit on silence.
        rs232.rcvPollAndQueue();
        rs232.rcvQueueRemoveAllElements();
        
        rs232.xmt(StringX.getLowBytes (cameraCmnd + "\r"));
        logXmt(cameraCmnd + "\r");
        
      // Busy loop await camera reply.
        long enderstart = System.currentTimeMillis();
        while (enderstart + state.timeout > System.currentTimeMillis()) 
        {
            rs232.rcvPollAndQueue();
         rs232.rcvMergeElements();
            if (rs232.rcvHasNLCR()) break;
         rs232.sleep(System.currentTimeMillis() - enderstart < 100 ? 10 : 25); // Faster polling at first.
         if (pan_status != null) pan_status.tickle();
      }
        rs232.rcvMergeElements();
        // No data at all after the wait is code -20, the one failure that query never hides behind
        // an empty reply.
        if (rs232.rcvQueueSize() == 0) throw new SerialControlException(-20, errorMessage(SerialControlException.mesgNoResponse, cameraCmnd));
        
        byte   response_[] = rs232.rcvQueueElementAt(0);
        logRcv(response_);
      rs232.rcvQueueRemoveElementAt(0);
        String response = new String(response_);
        
      if ( response.toLowerCase().startsWith("err=")) 
      {
          if (response.toLowerCase().startsWith("err=2")) 
         {
               throw new SerialControlException(-9, errorMessage(SerialControlException.mesgNackBadCmnd, cameraCmnd, response));
         } else {
               if (response.toLowerCase().startsWith("err=4")) 
               {
                  throw new SerialControlException(-5, errorMessage(SerialControlException.mesgNackRange, cameraCmnd, response));
               } else {
                  throw new SerialControlException(-6, errorMessage(SerialControlException.mesgNackError, cameraCmnd, response));
               }
         }
      } 
      else if (response.length() < 2 || !response.endsWith("\n\r")) 
         throw new SerialControlException(-15, errorMessage(SerialControlException.mesgBadResponse, cameraCmnd, response));

        // A reply reaching this point ends in \n\r, as checked above; stripping it turns 1024\n\r
        // into 1024.
        return response.substring(0, response.length() - 2);
    }
   
   
   // *************************  MUI ACTION HANDLERS  *****************************
   @Override
   public void muiAction(Object source, Object reason, Object parm_extra)
   {
    // Read MUI onscreen values into cached data structure.
      if (source instanceof MuiInput) getMuiInput(source);
                    
      // Only MuiInput sources update state before the base handler runs; buttons and other sources
      // reach muiAction1 with state unchanged.
      super.muiAction1(source, reason);
   }
    
    
   /**
    * Returns early when the states are equal. Otherwise the argument's values go into this.state
    * through copy, and the base is told to apply that state. Inside, state is the parameter and
    * this.state is the field.
    */
   public void setState (HanVisionHVDUO3State state)
      {
      if (this.state.equals(state)) return;
      state.copy(state, this.state);
      super.setCameraState(this.state);
   }
    /**
     * Hands out a clone rather than the field itself.
     */
    public HanVisionHVDUO3State getState ()
      {return (HanVisionHVDUO3State) state.clone();}
   
    /**
     * The parameter is not read. Each coefficient gets the distance between raw values 0 and 1
     * mapped back through -1..1 onto -2048..2048, which is 1/2048, about 0.000488. Every other
     * field keeps the defaults of a new state.
     */
    public HanVisionHVDUO3State getAtomState (HanVisionHVDUO3State ss)
      {
      HanVisionHVDUO3State trimmed = new HanVisionHVDUO3State();
         // Every coefficient gets the size of one raw step.
         double xyzcoef[] = trimmed.xyzcoef;
         xyzcoef [8] = xyzcoef [7] = xyzcoef [6] = xyzcoef [5] = xyzcoef [4] = xyzcoef [3] = xyzcoef [2] = xyzcoef [1] = xyzcoef [0] = 
            Math.abs(
             MathX.interpolateYtoX (0.0, -1.0, 1.0, -2048.0, 2048.0) - 
             MathX.interpolateYtoX (1.0, -1.0, 1.0, -2048.0, 2048.0));
      return trimmed;
   }
}
