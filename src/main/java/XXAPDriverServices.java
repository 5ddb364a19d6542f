/*
 * Detects the host operating system, Linux kernel release and CPU architecture once at
 * construction. It then offers helpers that install, load, compile and remove Hardlock dongle
 * drivers on Linux through shell commands, probe for USB or PCI device ids, reboot the machine,
 * and do Windows file operations with an elevated devcon fallback. The constructor fills the OS
 * flags, version strings and static driver file names that the later methods read, so these are
 * only meaningful after an instance exists. Windows helpers depend on verifiedDevconPath, which
 * checks a bundled devcon.exe by CRC-32 and size and caches a successful result.
 */
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * OS flags and version strings are per instance, but the driver file name fields are static, so
 * each constructor call overwrites them for every instance.
 */
class XXAPDriverServices {

  // Windows Directories

  String       winSysDir              = "";
  /**
   * Both Windows directories stay empty on non-Windows hosts because they are only assigned inside
   * the isWindows branch of the constructor.
   */
  String       winDir                 = "";

  // Linux Hardlock installation
  static final String pathHardlockIni       = "../hardlock.ini";

  /**
   * The 2.4 kernel module uses the .o suffix, while 2.6 and the 3.x to 5.x majors share the same
   * .ko file name.
   */
  static final String fileHardlockAksparlnxLinux24 = "aksparlnx.o";
  static final String fileHardlockAksparlnxLinux26 = "aksparlnx.ko";
  static final String fileHardlockAksparlnxLinux3x = "aksparlnx.ko";
  /**
   * Chosen by the constructor from linux_majversion; it is cleared again on x86_64 hosts, and a
   * major the constructor does not match leaves the previous value in place.
   */
  static       String fileHardlockAksparlnxLinux   = "";

  static       String fileHardlockAksusbdLinux     = "aksusbd";

  static final String   fileHardlockDriverWin9598ME  = "HARDLOCK.VXD";
  static final String   fileHardlockDriverWinNT2KXP  = "HARDLOCK.SYS";
  /**
   * Set to the VXD name on Windows 95, 98 and ME and to the SYS name on every other Windows
   * version.
   */
  static       String   fileHardlockDriverWin        = "";

  // KeyLok Monitor installation

  static final String   fileKeylokDriverWin32        = "USBKEY.SYS";
  static final String   fileKeylokDriverWin64        = "USBKEY64.SYS";
  /**
   * Set from isWindows64, so the KeyLok driver name follows the same 64-bit test as the devcon
   * choice.
   */
  static       String   fileKeylokDriverWin          = "";

  /**
   * Resolved under the application home path; the constructor picks an x86 library by pointer size
   * first, then overrides it for aarch64 and armv7l.
   */
  static       String   pathKeyLokKfuncLinux         = "";

  static       String   fileKeyLokRulesLinux         = "z9_keylok.rules";

  // Windows Operating Systems
  boolean isWin95 = false;
  boolean isWin98 = false;
  boolean isWinNT = false;
  boolean isWin2K = false;
  boolean isWinME = false;
  boolean isWinXP = false;
  boolean isWinXPx64 = false;
  boolean isWinS03 = false;
  boolean isWinVS  = false;
  boolean isWinVSx64 = false;
  boolean isWin7   = false;
  boolean isWin7x64 = false;
  /**
   * Filled from WinPeer.isWin810, not from a method with the same suffix as the field.
   */
  boolean isWin81011 = false;
  boolean isWin81011x64 = false;
  boolean isWin8   = false;
  boolean isWin10  = false;
  boolean isWin8x64  = false;
  boolean isWin10x64 = false;
  boolean isWin11x64 = false;
  boolean hasWinUAC = false;
  boolean isWindows = false;
  /**
   * Set whenever none of the four x64 flags is true, which includes non-Windows hosts;
   * os_targetarch only consults it when isWindows is set.
   */
  boolean isWindows32 = false;
  boolean isWindows64 = false;

  // Linux Operating Systems
  boolean isLinux   = false;
  boolean isLinux32 = false;
  boolean isLinux64 = false;

  // Java system properties
  Properties  sysprop            =  System.getProperties();
  String      sysprop_osversion  = "";
  String      sysprop_osarch     = "";
  String      sysprop_osname     = "";
  /**
   * Display form of the OS name: os.name, replaced by xcapwxx.getWindowsName for some Windows
   * cases, then "Linux" or "OS" when still empty.
   */
  String      sysprop_osnamex    = "";

  String      linux_targetarch   = "";
  String      linux_majversion   = "";
  /**
   * First two dot-separated parts of the kernel release, or the full release on ARM targets; kept
   * apart from linux_majversion, which collapses newer majors to "N.x".
   */
  String      linux_mejversion   = "";
  String      linux_version      = "";

  String      os_targetarch      = "";
  /**
   * Architecture the running JVM actually uses: equal to os_targetarch except that a 64-bit OS
   * running a 4-byte-pointer process reports i386.
   */
  String      os_targetarchWow   = "";

  // ### Exec Drivers ............................................................................
  // ### Exec Drivers ...........................................................................

  static final long HASPDINSTWINXP_CRC32       = 3056359690L;
  /**
   * Expected CRC-32 values, stored as unsigned 32-bit numbers so they can be compared directly
   * with the masked result of crc32().
   */
  static final long HASPDINSTWIN10_CRC32       =  225999980L;
  static final long HASPDINSTWIN7_CRC32        = 3855538127L;
  static final long HLDINSTWIN95_CRC32         = 2262707309L;
  static final long HASPDSWIN95_CRC32          = 3353520613L;
  static final long HDINSTWIN95_CRC32          = 1740963618L;

  static final long HASPDINSTWINXP_SIZE        = 15890416L;
  static final long HASPDINSTWIN10_SIZE        = 25914528L;
  static final long HASPDINSTWIN7_SIZE         = 22079144L;
  static final long HLDINSTWIN95_SIZE          =  3056920L;
  static final long HASPDSWIN95_SIZE           =  8075848L;
  static final long HDINSTWIN95_SIZE           =   800648L;


