/*
 * Reads and writes AVI files by handing the work to the Jpxipl native routines, with ImageBmpParms
 * supplying the buffer size, subfile, resize mode and date settings. A single-image save runs
 * through the sequence path: saveseqinit opens a writer and returns a handle array, saveseqadd
 * appends each frame, and saveseqdone closes the writer and may stamp the file date.
 * applyImageTimeStamp writes creation-date strings into the file info, using formats that come
 * from enumDateFormats.
 */
import java.text.DateFormat;
import java.util.Locale;

class ImageAviIO extends ImageFormatIO implements Cloneable {

	@Override
	public int load(ImageFormatParms parmz, Jpxabortfunc abort,
			Jpximage into, Jpximage bkgnd,
			String pathname) throws JpxerrnoException {
		// The parms must be an ImageBmpParms; any other ImageFormatParms subtype fails here with a
		// ClassCastException.
		ImageBmpParms iparmz = (ImageBmpParms) parmz;
		// A nonzero tempLoadData makes the reader also receive bkgnd; zero passes null instead.
		int dobkgnd = iparmz.tempLoadData;

		// Sets the I/O buffer before reading. A bufiodefault of 1 passes 0; otherwise bufiosize
		// goes through MathX.ilog2a first.
		Jpxipl.pxio8_setiobufsize(iparmz.bufiodefault == 1 ? 0 : MathX.ilog2a(iparmz.bufiosize));

		// loadsubfile is passed one lower, so a setting of 1 reaches the reader as 0, and the
		// resize mode has 0x100 OR-ed in.
		int ret = Jpxipl.pxio8_aviread(abort, into,
			dobkgnd != 0 ? bkgnd : null,
			pathname, iparmz.loadsubfile - 1, null,
			iparmz.loadresizemode | 0x100);

		return (ret);
	}

	@Override
	public int loadseq(ImageFormatParms parmz, Jpxabortfunc abort,
			Jpximage3 seq, Jpximage bkgnd,
			String pathname) throws JpxerrnoException {
		ImageBmpParms iparmz = (ImageBmpParms) parmz;
		int dobkgnd = iparmz.tempLoadData;

		Jpxipl.pxio8_setiobufsize(iparmz.bufiodefault == 1 ? 0 : MathX.ilog2a(iparmz.bufiosize));

		// Handles the parameters the same way as load, but reads into a Jpximage3 sequence instead
		// of a single image.
		int ret = Jpxipl.pxio8_avireadseq(abort, seq,
			dobkgnd != 0 ? bkgnd : null,
			pathname, iparmz.loadsubfile - 1, null,
			iparmz.loadresizemode | 0x100);

		return (ret);
	}

	@Override
	public int readseq(Jpxabortfunc abort, 
			Jpximage3 seq, Jpximage bkgnd,
			String pathname, int subfile, int flags)
			throws JpxerrnoException {
		return Jpxipl.pxio8_avireadseq(abort, seq, bkgnd,
			pathname, subfile, null, flags);
	}

	@Override
	public int pximage3_seqinit(long[] flag, Jpximage3 seq,
			String pathname) throws JpxerrnoException {
		return (seq.pximage3_aviseq(flag, pathname));
	}

	@Override
	public int pximage3_seqdone(long[] flag, Jpximage3 seq)
			throws JpxerrnoException {
		return (seq.pximage3_aviseqdone(flag));
	}

	@Override
	public int save(ImageFormatParms parmz, Jpxabortfunc abort,
			Jpximage from, Jpximage bkgnd,
			String pathname, long[] fileDate,
			Jpximfileinfo cmpfield) throws JpxerrnoException {
		Object seqhandle;
		int ret, retA, retD;

		// Writes one image as a sequence of length 1, so a single save shares the init, add and
		// done steps of the sequence writer.
		seqhandle = saveseqinit(parmz,
			abort, pathname,
			from, null, bkgnd,
			1, fileDate, cmpfield);

		retA = saveseqadd(seqhandle,
			parmz,
			abort, pathname,
			from, bkgnd,
			fileDate, cmpfield);

		// done runs after add whatever value add returned, so the writer is closed even after a
		// failed add.
		retD = saveseqdone(seqhandle,
			parmz,
			abort, pathname,
			fileDate);

		// The smaller of the two results wins; for example, a retA of -3 and a retD of 0 give -3.
		ret = java.lang.Math.min(retA, retD);
		return (ret);
	}

