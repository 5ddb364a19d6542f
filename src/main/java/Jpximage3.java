/**
 * Java side of one or more native peer structures. The descriptors mirror the peer, and the filter
 * table holds the Jpximage or Jpximage3 objects wired to its filter pins. Call destruct to release
 * the native block; otherwise it is released only from finalize.
 */
class Jpximage3 implements Cloneable {

  // Window descriptor...
  Jpxyzwindow  imdim = new Jpxyzwindow();// Actual Dimensions
  Jpxyzwindow  wind = new Jpxyzwindow(); // User Dimensions

  // Data descriptor...
  Jpximagedata d = new Jpximagedata();

  // Image facts
  Jpximagefacts f = new Jpximagefacts();

  // Units descriptor
  Jpximagehints h = new Jpximagehints();

  // Device name...
  String      devname = "";

  // Filter pin table...
  Object[]    filter = new Object[4];

  // Pointer to C peer data structure and number of peers...
  long        peer3adrs = 0;
  /**
   * A peer3adrs of 0 means no peer block is held, either after destruct or after allocation
   * failed. Otherwise it holds peer3cnt consecutive structures of peer3size bytes each.
   */
  int         peer3cnt  = 0;

  // Size of a peer...
  final int   peer3size = csize();

  // JpximageObserver iff (if and only if) a JpximageObserver constructor used
  protected JpximageObserver
                            io = null;

  /** READ the contents of an image plane into a byte array.
    @return the length of data moved **/
  public synchronized native int ioread_byte(int ip, byte[] dat, int length, int x, int y, int plane);
  /** WRITE the contents of an image plane from a byte array.
    @return the length of data moved  **/
  public synchronized native int iorite_byte(int ip, byte[] dat, int length, int x, int y, int plane);
  /** WAIT for the contents of an image plane as bytes.
    @return the length of data moved  **/
  public synchronized native int iowait_byte(int ip, byte[] dat);

  /** READ the contents of an image plane into a short array.
    @return the length of data moved **/
  public synchronized native int ioread_short(int ip, short[] dat, int length, int x, int y, int plane);
  /** WRITE the contents of an image plane from a short array.
    @return the length of data moved  **/
  public synchronized native int iorite_short(int ip, short[] dat, int length, int x, int y, int plane);
  /** WAIT for the contents of an image plane as shorts.
    @return the length of data moved  **/
  public synchronized native int iowait_short(int ip, short[] dat);

  /** READ the contents of an image plane into an int array.
    @return the length of data moved **/
  public synchronized native int ioread_int(int ip, int[] dat, int length, int x, int y, int plane);
  /** WRITE the contents of an image plane from an int array.
    @return the length of data moved  **/
  public synchronized native int iorite_int(int ip, int[] dat, int length, int x, int y, int plane);
  /** WAIT for the contents of an image plane as ints.
    @return the length of data moved  **/
  public synchronized native int iowait_int(int ip, int[] dat);

  /** READ the contents of an image plane into a float array.
    @return the length of data moved **/
  public synchronized native int ioread_float(int ip, float[] dat, int length, int x, int y, int plane);
  /** WRITE the contents of an image plane from a float array.
    @return the length of data moved  **/
  public synchronized native int iorite_float(int ip, float[] dat, int length, int x, int y, int plane);
  /** WAIT for the contents of an image plane as floats.
    @return the length of data moved  **/
  public synchronized native int iowait_float(int ip, float[] dat);

  /** READ the contents of an image plane into a double array.
    @return the length of data moved **/
  public synchronized native int ioread_double(int ip, double[] dat, int length, int x, int y, int plane);
  /** WRITE the contents of an image plane from a double array.
    @return the length of data moved  **/
  public synchronized native int iorite_double(int ip, double[] dat, int length, int x, int y, int plane);
  /** WAIT for the contents of an image plane as doubles.
    @return the length of data moved  **/
  public synchronized native int iowait_double(int ip, double[] dat);

  /** SET (self-describing) things... **/
  public synchronized native int   ioset(int ip, int index, int defval)
            throws JpxerrnoException;
  /** GET the length of (self-describing) things... **/
  public synchronized native int   iolen(int ip, int index, int action, int arg);

