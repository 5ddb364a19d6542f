/*
 * stubs/jpximage.h -- shared by the C files of the jpximage stand-in (stubs/jpximage.c and the
 * stubs/jpximage_*.c beside it).
 */
#include <jni.h>
#include <stddef.h>
#include <stdint.h>
#include <string.h>

#define PXERNOPTION	(-6)	/* Requested option isn't available */

/* Throws JpxerrnoException(err, func); its message comes from Jpxerrno.mesg. */
void throwerr(JNIEnv *env, int err, const char *func);
