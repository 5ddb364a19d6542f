//----------------------------------------------------------------------
// JpxabortCursor class
//
// Just puts up a busy cursor.
//
class JpxabortCursor extends JpxabortGui
   {
   
   private int ocursor;
   /** Determines whether cursor is set */
   private boolean cursorSet=false;
   private MuiWindow owner;
   


   //----------------------------------------------------------
   // JpxabortCursor.JpxabortCursor
   //
   // The busy cursor appears after a fixed delay.
   //
public JpxabortCursor(MuiWindow _owner)
   {
   // The busy cursor appears 100 ms after processing starts, not after JpxabortGui's 250 ms
   // default.
   super(100); // set the busy cursor delay
   owner=_owner;
   }
   

   //------------------------------------
   // JpxabortCursor.finalize
   //
   // Restores the default cursor if the busy cursor is still set.
   //
   protected void finalize() throws Throwable
      {
      // Covers the case where the object is dropped without endProcessing while the wait cursor is
      // still set.
      if (cursorSet) { MuiAWT.setDefaultCursor(); cursorSet=false; }
      super.finalize();
      }
   


   //--------------------------------------------
   // JpxabortCursor.setGuiMesg
   //
   // Sets the estimate for the percentage of the
   // process made so far.
   //
   protected void setGuiMesg(int perc)
      {
      }


   protected void setGuiEnabled(boolean enabled)
      {
      if (enabled) {
         // If the wait cursor is already set, it is reset to the default and set again.
         if (!cursorSet) { MuiAWT.setWaitCursor(); cursorSet=true; }
         else { MuiAWT.setDefaultCursor(); MuiAWT.setWaitCursor();}
         }
      else { if (cursorSet) { MuiAWT.setDefaultCursor(); cursorSet=false; } }
      }

   
   public void endProcessing()
      {
      if (XxapIpr.getProcessingReport()!=0 && getStartTime()!=0) {
         String s=Long.toString(System.currentTimeMillis()-getStartTime());
         // Pads elapsed milliseconds to at least four digits so the split below always has a
         // seconds part: 42 ms becomes "0042" and prints as "0.042".
         if (s.length()<4) s=StringX.repeatedChars('0',4-s.length())+s;
         MuiErrorContextString errorContext=null;
         if (owner!=null) errorContext=new MuiErrorContextString(owner.getErrorContextTitle());
         ErrLog.postLog(errorContext,
            JpxabortPopon.mesgTime+s.substring(0,s.length()-3)+"."+s.substring(s.length()-3)+" "+MoiStrDblTime.xMesgSec
            );
         }
      super.endProcessing();
      }
   

   }
