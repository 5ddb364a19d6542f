/*
 * Builds a tabbed control panel for a camera reached over RS-232 and translates between an
 * IllunisCmvState and the camera's ASCII register frames. The constructor creates one input widget
 * per state field, groups the widgets onto cards and, unless nameflags carries NOSHOWANDTELL,
 * calls showAndTell, which applies constraints, sets widget activity and opens the port.
 * getMuiInput copies widget values into the state and setMuiInput copies state back into the
 * widgets. camUploadState writes only the register groups whose fields differ from the last
 * uploaded state, while camDownloadState and camDownloadID read registers back. Every register
 * access in this class goes through xmt/xmt1 for writes or query, queryS, queryN and queryVL for
 * reads, each sending a 13-byte frame and polling the shared rs232 receive queue for the reply.
 */
import java.awt.BorderLayout;
import java.awt.GridBagLayout;
import java.awt.GridBagConstraints;
import java.io.IOException;
import java.io.OutputStream;

/** Implements the camera control for the Illunis camera.
*/
class IllunisCmvControl extends CameraControlRS232 {
  
  /**
   * Builds every widget from the matching field of state, lays the widgets out on cards and an
   * exposure box, and then optionally shows the panel. The widgets must exist before getMuiInput
   * and the panel layout run, because both read the fields assigned here.
   */
  public IllunisCmvControl (      MuiInputee inputee,
                         IllunisCmvState    state,
                       SerialControlParms   prms,
                                   String   name,
                                   String   cameraModel_,
                          SerialControl     rs232_,
                                   String   link,
                                      int   nameflags) {

    // The numeric and empty-string arguments are passed through to CameraControlRS232 unchanged;
    // their meaning lives in that class.
    super (inputee, state, name, prms, 14525, "", rs232_);
    cameraModel = cameraModel_;
    // The serial settings are overwritten here whatever the caller put in prms, so every instance
    // talks at 115200 baud with 8 data bits and no flow control; setParms then copies them into
    // the inherited port-parameter panel.
    prms.baud     = 115200;
    prms.bits     = 8;
    prms.parity   = 110;
    prms.stopbits = 10;
    prms.flow     = 0;
    pck_rs232parm.setParms (prms);

    //  Display elements.

    String    nm;
    String    tp;
    String    tp1;
    String    tp2;
    MoiFrases frase;
    frase = new MoiFrases (getClass ());

    // Identification widgets get the tip nm followed by tp1, and adjustment widgets get tp2, two
    // spaces and tp1; all tips are looked up through frase.
    nm  = "Identification, as reported by the camera.";
    tp  = "Status, as reported by the camera.";
    tp1 = "See the Illunis camera's manual for more information.";
    tp2 = "Adjustment of the camera's operating mode.";

    // The five txt_ widgets only display identification strings that camDownloadID fills in;
    // setMuiDisable passes false as their first setActive argument in every case, so the user
    // never edits them.
    txt_serial    = new MuiTextInput    (this, frase, "Camera Serial", null,
                                         new RefStringVar (state.serial),
                                         new MoiStrTextHex (1, 98),
                                         MuiStyle.intWidth,
                                         false,
                                         11);

    txt_micromajor  = new MuiTextInput    (this, frase, "Firmware",
                                         new RefStringVar (state.micromajor),
                                         MuiStyle.intWidth,
                                         false,
                                         11);

    txt_microminor  = new MuiTextInput    (this, frase, "Firmware Minor",
                                         new RefStringVar (state.microminor),
                                         MuiStyle.intWidth,
                                         false,
                                         11);

    txt_fpgamajor  = new MuiTextInput    (this, frase, "FPGA Major",
                                         new RefStringVar (state.fpgamajor),
                                         MuiStyle.intWidth,
                                         false,
                                         11);

    txt_fpgaminor  = new MuiTextInput    (this, frase, "FPGA Minor",
                                         new RefStringVar (state.fpgaminor),
                                         MuiStyle.intWidth,
                                         false,
                                         11);

    txt_serial.setTip     (frase, nm + tp1);
    txt_micromajor.setTip    (frase, nm + tp1);
    txt_microminor.setTip    (frase, nm + tp1);
    txt_fpgamajor.setTip     (frase, nm + tp1);
    txt_fpgaminor.setTip     (frase, nm + tp1);

    // Exposure is held in milliseconds and limited to 0.001 through 15000; camUploadState converts
    // it to a microsecond or millisecond register value depending on its size.
    ni_exposure = new MuiNumInput        (this,  frase, "Exposure", null,
                                          new RefDblVar (state.exposure),
                                          new MoiConstraintDblTime (1.0 / 1000, 15 * 1000.0, 'g'),
                                          new MoiStrDblTime (102,
                                                             3,
                                                             MuiStyle.intWidth, 7,
                                                             2, 2),
                                          new MoiIncDecDbl (1),
                                          MuiStyle.intWidth, -732889088);
    ni_exposure.setTip (frase, tp2 + "  " + tp1);

    // Each list value is the packed code from IntX.CCC rather than a register number;
    // camUploadState and camDownloadState translate the seven codes to and from the register 0x02
    // values 0, 1, 3, 4, 5, 6 and 7, with 2 not used.
    lst_clMode = new MuiListInput (this, new RefIntVar (state.clMode), frase, "CL Outout",
                              MuiStyle.intWidth, true, 0);
    lst_clMode.addItem (frase, "12 Bit Medium", IntX.CCC ('m', 12, 4));
    lst_clMode.addItem (frase, "10 Bit Medium", IntX.CCC ('m', 10, 4));
    lst_clMode.addItem (frase,  "8 Bit Full",   IntX.CCC ('f',  8, 8));
    lst_clMode.addItem (frase, "10 Bit Deca",   IntX.CCC ('d', 10, 8));
    lst_clMode.addItem (frase, "12 Bit Base",   IntX.CCC ('b', 12, 2));
    lst_clMode.addItem (frase, "10 Bit Base",   IntX.CCC ('b', 10, 2));
    lst_clMode.addItem (frase,  "8 Bit Base",   IntX.CCC ('b',  8, 2));
    lst_clMode.fixVar ();
    lst_clMode.setTip   (frase, tp2 + "  " + tp1);

    // The two polarity lists store 78 or 80; camUploadState sends 1 for 80 and 0 for anything
    // else, and camDownloadState maps a register value of 1 back to 80 and every other value to
    // 78.
    lst_strobePolarity = new MuiListInput (this, new RefIntVar (state.strobePolarity), frase, "Strobe Polarity",
                              MuiStyle.intWidth, true, 0);
    lst_strobePolarity.addItem (frase, "Falling Edge", 78);
    lst_strobePolarity.addItem (frase,  "Rising Edge", 80);
    lst_strobePolarity.fixVar ();
    lst_strobePolarity.setTip   (frase, tp2 + "  " + tp1);

    lst_triggerPolarity = new MuiListInput (this, new RefIntVar (state.triggerPolarity), frase, "Trigger Polarity",
                              MuiStyle.intWidth, true, 0);
    lst_triggerPolarity.addItem (frase, "Falling Edge", 78);
    lst_triggerPolarity.addItem (frase,  "Rising Edge", 80);
    lst_triggerPolarity.fixVar ();
    lst_triggerPolarity.setTip   (frase, tp2 + "  " + tp1);

    // The readout mode also gates other widgets: setMuiDisable allows exposure only in the 'F','P'
    // and 'T','P' modes and allows trigger polarity and source only in the 'T','P' and 'T','W'
    // modes.
    lst_readoutMode = new MuiListInput (this, new RefIntVar (state.readoutMode), frase, "Readout Mode",
                              MuiStyle.intWidth, true, 0);
    lst_readoutMode.addItem (frase, "Free-Run",            IntX.CC ('F', 'P'));
    lst_readoutMode.addItem (frase, "Trig. Programmed",    IntX.CC ('T', 'P'));
    lst_readoutMode.addItem (frase, "Trig. Pulse Width",   IntX.CC ('T', 'W'));
    lst_readoutMode.fixVar ();
    lst_readoutMode.setTip   (frase, tp2 + "  " + tp1);

    // Test pattern values 0 through 3 are sent to register 0x07 unchanged, so the list values must
    // match the register values.
    lst_testPattern = new MuiListInput (this, new RefIntVar (state.testPattern), frase, "Test Pattern",
                             MuiStyle.intWidth, true, 0);
    lst_testPattern.addItem (frase, "Inactive", 0);
    lst_testPattern.addItem (frase, "Input",    1);
    lst_testPattern.addItem (frase, "Output",   2);
    lst_testPattern.addItem (frase, "Sensor",   3);
    lst_testPattern.fixVar ();
    lst_testPattern.setTip   (frase, tp2 + "  " + tp1);

    // On/off widgets store an int in the state; every check in this class treats any nonzero value
    // as on, and the value itself is written to the camera register as it stands.
    on_blackClampUse = new MuiOnInput (this, new RefIntVar (state.blackClampUse),
                                       -1,
                                       1,
                                       frase, "Enable Black Clamp",
                                       true,
                                       true,
                                       48);
    on_blackClampUse.setTip (frase, tp2 + "  " + tp1);

    // The black clamp level, 0 through 4095, is written to register 0x09 only while blackClampUse
    // is nonzero; while disabled the camera keeps whatever level it last received.
    ni_blackClamp = new MuiNumInput        (this,  frase, "Black Clamp", null,
                                          new RefIntVar (state.blackClamp),
                                          new MoiConstraintLong (0, 4095),
                                          new MoiStrLong (10),
                                          new MoiIncDecLong (1),
                                          MuiStyle.intWidth, 1414594560);
    ni_blackClamp.setTip (frase, tp2 + "  " + tp1);

    lst_triggerSource = new MuiListInput (this, new RefIntVar (state.triggerSource), frase, "Trigger Source",
                              MuiStyle.intWidth, true, 0);
    lst_triggerSource.addItem (frase, "Trig. Source CL", IntX.CC ('C', 'L'));
    lst_triggerSource.addItem (frase, "Trig. Source Ext.",   IntX.CC ('X', 'T'));
    lst_triggerSource.fixVar ();
    lst_triggerSource.setTip   (frase, tp2 + "  " + tp1);

    on_digitalGOUse = new MuiOnInput (this, new RefIntVar (state.digitalGOUse),
                                       -1,
                                       1,
                                       frase, "Enable Dig. Gain/Offset",
                                       true, true,
                                       48);
    on_digitalGOUse.setTip (frase, tp2 + "  " + tp1);

    // The range -2048 through 2047 fits the sign-magnitude encoding used on upload, where bit 15
    // carries the sign and the low bits carry the magnitude.
    ni_digitalOffset = new MuiNumInput        (this,  frase, "Digital Offset", null,
                                                new RefIntVar (state.digitalOffset),
                                                new MoiConstraintLong (-2048, 2047),
                                                new MoiStrLong (10),
                                                new MoiIncDecLong (1),
                                                MuiStyle.intWidth, -732889088);
    ni_digitalOffset.setTip (frase, tp2 + "  " + tp1);

    // The bounds 1/4096 and 16 are the same bounds camUploadState and camDownloadState pass to
    // MathX when mapping gain to and from the 0..65535 register range, so changing one without the
    // others would skew the mapping.
    ni_digitalGain = new MuiNumInput        (this,  frase, "Digital Gain", null,
                                             new RefDblVar (state.digitalGain),
                                             new MoiConstraintDbl (1 / (double) (1 << 12), 16),
                                             new MoiStrDbl (102, 3, MuiStyle.intWidth),
                                             new MoiIncDecDbl (1),
                                             MuiStyle.intWidth, -732889088);
    ni_digitalGain.setTip (frase, tp2 + "  " + tp1);
    ni_digitalGain.setUnits (frase, "x");

    // Analog gain moves in register steps of 0.25 starting at 0.75, so the range 0.75 through 6.0
    // covers register values 0 through 21.
    ni_analogGain    = new MuiNumInput        (this,  frase, "Analog Gain", null,
                                              new RefDblVar (state.analogGain),
                                              new MoiConstraintDbl (0.75, 6.0),
                                              new MoiStrDbl (102, 2, MuiStyle.intWidth),
                                              new MoiIncDecDbl (1),
                                              MuiStyle.intWidth, -732889088);
    ni_analogGain.setTip (frase, tp2 + "  " + tp1);
    ni_analogGain.setUnits (frase, "x");

    // On-screen display values are sent unchanged to command 0x15 at address 0x04, the only
    // register in this class outside address 0x00.
    lst_osdDisplay = new MuiListInput (this, new RefIntVar (state.osdDisplay), frase, "On Screen Display",
                              MuiStyle.intWidth, true, 32);
    lst_osdDisplay.addItem (frase, "Off",           0);
    lst_osdDisplay.addItem (frase, "Detectors",     1);
    lst_osdDisplay.addItem (frase, "Raster",        5);
    lst_osdDisplay.addItem (frase, "Revision",      6);
    lst_osdDisplay.addItem (frase, "Frame Counter", 7);
    lst_osdDisplay.addItem (frase, "Serdes",       12);
    lst_osdDisplay.fixVar ();
    lst_osdDisplay.setTip   (frase, tp2 + "  " + tp1);

    // Each corrector toggle has its own register: pixel 0x60, column 0x61, row 0x62 and hot pixel
    // 0xa0; camUploadState resends all four plus the threshold whenever any one of them changes.
    on_fixPixel = new MuiOnInput (this, new RefIntVar (state.fixPixel),
                                  -1,
                                  1,
                                  frase, "Pixel Corrector",
                                  true, true,
                                  48);

    on_fixColumn = new MuiOnInput (this, new RefIntVar (state.fixColumn),
                                   -1,
                                   1,
                                   frase, "Column Corrector",
                                   true, true,
                                   48);

    on_fixRow = new MuiOnInput (this, new RefIntVar (state.fixRow),
                                -1,
                                1,
                                frase, "Row Corrector",
                                true, true,
                                48);

    on_fixHotPixel = new MuiOnInput (this, new RefIntVar (state.fixHotPixel),
                                     -1,
                                     1,
                                     frase, "Hot Pixel Corrector",
                                     true, true,
                                     48);
    on_fixPixel.setTip (frase, tp2 + "  " + tp1);
    on_fixColumn.setTip (frase, tp2 + "  " + tp1);
    on_fixRow.setTip (frase, tp2 + "  " + tp1);
    on_fixHotPixel.setTip (frase, tp2 + "  " + tp1);

    // The hot pixel threshold, 0 through 4095, goes to register 0xa2 and is only active while
    // fixHotPixel is nonzero.
    ni_hotPixelLevel = new MuiNumInput        (this,  frase, "Hot Pixel Threshold", null,
                                               new RefIntVar (state.hotPixelLevel),
                                               new MoiConstraintLong (0, 4095),
                                               new MoiStrLong (10),
                                               new MoiIncDecLong (1),
                                               MuiStyle.intWidth, 1078001696);
    ni_hotPixelLevel.setTip (frase, tp2 + "  " + tp1);

    // Horizontal and vertical flips go to registers 0x64 and 0x65 and are always sent as a pair.
    on_horzFlip = new MuiOnInput (this, new RefIntVar (state.horzFlip),
                                  -1,
                                  1,
                                  frase, "H Flip",
                                  true, true,
                                  48);
    on_vertFlip = new MuiOnInput (this, new RefIntVar (state.vertFlip),
                                  -1,
                                  1,
                                  frase, "V Flip",
                                  true, true,
                                  48);
    on_horzFlip.setTip (frase, tp2 + "  " + tp1);
    on_vertFlip.setTip (frase, tp2 + "  " + tp1);

    // Copies the values the widgets now hold back into state before the panels are built, so the
    // state matches what the widgets display.
    getMuiInput (state, null);

    //  Panels.

    MuiPanel pan;
    // The Port card holds only widgets inherited from CameraControlRS232: port parameters, control
    // mode, timeout, logging and command export.
    pan = new MuiPanel (new GridBagLayout ());
    AwtX.gridBagAdd (pan, 0, -1, 1, 1,   GridBagConstraints.EAST,      pck_rs232parm);
    AwtX.gridBagAdd (pan, 0, -1, 1, 1,   GridBagConstraints.EAST,      lst_ctrlmode);
    AwtX.gridBagAdd (pan, 0, -1, 1, 1,   GridBagConstraints.EAST,      ni_timeout);
    AwtX.gridBagAdd (pan, 0, -1, 1, 1,   GridBagConstraints.EAST,      lst_logging,
                                                         MuiStyle.getScaledVerticalInsets (50));
    AwtX.gridBagAdd (pan, 0, -1, 1, 1,   GridBagConstraints.EAST,      btn_exportCommands,
                                                         MuiStyle.getScaledVerticalInsets (25));

    // The exposure field sits above its scroll pot, which is stretched horizontally to fill the
    // box width.
    MuiPanel pan_exp;
    pan_exp = new MuiPanel (new GridBagLayout ());
    AwtX.gridBagAdd (pan_exp, 0, -1, 1, 1, 1.0, 0.0, GridBagConstraints.EAST,      GridBagConstraints.NONE,
                                             ni_exposure,
                                             MuiStyle.getScaledVerticalInsets (25));
    AwtX.gridBagAdd (pan_exp, 0, -1, 1, 1, 1.0, 0.0, GridBagConstraints.EAST,     GridBagConstraints.HORIZONTAL,
                                             ni_exposure.getScrollPot ());

    MuiPanel pan_mode;
    pan_mode = new MuiPanel (new GridBagLayout ());
    AwtX.gridBagAdd (pan_mode, 0, -1, 1, 1,   GridBagConstraints.EAST,      lst_clMode);
    AwtX.gridBagAdd (pan_mode, 0,  -1, 1, 1,   GridBagConstraints.EAST,      lst_testPattern);

    MuiPanel pan_config;
    pan_config = new MuiPanel (new GridBagLayout ());
    AwtX.gridBagAdd (pan_config, 0, -1, 1, 1,   GridBagConstraints.EAST,      lst_readoutMode);
    AwtX.gridBagAdd (pan_config, 0, -1, 1, 1,   GridBagConstraints.EAST,      lst_strobePolarity);
    AwtX.gridBagAdd (pan_config, 0, -1, 1, 1,   GridBagConstraints.EAST,      lst_triggerPolarity);
    AwtX.gridBagAdd (pan_config, 0, -1, 1, 1,   GridBagConstraints.EAST,      lst_triggerSource);

    // Gain and offset each get a field plus a horizontally stretched scroll pot, with the enable
    // toggle last.
    MuiPanel pan_dig;
    pan_dig  = new MuiPanel (new GridBagLayout ());
    AwtX.gridBagAdd (pan_dig,   0, -1, 1, 1,      GridBagConstraints.EAST,     ni_digitalGain);
    AwtX.gridBagAdd (pan_dig,   0, -1, 1, 1, 1.0, 0.0, GridBagConstraints.EAST,     GridBagConstraints.HORIZONTAL,
                                                ni_digitalGain.getScrollPot ());
    AwtX.gridBagAdd (pan_dig,   0, -1, 1, 1,      GridBagConstraints.EAST,     ni_digitalOffset,
                                                MuiStyle.getScaledVerticalInsets (50));
    AwtX.gridBagAdd (pan_dig,   0, -1, 1, 1, 1.0, 0.0, GridBagConstraints.EAST,     GridBagConstraints.HORIZONTAL,
                                                ni_digitalOffset.getScrollPot ());
    AwtX.gridBagAdd (pan_dig,   0, -1, 1, 1,      GridBagConstraints.EAST,     on_digitalGOUse);

    MuiPanel pan_ana;
    pan_ana  = new MuiPanel (new GridBagLayout ());
    AwtX.gridBagAdd (pan_ana, 0, -1, 1, 1,    GridBagConstraints.EAST,         ni_analogGain);
    AwtX.gridBagAdd (pan_ana, 0, -1, 1, 1, 1.0, 0.0, GridBagConstraints.EAST,     GridBagConstraints.HORIZONTAL,
                                                  ni_analogGain.getScrollPot ());
    AwtX.gridBagAdd (pan_ana, 0, -1, 1, 1,    GridBagConstraints.EAST,         ni_blackClamp,
                                                MuiStyle.getScaledVerticalInsets (50));
    AwtX.gridBagAdd (pan_ana, 0, -1, 1, 1, 1.0, 0.0, GridBagConstraints.EAST,     GridBagConstraints.HORIZONTAL,
                                                  ni_blackClamp.getScrollPot ());
    AwtX.gridBagAdd (pan_ana, 0, -1, 1, 1,    GridBagConstraints.EAST,         on_blackClampUse);

    MuiPanel pan_misc;
    pan_misc = new MuiPanel (new GridBagLayout ());
    AwtX.gridBagAdd (pan_misc, 0, -1, 2, 1,   GridBagConstraints.EAST,         lst_osdDisplay);

    MuiPanel pan_proc;
    pan_proc = new MuiPanel (new GridBagLayout ());
    // The two flip toggles share one row through a flow panel; the correctors and threshold follow
    // one per row.
    AwtX.gridBagAdd (pan_proc, 0, -1, 2, 1, GridBagConstraints.CENTER, new MuiFlowPanel (on_horzFlip, on_vertFlip));
    AwtX.gridBagAdd (pan_proc, 0, -1, 2, 1, GridBagConstraints.EAST, on_fixPixel);
    AwtX.gridBagAdd (pan_proc, 0, -1, 2, 1, GridBagConstraints.EAST, on_fixColumn);
    AwtX.gridBagAdd (pan_proc, 0, -1, 2, 1, GridBagConstraints.EAST, on_fixRow);
    AwtX.gridBagAdd (pan_proc, 0, -1, 2, 1, GridBagConstraints.EAST, on_fixHotPixel);
    AwtX.gridBagAdd (pan_proc, 0, -1, 2, 1, GridBagConstraints.EAST, ni_hotPixelLevel);

    MuiPanel pan_info;
    pan_info = new MuiPanel (new GridBagLayout ());
    AwtX.gridBagAdd (pan_info,  0, -1, 1, 1,   GridBagConstraints.EAST,      txt_serial);
    AwtX.gridBagAdd (pan_info,  0, -1, 1, 1,   GridBagConstraints.EAST,      txt_micromajor);
    AwtX.gridBagAdd (pan_info,  0, -1, 1, 1,   GridBagConstraints.EAST,      txt_microminor);
    AwtX.gridBagAdd (pan_info,  0, -1, 1, 1,   GridBagConstraints.EAST,      txt_fpgamajor);
    AwtX.gridBagAdd (pan_info,  0, -1, 1, 1,   GridBagConstraints.EAST,      txt_fpgaminor);

    //  Cards.

    card = new MuiCard (this, 589824);
    // The card labels are matched as strings elsewhere: showAndTell and setMuiDisable compare the
    // current card name with "Port", and showAndTell selects "ADC  Gain" with two spaces, so
    // renaming either card breaks those checks.
    card.addCard (frase, "Port",  "CamPort", pan, "Communication");
    card.addCard (frase, "ADC  Gain", "CamADCGain", "Analog Gain & Offset", pan_ana);
    card.addCard (frase, "Dig. Gain", "CamDigGain", "Digital Gain & Offset", pan_dig);
    card.addCard (frase, "Mode",  "CamMode",  "Timing & Mode", pan_config);
    card.addCard (frase, "Output",  "CamOutput",  "Output", pan_mode);
    card.addCard (frase, "Process", "CamProc", "Process", pan_proc);
    card.addCard (frase, "Misc",  "CamMisc",  "Miscellaneous", pan_misc);
    card.addCard (frase, "Info",  "CamInfo", "Information", new MuiScrollPanel (pan_info, 0, 3));

    //  Camera exposure slider.

    flp_panexp = new MuiFlip ();
    // Flip false shows an empty panel and flip true shows the exposure box; setMuiDisable selects
    // true on every card except Port.
    flp_panexp.addFlip (false, new MuiPanel ());
    flp_panexp.addFlip (true,  new MuiBox1 (frase, "Exposure",     pan_exp,  3407872,
                                            0.5));

    //  Layout.

    swingSetLayout (new BorderLayout ());
    // Cards go at the top, the exposure box in the middle and the inherited status panel at the
    // bottom.
    swingAdd       (BorderLayout.NORTH,  card);
    swingAdd       (BorderLayout.CENTER, flp_panexp);
    swingAdd       (BorderLayout.SOUTH,  new MuiBox1 (pan_status, 3407872));

    //  Initialize.

    if ((nameflags & NOSHOWANDTELL) == 0)
      showAndTell ();
  }

