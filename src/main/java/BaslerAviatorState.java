import java.io.Serializable;

/**
 * Basler Aviator state specifications.
 * It is a subclass of BaslerClass1State.
 */
class BaslerAviatorState extends BaslerClass1State implements Serializable {

  /* Camera specific constants */
  /** Maximum frame buffer width. */
  public int     MAXWIDTH     = 1024;         // buffer can be this wide
  /** Maximum frame buffer height. */
  public int     MAXHEIGHT    = 1024;         // buffer can be this tall
  /** Granularity of AOI width. */
  public int     MODWIDTH     = 2;           // AOI MODs
  /** AOI left position granularity. */
  public int     MODLEFT      = 2;
  /** Granularity of AOI height. */
  public int     MODHEIGHT    = 2;
  /** AOI top position granularity */
  public int     MODTOP       = 2;
  /** Minimum AOI width. */
  public int     MINWIDTH     = 2;           // AOI MINimums
  /** Minimum AOI height. */
  public int     MINHEIGHT    = 2;
  /**
   * Maximum number of AOIs.
   * Arrays that hold AOI info must be this big.
   */
  public int     MAXAOI       = 8;

  /** Manufacturer specific camera information string (Class0). */
  public String manufacturerInfo = "";  // class0
  /** Programmable user ID feature. */
  public String  userID = "";           // class1
  /** Sensor width, including invalid pixels. */
  public int     sensorWidth   = 0; // class0
  /** Sensor height, including invalid pixels. */
  public int     sensorHeight  = 0;
  /** Maximum valid image width, in pixels. */
  public int     maxWidth      = 0;
  /** Maximum valid image height, in pixels. */
  public int     maxHeight     = 0;
  /** Conversion of timestamp. */
  public double    timebase      = 1000000.0;     // class1
  /** Camera color = 1, mono = 0. */
  public int     pixelColor    = 0;       // class1
  /** Initial pixel format. */
  public int     pixelFormat   = 0;
  /** Camera Link taps (cabling) as bitmask. */
  public int     clTap         = 0x0102;
  /** Pixel clock setting.*/
  public int     pixelClk      = 650;
  /** Supports pixelCLock feature.*/
  public long     pixelClkImplemented         = -1;
  /** Supports "autowb" feature.*/
  public long     autowbImplemented           = -1;
  /** Supports "autoexp" feature.*/
  public long     autoexpImplemented          = -1;
  /** Supports "autogain" feature.*/
  public long     autogainImplemented         = -1;
  /** Supports "exposureMode" feature.*/
  public long     expModeImplemented          = -1;
  /** Supports "test image" feature.*/
  public long     testImageImplemented        = -1;
  /** Supports "pixel format" feature.*/
  public long     pixelFormatImplemented      = -1;
  /** Supports "sensorBits" feature.*/
  public long     sensorBitsImplemented       = -1;
  /** Supports "sensorTap" feature.*/
  public long     sensorTapImplemented        = -1;
  /** Supports "cl taps" feature.*/
  public long     clTapImplemented            = -1;
  /** Supports "trigger mode" feature.*/
  public long     triggerModeImplemented      = -1;
  /** Supports "trigger modality" feature.*/
  public long     triggerPolarityImplemented  = -1;
  /** Supports "trigger source" feature.*/
  public long     triggerSourceImplemented    = -1;
  /** Supports color enhance feature. */
  public long     colorEnhanceImplemented    = -1;
  /** Digital shift.*/
  public int     digitalShift          = 0;
  /**active sensor taps (cable taps can be more) 2, 4 ...*/
  public int     sensorTap             = 4;
  /** active masked bits in pixelSize modes: 6, 8 10, 12.*/
  public int     sensorBits            = 12;
  /** Pixel size in bits.*/
  public int     pixelSize             = 12;
  /** control codec testimage.*/
  public int     testimage             = 0;
  /** inquiry AVAILABLE AOI width, used by packer.*/
  public int     aoiWidth              = MAXWIDTH;
  /** inquiry AVAILABLE AOI heights.*/
  public int     aoiHeight[]           = new int[MAXAOI];
  /** inquiry AVAILABLE AOI tops. */
  public int     aoiTop[]              = new int[MAXAOI];
  /** AOI left.*/
  public int     aoiLeft                = 0;
  /** # of AOIs packed into a frame.*/
  public int     aoiMax                 = 1;
  /** Sensor reverse settings.*/
  public int     reverse               = 0;
  /** Binning setting.*/
  public int     binning               = 0x0101;
  /** Controls R,G,B, or all4 color channels (Analog Gain). There are four (4) of these Gains*/
  public double    gain[]                = { 0,0,0,0 };
  /** Manual blackoffset trim for dark current for the color channels, or all four together.*/
  public int     black[]                = { 0,0,0,0 };
  /** Analog gain of all four channels.*/
  public double    gaingang              = 0;
  /** Black level offset of all four channels ganged together.*/
  public int     blackgang             = 0;
  /** Controls exposure or integration time in millisec.*/
  public double    exposure              = 30;
  /** Frame period.*/
  public double    framePeriod           = 30;
  /** Minumum frame period.*/
  public double    minFramePeriod        = 30;
  /** Maximum frame period.*/
  public double    maxFramePeriod        = 30000;
  /** Readout period (millisec)*/
  public double    readoutPeriod         = 0;
  /** 0: no enhancement 1: green enhancement 2: red enhancement*/
  public int     colorEnhance          = 0;
  /** Frame period general enable.!*/
  public int     fpEnable              = 1;
  /** LUT gamma.*/
  public double    gamma                 = 1.0;
  /** Gamma slider maximum.*/
  public int     gammaMax              = 0;
  /** Gamma slider minumum.*/
  public int     gammaMin              = 0;
  /** Gamma slider scale.*/
  public int     gammaRadix            = 0;
  /** Auto target in bits.*/
  public int     autotarget            = 128;
  /** Minimum auto level target value.*/
  public int     autotargetMin         = 0;
  /** Maximum auto level target.*/
  public int     autotargetMax         = 0;
  /** Auto gain enable.*/
  public int     autogain              = 0;
  /** Auto exposure enable.*/
  public int     autoexp               = 0;
  /** Auto white balance mode.*/
  public int     autowb                = 0;
  /** Which auto profile in use.*/
  public int     autoprof              = 103;
  /** Selects one of the custom LUTs.*/
  public int     lut                   = 0;
  /** number of preload lines.*/
  public int     prelines              = 1;
  /** auto: lower exposure limit millisec.*/
  public double    autoexplo             = 0.1;
  /** auto: higher exposure limit millisec.*/
  public double    autoexphi             = 30.0;
  /** auto: lower gain limit dB.*/
  public double    autogainlo            = 0.0;
  /** auto: upper gain limit dB.*/
  public double    autogainhi            = 10.0;
  /** Aviator exposure mode.*/
  public int     exposureMode          = 112;
  /** Aviator trigger mode.*/
  public int     triggerMode           = 0x0066;
  /** Aviator trigger source.*/
  public int     triggerSource         = IntX.CC(67, 49);
  /** Aviator trigger polarity.*/
  public int     triggerPolarity       = 0x002b;
  /** Active user set at boot.*/
  public int     activeSetBoot      = 0;
  /** which User set for default.*/
  public int     activeSetDefault   = 0;
  /** which User set to create.*/
  public int     newSetBoot      = 0;
  /** New default user set.*/
  public int     newSetDefault  = 0;
  /** timer [1..n]*/
  public double    outputTimerDelay      = 10;
  /** timer [1..n]*/
  public double    outputTimerWidth      = 10;  // timer [1..n]
  /** timer [1..n]*/
  public int     outputTimerWidthMin   = 0  ;    // timer [1..n]
  /** timer [1..n]*/
  public int     outputTimerWidthMax   = 0  ;    // timer [1..n]
  /** timer [1..n]*/
  public int     outputTimerDelayMin   = 0  ;    // timer [1..n]
  /** timer [1..n]*/
  public int     outputTimerDelayMax   = 0  ;   // timer [1..n]
  /** ms*/
  public double    triggerDelay          = 0;        // milliseconds
   /** ms*/
  public int     triggerDelayMin         = 0;        // milliseconds
   /** ms*/
  public int      triggerDelayMax       = 0;        // milliseconds
  /** ms*/
  public double    interlineDelay        = 0;
  /** ms*/
  public int     interlineDelayMin         = 0;        // milliseconds
  /** ms*/
  public int     interlineDelayMax       = 0;        // milliseconds
  /** blue white-balance gain.*/
  public double    wbBlue                = 1;
  /** red white-balance gain.*/
  public double    wbRed                 = 1;
  /** green white-balance gain.*/
  public double    wbGreen               = 1;
  /** minimum.*/
  public int     wbMin                 = 0;
  /** maximum.*/
  public int     wbMax                 = 0;
  /** radix attribute.*/
  public int     wbRadix               = 0;
  /** 1 = allow camera to change "active set".*/
  public int     unlockBoot            = 0;
  /** Camera Link configuration.*/
  public int     clConfig              = 0x0042;

