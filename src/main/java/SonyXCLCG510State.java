/*
 * Holds the settings and readouts of a CG510-family camera and gives them value-style comparison,
 * cloning and in-place copying on top of CameraState. The constructor sizes the sensor limits and
 * area of interest from a model string. equals and copy then handle this class's fields by hand
 * before deferring to CameraState. The sensor limit fields (MAX, MIN and MOD sizes) take no part
 * in either equals or copy, so they stay whatever construction set.
 */
import java.io.Serializable;
import java.util.Arrays;

/**
* SonyXCLCG510State stores Sony XCL-CG510-specific state data.
*/

class SonyXCLCG510State extends CameraState implements Serializable {
  /**
   * These defaults already equal the CG510 branch's values. Because fixForModel tests MAXWIDTH
   * against 2464, that branch is skipped at construction.
   */
  public int MAXWIDTH=2464;
  public int MAXHEIGHT=2056;
  public int MINHEIGHT = 4;
  public int MINWIDTH = 16;
  public int MODHEIGHT = 4;
  public int MODWIDTH = 16;
  public String version = "";
  public String vendor = "";
  public String model = "";
  public String manufacturer = "";
  public String id = "";
  public String userid = "";
  public double temp = 0.0;
  /**
   * htime has no initialiser and so starts at 0.0. It is still compared and copied like the other
   * fields.
   */
  public double htime;
  public int trigCount = 0;
  public int frameCount = 0;
  public int ledMode = 0;
  public int sensorWidth = 0;
  public int sensorHeight= 0;
  public int sensorTap = 0;
  public int aoiLeft = 0;
  public int aoiTop = 0;
  /**
   * Both are initialised from the limits declared above, giving a full 2464 by 2056 area until
   * fixForModel or copy changes them.
   */
  public int aoiWidth = MAXWIDTH;
  public int aoiHeight = MAXHEIGHT;
  public int subsample = 0x0101;
  public int scanDirection = IntX.CC('L', 'T');
  public int pixelDepth = 8;
  public int clTap = 2;
  public int clClock = 75;
  public int testchart = 0;

  public double exposure = 10.0; 
  public double gain = 0;
  public int aecMode = 0; 
  public int afrMode = 1;
  public int agcMode = 0; 

  public int trigSource = IntX.CCC('C', 'C', '1');
  public int trigPolarity = 0x70;
  public int trigCntl = 0x63;
  public int expMode = 0x65;
  public double trigDelay = 0; 
  public int trigFast = 0x6f;
  public double frameRate = 30;
 
  public int agcLevel = 0x2C00;
  public int agcSpeed = 256;
  public double agcLower = 0; 
  public double agcUpper = 18;

  public int aecSpeed = 256;
  public double aecLower = 1e-3; 
  public double aecUpper = 60000;

  public int gpiBits = 0;
  /**
   * Each of these arrays has three entries, and equals and copy only ever touch indexes 0 to 2.
   */
  public int gpoMode[] = new int[] {0,0,0}; // Fired, Exposure, Pulse(RS170)
  public int gpoInvert[] = new int[] {0,0,0};

  public double lutLoadGamma = 0.45;
  public int lutEnable = 0;
  public int lutLoadEnable = 0;
  public int lutLoadType = 0;
  public int lutThreshold = 0x7ff;

  public int filtermode = 0; 
  public double filtercoef[] = new double[9];

  public int shadingMode = 0;
  public int defectMode = 0;
  public int defectThreshold = 8192;

  public int activeStartup = 0;


  /**
   * All three entries start at 256. equals compares this array with Arrays.equals, but copy writes
   * only indexes 0 to 2.
   */
  public int rgbGain[] = new int[] {256, 256, 256};


  public SonyXCLCG510State(String model) {
    super();
    // model must be non-null because fixForModel calls indexOf on it. The argument only selects
    // the limits and is never assigned to the model field, which keeps its empty string.
    fixForModel(model);
    // timeout is inherited from CameraState and is set after the model fix-up.
    timeout=1000;
  }

