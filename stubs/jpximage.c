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

typedef struct { jlong filter[4]; jint filterstack[4]; jint defined; } Peer;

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

JNIEXPORT jstring JNICALL Java_Jpximage_peerVersionId(JNIEnv *env, jclass cls, jint zero)
{
	return (*env)->NewStringUTF(env, "jpximage stand-in");
}

JNIEXPORT jlong JNICALL Java_Jpximage_peerHeapStatus(JNIEnv *env, jclass cls, jint mode) { return 0; }
