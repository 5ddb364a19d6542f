/*
 * Builds a tabbed Swing panel of camera settings bound to a state object, and talks to the camera
 * over a serial line with short text commands, each ending in a carriage return. Widget values
 * flow into the state through getMuiInput and back out through setMuiInput. camUploadState turns
 * the differences between two states into set commands, while camDownloadState and camDownloadID
 * read the camera back with query commands. Every command passes through send or query, which
 * retry, map the camera's err= replies to SerialControlException codes, and decide whether an
 * error is posted to the error log or rethrown. A set command can be written to an OutputStream
 * instead of the port, in which case nothing is read back or retried.
 */
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Extends CameraControlRS232, from which it inherits the port parameter panel, the state field,
 * the EEPROM button arrays and the upload and download hooks that it overrides.
 */
class HanVisionHVDUO5MControl extends CameraControlRS232
{
  MuiTextInput txt_version, txt_release;
  /**
   * Holds one of four three-character codes built by IntX.CCC, which camUploadState and
   * camDownloadState map to the camera's m=1 to m=4.
   */
  MuiListInput lst_scanmode;
  MuiListInput lst_flash;
  MuiListInput lst_iris;
  MuiListInput lst_lightSource;
  /**
   * Holds 'f' or 'v'. The value picks the exposure ceiling in setMuiConstraints and the s=
   * argument in camUploadState.
   */
  MuiListInput lst_size;
  MuiListInput lst_displaymode;
  MuiListInput lst_wbenable;

  MuiListInput lst_doenable;

  /**
   * Exposure in the units sent with t=. setMuiConstraints replaces the range given to it in the
   * constructor.
   */
  MuiNumInput ni_exposure;
  /**
   * Indexes 0, 1 and 2 are red, green and blue, matching camera channels 1, 2 and 3 in the gm= and
   * dof= commands.
   */
  MuiNumInput[] ni_wbvalue = new MuiNumInput[3];

  MuiNumInput[] ni_dovalue = new MuiNumInput[3];
  /**
   * Tabbed container. showAndTell switches its visible card by name, and harvestCameraSettings
   * walks its cards by index.
   */
  MuiCard card;
  /**
   * Kept as a field because harvestCameraSettings snaps it separately. It is placed outside the
   * card set.
   */
  MuiPanel panexp;

  /**
   * Only stored; nothing in this class reads it.
   */
  String cameraModel;

