/*
 * Base class for reading and writing image files, plus shared timestamp and frame-rate helpers.
 * Nearly every load, read, save and sequence method here only throws IllegalArgumentException, so
 * a format has to override the ones it supports. parseTimeStamp asks enumFileinfoTimeStamps for
 * candidate strings and passes each to parseTimestamp. parseTimestamp tries every DateFormat from
 * enumDateFormats2 until one parses the string. extractFrameRate turns the first and last frame's
 * timestamps into seconds with bigTimeStamp and divides the frame intervals by the elapsed time.
 */
import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.ParseException;

class ImageFormatIO implements Cloneable
{   
    /**
     * Returns a shallow copy made by Object.clone, so any state a subclass adds is shared with the
     * copy unless the subclass copies it.
     */
    public Object clone()
    {
        try
        {
            return (ImageFormatIO)super.clone();
        }
        catch (CloneNotSupportedException cnse)
        {
            // The class implements Cloneable, so super.clone cannot throw here and this branch is
            // not reached.
            throw new InternalError();
        }   
    }
    
    /**
     * In this base class the call is always rejected with IllegalArgumentException; the same holds
     * for every load, read, save and write variant below.
     */
    public int load(ImageFormatParms inputParms, Jpxabortfunc abort,
                    Jpximage image, Jpximage alpha, String filename)
    throws JpxerrnoException
    {
        throw new IllegalArgumentException();
    }
    
    public int loadseq(ImageFormatParms inputParms, Jpxabortfunc abort,
                       Jpximage3 image, Jpximage alpha, String filename)
    throws JpxerrnoException
    {
        throw new IllegalArgumentException();
    }
    
    public int read(Jpxabortfunc abort, Jpximage image, Jpximage alpha, String filename, int frame, int nframes)
    throws JpxerrnoException
    {
        throw new IllegalArgumentException();
    }
    
    public int readseq(Jpxabortfunc abort, Jpximage3 image, Jpximage alpha, String filename, int frame, int nframes)
    throws JpxerrnoException
    {
        throw new IllegalArgumentException();
    }

    public int pximage3_bufseqinit(long threadids[], Jpximage3 seq, Jpximage inbuf, 
                                   Jpximage workbuf, String filename, int frame, int nframes, int maxloadmem)
    throws JpxerrnoException
    {
        throw new IllegalArgumentException();
    }
    
    public int pximage3_bufseqdone(long threadids[], Jpximage3 seq)
    throws JpxerrnoException
    {
        throw new IllegalArgumentException();
    }
    
    public int pximage3_seqinit(long threadids[], Jpximage3 seq, String filename)
    throws JpxerrnoException
    {
        throw new IllegalArgumentException();
    }
    
    public int pximage3_seqdone(long threadids[], Jpximage3 seq)
    throws JpxerrnoException
    {
        throw new IllegalArgumentException();
    }

    public int pximage3_buflutinit(Jpximage3 blue, Jpximage3 green, Jpximage red)
    throws JpxerrnoException
    {
        throw new IllegalArgumentException();
    }

    public int save(ImageFormatParms saveParms, Jpxabortfunc abort,
                    Jpximage image, Jpximage alpha, String filename,
                    long threadids[], Jpximfileinfo info)
    throws JpxerrnoException
    {
        throw new IllegalArgumentException();
    }
    
    public int saveseq(ImageFormatParms saveParms, Jpxabortfunc abort,
                       Jpximage3 image, Jpximage alpha, String filename,
                       long threadids[], Jpximfileinfo info)
    throws JpxerrnoException
    {
        throw new IllegalArgumentException();
    }
    
    public int save(int saveSubf, ImageFormatParms saveParms, Jpxabortfunc abort,
                    Jpximage image[], Jpximage alpha, String filename,
                    long threadids[], Jpximfileinfo info)
    throws JpxerrnoException
    {
        throw new IllegalArgumentException();
    }

    /**
     * saveseqadd and saveseqdone both take an Object as their first argument, which matches the
     * Object this method returns.
     */
    public Object saveseqinit(ImageFormatParms saveParms, Jpxabortfunc abort,
                              String filename, Jpximage buf,
                              Jpximage3 image, Jpximage alpha, int channels,                               
                              long threadids[], Jpximfileinfo info)
    throws JpxerrnoException
    {
        throw new IllegalArgumentException();
    }

