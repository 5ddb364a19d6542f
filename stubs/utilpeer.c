/*
 * stubs/utilpeer.c -- plain stand-in for the native library utilpeer (the utility peer library:
 * I/O ports and RS-232 serial ports), which the Java class UtilPeer binds to. The real
 * library can't be had here; this one lets the program's own Java code load it and run.
 * A user program on this machine has no direct I/O port access: inoutp answers false,
 * port writes do nothing and reads answer 0. The serial ports are the machine's own
 * (/dev/<name>), opened and set with termios.
 */
#include <jni.h>
#include <errno.h>
#include <fcntl.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/ioctl.h>
#include <sys/select.h>
#include <termios.h>
#include <unistd.h>

JNIEXPORT jboolean JNICALL Java_UtilPeer_inoutp(JNIEnv *env, jclass cls) { return JNI_FALSE; }
JNIEXPORT void JNICALL Java_UtilPeer_out1p(JNIEnv *env, jclass cls, jint val, jint port) { }
JNIEXPORT void JNICALL Java_UtilPeer_out2p(JNIEnv *env, jclass cls, jint val, jint port) { }
JNIEXPORT void JNICALL Java_UtilPeer_out4p(JNIEnv *env, jclass cls, jint val, jint port) { }
JNIEXPORT jint JNICALL Java_UtilPeer_in1p(JNIEnv *env, jclass cls, jint port) { return 0; }
JNIEXPORT jint JNICALL Java_UtilPeer_in2p(JNIEnv *env, jclass cls, jint port) { return 0; }
JNIEXPORT jint JNICALL Java_UtilPeer_in4p(JNIEnv *env, jclass cls, jint port) { return 0; }

/* The generic port driver isn't installed here: no handle. */
JNIEXPORT jlong JNICALL Java_UtilPeer_GenPortOpen(JNIEnv *env, jclass cls) { return 0; }
JNIEXPORT void JNICALL Java_UtilPeer_GenPortOut1(JNIEnv *env, jclass cls, jlong handle, jint port, jint value) { }
JNIEXPORT void JNICALL Java_UtilPeer_GenPortOut2(JNIEnv *env, jclass cls, jlong handle, jint port, jint value) { }
JNIEXPORT void JNICALL Java_UtilPeer_GenPortOut4(JNIEnv *env, jclass cls, jlong handle, jint port, jint value) { }
JNIEXPORT jint JNICALL Java_UtilPeer_GenPortIn1(JNIEnv *env, jclass cls, jlong handle, jint port) { return 0; }
JNIEXPORT jint JNICALL Java_UtilPeer_GenPortIn2(JNIEnv *env, jclass cls, jlong handle, jint port) { return 0; }
JNIEXPORT jint JNICALL Java_UtilPeer_GenPortIn4(JNIEnv *env, jclass cls, jlong handle, jint port) { return 0; }
JNIEXPORT void JNICALL Java_UtilPeer_GenPortClose(JNIEnv *env, jclass cls, jlong handle) { }

/*
 * RS-232: parity 'n', 'e' or 'o'; stop bits in tenths (10, 20); flow 0, 'x' (XON/XOFF)
 * or 'r' (RTS/CTS).
 */

static const struct { int baud; speed_t speed; } speeds[] = {
	{ 300, B300 }, { 600, B600 }, { 1200, B1200 }, { 2400, B2400 }, { 4800, B4800 },
	{ 9600, B9600 }, { 19200, B19200 }, { 38400, B38400 }, { 57600, B57600 },
	{ 115200, B115200 }, { 230400, B230400 }, { 460800, B460800 }, { 921600, B921600 },
};

JNIEXPORT jlong JNICALL Java_UtilPeer_rs232InvalidFd(JNIEnv *env, jclass cls) { return -1; }

JNIEXPORT jlong JNICALL Java_UtilPeer_rs232init2(JNIEnv *env, jclass cls, jstring portName, jint baud, jint dataBits, jint parity, jint stopBits, jint flowControl)
{
	char path[512];
	const char *p;
	struct termios t;
	speed_t sp = 0;
	int fd;
	if (portName == NULL)
		return -1;
	for (size_t i = 0; i < sizeof speeds / sizeof speeds[0]; i++)
		if (speeds[i].baud == baud)
			sp = speeds[i].speed;
	if (sp == 0)
		return -1;
	p = (*env)->GetStringUTFChars(env, portName, NULL);
	snprintf(path, sizeof path, p[0] == '/' ? "%s" : "/dev/%s", p);
	(*env)->ReleaseStringUTFChars(env, portName, p);
	fd = open(path, O_RDWR | O_NOCTTY | O_NONBLOCK);
	if (fd < 0)
		return -1;
	if (tcgetattr(fd, &t) != 0) {
		close(fd);
		return -1;
	}
	cfmakeraw(&t);
	cfsetispeed(&t, sp);
	cfsetospeed(&t, sp);
	t.c_cflag &= ~(CSIZE | PARENB | PARODD | CSTOPB | CRTSCTS);
	t.c_cflag |= CLOCAL | CREAD | (dataBits == 5 ? CS5 : dataBits == 6 ? CS6 : dataBits == 7 ? CS7 : CS8);
	if (parity == 'e')
		t.c_cflag |= PARENB;
	else if (parity == 'o')
		t.c_cflag |= PARENB | PARODD;
	if (stopBits >= 20)
		t.c_cflag |= CSTOPB;
	t.c_iflag &= ~(IXON | IXOFF | IXANY);
	if (flowControl == 'x')
		t.c_iflag |= IXON | IXOFF;
	else if (flowControl == 'r')
		t.c_cflag |= CRTSCTS;
	t.c_cc[VMIN] = 0;
	t.c_cc[VTIME] = 0;
	if (tcsetattr(fd, TCSANOW, &t) != 0) {
		close(fd);
		return -1;
	}
	return fd;
}