  public HanVisionHVDUO5MControl(MuiInputee theInputee, HanVisionHVDUO5MState cs, SerialControlParms parms, String tabname, String cameraModel, String title, SerialControl cctrl, int flags)
  {
    // title is not used anywhere, and flags only decides whether showAndTell runs at the end of
    // the constructor.
    super(theInputee, cs, tabname, parms, 0x38bf, "", cctrl);
    this.cameraModel = cameraModel;

    // Fixed serial settings for this camera.
    parms.baud = 9600;
    parms.bits = 8;
    parms.parity = 110;
    parms.stopbits = 10;
    parms.flow = 0;
    // The port panel receives parms after the fixed values were written into it, so it shows these
    // values and not the ones the caller supplied.
    pck_rs232parm.setParms(parms);

    // Phrase lookup and shared tooltip texts.
    MoiFrases mf = new MoiFrases(this.getClass());
    String mesgTip_ident = "Identification, as reported by the camera.";
    String mesgTip_status = "Status, as reported by the camera.";
    String mesgTip_manual = "See the HanVision camera's manual for more information.";
    String mesgTip_mode = "Adjustment of the camera's operating mode.";

    // Set up identification panel.
    txt_version = new MuiTextInput(this, mf, "Version", new RefStringVar(cs.version), MuiStyle.intWidth, false, 3);
    txt_release = new MuiTextInput(this, mf, "Release", new RefStringVar(cs.release), MuiStyle.intWidth, false, 3);
    txt_version.setTip(mf, mesgTip_ident + "  " + mesgTip_manual);
    txt_release.setTip(mf, mesgTip_ident + "  " + mesgTip_manual);

    // Scan, display, flash and iris modes.
    lst_scanmode = new MuiListInput(this, new RefIntVar(cs.scanmode), mf, "Scan Mode", MuiStyle.strWidth / 2, true, 32);
    // Each item value is a packed three-character code, and setMuiDisable, camUploadState and
    // camDownloadState compare against the same codes, so a new mode must be added in all four
    // places.
    lst_scanmode.addItem(mf, "Single Shot Single", IntX.CCC('s', 's', 's'));
    lst_scanmode.addItem(mf, "Single Shot Continuous", IntX.CCC('s', 's', 'c'));
    lst_scanmode.addItem(mf, "Rolling Shutter Single", IntX.CCC('r', 's', 's'));
    lst_scanmode.addItem(mf, "Rolling Shutter Continuous", IntX.CCC('r', 's', 'c'));
    lst_scanmode.fixVar();
    lst_scanmode.setTip(mf, mesgTip_mode + "  " + mesgTip_manual);

    lst_displaymode = new MuiListInput(this, new RefIntVar(cs.displaymode), mf, "Display Mode", MuiStyle.intWidth, true, 0);
    // Item values are the characters themselves. camUploadState sends dm=1 for 'n' and dm=2 for
    // any other value.
    lst_displaymode.addItem(mf, "Normal Image", 'n');
    lst_displaymode.addItem(mf, "Dark Image", 'd');
    lst_displaymode.fixVar();
    lst_displaymode.setTip(mf, mesgTip_mode + "  " + mesgTip_manual);

    lst_flash = new MuiListInput(this, new RefIntVar(cs.flash), mf, "Flash", MuiStyle.intWidth, true, 0);
    lst_flash.addItem(mf, "Disabled", 0);
    lst_flash.addItem(mf, "Enabled", 1);
    lst_flash.fixVar();
    lst_flash.setTip(mf, mesgTip_mode + "  " + mesgTip_manual);

    lst_iris = new MuiListInput(this, new RefIntVar(cs.iris), mf, "Iris", MuiStyle.intWidth, true, 0);
    lst_iris.addItem(mf, "Disabled", 0);
    lst_iris.addItem(mf, "Enabled", 1);
    lst_iris.fixVar();
    lst_iris.setTip(mf, mesgTip_mode + "  " + mesgTip_manual);

    // The 1 to 1000 range given here holds only until setMuiConstraints replaces it with 0 to 155
    // or 0 to 30, according to resolution.
    ni_exposure = new MuiNumInput(this, mf, "Exposure", null, new RefDblVar(cs.exposure),
        new MoiConstraintDblTime(1.0, 1000.0, 'i', 2048), 
        new MoiStrDblTime('f', 3, MuiStyle.intWidth, 7, 2, 2), new MoiIncDecDbl(1.0), MuiStyle.intWidth, 
        -732889088);
    ni_exposure.setTip(mf, mesgTip_mode + "  " + mesgTip_manual);

    String[] ss = { "Red", "Green", "Blue" };
    for (int i = 0; i < 3; ++i) {
      // The label comes from ss, so index i ties each widget to the colour at the same position.
      // No phrase lookup is passed for the label, but the tip below still uses mf.
      ni_wbvalue[i] = new MuiNumInput(this, null, ss[i] + " Balance", null, new RefIntVar(cs.wbvalue[i]),
          new MoiConstraintLong(0, 255), new MoiStrLong(10), new MoiIncDecLong(1), MuiStyle.intWidth, 4259840);
      ni_wbvalue[i].setTip(mf, mesgTip_mode + "  " + mesgTip_manual);
      ni_dovalue[i] = new MuiNumInput(this, null, ss[i] + " Dark Offset", null, new RefIntVar(cs.dovalue[i]),
          new MoiConstraintLong(0, 255), new MoiStrLong(10), new MoiIncDecLong(1), MuiStyle.intWidth, 4259840);
      ni_dovalue[i].setTip(mf, mesgTip_mode + "  " + mesgTip_manual);
    }

    // EEPROM load/save buttons and the save unlock switch.
    btn_loadEeprom[0] = new CamLoadEepromButton(0, this, mf, "Load User Mode 1", 0, 64);
    btn_loadEeprom[1] = new CamLoadEepromButton(1, this, mf, "Load User Mode 2", 0, 64);
    btn_loadEeprom[2] = new CamLoadEepromButton(2, this, mf, "Load User Mode 3", 0, 64);
    btn_loadEeprom[3] = new CamLoadEepromButton(3, this, mf, "Load User Mode 4", 0, 64);
    btn_loadEeprom[4] = new CamLoadEepromButton(4, this, mf, "Load User Mode 5", 0, 64);
    btn_loadEeprom[5] = new CamLoadEepromButton(5, this, mf, "Load User Mode 6", 0, 64);
    btn_loadEeprom[6] = new CamLoadEepromButton(6, this, mf, "Load User Mode 7", 0, 64);
    btn_loadEeprom[7] = new CamLoadEepromButton(7, this, mf, "Load User Mode 8", 0, 64);
    btn_saveEeprom[0] = new CamSaveEepromButton(0, this, mf, "Save User Mode 1", 0, 64);
    btn_saveEeprom[1] = new CamSaveEepromButton(1, this, mf, "Save User Mode 2", 0, 64);
    btn_saveEeprom[2] = new CamSaveEepromButton(2, this, mf, "Save User Mode 3", 0, 64);
    btn_saveEeprom[3] = new CamSaveEepromButton(3, this, mf, "Save User Mode 4", 0, 64);
    btn_saveEeprom[4] = new CamSaveEepromButton(4, this, mf, "Save User Mode 5", 0, 64);
    btn_saveEeprom[5] = new CamSaveEepromButton(5, this, mf, "Save User Mode 6", 0, 64);
    btn_saveEeprom[6] = new CamSaveEepromButton(6, this, mf, "Save User Mode 7", 0, 64);
    btn_saveEeprom[7] = new CamSaveEepromButton(7, this, mf, "Save User Mode 8", 0, 64);
    btn_loadEeprom[0].setTip(mf, mesgTip_mode + "  " + mesgTip_manual);
    btn_loadEeprom[1].setTip(mf, mesgTip_mode + "  " + mesgTip_manual);
    btn_loadEeprom[2].setTip(mf, mesgTip_mode + "  " + mesgTip_manual);
    btn_loadEeprom[3].setTip(mf, mesgTip_mode + "  " + mesgTip_manual);
    btn_loadEeprom[4].setTip(mf, mesgTip_mode + "  " + mesgTip_manual);
    btn_loadEeprom[5].setTip(mf, mesgTip_mode + "  " + mesgTip_manual);
    btn_loadEeprom[6].setTip(mf, mesgTip_mode + "  " + mesgTip_manual);
    btn_loadEeprom[7].setTip(mf, mesgTip_mode + "  " + mesgTip_manual);
    btn_saveEeprom[0].setTip(mf, mesgTip_mode + "  " + mesgTip_manual);
    btn_saveEeprom[1].setTip(mf, mesgTip_mode + "  " + mesgTip_manual);
    btn_saveEeprom[2].setTip(mf, mesgTip_mode + "  " + mesgTip_manual);
    btn_saveEeprom[3].setTip(mf, mesgTip_mode + "  " + mesgTip_manual);
    btn_saveEeprom[4].setTip(mf, mesgTip_mode + "  " + mesgTip_manual);
    btn_saveEeprom[5].setTip(mf, mesgTip_mode + "  " + mesgTip_manual);
    btn_saveEeprom[6].setTip(mf, mesgTip_mode + "  " + mesgTip_manual);
    btn_saveEeprom[7].setTip(mf, mesgTip_mode + "  " + mesgTip_manual);

    // Its variable is a fresh RefIntVar(0) and not a state field, so the switch is not part of the
    // camera state and always starts at 0.
    on_saveEepromEnable = new MuiOnInput(this, new RefIntVar(0), -1, 1, mf, "Unlock Saves", true, true, 48);
    on_saveEepromEnable.setTip(mf, "A write-protect for the Save User Mode buttons, preventing unintentional modification of previously saved settings.");

    lst_wbenable = new MuiListInput(this, new RefIntVar(cs.wbenable), mf, "White Balance", MuiStyle.intWidth, true, 0);
    lst_wbenable.addItem(mf, "Disabled", 0);
    lst_wbenable.addItem(mf, "Enabled", 1);
    lst_wbenable.fixVar();
    lst_wbenable.setTip(mf, mesgTip_mode + "  " + mesgTip_manual);

    lst_doenable = new MuiListInput(this, new RefIntVar(cs.doenable), mf, "Dark Offset", MuiStyle.intWidth, true, 0);
    lst_doenable.addItem(mf, "Disabled", 0);
    lst_doenable.addItem(mf, "Enabled", 1);
    lst_doenable.fixVar();
    lst_doenable.setTip(mf, mesgTip_mode + "  " + mesgTip_manual);

    lst_lightSource = new MuiListInput(this, new RefIntVar(cs.lightSource), mf, "Light Source", MuiStyle.intWidth, true, 0);
    // These numbers go out unchanged with l= and come back unchanged from l?, so they must match
    // the camera's own numbering.
    lst_lightSource.addItem(mf, "Day Light", 1);
    lst_lightSource.addItem(mf, "Cool White", 2);
    lst_lightSource.addItem(mf, "TL84", 3);
    lst_lightSource.addItem(mf, "'A'", 4);
    lst_lightSource.addItem(mf, "Sunset", 5);
    lst_lightSource.addItem(mf, "Unity", 6);
    lst_lightSource.fixVar();
    lst_lightSource.setTip(mf, mesgTip_mode + "  " + mesgTip_manual);

    lst_size = new MuiListInput(this, new RefIntVar(cs.size), mf, "Resolution", MuiStyle.intWidth, true, 0);
    // Only 'f' counts as full resolution elsewhere. camUploadState and setMuiConstraints treat any
    // other value as VGA.
    lst_size.addItem(mf, "Full", 'f');
    lst_size.addItem(mf, "VGA", 'v');
    lst_size.fixVar();
    lst_size.setTip(mf, mesgTip_mode + "  " + mesgTip_manual);

    // Pull the initial values into the state.
    getMuiInput(cs, null);

    // PANEL: Camera port frame
    MuiPanel panpor = new MuiPanel(new GridBagLayout());
    // With RELATIVE as the row, each control goes below the one added before it, so the port
    // controls stack in the order they are added.
    AwtX.gridBagAdd(panpor, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, pck_rs232parm);
    AwtX.gridBagAdd(panpor, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, lst_ctrlmode);
    AwtX.gridBagAdd(panpor, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, ni_timeout);
    AwtX.gridBagAdd(panpor, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, lst_logging, MuiStyle.getScaledVerticalInsets(50));
    AwtX.gridBagAdd(panpor, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, btn_exportCommands, MuiStyle.getScaledVerticalInsets(25));

    // PANEL: Exposure panel.
    panexp = new MuiPanel(new GridBagLayout());
    // The number field and its slider share the exposure panel, and the slider's weight of 1.0
    // with HORIZONTAL fill lets it stretch to the panel width.
    AwtX.gridBagAdd(panexp, 0, GridBagConstraints.RELATIVE, 2, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, ni_exposure);
    AwtX.gridBagAdd(panexp, 0, GridBagConstraints.RELATIVE, 2, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
        ni_exposure.getScrollPot(), new Insets(0, 0, 0, 0));


    // PANEL: Timing and mode.
    MuiPanel panmode = new MuiPanel(new GridBagLayout());
    AwtX.gridBagAdd(panmode, 0, GridBagConstraints.RELATIVE, 2, 1, GridBagConstraints.EAST, GridBagConstraints.NONE, lst_scanmode);
    AwtX.gridBagAdd(panmode, 0, GridBagConstraints.RELATIVE, 2, 1, GridBagConstraints.EAST, GridBagConstraints.NONE, lst_iris);
    AwtX.gridBagAdd(panmode, 0, GridBagConstraints.RELATIVE, 2, 1, GridBagConstraints.EAST, GridBagConstraints.NONE, lst_flash);
    AwtX.gridBagAdd(panmode, 0, GridBagConstraints.RELATIVE, 2, 1, GridBagConstraints.EAST, GridBagConstraints.NONE, lst_size);
    AwtX.gridBagAdd(panmode, 0, GridBagConstraints.RELATIVE, 2, 1, GridBagConstraints.EAST, GridBagConstraints.NONE, lst_displaymode);

    // PANEL: EEPROM. Load buttons in one column, save buttons in the other.
    MuiPanel panEeprom = new MuiPanel(new GridBagLayout());
    AwtX.gridBagAdd(panEeprom, 2, GridBagConstraints.RELATIVE, 2, 1, GridBagConstraints.EAST, GridBagConstraints.NONE, btn_loadEeprom[0]);
    AwtX.gridBagAdd(panEeprom, 2, GridBagConstraints.RELATIVE, 2, 1, GridBagConstraints.EAST, GridBagConstraints.NONE, btn_loadEeprom[1]);
    AwtX.gridBagAdd(panEeprom, 2, GridBagConstraints.RELATIVE, 2, 1, GridBagConstraints.EAST, GridBagConstraints.NONE, btn_loadEeprom[2]);
    AwtX.gridBagAdd(panEeprom, 2, GridBagConstraints.RELATIVE, 2, 1, GridBagConstraints.EAST, GridBagConstraints.NONE, btn_loadEeprom[3]);
    AwtX.gridBagAdd(panEeprom, 2, GridBagConstraints.RELATIVE, 2, 1, GridBagConstraints.EAST, GridBagConstraints.NONE, btn_loadEeprom[4]);
    AwtX.gridBagAdd(panEeprom, 2, GridBagConstraints.RELATIVE, 2, 1, GridBagConstraints.EAST, GridBagConstraints.NONE, btn_loadEeprom[5]);
    AwtX.gridBagAdd(panEeprom, 2, GridBagConstraints.RELATIVE, 2, 1, GridBagConstraints.EAST, GridBagConstraints.NONE, btn_loadEeprom[6]);
    AwtX.gridBagAdd(panEeprom, 2, GridBagConstraints.RELATIVE, 2, 1, GridBagConstraints.EAST, GridBagConstraints.NONE, btn_loadEeprom[7]);
    AwtX.gridBagAdd(panEeprom, 0, GridBagConstraints.RELATIVE, 2, 1, GridBagConstraints.EAST, GridBagConstraints.NONE, btn_saveEeprom[0]);
    AwtX.gridBagAdd(panEeprom, 0, GridBagConstraints.RELATIVE, 2, 1, GridBagConstraints.EAST, GridBagConstraints.NONE, btn_saveEeprom[1]);
    AwtX.gridBagAdd(panEeprom, 0, GridBagConstraints.RELATIVE, 2, 1, GridBagConstraints.EAST, GridBagConstraints.NONE, btn_saveEeprom[2]);
    AwtX.gridBagAdd(panEeprom, 0, GridBagConstraints.RELATIVE, 2, 1, GridBagConstraints.EAST, GridBagConstraints.NONE, btn_saveEeprom[3]);
    AwtX.gridBagAdd(panEeprom, 0, GridBagConstraints.RELATIVE, 2, 1, GridBagConstraints.EAST, GridBagConstraints.NONE, btn_saveEeprom[4]);
    AwtX.gridBagAdd(panEeprom, 0, GridBagConstraints.RELATIVE, 2, 1, GridBagConstraints.EAST, GridBagConstraints.NONE, btn_saveEeprom[5]);
    AwtX.gridBagAdd(panEeprom, 0, GridBagConstraints.RELATIVE, 2, 1, GridBagConstraints.EAST, GridBagConstraints.NONE, btn_saveEeprom[6]);
    AwtX.gridBagAdd(panEeprom, 0, GridBagConstraints.RELATIVE, 2, 1, GridBagConstraints.EAST, GridBagConstraints.NONE, btn_saveEeprom[7]);
    // Spans four columns, the combined width of the two button columns.
    AwtX.gridBagAdd(panEeprom, 0, GridBagConstraints.RELATIVE, 4, 1, GridBagConstraints.WEST, GridBagConstraints.NONE, on_saveEepromEnable);
    // PANEL: Color settings.
    MuiPanel panVarious = new MuiPanel(new GridBagLayout());
    AwtX.gridBagAdd(panVarious, 0, GridBagConstraints.RELATIVE, 2, 1, GridBagConstraints.EAST, GridBagConstraints.NONE, lst_lightSource);
    AwtX.gridBagAdd(panVarious, 0, GridBagConstraints.RELATIVE, 2, 1, GridBagConstraints.EAST, GridBagConstraints.NONE, lst_wbenable);
    AwtX.gridBagAdd(panVarious, 0, GridBagConstraints.RELATIVE, 2, 1, GridBagConstraints.EAST, GridBagConstraints.NONE, lst_doenable);
    AwtX.gridBagAdd(panVarious, 0, GridBagConstraints.RELATIVE, 2, 1, GridBagConstraints.EAST, GridBagConstraints.NONE, ni_wbvalue[0]);
    AwtX.gridBagAdd(panVarious, 0, GridBagConstraints.RELATIVE, 2, 1, GridBagConstraints.EAST, GridBagConstraints.NONE, ni_wbvalue[1]);
    AwtX.gridBagAdd(panVarious, 0, GridBagConstraints.RELATIVE, 2, 1, GridBagConstraints.EAST, GridBagConstraints.NONE, ni_wbvalue[2]);
    AwtX.gridBagAdd(panVarious, 0, GridBagConstraints.RELATIVE, 2, 1, GridBagConstraints.EAST, GridBagConstraints.NONE, ni_dovalue[0]);
    AwtX.gridBagAdd(panVarious, 0, GridBagConstraints.RELATIVE, 2, 1, GridBagConstraints.EAST, GridBagConstraints.NONE, ni_dovalue[1]);
    AwtX.gridBagAdd(panVarious, 0, GridBagConstraints.RELATIVE, 2, 1, GridBagConstraints.EAST, GridBagConstraints.NONE, ni_dovalue[2]);

    // PANEL: Identification info.
    MuiPanel panDevice = new MuiPanel(new GridBagLayout());
    AwtX.gridBagAdd(panDevice, 0, GridBagConstraints.RELATIVE, 2, 1, GridBagConstraints.EAST, GridBagConstraints.NONE, txt_version);
    AwtX.gridBagAdd(panDevice, 0, GridBagConstraints.RELATIVE, 2, 1, GridBagConstraints.EAST, GridBagConstraints.NONE, txt_release);

    // Put all the frames together.
    card = new MuiCard(589824);
    // showAndTell compares against and switches to the names "Port" and "Timing", so renaming
    // either card here must be matched there.
    card.addCard(mf, "Port", "CamPort", panpor, "Communication");
    card.addCard(mf, "Timing", "CamTiming", panmode, "Timing & Mode");
    card.addCard(mf, "Color", "CamColor", panVarious, "Color");
    card.addCard(mf, "EEPROM", "CamEEPROM", panEeprom, "EEPROM");
    card.addCard(mf, "Info", "CamInfo", panDevice, "Information");
    this.swingSetLayout(new BorderLayout());
    this.swingAdd("North", card);
    // The exposure panel sits outside the card set, which is why harvestCameraSettings snaps it on
    // its own.
    this.swingAdd("Center", new MuiBox1(mf, "Exposure", panexp, 3407872, 0.5));
    this.swingAdd("South", new MuiBox1(pan_status, 3407872));

    // Show now unless the caller defers it.
    if ((flags & NOSHOWANDTELL) == 0) {
      // Skipped when flags contains NOSHOWANDTELL, so a caller can delay opening the port and the
      // first control refresh until it calls this itself.
      showAndTell();
    }
  }

