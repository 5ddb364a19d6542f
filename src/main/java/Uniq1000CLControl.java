/*
 * Builds the serial control panel for a camera with four frame-rate settings and two exposure
 * modes, and keeps its widgets, a Uniq1000CLState and the camera in step. The constructor binds
 * each widget to a state field through RefIntVar, lays out the cards, and lets setMuiConstraints
 * pick which of eight shutter lists is shown from the mode and speed. getMuiInput and setMuiInput
 * copy values between widgets and state, setStateConstraints keeps all eight shutter fields near
 * the same exposure time, camUploadState turns changed fields into serial commands, and parseRP
 * reads the 'rp' reply back into state. Shutter times are kept as milliseconds times SHUTTERSCALE
 * and converted to codes 0 to 15 through per-speed tables.
 */
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.KeyEvent;
import java.io.OutputStream;
import java.util.StringTokenizer;

/**
 * Adds reference-voltage, speed and shutter controls to the superclass's port, gain, EEPROM and
 * status controls; widgets such as ni_gain, btn_saveEeprom and pan_status are not declared here
 * and are only placed into panels by this class.
 */
class Uniq1000CLControl extends UniqClass0Control {

  /**
   * Toggle bound to state.vset; while vset is zero, setMuiDisable keeps ni_vref inactive and
   * camUploadState sends no 'bn' command.
   */
  MuiOnInput  on_vset;
  /**
   * Reference value bound to state.vref, uploaded with 'bn' and read back from the hex 'R' item of
   * the rp reply.
   */
  MuiNumInput ni_vref;

  /**
   * Speed code 1 to 4 for 400, 500, 600 and 1000 fps; it selects the active shutter list, the
   * flp_exp key, the 'sc' command digit (speed minus one) and the timing values.
   */
  MuiListInput lst_speed;

  /**
   * Normal-mode shutter lists, one per speed, each storing milliseconds times SHUTTERSCALE;
   * setMuiDisable activates at most one of the eight lists, the one matching both mode and speed.
   */
  MuiListInput lst_NM400shutter;
  MuiListInput lst_NM500shutter;
  MuiListInput lst_NM600shutter;
  MuiListInput lst_NM102shutter;
  /**
   * Async-mode counterparts; the constructor gives them only the codes whose AM table entry is not
   * negative, so each offers 14 of the 16 codes.
   */
  MuiListInput lst_AM400shutter;
  MuiListInput lst_AM500shutter;
  MuiListInput lst_AM600shutter;
  MuiListInput lst_AM102shutter;

  /**
   * Holds the eight single-list shutter panels under keys "NM1" to "AM4"; setMuiConstraints builds
   * the same keys from mode and speed, so the two sets of names must match for the switch to work.
   */
  MuiFlip      flp_exp;

  /**
   * Factor between table milliseconds and the integers kept in state, e.g. 1.100 ms is stored as
   * 1100; the last NM entries are written as x/SHUTTERSCALE so that scaling them back and rounding
   * gives x.
   */
  final int SHUTTERSCALE = 1000;

