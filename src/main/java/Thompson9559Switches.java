/*
 * Draws an internal board view with one two-position dip switch and keeps it in step with a
 * Thompson9559Settings object. setCurrentSettings maps the sync code to a switch position, and
 * muiAction maps a new position back and notifies the listener. Without settings, user actions are
 * ignored.
 */
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;

class Thompson9559Switches
extends Ecap
implements MuiInputee, CameraControl {

  MuiInputee           notifee;
  Thompson9559Settings settings;
  EcapHorzDip          com_sync;

  final int pad = 8;

  public Thompson9559Switches(MuiInputee notifee, Thompson9559Settings settings) {
    super(1.0);

    this.notifee = notifee;
    this.settings = settings;

    com_sync = new EcapHorzDip(this, "Sync(S1)", 2, 2, 1, new String[] { "Ext", "Int" }, 10, 5, 0.5, settings != null);

    setSize(mmrnd(236), mmrnd(119));
    swingSetLayout(null);
    swingAdd(com_sync); com_sync.setLocation(mmrnd(98), mmrnd(83));
    setCurrentSettings(settings);
  }

  @Override
    public void muiAction(Object source, Object action, Object data) {
    if (settings == null) return;
    // Position 0 (Ext) stores 0x65 and any other position stores 0x69.
    if (source.equals(com_sync) && action instanceof int[]) { settings.sync = ((int[]) action)[0] == 0 ? 0x65 : 0x69; }
    // Runs after any action while settings exist, even one from another source, and hands over the
    // live settings object rather than a copy.
    if (notifee != null) notifee.muiAction(this, settings, null);
  }

  @Override
    public void swingPaint(Graphics g) {
    g.setFont(new Font("SansSerif", Font.PLAIN, scaledFontSize(10)));
    g.setColor(MuiStyle.foreColor);
    FontMetrics fontMetrics = getFontMetrics(g.getFont());
    g.drawRect(mmrnd(8), mmrnd(8), mmrnd(220), mmrnd(103));
    g.drawString("Thomson TH9559 INTERNAL VIEW", mmrnd(8), mmrnd(8) - 1);
    drawCenteredStringAbove(g, fontMetrics, "SYNC (S1)", com_sync);
    int ypos = 88;
    g.drawString("J2", mmrnd(213), mmrnd(ypos));
    ypos = 38;
    g.drawString("J1", mmrnd(213), mmrnd(ypos));
    g.drawString("J6", mmrnd(88), mmrnd(18));
    g.drawString("P1", mmrnd(103), mmrnd(18));
    g.drawString("J5", mmrnd(118), mmrnd(18));
    g.drawString("L2", mmrnd(133), mmrnd(18));
    g.drawString("L1", mmrnd(148), mmrnd(18));
    g.drawString("J7", mmrnd(168), mmrnd(18));
    g.drawString("L3", mmrnd(188), mmrnd(18));
  }

  public Thompson9559Settings getCurrentSettings() {
    // Returns a clone, so callers cannot change the settings the switch edits.
    if (settings == null) return null; else return (Thompson9559Settings) settings.clone();
  }
  public void                 setCurrentSettings(Thompson9559Settings settings) {
    this.settings = settings;
    if (settings != null) {
      int[] state = new int[1];
      // Any sync value other than 0x65 shows as position 1.
      state[0] = settings.sync == 0x65 ? 0 : 1;
      com_sync.setState(state);
    }
  }

  @Override
    public void setCameraState(CameraState state) { setCurrentSettings((Thompson9559Settings) state); }
  @Override
    public CameraState getCameraState() { return (CameraState) getCurrentSettings(); }
}