  // Exit code of a command that succeeded, as returned by RuntimeX.execRunas

  static final int ERROR_SUCCESS = 0;

  // Utility Functions for devcon.exe Install

  static final long DEVCON32_CRC32  = 108972877L;
  /**
   * Reference CRC-32 and byte size for the bundled 32-bit and 64-bit devcon.exe;
   * verifiedDevconPath requires both to match before it uses the tool.
   */
  static final long DEVCON64_CRC32  = 2689115109L;
  static final long DEVCON32_SIZE = 88736L;
  static final long DEVCON64_SIZE = 92832L;

  // Hardlock Driver Modes

  protected final int DONGLEPAR = 1;
  /**
   * DONGLEPAR, DONGLEPCI and DONGLEUSB are distinct bits that are ORed into a mode value; for
   * example mode 5 selects the parallel and USB paths.
   */
  protected final int DONGLEPCI = 2;
  protected final int DONGLEUSB = 4;

  /**
   * The order of steps matters: the 64-bit flag must be known before the KeyLok driver name is
   * chosen, and linux_targetarch must be read from uname before the module, library and
   * os_targetarch choices that depend on it.
   */
  public XXAPDriverServices() {
    // Determine Windows Operating Systems
    isWindows = WinPeer.isWindows();

    // Determine Windows Operating Systems
    if (isWindows) {
      isWin95   = WinPeer.isWin95();
      isWin98   = WinPeer.isWin98();
      isWinME   = WinPeer.isWinME();
      isWinNT   = WinPeer.isWinNT();
      isWin2K   = WinPeer.isWin2K();
      isWinXP   = WinPeer.isWinXP();
      isWinXPx64= WinPeer.isWinXPx64();
      isWinS03  = WinPeer.isWinS03();
      isWinVS   = WinPeer.isWinVS();
      isWinVSx64= WinPeer.isWinVSx64();
      isWin7    = WinPeer.isWin7();
      isWin7x64  = WinPeer.isWin7x64();
      isWin81011    = WinPeer.isWin810();
      isWin81011x64  = WinPeer.isWin81011x64();
      isWin8    = WinPeer.isWin8();
      isWin10    = WinPeer.isWin10();
      isWin8x64  = WinPeer.isWin8x64();
      isWin10x64 = WinPeer.isWin10x64();
      isWin11x64 = WinPeer.isWin11x64();
      hasWinUAC = WinPeer.hasWinUAC();
    }

    // Determine Windows 32/64 Operating Systems
    if (isWinXPx64 | isWinVSx64 | isWin7x64 | isWin81011x64) {
      // Only the XP, Vista, 7 and 8/10/11 x64 flags are consulted here.
      isWindows64 = true;
    }
    else {
      isWindows32 = true;
    }

    // Determine Linux Operating Systems
    isLinux   = WinPeer.isLinux();

    // Determine Windows Directories
    if (isWindows) {
      winDir    = WinPeer.GetWindowsDirectory();
      winSysDir = WinPeer.GetSystemDirectory();
      // Under WOW64 prefer the native system directory
      if (WinPeer.isWow64() && WinPeer.GetSysnativeDirectory() != null) {
        // A 32-bit process on 64-bit Windows would otherwise see the redirected system directory,
        // so the native one replaces it when WinPeer reports it.
        winSysDir = WinPeer.GetSysnativeDirectory();
      }

      // Hardlock and KeyLok File Names
      if (WinPeer.isWin95() || WinPeer.isWin98() || WinPeer.isWinME()) {
        fileHardlockDriverWin = fileHardlockDriverWin9598ME;
      }
      else {
        fileHardlockDriverWin = fileHardlockDriverWinNT2KXP;
      }
      if (isWindows64) {
        fileKeylokDriverWin = fileKeylokDriverWin64;
      }
      else {
        fileKeylokDriverWin = fileKeylokDriverWin32;
      }

    }

    // Each property is checked for null first, so a missing property leaves the field as an empty
    // string rather than null.
    if (sysprop.getProperty("os.version") != null) {
      this.sysprop_osversion = sysprop.getProperty("os.version");
    }
    if (sysprop.getProperty("os.arch") != null) {
      this.sysprop_osarch = sysprop.getProperty("os.arch");
    }
    if (sysprop.getProperty("os.name") != null) {
      this.sysprop_osname = sysprop.getProperty("os.name");
    }

    this.sysprop_osnamex = sysprop_osname;
    if (this.isWindows) {
      // An empty name, or any name containing both WINDOWS (in any case) and 2003, is replaced by
      // the name from xcapwxx.getWindowsName; for example "Windows 2003" is replaced.
      if (this.sysprop_osnamex.equals("")
    		    || ((this.sysprop_osnamex.toUpperCase().indexOf("WINDOWS") >= 0) && (this.sysprop_osnamex.indexOf("2003") >= 0))) {
        this.sysprop_osnamex = xcapwxx.getWindowsName();
      }
      if (this.sysprop_osnamex.indexOf("Vista") >= 0) {
        this.sysprop_osnamex = xcapwxx.getWindowsName();
      }
    }
    if (WinPeer.isLinux()) {
      if (this.sysprop_osnamex.equals("")) {
        this.sysprop_osnamex = "Linux";
      }
    }

    // Final fallback so sysprop_osnamex is never empty on any host.
    if (this.sysprop_osnamex.equals("")) {
      this.sysprop_osnamex = "OS";
    }

    if (this.isLinux) {
      try {
        String cpuStdout = "";
        // Reads the machine type from uname -m with newlines removed; any i?86 value such as i686
        // is normalised to i386. If the command fails, linux_targetarch stays empty.
        cpuStdout = RuntimeX.execStdin(null, new String[] { "uname", "-m" }, 10);
        cpuStdout = StringX.removeChar(cpuStdout, '\n').trim();
        if (StringX.wildCardMatch(cpuStdout,"i?86")) {
          cpuStdout = "i386";
        }
        this.linux_targetarch = cpuStdout;
      }
      catch (IOException e) {
        // Nothing
      }
      catch (InterruptedException e) {
        // Nothing
      }

      try {
        String cpuStdout = "";
        // The kernel release is read with uname -r; linux_version keeps it whole, while the next
        // steps derive the shortened major and two-part versions.
        cpuStdout = RuntimeX.execStdin(null, new String[] { "uname", "-r" }, 8);
        cpuStdout = StringX.removeChar(cpuStdout, '\n').trim();
        this.linux_version = cpuStdout;
        String cpuMajVersion = cpuStdout;
        // Dashes become dots and the text is cut at the second dot: "5.15.0-91-generic" becomes
        // "5.15.0.91.generic" and then "5.15", while "2.6.32-5" becomes "2.6".
        cpuMajVersion = cpuMajVersion.replace('-','.');
        int icpuMajVersion;
        icpuMajVersion = cpuMajVersion.indexOf('.');
        if (icpuMajVersion >= 0) {
          icpuMajVersion = cpuMajVersion.indexOf('.',icpuMajVersion+1);
          if (icpuMajVersion >= 0) {
            cpuMajVersion = cpuMajVersion.substring(0,icpuMajVersion);
          }
        }
        // Majors other than 2 are reduced to "N.x", so "5.15" becomes "5.x" while "2.4" and "2.6"
        // stay exact for the module selection below.
        if (!cpuMajVersion.startsWith("2.")) {
          icpuMajVersion = cpuMajVersion.indexOf('.');
          if (icpuMajVersion >= 0) {
            cpuMajVersion = cpuMajVersion.substring(0,icpuMajVersion)+".x";
          }
        }
        this.linux_majversion = cpuMajVersion;
        // Same two-part cut as above without the "N.x" step, so "5.15.0-91-generic" gives "5.15".
        String cpuMejVersion = cpuStdout;
        cpuMejVersion = StringX.replaceChar(cpuMejVersion, '-', '.');
        icpuMajVersion = cpuMejVersion.indexOf('.');
        if (icpuMajVersion >= 0) {
          icpuMajVersion = cpuMejVersion.indexOf('.',icpuMajVersion+1);
          if (icpuMajVersion >= 0) {
            cpuMejVersion = cpuMejVersion.substring(0,icpuMajVersion);
          }
        }

        this.linux_mejversion = cpuMejVersion;
        // On aarch64 and armv7l the full uname -r text is kept instead of the two-part version.
        if (this.linux_targetarch.equals("aarch64") || this.linux_targetarch.equals("armv7l")) {
          this.linux_mejversion = cpuStdout;
        }
      }
      catch (IOException e) {
        // Nothing
      }
      catch (InterruptedException e) {
        // Nothing
      }

      // Linux Hardlock Driver File Names
      if (this.linux_majversion.equals("2.4")) {
        // Only 2.4, 2.6 and 3.x to 5.x are mapped; "6.x" or an empty major from a failed uname
        // leaves the static name unchanged.
        fileHardlockAksparlnxLinux = fileHardlockAksparlnxLinux24;
      }
      else
      if (this.linux_majversion.equals("2.6")) {
        fileHardlockAksparlnxLinux = fileHardlockAksparlnxLinux26;
      }
      else
      if (this.linux_majversion.equals("3.x") || this.linux_majversion.equals("4.x") || this.linux_majversion.equals("5.x")) {
        fileHardlockAksparlnxLinux = fileHardlockAksparlnxLinux3x;
      }

      if (this.linux_targetarch.equals("x86_64")) {
        // No parallel Hardlock module name is set for x86_64, regardless of the kernel version
        // chosen above.
        fileHardlockAksparlnxLinux = "";
      }

      // Linux KeyLok Driver File Names
      if (Jpximage.pixelptrsize() == 8) {
        // When Jpximage.pixelptrsize() returns 8 the 64-bit x86 library is chosen, otherwise the
        // 32-bit one; the ARM checks that follow override either choice.
        pathKeyLokKfuncLinux = XXAP.getHomePath("../keylok/x86_64/libkfunc64.so");
      }
      else {
        pathKeyLokKfuncLinux = XXAP.getHomePath("../keylok/i386/libkfunc32.so");
      }
      if (this.linux_targetarch.equals("aarch64")) {
        pathKeyLokKfuncLinux = XXAP.getHomePath("../keylok/aarch64/libkfunc64.so");
      }
      if (this.linux_targetarch.equals("armv7l")) {
        pathKeyLokKfuncLinux = XXAP.getHomePath("../keylok/armv7l/libkfunc32.so");
      }

      if (this.linux_targetarch.equals("x86_64")) {
        // x86_64 and aarch64 set isLinux64, i386 and armv7l set isLinux32, and any other or empty
        // architecture leaves both false.
        isLinux64  = true;
      }
      if (this.linux_targetarch.equals("aarch64")) {
        isLinux64  = true;
      }
      if (this.linux_targetarch.equals("i386")) {
        isLinux32  = true;
      }
      if (this.linux_targetarch.equals("armv7l")) {
        isLinux32  = true;
      }

    }
    // Starts from the Linux architecture, which is empty on Windows, and is then overwritten on
    // Windows from the 32/64 flags.
    os_targetarch = linux_targetarch;
    if (isWindows) {
      if (isWindows32) {
        os_targetarch = "i386";
      }
      if (isWindows64) {
        os_targetarch = "x86_64";
      }
    }
    os_targetarchWow = os_targetarch;
    if (os_targetarch.equals("x86_64") && (Jpximage.pixelptrsize() == 4)) {
      // Example: a 64-bit OS whose process reports a pointer size of 4 gets "x86_64" in
      // os_targetarch but "i386" here.
      os_targetarchWow = "i386";
    }
  }