  /**
   * Applies constraints and widget activity for the current state, then opens the serial port.
   */
  public void showAndTell () {
    setStateConstraints (null, state);
    setMuiDisable (state);
    rs232open (true);
    try {
      // After a successful open (or in offline mode), a panel still on the Port card is moved to
      // the analog gain card and the exposure box is shown; an IllegalArgumentException from the
      // card calls is ignored, leaving the panel where it was.
      if (isChannelOpenOrOffline () && card.getCurrentCardName ().equals ("Port")) {
        card.setCard ("ADC  Gain");
        flp_panexp.setFlip (true);
      }
    } catch (IllegalArgumentException ee) {
    }
  }

  /**
   * Gathers settings from the exposure box first and then from the card components, starting at
   * index 1, until getCardComponent throws IllegalArgumentException, which is the only exit from
   * the loop.
   */
  protected void  harvestCameraSettings (RefString strs,  Object[] exps) {
    snapSettings (strs, exps, flp_panexp); // EXP
    for (int ii = 1; ; ii++) {
      try {
        snapSettings (strs, exps, card.getCardComponent (ii));
      } catch (IllegalArgumentException ee) {
        break;
      }
    }
  }

  /**
   * Recomputes which widgets accept input from whether the channel is open or offline and from the
   * current mode and enable fields, then shows or hides the exposure box.
   */
  protected void  setMuiDisable  (CameraState stte_) {
    IllunisCmvState stte;
    stte = (IllunisCmvState) stte_;
    boolean active;
    active = isChannelOpenOrOffline ();
    boolean chan;
    chan   = isChannelOpen ();
    // Identification fields are never editable; the second argument is 3 while the channel is open
    // or offline and 0 otherwise.
    txt_serial            .setActive (false, active ? 3 : 0);
    txt_micromajor           .setActive (false, active ? 3 : 0);
    txt_microminor           .setActive (false, active ? 3 : 0);
    txt_fpgamajor           .setActive (false, active ? 3 : 0);
    txt_fpgaminor           .setActive (false, active ? 3 : 0);
    // Exposure is editable only in the free-run and programmed-trigger readout modes; in
    // pulse-width trigger mode it is disabled.
    ni_exposure           .setActive (active && 
                                      (stte.readoutMode == IntX.CC ('F', 'P') ||
                                       stte.readoutMode == IntX.CC ('T', 'P')),
                                      0);
    lst_clMode               .setActive (active, 0);
    lst_strobePolarity       .setActive (active, 0);
                                      
    // Trigger polarity and trigger source are only meaningful in the two triggered readout modes,
    // so both stay disabled in free-run.
    lst_triggerPolarity      .setActive (active &&
                                      (stte.readoutMode == IntX.CC ('T', 'P') ||
                                       stte.readoutMode == IntX.CC ('T', 'W')),
                                       0);
    lst_triggerSource        .setActive (active &&
                                      (stte.readoutMode == IntX.CC ('T', 'P') ||
                                       stte.readoutMode == IntX.CC ('T', 'W')),
                                       0);
    lst_readoutMode          .setActive (active, 0);
    lst_testPattern           .setActive (active, 0);
    // Dependent values are disabled while their enable toggle is zero: black clamp level with
    // blackClampUse, digital gain and offset with digitalGOUse, and hot pixel threshold with
    // fixHotPixel.
    ni_blackClamp            .setActive (active && stte.blackClampUse != 0, 0);
    on_blackClampUse         .setActive (active, 0);
    ni_digitalGain           .setActive (active && stte.digitalGOUse != 0, 0);
    ni_digitalOffset         .setActive (active && stte.digitalGOUse != 0, 0);
    on_digitalGOUse          .setActive (active, 0);
    ni_analogGain            .setActive (active, 0);
    lst_osdDisplay           .setActive (active, 0);
    on_fixPixel              .setActive (active, 0);
    on_fixColumn             .setActive (active, 0);
    on_fixRow                .setActive (active, 0);
    on_fixHotPixel           .setActive (active, 0);
    ni_hotPixelLevel         .setActive (active && stte.fixHotPixel != 0, 0);
    on_horzFlip              .setActive (active, 0);
    on_vertFlip              .setActive (active, 0);
    try {
      // Any IllegalArgumentException from the card lookup is ignored, leaving the exposure box in
      // its previous flip state.
      flp_panexp.setFlip (!card.getCurrentCardName ().equals ("Port"));
    } catch (IllegalArgumentException ee) {
    }
    // The base class is called last so it can apply its own activity rules after the
    // camera-specific ones.
    super.setMuiDisable (stte);
  }
  
