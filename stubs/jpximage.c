/*
 * stubs/jpximage.c -- plain stand-in for the native library jpximage (the image access library),
 * which the Java classes Jpximage and Jpximage3 bind to. The real library can't be had here;
 * this one lets the program's own Java code load it and run. Its memory blocks are real
 * memory: each block from pixelalloc carries its element type in a small header before
 * the address handed out, so the element calls (pixelgetint, pixelzero, ...) know the size
 * of one element. The image peer entries are zeroed tables of csize() bytes; the memory
 * images of Jpximage (2-D) and Jpximage3 (3-D) fill the first entry and are read and written
 * through it, and so are the images derived from them (stubs/jpximage_derived.c). An image
 * that no definition has filled has no pixels: ioset on it throws PXERNODATA (-19), and a read
 * or write returns it.
 */
#include "jpximage.h"
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

/* header before each block: its element type, element count */
typedef struct { jint type; jint pad; jlong count; } Head;
#define HEAD(a) ((Head *)((char *)(intptr_t)(a) - sizeof(Head)))

/* size of one image peer entry */
#define PEERSIZE 256

int elsize(int datatype)
{
	switch (datatype & PXDATATYPE) {
	case PXDATUCHAR:  return 1;
	case PXDATUSHORT: return 2;
	case PXDATUINT:   return 4;
	case PXDATULONG:  return sizeof(unsigned long);
	case PXDATFLOAT:  return 4;
	case PXDATDOUBLE: return 8;
	}
	return 0;
}

void throwerr(JNIEnv *env, int err, const char *func)
{
	jclass c = (*env)->FindClass(env, "JpxerrnoException");
	jmethodID m;
	jobject e;
	if (c == NULL)
		return;
	m = (*env)->GetMethodID(env, c, "<init>", "(ILjava/lang/String;)V");
	if (m == NULL)
		return;
	e = (*env)->NewObject(env, c, m, err, (*env)->NewStringUTF(env, func));
	if (e != NULL)
		(*env)->Throw(env, e);
}

JNIEXPORT jint JNICALL Java_Jpximage_csize(JNIEnv *env, jclass cls) { return PEERSIZE; }
JNIEXPORT jint JNICALL Java_Jpximage_pixelptrsize(JNIEnv *env, jclass cls) { return sizeof(void *); }
JNIEXPORT jint JNICALL Java_Jpximage_pixelsize(JNIEnv *env, jclass cls, jint datatype) { return elsize(datatype); }

/* size elements of type accflags, zeroed; throws JpxerrnoException(-2) when memory is short. */
JNIEXPORT jlong JNICALL Java_Jpximage_pixelalloc(JNIEnv *env, jclass cls, jint accflags, jlong size)
{
	int es = elsize(accflags);
	Head *h;
	if (es == 0)
		es = 1;
	if (size < 0 || (h = calloc(1, sizeof(Head) + (size_t)size * es)) == NULL) {
		throwerr(env, -2, "pixelalloc");
		return 0;
	}
	h->type = accflags & PXDATATYPE;
	h->count = size;
	return (jlong)(intptr_t)(h + 1);
}

JNIEXPORT void JNICALL Java_Jpximage_pixelfree(JNIEnv *env, jclass cls, jlong adrs)
{
	if (adrs != 0)
		free(HEAD(adrs));
}

/* Copies size elements of type accflags from src to tar. */
JNIEXPORT void JNICALL Java_Jpximage_pixelcopy(JNIEnv *env, jclass cls, jlong tar, jlong src, jint accflags, jlong size)
{
	int es = elsize(accflags);
	if (tar != 0 && src != 0 && size > 0)
		memmove((void *)(intptr_t)tar, (void *)(intptr_t)src, (size_t)size * (es ? es : 1));
}

/* Zeroes size elements of the block from element elementno. */
JNIEXPORT void JNICALL Java_Jpximage_pixelzero(JNIEnv *env, jclass cls, jlong adrs, jlong elementno, jlong size)
{
	int es;
	if (adrs == 0 || size <= 0)
		return;
	es = elsize(HEAD(adrs)->type);
	if (es == 0)
		es = 1;
	memset((char *)(intptr_t)adrs + elementno * es, 0, (size_t)size * es);
}

