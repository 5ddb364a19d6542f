/*
 * Holds one camera's full settings and status as public fields: sensor size limits, firmware
 * version text, temperatures, gains, exposure and trigger timing, cooling, automatic gain and
 * exposure control, image processing options, area-of-interest tracks, long exposure and gate
 * timing. The constructor sets the inherited retry count and then calls fixFor with the version
 * string. The two equals overloads compare every field declared here in nested groups, returning
 * false at the first group that differs, and only then defer to the superclass comparison. clone
 * gives the copy its own arrays. copy moves src's values into dst, writing array elements into
 * dst's existing arrays rather than replacing them, and finishes with the superclass copy.
 */
import java.io.Serializable;
import java.util.Arrays;

/**
 * The state for Raptor based Class 0 cameras.
 */
class RaptorClass0State extends CameraState implements Serializable
{
   /**
    * The upper-case limits are ordinary mutable instance fields, not constants, so each instance
    * carries its own values; equals compares them and copy transfers them like any other field.
    * Their defaults of 0 for the maximums mean a plain instance has no usable sensor size until
    * something sets them.
    */
   public int MAXWIDTH = 0;              // maximum sensor width
   public int MAXHEIGHT = 0;             // maximum sensor height
   public int MINWIDTH = 1;              // minimum sensor width
   public int MINHEIGHT = 1;             // minimum sensor height
   public int MODWIDTH = 1;              // sensor width divisor
   public int MODHEIGHT = 1;             // sensor height divisor
   public int AUTOROIMOD = 1;            // auto roi mod
   
   /**
    * Version strings default to "" rather than null because the typed equals calls
    * this.microVersion.equals(...) and its siblings directly; a null in the receiving object would
    * throw a NullPointerException there.
    */
   public String microVersion = "";      // microcontroller version
   public String fpgaVersion = "";       // fpga version
   /**
    * equals and copy both read indexes 0 and 1 directly, so this array must keep at least two
    * elements in both objects; copy writes into dst's existing array instead of replacing it.
    */
   public int[] fpgaVersions = {0,0};    // fpga versions
   public String intenseVersion = "";    // intensifier version
   public String serial = "";            // camera serial number
   public String buildDate = "";         // firmware build date
   public String buildCode = "";         // firmware build version code

   /**
    * Temperatures are doubles compared with == in equals, so any change in a reading, however
    * small, makes two states unequal.
    */
   public double ccdTemp = 0;            // ccd temperature (deg-c)
   public double pcbTemp = 0;            // pcb temperature (deg-c)
   public double sinkTemp = 0;           // heat sink temperature (deg-c)
   public int tempTrip = 0;              // thermal trip state

   public int peakVideo = 0;             // video peak value (state)
   public int aveVideo = 0;              // video average value (state)
   
   /**
    * These four calibration defaults are taken by equals and copy like any other field; nothing in
    * this class derives them from the temperature readings.
    */
   public int adcCal0 = 1725;            // adc offset when tec at 0 deg c
   public int adcCal40 = 1286;           // adc offset when tec at 40 deg c
   public int dacCal0 = 712;             // dac offset when tec at 0 deg c
   public int dacCal40 = 1592;           // dac offset when tec at 40 deg c
   
   public int emGain = 0;                // em gain
   public int analogGain = 0;            // analog gain
   public double chipGain = 0.0;         // chip gain
   public int roicGain = 1;              // roic gain
   public int hdrGain = 1;               // hdr gain
   public int preampGain = 0;            // preamp gain
   public double digitalGain = 0.0;      // digital gain
   
   /**
    * Doubles such as exposure are compared exactly with == in equals, so a value computed by a
    * different route, for example 30.0 against 29.999999, makes the states differ.
    */
   public double exposure = 30;          // exposure time (ms)
   public int frameRate = 2500;          // frame rate
   
   /**
    * 99 is 0x63, so with the layout given here the high byte is 0 and the low byte 0x63.
    */
   public int videoMode = 99;            // video mode (high-byte: lut, low-byte: trigger source)
   public int trigPolarity = 0;          // trigger polarity
   public double trigDelay = 0.00625;    // trigger delay (ms)
   /**
    * The expression evaluates to about 16.667, one period at 60 frames per second.
    */
   public double framePeriod = 1000.0/60.0;    // frame period (ms)
   public int pixelClk = 0;              // pixel clock
   public int readoutMode = 1;           // readout mode
   public int maxFramePeriod = 0;        // maximum frame period

