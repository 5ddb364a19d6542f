/*
 * Holds one snapshot of a camera's settings and read-back values as public fields: size and clock
 * limits, identification strings, clock and scan setup, area-of-interest geometry, exposure and
 * trigger settings, per-channel gains and black levels, and lookup-table parameters. clone,
 * equals, copy and toString each walk the fields declared here and then hand the rest to
 * CameraState, so a field takes part in one of them only if it is named there. copy writes into an
 * existing destination and keeps that destination's own arrays, while clone gives the new object
 * fresh arrays. The typed equals and copy overloads are reached through the CameraState-typed
 * ones, which check the runtime class first.
 */
import java.io.Serializable;

/**
 * Defines the state of a <code>SiliconVideoClass15CLCamera</code>.
 */
class SiliconVideoClass15CLState extends CameraState implements Serializable {
    /**
     * The size limits start at zero and nothing in this class assigns them; equals, copy and
     * toString all include them.
     */
    public int MAXWIDTH=0, MAXHEIGHT=0;
    public int MODWIDTH=0, MODHEIGHT=0;
    public int MINWIDTH=0, MINHEIGHT=0;
    public double MINCLOCK=25, MAXCLOCK=70; // mhz
    public int MAXAOI=1;
    public String infoName="", infoVersion="", infoSerial="", infoSensorSerial="";
    public String infoFpgaInfo="", infoFpgaStat="", infoFpgaVersion="";
    /**
     * infoFpgaVersN is not named in equals, copy or toString, so two states differing only here
     * compare equal and copy leaves the destination's value as it was.
     */
    public int infoFpgaVersN=-1;
    /**
     * Although only read back, it is part of equals, so two states that differ only in a
     * temperature reading compare unequal.
     */
    public double sensorTemp=0; // read-only

    // special modes
    public int autoReadReg=1; // pseudo-mode for speed reading
    public int autoRiteReg=1; // pseudo-mode for speed writing

    // configure clocks
    public double sensorClkFreq=0;
    public double sensorClkFreq0=0; // init
    public double interfaceClkFreq=0; // interface
    public int interfaceConfig=70;
    public int dataMode=0;

    // configure scanmode
    public int videoMode=99;
    public int aoiLeft=0, aoiTop=0, aoiWidth=0, aoiHeight=0;
    public int aoiLeftCenter=1; // 1=center
    public int aoiTopCenter=1;
    /**
     * The per-AOI arrays start empty, and copy only fills as many entries as the destination array
     * already has, so a destination still holding these length-zero arrays receives no AOI entries
     * at all.
     */
    public int[] aoiLefts=new int[0], aoiTops=new int[0];
    public int[] aoiWidths=new int[0], aoiHeights=new int[0];
    public int aoiMap=1;
    /**
     * aoiMax, like frameRateMax, scaleWidth and scaleHeight, is not named in equals, copy or
     * toString.
     */
    public int aoiMax=0; // read-only
    public int subsample=257;
    public int subbinning=0;

    // configure exposure
    public int expMult=0;
    public int perMult=0;
    public int microExposure=0;
    public int macroExposure=0;

    // configure triggers
    public int triggerPolarity=43;
    public int triggerSource=49;
    /**
     * Computed once per instance by IntX.CC when the field initializers run; afterwards it is
     * compared, copied and printed as a plain int.
     */
    public int scanDirection=IntX.CC(82, 84);

    // scale running, display
    public double scaleWidth =1;
    public double scaleHeight=1;

