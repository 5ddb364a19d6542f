/*
 * Declares a large set of static native entry points, most of which take a Jpxabortfunc plus
 * Jpximage, Jpximage3 or Jpximregion arguments, return an int status and declare
 * JpxerrnoException. Beside them sit bit-flag constants, one pure index helper and two pure-Java
 * routines, AwtCursor and AwtCursor2, which draw a crosshair (one full row plus one full column)
 * into a caller-owned, row-major int pixel array. When a Graphics is supplied, those routines also
 * repaint each changed pixel. Both map the cursor position through the native pxio8_GDICoord first
 * and return 0 when that mapping fails. The class keeps no state of its own. The pixels hidden
 * under the crosshair persist between calls only in the caller's dataBuffer: the first height
 * slots hold the column and the next width slots hold the row. The caller must therefore pass the
 * same buffer, dimensions and pixel array to every call for a given display.
 */
import java.awt.Color;
import java.awt.Graphics;

/**
 * Holds only static members: constants, native declarations and three Java methods, so it is used
 * without instances. Its package-private access makes it reachable only from its own package.
 */
class Jpxipl {
  /* Morphological kernel element types */
  static final byte PXIP8MORPFORE = (byte)0x80;
  static final byte PXIP8MORPBACK = (byte)0x40;
  static final byte PXIP8MORPORIG = (byte)0x20;
  

  /**
   * The three values are distinct powers of two, so they combine by OR: XFLIP|YFLIP is 3, all
   * three together make 7, and each can be tested on its own with a mask.
   */
  public static final int COPYORIENT_XFLIP = 1;
  public static final int COPYORIENT_YFLIP = 2;
  public static final int COPYORIENT_ROTATE = 4;
  
  static final int PXIPMAPHVPTS = 3;
  static final int PXIPMAPZIPTS = 6;

  
  /* pxip8_bloblist flags */

  static final int PXIP8BLOB_CONNECT4 = 0x0000;
  /**
   * Each nonzero flag here is a single distinct bit, so flags combine by OR; for example,
   * NOCLEAR|IGNOREEDGE gives 0x000A. CONNECT4 is zero, so OR-ing it into a flag word changes
   * nothing, and it cannot be detected with a mask.
   */
  static final int PXIP8BLOB_NOCLEAR = 0x0002;
  static final int PXIP8BLOB_PERIMITER = 0x0004;
  static final int PXIP8BLOB_IGNOREEDGE = 0x0008;
  /**
   * CONVEX and NOHOLE occupy the second byte, apart from the low-byte flags above. A word such as
   * PERIMITER|CONVEX is therefore 0x0104, and the two groups never overlap.
   */
  static final int PXIP8BLOB_CONVEX = 0x0100;
  static final int PXIP8BLOB_NOHOLE = 0x0200;
  
  /**
   * This is a static final with a constant initializer, so Java inlines its value 8 into every
   * class that reads it at compile time. Changing it means recompiling those readers as well.
   */
  static final int PXIP9MAXTHREAD = 8;

  
  /**
   * A native method's body comes from a library loaded outside this class. An array argument is a
   * reference, so any element the callee writes into values is visible to the caller afterwards.
   * numArcs is passed beside the array rather than taken from values.length.
   */
  public static native int pxip8_radialmass(Jpxabortfunc abort, Jpximage src, Jpxy center, double values[], int numArcs, double radius, double fOffset) throws JpxerrnoException;
  /**
   * Differs from pxip8_radialmass by taking a Jpxyd center instead of a Jpxy, by adding states and
   * flags, and by adding two long handle arguments. Java's long is 64 bits wide on every platform.
   */
  public static native int pxip8_radialmassf(Jpxabortfunc abort, Jpximage src, Jpxyd center, double values[], int numArcs, int states, int flags, long dcHandle, long gdiHandle, double fOffset) throws JpxerrnoException;

  
  /* display functions */

  public static native int pxio8_GDIDisplay(Jpxabortfunc abort, Jpximage src, Jpximage dst, int startX, int startY, int colorOffset, int outportOffset, long gdiHandle, Jpxywindow dstRect, Jpxy numEntries, Jpximage status) throws JpxerrnoException;
  
  /**
   * Has the same leading parameters as pxio8_GDIDisplay, but the single gdiHandle is replaced by
   * two long arguments, dibHandle and surfacePtr.
   */
  public static native int pxio8_DCIDisplay(Jpxabortfunc abort, Jpximage src, Jpximage dst, int startX, int startY, int colorOffset, int outportOffset, long dibHandle, long surfacePtr, Jpxywindow dstRect, Jpxy numEntries, Jpximage status) throws JpxerrnoException;
  /**
   * Takes one cursor position and no destination image, unlike the display routines.
   * pxio8_GDICursor2 below doubles the numEntries and status arguments into two pairs.
   */
  public static native int pxio8_GDICursor(Jpxabortfunc abort, Jpximage src, int cursorX, int cursorY, long gdiHandle, Jpxywindow dstRect, Jpxy numEntries, Jpximage status) throws JpxerrnoException;
  public static native int pxio8_GDICursor2(Jpxabortfunc abort, Jpximage src, int cursorX, int cursorY, long gdiHandle, Jpxywindow dstRect, Jpxy numEntries1, Jpxy numEntries2, Jpximage status1, Jpximage status2) throws JpxerrnoException;
  /**
   * AwtCursor and AwtCursor2 call this with gdiHandle 0 and a Jpxywindow from (0, 0) to the image
   * dimensions. Afterwards they read the x and y of the Jpxy they passed as numEntries as the
   * mapped pixel position. A negative return is treated as failure.
   */
  public static native int pxio8_GDICoord(Jpximage src, int cursorX, int cursorY, long gdiHandle, Jpxywindow dstRect, Jpxy numEntries) throws JpxerrnoException;
  /**
   * Has exactly the same parameter list as pxio8_GDICoord; the cursor routines below call only
   * pxio8_GDICoord.
   */
  public static native int pxio8_GDICoord1(Jpximage src, int cursorX, int cursorY, long gdiHandle, Jpxywindow dstRect, Jpxy numEntries) throws JpxerrnoException;
  /**
   * Unlike its neighbours, this declares no JpxerrnoException, so the compiler does not make
   * callers handle one and the int result is the status they see. exclude is an int array whose
   * length is not passed separately.
   */
  public static native int pxio8_GDIWaterfall(Jpxabortfunc abort, JpxiplVBTime vbptr, Jpximage src, Jpximage dst, int startX, int startY, int colorOffset, int outportOffset, long gdiHandle, Jpxywindow dstRect, int delay, int exclude[]);

  /**
   * The three long arguments dxIdirectDraw, dxIdirectDrawSurface and dxIdirectDrawClipper take the
   * place of the single gdiHandle, with dstRect placed between the first and second.
   */
  public static native int pxio8_DirectXDisplay(Jpxabortfunc abort, Jpximage src, Jpximage dst, int startX, int startY, int colorOffset, int outportOffset, long dxIdirectDraw, Jpxywindow dstRect, long dxIdirectDrawSurface, long dxIdirectDrawClipper, Jpxy numEntries, Jpximage status) throws JpxerrnoException;
  
  /**
   * Takes both a drawDib and a gdiHandle long. pxio8t_DrawDibDisplay below repeats the list with
   * numImages first and src widened to an array.
   */
  public static native int pxio8_DrawDibDisplay(Jpxabortfunc abort, Jpximage src, Jpximage dst, int startX, int startY, int colorOffset, int outportOffset, long drawDib, long gdiHandle, Jpxywindow dstRect, Jpxy numEntries, Jpximage status) throws JpxerrnoException;
  /**
   * The t-prefixed forms throughout this class take an int numImages first and an array of
   * Jpximage where the single form takes one image. The count is passed on its own rather than
   * taken from the array's length.
   */
  public static native int pxio8t_DrawDibDisplay(int numImages, Jpxabortfunc abort, Jpximage src[], Jpximage dst, int startX, int startY, int colorOffset, int outportOffset, long drawDib, long gdiHandle, Jpxywindow dstRect, Jpxy numEntries, Jpximage status) throws JpxerrnoException;
  /**
   * Instead of a destination rectangle and a long handle, takes separate source and destination
   * window origins as four ints, plus a Jpximage argument.
   */
  public static native int pxio8_vgadisplay(Jpxabortfunc abort, Jpximage src, Jpximage dst, int srcWndX, int srcWndY, int dstWndX, int dstWndY, Jpximage gc, Jpxy numEntries, Jpximage status) throws JpxerrnoException;
  /**
   * Here both src and the trailing Jpximage argument become arrays, while dst, numEntries and
   * status stay single.
   */
  public static native int pxio8t_vgadisplay(int numImages, Jpxabortfunc abort, Jpximage src[], Jpximage dst, int srcWndX, int srcWndY, int dstWndX, int dstWndY, Jpximage gc[], Jpxy numEntries, Jpximage status) throws JpxerrnoException;
  /**
   * Mirrors pxio8_GDICoord but replaces the handle and window with a Jpximage argument.
   * pxio8_vgacoord1 has an identical parameter list.
   */
  public static native int pxio8_vgacoord(Jpximage src, int cursorX, int cursorY, Jpximage gc, Jpxy numEntries) throws JpxerrnoException;
  public static native int pxio8_vgacoord1(Jpximage src, int cursorX, int cursorY, Jpximage gc, Jpxy numEntries) throws JpxerrnoException;
  
  /**
   * Takes the display and window as long values and the screen and depth as ints, in place of the
   * single long handle of the GDI routines. The cursor and t-prefixed forms keep the same four
   * values.
   */
  public static native int pxio8_X11Display(Jpxabortfunc abort, Jpximage src, Jpximage dst, int srcWndX, int srcWndY, int dstWndX, int dstWndY, long x11Display, long x11Window, int x11Screen, int x11Depth, Jpxywindow dstRect, Jpxy numEntries, Jpximage status) throws JpxerrnoException;
  public static native int pxio8_X11DisplayCursor(Jpxabortfunc abort, Jpximage src, int cursorX, int cursorY, long x11Display, long x11Window, int x11Screen, int x11Depth, Jpxywindow dstRect, Jpxy numEntries, Jpximage status) throws JpxerrnoException;
  public static native int pxio8t_X11Display(int numImages, Jpxabortfunc abort, Jpximage src[], Jpximage dst, int srcWndX, int srcWndY, int dstWndX, int dstWndY, long x11Display, long x11Window, int x11Screen, int x11Depth, Jpxywindow dstRect, Jpxy numEntries, Jpximage status) throws JpxerrnoException;
  
  /**
   * Unlike the display routines, takes its output target as a JpxiplPxio8print object plus a
   * String, not as a raw long.
   */
  public static native int pxio8_print(Jpxabortfunc abort, Jpximage src, JpxiplPxio8print hWnd_HDC, String pszName) throws JpxerrnoException;
  
  
  /* pattern functions */
  
  public static native int pxip8_patterncos(Jpxabortfunc abort, Jpximage dst, JpxiplPxip8pat pattern) throws JpxerrnoException;
  public static native int pxip8_patterngaussian(Jpxabortfunc abort, Jpximage dst, JpxiplPxip8pat pattern) throws JpxerrnoException;
  /**
   * cX and cY are separate int arrays for the two coordinates. numFids is passed alongside them
   * rather than taken from their lengths.
   */
  public static native int pxip8_patternfiducial(Jpxabortfunc abort, Jpximage dst, JpxiplPxip8pat pattern, int cX[], int cY[], int numFids) throws JpxerrnoException;
  public static native int pxip8_patterns(Jpxabortfunc abort, Jpximage dst, JpxiplPxip8pat pattern, int type) throws JpxerrnoException;
  
  public static native int pxip8_patternalign(Jpxabortfunc abort, Jpximage dst, int position) throws JpxerrnoException;
  public static native int pxip8_testpattern(Jpxabortfunc abort, Jpximage dst, int xOffset, int yOffset) throws JpxerrnoException;
  
  
  /* TIFF functions */

  public static native int pxio8_tifwrite(Jpxabortfunc abort, Jpximage src, Jpximage imgFile, String fileName, int mode, int state, int options, Jpximfileinfo fileInfo) throws JpxerrnoException;
  /**
   * The read routines take a Jpxywindow dataRect and an int viewPerspective, where the write
   * routines take mode, state, options and a Jpximfileinfo. The seq forms work on a Jpximage3
   * instead of a single Jpximage.
   */
  public static native int pxio8_tifread(Jpxabortfunc abort, Jpximage src, Jpximage dst, String fileName, int index, Jpxywindow dataRect, int viewPerspective) throws JpxerrnoException;
  public static native int pxio8_tifwriteseq(Jpxabortfunc abort, Jpximage3 seq, Jpximage dst, String fileName, int bands, int framesPerSec, int viewPerspective, Jpximfileinfo fileInfo) throws JpxerrnoException;
  public static native int pxio8_tifreadseq(Jpxabortfunc abort, Jpximage3 seq, Jpximage dst, String fileName, int index, Jpxywindow dataRect, int viewPerspective) throws JpxerrnoException;

  /**
   * The init, add and done calls all take a long outfile[] array. Because the array is a shared
   * mutable slot, a value written into it by one call can be read by the next, provided the caller
   * passes the same array each time. Only init takes width.
   */
  public static native int pxio8_tifwriteseqinit(Jpxabortfunc abort, long outfile[], String fileName, Jpximage src, Jpximage dst, int bands, int framesPerSec, Jpximfileinfo fileInfo, int width) throws JpxerrnoException;
  public static native int pxio8_tifwriteseqadd(Jpxabortfunc abort, long outfile[], String fileName, Jpximage src, Jpximage dst, int bands, int framesPerSec, Jpximfileinfo fileInfo) throws JpxerrnoException;
  public static native int pxio8_tifwriteseqdone(Jpxabortfunc abort, long outfile[], String fileName) throws JpxerrnoException;

