/*
 * Shared driver-installation helpers for concrete driver-service subclasses. The constructor uses
 * OS flags inherited from XXAPDriverServices to set minimum-memory values and Linux config paths.
 * Utilities delete, copy and search files, and wrappers run external tools. On Linux a module is
 * either loaded with insmod and given a /dev node, or handled by the pixci.sh, pixcitty.sh and
 * pixciv4l.sh scripts in the drivers directory. On Windows a device-console executable and on
 * Linux lspci are run per PCI ID, returning output lines or a bitmask of exit codes. Most failures
 * are logged to the caller's MuiErrorContext through ErrLog; subclasses supply the three abstract
 * install and detection checks.
 */
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Vector;

//=============================================================================
// Driver services - open - driver installation
//=============================================================================
abstract class XXLIBOpenDriverServices extends XXAPDriverServices
{
/**
 * Linux boot-loader configuration files, each paired with a backup path formed by appending "~" to
 * the name.
 */
static final String pathLiloConf		= "/etc/lilo.conf";
static final String pathLiloConfBak		= "/etc/lilo.conf~";
static final String pathGrub2Cfg		= "/boot/grub/grub.cfg";
static final String pathGrub2CfgBak		= "/boot/grub/grub.cfg~";
static final String pathGrubConf		= "/boot/grub/grub.conf";
static final String pathGrubConfBak		= "/boot/grub/grub.conf~";
static final String pathMenuLst			= "/boot/grub/menu.lst";
static final String pathMenuLstBak		= "/boot/grub/menu.lst~";
/**
 * Windows boot files; here the backup path swaps the extension for ".bak" instead of appending a
 * suffix.
 */
static final String pathConfigSys		= "c:\\config.sys";
static final String pathConfigSysBak		= "c:\\config.bak";
static final String pathBootIni			= "c:\\boot.ini";
static final String pathBootIniBak		= "c:\\boot.bak";

static final String fileHimemSys = "HIMEM.SYS";
static final String fileEmm386Exe = "EMM386.SYS";
/**
 * The Win98 and Win95 memory-driver names are the same string.
 */
static final String fileWin98MemDriver = "EPIXXC.SYS";
static final String fileWin95MemDriver = "EPIXXC.SYS";

	//----------------------------------------------------------
	String		pathPixciIniLinux =			"";
	/**
	 * Filled in only by the constructor's Linux branch; on other systems these paths stay empty.
	 */
	String		pathPixciV4LIniLinux =		"";
	String		pathPixciTTYIniLinux =		"";
	/**
	 * Defaults of 128*1024 = 131072; the constructor may replace them depending on the detected
	 * OS.
	 */
	long		winMinMemoryOS	=			128L*1024L;
	long		lnxMinMemoryOS	=			128L*1024L;

