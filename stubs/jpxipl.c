/*
 * stubs/jpxipl.c -- plain stand-in for the native library jpxipl (the image processing library),
 * which the Java classes Jpxipl, Jpxipl2 and Jpxipl3 bind to. The real library can't be had
 * here; this one lets the program's own Java code load it and run. Its licence and key
 * calls (Jpxipl3) answer as a library with no key: no key is set or found and no ID is
 * valid. A signature is a function of its string alone.
 */
#include <jni.h>
#include <stdio.h>
#include <stdint.h>
#include <stdlib.h>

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

/* The signature of a string: its 128-bit FNV-1a hash, as 32 hex digits; the same string gives
 * the same signature, and different strings different ones. */
JNIEXPORT jstring JNICALL Java_Jpxipl3_pxio8_1signature(JNIEnv *env, jclass cls, jobject fp, jstring file, jlong trecord, jlong ntrec, jlong offset)
{
	unsigned __int128 h = (unsigned __int128)0x6c62272e07bb0142ULL << 64 | 0x62b821756295c58dULL;
	const unsigned __int128 prime = (unsigned __int128)1 << 88 | 0x13b;
	const char *c;
	char buf[40];
	if (file == NULL || (c = (*env)->GetStringUTFChars(env, file, NULL)) == NULL)
		return NULL;
	for (const unsigned char *p = (const unsigned char *)c; *p; p++)
		h = (h ^ *p) * prime;
	(*env)->ReleaseStringUTFChars(env, file, c);
	snprintf(buf, sizeof buf, "%016llx%016llx", (unsigned long long)(h >> 64), (unsigned long long)h);
	return (*env)->NewStringUTF(env, buf);
}

/* No ID decodes: 0. */
JNIEXPORT jint JNICALL Java_Jpxipl3_pxip8_1pixdope2(JNIEnv *env, jclass cls, jobject fp, jstring propname, jlong baseaddr, jlong bank, jlong offset, jintArray intv_out)
{
	return 0;
}
