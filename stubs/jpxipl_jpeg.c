/*
 * stubs/jpxipl_jpeg.c -- part of the stand-in for the native library jpxipl (the image processing
 * library): the JPEG (JFIF) file read, write and file information, through libjpeg. A read
 * puts the file's image into the image through pxraster_put (stubs/jpxipl_files.c: the window
 * of the file given, resize by the mode's low byte); a write takes the image's lines through
 * pxraster_line as 8 bits a sample, grey for an image of one or two pixies, else the first three
 * as red, green and blue.
 */
#include "jpxipl_files.h"
#include <setjmp.h>
#include <stdlib.h>
#include <string.h>
#include <jpeglib.h>
#include <jerror.h>

/* libjpeg's errors, and its warning of a file that ends too soon, end the call through jb. */
typedef struct {
	struct jpeg_error_mgr mgr;
	jmp_buf jb;
} Jerr;

static void jexit(j_common_ptr c)
{
	longjmp(((Jerr *)c->err)->jb, 1);
}

static void jmessage(j_common_ptr c, int level)
{
	if (level < 0 && c->err->msg_code == JWRN_JPEG_EOF)
		longjmp(((Jerr *)c->err)->jb, 1);
}

static struct jpeg_error_mgr *jerr(Jerr *e)
{
	jpeg_std_error(&e->mgr);
	e->mgr.error_exit = jexit;
	e->mgr.emit_message = jmessage;
	return &e->mgr;
}

/*
 * The file f: its information into info (a Jpximfileinfo) where info is given, its image into
 * r (its values malloc'ed, in ctx) where r is given; PXERFILEFORM for a file libjpeg can't read.
 */
static int jdecode(JNIEnv *env, FILE *f, jobject info, Pxraster *r)
{
	struct jpeg_decompress_struct c;
	Jerr e;
	jpeg_saved_marker_ptr m;
	JSAMPARRAY row;
	double *v;
	int i;
	c.err = jerr(&e);
	if (setjmp(e.jb)) {
		jpeg_destroy_decompress(&c);
		return PXERFILEFORM;
	}
	jpeg_create_decompress(&c);
	jpeg_stdio_src(&c, f);
	jpeg_save_markers(&c, JPEG_COM, 0xFFFF);
	jpeg_read_header(&c, TRUE);
	if (c.jpeg_color_space == JCS_CMYK || c.jpeg_color_space == JCS_YCCK) {
		jpeg_destroy_decompress(&c);
		return PXERNOPTION;
	}
	c.out_color_space = c.num_components == 1 ? JCS_GRAYSCALE : JCS_RGB;
	if (info != NULL) {
		pxinfo_image(env, info, "JPG", c.image_width, c.image_height, 1, c.num_components == 1 ? 1 : 3,
			PXDATUCHAR, c.data_precision, c.num_components == 1 ? PXHINTGREY : PXHINTRGB);
		if (c.saw_JFIF_marker) {
			pxsetint(env, info, "jpeg_dotsPerHUnit", c.X_density);
			pxsetint(env, info, "jpeg_dotsPerVUnit", c.Y_density);
			pxsetint(env, info, "jpeg_dotsUnits", c.density_unit);
		}
		for (m = c.marker_list, i = 0; m != NULL && i < 3; m = m->next) {
			char *s = malloc(m->data_length + 1);
			if (s == NULL)
				continue;
			memcpy(s, m->data, m->data_length);
			s[m->data_length] = 0;
			pxsetstringelem(env, info, "jpeg_comments", i++, s);
			free(s);
		}
	}
	if (r != NULL) {
		jpeg_start_decompress(&c);
		if ((v = malloc((size_t)c.output_width * c.output_height * c.output_components * sizeof(double))) == NULL) {
			jpeg_destroy_decompress(&c);
			return PXERMALLOC;
		}
		*r = (Pxraster){ c.output_width, c.output_height, c.output_components, 255, pxraster_value, v };
		row = (*c.mem->alloc_sarray)((j_common_ptr)&c, JPOOL_IMAGE, c.output_width * c.output_components, 1);
		while (c.output_scanline < c.output_height) {
			double *o = v + (size_t)c.output_scanline * r->w * r->c;
			jpeg_read_scanlines(&c, row, 1);
			for (i = 0; i < r->w * r->c; i++)
				o[i] = row[0][i];
		}
		jpeg_finish_decompress(&c);
	}
	jpeg_destroy_decompress(&c);
	return 0;
}

/* Jpxipl: public static native int pxio8_jpegread(Jpxabortfunc, Jpximage, Jpximage, java.lang.String, Jpxywindow, int) throws JpxerrnoException:
 * (abort, image, null, file name, window of the file, mode) */
JNIEXPORT jint JNICALL Java_Jpxipl_pxio8_1jpegread(JNIEnv *env, jclass cls, jobject abort, jobject img, jobject pal, jstring name, jobject wind, jint mode)
{
	char path[4096];
	FILE *f = NULL;
	Pximg p;
	Pxraster r = { 0 };
	int e = pxpath(env, name, path, sizeof path);
	memset(&p, 0, sizeof p);
	if (e == 0)
		e = pximg_open(env, img, &p);
	if (e == 0 && (f = fopen(path, "rb")) == NULL)
		e = PXERNOFILE;
	if (e == 0)
		e = jdecode(env, f, NULL, &r);
	if (e == 0)
		e = pxraster_put(&p, 0, &r, wind, mode);
	free((void *)r.ctx);
	if (f != NULL)
		fclose(f);
	pximg_close(&p);
	return pxthrow(env, e, "pxio8_jpegread");
}

