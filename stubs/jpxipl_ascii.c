/*
 * stubs/jpxipl_ascii.c -- part of the stand-in for the native library jpxipl (the image processing
 * library): the ASCII file reads and writes. A file holds the pixels of the image's window as
 * decimal numbers, the pixies of each pixel one after another, line after line: the numbers
 * apart by the value delimiter, a file line ending after the line size's count of pixels, each
 * image line ending with the line delimiter (where one is given) and a line end, and each image
 * of a sequence with the image delimiter and a line end. A read takes the numbers in order; a
 * line delimiter ends the image line, an image delimiter the image (what they cut short is 0);
 * other characters part the numbers. The coordinate calls list pixels, an "x y" a line.
 */
#include "jpxipl_files.h"
#include <ctype.h>
#include <stdlib.h>
#include <string.h>

/* The planes of img onto f as text: a[0] the value delimiter, a[1] the line delimiter, a[2] the
 * image delimiter (0: none), a[3] the pixels a file line (0: all of an image line). */
static int ascput(FILE *f, JNIEnv *env, jobject img, const int a[4])
{
	Pximg p;
	int err = pximg_open(env, img, &p);
	double *v = err == 0 ? malloc(sizeof *v * p.width * p.pixies) : NULL;
	if (err == 0 && v == NULL)
		err = PXERMALLOC;
	for (int z = 0; err == 0 && z < p.depth; z++) {
		for (int y = 0; err == 0 && y < p.height; y++) {
			if ((err = pximg_get(&p, y, z, v)) != 0)
				break;
			for (long x = 0; x < p.width; x++)
				for (int k = 0; k < p.pixies; k++) {
					if (x > 0 || k > 0)
						putc(k == 0 && a[3] > 0 && x % a[3] == 0 ? '\n' : a[0] ? a[0] : ' ', f);
					fprintf(f, "%.*g", p.pixietype == PXDATFLOAT ? 9 : 17, v[x * p.pixies + k]);
				}
			if (a[1])
				putc(a[1], f);
			putc('\n', f);
		}
		if (a[2] && err == 0)
			fprintf(f, "%c\n", a[2]);
	}
	if (err == 0 && ferror(f))
		err = PXERDOSIO;
	free(v);
	pximg_close(&p);
	return err;
}

static int ascwrite(JNIEnv *env, jobject img, jstring name, const int a[4])
{
	char path[4096];
	FILE *f;
	int err = pxpath(env, name, path, sizeof path);
	if (err != 0)
		return err;
	if ((f = fopen(path, "wb")) == NULL)
		return PXERDOSIO;
	err = ascput(f, env, img, a);
	return fclose(f) != 0 && err == 0 ? PXERDOSIO : err;
}

/* Plane z of the image from the text of f, with line delimiter ld and image delimiter id (0:
 * none), a line at a time through v: 0, 1 where f ended before the plane's first number, or
 * PXERFILEFORM where within it. */
static int ascplane(FILE *f, Pximg *p, int z, int ld, int id, double *v)
{
	long n = 0, w = (long)p->width * p->pixies;
	int y = 0, c, end, err;
	for (;;) {
		if ((c = getc(f)) == EOF)
			return y == 0 && n == 0 ? 1 : PXERFILEFORM;
		end = 0;
		if (ld != 0 && c == (ld & 0xFF))
			end = n > 0;
		else if (id != 0 && c == (id & 0xFF))
			end = n > 0 || y > 0 ? 2 : 0;
		else if (isdigit(c) || c == '-' || c == '+' || c == '.') {
			ungetc(c, f);
			if (fscanf(f, "%lf", &v[n]) == 1)
				n++;
			else
				getc(f);
			end = n == w;
		}
		while (end && y < p->height) {
			while (n < w)
				v[n++] = 0;
			if ((err = pximg_put(p, y++, z, v)) != 0)
				return err;
			n = 0;
			end = end == 2;
		}
		if (y == p->height)
			return 0;
	}
}

/* The planes of img from the file's text (ascplane); a file with fewer images leaves the other
 * planes be, with none PXERFILEFORM. */
static int ascread(JNIEnv *env, jobject img, jstring name, int ld, int id)
{
	char path[4096];
	Pximg p = { 0 };
	FILE *f = NULL;
	double *v = NULL;
	int err = pxpath(env, name, path, sizeof path);
	if (err == 0)
		err = pximg_open(env, img, &p);
	if (err == 0 && (f = fopen(path, "rb")) == NULL)
		err = PXERNOFILE;
	if (err == 0 && (v = malloc(sizeof *v * p.width * p.pixies)) == NULL)
		err = PXERMALLOC;
	for (int z = 0; err == 0 && z < p.depth; z++)
		if ((err = ascplane(f, &p, z, ld, id, v)) == 1)
			err = z == 0 ? PXERFILEFORM : 0, z = p.depth;
	if (f != NULL)
		fclose(f);
	free(v);
	pximg_close(&p);
	return err;
}

