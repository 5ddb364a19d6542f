/*=============================================================================*:
 | CLASS: Jpximage                                                             |
 | Description: PLIB image super class                                         |
 :=============================================================================*/
class Jpximage implements Cloneable
{
  // data and facts accuracy (data.datatype, image.accflags)

  static final int
        PXDATATYPE = 0x000FF,
        PXDATUCHAR = 0x00001,
        PXDATUSHORT= 0x00002,
        PXDATUINT  = 0x00004,
        PXDATULONG = 0x00008,
        PXDATFLOAT = 0x00010,
        PXDATDOUBLE= 0x00020,
        PXDATFLT4  = 0x00010,  // single precision floating point
        PXDATFLT8  = 0x00020,  // double precision floating point
        PXDATMSB   = 0x00100,  // Most Significant Byte first
        PXDATLSB   = 0x00200,  // Least Significant Byte first
        PXDATDIRTY = 0x00400,
        PXDATENDIAN= 0x00800;
  /**
   * Bits 0 to 7 hold a bit depth (PXACCDEPTH) and each higher constant is a single flag bit, so
   * accflags values combine by OR; accflagsToString decodes them in the same way.
   */
  static final int
        PXACCDEPTH = 0x000FF,  // data bit depth
        PXACCOCAM  = 0x00100,  // optical capturing device
        PXACCORAM  = 0x00200,  // optical ram device
        PXACCOROM  = 0x00400,  // optical rom device
        PXACCOBUS  = 0x00800,  // fast bus
        PXACCOSYS  = 0x01000,  // local system memory
        PXACCOFIL  = 0x02000,  // bulk storage files
        PXACCOEXT  = 0x04000,  // external memory
        PXACCIT1P  = 0x10000,  // implementation protocol is 1st
        PXACCIT2P  = 0x20000,  // implementation protocol is 2nd
        PXACCIOSS  = 0x40000,  // implementation offset small
        PXACCI3M3  = 0x80000,
        PXACCI3N3  = 0x100000,
        PXACCI5N5  = 0x200000,
        PXACCIBIC  = 0x400000,
        PXACCGEMM  = 0x800000;

  // pixel blt accuracy

  static final int PXPIXBLT = 0;
  static final int PXPIXBATN = 1; // blt with saturation
  static final int PXPIXBRT = 2;
  static final int PXPIXBWT = 3;
  static final int PXPIXBXT = 4;
  static final int PXPIXBUTN = 5;

  // request mode

  static final int
	   PXREAD = 0x00000,
	   PXRITE = 0x00001,
	   PXRXSCAN = 0x00000, // Scanlines normal
	   PXRYSCAN = 0x00002, // Scanrows
	   PXRZSCAN = 0x00004, // Scanplans
	   PXRXYZSCAN = 0x00006, // all scan direction bits
	   PXRMODSL   = 0x00008, // Strided Lines
	   PXRMODSR   = 0x00010, // Strided Rows
	   PXRMODAM   = 0x00020, // Access Modulo
	   PXRMODXX   = 0x00038, // all mode bits
	   PXIWRAP    = 0x00040,
	   PXIBXTC    = 0x00080,
	   PXIMAPINC  = 0x00400,
	   PXIMAP1    = 0x00000,
	   PXIMAP2    = 0x08000,
	   PXIMAPNOTFAR = 0x04000,
	   PXIASYNC   = 0x00800,
	   PXIMAYMOD  = 0x01000,
	   PXIXYVALID = 0x02000,
	   PXSETREAD  = 0x08000,
	   PXSETRITE  = 0x04000;

  // map request flags

  static final int PXIMAPSET = 0x0001,
  PXIMAPOKOK = 0x0004,
  PXIMAPALL  = 0x0008;

  // async modes

  static final int 
	 PXAWAIT  = 0x0000,
	 PXASYNC  = 0x1000,
	 PXABORT  = 0x2000,
	 PXAALL   = 0x3000;

  // wait result

  static final int 
	PXODONE  = 0x01,  // operation is done
	PXOPRUN  = 0x00;  // operation is running

  // pixelhint