  // per-line parameters
  /** access is read-write.*/
  public int     lineRW[]              = new int[11];
  /** inverter?.*/
  public int     lineInv[]             = new int[11];
  /** status bits.*/
  public int     lineStatus[]          = new int[11];
  /** what line pin associate: 0 disconnected.*/
  public int     lineSource[]          = new int[11];
  /** line signal format.*/
  public int     lineFormat[]          = new int[11];
  /** debounce setting, input lines only.*/
  public double    lineDebounce[]        = new double[11];
  /** present state, input lines only.*/
  public int     lineValue[]           = new int[11];
  /** Minimum line pulse width.*/
  public double    lineMinWidth[] = new double[11];

  /** minimum debounce.*/
  public int     lineDebounceMin[]   = new int[11];
  /** maximum debounce.*/
  public int     lineDebounceMax[]   = new int[11];
   /** minimum pulse width.*/
  public int     linePulseWidthMin[]   = new int[11];
  /** maximum pulse width.*/
  public int     linePulseWidthMax[]   = new int[11];
  /** for these items.*/
  public int     lineRWImplemented[]   = new int[11];
  /** item m source?*/
  public int     lineSourceImplemented[] = new int[11];
  /** item m format?.*/
  public int     lineFormatImplemented[] = new int[11];
  /** Line usage.*/
  public int     lineUse[]             = new int[11];

