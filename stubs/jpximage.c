/*
 * stubs/jpximage.c -- plain stand-in for the native library jpximage (the image access library),
 * which the Java classes Jpximage and Jpximage3 bind to. The real library can't be had here;
 * this one lets the program's own Java code load it and run. Its memory blocks are real
 * memory: each block from pixelalloc carries its element type in a small header before
 * the address handed out, so the element calls (pixelgetint, pixelzero, ...) know the size
 * of one element. The image peer entries are zeroed tables of csize() bytes; an image
 * that no native definition has filled has no pixels.
 */
#include <jni.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define PXDATATYPE  0x000FF
#define PXDATUCHAR  0x00001
#define PXDATUSHORT 0x00002
#define PXDATUINT   0x00004
#define PXDATULONG  0x00008
#define PXDATFLOAT  0x00010
#define PXDATDOUBLE 0x00020

/* header before each block: its element type, element count */
typedef struct { jint type; jint pad; jlong count; } Head;
#define HEAD(a) ((Head *)((char *)(intptr_t)(a) - sizeof(Head)))

/* size of one image peer entry */
#define PEERSIZE 256

static int elsize(int datatype)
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

static void throwerr(JNIEnv *env, int err, const char *func)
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

/*
 * Peer entries: filter slots 0..3 hold the addresses of chained filter entries.
 */

typedef struct {
	jlong filter[4];
	jint filterstack[4];
	jint defined;			/* nonzero once a memory definition filled the entry */
	jlong data;			/* address of the first pixel */
	jint xdim, ydim, pixies, pixietype, bitsused, pixelhint;
	jint nwx, nwy, sex, sey;	/* access window of ioset */
	jlong next;			/* next pixie of the window to read or write, counted in the window */
} Peer;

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

/* Packed 8-bit RGB (or RGBX) pixels of a row to AWT's 0xAARRGGBB, rwidth pixels into awt
 * from index bwidth. */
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
		d[bwidth + i] = (jint)0xff000000 | (s[i * step] & 0xff) << 16 | (s[i * step + 1] & 0xff) << 8 | (s[i * step + 2] & 0xff);
	(*env)->ReleaseIntArrayElements(env, awt, d, 0);
	(*env)->ReleaseByteArrayElements(env, src, s, JNI_ABORT);
}

JNIEXPORT void JNICALL Java_Jpximage_RGBToAwt(JNIEnv *env, jclass cls, jbyteArray rgb, jintArray awt, jint bwidth, jint rwidth) { toawt(env, rgb, awt, bwidth, rwidth, 3); }
JNIEXPORT void JNICALL Java_Jpximage_RGBXToAwt(JNIEnv *env, jclass cls, jbyteArray rgbx, jintArray awt, jint bwidth, jint rwidth) { toawt(env, rgbx, awt, bwidth, rwidth, 4); }

/* The peer entry of an image: the first table entry, at peeradrs. */
static Peer *peerof(JNIEnv *env, jobject img)
{
	jfieldID f = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, img), "peeradrs", "J");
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

static jobject getobj(JNIEnv *env, jobject o, const char *name, const char *sig)
{
	jfieldID f = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, o), name, sig);
	if (f == NULL) {
		(*env)->ExceptionClear(env);
		return NULL;
	}
	return (*env)->GetObjectField(env, o, f);
}

static void setwind(JNIEnv *env, jobject w, jint nwx, jint nwy, jint sex, jint sey)
{
	if (w == NULL)
		return;
	setint(env, w, "nwx", nwx);
	setint(env, w, "nwy", nwy);
	setint(env, w, "sex", sex);
	setint(env, w, "sey", sey);
}

