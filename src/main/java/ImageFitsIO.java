/*
 * Adapts the generic ImageFormatIO load, save and sequence operations to the native FITS routines
 * in Jpxipl and Jpximage3. The parameter-driven entry points cast their settings to
 * ImageFitsParms, set the native I/O buffer size, and write time stamps into the fileinfo header
 * fields before writing. Sequence saving is a three-step protocol: saveseqinit returns a handle,
 * saveseqadd is called once for each image, and saveseqdone finishes the file. The handle holds
 * this instance, the native state slot and the first timestamp seen. Other methods list the FITS
 * date fields, copy descriptive header fields, and name the native routines used.
 */
import java.text.DateFormat;
import java.util.Locale;

class ImageFitsIO extends ImageFormatIO implements Cloneable
{
public						ImageFitsIO ()
	{
	}

@Override
public int				load (
ImageFormatParms	object,
Jpxabortfunc		abortfunc,
Jpximage		image,
Jpximage		colormap,
String				filename
)
	throws			JpxerrnoException
	{
	ImageFitsParms		parms;

		parms			= (ImageFitsParms) object;

		// The native buffer size is 0 when the default is chosen, otherwise MathX.ilog2a of
		// bufiosize; every parameter-driven load and save sets it first.
		Jpxipl.pxio8_setiobufsize	(parms.bufiodefault == 1 ? 0 : MathX.ilog2a (parms.bufiosize));

		// loadsubfile is one-based and the native argument zero-based, so subfile 1 becomes 0;
		// 0x100 is ORed into the resize mode, so the default 110 becomes 366.
		return Jpxipl.pxio8_fitsread (abortfunc, image, null, filename, parms.loadsubfile - 1, 0,
							null, parms.loadresizemode | 0x100);
	}
	
@Override
public int				loadseq (
ImageFormatParms	object,
Jpxabortfunc		abortfunc,
Jpximage3		seq,
Jpximage		colormap,
String				filename
)
	throws			JpxerrnoException
	{
	ImageFitsParms		parms;

		parms			= (ImageFitsParms) object;

		Jpxipl.pxio8_setiobufsize	(parms.bufiodefault == 1 ? 0 : MathX.ilog2a (parms.bufiosize));
		
		return Jpxipl.pxio8_fitsreadseq (abortfunc, seq, filename,
							parms.loadsubfile - 1, null, parms.loadresizemode | 0x100);
	}

@Override
public int				read (
Jpxabortfunc		abortfunc,
Jpximage		image,
Jpximage		colormap,
String				filename,
int				subfile,
int				mode
)
	throws			JpxerrnoException
	{
		// Unlike load, read takes an already zero-based subfile, passes mode unchanged and leaves
		// the buffer size as it is.
		return Jpxipl.pxio8_fitsread (abortfunc, image, colormap, filename, subfile, 0, null, mode);
	}

@Override
public int				readseq (
Jpxabortfunc		abortfunc,
Jpximage3		seq,
Jpximage		colormap,
String				filename,
int				subfile,
int				mode
)
	throws			JpxerrnoException
	{
		return Jpxipl.pxio8_fitsreadseq (abortfunc, seq, filename, subfile, null, mode);
	}

@Override
public int				pximage3_bufseqinit (
long			sinfod[],
Jpximage3	seq,
Jpximage	colormap,
Jpximage	tempImage,
String				filename,
int				subfile,
int				loadmode,
int				initwindow
)
	throws			JpxerrnoException
	{
		// sinfod holds the state that pximage3_bufseqdone later passes to the matching done
		// routine.
		return seq.pximage3_buffitsseq (sinfod, colormap, filename, subfile,
							loadmode, initwindow);
	}

@Override
public int				pximage3_bufseqdone (
long			sinfod[],
Jpximage3	seq
)
	throws			JpxerrnoException
	{
		return seq.pximage3_buffitsseqdone (sinfod);
	}

@Override
public int				pximage3_seqinit (
long			sinfod[],
Jpximage3	seq,
String				filename
)
	throws			JpxerrnoException
	{
		return seq.pximage3_fitsseq (sinfod, filename);
	}

@Override
public int				pximage3_seqdone (
long			sinfod[],
Jpximage3	seq
)
	throws			JpxerrnoException
	{
		return seq.pximage3_fitsseqdone (sinfod);
	}

@Override
public int				save (
ImageFormatParms	object,
Jpxabortfunc		abortfunc,
Jpximage		image,
Jpximage		colormap,
String				filename,
long			timestamp[],
Jpximfileinfo		fileinfo
)
	throws			JpxerrnoException
	{
	ImageFitsParms		parms;
	int				err;

		parms			= (ImageFitsParms) object;

		// Stamps go into fileinfo before the write so the written header carries them.
		applyImageTimeStamp (fileinfo, parms, timestamp);

		Jpxipl.pxio8_setiobufsize	(parms.bufiodefault == 1 ? 0 : MathX.ilog2a (parms.bufiosize));

		// The colormap is written instead of the image when fileinfo marks a palette and a
		// colormap is given; the bit argument is the product of the first two tiff_bitspersample
		// entries, so 8 and 3 give 24.
		err			= Jpxipl.pxio8_fitswrite (abortfunc,
						(fileinfo.bmp_palette != 0) && (colormap != null) ? colormap : image, null,
						filename,
						fileinfo.tiff_bitspersample[0] * fileinfo.tiff_bitspersample[1], 0, 0, fileinfo);

		// savestamp is applied to the written file only when fileDate is 115.
		if (parms.fileDate == 115)
		{
			savestamp	(filename, timestamp);
		}

		return err;
	}

@Override
public int				saveseq (
ImageFormatParms	object,
Jpxabortfunc		abortfunc,
Jpximage3		seq,
Jpximage		colormap,
String				filename,
long			timestamp[],
Jpximfileinfo		fileinfo
)
	throws			JpxerrnoException
	{
	ImageFitsParms		parms;
	int				err;

		parms			= (ImageFitsParms) object;

		applyImageTimeStamp (fileinfo, parms, timestamp);

		Jpxipl.pxio8_setiobufsize	(parms.bufiodefault == 1 ? 0 : MathX.ilog2a (parms.bufiosize));

		err			= Jpxipl.pxio8_fitswriteseq (abortfunc, seq,
						filename,
						fileinfo.tiff_bitspersample[0] * fileinfo.tiff_bitspersample[1], 0, fileinfo);

		if (parms.fileDate == 115)
		{
			savestamp	(filename, timestamp);
		}

		return err;
	}

@Override
public Object			saveseqinit (
ImageFormatParms	object,
Jpxabortfunc		abortfunc,
String				filename,
Jpximage		colormap,
Jpximage3		tempSeq,
Jpximage		tempImage,
int				casenot,
long			timestamp[],
Jpximfileinfo		fileinfo
)
	throws			JpxerrnoException
	{
	ImageFitsParms		parms;
	Object				ojq[];
	long			qwork[];

		parms			= (ImageFitsParms) object;

		applyImageTimeStamp (fileinfo, parms, timestamp);

		Jpxipl.pxio8_setiobufsize	(parms.bufiodefault == 1 ? 0 : MathX.ilog2a (parms.bufiosize));

		// qwork carries the native writer's state from saveseqinit through each saveseqadd to
		// saveseqdone.
		qwork			= new long [1];
		Jpxipl.pxio8_fitswriteseqinit (abortfunc, qwork, filename,
							tempSeq,
							fileinfo.tiff_bitspersample[0] * fileinfo.tiff_bitspersample[1],
							0, fileinfo, casenot);

		// The handle is {this, qwork, timestamp}; add and done reject a handle whose first element
		// is a different instance, so one object must run init, the adds and done in that order.
		ojq			= new Object [3];
		ojq[0]		= this;
		ojq[1]			= qwork;
		ojq[2]			= timestamp;

		return ojq;
	}

@Override
public int				saveseqadd (
Object				b,
ImageFormatParms	object,
Jpxabortfunc		abortfunc,
String				filename,
Jpximage		image,
Jpximage		tempImage,
long			timestamp[],
Jpximfileinfo		fileinfo
)
	throws			JpxerrnoException
	{
	Object				ojq[];
	long			qwork[];
	int				err;

		ojq			= (Object []) b;

		// Rejects a handle made by another ImageFitsIO instance.
		if (ojq[0] != this)
		{
			throw new IllegalArgumentException ();
		}

		qwork			= (long []) ojq[1];

		applyImageTimeStamp (fileinfo, (ImageFitsParms) object, timestamp);

		err			= Jpxipl.pxio8_fitswriteseqadd (abortfunc, qwork, filename, image,
							fileinfo.tiff_bitspersample[0] * fileinfo.tiff_bitspersample[1], fileinfo);

		// Keeps the first non-null timestamp so saveseqdone can fall back to it.
		if (ojq[2] == null)
		{
			ojq[2]		= timestamp;
		}

		return err;
	}

@Override
public int				saveseqdone (
Object				b,
ImageFormatParms	object,
Jpxabortfunc		abortfunc,
String				filename,
long			timestamp[]
)
	throws			JpxerrnoException
	{
	Object				ojq[];
	long			qwork[];
	ImageFitsParms		parms;
	int				err;

		ojq			= (Object []) b;

		if (ojq[0] != this)
		{
			throw new IllegalArgumentException ();
		}

		qwork			= (long []) ojq[1];
		parms			= (ImageFitsParms) object;

		err			= Jpxipl.pxio8_fitswriteseqdone (null, qwork, filename);

		if (parms.fileDate == 115)
		{
			// When done is given no timestamp, the one kept at init or at the first add is used.
			if (timestamp == null)
			{
				timestamp	= (long []) ojq[2];
			}

			savestamp	(filename, timestamp);
		}

		// Zeroes the native state slot once the sequence is finished.
		qwork[0]			= 0;

		return err;
	}

@Override
public int				write (
Jpxabortfunc		abortfunc,
Jpximage		image,
Jpximage		colormap,
String				filename,
int				subfile,
int				noused,
Jpximfileinfo		fileinfo
)
	throws			JpxerrnoException
	{
		// noused fills the argument position where save passes the bit product.
		return Jpxipl.pxio8_fitswrite (abortfunc, image, colormap, filename, noused, 0, 0, fileinfo);
	}

@Override
public int				writeseq (
Jpxabortfunc		abortfunc,
Jpximage3		seq,
Jpximage		colormap,
String				filename,
int				subfile,
int				noused,
Jpximfileinfo		fileinfo
)
	throws			JpxerrnoException
	{
		// Here noused fills the bit-product position and subfile the position that saveseq leaves
		// at 0.
		return Jpxipl.pxio8_fitswriteseq (abortfunc, seq, filename, noused, subfile, fileinfo);
	}

@Override
public String			pxio8_saveseqname ()
	{
		// These name methods return the names of the native routines behind each operation.
		return "pxio8_fitswriteseq";
	}

@Override
public String			pximage3_bufseqname ()
	{
		return "pximage3_buffitsseq";
	}

@Override
public String			pximage3_seqname ()
	{
		return "pximage3_fitsseq";
	}

@Override
public String			pxio8_savename ()
	{
		return "pxio8_fitswrite";
	}

@Override
public String			savelabel (
ImageFormatParms		formatParms
)
	{
		return "FITS";
	}

@Override
public String			savesuffix (
ImageFormatParms		formatParms
)
	{
		return ".fts";
	}

@Override
public DateFormat		enumDateFormats2 (
ImageFormatParms	formatParms,
int				index
)
	{
		return enumDateFormats (index);
	}

@Override
public String			enumFileinfoTimeStamps (
int				index,
Jpximfileinfo		fileinfo,
int				source
)
	{
		// Source 116 and source 84 each give one stamp at index 0: fits_date and fits_date_obs
		// respectively.
		if (source == 116 && (index == 0))
		{
			return fileinfo.fits_date;
		}
		if (source == 84 && (index == 0))
		{
			return fileinfo.fits_date_obs;
		}
		else if (source == -1)
		{
			// With source -1 the order is date_obs, then date, and date_obs is skipped when
			// absent; if only fits_date is set, index 0 gives it and index 1 gives null.
			if (index == 0)
			{
				if (fileinfo.fits_date_obs != null)
				{
					return fileinfo.fits_date_obs;
				}
				else
				{
					return fileinfo.fits_date;
				}
			}
			else if (index == 1)
			{
				if (fileinfo.fits_date_obs != null)
				{
					return fileinfo.fits_date;
				}
			}
		}

		// Any other source or index returns null.
		return null;
	}

@Override
public void				updatefileinfo (
Jpximfileinfo		in,
Jpximfileinfo		out
)
	{
		// Copies the five descriptive FITS text fields from out into in; nothing is copied if
		// either is null.
		if ((in != null) && (out != null))
		{
			in.fits_comment		= out.fits_comment;
			in.fits_history		= out.fits_history;
			in.fits_observer	= out.fits_observer;
			in.fits_object		= out.fits_object;
			in.fits_origin		= out.fits_origin;
		}
	}

@Override
public void				applyImageTimeStamp3 (
Jpximfileinfo		fileinfo,
ImageFormatParms	formatParms,
long			timestamp[]
)
	{
		// Without parameters the fileinfo stamps stay as they are.
		if (formatParms == null)
		{
			return;
		}

		applyImageTimeStamp (fileinfo, (ImageFitsParms) formatParms, timestamp);
	}

public void				applyImageTimeStamp (
Jpximfileinfo		fileinfo,
ImageFitsParms		parms,
long			timestamp[]
)
	{
		// With dateSource 100, fits_date is filled from the timestamp, but only when a format is
		// set and timestamp[0] is nonzero; otherwise the existing value stays.
		if (parms.dateSource == 100)
		{
			if ((parms.dateFormat != null)  &&
				(timestamp != null) && (timestamp[0] != 0))
			{
				// SimpleDateFormatX receives both timestamp elements; any other DateFormat formats
				// only element 0, boxed as a Long.
				if (parms.dateFormat instanceof SimpleDateFormatX)
				{
					fileinfo.fits_date	= ((SimpleDateFormatX)
								parms.dateFormat).format (timestamp[0],	timestamp[1]);
				}
				else
				{
					fileinfo.fits_date	= parms.dateFormat.format (new Long (timestamp[0]));
				}
			}
		}
		// The same rule fills fits_date_obs when date2Source is 100, also using dateFormat.
		if (parms.date2Source == 100)
		{
			if ((parms.dateFormat != null)  &&
				(timestamp != null) && (timestamp[0] != 0))
			{
				if (parms.dateFormat instanceof SimpleDateFormatX)
				{
					fileinfo.fits_date_obs	= ((SimpleDateFormatX)
								parms.dateFormat).format (timestamp[0],	timestamp[1]);
				}
				else
				{
					fileinfo.fits_date_obs	= parms.dateFormat.format (new Long (timestamp[0]));
				}
			}
		}
	}

public static SimpleDateFormatX
			enumDateFormats (
int				index
)
	{
		// Three ISO-style layouts in the US locale: with milliseconds, without them, and with
		// hyphens between the time fields; any other index gives null.
		switch (index)
		{
		 case 0:
			return new SimpleDateFormatX ("yyyy-MM-dd'T'HH:mm:ss.SSS", "", Locale.US);

		 case 1:
			return new SimpleDateFormatX ("yyyy-MM-dd'T'HH:mm:ss", "", Locale.US);

		 case 2:
			return new SimpleDateFormatX ("yyyy-MM-dd'T'HH-mm-ss", "", Locale.US);

		 default:
			return null;
		}
	}
}
