/*
 * Drives a serial-controlled camera and builds the Swing panel that edits its settings, turning
 * between panel inputs, an E2VLince5MState and ASCII commands that end in CR LF. The constructor
 * binds each input to a state field, arranges the inputs on tabbed cards and may open the port
 * through showAndTell. The base-class hooks keep the panel and the state in step: getMuiInput
 * reads the controls, setStateConstraints clamps the values, setMuiInput writes them back and
 * setMuiDisable enables the inputs. camUploadState sends only the settings that changed since the
 * previous state, or all of them when there is no previous state, and camDownloadState reads them
 * back. Commands go through send and send1, which expect an OK reply, and queries through query
 * and query1, which expect a NAME=value reply; when an OutputStream is given, commands are only
 * written to it and no reply is awaited.
 */
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.IOException;
import java.io.OutputStream;
import java.util.StringTokenizer;

/**
 * Each input field below is read in getMuiInput, written in setMuiInput and enabled in
 * setMuiDisable, so a new input stays in step with the state only if it is added to all three
 * methods.
 */
class E2VLince5MControl extends CameraControlRS232 {
    /**
     * Tabbed container for the input panels; card index 0 must stay the Port card, because
     * harvestCameraSettings starts at index 1 and showAndTell looks for it by name.
     */
    MuiCard card;
    MuiFlip flp_panexp;                 // stacks an empty MuiPanel on MuiBox1(pan_expose,...)
    MuiTextInput txt_firmware;          // firmware revision
    MuiNumInput ni_sensorTemp;          // sensor temperature
    MuiListInput lst_clMode;			// Camera Link output mode as bits * 256 + taps
    MuiListInput lst_subsample;			// subsample as Hss * 256 + Vss
    MuiListInput lst_analogGain;		// analog gain
    MuiNumInput ni_aoiTop;				// 0..MAXHEIGHT-aoiHeight
    MuiNumInput ni_aoiWidth;			// MODWIDTH..MAXWIDTH-aoiLeft
    MuiNumInput ni_aoiLeft;				// 0..MAXWIDTH-aoiWidth
    MuiNumInput ni_aoiHeight;			// MODHEIGHT..MAXHEIGHT-aoiTop
    MuiOnInput on_binning;				// binning or sub-sampling
    MuiNumInput ni_exposure;			// exposure
    /**
     * Index order 0..3 follows the names built in the constructor loop and the argument order of
     * OFCL and DGCL in camUploadState.
     */
    MuiNumInput [] ni_digOffset = new MuiNumInput [4];    // digital offsets /4 GreenR/Red/GreenB/Blue for color
    MuiNumInput ni_digOffsetGang;       // ganged digital offset for B/W
    MuiNumInput [] ni_digGain = new MuiNumInput [4];      // digital gains /4 GreenR/Red/GreenB/Blue for color
    MuiNumInput ni_digGainGang;         // ganged digital gain for B/W
    MuiOnInput on_darkColumns;			// dark columns enable
    MuiOnInput on_hfpnCorrection;		// horizontal fixed-pattern noise correction enable
    MuiOnInput on_vfpnCorrection;		// vertical fixed-pattern noise correction enable
    MuiListInput lst_trigSource;		// trigger source
    MuiListInput lst_trigMode;			// trigger mode
    MuiListInput lst_trigMode2;			// exposure per trigger mode
    /**
     * camInit sets this back to false when the CLMD command fails, after which uploads send the
     * single OFST and DIGN values instead of the per-channel lists.
     */
    boolean isColor = false;			// color camera.  to be set in constructor.

