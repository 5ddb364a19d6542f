/*
 * Holds one camera's identity and version strings, up to MAXAOI areas of interest in four parallel
 * arrays, and its setting and test-pattern codes. The constructor makes area 0 cover the full
 * sensor. clone and copy give the target its own array contents instead of shared arrays. equals
 * compares in three stages, strings, scalars, then arrays, before deferring to CameraState.equals.
 */
import java.io.Serializable;

/* Class to access all possible camera settings as an object */
class TeliCSC12M25BMP19State extends CameraState implements Serializable
{
    public int MAXWIDTH = 4096;
    public int MAXHEIGHT = 3072;
    public int MODHEIGHT = 1;
    public int MINHEIGHT = 1;
    public int MODWIDTH = 16;
    public int MINWIDTH = 16;

    /**
     * MAXAOI sizes the four area arrays, so it must stay declared above them; field initializers
     * run in order, and the arrays would otherwise have length 0.
     */
    public int MAXAOI = 28;
  public int MAXAOICHANGED_FORCEINCOMPATIBLESERIALIZATION;
    
    public String vendorname = "";
    public String modelname = "";
    public String serialnumber = "";
    public String firmwareversion = "";
    public String fpgaversion = "";
    public String fpga2version = "";
    public String cpld1version = "";
    public String regmapversion = "";

    /**
     * Index i across aoiLeft, aoiTop, aoiWidth and aoiHeight describes area i.
     */
    public int[] aoiLeft = new int [MAXAOI];
    public int[] aoiTop = new int [MAXAOI];
    public int[] aoiWidth = new int [MAXAOI];
    public int[] aoiHeight = new int [MAXAOI];
    
    public int videooutput = 1;
    public int defectcorrect = 1;
    public int fpncorrect = 1;
    public int multislope = 1;
    public int bitdepth = 8;
    public int scanmode = 110;
    public int shuttermode = 110;
    public int trigshut = 102;
    public int trigpolarity = 112;
    public double exposure = 66.66666666666667;
    public double digitalgain = 0;
    public int blacklevel = 264;
    public int clmode = 109;
    public int subsample = 514;

    public int aoiN = 1;
    public int aoiNMode = 118;

    public int testpattern = 0;
    public int testreverse = 0;
    public int testvertical = 0;
    public int testline = 0;
    public int testcentermark = 0;
    public int testcharacter = 0;

    public double redGain = 0.0;
    public double blueGain = 0.0;
    public int lowGainMode = 0;

    public int stepCorrectionMode = 1;
    public int stepInterpolationMode = 0;
    
    public TeliCSC12M25BMP19State()
    {
      super();

      // retries is inherited from CameraState. Only area 0 starts at the full 4096 by 3072 sensor;
      // the other areas start as all zeros.
      retries = 3;
      aoiWidth[0] = MAXWIDTH;
      aoiHeight[0] = MAXHEIGHT;
    }

    public boolean equals(CameraState anobject)
    {
        if(anobject instanceof TeliCSC12M25BMP19State)
            return equals((TeliCSC12M25BMP19State)anobject);
        else
            return false;
    }

    /**
     * The four arrays are replaced with clones, so the copy and the original do not share area
     * arrays after this returns.
     */
    public Object clone() {
        TeliCSC12M25BMP19State obj = (TeliCSC12M25BMP19State) super.clone();
        obj.aoiTop =  aoiTop.clone();
        obj.aoiLeft =  aoiLeft.clone();
        obj.aoiWidth =  aoiWidth.clone();
        obj.aoiHeight =  aoiHeight.clone();
        return obj;
    }

