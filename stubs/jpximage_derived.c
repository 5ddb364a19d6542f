/*
 * stubs/jpximage_derived.c -- part of the stand-in for the native library jpximage (the image
 * access library): the images derived from other images. Not written yet: each call answers
 * "not available", PXERNOPTION (-6, in Jpxerrno).
 */
#include "jpximage.h"

/* Jpximage: public synchronized native int pximage_converter(Jpximage, Jpximagedata, int, int, int) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpximage_pximage_1converter(JNIEnv *env, jobject self, jobject a0, jobject a1, jint a2, jint a3, jint a4)
{
	throwerr(env, PXERNOPTION, "pximage_converter");
	return PXERNOPTION;
}

/* Jpximage: public synchronized native int pximage_colorslice(Jpximage, int, int, int) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpximage_pximage_1colorslice(JNIEnv *env, jobject self, jobject a0, jint a1, jint a2, jint a3)
{
	throwerr(env, PXERNOPTION, "pximage_colorslice");
	return PXERNOPTION;
}

/* Jpximage: public synchronized native int pximage_colorconverter(Jpximage, int, int) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpximage_pximage_1colorconverter(JNIEnv *env, jobject self, jobject a0, jint a1, jint a2)
{
	throwerr(env, PXERNOPTION, "pximage_colorconverter");
	return PXERNOPTION;
}

/* Jpximage: public synchronized native int pximage_lutconvert(Jpximage, int, int) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpximage_pximage_1lutconvert(JNIEnv *env, jobject self, jobject a0, jint a1, jint a2)
{
	throwerr(env, PXERNOPTION, "pximage_lutconvert");
	return PXERNOPTION;
}

/* Jpximage: public synchronized native int pximage_def2from3(Jpximage3, int, int, int, int) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpximage_pximage_1def2from3(JNIEnv *env, jobject self, jobject a0, jint a1, jint a2, jint a3, jint a4)
{
	throwerr(env, PXERNOPTION, "pximage_def2from3");
	return PXERNOPTION;
}

/* Jpximage: public synchronized native int pximage_yodd(Jpximage, int, int) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpximage_pximage_1yodd(JNIEnv *env, jobject self, jobject a0, jint a1, jint a2)
{
	throwerr(env, PXERNOPTION, "pximage_yodd");
	return PXERNOPTION;
}

/* Jpximage: public synchronized native int pximage_decimate(Jpximage, int, int, int, int, int) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpximage_pximage_1decimate(JNIEnv *env, jobject self, jobject a0, jint a1, jint a2, jint a3, jint a4, jint a5)
{
	throwerr(env, PXERNOPTION, "pximage_decimate");
	return PXERNOPTION;
}

/* Jpximage: public synchronized native int pximage_lut(Jpximage, int, long, long, long, long, long, long, long, long, int, int, int) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpximage_pximage_1lut(JNIEnv *env, jobject self, jobject a0, jint a1, jlong a2, jlong a3, jlong a4, jlong a5, jlong a6, jlong a7, jlong a8, jlong a9, jint a10, jint a11, jint a12)
{
	throwerr(env, PXERNOPTION, "pximage_lut");
	return PXERNOPTION;
}

/* Jpximage: public synchronized native int pximage_Beyer4(Jpximage, int, int) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpximage_pximage_1Beyer4(JNIEnv *env, jobject self, jobject a0, jint a1, jint a2)
{
	throwerr(env, PXERNOPTION, "pximage_Beyer4");
	return PXERNOPTION;
}

/* Jpximage: public synchronized native int pximage_rotate(Jpximage, int, int) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpximage_pximage_1rotate(JNIEnv *env, jobject self, jobject a0, jint a1, jint a2)
{
	throwerr(env, PXERNOPTION, "pximage_rotate");
	return PXERNOPTION;
}

/* Jpximage: public synchronized native int pximage_stack(Jpximage3) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpximage_pximage_1stack(JNIEnv *env, jobject self, jobject a0)
{
	throwerr(env, PXERNOPTION, "pximage_stack");
	return PXERNOPTION;
}

/* Jpximage3: public synchronized native void pximage3_defnull() */
JNIEXPORT void JNICALL Java_Jpximage3_pximage3_1defnull(JNIEnv *env, jobject self)
{
	jfieldID fa = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, self), "peer3adrs", "J");
	jfieldID fc = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, self), "peer3cnt", "I");
	jlong adrs;
	if (fa == NULL || fc == NULL) {
		(*env)->ExceptionClear(env);
		return;
	}
	adrs = (*env)->GetLongField(env, self, fa);
	if (adrs != 0)
		memset((void *)(intptr_t)adrs, 0, (size_t)(*env)->GetIntField(env, self, fc) * 256);
}

/* Jpximage3: public synchronized native int pximage3_converter(Jpximage3, Jpximagedata, int, int, int) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpximage3_pximage3_1converter(JNIEnv *env, jobject self, jobject a0, jobject a1, jint a2, jint a3, jint a4)
{
	throwerr(env, PXERNOPTION, "pximage3_converter");
	return PXERNOPTION;
}

/* Jpximage3: public synchronized native int pximage3_colorslice(Jpximage3, int, int, int) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpximage3_pximage3_1colorslice(JNIEnv *env, jobject self, jobject a0, jint a1, jint a2, jint a3)
{
	throwerr(env, PXERNOPTION, "pximage3_colorslice");
	return PXERNOPTION;
}

/* Jpximage3: public synchronized native int pximage3_colorconverter(Jpximage3, int, int) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpximage3_pximage3_1colorconverter(JNIEnv *env, jobject self, jobject a0, jint a1, jint a2)
{
	throwerr(env, PXERNOPTION, "pximage3_colorconverter");
	return PXERNOPTION;
}

/* Jpximage3: public synchronized native int pximage_def3from2(Jpximage, int) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpximage3_pximage_1def3from2(JNIEnv *env, jobject self, jobject a0, jint a1)
{
	throwerr(env, PXERNOPTION, "pximage_def3from2");
	return PXERNOPTION;
}

/* Jpximage3: public synchronized native int pximage3_def3from3(Jpximage3, int, int) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpximage3_pximage3_1def3from3(JNIEnv *env, jobject self, jobject a0, jint a1, jint a2)
{
	throwerr(env, PXERNOPTION, "pximage3_def3from3");
	return PXERNOPTION;
}

/* Jpximage3: public synchronized native int pximage3_lut(Jpximage3, int, long, long, long, long, long, long, long, long, int, int, int) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpximage3_pximage3_1lut(JNIEnv *env, jobject self, jobject a0, jint a1, jlong a2, jlong a3, jlong a4, jlong a5, jlong a6, jlong a7, jlong a8, jlong a9, jint a10, jint a11, jint a12)
{
	throwerr(env, PXERNOPTION, "pximage3_lut");
	return PXERNOPTION;
}