  static final int
	PXHINTNONE = 0,      
	PXHINTFRAME = 16,	 
	PXHINTGREY = 1,
	PXHINTGRAY = 1,
	PXHINTINDEX = 17,
	PXHINTBAYER = 33,      
	PXHINTBAYER0 = 4129,      
	PXHINTBAYER1 = 8225,
	PXHINTBAYER2 = 12321,      
	PXHINTBAYER3 = 16417,      
	PXHINTCOMPLEX = 2,	 
	PXHINTCBYCRY =18,
	PXHINTYCBYCR =34,
	PXHINTCRYCBY =50,
	PXHINTYCRYCB =66,
	PXHINTBGRG = 82,
	PXHINTRGGB = 98,
	PXHINTRGBG =114,
	PXHINTBGR  = 3,      //  3: 2_011
	PXHINTYCRCB=19,      //3+16  
	PXHINTBSH  =35,      //3+32  
	PXHINTRGB =67,      // ..
	PXHINTYIQ =83,    
	PXHINTCMY =99,    
	PXHINTBGRX = 4,     // 4: 2_100
	PXHINTYCRCBX  =20,  //4+16
	PXHINTRGBX =36,    //4+32
	PXHINTBAYERX4=52,  //4+48   
	PXHINTCMYK =68,    //  ..
	PXHINTPIXIES=15,
	PXHINTUSER=0x7000,
	PXHINTUSERN=0xfff;

  // units if defined

  static final int
    PXUNITUNKNOWN= 0,
    PXUNITRATIO  = 'r',
    PXUNITINCH   = 188,
    PXUNITFOOT   = 184,
    PXUNITMETER  = 'm',
    PXUNITMILLIMETER= 183,
    PXUNITCENTIMETER= 171,
    PXUNITSECOND = 131;

  // imflags
  static final int PXIMFILTPASSTHRU = 0x00000001;
  /**
   * PXIMFILTOPAQUE is zero, so a bitmask test can never find it; an opaque filter can only be
   * recognised by PXIMFILTPASSTHRU being clear.
   */
  static final int PXIMFILTOPAQUE   = 0x00000000;

  // view area

  Jpxywindow imdim = new Jpxywindow();
  /**
   * xwind returns this object itself, not a copy, for the 'w' and 's' requests, and returns imdim
   * for 'i'.
   */
  Jpxywindow wind  = new Jpxywindow();

  // main info

  Jpximagedata d  = new Jpximagedata();
  /**
   * clone deep-copies d and f together with the windows and hints, so a cloned image never shares
   * these objects with its source.
   */
  Jpximagefacts f = new Jpximagefacts();

  // hints

  Jpximagehints h = new Jpximagehints();

  // associated device name

  String devname   = "";

  // filter chain, destructed and cloned together with this image

  Object[]  filter = { null, null, null, null };

  // native peer table: address, entry count and size of one entry

  long peeradrs = 0;
  /**
   * Number of entries in the native table at peeradrs; the table is requested as peercnt*peersize
   * in the constructors and in clone.
   */
  int  peercnt  = 0;
  /**
   * Set once per instance from the native csize(), so every entry-offset calculation below
   * (peeradrs + j*peersize) uses the entry size the native side reports.
   */
  final int peersize = csize();

  // the data monitoring agent of the java world

  protected JpximageObserver io = null;

  // mode flags of def2from3

  static final int DEF2FROM3_YSTACK = 128;
  static final int DEF2FROM3_XPLANK = 64;

  //-----------------------------
  // JNI interface and native functions
  //-----------------------------

    private static native int    csize();

    /**
     * The static pixel helpers take raw native addresses held as long values, such as peeradrs,
     * and the Java side passes them through unchecked.
     */
    public static native int    pixelptrsize();
    public static native int    pixelsize    (int datatype);
    public static native long   pixelalloc   (int accflags, long size)
      throws JpxerrnoException;
    public static native void   pixelfree    (long adrs);
    public static native void   pixelcopy    (long tar, long src, int accflags, long size);
    public static native void   pixelzero    (long adrs, long elementno, long size);
    public static native int    pixelgetint  (long adrs, long index);
    public static native long   pixelgetlong (long adrs, long index);
    public static native void   pixelsetint  (long adrs, long index, int v);
    public static native void   pixelsetlong (long adrs, long index, long v);

