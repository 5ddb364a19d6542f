/*
 * stubs/jpxipl_fits.c -- part of the stand-in for the native library jpxipl (the image processing
 * library): the FITS file reads and writes, written from the format's public standard. A file is
 * a run of header and data units (HDUs), each a header of 80-character cards ("KEYWORD = value")
 * up to END, padded with spaces to a 2880-byte block, then its data (samples of BITPIX bits,
 * most significant byte first, value BZERO + BSCALE * sample), padded with zeros to a block. Each
 * image is an HDU (the primary, then IMAGE extensions), a subfile: NAXIS1 x NAXIS2 grey, with a
 * third axis of 1, or of 3 for red, green and blue planes; or colour packed, NAXIS1 3.
 */
#include "jpxipl_files.h"
#include <math.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>

#define BLOCK 2880L

/* A header: what the reads and the file information use of it. */
typedef struct {
	int bitpix, naxis, image, hasmax;
	long n[5], pcount, gcount, data;	/* data: the data's place in the file */
	double bzero, bscale, datamin, datamax;
	char date[72], dateobs[72], object[72], origin[72], observer[72];
	char comment[4096], history[4096];
} Fits;

/* Is the card's keyword key? */
static int iskey(const char *card, const char *key)
{
	size_t n = strlen(key);
	return strncmp(card, key, n) == 0 && strspn(card + n, " ") >= 8 - n;
}

/* The card's string value (from column 11, in quotes, '' a quote) into s, of n bytes. */
static void cardstr(const char *card, char *s, size_t n)
{
	const char *c = strchr(card + 10, '\'');
	size_t k = 0;
	for (c = c ? c + 1 : card + 80; *c && k < n - 1; c++) {
		if (*c == '\'' && *++c != '\'')
			break;
		s[k++] = *c;
	}
	while (k > 0 && s[k - 1] == ' ')
		k--;
	s[k] = 0;
}

/* The card's text (from column 9) on the end of s, of n bytes, after a line end. */
static void cardtext(const char *card, char *s, size_t n)
{
	size_t k = strlen(s), e = 80;
	while (e > 8 && card[e - 1] == ' ')
		e--;
	if (k > 0 && k < n - 1)
		s[k++] = '\n';
	for (size_t i = 8; i < e && k < n - 1; i++)
		s[k++] = card[i];
	s[k] = 0;
}

/* Bytes of the data of h, and of the data padded to a block. */
static long fitsbytes(const Fits *h)
{
	long n = h->naxis > 0 ? 1 : 0;
	for (int i = 1; i <= h->naxis && i <= 4; i++)
		n *= h->n[i];
	return abs(h->bitpix) / 8 * h->gcount * (h->pcount + n);
}

static long padded(long n)
{
	return (n + BLOCK - 1) / BLOCK * BLOCK;
}

/* The header of the file's next HDU (the primary where first) into h, the file then at its data;
 * 1 where the file has no more, PXERFILEFORM where it isn't one. */