  /** Attribute access on long values... **/
  public synchronized native int   aeiou(int ip, int index, int action, long value);
  /** Attribute access on Strings... **/
  public synchronized native int   aeiou_r(int ip, int index, int action, String value);
  /** Attribute access on byte arrays... **/
  public synchronized native int   aeiou_ts(int ip, int index, int action, byte[] value);

  // These methods manipulate peer data structures directly...
  private native void xwindpeer(Jpxyzwindow xradial, int which);
  private native void xhintspeer(Jpximagehints xradial);

  /** Image and data window accessor.
    * <p>
    * If (xwind) is null the image dimensions are used when setting
    * the user window.
    * @param xwind the Jpxyzwindow to be used.
    * @param which 105 returns the image dimensions, 115 sets the user
    * window via the peer and returns it, 119 returns the user window
    * @return the selected window, or a new empty window for other values **/
  public synchronized Jpxyzwindow
                       xwind(Jpxyzwindow xwind, int which)
  {
    // Starts as a fresh window, so values of which other than 105, 115 and 119 return an empty
    // window that is not tied to this image.
    Jpxyzwindow                iam = new Jpxyzwindow();

    switch (which)
    {
    case 105:
      // Returns the field itself, not a copy, so changes made by the caller change this image's
      // descriptor.
      iam = imdim;
      break;

    case 115:
      // With a null window, the user window is set to the full image dimensions.
      if (xwind == null) xwind = imdim;
      // wind is not assigned here; the value returned is whatever wind holds after the peer call.
      xwindpeer(xwind, which);
      iam = wind;
      break;

    case 119:
      iam = wind;
      break;

    default: // nothing to do
    }
    return iam;
  }

  /** Set image units.
    * @param xhints
    *   the Jpximagehints that describe units in x, y and z **/
  public synchronized void
                           xhints(Jpximagehints xhints)
  {
    // The peer is updated before the field, and h then refers to the caller's object rather than a
    // copy.
    xhintspeer(xhints);
    h = xhints;
  }

  /** Instantiate a Jpximage3
    */
  public Jpximage3() {
    // A single peer structure by default.
    this(1);
  }

  /** Instantiate a Jpximage3
    @param obs an Observer object for the user
    */
  public Jpximage3(JpximageObserver obs) {
    this(1, obs);
  }

  /** Instantiate a Jpximage3 with (count) image3s
    * @param count the number of image 3s to create
    */
  public Jpximage3(int count) {
    this(count, null);
  }

  /** Instantiate a Jpximage3
    @param count the number of Jpximage3's to instantiate
    @param obs an Observer object, or null
   */
  public Jpximage3(int count, JpximageObserver obs) {
    io = obs;
    try {
      // peer3cnt is set even when both allocation attempts fail; peer3adrs stays 0 in that case.
      peer3cnt = count;
      // The block size is count times the native structure size. For example, with count 3 and a
      // peer3size of 200, this asks for 600 bytes.
      peer3adrs = Jpximage.pixelalloc(1, count * peer3size);
    } catch (JpxerrnoException e) {

      // Memory crunch: collect garbage, run finalizers and
      // attempt to allocate memory again.
      Runtime.getRuntime().gc();
      // Finalizers of unreachable images call destruct, which frees their native blocks, so one
      // retry after them can succeed.
      Runtime.getRuntime().runFinalization();
      try {
        // If this retry also fails, a message is printed and construction goes on with peer3adrs
        // 0. pximage3_defnull still runs.
        peer3adrs = Jpximage.pixelalloc(1, count * peer3size);
      } catch (JpxerrnoException ex) {
        // nothing else to do...
        System.out.println("Internal error - Jpximage3 constructor");
      }
    }

    // Initialize the peer
    pximage3_defnull();

    // Register with observer
    if (obs != null) obs.addJpximage(this);
  }

