/*
 * stubs/jpximage_fileseq.c -- part of the stand-in for the native library jpximage (the image
 * access library): the sequence images over image files. Each sequence is a memory image,
 * defined through the image's own Java call pximage3_memory, over the frames of its files, all
 * read into memory when it opens; the handle (the long[] argument) keeps that memory and ...done
 * frees it. The frames are read and written a frame at a time through the image file functions
 * of the jpxipl stand-in (their Java calls in Jpxipl), into and from a memory Jpximage over the
 * frame. The buffered sequences (pximage3_buf...seq) are over a numbered series of files, one
 * image a file: the file name with each number stamped into its '?', last digit last (as MoiFiles
 * names a series), from start to end. The caller's frame image gives the frames' size and
 * pixels, and its palette image (TIFF and BMP files with palettes) the palettes': each file's
 * palette is read beside its image, and the ...lutseq call makes the sequence of palettes. The
 * frames (and palettes) are written back to their files at ...done where the call asks for it.
 * The other sequences are over the images of one file, read only.
 */
#include "jpximage.h"
#include <pthread.h>
#include <stdlib.h>

#define PXERMALLOC	(-2)	/* Out of memory */
#define PXERBADPARM	(-18)	/* Bad function parameter */

enum { TIFF, BMP, JPEG, PGM, FITS, AVI };

/* One plane of an image: dimensions, pixels, and its size in bytes. */
typedef struct {
	jint x, y, pixietype, bitsused, pixies, hint;
	size_t size;
} Shape;

/* An open sequence. */
typedef struct Seq {
	struct Seq *next;
	jweak img;			/* the sequence image */
	int format, series, writeback, z;
	char *name;			/* of the file, or the series' name with its '?' */
	jint start, end;		/* the series' numbers */
	Shape frame, lut;
	char *frames, *luts;		/* z planes each; luts NULL where there are no palettes */
} Seq;

/* The open sequences, where the ...lutseq calls find theirs. */
static Seq *opened;
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;

static jint intf(JNIEnv *env, jobject o, const char *name)
{
	return (*env)->GetIntField(env, o, (*env)->GetFieldID(env, (*env)->GetObjectClass(env, o), name, "I"));
}

static jobject objf(JNIEnv *env, jobject o, const char *name, const char *sig)
{
	return (*env)->GetObjectField(env, o, (*env)->GetFieldID(env, (*env)->GetObjectClass(env, o), name, sig));
}

/* The plane of an image of data d (a Jpximagedata) and dimensions w (a Jpxywindow from 0, 0). */
static int shapeof(JNIEnv *env, jobject d, jobject w, Shape *s)
{
	jclass c = (*env)->FindClass(env, "Jpximage");
	jlong n;
	s->x = intf(env, w, "sex");
	s->y = intf(env, w, "sey");
	s->pixietype = intf(env, d, "pixietype");
	s->bitsused = intf(env, d, "i_bitsused");
	s->pixies = intf(env, d, "pixies");
	s->hint = intf(env, d, "pixelhint");
	n = (jlong)s->x * s->y * s->pixies * (*env)->CallStaticIntMethod(env, c,
		(*env)->GetStaticMethodID(env, c, "pixelsize", "(I)I"), s->pixietype);
	s->size = n > 0 && s->x > 0 && s->y > 0 ? (size_t)n : 0;
	return s->size > 0 ? 0 : PXERBADPARM;
}

/* A new Jpximage over the plane of shape s at mem, through its call pximage_memory3. */
static jobject planeimage(JNIEnv *env, const Shape *s, char *mem)
{
	jclass c = (*env)->FindClass(env, "Jpximage"), cy = (*env)->FindClass(env, "Jpxy");
	jobject img = (*env)->NewObject(env, c, (*env)->GetMethodID(env, c, "<init>", "()V"));
	jobject pt = (*env)->NewObject(env, cy, (*env)->GetMethodID(env, cy, "<init>", "(II)V"), s->x, s->y);
	if (img != NULL && pt != NULL)
		(*env)->CallIntMethod(env, img, (*env)->GetMethodID(env, c, "pximage_memory3", "(JJLJpxy;IIIIIIFFI)I"),
			(jlong)(intptr_t)mem, (jlong)s->size, pt, 0, s->pixietype, s->bitsused, s->pixies, s->hint, 0,
			0.0f, 0.0f, 0);
	return img;
}