static int fitshead(FILE *f, Fits *h, int first)
{
	char card[81], xt[72] = "";
	long ncard = 0;
	memset(h, 0, sizeof *h);
	h->bscale = 1;
	h->gcount = 1;
	for (;;) {
		size_t k = fread(card, 1, 80, f);
		if (k == 0 && ncard == 0)
			return 1;
		if (k != 80 || (ncard++ == 0 && strncmp(card, first ? "SIMPLE  =" : "XTENSION=", 9) != 0))
			return PXERFILEFORM;
		card[80] = 0;
		if (iskey(card, "END"))
			break;
		if (iskey(card, "XTENSION"))
			cardstr(card, xt, sizeof xt);
		else if (iskey(card, "BITPIX"))
			h->bitpix = atoi(card + 10);
		else if (iskey(card, "NAXIS"))
			h->naxis = atoi(card + 10);
		else if (strncmp(card, "NAXIS", 5) == 0 && card[5] >= '1' && card[5] <= '4' && iskey(card, (char[]){ 'N', 'A', 'X', 'I', 'S', card[5], 0 }))
			h->n[card[5] - '0'] = atol(card + 10);
		else if (iskey(card, "PCOUNT"))
			h->pcount = atol(card + 10);
		else if (iskey(card, "GCOUNT"))
			h->gcount = atol(card + 10);
		else if (iskey(card, "BZERO"))
			h->bzero = strtod(card + 10, NULL);
		else if (iskey(card, "BSCALE"))
			h->bscale = strtod(card + 10, NULL);
		else if (iskey(card, "DATAMIN"))
			h->datamin = strtod(card + 10, NULL);
		else if (iskey(card, "DATAMAX")) {
			h->datamax = strtod(card + 10, NULL);
			h->hasmax = 1;
		} else if (iskey(card, "DATE"))
			cardstr(card, h->date, sizeof h->date);
		else if (iskey(card, "DATE-OBS"))
			cardstr(card, h->dateobs, sizeof h->dateobs);
		else if (iskey(card, "OBJECT"))
			cardstr(card, h->object, sizeof h->object);
		else if (iskey(card, "ORIGIN"))
			cardstr(card, h->origin, sizeof h->origin);
		else if (iskey(card, "OBSERVER"))
			cardstr(card, h->observer, sizeof h->observer);
		else if (iskey(card, "COMMENT"))
			cardtext(card, h->comment, sizeof h->comment);
		else if (iskey(card, "HISTORY"))
			cardtext(card, h->history, sizeof h->history);
	}
	if (h->naxis < 0 || h->naxis > 999 || (h->bitpix != 8 && h->bitpix != 16 && h->bitpix != 32
		&& h->bitpix != 64 && h->bitpix != -32 && h->bitpix != -64))
		return PXERFILEFORM;
	h->image = (first || strcmp(xt, "IMAGE") == 0) && h->naxis >= 2;
	if (fseek(f, padded(ncard * 80) - ncard * 80, SEEK_CUR) != 0)
		return PXERFILEFORM;
	h->data = ftell(f);
	return 0;
}

/* The header of the next HDU with an image after h into h, the file at its data; PXERNODATA
 * where there is none. */
static int fitsnext(FILE *f, Fits *h)
{
	do
		if (fseek(f, h->data + padded(fitsbytes(h)), SEEK_SET) != 0 || fitshead(f, h, 0) != 0)
			return PXERNODATA;
	while (!h->image);
	return 0;
}

/* f at image index of its file: its header in h, the file at its data; PXERFILEFORM for a file
 * not of the format, PXERNODATA where it has no image index. */
static int fitsfind(FILE *f, int index, Fits *h)
{
	int r = fitshead(f, h, 1) != 0 ? PXERFILEFORM : index < 0 ? PXERNODATA : 0;
	if (r == 0 && !h->image)
		r = fitsnext(f, h);
	for (int i = 0; r == 0 && i < index; i++)
		r = fitsnext(f, h);
	return r;
}

/* The image of h: width, height, samples a pixel, colour packed; PXERFILEFORM for another form. */
static int fitsform(const Fits *h, int *w, int *ht, int *c, int *packed)
{
	*packed = h->naxis == 3 && h->n[3] != 3 && h->n[3] != 1 && h->n[1] == 3;
	*w = (int)h->n[1 + *packed];
	*ht = (int)h->n[2 + *packed];
	*c = h->naxis == 3 && (h->n[3] == 3 || *packed) ? 3 : 1;
	return h->naxis > 3 || (h->naxis == 3 && h->n[3] != 1 && *c != 3) || *w <= 0 || *ht <= 0 ? PXERFILEFORM : 0;
}

/* The largest value of the samples of h: DATAMAX where it is given, else the largest of BITPIX
 * (unsigned where BZERO moves it so), 1 for real samples. */
static double fitsmax(const Fits *h)
{
	if (h->hasmax && h->datamax > 0)
		return h->datamax;
	if (h->bitpix < 0)
		return 1;
	return ldexp(1, h->bitpix - (h->bitpix > 8 && h->bzero <= 0)) - 1;
}

