/*
 * stubs/twainpeer.c -- plain stand-in for the native library twainpeer (the TWAIN source manager peer library),
 * which the Java class TwainPeer binds to. The real library can't be had here; this one
 * lets the program's own Java code load it and run. There is no TWAIN source manager on
 * this machine: it is not available, and every call fails.
 */
#include <jni.h>

JNIEXPORT jint JNICALL Java_TwainPeer_RegisterApp(JNIEnv *env, jclass cls, jint major, jint minor, jstring toolkit, jstring toolkitversion, jstring appfamily, jstring appversion) { return 0; }
JNIEXPORT jlong JNICALL Java_TwainPeer_AcquireNative(JNIEnv *env, jclass cls, jlong h, jint image_handle2, jint dib) { return 0; }
JNIEXPORT void JNICALL Java_TwainPeer_FreeNative(JNIEnv *env, jclass cls, jlong h) { }
JNIEXPORT jint JNICALL Java_TwainPeer_SelectImageSource(JNIEnv *env, jclass cls, jlong h) { return 0; }
JNIEXPORT jint JNICALL Java_TwainPeer_IsAvailable(JNIEnv *env, jclass cls) { return 0; }
JNIEXPORT jint JNICALL Java_TwainPeer_WriteNativeToFilename(JNIEnv *env, jclass cls, jlong h, jstring inFilename) { return 0; }
JNIEXPORT jint JNICALL Java_TwainPeer_GetSourceID(JNIEnv *env, jclass cls, jlong h, jobjectArray out) { return 0; }

JNIEXPORT jstring JNICALL Java_TwainPeer_peerVersionId(JNIEnv *env, jclass cls, jint request)
{
	return (*env)->NewStringUTF(env, "twainpeer stand-in");
}

JNIEXPORT jlong JNICALL Java_TwainPeer_peerHeapStatus(JNIEnv *env, jclass cls, jint show) { return 0; }
