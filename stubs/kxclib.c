/*
 * stubs/kxclib.c -- plain stand-in for the native library kxclib (the frame grabber library),
 * which the Java class KxclibPeer binds to. The real library can't be had here; this one
 * lets the program's own Java code load it and run. It answers as this machine
 * would: no device, no licence key.
 *
 * Device absent: no frame grabber and no frame grabber driver are installed. Every open fails
 * with the library's error code for a driver that is not installed (PXERDRIVER, -8, in
 * Jpxerrno), the driver's property tables can't be read, and a handle that was never opened
 * answers "not open" (PXERNOTOPEN, -25). Nothing is reported as present.
 *
 * Only the natives on the open and start path are here: the JVM links a native when it is
 * first called, so the others are left out.
 */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>

/* Library error codes, as defined in Jpxerrno.java. */
#define PXERMALLOC	(-2)	/* Out of memory */
#define PXERDRIVER	(-8)	/* Requested driver is not installed */
#define PXERNOTOPEN	(-25)	/* File or device is already closed and shouldn't be */

/* A peer made by peer1. An open never succeeds here, so it holds no device state. */
struct kxcpeer {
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

JNIEXPORT jstring JNICALL Java_KxclibPeer_peerVersionId(JNIEnv *env, jclass cls, jint request)
{
	return (*env)->NewStringUTF(env, "kxclib stand-in");
}

JNIEXPORT jlong JNICALL Java_KxclibPeer_peerHeapStatus(JNIEnv *env, jclass cls, jint flag)
{
	return 0;
}

/* Make a peer handle and return it in ei[0]. */
JNIEXPORT jint JNICALL Java_KxclibPeer_peer1(JNIEnv *env, jclass cls, jlongArray ei)
{
	struct kxcpeer *p = calloc(1, sizeof(*p));
	jlong h = (jlong)(intptr_t)p;
	if (p == NULL) {
		throwJpxerrno(env, PXERMALLOC, "Out of memory", "KxclibPeer.peer1");
		return PXERMALLOC;
	}
	(*env)->SetLongArrayRegion(env, ei, 0, 1, &h);
	return 0;
}

/* Release the peer handle in ei[0] and clear it. */
JNIEXPORT jint JNICALL Java_KxclibPeer_peer0(JNIEnv *env, jclass cls, jlongArray ei)
{
	jlong h = 0;
	(*env)->GetLongArrayRegion(env, ei, 0, 1, &h);
	free((struct kxcpeer *)(intptr_t)h);
	h = 0;
	(*env)->SetLongArrayRegion(env, ei, 0, 1, &h);
	return 0;
}

/* No frame grabber driver is installed, so every open fails. */
JNIEXPORT jint JNICALL Java_KxclibPeer_open3(JNIEnv *env, jclass cls, jlong fd,
	jstring path, jstring name, jstring user, jstring command)
{
	throwNoDriver(env, "KxclibPeer.open3");
	return PXERDRIVER;
}

/* No handle is ever open, so closing one does nothing. */
JNIEXPORT jint JNICALL Java_KxclibPeer_close3(JNIEnv *env, jclass cls, jlong fd)
{
	return 0;
}

JNIEXPORT jint JNICALL Java_KxclibPeer_isopen3(JNIEnv *env, jclass cls, jlong fd)
{
	return 0;
}

/* Identify the library; it needs no open handle. */
JNIEXPORT jint JNICALL Java_KxclibPeer_liblibid(JNIEnv *env, jclass cls, jobject di)
{
	jclass dcls = (*env)->GetObjectClass(env, di);
	jfieldID fid = (*env)->GetFieldID(env, dcls, "libraryid", "Ljava/lang/String;");
	if (fid == NULL)
		return 0;
	(*env)->SetObjectField(env, di, fid,
		(*env)->NewStringUTF(env, "kxclib stand-in: no frame grabber library"));
	return 0;
}

/* No device was reached, so no fault is recorded: 0 faults, the fault struct left as given. */
JNIEXPORT jint JNICALL Java_KxclibPeer_getFault(JNIEnv *env, jclass cls, jlong fd,
	jint opcode, jint device, jobject fault)
{
	return 0;
}

JNIEXPORT jint JNICALL Java_KxclibPeer_getDevParms(JNIEnv *env, jclass cls, jlong fd,
	jint flag, jint device, jobject devparm)
{
	throwNotOpen(env, "KxclibPeer.getDevParms");
	return PXERNOTOPEN;
}

JNIEXPORT jint JNICALL Java_KxclibPeer_setDevParms(JNIEnv *env, jclass cls, jlong fd,
	jint flag, jint device, jobject devparm)
{
	throwNotOpen(env, "KxclibPeer.setDevParms");
	return PXERNOTOPEN;
}

JNIEXPORT jint JNICALL Java_KxclibPeer_getDevInfo(JNIEnv *env, jclass cls, jlong fd,
	jint flag, jint device, jobject di)
{
	throwNotOpen(env, "KxclibPeer.getDevInfo");
	return PXERNOTOPEN;
}

JNIEXPORT jint JNICALL Java_KxclibPeer_getXCDevInfo(JNIEnv *env, jclass cls, jlong fd,
	jint flag, jint type, jobject info)
{
	throwNotOpen(env, "KxclibPeer.getXCDevInfo");
	return PXERNOTOPEN;
}

/* The model property tables are read from the driver, which is not installed. */
JNIEXPORT jint JNICALL Java_KxclibPeer_getPropertyTable(JNIEnv *env, jclass cls,
	jint cmd, jint data_size, jshortArray value_table)
{
	throwNoDriver(env, "KxclibPeer.getPropertyTable");
	return PXERDRIVER;
}

/* A video state copy is built from the library's format tables for the handle's device; no
 * handle is ever open. */
JNIEXPORT jint JNICALL Java_KxclibPeer_initStateCopy(JNIEnv *env, jclass cls, jlong fd,
	jint flag, jint device, jobject state, jobject di, jstring triplet_name, jint buf_flag)
{
	throwNotOpen(env, "KxclibPeer.initStateCopy");
	return PXERNOTOPEN;
}
