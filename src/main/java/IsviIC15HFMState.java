/*
 * Holds the full settings for a camera family whose sensor limits depend on the model string.
 * fixForModel sets the maximum and binned frame sizes per model, resets the area of interest when
 * the maximum changes, and turns white balance off unless "-C" appears. clone gives each copy its
 * own white-balance array. equals compares every listed field exactly before asking the
 * superclass, and copy moves each field from s1 into s2 and then calls the superclass copy.
 */
import java.io.Serializable;

class IsviIC15HFMState extends CameraState implements Serializable
{

    /**
     * These limits are instance fields, not constants, because fixForModel rewrites them per
     * model, and equals and copy treat them like any other setting.
     */
    public int   MAXWIDTH  = 3904; //overriden in fixForModel
    public int   MAXHEIGHT = 3904; //overriden in fixForModel
    public int   MODWIDTH  = 64;
    public int   MODHEIGHT =  2;
    public int   MINWIDTH  = 64;
    public int   MINHEIGHT =  2;
    public int   BINWIDTH  = 1920;//size of full frame binned 
    public int   BINHEIGHT = 1920;

    public int        sensorVersion = 0;
    public double     temp = 0.0;
    public int        testPattern = 0;

    public int        regB5 = 0;
    public int        reg41 = 0;
    public int        reg03 = 0;
    public int        reg06 = 0;
    public int        reg30 = 0;
    
    // Image acquisition control
    public int        offset = 0;
    public double     afeGain = 1.0;
    public int        muxGain = 1;
    public double     digGain = 1.0;
    public int        dnGain = 1;
    public double     exposure = 33.333333333333336;
    public int        sensorMode = IntX.CC('f','r');

    // Synchronization Parameters
    public int        strobeMode   = 109;
    public int        strobePolarity    = 110;
    public int        trigPolarity = 104;
    public int        trigSource   = 105;
    public int        expSource    = 112;

    // Camera Video Processing Parameters
    public int        dpcEnable = 1;
    public int        prnuEnable = 1;
    public int        wbEnable  = 1;
    /**
     * The array is mutable, so clone duplicates it and copy copies its elements into the target's
     * own array, never the reference.
     */
    public double[]   wbRGB  = {1,1,1};
    
    public int        clOutput = 2056;
    public int        binning = 257;
    public int        subsample = 257;
    public int        mirror = 0;
    public int        run = 1;
    /**
     * Left out of equals and copy, so it never makes two states differ and is not carried across
     * by copy.
     */
    public int 		  noLoadSavedClass;
    public int        rawgain = 0;

    public int        aoiLeft   = 0;
    public int        aoiTop    = 0;
    /**
     * Field initializers run in order, so the area of interest starts at the 3904 defaults, before
     * any fixForModel call.
     */
    public int        aoiWidth  = MAXWIDTH;
    public int        aoiHeight = MAXHEIGHT;
    public int        aoiMax    = 1;

    public IsviIC15HFMState()
    {
        // Sets the base class's retry count, pause and control mode for this camera.
        super.retries = 3;
        super.pause = 100;
        super.ctrlmode = MINUPLOAD;
    }

    public IsviIC15HFMState(String model)
    {
        // The defaults come first, then the model adjusts the limits.
        this();
        fixForModel(model);
    }

    /**
     * The substring tests are independent, so a model containing both "15H" and "25H" ends with
     * the later 5056 values. A model matching neither keeps its current limits, and a null model
     * throws.
     */
    public void fixForModel(String model)
    {
        if (model.indexOf("15H")>=0) {
            // Example: a state at 3904 given a "25H" model finds 3904 != 5056, so the area of
            // interest is reset to 0,0,5056x5056. If the maximum already matches, only the limits
            // are reassigned and the current area is kept.
            if (MAXWIDTH!=3904) {
                //target AOI to be full sensor
                aoiTop=0; aoiLeft=0; aoiWidth = MAXWIDTH = 3904; aoiHeight = MAXHEIGHT = 3904;
            } else {
                MAXWIDTH  = 3904;
                MAXHEIGHT = 3904;
            }
            BINWIDTH  = 1920;
            BINHEIGHT = 1920;
        }
        if (model.indexOf("25H")>=0) {
            if (MAXWIDTH!=5056) {
                //target AOI to be full sensor
                aoiTop=0; aoiLeft=0; aoiWidth = MAXWIDTH = 5056; aoiHeight = MAXHEIGHT = 5056;
            } else {
                MAXWIDTH  = 5056;
                MAXHEIGHT = 5056;
            }
            BINWIDTH  = 2496;
            BINHEIGHT = 2496;
        }
        // Without "-C", wbEnable is forced to 0 and binning is left as it was; with it, binning is
        // set and wbEnable is untouched.
        if (model.indexOf("-C")>=0) binning = 257;
        else wbEnable = 0;
    }
    
    public Object clone()
    {
        IsviIC15HFMState cloned = (IsviIC15HFMState)super.clone();
        // Cloning the array means changing one state's white-balance gains never changes
        // another's.
        cloned.wbRGB = this.wbRGB.clone();
        return cloned;
    }

    public boolean equals(CameraState other)
    {
        if (other instanceof IsviIC15HFMState) return equals((IsviIC15HFMState)other);
        else /*(!(other instanceof IsviIC15HFMState))*/ return false;
    }
        
