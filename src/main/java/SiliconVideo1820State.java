/*
 * Holds the state of a camera for two sensor models, chosen by whether the model string contains
 * "1820" or "9F002". The constructor calls fixForModel to set size, blanking, border and clock
 * limits, then fills sensorClks for the model. equals, clone and copy handle this class's fields
 * and arrays and then hand the rest to the base class. The inner SV1820CStruct walks every field
 * by name through CScons, CSitem and CSary1, which lets exportStruct and importStruct move the
 * whole state to or from a stream; mode 101 adds identity and info entries to that walk.
 */
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.Arrays;

class SiliconVideo1820State extends SiliconVideoClass15CLState 
      implements Serializable
{
   // State variables
   public String camMinMaxDope   = "";
   /**
    * Limits for hBlank and vBlank; fixForModel replaces these defaults for both known models.
    */
   public int    MINHBLANK       = 0;
   public int    MINVBLANK       = 0;
   public int    MAXHBLANK       = 0;
   public int    MAXVBLANK       = 0;
   /**
    * Blanking step; it stays 1 for the 1820 model and becomes 4 for 9F002.
    */
   public int    MODHBLANK       = 1;
   public int    XBORDER         = 0;
   public int    YBORDER         = 0;
   public int    sensorID        = 0;
   public int    sensorRev       = 0;
   public int    sensorCraCode   = 0;
   public int    chipenable      = 1;
   public int    hBlank          = 0;
   public int    vBlank          = 0;
   /**
    * Holds seven values; equals compares them element by element and copy copies them into the
    * target's own array.
    */
   public short  pllRegs[]       = new short[7];
   /**
    * Twelve clock entries, of which the constructor sets only indexes 1 to 9 for either model, so
    * 0, 10 and 11 keep 0.
    */
   public double sensorClks[]    = new double[12];
   
   public SiliconVideo1820State(String model)
   {
      // The model limits are applied first so that the per-model values below go over them rather
      // than being overwritten.
      fixForModel(model);
      
      // parms initial values
      ctrlmode  = MINUPLOAD;
      retries   = 3;
      // retries ends at 8, since this later assignment replaces the 3.
      retries   = 8;

      // Modify clock frequencies according to model
      if (model.indexOf("1820") >= 0)
      {
         sensorClks[1] = 20;
         // The value works out to 20/3.
         sensorClks[2] = 6.6666666666666666666666666666667;
         sensorClks[3] = 480;
         sensorClks[4] = 0;
         sensorClks[5] = 480;
         sensorClks[6] = 320;
         sensorClks[7] = 40;
         sensorClks[8] = 80;
         sensorClks[9] = 40;
      }
      
      if (model.indexOf("9F002") >= 0)
      {
         sensorClks[1] = 40;
         sensorClks[2] = 40;
         sensorClks[3] = 640;
         sensorClks[4] = 320;
         sensorClks[5] = 320;
         sensorClks[6] = 80;
         sensorClks[7] = 40;
         sensorClks[8] = 80;
         sensorClks[9] = 40;
      }
      
      aoiMax         = 1;
      frameRateMax   = 1;
   }
   
   /**
    * Can be called again on an existing state. The MAXWIDTH check keeps the current AOI, pixel
    * clock, dataMode and strobeMode when the state already has this model's width. It resets them
    * to the model defaults when the width differs, for example when moving from 4608 to 4912. The
    * limits after each check are always rewritten.
    */
   public void fixForModel(String model)
   {
      if (model.indexOf("1820") >= 0)
      {
         if (MAXWIDTH != 4912)
         {
            aoiWidth       = 4912;
            aoiHeight      = 3684;
            pixelClkFreq   = 40.0;
            dataMode       = 524;
            strobeMode     = 101;
         }
         MAXWIDTH       = 4912; 
         MAXHEIGHT      = 3684;
         MODWIDTH       = 2;
         MODHEIGHT      = 2;
         MINWIDTH       = 2;
         MINHEIGHT      =  2;
         MINHBLANK      = 0;
         MINVBLANK      = 0;
         MAXHBLANK      = 65534;
         MAXVBLANK      = 65535;
         // XBORDER and YBORDER are assigned three times, and only the last pair (8, 8) takes
         // effect.
         XBORDER        = 16;
         YBORDER        = 16;
         XBORDER        = 0;
         YBORDER        = 0;
         XBORDER        = 8;
         YBORDER        = 8;
         MINCLOCK       = 30.0;
         MAXCLOCK       = 40.0;
         microExposure  = 0;
      }
      
      if (model.indexOf("9F002") >= 0)
      {
         if (MAXWIDTH != 4608)
         {
            aoiWidth       = 4608;
            aoiHeight      = 3288;
            pixelClkFreq   = 48.0;
            dataMode       = 524;
            strobeMode     = 101;
         }
         MAXWIDTH       = 4608; 
         MAXHEIGHT      = 3288;
         MODWIDTH       = 2;
         MODHEIGHT      = 2;
         // This model has a minimum width of 400 instead of the 1820's 2.
         MINWIDTH       = 400;
         MINHEIGHT      =  2;
         MINHBLANK      = 0;
         MINVBLANK      = 0;
         MAXHBLANK      = 65534;
         MAXVBLANK      = 65535;
         XBORDER        = 24;
         YBORDER        = 16;
         MINCLOCK       = 40.0;
         MAXCLOCK       = 120.0;
         microExposure  = 0;
         MODHBLANK      = 4;
         // The chained assignment runs from right to left and sets all four black-level entries to
         // 40.
         digblackrgb[3] = digblackrgb[2] 
                        = digblackrgb[1] 
                        = digblackrgb[0] = 40;
      }
   }
   
   /**
    * Any other state type, and null, gives false, since instanceof fails for both.
    */
   @Override
   public boolean equals (CameraState state)
   {
      if (state instanceof SiliconVideo1820State)
         return equals ((SiliconVideo1820State)state);
      else
         return false;
   }
   
   /**
    * Compares the string, then the scalars, then both arrays element by element, and only then the
    * base-class fields, so a mismatch here skips the base comparison.
    */
   public boolean equals (SiliconVideo1820State state)
   {
      if (camMinMaxDope.equals(state.camMinMaxDope) == false)
         return false;
         
      if (chipenable    != state.chipenable ||
          sensorID      != state.sensorID ||
          sensorRev     != state.sensorRev ||
          sensorCraCode != state.sensorCraCode ||
          hBlank        != state.hBlank ||
          vBlank        != state.vBlank ||
          MINHBLANK     != state.MINHBLANK ||
          MINVBLANK     != state.MINVBLANK ||
          MAXHBLANK     != state.MAXHBLANK ||
          MODHBLANK     != state.MODHBLANK ||
          MAXVBLANK     != state.MAXVBLANK ||
          XBORDER       != state.XBORDER ||
          YBORDER       != state.YBORDER)
         return false;
      
		if (Arrays.equals(pllRegs, state.pllRegs) == false)
			return false;

		if (Arrays.equals(sensorClks, state.sensorClks) == false)
			return false;

      return super.equals(state);
   }
    
   @Override
   public Object clone()
   {
      SiliconVideo1820State state;
      // The arrays are cloned next so the new state gets its own pllRegs and sensorClks rather
      // than sharing them with this one.
      state = (SiliconVideo1820State)super.clone();
      state.pllRegs = pllRegs.clone();
      state.sensorClks = sensorClks.clone();
      return state;
    }

    @Override
    public void copy (CameraState src, CameraState dst)
    {
      // Throws IllegalArgumentException unless both sides are SiliconVideo1820State.
      if (src instanceof SiliconVideo1820State &&
          dst instanceof SiliconVideo1820State)
      {
         copy ((SiliconVideo1820State)src, (SiliconVideo1820State)dst);
      }
      else
         throw new IllegalArgumentException();
    }
     
   public void copy (SiliconVideo1820State src, SiliconVideo1820State dst)
   {
      dst.camMinMaxDope   = src.camMinMaxDope;
      dst.chipenable    = src.chipenable;
      dst.sensorID      = src.sensorID;
      dst.sensorRev     = src.sensorRev;
      dst.sensorCraCode = src.sensorCraCode;
      dst.hBlank        = src.hBlank;
      dst.vBlank        = src.vBlank;
      dst.MINHBLANK     = src.MINHBLANK;
      dst.MINVBLANK     = src.MINVBLANK;
      dst.MAXHBLANK     = src.MAXHBLANK;
      dst.MODHBLANK     = src.MODHBLANK;
      dst.MAXVBLANK     = src.MAXVBLANK;
      dst.XBORDER       = src.XBORDER;
      dst.YBORDER       = src.YBORDER;
      // Copies into the arrays dst already owns, using dst's lengths; both field initialisers size
      // them at 7 and 12, so the lengths match.
      System.arraycopy(src.pllRegs, 0, dst.pllRegs, 0, dst.pllRegs.length);
      System.arraycopy(src.sensorClks, 0, dst.sensorClks, 0, dst.sensorClks.length);
         
      super.copy(src, dst);
   }
   
   /**
    * As an inner class it reads MAXWIDTH, lutKneeValue, lutLoadType and lutLoadGamma from the
    * enclosing state. exportStruct and importStruct pass that same object as state.
    */
   class SV1820CStruct extends CStruct
   {
      public double _lutKneeValue[];
      
      // count is the number of items processed, incr the sum of their results
      @Override
      int CSlist (Object func, Object state, int mode)
         throws IOException, NoSuchFieldException
      {
         SiliconVideo1820State cameraState = (SiliconVideo1820State)state;
         int count = 0;
         int incr  = 0;
         
         if (mode == 101)
         {
            count++; incr += CScons(func, state, 0, "ddch.len", 0);
            count++; incr += CScons(func, state, 0, "ddch.mos", 0);
            // The id written depends on the model width: 4912 gives 1820, 4608 gives 1514, and any
            // other width gives 0.
            count++; incr += CScons(func, state, 0, "ddch.id", MAXWIDTH == 4912 ? 1820 : (MAXWIDTH == 4608 ? 1514 : 0));
            count++; incr += CScons(func, state, 0, "ddch.op", 0);
            count++; incr += CScons(func, state, 0, "ddch.un", 0);
            count++; incr += CScons(func, state, 0, "ddch.rw", 0);
            count++; incr += CScons(func, state, 0, "ddch.fu", 0);
            count++; incr += CScons(func, state, 0, "ddch.rs", 0);
         }
         
         count++; incr += CSitem(func, state, 0, "c15.adp.timeout");
         count++; incr += CSitem(func, state, 0, "c15.adp.retries");
         
         if (mode == 101)
         {
            count++; incr += CSitem(func, state, 4, "c15.add.infoName");
            count++; incr += CSitem(func, state, 4, "c15.add.infoVersion");
            count++; incr += CSitem(func, state, 4, "c15.add.infoSerial");
            count++; incr += CSitem(func, state, 4, "c15.add.infoSensorSerial");
            count++; incr += CSitem(func, state, 4, "c15.add.infoFpgaVersion");
            count++; incr += CSitem(func, state, 4, "c15.add.infoFpgaInfo");
            count++; incr += CSitem(func, state, 4, "c15.add.infoFpgaStat");

            count++; incr += CSitem(func, state, 5, "c15.ads.sensorTemp");
            count++; incr += CSitem(func, state, 5, "c15.ads.sensorClkFreq");
            count++; incr += CSitem(func, state, 5, "c15.ads.sensorClkFreq0");
            count++; incr += CSitem(func, state, 5, "c15.ads.interfaceClkFreq");
            count++; incr += CSitem(func, state, 5, "c15.ads.pixelClkFreq");
            
            count++; incr += CSitem(func, state, 0, "c15.ads.infoFpgaVersN");
            count++; incr += CSitem(func, state, 3, "c15.ads.interfaceConfig");
            count++; incr += CScons(func, state, 0, "c15.ads.infoFpgaVers0N", 0);
            count++; incr += CScons(func, state, 0, "c15.ads.fpgaPage", 0);
         }
            
         count++; incr += CSitem(func, state, 3, "c15.ad1.dataMode");
         count++; incr += CSitem(func, state, 3, "c15.ad1.videoMode");
         count++; incr += CSitem(func, state, 0, "c15.ad1.aoiLeft");
         count++; incr += CSitem(func, state, 0, "c15.ad1.aoiTop");
         count++; incr += CSitem(func, state, 0, "c15.ad1.aoiWidth");
         count++; incr += CSitem(func, state, 0, "c15.ad1.aoiHeight");
         count++; incr += CSitem(func, state, 3, "c15.ad1.subsample");
         count++; incr += CSitem(func, state, 3, "c15.ad1.subbinning");
         count++; incr += CSitem(func, state, 3, "c15.ad1.triggerPolarity");
         count++; incr += CSitem(func, state, 3, "c15.ad1.triggerSource");
         count++; incr += CSitem(func, state, 3, "c15.ad1.scanDirection");

         count++; incr += CSary1(func, state, 1, "c15.ad1.anablackrgb");
         count++; incr += CSary1(func, state, 1, "c15.ad1.digblackrgb");

         count++; incr += CScons(func, state, 3, "c15.ad1.aoiMode", 0);
         count++; incr += CScons(func, state, 3, "c15.ad1.anagainMode", 0);
         count++; incr += CScons(func, state, 3, "c15.ad1.diggainMode", 0);
         count++; incr += CSitem(func, state, 3, "c15.ad1.anablackMode");
         count++; incr += CSitem(func, state, 3, "c15.ad1.digblackMode");

         count++; incr += CScons(func, state, 3, "c15.ad1.expMode", 0);
         count++; incr += CSitem(func, state, 0, "c15.ad1.testData");
         count++; incr += CSitem(func, state, 3, "c15.ad1.strobeMode");
         count++; incr += CScons(func, state, 3, "c15.ad1.framePeriodMode", 0);

         count++; incr += CSitem(func, state, 0, "c15.ad1.lutEnable");
         count++; incr += CSitem(func, state, 3, "c15.ad1.lutLoadType");
         count++; incr += CScons(func, state, 3, "c15.ad1.lutLoadMode", 1);
         count++; incr += CSitem(func, state, 0, "c15.ad1.microExposure");
         count++; incr += CSitem(func, state, 0, "c15.ad1.macroExposure");
         
         count++; incr += CSitem(func, state, 5, "c15.ad1.scaleWidth");
         count++; incr += CSitem(func, state, 5, "c15.ad1.scaleHeight");
         count++; incr += CSitem(func, state, 5, "c15.ad1.exposure");
         count++; incr += CSitem(func, state, 5, "c15.ad1.framePeriod");
         count++; incr += CSitem(func, state, 5, "c15.ad1.strobePeriod");

         count++; incr += CSary1(func, state, 5, "c15.ad1.anagainrgb");
         count++; incr += CSary1(func, state, 5, "c15.ad1.diggainrgb");
         count++; incr += CSitem(func, state, 0, "c15.adi.isColor");
         if (mode == 101)
         {
            // The knee values are copied into this struct's own array, so the gamma can replace
            // entry 0 in what is written without changing the state. The list call that follows
            // then reads from this struct under the field name "_lutKneeValue".
            _lutKneeValue = lutKneeValue.clone();
            // In gamma load mode the first knee value carries the gamma
            if ((lutLoadType & 0x7f) == 103)
               _lutKneeValue[0] = lutLoadGamma;
            count++; incr += CSary1(func, this, 5, "c15.ad1.lutKneeValue", "_lutKneeValue");
            count++; incr += CSitem(func, state, 5, "c15.ad1.lutLoadGamma");
         }
         else
         {
            count++; incr += CSary1(func, state, 5, "c15.ad1.lutKneeValue");
            // lutLoadGamma is counted only when this call returns 1; other results add nothing to
            // count or incr.
            if (CSitem(func, state, 5, "c15.ad1.lutLoadGamma") == 1)
            {
               count++;
               incr++;
            }
            // Without a gamma item, take the gamma from the first knee value
            else if ((lutLoadType & 0x7f) == 103)
               lutLoadGamma = lutKneeValue[0];
         }
         
         count++; incr += CSary1(func, state, 5, "c15.ad1.lutKneePos");
         
         count++; incr += CSitem(func, state, 3, "add.sensorID");
         count++; incr += CSitem(func, state, 3, "add.sensorRev");
         count++; incr += CSitem(func, state, 3, "add.sensorCraCode");
         count++; incr += CSitem(func, state, 0, "ad1.chipenable");
         count++; incr += CSitem(func, state, 0, "ad1.hBlank");
         count++; incr += CSitem(func, state, 0, "ad1.vBlank");
         count++; incr += CScons(func, state, 3, "ad1.hvBlankMode", 0);
         count++; incr += CSary1(func, state, 0, "adc.pllRegs");
         count++; incr += CScons(func, state, 3, "adc.clkMode", 0);
         count++; incr += CSary1(func, state, 5, "adc.sensorClks");
         
         // In mode 105 the result is minus the shortfall: 70 items whose results sum to 68 give
         // -2, and a result of 1 for every item gives 0. Every other mode returns 0.
         if (mode == 105)
            return -(count - incr);
 
         return 0;
      }
   }
   
   /**
    * Builds a fresh struct on each call, so no _lutKneeValue carries over from an earlier export,
    * and returns exportFile's result for this state.
    */
   public int exportStruct (String dst, OutputStream stream)
      throws IOException, NoSuchFieldException
   {
      SV1820CStruct sv1820CStruct = new SV1820CStruct();
      return sv1820CStruct.exportFile(dst, stream, this);
   }

   /**
    * Reads the named target from the stream into this state through a fresh struct. In gamma load
    * mode the gamma may be taken from the first knee value.
    */
   public int importStruct (String dst, InputStream stream)
      throws IOException, NoSuchFieldException
   {
      SV1820CStruct sv1820CStruct = new SV1820CStruct();
      return sv1820CStruct.importFile(dst, stream, this);
   }
}
