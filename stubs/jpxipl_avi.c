/*
 * stubs/jpxipl_avi.c -- part of the stand-in for the native library jpxipl (the image processing
 * library): the AVI file reads and writes and the AVI file information, written from the format's
 * public specification, for uncompressed (DIB) video frames: the frames are DIBs, read into and
 * written from images by stubs/jpxipl_bmp.c.
 *
 * Read: the first video stream's format (strf) and its frames ('##db' or '##dc' chunks of the
 * 'movi' lists, in the file's order, in the first RIFF and any 'AVIX' RIFF after it); an empty
 * chunk is no frame. A compressed stream is told by the file information but read by no call,
 * PXERNOPTION. Written: one video stream of DIB frames, 24 bits a pixel from images of three or
 * more pixies, else of 1, 4 or 8 bits with a palette, in one RIFF with an 'idx1' index and an INFO
 * list of the file information's strings; the OpenDML form adds its 'odml' list's frame count. A
 * file of one RIFF ends short of 4 GB: a frame past it is PXERTOOBIG.
 */
#include "jpxipl_files.h"
#include <stdint.h>
#include <stdlib.h>
#include <string.h>
#include <sys/types.h>

#define FCC(s) ((unsigned long)(unsigned char)(s)[0] | (unsigned long)(unsigned char)(s)[1] << 8 \
	| (unsigned long)(unsigned char)(s)[2] << 16 | (unsigned long)(unsigned char)(s)[3] << 24)

/* the INFO chunks of the strings of Jpximfileinfo */
static const char *const infoid[4] = { "ICRD", "ISFT", "ICMT", "ICOP" };
static const char *const infofield[4] = {
	"avi_creationdate", "avi_software", "avi_comments", "avi_copyright"
};

/* An AVI file as read: its video format, its frames, its rate and strings. */
typedef struct {
	FILE *f;
	unsigned char *strf;
	size_t strflen;
	int nframes, cap, streams, cur, vids, odml;
	off_t *off;
	unsigned long *size, rate, scale;
	char *info[4];
} Avi;

static void aviclose(Avi *a)
{
	if (a->f != NULL)
		fclose(a->f);
	free(a->strf);
	free(a->off);
	free(a->size);
	for (int i = 0; i < 4; i++)
		free(a->info[i]);
	memset(a, 0, sizeof *a);
}

/* size bytes at pos, malloc'ed, with a 0 after them; NULL where the file is short */
static unsigned char *readat(Avi *a, off_t pos, unsigned long size)
{
	unsigned char *b = malloc(size + 1);
	if (b != NULL && (fseeko(a->f, pos, SEEK_SET) != 0 || fread(b, 1, size, a->f) != size)) {
		free(b);
		return NULL;
	}
	if (b != NULL)
		b[size] = 0;
	return b;
}