static jlong getel(jlong adrs, jlong i)
{
	char *p = (char *)(intptr_t)adrs;
	switch (HEAD(adrs)->type) {
	case PXDATUCHAR:  return ((unsigned char *)p)[i];
	case PXDATUSHORT: return ((unsigned short *)p)[i];
	case PXDATUINT:   return ((unsigned int *)p)[i];
	case PXDATULONG:  return (jlong)((unsigned long *)p)[i];
	case PXDATFLOAT:  return (jlong)((float *)p)[i];
	case PXDATDOUBLE: return (jlong)((double *)p)[i];
	}
	return ((unsigned char *)p)[i];
}

static void setel(jlong adrs, jlong i, jlong v)
{
	char *p = (char *)(intptr_t)adrs;
	switch (HEAD(adrs)->type) {
	case PXDATUSHORT: ((unsigned short *)p)[i] = (unsigned short)v; return;
	case PXDATUINT:   ((unsigned int *)p)[i] = (unsigned int)v; return;
	case PXDATULONG:  ((unsigned long *)p)[i] = (unsigned long)v; return;
	case PXDATFLOAT:  ((float *)p)[i] = (float)v; return;
	case PXDATDOUBLE: ((double *)p)[i] = (double)v; return;
	}
	((unsigned char *)p)[i] = (unsigned char)v;
}

JNIEXPORT jint JNICALL Java_Jpximage_pixelgetint(JNIEnv *env, jclass cls, jlong adrs, jlong index) { return (jint)getel(adrs, index); }
JNIEXPORT jlong JNICALL Java_Jpximage_pixelgetlong(JNIEnv *env, jclass cls, jlong adrs, jlong index) { return getel(adrs, index); }
JNIEXPORT void JNICALL Java_Jpximage_pixelsetint(JNIEnv *env, jclass cls, jlong adrs, jlong index, jint v) { setel(adrs, index, v); }
JNIEXPORT void JNICALL Java_Jpximage_pixelsetlong(JNIEnv *env, jclass cls, jlong adrs, jlong index, jlong v) { setel(adrs, index, v); }

/* The filter slots of a peer entry (Peer, in stubs/jpximage.h). */
JNIEXPORT void JNICALL Java_Jpximage_setfilterip(JNIEnv *env, jclass cls, jlong jadr, jlong padr, jint index)
{
	if (jadr != 0 && index >= 0 && index < 4)
		((Peer *)(intptr_t)jadr)->filter[index] = padr;
}

JNIEXPORT jlong JNICALL Java_Jpximage_getfilterip(JNIEnv *env, jclass cls, jlong jadr, jint index)
{
	return (jadr != 0 && index >= 0 && index < 4) ? ((Peer *)(intptr_t)jadr)->filter[index] : 0;
}

JNIEXPORT jboolean JNICALL Java_Jpximage_isfilterstack(JNIEnv *env, jclass cls, jlong jadr, jint index)
{
	return (jadr != 0 && index >= 0 && index < 4) ? ((Peer *)(intptr_t)jadr)->filterstack[index] != 0 : JNI_FALSE;
}

/* Packed 8-bit pixels of a row, blue, green, red (and X) as the pixies of hint BGR (3) and
 * BGRX (4) images are, which JpximageAwtGlue gives, to AWT's 0xAARRGGBB, rwidth pixels into
 * awt from index bwidth. */
static void toawt(JNIEnv *env, jbyteArray src, jintArray awt, jint bwidth, jint rwidth, int step)
{
	jbyte *s;
	jint *d;
	jint n = rwidth;
	if (src == NULL || awt == NULL || rwidth <= 0)
		return;
	if (n * step > (*env)->GetArrayLength(env, src))
		n = (*env)->GetArrayLength(env, src) / step;
	if (bwidth + n > (*env)->GetArrayLength(env, awt))
		n = (*env)->GetArrayLength(env, awt) - bwidth;
	s = (*env)->GetByteArrayElements(env, src, NULL);
	d = (*env)->GetIntArrayElements(env, awt, NULL);
	for (jint i = 0; i < n; i++)
		d[bwidth + i] = (jint)0xff000000 | (s[i * step + 2] & 0xff) << 16 | (s[i * step + 1] & 0xff) << 8 | (s[i * step] & 0xff);
	(*env)->ReleaseIntArrayElements(env, awt, d, 0);
	(*env)->ReleaseByteArrayElements(env, src, s, JNI_ABORT);
}

JNIEXPORT void JNICALL Java_Jpximage_RGBToAwt(JNIEnv *env, jclass cls, jbyteArray rgb, jintArray awt, jint bwidth, jint rwidth) { toawt(env, rgb, awt, bwidth, rwidth, 3); }
JNIEXPORT void JNICALL Java_Jpximage_RGBXToAwt(JNIEnv *env, jclass cls, jbyteArray rgbx, jintArray awt, jint bwidth, jint rwidth) { toawt(env, rgbx, awt, bwidth, rwidth, 4); }

