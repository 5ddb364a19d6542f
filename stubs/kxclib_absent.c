/*
 * stubs/kxclib_absent.c -- plain stand-in for the rest of the native library kxclib
 * (the frame grabber library), which the Java class KxclibPeer binds to. It is built together
 * with stubs/kxclib.c, whose calls (the peer handles, open and close, the library id, the
 * fault, device parameter and property table queries) are not repeated here.
 *
 * Device absent: as stubs/kxclib.c says, no open ever succeeds, so every call here, each of which
 * takes the library handle, answers "not open" (PXERNOTOPEN, -25, in Jpxerrno): a call declared
 * to throw JpxerrnoException throws it, and each call returns the code. The video status readers
 * that declare no exception return the code alone. Nothing is reported as present.
 *
 * Generated from the Java native declarations of KxclibPeer.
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

/* KxclibPeer: public static synchronized native int getVidStatus(long, int, int, Kpxvidstatus, int) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_KxclibPeer_getVidStatus(JNIEnv *env, jclass cls, jlong unit, jint flag,
	jint device, jobject his, jint hisSize)
{
	throwNotOpen(env, "KxclibPeer.getVidStatus");
	return PXERNOTOPEN;
}

/* KxclibPeer: public static synchronized native int getVidStatusTimeVcnt(long, int, int) */
JNIEXPORT jint JNICALL Java_KxclibPeer_getVidStatusTimeVcnt(JNIEnv *env, jclass cls, jlong unit,
	jint wait, jint selectOptions)
{
	return PXERNOTOPEN;
}

/* KxclibPeer: public static synchronized native int getVidStatusTimeField(long, int, int) */
JNIEXPORT jint JNICALL Java_KxclibPeer_getVidStatusTimeField(JNIEnv *env, jclass cls, jlong unit,
	jint field, jint selectOptions)
{
	return PXERNOTOPEN;
}

/* KxclibPeer: public static synchronized native int getVidStatusVCntEoc(long, int, int) */
JNIEXPORT jint JNICALL Java_KxclibPeer_getVidStatusVCntEoc(JNIEnv *env, jclass cls, jlong unit,
	jint timeout, jint selectOptions)
{
	return PXERNOTOPEN;
}

/* KxclibPeer: public static synchronized native int getVidStatusTimeTicks0(long, int, int) */
JNIEXPORT jint JNICALL Java_KxclibPeer_getVidStatusTimeTicks0(JNIEnv *env, jclass cls, jlong unit,
	jint flags, jint selectOptions)
{
	return PXERNOTOPEN;
}

/* KxclibPeer: public static synchronized native int getVidStatusGptrigCount(long, int, int, int) */
JNIEXPORT jint JNICALL Java_KxclibPeer_getVidStatusGptrigCount(JNIEnv *env, jclass cls, jlong unit,
	jint index, jint flags, jint selectOptions)
{
	return PXERNOTOPEN;
}