  /**
   * The t-prefixed TIFF writers repeat the single-image lists with numImages first and the source
   * widened to an array.
   */
  public static native int pxio8t_tifwrite(int numImages, Jpxabortfunc abort, Jpximage imgFileArray[], Jpximage imgFile, String fileName, int mode, int state, int options, Jpximfileinfo fileInfo) throws JpxerrnoException;
  public static native int pxio8t_tifwriteseqinit(int numImages, Jpxabortfunc abort, long outfile[], String fileName, Jpximage src[], Jpximage dst, int bands, int framesPerSec, Jpximfileinfo fileInfo, int width) throws JpxerrnoException;
  public static native int pxio8t_tifwriteseqadd(int numImages, Jpxabortfunc abort, long outfile[], String fileName, Jpximage src[], Jpximage dst, int bands, int framesPerSec, Jpximfileinfo fileInfo) throws JpxerrnoException;
  public static native int pxio8t_tifwriteseqdone(int numImages, Jpxabortfunc abort, long outfile[], String fileName) throws JpxerrnoException;
  
  /**
   * pxio8_fileinfoN takes an array of Jpximfileinfo with a separate numEntries count, where
   * pxio8_fileinfo takes one object.
   */
  public static native int pxio8_fileinfo(String fileName, Jpximfileinfo fileInfo, int index, int format) throws JpxerrnoException;
  public static native int pxio8_fileinfoN(String fileName, Jpximfileinfo fileInfo[], int numEntries, int index, int format) throws JpxerrnoException;
  /**
   * Neither routine in this pair takes an abort callback or declares JpxerrnoException, so the int
   * results are the only outcome the caller sees.
   */
  public static native int pxio8_setiobufsize(int bufSize);
  public static native int pxio8_getiobufsize();
  
  
  /* Windows BMP functions */
  
  public static native int pxio8_bmpwrite(Jpxabortfunc abort, Jpximage src, Jpximage imgFile, String fileName, int mode, Jpximfileinfo fileInfo) throws JpxerrnoException;
  public static native int pxio8_bmpread(Jpxabortfunc abort, Jpximage src, Jpximage dst, String fileName, Jpxywindow dataRect, int viewPerspective) throws JpxerrnoException;
  
  
  /* PGM functions */
  
  public static native int pxio8_pgmwrite(Jpxabortfunc abort, Jpximage imgFile, String fileName, int maxGray, int mode, Jpximfileinfo fileInfo) throws JpxerrnoException;
  /**
   * Every PGM routine, read and write alike, carries an int maxGray. pgmwrite and pgmread take no
   * second Jpximage, unlike their TIFF and BMP counterparts.
   */
  public static native int pxio8_pgmwriteseq(Jpxabortfunc abort, Jpximage3 seq, String fileName, int maxGray, int framesPerSec, Jpximfileinfo fileInfo) throws JpxerrnoException;
  public static native int pxio8_pgmread(Jpxabortfunc abort, Jpximage dst, String fileName, int maxGray, Jpxywindow dataRect, int viewPerspective) throws JpxerrnoException;
  public static native int pxio8_pgmreadseq(Jpxabortfunc abort, Jpximage3 seq, String fileName, int maxGray, Jpxywindow dataRect, int viewPerspective) throws JpxerrnoException;
  
  /**
   * init takes src, maxGray, framesPerSec and width; add drops framesPerSec and width; done takes
   * only the outfile array and the file name.
   */
  public static native int pxio8_pgmwriteseqinit(Jpxabortfunc abort, long outfile[], String fileName, Jpximage src, int maxGray, int framesPerSec, Jpximfileinfo fileInfo, int width) throws JpxerrnoException;
  public static native int pxio8_pgmwriteseqadd(Jpxabortfunc abort, long outfile[], String fileName, Jpximage src, int maxGray, Jpximfileinfo fileInfo) throws JpxerrnoException;
  public static native int pxio8_pgmwriteseqdone(Jpxabortfunc abort, long outfile[], String fileName) throws JpxerrnoException;
  
  
  /* AVI functions */
  
  public static native int pxio8_aviwriteseq(Jpxabortfunc abort, Jpximage3 seq, Jpximage imgFile, String fileName, int framesPerSec, Jpximfileinfo fileInfo) throws JpxerrnoException;
  /**
   * Has the same parameter list as pxio8_aviwriteseq just above.
   */
  public static native int pxio8_aviodmlwriteseq(Jpxabortfunc abort, Jpximage3 seq, Jpximage imgFile, String fileName, int framesPerSec, Jpximfileinfo fileInfo) throws JpxerrnoException;
  public static native int pxio8_avireadseq(Jpxabortfunc abort, Jpximage3 seq, Jpximage dst, String fileName, int bytesPerBuf, Jpxywindow dataRect, int viewPerspective) throws JpxerrnoException;
  public static native int pxio8_aviread(Jpxabortfunc abort, Jpximage src, Jpximage dst, String fileName, int srcPixelDepth, Jpxywindow dataRect, int viewPerspective) throws JpxerrnoException;
  
  /**
   * The two init variants share one parameter list, so they differ only in which native routine
   * runs.
   */
  public static native int pxio8_aviwriteseqinit(Jpxabortfunc abort, long outfile[], String fileName, Jpximage src, Jpximage dst, int framesPerSec, Jpximfileinfo fileInfo, int width) throws JpxerrnoException;
  public static native int pxio8_aviodmlwriteseqinit(Jpxabortfunc abort, long outfile[], String fileName, Jpximage src, Jpximage dst, int framesPerSec, Jpximfileinfo fileInfo, int width) throws JpxerrnoException;
  /**
   * add takes bands, where the init calls take framesPerSec and width instead.
   */
  public static native int pxio8_aviwriteseqadd(Jpxabortfunc abort, long outfile[], String fileName, Jpximage src, Jpximage dst, int bands, Jpximfileinfo fileInfo) throws JpxerrnoException;
  public static native int pxio8_aviwriteseqdone(Jpxabortfunc abort, long outfile[], String fileName) throws JpxerrnoException;

  
  /* JPEG functions */
  
  public static native int pxio8_jpegwrite(Jpxabortfunc abort, Jpximage src, Jpximage imgFile, String fileName, int quality, Jpximfileinfo fileInfo) throws JpxerrnoException;
  /**
   * Reads take a dataRect and viewPerspective, while writes take an int quality. pxio8t_jpegwrite
   * widens the first image argument to an array and puts numImages first.
   */
  public static native int pxio8_jpegread(Jpxabortfunc abort, Jpximage src, Jpximage dst, String fileName, Jpxywindow dataRect, int viewPerspective) throws JpxerrnoException;
  public static native int pxio8t_jpegwrite(int numImages, Jpxabortfunc abort, Jpximage imgFileArray[], Jpximage imgFile, String fileName, int quality, Jpximfileinfo fileInfo) throws JpxerrnoException;

  
  /* PCX functions */

  public static native int pxio8_pcxwrite(Jpxabortfunc abort, Jpximage src, Jpximage dst, String fileName, int mode, int state) throws JpxerrnoException;
  
  
  /* FITS functions */

  public static native int pxio8_fitswrite(Jpxabortfunc abort, Jpximage src, Jpximage dst, String fileName, int bytesPerPixel, int eolInput, int iBits, Jpximfileinfo fileInfo) throws JpxerrnoException;
  /**
   * Unlike the other readers, this takes blocksRead and blocksTotal ints alongside dataRect, and
   * an eolInput int instead of viewPerspective.
   */
  public static native int pxio8_fitsread(Jpxabortfunc abort, Jpximage src, Jpximage dst, String fileName, int blocksRead, int blocksTotal, Jpxywindow dataRect, int eolInput) throws JpxerrnoException;
  public static native int pxio8_fitswriteseq(Jpxabortfunc abort, Jpximage3 seq, String fileName, int depth, int eol, Jpximfileinfo fileInfo) throws JpxerrnoException;
  public static native int pxio8_fitsreadseq(Jpxabortfunc abort, Jpximage3 seq, String fileName, int bands, Jpxywindow viewRect, int eol) throws JpxerrnoException;
  
  /**
   * init receives a whole Jpximage3, while each add call receives one Jpximage plus packedBits.
   * This sequence writer therefore differs from the TIFF and AVI ones, whose init takes a single
   * image.
   */
  public static native int pxio8_fitswriteseqinit(Jpxabortfunc abort, long outfile[], String fileName, Jpximage3 seq, int framesPerSec, int viewPerspective, Jpximfileinfo fileInfo, int bufferBands) throws JpxerrnoException;
  public static native int pxio8_fitswriteseqadd(Jpxabortfunc abort, long outfile[], String fileName, Jpximage src, int packedBits, Jpximfileinfo fileInfo) throws JpxerrnoException;
  public static native int pxio8_fitswriteseqdone(Jpxabortfunc abort, long outfile[], String fileName) throws JpxerrnoException;

  
  /* TGA functions */
  
  public static native int pxio8_tgawrite(Jpxabortfunc abort, Jpximage src, Jpximage dst, String fileName, int alphaMask, int forwardGcs) throws JpxerrnoException;
  
  /* ASCII functions */
  
  public static native int pxio8_asciiwrite(Jpxabortfunc abort, Jpximage src, String fileName, byte delimPxl, byte delimLine, int freqEOLCnt) throws JpxerrnoException;
  /**
   * Delimiters are Java bytes, which hold -128 to 127. A character constant above 127 must be
   * cast, and the cast wraps it into the negative range.
   */
  public static native int pxio8_asciiread(Jpxabortfunc abort, Jpximage src, String fileName, byte delimPxl) throws JpxerrnoException;
  public static native int pxio8_asciiwriteseq(Jpxabortfunc abort, Jpximage3 seq, String fileName, byte delimPxl, byte delimLine, byte delimBand, int freqEOLCnt) throws JpxerrnoException;
  public static native int pxio8_asciireadseq(Jpxabortfunc abort, Jpximage3 seq, String fileName, byte delimPxl, byte delimLine) throws JpxerrnoException;
  
  /**
   * The coord variants add a file name prefix, an index and two offsets to the pixel and line
   * delimiters.
   */
  public static native int pxio8_asciiwritecoord(Jpxabortfunc abort, Jpximage src, String fileNamePrefix, String fileName, int index, byte delimPxl, byte delimLine, int outOffsetX, int outOffsetY) throws JpxerrnoException;
  public static native int pxio8_asciireadcoord(Jpxabortfunc abort, Jpximage dst, String fileName, int index, byte delimPxl, byte delimLine, int initOffsetX, int initOffsetY) throws JpxerrnoException;
  
  /**
   * The ASCII init takes the delimiters and a frameCnt once, so add needs only the image.
   */
  public static native int pxio8_asciiwriteseqinit(Jpxabortfunc abort, long pxio8seqfile[], String fileName, Jpximage src, byte delimPxl, byte delimLine, byte delimBand, int freqEOLCnt, int frameCnt) throws JpxerrnoException;
  public static native int pxio8_asciiwriteseqadd(Jpxabortfunc abort, long pxio8seqfile[], String fileName, Jpximage src) throws JpxerrnoException;
  public static native int pxio8_asciiwriteseqdone(Jpxabortfunc abort, long pxio8seqfile[], String fileName) throws JpxerrnoException;
  
  /* binary functions */
  
  public static native int pxio8_binread(Jpxabortfunc abort, Jpximage src, String fileName, long fileOffsetByte) throws JpxerrnoException;
  /**
   * Takes no offset, while pxio8_binread takes a long fileOffsetByte.
   */
  public static native int pxio8_binwrite(Jpxabortfunc abort, Jpximage src, String fileName) throws JpxerrnoException;

  /**
   * The offset and size arguments of the binary readers are long, so values beyond the int maximum
   * of 2,147,483,647 bytes can be expressed.
   */
  public static native int pxio8_bin1read(Jpxabortfunc abort, Jpximage src, String fileName, int BPP, long fileOffsetByte) throws JpxerrnoException;
  public static native int pxio8_bin1write(Jpxabortfunc abort, Jpximage src, String fileName, int BPP) throws JpxerrnoException;
  public static native int pxio8_binreadseq(Jpxabortfunc abort, Jpximage3 seq, String fileName, int BPP, long bandOffset, long bandSizeByte) throws JpxerrnoException;
  public static native int pxio8_binwriteseq(Jpxabortfunc abort, Jpximage3 seq, String fileName, int BPP) throws JpxerrnoException;
  public static native int pxio8_bin1readseq(Jpxabortfunc abort, Jpximage3 seq, String fileName, int BPP, long fileOffsetByte, long bandSizeByte) throws JpxerrnoException;
  public static native int pxio8_bin1writeseq(Jpxabortfunc abort, Jpximage3 seq, String fileName, int BPP) throws JpxerrnoException;
  
  /**
   * init takes BPP and three frequency and limit ints; add then needs only the image.
   */
  public static native int pxio8_binwriteseqinit(Jpxabortfunc abort, long pxio8seqfile[], String fileName, Jpximage src, int BPP, int freqImageCnt, int freqVGOffset, int limitVGOffset) throws JpxerrnoException;
  public static native int pxio8_binwriteseqadd(Jpxabortfunc abort, long pxio8seqfile[], String fileName, Jpximage src) throws JpxerrnoException;
  public static native int pxio8_binwriteseqdone(Jpxabortfunc abort, long pxio8seqfile[], String fileName) throws JpxerrnoException;
  
  
  /* ASCII hex functions */
  
