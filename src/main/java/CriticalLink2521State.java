/*
 * Holds the settings of one camera model family as public fields, with sensor size limits that
 * change by model. Construction fills in base-class fields and then calls fixForModel, which picks
 * the limits from substrings of the model string and may reset the area of interest to full frame.
 * The two equals methods and the two copy methods work in pairs: the CameraState version checks
 * the runtime type and hands off to the typed version, which handles every per-camera field and
 * the four GPIO arrays before deferring to the base class. clone makes a separate copy of each
 * array so a cloned state never shares GPIO buffers with its source.
 */
import java.io.Serializable;

class CriticalLink2521State extends CameraState implements Serializable {

  public int MAXWIDTH = 2560;  /* max aoi width and start up value */
  public int MAXHEIGHT = 2160; /* max aoi height and start up value */
  public int MODWIDTHBASE = 16;   /* width slider editor mod, base value*/
  public int MODWIDTHDECA = 80;   /* width slider editor mod, decay value*/
  public int MODHEIGHT = 2;   /* height slider editor mod */
  public int MINWIDTH = 10;
  public int MINHEIGHT = 2;
  public int MODLEFT = 2;
  public int MODTOP = 2;
  public int NGPIO = 3; 
  public String version = "";

  public double sensorTemp0 = 0.0;
  public double sensorTemp1 = 0.0;
  public double sensorTemp2 = 0.0;
  public double sensorTemp3 = 0.0;
  public int binning = 257;
  public int bits = 16;
  public int clMode = 101;
  public double exposure = 10.0;
  public double framePeriod = 10.0;
  public int gainMode = 0;
  public int []lineRW = new int[NGPIO];
  public int []lineValue = new int[NGPIO];
  public int []lineStatus = new int[NGPIO];
  public int []lineSource = new int[NGPIO];
  public int aoiLeft = 0; 
  public int aoiTop = 0; 
  public int aoiWidth = MAXWIDTH;
  public int aoiHeight = MAXHEIGHT;
  public int shutterMode = 114;
  public int startCapture = 1;
  public int testPattern = 0;
  public int trigMode = 105;
  public int tec = 0;
  public double tecSetpoint = 25.0;
  public int fan = 1;
  public int scanDirection = IntX.CC('L', 'T');
  public double vtx2 = 1.0;
  public int sclkFreq = 200;
  public int readoutMode = IntX.CC('D', 'U');
  public int medianProc = 0;
  public int sqrtProc = 0;
  public boolean hasTec = true;
  public boolean isHeadwall = false;

  /**
   * Field initializers run before this body, so MAXWIDTH is still 2560 when fixForModel reads it
   * here.
   */
  public CriticalLink2521State(String version) {
    super.initmode = 2;
    super.timeout = 1000;
    super.ctrlmode = MINUPDOWNLOAD2;
    fixForModel(version);
  }

  public void fixForModel(String version) { // NB: lineStatus, lineSource and
                                           // hasTec not modified

    int awidth = MAXWIDTH;
    if (version.indexOf("2521") >= 0) { // model check
      MAXWIDTH = 2560; 
      MAXHEIGHT = 2160;
      MODLEFT = 2;
      if (awidth != MAXWIDTH) { // reset aoi settings to default
        aoiWidth = MAXWIDTH;
        aoiHeight = MAXHEIGHT;
      }
    }
    // Both checks run independently, so a string containing both model numbers ends with the 1910
    // limits because this block runs last; a string with neither leaves every field unchanged.
    if (version.indexOf("1910") >= 0) { // model check
      this.readoutMode = 0;
      MAXWIDTH = 1920;
      MAXHEIGHT = 1080;
      MODLEFT = 1;
      if (awidth != MAXWIDTH) { // reset aoi settings to default
        aoiWidth = MAXWIDTH;
        aoiHeight = MAXHEIGHT;
      }
    }
  }

  /**
   * Any state of another class is unequal; the cast picks the typed overload at compile time.
   */
  public boolean equals(CameraState cs) {
    if (cs instanceof CriticalLink2521State)
      return equals((CriticalLink2521State) cs);
    return false;
  }

