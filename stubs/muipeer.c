/*
 * stubs/muipeer.c -- plain stand-in for the native library muipeer (the user interface peer library),
 * which the Java class MuiPeer binds to. The real library can't be had here; this one
 * lets the program's own Java code load it and run. Its plain computations (number
 * formatting, array compares, CRCs, expression evaluation, LU and singular value
 * decompositions) do the real work. The encoding calls EN1/EN2/EC are a library without
 * a key: EN1 and EN2 leave the bytes as they are, and EC reports -1, a check that never
 * holds, so nothing encoded is ever decoded or accepted.
 */
#include <jni.h>
#include <ctype.h>
#include <float.h>
#include <math.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>
#include <sys/time.h>

static jstring fmt(JNIEnv *env, const char *f, int n, double d)
{
	char buf[512];
	if (n < 0)
		n = 0;
	if (n > 100)
		n = 100;
	snprintf(buf, sizeof buf, f, n, d);
	return (*env)->NewStringUTF(env, buf);
}

JNIEXPORT jstring JNICALL Java_MuiPeer_doubleToE(JNIEnv *env, jclass cls, jdouble d, jint n) { return fmt(env, "%.*e", n, d); }
JNIEXPORT jstring JNICALL Java_MuiPeer_doubleToG(JNIEnv *env, jclass cls, jdouble d, jint n) { return fmt(env, "%.*g", n, d); }
JNIEXPORT jstring JNICALL Java_MuiPeer_doubleToF(JNIEnv *env, jclass cls, jdouble d, jint n) { return fmt(env, "%.*f", n, d); }

/* Fixed point with flags digits after the radix; when n > 0 and that takes more than n
 * characters, exponent form with the same digits. Without pad, zero digits keep the radix. */
JNIEXPORT jstring JNICALL Java_MuiPeer_doubleToFE(JNIEnv *env, jclass cls, jdouble d, jint flags, jint n, jint dp, jboolean pad)
{
	char buf[512];
	int p = flags < 0 ? 0 : flags > 100 ? 100 : flags;
	snprintf(buf, sizeof buf, pad ? "%.*f" : "%#.*f", p, d);
	if (n > 0 && (int)strlen(buf) > n)
		snprintf(buf, sizeof buf, "%.*e", p, d);
	return (*env)->NewStringUTF(env, buf);
}

JNIEXPORT jstring JNICALL Java_MuiPeer_gcvt(JNIEnv *env, jclass cls, jdouble d, jint n) { return fmt(env, "%.*g", n, d); }
JNIEXPORT jint JNICALL Java_MuiPeer_DBL_1DIG(JNIEnv *env, jclass cls) { return DBL_DIG; }

/*
 * algexpfton: evaluates an arithmetic expression (numbers in decimal, 0x hex, 0b binary or
 * with an exponent; + - * / %, unary signs, parentheses) into n, as an integer while every
 * step stays integral. Returns 0, or -1 when the text isn't an expression.
 */

typedef struct { const char *s; int bad; } Lex;
typedef struct { double d; long long l; int isint; } Val;

static Val expr(Lex *x);

static void skip(Lex *x) { while (isspace((unsigned char)*x->s)) x->s++; }

static Val prim(Lex *x)
{
	Val v = { 0, 0, 1 };
	char *e;
	skip(x);
	if (*x->s == '(') {
		x->s++;
		v = expr(x);
		skip(x);
		if (*x->s != ')')
			x->bad = 1;
		else
			x->s++;
	} else if (*x->s == '-' || *x->s == '+') {
		int neg = *x->s++ == '-';
		v = prim(x);
		if (neg)
			v.d = -v.d, v.l = -v.l;
	} else if (x->s[0] == '0' && (x->s[1] == 'b' || x->s[1] == 'B')) {
		v.l = strtoll(x->s + 2, &e, 2);
		if (e == x->s + 2)
			x->bad = 1;
		v.d = (double)v.l;
		x->s = e;
	} else if (x->s[0] == '0' && (x->s[1] == 'x' || x->s[1] == 'X')) {
		v.l = strtoll(x->s, &e, 16);
		v.d = (double)v.l;
		x->s = e;
	} else {
		const char *t = x->s;
		while (isdigit((unsigned char)*t))
			t++;
		if (t == x->s && *t != '.')
			x->bad = 1;
		v.d = strtod(x->s, &e);
		if (e == x->s)
			x->bad = 1;
		v.isint = e == t;
		v.l = v.isint ? strtoll(x->s, NULL, 10) : (long long)v.d;
		x->s = e;
	}
	return v;
}

