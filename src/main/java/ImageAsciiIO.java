/*
 * Reads and writes images as ASCII text through the Jpxipl pxio8 routines, for single images and
 * for sequences. Each entry point casts the parms to ImageAsciiParms and takes the first character
 * of each delimiter string, or 0 when it is null or empty. It also sets the I/O buffer size before
 * calling the read or write routine. Two saveData values write a timestamp line or the settings
 * text instead of pixels. A sequence save runs saveseqinit once, saveseqadd per frame and
 * saveseqdone last, passing between them an array of this instance, the open stream or pxio8
 * state, the dates and the parms.
 */
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.util.Date;

class ImageAsciiIO extends ImageFormatIO implements Cloneable
{
    public ImageAsciiIO() {}

    @Override
    public int load(ImageFormatParms saveparms, Jpxabortfunc abort,
        Jpximage image, Jpximage imagev, String filein) throws JpxerrnoException
    {
        final ImageAsciiParms parms=(ImageAsciiParms)saveparms;

        char linedelim=(char)0;
        if(parms.loadlinedelim!=null && parms.loadlinedelim.length()>0)
            linedelim=parms.loadlinedelim.charAt(0);
        // When bufiodefault is 1, 0 is passed to select the default size; otherwise the call gets
        // MathX.ilog2a of the configured size.
        Jpxipl.pxio8_setiobufsize(
            parms.bufiodefault==1?0 //0=defsize
                :MathX.ilog2a(parms.bufiosize));
        // With loadData nonzero and a second image given, data goes into imagev instead of image.
        return Jpxipl.pxio8_asciiread(abort, (parms.loadData!=0 && imagev!=null ?imagev :image),
            filein, (byte)linedelim);
    }
    @Override
    public int loadseq(ImageFormatParms saveparms, Jpxabortfunc abort,
        Jpximage3 image3, Jpximage imagev, String filein) throws JpxerrnoException
    {
        final ImageAsciiParms parms=(ImageAsciiParms)saveparms;

        char linedelim=(char)0;
        char imagedelim=(char)0;
        if(parms.loadlinedelim!=null && parms.loadlinedelim.length()>0)
            linedelim=parms.loadlinedelim.charAt(0);
        if(parms.loadimagedelim!=null && parms.loadimagedelim.length()>0)
            imagedelim=parms.loadimagedelim.charAt(0);
        Jpxipl.pxio8_setiobufsize(parms.bufiodefault==1?0 :MathX.ilog2a(parms.bufiosize));
        return Jpxipl.pxio8_asciireadseq(abort, image3, filein, (byte)linedelim, (byte)imagedelim);
    }

    @Override
    public int save(ImageFormatParms saveparms, Jpxabortfunc abort, Jpximage image, Jpximage imagev,
        String fileout, long[] dates, Jpximfileinfo fileinfo) throws JpxerrnoException
    {
        final ImageAsciiParms parms=(ImageAsciiParms)saveparms;

        // Mode 116 writes only the formatted date. Without dates, or with dates[0] zero, nothing
        // is written and the file is not created, yet 0 is returned. SimpleDateFormatX formats
        // from both longs, while other formats use dates[0] as epoch milliseconds.
        if(parms.saveData==116)
        {
            if(dates==null || dates[0]==0L) {}
            else if(parms.dateFormat instanceof SimpleDateFormatX)
                savetext(fileout, ((SimpleDateFormatX)parms.dateFormat).format(dates[0], dates[1]), true);
            else
                savetext(fileout, parms.dateFormat.format(new Date(dates[0])), true);
            return 0;
        }
        // Mode 115 writes the settings text, or nothing if it is null.
        if(parms.saveData==115)
        {
            savetext(fileout, parms.settings, true);
            return 0;
        }

        Jpxipl.pxio8_setiobufsize(parms.bufiodefault==1?0 :MathX.ilog2a(parms.bufiosize));

        char linedelim=(char)0;
        if(parms.savelinedelim!=null && parms.savelinedelim.length()>0)
            linedelim=parms.savelinedelim.charAt(0);
        // Values on a line are separated by a space, and savelinesize is passed along with the
        // line delimiter.
        int err=Jpxipl.pxio8_asciiwrite(abort, (parms.saveData!=0 && imagev!=null ?imagev :image),
            fileout, (byte)' ', (byte)linedelim, parms.savelinesize);

        // When fileDate is 115, the file is stamped with the given dates after the data is
        // written.
        if(parms.fileDate==115) this.savestamp(fileout, dates);

        return err;
    }
    @Override
    public int saveseq(ImageFormatParms saveparms, Jpxabortfunc abort, Jpximage3 image3, Jpximage imagev,
        String fileout, long[] dates, Jpximfileinfo fileinfo) throws JpxerrnoException
    {
        final ImageAsciiParms parms=(ImageAsciiParms)saveparms;

        // Same text modes as save, written as a single entry for the whole sequence.
        if(parms.saveData==116)
        {
            if(dates==null || dates[0]==0L) {}
            else if(parms.dateFormat instanceof SimpleDateFormatX)
                savetext(fileout, ((SimpleDateFormatX)parms.dateFormat).format(dates[0], dates[1]), true);
            else
                savetext(fileout, parms.dateFormat.format(new Date(dates[0])), true);
            return 0;
        }
        if(parms.saveData==115)
        {
            savetext(fileout, parms.settings, true);
            return 0;
        }

        char linedelim=(char)0;
        char imagedelim=(char)0;
        if(parms.savelinedelim!=null && parms.savelinedelim.length()>0)
            linedelim=parms.savelinedelim.charAt(0);
        if(parms.saveimagedelim!=null && parms.saveimagedelim.length()>0)
            imagedelim=parms.saveimagedelim.charAt(0);

        Jpxipl.pxio8_setiobufsize(parms.bufiodefault==1?0 :MathX.ilog2a(parms.bufiosize));

        int err=Jpxipl.pxio8_asciiwriteseq(abort, image3, fileout,
            (byte)' ', (byte)linedelim, (byte)imagedelim,
            parms.savelinesize);

        if(parms.fileDate==115) this.savestamp(fileout, dates);

        return err;
    }

