/*
 * Controls a camera whose model string contains 1M30, 1M60, 2M30 or 2M60 over RS-232: it builds a
 * tabbed panel of inputs, keeps them in step with an AtmelAtmos1M60State, and turns that state
 * into register writes and reads. Edits are copied from the inputs into the state by getMuiInput,
 * setStateConstraints snaps them to what the sensor accepts, and camUploadState sends only the
 * registers whose fields differ from the last uploaded state. camDownloadState reads the same
 * registers back and decodes them with the same bit layouts. Every write goes through send, which
 * retries send1 on the serial port, and every read goes through query; both frame the payload
 * between 0x5a and 0xa5 with an XOR checksum and check the camera's status byte. The model flags
 * set first in the constructor fix the frame size, the exposure scale and which controls appear,
 * so they must be set before any widget or panel is built.
 */
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.IOException;
import java.io.OutputStream;

/**
 * The reset, preset, EEPROM, save and load buttons, the rs232 link, the state, the status panel
 * and the hook methods overridden here are inherited from CameraControlRS232; the fields below are
 * the inputs this camera adds.
 */
class AtmelAtmos1M60Control extends CameraControlRS232 {
   /**
    * Tabbed pages holding every panel; the name of the current page decides whether the exposure
    * box is shown and which page showAndTell moves to.
    */
   MuiCard card;
   /**
    * Two-way flip under the card: false shows an empty panel and true shows the exposure box;
    * setMuiDisable and showAndTell set it from the current page.
    */
   MuiFlip flp_panexp;
   // mui's
   MuiTextInput txt_hardwareId;
   MuiTextInput txt_userId;
   MuiTextInput txt_firmwareId;
   MuiNumInput ni_analogGain;
   MuiNumInput ni_digitalGain;
   MuiNumInput ni_digitalOffset;
   MuiListInput lst_binning;
   MuiListInput lst_testpattern;
   MuiListInput lst_outputformat;
   MuiListInput lst_triggersource;
   MuiListInput lst_triggerpolarity;
   MuiListInput lst_shutterpolarity;
   MuiListInput lst_syncmode;
   MuiListInput lst_outputmode;
   MuiNumInput ni_aoiTop;
   MuiNumInput ni_aoiWidth;
   MuiNumInput ni_aoiLeft;
   MuiNumInput ni_aoiHeight;
   MuiNumInput ni_exposure;
   MuiNumInput ni_ersIntegration;
   MuiNumInput ni_gamma;
   MuiOnInput on_procDigGain;
   MuiOnInput on_procDigOffs;
   MuiOnInput on_procHotPixels;
   MuiOnInput on_procDeadPixels;
   MuiOnInput on_procLUT;
   MuiDoxInput dox_procFPN;
   /**
    * Model string passed to the constructor; only its substrings are tested, to set the four model
    * flags.
    */
   String cameraModel;
   MuiNumInput ni_deadPixelLevel;
   MuiNumInput ni_hotPixelLevel;
   // camera model
   boolean is1M30 = false;
   boolean is1M60 = false;
   boolean is2M30 = false;
   boolean is2M60 = false;

   int MAXAOIWIDTH;
   int MAXAOIHEIGHT;

