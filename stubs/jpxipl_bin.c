/*
 * stubs/jpxipl_bin.c -- part of the stand-in for the native library jpxipl (the image processing
 * library): the binary file reads and writes. Not written yet: each call answers "not available", PXERNOPTION (-6, in Jpxerrno).
 */
#include "jpxipl_files.h"

/* Jpxipl: public static native int pxio8_binread(Jpxabortfunc, Jpximage, java.lang.String, long) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxio8_1binread(JNIEnv *env, jclass cls, jobject a0, jobject a1, jstring a2, jlong a3)
{
	unavailable(env, PXERNOPTION, "pxio8_binread");
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxio8_binwrite(Jpxabortfunc, Jpximage, java.lang.String) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxio8_1binwrite(JNIEnv *env, jclass cls, jobject a0, jobject a1, jstring a2)
{
	unavailable(env, PXERNOPTION, "pxio8_binwrite");
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxio8_bin1read(Jpxabortfunc, Jpximage, java.lang.String, int, long) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxio8_1bin1read(JNIEnv *env, jclass cls, jobject a0, jobject a1, jstring a2, jint a3, jlong a4)
{
	unavailable(env, PXERNOPTION, "pxio8_bin1read");
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxio8_bin1write(Jpxabortfunc, Jpximage, java.lang.String, int) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxio8_1bin1write(JNIEnv *env, jclass cls, jobject a0, jobject a1, jstring a2, jint a3)
{
	unavailable(env, PXERNOPTION, "pxio8_bin1write");
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxio8_binreadseq(Jpxabortfunc, Jpximage3, java.lang.String, int, long, long) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxio8_1binreadseq(JNIEnv *env, jclass cls, jobject a0, jobject a1, jstring a2, jint a3, jlong a4, jlong a5)
{
	unavailable(env, PXERNOPTION, "pxio8_binreadseq");
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxio8_binwriteseq(Jpxabortfunc, Jpximage3, java.lang.String, int) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxio8_1binwriteseq(JNIEnv *env, jclass cls, jobject a0, jobject a1, jstring a2, jint a3)
{
	unavailable(env, PXERNOPTION, "pxio8_binwriteseq");
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxio8_bin1readseq(Jpxabortfunc, Jpximage3, java.lang.String, int, long, long) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxio8_1bin1readseq(JNIEnv *env, jclass cls, jobject a0, jobject a1, jstring a2, jint a3, jlong a4, jlong a5)
{
	unavailable(env, PXERNOPTION, "pxio8_bin1readseq");
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxio8_bin1writeseq(Jpxabortfunc, Jpximage3, java.lang.String, int) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxio8_1bin1writeseq(JNIEnv *env, jclass cls, jobject a0, jobject a1, jstring a2, jint a3)
{
	unavailable(env, PXERNOPTION, "pxio8_bin1writeseq");
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxio8_binwriteseqinit(Jpxabortfunc, long[], java.lang.String, Jpximage, int, int, int, int) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxio8_1binwriteseqinit(JNIEnv *env, jclass cls, jobject a0, jlongArray a1, jstring a2, jobject a3, jint a4, jint a5, jint a6, jint a7)
{
	unavailable(env, PXERNOPTION, "pxio8_binwriteseqinit");
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxio8_binwriteseqadd(Jpxabortfunc, long[], java.lang.String, Jpximage) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxio8_1binwriteseqadd(JNIEnv *env, jclass cls, jobject a0, jlongArray a1, jstring a2, jobject a3)
{
	unavailable(env, PXERNOPTION, "pxio8_binwriteseqadd");
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxio8_binwriteseqdone(Jpxabortfunc, long[], java.lang.String) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxio8_1binwriteseqdone(JNIEnv *env, jclass cls, jobject a0, jlongArray a1, jstring a2)
{
	unavailable(env, PXERNOPTION, "pxio8_binwriteseqdone");
	return PXERNOPTION;
}