/* The peer entry of an image: the first table entry, at peeradrs (a Jpximage) or peer3adrs
 * (a Jpximage3). */
Peer *peerof(JNIEnv *env, jobject img)
{
	jclass c = (*env)->GetObjectClass(env, img);
	jfieldID f = (*env)->GetFieldID(env, c, "peeradrs", "J");
	if (f == NULL) {
		(*env)->ExceptionClear(env);
		f = (*env)->GetFieldID(env, c, "peer3adrs", "J");
	}
	if (f == NULL) {
		(*env)->ExceptionClear(env);
		return NULL;
	}
	return (Peer *)(intptr_t)(*env)->GetLongField(env, img, f);
}

/* An image of no pixels: its peer entries are cleared. */
JNIEXPORT void JNICALL Java_Jpximage_pximage_1defnull(JNIEnv *env, jobject img)
{
	Peer *p = peerof(env, img);
	jfieldID f = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, img), "peercnt", "I");
	jint n = f ? (*env)->GetIntField(env, img, f) : 1;
	if (p != NULL)
		memset(p, 0, (size_t)n * PEERSIZE);
}

static void setint(JNIEnv *env, jobject o, const char *name, jint v)
{
	jfieldID f = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, o), name, "I");
	if (f == NULL)
		(*env)->ExceptionClear(env);
	else
		(*env)->SetIntField(env, o, f, v);
}

static void setfloat(JNIEnv *env, jobject o, const char *name, jfloat v)
{
	jfieldID f = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, o), name, "F");
	if (f == NULL)
		(*env)->ExceptionClear(env);
	else
		(*env)->SetFloatField(env, o, f, v);
}

static void setshort(JNIEnv *env, jobject o, const char *name, jshort v)
{
	jfieldID f = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, o), name, "S");
	if (f == NULL)
		(*env)->ExceptionClear(env);
	else
		(*env)->SetShortField(env, o, f, v);
}

static void setbool(JNIEnv *env, jobject o, const char *name, jboolean v)
{
	jfieldID f = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, o), name, "Z");
	if (f == NULL)
		(*env)->ExceptionClear(env);
	else
		(*env)->SetBooleanField(env, o, f, v);
}

jobject getobj(JNIEnv *env, jobject o, const char *name, const char *sig)
{
	jfieldID f = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, o), name, sig);
	if (f == NULL) {
		(*env)->ExceptionClear(env);
		return NULL;
	}
	return (*env)->GetObjectField(env, o, f);
}

jint getjint(JNIEnv *env, jobject o, const char *name)
{
	jfieldID f = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, o), name, "I");
	if (f == NULL) {
		(*env)->ExceptionClear(env);
		return 0;
	}
	return (*env)->GetIntField(env, o, f);
}

jfloat getjfloat(JNIEnv *env, jobject o, const char *name)
{
	jfieldID f = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, o), name, "F");
	if (f == NULL) {
		(*env)->ExceptionClear(env);
		return 0;
	}
	return (*env)->GetFloatField(env, o, f);
}

jshort getjshort(JNIEnv *env, jobject o, const char *name)
{
	jfieldID f = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, o), name, "S");
	if (f == NULL) {
		(*env)->ExceptionClear(env);
		return 0;
	}
	return (*env)->GetShortField(env, o, f);
}

/* The window fields of w; a 3-D window (threed) has the z corners too. */
static void setwind(JNIEnv *env, jobject w, int threed, jint nwx, jint nwy, jint nwz, jint sex, jint sey, jint sez)
{
	if (w == NULL)
		return;
	setint(env, w, "nwx", nwx);
	setint(env, w, "nwy", nwy);
	setint(env, w, "sex", sex);
	setint(env, w, "sey", sey);
	if (threed) {
		setint(env, w, "nwz", nwz);
		setint(env, w, "sez", sez);
	}
}

/* Is img a Jpximage3? Its windows are Jpxyzwindow. */
static int isthreed(JNIEnv *env, jobject img)
{
	jclass c = (*env)->FindClass(env, "Jpximage3");
	if (c == NULL) {
		(*env)->ExceptionClear(env);
		return 0;
	}
	return (*env)->IsInstanceOf(env, img, c);
}