	/**
	 * Picks OS-dependent minimum-memory values and Linux file locations once, from flags the base
	 * class has already set.
	 */
	public XXLIBOpenDriverServices()
		{
		//--- Windows ---
		if (isWindows)
			{
			// The tests are independent ifs, not an else chain, so if several flags are true the
			// last matching test wins. For example, a system flagged both Win7 and Win7x64 ends
			// with 512*1024 = 524288.
			if (isWin95)											// Windows 95
				winMinMemoryOS = 16L*1024L;
			if (isWin98)											// Windows 98
				winMinMemoryOS = 16L*1024L;
			if (isWinME)											// Windows ME
				winMinMemoryOS = 32L*1024L;
			if (isWinNT)											// Windows NT
				winMinMemoryOS = 32L*1024L;
			if (isWin2K)											// Windows 2000
				winMinMemoryOS = 64L*1024L;
			if (isWinXP)											// Windows XP
				winMinMemoryOS = 128L*1024L;
			if (isWinS03)											// Windows Server 2003
				winMinMemoryOS = 256L*1024L;
			if (isWinXPx64)											// Windows XP 64-bit
				winMinMemoryOS = 256L*1024L;
			if (isWinVS)											// Windows Vista
				winMinMemoryOS = 512L*1024L;
			if (isWinVSx64)											// Windows Vista 64-bit
				winMinMemoryOS = 512L*1024L;
			if (isWin7)												// Windows 7
				winMinMemoryOS = 512L*1024L;
			if (isWin7x64)											// Windows 7 64-bit
				winMinMemoryOS = 512L*1024L;
			if (isWin81011)											// Windows 8.1/10/11
				winMinMemoryOS = 512L*1024L;
			if (isWin81011x64)										// Windows 8.1/10/11 64-bit
				winMinMemoryOS = 512L*1024L;
			}
			
		//--- Linux ---
		if (isLinux)											
			{
			// Only the target architecture strings "x86_64" and "aarch64" count as 64-bit and get
			// 64*1024 = 65536; every other architecture gets 32*1024 = 32768.
			if (linux_targetarch.equals("x86_64") || linux_targetarch.equals("aarch64"))	// 64-bit
				lnxMinMemoryOS = 64L*1024L;
			else
				lnxMinMemoryOS = 32L*1024L;
			pathPixciIniLinux = XXAP.getHomePath("../pixci.ini");
			// These are the values the fields keep: fixed files under /etc/default for the three
			// driver variants.
			pathPixciIniLinux = "/etc/default/pixci";
			pathPixciV4LIniLinux = "/etc/default/pixciv4l";
			pathPixciTTYIniLinux = "/etc/default/pixcitty";
			}
		}

	//--------------------------------------------------------------
	// Driver management - common code
	//--------------------------------------------------------------
	boolean deleteXXX(MuiErrorContext ec, String name, boolean verbose, String text)
		{
		// Shared by deleteDriver and deleteDLL, which differ only in the label used in the log
		// message.
		MoiFile file = new MoiFile(name);
		// The result reports whether a regular file existed at that path, not whether removing it
		// worked. A missing path or a directory gives false without any attempt to delete.
		if (file.isFile())															// driver file
			{
			// The removal message is logged only when verbose is set and the delete call returned
			// true.
			if (file.delete())
				if (verbose)
					ErrLog.postLog(ec, text + " " + file.getAbsolutePath() + " removed.");	
			return true;																// return status
			}
		return false;																	// return status
		}

	//---------------------------------------------
	boolean deleteDriver(MuiErrorContext ec, String file, boolean verbose)
		{
		// The "Driver" label only changes the log text, for example "Driver /path/name removed.".
		return deleteXXX(ec, file, verbose, "Driver");
		}

	//---------------------------------------------
	boolean deleteDLL(MuiErrorContext ec, String file, boolean verbose)
		{
		// Same as deleteDriver, but the log text uses the "DLL" label.
		return deleteXXX(ec, file, verbose, "DLL");
		}

	//--------------------------------------------------------------------------
	// File copy
	//--------------------------------------------------------------------------
	boolean filecopy(MuiErrorContext ec, String src, String dst)
		{
		// Returns true on success. Each failure kind is logged against the file it concerns: the
		// source when it can't be opened, the destination when it can't be created.
		try	{
			MoiFile.filecopy(src, dst);
			return true;
			}
		//--- Exceptions ---
		catch (FileNotOpenableException e)
			{
			ErrLog.postFileOpen(ec, e, src);
			}
		catch (FileNotCreatableException e)
			{
			ErrLog.postFileCreate(ec, e, dst);
			}
		catch (FileNotFoundException e)
			{
			// FileNotFoundException is a subclass of IOException, so it must be caught before the
			// general IOException handler for its own message to be used.
			ErrLog.postFile(ec, e, e.getMessage());
			}
		catch (IOException e)
			{
			ErrLog.post(ec, e);
			}
		return false;
		}

	//-----------------------------------------------
	abstract boolean installNewerDriver(MuiErrorContext ec);

	//-----------------------------------------------
	abstract boolean isCurrentDriverNameInstalled();

	//-----------------------------------------------
	abstract boolean isCurrentDriverDateInstalled();

