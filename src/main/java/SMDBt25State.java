import java.io.Serializable;

/**
 * Dalsa (SMD) cameras state object, with enhancements
 */

class SMDBt25State extends CameraState
  implements Serializable
  {
/**
 * Camera Type, as reported by the camera
 */

public int cameraType;
/**
 * Firmware Revision, as reported by the camera
 */

public int firmwareRev;
/**
 * Integrate internal (105) or external (101) switch,
 * bit 0 of the mode byte.
 */

public int integrateMode = 105;
/**
 * Sync free run (105) or external (101) switch,
 * bit 1 of the mode byte.
 */

public int syncMode = 105;
/**
 * Max frame rate, bit 2 of the mode byte.
 * Integer {OFF, ON}.  That is, OFF=0, ON=1.
 */

public int maxFrameRate = 0;
/**
 * Forced Temp Loop OK, bit 6 of the mode byte.
 * Integer {OFF, ON}.  That is, OFF=0, ON=1.
 */

public int forceTempLoopOK = 0;
/**
 * Pre-integrate flush, bit 3 of the mode byte.
 * Integer {OFF, ON}.  That is, OFF=0, ON=1.
 */

public int integrateFlush = 1;
/**
 * the integration time, sent to the camera in steps of 12<br>
 */

public double integration = 120.;
/**
 * the pixel offset
 */

public int pixelOffset = 0;
/**
 * the CCD Temp in degrees C<br>
 */

public double ccdTemp = 30.;
/**
 * output frame rate, 125 means 12.5frame/s
 */

public int frameRate = 250;
/**
 * Test the instances' equality
 * @return If the states represent the same parameter settings.
 */

public boolean equals (CameraState in)
  {
  // Any non-SMDBt25State argument compares unequal.
  if (in instanceof SMDBt25State)
    return (equals ((SMDBt25State) in));
  return (false);
  }// end method equals
/**
 * Test the instances' equality
 * @return If these two states represent the same parameter settings.
 */

public boolean equals (SMDBt25State in)
  {
  // The double fields are compared exactly, so values that differ only by rounding count as
  // different settings.
  if (cameraType != in.cameraType
   || firmwareRev != in.firmwareRev
   || integrateMode != in.integrateMode
   || syncMode != in.syncMode
   || maxFrameRate != in.maxFrameRate
   || forceTempLoopOK != in.forceTempLoopOK
   || integration != in.integration
   || pixelOffset != in.pixelOffset
   || ccdTemp != in.ccdTemp
   || frameRate != in.frameRate
   || integrateFlush != in.integrateFlush)
    return (false);
  return (super.equals (in));
  }// end method equals
/**
 * Copy the settings of one state into another.
 * @param out the State that will be modified to be equal.
 */

public void copy (CameraState in, CameraState out)
  {
  // Both arguments must be SMDBt25State. Otherwise IllegalArgumentException is thrown and nothing
  // is copied.
  if (!(in instanceof SMDBt25State)
   || !(out instanceof SMDBt25State))
    throw new IllegalArgumentException();
  copy ((SMDBt25State) in, (SMDBt25State) out);
  }

public void copy (SMDBt25State in, SMDBt25State out)
  {
  // Every field tested in equals is copied here, so after copy the two states compare equal as far
  // as this class is concerned.
  out.cameraType = in.cameraType;
  out.firmwareRev = in.firmwareRev;
  out.integrateMode = in.integrateMode;
  out.syncMode = in.syncMode;
  out.maxFrameRate = in.maxFrameRate;
  out.forceTempLoopOK = in.forceTempLoopOK;
  out.integration = in.integration;
  out.pixelOffset = in.pixelOffset;
  out.ccdTemp = in.ccdTemp;
  out.frameRate = in.frameRate;
  out.integrateFlush = in.integrateFlush;
  super.copy (in, out);
  }// end method copy
  }// end class SMDBt25State