  public static native int pxio8_hexread(Jpxabortfunc abort, Jpximage dst, String fileName) throws JpxerrnoException;
  /**
   * eolMarker is a Java char, a 16-bit value rather than the byte used by the ASCII delimiters.
   */
  public static native int pxio8_hexwrite(Jpxabortfunc abort, Jpximage src, String fileName, char eolMarker) throws JpxerrnoException;
  
  
  /* point functions */
  
  public static native int pxip8_pixshr(Jpxabortfunc abort, Jpximage src, Jpximage dst, int numBits) throws JpxerrnoException;
  /**
   * Most point routines from here on take abort, src and dst in that order, followed by the
   * operation's own parameters.
   */
  public static native int pxip8_pixshl(Jpxabortfunc abort, Jpximage src, Jpximage dst, int numBits) throws JpxerrnoException;
  public static native int pxip8_pixrotr(Jpxabortfunc abort, Jpximage src, Jpximage dst, int numBits) throws JpxerrnoException;
  public static native int pxip8_pixrotl(Jpxabortfunc abort, Jpximage src, Jpximage dst, int numBits) throws JpxerrnoException;
  /**
   * The three routines in this group share one signature, with an int invertFlag after dst.
   */
  public static native int pxip8_pixgraycode(Jpxabortfunc abort, Jpximage src, Jpximage dst, int invertFlag) throws JpxerrnoException;
  public static native int pxip8_pixbiasedsign(Jpxabortfunc abort, Jpximage src, Jpximage dst, int invertFlag) throws JpxerrnoException;
  public static native int pxip8_pixreverse(Jpxabortfunc abort, Jpximage src, Jpximage dst, int invertFlag) throws JpxerrnoException;
  
  /**
   * The three logic routines take an int mask; pxip8_pixneg takes none.
   */
  public static native int pxip8_pixand(Jpxabortfunc abort, Jpximage src, Jpximage dst, int iMask) throws JpxerrnoException;
  public static native int pxip8_pixor(Jpxabortfunc abort, Jpximage src, Jpximage dst, int iMask) throws JpxerrnoException;
  public static native int pxip8_pixxor(Jpxabortfunc abort, Jpximage src, Jpximage dst, int iMask) throws JpxerrnoException;
  public static native int pxip8_pixneg(Jpxabortfunc abort, Jpximage src, Jpximage dst) throws JpxerrnoException;
  
  /**
   * pxip8_pixadd and pxip8_pixscale take integer amounts, while the pxipf_ versions further down
   * take doubles with the same trailing hueStretch.
   */
  public static native int pxip8_pixadd(Jpxabortfunc abort, Jpximage src, Jpximage dst, int iShift, int hueStretch) throws JpxerrnoException;
  public static native int pxip8_pixscale(Jpxabortfunc abort, Jpximage src, Jpximage dst, int iScale, int hueStretch) throws JpxerrnoException;
  /**
   * pxip8_pixthreshold2 repeats pxip8_pixthreshold's parameters and adds one more int, zeroLevel.
   */
  public static native int pxip8_pixthreshold(Jpxabortfunc abort, Jpximage src, Jpximage dst, int iLow, int iHigh, int hueMask) throws JpxerrnoException;
  public static native int pxip8_pixthreshold2(Jpxabortfunc abort, Jpximage src, Jpximage dst, int iLow, int iHigh, int hueMask, int zeroLevel) throws JpxerrnoException;
  
  public static native int pxip8_pixcontrast(Jpxabortfunc abort, Jpximage src, Jpximage dst, int iLow, int iHigh) throws JpxerrnoException;
  /**
   * The pxipf_ prefix marks double-valued parameters where the pxip8_ form of the same routine
   * takes ints, as with these contrast limits.
   */
  public static native int pxipf_pixcontrast(Jpxabortfunc abort, Jpximage src, Jpximage dst, double fLow, double fHigh) throws JpxerrnoException;
  public static native int pxip8_pixcontrastpivot(Jpxabortfunc abort, Jpximage src, Jpximage dst, int pivot, double fGain) throws JpxerrnoException;
  
  /**
   * Takes four parallel int arrays plus numThreshold, which is passed on its own rather than
   * derived from any array length.
   */
  public static native int pxip8_pixthreshold3(Jpxabortfunc abort, Jpximage src, Jpximage dst, int iLow[], int iHigh[], int iDst[], int maskArray[], int numThreshold) throws JpxerrnoException;
  public static native int pxip8_pixgamma(Jpxabortfunc abort, Jpximage src, Jpximage dst, double fGamma) throws JpxerrnoException;

  public static native int pxipf_pixadd(Jpxabortfunc abort, Jpximage src, Jpximage dst, double fValue, int hueStretch) throws JpxerrnoException;
  public static native int pxipf_pixscale(Jpxabortfunc abort, Jpximage src, Jpximage dst, double fScale, int hueStretch) throws JpxerrnoException;
  
  public static native int pxip8_pixmsb(Jpxabortfunc abort, Jpximage src, Jpximage dst) throws JpxerrnoException;
  
  /**
   * The minimum, maximum and average routines share one signature, and pxip8_pixiecopy adds two
   * offsets.
   */
  public static native int pxip8_pixiemin(Jpxabortfunc abort, Jpximage src, Jpximage dst) throws JpxerrnoException;
  public static native int pxip8_pixiemax(Jpxabortfunc abort, Jpximage src, Jpximage dst) throws JpxerrnoException;
  public static native int pxip8_pixieave(Jpxabortfunc abort, Jpximage src, Jpximage dst) throws JpxerrnoException;
  public static native int pxip8_pixiecopy(Jpxabortfunc abort, Jpximage src, Jpximage dst, int topOffsetFg, int leftOffsetFg) throws JpxerrnoException;
  
  public static native int pxip8_halftsum(Jpxabortfunc abort, Jpximage src, Jpximage dst) throws JpxerrnoException;

  public static native int pxip8_halftonedot(Jpxabortfunc abort, Jpximage src, Jpximage dst, int hueMask) throws JpxerrnoException;
  public static native int pxip8_dither(Jpxabortfunc abort, Jpximage src, Jpximage dst, int hueMask) throws JpxerrnoException;

  /**
   * Takes dst before src, the reverse of its neighbours, so positional arguments must follow this
   * order. It also declares no JpxerrnoException.
   */
  public static native int pxip8_noiseadd(Jpxabortfunc abort, Jpximage dst, Jpximage src, int hNum, int rSeed, double fMean, double fStdDev, double minVal, double maxVal);

  /**
   * pxip8_3x3lowpass takes a shift, while pxip8_3x3lowpassf takes nothing beyond the two images.
   */
  public static native int pxip8_3x3lowpass(Jpxabortfunc abort, Jpximage src, Jpximage dst, int shift) throws JpxerrnoException;
  public static native int pxip8_3x3lowpassf(Jpxabortfunc abort, Jpximage src, Jpximage dst) throws JpxerrnoException;
  public static native int pxip8_3x3sharpenl(Jpxabortfunc abort, Jpximage src, Jpximage dst) throws JpxerrnoException;
  public static native int pxip8_3x3lowpassmear(Jpxabortfunc abort, Jpximage src, Jpximage dst, int mask) throws JpxerrnoException;
  /**
   * Here workLum is an int, while pxip8_rossalt below takes a Jpximage under the same name.
   */
  public static native int pxip8_3x3lowpasssalt(Jpxabortfunc abort, Jpximage src, Jpximage dst, int workLum, int mask) throws JpxerrnoException;

  public static native int pxip8_rossalt(Jpxabortfunc abort, Jpximage src, Jpximage dst, Jpximage background, Jpximage workLum, int mask, int threshold) throws JpxerrnoException;

  /**
   * The three median routines share one signature with no extra parameters.
   */
  public static native int pxip8_3x3median(Jpxabortfunc abort, Jpximage src, Jpximage dst) throws JpxerrnoException;
  public static native int pxip8_3x3medianw(Jpxabortfunc abort, Jpximage src, Jpximage dst) throws JpxerrnoException;
  public static native int pxip8_3x3binmedian(Jpxabortfunc abort, Jpximage src, Jpximage dst) throws JpxerrnoException;

  public static native int pxip8_blend(Jpxabortfunc abort, Jpximage src, Jpximage dst, int shift) throws JpxerrnoException;
  
  public static native int pxip8_3x3ranklow(Jpxabortfunc abort, Jpximage src, Jpximage dst) throws JpxerrnoException;
  public static native int pxip8_3x3rankhigh(Jpxabortfunc abort, Jpximage src, Jpximage dst) throws JpxerrnoException;
  /**
   * The 3x3 and 2x2 edge routines each add exactly one int after dst: startDirection, shift, mode
   * or lumThreshold.
   */
  public static native int pxip8_3x3kirsch(Jpxabortfunc abort, Jpximage src, Jpximage dst, int startDirection) throws JpxerrnoException;
  public static native int pxip8_2x2roberts(Jpxabortfunc abort, Jpximage src, Jpximage dst, int shift) throws JpxerrnoException;
  public static native int pxip8_3x3sobel(Jpxabortfunc abort, Jpximage src, Jpximage dst, int mode) throws JpxerrnoException;
  public static native int pxip8_3x3sobela(Jpxabortfunc abort, Jpximage src, Jpximage dst, int lumThreshold) throws JpxerrnoException;
  
  /**
   * size is passed beside the int kernel array rather than taken from its length. It is followed
   * by a right-shift factor, a threshold and a hue mask.
   */
  public static native int pxip8_NxNconvolve(Jpxabortfunc abort, Jpximage src, Jpximage dst, int size, int pKernel[], int rightShiftFactor, int threshold, int hueMask) throws JpxerrnoException;
  
  /**
   * The interlace and cross-lace routines come in paired to and from forms sharing one parameter
   * list, such as linetofield and fieldtoline.
   */
  public static native int pxip8_ilacelinetofield(Jpxabortfunc abort, Jpximage src, Jpximage dst) throws JpxerrnoException;
  public static native int pxip8_ilacefieldtoline(Jpxabortfunc abort, Jpximage src, Jpximage dst) throws JpxerrnoException;
  
  public static native int pxip8_ilacepairave(Jpxabortfunc abort, Jpximage src, Jpximage dst) throws JpxerrnoException;
  /**
   * Takes two coordinates and two further ints after dst, the most parameters of the interlace
   * group.
   */
  public static native int pxip8_ilacemodsingular(Jpxabortfunc abort, Jpximage src, Jpximage dst, int x, int y, int modVal, int remVal) throws JpxerrnoException;
  public static native int pxip8_ilacepairswap(Jpxabortfunc abort, Jpximage src, Jpximage dst, int shift) throws JpxerrnoException;
  public static native int pxip8_ilacepairdup(Jpxabortfunc abort, Jpximage src, Jpximage dst, int shift) throws JpxerrnoException;

  public static native int pxip8_ilacelineshift(Jpxabortfunc abort, Jpximage src, Jpximage dst, int lineOffset, int frequency) throws JpxerrnoException;
  
  public static native int pxip8_ilacelinetoNfield(Jpxabortfunc abort, Jpximage src, Jpximage dst, int lineOffset) throws JpxerrnoException;
  public static native int pxip8_ilaceNfieldtoline(Jpxabortfunc abort, Jpximage src, Jpximage dst, int lineOffset) throws JpxerrnoException;
  
  public static native int pxip8_xlaceshuffle(Jpxabortfunc abort, Jpximage src, Jpximage dst, int shuffleOffset) throws JpxerrnoException;
  public static native int pxip8_xlaceunshuffle(Jpxabortfunc abort, Jpximage src, Jpximage dst, int unshuffleOffset) throws JpxerrnoException;
  
  public static native int pxip8_xlacecolumntohalves(Jpxabortfunc abort, Jpximage src, Jpximage dst, int lineOffset) throws JpxerrnoException;
  public static native int pxip8_xlacehalvestocolumn(Jpxabortfunc abort, Jpximage src, Jpximage dst, int lineOffset) throws JpxerrnoException;

  /**
   * The N-section pair adds numSections to the lineOffset taken by the halves pair above.
   */
  public static native int pxip8_xlacecolumntoNsection(Jpxabortfunc abort, Jpximage src, Jpximage dst, int lineOffset, int numSections) throws JpxerrnoException;
  public static native int pxip8_xlaceNsectiontocolumn(Jpxabortfunc abort, Jpximage src, Jpximage dst, int lineOffset, int numSections) throws JpxerrnoException;
  
  
  /* set functions */
  
  public static native int pxip8_pixset(Jpxabortfunc abort, Jpximage src, int iValue) throws JpxerrnoException;
  /**
   * pxip8_pixset3 takes an int array of values, while pxipf_pixset3 takes a double array.
   */
  public static native int pxip8_pixset3(Jpxabortfunc abort, Jpximage src, int setRGB[]) throws JpxerrnoException;
  public static native int pxipf_pixset3(Jpxabortfunc abort, Jpximage src, double fSetARGB[]) throws JpxerrnoException;

  /**
   * Takes two int arrays after the limits, with no separate count for either.
   */
  public static native int pxip8_pixcontrastperc(Jpxabortfunc abort, Jpximage src, Jpximage dst, int iLow, int iHigh, int thresholdArray[], int argvArray[]) throws JpxerrnoException;

