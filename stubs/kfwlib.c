/*
 * stubs/kfwlib.c -- plain stand-in for the native library kfwlib (the 1394 camera library),
 * which the Java class KfwlibPeer binds to. The real library can't be had here; this one
 * lets the program's own Java code load it and run. It answers as this machine
 * would: no device, no licence key.
 *
 * Device absent: no 1394 camera and no 1394 driver are installed. Every open fails with the
 * library's error code for a driver that is not installed (PXERDRIVER, -8, in Jpxerrno), and a
 * handle that was never opened answers "not open" (PXERNOTOPEN, -25). Nothing is reported as
 * present.
 *
 * Only the natives on the open and start path, and those that the 1394 dialogs call on an
 * unopened library, are here: the JVM links a native when it is first called, so the others
 * are left out.
 */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>

/* Library error codes, as defined in Jpxerrno.java. */
#define PXERMALLOC	(-2)	/* Out of memory */
#define PXERDRIVER	(-8)	/* Requested driver is not installed */
#define PXERNOTOPEN	(-25)	/* File or device is already closed and shouldn't be */

/* A peer made by peer1. An open never succeeds here, so it holds no device state. */
struct kfwpeer {
	int unused;
};

/*
 * Throw a JpxerrnoException carrying the library error code. The (String, String) constructor
 * is used, as the code's message comes from here; errcode is then set to the code.
 */
static void throwJpxerrno(JNIEnv *env, int errcode, const char *mesg, const char *funcname)
{
	jclass cls = (*env)->FindClass(env, "JpxerrnoException");
	if (cls == NULL)
		return;
	jmethodID ctor = (*env)->GetMethodID(env, cls, "<init>", "(Ljava/lang/String;Ljava/lang/String;)V");
	jfieldID fid = (*env)->GetFieldID(env, cls, "errcode", "I");
	if (ctor == NULL || fid == NULL)
		return;
	jobject exc = (*env)->NewObject(env, cls, ctor,
		(*env)->NewStringUTF(env, mesg),
		(*env)->NewStringUTF(env, funcname));
	if (exc == NULL)
		return;
	(*env)->SetIntField(env, exc, fid, errcode);
	(*env)->Throw(env, (jthrowable)exc);
}

static void throwNoDriver(JNIEnv *env, const char *funcname)
{
	throwJpxerrno(env, PXERDRIVER, "Requested driver is not installed", funcname);
}

static void throwNotOpen(JNIEnv *env, const char *funcname)
{
	throwJpxerrno(env, PXERNOTOPEN, "Device is not open", funcname);
}

JNIEXPORT jstring JNICALL Java_KfwlibPeer_peerVersionId(JNIEnv *env, jclass cls, jint request)
{
	return (*env)->NewStringUTF(env, "kfwlib stand-in");
}

JNIEXPORT jlong JNICALL Java_KfwlibPeer_peerHeapStatus(JNIEnv *env, jclass cls, jint flag)
{
	return 0;
}

/* Make a peer handle and return it in ei[0]. */
JNIEXPORT jint JNICALL Java_KfwlibPeer_peer1(JNIEnv *env, jclass cls, jlongArray ei)
{
	struct kfwpeer *p = calloc(1, sizeof(*p));
	jlong h = (jlong)(intptr_t)p;
	if (p == NULL) {
		throwJpxerrno(env, PXERMALLOC, "Out of memory", "KfwlibPeer.peer1");
		return PXERMALLOC;
	}
	(*env)->SetLongArrayRegion(env, ei, 0, 1, &h);
	return 0;
}

/* Release the peer handle in ei[0] and clear it. */
JNIEXPORT jint JNICALL Java_KfwlibPeer_peer0(JNIEnv *env, jclass cls, jlongArray ei)
{
	jlong h = 0;
	(*env)->GetLongArrayRegion(env, ei, 0, 1, &h);
	free((struct kfwpeer *)(intptr_t)h);
	h = 0;
	(*env)->SetLongArrayRegion(env, ei, 0, 1, &h);
	return 0;
}

/* No 1394 driver is installed, so every open fails. */
JNIEXPORT jint JNICALL Java_KfwlibPeer_open3(JNIEnv *env, jclass cls, jlong fd,
	jstring path, jstring name, jstring user, jstring command)
{
	throwNoDriver(env, "KfwlibPeer.open3");
	return PXERDRIVER;
}

/* No handle is ever open, so closing one does nothing. */
JNIEXPORT jint JNICALL Java_KfwlibPeer_close3(JNIEnv *env, jclass cls, jlong fd)
{
	return 0;
}

JNIEXPORT jint JNICALL Java_KfwlibPeer_isopen3(JNIEnv *env, jclass cls, jlong fd)
{
	return 0;
}

/* Identify the library; it needs no open handle. */
JNIEXPORT jint JNICALL Java_KfwlibPeer_liblibid(JNIEnv *env, jclass cls, jobject di)
{
	jclass dcls = (*env)->GetObjectClass(env, di);
	jfieldID fid = (*env)->GetFieldID(env, dcls, "libraryid", "Ljava/lang/String;");
	if (fid == NULL)
		return 0;
	(*env)->SetObjectField(env, di, fid,
		(*env)->NewStringUTF(env, "kfwlib stand-in: no 1394 camera library"));
	return 0;
}

/* No device was reached, so no fault is recorded: 0 faults, the fault struct left as given. */
JNIEXPORT jint JNICALL Java_KfwlibPeer_getFault(JNIEnv *env, jclass cls, jlong fd,
	jint board, jint unit, jobject fault)
{
	return 0;
}

JNIEXPORT jint JNICALL Java_KfwlibPeer_getDevParms(JNIEnv *env, jclass cls, jlong fd,
	jint board, jint unit, jobject devparms)
{
	throwNotOpen(env, "KfwlibPeer.getDevParms");
	return PXERNOTOPEN;
}

JNIEXPORT jint JNICALL Java_KfwlibPeer_setDevParms(JNIEnv *env, jclass cls, jlong fd,
	jint board, jint unit, jobject devparms)
{
	throwNotOpen(env, "KfwlibPeer.setDevParms");
	return PXERNOTOPEN;
}

JNIEXPORT jint JNICALL Java_KfwlibPeer_getDevInfo(JNIEnv *env, jclass cls, jlong fd,
	jint board, jint unit, jobject devinfo)
{
	throwNotOpen(env, "KfwlibPeer.getDevInfo");
	return PXERNOTOPEN;
}

JNIEXPORT jint JNICALL Java_KfwlibPeer_getFWDevInfo(JNIEnv *env, jclass cls, jlong fd,
	jint board, jint unit, jobject fwdevinfo)
{
	throwNotOpen(env, "KfwlibPeer.getFWDevInfo");
	return PXERNOTOPEN;
}

/* The camera's video state is built by the library from its tables, which need an open. */
JNIEXPORT jint JNICALL Java_KfwlibPeer_initStateCopy(JNIEnv *env, jclass cls, jlong fd,
	jint board, jint unit, jobject vidstate, jobject devinfo, jstring camera, jint what)
{
	throwNotOpen(env, "KfwlibPeer.initStateCopy");
	return PXERNOTOPEN;
}
