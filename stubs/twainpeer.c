/*
 * stubs/twainpeer.c -- plain stand-in for the native library twainpeer (the TWAIN source manager peer library),
 * which the Java class TwainPeer binds to. The real library can't be had here; this one
 * lets the program's own Java code load it and run. It answers as this machine
 * would: no device, no licence key.
 */
#include <jni.h>

JNIEXPORT jstring JNICALL Java_TwainPeer_peerVersionId(JNIEnv *env, jclass cls, jint request)
{
	return (*env)->NewStringUTF(env, "twainpeer stand-in");
}