  /** Destruct a Jpximage3
    */
  public void destruct() {
    // Only the native release and field resets are done under the lock; deregistering from the
    // observer happens outside it.
    synchronized (this) {
      // Destroy peer and any filters...
      Jpximage.pixelfree(peer3adrs);
      // Zeroed so that a later destruct, such as the one from finalize after an explicit call,
      // passes 0 instead of the freed address.
      peer3adrs = 0;
      peer3cnt = 0;
      // Filter objects are destructed along with this image. clone gives each copy its own filter
      // clones, so no filter is shared between an image and its clone.
      for (int i=0; i<filter.length; i++) {
        if (filter[i]  instanceof Jpximage) {
          Jpximage jim = (Jpximage) filter[i];
          jim.destruct();
        }
        if (filter[i] instanceof Jpximage3) {
          Jpximage3 jim3 = (Jpximage3) filter[i];
          jim3.destruct();
        }
     }
    }

    // Deregister with observer
    if (io != null) io.deleteJpximage(this);
  }

  /** finalize the Jpximage3
    * Free any memory allocated by this image
    * NOTE: Never call this routine directly - it is called
    * by the Garbage Collector when the Jpximage3 object
    * is deallocated.
    */
  @Override
  protected void finalize() throws Throwable {
    // This also runs after an explicit destruct. By then peer3adrs is 0, and the observer receives
    // deleteJpximage a second time.
    destruct();
    super.finalize();
  }

  /** Destruct an array of Jpximage3s and clear its entries.
    @param pics the Jpximage3[]
    */
  public static void destruct(Jpximage3[] pics) {
    // A null array or null entries are skipped. Entries are nulled, so a repeated call does
    // nothing.
    if (pics == null) return;
    for (int i = 0; i < pics.length; i++) {
      if (pics[i] == null) continue;
      pics[i].destruct();
      pics[i] = null;
    }
  }

  /** Clone method to clone Jpximage3 object.
    * The filter table entries are cloned also, if they are
    * Jpximages or Jpximage3s.
    */
  @Override
  public Object clone() {
    try {
      // Starts with a shallow copy, then replaces each mutable descriptor. devname, an immutable
      // String, and io stay shared.
      Jpximage3 old = (Jpximage3) super.clone();

      // Clone descriptors...
      old.imdim = (Jpxyzwindow) imdim.clone();
      old.wind  = (Jpxyzwindow) wind.clone();
      old.d     = (Jpximagedata) d.clone();
      old.f     = (Jpximagefacts) f.clone();
      old.h     = (Jpximagehints) h.clone();

      // Clone filter table...
      old.filter = filter.clone();

      // Clone peer data...
      if (peer3adrs != 0) {
        // The new block has the same size as the source, peer3cnt * peer3size bytes.
        try {
          old.peer3adrs = Jpximage.pixelalloc(1,
            peer3cnt * peer3size);
        } catch (JpxerrnoException e) {
          Runtime.getRuntime().gc();
          Runtime.getRuntime().runFinalization();
          try {
            old.peer3adrs = Jpximage.pixelalloc(1,
              peer3cnt * peer3size);
          } catch (JpxerrnoException ex) {
            old.peer3adrs = 0;
          }
        }
        // This is a raw byte copy, so pointers inside the copied peers still refer to the source's
        // filters and peers until the loops below repoint them.
        if (old.peer3adrs != 0)
          Jpximage.pixelcopy(old.peer3adrs,
            peer3adrs, 1, peer3cnt * peer3size);
      }

      // Clone filter images and point the new peer's filter pins
      // at the clones...
      for (int cnt = 0; cnt < filter.length; cnt += 1) {
        if (filter[cnt] != null) {
          if (filter[cnt] instanceof Jpximage) {
            Jpximage jim = (Jpximage) filter[cnt];
            // Each filter is cloned, and pin cnt of the new peer is pointed at the clone's peer.
            old.filter[cnt] = (Jpximage) jim.clone();
            if (old.peer3adrs != 0)
              Jpximage.setfilterip(old.peer3adrs,
               ((Jpximage)old.filter[cnt]).peeradrs, cnt);
          } else if (filter[cnt] instanceof Jpximage3) {
            Jpximage3 jim3 = (Jpximage3) filter[cnt];
            old.filter[cnt] = (Jpximage3) jim3.clone();
            if (old.peer3adrs != 0)
              Jpximage.setfilterip(old.peer3adrs,
               ((Jpximage3)old.filter[cnt]).peer3adrs, cnt);
          } else {
            // The filter table may hold only Jpximage or Jpximage3 objects; anything else fails
            // here.
            throw new InternalError();
          }
        }
      }

      // Replace pointers for any filters in the new Jpximage3 that
      // access peers in the old one with pointers to peers in the new one
      if (peer3cnt > 1 && old.peer3adrs != 0) {
        long filterip;
        // Pins that point to another peer in the same block are remapped by offset. For example,
        // with peer3size 100, source block A and new block B, a pin equal to A+200 on peer 0 is
        // matched at ktemp 2 and becomes B+200. Empty pins and filter stacks are left as copied.
        for (int itemp = 0; itemp < peer3cnt; itemp += 1) {
          for (int jcnt = 0; jcnt < filter.length; jcnt += 1) {
            filterip = Jpximage.getfilterip(peer3adrs +
              itemp * peer3size, jcnt);
            if (filterip == 0 || Jpximage.isfilterstack(peer3adrs +
              itemp * peer3size, jcnt)) continue;

            for (int ktemp = 0; ktemp < peer3cnt; ktemp += 1) {
              if (filterip == peer3adrs + ktemp * peer3size)
                Jpximage.setfilterip(old.peer3adrs + itemp * peer3size,
                  old.peer3adrs + ktemp * peer3size, jcnt);
            }
          }
        }
      }

      // Register with any observer
      if (io != null) io.addJpximage(old);
      // The clone is registered with the same observer as this image.
      return old;

    } catch (CloneNotSupportedException e) {

      // This should never happen!!
      throw new InternalError();
    }
  }