static Val term(Lex *x)
{
	Val a = prim(x);
	for (;;) {
		char op;
		Val b;
		skip(x);
		op = *x->s;
		if (op != '*' && op != '/' && op != '%')
			return a;
		x->s++;
		b = prim(x);
		if (op == '*') {
			a.d *= b.d;
			a.l *= b.l;
			a.isint &= b.isint;
		} else if (op == '%') {
			if (a.isint && b.isint && b.l != 0)
				a.l %= b.l, a.d = (double)a.l;
			else
				a.d = fmod(a.d, b.d), a.isint = 0;
		} else {
			if (a.isint && b.isint && b.l != 0 && a.l % b.l == 0)
				a.l /= b.l, a.d = (double)a.l;
			else
				a.d /= b.d, a.isint = 0;
		}
	}
}

static Val expr(Lex *x)
{
	Val a = term(x);
	for (;;) {
		char op;
		Val b;
		skip(x);
		op = *x->s;
		if (op != '+' && op != '-')
			return a;
		x->s++;
		b = term(x);
		if (op == '+')
			a.d += b.d, a.l += b.l;
		else
			a.d -= b.d, a.l -= b.l;
		a.isint &= b.isint;
	}
}

JNIEXPORT jint JNICALL Java_MuiPeer_algexpfton(JNIEnv *env, jclass cls, jstring algexp, jobject n, jint hugelimit)
{
	const char *u;
	Lex x;
	Val v;
	jclass c;
	if (algexp == NULL || n == NULL)
		return -1;
	u = (*env)->GetStringUTFChars(env, algexp, NULL);
	x.s = u;
	x.bad = 0;
	v = expr(&x);
	skip(&x);
	if (*x.s != 0)
		x.bad = 1;
	(*env)->ReleaseStringUTFChars(env, algexp, u);
	if (x.bad || isnan(v.d))
		return -1;
	c = (*env)->GetObjectClass(env, n);
	if (v.isint)
		(*env)->CallVoidMethod(env, n, (*env)->GetMethodID(env, c, "set", "(J)V"), (jlong)v.l);
	else
		(*env)->CallVoidMethod(env, n, (*env)->GetMethodID(env, c, "set", "(D)V"), v.d);
	return (*env)->ExceptionCheck(env) ? -1 : 0;
}

/* The character map: each pixel of a white-on-black drawing becomes its intensity, 0 to 255. */
JNIEXPORT void JNICALL Java_MuiPeer_charmapfixup(JNIEnv *env, jclass cls, jbyteArray cp, jintArray px, jint size)
{
	jint n = size, i;
	jbyte *c;
	jint *p;
	if (cp == NULL || px == NULL)
		return;
	if (n > (*env)->GetArrayLength(env, cp))
		n = (*env)->GetArrayLength(env, cp);
	if (n > (*env)->GetArrayLength(env, px))
		n = (*env)->GetArrayLength(env, px);
	c = (*env)->GetByteArrayElements(env, cp, NULL);
	p = (*env)->GetIntArrayElements(env, px, NULL);
	for (i = 0; i < n; i++)
		c[i] = (jbyte)((((p[i] >> 16) & 0xff) + ((p[i] >> 8) & 0xff) + (p[i] & 0xff)) / 3);
	(*env)->ReleaseIntArrayElements(env, px, p, JNI_ABORT);
	(*env)->ReleaseByteArrayElements(env, cp, c, 0);
}

