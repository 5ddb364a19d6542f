/*
 * stubs/jpxipl_jpeg.c -- part of the stand-in for the native library jpxipl (the image processing
 * library): the JPEG file reads and writes. Not written yet: each call answers "not available", PXERNOPTION (-6, in Jpxerrno).
 */
#include "jpxipl_files.h"

/* Jpxipl: public static native int pxio8_jpegwrite(Jpxabortfunc, Jpximage, Jpximage, java.lang.String, int, Jpximfileinfo) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxio8_1jpegwrite(JNIEnv *env, jclass cls, jobject a0, jobject a1, jobject a2, jstring a3, jint a4, jobject a5)
{
	unavailable(env, PXERNOPTION, "pxio8_jpegwrite");
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxio8_jpegread(Jpxabortfunc, Jpximage, Jpximage, java.lang.String, Jpxywindow, int) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxio8_1jpegread(JNIEnv *env, jclass cls, jobject a0, jobject a1, jobject a2, jstring a3, jobject a4, jint a5)
{
	unavailable(env, PXERNOPTION, "pxio8_jpegread");
	return PXERNOPTION;
}

/* Its part of pxio8_fileinfo (stubs/jpxipl_files.h): not written yet. */
int jpeg_fileinfo(JNIEnv *env, const char *path, jobject info, int index)
{
	return PXERNOPTION;
}