/* The data of an image, as Pxraster's ctx. */
typedef struct {
	const unsigned char *data;
	int bitpix, packed;
	double bzero, bscale;
} Fitsdata;

static double fitsget(const Pxraster *r, long x, long y, int k)
{
	const Fitsdata *d = r->ctx;
	int n = abs(d->bitpix) / 8;
	long i = d->packed || r->c == 1 ? (y * r->w + x) * r->c + k : ((long)k * r->h + y) * r->w + x;
	const unsigned char *b = d->data + i * n;
	uint64_t u = 0;
	double v;
	float fl;
	uint32_t u32;
	for (int j = 0; j < n; j++)
		u = u << 8 | b[j];
	switch (d->bitpix) {
	case 8:
		v = (double)u;
		break;
	case 16:
		v = (int16_t)u;
		break;
	case 32:
		v = (int32_t)u;
		break;
	case 64:
		v = (double)(int64_t)u;
		break;
	case -32:
		u32 = (uint32_t)u;
		memcpy(&fl, &u32, 4);
		v = fl;
		break;
	default:
		memcpy(&v, &u, 8);
	}
	return d->bzero + d->bscale * v;
}

/*
 * Images subfile, subfile + 1, ... of the file into the planes of img (a Jpximage, or a
 * Jpximage3), each as pxraster_put puts it with mode; a file with fewer images leaves the other
 * planes be. The colour map, the argument after the subfile and the window (callers give null,
 * 0 and null) are passed over.
 */
static int fitsread(JNIEnv *env, jobject img, jstring name, int subfile, int mode)
{
	char path[4096];
	Pximg p = { 0 };
	Fits h;
	Pxraster r;
	Fitsdata d;
	unsigned char *data;
	FILE *f = NULL;
	int err = pxpath(env, name, path, sizeof path), w, ht, c, packed;
	long n;
	if (err == 0)
		err = pximg_open(env, img, &p);
	if (err == 0 && (f = fopen(path, "rb")) == NULL)
		err = PXERNOFILE;
	if (err == 0)
		err = fitsfind(f, subfile, &h);
	for (int z = 0; err == 0 && z < p.depth; z++) {
		if (z > 0 && fitsnext(f, &h) != 0)
			break;
		if ((err = fitsform(&h, &w, &ht, &c, &packed)) != 0)
			break;
		n = abs(h.bitpix) / 8 * (long)c * w * ht;
		if ((data = malloc(n)) == NULL)
			err = PXERMALLOC;
		else if (fread(data, 1, n, f) != (size_t)n)
			err = PXERFILEFORM;
		else {
			d = (Fitsdata){ data, h.bitpix, packed, h.bzero, h.bscale };
			r = (Pxraster){ w, ht, c, fitsmax(&h), fitsget, &d };
			err = pxraster_put(&p, z, &r, NULL, mode);
		}
		free(data);
	}
	if (f != NULL)
		fclose(f);
	pximg_close(&p);
	return err;
}

/* A card of a value as given, to column 30. */
static void cardval(FILE *f, const char *key, const char *val)
{
	fprintf(f, "%-8.8s= %20.20s%50s", key, val, "");
}

static void cardnum(FILE *f, const char *key, double v)
{
	char buf[32];
	snprintf(buf, sizeof buf, "%.17g", v);
	cardval(f, key, buf);
}

/* A card of a string value: in quotes, a quote doubled, control characters as spaces, at least
 * 8 characters. */
static void cardquote(FILE *f, const char *key, const char *s)
{
	char buf[72];
	size_t k = 0;
	buf[k++] = '\'';
	for (; *s && k < 68; s++) {
		if (*s == '\'')
			buf[k++] = '\'';
		buf[k++] = (unsigned char)*s < ' ' ? ' ' : *s;
	}
	while (k < 9)
		buf[k++] = ' ';
	buf[k++] = '\'';
	buf[k] = 0;
	fprintf(f, "%-8.8s= %-70s", key, buf);
}

