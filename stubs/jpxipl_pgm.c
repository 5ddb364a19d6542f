/*
 * stubs/jpxipl_pgm.c -- part of the stand-in for the native library jpxipl (the image processing
 * library): the PBM, PGM and PPM file reads and writes, written from the formats' public
 * specification. A file holds one image or more, one after another, each a header ("P1" to
 * "P6", "#" comments, width, height and, but for PBM, the largest value) and its samples:
 * plain (P1 to P3: decimal text) or raw (P4: a bit a pixel, 1 black, rows padded to a byte;
 * P5, P6: a byte a sample, or two, most significant first, where the largest value is over
 * 255). PPM samples are red, green, blue. A file's image goes into an image, and an image's
 * lines into the file, through pxraster_put and pxraster_line (stubs/jpxipl_files.c).
 */
#include "jpxipl_files.h"
#include <ctype.h>
#include <stdlib.h>
#include <string.h>

/* A header: its type (1 to 6, of "P1" to "P6"), size, samples a pixel, largest value, and up
 * to four of its comments. */
typedef struct {
	int type, w, h, c, maxval, ncomm;
	char comm[4][256];
} Pnm;

/* The header's next character; a "#" comment up to the line's end is kept in h and passed over. */
static int hgetc(FILE *f, Pnm *h)
{
	int c = getc(f);
	size_t n = 0;
	if (c != '#')
		return c;
	if ((c = getc(f)) == ' ')
		c = getc(f);
	for (; c != EOF && c != '\n' && c != '\r'; c = getc(f))
		if (h->ncomm < 4 && n < sizeof h->comm[0] - 1)
			h->comm[h->ncomm][n++] = (char)c;
	if (h->ncomm < 4)
		h->comm[h->ncomm++][n] = 0;
	return c;
}

/* A decimal number into *v, and the one white space after it; 0, or PXERFILEFORM. */
static int pnmint(FILE *f, Pnm *h, int *v)
{
	long n = 0;
	int c;
	while ((c = hgetc(f, h)) != EOF && isspace(c))
		;
	if (c < '0' || c > '9')
		return PXERFILEFORM;
	for (; c >= '0' && c <= '9'; c = getc(f))
		if ((n = n * 10 + c - '0') > 0x7FFFFFFF)
			return PXERFILEFORM;
	if (c != EOF && !isspace(c))
		ungetc(c, f);
	*v = (int)n;
	return 0;
}

/* The header of the file's next image into h; 1 where the file has no more, PXERFILEFORM where
 * it isn't one. */
static int pnmhead(FILE *f, Pnm *h)
{
	int c;
	memset(h, 0, sizeof *h);
	while ((c = getc(f)) != EOF && isspace(c))
		;
	if (c == EOF)
		return 1;
	if (c != 'P' || (c = getc(f)) < '1' || c > '6')
		return PXERFILEFORM;
	h->type = c - '0';
	h->c = h->type % 3 == 0 ? 3 : 1;
	h->maxval = 1;
	if (pnmint(f, h, &h->w) || pnmint(f, h, &h->h) || (h->type % 3 != 1 && pnmint(f, h, &h->maxval))
		|| h->w <= 0 || h->h <= 0 || h->maxval <= 0 || h->maxval > 65535)
		return PXERFILEFORM;
	return 0;
}

/* The samples of the image of header h, w * h * c of them, into s (of 0 to maxval; a PBM pixel
 * 1 white, 0 black), or passed over where s is NULL; 0, or PXERFILEFORM where the file is short. */
static int pnmraster(FILE *f, Pnm *h, unsigned short *s)
{
	long n = (long)h->w * h->c, rowbytes = h->type == 4 ? (h->w + 7) / 8 : n * (h->maxval > 255 ? 2 : 1);
	unsigned char *row = h->type > 3 ? malloc(rowbytes) : NULL;
	int r = h->type > 3 && row == NULL ? PXERMALLOC : 0, v, c;
	for (long y = 0; r == 0 && y < h->h; y++)
		if (h->type > 3 && fread(row, 1, rowbytes, f) != (size_t)rowbytes)
			r = PXERFILEFORM;
		else
			for (long i = 0; r == 0 && i < n; i++) {
				if (h->type == 4)
					v = !(row[i / 8] & 0x80 >> i % 8);
				else if (h->type > 3)
					v = h->maxval > 255 ? row[2 * i] << 8 | row[2 * i + 1] : row[i];
				else if (h->type == 1) {
					while ((c = getc(f)) != EOF && isspace(c))
						;
					v = c == '0';
					r = c == '0' || c == '1' ? 0 : PXERFILEFORM;
				} else
					r = pnmint(f, h, &v);
				if (s != NULL)
					s[y * n + i] = (unsigned short)(v > h->maxval ? h->maxval : v);
			}
	free(row);
	return r;
}

