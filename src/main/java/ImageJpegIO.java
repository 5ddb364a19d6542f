/*
 * Reads and writes JPEG files by handing each request to Jpxipl or Jpximage3 routines, and manages
 * the date/time comment kept in comment slot 1. Before a load or save it sets the library's I/O
 * buffer size from the parms. A save writes the capture time stamp into the file info, writes one
 * or many pages, then may stamp the file date. Date comments carry dateTimeFlag so
 * enumFileinfoTimeStamps can find them again.
 */
import java.text.DateFormat;
import java.util.Locale;

class ImageJpegIO
	extends ImageFormatIO
	implements Cloneable
{

/**
 * Implementation flag used to mark a comment with the capture time stamp
 * string rather than string entered by the operator.
 */
static final			String		dateTimeFlag	= "Date&Time=";

public
ImageJpegIO	()
{

	super();

}

public int
load		(ImageFormatParms parms, Jpxabortfunc adh, Jpximage img_ch_ptr, Jpximage img2_ch_ptr, String path)
throws JpxerrnoException
{
	int					errorcode;
	ImageJPEGParms	jpegparms= (ImageJPEGParms)parms;
	// A bufiodefault of 1 passes 0; any other value passes MathX.ilog2a of bufiosize.
	Jpxipl.pxio8_setiobufsize(jpegparms.bufiodefault==1? 0: MathX.ilog2a(jpegparms.bufiosize));
	// The 0x100 flag is always added to the stored loadresizemode.
	errorcode = Jpxipl.pxio8_jpegread(adh, img_ch_ptr, null, path, null,  jpegparms.loadresizemode | 0x100);

	return errorcode;
}

public int
read	(Jpxabortfunc adh, Jpximage img_ch_ptr, Jpximage img2_ch_ptr, String path, int index, int pflags)
throws JpxerrnoException
{
	int				errorcode;

	errorcode	= Jpxipl.pxio8_jpegread(adh, img_ch_ptr, null, path, null, pflags);

	return errorcode;
}

public int
pximage3_bufseqinit	(long[] imageSeqCB, Jpximage3 image3Seq, Jpximage img_ch_ptr, Jpximage img2_ch_ptr, String path, int stripsN,  int ostripsN,  int pflags)
throws JpxerrnoException
{
	return image3Seq.pximage3_bufjpegseq(imageSeqCB, img_ch_ptr, path, stripsN, ostripsN, pflags);
}

public int
pximage3_bufseqdone	(long[] imageSeqCB, Jpximage3 image3Seq)
throws JpxerrnoException
{
	return image3Seq.pximage3_bufjpegseqdone(imageSeqCB);
}

public int
save		(ImageFormatParms parms, Jpxabortfunc adh, Jpximage img_c_ptr, Jpximage img2_ch_ptr, String path, long[] timeStamp, Jpximfileinfo fileinfo)
throws JpxerrnoException
{
	// Wraps the single image in a one-element array and saves it as one page.
	return save(1, parms, adh, new Jpximage[] {img_c_ptr}, img2_ch_ptr, path, timeStamp, fileinfo);
}

public int
save	(int pagesN, ImageFormatParms parms, Jpxabortfunc adh, Jpximage[] img_c_ptr_ary, Jpximage img2_ch_ptr, String path, long[] timeStamp, Jpximfileinfo fileinfo)
throws JpxerrnoException
{
	int				errorcode;

	// Must run before the write so the capture time reaches comment slot 1 in fileinfo.
	this.applyImageTimeStamp(fileinfo, (ImageJPEGParms)parms, timeStamp);

	ImageJPEGParms	jpegparms= (ImageJPEGParms)parms;
	Jpxipl.pxio8_setiobufsize(jpegparms.bufiodefault==1? 0: MathX.ilog2a(jpegparms.bufiosize));

	if (pagesN > 1)
		errorcode	=Jpxipl.pxio8t_jpegwrite(pagesN, adh, img_c_ptr_ary, null, path, fileinfo.tiff_bitspersample[0], fileinfo);
	else
		errorcode	= Jpxipl.pxio8_jpegwrite(adh, img_c_ptr_ary[0], null, path, fileinfo.tiff_bitspersample[0], fileinfo);

	// A fileDate of 's' stamps the file with timeStamp after the write, whatever errorcode holds.
	if (jpegparms.fileDate	== 's')
		savestamp(path, timeStamp);

	return errorcode;
}

public String
pxio8_savename	()
{
	return "pxio8_jpegwrite";
}

public String
pximage3_bufseqname	()
{
	return "pximage3_bufjpegseq";
}

public String
savelabel	(ImageFormatParms parms)
{
	return "JPEG/JFIF";
}

public String
savesuffix	(ImageFormatParms parms)
{
	return ".jpg";
}

/**
 * Same as enumDateFormats but can use ImageJPEGParms to choose more choices.
 */
public DateFormat
enumDateFormats2	(ImageFormatParms parms, int key)
{
	return enumDateFormats(key);
}

public String
enumFileinfoTimeStamps	(int key, Jpximfileinfo fileinfo, int options)
{
	// Counts key down over date-tagged comments: key 0 returns the first tagged comment without
	// its flag, key 1 the second, and null when there are fewer.
	for (int i = 0; i < fileinfo.jpeg_comments.length; i++)
	{
		if (fileinfo.jpeg_comments[i] != null && fileinfo.jpeg_comments[i].startsWith(ImageJpegIO.dateTimeFlag))
		{
			if (key-- == 0)
				return fileinfo.jpeg_comments[i].substring(ImageJpegIO.dateTimeFlag.length());
		}
	}

	return null;
}

public void
updatefileinfo	(Jpximfileinfo target, Jpximfileinfo source)
{
	if (target != null && source != null)
	{
		// Only slot 0, the comment, is carried over.
		target.jpeg_comments[0]= source.jpeg_comments[0];
	}
}

/**
 * Writes the capture time stamp into the date/time comment.
 */
public void
applyImageTimeStamp	(Jpximfileinfo fileinfo, ImageJPEGParms parms, long[] timeStamp)
{
	// Only date source 'd' uses the capture stamp, and only with a formatter and a nonzero
	// timeStamp[0]; otherwise slot 1 keeps the text the panel wrote.
	if (parms.dateStyle != 0 && parms.dateSource == 'd')
	{
		DateFormat		df	= parms.dateFormat;

		if (df != null)
		{
			if (timeStamp != null && timeStamp[0] != 0)
			{
				// SimpleDateFormatX receives both stamp elements; a plain DateFormat formats only
				// timeStamp[0] as milliseconds.
				if (df instanceof SimpleDateFormatX)
					fileinfo.jpeg_comments[1]= ImageJpegIO.dateTimeFlag + ((SimpleDateFormatX)df).format(timeStamp[0], timeStamp[1]);
				else
					fileinfo.jpeg_comments[1]= ImageJpegIO.dateTimeFlag + df.format(new Long(timeStamp[0]));
			}
		}
	}
}

static
public SimpleDateFormatX
enumDateFormats	(int key)
{
	// Key 0 adds the ".UUU" part to the millisecond pattern, key 1 stops at milliseconds, key 2 at
	// seconds; other keys give null.
	switch (key)
	{
		case 0:
			return new SimpleDateFormatX("yyyy.MM.dd HH.mm.ss.SSS", ".UUU", Locale.US);
		case 1:
			return new SimpleDateFormatX("yyyy.MM.dd HH.mm.ss.SSS", "", Locale.US);
		case 2:
			return new SimpleDateFormatX("yyyy.MM.dd HH.mm.ss", "", Locale.US);
		default:
			return null;
	}
}

}