  /**
   * The t-prefixed set forms take numImages and an array of images but still a single value or
   * value array.
   */
  public static native int pxip8t_pixset(int numImages, Jpxabortfunc abort, Jpximage src[], int iValue) throws JpxerrnoException;
  public static native int pxip8t_pixset3(int numImages, Jpxabortfunc abort, Jpximage src[], int setRGB[]) throws JpxerrnoException;
  public static native int pxipft_pixset3(int numImages, Jpxabortfunc abort, Jpximage src[], double fSetARGB[]) throws JpxerrnoException;

  
  /* copy functions */
  
  public static native int pxip8_copy(Jpxabortfunc abort, Jpximage src, Jpximage dst) throws JpxerrnoException;
  /**
   * Like pxip8_copy, takes only the two images; pxip8_copyreverse adds an int flags.
   */
  public static native int pxip8_copyexchange(Jpxabortfunc abort, Jpximage src, Jpximage dst) throws JpxerrnoException;
  public static native int pxip8_copyreverse(Jpxabortfunc abort, Jpximage src, Jpximage dst, int flags) throws JpxerrnoException;
  public static native int pxip8_copyshift(Jpxabortfunc abort, Jpximage src, Jpximage dst, int shiftX, int shiftY) throws JpxerrnoException;
  /**
   * Takes foreground and background offsets for both axes; pxip8_copycolorconvert below has the
   * identical list.
   */
  public static native int pxip8_copyconvert(Jpxabortfunc abort, Jpximage src, Jpximage dst, int leftOffsetFg, int topOffsetFg, int leftOffsetBg, int topOffsetBg) throws JpxerrnoException;
  public static native int pxip8_copyslice(Jpxabortfunc abort, Jpximage src, Jpximage dst, int convertToColor, int strideOverride) throws JpxerrnoException;
  public static native int pxip8_copycolorconvert(Jpxabortfunc abort, Jpximage src, Jpximage dst, int leftOffsetFg, int topOffsetFg, int leftOffsetBg, int topOffsetBg) throws JpxerrnoException;
  
  /**
   * Takes a tileCount int after the two images.
   */
  public static native int pxip8_copytile(Jpxabortfunc abort, Jpximage src, Jpximage dst, int tileCount) throws JpxerrnoException;
  
  /**
   * The t-prefixed copy forms take arrays for both src and dst, unlike the t-prefixed display
   * forms, which keep a single dst.
   */
  public static native int pxip8t_copy(int numImages, Jpxabortfunc abort, Jpximage src[], Jpximage dst[]) throws JpxerrnoException;
  public static native int pxip8t_copyexchange(int numImages, Jpxabortfunc abort, Jpximage src[], Jpximage dst[]) throws JpxerrnoException;
  public static native int pxip8t_copyconvert(int numImages, Jpxabortfunc abort, Jpximage src[], Jpximage dst[], int leftOffsetFg, int topOffsetFg, int leftOffsetBg, int topOffsetBg) throws JpxerrnoException;
  public static native int pxip8t_copyslice(int numImages, Jpxabortfunc abort, Jpximage src[], Jpximage dst[], int convertToColor, int strideOverride) throws JpxerrnoException;
  public static native int pxip8t_copyshift(int numImages, Jpxabortfunc abort, Jpximage src[], Jpximage dst[], int shiftX, int shiftY) throws JpxerrnoException;
  public static native int pxip8t_copycolorconvert(int numImages, Jpxabortfunc abort, Jpximage src[], Jpximage dst[], int leftOffsetFg, int topOffsetFg, int leftOffsetBg, int topOffsetBg) throws JpxerrnoException;
  public static native int pxip8t_copyreverse(int numImages, Jpxabortfunc abort, Jpximage src[], Jpximage dst[], int flag) throws JpxerrnoException;
  
  public static native int pxip8t_copytile(int numImages, Jpxabortfunc abort, Jpximage src[], Jpximage dst[], int tileCount) throws JpxerrnoException;
  
  
  /* multiple-image point functions */

  public static native int pxip8_pairadd(Jpxabortfunc abort, Jpximage src1, Jpximage src2, Jpximage dst, int flag) throws JpxerrnoException;
  /**
   * pxip8_pairadd and pxip8_pairsub take a trailing int flag; pxip8_pairave and the logic and
   * min/max pair routines take none.
   */
  public static native int pxip8_pairsub(Jpxabortfunc abort, Jpximage src1, Jpximage src2, Jpximage dst, int flag) throws JpxerrnoException;
  public static native int pxip8_pairave(Jpxabortfunc abort, Jpximage src1, Jpximage src2, Jpximage dst) throws JpxerrnoException;
  
  public static native int pxip8_pairxor(Jpxabortfunc abort, Jpximage src1, Jpximage src2, Jpximage dst) throws JpxerrnoException;
  public static native int pxip8_pairand(Jpxabortfunc abort, Jpximage src1, Jpximage src2, Jpximage dst) throws JpxerrnoException;
  public static native int pxip8_pairor(Jpxabortfunc abort, Jpximage src1, Jpximage src2, Jpximage dst) throws JpxerrnoException;
  
  public static native int pxip8_pairmin(Jpxabortfunc abort, Jpximage src1, Jpximage src2, Jpximage dst) throws JpxerrnoException;

  public static native int pxip8_pairmax(Jpxabortfunc abort, Jpximage src1, Jpximage src2, Jpximage dst) throws JpxerrnoException;
  
  /**
   * Adds a shiftX to the two sources and destination; pxip8_pairinsert takes none.
   */
  public static native int pxip8_pairinsdiff(Jpxabortfunc abort, Jpximage src1, Jpximage src2, Jpximage dst, int shiftX) throws JpxerrnoException;
  public static native int pxip8_pairinsert(Jpxabortfunc abort, Jpximage src1, Jpximage src2, Jpximage dst) throws JpxerrnoException;

  /**
   * The pxip8_ product, ratio and overlay routines take an int clip array, and their pxipf_
   * counterparts below take a double clip array.
   */
  public static native int pxip8_pairprod(Jpxabortfunc abort, Jpximage src1, Jpximage src2, Jpximage dst, int P1, int iClip[]) throws JpxerrnoException;
  public static native int pxip8_pairratio(Jpxabortfunc abort, Jpximage src1, Jpximage src2, Jpximage dst, int P1, int iClip[]) throws JpxerrnoException;
  public static native int pxip8_pairoverlay(Jpxabortfunc abort, Jpximage src1, Jpximage src2, Jpximage dst, int P1, int iClip[]) throws JpxerrnoException;
  
  public static native int pxipf_pairprod(Jpxabortfunc abort, Jpximage src1, Jpximage src2, Jpximage dst, int P1, double fClip[]) throws JpxerrnoException;
  public static native int pxipf_pairratio(Jpxabortfunc abort, Jpximage src1, Jpximage src2, Jpximage dst, int P1, double fClip[]) throws JpxerrnoException;
  public static native int pxipf_pairoverlay(Jpxabortfunc abort, Jpximage src1, Jpximage src2, Jpximage dst, int P1, double fClip[]) throws JpxerrnoException;
  
  /**
   * Takes three source images, where the other pair routines take two.
   */
  public static native int pxip8_pairblend(Jpxabortfunc abort, Jpximage src1, Jpximage src2, Jpximage src3, Jpximage dst, int shift) throws JpxerrnoException;
  
  public static native int pxip8_tripletandmaskor(Jpxabortfunc abort, Jpximage src1, Jpximage src2, Jpximage src3, Jpximage dst, int hueMask) throws JpxerrnoException;
  
  /**
   * Takes two int intensities after the three sources and destination.
   */
  public static native int pxip8_tripletnormalize(Jpxabortfunc abort, Jpximage src1, Jpximage src2, Jpximage src3, Jpximage dst, int narrowIntensity, int wideIntensity) throws JpxerrnoException;
  public static native int pxip8_contrastmatch(Jpxabortfunc abort, Jpximage source, Jpximage matchComponent, Jpximage dst) throws JpxerrnoException;
  
  /**
   * pxip8_spatialquantize and pxip8_normalizeintensity share an identical parameter list.
   */
  public static native int pxip8_spatialquantize(Jpxabortfunc abort, Jpximage src, Jpximage dst, int numHSorts, int numVSorts, int numLevels) throws JpxerrnoException;
  public static native int pxip8_normalizeintensity(Jpxabortfunc abort, Jpximage src, Jpximage dst, int numHSorts, int numVSorts, int numLevels) throws JpxerrnoException;
  
  public static native int pxip8t_spatialquantize(int numImages, Jpxabortfunc abort, Jpximage srcArray[], Jpximage dstArray[], int numHSorts, int numVSorts, int numLevels) throws JpxerrnoException;
  
  
  /* neighborhood functions */
  
  public static native int pxip8_3x3ksrthin(Jpxabortfunc abort, Jpximage src, Jpximage dst, int flag) throws JpxerrnoException;
  /**
   * Has the same signature as pxip8_3x3ksrthin above, with one int flag after dst.
   */
  public static native int pxip8_3x3life(Jpxabortfunc abort, Jpximage src, Jpximage dst, int flag) throws JpxerrnoException;

  /**
   * Takes four ints after dst, including matteVal and strictLessThan.
   */
  public static native int pxip8_NxNdynthreshold(Jpxabortfunc abort, Jpximage src, Jpximage dst, int matteVal, int strictLessThan, int threshold, int darkOnLightFlag) throws JpxerrnoException;
  public static native int pxip8_NxNcontrastinvert(Jpxabortfunc abort, Jpximage src, Jpximage dst, int interLaceLine) throws JpxerrnoException;
  
  /**
   * The kernel is a float array while fScale and threshold are doubles. The kernel's length is not
   * passed separately.
   */
  public static native int pxip8_NxNconvolvef(Jpxabortfunc abort, Jpximage src, Jpximage dst, int interLaceLine, float kernel[], double fScale, double threshold, int floorOrCeil) throws JpxerrnoException;

  
  /* geometrical functions */

  public static native int pxip8_copyinterpolate(Jpxabortfunc abort, Jpximage src, Jpximage dst, double fZoomX, double fZoomY, int ubitsXY) throws JpxerrnoException;
  /**
   * Takes integer foreground offsets, while pxip8_copyinterpolate above takes double zoom factors.
   */
  public static native int pxip8_copyinterpbilinear(Jpxabortfunc abort, Jpximage src, Jpximage dst, int leftOffsetFg, int topOffsetFg) throws JpxerrnoException;
  public static native int pxip8t_copyinterpbilinear(int numImages, Jpxabortfunc abort, Jpximage src[], Jpximage dst[], int leftOffsetFg, int topOffsetFg) throws JpxerrnoException;
  
  /**
   * The left-right and up-down skew routines share one parameter list, as do their t-prefixed
   * forms below.
   */
  public static native int pxip8_copyskewlr(Jpxabortfunc abort, Jpximage src, Jpximage dst, int xShiftUbits16, int yShiftUbits16, int fgEdge) throws JpxerrnoException;
  public static native int pxip8_copyskewud(Jpxabortfunc abort, Jpximage src, Jpximage dst, int xShiftUbits16, int yShiftUbits16, int fgEdge) throws JpxerrnoException;
  
  public static native int pxip8t_copyskewlr(int numImages, Jpxabortfunc abort, Jpximage src[], Jpximage dst[], int xShiftUbits16, int yShiftUbits16, int fgEdge) throws JpxerrnoException;
  public static native int pxip8t_copyskewud(int numImages, Jpxabortfunc abort, Jpximage src[], Jpximage dst[], int xShiftUbits16, int yShiftUbits16, int fgEdge) throws JpxerrnoException;
  
  /**
   * Takes four int bounds after dst; the t-prefixed form below adds numImages and arrays.
   */
  public static native int pxip8_copyreplicate(Jpxabortfunc abort, Jpximage src, Jpximage dst, int rowStart, int colStart, int rowEnd, int colEnd) throws JpxerrnoException;
  public static native int pxip8t_copyreplicate(int numImages, Jpxabortfunc abort, Jpximage src[], Jpximage dst[], int rowStart, int colStart, int rowEnd, int colEnd) throws JpxerrnoException;

  /**
   * Takes an int Jpxy origin and an interpolation choice. pxip8_geotranrotate2 switches the origin
   * to Jpxyd and adds zoom factors and foreground offsets.
   */
  public static native int pxip8_geotranrotate(Jpxabortfunc abort, Jpximage src, Jpximage dst, double angle, double centerX, double centerY, Jpxy origin, int interpolation) throws JpxerrnoException;
  public static native int pxip8_geotranrotate2(Jpxabortfunc abort, Jpximage src, Jpximage dst, double angle, double centerX, double centerY, Jpxyd origin, double fZoomX, double fZoomY, int leftOffsetFg, int topOffsetFg, int interpolation) throws JpxerrnoException;
  /**
   * The first warp takes Jpxy point arrays, and pxip8_geotranwarp2 takes Jpxyd arrays plus order
   * and flags. numPoints is passed apart from both arrays in each case.
   */
  public static native int pxip8_geotranwarp(Jpxabortfunc abort, Jpximage src, Jpximage dst, int numPoints, Jpxy srcPoints[], Jpxy dstPoints[], int interpolation) throws JpxerrnoException;
  public static native int pxip8_geotranwarp2(Jpxabortfunc abort, Jpximage src, Jpximage dst, int numPoints, Jpxyd srcPoints[], Jpxyd dstPoints[], int order, int interpolation, int flags) throws JpxerrnoException;

