/*
 * stubs/xlrpeer.c -- plain stand-in for the native library of the disk recorder (XLR) peer,
 * which the Java class XLRPeer binds to. The recorder is a device that can't be had here:
 * this library finds no recorder. XLRDeviceFind answers 0 devices, XLROpen and every call on a
 * handle throw XLRException with code XLR_NO_DEVICE, XLRClose does nothing, and
 * XLRInvalidHandle answers the handle that XLROpen leaves in place.
 */
#include <jni.h>

#define XLR_NO_DEVICE	3
#define XLR_INVALID	((jlong) 0)

/* Throws XLRException(XLR_NO_DEVICE, func); returns 0 for the caller to return. */
static jint noRecorder(JNIEnv *env, const char *func)
{
	jclass cls = (*env)->FindClass(env, "XLRException");
	if (cls == NULL)
		return 0;
	jmethodID init = (*env)->GetMethodID(env, cls, "<init>", "(ILjava/lang/String;)V");
	if (init == NULL)
		return 0;
	jstring name = (*env)->NewStringUTF(env, func);
	jobject ex = (*env)->NewObject(env, cls, init, (jint) XLR_NO_DEVICE, name);
	if (ex != NULL)
		(*env)->Throw(env, (jthrowable) ex);
	return 0;
}

