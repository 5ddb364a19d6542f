class XXLIBOpenDriverAssistDialog extends XXAPDriverAssistDialog

{
	/**
	 * Mode bits are OR'd together in options and argAsstMode and tested with &. Every value here
	 * is a distinct bit, so any new mode needs an unused bit.
	 */
	public static final int MODEDONGLESETUP = 0x0010;
	public static final int MODEHLDONGLESETUP = 0x00010000;
	public static final int MODEKLDONGLESETUP = 0x00020000;
	public static final int MODEADVANCEDBUTTON = 0x200;
	public static final int MODEDRVASSTBUTTON = 0x0004;
	static public final int MODEXCAPSETUP = 1;
	static public final int MODEOPENERROR = 2;
	static public final int MODEFRAMEBUFFERS = 8;
	static public final int MODELOADDRIVER = 0x0020;
	static public final int MODECLSERPORT = 0x0040;
	static public final int MODETTYPORT = 0x0080;
	public static final int MODEXCAPUPDATE = 0x4000;
	public static final int MODETESTFEATURE = 0x00800000;
	public static final int TESTMODE = 0x0400;
	public static final int SKIPUIDMODE = 0x0800;
	public static final int FORCEUIDMODE = 0x1000;
	public static final int AUTORUNMODE = 0x2000;
	public static final int LIBOPENMODE = 0x100;
	public static final int AUTORUNIFOPTIONLESS = 0x00008000;

	class ODAException extends Exception
	{
		public ODAException(String s) { super(s); }
		public ODAException(Frase s) { super(s.string()); }
	}

	/**
	 * Operation codes used as flip-card keys and as dox_op values. Only the codes registered in
	 * preInitCards have a card.
	 */
	protected final int DONOP = 0x30;
	protected final int DOSPLASH = 0x53;
	protected final int DODISPOSE = 0x58;
	protected final int DOTESTFEATURE = 0x1001;

	protected final int DONEWRELEASE = 0x1011;

	protected final int DOINSTALLDONGLE = 0x1021;
	protected final int DOREMOVEDONGLE = 0x1022;
	protected final int DOCOMPILEDONGLE = 0x1024;

	protected final int DOINSTALLDONGLE2 = 0x1031;
	protected final int DOREMOVEDONGLE2 = 0x1032;

	protected final int DOMEMORYSIZE = 0x2001;

	protected final int DODRIVERADVANCED = 0x20A1;
	protected final int DOUPDATEDRIVER = 0x2091;
	protected final int DOINSTALLDRIVER = 0x2092;
	protected final int DOREMOVEDRIVER = 0x2093;
	protected final int DOCLEANDRIVER = 0x2094;
	protected final int DONOTSETUPDRIVER = 0x2095;
	protected final int DOLOADLNXDRIVER = 0x2071;
	protected final int DOUNLOADLNXDRIVER = 0x2072;
	protected final int DOCOMPILELNXDRIVER = 0x2073;
	protected final int DOUNLOAD848DRIVERS = 0x2074;

	protected final int DOINSTALLTTYPORT = 0x2051;
	protected final int DOREMOVETTYPORT = 0x2052;
	protected final int DOCOMPILETTYPORT = 0x2054;
	protected final int DOINSTALLCLSERPORT = 0x2041;
	protected final int DOREMOVECLSERPORT = 0x2042;

	protected final int DOINSTALLV4L2 = 0x2031;
	protected final int DOREMOVEV4L2 = 0x2032;

	protected final int DOINSTALLTWAIN = 0x2021;
	protected final int DOREMOVETWAIN = 0x2022;
	protected final int DOINSTALLFRAMESERVER = 0x2011;
	protected final int DOREMOVEFRAMESERVER = 0x2012;
	protected final int DOINSTALLCOMPORT = 0x2061;
	protected final int DOREMOVECOMPORT = 0x2062;
	protected final int DOINSTALLIMAGEPRO = 0x2081;
	protected final int DOREMOVEIMAGEPRO = 0x2082;

	/**
	 * Indicates to use the old Hardlock GUI.
	 */
	protected final boolean oldHardlockGui = false;
	protected final boolean oldPixciGui = false;
	protected final boolean newInsUnsBtns = true;

	XXLIBOpenDriverServices driver;
	protected Kpxlib pxlib;

	protected final boolean testBtn = false;
	protected final boolean testTrace = false;
	protected final boolean newFeatureDrivers = true;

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

	protected Frase mesgBadFile;
	protected Frase mesgOsDrvReboot;
	protected Frase mesgOsModReboot;
	protected Frase mesgWinDrvRebootAsk;
	protected Frase mesgWinNoBoard;
	protected Frase mesgOsMemReboot;
	protected Frase mesgOsRebootParm;
	protected Frase mesgOsMemRebootMenu;
	protected Frase mesgRestartKey;
	protected Frase mesgForceMem;
	protected Frase mesgForceMem2;
	protected Frase mesgForceMemWow;
	protected Frase mesgNoNewer95;
	protected Frase mesgNoNewerNT;
	protected Frase mesgSetupInstallNow0;
	protected Frase mesgSetupInstallNowQ;
	protected Frase mesgSetupInstallInsQ;
	protected Frase mesgSetupNewer0;
	protected Frase mesgSetupNewerQ;
	protected Frase mesgNoFile1Or2Or3Or4;
	protected Frase mesgLiteMem;
	protected Frase mesgLnxCantCompile3;
	protected Frase mesgCantFinishDriver;

	/**
	 * Same as the full constructor, with "" as options2.
	 */
	public XXLIBOpenDriverAssistDialog(MuiFrame argFrame, MuiInputee argRef, Kpxlib argParentPX,
			int argAsstMode, boolean embedded, XXLIBOpenDriverServices argDriver)
	{
		this( argFrame, argRef, argParentPX, argAsstMode, embedded, argDriver, "" );
	}



	public XXLIBOpenDriverAssistDialog(MuiFrame argFrame, MuiInputee argRef, Kpxlib argParentPX,
			int argAsstMode, boolean embedded, XXLIBOpenDriverServices argDriver, String argOptions2)
	{
		// pxlib and driver are assigned only after super returns. Anything run during the
		// superclass constructor sees them as null.
		super(true, argFrame, argRef, argAsstMode, embedded, argDriver, argOptions2);

		MoiFrases mfs = new MoiFrases(getClass());
		setNameTitleSpc(argParentPX.getBoardName(), mfs, "Driver Assistant");

		pxlib = argParentPX;
		driver = argDriver;
		argOptions = argOptions2;
		this.argAsstMode = argAsstMode;

		mesgBadFile = mfs.ftext("Can't interpret contents of file {0}");
		mesgNoFile1Or2Or3Or4 = mfs.ferror("Can't find either {0}, {1}, {2}, or {3}.");

		// On these Windows versions the reboot messages ask for Restart rather than Shutdown. The
		// {3} placeholder is filled by the caller.
		if( WinPeer.isWin810() || WinPeer.isWin81011x64() )
		{
			mesgOsDrvReboot = mfs.ftext
					("Please restart {3} for the new driver to take effect.  Use Windows' Restart, not Shutdown!");
			mesgOsModReboot = mfs.ftext
					("Please restart {3} for the chnages to take effect.  Use Windows' Restart, not Shutdown!");
		}
		else
		{
			mesgOsDrvReboot = mfs.ftext
					("Please shutdown and restart {3} for the new driver to take effect.");
			mesgOsModReboot = mfs.ftext
					("Please shutdown and restart {3} for the chnages to take effect.");
		}

		mesgWinDrvRebootAsk = mfs.ftext
				("Please shutdown and restart Windows to reinstall the {1} driver.\n"
				+ "Upon startup, when Windows asks for a driver diskette, inform it that the driver can be found in directory '{0}'.");
		mesgCantFinishDriver = mfs.ferror("Can't finish driver installation.");

		if( WinPeer.isWin810() || WinPeer.isWin81011x64() )
		{
			mesgOsMemReboot = mfs.ftext
					("Please restart {3} for the new requested memory size to take effect.  Use Windows' Restart, not Shutdown!");
			mesgOsMemRebootMenu = mfs.ftext("Please restart {1}, selecting:\n"
				+ "\t\f" + "{0}" + "\n"
				+ "\f during boot for the new requested memory size to take effect.  Use Windows' Restart, not Shutdown!");
		}
		else
		{
			mesgOsMemReboot = mfs.ftext
					("Please shutdown and restart {3} for the new requested memory size to take effect.");
			mesgOsMemRebootMenu = mfs.ftext("Please shutdown and restart {1}, selecting:\n"
				+ "\t\f" + "{0}" + "\n"
				+ "\f during boot for the new requested memory size to take effect.");
		}

		mesgForceMem = mfs.ftext
			("Forceful frame buffer allocation is strongly suggested for "
			+ "frame buffer memory sizes above {0} Megabyte, for the current computer system.");
		mesgForceMem2 = mfs.ftext
			("Forceful frame buffer allocation is strongly suggested for "
			+ "frame buffer memory sizes above {0} Megabyte, or when using more than {1} of the computer's memory for frame buffers.");
		mesgForceMemWow = mfs.ferror("Forceful frame buffer allocation can't be enabled, disabled, or modified.\n"
			+ "Windows does not allows use of 'bcdedit' from 32 bit applications on 64 bit Windows.\n"
			+ "Use the 64 bit version of {0}.");
		mesgLiteMem = mfs.ftext("The frame buffer memory request for the {2} has been set.  While {0} is limited "
			+ "to using a maximum of {1} MByte of frame buffer memory, this Driver Assistant allows requesting "
			+ "more memory so as to better support customers using other application programs.");

		mesgWinNoBoard = mfs.ftext("Can't find {0}, driver not installed.  Please shutdown and restart Windows with the {0} installed.");
		mesgOsRebootParm = mfs.ftext
			("Please shutdown and restart {3} for the modified settings to take effect.");
		mesgRestartKey = mfs.ftext("Please restart {0} for the authorization key to be recognized.");

		mesgNoNewer95 = mfs.ftext
			("The newer driver is significantly different than the currently installed driver. Use 'UnInstall {0} Driver' instead.");
		mesgNoNewerNT = mfs.ftext
			("The newer driver is significantly different than the currently installed driver. Use 'UnInstall {0} Driver' and 'Install {0} Driver' instead.");

		mesgSetupInstallNow0 = mfs.ftext
				("The {0} driver does not appear to be installed.");
		mesgSetupInstallNowQ= mfs.ftext
			("Install the {1} driver?");
		mesgSetupInstallInsQ = mfs.ftext
				("The {0} driver does not appear to be installed.  Would you like instructions for installing the {1} driver?");

		mesgSetupNewer0 = mfs.ftext
				("An older version of the {0} driver appears to be installed.");
		mesgSetupNewerQ= mfs.ftext
			("Install the newer {1} driver?");

		mesgLnxCantCompile3 = mfs.ferror
			("The {0} driver can't be compiled.\n"
			+ "Linux's kernel build files are not installed.\n"
			+ "Use your Linux Distribution media and (re)install the kernel build files.");
	}



	@SuppressWarnings("OverlyLongMethod")
	@Override
	protected void buildFeatures(int options, String options2, MoiFrases mfs,
						boolean needsDongle, boolean isReleasePacket
)
	{
		{
			if( (options & (MODEXCAPSETUP)) != 0 )
			{
				if( driver.isLinux )
				{
					// Setup flags: 4 if a dongle is needed, 8 for a release packet. For example,
					// both true gives 12, and needsDongle alone gives 4.
					subLnxDriver = new LnxDriverSetup(this,
										(needsDongle ? 4 : 0)
								| (isReleasePacket ? 8 : 0),
							options);
					subLnxDriver.addTo( mfs, dox_op, flp_card, true, pan_splash);
				}

				if( driver.isWindows )
				{
					subWinDriver = new WinDriverSetup(this,
										(needsDongle ? 4 : 0)
								| (isReleasePacket ? 8 : 0),
							options);
					subWinDriver.addTo(mfs, dox_op, flp_card, true, pan_splash);
				}
			}
		}

		{
			// When MODEXCAPSETUP is also set, these assignments replace the subLnxDriver or
			// subWinDriver created by the setup block above. The panel mode is 1 only when
			// MODELOADDRIVER is set.
			if( (options & (MODEOPENERROR | MODEDRVASSTBUTTON | MODELOADDRIVER)) != 0 )
			{
				if( driver.isLinux )
				{
					subLnxDriver = new LnxDriver(this, (options & MODELOADDRIVER) != 0 ? 1 : 0);
					subLnxDriver.addTo(mfs, dox_op, flp_card, false, null);
					dox_op.updateVar(DOLOADLNXDRIVER);
				}
				if( driver.isWindows )
				{
					subWinDriver = new WinDriver(this, (options & MODELOADDRIVER) != 0 ? 1 : 0);
					subWinDriver.addTo(mfs, dox_op, flp_card, false, null);
					dox_op.updateVar(DOINSTALLDRIVER);
				}
			}
		}

		// Memory panels are built for each OS flag that is true. DOMEMORYSIZE is passed to
		// updateVar even when neither OS flag is set.
		if( (options & (MODEFRAMEBUFFERS | MODEDRVASSTBUTTON | MODEOPENERROR)) != 0 )
		{
			if( driver.isWindows )
			{
				subWinMemory = new WinMemory(this, this);
				subWinMemory.addTo(mfs, dox_op, flp_card, true, null);
			}

			if( driver.isLinux )
			{
				subLnxMemory = new LnxMemory(this, this);
				subLnxMemory.addTo(mfs, dox_op, flp_card, true, null);
			}

			dox_op.updateVar(DOMEMORYSIZE);
		}

		// special is true only when there is no dongle and no release packet.
		if( (options & MODEADVANCEDBUTTON) != 0 )
		{
			XXLIBOpenDriverServices xlds = driver;
			String opts2 = argOptions;
			boolean special = !needsDongle && !isReleasePacket;
			subAdvanced = new AdvancedPanel(this, this, xlds, opts2, true, special);
			subAdvanced.addTo(mfs, dox_op, flp_card, true, pan_splash);
			dox_op.updateVar(DODRIVERADVANCED);
		}
		// When MODEADVANCEDBUTTON is also set, this replaces the subAdvanced built just above. It
		// passes true as the fifth argument in that case.
		if( (options & (MODEDRVASSTBUTTON | MODEOPENERROR)) != 0 )
		{
			XXLIBOpenDriverServices xlds = driver;
			String opts = argOptions;
			boolean special = !needsDongle && !isReleasePacket;
			subAdvanced = new AdvancedPanel(this, this, xlds, opts, (options & MODEADVANCEDBUTTON) != 0, special);
			subAdvanced.addTo(mfs, dox_op, flp_card, false, null);
			dox_op.updateVar(DODRIVERADVANCED);
		}

		// DOINSTALLCLSERPORT is passed to updateVar on Linux too, although the serial panels are
		// only built on Windows.
		if( (options & (MODECLSERPORT | MODEDRVASSTBUTTON)) != 0 )
		{
			if( driver.isWindows )
			{
				subClSerial = new CLSerial(this, (options & MODECLSERPORT) != 0 ? 1 : 0);
				subClSerial.addTo(mfs, dox_op, flp_card, true, null);

				subComSerial = new COMSerial(this, (options & MODECLSERPORT) != 0 ? 1 : 0);
				subComSerial.addTo(mfs, dox_op, flp_card, true, null);
			}

			dox_op.updateVar(DOINSTALLCLSERPORT);
		}

		// DOINSTALLTTYPORT is passed to updateVar on Windows too, although the TTY panel is only
		// built on Linux.
		if( (options & (MODETTYPORT | MODEDRVASSTBUTTON)) != 0 )
		{
			if( driver.isLinux )
			{
				subTTYDriver = new TTYDriver(this);
				subTTYDriver.addTo(mfs, dox_op, flp_card, false, null);
			}

			dox_op.updateVar(DOINSTALLTTYPORT);
		}

		if( (options & (MODEDRVASSTBUTTON)) != 0 )
		{
			if( driver.isLinux )
			{
				subV4L2Driver = new V4L2Driver(this);
				subV4L2Driver.addTo(mfs, dox_op, flp_card, false, null);
			}
		}

		if( (options & (MODEDRVASSTBUTTON)) != 0 )
		{
			if( driver.isWindows )
			{
				subTwainDriver = new TwainDriver(this, this);
				subTwainDriver.addTo(mfs, dox_op, flp_card, false, null);

				subImageProDriver = new ImageProDriver(this, this);
				subImageProDriver.addTo(mfs, dox_op, flp_card, false, null);

				subFrameServerDriver = new FrameServerDriver(this);
				subFrameServerDriver.addTo(mfs, dox_op, flp_card, false, null);
		   }
		}

		// MODEHLDONGLESETUP alone builds only the Hardlock panel, and MODEKLDONGLESETUP alone
		// builds only the Keylok panel. MODEDONGLESETUP or MODEDRVASSTBUTTON builds both.
		if( (options & (MODEHLDONGLESETUP | MODEKLDONGLESETUP | MODEDONGLESETUP | MODEDRVASSTBUTTON)) != 0 )
		{
			if( driver.isWindows )
			{
				if( (options & (MODEHLDONGLESETUP | MODEDONGLESETUP | MODEDRVASSTBUTTON)) != 0 )
				{
					// Panel mode is 1 only under MODEDONGLESETUP, not under the single-dongle
					// bits.
					subWinHardlock = new XXAPDriverAssistDialog.WinHardlock(this,
										(options & MODEDONGLESETUP) != 0 ? 1 : 0);
					subWinHardlock.addTo(mfs, dox_op, flp_card, true, null);
				}
				if( (options & (MODEKLDONGLESETUP | MODEDONGLESETUP | MODEDRVASSTBUTTON)) != 0 )
				{
					subWinKeylok = new XXAPDriverAssistDialog.WinKeylok(this,
										(options & MODEDONGLESETUP) != 0 ? 1 : 0);
					subWinKeylok.addTo(mfs, dox_op, flp_card, true, null);
				}
			}
			if( driver.isLinux )
			{
				if( (options & (MODEHLDONGLESETUP | MODEDONGLESETUP | MODEDRVASSTBUTTON)) != 0 )
				{
					subLnxHardlock = new XXAPDriverAssistDialog.LnxHardlock(this,
										(options & MODEDONGLESETUP) != 0 ? 1 : 0);
					subLnxHardlock.addTo(mfs, dox_op, flp_card, true, null);
				}
				if( (options & (MODEKLDONGLESETUP | MODEDONGLESETUP | MODEDRVASSTBUTTON)) != 0 )
				{
					subLnxKeylok = new XXAPDriverAssistDialog.LnxKeylok(this,
										(options & MODEDONGLESETUP) != 0 ? 1 : 0);
					subLnxKeylok.addTo(mfs, dox_op, flp_card, true, null);
				}
			}
			dox_op.updateVar(DOINSTALLDONGLE);
		}

		if( (options & (MODEXCAPUPDATE | MODEDRVASSTBUTTON)) != 0 )
		{
			subUpdate = new XXAPDriverAssistDialog.Update(this);
			subUpdate.addTo(mfs, dox_op, flp_card, false, null);
			dox_op.updateVar(DONEWRELEASE);
		}
		// This runs after every other block. In driver-assistant and open-error modes, DONOP is
		// therefore the last value passed to updateVar. For example, options = MODEDRVASSTBUTTON
		// on Windows builds the driver, memory, advanced, serial, Twain, ImagePro, frame-server,
		// both dongle and update panels, then ends on DONOP.
		if( (options & (MODEDRVASSTBUTTON | MODEOPENERROR)) != 0 )
			dox_op.updateVar(DONOP);
	}



	@Override
	protected void preInitCards()
	{
		// Every registered code shares this one empty box as its placeholder card.
		MuiBoxN emptyBox = new MuiBoxN("");

		flp_card = new MuiFlip();
		flp_card.addFlip(DONOP, emptyBox);
		flp_card.addFlip(DODISPOSE, emptyBox);
		flp_card.addFlip(DOUPDATEDRIVER, emptyBox);
		flp_card.addFlip(DOCOMPILELNXDRIVER, emptyBox);
		flp_card.addFlip(DOINSTALLDRIVER, emptyBox);
		flp_card.addFlip(DOREMOVEDRIVER, emptyBox);
		flp_card.addFlip(DOCLEANDRIVER, emptyBox);
		flp_card.addFlip(DONOTSETUPDRIVER, emptyBox);

		flp_card.addFlip(DOREMOVEDONGLE, emptyBox);
		flp_card.addFlip(DOCOMPILEDONGLE, emptyBox);
		flp_card.addFlip(DOINSTALLDONGLE, emptyBox);

		flp_card.addFlip(DOMEMORYSIZE, emptyBox);

		flp_card.addFlip(DONEWRELEASE, emptyBox);
		flp_card.addFlip(DOLOADLNXDRIVER, emptyBox);
		flp_card.addFlip(DOUNLOADLNXDRIVER, emptyBox);
		flp_card.addFlip(DOUNLOAD848DRIVERS, emptyBox);
		flp_card.addFlip(DOINSTALLCLSERPORT, emptyBox);
		flp_card.addFlip(DOREMOVECLSERPORT, emptyBox);
		flp_card.addFlip(DOINSTALLCOMPORT, emptyBox);
		flp_card.addFlip(DOREMOVECOMPORT, emptyBox);
		flp_card.addFlip(DOCOMPILETTYPORT, emptyBox);
		flp_card.addFlip(DOREMOVETTYPORT, emptyBox);
		flp_card.addFlip(DOINSTALLTTYPORT, emptyBox);
		flp_card.addFlip(DOSPLASH, emptyBox);
		flp_card.addFlip(DODRIVERADVANCED, emptyBox);

		flp_card.addFlip(DOINSTALLFRAMESERVER, emptyBox);
		flp_card.addFlip(DOREMOVEFRAMESERVER, emptyBox);
		flp_card.addFlip(DOINSTALLTWAIN, emptyBox);
		flp_card.addFlip(DOREMOVETWAIN, emptyBox);
		flp_card.addFlip(DOINSTALLIMAGEPRO, emptyBox);
		flp_card.addFlip(DOREMOVEIMAGEPRO, emptyBox);
	}



	@Override
	public void dispose()
	{
		// Any pending abort object is aborted and destroyed before the superclass disposes the
		// dialog.
		if( abort != null )
			abort.abortAndDestruct();
		super.dispose();
	}



	@Override
	protected void getMuiInput()
	{
		// Copies the chosen operation code from dox_op into oper.
		oper = dox_op.getTheVar().get();
	}



	@SuppressWarnings({"EmptyMethod", "NoopMethodInAbstractClass"})
	protected void build_drvLNXSelectObj(MoiFrases mfs, MuiLostInput dox,
										 String project, int geoman)
	{
	}



	@SuppressWarnings({"EmptyMethod", "NoopMethodInAbstractClass"})
	protected void build_drv2LNXSelectObj(MoiFrases mfs, MuiLostInput dox,
										  String version, int geoman)
	{
	}



	protected void build_drv3LNXSelectObj(MoiFrases mfs, MuiLostInput dox,
										  String version, int geoman)
	{
	}



	/**
	 * Rebuilds the Linux driver version list from the directories under
	 * ../drivers/<linux_targetarch>. A directory is listed only if it contains a basisver entry.
	 * If no project is passed, the current dox selection is kept when it is still listed.
	 */
	protected void build_drvLNXSelectObj(MoiFrases mfs, MuiLostInput dox,
										 String project, String basisver, int geoman)
	{
		// The selection is read before removeAll. A null project with no prior selection becomes
		// "", which matches no directory.
		if( project == null )
			project = (String) dox.getTheVar().get();
		if( project == null )
			project = "";
		dox.removeAll();

		MoiFile dir = new MoiFile(XXAP.getHomePath("../drivers/" + driver.linux_targetarch));
		String[] files = dir.list();
		// A null list from the directory leaves dox empty, so the "None Found" branch below runs.
		if( files != null )
		{
			// The list is sorted before scanning, so "first found" below means first in sorted
			// order.
			StringX.sort(files);
			int idxos = -1;
			int idxsel = -1;
			int idxrel = -1;
			for( int i = 0; i < files.length; i++ )
			{
				if( files[i].equals("src")
						|| files[i].startsWith("src_")
						|| files[i].startsWith("ttysrc_") )
				{
					// source directories are not selectable
				}
				else if( new MoiFile(dir.getPath() + MoiFile.separator + files[i]
						+ MoiFile.separator + basisver).exists() )
				{
					dox.addItem(null, files[i], files[i]);
					// Matches are case-insensitive. If two names differ only in case, the later
					// one in sorted order wins.
					if( files[i].equalsIgnoreCase(driver.sysprop_osversion) )
						idxos = i;
					if( files[i].equalsIgnoreCase(project) )
						idxsel = i;
					// Only the first selectable directory is kept as the last-resort choice.
					if( idxrel < 0 )
						idxrel = i;
				}
			}
			// The indices point into files, not into dox positions, so the stored value is the
			// directory name.
			if( idxsel >= 0 )
				dox.setVar(new RefObjectVar(files[idxsel]));
			// Otherwise prefer the running OS version.
			else if( idxos >= 0 )
				dox.setVar(new RefObjectVar(files[idxos]));
			// Otherwise select the first one found.
			else if( idxrel >= 0 )
				dox.setVar(new RefObjectVar(files[idxrel]));
		}

		// "None Found" carries a null value. dox_op is only activated when at least one real
		// version was listed.
		if( dox.getLength() == 0 )
			dox.addItem(mfs, "None Found", null);
		else
			dox_op.setActive1(true, geoman);
	}
}