static void destruct(JNIEnv *env, jobject img)
{
	if (img != NULL)
		(*env)->CallVoidMethod(env, img, (*env)->GetMethodID(env, (*env)->GetObjectClass(env, img), "destruct", "()V"));
}

/* img becomes a memory image of z planes of shape s at mem, through its call pximage3_memory. */
static jint define(JNIEnv *env, jobject img, const Shape *s, char *mem, int z)
{
	jclass cz = (*env)->FindClass(env, "Jpxyz");
	jobject xyz = (*env)->NewObject(env, cz, (*env)->GetMethodID(env, cz, "<init>", "(III)V"), s->x, s->y, z);
	if (xyz == NULL)
		return PXERMALLOC;
	return (*env)->CallIntMethod(env, img, (*env)->GetMethodID(env, (*env)->GetObjectClass(env, img), "pximage3_memory",
		"(JLJpxyz;IIIIII)I"), (jlong)(intptr_t)mem, xyz, 0, s->pixietype, s->bitsused, s->pixies, s->hint, 0);
}

/* The name of frame i in buf: the series' number start + i (start - i where end < start) in its
 * '?', or the file's name; 0, or PXERBADPARM for a name too long or a number that doesn't fit. */
static int framename(const Seq *s, int i, char *buf, size_t n)
{
	long v = s->end >= s->start ? (long)s->start + i : (long)s->start - i;
	size_t k = strlen(s->name);
	if (k + 1 > n)
		return PXERBADPARM;
	strcpy(buf, s->name);
	while (s->series && k-- > 0)
		if (buf[k] == '?') {
			buf[k] = (char)('0' + v % 10);
			v /= 10;
		}
	return !s->series || v == 0 ? 0 : PXERBADPARM;
}

/* Reads image index of file n into img (and its palette into pal, where not NULL). */
static jint readframe(JNIEnv *env, jclass c, int format, jobject img, jobject pal, jstring n, int index)
{
	static const char *const names[] = { "pxio8_tifread", "pxio8_bmpread", "pxio8_jpegread", "pxio8_pgmread", "pxio8_fitsread", "pxio8_aviread" };
	static const char *const sigs[] = {
		"(LJpxabortfunc;LJpximage;LJpximage;Ljava/lang/String;ILJpxywindow;I)I",
		"(LJpxabortfunc;LJpximage;LJpximage;Ljava/lang/String;LJpxywindow;I)I",
		"(LJpxabortfunc;LJpximage;LJpximage;Ljava/lang/String;LJpxywindow;I)I",
		"(LJpxabortfunc;LJpximage;Ljava/lang/String;ILJpxywindow;I)I",
		"(LJpxabortfunc;LJpximage;LJpximage;Ljava/lang/String;IILJpxywindow;I)I",
		"(LJpxabortfunc;LJpximage;LJpximage;Ljava/lang/String;ILJpxywindow;I)I",
	};
	jmethodID m = (*env)->GetStaticMethodID(env, c, names[format], sigs[format]);
	jint mode = pal != NULL ? 0 : 0x100;	/* as FileImageObj reads: index pixels where a palette is kept */
	switch (format) {
	case BMP:
	case JPEG:
		return (*env)->CallStaticIntMethod(env, c, m, NULL, img, pal, n, NULL, mode);
	case PGM:
		return (*env)->CallStaticIntMethod(env, c, m, NULL, img, n, index, NULL, mode);
	case FITS:
		return (*env)->CallStaticIntMethod(env, c, m, NULL, img, pal, n, index, 0, NULL, mode);
	}
	return (*env)->CallStaticIntMethod(env, c, m, NULL, img, pal, n, index, NULL, mode);
}

/* Writes img (and its palette pal, where not NULL) to file n, as it is: with the file's own
 * information, and the bits of the image's pixies (of the file's pixels for BMP), as the
 * program's save panels give them. */