/* f at image index of its file: its header in h, the file at its samples; PXERFILEFORM for a
 * file not of the format, PXERNODATA where it has no image index. */
static int pnmfind(FILE *f, int index, Pnm *h)
{
	int r = 0;
	for (int i = 0; r == 0 && i <= index; i++) {
		r = pnmhead(f, h);
		if (r != 0)
			r = i == 0 ? PXERFILEFORM : PXERNODATA;
		else if (i < index && pnmraster(f, h, NULL) != 0)
			r = PXERNODATA;
	}
	return index < 0 ? PXERNODATA : r;
}

static double pnmget(const Pxraster *r, long x, long y, int k)
{
	return ((const unsigned short *)r->ctx)[(y * r->w + x) * r->c + k];
}

/*
 * Images subfile, subfile + 1, ... of the file into the planes of img (a Jpximage, or a
 * Jpximage3), each as pxraster_put puts it with mode; a file with fewer images leaves the other
 * planes be. The window argument (callers give null) is passed over.
 */
static int pgmread(JNIEnv *env, jobject img, jstring name, int subfile, int mode)
{
	char path[4096];
	Pximg p = { 0 };
	Pnm h;
	Pxraster r;
	unsigned short *s;
	FILE *f = NULL;
	int err = pxpath(env, name, path, sizeof path);
	if (err == 0)
		err = pximg_open(env, img, &p);
	if (err == 0 && (f = fopen(path, "rb")) == NULL)
		err = PXERNOFILE;
	if (err == 0)
		err = pnmfind(f, subfile, &h);
	for (int z = 0; err == 0 && z < p.depth; z++) {
		if (z > 0 && pnmhead(f, &h) != 0)
			break;
		if ((s = malloc(sizeof *s * h.c * h.w * (size_t)h.h)) == NULL)
			err = PXERMALLOC;
		else if ((err = pnmraster(f, &h, s)) == 0) {
			r = (Pxraster){ h.w, h.h, h.c, h.maxval, pnmget, s };
			err = pxraster_put(&p, z, &r, NULL, mode);
		}
		free(s);
	}
	if (f != NULL)
		fclose(f);
	pximg_close(&p);
	return err;
}

/* A comment line of the header; line ends within it become spaces. */
static void pnmcomment(FILE *f, JNIEnv *env, jobjectArray a, int k)
{
	jstring s = a != NULL && k < (*env)->GetArrayLength(env, a) ? (*env)->GetObjectArrayElement(env, a, k) : NULL;
	const char *c = s != NULL ? (*env)->GetStringUTFChars(env, s, NULL) : NULL;
	if (c == NULL)
		return;
	fputs("# ", f);
	for (const char *t = c; *t; t++)
		putc(*t == '\n' || *t == '\r' ? ' ' : *t, f);
	putc('\n', f);
	(*env)->ReleaseStringUTFChars(env, s, c);
}

/*
 * Each plane of img as an image of the file: PPM where the image has three pixies or more, else
 * PGM, or PBM where bits is 1; of |bits| bits (1 to 16; 0: the image's), placed as tofile
 * places them; with the comments pgm_comments of info. The argument after bits is passed over.
 */
