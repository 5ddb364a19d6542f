/*
 * stubs/jpxipl_tiff.c -- part of the stand-in for the native library jpxipl (the image processing
 * library): the TIFF (and BigTIFF) file reads, writes and file information, through libtiff.
 *
 * As the callers use them: a read's mode holds the resize in its low byte ('b' bilinear, any
 * other nearest neighbour) where the file's image (or the part of it in the window given) and
 * the image's window differ in size, and 0x100 for palette data as the palette's colors (else
 * the indices); a palette image (a LUT: a line of entries) given beside gets the file's palette.
 * The file's image (real samples of 0 to 1) goes into the image, and the image's lines into the
 * file, through pxraster_put and pxraster_line (stubs/jpxipl_files.c). A write's bits are the
 * file's bits a sample (0: the image's), below 0 for the image's values kept as they are where
 * the file has more bits ("prefix 0 bits"), else shifted to the file's most significant bits;
 * an image of real pixies is written as it is, in real samples; a palette image given beside a
 * one-pixie image is written as the file's palette, its values scaled to the palette's 16 bits.
 */
#include "jpxipl_files.h"
#include <math.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>
#include <tiffio.h>

/* A directory (subfile) of a TIFF file, as its tags tell. */
typedef struct {
	uint32_t w, h;
	uint16_t spp, bps, sf, photo, planar, comp;
	uint16_t *map[3];	/* palette */
} Tifdir;

static void tifquiet(void)
{
	TIFFSetErrorHandler(NULL);
	TIFFSetWarningHandler(NULL);
}

/* Opens path for reading at directory index: PXERNOFILE for no such file, PXERFILEFORM for no
 * TIFF file, PXERNODATA for no such directory. */
static int tifopen(const char *path, int index, TIFF **t)
{
	FILE *f = fopen(path, "rb");
	*t = NULL;
	if (f == NULL)
		return PXERNOFILE;
	fclose(f);
	tifquiet();
	if ((*t = TIFFOpen(path, "r")) == NULL)
		return PXERFILEFORM;
	if (index < 0 || index >= (int)TIFFNumberOfDirectories(*t))
		return PXERNODATA;
	return TIFFSetDirectory(*t, index) ? 0 : PXERFILEFORM;
}

/* The tags of the current directory into d; PXERFILEFORM where they make no image. */
static int tifdir(TIFF *t, Tifdir *d)
{
	memset(d, 0, sizeof *d);
	if (!TIFFGetField(t, TIFFTAG_IMAGEWIDTH, &d->w) || !TIFFGetField(t, TIFFTAG_IMAGELENGTH, &d->h)
		|| d->w == 0 || d->h == 0)
		return PXERFILEFORM;
	TIFFGetFieldDefaulted(t, TIFFTAG_SAMPLESPERPIXEL, &d->spp);
	TIFFGetFieldDefaulted(t, TIFFTAG_BITSPERSAMPLE, &d->bps);
	TIFFGetFieldDefaulted(t, TIFFTAG_SAMPLEFORMAT, &d->sf);
	TIFFGetFieldDefaulted(t, TIFFTAG_PLANARCONFIG, &d->planar);
	TIFFGetFieldDefaulted(t, TIFFTAG_COMPRESSION, &d->comp);
	if (!TIFFGetField(t, TIFFTAG_PHOTOMETRIC, &d->photo))
		d->photo = d->spp >= 3 ? PHOTOMETRIC_RGB : PHOTOMETRIC_MINISBLACK;
	if (d->photo == PHOTOMETRIC_YCBCR && d->comp == COMPRESSION_JPEG) {
		TIFFSetField(t, TIFFTAG_JPEGCOLORMODE, JPEGCOLORMODE_RGB);
		d->photo = PHOTOMETRIC_RGB;
	}
	if (d->photo == PHOTOMETRIC_PALETTE
		&& (d->spp != 1 || d->bps > 16 || !TIFFGetField(t, TIFFTAG_COLORMAP, &d->map[0], &d->map[1], &d->map[2])))
		return PXERFILEFORM;
	return 0;
}

