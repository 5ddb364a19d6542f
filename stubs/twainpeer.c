/*
 * stubs/twainpeer.c -- plain stand-in for the native library twainpeer (the TWAIN source manager peer library),
 * which the Java class TwainPeer binds to. The real library can't be had here; this one
 * lets the program's own Java code load it and run. It answers as this machine
 * would: no device, no licence key.
 *
 * Device absent: no TWAIN source manager and no TWAIN source are installed. Nothing registers,
 * no source can be selected or identified (-1, which the callers take as "no source" and post
 * nothing), and an acquire gives no image (handle 0, which the callers report as "can't acquire").
 */
#include <jni.h>

JNIEXPORT jstring JNICALL Java_TwainPeer_peerVersionId(JNIEnv *env, jclass cls, jint request)
{
	return (*env)->NewStringUTF(env, "twainpeer stand-in");
}

JNIEXPORT jlong JNICALL Java_TwainPeer_peerHeapStatus(JNIEnv *env, jclass cls, jint show)
{
	return 0;
}

/* No source manager is installed. */
JNIEXPORT jint JNICALL Java_TwainPeer_IsAvailable(JNIEnv *env, jclass cls)
{
	return 0;
}

JNIEXPORT jint JNICALL Java_TwainPeer_RegisterApp(JNIEnv *env, jclass cls, jint major, jint minor,
	jstring toolkit, jstring toolkitversion, jstring appfamily, jstring appversion)
{
	return -1;
}

JNIEXPORT jint JNICALL Java_TwainPeer_SelectImageSource(JNIEnv *env, jclass cls, jlong hwnd)
{
	return -1;
}

/* No source, so sourceinfo is left as given. */
JNIEXPORT jint JNICALL Java_TwainPeer_GetSourceID(JNIEnv *env, jclass cls, jlong hwnd,
	jobjectArray sourceinfo)
{
	return -1;
}

/* No image is acquired: handle 0. */
JNIEXPORT jlong JNICALL Java_TwainPeer_AcquireNative(JNIEnv *env, jclass cls, jlong hwnd,
	jint image_handle2, jint dib)
{
	return 0;
}

JNIEXPORT void JNICALL Java_TwainPeer_FreeNative(JNIEnv *env, jclass cls, jlong h)
{
}

/* There is never an image to write. */
JNIEXPORT jint JNICALL Java_TwainPeer_WriteNativeToFilename(JNIEnv *env, jclass cls, jlong h,
	jstring filename)
{
	return -1;
}