    /**
     * Port settings are set first, then the color flag and MODHEIGHT, then every input, the
     * panels, the cards and the outer layout. MODHEIGHT has to be set before the AOI Top and
     * Height inputs are built, because their constraints and step sizes are taken from it at
     * construction time.
     */
    public E2VLince5MControl (MuiInputee inputee, E2VLince5MState state, SerialControlParms parms, String cameraSystem, String modelID, SerialControl sc, String myChannel, int flags) {
        super (inputee, state, cameraSystem, parms, 14525, myChannel, sc);
        // These port settings go into parms before pck_rs232parm is loaded from it, so the
        // panel shows them.
        parms.baud = 115200;
        parms.bits = 8; parms.parity = 'n'; parms.stopbits = 10; parms.flow = 0;
        pck_rs232parm.setParms (parms);
        // color models end in "-C" and use even AOI heights
        if (modelID.endsWith ("-C")) {
            isColor = true;
            // Besides the AOI inputs below, setStateConstraints reads this value, so on a color
            // model the top and height move in steps of 2 (0, 2, 4, ...) and never to odd rows.
            state.MODHEIGHT = 2;
        } else {
            isColor = false;
            // On a monochrome model all four channel offsets and gains start equal to the ganged
            // value, so the per-channel inputs begin consistent with it; only the ganged values
            // are ever sent to such a camera.
            state.digOffset [3] = state.digOffset [2] = state.digOffset [1] = state.digOffset [0] = state.digOffsetGang;
            state.digGain [3] = state.digGain [2] = state.digGain [1] = state.digGain [0] = state.digGainGang;
            state.MODHEIGHT = 1;
        }

        // M U I    I N P U T

        MoiFrases fras = new MoiFrases (getClass ());
        // Tooltip fragments that the inputs below combine, two at a time.
        String ident = "Identification, as reported by the camera.";
        String status = "Status, as reported by the camera.";
        String manual = "See the e2v camera's manual for more information.";
        String mesg = "Adjustment of the camera's operating mode.";

        // H E A D E R
        txt_firmware = new MuiTextInput (this, fras, "Firmware", new RefStringVar (state.firmware), MuiStyle.intWidth, false, 3);
        txt_firmware.setTip (fras, ident + "  " + manual);
        ni_sensorTemp = new MuiNumInput (this, fras, "Sensor Temp.", null, new RefDblVar (state.sensorTemp), null, new MoiStrDblTemp (0, MuiStyle.intWidth, 1), null, MuiStyle.intWidth, false, 3);
        ni_sensorTemp.setTip (fras, status);
        btn_camUpdateID = new MuiButton (this, fras, "Update Info", MuiStyle.intWidth, 32832);
        btn_camUpdateID.setTip (fras, status + "  " + manual);
        btn_reset = new MuiButton (this, fras, "Reset Camera", MuiStyle.intWidth, 64);
        btn_reset.setTip (fras, mesg + "  " + manual);

        // Item values pack the bit depth into the high byte and the tap count into the low byte,
        // so 0x0a04 means 10 bits x 4 taps. The switches in camUploadState and camDownloadState
        // turn these values into CLNK codes and back, so a new item needs a case in both.
        lst_clMode = new MuiListInput (this, new RefIntVar (state.clMode), fras, "Camera Link Mode", MuiStyle.intWidth, true, 0);
        lst_clMode.addItem (fras, "8 Bits x 2 Taps", 0x0802);
        lst_clMode.addItem (fras, "8 Bits x 4 Taps", 0x0804);
        lst_clMode.addItem (fras, "8 Bits x 8 Taps", 0x0808);
        lst_clMode.addItem (fras, "10 Bits x 2 Taps", 0x0a02);
        lst_clMode.addItem (fras, "10 Bits x 4 Taps", 0x0a04);
        lst_clMode.addItem (fras, "12 Bits x 2 Taps", 0x0c02);
        lst_clMode.addItem (fras, "12 Bits x 4 Taps", 0x0c04);
        lst_clMode.fixVar ();
        lst_clMode.setTip (fras, mesg + "  " + manual);

        // These per-field constraints only bound each value on its own, e.g. Left within
        // 0..MAXWIDTH-MODWIDTH in steps of MODWIDTH; the limit that left plus width stays within
        // MAXWIDTH is applied in setStateConstraints.
        ni_aoiLeft = new MuiNumInput (this, fras, "AOI Left", null, new RefIntVar (state.aoiLeft), new MoiConstraintLongMod (0, state.MAXWIDTH - state.MODWIDTH, state.MODWIDTH), new MoiStrLong (10), new MoiIncDecLong (state.MODWIDTH), MuiStyle.intWidth, -1069481984);
        ni_aoiWidth = new MuiNumInput (this, fras, "AOI Width", null, new RefIntVar (state.aoiWidth), new MoiConstraintLongMod (state.MODWIDTH, state.MAXWIDTH, state.MODWIDTH), new MoiStrLong (10), new MoiIncDecLong (state.MODWIDTH), MuiStyle.intWidth, -1069481984);
        ni_aoiTop = new MuiNumInput (this, fras, "AOI Top", null, new RefIntVar (state.aoiTop), new MoiConstraintLongMod (0, state.MAXHEIGHT - state.MODHEIGHT, state.MODHEIGHT), new MoiStrLong (10), new MoiIncDecLong (state.MODHEIGHT), MuiStyle.intWidth, -1069481984);
        ni_aoiHeight = new MuiNumInput (this, fras, "AOI Height", null, new RefIntVar (state.aoiHeight), new MoiConstraintLongMod (state.MODHEIGHT, state.MAXHEIGHT, state.MODHEIGHT), new MoiStrLong (10), new MoiIncDecLong (state.MODHEIGHT), MuiStyle.intWidth, -1069481984);
        ni_aoiLeft.setTip (fras, mesg + "  " + manual);
        ni_aoiWidth.setTip (fras, mesg + "  " + manual);
        ni_aoiTop.setTip (fras, mesg + "  " + manual);
        ni_aoiHeight.setTip (fras, mesg + "  " + manual);

        // Item values pack the horizontal factor into the high byte and the vertical factor into
        // the low byte, so "2×4" is 0x0204: 2 across and 4 down. The lookup tables in
        // camUploadState and camDownloadState only cover the factors 1, 2 and 4.
        lst_subsample = new MuiListInput (this, new RefIntVar (state.subsample), fras, "Subsample", MuiStyle.intWidth, true, 0);
        lst_subsample.addItem (fras, "Disabled", 0x0101);
        lst_subsample.addItem (fras, "2×2", 0x0202);
        lst_subsample.addItem (fras, "4×4", 0x0404);
        lst_subsample.addItem (fras, "1×2", 0x0102);
        lst_subsample.addItem (fras, "1×4", 0x0104);
        lst_subsample.addItem (fras, "2×1", 0x0201);
        lst_subsample.addItem (fras, "2×4", 0x0204);
        lst_subsample.addItem (fras, "4×1", 0x0401);
        lst_subsample.addItem (fras, "4×2", 0x0402);
        lst_subsample.fixVar ();
        lst_subsample.setTip (fras, mesg + "  " + manual);

        // When this is on, camUploadState sends the subsample factors as BINN values and zeroes
        // SUBS; when it is off, it sends them as SUBS values and zeroes BINN.
        on_binning = new MuiOnInput (this, new RefIntVar (state.binning), -1, 1, fras, "w. Binning", "Subsample with Binning", true, true, 16432);
        on_binning.setTip (fras, mesg + "  " + manual);
        // The value is limited to 0..1000 in the displayed unit; camUploadState sends it
        // multiplied by 1000 as an integer.
        ni_exposure = new MuiNumInput (this, fras, "Exposure", null, new RefDblVar (state.exposure), new MoiConstraintDblTime (0.0, 1000.0), new MoiStrDblTime (102, 3, MuiStyle.intWidth, 7, 2, 2), new MoiIncDecDbl (1.0), MuiStyle.intWidth, -732889088);
        ni_exposure.setTip (fras, mesg + "  " + manual);

        lst_analogGain = new MuiListInput (this, new RefIntVar (state.analogGain), fras, "Analog Gain", MuiStyle.intWidth, true, 0);
        lst_analogGain.addItem (fras, "x1", 1);
        lst_analogGain.addItem (fras, "x2", 2);
        lst_analogGain.addItem (fras, "x4", 4);
        lst_analogGain.fixVar ();
        lst_analogGain.setTip (fras, mesg + "  " + manual);

        // Builds the four per-channel inputs in GreenR, Red, GreenB, Blue order. Offsets are
        // limited to -2048..2047 and gains to 1.0..128.0, the same limits that setStateConstraints
        // and camDownloadState pass to the gang helpers.
        for (int iColor = 0; iColor < 4; iColor++) {
            String pre = new String [] {"GreenR", "Red", "GreenB", "Blue"} [iColor];
            ni_digOffset [iColor] = new MuiNumInput (this, fras, pre + " Dig. Offset", null, new RefIntVar (state.digOffset [iColor]), new MoiConstraintLong (-2048, 2047), new MoiStrLong (10), new MoiIncDecLong (1), MuiStyle.intWidth, -532611072);
            ni_digOffset [iColor].setTip (fras, mesg + "  " + manual);
            ni_digGain [iColor] = new MuiNumInput (this, fras, pre + " Dig. Gain", null, new RefDblVar (state.digGain [iColor]), new MoiConstraintDbl (1.0, 128.0), new MoiStrDbl (102, 3, MuiStyle.intWidth), new MoiIncDecDbl (1.0), MuiStyle.intWidth, -532611072);
            ni_digGain [iColor].setTip (fras, mesg + "  " + manual);
        }
        // The ganged inputs act on all channels at once and are the only digital values a
        // monochrome camera receives.
        ni_digOffsetGang = new MuiNumInput (this, fras, "Digital Offset", null, new RefIntVar (state.digOffsetGang), new MoiConstraintLong (-2048, 2047), new MoiStrLong (10), new MoiIncDecLong (1), MuiStyle.intWidth, -732889088);
        ni_digOffsetGang.setTip (fras, mesg + "  " + manual);
        ni_digGainGang = new MuiNumInput (this, fras, "Digital Gain", null, new RefDblVar (state.digGainGang), new MoiConstraintDbl (1.0, 128.0), new MoiStrDbl (102, 3, MuiStyle.intWidth), new MoiIncDecDbl (1.0), MuiStyle.intWidth, -732889088);
        ni_digGainGang.setTip (fras, mesg + "  " + manual);

        // camDownloadState maps DCOL 1 back to 64, the value this switch is built with, while the
        // two correction switches below use 1; camUploadState reduces darkColumns to 0 or 1.
        on_darkColumns = new MuiOnInput (this, new RefIntVar (state.darkColumns), -1, 64, fras, "Dark Columns", true, true, 48);
        on_darkColumns.setTip (fras, mesg + "  " + manual);
        on_hfpnCorrection = new MuiOnInput (this, new RefIntVar (state.hfpnCorrection), -1, 1, fras, "HFPN Correction", true, true, 48);
        on_hfpnCorrection.setTip (fras, mesg + "  " + manual);
        on_vfpnCorrection = new MuiOnInput (this, new RefIntVar (state.vfpnCorrection), -1, 1, fras, "VFPN Correction", true, true, 48);
        on_vfpnCorrection.setTip (fras, mesg + "  " + manual);

        // On upload, CC1 (99) becomes TRSC=1 and any other value becomes 0; on download, anything
        // but 1 reads back as Hirose (104).
        lst_trigSource = new MuiListInput (this, new RefIntVar (state.trigSource), fras, "Trig. Source", MuiStyle.intWidth, true, 0);
        lst_trigSource.addItem (fras, "CC1", 99);
        lst_trigSource.addItem (fras, "Hirose", 104);
        lst_trigSource.fixVar ();
        lst_trigSource.setTip (fras, mesg + "  " + manual);

        // 102 for continuous, CC ('x', 'p') for pulse width, CC ('x', 'e') for single edge
        lst_trigMode = new MuiListInput (this, new RefIntVar (state.trigMode), fras, "Trig. Mode", MuiStyle.intWidth, true, 0);
        lst_trigMode.addItem (fras, "Continuous", 102);
        lst_trigMode.addItem (fras, "Pulse Width", IntX.CC (120, 112));
        lst_trigMode.addItem (fras, "Single Edge", IntX.CC (120, 101));
        lst_trigMode.fixVar ();
        lst_trigMode.setTip (fras, mesg + "  " + manual);

        // Only Concurrent (99) is tested; any other value adds 1 to the TRMD code for continuous
        // and single-edge modes and is ignored in pulse-width mode.
        lst_trigMode2 = new MuiListInput (this, new RefIntVar (state.trigMode2), fras, "Trig. Timing", MuiStyle.intWidth, true, 0);
        lst_trigMode2.addItem (fras, "Concurrent", 99);       // == 'c'
        lst_trigMode2.addItem (fras, "Non-Concurrent", 0);
        lst_trigMode2.fixVar ();
        lst_trigMode2.setTip (fras, mesg + "  " + manual);

        // The camera has a single settings page, index 0; camEeprom ignores the page number and
        // always returns 0.
        btn_loadEeprom [0] = new CameraControlPanel.CamLoadEepromButton (0, this, fras, "Load Settings", 0, 64);
        btn_saveEeprom [0] = new CameraControlPanel.CamSaveEepromButton (0, this, fras, "Save Settings", 0, 64);
        btn_loadEeprom [0].setTip (fras, mesg + "  " + manual);
        btn_saveEeprom [0].setTip (fras, mesg + "  " + manual);
        // Bound to a new RefIntVar rather than a state field, so the unlock setting is not part of
        // the camera state and is not uploaded.
        on_saveEepromEnable = new MuiOnInput (this, new RefIntVar (0), -1, 1, fras, "Unlock Saves", true, true, 48);
        on_saveEepromEnable.setTip (fras, "A write-protect for the Save User Page buttons, preventing unintentional modification of previously saved settings.");

        // set initial state from the inputs
        getMuiInput (state, null);

        // L O C A T E    I N P U T S

        MuiPanel pan_serial = new MuiPanel (new GridBagLayout ());
        // The Port card holds the serial settings, control mode, timeout, logging and
        // command-export inputs, which come from the base class.
        AwtX.gridBagAdd (pan_serial, 0, -1, 1, 1, GridBagConstraints.EAST, pck_rs232parm);
        AwtX.gridBagAdd (pan_serial, 0, -1, 1, 1, GridBagConstraints.EAST, lst_ctrlmode);
        AwtX.gridBagAdd (pan_serial, 0, -1, 1, 1, GridBagConstraints.EAST, ni_timeout);
        AwtX.gridBagAdd (pan_serial, 0, -1, 1, 1, GridBagConstraints.EAST, lst_logging, MuiStyle.getScaledVerticalInsets ());
        AwtX.gridBagAdd (pan_serial, 0, -1, 1, 1, GridBagConstraints.EAST, btn_exportCommands, MuiStyle.getScaledVerticalInsets (25));

        MuiPanel pan_exp = new MuiPanel (new GridBagLayout ());
        AwtX.gridBagAdd (pan_exp, 0, -1, 1, 1, GridBagConstraints.EAST, txt_firmware);
        AwtX.gridBagAdd (pan_exp, 0, -1, 1, 1, GridBagConstraints.EAST, ni_sensorTemp);
        AwtX.gridBagAdd (pan_exp, 0, -1, 1, 1, GridBagConstraints.EAST, btn_camUpdateID, MuiStyle.getScaledVerticalInsets ());

        MuiPanel pan_correct = new MuiPanel (new GridBagLayout ());
        AwtX.gridBagAdd (pan_correct, 0, -1, 1, 1, GridBagConstraints.EAST, on_darkColumns);
        AwtX.gridBagAdd (pan_correct, 0, -1, 1, 1, GridBagConstraints.EAST, on_hfpnCorrection);
        AwtX.gridBagAdd (pan_correct, 0, -1, 1, 1, GridBagConstraints.EAST, on_vfpnCorrection);

        MuiPanel pan_gain = new MuiPanel (new GridBagLayout ());
        AwtX.gridBagAdd (pan_gain, 0, -1, 2, 1, GridBagConstraints.EAST, lst_analogGain);
        AwtX.gridBagAdd (pan_gain, 0, -1, 2, 1, GridBagConstraints.EAST, ni_digGainGang, MuiStyle.getScaledVerticalInsets (50));
        // Each ganged value is followed by its scroll control on a row of its own, stretched
        // horizontally with no insets.
        AwtX.gridBagAdd (pan_gain, 0, -1, 2, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, ni_digGainGang.getScrollPot (), new Insets (0, 0, 0, 0));
        AwtX.gridBagAdd (pan_gain, 0, -1, 2, 1, GridBagConstraints.EAST, ni_digOffsetGang);
        AwtX.gridBagAdd (pan_gain, 0, -1, 2, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, ni_digOffsetGang.getScrollPot (), new Insets (0, 0, 0, 0));

        MuiPanel pan_color = new MuiPanel (new GridBagLayout ());
        AwtX.gridBagAdd (pan_color, 0, -1, 1, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, ni_digOffset [0]);
        AwtX.gridBagAdd (pan_color, 0, -1, 1, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, ni_digOffset [1]);
        AwtX.gridBagAdd (pan_color, 0, -1, 1, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, ni_digOffset [2]);
        AwtX.gridBagAdd (pan_color, 0, -1, 1, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, ni_digOffset [3]);
        AwtX.gridBagAdd (pan_color, 0, -1, 1, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, ni_digGain [0]);
        AwtX.gridBagAdd (pan_color, 0, -1, 1, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, ni_digGain [1]);
        AwtX.gridBagAdd (pan_color, 0, -1, 1, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, ni_digGain [2]);
        AwtX.gridBagAdd (pan_color, 0, -1, 1, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, ni_digGain [3]);

        MuiPanel pan_mode = new MuiPanel (new GridBagLayout ());
        AwtX.gridBagAdd (pan_mode, 0, -1, 1, 1, GridBagConstraints.EAST, lst_clMode);
        AwtX.gridBagAdd (pan_mode, 0, -1, 1, 1, GridBagConstraints.EAST, lst_trigMode);
        AwtX.gridBagAdd (pan_mode, 0, -1, 1, 1, GridBagConstraints.EAST, lst_trigSource);
        AwtX.gridBagAdd (pan_mode, 0, -1, 1, 1, GridBagConstraints.EAST, lst_trigMode2);

        MuiPanel pan_expose = new MuiPanel (new GridBagLayout ());              // shown in the flip below the cards
        AwtX.gridBagAdd (pan_expose, 0, -1, 2, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, ni_exposure, new Insets (0, 0, 0, 0));
        AwtX.gridBagAdd (pan_expose, 0, -1, 2, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, ni_exposure.getScrollPot (), new Insets (0, 0, 0, 0));

        MuiPanel pan_aoi = new MuiPanel (new GridBagLayout ());
        AwtX.gridBagAdd (pan_aoi, 0, -1, 2, 1, GridBagConstraints.EAST, ni_aoiLeft);
        AwtX.gridBagAdd (pan_aoi, 0, -1, 2, 1, GridBagConstraints.EAST, ni_aoiTop);
        AwtX.gridBagAdd (pan_aoi, 0, -1, 2, 1, GridBagConstraints.EAST, ni_aoiWidth);
        AwtX.gridBagAdd (pan_aoi, 0, -1, 2, 1, GridBagConstraints.EAST, ni_aoiHeight);
        AwtX.gridBagAdd (pan_aoi, 0, -1, 2, 1, GridBagConstraints.EAST, lst_subsample);
        AwtX.gridBagAdd (pan_aoi, 0, -1, 2, 1, GridBagConstraints.EAST, on_binning);

        MuiPanel pan_load = new MuiPanel (new GridBagLayout ());
        AwtX.gridBagAdd (pan_load, 2, -1, 2, 1, GridBagConstraints.EAST, GridBagConstraints.NONE, btn_loadEeprom [0], MuiStyle.getScaledVerticalInsets (25));
        AwtX.gridBagAdd (pan_load, 0, -1, 2, 1, GridBagConstraints.EAST, GridBagConstraints.NONE, btn_saveEeprom [0], MuiStyle.getScaledVerticalInsets (25));
        AwtX.gridBagAdd (pan_load, 0, -1, 4, 1, GridBagConstraints.WEST, GridBagConstraints.NONE, on_saveEepromEnable, MuiStyle.getScaledVerticalInsets (25));

        // M U I    I/O    L A Y O U T
        card = new MuiCard (this, 589824);
        // Port is added first so that it becomes index 0; harvestCameraSettings skips that index
        // and showAndTell compares the current card's name against it.
        card.addCard (fras, "Port", "CamPort", pan_serial, "Communication");
        card.addCard (fras, "Gain", "CamGain", pan_gain, "Gain");
        card.addCard (fras, "Mode", "CamMode", pan_mode, "Timing & Mode");
        card.addCard (fras, "AOI", "CamAOI", pan_aoi, "Area of Interest");
        // The Color card exists only for color models, so on a monochrome model every card after
        // AOI sits one index lower.
        if (isColor)
            card.addCard (fras, "Color", "CamColor", pan_color, "Color");
        card.addCard (fras, "Correct", "CamCorrect", pan_correct, "Correction");
        card.addCard (fras, "EEPROM", "CamEEPROM", pan_load, "EEPROM");
        card.addCard (fras, "Info", "CamInfo", pan_exp, "Information");

        // L A Y O U T    E X P O S U R E
        flp_panexp = new MuiFlip ();
        // The false page is an empty panel and the true page is the exposure box; showAndTell
        // selects the true page once the port is usable.
        flp_panexp.addFlip (false, new MuiPanel ());
        flp_panexp.addFlip (true, new MuiBox1 (fras, "Exposure", pan_expose, 3407872, 0.5));

        // L A Y O U T    A L L
        swingSetLayout (new BorderLayout ());
        swingAdd (BorderLayout.NORTH, card);
        swingAdd (BorderLayout.CENTER, flp_panexp);
        // pan_status comes from the base class; send1 and query1 tickle it while they wait for a
        // reply.
        swingAdd (BorderLayout.SOUTH, new MuiBox1 (pan_status, 3407872));

        // Setting bit 0x2000 in flags skips opening the port here, so the caller has to call
        // showAndTell later.
        if ((flags & NOSHOWANDTELL) == 0)
            showAndTell ();
    }

