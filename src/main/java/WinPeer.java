/*
 * Declares, as static native methods with no Java bodies, the Java side of a library peer that
 * reaches the operating system: platform checks, timing, processes, files, registry and profile
 * files, windows, device contexts and printing, X11 displays and audio clips. Every call crosses
 * straight into the native library, which must be loaded before the first call or that call throws
 * UnsatisfiedLinkError. Native resources travel as long handles that one method returns and later
 * methods take, in open and close pairs such as CreateFile and CloseHandle or AudioOpen and
 * AudioClose. Three static fields hold default window metrics for layout.
 */
import java.awt.Dimension;
import java.awt.Rectangle;

//
//  class WinPeer
//
//  Native peer interface to the operating system library
//  (lnxpeer on Linux, WinPeer.dll on Windows).
//

class WinPeer {

    // Window metrics, in pixels, used to place and size windows:
    // the height of a window caption, the width of the arrow of a drop
    // down list box, and the size of the corner between two scroll bars.

    static int       captionHeight     = 20;
    /**
     * These metrics are static and not final, so any class in the package can overwrite the
     * defaults, and every reader sees the new value from then on.
     */
    static int       listboxArrowWidth = 20;
    /**
     * A single Dimension object is shared by every reader; setting its width or height changes it
     * for all of them, so code that wants a private size should copy it first.
     */
    static Dimension scrollCornerDim   = new Dimension(16, 16);

    // Operating system identification.

    public static native boolean isWindows();
    /**
     * Nothing here is cached on the Java side: each check calls into the native library again, so
     * code that tests the platform often can keep the answer in a field.
     */
    public static native boolean isLinux();
    public static native boolean isLinux64();
    public static native boolean isWin95();
    public static native boolean isWin98();
    public static native boolean isWinME();
    public static native boolean isWinNT();
    public static native boolean isWin2K();
    public static native boolean isWinXP();
    public static native boolean isWinXPx64();
    public static native boolean isWinS03();
    public static native boolean isWinVS();
    public static native boolean isWinVSx64();
    public static native boolean isWin7();
    public static native boolean isWin7x64();
    public static native boolean isWin8();
    public static native boolean isWin8x64();
    public static native boolean isWin810();
    public static native boolean isWin81011x64();
    public static native boolean isWin10();
    public static native boolean isWin10x64();
    public static native boolean isWin11x64();
    public static native boolean isWow64();
    public static native boolean hasWinUAC();
    public static native boolean IsMemberAdminLocalGroup();
    /**
     * Returns nothing and takes an int array, so any result can only come back in that array,
     * which the caller allocates before the call.
     */
    public static native void    GetVersion(int[] version);
    public static native String  GetWindowsName();
    /**
     * Both take a WinPeerSystemInfo the caller creates, as the memory status methods below take a
     * WinPeerMemoryStatus, instead of returning a new object.
     */
    public static native void    GetSystemInfo(WinPeerSystemInfo si);
    public static native void    GetNativeSystemInfo(WinPeerSystemInfo si);
    public static native void    GlobalMemoryStatus(WinPeerMemoryStatus stat);
    public static native void    GlobalMemoryStatusEx(WinPeerMemoryStatus stat);
    public static native boolean IsProcessorFeaturePresent(int feature);
    public static native boolean DwmIsCompositionEnabled();

    // Time.

    public static native long    sysTimeMillis();
    public static native int     GetTickCount();
    /**
     * QueryPerformanceMillis returns its value as one long, while the counter and frequency below
     * come back through caller-supplied int arrays.
     */
    public static native long    QueryPerformanceMillis();
    public static native void    QueryPerformanceCounter(int[] count);
    public static native void    QueryPerformanceFrequency(int[] freq);
    public static native void    TimeGetDevCaps(int[] caps);
    public static native boolean timeBeginPeriod(int period);
    public static native void    timeEndPeriod(int period);
    public static native void    gettimeofday(int[] tv);

    // Process and system.

    public static native int     GetCurrentProcessId();
    public static native String  GetCommandLine();
    public static native String  GetProcessImageName();
    /**
     * The caller supplies the String array for the paths; the int result is returned apart from
     * it.
     */
    public static native int     EnumProcessImageNames(String[] paths);
    public static native int     GetPriorityClass();
    public static native boolean SetPriorityClass(int priorityClass);
    public static native int     SetThreadExecutionState(int flags);
    public static native boolean ExitWindowsEx(boolean reboot);
    /**
     * Takes an index and returns one String, so the variables are read one call per index.
     */
    public static native String  enumEnvironmentVariables(int index);
    public static native int     geteuid();
    public static native int     errno();
    public static native String  strerror(int err);
    public static native int     get_nprocs();
    public static native int     get_nprocs_conf();
    public static native int     get_phys_pages();
    public static native int     get_avphys_pages();
    public static native void    sysinfo(long[] info);
    public static native long    dlopen(String path);
    public static native long    ShellExecute(long hWnd, String operation, String file, String parameters, String directory);
    /**
     * Unlike ShellExecute, which returns a long, this returns a boolean and gives back its exit
     * code through the int array argument.
     */
    public static native boolean ShellExecuteEx(long hWnd, String operation, String file, String parameters, String directory, int[] exitcode);

