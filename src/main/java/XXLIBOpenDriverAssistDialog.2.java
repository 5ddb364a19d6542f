import java.awt.Component;
import java.io.File;

/*package*/class XXLIBOpenDriverAssistDialog
extends XXAPDriverAssistDialog
{
	/*package*/ class Feature
	{
		/**
		 * These are bit flags. LOADONLY and INSTALLONLY share the value 0x01.
		 */
		static final int LOADONLY=0x01;
		static final int INSTALLONLY=0x01;
		static final int UPDATEONLY=0x02;
		static final int NOTADMIN=0x04;
		static final int NOTROOT=0x08;

		protected void muiActionHelpBtn(int fnc, Object inp) { }
		public void addTo(MoiFrases f, MuiDoxInput dox, MuiFlip flip, boolean nopWoutAdmin) { }
		public void run(int run_level, int pxlibmem_size, int install, MuiErrorContext holdit, Component owner, XCLIBOpenDriverServices acq) { }
		public int btnsEnabled( int run_level) { return 0; }
		public int btnsVisible( int run_level) { return btnsVisible(); }
		public int btnsVisible() { return 0; }
		public int statsVisible( int run_level) { return 0; }
	}
	/*package*/XXLIBOpenDriverServices driver;
	protected Kpxlib pxlib;
	protected CLSerial subClSerial = null;
	protected COMSerial subComSerial = null;
	protected V4L2Driver subV4L2Driver = null;
	protected TTYDriver subTTYDriver = null;
	protected LnxDriver subLnxDriver = null;
	protected WinDriver subWinDriver = null;
	
	protected TwainDriver subTwainDriver = null;
	protected ImageProDriver subImageProDriver = null;
	protected FrameServerDriver subFrameServerDriver = null;
	protected AdvancedPanel subAdvanced = null;
	protected WinMemory subWinMemory = null;
	protected LnxMemory subLnxMemory = null;

	protected void build_drvLNXSelectSrc(
		MoiFrases f, MuiLostInput dox_ver, MuiLostInput dox_desc,
		String versionPrefix, String dfltroot,
		int deactivateIdx, String targetarch, String descVar )
	{
		// An explicit dfltroot wins over the current choice. The current choice is read here,
		// before both lists are cleared below.
		String selectSrc = (dfltroot!=null) ? dfltroot
			   : (String)dox_ver.getTheVar().get();
		if( selectSrc == null )
		{
			selectSrc = "";
		}
		dox_ver.removeAll();
		dox_desc.removeAll();
		MoiFile drivdir = new MoiFile( XXAP.getHomePath("../drivers/"+driver.linux_targetarch) );
		String[] versionsRaw = drivdir.list();
		int selectIdx = -1;
		String[] versions = null;
		String[] descs = null;
		if( versionsRaw != null )
		{
			StringX.sort(versionsRaw);
			for( int idx=0; idx<versionsRaw.length; idx++ )
			{
				if( !versionsRaw[idx].startsWith( versionPrefix ) )
				{
					// Nulls mark names without the prefix. They keep their slots so that versions
					// and descs stay aligned by index with versionsRaw, and every later loop skips
					// them.
					versionsRaw[idx] = null;
				}
				else
				{
					versionsRaw[idx] = versionsRaw[idx].substring(
								versionPrefix.length() );
				}
			}
			// This is a separate copy because the ARM branch shortens its entries. versionsRaw
			// still holds the directory names used to build the description paths.
			versions = versionsRaw.clone();
			descs = new String[versionsRaw.length];
			if( descVar != null )
			{
				for( int idx=0; idx<versionsRaw.length; idx++ )
				{
					if( versionsRaw[idx] != null )
					{
						String cmd[] = new String[3];
						cmd[0] = "/bin/sh";
						cmd[1] = "-c";
						// The shell pipeline turns tabs into spaces, keeps the first line matching
						// " * descVar ... External ", and strips everything up to "External". The
						// result is the description text.
						cmd[2] = "sed -e 's/\\t/ /g' "
								+ drivdir + "/" + versionPrefix + versionsRaw[idx]
								+"/"+descVar+" | "
								+"grep -m 1 ' \\\\* "+ descVar +" *External ' "
								+" | sed -e 's/.*External *//' ";
						// If the command throws or returns null, the description stays "?".
						descs[idx] = "?";
						try
						{
							String description = RuntimeX.execStdin( null, cmd, false, false );
							if( description != null )
							{
								// Descriptions are cut to half of MuiStyle.strWidth.
								if( (description.length() > MuiStyle.strWidth/2) )
								{
									description = description.substring( 0, MuiStyle.strWidth/2 );
								}
								descs[idx] = description;
							}
						}
						catch( Exception e ) { }
					}
				}
			}
			// On these architectures only the part before the first dash is compared. The
			// selection is cut the same way, so builds that differ only after the dash count as
			// equal.
			if( targetarch.equals("aarch64") || targetarch.equals("armv7l") )
			{
				// Special case where 2.6.31-20201102-1500 matches with 2.6.31-20200212-1500
				for( int idx=0; idx<versions.length; idx++ )
				{
					if( versions[idx] != null )
					{
						int dash_from;
						if( (dash_from=versions[idx].indexOf('-')) > 0 )
						{
							versions[idx] = versions[idx].substring(0,dash_from);
						}
					}
				}
				int dash_from;
				if( (dash_from=selectSrc.indexOf('-')) > 0 )
				{
					selectSrc = selectSrc.substring(0,dash_from);
				}
			}
			// Each version is packed into one number: its parts are digits in base verRadix, taken
			// over verCount places. verRadix is the largest part seen and verCount is the most
			// parts seen, across the selection and all versions.
			int verRadix = 0;
			int verCount = 0;
			try
			{
				int[] verParts = IntX.parseInts(selectSrc, true);
				for( int idx=0; idx<verParts.length; idx++)
				{
					verRadix = Math.max(verRadix,verParts[idx]);
				}
				verCount = Math.max(verCount,verParts.length);
			}
			catch( NumberFormatException ex ) { }
			catch( IllegalArgumentException ex  ) { }
			for( int idx=0; idx<versions.length; idx++ )
			{
				if( versions[idx] != null )
				{
					try
					{
						int[] verParts = IntX.parseInts(versions[idx], true);
						for( int ix=0; ix<verParts.length; ix++)
						{
							verRadix = Math.max(verRadix,verParts[ix]);
						}
						verCount = Math.max(verCount,verParts.length);
					}
					catch( NumberFormatException ex ) { }
					catch( IllegalArgumentException ex  ) { }
				}
			}
			// A worked value: with radix 32 and count 3, "2.6.31" gives (2*32+6)*32+31 = 2271.
			// Missing trailing parts count as 0. If the selection fails to parse, val_src stays 0.
			long val_src = 0;
			try
			{
				int[] verParts = IntX.parseInts(selectSrc, true);
				for( int idx=0; idx<verCount; idx++)
				{
					val_src = val_src * verRadix
							+ ((idx<verParts.length) ? verParts[idx] : 0);
				}
			}
			catch( NumberFormatException ex ) { }
			catch( IllegalArgumentException ex  ) { }
			// Starting at -1 makes the first candidate at or below val_src always win. After that,
			// only a closer candidate replaces it. A version that fails to parse has value 0, so
			// it can still be chosen.
			long maxLessThanSelected = -1;
			for( int idx=0; idx<versions.length; idx++ )
			{
				if( versions[idx] != null )
				{
					long valThis = 0;
					try
					{
						int[] verParts = IntX.parseInts(versions[idx], true);
						for( int ix=0; ix<verCount; ix++)
						{
							valThis = valThis * verRadix
									+ ((ix<verParts.length) ? verParts[ix] : 0);
						}
					}
					catch( NumberFormatException ex ) { }
					catch( IllegalArgumentException ex  ) { }
					// Only versions at or below the selection are candidates. With 2.6.30 and
					// 2.6.32 against 2.6.31 (2270, 2272 vs 2271), 2.6.30 is picked.
					if( valThis <= val_src )
					{
						if( val_src-valThis < val_src-maxLessThanSelected )
						{
							maxLessThanSelected = valThis;
							selectIdx=idx;
						}
					}
					dox_ver.addItem( null, versions[idx], versionPrefix+versions[idx] );
					dox_desc.addItem( null, descs[idx], versionPrefix+versions[idx] );
				}
			}
			// If no version is at or below the selection, both variables keep whatever they held.
			if( selectIdx >= 0 )
			{
				dox_ver.setVar( new RefObjectVar(versionPrefix+versions[selectIdx]) );
				dox_desc.setVar( new RefObjectVar(versionPrefix+versions[selectIdx]) );
			}
		}
		// A deactivateIdx of 0 means no option is toggled. An empty list gets a "None Found"
		// placeholder whose value is null.
		if( deactivateIdx != 0 )
		{
			if( dox_ver.getLength() == 0 )
			{
				dox_op.setActive1( false, deactivateIdx );
				dox_ver.addItem( f, "None Found", null );
				dox_desc.addItem( f, "", null );
			}
			else
			{
				dox_op.setActive1( true, deactivateIdx );
			}
		}
	}



	/**
	 * Returns the only configured sub feature, or null if there
	 * are none or more than one.
	 */
	@Override
	protected XXAPDriverAssistDialog.Feature subSingleFeature()
	{
		// Each non-null sub feature bumps the count. single ends as the last one found but is
		// returned only when the count is exactly 1.
		int mySubs = 0;
		XXAPDriverAssistDialog.Feature single = null;
		if( subClSerial != null )
		{
			mySubs++;
			single = subClSerial;
		}
		if( subComSerial != null )
		{
			mySubs++;
			single = subComSerial;
		}
		if( subUpdate != null )
		{
			mySubs++;
			single = subUpdate;
		}
		if( subV4L2Driver != null )
		{
			mySubs++;
			single = subV4L2Driver;
		}
		if( subTTYDriver != null )
		{
			mySubs++;
			single = subTTYDriver;
		}
		if( subLnxDriver != null )
		{
			mySubs++;
			single = subLnxDriver;
		}
		if( subWinDriver != null )
		{
			mySubs++;
			single = subWinDriver;
		}
		if( subLnxHardlock != null )
		{
			mySubs++;
			single = subLnxHardlock;
		}
		if( subWinHardlock != null )
		{
			mySubs++;
			single = subWinHardlock;
		}
		if( subLnxKeylok != null )
		{
			mySubs++;
			single = subLnxKeylok;
		}
		if( subWinKeylok != null )
		{
			mySubs++;
			single = subWinKeylok;
		}
		if( subTwainDriver != null )
		{
			mySubs++;
			single = subTwainDriver;
		}
		if( subImageProDriver != null )
		{
			mySubs++;
			single = subImageProDriver;
		}
		if( subFrameServerDriver != null )
		{
			mySubs++;
			single = subFrameServerDriver;
		}
		if( subAdvanced != null )
		{
			mySubs++;
			single = subAdvanced;
		}
		if( subWinMemory != null )
		{
			mySubs++;
			single = subWinMemory;
		}
		if( subLnxMemory != null )
		{
			mySubs++;
			single = subLnxMemory;
		}

		return (mySubs==1) ? single : null;
	}
	@Override
	protected XXAPDriverAssistDialog.Feature subFeature(int feat)
	{
		// Codes grouped together map to the same sub feature. Platform-dependent codes return null
		// when the driver is neither Windows nor Linux.
		switch( feat )
		{
			case 4113:
				return subUpdate;

			case 4129:
				return (driver.isWindows) ? subWinHardlock : driver.isLinux ? subLnxHardlock : null;
			case 4130:
				return (driver.isWindows) ? subWinHardlock : driver.isLinux ? subLnxHardlock : null;

			case 4145:
				return (driver.isWindows) ? subWinKeylok : driver.isLinux ? subLnxKeylok : null;
			case 4146:
				return (driver.isWindows) ? subWinKeylok : driver.isLinux ? subLnxKeylok : null;

			case 8193:
				return (driver.isWindows) ? subWinMemory : driver.isLinux ? subLnxMemory : null;

			case 8209:
				return subFrameServerDriver;
			case 8210:
				return subFrameServerDriver;

			case 8225:
				return subTwainDriver;
			case 8226:
				return subTwainDriver;

			case 8241:
				return subV4L2Driver;
			case 8242:
				return subV4L2Driver;

			case 8257:
				return subClSerial;
			case 8258:
				return subClSerial;

			case 8273:
				return subTTYDriver;
			case 8274:
				return subTTYDriver;

			case 8289:
				return subComSerial;
			case 8290:
				return subComSerial;

			case 8305:
				return subLnxDriver;
			case 8306:
				return subLnxDriver;
			case 8308:
				return subLnxDriver;

			case 8321:
				return subImageProDriver;
			case 8322:
				return subImageProDriver;

			case 8337:
				return (driver.isWindows) ? subWinDriver : driver.isLinux ? subLnxDriver : null;
			case 8338:
				return (driver.isWindows) ? subWinDriver : driver.isLinux ? subLnxDriver : null;
			case 8339:
				return (driver.isWindows) ? subWinDriver : driver.isLinux ? subLnxDriver : null;
			case 8340:
				return (driver.isWindows) ? subWinDriver : driver.isLinux ? subLnxDriver : null;
			case 8341:
				return (driver.isWindows) ? subWinDriver : driver.isLinux ? subLnxDriver : null;

			case 8353:
				return subAdvanced;


		}
		return null;
	}

	@Override
	protected void setMuiDisable()
	{
		super.setMuiDisable();
	}

	@Override
	public void run()
	{
		super.run();
	}
	@Override
	protected void test_btn()
	{
		XXAPDriverAssistDialog dialog
			= new XXAPDriverAssistDialog( MuiDialog.parentMuiFrameOf(this),
										null, 8388608, true );
	}

	@Override
	public void muiAction(Object obj, Object inp, Object info)
	{
		super.muiAction(obj,inp,info);
	}

	@Override
	protected Frase mesgFormat0123(Frase inp)
	{
		// "??" stands in for both board names when pxlib is null.
		return Frase.format( inp,
			new Frase( (pxlib == null) ? "??" : pxlib.getBoardNameAndNoun() ),
			new Frase( (pxlib == null) ? "??" : pxlib.getBoardName() ),
			new Frase( XXAP.getSoftN() ),
			mesgOsName );
	}

	private void saveSysFile( MoiFile in )
	{
		String trimmed;
		// The copy goes to the first unused name from in.0000 to in.9999. If all of them exist,
		// nothing is copied.
		for( int idx=0; idx<=9999; idx++ )
		{
			trimmed = Integer.toString(idx);
			trimmed = StringX.repeatedChars( '0', 4-trimmed.length() )
					+ trimmed;
			MoiFile next = new MoiFile( XXAP.getSavedPath(
					in.getName()+"."+trimmed ) );
			if( !next.exists() )
			{
				driver.filecopy( this, in.getAbsolutePath(),
								next.getAbsolutePath() );
				return;
			}
		}
	}

	protected void removeDriverWinNT2K(
		boolean loggit,
		String[] keylock_names,
		String[] drvSYS_names )
	{
		String windir = WinPeer.GetWindowsDirectory();
		String myHive = "HKLM";
		String[] controlsets = { "CurrentControlSet",
								"ControlSet001", "ControlSet002", "ControlSet003", "ControlSet004",
								"ControlSet005", "ControlSet006", "ControlSet007", "ControlSet008",
								"ControlSet009" };
		// The same service keys are removed from the current control set and from ControlSet001
		// through ControlSet009.
		for( int idx=0; idx<controlsets.length; idx++ )
		{
			for( int idx1=0; idx1<keylock_names.length; idx1++ )
			{
				String nuKey = "SYSTEM\\"+controlsets[idx]+"\\Services\\"+keylock_names[idx1];
				// Start is set to 4 (disabled) before the key tree is deleted.
				WinPeer.RegSetValueDword( myHive, nuKey, 0, "Start", 0x04 ); //disable the service
				deleteKeyTree( this, null, loggit, null, myHive, nuKey );
			}
		}

		for( int idx=0; idx<drvSYS_names.length; idx++ )
		{
			driver.deleteDriver( this, driver.winSysDir+"\\Drivers\\"+drvSYS_names[idx], loggit );
		}

		File ff_in_inf = new File(windir + "\\inf");
		if( ff_in_inf.isDirectory() )
		{
			String[] drvINF_names = ff_in_inf.list();
			for( int idx=0; (drvINF_names != null) && idx<drvINF_names.length; idx++ )
			{
				// Names are upper-cased so the OEM prefix and .INF suffix match whatever case is
				// on disk.
				drvINF_names[idx] = drvINF_names[idx].toUpperCase(); // to accomodate case insensitive search
				if( drvINF_names[idx].startsWith("OEM") && drvINF_names[idx].endsWith(".INF") )
				{
					// Only OEM*.INF files that mention one of drvSYS_names are deleted, along with
					// their .PNF files.
					if( XXLIBOpenDriverServices.searchFile( windir+"\\inf\\"+drvINF_names[idx], drvSYS_names ) )
					{
						MoiFile ff_old = new MoiFile( windir+"\\inf\\"+drvINF_names[idx] );
						if( ff_old.delete() )
						{
							if( loggit )
							{
								ErrLog.postLog( this, "Driver.inf "+ff_old.getAbsolutePath()
									+" removed." );
							}
						}

						// The name of the .PNF file comes from replacing the last four characters,
						// ".INF", with ".PNF".
						ff_old = new MoiFile( windir+"\\inf\\"
										+drvINF_names[idx].substring(0,drvINF_names[idx].length()-4)
										+".PNF" );
						if( ff_old.delete() )
						{
							if( loggit )
							{
								ErrLog.postLog( this, "Driver.inf "+ff_old.getAbsolutePath()
									+" removed." );
							}
						}
					}
				}
			}
		}
	}

	protected void deleteKeyTree( MuiErrorContext ecx,
									String model, //for message
									boolean loggit, // true--to log
									Jpxabort abt,
									String hive,
									String subkey )
	{
		// A null abt never aborts. Otherwise the loop stops as soon as abortfunc returns nonzero.
		for( int idx=0;
		(abt == null) || abt.abortfunc( 0, 0 ) == 0;
		idx++ )
		{
				String idSubkey = WinPeer.RegEnumSubKey( hive, subkey, 0, idx );
				// Subkeys are handled depth-first. The key itself is deleted only when enumeration
				// at idx finds no subkey. Success is logged only when RegDeleteKey returns 0, and
				// the method returns either way.
				if( idSubkey == null )
				{
					if( WinPeer.RegDeleteKey( hive, subkey, 0 ) == 0 )
					{
						if( loggit )
						{
							if( model == null )
							{
								ErrLog.postLog( ecx, "Registry entry "
										+hive+"\\"+subkey+" removed." );
							}
							else
							{
								ErrLog.postLog( ecx, "Registry entry "
										+hive+"\\"+subkey+" for "+model+" removed." );
							}
						}
						return;
					}
					return;
				}
				else
				{
					deleteKeyTree( ecx, model, loggit, abt,
								hive, subkey+"\\"+idSubkey );
				}
		}
	}

class AdvancedPanel
extends XXAPDriverAssistDialog.Feature
implements MuiInputee
{
protected MuiOnInput on_useirq;
protected MuiOnInput on_shareirq;
protected MuiOnInput on_sharemem;
protected MuiOnInput on_shareunit;
protected MuiOnInput on_memextra;

protected MuiGOnInput gon_memmap;
protected MuiGOnInput gon_bufstat;
protected MuiGOnInput gon_timer;
protected MuiGOnInput gon_oswinnt1;
protected MuiGOnInput gon_oswinnt2;
protected MuiGOnInput gon_winsymlink;
protected MuiGOnInput gon_winioctldirect;
protected MuiGOnInput gon_linux;
protected MuiGOnInput gon_linux2;
protected MuiGOnInput gon_sv5;
protected MuiGOnInput gon_sv6;

protected MuiNumInput ni_pollperiod;
protected MuiNumInput ni_memsize;
protected MuiNumInput ni_memblksize;
protected MuiNumInput ni_memholesize;
protected MuiNumInput ni_biosholesize;
protected MuiNumInput ni_memadrs;
protected MuiNumInput ni_vectpassup;

protected MuiNumInput ni_physunitmap;
protected MuiGOnInput gon_physunitmap;

protected MuiNumInput ni_i2cfreq;
protected MuiNumInput ni_serialbufsize;
protected MuiNumInput ni_qusize;
protected MuiOnInput on_qubuffer;
protected MuiGOnInput gon_serialoptions;
protected MuiGOnInput gon_cameralink;

protected Kxcdevparms devparms;
protected XCLIBOpenDriverParms drvparms, odrvparms;
protected boolean devparmsOk = false;
protected MuiCard card;

//formatting
private final int noteStyle = 1;

protected String dagger;
protected String options;
protected boolean parmsInSync = true;

protected MuiPanel box_advanced;
protected MuiPanel pan_advanced;

protected boolean nopWoutAdmin, stdAlone;
protected Frase mesgIntro;

protected XXLIBOpenDriverAssistDialog s;
}//end AdvancedPanel

}//end XXLIBOpenDriverAssistDialog
