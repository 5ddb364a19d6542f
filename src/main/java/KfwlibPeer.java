/*
 * Declares the Java side of a native capture library as static native methods, plus one plain Java
 * helper, ShowFault, that shows a fault dialog. Most native methods take a long handle, usually
 * with board and unit numbers, return an int, and declare JpxerrnoException. Nearly every native
 * method is static synchronized, so they all lock the KfwlibPeer class and calls from different
 * threads run one at a time. bufferSaveStream, bufferLoadStream, peerVersionId and peerHeapStatus
 * are not synchronized, so they run outside that lock. Many calls take caller-built objects such
 * as Kpxvidstate or Kpxdevinfo as arguments. ShowFault gets a fault through getFault when none is
 * given and passes it to KfwlibShowFaultDialog.
 */
import java.awt.Frame;


/**
 * Holds no state and every member is static, so callers use it only through the class name.
 */
class KfwlibPeer {

    //-----------------------
    // Buffer and Control API
    //-----------------------

    public static synchronized native int open3(
	long XLhandle, String LibNumPath, String RegInfo, 
	String RunCom, String BiosName)
	throws JpxerrnoException;

    /**
     * Takes only the handle, as isopen3 does; most of the calls below also take board and unit
     * numbers to pick one device.
     */
    public static synchronized native int close3(
	long XLhandle)
	throws JpxerrnoException;

    /**
     * Takes no handle at all; buildFaultPanel calls it to get the library id text for the top of
     * the fault dialog, and it ignores any JpxerrnoException thrown here.
     */
    public static synchronized native int liblibid(
	Kpxdevinfo devinfo)
	throws JpxerrnoException;

																							/**
																							 * Declares no JpxerrnoException, unlike its
																							 * neighbours, so callers need no try block and learn
																							 * the outcome from the returned int.
																							 */
																							public static synchronized native int isopen3(
	long XLhandle);

																							/**
																							 * Takes a long array rather than a single long,
																							 * which is how a native method can pass values back
																							 * to the caller, so the caller must allocate the
																							 * array first.
																							 */
																							public static synchronized native int peer1(
	long[] ulc)
	throws JpxerrnoException;

																							/**
																							 * Also takes a long array, here of handles, which
																							 * the caller allocates.
																							 */
																							public static synchronized native int peer0(
	long[] XLhandles)
	throws JpxerrnoException;

    /**
     * ShowFault calls this with unit 0 and a new Kpxdevfault, and treats a return of zero or less
     * as no fault to show.
     */
    public static synchronized native int getFault(
	long handle, int board, int unit, Kpxdevfault devfault)
	throws JpxerrnoException;

    /**
     * Takes a flags int along with the Kpxvidstatus object; the five getVidStatus methods below
     * instead each return one int and declare no exception.
     */
    public static synchronized native int getVidStatus(
	long handle, int board, int unit, Kpxvidstatus kvs, int flags)
	throws JpxerrnoException;

    public static synchronized native int getVidStatusTimeVcnt(
	long handle, int board, int unit);

    public static synchronized native int getVidStatusTimeField(
	long handle, int board, int unit);

    public static synchronized native int getVidStatusVCntEoc(
	long handle, int board, int unit);

    public static synchronized native int getVidStatusTimeTicks0(
	long handle, int board, int unit);

    /**
     * The only one of these single-value status readers that takes an extra argument, gpi.
     */
    public static synchronized native int getVidStatusGptrigCount(
	long handle, int board, int unit, int gpi);

    /**
     * Names one buffer by number and takes a Kpxbufstatus object for it.
     */
    public static synchronized native int goingBufStatus(
	long handle, int board, int unit, int buffer, Kpxbufstatus frameinfo)
	throws JpxerrnoException;

    /**
     * Because it is synchronized, every other synchronized KfwlibPeer method, on any thread, waits
     * until this call returns.
     */
    public static synchronized native int waitForCapturedField(
	long handle, int board, int unit)
	throws JpxerrnoException;

    /**
     * defineState, deleteState and getState share one signature and differ only in the native
     * entry they reach.
     */
    public static synchronized native int defineState(
	long handle, int board, int unit, Kpxvidstate vidstate)
	throws JpxerrnoException;

    public static synchronized native int deleteState(
	long handle, int board, int unit, Kpxvidstate vidstate)
	throws JpxerrnoException;

    public static synchronized native int getState(
	long handle, int board, int unit, Kpxvidstate vidstate)
	throws JpxerrnoException;

    /**
     * Same argument list as initPximage3 except for the image type: Jpximage here, Jpximage3
     * there.
     */
    public static synchronized native int initPximage(
	long handle, int board, Jpximage image,
	int xRes, int yRes, int pixelFormat,
	int imageBytes, int depth)
	throws JpxerrnoException;