	//-------------------------------------------------------------------------
	// Search a file for a string, ignoring case
	//-------------------------------------------------------------------------
	static boolean searchFile(String name, String srchStr)
		{
		// Wraps the single string in a one-element array so both overloads share the array
		// version's matching logic.
		String srchStrings[] = new String[] {srchStr};
		return searchFile(name, srchStrings);
		}
	
	//-------------------------------------------------------------------------
	// Search a file for any of the strings, ignoring case
	//-------------------------------------------------------------------------
	static boolean searchFile(String name, String srchStr[])
		{
		// Convert to upper case
		for (int i=0; i<srchStr.length; ++i)
			srchStr[i] = srchStr[i].toUpperCase();
		
		FileInputStream fis = null;
		try	{
			File fStrm = new File(name);
			fis = new FileInputStream(fStrm);
			// The buffer is sized from the file's length at open time, cast to int, and the whole
			// file is read in one call.
			byte buffer[] = new byte[(int) fStrm.length()];
			fis.read(buffer, 0, buffer.length);
			// Upper-casing both the file bytes and the search strings makes the match
			// case-insensitive. The bytes are then turned into a String with the platform default
			// charset.
			MuiPeer.byteArrayUpperCase(buffer, buffer.length);
			String bufStr = new String(buffer, 0, buffer.length);
			
			// Returns at the first search string found anywhere in the file; an empty search
			// string matches any readable file.
			for (int i=0; i<srchStr.length; ++i)
				if (0 <= bufStr.indexOf(srchStr[i]))
					return true;
			return false;
			}
		//--- Exceptions ---
		catch (FileNotFoundException e) { }
		catch (IOException            e) { }
		//---------------------
		finally 
			{
			// Closes the stream on every path, including the early returns inside the try, and
			// ignores errors from close.
			try	{
				if (fis != null) fis.close();
				}
			catch (IOException e) { }
			}
		return false;
		}

	//--------------------------------------------------------------
	// Driver management - Unix / Linux 	loadDriverLinux
	//--------------------------------------------------------------
	public boolean loadDriverLinux(MuiErrorContext ec, boolean verbose, String path, String module, String parms, String devName)
	   throws java.lang.NumberFormatException, java.io.IOException, java.lang.InterruptedException
		{
		//--- Load the driver module ------------
		if (sysprop_osversion.startsWith("2.4"))
			{
			// For kernels reporting version 2.4, insmod is given the module name with -o and
			// --force, and the parameters are passed as one argument.
			String[] command = {"insmod", "-o", module, "--force", path, parms};
			if (RuntimeX.exec(ec, command, true) != 0)
				{
				ErrLog.postLog(ec, command[0] + ": Failed");
				return false;
				}
			}
		else
			{
			// On other kernels, spaces in the parameter string become underscores so it travels as
			// a single insmod argument. For example, "a=1 b=2" becomes "a=1_b=2". With no
			// parameters, insmod gets only the path.
			if (parms.length() > 0)
				{
				String[] command = {"insmod", path, parms.replace(' ', '_')};
				if (RuntimeX.exec(ec, command, true) != 0)
					{
					ErrLog.postLog(ec, command[0] + ": Failed");
					return false;
					}
				}
			else
				{
				String[] command = {"insmod", path};
				if (RuntimeX.exec(ec, command, true) != 0)
					{
					ErrLog.postLog(ec, command[0] + ": Failed");
					return false;
					}
				}
			}
			
		//--- Extract major device number -------
		String command[] = {"cat", "/proc/devices"};
		// Runs cat on /proc/devices directly and waits for it to exit before reading its output,
		// to find the major number the kernel gave devName.
		Process p = Runtime.getRuntime().exec(command);
		p.waitFor();  
		DataInputStream prMsg = new DataInputStream(p.getInputStream());
		String 				msg;
		int 				devN = -1;

		// Stops at the first line that contains devName after position 0. For a line "245 name",
		// the text before the name is "245 ", which trims to 245. A non-numeric prefix makes
		// parseInt throw NumberFormatException to the caller.
		do
			if (((msg=prMsg.readLine()) != null) && (msg.indexOf(devName) > 0))
				{
				String s = msg.substring(0, msg.indexOf(devName)).replace('\t', ' ').trim();
				s = s.replace('\t', ' ').trim();
				devN = Integer.parseInt(s);
				break;
				}
		while (msg != null);

		//--- Create device in filesystem -------
		if (devN >= 0)
			{
			// The rm and rmdir results are ignored. They clear whatever file or directory already
			// sits at /dev/<module>, so that mknod can create the node there.
			String[] commandRm = {"rm", "-f", "/dev/" + module};
			RuntimeX.exec(ec, commandRm, true);
			String[] commandRmdir = {"rmdir", "/dev/" + module};
			RuntimeX.exec(ec, commandRmdir, true);
			// Creates a character device with the found major number and minor 0, then makes it
			// readable and writable by all users with mode 666.
			String[] commandMknod = {"mknod", "/dev/" + module, "c", Integer.toString(devN), "0"};
			if (RuntimeX.exec(ec, commandMknod, true) != 0)
				{
				ErrLog.postLog(ec, commandMknod[0] + ": Failed");
				return false;
				}
			String[] commandChmod = {"chmod", "666", "/dev/" + module};
			if (RuntimeX.exec(ec, commandChmod, true) != 0)
				{
				ErrLog.postLog(ec, commandChmod[0] + ": Failed");
				return false;
				}
			if (verbose)
				ErrLog.postLog(ec, "Module "+module+" installed.");
			return true;
			}

		//--- Return ----------------------------
		return false;
		}


