/*
 * stubs/jpxipl_tiff.c -- part of the stand-in for the native library jpxipl (the image processing
 * library): the TIFF file reads and writes. Not written yet: each call answers "not available", PXERNOPTION (-6, in Jpxerrno).
 */
#include "jpxipl_files.h"

/* Jpxipl: public static native int pxio8_tifwrite(Jpxabortfunc, Jpximage, Jpximage, java.lang.String, int, int, int, Jpximfileinfo) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxio8_1tifwrite(JNIEnv *env, jclass cls, jobject a0, jobject a1, jobject a2, jstring a3, jint a4, jint a5, jint a6, jobject a7)
{
	unavailable(env, PXERNOPTION, "pxio8_tifwrite");
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxio8_tifread(Jpxabortfunc, Jpximage, Jpximage, java.lang.String, int, Jpxywindow, int) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxio8_1tifread(JNIEnv *env, jclass cls, jobject a0, jobject a1, jobject a2, jstring a3, jint a4, jobject a5, jint a6)
{
	unavailable(env, PXERNOPTION, "pxio8_tifread");
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxio8_tifwriteseq(Jpxabortfunc, Jpximage3, Jpximage, java.lang.String, int, int, int, Jpximfileinfo) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxio8_1tifwriteseq(JNIEnv *env, jclass cls, jobject a0, jobject a1, jobject a2, jstring a3, jint a4, jint a5, jint a6, jobject a7)
{
	unavailable(env, PXERNOPTION, "pxio8_tifwriteseq");
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxio8_tifreadseq(Jpxabortfunc, Jpximage3, Jpximage, java.lang.String, int, Jpxywindow, int) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxio8_1tifreadseq(JNIEnv *env, jclass cls, jobject a0, jobject a1, jobject a2, jstring a3, jint a4, jobject a5, jint a6)
{
	unavailable(env, PXERNOPTION, "pxio8_tifreadseq");
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxio8_tifwriteseqinit(Jpxabortfunc, long[], java.lang.String, Jpximage, Jpximage, int, int, Jpximfileinfo, int) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxio8_1tifwriteseqinit(JNIEnv *env, jclass cls, jobject a0, jlongArray a1, jstring a2, jobject a3, jobject a4, jint a5, jint a6, jobject a7, jint a8)
{
	unavailable(env, PXERNOPTION, "pxio8_tifwriteseqinit");
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxio8_tifwriteseqadd(Jpxabortfunc, long[], java.lang.String, Jpximage, Jpximage, int, int, Jpximfileinfo) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxio8_1tifwriteseqadd(JNIEnv *env, jclass cls, jobject a0, jlongArray a1, jstring a2, jobject a3, jobject a4, jint a5, jint a6, jobject a7)
{
	unavailable(env, PXERNOPTION, "pxio8_tifwriteseqadd");
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxio8_tifwriteseqdone(Jpxabortfunc, long[], java.lang.String) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxio8_1tifwriteseqdone(JNIEnv *env, jclass cls, jobject a0, jlongArray a1, jstring a2)
{
	unavailable(env, PXERNOPTION, "pxio8_tifwriteseqdone");
	return PXERNOPTION;
}

/* Its part of pxio8_fileinfo (stubs/jpxipl_files.h): not written yet. */
int tiff_fileinfo(JNIEnv *env, const char *path, jobject info, int index)
{
	return PXERNOPTION;
}