    /**
     * clone uses setfilterip to point filter slot index of the entry at jadr to padr; getfilterip
     * reads a slot back, and isfilterstack reports slots whose value getDevnameChain treats as an
     * entry offset rather than as an address.
     */
    public static native void  setfilterip   (long jadr, long padr, int index);
    public static native long  getfilterip   (long jadr, int index);
    public static native boolean  isfilterstack(long jadr, int index);

    // conversion methods

    public static native void RGBToAwt (byte[] rgb , int[] awt, int bwidth, int rwidth);
    public static native void RGBXToAwt(byte[] rgbx, int[] awt, int bwidth, int rwidth);

    // peer interface

    public native void  CtoJ(long table);

    // asks the native side whether the data type is supported
    public native boolean pximdatasupported(int tp);

    /**
     * Wrapped by hintToString and unitToString, which turn a null result into an empty string.
     */
    private static native String hinttostring(int hints);
    private static native String unittostring(int unit);

  // native read, write and wait calls per element type

  synchronized public  native int  ioread_byte  (int job, byte[]   erg, int off, int len, int rslt);
  synchronized public  native int  iorite_byte  (int job, byte[]   erg, int off, int len, int rslt);
  synchronized public  native int  iowait_byte  (int job, byte[]   erg);
  synchronized public  native int  ioread_short (int job, short[]  erg, int off, int len, int rslt);
  synchronized public  native int  iorite_short (int job, short[]  erg, int off, int len, int rslt);
  synchronized public  native int  iowait_short (int job, short[]  erg);
  synchronized public  native int  ioread_int   (int job, int[]    erg, int off, int len, int rslt);
  synchronized public  native int  iorite_int   (int job, int[]    erg, int off, int len, int rslt);
  synchronized public  native int  iowait_int   (int job, int[]    erg);
  synchronized public  native int  ioread_float (int job, float[]  erg, int off, int len, int rslt);
  synchronized public  native int  iorite_float (int job, float[]  erg, int off, int len, int rslt);
  synchronized public  native int  iowait_float (int job, float[]  erg);
  synchronized public  native int  ioread_double(int job, double[] erg, int off, int len, int rslt);
  synchronized public  native int  iorite_double(int job, double[] erg, int off, int len, int rslt);
  synchronized public  native int  iowait_double(int job, double[] erg);
  synchronized public  native int  ioset (int job,int pid,int prot) throws JpxerrnoException;
  synchronized public  native int  iolen (int pid,int flags,int jobType);
  synchronized public  native int  aeiou (int tx,int ty,int tz,long flags);

  /**
   * Called only from xwind with the 's' request.
   */
  private native void xwindpeer   (Jpxywindow r, int win);	
  private native void xhintspeer  (Jpximagehints hints);	

  //-----------------------------
  // check and set Jpximage window rectagle
  //-----------------------------

  synchronized public Jpxywindow xwind(Jpxywindow r0, int which)
  {
    // When which is none of 'w', 'i' or 's', this fresh, unlinked window is what the caller gets
    // back.
    Jpxywindow r = new Jpxywindow();
    switch (which)
    {
      // The field itself is returned, so a caller that changes the result changes this image's
      // window.
      case 'w': r = this.wind;
                break;
      case 'i': r = this.imdim;
                break;
      // A null request stands for the full image dimensions, so imdim is handed to the native side
      // instead.
      case 's': if (r0 == null) r0 = imdim;
		// The char 's' widens to int; after the native call the result is read back from the wind
		// field rather than from r0.
		xwindpeer(r0,'s');
		r = this.wind;
                break;
    }
    return r;
  }

  /**
   * The native peer gets the hints before the field is updated, and the object is stored without
   * copying, so later changes by the caller show up in h.
   */
  synchronized public  void  xhints(Jpximagehints hints)
  {
    xhintspeer(hints);
    this.h = hints;
  }

  //=============================================================================
  // Constructor
  //=============================================================================

  public Jpximage()
  {
    // By default the image has one peer entry and no observer.
    this(1);
  }

