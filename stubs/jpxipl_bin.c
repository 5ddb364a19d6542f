/*
 * stubs/jpxipl_bin.c -- part of the stand-in for the native library jpxipl (the image processing
 * library): the binary file reads and writes. A file holds the pixels of the image's window,
 * line after line and (a sequence) plane after plane, each pixie as the image keeps it (the size
 * of its pixie type, this machine's byte order); or packed (flags bit 1), a bit a pixie, 1 where
 * it is over half the image's largest value (a 1 read is the largest), each line padded to a
 * byte, least significant bit first, or (flags bit 0) most. A read passes over a count of bytes
 * at the file's start and, in a sequence, a count after each plane. Also here, and used by
 * stubs/jpxipl_ascii.c and stubs/jpxipl_fits.c: a sequence write's file and state, kept in the
 * long[] handle of its calls.
 */
#include "jpxipl_files.h"
#include <math.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>

/* The state in handle, or NULL. */
Pxseq *pxseq(JNIEnv *env, jlongArray handle)
{
	jlong v = 0;
	if (handle != NULL && (*env)->GetArrayLength(env, handle) > 0)
		(*env)->GetLongArrayRegion(env, handle, 0, 1, &v);
	return (Pxseq *)(intptr_t)v;
}

/* Opens a sequence write's file, its state with the arguments arg in handle; 0 or an error code. */
int pxseq_open(JNIEnv *env, jlongArray handle, jstring name, const int arg[4])
{
	char path[4096];
	Pxseq *s;
	jlong v;
	int err = handle == NULL || (*env)->GetArrayLength(env, handle) < 1 ? PXERBADPARM : pxpath(env, name, path, sizeof path);
	if (err != 0)
		return err;
	if ((s = malloc(sizeof *s)) == NULL)
		return PXERMALLOC;
	if ((s->f = fopen(path, "wb")) == NULL) {
		free(s);
		return PXERDOSIO;
	}
	memcpy(s->arg, arg, sizeof s->arg);
	v = (jlong)(intptr_t)s;
	(*env)->SetLongArrayRegion(env, handle, 0, 1, &v);
	return 0;
}

/* Closes a sequence write's file, its state gone from handle; 0 or an error code. */
int pxseq_close(JNIEnv *env, jlongArray handle)
{
	Pxseq *s = pxseq(env, handle);
	jlong v = 0;
	int err = s == NULL ? PXERBADPARM : fclose(s->f) != 0 ? PXERDOSIO : 0;
	free(s);
	if (s != NULL)
		(*env)->SetLongArrayRegion(env, handle, 0, 1, &v);
	return err;
}

/* Bytes of a line of the file. */
static long linebytes(const Pximg *p, int flags)
{
	long n = (long)p->width * p->pixies;
	int t = p->pixietype;
	return flags & 2 ? (n + 7) / 8 : n * (t == PXDATUCHAR ? 1 : t == PXDATUSHORT ? 2 : t == PXDATULONG ? (long)sizeof(unsigned long)
		: t == PXDATDOUBLE ? 8 : 4);
}

#define MOVE(T) (tofile ? (void)(((T *)b)[i] = (T)v[i]) : (void)(v[i] = ((T *)b)[i]))

/* A line's values v into the file's bytes b (tofile), or back. */
static void convert(const Pximg *p, double *v, unsigned char *b, int flags, int tofile)
{
	long n = (long)p->width * p->pixies;
	double max = p->pixietype >= PXDATFLOAT ? 1 : ldexp(1, p->bitsused) - 1;
	for (long i = 0; i < n; i++) {
		int bit = flags & 1 ? 0x80 >> i % 8 : 1 << i % 8;
		if (flags & 2 && tofile)
			b[i / 8] = (unsigned char)((i % 8 ? b[i / 8] : 0) | (v[i] * 2 > max ? bit : 0));
		else if (flags & 2)
			v[i] = b[i / 8] & bit ? max : 0;
		else if (p->pixietype == PXDATUCHAR)
			MOVE(unsigned char);
		else if (p->pixietype == PXDATUSHORT)
			MOVE(unsigned short);
		else if (p->pixietype == PXDATUINT)
			MOVE(unsigned int);
		else if (p->pixietype == PXDATULONG)
			MOVE(unsigned long);
		else if (p->pixietype == PXDATFLOAT)
			MOVE(float);
		else
			MOVE(double);
	}
}