   /**
    * Sets the model flags and frame limits on the shared state before any input is created,
    * because the AOI and exposure constraints read them at creation time. It then builds the
    * inputs, copies their values into the state, lays out nine card pages and, unless
    * NOSHOWANDTELL is in flags, calls showAndTell.
    */
   public AtmelAtmos1M60Control(MuiInputee inputee, AtmelAtmos1M60State state, SerialControlParms parms, String channelName, String cameraModel, SerialControl serialControl, int flags) {
      super(inputee, state, channelName, parms, 14527, "", serialControl);
      this.cameraModel = cameraModel;

      // The fixed link settings overwrite whatever the caller put in parms and are then handed to
      // the port picker, so the picker shows them from the start.
      parms.baud = 9600;
      parms.bits = 8;
      parms.parity = 'n';
      parms.stopbits = 10;
      pck_rs232parm.setParms(parms);

      // Matching is by substring, so any model string containing "1M30" counts. The 30 models also
      // force one-channel output, and the 2M models start at 1×1 binning (0x101).
      if (cameraModel.indexOf("1M30") >= 0) {
         is1M30 = true;
         state.MAXWIDTH = 1312;
         state.MAXHEIGHT = 1024;
         // the 1M30 runs in 1 channel output mode
         state.outputmode = 1;
      }
      if (cameraModel.indexOf("1M60") >= 0) {
         is1M60 = true;
         state.MAXWIDTH = 1312;
         state.MAXHEIGHT = 1024;
      }
      if (cameraModel.indexOf("2M30") >= 0) {
         is2M30 = true;
         state.MAXWIDTH = 2112;
         state.MAXHEIGHT = 1156;
         state.outputmode = 1;
         state.binning = 0x101;
      }
      if (cameraModel.indexOf("2M60") >= 0) {
         is2M60 = true;
         state.MAXWIDTH = 2112;
         state.MAXHEIGHT = 1156;
         state.binning = 0x101;
      }

      MoiFrases frases = new MoiFrases(this.getClass());
      // Each tip below is one of the prefix sentences tt11 or tt21 followed by tt13.
      String tt11 = "Identification, as reported by the camera.  ";
      String tt12 = "Status, as reported by the camera.  ";
      String tt13 = "See the Atmel camera's manual for more information.";
      String tt21 = "Adjustment of the camera's operating mode.  ";

      // hardardware ID
      txt_hardwareId = new MuiTextInput(this, frases, "Hardare ID", null, new RefStringVar(state.hardwareId), new MoiStrTextHex(1, 'a'), MuiStyle.intWidth, false, 3);
      // user ID
      txt_userId = new MuiTextInput(this, frases, "User ID", null, new RefStringVar(state.userId), new MoiStrTextHex(1, 'a'), MuiStyle.intWidth, false, 3);
      // firmware ID
      txt_firmwareId = new MuiTextInput(this, frases, "Firmware ID", null, new RefStringVar(state.firmwareId), new MoiStrTextHex(1, 'a'), MuiStyle.intWidth, false, 3);

      // set tips for identification page
      txt_hardwareId.setTip(frases, tt11 + tt13);
      txt_userId.setTip(frases, tt11 + tt13);
      txt_firmwareId.setTip(frases, tt11 + tt13);

      // analog gain
      ni_analogGain = new MuiNumInput(this, frases, "Analog Gain", null, new RefDblVar(state.analogGain), new MoiConstraintDbl(0, 18), new MoiStrDbl('f', 1, MuiStyle.intWidth), new MoiIncDecDbl(3), MuiStyle.intWidth,
            -1069481984);
      ni_analogGain.setUnits(frases, "dB");
      ni_analogGain.setTip(frases, tt21 + tt13);

      // digital gain
      ni_digitalGain = new MuiNumInput(this, frases, "Digital Gain", null, new RefDblVar(state.digitalGain), new MoiConstraintDbl(1, 32.875), new MoiStrDbl('f', 1, MuiStyle.intWidth), new MoiIncDecDbl(0.5), MuiStyle.intWidth,
            -732889088);
      ni_digitalGain.setTip(frases, tt21 + tt13);

      // digital offset
      ni_digitalOffset = new MuiNumInput(this, frases, "Digital Offset", null, new RefIntVar(state.digitalOffset), new MoiConstraintLong(-4096, 4095), new MoiStrLong(10), new MoiIncDecLong(1), MuiStyle.intWidth,
            -732889088);
      ni_digitalOffset.setTip(frases, tt21 + tt13);

      // reset camera button
      btn_reset = new MuiButton(this, frases, "Reset Camera", 0, 64);
      btn_reset.setTip(frases, tt21 + tt13);

      // binning
      lst_binning = new MuiListInput(this, new RefIntVar(state.binning), frases, "Subsample", MuiStyle.intWidth, true, 0);
      // Each code repeats the factor in both bytes, e.g. 0x202 for 2×2. setStateConstraints uses
      // only the low nibble (2) to scale the minimum AOI, and camUploadState maps the code to
      // register value 1, 2 or 4.
      lst_binning.addItem(frases, "1 \u00d7 1", 0x101);
      lst_binning.addItem(frases, "2 \u00d7 2", 0x202);
      lst_binning.addItem(frases, "4 \u00d7 4", 0x404);
      lst_binning.fixVar();
      lst_binning.setTip(frases, tt21 + tt13);

      // testpattern
      lst_testpattern = new MuiListInput(this, new RefIntVar(state.testpattern), frases, "Test Pattern", MuiStyle.intWidth, true, 0);
      // actual values for the testpattern codes (these go straight to the camera)
      lst_testpattern.addItem(frases, "Disabled", 0);
      lst_testpattern.addItem(frases, "Fixed", 1);
      lst_testpattern.addItem(frases, "Dynamic", 2);
      lst_testpattern.fixVar();
      lst_testpattern.setTip(frases, tt21 + tt13);

      // output format (in bits per pixel)
      lst_outputformat = new MuiListInput(this, new RefIntVar(state.outputformat), frases, "Output Format", MuiStyle.intWidth, true, 0);
      // The item value is the bit depth itself; camUploadState turns 8, 10 and 12 into field codes
      // 2, 1 and 0 in bits 2–3 of register 0x204.
      lst_outputformat.addItem(frases, "8 Bits", 8);
      lst_outputformat.addItem(frases, "10 Bits", 10);
      lst_outputformat.addItem(frases, "12 Bits", 12);
      lst_outputformat.fixVar();
      lst_outputformat.setTip(frases, tt21 + tt13);

      // trigger source
      lst_triggersource = new MuiListInput(this, new RefIntVar(state.triggersource), frases, "Trigger Source", MuiStyle.intWidth, true, 0);
      // Item values are the characters 'c' and 'e'. Only 'c' leaves bit 8 of register 0x204 clear,
      // and any other value sets it.
      lst_triggersource.addItem(frases, "Camera Link", 'c');
      lst_triggersource.addItem(frases, "External", 'e');
      lst_triggersource.fixVar();
      lst_triggersource.setTip(frases, tt21 + tt13);

      // trigger polarity
      lst_triggerpolarity = new MuiListInput(this, new RefIntVar(state.triggerpolarity), frases, "Trigger Polarity", MuiStyle.intWidth, true, 0);
      // Only 'p' leaves the polarity bit clear (bit 9 for trigger, bit 10 for shutter); 'n' sets
      // it.
      lst_triggerpolarity.addItem(frases, "Positive", 'p');
      lst_triggerpolarity.addItem(frases, "Negative", 'n');
      lst_triggerpolarity.fixVar();
      lst_triggerpolarity.setTip(frases, tt21 + tt13);

      // shutter polarity
      lst_shutterpolarity = new MuiListInput(this, new RefIntVar(state.shutterpolarity), frases, "Shutter Output Polarity", MuiStyle.intWidth, true, 0);
      lst_shutterpolarity.addItem(frases, "Positive", 'p');
      lst_shutterpolarity.addItem(frases, "Negative", 'n');
      lst_shutterpolarity.fixVar();
      lst_shutterpolarity.setTip(frases, tt21 + tt13);

      // aoiLeft
      ni_aoiLeft = new MuiNumInput(this, frases, "AOI Left", null, new RefIntVar(state.aoiLeft), new MoiConstraintLong(0, state.MAXWIDTH - 32), new MoiStrLong(10), new MoiIncDecLong(1), MuiStyle.intWidth,
            -1069481984);

      // aoiTop
      ni_aoiTop = new MuiNumInput(this, frases, "AOI Top", null, new RefIntVar(state.aoiTop), new MoiConstraintLong(0, state.MAXHEIGHT - 32), new MoiStrLong(10), new MoiIncDecLong(1), MuiStyle.intWidth,
            -1069481984);

      // aoiWidth
      ni_aoiWidth = new MuiNumInput(this, frases, "AOI Width", null, new RefIntVar(state.aoiWidth), new MoiConstraintLong(32, state.MAXWIDTH), new MoiStrLong(10), new MoiIncDecLong(16), MuiStyle.intWidth,
            -1069481984);

      // aoiHeight
      ni_aoiHeight = new MuiNumInput(this, frases, "AOI Height", null, new RefIntVar(state.aoiHeight), new MoiConstraintLong(32, state.MAXHEIGHT), new MoiStrLong(10), new MoiIncDecLong(8), MuiStyle.intWidth,
            -1069481984);

      // set tips for aoi controls on AOI page
      ni_aoiLeft.setTip(frases, tt21 + tt13);
      ni_aoiTop.setTip(frases, tt21 + tt13);
      ni_aoiWidth.setTip(frases, tt21 + tt13);
      ni_aoiHeight.setTip(frases, tt21 + tt13);

      // synchronization mode
      lst_syncmode = new MuiListInput(this, new RefIntVar(state.syncmode), frases, "Synchronization Mode", MuiStyle.intWidth, true, 32);
      // Free-run is the single character 'f' and the triggered modes are two-character codes from
      // IntX.CC. camUploadState maps them, in this order, to 0, 1, 2 and 3 in bits 5–7 of register
      // 0x204; any other code leaves that field 0.
      lst_syncmode.addItem(frases, "Free-run", 'f');
      lst_syncmode.addItem(frases, "External Triggered", IntX.CC('x', '0'));
      lst_syncmode.addItem(frases, "Ext. Trig. w/out Reset", IntX.CC('x', 'r'));
      lst_syncmode.addItem(frases, "Ext. Trig. ITC", IntX.CC('x', 'i'));
      lst_syncmode.fixVar();
      lst_syncmode.setTip(frases, tt21 + tt13);

      // output mode
      lst_outputmode = new MuiListInput(this, new RefIntVar(state.outputmode), frases, "Output Mode", MuiStyle.intWidth, true, 0);
      // On the 30 models setStateConstraints puts this back to 1 whatever is picked here; 2 sets
      // bit 4 of register 0x204.
      lst_outputmode.addItem(frases, "1 Channel", 1);
      lst_outputmode.addItem(frases, "2 Channel", 2);
      lst_outputmode.fixVar();
      lst_outputmode.setTip(frases, tt21 + tt13);

      // camera preset buttons
      btn_camPresets[0] = new CamPresetsButton(0, this, frases, "Recall Factory Defaults", 0, 64);
      btn_camPresets[0].setTip(frases, tt21 + tt13);

      // load eeprom buttons
      btn_loadEeprom[0] = new CamLoadEepromButton(0, this, frases, "Load User Page 1", 0, 64);
      // Each button's index becomes the page argument of camEeprom, which writes page + 1 to the
      // camera, so index 0 selects user page 1 and index 3 selects user page 4.
      btn_loadEeprom[1] = new CamLoadEepromButton(1, this, frases, "Load User Page 2", 0, 64);
      btn_loadEeprom[2] = new CamLoadEepromButton(2, this, frases, "Load User Page 3", 0, 64);
      btn_loadEeprom[3] = new CamLoadEepromButton(3, this, frases, "Load User Page 4", 0, 64);

      // save eeprom buttons
      btn_saveEeprom[0] = new CamSaveEepromButton(0, this, frases, "Save User Page 1", 0, 64);
      btn_saveEeprom[1] = new CamSaveEepromButton(1, this, frases, "Save User Page 2", 0, 64);
      btn_saveEeprom[2] = new CamSaveEepromButton(2, this, frases, "Save User Page 3", 0, 64);
      btn_saveEeprom[3] = new CamSaveEepromButton(3, this, frases, "Save User Page 4", 0, 64);

      // set tips for load eeprom buttons
      btn_loadEeprom[0].setTip(frases, tt21 + tt13);
      btn_loadEeprom[1].setTip(frases, tt21 + tt13);
      btn_loadEeprom[2].setTip(frases, tt21 + tt13);
      btn_loadEeprom[3].setTip(frases, tt21 + tt13);

      // set tips for save eeprom buttons
      btn_saveEeprom[0].setTip(frases, tt21 + tt13);
      btn_saveEeprom[1].setTip(frases, tt21 + tt13);
      btn_saveEeprom[2].setTip(frases, tt21 + tt13);
      btn_saveEeprom[3].setTip(frases, tt21 + tt13);

      // save eeprom enable
      on_saveEepromEnable = new MuiOnInput(this, new RefIntVar(0), -1, 1, frases, "Unlock Saves", true, true, 48);
      // Backed by its own RefIntVar(0) rather than a state field, so the lock is not part of the
      // camera state, and harvestCameraSettings leaves it out of the settings snapshot.
      on_saveEepromEnable.setTip(frases, "A write-protect for the Save User Page buttons, preventing unintentional modification of previously saved settings.");

      // process digital gain
      on_procDigGain = new MuiOnInput(this, new RefIntVar(state.procDigGain), -1, 1, frases, "Enable Digital Gain", true, true, 48);
      on_procDigGain.setTip(frases, tt21 + tt13);

      // process digital offset
      on_procDigOffs = new MuiOnInput(this, new RefIntVar(state.procDigOffs), -1, 1, frases, "Enable Digital Offset", true, true, 48);
      on_procDigOffs.setTip(frases, tt21 + tt13);

      // process dead/hot pixels
      on_procDeadPixels = new MuiOnInput(this, new RefIntVar(state.procDeadPixels), -1, 1, frases, "Enable Dead Pixel Detection", true, true, 48);
      on_procDeadPixels.setTip(frases, tt21 + tt13);

      on_procHotPixels = new MuiOnInput(this, new RefIntVar(state.procHotPixels), -1, 1, frases, "Enable Hot Pixel Detection", true, true, 48);
      on_procHotPixels.setTip(frases, tt21 + tt13);

      // process lookup table
      on_procLUT = new MuiOnInput(this, new RefIntVar(state.procLUT), -1, 1, frases, "Enable LUT", true, true, 48);
      on_procLUT.setTip(frases, tt21 + tt13);

      // ers integration
      ni_ersIntegration = new MuiNumInput(this, frases, "ERS Integration", null, new RefDblVar(state.ersIntegration), new MoiConstraintDbl(0, 100), new MoiStrDbl('f', 1, MuiStyle.intWidth), new MoiIncDecDbl(1), MuiStyle.intWidth,
            -1069481984);
      // Percent from 0 to 100; camUploadState converts it to 0–1600 counts for register 0x248.
      ni_ersIntegration.setUnits(frases, "%");
      ni_ersIntegration.setTip(frases, tt21 + tt13);

      // exposure
      ni_exposure = new MuiNumInput(this, frases, "Aperture Shutter", null, new RefDblVar(state.exposure), new MoiConstraintDblTime(0, (is1M30 || is2M30) ? 1310 : (is1M60 || is2M60) ? 655 : 0),
            new MoiStrDblTime('f', 3, MuiStyle.intWidth, 7, 2, 2), new MoiIncDecDbl(1), MuiStyle.intWidth, -732889088);
      // The upper limit is 1310 for the 30 models and 655 for the 60 models. Divided by their
      // scales (0.02 and 0.01), both come to 65500 counts, which fits the two-byte register 0x246.
      // With no model flag the limit is 0.
      ni_exposure.setTip(frases, tt21 + tt13);

      // dead pixel level
      ni_deadPixelLevel = new MuiNumInput(this, frases, "Dead Pixel Threshold", null, new RefIntVar(state.deadPixelLevel), new MoiConstraintLong(0, 4095), new MoiStrLong(10), new MoiIncDecLong(1), MuiStyle.intWidth,
            -732889088);
      // Both thresholds are limited to 0–4095 and are written as two-byte values, dead to register
      // 0x2c2 and hot to 0x2c0.
      ni_deadPixelLevel.setTip(frases, tt21 + tt13);

      // hot pixel level
      ni_hotPixelLevel = new MuiNumInput(this, frases, "Hot Pixel Threshold", null, new RefIntVar(state.hotPixelLevel), new MoiConstraintLong(0, 4095), new MoiStrLong(10), new MoiIncDecLong(1), MuiStyle.intWidth,
            -732889088);
      ni_hotPixelLevel.setTip(frases, tt21 + tt13);

      // gamma lookup
      ni_gamma = new MuiNumInput(this, frases, "Gamma Correction", null, new RefDblVar(state.gamma), new MoiConstraintDbl(0.125, 7.875), new MoiStrDbl('f', 1, MuiStyle.intWidth), new MoiIncDecDbl(0.1), MuiStyle.intWidth,
            -1069481984);
      ni_gamma.setTip(frases, tt21 + tt13);

      // process FPN; the dark calibrate button is only enabled when the FPN
      // setting is 1
      dox_procFPN = new MuiDoxInput(this, new RefIntVar(state.procFPN), -1, true, 131072);
      // Only values 2 and 0 are offered. In register 0x202, 2 sets both FPN bits (0x18) and 0
      // clears them. Value 1 (0x08 alone) can still arrive through camDownloadState, and only then
      // is Dark Calibrate enabled.
      dox_procFPN.addItem(frases, "On-line FPN Correction", 2, true);
      dox_procFPN.addItem(frases, "Disable FPN Correction", 0, true);
      dox_procFPN.fixVar();
      dox_procFPN.setTip(frases, tt21 + tt13);

      // camera commands (dark calibrate)
      btn_camCommand[0] = new CamCommandButton(0, this, frases, "Dark Calibrate", MuiStyle.intWidth, 32832);
      btn_camCommand[0].setTip(frases, tt21 + tt13);

      // Pulls the values of the newly built inputs into the state once, so the state matches what
      // the inputs hold before setMuiDisable reads procDigGain and the other switches.
      getMuiInput(state, null);

      /*** arrange controls ***/

      // rs232 parameters and camera operating mode
      MuiPanel panel = new MuiPanel(new GridBagLayout());
      AwtX.gridBagAdd(panel, 0, -1, 1, 1, GridBagConstraints.EAST, pck_rs232parm);
      AwtX.gridBagAdd(panel, 0, -1, 1, 1, GridBagConstraints.EAST, lst_ctrlmode);
      AwtX.gridBagAdd(panel, 0, -1, 1, 1, GridBagConstraints.EAST, ni_timeout);
      AwtX.gridBagAdd(panel, 0, -1, 1, 1, GridBagConstraints.EAST, lst_logging, MuiStyle.getScaledVerticalInsets(50));
      AwtX.gridBagAdd(panel, 0, -1, 1, 1, GridBagConstraints.EAST, btn_exportCommands, MuiStyle.getScaledVerticalInsets(25));

      // exposure
      MuiPanel panelExp = new MuiPanel(new GridBagLayout());
      // The exposure field and its scroll pot share one panel; the pot fills horizontally and has
      // no insets.
      AwtX.gridBagAdd(panelExp, 0, -1, 2, 1, 1.0, 1.0, GridBagConstraints.EAST, GridBagConstraints.NONE, ni_exposure);
      AwtX.gridBagAdd(panelExp, 0, -1, 2, 1, 1.0, 1.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, ni_exposure.getScrollPot(), new Insets(0, 0, 0, 0));

      // gain and contrast
      MuiPanel panelGain = new MuiPanel(new GridBagLayout());
      AwtX.gridBagAdd(panelGain, 0, -1, 1, 1, GridBagConstraints.EAST, ni_analogGain);
      AwtX.gridBagAdd(panelGain, 0, -1, 1, 1, GridBagConstraints.EAST, ni_digitalGain, MuiStyle.getScaledVerticalInsets());
      AwtX.gridBagAdd(panelGain, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, ni_digitalGain.getScrollPot(), new Insets(0, 0, 0, 0));
      AwtX.gridBagAdd(panelGain, 0, -1, 1, 1, GridBagConstraints.EAST, ni_digitalOffset);
      AwtX.gridBagAdd(panelGain, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, ni_digitalOffset.getScrollPot(), new Insets(0, 0, 0, 0));
      AwtX.gridBagAdd(panelGain, 0, -1, 1, 1, GridBagConstraints.EAST, on_procDigGain, MuiStyle.getScaledVerticalInsets());
      AwtX.gridBagAdd(panelGain, 0, -1, 1, 1, GridBagConstraints.EAST, on_procDigOffs);

      // misc (reset camera)
      MuiPanel panelMisc = new MuiPanel(new GridBagLayout());

      // fpn aka processing
      MuiPanel panelProc = new MuiPanel(new GridBagLayout());
      AwtX.gridBagAdd(panelProc, 0, -1, 1, 1, GridBagConstraints.EAST, on_procDeadPixels);
      AwtX.gridBagAdd(panelProc, 0, -1, 1, 1, GridBagConstraints.EAST, on_procHotPixels);
      AwtX.gridBagAdd(panelProc, 0, -1, 1, 1, GridBagConstraints.EAST, on_procLUT);
      AwtX.gridBagAdd(panelProc, 0, -1, 1, 1, GridBagConstraints.EAST, dox_procFPN);
      AwtX.gridBagAdd(panelProc, 0, -1, 1, 1, GridBagConstraints.EAST, ni_deadPixelLevel, MuiStyle.getScaledVerticalInsets(50));
      AwtX.gridBagAdd(panelProc, 0, -1, 1, 1, GridBagConstraints.EAST, ni_hotPixelLevel);

      // timing, trigger
      MuiPanel panelMode = new MuiPanel(new GridBagLayout());
      AwtX.gridBagAdd(panelMode, 0, -1, 1, 1, GridBagConstraints.EAST, lst_syncmode);
      AwtX.gridBagAdd(panelMode, 0, -1, 1, 1, GridBagConstraints.EAST, lst_triggersource);
      AwtX.gridBagAdd(panelMode, 0, -1, 1, 1, GridBagConstraints.EAST, lst_triggerpolarity);
      AwtX.gridBagAdd(panelMode, 0, -1, 1, 1, GridBagConstraints.EAST, lst_shutterpolarity);
      AwtX.gridBagAdd(panelMode, 0, -1, 1, 1, GridBagConstraints.EAST, ni_ersIntegration);

      // aoi controls
      MuiPanel panelAoi = new MuiPanel(new GridBagLayout());
      AwtX.gridBagAdd(panelAoi, 0, -1, 1, 1, GridBagConstraints.EAST, ni_aoiLeft);
      AwtX.gridBagAdd(panelAoi, 0, -1, 1, 1, GridBagConstraints.EAST, ni_aoiTop);
      AwtX.gridBagAdd(panelAoi, 0, -1, 1, 1, GridBagConstraints.EAST, ni_aoiWidth);
      AwtX.gridBagAdd(panelAoi, 0, -1, 1, 1, GridBagConstraints.EAST, ni_aoiHeight);
      // binning
      if (is1M30 || is1M60) {
         // Binning is offered only on the 1M models; the 2M models never show this list.
         AwtX.gridBagAdd(panelAoi, 0, -1, 1, 1, GridBagConstraints.EAST, lst_binning);
      }
      // output controls
      MuiPanel panelOut = new MuiPanel(new GridBagLayout());
      AwtX.gridBagAdd(panelOut, 0, -1, 1, 1, GridBagConstraints.EAST, lst_testpattern);
      AwtX.gridBagAdd(panelOut, 0, -1, 1, 1, GridBagConstraints.EAST, lst_outputformat);
      AwtX.gridBagAdd(panelOut, 0, -1, 1, 1, GridBagConstraints.EAST, lst_outputmode);

      // identification and status
      MuiPanel panelStat = new MuiPanel(new GridBagLayout());
      AwtX.gridBagAdd(panelStat, 0, -1, 1, 1, GridBagConstraints.EAST, txt_hardwareId);
      AwtX.gridBagAdd(panelStat, 0, -1, 1, 1, GridBagConstraints.EAST, txt_userId);
      AwtX.gridBagAdd(panelStat, 0, -1, 1, 1, GridBagConstraints.EAST, txt_firmwareId);
      // btn_save and btn_load may be null; each is added only when it exists.
      if (btn_save != null) {
         AwtX.gridBagAdd(panelStat, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_save);
      }
      if (btn_load != null) {
         AwtX.gridBagAdd(panelStat, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_load);
      }

      // misc controls
      panelMisc = new MuiPanel(new GridBagLayout());
      AwtX.gridBagAdd(panelMisc, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_reset);
      AwtX.gridBagAdd(panelMisc, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_camPresets[0], MuiStyle.getScaledVerticalInsets());

      // eeprom controls
      MuiPanel panelEeprom = new MuiPanel(new GridBagLayout());
      AwtX.gridBagAdd(panelEeprom, 2, -1, 2, 1, GridBagConstraints.EAST, GridBagConstraints.NONE, btn_loadEeprom[0], MuiStyle.getScaledVerticalInsets());
      AwtX.gridBagAdd(panelEeprom, 2, -1, 2, 1, GridBagConstraints.EAST, GridBagConstraints.NONE, btn_loadEeprom[1]);
      AwtX.gridBagAdd(panelEeprom, 2, -1, 2, 1, GridBagConstraints.EAST, GridBagConstraints.NONE, btn_loadEeprom[2]);
      AwtX.gridBagAdd(panelEeprom, 2, -1, 2, 1, GridBagConstraints.EAST, GridBagConstraints.NONE, btn_loadEeprom[3]);
      AwtX.gridBagAdd(panelEeprom, 0, -1, 2, 1, GridBagConstraints.EAST, GridBagConstraints.NONE, btn_saveEeprom[0], MuiStyle.getScaledVerticalInsets());
      AwtX.gridBagAdd(panelEeprom, 0, -1, 2, 1, GridBagConstraints.EAST, GridBagConstraints.NONE, btn_saveEeprom[1]);
      AwtX.gridBagAdd(panelEeprom, 0, -1, 2, 1, GridBagConstraints.EAST, GridBagConstraints.NONE, btn_saveEeprom[2]);
      AwtX.gridBagAdd(panelEeprom, 0, -1, 2, 1, GridBagConstraints.EAST, GridBagConstraints.NONE, btn_saveEeprom[3]);
      AwtX.gridBagAdd(panelEeprom, 0, -1, 4, 1, GridBagConstraints.WEST, GridBagConstraints.NONE, on_saveEepromEnable);

      card = new MuiCard(this, 589824);

      // These page names are what getCurrentCardName and setCard work with. showAndTell and
      // setMuiDisable test for "Port" and switch to "Gain", so renaming either one here changes
      // which page shows the exposure box.
      card.addCard(frases, "Port", "CamPort", panel, "Communication");
      card.addCard(frases, "Gain", "CamGain", panelGain, "Gain & Contrast");
      card.addCard(frases, "Mode", "CamMode", panelMode, "Timing & Mode");
      card.addCard(frases, "AOI", "CamAOI", panelAoi, "Area of Interest");
      card.addCard(frases, "Output", "CamOutput", panelOut, "Output");
      card.addCard(frases, "Proc.", "CamProc", panelProc, "Processing");
      card.addCard(frases, "Misc", "CamMisc", panelMisc, "Miscellaneous");
      card.addCard(frases, "EEPROM", "CamEEPROM", panelEeprom, "EEPROM");
      card.addCard(frases, "Stat", "CamStat", panelStat, "Status");

      flp_panexp = new MuiFlip();
      flp_panexp.addFlip(false, new MuiPanel());
      flp_panexp.addFlip(true, new MuiBox1(frases, "Exposure", panelExp, 3407872, 0.5));

      // assemble
      swingSetLayout(new BorderLayout());
      swingAdd("North", card);
      swingAdd("Center", flp_panexp);
      swingAdd("South", new MuiBox1(pan_status, 3407872));
      // A caller that passes NOSHOWANDTELL must call showAndTell itself once this panel is in
      // place.
      if ((flags & NOSHOWANDTELL) ==  0) {
         showAndTell();
      }

   }

