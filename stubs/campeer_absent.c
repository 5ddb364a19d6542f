/*
 * stubs/campeer_absent.c -- plain stand-in for the rest of the native library campeer (the camera
 * peer library), which the Java class CamPeer binds to; built together with stubs/campeer.c and
 * stubs/campeer_serial.c, whose calls are not repeated here. These calls reach vendor libraries
 * of cameras and controllers, none of which, and no such device, is on this machine, so each
 * answers as that library would with the device absent:
 *   - kodakToucan: the color library can't be found or loaded (-38, which KodakToucanParms
 *     reports as "Can't find or load.");
 *   - dvcSC_*: no camera: a new device gets no handle (ppHandle[0] becomes 0), every call fails
 *     with DVC_ERR_NOCAMERA, and the dimensions read 0; out-parameters are left as given;
 *   - vip_*: the controller's communication library can't be loaded: vip_load gives no handle
 *     (refPtr[0] becomes 0) and every call answers VIP_ERR_NOLIB, a negative code, which
 *     Varian4030CBControl reads as "Can't load vip_comm.dll" or "DLL Linkage Error";
 *   - peerHeapStatus: the library keeps no heap of its own: 0.
 *
 * Generated from the Java native declarations of CamPeer.
 */
#include <jni.h>
#include <stddef.h>

#define TOUCAN_ERR_NOLOAD	(-38)	/* the color library can't be found or loaded */
#define DVC_ERR_NOCAMERA	(-1)	/* failure: no camera */
#define VIP_ERR_NOLIB		(-1)	/* failure: the communication library isn't loaded */

/* Sets element 0 of a Java long[] handle, if there is one. */
static void setlong0(JNIEnv *env, jlongArray arr, jlong value)
{
	if (arr != NULL && (*env)->GetArrayLength(env, arr) > 0)
		(*env)->SetLongArrayRegion(env, arr, 0, 1, &value);
}

/* CamPeer: public static synchronized native int kodakToucan(float, float, float, float, float, float[], int[], int[], float[]) */
JNIEXPORT jint JNICALL Java_CamPeer_kodakToucan(JNIEnv *env, jclass cls, jfloat inDelX,
	jfloat inDelY, jfloat outDelX, jfloat outDelY, jfloat angle, jfloatArray mat,
	jintArray radii, jintArray angles, jfloatArray scl)
{
	return TOUCAN_ERR_NOLOAD;
}

/* CamPeer: public static synchronized native int dvcSC_NewDevice(java.lang.Object, long[]) */
JNIEXPORT jint JNICALL Java_CamPeer_dvcSC_1NewDevice(JNIEnv *env, jclass cls, jobject scCharacter,
	jlongArray ppHandle)
{
	setlong0(env, ppHandle, 0);
	return DVC_ERR_NOCAMERA;
}

/* CamPeer: public static synchronized native int dvcSC_ReleaseDevice(java.lang.Object, long[]) */
JNIEXPORT jint JNICALL Java_CamPeer_dvcSC_1ReleaseDevice(JNIEnv *env, jclass cls,
	jobject scCharacter, jlongArray ppHandle)
{
	return DVC_ERR_NOCAMERA;
}

/* CamPeer: public static synchronized native int dvcSC_OpenCamera(java.lang.Object, long[]) */
JNIEXPORT jint JNICALL Java_CamPeer_dvcSC_1OpenCamera(JNIEnv *env, jclass cls, jobject scCharacter,
	jlongArray ppHandle)
{
	return DVC_ERR_NOCAMERA;
}

/* CamPeer: public static synchronized native int dvcSC_CloseCamera(java.lang.Object, long[]) */
JNIEXPORT jint JNICALL Java_CamPeer_dvcSC_1CloseCamera(JNIEnv *env, jclass cls, jobject scCharacter,
	jlongArray ppHandle)
{
	return DVC_ERR_NOCAMERA;
}

/* CamPeer: public static synchronized native int dvcSC_GetXDim(java.lang.Object, long[]) */
JNIEXPORT jint JNICALL Java_CamPeer_dvcSC_1GetXDim(JNIEnv *env, jclass cls, jobject scCharacter,
	jlongArray ppHandle)
{
	return 0;	/* no camera, no dimension */
}