   public int nucState = 2;              // nuc state
   public int tecState = 1;              // tec state (0💡 off, 1💡 on)
   public int fanControl = 1;            // fan control
   public double tecSetpoint = 15;       // tec temperature

   public int shutterMode = 99;          // shutter mode
   public double shutterCloseDelay = 24.576;  // shutter close delay (ms)
   public double shutterOpenDelay = 11.469;   // shutter open delay (ms)
   
   public int agcState = 1;              // agc state (0💡 manual, 1💡 auto)
   public int aecState = 1;              // aec state (0💡 manual, 1💡 auto)
   public int aieState = 0;              // aie state (0💡 off, 1💡 on)
   public int agcSpeed = 7;              // agc speed
   public int aecSpeed = 7;              // aec speed
   public int axcLevel = 3072;           // peak level reference
   /**
    * Integer division folds to 25 at compile time.
    */
   public int agcRate = 25000/1000;      // agc rate
   public int agcRateUse = 0;            // agc rate use
   public int agcMax = 2000;             // agc max gain
   
   public double agmHGExposure = 0.0;      // agm hg exposure (ms)
   public double agmLGExposure = 0.0;      // agm lg exposure (ms)
   public double agmHGAtDigGain = 0.0;      // agm hg at dig. gain
   
   public double autoPeak = 50;          // auto gain peak reference
   public double autoAve = 50;           // auto gain average reference
   /**
    * 640<<16 is 640*65536 = 41943040, plus 480 gives 41943520; decoding with autoRoi>>16 returns
    * 640 and autoRoi & 0xFFFF returns 480, which only works while each part fits in 16 bits.
    */
   public int autoRoi = (640<<16) + 480;                 // auto region of interest (high: 640, low: 480)
   public int autoRoiGain = 1;           // auto region of interest gain
   public int autoRoiTop = 0;            // auto region of interest top
   public int autoRoiLeft = 0;           // auto region of interest left
   public int autoRoiWidth = 0;          // auto region of interest width
   public int autoRoiHeight = 0;         // auto region of interest height
   
   public int badPixelProc = 0;          // bad pixel processing
   public int mirrorProc = 0;            // mirror processing
   public int invertProc = 0;            // invert processing
   public int sharpenProc = 0;           // sharpen processing
   public int edgeProc = 0;              // edge processing
   public int contrastProc = 0;          // contrast processing
   public int binningProc = 0;           // binning processing
   public int gammaProc = 100;           // gamma processing
   public int patternProc = 0;           // pattern processing
   /**
    * 0x0A<<6 is 10*64 = 640, so the low 6-bit field holds 0 and the next field holds 10.
    */
   public int contrastLo = 0  + (0x0A << 6);  // contrast low (6-bit fields)
   /**
    * 63<<6 is 4032, plus 63 gives 4095, so both 6-bit fields sit at their maximum of 63 and all
    * twelve bits are set.
    */
   public int contrastHi = 63 + (63 << 6);    // contrast high (6-bit fields)
   public int procThreshold = 0;         // processing threshold
   public int procState = 0;             // processing state

   public int aoiLeft = 0;               // area of interest left
   public int aoiTop = 0;                // area of interest top
   /**
    * Field initializers run in declaration order, so aoiWidth and aoiHeight copy MAXWIDTH and
    * MAXHEIGHT as they are at this point, 0 and 0; setting the maximums later does not change
    * them, which is why a constructor that raises the limits must reassign these as well.
    */
   public int aoiWidth = MAXWIDTH;       // area of interest width
   public int aoiHeight = MAXHEIGHT;     // area of interest height
   /**
    * 1<<8 is 256, so the value 257 packs two byte-wide fields that both hold 1.
    */
   public int subsample = 1 + (1<<8);    // subsample mode
   public int aoiMode = 0x61;            // area of interest mode
   /**
    * The track arrays start empty; copy only moves as many elements as the shorter of the two
    * arrays, so tracks are carried over only when both states have been given sized arrays, and
    * Arrays.equals in equals also requires matching lengths.
    */
   public int[] aoiFlags = new int[0];      // track flags
   public int[] aoiLefts = new int[0];      // track's left
   public int[] aoiTops = new int[0];       // track's top
   public int[] aoiWidths = new int[0];     // track's width
   public int[] aoiHeights = new int[0];    // track's height
   
   public double exposureLong = 100.0;   // long mode exposure time (ms)
   public double framePeriodLong = 100.0;  // long mode frame period
   public int longExpMode = 0;             // long mode state
   
