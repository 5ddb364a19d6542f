/*
 * Shows a camera's internal switch block as an eight-position DIP switch and keeps it in step with
 * a TeliCS3910Settings object. The four-argument constructor picks one of three models from the
 * model string, adjusts the frame rate to fit that model, builds the switch and loads the settings
 * into it. When switches are flipped, muiAction decodes their positions into frame rate, shutter
 * mode, shutter speed and field mode, writes them into the held settings object and passes that
 * object to the notifee. setCurrentSettings does the reverse encoding, and getCurrentSettings
 * hands out a clone.
 */
import java.awt.Font;
import java.awt.Graphics;

class TeliCS3910Switches extends Ecap implements MuiInputee, CameraControl
{
  protected MuiInputee notifee;
  protected TeliCS3910Settings settings;
  protected EcapHorzDip com_dip1;
  protected String cameraTitle;
  protected final int pad = 4;
  protected boolean isCS3910, isCS3920, isCS3930;
  
  /**
   * Stores the listener, settings and title only; the model flags stay false and com_dip1 stays
   * null unless the four-argument constructor continues from here.
   */
  public TeliCS3910Switches(boolean startupFromDialog, MuiInputee in, 
                            TeliCS3910Settings settings,String title,String model)
  {
    super(4.0);

    notifee = in;
    this.settings = settings;
    this.cameraTitle  = title;

    // With no layout manager, the switch keeps the absolute position given to it below.
    swingSetLayout(null);
  }
  
  public TeliCS3910Switches(MuiInputee in, TeliCS3910Settings settings, String title, String model)
  {
    this(true,in,settings,title,model);

    // The model is picked by a substring of model. A frame rate the chosen model's switch cannot
    // express is reset to that model's default, e.g. a 3910 at 30 becomes 240.
    if (model.indexOf("3920") >= 0) {
      isCS3920 = true;
      if (this.settings != null && this.settings.framerate != 75 && this.settings.framerate != 300)
        this.settings.framerate = 75;    
    } 
    else if (model.indexOf("3930") >= 0) {
      isCS3930 = true;
      if (this.settings != null && this.settings.framerate != 76 && this.settings.framerate != 300)
        this.settings.framerate = 76;    
    } 
    else {
      isCS3910 = true;
      if (this.settings != null && this.settings.framerate != 120 && this.settings.framerate != 240)
        this.settings.framerate = 240;
    }

    // Entries alternate between a caption and a switch number, so 16 strings label 8 switches;
    // switch 7 is captioned "Output" only for the 3920.
    String labels[] = new String[]{"Read-Out","1","Mode","2","Mode","3","Speed","4","Speed","5","Speed","6",
    isCS3920? "Output":"n.c.","7","n.c.","8"};

    // The last argument is true only when a settings object was supplied.
    com_dip1 = new EcapHorzDip(this,"Switches",4.5,2,8,labels,
                               2,2,0.5,settings != null);
    
    setSize(mmrnd(48),mmrnd(38));    

    swingAdd(com_dip1);
    com_dip1.setLocation(mmrnd(6),mmrnd(6));

    // This must come after com_dip1 is created, because setCurrentSettings writes the switch state
    // into it.
    setCurrentSettings(settings);
  }