/* Cards of text: a line of s (or 72 characters of it) a card. */
static void cardlines(FILE *f, const char *key, const char *s)
{
	while (*s) {
		size_t n = strcspn(s, "\n");
		n = n > 72 ? 72 : n;
		fprintf(f, "%-8.8s%-72.*s", key, (int)n, s);
		s += n;
		s += *s == '\n';
	}
}

/* The card of key from info's string field, where it is set. */
static void cardfield(FILE *f, JNIEnv *env, jobject info, const char *field, const char *key)
{
	jstring s = info != NULL ? pxgetobj(env, info, field, "Ljava/lang/String;") : NULL;
	const char *c = s != NULL ? (*env)->GetStringUTFChars(env, s, NULL) : NULL;
	if (c == NULL)
		return;
	if (*c)
		(strcmp(key, "COMMENT") == 0 || strcmp(key, "HISTORY") == 0 ? cardlines : cardquote)(f, key, c);
	(*env)->ReleaseStringUTFChars(env, s, c);
}

/*
 * Plane z of the image as an HDU of f (the primary where first, else an IMAGE extension): of
 * |bits| bits (1 to 32; 0: the image's) placed as pxraster_line places them, in BITPIX 8, 16
 * or 32 (BZERO making these unsigned), with DATAMIN and DATAMAX of those bits and the keywords
 * of info; colour in planes, or packed where bit 0 of info's fits_colorpacked is set; grey with
 * 3 axes, or 2 where its bit 1 is.
 */
static int fitshdu(FILE *f, JNIEnv *env, Pximg *p, int z, int bits, jobject info, int first)
{
	int c = p->pixies >= 3 ? 3 : 1, form = info != NULL ? pxgetint(env, info, "fits_colorpacked") : 0;
	int packed = c == 1 || form & 1, na = c == 1 && form & 2 ? 2 : 3, bitpix, nb, err = 0;
	long ax[3] = { p->width, p->height, c };
	double bzero, *line = malloc(sizeof *line * p->width * p->pixies);
	double *out = malloc(sizeof *out * p->width * c);
	unsigned char *row = malloc(4L * p->width * c);
	char key[9];
	bits = bits == 0 ? p->bitsused : bits > 32 ? 32 : bits < -32 ? -32 : bits;
	bitpix = abs(bits) <= 8 ? 8 : abs(bits) <= 16 ? 16 : 32;
	bzero = bitpix == 8 ? 0 : ldexp(1, bitpix - 1);
	nb = bitpix / 8;
	if (c == 3 && form & 1) {
		ax[0] = 3;
		ax[1] = p->width;
		ax[2] = p->height;
	}
	if (first)
		cardval(f, "SIMPLE", "T");
	else
		cardquote(f, "XTENSION", "IMAGE");
	cardnum(f, "BITPIX", bitpix);
	cardnum(f, "NAXIS", na);
	for (int i = 0; i < na; i++) {
		snprintf(key, sizeof key, "NAXIS%d", i + 1);
		cardnum(f, key, ax[i]);
	}
	if (!first) {
		cardnum(f, "PCOUNT", 0);
		cardnum(f, "GCOUNT", 1);
	}
	if (bzero != 0) {
		cardnum(f, "BZERO", bzero);
		cardnum(f, "BSCALE", 1);
	}
	cardnum(f, "DATAMIN", 0);
	cardnum(f, "DATAMAX", ldexp(1, abs(bits)) - 1);
	cardfield(f, env, info, "fits_date", "DATE");
	cardfield(f, env, info, "fits_date_obs", "DATE-OBS");
	cardfield(f, env, info, "fits_object", "OBJECT");
	cardfield(f, env, info, "fits_origin", "ORIGIN");
	cardfield(f, env, info, "fits_observer", "OBSERVER");
	cardfield(f, env, info, "fits_comment", "COMMENT");
	cardfield(f, env, info, "fits_history", "HISTORY");
	fprintf(f, "%-80s", "END");
	while (ftell(f) % BLOCK != 0)
		putc(' ', f);
	if (line == NULL || out == NULL || row == NULL)
		err = PXERMALLOC;
	for (int k = 0; err == 0 && k < (packed ? 1 : c); k++)
		for (int y = 0; err == 0 && y < p->height; y++) {
			long m = 0;
			err = pxraster_line(p, y, z, line, c, bits, out);
			for (long i = packed ? 0 : k; i < (long)p->width * c; i += packed ? 1 : c, m++)
				for (int j = 0; j < nb; j++)
					row[m * nb + j] = (unsigned char)((uint64_t)((int64_t)out[i] - (int64_t)bzero) >> 8 * (nb - 1 - j));
			if (err == 0 && fwrite(row, nb, m, f) != (size_t)m)
				err = PXERDOSIO;
		}
	while (err == 0 && ftell(f) % BLOCK != 0)
		putc(0, f);
	free(line);
	free(out);
	free(row);
	return err;
}

