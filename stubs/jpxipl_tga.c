/*
 * stubs/jpxipl_tga.c -- part of the stand-in for the native library jpxipl (the image processing
 * library): the TGA file writes. Not written yet: each call answers "not available", PXERNOPTION (-6, in Jpxerrno).
 */
#include "jpxipl_files.h"

/* Jpxipl: public static native int pxio8_tgawrite(Jpxabortfunc, Jpximage, Jpximage, java.lang.String, int, int) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxio8_1tgawrite(JNIEnv *env, jclass cls, jobject a0, jobject a1, jobject a2, jstring a3, jint a4, jint a5)
{
	unavailable(env, PXERNOPTION, "pxio8_tgawrite");
	return PXERNOPTION;
}
