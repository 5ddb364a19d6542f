/*
 * Draws the camera's rear panel and lets the user set its two 16-position rotary mode switches and
 * the remote DIP switch. It keeps the live settings object the control edits. muiAction writes
 * each switch change into that object and passes it on to the notifee. setCurrentSettings pushes a
 * settings object back into the switches.
 */
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;

///////////////////////////////////////////////////////////////////////////
class HitachiKPF120Switches extends Ecap implements MuiInputee, CameraControl
{
  MuiInputee notifee;

  // ---- The current state settings
  HitachiKPF120Settings settings;

  // ---- The Components
  EcapBNC com_video;
  /**
   * Both rotaries, and the DIP bank below, are built with a last argument that is true only when
   * settings is non-null.
   */
  EcapRotary16 com_mode1;
  EcapRotary16 com_mode2;
  EcapMDR com_50pin;
  EcapHorzDip com_remote;
  EcapCircle com_dcin;
  EcapCircle com_remotec;

  static final int pad = 4;

  String cameraTitle;
  String cameraModel;

  // ---------------------
  // Public Constructor
  // ---------------------
  public HitachiKPF120Switches(
    MuiInputee notifee,
    HitachiKPF120Settings settings,
    String cameraTitle,
    String cameraModel,
    int max_usable_size )
  {
    super( (double)pad );

    this.notifee = notifee;
    this.settings = settings;
    this.cameraTitle = cameraTitle;
    this.cameraModel = cameraModel;

    // ---- The Connectors
    com_video = new EcapBNC( this, 4.0 );
    com_50pin = new EcapMDR( this, 4.0, 50 );

    // ---- The Selector Switches
    com_mode1 = new EcapRotary16( this, "Mode 1", 4.0, settings != null );
    com_mode2 = new EcapRotary16( this, "Mode 2", 4.0, settings != null );

    // ---- The DIP Switches
    String[] dip_styles = { "OFF", "ON" };
    com_remote = new EcapHorzDip( this, "Remote", 4.0, 2, 1, dip_styles,
                                  2.0, 2.0, .5, settings != null );

    com_dcin = new EcapCircle( this, 4.0, 10.0 );
    com_remotec = new EcapCircle( this, 4.0,  8.0 );

    // The panel is 65 units square; the border drawn in swingPaint starts at 4 and is 57 wide,
    // leaving 4 on each side to match pad.
    this.setSize( mmrnd(65), mmrnd(65) );

    swingSetLayout( null ); // absolute positioning

    swingAdd(com_dcin);
    swingAdd(com_video);
    swingAdd(com_remotec);

    swingAdd(com_remote);
    swingAdd(com_mode1);
    swingAdd(com_mode2);
    swingAdd(com_50pin);

    com_video.setLocation  ( mmrnd(27), mmrnd(8) );
    com_50pin.setLocation  ( mmrnd(10), mmrnd(51) );
    com_mode1.setLocation  ( mmrnd(17), mmrnd(33) );
    com_mode2.setLocation  ( mmrnd(37), mmrnd(33) );
    com_remote.setLocation ( mmrnd(6),  mmrnd(23) );
    com_dcin.setLocation   ( mmrnd(7),  mmrnd(8) );
    com_remotec.setLocation( mmrnd(42), mmrnd(8) );

    // Must come after every control exists, because it calls setSwitch and setState on them.
    setCurrentSettings( settings );
  }

  public void swingPaint( Graphics g )
  {
    FontMetrics fm;
  
    g.setFont( new Font( "SansSerif", Font.PLAIN, this.scaledFontSize(10) ) );
    g.setColor( MuiStyle.foreColor );
    fm = this.getFontMetrics( g.getFont() );
  
    // outer border
    g.drawRect( mmrnd(4),mmrnd(4), mmrnd(57),mmrnd(57) );
    // The baseline sits one pixel above the border's top edge, so the title rests just outside the
    // box.
    g.drawString( cameraTitle + " REAR VIEW", mmrnd(4), mmrnd(4)-1 );

    drawCenteredStringAbove( g, fm, "REMOTE 1",    com_remotec );
    drawCenteredStringAbove( g, fm, "DC IN/SYNC",  com_dcin );
    drawCenteredStringAbove( g, fm, "VIDEO OUT",   com_video );
    drawCenteredStringAbove( g, fm, "REMOTE",      com_remote );
    drawCenteredStringAbove( g, fm, "MODE 1",      com_mode1 );
    drawCenteredStringAbove( g, fm, "MODE 2",      com_mode2 );
    drawCenteredStringAbove( g, fm, "D. OUT/REMOTE 2", com_50pin );
  }

  public void muiAction( Object source, Object event, Object obj )
  {
    // With no settings there is nothing to edit or report, so events are dropped.
    if ( settings == null ) return;

    // Only the first element of the DIP state array is stored.
    if ( source.equals( com_remote ) && ( event instanceof int[] ) )
      settings.remote = ((int[])event)[0];

    if ( source.equals( com_mode1 ) )
      settings.mode1 = com_mode1.getSwitch();

    if ( source.equals( com_mode2 ) )
      settings.mode2 = com_mode2.getSwitch();

    // The notifee gets the live settings object, not a clone. It is called for any event from any
    // source once settings is non-null.
    if ( notifee != null )
      notifee.muiAction( this, settings, null );
  }

  public HitachiKPF120Settings getCurrentSettings()
  {
    if ( settings == null ) return null;
    // Returns settings.clone() rather than the field itself.
    return (HitachiKPF120Settings)settings.clone();
  }

  public void setCurrentSettings( HitachiKPF120Settings settings )
  {
    // Keeps the given reference. A null argument leaves the switches showing their previous
    // positions.
    this.settings = settings;
    if ( settings != null )
    {
      com_mode1.setSwitch( settings.mode1 );
      com_mode2.setSwitch( settings.mode2 );
      int[] istate = { settings.remote };
      com_remote.setState( istate );
    }
  }

  public void setCameraState( CameraState state )
  {
    // Any CameraState that is not HitachiKPF120Settings throws ClassCastException here, while null
    // passes the cast and clears the settings.
    setCurrentSettings( (HitachiKPF120Settings)state );
  }

  public CameraState getCameraState()
  {
    return getCurrentSettings();
  }
}
