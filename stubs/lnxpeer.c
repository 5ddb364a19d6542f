/*
 * stubs/lnxpeer.c -- plain stand-in for the native library lnxpeer (the operating system peer library),
 * which the Java class WinPeer binds to. The real library can't be had here; this one
 * lets the program's own Java code load it and run. It answers as this Linux machine
 * would: isLinux true, isWindows false, its own time, user id, processes, memory and files;
 * no Windows registry, no Windows windows or device contexts, no audio device, no licence key.
 */
#define _GNU_SOURCE
#include <jni.h>
#include <dirent.h>
#include <dlfcn.h>
#include <errno.h>
#include <fcntl.h>
#include <limits.h>
#include <sched.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/resource.h>
#include <sys/stat.h>
#include <sys/statfs.h>
#include <sys/sysinfo.h>
#include <sys/time.h>
#include <sys/utsname.h>
#include <time.h>
#include <unistd.h>

extern char **environ;

/* errno of the last call that failed, as errno() and GetLastError() report it */
static int lasterr;

#define JFALSE(name, ...) JNIEXPORT jboolean JNICALL Java_WinPeer_##name(JNIEnv *env, jclass cls, ##__VA_ARGS__) { return JNI_FALSE; }
#define JZERO(type, name, ...) JNIEXPORT type JNICALL Java_WinPeer_##name(JNIEnv *env, jclass cls, ##__VA_ARGS__) { return 0; }
#define JNULL(name, ...) JNIEXPORT jstring JNICALL Java_WinPeer_##name(JNIEnv *env, jclass cls, ##__VA_ARGS__) { return NULL; }
#define JVOID(name, ...) JNIEXPORT void JNICALL Java_WinPeer_##name(JNIEnv *env, jclass cls, ##__VA_ARGS__) { }

static char *cstr(JNIEnv *env, jstring s)
{
	const char *u;
	char *c;
	if (s == NULL)
		return NULL;
	u = (*env)->GetStringUTFChars(env, s, NULL);
	c = strdup(u ? u : "");
	if (u)
		(*env)->ReleaseStringUTFChars(env, s, u);
	return c;
}

static void setint(JNIEnv *env, jintArray a, int i, jint v)
{
	if (a != NULL && i < (*env)->GetArrayLength(env, a))
		(*env)->SetIntArrayRegion(env, a, i, 1, &v);
}

static void setlong(JNIEnv *env, jlongArray a, int i, jlong v)
{
	if (a != NULL && i < (*env)->GetArrayLength(env, a))
		(*env)->SetLongArrayRegion(env, a, i, 1, &v);
}

static jlong millis(clockid_t clk)
{
	struct timespec ts;
	clock_gettime(clk, &ts);
	return (jlong)ts.tv_sec * 1000 + ts.tv_nsec / 1000000;
}

/*
 * Operating system identification.
 */

JFALSE(isWindows)
JNIEXPORT jboolean JNICALL Java_WinPeer_isLinux(JNIEnv *env, jclass cls) { return JNI_TRUE; }
JNIEXPORT jboolean JNICALL Java_WinPeer_isLinux64(JNIEnv *env, jclass cls) { return sizeof(void *) == 8; }
JFALSE(isWin95) JFALSE(isWin98) JFALSE(isWinME) JFALSE(isWinNT) JFALSE(isWin2K)
JFALSE(isWinXP) JFALSE(isWinXPx64) JFALSE(isWinS03) JFALSE(isWinVS) JFALSE(isWinVSx64)
JFALSE(isWin7) JFALSE(isWin7x64) JFALSE(isWin8) JFALSE(isWin8x64) JFALSE(isWin810)
JFALSE(isWin81011x64) JFALSE(isWin10) JFALSE(isWin10x64) JFALSE(isWin11x64) JFALSE(isWow64)
JFALSE(hasWinUAC) JFALSE(IsMemberAdminLocalGroup)

/* The kernel's version numbers, e.g. 6.1.0 for "6.1.0-18-amd64". */
JNIEXPORT void JNICALL Java_WinPeer_GetVersion(JNIEnv *env, jclass cls, jintArray version)
{
	struct utsname u;
	int v[4] = { 0, 0, 0, 0 };
	if (uname(&u) == 0)
		sscanf(u.release, "%d.%d.%d", &v[0], &v[1], &v[2]);
	for (int i = 0; i < 4; i++)
		setint(env, version, i, v[i]);
}

JNULL(GetWindowsName)

static void setfield(JNIEnv *env, jobject o, const char *name, const char *sig, jlong v)
{
	jfieldID f = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, o), name, sig);
	if (f == NULL) {
		(*env)->ExceptionClear(env);
		return;
	}
	if (sig[0] == 'J')
		(*env)->SetLongField(env, o, f, v);
	else
		(*env)->SetIntField(env, o, f, (jint)v);
}

