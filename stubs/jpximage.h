/*
 * stubs/jpximage.h -- shared by the C files of the jpximage stand-in (stubs/jpximage.c and the
 * stubs/jpximage_*.c beside it).
 */
#include <jni.h>
#include <stddef.h>
#include <stdint.h>
#include <string.h>

#define PXERNOPTION	(-6)	/* Requested option isn't available */
#define PXERBADPARM	(-18)	/* Bad function parameter */
#define PXERNODATA	(-19)	/* Requested data doesn't exist */

#define PXDATATYPE  0x000FF
#define PXDATUCHAR  0x00001
#define PXDATUSHORT 0x00002
#define PXDATUINT   0x00004
#define PXDATULONG  0x00008
#define PXDATFLOAT  0x00010
#define PXDATDOUBLE 0x00020

/* most pixies of a pixel */
#define MAXPIXIES 32

/*
 * An image's peer entry, the first entry of its peer table (peeradrs of a Jpximage, peer3adrs
 * of a Jpximage3). Filter slots 0..3 hold the addresses of chained filter entries. A Jpximage
 * and a Jpximage3 entry have the same layout; a 2-D image is one plane deep. A memory image
 * (kind 0) has its pixels at data; an image derived from another (kind above 0, in
 * stubs/jpximage_derived.c) has none of its own: filter slot 0 holds the entry of the image it
 * derives from, whose window from (ox, oy, oz) it sees, with the kind's parameters in arg and lut.
 */
typedef struct {
	jlong filter[4];
	jint filterstack[4];
	jint defined;			/* nonzero once a definition filled the entry */
	jlong data;			/* address of the first pixel */
	jint xdim, ydim, zdim, pixies, pixietype, bitsused, pixelhint;
	jint nwx, nwy, nwz, sex, sey, sez;	/* access window, as set by xwindpeer */
	jint iomode, iomask;		/* scan order and pixie mask of ioset */
	jint kind;
	jint ox, oy, oz;
	jint arg[4];
	jlong lut[8];
} Peer;

/* Pixel widths and units of a definition, for the image's hints. */
typedef struct { jfloat width, height, depth; jint units, depthunits; } Hints;

/* Throws JpxerrnoException(err, func); its message comes from Jpxerrno.mesg. */
void throwerr(JNIEnv *env, int err, const char *func);

/* Size of one element of datatype; 0 for an unknown type. */
int elsize(int datatype);

/* The peer entry of img; NULL where it has none. */
Peer *peerof(JNIEnv *env, jobject img);

/* The image's Java fields (imdim, wind, d, f, h) from its peer entry and hints. */
void ctoj(JNIEnv *env, jobject img, Peer *p, const Hints *hs);

/* Field getters of a Java object; a missing field gives NULL or 0. */
jobject getobj(JNIEnv *env, jobject o, const char *name, const char *sig);
jint getjint(JNIEnv *env, jobject o, const char *name);
jfloat getjfloat(JNIEnv *env, jobject o, const char *name);
jshort getjshort(JNIEnv *env, jobject o, const char *name);

/*
 * The pixies of pixel (x, y, z) of image p, in its own coordinates (not its window's), as
 * values of its pixie type: pixget reads them, pixput writes them. A memory image's are in
 * stubs/jpximage.c, a derived image's (derivedget, derivedput) in stubs/jpximage_derived.c.
 */
void pixget(const Peer *p, jint x, jint y, jint z, double *v);
void pixput(const Peer *p, jint x, jint y, jint z, const double *v);
void derivedget(const Peer *p, jint x, jint y, jint z, double *v);
void derivedput(const Peer *p, jint x, jint y, jint z, const double *v);