    /**
     * Updates which inputs are enabled, opens the port, and only if the channel is open or offline
     * leaves the Port card for Gain and shows the exposure box. A failed open therefore keeps the
     * user on the port settings. An IllegalArgumentException thrown while switching is swallowed.
     */
    public void showAndTell () {
        setMuiDisable (state);
        rs232open (true);
        try {
            if (isChannelOpenOrOffline ()) {
                if (card.getCurrentCardName ().equals ("Port")) {
                    card.setCard ("Gain");
                    flp_panexp.setFlip (true);          // show the exposure box
                }
            }
        } catch (IllegalArgumentException iae) {
        }
    }

    /**
     * Snapshots the exposure flip, then each card from index 1 upward, so the Port card is left
     * out. The loop ends only when getCardComponent throws IllegalArgumentException for an index
     * past the last card: it covers indices 1..7 with the Color card and 1..6 without it.
     */
    protected void harvestCameraSettings (RefString rs, Object [] params) {
        snapSettings (rs, params, flp_panexp);
        for (int iCard = 1; true; iCard++) {        // skip Port
            try {
                snapSettings (rs, params, card.getCardComponent (iCard));
            } catch (IllegalArgumentException iae) {
                break;
            }
        }
    }

    /**
     * Camera inputs are active only while the channel is open or offline, and firmware and
     * temperature are never editable. Two inputs also depend on the current trigger mode, so this
     * has to run again after trigMode changes. The base class handles its own inputs last.
     */
    protected void setMuiDisable (CameraState s) {
        E2VLince5MState state = (E2VLince5MState) s;
        boolean camOnline = isChannelOpenOrOffline ();
        isChannelOpen ();

        // H E A D E R
        txt_firmware.setActive (false, camOnline ? 3 : 0);
        ni_sensorTemp.setActive (false, camOnline ? 3 : 0);
        lst_clMode.setActive (camOnline, 0);
        lst_trigMode.setActive (camOnline, 0);
        // Trigger timing is disabled in pulse-width mode, where camUploadState never adds the
        // non-concurrent 1 to the TRMD code.
        lst_trigMode2.setActive (camOnline && (state.trigMode != IntX.CC (120, 112)), 0);
        lst_trigSource.setActive (camOnline, 0);

        ni_aoiTop.setActive (camOnline, 0);
        ni_aoiWidth.setActive (camOnline, 0);
        ni_aoiLeft.setActive (camOnline, 0);
        ni_aoiHeight.setActive (camOnline, 0);
        lst_subsample.setActive (camOnline, 0);
        on_binning.setActive (camOnline, 0);
        // Exposure is editable only in continuous (102) or single-edge mode and is disabled in
        // pulse-width mode.
        ni_exposure.setActive (camOnline && (state.trigMode == 102 || state.trigMode == IntX.CC (120, 101)), 0);

        lst_analogGain.setActive (camOnline, 0);
        ni_digOffset [0].setActive (camOnline, 0);
        ni_digOffset [1].setActive (camOnline, 0);
        ni_digOffset [2].setActive (camOnline, 0);
        ni_digOffset [3].setActive (camOnline, 0);
        ni_digOffsetGang.setActive (camOnline, 0);
        ni_digGain [0].setActive (camOnline, 0);
        ni_digGain [1].setActive (camOnline, 0);
        ni_digGain [2].setActive (camOnline, 0);
        ni_digGain [3].setActive (camOnline, 0);
        ni_digGainGang.setActive (camOnline, 0);
        on_darkColumns.setActive (camOnline, 0);
        on_hfpnCorrection.setActive (camOnline, 0);
        on_vfpnCorrection.setActive (camOnline, 0);

        super.setMuiDisable (state);
    }

