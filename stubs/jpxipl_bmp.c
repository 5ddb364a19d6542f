/*
 * stubs/jpxipl_bmp.c -- part of the stand-in for the native library jpxipl (the image processing
 * library): the BMP file reads and writes and the BMP and ICO file information, written from the
 * formats' public specifications; and what the AVI, PCX and TGA parts share with it: the DIB (a
 * bitmap info header, its palette and its bottom-up lines of pixels) read into and written from
 * an image, and an image's lines as 8-bit samples with their palette.
 *
 * A DIB is read uncompressed, with bit fields or run length encoded (RLE8, RLE4), 1, 4, 8, 16, 24
 * or 32 bits a pixel, lines bottom-up or (a negative height) top-down; an ICO's first image is
 * read, without its mask. A palette that is the grey ramp of its bits is grey data; any other
 * palette is the file's palette. Pixels go into and come from an image as stubs/jpxipl_files.c
 * puts and takes a file's samples (pxraster_put, pxraster_line); a palette index moves unchanged.
 * A DIB is written with 24 bits a pixel from an image of three or more pixies, else with 1, 4 or
 * 8 bits a pixel (the bits asked for, rounded up; 0, all bits, is 8) and the palette of the
 * palette image given, or a grey ramp.
 */
#include "jpxipl_files.h"
#include <stdlib.h>
#include <string.h>

/* n bytes (1 to 4) at p, least significant first */
unsigned long pxle(const unsigned char *p, int n)
{
	unsigned long v = 0;
	while (n-- > 0)
		v = v << 8 | p[n];
	return v;
}

/* v as n bytes at p, least significant first */
void pxputle(unsigned char *p, unsigned long v, int n)
{
	for (int i = 0; i < n; i++, v >>= 8)
		p[i] = (unsigned char)v;
}

/* entry i of the grey ramp of n entries */
static int ramp(int i, int n)
{
	return n > 1 ? (i * 255 + (n - 1) / 2) / (n - 1) : 0;
}

/* Sample k of pixel (x, y) of a raster whose ctx is 4 bytes a pixel: red, green, blue, index;
 * from ctx + 3, sample 0 is the index. */
static double quadget(const Pxraster *r, long x, long y, int k)
{
	return ((const unsigned char *)r->ctx)[4 * (y * r->w + x) + k];
}

/*
 * Line y of plane z of p as 8-bit samples in out: red, green and blue of each pixel from an image
 * of three or more pixies, else one sample of bits bits a pixel: the pixel value itself, no more
 * than the bits hold, for index, else as pxraster_line takes it.
 */
int pxline8(Pximg *p, int y, int z, int bits, int index, unsigned char *out)
{
	int c = p->pixies >= 3 ? 3 : 1, r;
	unsigned long max = c == 3 ? 255 : (1UL << bits) - 1;
	double *s = malloc(sizeof *s * p->width * c), *line = malloc(sizeof *line * p->width * p->pixies);
	r = s != NULL && line != NULL ? pxraster_line(p, y, z, line, c, c == 3 ? 8 : index ? p->bitsused : bits, s)
		: PXERMALLOC;
	for (int i = 0; r == 0 && i < p->width * c; i++)
		out[i] = (unsigned char)(s[i] > max ? max : s[i]);
	free(s);
	free(line);
	return r;
}

/* The palette of 1 << bits entries (red, green, blue) from line 0 of lut, or the grey ramp. */
int pxpalette(JNIEnv *env, jobject lut, int bits, unsigned char *pal)
{
	int n = 1 << bits, r;
	Pximg l;
	unsigned char *s;
	memset(pal, 0, 3 * (size_t)n);
	if (lut == NULL) {
		for (int i = 0; i < n; i++)
			memset(pal + 3 * i, ramp(i, n), 3);
		return 0;
	}
	if ((r = pximg_open(env, lut, &l)) == 0 && (s = malloc(3 * (size_t)l.width)) == NULL)
		r = PXERMALLOC;
	if (r == 0) {
		r = pxline8(&l, 0, 0, 8, 0, s);
		for (int i = 0; r == 0 && i < n && i < l.width; i++)
			for (int c = 0; c < 3; c++)
				pal[3 * i + c] = s[l.pixies >= 3 ? 3 * i + c : i];
		free(s);
	}
	pximg_close(&l);
	return r;
}

