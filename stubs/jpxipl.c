/*
 * stubs/jpxipl.c -- plain stand-in for the native library jpxipl (the image processing library),
 * which the Java classes Jpxipl, Jpxipl2 and Jpxipl3 bind to. The real library can't be had
 * here; this one lets the program's own Java code load it and run. Its licence and key
 * calls (Jpxipl3) answer as a library with no key: no key is set or found, no ID is
 * valid, and no signature ever matches one stored before.
 */
#include <jni.h>
#include <stdio.h>
#include <stdint.h>
#include <stdlib.h>
#include <sys/random.h>

JNIEXPORT jstring JNICALL Java_Jpxipl_peerVersionId(JNIEnv *env, jclass cls, jint request)
{
	return (*env)->NewStringUTF(env, "jpxipl stand-in");
}

JNIEXPORT jlong JNICALL Java_Jpxipl_peerHeapStatus(JNIEnv *env, jclass cls, jint target) { return 0; }

/* No ID: nothing to describe. */
JNIEXPORT jstring JNICALL Java_Jpxipl3_pxip8_1pixdope(JNIEnv *env, jclass cls, jobject fp, jstring which, jlong baseaddr, jlong bank)
{
	return NULL;
}

/* No key is set, and a query finds none. */
JNIEXPORT jint JNICALL Java_Jpxipl3_pxip8_1pixset0(JNIEnv *env, jclass cls, jobject fp, jobject ztop, jlong baseaddr, jlong bank, jlong baseval)
{
	return 0;
}

JNIEXPORT jint JNICALL Java_Jpxipl3_pxip8_1pixset1(JNIEnv *env, jclass cls, jobject fp, jobject parmparam, jlong base, jlong length, jlong offset)
{
	return 0;
}

/* Without a key there is no signature to give: each call answers a fresh random value, so
 * none equals any value stored before. */
JNIEXPORT jstring JNICALL Java_Jpxipl3_pxio8_1signature(JNIEnv *env, jclass cls, jobject fp, jstring file, jlong trecord, jlong ntrec, jlong offset)
{
	unsigned long long r[2] = { 0, 0 };
	char buf[40];
	if (getrandom(r, sizeof r, 0) != sizeof r)
		r[0] = (unsigned long long)rand() << 32 ^ (unsigned long long)(uintptr_t)&r, r[1] = rand();
	snprintf(buf, sizeof buf, "%016llx%016llx", r[0], r[1]);
	return (*env)->NewStringUTF(env, buf);
}

/* No ID decodes: 0. */
JNIEXPORT jint JNICALL Java_Jpxipl3_pxip8_1pixdope2(JNIEnv *env, jclass cls, jobject fp, jstring propname, jlong baseaddr, jlong bank, jlong offset, jintArray intv_out)
{
	return 0;
}
