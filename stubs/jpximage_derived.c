/*
 * stubs/jpximage_derived.c -- part of the stand-in for the native library jpximage (the image
 * access library): the images derived from other images. A derived image has no pixels of its
 * own. It sees the access window of its source (the image it is defined from) as its whole
 * image, and each of its pixels is read from and written to the source's pixels, through the
 * source's own derivation where the source is derived too. Its peer entry's filter slot 0
 * holds the source's entry, and its Java filter[0] the source, which is destructed and cloned
 * with it (Jpximage.destruct, Jpximage.clone). The derivations:
 *   - one plane of a sequence, the planes stacked one below another (flag 128) or side by side
 *     (flag 64), the mean of the planes (pximage_def2from3, pximage_stack); a sequence of one
 *     image (pximage_def3from2), and one whose planes begin at another plane (pximage3_def3from3);
 *   - every xth pixel of every yth line (pximage_decimate; pximage_yodd: every second line),
 *     the image mirrored left to right (mode bit 4) and top to bottom (bit 2) (pximage_rotate),
 *     a palette resampled to another length (pximage_lutconvert);
 *   - the pixies in another pixie type and bits used (pximage_converter: unsigned integers
 *     shifted to the other bits, a real 0 to 1 for an integer's whole range), some of the pixies
 *     (pximage_colorslice), the pixies in another color space (pximage_colorconverter: grey, BGR,
 *     RGB, BGRX and RGBX, grey being the BT.601 luma; another space is "not available",
 *     PXERNOPTION -6), the pixies through palettes (pximage_lut: the first four palettes map the
 *     pixies read, the other four those written), and at each pixel the four pixies of its Bayer
 *     cell, by the cell positions that the Bayer hints' phases count (pximage_Beyer4).
 * A bad argument is PXERBADPARM (-18), a source of no pixels PXERNODATA (-19); each is thrown.
 */
#include "jpximage.h"

#define PXHINTGREY	1
#define PXHINTBGR	3
#define PXHINTRGB	67
#define PXHINTBGRX	4
#define PXHINTRGBX	36
#define PXHINTBAYERX4	52

/* The kinds of derived image (Peer.kind), with their arguments. */
enum {
	VIEW = 1,	/* the source's window as it is */
	YSTACK,		/* the planes one below another, arg[0] lines each */
	XPLANK,		/* the planes side by side, arg[0] pixels wide each */
	MEAN,		/* the mean of arg[0] planes */
	ZSHIFT,		/* the planes from plane arg[0] on, on from the first after the last */
	DECIMATE,	/* pixel (arg[2] + x * arg[0], arg[3] + y * arg[1]) */
	MIRROR,		/* mirrored as rotate's mode arg[0] says */
	RESAMPLE,	/* lines of xdim pixels over lines of arg[0] */
	CONVERT,	/* another pixie type and bits used */
	SLICE,		/* the pixies of mask arg[0] */
	COLOR,		/* another color space */
	LUT,		/* through palettes lut[0..3], written through lut[4..7] */
	BAYER		/* the four pixies of the Bayer cell, of phase arg[0] */
};

static const Peer *source(const Peer *p)
{
	return (const Peer *)(intptr_t)p->filter[0];
}

/* The source pixel of pixel (x, y, z) of p, into s. */
static void at(const Peer *p, jint x, jint y, jint z, jint *s)
{
	switch (p->kind) {
	case YSTACK:
		z = y / p->arg[0];
		y %= p->arg[0];
		break;
	case XPLANK:
		z = x / p->arg[0];
		x %= p->arg[0];
		break;
	case ZSHIFT:
		z = (z + p->arg[0]) % p->zdim;
		break;
	case DECIMATE:
		x = p->arg[2] + x * p->arg[0];
		y = p->arg[3] + y * p->arg[1];
		break;
	case MIRROR:
		if (p->arg[0] & 4)
			x = p->xdim - 1 - x;
		if (p->arg[0] & 2)
			y = p->ydim - 1 - y;
		break;
	case RESAMPLE:
		x = (jint)((jlong)x * p->arg[0] / p->xdim);
		break;
	}
	s[0] = p->ox + x;
	s[1] = p->oy + y;
	s[2] = p->oz + z;
}

static double pow2(int n)
{
	double r = 1;
	while (n-- > 0)
		r *= 2;
	return r;
}