    /**
     * Copies every control value into the state before the base class reads its own inputs. The
     * numeric inputs return a general variable type, so each cast must match the RefIntVar or
     * RefDblVar it was built with; a mismatch fails with ClassCastException.
     */
    protected void getMuiInput (CameraState s, Object src) {
        E2VLince5MState state = (E2VLince5MState) s;

        state.clMode = lst_clMode.getTheVar ().get ();
        state.trigMode = lst_trigMode.getTheVar ().get ();
        state.trigMode2 = lst_trigMode2.getTheVar ().get ();
        state.trigSource = lst_trigSource.getTheVar ().get ();
        state.subsample = lst_subsample.getTheVar ().get ();
        state.analogGain = lst_analogGain.getTheVar ().get ();
        state.binning = on_binning.getTheVar ().get ();
        state.darkColumns = on_darkColumns.getTheVar ().get ();
        state.hfpnCorrection = on_hfpnCorrection.getTheVar ().get ();
        state.vfpnCorrection = on_vfpnCorrection.getTheVar ().get ();

        state.aoiLeft = ((RefInt) ni_aoiLeft.getTheVar ()).get ();
        state.aoiWidth = ((RefInt) ni_aoiWidth.getTheVar ()).get ();
        state.aoiTop = ((RefInt) ni_aoiTop.getTheVar ()).get ();
        state.aoiHeight = ((RefInt) ni_aoiHeight.getTheVar ()).get ();
        state.exposure = ((RefDbl) ni_exposure.getTheVar ()).get ();

        state.digOffsetGang = ((RefInt) ni_digOffsetGang.getTheVar ()).get ();
        state.digOffset [0] = ((RefInt) ni_digOffset [0].getTheVar ()).get ();
        state.digOffset [1] = ((RefInt) ni_digOffset [1].getTheVar ()).get ();
        state.digOffset [2] = ((RefInt) ni_digOffset [2].getTheVar ()).get ();
        state.digOffset [3] = ((RefInt) ni_digOffset [3].getTheVar ()).get ();
        state.digGainGang = ((RefDbl) ni_digGainGang.getTheVar ()).get ();
        state.digGain [0] = ((RefDbl) ni_digGain [0].getTheVar ()).get ();
        state.digGain [1] = ((RefDbl) ni_digGain [1].getTheVar ()).get ();
        state.digGain [2] = ((RefDbl) ni_digGain [2].getTheVar ()).get ();
        state.digGain [3] = ((RefDbl) ni_digGain [3].getTheVar ()).get ();

        super.getMuiInput (s, src);
    }