  /**
   * Applies the state's constraints and enable states, opens the port, and then leaves the Port
   * tab once the channel is open or offline. If the channel is not usable, the user stays on Port
   * to fix the settings.
   */
  public void showAndTell()
  {
    setStateConstraints(null, state);
    setMuiDisable(state);
    rs232open(true);
    try {
        if (isChannelOpenOrOffline()) {
            // The try covers the card name lookup and setCard. An IllegalArgumentException from
            // either is swallowed and leaves the current tab as it is.
            if (card.getCurrentCardName().equals("Port")) {
                card.setCard("Timing");
            }
        }
    } catch (IllegalArgumentException e) {};
  }

  /**
   * Collects settings into rs through snapSettings, first from the exposure panel and then from
   * each card by index. All snaps share the same params.
   */
  protected void harvestCameraSettings(RefString rs, Object[] params)
  {
    // Snap the exposure panel, leaving out the unlock switch.
    Component[] exclude = { on_saveEepromEnable };
    // The unlock switch is left out of every snap, including each card in the loop below.
    snapSettings(rs, params, panexp, exclude);

    // Walk through the cards after the first until the card lookup fails.
    try {
        // Starting at index 1 leaves index 0 out. An IllegalArgumentException thrown by
        // snapSettings itself would also end the loop silently.
        for (int i = 1; true; ++i) {
            snapSettings(rs, params, card.getCardComponent(i), exclude);
        }
    } catch (IllegalArgumentException e) {};
  }