/* KxclibPeer: public static synchronized native int goingBufStatus(long, int, int, int, Kpxbufstatus) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_KxclibPeer_goingBufStatus(JNIEnv *env, jclass cls, jlong unit, jint flag,
	jint buf, jint device, jobject buf_status)
{
	throwNotOpen(env, "KxclibPeer.goingBufStatus");
	return PXERNOTOPEN;
}

/* KxclibPeer: public static synchronized native int waitForCapturedField(long, int, int) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_KxclibPeer_waitForCapturedField(JNIEnv *env, jclass cls, jlong unit,
	jint flag, jint device)
{
	throwNotOpen(env, "KxclibPeer.waitForCapturedField");
	return PXERNOTOPEN;
}

/* KxclibPeer: public static synchronized native int defineState(long, int, int, Kpxvidstate) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_KxclibPeer_defineState(JNIEnv *env, jclass cls, jlong unit, jint flag,
	jint device, jobject State)
{
	throwNotOpen(env, "KxclibPeer.defineState");
	return PXERNOTOPEN;
}

/* KxclibPeer: public static synchronized native int deleteState(long, int, int, Kpxvidstate) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_KxclibPeer_deleteState(JNIEnv *env, jclass cls, jlong unit, jint flag,
	jint device, jobject State)
{
	throwNotOpen(env, "KxclibPeer.deleteState");
	return PXERNOTOPEN;
}

/* KxclibPeer: public static synchronized native int getState(long, int, int, Kpxvidstate) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_KxclibPeer_getState(JNIEnv *env, jclass cls, jlong unit, jint flag,
	jint device, jobject State)
{
	throwNotOpen(env, "KxclibPeer.getState");
	return PXERNOTOPEN;
}

/* KxclibPeer: public static synchronized native int initPximage(long, int, Jpximage, int, int, int, int, int) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_KxclibPeer_initPximage(JNIEnv *env, jclass cls, jlong unit, jint flag,
	jobject Image, jint width, jint height, jint bitsPixel, jint visBpp, jint colour_fmt)
{
	throwNotOpen(env, "KxclibPeer.initPximage");
	return PXERNOTOPEN;
}

/* KxclibPeer: public static synchronized native int initPximage3(long, int, Jpximage3, int, int, int, int, int) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_KxclibPeer_initPximage3(JNIEnv *env, jclass cls, jlong unit, jint flag,
	jobject Image3, jint width, jint height, jint bitsPixel, jint visBpp, jint colourFmt)
{
	throwNotOpen(env, "KxclibPeer.initPximage3");
	return PXERNOTOPEN;
}

/* KxclibPeer: public static synchronized native int exportStateCopy(long, int, int, Kpxvidstate, int, java.lang.String, java.lang.String, java.lang.String, java.lang.String) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_KxclibPeer_exportStateCopy(JNIEnv *env, jclass cls, jlong unit,
	jint flag, jint device, jobject State, jint eventMask, jstring filename, jstring tripletName,
	jstring internalName, jstring externalName)
{
	throwNotOpen(env, "KxclibPeer.exportStateCopy");
	return PXERNOTOPEN;
}

/* KxclibPeer: public static synchronized native int importStateCopy(long, int, int, Kpxvidstate, int, java.lang.String, java.lang.String) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_KxclibPeer_importStateCopy(JNIEnv *env, jclass cls, jlong unit,
	jint flag, jint device, jobject state, jint buf_flag, jstring filename,
	jstring triplet_name)
{
	throwNotOpen(env, "KxclibPeer.importStateCopy");
	return PXERNOTOPEN;
}

/* KxclibPeer: public static synchronized native int getXCVidStatus(long, int, int, Kxcvidstatus, int) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_KxclibPeer_getXCVidStatus(JNIEnv *env, jclass cls, jlong unit, jint flag,
	jint type, jobject status, jint device)
{
	throwNotOpen(env, "KxclibPeer.getXCVidStatus");
	return PXERNOTOPEN;
}

/* KxclibPeer: public static synchronized native int setVideoConfig(long, int, int, int, Kpxvidstate) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_KxclibPeer_setVideoConfig(JNIEnv *env, jclass cls, jlong unit, jint flag,
	jint device, jint index, jobject vs)
{
	throwNotOpen(env, "KxclibPeer.setVideoConfig");
	return PXERNOTOPEN;
}

/* KxclibPeer: public static synchronized native int setVideoAdjust(long, int, int, int, Kpxvidstate) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_KxclibPeer_setVideoAdjust(JNIEnv *env, jclass cls, jlong unit, jint flag,
	jint device, jint index, jobject vs)
{
	throwNotOpen(env, "KxclibPeer.setVideoAdjust");
	return PXERNOTOPEN;
}

/* KxclibPeer: public static synchronized native int setLiveBuf(long, int, int, int, Kpxvidstate, int, int) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_KxclibPeer_setLiveBuf(JNIEnv *env, jclass cls, jlong unit, jint flag,
	jint device, jint index, jobject vs, jint mode, jint buffer_offset)
{
	throwNotOpen(env, "KxclibPeer.setLiveBuf");
	return PXERNOTOPEN;
}

/* KxclibPeer: public static synchronized native int setLivePairBuf(long, int, int, int, Kpxvidstate, int, int, int, int, int) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_KxclibPeer_setLivePairBuf(JNIEnv *env, jclass cls, jlong unit, jint flag,
	jint device, jint index, jobject vs, jint mode, jint buffer_offset, jint base_field,
	jint buf_incr, jint field_incr)
{
	throwNotOpen(env, "KxclibPeer.setLivePairBuf");
	return PXERNOTOPEN;
}

/* KxclibPeer: public static synchronized native int setLiveSeqBuf(long, int, int, int, Kpxvidstate, int, int, int, int, int, int) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_KxclibPeer_setLiveSeqBuf(JNIEnv *env, jclass cls, jlong unit, jint flag,
	jint device, jint index, jobject vs, jint mode, jint buffer_offset, jint buffer_end,
	jint buf_incr, jint field_incr, jint interruptMode)
{
	throwNotOpen(env, "KxclibPeer.setLiveSeqBuf");
	return PXERNOTOPEN;
}

/* KxclibPeer: public static synchronized native int setSnapBuf(long, int, int, int, Kpxvidstate, int, int) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_KxclibPeer_setSnapBuf(JNIEnv *env, jclass cls, jlong unit, jint flag,
	jint device, jint index, jobject vs, jint mode, jint buffer_offset)
{
	throwNotOpen(env, "KxclibPeer.setSnapBuf");
	return PXERNOTOPEN;
}

/* KxclibPeer: public static synchronized native int setSnapPairBuf(long, int, int, int, Kpxvidstate, int, int, int, int) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_KxclibPeer_setSnapPairBuf(JNIEnv *env, jclass cls, jlong unit, jint flag,
	jint device, jint index, jobject vs, jint mode, jint buffer_offset, jint base_field,
	jint interruptMode)
{
	throwNotOpen(env, "KxclibPeer.setSnapPairBuf");
	return PXERNOTOPEN;
}

/* KxclibPeer: public static synchronized native int setLiveTrigBuf(long, int, int, int, Kpxvidstate, int, int, Kpxtrigspec) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_KxclibPeer_setLiveTrigBuf(JNIEnv *env, jclass cls, jlong unit, jint flag,
	jint device, jint index, jobject vs, jint mode, jint buffer_offset, jobject trig_spec)
{
	throwNotOpen(env, "KxclibPeer.setLiveTrigBuf");
	return PXERNOTOPEN;
}

/* KxclibPeer: public static synchronized native int setUnLive(long, int, int, int, Kpxvidstate) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_KxclibPeer_setUnLive(JNIEnv *env, jclass cls, jlong unit, jint flag,
	jint device, jint index, jobject vs)
{
	throwNotOpen(env, "KxclibPeer.setUnLive");
	return PXERNOTOPEN;
}

/* KxclibPeer: public static synchronized native int setAbortLive(long, int, int, int, Kpxvidstate) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_KxclibPeer_setAbortLive(JNIEnv *env, jclass cls, jlong unit, jint flag,
	jint device, jint index, jobject vs)
{
	throwNotOpen(env, "KxclibPeer.setAbortLive");
	return PXERNOTOPEN;
}

/* KxclibPeer: public static synchronized native int getLiveStatus(long, int, int, int) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_KxclibPeer_getLiveStatus(JNIEnv *env, jclass cls, jlong unit, jint flag,
	jint device, jint buffer)
{
	throwNotOpen(env, "KxclibPeer.getLiveStatus");
	return PXERNOTOPEN;
}

/* KxclibPeer: public static synchronized native int setLivePhys(long, int, int, int, Kpxvidstate, Kpxvidphys[]) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_KxclibPeer_setLivePhys(JNIEnv *env, jclass cls, jlong unit, jint flag,
	jint buffer, jint index, jobject vs, jobjectArray vp)
{
	throwNotOpen(env, "KxclibPeer.setLivePhys");
	return PXERNOTOPEN;
}

/* KxclibPeer: public static synchronized native int setCameraConfig(long, int, int, int, Kpxvidstate) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_KxclibPeer_setCameraConfig(JNIEnv *env, jclass cls, jlong unit,
	jint flag, jint device, jint index, jobject vs)
{
	throwNotOpen(env, "KxclibPeer.setCameraConfig");
	return PXERNOTOPEN;
}

/* KxclibPeer: public static synchronized native int getGpin(long, int, int, int) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_KxclibPeer_getGpin(JNIEnv *env, jclass cls, jlong unit, jint flag,
	jint device, jint index)
{
	throwNotOpen(env, "KxclibPeer.getGpin");
	return PXERNOTOPEN;
}

/* KxclibPeer: public static synchronized native int setGpin(long, int, int, int) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_KxclibPeer_setGpin(JNIEnv *env, jclass cls, jlong unit, jint flag,
	jint device, jint index)
{
	throwNotOpen(env, "KxclibPeer.setGpin");
	return PXERNOTOPEN;
}

/* KxclibPeer: public static synchronized native int getGpout(long, int, int, int) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_KxclibPeer_getGpout(JNIEnv *env, jclass cls, jlong unit, jint flag,
	jint device, jint index)
{
	throwNotOpen(env, "KxclibPeer.getGpout");
	return PXERNOTOPEN;
}

/* KxclibPeer: public static synchronized native int setGpout(long, int, int, int) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_KxclibPeer_setGpout(JNIEnv *env, jclass cls, jlong unit, jint flag,
	jint device, jint index)
{
	throwNotOpen(env, "KxclibPeer.setGpout");
	return PXERNOTOPEN;
}

/* KxclibPeer: public static synchronized native int ioctl_byte(long, int, int, int, int, int, byte[], int, int) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_KxclibPeer_ioctl_1byte(JNIEnv *env, jclass cls, jlong unit, jint subaddr,
	jint rd_bit, jint cmd, jint register_, jint dev_num, jbyteArray data, jint nbytes,
	jint write)
{
	throwNotOpen(env, "KxclibPeer.ioctl_byte");
	return PXERNOTOPEN;
}

/* KxclibPeer: public static synchronized native int ioctl_short(long, int, int, int, int, int, short[], int, int) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_KxclibPeer_ioctl_1short(JNIEnv *env, jclass cls, jlong unit,
	jint subaddr, jint rd_bit, jint cmd, jint register_, jint dev_num, jshortArray data,
	jint nbytes, jint write)
{
	throwNotOpen(env, "KxclibPeer.ioctl_short");
	return PXERNOTOPEN;
}

/* KxclibPeer: public static synchronized native int ioctl_int(long, int, int, int, int, int, int[], int, int) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_KxclibPeer_ioctl_1int(JNIEnv *env, jclass cls, jlong unit, jint subaddr,
	jint rd_bit, jint cmd, jint register_, jint dev_num, jintArray data, jint nbytes,
	jint write)
{
	throwNotOpen(env, "KxclibPeer.ioctl_int");
	return PXERNOTOPEN;
}

/* KxclibPeer: public static synchronized native int ioctl_long(long, int, int, int, int, int, long[], int, int) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_KxclibPeer_ioctl_1long(JNIEnv *env, jclass cls, jlong unit, jint subaddr,
	jint rd_bit, jint cmd, jint register_, jint dev_num, jlongArray data64, jint nbytes,
	jint write)
{
	throwNotOpen(env, "KxclibPeer.ioctl_long");
	return PXERNOTOPEN;
}

/* KxclibPeer: public static synchronized native int io32(long, int, int, int, int, byte[], int, int) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_KxclibPeer_io32(JNIEnv *env, jclass cls, jlong unit, jint reg,
	jint opcode, jint option, jint buf32size, jbyteArray data32, jint base_address, jint write)
{
	throwNotOpen(env, "KxclibPeer.io32");
	return PXERNOTOPEN;
}

/* KxclibPeer: public static synchronized native int io64(long, int, int, long, int, byte[], int, int) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_KxclibPeer_io64(JNIEnv *env, jclass cls, jlong unit, jint reg,
	jint option, jlong opcode, jint buf64size, jbyteArray data64, jint base_address, jint write)
{
	throwNotOpen(env, "KxclibPeer.io64");
	return PXERNOTOPEN;
}

/* KxclibPeer: public static synchronized native int imap(long, int, int, long, long[]) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_KxclibPeer_imap(JNIEnv *env, jclass cls, jlong unit, jint reg,
	jint map_len, jlong opcode, jlongArray result)
{
	throwNotOpen(env, "KxclibPeer.imap");
	return PXERNOTOPEN;
}

/* KxclibPeer: public static synchronized native int imapr(long, int, int, long[]) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_KxclibPeer_imapr(JNIEnv *env, jclass cls, jlong unit, jint reg,
	jint map_entries, jlongArray result)
{
	throwNotOpen(env, "KxclibPeer.imapr");
	return PXERNOTOPEN;
}

/* KxclibPeer: public static native int bufferSaveStream(long, Jpxabortfunc, int, int, int, int, int, java.lang.String, long, int, int) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_KxclibPeer_bufferSaveStream(JNIEnv *env, jclass cls, jlong fd,
	jobject af, jint flags, jint bottom, jint height, jint top, jint frames, jstring filename,
	jlong start, jint save_mem, jint max_retry)
{
	throwNotOpen(env, "KxclibPeer.bufferSaveStream");
	return PXERNOTOPEN;
}

/* KxclibPeer: public static native int bufferLoadStream(long, Jpxabortfunc, int, int, int, int, int, java.lang.String, long, int, int) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_KxclibPeer_bufferLoadStream(JNIEnv *env, jclass cls, jlong fd,
	jobject af, jint flags, jint bottom, jint height, jint top, jint frames, jstring filename,
	jlong start, jint load_mem, jint max_retry)
{
	throwNotOpen(env, "KxclibPeer.bufferLoadStream");
	return PXERNOTOPEN;
}

/* KxclibPeer: public static synchronized native int makePximageBuf(long, int, int, Kpximagebuf, int, int, int, int, int, int) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_KxclibPeer_makePximageBuf(JNIEnv *env, jclass cls, jlong unit, jint flag,
	jint device, jobject b, jint use_coff_hdr, jint use_scn_hdr, jint use_sub_hdr, jint use_shm,
	jint swap_bits_in_byte, jint txt_scn_hdr)
{
	throwNotOpen(env, "KxclibPeer.makePximageBuf");
	return PXERNOTOPEN;
}

/* KxclibPeer: public static synchronized native int freePximageBuf(long, int, int, Kpximagebuf, int, int, int, int, int, int) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_KxclibPeer_freePximageBuf(JNIEnv *env, jclass cls, jlong unit, jint flag,
	jint device, jobject b, jint use_coff_hdr, jint use_scn_hdr, jint use_sub_hdr, jint use_shm,
	jint swap_bits_in_byte, jint txt_scn_hdr)
{
	throwNotOpen(env, "KxclibPeer.freePximageBuf");
	return PXERNOTOPEN;
}

/* KxclibPeer: public static synchronized native int loadPximageBuf(long, int, int, Kpximagebuf, int, int, int, int, int, int) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_KxclibPeer_loadPximageBuf(JNIEnv *env, jclass cls, jlong unit, jint flag,
	jint device, jobject b, jint fields_per_frame, jint use_coff_hdr, jint use_scn_hdr,
	jint use_sub_hdr, jint use_shm, jint swap_bits_in_byte)
{
	throwNotOpen(env, "KxclibPeer.loadPximageBuf");
	return PXERNOTOPEN;
}

/* KxclibPeer: public static synchronized native int savePximageBuf(long, int, int, Kpximagebuf, int, int, int, int, int, int) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_KxclibPeer_savePximageBuf(JNIEnv *env, jclass cls, jlong unit, jint flag,
	jint device, jobject b, jint fields_per_frame, jint use_coff_hdr, jint use_scn_hdr,
	jint use_sub_hdr, jint use_shm, jint swap_bits_in_byte)
{
	throwNotOpen(env, "KxclibPeer.savePximageBuf");
	return PXERNOTOPEN;
}

/* KxclibPeer: public static synchronized native int getDopeRegisters(long, int, int, Kxcregs) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_KxclibPeer_getDopeRegisters(JNIEnv *env, jclass cls, jlong unit,
	jint flag, jint device, jobject regs)
{
	throwNotOpen(env, "KxclibPeer.getDopeRegisters");
	return PXERNOTOPEN;
}

/* KxclibPeer: public static synchronized native int getDopeRegistersx(long, int, int, Kxcregsx) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_KxclibPeer_getDopeRegistersx(JNIEnv *env, jclass cls, jlong unit,
	jint flag, jint device, jobject regx)
{
	throwNotOpen(env, "KxclibPeer.getDopeRegistersx");
	return PXERNOTOPEN;
}

/* KxclibPeer: public static synchronized native int getDopeVidPhys(long, int, int, Kpxvidphys) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_KxclibPeer_getDopeVidPhys(JNIEnv *env, jclass cls, jlong unit, jint flag,
	jint device, jobject vidphys)
{
	throwNotOpen(env, "KxclibPeer.getDopeVidPhys");
	return PXERNOTOPEN;
}

/* KxclibPeer: public static synchronized native int fixxStateCopy(long, int, int, Kpxvidstate) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_KxclibPeer_fixxStateCopy(JNIEnv *env, jclass cls, jlong unit, jint flag,
	jint device, jobject intl_vidstate)
{
	throwNotOpen(env, "KxclibPeer.fixxStateCopy");
	return PXERNOTOPEN;
}

/* KxclibPeer: public static synchronized native int fillStateCopy(long, int, int, Kpxvidstate, int) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_KxclibPeer_fillStateCopy(JNIEnv *env, jclass cls, jlong unit, jint flag,
	jint device, jobject intl_vidstate, jint ureg_shmsize)
{
	throwNotOpen(env, "KxclibPeer.fillStateCopy");
	return PXERNOTOPEN;
}

/* KxclibPeer: public static synchronized native int signStateCopy(long, int, int, Kpxvidstate, int, int) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_KxclibPeer_signStateCopy(JNIEnv *env, jclass cls, jlong unit, jint flag,
	jint device, jobject intl_vidstate, jint ureg_shmsize, jint ureg_wxregsize)
{
	throwNotOpen(env, "KxclibPeer.signStateCopy");
	return PXERNOTOPEN;
}

/* KxclibPeer: public static synchronized native int writebuffer(long, long, int, int, int, int, int, int) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_KxclibPeer_writebuffer(JNIEnv *env, jclass cls, jlong unit,
	jlong wxreg_shm, jint buffer, jint device, jint subchan, jint flags, jint xsize, jint ysize)
{
	throwNotOpen(env, "KxclibPeer.writebuffer");
	return PXERNOTOPEN;
}

/* KxclibPeer: public static synchronized native int readbuffer(long, long, int, int, int, int, long, int, int) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_KxclibPeer_readbuffer(JNIEnv *env, jclass cls, jlong unit,
	jlong wxreg_shm, jint buffer, jint device, jint subchan, jint flags, jlong userbuf,
	jint xsize, jint ysize)
{
	throwNotOpen(env, "KxclibPeer.readbuffer");
	return PXERNOTOPEN;
}

/* KxclibPeer: public static synchronized native int readbuffer2(long, int, int, int, int, long, int, long, int, long, int) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_KxclibPeer_readbuffer2(JNIEnv *env, jclass cls, jlong unit, jint reg_shm,
	jint buffer, jint device, jint subchan, jlong userbuf, jint mode, jlong pxreg, jint startbuf,
	jlong intl_vidstate__shm, jint endbuf)
{
	throwNotOpen(env, "KxclibPeer.readbuffer2");
	return PXERNOTOPEN;
}

/* KxclibPeer: public static synchronized native int pximage_filestream(long, int, long[], Jpximage3, Jpximage, int, int, long, long, int, int, int, int, int, int) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_KxclibPeer_pximage_1filestream(JNIEnv *env, jclass cls, jlong unit,
	jint reg_shm, jlongArray streamHandle, jobject pximage3, jobject ipx, jint committed,
	jint mutex, jlong malloc_nbytes, jlong malloc_nbuf, jint interruptMode, jint stream_option,
	jint flags, jint bottom, jint height, jint top)
{
	throwNotOpen(env, "KxclibPeer.pximage_filestream");
	return PXERNOTOPEN;
}

/* KxclibPeer: public static synchronized native int pximage_XLRstream(long, long[], Jpximage3, Jpximage, int, int, int, long[], int[], int[], int, int, int, int, int, int, int) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_KxclibPeer_pximage_1XLRstream(JNIEnv *env, jclass cls, jlong irp,
	jlongArray streamHandle, jobject pximage3, jobject ipx, jint committed, jint barrier,
	jint mutex, jlongArray progress, jintArray display_pending, jintArray committed_writing,
	jint eof, jint frames, jint interruptMode, jint bottom, jint height, jint top, jint flags)
{
	throwNotOpen(env, "KxclibPeer.pximage_XLRstream");
	return PXERNOTOPEN;
}

/* KxclibPeer: public static synchronized native int pximage_memstream(long, int, long[], Jpximage3, Jpximage, int, int, long, int, int, int, int) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_KxclibPeer_pximage_1memstream(JNIEnv *env, jclass cls, jlong unit,
	jint reg_shm, jlongArray streamHandle, jobject pximage3, jobject ipx, jint committed,
	jint mutex, jlong malloc_nbytes, jint interruptMode, jint stream_option, jint flags,
	jint bottom)
{
	throwNotOpen(env, "KxclibPeer.pximage_memstream");
	return PXERNOTOPEN;
}

/* KxclibPeer: public static synchronized native int StretchDIBits(long, int, int, int, int, int, int, int, int, int, long, int, int, int, int) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_KxclibPeer_StretchDIBits(JNIEnv *env, jclass cls, jlong dst, jint fDraw,
	jint destX, jint destY, jint destWidth, jint destHeight, jint srcX, jint srcY, jint srcWidth,
	jint srcHeight, jlong p0pxbmi, jint iUsage, jint dwRop, jint bitmapWidth, jint bitmapHeight)
{
	throwNotOpen(env, "KxclibPeer.StretchDIBits");
	return PXERNOTOPEN;
}