  /** minimum analog gain allowed.*/
  public int     gainMin   = 33;
  /** maximum analog gain.*/
  public int     gainMax   = 512;
  /** minimum hw limit in DN.*/
  public int     blackMin  = 0;
  /** maximum black level.*/
  public int     blackMax  = 256;
  /** minimum shift bits.*/
  public int     shiftMin = 0;
  /** maximum shift bits.*/
  public int     shiftMax = 4;
  /** minimum binning.*/
  public int     hbinMin   = 1;
  /** maximum.*/
  public int     hbinMax   = 2;
  /** minimum.*/
  public int     vbinMin   = 1;
  /** maximum.*/
  public int     vbinMax   = 2;
  /** minimum exposure.*/
  public int     expMin   = 0;
  /** maximum.*/
  public int     expMax   = 0;
  /** minimum frame period.*/
  public int     fpsMin   = 0;
  /** maximum.*/
  public int     fpsMax   = 0;
  /** minimum Aoi Height.*/
  public int     aoiHeightMin = 0;
  /** maximum.*/
  public int     aoiHeightMax = MAXHEIGHT;
  /** default increment.*/
  public int     aoiHeightInc = 1;
  /** minimum AOI top.*/
  public int     aoiTopMin = 0;
  /** maximum.*/
  public int     aoiTopMax = MAXHEIGHT-1;
  /** default increment.*/
  public int     aoiTopInc = 1;
  /** minimum AOI width.*/
  public int     aoiWidthMin = 0;
  /** maximum.*/
  public int     aoiWidthMax = MAXWIDTH;
  /** default increment.*/
  public int     aoiWidthInc = 1;
  /** minimum AOI left.*/
  public int     aoiLeftMin = 0;
  /** maximum..*/
  public int     aoiLeftMax = MAXWIDTH-1;
  /** default increment.*/
  public int     aoiLeftInc = 1;
   /** maximum AOI count stackable into frame.*/
  public int     aoiStackMax = 0;
  /** AOI stacking (in category "imaging").*/
  public int     aoiStackImplemented = 0;
  /** API result is here typically.*/
  public int     lastError = 0;
  /** Whether we should ask the camera for an error often. */
  public int     chkErrorOften = 1;
 /** Number of aoi.*/
  public int     aoiN     =  1;
  /** Hook for performing an early load of the full frame LUTS.*/
  public int     lutload   = 0;
  /** Apply this loaded gamma eventually.*/
  public double    lutloadgamma  = 0.45d;
  /** Curve defn. expr. to use for computing LUT.*/
  public String  lutloadexp    = "4095-C";

   /** Basler Aviator constructor. Frame limits are set from the model string.
   *  @param  ModelString - the camera model string
   */
  public BaslerAviatorState(String ModelString) {

    // ModelString must not be null, since the first indexOf on it throws NullPointerException. The
    // model tests below are independent ifs that match a substring anywhere in the string, not
    // else-ifs. When several match, the last one wins: a string containing both "avA1600" and
    // "avA1900" ends up 1920 by 1080. A string matching none keeps the 1024 by 1024 field
    // defaults.
    super();
    // examine the cameraModel to guide setting specific constants...
    if (ModelString.indexOf("avA1000" ) >= 0) {
      // These equal the field defaults, so a model containing "avA1000" ends up sized the same as
      // an unrecognised one.
      MAXWIDTH  = 1024;
      MAXHEIGHT = 1024;
    }
    if (ModelString.indexOf("avA1600" ) >= 0) {
      MAXWIDTH  = 1600;
      MAXHEIGHT = 1200;
    }
    if (ModelString.indexOf("avA1900" ) >= 0) {
      MAXWIDTH  = 1920;
      MAXHEIGHT = 1080;
    }
    if (ModelString.indexOf("avA2300" ) >= 0) {
      MAXWIDTH  = 2330;
      MAXHEIGHT = 1750;
    }
      if (ModelString.indexOf("acA2000-140" ) >= 0) {

      MAXWIDTH  = 2048;
      MAXHEIGHT = 1088;
    }
    if (ModelString.indexOf("acA2000-340" ) >= 0) {
      MAXWIDTH  = 2048;
      MAXHEIGHT = 1088;
    }


       if (ModelString.indexOf("acA2040-70" ) >= 0) {
      MAXWIDTH  = 2048;
      MAXHEIGHT = 2048;
    }
    if (ModelString.indexOf("acA2040-180" ) >= 0) {
      MAXWIDTH  = 2048;
      MAXHEIGHT = 2048;
    }

        if (ModelString.indexOf("beA4000-62" ) >= 0) {
      MAXWIDTH  = 4096;
      MAXHEIGHT = 3072;
      // Only this model changes the black level limits, to -2038 through 2047, so the lower limit
      // becomes negative. Every other model keeps 0 through 256.
      blackMin   = -2038;
      blackMax   = 2047;
    }




    // Field initializers ran before this body, while MAXWIDTH and MAXHEIGHT were still 1024, so
    // aoiWidth and aoiHeight[0] are set again here to take the model's size. Only these two follow
    // the model. aoiWidthMax, aoiHeightMax, aoiTopMax and aoiLeftMax keep the values computed from
    // 1024. For example, aoiTopMax stays 1023 even after a "beA4000-62" match sets 4096 by 3072.
    // Entries 1 to 7 of aoiHeight stay 0.
    aoiWidth     = MAXWIDTH;
    aoiHeight[0] = MAXHEIGHT;

    // Only the last two characters count, and the match is case-sensitive. A name ending in
    // neither suffix keeps pixelColor at its default 0, the same value "km" sets.
    if (ModelString.endsWith("kc")) {
      pixelColor  = 1;
    }
    if (ModelString.endsWith("km")) {
      pixelColor  = 0;
    }
 
    // These inherited fields are assigned after super(), so they replace whatever the base
    // constructor set.
    initmode = 1;
    ctrlmode    = MINUPLOAD;


    retries     = 2;  // 2 times retry
 
  }