  /**
   * Copies every widget's current value into stte, then lets the base class copy its own fields.
   */
  protected void  getMuiInput (CameraState stte_,  Object expa_) {
    IllunisCmvState stte;
    stte = (IllunisCmvState) stte_;
    // Numeric widgets return a generic variable that must be cast to RefDbl or RefInt to match how
    // the constructor wrapped each field.
    stte.exposure         = ((RefDbl) ni_exposure.getTheVar ()).get ();
    stte.blackClamp       = ((RefInt) ni_blackClamp.getTheVar ()).get ();
    stte.analogGain       = ((RefDbl) ni_analogGain.getTheVar ()).get ();
    stte.digitalGain      = ((RefDbl) ni_digitalGain.getTheVar ()).get ();
    stte.digitalOffset    = ((RefInt) ni_digitalOffset.getTheVar ()).get ();
    stte.hotPixelLevel    = ((RefInt) ni_hotPixelLevel.getTheVar ()).get ();

    // List and on/off widgets return their int variable directly, so no cast is needed.
    stte.clMode           = lst_clMode.getTheVar ().get ();
    stte.strobePolarity   = lst_strobePolarity.getTheVar ().get ();
    stte.triggerPolarity  = lst_triggerPolarity.getTheVar ().get ();
    stte.triggerSource    = lst_triggerSource.getTheVar ().get ();
    stte.readoutMode      = lst_readoutMode.getTheVar ().get ();
    stte.testPattern       = lst_testPattern.getTheVar ().get ();
    stte.blackClampUse    = on_blackClampUse.getTheVar ().get ();
    stte.digitalGOUse     = on_digitalGOUse.getTheVar ().get ();
    stte.osdDisplay       = lst_osdDisplay.getTheVar ().get ();
    stte.fixPixel         = on_fixPixel.getTheVar ().get ();
    stte.fixColumn        = on_fixColumn.getTheVar ().get ();
    stte.fixRow           = on_fixRow.getTheVar ().get ();
    stte.fixHotPixel      = on_fixHotPixel.getTheVar ().get ();
    stte.horzFlip         = on_horzFlip.getTheVar ().get ();
    stte.vertFlip         = on_vertFlip.getTheVar ().get ();
    super.getMuiInput (stte, expa_);
  }
  