static int pgmwrite(JNIEnv *env, jobject img, jstring name, int bits, jobject info)
{
	char path[4096];
	Pximg p;
	FILE *f = NULL;
	double *line = NULL;
	double *out = NULL;
	unsigned char *row = NULL;
	jobjectArray comments = info != NULL ? pxgetobj(env, info, "pgm_comments", "[Ljava/lang/String;") : NULL;
	int err = pxpath(env, name, path, sizeof path), c, b, pbm;
	if (err == 0)
		err = pximg_open(env, img, &p);
	if (err != 0)
		return err;
	c = p.pixies >= 3 ? 3 : 1;
	bits = bits == 0 ? p.bitsused : bits > 16 ? 16 : bits < -16 ? -16 : bits;
	b = abs(bits);
	pbm = b == 1 && c == 1;
	line = malloc(sizeof *line * p.width * p.pixies);
	out = malloc(sizeof *out * p.width * c);
	row = malloc(2 * p.width * c);
	if (line == NULL || out == NULL || row == NULL)
		err = PXERMALLOC;
	else if ((f = fopen(path, "wb")) == NULL)
		err = PXERDOSIO;
	for (int z = 0; err == 0 && z < p.depth; z++) {
		fprintf(f, "P%d\n", pbm ? 4 : c == 3 ? 6 : 5);
		for (int k = 0; k < 4; k++)
			pnmcomment(f, env, comments, k);
		fprintf(f, "%d %d\n", p.width, p.height);
		if (!pbm)
			fprintf(f, "%ld\n", (1L << b) - 1);
		for (int y = 0; err == 0 && y < p.height; y++) {
			long n = (long)p.width * c;
			err = pxraster_line(&p, y, z, line, c, bits, out);
			if (pbm) {
				memset(row, 0, n = (p.width + 7) / 8);
				for (long x = 0; x < p.width; x++)
					row[x / 8] |= out[x] ? 0 : 0x80 >> x % 8;
			} else if (b > 8) {
				for (long i = 0; i < n; i++) {
					row[2 * i] = (unsigned char)((unsigned long)out[i] >> 8);
					row[2 * i + 1] = (unsigned char)(unsigned long)out[i];
				}
				n *= 2;
			} else
				for (long i = 0; i < n; i++)
					row[i] = (unsigned char)out[i];
			if (err == 0 && fwrite(row, 1, n, f) != (size_t)n)
				err = PXERDOSIO;
		}
	}
	if (f != NULL && fclose(f) != 0 && err == 0)
		err = PXERDOSIO;
	free(line);
	free(out);
	free(row);
	pximg_close(&p);
	return err;
}

/* Jpxipl: public static native int pxio8_pgmwrite(Jpxabortfunc, Jpximage, java.lang.String, int, int, Jpximfileinfo) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxio8_1pgmwrite(JNIEnv *env, jclass cls, jobject a0, jobject a1, jstring a2, jint a3, jint a4, jobject a5)
{
	return pxthrow(env, pgmwrite(env, a1, a2, a3, a5), "pxio8_pgmwrite");
}

/* Jpxipl: public static native int pxio8_pgmwriteseq(Jpxabortfunc, Jpximage3, java.lang.String, int, int, Jpximfileinfo) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxio8_1pgmwriteseq(JNIEnv *env, jclass cls, jobject a0, jobject a1, jstring a2, jint a3, jint a4, jobject a5)
{
	return pxthrow(env, pgmwrite(env, a1, a2, a3, a5), "pxio8_pgmwriteseq");
}

/* Jpxipl: public static native int pxio8_pgmread(Jpxabortfunc, Jpximage, java.lang.String, int, Jpxywindow, int) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxio8_1pgmread(JNIEnv *env, jclass cls, jobject a0, jobject a1, jstring a2, jint a3, jobject a4, jint a5)
{
	return pxthrow(env, pgmread(env, a1, a2, a3, a5), "pxio8_pgmread");
}

/* Jpxipl: public static native int pxio8_pgmreadseq(Jpxabortfunc, Jpximage3, java.lang.String, int, Jpxywindow, int) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxio8_1pgmreadseq(JNIEnv *env, jclass cls, jobject a0, jobject a1, jstring a2, jint a3, jobject a4, jint a5)
{
	return pxthrow(env, pgmread(env, a1, a2, a3, a5), "pxio8_pgmreadseq");
}

/* Its part of pxio8_fileinfo (stubs/jpxipl_files.h): type, size, samples and bits of image
 * index, its comments, and the count of the file's images (pgm_subfiles, and imdim3's depth). */
int pgm_fileinfo(JNIEnv *env, const char *path, jobject info, int index)
{
	Pnm h, t;
	int n = index + 1, err;
	FILE *f = fopen(path, "rb");
	if (f == NULL)
		return PXERNOFILE;
	err = pnmfind(f, index, &h);
	if (err == 0)
		err = pnmraster(f, &h, NULL);
	while (err == 0 && pnmhead(f, &t) == 0 && pnmraster(f, &t, NULL) == 0)
		n++;
	fclose(f);
	if (err != 0)
		return err;
	pxinfo_file(env, info, h.type % 3 == 1 ? "PBM" : h.c == 3 ? "PPM" : "PGM", h.w, h.h, n, h.c, pxbits(h.maxval));
	pxsetint(env, info, "pgm_subfiles", n);
	pxsetint(env, info, "pgm_subfile", index);
	for (int k = 0; k < 4; k++)
		pxsetstringelem(env, info, "pgm_comments", k, k < h.ncomm ? h.comm[k] : NULL);
	return 0;
}
