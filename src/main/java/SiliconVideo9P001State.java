/*
 * Holds every adjustable setting and sensor limit for one 9P001 camera, as public fields with
 * start values. Code elsewhere reads and writes the fields directly. equals compares this class's
 * fields one by one and then defers to CameraState, while clone and copy make independent
 * duplicates. The limit fields are ordinary instance fields, not constants, so they are compared
 * and copied like any setting.
 */
import java.io.Serializable;

/**
  * Camera state for the 9P001 sensor.
  *
  * Initial states specified here.
  *
  * The numbers after the comments state valid ranges for each value.
  */

class SiliconVideo9P001State
      extends       CameraState
   implements       Serializable
{
  /**
   * Sensor limits are per-instance values, so two states with different limits never compare
   * equal.
   */
  public int     MAXWIDTH         = 2592;        //max fullframe width
  public int     MAXHEIGHT        = 1944;        //max fullframe height

  /**
   * Required step for AOI width; the default of 2 keeps widths even.
   */
  public int     MODWIDTH         = 2;           //width must be modulo
  public int     MODHEIGHT        = 2;
  public int     MINWIDTH         = 4;           //min aoi width
  public int     MINHEIGHT        = 4;           //min aoi height
  public int     MINHBLANK        = 19;
  public int     MINVBLANK        = 25;
  public int     MAXHBLANK        = 2047;
  public int     MAXVBLANK        = 2047;

  /**
   * Chip identification values start at zero and are compared and copied like settings.
   */
  public int     partID           = 0x0;
  public int     analogRevision   = 0x0;
  public int     digitalRevision  = 0x0;
  /**
   * Used as on/off integers, with 1 meaning enabled.
   */
  public int     autoReadReg      = 1;           // enable auto update from camera register
  public int     autoRiteReg      = 1;           // enable update of camera register

  public boolean isColor          = false;

  /*camera control*/
  public double  pixelClkFreq     = 66.0;        // pixel clock freq (MHz)

  /*brightness control*/
  public double  gaingang         = 0.0;         // analog gain db [0-12]
  /**
   * Exactly four entries are expected, because equals and copy index 0 through 3 directly.
   */
  public double[] gainrgb         = {0,0,0,0};   // digital gain for color. [0-2]
  public int     enableColorGain  = 1;           // enable color gain

  /*window options*/
  public int     aoiLeft          = 0;
  /**
   * Field initializers run in textual order, so this takes MAXWIDTH's value at construction
   * (2592). A later change to MAXWIDTH does not move aoiWidth.
   */
  public int     aoiWidth         = MAXWIDTH;
  public int     aoiTop           = 0;
  public int     aoiHeight        = MAXHEIGHT;
  public int     subsample        = 0x0101;      // packed pair (1, 1)
  public int     subbinning       = 0;
  public int     scanDirection    = IntX.CC('R', 'T');
  public int     testdata         = 0;
  public int     chipenable       = 1;           // enable sensor
  
  /*timing*/
  public int     videoMode        = 99;          // 99 for AUTO
                                                 // >0 for specific mode
                                                 // 0 for unavailable
  public double  exposure         = 1000.0/30;   // total exposure time
  /**
   * Starts at the horizontal minimum (19); vBlank likewise starts at 25.
   */
  public int     hBlank           = MINHBLANK;   // horizontal clocks
  public int     vBlank           = MINVBLANK;   // static vertical clocks
  public int     microExposure    = 0;           // adds long microsec delays
  public int     macroExposure    = 0;           // adds one frame delays
  /**
   * 1000.0/30 gives about 33.33, one thirtieth of 1000, the same start value as exposure.
   */
  public double  framePeriod      = 1000.0/30;   // frame period

  public int     expMult          = 60;           // exposure multiplier
  public int     perMult          = 0;           // period multiplier

/**
 * Stored as a character code: 'n' is 110 and '1' below is 49.
 */
public int blackLevelMode       = (int) 'n';
public int strobeMode           = (int) '1';
  //black level control
public int[] blackrgb           = {0,0,0,0};   // digital blacklevc. pos int. [0-511]
public int     blacklevel       = 0;           // analog blacklev cl.   pos int. [0-63]

  /**
   * Cache of 128 register values. It is part of equality and is duplicated by clone and copy.
   */
  public short  lastReg[] = new short[128]; //store register so we dont rite too much

  /**
   * Sets two settings inherited from CameraState; the fields above already hold their declared
   * start values.
   */
  public SiliconVideo9P001State(){ 
    ctrlmode = MINUPLOAD;
    retries = 10; 
  }

  /**
   * Returns false for any other CameraState subtype and for null, since instanceof is false for
   * null. Otherwise it casts and uses the typed comparison.
   */
  public boolean equals(CameraState foo){
    if(! (foo instanceof SiliconVideo9P001State))
      return(false);
    return equals((SiliconVideo9P001State) foo);
  }

  /**
   * Stops at the first differing field. A null argument throws NullPointerException on the first
   * access.
   */
  public boolean equals(SiliconVideo9P001State foo){
    if(autoReadReg        != foo.autoReadReg       ) return(false);
    if(autoRiteReg        != foo.autoRiteReg       ) return(false);
    if(partID             != foo.partID            ) return(false);
    if(analogRevision     != foo.analogRevision    ) return(false);
    if(digitalRevision    != foo.digitalRevision   ) return(false);
    if(isColor      	  != foo.isColor           ) return(false);
    // Doubles are compared with !=, so values that differ only by rounding count as different.
    if(pixelClkFreq       != foo.pixelClkFreq      ) return(false);
    if(gaingang           != foo.gaingang          ) return(false);
    if(gainrgb[0]         != foo.gainrgb[0]        ) return(false);
    if(gainrgb[1]         != foo.gainrgb[1]        ) return(false);
    if(gainrgb[2]         != foo.gainrgb[2]        ) return(false);
    if(gainrgb[3]         != foo.gainrgb[3]        ) return(false);
    if(enableColorGain    != foo.enableColorGain   ) return(false);

    /*window*/
    if(aoiLeft            != foo.aoiLeft           ) return(false);
    if(aoiWidth           != foo.aoiWidth          ) return(false);
    if(aoiTop             != foo.aoiTop            ) return(false);
    if(aoiHeight          != foo.aoiHeight         ) return(false);
    if(subsample          != foo.subsample         ) return(false);
    if(subbinning         != foo.subbinning        ) return(false);
    if(scanDirection      != foo.scanDirection     ) return(false);
    if(testdata           != foo.testdata          ) return(false);
    if(chipenable	  != foo.chipenable        ) return(false);
  
    /*timing*/
    if(videoMode          != foo.videoMode         ) return(false);
    if(exposure           != foo.exposure          ) return(false);
    if(hBlank             != foo.hBlank            ) return(false);
    if(vBlank             != foo.vBlank            ) return(false);
    if(microExposure      != foo.microExposure     ) return(false);
    if(macroExposure      != foo.macroExposure     ) return(false);
    if(framePeriod        != foo.framePeriod       ) return(false);
    if(expMult            != foo.expMult           ) return(false);
    if(perMult            != foo.perMult           ) return(false);

    /*black level*/
    if(blackLevelMode     != foo.blackLevelMode    ) return(false);
    if(blackrgb[0]        != foo.blackrgb[0]       ) return(false);
    if(blackrgb[1]        != foo.blackrgb[1]       ) return(false);
    if(blackrgb[2]        != foo.blackrgb[2]       ) return(false);
    if(blackrgb[3]        != foo.blackrgb[3]       ) return(false);
    if(blacklevel         != foo.blacklevel        ) return(false);
    if(strobeMode         != foo.strobeMode        ) return(false);

    /*private*/
    if(MAXWIDTH           != foo.MAXWIDTH          ) return(false);
    if(MAXHEIGHT          != foo.MAXHEIGHT         ) return(false);
    if(MODWIDTH           != foo.MODWIDTH          ) return(false);
    if(MODHEIGHT          != foo.MODHEIGHT         ) return(false);
    if(MINWIDTH           != foo.MINWIDTH          ) return(false);
    if(MINHEIGHT          != foo.MINHEIGHT         ) return(false);
    if(MINHBLANK          != foo.MINHBLANK         ) return(false);
    if(MINVBLANK          != foo.MINVBLANK         ) return(false);
    if(MAXHBLANK          != foo.MAXHBLANK         ) return(false);
    if(MAXVBLANK          != foo.MAXVBLANK         ) return(false);
    // Passes this object's cache length as the count, so both caches are compared over that many
    // entries.
    if(!MuiPeer.shortArrayEqual(lastReg, foo.lastReg, lastReg.length)) return(false);

    // Only after every field of this class matches does the result come from the superclass
    // comparison.
    return(super.equals(foo));
  }

  /**
   * The superclass clone yields the new object. Each array is then replaced with its own copy, so
   * later edits to the clone's gains, black levels or register cache do not reach this object.
   */
  public Object clone(){
    SiliconVideo9P001State copy = (SiliconVideo9P001State)super.clone();
    copy.gainrgb    = gainrgb.clone();
    copy.blackrgb   = blackrgb.clone();
    copy.lastReg    = lastReg.clone();
    return(copy);
  }

  /**
   * Accepts only two states of this class. Anything else, including null, throws
   * IllegalArgumentException.
   */
  public void copy(CameraState foo, CameraState copy){
    if((foo instanceof SiliconVideo9P001State) && (copy instanceof SiliconVideo9P001State))
      copy((SiliconVideo9P001State) foo, (SiliconVideo9P001State) copy);
    else
      throw new IllegalArgumentException();
  }

  /**
   * Writes into the target's existing arrays instead of replacing them. The target's gain and
   * black-level arrays therefore need at least four slots.
   */
  public void copy(SiliconVideo9P001State foo, SiliconVideo9P001State copy){
    copy.autoReadReg       = foo.autoReadReg;
    copy.autoRiteReg       = foo.autoRiteReg;
    copy.partID            = foo.partID;
    copy.analogRevision    = foo.analogRevision;
    copy.digitalRevision   = foo.digitalRevision;
    copy.isColor	   = foo.isColor;
    copy.pixelClkFreq      = foo.pixelClkFreq;
    copy.gaingang          = foo.gaingang;
    copy.gainrgb[0]        = foo.gainrgb[0];
    copy.gainrgb[1]        = foo.gainrgb[1];
    copy.gainrgb[2]        = foo.gainrgb[2];
    copy.gainrgb[3]        = foo.gainrgb[3];
    copy.enableColorGain   = foo.enableColorGain;
    copy.scanDirection     = foo.scanDirection;
    
    /*window*/
    copy.aoiLeft           = foo.aoiLeft;
    copy.aoiWidth          = foo.aoiWidth;
    copy.aoiTop            = foo.aoiTop;
    copy.aoiHeight         = foo.aoiHeight;
    copy.subsample         = foo.subsample;
    copy.subbinning        = foo.subbinning;
    copy.testdata          = foo.testdata;
    copy.chipenable        = foo.chipenable;

    /*timing*/
    copy.videoMode         = foo.videoMode;
    copy.exposure          = foo.exposure;
    copy.hBlank            = foo.hBlank;
    copy.vBlank            = foo.vBlank;
    copy.microExposure     = foo.microExposure;
    copy.macroExposure     = foo.macroExposure;
    copy.framePeriod       = foo.framePeriod;
    copy.expMult           = foo.expMult;
    copy.perMult           = foo.perMult;

    /*black level*/
    copy.blackLevelMode    = foo.blackLevelMode;
    copy.blackrgb[0]       = foo.blackrgb[0];
    copy.blackrgb[1]       = foo.blackrgb[1];
    copy.blackrgb[2]       = foo.blackrgb[2];
    copy.blackrgb[3]       = foo.blackrgb[3];
    copy.strobeMode        = foo.strobeMode;
    copy.blacklevel        = foo.blacklevel;

    /*private*/
    copy.MAXWIDTH          = foo.MAXWIDTH;
    copy.MAXHEIGHT         = foo.MAXHEIGHT;
    copy.MODWIDTH          = foo.MODWIDTH;
    copy.MODHEIGHT         = foo.MODHEIGHT;
    copy.MINWIDTH          = foo.MINWIDTH;
    copy.MINHEIGHT         = foo.MINHEIGHT;
    copy.MINHBLANK         = foo.MINHBLANK;
    copy.MINVBLANK         = foo.MINVBLANK;
    copy.MAXHBLANK         = foo.MAXHBLANK;
    copy.MAXVBLANK         = foo.MAXVBLANK;
    // Copies as many entries as the target cache holds. If the source cache is shorter,
    // System.arraycopy throws IndexOutOfBoundsException.
    System.arraycopy(foo.lastReg, 0, copy.lastReg, 0, copy.lastReg.length);
  }
}