    public static synchronized native int initPximage3(
	long handle, int board, Jpximage3 image,
	int xRes, int yRes, int pixelFormat,
	int imageBytes, int depth)
	throws JpxerrnoException;

    /**
     * Passes driver, cable, camera and parms strings beside the Kpxvidstate; importStateCopy takes
     * driver and cameras strings instead, and initStateCopy takes a Kpxdevinfo and a camera name.
     */
    public static synchronized native int exportStateCopy(
	long handle, int board, int unit, Kpxvidstate vidstate, int what,
	String driver, String cable, String camera, String parms)
	throws JpxerrnoException;

    public static synchronized native int importStateCopy(
	long handle, int board, int unit, Kpxvidstate vidstate, int what,
	String driver, String cameras)
	throws JpxerrnoException;

    public static synchronized native int initStateCopy(
	long handle, int board, int unit, Kpxvidstate vidstate, 
	Kpxdevinfo devinfo, String camera, int what)
	throws JpxerrnoException;

    public static synchronized native int getDevParms(
	long handle, int board, int unit, Kxcdevparms devparms)
	throws JpxerrnoException;

    /**
     * Mirrors getDevParms with the same Kxcdevparms argument type.
     */
    public static synchronized native int setDevParms(
	long handle, int board, int unit, Kxcdevparms devparms)
	throws JpxerrnoException;

    public static synchronized native int getDevInfo(
	long handle, int board, int unit, Kpxdevinfo devinfo)
	throws JpxerrnoException;

    /**
     * Like getDevInfo, but takes a Kfwdevinfo instead of a Kpxdevinfo.
     */
    public static synchronized native int getFWDevInfo(
	long handle, int board, int unit, Kfwdevinfo fw_devinfo)
	throws JpxerrnoException;

    /**
     * The last parameter is spelled _long because long is a Java keyword and can't be a parameter
     * name.
     */
    public static synchronized native int getXCVidStatus(
	long handle, int board, int unit, Kxcvidstatus xcstatus, int _long)
	throws JpxerrnoException;

    /**
     * setVideoConfig and setVideoAdjust share one signature: a what code and a Kpxvidstate.
     */
    public static synchronized native int setVideoConfig(
	long handle, int board, int unit, int what, Kpxvidstate part)
	throws JpxerrnoException;

    public static synchronized native int setVideoAdjust(
	long handle, int board, int unit, int what, Kpxvidstate part)
	throws JpxerrnoException;

    /**
     * setLiveBuf and the set*Buf calls after it each take a first buffer number and a Kpxvidstate,
     * then extra ints that differ per call; the pair variants add a second buffer number, buffer2
     * or b1.
     */
    public static synchronized native int setLiveBuf(
	long handle, int board, int unit, int buffer, Kpxvidstate part,
	int expo, int nchg)
	throws JpxerrnoException;

    public static synchronized native int setLivePairBuf(
	long handle, int board, int unit, int buffer, Kpxvidstate part,
	int buffer2, int expo, int scale2, int offs2, int nchg)
	throws JpxerrnoException;

    public static synchronized native int setLiveSeqBuf(
	long handle, int board, int unit, int buffer, Kpxvidstate part,
	int expo, int nchg, int sequence2, int scale2, int offs2, int nchg2)
	throws JpxerrnoException;

    public static synchronized native int setSnapBuf(
	long handle, int board, int unit, int buffer, Kpxvidstate part,
	int expo, int nmip)
	throws JpxerrnoException;

    public static synchronized native int setSnapPairBuf(
	long handle, int board, int unit, int b0, Kpxvidstate part,
	int b1, int expo, int nmip, int nchg)
	throws JpxerrnoException;

    public static synchronized native int setLiveTrigBuf(
	long handle, int board, int unit, int buffer, Kpxvidstate part,
	int expo, int nmip, Kpxtrigspec mode)
	throws JpxerrnoException;

    /**
     * setUnLive and setAbortLive share one signature, each with a what code and a Kpxvidstate.
     */
    public static synchronized native int setUnLive(
	long handle, int board, int unit, int what, Kpxvidstate status)
	throws JpxerrnoException;

    public static synchronized native int setAbortLive(
	long handle, int board, int unit, int what, Kpxvidstate status)
	throws JpxerrnoException;

    public static synchronized native int getLiveStatus(
	long handle, int board, int unit, int what)
	throws JpxerrnoException;

