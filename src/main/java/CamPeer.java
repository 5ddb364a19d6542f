/**
 * <p>Native peer library interface to camera and other imaging hardware.</p>
 *
 * <p>This class is implemented via Java Native Interface (JNI); the
 * methods declared here are provided by a native library.</p>
 */

class CamPeer
{
  ///////////////////////////////////////////////////////////////////////////
  //
  // Pixel transformation method
  //

  /**
   * Native pixel transformation.
   */
  public synchronized static native int kodakToucan(
                                  float inDelX,
                                  float inDelY,
                                  float outDelX,
                                  float outDelY,
                                  float angle,
                                  float[] mat,
                                  int[] radii,
                                  int[] angles,
                                  float[] scl);


  ///////////////////////////////////////////////////////////////////////////
  //
  // CameraLink Serial Port Methods Declaration
  //
  public synchronized static native int
    clSerialInit      ( String devName, int ndevIndex, long[] refPtr);

  /**
   * Releases the port behind refPtr, the six-element array filled by clSerialInit, whose negative
   * return the caller treats as failure; CamLinkSerialControl.close calls this only while its
   * opened flag is set. Like every numbered method here it is static synchronized, so calls from
   * all threads and instances queue on the CamPeer class lock.
   */
  public synchronized static native int
    clSerialClose     ( long[] refPtr                                   );

  /**
   * Reads into buffer; length holds the buffer size on entry, and a negative return ends the
   * caller's polling loop. CamLinkSerialControl reads one byte per call with timeout 0, resetting
   * length before each call, up to 100 bytes per poll.
   */
  public synchronized static native int
    clSerialRead      ( long[] refPtr, byte[] buffer, int[]length, int timeout);

  /**
   * length carries the buffer size in and the count written out: the write thread adds it to
   * xmtcount, keeps the unwritten tail queued on a partial write and stops draining when it is 0
   * or less. The timeout passed is the larger of 100 and twice the buffer length, and while this
   * runs, clSerialRead from the receive thread waits on the class lock.
   */
  public synchronized static native int
    clSerialWrite     ( long[] refPtr, byte[] buffer, int[]length, int timeout);

  /**
   * Takes a long[] refPtr like the other clser calls and an int array the native side can write a
   * count into, since Java passes ints by value.
   */
  public synchronized static native int
    clGetNumBytesAvail( long[] refPtr, int[] bytesAvailPtr            );

  /**
   * Takes the rate as a plain int alongside the refPtr array.
   */
  public synchronized static native int
    clSetBaudRate     ( long[] refPtr, int baudRate                    );

  /**
   * Takes a device name string rather than a refPtr.
   */
  public synchronized static native int
    clGetNumSerialPorts( String devName, int[] numSerialPorts  );


  ///////////////////////////////////////////////////////////////////////////
  //
  // (start) Native camera device calls
  //
  ///////////////////////////////////////////////////////////////////////////

  //
  // Declarations...
  //
  public synchronized static native int dvcSC_NewDevice          (Object scCharacter,           long[] ppHandle);
  /**
   * Each dvcSC_ call takes an Object first argument; most also take a long[] handle array, and
   * array parameters are the only way native code can hand values back besides the int return.
   */
  public synchronized static native int dvcSC_ReleaseDevice      (Object scCharacter,           long[] ppHandle);
  public synchronized static native int dvcSC_OpenCamera         (Object scCharacter,           long[] ppHandle);
  public synchronized static native int dvcSC_CloseCamera        (Object scCharacter,           long[] ppHandle);
  public synchronized static native int dvcSC_GetXDim            (Object scCharacter,           long[] ppHandle);
  public synchronized static native int dvcSC_GetYDim            (Object scCharacter,           long[] ppHandle);
  /**
   * Takes pCameraName as a long array where the others take ppHandle.
   */
  public synchronized static native int dvcSC_GetVersion         (Object scCharacter, long[] pCameraName,    int[]  pVersion);
  public synchronized static native int dvcSC_GetCCDType         (Object scCharacter,           long[] ppHandle, int[]  pCCDType);
  public synchronized static native int dvcSC_GetFirmware        (Object scCharacter,           long[] ppHandle, int[]  pFirmware);
  public synchronized static native int dvcSC_GetSerialNumber    (Object scCharacter,           long[] ppHandle, int[]  pSerialNumber);
  public synchronized static native int dvcSC_ReadPort           (Object scCharacter,           long[] ppHandle, int[]  pdwPort);
  public synchronized static native int dvcSC_GetGrayCodeEnabled (Object scCharacter,           long[] ppHandle, int[]  pEnabled);
  public synchronized static native int dvcSC_SetGain            (Object scCharacter,           long[] ppHandle, int    gain);
  public synchronized static native int dvcSC_GetGain            (Object scCharacter,           long[] ppHandle, int[]  pGain);
  public synchronized static native int dvcSC_SetOffset          (Object scCharacter,           long[] ppHandle, int    offset);
  public synchronized static native int dvcSC_GetOffset          (Object scCharacter,           long[] ppHandle, int[]  pOffset);
  public synchronized static native int dvcSC_GetLastErr         (Object scCharacter,           long[] ppHandle);

