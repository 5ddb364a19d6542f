import java.awt.Toolkit;
import java.io.File;
import java.lang.reflect.Method;
import java.util.Properties;

/*==============================================================================
Class: xcaplnx

Inside main, launches XCAP as a standalone application.
==============================================================================*/

class xcaplnx
{
	/*==========================================================================
	void main()

	Inside Main, launches XCAP as a standalone application.
	==========================================================================*/

	public static void main(String args[])
	{
		XCAPFrame frame;

		// This uses the Linux loader in this class, and unlike the Windows launchers it enforces
		// no minimum compiled version.
		loadLibrarys(true, true);

		XXAP.setStyle("XXAP");
		XXAP.setupHomeDirectory(xcapwxx.myJarDirectory("xcap.jar"));
		XXAP.setupPropertyFile("xcap.ini");
		xcapwxx.parseParms(args);

		String codename [] = new String[1];
		String subtitle [] = new String[2];
		String id       [] = new String[1];
		String cfgname  [] = new String[1];
		String ucurl    [] = new String[2];
		String iname    [] = new String[1];
		boolean ok;

		// Setup names and parse licensing id.

       		setupID(id, ucurl);
		ok = xcapwxx.parseID
		(	codename, subtitle,
			id,       cfgname,
			ucurl,    iname
		);
		if (ok == false)
 			System.exit(0);

		// Setup program identification names.
 		XXAP.setNames
		(	"Northwind Imaging Co.",		// publisher
			"Northwind\u00ae",		
			"XCAP",			// formal program name
			"XCAP" + codename[0],
			"XCAP" + codename[0] + " " + id[0],
			"XCAP" + codename[0] + " " + id[0] + "."
			+ XXAP.getCompiledYMD() + "."
			+ XXAP.getCompiledHMS() 
				+ iname[0],		// full program name

			"Linux",			// OS name

 			"PIXCI\u00ae",

			ucurl[0],			// upgrade url
			ucurl[1],			// upgrade download 
							// info page url.

			"XCAP "			// String this program is known
			+ id[0]			// as when referenced by other
			+ "."			// programs (such as installer)
			+ XXAP.getCompiledYMD()
			+ "."
			+ XXAP.getCompiledHMS() 
			+ iname[0]
		);	

		Kxclib.setAlternateBoardName
		(	"PIXCI\u00ae", 			
			"PIXCI\u00ae Frame Grabber", 
			"Unit"
		);

		XXAP.setTitles			
		(	"Northwind\u00ae"
			+ "  XCAP " 
			+ id[0]
		);
		XXAP.setConfig(cfgname[0]);
		
		// About text for the main XCAP frame.
		String about[] = 
		 	       { XXAP.getCorpTM() + "   " + XXAP.getSoftNTV() + "  for Linux"
				+ ( (Jpximage.pixelptrsize() == 8)
				  ? " (64 Bit)" : " (32 Bit)"
				),
		  		       		"",
					subtitle[0], 	
					subtitle[1], 	
		  		       		"", 		
				"This program is protected by U.S. and international",
				"copyright laws as described in Help About.", 
					"",
				"Northwind Imaging Co.    555.010.0001    support@northwind.example"
			    };

		// Limit the screen work area.
		MuiAWT.setScreenWorkAreaLimits(
			XXAP.getPropInt("screen.workarea.bounds.left", 	0),
			XXAP.getPropInt("screen.workarea.bounds.top", 	0),
			XXAP.getPropInt("screen.workarea.bounds.width", 	99999),
			XXAP.getPropInt("screen.workarea.bounds.height", 	99999));

		try 
		{
			// Check if OS supported by peer library.
				String err = null;

				// Linux??
				if (    System.getProperties().getProperty("os.name") != null
				          && System.getProperties().getProperty("os.name").toUpperCase().indexOf("LINUX") >= 0)
				{
					// Accepted kernels are up to 5.100 from version 38 (6.100 when customized for
					// beta testing), up to 3.100 from version 37, up to 2.6 from version 22, and
					// up to 2.4 before that.
					if (XXAP.getCompiledVersion() >= 38)
					{
						// Linux 6.x is accepted only when
						// customized for beta testing.
						if (XXAP.okCustomized("BetaTesting:Linux6.x"))
							err = checkLinux(6, 100);
						else
							err = checkLinux(5, 100);
					}
					else if (XXAP.getCompiledVersion() >= 37)
						err = checkLinux(3, 100);
					else if (XXAP.getCompiledVersion() >= 22)
						err = checkLinux(2, 6);
					else
						err = checkLinux(2, 4);
				}

				// Other operating systems??
				else
					err = getOSName2();

				// On a system other than Linux, err is always non-null, because getOSName2 never
				// returns null.
				boolean fatal = (err != null 
				    && XXAP.okObscureRD() == false);

				int  nerr 
				  = Jpxipl3
				.pxip8_pixset0
				(	null, null, -1L,
					XXAP.getID(),
					IntX.CCC('K','E','N')
				);

				frame 
				   = new XCAPFrame
				(	XXAP.getMainTitle(), about, 
					nerr == 1, fatal ? "ErrorStartup" : "", XXAP.getCompiledVersion() >= 21
				);

				// Report error, if any.
				if (err != null)
				{
					XXAPFrame.mesgWrongOS
					(	XXAP.theMainFrame, 
						err, fatal
					);

					if (fatal)
						XXAPFrame.shutDown();
				}

				// Stop if can not continue.
				if (XXAP.isShutDown()) 
					return;
		
				// Show the main window.
				frame.showAndTell();
		}

		// Handle exit from XCAPFrame constructor when error.
       		catch(IllegalStateException ex) { }
		// This is also reached when the XCAPFrame constructor exits through IllegalStateException.
		return;
	}

