/*
 * stubs/jpxipl_files.c -- part of the stand-in for the native library jpxipl (the image processing
 * library): the file information (pxio8_fileinfo, which asks the part of the file's format, found
 * by the file's first bytes), the file I/O buffer size, the CRC of a file, and what the
 * formats' parts (stubs/jpxipl_<format>.c) share: the file names, the fields of Jpximfileinfo,
 * the images' pixels, and a file's image put into an image (pxraster_put: the file's window,
 * resize, colours and bits) and an image's line taken as a file's samples (pxraster_line); see
 * stubs/jpxipl_files.h.
 */
#include "jpxipl_files.h"
#include <math.h>
#include <stdlib.h>
#include <string.h>

jint pxthrow(JNIEnv *env, jint code, const char *func)
{
	if (code < 0 && !(*env)->ExceptionCheck(env))
		unavailable(env, code, func);
	return code;
}

int pxpath(JNIEnv *env, jstring s, char *buf, size_t n)
{
	const char *c;
	int r = 0;
	if (s == NULL || (c = (*env)->GetStringUTFChars(env, s, NULL)) == NULL)
		return PXERBADPARM;
	if (strlen(c) + 1 > n)
		r = PXERBADPARM;
	else
		strcpy(buf, c);
	(*env)->ReleaseStringUTFChars(env, s, c);
	return r;
}

static jfieldID field(JNIEnv *env, jobject o, const char *name, const char *sig)
{
	jfieldID f;
	if (o == NULL)
		return NULL;
	f = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, o), name, sig);
	if (f == NULL)
		(*env)->ExceptionClear(env);
	return f;
}

void pxsetint(JNIEnv *env, jobject o, const char *name, jint v)
{
	jfieldID f = field(env, o, name, "I");
	if (f != NULL)
		(*env)->SetIntField(env, o, f, v);
}

void pxsetfloat(JNIEnv *env, jobject o, const char *name, jfloat v)
{
	jfieldID f = field(env, o, name, "F");
	if (f != NULL)
		(*env)->SetFloatField(env, o, f, v);
}

void pxsetdouble(JNIEnv *env, jobject o, const char *name, jdouble v)
{
	jfieldID f = field(env, o, name, "D");
	if (f != NULL)
		(*env)->SetDoubleField(env, o, f, v);
}

void pxsetstring(JNIEnv *env, jobject o, const char *name, const char *v)
{
	jfieldID f = field(env, o, name, "Ljava/lang/String;");
	if (f != NULL)
		(*env)->SetObjectField(env, o, f, v ? (*env)->NewStringUTF(env, v) : NULL);
}

void pxsetintelem(JNIEnv *env, jobject o, const char *name, int index, jint v)
{
	jintArray a = pxgetobj(env, o, name, "[I");
	if (a != NULL && index >= 0 && index < (*env)->GetArrayLength(env, a))
		(*env)->SetIntArrayRegion(env, a, index, 1, &v);
}

void pxsetshortelem(JNIEnv *env, jobject o, const char *name, int index, jshort v)
{
	jshortArray a = pxgetobj(env, o, name, "[S");
	if (a != NULL && index >= 0 && index < (*env)->GetArrayLength(env, a))
		(*env)->SetShortArrayRegion(env, a, index, 1, &v);
}

void pxsetstringelem(JNIEnv *env, jobject o, const char *name, int index, const char *v)
{
	jobjectArray a = pxgetobj(env, o, name, "[Ljava/lang/String;");
	if (a != NULL && index >= 0 && index < (*env)->GetArrayLength(env, a))
		(*env)->SetObjectArrayElement(env, a, index, v ? (*env)->NewStringUTF(env, v) : NULL);
}

jint pxgetint(JNIEnv *env, jobject o, const char *name)
{
	jfieldID f = field(env, o, name, "I");
	return f != NULL ? (*env)->GetIntField(env, o, f) : 0;
}

jobject pxgetobj(JNIEnv *env, jobject o, const char *name, const char *sig)
{
	jfieldID f = field(env, o, name, sig);
	return f != NULL ? (*env)->GetObjectField(env, o, f) : NULL;
}

/* The window w (Jpxywindow, or Jpxyzwindow with z) from (0, 0[, 0]) to (x, y[, z]). */
static void setwind(JNIEnv *env, jobject w, int x, int y, int z, int threed)
{
	pxsetint(env, w, "nwx", 0);
	pxsetint(env, w, "nwy", 0);
	pxsetint(env, w, "sex", x);
	pxsetint(env, w, "sey", y);
	if (threed) {
		pxsetint(env, w, "nwz", 0);
		pxsetint(env, w, "sez", z);
	}
}

