import java.awt.Component;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.util.Vector;

/**
 * Driver-assist dialog whose WinMemory feature loads, fits and saves PIXCI and OS memory settings
 * for several Windows families.
 */
class XXLIBOpenDriverAssistDialog extends XXAPDriverAssistDialog {
    XXLIBOpenDriverServices driver;	// Driver services.

    /**
     * Error in configuration of subsystem that inhibits starting service.
     */
    @SuppressWarnings("serial")
    class ODAException extends Exception { 
	/**
	 * ODAException constructor, taking the error text.
	 * 
	 * @param text
	 * 		Explanation of error.
	 */
	public ODAException(
		String text)
	{
	    super(text);
	}

	/**
	 * ODAException constructor, transforming localized Frase exception
	 * text to a String.
	 * 
	 * @param ft
	 * 		Explanation of error.
	 */
	public ODAException(
		Frase ft)
	{
	    super(ft.string());
	}
    };

    /**
     * Feature for Memory Settings.
     */
    class Memory extends XXAPDriverAssistDialog.Feature {
	/**
	 * Memory Feature.
	 * <p>
	 * This constructor initializes the feature's
	 * definition.
	 */
	public Memory(
		MuiWindow w,
		XXLIBOpenDriverAssistDialog dialog)
	{
	    super();
	}
    }