   /**
    * performs the little bit of code that needs to happen after the last
    * component has been added to this panel: updates the enabled state, opens
    * the port and, if the channel is usable, switches from the port page to
    * the gain page.
    */
   public void showAndTell() {
      setMuiDisable(state);
      rs232open(true);

      try {
         // Leaves the Port page only when the channel is usable and Port is still the current
         // page, so a page already chosen is kept. IllegalArgumentException from the card is
         // ignored and leaves the page as it is.
         if (isChannelOpenOrOffline() && card.getCurrentCardName().equals("Port")) {
            card.setCard("Gain");
            flp_panexp.setFlip(true);
         }
      } catch (IllegalArgumentException ignore) {
      }
   }

   @Override
   protected void harvestCameraSettings(RefString rs, Object[] params) {
      // the save unlock toggle is excluded from the snapshot
      Component[] comps = new Component[] { on_saveEepromEnable };

      snapSettings(rs, params, flp_panexp, comps);

      try {
         // runs until the card runs out of pages
         for (int i = 1; true; i++) {
            snapSettings(rs, params, card.getCardComponent(i), comps);
         }
      } catch (IllegalArgumentException ignore) {
      }
   }

   @Override
   protected void setMuiDisable(CameraState state) {
      AtmelAtmos1M60State atmosState = (AtmelAtmos1M60State) state;
      boolean isChannelOpenOrOffline = isChannelOpenOrOffline();
      isChannelOpen();
      // The identification fields are never made editable (first argument false); only their mode
      // argument follows the channel, 3 when it is open or offline and 0 otherwise.
      int mode = isChannelOpenOrOffline ? 3 : 0;

      txt_hardwareId.setActive(false, mode);
      txt_userId.setActive(false, mode);
      txt_firmwareId.setActive(false, mode);
      // Inputs tied to a processing switch are active only when that switch is on in the state
      // passed in, e.g. digital gain needs procDigGain != 0. The dead and hot thresholds and gamma
      // below follow the same rule.
      ni_digitalGain.setActive(isChannelOpenOrOffline && atmosState.procDigGain != 0, 0);
      ni_digitalOffset.setActive(isChannelOpenOrOffline && atmosState.procDigOffs != 0, 0);
      ni_exposure.setActive(isChannelOpenOrOffline, 0);
      ni_analogGain.setActive(isChannelOpenOrOffline, 0);
      lst_syncmode.setActive(isChannelOpenOrOffline, 0);
      lst_binning.setActive(isChannelOpenOrOffline, 0);

      btn_reset.setActive(isChannelOpenOrOffline, 0);
      lst_testpattern.setActive(isChannelOpenOrOffline, 0);
      lst_outputformat.setActive(isChannelOpenOrOffline, 0);
      lst_outputmode.setActive(isChannelOpenOrOffline, 0);

      lst_triggersource.setActive(isChannelOpenOrOffline, 0);
      lst_triggerpolarity.setActive(isChannelOpenOrOffline, 0);
      lst_shutterpolarity.setActive(isChannelOpenOrOffline, 0);

      ni_aoiLeft.setActive(isChannelOpenOrOffline, 0);
      ni_aoiTop.setActive(isChannelOpenOrOffline, 0);
      ni_aoiWidth.setActive(isChannelOpenOrOffline, 0);
      ni_aoiHeight.setActive(isChannelOpenOrOffline, 0);

      ni_ersIntegration.setActive(isChannelOpenOrOffline, 0);

      on_procDigGain.setActive(isChannelOpenOrOffline, 0);
      on_procDigOffs.setActive(isChannelOpenOrOffline, 0);
      on_procDeadPixels.setActive(isChannelOpenOrOffline, 0);
      on_procLUT.setActive(isChannelOpenOrOffline, 0);
      dox_procFPN.setActive(isChannelOpenOrOffline, 0);
      on_procHotPixels.setActive(isChannelOpenOrOffline, 0);
      ni_deadPixelLevel.setActive(isChannelOpenOrOffline && atmosState.procDeadPixels != 0, 0);
      ni_hotPixelLevel.setActive(isChannelOpenOrOffline && atmosState.procHotPixels != 0, 0);
      ni_gamma.setActive(isChannelOpenOrOffline && atmosState.procLUT != 0, 0);
      // Dark Calibrate requires procFPN to be exactly 1; the on-line value 2 does not enable it.
      btn_camCommand[0].setActive(isChannelOpenOrOffline && atmosState.procFPN == 1, 0);

      // show the exposure box on every page except the port page
      try {
         if (card != null && flp_panexp != null) {
            // The box is shown on every page except Port. The null checks allow this method to run
            // before the card and the flip exist.
            flp_panexp.setFlip(!card.getCurrentCardName().equals("Port"));
         }
      } catch (IllegalArgumentException ignore) {
      }
      // The Save User Page 1 deactivation comes after the superclass call, so it stays inactive
      // whatever that call set.
      super.setMuiDisable(atmosState);
      if (btn_saveEeprom[0] != null) {
         btn_saveEeprom[0].setActive(false, 0);
      }
   }

