/*
 * Holds one dual-band camera's settings and readings as public fields, from identity strings and
 * frame size through register modes, temperatures, power slots, iris and per-band exposure. The
 * constructor's model string picks the frame size and the wavelength mode. equals and copy each
 * list every field and also call CameraState's version, and clone re-copies the one array, so a
 * new field has to be added to both lists.
 */
import java.io.Serializable;

class DrsDualBandState
  extends CameraState
  implements Serializable
{
  public String infoSerial = "";
  public String infoVersion = "";

  public int MAXWIDTH = 1720;
  public int MAXHEIGHT = 480;

  public int testPattern = 1;      // fixPatternGenerator
  public int frameRate = 60;       // desiredFrameRate
  public int frameSync = 102;      // frameSyncMode

  public int wavelength = 0;       //GeCamWavelength, GeCamMWSenseWavelength, GeCamLWSenseWavelength
  public int autoReadReg = 1;      // autoReadRegEnable
  public int autoRiteReg = 1;      // autoRiteRegEnable

  public int videoOut = 0x100e;    // dlParamterVideoOutPutModeRegister
  public int invertImage = 0;      // blkwhtFlipRegsiterParameterRegister
  public int revertImage = 0;      // revertImageRegisterParameterRegister
  public int polarityImage = 0;    // polarityRegisterParameterRegister

  public int videoDisplay = 0;     // displayModeSelector, cadetDisplayModeSelector

  public double fpTemp = 0;        // focalPlaneTemperature;
  public double ccmTemp = 0;       // ccmTemperature;
  public double ccaTemp = 0;       // ccaTemperature;
  public double elapsedTime = 0;   // hoursElapsed;
  /**
   * Exactly six slots, indexed 0 to 5 by equals and copy, which would throw
   * ArrayIndexOutOfBoundsException on a shorter array.
   */
  public double[] idecaPower = new double[6]; // imageProViiPowerSlot<0..5>
  public int status = 0;           // overallSystemStatus
  public int powerCycles = 0;      // powerCycles;
  public int ccmPower = 0;         // setCcmPowerCommand
  public int focalPlane = 0;       // setFocalPlaneCommand
  public int aperture = 0x77;      // irisWindowMinimumPosition
  public double lwExposure = 0.33; // longwaveCommandedIntegrationTimeInms;
  public double mwExposure = 5.7;  // middlewaveCommandedIntegrationTimeInms;

  /**
   * Values for wavelength; the constructor assigns LWMWMODE (2) itself, and otherwise the field
   * keeps its default 0, which equals LWMODE.
   */
  public static final int LWMODE = 0;
  public static final int MWMODE = 1;
  public static final int LWMWMODE = 2;


  /**
   * A null model throws NullPointerException at the first indexOf. Example: a model containing
   * "640" ends at 1280 by 480 with wavelength 2, and any other model keeps wavelength 0.
   */
  public DrsDualBandState(String model) {
    ctrlmode = MINUPLOAD;
    fixForModel(model);
    if (model.indexOf("640") >= 0) {
      wavelength = LWMWMODE;
    }
  }

  /**
   * Both substring tests can match; "640" is tested second, so it wins when both appear. With
   * neither, the current size stays, which after construction is the 1720 by 480 default that the
   * "860" branch also sets.
   */
  public void fixForModel(String model) {
    if (model.indexOf("860") >= 0) {
      // appears to be default
      MAXWIDTH = 1720;
      MAXHEIGHT = 480;
    }
    if (model.indexOf("640") >= 0) {
      MAXWIDTH = 1280;
      MAXHEIGHT = 480;
    }
  }

  /**
   * Overloads rather than overrides Object.equals, so an argument typed Object reaches the
   * inherited method instead; null or another CameraState type gives false.
   */
  public boolean equals(CameraState obj) {
    if (obj instanceof DrsDualBandState)
      return equals((DrsDualBandState) obj);
    return false;
  }
  public boolean equals(DrsDualBandState obj) {
    // The two strings use String.equals, so they must be non-null on this object; every other
    // field, doubles included, uses ==, so a NaN reading never matches. CameraState's equals is
    // asked only once all of these match.
    if (infoVersion.equals(obj.infoVersion) &&
        infoSerial.equals(obj.infoSerial) &&
        MAXWIDTH == obj.MAXWIDTH &&
        MAXHEIGHT == obj.MAXHEIGHT &&
        testPattern == obj.testPattern &&
        frameRate == obj.frameRate &&
        frameSync == obj.frameSync &&
        wavelength == obj.wavelength &&
        autoReadReg == obj.autoReadReg &&
        autoRiteReg == obj.autoRiteReg &&
        videoOut == obj.videoOut &&
        videoDisplay == obj.videoDisplay &&
        invertImage == obj.invertImage &&
        revertImage == obj.revertImage &&
        polarityImage == obj.polarityImage &&

        elapsedTime == obj.elapsedTime &&
        status == obj.status &&
        powerCycles == obj.powerCycles &&
        ccmPower == obj.ccmPower &&
        ccaTemp == obj.ccaTemp &&
        ccmTemp == obj.ccmTemp &&
        fpTemp == obj.fpTemp &&
        idecaPower[0] == obj.idecaPower[0] &&
        idecaPower[1] == obj.idecaPower[1] &&
        idecaPower[2] == obj.idecaPower[2] &&
        idecaPower[3] == obj.idecaPower[3] &&
        idecaPower[4] == obj.idecaPower[4] &&
        idecaPower[5] == obj.idecaPower[5] &&

        focalPlane == obj.focalPlane &&
        aperture == obj.aperture &&

        lwExposure == obj.lwExposure &&
        mwExposure == obj.mwExposure
        )
      return super.equals(obj);
    return false;
  }
  /**
   * Throws IllegalArgumentException unless both arguments are DrsDualBandState; the receiver's own
   * fields are not read unless it is passed as one of them.
   */
  public void copy(CameraState src, CameraState dst) {
    if (src instanceof DrsDualBandState &&
	dst instanceof DrsDualBandState)
      copy((DrsDualBandState) src, (DrsDualBandState) dst);
    else
      throw new IllegalArgumentException();
  }

  /**
   * Inherited state is copied first; the power slots go into dst's existing array element by
   * element, so dst keeps its own array, while the two strings are assigned by reference.
   */
  public void copy(DrsDualBandState src, DrsDualBandState dst) {
    super.copy(src, dst);
    dst.MAXWIDTH = src.MAXWIDTH;
    dst.MAXHEIGHT = src.MAXHEIGHT;
    dst.testPattern = src.testPattern;
    dst.frameRate = src.frameRate;
    dst.frameSync = src.frameSync;
    dst.wavelength = src.wavelength;
    dst.autoReadReg = src.autoReadReg;
    dst.autoRiteReg = src.autoRiteReg;
    dst.videoOut = src.videoOut;
    dst.videoDisplay = src.videoDisplay;
    dst.invertImage = src.invertImage;
    dst.revertImage = src.revertImage;
    dst.polarityImage = src.polarityImage;
    dst.elapsedTime = src.elapsedTime;
    dst.status = src.status;
    dst.powerCycles = src.powerCycles;
    dst.ccmPower = src.ccmPower;
    dst.ccaTemp = src.ccaTemp;
    dst.ccmTemp = src.ccmTemp;
    dst.fpTemp = src.fpTemp;
    dst.idecaPower[0] = src.idecaPower[0];
    dst.idecaPower[1] = src.idecaPower[1];
    dst.idecaPower[2] = src.idecaPower[2];
    dst.idecaPower[3] = src.idecaPower[3];
    dst.idecaPower[4] = src.idecaPower[4];
    dst.idecaPower[5] = src.idecaPower[5];
    dst.infoVersion = src.infoVersion;
    dst.infoSerial = src.infoSerial;
    dst.focalPlane = src.focalPlane;
    dst.aperture = src.aperture;
    dst.lwExposure = src.lwExposure;
    dst.mwExposure = src.mwExposure;
  }
  /**
   * super.clone must yield a DrsDualBandState or the cast throws; giving the clone its own
   * idecaPower array keeps later slot writes from showing in both objects.
   */
  public Object clone() {
    DrsDualBandState ret = (DrsDualBandState) super.clone();
    ret.idecaPower = idecaPower.clone();
    return ret;
  }
}