  /**
   * Takes a double coefficients array whose length is not passed, a scale, a Jpxyd center, an
   * interpolation choice and a double fill value.
   */
  public static native int pxip8_geotranpincushion(Jpxabortfunc abort, Jpximage src, Jpximage dst, int mode, double coefficients[], double scale, Jpxyd center, int interpolation, double fValue) throws JpxerrnoException;

  /**
   * The t-prefixed rotation follows pxip8_geotranrotate2's list rather than pxip8_geotranrotate's.
   */
  public static native int pxip8t_geotranrotate(int numImages, Jpxabortfunc abort, Jpximage src[], Jpximage dst[], double angle, double centerX, double centerY, Jpxyd origin, double fZoomX, double fZoomY, int leftOffsetFg, int topOffsetFg, int interpolation) throws JpxerrnoException;

  
  /* Fourier functions */
  
  public static native int pxip8_fftsizes(Jpximage src, Jpxy numCoordinate, int outSizes[]) throws JpxerrnoException;
  
  /**
   * pxip8_fft takes only the two images, and pxip8_ffti adds an int fftOnly.
   */
  public static native int pxip8_fft(Jpxabortfunc abort, Jpximage src, Jpximage dst) throws JpxerrnoException;
  public static native int pxip8_ffti(Jpxabortfunc abort, Jpximage src, Jpximage dst, int fftOnly) throws JpxerrnoException;
  public static native int pxip8_fftlogmag(Jpxabortfunc abort, Jpximage src, Jpximage dst) throws JpxerrnoException;
  public static native int pxip8_fftlmagscale(Jpxabortfunc abort, Jpximage src, Jpximage dst) throws JpxerrnoException;
  /**
   * Adds an int and a double cut value after the two images.
   */
  public static native int pxip8_fftfilterz(Jpxabortfunc abort, Jpximage src, Jpximage dst, int error, double fPtCut) throws JpxerrnoException;

  /**
   * Takes the three-dimensional destination before the two-dimensional source.
   */
  public static native int pxip8_timefreqanalysis(Jpxabortfunc abort, Jpximage3 dst3d, Jpximage src2d, int direction) throws JpxerrnoException;
  /**
   * Like pxip8_fftsizes, takes no abort callback.
   */
  public static native int pxip8_fftcimage(Jpximage src, Jpximage dst, Jpxy size) throws JpxerrnoException;

  
  /* 3-D tile functions */
  
  public static native int pxip8_seqtile(Jpxabortfunc abort, Jpximage3 src3d, Jpximage dst2d, int operator, Jpxy destLoc, Jpxy destCop, int interpolation[], int colors[], double scale, int wp1weight, int wp2weight) throws JpxerrnoException;
  /**
   * Takes foreground and background mouse positions, a scale, two operations, a click count and a
   * destination rectangle.
   */
  public static native int pxip8_seqtilecoord(Jpxabortfunc abort, Jpximage3 frameSeq, Jpximage dst, Jpxy mousePosFg, Jpxy mousePosBg, double scale, int operationFg, int operationBg, int mouseClicks, Jpxywindow dstRect) throws JpxerrnoException;
  
  
  /* histogram functions */
  
  public static native int pxip8_histfit(Jpxabortfunc abort, Jpximage src, Jpximage histEqImage, JpxiplPxip8histab inputHistTab, int trialOnly) throws JpxerrnoException;
  /**
   * The histogram results go to a JpxiplPxip8histab object here, and to caller-supplied int arrays
   * in pxip8_histab2 and the forms below.
   */
  public static native int pxip8_histab(Jpxabortfunc abort, Jpximage src, JpxiplPxip8histab outputHistTab) throws JpxerrnoException;
  /**
   * Takes an int array with a maxVal beside it rather than a length.
   */
  public static native int pxip8_histab2(Jpxabortfunc abort, Jpximage src, int outputHistTabPtr[], int maxVal) throws JpxerrnoException;
  public static native int pxip8_histab3(Jpxabortfunc abort, Jpximage src, int buf[], int levelAlgo, int opFunc) throws JpxerrnoException;
  /**
   * Takes two source images and a single int result array.
   */
  public static native int pxip8_histabpair(Jpxabortfunc abort, Jpximage src1, Jpximage src2, int dst[], int nLinearLevels, int opFunc) throws JpxerrnoException;

  /**
   * The t-prefixed histogram forms take numImages and image arrays but still one result array.
   */
  public static native int pxip8t_histab3(int numImages, Jpxabortfunc abort, Jpximage src[], int dst[], int levelAlgo, int opFunc) throws JpxerrnoException;
  public static native int pxip8t_histabpair(int numImages, Jpxabortfunc abort, Jpximage src1[], Jpximage src2[], int dst[], int nLinearLevels, int opFunc) throws JpxerrnoException;

  
  /* drawing functions */
  
  public static native int pxip8_drawarrow(Jpxabortfunc abort, Jpximage src, Jpxy arrowPt, double arrowLen, double arrowRad, double arrowAngle, int chainMode, double laIn, double laOut, int overLaySeq, double am, double asize, int angRes, int leftOffsetFg, int topOffsetFg, int lutTable[], Jpximage overLay, int lpe[]) throws JpxerrnoException;
  /**
   * Every drawing routine here ends with the same three arguments: an int lutTable array, a
   * Jpximage overLay and an int lpe array.
   */
  public static native int pxip8_drawellipse(Jpxabortfunc abort, Jpximage src, Jpxy smSmQtrQtr, int leftOffsetFg, int topOffsetFg, double angle, int detent, int axisLength, int maxSegLen, int lutTable[], Jpximage overLay, int lpe[]) throws JpxerrnoException;
  public static native int pxip8_drawellipsesect(Jpxabortfunc abort, Jpximage src, Jpxy center, int radiusX, int radiusY, double angle, double startAngle, double endAngle, int detent, int axisLength, int maxSegLen, int lutTable[], Jpximage overLay, int lpe[]) throws JpxerrnoException;
  /**
   * Takes start and end points, detent, axisLength and maxSegLen before the shared trailing three
   * arguments.
   */
  public static native int pxip8_drawline(Jpxabortfunc abort, Jpximage src, Jpxy start, Jpxy end, int detent, int axisLength, int maxSegLen, int lutTable[], Jpximage overLay, int lpe[]) throws JpxerrnoException;
  public static native int pxip8_drawbox(Jpxabortfunc abort, Jpximage src, Jpxywindow topLeftBotRight, int leftOffsetFg, int topOffsetFg, int detent, int lutTable[], Jpximage overLay, int lpe[]) throws JpxerrnoException;
  /**
   * Takes a stepCount and a Jpxy array of points whose length is not passed separately.
   */
  public static native int pxip8_drawbezier(Jpxabortfunc abort, Jpximage src, int stepCount, Jpxy pArray[], int leftOffsetFg, int topOffsetFg, int detent, int lutTable[], Jpximage overLay, int lpe[]) throws JpxerrnoException;
  /**
   * Adds a center, a pincushion coefficient and a mode to the box's corner window.
   */
  public static native int pxip8_drawpincushionbox(Jpxabortfunc abort, Jpximage src, Jpxywindow topLeftBotRight, Jpxy center, double pincushionCoeff, int detent, int axisLength, int maxSegLen, int mode, int lutTable[], Jpximage overLay, int lpe[]) throws JpxerrnoException;
  
  
  /* morphological functions */
  
  public static native int pxip8_morperode(Jpxabortfunc abort, Jpximage src, Jpximage dst, byte mode[], int left, int top, int detent, int counts[]) throws JpxerrnoException;
  /**
   * All six routines from erode to binmaxisthin share one signature: the two images, a byte mode
   * array typed like the PXIP8MORP constants, left, top, detent and an int counts array.
   */
  public static native int pxip8_morpdilate(Jpxabortfunc abort, Jpximage src, Jpximage dst, byte mode[], int left, int top, int detent, int counts[]) throws JpxerrnoException;
  public static native int pxip8_morpopen(Jpxabortfunc abort, Jpximage src, Jpximage dst, byte mode[], int left, int top, int detent, int counts[]) throws JpxerrnoException;
  public static native int pxip8_morpclose(Jpxabortfunc abort, Jpximage src, Jpximage dst, byte mode[], int left, int top, int detent, int counts[]) throws JpxerrnoException;
  public static native int pxip8_morphitmiss(Jpxabortfunc abort, Jpximage src, Jpximage dst, byte mode[], int left, int top, int detent, int counts[]) throws JpxerrnoException;
  public static native int pxip8_binmaxisthin(Jpxabortfunc abort, Jpximage src, Jpximage dst, byte mode[], int left, int top, int detent, int counts[]) throws JpxerrnoException;
  
  /**
   * The 3x3 erode and dilate forms drop the byte array and take only a threshold.
   */
  public static native int pxip8_morperode3x3(Jpxabortfunc abort, Jpximage src, Jpximage dst, int threshold) throws JpxerrnoException;
  public static native int pxip8_morpdilate3x3(Jpxabortfunc abort, Jpximage src, Jpximage dst, int threshold) throws JpxerrnoException;
  
  
  /* normalization functions */
  
  public static native int pxip8_normalizemeanline(Jpxabortfunc abort, Jpximage src, Jpximage dst, int nLines, int signExtVariant, int maxVarLine) throws JpxerrnoException;
  /**
   * Mirrors pxip8_normalizemeanline with three ints after dst.
   */
  public static native int pxip8_normalizemeancolumn(Jpxabortfunc abort, Jpximage src, Jpximage dst, int nPixels, int signVarOption, int maxVarianceDesired) throws JpxerrnoException;
  
  /**
   * The bin form takes int result arrays, while pxip8_masscenter and pxip8_masscenterpow take
   * double arrays.
   */
  public static native int pxip8_masscenterbin(Jpxabortfunc abort, Jpximage src, int mx[], int my[], int mMass[]) throws JpxerrnoException;

  public static native int pxip8_masscenter(Jpxabortfunc abort, Jpximage src, double mx[], double my[], double mMass[]) throws JpxerrnoException;
  
  /**
   * Adds a double exponent and an int mask to the double result arrays.
   */
  public static native int pxip8_masscenterpow(Jpxabortfunc abort, Jpximage src, double mx[], double my[], double mMass[], double exp, int ubits32Mask) throws JpxerrnoException;

  /**
   * The t-prefixed mass-center forms add numImages and an image array but keep single result
   * arrays.
   */
  public static native int pxip8t_masscenter(int numImages, Jpxabortfunc abort, Jpximage src[], double mx[], double my[], double mMass[]) throws JpxerrnoException;
  public static native int pxip8t_masscenterbin(int numImages, Jpxabortfunc abort, Jpximage src[], int mx[], int my[], int mMass[]) throws JpxerrnoException;
  public static native int pxip8t_masscenterpow(int numImages, Jpxabortfunc abort, Jpximage src[], double mx[], double my[], double mMass[], double exp, int ubits32Mask) throws JpxerrnoException;
  
  /**
   * The region-based mass-center routines take a Jpximregion and, unlike the image forms, declare
   * no JpxerrnoException.
   */
  public static native int pxirp8_masscenterbin(Jpxabortfunc abort, Jpximregion src, int mx[], int my[], int mMass[], int fgPxV);
  public static native int pxirp8_masscenter(Jpxabortfunc abort, Jpximregion src, double mx[], double my[], double mMass[]);
  public static native int pxirp8_masscenterpow(Jpxabortfunc abort, Jpximregion src, double mx[], double my[], double mMass[], double exp, int ubits32Mask);
  
  
  /* moment functions */
  
  public static native int pxip8_moments(Jpxabortfunc abort, Jpximage src, int ternaryOnlyFlag, Jpxip8moments moments) throws JpxerrnoException;
  /**
   * pxip8_momentsf and pxip8_momentspowf take three ints, two longs and the moments object; the
   * pow form adds one more int at the end.
   */
  public static native int pxip8_momentsf(Jpxabortfunc abort, Jpximage src, int isx, int isy, int mux, long theta, long fooflag, Jpxip8moments moments) throws JpxerrnoException;
  public static native int pxip8_momentspowf(Jpxabortfunc abort, Jpximage src, int isx, int isy, int mux, long theta, long fooflag, Jpxip8moments moments, int fooexp) throws JpxerrnoException;
  
  /**
   * The t-prefixed moment forms insert numImages and an image array in front of the same
   * parameters.
   */
  public static native int pxip8t_moments(int numImages, Jpxabortfunc abort, Jpximage src[], int ternaryOnlyFlag, Jpxip8moments moments) throws JpxerrnoException;
  public static native int pxip8t_momentsf(int numImages, Jpxabortfunc abort, Jpximage src[], int isx, int isy, int mux, long theta, long fooflag, Jpxip8moments moments) throws JpxerrnoException;
  public static native int pxip8t_momentspowf(int numImages, Jpxabortfunc abort, Jpximage src[], int isx, int isy, int mux, long theta, long fooflag, Jpxip8moments moments, int fooexp) throws JpxerrnoException;

  /**
   * The region moment forms take a Jpximregion in place of the Jpximage, with the same remaining
   * parameters.
   */
  public static native int pxirp8_moments(Jpxabortfunc abort, Jpximregion src, int ternaryOnlyFlag, Jpxip8moments moments) throws JpxerrnoException;
  public static native int pxirp8_momentsf(Jpxabortfunc abort, Jpximregion src, int isx, int isy, int mux, long theta, long fooflag, Jpxip8moments moments) throws JpxerrnoException;
  public static native int pxirp8_momentspowf(Jpxabortfunc abort, Jpximregion src, int isx, int isy, int mux, long theta, long fooflag, Jpxip8moments moments, int fooexp) throws JpxerrnoException;
  
  
  /* SMPTE time code decoding functions */
  