    // Directories and files.

    public static native String  GetWindowsDirectory();
    public static native String  GetSystemDirectory();
    public static native String  GetSysnativeDirectory();
    public static native String  GetSpecialFolderPath(int csidl);
    public static native String  GetFullPathName(String path);
    public static native String  GetShortPathName(String path);
    public static native String  GetPathName(int action, String prompt, long hWndParent, String suffixFilter, String buttonLabel, String fileTypes, String defDir);
    public static native int     GetShellLink(String link, String[] args, int index, int flags);
    public static native int     SetShellLink(String link, String exe, String description, String args, String icon);
    public static native String  mkstemps(String template, int suffixlen);
    public static native boolean DeleteFile(String path);
    public static native int     GetFileAttributes(String path);
    public static native boolean SetFileAttributes(String path, int attributes);
    public static native boolean GetDiskFreeSpace(String root, int[] sizes);
    public static native boolean GetStorageAccessAlignment(String volume, int[] alignment);
    public static native boolean statfs(String path, int[] sizes);
    /**
     * The invalid handle marker is obtained from the native side rather than held as a Java
     * constant; CreateFile and open results are long handles to compare with it.
     */
    public static native long    InvalidHandleValue();
    public static native long    CreateFile(String name, int access, int shareMode, int creation, int flags);
    public static native long    open(String name, int access, int mode);
    public static native void    CloseHandle(long hFile);
    /**
     * The data goes through ptr, a native address passed as a long rather than a Java array, with
     * count bytes; err is an int array argument beside the int result.
     */
    public static native int     ReadFile(long hFile, long ptr, int count, int[] err);
    /**
     * The file offset is given as two ints; a caller splitting a long offset off passes (int)off
     * as offsetlo and (int)(off >>> 32) as offsethi, so 5000000000 becomes 705032704 and 1.
     */
    public static native int     ReadFile2(long hFile, long ptr, int count, int offsetlo, int offsethi, int[] err);
    public static native int     WriteFile(long hFile, long ptr, int count, int[] err);
    public static native int     WriteFile2(long hFile, long ptr, int count, int offsetlo, int offsethi, int[] err);
    public static native int     SetFilePointer(long hFile, int offseta, int offsetb);
    public static native boolean SetEndOfFile(long hFile);
    public static native boolean ftruncate(long hFile, long length);
    public static native int     GetFileSize(long hFile, int[] sizes);
    public static native int     GetLastError();
    public static native String  FormatMessage(int err, boolean full);

    // Registry and profile (.ini) files.

    public static native boolean RegIsKey(String root, String subkey, int access);
    public static native boolean RegIsValue(String root, String subkey, int access, String name);
    public static native int     RegCreateKey(String root, String subkey, int access);
    public static native int     RegDeleteKey(String root, String subkey, int access);
    public static native int     RegDeleteValue(String root, String subkey, int access, String name);
    public static native String  RegEnumSubKey(String root, String subkey, int access, int index);
    public static native String  RegEnumValue(String root, String subkey, int access, int index);
    /**
     * The two RegQueryValueString overloads differ only in the int access argument, which this one
     * leaves out.
     */
    public static native String  RegQueryValueString(String root, String subkey, String name);
    public static native String  RegQueryValueString(String root, String subkey, int access, String name);
    public static native int     RegQueryValueDword(String root, String subkey, int access, String name, int defval);
    public static native int     RegSetValueString(String root, String subkey, int access, String name, String value);
    public static native int     RegSetValueDword(String root, String subkey, int access, String name, int value);
    /**
     * Profile calls take the .ini file path as their last argument; the getters also take a
     * default value of the type they return.
     */
    public static native String  GetPrivateProfileString(String section, String key, String defval, String file);
    public static native int     GetPrivateProfileInt(String section, String key, int defval, String file);
    public static native boolean SetPrivateProfileString(String section, String key, String value, String file);
    public static native boolean HasPrivateProfileSection(String section, String file);
    public static native boolean GetDefaultCommConfig(String port);

    // Windows.

