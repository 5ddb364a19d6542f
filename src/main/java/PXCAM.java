//----------------------------------------------------------------------------
// Camera modes
//----------------------------------------------------------------------------

class PXCAM
{
public static final int PERIODIC             = 0x0001;
public static final int TRIGEXT              = 0x0002;
public static final int TRIGSOFT             = 0x0004;
public static final int TRIGEXTRPT           = 0x0008;
public static final int APERIODIC            = 0x0010;
public static final int TRIGINITPERIODIC     = 0x0020;

public static final int RESETTABLE           = 0x0100;

public static String toString(int camCurMode)
{
   String  modestr = "";

   // RESETTABLE is masked off first so that a base mode combined with it still matches a case.
   // Zero, or any mix of base bits, falls to default and leaves the name empty.
   switch (camCurMode & ~RESETTABLE)
   {
      case PERIODIC:
         modestr += "Periodic";
         break;
   
      case TRIGEXT:
         modestr += "Ext. trig. one shot";
         break;
   
      case TRIGSOFT:
         modestr += "Soft. trig. one shot";
         break;
   
      case TRIGEXTRPT:
         modestr += "Ext. trig quasi-periodic";
         break;
   
      case APERIODIC:
         modestr += "Aperiodic, unspecified";
         break;

      case TRIGINITPERIODIC:
         modestr += "Trigger init periodic";
         break;
   
      default:
         break;
   }

   // Example: PERIODIC|RESETTABLE (0x0101) gives "Periodic, resettable", while RESETTABLE alone
   // gives ", resettable".
   if ((camCurMode & RESETTABLE)     != 0) modestr += (", resettable");

   return modestr;
}

}