    /**
     * Pushes each state value into its control; firmware and sensor temperature are shown here but
     * never read back by getMuiInput.
     */
    protected void setMuiInput (CameraState s) {
        E2VLince5MState state = (E2VLince5MState) s;

        txt_firmware.updateVar (state.firmware);
        ni_sensorTemp.updateVar (state.sensorTemp);
        lst_clMode.updateVar (state.clMode);
        lst_trigMode.updateVar (state.trigMode);
        lst_trigMode2.updateVar (state.trigMode2);
        lst_trigSource.updateVar (state.trigSource);

        lst_analogGain.updateVar (state.analogGain);
        ni_aoiTop.updateVar (state.aoiTop);
        ni_aoiWidth.updateVar (state.aoiWidth);
        ni_aoiLeft.updateVar (state.aoiLeft);
        ni_aoiHeight.updateVar (state.aoiHeight);
        lst_subsample.updateVar (state.subsample);
        on_binning.updateVar (state.binning);
        ni_exposure.updateVar (state.exposure);
        ni_digOffsetGang.updateVar (state.digOffsetGang);
        ni_digOffset [0].updateVar (state.digOffset [0]);
        ni_digOffset [1].updateVar (state.digOffset [1]);
        ni_digOffset [2].updateVar (state.digOffset [2]);
        ni_digOffset [3].updateVar (state.digOffset [3]);
        ni_digGainGang.updateVar (state.digGainGang);
        ni_digGain [0].updateVar (state.digGain [0]);
        ni_digGain [1].updateVar (state.digGain [1]);
        ni_digGain [2].updateVar (state.digGain [2]);
        ni_digGain [3].updateVar (state.digGain [3]);
        on_darkColumns.updateVar (state.darkColumns);
        on_hfpnCorrection.updateVar (state.hfpnCorrection);
        on_vfpnCorrection.updateVar (state.vfpnCorrection);

        super.setMuiInput (s);
    }

    /**
     * Keeps the AOI within MAXWIDTH x MAXHEIGHT and aligned to the sensor steps and subsample
     * factors, then reconciles the ganged digital values with the per-channel ones. src names the
     * input that changed, and null means a full check. Pass 0 adjusts only the edge paired with
     * the changed input, and pass 1 rechecks every edge after the rounding in pass 0.
     */
    protected void setStateConstraints (Object src, CameraState s) {
        E2VLince5MState state = (E2VLince5MState) s;
        // keep the AOI on the sensor and aligned to the subsample steps; the second pass clamps every edge
        for (int pass = 0; pass < 2; pass++) {
            // Raise width and height to at least one step; for example, if Top was moved to
            // MAXHEIGHT and pass 0 cut the height to 0, pass 1 restores it to MODHEIGHT and then
            // moves Top back up.
            state.aoiWidth = Math.max (state.aoiWidth, state.MODWIDTH);
            state.aoiHeight = Math.max (state.aoiHeight, state.MODHEIGHT);
            // Editing Top shrinks Height and editing Height moves Top, and Left and Width work the
            // same way. For example, on a color model with subsample 0x0404, moving Top to
            // MAXHEIGHT-10 with height 100 cuts the height to 10, and rounding to modY 4 then
            // makes it 8.
            if ((src == ni_aoiTop || pass > 0) && state.aoiTop + state.aoiHeight > state.MAXHEIGHT)
                state.aoiHeight = state.MAXHEIGHT - state.aoiTop;
            if ((src == ni_aoiHeight || pass > 0) && state.aoiTop + state.aoiHeight > state.MAXHEIGHT)
                state.aoiTop = state.MAXHEIGHT - state.aoiHeight;
            if ((src == ni_aoiLeft || pass > 0) && state.aoiLeft + state.aoiWidth > state.MAXWIDTH)
                state.aoiWidth = state.MAXWIDTH - state.aoiLeft;
            if ((src == ni_aoiWidth || pass > 0) && state.aoiLeft + state.aoiWidth > state.MAXWIDTH)
                state.aoiLeft = state.MAXWIDTH - state.aoiWidth;
            // The step is the lcm of the sensor step and the subsample factor: MODHEIGHT 2 with a
            // vertical factor of 4 gives modY = lcm(2,4) = 4, and a factor of 1 leaves MODHEIGHT.
            // Math.max keeps a zero factor from reaching lcm.
            int modX = IntX.lcm (state.MODWIDTH, Math.max (1, state.subsample >> 8));
            int modY = IntX.lcm (state.MODHEIGHT, Math.max (1, state.subsample & 0xff));
            // Width and height round down to a multiple of the step but never below one step, so a
            // height of 1023 with modY 4 becomes 1020; Left and Top are not rounded here.
            state.aoiWidth = Math.max (modX, state.aoiWidth / modX * modX);
            state.aoiHeight = Math.max (modY, state.aoiHeight / modY * modY);
        }
        // keep the ganged values and the per-channel values consistent
        if (src == ni_digOffsetGang && src != null)
            state.digOffsetGang = IntX.setGangValuesAsMin (state.digOffsetGang, state.digOffset, -2048, 2047, true);
        // Editing the ganged offset calls the helper with true, which pushes the gang toward the
        // channels; editing a channel, or a full check (src null), calls it with false, which
        // recomputes the gang from the channels within -2048..2047.
        if (src == ni_digOffset [0] || src == ni_digOffset [1] || src == ni_digOffset [2] || src == ni_digOffset [3] || src == null)
            state.digOffsetGang = IntX.setGangValuesAsMin (state.digOffsetGang, state.digOffset, -2048, 2047, false);
        // Gains follow the same pairing with DoubleX, within 1.0..128.0.
        if (src == ni_digGainGang && src != null)
            state.digGainGang = DoubleX.setGangValuesAsMin (state.digGainGang, state.digGain, 1.0, 128.0, true);
        if (src == ni_digGain [0] || src == ni_digGain [1] || src == ni_digGain [2] || src == ni_digGain [3] || src == null)
            state.digGainGang = DoubleX.setGangValuesAsMin (state.digGainGang, state.digGain, 1.0, 128.0, false);

        // Camera-specific limits are applied before the base class applies its own.
        super.setStateConstraints (src, state);
    }

