/**
 * Declares only static native methods, so each body lives in a native library that must already be
 * loaded, or a call throws UnsatisfiedLinkError. Most take a Jpxabortfunc first and Jpximage or
 * parameter-block arguments, return an int, and declare JpxerrnoException. Parameter blocks such
 * as Jpxip8plot2d and Jpxip8stats0 are passed by reference, and arrays or mutable holders give the
 * native side places to write results.
 */
class Jpxipl2 {
	public static native int
	pxip8_patexp(Jpxabortfunc fp, Jpximage zparmstruct, String exprstr)
		throws JpxerrnoException;
	public static native int
	pxip8_convexp(Jpxabortfunc fp, Jpximage zparmstruct, String exprstr)
		throws JpxerrnoException;
	public static native int
	pxip8_pairexp(Jpxabortfunc fp, Jpximage zpstruct1, Jpximage zpstruct2, Jpximage zpstruct, String exprstr)
		throws JpxerrnoException;
	public static native int
	pxip8_plot3d(Jpxabortfunc fp, Jpximage zparmstruct, Jpximage zparmparam, Jpxip8plot3d p8plot3d)
		throws JpxerrnoException;
	public static native int
	pxip8_plot2d(Jpxabortfunc fp, Jpximage zparmstruct, Jpximage zparmparam, Jpxip8plot2d p8plot2d)
		throws JpxerrnoException;
	public static native int
	pxip8_plot2d0(Jpxabortfunc fp, Jpximage zparmstruct, Jpximage zparmparam, Jpxip8plot2d p8plot2d)
		throws JpxerrnoException;
	public static native int
	pxip8_plot2d2(Jpxabortfunc fp, Jpximage zparmstruct, Jpximage zparmparam, Jpxip8plot2d p8plot2d)
		throws JpxerrnoException;
	/**
	 * Unlike the plot calls above, this takes no abort callback; abscissa coordinates come as an
	 * int array and ordinates as a double array.
	 */
	public static native int
	pxip8_plot2d3(Jpximage zparmstruct, Jpxip8plot2d p8plot2d, Jpxy offset, int[] abs_coords, double[] ord_coords)
		throws JpxerrnoException;
	/**
	 * out_coord and out_offset are objects the caller allocates; the native side can change their
	 * contents but cannot hand back new objects in their place.
	 */
	public static native int
	pxip8_plot2d4(Jpximage zparmstruct, Jpxip8plot2d plotparam, int bin, RefFlintVar out_coord, Jpxy out_offset)
		throws JpxerrnoException;
	public static native int
	pxip8_lutexp(Jpxabortfunc fp, Jpximage zpstruct1, Jpximage zpstruct2, String exprstr)
		throws JpxerrnoException;
	public static native int
	pxip8_luttype(Jpxabortfunc fp, Jpximage dst)
		throws JpxerrnoException;
	/**
	 * errstr_out is an array so the callee can store a String into an element that the caller then
	 * reads, since a Java method cannot reassign the caller's own variable.
	 */
	public static native int
	algexpfton(String expr, RefFlintVar result_out, String[] errstr_out, RefFlintVar[] parr, int iarr)
		throws JpxerrnoException;
	public static native String
	algexpevalnamelist(String expr, boolean isdoll)
		throws JpxerrnoException;
	public static native int
	algexpeval(String expr, RefFlintsVar result_out, String[] errstr_out, RefFlintsVar[] parr, boolean vecflag, boolean isdoll)
		throws JpxerrnoException;
	/**
	 * Same shape as algexpeval, except that variable values are supplied through a
	 * JalgexpextVarvaluefunc callback in place of the parr array.
	 */
	public static native int
	algexpeval2(String expr, RefFlintsVar result_out, String[] errstr_out, JalgexpextVarvaluefunc fp, boolean vecflag, boolean isdoll)
		throws JpxerrnoException;
	/**
	 * The calib group declares no checked exception; the expression and bin variants each take a
	 * long[] state argument, and that array is what ties the three calls of each variant together.
	 */
	public static native int
	pxip_calibexpzi(String expstr, long[] expstateh)
		;
	public static native void
	pxip_calibexpzidone(long[] expstateh)
		;
	public static native double
	pxip_calibexpzimap(long[] expstateh, Jpxyd coord, double ival)
		;
	public static native int
	pxip_calibbinzi(int nbins, long binary, long[] binstateh)
		;
	public static native void
	pxip_calibbinzidone(long[] binstateh)
		;
	public static native double
	pxip_calibbinzimap(long[] binstateh, Jpxyd coord, double ival)
		;
	public static native int
	pxip8_rosintegrate(Jpxabortfunc fp, Jpximage src, Jpximage dst, Jpximage lut, Jpximage iplane, Jpximage qplane, int nrows, int periodus, int dty)
		throws JpxerrnoException;
	public static native int
	pxip8_rosscale(Jpxabortfunc fp, Jpximage src, Jpximage dst, int mode, double scalefactor)
		throws JpxerrnoException;
	public static native int
	pxip8_stats0(Jpxabortfunc fp, Jpximage zparmparam, Jpxip8stats0 p8stats0, int recalc, double snrmin, int setrange, long range)
		throws JpxerrnoException;
	/**
	 * Takes separate input and output Jpxip8stats0 blocks and, unlike pxip8_stats0, no abort
	 * callback or image.
	 */
	public static native int
	pxip8_stats1(Jpxip8stats0 p8stats0_in, Jpxip8stats0 p8stats0_out, int mode, double param)
		throws JpxerrnoException;
	public static native int
	pxip8_stats3(Jpxabortfunc fp, Jpximage zparmparam, Jpximage zplymask, Jpxip8stats0 p8stats0, int recalc, double snrmin, int setrange, long range, int psmode)
		throws JpxerrnoException;
	public static native int
	pxio8_crc16(Jpxabortfunc fp, String filename)
		throws JpxerrnoException;
	public static native int
	pxio8_crc32(Jpxabortfunc fp, String filename)
		throws JpxerrnoException;
	public static native int
	pxip8_geotranexp(Jpxabortfunc fp, Jpximage src, Jpximage dst, String wexpr, String zexpr, int options)
		throws JpxerrnoException;
	public static native int
	pxip8_tapexp(Jpxabortfunc fp, Jpximage destc, Jpximage srcc, String tapstr, String ompstr)
		throws JpxerrnoException;
	public static native int
	pxip8t_tapexp(int numc, Jpxabortfunc fp, Jpximage[] dest, Jpximage[] src, String tapstr, String ompstr)
		throws JpxerrnoException;
}