  // ===========================================================================
  public Uniq1000CLControl (
    MuiInputee svc
  ,       Uniq1000CLState state
  , SerialControlParms parms
  , String rasName
  , String channel
  , SerialControl serialControl
  , int flags
  )
  {
    super (svc, state, parms, rasName, channel, serialControl, flags);
    MoiFrases text = new MoiFrases (this.getClass ());

    String mesg_ident   = "Identification, as reported by the camera.";
    String mesg_status  = "Status, as reported by the camera.";
    String mesg_manual  = "See the Uniq camera's manual for more information.";
    String mesg_mode    = "Adjustment of the camera's operating mode.";

    //  ===== Misc Card Stuff =====
    on_vset =
      new MuiOnInput (this, new RefIntVar (state.vset), -1, 1, text, "Set Vref/Vtop", true, true, KeyEvent.VK_0)
    ;
    // The constraint limits vref to 0 through 4095.
    ni_vref =
      new MuiNumInput (this, text, "Vref", null, new RefIntVar (state.vref)
      , new MoiConstraintLong (0L, 4095L), new MoiStrLong (10), new MoiIncDecLong (1L)
      , MuiStyle.intWidth, -1069481984);
    ;
    ni_vref.setTip (text, mesg_mode + "  " + mesg_manual);

    //  ===== Mode Card Stuff =====

    lst_speed =
      new MuiListInput (this, new RefIntVar (state.speed)
      , text, "Speed", MuiStyle.intWidth, true, Font.PLAIN
    );
    // Item values 1 to 4 are the speed codes used throughout; parseRP recovers them as the hex
    // 'SC' value plus one.
    lst_speed.addItem (text, "400 fps", 1);
    lst_speed.addItem (text, "500 fps", 2);
    lst_speed.addItem (text, "600 fps", 3);
    lst_speed.addItem (text, "1000 fps", 4);
    lst_speed.setTip (text, mesg_mode + "  " + mesg_manual);
    lst_speed.fixVar ();

    lst_NM400shutter =
      new MuiListInput (this, new RefIntVar (state.NM400shutter)
      , text, "Shutter", "400 fps Normal Shutter", MuiStyle.intWidth, true, Font.PLAIN
    );
    // Each of the 16 codes becomes an item labelled with its table time in msec and valued at the
    // scaled integer, e.g. code 5 is labelled from 1.100 and stores 1100.
    for (int zz = 0; zz < 16; zz++) {
      lst_NM400shutter.addItem (text, MuiPeer.doubleToFF (NM400Shutter()[zz], 3) + " msec."
          , codeToNM400Shutter (zz));
    }
    lst_NM400shutter.setTip (text, mesg_mode + "  " + mesg_manual);
    lst_NM400shutter.fixVar ();

    lst_NM500shutter =
      new MuiListInput (this, new RefIntVar (state.NM500shutter)
      , text, "Shutter", "500 fps Normal Shutter", MuiStyle.intWidth, true, Font.PLAIN
    );
    for (int zz = 0; zz < 16; zz++) {
      lst_NM500shutter.addItem (text, MuiPeer.doubleToFF (NM500Shutter()[zz], 3) + " msec."
          , codeToNM500Shutter (zz));
    }
    lst_NM500shutter.setTip (text, mesg_mode + "  " + mesg_manual);
    lst_NM500shutter.fixVar ();

    lst_NM600shutter =
      new MuiListInput (this, new RefIntVar (state.NM600shutter)
      , text, "Shutter", "600 fps Normal Shutter", MuiStyle.intWidth, true, Font.PLAIN
    );
    for (int zz = 0; zz < 16; zz++) {
      lst_NM600shutter.addItem (text, MuiPeer.doubleToFF (NM600Shutter()[zz], 3) + " msec."
          , codeToNM600Shutter (zz));
    }
    lst_NM600shutter.setTip (text, mesg_mode + "  " + mesg_manual);
    lst_NM600shutter.fixVar ();

    lst_NM102shutter =
      new MuiListInput (this, new RefIntVar (state.NM102shutter)
      , text, "Shutter", "1000 fps Normal Shutter", MuiStyle.intWidth, true, Font.PLAIN
    );
    for (int zz = 0; zz < 16; zz++) {
      lst_NM102shutter.addItem (text, MuiPeer.doubleToFF (NM102Shutter()[zz], 3) + " msec."
          , codeToNM102Shutter (zz));
    }
    lst_NM102shutter.setTip (text, mesg_mode + "  " + mesg_manual);
    lst_NM102shutter.fixVar ();

    lst_AM400shutter =
      new MuiListInput (this, new RefIntVar (state.AM400shutter)
      , text, "Shutter", "400 fps Async Shutter", MuiStyle.intWidth, true, Font.PLAIN
    );
    // Codes 0 and 15 hold negative entries in every AM table, so only codes 1 to 14 are listed;
    // async code 15 is reached through mode 'p' instead.
    for (int zz = 0; zz < 16; zz++) {
      if (AM400Shutter()[zz] >= 0.0) {
        lst_AM400shutter.addItem (text, MuiPeer.doubleToFF (AM400Shutter()[zz], 3) + " msec."
          , codeToAM400Shutter (zz));
      }
    }
    lst_AM400shutter.setTip (text, mesg_mode + "  " + mesg_manual);
    lst_AM400shutter.fixVar ();

    lst_AM500shutter =
      new MuiListInput (this, new RefIntVar (state.AM500shutter)
      , text, "Shutter", "500 fps Async Shutter", MuiStyle.intWidth, true, Font.PLAIN
    );
    for (int zz = 0; zz < 16; zz++) {
      if (AM500Shutter()[zz] >= 0.0) {
        lst_AM500shutter.addItem (text, MuiPeer.doubleToFF (AM500Shutter()[zz], 3) + " msec."
          , codeToAM500Shutter (zz));
      }
    }

    lst_AM500shutter.setTip (text, mesg_mode + "  " + mesg_manual);
    lst_AM500shutter.fixVar ();

    lst_AM600shutter =
      new MuiListInput (this, new RefIntVar (state.AM600shutter)
      , text, "Shutter", "600 fps Async Shutter", MuiStyle.intWidth, true, Font.PLAIN
    );
    for (int zz = 0; zz < 16; zz++) {
      if (AM600Shutter()[zz] >= 0.0) {
        lst_AM600shutter.addItem (text, MuiPeer.doubleToFF (AM600Shutter()[zz], 3) + " msec."
          , codeToAM600Shutter (zz));
      }
    }
    lst_AM600shutter.setTip (text, mesg_mode + "  " + mesg_manual);
    lst_AM600shutter.fixVar ();

    lst_AM102shutter =
      new MuiListInput (this, new RefIntVar (state.AM102shutter)
      , text, "Shutter", "1000 fps Async Shutter", MuiStyle.intWidth, true, Font.PLAIN
    );
    for (int zz = 0; zz < 16; zz++) {
      if (AM102Shutter()[zz] >= 0.0) {
        lst_AM102shutter.addItem (text, MuiPeer.doubleToFF (AM102Shutter()[zz], 3) + " msec."
          , codeToAM102Shutter (zz));
      }
    }
    lst_AM102shutter.setTip (text, mesg_mode + "  " + mesg_manual);
    lst_AM102shutter.fixVar ();

    // Copies what the widgets now hold into the state before setMuiDisable reads mode, speed and
    // vset from it to decide which controls are active.
    getMuiInput (state, null);
    setMuiDisable (state);

    //
    //  Now build the panels.
    //

    //  ===== Port Panel =====

    MuiPanel pan_port = new MuiPanel (new GridBagLayout ());
    // Column 0 with a RELATIVE row stacks each control under the previous one, right-aligned.
    AwtX.gridBagAdd (pan_port, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, pck_rs232parm);
    AwtX.gridBagAdd (pan_port, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, lst_ctrlmode);
    AwtX.gridBagAdd (pan_port, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, ni_timeout);
    AwtX.gridBagAdd (pan_port, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, ni_retries);
    AwtX.gridBagAdd (pan_port, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, ni_pause);
    AwtX.gridBagAdd (pan_port, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, ni_throttle);
    AwtX.gridBagAdd (pan_port, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, lst_logging
        , MuiStyle.getScaledVerticalInsets (50));
    AwtX.gridBagAdd (pan_port, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, btn_exportCommands
        , MuiStyle.getScaledVerticalInsets (25));

    //  ===== Mode Panel =====

    MuiPanel pan_mode = new MuiPanel (new GridBagLayout ());
    AwtX.gridBagAdd (pan_mode, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, lst_cammode);
    AwtX.gridBagAdd (pan_mode, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, lst_speed);

    //  ===== Exposure Panels =====

    MuiPanel pan_NM400shutter = new MuiPanel (new GridBagLayout ());
    // Each shutter list sits alone in its own panel so that flp_exp shows exactly one of them at a
    // time.
    AwtX.gridBagAdd (pan_NM400shutter, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, lst_NM400shutter);
    MuiPanel pan_NM500shutter = new MuiPanel (new GridBagLayout ());
    AwtX.gridBagAdd (pan_NM500shutter, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, lst_NM500shutter);
    MuiPanel pan_NM600shutter = new MuiPanel (new GridBagLayout ());
    AwtX.gridBagAdd (pan_NM600shutter, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, lst_NM600shutter);
    MuiPanel pan_NM102shutter = new MuiPanel (new GridBagLayout ());
    AwtX.gridBagAdd (pan_NM102shutter, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, lst_NM102shutter);

    MuiPanel pan_AM400shutter = new MuiPanel (new GridBagLayout ());
    AwtX.gridBagAdd (pan_AM400shutter, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, lst_AM400shutter);
    MuiPanel pan_AM500shutter = new MuiPanel (new GridBagLayout ());
    AwtX.gridBagAdd (pan_AM500shutter, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, lst_AM500shutter);
    MuiPanel pan_AM600shutter = new MuiPanel (new GridBagLayout ());
    AwtX.gridBagAdd (pan_AM600shutter, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, lst_AM600shutter);
    MuiPanel pan_AM102shutter = new MuiPanel (new GridBagLayout ());
    AwtX.gridBagAdd (pan_AM102shutter, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, lst_AM102shutter);

    // Keys are "NM" or "AM" followed by the speed code, the same form setMuiConstraints builds
    // from stt.mode and stt.speed.
    flp_exp = new MuiFlip ();
    flp_exp.addFlip ("NM1", pan_NM400shutter);
    flp_exp.addFlip ("NM2", pan_NM500shutter);
    flp_exp.addFlip ("NM3", pan_NM600shutter);
    flp_exp.addFlip ("NM4", pan_NM102shutter);
    flp_exp.addFlip ("AM1", pan_AM400shutter);
    flp_exp.addFlip ("AM2", pan_AM500shutter);
    flp_exp.addFlip ("AM3", pan_AM600shutter);
    flp_exp.addFlip ("AM4", pan_AM102shutter);

    //  ===== Gain Panel =====


    MuiPanel pan_vgain = new MuiPanel (new GridBagLayout ());
    // The numeric gain field gets horizontal weight 1.0 and its scroll pot fills the row under it
    // with no insets; the raw gain panel below is laid out the same way.
    AwtX.gridBagAdd (pan_vgain, 0, GridBagConstraints.RELATIVE, 1, 1, 1.0, 0.0, GridBagConstraints.EAST, ni_gain);
    AwtX.gridBagAdd (pan_vgain, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL
        , ni_gain.getScrollPot (), new Insets (0, 0, 0, 0));

    MuiPanel pan_rgain = new MuiPanel (new GridBagLayout ());
    AwtX.gridBagAdd (pan_rgain, 0, GridBagConstraints.RELATIVE, 1, 1, 1.0, 0.0, GridBagConstraints.EAST, ni_rawgain);
    AwtX.gridBagAdd (pan_rgain, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL
        , ni_rawgain.getScrollPot (), new Insets (0, 0, 0, 0));
                     
    flp_gain = new MuiFlip ();
    flp_gain.addFlip ('c', pan_vgain);
    flp_gain.addFlip ('r', pan_rgain);
    
    // A one-row GridLayout with any number of columns lines the gain-mode children up side by side
    // under the gain flip.
    dox_gainmode.setLayout (new GridLayout (1, 0));

    MuiPanel pan_gain = new MuiPanel (new GridBagLayout ());
    
    AwtX.gridBagAdd (pan_gain, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST
        , GridBagConstraints.HORIZONTAL, flp_gain);
        
    AwtX.gridBagAdd (pan_gain, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, dox_gainmode);
    
    //  ===== Misc Panel =====

    MuiPanel pan_misc = new MuiPanel (new GridBagLayout ());
    AwtX.gridBagAdd (pan_misc, 0, GridBagConstraints.RELATIVE, 2, 1, GridBagConstraints.EAST, on_vset);
    AwtX.gridBagAdd (pan_misc, 0, GridBagConstraints.RELATIVE, 2, 1, GridBagConstraints.EAST, ni_vref);
    // Only the first camera-preset button is placed; the save and load buttons are added only when
    // the superclass created them.
    AwtX.gridBagAdd (pan_misc, 0, GridBagConstraints.RELATIVE, 2, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_camPresets[0], MuiStyle.getScaledVerticalInsets (50));
    if (btn_save != null) AwtX.gridBagAdd (pan_misc, 0, GridBagConstraints.RELATIVE, 2, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_save);
    if (btn_load != null) AwtX.gridBagAdd (pan_misc, 0, GridBagConstraints.RELATIVE, 2, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_load);

    //  ===== Buttons Panel =====

    MuiPanel pan_buttons = new MuiPanel (new GridBagLayout ());
    // The four load buttons go in column 2 and the four save buttons in column 0, each on a new
    // row, with the enable toggle spanning four columns below them.
    AwtX.gridBagAdd (pan_buttons, 2, GridBagConstraints.RELATIVE, 2, 1, GridBagConstraints.EAST, GridBagConstraints.NONE, btn_loadEeprom[0]);
    AwtX.gridBagAdd (pan_buttons, 2, GridBagConstraints.RELATIVE, 2, 1, GridBagConstraints.EAST, GridBagConstraints.NONE, btn_loadEeprom[1]);
    AwtX.gridBagAdd (pan_buttons, 2, GridBagConstraints.RELATIVE, 2, 1, GridBagConstraints.EAST, GridBagConstraints.NONE, btn_loadEeprom[2]);
    AwtX.gridBagAdd (pan_buttons, 2, GridBagConstraints.RELATIVE, 2, 1, GridBagConstraints.EAST, GridBagConstraints.NONE, btn_loadEeprom[3]);
    AwtX.gridBagAdd (pan_buttons, 0, GridBagConstraints.RELATIVE, 2, 1, GridBagConstraints.EAST, GridBagConstraints.NONE, btn_saveEeprom[0]);
    AwtX.gridBagAdd (pan_buttons, 0, GridBagConstraints.RELATIVE, 2, 1, GridBagConstraints.EAST, GridBagConstraints.NONE, btn_saveEeprom[1]);
    AwtX.gridBagAdd (pan_buttons, 0, GridBagConstraints.RELATIVE, 2, 1, GridBagConstraints.EAST, GridBagConstraints.NONE, btn_saveEeprom[2]);
    AwtX.gridBagAdd (pan_buttons, 0, GridBagConstraints.RELATIVE, 2, 1, GridBagConstraints.EAST, GridBagConstraints.NONE, btn_saveEeprom[3]);
    AwtX.gridBagAdd (pan_buttons, 0, GridBagConstraints.RELATIVE, 4, 1, GridBagConstraints.WEST, GridBagConstraints.NONE, on_saveEepromEnable);

    //  ===== Card =====

    card = new MuiCard (this, 589824);
    // showAndTell and setMuiDisable compare getCurrentCardName with "Port", so that card name must
    // stay in step with those checks.
    card.addCard (text, "Port", "CamPort", pan_port, "Communication");
    card.addCard (text, "Gain", "CamGain", pan_gain, "Gain");
    card.addCard (text, "Mode", "CamMode", pan_mode, "Timing & Mode");
    card.addCard (text, "EEPROM", "CamEEPROM", pan_buttons, "EEPROM");
    card.addCard (text, "Misc", "CamMisc", pan_misc, "Miscellaneous");

    //  ===== Container =====

    flp_panexp = new MuiFlip ();
    flp_panexp.addFlip (false, new MuiPanel ());
    flp_panexp.addFlip (true, new MuiBox1 (text, "Exposure", flp_exp
        , 3407872, 0.5));

    // Cards go at the top, the exposure box in the middle and the status box at the bottom.
    swingSetLayout (new BorderLayout ());
    swingAdd (BorderLayout.NORTH, card);
    swingAdd (BorderLayout.CENTER, flp_panexp);
    swingAdd (BorderLayout.SOUTH, new MuiBox1 (pan_status, 3407872));

    // Runs once with changed set to null so flp_exp already shows the panel for the initial mode
    // and speed.
    setMuiConstraints (null, state);
    // When bit 0x2000 of flags is set, showAndTell is skipped.
    if ((flags & NOSHOWANDTELL) == 0) showAndTell ();
  }

// ===========================================================================
  @Override
  public void showAndTell () {
    // Sets enabling from the current state, opens the port, then, if the channel is now open or
    // offline and the Port card is in front, moves to the Gain card and shows the exposure box; an
    // IllegalArgumentException from the card calls is ignored, leaving the card as it is.
    setMuiDisable (state);
    rs232open (true);
    try {
      if (isChannelOpenOrOffline () && card.getCurrentCardName ().equals ("Port")) {
        card.setCard ("Gain");
        flp_panexp.setFlip (true);
      }
    } catch (IllegalArgumentException ignore) {}
  }
  /***********************************************************************/
  @Override
  protected void harvestCameraSettings (RefString ret, Object[] arg) {
    Component[] ignoredTips = new Component[] {on_saveEepromEnable};
    // on_saveEepromEnable goes to snapSettings in the ignore array; the exposure flip is snapped
    // before any card, so its settings come first in ret.
    snapSettings (ret, arg, flp_panexp, ignoredTips);
    // The loop has no bound of its own; the IllegalArgumentException caught below is its only
    // exit, so any other exception from snapSettings leaves the method.
    try {
      // walk the cards until getCardComponent runs out of them
      for (int z = 1; true; z++) {
        snapSettings (ret, arg, card.getCardComponent (z), ignoredTips);
      }
    } catch (java.lang.IllegalArgumentException ignore) {}
  }