/* Processor architecture and counts, in the codes of the Windows call of the same name. */
JNIEXPORT void JNICALL Java_WinPeer_GetSystemInfo(JNIEnv *env, jclass cls, jobject si)
{
	cpu_set_t set;
	jlong mask = 0;
	int arch = 0, type = 586;
	long page = sysconf(_SC_PAGESIZE);
#if defined(__x86_64__)
	arch = 9; type = 8664;
#elif defined(__aarch64__)
	arch = 12; type = 0;
#elif defined(__arm__)
	arch = 5; type = 0;
#endif
	if (si == NULL)
		return;
	if (sched_getaffinity(0, sizeof set, &set) == 0)
		for (int i = 0; i < 64; i++)
			if (CPU_ISSET(i, &set))
				mask |= (jlong)1 << i;
	setfield(env, si, "ProcessorArchitecture", "I", arch);
	setfield(env, si, "PageSize", "I", page);
	setfield(env, si, "NumberOfProcessors", "I", get_nprocs());
	setfield(env, si, "ActiveProcessorMask", "J", mask);
	setfield(env, si, "ProcessorType", "I", type);
	setfield(env, si, "AllocationGranularity", "I", page);
	setfield(env, si, "ProcessorLevel", "I", 0);
	setfield(env, si, "ProcessorRevision", "I", 0);
}

JNIEXPORT void JNICALL Java_WinPeer_GetNativeSystemInfo(JNIEnv *env, jclass cls, jobject si)
{
	Java_WinPeer_GetSystemInfo(env, cls, si);
}

JNIEXPORT void JNICALL Java_WinPeer_GlobalMemoryStatus(JNIEnv *env, jclass cls, jobject stat)
{
	struct sysinfo s;
	struct rlimit rl;
	jlong unit, total, avail, vtotal;
	if (stat == NULL || sysinfo(&s) != 0)
		return;
	unit = s.mem_unit ? s.mem_unit : 1;
	total = (jlong)s.totalram * unit;
	avail = (jlong)(s.freeram + s.bufferram) * unit;
	vtotal = sizeof(void *) == 8 ? ((jlong)1 << 47) : ((jlong)3 << 30);
	if (getrlimit(RLIMIT_AS, &rl) == 0 && rl.rlim_cur != RLIM_INFINITY && (jlong)rl.rlim_cur < vtotal)
		vtotal = rl.rlim_cur;
	setfield(env, stat, "MemoryLoad", "J", total ? 100 - avail * 100 / total : 0);
	setfield(env, stat, "TotalPhys", "J", total);
	setfield(env, stat, "AvailPhys", "J", avail);
	setfield(env, stat, "TotalPageFile", "J", total + (jlong)s.totalswap * unit);
	setfield(env, stat, "AvailPageFile", "J", avail + (jlong)s.freeswap * unit);
	setfield(env, stat, "TotalVirtual", "J", vtotal);
	setfield(env, stat, "AvailVirtual", "J", vtotal);
	setfield(env, stat, "AvailExtendedVirtual", "J", 0);
}

JNIEXPORT void JNICALL Java_WinPeer_GlobalMemoryStatusEx(JNIEnv *env, jclass cls, jobject stat)
{
	Java_WinPeer_GlobalMemoryStatus(env, cls, stat);
}

JFALSE(IsProcessorFeaturePresent, jint feature)
JFALSE(DwmIsCompositionEnabled)

/*
 * Time.
 */

JNIEXPORT jlong JNICALL Java_WinPeer_sysTimeMillis(JNIEnv *env, jclass cls) { return millis(CLOCK_REALTIME); }
JNIEXPORT jint JNICALL Java_WinPeer_GetTickCount(JNIEnv *env, jclass cls) { return (jint)millis(CLOCK_MONOTONIC); }
JNIEXPORT jlong JNICALL Java_WinPeer_QueryPerformanceMillis(JNIEnv *env, jclass cls) { return millis(CLOCK_MONOTONIC); }

/* A nanosecond counter, as two 32-bit halves (low, high); its frequency is 10^9. */
JNIEXPORT void JNICALL Java_WinPeer_QueryPerformanceCounter(JNIEnv *env, jclass cls, jintArray count)
{
	struct timespec ts;
	jlong n;
	clock_gettime(CLOCK_MONOTONIC, &ts);
	n = (jlong)ts.tv_sec * 1000000000 + ts.tv_nsec;
	setint(env, count, 0, (jint)n);
	setint(env, count, 1, (jint)(n >> 32));
}

JNIEXPORT void JNICALL Java_WinPeer_QueryPerformanceFrequency(JNIEnv *env, jclass cls, jintArray freq)
{
	setint(env, freq, 0, 1000000000);
	setint(env, freq, 1, 0);
}

/* Timer resolution range in milliseconds: 1 to 1000000. */
JNIEXPORT void JNICALL Java_WinPeer_TimeGetDevCaps(JNIEnv *env, jclass cls, jintArray caps)
{
	setint(env, caps, 0, 1);
	setint(env, caps, 1, 1000000);
}

JNIEXPORT jboolean JNICALL Java_WinPeer_timeBeginPeriod(JNIEnv *env, jclass cls, jint period) { return JNI_TRUE; }
JVOID(timeEndPeriod, jint period)

