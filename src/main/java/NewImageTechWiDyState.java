/*
 * Holds one camera's settings as public fields: version strings, reported limits, exposure and
 * frame timing, area of interest, trigger and sensor modes, and the tec, ret, bad, nuc, aic and
 * agc groups, with defaults set in the initialisers. equals and copy walk the same field list and
 * then defer to CameraState for inherited fields, so a new field must be added to both. The
 * CameraState-typed overloads check the runtime type and dispatch to the typed versions. clone
 * reuses the base clone but gives the copy its own two arrays.
 */
import java.io.Serializable;

class NewImageTechWiDyState extends CameraState implements Serializable {

  /**
   * Full sensor frame in pixels; the area of interest defaults to exactly this 640 by 512 frame.
   * These final constants are neither compared nor copied below.
   */
  public final int MAXWIDTH = 640;
  public final int MAXHEIGHT = 512;
  public final int MODWIDTH = 8;
  public final int MODHEIGHT = 8;
  public final int MINWIDTH = 8;
  public final int MINHEIGHT = 8;
  public final int MODTOP = 4;
  public final int MODLEFT = 4;
  public final int SENSOR_LOG = 1;
  public final int SENSOR_CDS = 3;
  public final int SENSOR_GATELOW = 0;
  public final int SENSOR_GATEHIGH = 2;
  public double boardTemp = 0;

  public String softVersion = "";
  public String firmVersion = "";
  public String boardVersion = "";

  /**
   * Limits start at zero and are compared and copied like the settings, so states with different
   * limits are unequal even when every setting matches.
   */
  public double minExposureStd = 0;
  public double maxExposureStd = 0;
  public double minExposureGtd = 0;
  public double maxExposureGtd = 0;
  public double trigWidthExposure = 0;
  public double minframeRate = 0;
  public double maxframeRate = 0;

  public int testMode = 0;
  public double exposureStd = 10;
  public double exposureGtd = 0.002;
  public double frameRate = 50;
  public int aoiLeft = 0;
  public int aoiTop = 0;
  public int aoiWidth = MAXWIDTH;
  public int aoiHeight = MAXHEIGHT;

  public int bits = 14;

  public int trigMode = 102;
  public int expMode = 112;
  public int sensorReadout = 0;
  public int sensorMode = 1;
  public double trigDelayIM = 0;
  public double trigDelayOM = 0;

  public double procGamma = 1.0;

  public int tecMode = 0;
  public double tecTempStd = 0;
  public double tecTempGtd = 0;

  public int retMode = 0;
  /**
   * copy writes target.retDope.length elements from the source, so a source array shorter than the
   * target's throws ArrayIndexOutOfBoundsException; nothing here changes the length of six.
   */
  public int[] retDope = {4, 2, 40, 40, 0, 128};
  /**
   * Defaults to the frame centre: 640 >> 1 = 320 and 512 >> 1 = 256.
   */
  public int retPosX = MAXWIDTH >> 1;
  public int retPosY = MAXHEIGHT >> 1;

  public int badMode = 0;
  public int badMethod = 0;
  public int badGainThresh = 25;
  public int badOffsThresh = 30;
  public int badCount = 0;

  public int nucMode = 0;
  public int nucTerp = 0;
  public int nucTable = 1;

  public int aicMode = 0;
  public int aicSetup = 1965;

  public int agcMode = 97;
  public int agcGain = 75;
  public int agcOffset = 7000;
  public int[] agcDope = {0, 0,   0, 0};
  public int agcHistLow = 5;
  public int agcHistHigh = 5;
  public int agcHistCoef = 5;
  public int agcAoi = 0;
  public int agcAoiDisplay = 0;

  /**
   * Runs after the CameraState constructor, so these values replace the base defaults for every
   * instance of this type.
   */
  public NewImageTechWiDyState() {
    ctrlmode = MINUPDOWNLOAD2; // overwrites base
    timeout = 1000; // overwrites base
  }

  /**
   * Any state that is not this type, null included, compares unequal; otherwise the typed overload
   * decides.
   */
  @Override
  public boolean equals(CameraState s) {
    if (s instanceof NewImageTechWiDyState) {
      return equals((NewImageTechWiDyState) s);
    }
    return false;
  }

