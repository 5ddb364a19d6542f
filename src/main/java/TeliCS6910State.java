/*
 * Holds one camera's identity strings and setting codes as public fields with defaults. equals
 * first compares the strings, then every numeric field, then defers to CameraState.equals; copy
 * writes each field from one object into another and ends with CameraState.copy. Both take
 * CameraState or this type as parameters, so they are overloads that are chosen only when the
 * argument's static type is one of those.
 */
import java.io.Serializable;

/* Class to access all possible camera settings as an object */
class TeliCS6910State extends CameraState implements Serializable
{
  public String vendorname = "";
  public String modelname = "";
  public String serialnumber = "";
  public String cpuversion = "";
  
  public String maxfpstxt = "";
  public String maxrestxt = "";

  public int selfcheck = 0;
  public int nmembanks = 0;

  public int maxfps = 0;
  public int maxres = 0;
  
  /* Internal codes */
  public int shuttertype = 0;
  public double analoggain = 0;
  public int redgain = 0,bluegain = 0;
  public int aperture = 4;
  public int framerate = 30;
  public int resolution = 115;
  public int trigpolarity = 112;
  public int shuttermode = 110;
  public int trigshut = 102;
  public int expmode = 110;
  public double expadjust = 0;
  public int aearea = 0;
  public int aelock = 0;
  public int gamma = 1;
  public int wbmode = 97;
  public int colortemp = 55;
  public double exposure = 30;
  

  public TeliCS6910State()
  {
  }
  
  /**
   * An argument of any other type, including null, gives false.
   */
  public boolean equals(CameraState anobject)
  {
    if(anobject instanceof TeliCS6910State)
      return equals((TeliCS6910State)anobject);
    else
      return false;
  }

  public boolean equals(TeliCS6910State cs)
  {
      // A null string in this object throws NullPointerException, and a null string in cs makes
      // the result false.
      if(vendorname.equals(cs.vendorname)
         && modelname.equals(cs.modelname)
         && serialnumber.equals(cs.serialnumber)
         && cpuversion.equals(cs.cpuversion)
         && maxfpstxt.equals(cs.maxfpstxt)
         && maxrestxt.equals(cs.maxrestxt) ) {
     // Doubles are compared with ==, so a NaN value never matches, even against itself.
     if( selfcheck == cs.selfcheck
         && nmembanks == cs.nmembanks
         && shuttertype == cs.shuttertype
         && analoggain == cs.analoggain
         && redgain == cs.redgain && bluegain == cs.bluegain
         && aperture == cs.aperture
         && framerate == cs.framerate && resolution == cs.resolution
         && maxfps == cs.maxfps && maxres == cs.maxres
         && trigpolarity == cs.trigpolarity
         && shuttermode == cs.shuttermode
         && expmode == cs.expmode && expadjust == cs.expadjust
         && aearea == cs.aearea && aelock == cs.aelock
         && trigshut == cs.trigshut && gamma == cs.gamma
         && wbmode == cs.wbmode && colortemp == cs.colortemp
         && exposure == cs.exposure )
         return super.equals(cs);
        else
         return false;
    } else
        return false;
  }


  /**
   * Throws IllegalArgumentException unless both arguments are TeliCS6910State.
   */
  public void copy(CameraState a,CameraState b)
  {
    if((a instanceof TeliCS6910State) && (b instanceof TeliCS6910State))
      copy((TeliCS6910State)a,(TeliCS6910State)b);
    else
      throw new IllegalArgumentException();
  }

  /**
   * Copies from a into b; the object this is called on is untouched unless it is a or b. The base
   * fields are copied last by CameraState.copy.
   */
  public void copy(TeliCS6910State a,TeliCS6910State b)
  {
    b.vendorname = a.vendorname;
    b.modelname = a.modelname;
    b.serialnumber = a.serialnumber;
    b.cpuversion = a.cpuversion;
    
    b.selfcheck = a.selfcheck;
    b.nmembanks = a.nmembanks;
    b.maxfpstxt = a.maxfpstxt;
    b.maxrestxt = a.maxrestxt;
    
    b.shuttertype = a.shuttertype;
    b.analoggain = a.analoggain;
    b.redgain = a.redgain; b.bluegain = a.bluegain;
    b.aperture = a.aperture;
    
    b.framerate = a.framerate;
    b.resolution = a.resolution;
    b.maxfps = a.maxfps;
    b.maxres = a.maxres;
    b.trigpolarity = a.trigpolarity;
    b.shuttermode = a.shuttermode;
    b.expmode = a.expmode;
    b.expadjust = a.expadjust;
    b.trigshut = a.trigshut;
    b.aearea = a.aearea;
    b.aelock = a.aelock;
    b.gamma = a.gamma;
    b.wbmode = a.wbmode;
    b.colortemp = a.colortemp;
    b.exposure = a.exposure;
    super.copy(a,b);
  }

}
