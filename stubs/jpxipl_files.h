/*
 * stubs/jpxipl_files.h -- shared by the image file functions of the jpxipl stand-in:
 * stubs/jpxipl_files.c (the file information, buffer size and CRC calls, and what each format's
 * file needs: the images' pixels, the file names, the fields of Jpximfileinfo, a file's image put
 * into an image and an image's lines taken as a file's samples) and the stubs/jpxipl_<format>.c
 * beside it, one a file format. It declares, once, all that more than
 * one of them uses: the error codes, pixie types and pixel hints, what stubs/jpxipl_files.c
 * holds, each format's part of the file information, and the helpers that one part holds for
 * others of its group (stubs/jpxipl_bin.c: a sequence write's handle; stubs/jpxipl_bmp.c: the
 * DIB and an image's lines as 8-bit samples).
 */
#include <jni.h>
#include <stdio.h>

/* error codes of Jpxerrno */
#define PXERMALLOC	(-2)	/* Out of memory */
#define PXERNOPTION	(-6)	/* Requested option isn't available */
#define PXERDOSIO	(-7)	/* File open/close or I/O error */
#define PXERFILEFORM	(-10)	/* not of the file's format, or too short */
#define PXERNOMODE	(-11)	/* Illegal mode */
#define PXERNOFILE	(-13)	/* File not found */
#define PXERTOOBIG	(-15)	/* File too large to have one section */
#define PXERBADPARM	(-18)	/* Bad function parameter */
#define PXERNODATA	(-19)	/* Requested data doesn't exist */

/* pixie types of Jpximage */
#define PXDATUCHAR	0x01
#define PXDATUSHORT	0x02
#define PXDATUINT	0x04
#define PXDATULONG	0x08
#define PXDATFLOAT	0x10
#define PXDATDOUBLE	0x20

/* pixel hints of Jpximage */
#define PXHINTGREY	1
#define PXHINTBGR	3
#define PXHINTRGB	67
#define PXHINTBGRX	4
#define PXHINTRGBX	36

/* Throws JpxerrnoException(code, func) (stubs/jpxipl_unavailable.c). */
void unavailable(JNIEnv *env, jint code, const char *func);

/* Throws JpxerrnoException(code, func) where code is an error (below 0); returns code. */
jint pxthrow(JNIEnv *env, jint code, const char *func);

/* The file name of s in buf (of size n, in the platform's encoding); 0, or PXERBADPARM for a
 * null or too long name. */
int pxpath(JNIEnv *env, jstring s, char *buf, size_t n);

/*
 * An image (a Jpximage, or a Jpximage3 for a sequence) as the file functions see it: the
 * pixels of its access window (wind), read and written a line at a time through the image's
 * own calls (ioset, ioread_double, iorite_double), so any image of the jpximage stand-in serves.
 * A line is width * pixies values, the pixies of each pixel one after another.
 */
typedef struct {
	JNIEnv *env;
	jobject img;
	int threed;			/* a Jpximage3 */
	int width, height, depth;	/* of the window; depth 1 for a Jpximage */
	int pixies, pixietype, bitsused, hint;	/* from the image's d */
	jdoubleArray line;
	int mode;			/* 0, or 1 after ioset for writing, 2 for reading */
} Pximg;

/* Opens img; 0, or PXERBADPARM for a null image, PXERNODATA for an image of no pixels. */
int pximg_open(JNIEnv *env, jobject img, Pximg *p);
/* Line y of plane z into / from vals (width * pixies values); 0 or an error code. */
int pximg_get(Pximg *p, int y, int z, double *vals);
int pximg_put(Pximg *p, int y, int z, const double *vals);
void pximg_close(Pximg *p);

/*
 * A file's image of w x h pixels of c samples (1 grey, 3 red, green, blue, and more: the pixies
 * after them) of 0 to fmax (1 for real samples), each got by get from ctx.
 */
typedef struct Pxraster {
	int w, h, c;
	double fmax;
	double (*get)(const struct Pxraster *r, long x, long y, int k);
	const void *ctx;
} Pxraster;

/*
 * Plane z of the image from r, or from its part in wind (a Jpxywindow of the file's image; NULL
 * for all of it, and PXERBADPARM where it holds none): resized to the image's window (mode's
 * low byte 'b': bilinear, else nearest pixel); grey to each of the three colours, colour to grey
 * by luminance, in the image's order of colours (BGR where its hint says so), other pixies from
 * the samples after the colours, or 0; each sample as a value of the image: where fmax is a whole
 * number of bits and not fewer than the image's, its low bits dropped (as pxraster_line
 * postfixed them), else scaled; of 0 to 1 in an image of real pixies.
 */