/*
 * Sets the pixels of img listed in the file, an "x y" (of its window) a line, to value; lines end
 * with ld or a line end; lines starting with the comment character cc, lines without two numbers
 * and pixels outside the window are passed over.
 */
static int readcoord(JNIEnv *env, jobject img, jstring name, double value, int cc, int ld)
{
	char path[4096], buf[256];
	Pximg p = { 0 };
	FILE *f = NULL;
	double *v = NULL, x, y;
	int err = pxpath(env, name, path, sizeof path), c = 0;
	if (err == 0)
		err = pximg_open(env, img, &p);
	if (err == 0 && (f = fopen(path, "rb")) == NULL)
		err = PXERNOFILE;
	if (err == 0 && (v = malloc(sizeof *v * p.width * p.pixies)) == NULL)
		err = PXERMALLOC;
	while (err == 0 && c != EOF) {
		size_t n = 0;
		int first = 0;
		while ((c = getc(f)) != EOF && c != '\n' && (ld == 0 || c != (ld & 0xFF))) {
			if (n == 0)
				first = c;
			if (n < sizeof buf - 1)
				buf[n++] = c != 0 && strchr("+-.0123456789eE", c) != NULL ? (char)c : ' ';
		}
		buf[n] = 0;
		if ((cc != 0 && first == (cc & 0xFF)) || sscanf(buf, "%lf %lf", &x, &y) != 2
			|| x < 0 || x >= p.width || y < 0 || y >= p.height)
			continue;
		if ((err = pximg_get(&p, (int)y, 0, v)) == 0) {
			for (int k = 0; k < p.pixies; k++)
				v[(long)x * p.pixies + k] = value;
			err = pximg_put(&p, (int)y, 0, v);
		}
	}
	if (f != NULL)
		fclose(f);
	free(v);
	pximg_close(&p);
	return err;
}

/*
 * Lists the pixels of img where a pixie has a bit of mask, an "x y" (of its window) a line, each
 * line ended with ld (0: a line end); first the header, where given, after the comment
 * character cc (where given). The last two arguments (callers give 0) are passed over.
 */
static int writecoord(JNIEnv *env, jobject img, jstring name, jstring header, jint mask, int cc, int ld)
{
	char path[4096];
	Pximg p;
	FILE *f;
	double *v = NULL;
	const char *h;
	int err = pxpath(env, name, path, sizeof path);
	ld = ld ? ld : '\n';
	if (err == 0)
		err = pximg_open(env, img, &p);
	if (err != 0)
		return err;
	if ((f = fopen(path, "wb")) == NULL)
		err = PXERDOSIO;
	else if ((v = malloc(sizeof *v * p.width * p.pixies)) == NULL)
		err = PXERMALLOC;
	if (err == 0 && header != NULL && (h = (*env)->GetStringUTFChars(env, header, NULL)) != NULL) {
		if (cc)
			putc(cc, f);
		fprintf(f, "%s%c", h, ld);
		(*env)->ReleaseStringUTFChars(env, header, h);
	}
	for (int y = 0; err == 0 && y < p.height; y++)
		if ((err = pximg_get(&p, y, 0, v)) == 0)
			for (long x = 0; x < p.width; x++)
				for (int k = 0; k < p.pixies; k++)
					if (((unsigned long)v[x * p.pixies + k] & (unsigned)mask) != 0) {
						fprintf(f, "%ld %d%c", x, y, ld);
						break;
					}
	if (f != NULL && fclose(f) != 0 && err == 0)
		err = PXERDOSIO;
	free(v);
	pximg_close(&p);
	return err;
}

/* Jpxipl: public static native int pxio8_asciiwrite(Jpxabortfunc, Jpximage, java.lang.String, byte, byte, int) throws JpxerrnoException:
 * value delimiter, line delimiter, pixels a file line. */
JNIEXPORT jint JNICALL Java_Jpxipl_pxio8_1asciiwrite(JNIEnv *env, jclass cls, jobject a0, jobject a1, jstring a2, jbyte a3, jbyte a4, jint a5)
{
	return pxthrow(env, ascwrite(env, a1, a2, (int[4]){ a3 & 0xFF, a4 & 0xFF, 0, a5 }), "pxio8_asciiwrite");
}

/* Jpxipl: public static native int pxio8_asciiread(Jpxabortfunc, Jpximage, java.lang.String, byte) throws JpxerrnoException:
 * line delimiter. */