    // configure framerate & monitoring
    public double framePeriod=1000.0/30;
    public double exposure   =1000.0/30;
    public double strobePeriod=1;
    public int frameRateMax=0; // read-only
    public int strobeMode=49;
    public double pixelClkFreq=0; // read-only
    public double anagaingang=0;
    /**
     * The four gain and black-level arrays are read and written by fixed index 0 to 3 in equals,
     * copy and toString, so each must keep at least four entries or those methods throw
     * ArrayIndexOutOfBoundsException; entries past index 3 are ignored by all three.
     */
    public double [] anagainrgb={0.0,0.0,0.0,0.0};
    public double diggaingang=0;
    public double [] diggainrgb={0.0,0.0,0.0,0.0};
    public int [] anablackrgb={0,0,0,0};
    public int anablackgang=0;
    public int anablackMode=0;
    public int [] digblackrgb={0,0,0,0};
    public int digblackgang=0;
    public int digblackMode=0;
    public boolean isColor=false; // read-only
    public int enableColorGain=1;
    public double lutLoadGamma=0.45;
    public int lutEnable=0;
    public int lutLoadEnable=0;
    public int lutLoadType=0;
    /**
     * Unlike the four-entry arrays, the knee arrays go through Arrays.equals and a length-limited
     * arraycopy, so no method here depends on their having three entries.
     */
    public double [] lutKneePos=  {0,0,0};
    public double [] lutKneeValue={1,1,1};

    public int testData=0;