/* The chunks from start to end, inside a list of type list (0 at the top of the file). */
static int walk(Avi *a, off_t start, off_t end, unsigned long list)
{
	unsigned char h[12], *b;
	off_t pos = start;
	int r = 0;
	while (r == 0 && pos + 8 <= end) {
		unsigned long id, size, type;
		off_t next;
		if (fseeko(a->f, pos, SEEK_SET) != 0 || fread(h, 1, 12, a->f) < 8)
			break;
		id = pxle(h, 4);
		size = pxle(h + 4, 4);
		type = pxle(h + 8, 4);
		next = pos + 8 + size + (size & 1);
		if (id == FCC("RIFF") || id == FCC("LIST")) {
			if (list == 0 ? type == FCC("AVI ") || type == FCC("AVIX") : id == FCC("LIST")) {
				if (type == FCC("strl"))
					a->cur = a->streams++;
				r = walk(a, pos + 12, next < end ? next : end, type);
			}
		} else if (next > end) {
			break;
		} else if (list == FCC("strl") && id == FCC("strh") && a->vids < 0 && type == FCC("vids") && size >= 28) {
			a->vids = a->cur;
			if ((b = readat(a, pos + 8, size)) != NULL) {
				a->scale = pxle(b + 20, 4);
				a->rate = pxle(b + 24, 4);
			}
			free(b);
		} else if (list == FCC("strl") && id == FCC("strf") && a->vids == a->cur && a->strf == NULL) {
			a->strf = readat(a, pos + 8, size);
			a->strflen = size;
		} else if (list == FCC("odml") && id == FCC("dmlh")) {
			a->odml = 1;
		} else if (list == FCC("INFO")) {
			for (int i = 0; i < 4; i++)
				if (id == FCC(infoid[i]) && a->info[i] == NULL)
					a->info[i] = (char *)readat(a, pos + 8, size);
		} else if ((list == FCC("movi") || list == FCC("rec ")) && size > 0 && a->vids >= 0
			&& h[2] == 'd' && (h[3] == 'b' || h[3] == 'c') && (h[0] - '0') * 10 + h[1] - '0' == a->vids) {
			if (a->nframes == a->cap) {
				a->cap = a->cap ? 2 * a->cap : 1024;
				a->off = realloc(a->off, a->cap * sizeof *a->off);
				a->size = realloc(a->size, a->cap * sizeof *a->size);
				if (a->off == NULL || a->size == NULL)
					return PXERMALLOC;
			}
			a->off[a->nframes] = pos + 8;
			a->size[a->nframes++] = size;
		}
		pos = next;
	}
	return r;
}

/*
 * Opens the AVI at path: a missing file is PXERNOFILE, one not an AVI, or with no video format or
 * no frames, PXERFILEFORM.
 */
static int aviopen(const char *path, Avi *a)
{
	unsigned char h[12];
	off_t end;
	int r;
	memset(a, 0, sizeof *a);
	a->vids = -1;
	if ((a->f = fopen(path, "rb")) == NULL)
		return PXERNOFILE;
	if (fread(h, 1, 12, a->f) != 12 || pxle(h, 4) != FCC("RIFF") || pxle(h + 8, 4) != FCC("AVI "))
		return PXERFILEFORM;
	if (fseeko(a->f, 0, SEEK_END) != 0 || (end = ftello(a->f)) < 0)
		return PXERDOSIO;
	if ((r = walk(a, 0, end, 0)) < 0)
		return r;
	return a->strf == NULL || a->nframes == 0 ? PXERFILEFORM : 0;
}

/* Its part of pxio8_fileinfo (stubs/jpxipl_files.h): the frames' format (the first frame's length
 * checked against it, its data not read), as many images as frames. */
int avi_fileinfo(JNIEnv *env, const char *path, jobject info, int index)
{
	Avi a;
	int r = aviopen(path, &a);
	if (r == 0 && (index < 0 || index >= a.nframes))
		r = PXERNODATA;
	if (r == 0)
		r = pxdib_fileinfo(env, info, "AVI", a.strf, a.strflen, a.strf, a.size[0], a.nframes);
	if (r == 0) {
		pxsetint(env, info, "bmp_framecnt", (jint)a.rate);
		pxsetint(env, info, "bmp_framesecs", (jint)a.scale);
		pxsetint(env, info, "bmp_aviVersion", a.odml ? 2000 : 1000);
		for (int i = 0; i < 4; i++)
			pxsetstring(env, info, infofield[i], a.info[i]);
	}
	aviclose(&a);
	return r;
}

/*
 * Frames first, first + 1, ... of the AVI at path into the planes of img (a Jpximage, or a
 * Jpximage3 a frame a plane, up to the file's last frame); win and mode as pxdib_read takes them.
 * A first frame past the file's last is PXERNODATA.
 */