  /**
   * Only casts and delegates. A state of another camera type fails here with ClassCastException.
   */
  protected void setStateConstraints(Object theSource, CameraState cs)
  {
    HanVisionHVDUO5MState hvcs = (HanVisionHVDUO5MState) cs;
    super.setStateConstraints(theSource, hvcs);
  }

  protected void setMuiConstraints(Object theSource, CameraState cs)
  {
    HanVisionHVDUO5MState hvcs = (HanVisionHVDUO5MState) cs;

    // Exposure range depends on resolution.
    this.ni_exposure.setConstraintsAndFix(new MoiConstraintDblTime(0.0, hvcs.size == 'f' ? 155.0 : 30.0, 'i', 1024));
    // The state is clamped to the same bounds, so a stored 50 becomes 30 after a switch to VGA,
    // and -3 becomes 0.
    hvcs.exposure = Math.min(hvcs.size == 'f' ? 155.0 : 30.0, Math.max(0.0, hvcs.exposure));

    super.setMuiConstraints(theSource, hvcs);
  }

  protected void setMuiDisable(CameraState cs)
  {
    HanVisionHVDUO5MState hvcs = (HanVisionHVDUO5MState) cs;
    boolean isAlive = isChannelOpenOrOffline();
    isChannelOpen();

    // Manage the top-screen readouts.
    this.txt_version.setActive(isAlive, isAlive ? 3 : 0);
    this.txt_release.setActive(isAlive, isAlive ? 3 : 0);

    // Timing and data mode frame.
    this.lst_scanmode.setActive(isAlive, 0);
    this.lst_wbenable.setActive(isAlive, 0);
    this.lst_doenable.setActive(isAlive, 0);
    this.lst_lightSource.setActive(isAlive, 0);
    this.lst_size.setActive(isAlive, 0);
    this.lst_displaymode.setActive(isAlive, 0);
    this.lst_flash.setActive(isAlive, 0);
    this.lst_iris.setActive(isAlive, 0);
    // Exposure stays inactive in single shot single mode, IntX.CCC('s','s','s'), even while the
    // channel is usable.
    this.ni_exposure.setActive(isAlive && hvcs.scanmode != IntX.CCC('s', 's', 's'), 0);
    for (int i = 0; i < 3; ++i) {
          // Each set of per-channel values follows its enable list: with wbenable at 0 the three
          // balance fields are inactive, and with doenable at 0 the three dark offsets are.
          this.ni_wbvalue[i].setActive(isAlive && hvcs.wbenable != 0, 0);
          this.ni_dovalue[i].setActive(isAlive && hvcs.doenable != 0, 0);
    }
    // The base call runs after this class's widgets are updated and before the load buttons are
    // handled.
    super.setMuiDisable(hvcs);

    // Enable the Load Eeprom buttons once they exist.
    if (btn_loadEeprom[0] != null) {
        this.btn_loadEeprom[0].setActive(isAlive, 0);
        this.btn_loadEeprom[1].setActive(isAlive, 0);
        this.btn_loadEeprom[2].setActive(isAlive, 0);
        this.btn_loadEeprom[3].setActive(isAlive, 0);
    }
  }

