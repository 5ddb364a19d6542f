/*
 * stubs/jpximage_fileseq.c -- part of the stand-in for the native library jpximage (the image
 * access library): the sequence images over image files. Not written yet: each call answers
 * "not available", PXERNOPTION (-6, in Jpxerrno).
 */
#include "jpximage.h"

/* Jpximage3: public synchronized native int pximage3_buftiffseq(long[], Jpximage, Jpximage, java.lang.String, int, int, int) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpximage3_pximage3_1buftiffseq(JNIEnv *env, jobject self, jlongArray a0, jobject a1, jobject a2, jstring a3, jint a4, jint a5, jint a6)
{
	throwerr(env, PXERNOPTION, "pximage3_buftiffseq");
	return PXERNOPTION;
}

/* Jpximage3: public synchronized native int pximage3_buftifflutseq(Jpximage3, Jpximage) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpximage3_pximage3_1buftifflutseq(JNIEnv *env, jobject self, jobject a0, jobject a1)
{
	throwerr(env, PXERNOPTION, "pximage3_buftifflutseq");
	return PXERNOPTION;
}

/* Jpximage3: public synchronized native int pximage3_buftiffseqdone(long[]) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpximage3_pximage3_1buftiffseqdone(JNIEnv *env, jobject self, jlongArray a0)
{
	return 0;	/* no sequence was opened */
}

/* Jpximage3: public synchronized native int pximage3_bufbmpseq(long[], Jpximage, Jpximage, java.lang.String, int, int, int) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpximage3_pximage3_1bufbmpseq(JNIEnv *env, jobject self, jlongArray a0, jobject a1, jobject a2, jstring a3, jint a4, jint a5, jint a6)
{
	throwerr(env, PXERNOPTION, "pximage3_bufbmpseq");
	return PXERNOPTION;
}

/* Jpximage3: public synchronized native int pximage3_bufbmplutseq(Jpximage3, Jpximage) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpximage3_pximage3_1bufbmplutseq(JNIEnv *env, jobject self, jobject a0, jobject a1)
{
	throwerr(env, PXERNOPTION, "pximage3_bufbmplutseq");
	return PXERNOPTION;
}

/* Jpximage3: public synchronized native int pximage3_bufbmpseqdone(long[]) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpximage3_pximage3_1bufbmpseqdone(JNIEnv *env, jobject self, jlongArray a0)
{
	return 0;	/* no sequence was opened */
}

/* Jpximage3: public synchronized native int pximage3_bufjpegseq(long[], Jpximage, java.lang.String, int, int, int) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpximage3_pximage3_1bufjpegseq(JNIEnv *env, jobject self, jlongArray a0, jobject a1, jstring a2, jint a3, jint a4, jint a5)
{
	throwerr(env, PXERNOPTION, "pximage3_bufjpegseq");
	return PXERNOPTION;
}

/* Jpximage3: public synchronized native int pximage3_bufjpegseqdone(long[]) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpximage3_pximage3_1bufjpegseqdone(JNIEnv *env, jobject self, jlongArray a0)
{
	return 0;	/* no sequence was opened */
}

/* Jpximage3: public synchronized native int pximage3_bufpgmseq(long[], Jpximage, java.lang.String, int, int, int) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpximage3_pximage3_1bufpgmseq(JNIEnv *env, jobject self, jlongArray a0, jobject a1, jstring a2, jint a3, jint a4, jint a5)
{
	throwerr(env, PXERNOPTION, "pximage3_bufpgmseq");
	return PXERNOPTION;
}

/* Jpximage3: public synchronized native int pximage3_bufpgmseqdone(long[]) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpximage3_pximage3_1bufpgmseqdone(JNIEnv *env, jobject self, jlongArray a0)
{
	return 0;	/* no sequence was opened */
}

/* Jpximage3: public synchronized native int pximage3_buffitsseq(long[], Jpximage, java.lang.String, int, int, int) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpximage3_pximage3_1buffitsseq(JNIEnv *env, jobject self, jlongArray a0, jobject a1, jstring a2, jint a3, jint a4, jint a5)
{
	throwerr(env, PXERNOPTION, "pximage3_buffitsseq");
	return PXERNOPTION;
}

/* Jpximage3: public synchronized native int pximage3_buffitsseqdone(long[]) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpximage3_pximage3_1buffitsseqdone(JNIEnv *env, jobject self, jlongArray a0)
{
	return 0;	/* no sequence was opened */
}

/* Jpximage3: public synchronized native int pximage3_aviseq(long[], java.lang.String) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpximage3_pximage3_1aviseq(JNIEnv *env, jobject self, jlongArray a0, jstring a1)
{
	throwerr(env, PXERNOPTION, "pximage3_aviseq");
	return PXERNOPTION;
}

/* Jpximage3: public synchronized native int pximage3_aviseqdone(long[]) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpximage3_pximage3_1aviseqdone(JNIEnv *env, jobject self, jlongArray a0)
{
	return 0;	/* no sequence was opened */
}

/* Jpximage3: public synchronized native int pximage3_tiffseq(long[], java.lang.String) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpximage3_pximage3_1tiffseq(JNIEnv *env, jobject self, jlongArray a0, jstring a1)
{
	throwerr(env, PXERNOPTION, "pximage3_tiffseq");
	return PXERNOPTION;
}

/* Jpximage3: public synchronized native int pximage3_tiffseqdone(long[]) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpximage3_pximage3_1tiffseqdone(JNIEnv *env, jobject self, jlongArray a0)
{
	return 0;	/* no sequence was opened */
}

/* Jpximage3: public synchronized native int pximage3_pgmseq(long[], java.lang.String) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpximage3_pximage3_1pgmseq(JNIEnv *env, jobject self, jlongArray a0, jstring a1)
{
	throwerr(env, PXERNOPTION, "pximage3_pgmseq");
	return PXERNOPTION;
}

/* Jpximage3: public synchronized native int pximage3_pgmseqdone(long[]) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpximage3_pximage3_1pgmseqdone(JNIEnv *env, jobject self, jlongArray a0)
{
	return 0;	/* no sequence was opened */
}

/* Jpximage3: public synchronized native int pximage3_fitsseq(long[], java.lang.String) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpximage3_pximage3_1fitsseq(JNIEnv *env, jobject self, jlongArray a0, jstring a1)
{
	throwerr(env, PXERNOPTION, "pximage3_fitsseq");
	return PXERNOPTION;
}

/* Jpximage3: public synchronized native int pximage3_fitsseqdone(long[]) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpximage3_pximage3_1fitsseqdone(JNIEnv *env, jobject self, jlongArray a0)
{
	return 0;	/* no sequence was opened */
}