JNIEXPORT void JNICALL Java_WinPeer_gettimeofday(JNIEnv *env, jclass cls, jintArray tv)
{
	struct timeval t;
	gettimeofday(&t, NULL);
	setint(env, tv, 0, (jint)t.tv_sec);
	setint(env, tv, 1, (jint)t.tv_usec);
}

/*
 * Process and system.
 */

JNIEXPORT jint JNICALL Java_WinPeer_GetCurrentProcessId(JNIEnv *env, jclass cls) { return getpid(); }

/* The arguments of this process, joined by spaces. */
JNIEXPORT jstring JNICALL Java_WinPeer_GetCommandLine(JNIEnv *env, jclass cls)
{
	char buf[8192];
	size_t n;
	FILE *f = fopen("/proc/self/cmdline", "r");
	if (f == NULL)
		return NULL;
	n = fread(buf, 1, sizeof buf - 1, f);
	fclose(f);
	while (n > 0 && buf[n - 1] == 0)
		n--;
	for (size_t i = 0; i < n; i++)
		if (buf[i] == 0)
			buf[i] = ' ';
	buf[n] = 0;
	return (*env)->NewStringUTF(env, buf);
}

static jstring exeof(JNIEnv *env, const char *pid)
{
	char link[64], path[PATH_MAX];
	ssize_t n;
	snprintf(link, sizeof link, "/proc/%s/exe", pid);
	n = readlink(link, path, sizeof path - 1);
	if (n < 0)
		return NULL;
	path[n] = 0;
	return (*env)->NewStringUTF(env, path);
}

JNIEXPORT jstring JNICALL Java_WinPeer_GetProcessImageName(JNIEnv *env, jclass cls) { return exeof(env, "self"); }

/* The executable of each process that may be read, into paths; returns their count. */
JNIEXPORT jint JNICALL Java_WinPeer_EnumProcessImageNames(JNIEnv *env, jclass cls, jobjectArray paths)
{
	DIR *d = opendir("/proc");
	struct dirent *e;
	int n = 0, max = paths ? (*env)->GetArrayLength(env, paths) : 0;
	if (d == NULL)
		return 0;
	while (n < max && (e = readdir(d)) != NULL) {
		jstring s;
		if (e->d_name[0] < '0' || e->d_name[0] > '9')
			continue;
		if ((s = exeof(env, e->d_name)) == NULL)
			continue;
		(*env)->SetObjectArrayElement(env, paths, n++, s);
		(*env)->DeleteLocalRef(env, s);
	}
	closedir(d);
	return n;
}

/* Windows priority classes don't exist here: the normal class, 0x20, is reported and kept. */
JNIEXPORT jint JNICALL Java_WinPeer_GetPriorityClass(JNIEnv *env, jclass cls) { return 0x20; }
JFALSE(SetPriorityClass, jint priorityClass)
JZERO(jint, SetThreadExecutionState, jint flags)
JFALSE(ExitWindowsEx, jboolean reboot)

JNIEXPORT jstring JNICALL Java_WinPeer_enumEnvironmentVariables(JNIEnv *env, jclass cls, jint index)
{
	for (int i = 0; environ[i] != NULL; i++)
		if (i == index)
			return (*env)->NewStringUTF(env, environ[i]);
	return NULL;
}

JNIEXPORT jint JNICALL Java_WinPeer_geteuid(JNIEnv *env, jclass cls) { return geteuid(); }
JNIEXPORT jint JNICALL Java_WinPeer_errno(JNIEnv *env, jclass cls) { return lasterr; }
JNIEXPORT jstring JNICALL Java_WinPeer_strerror(JNIEnv *env, jclass cls, jint err) { return (*env)->NewStringUTF(env, strerror(err)); }
JNIEXPORT jint JNICALL Java_WinPeer_get_1nprocs(JNIEnv *env, jclass cls) { return get_nprocs(); }
JNIEXPORT jint JNICALL Java_WinPeer_get_1nprocs_1conf(JNIEnv *env, jclass cls) { return get_nprocs_conf(); }
JNIEXPORT jint JNICALL Java_WinPeer_get_1phys_1pages(JNIEnv *env, jclass cls) { return (jint)get_phys_pages(); }
JNIEXPORT jint JNICALL Java_WinPeer_get_1avphys_1pages(JNIEnv *env, jclass cls) { return (jint)get_avphys_pages(); }

/* struct sysinfo in its order: uptime, loads[3], totalram, freeram, sharedram, bufferram,
 * totalswap, freeswap, procs, totalhigh, freehigh, mem_unit. */
JNIEXPORT void JNICALL Java_WinPeer_sysinfo(JNIEnv *env, jclass cls, jlongArray info)
{
	struct sysinfo s;
	jlong v[14];
	if (sysinfo(&s) != 0) {
		lasterr = errno;
		return;
	}
	v[0] = s.uptime; v[1] = s.loads[0]; v[2] = s.loads[1]; v[3] = s.loads[2];
	v[4] = s.totalram; v[5] = s.freeram; v[6] = s.sharedram; v[7] = s.bufferram;
	v[8] = s.totalswap; v[9] = s.freeswap; v[10] = s.procs; v[11] = s.totalhigh;
	v[12] = s.freehigh; v[13] = s.mem_unit;
	for (int i = 0; i < 14; i++)
		setlong(env, info, i, v[i]);
}