	// internal subroutine to load the native peer libraries.
	static void loadLibrarys
	(
		boolean	accessused,
		boolean	muiused
	)
	{
		// Preload the AWT toolkit.
		Toolkit.getDefaultToolkit();

		// Find name of linux architecture
		String os_arch = "i386";

		// os.arch is matched case-insensitively, and null or unmatched values keep i386. For
		// example, "amd64" or "x86_64" gives x86_64, and "arm" gives armv7l.
		String osarch = System.getProperty("os.arch");
		if (osarch != null)
		{
			osarch = osarch.toUpperCase();
			if (osarch.indexOf("AARCH64") >= 0)
				os_arch = "aarch64";
			else if (osarch.indexOf("ARM") >= 0)
				os_arch = "armv7l";
			else if (   osarch.indexOf("_64") >= 0
				 || osarch.indexOf("AMD64") >= 0	)
				os_arch = "x86_64";
		}


		// Load Common & WinPeer DLLs.
		loadLibrary("WinPeer",		"lnxpeer_" + os_arch);

		
		// Load MuiPeer DLLs.
		loadLibrary("MuiPeer",		"muipeer_" + os_arch);

		// Load CamPeer DLLs.
		loadLibrary("CamPeer",	"campeer_" + os_arch);

		// Load Jpxipl, Jpximage DLLs.
			loadLibrary("Jpximage",		"jpximage_" + os_arch);

			// The single jpxiplhlkl library is preferred. Only if linking it fails is jpxiplnl
			// tried, and a failure there propagates.
			try
			{
				// Load single khoros dll.
				loadLibrary("Jpxipl",	"jpxiplhlkl_" + os_arch);
			}
			catch(UnsatisfiedLinkError ex)
			{
				// Failed, load multiple khoros dlls???
				loadLibrary("Jpxipl",	"jpxiplnl_" + os_arch);
			}
		
		// Load UtilPeer.
		loadLibrary("UtilPeer",	"utilpeer_" + os_arch);
	
		// Load KxclibPeer???
		if (accessused)
			loadLibrary("KxclibPeer",	"kxclib_" + os_arch);
	}

