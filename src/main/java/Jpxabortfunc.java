/**
 * Returning 0 means continue; any other value aborts. JpxabortGui uses -4.
 */
interface Jpxabortfunc
   {
   // Description
   //
   // Called whenever lengthy processing has occurred.
   // This function returns 0 to continue processing, or a non-zero
   // code to abort, and uses the numbers i==done and j==total to
   // control a progress display.
   //
   // Note the classes {@link JpxabortCursor},
   // {@link JpxabortGui},
   // {@link JpxabortPopon}, and
   // {@link JpxabortPopup}
   // for common implementations of <TT>abortfunc</TT>.
   //
   
   public int abortfunc(int i, int j);
   }
