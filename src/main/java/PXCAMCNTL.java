//============================================================================
// PXCAMCNTL - flags used in camera control methods
//============================================================================

class PXCAMCNTL 
{
   /**
    * Several values overlap: LENGTHRESP and _2BYTEDATA are both 0x0001, and _2BYTEADRS and
    * NOINITACK are both 0x0004. A flag word can only be read in the context of the method it is
    * passed to.
    */
   public static final int   IGNORECASE         = 0x0002;

   public static final int   LENGTHRESP         = 0x0001;
   public static final int   LENGTHDATA         = 0x0008;

   public static final int   _2BYTEADRS         = 0x0004;
   public static final int   _2BYTEDATA         = 0x0001;
   
   public static final int   NOINITACK          = 0x0004;
}