    /**
     * Does nothing beyond the field initializers, which supply every default above.
     */
    public SiliconVideoClass15CLState() {
    }
    /**
     * Starts from super.clone and then gives the result its own copy of each of the ten array
     * fields, so writing an element of the clone's arrays leaves the original unchanged; String
     * fields need no such step because strings cannot be modified.
     */
    public Object clone() {
        SiliconVideoClass15CLState c=(SiliconVideoClass15CLState) super.clone(); // includes clone(super)
        c.anagainrgb= this.anagainrgb.clone();
        c.diggainrgb= this.diggainrgb.clone();
        c.lutKneeValue= this.lutKneeValue.clone();
        c.lutKneePos= this.lutKneePos.clone();
        c.anablackrgb= this.anablackrgb.clone();
        c.digblackrgb= this.digblackrgb.clone();
        c.aoiTops      = this.aoiTops.clone();
        c.aoiHeights   = this.aoiHeights.clone();
        c.aoiLefts     = this.aoiLefts.clone();
        c.aoiWidths    = this.aoiWidths.clone();
        return c;
    }
  //----------------------------------------------------------------------------
  // EQUAL
  //----------------------------------------------------------------------------
    public boolean equals(CameraState obj) {
        // Uses instanceof, so any object of this class or a subclass goes to the typed overload;
        // every other state gives false, and so does null, because instanceof is false for null.
        if (obj instanceof SiliconVideoClass15CLState) return equals((SiliconVideoClass15CLState)obj);
        else return false;
    }
    /**
     * Reads obj's fields directly, so calling this overload with null throws NullPointerException.
     * Scalar doubles are compared with ==, where NaN never equals itself, while the knee arrays go
     * through Arrays.equals, which treats NaN as equal to NaN but tells 0.0 from -0.0.
     */
    public boolean equals(SiliconVideoClass15CLState obj) {
        // The && chain stops at the first mismatch and super.equals runs last. A null info string
        // in this object throws NullPointerException, while a null one only in obj just yields
        // false.
        return    this.infoName.equals(obj.infoName)
               && this.infoVersion.equals(obj.infoVersion)
               && this.infoSerial.equals(obj.infoSerial)
               && this.infoSensorSerial.equals(obj.infoSensorSerial)
               && this.infoFpgaInfo.equals(obj.infoFpgaInfo)
               && this.infoFpgaStat.equals(obj.infoFpgaStat)
               && this.infoFpgaVersion.equals(obj.infoFpgaVersion)
               && this.isColor==obj.isColor
               && this.MAXWIDTH   ==obj.MAXWIDTH
               && this.MAXHEIGHT  ==obj.MAXHEIGHT
               && this.MODWIDTH   ==obj.MODWIDTH
               && this.MODHEIGHT  ==obj.MODHEIGHT
               && this.MINWIDTH   ==obj.MINWIDTH
               && this.MINHEIGHT  ==obj.MINHEIGHT
               && this.MINCLOCK   ==obj.MINCLOCK
               && this.MAXCLOCK   ==obj.MAXCLOCK
               && this.MAXAOI     ==obj.MAXAOI
               && this.enableColorGain   ==obj.enableColorGain
               && this.sensorClkFreq     ==obj.sensorClkFreq
               && this.sensorClkFreq0    ==obj.sensorClkFreq0
               && this.interfaceClkFreq  ==obj.interfaceClkFreq
               && this.pixelClkFreq      ==obj.pixelClkFreq
               && this.sensorTemp         ==obj.sensorTemp
               && this.aoiMap             ==obj.aoiMap
               && this.aoiLeft            ==obj.aoiLeft
               && this.aoiWidth           ==obj.aoiWidth
               && this.aoiTop             ==obj.aoiTop
               && this.aoiHeight          ==obj.aoiHeight
               && this.aoiLeftCenter      ==obj.aoiLeftCenter
               && this.aoiTopCenter       ==obj.aoiTopCenter
               && this.dataMode           ==obj.dataMode
               && this.videoMode          ==obj.videoMode
               && this.subsample          ==obj.subsample
               && this.subbinning         ==obj.subbinning
               && this.expMult            ==obj.expMult
               && this.perMult            ==obj.perMult
               && this.microExposure      ==obj.microExposure
               && this.macroExposure      ==obj.macroExposure
               && this.autoReadReg            ==obj.autoReadReg
               && this.autoRiteReg            ==obj.autoRiteReg
               && this.interfaceConfig        ==obj.interfaceConfig
               && this.scanDirection     ==obj.scanDirection
               && this.framePeriod        ==obj.framePeriod
               && this.strobePeriod       ==obj.strobePeriod
               && this.exposure           ==obj.exposure
               && this.strobeMode         ==obj.strobeMode
               && this.anagaingang        ==obj.anagaingang
               && this.anagainrgb[0]==obj.anagainrgb  [0]
               && this.anagainrgb[1]==obj.anagainrgb  [1]
               && this.anagainrgb[2]==obj.anagainrgb  [2]
               && this.anagainrgb[3]==obj.anagainrgb  [3]
               && this.diggaingang                 ==obj.diggaingang
               && this.diggainrgb[0]==obj.diggainrgb[0]
               && this.diggainrgb[1]==obj.diggainrgb[1]
               && this.diggainrgb[2]==obj.diggainrgb[2]
               && this.diggainrgb[3]==obj.diggainrgb[3]
               && this.anablackrgb[0]==obj.anablackrgb[0]
               && this.anablackrgb[1]==obj.anablackrgb[1]
               && this.anablackrgb[2]==obj.anablackrgb[2]
               && this.anablackrgb[3]==obj.anablackrgb[3]
               && this.anablackgang   ==obj.anablackgang
               && this.anablackMode   ==obj.anablackMode
               && this.digblackrgb[0]==obj.digblackrgb[0]
               && this.digblackrgb[1]==obj.digblackrgb[1]
               && this.digblackrgb[2]==obj.digblackrgb[2]
               && this.digblackrgb[3]==obj.digblackrgb[3]
               && this.digblackgang   ==obj.digblackgang
               && this.digblackMode   ==obj.digblackMode
               && this.triggerPolarity    ==obj.triggerPolarity
               && this.triggerSource      ==obj.triggerSource
               && this.lutEnable          ==obj.lutEnable
               && this.lutLoadType        ==obj.lutLoadType
               && this.lutLoadEnable      ==obj.lutLoadEnable
               && this.lutLoadGamma       ==obj.lutLoadGamma
               && this.testData           ==obj.testData
               && java.util.Arrays.equals(
                             this.aoiHeights,obj.aoiHeights)
               && java.util.Arrays.equals(
                             this.aoiTops   ,obj.aoiTops)
               && java.util.Arrays.equals(
                             this.aoiWidths,obj.aoiWidths)
               && java.util.Arrays.equals(
                             this.aoiLefts   ,obj.aoiLefts)
               && java.util.Arrays.equals(
                             this.lutKneePos  ,obj.lutKneePos)
               && java.util.Arrays.equals(
                             this.lutKneeValue,obj.lutKneeValue)
               && super.equals(obj);
    }
  //----------------------------------------------------------------------------
  // COPY
  //----------------------------------------------------------------------------
    public void copy(CameraState ssrc, CameraState sdst) {
        // Rejects the pair with IllegalArgumentException unless both are instances of this class;
        // a null argument fails the instanceof test and is rejected the same way.
        if (!(ssrc instanceof SiliconVideoClass15CLState &&
              sdst instanceof SiliconVideoClass15CLState)) throw new IllegalArgumentException();
        copy((SiliconVideoClass15CLState)ssrc,(SiliconVideoClass15CLState)sdst);
    }
    /**
     * Transfers src into dst in place; the body never reads this, so the receiver need not be
     * either argument. Scalar and String fields are assigned, but arrays are written element by
     * element, so dst keeps its own array objects.
     */
    public void copy(SiliconVideoClass15CLState src, SiliconVideoClass15CLState dst) {
      // copy data
        dst.isColor            =   src.isColor;
        // Copying by fixed index needs every gain and black array in both states to hold at least
        // four entries.
        dst.anagaingang        =   src.anagaingang;
        dst.anagainrgb[0]=   src.anagainrgb[0];
        dst.anagainrgb[1]=   src.anagainrgb[1];
        dst.anagainrgb[2]=   src.anagainrgb[2];
        dst.anagainrgb[3]=   src.anagainrgb[3];
        dst.diggaingang        =   src.diggaingang;
        dst.diggainrgb[0]=   src.diggainrgb[0];
        dst.diggainrgb[1]=   src.diggainrgb[1];
        dst.diggainrgb[2]=   src.diggainrgb[2];
        dst.diggainrgb[3]=   src.diggainrgb[3];
        dst.anablackrgb[0]=   src.anablackrgb[0];
        dst.anablackrgb[1]=   src.anablackrgb[1];
        dst.anablackrgb[2]=   src.anablackrgb[2];
        dst.anablackrgb[3]=   src.anablackrgb[3];
        dst.anablackgang       =   src.anablackgang;
        dst.anablackMode       =   src.anablackMode;
        dst.digblackrgb[0]=   src.digblackrgb[0];
        dst.digblackrgb[1]=   src.digblackrgb[1];
        dst.digblackrgb[2]=   src.digblackrgb[2];
        dst.digblackrgb[3]=   src.digblackrgb[3];
        dst.digblackgang       =   src.digblackgang;
        dst.digblackMode       =   src.digblackMode;
        // Sharing the same String objects is enough, since strings cannot be modified.
        dst.infoName           =   src.infoName;
        dst.infoVersion        =   src.infoVersion;
        dst.infoSerial         =   src.infoSerial;
        dst.infoSensorSerial   =   src.infoSensorSerial;
        dst.infoFpgaInfo       =   src.infoFpgaInfo;
        dst.infoFpgaStat       =   src.infoFpgaStat;
        dst.infoFpgaVersion    =   src.infoFpgaVersion;
        dst.autoReadReg        =   src.autoReadReg;
        dst.autoRiteReg        =   src.autoRiteReg;
        dst.sensorClkFreq      =   src.sensorClkFreq;
        dst.sensorClkFreq0     =   src.sensorClkFreq0;
        dst.interfaceClkFreq   =   src.interfaceClkFreq;
        dst.interfaceConfig    =   src.interfaceConfig;
        dst.dataMode           =   src.dataMode;
        dst.videoMode          =   src.videoMode;
        dst.sensorTemp         =   src.sensorTemp;
        dst.subsample          =   src.subsample;
        dst.subbinning         =   src.subbinning;
        dst.aoiMap             =   src.aoiMap;
        dst.aoiLeft            =   src.aoiLeft;
        dst.aoiWidth           =   src.aoiWidth;
        dst.aoiTop             =   src.aoiTop;
        dst.aoiHeight          =   src.aoiHeight;
        dst.aoiLeftCenter      =   src.aoiLeftCenter;
        dst.aoiTopCenter       =   src.aoiTopCenter;
        dst.MAXWIDTH           =   src.MAXWIDTH;
        dst.MAXHEIGHT          =   src.MAXHEIGHT;
        dst.MODWIDTH           =   src.MODWIDTH;
        dst.MODHEIGHT          =   src.MODHEIGHT;
        dst.MINWIDTH           =   src.MINWIDTH;
        dst.MINHEIGHT          =   src.MINHEIGHT;
        dst.MINCLOCK           =   src.MINCLOCK;
        dst.MAXCLOCK      =   src.MAXCLOCK;
        dst.MAXAOI             =   src.MAXAOI;
        dst.expMult            =   src.expMult;
        dst.perMult            =   src.perMult;
        dst.microExposure      =   src.microExposure;
        dst.macroExposure      =   src.macroExposure;
        dst.triggerPolarity    =   src.triggerPolarity;
        dst.triggerSource      =   src.triggerSource;
        dst.scanDirection      =   src.scanDirection;
        dst.framePeriod        =   src.framePeriod;
        dst.exposure           =   src.exposure;
        dst.strobePeriod       =   src.strobePeriod;
        dst.strobeMode         =   src.strobeMode;
        dst.pixelClkFreq       =   src.pixelClkFreq;
        dst.enableColorGain    =   src.enableColorGain;
        dst.lutLoadGamma       =   src.lutLoadGamma;
        dst.lutEnable          =   src.lutEnable;
        dst.lutLoadType        =   src.lutLoadType;
        dst.lutLoadEnable      =   src.lutLoadEnable;
        dst.testData           =   src.testData;
      // copy data[]
        System.arraycopy(src.aoiTops,0,dst.aoiTops,0,
                         Math.min(src.aoiTops.length,dst.aoiTops.length));
        // Each arraycopy moves min(source length, destination length) entries from index 0. With
        // src.aoiTops of length 3 and dst.aoiTops of length 5, entries 0 to 2 are replaced and
        // entries 3 and 4 keep their old values; with a length-0 destination nothing moves. Array
        // lengths never change here, so after such a copy equals can still report the two states
        // unequal.
        System.arraycopy(src.aoiHeights,0,dst.aoiHeights,0,
                         Math.min(src.aoiHeights.length,dst.aoiHeights.length));
        System.arraycopy(src.aoiLefts,0,dst.aoiLefts,0,
                         Math.min(src.aoiLefts.length,dst.aoiLefts.length));
        System.arraycopy(src.aoiWidths,0,dst.aoiWidths,0,
                         Math.min(src.aoiWidths.length,dst.aoiWidths.length));
        System.arraycopy(src.lutKneePos,0,dst.lutKneePos,0,
                         Math.min(src.lutKneePos.length,dst.lutKneePos.length));
        System.arraycopy(src.lutKneeValue,0,dst.lutKneeValue,0,
                         Math.min(src.lutKneeValue.length,dst.lutKneeValue.length));
        // The superclass fields are copied last, after all fields declared here.
        super.copy(src,dst);
    }
  //----------------------------------------------------------------------------
  // TOOLS
  //----------------------------------------------------------------------------
    public String toString() { // THIS LISTING IS UNSORTED !!!
        // Starts from the superclass text and appends each field as " name=value", each with a
        // leading space, in the same order that copy assigns them.
        String tmp=super.toString();
        tmp+=" isColor="            +isColor;
        tmp+=" anagaingang="    +anagaingang;
        tmp+=" anagainrgb[0]="+anagainrgb[0];
        tmp+=" anagainrgb[1]="+anagainrgb[1];
        tmp+=" anagainrgb[2]="+anagainrgb[2];
        tmp+=" anagainrgb[3]="+anagainrgb[3];
        tmp+=" diggaingang="    +diggaingang;
        tmp+=" diggainrgb[0]="+diggainrgb[0];
        tmp+=" diggainrgb[1]="+diggainrgb[1];
        tmp+=" diggainrgb[2]="+diggainrgb[2];
        tmp+=" diggainrgb[3]="+diggainrgb[3];
        tmp+=" anablackrgb[0]="+anablackrgb[0];
        tmp+=" anablackrgb[1]="+anablackrgb[1];
        tmp+=" anablackrgb[2]="+anablackrgb[2];
        tmp+=" anablackrgb[3]="+anablackrgb[3];
        tmp+=" anablackgang="   +anablackgang;
        tmp+=" anablackMode="   +anablackMode;
        tmp+=" digblackrgb[0]="+digblackrgb[0];
        tmp+=" digblackrgb[1]="+digblackrgb[1];
        tmp+=" digblackrgb[2]="+digblackrgb[2];
        tmp+=" digblackrgb[3]="+digblackrgb[3];
        tmp+=" digblackgang="   +digblackgang;
        tmp+=" digblackMode="   +digblackMode;
        tmp+=" infoName="           +infoName;
        tmp+=" infoVersion="    +infoVersion;
        tmp+=" infoSerial="     +infoSerial;
        tmp+=" infoSensorSerial="+infoSensorSerial;
        tmp+=" infoFpgaInfo="     +infoFpgaInfo;
        tmp+=" infoFpgaStat="     +infoFpgaStat;
        tmp+=" infoFpgaVersion="  +infoFpgaVersion;
        tmp+=" autoReadReg="          +autoReadReg;
        tmp+=" autoRiteReg="          +autoRiteReg;
        tmp+=" sensorClkFreq="        +sensorClkFreq;
        tmp+=" sensorClkFreq0="       +sensorClkFreq0;
        tmp+=" interfaceClkFreq="     +interfaceClkFreq;
        tmp+=" interfaceConfig="      +interfaceConfig;
        tmp+=" dataMode="             +dataMode;
        tmp+=" videoMode="            +videoMode;
        tmp+=" sensorTemp="           +sensorTemp;
        tmp+=" subsample="            +subsample;
        tmp+=" subbinning="           +subbinning;
        tmp+=" aoiMap="               +aoiMap;
        tmp+=" aoiLeft="              +aoiLeft;
        tmp+=" aoiWidth="             +aoiWidth;
        tmp+=" aoiTop="               +aoiTop;
        tmp+=" aoiHeight="            +aoiHeight;
        tmp+=" aoiLeftCenter="        +aoiLeftCenter;
        tmp+=" aoiTopCenter="         +aoiTopCenter;
        tmp+=" MAXWIDTH="             +MAXWIDTH;
        tmp+=" MAXHEIGHT="            +MAXHEIGHT;
        tmp+=" MODWIDTH="             +MODWIDTH;
        tmp+=" MODHEIGHT="            +MODHEIGHT;
        tmp+=" MINWIDTH="             +MINWIDTH;
        tmp+=" MINHEIGHT="            +MINHEIGHT;
        tmp+=" MINCLOCK="             +MINCLOCK;
        tmp+=" MAXCLOCK="        +MAXCLOCK;
        tmp+=" MAXAOI="               +MAXAOI;
        tmp+=" expMult="              +expMult;
        tmp+=" perMult="              +perMult;
        tmp+=" microExposure="        +microExposure;
        tmp+=" macroExposure="        +macroExposure;
        tmp+=" triggerPolarity="      +triggerPolarity;
        tmp+=" triggerSource="        +triggerSource;
        tmp+=" scanDirection="       +scanDirection;
        tmp+=" framePeriod="          +framePeriod;
        tmp+=" exposure="             +exposure;
        tmp+=" strobePeriod="         +strobePeriod;
        tmp+=" strobeMode="           +strobeMode;
        tmp+=" pixelClkFreq="         +pixelClkFreq;
        tmp+=" enableColorGain="      +enableColorGain;
        tmp+=" lutLoadGamma="         +lutLoadGamma;
        tmp+=" lutEnable="            +lutEnable;
        tmp+=" lutLoadType="          +lutLoadType;
        tmp+=" lutLoadEnable="        +lutLoadEnable;
        tmp+=" testData="             +testData;
        // The array fields come last and are formatted by MuiPeer helpers, int and double arrays
        // through separate methods.
        tmp+=" aoiTops="     +MuiPeer.intElementsToString(aoiTops);
        tmp+=" aoiHeights="+MuiPeer.intElementsToString(aoiHeights);
        tmp+=" aoiLefts="    +MuiPeer.intElementsToString(aoiLefts);
        tmp+=" aoiWidths="+MuiPeer.intElementsToString(aoiWidths);
        tmp+=" lutKneePos="  +MuiPeer.dblElementsToString(lutKneePos);
        tmp+=" lutKneeValue="+MuiPeer.dblElementsToString(lutKneeValue);
        return tmp;
    }
}
