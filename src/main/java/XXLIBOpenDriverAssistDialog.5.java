import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Label;
import java.io.IOException;

/**
 ** Driver Assistant Dialog class for the XCLIBOpenDriver class.
 **/

class XXLIBOpenDriverAssistDialog extends XXAPDriverAssistDialog
    {
    /** Driver services. */
    XXLIBOpenDriverServices driver;

    /** Imaging board library. */
    protected Kpxlib pxlib;

    /** Message: Can't finish driver installation. */
    protected Frase mesgCantFinishDriver;

    // ================================================
    class Feature
	{
	static final int LOADONLY	= 0x01;
	static final int INSTALLONLY	= 0x01;
	static final int UPDATEONLY	= 0x02;
	static final int NOTADMIN	= 0x04;
	static final int NOTROOT	= 0x08;

    	/** Adds entries relevant to this feature to the given MuiDoxInput. */
	public void addTo( MoiFrases flabel, MuiDoxInput dox, MuiFlip flip, 
						boolean doInstall )
	    {
	    }

	public void run( int doit, int enabled, int level, 
				MuiErrorContext mecx, 
				Component requestor, XCLIBOpenDriverServices driver )
	    {
	    }

	public int  btnsEnabled( int state )
	    {
	    return 0;
	    }

	public int  btnsVisible( int vis )
	    {
	    return btnsVisible( );
	    }

	public int  btnsVisible( )
	    {
	    return 0;
	    }

	public int  statsVisible( int vis )
	    {
	    return 0;
	    }

	protected void muiActionHelpBtn( int doit, Object var )
	    {
	    }

	}	// end:		class Feature



    // ================================================
    class AdvancedPanel
	extends XXAPDriverAssistDialog.Feature
	implements  MuiInputee
	{
	/** Indication that the device driver's parameters are available. */
	protected boolean devparmsOk = false;

	/** Tab Card Manager. */
	protected MuiCard card;
	protected boolean parmsInSync = true;
					 
	/** Marks each XCLIBOpenDriver parameter that differs from the
	    supplied device parameters as 'SET', and returns whether any
	    of them differ. */

	protected boolean parmsInSync( XCLIBOpenDriverParms devp, 
				       Kxcdevparms xlibp )
	    {
	    // Counts the differing parameters. Each difference also sets the matching '...set' flag on
	    // devp, so devp is modified. Flags already true are never cleared here.
	    int changed = 0;

	    if ( devp.i2cfreq != xlibp.i2cfreq )     { devp.i2cfreqset = true;
							  changed ++; }
	    if ( devp.serialbufsize != xlibp.serialbufsize ){devp.serialbufsizeset=true;
							  changed ++; }
	    if ( devp.serialoptions != xlibp.serialoptions ){devp.serialoptionsset=true;
							  changed ++; }
	    if ( devp.qp != xlibp.vectpassup )       { devp.qpset = true;
							  changed ++; }
	    if ( devp.cq != xlibp.captqueuesize )    { devp.cqset = true;
							  changed ++; }
	    if ( devp.ti != xlibp.timer )            { devp.tiset = true; 
							  changed ++; }
	    if ( devp.qs != xlibp.shareirq )         { devp.qsset = true; 
							  changed ++; }
	    if ( devp.qu != xlibp.useirq  )          { devp.quset = true; 
							  changed ++; }
	    if ( devp.xm != xlibp.sharemem )         { devp.xmset = true; 
							  changed ++; }
	    if ( devp.mu != xlibp.memmap )           { devp.muset = true; 
							  changed ++; }
	    if ( devp.bs != xlibp.bufstat )          { devp.bsset = true; 
							  changed ++; }
	    if ( devp.xu != xlibp.shareunit )        { devp.xuset = true; 
							  changed ++; }
	    if ( devp.po != xlibp.pollperiod )       { devp.poset = true; 
							  changed ++; }
	    // Only the low 16 bits of physunitmap are compared. For example, physunitmap 0x10003
	    // against dm 0x0003 counts as in sync.
	    if ( devp.dm != ( xlibp.physunitmap      & 0xFFFF ))
							 { devp.dmset = true; 
							  changed ++; }
	    // Only bit 0 of cameralink is compared, so any odd value matches cl == 1.
	    if ( devp.cl != ( xlibp.cameralink	     & 1 ))
							 { devp.clset = true; 
							  changed ++; }
	    return changed != 0;
	    }


	/** Adjust GUI button state. */
	public int  btnsEnabled( int state )
	    {
	    // No buttons enabled on the note card.
	    if ( card.getCurrentCardName( ).equals( "Note" ) )
		return 0;
	    return 1;
	    }

	/** Adjust GUI button display. */
	public int  btnsVisible( int vis )
	    {
	    return btnsVisible( );
	    }

	/** Adjust GUI button display. */
	public int  btnsVisible( )
	    {
	    return 1;
	    }

	public int  statsVisible( int vis )
	    {
	    // Always reports 0x30. Adds 0x100 only when the device parameters are available and the
	    // parmsInSync field is false.
	    return 
		0x30
		| ( parmsInSync || !devparmsOk ? 0 : 0x100 );
	    }

	/** Runs the command of the given button.
	    @param doit Button command.
	    @param enabled Enabled button mask.
	    @param level Requested level.
	    @param mecx Error context for messages.
	    @param requestor Visual component for modal dialogue.
	    @param driver Calling driver services. */
	public void run( int doit, int enabled, int level, 
			 MuiErrorContext mecx, 
			 Component requestor, XXAPDriverServices driver )
	    {
	    switch( doit )
		{
		// Only command 8353 is handled; any other command is ignored.
		case 8353: 
		    runApply( doit, mecx, requestor, (XCLIBOpenDriverServices)driver );
		    break;
		}
	    }

	}	// end:		class AdvancedPanel




    // ================================================
    class CLSerial
	extends XXAPDriverAssistDialog.Feature
	implements  MuiInputee
	{
	/** Command: API */
	protected MuiDoxInput dox_camlinkapiselect;
	/** Command: 32/64 */
	protected MuiDoxInput dox_camlinkbitselect; 
	/** Object to choose install directory. */
	protected MuiListInput lst_camlinkdirselect;

	/** Control: Enable serial logging. */
	protected MuiOnInput on_camlinklog;

	/** Control used to enter serial activity logging path/file name. */
	protected MuiFileInput fi_camlinklogpath;

	/** Card for installing the serial driver. */
	protected MuiBoxN box_installcldriver;
	protected MuiBoxN box_removecldriver;

	/** Feature flags; bit 0x01 limits the buttons shown. */
	protected int flags;

	/** Indication that install is to use the exec/runas mechanism to
	    acquire administrator privileges. */
	protected boolean serialUseExecRunas = true;


	/** Constructor: builds the install card and its controls. */
	public CLSerial( MuiWindow win_owner, int flags )
	    {
	    super( );
	    this.flags = flags;
	    MoiFrases flabel = new MoiFrases( this.getClass() );

	// Item values 0x100, 0x110, 0x200 and 0x210 are the API codes that runInstall tests. The
	// initial 0x110 selects the 1.0/1.1 item.
	dox_camlinkapiselect = new MuiDoxInput( this, new RefIntVar( 0x110 ), -1, true, 0x4000 );
	dox_camlinkapiselect.addHead( flabel, "For Camera Manufacturer's Application:",
						       "", "", 0, true );
	dox_camlinkapiselect.addItem( flabel, "Requiring the Camera Link 1.0 API", 
						       "Camera Link Serial: 1.0 API", 
						       0x100, true );
	dox_camlinkapiselect.addItem( flabel, "Requiring the Camera Link 1.0/1.1 API", 
						       "Camera Link Serial: 1.1 API", 
						       0x110, true );
	dox_camlinkapiselect.addItem( flabel, "Requiring the Camera Link 2.0 API", 
						       "Camera Link Serial: 2.0 API", 
						       0x200, true );
	dox_camlinkapiselect.addItem( flabel, "Requiring the Camera Link 2.1 API", 
						       "Camera Link Serial: 2.1 API", 
						       0x210, true );

	dox_camlinkbitselect = new MuiDoxInput( this, new RefIntVar( 32 ), -1, true, 0x30 );
	dox_camlinkbitselect.addItem( flabel, "Application is 32 bit", 
						       "Camera Link Serial: For 32 bit Applications",
						       32, true );
	dox_camlinkbitselect.addItem( flabel, "64 bit" ,
						       "Camera Link Serial: For 64 bit Applications",
						       64, true );

	    // Location values are 0 (default or per registry), 0x100, 0x110 and 0x200. runInstall
	    // compares them against the same API codes.
	    lst_camlinkdirselect = new MuiListInput( this, new RefIntVar( 0 ), 
	    					flabel,
						"For Application expecting DLL Location:", 
						"Camera Link Serial: For Software expecting DLL Location",
	    					MuiStyle.strWidth*2/3, true, 32 );
	    lst_camlinkdirselect.addItem( flabel, "Default or per Registry", 
						"Camera Link Serial: Install Location Default",
						0 );
	    lst_camlinkdirselect.addItem( flabel, "per 1.0 Specification", 
						"Camera Link Serial: Install Location as per 1.0 Conventions",
						0x100);
	    lst_camlinkdirselect.addItem( flabel, "per 1.1 Specification", 
						"Camera Link Serial: Install Location as per 1.1 Conventions",
						0x110);
	    lst_camlinkdirselect.addItem( flabel, "per 2.0/2.1 Specification", 
						"Camera Link Serial: Install Location as per 2.0 Conventions",
						0x200);
	    lst_camlinkdirselect.setTip( flabel, "To " + WinPeer.GetSystemDirectory() + "\\", 0x100 );
	    lst_camlinkdirselect.setTip( flabel, "To %SystemDrive%\\cameralink\\serial\\", 0x110 );
	    lst_camlinkdirselect.setTip( flabel, "To %ProgramFiles%\\cameralink\\serial\\", 0x200 );

	    // Logging starts enabled only when CLSERIALLOG exists and is non-empty. The path field
	    // starts from that same value.
	    String camlinklogpath = WinPeer.RegQueryValueString( "HKLM",
				    "SOFTWARE\\EPIX\\PIXCI", 0, "CLSERIALLOG");
	    on_camlinklog = new MuiOnInput( this, new RefIntVar( 
				    		camlinklogpath != null 
						&&	camlinklogpath.length( ) > 0 ? 
				    		1 : 0 ),
						-1, 1, flabel, 
						"Log Activity of Camera Link\u00AE Serial DLL", 
						"Camera Link Serial: Log Activity", 
						null, 
						true, true, 16 );

	    fi_camlinklogpath = new MuiFileInput( this, win_owner,
			    new RefStringVar( camlinklogpath ), 
			    flabel, 
			    "Activity Log File Name", 
                            "Camera Link Serial: Activity Log File Name", 
			    flabel, "Camera Link Serial Activity Logging", 
			    true, MuiStyle.strWidth*2/3, 32, 1, 0,
			    ".txt,*.*", MuiSystem.theDefaultDirectory ); 
			    
	    // Must follow creation of both logging controls, because it reads the checkbox and updates
	    // the path field.
	    setMuiDisable();

	    //
	    //	Build the install card.
	    //
	    box_installcldriver = new MuiBoxN( flabel, 
			    "Install " + pxlib.getBoardName() + " Camera Link" + "\u00AE" + " Serial DLL",
			    new GridBagLayout() );

	    Frase note = Frase.format( flabel.fxyz( "The Camera Link" + "\u00AE" + " Serial DLL is required when using "
		    + "camera manufacturer's software to configure a camera via serial commands.  "
		    + "It is not needed when {0} provides its own integrated serial control GUI for "
		    + "the camera of interest."), 
		    new Frase( XXAP.getSoftN() ) );
	    if ( driver.isWinNT )
		note = note.cat( Frase.ss(), mesgFormat0123( mesgWinNTAdminNote ) );
	    if ( driver.hasWinUAC )
		note = note.cat( Frase.ss(), mesgFormat0123( mesgWinVSAdminNote ) );
	    addText( box_installcldriver, note );
	    AwtX.gridBagAdd( box_installcldriver, 0, -1, 2, 1, GridBagConstraints.WEST, 
						new Label("") );
	    AwtX.gridBagAdd( box_installcldriver, 0, -1, 2, dox_camlinkapiselect.getItemAndHeadCount(), 
				GridBagConstraints.WEST, dox_camlinkapiselect );
	    // The bitness choice is shown only on 64-bit Windows. Elsewhere it keeps its initial 32,
	    // so a 32-bit source is installed.
	    if ( driver.isWinXPx64 || driver.isWinVSx64 || driver.isWin7x64
					|| driver.isWin81011x64 )
		{
		dox_camlinkbitselect.setLayout( new GridLayout( 1, 0 ) );
		AwtX.gridBagAdd( box_installcldriver, 0, -1, 2, dox_camlinkbitselect.getItemAndHeadCount(), 
				GridBagConstraints.WEST, dox_camlinkbitselect );
		}
	    AwtX.gridBagAdd( box_installcldriver, 0, -1, 2, 2, GridBagConstraints.WEST, 
						lst_camlinkdirselect );
	    MuiPanel mp = new MuiPanel( new GridBagLayout() );
	    AwtX.gridBagAdd( mp, 0, -1, 1, 1, GridBagConstraints.WEST, 
					on_camlinklog );
	    AwtX.gridBagAdd( mp, 0, -1, 1, 1, GridBagConstraints.WEST, 
					fi_camlinklogpath );
	    AwtX.gridBagAdd( box_installcldriver, 0, -1, 2, 2, GridBagConstraints.WEST, 
						mp,
						MuiStyle.getScaledVerticalInsets( 100 ) );

	    }

	public void addTo( MoiFrases flabel, MuiDoxInput dox, MuiFlip flip, 
						boolean doInstall )
	    {
	    if ( driver.isWindows )
		{
		dox.addItem( flabel,
			     "Install " + pxlib.getBoardName() + " Camera Link"+ "\u00AE" + " Serial DLL",
			     8257, true );
		// 8257 and 8258 are the same command codes that run() dispatches on.
		flip.addFlip( 8257, box_installcldriver );

		// The uninstall entry is added only when a remove card exists.
		if ( box_removecldriver != null )
		    {
		    dox.addItem( flabel, 
			     "UnInstall " + pxlib.getBoardName() + " Camera Link"+ "\u00AE" + " Serial DLL", 
				    8258, true );
		    flip.addFlip( 8258, box_removecldriver );
		    }

		if ( doInstall )
		    dox.updateVar( 8257 );
		}
	    }

	private void getMuiInput( )
	    {
	    }

	private void setMuiDisable( )
	    {
	    if ( on_camlinklog != null )
		{
		// The path field is active only while the checkbox is 1. Unchecking replaces the path with
		// an empty string, so a typed path is discarded.
		this.fi_camlinklogpath.setActive(  on_camlinklog.getTheVar( ).get() == 1, 0 );
		if ( on_camlinklog.getTheVar( ).get() == 0 )
		    this.fi_camlinklogpath.setVar( new RefStringVar( "" ) );
		}
	    }

	public void muiAction( Object source, Object what, Object to )
	    {
	    if ( source instanceof MuiInput )
		{
		getMuiInput();
		setMuiDisable();
		}
	    }

	/** Adjust GUI button state. */
	public int  btnsEnabled( int state )
	    {
	    // The enabled mask is the same as the visible mask, so every shown button is enabled.
	    return btnsVisible( state );
	    }

	/** Adjust GUI button display. */
	public int  btnsVisible( int vis )
	    {
	    return btnsVisible( );
	    }

	/** Adjust GUI button display. */
	public int  btnsVisible( )
	    {
	    // Bit 0x01 of flags gives mask 2; otherwise the mask is 6.
	    return ( flags & 1 ) != 0 ? 2 : 6;
	    }

	/** Adjust GUI status display. */
	public int  statsVisible( int vis )
	    {
	    return 16;
	    }

	/** Runs the command of the given button.
	    @param doit Button command.
	    @param enabled Enabled button mask.
	    @param level Requested level.
	    @param mecx Error context for messages.
	    @param requestor Visual component for modal dialogue.
	    @param svs Calling driver services. */
	public void run( int doit, int enabled, int level, 
			 MuiErrorContext mecx, 
			 Component requestor, XXAPDriverServices svs )
	    {
	    // Nothing is done off Windows, matching addTo, which adds these entries only on Windows.
	    if ( svs.isWindows )
		{
		// An enabled mask of exactly 4 turns the install command 8257 into a removal, so the two
		// calls below never both run.
		if ( doit == 8257 && enabled != 4 )
		    runInstall( doit, mecx, requestor, (XCLIBOpenDriverServices)svs );
		if ( doit == 8258  || 
		     doit == 8257 && enabled == 4 )
		    runRemove( doit, mecx, requestor, (XCLIBOpenDriverServices)svs );
		}
	    }

	protected void runInstall( int doit, MuiErrorContext mecx, 
					Component requestor, 
					XCLIBOpenDriverServices driver )
	    {
	    MuiWaitCursor mwcursor = null;

	    /** Resource to copy. */
	    String src;	
	    try
		{

		// No wait cursor is shown when running from a script.
		if  ( !MuiSystem.currentThreadIsScript() ) 
		    mwcursor = new MuiWaitCursor( requestor, 100 );

		boolean is64bit = driver.isWindows64;
		/** This process is 64 bit. */
		boolean app64bit = Jpximage.pixelptrsize() == 8;

		/* Location choice. */
		int loc = this.lst_camlinkdirselect.getTheVar( ).get();

		/* Target application is 64 bit. */
		boolean appis64 = this.dox_camlinkbitselect.getTheVar( ).get() == 64;

		/* API version choice. */
		int api = this.dox_camlinkapiselect.getTheVar( ).get();

		/* %ProgramFiles% */
		String progfiles = "";
		/* %ProgramFiles(x86)% */
		String progfiles86 = "";
		/* %ProgramW6432% */
		String programw6432 = "";
		/* %SystemDrive% */
		String systemdrive = "C:";

		// Scan through environment variable strings.
		for ( int ix = 0; true; ix++ )
		    {
		    // Enumeration ends at the first null. An entry without '=' keeps an empty value. Names
		    // compare case-insensitively, and a later match overwrites an earlier one.
		    String envx = WinPeer.enumEnvironmentVariables( ix );
		    if ( envx == null )
			break;
		    String env = "";
		    if ( envx.indexOf( '=' ) >= 0 )
			{
			env = envx.substring( envx.indexOf( '=' )+1 );
			envx = envx.substring( 0, envx.indexOf( '=' ) );
			}

		    if ( envx.toUpperCase()   .equals( "ProgramFiles".toUpperCase() ) )
			progfiles = env;
		    if ( envx.toUpperCase()   .equals( "ProgramFiles(x86)".toUpperCase() ) )
			progfiles86 = env;
		    if ( envx.toUpperCase()   .equals( "ProgramW6432".toUpperCase() ) )
			programw6432 = env;
		    if ( envx.toUpperCase()   .equals( "SystemDrive".toUpperCase() ) )
			systemdrive = env;
		    }

		// Falls back to the shell folder only when the variable was absent or empty. ProgramW6432
		// has no fallback.
		if ( progfiles.length() == 0 )
		    progfiles = WinPeer.GetSpecialFolderPath( 0x0026 /*CSIDL_PROGRAM_FILES*/ );
		if ( progfiles86.length() == 0 )
		    progfiles86 = WinPeer.GetSpecialFolderPath( 0x002A /*CSIDL_PROGRAM_FILESX86*/ );

		String dstdir = "";
		// This is the default location. For example, SystemDrive "C:" gives
		// "C:\cameralink\serial", which is used for location 0x110, or for location 0 with API
		// 0x110.
		dstdir = systemdrive + "\\cameralink\\serial";
		// Location 1.0, or the default location with API 1.0, installs to the system directory.
		if ( loc == 0x100 || loc == 0 && api == 0x100 )
		    dstdir = WinPeer.GetSystemDirectory();
		// Later assignments win. For example, on 64-bit Windows a 64-bit process installing for a
		// 32-bit application gets "%ProgramFiles(x86)%\CameraLink\Serial".
		if ( loc >= 0x200 || loc == 0 && api >= 0x200 )
		    {
		    if ( progfiles != null && progfiles.length() > 0 )
			dstdir = progfiles + "\\CameraLink\\Serial";
		    // Choose x86 delivered DLL.
		    if ( is64bit && appis64 == false && app64bit
					&& progfiles86 != null && progfiles86.length() > 0 )
			dstdir = progfiles86 + "\\CameraLink\\Serial";
		    // Choose x64 delivered DLL.
		    if ( is64bit && appis64 && app64bit == false
					&& programw6432 != null && programw6432.length() > 0 )
			dstdir = programw6432 + "\\CameraLink\\Serial";
		    }


    	  	String depdlls = "";
		// Any API value not matched below, including 0x210, takes the 2.1 DLL. A 64-bit source is
		// chosen only for a 64-bit target on 64-bit Windows.
		if ( api == 0x100 )
		    {
		    src = driver.pathXCclser1032Driver;
		    if ( is64bit && appis64 )
			src = driver.pathXCclser1064Driver;
		    }
		else if ( api == 0x110 )
		    {
		    src = driver.pathXCclser1132Driver;
		    if ( is64bit && appis64 )
			src = driver.pathXCclser1164Driver;
		    }
		else if ( api == 0x200 )
		    {
		    src = driver.pathXCclser2032Driver;
		    if ( is64bit && appis64 )
			src = driver.pathXCclser2064Driver;
		    }
		else
		    {
		    src = driver.pathXCclser2132Driver;
		    if ( is64bit && appis64 )
			src = driver.pathXCclser2164Driver;
		    }

		// Registry view, when target and process bitness differ.
		int kind = 0;
		// The view is 256 for a 64-bit target from a 32-bit process and 512 for a 32-bit target
		// from a 64-bit process. Otherwise it is 0, the process's own view. Both registry writes
		// below use this view.
		if ( is64bit && appis64 && app64bit == false ) kind = 256;
		if ( is64bit && appis64 == false && app64bit ) kind = 512;

		boolean regFailed = false;
		// With no explicit location, use the location in the registry,
		// or record the chosen one there.

		try
		    {
		    // The registry is consulted only for the default location with API 1.1 or later. An
		    // existing CLSERIALPATH overrides the computed directory; if there is none, the
		    // computed directory is recorded.
		    if ( loc == 0 && api >= 0x110 )
			{
			// Get path from registry.
			String regpath = WinPeer.RegQueryValueString( "HKLM",
				"software\\cameralink", kind, "CLSERIALPATH");

			if ( regpath != null)
			    dstdir = regpath;
			else
			    {
			    RuntimeX.execRegCreateKey( mecx, "HKLM", 
				    "software\\cameralink", kind, 4 );
			    int rc = RuntimeX.execRegSetValueString( mecx, "HKLM", 
				    "software\\cameralink", kind,
				    "CLSERIALPATH", dstdir, 4 );
			    regFailed |= rc != 0;
			    }
			}
		    }
		catch ( IOException ex )
		    {
		    ErrLog.post( mecx, ex );
		    regFailed = true;
		    }
		catch ( InterruptedException ex )
		    {
		    ErrLog.post( mecx, ex );
		    regFailed = true;
		    }

		// Returns before copying, so no DLL is placed when its location cannot be recorded.
		if ( regFailed )
		    {
		    ErrLog.postErrorECS( 0, mecx, 
				Frase.cats( mesgCantFinishDriver,
				XCLIBOpenDriverParms.mesgCantSaveReg ) );
		    return;
		    }		    

		boolean copyFailed = false;
		try
		    {
		    // The directory is created first so the copy has a target. The file is always named
		    // clserEPX.DLL, whatever the API or bitness.
		    driver.fileMkdirsRunas2( mecx, dstdir, true );
		    boolean okay = driver.fileCopyRunas2( mecx, src, dstdir + "\\clserEPX.DLL", true );
		    copyFailed |= !okay;
		    }
		catch ( IOException ex )
		    {
		    ErrLog.post( mecx, ex );
		    copyFailed = true;
		    }
		catch ( InterruptedException ex )
		    {
		    ErrLog.post( mecx, ex );
		    copyFailed = true;
		    }

		if ( copyFailed )
		    {
		    ErrLog.postErrorECS( 0, mecx, mesgCantInstallDriver );
		    return;
		    }


		regFailed = false;
		try
		    {
		    // Write activity logging configuration.
		    String logpath = this.fi_camlinklogpath.getTheVar().get( );
		    int logenable = this.on_camlinklog.getTheVar().get( );
		    // Disabled logging stores an empty string. The constructor reads an empty string as
		    // logging off.
		    if ( logenable == 0 )
			logpath = "";

		    RuntimeX.execRegCreateKey( mecx, "HKLM", 
			    "SOFTWARE\\EPIX\\PIXCI", kind, 4 );
		    int rc = RuntimeX.execRegSetValueString( mecx, "HKLM", 
			    "SOFTWARE\\EPIX\\PIXCI", kind,
			    "CLSERIALLOG", logpath, 4 );
		    regFailed |= rc != 0;
		    }
		catch ( IOException ex )
		    {
		    ErrLog.post( mecx, ex );
		    regFailed = true;
		    }
		catch ( InterruptedException ex )
		    {
		    ErrLog.post( mecx, ex );
		    regFailed = true;
		    }


		if ( regFailed )
		    {
		    ErrLog.postErrorECS( 0, mecx, 
				Frase.cats( mesgCantFinishDriver,
				XCLIBOpenDriverParms.mesgCantSaveReg ) );
		    return;
		    }		    
		}
	    finally
		{
		// The cursor is disposed on every path, including the early returns above.
		if  ( mwcursor != null  ) 
		    mwcursor.dispose();
		}
	    }


	protected void runRemove( int doit, MuiErrorContext mecx, 
					Component requestor, 
					XCLIBOpenDriverServices driver )
	    {
	    MuiWaitCursor mwcursor = null;

	    try
		{
		boolean is64bit = driver.isWindows64;
		/** This process is 64 bit. */
		boolean app64bit = Jpximage.pixelptrsize() == 8;
		if ( !MuiSystem.currentThreadIsScript() ) 
		    mwcursor = new MuiWaitCursor( requestor, 100 );

		boolean removeFailed = false;

		try
		    {
		    // Remove from the system directory.
		    String dstdir = WinPeer.GetSystemDirectory();
		    // The system-directory copy is removed whatever the registry says.
		    if ( dstdir != null 
			    && new MoiFile( dstdir + "\\clserEPX.DLL" ) .exists() )
			{
			boolean okay = driver.fileDeleteRunas2( mecx, dstdir + "\\clserEPX.DLL", true );
			removeFailed |= !okay;
			}

		    // Remove from the locations recorded in the registry views.
		    for ( int ik2 = 0; ik2 < 2; ik2++ )
			{
			int kind = 0;
			if ( ik2 == 1 )
			    {
			    if ( !is64bit )
				break;
			    kind = app64bit ? 512 : 256;
			    }

			// Get path from registry.
			String regpath = WinPeer.RegQueryValueString( "HKLM",
				"software\\cameralink", kind, "CLSERIALPATH");

			if ( regpath != null )
			    {
			    if ( new MoiFile( regpath + "\\clserEPX.DLL" ) .exists() )
				{
				boolean okay = driver.fileDeleteRunas2( mecx, regpath + "\\clserEPX.DLL", true );
				removeFailed |= !okay;
				}
			    // Both DLL names are deleted from each recorded location.
			    if ( new MoiFile( regpath + "\\clserEPX_w64.DLL" ) .exists() )
				{
				boolean okay = driver.fileDeleteRunas2( mecx, regpath + "\\clserEPX_w64.DLL", true );
				removeFailed |= !okay;
				}
			    }
			}
		    }
		catch ( IOException ex )
		    {
		    ErrLog.post( mecx, ex );
		    removeFailed = true;
		    }
		catch ( InterruptedException ex )
		    {
		    ErrLog.post( mecx, ex );
		    removeFailed = true;
		    }

		// A removal failure is reported, but registry cleanup still runs.
		if ( removeFailed )
		    {
		    ErrLog.postErrorECS( 0, mecx, mesgCantUninstallDriver );
		    }


		boolean regFailed = false;
		try
		    {
		    int rc;
		    // Only CLSERIALLOG in view 0 is deleted here. The CLSERIALPATH entries read above are
		    // left unchanged.
		    if ( WinPeer.RegIsValue( "HKLM", "SOFTWARE\\EPIX\\PIXCI",  0, "CLSERIALLOG" ) )
			{
			rc = RuntimeX.execRegDeleteValue( mecx,   "HKLM", "SOFTWARE\\EPIX\\PIXCI", 
				0, 
				"CLSERIALLOG", 4 );
			regFailed |= rc != 0;
			}
		    }
		catch ( IOException ex )
		    {
		    ErrLog.post( mecx, ex );
		    regFailed = true;
		    }
		catch ( InterruptedException ex )
		    {
		    ErrLog.post( mecx, ex );
		    regFailed = true;
		    }

		if ( regFailed )
		    {
		    ErrLog.postErrorECS( 0, mecx, 
				XCLIBOpenDriverParms.mesgCantSaveReg );
		    }		    
		}
	    finally
		{
		if  ( mwcursor != null  ) 
		    mwcursor.dispose();
		}
	    }


	}	// end:		class CLSerial

    } // end:	class XXLIBOpenDriverAssistDialog
