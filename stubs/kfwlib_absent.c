/*
 * stubs/kfwlib_absent.c -- plain stand-in for the rest of the native library kfwlib
 * (the 1394 camera library), which the Java class KfwlibPeer binds to. It is built together
 * with stubs/kfwlib.c, whose calls (the peer handles, open and close, the library id, the
 * fault, device parameter and property table queries) are not repeated here.
 *
 * Device absent: as stubs/kfwlib.c says, no open ever succeeds, so every call here, each of which
 * takes the library handle, answers "not open" (PXERNOTOPEN, -25, in Jpxerrno): a call declared
 * to throw JpxerrnoException throws it, and each call returns the code. The video status readers
 * that declare no exception return the code alone. Nothing is reported as present.
 *
 * Generated from the Java native declarations of KfwlibPeer.
 */
#include <jni.h>
#include <stddef.h>

#define PXERNOTOPEN	(-25)	/* File or device is already closed and shouldn't be */

/*
 * Throw a JpxerrnoException carrying the library error code. The (String, String) constructor
 * is used, as the code's message comes from here; errcode is then set to the code.
 */
static void throwNotOpen(JNIEnv *env, const char *funcname)
{
	jclass cls = (*env)->FindClass(env, "JpxerrnoException");
	if (cls == NULL)
		return;
	jmethodID ctor = (*env)->GetMethodID(env, cls, "<init>", "(Ljava/lang/String;Ljava/lang/String;)V");
	jfieldID fid = (*env)->GetFieldID(env, cls, "errcode", "I");
	if (ctor == NULL || fid == NULL)
		return;
	jobject exc = (*env)->NewObject(env, cls, ctor,
		(*env)->NewStringUTF(env, "Device is not open"),
		(*env)->NewStringUTF(env, funcname));
	if (exc == NULL)
		return;
	(*env)->SetIntField(env, exc, fid, PXERNOTOPEN);
	(*env)->Throw(env, (jthrowable)exc);
}

/* KfwlibPeer: public static synchronized native int getVidStatus(long, int, int, Kpxvidstatus, int) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_KfwlibPeer_getVidStatus(JNIEnv *env, jclass cls, jlong handle,
	jint board, jint unit, jobject kvs, jint flags)
{
	throwNotOpen(env, "KfwlibPeer.getVidStatus");
	return PXERNOTOPEN;
}

/* KfwlibPeer: public static synchronized native int getVidStatusTimeVcnt(long, int, int) */
JNIEXPORT jint JNICALL Java_KfwlibPeer_getVidStatusTimeVcnt(JNIEnv *env, jclass cls, jlong handle,
	jint board, jint unit)
{
	return PXERNOTOPEN;
}

/* KfwlibPeer: public static synchronized native int getVidStatusTimeField(long, int, int) */
JNIEXPORT jint JNICALL Java_KfwlibPeer_getVidStatusTimeField(JNIEnv *env, jclass cls, jlong handle,
	jint board, jint unit)
{
	return PXERNOTOPEN;
}

/* KfwlibPeer: public static synchronized native int getVidStatusVCntEoc(long, int, int) */
JNIEXPORT jint JNICALL Java_KfwlibPeer_getVidStatusVCntEoc(JNIEnv *env, jclass cls, jlong handle,
	jint board, jint unit)
{
	return PXERNOTOPEN;
}

/* KfwlibPeer: public static synchronized native int getVidStatusTimeTicks0(long, int, int) */
JNIEXPORT jint JNICALL Java_KfwlibPeer_getVidStatusTimeTicks0(JNIEnv *env, jclass cls, jlong handle,
	jint board, jint unit)
{
	return PXERNOTOPEN;
}

/* KfwlibPeer: public static synchronized native int getVidStatusGptrigCount(long, int, int, int) */
JNIEXPORT jint JNICALL Java_KfwlibPeer_getVidStatusGptrigCount(JNIEnv *env, jclass cls, jlong handle,
	jint board, jint unit, jint gpi)
{
	return PXERNOTOPEN;
}