/* Writes and reads what the port takes or holds now; the count, or -1 on error. */
JNIEXPORT jint JNICALL Java_UtilPeer_rs232write(JNIEnv *env, jclass cls, jlong handle, jbyteArray buffer, jint length)
{
	jbyte *b;
	ssize_t n;
	if (buffer == NULL || length <= 0)
		return 0;
	if (length > (*env)->GetArrayLength(env, buffer))
		length = (*env)->GetArrayLength(env, buffer);
	b = (*env)->GetByteArrayElements(env, buffer, NULL);
	n = write((int)handle, b, length);
	(*env)->ReleaseByteArrayElements(env, buffer, b, JNI_ABORT);
	return n < 0 ? (errno == EAGAIN ? 0 : -1) : (jint)n;
}

JNIEXPORT jint JNICALL Java_UtilPeer_rs232read(JNIEnv *env, jclass cls, jlong handle, jbyteArray buffer, jint length)
{
	jbyte *b;
	ssize_t n;
	if (buffer == NULL || length <= 0)
		return 0;
	if (length > (*env)->GetArrayLength(env, buffer))
		length = (*env)->GetArrayLength(env, buffer);
	b = (*env)->GetByteArrayElements(env, buffer, NULL);
	n = read((int)handle, b, length);
	(*env)->ReleaseByteArrayElements(env, buffer, b, 0);
	return n < 0 ? (errno == EAGAIN ? 0 : -1) : (jint)n;
}

/* Bytes that may be written without waiting: the room left in the output queue (4096). */
JNIEXPORT jint JNICALL Java_UtilPeer_rs232writeready(JNIEnv *env, jclass cls, jlong handle)
{
	int q = 0;
	if (ioctl((int)handle, TIOCOUTQ, &q) != 0)
		return -1;
	return q >= 4096 ? 0 : 4096 - q;
}

JNIEXPORT jint JNICALL Java_UtilPeer_rs232readready(JNIEnv *env, jclass cls, jlong handle)
{
	int q = 0;
	if (ioctl((int)handle, FIONREAD, &q) != 0)
		return -1;
	return q;
}

JNIEXPORT void JNICALL Java_UtilPeer_rs232close(JNIEnv *env, jclass cls, jlong handle)
{
	if (handle >= 0)
		close((int)handle);
}

static int attr(jlong handle, struct termios *t) { return tcgetattr((int)handle, t) == 0; }

JNIEXPORT jint JNICALL Java_UtilPeer_rs232baud(JNIEnv *env, jclass cls, jlong handle)
{
	struct termios t;
	if (!attr(handle, &t))
		return -1;
	for (size_t i = 0; i < sizeof speeds / sizeof speeds[0]; i++)
		if (speeds[i].speed == cfgetospeed(&t))
			return speeds[i].baud;
	return -1;
}

JNIEXPORT jint JNICALL Java_UtilPeer_rs232bits(JNIEnv *env, jclass cls, jlong handle)
{
	struct termios t;
	if (!attr(handle, &t))
		return -1;
	switch (t.c_cflag & CSIZE) {
	case CS5: return 5;
	case CS6: return 6;
	case CS7: return 7;
	}
	return 8;
}

JNIEXPORT jint JNICALL Java_UtilPeer_rs232stopbits(JNIEnv *env, jclass cls, jlong handle)
{
	struct termios t;
	return attr(handle, &t) ? ((t.c_cflag & CSTOPB) ? 20 : 10) : -1;
}

JNIEXPORT jint JNICALL Java_UtilPeer_rs232parity(JNIEnv *env, jclass cls, jlong handle)
{
	struct termios t;
	if (!attr(handle, &t))
		return -1;
	return !(t.c_cflag & PARENB) ? 'n' : (t.c_cflag & PARODD) ? 'o' : 'e';
}

JNIEXPORT jint JNICALL Java_UtilPeer_rs232flow(JNIEnv *env, jclass cls, jlong handle)
{
	struct termios t;
	if (!attr(handle, &t))
		return -1;
	return (t.c_cflag & CRTSCTS) ? 'r' : (t.c_iflag & IXON) ? 'x' : 0;
}

JNIEXPORT jstring JNICALL Java_UtilPeer_peerVersionId(JNIEnv *env, jclass cls, jint major)
{
	return (*env)->NewStringUTF(env, "utilpeer stand-in");
}

JNIEXPORT jlong JNICALL Java_UtilPeer_peerHeapStatus(JNIEnv *env, jclass cls, jint major) { return 0; }