/* A DIB as read: its header's fields, its palette and its lines. */
typedef struct {
	int width, height, topdown, planes, bpp;
	unsigned long compress, xpels, ypels, mask[3];
	int npal, grey;
	const unsigned char *pal;	/* blue, green, red, 0 an entry */
	const unsigned char *bits;
	size_t len, stride;
} Dib;

/*
 * The DIB of header hdr (hdrlen bytes, with its palette) and lines bits (bitslen bytes; or, where
 * bits is NULL, the lines after the palette in hdr, a packed DIB). A header too short, a file too
 * short for its lines or a header of no bitmap is PXERFILEFORM; another compression than none, bit
 * fields or run length is read by no call here, PXERNOPTION; run length encoded lines are not
 * checked.
 */
static int dibparse(const unsigned char *hdr, size_t hdrlen, const unsigned char *bits, size_t bitslen,
	Dib *d)
{
	size_t size, paloff;
	long h;
	memset(d, 0, sizeof *d);
	if (hdrlen < 40 || (size = pxle(hdr, 4)) < 40 || size > hdrlen)
		return PXERFILEFORM;
	d->width = (int)pxle(hdr + 4, 4);
	h = (long)(int)pxle(hdr + 8, 4);
	d->topdown = h < 0;
	d->height = (int)(h < 0 ? -h : h);
	d->planes = (int)pxle(hdr + 12, 2);
	d->bpp = (int)pxle(hdr + 14, 2);
	d->compress = pxle(hdr + 16, 4);
	d->xpels = pxle(hdr + 24, 4);
	d->ypels = pxle(hdr + 28, 4);
	if (d->width <= 0 || d->height <= 0 || d->planes != 1 || (d->bpp != 1 && d->bpp != 4 && d->bpp != 8
		&& d->bpp != 16 && d->bpp != 24 && d->bpp != 32))
		return PXERFILEFORM;
	if (d->bpp <= 8) {
		d->npal = (int)pxle(hdr + 32, 4);
		if (d->npal <= 0 || d->npal > 1 << d->bpp)
			d->npal = 1 << d->bpp;
	}
	paloff = size + (d->compress == 3 && size == 40 ? 12 : 0);
	if (paloff + 4 * (size_t)d->npal > hdrlen)
		return PXERFILEFORM;
	d->pal = hdr + paloff;
	d->grey = d->npal == 1 << d->bpp;
	for (int i = 0; i < d->npal; i++)
		if (d->pal[4 * i] != ramp(i, d->npal) || d->pal[4 * i + 1] != d->pal[4 * i]
			|| d->pal[4 * i + 2] != d->pal[4 * i])
			d->grey = 0;
	if (bits == NULL) {
		bits = hdr + paloff + 4 * (size_t)d->npal;
		bitslen = hdrlen - (paloff + 4 * (size_t)d->npal);
	}
	d->bits = bits;
	d->len = bitslen;
	d->stride = ((size_t)d->width * d->bpp + 31) / 32 * 4;
	if (d->compress != 0 && !(d->compress == 3 && (d->bpp == 16 || d->bpp == 32))
		&& !(d->compress == 1 && d->bpp == 8) && !(d->compress == 2 && d->bpp == 4))
		return PXERNOPTION;
	if ((d->compress == 0 || d->compress == 3) && bitslen / d->stride < (size_t)d->height)
		return PXERFILEFORM;
	d->mask[0] = d->bpp == 16 ? 0x7C00 : 0xFF0000;
	d->mask[1] = d->bpp == 16 ? 0x03E0 : 0x00FF00;
	d->mask[2] = d->bpp == 16 ? 0x001F : 0x0000FF;
	if (d->compress == 3)
		for (int c = 0; c < 3; c++)
			d->mask[c] = pxle(hdr + 40 + 4 * c, 4);
	return 0;
}