	@Override
	public Object saveseqinit(ImageFormatParms parmz,
			Jpxabortfunc abort, String pathname,
			Jpximage from, Jpximage3 seqfrom,
			Jpximage bkgnd, int seqlen, long[] fileDate,
			Jpximfileinfo cmpfield) throws JpxerrnoException {
		ImageBmpParms iparmz = (ImageBmpParms) parmz;

		// Fills cmpfield.avi_creationdate before the writer opens, when the date settings call for
		// it.
		applyImageTimeStamp(cmpfield, iparmz, fileDate);

		Jpxipl.pxio8_setiobufsize(iparmz.bufiodefault == 1 ? 0 : MathX.ilog2a(iparmz.bufiosize));
		long[] handle = new long[1];
		// A bmp_aviVersion of 1000 opens the writer with pxio8_aviwriteseqinit; any other value
		// uses pxio8_aviodmlwriteseqinit. Either way, handle is the one-element array that add and
		// done use later.
		if (cmpfield.bmp_aviVersion == 1000) {
			Jpxipl.pxio8_aviwriteseqinit(abort,
				handle, pathname, from,
				cmpfield.bmp_palette != 0 ? bkgnd : null,
				cmpfield.bmp_biBitCount, cmpfield, seqlen);
		} else {
			Jpxipl.pxio8_aviodmlwriteseqinit(abort,
				handle, pathname, from,
				cmpfield.bmp_palette != 0 ? bkgnd : null,
				cmpfield.bmp_biBitCount, cmpfield, seqlen);
		}
		// The handle carries this instance, the native handle and fileDate; saveseqadd and
		// saveseqdone throw IllegalArgumentException when the first element is a different object.
		Object[] seqhandle = new Object[] { this, handle, fileDate };
		return (seqhandle);
	}

	@Override
	public int saveseqadd(Object seqhandle0, 
			ImageFormatParms parmz,
			Jpxabortfunc abort, String pathname,
			Jpximage from, Jpximage bkgnd,
			long[] fileDate, Jpximfileinfo cmpfield)
			throws JpxerrnoException {
		Object[] seqhandle = (Object []) seqhandle0;

		if (seqhandle[0] != this) {
			throw (new IllegalArgumentException());
		}
		long[] handle = (long[]) seqhandle[1];

		applyImageTimeStamp(cmpfield, 
			(ImageBmpParms) parmz, fileDate);

		int ret = Jpxipl.pxio8_aviwriteseqadd(abort,
			handle, pathname, from,
			cmpfield.bmp_palette != 0 ? bkgnd : null,
			cmpfield.bmp_biBitCount, cmpfield);

		// When init got a null fileDate, keeps the first non-null one seen here for saveseqdone.
		if (seqhandle[2] == null) {
			seqhandle[2] = fileDate;
		}

		return (ret);
	}

	@Override
	public int saveseqdone(Object seqhandle0,
			ImageFormatParms parmz,
			Jpxabortfunc abort, String pathname,
			long[] fileDate)
			throws JpxerrnoException {
		Object[] seqhandle = (Object[]) seqhandle0;
		if (seqhandle[0] != this) {
			throw (new IllegalArgumentException());
		}
		long[] handle = (long[]) seqhandle[1];
		ImageBmpParms iparmz = (ImageBmpParms) parmz;
		// The close is given null rather than the caller's abort function.
		int ret = Jpxipl.pxio8_aviwriteseqdone(null,
			handle, pathname);
		// Only a fileDate setting of 115 stamps the file; a null fileDate argument falls back to
		// the date remembered in the handle.
		if (iparmz.fileDate == 115) {
			if (fileDate == null) {
				fileDate = (long[]) seqhandle[2];
			}
			savestamp(pathname, fileDate);
		}
		// After closing, any later add or done on this handle passes 0 to the native calls.
		handle[0] = 0;
		return (ret);
	}

	@Override
	public String pximage3_seqname() {
		return ("pximage3_aviseq");
	}

	@Override
	public String pxio8_saveseqname() {
		return ("pxio8_aviwriteseq");
	}