JNIEXPORT jint JNICALL Java_XLRPeer_XLROpen(JNIEnv *env, jclass cls, jint devnum, jlongArray handle)
{
	if (handle != NULL && (*env)->GetArrayLength(env, handle) > 0) {
		jlong h = XLR_INVALID;
		(*env)->SetLongArrayRegion(env, handle, 0, 1, &h);
	}
	return noRecorder(env, "XLROpen");
}
JNIEXPORT void JNICALL Java_XLRPeer_XLRClose(JNIEnv *env, jclass cls, jlong handle) { }
JNIEXPORT jint JNICALL Java_XLRPeer_XLRDeviceFind(JNIEnv *env, jclass cls) { return 0; }
JNIEXPORT jstring JNICALL Java_XLRPeer_XLRGetErrorMessage(JNIEnv *env, jclass cls, jint err)
{
	return (*env)->NewStringUTF(env, err == XLR_NO_DEVICE ? "No recorder device found" : "Recorder error");
}
JNIEXPORT jstring JNICALL Java_XLRPeer_XLRGetLabel(JNIEnv *env, jclass cls, jlong handle)
{
	return (*env)->NewStringUTF(env, "");
}
JNIEXPORT jint JNICALL Java_XLRPeer_XLRGetDeviceInfo(JNIEnv *env, jclass cls, jlong h, jobject info) { return noRecorder(env, "XLRGetDeviceInfo"); }
JNIEXPORT jint JNICALL Java_XLRPeer_XLRGetDirectory(JNIEnv *env, jclass cls, jlong h, jobject info) { return noRecorder(env, "XLRGetDirectory"); }
JNIEXPORT jint JNICALL Java_XLRPeer_XLRGetDeviceStatus(JNIEnv *env, jclass cls, jlong h, jobject status) { return noRecorder(env, "XLRGetDeviceStatus"); }
JNIEXPORT jint JNICALL Java_XLRPeer_XLRGetVersion(JNIEnv *env, jclass cls, jlong h, jobject rev) { return noRecorder(env, "XLRGetVersion"); }
JNIEXPORT jint JNICALL Java_XLRPeer_XLRAppend(JNIEnv *env, jclass cls, jlong h) { return noRecorder(env, "XLRAppend"); }
JNIEXPORT jint JNICALL Java_XLRPeer_XLRGetBaseAddr(JNIEnv *env, jclass cls, jlong h) { return noRecorder(env, "XLRGetBaseAddr"); }
JNIEXPORT jint JNICALL Java_XLRPeer_XLRGetBaseRange(JNIEnv *env, jclass cls, jlong h) { return noRecorder(env, "XLRGetBaseRange"); }
JNIEXPORT jint JNICALL Java_XLRPeer_XLRGetLengthHigh(JNIEnv *env, jclass cls, jlong h) { return noRecorder(env, "XLRGetLengthHigh"); }
JNIEXPORT jint JNICALL Java_XLRPeer_XLRGetLengthLow(JNIEnv *env, jclass cls, jlong h) { return noRecorder(env, "XLRGetLengthLow"); }
JNIEXPORT void JNICALL Java_XLRPeer_XLRGetLengthLowHigh(JNIEnv *env, jclass cls, jlong h, jintArray ret) { noRecorder(env, "XLRGetLengthLowHigh"); }
JNIEXPORT jint JNICALL Java_XLRPeer_XLRGetSystemAddr(JNIEnv *env, jclass cls, jlong h) { return noRecorder(env, "XLRGetSystemAddr"); }
JNIEXPORT jint JNICALL Java_XLRPeer_XLRGetWindowAddr(JNIEnv *env, jclass cls, jlong h) { return noRecorder(env, "XLRGetWindowAddr"); }
JNIEXPORT jint JNICALL Java_XLRPeer_XLRRead1(JNIEnv *env, jclass cls, jlong h, jbyteArray buf, jint ofs, jint nbytes, jint blockwords) { return noRecorder(env, "XLRRead1"); }
JNIEXPORT jint JNICALL Java_XLRPeer_XLRRead2(JNIEnv *env, jclass cls, jlong h, jint addr, jint nblks, jint countreg, jint arm) { return noRecorder(env, "XLRRead2"); }
JNIEXPORT jint JNICALL Java_XLRPeer_XLREdit1(JNIEnv *env, jclass cls, jlong h, jbyteArray buf, jint ofs, jint nbytes, jint blockwords) { return noRecorder(env, "XLREdit1"); }
JNIEXPORT jint JNICALL Java_XLRPeer_XLREdit2(JNIEnv *env, jclass cls, jlong h, jint addr, jint nblks, jint countreg, jint arm) { return noRecorder(env, "XLREdit2"); }
JNIEXPORT jint JNICALL Java_XLRPeer_XLRWrite1(JNIEnv *env, jclass cls, jlong h, jbyteArray buf, jint nbytes) { return noRecorder(env, "XLRWrite1"); }
JNIEXPORT jint JNICALL Java_XLRPeer_XLRWrite2(JNIEnv *env, jclass cls, jlong h, jint nblks, jint countreg) { return noRecorder(env, "XLRWrite2"); }
JNIEXPORT jint JNICALL Java_XLRPeer_XLRRecord(JNIEnv *env, jclass cls, jlong h, jboolean swap, jint mark) { return noRecorder(env, "XLRRecord"); }
JNIEXPORT jint JNICALL Java_XLRPeer_XLRStop(JNIEnv *env, jclass cls, jlong h) { return noRecorder(env, "XLRStop"); }
JNIEXPORT jint JNICALL Java_XLRPeer_XLRCardReset(JNIEnv *env, jclass cls, jint instnum) { return noRecorder(env, "XLRCardReset"); }
JNIEXPORT jint JNICALL Java_XLRPeer_XLRReset(JNIEnv *env, jclass cls, jlong h) { return noRecorder(env, "XLRReset"); }
JNIEXPORT jint JNICALL Java_XLRPeer_XLRSelfTest(JNIEnv *env, jclass cls, jlong h) { return noRecorder(env, "XLRSelfTest"); }
JNIEXPORT jlong JNICALL Java_XLRPeer_XLRInvalidHandle(JNIEnv *env, jclass cls) { return XLR_INVALID; }

JNIEXPORT jstring JNICALL Java_XLRPeer_peerVersionId(JNIEnv *env, jclass cls, jint major)
{
	return (*env)->NewStringUTF(env, "xlrpeer stand-in");
}
JNIEXPORT jlong JNICALL Java_XLRPeer_peerHeapStatus(JNIEnv *env, jclass cls, jint major) { return 0; }