	//--------------------------------------------------------------
	// Driver management - Linux - pixci.sh install/uninstall
	//--------------------------------------------------------------
	public boolean installDriverLinux2(MuiErrorContext ec, boolean verbose) throws IOException, InterruptedException
		{
		// The drivers directory is resolved relative to the home path. The script gets that
		// directory plus an architecture/version subdirectory, e.g. D and
		// D/x86_64/<linux_version>.
		String path = XXAP.getHomePath("../drivers");
		// With sudo, the working directory is passed to execSudo. Otherwise the shell line itself
		// does cd first, because ./pixci.sh is a relative path.
		if (useExecSudo)
			{
			String[] command = {"/bin/sh", "-c", "./pixci.sh install "+path+" "+path+"/"+linux_targetarch+"/"+linux_version};
			if (RuntimeX.execSudo(ec, command, new MoiFile(path), true) != 0)
				{
				ErrLog.postLog(ec, command[0] + ": Failed");
				return false;
				}
			}
		else
			{
			String[] command = {"/bin/sh", "-c", "cd "+path+"; ./pixci.sh install "+path+" "+path+"/"+linux_targetarch+"/"+linux_version};
			if (RuntimeX.exec(ec, command, true) != 0)
				{
				ErrLog.postLog(ec, command[0] + ": Failed");
				return false;
				}
			}
		return true;
		}

	/**
	 * Same as installDriverLinux2, except the caller supplies the last path part instead of
	 * linux_version.
	 */
	public boolean installDriverLinux3(MuiErrorContext ec, boolean verbose, String path2) throws IOException, InterruptedException
		{
		String path = XXAP.getHomePath("../drivers");
		if (useExecSudo)
			{
			String[] command = {"/bin/sh", "-c", "./pixci.sh install "+path+" "+path+"/"+linux_targetarch+"/"+path2};
			if (RuntimeX.execSudo(ec, command, new MoiFile(path), true) != 0)
				{
				ErrLog.postLog(ec, command[0] + ": Failed");
				return false;
				}
			}
		else
			{
			String[] command = {"/bin/sh", "-c", "cd "+path+"; ./pixci.sh install "+path+" "+path+"/"+linux_targetarch+"/"+path2};
			if (RuntimeX.exec(ec, command, true) != 0)
				{
				ErrLog.postLog(ec, command[0] + ": Failed");
				return false;
				}
			}
		return true;
		}