  // ===========================================================================
/* ********** MUI_DISABLE_CTRL FUNCTIONS ********** */

// ===========================================================================
  @Override
  protected void setMuiDisable (CameraState state) {
    Uniq1000CLState stt = (Uniq1000CLState) state;
    // isgood0, open or offline, is the condition for editing every control set up by this class.
    boolean isgood0 = isChannelOpenOrOffline ();
    boolean isgood1 = isChannelOpen ();

    if (on_vset != null) on_vset.setActive (isgood0, 0);
    // The reference field is editable only when vset is nonzero, the same condition under which
    // camUploadState sends 'bn'.
    if (ni_vref != null) ni_vref.setActive ((isgood0 && stt.vset != 0), 0);

    // Example: mode 'a' with speed 2 enables only lst_AM500shutter; mode 'p', or a speed outside 1
    // to 4, enables none of the eight lists.
    if (lst_NM400shutter != null) lst_NM400shutter.setActive (
        (isgood0 && (stt.mode == 'n') && (stt.speed == 1)), 0);
    if (lst_NM500shutter != null) lst_NM500shutter.setActive (
        (isgood0 && (stt.mode == 'n') && (stt.speed == 2)), 0);
    if (lst_NM600shutter != null) lst_NM600shutter.setActive (
        (isgood0 && (stt.mode == 'n') && (stt.speed == 3)), 0);
    if (lst_NM102shutter != null) lst_NM102shutter.setActive (
        (isgood0 && (stt.mode == 'n') && (stt.speed == 4)), 0);
    if (lst_AM400shutter != null) lst_AM400shutter.setActive (
        (isgood0 && (stt.mode == 'a') && (stt.speed == 1)), 0);
    if (lst_AM500shutter != null) lst_AM500shutter.setActive (
        (isgood0 && (stt.mode == 'a') && (stt.speed == 2)), 0);
    if (lst_AM600shutter != null) lst_AM600shutter.setActive (
        (isgood0 && (stt.mode == 'a') && (stt.speed == 3)), 0);
    if (lst_AM102shutter != null) lst_AM102shutter.setActive (
        (isgood0 && (stt.mode == 'a') && (stt.speed == 4)), 0);
    if (lst_speed != null) lst_speed.setActive (isgood0, 0);

    try {
      // Shows the exposure box on every card but Port; an IllegalArgumentException from the card
      // lookup leaves it as it was.
      if (flp_panexp != null) flp_panexp.setFlip (!card.getCurrentCardName ().equals ("Port"));
    } catch (IllegalArgumentException ignore) {}
    // The superclass runs last and handles the controls it owns.
    super.setMuiDisable (stt);
  }