/* Each plane of img as an HDU of f, the first of the file where *count is 0; *count counts them. */
static int fitsput(FILE *f, JNIEnv *env, jobject img, int bits, jobject info, int *count)
{
	Pximg p;
	int err = pximg_open(env, img, &p);
	for (int z = 0; err == 0 && z < p.depth; z++)
		err = fitshdu(f, env, &p, z, bits, info, (*count)++ == 0);
	pximg_close(&p);
	return err;
}

/* The planes of img as a new file's HDUs (fitsput); the arguments after bits but info (callers
 * give 0) are passed over. */
static int fitswrite(JNIEnv *env, jobject img, jstring name, int bits, jobject info)
{
	char path[4096];
	FILE *f;
	int n = 0, err = pxpath(env, name, path, sizeof path);
	if (err != 0)
		return err;
	if ((f = fopen(path, "wb")) == NULL)
		return PXERDOSIO;
	err = fitsput(f, env, img, bits, info, &n);
	return fclose(f) != 0 && err == 0 ? PXERDOSIO : err;
}

/* Jpxipl: public static native int pxio8_fitswrite(Jpxabortfunc, Jpximage, Jpximage, java.lang.String, int, int, int, Jpximfileinfo) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxio8_1fitswrite(JNIEnv *env, jclass cls, jobject a0, jobject a1, jobject a2, jstring a3, jint a4, jint a5, jint a6, jobject a7)
{
	return pxthrow(env, fitswrite(env, a1, a3, a4, a7), "pxio8_fitswrite");
}

/* Jpxipl: public static native int pxio8_fitsread(Jpxabortfunc, Jpximage, Jpximage, java.lang.String, int, int, Jpxywindow, int) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxio8_1fitsread(JNIEnv *env, jclass cls, jobject a0, jobject a1, jobject a2, jstring a3, jint a4, jint a5, jobject a6, jint a7)
{
	return pxthrow(env, fitsread(env, a1, a3, a4, a7), "pxio8_fitsread");
}

/* Jpxipl: public static native int pxio8_fitswriteseq(Jpxabortfunc, Jpximage3, java.lang.String, int, int, Jpximfileinfo) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxio8_1fitswriteseq(JNIEnv *env, jclass cls, jobject a0, jobject a1, jstring a2, jint a3, jint a4, jobject a5)
{
	return pxthrow(env, fitswrite(env, a1, a2, a3, a5), "pxio8_fitswriteseq");
}

/* Jpxipl: public static native int pxio8_fitsreadseq(Jpxabortfunc, Jpximage3, java.lang.String, int, Jpxywindow, int) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxio8_1fitsreadseq(JNIEnv *env, jclass cls, jobject a0, jobject a1, jstring a2, jint a3, jobject a4, jint a5)
{
	return pxthrow(env, fitsread(env, a1, a2, a3, a5), "pxio8_fitsreadseq");
}

/* Jpxipl: public static native int pxio8_fitswriteseqinit(Jpxabortfunc, long[], java.lang.String, Jpximage3, int, int, Jpximfileinfo, int) throws JpxerrnoException:
 * opens the file, its state (a count of HDUs) in the handle; the image, bits, info and count
 * are left to the adds. */