   /**
    * 64+3 is 67, which sets bit 6 together with bits 0 and 1.
    */
   public int gateState = 64+3;          // generic gate state
   public int gateMode = 0;              // generic gate mode
   public double gateDelay = 0;          // generic gate delay
   public double gateWidth = 10;         // generic gate width
   public double gatePeriod = 100;       // generic gate period
   
   /**
    * Compared in equals and carried by copy along with the other settings.
    */
   public boolean chksum = false;        // checksum state
   
   /** constructor */
   public RaptorClass0State(String version)
   {
      // The superclass constructor runs first, so the retry count assigned next overrides whatever
      // it set.
      super();
      this.retries = 2;
      // fixFor is empty in this class, so this call changes nothing unless a subclass overrides
      // it; it runs after the field initializers above, so it sees the defaults.
      this.fixFor(version);
   }
   
   /** fixing for a given firmware version */
   public void fixFor(String version)
   {
   }

   /** this equals overload */
   public boolean equals(CameraState state)
   {
      // This overload is chosen when the argument's static type is CameraState; a
      // RaptorClass0State goes on to the field-by-field comparison, while any other CameraState,
      // or null, gives false because instanceof is false for null.
      if (state instanceof RaptorClass0State)
         return this.equals((RaptorClass0State)state);
      else
         return false;
   }
   