/* CamPeer: public static synchronized native int dvcSC_GetYDim(java.lang.Object, long[]) */
JNIEXPORT jint JNICALL Java_CamPeer_dvcSC_1GetYDim(JNIEnv *env, jclass cls, jobject scCharacter,
	jlongArray ppHandle)
{
	return 0;	/* no camera, no dimension */
}

/* CamPeer: public static synchronized native int dvcSC_GetVersion(java.lang.Object, long[], int[]) */
JNIEXPORT jint JNICALL Java_CamPeer_dvcSC_1GetVersion(JNIEnv *env, jclass cls, jobject scCharacter,
	jlongArray pCameraName, jintArray pVersion)
{
	return DVC_ERR_NOCAMERA;
}

/* CamPeer: public static synchronized native int dvcSC_GetCCDType(java.lang.Object, long[], int[]) */
JNIEXPORT jint JNICALL Java_CamPeer_dvcSC_1GetCCDType(JNIEnv *env, jclass cls, jobject scCharacter,
	jlongArray ppHandle, jintArray pCCDType)
{
	return DVC_ERR_NOCAMERA;
}

/* CamPeer: public static synchronized native int dvcSC_GetFirmware(java.lang.Object, long[], int[]) */
JNIEXPORT jint JNICALL Java_CamPeer_dvcSC_1GetFirmware(JNIEnv *env, jclass cls, jobject scCharacter,
	jlongArray ppHandle, jintArray pFirmware)
{
	return DVC_ERR_NOCAMERA;
}

/* CamPeer: public static synchronized native int dvcSC_GetSerialNumber(java.lang.Object, long[], int[]) */
JNIEXPORT jint JNICALL Java_CamPeer_dvcSC_1GetSerialNumber(JNIEnv *env, jclass cls,
	jobject scCharacter, jlongArray ppHandle, jintArray pSerialNumber)
{
	return DVC_ERR_NOCAMERA;
}

/* CamPeer: public static synchronized native int dvcSC_ReadPort(java.lang.Object, long[], int[]) */
JNIEXPORT jint JNICALL Java_CamPeer_dvcSC_1ReadPort(JNIEnv *env, jclass cls, jobject scCharacter,
	jlongArray ppHandle, jintArray pdwPort)
{
	return DVC_ERR_NOCAMERA;
}

/* CamPeer: public static synchronized native int dvcSC_GetGrayCodeEnabled(java.lang.Object, long[], int[]) */
JNIEXPORT jint JNICALL Java_CamPeer_dvcSC_1GetGrayCodeEnabled(JNIEnv *env, jclass cls,
	jobject scCharacter, jlongArray ppHandle, jintArray pEnabled)
{
	return DVC_ERR_NOCAMERA;
}

/* CamPeer: public static synchronized native int dvcSC_SetGain(java.lang.Object, long[], int) */
JNIEXPORT jint JNICALL Java_CamPeer_dvcSC_1SetGain(JNIEnv *env, jclass cls, jobject scCharacter,
	jlongArray ppHandle, jint gain)
{
	return DVC_ERR_NOCAMERA;
}

/* CamPeer: public static synchronized native int dvcSC_GetGain(java.lang.Object, long[], int[]) */
JNIEXPORT jint JNICALL Java_CamPeer_dvcSC_1GetGain(JNIEnv *env, jclass cls, jobject scCharacter,
	jlongArray ppHandle, jintArray pGain)
{
	return DVC_ERR_NOCAMERA;
}

/* CamPeer: public static synchronized native int dvcSC_SetOffset(java.lang.Object, long[], int) */
JNIEXPORT jint JNICALL Java_CamPeer_dvcSC_1SetOffset(JNIEnv *env, jclass cls, jobject scCharacter,
	jlongArray ppHandle, jint offset)
{
	return DVC_ERR_NOCAMERA;
}

/* CamPeer: public static synchronized native int dvcSC_GetOffset(java.lang.Object, long[], int[]) */
JNIEXPORT jint JNICALL Java_CamPeer_dvcSC_1GetOffset(JNIEnv *env, jclass cls, jobject scCharacter,
	jlongArray ppHandle, jintArray pOffset)
{
	return DVC_ERR_NOCAMERA;
}

/* CamPeer: public static synchronized native int dvcSC_GetLastErr(java.lang.Object, long[]) */
JNIEXPORT jint JNICALL Java_CamPeer_dvcSC_1GetLastErr(JNIEnv *env, jclass cls, jobject scCharacter,
	jlongArray ppHandle)
{
	return DVC_ERR_NOCAMERA;
}

