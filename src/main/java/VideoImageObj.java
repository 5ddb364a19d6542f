//
// class VideoImageObj - base class of the video image objects; the
//         device-specific methods are supplied by derived classes
//

class VideoImageObj extends ImageObj {
//
// defs
//

public static final int INDIVIDUAL =0x01;  // per camera operating modes
/**
 * The five operating modes are distinct values from 1 to 5, and getMultipleMode returns INDIVIDUAL
 * unless a subclass overrides it.
 */
public static final int MASTERSYNC =0x02;
public static final int MASTERASYNC=0x03;
public static final int SLAVESYNC  =0x04;
public static final int SLAVEASYNC =0x05;

/**
 * Each settings group is a single bit, so groups can be ORed into one selector int; GCP_FILEFORMAT
 * is 0, so combining it adds no bit.
 */
public static final int GCP_CAMERASETTINGS  =0x00000001; // groups of camera settings
public static final int GCP_ADCONVSETTINGS  =0x00000002;
public static final int GCP_EXSYNCSETTINGS  =0x00000004;
public static final int GCP_CAPTADJSETTINGS =0x00000008;
public static final int GCP_CAMERASTATUS    =0x00000010;
public static final int GCP_CAMERAINFO      =0x00000020;
public static final int GCP_TICKERFORMAT    =0x00000040;
public static final int GCP_FILEFORMAT      =0x00000000;

/**
 * The stream flags start at 0x100, above the group bits, so both sets can share one int;
 * GCP_STREAMALL works out to 0xF00.
 */
public static final int GCP_STREAMAGC       =0x00000100;  // stream information
public static final int GCP_STREAMACE       =0x00000200;
public static final int GCP_STREAMFFC       =0x00000400;
public static final int GCP_STREAMMISC      =0x00000800;
public static final int GCP_STREAMALL       =
      GCP_STREAMAGC|GCP_STREAMACE|GCP_STREAMFFC|GCP_STREAMMISC;

//
// reconfiguration
//

public boolean isReconfigureNeeded()  { return false; }

/**
 * Does nothing here, matching isReconfigureNeeded returning false.
 */
public void reconfigure()  { }

//
// unit and control info
//

public int  getUnitID()             { throw new IllegalArgumentException(); }

/**
 * Like getUnitID, these unit accessors throw IllegalArgumentException instead of returning a
 * value, so callers may use them only on subclasses that override them.
 */
public int  getUnitBit()            { throw new IllegalArgumentException(); }

public int  getVideoControlMap()       { throw new IllegalArgumentException(); }

public int  getVideoControlUnitCount() { throw new IllegalArgumentException(); }

/**
 * One unit per camera unless a subclass reports more.
 */
public int  getUnitsPerCamera()     { return 1; }

public int  getDefineState()        { throw new IllegalArgumentException(); }

/**
 * A null result means no video worker, so callers must check before use.
 */
public ImageVorkerVideo getImageVorkerVideo()  { return null; }

public void setDoubleBuffer(int i, int j, int k)  { }

public void resetDoubleBuffer(int i)  { }

public int getMultipleMode() { return INDIVIDUAL; }

//
// board data
//

public String getBoardName()  { throw new IllegalArgumentException(); }

//
// frame rate
//

private double frameRate = 0;

/**
 * Stored as given with no range check, and 0 until first set.
 */
public void setFrameRate(double ha) {  frameRate = ha;  }

public double getFrameRate() {  return frameRate;  }

//
// capture parameters
//

public ImageFileCaptureParameters captureParameters = null;

@Override
public String getCaptureParameters(int prcsuid, int getcp_which) {
   // Stays empty when no captureParameters object is attached; otherwise both arguments are passed
   // through unchanged.
   String xa = "";
   if (captureParameters != null) 
      xa = captureParameters.getCaptureParameters(prcsuid, getcp_which);
   return (xa);
}

//
// general bits
//

public boolean isVideoGrabber()  { return true; }

/**
 * Defaults report a grabber, not a generator.
 */
public boolean isVideoGenerator()  { return false; }

//
// constructor
//

public VideoImageObj(String ha, String fs) {
   // Both strings go unchanged to ImageObj.
   super(ha, fs);
}

}// end class VideoImageObj