/* The image data of a directory: pixies, pixie type, hint. */
static void tiftype(const Tifdir *d, int *pixies, int *type, int *hint)
{
	*pixies = d->photo == PHOTOMETRIC_PALETTE ? 1 : d->spp;
	if (d->sf == SAMPLEFORMAT_IEEEFP)
		*type = d->bps == 64 ? PXDATDOUBLE : PXDATFLOAT;
	else
		*type = d->bps <= 8 ? PXDATUCHAR : d->bps <= 16 ? PXDATUSHORT : PXDATUINT;
	if (d->photo == PHOTOMETRIC_RGB)
		*hint = d->spp == 3 ? PXHINTRGB : d->spp == 4 ? PXHINTRGBX : 0;
	else
		*hint = *pixies == 1 ? PXHINTGREY : 0;
}

/* Sample i of a line of samples of bits bits (format sf) in buf, as libtiff gives it. */
static double getsample(const unsigned char *buf, size_t i, int bits, int sf)
{
	uint32_t v = 0;
	size_t bit;
	int k;
	switch (bits) {
	case 8:
		return buf[i];
	case 16:
		return ((const uint16_t *)buf)[i];
	case 32:
		return sf == SAMPLEFORMAT_IEEEFP ? ((const float *)buf)[i] : ((const uint32_t *)buf)[i];
	case 64:
		return ((const double *)buf)[i];
	}
	for (bit = i * bits, k = 0; k < bits; k++, bit++)
		v = v << 1 | ((buf[bit >> 3] >> (7 - (bit & 7))) & 1);
	return v;
}

/* The directory's image into r (its values malloc'ed, in ctx): palette data as colors where
 * colors is set. */
static int tifraster(TIFF *t, const Tifdir *d, int colors, Pxraster *r)
{
	int pal = d->photo == PHOTOMETRIC_PALETTE, n = pal && colors ? 3 : d->spp;
	int planes = d->planar == PLANARCONFIG_SEPARATE ? d->spp : 1, per = d->spp / planes, e = 0;
	double max = ldexp(1, d->bps) - 1, *vals;
	unsigned char *buf;
	if (TIFFIsTiled(t) || (d->sf != SAMPLEFORMAT_UINT && d->sf != SAMPLEFORMAT_VOID && d->sf != SAMPLEFORMAT_IEEEFP)
		|| (d->sf == SAMPLEFORMAT_IEEEFP ? d->bps != 32 && d->bps != 64 : d->bps > 16 && d->bps != 32)
		|| (d->photo != PHOTOMETRIC_MINISBLACK && d->photo != PHOTOMETRIC_MINISWHITE
			&& d->photo != PHOTOMETRIC_RGB && !pal))
		return PXERNOPTION;
	if ((vals = malloc((size_t)d->w * d->h * n * sizeof(double))) == NULL)
		return PXERMALLOC;
	*r = (Pxraster){ d->w, d->h, n, d->sf == SAMPLEFORMAT_IEEEFP ? 1 : pal && colors ? 65535 : max,
		pxraster_value, vals };
	if ((buf = _TIFFmalloc(TIFFScanlineSize(t))) == NULL)
		return PXERMALLOC;
	for (int s = 0; e == 0 && s < planes; s++)
		for (uint32_t y = 0; e == 0 && y < d->h; y++) {
			if (TIFFReadScanline(t, buf, y, s) < 0) {
				e = PXERFILEFORM;
				break;
			}
			for (uint32_t x = 0; x < d->w; x++)
				for (int k = 0; k < per; k++) {
					double v = getsample(buf, (size_t)x * per + k, d->bps, d->sf), *o;
					o = vals + ((size_t)y * d->w + x) * n + s + k;
					if (pal && colors)
						for (int c = 0; c < 3; c++)
							o[c] = d->map[c][(int)v];
					else
						*o = d->photo == PHOTOMETRIC_MINISWHITE ? max - v : v;
				}
		}
	_TIFFfree(buf);
	return e;
}