    public int saveseqadd(Object stuff, 
                          ImageFormatParms saveParms, Jpxabortfunc abort,
                          String filename, Jpximage planes, Jpximage alpha,
                          long threadids[], Jpximfileinfo info)
    throws JpxerrnoException
    {
        throw new IllegalArgumentException();
    }

    public int saveseqdone(Object stuff, 
                           ImageFormatParms saveParms, Jpxabortfunc abort,
                           String name, long timestamp[])
    throws JpxerrnoException
    {
        throw new IllegalArgumentException();
    }
    
    public Object saveseqinit(int saveSubf, ImageFormatParms saveParms, Jpxabortfunc abort,
                              String filename, Jpximage buf[],
                              Jpximage3 seq[], Jpximage alpha, int channels,                               
                              long threadids[], Jpximfileinfo info)
    throws JpxerrnoException
    {
        throw new IllegalArgumentException();
    }

    public int saveseqadd(Object stuff, int saveSubf, 
                          ImageFormatParms saveParms, Jpxabortfunc abort,
                          String filename, Jpximage planes[], Jpximage alpha,
                          long threadids[], Jpximfileinfo info)
    throws JpxerrnoException
    {
        throw new IllegalArgumentException();
    }

    public int saveseqdone(Object stuff, int saveSubf, 
                           ImageFormatParms saveParms, Jpxabortfunc abort,
                           String filename, long threadids[])
    throws JpxerrnoException
    {
        throw new IllegalArgumentException();
    }

    public int write(Jpxabortfunc abort, Jpximage image, Jpximage alpha,
                     String filename, int frame, int nframes,
                     Jpximfileinfo info)
    throws JpxerrnoException
    {
        throw new IllegalArgumentException();
    }
    
    public int writeseq(Jpxabortfunc abort, Jpximage3 image, Jpximage alpha,
                        String filename, int frame, int nframes,
                        Jpximfileinfo info)
    throws JpxerrnoException
    {
        throw new IllegalArgumentException();
    }

    /**
     * Each of these name getters returns an empty string in the base class.
     */
    public String pximage3_bufseqname()
    {
        return "";
    }

    public String pximage3_seqname()
    {
        return "";
    }

    public String pxio8_savename()
    {
        return "";
    }
    
    public String pxio8_saveseqname()
    {
        return "";
    }

    public String savelabel(ImageFormatParms parms)
    {
        throw new IllegalArgumentException();
    }

    public String savesuffix(ImageFormatParms parms)
    {
        throw new IllegalArgumentException();
    }

    /**
     * parseTimestamp calls this with idx = 0, 1, 2, … and stops only when it returns null; here it
     * throws instead, so parseTimestamp needs an override of it to work.
     */
    public DateFormat enumDateFormats2(ImageFormatParms parms, int idx)
    {
        throw new IllegalArgumentException();
    }

    /**
     * parseTimeStamp walks idx upward in the same way and treats a null result as the end of the
     * candidate strings for the tag.
     */
    public String enumFileinfoTimeStamps(int idx, Jpximfileinfo info, int tag)
    {
        throw new IllegalArgumentException();
    }

    /**
     * Returns 0.0, the same value the five-argument overload uses when no rate can be worked out.
     */
    public double extractFrameRate(Jpximfileinfo info)
    {
        return 0.0;
    }

    /**
     * Returns {milliseconds, extra} from the first format that parses the string, or null when
     * none does. psec[1] stays 0 unless the format supplies a finer part.
     */
    public long[] parseTimestamp(ImageFormatParms parms, String as)
    {
        for (int idx = 0; ; ++idx)
        {
            DateFormat format = enumDateFormats2(parms, idx);
            if (format == null)
                break;
            try
            {
                // SimpleDateFormatX parses the string a second time through parse2, which supplies
                // psec[1]; bigTimeStamp reads that value in 1e-12 second units.
                if (format instanceof SimpleDateFormatX)
                {
                    long[] psec = {
                        ((SimpleDateFormatX)format).parse(as).getTime(), 0};
                    psec[1] = ((SimpleDateFormatX)format).parse2(as);
                    // A result of exactly 0 ms is treated as no match, so the next format is tried
                    // instead.
                    if (psec[0] != 0)
                        return psec;
                }
                else
                {
                    long[] psec = {format.parse(as).getTime(), 0};
                    if (psec[0] != 0)
                        return psec;
                }
            }
            catch (ParseException pe) {}
        }
        return null;
    }
    
