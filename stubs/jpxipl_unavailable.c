/*
 * stubs/jpxipl_unavailable.c -- plain stand-in for the native library jpxipl (the image processing
 * library: processing, analysis, display and printing), which the Java classes Jpxipl, Jpxipl2 and
 * Jpxipl3 bind to. The real library can't be had here. Every call answers with the library's own
 * "not available" error, PXERNOPTION (-6, "Requested option isn't available", in Jpxerrno): a call
 * declared to throw JpxerrnoException throws it, and each call returns that code where it returns
 * an int (0 or NULL where it returns another type; nothing is done where it returns nothing).
 * The licence and key calls and the peer calls are in stubs/jpxipl.c, the image file calls in
 * stubs/jpxipl_files.c and the stubs/jpxipl_<format>.c beside it, and the pixel calls of a
 * viewer's palette in stubs/jpxipl_pixel.c; they are not repeated here.
 *
 * Generated from the Java native declarations of Jpxipl, Jpxipl2 and Jpxipl3.
 */
#include <jni.h>
#include <stddef.h>

#define PXERNOPTION	(-6)	/* Requested option isn't available */

/* Throws JpxerrnoException(code, func); its message comes from Jpxerrno.mesg. Shared with the
 * file calls (stubs/jpxipl_files.h). */
void unavailable(JNIEnv *env, jint code, const char *func)
{
	jclass c = (*env)->FindClass(env, "JpxerrnoException");
	jmethodID m;
	jobject e;
	if (c == NULL)
		return;
	m = (*env)->GetMethodID(env, c, "<init>", "(ILjava/lang/String;)V");
	if (m == NULL)
		return;
	e = (*env)->NewObject(env, c, m, code, (*env)->NewStringUTF(env, func));
	if (e != NULL)
		(*env)->Throw(env, (jthrowable)e);
}