  /** Initialize the peer to defaults. */
  public synchronized native void pximage3_defnull();

  /** Create in memory from a Jpxyz window... **/
  public synchronized native int pximage3_memory(long mystrm, Jpxyz xyz, int pres, int concern, int precision, int depth, int bright, int mode)
    throws JpxerrnoException;
  public synchronized native int pximage3_memory2(long mystrm, Jpxyz xyz, int pres, int concern, int precision, int depth, int bright, int mode, float justions, float offset, int what, float tolerance, int bdmcache)
    throws JpxerrnoException;
  public synchronized native int pximage3_memory3(long mystrm, long internal, Jpxyz xyz, int pres, int concern, int precision, int depth, int bright, int mode, float justions, float offset, int what, float tolerance, int bdmcache)
    throws JpxerrnoException;

  /** Create from Jpximagedata....
    @param xyz image window
    @param count number of pixies
    @param data the Jpximagedata
    @param hints the Jpximagehints
    @return 0 if successful **/
  public synchronized native int pximage3_memorydata(long mystrm, long internal, Jpxyz xyz, int count, Jpximagedata data, Jpximagehints hints, int what)
    throws JpxerrnoException;

  /** Convert image pixel type...
    * @param src source image
    * @param dst Jpximagedata of the destination
    * @return 0 on success... **/
  public synchronized native int pximage3_converter(Jpximage3 src, Jpximagedata dst, int xyz, int roundoff, int deplete) throws JpxerrnoException;

  /** Slice color bands
    * @param src source image
    * @return 0 on success... */
  public synchronized native int pximage3_colorslice(Jpximage3 src, int msb, int lsb, int xyz)
    throws JpxerrnoException;

  /** Color convert
    @param src source image
    @return 0 on success... **/
  public synchronized    native   int      pximage3_colorconverter
      (Jpximage3 src, int from, int to) throws JpxerrnoException;

  /** Define Jpximage3 from Jpximage... **/
  public synchronized    native   int      pximage_def3from2
      (Jpximage src, int length0)
      throws JpxerrnoException;

  /** Define Jpximage3 from Jpximage3...
    @param src source image */
  public synchronized    native   int      pximage3_def3from3
      (Jpximage3 src, int overhead, int length0)
      throws JpxerrnoException;