  // --------------------------------------------------------------------------
  /**
   *  Compares the state of this object to another one, probably of a different
   *  class.
   *
   *  @param  otherstate - the other object
   *  @return true if the other object is an Aviator state with the same values
   *  @see CameraState#clone
   */
  @Override
  public boolean equals(CameraState otherstate) {
    // instanceof is false for null, so a null argument returns false here. This is an overload
    // taking CameraState; a call whose argument has static type Object does not select it.
    if (!(otherstate instanceof BaslerAviatorState)) {
      return false;
    }
    // The cast makes the compiler pick the BaslerAviatorState overload below instead of calling
    // this method again.
    return equals((BaslerAviatorState)otherstate);
  }



  /**
   *  Compares two Aviator-specific states.
   *  @param otherstate - The other object.
   *  @return true if all public member variables have the same values.
   *  @see CameraState#clone
   */
  public boolean equals(BaslerAviatorState otherstate) {
    // The && chain stops at the first differing field, so super.equals runs only when every field
    // declared here matches. A null otherstate throws NullPointerException rather than returning
    // false. Doubles are compared with ==, so a NaN in any double field makes a state unequal even
    // to itself, while 0.0 and -0.0 count as equal. A field added to this class has to be added
    // here, in copy and, if it is an array, in clone, or states that should match will compare
    // unequal or share data.
    if ( manufacturerInfo  .equals(otherstate.manufacturerInfo ) &&
         userID            .equals(otherstate.userID           )   &&
         lutloadexp         .equals(otherstate.lutloadexp        ) &&

        (clTap                == otherstate.clTap               )  &&
        (sensorTap            == otherstate.sensorTap           )  &&
        (sensorBits           == otherstate.sensorBits          )  &&
        (pixelSize            == otherstate.pixelSize           )  &&
        (pixelClk             == otherstate.pixelClk            )  &&
        (pixelClkImplemented  == otherstate.pixelClkImplemented )  &&
        (autowbImplemented    == otherstate.autowbImplemented   )  &&
        (autoexpImplemented   == otherstate.autoexpImplemented  )  &&
        (autogainImplemented  == otherstate.autogainImplemented )  &&
        (expModeImplemented   == otherstate.expModeImplemented  )  &&
        (testImageImplemented == otherstate.testImageImplemented)  &&
        (pixelFormatImplemented == otherstate.pixelFormatImplemented) &&
        (sensorBitsImplemented  == otherstate.sensorBitsImplemented)  &&
        (sensorTapImplemented   == otherstate.sensorTapImplemented )  &&
        (clTapImplemented       == otherstate.clTapImplemented     )  &&
        (triggerModeImplemented == otherstate.triggerModeImplemented)  &&
        (triggerPolarityImplemented  == otherstate.triggerPolarityImplemented)  &&
        (triggerSourceImplemented    == otherstate.triggerSourceImplemented  )  &&
        (colorEnhanceImplemented     == otherstate.colorEnhanceImplemented    )  &&
        (digitalShift                == otherstate.digitalShift ) &&
        (colorEnhance                == otherstate.colorEnhance ) &&
        (testimage                   == otherstate.testimage)  &&
        (pixelColor                  == otherstate.pixelColor   )  &&
        (pixelFormat                 == otherstate.pixelFormat)    &&
        (sensorWidth                 == otherstate.sensorWidth    ) &&
        (sensorHeight                == otherstate.sensorHeight    ) &&
        (maxWidth                    == otherstate.maxWidth    ) &&
        (maxHeight                   == otherstate.maxHeight ) &&
        (timebase                    == otherstate.timebase)    &&
        (reverse                     == otherstate.reverse   )  &&
        (binning                     == otherstate.binning   )  &&
        (aoiWidth                    == otherstate.aoiWidth  )  &&
        (aoiLeft                     == otherstate.aoiLeft   )  &&
        (aoiMax                      == otherstate.aoiMax)      &&
        (exposure                    == otherstate.exposure  )  &&
        (outputTimerDelay            == otherstate.outputTimerDelay)  &&
        (outputTimerWidth            == otherstate.outputTimerWidth)  &&
        (gamma                       == otherstate.gamma     )&&
        (prelines                    == otherstate.prelines )   &&
        (lut                         == otherstate.lut)         &&
        (framePeriod            == otherstate.framePeriod)         &&
        (minFramePeriod         == otherstate.minFramePeriod)      &&
        (maxFramePeriod         == otherstate.maxFramePeriod)      &&
        (readoutPeriod          == otherstate.readoutPeriod)       &&
        (fpEnable               == otherstate.fpEnable )           &&
        (gain[0]                == otherstate.gain     [0] )       &&
        (gain[1]                == otherstate.gain     [1] )       &&
        (gain[2]                == otherstate.gain     [2] )       &&
        (gain[3]                == otherstate.gain     [3] )       &&
        (black[0]               == otherstate.black     [0] )      &&
        (black[1]               == otherstate.black     [1] )      &&
        (black[2]               == otherstate.black     [2] )      &&
        (black[3]               == otherstate.black     [3] )      &&
        (gaingang                == otherstate.gaingang )          &&
        (blackgang               == otherstate.blackgang)          &&
        (autogain                == otherstate.autogain )          &&
        (autotarget              == otherstate.autotarget )        &&
        (autotargetMin           == otherstate.autotargetMin )     &&
        (autotargetMax           == otherstate.autotargetMax )     &&
        (autoprof                == otherstate.autoprof)           &&
        (autoexp                 == otherstate.autoexp )           &&
        (autowb                  == otherstate.autowb  )           &&
        (autoexplo               == otherstate.autoexplo )         &&
        (autoexphi               == otherstate.autoexphi )         &&
        (autogainlo              == otherstate.autogainlo )        &&
        (autogainhi              == otherstate.autogainhi )        &&
        (triggerMode             == otherstate.triggerMode)        &&
        (exposureMode           == otherstate.exposureMode)           &&
        (triggerSource           == otherstate.triggerSource )     &&
        (triggerPolarity         == otherstate.triggerPolarity )   &&
        (activeSetBoot           == otherstate.activeSetBoot)      &&
        (activeSetDefault        == otherstate.activeSetDefault)   &&
        (newSetBoot              == otherstate.newSetBoot)         &&
        (newSetDefault           == otherstate.newSetDefault)      &&
        (wbBlue                  == otherstate.wbBlue  )           &&
        (wbRed                   == otherstate.wbRed   )           &&
        (wbGreen                 == otherstate.wbGreen )           &&
        (wbMin                   == otherstate.wbMin   )           &&
        (wbMax                   == otherstate.wbMax   )           &&
        (wbRadix                 == otherstate.wbRadix )           &&
        (unlockBoot              == otherstate.unlockBoot)         &&
        (outputTimerWidthMin     == otherstate.outputTimerWidthMin  ) &&
        (outputTimerWidthMax     == otherstate.outputTimerWidthMax  ) &&
        (outputTimerDelayMin     == otherstate.outputTimerDelayMin  ) &&
        (outputTimerDelayMax     == otherstate.outputTimerDelayMax  ) &&
        (triggerDelay            == otherstate.triggerDelay         ) &&
        (triggerDelayMin         == otherstate.triggerDelayMin      ) &&
        (triggerDelayMax         == otherstate.triggerDelayMax      ) &&
        (interlineDelay          == otherstate.interlineDelay       ) &&
        (interlineDelayMin       == otherstate.interlineDelayMin    ) &&
        (interlineDelayMax       == otherstate.interlineDelayMax    ) &&
        (clConfig                == otherstate.clConfig             ) &&
        (this.MAXWIDTH           == otherstate.MAXWIDTH      )     &&
        (this.MAXHEIGHT          == otherstate.MAXHEIGHT     )     &&
        (this.MODWIDTH           == otherstate.MODWIDTH      )     &&
        (this.MODLEFT            == otherstate.MODLEFT       )     &&
        (this.MODHEIGHT          == otherstate.MODHEIGHT     )     &&
        (this.MODTOP             == otherstate.MODTOP        )     &&
        (this.MINWIDTH           == otherstate.MINWIDTH      )     &&
        (this.MINHEIGHT          == otherstate.MINHEIGHT     )     &&
        (gainMin                 == otherstate.gainMin    )    &&
        (gainMax                 == otherstate.gainMax    )    &&
        (blackMin                == otherstate.blackMin   )    &&
        (blackMax                == otherstate.blackMax   )    &&
        (shiftMin                == otherstate.shiftMin   )    &&
        (shiftMax                == otherstate.shiftMax   )    &&
        (hbinMin                 == otherstate.hbinMin    )    &&
        (hbinMax                 == otherstate.hbinMax    )    &&
        (vbinMin                 == otherstate.vbinMin    )    &&
        (vbinMax                 == otherstate.vbinMax    )    &&
        (expMin                  == otherstate.expMin     )    &&
        (expMax                  == otherstate.expMax     )    &&
        (lastError               == otherstate.lastError  )    &&
        (chkErrorOften           == otherstate.chkErrorOften)  &&
        (aoiHeightMin            == otherstate.aoiHeightMin)     &&
        (aoiHeightMax            == otherstate.aoiHeightMax)     &&
        (aoiHeightInc            == otherstate.aoiHeightInc)     &&
        (aoiTopMin               == otherstate.aoiTopMin  )     &&
        (aoiTopMax               == otherstate.aoiTopMax  )     &&
        (aoiTopInc               == otherstate.aoiTopInc  )     &&
        (aoiWidthMin             == otherstate.aoiWidthMin)     &&
        (aoiWidthMax             == otherstate.aoiWidthMax)     &&
        (aoiWidthInc             == otherstate.aoiWidthInc)     &&
        (aoiLeftMin              == otherstate.aoiLeftMin )     &&
        (aoiLeftMax              == otherstate.aoiLeftMax )     &&
        (aoiLeftInc              == otherstate.aoiLeftInc )     &&
        (aoiStackMax             == otherstate.aoiStackMax)     &&
        (aoiStackImplemented     == otherstate.aoiStackImplemented)   &&
        (aoiN                    == otherstate.aoiN)     &&
        (gammaMin                == otherstate.gammaMin)       &&
        (gammaMax                == otherstate.gammaMax)       &&
        (gammaRadix              == otherstate.gammaRadix)     &&
        (lutload                 == otherstate.lutload)     &&
        (lutloadgamma            == otherstate.lutloadgamma)   &&


        MuiPeer.intArrayEqual(aoiHeight           , otherstate.aoiHeight           ,aoiHeight.length      )  &&
        MuiPeer.intArrayEqual(aoiTop              , otherstate.aoiTop              ,aoiTop.length         ) &&
        MuiPeer.intArrayEqual(lineRW              , otherstate.lineRW              ,lineRW.length         )&&
        MuiPeer.intArrayEqual(lineInv             , otherstate.lineInv             ,lineInv.length        )&&
        MuiPeer.intArrayEqual(lineStatus          , otherstate.lineStatus          ,lineStatus.length     ) &&
        MuiPeer.intArrayEqual(lineSource          , otherstate.lineSource          ,lineSource.length     ) &&
        MuiPeer.intArrayEqual(lineFormat          , otherstate.lineFormat          ,lineFormat.length     ) &&
        MuiPeer.dblArrayEqual(lineDebounce        , otherstate.lineDebounce        ,lineDebounce.length   ) &&
        MuiPeer.intArrayEqual(lineDebounceMin     , otherstate.lineDebounceMin     ,lineDebounceMin.length)&&
        MuiPeer.intArrayEqual(lineDebounceMax     , otherstate.lineDebounceMax     ,lineDebounceMax.length)&&
        MuiPeer.intArrayEqual(lineValue           , otherstate.lineValue           ,lineValue.length      ) &&
        MuiPeer.intArrayEqual(lineUse             , otherstate.lineUse             ,lineUse.length        ) &&
        MuiPeer.dblArrayEqual(lineMinWidth        , otherstate.lineMinWidth        ,lineMinWidth.length   ) &&

        MuiPeer.intArrayEqual(linePulseWidthMin   , otherstate.linePulseWidthMin   ,linePulseWidthMin.length) &&
        MuiPeer.intArrayEqual(linePulseWidthMax   , otherstate.linePulseWidthMax   ,linePulseWidthMax.length) &&
        MuiPeer.intArrayEqual(lineRWImplemented   , otherstate.lineRWImplemented   ,lineRWImplemented.length)  &&
        MuiPeer.intArrayEqual(lineSourceImplemented, otherstate.lineSourceImplemented,lineSourceImplemented.length) &&
        MuiPeer.intArrayEqual(lineFormatImplemented,otherstate.lineFormatImplemented ,lineFormatImplemented.length) &&

        super.equals(otherstate )
      )  {

      return true;
    }

    return false;

  }