void pxinfo_image(JNIEnv *env, jobject info, const char *type, int x, int y, int z,
	int pixies, int pixietype, int bitsused, int hint)
{
	jobject d = pxgetobj(env, info, "d", "LJpximagedata;");
	pxsetstring(env, info, "type", type);
	setwind(env, pxgetobj(env, info, "imdim", "LJpxywindow;"), x, y, 1, 0);
	setwind(env, pxgetobj(env, info, "imdim3", "LJpxyzwindow;"), x, y, z, 1);
	pxsetint(env, d, "pixietype", pixietype);
	pxsetint(env, d, "pixies", pixies);
	pxsetint(env, d, "i_bitsused", bitsused);
	pxsetint(env, d, "pixelhint", hint);
}

/*
 * Images: through their Java calls ioset(mode, type, mask), ioread_double(ip, values, length,
 * x, y[, z]) and iorite_double(...), with mode PXREAD (0) or PXRITE (1) and all pixies masked.
 */

int pximg_open(JNIEnv *env, jobject img, Pximg *p)
{
	jclass c3;
	jobject w, d;
	memset(p, 0, sizeof *p);
	p->env = env;
	p->img = img;
	if (img == NULL)
		return PXERBADPARM;
	c3 = (*env)->FindClass(env, "Jpximage3");
	if (c3 == NULL)
		return PXERBADPARM;
	p->threed = (*env)->IsInstanceOf(env, img, c3);
	w = pxgetobj(env, img, "wind", p->threed ? "LJpxyzwindow;" : "LJpxywindow;");
	d = pxgetobj(env, img, "d", "LJpximagedata;");
	if (w == NULL || d == NULL)
		return PXERBADPARM;
	p->width = pxgetint(env, w, "sex") - pxgetint(env, w, "nwx");
	p->height = pxgetint(env, w, "sey") - pxgetint(env, w, "nwy");
	p->depth = p->threed ? pxgetint(env, w, "sez") - pxgetint(env, w, "nwz") : 1;
	p->pixies = pxgetint(env, d, "pixies");
	p->pixietype = pxgetint(env, d, "pixietype");
	p->bitsused = pxgetint(env, d, "i_bitsused");
	p->hint = pxgetint(env, d, "pixelhint");
	if (p->width <= 0 || p->height <= 0 || p->depth <= 0 || p->pixies <= 0)
		return PXERNODATA;
	p->line = (*env)->NewDoubleArray(env, p->width * p->pixies);
	return p->line != NULL ? 0 : PXERMALLOC;
}

/* ioset for reading (2) or writing (1), then one line through ioread_double or iorite_double. */
static int moveline(Pximg *p, int y, int z, int write)
{
	JNIEnv *env = p->env;
	jclass c = (*env)->GetObjectClass(env, p->img);
	jmethodID m;
	jint n;
	if (y < 0 || y >= p->height || z < 0 || z >= p->depth)
		return PXERBADPARM;
	if (p->mode != (write ? 1 : 2)) {
		m = (*env)->GetMethodID(env, c, "ioset", "(III)I");
		if (m == NULL)
			return PXERBADPARM;
		n = (*env)->CallIntMethod(env, p->img, m, write ? 1 : 0, PXDATDOUBLE,
			p->pixies >= 32 ? -1 : (1 << p->pixies) - 1);
		if ((*env)->ExceptionCheck(env))
			return PXERNODATA;
		if (n < 0)
			return n;
		p->mode = write ? 1 : 2;
	}
	if (p->threed) {
		m = (*env)->GetMethodID(env, c, write ? "iorite_double" : "ioread_double", "(I[DIIII)I");
		if (m == NULL)
			return PXERBADPARM;
		n = (*env)->CallIntMethod(env, p->img, m, 0, p->line, p->width, 0, y, z);
	} else {
		m = (*env)->GetMethodID(env, c, write ? "iorite_double" : "ioread_double", "(I[DIII)I");
		if (m == NULL)
			return PXERBADPARM;
		n = (*env)->CallIntMethod(env, p->img, m, 0, p->line, p->width, 0, y);
	}
	if ((*env)->ExceptionCheck(env))
		return PXERNODATA;
	return n < 0 ? n : 0;
}