  // ### LINUX LSO EXEC Driver Supports ...........................................................................
  // ### LINUX LSO EXEC Driver Supports ...........................................................................

  public int isLinuxPciIdInstalled(String[] sPciid) {
    // Counts how many of the given vendor:device ids occur in lspci -n output, comparing
    // case-insensitively; returns -1 if running lspci fails.
    int iPciid = 0;
    String sLsPciOutput = "";

    try {
      sLsPciOutput = RuntimeX.execStdin(null, new String[] {"/bin/sh", "-c", "lspci -n"}, false, false);
      for (int i = 0; i < sPciid.length; i++) {
        if (sLsPciOutput.toUpperCase().indexOf(sPciid[i].toUpperCase()) > 0) {
          iPciid ++;
        }
      }
    }
    catch (IOException e) {
      return -1;
    }
    catch (InterruptedException e) {
      return -1;
    }
    return (iPciid);
  }

  public int isLinuxUsbIdInstalled(String[] sUsbid) {
    // Runs lsusb -d once per id and counts the ids whose text appears in the output; each id is
    // placed into a shell command line, and any exec failure returns -1.
    int iUsbid = 0;

    try {
      for (int i = 0; i < sUsbid.length; i++) {
        if (RuntimeX.execStdin(null, new String[] {"/bin/sh", "-c", "lsusb -d "+sUsbid[i]}, false, false).toUpperCase().indexOf(sUsbid[i].toUpperCase()) > 0) {
          iUsbid ++;
        }
      }
    }
    catch (IOException e) {
      return -1;
    }
    catch (InterruptedException e) {
      return -1;
    }
    return (iUsbid);
  }