/* Index v at (x, y) of the lines out of d, y from the bottom. */
static void setindex(const Dib *d, unsigned char *out, int x, int y, int v)
{
	if (x < d->width && y < d->height)
		out[d->stride * y + (size_t)x * d->bpp / 8] |= v << (8 - d->bpp - x * d->bpp % 8);
}

/*
 * The run length encoded lines of d, decoded into lines bottom-up (malloc'ed): runs of an index
 * (RLE4: of two alternating), or after a 0 the end of a line (0), of the bitmap (1), a move (2, then
 * its x and y) or that many indexes (padded to 2 bytes). The pixels not set are index 0.
 */
static unsigned char *unrle(const Dib *d)
{
	unsigned char *out = calloc(d->stride, d->height);
	const unsigned char *s = d->bits, *e = d->bits + d->len;
	int x = 0, y = 0, rle4 = d->bpp == 4;
	while (out != NULL && s + 2 <= e && y < d->height) {
		int n = s[0], v = s[1];
		size_t len = rle4 ? ((size_t)v + 1) / 2 : (size_t)v;
		s += 2;
		if (n > 0)
			for (int i = 0; i < n; i++, x++)
				setindex(d, out, x, y, rle4 ? (i & 1 ? v & 15 : v >> 4) : v);
		else if (v == 0)
			x = 0, y++;
		else if (v == 1 || (v == 2 && s + 2 > e) || (v > 2 && len > (size_t)(e - s)))
			break;
		else if (v == 2)
			x += s[0], y += s[1], s += 2;
		else {
			for (int i = 0; i < v; i++, x++)
				setindex(d, out, x, y, rle4 ? (i & 1 ? s[i / 2] & 15 : s[i / 2] >> 4) : s[i]);
			s += (len + 1) & ~(size_t)1;
		}
	}
	return out;
}

/* Pixel (x, y) of d, y from the top: its red, green, blue and palette index in q. */
static void dibpixel(const Dib *d, int x, int y, unsigned char *q)
{
	const unsigned char *line = d->bits + d->stride * (size_t)(d->topdown ? y : d->height - 1 - y);
	unsigned long v;
	int i;
	if (d->bpp <= 8) {
		i = line[(size_t)x * d->bpp / 8] >> (8 - d->bpp - x * d->bpp % 8) & ((1 << d->bpp) - 1);
		q[3] = (unsigned char)i;
		for (int c = 0; c < 3; c++)
			q[c] = i < d->npal ? d->pal[4 * i + 2 - c] : 0;
	} else if (d->bpp == 24) {
		for (int c = 0; c < 3; c++)
			q[c] = line[3 * (size_t)x + 2 - c];
	} else {
		v = pxle(line + (size_t)x * d->bpp / 8, d->bpp / 8);
		for (int c = 0; c < 3; c++) {
			unsigned long m = d->mask[c], s = 0;
			if (m == 0) {
				q[c] = 0;
				continue;
			}
			while (!(m >> s & 1))
				s++;
			q[c] = (unsigned char)(((v & m) >> s) * 255 / (m >> s));
		}
	}
}

/* The palette of d into line 0 of lut; the entries past it 0. */
static int dibpalette(JNIEnv *env, const Dib *d, jobject lut)
{
	Pximg l;
	unsigned char *q = NULL;
	Pxraster pal = { 0, 1, 3, 255, quadget, NULL };
	int r = pximg_open(env, lut, &l);
	if (r == 0 && (q = calloc((size_t)l.width, 4)) == NULL)
		r = PXERMALLOC;
	if (r == 0) {
		for (int i = 0; i < d->npal && i < l.width; i++)
			for (int c = 0; c < 3; c++)
				q[4 * i + c] = d->pal[4 * i + 2 - c];
		pal.w = l.width;
		pal.ctx = q;
		r = pxraster_put(&l, 0, &pal, NULL, 0);
	}
	free(q);
	pximg_close(&l);
	return r;
}