	/**
	 * Runs the same script with only "uninstall"; the directory is still needed so that ./pixci.sh
	 * resolves.
	 */
	public boolean uninstallDriverLinux2(MuiErrorContext ec, boolean verbose) throws IOException, InterruptedException
		{
		String path = XXAP.getHomePath("../drivers");
		if (useExecSudo)
			{
			String[] command = {"/bin/sh", "-c", "./pixci.sh uninstall"};
			if (RuntimeX.execSudo(ec, command, new MoiFile(path), true) != 0)
				{
				ErrLog.postLog(ec, command[0] + ": Failed");
				return false;
				}
			}
		else
			{
			String[] command = {"/bin/sh", "-c", "cd "+path+"; ./pixci.sh uninstall"};
			if (RuntimeX.exec(ec, command, true) != 0)
				{
				ErrLog.postLog(ec, command[0] + ": Failed");
				return false;
				}
			}
		return true;
		}

	//--------------------------------------------------------------
	// Driver management - Linux - pixcitty.sh install/uninstall
	//--------------------------------------------------------------
	public boolean installDriver2Linux2(MuiErrorContext ec, boolean verbose) throws IOException, InterruptedException
		{
		String path = XXAP.getHomePath("../drivers");
		if (useExecSudo)
			{
			String[] command = {"/bin/sh", "-c", "./pixcitty.sh install "+path+" "+path+"/"+linux_targetarch+"/"+linux_version};
			if (RuntimeX.execSudo(ec, command, new MoiFile(path), true) != 0)
				{
				ErrLog.postLog(ec, command[0] + ": Failed");
				return false;
				}
			}
		else
			{
			String[] command = {"/bin/sh", "-c", "cd "+path+"; ./pixcitty.sh install "+path+" "+path+"/"+linux_targetarch+"/"+linux_version};
			if (RuntimeX.exec(ec, command, true) != 0)
				{
				ErrLog.postLog(ec, command[0] + ": Failed");
				return false;
				}
			}
		return true;
		}

	public boolean installDriver2Linux3(MuiErrorContext ec, boolean verbose, String path2) throws IOException, InterruptedException
		{
		String path = XXAP.getHomePath("../drivers");
		if (useExecSudo)
			{
			String[] command = {"/bin/sh", "-c", "./pixcitty.sh install "+path+" "+path+"/"+linux_targetarch+"/"+path2};
			if (RuntimeX.execSudo(ec, command, new MoiFile(path), true) != 0)
				{
				ErrLog.postLog(ec, command[0] + ": Failed");
				return false;
				}
			}
		else
			{
			String[] command = {"/bin/sh", "-c", "cd "+path+"; ./pixcitty.sh install "+path+" "+path+"/"+linux_targetarch+"/"+path2};
			if (RuntimeX.exec(ec, command, true) != 0)
				{
				ErrLog.postLog(ec, command[0] + ": Failed");
				return false;
				}
			}
		return true;
		}

	/**
	 * Uninstall counterpart for pixcitty.sh; it gets no path arguments besides the working
	 * directory.
	 */
	public boolean uninstallDriver2Linux2(MuiErrorContext ec, boolean verbose) throws IOException, InterruptedException
		{
		String path = XXAP.getHomePath("../drivers");
		if (useExecSudo)
			{
			String[] command = {"/bin/sh", "-c", "./pixcitty.sh uninstall"};
			if (RuntimeX.execSudo(ec, command, new MoiFile(path), true) != 0)
				{
				ErrLog.postLog(ec, command[0] + ": Failed");
				return false;
				}
			}
		else
			{
			String[] command = {"/bin/sh", "-c", "cd "+path+"; ./pixcitty.sh uninstall"};
			if (RuntimeX.exec(ec, command, true) != 0)
				{
				ErrLog.postLog(ec, command[0] + ": Failed");
				return false;
				}
			}
		return true;
		}

