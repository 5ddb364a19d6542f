/**
 * Exception holding an error code and the failing function's name; the message comes from the
 * native lookup, or directly with code zero.
 */
class JpxerrnoException extends Exception
{
   int errcode;
   String funcName;
   
   public JpxerrnoException (int errC, String funcN)
   {
      super (Jpxerrno.mesg(errC));
      errcode = errC;
      funcName = funcN;
   }

   public JpxerrnoException (String errMsg, String funcN)
   {
      super (errMsg);
      errcode = 0;
      funcName = funcN;
   }
}
