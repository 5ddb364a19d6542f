/**
 * Reads and writes raw binary image files through Jpxipl, choosing the unpacked routines when
 * parms.packing is 0 and the bit-packed ones otherwise. Single images go through load and save,
 * and whole stacks through loadseq and saveseq. Frame-by-frame writing must call saveseqinit, then
 * saveseqadd for each frame, then saveseqdone. Those three share an Object[] of {this, handle,
 * timeStamp}, where handle is the one-element array the library fills. When loadData or saveData
 * is nonzero and a palette is given, the palette is read or written in place of the image. When
 * fileDate is 's', the save paths call savestamp after writing.
 */
class ImageXYBinIO extends ImageFormatIO implements Cloneable
{   
    public int load(ImageFormatParms parmsx, Jpxabortfunc app, Jpximage image, Jpximage palette, String name)
        throws JpxerrnoException
    {
        ImageXYBinParms parms = (ImageXYBinParms) parmsx;
        
        // Packed mode is 2 | (packing == 108 ? 0 : 1), so 108 gives 2 and any other nonzero
        // packing, such as 109, gives 3.
        if (parms.packing == 0)
            return Jpxipl.pxio8_binread(app, parms.loadData != 0 && palette != null? palette: image, 
                                              name, parms.skip);
        else
            return Jpxipl.pxio8_bin1read(app, parms.loadData != 0 && palette != null? palette: image, 
                                               name, 2 | (parms.packing == 108? 0: 1), parms.skip);
    }
    
    public int loadseq(ImageFormatParms parmsx, Jpxabortfunc app, Jpximage3 image, Jpximage palette, String name)
        throws JpxerrnoException
    {
        ImageXYBinParms parms = (ImageXYBinParms) parmsx;
        
        // skip is passed as the file offset and skip2 as the per-image pad, matching the panel
        // fields that set them.
        if (parms.packing == 0)
            return Jpxipl.pxio8_binreadseq(app, image, name, 0, parms.skip, parms.skip2);
        else
            return Jpxipl.pxio8_bin1readseq(app, image, name, 2 | (parms.packing == 108? 0: 1), parms.skip, parms.skip2);
    }
       
    public int save(ImageFormatParms parmsx, Jpxabortfunc app, Jpximage image, Jpximage palette, String name, 
                    long[] timeStamp, Jpximfileinfo fi)
        throws JpxerrnoException
    {
        ImageXYBinParms parms = (ImageXYBinParms) parmsx;
        
        // When bufiodefault is 1, 0 is passed. Otherwise ilog2a of bufiosize is passed. This is
        // set before writing. saveseq does not set it, but saveseqinit does.
        Jpxipl.pxio8_setiobufsize(parms.bufiodefault == 1? 0: MathX.ilog2a(parms.bufiosize));
    
        // Reassigning image makes both write branches below pick up the palette without
        // duplicating the test.
        image = parms.saveData != 0 && palette != null? palette: image;
        int status = 0;
        if (parms.packing == 0)
            status = Jpxipl.pxio8_binwrite(app, image, name);
        else
            status = Jpxipl.pxio8_bin1write(app, image, name, 2 | (parms.packing == 108? 0: 1));
        
        // The stamp is written whatever status the write returned.
        if (parms.fileDate == 's')
            savestamp(name, timeStamp);
            
        return status;
    }
    
    public int saveseq(ImageFormatParms parmsx, Jpxabortfunc app, Jpximage3 image, Jpximage palette, String name, 
                       long[] timeStamp, Jpximfileinfo fi)
        throws JpxerrnoException
    {
        ImageXYBinParms parms = (ImageXYBinParms) parmsx;

        int status = 0;
        if (parms.packing == 0)
            status = Jpxipl.pxio8_binwriteseq(app, image, name, 0);
        else
            status = Jpxipl.pxio8_bin1writeseq(app, image, name, 2 | (parms.packing == 108? 0: 1));

        if (parms.fileDate == 's')
            savestamp(name, timeStamp);

        return status;
    }
    
    public Object saveseqinit(ImageFormatParms parmsx, Jpxabortfunc app, String name, Jpximage image0, 
                              Jpximage3 image, Jpximage palette, int nimage, 
                              long[] timeStamp, Jpximfileinfo fi)
        throws JpxerrnoException
    {
        ImageXYBinParms parms = (ImageXYBinParms) parmsx;
        
        Jpxipl.pxio8_setiobufsize(parms.bufiodefault == 1? 0: MathX.ilog2a(parms.bufiosize));
        
        // This one-element array lets the library return a handle. The array itself travels in the
        // state so that saveseqadd and saveseqdone use the same handle.
        long[] handle = {0};
        if (parms.packing == 0)
            Jpxipl.pxio8_binwriteseqinit(app, handle, name, image0, 0, 0, 0, nimage);
        else
            Jpxipl.pxio8_binwriteseqinit(app, handle, name, image0, 0x102 | (parms.packing == 108? 0: 1), 0, 0, nimage);
        
        // The layout is fixed: [0] is the owning instance, [1] the handle array, and [2] the
        // timestamp, which may be null.
        return new Object[] {this, handle, timeStamp};
    }
    
    public int saveseqadd(Object state, ImageFormatParms parmsx, Jpxabortfunc app, String name, 
                          Jpximage image, Jpximage palette, long[] timeStamp, Jpximfileinfo fi)
        throws JpxerrnoException
    {
        Object[] state2 = (Object[])state;
        // This rejects state created by a different ImageXYBinIO instance, since the handle
        // belongs to that instance's sequence.
        if (state2[0] != this)
            throw new IllegalArgumentException();
        long[] handle = (long[]) state2[1];
        
        ImageXYBinParms parms = (ImageXYBinParms) parmsx;
        
        int status = Jpxipl.pxio8_binwriteseqadd(app, handle, name, image);
        // Only the first non-null timestamp seen is kept. Later frames leave slot [2] alone once
        // it is set.
        if (state2[2] == null)
            state2[2] = timeStamp;
            
        return status;
    }
    
    public int saveseqdone(Object state, ImageFormatParms parmsx, Jpxabortfunc app, String name, long[] timeStamp)
        throws JpxerrnoException
    {
        Object[] state2 = (Object[])state;
        if (state2[0] != this)
            throw new IllegalArgumentException();
        long[] handle = (long[]) state2[1];
        
        ImageXYBinParms parms = (ImageXYBinParms) parmsx;
        
        // null is passed as the abort callback, so closing the sequence ignores app.
        int status = Jpxipl.pxio8_binwriteseqdone(null, handle, name);
        
        if (parms.fileDate == 's')
        {
            // An explicit timeStamp wins. Otherwise the one captured at init or at the first add
            // is used.
            timeStamp = timeStamp != null? timeStamp: (long[]) state2[2];
            savestamp(name, timeStamp);
        }
        
        // The shared handle array is zeroed after closing, so the state no longer holds the
        // library's handle.
        handle[0] = 0;
        
        return status;
    }
    
    public String pxio8_savename() 
    { return "pxio8_binwrite"; }
    
    public String pxio8_saveseqname() 
    { return "pxio8_binwriteseq"; }
    
    public String savesuffix(ImageFormatParms fmtParms) 
    { return ".bin"; }
    
    /**
     * null means this format offers no date formats.
     */
    public java.text.DateFormat enumDateFormats2(ImageFormatParms fmtParms, int index) 
    { return null; }
    
    /**
     * null means this format offers no file-info timestamp strings.
     */
    public String enumFileinfoTimeStamps(int mask, Jpximfileinfo fi, int field) 
    { return null; }
    
}