/*
 * The planes of img from the file: the first after skip bytes, each after skip2 bytes past the
 * one before; a file with fewer whole planes leaves the others be, with none PXERFILEFORM.
 */
static int binread(JNIEnv *env, jobject img, jstring name, int flags, jlong skip, jlong skip2)
{
	char path[4096];
	Pximg p = { 0 };
	FILE *f = NULL;
	unsigned char *b = NULL;
	double *v = NULL;
	long nb = 0, plane = 0, size = 0, have = 0;
	int err = pxpath(env, name, path, sizeof path);
	if (err == 0)
		err = pximg_open(env, img, &p);
	if (err == 0 && (f = fopen(path, "rb")) == NULL)
		err = PXERNOFILE;
	if (err == 0) {
		nb = linebytes(&p, flags);
		plane = nb * p.height;
		b = malloc(nb);
		v = malloc(sizeof *v * p.width * p.pixies);
		if (fseek(f, 0, SEEK_END) == 0)
			size = ftell(f);
		have = size < skip + plane ? 0 : (size - skip - plane) / (plane + skip2) + 1;
		err = b == NULL || v == NULL ? PXERMALLOC : have == 0 ? PXERFILEFORM : 0;
	}
	for (int z = 0; err == 0 && z < p.depth && z < have; z++) {
		fseek(f, skip + z * (plane + skip2), SEEK_SET);
		for (int y = 0; err == 0 && y < p.height; y++)
			if (fread(b, 1, nb, f) != (size_t)nb)
				err = PXERFILEFORM;
			else {
				convert(&p, v, b, flags, 0);
				err = pximg_put(&p, y, z, v);
			}
	}
	if (f != NULL)
		fclose(f);
	free(b);
	free(v);
	pximg_close(&p);
	return err;
}

/* The planes of img onto f. */
static int binput(FILE *f, JNIEnv *env, jobject img, int flags)
{
	Pximg p;
	int err = pximg_open(env, img, &p);
	long nb = err == 0 ? linebytes(&p, flags) : 0;
	unsigned char *b = err == 0 ? malloc(nb) : NULL;
	double *v = err == 0 ? malloc(sizeof *v * p.width * p.pixies) : NULL;
	if (err == 0 && (b == NULL || v == NULL))
		err = PXERMALLOC;
	for (int z = 0; err == 0 && z < p.depth; z++)
		for (int y = 0; err == 0 && y < p.height; y++)
			if ((err = pximg_get(&p, y, z, v)) == 0) {
				convert(&p, v, b, flags, 1);
				if (fwrite(b, 1, nb, f) != (size_t)nb)
					err = PXERDOSIO;
			}
	free(b);
	free(v);
	pximg_close(&p);
	return err;
}

static int binwrite(JNIEnv *env, jobject img, jstring name, int flags)
{
	char path[4096];
	FILE *f;
	int err = pxpath(env, name, path, sizeof path);
	if (err != 0)
		return err;
	if ((f = fopen(path, "wb")) == NULL)
		return PXERDOSIO;
	err = binput(f, env, img, flags);
	return fclose(f) != 0 && err == 0 ? PXERDOSIO : err;
}

