/*
 * stubs/utilpeer.c -- plain stand-in for the native library utilpeer (the utility peer library: serial ports, I/O ports, audio),
 * which the Java class UtilPeer binds to. The real library can't be had here; this one
 * lets the program's own Java code load it and run. It answers as this machine
 * would: no device, no licence key.
 */
#include <jni.h>

JNIEXPORT jstring JNICALL Java_UtilPeer_peerVersionId(JNIEnv *env, jclass cls, jint request)
{
	return (*env)->NewStringUTF(env, "utilpeer stand-in");
}