    public boolean equals(TeliCSC12M25BMP19State cs)
    {
      // A null string in this object throws NullPointerException, and a null string in cs makes
      // the result false.
      if(vendorname.equals(cs.vendorname)
         && modelname.equals(cs.modelname)
         && serialnumber.equals(cs.serialnumber)
         && firmwareversion.equals(cs.firmwareversion)
         && fpgaversion.equals(cs.fpgaversion)
         && fpga2version.equals(cs.fpga2version)
	 && cpld1version.equals(cs.cpld1version)
         && regmapversion.equals(cs.regmapversion) ) {
        // Doubles such as exposure and the gains are compared with ==, so a NaN value never
        // matches.
        if( videooutput == cs.videooutput 
            && defectcorrect == cs.defectcorrect 
            && fpncorrect == cs.fpncorrect 
            && multislope == cs.multislope 
            && bitdepth == cs.bitdepth 
            && scanmode == cs.scanmode 
            && shuttermode == cs.shuttermode 
            && trigshut == cs.trigshut 
            && trigpolarity == cs.trigpolarity 
            && digitalgain == cs.digitalgain 
            && blacklevel == cs.blacklevel 
            && exposure == cs.exposure 
            && clmode == cs.clmode 
            && subsample == cs.subsample 
            
            && testpattern == cs.testpattern
            && testreverse == cs.testreverse
            && testvertical == cs.testvertical
            && testline == cs.testline
            && testcentermark == cs.testcentermark
            && testcharacter == cs.testcharacter
            && aoiN == cs.aoiN
            && aoiNMode == cs.aoiNMode
            && redGain == cs.redGain
            && blueGain == cs.blueGain
            && lowGainMode==cs.lowGainMode
            && stepCorrectionMode == cs.stepCorrectionMode
            && stepInterpolationMode == cs.stepInterpolationMode
            ) {

          // Each comparison runs over this object's array length, and all 28 areas are compared,
          // even those at or above aoiN.
          if( MuiPeer.intArrayEqual(aoiHeight,cs.aoiHeight,aoiHeight.length)
              && MuiPeer.intArrayEqual(aoiWidth,cs.aoiWidth,aoiWidth.length)
              && MuiPeer.intArrayEqual(aoiTop,cs.aoiTop,aoiTop.length)
              && MuiPeer.intArrayEqual(aoiLeft,cs.aoiLeft,aoiLeft.length)) {

            return super.equals(cs);
          } else {
            return false;
          }
        } else
          return false;
      } else 
        return false;
    }


    /**
     * Throws IllegalArgumentException unless both arguments are TeliCSC12M25BMP19State.
     */
    public void copy(CameraState a,CameraState b)
    {
        if((a instanceof TeliCSC12M25BMP19State) && (b instanceof TeliCSC12M25BMP19State))
            copy((TeliCSC12M25BMP19State)a,(TeliCSC12M25BMP19State)b);
        else
            throw new IllegalArgumentException();
    }

    /**
     * Copies from a into b, with the base fields copied last by CameraState.copy.
     */
    public void copy(TeliCSC12M25BMP19State a,TeliCSC12M25BMP19State b)
    {
        b.vendorname = a.vendorname;
        b.modelname = a.modelname; b.serialnumber = a.serialnumber;
        b.firmwareversion = a.firmwareversion;
        b.fpgaversion = a.fpgaversion; b.fpga2version = a.fpga2version;
	b.cpld1version = a.cpld1version; b.blacklevel = a.blacklevel;
        b.regmapversion = a.regmapversion;

        b.videooutput = a.videooutput;
        b.defectcorrect = a.defectcorrect;
        b.fpncorrect = a.fpncorrect;
        b.multislope = a.multislope;
        b.bitdepth = a.bitdepth;
        b.scanmode = a.scanmode; 
        b.digitalgain = a.digitalgain;
        b.shuttermode = a.shuttermode;
        b.trigshut = a.trigshut; b.trigpolarity = a.trigpolarity;

        b.exposure = a.exposure; 
        b.clmode = a.clmode; b.subsample = a.subsample;

        b.testpattern = a.testpattern; b.testreverse = a.testreverse;
        b.testvertical = a.testvertical;
        b.testline = a.testline; b.testcentermark = a.testcentermark;
        b.testcharacter = a.testcharacter; 
        b.aoiN = a.aoiN; b.aoiNMode = a.aoiNMode;
        b.redGain = a.redGain; b.blueGain = a.blueGain;
        b.lowGainMode = a.lowGainMode;
        b.stepCorrectionMode = a.stepCorrectionMode;
        b.stepInterpolationMode = a.stepInterpolationMode;

        // The values are copied into b's existing arrays using b's lengths, so b keeps its own
        // arrays; if a's arrays were shorter, arraycopy would throw IndexOutOfBoundsException.
        System.arraycopy(a.aoiLeft,0,b.aoiLeft,0,b.aoiLeft.length);
        System.arraycopy(a.aoiTop,0,b.aoiTop,0,b.aoiTop.length);
        System.arraycopy(a.aoiWidth,0,b.aoiWidth,0,b.aoiWidth.length);
        System.arraycopy(a.aoiHeight,0,b.aoiHeight,0,b.aoiHeight.length);
        super.copy(a,b);
    }        
}