  /**
   * Mirror of getMuiInput: pushes each state field into its widget, including the identification
   * strings, then lets the base class update its own widgets.
   */
  protected void  setMuiInput (CameraState stte_) {
    IllunisCmvState stte;
    stte = (IllunisCmvState) stte_;
    txt_serial            .updateVar (stte.serial);
    txt_micromajor           .updateVar (stte.micromajor);
    txt_microminor           .updateVar (stte.microminor);
    txt_fpgamajor           .updateVar (stte.fpgamajor);
    txt_fpgaminor           .updateVar (stte.fpgaminor);
    ni_exposure           .updateVar (stte.exposure);
    lst_clMode               .updateVar (stte.clMode);
    lst_strobePolarity       .updateVar (stte.strobePolarity);
    lst_triggerPolarity      .updateVar (stte.triggerPolarity);
    lst_triggerSource        .updateVar (stte.triggerSource);
    lst_readoutMode          .updateVar (stte.readoutMode);
    lst_testPattern           .updateVar (stte.testPattern);
    ni_blackClamp            .updateVar (stte.blackClamp);
    on_blackClampUse         .updateVar (stte.blackClampUse);
    on_digitalGOUse          .updateVar (stte.digitalGOUse);
    ni_digitalGain           .updateVar (stte.digitalGain);
    ni_analogGain            .updateVar (stte.analogGain);
    ni_digitalOffset         .updateVar (stte.digitalOffset);
    lst_osdDisplay           .updateVar (stte.osdDisplay);
    on_fixPixel              .updateVar (stte.fixPixel);
    on_fixColumn             .updateVar (stte.fixColumn);
    on_fixRow                .updateVar (stte.fixRow);
    on_fixHotPixel           .updateVar (stte.fixHotPixel);
    ni_hotPixelLevel         .updateVar (stte.hotPixelLevel);
    on_horzFlip              .updateVar (stte.horzFlip);
    on_vertFlip              .updateVar (stte.vertFlip);
    super.setMuiInput (stte);
  }

