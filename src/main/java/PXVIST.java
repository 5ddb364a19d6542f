/**
 * Names the slots of an extended info structure with consecutive indices from STATEID at 1 to
 * COUNT at 10, plus status flags where QUEUED, DONE and ORUNITS each take a distinct bit and
 * RUNNING is zero.
 */
class PXVIST {

  ///////////////////////////////////////////////////
  //  Info structure (with extended information)   //
  ///////////////////////////////////////////////////

  public static final int STATEID=1;
  public static final int BUFFER=2;
  public static final int TRACKER=3;
  public static final int VIDMODE=4;
  public static final int SYSTICKS0=5;
  public static final int SYSTICKS1=6;
  public static final int VCNT=7;
  public static final int LIVEMODE=8;
  public static final int BYTES=9;
  public static final int COUNT=10;

  public static final int RUNNING=0x0000;
  public static final int QUEUED=0x0100;
  public static final int DONE=0x0010;
  public static final int ORUNITS=0x1000;
}
