/*
 * stubs/campeer_serial.c -- plain stand-in for the Camera Link serial calls of the native
 * library campeer (CamPeer.clSerialInit, clSerialClose, clSerialRead, clSerialWrite,
 * clGetNumBytesAvail, clSetBaudRate, clGetNumSerialPorts); built together with campeer.c.
 * These calls reach the serial port of a Camera Link frame grabber through its clser
 * library. No frame grabber and no clser library are on this machine, so the stand-in
 * answers as such a machine would: no ports, and every port fails to open. The plain
 * RS-232 ports are the machine's own and are served by UtilPeer (stubs/utilpeer.c).
 * Return values follow the Camera Link serial API: 0 for success, a negative code else.
 */
#include <jni.h>

#define CL_ERR_INVALID_REFERENCE	-10006
#define CL_ERR_UNABLE_TO_LOAD_DLL	-10098

/* Sets element 0 of a Java int[] out-parameter, if there is one. */
static void setint0(JNIEnv *env, jintArray arr, jint value)
{
	if (arr != NULL && (*env)->GetArrayLength(env, arr) > 0)
		(*env)->SetIntArrayRegion(env, arr, 0, 1, &value);
}

static void setlong0(JNIEnv *env, jlongArray arr, jlong value)
{
	if (arr != NULL && (*env)->GetArrayLength(env, arr) > 0)
		(*env)->SetLongArrayRegion(env, arr, 0, 1, &value);
}

/* The clser library that devName names can't be loaded: no reference, no port. */
JNIEXPORT jint JNICALL Java_CamPeer_clSerialInit(JNIEnv *env, jclass cls, jstring devName, jint ndevIndex, jlongArray refPtr)
{
	setlong0(env, refPtr, 0);
	return CL_ERR_UNABLE_TO_LOAD_DLL;
}

JNIEXPORT jint JNICALL Java_CamPeer_clSerialClose(JNIEnv *env, jclass cls, jlongArray refPtr)
{
	return CL_ERR_INVALID_REFERENCE;
}

/* No port was opened, so nothing is read or written: length[0] becomes 0. */
JNIEXPORT jint JNICALL Java_CamPeer_clSerialRead(JNIEnv *env, jclass cls, jlongArray refPtr, jbyteArray buffer, jintArray length, jint timeout)
{
	setint0(env, length, 0);
	return CL_ERR_INVALID_REFERENCE;
}

JNIEXPORT jint JNICALL Java_CamPeer_clSerialWrite(JNIEnv *env, jclass cls, jlongArray refPtr, jbyteArray buffer, jintArray length, jint timeout)
{
	setint0(env, length, 0);
	return CL_ERR_INVALID_REFERENCE;
}

JNIEXPORT jint JNICALL Java_CamPeer_clGetNumBytesAvail(JNIEnv *env, jclass cls, jlongArray refPtr, jintArray bytesAvailPtr)
{
	setint0(env, bytesAvailPtr, 0);
	return CL_ERR_INVALID_REFERENCE;
}

JNIEXPORT jint JNICALL Java_CamPeer_clSetBaudRate(JNIEnv *env, jclass cls, jlongArray refPtr, jint baudRate)
{
	return CL_ERR_INVALID_REFERENCE;
}

/* No clser library, so no Camera Link serial ports. */
JNIEXPORT jint JNICALL Java_CamPeer_clGetNumSerialPorts(JNIEnv *env, jclass cls, jstring devName, jintArray numSerialPorts)
{
	setint0(env, numSerialPorts, 0);
	return CL_ERR_UNABLE_TO_LOAD_DLL;
}
