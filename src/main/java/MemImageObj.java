/*
 * Holds a stack of image planes in a JpixelMem block described by a Jpximage3. It can pair them
 * with a lookup table kept in a second JpixelMem block and Jpximage3, and it keeps timestamps for
 * each plane. Constructors chain down to one of three worker constructors that allocate memory,
 * bind the descriptor to it and finally call initTimeStamps. The lookup-table worker first builds
 * the pixel image through another constructor, then adds the table. Frame and table accessors
 * return Jpximage handles that point straight into the owned memory, so they are usable only until
 * destruct frees it. Table properties are computed on demand and cached per table plane in
 * lutstate, which endLutModifyAndNotify resets.
 */
import java.util.Date;

class MemImageObj
 extends ImageObj
{
   /**
    * Timestamp modes: TS_NONE keeps no array, TS_MILLI keeps one long per plane and TS_PICO keeps
    * two longs per plane. TS_INITDATE may be OR-ed in to stamp every plane with the current time
    * at construction.
    */
   static final int TS_NONE=0;
   static final int TS_MILLI=1;
   static final int TS_PICO=2;
   static final int TS_INITDATE=0x1000;
   public MemImageObj (String name, String etype,
    int datatype, Jpxy datasize, int pixietype, int i_bitsused, int pixies, double initval)
    throws JpxerrnoException
   {
      // Two-dimensional form: wraps datasize into a single-plane Jpxyz with z = 1 and keeps the
      // default TS_PICO timestamps.
      this(name, etype,
	   datatype, new Jpxyz(datasize.x, datasize.y, 1),
	   pixietype, i_bitsused, pixies,
	   initval);
   }

   /**
    * Table modes: LUT_COMMON shares one table plane among all image planes, and LUT_UNIQUE gives
    * each image plane its own. LUT_INITRAMP is a flag that fills the table with an identity ramp
    * at construction; it is stripped before lutmode is stored.
    */
   static final int LUT_NONE=0;
   static final int LUT_COMMON=1;
   static final int LUT_UNIQUE=2;
   static final int LUT_INITRAMP=0x1000;
   public MemImageObj (String name, String etype,
    int datatype, Jpxy datasize, int pixietype, int i_bitsused, int pixies,
    int luttype, int lutbits,
    double initval)
    throws JpxerrnoException
   {
      // Always requests a common table filled with an identity ramp; range defaults to 0.0, so no
      // reciprocal-range setting is passed on.
      this(name, etype,
	   datatype, new Jpxyz(datasize.x, datasize.y, 1),
	   pixietype, i_bitsused, pixies,
	   luttype, lutbits,
	   LUT_INITRAMP | LUT_COMMON,
	   initval);
   }

   public MemImageObj (String name, String etype,
    int datatype, Jpxyz datasize, int pixietype, int i_bitsused, int pixies,
    double initval)
    throws JpxerrnoException
   {
      this(name, etype,
	   datatype, datasize,
	   pixietype, i_bitsused, pixies,
	   initval, 0.0);
   }

   public MemImageObj (String name, String etype,
    int datatype, Jpxyz datasize, int pixietype, int i_bitsused, int pixies,
    double initval, double range)
    throws JpxerrnoException
   {
      this(name, etype,
	   datatype, datasize,
	   pixietype, i_bitsused, pixies,
	   initval, range,
	   TS_PICO);
   }

   public MemImageObj (String name, String etype,
    int datatype, Jpxyz datasize, int pixietype, int i_bitsused, int pixies,
    double initval, double range,
    int timestampmode)
    throws JpxerrnoException
   {
      super(name, etype);
      
      // A datatype of 0 asks for the default storage type of the pixel type.
      if (datatype == 0)
	 datatype = Jpximage.defaultDatatype(pixietype);
      
      // The element count is x*y*pixies*z. Casting the first factor to long keeps the product from
      // overflowing int; for example 4096*4096*3*100 = 5,033,164,800, far above Integer.MAX_VALUE.
      mem = new JpixelMem(datatype, datasize.x*(long)datasize.y*pixies*datasize.z);
   
      // The fill arguments are enabled only for a nonzero initval. Range is handed over as its
      // reciprocal, with its companion code, only when nonzero: range 255.0 becomes 1/255, about
      // 0.00392f, while range 0.0 passes 0.0f and 0.
      image3.pximage3_memory3(mem.getAdrs(), mem.getSize(),
       datasize, 0,
       datatype,
       pixietype, pixies, i_bitsused, 0,
       initval==0.0 ? 0 : 1, (float)initval, initval==0.0 ? 0 : 114,
       range==0.0?0.0f:(float)(1.0/range), range==0.0?0:131);
      
      // Timestamps come last, sized by the plane count z.
      initTimeStamps(datasize.z, timestampmode);
   }

   
   /** creates a new buffer shaped per the given image data and hints. */
   public MemImageObj (String name, String etype,
    Jpxyz datasize, Jpximagedata imageData, Jpximagehints imageHints)
    throws JpxerrnoException
   {
      this(name, etype, datasize, imageData, imageHints, TS_PICO);
   }

   /** creates a new buffer shaped per the given image data and hints. */
   public MemImageObj (String name, String etype,
    Jpxyz datasize, Jpximagedata imageData, Jpximagehints imageHints,
    int timestampmode)
    throws JpxerrnoException
   {
      super(name, etype);

      // Here the element count uses imageData.pixietype as the storage type and imageData.pixies
      // as the component count. Layout and hints are then taken whole from imageData and
      // imageHints.
      mem = new JpixelMem(imageData.pixietype, datasize.x*(long)datasize.y*imageData.pixies*datasize.z);
      
      image3.pximage3_memorydata(mem.getAdrs(), mem.getSize(),
                                 datasize, 0,
                                 imageData, imageHints,
				 0);
      initTimeStamps(datasize.z, timestampmode);
   }

   /**
    * Field initializers run after super(...) and before the constructor body, so image3 already
    * exists when the constructors bind it to mem.
    */
   protected Jpximage3 image3=new Jpximage3();
   /**
    * lutimage3 and lutmem stay null unless a lookup-table constructor ran; hasLut, getLut and the
    * isLut methods test lutimage3 for that.
    */
   protected Jpximage3 lutimage3=null;
   protected JpixelMem mem=null;
   protected JpixelMem lutmem=null;
   /**
    * Values at or above zero are cached results read by updateLutState. A value of -1 means
    * unknown and forces a recompute through Jpxipl2.pxip8_luttype.
    */
   protected int[] lutstate=null;	// per-lut-plane state
   /**
    * Stored without LUT_INITRAMP; it is compared against LUT_COMMON to map every plane to table
    * plane 0.
    */
   protected int lutmode=0;

   public MemImageObj (String name, String etype,
    int datatype, Jpxyz datasize, int pixietype, int i_bitsused, int pixies,
    int luttype, int lutbits,
    int lutmode,
    double initval)
    throws JpxerrnoException
   {
      this(name, etype,
           datatype, datasize, pixietype, i_bitsused, pixies,
           luttype, lutbits,
	   lutmode,
           initval, 0.0);
   }

   public MemImageObj (String name, String etype,
    int datatype, Jpxyz datasize, int pixietype, int i_bitsused, int pixies,
    int luttype, int lutbits,
    int lutmode,
    double initval, double range)
    throws JpxerrnoException
   {
      this(name, etype,
           datatype, datasize, pixietype, i_bitsused, pixies,
           luttype, lutbits,
	   lutmode,
           initval, range,
	   TS_PICO);
   }         


   public MemImageObj (String name, String etype,
    int datatype, Jpxyz datasize, int pixietype, int i_bitsused, int pixies,
    int luttype, int lutbits,
    int lutmode,
    double initval, double range,
    int timestampmode)
    throws JpxerrnoException
   {
      // Builds the pixel image first through the plain constructor, passing 17 and a single
      // component. The caller's i_bitsused, pixies and range go to the table instead. That
      // delegated call already runs initTimeStamps, which is repeated at the end with the caller's
      // mode.
      this(name, etype,
           datatype, datasize, pixietype, 17, 1, initval);

      this.lutmode = lutmode & ~LUT_INITRAMP;

      // A zero i_bitsused is replaced by the default storage type for lutbits, which then serves
      // as the table's storage type.
      if (i_bitsused == 0)
	 i_bitsused = Jpximage.defaultDatatype(lutbits);
      
      // There is one entry per possible pixel value, so pixietype 8 gives 1<<8 = 256 entries.
      // Depth is 1 for a common table, otherwise one plane per image plane.
      Jpxyz lutsize = new Jpxyz((1<<pixietype), 1, this.lutmode == LUT_COMMON ? 1 : datasize.z);
      // The element count is entries times luttype components times planes, e.g. 256*3*1 = 768 for
      // a common three-component table.
      lutmem = new JpixelMem(i_bitsused, lutsize.x*(long)luttype*lutsize.z);
      
      lutimage3=new Jpximage3();
      lutimage3.pximage3_memory3(lutmem.getAdrs(), lutmem.getSize(),
                              lutsize, 0,
                              i_bitsused,
                              lutbits, luttype, pixies, 0,
                              initval==0.0 ? 0 : 1, (float)initval, initval==0.0 ? 0 : 114,
			      range==0.0?0.0f:(float)(1.0/range), range==0.0?0:131);

      // Java zero-fills the array, and updateLutState treats 0 as a cached state. A plane
      // therefore holds 0 until the ramp below sets it to 2 or endLutModifyAndNotify resets it to
      // -1.
      lutstate = new int[lutsize.z];
      if ((lutmode & LUT_INITRAMP) != 0)
      {
	 // identity ramp, each entry repeated once per lut component
	 int[] luthint = new int[lutsize.x*luttype];
	 // With luttype 3 the hint reads 0,0,0,1,1,1,2,2,2,... up to lutsize.x-1, one value per
	 // component.
	 int li=0;
	 for (int x=0; x<lutsize.x; x++)
	    for (int b=luttype; b!=0; b--)
	       luthint[li++] = x;

	 Jpximage3 luthintimage3=null;
	 try
	 {
	    luthintimage3=new Jpximage3();
	    // A converter over lutimage3 writes int values into the table's own storage format.
	    luthintimage3.pximage3_converter(lutimage3, null, 0, 0, 0);

	    for (int z=0; z<lutsize.z; z++)
	    {
	       // The converter is reset with IntX.mask(luttype) before each plane, then the ramp is
	       // written into plane z.
	       luthintimage3.ioset(0, 4, IntX.mask(luttype));
	       luthintimage3.iorite_int(0, luthint, lutsize.x, 0, 0, z/*ploffset*/);
	       // State 2 is what isLutIdentity tests for in the low byte, so freshly ramped planes
	       // report identity without calling pxip8_luttype.
	       lutstate[z] = 2;
	    }
	 }
	 catch (JpxerrnoException e)
	 {
	    // Failures are logged rather than thrown. This leaves the table partly ramped, and planes
	    // not yet reached keep state 0.
	    ErrLog.post(this, e);
	 }
	 finally
	 {
	    if (luthintimage3 != null)
	    {
	       luthintimage3.filter[0] = null;	// detach the filter before destroying the converter
	       luthintimage3.destruct();
	    }
	 }
      }

      // Replaces the timestamp array made by the delegated constructor; the size is the same, but
      // the caller's timestampmode is used.
      initTimeStamps(datasize.z, timestampmode);
   }         


   public MemImageObj (String name, String etype,
    int datatype, Jpxyz datasize, double initval, int luttype, int lutbits, double lutrange)
    throws JpxerrnoException
   {
      this(name, etype,
           datatype, datasize, initval, luttype, lutbits, lutrange, 0.0);
   }         

   public MemImageObj (String name, String etype,
    int datatype, Jpxyz datasize, double initval, int luttype, int lutbits, double lutrange,
    double lutinitval)
    throws JpxerrnoException
   {
      this(name, etype, datatype, datasize, initval, luttype, lutbits, lutrange, lutinitval,
           TS_PICO);
   }         
   public MemImageObj (String name, String etype,
    int datatype, Jpxyz datasize, double initval, int luttype, int lutbits, double lutrange,
    double lutinitval, int timestampmode)
    throws JpxerrnoException
   {
      super(name, etype);

      // This variant sizes memory with lutbits as the component count and passes luttype where the
      // other constructors pass i_bitsused. lutrange and lutinitval drive the fill and
      // reciprocal-range arguments the way initval and range do elsewhere, and the pixel type is
      // passed as 0.
      mem = new JpixelMem(datatype, datasize.x*(long)datasize.y*lutbits*datasize.z);
      
      image3.pximage3_memory3(mem.getAdrs(), mem.getSize(),
       datasize, 0,
       datatype,
       0, lutbits, luttype, 0,
       lutrange==0.0 ? 0 : 1, (float)lutrange, lutrange==0.0 ? 0 : 114,
       lutinitval==0.0?0.0f:(float)(1.0/lutinitval), lutinitval==0.0?0:131);

      initTimeStamps(datasize.z, timestampmode);
   }         

   protected void finalize ()
    throws Throwable
   {
      try
      {
	 // Exceptions from destruct are swallowed so that super.finalize still runs.
	 destruct();
      }
      catch (Exception e)
      {
      }
      super.finalize();
   }

   public ImageVorker makeVorker (MuiFrame frame, MuiParms muiparms, String dialog_pref)
   {
      ImageVorker memvorker;

      // The window title and its localized text both end with getVorkerCount()+1, so with one
      // viewer already open the new one is numbered 2. showIV displays it before it is returned.
      memvorker = new MemImageViewer(frame,
       this,
       new Frase(getName() +
        MuiFrame.xTcs() +
	xViewN +
        (getVorkerCount()+1)),
       getName() +
        MuiFrame.eTcs() +
	eViewN +
	(getVorkerCount()+1),
       muiparms,
       dialog_pref);
      
      memvorker.showIV();
      return memvorker;
   }
   
   public Jpximage getRawPximage (int x/*noop*/, int frame)
   {
      // x is ignored; only frame is checked against the plane count sez.
      if (frame<0 || frame >= image3.imdim.sez)
	throw new IllegalArgumentException();
	
      Jpximage frameimage = new Jpximage();
      try
      {
	 // The handle points into mem at frame*pixelsize*pixies*width*height. For a 640x480
	 // three-component image with pixelsize 1, frame 2 starts at 2*1*3*307200 = 1843200. The
	 // handle shares the memory, so it is valid only until destruct frees mem.
	 Jpxy framesize = new Jpxy(image3.imdim.sex, image3.imdim.sey);
	 frameimage.pximage_memory3(
				    mem.getAdrs()+(long)frame*Jpximage.pixelsize(image3.d.pixietype)*image3.d.pixies*framesize.x*framesize.y,
				    0L, /*p_memsize of a subset is 0L*/
                                    framesize, 0,
                                    image3.d.pixietype, image3.d.i_bitsused, image3.d.pixies, image3.d.pixelhint,
                                    0,
                                    image3.h.pixelwidth, image3.h.pixelheight, image3.h.widthunits);
	 return frameimage;
      }
      catch (JpxerrnoException e)
      {
	 // the frameimage memory is referenced by image3's mem, so don't free() it here.
	 frameimage.destruct();
	 // Setup failures surface as IllegalArgumentException, the same as an out-of-range frame.
	 throw new IllegalArgumentException();
      }
   }
   public Jpximage3 getRawPximage3 (int x/*noop*/)
   {
      return (Jpximage3)image3.clone();
   }

   public Jpximage getFilteredPximage (int x, int frame, int option)
    throws JpxerrnoException
   {
      // Each filtered accessor passes this to the static ImageObj helper of the same name, which
      // does the work.
      return ImageObj.getFilteredPximage(x, frame, option, this);
   }
   public Jpximage3 getFilteredPximage3 (int x, int frame)
    throws JpxerrnoException
   {
      return ImageObj.getFilteredPximage3(x, frame, this);
   }
   public Jpximage getFilteredPximage3Stack (int x, int z0, Jpxywindow window, int opcodeflags, int z1, int z2)
    throws JpxerrnoException
   {
      return ImageObj.getFilteredPximage3Stack(x, z0, this, window, opcodeflags, z1, z2);
   }

   public Jpximage getFilteredPximage (Jpximage scratchii, int x, int frame, int option)
    throws JpxerrnoException
   {
      return ImageObj.getFilteredPximage(scratchii, x, frame, option, this);
   }
   public Jpximage3 getFilteredPximage3 (Jpximage scratchii, int x, int frame)
    throws JpxerrnoException
   {
      return ImageObj.getFilteredPximage3(scratchii, x, frame, this);
   }
   public Jpximage getFilteredPximage3Stack (Jpximage scratchii2, int x, int z0, Jpxywindow window, int opcodeflags, int z1, int z2)
    throws JpxerrnoException
   {
      return ImageObj.getFilteredPximage3Stack(scratchii2, x, z0, this, window, opcodeflags, z1, z2);
   }

   /**
    * for most images, this returns image3.imdim; but for cubes, this is just a plane,
    * while imdim3 returns the cubic volume.
    */
   public Jpxywindow getImdim ()
   {
      return new Jpxywindow(0, 0, image3.imdim.sex, image3.imdim.sey);
   }

   public Jpxyzwindow getImdim3 ()
   {
      return (Jpxyzwindow)image3.imdim.clone();
   }
   
   public Jpximagedata getImageData ()
   {
      return (Jpximagedata)image3.d.clone();
   }
   public Jpximagehints getImageHints ()
   {
      return (Jpximagehints)image3.h.clone();
   }
   public double getImageAspectRatio ()
   {
      return getImageAspectRatioFromPximage(image3.h);
   }

   public synchronized void destruct ()
   {
      // Clearing lutstate makes updateLutState return 0 afterwards. Both memory blocks are freed
      // before their descriptors are destroyed and before the superclass teardown runs.
      timestamps = null;
      lutstate=null;
      if (mem!=null)
	 mem.free();
      if (lutmem!=null)
	 lutmem.free();
      if (image3!=null)
         image3.destruct();
      if (lutimage3!=null)
         lutimage3.destruct();
      super.destruct();
   }

   // this doesnt provide the raw data, it only creates a jpximage handle onto one plane of the lut memory
   public Jpximage getLut (int x)
   {
      // In common mode every plane maps to table plane 0. The range check uses the image plane
      // count, which matches the table depth in unique mode, and runs before the null test, so an
      // object without a table still throws for a bad plane.
      if (lutmode == LUT_COMMON)
	 x = 0; 
      if (x<0 || x >= image3.imdim.sez)
	throw new IllegalArgumentException();
	
      if (lutimage3 == null)
	 return null;

      Jpximage lutframeimage = new Jpximage();
      try
      {
	 // Uses the same addressing as getRawPximage but over lutmem, so the handle is valid only
	 // while lutmem is allocated.
	 Jpxy lutframesize = new Jpxy(lutimage3.imdim.sex, lutimage3.imdim.sey);
	 lutframeimage.pximage_memory3(
				    lutmem.getAdrs()+(long)x*Jpximage.pixelsize(lutimage3.d.pixietype)*lutimage3.d.pixies*lutframesize.x*lutframesize.y,
				    0L, /*p_memsize of a subset is 0L*/
                                    lutframesize, 0,
                                    lutimage3.d.pixietype, lutimage3.d.i_bitsused, lutimage3.d.pixies, lutimage3.d.pixelhint,
                                    0,
                                    lutimage3.h.pixelwidth, lutimage3.h.pixelheight, lutimage3.h.widthunits);

	 return lutframeimage;
      }
      catch (JpxerrnoException e)
      {
	 lutframeimage.destruct();
	 throw new IllegalArgumentException();
      }
   }

   public boolean hasLut ()
   {
      return lutimage3 != null;
   }

   public Jpximagedata getLutData ()
   {
      if (lutimage3 == null)
	 return null;
      
      return (Jpximagedata)lutimage3.d.clone();
   }

   public Jpximage3 getLut ()
   {
      if (lutimage3 == null)
	 return null;
      
      return (Jpximage3)lutimage3.clone();
   }

   public Object startLutModify ()
   {
      // The token is not examined by endLutModifyAndNotify.
      return new Integer(0);
   }

   public void endLutModifyAndNotify (Object token)
   {
      synchronized (this)
      {
	 // Marks every table plane unknown under the lock, so the next isLut query recomputes it;
	 // listeners are notified after the lock is released.
	 if (lutstate != null)
	    for (int i=0; i<lutstate.length; i++)
	       lutstate[i] = -1;
      }
      notifyImageObjUpdate(new ImageObjEvent(4, 0, 0), 2);
   }

   // returns the cached lut state of plane z, computing it if unknown
   private int /*lutstate*/  updateLutState (int z)
   {
      if (lutmode == LUT_COMMON)
	 z = 0; 
	
      // Reading the field once means a concurrent destruct, which nulls lutstate, cannot cause a
      // null dereference here; with no array the state is 0.
      int[] _lutstate = lutstate;
      if (_lutstate == null)
      {
	 return 0;
      }
      
      if (z<0 || z >= image3.imdim.sez)
	throw new IllegalArgumentException();

      // Only cache reads and writes hold the lock. The pxip8_luttype computation runs outside it,
      // so two threads may compute the same plane.
      synchronized (this)
      {
	 if (_lutstate[z]>=0)
	    return _lutstate[z];
      }

      Jpximage lutimage=null;
      try
      {
	 lutimage = getLut(z);
	 synchronized (this)
	 {
	    _lutstate[z] = Jpxipl2.pxip8_luttype(null, lutimage);
	    return _lutstate[z];
	 }
      }
      catch (JpxerrnoException e)
      {
      }
      finally
      {
	 if (lutimage != null)
	    lutimage.destruct();
      }
      // Reached only when getLut or pxip8_luttype fails with JpxerrnoException.
      throw new IllegalArgumentException();
   }
   
   public boolean isLutIdentity (int z)
   {
      if (lutimage3 == null)
	 return true;
	 
      // The state packs a kind into its low byte and a hint above bit 8. For example, 0x0102 has
      // low byte 2, so it counts as identity and mono, and isLutLogDLut returns 1.
      return (updateLutState(z)&0xff) == 2;
   }
   
   public boolean isLutMono (int z)
   {
      if (lutimage3 == null)
	 return true;
	 
      // Any low byte of 1 or more counts as mono, which includes identity (2).
      return (updateLutState(z)&0xff) >= 1;
   }

   public int /*luthinttype*/ isLutLogDLut (int z)
   {
      if (lutimage3 == null)
	 return 0; 

      return updateLutState(z)>>8;
   }

   /**
    * In TS_PICO plane z uses slots 2z and 2z+1; in TS_MILLI plane z uses slot z, and its second
    * value reads as 0.
    */
   protected long[] timestamps=null;
   protected int timestampmode=TS_PICO;
   
   public long[] getTimeStamp (int z)
   {
      synchronized (this)
      {
	 if (timestampmode==TS_PICO)
	 {
	    // Out-of-range planes or a missing array yield {0, 0}. Every return builds a new array, so
	    // callers cannot change the stored stamps through it.
	    if (timestamps==null || z<0 || z*2+1 >= timestamps.length) return new long[2];
	    return new long[] { timestamps[z*2+0], timestamps[z*2+1] };
	 }
	 else if (timestampmode==TS_MILLI)
	 {
	    if (timestamps==null || z<0 || z >= timestamps.length) return new long[2];
	    return new long[] { timestamps[z], 0L };
	 }
      }
      // TS_NONE, or any other mode, returns {0, 0}.
      return new long[2];
   }
   public void setTimeStamp (int z, long[] timestamp)
   {
      synchronized (this)
      {
	 if (timestampmode==TS_PICO)
	 {
	    // Writes to a missing array or an out-of-range plane are dropped silently. timestamp needs
	    // two entries in this mode and one in TS_MILLI.
	    if (timestamps==null || z<0 || z*2+1 >= timestamps.length) return;
	    
	    timestamps[z*2+0]=timestamp[0];
	    timestamps[z*2+1]=timestamp[1];
	 }
	 if (timestampmode==TS_MILLI)
	 {
	    if (timestamps==null || z<0 || z >= timestamps.length) return;
	    
	    timestamps[z]=timestamp[0];
	 }

      }
      return;
   }
  
   private void initTimeStamps  (int zplanes, int timestampmode)
   {
      // The stored mode omits TS_INITDATE; the flag is read from the parameter.
      this.timestampmode=timestampmode&(~TS_INITDATE);
      switch (this.timestampmode)
      {
      case TS_NONE:
	 break;
      case TS_MILLI:
	 timestamps=new long[1*zplanes];
	 if ((timestampmode&TS_INITDATE) != 0)
	 {
	    // The length check guards zplanes 0; every plane then copies the same millisecond reading
	    // from slot 0.
	    if (timestamps.length>0)
	       timestamps[0] = (new Date()).getTime();
	    for (int z=0; z<zplanes; z++)
	       timestamps[z] = timestamps[0];
	 }
	 break;
      case TS_PICO:
	 timestamps=new long[2*zplanes];
	 if ((timestampmode&TS_INITDATE) != 0)
	 {
	    if (timestamps.length>0)
	       timestamps[0] = (new Date()).getTime();
	    // Only the even slots get the date, and the odd second halves stay 0.
	    for (int z=0; z<zplanes; z++)
	       timestamps[z*2] = timestamps[0];
	 }
	 break;
      }
   }
}