static int aviread(JNIEnv *env, jobject img, jobject lut, jstring name, int first, jobject win, int mode)
{
	char path[4096];
	unsigned char *b;
	Pximg p = { 0 };
	Avi a = { 0 };
	int r = pxpath(env, name, path, sizeof path);
	if (r == 0)
		r = pximg_open(env, img, &p);
	if (r == 0)
		r = aviopen(path, &a);
	if (r == 0 && (first < 0 || first >= a.nframes))
		r = PXERNODATA;
	for (int z = 0; r == 0 && z < p.depth && first + z < a.nframes; z++) {
		if ((b = readat(&a, a.off[first + z], a.size[first + z])) == NULL)
			r = PXERFILEFORM;
		else
			r = pxdib_read(&p, z, lut, a.strf, a.strflen, b, a.size[first + z], win, mode);
		free(b);
	}
	aviclose(&a);
	pximg_close(&p);
	return r;
}

/* Jpxipl: public static native int pxio8_avireadseq(Jpxabortfunc, Jpximage3, Jpximage, java.lang.String, int, Jpxywindow, int) throws JpxerrnoException:
 * (abort, sequence, palette image or NULL, file name, first frame, window of the file or NULL, mode). */
JNIEXPORT jint JNICALL Java_Jpxipl_pxio8_1avireadseq(JNIEnv *env, jclass cls, jobject abort, jobject seq, jobject lut, jstring name, jint first, jobject win, jint mode)
{
	return pxthrow(env, aviread(env, seq, lut, name, first, win, mode), "pxio8_avireadseq");
}

/* Jpxipl: public static native int pxio8_aviread(Jpxabortfunc, Jpximage, Jpximage, java.lang.String, int, Jpxywindow, int) throws JpxerrnoException:
 * (abort, image, palette image or NULL, file name, frame, window of the file or NULL, mode). */
JNIEXPORT jint JNICALL Java_Jpxipl_pxio8_1aviread(JNIEnv *env, jclass cls, jobject abort, jobject img, jobject lut, jstring name, jint frame, jobject win, jint mode)
{
	return pxthrow(env, aviread(env, img, lut, name, frame, win, mode), "pxio8_aviread");
}

/*
 * An AVI being written: its header is written whole at the start, its frame count, lengths and
 * index filled in at the end.
 */
typedef struct {
	FILE *f;
	int width, height, colour, bits, nframes, cap;
	long xpels, ypels;
	off_t movi;		/* where the 'movi' LIST starts; the index's offsets are from its type */
	off_t totalframes, length, dmlh;	/* where their fields are */
	unsigned long *index;	/* offset and length a frame */
} Aviw;

/* A chunk of len bytes at *pos of b: its id and length; returns its data. */
static unsigned char *chunk(unsigned char *b, size_t *pos, const char *id, size_t len)
{
	unsigned char *d = b + *pos + 8;
	memcpy(b + *pos, id, 4);
	pxputle(b + *pos + 4, len, 4);
	*pos += 8 + len + (len & 1);
	return d;
}

/* A LIST of type at *pos of b, its chunks to follow; returns where it is, for listend. */
static size_t list(unsigned char *b, size_t *pos, const char *type)
{
	size_t at = *pos;
	memcpy(b + at, "LIST", 4);
	memcpy(b + at + 8, type, 4);
	*pos += 12;
	return at;
}

static void listend(unsigned char *b, size_t at, size_t pos)
{
	pxputle(b + at + 4, pos - at - 8, 4);
}

/*
 * The file begun at path, its format that of the first frame's image img (with lut, bits as
 * pxdib_write takes them), its rate and strings those of the file information info; the AVI
 * being written into handle[0].
 */
