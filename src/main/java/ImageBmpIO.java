/*
 * Handles the BMP format by forwarding each generic format operation to the matching BMP routine
 * in Jpxipl or Jpximage3 and naming those routines, the file suffix and the label. save and load
 * first read buffer settings from ImageBmpParms and set the global Jpxipl I/O buffer size, then
 * call the BMP writer or reader. save also stamps the file's date when the parameters ask for it.
 */
import java.text.DateFormat;

class ImageBmpIO extends ImageFormatIO implements Cloneable
{
	ImageBmpIO()
	{
	}

	/**
	 * BMP offers no date formats or time stamps here, so callers get null.
	 */
	public DateFormat enumDateFormats2(ImageFormatParms parms, int callnest) {
		return null;
	}

	/**
	 * No time stamps are listed for any index.
	 */
	public String enumFileinfoTimeStamps(int idx, Jpximfileinfo info, int tag) {
		return null;
	}

	public String pximage3_bufseqname()
	{
		return "pximage3_bufbmpseq";
	}

	/**
	 * Buffered sequence loading is delegated to the image set's BMP sequence routine.
	 */
	public int pximage3_bufseqinit(long[] outNextDeadLine, Jpximage3 pximage3, Jpximage destip, Jpximage lookup, String filename, int filenamesiz, int stampTop, int tester)
		throws JpxerrnoException
	{
		return pximage3.pximage3_bufbmpseq(outNextDeadLine, destip, lookup, filename, filenamesiz, stampTop, tester);
	}

	public int pximage3_bufseqdone(long[] deadline, Jpximage3 pximage3)
		throws JpxerrnoException
	{
		return pximage3.pximage3_bufbmpseqdone(deadline);
	}

	public int pximage3_buflutinit(Jpximage3 destip3, Jpximage3 lutip3, Jpximage bufip)
		throws JpxerrnoException
	{
		return destip3.pximage3_bufbmplutseq(lutip3, bufip);
	}

	public String pxio8_savename()
	{
		return "pxio8_bmpwrite";
	}

	public String savesuffix(ImageFormatParms ffparms)
	{
		return ".bmp";
	}

	public String savelabel(ImageFormatParms ffparms)
	{
		return "BMP";
	}

	public int write(Jpxabortfunc abortfunc, Jpximage destip, Jpximage lutip, String filename, int endFrame, int deadline, Jpximfileinfo fileinfo)
		throws JpxerrnoException
	{
		return Jpxipl.pxio8_bmpwrite(abortfunc, destip, lutip, filename, deadline, fileinfo);
	}

	public int save(ImageFormatParms ffparms, Jpxabortfunc abortfunc, Jpximage destip, Jpximage lutip, String filename, long[] deadline, Jpximfileinfo fileinfo)
		throws JpxerrnoException
	{
		ImageBmpParms parms = (ImageBmpParms)ffparms;
		int oioiodefault = parms.bufiodefault;
		int oioiosize = parms.bufiosize;
		// A bufiodefault of 1 selects size code 0; any other value uses MathX.ilog2a of bufiosize.
		int iiodefault = oioiodefault == 1 ? 0 : MathX.ilog2a(oioiosize);
		// The buffer size is a global setting, so it is set again before every write.
		Jpxipl.pxio8_setiobufsize(iiodefault);
		// The palette image is passed only when the file info asks for a palette; the bit count
		// also comes from the file info.
		int r =  Jpxipl.pxio8_bmpwrite(abortfunc, destip, fileinfo.bmp_palette != 0? lutip : null, filename, fileinfo.bmp_biBitCount, fileinfo);
		// Only a fileDate of 's' stamps the written file, using the deadline.
		if (parms.fileDate == 's') savestamp(filename, deadline);
		return r;
	}

	public int read(Jpxabortfunc abortfunc, Jpximage destip, Jpximage lutip, String filename, int deadline, int tempLoadData)
		throws JpxerrnoException
	{
		// The deadline is not used; tempLoadData goes through as the reader's last argument.
		return Jpxipl.pxio8_bmpread(abortfunc, destip, lutip, filename, null, tempLoadData);
	}

	public int load(ImageFormatParms ffparms, Jpxabortfunc abortfunc, Jpximage destip, Jpximage lutip, String filename)
		throws JpxerrnoException
	{
		ImageBmpParms parms = (ImageBmpParms)ffparms;
		int tempLoadData = parms.tempLoadData;
		int oioiodefault	= parms.bufiodefault;
		int oioiosize		= parms.bufiosize;
		int iiodefault		= oioiodefault == 1 ? 0 : MathX.ilog2a(oioiosize);
		Jpxipl.pxio8_setiobufsize(iiodefault);

		int resizemode = parms.loadresizemode;
		// The palette image is passed only when tempLoadData is nonzero, and the resize mode is
		// combined with flag 0x100.
		return Jpxipl.pxio8_bmpread(abortfunc, destip,tempLoadData != 0 ? lutip : null, filename, null, resizemode | 0x100);
	}
}
