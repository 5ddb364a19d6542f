/*
 * stubs/jpxipl_tga.c -- part of the stand-in for the native library jpxipl (the image processing
 * library): the TGA file write, written from the format's public specification: uncompressed,
 * lines from the top, 24-bit true colour from an image of three or more pixies, else 8 bits a
 * pixel, colour mapped with the palette of the palette image given, or grey. The image's lines and
 * palette as 8-bit samples come from stubs/jpxipl_bmp.c.
 */
#include "jpxipl_files.h"
#include <stdlib.h>

/* n pixels of 8-bit red, green and blue of rgb to f, blue first */
static void bgr(FILE *f, const unsigned char *rgb, int n)
{
	for (int i = 0; i < n; i++, rgb += 3) {
		putc(rgb[2], f);
		putc(rgb[1], f);
		putc(rgb[0], f);
	}
}

/* Jpxipl: public static native int pxio8_tgawrite(Jpxabortfunc, Jpximage, Jpximage, java.lang.String, int, int) throws JpxerrnoException:
 * (abort, image, palette image or NULL, file name, 0, 0). */
JNIEXPORT jint JNICALL Java_Jpxipl_pxio8_1tgawrite(JNIEnv *env, jclass cls, jobject abort, jobject img, jobject lut, jstring name, jint alpha, jint forward)
{
	char path[4096];
	unsigned char head[18] = { 0 }, pal[3 * 256], *line = NULL;
	Pximg p = { 0 };
	FILE *f = NULL;
	int colour;
	int r = pxpath(env, name, path, sizeof path);
	if (r == 0)
		r = pximg_open(env, img, &p);
	if (r == 0 && (p.width > 65535 || p.height > 65535))
		r = PXERBADPARM;
	colour = p.pixies >= 3;
	if (r == 0 && !colour && lut != NULL)
		r = pxpalette(env, lut, 8, pal);
	if (r == 0 && (line = malloc(3 * (size_t)p.width)) == NULL)
		r = PXERMALLOC;
	if (r == 0 && (f = fopen(path, "wb")) == NULL)
		r = PXERDOSIO;
	if (r == 0) {
		head[1] = !colour && lut != NULL;		/* a colour map */
		head[2] = colour ? 2 : lut != NULL ? 1 : 3;	/* true colour, colour mapped, grey */
		if (head[1]) {
			pxputle(head + 5, 256, 2);
			head[7] = 24;
		}
		pxputle(head + 12, p.width, 2);
		pxputle(head + 14, p.height, 2);
		head[16] = colour ? 24 : 8;
		head[17] = 0x20;	/* lines from the top */
		fwrite(head, 1, sizeof head, f);
		if (head[1])
			bgr(f, pal, 256);
	}
	for (int y = 0; r == 0 && y < p.height; y++) {
		r = pxline8(&p, y, 0, 8, lut != NULL, line);
		if (r == 0 && colour)
			bgr(f, line, p.width);
		else if (r == 0)
			fwrite(line, 1, p.width, f);
	}
	if (f != NULL && (ferror(f) | fclose(f)) && r == 0)
		r = PXERDOSIO;
	free(line);
	pximg_close(&p);
	return pxthrow(env, r, "pxio8_tgawrite");
}