  /**
   * The MAX*, MOD*, MIN* and NGPIO limit fields are not compared, only the version string, the
   * camera settings, the flags and the GPIO arrays.
   */
  public boolean equals(CriticalLink2521State cs) {
    if (!version.equals(cs.version)) return false;
    if (sensorTemp0 != cs.sensorTemp0) return false;
    if (sensorTemp1 != cs.sensorTemp1) return false;
    if (sensorTemp2 != cs.sensorTemp2) return false;
    if (sensorTemp3 != cs.sensorTemp3) return false;
    if (binning != cs.binning) return false;
    if (bits != cs.bits) return false;
    if (clMode != cs.clMode) return false;
    if (exposure != cs.exposure) return false;
    if (framePeriod != cs.framePeriod) return false;
    if (gainMode != cs.gainMode) return false;
    if (aoiLeft != cs.aoiLeft) return false;
    if (aoiTop != cs.aoiTop) return false;
    if (aoiWidth != cs.aoiWidth) return false;
    if (aoiHeight != cs.aoiHeight) return false;
    if (shutterMode != cs.shutterMode) return false;
    if (startCapture != cs.startCapture) return false;
    if (testPattern != cs.testPattern) return false;
    if (trigMode != cs.trigMode) return false;
    if (tec != cs.tec) return false;
    if (tecSetpoint != cs.tecSetpoint) return false;
    if (fan != cs.fan) return false;
    if (scanDirection != cs.scanDirection) return false;
    if (vtx2 != cs.vtx2) return false;
    if (sclkFreq != cs.sclkFreq) return false;
    if (readoutMode != cs.readoutMode) return false;
    if (medianProc != cs.medianProc) return false;
    if (sqrtProc != cs.sqrtProc) return false;
    if (hasTec != cs.hasTec) return false;
    if (isHeadwall != cs.isHeadwall) return false;
    // Arrays are compared only up to this object's own lengths, so the other object's arrays must
    // be at least as long.
    if (!MuiPeer.intArrayEqual(lineRW, cs.lineRW, 
                                  lineRW.length)) return false;
    if (!MuiPeer.intArrayEqual(lineValue, cs.lineValue, 
                                  lineValue.length)) return false;
    if (!MuiPeer.intArrayEqual(lineStatus, cs.lineStatus, 
                                  lineStatus.length)) return false;
    if (!MuiPeer.intArrayEqual(lineSource, cs.lineSource, 
                                  lineSource.length)) return false;
    return super.equals((CameraState)cs);
  }

  /**
   * super.clone is a field-by-field copy, so each array is cloned again below; without this the
   * copy and the source would share GPIO arrays.
   */
  public Object clone() {  // deep copy
    CriticalLink2521State state=null;
    state = (CriticalLink2521State) super.clone();
    state.lineRW = lineRW.clone();
    state.lineValue = lineValue.clone();
    state.lineStatus = lineStatus.clone();
    state.lineSource = lineSource.clone();
    return (Object)state; 
  }

  /**
   * Throws IllegalArgumentException unless both source and target are this class; the instance it
   * is called on plays no part.
   */
  public void copy(CameraState s, CameraState t) {
    if (!(s instanceof CriticalLink2521State) ||
        !(t instanceof CriticalLink2521State)) throw new IllegalArgumentException();
    copy((CriticalLink2521State)s, (CriticalLink2521State)t);
  }

  /**
   * Copies from s into t; version and the size-limit fields are not copied, so t keeps its own
   * model limits.
   */
  public void copy(CriticalLink2521State s, CriticalLink2521State t) {
    t.sensorTemp0 = s.sensorTemp0;
    t.sensorTemp1 = s.sensorTemp1;
    t.sensorTemp2 = s.sensorTemp2;
    t.sensorTemp3 = s.sensorTemp3;
    t.binning = s.binning;
    t.bits = s.bits;
    t.clMode = s.clMode;
    t.exposure = s.exposure;
    t.framePeriod = s.framePeriod;
    t.gainMode = s.gainMode;
    t.aoiLeft = s.aoiLeft;
    t.aoiTop = s.aoiTop;
    t.aoiWidth = s.aoiWidth;
    t.aoiHeight = s.aoiHeight;
    t.shutterMode = s.shutterMode;
    t.startCapture = s.startCapture;
    t.testPattern = s.testPattern;
    t.trigMode = s.trigMode;
    t.tec = s.tec;
    t.tecSetpoint = s.tecSetpoint;
    t.fan = s.fan;
    t.scanDirection = s.scanDirection;
    t.vtx2 = s.vtx2;
    t.sclkFreq = s.sclkFreq;
    t.readoutMode = s.readoutMode;
    t.medianProc = s.medianProc;
    t.sqrtProc = s.sqrtProc;
    t.hasTec = s.hasTec;
    t.isHeadwall = s.isHeadwall;
    // Elements go into t's existing arrays, so each of t's arrays must hold s's length or
    // System.arraycopy throws IndexOutOfBoundsException.
    System.arraycopy(s.lineRW, 0, t.lineRW, 0, s.lineRW.length);
    System.arraycopy(s.lineValue, 0, t.lineValue, 0, s.lineValue.length);
    System.arraycopy(s.lineStatus, 0, t.lineStatus, 0, s.lineStatus.length);
    System.arraycopy(s.lineSource, 0, t.lineSource, 0, s.lineSource.length);
    super.copy((CameraState)s, (CameraState)t);
  }
}