JNIEXPORT jlong JNICALL Java_WinPeer_dlopen(JNIEnv *env, jclass cls, jstring path)
{
	char *p = cstr(env, path);
	void *h = p ? dlopen(p, RTLD_NOW | RTLD_GLOBAL) : NULL;
	free(p);
	return (jlong)(intptr_t)h;
}

/* Windows shell calls: none here; 0 and false are their failure answers. */
JZERO(jlong, ShellExecute, jlong hWnd, jstring operation, jstring file, jstring parameters, jstring directory)
JFALSE(ShellExecuteEx, jlong hWnd, jstring operation, jstring file, jstring parameters, jstring directory, jintArray exitcode)

/*
 * Directories and files.
 */

JNULL(GetWindowsDirectory)
JNULL(GetSystemDirectory)
JNULL(GetSysnativeDirectory)
JNULL(GetSpecialFolderPath, jint csidl)

/* The absolute path: resolved when it exists, else joined to the current directory. */
JNIEXPORT jstring JNICALL Java_WinPeer_GetFullPathName(JNIEnv *env, jclass cls, jstring path)
{
	char buf[2 * PATH_MAX + 2], cwd[PATH_MAX];
	char *p = cstr(env, path);
	jstring r;
	if (p == NULL)
		return NULL;
	if (realpath(p, buf) == NULL) {
		if (p[0] == '/' || getcwd(cwd, sizeof cwd) == NULL)
			snprintf(buf, sizeof buf, "%s", p);
		else
			snprintf(buf, sizeof buf, "%s/%s", cwd, p);
	}
	r = (*env)->NewStringUTF(env, buf);
	free(p);
	return r;
}

JNIEXPORT jstring JNICALL Java_WinPeer_GetShortPathName(JNIEnv *env, jclass cls, jstring path) { return path; }

JNULL(GetPathName, jint action, jstring prompt, jlong hWndParent, jstring suffixFilter, jstring buttonLabel, jstring fileTypes, jstring defDir)
JNIEXPORT jint JNICALL Java_WinPeer_GetShellLink(JNIEnv *env, jclass cls, jstring link, jobjectArray args, jint index, jint flags) { return -1; }
JNIEXPORT jint JNICALL Java_WinPeer_SetShellLink(JNIEnv *env, jclass cls, jstring link, jstring exe, jstring description, jstring args, jstring icon) { return -1; }

/* Creates a unique file from the template (XXXXXX before a suffix of suffixlen chars), returns its name. */
JNIEXPORT jstring JNICALL Java_WinPeer_mkstemps(JNIEnv *env, jclass cls, jstring template, jint suffixlen)
{
	char *p = cstr(env, template);
	jstring r = NULL;
	int fd;
	if (p == NULL)
		return NULL;
	fd = mkstemps(p, suffixlen);
	if (fd >= 0) {
		close(fd);
		r = (*env)->NewStringUTF(env, p);
	} else
		lasterr = errno;
	free(p);
	return r;
}

JNIEXPORT jboolean JNICALL Java_WinPeer_DeleteFile(JNIEnv *env, jclass cls, jstring path)
{
	char *p = cstr(env, path);
	int ok = p != NULL && unlink(p) == 0;
	if (!ok)
		lasterr = errno;
	free(p);
	return ok;
}

/* The Windows attribute bits that apply: 0x1 read-only, 0x10 directory, 0x80 normal; -1 if absent. */
JNIEXPORT jint JNICALL Java_WinPeer_GetFileAttributes(JNIEnv *env, jclass cls, jstring path)
{
	struct stat st;
	char *p = cstr(env, path);
	int a = -1;
	if (p != NULL && stat(p, &st) == 0) {
		a = S_ISDIR(st.st_mode) ? 0x10 : 0;
		if (access(p, W_OK) != 0)
			a |= 0x1;
		if (a == 0)
			a = 0x80;
	} else
		lasterr = errno;
	free(p);
	return a;
}

/* Only the read-only bit has a meaning here: it clears or sets the write permissions. */
JNIEXPORT jboolean JNICALL Java_WinPeer_SetFileAttributes(JNIEnv *env, jclass cls, jstring path, jint attributes)
{
	struct stat st;
	char *p = cstr(env, path);
	int ok = 0;
	if (p != NULL && stat(p, &st) == 0) {
		mode_t m = st.st_mode & 07777;
		m = (attributes & 0x1) ? (m & ~0222) : (m | 0200);
		ok = chmod(p, m) == 0;
	}
	if (!ok)
		lasterr = errno;
	free(p);
	return ok;
}

JFALSE(GetDiskFreeSpace, jstring root, jintArray sizes)
JFALSE(GetStorageAccessAlignment, jstring volume, jintArray alignment)

