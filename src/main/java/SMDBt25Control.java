import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.io.IOException;
import java.io.OutputStream;

/**
 * GUI controller for Dalsa (SMD) Bt25 (and maybe other?):
 * <ul>
 * <li> 4-card MUICard, for communications options (in addition to line status), image
 * offset, timing modes and other camera info;
 * <li> a flippable panel which shows the Exposure-setting whenever a card other than
 * the port card is shown.
 * </ul>
 * <br>
 * This controller overrides several protected methods to load specific control widgetry
 * from within the visuals (MUIs) and the expected responses from the hardware, when
 * logic cannot be generalized.
 * The class has other class-specific public methods:
 * <ul>
 * <li>{@link #setState(SMDBt25State) setState}
 * <li>{@link #getState() getState}
 * <li>{@link #showAndTell() showAndTell}
 * </ul>
 */

class SMDBt25Control extends CameraControlRS232
  {
/**  panel of interface widgets.  */

  MuiCard card;
  MuiFlip flp_panexp;
/**  interface widgets.  */

  MuiNumInput ni_cameraType;
  MuiNumInput ni_firmwareRev;
  MuiListInput lst_integrateMode;
  MuiListInput lst_syncMode;
  MuiOnInput on_maxFrameRate;
  MuiOnInput on_forceTempLoopOK;
  MuiOnInput on_integrateFlush;
  MuiNumInput ni_integration;
  MuiNumInput ni_pixelOffset;
  MuiNumInput ni_ccdTemp;
  MuiListInput lst_frameRate;
  String cameraModel;
/**
 * Create and layout the controller's display.
 * @param inputee A MUI object which contains (has a parent chain to a top-level object)
 *   a valid resource bundle.
 * @param state One of the several objects that hold the controller state.
 * @param parms The port parameters.
 *   MUST not be <code>null</code>.
 * @param portLabel A label for the port device.
 * @param model A camera model identifier.
 * @param flags If bit 0x2000 is set, then do not show this panel.
 * @see SerialControlException
 * @see #card
 * @see #flp_panexp
 */

public SMDBt25Control (MuiInputee inputee,
                       SMDBt25State state,
                       SerialControlParms parms,
                       String portLabel,
                       String model,
                       int flags)
  {
  super (inputee, state,
         portLabel, parms, 14527, "");
  cameraModel = model;

// override serial control's defaults for serial port values.

  parms.baud = 9600;
  parms.bits = 8;
  parms.parity = 110;
  parms.stopbits = 10;
  parms.flow = 0;
  pck_rs232parm.setParms (parms);

  MoiFrases mf = new MoiFrases (this.getClass());
  String xtipc = "Identification, as reported by the camera.";
  String xtips = "Status, as reported by the camera.";
  String xtips2 = "See the Dalsa (SMD) camera's manual for more information.";
  String xtipp = "Adjustment of the camera's operating mode.";

  ni_cameraType = new MuiNumInput (this, mf,
    "Camera Type", null,
    new RefIntVar (state.cameraType),       // the variable
    null,                                   // thus no MoiConstraint
    new MoiStrLong (0x10),                  // radix
    null,                                   // thus no MoiIncDec
    MuiStyle.intWidth, false, 11);
  ni_firmwareRev = new MuiNumInput (this, mf,
    "Firmware Rev.", null,
    new RefIntVar (state.firmwareRev),       // the variable
    null,                                   // thus no MoiConstraint
    new MoiStrLong (0x10),                  // radix
    null,                                   // thus no MoiIncDec
    MuiStyle.intWidth, false, 11);
  ni_cameraType.setTip (mf, xtipc + "  " + xtips2);
  ni_firmwareRev.setTip (mf, xtipc + "  " + xtips2);
  // Item values 105 and 101 are the same codes the state fields hold and camUploadState tests.
  lst_integrateMode = new MuiListInput (this, new RefIntVar (state.integrateMode),
    mf, "Integration Mode", MuiStyle.intWidth, true, 0);
  lst_integrateMode.addItem (mf, "Internal", 105);
  lst_integrateMode.addItem (mf, "External", 101);
  lst_integrateMode.fixVar();
  lst_integrateMode.setTip (mf, xtipp + "  " + xtips2);
  lst_syncMode = new MuiListInput (this, new RefIntVar (state.syncMode),
    mf, "Sync Mode", MuiStyle.intWidth, true, 0);
  lst_syncMode.addItem (mf, "Free Run", 105);
  lst_syncMode.addItem (mf, "External", 101);
  lst_syncMode.fixVar();
  lst_syncMode.setTip (mf, xtipp + "  " + xtips2);
  on_maxFrameRate = new MuiOnInput (this,
    new RefIntVar (state.maxFrameRate),
    -1, 1, mf,
    "Max Frame Rate", true, true, 48);
  on_maxFrameRate.setTip (mf, xtipp + "  " + xtips2);
  on_forceTempLoopOK = new MuiOnInput (this,
    new RefIntVar (state.forceTempLoopOK),
    -1, 1, mf,
    "Force Temp Loop OK", true, true, 48);
  on_forceTempLoopOK.setTip (mf, xtipp + "  " + xtips2);
  on_integrateFlush = new MuiOnInput (this,
    new RefIntVar (state.integrateFlush),
    -1, 1, mf,
    "Pre-Integrate Flush", true, true, 48);
  on_integrateFlush.setTip (mf, xtipp + "  " + xtips2);
  ni_integration = new MuiNumInput (this, mf,
    "Integration", null,
    new RefDblVar (state.integration),       // the variable
    new MoiConstraintDblTime
      (12.0, 3060.0,
      'i',
      255),
    new MoiStrDblTime (
      102, 3,
      MuiStyle.intWidth,
      6, 2, 2),
    new MoiIncDecDbl (12.0),
    MuiStyle.intWidth,
    -732889088);
  ni_integration.setTip (mf, xtipp + "  " + xtips2);
  ni_pixelOffset = new MuiNumInput (this, mf,
    "Pixel Offset", null,
    new RefIntVar (state.pixelOffset),       // the variable
    new MoiConstraintLong
      (-2047L, 2048L,
      'i',
      4096),
    new MoiStrLong (0xA),                // radix
    new MoiIncDecLong (5L),
    MuiStyle.intWidth,
    -732889088);
  ni_pixelOffset.setTip (mf, xtipp + "  " + xtips2);
  ni_ccdTemp = new MuiNumInput (this, mf,
    "CC Temp.", null,
    new RefDblVar (state.ccdTemp),           // the variable
    new MoiConstraintDbl
      (-40.0, 30.0),
    new MoiStrDbl (
      102, 1,
      MuiStyle.intWidth),
    new MoiIncDecDbl (1.0), // what scale a 1-count increment should be
    MuiStyle.intWidth, -1069481984);
  ni_ccdTemp.setUnits (mf, "\u00B0C");
  ni_ccdTemp.setTip (mf, xtipp + "  " + xtips2);
  lst_frameRate = new MuiListInput (this, new RefIntVar (state.frameRate),
    mf, "Frame Rate", MuiStyle.intWidth, true, 0);
  // Item values are tenths of a frame per second, so 125 is 12.5 fps. They match the keys of the
  // rate table in camUploadState.
  lst_frameRate.addItem (mf, "25 fps", 250);
  lst_frameRate.addItem (mf, "12.5 fps", 125);
  lst_frameRate.addItem (mf, "6 fps", 60);
  lst_frameRate.addItem (mf, "4 fps", 40);
  lst_frameRate.addItem (mf, "2 fps", 20);
  lst_frameRate.addItem (mf, "1 fps", 10);
  lst_frameRate.addItem (mf, "0.5 fps", 5);
  lst_frameRate.fixVar();
  lst_frameRate.setTip (mf, xtipp + "  " + xtips2);
  btn_reset = new MuiButton (this, mf,
    "Reset Camera", MuiStyle.intWidth, 72);
  btn_reset.setTip (mf, xtipp + "  " + xtips2);
  // This must run after every widget above exists, because getMuiInput reads each one. It copies
  // the widget values into state before layout.
  getMuiInput (state, null);               // sync the SMDBt25 state with the widgets.

  MuiPanel panport = new MuiPanel (new GridBagLayout());
  AwtX.gridBagAdd (panport, 0, -1,
    1, 1, GridBagConstraints.EAST, pck_rs232parm);
  AwtX.gridBagAdd (panport, 0, -1,
    1, 1, GridBagConstraints.EAST, lst_ctrlmode);
  AwtX.gridBagAdd (panport, 0, -1,
    1, 1, GridBagConstraints.EAST, lst_logging,
    MuiStyle.getScaledVerticalInsets (50));
  AwtX.gridBagAdd (panport, 0, -1,
    1, 1, GridBagConstraints.EAST, btn_exportCommands,
    MuiStyle.getScaledVerticalInsets (25));

  MuiPanel panint = new MuiPanel (new GridBagLayout());
  AwtX.gridBagAdd (panint, 0, -1,
    1, 1, 1.0, 0.0, GridBagConstraints.EAST, ni_integration);
  AwtX.gridBagAdd (panint, 0, -1,
    1, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
    ni_integration.getScrollPot());

  MuiPanel panoff = new MuiPanel (new GridBagLayout());
  AwtX.gridBagAdd (panoff, 0, -1,
    1, 1, 1.0, 0.0, GridBagConstraints.EAST, ni_pixelOffset);
  AwtX.gridBagAdd (panoff, 0, -1,
    1, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
    ni_pixelOffset.getScrollPot());

  MuiPanel panmod = new MuiPanel (new GridBagLayout());
  AwtX.gridBagAdd (panmod, 0, -1,
    1, 1, GridBagConstraints.EAST, lst_syncMode);
  AwtX.gridBagAdd (panmod, 0, -1,
    1, 1, GridBagConstraints.EAST, lst_frameRate);
  AwtX.gridBagAdd (panmod, 0, -1,
    1, 1, GridBagConstraints.EAST, lst_integrateMode);
  AwtX.gridBagAdd (panmod, 0, -1,
    1, 1, GridBagConstraints.EAST, ni_ccdTemp);
  AwtX.gridBagAdd (panmod, 0, -1,
    1, 1, GridBagConstraints.EAST, on_maxFrameRate);
  AwtX.gridBagAdd (panmod, 0, -1,
    1, 1, GridBagConstraints.EAST, on_forceTempLoopOK);
  AwtX.gridBagAdd (panmod, 0, -1,
    1, 1, GridBagConstraints.EAST, on_integrateFlush);

  MuiPanel pancam = new MuiPanel (new GridBagLayout());
  AwtX.gridBagAdd (pancam, 0, -1,
    1, 1, GridBagConstraints.EAST, ni_cameraType);
  AwtX.gridBagAdd (pancam, 0, -1,
    1, 1, GridBagConstraints.EAST, ni_firmwareRev);
  if (btn_save != null)
    AwtX.gridBagAdd (pancam, 0, -1,
      1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_save);
  if (btn_load != null)
    AwtX.gridBagAdd (pancam, 0, -1,
      1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_load);
  AwtX.gridBagAdd (pancam, 0, -1,
    1, 1, GridBagConstraints.EAST, btn_reset,
    MuiStyle.getScaledVerticalInsets (50));
  card = new MuiCard (this, 589824);
  card.addCard (mf, "Port", "CamPort", panport, "Communication");
  card.addCard (mf, "Offset", "CamOffset", panoff, "Offset");
  card.addCard (mf, "Mode", "CamMode", panmod, "Timing & Mode");
  card.addCard (mf, "Info", "CamInfo", pancam, "Information");

  flp_panexp = new MuiFlip ();
  flp_panexp.addFlip (false, new MuiPanel());
  flp_panexp.addFlip (true, new MuiBox1 (mf, "Exposure", panint,
    3407872, 0.5));
  swingSetLayout (new BorderLayout());
  swingAdd (BorderLayout.NORTH, card);
  swingAdd (BorderLayout.CENTER, flp_panexp);
  swingAdd (BorderLayout.SOUTH, new MuiBox1 (pan_status,
    3407872));
// Bit 0x2000 only skips the initial showAndTell. The panel is still built.
if ((flags & NOSHOWANDTELL) == 0)
  showAndTell();
  }// constructor
/**
 * Display current state of this camera controller in its GUI.
 */

public void showAndTell ()
  {
  // State constraints are applied before the widget constraints and disabling, which read the
  // constrained state.
  setStateConstraints (null, state);
  setMuiConstraints (null, state);
  setMuiDisable (state);
  rs232open (true);
  try {
  // When the channel is usable and the port card is showing, this moves to the Offset card and
  // shows the exposure panel.
  if (isChannelOpenOrOffline())
    if (card.getCurrentCardName().equals ("Port"))
      {
      card.setCard ("Offset");
      flp_panexp.setFlip (true);
      }
    } catch (IllegalArgumentException doubleTrivium) {}
  }// end method showAndTell
/**
 * Accumulate the settings of the exposure panel and of every card
 * after the first (port) card.
 * @see MuiInputee
 */

protected void harvestCameraSettings
  (RefString rs, Object[] params)
  {
  snapSettings (rs, params, flp_panexp);
  // Starts at 1 to skip the port card. The loop ends only when getCardComponent throws
  // IllegalArgumentException past the last card.
  for (int ix = 1; ; ix++)
    try
    {
    snapSettings (rs, params, card.getCardComponent (ix));
    }
    catch (IllegalArgumentException trivium)
      { break; }
  }// end method harvestCameraSettings
/**
 * Given a state object, set interdependencies and other tests between options.
 * @param stin The object to constrain.
 * @see CameraState
 * @see SMDBt25State
 */

protected void setStateConstraints
  (Object source, CameraState stin)
  {
  SMDBt25State state = (SMDBt25State) stin;

// some modes override others.

  if (source == null
   || source.equals (lst_syncMode))
    if (state.syncMode == 105)
      state.integrateMode = 105;
  if (source == null
   || source.equals (lst_integrateMode))
    if (state.integrateMode == 101)
      state.syncMode = 101;

  super.setStateConstraints (source, state);
  }// end method setStateConstraints
/**
 * Given the state object, set constraints, defaults and other logic,
 * upon its MUIs.
 * @see MuiInput
 * @param stin The object to interpret as UI constraints.
 */

protected void setMuiConstraints (Object source, CameraState stin)
  {
  SMDBt25State state = (SMDBt25State) stin;

  super.setMuiConstraints (source, state);
  }// end method setMuiConstraints
/**
 * Disable, and style as such, some UI widgetry according to state variables.
 */

protected void setMuiDisable (CameraState stin)
  {
  SMDBt25State state = (SMDBt25State) stin;
  boolean openOrOffline = isChannelOpenOrOffline(), openOnline = isChannelOpen();
  lst_integrateMode.setActive (openOrOffline, 0);
  // Sync is editable only with internal integration, because external integration pins sync to
  // external.
  lst_syncMode.setActive
    (openOrOffline && state.integrateMode == 105,
     0);
  // The frame-rate list is editable only while max frame rate is off.
  lst_frameRate.setActive
    (openOrOffline && state.maxFrameRate == 0,
     0);
  ni_integration.setActive (openOrOffline, 0);
  ni_pixelOffset.setActive (openOrOffline, 0);
  ni_ccdTemp.setActive (openOrOffline, 0);
  on_maxFrameRate.setActive (openOrOffline, 0);
  on_forceTempLoopOK.setActive (openOrOffline, 0);
  // Camera type and firmware revision are never editable. The second argument only changes their
  // styling while the channel is open or offline.
  ni_cameraType.setActive (false, openOrOffline? 3: 0);
  ni_firmwareRev.setActive (false, openOrOffline? 3: 0);
  on_integrateFlush.setActive (openOrOffline, 0);
  // The exposure panel is hidden while the port card shows and visible on every other card. An
  // IllegalArgumentException here is ignored so that super.setMuiDisable still runs.
  try {
  if (card.getCurrentCardName().equals ("Port"))
      flp_panexp.setFlip (false);
  else
      flp_panexp.setFlip (true);
    } catch (IllegalArgumentException doubleTrivium) {}
  super.setMuiDisable (state);
  }// end method setMuiDisable
/**
 * Modify the state properties according to selected options.
 */

protected void getMuiInput (CameraState stin, Object source)
  {
  SMDBt25State state = (SMDBt25State) stin;
  state.integrateMode = lst_integrateMode.getTheVar().get();
  state.syncMode = lst_syncMode.getTheVar().get();
  state.frameRate = lst_frameRate.getTheVar().get();
  state.maxFrameRate = on_maxFrameRate.getTheVar().get();
  state.forceTempLoopOK = on_forceTempLoopOK.getTheVar().get();
  state.integrateFlush = on_integrateFlush.getTheVar().get();
  state.integration = ((RefDbl) ni_integration.getTheVar()).get();
  state.pixelOffset = ((RefInt) ni_pixelOffset.getTheVar()).get();
  state.ccdTemp = ((RefDbl) ni_ccdTemp.getTheVar()).get();
  super.getMuiInput (state, source);
  }// end method getMuiInput
/**
 * With a camera descriptor to a valid parameter set, change the widget selections.
 */

protected void setMuiInput (CameraState stin)
  {
  SMDBt25State state = (SMDBt25State) stin;
  lst_integrateMode.updateVar (state.integrateMode);
  lst_syncMode.updateVar (state.syncMode);
  lst_frameRate.updateVar (state.frameRate);
  ni_integration.updateVar (state.integration);
  ni_pixelOffset.updateVar (state.pixelOffset);
  ni_ccdTemp.updateVar (state.ccdTemp);
  on_maxFrameRate.updateVar (state.maxFrameRate);
  on_forceTempLoopOK.updateVar (state.forceTempLoopOK);
  ni_cameraType.updateVar (state.cameraType);
  ni_firmwareRev.updateVar (state.firmwareRev);
  on_integrateFlush.updateVar (state.integrateFlush);
  super.setMuiInput (state);
  }// end method setMuiInput
/**
 * Reset the camera. The SMDBt25 has a reset command to play.
 *  @param hard Passed on to the superclass's reset.
 *  @throws SerialControlException when the rs232 does.
 */

protected void camReset (boolean hard)
    throws SerialControlException
  {
  // A single 0x80 byte is sent and logged, followed by a pause before the superclass reset.
  byte[] dat = new byte[1];
  dat[0] = (byte) 0x80;
  rs232.xmt (dat);
  logXmt (dat);
  rs232.sleep (50);
  super.camReset (hard);
  }// end method camReset
/**
 * With a desired state stout and a previous state stin, send the serial commands
 * necessary to transition the displayed camera to the pending stout.
 * @param out The OutputStream to use, or <code>null</code> to use
 *   the current serial control's port.
 * @param stout The desired future state, whose settings will be applied.
 * @param stin The previous state, already applied, for reference.
 * When the previous state is <code>null</code>, each uploadable
 *   property of the stout is sent to the camera.
 * @return The result of the superclass's upload.
 * @throws SerialControlException upon an I/O problem.
 */

protected int camUploadState (OutputStream out,
                              CameraState stout, CameraState stin)
    throws SerialControlException
  {
  // The upload is split into four groups: mode byte, CCD temperature, pixel offset, and
  // integration with frame rate. With no previous state every group is sent. Otherwise a group is
  // sent only when one of its fields differs from the previous state.
  SMDBt25State state = (SMDBt25State) stout;
  SMDBt25State state_previous = (SMDBt25State) stin;

  if (state_previous == null
   || state.syncMode != state_previous.syncMode
   || state.integrateMode != state_previous.integrateMode
   || state.maxFrameRate != state_previous.maxFrameRate
   || state.integrateFlush != state_previous.integrateFlush
   || state.forceTempLoopOK != state_previous.forceTempLoopOK)
    {								// conditional mode byte 0x81.
    byte[] dat = new byte[2];
    dat[0] = (byte) 0x81;
    // Bits match the decode in camDownloadState: 0x01 is external integration, 0x02 external sync,
    // 0x04 max frame rate, 0x08 pre-integrate flush and 0x40 forced temperature loop OK.
    dat[1] = (byte) (
                     ((state.syncMode == 101)? 0x02: 0)
                   | ((state.integrateMode == 101)? 0x01: 0)
                   | ((state.maxFrameRate != 0)? 0x04: 0)
                   | ((state.integrateFlush != 0)? 0x08: 0)
                   | ((state.forceTempLoopOK != 0)? 0x40: 0)
                    );
    send (out, dat);
    }

  if (state_previous == null
   || state.ccdTemp != state_previous.ccdTemp)
    {							// set CCD temp byte 0x86, 0x87.
    byte[] dat = new byte[4];
    // Maps -40..30 °C onto 0..4095. For example, 30 gives 4095 (low nibble 0xF, high byte 0xFF),
    // and 0 gives 2340 = 0x924 (low nibble 0x4, high byte 0x92).
    int ccdTemp = (int) (4095.*(state.ccdTemp + 40.)/70.);
    dat[0] = (byte) 0x86;
    dat[1] = (byte) (ccdTemp & 0x000F);
    dat[2] = (byte) 0x87;
    dat[3] = (byte) (ccdTemp >> 4);
    send (out, dat);
    }
  if (state_previous == null
   || state.pixelOffset != state_previous.pixelOffset)
    {							// set pixel offset byte 0x88, 0x84.
    byte[] dat = new byte[4];
    // Scales by 8/5, truncating toward zero. For example, 100 gives 160 = 0xA0 (low nibble 0x0,
    // high byte 0x0A), and 2048 gives 3276, held at 2047 to stay within the signed 12-bit field.
    // The byte cast keeps only bits 4..11, so negative values go out as 12-bit two's complement.
    int pixelOffset = Math.max (-2048, Math.min (2047, state.pixelOffset * 8 / 5));
    dat[0] = (byte) 0x88;
    dat[1] = (byte) (pixelOffset & 0x000F);
    dat[2] = (byte) 0x84;
    dat[3] = (byte) (pixelOffset >> 4);
    send (out, dat);
    }

  if (state_previous == null
   || state.integration != state_previous.integration
   || state.frameRate != state_previous.frameRate)
    {							// set integration and readout rate 0x82/0x8a.
    byte[] dat = new byte[4];
    dat[0] = (byte) 0x82;
    // One step is 12, and the constraint range 12..3060 gives steps 1..255, which fits one
    // unsigned byte. The default 120 sends 10.
    dat[1] = (byte) IntX.round (state.integration/12.);
    dat[2] = (byte) 0x8A;
    // This mirrors the decode table in camDownloadState. A frameRate not listed here leaves dat[3]
    // at 0, the same byte as 250.
    switch (state.frameRate)
      {
      case 5:   dat[3] = (byte) 0x06; break;
      case 10:  dat[3] = (byte) 0x05; break;
      case 20:  dat[3] = (byte) 0x04; break;
      case 40:  dat[3] = (byte) 0x03; break;
      case 60:  dat[3] = (byte) 0x02; break;
      case 125: dat[3] = (byte) 0x01; break;
      case 250: dat[3] = (byte) 0x00; break;
      }
    send (out, dat);
    }
  return super.camUploadState (out, state, state_previous);
  }// end method camUploadState
/**
 * Write a vector of bytes out to the device.
 * @see #camUploadState
 * @throws SerialControlException when the rs232 does.
 */

private void send (OutputStream out, byte[] dat)
  throws SerialControlException
  {
  // With a stream the bytes are written there and any IOException becomes code -22. Without one
  // they go to the live port and are logged.
  if (out != null)
    try {
    out.write (dat);
    } catch (IOException dispos) {
      throw new SerialControlException (-22,
        errorMessage (SerialControlException.mesgIO, dispos.getMessage()));
      }
  else
    {
    rs232.xmt (dat);
    logXmt (dat);
    }
  }// end method send
/**
 * Ask the camera for hard identification.
 * @param stin The state to hold the identification.
 * @throws SerialControlException when the rs232 does.
 */

protected void camDownloadID (CameraState stin)
    throws SerialControlException
  {
  SMDBt25State state = (SMDBt25State) stin;
  // Clearing first means that if query1 throws, both fields stay 0 rather than keep values from an
  // earlier camera.
  state.cameraType = 0;
  state.firmwareRev = 0;
  state.cameraType = query1 (0xC3);
  // Only the low nibble of the reply is kept as the revision.
  state.firmwareRev = query1 (0xC5) & 0x0F;
  super.camDownloadID (state);
  }// end method camDownloadID
/**
 * Ask the camera for its configuration. Set the state to that response.
 * @param stin The state to hold the values.
 * @throws SerialControlException when the rs232 does.
 * @see #camUploadState
 * @see SerialControlException
 */

protected void camDownloadState (CameraState stin)
    throws SerialControlException
  {
  SMDBt25State state = (SMDBt25State) stin;

  int mode = query1 (0xC1);          // mode byte 1
  int intTime = query1 (0xC2);       // integration time
  int offsetHigh = query1 (0xC4);    // pixel offset, upper bits
  int tempLow = query1 (0xC6);       // ccd temp, lower nibble
  int tempHigh = query1 (0xC7);      // ccd temp, upper bits
  int offsetLow = query1 (0xC8);     // pixel offset, lower nibble
  int rate = query1 (0xCA);          // frame rate
  state.syncMode = (mode & 0x02) != 0? 101: 105;
  state.integrateMode = (mode & 0x01) != 0? 101: 105;
  state.maxFrameRate = (mode & 0x04) != 0? 1: 0;
  state.integrateFlush = (mode & 0x08) != 0? 1: 0;
  state.forceTempLoopOK = (mode & 0x40) != 0? 1: 0;
  state.integration = intTime * 12;
  // Rebuilds the 12-bit count sent by camUploadState. For example, high byte 0x0A with low nibble
  // 0x0 gives 160, and 160 * 5 / 8 = 100.
  int pixelOffset = offsetHigh << 4 | offsetLow & 0x0F;
  if ((offsetHigh & 0x80) != 0) pixelOffset |= 0xFFFFF000;   // sign-extend the 12-bit value
  state.pixelOffset = pixelOffset * 5 / 8;
  // digital sensor temp to 12 bits.
  state.ccdTemp = (tempHigh << 4 | tempLow & 0x0F) / 4095. * 70 - 40;
  // A rate code outside 0..6 leaves state.frameRate unchanged.
  switch (rate)
    {
    case 0: state.frameRate = 250; break;
    case 1: state.frameRate = 125; break;
    case 2: state.frameRate = 60; break;
    case 3: state.frameRate = 40; break;
    case 4: state.frameRate = 20; break;
    case 5: state.frameRate = 10; break;
    case 6: state.frameRate = 5; break;
    }
  super.camDownloadState (state);
    }// end method camDownloadState
/**
 * One byte only, please.
 * @throws SerialControlException only when such cannot be ignored
 */

private int query1 (int what) throws SerialControlException
  {
  try {
  return (query (what));
    } catch (SerialControlException dispos)
    {
    // A no-reply error (-20) and any code at or below -15 propagate. Milder errors are logged and
    // read as 0, so the state gets a zero field instead of aborting.
    if (dispos.code <= -15)
      throw dispos;
    MuiSystem.theErrorLog.post (this, dispos);
    return (0);
    }
  }// end method query1
/**
 * Handshake with the device to send one byte and receive one byte.
 * The reply is polled for up to 50 times, 5ms apart.
 * @param send The value to send
 * @return the value returned as a byte.
 * @throws SerialControlException upon an I/O problem or no reply in time.
 * @see #camDownloadState
 * @see SerialControlException
 */

private int query (int send) throws SerialControlException
  {
  // Stale bytes are discarded first, so an earlier unread byte cannot be taken as the reply to
  // this query.
  rs232.rcvPollAndQueue ();
  rs232.rcvQueueRemoveAllElements ();
  byte[] dat = new byte[1];
  dat[0] = (byte) send;
  rs232.xmt (dat);
  logXmt (dat);
  // Polls at most 50 times with a 5 ms sleep each, about 250 ms, and stops as soon as any reply is
  // queued.
  for (int msecsMax = 50;
       msecsMax-- > 0 && rs232.rcvQueueSize() <= 0;)
    {
    rs232.sleep (5);
    if (pan_status != null)
      pan_status.tickle();
    }
  if (rs232.rcvQueueSize() == 0)
    {
    throw new SerialControlException (-20,
      errorMessage (SerialControlException.mesgNoResponse,
      Integer.toString (send, 0x10)));
    }
  byte[] rcv = rs232.rcvQueueElementAt (0);
  logRcv (rcv);
  rs232.rcvQueueRemoveElementAt (0);
  // The mask returns 0..255 rather than a sign-extended negative byte.
  return ((int) rcv[0] & 0xFF);
  }// end method query
/**
 * Inputs Listener.
 * @param source The actual MuiInput which selected or modifed a property.
 * @see MuiInputee
 * @see MuiInput
 */

public void muiAction (Object source, Object event, Object extra)
  {
  // A card switch only refreshes enabling and the exposure flip. It returns before getMuiInput and
  // muiAction1.
  if (source == card)
    {
    setMuiDisable (state);
    return;
    }
  if (source instanceof MuiInput)
    getMuiInput (source);
  super.muiAction1 (source, event);
  }// end method muiAction
/**
 * Set the state object to the state passed in
 */

public void setState (SMDBt25State newstate)
  {
  if (state.equals (newstate)) return;
  newstate.copy (newstate, state);
  super.setCameraState (newstate);
  }
/**
 * Get a copy of the state object.
 */

public SMDBt25State getState ()
  { return ((SMDBt25State) state.clone()); }
  }// end class SMDBt25Control