static jint writeframe(JNIEnv *env, jclass c, int format, jobject img, jobject pal, jstring n, const Shape *s)
{
	static const char *const names[] = { "pxio8_tifwrite", "pxio8_bmpwrite", "pxio8_jpegwrite", "pxio8_pgmwrite", "pxio8_fitswrite" };
	static const char *const sigs[] = {
		"(LJpxabortfunc;LJpximage;LJpximage;Ljava/lang/String;IIILJpximfileinfo;)I",
		"(LJpxabortfunc;LJpximage;LJpximage;Ljava/lang/String;ILJpximfileinfo;)I",
		"(LJpxabortfunc;LJpximage;LJpximage;Ljava/lang/String;ILJpximfileinfo;)I",
		"(LJpxabortfunc;LJpximage;Ljava/lang/String;IILJpximfileinfo;)I",
		"(LJpxabortfunc;LJpximage;LJpximage;Ljava/lang/String;IIILJpximfileinfo;)I",
	};
	jclass ci = (*env)->FindClass(env, "Jpximfileinfo");
	jobject info = (*env)->NewObject(env, ci, (*env)->GetMethodID(env, ci, "<init>", "()V"));
	jmethodID m = (*env)->GetStaticMethodID(env, c, names[format], sigs[format]);
	if (info == NULL)
		return PXERMALLOC;
	(*env)->CallStaticIntMethod(env, c, (*env)->GetStaticMethodID(env, c, "pxio8_fileinfo", "(Ljava/lang/String;LJpximfileinfo;II)I"),
		n, info, 0, 0);
	if ((*env)->ExceptionCheck(env))
		return PXERBADPARM;
	switch (format) {
	case TIFF:
		return (*env)->CallStaticIntMethod(env, c, m, NULL, img, pal, n, s->bitsused, pal != NULL ? s->bitsused : 0, 0, info);
	case BMP:
		return (*env)->CallStaticIntMethod(env, c, m, NULL, img, pal, n, intf(env, info, "bmp_biBitCount"), info);
	case JPEG:
		return (*env)->CallStaticIntMethod(env, c, m, NULL, img, NULL, n, s->bitsused, info);
	case PGM:
		return (*env)->CallStaticIntMethod(env, c, m, NULL, img, n, s->bitsused, 0, info);
	}
	return (*env)->CallStaticIntMethod(env, c, m, NULL, img, NULL, n, s->bitsused, 0, 0, info);
}

/* Reads (or writes) frame i of s and its palette; 0, or an error code, its exception pending
 * where the file function threw one. */
static int frameio(JNIEnv *env, Seq *s, int i, int write)
{
	char path[4096];
	jobject img, pal = NULL;
	jstring n;
	jthrowable e;
	jint r = framename(s, i, path, sizeof path);
	if (r < 0 || (*env)->PushLocalFrame(env, 16) < 0)
		return r < 0 ? r : PXERMALLOC;
	n = (*env)->NewStringUTF(env, path);
	img = planeimage(env, &s->frame, s->frames + i * s->frame.size);
	if (s->luts != NULL && !(*env)->ExceptionCheck(env))
		pal = planeimage(env, &s->lut, s->luts + i * s->lut.size);
	if (!(*env)->ExceptionCheck(env))
		r = write ? writeframe(env, (*env)->FindClass(env, "Jpxipl"), s->format, img, pal, n, &s->frame)
			: readframe(env, (*env)->FindClass(env, "Jpxipl"), s->format, img, pal, n, s->series ? 0 : i);
	e = (*env)->ExceptionOccurred(env);
	(*env)->ExceptionClear(env);
	destruct(env, img);
	destruct(env, pal);
	if (e != NULL) {
		jclass c = (*env)->FindClass(env, "JpxerrnoException");
		if ((*env)->IsInstanceOf(env, e, c))
			r = intf(env, e, "errcode");
		(*env)->Throw(env, e);
	}
	(*env)->PopLocalFrame(env, NULL);
	return r < 0 ? r : e != NULL ? PXERBADPARM : 0;
}