  public Jpximage(JpximageObserver theIo)
  {
    this(1,theIo);
  }

  public Jpximage(int peercnt)
  {
    // Chains to the main constructor with no observer attached.
    this(peercnt,(JpximageObserver)null);
  }

  public Jpximage(int peercnt,JpximageObserver theIo)
  {
    // The observer is stored first, but it is only registered at the end, once the native peer is
    // initialised.
    this.io = theIo;

    // allocate the native peer table, retry once after a garbage collection

    try
    {
      // peercnt is set before the allocation; if both attempts below fail, only a message is
      // printed, peeradrs stays 0 and peercnt keeps the requested count.
      this.peercnt = peercnt;
      // For example, peercnt 2 requests 2*peersize from pixelalloc with accflags 1.
      this.peeradrs = pixelalloc(1, peercnt*peersize);
    }
    catch(JpxerrnoException e) 
    {
      // Collecting garbage and running finalizers first lets unreachable images run destruct and
      // release their native tables before the single retry.
      System.gc();
      System.runFinalization();
      try  {this.peeradrs = pixelalloc(1, peercnt*peersize);}
      catch(JpxerrnoException ee) 
        {System.out.println("Internal error - Jpximage constructor");} 
    }
    // Native initialisation of the peer runs after the allocation attempt, whichever way it ended.
    pximage_defnull();

    if (theIo != null) 
     theIo.addJpximage(this);
  }

  //=============================================================================
  // Destructor
  //=============================================================================
  // frees the native peer table and destructs all chained filters

  public void destruct()
  {
    // Freeing the table and destructing the filters happen under the image lock; removal from the
    // observer happens after the lock is released.
    synchronized (this) {


    // Zeroing the address afterwards means a later destruct, for example from finalize, passes 0
    // rather than the already freed address.
    pixelfree(peeradrs);
    peeradrs = 0;
    peercnt  = 0;

    // Each slot holding a Jpximage or Jpximage3 is destructed recursively, so whole filter chains
    // are released; the slots keep their references.
    for (int i=0; i<this.filter.length; i++)
    {
      if (this.filter[i] instanceof Jpximage)
       ((Jpximage)this.filter[i]).destruct();
      if (this.filter[i] instanceof Jpximage3)
       ((Jpximage3)this.filter[i]).destruct();
    }
    }

    // The observer is told on every destruct call, including the second one that finalize causes
    // after an explicit destruct.
    if (io != null) 
     io.deleteJpximage(this);
  }

  //=============================================================================
  // Finalizer
  //=============================================================================

  protected void finalize() throws Throwable
  {
    // This releases the native table of images whose owner never called destruct; with an earlier
    // destruct it runs again on the zeroed state.
    destruct();
    super.finalize();
  }

  //=============================================================================
  // Destructor of Jpximage array
  //=============================================================================

  public static void destruct(Jpximage jt[])
  {
     // A null array is ignored and null entries are skipped; each destructed entry is set to null
     // so the same array cannot destruct it twice.
     if (jt == null) return;
     for (int i=0; i<jt.length; i++) if (jt[i] != null)
     {
       jt[i].destruct();
       jt[i] = null;
     }
  }

  //=============================================================================
  // clone (deep Copy)
  //=============================================================================

