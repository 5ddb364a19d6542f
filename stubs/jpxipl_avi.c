/*
 * stubs/jpxipl_avi.c -- part of the stand-in for the native library jpxipl (the image processing
 * library): the AVI file reads and writes. Not written yet: each call answers "not available", PXERNOPTION (-6, in Jpxerrno).
 */
#include "jpxipl_files.h"

/* Jpxipl: public static native int pxio8_aviwriteseq(Jpxabortfunc, Jpximage3, Jpximage, java.lang.String, int, Jpximfileinfo) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxio8_1aviwriteseq(JNIEnv *env, jclass cls, jobject a0, jobject a1, jobject a2, jstring a3, jint a4, jobject a5)
{
	unavailable(env, PXERNOPTION, "pxio8_aviwriteseq");
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxio8_avireadseq(Jpxabortfunc, Jpximage3, Jpximage, java.lang.String, int, Jpxywindow, int) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxio8_1avireadseq(JNIEnv *env, jclass cls, jobject a0, jobject a1, jobject a2, jstring a3, jint a4, jobject a5, jint a6)
{
	unavailable(env, PXERNOPTION, "pxio8_avireadseq");
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxio8_aviread(Jpxabortfunc, Jpximage, Jpximage, java.lang.String, int, Jpxywindow, int) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxio8_1aviread(JNIEnv *env, jclass cls, jobject a0, jobject a1, jobject a2, jstring a3, jint a4, jobject a5, jint a6)
{
	unavailable(env, PXERNOPTION, "pxio8_aviread");
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxio8_aviwriteseqinit(Jpxabortfunc, long[], java.lang.String, Jpximage, Jpximage, int, Jpximfileinfo, int) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxio8_1aviwriteseqinit(JNIEnv *env, jclass cls, jobject a0, jlongArray a1, jstring a2, jobject a3, jobject a4, jint a5, jobject a6, jint a7)
{
	unavailable(env, PXERNOPTION, "pxio8_aviwriteseqinit");
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxio8_aviodmlwriteseqinit(Jpxabortfunc, long[], java.lang.String, Jpximage, Jpximage, int, Jpximfileinfo, int) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxio8_1aviodmlwriteseqinit(JNIEnv *env, jclass cls, jobject a0, jlongArray a1, jstring a2, jobject a3, jobject a4, jint a5, jobject a6, jint a7)
{
	unavailable(env, PXERNOPTION, "pxio8_aviodmlwriteseqinit");
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxio8_aviwriteseqadd(Jpxabortfunc, long[], java.lang.String, Jpximage, Jpximage, int, Jpximfileinfo) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxio8_1aviwriteseqadd(JNIEnv *env, jclass cls, jobject a0, jlongArray a1, jstring a2, jobject a3, jobject a4, jint a5, jobject a6)
{
	unavailable(env, PXERNOPTION, "pxio8_aviwriteseqadd");
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxio8_aviwriteseqdone(Jpxabortfunc, long[], java.lang.String) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxio8_1aviwriteseqdone(JNIEnv *env, jclass cls, jobject a0, jlongArray a1, jstring a2)
{
	unavailable(env, PXERNOPTION, "pxio8_aviwriteseqdone");
	return PXERNOPTION;
}

/* Its part of pxio8_fileinfo (stubs/jpxipl_files.h): not written yet. */
int avi_fileinfo(JNIEnv *env, const char *path, jobject info, int index)
{
	return PXERNOPTION;
}