/* The image's Java fields from its peer entry and hints. */
void ctoj(JNIEnv *env, jobject img, Peer *p, const Hints *hs)
{
	int threed = isthreed(env, img);
	const char *wsig = threed ? "LJpxyzwindow;" : "LJpxywindow;";
	jobject d = getobj(env, img, "d", "LJpximagedata;"), h = getobj(env, img, "h", "LJpximagehints;");
	jobject f = getobj(env, img, "f", "LJpximagefacts;");
	int es = elsize(p->pixietype);
	setwind(env, getobj(env, img, "imdim", wsig), threed, 0, 0, 0, p->xdim, p->ydim, p->zdim);
	setwind(env, getobj(env, img, "wind", wsig), threed, 0, 0, 0, p->xdim, p->ydim, p->zdim);
	if (d != NULL) {
		setint(env, d, "pixietype", p->pixietype);
		setint(env, d, "pixies", p->pixies);
		setint(env, d, "pixelhint", p->pixelhint);
		setint(env, d, "i_bitsused", p->bitsused);
	}
	if (f != NULL) {
		setint(env, f, "pixiesize", es);
		setint(env, f, "pixelsize", es * p->pixies);
		setbool(env, f, "pixieuint", p->pixietype <= PXDATULONG);
		setbool(env, f, "pixiereal", p->pixietype >= PXDATFLOAT);
	}
	if (h != NULL) {
		setfloat(env, h, "pixelwidth", hs->width);
		setfloat(env, h, "pixelheight", hs->height);
		setshort(env, h, "widthunits", (jshort)(jbyte)hs->units);
		setshort(env, h, "heightunits", (jshort)(jbyte)hs->units);
		if (threed) {
			setfloat(env, h, "pixeldepth", hs->depth);
			setshort(env, h, "depthunits", (jshort)(jbyte)hs->depthunits);
		}
	}
}

/*
 * An image over memory at cData: dimensions x, y and z (z 1 for a 2-D image), pixies of
 * pixietype with bitsused bits, pixies to a pixel, stored line after line and plane after
 * plane. size, when not 0, is the memory's size in bytes, which must hold the image (else
 * PXERTOOSMALL, -31); a bad type or dimension is PXERBADPARM, -18.
 */
static jint defmemory(JNIEnv *env, jobject img, const char *func, jlong cData, jlong size, jint x, jint y, jint z,
	jint pixietype, jint bitsused, jint pixies, jint hint, const Hints *hs)
{
	Peer *p = peerof(env, img);
	int es = elsize(pixietype);
	if (p == NULL || cData == 0 || es == 0 || x <= 0 || y <= 0 || z <= 0 || pixies <= 0) {
		throwerr(env, PXERBADPARM, func);
		return PXERBADPARM;
	}
	if (size != 0 && size < (jlong)x * y * z * pixies * es) {
		throwerr(env, -31, func);
		return -31;
	}
	memset(p, 0, sizeof *p);
	p->defined = 1;
	p->data = cData;
	p->xdim = x;
	p->ydim = y;
	p->zdim = z;
	p->pixies = pixies;
	p->pixietype = pixietype & PXDATATYPE;
	p->bitsused = bitsused > 0 ? bitsused : es * 8;
	p->pixelhint = hint;
	p->sex = x;
	p->sey = y;
	p->sez = z;
	ctoj(env, img, p, hs);
	return 0;
}

/* A 2-D memory image of dimensions pt. */
static jint defmemory2(JNIEnv *env, jobject img, const char *func, jlong cData, jlong size, jobject pt,
	jint pixietype, jint bitsused, jint pixies, jint hint, jfloat xpelsx, jfloat xpelsy, jint units)
{
	Hints hs = { xpelsx, xpelsy, 0, units, 0 };
	return defmemory(env, img, func, cData, size, pt ? getjint(env, pt, "x") : 0, pt ? getjint(env, pt, "y") : 0, 1,
		pixietype, bitsused, pixies, hint, &hs);
}

/* A 3-D memory image of dimensions xyz. */
static jint defmemory3(JNIEnv *env, jobject img, const char *func, jlong cData, jlong size, jobject xyz,
	jint pixietype, jint bitsused, jint pixies, jint hint, const Hints *hs)
{
	jint x = 0, y = 0, z = 0;
	if (xyz != NULL) {
		x = getjint(env, xyz, "x");
		y = getjint(env, xyz, "y");
		z = getjint(env, xyz, "z");
	}
	return defmemory(env, img, func, cData, size, x, y, z, pixietype, bitsused, pixies, hint, hs);
}