    public Object clone()
    {
      try
      {
        // super.clone copies every field shallowly, including peeradrs, so the native table and
        // the filter references are replaced below.
        Jpximage jt = (Jpximage)super.clone();

        jt.imdim = (Jpxywindow)imdim.clone();
        jt.wind  = (Jpxywindow)wind.clone();
        jt.d     = (Jpximagedata)d.clone();
        jt.f     = (Jpximagefacts)f.clone();
        jt.h     = (Jpximagehints)h.clone();
        // This copies only the array; its entries still point at this image's filters until the
        // loop below replaces them with clones.
        jt.filter = filter.clone();

        if (this.peeradrs != 0) 
        {
          // Cleared first so that a failed allocation leaves the copy without a table instead of
          // sharing this image's table.
          jt.peeradrs = 0;
          try  {jt.peeradrs = pixelalloc(1, this.peercnt*this.peersize);}
          catch(JpxerrnoException e) 
          {
            System.gc();
            System.runFinalization();
            try  {jt.peeradrs = pixelalloc(1, this.peercnt*this.peersize);}
            catch(JpxerrnoException ee) 
            {System.out.println("Internal error - Jpximage2 constructor");} 
          }
          // The whole table is copied, so the filter slots in the copy still hold this image's
          // filter addresses until setfilterip and the relink loop rewrite them.
          if (jt.peeradrs != 0) pixelcopy(jt.peeradrs,this.peeradrs,1,this.peercnt*this.peersize);
        }

        // Each non-null filter is cloned deeply, along with its own chain, and slot i of the
        // copy's first entry is pointed at the clone's peer; any other slot type raises
        // InternalError.
        for (int i=0; i<this.filter.length; i++)
        {
          if (this.filter[i] != null)
          {
            if (this.filter[i] instanceof Jpximage) 
            {
              jt.filter[i] = (Jpximage)((Jpximage)this.filter[i]).clone();
              if (jt.peeradrs != 0) setfilterip(jt.peeradrs,((Jpximage)jt.filter[i]).peeradrs,i);
            }
            else if (this.filter[i] instanceof Jpximage3) 
            {
              jt.filter[i] = (Jpximage3)((Jpximage3)this.filter[i]).clone();
              if (jt.peeradrs != 0) setfilterip(jt.peeradrs,((Jpximage3)jt.filter[i]).peer3adrs,i);
            }
            else throw new InternalError();
          }
        }

        // relink filters between the copied peer entries if peercnt>1

        if (peercnt > 1 && jt.peeradrs != 0)
        for (int j=0; j<peercnt; j++) for (int i=0; i<this.filter.length; i++)
        {
          // For each entry j and slot i, a slot that is empty or holds a stack value is skipped;
          // an address that lies inside this table is redirected to the matching entry in the
          // copy. For example, with peercnt 3, a slot holding this.peeradrs+2*peersize becomes
          // jt.peeradrs+2*peersize. Addresses outside the table, such as cloned filter peers, stay
          // as they are.
          long adrs = getfilterip(this.peeradrs + j*peersize,i);
          if ( adrs==0 || isfilterstack(this.peeradrs + j*peersize,i)) continue;
          for (int k=0; k<peercnt; k++) if (adrs == this.peeradrs+k*peersize)
          {
             setfilterip(jt.peeradrs+j*peersize, jt.peeradrs+k*peersize, i);
          }
        }

        // The clone is registered with the same observer as its source.
        if (io != null) 
         io.addJpximage(jt);
        return jt;
      }
      catch (CloneNotSupportedException e){}
      // Reached only if super.clone throws CloneNotSupportedException, which does not happen here
      // because the class implements Cloneable.
      throw new InternalError();
    }

  //=============================================================================
  // Jpximage operations
  //=============================================================================

  public synchronized native void  pximage_defnull();
  /**
   * These natives set up this image's peer from a source (raw memory, device contexts, X
   * resources) and report failure through JpxerrnoException.
   */
  public synchronized native int   pximage_defnop    (final Jpxy   pt,
						      final Jpximagedata  data,
						      final Jpximagehints hints);
  public synchronized native int   pximage_memory    (final long cData, final Jpxy   pt, final int ri, final int ni, int bo, int ri0, int ni0, int flags )
  																throws JpxerrnoException;
  public synchronized native int   pximage_memory2   (final long cData, final Jpxy   pt, final int ri, final int ni, int bo, int ri0, int ni0, int flags, final float xpelsx, final float xpelsy, final int shpax)
  																throws JpxerrnoException;
  public synchronized native int   pximage_memory3   (final long cRed, final long cGreen,     
											   final Jpxy   pt,    final int ri,   
											   final int ni,            final int  bo, 
                                               final int ri0,           final int ni0,  
											   final int flags,         final float xpelsx, 
										  	   final float xpelsy,      final int shpax       
											  ) throws JpxerrnoException;
  public synchronized native int   pximage_memorydata(long cData, final long cAlpha, final Jpxy pt, final int ri, final Jpximagedata data, final Jpximagehints hint, int flags )
																throws JpxerrnoException;
  public synchronized native int   pximage_hDC       (long xDC, final Jpxy   pt, final int ri, final int ni, int jw)
																throws JpxerrnoException;
  public synchronized native int   pximage_hXImage   (long xImage, long Display, final Jpxy pt, int flags)
																throws JpxerrnoException;
  public synchronized native int   pximage_hXDrawable(long xDrawable, long Display, final Jpxy pt, int flags)
																throws JpxerrnoException;