  /**
   * Copies each widget's variable into the state, then lets the base class read its own widgets.
   * List values arrive as the item codes given in the constructor.
   */
  protected void getMuiInput(CameraState cs, Object source)
  {
    HanVisionHVDUO5MState hvcs = (HanVisionHVDUO5MState) cs;
    hvcs.scanmode = this.lst_scanmode.getTheVar().get();
    hvcs.wbenable = this.lst_wbenable.getTheVar().get();
    hvcs.doenable = this.lst_doenable.getTheVar().get();
    hvcs.lightSource = this.lst_lightSource.getTheVar().get();
    hvcs.size = this.lst_size.getTheVar().get();
    hvcs.displaymode = this.lst_displaymode.getTheVar().get();
    hvcs.flash = this.lst_flash.getTheVar().get();
    hvcs.iris = this.lst_iris.getTheVar().get();
    // These casts rely on the constructor having bound exposure to a RefDblVar and the colour
    // values to RefIntVar.
    hvcs.exposure = ((RefDbl) this.ni_exposure.getTheVar()).get();
    for (int i = 0; i < 3; ++i) {
        hvcs.wbvalue[i] = ((RefInt) this.ni_wbvalue[i].getTheVar()).get();
        hvcs.dovalue[i] = ((RefInt) this.ni_dovalue[i].getTheVar()).get();
    }
    super.getMuiInput(hvcs, source);
  }

  /**
   * Works in the opposite direction to getMuiInput: pushes state values into the widgets,
   * including the read-only version and release texts.
   */
  protected void setMuiInput(CameraState cs)
  {
    HanVisionHVDUO5MState hvcs = (HanVisionHVDUO5MState) cs;
    this.txt_version.updateVar(hvcs.version);
    this.txt_release.updateVar(hvcs.release);
    this.lst_scanmode.updateVar(hvcs.scanmode);
    this.lst_wbenable.updateVar(hvcs.wbenable);
    this.lst_doenable.updateVar(hvcs.doenable);
    this.lst_lightSource.updateVar(hvcs.lightSource);
    this.lst_size.updateVar(hvcs.size);
    this.lst_displaymode.updateVar(hvcs.displaymode);
    this.lst_flash.updateVar(hvcs.flash);
    this.lst_iris.updateVar(hvcs.iris);
    this.ni_exposure.updateVar(hvcs.exposure);
    for (int i = 0; i < 3; ++i) {
        this.ni_wbvalue[i].updateVar(hvcs.wbvalue[i]);
        this.ni_dovalue[i].updateVar(hvcs.dovalue[i]);
    }
    super.setMuiInput(hvcs);
  }