    /**
     * Feature for Windows Memory Settings.
     */
    class WinMemory extends Memory
	    implements MuiInputee {
	protected MuiNumInput ni_mem95pixci;
	protected MuiNumInput ni_mem95hole;
	protected MuiNumInput ni_mem95os;
	protected MuiNumInput ni_memMEpixci;
	protected MuiNumInput ni_memMEseg;
	protected MuiNumInput ni_memMEos;
	protected MuiNumInput ni_memNTpixci;
	protected MuiNumInput ni_memNTsys;
	protected MuiNumInput ni_memXPpixci;
	protected MuiNumInput ni_memXPhole;
	protected MuiNumInput ni_memXPseg;
	protected MuiNumInput ni_memXPos;
	protected MuiNumInput ni_memXPsys;
	protected MuiDoxInput dox_mem95mode;
	protected MuiDoxInput dox_memMEmode;
	protected MuiDoxInput dox_memXPmode;
	protected MuiOnInput on_memXPseg;

	@Override
	public void					// Perform selected operation.
	run(
		int			icrdriver,	// Driver type code.
		int			ifuncaction,	// Function, action codes.
		int			ireturnrc,	// Failing return code.
		MuiErrorContext		mec,		// Error context.
		Component		feedback,	// Component for screen prompt feedback.
		XXAPDriverServices	xxdriver)	// Driver dependent services.
	{
	    // Only driver code 8193 (install) does anything; other codes are ignored.
	    if (icrdriver == 8193)	// if install feature
	    {
		runInstall(icrdriver, mec, feedback, (XCLIBOpenDriverServices)xxdriver);
	    }
	}


	/**
	 * Memory Setting Feature for Windows.
	 * <p>
	 * This constructor initializes the feature's
	 * definition.
	 */
	WinMemory(
		MuiWindow w)
	{
	    // The enclosing dialog is passed so Memory gets the same instance that the driver field
	    // belongs to.
	    super(w, XXLIBOpenDriverAssistDialog.this);
	}



	/**
	 * Check PIXCI memory against its limits.
	 * 
	 * @param diffing
	 * 		Null if whole screen processing, otherwise one component.
	 * @return
	 * 		null if OK.
	 * @return
	 * 		string array to replace diffing Spin control if problem.
	 */
	protected String[] 			// Null if OK, string array to replace diffing Spin control if problem.
	forceMemoryWinXPS03(
		Object			diffing)	// Null if whole screen processing, otherwise one component.
	{
	    long ia = ((RefLong)this.ni_memXPsys.getTheVar()).get();
	    long isegpp = ((RefLong)this.ni_memXPpixci.getTheVar()).get();
	    // PIXCI is rejected above 512 * 1024 or above half the system-memory field, which is read
	    // into ia here. The returned strings give those two limits.
	    if ((isegpp > 512 * 1024) || (isegpp > (ia / 2))) 
		return (new String [] {"512", "1/2"});
	    return (null);
	}


	/**
	 * Adjust Values for XP.
	 * 
	 * @param diffing
	 * 		Null if whole screen processing, otherwise one component.
	 */
	protected void
	adjustMemoryWinXPS03(
		Object			diffing)	// Null if whole screen processing, otherwise one component.
	{
	    long isegpp;		// PIXCI memory.
	    long ia;			// OS memory.
	    long isys;			// System memory.
	    long ihole;			// Memory hole below 4 Gb.
	    long vaxx;			// Memory available to OS and PIXCI.

	    /*
	     * Determine XP parameters.
	     * (Note that kernel parms are unit Kb, but segment size is unit bytes.)
	     */
	    isegpp = ((RefLong)this.ni_memXPpixci.getTheVar()).get();
	    ia = ((RefLong)this.ni_memXPos.getTheVar()).get();
	    isys = ((RefLong)this.ni_memXPsys.getTheVar()).get();
	    ihole = ((RefLong)this.ni_memXPhole.getTheVar()).get();
	    // Code 108 is the OS-limited mode; 109 is unlimited. Only in limited mode are fields
	    // converted and refitted.
	    if (this.dox_memXPmode.getTheVar().get() == 108)	// if OS memory limited
	    {
		isegpp = LongX.multdn(isegpp, 1024);
		ia = LongX.multdn(ia, 1024);
		isys = LongX.multdn(isys, 1024);
		ihole = LongX.multdn(ihole, 1024);
		/*
		 * Leave out the memory hole below 4 Gb.
		 */
		vaxx = isys;
		// All sizes here are in Kb, so 4 * 1024 * 1024 is 4 Gb. With at least 4 Gb installed, the
		// hole is subtracted whole. For example, 6291456 system and 524288 hole give 5767168.
		// Between 4 Gb minus the hole and 4 Gb, memory is cut to 4 Gb minus the hole: 3932160
		// system with a 524288 hole gives 3670016. Below that, all system memory counts.
		if (isys >= 4 * 1024 * 1024L)
		    vaxx = isys - ihole;
		else if (isys >= 4 * 1024 * 1024L - ihole)
		    vaxx = 4 * 1024 * 1024L - ihole;
		/*
		 * Adjust values.
		 */
		if ((diffing != null) && !diffing.equals(this.ni_memXPpixci) && !diffing.equals(this.dox_memXPmode) && !diffing.equals(this.ni_memXPsys) && !diffing.equals(this.ni_memXPhole))
		{
		    if ((diffing == null) || diffing.equals(this.ni_memXPos) || diffing.equals(this.dox_memXPmode))
		    {						// operator adjusted OS value
			isegpp = Math.max(0, vaxx - ia);	// set PIXCI value
			ia = Math.max(0, vaxx - isegpp);	// set OS value
		    }
		}
		else
		{						// whole screen, or operator adjusted PIXCI value, mode, system or hole
		    ia = Math.max(0, vaxx - isegpp);	// set OS value
		    isegpp = Math.max(0, vaxx - ia);	// set PIXCI value
		}
		/*
		 * Fit into available memory, leaving room
		 * for system.
		 */
		isegpp = Math.min(isegpp, 		
				Math.max(0, 		// memory available for PIXCI with minimum System size
				    vaxx
					- Math.min(vaxx, 
						Math.max(ia, 
						    XXLIBOpenDriverAssistDialog.this.driver.winMinMemoryOS))));
		ia = Math.max(0, vaxx - isegpp);	// OS value
		/*
		 * Put new values.
		 */
		this.ni_memXPpixci.setVar(new RefLongVar(isegpp));
		this.ni_memXPos.setVar(new RefLongVar(ia));
		this.ni_memXPsys.setVar(new RefLongVar(isys));
		this.ni_memXPhole.setVar(new RefLongVar(ihole));
	    } // if OS memory limited

	    /*
	     * Fit segment size values so they are legal.
	     * (Note that kernel parms are unit Kb, but segment size is unit bytes.)
	     */
	    if (this.on_memXPseg.getTheVar().get() == 1)
	    {						// if placing default segment values
		this.ni_memXPseg.setVar(new RefLongVar(defaultMemSegWinXPS03(isegpp)));
	    }
	}


	/**
	 * Get Configuration for Windows XP.
	 * 
	 * @param parmsnew
	 * 		Configuration parameters.
	 * @param getsys
	 * 		true if get parameters from system.
	 */
	protected void
	getMemoryWinXPS03(
		XXLIBOpenDriverParms	parmsnew,	// Configuration parameters to receive values from 
							//  .driver and .sys, if .*set false.
		boolean			getsys)		// true if get parameters from system.
	{
	    XXLIBOpenDriverParms parmsdef;	// Default configuration parameters.

	    /*
	     * Get current and default configuration parameters.
	     */
	    parmsdef = (XXLIBOpenDriverParms)parmsnew.clone();
	    parmsdef.defaultDriverParms();
	    parmsnew.resetDriverParms();
	    parmsnew.readDriverParms();

	    /*
	     * Setup startup parameters.
	     */
	    if (!parmsnew.imset)
		parmsnew.im = parmsdef.im;
	    this.ni_memXPpixci.setVar(new RefLongVar(parmsnew.im));
	    // OS is shown at no less than winMinMemoryOS, even when ia is 0.
	    this.ni_memXPos.setVar(new RefLongVar(Math.max(parmsnew.ia, XXLIBOpenDriverAssistDialog.this.driver.winMinMemoryOS)));
	    // A saved ia of 0 means OS memory was not limited (109); any other value means limited
	    // (108).
	    this.dox_memXPmode.setVar(new RefIntVar((parmsnew.ia == 0) ? 109 : 108));
	    this.ni_memXPseg.setVar(new RefLongVar((parmsnew.mbset) ? parmsnew.mb : defaultMemSegWinXPS03(parmsnew.im)));
	    // The auto-segment switch is off only for a custom segment size, meaning neither the
	    // default nor 0. An adjust pass then leaves such a value alone.
	    if (((RefLong)this.ni_memXPseg.getTheVar()).get() != 
		(defaultMemSegWinXPS03(parmsnew.im))
		&& 	((RefLong)this.ni_memXPseg.getTheVar()).get() != 0)	// neither default nor 0 boundary
	    {
		this.on_memXPseg.setVar(new RefIntVar(0));
	    }
	    else
	    {
		this.on_memXPseg.setVar(new RefIntVar(1));
	    }

	    /*
	     * Get system memory size, if requested.
	     */
	    if (getsys && true) 
	    {
		/*
		 * Get system configuration.
		 */
		WinPeerMemoryStatus winmemstat = new WinPeerMemoryStatus();
		WinPeer.GlobalMemoryStatus(winmemstat);
		WinPeer.GlobalMemoryStatusEx(winmemstat);
		long vaxx;		// total physical memory, rounded up.
		long vstart;		// memory hole below 4 Gb.

		long vdtotal; 		// total physical memory.
		// TotalPhys is divided by 1024 to give Kb. Above 14 Gb, memory is rounded up to 2 Gb
		// steps; above 3 Gb, to 1 Gb steps. The hole is the rounding gap in whole Mb, at least 256
		// Mb. For example, 8000000 rounds up to 8388608, and the gap 388608 becomes a 389120 hole.
		vdtotal = winmemstat.TotalPhys / 1024;
		vstart = 0;
		if (vdtotal > 14 * 1024 * 1024)
		{
		    vaxx = LongX.multup(vdtotal, 2*1024*1024);
		    vstart = LongX.multup(vaxx - vdtotal, 1024);
		    vstart = Math.max(vstart, 256 * 1024);
		}
		else if (vdtotal > 3 * 1024 * 1024)
		{
		    vaxx = LongX.multup(vdtotal, 1024*1024);
		    vstart = LongX.multup(vaxx - vdtotal, 1024);
		    vstart = Math.max(vstart, 256 * 1024);
		}
		else
		{
		    vaxx = LongX.multup(vdtotal, 16*1024);
		}
		// A larger saved sm or bh wins over the measured value.
		this.ni_memXPsys.setVar(new RefLongVar(Math.max(parmsnew.sm, vaxx)));
		this.ni_memXPhole.setVar(new RefLongVar(Math.max(parmsnew.bh, vstart)));
	    }
	    // A null argument makes this a whole-screen adjustment, so the OS value is fitted to the
	    // freshly loaded PIXCI value.
	    this.adjustMemoryWinXPS03(null);
	}

	/**
	 * Set the parameters.
	 * 
	 * @param mec
	 * 		Error context.
	 * @param parmsnew
	 * 		Configuration parameters.
	 * @param numattempts
	 * 		Number of attempts to set driver.
	 */
	protected boolean
	setMemoryWinXPS03(
		MuiErrorContext		mec,		// Error context.
		XXLIBOpenDriverParms	parmsnew,	// Configuration parameters to receive values from 
							//  .driver and .sys, if .*set false.
		int			numattempts)	// Number of attempts to set driver.
	{
	    XXLIBOpenDriverParms parmsdef;	// Default configuration parameters.

	    /*
	     * Give up after the fallback attempt.
	     */
	    if (numattempts > 1)
	    {
		return (false);
	    }
	    /*
	     * Put driver values.
	     */
	    parmsdef = (XXLIBOpenDriverParms)parmsnew.clone();
	    parmsdef.defaultDriverParms();
	    parmsnew.resetDriverParms();
	    parmsnew.readDriverParms();
	    parmsnew.sm = (int)((RefLong)this.ni_memXPsys.getTheVar()).get();
	    parmsnew.im = (int)((RefLong)this.ni_memXPpixci.getTheVar()).get();
	    parmsnew.ia = (int)((RefLong)this.ni_memXPos.getTheVar()).get();
	    parmsnew.bh = (int)((RefLong)this.ni_memXPhole.getTheVar()).get();
	    parmsnew.mb = (int)((RefLong)this.ni_memXPseg.getTheVar()).get();
	    // The low two bits of mu are cleared and exactly one is set: 2 when im is at least 65536,
	    // otherwise 1.
	    parmsnew.mu &= ~3;
	    if (parmsnew.im >= 65536)
		parmsnew.mu |= 2;
	    else
		parmsnew.mu |= 1;
	    parmsnew.muset = true;
	    if (this.dox_memXPmode.getTheVar().get() == 109)	// if OS memory not limited
	    {
		parmsnew.imset = true;
		parmsnew.iaset = false;
		parmsnew.mbset = false;
		// The segment size is saved only when it differs from the PIXCI size.
		if (parmsnew.mb != parmsnew.im)
		    parmsnew.mbset = true;
		/*
		 * Set driver configuration, then boot configuration.
		 */
		if (!parmsnew.writeDriverParms(mec))
		{					// if cannot write driver section
		    return (false);			// failure
		}
	    	// In unlimited mode a failed boot edit returns false without posting the error.
	    	try {
		    if (XXLIBOpenDriverAssistDialog.this.driver.isWinVS || XXLIBOpenDriverAssistDialog.this.driver.isWin7 
		     || XXLIBOpenDriverAssistDialog.this.driver.isWin81011)
		    {
			editWinVS7BootNew(mec, 0x63, 0, "PIXCI(R)", 0, 
			    (new XCLIBOpenDriverParms(true)).baseWin2KDriver);	// setup bootnew
		    }
		    else if (XXLIBOpenDriverAssistDialog.this.driver.isWinVSx64 || XXLIBOpenDriverAssistDialog.this.driver.isWin7x64 
		     || XXLIBOpenDriverAssistDialog.this.driver.isWin81011x64)
		    {
			editWinVS7BootNew(mec, 0x63, 0, "PIXCI(R)", 0, 
			    (new XCLIBOpenDriverParms(true)).baseWinXP64Driver);	// setup bootnew
		    }
		    else
		    {
			editWinNT2KBootIni(mec, null, 0, "PIXCI");	// setup boot.ini
		    }
		} 
		catch (IOException mue) 
		{
		    return (false);
		} 
		catch (XXAPDriverAssistDialog.ODAException dce) 
		{
		    return (false);
		} 
		catch (InterruptedException e) 
		{
		    return (false);
		}
		return (true);
	    }	// if OS memory not limited
	    else
	    {						// if OS memory limited
		// Sizes are rounded to whole Mb before being written and divided by 1024 for the boot
		// entry. ia 1500000 becomes 1500160, which is 1465 M. im 2000000 becomes 1999872, which is
		// 1953 M.
		parmsnew.ia = IntX.multup(parmsnew.ia, 1024);
		parmsnew.im = IntX.multdn(parmsnew.im, 1024);
		parmsnew.imset = true;
		parmsnew.smset = true;
		parmsnew.iaset = true;
		parmsnew.mbset = true;
		parmsnew.bhset = true;
		/*
		 * Set driver configuration, then boot configuration.
		 */
		if (!parmsnew.writeDriverParms(mec))
		{					// if cannot write driver section
		    return (false);			// failure
		}
	    	try {
		    if (XXLIBOpenDriverAssistDialog.this.driver.isWinVS || XXLIBOpenDriverAssistDialog.this.driver.isWin7 
		     || XXLIBOpenDriverAssistDialog.this.driver.isWin81011)
		    {
			editWinVS7BootNew(mec, 0x73, parmsnew.ia/1024, "PIXCI(R)", parmsnew.im/1024, 
			    (new XCLIBOpenDriverParms(true)).baseWin2KDriver);	// setup bootnew
		    }
		    else if (XXLIBOpenDriverAssistDialog.this.driver.isWinVSx64 ||XXLIBOpenDriverAssistDialog.this.driver.isWin7x64 
		     || XXLIBOpenDriverAssistDialog.this.driver.isWin81011x64)
		    {
			editWinVS7BootNew(mec, 0x73, parmsnew.ia/1024, "PIXCI(R)", parmsnew.im/1024, 
			    (new XCLIBOpenDriverParms(true)).baseWinXP64Driver);	// setup bootnew
		    }
		    else
		    {
			// For the values above, the entry label is "[NT=1465M PIXCI=1953M]".
			editWinNT2KBootIni(mec, "[NT=" + Integer.toString(parmsnew.ia/1024) + "M PIXCI=" + Integer.toString(parmsnew.im/1024) + "M]", 
			    parmsnew.ia/1024, "PIXCI");	// setup boot.ini
		    }
		    return (true);		// success
		}
		catch (IOException mue) { ErrLog.post(mec, mue); }
		catch (XXAPDriverAssistDialog.ODAException dce) { ErrLog.post(mec, dce); }
		catch (InterruptedException e) { ErrLog.post(mec, e); }
		// This is reached only after a boot edit failed in limited mode; those errors are posted.
		// The dialog is switched to mode 109 and one unlimited retry is made. This call still
		// returns false whatever the retry does.
		try { 
		    /*
		     * Fall back to mode without OS memory limit.
		     */
		    this.dox_memXPmode.setVar(new RefIntVar(109));
		    this.setMemoryWinXPS03(mec, parmsnew, numattempts + 1);
		}
		catch (Exception ex) {}
		return (false);
	    } // if OS memory limited
	}


	/**
	 * Default Segment Size for XP.
	 * 
	 * @param memsizepixci
	 * 		PIXCI bytes of memory
	 * @return
	 * 		Segment size.
	 */
	protected long
	defaultMemSegWinXPS03(
		long			memsizepixci)	// PIXCI bytes of memory
	{
	    // With 4-byte pixel pointers, more than 64 * 1024 of PIXCI memory gets a 16 * 1024
	    // segment. Otherwise the result is always 64 * 1024.
	    if (Jpximage.pixelptrsize() == 4)
	    {
		return (memsizepixci <= 64 * 1024) 
		    ? (64 * 1024) 
		    : (16 * 1024);
	    }
	    else
	    {
		return (memsizepixci <= 64 * 1024) 
		    ? (64 * 1024) 
		    : (64 * 1024);
	    }
	}


	/**
	 * Allow all of the selections.
	 * 
	 * @param diffing
	 * 		Null if whole screen processing, otherwise one component.
	 * @return
	 * 		null if OK.
	 * @return
	 * 		string array to replace diffing Spin control if problem.
	 */
	protected String[] 			// Null if OK, string array to replace diffing Spin control if problem.
	forceMemoryWinXPx64(
		Object			diffing)	// Null if whole screen processing, otherwise one component.
	{
	    return (null);
	}


	/**
	 * Set Windows 95/98 configuration.
	 * 
	 * @param parmsnew
	 * 		Configuration parameters.
	 * @param drivercfgfile
	 * 		Driver file name, as found in CONFIG.SYS lines.
	 * @param ntdriver
	 * 		Full path name of driver file.
	 */
	protected boolean
	setMemoryWin9598(
		MuiErrorContext		mec,		// Error context.
		XXLIBOpenDriverParms	parmsnew,	// Configuration parameters.
		String			drivercfgfile,	// Driver file name, as found in CONFIG.SYS lines.
		String			ntdriver)	// Full path name of driver file.
	{
	    XXLIBOpenDriverParms parmsext;	// Parameters for CONFIG.SYS.
	    XXLIBOpenDriverParms parmssav;	// Driver configuration parameters.
	    String ntdriver8x3;			// Driver path in short form.
	    String devicelinenoset;		// Line to enter in CONFIG.SYS.

	    /*
	     * Get current configuration parameters.
	     */
	    parmssav = (XXLIBOpenDriverParms)parmsnew.clone();
	    parmsext = (XXLIBOpenDriverParms)parmsnew.clone();
	    parmssav.resetDriverParms();
	    parmsext.resetDriverParms();
	    parmssav.readDriverParms();

	    /*
	     * Setup startup parameters.
	     */
	    parmsext.im = (int)((RefLong)this.ni_mem95pixci.getTheVar()).get();
	    parmsext.os = (int)((RefLong)this.ni_mem95os.getTheVar()).get();
	    parmsext.mh = (int)((RefLong)this.ni_mem95hole.getTheVar()).get();
	    // The hole is raised to at least 1 * 1024.
	    parmsext.mh = Math.max(parmsext.mh, 1 * 1024); 
	    // Mode 105 with at most 4 * 1024 of PIXCI memory needs no CONFIG.SYS reservoir. The size
	    // goes into the driver parameters and any driver device line is removed.
	    if ((this.dox_mem95mode.getTheVar().get() == 105)	// if PIXCI memory selected
	     && (parmsext.im <= 4 * 1024))		// and small enough to need no reservoir
	    {
		/*
		 * Update startup parameters.
		 */
		parmssav.im = parmsext.im;
		parmssav.imset = true;			// allow saving
		parmssav.writeDriverParms(mec);		// write configuration parameters
		try { this.setConfigSysWin9598(null, drivercfgfile); } catch (IOException e) {}
		return (true);
	    }
	    /*
	     * Put driver values.
	     */
	    parmsext.imset = true;				// allow saving
	    parmsext.osset = true;				// allow saving
	    parmsext.mhset = true;				// allow saving
	    // Mode 119 takes memory as OS size, at least winMinMemoryOS, and zeroes the PIXCI size.
	    // Otherwise the OS size is zeroed.
	    if (this.dox_mem95mode.getTheVar().get() == 119)	// if OS memory selected
	    {
		parmsext.os = Math.max(parmsext.os, (int)XXLIBOpenDriverAssistDialog.this.driver.winMinMemoryOS);
		parmsext.im = 0;
	    }
	    else
	    {
		parmsext.os = 0;
	    }
	    /*
	     * Update startup parameters.
	     */
	    parmssav.im = 0;
	    parmssav.imset = true;
	    parmssav.writeDriverParms(mec);
	    /*
	     * Add driver line to CONFIG.SYS.
	     */
	    ntdriver8x3 = WinPeer.GetShortPathName(ntdriver);
	    // An empty short path falls back to the full path.
	    if (ntdriver8x3.length() == 0) ntdriver8x3 = ntdriver;
	    devicelinenoset = "DEVICE=" + ntdriver8x3 + parmsext.makeMemResevoirParms();
	    // CONFIG.SYS write errors are dropped, and true is returned anyway.
	    try   { this.setConfigSysWin9598(devicelinenoset, drivercfgfile); } catch (IOException e) {}
	    return (true);			// success
	}


	/**
	 * Set Windows 95 configuration.
	 * 
	 * @param devicelineset
	 * 		Line to enter in CONFIG.SYS, null if to clear.
	 * @param ntdriver
	 * 		Driver file name, as found in CONFIG.SYS lines.
	 * @throws IOException
	 * 		unrecoverable I/O error.
	 */
	protected void
	setConfigSysWin9598(
		String			devicelineset,	// Line to enter in DEVICE= for DOS.
		String			ntdriver)	// Driver file name, as found in CONFIG.SYS lines.
		throws IOException
	{
	    FileInputStream fg = null;		// CONFIG.SYS file.
	    FileOutputStream fr = null;		// CONFIG.SYS file.
	    MoiFile cfgsys;			// CONFIG.SYS file.
	    Vector<String> fi = new Vector<String>();// lines of configuration file.
	    InputStreamReader siread;		// input stream reader.
	    LineNumberReader sread;		// reader with line handling.
	    String fline; 			// line(s) of configuration file.
	    byte[] fibuf;			// line(s) in byte format.
	    String drivername; 			// "DEVICE=..." line(s) in original config file.
	    int drivernameidx; 			// "DEVICE=..." line(s) in original config file.
	    String hexnsysfnd; 		// "DEVICE=...HIMEM.SYS" line(s) in original config file.
	    int hexnsysfndidx; 		// "DEVICE=...HIMEM.SYS" line(s) in original config file.
	    String emm386fnd; 		// "DEVICE=...EMM386.SYS" line(s) in original config file.
	    int emm386fndidx; 		// "DEVICE=...EMM386.SYS" line(s) in original config file.
	    String windir;			// Window's directory.
	    int i;				// Scratch loop counter.

	    /*
	     * Read file into vector.
	     */
	    cfgsys = new MoiFile("c:\\config.sys");	 // CONFIG.SYS
	    windir = WinPeer.GetWindowsDirectory();
	    // A missing or unreadable CONFIG.SYS leaves the list empty. A new file is then written
	    // with a HIMEM.SYS line and the device line.
	    try 
	    {
		fg = new FileInputStream(cfgsys);	// open file
		siread = new InputStreamReader(fg);	// attach line number reader
		sread = new LineNumberReader(siread);
		for (;;)
		{
		    fline = sread.readLine();// get next line
		    if (fline == null)		// if end of file
			break;
		    fi.addElement(fline);
		}
	    }
	    catch (FileNotFoundException u)
	    {
	    }
	    catch (IOException f)
	    {
	    }
	    finally
	    {
		if (fg != null)  
		    fg.close();
		fg = null;
	    }
	    /*
	     * Find driver device line, "HIMEM.SYS" line and "EMM386.SYS" line.
	     */
	    drivername = null;
	    drivernameidx = -1;
	    hexnsysfnd = null;
	    hexnsysfndidx = -1;
	    emm386fnd = null;
	    emm386fndidx = -1;
	    for (i = 0; i < fi.size(); i++)
	    {
		fline = (String)fi.elementAt(i);
		// Only the copy used for matching is uppercased, so ntdriver must be given in uppercase to
		// match. Lines written back keep their own case. Only the first match of each kind is
		// recorded.
		fline = fline.toUpperCase();		// uppercase for easier search
		if (drivername == null
		 && (fline.indexOf("\\" + ntdriver)) >= 0 // if "DEVICE=...driver" line found 
		 && (   fline.trim().startsWith("DEVICE=") 
		     || fline.trim().startsWith("DEVICEHIGH=")))
		{
		    drivername = fline;		// get line
		    drivernameidx = i;		// get line index
		}
		if (hexnsysfnd == null
		 && (fline.indexOf("\\" + "HIMEM.SYS")) >= 0 // if "DEVICE=...HIMEM.SYS" line found 
		 && (   fline.trim().startsWith("DEVICE=") 
		     || fline.trim().startsWith("DEVICEHIGH=")))
		{
		    hexnsysfnd = fline;		// get line
		    hexnsysfndidx = i;		// get line index
		}
		if (emm386fnd == null
		 && (fline.indexOf("\\" + "EMM386.SYS")) >= 0 // if "DEVICE=...EMM386.SYS" line found 
		 && (   fline.trim().startsWith("DEVICE=") 
		     || fline.trim().startsWith("DEVICEHIGH=")))
		{
		    emm386fnd = fline;		// get line
		    emm386fndidx = i;		// get line index
		}
	    }
	    /*
	     * Remove driver device line.
	     */
	    if ((devicelineset == null) 
	     && (drivername != null))
	    {
		// This runs only when clearing, so no inserts follow and the indexes found above stay
		// valid.
		fi.removeElementAt(drivernameidx);	// delete device line to driver
		drivernameidx = -1;
	    }
	    /*
	     * Add device line to driver and "HIMEM.SYS" line.
	     */
	    if (devicelineset != null) 
	    {
		/*
		 * Comment out "EMM386.SYS" line.
		 */
		if (emm386fndidx >= 0)
		{					// if "EMM386.SYS" line was found
		    fline = (String)fi.elementAt(emm386fndidx);
		    // EMM386.SYS is disabled by prefixing REM to its original text.
		    fi.setElementAt("REM " + fline, emm386fndidx);
		}
		/*
		 * Insert device line to driver and "HIMEM.SYS" line.
		 */
		if (drivernameidx >= 0)			// if "DEVICE=...DRIVER" line was found
		{
		    fi.setElementAt(devicelineset, drivernameidx);// put device line to driver
		}
		else if (hexnsysfndidx >= 0)		// else if "DEVICE=...HIMEM.SYS" line was found
		{
		    fi.insertElementAt(devicelineset, hexnsysfndidx + 1); // put after "DEVICE=...HIMEM.SYS"
		}
		else					// none of "HIMEM.SYS" or "DRIVER"
		{
		    fi.insertElementAt(
			"DEVICE=" + windir + "\\" + "HIMEM.SYS", 0); // put "device=..." line at top
		    fi.insertElementAt(devicelineset, 1); // put after it
		}
	    }
	    /*
	     * Save SYSTEM files in configuration folder.
	     */
	    XXLIBOpenDriverAssistDialog.this.saveSysFile(cfgsys);
	    /*
	     * Rename previous configuration file.
	     */
	    cfgsys.renameTo(new File("c:\\config.bak"));
	    cfgsys.delete();
	    /*
	     * Overwrite configuration file.
	     */
	    try 
	    {
		// Lines are written in the platform default charset with CRLF endings. Write errors,
		// unlike read errors, are passed to the caller.
		fr = new FileOutputStream(cfgsys); // open file
		for (i = 0; i < fi.size(); i++)
		{
		    fline = (String)fi.elementAt(i);
		    fibuf = fline.getBytes();	// write next line
		    fr.write(fibuf, 0, fibuf.length);
		    fibuf = "\r\n".getBytes();	// write line termination
		    fr.write(fibuf, 0, fibuf.length);
		}
	    }
	    catch (IOException g)
	    {
		throw g;
	    }
	    finally
	    {
		if (fr != null)  
		    fr.close();
		fr = null;
	    }
	}


	/**
	 * Update displayed values for Windows 95/98 configuration.
	 * 
	 * @param parmsgot
	 * 		Configuration parameters.
	 * @param ntdriver
	 * 		Driver file name, as found in CONFIG.SYS lines.
	 */
	protected void
	getMemoryWin9598(
		XXLIBOpenDriverParms	parmsgot,	// Configuration parameters.
		String			ntdriver)	// Driver file name, as found in CONFIG.SYS lines.
	{
	    XXLIBOpenDriverParms parmsdef;	// Defaulted configuration parameters.
	    XXLIBOpenDriverParms parmssav;	// Configuration parameters read from driver settings.
	    XXLIBOpenDriverParms parmsext;	// Driver configuration parameters in CONFIG.SYS.
	    String drivername; 			// "DEVICE=" line(s) in config file.

	    /*
	     * Get default configuration parameters.
	     */
	    parmssav = (XXLIBOpenDriverParms)parmsgot.clone();
	    parmsext = (XXLIBOpenDriverParms)parmsgot.clone();
	    parmsdef = (XXLIBOpenDriverParms)parmsgot.clone();
	    parmssav.resetDriverParms();
	    parmsext.resetDriverParms();
	    parmsdef.defaultDriverParms();	// set default values
	    parmssav.readDriverParms();
	    /*
	     * Merge parameters from driver and system.
	     */
	    try
	    {
		drivername = getConfigSysWin95(ntdriver);
		parmsext.parseAllParms(drivername);
	    }	
	    catch (IOException f)
	    {
	    }
	    // Display priority: an OS size from CONFIG.SYS (mode 119), then a PIXCI size from
	    // CONFIG.SYS, then the saved driver size, then the default.
	    if (parmsext.os != 0)			// if os memory
	    {						// if os mem
		this.ni_mem95pixci.setVar(new RefLongVar(parmsext.im));
		this.ni_mem95os.setVar(new RefLongVar(parmsext.os));
		this.ni_mem95hole.setVar(new RefLongVar(parmsext.mh));
		this.dox_mem95mode.setVar(new RefIntVar(119));
	    }	
	    else if (parmsext.im != 0)			// if driver memory
	    {						// if pixci mem
		this.ni_mem95pixci.setVar(new RefLongVar(parmsext.im));
		this.ni_mem95os.setVar(new RefLongVar(parmsext.os));
		this.ni_mem95hole.setVar(new RefLongVar(parmsext.mh));
		this.dox_mem95mode.setVar(new RefIntVar(105));
	    }	
	    else if (parmssav.im != 0)			// if parms mem
	    {						// if parms mem
		this.ni_mem95pixci.setVar(new RefLongVar(parmssav.im));
		this.ni_mem95os.setVar(new RefLongVar(parmsext.os));
		this.ni_mem95hole.setVar(new RefLongVar(parmsext.mh));
		this.dox_mem95mode.setVar(new RefIntVar(105));
	    }	
	    else					// if default mem
	    {						// if default mem
		this.ni_mem95pixci.setVar(new RefLongVar(parmsdef.im));
		this.ni_mem95os.setVar(new RefLongVar(parmsext.os));
		this.ni_mem95hole.setVar(new RefLongVar(parmsext.mh));
		this.dox_mem95mode.setVar(new RefIntVar(105));
	    }	
	}

	/**
	 * Update displayed values for Windows Me configuration.
	 * 
	 * @param mec
	 * 		Error context.
	 * @param parmsgot
	 * 		Configuration parameters.
	 */
	protected void
	getMemoryWinME(
		MuiErrorContext		mec,		// Error context.
		XXLIBOpenDriverParms	parmsgot)	// Configuration parameters.
	{
	    XXLIBOpenDriverParms parmsdef;	// Default configuration parameters.

	    /*
	     * Get default configuration parameters.
	     */
	    parmsdef = (XXLIBOpenDriverParms)parmsgot.clone();
	    parmsdef.defaultDriverParms();	// set default values
	    parmsgot.resetDriverParms();	// for defaulting to latest
	    parmsgot.readDriverParms();

	    /*
	     * Setup startup parameters.
	     */
	    if (!parmsgot.imset)
		parmsgot.im = parmsdef.im;
	    this.ni_memMEpixci.setVar(new RefLongVar(parmsgot.im));
	    this.ni_memMEos.setVar(new RefLongVar(Math.max(parmsgot.ia, XXLIBOpenDriverAssistDialog.this.driver.winMinMemoryOS)));
	    // An unset segment size shows 8 * 1024.
	    this.ni_memMEseg.setVar(new RefLongVar((parmsgot.mbset) ? parmsgot.mb : (8 * 1024)));
	    this.dox_memMEmode.setVar(new RefIntVar((parmsgot.ia == 0) ? 109 : 108));
	}


	/**
	 * Set Windows Me configuration.
	 * 
	 * @param mec
	 * 		Error context.
	 * @param parmsnew
	 * 		Configuration parameters.
	 * @return			true.
	 */
	protected boolean
	setMemoryWinME(
		MuiErrorContext		mec,		// Error context.
		XXLIBOpenDriverParms	parmsnew)	// Configuration parameters. Updated.
	{
	    XXLIBOpenDriverParms parmsdef;	// Default configuration parameters.

	    /*
	     * Get default configuration parameters.
	     */
	    parmsdef = (XXLIBOpenDriverParms)parmsnew.clone();
	    parmsdef.defaultDriverParms();
	    parmsnew.resetDriverParms();
	    parmsnew.readDriverParms();
	    parmsnew.im = (int)((RefLong)this.ni_memMEpixci.getTheVar()).get();
	    parmsnew.ia = (int)((RefLong)this.ni_memMEos.getTheVar()).get();
	    parmsnew.mb = (int)((RefLong)this.ni_memMEseg.getTheVar()).get();
	    if (this.dox_memMEmode.getTheVar().get() == 109)	// if OS memory not limited
	    {
		parmsnew.imset = true;
		parmsnew.iaset = false;
		parmsnew.mbset = false;
		/*
		 * Set driver configuration.
		 */
		parmsnew.writeDriverParms(mec);
		// Unlimited mode passes null for MaxPhysPage instead of a page count.
		WinPeer.SetPrivateProfileString("386Enh", "MaxPhysPage", 
		    null, "SYSTEM.INI");
	    }	
	    else
	    {					// if OS memory limited
		/*
		 * Driver configuration parameters don't support 3xx Kb value.
		 * Increase ia to next 1024, decrease im to next 1024.
		 */
		parmsnew.ia = 1024 * ((parmsnew.ia + 1024 - 1) / 1024);
		parmsnew.im = 1024 * (parmsnew.im / 1024);
		parmsnew.imset = true;
		parmsnew.iaset = true;
		parmsnew.mbset = true;
		/*
		 * Set driver configuration.
		 */
		parmsnew.writeDriverParms(mec);
		// The page count is ia Kb in 4096-byte pages, written in hex. 130048 gives 32512, written
		// "7f00". ia * 1024 stays within an int only while ia is below 2097152.
		WinPeer.SetPrivateProfileString("386Enh", "MaxPhysPage", 
		    Integer.toString(parmsnew.ia * 1024 / 4096, 16), "SYSTEM.INI");
	    }	

	    return (true);			// success
	}

	/**
	 * Force memory as permitted.
	 * 
	 * @param diffing
	 * 		Null if whole screen processing, otherwise one component.
	 * @return	
	 * 		64 Kb if PIXCI memory is at least 64 Kb, else 0.
	 */
	protected long				// 64 Kb if PIXCI memory is at least 64 Kb, else 0.
	forceMemoryWinNT2K(
		Object			diffing)	// Null if whole screen processing, otherwise one component.
	{
	    long ia;				// NT startup variables.
	    long isegpp;			// PIXCI driver startup variables.

	    ia = ((RefLong)this.ni_memNTsys.getTheVar()).get();
	    isegpp = ((RefLong)this.ni_memNTpixci.getTheVar()).get();
	    // Only the PIXCI field decides the result; ia is read but not used.
	    if (isegpp >= 64 * 1024)		// if application >= 64 Kbytes memory
		return (64 * 1024);
	    return (0);
	}
    }


}
