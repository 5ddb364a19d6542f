/**
 * Video mode constants.
 */
class PXMODE
{
  public static final int DIGI = 0x7A00;
  public static final int DISP = 0x7000;
  public static final int NVOT = 0x3000;
  public static final int BLCK = 0x6200;

  public static String toString (
    int i
  )
  {
    // Only exact values match, so a value with any other bits set, or a value not listed, gives an
    // empty string.
    switch (i)
    {  case DIGI: return "Digitize";
       case DISP: return "Display";
       case NVOT: return "No video";
       case BLCK: return "Black video";
       default: return "";
    }
  }


}