/* (address, dimensions, class, pixie type, bits used, pixies, hint, flags), as the callers
 * pass them. */
JNIEXPORT jint JNICALL Java_Jpximage_pximage_1memory(JNIEnv *env, jobject img, jlong cData, jobject pt, jint ri, jint ni, jint bo, jint ri0, jint ni0, jint flags)
{
	return defmemory2(env, img, "pximage_memory", cData, 0, pt, ni, bo, ri0, ni0, 0, 0, 0);
}

/* As pximage_memory, then pixel width, pixel height, units. */
JNIEXPORT jint JNICALL Java_Jpximage_pximage_1memory2(JNIEnv *env, jobject img, jlong cData, jobject pt, jint ri, jint ni, jint bo, jint ri0, jint ni0, jint flags, jfloat xpelsx, jfloat xpelsy, jint shpax)
{
	return defmemory2(env, img, "pximage_memory2", cData, 0, pt, ni, bo, ri0, ni0, xpelsx, xpelsy, shpax);
}

/* (address, size in bytes, dimensions, class, pixie type, bits used, pixies, hint, flags,
 * pixel width, pixel height, units), as the callers pass them. */
JNIEXPORT jint JNICALL Java_Jpximage_pximage_1memory3(JNIEnv *env, jobject img, jlong cRed, jlong cGreen, jobject pt, jint ri, jint ni, jint bo, jint ri0, jint ni0, jint flags, jfloat xpelsx, jfloat xpelsy, jint shpax)
{
	return defmemory2(env, img, "pximage_memory3", cRed, cGreen, pt, ni, bo, ri0, ni0, xpelsx, xpelsy, shpax);
}

/*
 * Jpximage3 memory images, with the arguments in the same order as Jpximage's: (address,
 * [size in bytes,] dimensions, class, pixie type, bits used, pixies, hint, flags, [pixel width,
 * pixel height, units, pixel depth, depth units]).
 */
JNIEXPORT jint JNICALL Java_Jpximage3_pximage3_1memory(JNIEnv *env, jobject img, jlong mystrm, jobject xyz, jint pres, jint concern, jint precision, jint depth, jint bright, jint mode)
{
	Hints hs = { 0, 0, 0, 0, 0 };
	return defmemory3(env, img, "pximage3_memory", mystrm, 0, xyz, concern, precision, depth, bright, &hs);
}

JNIEXPORT jint JNICALL Java_Jpximage3_pximage3_1memory2(JNIEnv *env, jobject img, jlong mystrm, jobject xyz, jint pres, jint concern, jint precision, jint depth, jint bright, jint mode, jfloat justions, jfloat offset, jint what, jfloat tolerance, jint bdmcache)
{
	Hints hs = { justions, offset, tolerance, what, bdmcache };
	return defmemory3(env, img, "pximage3_memory2", mystrm, 0, xyz, concern, precision, depth, bright, &hs);
}

JNIEXPORT jint JNICALL Java_Jpximage3_pximage3_1memory3(JNIEnv *env, jobject img, jlong mystrm, jlong internal, jobject xyz, jint pres, jint concern, jint precision, jint depth, jint bright, jint mode, jfloat justions, jfloat offset, jint what, jfloat tolerance, jint bdmcache)
{
	Hints hs = { justions, offset, tolerance, what, bdmcache };
	return defmemory3(env, img, "pximage3_memory3", mystrm, internal, xyz, concern, precision, depth, bright, &hs);
}

/* (address, size in bytes, dimensions, class, data, hints, flags): pixie type, bits used,
 * pixies and hint from data, widths and units from hints. */
JNIEXPORT jint JNICALL Java_Jpximage3_pximage3_1memorydata(JNIEnv *env, jobject img, jlong mystrm, jlong internal, jobject xyz, jint count, jobject data, jobject hints, jint what)
{
	Hints hs = { 0, 0, 0, 0, 0 };
	if (data == NULL) {
		throwerr(env, PXERBADPARM, "pximage3_memorydata");
		return PXERBADPARM;
	}
	if (hints != NULL) {
		hs.width = getjfloat(env, hints, "pixelwidth");
		hs.height = getjfloat(env, hints, "pixelheight");
		hs.depth = getjfloat(env, hints, "pixeldepth");
		hs.units = getjshort(env, hints, "widthunits");
		hs.depthunits = getjshort(env, hints, "depthunits");
	}
	return defmemory3(env, img, "pximage3_memorydata", mystrm, internal, xyz, getjint(env, data, "pixietype"),
		getjint(env, data, "i_bitsused"), getjint(env, data, "pixies"), getjint(env, data, "pixelhint"), &hs);
}