static int aviwriteinit(JNIEnv *env, jlongArray handle, jstring name, jobject img, jobject lut, int bits,
	jobject info, int odml)
{
	char path[4096];
	const char *s[4] = { 0 };
	jstring js[4] = { 0 };
	unsigned char *dib = NULL, *b = NULL, *d;
	size_t hdrlen, len, pos = 12, n, hdrl, strl, at;
	unsigned long rate = pxgetint(env, info, "bmp_framecnt"), scale = pxgetint(env, info, "bmp_framesecs");
	Pximg p = { 0 };
	Aviw *w = NULL;
	jlong h;
	int r = pxpath(env, name, path, sizeof path);
	if (r == 0 && (handle == NULL || (*env)->GetArrayLength(env, handle) < 1))
		r = PXERBADPARM;
	if (r == 0 && pxgetint(env, info, "bmp_compress") != 0)
		r = PXERNOPTION;
	if (r == 0)
		r = pximg_open(env, img, &p);
	if (r == 0)
		dib = pxdib_write(&p, 0, lut, bits, pxgetint(env, info, "bmp_biXPelsPerMeter"),
			pxgetint(env, info, "bmp_biYPelsPerMeter"), &hdrlen, &len, &r);
	n = 512 + (r == 0 ? hdrlen : 0);
	for (int i = 0; r == 0 && i < 4; i++)
		if ((js[i] = pxgetobj(env, info, infofield[i], "Ljava/lang/String;")) != NULL
			&& (s[i] = (*env)->GetStringUTFChars(env, js[i], NULL)) != NULL)
			n += 10 + strlen(s[i]);
	if (r == 0 && ((w = calloc(1, sizeof *w)) == NULL || (b = calloc(1, n)) == NULL))
		r = PXERMALLOC;
	if (r == 0) {
		/* a rate of no frames or no seconds is written as 1 frame a second */
		if (rate == 0 || scale == 0)
			rate = scale = 1;
		w->width = p.width;
		w->height = p.height;
		w->colour = p.pixies >= 3;
		w->bits = bits;
		w->xpels = pxgetint(env, info, "bmp_biXPelsPerMeter");
		w->ypels = pxgetint(env, info, "bmp_biYPelsPerMeter");
		memcpy(b, "RIFF\0\0\0\0AVI ", 12);
		hdrl = list(b, &pos, "hdrl");
		d = chunk(b, &pos, "avih", 56);
		pxputle(d, (unsigned long)(1000000.0 * scale / rate), 4);
		pxputle(d + 4, (unsigned long)((double)(len - hdrlen) * rate / scale), 4);
		pxputle(d + 12, 0x10, 4);	/* has an index */
		w->totalframes = d + 16 - b;
		pxputle(d + 24, 1, 4);
		pxputle(d + 28, len - hdrlen + 8, 4);
		pxputle(d + 32, p.width, 4);
		pxputle(d + 36, p.height, 4);
		strl = list(b, &pos, "strl");
		d = chunk(b, &pos, "strh", 56);
		memcpy(d, "vidsDIB ", 8);
		pxputle(d + 20, scale, 4);
		pxputle(d + 24, rate, 4);
		w->length = d + 32 - b;
		pxputle(d + 36, len - hdrlen + 8, 4);
		pxputle(d + 40, 0xFFFFFFFFUL, 4);
		pxputle(d + 52, p.width, 2);
		pxputle(d + 54, p.height, 2);
		memcpy(chunk(b, &pos, "strf", hdrlen), dib, hdrlen);
		listend(b, strl, pos);
		if (odml) {
			at = list(b, &pos, "odml");
			w->dmlh = chunk(b, &pos, "dmlh", 248) - b;
			listend(b, at, pos);
		}
		listend(b, hdrl, pos);
		at = list(b, &pos, "INFO");
		for (int i = 0; i < 4; i++)
			if (s[i] != NULL)
				memcpy(chunk(b, &pos, infoid[i], strlen(s[i]) + 1), s[i], strlen(s[i]) + 1);
		listend(b, at, pos);
		if (pos == at + 12)
			pos = at;
		w->movi = list(b, &pos, "movi");
		if ((w->f = fopen(path, "wb")) == NULL || fwrite(b, 1, pos, w->f) != pos)
			r = PXERDOSIO;
	}
	for (int i = 0; i < 4; i++)
		if (s[i] != NULL)
			(*env)->ReleaseStringUTFChars(env, js[i], s[i]);
	if (r < 0 && w != NULL && w->f != NULL)
		fclose(w->f);
	if (r == 0) {
		h = (jlong)(intptr_t)w;
		(*env)->SetLongArrayRegion(env, handle, 0, 1, &h);
	} else
		free(w);
	free(b);
	free(dib);
	pximg_close(&p);
	return r;
}