  /**
   *  Clones this camera state.
   *  Array fields are cloned too.
   *  @see CameraState#equals
   */
  @Override
  public Object clone() {

    // super.clone() makes a shallow copy, so every array field still points at this object's
    // arrays until it is replaced below. An array left out of this list would be shared, and
    // writing an element through one state would change the other. Strings stay shared; String
    // objects are immutable, so neither state can change the other's text through them.
    BaslerAviatorState c = (BaslerAviatorState)super.clone(); // get the fields now all into 'c'


    c.gain       = this.gain.clone();
    c.black      = this.black.clone();
    c.lineRW     = this.lineRW.clone();
    c.lineInv    = this.lineInv.clone();
    c.lineStatus = this.lineStatus.clone();
    c.lineSource = this.lineSource.clone();
    c.lineFormat = this.lineFormat.clone();
    c.lineValue  = this.lineValue.clone();
    c.lineUse    = this.lineUse.clone();
    
    c.lineDebounce       = this.lineDebounce.clone();
    c.lineMinWidth       = this.lineMinWidth.clone();
    c.lineDebounceMin    = this.lineDebounceMin.clone();
    c.lineDebounceMax    = this.lineDebounceMax.clone();
    c.linePulseWidthMin  = this.linePulseWidthMin.clone();
    c.linePulseWidthMax  = this.linePulseWidthMax.clone();
    c.lineRWImplemented  = this.lineRWImplemented.clone();
    c.lineSourceImplemented = this.lineSourceImplemented.clone();
    c.lineFormatImplemented = this.lineFormatImplemented.clone();


    c.aoiTop      = this.aoiTop.clone();
    c.aoiHeight   = this.aoiHeight.clone();


    return c;
  }