static jint clip(jint v, jint lo, jint hi)
{
	return v < lo ? lo : v > hi ? hi : v;
}

/*
 * The image's window wind becomes r, clipped to its dimensions imdim; the peer's access window
 * follows it, within the peer's dimensions.
 */
static void xwindow(JNIEnv *env, jobject img, jobject r)
{
	int threed = isthreed(env, img);
	const char *wsig = threed ? "LJpxyzwindow;" : "LJpxywindow;";
	jobject w = getobj(env, img, "wind", wsig), d = getobj(env, img, "imdim", wsig);
	Peer *p = peerof(env, img);
	jint nw[3] = { 0, 0, 0 }, se[3] = { 1, 1, 1 };
	char nwn[4] = "nw?", sen[4] = "se?";
	if (w == NULL || d == NULL || r == NULL)
		return;
	for (int i = 0; i < (threed ? 3 : 2); i++) {
		jint lo, hi;
		nwn[2] = sen[2] = "xyz"[i];
		lo = getjint(env, d, nwn);
		hi = getjint(env, d, sen);
		nw[i] = clip(getjint(env, r, nwn), lo, hi);
		se[i] = clip(getjint(env, r, sen), nw[i], hi);
	}
	setwind(env, w, threed, nw[0], nw[1], nw[2], se[0], se[1], se[2]);
	if (p != NULL) {
		p->nwx = clip(nw[0], 0, p->xdim);
		p->nwy = clip(nw[1], 0, p->ydim);
		p->nwz = clip(nw[2], 0, p->zdim);
		p->sex = clip(se[0], p->nwx, p->xdim);
		p->sey = clip(se[1], p->nwy, p->ydim);
		p->sez = clip(se[2], p->nwz, p->zdim);
	}
}

JNIEXPORT void JNICALL Java_Jpximage_xwindpeer(JNIEnv *env, jobject img, jobject r, jint which) { xwindow(env, img, r); }
JNIEXPORT void JNICALL Java_Jpximage3_xwindpeer(JNIEnv *env, jobject img, jobject r, jint which) { xwindow(env, img, r); }

/*
 * Access: ioset(mode, type, mask) chooses the scan order and the pixies that move; each read
 * or write then starts at pixel (x, y[, z]) of the access window and moves length pixels in
 * that order, the masked pixies of each pixel one after another in the Java array. The
 * pixels run along the lines (mode bit 2: down the columns; bit 4: through the planes), on to
 * the next line, column or plane at the window's edge.
 */

static jint ioset(JNIEnv *env, jobject img, jint mode, jint mask)
{
	Peer *p = peerof(env, img);
	if (p == NULL || !p->defined) {
		throwerr(env, PXERNODATA, "ioset");
		return PXERNODATA;
	}
	p->iomode = mode;
	p->iomask = mask;
	return 0;
}

JNIEXPORT jint JNICALL Java_Jpximage_ioset(JNIEnv *env, jobject img, jint job, jint pid, jint prot) { return ioset(env, img, job, prot); }
JNIEXPORT jint JNICALL Java_Jpximage3_ioset(JNIEnv *env, jobject img, jint ip, jint index, jint defval) { return ioset(env, img, ip, defval); }

/* The address of pixel (x, y, z) of memory image p. */
static char *pixadrs(const Peer *p, jint x, jint y, jint z)
{
	return (char *)(intptr_t)p->data + (((jlong)z * p->ydim + y) * p->xdim + x) * p->pixies * elsize(p->pixietype);
}

/* The pixies of a pixel from and to a memory image's memory; a derived image's go through the
 * image it derives from (stubs/jpximage_derived.c). */
void pixget(const Peer *p, jint x, jint y, jint z, double *v)
{
	char *px;
	int es = elsize(p->pixietype);
	if (p->kind != 0) {
		derivedget(p, x, y, z, v);
		return;
	}
	px = pixadrs(p, x, y, z);
	for (int i = 0; i < p->pixies && i < MAXPIXIES; i++, px += es)
		switch (p->pixietype) {
		case PXDATUSHORT: v[i] = *(unsigned short *)px; break;
		case PXDATUINT:   v[i] = *(unsigned int *)px; break;
		case PXDATULONG:  v[i] = (double)*(unsigned long *)px; break;
		case PXDATFLOAT:  v[i] = *(float *)px; break;
		case PXDATDOUBLE: v[i] = *(double *)px; break;
		default:          v[i] = *(unsigned char *)px; break;
		}
}