   /**
    * The preset number is not consulted. Every preset writes 0 to register 0x10A, the register
    * camEeprom uses for loading user pages 1..4, selecting the factory page.
    */
   @Override
   protected void camPreset(OutputStream os, CameraState state, int preset) throws SerialControlException {
      int reg = 0x10a; // reset camera to default
      int len = 1;
      int val = 0;
      send(os, reg, len, val);
   }

   @Override
   protected int camEeprom(OutputStream os, CameraState state, int eep, int page) throws SerialControlException {
      // 'l' loads through register 0x10a and 's' saves through 0x109, both with page + 1, so pages
      // 0..3 become 1..4. Any other eep code sends nothing here. The superclass handler runs in
      // every case, and 0 is always returned.
      if (eep == 'l') {
         send(os, 0x10a, 1, page + 1);
      }
      if (eep == 's') {
         send(os, 0x109, 1, page + 1);
      }
      super.camEeprom(os, this.state, eep, page);
      return 0;
   }

   @Override
   protected void getMuiInput(CameraState state, Object source) {
      // Copies every input's variable into the state. Each cast must match the Ref type chosen in
      // the constructor: RefDbl for the gains, gamma, exposure and ERS, and RefInt for the offset,
      // AOI and thresholds. The identification strings are never read back.
      AtmelAtmos1M60State atmosState = (AtmelAtmos1M60State) state;

      atmosState.ersIntegration = ((RefDbl) ni_ersIntegration.getTheVar()).get();
      atmosState.gamma = ((RefDbl) ni_gamma.getTheVar()).get();
      atmosState.exposure = ((RefDbl) ni_exposure.getTheVar()).get();
      atmosState.analogGain = ((RefDbl) ni_analogGain.getTheVar()).get();
      atmosState.digitalGain = ((RefDbl) ni_digitalGain.getTheVar()).get();
      atmosState.digitalOffset = ((RefInt) ni_digitalOffset.getTheVar()).get();
      atmosState.aoiLeft = ((RefInt) ni_aoiLeft.getTheVar()).get();
      atmosState.aoiTop = ((RefInt) ni_aoiTop.getTheVar()).get();
      atmosState.aoiWidth = ((RefInt) ni_aoiWidth.getTheVar()).get();
      atmosState.aoiHeight = ((RefInt) ni_aoiHeight.getTheVar()).get();
      atmosState.deadPixelLevel = ((RefInt) ni_deadPixelLevel.getTheVar()).get();
      atmosState.hotPixelLevel = ((RefInt) ni_hotPixelLevel.getTheVar()).get();
      atmosState.binning = lst_binning.getTheVar().get();
      atmosState.syncmode = lst_syncmode.getTheVar().get();
      atmosState.testpattern = lst_testpattern.getTheVar().get();
      atmosState.outputformat = lst_outputformat.getTheVar().get();
      atmosState.outputmode = lst_outputmode.getTheVar().get();
      atmosState.triggersource = lst_triggersource.getTheVar().get();
      atmosState.triggerpolarity = lst_triggerpolarity.getTheVar().get();
      atmosState.shutterpolarity = lst_shutterpolarity.getTheVar().get();
      atmosState.procDigGain = on_procDigGain.getTheVar().get();
      atmosState.procDigOffs = on_procDigOffs.getTheVar().get();
      atmosState.procDeadPixels = on_procDeadPixels.getTheVar().get();
      atmosState.procLUT = on_procLUT.getTheVar().get();
      atmosState.procFPN = dox_procFPN.getTheVar().get();
      atmosState.procHotPixels = on_procHotPixels.getTheVar().get();

      super.getMuiInput(state, source);
   }