  protected void fixForModel(String model) {
    // For a model containing "CG510", MAXWIDTH is already 2464 at construction, so this block is
    // skipped and the area of interest keeps its initial full-sensor values.
    if ((model.indexOf("CG510") >= 0) && (MAXWIDTH != 2464)) {
      MINWIDTH = 16;
      MODWIDTH = 16;
      MINHEIGHT = 4;
      MODHEIGHT = 4;
      MAXWIDTH = 2464;
      MAXHEIGHT = 2056;
      // Reset the AOI to the full sensor
      aoiTop=0;
      aoiLeft=0;
      aoiWidth=MAXWIDTH;
      aoiHeight=MAXHEIGHT;
    }
    // For a model containing "SG1240", MAXWIDTH 2464 differs from 4112, so the limits become 4112
    // by 3008 and the area resets to 0, 0, 4112, 3008. If the string holds both substrings, this
    // block runs second and its values win.
    if ((model.indexOf("SG1240") >= 0) && (MAXWIDTH != 4112)) {
      MINWIDTH = 16;
      MODWIDTH = 16;
      MINHEIGHT = 4;
      MODHEIGHT = 4;
      MAXWIDTH = 4112;
      MAXHEIGHT = 3008;
	// Reset the AOI to the full sensor
	aoiTop=0;
	aoiLeft=0;
	aoiWidth=MAXWIDTH;
	aoiHeight=MAXHEIGHT;
    }
  }

  
  /**
   * This is an overload of equals, not Object.equals. Null or any other subclass yields false
   * through the failed instanceof.
   */
  public boolean equals(CameraState xx) {
    if (xx instanceof SonyXCLCG510State)
      return equals((SonyXCLCG510State)xx);
    else
      return false;
  }

  /**
   * y must be non-null. The string fields are compared first by content, and a null in any of them
   * on this object throws NullPointerException.
   */
  public boolean equals(SonyXCLCG510State y) {
// Probably should use (EPS) float difference everywhere!!! XXX

    if (!version.equals(y.version)) return false;
    if (!vendor.equals(y.vendor)) return false;
    if (!model.equals(y.model)) return false;
    if (!manufacturer.equals(y.manufacturer)) return false;
    if (!id.equals(y.id)) return false;
    if (!userid.equals(y.userid)) return false;
    if ((temp != y.temp) ||
	(ledMode != y.ledMode) ||
	(sensorWidth != y.sensorWidth) ||
	(sensorHeight != y.sensorHeight) ||
	(sensorTap != y.sensorTap) ||
	(subsample != y.subsample) ||
	(scanDirection != y.scanDirection ) ||
	(pixelDepth != y.pixelDepth) ||
	(aoiLeft != y.aoiLeft) ||
	(aoiWidth != y.aoiWidth) ||
	(aoiTop != y.aoiTop) ||
	(aoiHeight != y.aoiHeight) ||
	(clTap != y.clTap) ||
	(clClock != y.clClock) ||
	(testchart != y.testchart) ||
	(exposure != y.exposure) ||
	(frameRate != y.frameRate) ||
	(gain != y.gain) ||
	(afrMode != y.afrMode) ||
	(aecMode != y.aecMode) ||
	(agcMode != y.agcMode) ||
	(trigSource != y.trigSource) ||
	(trigCount != y.trigCount) ||
	(frameCount != y.frameCount) ||
	(htime != y.htime) ||
	(gpiBits != y.gpiBits) ||
	(gpoMode[0] != y.gpoMode[0]) ||
	(gpoMode[1] != y.gpoMode[1]) ||
	(gpoMode[2] != y.gpoMode[2]) ||
	(gpoInvert[0] != y.gpoInvert[0]) ||
	(gpoInvert[1] != y.gpoInvert[1]) ||
	(gpoInvert[2] != y.gpoInvert[2]) ||
	(trigPolarity != y.trigPolarity) ||
	(trigCntl != y.trigCntl) ||
	(trigFast != y.trigFast) ||
	(trigDelay != y.trigDelay) ||
	(expMode != y.expMode) ||
	(agcLevel != y.agcLevel) ||
	(agcSpeed != y.agcSpeed) ||
	(agcLower != y.agcLower) ||
	(agcUpper != y.agcUpper) ||
	(aecSpeed != y.aecSpeed) ||
	(aecLower != y.aecLower) ||
	(aecUpper != y.aecUpper) ||
	(lutEnable != y.lutEnable) ||
	(lutThreshold != y.lutThreshold) ||
	(lutLoadType != y.lutLoadType) ||
	(lutLoadEnable != y.lutLoadEnable) ||
	(lutLoadGamma != y.lutLoadGamma) ||
	(filtermode != y.filtermode) ||
	(shadingMode != y.shadingMode) ||
	(defectMode != y.defectMode) ||
	(defectThreshold != y.defectThreshold) ||
	(activeStartup != y.activeStartup)
      ) {
      return false;
    } else {
      // Arrays.equals also handles arrays of different length or null arrays, which the indexed
      // comparisons elsewhere in this method would not.
      if (!Arrays.equals(filtercoef, y.filtercoef)) return false;
      if (!Arrays.equals(rgbGain, y.rgbGain)) return false;
      return super.equals(y);
    }
  }