  /**
   * Tries yum and apt-get package installs for 32-bit runtime libraries when each tool exists;
   * every step's exceptions are swallowed, so the method returns true whatever the outcome.
   */
  public boolean installLinuxIA32(MuiErrorContext muiErr, boolean useExecLog) throws IOException, InterruptedException {
    if ((new MoiFile("/usr/bin/yum")).exists()) {
      try { RuntimeX.execSudo(muiErr, new String[] {"yum", "-y", "install", "libstdc++.i686"},                                                    null, true); } catch (IOException e) { /* NONE */ } catch (InterruptedException e) { /* NONE */ }
    }
    // Common for 32 bits
    if ((new MoiFile("/usr/bin/apt-get")).exists()) {
      try { RuntimeX.execSudo(muiErr, new String[] {"apt-get", "-y", "update", ";", "apt-get", "-y", "install", "ia32-libs"}, null, true); } catch (IOException e) { /* NONE */ } catch (InterruptedException e) { /* NONE */ }
      try { RuntimeX.execSudo(muiErr, new String[] {"dpkg", "--add-architecture", "i386", ";", "apt-get", "-y", "update", ";", "apt-get", "-y", "install", "libc6:i386", "libncurses5:i386", "libstdc++6:i386"}, null, true); } catch (IOException e) { /* NONE */ } catch (InterruptedException e) { /* NONE */ }
      try { RuntimeX.execSudo(muiErr, new String[] {"apt-get", "-y", "install", "lib32z1"}, null, true); } catch (IOException e) { /* NONE */ } catch (InterruptedException e) { /* NONE */ }
    }
    return true;
  }

  /**
   * Choose between RuntimeX.execSudo and plain RuntimeX.exec for the Linux install, uninstall,
   * unload and reboot commands.
   */
  boolean useExecSudo  = true;
  boolean useExecRunas = true;

  // Hardlock tools pinst/dinst
  public boolean installHardlockLinux2(MuiErrorContext muiErr, boolean useExecLog, int mode) throws IOException, InterruptedException {
    // The mode is stored and saved before any installer runs, so it is recorded even when pinst or
    // dinst fails afterwards.
    XXAP.putPropS("hardlock.driver.types", Integer.toString(mode));
    XXAP.saveProps(false);

    // Example: mode 5 has the parallel bit set, so pinst runs here, and the USB bit set, so dinst
    // runs next; the first failing tool ends the method with false.
    if ((mode & (DONGLEPAR|DONGLEPCI)) != 0) {
      String  pathpinst = XXAP.getHomePath("../hardlock/drv");
      if (useExecSudo) {
        String[]   pinst = { "/bin/sh", "-c", "./pinst" };
        // With sudo the script runs in the drv directory given as working directory; the non-sudo
        // form does the cd inside the shell command instead.
        if (RuntimeX.execSudo (muiErr, pinst, new MoiFile(pathpinst), true) != 0) {
          ErrLog.postLog(muiErr, pinst[2] + ": Failed");
          return false;
        }
      }
      else {
        String[] cpinst = { "/bin/sh", "-c", "cd " + pathpinst + "; ./pinst" };
        if (RuntimeX.exec (muiErr, cpinst, true) != 0) {
          ErrLog.postLog(muiErr, cpinst[2] + ": Failed");
          return false;
        }
      }
    }

    if ((mode & (DONGLEUSB)) != 0) {
      String  pathdinst = XXAP.getHomePath("../hardlock/sbin");
      if (useExecSudo) {
        String[]   dinst = { "/bin/sh", "-c", "./dinst" };
        if (RuntimeX.execSudo(muiErr, dinst, new MoiFile(pathdinst), true) != 0) {
          ErrLog.postLog(muiErr, dinst[2] + ": Failed");
          return false;
        }
      }
      else {
        String[] cdinst = { "/bin/sh", "-c", "cd " + pathdinst + "; ./dinst" };
        if (RuntimeX.exec(muiErr, cdinst, true) != 0) {
          ErrLog.postLog(muiErr, cdinst[2] + ": Failed");
          return false;
        }
      }
    }
    return true;
  }