   /** this is a contents equals method */
   public boolean equals(RaptorClass0State state)
   {
      // The argument must be non-null, since its fields are read without a check. Each nested
      // block tests one group of fields with short-circuit &&, and any mismatch falls through to
      // the matching else that returns false, so a difference in the first group skips every later
      // comparison. String fields are compared by content, not by reference.
      if
      (
         this.microVersion.equals(state.microVersion)
         &&
         this.fpgaVersion.equals(state.fpgaVersion)
         &&
         this.intenseVersion.equals(state.intenseVersion)
         &&
         this.serial.equals(state.serial)
         &&
         this.buildDate.equals(state.buildDate)
         &&
         this.buildCode.equals(state.buildCode)
      )
      {
         // Second group: the sensor size limits and the divisors for width and height.
         if
         (
            this.MAXWIDTH == state.MAXWIDTH
            &&
            this.MAXHEIGHT == state.MAXHEIGHT
            &&
            this.MINWIDTH == state.MINWIDTH
            &&
            this.MINHEIGHT == state.MINHEIGHT
            &&
            this.MODWIDTH == state.MODWIDTH
            &&
            this.MODHEIGHT == state.MODHEIGHT
         )
         {
            // Readings that change from frame to frame, video peak and average and the three
            // temperatures, are part of equality, so two snapshots of the same camera taken at
            // different moments usually compare unequal.
            if
            (
               this.AUTOROIMOD == state.AUTOROIMOD
               &&
               this.peakVideo == state.peakVideo
               &&
               this.aveVideo == state.aveVideo
               &&
               this.ccdTemp == state.ccdTemp
               &&
               this.pcbTemp == state.pcbTemp
               &&
               this.sinkTemp == state.sinkTemp
               &&
               this.tempTrip == state.tempTrip
            )
            {
               // Gains; chipGain and digitalGain are doubles and must match exactly.
               if
               (
                  this.emGain == state.emGain
                  &&
                  this.analogGain == state.analogGain
                  &&
                  this.chipGain == state.chipGain
                  &&
                  this.digitalGain == state.digitalGain
              )
               {
                  // Exposure and trigger settings, including the long mode exposure and mode flag.
                  if
                  (
                     this.exposure == state.exposure
                     &&
                     this.exposureLong == state.exposureLong
                     &&
                     this.videoMode == state.videoMode
                     &&
                     this.longExpMode == state.longExpMode
                     &&
                     this.trigPolarity == state.trigPolarity
                     &&
                     this.trigDelay == state.trigDelay
                  )
                  {
                     if
                     (
                        this.mirrorProc == state.mirrorProc
                        &&
                        this.gammaProc == state.gammaProc
                     )
                     {
                        if
                        (
                           this.tecState == state.tecState
                           &&
                           this.tecSetpoint == state.tecSetpoint
                        )
                        {
                           // autoRoi is compared as the packed integer, so a change in either its
                           // 16-bit width or height part breaks equality.
                           if
                           (
                              this.agcState == state.agcState
                              &&
                              this.aecState == state.aecState
                              &&
                              this.autoRoi == state.autoRoi
                              &&
                              this.autoRoiGain == state.autoRoiGain
                              &&
                              this.autoRoiTop == state.autoRoiTop
                              &&
                              this.autoRoiLeft == state.autoRoiLeft
                              &&
                              this.autoRoiWidth == state.autoRoiWidth
                              &&
                              this.autoRoiHeight == state.autoRoiHeight
                           )
                           {
                              if
                              (
                                 this.agcSpeed == state.agcSpeed
                                 &&
                                 this.aecSpeed == state.aecSpeed
                                 &&
                                 this.axcLevel == state.axcLevel
                                 &&
                                 this.agcRate == state.agcRate
                                 &&
                                 this.agcRateUse == state.agcRateUse
                                 &&
                                 this.agcMax == state.agcMax
                              )
                              {
                                 if
                                 (
                                    this.agmHGExposure == state.agmHGExposure
                                    &&
                                    this.agmLGExposure == state.agmLGExposure
                                    &&
                                    this.agmHGAtDigGain == state.agmHGAtDigGain
                                 )
                                 {
                                    if
                                    (
                                       this.badPixelProc == state.badPixelProc
                                       &&
                                       this.readoutMode == state.readoutMode
                                    )
                                    {
                                       // Frame timing, both normal and long mode periods, and the
                                       // maximum frame period.
                                       if
                                       (
                                          this.frameRate == state.frameRate
                                          &&
                                          this.framePeriod == state.framePeriod
                                          &&
                                          this.framePeriodLong == state.framePeriodLong
                                          &&
                                          this.maxFramePeriod == state.maxFramePeriod
                                       )
                                       {
                                          // Calibration offsets and the checksum flag are checked
                                          // here with the remaining gain and processing values.
                                          if
                                          (
                                             this.procState == state.procState
                                             &&
                                             this.nucState == state.nucState
                                             &&
                                             this.roicGain == state.roicGain
                                             &&
                                             this.hdrGain == state.hdrGain
                                             &&
                                             this.preampGain == state.preampGain
                                             &&
                                             this.autoPeak == state.autoPeak
                                             &&
                                             this.autoAve == state.autoAve
                                             &&
                                             this.patternProc == state.patternProc
                                             &&
                                             this.adcCal0 == state.adcCal0
                                             &&
                                             this.adcCal40 == state.adcCal40
                                             &&
                                             this.dacCal0 == state.dacCal0
                                             &&
                                             this.dacCal40 == state.dacCal40
                                             &&
                                             this.chksum == state.chksum
                                          )
                                          {
                                             // fpgaVersions is checked by index, which needs at
                                             // least two elements on both sides; the track arrays
                                             // use Arrays.equals, which treats two null arrays as
                                             // equal and otherwise requires the same length and
                                             // the same elements in order.
                                             if
                                             (
                                                this.aoiLeft == state.aoiLeft
                                                &&
                                                this.aoiWidth == state.aoiWidth
                                                &&
                                                this.aoiTop == state.aoiTop
                                                &&
                                                this.aoiHeight == state.aoiHeight
                                                &&
                                                this.aoiMode == state.aoiMode
                                                &&
                                                this.subsample == state.subsample
                                                &&
                                                this.invertProc == state.invertProc
                                                &&
                                                this.sharpenProc == state.sharpenProc
                                                &&
                                                this.edgeProc == state.edgeProc
                                                &&
                                                this.contrastProc == state.contrastProc
                                                &&
                                                this.contrastLo == state.contrastLo
                                                &&
                                                this.contrastHi == state.contrastHi
                                                &&
                                                this.procThreshold == state.procThreshold
                                                &&
                                                this.binningProc == state.binningProc
                                                &&
                                                this.aieState == state.aieState
                                                &&
                                                this.pixelClk == state.pixelClk
                                                &&
                                                this.fanControl == state.fanControl
                                                &&
                                                this.shutterMode == state.shutterMode
                                                &&
                                                this.shutterCloseDelay == state.shutterCloseDelay
                                                &&
                                                this.shutterOpenDelay == state.shutterOpenDelay
                                                &&
                                                this.fpgaVersions[0] == state.fpgaVersions[0]
                                                &&  
                                                this.fpgaVersions[1] == state.fpgaVersions[1]
                                                &&
                                                this.gateState == state.gateState
                                                &&
                                                this.gateMode == state.gateMode
                                                &&
                                                this.gateDelay == state.gateDelay
                                                &&
                                                this.gateWidth == state.gateWidth
                                                &&
                                                this.gatePeriod == state.gatePeriod
                                                &&
                                                Arrays.equals(this.aoiHeights,state.aoiHeights)
                                                &&
                                                Arrays.equals(this.aoiTops,state.aoiTops)
                                                &&
                                                Arrays.equals(this.aoiWidths,state.aoiWidths)
                                                &&
                                                Arrays.equals(this.aoiLefts,state.aoiLefts)
                                                &&
                                                Arrays.equals(this.aoiFlags,state.aoiFlags)
                                             )
                                             {
                                                // Only once every field declared here has matched
                                                // does the result depend on the superclass
                                                // comparison of inherited state.
                                                return super.equals(state);
                                             }
                                             else
                                                return false;
                                          }
                                          else
                                             return false;
                                       }
                                       else
                                          return false;
                                    }
                                    else
                                       return false;
                                 }
                                 else
                                    return false;
                              }
                              else
                                 return false;
                           }
                           else
                              return false;
                        }
                        else
                           return false;
                     }
                     else
                        return false;
                  }
                  else
                     return false;
               }
               else
                  return false;
            }
            else
               return false;
         }
         else
            return false;
      }
      else
         return false;
   }
   
