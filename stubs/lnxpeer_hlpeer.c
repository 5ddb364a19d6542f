/*
 * stubs/lnxpeer_hlpeer.c -- plain stand-in for the hardware key peer, the natives of the Java
 * class HLPeer. No library is loaded for them by name, so they are linked into lnxpeer, which
 * the program loads first. No hardware key and no key driver can be had here: each call
 * answers as a machine with no key attached would. The hardlock and keylock queries answer 0,
 * which the callers read as "no key"; keylockl, asked to load the key driver's function
 * library, finds no key driver and throws IOException with the library's path. No key is
 * made and none is accepted.
 */
#include <jni.h>
#include <stdio.h>

/* hardlock query over an array: no key */
JNIEXPORT jint JNICALL Java_HLPeer_hardlockb(JNIEnv *env, jclass cls, jint slot, jbyteArray area, jint len)
{
	return 0;
}

/* hardlock query over memory: no key */
JNIEXPORT jint JNICALL Java_HLPeer_hardlocka(JNIEnv *env, jclass cls, jint slot, jlong adrs, jint len)
{
	return 0;
}

/* Loads the key driver's function library at externalFunction: there is no key driver. */
JNIEXPORT jint JNICALL Java_HLPeer_keylockl(JNIEnv *env, jclass cls, jstring externalFunction)
{
	jclass c = (*env)->FindClass(env, "java/io/IOException");
	const char *path = externalFunction ? (*env)->GetStringUTFChars(env, externalFunction, NULL) : NULL;
	char mesg[1024];
	snprintf(mesg, sizeof mesg, "%s: no key driver", path && *path ? path : "key library");
	if (path != NULL)
		(*env)->ReleaseStringUTFChars(env, externalFunction, path);
	if (c != NULL)
		(*env)->ThrowNew(env, c, mesg);
	return 0;
}

/* keylock query over an array: no key */
JNIEXPORT jint JNICALL Java_HLPeer_keylocka(JNIEnv *env, jclass cls, jint slot, jint fun1, jint fun2, jshortArray buf, jint funX, jint bufX)
{
	return 0;
}

/* keylock query over memory: no key */
JNIEXPORT jint JNICALL Java_HLPeer_keylockb(JNIEnv *env, jclass cls, jint slot, jint fun1, jint fun2, jlong adrs, jint half)
{
	return 0;
}