  // Hardlock tools dunst/punst
  public boolean uninstallHardlockLinux2(MuiErrorContext muiErr, boolean useExecLog) throws IOException, InterruptedException {

    // dunst in sbin runs before punst in drv, and a failure of dunst returns false before punst is
    // attempted.
    if (useExecSudo) {
      String  pathdinst = XXAP.getHomePath("../hardlock/sbin");
      String[]   dunst = { "/bin/sh", "-c", "./dunst" };
      if (RuntimeX.execSudo(muiErr, dunst, new MoiFile(pathdinst), true) != 0) {
        ErrLog.postLog(muiErr, dunst[2] + ": Failed");
        return false;
      }
    }
    else {
      String  pathdinst = XXAP.getHomePath("../hardlock/sbin");
      String[] cdunst = { "/bin/sh", "-c", "cd " + pathdinst + "; ./dunst" };
      if (RuntimeX.exec(muiErr, cdunst, true) != 0) {
        ErrLog.postLog(muiErr, cdunst[2] + ": Failed");
        return false;
      }
    }

    if (useExecSudo) {
      String  pathpinst = XXAP.getHomePath("../hardlock/drv");
      String[]   punst = { "/bin/sh", "-c", "./punst" };
      if (RuntimeX.execSudo (muiErr, punst, new MoiFile(pathpinst), true) != 0) {
        ErrLog.postLog(muiErr, punst[2] + ": Failed");
        return false;
      }
    }
    else {
      String  pathpinst = XXAP.getHomePath("../hardlock/drv");
      String[] cpunst = { "/bin/sh", "-c", "cd " + pathpinst + "; ./punst" };
      if (RuntimeX.exec (muiErr, cpunst, true) != 0) {
        ErrLog.postLog(muiErr, cpunst[2] + ": Failed");
        return false;
      }
    }
    return true;
  }

  // HL Driver/Daemon
  public boolean installHardlockLinux(MuiErrorContext muiErr, boolean useExecLog, String directory, int autoload, int mode) throws IOException, InterruptedException {
    // Records the module directory, autoload flag, os.version and mode in hardlock.ini under the
    // home path; an IOException from put is ignored and loading continues.
    PropertiesX hl_ini = new PropertiesX(new MoiFile(XXAP.getHomePath(pathHardlockIni)));
    {
      String  moduleFile = "";
      String  daemonFile = "aksusbd";

      try {
            hl_ini.put("driver.pathname", directory);
            hl_ini.put("driver.autoload", (autoload == 1) ? "1" : "0");
            hl_ini.put("driver.autoload.os", this.sysprop_osversion);
            hl_ini.put("driver.types", Integer.toString(mode));
      }
      catch (IOException e) {
        /* NONE */
      }

          // The 2.4 .o module is used when it exists in the given directory, otherwise the .ko
          // name is assumed without checking that file.
          if (new MoiFile(XXAP.getHomePath("../hardlock/drv/"+directory+"/"+fileHardlockAksparlnxLinux24)).exists()) {
            moduleFile = fileHardlockAksparlnxLinux24;
          }
          else {
            moduleFile = fileHardlockAksparlnxLinux26;
          }
          boolean loadedDriver = loadHardlockLinux(muiErr, useExecLog,
              XXAP.getHomePath("../hardlock/drv/"+directory+"/"+moduleFile),
              XXAP.getHomePath("../hardlock/sbin/"+daemonFile),
              mode);

          if (loadedDriver == true) {
            return true;
          }
    }
    return false;
  }

  // Loads HL driver module and starts the daemon
  public boolean loadHardlockLinux(MuiErrorContext muiErr, boolean useExecLog, String moduleName, String daemonName, int mode) throws IOException, InterruptedException {
    // For parallel or PCI modes the steps run in order: remove any old /dev/Hardlock, create it as
    // character device 42,0, make it world readable and writable, load parport_pc, then insert the
    // module. The rm result is ignored; each later failure returns false.
    if ((mode & (DONGLEPAR|DONGLEPCI)) != 0) {
      RuntimeX.execSudo(muiErr, new String[] { "/bin/rm", "-f",
                                               "/dev/Hardlock" }, null, true);
      String[] mknod = { "mknod", "/dev/Hardlock", "c", "42", "0" };
      if (RuntimeX.execSudo(muiErr, mknod, null, true) != 0) {
        ErrLog.postLog(muiErr, mknod[0] + ": Failed");
        return false;
      }
      String[] chmod = { "chmod", "666", "/dev/Hardlock" };
      if (RuntimeX.execSudo(muiErr, chmod, null, true) != 0) {
        ErrLog.postLog(muiErr, chmod[0] + ": Failed");
        return false;
      }

      String[] modpar = { "modprobe", "parport_pc" };
      if (RuntimeX.execSudo(muiErr, modpar, null, true) != 0) {
        ErrLog.postLog(muiErr, modpar[0] + ": Failed");
        return false;
      }

      // os.version holds the kernel release on Linux, so 2.4 kernels load the module with --force
      // and others load it plainly.
      if (this.sysprop_osversion != null && this.sysprop_osversion.startsWith("2.4")) {
        String[] insmod = { "insmod", "--force", moduleName };
        if (RuntimeX.execSudo(muiErr, insmod, null, true) != 0) {
          ErrLog.postLog(muiErr, insmod[0] + ": Failed");
          return false;
        }
      }
      else {
        String[] insmod = { "insmod", moduleName };
        if (RuntimeX.execSudo(muiErr, insmod, null, true) != 0) {
          ErrLog.postLog(muiErr, insmod[0] + ": Failed");
          return false;
        }
      }

    }

    if (this.sysprop_osversion.startsWith("2.4")) {
      // The USB filesystem mounts for 2.4 and 2.6 are best effort; their exit codes are not
      // checked, and 3.x and 4.x do nothing here.
      RuntimeX.execSudo(muiErr, new String[] { "mount", "-t", "usbdevfs", "none", "/proc/bus/usb" }, null, true);
    }
    if (this.sysprop_osversion.startsWith("2.6")) {
      RuntimeX.execSudo(muiErr, new String[] { "mount", "-t", "usbfs", "none", "/proc/bus/usb" }, null, true);
    }
    if (this.sysprop_osversion.startsWith("3.")) {
    }
  	if (this.sysprop_osversion.startsWith("4.")) {
  	}

    // Start Hardlock daemon
    String[] daemon = { daemonName };
    // The daemon is started for every mode, including parallel-only ones, and a non-zero exit code
    // makes the whole load fail.
    if (RuntimeX.execSudo(muiErr, daemon, null, true) != 0) {
      ErrLog.postLog(muiErr, daemon[0] + ": Failed");
      return false;
    }

    if (useExecLog) {
      ErrLog.postLog(muiErr, "Authorization key driver(s) installed.");
    }
    return true;
  }

