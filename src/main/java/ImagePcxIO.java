/**
 * Writes an image as PCX. It sets the I/O buffer size to 0 for the default or to MathX.ilog2a of
 * the chosen size, and passes the palette image only when bmp_palette is nonzero. A fileDate
 * setting of 115 restamps the file afterwards, and the write call's result is returned.
 */
class ImagePcxIO extends ImageFormatIO implements Cloneable {
	public int save(ImageFormatParms fmtParms, final Jpxabortfunc abortFun, final Jpximage imageSource, final Jpximage paletteSource, final String fileName, long fileDate[], Jpximfileinfo fileInfo) throws JpxerrnoException {
		final ImagePcxParms parms = (ImagePcxParms)fmtParms;
		Jpxipl.pxio8_setiobufsize(parms.bufiodefault == 1 ? 0 : MathX.ilog2a(parms.bufiosize));

		final int msg = Jpxipl.pxio8_pcxwrite(abortFun, imageSource, (fileInfo.bmp_palette != 0) ? paletteSource : null, fileName, fileInfo.bmp_biBitCount, 0);
		if (parms.fileDate == 115) {	// fix date
			savestamp(fileName, fileDate);
		}
		return msg;
	}
	public String pxio8_savename() { return "pxio8_pcxwrite"; } 
	public String savelabel(ImageFormatParms parms) { return "PCX"; }
	public String savesuffix(ImageFormatParms parms) { return ".pcx"; }
}