   @Override
   protected void setMuiInput(CameraState state) {
      // Pushes the state into the inputs, the reverse of getMuiInput, and also refreshes the three
      // identification strings, which getMuiInput does not read.
      AtmelAtmos1M60State atmosState = (AtmelAtmos1M60State) state;

      // these inputs involve Ref vars
      txt_hardwareId.updateVar(atmosState.hardwareId);
      txt_userId.updateVar(atmosState.userId);
      txt_firmwareId.updateVar(atmosState.firmwareId);
      ni_ersIntegration.updateVar(atmosState.ersIntegration);
      ni_exposure.updateVar(atmosState.exposure);
      ni_gamma.updateVar(atmosState.gamma);
      ni_analogGain.updateVar(atmosState.analogGain);
      ni_digitalGain.updateVar(atmosState.digitalGain);
      ni_digitalOffset.updateVar(atmosState.digitalOffset);

      lst_testpattern.updateVar(atmosState.testpattern);
      lst_outputformat.updateVar(atmosState.outputformat);
      lst_outputmode.updateVar(atmosState.outputmode);
      lst_binning.updateVar(atmosState.binning);
      lst_syncmode.updateVar(atmosState.syncmode);
      lst_triggersource.updateVar(atmosState.triggersource);
      lst_triggerpolarity.updateVar(atmosState.triggerpolarity);
      lst_shutterpolarity.updateVar(atmosState.shutterpolarity);
      ni_aoiLeft.updateVar(atmosState.aoiLeft);
      ni_aoiTop.updateVar(atmosState.aoiTop);
      ni_aoiWidth.updateVar(atmosState.aoiWidth);
      ni_aoiHeight.updateVar(atmosState.aoiHeight);
      on_procDigGain.updateVar(atmosState.procDigGain);
      on_procDigOffs.updateVar(atmosState.procDigOffs);
      on_procDeadPixels.updateVar(atmosState.procDeadPixels);
      on_procLUT.updateVar(atmosState.procLUT);
      dox_procFPN.updateVar(atmosState.procFPN);
      on_procHotPixels.updateVar(atmosState.procHotPixels);
      ni_deadPixelLevel.updateVar(atmosState.deadPixelLevel);
      ni_hotPixelLevel.updateVar(atmosState.hotPixelLevel);

      super.setMuiInput(state);
   }

   @Override
   protected void setStateConstraints(Object source, CameraState state) {
      // With the 0–18 dB constraint, the 3 dB rounding below leaves one of 0, 3, …, 18.
      // camUploadState sends that value divided by 3 to register 0x240 (12 dB becomes 4), and
      // camDownloadState multiplies the register value by 3 to get it back.
      AtmelAtmos1M60State atmosState = (AtmelAtmos1M60State) state;

      // adjust analog gain to work in 3dB steps
      atmosState.analogGain = IntX.round(atmosState.analogGain / 3) * 3;

      // 1M30 and 2M30 only work in 1 channel mode, so change it back if
      // necessary
      if (is1M30 || is2M30) {
         atmosState.outputmode = 1;
      }

      // The binning factor in the low nibble scales the minimum AOI: 0x101 gives 32, 0x202 gives
      // 64 and 0x404 gives 128.
      int minimumWidth = 32 * (atmosState.binning & 0xf);
      int minimumHeight = 32 * (atmosState.binning & 0xf);

      // keep the aoi inside the frame. on the first pass only the input that
      // changed may push the other value; the second pass enforces all limits
      for (int i = 0; i < 2; i++) {
         // 1st shrink the height if the top pushes the aoi out of the frame
         if ((source == ni_aoiTop || i > 0) && atmosState.aoiTop + atmosState.aoiHeight > atmosState.MAXHEIGHT) {
            // Example with MAXHEIGHT 1024, source ni_aoiTop, top 1000 and height 100: pass 0 cuts
            // the height to 24, raises it to the minimum of 32 and keeps 32 after rounding. Pass 1
            // finds 1032 > 1024, cuts and raises again, and step 2 then moves the top to 992.
            atmosState.aoiHeight = atmosState.MAXHEIGHT - atmosState.aoiTop;
         }

         atmosState.aoiHeight = Math.max(minimumHeight, atmosState.aoiHeight);
         // The height is rounded down to a multiple of 8 after the minimum is applied. Every
         // minimum is a multiple of 32, so the rounding cannot take the height below it; 1003
         // becomes 1000.
         atmosState.aoiHeight = (atmosState.aoiHeight / 8) * 8;

         // 2nd move the top if the height pushes the aoi out of the frame
         if ((source == ni_aoiHeight || i > 0) && atmosState.aoiTop + atmosState.aoiHeight > atmosState.MAXHEIGHT) {
            atmosState.aoiTop = atmosState.MAXHEIGHT - atmosState.aoiHeight;
         }

         // 3rd shrink the width if the left side pushes the aoi out of the
         // frame
         if ((source == ni_aoiLeft || i > 0) && atmosState.aoiLeft + atmosState.aoiWidth > atmosState.MAXWIDTH) {
            atmosState.aoiWidth = atmosState.MAXWIDTH - atmosState.aoiLeft;
         }

         atmosState.aoiWidth = Math.max(minimumWidth, atmosState.aoiWidth);
         // The width is rounded down to a multiple of 16. With MAXWIDTH 1312 and left 100, an
         // overlong width is cut to 1212 and then rounded to 1200, so the AOI ends 12 pixels short
         // of the edge rather than past it.
         atmosState.aoiWidth = (atmosState.aoiWidth / 16) * 16;

         // 4th move the left side if the width pushes the aoi out of the frame
         if ((source == ni_aoiWidth || i > 0) && atmosState.aoiLeft + atmosState.aoiWidth > atmosState.MAXWIDTH) {
            atmosState.aoiLeft = atmosState.MAXWIDTH - atmosState.aoiWidth;
         }
      }

      super.setStateConstraints(source, atmosState);
   }

   @Override
   protected void setMuiConstraints(Object source, CameraState state) {
      // Only casts the state to check its type; all the work is done by the superclass.
      super.setMuiConstraints(source, (AtmelAtmos1M60State) state);
   }

   @Override
   protected void camReset(boolean hard) throws SerialControlException {
      // A null stream sends the write over the serial port, with retries, before the superclass
      // reset runs.
      int reg = 0x206;
      int len = 1;
      int val = 1;
      send(null, reg, len, val);
      super.camReset(hard);
   }

   @Override
   protected void camDownloadID(CameraState state) throws SerialControlException {
      AtmelAtmos1M60State atmosState = (AtmelAtmos1M60State) state;

      // Cleared first so that, when a query fails, that string and every later one stay empty. The
      // exception is swallowed, and the superclass step still runs.
      atmosState.hardwareId = "";
      atmosState.userId = "";
      atmosState.firmwareId = "";
      try {
         int addr = 0x40;
         int len = 51;
         // hardwareId and userId are read as 51 bytes and firmwareId as 8. queryString turns the
         // raw bytes into a String with no trimming.
         atmosState.hardwareId = queryString(addr, len);

         addr = 0x80;
         len = 8;
         atmosState.firmwareId = queryString(addr, len);

         addr = 0xc0;
         len = 51;
         atmosState.userId = queryString(addr, len);

      } catch (SerialControlException e) {
      }

      super.camDownloadID(atmosState);
   }