/* v, of pixie type ft with fb bits used, as a value of type tt with tb bits used. */
static double rescale(double v, int ft, int fb, int tt, int tb)
{
	int freal = ft >= PXDATFLOAT, treal = tt >= PXDATFLOAT;
	double top = pow2(tb) - 1;
	if (freal && treal)
		return v;
	if (!freal && !treal)
		return tb >= fb ? v * pow2(tb - fb) : (double)(unsigned long long)(v / pow2(fb - tb));
	if (!freal)
		return v / (pow2(fb) - 1);
	v = v * top + 0.5;
	return v < 0 ? 0 : v > top ? top : (double)(unsigned long long)v;
}

/* Pixies of a pixel of color space hint; 0 for a space not converted here. */
static int colorpixies(int hint)
{
	switch (hint) {
	case PXHINTGREY:
		return 1;
	case PXHINTBGR:
	case PXHINTRGB:
		return 3;
	case PXHINTBGRX:
	case PXHINTRGBX:
		return 4;
	}
	return 0;
}

/* The red, green and blue of pixel v of color space hint. */
static void torgb(int hint, const double *v, double *rgb)
{
	switch (hint) {
	case PXHINTGREY:
		rgb[0] = rgb[1] = rgb[2] = v[0];
		break;
	case PXHINTBGR:
	case PXHINTBGRX:
		rgb[0] = v[2];
		rgb[1] = v[1];
		rgb[2] = v[0];
		break;
	default:
		memcpy(rgb, v, 3 * sizeof *v);
		break;
	}
}

/* Pixel v of color space hint from red, green and blue, rounded unless real; a fourth pixie
 * (X) is left as it is. */
static void fromrgb(int hint, const double *rgb, double *v, int real)
{
	switch (hint) {
	case PXHINTGREY:
		v[0] = 0.299 * rgb[0] + 0.587 * rgb[1] + 0.114 * rgb[2];
		if (!real)
			v[0] = (double)(unsigned long long)(v[0] + 0.5);
		break;
	case PXHINTBGR:
	case PXHINTBGRX:
		v[0] = rgb[2];
		v[1] = rgb[1];
		v[2] = rgb[0];
		break;
	default:
		memcpy(v, rgb, 3 * sizeof *v);
		break;
	}
}

/* The pixie of the source of pixie i of a slice of mask m. */
static int slicepixie(jint m, int i)
{
	int k;
	for (k = 0; k < MAXPIXIES - 1; k++)
		if (((m >> k) & 1) && i-- == 0)
			break;
	return k;
}

/* Entry v (clipped to the entries of bits bits) of the palette at lut, of pixie type tp. */
static double lutat(jlong lut, int tp, int bits, double v)
{
	double last = pow2(bits) - 1;
	jlong i = v < 0 ? 0 : v > last ? (jlong)last : (jlong)v;
	double e;
	Peer m;
	memset(&m, 0, sizeof m);
	m.data = lut + i * elsize(tp);
	m.xdim = m.ydim = m.zdim = m.pixies = 1;
	m.pixietype = tp;
	pixget(&m, 0, 0, 0, &e);
	return e;
}

/* The Bayer cell position of source pixel (sx, sy) of an image of phase ph. */
#define CFA(ph, sx, sy)	((ph) ^ ((sx) & 1) ^ (((sy) & 1) << 1))

/* The pixel at cell position k of the Bayer cell of source pixel (sx, sy), into c; at an odd
 * image's last line or column, the one of that position in the cell before. */
static void cellat(const Peer *s, int ph, jint sx, jint sy, int k, jint *c)
{
	int f = k ^ CFA(ph, sx, sy);
	c[0] = sx ^ (f & 1);
	c[1] = sy ^ (f >> 1);
	if (c[0] >= s->xdim)
		c[0] -= 2;
	if (c[1] >= s->ydim)
		c[1] -= 2;
	if (c[0] < 0)
		c[0] = sx;
	if (c[1] < 0)
		c[1] = sy;
}