static void release(Seq *s)
{
	free(s->frames);
	free(s->luts);
	free(s->name);
	free(s);
}

/*
 * Opens a sequence of format on img: of the series name, start to end, with frames of the shape
 * of mem (and palettes of the shape of lut, where not NULL), or (not series) of the images of
 * file name; the handle into state[0]. A failure throws JpxerrnoException: the file function's,
 * or code with func.
 */
static jint seqopen(JNIEnv *env, jobject img, const char *func, int format, int series, jlongArray state,
	jobject mem, jobject lut, jstring name, jint start, jint end, jint writeback)
{
	Seq *s = calloc(1, sizeof *s);
	const char *c;
	jint r = 0, i;
	jlong h;
	if (s == NULL || state == NULL || name == NULL || (series && mem == NULL)) {
		free(s);
		throwerr(env, s == NULL ? PXERMALLOC : PXERBADPARM, func);
		return s == NULL ? PXERMALLOC : PXERBADPARM;
	}
	if ((c = (*env)->GetStringUTFChars(env, name, NULL)) != NULL) {
		s->name = strdup(c);
		(*env)->ReleaseStringUTFChars(env, name, c);
	}
	s->format = format;
	s->series = series;
	s->writeback = series && writeback;
	s->start = start;
	s->end = end;
	if (s->name == NULL)
		r = PXERMALLOC;
	else if (series) {
		r = shapeof(env, objf(env, mem, "d", "LJpximagedata;"), objf(env, mem, "imdim", "LJpxywindow;"), &s->frame);
		if (r == 0 && lut != NULL)
			r = shapeof(env, objf(env, lut, "d", "LJpximagedata;"), objf(env, lut, "imdim", "LJpxywindow;"), &s->lut);
		s->z = abs(end - start) + 1;
	} else {
		jclass ci = (*env)->FindClass(env, "Jpximfileinfo"), cp = (*env)->FindClass(env, "Jpxipl");
		jobject info = (*env)->NewObject(env, ci, (*env)->GetMethodID(env, ci, "<init>", "()V"));
		if (info != NULL)
			(*env)->CallStaticIntMethod(env, cp, (*env)->GetStaticMethodID(env, cp, "pxio8_fileinfo",
				"(Ljava/lang/String;LJpximfileinfo;II)I"), name, info, 0, 0);
		if (info == NULL || (*env)->ExceptionCheck(env))
			r = PXERBADPARM;
		else {
			r = shapeof(env, objf(env, info, "d", "LJpximagedata;"), objf(env, info, "imdim", "LJpxywindow;"), &s->frame);
			s->z = intf(env, objf(env, info, "imdim3", "LJpxyzwindow;"), "sez");	/* the file's images */
		}
	}
	if (r == 0 && (s->z <= 0 || (s->frames = malloc(s->frame.size * s->z)) == NULL
		|| (lut != NULL && (s->luts = malloc(s->lut.size * s->z)) == NULL)))
		r = s->z <= 0 ? PXERBADPARM : PXERMALLOC;
	for (i = 0; r == 0 && i < s->z; i++)
		r = frameio(env, s, i, 0);
	if (r == 0)
		r = define(env, img, &s->frame, s->frames, s->z);
	if (r < 0 || (*env)->ExceptionCheck(env)) {
		release(s);
		if (!(*env)->ExceptionCheck(env))
			throwerr(env, r, func);
		return r < 0 ? r : PXERBADPARM;
	}
	s->img = (*env)->NewWeakGlobalRef(env, img);
	pthread_mutex_lock(&lock);
	s->next = opened;
	opened = s;
	pthread_mutex_unlock(&lock);
	h = (jlong)(intptr_t)s;
	(*env)->SetLongArrayRegion(env, state, 0, 1, &h);
	return 0;
}

/* The sequence of palettes of the buffered sequence seq, on img. */
static jint lutseq(JNIEnv *env, jobject img, jobject seq, const char *func)
{
	Seq *s;
	jint r = PXERBADPARM;
	pthread_mutex_lock(&lock);
	for (s = opened; s != NULL && !(seq != NULL && (*env)->IsSameObject(env, s->img, seq)); s = s->next)
		;
	pthread_mutex_unlock(&lock);
	if (s != NULL && s->luts != NULL)
		r = define(env, img, &s->lut, s->luts, s->z);
	if (r < 0 && !(*env)->ExceptionCheck(env))
		throwerr(env, r, func);
	return r;
}

