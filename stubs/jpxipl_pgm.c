/*
 * stubs/jpxipl_pgm.c -- part of the stand-in for the native library jpxipl (the image processing
 * library): the PGM file reads and writes. Not written yet: each call answers "not available", PXERNOPTION (-6, in Jpxerrno).
 */
#include "jpxipl_files.h"

/* Jpxipl: public static native int pxio8_pgmwrite(Jpxabortfunc, Jpximage, java.lang.String, int, int, Jpximfileinfo) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxio8_1pgmwrite(JNIEnv *env, jclass cls, jobject a0, jobject a1, jstring a2, jint a3, jint a4, jobject a5)
{
	unavailable(env, PXERNOPTION, "pxio8_pgmwrite");
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxio8_pgmwriteseq(Jpxabortfunc, Jpximage3, java.lang.String, int, int, Jpximfileinfo) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxio8_1pgmwriteseq(JNIEnv *env, jclass cls, jobject a0, jobject a1, jstring a2, jint a3, jint a4, jobject a5)
{
	unavailable(env, PXERNOPTION, "pxio8_pgmwriteseq");
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxio8_pgmread(Jpxabortfunc, Jpximage, java.lang.String, int, Jpxywindow, int) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxio8_1pgmread(JNIEnv *env, jclass cls, jobject a0, jobject a1, jstring a2, jint a3, jobject a4, jint a5)
{
	unavailable(env, PXERNOPTION, "pxio8_pgmread");
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxio8_pgmreadseq(Jpxabortfunc, Jpximage3, java.lang.String, int, Jpxywindow, int) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxio8_1pgmreadseq(JNIEnv *env, jclass cls, jobject a0, jobject a1, jstring a2, jint a3, jobject a4, jint a5)
{
	unavailable(env, PXERNOPTION, "pxio8_pgmreadseq");
	return PXERNOPTION;
}

/* Its part of pxio8_fileinfo (stubs/jpxipl_files.h): not written yet. */
int pgm_fileinfo(JNIEnv *env, const char *path, jobject info, int index)
{
	return PXERNOPTION;
}