  // ===========================================================================
/* ********** GET_MUI_INPUT FUNCTIONS ********** */

// ===========================================================================
  @Override
  protected void getMuiInput (CameraState state, Object changed) {
    Uniq1000CLState stt = (Uniq1000CLState) state;

    // Copies each widget's bound value into the state; the vref widget's variable is cast to
    // RefInt to read it.
    if (on_vset != null) stt.vset = on_vset.getTheVar ().get ();
    if (ni_vref != null) stt.vref = ((RefInt) ni_vref.getTheVar ()).get ();

    if (lst_NM400shutter != null) stt.NM400shutter = lst_NM400shutter.getTheVar ().get ();
    if (lst_NM500shutter != null) stt.NM500shutter = lst_NM500shutter.getTheVar ().get ();
    if (lst_NM600shutter != null) stt.NM600shutter = lst_NM600shutter.getTheVar ().get ();
    if (lst_NM102shutter != null) stt.NM102shutter = lst_NM102shutter.getTheVar ().get ();
    if (lst_AM400shutter != null) stt.AM400shutter = lst_AM400shutter.getTheVar ().get ();
    if (lst_AM500shutter != null) stt.AM500shutter = lst_AM500shutter.getTheVar ().get ();
    if (lst_AM600shutter != null) stt.AM600shutter = lst_AM600shutter.getTheVar ().get ();
    if (lst_AM102shutter != null) stt.AM102shutter = lst_AM102shutter.getTheVar ().get ();

    if (lst_speed != null) stt.speed = lst_speed.getTheVar ().get ();

    super.getMuiInput (state, changed);
  }

  // ===========================================================================
/* ********** SET_MUI_INPUT FUNCTIONS ********** */

// ===========================================================================
  @Override
  protected void setMuiInput (CameraState state) {
    Uniq1000CLState stt = (Uniq1000CLState) state;

    // The reverse of getMuiInput: each field in state is pushed into its widget, then the
    // superclass updates its own widgets.
    if (on_vset != null) on_vset.updateVar (stt.vset);
    if (ni_vref != null) ni_vref.updateVar (stt.vref);

    if (lst_NM400shutter != null) lst_NM400shutter.updateVar (stt.NM400shutter);
    if (lst_NM500shutter != null) lst_NM500shutter.updateVar (stt.NM500shutter);
    if (lst_NM600shutter != null) lst_NM600shutter.updateVar (stt.NM600shutter);
    if (lst_NM102shutter != null) lst_NM102shutter.updateVar (stt.NM102shutter);
    if (lst_AM400shutter != null) lst_AM400shutter.updateVar (stt.AM400shutter);
    if (lst_AM500shutter != null) lst_AM500shutter.updateVar (stt.AM500shutter);
    if (lst_AM600shutter != null) lst_AM600shutter.updateVar (stt.AM600shutter);
    if (lst_AM102shutter != null) lst_AM102shutter.updateVar (stt.AM102shutter);

    if (lst_speed != null) lst_speed.updateVar (stt.speed);

    super.setMuiInput (state);
  }