JNIEXPORT jint JNICALL Java_Jpxipl_pxio8_1fitswriteseqinit(JNIEnv *env, jclass cls, jobject a0, jlongArray a1, jstring a2, jobject a3, jint a4, jint a5, jobject a6, jint a7)
{
	return pxthrow(env, pxseq_open(env, a1, a2, (int[4]){ 0 }), "pxio8_fitswriteseqinit");
}

/* Jpxipl: public static native int pxio8_fitswriteseqadd(Jpxabortfunc, long[], java.lang.String, Jpximage, int, Jpximfileinfo) throws JpxerrnoException:
 * the image as the file's next HDU (fitsput), of bits bits with the keywords of info. */
JNIEXPORT jint JNICALL Java_Jpxipl_pxio8_1fitswriteseqadd(JNIEnv *env, jclass cls, jobject a0, jlongArray a1, jstring a2, jobject a3, jint a4, jobject a5)
{
	Pxseq *s = pxseq(env, a1);
	return pxthrow(env, s == NULL ? PXERBADPARM : fitsput(s->f, env, a3, a4, a5, &s->arg[0]), "pxio8_fitswriteseqadd");
}

/* Jpxipl: public static native int pxio8_fitswriteseqdone(Jpxabortfunc, long[], java.lang.String) throws JpxerrnoException */
JNIEXPORT jint JNICALL Java_Jpxipl_pxio8_1fitswriteseqdone(JNIEnv *env, jclass cls, jobject a0, jlongArray a1, jstring a2)
{
	return pxthrow(env, pxseq_close(env, a1), "pxio8_fitswriteseqdone");
}

/* Its part of pxio8_fileinfo (stubs/jpxipl_files.h): size, samples and bits of image index,
 * its keywords, and the count of the file's images (fits_subfiles, and imdim3's depth). */
int fits_fileinfo(JNIEnv *env, const char *path, jobject info, int index)
{
	Fits h, t;
	int n = index + 1, w, ht, c, packed, err;
	FILE *f = fopen(path, "rb");
	if (f == NULL)
		return PXERNOFILE;
	err = fitsfind(f, index, &h);
	if (err == 0)
		err = fitsform(&h, &w, &ht, &c, &packed);
	for (t = h; err == 0 && fitsnext(f, &t) == 0; )
		n++;
	fclose(f);
	if (err != 0)
		return err;
	pxinfo_file(env, info, "FTS", w, ht, n, c, h.bitpix < 0 ? 16 : pxbits(fitsmax(&h)));
	for (int i = 0; i <= 4; i++) {
		long v = i == 0 ? h.naxis : h.n[i];
		pxsetshortelem(env, info, "fits_naxis", i, (jshort)(v & 0xFFFF));
		pxsetshortelem(env, info, "fits_naxishi", i, (jshort)(v >> 16 & 0xFFFF));
	}
	pxsetint(env, info, "fits_bitpix", h.bitpix);
	pxsetdouble(env, info, "fits_bzero", h.bzero);
	pxsetdouble(env, info, "fits_bscale", h.bscale);
	pxsetdouble(env, info, "fits_datamin", h.datamin);
	pxsetdouble(env, info, "fits_datamax", h.datamax);
	pxsetstring(env, info, "fits_date", *h.date ? h.date : NULL);
	pxsetstring(env, info, "fits_date_obs", *h.dateobs ? h.dateobs : NULL);
	pxsetstring(env, info, "fits_object", *h.object ? h.object : NULL);
	pxsetstring(env, info, "fits_origin", *h.origin ? h.origin : NULL);
	pxsetstring(env, info, "fits_observer", *h.observer ? h.observer : NULL);
	pxsetstring(env, info, "fits_comment", *h.comment ? h.comment : NULL);
	pxsetstring(env, info, "fits_history", *h.history ? h.history : NULL);
	pxsetint(env, info, "fits_subfiles", n);
	pxsetint(env, info, "fits_colorpacked", packed | (h.naxis == 2 ? 2 : 0));
	return 0;
}