  /** Fill a Jpximage3 via Look Up Tables...
    * @param src source image
    * @return 0 on success... */
  public synchronized    native   int      pximage3_lut
      (Jpximage3 src, int what, long filt0, long filt1,
       long filt2, long filt3, long filt4, long filt5,
       long filt6, long filt7, int length0, int precision, int flags)
       throws JpxerrnoException;

  /** Bayer interpolation of a Jpximage3...
    * @param src source image
    * @return 0 on success... **/
  public synchronized    native   int      pximage3_Beyer4
      (Jpximage3 src, int length1, int xyz) throws JpxerrnoException;

  /** TIFF sequence, start... */
  public synchronized native int pximage3_buftiffseq(long[] buf, Jpximage src, Jpximage lut, String path, int size, int create, int nowrite)
    throws JpxerrnoException;

  /** TIFF sequence with lookup table... */
  public synchronized native int pximage3_buftifflutseq
      (Jpximage3 src, Jpximage lut)
      throws JpxerrnoException;

  /** TIFF sequence, done... */
  public synchronized native int pximage3_buftiffseqdone(long[] buf)
    throws JpxerrnoException;

  /** BMP sequence, start... */
  public synchronized native int pximage3_bufbmpseq(long[] buf, Jpximage src, Jpximage lut, String path, int size, int create, int nowrite)
    throws JpxerrnoException;

  /** BMP sequence with lookup table... */
  public synchronized native int pximage3_bufbmplutseq
      (Jpximage3 src, Jpximage lut)
      throws JpxerrnoException;

  /** BMP sequence, done... */
  public synchronized native int pximage3_bufbmpseqdone(long[] buf)
    throws JpxerrnoException;

  /** JPEG sequence, start... */
  public synchronized native int pximage3_bufjpegseq(long[] buf, Jpximage src, String path, int size, int create, int nowrite)
    throws JpxerrnoException;

  /** JPEG sequence, done... */
  public synchronized native int pximage3_bufjpegseqdone(long[] buf)
    throws JpxerrnoException;

  /** Binary sequence, start... */
  public synchronized native int pximage3_bufbinseq(long[] buf, Jpximage src, String path, int size, int create, int nowrite)
    throws JpxerrnoException;

  /** Binary sequence, done... */
  public synchronized native int pximage3_bufbinseqdone(long[] buf)
    throws JpxerrnoException;

  /** PGM sequence, start... */
  public synchronized native int pximage3_bufpgmseq(long[] buf, Jpximage src, String path, int size, int create, int nowrite)
    throws JpxerrnoException;

  /** PGM sequence, done... */
  public synchronized native int pximage3_bufpgmseqdone(long[] buf)
    throws JpxerrnoException;

  /** FITS sequence, start... */
  public synchronized native int pximage3_buffitsseq(long[] buf, Jpximage src, String path, int size, int create, int nowrite)
    throws JpxerrnoException;

  /** FITS sequence, done... */
  public synchronized native int pximage3_buffitsseqdone(long[] buf)
    throws JpxerrnoException;
  public synchronized native int pximage3_aviseq(long[] buf, String path)
    throws JpxerrnoException;
  public synchronized native int pximage3_aviseqdone(long[] buf)
    throws JpxerrnoException;
  public synchronized native int pximage3_tiffseq(long[] buf, String path)
    throws JpxerrnoException;
  public synchronized native int pximage3_tiffseqdone(long[] buf)
    throws JpxerrnoException;
  public synchronized native int pximage3_pgmseq(long[] buf, String path)
    throws JpxerrnoException;
  public synchronized native int pximage3_pgmseqdone(long[] buf)
    throws JpxerrnoException;
  public synchronized native int pximage3_fitsseq(long[] buf, String path)
    throws JpxerrnoException;
  public synchronized native int pximage3_fitsseqdone(long[] buf)
    throws JpxerrnoException;

  /** Describe the image
    * @return a String describing the image... */
  @Override
  public String toString()
  { // Image contents...
    // f and h are not included in the description.
    return imdim.toString() + wind.toString()
         + d.toString() + devname;
  }

  /** Data sizing routine...
    @return the size of a peer structure **/
  private native static int csize();
  /** Check whether image data is supported...
    * @return false if unsupported
    */
  public native boolean pximdatasupported(int array);


}