  // ===========================================================================
/* ********** SET_MUI_CONSTRAINTS FUNCTIONS ********** */

// ===========================================================================
  @Override
  protected void setMuiConstraints (Object changed, CameraState state){
    Uniq1000CLState stt = (Uniq1000CLState) state;
    // The superclass runs first; then mode 'n' with speed 3 gives the key "NM3", while any other
    // mode, such as 'p', leaves flp_exp showing whatever it showed before.
    super.setMuiConstraints (changed, stt);
    String flipName;

    if (flp_exp != null) {
      flipName = null;
      if (stt.mode == 'n') flipName = "NM";
      if (stt.mode == 'a') flipName = "AM";

      if (flipName != null) {
        // The speed is appended as a decimal int; the trailing empty string changes nothing.
        flipName = flipName + stt.speed + "";
        flp_exp.setFlip (flipName);
      }
    }
  }

  // ===========================================================================
/* ********** SET_STATE_CONSTRAINTS FUNCTIONS ********** */

// ===========================================================================
  @Override
  protected void setStateConstraints (Object changed, CameraState state) {
    Uniq1000CLState stt = (Uniq1000CLState) state;

    // When one shutter list changes, every other shutter field is set to the entry of its own
    // table nearest in time. Example: NM400 set to 1100 (1.100 ms) gives NM500 code 14, stored as
    // 1112, NM600 code 14, stored as 1100, and AM400 code 1 (124 * 0.01 ms), stored as 1240.
    if (changed == lst_NM400shutter) {
      stt.NM500shutter
        = codeToNM500Shutter (NM500shutterToCode (stt.NM400shutter));
      stt.NM600shutter
        = codeToNM600Shutter (NM600shutterToCode (stt.NM400shutter));
      stt.NM102shutter
        = codeToNM102Shutter (NM102shutterToCode (stt.NM400shutter));

      stt.AM400shutter
        = codeToAM400Shutter (AM400shutterToCode (stt.NM400shutter));
      stt.AM500shutter
        = codeToAM500Shutter (AM500shutterToCode (stt.NM400shutter));
      stt.AM600shutter
        = codeToAM600Shutter (AM600shutterToCode (stt.NM400shutter));
      stt.AM102shutter
        = codeToAM102Shutter (AM102shutterToCode (stt.NM400shutter));
    }
    if (changed == lst_NM500shutter) {
      stt.NM400shutter
        = codeToNM400Shutter (NM400shutterToCode (stt.NM500shutter));
      stt.NM600shutter
        = codeToNM600Shutter (NM600shutterToCode (stt.NM500shutter));
      stt.NM102shutter
        = codeToNM102Shutter (NM102shutterToCode (stt.NM500shutter));

      stt.AM400shutter
        = codeToAM400Shutter (AM400shutterToCode (stt.NM500shutter));
      stt.AM500shutter
        = codeToAM500Shutter (AM500shutterToCode (stt.NM500shutter));
      stt.AM600shutter
        = codeToAM600Shutter (AM600shutterToCode (stt.NM500shutter));
      stt.AM102shutter
        = codeToAM102Shutter (AM102shutterToCode (stt.NM500shutter));
    }
    if (changed == lst_NM600shutter) {
      stt.NM400shutter
        = codeToNM400Shutter (NM400shutterToCode (stt.NM600shutter));
      stt.NM500shutter
        = codeToNM500Shutter (NM500shutterToCode (stt.NM600shutter));
      stt.NM102shutter
        = codeToNM102Shutter (NM102shutterToCode (stt.NM600shutter));

      stt.AM400shutter
        = codeToAM400Shutter (AM400shutterToCode (stt.NM600shutter));
      stt.AM500shutter
        = codeToAM500Shutter (AM500shutterToCode (stt.NM600shutter));
      stt.AM600shutter
        = codeToAM600Shutter (AM600shutterToCode (stt.NM600shutter));
      stt.AM102shutter
        = codeToAM102Shutter (AM102shutterToCode (stt.NM600shutter));
    }
    if (changed == lst_NM102shutter) {
      stt.NM400shutter
        = codeToNM400Shutter (NM400shutterToCode (stt.NM102shutter));
      stt.NM500shutter
        = codeToNM500Shutter (NM500shutterToCode (stt.NM102shutter));
      stt.NM600shutter
        = codeToNM600Shutter (NM600shutterToCode (stt.NM102shutter));

      stt.AM400shutter
        = codeToAM400Shutter (AM400shutterToCode (stt.NM102shutter));
      stt.AM500shutter
        = codeToAM500Shutter (AM500shutterToCode (stt.NM102shutter));
      stt.AM600shutter
        = codeToAM600Shutter (AM600shutterToCode (stt.NM102shutter));
      stt.AM102shutter
        = codeToAM102Shutter (AM102shutterToCode (stt.NM102shutter));
    }

    // Each target is computed straight from the changed value, not from another converted field,
    // so rounding errors do not build up along a chain; the changed field keeps the value its list
    // set.
    if (changed == lst_AM400shutter) {
      stt.NM400shutter
        = codeToNM400Shutter (NM400shutterToCode (stt.AM400shutter));
      stt.NM500shutter
        = codeToNM500Shutter (NM500shutterToCode (stt.AM400shutter));
      stt.NM600shutter
        = codeToNM600Shutter (NM600shutterToCode (stt.AM400shutter));
      stt.NM102shutter
        = codeToNM102Shutter (NM102shutterToCode (stt.AM400shutter));

      stt.AM500shutter
        = codeToAM500Shutter (AM500shutterToCode (stt.AM400shutter));
      stt.AM600shutter
        = codeToAM600Shutter (AM600shutterToCode (stt.AM400shutter));
      stt.AM102shutter
        = codeToAM102Shutter (AM102shutterToCode (stt.AM400shutter));
    }
    if (changed == lst_AM500shutter) {
      stt.NM400shutter
        = codeToNM400Shutter (NM400shutterToCode (stt.AM500shutter));
      stt.NM500shutter
        = codeToNM500Shutter (NM500shutterToCode (stt.AM500shutter));
      stt.NM600shutter
        = codeToNM600Shutter (NM600shutterToCode (stt.AM500shutter));
      stt.NM102shutter
        = codeToNM102Shutter (NM102shutterToCode (stt.AM500shutter));

      stt.AM400shutter
        = codeToAM400Shutter (AM400shutterToCode (stt.AM500shutter));
      stt.AM600shutter
        = codeToAM600Shutter (AM600shutterToCode (stt.AM500shutter));
      stt.AM102shutter
        = codeToAM102Shutter (AM102shutterToCode (stt.AM500shutter));
    }
    if (changed == lst_AM600shutter) {
      stt.NM400shutter
        = codeToNM400Shutter (NM400shutterToCode (stt.AM600shutter));
      stt.NM500shutter
        = codeToNM500Shutter (NM500shutterToCode (stt.AM600shutter));
      stt.NM600shutter
        = codeToNM600Shutter (NM600shutterToCode (stt.AM600shutter));
      stt.NM102shutter
        = codeToNM102Shutter (NM102shutterToCode (stt.AM600shutter));

      stt.AM400shutter
        = codeToAM400Shutter (AM400shutterToCode (stt.AM600shutter));
      stt.AM500shutter
        = codeToAM500Shutter (AM500shutterToCode (stt.AM600shutter));
      stt.AM102shutter
        = codeToAM102Shutter (AM102shutterToCode (stt.AM600shutter));
    }
    if (changed == lst_AM102shutter) {
      stt.NM400shutter
        = codeToNM400Shutter (NM400shutterToCode (stt.AM102shutter));
      stt.NM500shutter
        = codeToNM500Shutter (NM500shutterToCode (stt.AM102shutter));
      stt.NM600shutter
        = codeToNM600Shutter (NM600shutterToCode (stt.AM102shutter));
      stt.NM102shutter
        = codeToNM102Shutter (NM102shutterToCode (stt.AM102shutter));

      stt.AM400shutter
        = codeToAM400Shutter (AM400shutterToCode (stt.AM102shutter));
      stt.AM500shutter
        = codeToAM500Shutter (AM500shutterToCode (stt.AM102shutter));
      stt.AM600shutter
        = codeToAM600Shutter (AM600shutterToCode (stt.AM102shutter));
    }
    
    // The superclass runs after the shutter fields are in step.
    super.setStateConstraints (changed, stt);
  }