	//--------------------------------------------------------------
	// Driver management - Linux - pixciv4l.sh install/uninstall
	//--------------------------------------------------------------
	public boolean uninstallDriver3Linux2(MuiErrorContext ec, boolean verbose) throws IOException, InterruptedException
		{
		String path = XXAP.getHomePath("../drivers");
		if (useExecSudo)
			{
			String[] command = {"/bin/sh", "-c", "./pixciv4l.sh uninstall"};
			if (RuntimeX.execSudo(ec, command, new MoiFile(path), true) != 0)
				{
				ErrLog.postLog(ec, command[0] + ": Failed");
				return false;
				}
			}
		else
			{
			String[] command = {"/bin/sh", "-c", "cd "+path+"; ./pixciv4l.sh uninstall"};
			if (RuntimeX.exec(ec, command, true) != 0)
				{
				ErrLog.postLog(ec, command[0] + ": Failed");
				return false;
				}
			}
		return true;
		}

	/**
	 * Install for pixciv4l.sh using linux_version; installDriver3Linux3 is the variant that takes
	 * path2.
	 */
	public boolean installDriver3Linux2(MuiErrorContext ec, boolean verbose) throws IOException, InterruptedException
		{
		String path = XXAP.getHomePath("../drivers");
		if (useExecSudo)
			{
			String[] command = {"/bin/sh", "-c", "./pixciv4l.sh install "+path+" "+path+"/"+linux_targetarch+"/"+linux_version};
			if (RuntimeX.execSudo(ec, command, new MoiFile(path), true) != 0)
				{
				ErrLog.postLog(ec, command[0] + ": Failed");
				return false;
				}
			}
		else
			{
			String[] command = {"/bin/sh", "-c", "cd "+path+"; ./pixciv4l.sh install "+path+" "+path+"/"+linux_targetarch+"/"+linux_version};
			if (RuntimeX.exec(ec, command, true) != 0)
				{
				ErrLog.postLog(ec, command[0] + ": Failed");
				return false;
				}
			}
		return true;
		}

	public boolean installDriver3Linux3(MuiErrorContext ec, boolean verbose, String path2) throws IOException, InterruptedException
		{
		String path = XXAP.getHomePath("../drivers");
		if (useExecSudo)
			{
			String[] command = {"/bin/sh", "-c", "./pixciv4l.sh install "+path+" "+path+"/"+linux_targetarch+"/"+path2};
			if (RuntimeX.execSudo(ec, command, new MoiFile(path), true) != 0)
				{
				ErrLog.postLog(ec, command[0] + ": Failed");
				return false;
				}
			}
		else
			{
			String[] command = {"/bin/sh", "-c", "cd "+path+"; ./pixciv4l.sh install "+path+" "+path+"/"+linux_targetarch+"/"+path2};
			if (RuntimeX.exec(ec, command, true) != 0)
				{
				ErrLog.postLog(ec, command[0] + ": Failed");
				return false;
				}
			}
		return true;
		}
	
	//--------------------------------------------------------------------------
	// Windows Device Console - Common code
	//--------------------------------------------------------------------------
	public Vector devconFindPCI(MuiErrorContext ec,
							 String devconPath, String deviceList[], String deviceVendor)
		{
		Vector	vec		= new Vector();
		boolean	pixxc	= false;
		try	{
			for (int i=0; i<deviceList.length; ++i)
				{
				// Each list entry holds a 4-character vendor, one separator character, and the
				// device ID. For example, "1234:5678" becomes PCI\VEN_1234&DEV_5678.
				String deviceName = "PCI\\VEN_"+deviceList[i].substring(0, 4)+"&DEV_"+deviceList[i].substring(5);
				// Entries whose vendor equals deviceVendor, ignoring case, are collapsed: only the
				// first one is queried, as a wildcard over every device of vendor 165A, and later
				// ones are skipped.
				if (deviceList[i].substring(0, 4).toUpperCase().equals(deviceVendor.toUpperCase()))
					{
					if (pixxc)
						continue;
					else
						pixxc = true;
					deviceName = "PCI\\VEN_165A&DEV_*";
					}
				String[] command = {devconPath, "find", deviceName};
				// Carriage returns are stripped first, so splitting on '\n' alone handles both
				// Windows and Unix line endings.
				String   msgFind = StringX.removeChar(RuntimeX.execStdin(ec, command, false, true), '\r');
				while (msgFind.length() > 0)
					{
					int cr = msgFind.indexOf('\n');
					String msg;
					if (cr >= 0)
						{ msg = msgFind.substring(0, cr); msgFind = msgFind.substring(cr+1); }
					else
						{ msg = msgFind; msgFind = ""; }
					if (msg.startsWith("PCI\\VEN"))
						vec.addElement(msg);
					}
				}
			}
		catch (IOException        e) { ErrLog.post(ec, e); }
		catch (InterruptedException e) { ErrLog.post(ec, e); }
		return vec;
		}