   @Override
   protected int camUploadState(OutputStream os, CameraState state, CameraState last) throws SerialControlException {
      AtmelAtmos1M60State atmosState = (AtmelAtmos1M60State) state;
      AtmelAtmos1M60State lastAtmosState = (AtmelAtmos1M60State) last;

      // Each block below sends its register only when lastAtmosState is null (a full upload) or
      // one of the fields it carries has changed, so fields that share a register are always
      // written together.
      if (lastAtmosState == null || atmosState.procFPN != lastAtmosState.procFPN 
            || atmosState.procLUT != lastAtmosState.procLUT 
            || atmosState.procDigGain != lastAtmosState.procDigGain 
            || atmosState.procDigOffs != lastAtmosState.procDigOffs) {
         int reg = 0x202;
         int len = 2;
         int val = 0;
         val |= (atmosState.procDigGain != 0 ? 2 : 0);
         val |= (atmosState.procDigOffs != 0 ? 1 : 0);
         val |= (atmosState.procLUT != 0 ? 4 : 0);

         // procFPN 0 leaves bits 3–4 clear, 1 sets 0x08 and 2 sets 0x18; any other value adds
         // nothing. With digital gain and LUT on and on-line FPN, the value is 2 | 4 | 0x18 =
         // 0x1E.
         switch (atmosState.procFPN) {
            case 0: 
               val |= 0;
               break;
            case 1: 
               val |= 8;
               break;
            case 2: 
               val |= 0x18;
               break;
         }
         send(os, reg, len, val);
      }

      if (lastAtmosState == null || atmosState.digitalGain != lastAtmosState.digitalGain) {
         int reg = 0x242;
         int len = 2;
         // Converts the 1–32.875 gain to a 0–255 register count. camDownloadState passes the same
         // bounds to interpolateXtoY, so a download reverses the upload apart from rounding.
         int val = IntX.round(MathX.interpolateYtoX(atmosState.digitalGain, 0, 255, 1, 32.875));
         send(os, reg, len, val);
      }

      if (lastAtmosState == null || atmosState.analogGain != lastAtmosState.analogGain) {
         int reg = 0x240;
         int len = 2;
         // After setStateConstraints, analogGain is a multiple of 3 between 0 and 18, so this
         // sends a step count from 0 to 6.
         int val = IntX.round(atmosState.analogGain / 3);
         send(os, reg, len, val);
      }

      if (lastAtmosState == null || atmosState.digitalOffset != lastAtmosState.digitalOffset) {
         int reg = 0x244;
         int len = 2;
         // Sent as-is in two bytes, so a negative offset goes out as its low 16 bits (-1 as FF
         // FF); camDownloadState sign-extends the read-back value from 14 bits.
         int val = atmosState.digitalOffset;
         send(os, reg, len, val);
      }

      if (lastAtmosState == null || atmosState.binning != lastAtmosState.binning) {
         int reg = 0x288;
         int len = 1;
         // 0x101 becomes 1, 0x202 becomes 2, and every other code, including 0x404, becomes 4.
         int val = (atmosState.binning == 0x101) ? 1 : (atmosState.binning == 0x202) ? 2 : 4;
         send(os, reg, len, val);
      }

      if (lastAtmosState == null || atmosState.syncmode != lastAtmosState.syncmode || atmosState.testpattern != lastAtmosState.testpattern
            || atmosState.outputformat != lastAtmosState.outputformat || atmosState.outputmode != lastAtmosState.outputmode
            || atmosState.triggersource != lastAtmosState.triggersource || atmosState.triggerpolarity != lastAtmosState.triggerpolarity
            || atmosState.shutterpolarity != lastAtmosState.shutterpolarity) {
         int reg = 0x204;
         int len = 2;
         int val = 0;
         // Example: dynamic pattern (2), 8 bits (0x08), external trigger (0x100), negative trigger
         // polarity (0x200), positive shutter, syncmode x0 (0x20) and two channels (0x10) give
         // 0x33A. The pattern is ORed in raw, so it must stay within 0–3 to keep out of the other
         // fields.
         val |= atmosState.testpattern; // bit position 0
         switch (atmosState.outputformat) {
            case 8: {
               val |= 8;
               break;
            }
            case 10: {
               val |= 4;
               break;
            }
            case 12: {
               val |= 0;
               break;
            }
         }
         val |= (atmosState.triggersource == 'c' ? 0x000 : 0x100);
         val |= (atmosState.triggerpolarity == 'p' ? 0x000 : 0x200);
         val |= (atmosState.shutterpolarity == 'p' ? 0x000 : 0x400);
         if (atmosState.syncmode == 'f') {
            val |= 0x00; // bit position - 5
         }
         if (atmosState.syncmode == IntX.CC('x', '0')) {
            val |= 0x20; // bit position - 5
         }
         if (atmosState.syncmode == IntX.CC('x', 'r')) {
            val |= 0x40; // bit position - 5
         }
         if (atmosState.syncmode == IntX.CC('x', 'i')) {
            val |= 0x60; // bit position - 5
         }
         switch (atmosState.outputmode) {
            case 1: {
               val |= 0x00; // bit position 4
               break;
            }
            case 2: {
               val |= 0x10; // bit position - 4
               break;
            }
         }

         send(os, reg, len, val);
      }

      if (lastAtmosState == null || atmosState.aoiLeft != lastAtmosState.aoiLeft 
            || atmosState.aoiTop != lastAtmosState.aoiTop 
            || atmosState.aoiWidth != lastAtmosState.aoiWidth 
            || atmosState.aoiHeight != lastAtmosState.aoiHeight) {

         int reg = 0x280;
         int len = 2;
         // Any AOI change rewrites all four registers, in the order left, top, width, height.
         int val = atmosState.aoiLeft;
         send(os, reg, len, val);
         reg = 0x282;
         len = 2;
         val = atmosState.aoiTop;
         send(os, reg, len, val);
         reg = 0x284;
         len = 2;
         val = atmosState.aoiWidth;
         send(os, reg, len, val);
         reg = 0x286;
         len = 2;
         val = atmosState.aoiHeight;
         send(os, reg, len, val);
      }

      if (lastAtmosState == null || atmosState.ersIntegration != lastAtmosState.ersIntegration) {
         int reg = 0x248;
         int len = 2;
         // Converts 0–100 % to 0–1600 counts; camDownloadState converts back with the same bounds.
         int val = IntX.round(MathX.interpolateYtoX(atmosState.ersIntegration, 0, 1600, 0, 100));
         send(os, reg, len, val);
      }

      if (lastAtmosState == null || atmosState.exposure != lastAtmosState.exposure) {
         if (is1M30 || is2M30) {
            int reg = 0x246;
            int len = 2;
            // An exposure of 10 gives 500 counts here and 1000 on the 60 models; camDownloadState
            // multiplies by the same step to get it back.
            double val1 = atmosState.exposure / 0.02;
            int val = IntX.round(val1);
            send(os, reg, len, val);
         }
         if (is1M60 || is2M60) {
            int reg = 0x246;
            int len = 2;
            double val1 = atmosState.exposure / 0.01;
            int val = IntX.round(val1);
            send(os, reg, len, val);
         }
      }

      if (lastAtmosState == null || atmosState.procDeadPixels != lastAtmosState.procDeadPixels || atmosState.procHotPixels != lastAtmosState.procHotPixels
            || atmosState.deadPixelLevel != lastAtmosState.deadPixelLevel || atmosState.hotPixelLevel != lastAtmosState.hotPixelLevel) {
         int reg = 0x2c4;
         int len = 1;
         int val = 0;
         // The enable byte (dead is bit 1, hot is bit 0) is written first, then the hot level to
         // 0x2c0 and the dead level to 0x2c2. All three are rewritten when any of the four fields
         // changes.
         val |= (atmosState.procDeadPixels != 0 ? 2 : 0);
         val |= (atmosState.procHotPixels != 0 ? 1 : 0);

         send(os, reg, len, val);

         reg = 0x2c0;
         len = 2;
         val = atmosState.hotPixelLevel;

         send(os, reg, len, val);

         reg = 0x2c2;
         len = 2;
         val = atmosState.deadPixelLevel;

         send(os, reg, len, val);

      }
      if (!(lastAtmosState == null || atmosState.gamma == lastAtmosState.gamma && atmosState.procLUT == lastAtmosState.procLUT)) {
         if (atmosState.procLUT != 0) {
            // gamma lookup table upload is not implemented
         }
      }

      return super.camUploadState(os, atmosState, lastAtmosState);
   }