  protected void camReset(boolean isHardReset)
      throws SerialControlException
  {
    // Send a few bare carriage returns to clear the camera's command line.
    for (int i = 0; i < 5; i++) {
        // Each return is logged like a real command and followed by a 20 ms pause.
        rs232.xmt(StringX.getLowBytes("\r"));
        logXmt("\r");
        rs232.sleep(20);
    }
    // The extra 100 ms gives the camera's answers to the bare returns time to arrive, so that the
    // drain below removes them and they are not read as the reply to the next command.
    rs232.sleep(100);

    // Drop whatever came back.
    rs232.rcvPollAndQueue();
    rs232.rcvQueueRemoveAllElements();
    super.camReset(isHardReset);
  }

  /**
   * ew selects the action: 'l' loads bank + 1 as the user mode and 's' saves into it, while any
   * other value sends nothing here. Example: bank 2 with 's' sends save=3. The base result is
   * discarded, and 0 is always returned.
   */
  protected int camEeprom(OutputStream out, CameraState cs, int ew, int bank)
      throws SerialControlException
  {
    HanVisionHVDUO5MState hvcs = (HanVisionHVDUO5MState) cs;

    if (ew == 'l') {
        send(out, "user=" + (bank + 1));
    }
    if (ew == 's') {
        send(out, "save=" + (bank + 1));
    }

    super.camEeprom(out, hvcs, ew, bank);
    return 0;
  }

  protected void camDownloadID(CameraState cs)
      throws SerialControlException
  {
    HanVisionHVDUO5MState hvcs = (HanVisionHVDUO5MState) cs;
    // Blanked first, so a failed query leaves these fields empty and not stale.
    hvcs.version = "";
    hvcs.release = "";
    try {
        // If ver? fails, ymdt? is not tried. The catch swallows a failure from either, and query
        // can also return an empty string after a logged failure.
        hvcs.version = query("ver?");
        hvcs.release = query("ymdt?");
    } catch (SerialControlException exception) {};

    super.camDownloadID(hvcs);
  }

  /**
   * Sends only the groups that differ between cur and prv, or every group when prv is null, then
   * commits with r=1. count only decides whether r=1 is needed and is not returned.
   */
  protected int camUploadState(OutputStream out, CameraState cs, CameraState prev)
      throws SerialControlException
  {
    HanVisionHVDUO5MState cur = (HanVisionHVDUO5MState) cs;
    HanVisionHVDUO5MState prv = (HanVisionHVDUO5MState) prev;
    int count = 0;

    if (prv == null || cur.wbenable != prv.wbenable) {
        // Enable flags go out as 0 or 1 whatever nonzero value is stored. The bare gm=1 enables
        // balance, and gm=1 with a comma argument sets the red value further down.
        send(out, "gm=" + (cur.wbenable == 0 ? "0" : "1"));
        count++;
    }
    if (prv == null || cur.size != prv.size) {
        // 'f' sends s=1 and any other size sends s=2. camDownloadState reads 1 back as 'f' and any
        // other number as 'v'.
        send(out, "s=" + (cur.size == 'f' ? "1" : "2"));
        count++;
    }
    if (prv == null || cur.lightSource != prv.lightSource) {
        send(out, "l=" + cur.lightSource);
        count++;
    }
    if (prv == null || cur.doenable != prv.doenable) {
        send(out, "dof=" + (cur.doenable == 0 ? "0" : "1"));
        count++;
    }
    // If scanmode holds none of the four codes, no m= command goes out, but count still rises, so
    // r=1 is still sent.
    if (prv == null || cur.scanmode != prv.scanmode) {
        if (cur.scanmode == IntX.CCC('s', 's', 's')) {
            send(out, "m=1");
        }
        if (cur.scanmode == IntX.CCC('s', 's', 'c')) {
            send(out, "m=2");
        }
        if (cur.scanmode == IntX.CCC('r', 's', 's')) {
            send(out, "m=3");
        }
        if (cur.scanmode == IntX.CCC('r', 's', 'c')) {
            send(out, "m=4");
        }
        count++;
    }
    // Flash and iris form one group: a change in either one resends both.
    if (prv == null || cur.flash != prv.flash || cur.iris != prv.iris) {
        send(out, "f=" + (cur.flash == 0 ? "0" : "1"));
        send(out, "i=" + (cur.iris == 0 ? "0" : "1"));
        count++;
    }
    if (prv == null || cur.exposure != prv.exposure) {
        // The comparison above is on the double itself, while the command carries IntX.round of
        // it, so a change in the double triggers a resend even if the value sent is the same.
        send(out, "t=" + IntX.round(cur.exposure));
        count++;
    }
    if (prv == null || cur.displaymode != prv.displaymode) {
        send(out, "dm=" + (cur.displaymode == 'n' ? "1" : "2"));
        count++;
    }
    // A change in any one channel resends all three values, as dof=1,<red>, dof=2,<green> and
    // dof=3,<blue>.
    if (prv == null || cur.dovalue[0] != prv.dovalue[0] || cur.dovalue[1] != prv.dovalue[1] || cur.dovalue[2] != prv.dovalue[2]) {
        send(out, "dof=1," + cur.dovalue[0]);
        send(out, "dof=2," + cur.dovalue[1]);
        send(out, "dof=3," + cur.dovalue[2]);
        count++;
    }
    if (prv == null || cur.wbvalue[0] != prv.wbvalue[0] || cur.wbvalue[1] != prv.wbvalue[1] || cur.wbvalue[2] != prv.wbvalue[2]) {
        send(out, "gm=1," + cur.wbvalue[0]);
        send(out, "gm=2," + cur.wbvalue[1]);
        send(out, "gm=3," + cur.wbvalue[2]);
        count++;
    }
    // r=1 goes out with a 1000 ms minimum timeout and is followed by 500 ms of sleep. send1 treats
    // it as a probe and waits for a full reply line.
    if (count > 0 || prv == null) {
        send(out, "r=1", 1000);
        rs232.sleep(500);
    }
    // Returns the base class's result, not count.
    return super.camUploadState(out, cur, prv);
  }

