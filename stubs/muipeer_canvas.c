/*
 * stubs/muipeer_canvas.c -- plain stand-in for the natives of the Java class MuiCanvas in the
 * native library muipeer: the native window handle, X11 display, drawable and display name of
 * a canvas, which the real library reads through the JAWT library. This stand-in reaches no
 * native window system: each handle is 0 (no native handle) and the display name is null,
 * which the callers (MuiFrame.gethWnd, gethDisplay, getX11DisplayString) read as "none" and
 * fall back from or report.
 */
#include <jni.h>

JNIEXPORT jlong JNICALL Java_MuiCanvas_getAwthWnd1(JNIEnv *env, jobject canvas, jstring jawtPath)
{
	return 0;
}

JNIEXPORT jlong JNICALL Java_MuiCanvas_getAwthDisplay1(JNIEnv *env, jobject canvas, jstring arg)
{
	return 0;
}

JNIEXPORT jlong JNICALL Java_MuiCanvas_getAwthDrawable1(JNIEnv *env, jobject canvas, jstring arg)
{
	return 0;
}

JNIEXPORT jstring JNICALL Java_MuiCanvas_getAwtDisplayString1(JNIEnv *env, jobject canvas, jstring arg)
{
	return NULL;
}