/* The directory's palette into pal (a line of entries), where pal is given and there is one. */
static int tifpalette(JNIEnv *env, const Tifdir *d, jobject pal)
{
	Pximg q;
	Pxraster r;
	double *v;
	int e, x;
	if (pal == NULL || d->photo != PHOTOMETRIC_PALETTE)
		return 0;
	if ((e = pximg_open(env, pal, &q)) < 0)
		return e;
	if ((v = calloc((size_t)q.width * 3, sizeof(double))) == NULL)
		e = PXERMALLOC;
	for (x = 0; e == 0 && x < q.width && x < 1 << d->bps; x++)
		for (int c = 0; c < 3; c++)
			v[3 * x + c] = d->map[c][x];
	r = (Pxraster){ q.width, 1, 3, 65535, pxraster_value, v };
	if (e == 0)
		e = pxraster_put(&q, 0, &r, NULL, 0);
	free(v);
	pximg_close(&q);
	return e;
}

/* pxio8_tifread and pxio8_tifreadseq: subfiles subfile, subfile + 1, ... into the image's planes,
 * as many as the image has and the file holds. FileImageObj puts a number of its own above the
 * subfile's low 16 bits for its demo images; the subfile is read from the low 16 bits. */
static jint tifread(JNIEnv *env, const char *func, jobject img, jobject pal, jstring name, int subfile,
	jobject wind, int mode)
{
	char path[4096];
	TIFF *t = NULL;
	Tifdir d;
	Pximg p;
	Pxraster r = { 0 };
	int e = pxpath(env, name, path, sizeof path), z;
	memset(&p, 0, sizeof p);
	subfile &= 0xFFFF;
	if (e == 0)
		e = pximg_open(env, img, &p);
	if (e == 0)
		e = tifopen(path, subfile, &t);
	for (z = 0; e == 0 && z < p.depth && subfile + z < (int)TIFFNumberOfDirectories(t); z++) {
		if (!TIFFSetDirectory(t, subfile + z))
			e = PXERFILEFORM;
		if (e == 0)
			e = tifdir(t, &d);
		if (e == 0)
			e = tifraster(t, &d, (mode & 0x100) != 0, &r);
		if (e == 0 && z == 0)
			e = tifpalette(env, &d, pal);
		if (e == 0)
			e = pxraster_put(&p, z, &r, wind, mode);
		free((void *)r.ctx);
		r.ctx = NULL;
	}
	if (t != NULL)
		TIFFClose(t);
	pximg_close(&p);
	return pxthrow(env, e, func);
}

/* Jpxipl: public static native int pxio8_tifread(Jpxabortfunc, Jpximage, Jpximage, java.lang.String, int, Jpxywindow, int) throws JpxerrnoException:
 * (abort, image, palette, file name, subfile, window of the file, mode) */
JNIEXPORT jint JNICALL Java_Jpxipl_pxio8_1tifread(JNIEnv *env, jclass cls, jobject abort, jobject img, jobject pal, jstring name, jint subfile, jobject wind, jint mode)
{
	return tifread(env, "pxio8_tifread", img, pal, name, subfile, wind, mode);
}

/* Jpxipl: public static native int pxio8_tifreadseq(Jpxabortfunc, Jpximage3, Jpximage, java.lang.String, int, Jpxywindow, int) throws JpxerrnoException:
 * (abort, sequence, palette, file name, first subfile, window of the file, mode) */
JNIEXPORT jint JNICALL Java_Jpxipl_pxio8_1tifreadseq(JNIEnv *env, jclass cls, jobject abort, jobject seq, jobject pal, jstring name, jint subfile, jobject wind, jint mode)
{
	return tifread(env, "pxio8_tifreadseq", seq, pal, name, subfile, wind, mode);
}

/* A String field of info as the tag, where set. */
static void tifstring(JNIEnv *env, TIFF *t, jobject info, const char *field, uint32_t tag)
{
	jstring s = pxgetobj(env, info, field, "Ljava/lang/String;");
	const char *c;
	if (s == NULL || (c = (*env)->GetStringUTFChars(env, s, NULL)) == NULL)
		return;
	TIFFSetField(t, tag, c);
	(*env)->ReleaseStringUTFChars(env, s, c);
}

