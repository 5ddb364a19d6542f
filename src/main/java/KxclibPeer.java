/*
 * Declares the Java side of a native library: all methods except ShowFault are static native entry
 * points, and many of them take a long unit or fd handle and declare JpxerrnoException. Almost all
 * natives are also synchronized static, so they share one lock on the KxclibPeer class object, and
 * at most one of them runs at a time across all threads. The two buffer stream calls and the
 * version and heap queries are declared without that lock. ShowFault is the only Java code: it
 * fetches a device fault record when the caller passes none and then constructs
 * KxclibShowFaultDialog for it.
 */
import java.awt.Frame;

/**
 * Because the lock is class-wide, a slow synchronized call, such as waiting for a captured field,
 * holds up every other synchronized call from any thread until it returns.
 */
class KxclibPeer {

    /**
     * open3, close3 and isopen3 take the long fd handle as their first argument. isopen3 declares
     * no exception, so its int result is its only report.
     */
    public synchronized static native int open3(long fd,String path,String edt_name,String edt_user,
	String command) throws JpxerrnoException;

    public synchronized static native int close3(long fd) throws JpxerrnoException;

    public synchronized static native int isopen3(long fd);

    public synchronized static native int liblibid(Kpxdevinfo di) throws JpxerrnoException;

    /**
     * peer1 and peer0 work on a caller-supplied long array rather than a unit handle.
     */
    public synchronized static native int peer1(long[] ei)throws JpxerrnoException;

    public synchronized static native int peer0(long[] ei)throws JpxerrnoException;

    /**
     * ShowFault relies on this call, treating a result of 0 or less as "no fault to show".
     */
    public synchronized static native int getFault(long unit, int opcode, int device,Kpxdevfault fault) throws JpxerrnoException;

    public synchronized static native int getVidStatus(long unit,int flag,int device,Kpxvidstatus his,int hisSize)throws JpxerrnoException;

    /**
     * These four status queries, like getVidStatusGptrigCount below, declare no JpxerrnoException.
     * A failure can reach the caller only through the int result or as an unchecked exception.
     */
    public synchronized static native int getVidStatusTimeVcnt(long unit,int wait,int selectOptions);

    public synchronized static native int getVidStatusTimeField(long unit,int field,int selectOptions);

    public synchronized static native int getVidStatusVCntEoc(long unit,int timeout,int selectOptions);

    public synchronized static native int getVidStatusTimeTicks0(long unit,int flags,int selectOptions);

    public synchronized static native int getVidStatusGptrigCount(long unit,int index,int flags,int selectOptions);

    public synchronized static native int goingBufStatus(long unit,int flag,int buf,int device,Kpxbufstatus buf_status)throws JpxerrnoException;

    public synchronized static native int waitForCapturedField(long unit,int flag,int device)throws JpxerrnoException;

    public synchronized static native int defineState(long unit,int flag,int device,Kpxvidstate State)throws JpxerrnoException;

    public synchronized static native int deleteState(long unit,int flag,int device,Kpxvidstate State)throws JpxerrnoException;

    public synchronized static native int getState(long unit,int flag,int device,Kpxvidstate State)throws JpxerrnoException;

    /**
     * initPximage and initPximage3 take the same size and format arguments, one for a Jpximage and
     * the other for a Jpximage3.
     */
    public synchronized static native int initPximage(long unit,int flag,Jpximage Image,int width,int height,int bitsPixel,int visBpp,int colour_fmt)throws JpxerrnoException;

    public synchronized static native int initPximage3(long unit,int flag,Jpximage3 Image3,int width,int height,int bitsPixel,int visBpp,int colourFmt) throws JpxerrnoException;

    /**
     * Export and import move a Kpxvidstate to and from the named file, with the triplet name as an
     * extra argument. initStateCopy takes a Kpxdevinfo as well.
     */
    public synchronized static native int exportStateCopy(long unit,int flag,int device,Kpxvidstate State,
	int eventMask,String filename,String tripletName,String internalName,String externalName)throws JpxerrnoException;