  /**
   * Exposure time travels as a double here and is read back through a double array.
   */
  public synchronized static native int dvcSC_GetExposureMode     (Object scCharacter,           long[] ppHandle, double[] pExposureTime, int[] pExposureMode);
  public synchronized static native int dvcSC_SetExposureMode     (Object scCharacter,           long[] ppHandle, double exposureTime, int exposureMode);
  public synchronized static native int dvcSC_SetHVBinning       (Object scCharacter,           long[] ppHandle, int hBin, int vBin);
  public synchronized static native int dvcSC_GetHVBinning       (Object scCharacter,           long[] ppHandle, int[] pHBin, int[] pVBin);
  /**
   * x, y, cx, cy and bEnable are plain ints here and int arrays in GetROI, pairing set with get.
   */
  public synchronized static native int dvcSC_SetROI             (Object scCharacter,           long[] ppHandle, int x, int y, int cx, int cy, int bEnable);
  public synchronized static native int dvcSC_GetROI             (Object scCharacter,           long[] ppHandle, int[] x, int[] y, int[] cx, int[] cy, int[] bEnable);
  /**
   * This, SoftwareTrigger and StopCamera take only the Object, with no handle array.
   */
  public synchronized static native int dvcSC_ArmSetup           (Object scCharacter);
  public synchronized static native int dvcSC_GetExtTriggerMode  (Object scCharacter,           long[] ppHandle, int[] triggerMode);
  public synchronized static native int dvcSC_GetStatus          (Object scCharacter,           long[] ppHandle, int[] status);
  public synchronized static native int dvcSC_SetExtTriggerMode  (Object scCharacter,           long[] ppHandle, int triggerMode);
  public synchronized static native int dvcSC_SoftwareTrigger     (Object scCharacter);
  public synchronized static native int dvcSC_StopCamera         (Object scCharacter);


  ///////////////////////////////////////////////////////////////////////////
  //
  // (stop) Native camera device calls
  //
  ///////////////////////////////////////////////////////////////////////////


  ///////////////////////////////////////////////////////////////////////////
  //
  // VIP Controller Methods Declaration
  //
  public synchronized static native int vip_load(long[] refPtr);
  /**
   * Every vip_ call takes a long[] refPtr as its first argument.
   */
  public synchronized static native int vip_unload(long[] refPtr);
  /**
   * Hands back system details through many array parameters, including the name as raw bytes in a
   * byte array and isDemo in a boolean array.
   */
  public synchronized static native int vip_get_system_info(long[] refPtr, int[] maxMode, int[] curMode, int[] ctrlType, int[] numDigChan, int[] numSerPort, boolean[] isDemo, byte[] name,  int[] numSoft, int[] numXbus, int[] lastGoodNum);
  public synchronized static native int vip_get_mode_details(long[] refPtr, int num, int[] width, double[] pixelSize, double[] frameTime, int[] abmap, int[] bayesian, int[] offset, int[] clipThold, byte[] name, int[] maxBlobs, double[] maxFlyspeed, boolean[] clipOnOff);
  public synchronized static native int vip_select_mode(long[] refPtr, int num);
  public synchronized static native int vip_sw_handshaking(long[] refPtr, int mode, boolean arm);
  public synchronized static native int vip_offset_cal(long[] refPtr, int mode);
  public synchronized static native int vip_close_link(long[] refPtr, boolean flag);
  /**
   * Takes a linktype, two string arguments and a timeout; vip_close_link takes only a boolean flag
   * with the refPtr.
   */
  public synchronized static native int vip_open_link(long[] refPtr, int linktype, String p0, String p1, int timeout);
  public synchronized static native int vip_query_error(long[] refPtr, int[] err);

  ///////////////////////////////////////////////////////////////////////////
  //

/**
 * Returns the version string identifying the binary revision of the native library.
 * @param  classIndex  Index of the associated class
 * @return             Library ID string
 */
  public static native String peerVersionId(int classIndex);

/**
 * Returns the native library heap status.
 * @param  classIndex  Index of the associated class
 * @return             Native heap status
 */
  public static native long peerHeapStatus(int classIndex);

}

// end of file
