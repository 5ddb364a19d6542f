/*
 * stubs/jpxipl_pcx.c -- part of the stand-in for the native library jpxipl (the image processing
 * library): the PCX file write, written from the format's public specification: version 5, run
 * length encoded, three planes of 8 bits from an image of three or more pixies, else one plane of
 * 1, 2, 4 or 8 bits (the bits asked for, rounded up; 0, all bits, is 8) with the palette of the
 * palette image given, or a grey ramp (in the header up to 16 entries, after the lines for 256).
 * The image's lines and palette as 8-bit samples come from stubs/jpxipl_bmp.c.
 */
#include "jpxipl_files.h"
#include <stdlib.h>
#include <string.h>

/* n bytes of b, run length encoded, to f */
static void rle(FILE *f, const unsigned char *b, int n)
{
	for (int i = 0, run; i < n; i += run) {
		for (run = 1; i + run < n && run < 63 && b[i + run] == b[i]; run++)
			;
		if (run > 1 || b[i] >= 0xC0)
			putc(0xC0 | run, f);
		putc(b[i], f);
	}
}

/* Jpxipl: public static native int pxio8_pcxwrite(Jpxabortfunc, Jpximage, Jpximage, java.lang.String, int, int) throws JpxerrnoException:
 * (abort, image, palette image or NULL, file name, bits a pixie, 0). */
JNIEXPORT jint JNICALL Java_Jpxipl_pxio8_1pcxwrite(JNIEnv *env, jclass cls, jobject abort, jobject img, jobject lut, jstring name, jint bits, jint state)
{
	char path[4096];
	unsigned char head[128] = { 0x0A, 5, 1 }, pal[3 * 256], *line = NULL, *plane = NULL;
	Pximg p = { 0 };
	FILE *f = NULL;
	int colour, bpp = 8, planes, bpl;
	int r = pxpath(env, name, path, sizeof path);
	if (r == 0)
		r = pximg_open(env, img, &p);
	if (r == 0 && (p.width > 65535 || p.height > 65535))
		r = PXERBADPARM;
	colour = p.pixies >= 3;
	if (!colour)
		bpp = bits == 1 ? 1 : bits == 2 ? 2 : bits > 2 && bits <= 4 ? 4 : 8;
	planes = colour ? 3 : 1;
	bpl = (p.width * bpp + 15) / 16 * 2;
	if (r == 0 && !colour)
		r = pxpalette(env, lut, bpp, pal);
	if (r == 0 && ((line = malloc(3 * (size_t)p.width)) == NULL || (plane = malloc(bpl)) == NULL))
		r = PXERMALLOC;
	if (r == 0 && (f = fopen(path, "wb")) == NULL)
		r = PXERDOSIO;
	if (r == 0) {
		head[3] = (unsigned char)bpp;
		pxputle(head + 8, p.width - 1, 2);
		pxputle(head + 10, p.height - 1, 2);
		if (bpp <= 4)
			memcpy(head + 16, pal, 3 << bpp);
		head[65] = (unsigned char)planes;
		pxputle(head + 66, bpl, 2);
		pxputle(head + 68, 1, 2);
		fwrite(head, 1, sizeof head, f);
	}
	for (int y = 0; r == 0 && y < p.height; y++) {
		r = pxline8(&p, y, 0, bpp, lut != NULL, line);
		for (int c = 0; r == 0 && c < planes; c++) {
			memset(plane, 0, bpl);
			for (int x = 0; x < p.width; x++)
				if (colour)
					plane[x] = line[3 * x + c];
				else
					plane[x * bpp / 8] |= line[x] << (8 - bpp - x * bpp % 8);
			rle(f, plane, bpl);
		}
	}
	if (r == 0 && bpp == 8 && !colour) {
		putc(0x0C, f);
		fwrite(pal, 1, sizeof pal, f);
	}
	if (f != NULL && (ferror(f) | fclose(f)) && r == 0)
		r = PXERDOSIO;
	free(line);
	free(plane);
	pximg_close(&p);
	return pxthrow(env, r, "pxio8_pcxwrite");
}