/*
 * The DIB (as dibparse takes it) into plane z of p: the file's window win (a Jpxywindow; NULL for
 * all of it) resized to the image's window, as pxraster_put puts it by mode. With a palette image
 * lut, a one-pixie image and a file's palette (not a grey ramp), the palette indexes go into the
 * image (resized to the nearest pixel) and the palette into lut; else the pixels' colours, or the
 * grey ramp's indexes, go into the image.
 */
int pxdib_read(Pximg *p, int z, jobject lut, const unsigned char *hdr, size_t hdrlen,
	const unsigned char *bits, size_t bitslen, jobject win, int mode)
{
	Dib d;
	int r = dibparse(hdr, hdrlen, bits, bitslen, &d);
	unsigned char *src, *lines = NULL;
	Pxraster ras = { 0, 0, 3, 255, quadget, NULL };
	if (r < 0)
		return r;
	if (d.compress == 1 || d.compress == 2) {
		if ((d.bits = lines = unrle(&d)) == NULL)
			return PXERMALLOC;
		d.topdown = 0;
	}
	if ((src = malloc(4 * (size_t)d.width * d.height)) == NULL)
		r = PXERMALLOC;
	for (int y = 0; r == 0 && y < d.height; y++)
		for (int x = 0; x < d.width; x++)
			dibpixel(&d, x, y, src + 4 * ((size_t)y * d.width + x));
	ras.w = d.width;
	ras.h = d.height;
	ras.ctx = src;
	if (r == 0 && lut != NULL && d.npal > 0 && !d.grey && p->pixies < 3) {
		r = dibpalette(p->env, &d, lut);
		ras.c = 1;
		ras.fmax = p->bitsused < 32 ? (double)((1ULL << p->bitsused) - 1) : 4294967295.0;
		ras.ctx = src + 3;
		mode = 0;
	} else if (d.grey) {
		ras.c = 1;
		ras.fmax = (1 << d.bpp) - 1;
		ras.ctx = src + 3;
	}
	if (r == 0)
		r = pxraster_put(p, z, &ras, win, mode);
	free(lines);
	free(src);
	return r;
}

/*
 * Plane z of p as a packed DIB (header, palette, lines), malloc'ed: 24 bits a pixel from an image
 * of three or more pixies, else bits bits (1, 4 or 8, rounded up; 0 is 8) with the palette of lut
 * or the grey ramp; xpels and ypels its pixels a meter. Its size in *len, the offset of its lines
 * in *hdrlen; NULL with the error in *err.
 */
unsigned char *pxdib_write(Pximg *p, int z, jobject lut, int bits, long xpels, long ypels,
	size_t *hdrlen, size_t *len, int *err)
{
	int bpp, npal, colour = p->pixies >= 3;
	size_t stride;
	unsigned char *dib = NULL, *line = NULL, pal[3 * 256];
	bpp = colour ? 24 : bits == 1 ? 1 : bits > 1 && bits <= 4 ? 4 : 8;
	npal = colour ? 0 : 1 << bpp;
	stride = ((size_t)p->width * bpp + 31) / 32 * 4;
	*hdrlen = 40 + 4 * (size_t)npal;
	*len = *hdrlen + stride * p->height;
	*err = 0;
	if (!colour)
		*err = pxpalette(p->env, lut, bpp, pal);
	if (*err == 0 && ((dib = calloc(1, *len)) == NULL || (line = malloc(3 * (size_t)p->width)) == NULL))
		*err = PXERMALLOC;
	if (*err < 0) {
		free(dib);
		free(line);
		return NULL;
	}
	pxputle(dib, 40, 4);
	pxputle(dib + 4, p->width, 4);
	pxputle(dib + 8, p->height, 4);
	pxputle(dib + 12, 1, 2);
	pxputle(dib + 14, bpp, 2);
	pxputle(dib + 20, stride * p->height, 4);
	pxputle(dib + 24, xpels, 4);
	pxputle(dib + 28, ypels, 4);
	pxputle(dib + 32, npal, 4);
	for (int i = 0; i < npal; i++)
		for (int c = 0; c < 3; c++)
			dib[40 + 4 * i + c] = pal[3 * i + 2 - c];
	for (int y = 0; *err == 0 && y < p->height; y++) {
		unsigned char *o = dib + *hdrlen + stride * (size_t)(p->height - 1 - y);
		*err = pxline8(p, y, z, bpp, lut != NULL, line);
		for (int x = 0; x < p->width; x++)
			if (colour)
				for (int c = 0; c < 3; c++)
					o[3 * x + c] = line[3 * x + 2 - c];
			else
				o[(size_t)x * bpp / 8] |= line[x] << (8 - bpp - x * bpp % 8);
	}
	free(line);
	if (*err < 0) {
		free(dib);
		return NULL;
	}
	return dib;
}

