import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;

/** Manually operable camera controls for a Uniq UP600.
*/
class UniqUP600Switches extends Ecap implements MuiInputee,CameraControl
{ MuiInputee notifee;

  UniqUP600Settings settings;

  EcapBNC com_video;		// video output BNC
  EcapVertDip com_mode;		// mode dip switches
  EcapRotary16 com_shutter;	// shutter speed dial
  EcapMiniSCSI com_output;	// digital output connector
  EcapCircle com_power;		// power connector
  EcapCircle com_gain;		// gain dial

  final int pad = 4;		// overall pad in mm
  String cameraTitle;
  String cameraModel;
  
  /** Constructor
  * @param notifee muiAction target
  * @param settings initial settings to display
  * @param cameraTitle title drawn above the panel
  * @param cameraModel camera model
  */
  public UniqUP600Switches(MuiInputee notifee, UniqUP600Settings settings, String cameraTitle, String cameraModel)
  { super(4.0);
    this.notifee = notifee;
    this.settings = settings;
    this.cameraTitle = cameraTitle;
    this.cameraModel = cameraModel;
    
    com_video = new EcapBNC(this, "Video", (double)pad);
    com_output = new EcapMiniSCSI(this, 40, (double)pad, 270);
    com_shutter = new EcapRotary16(this, "Shutter", (double)pad-1, true);
    // The label pairs NS/DS, NR/RI, NP/PS and NM/AM line up with switch indices 0 to 3 as read in
    // muiAction.
    String[] labels = {"NS","DS","NR","RI","NP","PS","NM","AM"};
    com_mode = new EcapVertDip(this, "Mode", (double)pad, 2, 4, labels, 2.0, 1.5, 0.5, (settings!=null) );
    com_power = new EcapCircle(this, (double)pad, 9.0);
    com_gain = new EcapCircle(this, (double)pad, 4.0);
    setSize( mmrnd(49.0+8.0),  mmrnd(39.0+8.0) );
    
    swingSetLayout(null);
    swingAdd(com_power);
    swingAdd(com_gain);
    swingAdd(com_shutter);
    swingAdd(com_video);
    swingAdd(com_mode);
    swingAdd(com_output);
    com_video.setLocation(mmrnd(37.0+pad),mmrnd(8.0+pad));
    com_power.setLocation(mmrnd(3.0+pad),mmrnd(8.0+pad));
    com_output.setLocation(mmrnd(4.0+pad),mmrnd(31.0+pad));
    com_mode.setLocation(mmrnd(17.0+pad),mmrnd(13.0+pad));
    com_shutter.setLocation(mmrnd(27.0+pad),mmrnd(3.0+pad));
    com_gain.setLocation(mmrnd(15.0+pad),mmrnd(4.0+pad));

    // This must run last, because it drives the switch components created above.
    setCurrentSettings(settings);
  }
 
  // MuiInputee ===================================================================
  
  /** Processes messages from its controls.
  * @param source object that generated this message.
  * @param arg Source-specific data.  May be null.
  * @param details Additional information.
  */
  public void muiAction(Object source, Object arg, Object details)
  { if (settings==null) return;
    
    // arg must hold at least four entries.
    if( source.equals(com_mode) && arg instanceof int[] )
    { // apply the 4 switches in the mode dip to the settings
      settings.doubleSpeed = ((int[]) arg)[0]!=0;
      settings.readoutInhibit = ((int[]) arg)[1]!=0;
      settings.preSweep = ((int[]) arg)[2]!=0;
      settings.asyncMode = ((int[]) arg)[3]!=0;
    }
    if( source.equals(com_shutter) )
    { // apply shutter dial to the settings
      settings.shutter = com_shutter.getSwitch();
    }
    // notifee receives the live settings object, not a copy. It is notified even when source is
    // neither control.
    if (notifee!=null) notifee.muiAction(this, settings, null);
  }

  /** Paints the camera's rear panel.
   */
  public void swingPaint(Graphics gr)
  { Font font = new Font("SansSerif", Font.PLAIN, scaledFontSize(10));
    gr.setFont(font);
    gr.setColor(MuiStyle.foreColor);
    FontMetrics mets = getFontMetrics(gr.getFont());
    
    // basic body
    gr.drawRect(mmrnd((double)pad), mmrnd((double)pad), mmrnd(49.0), mmrnd(39.0));
    gr.drawString(cameraTitle+" REAR VIEW", mmrnd((double)pad), mmrnd((double)pad)-1);

    drawCenteredStringBelow(gr, mets, "POWER", com_power);
    drawCenteredStringBelow(gr, mets, "VIDEO", com_video);
    drawCenteredStringAbove(gr, mets, "DIGITAL OUTPUT", com_output);
    
    // GAIN and SHUTTER share one baseline above the higher of the two controls, at least 2 px
    // clear.
    int y = Math.min(com_gain.getY(), com_shutter.getY()) - Math.max(2,mets.getLeading());
    drawCenteredString(gr, mets, "GAIN", com_gain, y);
    drawCenteredString(gr, mets, "SHUTTER", com_shutter, y);
  }

  // CameraControl ================================================================

  /** Get the current settings.
   * @return A copy of the current settings, or null if there are none.
   */
  public UniqUP600Settings getCurrentSettings()
  { if (settings==null) return null; else return (UniqUP600Settings) settings.clone(); }
  
  /** Set the settings and update the switches to show them.
   * @param arg The settings to show.  May be null.
   */
  public void setCurrentSettings(UniqUP600Settings arg)
  { settings = arg;
  if( arg==null ) return;
    
    com_shutter.setSwitch(settings.shutter);
  // set the dip-switch states
    int[] states =
        {(settings.doubleSpeed?1:0), (settings.readoutInhibit?1:0), (settings.preSweep?1:0), (settings.asyncMode?1:0)};
    com_mode.setState(states);
  }

  /** Set the state.
   * @param state The settings to show, as a UniqUP600Settings.
   */
  public void setCameraState(CameraState state)
  { setCurrentSettings((UniqUP600Settings) state); }
  
  /** Get the state.
   * @return A copy of the current settings.
   */
  public CameraState getCameraState()
  { return getCurrentSettings(); }

} // UniqUP600Switches class