  /**
   * Reads firmware and FPGA identification strings and the serial number into stte, calling the
   * base class before and after.
   */
  protected void  camDownloadID    (CameraState stte_) throws SerialControlException {
    IllunisCmvState stte;
    stte = (IllunisCmvState) stte_;

    super.camDownloadID (stte);
    // The identification fields are cleared first so a value the camera does not report shows as
    // empty rather than a stale earlier value.
    stte.serial = "";
    stte.micromajor   = "";
    stte.microminor   = "";
    stte.fpgamajor   = "";
    stte.fpgaminor   = "";
    // Each of the four sub-items of command 0x07 is queried on its own; a nack (code -8) leaves
    // that field empty and the loop continues, while any other exception ends the download.
    for (int ii = 0; ii < 4; ii++) {
      try {
        switch (ii) {
          case  0: stte.micromajor = queryS (0x07, 0x00,  3); break;
          case  1: stte.fpgamajor = queryS (0x07, 0x00,  4); break;
          case  2: stte.fpgaminor = queryS (0x07, 0x00,  7); break;
          case  3: stte.microminor = queryS (0x07, 0x00,  8); break;
        }
      } catch (SerialControlException ee) {
        // Some of the products do not support all of these.
        if (ee.code != -8)
          throw ee;
      }
    }
    try {
      // The serial number uses the variable-length query; any failure here is only posted to the
      // error log, so the method still finishes.
      stte.serial = queryVL (0xc0, 0x00,  0);
    } catch (SerialControlException ee) {
      MuiSystem.theErrorLog.post (this, ee);
    }
    super.camDownloadID (stte);
  }

  /**
   * Delegates to the base class with stte cast to the camera's state type; no camera-specific
   * limits are added.
   */
  protected void  setMuiConstraints (Object             expa,
                                     CameraState    stte_) {
    //  Limited capabilities.
    super.setStateConstraints (expa, (IllunisCmvState) stte_);
  }

  /**
   * Writes changed settings to the camera, comparing stte with stLast group by group; a null
   * stLast sends every group, as on a first upload. Within each group all related registers are
   * resent together, then the base class uploads its own fields.
   */
  protected int   camUploadState   (OutputStream       port,
                                    CameraState   stte_,
                                    CameraState   stLast_) throws SerialControlException {
    IllunisCmvState stte;
    IllunisCmvState stLast;
    stte  = (IllunisCmvState) stte_;
    stLast = (IllunisCmvState) stLast_;
    int     changed;
    changed = 0;
    
    if (stLast == null || stte.clMode != stLast.clMode) {
      // Output mode changes get a reply timeout of at least 5000 ms instead of the configured
      // timeout; a clMode code outside the seven listed sends nothing.
      if (stte.clMode == IntX.CCC ('m', 12, 4)) xmt (port, 0x00, 0x02, 0,            Math.max (stte.timeout, 5000));
      if (stte.clMode == IntX.CCC ('m', 10, 4)) xmt (port, 0x00, 0x02, 1,            Math.max (stte.timeout, 5000));
      if (stte.clMode == IntX.CCC ('f',  8, 8)) xmt (port, 0x00, 0x02, 3,            Math.max (stte.timeout, 5000));
      if (stte.clMode == IntX.CCC ('d', 10, 8)) xmt (port, 0x00, 0x02, 4,            Math.max (stte.timeout, 5000));
      if (stte.clMode == IntX.CCC ('b', 12, 2)) xmt (port, 0x00, 0x02, 5,            Math.max (stte.timeout, 5000));
      if (stte.clMode == IntX.CCC ('b', 10, 2)) xmt (port, 0x00, 0x02, 6,            Math.max (stte.timeout, 5000));
      if (stte.clMode == IntX.CCC ('b',  8, 2)) xmt (port, 0x00, 0x02, 7,            Math.max (stte.timeout, 5000));
      changed++;
    }
    if (stLast == null ||
        stte.digitalGain   != stLast.digitalGain   ||
        stte.digitalOffset != stLast.digitalOffset ||
        stte.digitalGOUse  != stLast.digitalGOUse  ) {
      // The enable register 0x0e is always written, but gain 0x13 and offset 0x14 are only written
      // when the enable is nonzero, so disabling keeps the camera's old values.
      xmt (port, 0x00, 0x0e, stte.digitalGOUse);
      if (stte.digitalGOUse != 0) {
        // MathX.interpolateYtoX maps the gain from the range 1/4096..16 onto the register range
        // 0..65535, and the result is rounded to an int before sending.
        xmt (port, 0x00, 0x13, IntX.round (MathX.interpolateYtoX (stte.digitalGain, 0, 65535, 1 / (double) (1 << 12), 16)));
        // Negative offsets use sign-magnitude encoding: for -5, the value sent is 0x8000 | 5 =
        // 0x8005, and camDownloadState reverses this by masking with 0x7fff and negating.
        if (stte.digitalOffset >= 0)
          xmt (port, 0x00, 0x14,             stte.digitalOffset);
        else
          xmt (port, 0x00, 0x14, 0x8000   | -stte.digitalOffset);
      }
      changed++;
    }
    if (stLast == null ||
        stte.analogGain != stLast.analogGain) {
      // For a gain of 2.0 the register value is round((2.0 - 0.75) / 0.25) = 5, and
      // camDownloadState recovers 5 * 0.25 + 0.75 = 2.0.
      xmt (port, 0x00, 0x21, IntX.round ((stte.analogGain - 0.75) / 0.25));
      changed++;
    }
    if (stLast == null ||
        stte.blackClamp    != stLast.blackClamp ||
        stte.blackClampUse != stLast.blackClampUse) {
      // The enable flag goes out first; the clamp level follows only when it is nonzero.
      xmt (port, 0x00, 0x08, stte.blackClampUse);
      if (stte.blackClampUse != 0) xmt (port, 0x00, 0x09,      stte.blackClamp);
      changed++;
    }
    if (stLast == null ||
        stte.vertFlip != stLast.vertFlip ||
        stte.horzFlip != stLast.horzFlip) {
      xmt (port, 0x00, 0x64, stte.horzFlip);
      xmt (port, 0x00, 0x65, stte.vertFlip);
      changed++;
    }
    if (stLast == null ||
        stte.hotPixelLevel != stLast.hotPixelLevel ||
        stte.fixHotPixel   != stLast.fixHotPixel   ||
        stte.fixPixel      != stLast.fixPixel      ||
        stte.fixRow        != stLast.fixRow        ||
        stte.fixColumn     != stLast.fixColumn) {
      // All four corrector toggles and the threshold are rewritten together whenever any of them
      // changes.
      xmt (port, 0x00, 0xa0, stte.fixHotPixel);
      xmt (port, 0x00, 0xa2,           stte.hotPixelLevel);
      xmt (port, 0x00, 0x60,         stte.fixPixel);
      xmt (port, 0x00, 0x61,        stte.fixColumn);
      xmt (port, 0x00, 0x62,           stte.fixRow);
      changed++;
    }
    if (stLast == null ||
        stte.testPattern != stLast.testPattern) {
      xmt (port, 0x00, 0x07, stte.testPattern);
      changed++;
    }
    if (stLast == null ||
        stte.strobePolarity != stLast.strobePolarity) {
      // Polarity list values are turned into a single register bit: 80 sends 1, any other value
      // sends 0.
      xmt (port, 0x00, 0x04, stte.strobePolarity == 80 ? 1 : 0);
      changed++;
    }
    if (stLast == null ||
        stte.exposure != stLast.exposure) {
      long mu_sec;
      // Exposure in milliseconds becomes microseconds: 12.5 ms gives 12500, which fits in 0xffff
      // and is sent with command 0x05.
      mu_sec = IntX.round (1000.0 * stte.exposure);
      // Longer exposures fall back to whole milliseconds with command 0x01: 100 ms gives 100000
      // microseconds, too large for 16 bits, so 100 is sent and any fraction is dropped.
      if (mu_sec <= 0xffff)      xmt (port, 0x00, 0x05, (int) mu_sec);
      else
        xmt (port, 0x00, 0x01, (int) (mu_sec / 1000));
      changed++;
    }
    if (stLast == null ||
        stte.triggerPolarity != stLast.triggerPolarity ||
        stte.triggerSource   != stLast.triggerSource   ||
        stte.readoutMode     != stLast.readoutMode) {
      // Trigger polarity, source and readout mode are resent as one group; the CL source sends 0
      // and any other source sends 2.
      xmt (port, 0x00, 0x06, stte.triggerPolarity == 80 ? 1 : 0);
      xmt (port, 0x00, 0x0b,  stte.triggerSource == IntX.CC ('C', 'L') ? 0 : 2);
      // Free-run writes only the mode register; both triggered modes also write 1 to register
      // 0x23.
      if (stte.readoutMode == IntX.CC ('F', 'P')) xmt (port, 0x00, 0x03, 0);
      if (stte.readoutMode == IntX.CC ('T', 'P')) {
        xmt (port, 0x00, 0x03, 1);
        xmt (port, 0x00, 0x23, 1);
      }
      if (stte.readoutMode == IntX.CC ('T', 'W')) {
        xmt (port, 0x00, 0x03, 2);
        xmt (port, 0x00, 0x23, 1);
      }
      changed++;
    }
    if (stLast == null ||
        stte.osdDisplay != stLast.osdDisplay) {
      // The on-screen display write waits at least 2000 ms for its reply.
      xmt (port, 0x04, 0x15, stte.osdDisplay, Math.max (stte.timeout, 2000));
      changed++;
    }

    // The group count kept in changed is not what this method returns; the result comes from the
    // base class upload.
    return (super.camUploadState (port, stte, stLast));
  }