	/**
	 * Like devconFindPCI, but the devcon switch is chosen by the caller. It keeps every output
	 * line except summary lines that mention "matching devices" or "matching device(s)", in any
	 * case.
	 */
	public Vector devconInfoPCI(MuiErrorContext ec,
							 String devconPath, String devconSwitch, String deviceList[], String deviceVendor)
		{
		Vector	vec		= new Vector();
		boolean	pixxc	= false;
		try	{
			for (int i=0; i<deviceList.length; ++i)
				{
				String deviceName = "PCI\\VEN_"+deviceList[i].substring(0, 4)+"&DEV_"+deviceList[i].substring(5);
				if (deviceList[i].substring(0, 4).toUpperCase().equals(deviceVendor.toUpperCase()))
					{
					if (pixxc)
						continue;
					else
						pixxc = true;
					deviceName = "PCI\\VEN_165A&DEV_*";
					}
				String[] command = {devconPath, devconSwitch, deviceName};
				String   msgFind = StringX.removeChar(RuntimeX.execStdin(ec, command, false, true), '\r');
				Vector	 msgVec = StringX.parseLines(msgFind, '\n');
				for (int j=0; j<msgVec.size(); ++j)
					{
					String msg = (String)msgVec.elementAt(j);
					if ((msg.toLowerCase().indexOf("matching devices") < 0) &&
				        (msg.toLowerCase().indexOf("matching device(s)") < 0))
						vec.addElement(msg);
					}
				}
			}
		catch (IOException        e) { ErrLog.post(ec, e); }
		catch (InterruptedException e) { ErrLog.post(ec, e); }
		return vec;
		}

	/**
	 * Returns -1 if either INF path is missing and -2 for an empty device list. Otherwise it
	 * returns a bitmask with bit n set for each exit code n seen. Exit codes 0 and 1 give 3; 0
	 * means no update was run.
	 */
	public int devconInstallPCI(MuiErrorContext ec,
						  	     String devconPath, Vector infVec, String infPath, String infSysPath,
						   	     boolean installXXxxxx, boolean installOthers, String deviceVendor)
		{
		int	instStatus = 0;
		int	instCnt    = 0;
		if (! new MoiFile(infPath).exists())
			{ ErrLog.postFileOpen(ec, new FileNotFoundException(), infPath); return -1; }
		if (! new MoiFile(infSysPath).exists())
			{ ErrLog.postFileOpen(ec, new FileNotFoundException(), infSysPath); return -1; }
		if (infVec.size() == 0) return -2;
		try	{
			for (int i=0; i<infVec.size(); ++i)
				{
				String devName = (String)infVec.elementAt(i);
				// If both flags are set, or neither is, every device is updated. With only
				// installXXxxxx set, devices lacking deviceVendor in their ID are skipped; with
				// only installOthers set, devices containing it are skipped.
				if (!(installXXxxxx && installOthers))										// else install all devices
					{
					boolean pixxc = (devName.toUpperCase().indexOf(deviceVendor.toUpperCase()) >= 0);
					if ((installXXxxxx && (!pixxc)) ||												// install Pixxxxxx
					    (installOthers && pixxc))													// install others
						continue;
					}
				++instCnt;
				// The instance part after the revision is cut off. For example,
				// "PCI\VEN_1234&DEV_5678&REV_01\4&abc" becomes "PCI\VEN_1234&DEV_5678&REV_01", so
				// the update targets the hardware ID.
				int p = devName.indexOf("REV_");
				if (p >= 0)
					{
					p = devName.indexOf('\\', p);
					if (p > 0)
						devName = devName.substring(0, p);
					}
				// Only the INF file name is passed, and the command runs with the INF's directory
				// as its working directory, so the name resolves there.
				String[] command = {devconPath, "update", new MoiFile(infPath).getName(), devName};
				int status;
				if (useExecRunas)
					status = RuntimeX.execRunas(ec, command, new MoiFile(new File(infPath).getParent()), 7);
				else
					status = RuntimeX.exec(ec, command, null, new MoiFile(new File(infPath).getParent()), true);
				instStatus |= 1<<status;
				}
			}
		catch (IOException        e) { ErrLog.post(ec, e); }
		catch (InterruptedException e) { ErrLog.post(ec, e); }
		return instStatus;
		}