    public static native long    FindWindow(String title);
    public static native long    FindWindow(String title, int tries);
    public static native long    FindWindowCanvas(long hWnd, int width, int height);
    public static native long    WindowFromPoint(int x, int y);
    public static native long    GetParent(long hWnd);
    public static native long    GetScreenWindow();
    public static native boolean IsWindow(long hWnd);
    public static native boolean IsVisible(long hWnd);
    public static native boolean IsIconic(long hWnd);
    public static native boolean IsZoomed(long hWnd);
    public static native boolean IsTopMost(long hWnd);
    public static native int     GetShowWindow(long hWnd);
    public static native void    SetShowWindow(long hWnd, int show);
    public static native void    SetForegroundWindow(long hWnd);
    public static native void    SetTop(long hWnd);
    public static native void    SetTopMost(long hWnd);
    public static native void    SetNoTopMost(long hWnd);
    public static native void    SetChild(long hWnd, long hWndParent);
    public static native void    SetWindowPos(long hWnd, long hWndAfter, int flags);
    public static native void    SetWindowPosFrameChanged(long hWnd);
    public static native int     GetWindowStyle(long hWnd);
    public static native void    SetWindowStyle(long hWnd, int style);
    public static native int     GetExWindowStyle(long hWnd);
    public static native void    SetExWindowStyle(long hWnd, int style);
    public static native int     GetClassWindowStyle(long hWnd);
    public static native void    SetClassWindowStyle(long hWnd, int style);
    /**
     * The rectangle methods return a boolean, so their result comes back in the Rectangle the
     * caller creates and passes in.
     */
    public static native boolean GetWindowRect(long hWnd, Rectangle r);
    public static native boolean GetClientRect(long hWnd, Rectangle r);
    public static native boolean GetWindowAttributeRect(long hWnd, Rectangle r);
    public static native void    GetCursorPos(int[] pos);
    public static native int     GetSystemMetrics(int index);
    public static native boolean SystemParametersInfoWorkArea(int[] rect);
    public static native boolean SystemParametersGetDragWindows();
    public static native void    SystemParametersSetDragWindows(boolean on);
    public static native boolean SystemParametersGetScreenSaver();
    public static native void    SystemParametersSetScreenSaver(boolean on);
    public static native long    MonitorFromWindow(long hWnd);
    public static native void    GetMonitorInfo(long hMonitor, boolean work, int[] rect);
    public static native void    BackgroundTaskMinimize(long hWnd);
    public static native void    BackgroundTaskNormalize(long hWnd);
    public static native void    SystemTrayAdd(long hWnd, String tip, String icon);
    public static native void    SystemTrayRemove(long hWnd);
    /**
     * The tip text is taken as a byte array, not a String, so turning text into bytes is left to
     * the caller; the returned long is the handle DeleteToolTip takes.
     */
    public static native long    CreateToolTip(byte[] tip, int x, int y, int width, int height, int delay, int duration, int fgcolor, int bgcolor);
    public static native void    DeleteToolTip(long hWnd);

    // Device contexts, bitmaps and printing.

    public static native long    GetDC(long hWnd);
    public static native long    GetWindowDC(long hWnd);
    public static native int     ReleaseDC(long hWnd, long hDC);
    public static native long    CreateCompatibleDC(long hDC);
    public static native void    DeleteDC(long hDC);
    public static native long    CreateDIBSection(long hDC, int width, int height, int bitdepth);
    public static native long    SelectObject(long hDC, long hObject);
    public static native void    DeleteObject(long hObject);
    public static native int     GetDeviceCaps(long hDC, int index);
    public static native boolean BitBlt(long hDC, int x, int y, int width, int height, long hDCsrc, int xsrc, int ysrc, int rop);
    /**
     * The source pixels are passed as a native address in a long, not as a Java array.
     */
    public static native int     StretchDIBits(long hDC, int x, int y, int width, int height, int xsrc, int ysrc, int widthsrc, int heightsrc, long bits);
    public static native long    DrawDibOpen();
    public static native void    DrawDibClose(long hDD);
    /**
     * PrintDlg2Start returns a long device context, which StartEndDoc, PrintCaps and PrintDlg2Done
     * take.
     */
    public static native long    PrintDlg2Start(long hWnd, int flags);
    public static native void    PrintDlg2Done(long hDC);
    public static native void    PrintCaps(long hDC, int[] caps);
    public static native void    StartEndDoc(long hDC, boolean start);

    // X11.

    public static native long    XOpenDisplay(String name);
    public static native void    XCloseDisplay(long hDisplay);
    public static native long    RootWindowOfDefaultScreen(long hDisplay);
    public static native void    XGetWindowDimensions(long hDisplay, long window, Rectangle r);
    public static native long    XGetImage(long hDisplay, long drawable, int x, int y, int width, int height);
    public static native void    XDestroyImage(long hXImage);
    public static native boolean GetX11Dope(long hDisplay, String[] dope);

    // Audio clips.

    public static native long    AudioOpen(String filename);
    public static native void    AudioClose(long handle);
    public static native int     AudioPlay(long handle, int volume);
    public static native int     AudioRecord(long handle, int millis);
    public static native void    AudioStop(long handle);
    public static native int     AudioSave(long handle, String filename);
    public static native int     AudioStatus(long handle);
    public static native void    AudioPositions(long handle, int[] positions);
    /**
     * levels is a caller-supplied array with count passed beside it.
     */
    public static native void    AudioGetLevel(long handle, int[] levels, int count);
    public static native void    AudioSetVolume(long handle, int volume);

    // Peer version and heap status.

    public static native String  peerVersionId(int i);
    public static native long    peerHeapStatus(int i);
}