  /**
   * Reads every setting register back into stte in a fixed sequence and then lets the base class
   * read its own fields; any query exception ends the download at that point, leaving the
   * remaining fields unchanged.
   */
  protected void  camDownloadState (CameraState stte_) throws SerialControlException {
    IllunisCmvState stte;
    stte = (IllunisCmvState) stte_;
    int resp;
    // queryN with two arguments sends a parameter of 0 and parses the four reply characters as
    // hexadecimal.
    resp = queryN (0x00, 0x0e);
    stte.digitalGOUse  = resp;
    resp = queryN (0x00, 0x13);
    // Uses the same bounds as the upload, 0..65535 mapped onto 1/4096..16, so a gain written and
    // read back lands on the same scale.
    stte.digitalGain = MathX.interpolateXtoY (resp, 0, 65535, 1 / (double) (1 << 12), 16);
    resp = queryN (0x00, 0x14);
    // Bit 15 marks a negative offset; for a reply of 0x8005 the offset becomes -5.
    if ((resp & 0x8000) == 0)
      stte.digitalOffset = resp;
    else
      stte.digitalOffset = - (resp & 0x7fff);
    resp = queryN (0x00, 0x08);
    stte.blackClampUse = resp;
    resp = queryN (0x00, 0x09);
    stte.blackClamp  = resp;
    resp = queryN (0x00, 0x21);
    // Inverts the upload formula: each register step is 0.25 starting from 0.75.
    stte.analogGain = resp * 0.25 + 0.75;
    resp = queryN (0x00, 0x07);
    stte.testPattern = resp;
    resp = queryN (0x04, 0x15);
    stte.osdDisplay = resp;
    resp = queryN (0x00, 0x60);
    stte.fixPixel = resp;
    resp = queryN (0x00, 0x61);
    stte.fixColumn = resp;
    resp = queryN (0x00, 0x62);
    stte.fixRow = resp;
    resp = queryN (0x00, 0xa0);
    stte.fixHotPixel = resp;
    resp = queryN (0x00, 0xa2);
    stte.hotPixelLevel = resp;
    resp = queryN (0x00, 0x64);
    stte.horzFlip = resp;
    resp = queryN (0x00, 0x65);
    stte.vertFlip = resp;

    //  Modes

    resp = queryN (0x00, 0x02);
    // Register values with no matching case leave clMode unchanged, so an unrecognized camera mode
    // keeps the previous selection.
    switch (resp) {
      case 0:      stte.clMode = IntX.CCC ('m', 12, 4);     break;
      case 1:      stte.clMode = IntX.CCC ('m', 10, 4);     break;
      case 3:      stte.clMode = IntX.CCC ('f',  8, 8);     break;
      case 4:      stte.clMode = IntX.CCC ('d', 10, 8);     break;
      case 5:      stte.clMode = IntX.CCC ('b', 12, 2);     break;
      case 6:      stte.clMode = IntX.CCC ('b', 10, 2);     break;
      case 7:      stte.clMode = IntX.CCC ('b',  8, 2);     break;
    }
    // As with clMode, a readout value other than 0, 1 or 2 leaves readoutMode unchanged.
    resp = queryN (0x00, 0x03);
    switch (resp) {
      case 0:      stte.readoutMode   = IntX.CC ('F', 'P');     break;
      case 1:      stte.readoutMode   = IntX.CC ('T', 'P');     break;
      case 2:      stte.readoutMode   = IntX.CC ('T', 'W');     break;
    }
    resp = queryN (0x00, 0x06);
    // Only a register value of 1 maps to 80; 0 or any other value maps to 78.
    stte.triggerPolarity  = resp == 1 ? 80 : 78;
    resp = queryN (0x00, 0x04);
    stte.strobePolarity   = resp == 1 ? 80 : 78;

    //  Exposure.

    resp = queryN (0x00, 0x05);
    // A microsecond value below 0xffff is converted to milliseconds, so 12500 becomes 12.5;
    // otherwise register 0x01 is read and taken as whole milliseconds.
    if (resp < 0xffff) stte.exposure = (double) resp / 1000; // milliseconds
    else {
      resp = queryN (0x00, 0x01);
      stte.exposure = (double) resp;       // milliseconds
    }

    //  Forward.

    super.camDownloadState (stte);
  }
  
  /**
   * Switching cards only recomputes widget activity, which also shows or hides the exposure box;
   * any other input widget first copies its value into the state and then goes to the base class
   * handler.
   */
  public void  muiAction (Object srce,  Object targ,  Object expa) {
    if      (srce == card) {
      setMuiDisable (state);
    }
    else {
      // Sources that are not MuiInput skip the value copy but still reach muiAction1.
      if (srce instanceof MuiInput) getMuiInput (srce);
      super.muiAction1 (srce, targ);
    }
  }

  //  Primary low-level functions.

  private void xmt (OutputStream port_,  int add, int cmd, int parm, int timeout) throws SerialControlException {
    // Wraps xmt1 and decides which failures reach the caller: a nack (code -8) is above -15, so it
    // is never thrown from here and is only logged.
    try {
      xmt1 (port_, add, cmd, parm, timeout);
    } catch (SerialControlException ee) {
      //  Severe errors are thrown when not logging, and always on no response;
      //  everything else is only posted to the error log.
      if (ee.code <= -15 && 
          (state.logging == 0 ||
           ee.code == -20))
        throw ee;
      MuiSystem.theErrorLog.post (this, ee);
    }
  }
  
  /**
   * Uses the configured state.timeout as the reply timeout.
   */
  private void xmt (OutputStream port_,  int add, int cmd, int parm) throws SerialControlException {
    xmt (port_, add, cmd, parm, state.timeout);
  }