void pixput(const Peer *p, jint x, jint y, jint z, const double *v)
{
	char *px;
	int es = elsize(p->pixietype);
	if (p->kind != 0) {
		derivedput(p, x, y, z, v);
		return;
	}
	px = pixadrs(p, x, y, z);
	for (int i = 0; i < p->pixies && i < MAXPIXIES; i++, px += es)
		switch (p->pixietype) {
		case PXDATUSHORT: *(unsigned short *)px = (unsigned short)v[i]; break;
		case PXDATUINT:   *(unsigned int *)px = (unsigned int)v[i]; break;
		case PXDATULONG:  *(unsigned long *)px = (unsigned long)v[i]; break;
		case PXDATFLOAT:  *(float *)px = (float)v[i]; break;
		case PXDATDOUBLE: *(double *)px = v[i]; break;
		default:          *(unsigned char *)px = (unsigned char)v[i]; break;
		}
}

/* Moves length pixels between the Java array (from its start) and the image from window pixel
 * (x, y, z); returns the count of pixels moved. */
static jint iomove(JNIEnv *env, jobject img, jarray a, jint length, jint x, jint y, jint z, int write, int jsize, int jtype)
{
	Peer *p = peerof(env, img);
	jlong dim[3], at[3], c[3], lin, total;
	jint alen, k = 0, n, sel = 0;
	int o[3] = { 0, 1, 2 };
	char *buf;
	if (p == NULL || !p->defined)
		return PXERNODATA;
	if (a == NULL || length <= 0)
		return 0;
	dim[0] = p->sex - p->nwx;
	dim[1] = p->sey - p->nwy;
	dim[2] = p->sez - p->nwz;
	at[0] = x;
	at[1] = y;
	at[2] = z;
	for (int i = 0; i < 3; i++)
		if (at[i] < 0 || at[i] >= dim[i])
			return 0;
	if (p->iomode & 4) {
		o[0] = 2; o[1] = 0; o[2] = 1;
	} else if (p->iomode & 2) {
		o[0] = 1; o[1] = 0; o[2] = 2;
	}
	for (int i = 0; i < p->pixies && i < MAXPIXIES; i++)
		sel += (p->iomask >> i) & 1;
	if (sel == 0)
		return 0;
	total = dim[0] * dim[1] * dim[2];
	lin = at[o[0]] + dim[o[0]] * (at[o[1]] + dim[o[1]] * at[o[2]]);
	alen = (*env)->GetArrayLength(env, a);
	buf = (*env)->GetPrimitiveArrayCritical(env, a, NULL);
	if (buf == NULL)
		return 0;
	for (n = 0; n < length && lin < total && k + sel <= alen; n++, lin++) {
		double v[MAXPIXIES];
		c[o[0]] = lin % dim[o[0]];
		c[o[1]] = lin / dim[o[0]] % dim[o[1]];
		c[o[2]] = lin / dim[o[0]] / dim[o[1]];
		pixget(p, p->nwx + c[0], p->nwy + c[1], p->nwz + c[2], v);
		for (int pi = 0; pi < p->pixies && pi < MAXPIXIES; pi++) {
			char *jv;
			if (!((p->iomask >> pi) & 1))
				continue;
			jv = buf + (size_t)k++ * jsize;
			if (write) {
				switch (jtype) {
				case 'B': v[pi] = *(unsigned char *)jv; break;
				case 'S': v[pi] = *(unsigned short *)jv; break;
				case 'I': v[pi] = *(unsigned int *)jv; break;
				case 'F': v[pi] = *(float *)jv; break;
				default:  v[pi] = *(double *)jv; break;
				}
			} else {
				switch (jtype) {
				case 'B': *(jbyte *)jv = (jbyte)(unsigned)v[pi]; break;
				case 'S': *(jshort *)jv = (jshort)(unsigned)v[pi]; break;
				case 'I': *(jint *)jv = (jint)(unsigned)v[pi]; break;
				case 'F': *(jfloat *)jv = (jfloat)v[pi]; break;
				default:  *(jdouble *)jv = v[pi]; break;
				}
			}
		}
		if (write)
			pixput(p, p->nwx + c[0], p->nwy + c[1], p->nwz + c[2], v);
	}
	(*env)->ReleasePrimitiveArrayCritical(env, a, buf, write ? JNI_ABORT : 0);
	return n;
}