    public synchronized static native int importStateCopy(long unit,int flag,int device,Kpxvidstate state,int buf_flag,
	String filename,String triplet_name)throws JpxerrnoException;

    public synchronized static native int initStateCopy(long unit,int flag,int device,Kpxvidstate state,
		Kpxdevinfo di,String triplet_name,int buf_flag)throws JpxerrnoException;

    /**
     * getDevParms and setDevParms exchange a Kxcdevparms object with the device.
     */
    public synchronized static native int getDevParms(long unit,int flag,int device,Kxcdevparms devparm)throws JpxerrnoException;

    public synchronized static native int setDevParms(long unit,int flag,int device,Kxcdevparms devparm)throws JpxerrnoException;

    public synchronized static native int getDevInfo(long unit,int flag,int device,Kpxdevinfo di)throws JpxerrnoException;

    public synchronized static native int getXCDevInfo(long unit,int flag,int type,Kxcdevinfo info)throws JpxerrnoException;

    public synchronized static native int getXCVidStatus(long unit,int flag,int type,Kxcvidstatus status,int device)throws JpxerrnoException;

    /**
     * The setVideo, setLive, setSnap, setUnLive and setAbortLive calls all share the leading
     * arguments unit, flag, device, index and Kpxvidstate. Each variant adds its own buffer,
     * increment or trigger arguments after them.
     */
    public synchronized static native int setVideoConfig(long unit,int flag,int device,int index,Kpxvidstate vs)throws JpxerrnoException;

    public synchronized static native int setVideoAdjust(long unit,int flag,int device,int index,Kpxvidstate vs)throws JpxerrnoException;

    public synchronized static native int setLiveBuf(long unit,int flag,int device,int index,Kpxvidstate vs,int mode,int buffer_offset)throws JpxerrnoException;

    public synchronized static native int setLivePairBuf(long unit,int flag,int device,int index,Kpxvidstate vs,
		int mode,int buffer_offset,int base_field,int buf_incr,int field_incr)throws JpxerrnoException;

    public synchronized static native int setLiveSeqBuf(long unit,int flag,int device,int index,Kpxvidstate vs,int mode,
		int buffer_offset,int buffer_end,int buf_incr,int field_incr,int interruptMode)throws JpxerrnoException;

    public synchronized static native int setSnapBuf(long unit,int flag,int device,int index,Kpxvidstate vs,int mode,int buffer_offset)throws JpxerrnoException;

    public synchronized static native int setSnapPairBuf(long unit, int flag, int device, int index, Kpxvidstate vs,
	int mode,int buffer_offset, int base_field, int interruptMode)throws JpxerrnoException;

    public synchronized static native int setLiveTrigBuf(long unit,int flag, int device, int index, Kpxvidstate vs,int mode,int buffer_offset,Kpxtrigspec trig_spec)throws JpxerrnoException;

    public synchronized static native int setUnLive(long unit,int flag, int device, int index, Kpxvidstate vs)throws JpxerrnoException;
    
    public synchronized static native int setAbortLive(long unit,int flag, int device, int index, Kpxvidstate vs)throws JpxerrnoException;

    public synchronized static native int getLiveStatus(long unit,int flag,int device,int buffer)throws JpxerrnoException;

    public synchronized static native int setLivePhys(long unit,int flag,int buffer,int index,Kpxvidstate vs,Kpxvidphys[] vp)throws JpxerrnoException;

    public synchronized static native int setCameraConfig(long unit,int flag,int device,int index,Kpxvidstate vs)throws JpxerrnoException;

    /**
     * The general purpose input and output calls take the same four int-style arguments and
     * declare the same exception.
     */
    public synchronized static native int getGpin(long unit,int flag,int device,int index)throws JpxerrnoException;

    public synchronized static native int setGpin(long unit,int flag,int device,int index)throws JpxerrnoException;

    public synchronized static native int getGpout(long unit,int flag,int device,int index)throws JpxerrnoException;

    public synchronized static native int setGpout(long unit,int flag,int device,int index)throws JpxerrnoException;