/* The AVI being written of handle[0]; NULL where there is none. */
static Aviw *aviw(JNIEnv *env, jlongArray handle)
{
	jlong h = 0;
	if (handle != NULL && (*env)->GetArrayLength(env, handle) >= 1)
		(*env)->GetLongArrayRegion(env, handle, 0, 1, &h);
	return (Aviw *)(intptr_t)h;
}

/* Jpxipl: public static native int pxio8_aviwriteseqinit(Jpxabortfunc, long[], java.lang.String, Jpximage, Jpximage, int, Jpximfileinfo, int) throws JpxerrnoException:
 * (abort, handle, file name, first frame's image, palette image or NULL, bits a pixie, file
 * information, frames to come). */
JNIEXPORT jint JNICALL Java_Jpxipl_pxio8_1aviwriteseqinit(JNIEnv *env, jclass cls, jobject abort, jlongArray handle, jstring name, jobject img, jobject lut, jint bits, jobject info, jint frames)
{
	return pxthrow(env, aviwriteinit(env, handle, name, img, lut, bits, info, 0), "pxio8_aviwriteseqinit");
}

/* Jpxipl: public static native int pxio8_aviodmlwriteseqinit(Jpxabortfunc, long[], java.lang.String, Jpximage, Jpximage, int, Jpximfileinfo, int) throws JpxerrnoException:
 * as pxio8_aviwriteseqinit, in the OpenDML form. */
JNIEXPORT jint JNICALL Java_Jpxipl_pxio8_1aviodmlwriteseqinit(JNIEnv *env, jclass cls, jobject abort, jlongArray handle, jstring name, jobject img, jobject lut, jint bits, jobject info, jint frames)
{
	return pxthrow(env, aviwriteinit(env, handle, name, img, lut, bits, info, 1), "pxio8_aviodmlwriteseqinit");
}

/* Jpxipl: public static native int pxio8_aviwriteseqadd(Jpxabortfunc, long[], java.lang.String, Jpximage, Jpximage, int, Jpximfileinfo) throws JpxerrnoException:
 * (abort, handle, file name, image, palette image or NULL, bits, file information): a frame in
 * the first frame's format; an image of another size, or colour where it was grey or grey where
 * it was colour, is PXERBADPARM. */
JNIEXPORT jint JNICALL Java_Jpxipl_pxio8_1aviwriteseqadd(JNIEnv *env, jclass cls, jobject abort, jlongArray handle, jstring name, jobject img, jobject lut, jint bits, jobject info)
{
	Aviw *w = aviw(env, handle);
	Pximg p = { 0 };
	unsigned char *dib = NULL, h[8];
	size_t hdrlen, len;
	off_t at;
	int r = w != NULL ? pximg_open(env, img, &p) : PXERBADPARM;
	if (r == 0 && (p.width != w->width || p.height != w->height || (p.pixies >= 3) != w->colour))
		r = PXERBADPARM;
	if (r == 0)
		dib = pxdib_write(&p, 0, lut, w->bits, w->xpels, w->ypels, &hdrlen, &len, &r);
	if (r == 0 && w->nframes == w->cap) {
		w->cap = w->cap ? 2 * w->cap : 1024;
		if ((w->index = realloc(w->index, 2 * w->cap * sizeof *w->index)) == NULL)
			r = PXERMALLOC;
	}
	if (r == 0 && (at = ftello(w->f)) + 8 + (off_t)(len - hdrlen) + 16 * (off_t)(w->nframes + 1) + 8
		> 0xFFFFFFFFLL)
		r = PXERTOOBIG;
	if (r == 0) {
		memcpy(h, "00db", 4);
		pxputle(h + 4, len - hdrlen, 4);
		w->index[2 * w->nframes] = at - w->movi - 8;
		w->index[2 * w->nframes + 1] = len - hdrlen;
		if (fwrite(h, 1, 8, w->f) != 8 || fwrite(dib + hdrlen, 1, len - hdrlen, w->f) != len - hdrlen)
			r = PXERDOSIO;
		else
			w->nframes++;
	}
	free(dib);
	pximg_close(&p);
	return pxthrow(env, r, "pxio8_aviwriteseqadd");
}

