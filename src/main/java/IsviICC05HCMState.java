/*
 * Holds the settings for a camera whose maximum frame size depends on whether the model contains
 * "05H" or "10H". The shutter default is tied to the frame height, so the model constructor
 * recomputes it after the limits change. clone gives each copy its own gain array, equals compares
 * the version and every setting before asking the superclass, and copy moves each field from s1
 * into s2 and then calls the superclass copy.
 */
import java.io.Serializable;

class IsviICC05HCMState extends CameraState implements Serializable
{
    public int    MAXWIDTH  = 2624;
    public int    MAXHEIGHT = 1920;
    public int    MODWIDTH  = 1;
    public int    MODHEIGHT = 1;
    public int    MINWIDTH  = 1;
    public int    MINHEIGHT = 1;

    public String version = "";
    public double[] rgbGain = {1,1,1};

    // Camera Video Processing Parameters
    public double gangGain = 100;
    public int    globalGain = 0;
    public int    videoMode = 99;
    /**
     * Evaluated with the initial height, giving 1919 here.
     */
    public int    shutter = MAXHEIGHT - 1;
    public int    autoReadReg = 1;
    public int    autoRiteReg = 1;
    public int    digitalGain = 1;
    public int    trigSource = 105;

    public IsviICC05HCMState()
    {
        super.retries = 3;
        // Sets the base class's retry count and throttle, where the other state sets a pause.
        super.throttle = 100;
    }

    public IsviICC05HCMState(String model)
    {
        this();
        fixForModel(model);
        // Recomputed because the initializer used the default height: with "10H" the shutter
        // becomes 2748-1 = 2747.
        shutter = MAXHEIGHT - 1;
    }

    public void fixForModel(String model)
    {
        // A model matching neither substring keeps its current limits, and unlike the other state
        // no area of interest is reset.
        if (model.indexOf("05H")>=0) {
            MAXWIDTH  = 2624;
            MAXHEIGHT = 1920;
        }
        if (model.indexOf("10H")>=0) {
            MAXWIDTH  = 3664;
            MAXHEIGHT = 2748;
        }
    }
    
    public Object clone()
    {
        IsviICC05HCMState cloned = (IsviICC05HCMState)super.clone();
        // Cloning the array means changing one clone's gains never changes another's.
        cloned.rgbGain = this.rgbGain.clone();
        return cloned;
    }

    public boolean equals(CameraState other)
    {
        if (other instanceof IsviICC05HCMState) return equals((IsviICC05HCMState)other);
        else /*(!(other instanceof IsviICC05HCMState))*/ return false;
    }
        
    public boolean equals(IsviICC05HCMState s)
    {
        // A null version in this state throws here.
        if (!version.equals(s.version)) return false;
        if
        (        this.MAXWIDTH==s.MAXWIDTH
              && this.MAXHEIGHT==s.MAXHEIGHT
              && this.MODWIDTH==s.MODWIDTH
              && this.MODHEIGHT==s.MODHEIGHT
              && this.MINWIDTH==s.MINWIDTH
              && this.MINHEIGHT==s.MINHEIGHT
              && this.autoReadReg==s.autoReadReg
              && this.autoRiteReg==s.autoRiteReg
              && this.version.equals(s.version)
              && this.rgbGain[0]==s.rgbGain[0]
              && this.rgbGain[1]==s.rgbGain[1]
              && this.rgbGain[2]==s.rgbGain[2]
              && this.gangGain==s.gangGain
              && this.trigSource==s.trigSource
              && this.digitalGain==s.digitalGain
              && this.globalGain==s.globalGain
              && this.videoMode==s.videoMode
              && this.shutter==s.shutter
        )
            return super.equals((CameraState)s);
        else /*(some elements differ)*/
            return false;
    }

    public void copy(CameraState s1, CameraState s2)
    {
        if (s1 instanceof IsviICC05HCMState && s2 instanceof IsviICC05HCMState)
        {
            copy ((IsviICC05HCMState)s1, (IsviICC05HCMState)s2);
        }
        else throw new IllegalArgumentException();
    }
    
    /**
     * Copies s1 into s2. The gains are written into s2's existing array, and the version string
     * reference is shared, which is harmless since strings cannot change.
     */
    public void copy(IsviICC05HCMState s1, IsviICC05HCMState s2)
    {
         s2.MAXWIDTH     = s1.MAXWIDTH;
         s2.MAXHEIGHT    = s1.MAXHEIGHT;
         s2.MODWIDTH     = s1.MODWIDTH;
         s2.MODHEIGHT    = s1.MODHEIGHT;
         s2.MINWIDTH     = s1.MINWIDTH;
         s2.MINHEIGHT    = s1.MINHEIGHT;
         s2.version      = s1.version;
         s2.rgbGain[0]   = s1.rgbGain[0];
         s2.rgbGain[1]   = s1.rgbGain[1];
         s2.rgbGain[2]   = s1.rgbGain[2];
         s2.gangGain     = s1.gangGain;
         s2.globalGain   = s1.globalGain;
         s2.videoMode    = s1.videoMode;
         s2.shutter      = s1.shutter;
         s2.autoReadReg  = s1.autoReadReg;
         s2.autoRiteReg  = s1.autoRiteReg;
         s2.digitalGain  = s1.digitalGain;
         s2.trigSource   = s1.trigSource;
         super.copy((CameraState)s1, (CameraState)s2);    
    }
}