    /**
     * Returns the parse of the first candidate string for the tag that any format accepts, or null
     * once the candidates run out.
     */
    public long[] parseTimeStamp(ImageFormatParms parms, Jpximfileinfo info, int tag)
    {
        for (int idx = 0; ; ++idx)
        {
            String as = enumFileinfoTimeStamps(idx, info, tag);
            if (as == null)
                break;
            
            long[] psec = parseTimestamp(parms, as);
            if (psec != null)
                return psec;
        }
        return null;
    }

    /**
     * Both frames need a parsable timestamp; without either one, the rate is 0.0.
     */
    public double extractFrameRate(ImageFormatParms parms, Jpximfileinfo firstinfo, Jpximfileinfo lastinfo, int nframes, int fallbackTag)
    {
        long[] t1 = parseTimeStamp(parms, firstinfo, fallbackTag);
        long[] t2 = parseTimeStamp(parms, lastinfo, fallbackTag);
        if (t1 == null || t2 == null)
            return 0.0;
        
        // With nframes = 1 the formula below would give 0 anyway, and with nframes < 1 it would
        // give a negative count.
        if (nframes < 1)
            return 0.0;
        BigDecimal a1 = bigTimeStamp(t1);
        BigDecimal a2 = bigTimeStamp(t2);
        // Subtracting in BigDecimal keeps the sub-millisecond part exact until the final
        // conversion to double.
        double delta = a2.subtract(a1).doubleValue();
        // Equal timestamps would cause a division by zero, so they give 0.0.
        if (delta == 0.0)
            return 0.0;
        // Five frames from 10.000 s to 12.000 s have four intervals over 2 s, so the result is 4 /
        // 2.0 = 2.0 frames per second.
        return ((double)nframes-1)/delta;
    }

    public void updatefileinfo(Jpximfileinfo newinfo, Jpximfileinfo oldinfo)
    {
    }

    public void applyImageTimeStamp3(Jpximfileinfo fileInfo, ImageFormatParms parms, long psec[])
    {
    }

    protected void savestamp(String filename, long[] psec)
    {
        // Only psec[0] is applied, as the file's last-modified time in milliseconds; psec[1] is
        // ignored. Null or a zero time leaves the file untouched.
        if (psec != null && psec[0] != 0)
        {
            MoiFile mf = new MoiFile(filename);
            mf.setLastModified(psec[0]);
        }
    }

    // psec[0] is in 1e-3 units, psec[1] in 1e-12 units; the result is in seconds
    public BigDecimal bigTimeStamp(long[] psec)
    {
        if (psec == null)
            return BigDecimal.valueOf(0);
        // For {1500, 400000000} this gives 1.500 + 0.000400000000 = 1.500400000000 seconds. A null
        // array gives 0.
        return BigDecimal.valueOf(psec[0],3).add(BigDecimal.valueOf(psec[1],12));
    }

    public long[] bigTimeStamp(BigDecimal big)
    {
        if (big == null)
            return null;
        long[] psec = {0,0};
        // Multiplying by 1E+3 gives milliseconds, and longValue truncates toward zero, so 1.5004 s
        // becomes 1500.
        psec[0] = big.multiply(BigDecimal.valueOf(1,-3)).longValue();
        // The remainder is turned into 1e-12 units and truncated: 1.5004 − 1.500 = 0.0004 s gives
        // 400000000. This reverses the other overload, and a negative input gives two negative
        // parts.
        psec[1] = big.subtract(BigDecimal.valueOf(psec[0],3)).multiply(BigDecimal.valueOf(1,-12)).longValue();
        return psec;
    }
}
