/*
 * stubs/kxclib.c -- plain stand-in for the native library kxclib (the frame grabber library),
 * which the Java class KxclibPeer binds to. The real library can't be had here; this one
 * lets the program's own Java code load it and run. It answers as this machine
 * would: no device, no licence key.
 */
#include <jni.h>

JNIEXPORT jstring JNICALL Java_KxclibPeer_peerVersionId(JNIEnv *env, jclass cls, jint request)
{
	return (*env)->NewStringUTF(env, "kxclib stand-in");
}