   @Override
   protected void camDownloadState(CameraState state) throws SerialControlException {
      AtmelAtmos1M60State atmosState = (AtmelAtmos1M60State) state;
      // Reads each register with queryInt and decodes it with the inverse of the camUploadState
      // layout. A failing query throws out of this method, and fields decoded before it stay
      // updated in the state.
      int addr, len, val_int, bool;

      addr = 0x242;
      len = 2;
      val_int = queryInt(addr, len);
      atmosState.digitalGain = MathX.interpolateXtoY(val_int, 0, 255, 1, 32.875);

      addr = 0x240;
      len = 2;
      // The register holds 3 dB steps, so 4 becomes 12 dB.
      val_int = queryInt(addr, len) * 3;
      atmosState.analogGain = val_int;

      addr = 0x244;
      len = 2;
      // sign-extend the 14 bit value to an int
      val_int = queryInt(addr, len);
      val_int = IntX.signExtend(val_int, 14);
      atmosState.digitalOffset = val_int;

      addr = 0x288;
      len = 1;
      val_int = queryInt(addr, len);
      // Register values other than 1, 2 and 4 leave binning as it was; unmatched cases in the
      // switches below also leave their fields as they were.
      switch (val_int) {
         case 1:
            atmosState.binning = 0x101;
            break;
         case 2:
            atmosState.binning = 0x202;
            break;
         case 4:
            atmosState.binning = 0x404;
            break;
      }

      addr = 0x204;
      len = 2;
      val_int = queryInt(addr, len);

      atmosState.testpattern = (val_int & 0x03);

      // Bits 2–3: 0 gives 12 bits, 1 gives 10 and 2 gives 8, matching the upload; field value 3
      // has no case.
      bool = (val_int >> 2) & 0x03; 
      switch (bool) {
         case 0x00:
            atmosState.outputformat = 12;
            break;
         case 0x01:
            atmosState.outputformat = 10;
            break;
         case 0x02:
            atmosState.outputformat = 8;
            break;
      }

      atmosState.triggersource = ((val_int & 0x100) != 0) ? 'e' : 'c';
      atmosState.triggerpolarity = ((val_int & 0x200) != 0) ? 'n' : 'p';
      atmosState.shutterpolarity = ((val_int & 0x400) != 0) ? 'n' : 'p';

      // Field values 0–3 map back to the four sync codes in upload order; values 4–7 leave
      // syncmode unchanged.
      bool = (val_int >> 5) & 0x07; // bit position - 5
      switch (bool) {
         case 0x00:
            atmosState.syncmode = 'f';
            break;
         case 0x01:
            atmosState.syncmode = IntX.CC('x', '0');
            break;
         case 0x02:
            atmosState.syncmode = IntX.CC('x', 'r');
            break;
         case 0x03:
            atmosState.syncmode = IntX.CC('x', 'i');
            break;
      }

      // The output mode is read back as it is, with no model check; only setStateConstraints
      // forces the 30 models to one channel.
      bool = (val_int >> 4) & 0x01; // bit position - 4
      switch (bool) {
         case 0x00:
            atmosState.outputmode = 0x01;
            break;
         case 0x01:
            atmosState.outputmode = 0x02;
            break;
      }

      addr = 0x202;
      len = 2;
      val_int = queryInt(addr, len);

      atmosState.procDigGain = (val_int & 0x02) != 0 ? 1 : 0;
      atmosState.procDigOffs = (val_int & 0x01) != 0 ? 1 : 0;
      atmosState.procLUT = (val_int & 0x04) != 0 ? 1 : 0;
      // Bits 3–4: 0 gives 0, 1 gives 1 and 3 (0x18) gives 2; field value 2 (0x10 alone) leaves
      // procFPN unchanged.
      bool = (val_int >> 3) & 0x03;
      switch (bool) {
         case 0x00:
            atmosState.procFPN = 0;
            break;
         case 0x01:
            atmosState.procFPN = 1;
            break;
         case 0x03:
            atmosState.procFPN = 2;
            break;
      }

      addr = 0x248;
      len = 2;
      val_int = queryInt(addr, len);
      atmosState.ersIntegration = MathX.interpolateXtoY(val_int, 0, 1600, 0, 100);

      if (is1M30 || is2M30) {
         addr = 0x246;
         len = 2;
         val_int = queryInt(addr, len);
         atmosState.exposure = val_int * 0.02;
      }
      if (is1M60 || is2M60) {
         addr = 0x246;
         len = 2;
         val_int = queryInt(addr, len);
         atmosState.exposure = val_int * 0.01;
      }

      addr = 0x2c4;
      len = 1;
      val_int = queryInt(addr, len);

      atmosState.procDeadPixels = (val_int & 0x02) != 0 ? 1 : 0;
      atmosState.procHotPixels = (val_int & 0x01) != 0 ? 1 : 0;

      addr = 0x2c2;
      len = 2;
      val_int = queryInt(addr, len);
      atmosState.deadPixelLevel = val_int;

      addr = 0x2c0;
      len = 2;
      val_int = queryInt(addr, len);
      atmosState.hotPixelLevel = val_int;

      super.camDownloadState(atmosState);
   }

   /**
    * Uses the state's current timeout; the five-argument form lets camUploadDataStream pass one
    * explicitly.
    */
   protected void send(OutputStream os, int reg, int len, int val) throws SerialControlException {
      send(os, reg, len, val, state.timeout);
   }

   /**
    * Calls send1 until it returns. On the serial port (os null), any failure is retried while
    * retries remain, so retries = 2 allows up to three attempts. With a stream, or once retries
    * run out, codes of -15 and below (bad reply -15, no reply -20, stream I/O -22) are rethrown.
    * The NAK codes -5, -6 and -8 are only posted to the error log, and the write counts as done.
    */
   protected void send(OutputStream os, int reg, int len, int val, int timeout) throws SerialControlException {
      int retries = state.retries;
      for (;;) {
         try {
            send1(os, reg, len, val, timeout);
            return; // no exception, time to return
         } catch (SerialControlException e) {
            // retries only apply to the serial port; when writing to a stream
            // or out of retries, throw serious errors and log the others
            if (os != null || retries <= 0) {
               if (e.code <= -15) {
                  throw e;
               }
               MuiSystem.theErrorLog.post(this, e);
               return;
            }
            retries--;
         }
      }
   }

   /**
    * Writes one register. It builds the payload and frames it, then either writes the frame to os
    * and returns without waiting for a reply, or transmits it on the serial port and waits for a
    * reply that carries only a status byte.
    */
   protected void send1(OutputStream os, int register, int len, int value, int timeout) throws SerialControlException {
      // build string for Payload (not including STX's in the length of the
      // payload or the CRC)
      byte[] pckt = new byte[7 + len];
      pckt[0] = 1; // 1 = Write to Register, 2 = Read from Register
      // The register, the length and the value are little-endian. The value takes exactly len
      // bytes, so len 1 sends only the low byte of value.
      pckt[1] = (byte) (register >> 0);
      pckt[2] = (byte) (register >> 8);
      pckt[3] = (byte) (register >> 16);
      pckt[4] = (byte) (register >> 24);
      pckt[5] = (byte) (len >> 0);
      pckt[6] = (byte) (len >> 8);
      for (int k = 0; k < len; k++) {
         pckt[7 + k] = (byte) (value >> (8 * k));
      }

      // build packet to be transmitted to camera by adding header and CRC and
      // footer and converting to byte[]
      byte[] packet = new byte[3 + pckt.length + 1 + 1];
      // Example: register 0x242, len 2 and value 300 give the payload 01 42 02 00 00 02 00 2C 01,
      // the length field 09 00 and the XOR checksum 0x6E, framed as 14 bytes: 5A 09 00, the
      // payload, 6E A5.
      packet[0] = 0x5a; //  STX
      packet[1] = (byte) (pckt.length >> 0); // length of the packet
      packet[2] = (byte) (pckt.length >> 8);
      // add the packet to be transmitted
      for (int i = 0; i < pckt.length; i++) {
         packet[3 + i] = pckt[i];
      }
      packet[3 + pckt.length + 0] = crc8(pckt, pckt.length); // checksum
      packet[3 + pckt.length + 1] = (byte) 0xa5; // ETX

      if (os != null) {
         try {
            os.write(packet);
            return;
         } catch (IOException e) {
            throw new SerialControlException(-22, errorMessage(SerialControlException.mesgIO, e.getMessage()));
         }
      }

      // Pending input is polled and discarded before transmitting, so the first queued element
      // afterwards is taken as this command's reply.
      rs232.rcvPollAndQueue();
      rs232.rcvQueueRemoveAllElements(); // clear any stale reply
      // A nonzero throttle sends the frame through xmtThrottled with that value; zero sends it
      // with xmt.
      if (state.throttle == 0) {
         rs232.xmt(packet); // transmit whole shebang
      } else {
         rs232.xmtThrottled(packet, state.throttle); // transmit whole thing
      }
      logXmt(packet);

      // Polls until 6 bytes are present (STX, two length bytes, status, checksum, ETX) or timeout
      // ms have passed. It sleeps 5 ms between polls during the first 100 ms and 25 ms after that,
      // tickling the status panel on each round.
      long beg = System.currentTimeMillis();
      while (beg + timeout > System.currentTimeMillis()) {
         rs232.rcvPollAndQueue(); // empty rs232 queue and append the elements
         // to rs232.rcvQueue
         rs232.rcvMergeElements();

         if (rs232.rcvHasData() >= 6) {
            break;
         }
         rs232.sleep(System.currentTimeMillis() - beg < 100 ? 5 : 25);
         if (pan_status != null) {
            pan_status.tickle();
         }
      }

      // An empty queue after the wait is reported as no response (-20); a reply that arrived but
      // fails the framing checks below is a bad response (-15).
      if (rs232.rcvQueueSize() == 0) {
         throw new SerialControlException(-20, errorMessage(SerialControlException.mesgNoResponse, packet));
      }

      // get first element in queue, since throwing out anything else is all
      // we can think of doing
      byte[] packetRet = rs232.rcvQueueElementAt(0);

      logRcv(packetRet);

      // Only the first queued element is examined: it must start with 0x5a, end with 0xa5 and be
      // at least 6 bytes long.
      if (packetRet[0] != 0x5a // STX
            || (packetRet[packetRet.length - 1] & 0xff) != 0xa5 // check ETX
            || packetRet.length < (4 + 1 + 1)) { // header, status byte, CRC
         // and ETX
         throw new SerialControlException(-15, errorMessage(SerialControlException.mesgBadResponse, packet, packetRet));
      }
      int length = (packetRet[1] & 0xff) | ((packetRet[2] & 0xff) << 8);
      // A write reply carries one payload byte, the status, so its length field must be 1.
      if (length != 1) {
         throw new SerialControlException(-15, errorMessage(SerialControlException.mesgBadResponse, packet, packetRet));
      }

      // Status 0x00 is success. 0x21, 0x22 and every other status throw -8, -5 and -6, all above
      // -15, so send logs them instead of rethrowing once retries are used up.
      switch (packetRet[3] & 0xff) {
         case 0x00: // ACK
            break;
         case 0x21: // NAK bad use
         {
            short errorCode = -8;
            String msg = errorMessage(SerialControlException.mesgNackBadUse, packet, packetRet);
            throw new SerialControlException(errorCode, msg);
         }
         case 0x22: // NAK Range Error
         {
            short errorCode = -5;
            String msg = errorMessage(SerialControlException.mesgNackRange, packet, packetRet);
            throw new SerialControlException(errorCode, msg);
         }
         default: // NAK unreported error
         {
            short errorCode = -6;
            String msg = errorMessage(SerialControlException.mesgNackError, packet, packetRet);
            throw new SerialControlException(errorCode, msg);
         }
      }
   }