    /**
     * The four ioctl calls share one argument order and differ only in the element type of the
     * data array: byte, short, int or long. The int nbytes and write arguments follow the array in
     * each.
     */
    public synchronized static native int ioctl_byte(long unit,final int subaddr,final int rd_bit,final int cmd,final int register,final int dev_num,byte data[],int nbytes,int write)throws JpxerrnoException;

    public synchronized static native int ioctl_short(long unit,final int subaddr,final int rd_bit,final int cmd,final int register,final int dev_num,short data[],int nbytes,int write)throws JpxerrnoException;

    public synchronized static native int ioctl_int(long unit,final int subaddr,final int rd_bit,final int cmd,final int register,final int dev_num,int data[],int nbytes,int write)throws JpxerrnoException;

    public synchronized static native int ioctl_long(long unit,final int subaddr,final int rd_bit,final int cmd,final int register,final int dev_num,long data64[],int nbytes,int write)throws JpxerrnoException;

    /**
     * io32 takes an int opcode, while io64 takes a long opcode and swaps its position with option.
     * Both move data through a byte array.
     */
    public synchronized static native int io32(long unit,final int reg,int opcode,int option,int buf32size,byte data32[],int base_address,int write)throws JpxerrnoException;

    public synchronized static native int io64(long unit,final int reg,int option,long opcode,int buf64size,byte data64[],int base_address,int write)throws JpxerrnoException;

    /**
     * imap and imapr both write into a caller-supplied long result array. Only imap also takes a
     * map length and an opcode.
     */
    public synchronized static native int imap(long unit,final int reg,int map_len,long opcode,long result[])throws JpxerrnoException;

    public synchronized static native int imapr(long unit,final int reg,int map_entries,long result[])throws JpxerrnoException;

    /**
     * Unlike nearly every other native here, the save and load stream calls are not synchronized.
     * A long stream to or from a file therefore does not hold the class lock that other calls wait
     * on.
     */
    public static native int bufferSaveStream(long fd,Jpxabortfunc af, int flags,
	    int bottom,int height, int top,int frames,String filename,
            long start,int save_mem,int max_retry) throws JpxerrnoException;

    public static native int bufferLoadStream(long fd,Jpxabortfunc af, int flags,
	    int bottom,int height, int top,int frames, String filename,
            long start, int load_mem, int max_retry) throws JpxerrnoException;

    /**
     * makePximageBuf and freePximageBuf take the same header and shared-memory switches, so a
     * buffer can be released with the settings it was made with.
     */
    public synchronized static native int makePximageBuf(long unit,int flag,int device,Kpximagebuf b,int use_coff_hdr,int use_scn_hdr,int use_sub_hdr,int use_shm,int swap_bits_in_byte,int txt_scn_hdr)throws JpxerrnoException;

    public synchronized static native int freePximageBuf(long unit,int flag,int device,Kpximagebuf b,int use_coff_hdr,int use_scn_hdr,int use_sub_hdr,int use_shm,int swap_bits_in_byte,int txt_scn_hdr)throws JpxerrnoException;

    public synchronized static native int loadPximageBuf(long unit,int flag,int device,Kpximagebuf b,int fields_per_frame,int use_coff_hdr,int use_scn_hdr,int use_sub_hdr,int use_shm,int swap_bits_in_byte)throws JpxerrnoException;

    public synchronized static native int savePximageBuf(long unit,int flag,int device,Kpximagebuf b,int fields_per_frame,int use_coff_hdr,int use_scn_hdr,int use_sub_hdr,int use_shm,int swap_bits_in_byte)throws JpxerrnoException;

    /**
     * Dope register and physical-address queries each take their own Kxcregs, Kxcregsx or
     * Kpxvidphys object.
     */
    public synchronized static native int getDopeRegisters(long unit,int flag,int device,Kxcregs regs)throws JpxerrnoException;

    public synchronized static native int getDopeRegistersx(long unit,int flag,int device,Kxcregsx regx)throws JpxerrnoException;


    public synchronized static native int getDopeVidPhys(long unit,int flag,int device,Kpxvidphys vidphys)throws JpxerrnoException;