  public static native int pxip8_smptevitcdecode(Jpxabortfunc abort, Jpximage fieldOneTimeCodeZone, int leftOffsetFg, int topOffsetFg, Jpxip8smptevitc results) throws JpxerrnoException;


  /**
   * Takes integer zoom factors, where pxip8_copyinterpolate takes doubles plus an extra int.
   */
  public static native int pxip8_copyinterpnearest(Jpxabortfunc abort, Jpximage src, Jpximage dst, int zoomx, int zoomy) throws JpxerrnoException;
  public static native int pxip8t_copyinterpnearest(int numImages, Jpxabortfunc abort, Jpximage src[], Jpximage dst[], int zoomx, int zoomy) throws JpxerrnoException;

  /**
   * Takes three images and a mode, and has no separate destination argument.
   */
  public static native int pxip8_normalizebackground(Jpxabortfunc abort, Jpximage released, Jpximage crossfield, Jpximage background, int mode) throws JpxerrnoException;
  public static native int pxip8_normalizespecklemask2(Jpxabortfunc abort, Jpximage src, Jpximage dst, Jpximage lut, int processTimeDepth, int arcProcess) throws JpxerrnoException;

  /**
   * Takes a short array, while pxip8_signature2 takes an int and a byte array.
   */
  public static native int pxip8_signature(Jpxabortfunc abort, Jpximage src, short signature[]) throws JpxerrnoException;
  public static native int pxip8_signature2(Jpxabortfunc abort, Jpximage src, int coefficient, byte coef[]) throws JpxerrnoException;

  /**
   * Takes source and destination regions instead of images.
   */
  public static native int pxirp8_copy(Jpxabortfunc abort, Jpximregion src, Jpximregion dst) throws JpxerrnoException;
  
  /**
   * Takes a low and a high level and an int counts array.
   */
  public static native int pxip8_pixthresholdcnt(Jpxabortfunc abort, Jpximage src, int lowLevel, int highLevel, int countsArray[]) throws JpxerrnoException;
  /**
   * Takes three int arrays and a count that is passed separately from all of them.
   */
  public static native int pxirp8_paintregion(Jpxabortfunc abort, Jpximregion src, int mode, int values[], int count, int lowValues[], int highValues[], int flags) throws JpxerrnoException;
  /**
   * Ends with lutTable, overLay and an int array, matching the trailing shape of the image drawing
   * routines.
   */
  public static native int pxirp8_drawboundary(Jpxabortfunc abort, Jpximregion src, int leftOffsetFg, int topOffsetFg, int detent, int axisLength, int lutTable[], Jpximage overLay, int overLayValues[]) throws JpxerrnoException;

  
  /* multiframe image processing functions */
  
  public static native int pxip8_averagebufs(Jpxabortfunc abort, Jpximage3 sBitImg, Jpximage dBitImg) throws JpxerrnoException;
  /**
   * Takes a Jpximage3 source, one scratch image and two ints.
   */
  public static native int pxip8_integratebufs(Jpxabortfunc abort, Jpximage3 SBitImg, Jpximage scratch, int stepSize, int maxValLeft) throws JpxerrnoException;
  public static native int pxip8_pixelstatsbufs(Jpxabortfunc abort, Jpximage3 inBackground, Jpximage dst, int tmpDeltaValue, double threshold1, int threshold2) throws JpxerrnoException;
  /**
   * Takes source, destination and scratch images and four ints.
   */
  public static native int pxip8_recursiveaverage2(Jpxabortfunc abort, Jpximage sBitImg, Jpximage dBitImg, Jpximage scratch, int tmpDeltaValue, int stepSize, int maxValLeft, int threshold) throws JpxerrnoException;
  public static native int pxip8_fifoaverage(Jpxabortfunc abort, Jpximage limit, Jpximage sBitImg, Jpximage dBitImg, Jpximage scratch, int stepSize, int maxValLeft) throws JpxerrnoException;
  
  /**
   * Takes three separate source images and three int weight arrays, none with a length passed.
   */
  public static native int pxip8_multispectralaverage(Jpxabortfunc abort, Jpximage sImRed, Jpximage sImGreen, Jpximage sImBlue, Jpximage dst, int redWeights[], int greenWeights[], int blueWeights[], int depth) throws JpxerrnoException;

  
  /* region processing functions */

  public static native int pxirp8_pixand(Jpxabortfunc abort, Jpximregion src, Jpximregion dst, int flag) throws JpxerrnoException;
  /**
   * The region logic routines take a Jpximregion source and destination and one int flag.
   */
  public static native int pxirp8_pixor(Jpxabortfunc abort, Jpximregion src, Jpximregion dst, int flag) throws JpxerrnoException;
  public static native int pxirp8_pixxor(Jpxabortfunc abort, Jpximregion src, Jpximregion dst, int flag) throws JpxerrnoException;
  public static native int pxirp8_pixneg(Jpxabortfunc abort, Jpximregion src, Jpximregion dst) throws JpxerrnoException;

  /**
   * Adds an int before the flag.
   */
  public static native int pxirp8_pixadd(Jpxabortfunc abort, Jpximregion src, Jpximregion dst, int fgPxV, int flag) throws JpxerrnoException;
  public static native int pxirp8_pixscale(Jpxabortfunc abort, Jpximregion src, Jpximregion dst, int fgPxV, int flag) throws JpxerrnoException;

  /**
   * Takes low and high foreground limits before the flag; pxirp8_pixthreshold2 adds one more int.
   */
  public static native int pxirp8_pixthreshold(Jpxabortfunc abort, Jpximregion src, Jpximregion dst, int lowLimitFg, int highLimitFg, int flag) throws JpxerrnoException;
  public static native int pxirp8_pixthreshold2(Jpxabortfunc abort, Jpximregion src, Jpximregion dst, int lowLimitFg, int highLimitFg, int fgPxV, int flag) throws JpxerrnoException;
  public static native int pxirp8_pixcontrast(Jpxabortfunc abort, Jpximregion src, Jpximregion dst, int gain, int iLMax) throws JpxerrnoException;
  
  /**
   * Takes double limits, where pxirp8_pixcontrast takes two ints.
   */
  public static native int pxirpf_pixcontrast(Jpxabortfunc abort, Jpximregion src, Jpximregion dst, double fLow, double fHigh) throws JpxerrnoException;
  
  public static native int pxirp8_pixcontrastpivot(Jpxabortfunc abort, Jpximregion src, Jpximregion dst, int flag, double gain) throws JpxerrnoException;

  /**
   * Takes two int arrays after the limits.
   */
  public static native int pxirp8_pixcontrastperc(Jpxabortfunc abort, Jpximregion src, Jpximregion dst, int lowLimitFg, int highLimitFg, int lowPercent[], int highPercent[]) throws JpxerrnoException;

  public static native int pxirp8_pixshl(Jpxabortfunc abort, Jpximregion src, Jpximregion dst, int flag) throws JpxerrnoException;
  public static native int pxirp8_pixshr(Jpxabortfunc abort, Jpximregion src, Jpximregion dst, int flag) throws JpxerrnoException;
  public static native int pxirp8_pixrotl(Jpxabortfunc abort, Jpximregion src, Jpximregion dst, int flag) throws JpxerrnoException;

  public static native int pxirp8_pixgraycode(Jpxabortfunc abort, Jpximregion src, Jpximregion dst, int flag) throws JpxerrnoException;
  public static native int pxirp8_pixbiasedsign(Jpxabortfunc abort, Jpximregion src, Jpximregion dst, int flag) throws JpxerrnoException;
  public static native int pxirp8_pixreverse(Jpxabortfunc abort, Jpximregion src, Jpximregion dst, int flag) throws JpxerrnoException;
  public static native int pxirp8_pixrotr(Jpxabortfunc abort, Jpximregion src, Jpximregion dst, int flag) throws JpxerrnoException;

  /**
   * The region gamma, add and scale routines take doubles.
   */
  public static native int pxirp8_pixgamma(Jpxabortfunc abort, Jpximregion src, Jpximregion dst, double gamma) throws JpxerrnoException;
  public static native int pxirpf_pixadd(Jpxabortfunc abort, Jpximregion src, Jpximregion dst, double fValue, int flag) throws JpxerrnoException;
  public static native int pxirpf_pixscale(Jpxabortfunc abort, Jpximregion src, Jpximregion dst, double fScale, int flag) throws JpxerrnoException;
  
  /**
   * The region minimum, maximum and average routines share a two-region signature, and
   * pxirp8_pixiecopy adds offsets.
   */
  public static native int pxirp8_pixiemin(Jpxabortfunc abort, Jpximregion src, Jpximregion dst) throws JpxerrnoException;
  public static native int pxirp8_pixiemax(Jpxabortfunc abort, Jpximregion src, Jpximregion dst) throws JpxerrnoException;
  public static native int pxirp8_pixieave(Jpxabortfunc abort, Jpximregion src, Jpximregion dst) throws JpxerrnoException;
  public static native int pxirp8_pixiecopy(Jpxabortfunc abort, Jpximregion src, Jpximregion dst, int leftOffsetFg, int topOffsetFg) throws JpxerrnoException;
  
  /**
   * The region set routines take a single int, an int array or a double array of values.
   */
  public static native int pxirp8_pixset(Jpxabortfunc abort, Jpximregion src, int value) throws JpxerrnoException;
  public static native int pxirp8_pixset3(Jpxabortfunc abort, Jpximregion src, int values[]) throws JpxerrnoException;
  public static native int pxirpf_pixset3(Jpxabortfunc abort, Jpximregion src, double values[]) throws JpxerrnoException;
  
  /**
   * Takes low and high limits and an int counts array.
   */
  public static native int pxirp8_pixthresholdcnt(Jpxabortfunc abort, Jpximregion src, int lowLimitFg, int highLimitFg, int counts[]) throws JpxerrnoException;

  
  /* correlation functions */

  public static native int pxip8_correlateprof(Jpxabortfunc abort, Jpximage src, Jpximage pattern, Jpximage dst, int mode, int scale, int flags) throws JpxerrnoException;
  /**
   * maxResults is passed beside the results array rather than taken from its length.
   */
  public static native int pxip8_correlatefind(Jpxabortfunc abort, Jpximage src, Jpximage pattern, int mode, int threshold, int maxResults, int flags, Jpxip8corr results[]) throws JpxerrnoException;

  
  /* calibration functions */

  public static native int pxip_calibxyhv(int mode, int numPoints, Jpxyd xyPoints[], Jpxyd hvPoints[], long handle[]) throws JpxerrnoException;
  /**
   * Returns void and declares no exception, so it reports nothing back. It takes the same long
   * array type that pxip_calibxyhv receives.
   */
  public static native void pxip_calibxyhvdone(long handle[]);
  public static native int pxip_calibzi(int mode, int numPoints, double zValues[], double iValues[], long handle[]) throws JpxerrnoException;
  public static native void pxip_calibzidone(long handle[]);
  /**
   * Returns the mapped double directly and declares no exception.
   */
  public static native double pxip_calibzimap(long handle[], Jpxyd point, double value);
  /**
   * Returns void, so any mapped coordinates can only come back through the Jpxyd arguments.
   */
  public static native void pxip_calibxyhvmap(long handle[], Jpxyd xy, Jpxyd hv);
  public static native void pxip_calibhvxymap(long handle[], Jpxyd hv, Jpxyd xy);
  /**
   * pxip_xxmapxyhvnull has exactly the parameter and return types of pxip_calibxyhvmap, and
   * pxip_xxmapzinull matches pxip_calibzimap.
   */
  public static native void pxip_xxmapxyhvnull(long handle[], Jpxyd xy, Jpxyd hv);
  public static native double pxip_xxmapzinull(long handle[], Jpxyd point, double value);
  /**
   * Takes the handle as a plain long, whereas the calibration routines above take a long array.
   */
  public static native int pximpxipmapi(Jpximage src, Jpximage dst, int mode, long handle, int flags) throws JpxerrnoException;

  
  /* histogram statistics functions */

  public static native int pxip8_histstat(JpxiplPxip8histab histTab, Jpxip8histstat stats, Jpxip8histperc percentiles);
  /**
   * pxip8_histstatf adds a mode and a long flags argument to pxip8_histstat. None of the four
   * statistics routines declares an exception.
   */
  public static native int pxip8_histstatf(JpxiplPxip8histab histTab, int mode, long flags, Jpxip8histstat stats, Jpxip8histperc percentiles);
  /**
   * The 2 forms take a Jpximage and an int counts array with numCounts, instead of a
   * JpxiplPxip8histab.
   */
  public static native int pxip8_histstat2(Jpximage src, int counts[], int numCounts, Jpxip8histstat stats, Jpxip8histperc percentiles);
  public static native int pxip8_histstat2f(Jpximage src, int counts[], int numCounts, int mode, long flags, Jpxip8histstat stats, Jpxip8histperc percentiles);

  
  /* fitting functions */

  public static native int pxip_fractedges(double values[], int numValues, int start, int end, int mode, int maxEdges, double positions[], double strengths[]) throws JpxerrnoException;
  /**
   * Takes a flat double array with separate width and height. Its position, width and strength
   * results go into three double arrays.
   */
  public static native int pxip_fractlines(double values[], int width, int height, double angle, double lineWidth, double threshold, int mode, int maxLines, int flags, double positions[], double widths[], double strengths[]) throws JpxerrnoException;
  /**
   * The fitting routines take no abort callback, and numPoints is passed apart from the points
   * array.
   */
  public static native int pxip_fitconic(Jpxyd points[], int numPoints, int mode, double coefficients[]) throws JpxerrnoException;
  public static native int pxip_fitellipse(Jpxyd points[], int numPoints, int mode, Jpxyd center[], double parameters[]) throws JpxerrnoException;
  public static native int pxip_fithyperbola(Jpxyd points[], int numPoints, int mode, Jpxyd center[], double parameters[]) throws JpxerrnoException;

  
  /* blob functions */