  /**
   * Sends one write frame and, when port_ is null, waits for and checks a one-byte-led reply
   * through the shared rs232 queue; with a non-null port_ it writes the frame and returns without
   * reading any reply.
   */
  private void xmt1 (OutputStream port_,  int add, int cmd, int parm, int timeout) throws SerialControlException {
    //  Confirmed operation.  This works either buffered (rcvQueue'd)
    //  or buffer-less (no rcvQue'd).
    
    //  Buffer-less is used when the port is passed as a non-null.
    
    //  Most of the work is setup and xmt and reply-examine.

    stupidpause ();
    // Frame layout is '{', 'w', two hex digits of address, two of command, four of parameter, two
    // of checksum and '}', 13 bytes in all; for address 0x00, command 0x21 and parameter 5 the
    // frame is {w00210005fb}.
    byte[] cmdframe;
    cmdframe = new byte [13];
    cmdframe[ 0] = '{';
    cmdframe[ 1]  = 'w';
    cmdframe[ 2]  = (byte) IntX.toLowerCaseHex (add >> 4);
    cmdframe[ 3]  = (byte) IntX.toLowerCaseHex (add >> 0);
    cmdframe[ 4]  = (byte) IntX.toLowerCaseHex (cmd >> 4);
    cmdframe[ 5]  = (byte) IntX.toLowerCaseHex (cmd >> 0);
    cmdframe[ 6]  = (byte) IntX.toLowerCaseHex (parm   >> 12);
    cmdframe[ 7]  = (byte) IntX.toLowerCaseHex (parm   >> 8);
    cmdframe[ 8]  = (byte) IntX.toLowerCaseHex (parm   >> 4);
    cmdframe[ 9]  = (byte) IntX.toLowerCaseHex (parm   >> 0);
    int chsum;
    // The checksum is 256 minus both bytes of the parameter; for parameter 5 it is 256 - 0 - 5 =
    // 251, sent as the digits f and b.
    chsum = (256 - ((parm   >> 8) & 0xff) - ((parm   >> 0) & 0xff));
    cmdframe[10]  = (byte) IntX.toLowerCaseHex (chsum >> 4);
    cmdframe[11]  = (byte) IntX.toLowerCaseHex (chsum >> 0);
    cmdframe[12] = '}';
    // An IOException on the direct write becomes code -22, which xmt throws only when logging is
    // off.
    if (port_ != null) {
      //  Direct-to-port version.  Simpler;  just write then return.
      try {
        port_.write (cmdframe);
        return;
      } catch (IOException ee) {
        throw new SerialControlException (-22, 
                                          errorMessage (SerialControlException.mesgIO, ee.getMessage ()));
      }
    }

    //  Buffered version.  We're going to examine the response
    //  for the correct response/reply consistency.
    
    rs232.rcvPollAndQueue ();
    // Bytes already waiting are polled in and discarded before sending, so an old reply cannot be
    // taken for the answer to this frame.
    rs232.rcvQueueRemoveAllElements ();
    rs232.xmt      (cmdframe);
    logXmt (new String (cmdframe));
                          
    boolean       rgf;
    int           nn;
    long          t0;
    long          t01;

    //  Poll/queue/wait for the response.  This loops until
    //  any data has arrived or until the time is up.
    
    rgf    = true;
    // The time check comes first in each pass, so a timeout of 0 or less sends the frame but never
    // polls; the merge and size check after the loop then decide the outcome.
    t0     = System.currentTimeMillis ();
    while (rgf) {
      // Stops as soon as any received data is present; unlike query, the write path does not wait
      // for a full reply frame.
      if (!(rgf = t0 + timeout > System.currentTimeMillis ())) break;
      rs232.rcvPollAndQueue ();
      rs232.rcvMergeElements ();
      nn = rs232.rcvHasData ();
      if (nn >= 1) break;
      t01 = System.currentTimeMillis ();
      // Polls every 10 ms during the first 100 ms and every 25 ms after that, tickling the status
      // panel each pass.
      rs232.sleep (t01 - t0 < 100 ? 10 : 25);
      if (pan_status != null) pan_status.tickle ();
    }
    rs232.rcvMergeElements ();
    // An empty queue after the wait means no reply at all and raises code -20, which xmt always
    // throws.
    if (rs232.rcvQueueSize () == 0)
      throw new SerialControlException (-20, 
                                        errorMessage (SerialControlException.mesgNoResponse, new String (cmdframe)));
    byte[] rsp;
    rsp = rs232.rcvQueueElementAt (0);
    logRcv (new String (rsp));
    rs232.rcvQueueRemoveElementAt (0);
    // Only the first reply byte is examined: '?' is a nack (code -8), '!' is success, and anything
    // else is a bad response (code -15).
    if (rsp[0] == '?')
      throw new SerialControlException (-8, 
                                        errorMessage (SerialControlException.mesgNackBadUse, new String (cmdframe)));
    if (rsp[0] != '!')
      throw new SerialControlException (-15, 
                                        errorMessage (SerialControlException.mesgBadResponse, new String (cmdframe), new String (rsp)));
  }

  /**
   * Sends a read frame built like the write frame but with 'r', then returns the four reply bytes
   * at offsets 7 through 10 packed big-endian into an int.
   */
  private int query (int add, int cmd, int parm) throws SerialControlException {
  
    //  Most of the work is setup from xmt-data and reply-examine.

    byte[] cmdframe;
    cmdframe = new byte [13];
    cmdframe[ 0] = '{';
    cmdframe[ 1]  = 'r';
    cmdframe[ 2]  = (byte) IntX.toLowerCaseHex (add >> 4);
    cmdframe[ 3]  = (byte) IntX.toLowerCaseHex (add >> 0);
    cmdframe[ 4]  = (byte) IntX.toLowerCaseHex (cmd >> 4);
    cmdframe[ 5]  = (byte) IntX.toLowerCaseHex (cmd >> 0);
    cmdframe[ 6]  = (byte) IntX.toLowerCaseHex (parm   >> 12);
    cmdframe[ 7]  = (byte) IntX.toLowerCaseHex (parm   >> 8);
    cmdframe[ 8]  = (byte) IntX.toLowerCaseHex (parm   >> 4);
    cmdframe[ 9]  = (byte) IntX.toLowerCaseHex (parm   >> 0);
    int chsum;
    chsum = (256 - ((parm   >> 8) & 0xff) - ((parm   >> 0) & 0xff));
    cmdframe[10]  = (byte) IntX.toLowerCaseHex (chsum >> 4);
    cmdframe[11]  = (byte) IntX.toLowerCaseHex (chsum >> 0);
    cmdframe[12] = '}';
    // As in xmt1, pending input is discarded before sending; the reply is left in the queue and
    // cleared at the start of the next exchange.
    rs232.rcvPollAndQueue ();
    rs232.rcvQueueRemoveAllElements ();
    rs232.xmt (cmdframe);
    logXmt (new String (cmdframe));

    //  Poll/queue/wait for the response.  This loops until
    //  the total receive buffer is filled, or until the
    //  time is up, or until we ID an nack.
    
    boolean       rgf;
    int           nn;
    long          t0;
    long          t01;
    rgf    = true;
    t0     = System.currentTimeMillis ();
    while (rgf) {
      // Reads use state.timeout and cannot be given a longer timeout the way writes can.
      if (!(rgf = t0 + state.timeout > System.currentTimeMillis ())) break;
      rs232.rcvPollAndQueue ();
      rs232.rcvMergeElements ();
      nn = rs232.rcvHasData ();
      // Waits for at least 14 bytes, one more than the request frame, or for a reply starting with
      // '?', whichever comes first.
      if (nn >= cmdframe.length + 1 || rs232.rcvStartsWith ((byte) '?')) break;
      t01 = System.currentTimeMillis ();
      rs232.sleep (t01 - t0 < 100 ? 10 : 25);
      if (pan_status != null) pan_status.tickle ();
    }
    rs232.rcvMergeElements ();
    if (rs232.rcvQueueSize () == 0)
      throw new SerialControlException (-20, 
                                        errorMessage (SerialControlException.mesgNoResponse, new String (cmdframe)));
    byte[] rsp;
    rsp = rs232.rcvQueueElementAt (0);
    logRcv (new String (rsp));
    // A good reply is exactly 14 bytes, starts with "!{" and ends with '}'; any other shape is
    // reported as a nack if it starts with '?' and as a bad response (code -15) otherwise.
    if (rsp.length == cmdframe.length + 1 &&
        rsp[0] == '!'                            &&
        rsp[1] == '{'                            &&
        rsp[rsp.length - 1] == '}') {
      //  We jump out here unless the response is nack'd or unrecognized.
      parm   = (((rsp[7 + 0] & 0xff) << 24) +
                                               ((rsp[7 + 1] & 0xff) << 16) + 
                                               ((rsp[7 + 2] & 0xff) <<  8) +
                                               ((rsp[7 + 3] & 0xff) <<  0));
      return (parm);
    }
    if (rsp[0] == '?')
      throw new SerialControlException (-8, 
                                        errorMessage (SerialControlException.mesgNackBadUse, new String (cmdframe)));
    throw new SerialControlException (-15, 
                                      errorMessage (SerialControlException.mesgBadResponse, new String (cmdframe), new String (rsp)));
  }
  
  //  Query string.
  
  private String queryS (int add, int cmd, int parm) throws SerialControlException {
    // Turns the four data bytes packed by query back into a four-character string, most
    // significant byte first, using the platform default charset.
    int reply;
    reply = query (add, cmd, parm);
    byte[] hirr;
    hirr = new byte [4];
    hirr[0] = (byte) ((reply >> 24) & 0xff);
    hirr[1] = (byte) ((reply >> 16) & 0xff);
    hirr[2] = (byte) ((reply >>  8) & 0xff);
    hirr[3] = (byte) ((reply >>  0) & 0xff);
    return (new String (hirr));
  }