    /**
     * Doubles such as temp, gains and exposure are compared exactly. Any difference returns false
     * without asking the superclass, and a null argument throws.
     */
    public boolean equals(IsviIC15HFMState s)
    {
        if
        (        this.MAXWIDTH==s.MAXWIDTH
              && this.MAXHEIGHT==s.MAXHEIGHT
              && this.MODWIDTH==s.MODWIDTH
              && this.MODHEIGHT==s.MODHEIGHT
              && this.MINWIDTH==s.MINWIDTH
              && this.MINHEIGHT==s.MINHEIGHT
              && this.BINWIDTH==s.BINWIDTH
              && this.BINHEIGHT==s.BINHEIGHT
              && this.sensorVersion==s.sensorVersion
              && this.temp==s.temp
              && this.testPattern==s.testPattern
              && this.regB5==s.regB5
              && this.reg41==s.reg41
              && this.reg03==s.reg03
              && this.reg06==s.reg06
              && this.reg30==s.reg30
              && this.offset==s.offset
              && this.afeGain==s.afeGain
              && this.digGain==s.digGain
              && this.muxGain==s.muxGain
              && this.dnGain==s.dnGain
              && this.exposure==s.exposure
              && this.sensorMode==s.sensorMode
              && this.strobeMode==s.strobeMode
              && this.strobePolarity==s.strobePolarity  
              && this.trigPolarity==s.trigPolarity
              && this.trigSource==s.trigSource
              && this.expSource==s.expSource
              && this.dpcEnable==s.dpcEnable
              && this.prnuEnable==s.prnuEnable
              && this.aoiWidth==s.aoiWidth
              && this.aoiHeight==s.aoiHeight
              && this.aoiMax==s.aoiMax
              && this.aoiTop==s.aoiTop
              && this.aoiLeft==s.aoiLeft
              && this.wbEnable==s.wbEnable
              && this.wbRGB[0]==s.wbRGB[0]
              && this.wbRGB[1]==s.wbRGB[1]
              && this.wbRGB[2]==s.wbRGB[2]
              && this.clOutput==s.clOutput
              && this.binning==s.binning
              && this.subsample==s.subsample
              && this.mirror==s.mirror
              && this.rawgain==s.rawgain
              && this.run==s.run
        )
            return super.equals(s);
        else /*(some elements differ)*/
            return false;
    }

    public void copy(CameraState s1, CameraState s2)
    {
        // Both arguments must be this type, or an IllegalArgumentException is thrown.
        if (s1 instanceof IsviIC15HFMState && s2 instanceof IsviIC15HFMState)
        {
            copy ((IsviIC15HFMState)s1, (IsviIC15HFMState)s2);
        }
        else throw new IllegalArgumentException();
    }
    
    /**
     * Copies s1 into s2. The gains are written into s2's existing array, which must hold at least
     * three elements.
     */
    public void copy(IsviIC15HFMState s1, IsviIC15HFMState s2)
    {
         s2.MAXWIDTH     = s1.MAXWIDTH;
         s2.MAXHEIGHT    = s1.MAXHEIGHT;
         s2.MODWIDTH     = s1.MODWIDTH;
         s2.MODHEIGHT    = s1.MODHEIGHT;
         s2.MINWIDTH     = s1.MINWIDTH;
         s2.MINHEIGHT    = s1.MINHEIGHT;
         s2.BINWIDTH     = s1.BINWIDTH;
         s2.BINHEIGHT    = s1.BINHEIGHT;
         s2.sensorVersion= s1.sensorVersion;  
         s2.temp         = s1.temp;
         s2.testPattern  = s1.testPattern;
         s2.regB5        = s1.regB5;
         s2.reg41        = s1.reg41;
         s2.reg03        = s1.reg03;
         s2.reg06        = s1.reg06;
         s2.reg30        = s1.reg30;
         s2.offset       = s1.offset;
         s2.afeGain      = s1.afeGain;
         s2.digGain      = s1.digGain;
         s2.muxGain      = s1.muxGain;
         s2.dnGain       = s1.dnGain;
         s2.exposure     = s1.exposure;
         s2.sensorMode   = s1.sensorMode;
         s2.strobeMode   = s1.strobeMode;
         s2.strobePolarity    = s1.strobePolarity;
         s2.trigPolarity = s1.trigPolarity;
         s2.trigSource   = s1.trigSource;
         s2.expSource    = s1.expSource;  
         s2.dpcEnable    = s1.dpcEnable;
         s2.prnuEnable   = s1.prnuEnable;
         s2.wbEnable     = s1.wbEnable;
         s2.wbRGB[0]     = s1.wbRGB[0];
         s2.wbRGB[1]     = s1.wbRGB[1];
         s2.wbRGB[2]     = s1.wbRGB[2];
         s2.clOutput     = s1.clOutput;
         s2.binning      = s1.binning;
         s2.subsample    = s1.subsample;
         s2.mirror       = s1.mirror;
         s2.rawgain      = s1.rawgain;
         s2.run          = s1.run;
         s2.aoiWidth     = s1.aoiWidth;
         s2.aoiHeight    = s1.aoiHeight;
         s2.aoiMax       = s1.aoiMax;
         s2.aoiTop       = s1.aoiTop;
         s2.aoiLeft      = s1.aoiLeft;

        super.copy(s1, s2);    
    }
}