	// Subroutine to load Xcap support libraries.
	static void loadLibrary
	(	String	peername, // peer name
		String	libname	  // library name without .so
	)
	{
		// Find XCAP package directory.
		Runtime	runt = Runtime.getRuntime();
		// When jdir is empty because xcap.jar is not on the class path, the library is found by
		// name through java.library.path.
		String jdir  = myJarDirectory("xcap.jar");

		// Load the library and handle problems.
		String libnameso = "lib" + libname + ".so";
		// ex keeps the first link error. It is cleared only when the muipeer retry succeeds, and
		// is otherwise rethrown.
		UnsatisfiedLinkError ex = null;
		try
		{
			if (jdir != "")
				runt.load((new File(jdir, libnameso)).
					getAbsolutePath());
			else
				System.loadLibrary(libname);
		}
		catch(UnsatisfiedLinkError exu)
		{
			// Failed to link.
			ex = exu;

			// For the mui peer, load libjawt.so from a JVM
			// directory first and then retry.
			if (libname.indexOf("muipeer") >= 0)
			{
				// The library path and boot library path are joined with ':' and searched in
				// order. The first libjawt.so that dlopen accepts with a nonzero result ends the
				// search, and then the load is retried.
				try
				{
				// Build list of JVM directories.
   				String jvmdirlist 
				   =   StringX.neverNull
						(System.getProperty
						("java.library.path"))
				    + ":" 
				    +   StringX.neverNull
						(System.getProperty
						  ("sun.boot.library.path"));

   				while (jvmdirlist.length() > 0)
				{
					// Pick up next JVM directory.
					String jvmdir = jvmdirlist;
   					int ndx = jvmdirlist.indexOf(":");
					if (ndx >= 0)
					{
						jvmdir 	= jvmdirlist.substring
								(0, ndx);
   						jvmdirlist = jvmdirlist.substring
								(ndx + 1);
					}
					else
						jvmdirlist = "";

					// Skip JVM directory without 
					// usable libjawt.so.
					if (new File
					(   jvmdir + "/libjawt.so"
					).exists() == false)
						;
					else if
					(   WinPeer.dlopen
					     (	jvmdir + "/libjawt.so")
					    == 0)
						;
					else
						break;
				}

				// Try reloading the library.
				if (jdir != "")
					runt.load((new File(jdir,
						libnameso)).getAbsolutePath());
				else
					System.loadLibrary(libname);
				// The retry succeeded. If the retry fails, this line is skipped and ex still holds
				// the original error.
				ex = null;
				}
				catch(UnsatisfiedLinkError exx) { }
			}
		}
		if (ex != null)
			throw ex;

		// Have loading machinery checks for problems.
		XXAPInit.loadedLibrary(peername);

		// Ask peer library of version.
	  	try 
		{
			// The static peerVersionId(int) is called by reflection with 0 for every library, and
			// with 2 as well when peer logging is on. Any failure here is printed, not thrown.
			Class cls = Class.forName(peername);

			Method mthd = cls.getDeclaredMethod
			(	"peerVersionId", 
				new Class[]{Integer.TYPE}
			);

			mthd.invoke(cls, new Object[]{new Integer(0)});

			// Ask peer library to enable logging?
			if (xcapwxx.peerlogging)
			{
				mthd.invoke(cls, new Object[]{new Integer(2)});
			}
		}
		catch(Exception e) { System.out.println(e); } 
		return;
	}

	// Subroutine to return directory of this executable JAR.
	static String myJarDirectory(String jarname)
	{
		// The first class path entry containing jarname wins, and its parent is returned. For
		// example, "/opt/x/xcap.jar:/lib/a.jar" gives "/opt/x", and no match or no class path
		// gives "".
		String dirlist = System.getProperty("java.class.path");
		String dir     = dirlist;
		while (dirlist != null && dirlist.length() > 0)
		{
			// Extract first directory from string.
			int breakpos = dirlist.indexOf(File.pathSeparatorChar);
			if (breakpos > 0)
			{
				dir 	 = dirlist.substring(0, breakpos);
				dirlist  = dirlist.substring(breakpos + 1, 
						     	dirlist.length());
			}
			else
			{
				dir 	 = dirlist;
				dirlist  = "";
			}

			// Skip non-jar startup??
			if (dir.indexOf(jarname) < 0)
				continue;

			// Return the directory path.
			return (new MoiFile(dir)).getParent();
		}
		return "";
	}

	// subroutine to check if correct Linux operating system.
	static String checkLinux
	(	int	maxmajor,
		int	maxminor	
	)
	{
		// Get OS operating version.
       		String        osversion = "";
		// The result is null when the version is in range, else the OS name and raw version. The
		// major number must be between 2 and maxmajor, and the minor number must not exceed
		// maxminor only when the major equals maxmajor. With (5,100), 4.19 passes, while 5.101,
		// 6.1 and 1.9 fail.
		int        versionarray[] = null;
		Properties props 	 = System.getProperties();
		if (props.getProperty("os.version") != null)
       		{
		 	// Dashes become dots before parsing, so "5.15.0-91-generic" becomes
		 	// "5.15.0.91.generic". A parse failure leaves versionarray null, which counts as out
		 	// of range.
		 	osversion 
			 = props.getProperty("os.version").replace('-', '.');

			try
			{	
				versionarray 
				= IntX.parseInts(osversion, true);
       			}
                    	catch(NumberFormatException es) 
			{
			} catch (IllegalArgumentException eseg) {
		}
		}

		// Check if OS version out of range.
		if 
		(	versionarray == null 
			|| versionarray.length < 2
			|| versionarray[0] < 2 
			|| versionarray[0] > maxmajor 
			|| (versionarray[0] == maxmajor 
			    && versionarray[1] > maxminor)
		)
			return getOSName() + " " + osversion;

		// OS in range.
		else
			return null;
	}