  /**
   *  Copies fields from the source state to the same fields in the
   *  target state, including the fields of the base class.
   *  <p>
   *
   *  Arrays are copied element by element.
   *
   *  @param  source Object that is the source from which the data will be
   *      derived. Generally should not be modified.
   *  @param  target Object that is the target for the update.
   *  @throws IllegalArgumentException if either state is not an Aviator state
   */
  @Override
  public void copy(CameraState source, CameraState target )
    {

    // instanceof is false for null, so a null source or target also throws
    // IllegalArgumentException. Both checks run before any field is written, so a rejected call
    // leaves target untouched.
    if (!(source instanceof BaslerAviatorState))   { throw new IllegalArgumentException(); }
    if (!(target instanceof BaslerAviatorState))   { throw new IllegalArgumentException(); }

    // The casts select the typed overload below; without them this call would recurse into itself.
    copy((BaslerAviatorState)source,(BaslerAviatorState)target);


    }

  // --------------------------------------------------------------------------
  /**
   * Copies the state from a passed object into the current instantiation.
   * @param source the purported Aviator-specific source object.
   * @param target the purported Aviator-specific recipient object.
   */
  public void copy(BaslerAviatorState source, BaslerAviatorState target) {

      // Strings are assigned by reference. Scalar fields are copied one by one, so a field missing
      // from this list keeps the target's old value. Passing the same object as source and target
      // leaves it unchanged; System.arraycopy handles a source and destination that are the same
      // array.
      target.manufacturerInfo = source.manufacturerInfo;
      target.userID      = source.userID     ;

      target.clTap       = source.clTap  ;

      target.sensorTap           = source.sensorTap          ;
      target.sensorBits          = source.sensorBits         ;
      target.pixelSize           = source.pixelSize          ;
      target.pixelClk            = source.pixelClk           ;
      target.pixelClkImplemented = source.pixelClkImplemented;
      target.autowbImplemented    = source.autowbImplemented ;
      target.autoexpImplemented   = source.autoexpImplemented;
      target.autogainImplemented  = source.autogainImplemented;
      target.expModeImplemented   = source.expModeImplemented;
      target.testImageImplemented = source.testImageImplemented;
      target.pixelFormatImplemented = source.pixelFormatImplemented;
      target.sensorBitsImplemented  = source.sensorBitsImplemented;
      target.sensorTapImplemented   = source.sensorTapImplemented;
      target.clTapImplemented       = source.clTapImplemented;
      target.triggerModeImplemented = source.triggerModeImplemented;
      target.triggerPolarityImplemented = source.triggerPolarityImplemented;
      target.triggerSourceImplemented   = source.triggerSourceImplemented;
      target.colorEnhanceImplemented     = source.colorEnhanceImplemented;
      target.pixelColor  = source.pixelColor;
      target.pixelFormat = source.pixelFormat;
      target.sensorWidth = source.sensorWidth;
      target.sensorHeight= source.sensorHeight;
      target.maxWidth    = source.maxWidth;

      target.maxHeight   = source.maxHeight;
      target.timebase    = source.timebase;

      target.digitalShift      = source.digitalShift;
      target.colorEnhance      = source.colorEnhance;
      target.testimage         = source.testimage;

      target.aoiWidth    = source.aoiWidth;

      target.reverse     = source.reverse;

      target.binning     = source.binning;


      // Only indexes 0 to 3 are copied, so both gain arrays, and both black arrays below, need at
      // least four elements, which the field initializers give.
      target.gain        [0] = source.gain        [0];
      target.gain        [1] = source.gain        [1];
      target.gain        [2] = source.gain        [2];
      target.gain        [3] = source.gain        [3];

      target.black        [0] = source.black        [0];
      target.black        [1] = source.black        [1];
      target.black        [2] = source.black        [2];
      target.black        [3] = source.black        [3];

      target.gaingang = source.gaingang;
      target.blackgang= source.blackgang;
      target.exposure    = source.exposure;
      target.outputTimerDelay    = source.outputTimerDelay;
      target.outputTimerWidth    = source.outputTimerWidth;

      target.gamma = source.gamma;
      target.prelines    = source.prelines;

      target.lut         = source.lut;

      target.framePeriod = source.framePeriod;
      target.minFramePeriod = source.minFramePeriod;
      target.maxFramePeriod = source.maxFramePeriod;
      target.readoutPeriod  = source.readoutPeriod;

      target.fpEnable       = source.fpEnable;
      // The frame limits follow the source too. Copying between states built from different model
      // strings therefore changes the target's MAXWIDTH and MAXHEIGHT, not just its settings.
      target.MAXWIDTH       = source.MAXWIDTH       ;
      target.MAXHEIGHT      = source.MAXHEIGHT      ;
      target.MODWIDTH       = source.MODWIDTH       ;
      target.MODLEFT        = source.MODLEFT        ;
      target.MODHEIGHT      = source.MODHEIGHT      ;
      target.MODTOP         = source.MODTOP         ;
      target.MINWIDTH       = source.MINWIDTH       ;
      target.MINHEIGHT      = source.MINHEIGHT      ;
      target.autogain       = source.autogain ;
      target.autotarget     = source.autotarget ;
      target.autotargetMin  = source.autotargetMin ;
      target.autotargetMax  = source.autotargetMax ;


      target.autoprof    = source.autoprof;
      target.autoexp     = source.autoexp ;
      target.autowb      = source.autowb  ;

      target.autoexplo    = source.autoexplo ;
      target.autoexphi    = source.autoexphi ;
      target.autogainlo   = source.autogainlo ;
      target.autogainhi   = source.autogainhi ;


      target.triggerMode = source.triggerMode;
      target.exposureMode  = source.exposureMode;
      target.triggerSource = source.triggerSource;
      target.triggerPolarity = source.triggerPolarity;
      target.activeSetBoot     = source.activeSetBoot;
      target.activeSetDefault  = source.activeSetDefault;
      target.newSetBoot        = source.newSetBoot;
      target.newSetDefault     = source.newSetDefault;
      target.wbBlue      = source.wbBlue  ;
      target.wbRed       = source.wbRed   ;
      target.wbGreen     = source.wbGreen ;
      target.wbMin       = source.wbMin   ;
      target.wbMax       = source.wbMax   ;
      target.wbRadix     = source.wbRadix ;
       target.outputTimerWidthMin  = source.outputTimerWidthMin   ;
      target.outputTimerWidthMax  = source.outputTimerWidthMax   ;
      target.outputTimerDelayMin  = source.outputTimerDelayMin   ;
      target.outputTimerDelayMax  = source.outputTimerDelayMax   ;
      target.triggerDelay         = source.triggerDelay         ;
      target.triggerDelayMin      = source.triggerDelayMin      ;
      target.triggerDelayMax      = source.triggerDelayMax      ;
      target.interlineDelay       = source.interlineDelay       ;
      target.interlineDelayMin    = source.interlineDelayMin    ;
      target.interlineDelayMax    = source.interlineDelayMax    ;
      target.unlockBoot         = source.unlockBoot           ;
      target.clConfig           = source.clConfig             ;

       // System.arraycopy writes into the target's existing arrays instead of handing over the
       // source's, so each state keeps its own arrays and anyone holding a target array sees the
       // new values. The length is the source's, so each target array must be at least as long.
       // Otherwise IndexOutOfBoundsException is thrown after the scalar fields above were already
       // copied, leaving target partly updated.
       System.arraycopy(source.lineRW      ,0,target.lineRW     ,0,source.lineRW.length      );
       System.arraycopy(source.lineInv     ,0,target.lineInv    ,0,source.lineInv.length     );
       System.arraycopy(source.lineStatus  ,0,target.lineStatus ,0,source.lineStatus.length  );

       System.arraycopy(source.lineSource  ,0,target.lineSource ,0,source.lineSource.length  );
       System.arraycopy(source.lineFormat  ,0,target.lineFormat ,0,source.lineFormat.length  );
       System.arraycopy(source.lineDebounce,0,target.lineDebounce ,0,source.lineDebounce.length);
       System.arraycopy(source.lineValue   ,0,target.lineValue    ,0,source.lineValue.length   ) ;
       System.arraycopy(source.lineUse     ,0,target.lineUse    ,0,source.lineUse.length);

       System.arraycopy(source.lineMinWidth     ,0,target.lineMinWidth    ,0,source.lineMinWidth.length);
       System.arraycopy(source.lineDebounceMin  ,0,target.lineDebounceMin ,0,source.lineDebounceMin.length) ;
       System.arraycopy(source.lineDebounceMax  ,0,target.lineDebounceMax ,0,source.lineDebounceMax.length) ;
       System.arraycopy(source.linePulseWidthMin,0,target.linePulseWidthMin ,0,source.linePulseWidthMin.length);
       System.arraycopy(source.linePulseWidthMax,0,target.linePulseWidthMax ,0,source.linePulseWidthMax.length);

       System.arraycopy(source.lineRWImplemented,0,target.lineRWImplemented,0,source.lineRWImplemented.length) ;
       System.arraycopy(source.lineSourceImplemented,0,target.lineSourceImplemented,0,source.lineSourceImplemented.length) ;
       System.arraycopy(source.lineFormatImplemented,0,target.lineFormatImplemented,0,source.lineFormatImplemented.length) ;

      target.gainMin    = source.gainMin  ;
      target.gainMax    = source.gainMax  ;
      target.blackMin   = source.blackMin ;
      target.blackMax   = source.blackMax ;
      target.shiftMin   = source.shiftMin ;
      target.shiftMax   = source.shiftMax ;


      target.aoiLeft     = source.aoiLeft       ;
      target.aoiMax     = source.aoiMax       ;
      target.hbinMin    = source.hbinMin      ;
      target.hbinMax    = source.hbinMax      ;
      target.vbinMin    = source.vbinMin      ;
      target.vbinMax    = source.vbinMax      ;
      target.expMin     = source.expMin       ;
      target.expMax     = source.expMax       ;

      target.aoiHeightMin        = source.aoiHeightMin   ;
      target.aoiHeightMax        = source.aoiHeightMax   ;
      target.aoiHeightInc        = source.aoiHeightInc   ;


      target.aoiTopMin          = source.aoiTopMin      ;
      target.aoiTopMax          = source.aoiTopMax      ;
      target.aoiTopInc          = source.aoiTopInc      ;

      target.aoiWidthMin        = source.aoiWidthMin   ;
      target.aoiWidthMax        = source.aoiWidthMax   ;
      target.aoiWidthInc        = source.aoiWidthInc   ;

      target.aoiLeftMin         = source.aoiLeftMin    ;
      target.aoiLeftMax         = source.aoiLeftMax    ;
      target.aoiLeftInc         = source.aoiLeftInc    ;

      target.aoiStackMax        = source.aoiStackMax   ;
      target.aoiStackImplemented= source.aoiStackImplemented;

      // lastError and chkErrorOften are copied as well, so the target also takes over the source's
      // last API result.
      target.lastError          = source.lastError       ;

      target.chkErrorOften          = source.chkErrorOften       ;


      target.aoiN               = source.aoiN               ;
      target.gammaMin               = source.gammaMin               ;
      target.gammaMax               = source.gammaMax               ;
      target.gammaRadix               = source.gammaRadix               ;


      target.lutload            = source.lutload           ;
      target.lutloadgamma       = source.lutloadgamma      ;
      target.lutloadexp         = source.lutloadexp        ;

      // These two copies run over the target's lengths, while the line arrays above use the
      // source's lengths. With the field sizes (MAXAOI = 8 here, 11 for the line arrays) both
      // sides match, but a source array shorter than the target's throws
      // IndexOutOfBoundsException.
      System.arraycopy(source.aoiTop      ,0,target.aoiTop     ,0,target.aoiTop.length      );
      System.arraycopy(source.aoiHeight   ,0,target.aoiHeight  ,0,target.aoiHeight.length  );


      // Inherited fields are copied last, by the base class; this method handles only the fields
      // declared in this class. If the base copy throws, everything above has already been written
      // to target.
      super.copy(source,target);
  }


}