/* Jpxipl: public static native int pxip8_radialmass(Jpxabortfunc, Jpximage, Jpxy, double[], int, double, double) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxip8_1radialmass(JNIEnv *env, jclass cls, jobject a0, jobject a1, jobject a2, jdoubleArray a3, jint a4, jdouble a5, jdouble a6)
{
	unavailable(env, PXERNOPTION, "pxip8_radialmass");
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxip8_radialmassf(Jpxabortfunc, Jpximage, Jpxyd, double[], int, int, int, long, long, double) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxip8_1radialmassf(JNIEnv *env, jclass cls, jobject a0, jobject a1, jobject a2, jdoubleArray a3, jint a4, jint a5, jint a6, jlong a7, jlong a8, jdouble a9)
{
	unavailable(env, PXERNOPTION, "pxip8_radialmassf");
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxio8_GDIDisplay(Jpxabortfunc, Jpximage, Jpximage, int, int, int, int, long, Jpxywindow, Jpxy, Jpximage) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxio8_1GDIDisplay(JNIEnv *env, jclass cls, jobject a0, jobject a1, jobject a2, jint a3, jint a4, jint a5, jint a6, jlong a7, jobject a8, jobject a9, jobject a10)
{
	unavailable(env, PXERNOPTION, "pxio8_GDIDisplay");
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxio8_DCIDisplay(Jpxabortfunc, Jpximage, Jpximage, int, int, int, int, long, long, Jpxywindow, Jpxy, Jpximage) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxio8_1DCIDisplay(JNIEnv *env, jclass cls, jobject a0, jobject a1, jobject a2, jint a3, jint a4, jint a5, jint a6, jlong a7, jlong a8, jobject a9, jobject a10, jobject a11)
{
	unavailable(env, PXERNOPTION, "pxio8_DCIDisplay");
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxio8_GDICursor(Jpxabortfunc, Jpximage, int, int, long, Jpxywindow, Jpxy, Jpximage) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxio8_1GDICursor(JNIEnv *env, jclass cls, jobject a0, jobject a1, jint a2, jint a3, jlong a4, jobject a5, jobject a6, jobject a7)
{
	unavailable(env, PXERNOPTION, "pxio8_GDICursor");
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxio8_GDICursor2(Jpxabortfunc, Jpximage, int, int, long, Jpxywindow, Jpxy, Jpxy, Jpximage, Jpximage) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxio8_1GDICursor2(JNIEnv *env, jclass cls, jobject a0, jobject a1, jint a2, jint a3, jlong a4, jobject a5, jobject a6, jobject a7, jobject a8, jobject a9)
{
	unavailable(env, PXERNOPTION, "pxio8_GDICursor2");
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxio8_GDICoord(Jpximage, int, int, long, Jpxywindow, Jpxy) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxio8_1GDICoord(JNIEnv *env, jclass cls, jobject a0, jint a1, jint a2, jlong a3, jobject a4, jobject a5)
{
	unavailable(env, PXERNOPTION, "pxio8_GDICoord");
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxio8_GDICoord1(Jpximage, int, int, long, Jpxywindow, Jpxy) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxio8_1GDICoord1(JNIEnv *env, jclass cls, jobject a0, jint a1, jint a2, jlong a3, jobject a4, jobject a5)
{
	unavailable(env, PXERNOPTION, "pxio8_GDICoord1");
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxio8_GDIWaterfall(Jpxabortfunc, JpxiplVBTime, Jpximage, Jpximage, int, int, int, int, long, Jpxywindow, int, int[]) */
JNIEXPORT jint JNICALL Java_Jpxipl_pxio8_1GDIWaterfall(JNIEnv *env, jclass cls, jobject a0, jobject a1, jobject a2, jobject a3, jint a4, jint a5, jint a6, jint a7, jlong a8, jobject a9, jint a10, jintArray a11)
{
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxio8_DirectXDisplay(Jpxabortfunc, Jpximage, Jpximage, int, int, int, int, long, Jpxywindow, long, long, Jpxy, Jpximage) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxio8_1DirectXDisplay(JNIEnv *env, jclass cls, jobject a0, jobject a1, jobject a2, jint a3, jint a4, jint a5, jint a6, jlong a7, jobject a8, jlong a9, jlong a10, jobject a11, jobject a12)
{
	unavailable(env, PXERNOPTION, "pxio8_DirectXDisplay");
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxio8_DrawDibDisplay(Jpxabortfunc, Jpximage, Jpximage, int, int, int, int, long, long, Jpxywindow, Jpxy, Jpximage) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxio8_1DrawDibDisplay(JNIEnv *env, jclass cls, jobject a0, jobject a1, jobject a2, jint a3, jint a4, jint a5, jint a6, jlong a7, jlong a8, jobject a9, jobject a10, jobject a11)
{
	unavailable(env, PXERNOPTION, "pxio8_DrawDibDisplay");
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxio8t_DrawDibDisplay(int, Jpxabortfunc, Jpximage[], Jpximage, int, int, int, int, long, long, Jpxywindow, Jpxy, Jpximage) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxio8t_1DrawDibDisplay(JNIEnv *env, jclass cls, jint a0, jobject a1, jobjectArray a2, jobject a3, jint a4, jint a5, jint a6, jint a7, jlong a8, jlong a9, jobject a10, jobject a11, jobject a12)
{
	unavailable(env, PXERNOPTION, "pxio8t_DrawDibDisplay");
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxio8_vgadisplay(Jpxabortfunc, Jpximage, Jpximage, int, int, int, int, Jpximage, Jpxy, Jpximage) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxio8_1vgadisplay(JNIEnv *env, jclass cls, jobject a0, jobject a1, jobject a2, jint a3, jint a4, jint a5, jint a6, jobject a7, jobject a8, jobject a9)
{
	unavailable(env, PXERNOPTION, "pxio8_vgadisplay");
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxio8t_vgadisplay(int, Jpxabortfunc, Jpximage[], Jpximage, int, int, int, int, Jpximage[], Jpxy, Jpximage) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxio8t_1vgadisplay(JNIEnv *env, jclass cls, jint a0, jobject a1, jobjectArray a2, jobject a3, jint a4, jint a5, jint a6, jint a7, jobjectArray a8, jobject a9, jobject a10)
{
	unavailable(env, PXERNOPTION, "pxio8t_vgadisplay");
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxio8_vgacoord(Jpximage, int, int, Jpximage, Jpxy) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxio8_1vgacoord(JNIEnv *env, jclass cls, jobject a0, jint a1, jint a2, jobject a3, jobject a4)
{
	unavailable(env, PXERNOPTION, "pxio8_vgacoord");
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxio8_vgacoord1(Jpximage, int, int, Jpximage, Jpxy) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxio8_1vgacoord1(JNIEnv *env, jclass cls, jobject a0, jint a1, jint a2, jobject a3, jobject a4)
{
	unavailable(env, PXERNOPTION, "pxio8_vgacoord1");
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxio8_X11Display(Jpxabortfunc, Jpximage, Jpximage, int, int, int, int, long, long, int, int, Jpxywindow, Jpxy, Jpximage) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxio8_1X11Display(JNIEnv *env, jclass cls, jobject a0, jobject a1, jobject a2, jint a3, jint a4, jint a5, jint a6, jlong a7, jlong a8, jint a9, jint a10, jobject a11, jobject a12, jobject a13)
{
	unavailable(env, PXERNOPTION, "pxio8_X11Display");
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxio8_X11DisplayCursor(Jpxabortfunc, Jpximage, int, int, long, long, int, int, Jpxywindow, Jpxy, Jpximage) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxio8_1X11DisplayCursor(JNIEnv *env, jclass cls, jobject a0, jobject a1, jint a2, jint a3, jlong a4, jlong a5, jint a6, jint a7, jobject a8, jobject a9, jobject a10)
{
	unavailable(env, PXERNOPTION, "pxio8_X11DisplayCursor");
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxio8t_X11Display(int, Jpxabortfunc, Jpximage[], Jpximage, int, int, int, int, long, long, int, int, Jpxywindow, Jpxy, Jpximage) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxio8t_1X11Display(JNIEnv *env, jclass cls, jint a0, jobject a1, jobjectArray a2, jobject a3, jint a4, jint a5, jint a6, jint a7, jlong a8, jlong a9, jint a10, jint a11, jobject a12, jobject a13, jobject a14)
{
	unavailable(env, PXERNOPTION, "pxio8t_X11Display");
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxio8_print(Jpxabortfunc, Jpximage, JpxiplPxio8print, java.lang.String) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxio8_1print(JNIEnv *env, jclass cls, jobject a0, jobject a1, jobject a2, jstring a3)
{
	unavailable(env, PXERNOPTION, "pxio8_print");
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxip8_patterncos(Jpxabortfunc, Jpximage, JpxiplPxip8pat) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxip8_1patterncos(JNIEnv *env, jclass cls, jobject a0, jobject a1, jobject a2)
{
	unavailable(env, PXERNOPTION, "pxip8_patterncos");
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxip8_patterngaussian(Jpxabortfunc, Jpximage, JpxiplPxip8pat) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxip8_1patterngaussian(JNIEnv *env, jclass cls, jobject a0, jobject a1, jobject a2)
{
	unavailable(env, PXERNOPTION, "pxip8_patterngaussian");
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxip8_patternfiducial(Jpxabortfunc, Jpximage, JpxiplPxip8pat, int[], int[], int) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxip8_1patternfiducial(JNIEnv *env, jclass cls, jobject a0, jobject a1, jobject a2, jintArray a3, jintArray a4, jint a5)
{
	unavailable(env, PXERNOPTION, "pxip8_patternfiducial");
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxip8_patterns(Jpxabortfunc, Jpximage, JpxiplPxip8pat, int) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxip8_1patterns(JNIEnv *env, jclass cls, jobject a0, jobject a1, jobject a2, jint a3)
{
	unavailable(env, PXERNOPTION, "pxip8_patterns");
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxip8_patternalign(Jpxabortfunc, Jpximage, int) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxip8_1patternalign(JNIEnv *env, jclass cls, jobject a0, jobject a1, jint a2)
{
	unavailable(env, PXERNOPTION, "pxip8_patternalign");
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxip8_testpattern(Jpxabortfunc, Jpximage, int, int) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxip8_1testpattern(JNIEnv *env, jclass cls, jobject a0, jobject a1, jint a2, jint a3)
{
	unavailable(env, PXERNOPTION, "pxip8_testpattern");
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxio8t_tifwrite(int, Jpxabortfunc, Jpximage[], Jpximage, java.lang.String, int, int, int, Jpximfileinfo) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxio8t_1tifwrite(JNIEnv *env, jclass cls, jint a0, jobject a1, jobjectArray a2, jobject a3, jstring a4, jint a5, jint a6, jint a7, jobject a8)
{
	unavailable(env, PXERNOPTION, "pxio8t_tifwrite");
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxio8t_tifwriteseqinit(int, Jpxabortfunc, long[], java.lang.String, Jpximage[], Jpximage, int, int, Jpximfileinfo, int) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxio8t_1tifwriteseqinit(JNIEnv *env, jclass cls, jint a0, jobject a1, jlongArray a2, jstring a3, jobjectArray a4, jobject a5, jint a6, jint a7, jobject a8, jint a9)
{
	unavailable(env, PXERNOPTION, "pxio8t_tifwriteseqinit");
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxio8t_tifwriteseqadd(int, Jpxabortfunc, long[], java.lang.String, Jpximage[], Jpximage, int, int, Jpximfileinfo) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxio8t_1tifwriteseqadd(JNIEnv *env, jclass cls, jint a0, jobject a1, jlongArray a2, jstring a3, jobjectArray a4, jobject a5, jint a6, jint a7, jobject a8)
{
	unavailable(env, PXERNOPTION, "pxio8t_tifwriteseqadd");
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxio8t_tifwriteseqdone(int, Jpxabortfunc, long[], java.lang.String) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxio8t_1tifwriteseqdone(JNIEnv *env, jclass cls, jint a0, jobject a1, jlongArray a2, jstring a3)
{
	unavailable(env, PXERNOPTION, "pxio8t_tifwriteseqdone");
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxio8_pgmwriteseqinit(Jpxabortfunc, long[], java.lang.String, Jpximage, int, int, Jpximfileinfo, int) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxio8_1pgmwriteseqinit(JNIEnv *env, jclass cls, jobject a0, jlongArray a1, jstring a2, jobject a3, jint a4, jint a5, jobject a6, jint a7)
{
	unavailable(env, PXERNOPTION, "pxio8_pgmwriteseqinit");
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxio8_pgmwriteseqadd(Jpxabortfunc, long[], java.lang.String, Jpximage, int, Jpximfileinfo) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxio8_1pgmwriteseqadd(JNIEnv *env, jclass cls, jobject a0, jlongArray a1, jstring a2, jobject a3, jint a4, jobject a5)
{
	unavailable(env, PXERNOPTION, "pxio8_pgmwriteseqadd");
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxio8_pgmwriteseqdone(Jpxabortfunc, long[], java.lang.String) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxio8_1pgmwriteseqdone(JNIEnv *env, jclass cls, jobject a0, jlongArray a1, jstring a2)
{
	unavailable(env, PXERNOPTION, "pxio8_pgmwriteseqdone");
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxio8_aviodmlwriteseq(Jpxabortfunc, Jpximage3, Jpximage, java.lang.String, int, Jpximfileinfo) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxio8_1aviodmlwriteseq(JNIEnv *env, jclass cls, jobject a0, jobject a1, jobject a2, jstring a3, jint a4, jobject a5)
{
	unavailable(env, PXERNOPTION, "pxio8_aviodmlwriteseq");
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxio8t_jpegwrite(int, Jpxabortfunc, Jpximage[], Jpximage, java.lang.String, int, Jpximfileinfo) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxio8t_1jpegwrite(JNIEnv *env, jclass cls, jint a0, jobject a1, jobjectArray a2, jobject a3, jstring a4, jint a5, jobject a6)
{
	unavailable(env, PXERNOPTION, "pxio8t_jpegwrite");
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxio8_hexread(Jpxabortfunc, Jpximage, java.lang.String) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxio8_1hexread(JNIEnv *env, jclass cls, jobject a0, jobject a1, jstring a2)
{
	unavailable(env, PXERNOPTION, "pxio8_hexread");
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxio8_hexwrite(Jpxabortfunc, Jpximage, java.lang.String, char) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxio8_1hexwrite(JNIEnv *env, jclass cls, jobject a0, jobject a1, jstring a2, jchar a3)
{
	unavailable(env, PXERNOPTION, "pxio8_hexwrite");
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxip8_pixshr(Jpxabortfunc, Jpximage, Jpximage, int) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxip8_1pixshr(JNIEnv *env, jclass cls, jobject a0, jobject a1, jobject a2, jint a3)
{
	unavailable(env, PXERNOPTION, "pxip8_pixshr");
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxip8_pixshl(Jpxabortfunc, Jpximage, Jpximage, int) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxip8_1pixshl(JNIEnv *env, jclass cls, jobject a0, jobject a1, jobject a2, jint a3)
{
	unavailable(env, PXERNOPTION, "pxip8_pixshl");
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxip8_pixrotr(Jpxabortfunc, Jpximage, Jpximage, int) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxip8_1pixrotr(JNIEnv *env, jclass cls, jobject a0, jobject a1, jobject a2, jint a3)
{
	unavailable(env, PXERNOPTION, "pxip8_pixrotr");
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxip8_pixrotl(Jpxabortfunc, Jpximage, Jpximage, int) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxip8_1pixrotl(JNIEnv *env, jclass cls, jobject a0, jobject a1, jobject a2, jint a3)
{
	unavailable(env, PXERNOPTION, "pxip8_pixrotl");
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxip8_pixgraycode(Jpxabortfunc, Jpximage, Jpximage, int) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxip8_1pixgraycode(JNIEnv *env, jclass cls, jobject a0, jobject a1, jobject a2, jint a3)
{
	unavailable(env, PXERNOPTION, "pxip8_pixgraycode");
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxip8_pixbiasedsign(Jpxabortfunc, Jpximage, Jpximage, int) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxip8_1pixbiasedsign(JNIEnv *env, jclass cls, jobject a0, jobject a1, jobject a2, jint a3)
{
	unavailable(env, PXERNOPTION, "pxip8_pixbiasedsign");
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxip8_pixreverse(Jpxabortfunc, Jpximage, Jpximage, int) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxip8_1pixreverse(JNIEnv *env, jclass cls, jobject a0, jobject a1, jobject a2, jint a3)
{
	unavailable(env, PXERNOPTION, "pxip8_pixreverse");
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxip8_pixand(Jpxabortfunc, Jpximage, Jpximage, int) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxip8_1pixand(JNIEnv *env, jclass cls, jobject a0, jobject a1, jobject a2, jint a3)
{
	unavailable(env, PXERNOPTION, "pxip8_pixand");
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxip8_pixor(Jpxabortfunc, Jpximage, Jpximage, int) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxip8_1pixor(JNIEnv *env, jclass cls, jobject a0, jobject a1, jobject a2, jint a3)
{
	unavailable(env, PXERNOPTION, "pxip8_pixor");
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxip8_pixxor(Jpxabortfunc, Jpximage, Jpximage, int) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxip8_1pixxor(JNIEnv *env, jclass cls, jobject a0, jobject a1, jobject a2, jint a3)
{
	unavailable(env, PXERNOPTION, "pxip8_pixxor");
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxip8_pixneg(Jpxabortfunc, Jpximage, Jpximage) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxip8_1pixneg(JNIEnv *env, jclass cls, jobject a0, jobject a1, jobject a2)
{
	unavailable(env, PXERNOPTION, "pxip8_pixneg");
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxip8_pixadd(Jpxabortfunc, Jpximage, Jpximage, int, int) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxip8_1pixadd(JNIEnv *env, jclass cls, jobject a0, jobject a1, jobject a2, jint a3, jint a4)
{
	unavailable(env, PXERNOPTION, "pxip8_pixadd");
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxip8_pixscale(Jpxabortfunc, Jpximage, Jpximage, int, int) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxip8_1pixscale(JNIEnv *env, jclass cls, jobject a0, jobject a1, jobject a2, jint a3, jint a4)
{
	unavailable(env, PXERNOPTION, "pxip8_pixscale");
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxip8_pixthreshold(Jpxabortfunc, Jpximage, Jpximage, int, int, int) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxip8_1pixthreshold(JNIEnv *env, jclass cls, jobject a0, jobject a1, jobject a2, jint a3, jint a4, jint a5)
{
	unavailable(env, PXERNOPTION, "pxip8_pixthreshold");
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxip8_pixthreshold2(Jpxabortfunc, Jpximage, Jpximage, int, int, int, int) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxip8_1pixthreshold2(JNIEnv *env, jclass cls, jobject a0, jobject a1, jobject a2, jint a3, jint a4, jint a5, jint a6)
{
	unavailable(env, PXERNOPTION, "pxip8_pixthreshold2");
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxip8_pixcontrast(Jpxabortfunc, Jpximage, Jpximage, int, int) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxip8_1pixcontrast(JNIEnv *env, jclass cls, jobject a0, jobject a1, jobject a2, jint a3, jint a4)
{
	unavailable(env, PXERNOPTION, "pxip8_pixcontrast");
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxipf_pixcontrast(Jpxabortfunc, Jpximage, Jpximage, double, double) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxipf_1pixcontrast(JNIEnv *env, jclass cls, jobject a0, jobject a1, jobject a2, jdouble a3, jdouble a4)
{
	unavailable(env, PXERNOPTION, "pxipf_pixcontrast");
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxip8_pixcontrastpivot(Jpxabortfunc, Jpximage, Jpximage, int, double) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxip8_1pixcontrastpivot(JNIEnv *env, jclass cls, jobject a0, jobject a1, jobject a2, jint a3, jdouble a4)
{
	unavailable(env, PXERNOPTION, "pxip8_pixcontrastpivot");
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxip8_pixthreshold3(Jpxabortfunc, Jpximage, Jpximage, int[], int[], int[], int[], int) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxip8_1pixthreshold3(JNIEnv *env, jclass cls, jobject a0, jobject a1, jobject a2, jintArray a3, jintArray a4, jintArray a5, jintArray a6, jint a7)
{
	unavailable(env, PXERNOPTION, "pxip8_pixthreshold3");
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxip8_pixgamma(Jpxabortfunc, Jpximage, Jpximage, double) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxip8_1pixgamma(JNIEnv *env, jclass cls, jobject a0, jobject a1, jobject a2, jdouble a3)
{
	unavailable(env, PXERNOPTION, "pxip8_pixgamma");
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxipf_pixadd(Jpxabortfunc, Jpximage, Jpximage, double, int) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxipf_1pixadd(JNIEnv *env, jclass cls, jobject a0, jobject a1, jobject a2, jdouble a3, jint a4)
{
	unavailable(env, PXERNOPTION, "pxipf_pixadd");
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxipf_pixscale(Jpxabortfunc, Jpximage, Jpximage, double, int) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxipf_1pixscale(JNIEnv *env, jclass cls, jobject a0, jobject a1, jobject a2, jdouble a3, jint a4)
{
	unavailable(env, PXERNOPTION, "pxipf_pixscale");
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxip8_pixmsb(Jpxabortfunc, Jpximage, Jpximage) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxip8_1pixmsb(JNIEnv *env, jclass cls, jobject a0, jobject a1, jobject a2)
{
	unavailable(env, PXERNOPTION, "pxip8_pixmsb");
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxip8_pixiemin(Jpxabortfunc, Jpximage, Jpximage) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxip8_1pixiemin(JNIEnv *env, jclass cls, jobject a0, jobject a1, jobject a2)
{
	unavailable(env, PXERNOPTION, "pxip8_pixiemin");
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxip8_pixiemax(Jpxabortfunc, Jpximage, Jpximage) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxip8_1pixiemax(JNIEnv *env, jclass cls, jobject a0, jobject a1, jobject a2)
{
	unavailable(env, PXERNOPTION, "pxip8_pixiemax");
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxip8_pixieave(Jpxabortfunc, Jpximage, Jpximage) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxip8_1pixieave(JNIEnv *env, jclass cls, jobject a0, jobject a1, jobject a2)
{
	unavailable(env, PXERNOPTION, "pxip8_pixieave");
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxip8_pixiecopy(Jpxabortfunc, Jpximage, Jpximage, int, int) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxip8_1pixiecopy(JNIEnv *env, jclass cls, jobject a0, jobject a1, jobject a2, jint a3, jint a4)
{
	unavailable(env, PXERNOPTION, "pxip8_pixiecopy");
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxip8_halftsum(Jpxabortfunc, Jpximage, Jpximage) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxip8_1halftsum(JNIEnv *env, jclass cls, jobject a0, jobject a1, jobject a2)
{
	unavailable(env, PXERNOPTION, "pxip8_halftsum");
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxip8_halftonedot(Jpxabortfunc, Jpximage, Jpximage, int) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxip8_1halftonedot(JNIEnv *env, jclass cls, jobject a0, jobject a1, jobject a2, jint a3)
{
	unavailable(env, PXERNOPTION, "pxip8_halftonedot");
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxip8_dither(Jpxabortfunc, Jpximage, Jpximage, int) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxip8_1dither(JNIEnv *env, jclass cls, jobject a0, jobject a1, jobject a2, jint a3)
{
	unavailable(env, PXERNOPTION, "pxip8_dither");
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxip8_noiseadd(Jpxabortfunc, Jpximage, Jpximage, int, int, double, double, double, double) */
JNIEXPORT jint JNICALL Java_Jpxipl_pxip8_1noiseadd(JNIEnv *env, jclass cls, jobject a0, jobject a1, jobject a2, jint a3, jint a4, jdouble a5, jdouble a6, jdouble a7, jdouble a8)
{
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxip8_3x3lowpass(Jpxabortfunc, Jpximage, Jpximage, int) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxip8_13x3lowpass(JNIEnv *env, jclass cls, jobject a0, jobject a1, jobject a2, jint a3)
{
	unavailable(env, PXERNOPTION, "pxip8_3x3lowpass");
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxip8_3x3lowpassf(Jpxabortfunc, Jpximage, Jpximage) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxip8_13x3lowpassf(JNIEnv *env, jclass cls, jobject a0, jobject a1, jobject a2)
{
	unavailable(env, PXERNOPTION, "pxip8_3x3lowpassf");
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxip8_3x3sharpenl(Jpxabortfunc, Jpximage, Jpximage) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxip8_13x3sharpenl(JNIEnv *env, jclass cls, jobject a0, jobject a1, jobject a2)
{
	unavailable(env, PXERNOPTION, "pxip8_3x3sharpenl");
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxip8_3x3lowpassmear(Jpxabortfunc, Jpximage, Jpximage, int) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxip8_13x3lowpassmear(JNIEnv *env, jclass cls, jobject a0, jobject a1, jobject a2, jint a3)
{
	unavailable(env, PXERNOPTION, "pxip8_3x3lowpassmear");
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxip8_3x3lowpasssalt(Jpxabortfunc, Jpximage, Jpximage, int, int) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxip8_13x3lowpasssalt(JNIEnv *env, jclass cls, jobject a0, jobject a1, jobject a2, jint a3, jint a4)
{
	unavailable(env, PXERNOPTION, "pxip8_3x3lowpasssalt");
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxip8_rossalt(Jpxabortfunc, Jpximage, Jpximage, Jpximage, Jpximage, int, int) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxip8_1rossalt(JNIEnv *env, jclass cls, jobject a0, jobject a1, jobject a2, jobject a3, jobject a4, jint a5, jint a6)
{
	unavailable(env, PXERNOPTION, "pxip8_rossalt");
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxip8_3x3median(Jpxabortfunc, Jpximage, Jpximage) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxip8_13x3median(JNIEnv *env, jclass cls, jobject a0, jobject a1, jobject a2)
{
	unavailable(env, PXERNOPTION, "pxip8_3x3median");
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxip8_3x3medianw(Jpxabortfunc, Jpximage, Jpximage) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxip8_13x3medianw(JNIEnv *env, jclass cls, jobject a0, jobject a1, jobject a2)
{
	unavailable(env, PXERNOPTION, "pxip8_3x3medianw");
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxip8_3x3binmedian(Jpxabortfunc, Jpximage, Jpximage) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxip8_13x3binmedian(JNIEnv *env, jclass cls, jobject a0, jobject a1, jobject a2)
{
	unavailable(env, PXERNOPTION, "pxip8_3x3binmedian");
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxip8_blend(Jpxabortfunc, Jpximage, Jpximage, int) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxip8_1blend(JNIEnv *env, jclass cls, jobject a0, jobject a1, jobject a2, jint a3)
{
	unavailable(env, PXERNOPTION, "pxip8_blend");
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxip8_3x3ranklow(Jpxabortfunc, Jpximage, Jpximage) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxip8_13x3ranklow(JNIEnv *env, jclass cls, jobject a0, jobject a1, jobject a2)
{
	unavailable(env, PXERNOPTION, "pxip8_3x3ranklow");
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxip8_3x3rankhigh(Jpxabortfunc, Jpximage, Jpximage) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxip8_13x3rankhigh(JNIEnv *env, jclass cls, jobject a0, jobject a1, jobject a2)
{
	unavailable(env, PXERNOPTION, "pxip8_3x3rankhigh");
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxip8_3x3kirsch(Jpxabortfunc, Jpximage, Jpximage, int) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxip8_13x3kirsch(JNIEnv *env, jclass cls, jobject a0, jobject a1, jobject a2, jint a3)
{
	unavailable(env, PXERNOPTION, "pxip8_3x3kirsch");
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxip8_2x2roberts(Jpxabortfunc, Jpximage, Jpximage, int) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxip8_12x2roberts(JNIEnv *env, jclass cls, jobject a0, jobject a1, jobject a2, jint a3)
{
	unavailable(env, PXERNOPTION, "pxip8_2x2roberts");
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxip8_3x3sobel(Jpxabortfunc, Jpximage, Jpximage, int) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxip8_13x3sobel(JNIEnv *env, jclass cls, jobject a0, jobject a1, jobject a2, jint a3)
{
	unavailable(env, PXERNOPTION, "pxip8_3x3sobel");
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxip8_3x3sobela(Jpxabortfunc, Jpximage, Jpximage, int) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxip8_13x3sobela(JNIEnv *env, jclass cls, jobject a0, jobject a1, jobject a2, jint a3)
{
	unavailable(env, PXERNOPTION, "pxip8_3x3sobela");
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxip8_NxNconvolve(Jpxabortfunc, Jpximage, Jpximage, int, int[], int, int, int) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxip8_1NxNconvolve(JNIEnv *env, jclass cls, jobject a0, jobject a1, jobject a2, jint a3, jintArray a4, jint a5, jint a6, jint a7)
{
	unavailable(env, PXERNOPTION, "pxip8_NxNconvolve");
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxip8_ilacelinetofield(Jpxabortfunc, Jpximage, Jpximage) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxip8_1ilacelinetofield(JNIEnv *env, jclass cls, jobject a0, jobject a1, jobject a2)
{
	unavailable(env, PXERNOPTION, "pxip8_ilacelinetofield");
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxip8_ilacefieldtoline(Jpxabortfunc, Jpximage, Jpximage) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxip8_1ilacefieldtoline(JNIEnv *env, jclass cls, jobject a0, jobject a1, jobject a2)
{
	unavailable(env, PXERNOPTION, "pxip8_ilacefieldtoline");
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxip8_ilacepairave(Jpxabortfunc, Jpximage, Jpximage) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxip8_1ilacepairave(JNIEnv *env, jclass cls, jobject a0, jobject a1, jobject a2)
{
	unavailable(env, PXERNOPTION, "pxip8_ilacepairave");
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxip8_ilacemodsingular(Jpxabortfunc, Jpximage, Jpximage, int, int, int, int) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxip8_1ilacemodsingular(JNIEnv *env, jclass cls, jobject a0, jobject a1, jobject a2, jint a3, jint a4, jint a5, jint a6)
{
	unavailable(env, PXERNOPTION, "pxip8_ilacemodsingular");
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxip8_ilacepairswap(Jpxabortfunc, Jpximage, Jpximage, int) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxip8_1ilacepairswap(JNIEnv *env, jclass cls, jobject a0, jobject a1, jobject a2, jint a3)
{
	unavailable(env, PXERNOPTION, "pxip8_ilacepairswap");
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxip8_ilacepairdup(Jpxabortfunc, Jpximage, Jpximage, int) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxip8_1ilacepairdup(JNIEnv *env, jclass cls, jobject a0, jobject a1, jobject a2, jint a3)
{
	unavailable(env, PXERNOPTION, "pxip8_ilacepairdup");
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxip8_ilacelineshift(Jpxabortfunc, Jpximage, Jpximage, int, int) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxip8_1ilacelineshift(JNIEnv *env, jclass cls, jobject a0, jobject a1, jobject a2, jint a3, jint a4)
{
	unavailable(env, PXERNOPTION, "pxip8_ilacelineshift");
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxip8_ilacelinetoNfield(Jpxabortfunc, Jpximage, Jpximage, int) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxip8_1ilacelinetoNfield(JNIEnv *env, jclass cls, jobject a0, jobject a1, jobject a2, jint a3)
{
	unavailable(env, PXERNOPTION, "pxip8_ilacelinetoNfield");
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxip8_ilaceNfieldtoline(Jpxabortfunc, Jpximage, Jpximage, int) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxip8_1ilaceNfieldtoline(JNIEnv *env, jclass cls, jobject a0, jobject a1, jobject a2, jint a3)
{
	unavailable(env, PXERNOPTION, "pxip8_ilaceNfieldtoline");
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxip8_xlaceshuffle(Jpxabortfunc, Jpximage, Jpximage, int) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxip8_1xlaceshuffle(JNIEnv *env, jclass cls, jobject a0, jobject a1, jobject a2, jint a3)
{
	unavailable(env, PXERNOPTION, "pxip8_xlaceshuffle");
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxip8_xlaceunshuffle(Jpxabortfunc, Jpximage, Jpximage, int) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxip8_1xlaceunshuffle(JNIEnv *env, jclass cls, jobject a0, jobject a1, jobject a2, jint a3)
{
	unavailable(env, PXERNOPTION, "pxip8_xlaceunshuffle");
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxip8_xlacecolumntohalves(Jpxabortfunc, Jpximage, Jpximage, int) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxip8_1xlacecolumntohalves(JNIEnv *env, jclass cls, jobject a0, jobject a1, jobject a2, jint a3)
{
	unavailable(env, PXERNOPTION, "pxip8_xlacecolumntohalves");
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxip8_xlacehalvestocolumn(Jpxabortfunc, Jpximage, Jpximage, int) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxip8_1xlacehalvestocolumn(JNIEnv *env, jclass cls, jobject a0, jobject a1, jobject a2, jint a3)
{
	unavailable(env, PXERNOPTION, "pxip8_xlacehalvestocolumn");
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxip8_xlacecolumntoNsection(Jpxabortfunc, Jpximage, Jpximage, int, int) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxip8_1xlacecolumntoNsection(JNIEnv *env, jclass cls, jobject a0, jobject a1, jobject a2, jint a3, jint a4)
{
	unavailable(env, PXERNOPTION, "pxip8_xlacecolumntoNsection");
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxip8_xlaceNsectiontocolumn(Jpxabortfunc, Jpximage, Jpximage, int, int) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxip8_1xlaceNsectiontocolumn(JNIEnv *env, jclass cls, jobject a0, jobject a1, jobject a2, jint a3, jint a4)
{
	unavailable(env, PXERNOPTION, "pxip8_xlaceNsectiontocolumn");
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxip8_pixset(Jpxabortfunc, Jpximage, int) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxip8_1pixset(JNIEnv *env, jclass cls, jobject a0, jobject a1, jint a2)
{
	unavailable(env, PXERNOPTION, "pxip8_pixset");
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxipf_pixset3(Jpxabortfunc, Jpximage, double[]) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxipf_1pixset3(JNIEnv *env, jclass cls, jobject a0, jobject a1, jdoubleArray a2)
{
	unavailable(env, PXERNOPTION, "pxipf_pixset3");
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxip8_pixcontrastperc(Jpxabortfunc, Jpximage, Jpximage, int, int, int[], int[]) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxip8_1pixcontrastperc(JNIEnv *env, jclass cls, jobject a0, jobject a1, jobject a2, jint a3, jint a4, jintArray a5, jintArray a6)
{
	unavailable(env, PXERNOPTION, "pxip8_pixcontrastperc");
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxip8t_pixset(int, Jpxabortfunc, Jpximage[], int) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxip8t_1pixset(JNIEnv *env, jclass cls, jint a0, jobject a1, jobjectArray a2, jint a3)
{
	unavailable(env, PXERNOPTION, "pxip8t_pixset");
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxip8t_pixset3(int, Jpxabortfunc, Jpximage[], int[]) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxip8t_1pixset3(JNIEnv *env, jclass cls, jint a0, jobject a1, jobjectArray a2, jintArray a3)
{
	unavailable(env, PXERNOPTION, "pxip8t_pixset3");
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxipft_pixset3(int, Jpxabortfunc, Jpximage[], double[]) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxipft_1pixset3(JNIEnv *env, jclass cls, jint a0, jobject a1, jobjectArray a2, jdoubleArray a3)
{
	unavailable(env, PXERNOPTION, "pxipft_pixset3");
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxip8_copy(Jpxabortfunc, Jpximage, Jpximage) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxip8_1copy(JNIEnv *env, jclass cls, jobject a0, jobject a1, jobject a2)
{
	unavailable(env, PXERNOPTION, "pxip8_copy");
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxip8_copyexchange(Jpxabortfunc, Jpximage, Jpximage) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxip8_1copyexchange(JNIEnv *env, jclass cls, jobject a0, jobject a1, jobject a2)
{
	unavailable(env, PXERNOPTION, "pxip8_copyexchange");
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxip8_copyreverse(Jpxabortfunc, Jpximage, Jpximage, int) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxip8_1copyreverse(JNIEnv *env, jclass cls, jobject a0, jobject a1, jobject a2, jint a3)
{
	unavailable(env, PXERNOPTION, "pxip8_copyreverse");
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxip8_copyshift(Jpxabortfunc, Jpximage, Jpximage, int, int) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxip8_1copyshift(JNIEnv *env, jclass cls, jobject a0, jobject a1, jobject a2, jint a3, jint a4)
{
	unavailable(env, PXERNOPTION, "pxip8_copyshift");
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxip8_copyconvert(Jpxabortfunc, Jpximage, Jpximage, int, int, int, int) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxip8_1copyconvert(JNIEnv *env, jclass cls, jobject a0, jobject a1, jobject a2, jint a3, jint a4, jint a5, jint a6)
{
	unavailable(env, PXERNOPTION, "pxip8_copyconvert");
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxip8_copyslice(Jpxabortfunc, Jpximage, Jpximage, int, int) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxip8_1copyslice(JNIEnv *env, jclass cls, jobject a0, jobject a1, jobject a2, jint a3, jint a4)
{
	unavailable(env, PXERNOPTION, "pxip8_copyslice");
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxip8_copycolorconvert(Jpxabortfunc, Jpximage, Jpximage, int, int, int, int) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxip8_1copycolorconvert(JNIEnv *env, jclass cls, jobject a0, jobject a1, jobject a2, jint a3, jint a4, jint a5, jint a6)
{
	unavailable(env, PXERNOPTION, "pxip8_copycolorconvert");
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxip8_copytile(Jpxabortfunc, Jpximage, Jpximage, int) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxip8_1copytile(JNIEnv *env, jclass cls, jobject a0, jobject a1, jobject a2, jint a3)
{
	unavailable(env, PXERNOPTION, "pxip8_copytile");
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxip8t_copy(int, Jpxabortfunc, Jpximage[], Jpximage[]) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxip8t_1copy(JNIEnv *env, jclass cls, jint a0, jobject a1, jobjectArray a2, jobjectArray a3)
{
	unavailable(env, PXERNOPTION, "pxip8t_copy");
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxip8t_copyexchange(int, Jpxabortfunc, Jpximage[], Jpximage[]) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxip8t_1copyexchange(JNIEnv *env, jclass cls, jint a0, jobject a1, jobjectArray a2, jobjectArray a3)
{
	unavailable(env, PXERNOPTION, "pxip8t_copyexchange");
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxip8t_copyconvert(int, Jpxabortfunc, Jpximage[], Jpximage[], int, int, int, int) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxip8t_1copyconvert(JNIEnv *env, jclass cls, jint a0, jobject a1, jobjectArray a2, jobjectArray a3, jint a4, jint a5, jint a6, jint a7)
{
	unavailable(env, PXERNOPTION, "pxip8t_copyconvert");
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxip8t_copyslice(int, Jpxabortfunc, Jpximage[], Jpximage[], int, int) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxip8t_1copyslice(JNIEnv *env, jclass cls, jint a0, jobject a1, jobjectArray a2, jobjectArray a3, jint a4, jint a5)
{
	unavailable(env, PXERNOPTION, "pxip8t_copyslice");
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxip8t_copyshift(int, Jpxabortfunc, Jpximage[], Jpximage[], int, int) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxip8t_1copyshift(JNIEnv *env, jclass cls, jint a0, jobject a1, jobjectArray a2, jobjectArray a3, jint a4, jint a5)
{
	unavailable(env, PXERNOPTION, "pxip8t_copyshift");
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxip8t_copycolorconvert(int, Jpxabortfunc, Jpximage[], Jpximage[], int, int, int, int) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxip8t_1copycolorconvert(JNIEnv *env, jclass cls, jint a0, jobject a1, jobjectArray a2, jobjectArray a3, jint a4, jint a5, jint a6, jint a7)
{
	unavailable(env, PXERNOPTION, "pxip8t_copycolorconvert");
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxip8t_copyreverse(int, Jpxabortfunc, Jpximage[], Jpximage[], int) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxip8t_1copyreverse(JNIEnv *env, jclass cls, jint a0, jobject a1, jobjectArray a2, jobjectArray a3, jint a4)
{
	unavailable(env, PXERNOPTION, "pxip8t_copyreverse");
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxip8t_copytile(int, Jpxabortfunc, Jpximage[], Jpximage[], int) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxip8t_1copytile(JNIEnv *env, jclass cls, jint a0, jobject a1, jobjectArray a2, jobjectArray a3, jint a4)
{
	unavailable(env, PXERNOPTION, "pxip8t_copytile");
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxip8_pairadd(Jpxabortfunc, Jpximage, Jpximage, Jpximage, int) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxip8_1pairadd(JNIEnv *env, jclass cls, jobject a0, jobject a1, jobject a2, jobject a3, jint a4)
{
	unavailable(env, PXERNOPTION, "pxip8_pairadd");
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxip8_pairsub(Jpxabortfunc, Jpximage, Jpximage, Jpximage, int) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxip8_1pairsub(JNIEnv *env, jclass cls, jobject a0, jobject a1, jobject a2, jobject a3, jint a4)
{
	unavailable(env, PXERNOPTION, "pxip8_pairsub");
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxip8_pairave(Jpxabortfunc, Jpximage, Jpximage, Jpximage) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxip8_1pairave(JNIEnv *env, jclass cls, jobject a0, jobject a1, jobject a2, jobject a3)
{
	unavailable(env, PXERNOPTION, "pxip8_pairave");
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxip8_pairxor(Jpxabortfunc, Jpximage, Jpximage, Jpximage) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxip8_1pairxor(JNIEnv *env, jclass cls, jobject a0, jobject a1, jobject a2, jobject a3)
{
	unavailable(env, PXERNOPTION, "pxip8_pairxor");
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxip8_pairand(Jpxabortfunc, Jpximage, Jpximage, Jpximage) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxip8_1pairand(JNIEnv *env, jclass cls, jobject a0, jobject a1, jobject a2, jobject a3)
{
	unavailable(env, PXERNOPTION, "pxip8_pairand");
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxip8_pairor(Jpxabortfunc, Jpximage, Jpximage, Jpximage) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxip8_1pairor(JNIEnv *env, jclass cls, jobject a0, jobject a1, jobject a2, jobject a3)
{
	unavailable(env, PXERNOPTION, "pxip8_pairor");
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxip8_pairmin(Jpxabortfunc, Jpximage, Jpximage, Jpximage) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxip8_1pairmin(JNIEnv *env, jclass cls, jobject a0, jobject a1, jobject a2, jobject a3)
{
	unavailable(env, PXERNOPTION, "pxip8_pairmin");
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxip8_pairmax(Jpxabortfunc, Jpximage, Jpximage, Jpximage) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxip8_1pairmax(JNIEnv *env, jclass cls, jobject a0, jobject a1, jobject a2, jobject a3)
{
	unavailable(env, PXERNOPTION, "pxip8_pairmax");
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxip8_pairinsdiff(Jpxabortfunc, Jpximage, Jpximage, Jpximage, int) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxip8_1pairinsdiff(JNIEnv *env, jclass cls, jobject a0, jobject a1, jobject a2, jobject a3, jint a4)
{
	unavailable(env, PXERNOPTION, "pxip8_pairinsdiff");
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxip8_pairinsert(Jpxabortfunc, Jpximage, Jpximage, Jpximage) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxip8_1pairinsert(JNIEnv *env, jclass cls, jobject a0, jobject a1, jobject a2, jobject a3)
{
	unavailable(env, PXERNOPTION, "pxip8_pairinsert");
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxip8_pairprod(Jpxabortfunc, Jpximage, Jpximage, Jpximage, int, int[]) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxip8_1pairprod(JNIEnv *env, jclass cls, jobject a0, jobject a1, jobject a2, jobject a3, jint a4, jintArray a5)
{
	unavailable(env, PXERNOPTION, "pxip8_pairprod");
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxip8_pairratio(Jpxabortfunc, Jpximage, Jpximage, Jpximage, int, int[]) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxip8_1pairratio(JNIEnv *env, jclass cls, jobject a0, jobject a1, jobject a2, jobject a3, jint a4, jintArray a5)
{
	unavailable(env, PXERNOPTION, "pxip8_pairratio");
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxip8_pairoverlay(Jpxabortfunc, Jpximage, Jpximage, Jpximage, int, int[]) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxip8_1pairoverlay(JNIEnv *env, jclass cls, jobject a0, jobject a1, jobject a2, jobject a3, jint a4, jintArray a5)
{
	unavailable(env, PXERNOPTION, "pxip8_pairoverlay");
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxipf_pairprod(Jpxabortfunc, Jpximage, Jpximage, Jpximage, int, double[]) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxipf_1pairprod(JNIEnv *env, jclass cls, jobject a0, jobject a1, jobject a2, jobject a3, jint a4, jdoubleArray a5)
{
	unavailable(env, PXERNOPTION, "pxipf_pairprod");
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxipf_pairratio(Jpxabortfunc, Jpximage, Jpximage, Jpximage, int, double[]) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxipf_1pairratio(JNIEnv *env, jclass cls, jobject a0, jobject a1, jobject a2, jobject a3, jint a4, jdoubleArray a5)
{
	unavailable(env, PXERNOPTION, "pxipf_pairratio");
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxipf_pairoverlay(Jpxabortfunc, Jpximage, Jpximage, Jpximage, int, double[]) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxipf_1pairoverlay(JNIEnv *env, jclass cls, jobject a0, jobject a1, jobject a2, jobject a3, jint a4, jdoubleArray a5)
{
	unavailable(env, PXERNOPTION, "pxipf_pairoverlay");
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxip8_pairblend(Jpxabortfunc, Jpximage, Jpximage, Jpximage, Jpximage, int) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxip8_1pairblend(JNIEnv *env, jclass cls, jobject a0, jobject a1, jobject a2, jobject a3, jobject a4, jint a5)
{
	unavailable(env, PXERNOPTION, "pxip8_pairblend");
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxip8_tripletandmaskor(Jpxabortfunc, Jpximage, Jpximage, Jpximage, Jpximage, int) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxip8_1tripletandmaskor(JNIEnv *env, jclass cls, jobject a0, jobject a1, jobject a2, jobject a3, jobject a4, jint a5)
{
	unavailable(env, PXERNOPTION, "pxip8_tripletandmaskor");
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxip8_tripletnormalize(Jpxabortfunc, Jpximage, Jpximage, Jpximage, Jpximage, int, int) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxip8_1tripletnormalize(JNIEnv *env, jclass cls, jobject a0, jobject a1, jobject a2, jobject a3, jobject a4, jint a5, jint a6)
{
	unavailable(env, PXERNOPTION, "pxip8_tripletnormalize");
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxip8_contrastmatch(Jpxabortfunc, Jpximage, Jpximage, Jpximage) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxip8_1contrastmatch(JNIEnv *env, jclass cls, jobject a0, jobject a1, jobject a2, jobject a3)
{
	unavailable(env, PXERNOPTION, "pxip8_contrastmatch");
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxip8_spatialquantize(Jpxabortfunc, Jpximage, Jpximage, int, int, int) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxip8_1spatialquantize(JNIEnv *env, jclass cls, jobject a0, jobject a1, jobject a2, jint a3, jint a4, jint a5)
{
	unavailable(env, PXERNOPTION, "pxip8_spatialquantize");
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxip8_normalizeintensity(Jpxabortfunc, Jpximage, Jpximage, int, int, int) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxip8_1normalizeintensity(JNIEnv *env, jclass cls, jobject a0, jobject a1, jobject a2, jint a3, jint a4, jint a5)
{
	unavailable(env, PXERNOPTION, "pxip8_normalizeintensity");
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxip8t_spatialquantize(int, Jpxabortfunc, Jpximage[], Jpximage[], int, int, int) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxip8t_1spatialquantize(JNIEnv *env, jclass cls, jint a0, jobject a1, jobjectArray a2, jobjectArray a3, jint a4, jint a5, jint a6)
{
	unavailable(env, PXERNOPTION, "pxip8t_spatialquantize");
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxip8_3x3ksrthin(Jpxabortfunc, Jpximage, Jpximage, int) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxip8_13x3ksrthin(JNIEnv *env, jclass cls, jobject a0, jobject a1, jobject a2, jint a3)
{
	unavailable(env, PXERNOPTION, "pxip8_3x3ksrthin");
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxip8_3x3life(Jpxabortfunc, Jpximage, Jpximage, int) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxip8_13x3life(JNIEnv *env, jclass cls, jobject a0, jobject a1, jobject a2, jint a3)
{
	unavailable(env, PXERNOPTION, "pxip8_3x3life");
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxip8_NxNdynthreshold(Jpxabortfunc, Jpximage, Jpximage, int, int, int, int) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxip8_1NxNdynthreshold(JNIEnv *env, jclass cls, jobject a0, jobject a1, jobject a2, jint a3, jint a4, jint a5, jint a6)
{
	unavailable(env, PXERNOPTION, "pxip8_NxNdynthreshold");
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxip8_NxNcontrastinvert(Jpxabortfunc, Jpximage, Jpximage, int) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxip8_1NxNcontrastinvert(JNIEnv *env, jclass cls, jobject a0, jobject a1, jobject a2, jint a3)
{
	unavailable(env, PXERNOPTION, "pxip8_NxNcontrastinvert");
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxip8_NxNconvolvef(Jpxabortfunc, Jpximage, Jpximage, int, float[], double, double, int) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxip8_1NxNconvolvef(JNIEnv *env, jclass cls, jobject a0, jobject a1, jobject a2, jint a3, jfloatArray a4, jdouble a5, jdouble a6, jint a7)
{
	unavailable(env, PXERNOPTION, "pxip8_NxNconvolvef");
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxip8_copyinterpolate(Jpxabortfunc, Jpximage, Jpximage, double, double, int) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxip8_1copyinterpolate(JNIEnv *env, jclass cls, jobject a0, jobject a1, jobject a2, jdouble a3, jdouble a4, jint a5)
{
	unavailable(env, PXERNOPTION, "pxip8_copyinterpolate");
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxip8_copyinterpbilinear(Jpxabortfunc, Jpximage, Jpximage, int, int) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxip8_1copyinterpbilinear(JNIEnv *env, jclass cls, jobject a0, jobject a1, jobject a2, jint a3, jint a4)
{
	unavailable(env, PXERNOPTION, "pxip8_copyinterpbilinear");
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxip8t_copyinterpbilinear(int, Jpxabortfunc, Jpximage[], Jpximage[], int, int) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxip8t_1copyinterpbilinear(JNIEnv *env, jclass cls, jint a0, jobject a1, jobjectArray a2, jobjectArray a3, jint a4, jint a5)
{
	unavailable(env, PXERNOPTION, "pxip8t_copyinterpbilinear");
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxip8_copyskewlr(Jpxabortfunc, Jpximage, Jpximage, int, int, int) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxip8_1copyskewlr(JNIEnv *env, jclass cls, jobject a0, jobject a1, jobject a2, jint a3, jint a4, jint a5)
{
	unavailable(env, PXERNOPTION, "pxip8_copyskewlr");
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxip8_copyskewud(Jpxabortfunc, Jpximage, Jpximage, int, int, int) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxip8_1copyskewud(JNIEnv *env, jclass cls, jobject a0, jobject a1, jobject a2, jint a3, jint a4, jint a5)
{
	unavailable(env, PXERNOPTION, "pxip8_copyskewud");
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxip8t_copyskewlr(int, Jpxabortfunc, Jpximage[], Jpximage[], int, int, int) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxip8t_1copyskewlr(JNIEnv *env, jclass cls, jint a0, jobject a1, jobjectArray a2, jobjectArray a3, jint a4, jint a5, jint a6)
{
	unavailable(env, PXERNOPTION, "pxip8t_copyskewlr");
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxip8t_copyskewud(int, Jpxabortfunc, Jpximage[], Jpximage[], int, int, int) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxip8t_1copyskewud(JNIEnv *env, jclass cls, jint a0, jobject a1, jobjectArray a2, jobjectArray a3, jint a4, jint a5, jint a6)
{
	unavailable(env, PXERNOPTION, "pxip8t_copyskewud");
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxip8_copyreplicate(Jpxabortfunc, Jpximage, Jpximage, int, int, int, int) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxip8_1copyreplicate(JNIEnv *env, jclass cls, jobject a0, jobject a1, jobject a2, jint a3, jint a4, jint a5, jint a6)
{
	unavailable(env, PXERNOPTION, "pxip8_copyreplicate");
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxip8t_copyreplicate(int, Jpxabortfunc, Jpximage[], Jpximage[], int, int, int, int) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxip8t_1copyreplicate(JNIEnv *env, jclass cls, jint a0, jobject a1, jobjectArray a2, jobjectArray a3, jint a4, jint a5, jint a6, jint a7)
{
	unavailable(env, PXERNOPTION, "pxip8t_copyreplicate");
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxip8_geotranrotate(Jpxabortfunc, Jpximage, Jpximage, double, double, double, Jpxy, int) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxip8_1geotranrotate(JNIEnv *env, jclass cls, jobject a0, jobject a1, jobject a2, jdouble a3, jdouble a4, jdouble a5, jobject a6, jint a7)
{
	unavailable(env, PXERNOPTION, "pxip8_geotranrotate");
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxip8_geotranrotate2(Jpxabortfunc, Jpximage, Jpximage, double, double, double, Jpxyd, double, double, int, int, int) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxip8_1geotranrotate2(JNIEnv *env, jclass cls, jobject a0, jobject a1, jobject a2, jdouble a3, jdouble a4, jdouble a5, jobject a6, jdouble a7, jdouble a8, jint a9, jint a10, jint a11)
{
	unavailable(env, PXERNOPTION, "pxip8_geotranrotate2");
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxip8_geotranwarp(Jpxabortfunc, Jpximage, Jpximage, int, Jpxy[], Jpxy[], int) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxip8_1geotranwarp(JNIEnv *env, jclass cls, jobject a0, jobject a1, jobject a2, jint a3, jobjectArray a4, jobjectArray a5, jint a6)
{
	unavailable(env, PXERNOPTION, "pxip8_geotranwarp");
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxip8_geotranwarp2(Jpxabortfunc, Jpximage, Jpximage, int, Jpxyd[], Jpxyd[], int, int, int) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxip8_1geotranwarp2(JNIEnv *env, jclass cls, jobject a0, jobject a1, jobject a2, jint a3, jobjectArray a4, jobjectArray a5, jint a6, jint a7, jint a8)
{
	unavailable(env, PXERNOPTION, "pxip8_geotranwarp2");
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxip8_geotranpincushion(Jpxabortfunc, Jpximage, Jpximage, int, double[], double, Jpxyd, int, double) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxip8_1geotranpincushion(JNIEnv *env, jclass cls, jobject a0, jobject a1, jobject a2, jint a3, jdoubleArray a4, jdouble a5, jobject a6, jint a7, jdouble a8)
{
	unavailable(env, PXERNOPTION, "pxip8_geotranpincushion");
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxip8t_geotranrotate(int, Jpxabortfunc, Jpximage[], Jpximage[], double, double, double, Jpxyd, double, double, int, int, int) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxip8t_1geotranrotate(JNIEnv *env, jclass cls, jint a0, jobject a1, jobjectArray a2, jobjectArray a3, jdouble a4, jdouble a5, jdouble a6, jobject a7, jdouble a8, jdouble a9, jint a10, jint a11, jint a12)
{
	unavailable(env, PXERNOPTION, "pxip8t_geotranrotate");
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxip8_fftsizes(Jpximage, Jpxy, int[]) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxip8_1fftsizes(JNIEnv *env, jclass cls, jobject a0, jobject a1, jintArray a2)
{
	unavailable(env, PXERNOPTION, "pxip8_fftsizes");
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxip8_fft(Jpxabortfunc, Jpximage, Jpximage) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxip8_1fft(JNIEnv *env, jclass cls, jobject a0, jobject a1, jobject a2)
{
	unavailable(env, PXERNOPTION, "pxip8_fft");
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxip8_ffti(Jpxabortfunc, Jpximage, Jpximage, int) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxip8_1ffti(JNIEnv *env, jclass cls, jobject a0, jobject a1, jobject a2, jint a3)
{
	unavailable(env, PXERNOPTION, "pxip8_ffti");
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxip8_fftlogmag(Jpxabortfunc, Jpximage, Jpximage) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxip8_1fftlogmag(JNIEnv *env, jclass cls, jobject a0, jobject a1, jobject a2)
{
	unavailable(env, PXERNOPTION, "pxip8_fftlogmag");
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxip8_fftlmagscale(Jpxabortfunc, Jpximage, Jpximage) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxip8_1fftlmagscale(JNIEnv *env, jclass cls, jobject a0, jobject a1, jobject a2)
{
	unavailable(env, PXERNOPTION, "pxip8_fftlmagscale");
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxip8_fftfilterz(Jpxabortfunc, Jpximage, Jpximage, int, double) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxip8_1fftfilterz(JNIEnv *env, jclass cls, jobject a0, jobject a1, jobject a2, jint a3, jdouble a4)
{
	unavailable(env, PXERNOPTION, "pxip8_fftfilterz");
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxip8_timefreqanalysis(Jpxabortfunc, Jpximage3, Jpximage, int) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxip8_1timefreqanalysis(JNIEnv *env, jclass cls, jobject a0, jobject a1, jobject a2, jint a3)
{
	unavailable(env, PXERNOPTION, "pxip8_timefreqanalysis");
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxip8_fftcimage(Jpximage, Jpximage, Jpxy) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxip8_1fftcimage(JNIEnv *env, jclass cls, jobject a0, jobject a1, jobject a2)
{
	unavailable(env, PXERNOPTION, "pxip8_fftcimage");
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxip8_seqtile(Jpxabortfunc, Jpximage3, Jpximage, int, Jpxy, Jpxy, int[], int[], double, int, int) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxip8_1seqtile(JNIEnv *env, jclass cls, jobject a0, jobject a1, jobject a2, jint a3, jobject a4, jobject a5, jintArray a6, jintArray a7, jdouble a8, jint a9, jint a10)
{
	unavailable(env, PXERNOPTION, "pxip8_seqtile");
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxip8_seqtilecoord(Jpxabortfunc, Jpximage3, Jpximage, Jpxy, Jpxy, double, int, int, int, Jpxywindow) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxip8_1seqtilecoord(JNIEnv *env, jclass cls, jobject a0, jobject a1, jobject a2, jobject a3, jobject a4, jdouble a5, jint a6, jint a7, jint a8, jobject a9)
{
	unavailable(env, PXERNOPTION, "pxip8_seqtilecoord");
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxip8_histfit(Jpxabortfunc, Jpximage, Jpximage, JpxiplPxip8histab, int) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxip8_1histfit(JNIEnv *env, jclass cls, jobject a0, jobject a1, jobject a2, jobject a3, jint a4)
{
	unavailable(env, PXERNOPTION, "pxip8_histfit");
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxip8_histab(Jpxabortfunc, Jpximage, JpxiplPxip8histab) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxip8_1histab(JNIEnv *env, jclass cls, jobject a0, jobject a1, jobject a2)
{
	unavailable(env, PXERNOPTION, "pxip8_histab");
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxip8_histab2(Jpxabortfunc, Jpximage, int[], int) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxip8_1histab2(JNIEnv *env, jclass cls, jobject a0, jobject a1, jintArray a2, jint a3)
{
	unavailable(env, PXERNOPTION, "pxip8_histab2");
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxip8_histab3(Jpxabortfunc, Jpximage, int[], int, int) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxip8_1histab3(JNIEnv *env, jclass cls, jobject a0, jobject a1, jintArray a2, jint a3, jint a4)
{
	unavailable(env, PXERNOPTION, "pxip8_histab3");
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxip8_histabpair(Jpxabortfunc, Jpximage, Jpximage, int[], int, int) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxip8_1histabpair(JNIEnv *env, jclass cls, jobject a0, jobject a1, jobject a2, jintArray a3, jint a4, jint a5)
{
	unavailable(env, PXERNOPTION, "pxip8_histabpair");
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxip8t_histab3(int, Jpxabortfunc, Jpximage[], int[], int, int) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxip8t_1histab3(JNIEnv *env, jclass cls, jint a0, jobject a1, jobjectArray a2, jintArray a3, jint a4, jint a5)
{
	unavailable(env, PXERNOPTION, "pxip8t_histab3");
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxip8t_histabpair(int, Jpxabortfunc, Jpximage[], Jpximage[], int[], int, int) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxip8t_1histabpair(JNIEnv *env, jclass cls, jint a0, jobject a1, jobjectArray a2, jobjectArray a3, jintArray a4, jint a5, jint a6)
{
	unavailable(env, PXERNOPTION, "pxip8t_histabpair");
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxip8_drawarrow(Jpxabortfunc, Jpximage, Jpxy, double, double, double, int, double, double, int, double, double, int, int, int, int[], Jpximage, int[]) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxip8_1drawarrow(JNIEnv *env, jclass cls, jobject a0, jobject a1, jobject a2, jdouble a3, jdouble a4, jdouble a5, jint a6, jdouble a7, jdouble a8, jint a9, jdouble a10, jdouble a11, jint a12, jint a13, jint a14, jintArray a15, jobject a16, jintArray a17)
{
	unavailable(env, PXERNOPTION, "pxip8_drawarrow");
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxip8_drawellipse(Jpxabortfunc, Jpximage, Jpxy, int, int, double, int, int, int, int[], Jpximage, int[]) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxip8_1drawellipse(JNIEnv *env, jclass cls, jobject a0, jobject a1, jobject a2, jint a3, jint a4, jdouble a5, jint a6, jint a7, jint a8, jintArray a9, jobject a10, jintArray a11)
{
	unavailable(env, PXERNOPTION, "pxip8_drawellipse");
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxip8_drawellipsesect(Jpxabortfunc, Jpximage, Jpxy, int, int, double, double, double, int, int, int, int[], Jpximage, int[]) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxip8_1drawellipsesect(JNIEnv *env, jclass cls, jobject a0, jobject a1, jobject a2, jint a3, jint a4, jdouble a5, jdouble a6, jdouble a7, jint a8, jint a9, jint a10, jintArray a11, jobject a12, jintArray a13)
{
	unavailable(env, PXERNOPTION, "pxip8_drawellipsesect");
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxip8_drawline(Jpxabortfunc, Jpximage, Jpxy, Jpxy, int, int, int, int[], Jpximage, int[]) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxip8_1drawline(JNIEnv *env, jclass cls, jobject a0, jobject a1, jobject a2, jobject a3, jint a4, jint a5, jint a6, jintArray a7, jobject a8, jintArray a9)
{
	unavailable(env, PXERNOPTION, "pxip8_drawline");
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxip8_drawbox(Jpxabortfunc, Jpximage, Jpxywindow, int, int, int, int[], Jpximage, int[]) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxip8_1drawbox(JNIEnv *env, jclass cls, jobject a0, jobject a1, jobject a2, jint a3, jint a4, jint a5, jintArray a6, jobject a7, jintArray a8)
{
	unavailable(env, PXERNOPTION, "pxip8_drawbox");
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxip8_drawbezier(Jpxabortfunc, Jpximage, int, Jpxy[], int, int, int, int[], Jpximage, int[]) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxip8_1drawbezier(JNIEnv *env, jclass cls, jobject a0, jobject a1, jint a2, jobjectArray a3, jint a4, jint a5, jint a6, jintArray a7, jobject a8, jintArray a9)
{
	unavailable(env, PXERNOPTION, "pxip8_drawbezier");
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxip8_drawpincushionbox(Jpxabortfunc, Jpximage, Jpxywindow, Jpxy, double, int, int, int, int, int[], Jpximage, int[]) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxip8_1drawpincushionbox(JNIEnv *env, jclass cls, jobject a0, jobject a1, jobject a2, jobject a3, jdouble a4, jint a5, jint a6, jint a7, jint a8, jintArray a9, jobject a10, jintArray a11)
{
	unavailable(env, PXERNOPTION, "pxip8_drawpincushionbox");
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxip8_morperode(Jpxabortfunc, Jpximage, Jpximage, byte[], int, int, int, int[]) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxip8_1morperode(JNIEnv *env, jclass cls, jobject a0, jobject a1, jobject a2, jbyteArray a3, jint a4, jint a5, jint a6, jintArray a7)
{
	unavailable(env, PXERNOPTION, "pxip8_morperode");
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxip8_morpdilate(Jpxabortfunc, Jpximage, Jpximage, byte[], int, int, int, int[]) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxip8_1morpdilate(JNIEnv *env, jclass cls, jobject a0, jobject a1, jobject a2, jbyteArray a3, jint a4, jint a5, jint a6, jintArray a7)
{
	unavailable(env, PXERNOPTION, "pxip8_morpdilate");
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxip8_morpopen(Jpxabortfunc, Jpximage, Jpximage, byte[], int, int, int, int[]) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxip8_1morpopen(JNIEnv *env, jclass cls, jobject a0, jobject a1, jobject a2, jbyteArray a3, jint a4, jint a5, jint a6, jintArray a7)
{
	unavailable(env, PXERNOPTION, "pxip8_morpopen");
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxip8_morpclose(Jpxabortfunc, Jpximage, Jpximage, byte[], int, int, int, int[]) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxip8_1morpclose(JNIEnv *env, jclass cls, jobject a0, jobject a1, jobject a2, jbyteArray a3, jint a4, jint a5, jint a6, jintArray a7)
{
	unavailable(env, PXERNOPTION, "pxip8_morpclose");
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxip8_morphitmiss(Jpxabortfunc, Jpximage, Jpximage, byte[], int, int, int, int[]) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxip8_1morphitmiss(JNIEnv *env, jclass cls, jobject a0, jobject a1, jobject a2, jbyteArray a3, jint a4, jint a5, jint a6, jintArray a7)
{
	unavailable(env, PXERNOPTION, "pxip8_morphitmiss");
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxip8_binmaxisthin(Jpxabortfunc, Jpximage, Jpximage, byte[], int, int, int, int[]) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxip8_1binmaxisthin(JNIEnv *env, jclass cls, jobject a0, jobject a1, jobject a2, jbyteArray a3, jint a4, jint a5, jint a6, jintArray a7)
{
	unavailable(env, PXERNOPTION, "pxip8_binmaxisthin");
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxip8_morperode3x3(Jpxabortfunc, Jpximage, Jpximage, int) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxip8_1morperode3x3(JNIEnv *env, jclass cls, jobject a0, jobject a1, jobject a2, jint a3)
{
	unavailable(env, PXERNOPTION, "pxip8_morperode3x3");
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxip8_morpdilate3x3(Jpxabortfunc, Jpximage, Jpximage, int) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxip8_1morpdilate3x3(JNIEnv *env, jclass cls, jobject a0, jobject a1, jobject a2, jint a3)
{
	unavailable(env, PXERNOPTION, "pxip8_morpdilate3x3");
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxip8_normalizemeanline(Jpxabortfunc, Jpximage, Jpximage, int, int, int) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxip8_1normalizemeanline(JNIEnv *env, jclass cls, jobject a0, jobject a1, jobject a2, jint a3, jint a4, jint a5)
{
	unavailable(env, PXERNOPTION, "pxip8_normalizemeanline");
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxip8_normalizemeancolumn(Jpxabortfunc, Jpximage, Jpximage, int, int, int) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxip8_1normalizemeancolumn(JNIEnv *env, jclass cls, jobject a0, jobject a1, jobject a2, jint a3, jint a4, jint a5)
{
	unavailable(env, PXERNOPTION, "pxip8_normalizemeancolumn");
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxip8_masscenterbin(Jpxabortfunc, Jpximage, int[], int[], int[]) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxip8_1masscenterbin(JNIEnv *env, jclass cls, jobject a0, jobject a1, jintArray a2, jintArray a3, jintArray a4)
{
	unavailable(env, PXERNOPTION, "pxip8_masscenterbin");
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxip8_masscenter(Jpxabortfunc, Jpximage, double[], double[], double[]) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxip8_1masscenter(JNIEnv *env, jclass cls, jobject a0, jobject a1, jdoubleArray a2, jdoubleArray a3, jdoubleArray a4)
{
	unavailable(env, PXERNOPTION, "pxip8_masscenter");
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxip8_masscenterpow(Jpxabortfunc, Jpximage, double[], double[], double[], double, int) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxip8_1masscenterpow(JNIEnv *env, jclass cls, jobject a0, jobject a1, jdoubleArray a2, jdoubleArray a3, jdoubleArray a4, jdouble a5, jint a6)
{
	unavailable(env, PXERNOPTION, "pxip8_masscenterpow");
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxip8t_masscenter(int, Jpxabortfunc, Jpximage[], double[], double[], double[]) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxip8t_1masscenter(JNIEnv *env, jclass cls, jint a0, jobject a1, jobjectArray a2, jdoubleArray a3, jdoubleArray a4, jdoubleArray a5)
{
	unavailable(env, PXERNOPTION, "pxip8t_masscenter");
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxip8t_masscenterbin(int, Jpxabortfunc, Jpximage[], int[], int[], int[]) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxip8t_1masscenterbin(JNIEnv *env, jclass cls, jint a0, jobject a1, jobjectArray a2, jintArray a3, jintArray a4, jintArray a5)
{
	unavailable(env, PXERNOPTION, "pxip8t_masscenterbin");
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxip8t_masscenterpow(int, Jpxabortfunc, Jpximage[], double[], double[], double[], double, int) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxip8t_1masscenterpow(JNIEnv *env, jclass cls, jint a0, jobject a1, jobjectArray a2, jdoubleArray a3, jdoubleArray a4, jdoubleArray a5, jdouble a6, jint a7)
{
	unavailable(env, PXERNOPTION, "pxip8t_masscenterpow");
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxirp8_masscenterbin(Jpxabortfunc, Jpximregion, int[], int[], int[], int) */
JNIEXPORT jint JNICALL Java_Jpxipl_pxirp8_1masscenterbin(JNIEnv *env, jclass cls, jobject a0, jobject a1, jintArray a2, jintArray a3, jintArray a4, jint a5)
{
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxirp8_masscenter(Jpxabortfunc, Jpximregion, double[], double[], double[]) */
JNIEXPORT jint JNICALL Java_Jpxipl_pxirp8_1masscenter(JNIEnv *env, jclass cls, jobject a0, jobject a1, jdoubleArray a2, jdoubleArray a3, jdoubleArray a4)
{
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxirp8_masscenterpow(Jpxabortfunc, Jpximregion, double[], double[], double[], double, int) */
JNIEXPORT jint JNICALL Java_Jpxipl_pxirp8_1masscenterpow(JNIEnv *env, jclass cls, jobject a0, jobject a1, jdoubleArray a2, jdoubleArray a3, jdoubleArray a4, jdouble a5, jint a6)
{
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxip8_moments(Jpxabortfunc, Jpximage, int, Jpxip8moments) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxip8_1moments(JNIEnv *env, jclass cls, jobject a0, jobject a1, jint a2, jobject a3)
{
	unavailable(env, PXERNOPTION, "pxip8_moments");
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxip8_momentsf(Jpxabortfunc, Jpximage, int, int, int, long, long, Jpxip8moments) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxip8_1momentsf(JNIEnv *env, jclass cls, jobject a0, jobject a1, jint a2, jint a3, jint a4, jlong a5, jlong a6, jobject a7)
{
	unavailable(env, PXERNOPTION, "pxip8_momentsf");
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxip8_momentspowf(Jpxabortfunc, Jpximage, int, int, int, long, long, Jpxip8moments, int) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxip8_1momentspowf(JNIEnv *env, jclass cls, jobject a0, jobject a1, jint a2, jint a3, jint a4, jlong a5, jlong a6, jobject a7, jint a8)
{
	unavailable(env, PXERNOPTION, "pxip8_momentspowf");
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxip8t_moments(int, Jpxabortfunc, Jpximage[], int, Jpxip8moments) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxip8t_1moments(JNIEnv *env, jclass cls, jint a0, jobject a1, jobjectArray a2, jint a3, jobject a4)
{
	unavailable(env, PXERNOPTION, "pxip8t_moments");
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxip8t_momentsf(int, Jpxabortfunc, Jpximage[], int, int, int, long, long, Jpxip8moments) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxip8t_1momentsf(JNIEnv *env, jclass cls, jint a0, jobject a1, jobjectArray a2, jint a3, jint a4, jint a5, jlong a6, jlong a7, jobject a8)
{
	unavailable(env, PXERNOPTION, "pxip8t_momentsf");
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxip8t_momentspowf(int, Jpxabortfunc, Jpximage[], int, int, int, long, long, Jpxip8moments, int) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxip8t_1momentspowf(JNIEnv *env, jclass cls, jint a0, jobject a1, jobjectArray a2, jint a3, jint a4, jint a5, jlong a6, jlong a7, jobject a8, jint a9)
{
	unavailable(env, PXERNOPTION, "pxip8t_momentspowf");
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxirp8_moments(Jpxabortfunc, Jpximregion, int, Jpxip8moments) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxirp8_1moments(JNIEnv *env, jclass cls, jobject a0, jobject a1, jint a2, jobject a3)
{
	unavailable(env, PXERNOPTION, "pxirp8_moments");
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxirp8_momentsf(Jpxabortfunc, Jpximregion, int, int, int, long, long, Jpxip8moments) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxirp8_1momentsf(JNIEnv *env, jclass cls, jobject a0, jobject a1, jint a2, jint a3, jint a4, jlong a5, jlong a6, jobject a7)
{
	unavailable(env, PXERNOPTION, "pxirp8_momentsf");
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxirp8_momentspowf(Jpxabortfunc, Jpximregion, int, int, int, long, long, Jpxip8moments, int) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxirp8_1momentspowf(JNIEnv *env, jclass cls, jobject a0, jobject a1, jint a2, jint a3, jint a4, jlong a5, jlong a6, jobject a7, jint a8)
{
	unavailable(env, PXERNOPTION, "pxirp8_momentspowf");
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxip8_smptevitcdecode(Jpxabortfunc, Jpximage, int, int, Jpxip8smptevitc) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxip8_1smptevitcdecode(JNIEnv *env, jclass cls, jobject a0, jobject a1, jint a2, jint a3, jobject a4)
{
	unavailable(env, PXERNOPTION, "pxip8_smptevitcdecode");
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxip8_copyinterpnearest(Jpxabortfunc, Jpximage, Jpximage, int, int) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxip8_1copyinterpnearest(JNIEnv *env, jclass cls, jobject a0, jobject a1, jobject a2, jint a3, jint a4)
{
	unavailable(env, PXERNOPTION, "pxip8_copyinterpnearest");
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxip8t_copyinterpnearest(int, Jpxabortfunc, Jpximage[], Jpximage[], int, int) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxip8t_1copyinterpnearest(JNIEnv *env, jclass cls, jint a0, jobject a1, jobjectArray a2, jobjectArray a3, jint a4, jint a5)
{
	unavailable(env, PXERNOPTION, "pxip8t_copyinterpnearest");
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxip8_normalizebackground(Jpxabortfunc, Jpximage, Jpximage, Jpximage, int) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxip8_1normalizebackground(JNIEnv *env, jclass cls, jobject a0, jobject a1, jobject a2, jobject a3, jint a4)
{
	unavailable(env, PXERNOPTION, "pxip8_normalizebackground");
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxip8_normalizespecklemask2(Jpxabortfunc, Jpximage, Jpximage, Jpximage, int, int) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxip8_1normalizespecklemask2(JNIEnv *env, jclass cls, jobject a0, jobject a1, jobject a2, jobject a3, jint a4, jint a5)
{
	unavailable(env, PXERNOPTION, "pxip8_normalizespecklemask2");
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxip8_signature(Jpxabortfunc, Jpximage, short[]) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxip8_1signature(JNIEnv *env, jclass cls, jobject a0, jobject a1, jshortArray a2)
{
	unavailable(env, PXERNOPTION, "pxip8_signature");
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxip8_signature2(Jpxabortfunc, Jpximage, int, byte[]) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxip8_1signature2(JNIEnv *env, jclass cls, jobject a0, jobject a1, jint a2, jbyteArray a3)
{
	unavailable(env, PXERNOPTION, "pxip8_signature2");
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxirp8_copy(Jpxabortfunc, Jpximregion, Jpximregion) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxirp8_1copy(JNIEnv *env, jclass cls, jobject a0, jobject a1, jobject a2)
{
	unavailable(env, PXERNOPTION, "pxirp8_copy");
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxip8_pixthresholdcnt(Jpxabortfunc, Jpximage, int, int, int[]) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxip8_1pixthresholdcnt(JNIEnv *env, jclass cls, jobject a0, jobject a1, jint a2, jint a3, jintArray a4)
{
	unavailable(env, PXERNOPTION, "pxip8_pixthresholdcnt");
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxirp8_paintregion(Jpxabortfunc, Jpximregion, int, int[], int, int[], int[], int) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxirp8_1paintregion(JNIEnv *env, jclass cls, jobject a0, jobject a1, jint a2, jintArray a3, jint a4, jintArray a5, jintArray a6, jint a7)
{
	unavailable(env, PXERNOPTION, "pxirp8_paintregion");
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxirp8_drawboundary(Jpxabortfunc, Jpximregion, int, int, int, int, int[], Jpximage, int[]) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxirp8_1drawboundary(JNIEnv *env, jclass cls, jobject a0, jobject a1, jint a2, jint a3, jint a4, jint a5, jintArray a6, jobject a7, jintArray a8)
{
	unavailable(env, PXERNOPTION, "pxirp8_drawboundary");
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxip8_averagebufs(Jpxabortfunc, Jpximage3, Jpximage) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxip8_1averagebufs(JNIEnv *env, jclass cls, jobject a0, jobject a1, jobject a2)
{
	unavailable(env, PXERNOPTION, "pxip8_averagebufs");
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxip8_integratebufs(Jpxabortfunc, Jpximage3, Jpximage, int, int) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxip8_1integratebufs(JNIEnv *env, jclass cls, jobject a0, jobject a1, jobject a2, jint a3, jint a4)
{
	unavailable(env, PXERNOPTION, "pxip8_integratebufs");
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxip8_pixelstatsbufs(Jpxabortfunc, Jpximage3, Jpximage, int, double, int) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxip8_1pixelstatsbufs(JNIEnv *env, jclass cls, jobject a0, jobject a1, jobject a2, jint a3, jdouble a4, jint a5)
{
	unavailable(env, PXERNOPTION, "pxip8_pixelstatsbufs");
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxip8_recursiveaverage2(Jpxabortfunc, Jpximage, Jpximage, Jpximage, int, int, int, int) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxip8_1recursiveaverage2(JNIEnv *env, jclass cls, jobject a0, jobject a1, jobject a2, jobject a3, jint a4, jint a5, jint a6, jint a7)
{
	unavailable(env, PXERNOPTION, "pxip8_recursiveaverage2");
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxip8_fifoaverage(Jpxabortfunc, Jpximage, Jpximage, Jpximage, Jpximage, int, int) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxip8_1fifoaverage(JNIEnv *env, jclass cls, jobject a0, jobject a1, jobject a2, jobject a3, jobject a4, jint a5, jint a6)
{
	unavailable(env, PXERNOPTION, "pxip8_fifoaverage");
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxip8_multispectralaverage(Jpxabortfunc, Jpximage, Jpximage, Jpximage, Jpximage, int[], int[], int[], int) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxip8_1multispectralaverage(JNIEnv *env, jclass cls, jobject a0, jobject a1, jobject a2, jobject a3, jobject a4, jintArray a5, jintArray a6, jintArray a7, jint a8)
{
	unavailable(env, PXERNOPTION, "pxip8_multispectralaverage");
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxirp8_pixand(Jpxabortfunc, Jpximregion, Jpximregion, int) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxirp8_1pixand(JNIEnv *env, jclass cls, jobject a0, jobject a1, jobject a2, jint a3)
{
	unavailable(env, PXERNOPTION, "pxirp8_pixand");
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxirp8_pixor(Jpxabortfunc, Jpximregion, Jpximregion, int) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxirp8_1pixor(JNIEnv *env, jclass cls, jobject a0, jobject a1, jobject a2, jint a3)
{
	unavailable(env, PXERNOPTION, "pxirp8_pixor");
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxirp8_pixxor(Jpxabortfunc, Jpximregion, Jpximregion, int) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxirp8_1pixxor(JNIEnv *env, jclass cls, jobject a0, jobject a1, jobject a2, jint a3)
{
	unavailable(env, PXERNOPTION, "pxirp8_pixxor");
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxirp8_pixneg(Jpxabortfunc, Jpximregion, Jpximregion) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxirp8_1pixneg(JNIEnv *env, jclass cls, jobject a0, jobject a1, jobject a2)
{
	unavailable(env, PXERNOPTION, "pxirp8_pixneg");
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxirp8_pixadd(Jpxabortfunc, Jpximregion, Jpximregion, int, int) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxirp8_1pixadd(JNIEnv *env, jclass cls, jobject a0, jobject a1, jobject a2, jint a3, jint a4)
{
	unavailable(env, PXERNOPTION, "pxirp8_pixadd");
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxirp8_pixscale(Jpxabortfunc, Jpximregion, Jpximregion, int, int) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxirp8_1pixscale(JNIEnv *env, jclass cls, jobject a0, jobject a1, jobject a2, jint a3, jint a4)
{
	unavailable(env, PXERNOPTION, "pxirp8_pixscale");
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxirp8_pixthreshold(Jpxabortfunc, Jpximregion, Jpximregion, int, int, int) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxirp8_1pixthreshold(JNIEnv *env, jclass cls, jobject a0, jobject a1, jobject a2, jint a3, jint a4, jint a5)
{
	unavailable(env, PXERNOPTION, "pxirp8_pixthreshold");
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxirp8_pixthreshold2(Jpxabortfunc, Jpximregion, Jpximregion, int, int, int, int) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxirp8_1pixthreshold2(JNIEnv *env, jclass cls, jobject a0, jobject a1, jobject a2, jint a3, jint a4, jint a5, jint a6)
{
	unavailable(env, PXERNOPTION, "pxirp8_pixthreshold2");
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxirp8_pixcontrast(Jpxabortfunc, Jpximregion, Jpximregion, int, int) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxirp8_1pixcontrast(JNIEnv *env, jclass cls, jobject a0, jobject a1, jobject a2, jint a3, jint a4)
{
	unavailable(env, PXERNOPTION, "pxirp8_pixcontrast");
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxirpf_pixcontrast(Jpxabortfunc, Jpximregion, Jpximregion, double, double) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxirpf_1pixcontrast(JNIEnv *env, jclass cls, jobject a0, jobject a1, jobject a2, jdouble a3, jdouble a4)
{
	unavailable(env, PXERNOPTION, "pxirpf_pixcontrast");
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxirp8_pixcontrastpivot(Jpxabortfunc, Jpximregion, Jpximregion, int, double) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxirp8_1pixcontrastpivot(JNIEnv *env, jclass cls, jobject a0, jobject a1, jobject a2, jint a3, jdouble a4)
{
	unavailable(env, PXERNOPTION, "pxirp8_pixcontrastpivot");
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxirp8_pixcontrastperc(Jpxabortfunc, Jpximregion, Jpximregion, int, int, int[], int[]) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxirp8_1pixcontrastperc(JNIEnv *env, jclass cls, jobject a0, jobject a1, jobject a2, jint a3, jint a4, jintArray a5, jintArray a6)
{
	unavailable(env, PXERNOPTION, "pxirp8_pixcontrastperc");
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxirp8_pixshl(Jpxabortfunc, Jpximregion, Jpximregion, int) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxirp8_1pixshl(JNIEnv *env, jclass cls, jobject a0, jobject a1, jobject a2, jint a3)
{
	unavailable(env, PXERNOPTION, "pxirp8_pixshl");
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxirp8_pixshr(Jpxabortfunc, Jpximregion, Jpximregion, int) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxirp8_1pixshr(JNIEnv *env, jclass cls, jobject a0, jobject a1, jobject a2, jint a3)
{
	unavailable(env, PXERNOPTION, "pxirp8_pixshr");
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxirp8_pixrotl(Jpxabortfunc, Jpximregion, Jpximregion, int) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxirp8_1pixrotl(JNIEnv *env, jclass cls, jobject a0, jobject a1, jobject a2, jint a3)
{
	unavailable(env, PXERNOPTION, "pxirp8_pixrotl");
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxirp8_pixgraycode(Jpxabortfunc, Jpximregion, Jpximregion, int) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxirp8_1pixgraycode(JNIEnv *env, jclass cls, jobject a0, jobject a1, jobject a2, jint a3)
{
	unavailable(env, PXERNOPTION, "pxirp8_pixgraycode");
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxirp8_pixbiasedsign(Jpxabortfunc, Jpximregion, Jpximregion, int) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxirp8_1pixbiasedsign(JNIEnv *env, jclass cls, jobject a0, jobject a1, jobject a2, jint a3)
{
	unavailable(env, PXERNOPTION, "pxirp8_pixbiasedsign");
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxirp8_pixreverse(Jpxabortfunc, Jpximregion, Jpximregion, int) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxirp8_1pixreverse(JNIEnv *env, jclass cls, jobject a0, jobject a1, jobject a2, jint a3)
{
	unavailable(env, PXERNOPTION, "pxirp8_pixreverse");
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxirp8_pixrotr(Jpxabortfunc, Jpximregion, Jpximregion, int) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxirp8_1pixrotr(JNIEnv *env, jclass cls, jobject a0, jobject a1, jobject a2, jint a3)
{
	unavailable(env, PXERNOPTION, "pxirp8_pixrotr");
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxirp8_pixgamma(Jpxabortfunc, Jpximregion, Jpximregion, double) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxirp8_1pixgamma(JNIEnv *env, jclass cls, jobject a0, jobject a1, jobject a2, jdouble a3)
{
	unavailable(env, PXERNOPTION, "pxirp8_pixgamma");
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxirpf_pixadd(Jpxabortfunc, Jpximregion, Jpximregion, double, int) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxirpf_1pixadd(JNIEnv *env, jclass cls, jobject a0, jobject a1, jobject a2, jdouble a3, jint a4)
{
	unavailable(env, PXERNOPTION, "pxirpf_pixadd");
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxirpf_pixscale(Jpxabortfunc, Jpximregion, Jpximregion, double, int) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxirpf_1pixscale(JNIEnv *env, jclass cls, jobject a0, jobject a1, jobject a2, jdouble a3, jint a4)
{
	unavailable(env, PXERNOPTION, "pxirpf_pixscale");
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxirp8_pixiemin(Jpxabortfunc, Jpximregion, Jpximregion) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxirp8_1pixiemin(JNIEnv *env, jclass cls, jobject a0, jobject a1, jobject a2)
{
	unavailable(env, PXERNOPTION, "pxirp8_pixiemin");
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxirp8_pixiemax(Jpxabortfunc, Jpximregion, Jpximregion) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxirp8_1pixiemax(JNIEnv *env, jclass cls, jobject a0, jobject a1, jobject a2)
{
	unavailable(env, PXERNOPTION, "pxirp8_pixiemax");
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxirp8_pixieave(Jpxabortfunc, Jpximregion, Jpximregion) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxirp8_1pixieave(JNIEnv *env, jclass cls, jobject a0, jobject a1, jobject a2)
{
	unavailable(env, PXERNOPTION, "pxirp8_pixieave");
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxirp8_pixiecopy(Jpxabortfunc, Jpximregion, Jpximregion, int, int) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxirp8_1pixiecopy(JNIEnv *env, jclass cls, jobject a0, jobject a1, jobject a2, jint a3, jint a4)
{
	unavailable(env, PXERNOPTION, "pxirp8_pixiecopy");
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxirp8_pixset(Jpxabortfunc, Jpximregion, int) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxirp8_1pixset(JNIEnv *env, jclass cls, jobject a0, jobject a1, jint a2)
{
	unavailable(env, PXERNOPTION, "pxirp8_pixset");
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxirp8_pixset3(Jpxabortfunc, Jpximregion, int[]) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxirp8_1pixset3(JNIEnv *env, jclass cls, jobject a0, jobject a1, jintArray a2)
{
	unavailable(env, PXERNOPTION, "pxirp8_pixset3");
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxirpf_pixset3(Jpxabortfunc, Jpximregion, double[]) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxirpf_1pixset3(JNIEnv *env, jclass cls, jobject a0, jobject a1, jdoubleArray a2)
{
	unavailable(env, PXERNOPTION, "pxirpf_pixset3");
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxirp8_pixthresholdcnt(Jpxabortfunc, Jpximregion, int, int, int[]) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxirp8_1pixthresholdcnt(JNIEnv *env, jclass cls, jobject a0, jobject a1, jint a2, jint a3, jintArray a4)
{
	unavailable(env, PXERNOPTION, "pxirp8_pixthresholdcnt");
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxip8_correlateprof(Jpxabortfunc, Jpximage, Jpximage, Jpximage, int, int, int) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxip8_1correlateprof(JNIEnv *env, jclass cls, jobject a0, jobject a1, jobject a2, jobject a3, jint a4, jint a5, jint a6)
{
	unavailable(env, PXERNOPTION, "pxip8_correlateprof");
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxip8_correlatefind(Jpxabortfunc, Jpximage, Jpximage, int, int, int, int, Jpxip8corr[]) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxip8_1correlatefind(JNIEnv *env, jclass cls, jobject a0, jobject a1, jobject a2, jint a3, jint a4, jint a5, jint a6, jobjectArray a7)
{
	unavailable(env, PXERNOPTION, "pxip8_correlatefind");
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxip_calibxyhv(int, int, Jpxyd[], Jpxyd[], long[]) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxip_1calibxyhv(JNIEnv *env, jclass cls, jint a0, jint a1, jobjectArray a2, jobjectArray a3, jlongArray a4)
{
	unavailable(env, PXERNOPTION, "pxip_calibxyhv");
	return PXERNOPTION;
}

/* Jpxipl: public static native void pxip_calibxyhvdone(long[]) */
JNIEXPORT void JNICALL Java_Jpxipl_pxip_1calibxyhvdone(JNIEnv *env, jclass cls, jlongArray a0)
{
}

/* Jpxipl: public static native int pxip_calibzi(int, int, double[], double[], long[]) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxip_1calibzi(JNIEnv *env, jclass cls, jint a0, jint a1, jdoubleArray a2, jdoubleArray a3, jlongArray a4)
{
	unavailable(env, PXERNOPTION, "pxip_calibzi");
	return PXERNOPTION;
}

/* Jpxipl: public static native void pxip_calibzidone(long[]) */
JNIEXPORT void JNICALL Java_Jpxipl_pxip_1calibzidone(JNIEnv *env, jclass cls, jlongArray a0)
{
}

/* Jpxipl: public static native double pxip_calibzimap(long[], Jpxyd, double) */
JNIEXPORT jdouble JNICALL Java_Jpxipl_pxip_1calibzimap(JNIEnv *env, jclass cls, jlongArray a0, jobject a1, jdouble a2)
{
	return 0;
}

/* Jpxipl: public static native void pxip_calibxyhvmap(long[], Jpxyd, Jpxyd) */
JNIEXPORT void JNICALL Java_Jpxipl_pxip_1calibxyhvmap(JNIEnv *env, jclass cls, jlongArray a0, jobject a1, jobject a2)
{
}

/* Jpxipl: public static native void pxip_calibhvxymap(long[], Jpxyd, Jpxyd) */
JNIEXPORT void JNICALL Java_Jpxipl_pxip_1calibhvxymap(JNIEnv *env, jclass cls, jlongArray a0, jobject a1, jobject a2)
{
}

/* Jpxipl: public static native void pxip_xxmapxyhvnull(long[], Jpxyd, Jpxyd) */
JNIEXPORT void JNICALL Java_Jpxipl_pxip_1xxmapxyhvnull(JNIEnv *env, jclass cls, jlongArray a0, jobject a1, jobject a2)
{
}

/* Jpxipl: public static native double pxip_xxmapzinull(long[], Jpxyd, double) */
JNIEXPORT jdouble JNICALL Java_Jpxipl_pxip_1xxmapzinull(JNIEnv *env, jclass cls, jlongArray a0, jobject a1, jdouble a2)
{
	return 0;
}

/* Jpxipl: public static native int pximpxipmapi(Jpximage, Jpximage, int, long, int) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pximpxipmapi(JNIEnv *env, jclass cls, jobject a0, jobject a1, jint a2, jlong a3, jint a4)
{
	unavailable(env, PXERNOPTION, "pximpxipmapi");
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxip8_histstat(JpxiplPxip8histab, Jpxip8histstat, Jpxip8histperc) */
JNIEXPORT jint JNICALL Java_Jpxipl_pxip8_1histstat(JNIEnv *env, jclass cls, jobject a0, jobject a1, jobject a2)
{
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxip8_histstatf(JpxiplPxip8histab, int, long, Jpxip8histstat, Jpxip8histperc) */
JNIEXPORT jint JNICALL Java_Jpxipl_pxip8_1histstatf(JNIEnv *env, jclass cls, jobject a0, jint a1, jlong a2, jobject a3, jobject a4)
{
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxip8_histstat2(Jpximage, int[], int, Jpxip8histstat, Jpxip8histperc) */
JNIEXPORT jint JNICALL Java_Jpxipl_pxip8_1histstat2(JNIEnv *env, jclass cls, jobject a0, jintArray a1, jint a2, jobject a3, jobject a4)
{
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxip8_histstat2f(Jpximage, int[], int, int, long, Jpxip8histstat, Jpxip8histperc) */
JNIEXPORT jint JNICALL Java_Jpxipl_pxip8_1histstat2f(JNIEnv *env, jclass cls, jobject a0, jintArray a1, jint a2, jint a3, jlong a4, jobject a5, jobject a6)
{
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxip_fractedges(double[], int, int, int, int, int, double[], double[]) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxip_1fractedges(JNIEnv *env, jclass cls, jdoubleArray a0, jint a1, jint a2, jint a3, jint a4, jint a5, jdoubleArray a6, jdoubleArray a7)
{
	unavailable(env, PXERNOPTION, "pxip_fractedges");
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxip_fractlines(double[], int, int, double, double, double, int, int, int, double[], double[], double[]) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxip_1fractlines(JNIEnv *env, jclass cls, jdoubleArray a0, jint a1, jint a2, jdouble a3, jdouble a4, jdouble a5, jint a6, jint a7, jint a8, jdoubleArray a9, jdoubleArray a10, jdoubleArray a11)
{
	unavailable(env, PXERNOPTION, "pxip_fractlines");
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxip_fitconic(Jpxyd[], int, int, double[]) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxip_1fitconic(JNIEnv *env, jclass cls, jobjectArray a0, jint a1, jint a2, jdoubleArray a3)
{
	unavailable(env, PXERNOPTION, "pxip_fitconic");
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxip_fitellipse(Jpxyd[], int, int, Jpxyd[], double[]) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxip_1fitellipse(JNIEnv *env, jclass cls, jobjectArray a0, jint a1, jint a2, jobjectArray a3, jdoubleArray a4)
{
	unavailable(env, PXERNOPTION, "pxip_fitellipse");
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxip_fithyperbola(Jpxyd[], int, int, Jpxyd[], double[]) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxip_1fithyperbola(JNIEnv *env, jclass cls, jobjectArray a0, jint a1, jint a2, jobjectArray a3, jdoubleArray a4)
{
	unavailable(env, PXERNOPTION, "pxip_fithyperbola");
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxip8_bloblist(Jpxabortfunc, Jpximage, Jpxy, int, int, int, Jpxywindow, int, Jpxip8blob, int, Jpxip8blob[], int[]) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxip8_1bloblist(JNIEnv *env, jclass cls, jobject a0, jobject a1, jobject a2, jint a3, jint a4, jint a5, jobject a6, jint a7, jobject a8, jint a9, jobjectArray a10, jintArray a11)
{
	unavailable(env, PXERNOPTION, "pxip8_bloblist");
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxip8_bloblist2(Jpxabortfunc, Jpximage, Jpximage, Jpxy, int, int, int, Jpxywindow, int, int, int, long, long, Jpxip8blob2, int, Jpxip8blob2[], int[]) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxip8_1bloblist2(JNIEnv *env, jclass cls, jobject a0, jobject a1, jobject a2, jobject a3, jint a4, jint a5, jint a6, jobject a7, jint a8, jint a9, jint a10, jlong a11, jlong a12, jobject a13, jint a14, jobjectArray a15, jintArray a16)
{
	unavailable(env, PXERNOPTION, "pxip8_bloblist2");
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxip_particleflow(Jpxabortfunc, int, Jpxip8blob[][], int[], int, int[], int, int[], double, double, double, int, int, int, int, int) */
JNIEXPORT jint JNICALL Java_Jpxipl_pxip_1particleflow(JNIEnv *env, jclass cls, jobject a0, jint a1, jobjectArray a2, jintArray a3, jint a4, jintArray a5, jint a6, jintArray a7, jdouble a8, jdouble a9, jdouble a10, jint a11, jint a12, jint a13, jint a14, jint a15)
{
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxip_particleflow2(Jpxabortfunc, Jpxip8blob3[], Jpxip8blob3[], int, int, Jpxipparticleflow2, int) */
JNIEXPORT jint JNICALL Java_Jpxipl_pxip_1particleflow2(JNIEnv *env, jclass cls, jobject a0, jobjectArray a1, jobjectArray a2, jint a3, jint a4, jobject a5, jint a6)
{
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxip8_drawicon(Jpximage, Jpxy, byte[], Jpxy, Jpxy, int, int, int[], Jpximage, int[]) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxip8_1drawicon(JNIEnv *env, jclass cls, jobject a0, jobject a1, jbyteArray a2, jobject a3, jobject a4, jint a5, jint a6, jintArray a7, jobject a8, jintArray a9)
{
	unavailable(env, PXERNOPTION, "pxip8_drawicon");
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxip8_drawchars3(Jpxabortfunc, Jpximage, Jpxy, double, java.lang.String, int, int, int, int, int, int, int[], int[], Jpximage, int[]) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxip8_1drawchars3(JNIEnv *env, jclass cls, jobject a0, jobject a1, jobject a2, jdouble a3, jstring a4, jint a5, jint a6, jint a7, jint a8, jint a9, jint a10, jintArray a11, jintArray a12, jobject a13, jintArray a14)
{
	unavailable(env, PXERNOPTION, "pxip8_drawchars3");
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxip8_drawchars4(Jpxabortfunc, Jpximage, Jpxy, double, byte[], int, int, int, int, int, int, int[], int[], Jpximage, int[]) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxip8_1drawchars4(JNIEnv *env, jclass cls, jobject a0, jobject a1, jobject a2, jdouble a3, jbyteArray a4, jint a5, jint a6, jint a7, jint a8, jint a9, jint a10, jintArray a11, jintArray a12, jobject a13, jintArray a14)
{
	unavailable(env, PXERNOPTION, "pxip8_drawchars4");
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxip8_ckeygraphics(Jpxabortfunc, Jpximage, Jpximage, int[], int, int[]) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxip8_1ckeygraphics(JNIEnv *env, jclass cls, jobject a0, jobject a1, jobject a2, jintArray a3, jint a4, jintArray a5)
{
	unavailable(env, PXERNOPTION, "pxip8_ckeygraphics");
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxirp_regionshapef(Jpxabortfunc, Jpximregion, int, long, Jpxirpshape) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxirp_1regionshapef(JNIEnv *env, jclass cls, jobject a0, jobject a1, jint a2, jlong a3, jobject a4)
{
	unavailable(env, PXERNOPTION, "pxirp_regionshapef");
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxirp8_histab(Jpxabortfunc, Jpximregion, JpxiplPxip8histab) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxirp8_1histab(JNIEnv *env, jclass cls, jobject a0, jobject a1, jobject a2)
{
	unavailable(env, PXERNOPTION, "pxirp8_histab");
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxirp8_histab2(Jpxabortfunc, Jpximregion, int[], int) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxirp8_1histab2(JNIEnv *env, jclass cls, jobject a0, jobject a1, jintArray a2, jint a3)
{
	unavailable(env, PXERNOPTION, "pxirp8_histab2");
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxirp8_histab3(Jpxabortfunc, Jpximregion, int[], int, int) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxirp8_1histab3(JNIEnv *env, jclass cls, jobject a0, jobject a1, jintArray a2, jint a3, jint a4)
{
	unavailable(env, PXERNOPTION, "pxirp8_histab3");
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxirp8_histabpair(Jpxabortfunc, Jpximregion, Jpximregion, int[], int, int) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxirp8_1histabpair(JNIEnv *env, jclass cls, jobject a0, jobject a1, jobject a2, jintArray a3, jint a4, jint a5)
{
	unavailable(env, PXERNOPTION, "pxirp8_histabpair");
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxip8_pixmaplut(Jpxabortfunc, Jpximage, Jpximage, Jpximage) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxip8_1pixmaplut(JNIEnv *env, jclass cls, jobject a0, jobject a1, jobject a2, jobject a3)
{
	unavailable(env, PXERNOPTION, "pxip8_pixmaplut");
	return PXERNOPTION;
}

/* Jpxipl: public static native Jpximregion pxirp8_connectregionv(Jpxabortfunc, Jpximage, Jpxy, int, int, int) throws JpxerrnoException */
JNIEXPORT jobject JNICALL Java_Jpxipl_pxirp8_1connectregionv(JNIEnv *env, jclass cls, jobject a0, jobject a1, jobject a2, jint a3, jint a4, jint a5)
{
	unavailable(env, PXERNOPTION, "pxirp8_connectregionv");
	return NULL;
}

/* Jpxipl: public static native int pxirp_regionexport(Jpxabortfunc, Jpximregion, java.lang.String, java.lang.String) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxirp_1regionexport(JNIEnv *env, jclass cls, jobject a0, jobject a1, jstring a2, jstring a3)
{
	unavailable(env, PXERNOPTION, "pxirp_regionexport");
	return PXERNOPTION;
}

/* Jpxipl: public static native Jpximregion pxirp_regionimport(Jpxabortfunc, java.lang.String, java.lang.String) throws JpxerrnoException */
JNIEXPORT jobject JNICALL Java_Jpxipl_pxirp_1regionimport(JNIEnv *env, jclass cls, jobject a0, jstring a1, jstring a2)
{
	unavailable(env, PXERNOPTION, "pxirp_regionimport");
	return NULL;
}

/* Jpxipl: public static native int pxip8_findpixelv(Jpxabortfunc, Jpximage, Jpxy, int, int, int) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxip8_1findpixelv(JNIEnv *env, jclass cls, jobject a0, jobject a1, jobject a2, jint a3, jint a4, jint a5)
{
	unavailable(env, PXERNOPTION, "pxip8_findpixelv");
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxirp_regionbounds(Jpximregion, Jpxywindow, int) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxirp_1regionbounds(JNIEnv *env, jclass cls, jobject a0, jobject a1, jint a2)
{
	unavailable(env, PXERNOPTION, "pxirp_regionbounds");
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxirp_regionarea(Jpximregion, int[], int) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxirp_1regionarea(JNIEnv *env, jclass cls, jobject a0, jintArray a1, jint a2)
{
	unavailable(env, PXERNOPTION, "pxirp_regionarea");
	return PXERNOPTION;
}

/* Jpxipl: public static native Jpximregion pxirp_xlatetopathtoscanlist(Jpxabortfunc, Jpximregion, int, int) throws JpxerrnoException */
JNIEXPORT jobject JNICALL Java_Jpxipl_pxirp_1xlatetopathtoscanlist(JNIEnv *env, jclass cls, jobject a0, jobject a1, jint a2, jint a3)
{
	unavailable(env, PXERNOPTION, "pxirp_xlatetopathtoscanlist");
	return NULL;
}

/* Jpxipl: public static native int pxio8_DIBCreate(Jpximage, Jpximage, int, long[]) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxio8_1DIBCreate(JNIEnv *env, jclass cls, jobject a0, jobject a1, jint a2, jlongArray a3)
{
	unavailable(env, PXERNOPTION, "pxio8_DIBCreate");
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxio8_DIBCreateDone(long) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxio8_1DIBCreateDone(JNIEnv *env, jclass cls, jlong a0)
{
	unavailable(env, PXERNOPTION, "pxio8_DIBCreateDone");
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxip8_findpixelmin(Jpxabortfunc, Jpximage, Jpxy, int[], int[]) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxip8_1findpixelmin(JNIEnv *env, jclass cls, jobject a0, jobject a1, jobject a2, jintArray a3, jintArray a4)
{
	unavailable(env, PXERNOPTION, "pxip8_findpixelmin");
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxip8_findpixelmax(Jpxabortfunc, Jpximage, Jpxy, int[], int[]) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxip8_1findpixelmax(JNIEnv *env, jclass cls, jobject a0, jobject a1, jobject a2, jintArray a3, jintArray a4)
{
	unavailable(env, PXERNOPTION, "pxip8_findpixelmax");
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxip8_hsbtweak(Jpxabortfunc, Jpximage, Jpximage, int, int, int, float[], float[], float[], float[], float[], float, float, float, float, int) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxip8_1hsbtweak(JNIEnv *env, jclass cls, jobject a0, jobject a1, jobject a2, jint a3, jint a4, jint a5, jfloatArray a6, jfloatArray a7, jfloatArray a8, jfloatArray a9, jfloatArray a10, jfloat a11, jfloat a12, jfloat a13, jfloat a14, jint a15)
{
	unavailable(env, PXERNOPTION, "pxip8_hsbtweak");
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxip8_fractcrosshair(Jpxabortfunc, Jpximage, Jpxywindow, Jpxy[], int, int, int, int, int, int, double[]) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxip8_1fractcrosshair(JNIEnv *env, jclass cls, jobject a0, jobject a1, jobject a2, jobjectArray a3, jint a4, jint a5, jint a6, jint a7, jint a8, jint a9, jdoubleArray a10)
{
	unavailable(env, PXERNOPTION, "pxip8_fractcrosshair");
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxip8_3x3dpcsi(Jpxabortfunc, Jpximage, Jpximage, int, double, int) */
JNIEXPORT jint JNICALL Java_Jpxipl_pxip8_13x3dpcsi(JNIEnv *env, jclass cls, jobject a0, jobject a1, jobject a2, jint a3, jdouble a4, jint a5)
{
	return PXERNOPTION;
}

/* Jpxipl: public static native int pxip8_Nx1dpcindex(Jpxabortfunc, Jpximage, Jpximage, int, int) */
JNIEXPORT jint JNICALL Java_Jpxipl_pxip8_1Nx1dpcindex(JNIEnv *env, jclass cls, jobject a0, jobject a1, jobject a2, jint a3, jint a4)
{
	return PXERNOPTION;
}

/* Jpxipl: public static native int AwtDisplay(Jpximage, Jpximage, int, int, int, int, int[], Jpxy, Jpxy, Jpximage) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_AwtDisplay(JNIEnv *env, jclass cls, jobject a0, jobject a1, jint a2, jint a3, jint a4, jint a5, jintArray a6, jobject a7, jobject a8, jobject a9)
{
	unavailable(env, PXERNOPTION, "AwtDisplay");
	return PXERNOPTION;
}

/* Jpxipl2: public static native int pxip8_patexp(Jpxabortfunc, Jpximage, java.lang.String) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl2_pxip8_1patexp(JNIEnv *env, jclass cls, jobject a0, jobject a1, jstring a2)
{
	unavailable(env, PXERNOPTION, "pxip8_patexp");
	return PXERNOPTION;
}

/* Jpxipl2: public static native int pxip8_convexp(Jpxabortfunc, Jpximage, java.lang.String) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl2_pxip8_1convexp(JNIEnv *env, jclass cls, jobject a0, jobject a1, jstring a2)
{
	unavailable(env, PXERNOPTION, "pxip8_convexp");
	return PXERNOPTION;
}

/* Jpxipl2: public static native int pxip8_pairexp(Jpxabortfunc, Jpximage, Jpximage, Jpximage, java.lang.String) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl2_pxip8_1pairexp(JNIEnv *env, jclass cls, jobject a0, jobject a1, jobject a2, jobject a3, jstring a4)
{
	unavailable(env, PXERNOPTION, "pxip8_pairexp");
	return PXERNOPTION;
}

/* Jpxipl2: public static native int pxip8_plot3d(Jpxabortfunc, Jpximage, Jpximage, Jpxip8plot3d) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl2_pxip8_1plot3d(JNIEnv *env, jclass cls, jobject a0, jobject a1, jobject a2, jobject a3)
{
	unavailable(env, PXERNOPTION, "pxip8_plot3d");
	return PXERNOPTION;
}

/* Jpxipl2: public static native int pxip8_plot2d(Jpxabortfunc, Jpximage, Jpximage, Jpxip8plot2d) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl2_pxip8_1plot2d(JNIEnv *env, jclass cls, jobject a0, jobject a1, jobject a2, jobject a3)
{
	unavailable(env, PXERNOPTION, "pxip8_plot2d");
	return PXERNOPTION;
}

/* Jpxipl2: public static native int pxip8_plot2d0(Jpxabortfunc, Jpximage, Jpximage, Jpxip8plot2d) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl2_pxip8_1plot2d0(JNIEnv *env, jclass cls, jobject a0, jobject a1, jobject a2, jobject a3)
{
	unavailable(env, PXERNOPTION, "pxip8_plot2d0");
	return PXERNOPTION;
}

/* Jpxipl2: public static native int pxip8_plot2d2(Jpxabortfunc, Jpximage, Jpximage, Jpxip8plot2d) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl2_pxip8_1plot2d2(JNIEnv *env, jclass cls, jobject a0, jobject a1, jobject a2, jobject a3)
{
	unavailable(env, PXERNOPTION, "pxip8_plot2d2");
	return PXERNOPTION;
}

/* Jpxipl2: public static native int pxip8_plot2d3(Jpximage, Jpxip8plot2d, Jpxy, int[], double[]) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl2_pxip8_1plot2d3(JNIEnv *env, jclass cls, jobject a0, jobject a1, jobject a2, jintArray a3, jdoubleArray a4)
{
	unavailable(env, PXERNOPTION, "pxip8_plot2d3");
	return PXERNOPTION;
}

/* Jpxipl2: public static native int pxip8_plot2d4(Jpximage, Jpxip8plot2d, int, RefFlintVar, Jpxy) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl2_pxip8_1plot2d4(JNIEnv *env, jclass cls, jobject a0, jobject a1, jint a2, jobject a3, jobject a4)
{
	unavailable(env, PXERNOPTION, "pxip8_plot2d4");
	return PXERNOPTION;
}

/* Jpxipl2: public static native int pxip8_lutexp(Jpxabortfunc, Jpximage, Jpximage, java.lang.String) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl2_pxip8_1lutexp(JNIEnv *env, jclass cls, jobject a0, jobject a1, jobject a2, jstring a3)
{
	unavailable(env, PXERNOPTION, "pxip8_lutexp");
	return PXERNOPTION;
}

/* Jpxipl2: public static native int algexpfton(java.lang.String, RefFlintVar, java.lang.String[], RefFlintVar[], int) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl2_algexpfton(JNIEnv *env, jclass cls, jstring a0, jobject a1, jobjectArray a2, jobjectArray a3, jint a4)
{
	unavailable(env, PXERNOPTION, "algexpfton");
	return PXERNOPTION;
}

/* Jpxipl2: public static native java.lang.String algexpevalnamelist(java.lang.String, boolean) throws JpxerrnoException */
JNIEXPORT jstring JNICALL Java_Jpxipl2_algexpevalnamelist(JNIEnv *env, jclass cls, jstring a0, jboolean a1)
{
	unavailable(env, PXERNOPTION, "algexpevalnamelist");
	return NULL;
}

/* Jpxipl2: public static native int algexpeval(java.lang.String, RefFlintsVar, java.lang.String[], RefFlintsVar[], boolean, boolean) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl2_algexpeval(JNIEnv *env, jclass cls, jstring a0, jobject a1, jobjectArray a2, jobjectArray a3, jboolean a4, jboolean a5)
{
	unavailable(env, PXERNOPTION, "algexpeval");
	return PXERNOPTION;
}

/* Jpxipl2: public static native int algexpeval2(java.lang.String, RefFlintsVar, java.lang.String[], JalgexpextVarvaluefunc, boolean, boolean) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl2_algexpeval2(JNIEnv *env, jclass cls, jstring a0, jobject a1, jobjectArray a2, jobject a3, jboolean a4, jboolean a5)
{
	unavailable(env, PXERNOPTION, "algexpeval2");
	return PXERNOPTION;
}

/* Jpxipl2: public static native int pxip_calibexpzi(java.lang.String, long[]) */
JNIEXPORT jint JNICALL Java_Jpxipl2_pxip_1calibexpzi(JNIEnv *env, jclass cls, jstring a0, jlongArray a1)
{
	return PXERNOPTION;
}

/* Jpxipl2: public static native void pxip_calibexpzidone(long[]) */
JNIEXPORT void JNICALL Java_Jpxipl2_pxip_1calibexpzidone(JNIEnv *env, jclass cls, jlongArray a0)
{
}

/* Jpxipl2: public static native double pxip_calibexpzimap(long[], Jpxyd, double) */
JNIEXPORT jdouble JNICALL Java_Jpxipl2_pxip_1calibexpzimap(JNIEnv *env, jclass cls, jlongArray a0, jobject a1, jdouble a2)
{
	return 0;
}

/* Jpxipl2: public static native int pxip_calibbinzi(int, long, long[]) */
JNIEXPORT jint JNICALL Java_Jpxipl2_pxip_1calibbinzi(JNIEnv *env, jclass cls, jint a0, jlong a1, jlongArray a2)
{
	return PXERNOPTION;
}

/* Jpxipl2: public static native void pxip_calibbinzidone(long[]) */
JNIEXPORT void JNICALL Java_Jpxipl2_pxip_1calibbinzidone(JNIEnv *env, jclass cls, jlongArray a0)
{
}

/* Jpxipl2: public static native double pxip_calibbinzimap(long[], Jpxyd, double) */
JNIEXPORT jdouble JNICALL Java_Jpxipl2_pxip_1calibbinzimap(JNIEnv *env, jclass cls, jlongArray a0, jobject a1, jdouble a2)
{
	return 0;
}

/* Jpxipl2: public static native int pxip8_rosintegrate(Jpxabortfunc, Jpximage, Jpximage, Jpximage, Jpximage, Jpximage, int, int, int) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl2_pxip8_1rosintegrate(JNIEnv *env, jclass cls, jobject a0, jobject a1, jobject a2, jobject a3, jobject a4, jobject a5, jint a6, jint a7, jint a8)
{
	unavailable(env, PXERNOPTION, "pxip8_rosintegrate");
	return PXERNOPTION;
}

/* Jpxipl2: public static native int pxip8_rosscale(Jpxabortfunc, Jpximage, Jpximage, int, double) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl2_pxip8_1rosscale(JNIEnv *env, jclass cls, jobject a0, jobject a1, jobject a2, jint a3, jdouble a4)
{
	unavailable(env, PXERNOPTION, "pxip8_rosscale");
	return PXERNOPTION;
}

/* Jpxipl2: public static native int pxip8_stats0(Jpxabortfunc, Jpximage, Jpxip8stats0, int, double, int, long) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl2_pxip8_1stats0(JNIEnv *env, jclass cls, jobject a0, jobject a1, jobject a2, jint a3, jdouble a4, jint a5, jlong a6)
{
	unavailable(env, PXERNOPTION, "pxip8_stats0");
	return PXERNOPTION;
}

/* Jpxipl2: public static native int pxip8_stats1(Jpxip8stats0, Jpxip8stats0, int, double) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl2_pxip8_1stats1(JNIEnv *env, jclass cls, jobject a0, jobject a1, jint a2, jdouble a3)
{
	unavailable(env, PXERNOPTION, "pxip8_stats1");
	return PXERNOPTION;
}

/* Jpxipl2: public static native int pxip8_stats3(Jpxabortfunc, Jpximage, Jpximage, Jpxip8stats0, int, double, int, long, int) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl2_pxip8_1stats3(JNIEnv *env, jclass cls, jobject a0, jobject a1, jobject a2, jobject a3, jint a4, jdouble a5, jint a6, jlong a7, jint a8)
{
	unavailable(env, PXERNOPTION, "pxip8_stats3");
	return PXERNOPTION;
}

/* Jpxipl2: public static native int pxip8_geotranexp(Jpxabortfunc, Jpximage, Jpximage, java.lang.String, java.lang.String, int) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl2_pxip8_1geotranexp(JNIEnv *env, jclass cls, jobject a0, jobject a1, jobject a2, jstring a3, jstring a4, jint a5)
{
	unavailable(env, PXERNOPTION, "pxip8_geotranexp");
	return PXERNOPTION;
}

/* Jpxipl2: public static native int pxip8_tapexp(Jpxabortfunc, Jpximage, Jpximage, java.lang.String, java.lang.String) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl2_pxip8_1tapexp(JNIEnv *env, jclass cls, jobject a0, jobject a1, jobject a2, jstring a3, jstring a4)
{
	unavailable(env, PXERNOPTION, "pxip8_tapexp");
	return PXERNOPTION;
}

/* Jpxipl2: public static native int pxip8t_tapexp(int, Jpxabortfunc, Jpximage[], Jpximage[], java.lang.String, java.lang.String) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl2_pxip8t_1tapexp(JNIEnv *env, jclass cls, jint a0, jobject a1, jobjectArray a2, jobjectArray a3, jstring a4, jstring a5)
{
	unavailable(env, PXERNOPTION, "pxip8t_tapexp");
	return PXERNOPTION;
}