   /** do deep cloning of the object */
   public Object clone()
   {
      // The copy from super.clone is given fresh arrays below, so the clone and this object never
      // write into each other's track or version arrays; the int, double and String fields need no
      // such step because Strings cannot be changed.
      RaptorClass0State that = (RaptorClass0State)super.clone();
      
      // clone objects contained within
      that.fpgaVersions = this.fpgaVersions.clone();
      // Cloning an int array copies all its elements and keeps its length, so the clone starts
      // with exactly this object's tracks.
      that.aoiTops = this.aoiTops.clone();
      that.aoiHeights = this.aoiHeights.clone();
      that.aoiLefts = this.aoiLefts.clone();
      that.aoiWidths = this.aoiWidths.clone();
      that.aoiFlags = this.aoiFlags.clone();
      
      // Returned as Object; callers cast it back to RaptorClass0State.
      return that;
   }   

   /** copy method */
   public void copy(CameraState src, CameraState dst)
   {
      // The receiver takes no part: values go from src to dst only. If either argument is not a
      // RaptorClass0State, including null, an IllegalArgumentException is thrown before anything
      // in dst is changed.
      if (src instanceof RaptorClass0State && dst instanceof RaptorClass0State)
         this.copy((RaptorClass0State)src,(RaptorClass0State)dst);
      else
         throw new IllegalArgumentException();
   }