/* The rational of info's int[2] field, 0 where unset. */
static double tifratio(JNIEnv *env, jobject info, const char *field)
{
	jintArray a = pxgetobj(env, info, field, "[I");
	jint v[2] = { 0, 0 };
	if (a != NULL && (*env)->GetArrayLength(env, a) >= 2)
		(*env)->GetIntArrayRegion(env, a, 0, 2, v);
	return v[1] != 0 ? (double)v[0] / v[1] : 0;
}

/*
 * Plane z of the image as a new directory of t: bits as pxio8_tifwrite's, the palette from pal
 * (its values of palbits bits, 0: its own), tags from info (a Jpximfileinfo, or null).
 */
static int tifwritedir(JNIEnv *env, TIFF *t, Pximg *p, int z, jobject pal, int bits, int palbits, jobject info)
{
	int real = p->pixietype >= PXDATFLOAT, b = bits < 0 ? -bits : bits, e = 0;
	int comp = pxgetint(env, info, "tiff_compression"), strip = pxgetint(env, info, "tiff_maxstripsize");
	int unit = pxgetint(env, info, "tiff_resolutionunit"), palette, spp = p->pixies;
	double xres = tifratio(env, info, "tiff_xresolution"), yres = tifratio(env, info, "tiff_yresolution");
	double *vals, *line;
	unsigned char *buf;
	uint32_t rows;
	if (b == 0)
		b = p->bitsused;
	if (real)
		b = p->pixietype == PXDATDOUBLE ? 64 : 32;
	else if (b > 16)
		b = 32;
	palette = pal != NULL && p->pixies == 1 && !real && b <= 16;
	if (comp == 0)
		comp = COMPRESSION_NONE;
	if (!TIFFIsCODECConfigured(comp == 517 ? COMPRESSION_LZW : comp) || spp > 32)
		return PXERNOPTION;
	TIFFSetField(t, TIFFTAG_COMPRESSION, comp == 517 ? COMPRESSION_LZW : comp);
	if (comp == 517)	/* LZW with the horizontal predictor */
		TIFFSetField(t, TIFFTAG_PREDICTOR, PREDICTOR_HORIZONTAL);
	TIFFSetField(t, TIFFTAG_IMAGEWIDTH, p->width);
	TIFFSetField(t, TIFFTAG_IMAGELENGTH, p->height);
	TIFFSetField(t, TIFFTAG_SAMPLESPERPIXEL, spp);
	TIFFSetField(t, TIFFTAG_BITSPERSAMPLE, b);
	TIFFSetField(t, TIFFTAG_SAMPLEFORMAT, real ? SAMPLEFORMAT_IEEEFP : SAMPLEFORMAT_UINT);
	TIFFSetField(t, TIFFTAG_PLANARCONFIG, PLANARCONFIG_CONTIG);
	TIFFSetField(t, TIFFTAG_PHOTOMETRIC, palette ? PHOTOMETRIC_PALETTE
		: spp >= 3 ? PHOTOMETRIC_RGB : PHOTOMETRIC_MINISBLACK);
	if (spp != 1 && spp != 3) {
		uint16_t extra[32] = { 0 };	/* EXTRASAMPLE_UNSPECIFIED */
		TIFFSetField(t, TIFFTAG_EXTRASAMPLES, spp - (spp >= 3 ? 3 : 1), extra);
	}
	if (unit != 0 && xres > 0 && yres > 0) {
		TIFFSetField(t, TIFFTAG_RESOLUTIONUNIT, unit);
		TIFFSetField(t, TIFFTAG_XRESOLUTION, xres);
		TIFFSetField(t, TIFFTAG_YRESOLUTION, yres);
	}
	tifstring(env, t, info, "tiff_datetime", TIFFTAG_DATETIME);
	tifstring(env, t, info, "tiff_software", TIFFTAG_SOFTWARE);
	tifstring(env, t, info, "tiff_description", TIFFTAG_IMAGEDESCRIPTION);
	tifstring(env, t, info, "tiff_copyright", TIFFTAG_COPYRIGHT);
	rows = strip > 0 ? strip / TIFFScanlineSize(t) : TIFFDefaultStripSize(t, 0);
	TIFFSetField(t, TIFFTAG_ROWSPERSTRIP, rows > 0 ? rows : 1);
	if (palette) {
		Pximg q;
		uint16_t *map = calloc((size_t)3 << b, sizeof(uint16_t));
		double *line = NULL;
		e = pximg_open(env, pal, &q);
		if (e == 0 && (map == NULL || (line = malloc((size_t)q.width * q.pixies * sizeof(double))) == NULL))
			e = PXERMALLOC;
		if (e == 0)
			e = pximg_get(&q, 0, 0, line);
		for (int x = 0; e == 0 && x < q.width && x < 1 << b; x++)
			for (int c = 0; c < 3; c++) {
				double v = rint(line[(size_t)x * q.pixies + (q.pixies >= 3 ? c : 0)] * 65535
					/ (ldexp(1, palbits > 0 ? palbits : q.bitsused) - 1));
				map[(c << b) + x] = v < 0 ? 0 : v > 65535 ? 65535 : (uint16_t)v;
			}
		if (e == 0)
			TIFFSetField(t, TIFFTAG_COLORMAP, map, map + ((size_t)1 << b), map + ((size_t)2 << b));
		pximg_close(&q);
		free(line);
		free(map);
		if (e < 0)
			return e;
	}
	vals = malloc((size_t)p->width * spp * sizeof(double));
	line = malloc((size_t)p->width * spp * sizeof(double));
	buf = calloc(TIFFScanlineSize(t) + 8, 1);
	if (vals == NULL || line == NULL || buf == NULL)
		e = PXERMALLOC;
	for (int y = 0; e == 0 && y < p->height; y++) {
		if ((e = pxraster_line(p, y, z, line, spp, real ? 0 : bits < 0 ? -b : b, vals)) < 0)
			break;
		memset(buf, 0, TIFFScanlineSize(t));
		for (size_t i = 0; i < (size_t)p->width * spp; i++) {
			double v = vals[i];
			switch (b) {
			case 8: buf[i] = (unsigned char)v; break;
			case 16: ((uint16_t *)buf)[i] = (uint16_t)v; break;
			case 32: if (real) ((float *)buf)[i] = (float)v; else ((uint32_t *)buf)[i] = (uint32_t)v; break;
			case 64: ((double *)buf)[i] = v; break;
			default:
				for (int k = 0; k < b; k++) {
					size_t bit = i * b + k;
					buf[bit >> 3] |= (((uint32_t)v >> (b - 1 - k)) & 1) << (7 - (bit & 7));
				}
			}
		}
		if (TIFFWriteScanline(t, buf, y, 0) < 0)
			e = PXERDOSIO;
	}
	free(vals);
	free(line);
	free(buf);
	if (e == 0 && !TIFFWriteDirectory(t))
		e = PXERDOSIO;
	return e;
}