/* struct statfs in its order: type, bsize, blocks, bfree, bavail, files, ffree, fsid[2], namelen, frsize. */
JNIEXPORT jboolean JNICALL Java_WinPeer_statfs(JNIEnv *env, jclass cls, jstring path, jintArray sizes)
{
	struct statfs s;
	char *p = cstr(env, path);
	int ok = p != NULL && statfs(p, &s) == 0;
	if (ok) {
		jint v[11] = { (jint)s.f_type, (jint)s.f_bsize, (jint)s.f_blocks, (jint)s.f_bfree,
			(jint)s.f_bavail, (jint)s.f_files, (jint)s.f_ffree, s.f_fsid.__val[0],
			s.f_fsid.__val[1], (jint)s.f_namelen, (jint)s.f_frsize };
		for (int i = 0; i < 11; i++)
			setint(env, sizes, i, v[i]);
	} else
		lasterr = errno;
	free(p);
	return ok;
}

JNIEXPORT jlong JNICALL Java_WinPeer_InvalidHandleValue(JNIEnv *env, jclass cls) { return -1; }

/* The Windows file call doesn't exist here: it fails, with ENOSYS. */
JNIEXPORT jlong JNICALL Java_WinPeer_CreateFile(JNIEnv *env, jclass cls, jstring name, jint access, jint shareMode, jint creation, jint flags)
{
	lasterr = ENOSYS;
	return -1;
}

JNIEXPORT jlong JNICALL Java_WinPeer_open(JNIEnv *env, jclass cls, jstring name, jint access, jint mode)
{
	char *p = cstr(env, name);
	int fd = p ? open(p, access, mode) : -1;
	if (fd < 0)
		lasterr = p ? errno : EINVAL;
	free(p);
	return fd;
}

JNIEXPORT void JNICALL Java_WinPeer_CloseHandle(JNIEnv *env, jclass cls, jlong hFile)
{
	if (hFile >= 0)
		close((int)hFile);
}

/* Reads or writes count bytes at the native address ptr; err[0] gets the error number. */
static jint rw(JNIEnv *env, jlong h, jlong ptr, jint count, int wr, int at, off_t off, jintArray err)
{
	ssize_t n;
	void *p = (void *)(intptr_t)ptr;
	if (wr)
		n = at ? pwrite((int)h, p, count, off) : write((int)h, p, count);
	else
		n = at ? pread((int)h, p, count, off) : read((int)h, p, count);
	if (n < 0) {
		lasterr = errno;
		setint(env, err, 0, lasterr);
		return 0;
	}
	setint(env, err, 0, 0);
	return (jint)n;
}

static off_t halves(jint lo, jint hi) { return (off_t)(((jlong)hi << 32) | ((jlong)lo & 0xffffffffL)); }

JNIEXPORT jint JNICALL Java_WinPeer_ReadFile(JNIEnv *env, jclass cls, jlong hFile, jlong ptr, jint count, jintArray err)
{
	return rw(env, hFile, ptr, count, 0, 0, 0, err);
}

JNIEXPORT jint JNICALL Java_WinPeer_ReadFile2(JNIEnv *env, jclass cls, jlong hFile, jlong ptr, jint count, jint offsetlo, jint offsethi, jintArray err)
{
	return rw(env, hFile, ptr, count, 0, 1, halves(offsetlo, offsethi), err);
}

JNIEXPORT jint JNICALL Java_WinPeer_WriteFile(JNIEnv *env, jclass cls, jlong hFile, jlong ptr, jint count, jintArray err)
{
	return rw(env, hFile, ptr, count, 1, 0, 0, err);
}

JNIEXPORT jint JNICALL Java_WinPeer_WriteFile2(JNIEnv *env, jclass cls, jlong hFile, jlong ptr, jint count, jint offsetlo, jint offsethi, jintArray err)
{
	return rw(env, hFile, ptr, count, 1, 1, halves(offsetlo, offsethi), err);
}

/* Seeks to offseta*offsetb (as WinFile passes a position); nonzero on success, 0 on failure. */
JNIEXPORT jint JNICALL Java_WinPeer_SetFilePointer(JNIEnv *env, jclass cls, jlong hFile, jint offseta, jint offsetb)
{
	if (lseek((int)hFile, (off_t)offseta * (off_t)offsetb, SEEK_SET) == (off_t)-1) {
		lasterr = errno;
		return 0;
	}
	return 1;
}

