/*
 * Holds one camera's identity strings, image limits, area of interest and setting codes as public
 * fields. equals compares the identity strings, then the settings and area fields, then defers to
 * CameraState.equals. copy transfers the same fields and ends with CameraState.copy.
 */
import java.io.Serializable;

/* Class to access all possible camera settings as an object */
class TeliCSB4000State extends CameraState implements Serializable
{
  /**
   * The limits must stay declared above aoiWidth and aoiHeight, because field initializers run in
   * textual order and would otherwise read 0; the limits are not compared or copied.
   */
  public int MAXWIDTH = 2008;
  public int MAXHEIGHT= 2047;
  public int MINWIDTH = 40;
  public int MODWIDTH = 2;
  public int MODHEIGHT = 1;
  public int MINHEIGHT = 1;
  
  
  public String vendorname = "";
  public String modelname = "";
  public String serialnumber = "";
  public String cpuversion = "";
  public int aoiLeft = 0;
  public int aoiTop = 0;
  public int aoiWidth = MAXWIDTH;
  public int aoiHeight = MAXHEIGHT;
  public int selfcheck = 0;
  public int gain = 0;
  public int offset = 0;
  public int bits = 10;
  public int neg = 0;
  public int defect = 1;
  public int gamma = 1;
  public int shuttermode = IntX.CC(103,102);
  public int trigpolarity = 112;
  public int trigmode = 0;
  public int trigshut = 102;
  public int subsample = 257;
  public double exposure = 30;
    

  public TeliCSB4000State()
  {
  }
  
  /**
   * An argument of any other type, including null, gives false.
   */
  public boolean equals(CameraState anobject)
  {
    if(anobject instanceof TeliCSB4000State)
      return equals((TeliCSB4000State)anobject);
    else
      return false;
  }

  public boolean equals(TeliCSB4000State cs)
  {
      // A null string in this object throws NullPointerException, and a null string in cs makes
      // the result false.
      if(vendorname.equals(cs.vendorname)
         && modelname.equals(cs.modelname)
         && serialnumber.equals(cs.serialnumber)
         && cpuversion.equals(cs.cpuversion)) { 
      if( selfcheck == cs.selfcheck
         && aoiLeft == cs.aoiLeft
         && aoiWidth == cs.aoiWidth
         && aoiTop == cs.aoiTop 
         && aoiHeight == cs.aoiHeight
         && gain == cs.gain 
         && offset == cs.offset
         && shuttermode == cs.shuttermode
         && defect == cs.defect
         && gamma == cs.gamma && bits == cs.bits
         && neg == cs.neg && exposure == cs.exposure
         && subsample == cs.subsample && trigpolarity == cs.trigpolarity
         && trigmode == cs.trigmode && trigshut == cs.trigshut )

         return super.equals(cs);
        else
         return false;
    } else
        return false;
  }


  /**
   * Throws IllegalArgumentException unless both arguments are TeliCSB4000State.
   */
  public void copy(CameraState a,CameraState b)
  {
    if((a instanceof TeliCSB4000State) && (b instanceof TeliCSB4000State))
      copy((TeliCSB4000State)a,(TeliCSB4000State)b);
    else
      throw new IllegalArgumentException();
  }

  /**
   * Copies from a into b, field by field, with the base fields copied last; the limit fields keep
   * b's values.
   */
  public void copy(TeliCSB4000State a,TeliCSB4000State b)
  {
    b.vendorname = a.vendorname;
    b.modelname = a.modelname;
    b.serialnumber = a.serialnumber;
    b.cpuversion = a.cpuversion;
    b.selfcheck = a.selfcheck;
    b.aoiLeft = a.aoiLeft; b.aoiWidth = a.aoiWidth;
    b.aoiTop = a.aoiTop; b.aoiHeight = a.aoiHeight;
    b.gain = a.gain; b.offset = a.offset;
    b.shuttermode = a.shuttermode; b.defect = a.defect;
    b.gamma = a.gamma; b.bits = a.bits;
    b.neg = a.neg; b.trigpolarity = a.trigpolarity;
    b.trigmode = a.trigmode; b.trigshut = a.trigshut;
    b.subsample = a.subsample;
    b.exposure = a.exposure;
    super.copy(a,b);
  }

}