void derivedget(const Peer *p, jint x, jint y, jint z, double *v)
{
	const Peer *s = source(p);
	double sv[MAXPIXIES], rgb[3];
	jint a[3];
	int real = p->pixietype >= PXDATFLOAT;
	switch (p->kind) {
	case MEAN:
		memset(v, 0, p->pixies * sizeof *v);
		for (jint k = 0; k < p->arg[0]; k++) {
			pixget(s, p->ox + x, p->oy + y, p->oz + k, sv);
			for (int i = 0; i < p->pixies; i++)
				v[i] += sv[i];
		}
		for (int i = 0; i < p->pixies; i++) {
			v[i] /= p->arg[0];
			if (!real)
				v[i] = (double)(unsigned long long)(v[i] + 0.5);
		}
		return;
	case BAYER:
		for (int k = 0; k < 4; k++) {
			cellat(s, p->arg[0], p->ox + x, p->oy + y, k, a);
			pixget(s, a[0], a[1], p->oz + z, sv);
			v[k] = sv[0];
		}
		return;
	}
	at(p, x, y, z, a);
	pixget(s, a[0], a[1], a[2], sv);
	switch (p->kind) {
	case CONVERT:
		for (int i = 0; i < p->pixies; i++)
			v[i] = rescale(sv[i], s->pixietype, s->bitsused, p->pixietype, p->bitsused);
		break;
	case SLICE:
		for (int i = 0; i < p->pixies; i++)
			v[i] = sv[slicepixie(p->arg[0], i)];
		break;
	case COLOR:
		if (p->pixelhint == s->pixelhint) {
			memcpy(v, sv, p->pixies * sizeof *v);
			break;
		}
		v[3] = 0;
		torgb(s->pixelhint, sv, rgb);
		fromrgb(p->pixelhint, rgb, v, real);
		break;
	case LUT:
		for (int i = 0; i < p->pixies; i++)
			v[i] = lutat(p->lut[i], s->pixietype, s->bitsused, sv[s->pixies == 1 ? 0 : i]);
		break;
	default:
		memcpy(v, sv, p->pixies * sizeof *v);
		break;
	}
}

void derivedput(const Peer *p, jint x, jint y, jint z, const double *v)
{
	const Peer *s = source(p);
	double sv[MAXPIXIES], rgb[3];
	jint a[3];
	switch (p->kind) {
	case MEAN:
		for (jint k = 0; k < p->arg[0]; k++)
			pixput(s, p->ox + x, p->oy + y, p->oz + k, v);
		return;
	case BAYER:
		sv[0] = v[CFA(p->arg[0], p->ox + x, p->oy + y)];
		pixput(s, p->ox + x, p->oy + y, p->oz + z, sv);
		return;
	case RESAMPLE:	/* every source pixel that maps to x */
		a[0] = (jint)((jlong)x * p->arg[0] / p->xdim);
		a[1] = (jint)((jlong)(x + 1) * p->arg[0] / p->xdim);
		do
			pixput(s, p->ox + a[0], p->oy + y, p->oz + z, v);
		while (++a[0] < a[1]);
		return;
	}
	at(p, x, y, z, a);
	pixget(s, a[0], a[1], a[2], sv);
	switch (p->kind) {
	case CONVERT:
		for (int i = 0; i < p->pixies; i++)
			sv[i] = rescale(v[i], p->pixietype, p->bitsused, s->pixietype, s->bitsused);
		break;
	case SLICE:
		for (int i = 0; i < p->pixies; i++)
			sv[slicepixie(p->arg[0], i)] = v[i];
		break;
	case COLOR:
		if (p->pixelhint == s->pixelhint) {
			memcpy(sv, v, p->pixies * sizeof *v);
			break;
		}
		torgb(p->pixelhint, v, rgb);
		fromrgb(s->pixelhint, rgb, sv, s->pixietype >= PXDATFLOAT);
		break;
	case LUT:
		for (int i = 0; i < s->pixies; i++)
			sv[i] = lutat(p->lut[4 + i], s->pixietype, s->bitsused, v[i]);
		break;
	default:
		memcpy(sv, v, p->pixies * sizeof *v);
		break;
	}
	pixput(s, a[0], a[1], a[2], sv);
}

/*
 * Begins a definition of kind: d from the peer entry of src, whose window becomes d's whole
 * image, with src's pixies. 0, or PXERBADPARM for no source, PXERNODATA for a source of no
 * pixels.
 */
