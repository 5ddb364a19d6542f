/**
 * Static JNI bindings to the XLR storage library, plus one Java helper that joins a split length.
 * Every native call except peerVersionId and peerHeapStatus is synchronized on the class, so only
 * one thread runs inside those native calls at a time. Most calls take a long device handle as
 * their first argument, and many report failure by throwing XLRException, whose message is fetched
 * through XLRGetErrorMessage.
 */
class XLRPeer {
//########### involved with load ##############

   // all synchronized to avoid multiple calls into C code

public static native synchronized int	XLROpen(int devNum, long[] retHandle)
    throws XLRException;
public static native synchronized void	XLRClose(long handle);

public static native synchronized int	XLRDeviceFind();
/**
 * XLRException's constructor calls this to turn an error number into its message text.
 */
public static native synchronized String   XLRGetErrorMessage(int errnum);
public static native synchronized String	XLRGetLabel(long handle);
public static native synchronized int	XLRGetDeviceInfo(long handle,
	 XLRDevInfo dinf)  throws XLRException;
public static native synchronized int	XLRGetDirectory(long handle,
	 XLRDirInfo dinf)  throws XLRException;
public static native synchronized int	XLRGetDeviceStatus(long handle,
	 XLRDevStatus dstat)  throws XLRException;
public static native synchronized int       XLRGetVersion(long handle,
	XLRSoftwareRev rev) throws XLRException;
public static native synchronized int	XLRAppend(long handle) throws XLRException;
public static native synchronized int	XLRGetBaseAddr(long handle) throws XLRException;
public static native synchronized int	XLRGetBaseRange(long handle) throws XLRException;
public static native synchronized int	XLRGetLengthHigh(long handle) throws XLRException;
public static native synchronized int	XLRGetLengthLow(long handle) throws XLRException;
public static native synchronized void	XLRGetLengthLowHigh(long handle, int[] ret) throws XLRException;
public static native synchronized int	XLRGetSystemAddr(long handle) throws XLRException;
public static native synchronized int	XLRGetWindowAddr(long handle) throws XLRException;
public static native synchronized int	XLRRead1(long handle, byte[] buf, int ofs, int nbytes, int blockwords) throws XLRException;
public static native synchronized int	XLRRead2(long handle, int addr, int nblks, int countreg, int arm)
	 throws XLRException;
public static native synchronized int	XLREdit1(long handle, byte[] buf, int ofs, int nbytes, int blockwords) throws XLRException;
public static native synchronized int	XLREdit2(long handle, int addr, int nblks, int countreg, int arm)
	 throws XLRException;
public static native synchronized int	XLRWrite1(long handle, byte[] buf, int nbytes) throws XLRException;
public static native synchronized int	XLRWrite2(long handle, int nblks, int countreg)  throws XLRException;
public static native synchronized int	XLRRecord(long handle,boolean swap,int mark)  throws XLRException;
public static native synchronized int	XLRStop(long handle)  throws XLRException;
public static native synchronized int	XLRCardReset(int instnum) throws XLRException;
public static native synchronized int	XLRReset(long handle) throws XLRException;
public static native synchronized int	XLRSelfTest(long handle) throws XLRException;
public static native synchronized long	XLRInvalidHandle();

   // Combines the low and high 32-bit halves into a 64-bit length.
public static long XLRGetLength(long handle) throws XLRException {
  // ret[0] receives the low 32 bits and ret[1] the high 32 bits.
  int[] ret = new int[2];
  XLRGetLengthLowHigh(handle, ret);
  // The mask stops a negative low half from sign-extending into the upper bits; e.g. ret[0]=-1 and
  // ret[1]=1 give 4294967295 | 4294967296 = 8589934591.
  long l = (0xffffffffL & ret[0]) |
           (((long)ret[1]) << 32);

  return l;
}

////////////////////////////////////////////////////////////////////////////
// For uniform recording of version, and memory status from
// all DLLR's.
////////////////////////////////////////////////////////////////////////////
public native static String peerVersionId(int i);
/**
 * Not synchronized; XXAPInit looks these two up by name through reflection and calls heap status
 * with 0 and with 1.
 */
public native static long peerHeapStatus(int i);

}//XLRPeer
