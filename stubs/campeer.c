/*
 * stubs/campeer.c -- plain stand-in for the native library campeer (the camera peer library),
 * which the Java class CamPeer binds to. The real library can't be had here; this one
 * lets the program's own Java code load it and run. It answers as this machine
 * would: no device, no licence key.
 */
#include <jni.h>

JNIEXPORT jstring JNICALL Java_CamPeer_peerVersionId(JNIEnv *env, jclass cls, jint request)
{
	return (*env)->NewStringUTF(env, "campeer stand-in");
}