    // C A M E R A    S E R I A L    C O M M U N I C A T I O N

    protected void camReset (boolean hard) throws SerialControlException {
        // A hard reset sends RSET=111 before the base reset, and a soft reset leaves everything to
        // the base class.
        if (hard)
            send (null, "RSET=111");
        super.camReset (hard);
    }

    protected int camEeprom (OutputStream out, CameraState s, int opcode, int whichPage) throws SerialControlException {
        E2VLince5MState state = (E2VLince5MState) s;
        // The 5*1000 reply timeout covers the camera's restart before it answers OK.
        if (opcode == 108)                                                    // 'l': load by resetting the camera
            send (null, "RSET=111", 5*1000);
        if (opcode == 115)                                                    // 's': save
            send (null, "SAVE=1");
        super.camEeprom (out, state, opcode, whichPage);
        return 0;                                           // this camera has one page
    }

    /**
     * Turns echo off, then sets color mode with CLMD (1 for color, 0 otherwise), before the base
     * initialization runs.
     */
    protected void camInit (OutputStream out, boolean power) throws SerialControlException {
        try {
            send (out, "ECHO=0");
        } catch (SerialControlException sce) {              // ignored
        }
        // Short pause between ECHO=0 and CLMD.
        rs232.sleep (100);
        try {
            // This uses send1, so there is no retry, and any failure, including an ERROR reply, is
            // logged and switches this control to monochrome handling.
            send1 (out, "CLMD=" + (isColor ? "1" : "0"), state.timeout);
        } catch (SerialControlException sce) {              // on failure, treat as monochrome
            MuiSystem.theErrorLog.post (this, sce);
            isColor = false;
        }
        super.camInit (out, power);
    }
    /**
     * The firmware string and temperature are cleared first, so if either query throws, the panel
     * shows a blank firmware and a zero temperature instead of earlier values; the exception then
     * skips the base call.
     */
    protected void camDownloadID (CameraState s) throws SerialControlException {
        E2VLince5MState state = (E2VLince5MState) s;
        state.firmware = "";
        state.sensorTemp = 0;
        state.firmware = query ("FIVR?");
        state.sensorTemp = queryFlt ("TMPS?");
        super.camDownloadID (state);
    }

    /**
     * Sends each group of settings only when a field in it differs from ps, or always when ps is
     * null. The groups go in this order: CL mode, ROI and subsampling, exposure, analog gain,
     * offsets, gains, corrections, trigger. The roi flag makes the trigger group resend after a CL
     * mode or ROI change even when no trigger field changed.
     */
    protected int camUploadState (OutputStream out, CameraState s, CameraState oldstate) throws SerialControlException {
        E2VLince5MState ns = (E2VLince5MState) s;
        E2VLince5MState ps = (E2VLince5MState) oldstate;
        boolean roi = false;

        if (ps == null || ns.clMode != ps.clMode) {
            int tmp = 0;
            // Maps the packed bits and taps to CLNK codes: 0x0802→0, 0x0804→1, 0x0808→2, 0x0a02→4,
            // 0x0a04→5, 0x0c02→7, 0x0c04→8. Codes 3 and 6 are not used, and an unlisted clMode
            // sends CLNK=0.
            switch (ns.clMode) {
            case 0x0802:
                tmp = 0;
                break;
            case 0x0804:
                tmp = 1;
                break;
            case 0x0808:
                tmp = 2;
                break;
            case 0x0a02:
                tmp = 4;
                break;
            case 0x0a04:
                tmp = 5;
                break;
            case 0x0c02:
                tmp = 7;
                break;
            case 0x0c04:
                tmp = 8;
                break;
            }
            send (out, "CLNK=" + tmp, 5*1000);
            // Marks that the trigger group below has to be resent.
            roi = true;
        }

        if (ps == null || ns.aoiLeft != ps.aoiLeft || ns.aoiTop != ps.aoiTop || ns.aoiWidth != ps.aoiWidth || ns.aoiHeight != ps.aoiHeight || ns.subsample != ps.subsample || ns.binning != ps.binning) {
            // Arguments go in the order top, left, height, width, the same order camDownloadState
            // reads from SROI?.
            send (out, "SROI=(" + ns.aoiTop + " " + ns.aoiLeft + " " + ns.aoiHeight + " " + ns.aoiWidth + ")", 5*1000);
            // The table maps a factor to the camera's code by index: 1→0, 2→1, 4→2. The low byte
            // (vertical) is looked up first, so 0x0204 without binning sends "SUBS=(2 1)" followed
            // by "BINN=(0 0 0)".
            int [] d = new int [] {-1, 0, 1, -1, 2};
            if (ns.binning == 0) {
                send (out, "SUBS=(" + d [ns.subsample & 0xff] + " " + d [ns.subsample >> 8] + ")", 5*1000);
                send (out, "BINN=(0 0 0)", 5*1000);
            } else {
                send (out, "SUBS=(0 0 0)", 5*1000);
                // With binning on, subsampling is zeroed first and BINN gets the vertical code,
                // the horizontal code and a trailing 0, so 0x0402 sends "BINN=(1 2 0)".
                send (out, "BINN=(" + d [ns.subsample & 0xff] + " " + d [ns.subsample >> 8] + " 0)", 5*1000);
            }
            roi = true;
        }

        // For example, an exposure of 12.5 is sent as TMEX=12500.
        if (ps == null || ns.exposure != ps.exposure)              // the camera takes the exposure scaled by 1000
            send (out, "TMEX=" + IntX.round (ns.exposure * 1000));

        // The list value (1, 2 or 4) is sent as it is.
        if (ps == null || ns.analogGain != ps.analogGain)
            send (out, "ANGN=" + ns.analogGain, 5*1000);
        // A change to the gang or to any channel resends the offsets: a color camera gets all four
        // channels in GreenR, Red, GreenB, Blue order, and a monochrome camera only the ganged
        // value.
        if (ps == null || ns.digOffsetGang != ps.digOffsetGang || ns.digOffset [0] != ps.digOffset [0] || ns.digOffset [1] != ps.digOffset [1] || ns.digOffset [2] != ps.digOffset [2] || ns.digOffset [3] != ps.digOffset [3]) {
            if (isColor)
                send (out, "OFCL=(" + ns.digOffset [0] + " " + ns.digOffset [1] + " " + ns.digOffset [2] + " " + ns.digOffset [3] + ")");
            else
                send (out, "OFST=" + ns.digOffsetGang);
        }
        if (ps == null || ns.digGainGang != ps.digGainGang || ns.digGain [0] != ps.digGain [0] || ns.digGain [1] != ps.digGain [1] || ns.digGain [2] != ps.digGain [2] || ns.digGain [3] != ps.digGain [3]) {
            // Gains are formatted with MuiPeer.doubleToFF at precision 2, following the same
            // color/monochrome split as the offsets.
            if (isColor)
                send (out, "DGCL=(" + MuiPeer.doubleToFF (ns.digGain [0], 2) + " " + MuiPeer.doubleToFF (ns.digGain [1], 2) + " " + MuiPeer.doubleToFF (ns.digGain [2], 2) + " " + MuiPeer.doubleToFF (ns.digGain [3], 2) + ")");
            else
                send (out, "DIGN=" + MuiPeer.doubleToFF (ns.digGainGang, 2));
        }
        // The three correction settings are resent together when any of them changes; DCOL is 1
        // for any positive darkColumns.
        if (ps == null || ns.darkColumns != ps.darkColumns || ns.hfpnCorrection != ps.hfpnCorrection || ns.vfpnCorrection != ps.vfpnCorrection) {
            send (out, "DCOL=" + (ns.darkColumns > 0 ? 1 : 0), 5*1000);
            send (out, "HFPN=" + ns.hfpnCorrection);
            send (out, "VFPO=" + ns.vfpnCorrection);
        }
        if (ps == null || roi || ns.trigMode != ps.trigMode || ns.trigMode2 != ps.trigMode2 || ns.trigSource != ps.trigSource) {
            send (out, "TRSC=" + (ns.trigSource == 99 ? 1 : 0));
            int mode = 0;
            if (ns.trigMode == 102)
                mode = 10;
            if (ns.trigMode == IntX.CC (120, 112))
                mode = 2;
            if (ns.trigMode == IntX.CC (120, 101))
                mode = 4;
            // Base codes are continuous 10, pulse width 2 and single edge 4, plus 1 for
            // non-concurrent outside pulse width: single edge non-concurrent gives 5, continuous
            // concurrent gives 10, and pulse width always gives 2.
            if (ns.trigMode != IntX.CC (120, 112) && ns.trigMode2 != 99)
                mode += 1;
            send (out, "TRMD=" + mode, 5*1000);
        }
        // The return value is whatever the base upload returns.
        return super.camUploadState (out, ns, ps);
    }

