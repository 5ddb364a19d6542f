/*
 * Connects the PBM/PGM/PPM format to the Jpxipl read and write routines and to Jpximage3 sequence
 * buffering, one direct call per operation. load, loadseq, save and saveseq first set the I/O
 * buffer size from the parms, and save and saveseq also stamp the file info before writing. The
 * date stamp lives in pgm_comments[1] as "Date&Time=" plus the formatted time;
 * enumFileinfoTimeStamps reads such comments back, and updatefileinfo carries only the first
 * comment across. The read and write variants take raw arguments and leave the buffer size as it
 * stands.
 */
import java.text.DateFormat;
import java.util.Locale;

class ImagePgmIO extends ImageFormatIO
	implements Cloneable
	{
	public int load	(ImageFormatParms imgfparm,Jpxabortfunc abort,Jpximage img4d,Jpximage imgix,String filename
		)
			throws		JpxerrnoException
		{
		int stat	=	0;
		ImagePGMParms parms=(ImagePGMParms) imgfparm;

		// Passes 0 when the default buffer is selected; otherwise it passes MathX.ilog2a of the
		// requested size.
		Jpxipl.pxio8_setiobufsize(parms.bufiodefault==1?0:MathX.ilog2a(parms.bufiosize));

		// loadsubfile counts from 1 in the parms, so it is lowered to the 0-based index; the
		// resize mode is ORed with 0x100.
		stat = Jpxipl.pxio8_pgmread(abort,img4d,filename,parms.loadsubfile-1,null,parms.loadresizemode|0x100);
		return stat;
		}
	public int loadseq(ImageFormatParms imgfparm,Jpxabortfunc abort,Jpximage3 img3d,Jpximage imgix,String filename
		)
			throws		JpxerrnoException
		{
		int stat	=	0;
		ImagePGMParms parms=(ImagePGMParms) imgfparm;

		Jpxipl.pxio8_setiobufsize(parms.bufiodefault==1?0:MathX.ilog2a(parms.bufiosize));

		stat = Jpxipl.pxio8_pgmreadseq(abort,img3d,filename,parms.loadsubfile-1,null,parms.loadresizemode|0x100);
		return stat;
		}
	/**
	 * Unlike load, seqline is passed as given and rszemode gets no 0x100 added.
	 */
	public int read	(Jpxabortfunc abort,Jpximage img4d,Jpximage imgix,String filename,int seqline,int rszemode
		)
			throws		JpxerrnoException
		{
		int stat	=	0;

		stat = Jpxipl.pxio8_pgmread(abort,img4d,filename,seqline,null,rszemode);
		return stat;
		}
	public int readseq	(Jpxabortfunc abort,Jpximage3 img3d,Jpximage imgix,String filename,int seqline,int rszemode
		)
			throws		JpxerrnoException
		{
		int stat	=	0;

		stat = Jpxipl.pxio8_pgmreadseq(abort,img3d,filename,seqline,null,rszemode);
		return stat;
		}
	//--------------------------------------------------------------------------
	public int pximage3_bufseqinit (long[] rval,Jpximage3 img3d,Jpximage imga1,Jpximage imgix
		,String fname
		,int	insub
		,int	bitsperpie
		,int	imgargs
		)
		throws		JpxerrnoException
		{
		// The buffered-sequence call goes through the image; pximage3_bufseqdone is its closing
		// counterpart.
		return img3d.pximage3_bufpgmseq	(rval,imga1,fname,insub,bitsperpie,imgargs);
		}
	//--------------------------------------------------------------------------
	public int pximage3_bufseqdone (long[] rval,Jpximage3 img3d
		)
		throws		JpxerrnoException
		{
		return img3d.pximage3_bufpgmseqdone (rval);
		}
	//--------------------------------------------------------------------------
	public int pximage3_seqinit (long[] rval,Jpximage3 img3d
		,String fname
		)
		throws		JpxerrnoException
		{
		// Opens the unbuffered PGM sequence; pximage3_seqdone closes it.
		return img3d.pximage3_pgmseq (rval,fname);
		}
	//--------------------------------------------------------------------------
	public int pximage3_seqdone (long[] rval,Jpximage3 img3d
		)
		throws		JpxerrnoException
		{
		return img3d.pximage3_pgmseqdone (rval);
		}
	//--------------------------------------------------------------------------
	public int save (ImageFormatParms imgfparm,Jpxabortfunc abort,Jpximage img4d,Jpximage imgix ,String fname,long[] jpx_xdfs,Jpximfileinfo info)
		throws		JpxerrnoException
		{
		int func	=	0;
		ImagePGMParms parms=(ImagePGMParms) imgfparm;

		// Stamping comes first so that the time comment is in the info that is written into the
		// file.
		applyImageTimeStamp (info,parms,jpx_xdfs);
		Jpxipl.pxio8_setiobufsize(parms.bufiodefault==1?0:MathX.ilog2a(parms.bufiosize));

		// The bit depth is the first bits-per-sample entry.
		func = Jpxipl.pxio8_pgmwrite (abort,img4d,fname,info.tiff_bitspersample[0],0,info);
		// With fileDate 's', savestamp is given the same times after the file has been written.
		if(parms.fileDate=='s') savestamp(fname,jpx_xdfs);
		return func;
		}
	public int saveseq (ImageFormatParms imgfparm,Jpxabortfunc abort,Jpximage3 img3d,Jpximage imgix ,String fname,long[] jpx_xdfs,Jpximfileinfo info)
		throws		JpxerrnoException
		{
		int func	=	0;
		ImagePGMParms parms=(ImagePGMParms) imgfparm;

		applyImageTimeStamp (info,parms,jpx_xdfs);
		Jpxipl.pxio8_setiobufsize(parms.bufiodefault==1?0:MathX.ilog2a(parms.bufiosize));

		// The depth is the product of the first two entries, for example 8 bits times 3 samples
		// gives 24.
		func = Jpxipl.pxio8_pgmwriteseq (abort,img3d,fname,info.tiff_bitspersample[0]*info.tiff_bitspersample[1],0,info);
		if(parms.fileDate=='s') savestamp(fname,jpx_xdfs);
		return func;
		}
	public int write (Jpxabortfunc abort,Jpximage img4d,Jpximage imgix ,String fname,
		int	packed,
		int	diff,
		Jpximfileinfo info
		)
		throws		JpxerrnoException
		{
		// Here diff is the depth and packed is not used; writeseq does pass packed.
		return Jpxipl.pxio8_pgmwrite (abort,img4d,fname,diff,0,info);
		}
	public int writeseq (Jpxabortfunc abort,Jpximage3 img3d,Jpximage imga1,String fname,
		int	packed,
		int	diff,
		Jpximfileinfo info
		)
		throws		JpxerrnoException
		{
		return Jpxipl.pxio8_pgmwriteseq (abort,img3d,fname,diff,packed,info);
		}
	//--------------------------------------------------------------------------
	public String pximage3_bufseqname() {return "pximage3_bufpgmseq";}
	/**
	 * These strings name the sequence routines used above.
	 */
	public String pximage3_seqname() {return "pximage3_pgmseq";}
	//--------------------------------------------------------------------------
	public String	pxio8_savename	(){return "pxio8_pgmwrite";}
	public String	pxio8_saveseqname(){return "pxio8_pgmwriteseq";}
	//--------------------------------------------------------------------------
	public String savelabel(ImageFormatParms imgfparm){return "PBM/PGM/PPM";}
	/**
	 * The suffix does not depend on the parms, even though the label covers three formats.
	 */
	public String savesuffix(ImageFormatParms imgfparm){return ".pgm";}
	//--------------------------------------------------------------------------
    public DateFormat enumDateFormats2	(ImageFormatParms imgfparm,int index)
    	{return enumDateFormats(index);}
	//--------------------------------------------------------------------------
	static final String dateTimeFlag = "Date&Time=";
	//--------------------------------------------------------------------------
    public String enumFileinfoTimeStamps	(int index,Jpximfileinfo testinfo,int width)
    	{
		// Counts matching comments from 0. For example, with comments {"x", "Date&Time=A",
		// "Date&Time=B"}, index 1 returns "B" and index 2 returns null; null entries are skipped.
		for (int i=0;i<testinfo.pgm_comments.length;i++)
			if( testinfo.pgm_comments[i] != null
			 && testinfo.pgm_comments[i].startsWith(dateTimeFlag))
				if (index-- == 0)
		return	testinfo.pgm_comments[i].substring(dateTimeFlag.length());
    	return null;
    	}
	//--------------------------------------------------------------------------
	public void updatefileinfo(Jpximfileinfo newinfo,Jpximfileinfo oldinfo)
		{
		// Only slot 0 is copied, so a stamp already placed in slot 1 of newinfo is kept.
		if (newinfo != null && oldinfo != null)
			{
			newinfo.pgm_comments[0] = oldinfo.pgm_comments[0];
			}
		}
	//--------------------------------------------------------------------------
	public void applyImageTimeStamp3 (Jpximfileinfo xinfo,ImageFormatParms xparm,long[] diskfiletime)
		{
		// A non-null xparm must be an ImagePGMParms or the cast throws.
		if (xparm == null) return;
		applyImageTimeStamp(xinfo,(ImagePGMParms)xparm,diskfiletime);
		}
	//--------------------------------------------------------------------------
	public void applyImageTimeStamp (Jpximfileinfo xinfo,ImagePGMParms xparm,long[] diskfiletime)
		{
		// Stamps only when a date style is set and the source is 'd'; a missing format, missing
		// times or a zero first time also leaves the info unchanged.
		if (xparm.dateStyle==0 || xparm.dateSource!='d') return;
		DateFormat	dateFormat = xparm.dateFormat;
		if (dateFormat != null && diskfiletime != null && diskfiletime[0] != 0L)
			{
			// SimpleDateFormatX formats both time values; any other DateFormat sees only the first
			// value.
			if (dateFormat instanceof SimpleDateFormatX)
					xinfo.pgm_comments[1] = dateTimeFlag + (((SimpleDateFormatX)dateFormat).format(diskfiletime[0],diskfiletime[1]));
			else xinfo.pgm_comments[1] = dateTimeFlag + (dateFormat.format(new Long(diskfiletime[0])));
			}
		}
	//--------------------------------------------------------------------------
    public static SimpleDateFormatX enumDateFormats(int index)
    	{
    	// Indexes 0 to 2 give three formats, and any other index returns null, which marks the end
    	// of the list.
    	switch (index)
	    	{
	    	case	0:
				return	new SimpleDateFormatX("yyyy.MM.dd HH.mm.ss.SSS",	".UUU"	, Locale.US);
	    	case	1:
				return	new SimpleDateFormatX("yyyy.MM.dd HH.mm.ss.SSS",	""	, Locale.US);
	    	case	2:
				return	new SimpleDateFormatX("yyyy.MM.dd HH.mm.ss",		""	, Locale.US);
	    	}
    	return	null;
    	}
	//--------------------------------------------------------------------------
	}