  /**
   * These operations build this image from another image passed as src, so src must already be set
   * up.
   */
  public synchronized native int   pximage_converter(final Jpximage src,final Jpximagedata data, int mode, int ri, int flags)
																throws JpxerrnoException;
  public synchronized native int   pximage_colorslice(final Jpximage src, int ri,int ni,int bs)
																throws JpxerrnoException;
  public synchronized native int   pximage_colorconverter(final Jpximage src, int ri,int ni)
                                                                throws JpxerrnoException;
  public synchronized native int   pximage_lutconvert(final Jpximage src, int narr, int flags)
                                                                throws JpxerrnoException;
  /**
   * The mode argument takes DEF2FROM3_YSTACK and DEF2FROM3_XPLANK, which are distinct bits and can
   * be ORed together.
   */
  public synchronized native int   pximage_def2from3(final Jpximage3 src,int mode,int ri,int ni,int flags)
																throws JpxerrnoException;
  public synchronized native int   pximage_yodd(final Jpximage src, int ri,int ni)
																throws JpxerrnoException;
  public synchronized native int   pximage_cachemonitor(final Jpximage shadow, int observer, int flags)
																throws JpxerrnoException;
  public synchronized native int   pximage_decimate(final Jpximage src, int xOrigin,int yOrigin,int xpx, int ypx, int shpax)
																throws JpxerrnoException;
  public synchronized native int   pximage_lut(final Jpximage src, int flags, long red, long green, long blue, long alpha, long shrx, long shry, long ofsx, long ofsy,  int mode, int ryx00, int ryx11)
																throws JpxerrnoException;

 public synchronized native int   pximage_Beyer4(final Jpximage src, int ri,int ni)
																throws JpxerrnoException;
 public synchronized native int   pximage_rotate(final Jpximage src, int om, int mode)
                      											    throws JpxerrnoException;
 public synchronized native int   pximage_stack(final Jpximage3 src)
                                                               throws JpxerrnoException;

  //=============================================================================
  // Helper Member functions and static functions
  //=============================================================================

  // convert hints to string
  public static String hintToString(int hints)
  {
     // A null from the native side becomes an empty string, so callers can concatenate the result
     // directly.
     String s=hinttostring(hints);
     if( s == null) return "";
     else return s;
  }

  // convert units to string
  public static String unitToString(int unit)
  {
     String s=unittostring(unit);
     if( s == null) return "";
     else return s;
  }

  // convert pxdata accuracy flages to string
  public static String accflagsToString(int f)
  {
     // The depth is printed in decimal, followed by the flag names in bit order; for example,
     // 0x1108 gives "Depth=8,PXACCOCAM,PXACCOSYS".
     String erg = "Depth=" + Integer.toString(f & PXACCDEPTH);
     if ( (f&PXACCOCAM) != 0) erg += ",PXACCOCAM";
     if ( (f&PXACCORAM) != 0) erg += ",PXACCORAM";
     if ( (f&PXACCOROM) != 0) erg += ",PXACCOROM";
     if ( (f&PXACCOBUS) != 0) erg += ",PXACCOBUS";
     if ( (f&PXACCOSYS) != 0) erg += ",PXACCOSYS";
     if ( (f&PXACCOFIL) != 0) erg += ",PXACCOFIL";
     if ( (f&PXACCOEXT) != 0) erg += ",PXACCOEXT";
     if ( (f&PXACCIT1P) != 0) erg += ",PXACCIT1P";
     if ( (f&PXACCIT2P) != 0) erg += ",PXACCIT2P";
     if ( (f&PXACCIOSS) != 0) erg += ",PXACCIOSS";
     if ( (f&PXACCI3M3) != 0) erg += ",PXACCI3M3";
     if ( (f&PXACCI3N3) != 0) erg += ",PXACCI3N3";
     if ( (f&PXACCI5N5) != 0) erg += ",PXACCI5N5";
     if ( (f&PXACCIBIC) != 0) erg += ",PXACCIBIC";
     if ( (f&PXACCGEMM) != 0) erg += ",PXACCGEMM";
     return erg;
  }