    /**
     * Reads every setting back from the camera, reversing the encodings used in camUploadState. A
     * reply code that is not listed leaves the field as it was.
     */
    protected void camDownloadState (CameraState s) throws SerialControlException {
        E2VLince5MState state = (E2VLince5MState) s;

        // Reverses the CLNK table in camUploadState; any other code leaves clMode unchanged.
        int tmp = queryInt ("CLNK?");
        switch (tmp) {
        case 0:
            state.clMode = 0x0802;
            break;
        case 1:
            state.clMode = 0x0804;
            break;
        case 2:
            state.clMode = 0x0808;
            break;
        case 4:
            state.clMode = 0x0a02;
            break;
        case 5:
            state.clMode = 0x0a04;
            break;
        case 7:
            state.clMode = 0x0c02;
            break;
        case 8:
            state.clMode = 0x0c04;
            break;
        }

        // Maps a camera code back to a factor by index: 0→1, 1→2, 2→4. A SUBS? reply of "(1 2)"
        // gives vertical 2 and horizontal 4, which packs to 0x0402.
        int [] d = new int [] {1, 2, 4};
        int [] hv = queryInt ("SUBS?", 2);                 // vertical first
        int [] bso = queryInt ("BINN?", 3);                // vertical first
        // Binning counts as off only when both of the first two BINN values are 0; the subsample
        // then comes from SUBS instead.
        if (bso [0] == 0 && bso [1] == 0) {
            state.subsample = d [hv [1]] << 8 | d [hv [0]];
            state.binning = 0;
        } else {
            state.subsample = d [bso [1]] << 8 | d [bso [0]];
            state.binning = 1;
        }

        int [] roi = queryInt ("SROI?", 4);         // top, left, height, width
        state.aoiTop = roi [0];
        state.aoiLeft = roi [1];
        state.aoiHeight = roi [2];
        state.aoiWidth = roi [3];

        // TMEX? is parsed as an integer and divided by 1000, so 12500 becomes 12.5.
        double dtmp = queryInt ("TMEX?");
        state.exposure = dtmp / 1000;

        state.analogGain = queryInt ("ANGN?");

        // On a color camera the four channels are read and the gang is derived from them; on a
        // monochrome camera the single value is copied to all four channels, matching how the
        // constructor seeds them.
        if (isColor) {
            int [] ofs = queryInt ("OFCL?", 4);
            for (int iOfs = 0; iOfs < 4; iOfs++)
                state.digOffset [iOfs] = ofs [iOfs];
            state.digOffsetGang = IntX.setGangValuesAsMin (state.digOffsetGang, state.digOffset, -2048, 2047, false);
            double [] dgs = queryFlt ("DGCL?", 4);
            for (int iGain = 0; iGain < 4; iGain++)
                state.digGain [iGain] = dgs [iGain];
            state.digGainGang = DoubleX.setGangValuesAsMin (state.digGainGang, state.digGain, 1.0, 128.0, false);
        } else {
            double digGain = queryFlt ("DIGN?");
            for (int i = 0; i < 4; i++)
                state.digGain [i] = digGain;
            state.digGainGang = digGain;
            int digOffset = queryInt ("OFST?");
            for (int i = 0; i < 4; i++)
                state.digOffset [i] = digOffset;
            state.digOffsetGang = digOffset;
        }

        // A reply of 1 becomes 64, the switch's on value, and anything else becomes 0.
        state.darkColumns = (queryInt ("DCOL?") == 1 ? 64 : 0);
        state.hfpnCorrection = queryInt ("HFPN?");
        state.vfpnCorrection = queryInt ("VFPO?");

        // trigger source, then mode and timing together
        state.trigSource = (queryInt ("TRSC?") == 1 ? 99 : 104);
        // Reverses the TRMD encoding: 2 sets pulse width and leaves trigMode2 as it was, 4 and 5
        // set single edge, concurrent or not, and 10 and 11 set continuous. Any other code leaves
        // both fields unchanged.
        switch (queryInt ("TRMD?")) {
        case 2:
            state.trigMode = IntX.CC (120, 112);
            break;
        case 4:
            state.trigMode = IntX.CC (120, 101);
            state.trigMode2 = 99;
            break;
        case 5:
            state.trigMode = IntX.CC (120, 101);
            state.trigMode2 = 0;
            break;
        case 10:
            state.trigMode = 102;
            state.trigMode2 = 99;
            break;
        case 11:
            state.trigMode = 102;
            state.trigMode2 = 0;
            break;
        default:
            break;
        }

        super.camDownloadState (state);
    }

    /**
     * Uses the configured timeout from the state.
     */
    protected void send (OutputStream out, String cmd) throws SerialControlException {
        send (out, cmd, state.timeout);
    }
    /**
     * On the live port, retries 2 allows up to 3 attempts before giving up. In stream mode send1
     * can only fail with -22, which is at most -15 and is therefore thrown.
     */
    protected void send (OutputStream out, String cmd, int abort_timeout) throws SerialControlException {
        // Retries happen only on the live port (out == null), up to state.retries extra attempts,
        // and any error qualifies. Once retries run out, an ERROR reply (-8) is only logged and
        // send returns normally.
        for (int retries = state.retries; true; retries--) {
            try {
                send1 (out, cmd, abort_timeout);
                break;
            } catch (SerialControlException sce) {
                // Each continue counts retries down by one, and the loop always ends through break
                // or throw.
                if (out == null && retries > 0)
                    continue;
                if (sce.code <= -15)                                    // severe errors propagate
                    throw sce;
                MuiSystem.theErrorLog.post (this, sce);                 // others are only logged
                break;
            }
        }
    }
    /**
     * Sends one command. With out set, it only writes the line plus CR LF to the stream and reads
     * nothing back. Otherwise it waits for one CR LF-terminated reply, and that reply must start
     * with OK (any case).
     */
    protected void send1 (OutputStream out, String cmd, int abort_timeout) throws SerialControlException {
        // Stream mode: the command is written with CR LF and the method returns at once, with no
        // reply check and no logging.
        if (out != null) {
            try {
                out.write (StringX.getLowBytes (cmd + "\r\n"));
            } catch (IOException ioe) {
                throw new SerialControlException (-22, errorMessage (SerialControlException.mesgIO, ioe.getMessage ()));
            }
            return;
        }

        // Pending input is polled and then discarded, so bytes left over from earlier traffic are
        // not taken as this command's reply.
        rs232.rcvPollAndQueue ();
        rs232.rcvQueueRemoveAllElements ();                         // drop any stale input
        rs232.xmt (StringX.getLowBytes (cmd + "\r\n"));
        logXmt (cmd + "\r\n");
        long start = System.currentTimeMillis ();
        // Waits until buffered input ends with CR LF or abort_timeout milliseconds pass, polling
        // every 10 during the first 100 milliseconds and every 25 after that, and tickling the
        // status panel on each round.
        while (start + abort_timeout > System.currentTimeMillis ()) {
            rs232.rcvPollAndQueue ();
            rs232.rcvMergeElements ();
            if (rs232.rcvEndsWith (StringX.getLowBytes ("\r\n")))
                break;
            rs232.sleep (System.currentTimeMillis () - start < 100 ? 10 : 25);
            if (pan_status != null)
                pan_status.tickle ();
        }

        rs232.rcvMergeElements ();
        // Nothing received at all gives -20; a partial reply without CR LF still reaches the check
        // below.
        if (rs232.rcvQueueSize () == 0)
            throw new SerialControlException (-20, errorMessage (SerialControlException.mesgNoResponse, cmd));
        // After merging, only the first queued element is taken as the reply.
        byte [] result = rs232.rcvQueueElementAt (0);
        logRcv (result);
        rs232.rcvQueueRemoveElementAt (0);
        String q = new String (result);
        if (q.toUpperCase ().startsWith ("OK")) {
            return;
        }
        // An ERROR reply gives -8, which send logs and otherwise ignores; any other reply gives
        // -15, which send rethrows.
        if (q.toUpperCase ().startsWith ("ERROR"))
            throw new SerialControlException (-8, errorMessage (SerialControlException.mesgNackBadUse, cmd, q));
        else
            throw new SerialControlException (-15, errorMessage (SerialControlException.mesgBadResponse, cmd, q));
    }