/* Jpximage: (ip, array, length, x, y); Jpximage3: (ip, array, length, x, y, plane). */
#define IOCALLS(suffix, atype, jsize, jtype)                                                                     \
JNIEXPORT jint JNICALL Java_Jpximage_ioread_1##suffix(JNIEnv *env, jobject img, jint ip, atype dat, jint length, jint x, jint y) \
{ return iomove(env, img, dat, length, x, y, 0, 0, jsize, jtype); }                                              \
JNIEXPORT jint JNICALL Java_Jpximage_iorite_1##suffix(JNIEnv *env, jobject img, jint ip, atype dat, jint length, jint x, jint y) \
{ return iomove(env, img, dat, length, x, y, 0, 1, jsize, jtype); }                                              \
JNIEXPORT jint JNICALL Java_Jpximage_iowait_1##suffix(JNIEnv *env, jobject img, jint ip, atype dat) { return 1; } \
JNIEXPORT jint JNICALL Java_Jpximage3_ioread_1##suffix(JNIEnv *env, jobject img, jint ip, atype dat, jint length, jint x, jint y, jint plane) \
{ return iomove(env, img, dat, length, x, y, plane, 0, jsize, jtype); }                                          \
JNIEXPORT jint JNICALL Java_Jpximage3_iorite_1##suffix(JNIEnv *env, jobject img, jint ip, atype dat, jint length, jint x, jint y, jint plane) \
{ return iomove(env, img, dat, length, x, y, plane, 1, jsize, jtype); }
IOCALLS(byte, jbyteArray, 1, 'B')
IOCALLS(short, jshortArray, 2, 'S')
IOCALLS(int, jintArray, 4, 'I')
IOCALLS(float, jfloatArray, 4, 'F')
IOCALLS(double, jdoubleArray, 8, 'D')

/*
 * Jpxerrno.mesg: the message of each library error code, as the codes are described
 * beside their constants in Jpxerrno.
 */

static const char *const mesgs[] = {
	"Error", "Out of memory", "Hardware error; reboot required", "User break",
	"Internal logic error", "Requested option isn't available", "File open/close or I/O error",
	"Requested driver is not installed", "Search failed", "File system supports neither files nor directories",
	"Illegal mode", "Item not found", "File not found", "File already exists",
	"File too large to have one section", "Ill-formed algebraic or subroutine expression",
	"Math error: divide by 0, overflow, illegal limit", "Bad function parameter",
	"Requested data doesn't exist", "Requested operation cannot be attempted in the current context",
	"Requested color cannot be specified on this system", "Device I/O error",
	"File or device is already open", "Time limit exceeded", "File or device is not open",
	"Failed to allocate requested amount of device memory", "Feature not available",
	"Unimplemented function", "No key", "Invalid trigger", "Provided buffer too small",
	"Illegal units", "Attempt to remap a linear condition into a nonlinear form",
	"Compressed data cannot be mapped as specified", "Extra space required",
	"Too late to perform this operation", "Locking or synchronization resource not available",
	"Missing module file", "Missing function", "Ill-formed structure", "Objects not chained properly",
	"Resource is busy", "Device fault", "Operating system call failed",
	"Buffer space prohibits completion of the requested operation", "State has changed",
	"Operation requires different hardware", "Mode unsupported by the X11 connection",
	"X11 error", "Feature not available in this software version", "Unknown error",
	"Dimension not supported by the hardware", "Not set up for the requested action",
	"Driver version mismatch", "Required driver not found", "Operating system configuration required",
	"Can't open file", "32/64 bit conversion error", "No camera with the requested id",
	"Queueing buffer is full", "Buffer space too big", "Thread error", "Data encoding error",
	"Data corrupt",
};

JNIEXPORT jstring JNICALL Java_Jpxerrno_mesg(JNIEnv *env, jclass cls, jint pxerror)
{
	char buf[64];
	if (pxerror < 0 && -pxerror <= (int)(sizeof mesgs / sizeof mesgs[0]))
		return (*env)->NewStringUTF(env, mesgs[-pxerror - 1]);
	snprintf(buf, sizeof buf, "Error %d", pxerror);
	return (*env)->NewStringUTF(env, buf);
}

JNIEXPORT jstring JNICALL Java_Jpximage_peerVersionId(JNIEnv *env, jclass cls, jint zero)
{
	return (*env)->NewStringUTF(env, "jpximage stand-in");
}

JNIEXPORT jlong JNICALL Java_Jpximage_peerHeapStatus(JNIEnv *env, jclass cls, jint mode) { return 0; }