JNIEXPORT jint JNICALL Java_Jpxipl_pxio8_1asciiread(JNIEnv *env, jclass cls, jobject a0, jobject a1, jstring a2, jbyte a3)
{
	return pxthrow(env, ascread(env, a1, a2, a3 & 0xFF, 0), "pxio8_asciiread");
}

/* Jpxipl: public static native int pxio8_asciiwriteseq(Jpxabortfunc, Jpximage3, java.lang.String, byte, byte, byte, int) throws JpxerrnoException:
 * value, line and image delimiters, pixels a file line. */
JNIEXPORT jint JNICALL Java_Jpxipl_pxio8_1asciiwriteseq(JNIEnv *env, jclass cls, jobject a0, jobject a1, jstring a2, jbyte a3, jbyte a4, jbyte a5, jint a6)
{
	return pxthrow(env, ascwrite(env, a1, a2, (int[4]){ a3 & 0xFF, a4 & 0xFF, a5 & 0xFF, a6 }), "pxio8_asciiwriteseq");
}

/* Jpxipl: public static native int pxio8_asciireadseq(Jpxabortfunc, Jpximage3, java.lang.String, byte, byte) throws JpxerrnoException:
 * line and image delimiters. */
JNIEXPORT jint JNICALL Java_Jpxipl_pxio8_1asciireadseq(JNIEnv *env, jclass cls, jobject a0, jobject a1, jstring a2, jbyte a3, jbyte a4)
{
	return pxthrow(env, ascread(env, a1, a2, a3 & 0xFF, a4 & 0xFF), "pxio8_asciireadseq");
}

/* Jpxipl: public static native int pxio8_asciiwritecoord(Jpxabortfunc, Jpximage, java.lang.String, java.lang.String, int, byte, byte, int, int) throws JpxerrnoException:
 * header, mask, comment character, line delimiter. */
JNIEXPORT jint JNICALL Java_Jpxipl_pxio8_1asciiwritecoord(JNIEnv *env, jclass cls, jobject a0, jobject a1, jstring a2, jstring a3, jint a4, jbyte a5, jbyte a6, jint a7, jint a8)
{
	return pxthrow(env, writecoord(env, a1, a2, a3, a4, a5 & 0xFF, a6 & 0xFF), "pxio8_asciiwritecoord");
}

/* Jpxipl: public static native int pxio8_asciireadcoord(Jpxabortfunc, Jpximage, java.lang.String, int, byte, byte, int, int) throws JpxerrnoException:
 * value, comment character, line delimiter; the last two arguments (callers give 0) are passed
 * over. */
JNIEXPORT jint JNICALL Java_Jpxipl_pxio8_1asciireadcoord(JNIEnv *env, jclass cls, jobject a0, jobject a1, jstring a2, jint a3, jbyte a4, jbyte a5, jint a6, jint a7)
{
	return pxthrow(env, readcoord(env, a1, a2, a3, a4 & 0xFF, a5 & 0xFF), "pxio8_asciireadcoord");
}

/* Jpxipl: public static native int pxio8_asciiwriteseqinit(Jpxabortfunc, long[], java.lang.String, Jpximage, byte, byte, byte, int, int) throws JpxerrnoException:
 * opens the file, its state (the delimiters and pixels a file line) in the handle; the image and
 * the count are passed over. */
JNIEXPORT jint JNICALL Java_Jpxipl_pxio8_1asciiwriteseqinit(JNIEnv *env, jclass cls, jobject a0, jlongArray a1, jstring a2, jobject a3, jbyte a4, jbyte a5, jbyte a6, jint a7, jint a8)
{
	return pxthrow(env, pxseq_open(env, a1, a2, (int[4]){ a4 & 0xFF, a5 & 0xFF, a6 & 0xFF, a7 }), "pxio8_asciiwriteseqinit");
}

/* Jpxipl: public static native int pxio8_asciiwriteseqadd(Jpxabortfunc, long[], java.lang.String, Jpximage) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxio8_1asciiwriteseqadd(JNIEnv *env, jclass cls, jobject a0, jlongArray a1, jstring a2, jobject a3)
{
	Pxseq *s = pxseq(env, a1);
	return pxthrow(env, s == NULL ? PXERBADPARM : ascput(s->f, env, a3, s->arg), "pxio8_asciiwriteseqadd");
}

/* Jpxipl: public static native int pxio8_asciiwriteseqdone(Jpxabortfunc, long[], java.lang.String) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxio8_1asciiwriteseqdone(JNIEnv *env, jclass cls, jobject a0, jlongArray a1, jstring a2)
{
	return pxthrow(env, pxseq_close(env, a1), "pxio8_asciiwriteseqdone");
}
