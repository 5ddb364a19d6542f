/*
 * Reads, writes and sets defaults for the driver parameter string along with two Linux rmmod
 * values. Where they are stored depends on the platform: SYSTEM.INI on 95/98/ME, a PIXCI value
 * under one of three registry Services keys on later Windows versions, or a properties file on
 * Linux. The constructor picks the key names and paths; readDriverParms passes the stored string
 * to parseAllParms, and writeDriverParms stores what makeDriverParms builds. In each read and
 * write, the platform checks are separate ifs, so the last one that matches decides.
 */
import java.io.FileNotFoundException;
import java.io.IOException;

class XCLIBOpenDriverParms
	extends XXLIBOpenDriverParms
{

	/**
	 * Each *set flag is true only when readDriverParms found the matching key; resetDriverParms
	 * clears the value and its flag together.
	 */
	public int bt848rmmod = 0; // Linux: stored as driver.bt848.rmmod

	public boolean bt848rmmodset = false;

	public int btttvrmmod = 0; // Linux: stored as driver.bttv.rmmod

	public boolean btttvrmmodset = false;

	// Windows: registry service key name
	String baseWinNTDriver = "";
	// Windows: registry service key name
	String baseWin2KDriver = "";
	// Windows: registry service key name
	String baseWinXP64Driver = "";
	// Linux: settings file location
	String pathPixciIniLinux = "";
	// Linux: settings file location
	String pathPixciV4LIniLinux = "";

	public XCLIBOpenDriverParms(boolean wdm)
	{
		// The wdm argument chooses between the two NT service key names.
		if (WinPeer.isWindows())
		{
			if (wdm)
				baseWinNTDriver = "EPIXXCWT";
			else
				baseWinNTDriver = "EPIXXCNT";
			baseWin2KDriver = "EPIXXCW2";
			// If the W2 key has no PIXCI value but the NT key does, reads and writes on 2K/XP/S03
			// go to the NT key instead.
			if (WinPeer.isWin2K() || WinPeer.isWinXP() || WinPeer.isWinS03())
			{
				if (WinPeer.RegQueryValueString("HKLM",
					"SYSTEM\\CurrentControlSet\\Services\\" + baseWin2KDriver,
					0, "PIXCI") == null
					&& WinPeer
							.RegQueryValueString(
								"HKLM",
								"SYSTEM\\CurrentControlSet\\Services\\"
									+ baseWinNTDriver, 0, "PIXCI") != null)
					baseWin2KDriver = baseWinNTDriver;
			}
			baseWinXP64Driver = "EPIXXCW6";
		}
		if (WinPeer.isLinux())
		{
			pathPixciIniLinux = XXAP.getHomePath("../pixci.ini");
			pathPixciIniLinux = "/etc/default/pixci";
			pathPixciV4LIniLinux = "/etc/default/pixciv4l";
		}
	}

	public void resetDriverParms()
	{
		super.resetDriverParms();
		bt848rmmod = 0;
		bt848rmmodset = false;
		btttvrmmod = 0;
		btttvrmmodset = false;
	}

	/**
	 * Static, so it applies to every instance: when true, registry writes go through
	 * RuntimeX.execRegSetValueString with the error context, otherwise straight through WinPeer.
	 */
	public static boolean useExecRunas = true;

	public boolean writeDriverParms(MuiErrorContext errctx)
	{
		boolean rc = false;
		String driverparms;
		driverparms = makeDriverParms();
		if (WinPeer.isWindows())
		{
			// regerr starts at -1, so a Windows version that no branch matches reports failure and
			// posts the cannot-save message.
			int regerr = -1;
			int winerr = 0;
			try
			{
				if (WinPeer.isWin95() || WinPeer.isWin98() || WinPeer.isWinME())
					if (WinPeer.SetPrivateProfileString("EPIX_XC",
						"PIXCI", driverparms, "SYSTEM.INI"))
						regerr = 0;
				if (WinPeer.isWinNT())
				{
					if (useExecRunas)
						regerr = RuntimeX
								.execRegSetValueString(
									errctx,
									"HKLM",
									"SYSTEM\\CurrentControlSet\\Services\\"
										+ baseWinNTDriver,
									0,
									"PIXCI",
									driverparms,
									4);
					else
						regerr = WinPeer.RegSetValueString("HKLM",
							"SYSTEM\\CurrentControlSet\\Services\\"
									+ baseWinNTDriver, 0, "PIXCI",
							driverparms);
				}
				if (WinPeer.isWin2K() || WinPeer.isWinXP() || WinPeer.isWinS03() || WinPeer.isWinVS() || WinPeer.isWin7() || WinPeer.isWin810())
				{
					if (useExecRunas)
						regerr = RuntimeX
								.execRegSetValueString(
									errctx,
									"HKLM",
									"SYSTEM\\CurrentControlSet\\Services\\"
										+ baseWin2KDriver,
									0,
									"PIXCI",
									driverparms,
									4);
					else
						regerr = WinPeer.RegSetValueString("HKLM",
							"SYSTEM\\CurrentControlSet\\Services\\"
									+ baseWin2KDriver, 0, "PIXCI",
							driverparms);
				}
				if (WinPeer.isWinXPx64() || WinPeer.isWinVSx64() || WinPeer.isWin7x64() || WinPeer.isWin81011x64())
				{
					if (useExecRunas)
						regerr = RuntimeX
								.execRegSetValueString(
									errctx,
									"HKLM",
									"SYSTEM\\CurrentControlSet\\Services\\"
										+ baseWinXP64Driver,
									0,
									"PIXCI",
									driverparms,
									4);
					else
						regerr = WinPeer.RegSetValueString("HKLM",
							"SYSTEM\\CurrentControlSet\\Services\\"
									+ baseWinXP64Driver, 0, "PIXCI",
							driverparms);
				}
			}
			catch (InterruptedException e)
			{
				ErrLog.post(errctx, e);
				return false;
			}
			catch (IOException e)
			{
				ErrLog.post(errctx, e);
				regerr = -1;
			}
			if (regerr != 0)
				ErrLog.postErrorECS(0, errctx,
					Frase.cats(mesgCantSaveDriverParms, mesgCantSaveReg));
			rc = (regerr == 0);
		}
		else if (WinPeer.isLinux())
		{
			MoiFile pixci_ini = new MoiFile(pathPixciIniLinux);
			String fc = null;
			try
			{
				// When not running as root and sudo might be usable, the properties are written to
				// a temporary file ending in ".prop" and copied into place with sudo; the finally
				// block deletes that file in every case.
				if (WinPeer.geteuid() != 0 && RuntimeX.execSudoMight())
				{
					fc = WinPeer.mkstemps(XXAP.getTmpDir()
						+ "/DrivAsstXXXXXX.prop", 5);
				}
				if (fc != null)
				{
					// Both paths start from the existing file and put the same three keys, so
					// other entries in it are kept.
					PropertiesX pixci_conf = new PropertiesX(pixci_ini, false);
					pixci_conf.put("driver.pixci.parm", driverparms);
					pixci_conf.put("driver.bt848.rmmod", Integer
							.toString(bt848rmmod));
					pixci_conf.put("driver.bttv.rmmod", Integer
							.toString(btttvrmmod));
					pixci_conf.store(fc);
					RuntimeX.execSudoCopy(errctx, fc, pathPixciIniLinux);
				}
				else
				{
					PropertiesX pixci_conf = new PropertiesX(pixci_ini, false);
					pixci_conf.put("driver.pixci.parm", driverparms);
					pixci_conf.put("driver.bt848.rmmod", Integer
							.toString(bt848rmmod));
					pixci_conf.put("driver.bttv.rmmod", Integer
							.toString(btttvrmmod));
					pixci_conf.store();
				}
				// Reached only if no exception was thrown, so any caught failure leaves rc false.
				rc = true;
			}
			catch (InterruptedException e)
			{
				ErrLog.post(errctx, e);
			}
			catch (FileNotFoundException e)
			{
				ErrLog.postFileCreate(errctx, e, pixci_ini.getAbsolutePath());
			}
			catch (IOException e)
			{
				ErrLog.postFile(errctx, e, pixci_ini.getAbsolutePath());
			}
			finally
			{
				if (fc != null)
					new MoiFile(fc).delete();
			}
		}

		return rc;
	}

	public void readDriverParms()
	{
		String driverparms = null;
		if (WinPeer.isWin95() || WinPeer.isWin98() || WinPeer.isWinME())
		{
			driverparms = WinPeer.GetPrivateProfileString("EPIX_XC",
				"PIXCI", "", "SYSTEM.INI");
		}
		if (WinPeer.isWinNT())
		{
			driverparms = WinPeer.RegQueryValueString("HKLM",
				"SYSTEM\\CurrentControlSet\\Services\\" + baseWinNTDriver,
				0, "PIXCI");
		}
		if (WinPeer.isWin2K() || WinPeer.isWinXP() || WinPeer.isWinS03() || WinPeer.isWinVS() || WinPeer.isWin7() || WinPeer.isWin810())
		{
			driverparms = WinPeer.RegQueryValueString("HKLM",
				"SYSTEM\\CurrentControlSet\\Services\\" + baseWin2KDriver,
				0, "PIXCI");
		}
		if (WinPeer.isWinXPx64() || WinPeer.isWinVSx64() || WinPeer.isWin7x64() || WinPeer.isWin81011x64())
		{
			driverparms = WinPeer.RegQueryValueString("HKLM",
				"SYSTEM\\CurrentControlSet\\Services\\" + baseWinXP64Driver,
				0, "PIXCI");
		}
		// If no platform matches, driverparms stays null when it is passed to parseAllParms.
		if (WinPeer.isLinux())
		{
			PropertiesX pixci_conf = new PropertiesX(pathPixciIniLinux, false);
			try
			{
				// A failed load is ignored, and the lookups below then fall back to their
				// defaults.
				pixci_conf.load();
			}
			catch (IOException e)
			{
			}
			// -99 marks a missing key, so a stored value is used and its flag set only when the
			// key is present.
			int rmmodbt848 = pixci_conf
					.getPropertyIntValue("driver.bt848.rmmod", -99);
			if (rmmodbt848 != -99)
			{
				bt848rmmod = rmmodbt848;
				bt848rmmodset = true;
			}
			int rmmodbttv = pixci_conf.getPropertyIntValue(
				"driver.bttv.rmmod", -99);
			if (rmmodbttv != -99)
			{
				btttvrmmod = rmmodbttv;
				btttvrmmodset = true;
			}
			driverparms = pixci_conf.get("driver.pixci.parm", null);
		}
		parseAllParms(driverparms);
	}

	public void defaultDriverParms()
	{
		// Starts from the reset values, so any field that no branch below sets keeps its reset
		// value.
		resetDriverParms();

		if (WinPeer.isWin95() || WinPeer.isWin98() || WinPeer.isWinME())
		{
			// 4 * (1 << 20) is 4194304; the later Windows branches use 32 * (1 << 10), which is
			// 32768.
			im = 4 * (1 << 20);

			mh = 0;

			mu = 0x01;
		}
		if (WinPeer.isWinNT())
		{
			im = 32 * (1 << 10);

			mh = 0;

			mu = 0x01;

			mu |=   0x20 |
				0x8;

			xu = 0x01;
		}

		if (WinPeer.isWin2K() || WinPeer.isWinXP() || WinPeer.isWinS03() || WinPeer.isWinVS() || WinPeer.isWin7() || WinPeer.isWin810())
		{
			im = 32 * (1 << 10);

			mh = 0;

			mu =    0x01 | 0x20 |
				0x8;

			xu = 0x01;

			wt = 32;
		}
		if (WinPeer.isWinXPx64() || WinPeer.isWinVSx64() || WinPeer.isWin7x64() || WinPeer.isWin81011x64())
		{
			im = 32 * (1 << 10);

			// 512 * (1 << 10) is 524288, used for mh on 64-bit Windows and 8-byte Linux pointers;
			// other platforms set mh to 0.
			mh = 512 * (1 << 10);

			mu =    0x01 | 0x20 |
				0x8;

			xu = 0x01;

			wt = 32;
		}

		if (WinPeer.isLinux())
		{
			// A pointer size other than 4 or 8 leaves im, mh and xu at their reset values.
			if (Jpximage.pixelptrsize() == 4)
			{
				im = 4 * (1 << 10);

				mh = 0;

				xu = 0x01;
			}
			if (Jpximage.pixelptrsize() == 8)
			{
				im = 32 * (1 << 10);

				mh = 512 * (1 << 10);

				xu = 0x01;
			}
			mu =    0x8 |
				0x20;
			bt848rmmod = 0;
			btttvrmmod = 0;
		}

		// Added on every platform after its own bits, so Windows 2K-family mu ends as
		// 0x01|0x20|0x8|0x40 = 0x69 and Linux mu as 0x68.
		mu |= 0x40;

		bs = 1;

		po = 5000;

		xm = 0x01;

		dm = 0x01;

		qu = 0x01;

		qs = 0x01;

		serialbufsize = 1024; // default serial port buffer size

		serialoptions = 0;
	}

	public Object clone()
	{
		// The cast gives callers the subclass type from the inherited clone.
		return (XCLIBOpenDriverParms) super.clone();
	}

}