  /**
   * The four arrays get fresh copies so the clone and the original never share them. The strings
   * can be shared because they are immutable.
   */
  public Object clone() {
    SonyXCLCG510State s = (SonyXCLCG510State)super.clone();
    // Do deep copies
    s.gpoMode = gpoMode.clone();
    s.gpoInvert = gpoInvert.clone();
    s.rgbGain = rgbGain.clone();
    s.filtercoef = filtercoef.clone();
    return s;
  }

  public void copy(CameraState x, CameraState y) {
    if (!(x instanceof SonyXCLCG510State) || !(y instanceof SonyXCLCG510State))
      throw new IllegalArgumentException();
    copy((SonyXCLCG510State) x, (SonyXCLCG510State) y);
  }
  /**
   * Copies x into y in place, filling y's existing arrays element by element. The sensor limits
   * are not copied, so y keeps its own MAXWIDTH and MAXHEIGHT even when its area of interest comes
   * from x.
   */
  public void copy(SonyXCLCG510State x, SonyXCLCG510State y) {
    y.version = x.version;
    y.vendor = x.vendor;
    y.model = x.model;
    y.manufacturer  = x.manufacturer ;
    y.id  = x.id;
    y.userid = x.userid;
    y.temp=x.temp;
    y.ledMode = x.ledMode;
    y.sensorWidth = x.sensorWidth;
    y.sensorHeight = x.sensorHeight;
    y.sensorTap = x.sensorTap;
    y.aoiLeft = x.aoiLeft;
    y.aoiWidth =  x.aoiWidth;
    y.aoiTop =  x.aoiTop;
    y.aoiHeight =  x.aoiHeight;
    y.subsample =  x.subsample;
    y.scanDirection =  x.scanDirection;
    y.pixelDepth = x.pixelDepth;
    y.clTap = x.clTap;
    y.clClock = x.clClock;
    y.testchart =  x.testchart;
    y.exposure = x.exposure;
    y.frameRate = x.frameRate;
    y.gain = x.gain;
    y.aecMode = x.aecMode;
    y.afrMode = x.afrMode;
    y.agcMode = x.agcMode;
    y.trigSource = x.trigSource;
    y.trigCount = x.trigCount;
    y.frameCount = x.frameCount;
    y.htime = x.htime;
    y.gpiBits = x.gpiBits;
    y.trigPolarity = x.trigPolarity;
    y.trigCntl = x.trigCntl;
    y.trigFast = x.trigFast;
    y.trigDelay = x.trigDelay;
    y.expMode =  x.expMode;
    y.agcLevel =  x.agcLevel;
    y.agcSpeed =  x.agcSpeed;
    y.agcLower =  x.agcLower;
    y.agcUpper =  x.agcUpper;
    y.aecSpeed =  x.aecSpeed;
    y.aecLower =  x.aecLower;
    y.aecUpper =  x.aecUpper;
    y.gpoMode[0] = x.gpoMode[0];
    y.gpoMode[1] = x.gpoMode[1];
    y.gpoMode[2] = x.gpoMode[2];
    y.gpoInvert[0] = x.gpoInvert[0];
    y.gpoInvert[1] = x.gpoInvert[1];
    y.gpoInvert[2] = x.gpoInvert[2];
    y.lutLoadGamma = x.lutLoadGamma;
    y.lutEnable = x.lutEnable;
    y.lutThreshold = x.lutThreshold;
    y.lutLoadType = x.lutLoadType;
    y.lutLoadEnable = x.lutLoadEnable;
    y.filtermode = x.filtermode;
    y.filtercoef[0] = x.filtercoef[0];
    y.filtercoef[1] = x.filtercoef[1];
    y.filtercoef[2] = x.filtercoef[2];
    y.filtercoef[3] = x.filtercoef[3];
    y.filtercoef[4] = x.filtercoef[4];
    y.filtercoef[5] = x.filtercoef[5];
    y.filtercoef[6] = x.filtercoef[6];
    y.filtercoef[7] = x.filtercoef[7];
    y.filtercoef[8] = x.filtercoef[8];
    y.shadingMode = x.shadingMode;
    y.defectMode = x.defectMode;
    y.defectThreshold = x.defectThreshold;
    y.activeStartup = x.activeStartup;
    y.rgbGain[0] = x.rgbGain[0];
    y.rgbGain[1] = x.rgbGain[1];
    y.rgbGain[2] = x.rgbGain[2];

    // Inherited fields are transferred last.
    super.copy(x, y);
  }

}