    /**
     * Always uses the live port and retries on any failure, ERROR replies included: retries 2
     * allows up to 3 attempts, and the last exception is thrown.
     */
    protected String query (String cmd) throws SerialControlException {
        int retries = state.retries;
        while (true) {
            try {
                return query1 (cmd);
            } catch (SerialControlException sce) {
                if (retries > 0) {
                    retries--;
                    continue;
                }
                throw sce;
            }
        }
    }
    /**
     * Clears input, sends and waits the same way as send1, but with state.timeout as the limit.
     */
    protected String query1 (String cmd) throws SerialControlException {
        rs232.rcvPollAndQueue ();
        rs232.rcvQueueRemoveAllElements ();
        rs232.xmt (StringX.getLowBytes (cmd + "\r\n"));
        logXmt (cmd + "\r\n");
        long start = System.currentTimeMillis ();
        while (start + state.timeout > System.currentTimeMillis ()) {
            rs232.rcvPollAndQueue ();
            rs232.rcvMergeElements ();
            if (rs232.rcvEndsWith (StringX.getLowBytes ("\r\n")))
                break;
            rs232.sleep (System.currentTimeMillis () - start < 100 ? 10 : 25);
            if (pan_status != null)
                pan_status.tickle ();
        }

        rs232.rcvMergeElements ();
        if (rs232.rcvQueueSize () == 0)
            throw new SerialControlException (-20, errorMessage (SerialControlException.mesgNoResponse, cmd));
        byte [] result = rs232.rcvQueueElementAt (0);
        logRcv (result);
        rs232.rcvQueueRemoveElementAt (0);
        String q = new String (result);
        // The expected prefix is the command without its trailing '?', so "TMPS?" expects a reply
        // such as "TMPS=41.5\r\n", which returns "41.5". This match is case-sensitive, unlike the
        // OK and ERROR checks.
        String c = cmd;
        if (c.endsWith ("?"))
            c = c.substring (0, c.length () - 1);
        if (q.startsWith (c + "=")) {
            q = q.substring (c.length () + 1);
            if (q.endsWith ("\r\n"))
                q = q.substring (0, q.length () - 2);
            return q;
        }
        if (q.toUpperCase ().startsWith ("ERROR"))
            throw new SerialControlException (-8, errorMessage (SerialControlException.mesgNackBadUse, cmd, q));
        else
            throw new SerialControlException (-15, errorMessage (SerialControlException.mesgBadResponse, cmd, q));
    }

    protected double queryFlt (String cmd) throws SerialControlException {
        return queryFlt (cmd, 1) [0];
    }

    /**
     * Exactly n numbers are required, or the reply is rejected with -15. parse keeps only the
     * first n tokens, so extra tokens are never checked, and a token that is not a number also
     * gives -15.
     */
    protected double [] queryFlt (String cmd, int n) throws SerialControlException {
        double [] results = new double [n];
        int nResults = 0;
        String q = query (cmd);
        String [] list = parse (q, n);
        for (int i = 0; i < list.length && nResults < n; i++)
            if (list [i] != null && list [i].length () > 0) {
                try {
                    results [nResults++] = Double.valueOf (list [i]).doubleValue ();
                } catch (NumberFormatException nfe) {
                    throw new SerialControlException (-15, errorMessage (SerialControlException.mesgBadResponse, cmd, list [i]));
                }
            }
        if (nResults != n)
            throw new SerialControlException (-15, errorMessage (SerialControlException.mesgBadResponse, cmd));
        return results;
    }

    /**
     * For n > 1 the surrounding parentheses are removed and the rest is split on spaces, so "(3 4
     * 5 6)" with n = 4 gives four tokens. Missing tokens stay null, and a single-value reply keeps
     * any parentheses.
     */
    protected String [] parse (String q, int n) {
        String [] list = new String [n];
        q = q.trim ();
        if (n > 1) {
            if (q.startsWith ("(") && q.endsWith (")"))
                q = q.substring (1, q.length () - 1);
        }

        // Runs of spaces produce no empty tokens.
        StringTokenizer st = new StringTokenizer (q, " ", false);       // false == delimiters not returned
        for (int i = 0; i < n && st.hasMoreTokens (); i++)
            list [i] = st.nextToken ();

        return list;
    }

    /**
     * Same rules as queryFlt, with Integer.parseInt, so a reply with a decimal point fails with
     * -15.
     */
    protected int [] queryInt (String cmd, int n) throws SerialControlException {
        int [] results = new int [n];
        int nResults = 0;
        String q = query (cmd);
        String [] list = parse (q, n);
        for (int i = 0; i < list.length && nResults < n; i++)
            if (list [i] != null && list [i].length () > 0) {
                try {
                    results [nResults++] = Integer.parseInt (list [i].trim ());
                } catch (NumberFormatException nfe) {
                    throw new SerialControlException (-15, errorMessage (SerialControlException.mesgBadResponse, cmd, list [i]));
                }
            }
        if (nResults != n)
            throw new SerialControlException (-15, errorMessage (SerialControlException.mesgBadResponse, cmd));
        return results;
    }

    protected int queryInt (String cmd) throws SerialControlException {
        return queryInt (cmd, 1) [0];
    }

    /**
     * Returns early when the state is unchanged; otherwise it copies newstate into the live state
     * and hands it to setCameraState in the base class.
     */
    public void setState (E2VLince5MState newstate) {
        if (state.equals (newstate))
            return;
        newstate.copy (newstate, state);
        super.setCameraState (state);
    }

    /**
     * Returns a clone of the live state rather than the instance this control uses.
     */
    public E2VLince5MState getState () {
        return (E2VLince5MState) state.clone ();
    }

    /**
     * Returns 85 for any state; the argument is not read.
     */
    double infoClkRate (E2VLince5MState ignore) {
        return 85;
    }

    /**
     * Never below 5*1000, the longest per-command timeout that camUploadState passes.
     */
    public int getUploadDataTimeout () {
        return Math.max (5*1000, super.getUploadDataTimeout ());
    }
}