/* KfwlibPeer: public static synchronized native int goingBufStatus(long, int, int, int, Kpxbufstatus) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_KfwlibPeer_goingBufStatus(JNIEnv *env, jclass cls, jlong handle,
	jint board, jint unit, jint buffer, jobject frameinfo)
{
	throwNotOpen(env, "KfwlibPeer.goingBufStatus");
	return PXERNOTOPEN;
}

/* KfwlibPeer: public static synchronized native int waitForCapturedField(long, int, int) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_KfwlibPeer_waitForCapturedField(JNIEnv *env, jclass cls, jlong handle,
	jint board, jint unit)
{
	throwNotOpen(env, "KfwlibPeer.waitForCapturedField");
	return PXERNOTOPEN;
}

/* KfwlibPeer: public static synchronized native int defineState(long, int, int, Kpxvidstate) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_KfwlibPeer_defineState(JNIEnv *env, jclass cls, jlong handle, jint board,
	jint unit, jobject vidstate)
{
	throwNotOpen(env, "KfwlibPeer.defineState");
	return PXERNOTOPEN;
}

/* KfwlibPeer: public static synchronized native int deleteState(long, int, int, Kpxvidstate) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_KfwlibPeer_deleteState(JNIEnv *env, jclass cls, jlong handle, jint board,
	jint unit, jobject vidstate)
{
	throwNotOpen(env, "KfwlibPeer.deleteState");
	return PXERNOTOPEN;
}

/* KfwlibPeer: public static synchronized native int getState(long, int, int, Kpxvidstate) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_KfwlibPeer_getState(JNIEnv *env, jclass cls, jlong handle, jint board,
	jint unit, jobject vidstate)
{
	throwNotOpen(env, "KfwlibPeer.getState");
	return PXERNOTOPEN;
}

/* KfwlibPeer: public static synchronized native int initPximage(long, int, Jpximage, int, int, int, int, int) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_KfwlibPeer_initPximage(JNIEnv *env, jclass cls, jlong handle, jint board,
	jobject image, jint xRes, jint yRes, jint pixelFormat, jint imageBytes, jint depth)
{
	throwNotOpen(env, "KfwlibPeer.initPximage");
	return PXERNOTOPEN;
}

/* KfwlibPeer: public static synchronized native int initPximage3(long, int, Jpximage3, int, int, int, int, int) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_KfwlibPeer_initPximage3(JNIEnv *env, jclass cls, jlong handle,
	jint board, jobject image, jint xRes, jint yRes, jint pixelFormat, jint imageBytes,
	jint depth)
{
	throwNotOpen(env, "KfwlibPeer.initPximage3");
	return PXERNOTOPEN;
}

/* KfwlibPeer: public static synchronized native int exportStateCopy(long, int, int, Kpxvidstate, int, java.lang.String, java.lang.String, java.lang.String, java.lang.String) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_KfwlibPeer_exportStateCopy(JNIEnv *env, jclass cls, jlong handle,
	jint board, jint unit, jobject vidstate, jint what, jstring driver, jstring cable,
	jstring camera, jstring parms)
{
	throwNotOpen(env, "KfwlibPeer.exportStateCopy");
	return PXERNOTOPEN;
}

/* KfwlibPeer: public static synchronized native int importStateCopy(long, int, int, Kpxvidstate, int, java.lang.String, java.lang.String) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_KfwlibPeer_importStateCopy(JNIEnv *env, jclass cls, jlong handle,
	jint board, jint unit, jobject vidstate, jint what, jstring driver, jstring cameras)
{
	throwNotOpen(env, "KfwlibPeer.importStateCopy");
	return PXERNOTOPEN;
}

/* KfwlibPeer: public static synchronized native int getXCVidStatus(long, int, int, Kxcvidstatus, int) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_KfwlibPeer_getXCVidStatus(JNIEnv *env, jclass cls, jlong handle,
	jint board, jint unit, jobject xcstatus, jint _long)
{
	throwNotOpen(env, "KfwlibPeer.getXCVidStatus");
	return PXERNOTOPEN;
}

/* KfwlibPeer: public static synchronized native int setVideoConfig(long, int, int, int, Kpxvidstate) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_KfwlibPeer_setVideoConfig(JNIEnv *env, jclass cls, jlong handle,
	jint board, jint unit, jint what, jobject part)
{
	throwNotOpen(env, "KfwlibPeer.setVideoConfig");
	return PXERNOTOPEN;
}

/* KfwlibPeer: public static synchronized native int setVideoAdjust(long, int, int, int, Kpxvidstate) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_KfwlibPeer_setVideoAdjust(JNIEnv *env, jclass cls, jlong handle,
	jint board, jint unit, jint what, jobject part)
{
	throwNotOpen(env, "KfwlibPeer.setVideoAdjust");
	return PXERNOTOPEN;
}

/* KfwlibPeer: public static synchronized native int setLiveBuf(long, int, int, int, Kpxvidstate, int, int) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_KfwlibPeer_setLiveBuf(JNIEnv *env, jclass cls, jlong handle, jint board,
	jint unit, jint buffer, jobject part, jint expo, jint nchg)
{
	throwNotOpen(env, "KfwlibPeer.setLiveBuf");
	return PXERNOTOPEN;
}

/* KfwlibPeer: public static synchronized native int setLivePairBuf(long, int, int, int, Kpxvidstate, int, int, int, int, int) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_KfwlibPeer_setLivePairBuf(JNIEnv *env, jclass cls, jlong handle,
	jint board, jint unit, jint buffer, jobject part, jint buffer2, jint expo, jint scale2,
	jint offs2, jint nchg)
{
	throwNotOpen(env, "KfwlibPeer.setLivePairBuf");
	return PXERNOTOPEN;
}

/* KfwlibPeer: public static synchronized native int setLiveSeqBuf(long, int, int, int, Kpxvidstate, int, int, int, int, int, int) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_KfwlibPeer_setLiveSeqBuf(JNIEnv *env, jclass cls, jlong handle,
	jint board, jint unit, jint buffer, jobject part, jint expo, jint nchg, jint sequence2,
	jint scale2, jint offs2, jint nchg2)
{
	throwNotOpen(env, "KfwlibPeer.setLiveSeqBuf");
	return PXERNOTOPEN;
}

/* KfwlibPeer: public static synchronized native int setSnapBuf(long, int, int, int, Kpxvidstate, int, int) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_KfwlibPeer_setSnapBuf(JNIEnv *env, jclass cls, jlong handle, jint board,
	jint unit, jint buffer, jobject part, jint expo, jint nmip)
{
	throwNotOpen(env, "KfwlibPeer.setSnapBuf");
	return PXERNOTOPEN;
}

/* KfwlibPeer: public static synchronized native int setSnapPairBuf(long, int, int, int, Kpxvidstate, int, int, int, int) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_KfwlibPeer_setSnapPairBuf(JNIEnv *env, jclass cls, jlong handle,
	jint board, jint unit, jint b0, jobject part, jint b1, jint expo, jint nmip, jint nchg)
{
	throwNotOpen(env, "KfwlibPeer.setSnapPairBuf");
	return PXERNOTOPEN;
}

/* KfwlibPeer: public static synchronized native int setLiveTrigBuf(long, int, int, int, Kpxvidstate, int, int, Kpxtrigspec) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_KfwlibPeer_setLiveTrigBuf(JNIEnv *env, jclass cls, jlong handle,
	jint board, jint unit, jint buffer, jobject part, jint expo, jint nmip, jobject mode)
{
	throwNotOpen(env, "KfwlibPeer.setLiveTrigBuf");
	return PXERNOTOPEN;
}

/* KfwlibPeer: public static synchronized native int setUnLive(long, int, int, int, Kpxvidstate) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_KfwlibPeer_setUnLive(JNIEnv *env, jclass cls, jlong handle, jint board,
	jint unit, jint what, jobject status)
{
	throwNotOpen(env, "KfwlibPeer.setUnLive");
	return PXERNOTOPEN;
}

/* KfwlibPeer: public static synchronized native int setAbortLive(long, int, int, int, Kpxvidstate) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_KfwlibPeer_setAbortLive(JNIEnv *env, jclass cls, jlong handle,
	jint board, jint unit, jint what, jobject status)
{
	throwNotOpen(env, "KfwlibPeer.setAbortLive");
	return PXERNOTOPEN;
}

/* KfwlibPeer: public static synchronized native int getLiveStatus(long, int, int, int) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_KfwlibPeer_getLiveStatus(JNIEnv *env, jclass cls, jlong handle,
	jint board, jint unit, jint what)
{
	throwNotOpen(env, "KfwlibPeer.getLiveStatus");
	return PXERNOTOPEN;
}

/* KfwlibPeer: public static synchronized native int setLivePhys(long, int, int, int, Kpxvidstate, Kpxvidphys[]) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_KfwlibPeer_setLivePhys(JNIEnv *env, jclass cls, jlong handle, jint board,
	jint unit, jint buffer, jobject part, jobjectArray physmem)
{
	throwNotOpen(env, "KfwlibPeer.setLivePhys");
	return PXERNOTOPEN;
}

/* KfwlibPeer: public static synchronized native int setCameraConfig(long, int, int, int, Kpxvidstate) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_KfwlibPeer_setCameraConfig(JNIEnv *env, jclass cls, jlong handle,
	jint board, jint unit, jint flag, jobject part)
{
	throwNotOpen(env, "KfwlibPeer.setCameraConfig");
	return PXERNOTOPEN;
}

/* KfwlibPeer: public static synchronized native int getGpin(long, int, int, int) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_KfwlibPeer_getGpin(JNIEnv *env, jclass cls, jlong handle, jint board,
	jint unit, jint what)
{
	throwNotOpen(env, "KfwlibPeer.getGpin");
	return PXERNOTOPEN;
}

/* KfwlibPeer: public static synchronized native int setGpin(long, int, int, int) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_KfwlibPeer_setGpin(JNIEnv *env, jclass cls, jlong handle, jint board,
	jint unit, jint what)
{
	throwNotOpen(env, "KfwlibPeer.setGpin");
	return PXERNOTOPEN;
}

/* KfwlibPeer: public static synchronized native int getGpout(long, int, int, int) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_KfwlibPeer_getGpout(JNIEnv *env, jclass cls, jlong handle, jint board,
	jint unit, jint what)
{
	throwNotOpen(env, "KfwlibPeer.getGpout");
	return PXERNOTOPEN;
}

/* KfwlibPeer: public static synchronized native int setGpout(long, int, int, int) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_KfwlibPeer_setGpout(JNIEnv *env, jclass cls, jlong handle, jint board,
	jint unit, jint what)
{
	throwNotOpen(env, "KfwlibPeer.setGpout");
	return PXERNOTOPEN;
}

/* KfwlibPeer: public static synchronized native int ioctl_byte(long, int, int, int, int, int, byte[], int, int) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_KfwlibPeer_ioctl_1byte(JNIEnv *env, jclass cls, jlong handle, jint board,
	jint unit, jint cmd, jint byOffset, jint what, jbyteArray buf, jint bufOffset, jint length)
{
	throwNotOpen(env, "KfwlibPeer.ioctl_byte");
	return PXERNOTOPEN;
}

/* KfwlibPeer: public static synchronized native int ioctl_short(long, int, int, int, int, int, short[], int, int) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_KfwlibPeer_ioctl_1short(JNIEnv *env, jclass cls, jlong handle,
	jint board, jint unit, jint cmd, jint shOffset, jint what, jshortArray buf, jint bufOffset,
	jint length)
{
	throwNotOpen(env, "KfwlibPeer.ioctl_short");
	return PXERNOTOPEN;
}

/* KfwlibPeer: public static synchronized native int ioctl_int(long, int, int, int, int, int, int[], int, int) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_KfwlibPeer_ioctl_1int(JNIEnv *env, jclass cls, jlong handle, jint board,
	jint unit, jint cmd, jint ioOffset, jint what, jintArray buf, jint bufOffset, jint length)
{
	throwNotOpen(env, "KfwlibPeer.ioctl_int");
	return PXERNOTOPEN;
}

/* KfwlibPeer: public static synchronized native int ioctl_long(long, int, int, int, int, int, long[], int, int) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_KfwlibPeer_ioctl_1long(JNIEnv *env, jclass cls, jlong handle, jint board,
	jint unit, jint cmd, jint loOffset, jint what, jlongArray buf, jint bufOffset, jint length)
{
	throwNotOpen(env, "KfwlibPeer.ioctl_long");
	return PXERNOTOPEN;
}

/* KfwlibPeer: public static synchronized native int io32(long, int, int, int, int, byte[], int, int) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_KfwlibPeer_io32(JNIEnv *env, jclass cls, jlong handle, jint board,
	jint unit, jint op, jint ioOffset, jbyteArray stream, jint bytes, jint what)
{
	throwNotOpen(env, "KfwlibPeer.io32");
	return PXERNOTOPEN;
}

/* KfwlibPeer: public static synchronized native int io64(long, int, int, long, int, byte[], int, int) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_KfwlibPeer_io64(JNIEnv *env, jclass cls, jlong handle, jint board,
	jint unit, jlong i64offset, jint op, jbyteArray stream, jint bytes, jint what)
{
	throwNotOpen(env, "KfwlibPeer.io64");
	return PXERNOTOPEN;
}

/* KfwlibPeer: public static synchronized native int imap(long, int, int, long, long[]) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_KfwlibPeer_imap(JNIEnv *env, jclass cls, jlong handle, jint board,
	jint unit, jlong size, jlongArray paddr)
{
	throwNotOpen(env, "KfwlibPeer.imap");
	return PXERNOTOPEN;
}

/* KfwlibPeer: public static synchronized native int imapr(long, int, int, long[]) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_KfwlibPeer_imapr(JNIEnv *env, jclass cls, jlong handle, jint board,
	jint unit, jlongArray paddr)
{
	throwNotOpen(env, "KfwlibPeer.imapr");
	return PXERNOTOPEN;
}

/* KfwlibPeer: public static native int bufferSaveStream(long, Jpxabortfunc, int, int, int, int, int, java.lang.String, long, int, int) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_KfwlibPeer_bufferSaveStream(JNIEnv *env, jclass cls, jlong handle,
	jobject abortfunc, jint where, jint what, jint buffer, jint frm1, jint frmN, jstring file,
	jlong extra, jint pad, jint endian)
{
	throwNotOpen(env, "KfwlibPeer.bufferSaveStream");
	return PXERNOTOPEN;
}

/* KfwlibPeer: public static native int bufferLoadStream(long, Jpxabortfunc, int, int, int, int, int, java.lang.String, long, int, int) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_KfwlibPeer_bufferLoadStream(JNIEnv *env, jclass cls, jlong handle,
	jobject abortfunc, jint where, jint unit, jint buffer, jint frm1, jint frmN, jstring name,
	jlong extra, jint command, jint endian)
{
	throwNotOpen(env, "KfwlibPeer.bufferLoadStream");
	return PXERNOTOPEN;
}

/* KfwlibPeer: public static synchronized native int makePximageBuf(long, int, int, Kpximagebuf, int, int, int, int, int, int) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_KfwlibPeer_makePximageBuf(JNIEnv *env, jclass cls, jlong handle,
	jint board, jint unit, jobject kpb, jint what, jint w, jint h, jint yBufStride, jint pixies,
	jint flags)
{
	throwNotOpen(env, "KfwlibPeer.makePximageBuf");
	return PXERNOTOPEN;
}

/* KfwlibPeer: public static synchronized native int freePximageBuf(long, int, int, Kpximagebuf, int, int, int, int, int, int) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_KfwlibPeer_freePximageBuf(JNIEnv *env, jclass cls, jlong handle,
	jint board, jint unit, jobject kpb, jint what, jint w, jint h, jint yBufStride, jint pixies,
	jint flags)
{
	throwNotOpen(env, "KfwlibPeer.freePximageBuf");
	return PXERNOTOPEN;
}

/* KfwlibPeer: public static synchronized native int loadPximageBuf(long, int, int, Kpximagebuf, int, int, int, int, int, int) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_KfwlibPeer_loadPximageBuf(JNIEnv *env, jclass cls, jlong handle,
	jint board, jint unit, jobject kpb, jint what, jint w, jint h, jint yBufStride, jint pixies,
	jint flags)
{
	throwNotOpen(env, "KfwlibPeer.loadPximageBuf");
	return PXERNOTOPEN;
}

/* KfwlibPeer: public static synchronized native int savePximageBuf(long, int, int, Kpximagebuf, int, int, int, int, int, int) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_KfwlibPeer_savePximageBuf(JNIEnv *env, jclass cls, jlong handle,
	jint board, jint unit, jobject kpb, jint what, jint w, jint h, jint yBufStride, jint pixies,
	jint flags)
{
	throwNotOpen(env, "KfwlibPeer.savePximageBuf");
	return PXERNOTOPEN;
}

/* KfwlibPeer: public static synchronized native int getDopeRegisters(long, int, int, Kxcregs) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_KfwlibPeer_getDopeRegisters(JNIEnv *env, jclass cls, jlong handle,
	jint board, jint unit, jobject kxcregs)
{
	throwNotOpen(env, "KfwlibPeer.getDopeRegisters");
	return PXERNOTOPEN;
}

/* KfwlibPeer: public static synchronized native int getDopeRegistersx(long, int, int, Kxcregsx) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_KfwlibPeer_getDopeRegistersx(JNIEnv *env, jclass cls, jlong handle,
	jint board, jint unit, jobject kxcregsx)
{
	throwNotOpen(env, "KfwlibPeer.getDopeRegistersx");
	return PXERNOTOPEN;
}

/* KfwlibPeer: public static synchronized native int getDopeVidPhys(long, int, int, Kpxvidphys) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_KfwlibPeer_getDopeVidPhys(JNIEnv *env, jclass cls, jlong handle,
	jint board, jint unit, jobject kpvp)
{
	throwNotOpen(env, "KfwlibPeer.getDopeVidPhys");
	return PXERNOTOPEN;
}

/* KfwlibPeer: public static synchronized native int fixxStateCopy(long, int, int, Kpxvidstate) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_KfwlibPeer_fixxStateCopy(JNIEnv *env, jclass cls, jlong handle,
	jint board, jint unit, jobject kpvs)
{
	throwNotOpen(env, "KfwlibPeer.fixxStateCopy");
	return PXERNOTOPEN;
}

/* KfwlibPeer: public static synchronized native int fillStateCopy(long, int, int, Kpxvidstate, int) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_KfwlibPeer_fillStateCopy(JNIEnv *env, jclass cls, jlong handle,
	jint board, jint unit, jobject kpvs, jint what)
{
	throwNotOpen(env, "KfwlibPeer.fillStateCopy");
	return PXERNOTOPEN;
}

/* KfwlibPeer: public static synchronized native int signStateCopy(long, int, int, Kpxvidstate, int, int) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_KfwlibPeer_signStateCopy(JNIEnv *env, jclass cls, jlong handle,
	jint board, jint unit, jobject kpvs, jint what, jint flags)
{
	throwNotOpen(env, "KfwlibPeer.signStateCopy");
	return PXERNOTOPEN;
}

/* KfwlibPeer: public static synchronized native int writebuffer(long, long, int, int, int, int, int, int) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_KfwlibPeer_writebuffer(JNIEnv *env, jclass cls, jlong handle, jlong ptr,
	jint board, jint unit, jint buffer, jint offset, jint count, jint flags)
{
	throwNotOpen(env, "KfwlibPeer.writebuffer");
	return PXERNOTOPEN;
}

/* KfwlibPeer: public static synchronized native int readbuffer(long, long, int, int, int, int, long, int, int) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_KfwlibPeer_readbuffer(JNIEnv *env, jclass cls, jlong handle, jlong ptr,
	jint board, jint unit, jint buffer, jint offset, jlong ptr2, jint count, jint flags)
{
	throwNotOpen(env, "KfwlibPeer.readbuffer");
	return PXERNOTOPEN;
}

/* KfwlibPeer: public static synchronized native int readbuffer2(long, int, int, int, int, long, int, long, int, long, int) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_KfwlibPeer_readbuffer2(JNIEnv *env, jclass cls, jlong handle, jint board,
	jint unit, jint buffer, jint offset, jlong ptr, jint count, jlong ptr2, jint count2,
	jlong ptr3, jint count3)
{
	throwNotOpen(env, "KfwlibPeer.readbuffer2");
	return PXERNOTOPEN;
}

/* KfwlibPeer: public static synchronized native int pximage_filestream(long, int, long[], Jpximage3, Jpximage, int, int, long, long, int, int, int, int, int, int) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_KfwlibPeer_pximage_1filestream(JNIEnv *env, jclass cls, jlong handle,
	jint board, jlongArray ptr, jobject ptr2, jobject ptr3, jint fd, jint mode, jlong ptr4,
	jlong ptr5, jint width, jint height, jint depth, jint offset, jint count, jint flags)
{
	throwNotOpen(env, "KfwlibPeer.pximage_filestream");
	return PXERNOTOPEN;
}

/* KfwlibPeer: public static synchronized native int pximage_XLRstream(long, long[], Jpximage3, Jpximage, int, int, int, long[], int[], int[], int, int, int, int, int, int, int) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_KfwlibPeer_pximage_1XLRstream(JNIEnv *env, jclass cls, jlong handle,
	jlongArray ptr, jobject ptr2, jobject ptr3, jint mode, jint width, jint height,
	jlongArray ptr4, jintArray ptr5, jintArray ptr6, jint depth, jint offset, jint count,
	jint flags, jint endian, jint what, jint unit)
{
	throwNotOpen(env, "KfwlibPeer.pximage_XLRstream");
	return PXERNOTOPEN;
}

/* KfwlibPeer: public static synchronized native int pximage_memstream(long, int, long[], Jpximage3, Jpximage, int, int, long, int, int, int, int) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_KfwlibPeer_pximage_1memstream(JNIEnv *env, jclass cls, jlong handle,
	jint board, jlongArray ptr, jobject ptr2, jobject ptr3, jint mode, jint width, jlong ptr4,
	jint height, jint depth, jint count, jint flags)
{
	throwNotOpen(env, "KfwlibPeer.pximage_memstream");
	return PXERNOTOPEN;
}

/* KfwlibPeer: public static synchronized native int StretchDIBits(long, int, int, int, int, int, int, int, int, int, long, int, int, int, int) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_KfwlibPeer_StretchDIBits(JNIEnv *env, jclass cls, jlong handle,
	jint destX, jint destY, jint topMargin, jint rightMargin, jint leftMargin, jint bottomMargin,
	jint srcX, jint srcY, jint width, jlong ptr2, jint srcWidth, jint srcHeight, jint rop,
	jint flags)
{
	throwNotOpen(env, "KfwlibPeer.StretchDIBits");
	return PXERNOTOPEN;
}
