/**
 * Static native bindings that take raw base address, bank and offset values as longs.
 * pxip8_pixdope and pxip8_pixset0 are static synchronized, so both lock the Jpxipl3 class object
 * and cannot run at the same time; the other three take no lock.
 */
class Jpxipl3 {
  public synchronized native static String
    pxip8_pixdope(Jpxabortfunc fp, String which, long baseaddr, long bank);

  public synchronized native static int
    pxip8_pixset0(Jpxabortfunc fp, Jpximage ztop, long baseaddr, long bank, long baseval);

  public native static int
    pxip8_pixset1(Jpxabortfunc fp, Object parmparam, long base, long length, long offset);

  public native static String
    pxio8_signature(Jpxabortfunc fp, String file, long trecord, long ntrec, long offset);

  public native static int
    pxip8_pixdope2(Jpxabortfunc fp, String propname, long baseaddr, long bank, long offset, int[] intv_out);
}
