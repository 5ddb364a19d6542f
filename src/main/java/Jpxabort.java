import java.awt.Component;

//----------------------------------------------------------------------
// Abstract Jpxabort class
//
// A Jpxabort object may be supplied to lengthy operations
// to enable the user to abort them, and to display progress and
// a description of the operation.
//
// <P>Calls to {@link Jpxabort#abortfunc abortfunc(done,total)} made between
// {@link Jpxabort#startProcessing startProcessing()} and
// {@link Jpxabort#endProcessing endProcessing()} report progress.</P>
//
// <UL>
// <LI>Successive calls to <TT>{@link Jpxabort#abortfunc abortfunc}(x,0)</TT>,
// <TT>x!=0</TT>, accumulate the <TT>x</TT> arguments; while the sum is
// negative, progress is not displayed.</LI>
// <LI>A call to <TT>{@link Jpxabort#abortfunc abortfunc}(1,-statecount)</TT>
// adds <TT>statecount</TT> states to a <I>super-bar</I> and begins a new
// state; any other call <TT>abortfunc(i,-statecount)</TT> begins the next
// state. Within a state, <TT>abortfunc(done,total)</TT> operates like a
// single bar.</LI>
// </UL>
//
// <P><I>Super-bar mode</I> is useful if multiple functions are
// executed one after the other, each updating the abort meter.
// Typically, one will need one state per function.</P>
//
abstract class Jpxabort implements Jpxabortfunc
   {

//----------------------------------
// Jpxabort.abortfunc
//
// Called whenever lengthy processing has occurred.
// This function returns 0 to continue processing, or a non-zero code
// to abort, and uses the numbers <TT>done</TT> and <TT>total</TT> to
// control a progress display.
//
// <P>Note the classes {@link JpxabortCursor},
// {@link JpxabortGui},
// {@link JpxabortPopon}, and
// {@link JpxabortPopup}
// for common implementations of <TT>abortfunc</TT>
// to set the cursor, put up a progress bar on a canvas,
// or pop up a separate progress meter dialog.</P>
//
public abstract int abortfunc(int done, int total);

public abstract void abortAndDestruct();

public abstract void startProcessing();
public abstract void startProcessing(String guidescription);
public abstract void endProcessing();
/**
 * Returns null by default; subclasses with a display component override it.
 */
public Component getComponent() { return(null); }

public abstract void setAbort();
public abstract int getAbort();

//---------------------------------------
// Jpxabort.test
//
// Calls abortfunc() ten times over about 'millis' milliseconds,
// printing a message and stopping if an abort is returned.
//
public void test(int millis)
   {
   // Reports 0..9 out of 10, so progress reaches 90% and never 100%.
   for (int i=0; i<10; i++)
      {
      if (abortfunc(i,10)!=0) { System.out.println("Jpxabort.test - aborted"); break; }
      try {
         // Integer division: millis below 10 gives no sleep at all.
         Thread.sleep(millis/10);
         }
      catch (java.lang.InterruptedException ex) { }
      }
   }
}
