/**
 * Defines four family codes; toString maps each to a two-letter tag and returns an empty string
 * for any other value.
 */
class PXFAM
{
public static String toString(int fam)
{  switch (fam)
   {  case _4MEGVIDEO:  return "4M";
      case _PIXCI:      return "XC";
      case _1394:       return "FW";
      case _SILICONVIDEO:return "SV";
      default:          return "";
   }
}

/* family codes */
public static final int _SILICONVIDEO       = 0x7376;
public static final int _4MEGVIDEO          = 0x346D;
public static final int _PIXCI              = 0x7863;
public static final int _1394              = 0x6677;
}