  // ===========================================================================
/* ********** SPECIAL FUNCTIONS ********** */

// ===========================================================================
  double[] NM400Shutter () {
    // Shutter time in msec indexed by code 0 to 15, falling from 2.500 at code 0 to 0.006 at code
    // 15; a new array is built on each call.
    return new double[] {
        2.500, 2.425, 1.625, 1.325, 1.175, 1.100, 1.063, 1.013
      , 0.994, 0.981, 0.969, 0.956, 0.950, 0.944, 0.938, 6.000/SHUTTERSCALE
    };
  }
  /***********************************************************************/
  double[] NM500Shutter () {
    return new double[] {
        2.000, 1.768, 1.416, 1.288, 1.224, 1.192, 1.168, 1.152
      , 1.144, 1.136, 1.128, 1.124, 1.120, 1.116, 1.112, 4.000/SHUTTERSCALE
    };
  }
  /***********************************************************************/
  double[] NM600Shutter () {
    return new double[] {
        1.667, 1.425, 1.286, 1.231, 1.197, 1.170, 1.147, 1.136
      , 1.120, 1.117, 1.114, 1.111, 1.107, 1.103, 1.100, 3.000/SHUTTERSCALE
    };
  }
  /***********************************************************************/
  double[] NM102Shutter () {
    // The entries at codes 9 to 12 are not in falling order; shutterToCode checks every entry, so
    // it still finds the nearest one.
    return new double[] {
        1.000, 0.464, 0.432, 0.422, 0.414, 0.408, 0.404, 0.401
      , 0.399, 0.337, 0.338, 0.337, 0.366, 0.335, 0.334, 1.000/SHUTTERSCALE
    };
  }
  /***********************************************************************/
  // Negative entries are not offered as shutter choices.
  double[] AM400Shutter () {
    // Entries are multiples of the step IP, e.g. code 3 is 31 * 0.01 = 0.31 msec, with codes 9 and
    // 10 both 0.03 and codes 11 and 12 both 0.02.
    double IP = 0.01;
    double ap = 2.5;

    return new double[] {
        -2.0,           124 * IP,       62 * IP,        31 * IP
      , 16 * IP,        8 * IP,         6 * IP,         5 * IP
      , 4 * IP,         3 * IP,         3 * IP,         2 * IP
      , 2 * IP,         1 * IP,         1 * IP,         -1
    };
  };
  /***********************************************************************/
  double[] AM500Shutter () {
    // Same multipliers as AM400Shutter with the step returned by infoLinePeriod for speed 2; code
    // 1 is 124 * 0.011349... which is about 1.407 msec, stored as 1407.
    double IP = 0.011349449551696743;
    double ap = 1.9975629731727291;

    return new double[] {
        -2.0,             124 * IP,       62 * IP,        31 * IP
      , 16 * IP,        8 * IP,         6 * IP,         5 * IP
      , 4 * IP,         3 * IP,         3 * IP,         2 * IP
      , 2 * IP,         1 * IP,         1 * IP,         -1
    };
  };
  /***********************************************************************/
  double[] AM600Shutter () {
    // Step equals infoLinePeriod for speed 3; code 1 is about 1.627 msec, stored as 1627.
    double IP = 0.013123359580052493;
    double ap = 1.667695078631823;

    return new double[] {
        -2.0,           124 * IP,       62 * IP,        31 * IP
      , 16 * IP,        8 * IP,         6 * IP,         5 * IP
      , 4 * IP,         3 * IP,         3 * IP,         2 * IP
      , 2 * IP,         1 * IP,         1 * IP,         -1
    };
  };
  /***********************************************************************/
  double[] AM102Shutter () {
    // Step equals infoLinePeriod for speed 4; code 1 is about 1.475 msec, stored as 1475.
    double IP = 0.011899095668729176;
    double ap = 0.9996001599360256;

    return new double[] {
        -2.0,         124 * IP,       62 * IP,        31 * IP
      , 16 * IP,        8 * IP,         6 * IP,         5 * IP
      , 4 * IP,         3 * IP,         3 * IP,         2 * IP
      , 2 * IP,         1 * IP,         1 * IP,         -1
    };
  };
  /***********************************************************************/
  // ===========================================================================
  /* ********** Shutter code translation routines ********** */
  // ===========================================================================
  int codeToNM400Shutter (int code) {
    // Returns the table time times SHUTTERSCALE, rounded with IntX.round, for codes 0 to 15 and 0
    // for any other code; e.g. code 1 gives 2.425 * 1000 = 2425.
    if ((code >= 0) && (code < 16))
        return IntX.round (NM400Shutter()[code] * SHUTTERSCALE);
    else
        return 0;
  }