  /**
   * Removes the named kernel module with rmmod, through sudo or plain exec according to
   * useExecSudo; returns false on a non-zero exit code.
   */
  public boolean unloadDriverLinux(MuiErrorContext muiErr, boolean useExecLog, String moduleName) throws IOException, InterruptedException {
    // Remove driver module
    if (useExecSudo) {
      String[] rmmod = { "rmmod", moduleName };
      if (RuntimeX.execSudo(muiErr, rmmod, null, true) != 0) {
        ErrLog.postLog(muiErr, rmmod[0] + ": Failed");
        return false;
      }
    }
    else {
      String[] rmmod = { "rmmod", moduleName };
      if (RuntimeX.exec(muiErr, rmmod, true) != 0) {
        ErrLog.postLog(muiErr, rmmod[0] + ": Failed");
        return false;
      }
    }

    if (useExecLog) {
      ErrLog.postLog(muiErr, "Module "+moduleName+" removed.");
    }
    return true;
  }

  public boolean compileHardlockLinux(MuiErrorContext muiErr, boolean useExecLog) throws IOException, InterruptedException {
    // Builds from a source directory named after linux_targetarch, so an empty architecture from a
    // failed uname yields a path ending in "src_".
    String homeDir = XXAP.getHomePath("../hardlock/drv/src_"+this.linux_targetarch);

    // Make build script executable
    String[] chmod = { "/bin/chmod", "755", homeDir+"/build.sh", };
    if (RuntimeX.execSudo(muiErr, chmod, null, true) != 0) {
      ErrLog.postLog(muiErr, chmod[0] + ": Failed");
      return false;
    }

    String[] build = { "/bin/sh", "-c", "./build.sh" };
    if (RuntimeX.execSudo(muiErr, build, new MoiFile(homeDir), true) != 0) {
      ErrLog.postLog(muiErr, build[0] + ": Failed");
      return false;
    }
    // The .ko name is the default and 2.4 kernels switch to .o, matching what build.sh is expected
    // to produce for that release.
    String moduleFile = fileHardlockAksparlnxLinux26;
    if (this.sysprop_osversion.startsWith("2.4")) {
      moduleFile = fileHardlockAksparlnxLinux24;
    }
    if (new MoiFile(homeDir+"/"+moduleFile).exists()) {
      String[] mkdir = { "mkdir", XXAP.getHomePath("../hardlock/drv/"+this.sysprop_osversion), };
      // The mkdir exit code is not acted on, so an already existing target directory does not stop
      // the copy.
      int stdioMkdir = RuntimeX.execSudo(muiErr, mkdir, null, true);
      if (stdioMkdir != 0) {
      }
      // The built module is copied into drv/<os.version>, the same drv/<directory>/ layout
      // installHardlockLinux reads modules from.
      String[] cp = { "cp", homeDir+"/"+moduleFile, XXAP.getHomePath("../hardlock/drv/"+this.sysprop_osversion), };
      if (RuntimeX.execSudo(muiErr, cp, null, true) != 0) {
        ErrLog.postLog(muiErr, cp[0] + ": Failed");
        return false;
      }
      // Cleans the build tree after a successful copy; its exit code is ignored.
      RuntimeX.execSudo(muiErr, new String[] { "/bin/sh", "-c", "make -f Makefile clean" }, new MoiFile(homeDir), true);
    }

    if (useExecLog) {
      ErrLog.postLog(muiErr, "Authorization key driver compiled.");
    }
    return true;
  }

  /**
   * Returns true only when /lib/modules/<release>/build is a directory with at least one entry; an
   * unreadable directory gives a null list and returns false.
   */
  public boolean canCompileDriversLinux() {
    try {
      // Capture OS build directory
      String linux_version = this.linux_version;
      File modbuild = new File("/lib/modules/"+linux_version+"/build");
      if (!modbuild.isDirectory()) {
        return false;
      }
      String[] list = modbuild.list();

      if (list == null || list.length == 0) {
        return false;
      }
    }
    finally {
    }
    return true;
  }

  // ### OS SUPPORTS -----------------------------------------------------------------------------------------
  // ### OS SUPPORTS -----------------------------------------------------------------------------------------

  public boolean isWinRebootable() {
    // Every Windows host counts as rebootable here; non-Windows hosts defer to the Linux check in
    // isOSRebootable.
    if (!isWindows) {
      return false;
    }
    return true;
  }

  public boolean isOSRebootable() {
    if (isWindows) {
      return isWinRebootable();
    }
    if (isLinux) {
      return true;
    }
    return false;
  }

  /**
   * The application is shut down only after the reboot command reports success; failures and
   * exceptions leave it running without notice.
   */
  public void reboot(MuiErrorContext muiErr) {
    // Reboot Linux
    if (isLinux) {
      String[] rebootCmd = new String[] { "shutdown", "-r", "0" };
      try {
        if (useExecSudo == true) {
          if (RuntimeX.execSudo(muiErr, rebootCmd, null, true) == 0) {
            XXAPFrame.shutDown();
          }
        }
        else {
          if (RuntimeX.exec(    muiErr, rebootCmd,       true) == 0) {
            XXAPFrame.shutDown();
          }
        }
      }
      catch (IOException e) {
        // NONE
      }
      catch (InterruptedException e) {
        // NONE
      }
    }
    // Reboot Windows
    if (isWindows) {
      // Windows 95, 98, NT and 2000 use ExitWindowsEx; later versions use devcon reboot, retried
      // elevated through execRunas when UAC is present.
      if (isWin95 || isWin98 || isWinNT || isWin2K) {
        if (WinPeer.ExitWindowsEx(true)) {
          XXAPFrame.shutDown();
        }
      }
      else
      if (verifiedDevconPath() == null) {
        /* NONE */
      }
      else {
        // Win Reboot
        String[] rebootCmd = new String[] { verifiedDevconPath(), "reboot" };
        try {
          if (RuntimeX.exec(muiErr, rebootCmd, true) == 0) {
            XXAPFrame.shutDown();
          }
          else
          if (!WinPeer.hasWinUAC()) {/* NONE */}
          else
          if (RuntimeX.execRunas(muiErr, rebootCmd, null, 4) != 0) {
            /* NONE */
          }
          else {
            XXAPFrame.shutDown();
          }
        }
        catch (IOException e) {
          // NONE
        }
        catch (InterruptedException e) {
          // NONE
        }
      }
    }
  }