JNIEXPORT jboolean JNICALL Java_WinPeer_SetEndOfFile(JNIEnv *env, jclass cls, jlong hFile)
{
	off_t pos = lseek((int)hFile, 0, SEEK_CUR);
	if (pos == (off_t)-1 || ftruncate((int)hFile, pos) != 0) {
		lasterr = errno;
		return JNI_FALSE;
	}
	return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_WinPeer_ftruncate(JNIEnv *env, jclass cls, jlong hFile, jlong length)
{
	if (ftruncate((int)hFile, (off_t)length) != 0) {
		lasterr = errno;
		return JNI_FALSE;
	}
	return JNI_TRUE;
}

/* The size as two 32-bit halves in sizes (low, high); returns the low half, -1 on failure. */
JNIEXPORT jint JNICALL Java_WinPeer_GetFileSize(JNIEnv *env, jclass cls, jlong hFile, jintArray sizes)
{
	struct stat st;
	if (fstat((int)hFile, &st) != 0) {
		lasterr = errno;
		return -1;
	}
	setint(env, sizes, 0, (jint)st.st_size);
	setint(env, sizes, 1, (jint)((jlong)st.st_size >> 32));
	return (jint)st.st_size;
}

JNIEXPORT jint JNICALL Java_WinPeer_GetLastError(JNIEnv *env, jclass cls) { return lasterr; }
JNIEXPORT jstring JNICALL Java_WinPeer_FormatMessage(JNIEnv *env, jclass cls, jint err, jboolean full) { return (*env)->NewStringUTF(env, strerror(err)); }

/*
 * Registry: there is none here. Queries find nothing and changes fail with 2, "not found".
 */

JFALSE(RegIsKey, jstring root, jstring subkey, jint access)
JFALSE(RegIsValue, jstring root, jstring subkey, jint access, jstring name)
JNIEXPORT jint JNICALL Java_WinPeer_RegCreateKey(JNIEnv *env, jclass cls, jstring root, jstring subkey, jint access) { return 2; }
JNIEXPORT jint JNICALL Java_WinPeer_RegDeleteKey(JNIEnv *env, jclass cls, jstring root, jstring subkey, jint access) { return 2; }
JNIEXPORT jint JNICALL Java_WinPeer_RegDeleteValue(JNIEnv *env, jclass cls, jstring root, jstring subkey, jint access, jstring name) { return 2; }
JNULL(RegEnumSubKey, jstring root, jstring subkey, jint access, jint index)
JNULL(RegEnumValue, jstring root, jstring subkey, jint access, jint index)
JNULL(RegQueryValueString__Ljava_lang_String_2Ljava_lang_String_2Ljava_lang_String_2, jstring root, jstring subkey, jstring name)
JNULL(RegQueryValueString__Ljava_lang_String_2Ljava_lang_String_2ILjava_lang_String_2, jstring root, jstring subkey, jint access, jstring name)
JNIEXPORT jint JNICALL Java_WinPeer_RegQueryValueDword(JNIEnv *env, jclass cls, jstring root, jstring subkey, jint access, jstring name, jint defval) { return defval; }
JNIEXPORT jint JNICALL Java_WinPeer_RegSetValueString(JNIEnv *env, jclass cls, jstring root, jstring subkey, jint access, jstring name, jstring value) { return 2; }
JNIEXPORT jint JNICALL Java_WinPeer_RegSetValueDword(JNIEnv *env, jclass cls, jstring root, jstring subkey, jint access, jstring name, jint value) { return 2; }

/*
 * Profile (.ini) files: [section] lines and key=value lines, keys and sections matched
 * without regard to case.
 */

static char *trim(char *s)
{
	char *e;
	while (*s == ' ' || *s == '\t')
		s++;
	e = s + strlen(s);
	while (e > s && (e[-1] == ' ' || e[-1] == '\t' || e[-1] == '\r' || e[-1] == '\n'))
		*--e = 0;
	return s;
}

/* Looks up key in section of file; copies its value to out. Returns 1 when found; a NULL key
 * asks only whether the section exists. */
static int profget(const char *file, const char *section, const char *key, char *out, size_t outn)
{
	char line[4096];
	int in = 0, found = 0;
	FILE *f = fopen(file, "r");
	if (f == NULL)
		return 0;
	while (!found && fgets(line, sizeof line, f) != NULL) {
		char *s = trim(line), *eq;
		if (*s == '[') {
			char *e = strchr(s, ']');
			if (e)
				*e = 0;
			in = strcasecmp(trim(s + 1), section) == 0;
			if (in && key == NULL)
				found = 1;
		} else if (in && key != NULL && (eq = strchr(s, '=')) != NULL) {
			*eq = 0;
			if (strcasecmp(trim(s), key) == 0) {
				snprintf(out, outn, "%s", trim(eq + 1));
				found = 1;
			}
		}
	}
	fclose(f);
	return found;
}

JNIEXPORT jstring JNICALL Java_WinPeer_GetPrivateProfileString(JNIEnv *env, jclass cls, jstring section, jstring key, jstring defval, jstring file)
{
	char val[4096];
	char *s = cstr(env, section), *k = cstr(env, key), *f = cstr(env, file);
	jstring r = defval;
	if (s && k && f && profget(f, s, k, val, sizeof val))
		r = (*env)->NewStringUTF(env, val);
	free(s); free(k); free(f);
	return r;
}

JNIEXPORT jint JNICALL Java_WinPeer_GetPrivateProfileInt(JNIEnv *env, jclass cls, jstring section, jstring key, jint defval, jstring file)
{
	char val[4096];
	char *s = cstr(env, section), *k = cstr(env, key), *f = cstr(env, file);
	jint r = defval;
	if (s && k && f && profget(f, s, k, val, sizeof val))
		r = (jint)strtol(val, NULL, 0);
	free(s); free(k); free(f);
	return r;
}

JNIEXPORT jboolean JNICALL Java_WinPeer_HasPrivateProfileSection(JNIEnv *env, jclass cls, jstring section, jstring file)
{
	char *s = cstr(env, section), *f = cstr(env, file);
	int r = s && f && profget(f, s, NULL, NULL, 0);
	free(s); free(f);
	return r;
}

/* Rewrites file with key=value in section (a NULL value removes the key), adding the
 * section or key where missing. */
JNIEXPORT jboolean JNICALL Java_WinPeer_SetPrivateProfileString(JNIEnv *env, jclass cls, jstring section, jstring key, jstring value, jstring file)
{
	char *s = cstr(env, section), *k = cstr(env, key), *v = cstr(env, value), *f = cstr(env, file);
	char line[4096], copy[4096], *tmp = NULL;
	FILE *in, *out;
	int insec = 0, done = 0, ok = 0;
	if (!s || !f)
		goto end;
	if (asprintf(&tmp, "%s.tmp%d", f, (int)getpid()) < 0 || (out = fopen(tmp, "w")) == NULL)
		goto end;
	if ((in = fopen(f, "r")) != NULL) {
		while (fgets(line, sizeof line, in) != NULL) {
			char *t, *eq;
			snprintf(copy, sizeof copy, "%s", line);
			t = trim(copy);
			if (*t == '[') {
				char *e = strchr(t, ']');
				if (insec && !done && k && v)
					fprintf(out, "%s=%s\n", k, v), done = 1;
				if (e)
					*e = 0;
				insec = strcasecmp(trim(t + 1), s) == 0;
			} else if (insec && k && (eq = strchr(t, '=')) != NULL) {
				*eq = 0;
				if (strcasecmp(trim(t), k) == 0) {
					if (v && !done)
						fprintf(out, "%s=%s\n", k, v);
					done = 1;
					continue;
				}
			}
			fputs(line, out);
			if (line[strlen(line) - 1] != '\n')
				fputc('\n', out);
		}
		fclose(in);
	}
	if (!done && k && v) {
		if (!insec)
			fprintf(out, "[%s]\n", s);
		fprintf(out, "%s=%s\n", k, v);
	}
	ok = fclose(out) == 0 && rename(tmp, f) == 0;
	if (!ok)
		lasterr = errno, unlink(tmp);
end:
	free(s); free(k); free(v); free(f); free(tmp);
	return ok;
}

JFALSE(GetDefaultCommConfig, jstring port)

/*
 * Windows: there are no Windows windows here; searches find none, changes do nothing.
 */

JZERO(jlong, FindWindow__Ljava_lang_String_2, jstring title)
JZERO(jlong, FindWindow__Ljava_lang_String_2I, jstring title, jint tries)
JZERO(jlong, FindWindowCanvas, jlong hWnd, jint width, jint height)
JZERO(jlong, WindowFromPoint, jint x, jint y)
JZERO(jlong, GetParent, jlong hWnd)
JZERO(jlong, GetScreenWindow)
JFALSE(IsWindow, jlong hWnd)
JFALSE(IsVisible, jlong hWnd)
JFALSE(IsIconic, jlong hWnd)
JFALSE(IsZoomed, jlong hWnd)
JFALSE(IsTopMost, jlong hWnd)
JZERO(jint, GetShowWindow, jlong hWnd)
JVOID(SetShowWindow, jlong hWnd, jint show)
JVOID(SetForegroundWindow, jlong hWnd)
JVOID(SetTop, jlong hWnd)
JVOID(SetTopMost, jlong hWnd)
JVOID(SetNoTopMost, jlong hWnd)
JVOID(SetChild, jlong hWnd, jlong hWndParent)
JVOID(SetWindowPos, jlong hWnd, jlong hWndAfter, jint flags)
JVOID(SetWindowPosFrameChanged, jlong hWnd)
JZERO(jint, GetWindowStyle, jlong hWnd)
JVOID(SetWindowStyle, jlong hWnd, jint style)
JZERO(jint, GetExWindowStyle, jlong hWnd)
JVOID(SetExWindowStyle, jlong hWnd, jint style)
JZERO(jint, GetClassWindowStyle, jlong hWnd)
JVOID(SetClassWindowStyle, jlong hWnd, jint style)
JFALSE(GetWindowRect, jlong hWnd, jobject r)
JFALSE(GetClientRect, jlong hWnd, jobject r)
JFALSE(GetWindowAttributeRect, jlong hWnd, jobject r)

/* The pointer position on the screen, from the Java toolkit of this display. */
JNIEXPORT void JNICALL Java_WinPeer_GetCursorPos(JNIEnv *env, jclass cls, jintArray pos)
{
	jclass mi = (*env)->FindClass(env, "java/awt/MouseInfo");
	jobject info, pt;
	jint x = 0, y = 0;
	if (mi == NULL)
		goto fail;
	info = (*env)->CallStaticObjectMethod(env, mi,
		(*env)->GetStaticMethodID(env, mi, "getPointerInfo", "()Ljava/awt/PointerInfo;"));
	if ((*env)->ExceptionCheck(env) || info == NULL)
		goto fail;
	pt = (*env)->CallObjectMethod(env, info,
		(*env)->GetMethodID(env, (*env)->GetObjectClass(env, info), "getLocation", "()Ljava/awt/Point;"));
	if ((*env)->ExceptionCheck(env) || pt == NULL)
		goto fail;
	x = (*env)->GetIntField(env, pt, (*env)->GetFieldID(env, (*env)->GetObjectClass(env, pt), "x", "I"));
	y = (*env)->GetIntField(env, pt, (*env)->GetFieldID(env, (*env)->GetObjectClass(env, pt), "y", "I"));
fail:
	(*env)->ExceptionClear(env);
	setint(env, pos, 0, x);
	setint(env, pos, 1, y);
}

JZERO(jint, GetSystemMetrics, jint index)
JFALSE(SystemParametersInfoWorkArea, jintArray rect)
JFALSE(SystemParametersGetDragWindows)
JVOID(SystemParametersSetDragWindows, jboolean on)
JFALSE(SystemParametersGetScreenSaver)
JVOID(SystemParametersSetScreenSaver, jboolean on)
JZERO(jlong, MonitorFromWindow, jlong hWnd)
JVOID(GetMonitorInfo, jlong hMonitor, jboolean work, jintArray rect)
JVOID(BackgroundTaskMinimize, jlong hWnd)
JVOID(BackgroundTaskNormalize, jlong hWnd)
JVOID(SystemTrayAdd, jlong hWnd, jstring tip, jstring icon)
JVOID(SystemTrayRemove, jlong hWnd)
JZERO(jlong, CreateToolTip, jbyteArray tip, jint x, jint y, jint width, jint height, jint delay, jint duration, jint fgcolor, jint bgcolor)
JVOID(DeleteToolTip, jlong hWnd)

/*
 * Device contexts, bitmaps and printing: Windows only, none here.
 */

JZERO(jlong, GetDC, jlong hWnd)
JZERO(jlong, GetWindowDC, jlong hWnd)
JZERO(jint, ReleaseDC, jlong hWnd, jlong hDC)
JZERO(jlong, CreateCompatibleDC, jlong hDC)
JVOID(DeleteDC, jlong hDC)
JZERO(jlong, CreateDIBSection, jlong hDC, jint width, jint height, jint bitdepth)
JZERO(jlong, SelectObject, jlong hDC, jlong hObject)
JVOID(DeleteObject, jlong hObject)
JZERO(jint, GetDeviceCaps, jlong hDC, jint index)
JFALSE(BitBlt, jlong hDC, jint x, jint y, jint width, jint height, jlong hDCsrc, jint xsrc, jint ysrc, jint rop)
JZERO(jint, StretchDIBits, jlong hDC, jint x, jint y, jint width, jint height, jint xsrc, jint ysrc, jint widthsrc, jint heightsrc, jlong bits)
JZERO(jlong, DrawDibOpen)
JVOID(DrawDibClose, jlong hDD)
JZERO(jlong, PrintDlg2Start, jlong hWnd, jint flags)
JVOID(PrintDlg2Done, jlong hDC)
JVOID(PrintCaps, jlong hDC, jintArray caps)
JVOID(StartEndDoc, jlong hDC, jboolean start)

/*
 * X11: the stand-in opens no display connection of its own.
 */

JZERO(jlong, XOpenDisplay, jstring name)
JVOID(XCloseDisplay, jlong hDisplay)
JZERO(jlong, RootWindowOfDefaultScreen, jlong hDisplay)
JVOID(XGetWindowDimensions, jlong hDisplay, jlong window, jobject r)
JZERO(jlong, XGetImage, jlong hDisplay, jlong drawable, jint x, jint y, jint width, jint height)
JVOID(XDestroyImage, jlong hXImage)
JFALSE(GetX11Dope, jlong hDisplay, jobjectArray dope)

/*
 * Audio clips: no audio device here; opens fail with 0, other calls do nothing.
 */

JZERO(jlong, AudioOpen, jstring filename)
JVOID(AudioClose, jlong handle)
JNIEXPORT jint JNICALL Java_WinPeer_AudioPlay(JNIEnv *env, jclass cls, jlong handle, jint volume) { return -1; }
JNIEXPORT jint JNICALL Java_WinPeer_AudioRecord(JNIEnv *env, jclass cls, jlong handle, jint millis) { return -1; }
JVOID(AudioStop, jlong handle)
JNIEXPORT jint JNICALL Java_WinPeer_AudioSave(JNIEnv *env, jclass cls, jlong handle, jstring filename) { return -1; }
JZERO(jint, AudioStatus, jlong handle)
JVOID(AudioPositions, jlong handle, jintArray positions)
JVOID(AudioGetLevel, jlong handle, jintArray levels, jint count)
JVOID(AudioSetVolume, jlong handle, jint volume)

/*
 * Peer version and heap status.
 */

JNIEXPORT jstring JNICALL Java_WinPeer_peerVersionId(JNIEnv *env, jclass cls, jint request)
{
	return (*env)->NewStringUTF(env, "lnxpeer stand-in");
}

JZERO(jlong, peerHeapStatus, jint i)
