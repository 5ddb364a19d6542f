/*
 * stubs/jpxipl_pixel.c -- part of the stand-in for the native library jpxipl (the image processing
 * library): the two pixel calls that a viewer's palette reaches, setting every pixel of an image
 * (pxip8_pixset3) and telling a palette's kind (pxip8_luttype). The images are read and written
 * a line at a time through their own calls (Pximg, stubs/jpxipl_files.h).
 */
#include "jpxipl_files.h"
#include <stdlib.h>

/* The lines of p's window one after another, each read into line, passed to f and, where f
 * returns nonzero, written back; 0 or an error code. */
static int eachline(Pximg *p, int (*f)(Pximg *, double *, void *), void *arg)
{
	double *line = malloc(sizeof *line * p->width * p->pixies);
	int r = line != NULL ? 0 : PXERMALLOC;
	for (int z = 0; r == 0 && z < p->depth; z++)
		for (int y = 0; r == 0 && y < p->height; y++)
			if ((r = pximg_get(p, y, z, line)) == 0 && f(p, line, arg))
				r = pximg_put(p, y, z, line);
	free(line);
	return r;
}

typedef struct { jint n, v[32]; } Values;

/* Pixie i of each pixel of the line becomes value i, for the values there are. */
static int setline(Pximg *p, double *line, void *arg)
{
	const Values *vs = arg;
	for (int x = 0; x < p->width; x++)
		for (int i = 0; i < vs->n; i++)
			line[x * p->pixies + i] = vs->v[i];
	return 1;
}

/* Jpxipl: public static native int pxip8_pixset3(Jpxabortfunc, Jpximage, int[]) throws JpxerrnoException:
 * every pixel of the image's window gets the values, pixie i value i; a pixie beyond the
 * values keeps its own. */
JNIEXPORT jint JNICALL Java_Jpxipl_pxip8_1pixset3(JNIEnv *env, jclass cls, jobject abort, jobject img, jintArray vals)
{
	Pximg p;
	Values vs;
	int r = vals != NULL ? pximg_open(env, img, &p) : PXERBADPARM;
	if (r == 0) {
		vs.n = (*env)->GetArrayLength(env, vals);
		if (vs.n > p.pixies)
			vs.n = p.pixies;
		(*env)->GetIntArrayRegion(env, vals, 0, vs.n, vs.v);
		r = eachline(&p, setline, &vs);
	}
	if (vals != NULL)
		pximg_close(&p);
	return pxthrow(env, r, "pxip8_pixset3");
}

/* Clears kind bit 2 (identity) where a pixie of entry x isn't x, bit 1 (mono) where the
 * pixies of an entry differ. */
static int typeline(Pximg *p, double *line, void *arg)
{
	int *kind = arg;
	for (int x = 0; x < p->width; x++)
		for (int i = 0; i < p->pixies; i++) {
			if (line[x * p->pixies + i] != x)
				*kind &= ~2;
			if (line[x * p->pixies + i] != line[x * p->pixies])
				*kind &= ~1;
		}
	return 0;
}

/* Jpxipl2: public static native int pxip8_luttype(Jpxabortfunc, Jpximage) throws JpxerrnoException:
 * the kind of a palette (an image whose pixel x of a line is entry x): 2 where each pixie of
 * each entry is the entry's index (identity), 1 where the pixies of each entry are equal
 * (mono), else 0. */
JNIEXPORT jint JNICALL Java_Jpxipl2_pxip8_1luttype(JNIEnv *env, jclass cls, jobject abort, jobject img)
{
	Pximg p;
	int kind = 3;
	int r = pximg_open(env, img, &p);
	if (r == 0)
		r = eachline(&p, typeline, &kind);
	pximg_close(&p);
	return r < 0 ? pxthrow(env, r, "pxip8_luttype") : kind & 2 ? 2 : kind;
}
