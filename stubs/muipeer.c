/*
 * stubs/muipeer.c -- plain stand-in for the native library muipeer (the user interface peer library),
 * which the Java class MuiPeer binds to. The real library can't be had here; this one
 * lets the program's own Java code load it and run. It answers as this machine
 * would: no device, no licence key.
 */
#include <jni.h>

JNIEXPORT jstring JNICALL Java_MuiPeer_peerVersionId(JNIEnv *env, jclass cls, jint request)
{
	return (*env)->NewStringUTF(env, "muipeer stand-in");
}