/* Opens path for writing: BigTIFF where info's tiff_version is 43. */
static int tifcreate(JNIEnv *env, jstring name, jobject info, TIFF **t)
{
	char path[4096];
	int e = pxpath(env, name, path, sizeof path);
	*t = NULL;
	if (e < 0)
		return e;
	tifquiet();
	*t = TIFFOpen(path, pxgetint(env, info, "tiff_version") == 43 ? "w8" : "w");
	return *t != NULL ? 0 : PXERDOSIO;
}

/* pxio8_tifwrite and pxio8_tifwriteseq: each plane of the image's window as a subfile. */
static jint tifwrite(JNIEnv *env, const char *func, jobject img, jobject pal, jstring name, int bits,
	int palbits, jobject info)
{
	TIFF *t = NULL;
	Pximg p;
	int e = pximg_open(env, img, &p);
	if (e == 0)
		e = tifcreate(env, name, info, &t);
	for (int z = 0; e == 0 && z < p.depth; z++)
		e = tifwritedir(env, t, &p, z, pal, bits, palbits, info);
	if (t != NULL)
		TIFFClose(t);
	pximg_close(&p);
	return pxthrow(env, e, func);
}

/* Jpxipl: public static native int pxio8_tifwrite(Jpxabortfunc, Jpximage, Jpximage, java.lang.String, int, int, int, Jpximfileinfo) throws JpxerrnoException:
 * (abort, image, palette, file name, bits, palette's bits, 0, file information) */