   /**
    * XOR of the first len bytes, e.g. 01 ^ 02 ^ 04 = 07. send1 and query apply it to the payload
    * only, not to STX, the length field or ETX.
    */
   private byte crc8(byte[] b, int len) {
      byte crc = 0;
      for (int i = 0; i < len; i++) {
         crc ^= b[i]; // XOR checksum
      }
      return crc;
   }

   /**
    * Assembles len little-endian bytes, so reply data 2C 01 gives 300. For len below 4 the result
    * is never negative (FF FF reads as 65535), which is why camDownloadState sign-extends the
    * digital offset itself.
    */
   protected int queryInt(int reg, int len) throws SerialControlException {
      byte[] bArray = query(reg, len, state.timeout);
      int ret = 0;
      for (int i = 0; i < len; i++) {
         ret |= (bArray[i] & 0xff) << (i * 8);
      }
      return ret;
   }

   protected String queryString(int reg, int len) throws SerialControlException {
      byte[] bArray = query(reg, len, state.timeout);
      // The bytes are decoded with the platform's default charset, and nothing is trimmed.
      return new String(bArray);
   }

   /**
    * Sends a read request (command 2) whose payload has no value bytes, then waits for a reply
    * whose length field is len + 1, the status plus the data. On status 0x00 it returns the len
    * data bytes. Failure codes match send1, but no retry wrapper is applied here, so every failure
    * reaches the caller.
    */
   protected byte[] query(int register, int len, int timeout) throws SerialControlException {
      // build string for Payload (not including STX's in the length of the
      // payload or the CRC)
      byte[] pckt = new byte[7];
      pckt[0] = 2; // 1 = Write to Register, 2 = Read from Register
      pckt[1] = (byte) (register >> 0);
      pckt[2] = (byte) (register >> 8);
      pckt[3] = (byte) (register >> 16);
      pckt[4] = (byte) (register >> 24);
      pckt[5] = (byte) (len >> 0);
      pckt[6] = (byte) (len >> 8);

      // build packet to be transmitted to camera by adding header and CRC and
      // footer and converting to byte[]
      byte[] packet = new byte[3 + pckt.length + 1 + 1];
      packet[0] = 0x5a; //  STX
      packet[1] = (byte) (pckt.length >> 0); // length of the packet
      packet[2] = (byte) (pckt.length >> 8);
      // add the packet to be transmitted
      for (int i = 0; i < pckt.length; i++) {
         packet[3 + i] = pckt[i];
      }
      packet[3 + pckt.length + 0] = crc8(pckt, pckt.length); // checksum
      packet[3 + pckt.length + 1] = (byte) 0xa5; // ETX

      rs232.rcvPollAndQueue();
      rs232.rcvQueueRemoveAllElements(); // clear any stale reply
      if (state.throttle == 0) {
         rs232.xmt(packet); // transmit whole shebang
      } else {
         rs232.xmtThrottled(packet, state.throttle); // transmit whole
         // thing
      }
      logXmt(packet);

      long beg = System.currentTimeMillis();
      while (beg + timeout > System.currentTimeMillis()) {
         rs232.rcvPollAndQueue(); // empty rs232 queue and append the
         // elements to rs232.rcvQueue
         rs232.rcvMergeElements();

         // A full reply is 4 + len + 2 bytes, so a 2-byte read waits for 8.
         if (rs232.rcvHasData() >= 4 + len + 1 + 1) {
            break;
         }
         rs232.sleep(System.currentTimeMillis() - beg < 100 ? 5 : 25);
         if (pan_status != null) {
            pan_status.tickle();
         }
      }

      if (rs232.rcvQueueSize() == 0) {
         throw new SerialControlException(-20, errorMessage(SerialControlException.mesgNoResponse, packet));
      }

      // get first element in queue, since throwing out anything else is all
      // we can think of doing
      byte[] packetRet = rs232.rcvQueueElementAt(0);

      logRcv(packetRet);

      if (packetRet[0] != 0x5a // STX
            || (packetRet[packetRet.length - 1] & 0xff) != 0xa5 // check ETX
            || packetRet.length < (4 + len + 1 + 1)) { // header, data, CRC
         // and ETX
         throw new SerialControlException(-15, errorMessage(SerialControlException.mesgBadResponse, packet, packetRet));
      }
      int length = (packetRet[1] & 0xff) | ((packetRet[2] & 0xff) << 8);
      if (length != len + 1) {
         throw new SerialControlException(-15, errorMessage(SerialControlException.mesgBadResponse, packet, packetRet));
      }

      switch (packetRet[3] & 0xff) {
         case 0x00: // ACK
         {
            byte[] data = new byte[len];
            // The data starts at offset 4, after STX, the two length bytes and the status.
            System.arraycopy(packetRet, 4, data, 0, len);
            return data;
         }
         case 0x21: // NAK bad use
         {
            short errorCode = -8;
            String msg = errorMessage(SerialControlException.mesgNackBadUse, packet, packetRet);
            throw new SerialControlException(errorCode, msg);
         }
         case 0x22: // NAK Range Error
         {
            short errorCode = -5;
            String msg = errorMessage(SerialControlException.mesgNackRange, packet, packetRet);
            throw new SerialControlException(errorCode, msg);
         }
         default: // NAK unreported error
         {
            short errorCode = -6;
            String msg = errorMessage(SerialControlException.mesgNackError, packet, packetRet);
            throw new SerialControlException(errorCode, msg);
         }
      }
   }

   @Override
   protected boolean camUploadDataStream(byte[] dataStream) throws SerialControlException {
      // Replays a stream of records, each a length byte followed by a write frame in send1's
      // layout. Relative to the record start, the register is at offsets 5–8, the value length at
      // 9–10 and the value from 11. Each record is sent over the serial port with retries, and the
      // next one starts length + 1 bytes later.
      try {
         int pos = 0;
         // Stops when fewer than 12 bytes remain or at a zero length byte. An index error from a
         // truncated record is swallowed; true is returned in all of these cases.
         while (pos < dataStream.length && (dataStream.length - pos) >= 6 + 6) {
            // unpack
            int length = dataStream[pos + 0] & 0xff;
            if (length == 0) {
               return true;
            }

            int register = (dataStream[pos + 1 + 4] & 0xff) | ((dataStream[pos + 1 + 5] & 0xff) << 8) | ((dataStream[pos + 1 + 6] & 0xff) << 16) | ((dataStream[pos + 1 + 7] & 0xff) << 24);
            int rlength = (dataStream[pos + 1 + 8] & 0xff) | ((dataStream[pos + 1 + 9] & 0xff) << 8);
            int value = 0;
            for (int i = 0; i < rlength; i++) {
               value |= (dataStream[pos + 1 + 10 + i] & 0xff) << (8 * i);
            }

            // send register word
            send(null, register, rlength, value, state.timeout);

            // next record
            pos += length + 1;
         }
      }
      catch (IndexOutOfBoundsException e) {
      }
      return true;
   }

   @Override
   public void muiAction(Object source, Object data, Object here) {

      // A page change only re-evaluates the enabled state, which also shows or hides the exposure
      // box, and returns without reaching muiAction1.
      if (card != null && source == card) {
         setMuiDisable(state);
         return;
      }

      if (source instanceof MuiInput) {
         // An input change is first copied into the state through the one-argument getMuiInput;
         // muiAction1 then handles every non-card action.
         getMuiInput(source);
      }

      super.muiAction1(source, data);
      return;
   }

   public void setState(AtmelAtmos1M60State state) {
      // Does nothing when the new state equals the current one. Otherwise it copies the new state
      // into the existing state object with copy and passes that object to setCameraState.
      if (this.state.equals(state)) {
         return;
      }
      state.copy(state, this.state);
      super.setCameraState(this.state);
   }

   public AtmelAtmos1M60State getState() {
      // Returns a clone rather than the live state object, so callers must use setState to apply
      // changes.
      return (AtmelAtmos1M60State) state.clone();
   }
}