  /**
   * Reads each setting with its own query. queryint parses each reply as an integer, so a
   * non-numeric reply throws -15, stops the download and leaves the later fields unread.
   */
  protected void camDownloadState(CameraState cs)
      throws SerialControlException
  {
    HanVisionHVDUO5MState hvcs = (HanVisionHVDUO5MState) cs;
    // A reply outside 1 to 4 takes the empty default branch and leaves scanmode unchanged.
    switch (queryint("m?")) {
      default:
         break;
      case 1:
          hvcs.scanmode = IntX.CCC('s', 's', 's');
          break;
      case 2:
          hvcs.scanmode = IntX.CCC('s', 's', 'c');
          break;
      case 3:
          hvcs.scanmode = IntX.CCC('r', 's', 's');
          break;
      case 4:
          hvcs.scanmode = IntX.CCC('r', 's', 'c');
          break;
      }
      // Read through queryint, so exposure always comes back as a whole number.
      hvcs.exposure = queryint("t?");
      hvcs.flash = queryint("f?");
      hvcs.iris = queryint("i?");
      hvcs.wbenable = queryint("gm?");
      hvcs.doenable = queryint("dof?");
      // Only 1 maps to 'n'. Every other number, including 0, becomes 'd'.
      hvcs.displaymode = queryint("dm?") == 1 ? 'n' : 'd';
      hvcs.size = queryint("s?") == 1 ? 'f' : 'v';
      hvcs.wbvalue[0] = queryint("gm=1?");
      hvcs.wbvalue[1] = queryint("gm=2?");
      hvcs.wbvalue[2] = queryint("gm=3?");
      hvcs.dovalue[0] = queryint("dof=1?");
      hvcs.dovalue[1] = queryint("dof=2?");
      hvcs.dovalue[2] = queryint("dof=3?");
      hvcs.lightSource = queryint("l?");

      // Send "r=1" live and give the camera time to settle.
      send(null, "r=1", 1000);
      rs232.sleep(500);
      super.camDownloadState(hvcs);
  }

  /**
   * Same as passing state.timeout, since the three-argument form takes the larger of the two.
   */
  private void send(OutputStream out, String commandString)
      throws SerialControlException
  {
    this.send(out, commandString, this.state.timeout);
  }

  /**
   * Sends one command and retries failed live sends up to state.retries extra times. After that,
   * codes above -15 (the nack codes -9, -5 and -6) are posted and swallowed; with logging on,
   * every code except -20 is posted as well; anything else is rethrown. Example: a -15 bad
   * response is rethrown with logging off and posted with logging on.
   */
  private void send(OutputStream out, String commandString, int timeout)
      throws SerialControlException
  {
    int maxRetries = this.state.retries;
    while(true) {
        try {
            // Math.max stops a per-call timeout from going below the configured one: a call with
            // 1000 under a 3000 setting waits 3000.
            this.send1(out, commandString, Math.max(timeout, this.state.timeout));
            return;
        } catch (SerialControlException exception) {
            // Live sends are retried. Once retries are exhausted, minor errors are posted and the rest rethrown.
            if (out == null && maxRetries > 0) {
                maxRetries--;
                continue;
            }
            // -20 (no response) is rethrown even with logging on. -22 from an offline write is
            // posted only when logging is on.
            if (exception.code > -15 || (this.state.logging != 0 && exception.code != -20)) {
                MuiSystem.theErrorLog.post(this, exception);
                return;
            }
            throw exception;
        }
    }
  }

  /**
   * One attempt with no retry. Offline it only writes; live it transmits, waits and checks the
   * first reply line.
   */
  private void send1(OutputStream out, String commandString, int timeout)
      throws SerialControlException
  {
    // Offline. Just write the command to the stream.
    if (out != null) {
        try {
            // Each command ends with a single carriage return, the same terminator used for live
            // sends.
            out.write(StringX.getLowBytes(commandString + "\r"));
        } catch (IOException ioe) {
            // An IO failure becomes code -22, so the rules in send handle it like a port error.
            throw new SerialControlException(-22, errorMessage(SerialControlException.mesgIO, ioe.getMessage()));
        }
        return;
    }

    // Online. An "r=" command waits for a complete line and reports a missing reply.
    boolean isProbe = commandString.startsWith("r=");

    // Transmit.
    rs232.rcvPollAndQueue();
    rs232.rcvQueueRemoveAllElements();
    rs232.xmt(StringX.getLowBytes(commandString + "\r"));
    logXmt(commandString + "\r");
    // tiniest is a grace period in ms: a non-probe command ends early if nothing has arrived by
    // then, and the poll sleeps 10 ms during it and 25 ms after it.
    long tiniest = 100;

    // Wait.
    long t2 = System.currentTimeMillis();
    while (t2 + timeout > System.currentTimeMillis()) {
        rs232.rcvPollAndQueue();
        rs232.rcvMergeElements();
        if (isProbe) {
            if (rs232.rcvHasNLCR()) {
                break;
            }
        } else {
            // A normal set command is done once a full line arrives or once 100 ms pass with
            // nothing received, so silence counts as success.
            if (rs232.rcvHasNLCR() || (t2 + tiniest <= System.currentTimeMillis() && rs232.rcvHasData() == 0))
            {
                break;
            }
        }
        rs232.sleep(System.currentTimeMillis() - t2 < tiniest ? 10 : 25);
        if (this.pan_status != null) {
            this.pan_status.tickle();
        }
    }

    rs232.rcvMergeElements();
    // An empty queue after the wait means no reply. For set commands this is normal; for r= probes
    // it is posted as -20 but not thrown.
    if (rs232.rcvQueueSize() == 0) {
        if (isProbe) {
            // No reply to "r=". Report an error without failing.
            MuiSystem.theErrorLog.post(this, new SerialControlException(-20, errorMessage(SerialControlException.mesgNoResponse, commandString)));
        }
        return;
    }

    // Take the first response.
    byte[] rsp = rs232.rcvQueueElementAt(0);
    logRcv(rsp);
    rs232.rcvQueueRemoveElementAt(0);
    String rsps = new String(rsp);
    // A probe reply counts as success only if it starts with LOWTIME in any letter case and ends
    // in \n\r. Any other probe reply falls through to the error mapping.
    if (isProbe && rsps.toUpperCase().startsWith("LOWTIME") && rsps.endsWith("\n\r")) {
        return;
    }

    // Map error replies to exceptions; any other reply is unexpected.
    if (rsps.toLowerCase().startsWith("err=")) {
        // err=2 gives -9, err=4 gives -5 and any other err= gives -6. All three are above -15, so
        // send posts them and does not throw.
        if (rsps.toLowerCase().startsWith("err=2")) {
            throw new SerialControlException(-9, errorMessage(SerialControlException.mesgNackBadCmnd, commandString, rsps));
        } else if (rsps.toLowerCase().startsWith("err=4")) {
            throw new SerialControlException(-5, errorMessage(SerialControlException.mesgNackRange, commandString, rsps));
        } else {
            throw new SerialControlException(-6, errorMessage(SerialControlException.mesgNackError, commandString, rsps));
        }
    }
    // Every reply that is not an error ends here with -15, including any text a set command gets
    // back and a probe reply without LOWTIME. With logging off, send rethrows it once the live
    // retries run out.
    throw new SerialControlException(-15, errorMessage(SerialControlException.mesgBadResponse, commandString, rsps));
  }