JNIEXPORT jint JNICALL Java_Jpxipl_pxio8_1tifwrite(JNIEnv *env, jclass cls, jobject abort, jobject img, jobject pal, jstring name, jint bits, jint palbits, jint zero, jobject info)
{
	return tifwrite(env, "pxio8_tifwrite", img, pal, name, bits, palbits, info);
}

/* Jpxipl: public static native int pxio8_tifwriteseq(Jpxabortfunc, Jpximage3, Jpximage, java.lang.String, int, int, int, Jpximfileinfo) throws JpxerrnoException:
 * (abort, sequence, palette, file name, bits, palette's bits, 0, file information) */
JNIEXPORT jint JNICALL Java_Jpxipl_pxio8_1tifwriteseq(JNIEnv *env, jclass cls, jobject abort, jobject seq, jobject pal, jstring name, jint bits, jint palbits, jint zero, jobject info)
{
	return tifwrite(env, "pxio8_tifwriteseq", seq, pal, name, bits, palbits, info);
}

/* The open file of a sequence write, kept in handle[0]; NULL where there is none. */
static TIFF *tifhandle(JNIEnv *env, jlongArray handle)
{
	jlong h = 0;
	if (handle != NULL && (*env)->GetArrayLength(env, handle) > 0)
		(*env)->GetLongArrayRegion(env, handle, 0, 1, &h);
	return (TIFF *)(intptr_t)h;
}

/* Jpxipl: public static native int pxio8_tifwriteseqinit(Jpxabortfunc, long[], java.lang.String, Jpximage, Jpximage, int, int, Jpximfileinfo, int) throws JpxerrnoException:
 * (abort, handle, file name, first image, palette, bits, palette's bits, file information,
 * count): opens the file; each image is written by pxio8_tifwriteseqadd. */
JNIEXPORT jint JNICALL Java_Jpxipl_pxio8_1tifwriteseqinit(JNIEnv *env, jclass cls, jobject abort, jlongArray handle, jstring name, jobject first, jobject pal, jint bits, jint palbits, jobject info, jint count)
{
	TIFF *t = NULL;
	int e = handle != NULL && (*env)->GetArrayLength(env, handle) > 0 ? tifcreate(env, name, info, &t) : PXERBADPARM;
	if (e == 0) {
		jlong h = (jlong)(intptr_t)t;
		(*env)->SetLongArrayRegion(env, handle, 0, 1, &h);
	}
	return pxthrow(env, e, "pxio8_tifwriteseqinit");
}

/* Jpxipl: public static native int pxio8_tifwriteseqadd(Jpxabortfunc, long[], java.lang.String, Jpximage, Jpximage, int, int, Jpximfileinfo) throws JpxerrnoException:
 * (abort, handle, file name, image, palette, bits, palette's bits, file information) */
JNIEXPORT jint JNICALL Java_Jpxipl_pxio8_1tifwriteseqadd(JNIEnv *env, jclass cls, jobject abort, jlongArray handle, jstring name, jobject img, jobject pal, jint bits, jint palbits, jobject info)
{
	TIFF *t = tifhandle(env, handle);
	Pximg p;
	int e = t != NULL ? pximg_open(env, img, &p) : PXERBADPARM;
	if (e == 0)
		e = tifwritedir(env, t, &p, 0, pal, bits, palbits, info);
	if (t != NULL)
		pximg_close(&p);
	return pxthrow(env, e, "pxio8_tifwriteseqadd");
}

