//----------------------------------------------------------------------
// JpxabortNop class
//
// Never aborts and shows nothing.
//
class JpxabortNop implements Jpxabortfunc
{
public JpxabortNop() { }
/**
 * Always 0, ignoring both arguments, so operations always run to completion.
 */
public int abortfunc(int a, int b) { return(0); }
}