  public void muiAction(Object source, Object arg1, Object arg2)
  {
    // Without a settings object, switch changes are ignored and the notifee is not told.
    if (settings == null)
      return;
      
    // Events from any other source skip decoding but still reach the notifee below.
    if (source.equals(com_dip1))
      if (arg1 instanceof int[]) {
        int[]in=(int[])arg1;
        
        // Switch 1 off selects the model's first rate, so a 3910 gets 240 for 0 and 120 for 1.
        if (isCS3910) settings.framerate = in[0] == 0? 240:120;
        if (isCS3920) settings.framerate = in[0] == 0? 75:300;
        if (isCS3930) settings.framerate = in[0] == 0? 76:300;
        
        // Switches 2 and 3 form a two-bit code with switch 2 as the low bit; for example switch 2
        // off and switch 3 on gives 0|1*2 = 2, which selects 112.
        switch (in[1] | in[2]*2) {
        case 0: settings.shuttermode = 111;break;
        case 1: settings.shuttermode = 110;break;
        case 2: settings.shuttermode = 112;break;
        case 3: settings.shuttermode = 102;break;
        }
        // Switches 4 to 6 form a three-bit code with switch 4 as the low bit; for example on, off,
        // on gives 1|0|4 = 5, which selects 2000.
        switch (in[3] | in[4]*2 | in[5]*4) {
        case 0: settings.shutterspeed = 30;break;
        case 1: settings.shutterspeed = 60;break;
        case 2: settings.shutterspeed = 125;break;
        case 3: settings.shutterspeed = 250;break;
        case 4: settings.shutterspeed = 1000;break;
        case 5: settings.shutterspeed = 2000;break;
        case 6: settings.shutterspeed = 4000;break;
        case 7: settings.shutterspeed = 10000;break;
        }
        // Switch 7 off gives field mode 1 and on gives 2; switch 8 is not read.
        settings.fieldmode = in[6] == 0? 1:2;
      }
      
    // The notifee gets this panel and the live settings object, not a copy.
    if (notifee != null)
      notifee.muiAction(this,settings,null);
  }

  public void swingPaint(Graphics g)
  {
    g.setColor(MuiStyle.foreColor);
    g.setFont(new Font("SansSerif",Font.PLAIN,scaledFontSize(10)));
    getFontMetrics(g.getFont());

    // The title's baseline sits one pixel above the rectangle's top edge, so the text is drawn
    // just outside the frame.
    g.drawRect(mmrnd(pad),mmrnd(pad),mmrnd(40),mmrnd(30));
    g.drawString(cameraTitle+" Internal Switches",mmrnd(pad),mmrnd(pad)-1);
  }
  
  public TeliCS3910Settings getCurrentSettings()
  {
    if(settings==null)
      return null;
    // The clone keeps callers from changing the object that later switch edits write into.
    return(TeliCS3910Settings)settings.clone();
  }


  public void setCurrentSettings(TeliCS3910Settings settings)
  {
    // The reference is kept as given, so later switch changes in muiAction write into the caller's
    // object.
    this.settings = settings;
    
    if (settings != null) {
      int[] intep = new int[8];

      // This reverses muiAction; any rate other than the model's first rate puts switch 1 on.
      if (isCS3910) 
        intep[0] = settings.framerate == 240? 0:1;
      if (isCS3920) 
        intep[0] = settings.framerate == 75? 0:1;
      if (isCS3930) 
        intep[0] = settings.framerate == 76? 0:1;

      // Switch 2 is on for modes 110 and 102, and switch 3 is on for 112 and 102, which matches
      // the decode table; an unknown mode turns both on and so reads back as 102.
      intep[1] = (settings.shuttermode == 111 || 
                 settings.shuttermode == 112)? 0:1;
      intep[2] = (settings.shuttermode == 111 || 
                 settings.shuttermode == 110)? 0:1;
      
      // A speed missing from this table leaves switches 4 to 6 at 0, which decodes as 30.
      switch (settings.shutterspeed) {
      case   30:intep[3] = 0;intep[4] = 0;intep[5] = 0;break;
      case   60:intep[3] = 1;intep[4] = 0;intep[5] = 0;break;
      case  125:intep[3] = 0;intep[4] = 1;intep[5] = 0;break;
      case  250:intep[3] = 1;intep[4] = 1;intep[5] = 0;break;
      case 1000:intep[3] = 0;intep[4] = 0;intep[5] = 1;break;
      case 2000:intep[3] = 1;intep[4] = 0;intep[5] = 1;break;
      case 4000:intep[3] = 0;intep[4] = 1;intep[5] = 1;break;
      case 10000:intep[3] = 1;intep[4] = 1;intep[5] = 1;break;
      }
	
      // Switch 8 is always left at 0.
      intep[6] = settings.fieldmode == 2? 1:0;
        
      com_dip1.setState(intep);
    }
  }

  /**
   * Any state that is not a TeliCS3910Settings causes a ClassCastException here.
   */
  public void setCameraState(CameraState cs)
  { setCurrentSettings((TeliCS3910Settings)cs); }
    
  public CameraState getCameraState()
  { return getCurrentSettings(); }
  
}
