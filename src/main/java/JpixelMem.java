/**Pixel memory.
Pixel memory allocated by JpixelMem is allocated, copied and freed through
Jpximage's native methods rather than on the Java heap.
*/
class JpixelMem implements Cloneable
   {
   //--------------------------------
   // JpixelMem.adrs
   //
   // The pixel image memory address. If this is zero, it's because the
   // memory has been freed
   //
   private long adrs=0;


   //--------------------------------
   // JpixelMem.size
   //
   // pixel image memory size in bytes
   //
   private long size;


   //--------------------------------
   // JpixelMem.datatype
   //
   // Pixel data type
   //
   private int datatype;


   //----------------------------------
   // JpixelMem.count
   //
   // Number of pixels allocated, or 1 if zero pixels were requested
   //
   private long count;


   //----------------------------------
   // JpixelMem.JpixelMem
   //
   // Allocates pixel memory outside of the Java heap.
   // JpixelMem.finalize frees up the allocated memory.
   // If the allocation fails, garbage collection and finalization
   // are run and the allocation is retried once.
   //
   // PARAMS
   // pixeltype     [i]  Pixel data type
   // pixels        [i]  Pixels to allocate (0 allocates 1)
   //
   public JpixelMem(int pixeltype, long pixels)
         throws JpxerrnoException
         {
         // Zero is raised to one so the native allocation never gets a zero-pixel request and
         // count is never zero.
         if (pixels==0) pixels=1;
         // Byte size is bytes per pixel times pixel count: if pixelsize returns 4 for the type,
         // 1000 pixels give 4000.
         size=(Jpximage.pixelsize(pixeltype))*pixels;
         datatype=pixeltype;
         count=pixels;

         try {
            // If the first attempt fails, gc plus runFinalization lets unreachable JpixelMem
            // objects run finalize and release their native memory before the single retry.
            adrs=Jpximage.pixelalloc(pixeltype,pixels);
            }
         catch (JpxerrnoException ex) {
            // free unreferenced pixel memory, then retry
            Runtime.getRuntime().gc();
            Runtime.getRuntime().runFinalization();
            try {
               adrs=Jpximage.pixelalloc(pixeltype,pixels);
               }
            catch (JpxerrnoException ex1) {
               // A second failure is reported as OutOfMemoryError, not JpxerrnoException, so
               // callers see it like heap exhaustion.
               throw new java.lang.OutOfMemoryError();
               }
            }
         }


   //-----------------------------------
   // JpixelMem.finalize
   //
   // Frees the pixel memory.
   //
   protected void finalize() throws Throwable
      {
      synchronized (this)
         {
         Jpximage.pixelfree(adrs);
         adrs=0;
         }
      super.finalize();
      }


   //----------------------------------------------
   // JpixelMem.getSize
   //
   // Returns the pixel memory size in bytes.
   // Throws IllegalStateException if the memory has been freed.
   //
   public synchronized long getSize() { if (adrs==0) throw new IllegalStateException(); return(size); }


   //----------------------------------------------
   // JpixelMem.getAdrs
   //
   // Returns the pixel memory address.
   // Throws IllegalStateException if the memory has been freed.
   //
   public synchronized long getAdrs() { if (adrs==0) throw new IllegalStateException(); return(adrs); }




   //------------------------------------------------
   // JpixelMem.setInt
   //
   // Writes an int value to a pixel.
   //
   public synchronized void setInt(long pixel, int i)
      { if (adrs==0) throw new IllegalStateException(); Jpximage.pixelsetint(adrs,pixel,i); }


   //-------------------------------------
   // JpixelMem.getInt
   //
   // Reads an int value from a pixel.
   //
   // PARAMS
   // pixel      [i]  Pixel to read from
   //
   public synchronized int getInt(long pixel)
      { if (adrs==0) throw new IllegalStateException(); return Jpximage.pixelgetint(adrs,pixel); }


   //-------------------------------------
   // JpixelMem.getLong
   //
   // Reads a long value from a pixel.
   //
   // PARAMS
   // pixel      [i]  Pixel to read from
   //
   public synchronized long getLong(long pixel)
      { if (adrs==0) throw new IllegalStateException(); return Jpximage.pixelgetlong(adrs,pixel); }


   //------------------------------------------------
   // JpixelMem.setLong
   //
   // Writes a long value to a pixel.
   //
   public synchronized void setLong(long pixel, long i)
      { if (adrs==0) throw new IllegalStateException(); Jpximage.pixelsetlong(adrs,pixel,i); }


   //--------------------------------------------------
   // JpixelMem.setZero
   //
   // Zeroes a range of pixels.
   //
   public synchronized void setZero(long pixel, long pixels)
      { if (adrs==0) throw new IllegalStateException(); Jpximage.pixelzero(adrs,pixel,pixels); }


   //--------------------------------
   // JpixelMem.free
   //
   // Frees the pixel memory.
   //
   public synchronized void free()
      { Jpximage.pixelfree(adrs); adrs=0; }


   //--------------------------------
   // JpixelMem.clone
   //
   // Creates a clone of the JpixelMem
   //
   // RETURNS
   // JpixelMem clone
   //
   public Object clone()
      {
      try {
         JpixelMem c=(JpixelMem)super.clone();

         try {
            // super.clone copied adrs, so without a fresh block the clone and the original would
            // share, and both later free, the same memory.
            c.adrs=Jpximage.pixelalloc(datatype, count);
            }
         catch (JpxerrnoException ex) {
            // free unreferenced pixel memory, then retry
            Runtime.getRuntime().gc();
            Runtime.getRuntime().runFinalization();
            try {
               c.adrs=Jpximage.pixelalloc(datatype, count);
               }
            catch (JpxerrnoException ex1) {
               throw new java.lang.OutOfMemoryError();
               }
            }
         // Copies from this object's memory into the clone's. getAdrs throws IllegalStateException
         // if this object was already freed.
         Jpximage.pixelcopy(c.getAdrs(), getAdrs(), datatype, count);

         return(c);
         }
      catch (java.lang.CloneNotSupportedException ex) { throw new InternalError(); }
      }
   }