    /**
     * Writes text, plus the platform line separator when pr is true, falling back to "\n" if the
     * property is missing. The stream is closed in finally even when a write fails. A file that
     * cannot be opened maps to errno -14 and other I/O failures to -7; the FileNotFoundException
     * handler must stay first because it is a subclass of IOException.
     */
    private void savetext(String fileout, String text, boolean pr) throws JpxerrnoException
    {
        if(text==null) return;
        FileOutputStream fileoutstrm=null;
        try
        {
            try
            {
                fileoutstrm=new FileOutputStream(fileout);
                fileoutstrm.write(text.getBytes());
                if(pr)
                {
                    String linedelim=System.getProperties().getProperty("line.separator"); // OSDEPENDENT
                    if(linedelim==null) linedelim="\n";
                    fileoutstrm.write(linedelim.getBytes());
                }
            }
            finally { if(fileoutstrm!=null) fileoutstrm.close(); }
        }
        catch(FileNotFoundException ee) { throw new JpxerrnoException(-14, ""); }
        catch(IOException ee) { throw new JpxerrnoException(-7, ""); }
    }

    @Override
    public Object saveseqinit(ImageFormatParms saveparms, Jpxabortfunc abort, String fileout,
        Jpximage image, Jpximage3 image3, Jpximage imagev, int nz,
        long[] dates, Jpximfileinfo fileinfo) throws JpxerrnoException
    {
        Object state[]=null;
        final ImageAsciiParms parms=(ImageAsciiParms)saveparms;
        // The text modes keep an open stream in the state, and mode 0 sets up pxio8 state for nz
        // frames; any other saveData value is rejected.
        if(parms.saveData==116 || parms.saveData==115)
        {
            FileOutputStream fileoutstrm;
            try { fileoutstrm=new FileOutputStream(fileout); }
            catch(FileNotFoundException ee) { throw new JpxerrnoException(-14, ""); }
            catch(IOException ee) { throw new JpxerrnoException(-7, ""); }
            state=new Object[] {this, fileoutstrm, dates, parms};
        }
        else if(parms.saveData==0)
        {
            Jpxipl.pxio8_setiobufsize(parms.bufiodefault==1?0 //0=defsize
                :MathX.ilog2a(parms.bufiosize));

            char linedelim=(char)0;
            char imagedelim=(char)0;
            if(parms.savelinedelim!=null && parms.savelinedelim.length()>0)
                linedelim=parms.savelinedelim.charAt(0);
            if(parms.saveimagedelim!=null && parms.saveimagedelim.length()>0)
                imagedelim=parms.saveimagedelim.charAt(0);

            // One-element array handed to the init call and then passed unchanged to the add and
            // done calls.
            long[] state1=new long[1];
            Jpxipl.pxio8_asciiwriteseqinit(abort, state1, fileout, image,
                (byte)' ', (byte)linedelim, (byte)imagedelim,
                parms.savelinesize, nz);
            state=new Object[] {this, state1, dates, parms};
        }
        else { throw new IllegalArgumentException(); }

        return state;
    }
    @Override
    public int saveseqadd(Object state0, ImageFormatParms saveparms, Jpxabortfunc abort, String fileout,
        Jpximage image, Jpximage imagev,
        long[] dates, Jpximfileinfo fileinfo) throws JpxerrnoException
    {
        Object state[]=(Object[])state0;
        // Rejects state built by a different instance, since the stream or pxio8 state belongs to
        // the instance that created it.
        if(state[0]!=this) throw new IllegalArgumentException();
        final ImageAsciiParms parms=(ImageAsciiParms)state[3];
        if(parms.saveData==116 || parms.saveData==115)
        {
            FileOutputStream state1=(FileOutputStream)state[1];
            try
            {
                // Each frame adds one line, holding the date or settings text and then the
                // separator, so a frame without dates still adds an empty line.
                if(parms.saveData==116 && dates!=null && dates[0]!=0L)
                {
                    if(parms.dateFormat instanceof SimpleDateFormatX)
                        state1.write(((SimpleDateFormatX)parms.dateFormat).format(dates[0], dates[1]).getBytes());
                    else
                        state1.write(parms.dateFormat.format(new Date(dates[0])).getBytes());
                }
                if(parms.saveData==115 && parms.settings!=null)
                    state1.write( parms.settings.getBytes());
                String linedelim=System.getProperties().getProperty("line.separator"); // OSDEPENDENT
                if(linedelim==null) linedelim="\n";
                state1.write(linedelim.getBytes());
                return 0;
            }
            catch(FileNotFoundException ee)
            {
                // The stream is closed and dropped on failure, so saveseqdone does not close it
                // again.
                try { state1.close(); } catch(Exception eee) {}
                state[1]=null;
                throw new JpxerrnoException(-14, "");
            }
            catch(IOException ee)
            {
                try { state1.close(); } catch(Exception eee) {}
                state[1]=null;
                throw new JpxerrnoException(-7, "");
            }
        }
        if(parms.saveData==0)
        {
            int err=Jpxipl.pxio8_asciiwriteseqadd(abort, (long[])state[1], fileout, image);
            // Keeps the dates given at init or, if those were null, the first non-null dates from
            // a frame, for the stamp in saveseqdone.
            if(state[2]==null) state[2]=dates;
            return err;
        }
        else
            throw new IllegalArgumentException();
    }
    @Override
    public int saveseqdone(Object state0, ImageFormatParms saveparms, Jpxabortfunc abort, String fileout,
        long[] dates) throws JpxerrnoException
    {
        Object state[]=(Object[])state0;
        if(state[0]!=this) throw new IllegalArgumentException();
        final ImageAsciiParms parms=(ImageAsciiParms)state[3];
        if(parms.saveData==116 || parms.saveData==115)
        {
            FileOutputStream fileoutstrm=(FileOutputStream)state[1];
            try
            {
                // A null stream means it was already closed after an error, so finishing still
                // returns 0.
                if(fileoutstrm!=null)
                {
                    fileoutstrm.close();
                    state[1]=null;
                }
                return 0;
            }
            catch(FileNotFoundException ee)
            {
                state[1]=null;
                throw new JpxerrnoException(-14, "");
            }
            catch(IOException ee)
            {
                state[1]=null;
                throw new JpxerrnoException(-7, "");
            }
        }
        if(parms.saveData==0)
        {
            int err=Jpxipl.pxio8_asciiwriteseqdone(null, (long[])state[1], fileout);
            // Dates passed here take precedence over those stored by init or add.
            if(parms.fileDate==115)
                this.savestamp(fileout, (dates!=null ?dates :(long[])state[2]));
            return err;
        }
        else
            throw new IllegalArgumentException();
    }

    @Override
    public String pxio8_savename()
    {
        return "pxio8_asciiwrite";
    }
    @Override
    public String pxio8_saveseqname()
    {
        return "pxio8_asciiwriteseq";
    }
    @Override
    public String savesuffix(ImageFormatParms saveparms)
    {
        return ".asc";
    }
    @Override
    public DateFormat enumDateFormats2(ImageFormatParms saveparms, int ifrme)
    {
        if(saveparms==null) return null;
        final ImageAsciiParms parms=(ImageAsciiParms)saveparms;
        // Only frame index 0 has a date format; other indexes and null parms give null.
        if(ifrme==0) return parms.dateFormat;
        return null;
    }

    @Override
    public String enumFileinfoTimeStamps(int seq, Jpximfileinfo ti, int len)
    {
        // Only sequence number 0 yields a timestamp, the file info's ASCII date-time string when
        // it is present.
        if(seq==0 && ti.asc_datetime!=null) return ti.asc_datetime;
        return null;
    }
}
