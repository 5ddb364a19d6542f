/*
 * Shows a scaled rear-view drawing of the FC1300 with connector, video, lens, power and up/down
 * markers, plus two rotary switches bound to a TakenakaFC1300Settings object. The constructor
 * builds and places the parts, then setSettings pushes the stored positions into the rotaries.
 * When a rotary is turned, muiAction writes the new position back into that same settings object
 * and forwards it to the notifee. setCameraState and getCameraState expose the settings through
 * the CameraControl interface.
 */
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;

//=============================================================================
//  TakenakaFC1300Switches.java
//=============================================================================
//
  class TakenakaFC1300Switches extends Ecap implements MuiInputee,
    CameraControl
  {
  /**
   * Receives muiAction(this, settings, null) after each switch event; when it is null, changes are
   * still stored but not reported.
   */
  MuiInputee notifee;

  EcapRotary10  com_rotary10;
  EcapRotary16  com_rotary16;
  EcapMiniSCSI  com_connector;
  EcapBNC       com_bnc;
  EcapCircle    com_lens;
  EcapCircle    com_power;
  EcapCircle    com_updn;
  /**
   * Held by reference, not copied, so rotary changes land directly in the caller's object; when it
   * is null, the switches have no settings bound.
   */
  TakenakaFC1300Settings settings;

  final int pad = 4;

//=============================================================================
//

  public TakenakaFC1300Switches(MuiInputee notifee, TakenakaFC1300Settings settings)
    {
    super(4);
    this.notifee = notifee;
    this.settings = settings;

    setSize(mmrnd(54), mmrnd(50));

    // The last argument is true only when settings were supplied, so both rotaries get the same
    // flag.
    com_rotary10  = new EcapRotary10(this, "Exposure", 3.5, settings != null);
    com_rotary16   = new EcapRotary16(this, "Mode", 3.5, settings != null);
    com_connector  = new EcapMiniSCSI(this, 36, 4, 270);
    com_bnc        = new EcapBNC(this, 4);
    com_lens       = new EcapCircle(this, 4, 8.5);
    com_power      = new EcapCircle(this, 4, 9);
    com_updn       = new EcapCircle(this, 4, 2);

    swingSetLayout(null);
    swingAdd(com_connector);
    swingAdd(com_rotary10);
    swingAdd(com_lens);
    swingAdd(com_rotary16);
    swingAdd(com_power);
    swingAdd(com_updn);
    swingAdd(com_bnc);

    com_connector.setLocation(  mmrnd(6),   mmrnd(7));
    com_rotary10.setLocation(   mmrnd(9),   mmrnd(17));
    com_rotary16.setLocation(   mmrnd(36),  mmrnd(17));
    com_bnc.setLocation(        mmrnd(37),  mmrnd(33));
    com_lens.setLocation(       mmrnd(23),  mmrnd(24));
    com_power.setLocation(      mmrnd(8),   mmrnd(33));
    com_updn.setLocation(       mmrnd(26),  mmrnd(38));

    // Must run after the rotaries are created, because setSettings calls setSwitch on them.
    setSettings(settings);
    }

//=============================================================================
//
  public void swingPaint(Graphics g)
    {
    g.setFont(new Font("SansSerif", Font.PLAIN, scaledFontSize(10)));
    g.setColor(MuiStyle.foreColor);
    FontMetrics fm = getFontMetrics(g.getFont());

    // outline a close-to-full-scale drawing
    g.drawRect(mmrnd(4),    mmrnd(4),  mmrnd(46),  mmrnd(42));
    // A second rectangle half a unit inside the first gives the outline a doubled border.
    g.drawRect(mmrnd(4.5),  mmrnd(4.5),mmrnd(45),  mmrnd(41));

    // The title's baseline sits one pixel above the outer rectangle's top edge, so the border line
    // does not cross the text.
    g.drawString("FC1300 REAR VIEW", mmrnd(5), mmrnd(4) -1);

    g.setFont(new Font("SansSerif", Font.PLAIN, scaledFontSize(9)));
    fm = getFontMetrics(g.getFont());

    drawCenteredStringAbove(g, fm, "UP",  com_updn);
    drawCenteredStringBelow(g, fm, "DWN", com_updn);

    drawCenteredStringAbove(g, fm, "LENS", com_lens);
    drawCenteredStringBelow(g, fm, "POWER", com_power);
    drawCenteredStringBelow(g, fm, "VIDEO", com_bnc);
    drawCenteredStringBelow(g, fm, "DIGITAL OUT", com_connector);
    drawCenteredStringBelow(g, fm, "EXP.", com_rotary10);
    drawCenteredStringBelow(g, fm, "MODE", com_rotary16);
    }

//=============================================================================
//
  public void setSettings(TakenakaFC1300Settings s)
    {
    settings = s;
    // A null s still replaces the stored settings but leaves the rotaries at their current
    // positions.
    if(s == null) return;
    com_rotary10.setSwitch( s.exposure);
    com_rotary16.setSwitch( s.mode);
    }

  public TakenakaFC1300Settings getSettings() { return settings; }

//#############################################################################
//                              [ MUI ACTIONS ]
//=============================================================================
// Copies the changed switch into the settings and notifies the listener
  public void muiAction(Object source, Object p1, Object p2)
    {
    // Without bound settings, switch events are dropped and the notifee is not called.
    if(settings == null) return;

    // Each rotary updates only its own field; an event from any other source changes neither field
    // but still reaches the notifee.
    if(source.equals(com_rotary10 )) settings.exposure = com_rotary10.getSwitch();
    if(source.equals(com_rotary16 )) settings.mode = com_rotary16.getSwitch();

    if(notifee != null) notifee.muiAction(this, settings, null);
    }

//#############################################################################
//                              [ CAM CONTROL ]

  public void setCameraState(CameraState s)   { setSettings((TakenakaFC1300Settings)s); }
  /**
   * Returns the bound settings object itself, so the caller sees later switch changes without
   * calling this again.
   */
  public CameraState getCameraState()         { return getSettings(); }
  }

/********** end of TakenakaFC1300Switches.java **********/