  public static native int pxip8_bloblist(Jpxabortfunc abort, Jpximage src, Jpxy start, int lowLevel, int highLevel, int mode, Jpxywindow bounds, int minArea, Jpxip8blob blobTemplate, int maxBlobs, Jpxip8blob blobs[], int numBlobs[]) throws JpxerrnoException;
  /**
   * Adds a mask image, a maxArea, flags and two long arguments to the pxip8_bloblist list, and
   * uses Jpxip8blob2 records.
   */
  public static native int pxip8_bloblist2(Jpxabortfunc abort, Jpximage src, Jpximage mask, Jpxy start, int lowLevel, int highLevel, int mode, Jpxywindow bounds, int minArea, int maxArea, int flags, long options, long stats, Jpxip8blob2 blobTemplate, int maxBlobs, Jpxip8blob2 blobs[], int numBlobs[]) throws JpxerrnoException;

  /**
   * blobs is a two-dimensional array, and the routine declares no exception.
   */
  public static native int pxip_particleflow(Jpxabortfunc abort, int numFrames, Jpxip8blob blobs[][], int numBlobs[], int maxBlobs, int tracks[], int maxTracks, int numTracks[], double maxDistance, double maxVelocity, double maxAcceleration, int minLength, int maxGap, int mode, int flags, int options);
  /**
   * Takes separate previous and next Jpxip8blob3 arrays with their counts, and a parameters
   * object.
   */
  public static native int pxip_particleflow2(Jpxabortfunc abort, Jpxip8blob3 prevBlobs[], Jpxip8blob3 nextBlobs[], int numPrev, int numNext, Jpxipparticleflow2 params, int mode);

  
  /* text and icon drawing functions */

  public static native int pxip8_drawicon(Jpximage src, Jpxy position, byte icon[], Jpxy iconSize, Jpxy origin, int detent, int mode, int lutTable[], Jpximage overLay, int lpe[]) throws JpxerrnoException;
  /**
   * pxip8_drawchars3 takes the text as a String, while pxip8_drawchars4 takes a byte array. Both
   * also take an explicit length.
   */
  public static native int pxip8_drawchars3(Jpxabortfunc abort, Jpximage src, Jpxy position, double angle, String text, int length, int fontWidth, int fontHeight, int mode, int detent, int flags, int foreground[], int background[], Jpximage overLay, int lpe[]) throws JpxerrnoException;
  public static native int pxip8_drawchars4(Jpxabortfunc abort, Jpximage src, Jpxy position, double angle, byte text[], int length, int fontWidth, int fontHeight, int mode, int detent, int flags, int foreground[], int background[], Jpximage overLay, int lpe[]) throws JpxerrnoException;
  /**
   * Takes an int keyColor array, a mode and an int values array.
   */
  public static native int pxip8_ckeygraphics(Jpxabortfunc abort, Jpximage src, Jpximage dst, int keyColor[], int mode, int values[]) throws JpxerrnoException;


  /**
   * Takes a region, a step, long flags and a Jpxirpshape object.
   */
  public static native int pxirp_regionshapef(Jpxabortfunc abort, Jpximregion src, int dStep, long flags, Jpxirpshape shape) throws JpxerrnoException;

  /**
   * The region histogram variants mirror the image ones, taking a Jpximregion in place of the
   * Jpximage.
   */
  public static native int pxirp8_histab(Jpxabortfunc abort, Jpximregion src, JpxiplPxip8histab histTab) throws JpxerrnoException;
  public static native int pxirp8_histab2(Jpxabortfunc abort, Jpximregion src, int counts[], int flag) throws JpxerrnoException;
  public static native int pxirp8_histab3(Jpxabortfunc abort, Jpximregion src, int counts[], int flag, int maxValue) throws JpxerrnoException;
  public static native int pxirp8_histabpair(Jpxabortfunc abort, Jpximregion src, Jpximregion src2, int counts[], int flag, int maxValue) throws JpxerrnoException;

  
  /* utility functions */

  public static native int pxip8_pixmaplut(Jpxabortfunc abort, Jpximage src, Jpximage dst, Jpximage reg) throws JpxerrnoException;
  
  /**
   * Returns a Jpximregion object rather than an int status.
   */
  public static native Jpximregion pxirp8_connectregionv(Jpxabortfunc abort, Jpximage src, Jpxy mousePos, int mode, int WIDTH, int HEIGHT) throws JpxerrnoException;
  public static native int pxirp_regionexport(Jpxabortfunc abort, Jpximregion src, String pfilename, String pheader) throws JpxerrnoException;
  /**
   * Like pxirp8_connectregionv, returns a Jpximregion; pxirp_regionexport returns an int.
   */
  public static native Jpximregion pxirp_regionimport(Jpxabortfunc abort, String pfilename, String pheader) throws JpxerrnoException;
  
  public static native int pxip8_findpixelv(Jpxabortfunc abort, Jpximage src, Jpxy mousePos, int lbp, int mode, int templateTrue) throws JpxerrnoException;
  /**
   * Takes no abort callback.
   */
  public static native int pxirp_regionbounds(Jpximregion src, Jpxywindow dstRect, int flags) throws JpxerrnoException;
  public static native int pxirp_regionarea(Jpximregion src, int area[], int flags) throws JpxerrnoException;

  /**
   * Takes a region and two ints and returns a new Jpximregion.
   */
  public static native Jpximregion pxirp_xlatetopathtoscanlist(Jpxabortfunc abort, Jpximregion src, int pXdest, int pYdest) throws JpxerrnoException;

  /**
   * Takes the bitmap as a long array, while pxio8_DIBCreateDone takes a plain long.
   */
  public static native int pxio8_DIBCreate(Jpximage src, Jpximage dst, int zoomShift, long[] hBitmap) throws JpxerrnoException;
  public static native int pxio8_DIBCreateDone(long hBitmap) throws JpxerrnoException;
  
  /**
   * The minimum and maximum finders share one signature, with a Jpxy and two int arrays.
   */
  public static native int pxip8_findpixelmin(Jpxabortfunc abort, Jpximage image, Jpxy min, int blockCount[], int value[]) throws JpxerrnoException;
  public static native int pxip8_findpixelmax(Jpxabortfunc abort, Jpximage image, Jpxy max, int blockCount[], int value[]) throws JpxerrnoException;
  
  
  /* HSB functions */
  
  public static native int pxip8_hsbtweak(Jpxabortfunc abort, Jpximage src, Jpximage dst, int mode, int direction, int subBand, float startOfBand[], float endOfBand[], float beginStretch[], float endStretch[], float fillValueFg[], float fillValueBg, float lo, float hi, float L, int autosized) throws JpxerrnoException;
   
  /* Index of element (x, y, z) in an array laid out as width * height * depth. */
  public static final int pxip8_hsbtweakindex(int width, int height, int depth, int x, int y, int z)
  {
	  // Example: for width 4, height 3 and depth 2, element (1, 2, 1) lands at 1 + 2*4 + 1*4*3 =
	  // 21. There is no range check, so an out-of-range coordinate silently aliases another
	  // element: (4, 0, 0) gives 4, the same index as (0, 1, 0). The products are computed in int
	  // and overflow once width*height*depth exceeds 2,147,483,647.
	  return x + y * width + z * width * height;
  }

  
  /**
   * Takes a Jpxy array of coordinates and a double array, with their sizes not passed separately.
   */
  public static native int pxip8_fractcrosshair(Jpxabortfunc abort, Jpximage src, Jpxywindow dstRect, Jpxy coords[], int nChannels, int bPixelsPerSample, int pmustClip, int width, int height, int flags, double fVariances[]) throws JpxerrnoException;
  /**
   * Like pxip8_Nx1dpcindex below, declares no JpxerrnoException.
   */
  public static native int pxip8_3x3dpcsi(Jpxabortfunc abort, Jpximage src, Jpximage dst, int codingFlags, double thresh, int x);
  public static native int pxip8_Nx1dpcindex(Jpxabortfunc abort, Jpximage src, Jpximage dst, int m, int flag);
  

  
  /* AWT functions */

  public static native int AwtDisplay(Jpximage src, Jpximage dst, int startX, int startY, int wSize, int hSize, int inpDevC[], Jpxy offset, Jpxy size, Jpximage scale) throws JpxerrnoException;

  
  /* Swaps the cursor's row and column in the pixel buffer with the saved pixels and repaints them. */
  public static int AwtCursor(Graphics myGraphics, Jpximage iBitImg, int cursorX, int cursorY, int inpDevC[], Jpxy ORGINALdIMENSION, Jpxy rNum, int dataBuffer[]) throws JpxerrnoException {
	  // In the loop below, k indexes the column slots of dataBuffer, one per image row. Um indexes
	  // the row slots, which start right after the first height entries.
	  int redLB;
	  int greenLB;
	  int blueLB;
	  int LB;
	  int i;
	  int j;
	  int k;
	  int Um;
	  int rTempVal;
	  
	  // The Jpxy handed to pxio8_GDICoord and read back is the clone, so the caller's rNum
	  // reference itself never goes into the native call.
	  Jpxy cursor = (Jpxy)rNum.clone();

	  // Maps the cursor over the whole image with gdiHandle 0. On a negative result, nothing in
	  // inpDevC, dataBuffer or the screen is touched, and 0 tells the caller that the cursor was
	  // not toggled.
	  if (pxio8_GDICoord(iBitImg, cursorX, cursorY, 0, new Jpxywindow(0, 0, ORGINALdIMENSION.x, ORGINALdIMENSION.y), cursor) < 0) {
		  return 0;
	  }
	  
	  // An out-of-range coordinate becomes -1, a value no loop index ever equals, so that axis is
	  // skipped. For example, with width 640 a mapped x of 700 becomes -1, and only the row is
	  // swapped.
	  if (cursor.x < 0 || cursor.x >= ORGINALdIMENSION.x) {
		  cursor.x = -1;
	  }
	  if (cursor.y < 0 || cursor.y >= ORGINALdIMENSION.y) {
		  cursor.y = -1;
	  }

	  // Column slots are filled in row order starting at 0.
	  k = 0;
	  
	  // The row save area begins after height column slots. For width 4 and height 3, the column
	  // slots are 0 to 2 and the row slots 3 to 6, so dataBuffer needs at least 7 entries.
	  Um = ORGINALdIMENSION.y;
	  
	  // inpDevC is row-major, so pixel (j, i) is at j + i*width and must hold at least
	  // width*height entries.
	  for (i=0; i < ORGINALdIMENSION.y; i++) {
		  // The whole cursor row is swapped, including the pixel where row and column cross, so
		  // the column branch below must skip this row.
		  if (i == cursor.y) {
			  for (j=0; j < ORGINALdIMENSION.x; j++) {
				  // This is a swap, not a copy: the saved value goes into the image and the image
				  // value into the save slot. Calling again with the same position and buffer
				  // therefore puts the image back exactly, so this routine toggles the cursor on
				  // and off.
				  rTempVal = dataBuffer[Um];
				  dataBuffer[Um++] = inpDevC[j+i*ORGINALdIMENSION.x];
				  inpDevC[j+i*ORGINALdIMENSION.x]= rTempVal;
				  // A null Graphics skips only the repaint; the arrays are still swapped.
				  if (myGraphics != null) {
					  // Only the low 24 bits of the value just placed in inpDevC are kept, with
					  // alpha forced to 0xFF, so the repaint is opaque whatever the top byte held.
					  // For example, 0x00336699 becomes 0xFF336699.
					  redLB   = (rTempVal >> 16) & 0xFF;
					  greenLB = (rTempVal >> 8) & 0xFF;
					  blueLB  = rTempVal & 0xFF;
					  LB = 0xFF000000 | (redLB << 16) | (greenLB << 8) | blueLB;
					  myGraphics.setColor(new Color(LB));
					  // A line with equal endpoints paints one pixel, so screen position (j, i)
					  // equals image position (j, i) with no offset or zoom.
					  myGraphics.drawLine(j, i, j, i);
				  }
			  }
			  // Counting the cursor row as well keeps k equal to i on every later row, so each
			  // row's column pixel always uses slot i. Slot cursor.y is left unused because that
			  // crossing pixel lives in the row save.
			  k++;
		  } else if (cursor.x >= 0) {
			  // Same swap as the row case, so a second call with the same position restores the
			  // column too.
			  rTempVal = dataBuffer[k];
			  dataBuffer[k++] = inpDevC[cursor.x+i*ORGINALdIMENSION.x];
			  inpDevC[cursor.x+i*ORGINALdIMENSION.x] = rTempVal;
			  if (myGraphics != null) {
				  redLB   = (rTempVal >> 16) & 0xFF;
				  greenLB = (rTempVal >> 8) & 0xFF;
				  blueLB  = rTempVal & 0xFF;
				  LB = 0xFF000000 | (redLB << 16) | (greenLB << 8) | blueLB;
				  myGraphics.setColor(new Color(LB));
				  myGraphics.drawLine(cursor.x, i, cursor.x, i);
			  }
		  }
	  }
	  
	  // Returns 1 even when both coordinates were clamped to -1 and nothing changed.
	  return 1;
  }
  