/* A 4-byte field at pos of the file written. */
static int patch(FILE *f, off_t pos, unsigned long v)
{
	unsigned char b[4];
	pxputle(b, v, 4);
	return fseeko(f, pos, SEEK_SET) != 0 || fwrite(b, 1, 4, f) != 4;
}

/* Jpxipl: public static native int pxio8_aviwriteseqdone(Jpxabortfunc, long[], java.lang.String) throws JpxerrnoException:
 * (abort, handle, file name): the index written, the counts and lengths filled in, the file
 * closed, handle[0] 0. */
JNIEXPORT jint JNICALL Java_Jpxipl_pxio8_1aviwriteseqdone(JNIEnv *env, jclass cls, jobject abort, jlongArray handle, jstring name)
{
	Aviw *w = aviw(env, handle);
	unsigned char e[16];
	off_t end;
	jlong zero = 0;
	int bad;
	if (w == NULL)
		return pxthrow(env, PXERBADPARM, "pxio8_aviwriteseqdone");
	memcpy(e, "idx1", 4);
	pxputle(e + 4, 16 * (unsigned long)w->nframes, 4);
	end = ftello(w->f);
	bad = fwrite(e, 1, 8, w->f) != 8;
	for (int i = 0; i < w->nframes; i++) {
		memcpy(e, "00db", 4);
		pxputle(e + 4, 0x10, 4);	/* a key frame */
		pxputle(e + 8, w->index[2 * i], 4);
		pxputle(e + 12, w->index[2 * i + 1], 4);
		bad |= fwrite(e, 1, 16, w->f) != 16;
	}
	bad |= patch(w->f, 4, (unsigned long)(end + 8 + 16 * w->nframes - 8));
	bad |= patch(w->f, w->movi + 4, (unsigned long)(end - w->movi - 8));
	bad |= patch(w->f, w->totalframes, w->nframes);
	bad |= patch(w->f, w->length, w->nframes);
	if (w->dmlh != 0)
		bad |= patch(w->f, w->dmlh, w->nframes);
	bad |= fclose(w->f) != 0;
	free(w->index);
	free(w);
	(*env)->SetLongArrayRegion(env, handle, 0, 1, &zero);
	return pxthrow(env, bad ? PXERDOSIO : 0, "pxio8_aviwriteseqdone");
}

/* Jpxipl: public static native int pxio8_aviwriteseq(Jpxabortfunc, Jpximage3, Jpximage, java.lang.String, int, Jpximfileinfo) throws JpxerrnoException:
 * called by none of the program's classes (they write a sequence by init, add and done): still
 * "not available", PXERNOPTION (-6, in Jpxerrno). */
JNIEXPORT jint JNICALL Java_Jpxipl_pxio8_1aviwriteseq(JNIEnv *env, jclass cls, jobject a0, jobject a1, jobject a2, jstring a3, jint a4, jobject a5)
{
	unavailable(env, PXERNOPTION, "pxio8_aviwriteseq");
	return PXERNOPTION;
}