static jint derive(JNIEnv *env, jobject src, int kind, Peer *d)
{
	Peer *s = src != NULL ? peerof(env, src) : NULL;
	memset(d, 0, sizeof *d);
	if (s == NULL)
		return PXERBADPARM;
	if (!s->defined || s->sex <= s->nwx || s->sey <= s->nwy || s->sez <= s->nwz)
		return PXERNODATA;
	d->filter[0] = (jlong)(intptr_t)s;
	d->kind = kind;
	d->ox = s->nwx;
	d->oy = s->nwy;
	d->oz = s->nwz;
	d->xdim = s->sex - s->nwx;
	d->ydim = s->sey - s->nwy;
	d->zdim = s->sez - s->nwz;
	d->pixies = s->pixies;
	d->pixietype = s->pixietype;
	d->bitsused = s->bitsused;
	d->pixelhint = s->pixelhint;
	return 0;
}

/*
 * Ends the definition of img from src that derive began: where r is an error it is thrown and
 * returned; else img's peer entry becomes d, its window its whole image, its Java fields follow
 * (the hints from src's) and its filter[0] is src.
 */
static jint done(JNIEnv *env, jobject img, jobject src, Peer *d, jint r, const char *func)
{
	Peer *p = peerof(env, img);
	Hints hs = { 0, 0, 0, 0, 0 };
	jobject h, f;
	if (r == 0 && p == NULL)
		r = PXERBADPARM;
	if (r != 0) {
		throwerr(env, r, func);
		return r;
	}
	d->defined = 1;
	d->sex = d->xdim;
	d->sey = d->ydim;
	d->sez = d->zdim;
	*p = *d;
	if ((h = getobj(env, src, "h", "LJpximagehints;")) != NULL) {
		hs.width = getjfloat(env, h, "pixelwidth");
		hs.height = getjfloat(env, h, "pixelheight");
		hs.depth = getjfloat(env, h, "pixeldepth");
		hs.units = getjshort(env, h, "widthunits");
		hs.depthunits = getjshort(env, h, "depthunits");
	}
	ctoj(env, img, p, &hs);
	if ((f = getobj(env, img, "filter", "[Ljava/lang/Object;")) != NULL)
		(*env)->SetObjectArrayElement(env, f, 0, src);
	return 0;
}

/* (source, data or null, mode, ri, bits used or 0): type and bits used from data, bits used
 * from the last argument where it isn't 0; else the source's. */
static jint converter(JNIEnv *env, jobject img, jobject src, jobject data, jint bits, const char *func)
{
	Peer d;
	jint r = derive(env, src, CONVERT, &d);
	if (r == 0 && data != NULL) {
		d.pixietype = getjint(env, data, "pixietype") & PXDATATYPE;
		d.bitsused = getjint(env, data, "i_bitsused");
	}
	if (bits > 0)
		d.bitsused = bits;
	if (r == 0 && elsize(d.pixietype) == 0)
		r = PXERBADPARM;
	if (d.pixietype >= PXDATFLOAT || d.bitsused <= 0)
		d.bitsused = 8 * elsize(d.pixietype);
	return done(env, img, src, &d, r, func);
}

/* (source, 0, mask of the pixies, 0): one pixie of several is grey, some of several no hint. */
static jint colorslice(JNIEnv *env, jobject img, jobject src, jint mask, const char *func)
{
	Peer d;
	jint r = derive(env, src, SLICE, &d);
	int n = 0;
	if (r == 0) {
		d.arg[0] = d.pixies < 32 ? mask & ((1 << d.pixies) - 1) : mask;
		for (int i = 0; i < MAXPIXIES; i++)
			n += (d.arg[0] >> i) & 1;
		if (n == 0)
			r = PXERBADPARM;
		else if (n < d.pixies)
			d.pixelhint = n == 1 ? PXHINTGREY : 0;
		d.pixies = n;
	}
	return done(env, img, src, &d, r, func);
}

/* (source, pixel hint, 0) */
static jint colorconverter(JNIEnv *env, jobject img, jobject src, jint hint, const char *func)
{
	Peer d;
	jint r = derive(env, src, COLOR, &d);
	if (r == 0 && hint != d.pixelhint) {
		if (colorpixies(hint) == 0 || colorpixies(d.pixelhint) == 0 || d.pixies < colorpixies(d.pixelhint))
			r = PXERNOPTION;
		d.pixelhint = hint;
		d.pixies = colorpixies(hint);
	}
	return done(env, img, src, &d, r, func);
}

/* (source, 0, four palettes read, four written, pixies and hint of the result where the
 * source has one pixie (else 0), 0): a palette of pixie i maps the source's pixie i (its only
 * pixie where it has one); the palettes are of the source's pixie type, one entry a value. */
