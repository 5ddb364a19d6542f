/*
 * stubs/jpxipl_fits.c -- part of the stand-in for the native library jpxipl (the image processing
 * library): the FITS file reads and writes. Not written yet: each call answers "not available", PXERNOPTION (-6, in Jpxerrno).
 */
#include "jpxipl_files.h"

/* Jpxipl: public static native int pxio8_fitswrite(Jpxabortfunc, Jpximage, Jpximage, java.lang.String, int, int, int, Jpximfileinfo) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxio8_1fitswrite(JNIEnv *env, jclass cls, jobject a0, jobject a1, jobject a2, jstring a3, jint a4, jint a5, jint a6, jobject a7)
{
	unavailable(env, PXERNOPTION, "pxio8_fitswrite");
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxio8_fitsread(Jpxabortfunc, Jpximage, Jpximage, java.lang.String, int, int, Jpxywindow, int) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxio8_1fitsread(JNIEnv *env, jclass cls, jobject a0, jobject a1, jobject a2, jstring a3, jint a4, jint a5, jobject a6, jint a7)
{
	unavailable(env, PXERNOPTION, "pxio8_fitsread");
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxio8_fitswriteseq(Jpxabortfunc, Jpximage3, java.lang.String, int, int, Jpximfileinfo) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxio8_1fitswriteseq(JNIEnv *env, jclass cls, jobject a0, jobject a1, jstring a2, jint a3, jint a4, jobject a5)
{
	unavailable(env, PXERNOPTION, "pxio8_fitswriteseq");
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxio8_fitsreadseq(Jpxabortfunc, Jpximage3, java.lang.String, int, Jpxywindow, int) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxio8_1fitsreadseq(JNIEnv *env, jclass cls, jobject a0, jobject a1, jstring a2, jint a3, jobject a4, jint a5)
{
	unavailable(env, PXERNOPTION, "pxio8_fitsreadseq");
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxio8_fitswriteseqinit(Jpxabortfunc, long[], java.lang.String, Jpximage3, int, int, Jpximfileinfo, int) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxio8_1fitswriteseqinit(JNIEnv *env, jclass cls, jobject a0, jlongArray a1, jstring a2, jobject a3, jint a4, jint a5, jobject a6, jint a7)
{
	unavailable(env, PXERNOPTION, "pxio8_fitswriteseqinit");
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxio8_fitswriteseqadd(Jpxabortfunc, long[], java.lang.String, Jpximage, int, Jpximfileinfo) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxio8_1fitswriteseqadd(JNIEnv *env, jclass cls, jobject a0, jlongArray a1, jstring a2, jobject a3, jint a4, jobject a5)
{
	unavailable(env, PXERNOPTION, "pxio8_fitswriteseqadd");
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxio8_fitswriteseqdone(Jpxabortfunc, long[], java.lang.String) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxio8_1fitswriteseqdone(JNIEnv *env, jclass cls, jobject a0, jlongArray a1, jstring a2)
{
	unavailable(env, PXERNOPTION, "pxio8_fitswriteseqdone");
	return PXERNOPTION;
}

/* Its part of pxio8_fileinfo (stubs/jpxipl_files.h): not written yet. */
int fits_fileinfo(JNIEnv *env, const char *path, jobject info, int index)
{
	return PXERNOPTION;
}