  //  Query numerical value.
  
  private int queryN (int add, int cmd) throws SerialControlException {
    // Shorthand for a read with parameter 0, the form every register read in camDownloadState
    // uses.
    return (queryN (add, cmd, 0));
  }
  
  /**
   * Parses the four reply characters as hexadecimal: a reply of "00ff" yields 255; characters that
   * are not hex become a bad response (code -15).
   */
  private int queryN (int add, int cmd, int parm) throws SerialControlException {
    String strng;
    strng = queryS (add, cmd, parm);
    int val;
    try {
      val = Integer.parseInt (strng, 16);
    } catch (NumberFormatException ee) {
      throw new SerialControlException (-15, 
                                        errorMessage (SerialControlException.mesgBadResponse, "", strng));
    }
    return (val);
  }

  //  Variable length query;  used for serial number.
  
  private String queryVL (int add, int cmd, int parm) throws SerialControlException {
  
    //  Most of the work is setup from xmt-data and reply-examine.

    byte[] cmdframe;
    // Sends a read frame like query's, but the reply carries its own length: two hex digits at
    // offsets 7 and 8 give the number of data characters that follow from offset 9.
    cmdframe = new byte [13];
    cmdframe[ 0] = '{';
    cmdframe[ 1]  = 'r';
    cmdframe[ 2]  = (byte) IntX.toLowerCaseHex (add >> 4);
    cmdframe[ 3]  = (byte) IntX.toLowerCaseHex (add >> 0);
    cmdframe[ 4]  = (byte) IntX.toLowerCaseHex (cmd >> 4);
    cmdframe[ 5]  = (byte) IntX.toLowerCaseHex (cmd >> 0);
    cmdframe[ 6]  = (byte) IntX.toLowerCaseHex (parm   >> 12);
    cmdframe[ 7]  = (byte) IntX.toLowerCaseHex (parm   >> 8);
    cmdframe[ 8]  = (byte) IntX.toLowerCaseHex (parm   >> 4);
    cmdframe[ 9]  = (byte) IntX.toLowerCaseHex (parm   >> 0);
    int chsum;
    chsum = (256 - ((parm   >> 8) & 0xff) - ((parm   >> 0) & 0xff));
    cmdframe[10]  = (byte) IntX.toLowerCaseHex (chsum >> 4);
    cmdframe[11]  = (byte) IntX.toLowerCaseHex (chsum >> 0);
    cmdframe[12] = '}';
    rs232.rcvPollAndQueue ();
    rs232.rcvQueueRemoveAllElements ();
    rs232.xmt (cmdframe);
    logXmt (new String (cmdframe));

    //  Poll/queue/wait for the response.  This loops until
    //  the announced length has been received, or until the
    //  time is up, or until we ID an nack.
    
    boolean       rgf;
    int           nn;
    long          t0;
    long          t01;
    byte[]        rsp;
    rgf    = true;
    t0     = System.currentTimeMillis ();
    while (rgf) {
      // Like query, this loop uses state.timeout.
      if (!(rgf = t0 + state.timeout > System.currentTimeMillis ())) break;
      rs232.rcvPollAndQueue ();
      rs232.rcvMergeElements ();
      // Once 12 bytes are in, the length field is read; for a length of 0x10, the loop waits for 9
      // + 16 + 2 + 1 = 28 bytes before stopping.
      if ((nn = rs232.rcvHasData ()) >= 12) {
        rsp = rs232.rcvQueueElementAt (0);
        if (rsp.length >= 12) {
          try {
            int lng;
            lng = Integer.parseInt (new String (rsp, 7, 2), 16);
            // The wait covers the 9 leading bytes, the data characters, two more characters and
            // the closing '}'.
            if (rs232.rcvHasData () >= 9 + lng + 2 + 1) break;
          } catch (NumberFormatException ee) {
            // Length field not readable yet;  keep polling.
          }
        }
      }
      // A reply starting with '?' ends the wait at once so a nack is not held until the timeout.
      if (rs232.rcvStartsWith ((byte) '?')) break;
      t01 = System.currentTimeMillis ();
      rs232.sleep (t01 - t0 < 100 ? 10 : 25);
      if (pan_status != null) pan_status.tickle ();
    }
    rs232.rcvMergeElements ();
    if (rs232.rcvQueueSize () == 0)
      throw new SerialControlException (-20, 
                                        errorMessage (SerialControlException.mesgNoResponse, new String (cmdframe)));
    rsp = rs232.rcvQueueElementAt (0);
    logRcv (new String (rsp));

    // The empty-reply check keeps the '?' test from reading past the end of a zero-length element.
    if (rsp.length > 0 &&
        rsp[0] == '?')
      throw new SerialControlException (-8, 
                                        errorMessage (SerialControlException.mesgNackBadUse, new String (cmdframe)));
    // A valid reply needs at least 12 bytes, must start with "!{" and end with '}', and must be
    // long enough for its announced length; otherwise code -15 is thrown.
    if (rsp.length >= 12 &&
        rsp[ 0] == '!' &&
        rsp[ 1] == '{' &&
        rsp[rsp.length - 1] == '}') {
      //  We jump out here unless the response is nack'd or unrecognized.
      int lng;
      try {
        lng = Integer.parseInt (new String (rsp, 7, 2), 16);
        // Only the lng characters starting at offset 9 are passed to StringX.parseHexAscii; the
        // trailing characters are not checked.
        if (rsp.length >= 9 + lng + 2 + 1)
          return (StringX.parseHexAscii (new String (rsp, 9, lng)));
      } catch (NumberFormatException ee) {
        // Falls through to the bad-response error below.
      }
    }
    throw new SerialControlException (-15, 
                                      errorMessage (SerialControlException.mesgBadResponse, new String (cmdframe), new String (rsp)));
  }

  //  Miscellaneous.

  public void  setState (IllunisCmvState stte_) {
    // Replaces the control's state with stte and pushes it to the base class; if the two compare
    // equal, nothing is copied or sent.
    IllunisCmvState stte;
    stte = stte_;
    if (state.equals (stte)) return;
    // copy receives stte first and state second, and setCameraState is then given state, not stte.
    stte.copy (stte, state);
    super.setCameraState (state);
  }

  /**
   * Returns a clone rather than state itself, so callers work on their own object.
   */
  public IllunisCmvState   getState () {
    return ((IllunisCmvState) state.clone ());
  }

  /**
   * Returns 85.0 for every argument; the state passed in is not read.
   */
  public double  infoClkRate (IllunisCmvState sstte) {
    return (85.0);
  }

  //  Display data are the components of the CameraControl.
    
  MuiCard         card;
  /**
   * Switches the middle area between an empty panel and the exposure box; setMuiDisable and
   * showAndTell drive it from the current card.
   */
  MuiFlip    flp_panexp;
  
  //  Information passed to the constructor.

  String  cameraModel;

  //  Camera display.

  MuiTextInput    txt_serial;
  /**
   * Each of these widgets is bound to the state field of the same name in the constructor and is
   * read and written by getMuiInput and setMuiInput.
   */
  MuiTextInput    txt_micromajor;
  MuiTextInput    txt_microminor;
  MuiTextInput    txt_fpgamajor;
  MuiTextInput    txt_fpgaminor;
  /**
   * The only widget placed outside the cards; it lives in the exposure box held by flp_panexp.
   */
  MuiNumInput     ni_exposure;
  MuiListInput    lst_clMode;
  MuiListInput    lst_strobePolarity;
  MuiListInput    lst_triggerPolarity;
  MuiListInput    lst_triggerSource;
  MuiListInput    lst_readoutMode;
  MuiListInput    lst_testPattern;
  MuiNumInput     ni_blackClamp;
  MuiOnInput      on_blackClampUse;
  MuiNumInput     ni_digitalGain;
  MuiNumInput     ni_digitalOffset;
  MuiOnInput      on_digitalGOUse;
  MuiNumInput     ni_analogGain;
  MuiListInput    lst_osdDisplay;
  MuiOnInput      on_fixPixel;
  MuiOnInput      on_fixColumn;
  MuiOnInput      on_fixRow;
  MuiOnInput      on_horzFlip;
  MuiOnInput      on_vertFlip;
  MuiOnInput      on_fixHotPixel;
  MuiNumInput     ni_hotPixelLevel;
}
