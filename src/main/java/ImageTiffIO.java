/*
 * Reads and writes TIFF or BigTIFF image files, both single images and sequences, by passing the
 * caller's parameters on to the Jpxipl routines and returning their status codes. load, loadseq,
 * save and saveseqinit first set the library I/O buffer size from the parms. The save and write
 * paths that start a file set info.tiff_version from isBigTiff. Saving a sequence takes three
 * calls: saveseqinit returns a context array of this object, a handle and the time, and saveseqadd
 * and saveseqdone must be given that same context back. Text for the TIFF date-time field is built
 * by applyImageTimeStamp, using a format that enumDateFormats can supply.
 */
import java.text.DateFormat;
import java.util.Locale;

class ImageTiffIO extends ImageFormatIO implements Cloneable
    {
    /**
     * True selects BigTIFF, giving version 43, label "BigTIFF" and suffix .btf; false gives
     * version 42, label "TIFF" and suffix .tif.
     */
    boolean			isBigTiff;							// raw def

	@SuppressWarnings("unused")
	public ImageTiffIO(boolean isBigTiff)
		{
		this.isBigTiff = isBigTiff;
		}

	/**
	 * Loads one image. The gray image is passed as the palette target only when tempLoadData is
	 * nonzero. The 1-based loadsubfile is turned into the 0-based index the library takes, so
	 * loadsubfile 1 reads subfile 0. The resize mode is passed with bit 0x100 set.
	 */
	public int load(ImageFormatParms prms, Jpxabortfunc abortfunc, Jpximage image,
													Jpximage gray, String filez)
								throws JpxerrnoException
		{int ret;
		ImageTiffParms	pms;
		
		pms = (ImageTiffParms)prms;

		int	temp;
		temp = pms.tempLoadData;
		// A buffer size of 0 is passed when bufiodefault is 1; otherwise MathX.ilog2a of bufiosize
		// is passed.
		Jpxipl
		.	pxio8_setiobufsize((pms.bufiodefault == 1) ? 0 
							  : MathX.ilog2a(pms.bufiosize));
		ret = Jpxipl.pxio8_tifread(abortfunc, image, 
						temp != 0 ? gray : null, filez, pms.loadsubfile - 1, 
						null, pms.loadresizemode | 0x100);
		return ret;}
	
	/**
	 * Takes the same steps as load, but reads into a sequence through pxio8_tifreadseq.
	 */
	public int loadseq(ImageFormatParms prms, Jpxabortfunc abortfunc, Jpximage3 seq,
												Jpximage gray, String filez)
								throws JpxerrnoException
		{int ret;
						  
		int	temp;
		ImageTiffParms	pms;

		pms = (ImageTiffParms)prms;

		temp = pms.tempLoadData;
		Jpxipl
		.	pxio8_setiobufsize((pms.bufiodefault == 1) ? 0 
							  : MathX.ilog2a(pms.bufiosize));
		ret = Jpxipl.pxio8_tifreadseq(abortfunc, seq, 
						temp != 0 ? gray : null, filez, pms.loadsubfile - 1, 
						null, pms.loadresizemode | 0x100);
		return ret;}
	
	/**
	 * Passes subfil and modee through unchanged, with no buffer-size setup and no parms; subfil
	 * fills the same 0-based slot that load fills with loadsubfile - 1.
	 */
	public int read(Jpxabortfunc abortfunc, Jpximage image,
									Jpximage gray, String filez,
									int subfil, int modee)
				 throws JpxerrnoException
		{
		return Jpxipl.pxio8_tifread(abortfunc, image, gray, filez, subfil, null, modee);
		}
	
	public int readseq(Jpxabortfunc abortfunc, Jpximage3 seq,
									Jpximage gray, String filez,
									int subfil, int modee)
				 throws JpxerrnoException
		{
		return Jpxipl.pxio8_tifreadseq(abortfunc, seq, gray, filez, subfil, null, modee);
		}
	
	/**
	 * This and the other pximage3 methods hand the work to the sequence's own TIFF routines and
	 * return their codes.
	 */
	public int pximage3_bufseqinit(long[] firsttime, Jpximage3 seq, 
	 									Jpximage first, Jpximage pal,
									 	String filez, int count, int fps, int mode)
				 throws JpxerrnoException
		{
		return seq
		.	pximage3_buftiffseq(firsttime, first, pal, filez, count, fps, mode);
		}
	
	public int pximage3_bufseqdone(long[] firsttime, Jpximage3 seq)
				 throws JpxerrnoException
		{
		return seq
		.	pximage3_buftiffseqdone(firsttime);
		}
	
	public int pximage3_seqinit(long[] firsttime, Jpximage3 seq, String filez)
				 throws JpxerrnoException
		{
		return seq
		.	pximage3_tiffseq(firsttime, filez);
		}
	
	public int pximage3_seqdone(long[] firsttime, Jpximage3 seq) 
				throws JpxerrnoException
		{
		return seq
		.	pximage3_tiffseqdone(firsttime);
		}
	
	public int pximage3_buflutinit(Jpximage3 seq, 
									Jpximage3 fullseq, Jpximage pal) 
				throws JpxerrnoException
		{
		return seq
		.	pximage3_buftifflutseq(fullseq, pal);
		}
	
	/**
	 * A single-image save is the level-1 case of the array form.
	 */
	public int save(ImageFormatParms prms, Jpxabortfunc abortfunc, Jpximage image,
										Jpximage gray, String filez,
										long[] time, Jpximfileinfo info)
							throws JpxerrnoException
		{
		return save(1, prms, abortfunc, new Jpximage[]{image}, gray, filez, time, info);
		}
	
	/**
	 * The date-time text is put into info before the write, so the write call receives it. At a
	 * level above 1 the whole image array goes to pxio8t_tifwrite; otherwise only images[0] is
	 * written.
	 */
	public int save(int level, ImageFormatParms prms, Jpxabortfunc abortfunc,
					Jpximage[] images, Jpximage gray, String filez,
					long[] time, Jpximfileinfo info)
			throws JpxerrnoException
		{
		applyImageTimeStamp(info, (ImageTiffParms)prms, time);
		ImageTiffParms tiffParms = (ImageTiffParms) prms;

		int	retcode;
		Jpxipl
			.pxio8_setiobufsize((tiffParms.bufiodefault == 1) ? 0
					: MathX.ilog2a(tiffParms.bufiosize));
		// 42 is the version number of a classic TIFF header and 43 that of a BigTIFF header.
		if(!isBigTiff)
			info.tiff_version = 42;
		else
			info.tiff_version = 43;
		
		if (level > 1) {
			// The palette image is passed only when info.tiff_palette is nonzero. The bit count is
			// the product of the two tiff_bitspersample entries, so 8 and 3 give 24. The gray bit
			// count is 0 when gray is null.
			retcode = Jpxipl.pxio8t_tifwrite(level, abortfunc, images, info.tiff_palette != 0 ? gray : null,
				filez, info.tiff_bitspersample[0] * info.tiff_bitspersample[1],
				gray == null ? 0 : gray.d.i_bitsused, 0, info);
		} else {
			retcode = Jpxipl.pxio8_tifwrite(abortfunc, images[0], info.tiff_palette != 0 ? gray : null,
					filez, info.tiff_bitspersample[0] * info.tiff_bitspersample[1],
					gray == null ? 0 : gray.d.i_bitsused, 0, info);
		}
		// The file is stamped only after the write has created it, and only when fileDate is 115;
		// the write's code is returned in either case.
		if(((ImageTiffParms)prms).fileDate == 115)
			{
			savestamp(filez, time);
			}
		return retcode;
		}
	
	public Object saveseqinit(ImageFormatParms prms, Jpxabortfunc abortfunc,
												String filez,
									Jpximage first, Jpximage3 seq, Jpximage gray,
									int fps, long[] time, Jpximfileinfo info)
												 throws JpxerrnoException
		{
		return saveseqinit(1, prms, abortfunc, filez, new Jpximage[]{first}, new Jpximage3[] {seq}, gray,
						fps, time, info);
		}

	/**
	 * Starts a sequence file and returns the context that saveseqadd and saveseqdone check.
	 * Element 0 is this object, element 1 is the one-slot handle the library filled in, and
	 * element 2 is the time array, which may be null.
	 */
	public Object saveseqinit(int level, ImageFormatParms prms, Jpxabortfunc abortfunc,
												String filez,
									Jpximage[] first, Jpximage3[] seq, Jpximage gray,
									int fps, long[] time, Jpximfileinfo info)
												 throws JpxerrnoException
		{
		applyImageTimeStamp(info, (ImageTiffParms)prms, time);
		ImageTiffParms tiffParms = (ImageTiffParms)prms;

		
		Jpxipl
		.	pxio8_setiobufsize((tiffParms.bufiodefault == 1) ? 0 
							  : MathX.ilog2a(tiffParms.bufiosize));
		if(!isBigTiff)
			 info.tiff_version = 42;
		else info.tiff_version = 43;
		long[] ret = new long[1];
		int	retcode;

		if (level > 1) {
		retcode = Jpxipl
			.	pxio8t_tifwriteseqinit(level, abortfunc, ret, filez,
					first, info.tiff_palette != 0 ? gray : null, info.tiff_bitspersample[0]
							* info.tiff_bitspersample[1],
					gray == null ? 0 : gray.d.i_bitsused, info, fps);
		} else {
			retcode = Jpxipl.pxio8_tifwriteseqinit(abortfunc, ret, filez, first[0],
					info.tiff_palette != 0 ? gray : null, info.tiff_bitspersample[0]
							* info.tiff_bitspersample[1],
					gray == null ? 0 : gray.d.i_bitsused, info, fps);
		}
		// A failed start throws rather than returning a code, because this method returns a
		// context, so a caller never gets a context for a file that did not open.
		if (retcode < 0)
			throw new JpxerrnoException(retcode, "");
			
		return new Object[]{this, ret, time};
		}
	
	public int saveseqadd(Object context, ImageFormatParms prms, Jpxabortfunc abortfunc,
												String filez,
									Jpximage image, Jpximage gray,
									long[] time, Jpximfileinfo info)
				throws JpxerrnoException
		{
		return saveseqadd(context, 1, prms, abortfunc, filez, new Jpximage[] { image }, gray,
				time, info);
		}

	/**
	 * A context made by a different instance is rejected with IllegalArgumentException, because
	 * the handle in slot 1 belongs to the instance that created it. The date-time text is applied
	 * to info again for each added image.
	 */
	public int saveseqadd(Object context, int level, ImageFormatParms prms, Jpxabortfunc abortfunc,
												String filez,
									Jpximage[] image, Jpximage gray,
									long[] time, Jpximfileinfo info)
				throws JpxerrnoException
		{
		Object[] ctx = (Object[])context;
		if (ctx[0] != this)
			throw new IllegalArgumentException();

		long[] ret = (long[])ctx[1];
		int	retcode;

		applyImageTimeStamp(info, (ImageTiffParms)prms, time);

		if(level > 1) {
			retcode = Jpxipl.pxio8t_tifwriteseqadd(level, abortfunc, ret, filez,
				image, info.tiff_palette != 0 ? gray : null, info.tiff_bitspersample[0]
						* info.tiff_bitspersample[1],
				gray == null ? 0 : gray.d.i_bitsused, info);
		} else {
			retcode = Jpxipl.pxio8_tifwriteseqadd(abortfunc, ret, filez,
					image[0], info.tiff_palette != 0 ? gray : null, info.tiff_bitspersample[0]
							* info.tiff_bitspersample[1],
					gray == null ? 0 : gray.d.i_bitsused, info);
		}
		
		// If the context has no time yet, the time passed here is kept so saveseqdone can stamp
		// the file when it is given a null time.
		if(ctx[2] == null)
			{ctx[2] = time;}
		return retcode;
		}
	
	public int saveseqdone(Object context, ImageFormatParms prms, Jpxabortfunc abortfunc,
										String filez, long[] time)
				 throws JpxerrnoException
		{
		return saveseqdone(context, 1, prms, abortfunc, filez, time);
		}
	
	/**
	 * Closes the sequence through the handle in the context, passing no abort function. When
	 * fileDate is 115 it then stamps the file, using the time argument or, if that is null, the
	 * time held in the context.
	 */
	@SuppressWarnings("unused")
	public int saveseqdone(Object context, int level, ImageFormatParms prms, Jpxabortfunc abortfunc,
			String filez, long[] time)
			throws JpxerrnoException {
		Object[] ctx = (Object[]) context;
		if (ctx[0] != this)
			throw new IllegalArgumentException();

		int retcode;

		long[] ret = (long[]) ctx[1];
		ImageTiffParms tiffParms = (ImageTiffParms) prms;

		if (level > 1) {
			retcode = Jpxipl.pxio8t_tifwriteseqdone(level, null, ret, filez);
		} else {
			retcode = Jpxipl.pxio8_tifwriteseqdone(null, ret, filez);
		}

		if (tiffParms.fileDate == 115) {
			savestamp(filez, time != null ? time : (long[]) ctx[2]);
		}
		return retcode;
	}

	
	/**
	 * Nothing is taken from parms here. A null info is replaced by a new one that has only the
	 * software tag set. The palette bit count equals bits when pal is given and is 0 otherwise.
	 */
	public int write(Jpxabortfunc abortfunc, Jpximage image, Jpximage pal,
									String filez, int bits, int ngray, Jpximfileinfo info)
							throws JpxerrnoException
		{
		if (info == null) {
			info = new Jpximfileinfo();
			info.tiff_software = "Examplesoft(R) " + XXAP.getSoftNTV();
		}
		
		if(!isBigTiff)
			 info.tiff_version = 42; 
		else info.tiff_version = 43;
		
		return Jpxipl
		.	pxio8_tifwrite(abortfunc, image, pal, filez, 
							 bits, pal != null ? bits : 0,
							 ngray, info);
		}
	
	/**
	 * Sequence form of write, with the same defaults for info and the palette bit count.
	 */
	public int writeseq(Jpxabortfunc abortfunc, Jpximage3 seq, Jpximage pal,
									String filez, int bits, int ngray, Jpximfileinfo info)
							throws JpxerrnoException
		{
		if (info == null) {
			info = new Jpximfileinfo();
			info.tiff_software = "Examplesoft(R) " + XXAP.getSoftNTV();
		}
		
		if(!isBigTiff)
			 info.tiff_version = 42; 
		else info.tiff_version = 43;
		
		return Jpxipl
		.	pxio8_tifwriteseq(abortfunc, seq, pal, filez, 
							 bits, pal != null ? bits : 0,
							 ngray, info);
		}
	
	/**
	 * These return the names of the library routines that the matching operations use.
	 */
	public String pximage3_bufseqname()
		{return "pximage3_buftiffseq";}
	
	public String pximage3_seqname()
		{return "pximage3_tiffseq";}

	public String pxio8_savename()
		{
		return "pxio8_tifwrite";
		}

	public String pxio8_saveseqname()
		{
		return "pxio8_tifwriteseq";
		}
	
	public String savelabel(ImageFormatParms prms)
		{
		return isBigTiff ? "BigTIFF" : "TIFF";
		}

	public String savesuffix(ImageFormatParms prms)
		{
		return isBigTiff ? ".btf" : ".tif";
		}
	
    public DateFormat enumDateFormats2(ImageFormatParms this_,
										   int style)
		{return enumDateFormats(style);}
	/**
	 * Only index 0 has a value, the TIFF date-time text, which may be null; any other index gives
	 * null.
	 */
	public String enumFileinfoTimeStamps(int which, Jpximfileinfo info,
											int sizeflags)
		{
		switch(which)
			{
		case 0:
			return info.tiff_datetime != null ? info.tiff_datetime : null;
			}
		return null;
		}

	/**
	 * A null parms leaves info unchanged; otherwise the static form below is applied.
	 */
	public void applyImageTimeStamp3(Jpximfileinfo info, ImageFormatParms prms,
										long[] time)
		{
		if (prms == null)
			return;
		applyImageTimeStamp(info, (ImageTiffParms)prms, time);
		}
	/**
	 * Sets info.tiff_datetime only when dateStyle is nonzero, dateSource is 100, a format is set,
	 * and time is non-null with a nonzero first element; in any other case info is left alone. A
	 * SimpleDateFormatX receives both time elements, while any other format receives only time[0]
	 * as a Long.
	 */
	static
	public void applyImageTimeStamp(Jpximfileinfo info, ImageTiffParms tiffParms,
										long[] time)

		{
		if(tiffParms.dateStyle == 0
			|| tiffParms.dateSource != 100)
			{return;}
		DateFormat	fmt = tiffParms.dateFormat;
		if(fmt == null || time == null || time[0] == 0)
			{return;}

		if(fmt instanceof SimpleDateFormatX)
			{info.tiff_datetime = ((SimpleDateFormatX)fmt).format(time[0], time[1]);}
		else
			{info.tiff_datetime = fmt.format(new Long(time[0]));}
		}

	/**
	 * Only the description is carried over, and nothing happens if either argument is null.
	 */
	public void updatefileinfo(Jpximfileinfo newinfo, Jpximfileinfo oldinfo)
		{
		if(newinfo == null || oldinfo == null)
			{return;}
		newinfo.tiff_description = oldinfo.tiff_description;
		}

	/**
	 * Each style uses the colon-separated date form of the TIFF date-time tag. Style 0 also passes
	 * ".UUU" as the second argument, style 1 passes an empty one, and style 2 also drops
	 * milliseconds. Any other style gives null.
	 */
	public static SimpleDateFormatX enumDateFormats(int style)
		{
		switch(style)
			{
		case 0:
			return new SimpleDateFormatX("yyyy:MM:dd HH:mm:ss.SSS", ".UUU",
												Locale.US);
		case 1:
			return new SimpleDateFormatX("yyyy:MM:dd HH:mm:ss.SSS", "",
												Locale.US);
		case 2:
			return new SimpleDateFormatX("yyyy:MM:dd HH:mm:ss", "",
												Locale.US);
			}
		return null;
		}
	}