  // maps values up to 8, 16 and 32 to PXDATUCHAR, PXDATUSHORT and PXDATUINT
  public static int defaultDatatype(int hint)
  {
    // For example, 12 gives PXDATUSHORT and 0 or any negative value gives PXDATUCHAR, while 33 or
    // more throws IllegalArgumentException.
    if      (hint <= 8 ) return PXDATUCHAR;
    else if (hint <= 16) return PXDATUSHORT;
    else if (hint <= 32) return PXDATUINT;
    throw new IllegalArgumentException();
  }

  // demonstrates traversing filter chain, peer chain, and creation of Jpximage
  public static String getDevnameChain(Object oj3)
  {
     String res=""; 
     long peeradrs; 
     int  peercnt; 

     // Any object that is not a Jpximage is cast to Jpximage3, so another type or null fails here
     // with a runtime exception.
     if (oj3 instanceof Jpximage) 
     { peeradrs = ((Jpximage)oj3).peeradrs; 
       peercnt  = ((Jpximage)oj3).peercnt;
     }
     else 
     { peeradrs = ((Jpximage3)oj3).peer3adrs;
       peercnt  = ((Jpximage3)oj3).peer3cnt;
     }

     // With a single peer entry the walk follows the Java filter[0] references, adding devname,
     // the peer address and the pixelhint (both in hex) for each node; it stops at null or at an
     // object of another type.
     if (peercnt <= 1) while (oj3 != null)
     { if (res.length() != 0) res += ", ";
       if (oj3 instanceof Jpximage)
       { res += ((Jpximage)oj3).devname;
    	 res += "(" + Long.toString(((Jpximage)oj3).peeradrs, 16) + ")";
    	 res += "(" + Long.toString(((Jpximage)oj3).d.pixelhint, 16) + ")";
         oj3  = ((Jpximage)oj3).filter[0];
       }
       else if (oj3 instanceof Jpximage3)
       { res += ((Jpximage3)oj3).devname;
         res += "(" + Long.toString(((Jpximage3)oj3).peer3adrs,16) + ")";
         res += "(" + Long.toString(((Jpximage3)oj3).d.pixelhint, 16) + ")";
         oj3  = ((Jpximage3)oj3).filter[0];
       }
       else
       {
         return res;
       }
     }

     else for (;peeradrs != 0;)  // walk the peer entries through filter element 0
     {
       Jpximage noj3 = null;
       try
       { 
          // The temporary image allocates its own one-entry table, and CtoJ fills its Java fields
          // from the entry at peeradrs; finally destructs it again even if the native calls throw.
          noj3 = new Jpximage();
          noj3.CtoJ(peeradrs);
          if (res.length() != 0) res += ", ";
          res += noj3.devname;
          res += "(" + Long.toString(peeradrs, 16) + ")";
          res += "(" + Long.toString(noj3.d.pixelhint, 16) + ")";
          // Slot 0 of each entry gives the next entry: a plain slot holds the next address, while
          // a stack slot holding v moves v+65 entries forward. For example, v = 3 gives peeradrs +
          // 68*csize(). The walk ends when the next address is 0.
          if (!isfilterstack(peeradrs,0)) peeradrs = getfilterip(peeradrs,0); 
          else                            peeradrs = peeradrs+(getfilterip(peeradrs,0)+65)*csize();
       } 
       finally
       { if (noj3 != null)
         noj3.destruct();
       }
     }
     return res;
  }

  // short string output
  public String toString()
  {
    // The parts are joined without separators, in the order imdim, wind, d, f, h, devname.
    return imdim.toString()+wind.toString()+d.toString()+f.toString()+
		   h.toString()+devname;
  }

  //-----------------------------
  // peer information
  //-----------------------------

  public static native String peerVersionId(int zero);

  public static native long peerHeapStatus(int mode);
}