    /**
     * The only call here that takes an array of Kpxvidphys objects.
     */
    public static synchronized native int setLivePhys(
	long handle, int board, int unit, int buffer, Kpxvidstate part,
	Kpxvidphys[] physmem)
	throws JpxerrnoException;

    public static synchronized native int setCameraConfig(
	long handle, int board, int unit, int flag, Kpxvidstate part)
	throws JpxerrnoException;

    /**
     * getGpin, setGpin, getGpout and setGpout all take the same four arguments and return an int.
     */
    public static synchronized native int getGpin(
	long handle, int board, int unit, int what)
	throws JpxerrnoException;

    public static synchronized native int setGpin(
	long handle, int board, int unit, int what)
	throws JpxerrnoException;

    public static synchronized native int getGpout(
	long handle, int board, int unit, int what)
	throws JpxerrnoException;

    public static synchronized native int setGpout(
	long handle, int board, int unit, int what)
	throws JpxerrnoException;

    /**
     * The four ioctl_* methods share one argument order and differ only in the element type of
     * buf; the offset after cmd is named for that type as byOffset, shOffset, ioOffset or
     * loOffset.
     */
    public static synchronized native int ioctl_byte(
	long handle, int board, int unit, int cmd, int byOffset, int what,
	byte[] buf, int bufOffset, int length)
	throws JpxerrnoException;

    public static synchronized native int ioctl_short(
	long handle, int board, int unit, int cmd, int shOffset, int what,
	short[] buf, int bufOffset, int length)
	throws JpxerrnoException;

    public static synchronized native int ioctl_int(
	long handle, int board, int unit, int cmd, int ioOffset, int what,
	int[] buf, int bufOffset, int length)
	throws JpxerrnoException;

    public static synchronized native int ioctl_long(
	long handle, int board, int unit, int cmd, int loOffset, int what,
	long[] buf, int bufOffset, int length)
	throws JpxerrnoException;

    /**
     * io32 takes its offset as an int after op, and io64 takes a long offset before op, so the two
     * argument lists are in a different order and callers must match them by name.
     */
    public static synchronized native int io32(
	long handle, int board, int unit, int op, int ioOffset, byte[] stream,
	int bytes, int what)
	throws JpxerrnoException;

    public static synchronized native int io64(
	long handle, int board, int unit, long i64offset, int op, byte[] stream,
	int bytes, int what)
	throws JpxerrnoException;

    /**
     * imap and imapr both pass back through a long array, paddr; only imap also takes a size.
     */
    public static synchronized native int imap(
	long handle, int board, int unit, long size, long[] paddr)
	throws JpxerrnoException;

    public static synchronized native int imapr(
	long handle, int board, int unit, long[] paddr)
	throws JpxerrnoException;

    /**
     * Not synchronized, so it does not hold the class lock and other threads can call the
     * synchronized methods while it runs; it also takes a Jpxabortfunc object.
     */
    public static native int bufferSaveStream(
	long handle, Jpxabortfunc abortfunc, int where, int what,
	int buffer, int frm1, int frmN, String file, long extra, int pad,
	int endian)
	throws JpxerrnoException;

    /**
     * Also not synchronized; it takes unit and command where bufferSaveStream takes what and pad.
     */
    public static native int bufferLoadStream(
	long handle, Jpxabortfunc abortfunc, int where, int unit,
	int buffer, int frm1, int frmN, String name, long extra,
	int command, int endian)
	throws JpxerrnoException;

    /**
     * makePximageBuf, freePximageBuf, loadPximageBuf and savePximageBuf have the same ten
     * parameters and differ only in the native entry they reach.
     */
    public static synchronized native int makePximageBuf(
	long handle, int board, int unit, Kpximagebuf kpb, int what,
	int w, int h, int yBufStride, int pixies, int flags)
	throws JpxerrnoException;

    public static synchronized native int freePximageBuf(
	long handle, int board, int unit, Kpximagebuf kpb, int what,
	int w, int h, int yBufStride, int pixies, int flags)
	throws JpxerrnoException;

    public static synchronized native int loadPximageBuf(
	long handle, int board, int unit, Kpximagebuf kpb, int what,
	int w, int h, int yBufStride, int pixies, int flags)
	throws JpxerrnoException;

    public static synchronized native int savePximageBuf(
	long handle, int board, int unit, Kpximagebuf kpb, int what,
	int w, int h, int yBufStride, int pixies, int flags)
	throws JpxerrnoException;

    /**
     * getDopeRegisters and getDopeRegistersx differ only in the object type, Kxcregs or Kxcregsx.
     */
    public static synchronized native int getDopeRegisters(
	long handle, int board, int unit, Kxcregs kxcregs)
	throws JpxerrnoException;

