/*
 * stubs/lnxpeer_ddraw.c -- plain stand-in for the DirectDraw and Direct3D natives of the Java
 * classes WinDDPeer and WinD3DPeer; built into lnxpeer, the operating system peer library, with
 * stubs/lnxpeer.c. DirectDraw and Direct3D are Windows interfaces and don't exist on Linux, so
 * each call answers "not available": the capability queries fill nothing and answer false, no
 * DirectDraw object or surface is made (0), the waits and color matches answer false or 0, the
 * releases do nothing, and an overlay update fails with DDERR_UNSUPPORTED (nonzero, which
 * ImageViewerWinCanvas reads as failure).
 *
 * Generated from the Java native declarations of WinDDPeer and WinD3DPeer.
 */
#include <jni.h>
#include <stddef.h>

#define DDERR_UNSUPPORTED	((jint)0x80004001)	/* the operation is not supported */

/* WinDDPeer: public static synchronized native boolean GetDirectDrawCaps(WinPeerDirectDrawCaps, long) */
JNIEXPORT jboolean JNICALL Java_WinDDPeer_GetDirectDrawCaps(JNIEnv *env, jclass cls,
	jobject capDescriptions, jlong deviceGUID)
{
	return JNI_FALSE;
}

/* WinDDPeer: public static synchronized native long DirectDraw(long, boolean) */
JNIEXPORT jlong JNICALL Java_WinDDPeer_DirectDraw(JNIEnv *env, jclass cls, jlong deviceGUID,
	jboolean runInVideoMem)
{
	return 0;
}

/* WinDDPeer: public static synchronized native void DirectDrawRelease() */
JNIEXPORT void JNICALL Java_WinDDPeer_DirectDrawRelease(JNIEnv *env, jclass cls)
{
}

/* WinDDPeer: public static synchronized native long DDCreatePrimarySurface() */
JNIEXPORT jlong JNICALL Java_WinDDPeer_DDCreatePrimarySurface(JNIEnv *env, jclass cls)
{
	return 0;
}

/* WinDDPeer: public static synchronized native void DDReleasePrimarySurface() */
JNIEXPORT void JNICALL Java_WinDDPeer_DDReleasePrimarySurface(JNIEnv *env, jclass cls)
{
}

/* WinDDPeer: public static synchronized native long DDCreateOverlaySurface(int, int) */
JNIEXPORT jlong JNICALL Java_WinDDPeer_DDCreateOverlaySurface(JNIEnv *env, jclass cls, jint width,
	jint height)
{
	return 0;
}

/* WinDDPeer: public static synchronized native long DDCreateOverlaySurface4(int, int, int) */
JNIEXPORT jlong JNICALL Java_WinDDPeer_DDCreateOverlaySurface4(JNIEnv *env, jclass cls, jint width,
	jint height, jint bufferCount)
{
	return 0;
}

/* WinDDPeer: public static synchronized native void DDReleaseOverlaySurface(long) */
JNIEXPORT void JNICALL Java_WinDDPeer_DDReleaseOverlaySurface(JNIEnv *env, jclass cls, jlong ptr)
{
}

/* WinDDPeer: public static synchronized native int DDUpdateOverlay(long, int, int, int, int, long, int, int, int, int, int, int, boolean) */
JNIEXPORT jint JNICALL Java_WinDDPeer_DDUpdateOverlay(JNIEnv *env, jclass cls, jlong ptrSrcSurface,
	jint srccl, jint srcct, jint srccr, jint srccb, jlong ptrDestSurf, jint dd_showl,
	jint dd_showt, jint dd_showr, jint dd_showb, jint ddflags, jint ddcolorkey, jboolean waitVB)
{
	return DDERR_UNSUPPORTED;
}

/* WinDDPeer: public static synchronized native int DDColorMatch(long, int, int, int) */
JNIEXPORT jint JNICALL Java_WinDDPeer_DDColorMatch(JNIEnv *env, jclass cls, jlong ptrSurface,
	jint rgb, jint x, jint y)
{
	return 0;
}

/* WinDDPeer: public static synchronized native boolean DDWaitForVB() */
JNIEXPORT jboolean JNICALL Java_WinDDPeer_DDWaitForVB(JNIEnv *env, jclass cls)
{
	return JNI_FALSE;
}

/* WinD3DPeer: public static synchronized native boolean GetDirect3DCaps(WinPeerDirect3DCaps) */
JNIEXPORT jboolean JNICALL Java_WinD3DPeer_GetDirect3DCaps(JNIEnv *env, jclass cls, jobject cap)
{
	return JNI_FALSE;
}