  // ### DEVCON UTILITY

  public long crc32(String filename) {
  // Reads the file in 1 KB chunks, feeding each chunk and the running value to MuiPeer.crc32;
  // returns -1 when the file is missing or unreadable, a value the masked result can never equal.
  FileInputStream   in = null;
  long              l_crc32 = 0;
  byte[]            xbuf = new byte[1*1024];
  int               xc;

    try {
      File file = new File(filename);
      in = new FileInputStream(file);

      l_crc32 = 0;
      while ((xc = in.read(xbuf,0,xbuf.length)) > 0) {
        l_crc32 = MuiPeer.crc32(xbuf, xc, (int) l_crc32);
      }
      // Unsigned 32 bit result
      l_crc32 = l_crc32 & 0x0FFFFFFFFL;
    }
    catch (FileNotFoundException e) {
      l_crc32 = -1;
    }
    catch (IOException e) {
      l_crc32 = -1;
    }
    finally {
      try { if (in != null) { in.close(); } } catch (IOException e) {}
    }

    return (l_crc32);
  }

  // ### DEVCON UTILITY


  private String _pathWinDevcon = null;

  /**
   * Only a successful check is cached, so while devcon is missing or mismatched every call
   * re-reads the file and recomputes its CRC.
   */
  String verifiedDevconPath() {
    if (_pathWinDevcon != null) {
      return _pathWinDevcon;
    }

    String pathDevcon;

    long crc_devcon;
    long siz_devcon;

    // Example: on 64-bit Windows the x86_64 copy is checked against DEVCON64_CRC32 and
    // DEVCON64_SIZE; otherwise the i386 copy and the 32-bit values are used.
    if (isWindows64) {
      pathDevcon = XXAP.getHomePath("..\\Drivers\\Utility\\x86_64\\devcon.exe");
      crc_devcon = DEVCON64_CRC32;
      siz_devcon = DEVCON64_SIZE;
    }
    else {
      pathDevcon = XXAP.getHomePath("..\\Drivers\\Utility\\i386\\devcon.exe");
      crc_devcon = DEVCON32_CRC32;
      siz_devcon = DEVCON32_SIZE;
    }

    long cc_devcon = crc32(pathDevcon);
    // Both the CRC and the file length must match; a matching CRC with a different size still
    // returns null.
    if (cc_devcon != -1 && cc_devcon == crc_devcon) {
      long fl_devcon = (new MoiFile(pathDevcon)).length();
      if (fl_devcon != siz_devcon) {
        return null;
      }
      _pathWinDevcon = pathDevcon;
      return _pathWinDevcon;
    }
    return null;
  }

  /**
   * Exit code meanings of devcon restart-type commands as documented next to each value.
   */
  public final int DEVCON_EXIT_OK   = 0;    // All listed devices restarted successfully. Rebooting not needed.
  public final int DEVCON_EXIT_REBOOT  = 1; // All listed devices restarted successfully. Rebooting needed.
  public final int DEVCON_EXIT_FAIL = 2;    // Error restarting devices. One or more devices could not be restarted for some reason (i.e. installation of failure, or driver initialization failure).
  public final int DEVCON_EXIT_USAGE = 3;   // Incorrect command or argument specified


  /**
   * Tries a direct copy first and falls back to an elevated devcon file_copy. The exception is
   * rethrown only when the source is missing and logging is on; otherwise the fallback runs, and
   * logging selects execRunas level 4 rather than 0.
   */
  boolean fileCopyRunas2(MuiErrorContext muiErr, String pathsrc, String pathdst, boolean useExecLog) throws IOException, InterruptedException {
    try {
      MoiFile.filecopy(pathsrc, pathdst);
      if (useExecLog) {
        ErrLog.postLog(muiErr, "COPY "+pathsrc+" "+pathdst+" .");
      }
      return true;
    }
    catch (FileNotFoundException e) {
      if ((new MoiFile(pathsrc)).exists() == false && useExecLog) {
        ErrLog.postLog(muiErr, "COPY "+pathsrc+" "+pathdst+" .");
        throw e;
      }
      // Continue to RunAs devcon.exe call
    }
    catch (IOException e) { /* NONE - continue */ }

    // Fallback to RunAs through Devcon
    if (verifiedDevconPath() == null) {
      throw new IOException("Utility devcon is missing or unusable.");
    }
    String[] copyCmd = new String[] { verifiedDevconPath(), "file_copy", pathsrc, pathdst };
    if (RuntimeX.execRunas(muiErr, copyCmd, null, ((useExecLog == true) ? 4 : 0)) != 0) {
      return false;
    }
    return true;
  }

  boolean fileMkdirsRunas2(MuiErrorContext muiErr, String pathsrc, boolean useExecLog) throws IOException, InterruptedException {
    try {
      // Succeeds without elevation when the directory is created or already exists; otherwise
      // devcon path_mkdir is run elevated.
      if ((new MoiFile(pathsrc)).mkdirs() || (new MoiFile(pathsrc)).isDirectory()) {
        if (useExecLog) {
          ErrLog.postLog(muiErr, "MKDIR "+pathsrc+" .");
        }
        return true;
      }
    }
    finally {}

    // Fallback to RunAs through Devcon
    if (verifiedDevconPath() == null) {
      throw new IOException("Utility devcon is missing or unusable.");
    }
    String[] mkdirCmd = new String[] { verifiedDevconPath(), "path_mkdir", pathsrc };
    if (RuntimeX.execRunas(muiErr, mkdirCmd, null, ((useExecLog == true) ? 4 : 0)) != 0) {
      return false;
    }
    return true;
  }