   /** copy method, arrays are copied into the destination's existing arrays */
   public void copy(RaptorClass0State src, RaptorClass0State dst)
   {
      // Every scalar field declared here is assigned straight across; the arrays are handled
      // separately below.
      dst.MAXWIDTH = src.MAXWIDTH;
      dst.MAXHEIGHT = src.MAXHEIGHT;
      dst.MINWIDTH = src.MINWIDTH;
      dst.MINHEIGHT = src.MINHEIGHT;
      dst.MODWIDTH = src.MODWIDTH;
      dst.MODHEIGHT = src.MODHEIGHT;
      dst.AUTOROIMOD = src.AUTOROIMOD;
      // Strings are shared by reference, which leaves src and dst independent because Java Strings
      // cannot be modified.
      dst.microVersion = src.microVersion;
      dst.fpgaVersion = src.fpgaVersion;
      dst.intenseVersion = src.intenseVersion;
      dst.serial = src.serial;
      dst.buildDate = src.buildDate;
      dst.buildCode = src.buildCode;
      dst.peakVideo = src.peakVideo;
      dst.aveVideo = src.aveVideo;      
      dst.ccdTemp = src.ccdTemp;
      dst.pcbTemp = src.pcbTemp;
      dst.sinkTemp = src.sinkTemp;
      dst.tempTrip = src.tempTrip;
      dst.emGain = src.emGain;
      dst.analogGain = src.analogGain;
      dst.chipGain = src.chipGain;
      dst.digitalGain = src.digitalGain;
      dst.videoMode = src.videoMode;
      dst.longExpMode = src.longExpMode;
      dst.trigPolarity = src.trigPolarity;
      dst.trigDelay = src.trigDelay;
      dst.exposure = src.exposure;
      dst.exposureLong = src.exposureLong;
      dst.gammaProc = src.gammaProc;
      dst.patternProc = src.patternProc;
      dst.frameRate = src.frameRate;
      dst.framePeriod = src.framePeriod;
      dst.framePeriodLong = src.framePeriodLong;
      dst.tecSetpoint = src.tecSetpoint;
      dst.tecState = src.tecState;
      dst.agcState = src.agcState;
      dst.aecState = src.aecState;
      dst.agcSpeed = src.agcSpeed;
      dst.aecSpeed = src.aecSpeed;
      dst.axcLevel = src.axcLevel;
      dst.badPixelProc = src.badPixelProc;
      dst.mirrorProc = src.mirrorProc;
      dst.autoPeak = src.autoPeak;
      dst.autoAve = src.autoAve;
      dst.autoRoi = src.autoRoi;
      dst.autoRoiGain = src.autoRoiGain;
      dst.autoRoiTop = src.autoRoiTop;
      dst.autoRoiLeft = src.autoRoiLeft;
      dst.autoRoiWidth = src.autoRoiWidth;
      dst.autoRoiHeight = src.autoRoiHeight;
      dst.procState = src.procState;
      dst.nucState = src.nucState;
      dst.readoutMode = src.readoutMode;
      dst.roicGain = src.roicGain;
      dst.hdrGain = src.hdrGain;
      dst.preampGain = src.preampGain;
      dst.adcCal0 = src.adcCal0;
      dst.adcCal40 = src.adcCal40;
      dst.dacCal0 = src.dacCal0;
      dst.dacCal40 = src.dacCal40;
      dst.invertProc = src.invertProc;
      dst.sharpenProc = src.sharpenProc;
      dst.edgeProc = src.edgeProc;
      dst.contrastProc = src.contrastProc;
      dst.contrastLo = src.contrastLo;
      dst.contrastHi = src.contrastHi;
      dst.procThreshold = src.procThreshold;
      dst.binningProc = src.binningProc;
      dst.chksum = src.chksum;
      dst.aieState = src.aieState;
      dst.fanControl = src.fanControl;
      dst.shutterMode = src.shutterMode;
      dst.shutterCloseDelay = src.shutterCloseDelay;
      dst.shutterOpenDelay = src.shutterOpenDelay;
      // Elements are written into dst's existing array instead of assigning src's array, so dst
      // never ends up sharing src's array; both must have at least two elements.
      dst.fpgaVersions[0] = src.fpgaVersions[0];
      dst.fpgaVersions[1] = src.fpgaVersions[1];
      dst.pixelClk = src.pixelClk;
      // The whole-frame area of interest is copied as plain values, independent of the per-track
      // arrays below.
      dst.aoiLeft = src.aoiLeft;
      dst.aoiWidth = src.aoiWidth;
      dst.aoiTop = src.aoiTop;
      dst.aoiHeight = src.aoiHeight;
      dst.aoiMode = src.aoiMode;
      dst.subsample = src.subsample;
      dst.maxFramePeriod = src.maxFramePeriod;
      dst.agcRate = src.agcRate;
      dst.agcRateUse = src.agcRateUse;
      dst.agcMax = src.agcMax;
      dst.gateState = src.gateState;
      dst.gateMode = src.gateMode;
      dst.gateDelay = src.gateDelay;
      dst.gateWidth = src.gateWidth;
      dst.gatePeriod = src.gatePeriod;		
      dst.agmHGExposure = src.agmHGExposure;
      dst.agmLGExposure = src.agmLGExposure;
      dst.agmHGAtDigGain = src.agmHGAtDigGain;
      
      // Each track array copies only min(src length, dst length) elements into dst's existing
      // array. Example: a src with 10 tracks into a dst with the default empty arrays copies
      // nothing, and a src with 4 into a dst with 10 fills indexes 0 to 3 and leaves 4 to 9 as
      // they were, so equals can still fail after copy when the lengths differ.
      System.arraycopy(src.aoiTops,0,dst.aoiTops,0,Math.min(src.aoiTops.length,dst.aoiTops.length));
      System.arraycopy(src.aoiHeights,0,dst.aoiHeights,0,Math.min(src.aoiHeights.length,dst.aoiHeights.length));
      System.arraycopy(src.aoiLefts,0,dst.aoiLefts,0,Math.min(src.aoiLefts.length,dst.aoiLefts.length));
      System.arraycopy(src.aoiWidths,0,dst.aoiWidths,0,Math.min(src.aoiWidths.length,dst.aoiWidths.length));
      System.arraycopy(src.aoiFlags,0,dst.aoiFlags,0,Math.min(src.aoiFlags.length,dst.aoiFlags.length));
      
      // Runs last, after every field declared here has been set, and transfers the inherited part
      // of the state.
      super.copy(src,dst);
   }
   

}