  int NM400shutterToCode (int shutter) {
    // Maps a stored scaled time back to the code whose table time is nearest.
    return shutterToCode (NM400Shutter(), shutter);
  }

  int codeToNM500Shutter (int code) {
    if ((code >= 0) && (code < 16))
        return IntX.round (NM500Shutter()[code] * SHUTTERSCALE);
    else
        return 0;
  }

  int NM500shutterToCode (int shutter) {
    return shutterToCode (NM500Shutter(), shutter);
  }

  int codeToNM600Shutter (int code) {
    if ((code >= 0) && (code < 16))
        return IntX.round (NM600Shutter()[code] * SHUTTERSCALE);
    else
        return 0;
  }

  int NM600shutterToCode (int shutter) {
    return shutterToCode (NM600Shutter(), shutter);
  }

  int codeToNM102Shutter (int code) {
    if ((code >= 0) && (code < 16))
        return IntX.round (NM102Shutter()[code] * SHUTTERSCALE);
    else
        return 0;
  }

  int NM102shutterToCode (int shutter) {
    return shutterToCode (NM102Shutter(), shutter);
  }

  int codeToAM400Shutter (int code) {
    // Codes 0 and 15 give negative results, -2000 and -1000, because those AM table entries are
    // negative.
    if ((code >= 0) && (code < 16))
        return IntX.round (AM400Shutter()[code] * SHUTTERSCALE);
    else
        return 0;
  }

  int AM400shutterToCode (int shutter) {
    return shutterToCode (AM400Shutter(), shutter);
  }

  int codeToAM500Shutter (int code) {
    if ((code >= 0) && (code < 16))
        return IntX.round (AM500Shutter()[code] * SHUTTERSCALE);
    else
        return 0;
  }

  int AM500shutterToCode (int shutter) {
    return shutterToCode (AM500Shutter(), shutter);
  }

  int codeToAM600Shutter (int code) {
    if ((code >= 0) && (code < 16))
        return IntX.round (AM600Shutter()[code] * SHUTTERSCALE);
    else
        return 0;
  }

  int AM600shutterToCode (int shutter) {
    return shutterToCode (AM600Shutter(), shutter);
  }

  int codeToAM102Shutter (int code) {
    if ((code >= 0) && (code < 16))
        return IntX.round (AM102Shutter()[code] * SHUTTERSCALE);
    else
        return 0;
  }

  int AM102shutterToCode (int shutter) {
    return shutterToCode (AM102Shutter(), shutter);
  }

  int shutterToCode (double[] shutterValues, int dshutter) {
    // Linear scan for the smallest absolute difference; the test is strict, so on a tie the lowest
    // code wins, e.g. 30 (0.030 ms) in AM400 gives code 9, not code 10. An empty array returns
    // code 0.
    int bestCode = 0;
    double bestError = Float.MAX_VALUE;
    // Converts the stored integer back to msec, e.g. 1112 becomes 1.112.
    double dsh = dshutter / (double)SHUTTERSCALE;

    for (int zz = 0; zz < shutterValues.length; zz++) {
      double error = Math.abs (shutterValues[zz] - dsh);
      if (error < bestError) {
        bestError = error;
        bestCode = zz;
      }
    }
    return bestCode;
  }

/* ********** SERIAL COMMUNICATION FUNCTIONS ********** */

  // ===========================================================================
  @Override
  protected int camUploadState (
    OutputStream pout, CameraState state, CameraState base
  ) throws SerialControlException
  {
    Uniq1000CLState stt = (Uniq1000CLState) state;
    Uniq1000CLState bas = (Uniq1000CLState) base;

    // With no base every group is sent; otherwise 'bn' is sent only when vset or vref changed, and
    // then only when vset is nonzero, with vref at width 3.
    if (
      (bas == null) || (stt.vset != bas.vset) || (stt.vref != bas.vref)
    ) if (stt.vset != 0) {
      xmt (pout, "bn", stt.vref, 3);
    }

    // A change to speed, mode or any of the eight shutter fields resends the whole timing group:
    // speed, mode and the shutter code for the current speed.
    if (
      (bas == null) || (stt.speed != bas.speed) || (stt.mode != bas.mode)
      || (stt.NM400shutter != bas.NM400shutter)
      || (stt.NM500shutter != bas.NM500shutter)
      || (stt.NM600shutter != bas.NM600shutter)
      || (stt.NM102shutter != bas.NM102shutter)
      || (stt.AM400shutter != bas.AM400shutter)
      || (stt.AM500shutter != bas.AM500shutter)
      || (stt.AM600shutter != bas.AM600shutter)
      || (stt.AM102shutter != bas.AM102shutter)
    ) {
      // 'sc' carries speed minus one, e.g. speed 4 (1000 fps) sends "sc3"; parseRP adds the one
      // back to the 'SC' value.
      xmt (pout, "sc" + (stt.speed - 1), -1, -1);
      // Only the shutter field for the current speed is sent, as a code from shutterToCode; a
      // speed outside 1 to 4 sends the mode command with no 'sm'.
      if (stt.mode == 'n') {
        xmt (pout, "nm", -1, -1);
        switch (stt.speed) {
          case 1 :
            xmt (pout, "sm", NM400shutterToCode (stt.NM400shutter), 1);
            break;
          case 2 :
            xmt (pout, "sm", NM500shutterToCode (stt.NM500shutter), 1);
            break;
          case 3 :
            xmt (pout, "sm", NM600shutterToCode (stt.NM600shutter), 1);
            break;
          case 4 :
            xmt (pout, "sm", NM102shutterToCode (stt.NM102shutter), 1);
            break;
        }
      }
      if (stt.mode == 'a') {
        xmt (pout, "am", -1, -1);
        switch (stt.speed) {
          case 1 :
            xmt (pout, "sm", AM400shutterToCode (stt.AM400shutter), 1);
            break;
          case 2 :
            xmt (pout, "sm", AM500shutterToCode (stt.AM500shutter), 1);
            break;
          case 3 :
            xmt (pout, "sm", AM600shutterToCode (stt.AM600shutter), 1);
            break;
          case 4 :
            xmt (pout, "sm", AM102shutterToCode (stt.AM102shutter), 1);
            break;
        }
      }
      // Mode 'p' is sent as async mode with shutter code f, the same code that parseRP turns back
      // into mode 'p'.
      if (stt.mode == 'p') {
        xmt (pout, "am", -1, -1);
        xmt (pout, "smf", -1, -1);
      }
    }
    // Returns whatever the superclass upload returns after it sends the commands it owns.
    return super.camUploadState (pout, stt, bas); // continue with the
    // remaining commands.
  }

