/*
 * Holds one camera configuration as serializable public fields: clock, gain, exposure, area of
 * interest, black levels, subsampling, scan modes and frame period. The equals and copy overloads
 * that take a CameraState check the runtime type and then hand off to typed versions. The typed
 * versions handle every field declared here and then pass the inherited fields to the superclass.
 */
import java.io.Serializable;

class SiliconImaging1280State extends SiliconImagingClass1State implements Serializable
{  public static final int MAXWIDTH=1280;
   public static final int MAXHEIGHT=1022;
   public static final int MODWIDTH=2;
   public static final int MODHEIGHT=2;
   public double pixelclk=28.039D;    // pixel clock
   public double gain=1.88D;          // gain setting
   public double exposure=52.122D;    // exposure
   /**
    * With these defaults, the area of interest starts at 0,0 and spans 1280 by 1022.
    */
   public int aoiLeft=0, aoiTop=0;    // origin of area of interest
   public int aoiWidth=MAXWIDTH;      // width of area of interest
   public int aoiHeight=MAXHEIGHT;    // height of area of interest
   public int frameHeight=MAXHEIGHT;  // frame height
   public int blackLevel=65;          // black level
   public int blackLevelFine=85;      // fine black level
   public int factoryBlackLevel=1;    // factory black level setting
   public int subsample=257;          // subsampling setting
   public int subsampleMode=99;       // subsampling mode
   public int videoMode=99;           // video scan mode
   public int rollingMode=0;          // rolling shutter mode
   public double framePeriod=52.122D; // frame period
   /**
    * ctrlmode is an inherited field; each new instance starts in MINUPLOAD mode.
    */
   public SiliconImaging1280State() { ctrlmode=MINUPLOAD; }
   @Override
   public boolean equals(CameraState thisone) 
   {  if (thisone instanceof SiliconImaging1280State) return equals((SiliconImaging1280State) thisone);
      return false;
   }
   /**
    * Doubles are compared with ==, so the values must match exactly. A null argument here throws
    * NullPointerException, and the inherited fields are checked last through super.equals.
    */
   public boolean equals(SiliconImaging1280State thisone) 
   {  return ((pixelclk==thisone.pixelclk)
           && (gain==thisone.gain)
           && (exposure==thisone.exposure)
           && (factoryBlackLevel==thisone.factoryBlackLevel)
           && (blackLevel==thisone.blackLevel)
           && (blackLevelFine==thisone.blackLevelFine)
           && (subsample==thisone.subsample)
           && (subsampleMode==thisone.subsampleMode)
           && (aoiLeft==thisone.aoiLeft)
           && (aoiWidth==thisone.aoiWidth)
           && (aoiTop==thisone.aoiTop)
           && (aoiHeight==thisone.aoiHeight)
           && (frameHeight==thisone.frameHeight)
           && (videoMode==thisone.videoMode)
           && (rollingMode==thisone.rollingMode)
           && (framePeriod==thisone.framePeriod)
          && super.equals(thisone) );
   }
   @Override
   public Object clone()
   {  return (SiliconImaging1280State) super.clone();
   }   
   @Override
   public void copy(CameraState srcObject,CameraState targetObject)
   {  if  ((!(srcObject instanceof SiliconImaging1280State)) || (!(targetObject instanceof SiliconImaging1280State)))
         throw new IllegalArgumentException();
     copy((SiliconImaging1280State) srcObject,(SiliconImaging1280State) targetObject);
   }   
   /**
    * Writes into targetObject rather than this; this instance changes only when passed as the
    * target. Every field of this class is copied first, and super.copy then copies the inherited
    * fields.
    */
   public void copy(SiliconImaging1280State srcObject,SiliconImaging1280State targetObject)
   {  targetObject.pixelclk=srcObject.pixelclk;
      targetObject.gain=srcObject.gain;
      targetObject.exposure=srcObject.exposure;
      targetObject.subsample=srcObject.subsample;
      targetObject.subsampleMode=srcObject.subsampleMode;
      targetObject.factoryBlackLevel=srcObject.factoryBlackLevel;
      targetObject.blackLevel=srcObject.blackLevel;
      targetObject.blackLevelFine=srcObject.blackLevelFine;
      targetObject.aoiLeft=srcObject.aoiLeft;
      targetObject.aoiWidth=srcObject.aoiWidth;
      targetObject.aoiTop=srcObject.aoiTop;
      targetObject.aoiHeight=srcObject.aoiHeight;
      targetObject.frameHeight=srcObject.frameHeight;
      targetObject.videoMode=srcObject.videoMode;
      targetObject.rollingMode=srcObject.rollingMode;
      targetObject.framePeriod=srcObject.framePeriod; 
      super.copy(srcObject,targetObject);
   }   
}