int pximg_get(Pximg *p, int y, int z, double *vals)
{
	int r = moveline(p, y, z, 0);
	if (r == 0)
		(*p->env)->GetDoubleArrayRegion(p->env, p->line, 0, p->width * p->pixies, vals);
	return r;
}

int pximg_put(Pximg *p, int y, int z, const double *vals)
{
	if (p->line == NULL)
		return PXERNODATA;
	(*p->env)->SetDoubleArrayRegion(p->env, p->line, 0, p->width * p->pixies, vals);
	return moveline(p, y, z, 1);
}

void pximg_close(Pximg *p)
{
	if (p->line != NULL)
		(*p->env)->DeleteLocalRef(p->env, p->line);
	p->line = NULL;
}

static int isbgr(const Pximg *p)
{
	return p->hint == PXHINTBGR || p->hint == PXHINTBGRX;
}

int pxbits(double m)
{
	int b = 1;
	while (b < 32 && ldexp(1, b) - 1 < m)
		b++;
	return b;
}

void pxinfo_file(JNIEnv *env, jobject info, const char *type, int w, int h, int n, int c, int bits)
{
	pxinfo_image(env, info, type, w, h, n, c, bits <= 8 ? PXDATUCHAR : bits <= 16 ? PXDATUSHORT : PXDATUINT,
		bits, c == 3 ? PXHINTRGB : PXHINTGREY);
}

/*
 * A file's sample f of 0 to fmax as a value of the image: where fmax is a whole number of bits
 * and not fewer than the image's, its low bits are dropped (as tofile postfixed them), else it
 * is scaled; of 0 to 1 in an image of real pixies.
 */
static double fromfile(const Pximg *p, double f, double fmax)
{
	int fb = pxbits(fmax);
	f = f < 0 ? 0 : f > fmax ? fmax : f;
	if (p->pixietype >= PXDATFLOAT)
		return f / fmax;
	if (ldexp(1, fb) - 1 == fmax && fb >= p->bitsused)
		return floor(ldexp(floor(f + 0.5), p->bitsused - fb));
	return floor(f * (ldexp(1, p->bitsused) - 1) / fmax + 0.5);
}

/*
 * A value v of the image as a sample of |bits| bits: where the file has more bits than the
 * image, the zero bits are postfixed (bits > 0) or prefixed (bits < 0); where fewer, the low
 * bits are dropped. An image of real pixies has values of 0 to 1. Where bits is 0, v as it is.
 */
static double tofile(const Pximg *p, double v, int bits)
{
	int b = abs(bits);
	double fmax = ldexp(1, b) - 1;
	if (bits == 0)
		return v;
	if (p->pixietype >= PXDATFLOAT)
		v *= fmax;
	else if (b < p->bitsused || bits > 0)
		v = floor(ldexp(floor(v + 0.5), b - p->bitsused));
	v = floor(v + 0.5);
	return v < 0 ? 0 : v > fmax ? fmax : v;
}

/* The samples s of r at (fx, fy) of its part win (x, y, width, height): of the nearest pixel, or
 * (bilinear) of the four nearest, weighted. */
static void sample(const Pxraster *r, const int win[4], double fx, double fy, int bilinear, double *s)
{
	double tx, ty;
	long x0, y0, x1, y1;
	if (!bilinear) {
		fx = floor(fx + 0.5);
		fy = floor(fy + 0.5);
	}
	fx = fx < 0 ? 0 : fx > win[2] - 1 ? win[2] - 1 : fx;
	fy = fy < 0 ? 0 : fy > win[3] - 1 ? win[3] - 1 : fy;
	x0 = (long)fx;
	y0 = (long)fy;
	x1 = win[0] + x0 + (x0 < win[2] - 1);
	y1 = win[1] + y0 + (y0 < win[3] - 1);
	tx = fx - x0;
	ty = fy - y0;
	x0 += win[0];
	y0 += win[1];
	for (int k = 0; k < r->c; k++) {
		s[k] = r->get(r, x0, y0, k);
		if (tx > 0 || ty > 0)
			s[k] = (1 - ty) * ((1 - tx) * s[k] + tx * r->get(r, x1, y0, k))
				+ ty * ((1 - tx) * r->get(r, x0, y1, k) + tx * r->get(r, x1, y1, k));
	}
}