static jint lut(JNIEnv *env, jobject img, jobject src, const jlong *luts, jint pixies, jint hint, const char *func)
{
	Peer d;
	jint r = derive(env, src, LUT, &d);
	if (r == 0 && d.pixies == 1 && pixies > 0) {
		d.pixies = pixies;
		if (hint != 0)
			d.pixelhint = hint;
	}
	if (d.pixies > 4)
		r = PXERBADPARM;
	for (int i = 0; r == 0 && i < d.pixies; i++)
		if (luts[i] == 0 || luts[4 + i] == 0)
			r = PXERBADPARM;
	memcpy(d.lut, luts, sizeof d.lut);
	return done(env, img, src, &d, r, func);
}

/* (source, 0, x step, y step, first x, first y) */
static jint decimate(JNIEnv *env, jobject img, jobject src, jint xs, jint ys, jint x0, jint y0, const char *func)
{
	Peer d;
	jint r = derive(env, src, DECIMATE, &d);
	if (r == 0 && (xs < 1 || ys < 1 || x0 < 0 || y0 < 0 || x0 >= d.xdim || y0 >= d.ydim))
		r = PXERBADPARM;
	d.arg[0] = xs;
	d.arg[1] = ys;
	d.arg[2] = x0;
	d.arg[3] = y0;
	if (r == 0) {
		d.xdim = (d.xdim - x0 + xs - 1) / xs;
		d.ydim = (d.ydim - y0 + ys - 1) / ys;
	}
	return done(env, img, src, &d, r, func);
}

JNIEXPORT jint JNICALL Java_Jpximage_pximage_1converter(JNIEnv *env, jobject img, jobject src, jobject data, jint mode, jint ri, jint bits)
{
	return converter(env, img, src, data, bits, "pximage_converter");
}

JNIEXPORT jint JNICALL Java_Jpximage_pximage_1colorslice(JNIEnv *env, jobject img, jobject src, jint ri, jint mask, jint bs)
{
	return colorslice(env, img, src, mask, "pximage_colorslice");
}

JNIEXPORT jint JNICALL Java_Jpximage_pximage_1colorconverter(JNIEnv *env, jobject img, jobject src, jint hint, jint flags)
{
	return colorconverter(env, img, src, hint, "pximage_colorconverter");
}

/* (source, entries, 1) */
JNIEXPORT jint JNICALL Java_Jpximage_pximage_1lutconvert(JNIEnv *env, jobject img, jobject src, jint n, jint flags)
{
	Peer d;
	jint r = derive(env, src, RESAMPLE, &d);
	if (r == 0 && n < 1)
		r = PXERBADPARM;
	d.arg[0] = d.xdim;
	d.xdim = n;
	return done(env, img, src, &d, r, "pximage_lutconvert");
}

/* (sequence, 0, axis 2, plane, 0), or (sequence, 0, 0, 0, flag 128 or 64) */
JNIEXPORT jint JNICALL Java_Jpximage_pximage_1def2from3(JNIEnv *env, jobject img, jobject src, jint mode, jint axis, jint index, jint flags)
{
	Peer d;
	jint r = derive(env, src, VIEW, &d);
	if (r == 0 && (flags & 128)) {
		d.kind = YSTACK;
		d.arg[0] = d.ydim;
		d.ydim *= d.zdim;
	} else if (r == 0 && (flags & 64)) {
		d.kind = XPLANK;
		d.arg[0] = d.xdim;
		d.xdim *= d.zdim;
	} else if (r == 0 && axis == 2 && index >= 0 && index < d.zdim)
		d.oz += index;
	else if (r == 0)
		r = PXERBADPARM;
	d.zdim = 1;
	return done(env, img, src, &d, r, "pximage_def2from3");
}

/* (source, 0, line parity) */
JNIEXPORT jint JNICALL Java_Jpximage_pximage_1yodd(JNIEnv *env, jobject img, jobject src, jint ri, jint odd)
{
	return decimate(env, img, src, 1, 2, 0, odd & 1, "pximage_yodd");
}

JNIEXPORT jint JNICALL Java_Jpximage_pximage_1decimate(JNIEnv *env, jobject img, jobject src, jint x, jint xs, jint ys, jint x0, jint y0)
{
	return decimate(env, img, src, xs, ys, x0, y0, "pximage_decimate");
}

