/*
 * Holds the settings of a camera whose frame defaults to 640 by 480 as public fields: video mux
 * and test pattern, LAP, AGC, NUC and BPR controls, timing, area of interest, sharpening,
 * contrast, thresholds and zoom. The constructor sets only two inherited fields; every other
 * default comes from the field initializers. equals and copy each list all fields here and also
 * call CameraState's version. No clone override appears here, and every field declared here is a
 * primitive.
 */
import java.io.Serializable;

class DrsZafiroState
  extends CameraState
  implements Serializable
{
  /**
   * Read by the aoi and zoom initializers below; Java runs field initializers in text order, so
   * these two must stay above them.
   */
  public int MAXWIDTH = 640;
  public int MAXHEIGHT = 480;

  public int testPattern = 0;      // fixPatternGenerator
  public int digitalVideoMux = 0x0e03; // digitalVideoOutputMux

  public int lapControl = 0;       // LAP ctrl  0 - off
  public int agcControl = 0;       // AGC ctrl  0 - off
  public int agcMode = 0;          // AGC mode  0 - manual
  public int nucFrames = 64;       // NUC frames
  public int bprFrames = 256;      // BPR frames
  public int bprControl = 0;       // BPR ctrl  0 - off
  public int frameSync = 0x66;     // frameSyncMode

  /**
   * 1000 divided by 30, about 33.33 ms, the period at 30 frames per second.
   */
  public double framePeriod = 1e3/30; // expect directly in ms
  public double exposure = 10.44;  // integration time
  public double shutter = 10.44;  // shutter  time (ratio)
  public int imageControl = 0x0;   // image processing mode
  public int medianControl = 0x4;  // median mode
  public int shutterControl = 0x0; // 0 - internal, 2 - Synch

  public int aoiLeft = 0;          // xForImagePlaneResizeSW
  public int aoiTop = 0;           // yForImagePlaneResizeSW
  /**
   * Takes MAXWIDTH and MAXHEIGHT only once, during construction; assigning MAXWIDTH later does not
   * resize the area of interest.
   */
  public int aoiWidth = MAXWIDTH;  // horizontal size
  public int aoiHeight = MAXHEIGHT; // vertical size

  public double agcSaturationLow = 0;      // gecAgcSaturationTargetValueLow;
  public double agcSaturationHigh = 0;     // gecAgcSaturationTargetValueHigh;
  public int analogControl = 0x0;          // readOutAmplifierGainControlMode;

  public double lapSharpenGain = 4.0;       // laplaceSharpenSW.laplaceSharpenTrimmerGainValue/256
  public int sharpenControl = 0x0;         // sharpenSharpness controlSW.sharpenSharpnessControlRegister
  public double sharpenGain = 3.5;          // sharpenSharpnessGainSW/256

  public int contrastGainLow = 0x7ff;       // hipbIpbcokwsLowGain
  public int contrastGainHigh = 0x1ff;      // hipbIpbcokwsHighGain

  public double agcPostGain = 1.0;       // dlParameterGecpfParameterAgcPostgainTrimmer
  public int agcPostLevel = 0;      // dlParameterGecpfParameterAgcPostLevelTrimmer

  public int agcLimitGain = 0x10;          // gecpfMinGainRegister

  public int cooldown = 0x0;               // dtecTA // dataRateControlDtecControlRegister

  public int bprThresholdLow = 1;       // nucMinimumRangeTrimmerRam
  public int bprThresholdHigh = 1;      // nucMaximumRangeTrimmerRam

  public double nucLimitLow = 0;           // nucMinimumRangeTrimmerRam
  public double nucLimitHigh = 1.5;        // nucMaximumRangeTrimmerRam

  public double zoomHScale = 1.0;
  public double zoomVScale = 1.0;
  /**
   * Starts at the frame centre: 640/2 = 320 and 480/2 = 240 with the defaults, fixed at
   * construction like the aoi size.
   */
  public int zoomHStart = MAXWIDTH/2;
  public int zoomVStart = MAXHEIGHT/2;


  /**
   * Sets the inherited initmode and timeout; the other defaults are already in place, since field
   * initializers run before this body.
   */
  public DrsZafiroState() {
    initmode = 1;
    timeout = 1000;
  }
  /**
   * Overloads Object.equals rather than overriding it; null or any other CameraState type gives
   * false.
   */
  public boolean equals(CameraState obj) {
    if (obj instanceof DrsZafiroState)
      return equals((DrsZafiroState) obj);
    return false;
  }
  /**
   * Uses == on every field, so double settings such as exposure or framePeriod must be numerically
   * identical after any arithmetic, and NaN never matches. CameraState's equals runs only when all
   * of these agree.
   */
  public boolean equals(DrsZafiroState obj) {
    if (MAXWIDTH == obj.MAXWIDTH &&
        MAXHEIGHT == obj.MAXHEIGHT &&
        testPattern == obj.testPattern &&
        digitalVideoMux == obj.digitalVideoMux &&

        lapControl == obj.lapControl &&
        agcControl == obj.agcControl &&
        agcMode == obj.agcMode &&
        nucFrames == obj.nucFrames &&
        bprFrames == obj.bprFrames &&
        bprControl == obj.bprControl &&
        imageControl == obj.imageControl &&
        medianControl == obj.medianControl &&
        shutterControl == obj.shutterControl &&
        frameSync == obj.frameSync &&

        exposure == obj.exposure &&
        shutter == obj.shutter &&
        framePeriod == obj.framePeriod &&

        aoiLeft == obj.aoiLeft &&
        aoiTop == obj.aoiTop &&
        aoiWidth == obj.aoiWidth &&
        aoiHeight == obj.aoiHeight &&
        analogControl == obj.analogControl &&

        lapSharpenGain == obj.lapSharpenGain &&
        sharpenControl == obj.sharpenControl &&
        sharpenGain == obj.sharpenGain &&

        contrastGainLow == obj.contrastGainLow &&
        contrastGainHigh == obj.contrastGainHigh &&

        agcSaturationLow == obj.agcSaturationLow &&
        agcSaturationHigh == obj.agcSaturationHigh &&
        agcPostGain == obj.agcPostGain &&
        agcPostLevel == obj.agcPostLevel &&
        agcLimitGain == obj.agcLimitGain &&

        cooldown == obj.cooldown &&

        bprThresholdLow == obj.bprThresholdLow &&
        bprThresholdHigh == obj.bprThresholdHigh &&
        nucLimitLow == obj.nucLimitLow &&
        nucLimitHigh == obj.nucLimitHigh &&

        zoomHScale == obj.zoomHScale &&
        zoomVScale == obj.zoomVScale &&
        zoomHStart == obj.zoomHStart &&
        zoomVStart == obj.zoomVStart
      )
      return super.equals(obj);
    return false;
  }

  /**
   * Throws IllegalArgumentException unless both arguments are DrsZafiroState; the receiver serves
   * only to dispatch.
   */
  public void copy(CameraState src, CameraState dst) {
    if (src instanceof DrsZafiroState &&
	dst instanceof DrsZafiroState)
      copy((DrsZafiroState) src, (DrsZafiroState) dst);
    else
      throw new IllegalArgumentException();
  }

  /**
   * Copies this class's fields first and CameraState's last, the reverse of DrsDualBandState's
   * order. Because every field here is a primitive, none of them leaves dst sharing an object with
   * src.
   */
  public void copy(DrsZafiroState src, DrsZafiroState dst) {
    dst.MAXWIDTH = src.MAXWIDTH;
    dst.MAXHEIGHT = src.MAXHEIGHT;
    dst.testPattern = src.testPattern;
    dst.digitalVideoMux = src.digitalVideoMux;
    dst.lapControl = src.lapControl;
    dst.agcControl = src.agcControl;
    dst.agcMode = src.agcMode;
    dst.nucFrames = src.nucFrames;
    dst.bprFrames = src.bprFrames;
    dst.bprControl = src.bprControl;
    dst.imageControl = src.imageControl;
    dst.medianControl = src.medianControl;
    dst.frameSync = src.frameSync;
    dst.framePeriod = src.framePeriod;
    dst.exposure = src.exposure;
    dst.shutter = src.shutter;
    dst.shutterControl = src.shutterControl;
    dst.aoiLeft = src.aoiLeft;
    dst.aoiTop = src.aoiTop;
    dst.aoiWidth = src.aoiWidth;
    dst.aoiHeight = src.aoiHeight;
    dst.agcSaturationLow = src.agcSaturationLow;
    dst.agcSaturationHigh = src.agcSaturationHigh;
    dst.analogControl = src.analogControl;
    dst.lapSharpenGain = src.lapSharpenGain;
    dst.sharpenControl = src.sharpenControl;
    dst.sharpenGain = src.sharpenGain;
    dst.contrastGainLow = src.contrastGainLow;
    dst.contrastGainHigh = src.contrastGainHigh;
    dst.agcPostGain = src.agcPostGain;
    dst.agcPostLevel = src.agcPostLevel;
    dst.agcLimitGain = src.agcLimitGain;
    dst.cooldown = src.cooldown;
    dst.bprThresholdLow = src.bprThresholdLow;
    dst.bprThresholdHigh = src.bprThresholdHigh;
    dst.nucLimitLow = src.nucLimitLow;
    dst.nucLimitHigh = src.nucLimitHigh;
    dst.zoomHScale = src.zoomHScale;
    dst.zoomVScale = src.zoomVScale;
    dst.zoomHStart = src.zoomHStart;
    dst.zoomVStart = src.zoomVStart;
    super.copy(src, dst);
  }
}
