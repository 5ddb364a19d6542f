/*
 * stubs/jpxipl_ascii.c -- part of the stand-in for the native library jpxipl (the image processing
 * library): the ASCII file reads and writes. Not written yet: each call answers "not available", PXERNOPTION (-6, in Jpxerrno).
 */
#include "jpxipl_files.h"

/* Jpxipl: public static native int pxio8_asciiwrite(Jpxabortfunc, Jpximage, java.lang.String, byte, byte, int) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxio8_1asciiwrite(JNIEnv *env, jclass cls, jobject a0, jobject a1, jstring a2, jbyte a3, jbyte a4, jint a5)
{
	unavailable(env, PXERNOPTION, "pxio8_asciiwrite");
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxio8_asciiread(Jpxabortfunc, Jpximage, java.lang.String, byte) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxio8_1asciiread(JNIEnv *env, jclass cls, jobject a0, jobject a1, jstring a2, jbyte a3)
{
	unavailable(env, PXERNOPTION, "pxio8_asciiread");
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxio8_asciiwriteseq(Jpxabortfunc, Jpximage3, java.lang.String, byte, byte, byte, int) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxio8_1asciiwriteseq(JNIEnv *env, jclass cls, jobject a0, jobject a1, jstring a2, jbyte a3, jbyte a4, jbyte a5, jint a6)
{
	unavailable(env, PXERNOPTION, "pxio8_asciiwriteseq");
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxio8_asciireadseq(Jpxabortfunc, Jpximage3, java.lang.String, byte, byte) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxio8_1asciireadseq(JNIEnv *env, jclass cls, jobject a0, jobject a1, jstring a2, jbyte a3, jbyte a4)
{
	unavailable(env, PXERNOPTION, "pxio8_asciireadseq");
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxio8_asciiwritecoord(Jpxabortfunc, Jpximage, java.lang.String, java.lang.String, int, byte, byte, int, int) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxio8_1asciiwritecoord(JNIEnv *env, jclass cls, jobject a0, jobject a1, jstring a2, jstring a3, jint a4, jbyte a5, jbyte a6, jint a7, jint a8)
{
	unavailable(env, PXERNOPTION, "pxio8_asciiwritecoord");
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxio8_asciireadcoord(Jpxabortfunc, Jpximage, java.lang.String, int, byte, byte, int, int) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxio8_1asciireadcoord(JNIEnv *env, jclass cls, jobject a0, jobject a1, jstring a2, jint a3, jbyte a4, jbyte a5, jint a6, jint a7)
{
	unavailable(env, PXERNOPTION, "pxio8_asciireadcoord");
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxio8_asciiwriteseqinit(Jpxabortfunc, long[], java.lang.String, Jpximage, byte, byte, byte, int, int) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxio8_1asciiwriteseqinit(JNIEnv *env, jclass cls, jobject a0, jlongArray a1, jstring a2, jobject a3, jbyte a4, jbyte a5, jbyte a6, jint a7, jint a8)
{
	unavailable(env, PXERNOPTION, "pxio8_asciiwriteseqinit");
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxio8_asciiwriteseqadd(Jpxabortfunc, long[], java.lang.String, Jpximage) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxio8_1asciiwriteseqadd(JNIEnv *env, jclass cls, jobject a0, jlongArray a1, jstring a2, jobject a3)
{
	unavailable(env, PXERNOPTION, "pxio8_asciiwriteseqadd");
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxio8_asciiwriteseqdone(Jpxabortfunc, long[], java.lang.String) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxio8_1asciiwriteseqdone(JNIEnv *env, jclass cls, jobject a0, jlongArray a1, jstring a2)
{
	unavailable(env, PXERNOPTION, "pxio8_asciiwriteseqdone");
	return PXERNOPTION;
}