/* The first n elements of a and b are equal. */
#define ARRAYEQUAL(name, atype, ctype, get, rel)                                            \
JNIEXPORT jboolean JNICALL Java_MuiPeer_##name(JNIEnv *env, jclass cls, atype a, atype b, jint n) \
{                                                                                           \
	ctype *pa, *pb;                                                                     \
	int eq;                                                                             \
	if (a == NULL || b == NULL)                                                         \
		return a == b;                                                              \
	if (n > (*env)->GetArrayLength(env, a) || n > (*env)->GetArrayLength(env, b))      \
		return JNI_FALSE;                                                           \
	if (n <= 0)                                                                         \
		return JNI_TRUE;                                                            \
	pa = (*env)->get(env, a, NULL);                                                     \
	pb = (*env)->get(env, b, NULL);                                                     \
	eq = memcmp(pa, pb, (size_t)n * sizeof(ctype)) == 0;                               \
	(*env)->rel(env, a, pa, JNI_ABORT);                                                 \
	(*env)->rel(env, b, pb, JNI_ABORT);                                                 \
	return eq;                                                                          \
}
ARRAYEQUAL(byteArrayEqual, jbyteArray, jbyte, GetByteArrayElements, ReleaseByteArrayElements)
ARRAYEQUAL(shortArrayEqual, jshortArray, jshort, GetShortArrayElements, ReleaseShortArrayElements)
ARRAYEQUAL(intArrayEqual, jintArray, jint, GetIntArrayElements, ReleaseIntArrayElements)
ARRAYEQUAL(longArrayEqual, jlongArray, jlong, GetLongArrayElements, ReleaseLongArrayElements)

JNIEXPORT jboolean JNICALL Java_MuiPeer_dblArrayEqual(JNIEnv *env, jclass cls, jdoubleArray a, jdoubleArray b, jint n)
{
	jdouble *pa, *pb;
	int eq = 1;
	if (a == NULL || b == NULL)
		return a == b;
	if (n > (*env)->GetArrayLength(env, a) || n > (*env)->GetArrayLength(env, b))
		return JNI_FALSE;
	if (n <= 0)
		return JNI_TRUE;
	pa = (*env)->GetDoubleArrayElements(env, a, NULL);
	pb = (*env)->GetDoubleArrayElements(env, b, NULL);
	for (jint i = 0; eq && i < n; i++)
		eq = pa[i] == pb[i];
	(*env)->ReleaseDoubleArrayElements(env, a, pa, JNI_ABORT);
	(*env)->ReleaseDoubleArrayElements(env, b, pb, JNI_ABORT);
	return eq;
}

static void bytecase(JNIEnv *env, jbyteArray a, jint n, int upper)
{
	jbyte *p;
	if (a == NULL)
		return;
	if (n > (*env)->GetArrayLength(env, a))
		n = (*env)->GetArrayLength(env, a);
	p = (*env)->GetByteArrayElements(env, a, NULL);
	for (jint i = 0; i < n; i++)
		p[i] = (jbyte)(upper ? toupper((unsigned char)p[i]) : tolower((unsigned char)p[i]));
	(*env)->ReleaseByteArrayElements(env, a, p, 0);
}

JNIEXPORT void JNICALL Java_MuiPeer_byteArrayLowerCase(JNIEnv *env, jclass cls, jbyteArray a, jint n) { bytecase(env, a, n, 0); }
JNIEXPORT void JNICALL Java_MuiPeer_byteArrayUpperCase(JNIEnv *env, jclass cls, jbyteArray a, jint n) { bytecase(env, a, n, 1); }

/* Index of the first nn bytes of niddle within the first hn bytes of haystack, or -1. */
JNIEXPORT jint JNICALL Java_MuiPeer_byteArrayIndexOf(JNIEnv *env, jclass cls, jbyteArray haystack, jint hn, jbyteArray niddle, jint nn)
{
	jbyte *h, *nd;
	jint r = -1;
	if (haystack == NULL || niddle == NULL)
		return -1;
	if (hn > (*env)->GetArrayLength(env, haystack))
		hn = (*env)->GetArrayLength(env, haystack);
	if (nn > (*env)->GetArrayLength(env, niddle))
		nn = (*env)->GetArrayLength(env, niddle);
	h = (*env)->GetByteArrayElements(env, haystack, NULL);
	nd = (*env)->GetByteArrayElements(env, niddle, NULL);
	for (jint i = 0; r < 0 && i + nn <= hn; i++)
		if (memcmp(h + i, nd, nn) == 0)
			r = i;
	(*env)->ReleaseByteArrayElements(env, haystack, h, JNI_ABORT);
	(*env)->ReleaseByteArrayElements(env, niddle, nd, JNI_ABORT);
	return r;
}

