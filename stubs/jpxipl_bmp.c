/*
 * stubs/jpxipl_bmp.c -- part of the stand-in for the native library jpxipl (the image processing
 * library): the BMP file reads and writes. Not written yet: each call answers "not available", PXERNOPTION (-6, in Jpxerrno).
 */
#include "jpxipl_files.h"

/* Jpxipl: public static native int pxio8_bmpwrite(Jpxabortfunc, Jpximage, Jpximage, java.lang.String, int, Jpximfileinfo) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxio8_1bmpwrite(JNIEnv *env, jclass cls, jobject a0, jobject a1, jobject a2, jstring a3, jint a4, jobject a5)
{
	unavailable(env, PXERNOPTION, "pxio8_bmpwrite");
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxio8_bmpread(Jpxabortfunc, Jpximage, Jpximage, java.lang.String, Jpxywindow, int) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxio8_1bmpread(JNIEnv *env, jclass cls, jobject a0, jobject a1, jobject a2, jstring a3, jobject a4, jint a5)
{
	unavailable(env, PXERNOPTION, "pxio8_bmpread");
	return PXERNOPTION;
}

/* Its part of pxio8_fileinfo (stubs/jpxipl_files.h): not written yet. */
int bmp_fileinfo(JNIEnv *env, const char *path, jobject info, int index)
{
	return PXERNOPTION;
}
