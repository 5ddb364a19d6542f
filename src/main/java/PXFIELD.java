//----------------------------------------------------------------------------
// Field select codes
//----------------------------------------------------------------------------

class PXFIELD
{
public static final int NXT                   = 0x0001;
public static final int ODD                   = 0x0002;
public static final int EVN                   = 0x0004;

public static final int NOW                   = 0x0100;

/**
 * The switch matches whole values only, so a combination such as ODD|NOW (0x0102) returns an empty
 * string.
 */
public static String toString(
   int field)
{  String fldstr;
   switch (field)
   {  case NXT:   fldstr = "Next";        break;
      case ODD:   fldstr = "Odd";         break;
      case EVN:   fldstr = "Even";        break;
      case NOW:   fldstr = "Immediate";   break;
      default:    fldstr = "";            break;
   }

   return fldstr;
}
}