    public synchronized static native int fixxStateCopy(long unit,int flag,int device,Kpxvidstate intl_vidstate)throws JpxerrnoException;

    public synchronized static native int fillStateCopy(long unit,int flag,int device,Kpxvidstate intl_vidstate,int ureg_shmsize)throws JpxerrnoException;

    public synchronized static native int signStateCopy(long unit,int flag,int device,Kpxvidstate intl_vidstate,int ureg_shmsize,int ureg_wxregsize)throws JpxerrnoException;

    /**
     * The buffer transfer calls pass shared-memory handles and user buffers as long values.
     * readbuffer2 adds a start and an end buffer index.
     */
    public synchronized static native int writebuffer(long unit,long wxreg_shm,int buffer,int device,int subchan,int flags,int xsize,int ysize)throws JpxerrnoException;

    public synchronized static native int readbuffer(long unit,long wxreg_shm,int buffer,int device,int subchan,int flags,long userbuf,int xsize,int ysize)throws JpxerrnoException;

    public synchronized static native int readbuffer2(long unit,final int reg_shm,int buffer,int device,int subchan,long userbuf,int mode,long pxreg,int startbuf,long intl_vidstate__shm,int endbuf)throws JpxerrnoException;

    /**
     * The three stream calls share a long streamHandle array plus Jpximage3 and Jpximage
     * arguments. XLRstream also passes progress and pending-state arrays.
     */
    public synchronized static native int pximage_filestream(long unit,final int reg_shm,long streamHandle[],Jpximage3 pximage3,Jpximage ipx,int committed,int mutex,long malloc_nbytes,long malloc_nbuf,int interruptMode,int stream_option,int flags,int bottom,int height,int top)throws JpxerrnoException;

    public synchronized static native int pximage_XLRstream(long irp,long streamHandle[],Jpximage3 pximage3,Jpximage ipx,int committed,int barrier,int mutex,long progress[],int display_pending[],int committed_writing[],int eof,int frames,int interruptMode,int bottom,int height,int top,int flags)throws JpxerrnoException;

    public synchronized static native int pximage_memstream(long unit,final int reg_shm,long streamHandle[],Jpximage3 pximage3,Jpximage ipx,int committed,int mutex,long malloc_nbytes,int interruptMode,int stream_option,int flags,int bottom)throws JpxerrnoException;

    /**
     * Takes no unit handle and writes into a caller-supplied short table.
     */
    public synchronized static native int getPropertyTable(int cmd,int data_size,short value_table[])throws JpxerrnoException;

    /**
     * Takes the destination handle and the bitmap-info pointer as long values, followed by
     * destination and source rectangles in pixels.
     */
    public synchronized static native int StretchDIBits(long dst,int fDraw,int destX,int destY,int destWidth,int destHeight,int srcX,int srcY,int srcWidth,int srcHeight,long p0pxbmi,int iUsage,int dwRop,int bitmapWidth,int bitmapHeight)throws JpxerrnoException;


    /**
     * Returns 1 whenever a dialog is constructed, and 0 only when no fault record was supplied and
     * the library reports none.
     */
    public static int ShowFault(Frame parent, long unit, int device, Kpxdevfault f,String msg,boolean alert){
        // A caller that already holds a Kpxdevfault skips the library query and goes straight to
        // the dialog.
        if(f == null){
            f = new Kpxdevfault();
            try{
                // A result of 0 or less returns before any dialog is built. A thrown exception
                // instead continues with whatever f holds.
                if(KxclibPeer.getFault(unit,device,0,f) <= 0)return 0;
            }catch(JpxerrnoException ce){
                // show whatever fault information is available
            }
        }
        	// The alert flag and message pass straight to the dialog constructor, and the method
        	// keeps no reference to the dialog afterwards.
        	KxclibShowFaultDialog db = new KxclibShowFaultDialog(parent,msg,f,alert);
        return 1;
    }
    


    /**
     * Neither query is synchronized, so both can run while another native call holds the class
     * lock.
     */
    public native static String peerVersionId(int flag);
    public native static long peerHeapStatus(int flag);
}