JNIEXPORT jint JNICALL Java_Jpximage_pximage_1lut(JNIEnv *env, jobject img, jobject src, jint flags, jlong l0, jlong l1, jlong l2, jlong l3, jlong w0, jlong w1, jlong w2, jlong w3, jint pixies, jint hint, jint flags2)
{
	jlong luts[8] = { l0, l1, l2, l3, w0, w1, w2, w3 };
	return lut(env, img, src, luts, pixies, hint, "pximage_lut");
}

/* (raw Bayer image, 0, phase of its hint) */
JNIEXPORT jint JNICALL Java_Jpximage_pximage_1Beyer4(JNIEnv *env, jobject img, jobject src, jint ri, jint phase)
{
	Peer d;
	jint r = derive(env, src, BAYER, &d);
	if (r == 0 && d.pixies != 1)
		r = PXERBADPARM;
	d.arg[0] = phase & 3;
	d.pixies = 4;
	d.pixelhint = PXHINTBAYERX4;
	return done(env, img, src, &d, r, "pximage_Beyer4");
}

/* (source, 0, mode) */
JNIEXPORT jint JNICALL Java_Jpximage_pximage_1rotate(JNIEnv *env, jobject img, jobject src, jint om, jint mode)
{
	Peer d;
	jint r = derive(env, src, MIRROR, &d);
	d.arg[0] = mode;
	return done(env, img, src, &d, r, "pximage_rotate");
}

JNIEXPORT jint JNICALL Java_Jpximage_pximage_1stack(JNIEnv *env, jobject img, jobject src)
{
	Peer d;
	jint r = derive(env, src, MEAN, &d);
	d.arg[0] = d.zdim;
	d.zdim = 1;
	return done(env, img, src, &d, r, "pximage_stack");
}

/* Jpximage3: public synchronized native void pximage3_defnull() */
JNIEXPORT void JNICALL Java_Jpximage3_pximage3_1defnull(JNIEnv *env, jobject self)
{
	jfieldID fa = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, self), "peer3adrs", "J");
	jfieldID fc = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, self), "peer3cnt", "I");
	jlong adrs;
	if (fa == NULL || fc == NULL) {
		(*env)->ExceptionClear(env);
		return;
	}
	adrs = (*env)->GetLongField(env, self, fa);
	if (adrs != 0)
		memset((void *)(intptr_t)adrs, 0, (size_t)(*env)->GetIntField(env, self, fc) * 256);
}

JNIEXPORT jint JNICALL Java_Jpximage3_pximage3_1converter(JNIEnv *env, jobject img, jobject src, jobject data, jint mode, jint ri, jint bits)
{
	return converter(env, img, src, data, bits, "pximage3_converter");
}

JNIEXPORT jint JNICALL Java_Jpximage3_pximage3_1colorslice(JNIEnv *env, jobject img, jobject src, jint ri, jint mask, jint bs)
{
	return colorslice(env, img, src, mask, "pximage3_colorslice");
}

JNIEXPORT jint JNICALL Java_Jpximage3_pximage3_1colorconverter(JNIEnv *env, jobject img, jobject src, jint hint, jint flags)
{
	return colorconverter(env, img, src, hint, "pximage3_colorconverter");
}

/* (image, 0): a sequence of the one image */
JNIEXPORT jint JNICALL Java_Jpximage3_pximage_1def3from2(JNIEnv *env, jobject img, jobject src, jint n)
{
	Peer d;
	jint r = derive(env, src, VIEW, &d);
	return done(env, img, src, &d, r, "pximage_def3from2");
}

/* (sequence, first plane, 0) */
JNIEXPORT jint JNICALL Java_Jpximage3_pximage3_1def3from3(JNIEnv *env, jobject img, jobject src, jint first, jint n)
{
	Peer d;
	jint r = derive(env, src, ZSHIFT, &d);
	if (r == 0)
		d.arg[0] = (first % d.zdim + d.zdim) % d.zdim;
	return done(env, img, src, &d, r, "pximage3_def3from3");
}

JNIEXPORT jint JNICALL Java_Jpximage3_pximage3_1lut(JNIEnv *env, jobject img, jobject src, jint flags, jlong l0, jlong l1, jlong l2, jlong l3, jlong w0, jlong w1, jlong w2, jlong w3, jint pixies, jint hint, jint flags2)
{
	jlong luts[8] = { l0, l1, l2, l3, w0, w1, w2, w3 };
	return lut(env, img, src, luts, pixies, hint, "pximage3_lut");
}