  //  ===========================================================================
  /**
   * Same as the inherited xmt1, followed by a pause, also when it fails.
   * 
   * @param pout
   *          Where to send output.
   * @param cmd
   *          Command to output.
   * @param arg
   *          An argument of <code>cmd</code>, or -1 for no
   *          argument.
   * @param width
   *          Is <code>arg</code> to be zero-padded to <code>width</code>
   *          digits.
   * @exception SerialControlException
   *              from the inherited xmt1.
   */
  // ===========================================================================
  @Override
  void xmt1 (OutputStream pout, String cmd, int arg, int width)
      throws SerialControlException
  {
    // stupidpause runs on both the success and the SerialControlException path, so a failed
    // command is still followed by the pause; the exception is rethrown unchanged.
    try {
      super.xmt1 (pout, cmd, arg, width);
      stupidpause ();
    } catch (SerialControlException ouch) {
      stupidpause ();
      throw ouch;
    }
  }

  // ===========================================================================
  /**
   * Same as the inherited query, followed by a pause, also when it fails.
   * 
   * @exception SerialControlException
   *              from the inherited query.
   */
  // ===========================================================================
  @Override
  String query () throws SerialControlException {
    String ret;
    // Pauses after the reply exactly as xmt1 does after a command, and rethrows a failure only
    // after the pause.
    try {
      ret = super.query ();
      stupidpause ();
    } catch (SerialControlException ouch) {
      stupidpause ();
      throw ouch;
    }
    return ret;
  }

  //  ===========================================================================
  /**
   * camDownloadState
   */
  // ===========================================================================
  @Override
  protected void camDownloadState (CameraState state)
      throws SerialControlException
  {
    // The cast throws ClassCastException for any state that is not a Uniq1000CLState before the
    // superclass reads it.
    super.camDownloadState ((Uniq1000CLState) state);
  }

  // ===========================================================================
  /**
   * Parse 'rp' query response.
   * 
   * @exception NumberFormatException
   *              unlikely; saved in ErrorLog.
   */
  // ===========================================================================
  @Override
  void parseRP (UniqClass0State state, String rp) {
    Uniq1000CLState stt = (Uniq1000CLState) state;
    // The superclass parses its own items first; this method never sets mode from the reply, so
    // the mode tested in the second loop is whatever super.parseRP or earlier code left in stt.
    super.parseRP (stt, rp);
    try {
      // First pass reads 'R' and 'SC', each followed by a hex token that is consumed with it; e.g.
      // "SC 2" gives speed 3 (600 fps).
      StringTokenizer toks = new StringTokenizer (rp);
      while (toks.hasMoreTokens ()) {
        String word = toks.nextToken ();

        if (word.equals ("R") && toks.hasMoreTokens ()) {
          stt.vref = Integer.parseInt (toks.nextToken (), 16);
        }
        if (word.equals ("SC") && toks.hasMoreTokens ()) {
          stt.speed = Integer.parseInt (toks.nextToken (), 16) + 1;
        }
      }

      //
      //  Now we know mode of operation and sense to look at 'S' item
      //

      toks = new StringTokenizer (rp);
      // A second pass is needed because the speed from 'SC' decides which shutter field an 'S'
      // code goes to, whatever order the items have in the reply.
      while (toks.hasMoreTokens ()) {
        String word = toks.nextToken ();

        if (word.equals ("S") && toks.hasMoreTokens ()) {
          int shutter = Integer.parseInt (toks.nextToken (), 16);
          // In mode 'n' the hex code is stored as its scaled table time; a code above 15 stores 0.
          if (stt.mode == 'n') {
            switch (stt.speed) {
              case 1 :
                stt.NM400shutter = codeToNM400Shutter (shutter);
                break;
              case 2 :
                stt.NM500shutter = codeToNM500Shutter (shutter);
                break;
              case 3 :
                stt.NM600shutter = codeToNM600Shutter (shutter);
                break;
              case 4 :
                stt.NM102shutter = codeToNM102Shutter (shutter);
                break;
            }
          }
          // In mode 'a' code 0x0f means mode 'p'; the new mode makes the next test false, so no
          // async field is written for it, and any later 'S' item in the same reply matches
          // neither branch.
          if (stt.mode == 'a' && shutter == 0x0f) {
            stt.mode = 'p';
          }
          if (stt.mode == 'a' && shutter != 0x0f) {
            switch (stt.speed) {
              case 1 :
                stt.AM400shutter = codeToAM400Shutter (shutter);
                break;
              case 2 :
                stt.AM500shutter = codeToAM500Shutter (shutter);
                break;
              case 3 :
                stt.AM600shutter = codeToAM600Shutter (shutter);
                break;
              case 4 :
                stt.AM102shutter = codeToAM102Shutter (shutter);
                break;
            }
          }
        }
      }

    } catch (NumberFormatException ouch) {
      // A bad hex token ends parsing; items read before it keep their new values, and the error is
      // posted with code -15 instead of being thrown.
      String mesg = errorMessage (SerialControlException.mesgBadResponse, "", rp);
      MuiSystem.theErrorLog.post (this, new SerialControlException
          (-15, mesg));
    }
  }

  // ===========================================================================
/* ********** CALLBACKS ********** */

// ===========================================================================
  @Override
  public void muiAction (Object widget, Object ack, Object data2) {
    // Changing cards only re-evaluates enabling, which also shows or hides the exposure box for
    // the Port card.
    if (widget == card) {
      setMuiDisable (state);
    }
    else {
      // Input widgets first copy their value into state; the inherited muiAction1 then handles the
      // widget.
      if (widget instanceof MuiInput) getMuiInput (widget);
      super.muiAction1 (widget, ack);
    }
  }

  // ===========================================================================
/* ********** TIMING - returns 0 if undefined. ********** */

// ===========================================================================
  static public double infoLinePeriod (Uniq1000CLState stt) {
    // Returns 0 for any speed outside 1 to 4; speeds 1 to 4 return the same numbers used as the
    // step IP in AM400Shutter to AM102Shutter.
    switch (stt.speed) {
      case 1 :
        return 1.00000e-02;
      case 2 :
        return 0.011349449551696743;
      case 3 :
        return 0.013123359580052493;
      case 4 :
        return 0.011899095668729176;
    }
    return 0;
  }
  /***********************************************************************/
  static public double infoFramePeriod (Uniq1000CLState stt) {
    // Speed 1 returns 2.5e-03, which is 1/400 and matches the 400 fps item; speeds 2 to 4 give
    // values close to 1/500, 1/600 and 1/1000, and any other speed returns 0.
    switch (stt.speed) {
      case 1 :
        return 2.5e-03;
      case 2 :
        return 0.001997562973172729;
      case 3 :
        return 0.0016668611337989434;
      case 4 :
        return 0.0009996001599360256;
    }
    return 0;
  }
  /***********************************************************************/
}