/* Jpxipl: public static native int pxio8_binread(Jpxabortfunc, Jpximage, java.lang.String, long) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxio8_1binread(JNIEnv *env, jclass cls, jobject a0, jobject a1, jstring a2, jlong a3)
{
	return pxthrow(env, binread(env, a1, a2, 0, a3, 0), "pxio8_binread");
}

/* Jpxipl: public static native int pxio8_binwrite(Jpxabortfunc, Jpximage, java.lang.String) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxio8_1binwrite(JNIEnv *env, jclass cls, jobject a0, jobject a1, jstring a2)
{
	return pxthrow(env, binwrite(env, a1, a2, 0), "pxio8_binwrite");
}

/* Jpxipl: public static native int pxio8_bin1read(Jpxabortfunc, Jpximage, java.lang.String, int, long) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxio8_1bin1read(JNIEnv *env, jclass cls, jobject a0, jobject a1, jstring a2, jint a3, jlong a4)
{
	return pxthrow(env, binread(env, a1, a2, a3, a4, 0), "pxio8_bin1read");
}

/* Jpxipl: public static native int pxio8_bin1write(Jpxabortfunc, Jpximage, java.lang.String, int) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxio8_1bin1write(JNIEnv *env, jclass cls, jobject a0, jobject a1, jstring a2, jint a3)
{
	return pxthrow(env, binwrite(env, a1, a2, a3), "pxio8_bin1write");
}

/* Jpxipl: public static native int pxio8_binreadseq(Jpxabortfunc, Jpximage3, java.lang.String, int, long, long) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxio8_1binreadseq(JNIEnv *env, jclass cls, jobject a0, jobject a1, jstring a2, jint a3, jlong a4, jlong a5)
{
	return pxthrow(env, binread(env, a1, a2, a3, a4, a5), "pxio8_binreadseq");
}

/* Jpxipl: public static native int pxio8_binwriteseq(Jpxabortfunc, Jpximage3, java.lang.String, int) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxio8_1binwriteseq(JNIEnv *env, jclass cls, jobject a0, jobject a1, jstring a2, jint a3)
{
	return pxthrow(env, binwrite(env, a1, a2, a3), "pxio8_binwriteseq");
}

/* Jpxipl: public static native int pxio8_bin1readseq(Jpxabortfunc, Jpximage3, java.lang.String, int, long, long) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxio8_1bin1readseq(JNIEnv *env, jclass cls, jobject a0, jobject a1, jstring a2, jint a3, jlong a4, jlong a5)
{
	return pxthrow(env, binread(env, a1, a2, a3, a4, a5), "pxio8_bin1readseq");
}

/* Jpxipl: public static native int pxio8_bin1writeseq(Jpxabortfunc, Jpximage3, java.lang.String, int) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxio8_1bin1writeseq(JNIEnv *env, jclass cls, jobject a0, jobject a1, jstring a2, jint a3)
{
	return pxthrow(env, binwrite(env, a1, a2, a3), "pxio8_bin1writeseq");
}

/* Jpxipl: public static native int pxio8_binwriteseqinit(Jpxabortfunc, long[], java.lang.String, Jpximage, int, int, int, int) throws JpxerrnoException:
 * opens the file, its state (and the flags) in the handle; the image, the two arguments after
 * the flags (callers give 0) and the count are passed over. */
JNIEXPORT jint JNICALL Java_Jpxipl_pxio8_1binwriteseqinit(JNIEnv *env, jclass cls, jobject a0, jlongArray a1, jstring a2, jobject a3, jint a4, jint a5, jint a6, jint a7)
{
	return pxthrow(env, pxseq_open(env, a1, a2, (int[4]){ a4 }), "pxio8_binwriteseqinit");
}

/* Jpxipl: public static native int pxio8_binwriteseqadd(Jpxabortfunc, long[], java.lang.String, Jpximage) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxio8_1binwriteseqadd(JNIEnv *env, jclass cls, jobject a0, jlongArray a1, jstring a2, jobject a3)
{
	Pxseq *s = pxseq(env, a1);
	return pxthrow(env, s == NULL ? PXERBADPARM : binput(s->f, env, a3, s->arg[0]), "pxio8_binwriteseqadd");
}

/* Jpxipl: public static native int pxio8_binwriteseqdone(Jpxabortfunc, long[], java.lang.String) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxio8_1binwriteseqdone(JNIEnv *env, jclass cls, jobject a0, jlongArray a1, jstring a2)
{
	return pxthrow(env, pxseq_close(env, a1), "pxio8_binwriteseqdone");
}
