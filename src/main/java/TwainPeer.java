// connected routines for 'Twain' windows i/o

class TwainPeer {

    /**
     * Image type flags: the nonzero values are distinct bits, and 0 stands for any type.
     */
    static final int TWAIN_BW =		1;	// black and white image
    static final int TWAIN_GRAY =	2;
    static final int TWAIN_RGB =	4;
    static final int TWAIN_PALETTE =	8;
    static final int TWAIN_ANYTYPE =	0;

    /**
     * Transfer mode values, with native as 0 and the others distinct bits.
     */
    static final int TWSX_NATIVE =	0;
    static final int TWSX_FILE =	1;
    static final int TWSX_MEMORY =	2;
    static final int TWSX_MEMFILE =	4;

    /**
     * Every entry point except the last two is synchronized on the class, so only one of them runs
     * at a time across all threads.
     */
    static public synchronized native int RegisterApp(int major, int minor, String toolkit, String toolkitversion, String appfamily, String appversion);
    static public synchronized native long AcquireNative(long h, int image_handle2, int dib);
    static public synchronized native void  FreeNative(long h);
    static public synchronized native int  SelectImageSource(long h);
    static public synchronized native int IsAvailable();
    static public synchronized native int   WriteNativeToFilename( long h, String inFilename);
    static public synchronized native int GetSourceID(long h,String[] out);
    static public native String peerVersionId(int widesize);
    static public native long peerHeapStatus(int show);
};