JNIEXPORT jint JNICALL Java_MuiPeer_bytesToInt32LE(JNIEnv *env, jclass cls, jbyteArray c, jint o)
{
	jbyte b[4];
	(*env)->GetByteArrayRegion(env, c, o, 4, b);
	return (b[0] & 0xff) | (b[1] & 0xff) << 8 | (b[2] & 0xff) << 16 | (jint)(b[3] & 0xff) << 24;
}

JNIEXPORT void JNICALL Java_MuiPeer_bytesFromInt32LE(JNIEnv *env, jclass cls, jbyteArray c, jint o, jint n)
{
	jbyte b[4] = { (jbyte)n, (jbyte)(n >> 8), (jbyte)(n >> 16), (jbyte)(n >> 24) };
	(*env)->SetByteArrayRegion(env, c, o, 4, b);
}

/* The modification time as seconds and microseconds in array2. */
JNIEXPORT jboolean JNICALL Java_MuiPeer_getFileModifyTime(JNIEnv *env, jclass cls, jstring filename, jintArray array2)
{
	struct stat st;
	const char *f;
	int ok;
	jint t[2];
	if (filename == NULL || array2 == NULL || (*env)->GetArrayLength(env, array2) < 2)
		return JNI_FALSE;
	f = (*env)->GetStringUTFChars(env, filename, NULL);
	ok = stat(f, &st) == 0;
	(*env)->ReleaseStringUTFChars(env, filename, f);
	if (!ok)
		return JNI_FALSE;
	t[0] = (jint)st.st_mtim.tv_sec;
	t[1] = (jint)(st.st_mtim.tv_nsec / 1000);
	(*env)->SetIntArrayRegion(env, array2, 0, 2, t);
	return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_MuiPeer_setFileModifyTime(JNIEnv *env, jclass cls, jstring filename, jintArray array2)
{
	struct stat st;
	struct timeval tv[2];
	const char *f;
	jint t[2];
	int ok;
	if (filename == NULL || array2 == NULL || (*env)->GetArrayLength(env, array2) < 2)
		return JNI_FALSE;
	(*env)->GetIntArrayRegion(env, array2, 0, 2, t);
	f = (*env)->GetStringUTFChars(env, filename, NULL);
	ok = stat(f, &st) == 0;
	if (ok) {
		tv[0].tv_sec = st.st_atim.tv_sec;
		tv[0].tv_usec = st.st_atim.tv_nsec / 1000;
		tv[1].tv_sec = (unsigned)t[0];
		tv[1].tv_usec = t[1];
		ok = utimes(f, tv) == 0;
	}
	(*env)->ReleaseStringUTFChars(env, filename, f);
	return ok;
}

/*
 * CRCs over the first length bytes: CRC-8 (polynomial 0x07), CRC-16 (0x8005 reflected, as
 * in the usual "CRC-16"), CRC-16-CCITT (0x1021, starting from 0) and CRC-32 (0x04C11DB7
 * reflected, continuing from a previous result like zlib's crc32).
 */

static jbyte *bytes(JNIEnv *env, jbyteArray a, jint *n)
{
	if (a == NULL)
		return *n = 0, NULL;
	if (*n > (*env)->GetArrayLength(env, a))
		*n = (*env)->GetArrayLength(env, a);
	if (*n < 0)
		*n = 0;
	return (*env)->GetByteArrayElements(env, a, NULL);
}

JNIEXPORT jint JNICALL Java_MuiPeer_crc8(JNIEnv *env, jclass cls, jbyteArray array, jint length)
{
	unsigned crc = 0;
	jbyte *p = bytes(env, array, &length);
	for (jint i = 0; i < length; i++) {
		crc ^= p[i] & 0xff;
		for (int k = 0; k < 8; k++)
			crc = (crc & 0x80) ? ((crc << 1) ^ 0x07) & 0xff : (crc << 1) & 0xff;
	}
	if (p)
		(*env)->ReleaseByteArrayElements(env, array, p, JNI_ABORT);
	return crc;
}

JNIEXPORT jint JNICALL Java_MuiPeer_crc16(JNIEnv *env, jclass cls, jbyteArray array, jint length)
{
	unsigned crc = 0;
	jbyte *p = bytes(env, array, &length);
	for (jint i = 0; i < length; i++) {
		crc ^= p[i] & 0xff;
		for (int k = 0; k < 8; k++)
			crc = (crc & 1) ? (crc >> 1) ^ 0xA001 : crc >> 1;
	}
	if (p)
		(*env)->ReleaseByteArrayElements(env, array, p, JNI_ABORT);
	return crc;
}

JNIEXPORT jint JNICALL Java_MuiPeer_crc16CCITT(JNIEnv *env, jclass cls, jbyteArray array, jint length)
{
	unsigned crc = 0;
	jbyte *p = bytes(env, array, &length);
	for (jint i = 0; i < length; i++) {
		crc ^= (p[i] & 0xff) << 8;
		for (int k = 0; k < 8; k++)
			crc = (crc & 0x8000) ? ((crc << 1) ^ 0x1021) & 0xffff : (crc << 1) & 0xffff;
	}
	if (p)
		(*env)->ReleaseByteArrayElements(env, array, p, JNI_ABORT);
	return crc;
}

JNIEXPORT jint JNICALL Java_MuiPeer_crc32(JNIEnv *env, jclass cls, jbyteArray array, jint nArray, jint lengthArray)
{
	unsigned crc = ~(unsigned)lengthArray;
	jbyte *p = bytes(env, array, &nArray);
	for (jint i = 0; i < nArray; i++) {
		crc ^= p[i] & 0xff;
		for (int k = 0; k < 8; k++)
			crc = (crc & 1) ? (crc >> 1) ^ 0xEDB88320u : crc >> 1;
	}
	if (p)
		(*env)->ReleaseByteArrayElements(env, array, p, JNI_ABORT);
	return (jint)~crc;
}

/*
 * Matrices: float[][] indexed from 1, as the callers allocate them (rows and columns 1..n).
 */

static float **getm(JNIEnv *env, jobjectArray a, int rows, int cols)
{
	float **m = calloc(rows + 1, sizeof *m);
	for (int i = 1; i <= rows; i++) {
		jfloatArray r = (*env)->GetObjectArrayElement(env, a, i);
		m[i] = calloc(cols + 1, sizeof **m);
		(*env)->GetFloatArrayRegion(env, r, 0, cols + 1, m[i]);
		(*env)->DeleteLocalRef(env, r);
	}
	return m;
}

static void putm(JNIEnv *env, jobjectArray a, float **m, int rows, int cols)
{
	for (int i = 1; i <= rows; i++) {
		jfloatArray r = (*env)->GetObjectArrayElement(env, a, i);
		(*env)->SetFloatArrayRegion(env, r, 0, cols + 1, m[i]);
		(*env)->DeleteLocalRef(env, r);
	}
}

static void freem(float **m, int rows)
{
	for (int i = 1; i <= rows; i++)
		free(m[i]);
	free(m);
}

/* LU decomposition in place with partial pivoting; indx gets the row swaps, dig[0] the
 * sign of the swaps. Returns 0, or -1 for a singular matrix. */
static int lu(float **a, int n, int *indx, int *d)
{
	*d = 1;
	for (int k = 1; k <= n; k++) {
		int p = k;
		for (int i = k + 1; i <= n; i++)
			if (fabsf(a[i][k]) > fabsf(a[p][k]))
				p = i;
		indx[k] = p;
		if (a[p][k] == 0)
			return -1;
		if (p != k) {
			float *t = a[p];
			a[p] = a[k];
			a[k] = t;
			*d = -*d;
		}
		for (int i = k + 1; i <= n; i++) {
			a[i][k] /= a[k][k];
			for (int j = k + 1; j <= n; j++)
				a[i][j] -= a[i][k] * a[k][j];
		}
	}
	return 0;
}

static void lusolve(float **a, int n, const int *indx, float *b)
{
	for (int k = 1; k <= n; k++) {
		float t = b[indx[k]];
		b[indx[k]] = b[k];
		b[k] = t;
	}
	for (int i = 2; i <= n; i++)
		for (int j = 1; j < i; j++)
			b[i] -= a[i][j] * b[j];
	for (int i = n; i >= 1; i--) {
		for (int j = i + 1; j <= n; j++)
			b[i] -= a[i][j] * b[j];
		b[i] /= a[i][i];
	}
}

/* Rows were swapped in place in lu(); store them back as rows of the caller's array. */
JNIEXPORT jint JNICALL Java_MuiPeer_ludcmp(JNIEnv *env, jclass cls, jobjectArray a, jint n, jintArray indx, jintArray dig, jfloatArray vv)
{
	float **m = getm(env, a, n, n);
	int *ix = calloc(n + 1, sizeof *ix), d, r;
	r = lu(m, n, ix, &d);
	putm(env, a, m, n, n);
	(*env)->SetIntArrayRegion(env, indx, 0, n + 1, (jint *)ix);
	if (dig != NULL && (*env)->GetArrayLength(env, dig) > 0)
		(*env)->SetIntArrayRegion(env, dig, 0, 1, &d);
	free(ix);
	freem(m, n);
	return r;
}

JNIEXPORT jint JNICALL Java_MuiPeer_lubksb(JNIEnv *env, jclass cls, jobjectArray a, jint n, jintArray indx, jfloatArray b)
{
	float **m = getm(env, a, n, n);
	int *ix = calloc(n + 1, sizeof *ix);
	float *x = calloc(n + 1, sizeof *x);
	(*env)->GetIntArrayRegion(env, indx, 0, n + 1, (jint *)ix);
	(*env)->GetFloatArrayRegion(env, b, 0, n + 1, x);
	lusolve(m, n, ix, x);
	(*env)->SetFloatArrayRegion(env, b, 0, n + 1, x);
	free(x);
	free(ix);
	freem(m, n);
	return 0;
}

/* The inverse, column by column, from a decomposition made by ludcmp. */
JNIEXPORT jint JNICALL Java_MuiPeer_ludinv(JNIEnv *env, jclass cls, jobjectArray a, jint n, jintArray indx, jobjectArray ai, jfloatArray v)
{
	float **m = getm(env, a, n, n), **inv = getm(env, ai, n, n);
	int *ix = calloc(n + 1, sizeof *ix);
	float *col = calloc(n + 1, sizeof *col);
	(*env)->GetIntArrayRegion(env, indx, 0, n + 1, (jint *)ix);
	for (int j = 1; j <= n; j++) {
		for (int i = 1; i <= n; i++)
			col[i] = i == j;
		lusolve(m, n, ix, col);
		for (int i = 1; i <= n; i++)
			inv[i][j] = col[i];
	}
	putm(env, ai, inv, n, n);
	free(col);
	free(ix);
	freem(inv, n);
	freem(m, n);
	return 0;
}

/* Singular value decomposition a = U W V^T by one-sided Jacobi rotations: a (m by n) is
 * replaced by U, w gets the singular values, v the n by n matrix V. Returns 0, or -1 when
 * the rotations don't converge. */
JNIEXPORT jint JNICALL Java_MuiPeer_svdcmp(JNIEnv *env, jclass cls, jobjectArray a, jint m, jint n, jfloatArray w, jobjectArray v)
{
	float **u = getm(env, a, m, n), **vv = getm(env, v, n, n);
	float *ww = calloc(n + 1, sizeof *ww);
	int sweep, r = -1;
	for (int i = 1; i <= n; i++)
		for (int j = 1; j <= n; j++)
			vv[i][j] = i == j;
	for (sweep = 0; sweep < 60; sweep++) {
		double off = 0;
		for (int p = 1; p < n; p++)
			for (int q = p + 1; q <= n; q++) {
				double al = 0, be = 0, ga = 0, ze, t, c, s;
				for (int i = 1; i <= m; i++) {
					al += (double)u[i][p] * u[i][p];
					be += (double)u[i][q] * u[i][q];
					ga += (double)u[i][p] * u[i][q];
				}
				if (ga == 0 || fabs(ga) <= 1e-12 * sqrt(al * be))
					continue;
				off = fmax(off, fabs(ga) / sqrt(al * be));
				ze = (be - al) / (2 * ga);
				t = (ze >= 0 ? 1 : -1) / (fabs(ze) + sqrt(1 + ze * ze));
				c = 1 / sqrt(1 + t * t);
				s = c * t;
				for (int i = 1; i <= m; i++) {
					double x = u[i][p], y = u[i][q];
					u[i][p] = (float)(c * x - s * y);
					u[i][q] = (float)(s * x + c * y);
				}
				for (int i = 1; i <= n; i++) {
					double x = vv[i][p], y = vv[i][q];
					vv[i][p] = (float)(c * x - s * y);
					vv[i][q] = (float)(s * x + c * y);
				}
			}
		if (off < 1e-7) {
			r = 0;
			break;
		}
	}
	for (int j = 1; j <= n; j++) {
		double s = 0;
		for (int i = 1; i <= m; i++)
			s += (double)u[i][j] * u[i][j];
		ww[j] = (float)sqrt(s);
		if (ww[j] != 0)
			for (int i = 1; i <= m; i++)
				u[i][j] /= ww[j];
	}
	putm(env, a, u, m, n);
	putm(env, v, vv, n, n);
	(*env)->SetFloatArrayRegion(env, w, 0, n + 1, ww);
	free(ww);
	freem(vv, n);
	freem(u, m);
	return r;
}

/* x = V diag(1/w) U^T b, where a zero singular value contributes nothing. */
JNIEXPORT jint JNICALL Java_MuiPeer_svbksb(JNIEnv *env, jclass cls, jobjectArray a, jfloatArray w, jobjectArray v, jint m, jint n, jfloatArray b, jfloatArray x)
{
	float **u = getm(env, a, m, n), **vv = getm(env, v, n, n);
	float *ww = calloc(n + 1, sizeof *ww), *bb = calloc(m + 1, sizeof *bb), *xx = calloc(n + 1, sizeof *xx);
	double *tmp = calloc(n + 1, sizeof *tmp);
	(*env)->GetFloatArrayRegion(env, w, 0, n + 1, ww);
	(*env)->GetFloatArrayRegion(env, b, 0, m + 1, bb);
	for (int j = 1; j <= n; j++)
		if (ww[j] != 0) {
			double s = 0;
			for (int i = 1; i <= m; i++)
				s += (double)u[i][j] * bb[i];
			tmp[j] = s / ww[j];
		}
	for (int j = 1; j <= n; j++) {
		double s = 0;
		for (int k = 1; k <= n; k++)
			s += (double)vv[j][k] * tmp[k];
		xx[j] = (float)s;
	}
	(*env)->SetFloatArrayRegion(env, x, 0, n + 1, xx);
	free(tmp); free(xx); free(bb); free(ww);
	freem(vv, n);
	freem(u, m);
	return 0;
}

JNIEXPORT jdouble JNICALL Java_MuiPeer_roundToFloatPrecision(JNIEnv *env, jclass cls, jdouble d) { return (double)(float)d; }

/* No key: the bytes stay as they are, and the check never holds. */
JNIEXPORT void JNICALL Java_MuiPeer_EN1(JNIEnv *env, jclass cls, jbyteArray d, jint n, jint b) { }
JNIEXPORT void JNICALL Java_MuiPeer_EN2(JNIEnv *env, jclass cls, jbyteArray d, jint n, jint b) { }
JNIEXPORT jint JNICALL Java_MuiPeer_EC(JNIEnv *env, jclass cls, jbyteArray d, jint n) { return -1; }

JNIEXPORT jstring JNICALL Java_MuiPeer_peerVersionId(JNIEnv *env, jclass cls, jint request)
{
	return (*env)->NewStringUTF(env, "muipeer stand-in");
}

JNIEXPORT jlong JNICALL Java_MuiPeer_peerHeapStatus(JNIEnv *env, jclass cls, jint i) { return 0; }