	// setup id.
	static void setupID
	(	String id[],
		String ucurl[]	// auto update url
	)
	{
		// Both URLs are reset to empty and set only for compiled versions 22, 30, 37 and 38, and
		// the second URL only for 38. A pointer size of 4 selects the 32-bit build.
		xcapwxx.setupID(id, ucurl);
		ucurl[0] = "";
		ucurl[1] = "";

		if (XXAP.getCompiledVersion() == 22)
		{
			if (Jpximage.pixelptrsize() == 4)
				ucurl[0] 
				  = "ftp://ftp.northwind.example/software/xcap_v22/xcaplnx_i386.bin";
			else
				ucurl[0] 
				  = "ftp://ftp.northwind.example/downloads/xcaplnx_x86_64.bin";
		}

		// XCAP - Linux 32-Bit System (x32)
		// XCAP - Linux 64-Bit System (x64)
		if (XXAP.getCompiledVersion() == 30)
		{
			if (Jpximage.pixelptrsize() == 4)
				ucurl[0]
				   = "ftp://ftp.northwind.example/software/xcap_v30/xcaplnx_i386.bin";
			else
				ucurl[0] 
				   = "ftp://ftp.northwind.example/software/xcap_v30/xcaplnx_x86_64.bin";
		}

		// Linux version.
		if (XXAP.getCompiledVersion() == 37)
		{
			if (Jpximage.pixelptrsize() == 4)
				ucurl[0]
				   = "ftp://ftp.northwind.example/software/xcap_v37/xcaplnx_i386.bin";
			else
				ucurl[0] 
				   = "ftp://ftp.northwind.example/software/xcap_v37/xcaplnx_x86_64.bin";
		}
		if (XXAP.getCompiledVersion() == 38)
		{
			// The ARM architectures are distinguished by os.arch before the pointer-size test, and
			// a null os.arch falls through to that test.
			String cpu = System.getProperty("os.arch");
			if (cpu == null)
				cpu = "";
			cpu = cpu.toUpperCase();

			if (cpu.indexOf("AARCH64") >= 0)
			{
				ucurl[0] 
				   = "ftp://ftp.northwind.example/software/xcap_v38/xcaplnx_aarch64.bin";
				ucurl[1] 
				   = "ftp://ftp.northwind.example/downloads/xcaplnx_aarch64.bin";
			}
			else if (cpu.indexOf("ARM") >= 0)
			{
				ucurl[0] 
				   = "ftp://ftp.northwind.example/software/xcap_v38/xcaplnx_armv7l.bin";
				ucurl[1] 
				   = "ftp://ftp.northwind.example/downloads/xcaplnx_armv7l.bin";
			}
			else if (Jpximage.pixelptrsize() == 4)
			{
				ucurl[0] 
				   = "ftp://ftp.northwind.example/software/xcap_v38/xcaplnx_i386.bin";
				ucurl[1] 
				   = "ftp://ftp.northwind.example/downloads/xcaplnx_i386.bin";
			}
			else
			{
				ucurl[0] 
				   = "ftp://ftp.northwind.example/software/xcap_v38/xcaplnx_x86_64.bin";
				ucurl[1] 
				   = "ftp://ftp.northwind.example/downloads/xcaplnx_x86_64.bin";
			}
		}
		return;
	}

	// subroutine to query operating system name.
	static String getOSName()
	{
		String osname = System.getProperties().getProperty("os.name");
		if (osname == null)
			osname = "";
		return osname;
	}

	// subroutine to query operating system name.
	static String getOSName2()
	{
		// Unlike getOSName, this returns readable text when os.name is missing, because its result
		// becomes the error message.
		String osname = 
		System.getProperties().getProperty("os.name");
		if (osname == null)
			osname = "(can't identify operating system)";
		return osname;
	}
}
