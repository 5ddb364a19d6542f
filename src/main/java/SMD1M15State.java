/*
 * Holds the SMD 1M15 settings edited by SMD1M15Control; the field defaults form the power-up
 * state, and named constants give each allowed value. equals and copy compare or transfer all ten
 * fields and then defer to CameraState for its own fields. The CameraState overloads check the
 * runtime type first.
 */
import java.io.Serializable;

class SMD1M15State extends CameraState implements Serializable {

  /**
   * Defaults are internal integration and sync, gain x1, anti-bloom on, 1 × 1 binning, no shutter,
   * 15 fps and a pixel offset of 2048 within the 0..4095 input range. cameraType and firmwareRev
   * start at 0.
   */
  public int            integrateMode = I_INTERNAL,
                        videoGain = GAIN_1,
                        antiBloom = ANTIBLOOM_ENABLED,
                        binningMode = BINNING_1,
                        syncMode = SYNC_INTERNAL,
                        shutter = SHUTTER_NONE,
                        pixelOffset = 2048,
                        frameRate = FRMRATE_15,
                        cameraType,
                        firmwareRev;
  
  /**
   * Binning uses 1 and 2, so the control subtracts 1 when packing; shutter constants are the
   * denominators in the exposure labels, and frame rates are ten times the fps in the labels.
   */
  final public static int I_INTERNAL = 0,
                          I_EXTERNAL = 1,
                          GAIN_1 = 0,
                          GAIN_4 = 1,
                          ANTIBLOOM_ENABLED = 0,
                          ANTIBLOOM_DISABLED = 1,
                          BINNING_1 = 1,
                          BINNING_2 = 2,
                          SYNC_INTERNAL = 0,
                          SYNC_EXTERNAL = 1,
                          SHUTTER_NONE = 0,
                          SHUTTER_125 = 125,
                          SHUTTER_250 = 250,
                          SHUTTER_500 = 500,
                          SHUTTER_1000 = 1000,
                          FRMRATE_15 = 150,
                          FRMRATE_30 = 300,
                          FRMRATE_75 = 75;

  /**
   * Overload taking CameraState rather than Object; any other CameraState subtype compares
   * unequal.
   */
  public boolean equals(CameraState apState) {
    if (apState instanceof SMD1M15State)
      return equals((SMD1M15State)apState);
    else
      return false;
  }
  public boolean equals(SMD1M15State state) {
    return  (integrateMode == state.integrateMode)
             &&(videoGain == state.videoGain)
             &&(antiBloom == state.antiBloom)
             &&(binningMode == state.binningMode)
             &&(syncMode == state.syncMode)
             &&(shutter == state.shutter)
             &&(pixelOffset == state.pixelOffset)
             &&(frameRate == state.frameRate)
             &&(cameraType == state.cameraType)
             &&(firmwareRev == state.firmwareRev)
             &&super.equals((CameraState) state);
  }

  /**
   * Throws IllegalArgumentException unless both arguments are SMD1M15State.
   */
  public void copy(CameraState src, CameraState dst) {
    if ((src instanceof SMD1M15State) && (dst instanceof SMD1M15State))
      copy((SMD1M15State) src, (SMD1M15State) dst);
    else
      throw new IllegalArgumentException();
  }

  public void copy(SMD1M15State src, SMD1M15State dst) {
        dst.integrateMode = src.integrateMode;
        dst.videoGain = src.videoGain;
        dst.antiBloom = src.antiBloom;
        dst.binningMode = src.binningMode;
        dst.syncMode = src.syncMode;
        dst.shutter = src.shutter;
        dst.pixelOffset = src.pixelOffset;
        dst.frameRate = src.frameRate;
        dst.cameraType = src.cameraType;
        dst.firmwareRev = src.firmwareRev;
    super.copy(src, dst);
  }

}