	/**
	 * Removes devices by the same ID list and the same vendor-collapsing rule as devconFindPCI. It
	 * returns the same exit-code bitmask as devconInstallPCI, or 0 if no command ran.
	 */
	public int devconRemovePCI(MuiErrorContext ec,
						  		String devconPath, String deviceList[], String deviceVendor)
		{
		int		rmStatus = 0;
		boolean	pixxc	 = false;
		try	{
			for (int i=0; i<deviceList.length; ++i)
				{
				String deviceName = "PCI\\VEN_"+deviceList[i].substring(0, 4)+"&DEV_"+deviceList[i].substring(5);
				if (deviceList[i].substring(0, 4).toUpperCase().equals(deviceVendor.toUpperCase()))
					{
					if (pixxc)
						continue;
					else
						pixxc = true;
					deviceName = "PCI\\VEN_165A&DEV_*";
					}
				String[] command = {devconPath, "remove", deviceName};
				int status;
				if (useExecRunas)
					status = RuntimeX.execRunas(ec, command, null, 7);
				else
					status = RuntimeX.exec(ec, command, true);
				rmStatus |= 1<<status;
				}
			}
		catch (IOException        e) { ErrLog.post(ec, e); }
		catch (InterruptedException e) { ErrLog.post(ec, e); }
		return rmStatus;
		}

	//--------------------------------------------------------------------------
	// Linux Device Console - Common code
	//--------------------------------------------------------------------------
	public Vector lspciInfoPCI(MuiErrorContext ec,
							 String lspciParam, String deviceList[], String deviceVendor)
		{
		Vector	vec		= new Vector();
		boolean	pixxc	= false;
		try	{
			for (int i=0; i<deviceList.length; ++i)
				{
				// lspci's -d option expects vendor:device, so the separator character in the entry
				// is replaced by ':'. For example, "1234-5678" becomes "1234:5678".
				String deviceName = deviceList[i].substring(0, 4)+":"+deviceList[i].substring(5);
				if (deviceList[i].substring(0, 4).toUpperCase().equals(deviceVendor.toUpperCase()))
					{
					if (pixxc)
						continue;
					else
						pixxc = true;
					// With an empty device part, "165A:" lets lspci match every device of that
					// vendor. This is used once, for the first entry from deviceVendor.
					deviceName = "165A:";
					}
				String[] command = {"lspci", "-d", deviceName, lspciParam};
				vec.addAll(StringX.parseLines(RuntimeX.execStdin(ec, command, 8), '\n'));
				}
			}
		catch (IOException        e) { ErrLog.post(ec, e); }
		catch (InterruptedException e) { ErrLog.post(ec, e); }
		return vec;
		}
	
	}
