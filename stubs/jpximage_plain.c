/*
 * stubs/jpximage_plain.c -- plain stand-in for the rest of the native library jpximage (the image
 * access library), which the Java classes Jpximage and Jpximage3 bind to. The raw memory calls,
 * the memory images of Jpximage and Jpximage3, their access windows and their reads and writes
 * are in stubs/jpximage.c; the images derived from other images are in stubs/jpximage_derived.c
 * and the sequence images over image files in stubs/jpximage_fileseq.c. The calls here answer
 * as a library with no device and no image processing would:
 *   - the other derived images answer "not available", PXERNOPTION (-6, in Jpxerrno); an image
 *     over a Windows device context too, and one over an X11 image or drawable answers
 *     PXERX11NOMODE (-48): no X11 connection is mapped by this library. A call declared to
 *     throw JpxerrnoException throws the code, and each int call returns it;
 *   - a wait is done at once (PXODONE), and the data type query answers for the types that
 *     memory images hold.
 *
 * Generated from the Java native declarations of Jpximage and Jpximage3; the calls that
 * stubs/jpximage.c defines are not repeated.
 */
#include "jpximage.h"
#define PXERX11NOMODE	(-48)	/* Mode unsupported by the X11 connection */
#define PXODONE		1	/* operation is done */
#define PXDATATYPE	0x000FF

/* The data types that memory images hold. */
static jboolean supported(jint tp)
{
	switch (tp & PXDATATYPE) {
	case 0x01: case 0x02: case 0x04: case 0x08: case 0x10: case 0x20:
		return JNI_TRUE;
	}
	return JNI_FALSE;
}

/* Jpximage: public native void CtoJ(long) */
JNIEXPORT void JNICALL Java_Jpximage_CtoJ(JNIEnv *env, jobject self, jlong a0)
{
	/* the peer keeps no hints or fields apart from the Java ones */
}

/* Jpximage: public native boolean pximdatasupported(int) */
JNIEXPORT jboolean JNICALL Java_Jpximage_pximdatasupported(JNIEnv *env, jobject self, jint a0)
{
	return supported(a0);
}

/* Jpximage: private static native java.lang.String hinttostring(int) */
JNIEXPORT jstring JNICALL Java_Jpximage_hinttostring(JNIEnv *env, jclass cls, jint a0)
{
	return NULL;	/* no name: the Java side shows "" */
}

/* Jpximage: private static native java.lang.String unittostring(int) */
JNIEXPORT jstring JNICALL Java_Jpximage_unittostring(JNIEnv *env, jclass cls, jint a0)
{
	return NULL;	/* no name: the Java side shows "" */
}

/* Jpximage: public synchronized native int iolen(int, int, int) */
JNIEXPORT jint JNICALL Java_Jpximage_iolen(JNIEnv *env, jobject self, jint a0, jint a1, jint a2)
{
	return PXERNOPTION;
}

/* Jpximage: public synchronized native int aeiou(int, int, int, long) */
JNIEXPORT jint JNICALL Java_Jpximage_aeiou(JNIEnv *env, jobject self, jint a0, jint a1, jint a2, jlong a3)
{
	return PXERNOPTION;
}

/* Jpximage: private native void xhintspeer(Jpximagehints) */
JNIEXPORT void JNICALL Java_Jpximage_xhintspeer(JNIEnv *env, jobject self, jobject a0)
{
	/* the peer keeps no hints or fields apart from the Java ones */
}

/* Jpximage: public synchronized native int pximage_defnop(Jpxy, Jpximagedata, Jpximagehints) */
JNIEXPORT jint JNICALL Java_Jpximage_pximage_1defnop(JNIEnv *env, jobject self, jobject a0, jobject a1, jobject a2)
{
	return PXERNOPTION;
}

/* Jpximage: public synchronized native int pximage_memorydata(long, long, Jpxy, int, Jpximagedata, Jpximagehints, int) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpximage_pximage_1memorydata(JNIEnv *env, jobject self, jlong a0, jlong a1, jobject a2, jint a3, jobject a4, jobject a5, jint a6)
{
	throwerr(env, PXERNOPTION, "pximage_memorydata");
	return PXERNOPTION;
}

/* Jpximage: public synchronized native int pximage_hDC(long, Jpxy, int, int, int) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpximage_pximage_1hDC(JNIEnv *env, jobject self, jlong a0, jobject a1, jint a2, jint a3, jint a4)
{
	throwerr(env, PXERNOPTION, "pximage_hDC");
	return PXERNOPTION;
}

/* Jpximage: public synchronized native int pximage_hXImage(long, long, Jpxy, int) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpximage_pximage_1hXImage(JNIEnv *env, jobject self, jlong a0, jlong a1, jobject a2, jint a3)
{
	throwerr(env, PXERX11NOMODE, "pximage_hXImage");
	return PXERX11NOMODE;
}

/* Jpximage: public synchronized native int pximage_hXDrawable(long, long, Jpxy, int) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpximage_pximage_1hXDrawable(JNIEnv *env, jobject self, jlong a0, jlong a1, jobject a2, jint a3)
{
	throwerr(env, PXERX11NOMODE, "pximage_hXDrawable");
	return PXERX11NOMODE;
}

/* Jpximage: public synchronized native int pximage_cachemonitor(Jpximage, int, int) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpximage_pximage_1cachemonitor(JNIEnv *env, jobject self, jobject a0, jint a1, jint a2)
{
	throwerr(env, PXERNOPTION, "pximage_cachemonitor");
	return PXERNOPTION;
}

/* Jpximage3: public synchronized native int iowait_byte(int, byte[]) */
JNIEXPORT jint JNICALL Java_Jpximage3_iowait_1byte(JNIEnv *env, jobject self, jint a0, jbyteArray a1)
{
	return PXODONE;
}