int pxraster_put(Pximg *p, int z, const Pxraster *r, jobject wind, int mode)
{
	double *line = malloc(sizeof(double) * p->width * p->pixies), *s = malloc(sizeof(double) * r->c), v;
	int win[4] = { 0, 0, r->w, r->h }, err = line == NULL || s == NULL ? PXERMALLOC : 0;
	if (wind != NULL) {
		int x1 = pxgetint(p->env, wind, "sex"), y1 = pxgetint(p->env, wind, "sey");
		win[0] = pxgetint(p->env, wind, "nwx");
		win[1] = pxgetint(p->env, wind, "nwy");
		win[0] = win[0] < 0 ? 0 : win[0];
		win[1] = win[1] < 0 ? 0 : win[1];
		win[2] = (x1 > r->w ? r->w : x1) - win[0];
		win[3] = (y1 > r->h ? r->h : y1) - win[1];
		if (err == 0 && (win[2] <= 0 || win[3] <= 0))
			err = PXERBADPARM;
	}
	for (int y = 0; y < p->height && err == 0; y++) {
		for (int x = 0; x < p->width; x++) {
			double *o = line + (long)x * p->pixies;
			sample(r, win, (x + 0.5) * win[2] / p->width - 0.5, (y + 0.5) * win[3] / p->height - 0.5,
				(mode & 0xFF) == 'b', s);
			for (int k = 0; k < p->pixies; k++) {
				if (p->pixies >= 3 && k < 3)
					v = r->c >= 3 ? s[isbgr(p) ? 2 - k : k] : s[0];
				else if (k == 0)
					v = r->c >= 3 ? 0.299 * s[0] + 0.587 * s[1] + 0.114 * s[2] : s[0];
				else
					v = k < r->c && (r->c < 3) == (p->pixies < 3) ? s[k] : 0;
				o[k] = fromfile(p, v, r->fmax);
			}
		}
		err = pximg_put(p, y, z, line);
	}
	free(line);
	free(s);
	return err;
}

double pxraster_value(const Pxraster *r, long x, long y, int k)
{
	return ((const double *)r->ctx)[(y * r->w + x) * r->c + k];
}

int pxraster_line(Pximg *p, int y, int z, double *line, int c, int bits, double *out)
{
	int err = pximg_get(p, y, z, line);
	for (long x = 0; err == 0 && x < p->width; x++)
		for (int k = 0; k < c; k++)
			out[x * c + k] = tofile(p, line[x * p->pixies + (c >= 3 && k < 3 && isbgr(p) ? 2 - k : k)], bits);
	return err;
}

/*
 * pxio8_fileinfo: the format from the file's first bytes, then that format's part; a missing
 * file is PXERNOFILE, a file of no known format PXERFILEFORM.
 */
static int fileinfo(JNIEnv *env, const char *path, jobject info, int index)
{
	unsigned char m[12];
	size_t n;
	FILE *f = fopen(path, "rb");
	if (f == NULL)
		return PXERNOFILE;
	memset(m, 0, sizeof m);
	n = fread(m, 1, sizeof m, f);
	fclose(f);
	if (n >= 4 && ((m[0] == 'I' && m[1] == 'I' && (m[2] == 42 || m[2] == 43) && m[3] == 0)
		|| (m[0] == 'M' && m[1] == 'M' && m[2] == 0 && (m[3] == 42 || m[3] == 43))))
		return tiff_fileinfo(env, path, info, index);
	if (n >= 3 && m[0] == 0xFF && m[1] == 0xD8 && m[2] == 0xFF)
		return jpeg_fileinfo(env, path, info, index);
	if (n >= 12 && memcmp(m, "RIFF", 4) == 0 && memcmp(m + 8, "AVI ", 4) == 0)
		return avi_fileinfo(env, path, info, index);
	if ((n >= 2 && m[0] == 'B' && m[1] == 'M') || (n >= 4 && m[0] == 0 && m[1] == 0 && m[2] == 1 && m[3] == 0))
		return bmp_fileinfo(env, path, info, index);
	if (n >= 2 && m[0] == 'P' && m[1] >= '1' && m[1] <= '6')
		return pgm_fileinfo(env, path, info, index);
	if (n >= 9 && memcmp(m, "SIMPLE  =", 9) == 0)
		return fits_fileinfo(env, path, info, index);
	return PXERFILEFORM;
}