/* Plane 0 of the image into f as JFIF, with info's quality (in tenths of a percent), DCT
 * ('f' floating, 'i' integer), density and comments; vals, out and row hold one line. */
static int jencode(JNIEnv *env, FILE *f, Pximg *p, jobject info, double *vals, double *out, JSAMPLE *row)
{
	struct jpeg_compress_struct c;
	Jerr e;
	JSAMPROW rows[1] = { row };
	jobjectArray comments = pxgetobj(env, info, "jpeg_comments", "[Ljava/lang/String;");
	int q = pxgetint(env, info, "jpeg_quality"), mode = pxgetint(env, info, "jpeg_encodeMode"), n, i, r = 0;
	c.err = jerr(&e);
	if (setjmp(e.jb)) {
		jpeg_destroy_compress(&c);
		return PXERDOSIO;
	}
	jpeg_create_compress(&c);
	jpeg_stdio_dest(&c, f);
	c.image_width = p->width;
	c.image_height = p->height;
	n = c.input_components = p->pixies >= 3 ? 3 : 1;
	c.in_color_space = n == 3 ? JCS_RGB : JCS_GRAYSCALE;
	jpeg_set_defaults(&c);
	if (q > 0)
		jpeg_set_quality(&c, q >= 995 ? 100 : (q + 5) / 10, TRUE);
	if (mode == 'f' || mode == 'i')
		c.dct_method = mode == 'f' ? JDCT_FLOAT : JDCT_ISLOW;
	if (pxgetint(env, info, "jpeg_dotsPerHUnit") > 0 && pxgetint(env, info, "jpeg_dotsPerVUnit") > 0) {
		c.density_unit = pxgetint(env, info, "jpeg_dotsUnits");
		c.X_density = pxgetint(env, info, "jpeg_dotsPerHUnit");
		c.Y_density = pxgetint(env, info, "jpeg_dotsPerVUnit");
	}
	jpeg_start_compress(&c, TRUE);
	for (i = 0; comments != NULL && i < (*env)->GetArrayLength(env, comments); i++) {
		jstring s = (*env)->GetObjectArrayElement(env, comments, i);
		const char *t = s != NULL ? (*env)->GetStringUTFChars(env, s, NULL) : NULL;
		if (t != NULL) {
			jpeg_write_marker(&c, JPEG_COM, (const JOCTET *)t, strlen(t));
			(*env)->ReleaseStringUTFChars(env, s, t);
		}
	}
	while (r == 0 && c.next_scanline < c.image_height) {
		if ((r = pxraster_line(p, c.next_scanline, 0, vals, n, 8, out)) < 0)
			break;
		for (i = 0; i < p->width * n; i++)
			row[i] = (JSAMPLE)out[i];
		jpeg_write_scanlines(&c, rows, 1);
	}
	if (r == 0)
		jpeg_finish_compress(&c);
	jpeg_destroy_compress(&c);
	return r;
}

/* Jpxipl: public static native int pxio8_jpegwrite(Jpxabortfunc, Jpximage, Jpximage, java.lang.String, int, Jpximfileinfo) throws JpxerrnoException:
 * (abort, image, null, file name, bits, file information) */
JNIEXPORT jint JNICALL Java_Jpxipl_pxio8_1jpegwrite(JNIEnv *env, jclass cls, jobject abort, jobject img, jobject pal, jstring name, jint bits, jobject info)
{
	char path[4096];
	FILE *f = NULL;
	Pximg p;
	double *vals = NULL, *out = NULL;
	JSAMPLE *row = NULL;
	int e = pxpath(env, name, path, sizeof path);
	memset(&p, 0, sizeof p);
	if (e == 0)
		e = pximg_open(env, img, &p);
	if (e == 0 && ((vals = malloc((size_t)p.width * p.pixies * sizeof(double))) == NULL
		|| (out = malloc((size_t)p.width * 3 * sizeof(double))) == NULL
		|| (row = malloc((size_t)p.width * 3)) == NULL))
		e = PXERMALLOC;
	if (e == 0 && (f = fopen(path, "wb")) == NULL)
		e = PXERDOSIO;
	if (e == 0)
		e = jencode(env, f, &p, info, vals, out, row);
	if (f != NULL && fclose(f) != 0 && e == 0)
		e = PXERDOSIO;
	free(vals);
	free(out);
	free(row);
	pximg_close(&p);
	return pxthrow(env, e, "pxio8_jpegwrite");
}

/* Its part of pxio8_fileinfo (stubs/jpxipl_files.h): the one image (index 0) of the file. */
int jpeg_fileinfo(JNIEnv *env, const char *path, jobject info, int index)
{
	FILE *f = fopen(path, "rb");
	int e;
	if (f == NULL)
		return PXERNOFILE;
	e = index == 0 ? jdecode(env, f, info, NULL) : PXERNODATA;
	fclose(f);
	return e;
}