    public static synchronized native int getDopeRegistersx(
	long handle, int board, int unit, Kxcregsx kxcregsx)
	throws JpxerrnoException;

    public static synchronized native int getDopeVidPhys(
	long handle, int board, int unit, Kpxvidphys kpvp)
	throws JpxerrnoException;

    /**
     * fixxStateCopy, fillStateCopy and signStateCopy take the same Kpxvidstate; each one after the
     * first adds one more int.
     */
    public static synchronized native int fixxStateCopy(
	long handle, int board, int unit, Kpxvidstate kpvs)
	throws JpxerrnoException;

    public static synchronized native int fillStateCopy(
	long handle, int board, int unit, Kpxvidstate kpvs, int what)
	throws JpxerrnoException;

    public static synchronized native int signStateCopy(
	long handle, int board, int unit, Kpxvidstate kpvs, int what, int flags)
	throws JpxerrnoException;

    /**
     * Passes ptr as a raw long and not as a Java array, so the caller supplies the native address.
     */
    public static synchronized native int writebuffer(
	long handle, long ptr, int board, int unit, int buffer,
	int offset, int count, int flags)
	throws JpxerrnoException;

    public static synchronized native int readbuffer(
	long handle, long ptr, int board, int unit, int buffer,
	int offset, long ptr2, int count, int flags)
	throws JpxerrnoException;

    /**
     * Takes three ptr and count pairs where readbuffer takes two pointers and one count.
     */
    public static synchronized native int readbuffer2(
	long handle, int board, int unit, int buffer, int offset, long ptr,
	int count, long ptr2, int count2, long ptr3, int count3)
	throws JpxerrnoException;

    /**
     * pximage_filestream, pximage_XLRstream and pximage_memstream all take both a Jpximage3 and a
     * Jpximage plus a long array.
     */
    public static synchronized native int pximage_filestream(
	long handle, int board, long[] ptr, Jpximage3 ptr2,
	Jpximage ptr3, int fd, int mode, long ptr4, long ptr5,
	int width, int height, int depth, int offset, int count, int flags)
	throws JpxerrnoException;

    public static synchronized native int pximage_XLRstream(
	long handle, long[] ptr, Jpximage3 ptr2,
	Jpximage ptr3, int mode, int width, int height,
	long[] ptr4, int[] ptr5, int[] ptr6,
	int depth, int offset, int count, int flags, int endian, int what, int unit)
	throws JpxerrnoException;

    public static synchronized native int pximage_memstream(
	long handle, int board, long[] ptr, Jpximage3 ptr2,
	Jpximage ptr3, int mode, int width, long ptr4,
	int height, int depth, int count, int flags)
	throws JpxerrnoException;

    /**
     * Takes the destination position, four margins, the source rectangle and a rop code, with the
     * pixel data passed as the raw long ptr2.
     */
    public static synchronized native int StretchDIBits(
	long handle, int destX, int destY,
	int topMargin, int rightMargin, int leftMargin, int bottomMargin, int srcX,
	int srcY, int width, long ptr2, int srcWidth, int srcHeight, int rop, int flags)
	throws JpxerrnoException;

    //---------------------------------------------
    // Routines for displaying 1394 Video Error/Fault
    // messages to the operator.
    //---------------------------------------------

    public static int ShowFault(Frame par_frame, int libID, int board,
				Kpxdevfault fault,
				String title, boolean modal)
    {
	// Uses the caller's fault as given, and reads one from the device only when it is null.
	Kpxdevfault f = fault;
	// If getFault throws, the exception is dropped and the dialog below still opens with the new,
	// unfilled Kpxdevfault.
	if (fault == null)
	    try {
		f = new Kpxdevfault();
		// libID is widened from int to long to serve as the handle, unit is always 0, and a result
		// of zero or less returns 0 with no dialog.
		if (KfwlibPeer.getFault(libID, board, 0, f) <= 0)
		    return 0;
	    } catch (JpxerrnoException e) {
	    }

	// The dialog makes itself visible in its constructor; when modal is true, AWT blocks inside
	// that call until the dialog is closed.
	KfwlibShowFaultDialog dialog =
	    new KfwlibShowFaultDialog(par_frame, title, f, modal);
	// Returns 1 whenever a dialog was built, including when the caller supplied the fault.
	return 1;
    }

    //-----------------
    // Utility Methods
    //-----------------

    public static native String peerVersionId(
	int UseRetd);

    /**
     * Like peerVersionId, this is neither synchronized nor declared to throw, so it can run while
     * another thread is inside a synchronized call.
     */
    public static native long peerHeapStatus(
	int checkIntegrity);

}