/*
 * The image fields of info (type, dimensions, depth images, pixies) and its bmp_ fields from a
 * DIB as dibparse takes it; a compression read by no call here is told, not refused.
 */
int pxdib_fileinfo(JNIEnv *env, jobject info, const char *type, const unsigned char *hdr, size_t hdrlen,
	const unsigned char *bits, size_t bitslen, int depth)
{
	Dib d;
	int r = dibparse(hdr, hdrlen, bits, bitslen, &d);
	if (r == PXERNOPTION && d.width > 0)
		r = 0;
	if (r < 0)
		return r;
	pxinfo_image(env, info, type, d.width, d.height, depth, d.bpp <= 8 ? 1 : 3, PXDATUCHAR,
		d.bpp <= 8 ? d.bpp : 8, d.bpp <= 8 ? PXHINTGREY : PXHINTRGB);
	pxsetint(env, info, "bmp_biPlanes", d.planes);
	pxsetint(env, info, "bmp_biBitCount", d.bpp);
	pxsetint(env, info, "bmp_palette", d.grey ? 0 : d.npal);
	pxsetint(env, info, "bmp_compress", (jint)d.compress);
	pxsetint(env, info, "bmp_biXPelsPerMeter", (jint)d.xpels);
	pxsetint(env, info, "bmp_biYPelsPerMeter", (jint)d.ypels);
	pxsetint(env, info, "bmp_aviTotalFrames", depth);
	return 0;
}

/*
 * The BMP or ICO file at path, read whole into *buf (to be freed), and its DIB: header (with its
 * palette) and lines, or for an ICO its first image as a packed DIB, its height halved (the
 * image's mask follows its lines). A missing file is PXERNOFILE; a file too short or not a BMP or
 * ICO PXERFILEFORM; an ICO image in PNG PXERNOPTION.
 */
static int bmpload(const char *path, unsigned char **buf, const unsigned char **hdr, size_t *hdrlen,
	const unsigned char **bits, size_t *bitslen, int *ico)
{
	FILE *f = fopen(path, "rb");
	long n;
	size_t off, len;
	unsigned char *b;
	*buf = NULL;
	if (f == NULL)
		return PXERNOFILE;
	if (fseek(f, 0, SEEK_END) != 0 || (n = ftell(f)) < 0 || fseek(f, 0, SEEK_SET) != 0) {
		fclose(f);
		return PXERDOSIO;
	}
	if ((b = malloc(n > 0 ? (size_t)n : 1)) == NULL) {
		fclose(f);
		return PXERMALLOC;
	}
	*buf = b;
	if (fread(b, 1, (size_t)n, f) != (size_t)n) {
		fclose(f);
		return PXERDOSIO;
	}
	fclose(f);
	*ico = n >= 6 && pxle(b, 2) == 0 && pxle(b + 2, 2) == 1;
	if (*ico) {
		if (n < 6 + 16 || pxle(b + 4, 2) < 1)
			return PXERFILEFORM;
		len = pxle(b + 6 + 8, 4);
		off = pxle(b + 6 + 12, 4);
		if (off > (size_t)n || len > (size_t)n - off || len < 40)
			return PXERFILEFORM;
		if (memcmp(b + off, "\x89PNG", 4) == 0)
			return PXERNOPTION;
		pxputle(b + off + 8, (unsigned long)(long)((int)pxle(b + off + 8, 4) / 2), 4);
		*hdr = b + off;
		*hdrlen = len;
		*bits = NULL;
		*bitslen = 0;
		return 0;
	}
	if (n < 14 + 40 || b[0] != 'B' || b[1] != 'M' || (off = pxle(b + 10, 4)) < 14 + 40 || off > (size_t)n)
		return PXERFILEFORM;
	*hdr = b + 14;
	*hdrlen = off - 14;
	*bits = b + off;
	*bitslen = (size_t)n - off;
	return 0;
}

