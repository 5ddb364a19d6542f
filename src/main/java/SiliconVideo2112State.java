/*
 * Holds the settings of another camera model as public fields with defaults. The constructor only
 * sets resetmode to 0. equals compares each field declared here before deferring to the base
 * class. clone gives the copy its own gainrgb array, and copy transfers every field, including the
 * four gains, before calling the base copy.
 */
import java.io.Serializable;

class SiliconVideo2112State extends CameraState 
      implements Serializable
{
   // State variables
   public String initFile     = "";
   public int    id           = 0;
   public int    frameMode    = 118;
   public int    aoiLeft      = 0;
   public int    aoiTop       = 0;
   public int    aoiWidth     = 1288;
   public int    aoiHeight    = 1032;
   public int    testRamp     = 0;
   public int    pixelRegistration  = 1;
   public int    scanDirection= IntX.CC('R', 'T');
   public int    decimation   = 0x101;
   public double gaingang     = 0.0;
   /**
    * Four gain entries; equals and copy index 0 to 3 directly, so any replacement array needs at
    * least four elements.
    */
   public double gainrgb[]    = {0.0, 0.0, 0.0, 0.0};
   public double exposure     = 16.66;
   public double pixelClkFreq = 16.0;
   public int    rgbGainLock  = 0;
   public double extendedLineTime = 0.0;
   public int    opticalBlack = 1;
   public int    expMult      = 60;
   public int    decimationMode = 109;
   public int    autoReadReg  = 1;
   public int    autoRiteReg  = 1;
   public int    enforceMinExtLine = 0;
   public int    autoExtendedLine = 0;
   public int    enableColorGain = 1;
   public boolean isColor   = false;
   public int aoiLeftCenter = 1;
   public int aoiTopCenter  = 1;
   
   public SiliconVideo2112State()
   {
      resetmode  = 0;
   }
   
   /**
    * Returns false for null or any other state type, since instanceof fails for both.
    */
   @Override
   public boolean equals (CameraState state)
   {
      if (state instanceof SiliconVideo2112State)
         return equals ((SiliconVideo2112State)state);
      else
         return false;
   }
   
   /**
    * The doubles are compared with !=, so a NaN field never matches, even against itself, while
    * 0.0 and -0.0 match. Base-class fields are checked only after every field here matches.
    */
   public boolean equals (SiliconVideo2112State state)
   {
      if (initFile.equals(state.initFile) == false)
         return false;
         
      if (id           != state.id            ||
          frameMode    != state.frameMode     ||
          aoiLeft      != state.aoiLeft       ||
          aoiWidth     != state.aoiWidth      ||
          aoiTop       != state.aoiTop        ||
          aoiHeight    != state.aoiHeight     ||
          testRamp     != state.testRamp      ||
          pixelRegistration != state.pixelRegistration ||
          scanDirection != state.scanDirection ||
          decimation   != state.decimation    ||
          gaingang     != state.gaingang      ||
          gainrgb[0]   != state.gainrgb[0]    ||
          gainrgb[1]   != state.gainrgb[1]    ||
          gainrgb[2]   != state.gainrgb[2]    ||
          gainrgb[3]   != state.gainrgb[3]    ||
          exposure     != state.exposure      ||
          pixelClkFreq != state.pixelClkFreq  ||
          rgbGainLock  != state.rgbGainLock   ||
          extendedLineTime != state.extendedLineTime ||
          enforceMinExtLine != state.enforceMinExtLine ||
          opticalBlack != state.opticalBlack  ||
          expMult      != state.expMult       ||
          decimationMode != state.decimationMode ||
          autoReadReg  != state.autoReadReg   ||
          autoRiteReg  != state.autoRiteReg   ||
          autoExtendedLine != state.autoExtendedLine ||
          enableColorGain != state.enableColorGain   ||
          isColor      != state.isColor    ||
          aoiLeftCenter != state.aoiLeftCenter ||
          aoiTopCenter != state.aoiTopCenter)
         return false;

      return super.equals(state);
   }
    
   @Override
   public Object clone()
   {
      SiliconVideo2112State state;
      // gainrgb is cloned next so changing the gains of one state leaves the other alone.
      state = (SiliconVideo2112State)super.clone();
      state.gainrgb   = gainrgb.clone();
      return state;
    }

    @Override
    public void copy (CameraState src, CameraState dst)
    {
      // Throws IllegalArgumentException unless both sides are SiliconVideo2112State.
      if (src instanceof SiliconVideo2112State &&
          dst instanceof SiliconVideo2112State)
      {
         copy ((SiliconVideo2112State)src, (SiliconVideo2112State)dst);
      }
      else
         throw new IllegalArgumentException();
    }
     
   /**
    * gainrgb is filled element by element, so dst keeps its own array and never shares src's.
    * Base-class fields are copied last through super.copy.
    */
   public void copy (SiliconVideo2112State src, SiliconVideo2112State dst)
   {
      dst.initFile      = src.initFile;
      dst.id            = src.id;
      dst.frameMode     = src.frameMode;
      dst.aoiLeft       = src.aoiLeft;     
      dst.aoiWidth      = src.aoiWidth;    
      dst.aoiTop        = src.aoiTop;      
      dst.aoiHeight     = src.aoiHeight;   
      dst.testRamp      = src.testRamp;    
      dst.pixelRegistration = src.pixelRegistration; 
      dst.scanDirection = src.scanDirection;
      dst.decimation    = src.decimation;  
      dst.gaingang      = src.gaingang;    
      dst.gainrgb[0]    = src.gainrgb[0];  
      dst.gainrgb[1]    = src.gainrgb[1];  
      dst.gainrgb[2]    = src.gainrgb[2];  
      dst.gainrgb[3]    = src.gainrgb[3];  
      dst.exposure      = src.exposure;    
      dst.pixelClkFreq  = src.pixelClkFreq;
      dst.rgbGainLock   = src.rgbGainLock; 
      dst.extendedLineTime = src.extendedLineTime;
      dst.enforceMinExtLine = src.enforceMinExtLine;
      dst.opticalBlack  = src.opticalBlack;
      dst.expMult       = src.expMult;     
      dst.decimationMode = src.decimationMode;
      dst.autoReadReg   = src.autoReadReg; 
      dst.autoRiteReg   = src.autoRiteReg; 
      dst.autoExtendedLine = src.autoExtendedLine; 
      dst.enableColorGain = src.enableColorGain;
      dst.isColor       = src.isColor;     
      dst.aoiLeftCenter = src.aoiLeftCenter;
      dst.aoiTopCenter  = src.aoiTopCenter;

      super.copy(src, dst);
   }
}