  /* Moves a crosshair cursor: restores the pixels under the old cursor and draws the new one from the scan buffer. */
  public static int AwtCursor2(Graphics myGraphics, Jpximage iBitImg, int cursorX, int cursorY, int inpDevC[], Jpxy ORGINALdIMENSION,
		                       Jpxy rNumI, Jpxy rNum, int dataBuffer[], int scanBuffer[]) throws JpxerrnoException {
	  int iReturn1;
	  int iReturn2;
	  int redLB;
	  int greenLB;
	  int blueLB;
	  int LB;
	  int i;
	  int j;
	  int k;
	  int Un;
	  int Um;
	  int rTempVal;
	  
	  // The branches below restore the crosshair at cursor from dataBuffer, then save the pixels
	  // under cursor2 into dataBuffer and paint cursor2 from scanBuffer. cursor is therefore the
	  // crosshair being removed and cursor2 the one being drawn. scanBuffer uses the same slot
	  // layout as dataBuffer.
	  Jpxy cursor  = (Jpxy)rNumI.clone();
	  Jpxy cursor2 = (Jpxy)rNum.clone();
	  
	  // Both calls pass identical cursorX, cursorY and window values; they differ only in which
	  // Jpxy receives the result.
	  iReturn1 = pxio8_GDICoord(iBitImg, cursorX, cursorY, 0, new Jpxywindow(0, 0, ORGINALdIMENSION.x, ORGINALdIMENSION.y), cursor);
	  iReturn2 = pxio8_GDICoord(iBitImg, cursorX, cursorY, 0, new Jpxywindow(0, 0, ORGINALdIMENSION.x, ORGINALdIMENSION.y), cursor2);
	  
	  // Returns 0 only when both mappings fail. If just one fails, the code carries on with
	  // whatever coordinates both Jpxy objects hold.
	  if (iReturn1 < 0 && iReturn2 < 0) {
		  return 0;
	  }
		
	  // The same clamping as in AwtCursor is applied to each position separately, so either axis
	  // of either crosshair can drop out as -1.
	  if (cursor.x < 0 || cursor.x >= ORGINALdIMENSION.x) {
		  cursor.x = -1;
	  }
	  if (cursor.y < 0 || cursor.y >= ORGINALdIMENSION.y) {
		  cursor.y = -1;
	  }
	  if (cursor2.x < 0 || cursor2.x >= ORGINALdIMENSION.x) {
		  cursor2.x = -1;
	  }
	  if (cursor2.y < 0 || cursor2.y >= ORGINALdIMENSION.y) {
		  cursor2.y = -1;
	  }
		
	  // Only the column moves. The shared row stays drawn as it is, and its saved pixels in the
	  // row slots remain valid.
	  if (cursor.y == cursor2.y && cursor.x != cursor2.x) {
		  k = 0;

		  for (i=0; i < ORGINALdIMENSION.y; i++) {
			  // The shared row is skipped because its pixels at both columns belong to the row
			  // overlay. The k++ keeps slot k equal to row i.
			  if (i == cursor2.y){
				  k++;
				  continue;
			  }
			  
			  // Writes the saved original pixel back where the old column crossed this row. The
			  // slot is then free for reuse.
			  if (cursor.x >= 0) {
				  rTempVal = dataBuffer[k];
				  inpDevC[cursor.x+i*ORGINALdIMENSION.x] = rTempVal;
				  if (myGraphics != null) {
					  redLB   = (rTempVal >> 16) & 0xFF;
					  greenLB = (rTempVal >> 8) & 0xFF;
					  blueLB  = rTempVal & 0xFF;
					  LB = 0xFF000000 | (redLB << 16) | (greenLB << 8) | blueLB;
					  myGraphics.setColor(new Color(LB));
					  myGraphics.drawLine(cursor.x, i, cursor.x, i);
				  }
			  }
			  if (cursor2.x >= 0) {
				  // Reads the new column's underlying pixel only after the old one has been
				  // written back, so if cursor.x and cursor2.x were ever adjacent reads of a
				  // restored image would still hold original pixels. The save then reuses slot k.
				  dataBuffer[k] = inpDevC[cursor2.x+i*ORGINALdIMENSION.x];
				  // The colour painted at the new column position comes from scanBuffer, not from
				  // the pixel it replaces.
				  rTempVal = scanBuffer[k];
				  inpDevC[cursor2.x+i*ORGINALdIMENSION.x] = rTempVal;
				  if (myGraphics != null) {
					  redLB   = (rTempVal >> 16) & 0xFF;
					  greenLB = (rTempVal >> 8) & 0xFF;
					  blueLB  = rTempVal & 0xFF;
					  LB = 0xFF000000 | (redLB << 16) | (greenLB << 8) | blueLB;
					  myGraphics.setColor(new Color(LB));
					  myGraphics.drawLine(cursor2.x, i, cursor2.x, i);
				  }
			  }
			  k++;
		  }
	  }

	  // Both the row and the column move. The old crosshair is restored completely before the new
	  // one is saved, because the two cross at (cursor2.x, cursor.y) and (cursor.x, cursor2.y).
	  // Saving first would record cursor pixels as background.
	  if (cursor.y != cursor2.y && cursor.x != cursor2.x) {
		  k = 0;
		  
		  // The read position for the old row's saved pixels starts after the height column slots.
		  Um = ORGINALdIMENSION.y;
		  
		  for (i=0; i < ORGINALdIMENSION.y; i++) {
			  if (i == cursor.y) {
				  for (j=0; j < ORGINALdIMENSION.x; j++) {
					  // Copies the row back from dataBuffer without swapping. AwtCursor2 always
					  // paints from scanBuffer, so there is no need to keep the cursor pixels.
					  rTempVal = dataBuffer[Um++];
					  inpDevC[j+i*ORGINALdIMENSION.x] = rTempVal;
					  if (myGraphics != null) {
						  redLB   = (rTempVal >> 16) & 0xFF;
						  greenLB = (rTempVal >> 8) & 0xFF;
						  blueLB  = rTempVal & 0xFF;
						  LB = 0xFF000000 | (redLB << 16) | (greenLB << 8) | blueLB;
						  myGraphics.setColor(new Color(LB));
						  myGraphics.drawLine(j, i, j, i);
					  }
				  }
				  // This keeps slot k aligned with row i for the rows that follow.
				  k++;
			  } else if (cursor.x >= 0) {
				  // When cursor.x is -1 this branch never runs and no slot is read, so k falling
				  // behind i causes no harm.
				  rTempVal = dataBuffer[k];
				  inpDevC[cursor.x+i*ORGINALdIMENSION.x] = rTempVal;
				  if (myGraphics != null) {
					  redLB   = (rTempVal >> 16) & 0xFF;
					  greenLB = (rTempVal >> 8) & 0xFF;
					  blueLB  = rTempVal & 0xFF;
					  LB = 0xFF000000 | (redLB << 16) | (greenLB << 8) | blueLB;
					  myGraphics.setColor(new Color(LB));
					  myGraphics.drawLine(cursor.x, i, cursor.x, i);
				  }
				  k++;
			  }
		  }

		  // The second pass saves and paints the new crosshair into the slots just emptied by the
		  // restore.
		  k = 0;
		  
		  Un = ORGINALdIMENSION.y;
		  
		  for (i=0; i < ORGINALdIMENSION.y; i++) {
			  if (i == cursor2.y) {
				  for (j=0; j < ORGINALdIMENSION.x; j++) {
					  // The new row's original pixel is saved before scanBuffer's colour
					  // overwrites it.
					  dataBuffer[Un] = inpDevC[j+i*ORGINALdIMENSION.x];
					  rTempVal = scanBuffer[Un++];
					  inpDevC[j+i*ORGINALdIMENSION.x] = rTempVal;
					  if (myGraphics != null) {
						  redLB   = (rTempVal >> 16) & 0xFF;
						  greenLB = (rTempVal >> 8) & 0xFF;
						  blueLB  = rTempVal & 0xFF;
						  LB = 0xFF000000 | (redLB << 16) | (greenLB << 8) | blueLB;
						  myGraphics.setColor(new Color(LB));
						  myGraphics.drawLine(j, i, j, i);
					  }
				  }
				  // Skipping the column on the new row keeps slot cursor2.y free, mirroring
				  // AwtCursor's layout.
				  k++;
			  } else if (cursor2.x >= 0) {
				  // Each row other than the new cursor row saves its column pixel and then paints
				  // the scanBuffer colour from the same slot.
				  dataBuffer[k] = inpDevC[cursor2.x+i*ORGINALdIMENSION.x];
				  rTempVal = scanBuffer[k++];
				  inpDevC[cursor2.x+i*ORGINALdIMENSION.x] = rTempVal;
				  if (myGraphics != null) {
					  redLB   = (rTempVal >> 16) & 0xFF;
					  greenLB = (rTempVal >> 8) & 0xFF;
					  blueLB  = rTempVal & 0xFF;
					  LB = 0xFF000000 | (redLB << 16) | (greenLB << 8) | blueLB;
					  myGraphics.setColor(new Color(LB));
					  myGraphics.drawLine(cursor2.x, i, cursor2.x, i);
				  }
			  }
		  }
	  }
	  
		// Only the row moves. Three fix-ups are needed, in this order: restore the old row; redraw
		// the column pixel on the old row; and uncover the column pixel on the new row before that
		// row is saved.
		if (cursor.y != cursor2.y && cursor.x == cursor2.x) {
			Um = ORGINALdIMENSION.y;
			// The old row comes back from the row slots, including the pixel under the column,
			// which the next step then repaints.
			if (cursor.y >= 0) {
				for (j=0; j < ORGINALdIMENSION.x; j++) {
					rTempVal = dataBuffer[Um];
					inpDevC[j+cursor.y*ORGINALdIMENSION.x] = rTempVal;
					if (myGraphics != null) {
					    redLB   = (rTempVal >> 16) & 0xFF;
					    greenLB = (rTempVal >> 8) & 0xFF;
					    blueLB  = rTempVal & 0xFF;
					    LB = 0xFF000000 | (redLB << 16) | (greenLB << 8) | blueLB;
					    myGraphics.setColor(new Color(LB));
					    myGraphics.drawLine(j, cursor.y, j, cursor.y);
					}
					Um++;
				}
			}
			// The crossing pixel on the old row now belongs to the column alone. It is saved into
			// column slot cursor.y, which sat unused while the row covered it, and painted with
			// scanBuffer's column colour.
			if (cursor.x >= 0 && cursor.y >= 0) {
				dataBuffer[cursor.y] = inpDevC[cursor.x+cursor.y*ORGINALdIMENSION.x];
				rTempVal = scanBuffer[cursor.y];
				inpDevC[cursor.x+cursor.y*ORGINALdIMENSION.x] = rTempVal;
				if (myGraphics != null) {
					redLB   = (rTempVal >> 16) & 0xFF;
					greenLB = (rTempVal >> 8) & 0xFF;
					blueLB  = rTempVal & 0xFF;
					LB = 0xFF000000 | (redLB << 16) | (greenLB << 8) | blueLB;
					myGraphics.setColor(new Color(LB));
					myGraphics.drawLine(cursor.x, cursor.y, cursor.x, cursor.y);
				}
			}
	
			// Puts back the original pixel at (cursor.x, cursor2.y) from its column slot before
			// the new row save reads it. Otherwise the row save would record a cursor colour as
			// background. The test uses cursor2.x but the write uses cursor.x; the two are equal
			// in this branch.
			if (cursor2.x >= 0 && cursor2.y >= 0) {
	            rTempVal = dataBuffer[cursor2.y];
				inpDevC[cursor.x+cursor2.y*ORGINALdIMENSION.x] = rTempVal;
				if (myGraphics != null) {
	                redLB   = (rTempVal >> 16) & 0xFF;
	                greenLB = (rTempVal >> 8) & 0xFF;
	                blueLB  = rTempVal & 0xFF;
	                LB = 0xFF000000 | (redLB << 16) | (greenLB << 8) | blueLB;
	                myGraphics.setColor(new Color(LB));
	                myGraphics.drawLine(cursor.x, cursor2.y, cursor.x, cursor2.y);
				}
			}
	
			// Saves and paints the new row in full, including its crossing with the column.
			if (cursor2.y >= 0) {
				Un = ORGINALdIMENSION.y;
				for (j=0; j < ORGINALdIMENSION.x; j++) {
	                 dataBuffer[Un] = inpDevC[j+cursor2.y*ORGINALdIMENSION.x];
	                 rTempVal = scanBuffer[Un];
	                 inpDevC[j+cursor2.y*ORGINALdIMENSION.x] = rTempVal;
	                 if (myGraphics != null) {
	                     redLB   = (rTempVal >> 16) & 0xFF;
	                     greenLB = (rTempVal >> 8) & 0xFF;
	                     blueLB  = rTempVal & 0xFF;
	                     LB = 0xFF000000 | (redLB << 16) | (greenLB << 8) | blueLB;
	                     myGraphics.setColor(new Color(LB));
	                     myGraphics.drawLine(j, cursor2.y, j, cursor2.y);
	                 }
	                 Un++;
	            }
			}
		}
	  // Also reached when both positions are identical, in which case none of the three branches
	  // runs and nothing is changed.
	  return 1;
  }

  
  /**
   * Takes an int and returns a String; neither method here declares an exception.
   */
  public static native String peerVersionId(int requestType);
  /**
   * Returns a long directly rather than an int status.
   */
  public static native long peerHeapStatus(int target);
  
}