	@Override
	public String savelabel(ImageFormatParms parmz) {
		if (parmz == null) {
			return ("AVI");
		}
		ImageBmpParms iparmz = (ImageBmpParms) parmz;
		// With no parms the label is just AVI. Otherwise it reads AVI/MJPG when avicodec equals
		// the four-character code built by IntX.CCCC, and AVI/DIB for any other codec.
		return (iparmz.avicodec == IntX.CCCC(71, 80, 74, 77)
				? "AVI/MJPG" : "AVI/DIB");
	}

	@Override
	public String savesuffix(ImageFormatParms parmz) {
		return (".avi");
	}

	/*
	 * Load/SaveParm Interface.
	 */
	@Override
	public DateFormat enumDateFormats2(ImageFormatParms parmz,
			int style) {
		return (enumDateFormats(style));
	}

	@Override
	public String enumFileinfoTimeStamps(int dateSource,
			Jpximfileinfo fileinfo, int style) {
		// Only dateSource 0 gets an answer, the creation date read from the AVI; other sources, or
		// a missing date, give null.
		if (dateSource == 0) {
			if (fileinfo.avi_creationdate != null) {
				return (fileinfo.avi_creationdate);
			}
		}
		return (null);
	}

	/*
	 * Helper
	 */
	@Override
	public double extractFrameRate(Jpximfileinfo fileinfo) {
		// A zero bmp_framesecs yields 0.0 instead of a division by zero. Otherwise the rate is the
		// frame count over bmp_framesecs, e.g. 300 frames over 10 gives 30.0.
		if (fileinfo.bmp_framesecs == 0) {
			return (0.0);
		}
		return (fileinfo.bmp_framecnt / (double) fileinfo.bmp_framesecs);
	}

	@Override
	public void applyImageTimeStamp3(Jpximfileinfo fileinfo,
			ImageFormatParms parmz, long[] fileDate) {
		// Null parms means there are no date settings, so fileinfo is left unchanged.
		if (parmz == null) {
			return;
		}
		ImageBmpParms iparmz = (ImageBmpParms) parmz;
		applyImageTimeStamp(fileinfo, iparmz, fileDate);
	}

	static void applyImageTimeStamp(Jpximfileinfo fileinfo,
			ImageBmpParms iparmz, long[] fileDate) {
		DateFormat df;
		long now;

		// The stamp is written only when dateStyle is nonzero, dateSource is 100, a dateFormat is
		// set and fileDate's first element is nonzero. In every other case avi_creationdate keeps
		// its old value.
		if (iparmz.dateStyle == 0) {
			return;
		}
		if (iparmz.dateSource != 100) {
			return;
		}
		df = iparmz.dateFormat;
		now = fileDate == null ? 0 : fileDate[0];
		if (df == null || now == 0) {
			return;
		}
		// A SimpleDateFormatX also receives fileDate[1] along with the time in fileDate[0]; a
		// plain DateFormat formats fileDate[0] alone.
		if (df instanceof SimpleDateFormatX) {
			SimpleDateFormatX sdfx = (SimpleDateFormatX) df;
			fileinfo.avi_creationdate 
				= sdfx.format(now, fileDate[1]);
		} else {
			fileinfo.avi_creationdate
				= df.format(new Long(now)); 
		}
	}

	/*
	 * Static Interface.
	 */
	public static SimpleDateFormatX enumDateFormats(int style) {
		// All patterns use the US locale. Style 0 adds the .UUU second pattern to style 1's
		// pattern, style 2 drops the milliseconds, and style 3 keeps only the date. Any other
		// style returns null.
		switch(style) {
		case 0:
			return (new SimpleDateFormatX(
				"yyyy-MM-dd HH-mm-ss.SSS",
				".UUU",
				Locale.US));

		case 1:
			return (new SimpleDateFormatX(
				"yyyy-MM-dd HH-mm-ss.SSS",
				"",
				Locale.US));

		case 2:
			return (new SimpleDateFormatX(
				"yyyy-MM-dd HH-mm-ss",
				"",
				Locale.US));

		case 3:
			return (new SimpleDateFormatX(
				"yyyy-MM-dd",
				"",
				Locale.US));

		default:
			return (null);
		}
	}
}