/* Its part of pxio8_fileinfo (stubs/jpxipl_files.h): one image, "BMP" or "ICO". */
int bmp_fileinfo(JNIEnv *env, const char *path, jobject info, int index)
{
	unsigned char *buf;
	const unsigned char *hdr, *bits;
	size_t hdrlen, bitslen;
	int ico, r = bmpload(path, &buf, &hdr, &hdrlen, &bits, &bitslen, &ico);
	if (r == 0 && index != 0)
		r = PXERNODATA;
	if (r == 0)
		r = pxdib_fileinfo(env, info, ico ? "ICO" : "BMP", hdr, hdrlen, bits, bitslen, 1);
	free(buf);
	return r;
}

/* Jpxipl: public static native int pxio8_bmpwrite(Jpxabortfunc, Jpximage, Jpximage, java.lang.String, int, Jpximfileinfo) throws JpxerrnoException:
 * (abort, image, palette image or NULL, file name, bits a pixie, file info or NULL: its
 * bmp_biXPelsPerMeter and bmp_biYPelsPerMeter). */
JNIEXPORT jint JNICALL Java_Jpxipl_pxio8_1bmpwrite(JNIEnv *env, jclass cls, jobject abort, jobject img, jobject lut, jstring name, jint bits, jobject info)
{
	char path[4096];
	unsigned char *dib = NULL, head[14];
	size_t hdrlen, len;
	Pximg p = { 0 };
	FILE *f;
	int r = pxpath(env, name, path, sizeof path);
	if (r == 0)
		r = pximg_open(env, img, &p);
	if (r == 0)
		dib = pxdib_write(&p, 0, lut, bits, pxgetint(env, info, "bmp_biXPelsPerMeter"),
			pxgetint(env, info, "bmp_biYPelsPerMeter"), &hdrlen, &len, &r);
	pximg_close(&p);
	if (r == 0) {
		memcpy(head, "BM", 2);
		pxputle(head + 2, 14 + len, 4);
		pxputle(head + 6, 0, 4);
		pxputle(head + 10, 14 + hdrlen, 4);
		if ((f = fopen(path, "wb")) == NULL)
			r = PXERDOSIO;
		else if ((fwrite(head, 1, 14, f) != 14) + (fwrite(dib, 1, len, f) != len) + (fclose(f) != 0))
			r = PXERDOSIO;
	}
	free(dib);
	return pxthrow(env, r, "pxio8_bmpwrite");
}

/* Jpxipl: public static native int pxio8_bmpread(Jpxabortfunc, Jpximage, Jpximage, java.lang.String, Jpxywindow, int) throws JpxerrnoException:
 * (abort, image, palette image or NULL, file name, window of the file or NULL, mode: see pxdib_read). */
JNIEXPORT jint JNICALL Java_Jpxipl_pxio8_1bmpread(JNIEnv *env, jclass cls, jobject abort, jobject img, jobject lut, jstring name, jobject win, jint mode)
{
	char path[4096];
	unsigned char *buf = NULL;
	const unsigned char *hdr, *bits;
	size_t hdrlen, bitslen;
	Pximg p = { 0 };
	int ico, r = pxpath(env, name, path, sizeof path);
	if (r == 0)
		r = pximg_open(env, img, &p);
	if (r == 0)
		r = bmpload(path, &buf, &hdr, &hdrlen, &bits, &bitslen, &ico);
	if (r == 0)
		r = pxdib_read(&p, 0, lut, hdr, hdrlen, bits, bitslen, win, mode);
	pximg_close(&p);
	free(buf);
	return pxthrow(env, r, "pxio8_bmpread");
}