  boolean fileDeleteRunas2(MuiErrorContext muiErr, String pathsrc, boolean useExecLog) throws IOException, InterruptedException {
    try {
      // A successful delete or an already absent file counts as success; only a file that still
      // exists triggers the elevated devcon file_delete.
      if ((new MoiFile(pathsrc)).delete() || !(new MoiFile(pathsrc)).exists()) {
        if (useExecLog) {
          ErrLog.postLog(muiErr, "DEL "+pathsrc+" .");
        }
        return true;
      }
    }
    finally {}

    // Fallback to RunAs through Devcon
    if (verifiedDevconPath() == null) {
      throw new IOException("Utility devcon is missing or unusable.");
    }
    String[] mkdirCmd = new String[] { verifiedDevconPath(), "file_delete", pathsrc };
    if (RuntimeX.execRunas(muiErr, mkdirCmd, null, ((useExecLog == true) ? 4 : 0)) != 0) {
      return false;
    }
    return true;
  }

  /**
   * Returns 0 when devcon status output does not mention the device, 2 when it reports the driver
   * running, 1 when listed but not running, and -1 after logging an exec failure; it throws when
   * devcon is unusable.
   */
  public int devconDeviceStatus(MuiErrorContext muiErr, String deviceId) throws IOException {

    if (verifiedDevconPath() == null) {
      throw new IOException("Utility devcon is missing or unusable.");
    }

    deviceId = deviceId.toUpperCase();

    String devconOut = "";
    try {
      devconOut = RuntimeX.execStdin(muiErr,
          new String[] { verifiedDevconPath(),
              "status",
              deviceId
          },
          false, true).toUpperCase();
      if (devconOut.indexOf(deviceId) < 0) {
        return 0;
      }
      // Spaces are removed before matching, so "Driver is running." in upper case becomes
      // DRIVERISRUNNING.
      if (StringX.toNoSpace(devconOut).indexOf("DRIVERISRUNNING") >= 0) {
        return 2;
      }
      // Device is installed
      return 1;
    }
    catch (IOException e) {
      ErrLog.post(muiErr, e);
    }
    catch (InterruptedException e) {
      ErrLog.post(muiErr, e);
    }
    return -1;
  }

  /**
   * On Windows the result uses devconDeviceStatus codes; on Linux it is the lsusb match count, 0
   * or 1, or -1 on failure; other hosts and a missing devcon return -1.
   */
  public int isUSBHardlockInstalled(MuiErrorContext muiErr) {
    int iUsbid = -1;
    if (isWindows) {
      try {
        String   sUsbidXP = "USB\\VID_0529&PID_0001";
        iUsbid = devconDeviceStatus(muiErr, sUsbidXP);
      }
      catch (IOException e) {}
    }
    if (isLinux) {
      String[] sUsbid = {"0529:0001"};
      iUsbid = this.isLinuxUsbIdInstalled(sUsbid);
    }
    return (iUsbid);
  }

  /**
   * Same result scheme as isUSBHardlockInstalled, with the KeyLok device id.
   */
  public int isUSBKeylokInstalled(MuiErrorContext muiErr) {
    int iUsbid = -1;
    if (isWindows) {
      try {
        String   sUsbidXP = "USB\\VID_07F2&PID_0001";
        iUsbid = devconDeviceStatus(muiErr, sUsbidXP);
      }
      catch (IOException e) {}
    }
    if (isLinux) {
      String[] sUsbid = {"07F2:0001"};
      iUsbid = this.isLinuxUsbIdInstalled(sUsbid);
    }
    return (iUsbid);
  }

  /**
   * Static cache shared by all instances: -1 means not yet checked, otherwise the number of
   * markers found.
   */
  private static int _isLinuxVirtualMachine = -1;
  public  boolean isLinuxVirtualMachine() {
    if (_isLinuxVirtualMachine == -1) {
      _isLinuxVirtualMachine = 0;
      try {
        // grep -c exits with 0 when at least one line matches, so each keyword found in
        // /proc/cpuinfo adds one; any exception leaves the count as it stood.
        if (RuntimeX.exec(null, new String[] {"/bin/grep", "-c", "-i", "Virtualization", "/proc/cpuinfo"}, null, null, 0) == 0) {
          _isLinuxVirtualMachine++;
        }
        if (RuntimeX.exec(null, new String[] {"/bin/grep", "-c", "-i", "Hypervisor", "/proc/cpuinfo"}, null, null, 0) == 0) {
          _isLinuxVirtualMachine++;
        }
      } catch (Exception e) { /* NONE */ }
    }
    return (_isLinuxVirtualMachine > 0);
  }

  /**
   * True when a CPU name line contains AMD and no kernel boot token starting with iommu= contains
   * soft; for example "iommu=soft" sets the flag because soft is found at index 6. Any exception
   * leaves both flags at 0, giving false.
   */
  public  boolean isLinuxAMDWoutIommuSoft() {
    int isAMD = 0;
    int isIommuSoft = 0;
    try {
      String cpuInfo = RuntimeX.execStdin(null, new String[] {"/bin/grep", "-i", "name:", "/proc/cpuinfo"}, 0);
      if (cpuInfo.indexOf("AMD") > 0) {
        isAMD = 1;
      }

      String xcmdLine = RuntimeX.execStdin(null, new String[] {"/bin/cat", "/proc/cmdline"}, 0);
      StringTokenizer strtok = new StringTokenizer(xcmdLine, " ");
      while (strtok.hasMoreTokens()) {
        String xtok = strtok.nextToken();
        if (xtok.startsWith("iommu=")) {
          if (xtok.indexOf("soft") > 0) {
            isIommuSoft = 1;
          }
        }
      }
    }
    catch (java.lang.Exception e) { /* NONE */ }
    return (isAMD != 0 && isIommuSoft == 0);
  }
}