/* The image's Java fields (imdim, wind, d, h) from its peer entry. */
static void ctoj(JNIEnv *env, jobject img, Peer *p, jfloat xpelsx, jfloat xpelsy, jint units)
{
	jobject d = getobj(env, img, "d", "LJpximagedata;"), h = getobj(env, img, "h", "LJpximagehints;");
	setwind(env, getobj(env, img, "imdim", "LJpxywindow;"), 0, 0, p->xdim, p->ydim);
	setwind(env, getobj(env, img, "wind", "LJpxywindow;"), 0, 0, p->xdim, p->ydim);
	if (d != NULL) {
		setint(env, d, "pixietype", p->pixietype);
		setint(env, d, "pixies", p->pixies);
		setint(env, d, "pixelhint", p->pixelhint);
		setint(env, d, "i_bitsused", p->bitsused);
	}
	if (h != NULL) {
		setfloat(env, h, "pixelwidth", xpelsx);
		setfloat(env, h, "pixelheight", xpelsy);
		setshort(env, h, "widthunits", (jshort)(jbyte)units);
		setshort(env, h, "heightunits", (jshort)(jbyte)units);
	}
}

static jint getjint(JNIEnv *env, jobject o, const char *name)
{
	jfieldID f = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, o), name, "I");
	if (f == NULL) {
		(*env)->ExceptionClear(env);
		return 0;
	}
	return (*env)->GetIntField(env, o, f);
}

/*
 * An image over memory at cData: dimensions pt, pixies of pixietype with bitsused bits,
 * pixies to a pixel, stored line after line. size, when not 0, is the memory's size in
 * bytes, which must hold the image (else PXERTOOSMALL, -31); a bad type or dimension is
 * PXERBADPARM, -18.
 */
static jint defmemory(JNIEnv *env, jobject img, jlong cData, jlong size, jobject pt, jint pixietype,
	jint bitsused, jint pixies, jint hint, jfloat xpelsx, jfloat xpelsy, jint units)
{
	Peer *p = peerof(env, img);
	jint x = pt ? getjint(env, pt, "x") : 0, y = pt ? getjint(env, pt, "y") : 0;
	int es = elsize(pixietype);
	if (p == NULL || cData == 0 || es == 0 || x <= 0 || y <= 0 || pixies <= 0) {
		throwerr(env, -18, "pximage_memory");
		return -18;
	}
	if (size != 0 && size < (jlong)x * y * pixies * es) {
		throwerr(env, -31, "pximage_memory");
		return -31;
	}
	memset(p, 0, sizeof *p);
	p->defined = 1;
	p->data = cData;
	p->xdim = x;
	p->ydim = y;
	p->pixies = pixies;
	p->pixietype = pixietype & PXDATATYPE;
	p->bitsused = bitsused > 0 ? bitsused : es * 8;
	p->pixelhint = hint;
	p->sex = x;
	p->sey = y;
	ctoj(env, img, p, xpelsx, xpelsy, units);
	return 0;
}

JNIEXPORT jint JNICALL Java_Jpximage_pximage_1memory(JNIEnv *env, jobject img, jlong cData, jobject pt, jint ri, jint ni, jint bo, jint ri0, jint ni0, jint flags)
{
	return defmemory(env, img, cData, 0, pt, ri, ni, bo, ri0, 0, 0, 0);
}

JNIEXPORT jint JNICALL Java_Jpximage_pximage_1memory2(JNIEnv *env, jobject img, jlong cData, jobject pt, jint ri, jint ni, jint bo, jint ri0, jint ni0, jint flags, jfloat xpelsx, jfloat xpelsy, jint shpax)
{
	return defmemory(env, img, cData, 0, pt, ri, ni, bo, ri0, xpelsx, xpelsy, shpax);
}

/* (address, size in bytes, dimensions, class, pixie type, bits used, pixies, hint, flags,
 * pixel width, pixel height, units), as the callers pass them. */
JNIEXPORT jint JNICALL Java_Jpximage_pximage_1memory3(JNIEnv *env, jobject img, jlong cRed, jlong cGreen, jobject pt, jint ri, jint ni, jint bo, jint ri0, jint ni0, jint flags, jfloat xpelsx, jfloat xpelsy, jint shpax)
{
	return defmemory(env, img, cRed, cGreen, pt, ni, bo, ri0, ni0, xpelsx, xpelsy, shpax);
}

/*
 * Sequential access: ioset starts at the window's first pixie; each read or write moves on
 * through the window, line after line.
 */