  /**
   * Example: a reply of 120 to t? returns 120. The empty string that query returns after a logged
   * failure fails parseInt and throws -15 carrying that empty text.
   */
  private int queryint(String request)
      throws SerialControlException
  {
    String result = query(request);
    try {
        return Integer.parseInt(result);
    } catch (NumberFormatException exception) {
        ;
    }
    throw new SerialControlException(-15, errorMessage(SerialControlException.mesgBadResponse, request, result));
  }

  /**
   * Retries every failure up to state.retries times, unlike send, which retries only live writes.
   * After that, -20 or logging off rethrows; otherwise the error is posted and an empty string is
   * returned, which queryint then rejects.
   */
  private String query(String request)
      throws SerialControlException
  {
    int maxRetries = this.state.retries;
    while(true) {
        try {
            return this.query1(request);
        } catch (SerialControlException exception) {
            if (maxRetries > 0) {
                maxRetries--;
            } else {
                if (this.state.logging == 0 || exception.code == -20) {
                    throw exception;
                } else {
                    MuiSystem.theErrorLog.post(this, exception);
                    return "";
                }
            }
        }
    }
  }

  /**
   * One live query. Unlike send1, it has no early exit on silence: it waits up to the full
   * state.timeout for a complete line.
   */
  private String query1(String request)
      throws SerialControlException
  {
    rs232.rcvPollAndQueue();
    rs232.rcvQueueRemoveAllElements();
    rs232.xmt(StringX.getLowBytes(request + "\r"));
    logXmt(request + "\r");

    // Read the single-line response.
    long t2 = System.currentTimeMillis();
    while (t2 + this.state.timeout > System.currentTimeMillis()) {
        rs232.rcvPollAndQueue();
        rs232.rcvMergeElements();
        if (rs232.rcvHasNLCR()) {
          break;
        }
        // Polls every 10 ms during the first 100 ms and every 25 ms after that.
        rs232.sleep(System.currentTimeMillis() - t2 < 100L ? 10 : 25);
        if (this.pan_status != null) {
          this.pan_status.tickle();
        }
    }
    rs232.rcvMergeElements();

    // Nothing to get.
    if (rs232.rcvQueueSize() == 0) {
        // No reply gives -20, the code that query rethrows even with logging on.
        throw new SerialControlException(-20, errorMessage(SerialControlException.mesgNoResponse, request));
    }

    // Take the first response.
    byte[] rsp = rs232.rcvQueueElementAt(0);
    logRcv(rsp);
    rs232.rcvQueueRemoveElementAt(0);
    String rsps = new String(rsp);

    // Map error replies to exceptions; otherwise strip the line ending.
    if (rsps.toLowerCase().startsWith("err=")) {
        if (rsps.toLowerCase().startsWith("err=2")) {
            throw new SerialControlException(-9, errorMessage(SerialControlException.mesgNackBadCmnd, request, rsps));
        } else if (rsps.toLowerCase().startsWith("err=4")) {
            throw new SerialControlException(-5, errorMessage(SerialControlException.mesgNackRange, request, rsps));
        } else {
            throw new SerialControlException(-6, errorMessage(SerialControlException.mesgNackError, request, rsps));
        }
    }
    // The reply must end in \n\r, which is stripped, so 120\n\r becomes 120. A reply of only \n\r
    // passes and yields an empty string.
    if (rsps.length() >= 2 && rsps.endsWith("\n\r")) {
        return rsps.substring(0, rsps.length() - 2);
    } else {
        throw new SerialControlException(-15, errorMessage(SerialControlException.mesgBadResponse, request, rsps));
    }
  }

  /**
   * Only a MuiInput source causes a widget read before the base handler runs. auxArg is neither
   * used nor passed on.
   */
  public void muiAction(Object theSource, Object theAction, Object auxArg)
  {
    if (theSource instanceof MuiInput) {
        this.getMuiInput(theSource);
    }
    super.muiAction1(theSource, theAction);
  }

  /**
   * Returns early when the held state already equals newstate, so an identical state triggers
   * nothing. Otherwise the held object goes to copy and then to setCameraState, and this.state is
   * never reassigned, so it stays the same object.
   */
  public void setState(HanVisionHVDUO5MState newstate)
  {
    if (this.state.equals((Object) newstate)) {
        return;
    }
    newstate.copy(newstate, this.state);
    super.setCameraState(this.state);
  }

  /**
   * Hands out a clone, so callers get their own object and not the held state.
   */
  public HanVisionHVDUO5MState getState()
  {
    return (HanVisionHVDUO5MState) this.state.clone();
  }

  /**
   * Ignores statelinks and returns a new default state.
   */
  public HanVisionHVDUO5MState getAtomState(HanVisionHVDUO5MState statelinks)
  {
    return new HanVisionHVDUO5MState();
  }
}