/* Closes the sequence of the handle state[0]: writes its frames back where it was opened for
 * that, and frees them. */
static jint seqdone(JNIEnv *env, jlongArray state, const char *func)
{
	Seq *s, **p;
	jlong h = 0;
	jint r = 0, i;
	if (state == NULL || (*env)->GetArrayLength(env, state) < 1)
		return 0;
	(*env)->GetLongArrayRegion(env, state, 0, 1, &h);
	if ((s = (Seq *)(intptr_t)h) == NULL)
		return 0;	/* no sequence was opened */
	h = 0;
	(*env)->SetLongArrayRegion(env, state, 0, 1, &h);
	pthread_mutex_lock(&lock);
	for (p = &opened; *p != s; p = &(*p)->next)
		;
	*p = s->next;
	pthread_mutex_unlock(&lock);
	for (i = 0; s->writeback && r == 0 && i < s->z; i++)
		r = frameio(env, s, i, 1);
	(*env)->DeleteWeakGlobalRef(env, s->img);
	release(s);
	if (r < 0 && !(*env)->ExceptionCheck(env))
		throwerr(env, r, func);
	return r;
}

/* Jpximage3: public synchronized native int pximage3_buftiffseq(long[] state, Jpximage frame, Jpximage palette, String name, int start, int end, int writeback) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpximage3_pximage3_1buftiffseq(JNIEnv *env, jobject self, jlongArray state, jobject mem, jobject lut, jstring name, jint start, jint end, jint writeback)
{
	return seqopen(env, self, "pximage3_buftiffseq", TIFF, 1, state, mem, lut, name, start, end, writeback);
}

/* Jpximage3: public synchronized native int pximage3_buftifflutseq(Jpximage3 seq, Jpximage palette) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpximage3_pximage3_1buftifflutseq(JNIEnv *env, jobject self, jobject seq, jobject lut)
{
	return lutseq(env, self, seq, "pximage3_buftifflutseq");
}

/* Jpximage3: public synchronized native int pximage3_buftiffseqdone(long[] state) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpximage3_pximage3_1buftiffseqdone(JNIEnv *env, jobject self, jlongArray state)
{
	return seqdone(env, state, "pximage3_buftiffseqdone");
}

/* Jpximage3: public synchronized native int pximage3_bufbmpseq(long[] state, Jpximage frame, Jpximage palette, String name, int start, int end, int writeback) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpximage3_pximage3_1bufbmpseq(JNIEnv *env, jobject self, jlongArray state, jobject mem, jobject lut, jstring name, jint start, jint end, jint writeback)
{
	return seqopen(env, self, "pximage3_bufbmpseq", BMP, 1, state, mem, lut, name, start, end, writeback);
}

/* Jpximage3: public synchronized native int pximage3_bufbmplutseq(Jpximage3 seq, Jpximage palette) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpximage3_pximage3_1bufbmplutseq(JNIEnv *env, jobject self, jobject seq, jobject lut)
{
	return lutseq(env, self, seq, "pximage3_bufbmplutseq");
}

/* Jpximage3: public synchronized native int pximage3_bufbmpseqdone(long[] state) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpximage3_pximage3_1bufbmpseqdone(JNIEnv *env, jobject self, jlongArray state)
{
	return seqdone(env, state, "pximage3_bufbmpseqdone");
}

/* Jpximage3: public synchronized native int pximage3_bufjpegseq(long[] state, Jpximage frame, String name, int start, int end, int writeback) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpximage3_pximage3_1bufjpegseq(JNIEnv *env, jobject self, jlongArray state, jobject mem, jstring name, jint start, jint end, jint writeback)
{
	return seqopen(env, self, "pximage3_bufjpegseq", JPEG, 1, state, mem, NULL, name, start, end, writeback);
}

/* Jpximage3: public synchronized native int pximage3_bufjpegseqdone(long[] state) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpximage3_pximage3_1bufjpegseqdone(JNIEnv *env, jobject self, jlongArray state)
{
	return seqdone(env, state, "pximage3_bufjpegseqdone");
}

/* Jpximage3: public synchronized native int pximage3_bufpgmseq(long[] state, Jpximage frame, String name, int start, int end, int writeback) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpximage3_pximage3_1bufpgmseq(JNIEnv *env, jobject self, jlongArray state, jobject mem, jstring name, jint start, jint end, jint writeback)
{
	return seqopen(env, self, "pximage3_bufpgmseq", PGM, 1, state, mem, NULL, name, start, end, writeback);
}

/* Jpximage3: public synchronized native int pximage3_bufpgmseqdone(long[] state) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpximage3_pximage3_1bufpgmseqdone(JNIEnv *env, jobject self, jlongArray state)
{
	return seqdone(env, state, "pximage3_bufpgmseqdone");
}

/* Jpximage3: public synchronized native int pximage3_buffitsseq(long[] state, Jpximage frame, String name, int start, int end, int writeback) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpximage3_pximage3_1buffitsseq(JNIEnv *env, jobject self, jlongArray state, jobject mem, jstring name, jint start, jint end, jint writeback)
{
	return seqopen(env, self, "pximage3_buffitsseq", FITS, 1, state, mem, NULL, name, start, end, writeback);
}

/* Jpximage3: public synchronized native int pximage3_buffitsseqdone(long[] state) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpximage3_pximage3_1buffitsseqdone(JNIEnv *env, jobject self, jlongArray state)
{
	return seqdone(env, state, "pximage3_buffitsseqdone");
}

/* Jpximage3: public synchronized native int pximage3_aviseq(long[] state, String name) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpximage3_pximage3_1aviseq(JNIEnv *env, jobject self, jlongArray state, jstring name)
{
	return seqopen(env, self, "pximage3_aviseq", AVI, 0, state, NULL, NULL, name, 0, 0, 0);
}

/* Jpximage3: public synchronized native int pximage3_aviseqdone(long[] state) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpximage3_pximage3_1aviseqdone(JNIEnv *env, jobject self, jlongArray state)
{
	return seqdone(env, state, "pximage3_aviseqdone");
}

/* Jpximage3: public synchronized native int pximage3_tiffseq(long[] state, String name) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpximage3_pximage3_1tiffseq(JNIEnv *env, jobject self, jlongArray state, jstring name)
{
	return seqopen(env, self, "pximage3_tiffseq", TIFF, 0, state, NULL, NULL, name, 0, 0, 0);
}

/* Jpximage3: public synchronized native int pximage3_tiffseqdone(long[] state) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpximage3_pximage3_1tiffseqdone(JNIEnv *env, jobject self, jlongArray state)
{
	return seqdone(env, state, "pximage3_tiffseqdone");
}

/* Jpximage3: public synchronized native int pximage3_pgmseq(long[] state, String name) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpximage3_pximage3_1pgmseq(JNIEnv *env, jobject self, jlongArray state, jstring name)
{
	return seqopen(env, self, "pximage3_pgmseq", PGM, 0, state, NULL, NULL, name, 0, 0, 0);
}

/* Jpximage3: public synchronized native int pximage3_pgmseqdone(long[] state) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpximage3_pximage3_1pgmseqdone(JNIEnv *env, jobject self, jlongArray state)
{
	return seqdone(env, state, "pximage3_pgmseqdone");
}

/* Jpximage3: public synchronized native int pximage3_fitsseq(long[] state, String name) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpximage3_pximage3_1fitsseq(JNIEnv *env, jobject self, jlongArray state, jstring name)
{
	return seqopen(env, self, "pximage3_fitsseq", FITS, 0, state, NULL, NULL, name, 0, 0, 0);
}

/* Jpximage3: public synchronized native int pximage3_fitsseqdone(long[] state) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpximage3_pximage3_1fitsseqdone(JNIEnv *env, jobject self, jlongArray state)
{
	return seqdone(env, state, "pximage3_fitsseqdone");
}