/* Jpxipl: public static native int pxio8_tifwriteseqdone(Jpxabortfunc, long[], java.lang.String) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxio8_1tifwriteseqdone(JNIEnv *env, jclass cls, jobject abort, jlongArray handle, jstring name)
{
	TIFF *t = tifhandle(env, handle);
	jlong h = 0;
	if (t == NULL)
		return pxthrow(env, PXERBADPARM, "pxio8_tifwriteseqdone");
	TIFFClose(t);
	(*env)->SetLongArrayRegion(env, handle, 0, 1, &h);
	return 0;
}

/* A resolution as the int[2] rational (numerator, denominator) of info's field. */
static void setratio(JNIEnv *env, jobject info, const char *field, float v)
{
	double den = 1;
	while (den < 1e6 && fabs(v * den - rint(v * den)) > 1e-3 && v * den < 2e8)
		den *= 10;
	pxsetintelem(env, info, field, 0, (jint)rint(v * den));
	pxsetintelem(env, info, field, 1, (jint)den);
}

/* Its part of pxio8_fileinfo (stubs/jpxipl_files.h): subfile index of the file. */
int tiff_fileinfo(JNIEnv *env, const char *path, jobject info, int index)
{
	static const struct { const char *field; uint32_t tag; } strings[] = {
		{ "tiff_datetime", TIFFTAG_DATETIME }, { "tiff_software", TIFFTAG_SOFTWARE },
		{ "tiff_description", TIFFTAG_IMAGEDESCRIPTION }, { "tiff_copyright", TIFFTAG_COPYRIGHT },
	};
	TIFF *t;
	Tifdir d;
	int e = tifopen(path, index, &t), pixies, type, hint, i;
	uint16_t unit = 0, predictor = 0;
	float xres = 0, yres = 0;
	char *s;
	jobject h;
	if (e == 0)
		e = tifdir(t, &d);
	if (e < 0) {
		if (t != NULL)
			TIFFClose(t);
		return e;
	}
	tiftype(&d, &pixies, &type, &hint);
	pxinfo_image(env, info, TIFFIsBigTIFF(t) ? "BTF" : "TIF", d.w, d.h, TIFFNumberOfDirectories(t),
		pixies, type, d.bps, hint);
	pxsetint(env, info, "tiff_subfiles", TIFFNumberOfDirectories(t));
	pxsetint(env, info, "tiff_subfile", index);
	pxsetint(env, info, "tiff_version", TIFFIsBigTIFF(t) ? 43 : 42);
	pxsetint(env, info, "tiff_palette", d.photo == PHOTOMETRIC_PALETTE ? 1 << d.bps : 0);
	if (d.comp == COMPRESSION_LZW)
		TIFFGetField(t, TIFFTAG_PREDICTOR, &predictor);
	pxsetint(env, info, "tiff_compression", predictor == PREDICTOR_HORIZONTAL ? 517 : d.comp);
	pxsetint(env, info, "tiff_maxstripsize", TIFFIsTiled(t) ? TIFFTileSize(t) : TIFFStripSize(t));
	for (i = 0; i < d.spp && i < 4; i++) {
		pxsetintelem(env, info, "tiff_bitspersample", i, d.bps);
		pxsetintelem(env, info, "tiff_sampleformat", i, d.sf);
	}
	TIFFGetField(t, TIFFTAG_RESOLUTIONUNIT, &unit);
	if (TIFFGetField(t, TIFFTAG_XRESOLUTION, &xres) && TIFFGetField(t, TIFFTAG_YRESOLUTION, &yres)
		&& xres > 0 && yres > 0) {
		pxsetint(env, info, "tiff_resolutionunit", unit != 0 ? unit : RESUNIT_INCH);
		setratio(env, info, "tiff_xresolution", xres);
		setratio(env, info, "tiff_yresolution", yres);
		h = pxgetobj(env, info, "h", "LJpximagehints;");
		pxsetfloat(env, h, "pixelwidth", 1 / xres);
		pxsetfloat(env, h, "pixelheight", 1 / yres);
	}
	for (i = 0; i < (int)(sizeof strings / sizeof strings[0]); i++)
		if (TIFFGetField(t, strings[i].tag, &s))
			pxsetstring(env, info, strings[i].field, s);
	TIFFClose(t);
	return 0;
}