  /**
   * Returns false at the first group that differs and consults the base class last. A null s or a
   * null version string on this object makes String.equals or the field access throw
   * NullPointerException.
   */
  public boolean equals(NewImageTechWiDyState s) {

    if (!(softVersion.equals(s.softVersion) &&
          firmVersion.equals(s.firmVersion) &&
          boardVersion.equals(s.boardVersion))) {
      return false;
    }

    // compare all scalar settings
    if (!(exposureStd == s.exposureStd &&
          exposureGtd == s.exposureGtd &&
          boardTemp == s.boardTemp &&
          minExposureStd == s.minExposureStd &&
          maxExposureStd == s.maxExposureStd &&
          minExposureGtd == s.minExposureGtd &&
          maxExposureGtd == s.maxExposureGtd &&
          trigWidthExposure == s.trigWidthExposure &&
          minframeRate == s.minframeRate &&
          maxframeRate == s.maxframeRate &&
          frameRate == s.frameRate &&
          testMode == s.testMode &&
          aoiLeft == s.aoiLeft &&
          aoiWidth == s.aoiWidth &&
          aoiTop == s.aoiTop &&
          aoiHeight == s.aoiHeight &&
          trigMode == s.trigMode &&
          expMode == s.expMode &&
          tecMode == s.tecMode &&
          tecTempStd == s.tecTempStd &&
          tecTempGtd == s.tecTempGtd &&
          sensorReadout == s.sensorReadout &&
          sensorMode == s.sensorMode &&
          procGamma == s.procGamma &&
          bits == s.bits &&
          trigDelayIM == s.trigDelayIM &&
          trigDelayOM == s.trigDelayOM &&
          retMode == s.retMode &&
          retPosX == s.retPosX &&
          retPosY == s.retPosY &&
          agcMode == s.agcMode &&
          agcGain == s.agcGain &&
          agcOffset == s.agcOffset &&
          agcHistLow == s.agcHistLow &&
          agcHistHigh == s.agcHistHigh &&
          agcHistCoef == s.agcHistCoef &&
          agcAoi == s.agcAoi &&
          agcAoiDisplay == s.agcAoiDisplay &&
          aicMode == s.aicMode &&
          aicSetup == s.aicSetup &&
          nucMode == s.nucMode &&
          nucTerp == s.nucTerp &&
          nucTable == s.nucTable &&
          badCount == s.badCount &&
          badMode == s.badMode &&
          badMethod == s.badMethod &&
          badGainThresh == s.badGainThresh &&
          badOffsThresh == s.badOffsThresh)) {
      // Doubles are compared with ==, so values must match exactly; a NaN field makes a state
      // unequal even to itself.
      return false;
    }

    // Arrays are checked only after all scalars match, over this object's array lengths.
    if (!MuiPeer.intArrayEqual(retDope, s.retDope, retDope.length)) {
      return false;
    }
    if (!MuiPeer.intArrayEqual(agcDope, s.agcDope, agcDope.length)) {
      return false;
    }

    // Fields declared in CameraState are not checked above, so the base comparison gives the final
    // answer.
    return super.equals(s);
  }

  /**
   * Throws IllegalArgumentException before writing anything unless both arguments are this type;
   * the receiving instance itself is never read.
   */
  @Override
  public void copy(CameraState source, CameraState target) {
    if (source instanceof NewImageTechWiDyState && target instanceof NewImageTechWiDyState) {
      copy((NewImageTechWiDyState) source, (NewImageTechWiDyState) target);
    }
    else {
      throw new IllegalArgumentException();
    }
  }

  public void copy(NewImageTechWiDyState source, NewImageTechWiDyState target) {

    // Strings are immutable, so sharing the references keeps the two states independent.
    target.softVersion = source.softVersion; // String
    target.firmVersion = source.firmVersion; // String
    target.boardVersion = source.boardVersion; // String
    target.boardTemp = source.boardTemp;
    target.testMode = source.testMode;
    target.exposureStd = source.exposureStd;
    target.exposureGtd = source.exposureGtd;
    target.frameRate = source.frameRate;
    target.aoiLeft = source.aoiLeft;
    target.aoiWidth = source.aoiWidth;
    target.aoiTop = source.aoiTop;
    target.aoiHeight = source.aoiHeight;
    target.procGamma = source.procGamma;
    target.bits = source.bits;

    target.minExposureStd = source.minExposureStd;
    target.maxExposureStd = source.maxExposureStd;
    target.minExposureGtd = source.minExposureGtd;
    target.maxExposureGtd = source.maxExposureGtd;
    target.trigWidthExposure = source.trigWidthExposure;
    target.minframeRate = source.minframeRate;
    target.maxframeRate = source.maxframeRate;

    target.trigMode = source.trigMode;
    target.expMode = source.expMode;
    target.tecMode = source.tecMode;
    target.tecTempStd = source.tecTempStd;
    target.tecTempGtd = source.tecTempGtd;
    target.sensorReadout = source.sensorReadout;
    target.sensorMode = source.sensorMode;
    target.trigDelayIM = source.trigDelayIM;
    target.trigDelayOM = source.trigDelayOM;
    target.retMode = source.retMode;
    target.retPosX = source.retPosX;
    target.retPosY = source.retPosY;

    target.badCount = source.badCount;
    target.badMode = source.badMode;
    target.badMethod = source.badMethod;
    target.badGainThresh = source.badGainThresh;
    target.badOffsThresh = source.badOffsThresh;
    target.agcMode = source.agcMode;
    target.agcGain = source.agcGain;
    target.agcOffset = source.agcOffset;
    target.agcHistLow = source.agcHistLow;
    target.agcHistHigh = source.agcHistHigh;
    target.agcHistCoef = source.agcHistCoef;

    target.agcAoi = source.agcAoi;
    target.agcAoiDisplay = source.agcAoiDisplay;
    target.aicMode = source.aicMode;
    target.aicSetup = source.aicSetup;

    target.nucMode = source.nucMode;
    target.nucTerp = source.nucTerp;
    target.nucTable = source.nucTable;

    // Copies into the target's existing arrays instead of sharing the source's, so later edits to
    // one state's arrays do not show in the other.
    System.arraycopy(source.retDope, 0, target.retDope, 0, target.retDope.length);
    System.arraycopy(source.agcDope, 0, target.agcDope, 0, target.agcDope.length);

    super.copy(source, target);
  }

  /**
   * Replaces both array references on the base clone with fresh copies, so changing the clone's
   * retDope or agcDope leaves this state untouched.
   */
  @Override
  public Object clone() {
    NewImageTechWiDyState myClone = (NewImageTechWiDyState) super.clone();

    // do not forget to deep-clone all array members:
    myClone.retDope = retDope.clone();
    myClone.agcDope = agcDope.clone();

    return myClone;
  }
}
