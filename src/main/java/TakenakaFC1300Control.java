/*
 * Builds the settings panel for one camera model and translates between its widgets, a shared
 * camera state object and the camera's serial reply and command strings. The constructor creates
 * the widgets, seeds each from the state and lays them out on five tabbed cards, with an exposure
 * box below that is shown only off the Port card. When a widget changes, muiAction copies the
 * widgets into the state. camUploadState then sends only the command groups whose fields differ
 * from the prior state, or all of them when there is no prior. camDownloadState and camDownloadID
 * query the camera and parse its fixed-width hexadecimal replies. The private gain, whiteclip,
 * setup and offset pairs convert between 0-255 camera codes and physical units, and the parsers
 * and uploader share them.
 */
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.OutputStream;

/**<P>A GUI and communications controller for a Takenaka FC1300 camera.
 @see TakenakaFC1300State
 */
class TakenakaFC1300Control extends TakenakaClass1Control {

  /**
   * Five tabbed cards, looked up by name ("Port", "Gain", "Timing", "A-D", "Stat") in showAndTell
   * and setMuiDisable.
   */
  MuiCard card;
  /**
   * Holds two faces: an empty panel (false) and the boxed exposure controls (true).
   */
  MuiFlip flp_panexp;
  MuiListInput lst_shutterMode, lst_shutterRange, lst_framerate, lst_shutterCtrl, lst_gamma;
  MuiNumInput ni_shutterPeriod, ni_gain, ni_whiteclip, ni_setup, ni_offset, ni_ad_top, ni_ad_bot, ni_agc;
  MuiOnInput on_fixedad;

public TakenakaFC1300Control(MuiInputee parent, TakenakaFC1300State state,
    SerialControlParms scp, String configLabel, String communicationsLabel, int flags) {
  super(parent, state, scp, configLabel, communicationsLabel);
  MoiFrases f = new MoiFrases(getClass());
  String idHelpTag = "Identification, as reported by the camera.";
  String statusHelpTag = "Status, as reported by the camera.";
  String manualTag = "See the Takenaka camera's manual for more information.";
  String camNotePrefix = "Adjustment of the camera's operating mode.";

  // The toggle stores the boolean state.fixed_ad as 1 or 0, and getMuiInput turns it back with "!=
  // 0".
  on_fixedad = new MuiOnInput(this, new RefIntVar(state.fixed_ad ? 1 : 0), -1, 1, f, "Preset A/D Reference", true, true, 48);

  lst_shutterMode = new MuiListInput(this, new RefIntVar(state.shutterMode), f, "Shutter Mode", MuiStyle.intWidth, true, 0);
  // Items are keyed by the character codes 'M', 'A' and 'P', held as ints, which are the same
  // codes state.shutterMode, parseRS and camUploadState use.
  lst_shutterMode.addItem(f, "Internal", 'M');
  lst_shutterMode.addItem(f, "Async Reset", 'A');
  lst_shutterMode.addItem(f, "Pulse Width", 'P');
  lst_shutterMode.fixVar();
  lst_shutterMode.setTip(f, camNotePrefix + "  " + manualTag);

  lst_shutterRange = new MuiListInput(this, new RefIntVar(state.shutterRange), f, "Shutter Range", MuiStyle.intWidth, true, 0);
  lst_shutterRange.addItem(f, "High Speed", 'H');
  lst_shutterRange.addItem(f, "Low Speed", 'L');
  lst_shutterRange.fixVar();
  lst_shutterRange.setTip(f, camNotePrefix + "  " + manualTag);

  // These bounds are only a starting point; setMuiConstraints replaces them with limits that
  // follow from the selected shutter range.
  ni_shutterPeriod = new MuiNumInput(this, f, "Shutter/Exposure", null, new RefDblVar(state.shutterPeriod),
    new MoiConstraintDblTime(1.0, 100000.0, 'i', 65536), new MoiStrDblTime(102, 3, MuiStyle.intWidth, 6, 2, 2),
    new MoiIncDecDbl(10.0), MuiStyle.intWidth, -732889088);
  ni_shutterPeriod.setTip(f, camNotePrefix + "  " + manualTag);

  lst_framerate = new MuiListInput(this, new RefIntVar(state.framerate), f, "Frame Rate", MuiStyle.intWidth, true, 0);
  // The item values 24 and 12 are the frame rates themselves, matching what parseRS stores and
  // what camUploadState tests with "== 12".
  lst_framerate.addItem(f, "24 fps", 24);
  lst_framerate.addItem(f, "12 fps", 12);
  lst_framerate.fixVar();
  lst_framerate.setTip(f, camNotePrefix + "  " + manualTag);

  lst_shutterCtrl = new MuiListInput(this, new RefIntVar(state.shutterCtrl), f, "Shutter Ctrl", MuiStyle.intWidth, true, 0);
  lst_shutterCtrl.addItem(f, "RS-232", 0);
  lst_shutterCtrl.addItem(f, "Panel", 1);
  lst_shutterCtrl.fixVar();
  lst_shutterCtrl.setTip(f, camNotePrefix + "  " + manualTag);

  // The 0.8 to 3.8 dB bounds match the end points of the gain code conversion, so any value in
  // range has a camera code.
  ni_gain = new MuiNumInput(this, f, "Gain", null, new RefDblVar(state.gain),
    new MoiConstraintDbl(0.8, 3.8, 'i', 256), new MoiStrDbl(102, 1, MuiStyle.intWidth),
    new MoiIncDecDbl(0.1), MuiStyle.intWidth, -732889088);
  ni_gain.setUnits(f, "dB");
  ni_gain.setTip(f, camNotePrefix + "  " + manualTag);

  // 200 to 1100 mV is the span whiteclip(double) maps onto codes; values below 200 would all
  // collapse to one code.
  ni_whiteclip = new MuiNumInput(this, f, "White Clip", null, new RefDblVar(state.whiteclip),
    new MoiConstraintDbl(200.0, 1100.0), new MoiStrDbl(102, 1, MuiStyle.intWidth),
    new MoiIncDecDbl(20.0), MuiStyle.intWidth, -1069481984);
  ni_whiteclip.setUnits(f, "mV");
  ni_whiteclip.setTip(f, camNotePrefix + "  " + manualTag);

  ni_setup = new MuiNumInput(this, f, "Set Up", null, new RefDblVar(state.setup),
    new MoiConstraintDbl(0.0, 100.0), new MoiStrDbl(102, 1, MuiStyle.intWidth),
    new MoiIncDecDbl(10.0), MuiStyle.intWidth, -1069481984);
  ni_setup.setUnits(f, "mV");
  ni_setup.setTip(f, camNotePrefix + "  " + manualTag);

  // -300 to 650 mV matches the end points offset(double) interpolates between.
  ni_offset = new MuiNumInput(this, f, "Offset", null, new RefDblVar(state.offset),
    new MoiConstraintDbl(-300.0, 650.0, 'i', 256), new MoiStrDbl(102, 1, MuiStyle.intWidth),
    new MoiIncDecDbl(10.0), MuiStyle.intWidth, -732889088);
  ni_offset.setUnits(f, "mV");
  ni_offset.setTip(f, camNotePrefix + "  " + manualTag);

  ni_ad_top = new MuiNumInput(this, f, "A/D Top", null, new RefDblVar(state.ad_top),
    new MoiConstraintDbl(0.0, 255.0), new MoiStrDbl(102, 1, MuiStyle.intWidth),
    new MoiIncDecDbl(10.0), MuiStyle.intWidth, -1069481984);
  ni_ad_top.setUnits(f, "0-255");
  ni_ad_top.setTip(f, camNotePrefix + "  " + manualTag);

  ni_ad_bot = new MuiNumInput(this, f, "A/D Bottom", null, new RefDblVar(state.ad_bot),
    new MoiConstraintDbl(0.0, 255.0), new MoiStrDbl(102, 1, MuiStyle.intWidth),
    new MoiIncDecDbl(10.0), MuiStyle.intWidth, -1069481984);
  ni_ad_bot.setUnits(f, "0-255");
  ni_ad_bot.setTip(f, camNotePrefix + "  " + manualTag);

  lst_gamma = new MuiListInput(this, new RefIntVar(state.gamma), f, "Gamma", MuiStyle.intWidth, true, 0);
  // 100 and 45 are gamma times 100; parseRA and camUploadState map them to the reply and command
  // characters '1' and '0'.
  lst_gamma.addItem(f, "1.00", 100);
  lst_gamma.addItem(f, "0.45", 45);
  lst_gamma.fixVar();
  lst_gamma.setTip(f, camNotePrefix + "  " + manualTag);

  ni_agc = new MuiNumInput(this, f, "AGC", null, new RefDblVar(state.agc),
    new MoiConstraintDbl(0.0, 255.0), new MoiStrDbl(102, 1, MuiStyle.intWidth),
    new MoiIncDecDbl(1.0), MuiStyle.intWidth, -1069481984);
  ni_agc.setUnits(f, "0-255");
  ni_agc.setTip(f, camNotePrefix + "  " + manualTag);

  // Runs after every widget exists and copies their values back into state, so state holds what
  // the widgets settled on after seeding.
  getMuiInput(state, null);

  MuiPanel pan_rs232parms = new MuiPanel(new GridBagLayout());
  AwtX.gridBagAdd(pan_rs232parms, 0, GridBagConstraints.RELATIVE, 1, 1,
    GridBagConstraints.EAST, pck_rs232parm);
  AwtX.gridBagAdd(pan_rs232parms, 0, GridBagConstraints.RELATIVE, 1, 1,
    GridBagConstraints.EAST, lst_ctrlmode);
  AwtX.gridBagAdd(pan_rs232parms, 0, GridBagConstraints.RELATIVE, 1, 1,
    GridBagConstraints.EAST, lst_logging, MuiStyle.getScaledVerticalInsets(50));
  AwtX.gridBagAdd(pan_rs232parms, 0, GridBagConstraints.RELATIVE, 1, 1,
    GridBagConstraints.EAST, btn_exportCommands, MuiStyle.getScaledVerticalInsets(25));

  MuiPanel pan_exposure = new MuiPanel(new GridBagLayout());
  AwtX.gridBagAdd(pan_exposure, 0, GridBagConstraints.RELATIVE, 1, 1,
    GridBagConstraints.EAST, ni_shutterPeriod, new Insets(0, 0, 0, 0));
  AwtX.gridBagAdd(pan_exposure, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST,
    GridBagConstraints.HORIZONTAL, ni_shutterPeriod.getScrollPot(), new Insets(0, 0, 0, 0));

  MuiPanel pan_gainplus = new MuiPanel(new GridBagLayout());
  AwtX.gridBagAdd(pan_gainplus, 0, GridBagConstraints.RELATIVE, 1, 1,
    GridBagConstraints.EAST, ni_gain, new Insets(0, 0, 0, 0));
  AwtX.gridBagAdd(pan_gainplus, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST,
    GridBagConstraints.HORIZONTAL, ni_gain.getScrollPot(), new Insets(0, 0, 0, 0));
  AwtX.gridBagAdd(pan_gainplus, 0, GridBagConstraints.RELATIVE, 1, 1,
    GridBagConstraints.EAST, ni_offset, new Insets(0, 0, 0, 0));
  AwtX.gridBagAdd(pan_gainplus, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST,
    GridBagConstraints.HORIZONTAL, ni_offset.getScrollPot(), new Insets(0, 0, 0, 0));

  MuiPanel pan_shutterCard = new MuiPanel(new GridBagLayout());
  AwtX.gridBagAdd(pan_shutterCard, 0, GridBagConstraints.RELATIVE, 1, 1,
    GridBagConstraints.EAST, lst_shutterMode);
  AwtX.gridBagAdd(pan_shutterCard, 0, GridBagConstraints.RELATIVE, 1, 1,
    GridBagConstraints.EAST, lst_shutterRange);
  AwtX.gridBagAdd(pan_shutterCard, 0, GridBagConstraints.RELATIVE, 1, 1,
    GridBagConstraints.EAST, lst_framerate);

  MuiPanel pan_videoCard = new MuiPanel(new GridBagLayout());
  AwtX.gridBagAdd(pan_videoCard, 0, GridBagConstraints.RELATIVE, 1, 1,
    GridBagConstraints.EAST, lst_gamma);
  AwtX.gridBagAdd(pan_videoCard, 0, GridBagConstraints.RELATIVE, 1, 1,
    GridBagConstraints.EAST, ni_whiteclip);
  AwtX.gridBagAdd(pan_videoCard, 0, GridBagConstraints.RELATIVE, 1, 1,
    GridBagConstraints.EAST, ni_setup);
  AwtX.gridBagAdd(pan_videoCard, 0, GridBagConstraints.RELATIVE, 1, 1,
    GridBagConstraints.EAST, ni_agc);
  AwtX.gridBagAdd(pan_videoCard, 0, GridBagConstraints.RELATIVE, 1, 1,
    GridBagConstraints.EAST, ni_ad_top);
  AwtX.gridBagAdd(pan_videoCard, 0, GridBagConstraints.RELATIVE, 1, 1,
    GridBagConstraints.EAST, ni_ad_bot);
  AwtX.gridBagAdd(pan_videoCard, 0, GridBagConstraints.RELATIVE, 1, 1,
    GridBagConstraints.EAST, on_fixedad);

  MuiPanel pan_statusIDCard = new MuiPanel(new GridBagLayout());
  AwtX.gridBagAdd(pan_statusIDCard, 0, GridBagConstraints.RELATIVE, 1, 1,
    GridBagConstraints.EAST, txt_version);
  // The load and save buttons may not exist, so they are added only when present.
  if (btn_load != null) AwtX.gridBagAdd(pan_statusIDCard, 0, GridBagConstraints.RELATIVE, 1, 1,
    GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_load);
  if (btn_save != null) AwtX.gridBagAdd(pan_statusIDCard, 0, GridBagConstraints.RELATIVE, 1, 1,
    GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_save);

  card = new MuiCard(this, 589824);
  card.addCard(f, "Port", "CamPort", pan_rs232parms, "Communication");
  card.addCard(f, "Gain", "CamGain", pan_gainplus, "Gain & Offset");
  card.addCard(f, "Timing", "CamTiming", pan_shutterCard, "Timing & Strobe");
  card.addCard(f, "A-D", "CamAD", pan_videoCard, "A-D Setup");
  card.addCard(f, "Stat", "CamStat", pan_statusIDCard, "Status");

  flp_panexp = new MuiFlip();
  flp_panexp.addFlip(false, new MuiPanel());
  flp_panexp.addFlip(true, new MuiBox1(f, "Exposure", pan_exposure, 3407872, 0.5));

  swingSetLayout(new BorderLayout());
  swingAdd(BorderLayout.NORTH, card);
  swingAdd(BorderLayout.CENTER, flp_panexp);

  // Bit 0x4000 in flags suppresses the status box along the bottom edge.
  if ((flags & 0x4000) == 0) {
    swingAdd(BorderLayout.SOUTH, new MuiBox1(pan_status, 3407872));
  }

  // Callers that set NOSHOWANDTELL must call showAndTell themselves, or the port stays closed and
  // the enable rules are never applied.
  if ((flags & NOSHOWANDTELL) == 0) showAndTell();
}
  
/**
 * Sets the enable rules, then opens the port. If the port is then usable and the Port card is
 * showing, it moves to the Gain card and reveals the exposure box. Card lookup failures
 * (IllegalArgumentException) are ignored.
 */
public void showAndTell() {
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

/**
 * The flip panel is not one of the cards, so it is snapshotted on its own before the card loop.
 */
protected void harvestCameraSettings(RefString sb, Object[] muiRoots) {
  snapSettings(sb, muiRoots, flp_panexp);
  // Walk the cards until getCardComponent runs out of them.
  try {
    for (int k = 1; ; k += 1) snapSettings(sb, muiRoots, card.getCardComponent(k));
  } catch (IllegalArgumentException e) {}
}

/**
 * Enables each control according to the channel state and the current mode fields, then shows the
 * exposure box unless the Port card is showing.
 */
protected void setMuiDisable(CameraState cstate) {
  TakenakaFC1300State state = (TakenakaFC1300State)cstate;

  boolean open = isChannelOpenOrOffline();
  isChannelOpen();

  ni_agc.setActive(false, open ? 3 : 0);

  // Pulse Width mode ('P') disables the choice of controller. The shutter mode can be changed only
  // under RS-232 control (shutterCtrl 0), and range and period only under RS-232 outside pulse
  // mode.
  lst_shutterCtrl.setActive(open && state.shutterMode != 'P', 0);
  lst_shutterMode.setActive(open && state.shutterCtrl == 0, 0);
  lst_shutterRange.setActive(open && state.shutterCtrl == 0 && state.shutterMode != 'P', 0);
  ni_shutterPeriod.setActive(open && state.shutterCtrl == 0 && state.shutterMode != 'P', 0);
  lst_framerate.setActive(open, 0);
  ni_gain.setActive(open, 0);
  ni_whiteclip.setActive(open, 0);
  ni_setup.setActive(open, 0);
  ni_offset.setActive(open, 0);
  // With the preset A/D reference on, the top and bottom levels are not sent, so their inputs are
  // greyed out.
  ni_ad_top.setActive(open && !state.fixed_ad, 0);
  ni_ad_bot.setActive(open && !state.fixed_ad, 0);
  on_fixedad.setActive(open, 0);
  lst_gamma.setActive(open, 0);

  try {flp_panexp.setFlip(!card.getCurrentCardName().equals("Port"));} catch (IllegalArgumentException e) {}
  super.setMuiDisable(state);
}

/**
 * Copies every widget value into the state, then lets the superclass copy its own fields. The null
 * check lets this run before the widgets are built, and then only the superclass part is copied.
 */
protected void getMuiInput(CameraState cstate, Object src) {
  TakenakaFC1300State state = (TakenakaFC1300State)cstate;
  if (lst_shutterMode != null) {
    state.shutterMode = lst_shutterMode.getTheVar().get();
    state.shutterRange = lst_shutterRange.getTheVar().get();
    state.framerate = lst_framerate.getTheVar().get();
    state.shutterCtrl = lst_shutterCtrl.getTheVar().get();
    state.gamma = lst_gamma.getTheVar().get();
    state.fixed_ad = on_fixedad.getTheVar().get() != 0;
    state.shutterPeriod = ((RefDbl)ni_shutterPeriod.getTheVar()).get();
    state.gain = ((RefDbl)ni_gain.getTheVar()).get();
    state.whiteclip = ((RefDbl)ni_whiteclip.getTheVar()).get();
    state.setup = ((RefDbl)ni_setup.getTheVar()).get();
    state.offset = ((RefDbl)ni_offset.getTheVar()).get();
    state.ad_top = ((RefDbl)ni_ad_top.getTheVar()).get();
    state.ad_bot = ((RefDbl)ni_ad_bot.getTheVar()).get();
    state.agc = ((RefDbl)ni_agc.getTheVar()).get();
  }
  super.getMuiInput(state, src);
}

/**
 * The reverse of getMuiInput: pushes state values into the widgets, the boolean fixed_ad as 1 or
 * 0.
 */
protected void setMuiInput(CameraState cstate) {
  TakenakaFC1300State state = (TakenakaFC1300State)cstate;
  lst_shutterMode.updateVar(state.shutterMode);
  lst_shutterRange.updateVar(state.shutterRange);
  lst_framerate.updateVar(state.framerate);
  lst_shutterCtrl.updateVar(state.shutterCtrl);
  lst_gamma.updateVar(state.gamma);
  ni_shutterPeriod.updateVar(state.shutterPeriod);
  ni_gain.updateVar(state.gain);
  ni_whiteclip.updateVar(state.whiteclip);
  ni_setup.updateVar(state.setup);
  ni_offset.updateVar(state.offset);
  ni_ad_top.updateVar(state.ad_top);
  ni_ad_bot.updateVar(state.ad_bot);
  ni_agc.updateVar(state.agc);
  on_fixedad.updateVar(state.fixed_ad ? 1 : 0);
  super.setMuiInput(state);
}

protected void setMuiConstraints(Object source, CameraState cstate) {
  TakenakaFC1300State state = (TakenakaFC1300State)cstate;

  // Shutter step per count depends on the speed range.
  double shutterRatio = state.shutterRange == 'H' ? 0.087 : 83.33333333333333;
  // The shutter takes counts from 1 to 2047, so the limits are one step and 2047 steps. For 'H'
  // that is 0.087 to about 178.09; for 'L' it is about 83.33 to about 170583.33. 2048 is passed as
  // the step count.
  ni_shutterPeriod.setConstraintsAndFix(new MoiConstraintDblTime(shutterRatio,
    2047.0 * shutterRatio, 'i', 2048));
  // Clamps the stored period into the new limits, so a value left over from the other range cannot
  // be uploaded out of range.
  state.shutterPeriod = Math.min(2047.0 * shutterRatio, Math.max(shutterRatio, state.shutterPeriod));

  super.setMuiConstraints(source, state);
}

protected void camReset(boolean hard) throws SerialControlException {
  super.camReset(hard);
}

/**
 * Sends up to three command groups, A for video levels, G for gain and A/D and S for shutter
 * timing, each only when one of its fields changed or prior is null.
 */
protected int camUploadState(OutputStream d, CameraState cstate, CameraState cprior) throws SerialControlException {
  TakenakaFC1300State state = (TakenakaFC1300State)cstate, prior = (TakenakaFC1300State)cprior;
  // "A" carries the setup code, then the white clip code, each as two hex digits, then the gamma
  // flag, in the same order parseRA reads them.
  if (prior == null || state.whiteclip != prior.whiteclip ||
      state.setup != prior.setup || state.gamma != prior.gamma)
    send(d, "A"+
    toHex(setup(state.setup), 2)+
    toHex(whiteclip(state.whiteclip), 2)+
    (state.gamma == 100 ? "1" : "0"));	// "0" selects gamma 0.45

  // Changes to the A/D levels count only while the preset reference is off, because the preset
  // sends "00" for both.
  if (prior == null || state.gain != prior.gain || state.fixed_ad != prior.fixed_ad ||
    !state.fixed_ad && (state.ad_top != prior.ad_top || state.ad_bot != prior.ad_bot) ||
    state.offset != prior.offset) {
    // Keep the A/D top reference above the bottom one.
    if (state.ad_top < state.ad_bot) {
      // Swapping writes the corrected order back into state, so the widgets and later comparisons
      // see it too.
      double v = state.ad_top;
      state.ad_top = state.ad_bot;
      state.ad_bot = v;
    }
    // Field order gain, agc, top, bottom, offset matches the five two-digit fields parseRG reads.
    send(d, "G"+
    toHex(gain(state.gain), 2)+
    toHex(agc(state.agc), 2)+
    (state.fixed_ad ? "00" : toHex(ad_top(state.ad_top), 2))+
    (state.fixed_ad ? "00" : toHex(ad_bot(state.ad_bot), 2))+
    toHex(offset(state.offset), 2));
  }

  if (prior == null || state.shutterMode != prior.shutterMode ||
    state.shutterRange != prior.shutterRange ||
    state.framerate != prior.framerate ||
    state.shutterPeriod != prior.shutterPeriod ||
    state.shutterCtrl != prior.shutterCtrl)
    if (state.shutterCtrl == 1) send(d, "S....0000");
    else if (state.shutterMode == 'P') send(d, "SAH"+(state.framerate == 12 ? "N" : "F")+"S9..");
    else {
      // Outside panel control and pulse mode, two S commands go out: first the mode, range and
      // rate with a fixed tail, then the same prefix with the period as a four-hex-digit count.
      send(d, "S"+ctos(state.shutterMode)+ctos(state.shutterRange)+(state.framerate == 12 ? "N" : "F")+"S0..");

      int shutter;
      // The count is the period divided by the step size and truncated. About 8.7 at range 'H'
      // gives about 100 counts, and a quotient just under a whole number drops by one.
      if (state.shutterRange == 'H')
      shutter = (int)(state.shutterPeriod/0.087);
      else
      shutter = (int)(state.shutterPeriod/83.33333333333333);
      send(d, "S"+ctos(state.shutterMode)+ctos(state.shutterRange)+(state.framerate == 12 ? "N" : "F")+
      toHex(shutter, 4));
    }
  return super.camUploadState(d, state, prior);
}

/** Converts a camera gain code (0-255) to dB.
 */
private double gain(int x) {
  // y rescales the code to 0-5 (code 51 gives 1.0). The curve is flat at 0.8 dB up to y 0.4, then
  // interpolated between breakpoints (2.5, 3.0 dB), (2.8, 3.75 dB) and (3.0, 3.8 dB).
  double y = 5*x/255., v;
  if (y <= 0.4) {
    v = 0.8;
  } else if (y <= 2.5) {
    v = MathX.interpolateXtoY(y, 0.4, 2.5, 0.8, 3.);
  } else if (y <= 2.8) {
    v = MathX.interpolateXtoY(y, 2.5, 2.8, 3., 3.75);
  } else {
    v = MathX.interpolateXtoY(y, 2.8, 3., 3.75, 3.8);
  }
  return v;	// dB
}

/**
 * Inverse of gain(int) over the same breakpoints. 0.8 dB or less gives y 0.4, and 255*0.4/5 = 20.4
 * rounds to code 20, which maps back to 0.8 dB.
 */
private int gain(double dBm) {
  double y;
  if (dBm <= 0.8) {
    y = 0.4;
  } else if (dBm <= 3.) {
    y = MathX.interpolateYtoX(dBm, 0.4, 2.5, 0.8, 3.);
  } else if (dBm <= 3.75) {
    y = MathX.interpolateYtoX(dBm, 2.5, 2.8, 3., 3.75);
  } else {
    y = MathX.interpolateYtoX(dBm, 2.8, 3., 3.75, 3.8);
  }
  return IntX.round(255*y/5.);	// 0-255
}

/** Converts a camera white clip code (0-255) to millivolts.
 */
private double whiteclip(int x) {
  double y = 5*x/255., v;
  if (y < 2.5) {
    v = 200.;
  } else {
    v = MathX.interpolateXtoY(y, 2.5, 3.2, 200., 1100.);
  }
  return v;	// mV
}

/**
 * Below 200 mV the code is pinned to y 2.5; 1100 mV gives y 3.2, so 255*3.2/5 = 163.2 rounds to
 * code 163.
 */
private int whiteclip(double mV) {
  double y;
  if (mV < 200.) {
    y = 2.5;
  } else {
    y = MathX.interpolateYtoX(mV, 2.5, 3.2, 200., 1100.);
  }
  return IntX.round(255*y/5.);	// 0-255
}

/** Converts a camera setup code (0-255) to millivolts.
 */
private double setup(int x) {
  double y = 5*x/255., v;
  if (y <= 2.) {
    v = 0.;
  } else {
    v = MathX.interpolateXtoY(y, 2., 3., 0., 100.);
  }
  return v;	// mV
}

/**
 * Exactly 0 mV maps to y 2, code 102; 100 mV maps to y 3, code 153. Codes up to 102 decode to 0
 * mV.
 */
private int setup(double mV) {
  double y;
  if (mV == 0.) {
    y = 2.;
  } else {
    y = MathX.interpolateYtoX(mV, 2., 3., 0., 100.);
  }
  return IntX.round(255*y/5.);	// 0-255
}

/** Converts a camera offset code (0-255) to millivolts.
 */
private double offset(int x) {
	double y = 5*x/255., v;
	v = MathX.interpolateXtoY(y, 0., 3., -300., 650.);
	return v;		// mV
}

/**
 * -300 mV gives code 0 and 650 mV gives y 3, code 153.
 */
private int offset(double mV) {
  double y = MathX.interpolateYtoX(mV, 0.0, 3., -300.0, 650.0);
	return IntX.round(255*y/5.);		// 0-255
}

private double ad_top(int x) {
  return x;
}

/**
 * The A/D levels and AGC use raw codes as their values, so converting only truncates: 12.9 becomes
 * 12.
 */
private int  ad_top(double v) {
  return (int)v;
}

private double ad_bot(int x) {
  return x;
}

private int ad_bot(double v) {
  return (int)v;
}

private double agc(int x) {
  return x;
}

private int agc(double v) {
  return (int)v;
}

/**
 * Parses the RG reply into a copy, so only agc is taken from it and the rest of state is left as
 * it was.
 */
protected void camDownloadID(CameraState cstate) throws SerialControlException {
  TakenakaFC1300State state = (TakenakaFC1300State)cstate;
  try {
    TakenakaFC1300State ids = (TakenakaFC1300State)state.clone();
    parseRG("RG", query("RG"), ids);
    state.agc = ids.agc;
  } catch (SerialControlException e) {throw e;}

  super.camDownloadID(state);
}

/**
 * The order RS, RG, RA fills timing, then gain and A/D, then video levels. Any malformed reply
 * throws, and the superclass download is skipped.
 */
protected void camDownloadState(CameraState cstate) throws SerialControlException {
  TakenakaFC1300State state = (TakenakaFC1300State)cstate;
  try {
    parseRS("RS", query("RS"), state);
    parseRG("RG", query("RG"), state);
    parseRA("RA", query("RA"), state);
  } catch (SerialControlException e) {throw e;}

  super.camDownloadState(state);
}

/**
 * Expects seven characters: mode 'A' or 'M', range 'H' or 'L', rate 'F' (24) or 'N' (12), then
 * either 'I' for panel control, "S9" for pulse mode, or four hex digits of shutter count. For
 * example "MHF0064" gives count 100, times 0.087, about 8.7. Any other shape, or bad hex, falls
 * through to the error.
 */
private void parseRS(String cmdName, String rep, TakenakaFC1300State state) throws SerialControlException {
  try {
    if (rep.length() == 7 && (rep.charAt(0) == 'A' || rep.charAt(0) == 'M')) {
      state.shutterMode = rep.charAt(0);
      if (rep.charAt(1) == 'H' || rep.charAt(1) == 'L') {
        state.shutterRange = rep.charAt(1);
        if (rep.charAt(2) == 'F' || rep.charAt(2) == 'N') {
          state.framerate = rep.charAt(2) == 'F' ? 24 : 12;

          if (rep.charAt(3) == 'I') {
            state.shutterCtrl = 1;
            state.shutterPeriod = 0;
          } else if (rep.charAt(3) == 'S' && rep.charAt(4) == '9') {
            state.shutterMode = 'P';
            state.shutterCtrl = 0;
          } else {
            state.shutterCtrl = 0;
            state.shutterPeriod = 0;
            state.shutterPeriod = Integer.parseInt(rep.substring(3, 7), 16);

            if (state.shutterRange == 'H')
            state.shutterPeriod *= 0.087;
            else
            state.shutterPeriod *= 83.33333333333333;
          }
          return;
        }
      }
    }
  } catch (NumberFormatException e) {}
  throw new SerialControlException(-13, errorMessage(
    SerialControlException.mesgUnknown, cmdName+"="+rep));
}

/**
 * Expects ten hex digits as five two-digit codes: gain, agc, A/D top, A/D bottom, offset. The A/D
 * fields are skipped while the preset reference is on, so their stored values survive.
 */
private void parseRG(String cmdName, String rep, TakenakaFC1300State state) throws SerialControlException {
  try {
    if (rep.length() != 10) 
      throw new SerialControlException(-13, errorMessage(
        SerialControlException.mesgUnknown, cmdName+"="+rep));

    state.gain = gain(Integer.parseInt(rep.substring(0, 2), 16));
    state.agc = agc(Integer.parseInt(rep.substring(2, 4), 16));
    if (!state.fixed_ad) {
      state.ad_top = ad_top(Integer.parseInt(rep.substring(4, 6), 16));
      state.ad_bot = ad_bot(Integer.parseInt(rep.substring(6, 8), 16));
    }
    state.offset = offset(Integer.parseInt(rep.substring(8, 10), 16));
  } catch (NumberFormatException e) {
    throw new SerialControlException(-13, errorMessage(
      SerialControlException.mesgUnknown, cmdName+"="+rep));
  }
}
/**
 * Expects five characters: two hex digits of setup, two of white clip, then '0' (gamma 0.45) or
 * '1' (gamma 1.00). Anything else throws.
 */
private void parseRA(String cmdName, String rep, TakenakaFC1300State state) throws SerialControlException {
  try {
    if (rep.length() == 5) {
      state.setup = setup(Integer.parseInt(rep.substring(0, 2), 16));
      state.whiteclip = whiteclip(Integer.parseInt(rep.substring(2, 4), 16));
      if (rep.charAt(4) == '0' || rep.charAt(4) == '1') {
        state.gamma = rep.charAt(4) == '0' ? 45 : 100;
        return;
      }
    }
  } catch (NumberFormatException e) {}
  throw new SerialControlException(-13, errorMessage(
    SerialControlException.mesgUnknown, cmdName+"="+rep));
}

/**
 * Switching cards only re-runs the enable rules, which shows or hides the exposure box. A change
 * from an input widget is first copied into the state, then handed to the superclass.
 */
public void muiAction(Object from, Object arg, Object any) {
  if (from == card) {
    setMuiDisable(state);
  } else {
    if (from instanceof MuiInput) {
      getMuiInput(from);
    }
    super.muiAction1(from, arg);
  }
}
}