int pxraster_put(Pximg *p, int z, const Pxraster *r, jobject wind, int mode);
/* get of a raster whose ctx is its w * h * c values, pixel after pixel. */
double pxraster_value(const Pxraster *r, long x, long y, int k);
/*
 * Line y of plane z of the image into out as c samples a pixel (its first c pixies, the first
 * three red, green, blue) of |bits| bits: where the file has more bits than the image, the zero
 * bits are postfixed (bits > 0) or prefixed (bits < 0); where fewer, the low bits are dropped;
 * an image of real pixies has values of 0 to 1; bits 0 takes the values as they are. line holds
 * the image's width * pixies values.
 */
int pxraster_line(Pximg *p, int y, int z, double *line, int c, int bits, double *out);
/* The bits of a largest value m: the fewest that hold it. */
int pxbits(double m);
/* Jpximfileinfo's image part for a file's image of c samples (1 grey, 3 RGB) of bits bits. */
void pxinfo_file(JNIEnv *env, jobject info, const char *type, int w, int h, int n, int c, int bits);

/* Field setters and getters of a Java object; a missing field is passed over. */
void pxsetint(JNIEnv *env, jobject o, const char *name, jint v);
void pxsetfloat(JNIEnv *env, jobject o, const char *name, jfloat v);
void pxsetdouble(JNIEnv *env, jobject o, const char *name, jdouble v);
void pxsetstring(JNIEnv *env, jobject o, const char *name, const char *v);
void pxsetintelem(JNIEnv *env, jobject o, const char *name, int index, jint v);	/* int[] field */
void pxsetshortelem(JNIEnv *env, jobject o, const char *name, int index, jshort v);	/* short[] field */
void pxsetstringelem(JNIEnv *env, jobject o, const char *name, int index, const char *v);	/* String[] field */
jint pxgetint(JNIEnv *env, jobject o, const char *name);
jobject pxgetobj(JNIEnv *env, jobject o, const char *name, const char *sig);

/*
 * The image part of a Jpximfileinfo: its type ("TIF", "BMP", ...), the dimensions imdim (and
 * imdim3, depth z) and the data d: pixies of pixietype with bitsused bits, and the pixel hint.
 */
void pxinfo_image(JNIEnv *env, jobject info, const char *type, int x, int y, int z,
	int pixies, int pixietype, int bitsused, int hint);

/*
 * Each format's part of pxio8_fileinfo: fills info (a Jpximfileinfo) for image index of the
 * file at path, which pxio8_fileinfo found to be of that format by its first bytes; returns 0,
 * or an error code (without throwing).
 */
int tiff_fileinfo(JNIEnv *env, const char *path, jobject info, int index);	/* "TIF", "BTF" */
int jpeg_fileinfo(JNIEnv *env, const char *path, jobject info, int index);	/* "JPG" */
int bmp_fileinfo(JNIEnv *env, const char *path, jobject info, int index);	/* "BMP", "ICO" */
int avi_fileinfo(JNIEnv *env, const char *path, jobject info, int index);	/* "AVI" */
int pgm_fileinfo(JNIEnv *env, const char *path, jobject info, int index);	/* "PGM", "PPM", "PBM" */
int fits_fileinfo(JNIEnv *env, const char *path, jobject info, int index);	/* "FTS" */

/* In stubs/jpxipl_bin.c, used by the ASCII and FITS parts too: a sequence write's file and the
 * format's arguments or counts, kept in the long[] handle of its calls. */
typedef struct {
	FILE *f;
	int arg[4];
} Pxseq;
Pxseq *pxseq(JNIEnv *env, jlongArray handle);
int pxseq_open(JNIEnv *env, jlongArray handle, jstring name, const int arg[4]);
int pxseq_close(JNIEnv *env, jlongArray handle);

/* In stubs/jpxipl_bmp.c, used by the AVI, PCX and TGA parts too: little-endian numbers, the DIB
 * read into and written from an image and its file information, and an image's lines as 8-bit
 * samples with their palette. */
unsigned long pxle(const unsigned char *p, int n);
void pxputle(unsigned char *p, unsigned long v, int n);
int pxdib_read(Pximg *p, int z, jobject lut, const unsigned char *hdr, size_t hdrlen,
	const unsigned char *bits, size_t bitslen, jobject win, int mode);
unsigned char *pxdib_write(Pximg *p, int z, jobject lut, int bits, long xpels, long ypels,
	size_t *hdrlen, size_t *len, int *err);
int pxdib_fileinfo(JNIEnv *env, jobject info, const char *type, const unsigned char *hdr, size_t hdrlen,
	const unsigned char *bits, size_t bitslen, int depth);
int pxline8(Pximg *p, int y, int z, int bits, int index, unsigned char *out);
int pxpalette(JNIEnv *env, jobject lut, int bits, unsigned char *pal);