/* CamPeer: public static synchronized native int dvcSC_GetExposureMode(java.lang.Object, long[], double[], int[]) */
JNIEXPORT jint JNICALL Java_CamPeer_dvcSC_1GetExposureMode(JNIEnv *env, jclass cls,
	jobject scCharacter, jlongArray ppHandle, jdoubleArray pExposureTime,
	jintArray pExposureMode)
{
	return DVC_ERR_NOCAMERA;
}

/* CamPeer: public static synchronized native int dvcSC_SetExposureMode(java.lang.Object, long[], double, int) */
JNIEXPORT jint JNICALL Java_CamPeer_dvcSC_1SetExposureMode(JNIEnv *env, jclass cls,
	jobject scCharacter, jlongArray ppHandle, jdouble exposureTime, jint exposureMode)
{
	return DVC_ERR_NOCAMERA;
}

/* CamPeer: public static synchronized native int dvcSC_SetHVBinning(java.lang.Object, long[], int, int) */
JNIEXPORT jint JNICALL Java_CamPeer_dvcSC_1SetHVBinning(JNIEnv *env, jclass cls, jobject scCharacter,
	jlongArray ppHandle, jint hBin, jint vBin)
{
	return DVC_ERR_NOCAMERA;
}

/* CamPeer: public static synchronized native int dvcSC_GetHVBinning(java.lang.Object, long[], int[], int[]) */
JNIEXPORT jint JNICALL Java_CamPeer_dvcSC_1GetHVBinning(JNIEnv *env, jclass cls, jobject scCharacter,
	jlongArray ppHandle, jintArray pHBin, jintArray pVBin)
{
	return DVC_ERR_NOCAMERA;
}

/* CamPeer: public static synchronized native int dvcSC_SetROI(java.lang.Object, long[], int, int, int, int, int) */
JNIEXPORT jint JNICALL Java_CamPeer_dvcSC_1SetROI(JNIEnv *env, jclass cls, jobject scCharacter,
	jlongArray ppHandle, jint x, jint y, jint cx, jint cy, jint bEnable)
{
	return DVC_ERR_NOCAMERA;
}

/* CamPeer: public static synchronized native int dvcSC_GetROI(java.lang.Object, long[], int[], int[], int[], int[], int[]) */
JNIEXPORT jint JNICALL Java_CamPeer_dvcSC_1GetROI(JNIEnv *env, jclass cls, jobject scCharacter,
	jlongArray ppHandle, jintArray x, jintArray y, jintArray cx, jintArray cy,
	jintArray bEnable)
{
	return DVC_ERR_NOCAMERA;
}

/* CamPeer: public static synchronized native int dvcSC_ArmSetup(java.lang.Object) */
JNIEXPORT jint JNICALL Java_CamPeer_dvcSC_1ArmSetup(JNIEnv *env, jclass cls, jobject scCharacter)
{
	return DVC_ERR_NOCAMERA;
}

/* CamPeer: public static synchronized native int dvcSC_GetExtTriggerMode(java.lang.Object, long[], int[]) */
JNIEXPORT jint JNICALL Java_CamPeer_dvcSC_1GetExtTriggerMode(JNIEnv *env, jclass cls,
	jobject scCharacter, jlongArray ppHandle, jintArray triggerMode)
{
	return DVC_ERR_NOCAMERA;
}

/* CamPeer: public static synchronized native int dvcSC_GetStatus(java.lang.Object, long[], int[]) */
JNIEXPORT jint JNICALL Java_CamPeer_dvcSC_1GetStatus(JNIEnv *env, jclass cls, jobject scCharacter,
	jlongArray ppHandle, jintArray status)
{
	return DVC_ERR_NOCAMERA;
}

/* CamPeer: public static synchronized native int dvcSC_SetExtTriggerMode(java.lang.Object, long[], int) */
JNIEXPORT jint JNICALL Java_CamPeer_dvcSC_1SetExtTriggerMode(JNIEnv *env, jclass cls,
	jobject scCharacter, jlongArray ppHandle, jint triggerMode)
{
	return DVC_ERR_NOCAMERA;
}

/* CamPeer: public static synchronized native int dvcSC_SoftwareTrigger(java.lang.Object) */
JNIEXPORT jint JNICALL Java_CamPeer_dvcSC_1SoftwareTrigger(JNIEnv *env, jclass cls,
	jobject scCharacter)
{
	return DVC_ERR_NOCAMERA;
}