/* Jpximage3: public synchronized native int iowait_short(int, short[]) */
JNIEXPORT jint JNICALL Java_Jpximage3_iowait_1short(JNIEnv *env, jobject self, jint a0, jshortArray a1)
{
	return PXODONE;
}

/* Jpximage3: public synchronized native int iowait_int(int, int[]) */
JNIEXPORT jint JNICALL Java_Jpximage3_iowait_1int(JNIEnv *env, jobject self, jint a0, jintArray a1)
{
	return PXODONE;
}

/* Jpximage3: public synchronized native int iowait_float(int, float[]) */
JNIEXPORT jint JNICALL Java_Jpximage3_iowait_1float(JNIEnv *env, jobject self, jint a0, jfloatArray a1)
{
	return PXODONE;
}

/* Jpximage3: public synchronized native int iowait_double(int, double[]) */
JNIEXPORT jint JNICALL Java_Jpximage3_iowait_1double(JNIEnv *env, jobject self, jint a0, jdoubleArray a1)
{
	return PXODONE;
}

/* Jpximage3: public synchronized native int iolen(int, int, int, int) */
JNIEXPORT jint JNICALL Java_Jpximage3_iolen(JNIEnv *env, jobject self, jint a0, jint a1, jint a2, jint a3)
{
	return PXERNOPTION;
}

/* Jpximage3: public synchronized native int aeiou(int, int, int, long): the image's stored error
 * (101) is none, as the stand-in's images throw theirs when they happen; its write-back (102)
 * has nothing left to do, as the file sequences write theirs back at their ...done. */
JNIEXPORT jint JNICALL Java_Jpximage3_aeiou(JNIEnv *env, jobject self, jint a0, jint a1, jint a2, jlong a3)
{
	return a0 == 101 || a0 == 102 ? 0 : PXERNOPTION;
}

/* Jpximage3: public synchronized native int aeiou_r(int, int, int, java.lang.String) */
JNIEXPORT jint JNICALL Java_Jpximage3_aeiou_1r(JNIEnv *env, jobject self, jint a0, jint a1, jint a2, jstring a3)
{
	return PXERNOPTION;
}

/* Jpximage3: public synchronized native int aeiou_ts(int, int, int, byte[]) */
JNIEXPORT jint JNICALL Java_Jpximage3_aeiou_1ts(JNIEnv *env, jobject self, jint a0, jint a1, jint a2, jbyteArray a3)
{
	return PXERNOPTION;
}

/* Jpximage3: private native void xhintspeer(Jpximagehints) */
JNIEXPORT void JNICALL Java_Jpximage3_xhintspeer(JNIEnv *env, jobject self, jobject a0)
{
	/* the peer keeps no hints or fields apart from the Java ones */
}

/* Jpximage3: public synchronized native int pximage3_Beyer4(Jpximage3, int, int) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpximage3_pximage3_1Beyer4(JNIEnv *env, jobject self, jobject a0, jint a1, jint a2)
{
	throwerr(env, PXERNOPTION, "pximage3_Beyer4");
	return PXERNOPTION;
}

/* Jpximage3: public synchronized native int pximage3_bufbinseq(long[], Jpximage, java.lang.String, int, int, int) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpximage3_pximage3_1bufbinseq(JNIEnv *env, jobject self, jlongArray a0, jobject a1, jstring a2, jint a3, jint a4, jint a5)
{
	throwerr(env, PXERNOPTION, "pximage3_bufbinseq");
	return PXERNOPTION;
}

/* Jpximage3: public synchronized native int pximage3_bufbinseqdone(long[]) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpximage3_pximage3_1bufbinseqdone(JNIEnv *env, jobject self, jlongArray a0)
{
	return 0;	/* no sequence was opened */
}

/* Jpximage3: private static native int csize() */
JNIEXPORT jint JNICALL Java_Jpximage3_csize(JNIEnv *env, jclass cls)
{
	return 256;	/* size of one peer entry */
}

/* Jpximage3: public native boolean pximdatasupported(int) */
JNIEXPORT jboolean JNICALL Java_Jpximage3_pximdatasupported(JNIEnv *env, jobject self, jint a0)
{
	return supported(a0);
}