JNIEXPORT jint JNICALL Java_Jpximage_ioset(JNIEnv *env, jobject img, jint job, jint pid, jint prot)
{
	Peer *p = peerof(env, img);
	if (p == NULL || !p->defined) {
		throwerr(env, -19, "ioset");
		return -19;
	}
	p->next = 0;
	return 0;
}

/* Copies len pixies between the Java array (from off) and the image; returns the count. */
static jint iomove(JNIEnv *env, jobject img, jarray a, jint off, jint len, int write, int jsize, int jtype)
{
	Peer *p = peerof(env, img);
	jlong wx, total, n;
	char *buf;
	int es;
	if (p == NULL || !p->defined || a == NULL || len <= 0)
		return p && p->defined ? 0 : -19;
	wx = (jlong)(p->sex - p->nwx) * p->pixies;
	total = wx * (p->sey - p->nwy);
	es = elsize(p->pixietype);
	if (off < 0 || off + len > (*env)->GetArrayLength(env, a))
		return -18;
	buf = (*env)->GetPrimitiveArrayCritical(env, a, NULL);
	for (n = 0; n < len && p->next < total; n++, p->next++) {
		jlong line = p->next / wx, col = p->next % wx;
		char *px = (char *)(intptr_t)p->data
			+ (((p->nwy + line) * (jlong)p->xdim * p->pixies) + (jlong)p->nwx * p->pixies + col) * es;
		char *jv = buf + (size_t)(off + n) * jsize;
		double v;
		if (write) {
			switch (jtype) {
			case 'B': v = *(unsigned char *)jv; break;
			case 'S': v = *(unsigned short *)jv; break;
			case 'I': v = *(unsigned int *)jv; break;
			case 'F': v = *(float *)jv; break;
			default:  v = *(double *)jv; break;
			}
			switch (p->pixietype) {
			case PXDATUSHORT: *(unsigned short *)px = (unsigned short)v; break;
			case PXDATUINT:   *(unsigned int *)px = (unsigned int)v; break;
			case PXDATULONG:  *(unsigned long *)px = (unsigned long)v; break;
			case PXDATFLOAT:  *(float *)px = (float)v; break;
			case PXDATDOUBLE: *(double *)px = v; break;
			default:          *(unsigned char *)px = (unsigned char)v; break;
			}
		} else {
			switch (p->pixietype) {
			case PXDATUSHORT: v = *(unsigned short *)px; break;
			case PXDATUINT:   v = *(unsigned int *)px; break;
			case PXDATULONG:  v = (double)*(unsigned long *)px; break;
			case PXDATFLOAT:  v = *(float *)px; break;
			case PXDATDOUBLE: v = *(double *)px; break;
			default:          v = *(unsigned char *)px; break;
			}
			switch (jtype) {
			case 'B': *(jbyte *)jv = (jbyte)(unsigned)v; break;
			case 'S': *(jshort *)jv = (jshort)(unsigned)v; break;
			case 'I': *(jint *)jv = (jint)(unsigned)v; break;
			case 'F': *(jfloat *)jv = (jfloat)v; break;
			default:  *(jdouble *)jv = v; break;
			}
		}
	}
	(*env)->ReleasePrimitiveArrayCritical(env, a, buf, 0);
	return (jint)n;
}

#define IOCALLS(suffix, atype, jsize, jtype)                                                                     \
JNIEXPORT jint JNICALL Java_Jpximage_ioread_1##suffix(JNIEnv *env, jobject img, jint job, atype erg, jint off, jint len, jint rslt) \
{ return iomove(env, img, erg, off, len, 0, jsize, jtype); }                                                     \
JNIEXPORT jint JNICALL Java_Jpximage_iorite_1##suffix(JNIEnv *env, jobject img, jint job, atype erg, jint off, jint len, jint rslt) \
{ return iomove(env, img, erg, off, len, 1, jsize, jtype); }                                                     \
JNIEXPORT jint JNICALL Java_Jpximage_iowait_1##suffix(JNIEnv *env, jobject img, jint job, atype erg) { return 1; }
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