/* CamPeer: public static synchronized native int dvcSC_StopCamera(java.lang.Object) */
JNIEXPORT jint JNICALL Java_CamPeer_dvcSC_1StopCamera(JNIEnv *env, jclass cls, jobject scCharacter)
{
	return DVC_ERR_NOCAMERA;
}

/* CamPeer: public static synchronized native int vip_load(long[]) */
JNIEXPORT jint JNICALL Java_CamPeer_vip_1load(JNIEnv *env, jclass cls, jlongArray refPtr)
{
	setlong0(env, refPtr, 0);
	return VIP_ERR_NOLIB;
}

/* CamPeer: public static synchronized native int vip_unload(long[]) */
JNIEXPORT jint JNICALL Java_CamPeer_vip_1unload(JNIEnv *env, jclass cls, jlongArray refPtr)
{
	return VIP_ERR_NOLIB;
}

/* CamPeer: public static synchronized native int vip_get_system_info(long[], int[], int[], int[], int[], int[], boolean[], byte[], int[], int[], int[]) */
JNIEXPORT jint JNICALL Java_CamPeer_vip_1get_1system_1info(JNIEnv *env, jclass cls,
	jlongArray refPtr, jintArray maxMode, jintArray curMode, jintArray ctrlType,
	jintArray numDigChan, jintArray numSerPort, jbooleanArray isDemo, jbyteArray name,
	jintArray numSoft, jintArray numXbus, jintArray lastGoodNum)
{
	return VIP_ERR_NOLIB;
}

/* CamPeer: public static synchronized native int vip_get_mode_details(long[], int, int[], double[], double[], int[], int[], int[], int[], byte[], int[], double[], boolean[]) */
JNIEXPORT jint JNICALL Java_CamPeer_vip_1get_1mode_1details(JNIEnv *env, jclass cls,
	jlongArray refPtr, jint num, jintArray width, jdoubleArray pixelSize, jdoubleArray frameTime,
	jintArray abmap, jintArray bayesian, jintArray offset, jintArray clipThold, jbyteArray name,
	jintArray maxBlobs, jdoubleArray maxFlyspeed, jbooleanArray clipOnOff)
{
	return VIP_ERR_NOLIB;
}

/* CamPeer: public static synchronized native int vip_select_mode(long[], int) */
JNIEXPORT jint JNICALL Java_CamPeer_vip_1select_1mode(JNIEnv *env, jclass cls, jlongArray refPtr,
	jint num)
{
	return VIP_ERR_NOLIB;
}

/* CamPeer: public static synchronized native int vip_sw_handshaking(long[], int, boolean) */
JNIEXPORT jint JNICALL Java_CamPeer_vip_1sw_1handshaking(JNIEnv *env, jclass cls, jlongArray refPtr,
	jint mode, jboolean arm)
{
	return VIP_ERR_NOLIB;
}

/* CamPeer: public static synchronized native int vip_offset_cal(long[], int) */
JNIEXPORT jint JNICALL Java_CamPeer_vip_1offset_1cal(JNIEnv *env, jclass cls, jlongArray refPtr,
	jint mode)
{
	return VIP_ERR_NOLIB;
}

/* CamPeer: public static synchronized native int vip_close_link(long[], boolean) */
JNIEXPORT jint JNICALL Java_CamPeer_vip_1close_1link(JNIEnv *env, jclass cls, jlongArray refPtr,
	jboolean flag)
{
	return VIP_ERR_NOLIB;
}

/* CamPeer: public static synchronized native int vip_open_link(long[], int, java.lang.String, java.lang.String, int) */
JNIEXPORT jint JNICALL Java_CamPeer_vip_1open_1link(JNIEnv *env, jclass cls, jlongArray refPtr,
	jint linktype, jstring p0, jstring p1, jint timeout)
{
	return VIP_ERR_NOLIB;
}

/* CamPeer: public static synchronized native int vip_query_error(long[], int[]) */
JNIEXPORT jint JNICALL Java_CamPeer_vip_1query_1error(JNIEnv *env, jclass cls, jlongArray refPtr,
	jintArray err)
{
	return VIP_ERR_NOLIB;
}

/* CamPeer: public static native long peerHeapStatus(int) */
JNIEXPORT jlong JNICALL Java_CamPeer_peerHeapStatus(JNIEnv *env, jclass cls, jint classIndex)
{
	return 0;
}