/* Jpxipl: public static native int pxio8_fileinfo(String fileName, Jpximfileinfo fileInfo, int index, int format) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxio8_1fileinfo(JNIEnv *env, jclass cls, jstring name, jobject info, jint index, jint format)
{
	char path[4096];
	int r = pxpath(env, name, path, sizeof path);
	if (r == 0)
		r = info != NULL ? fileinfo(env, path, info, index) : PXERBADPARM;
	return pxthrow(env, r, "pxio8_fileinfo");
}

/* Jpxipl: public static native int pxio8_fileinfoN(String fileName, Jpximfileinfo fileInfo[], int numEntries, int index, int format) throws JpxerrnoException:
 * the infos of images index, index+1, ... into the entries; the count filled, which is short
 * at the file's last image. */
JNIEXPORT jint JNICALL Java_Jpxipl_pxio8_1fileinfoN(JNIEnv *env, jclass cls, jstring name, jobjectArray infos, jint n, jint index, jint format)
{
	char path[4096];
	int r = pxpath(env, name, path, sizeof path), i;
	if (r == 0 && infos == NULL)
		r = PXERBADPARM;
	for (i = 0; r == 0 && i < n && i < (*env)->GetArrayLength(env, infos); i++) {
		jobject info = (*env)->GetObjectArrayElement(env, infos, i);
		int e = info != NULL ? fileinfo(env, path, info, index + i) : PXERBADPARM;
		if (e < 0 && i == 0)
			r = e;
		if (e < 0)
			break;
	}
	return r < 0 ? pxthrow(env, r, "pxio8_fileinfoN") : i;
}

/* The file I/O buffer size (as log2 of bytes, 0 for the default): kept and told back; the
 * stand-in's reads and writes don't depend on it. */
static jint iobufsize;

/* Jpxipl: public static native int pxio8_setiobufsize(int) */
JNIEXPORT jint JNICALL Java_Jpxipl_pxio8_1setiobufsize(JNIEnv *env, jclass cls, jint size)
{
	iobufsize = size;
	return 0;
}

/* Jpxipl: public static native int pxio8_getiobufsize() */
JNIEXPORT jint JNICALL Java_Jpxipl_pxio8_1getiobufsize(JNIEnv *env, jclass cls)
{
	return iobufsize;
}

/*
 * The CRC of a whole file: CRC-16 with polynomial 0x1021 from 0xFFFF, and CRC-32 with the
 * reflected polynomial 0xEDB88320 from and to 0xFFFFFFFF; a file that can't be read is PXERNOFILE.
 */
static int crcfile(JNIEnv *env, jstring name, int bits, jint *crc)
{
	char path[4096];
	unsigned char buf[8192];
	unsigned long c = bits == 16 ? 0xFFFF : 0xFFFFFFFFUL;
	size_t n;
	FILE *f;
	int r = pxpath(env, name, path, sizeof path);
	if (r < 0)
		return r;
	if ((f = fopen(path, "rb")) == NULL)
		return PXERNOFILE;
	while ((n = fread(buf, 1, sizeof buf, f)) > 0)
		for (size_t i = 0; i < n; i++) {
			if (bits == 16) {
				c ^= (unsigned long)buf[i] << 8;
				for (int k = 0; k < 8; k++)
					c = (c & 0x8000 ? c << 1 ^ 0x1021 : c << 1) & 0xFFFF;
			} else {
				c ^= buf[i];
				for (int k = 0; k < 8; k++)
					c = c & 1 ? c >> 1 ^ 0xEDB88320UL : c >> 1;
			}
		}
	r = ferror(f) ? PXERDOSIO : 0;
	fclose(f);
	*crc = (jint)(bits == 16 ? c : c ^ 0xFFFFFFFFUL);
	return r;
}

/* Jpxipl2: public static native int pxio8_crc16(Jpxabortfunc, String filename) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl2_pxio8_1crc16(JNIEnv *env, jclass cls, jobject abort, jstring name)
{
	jint crc = 0;
	int r = crcfile(env, name, 16, &crc);
	return r < 0 ? pxthrow(env, r, "pxio8_crc16") : crc;
}

/* Jpxipl2: public static native int pxio8_crc32(Jpxabortfunc, String filename) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl2_pxio8_1crc32(JNIEnv *env, jclass cls, jobject abort, jstring name)
{
	jint crc = 0;
	int r = crcfile(env, name, 32, &crc);
	return r < 0 ? pxthrow(env, r, "pxio8_crc32") : crc;
}
