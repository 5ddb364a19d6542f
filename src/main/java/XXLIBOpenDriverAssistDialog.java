import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.util.Arrays;
import java.util.Vector;

/**
 * <b>XXLIBOpenDriverAssistDialog</b> presents an assistant for installation
 * and configuration of specific operating system drivers for the Open
 * function.
 **/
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

	class ODAException extends XXAPDriverAssistDialog.ODAException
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
			subAdvanced.addTo(mfs, dox_op, flp_card, false, pan_splash);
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
										 String project, int oper)
	{
	}



	@SuppressWarnings({"EmptyMethod", "NoopMethodInAbstractClass"})
	protected void build_drv2LNXSelectObj(MoiFrases mfs, MuiLostInput dox,
										  String version, int oper)
	{
	}



	protected void build_drv3LNXSelectObj(MoiFrases mfs, MuiLostInput dox,
										  String version, int oper)
	{
	}



	/**
	 * Rebuilds the Linux driver version list from the directories under
	 * ../drivers/<linux_targetarch>. A directory is listed only if it contains a basisver entry.
	 * If no project is passed, the current dox selection is kept when it is still listed.
	 */
	protected void build_drvLNXSelectObj(MoiFrases mfs, MuiLostInput dox,
										 String project, String basisver, int oper)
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
			dox_op.setActive1(true, oper);
	}

	/**
	 * Main features.
	 */
	class Feature
	{
		/**
		 * Bit flags meant to be ORed; NOTADMIN and NOTROOT use separate bits 4 and 8.
		 */
		static final int LOADONLY = 1;			// allow load only
		static final int INSTALLONLY = 1;		// allow install only
		static final int UPDATEONLY = 2;		// allow update only
		static final int NOTADMIN = 4;			// allow w/o admin
		static final int NOTROOT = 8;			// allow w/o root

		/**
		 * Add this Feature to frases and input.
		 *
		 * @param frases container.
		 * @param input MUI container.
		 * @param flip Flip container.
		 * @param initTags true to initialize tags.
		 */
		public void addTo(
			MoiFrases frases,
			MuiDoxInput input,
			MuiFlip flip,
			boolean initTags)
		{
		}

		/**
		 * Perform the feature.
		 *
		 * @param x unit number.
		 * @param y unit number.
		 * @param cmd command number.
		 * @param errctx error context.
		 * @param parent window.
		 * @param services to use.
		 */
		public void run(
			int x, int y, int cmd, MuiErrorContext errctx,
			Component parent, final XCLIBOpenDriverServices services)
		{
		}

		/**
		 * Determine buttons that should be enabled.
		 *
		 * @param cmd command number.
		 * @return bit set of enabled buttons.
		 */
		public int btnsEnabled(int cmd)
		{
			// The default enables no buttons; subclasses override.
			return 0;
		}

		/**
		 * Determine buttons that should be visible.
		 *
		 * @param cmd command number.
		 * @return bit set of visible buttons.
		 */
		public int btnsVisible(int cmd)
		{
			// The per-command form falls back to the command-independent set, so a subclass may
			// override either.
			return btnsVisible();
		}

		/**
		 * Determine buttons that should be visible.
		 *
		 * @return bit set of visible buttons.
		 */
		public int btnsVisible()
		{
			// The default shows no buttons.
			return 0;
		}

		/**
		 * Determine statuses that should be visible.
		 *
		 * @param cmd command number.
		 * @return bit set of visible statuses.
		 */
		public int statsVisible(int cmd)
		{
			// The default shows no statuses.
			return 0;
		}

		/**
		 * Perform feature help action
		 *
		 * @param errf error flag
		 * @param errctx error context
		 */
		protected void muiActionHelpBtn(int errf, Object errctx)
		{
		}
	}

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
			case DONEWRELEASE:
				return subUpdate;

			case DOINSTALLDONGLE:
				return (driver.isWindows) ? subWinHardlock : driver.isLinux ? subLnxHardlock : null;
			case DOREMOVEDONGLE:
				return (driver.isWindows) ? subWinHardlock : driver.isLinux ? subLnxHardlock : null;

			case DOINSTALLDONGLE2:
				return (driver.isWindows) ? subWinKeylok : driver.isLinux ? subLnxKeylok : null;
			case DOREMOVEDONGLE2:
				return (driver.isWindows) ? subWinKeylok : driver.isLinux ? subLnxKeylok : null;

			case DOMEMORYSIZE:
				return (driver.isWindows) ? subWinMemory : driver.isLinux ? subLnxMemory : null;

			case DOINSTALLFRAMESERVER:
				return subFrameServerDriver;
			case DOREMOVEFRAMESERVER:
				return subFrameServerDriver;

			case DOINSTALLTWAIN:
				return subTwainDriver;
			case DOREMOVETWAIN:
				return subTwainDriver;

			case DOINSTALLV4L2:
				return subV4L2Driver;
			case DOREMOVEV4L2:
				return subV4L2Driver;

			case DOINSTALLCLSERPORT:
				return subClSerial;
			case DOREMOVECLSERPORT:
				return subClSerial;

			case DOINSTALLTTYPORT:
				return subTTYDriver;
			case DOREMOVETTYPORT:
				return subTTYDriver;

			case DOINSTALLCOMPORT:
				return subComSerial;
			case DOREMOVECOMPORT:
				return subComSerial;

			case DOLOADLNXDRIVER:
				return subLnxDriver;
			case DOUNLOADLNXDRIVER:
				return subLnxDriver;
			case DOUNLOAD848DRIVERS:
				return subLnxDriver;

			case DOINSTALLIMAGEPRO:
				return subImageProDriver;
			case DOREMOVEIMAGEPRO:
				return subImageProDriver;

			case DOUPDATEDRIVER:
				return (driver.isWindows) ? subWinDriver : driver.isLinux ? subLnxDriver : null;
			case DOINSTALLDRIVER:
				return (driver.isWindows) ? subWinDriver : driver.isLinux ? subLnxDriver : null;
			case DOREMOVEDRIVER:
				return (driver.isWindows) ? subWinDriver : driver.isLinux ? subLnxDriver : null;
			case DOCLEANDRIVER:
				return (driver.isWindows) ? subWinDriver : driver.isLinux ? subLnxDriver : null;
			case DONOTSETUPDRIVER:
				return (driver.isWindows) ? subWinDriver : driver.isLinux ? subLnxDriver : null;

			case DODRIVERADVANCED:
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
					// A deleted subkey's siblings shift down one index, so idx is enumerated
					// again; a subkey that could not be deleted is passed over.
					if( !idSubkey.equals( WinPeer.RegEnumSubKey( hive, subkey, 0, idx ) ) )
						idx--;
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

		/**
		 * Builds all advanced widgets, loads current driver and device parameters into them, then
		 * arranges them on cards. The options string is searched for "Advanced:4GBOnly"; stdAlone
		 * suppresses the intro Note card.
		 */
		public AdvancedPanel(
			MuiWindow window,
			XXLIBOpenDriverAssistDialog s,
			XXLIBOpenDriverServices services,
			String options,
			boolean stdAlone,
			boolean nopWoutAdmin)
		{
			// Outer dialog used for text helpers and messages.
			this.s = s;
			this.options = options;
			this.nopWoutAdmin = nopWoutAdmin;
			this.stdAlone = stdAlone;

			// With sudo available on Linux, or runas on Windows, the items gated on nopWoutAdmin
			// below are offered even without admin rights.
			if (services.isLinux && services.useExecSudo)
				this.nopWoutAdmin = true;

			if (services.isWindows && XCLIBOpenDriverParms.useExecRunas)
				this.nopWoutAdmin = true;

			MoiFrases frases = new MoiFrases(getClass());

			// Marks labels of items that need an OS restart. The intro note's dpix "*" must stay
			// in step with this suffix.
			dagger = " *";

		// advanced widgets

		// shared interrupts
		on_shareirq = new MuiOnInput(
			this, new RefIntVar(0),
			1, 1, frases,
			"Allow Shared IRQ (-QS)",
			true, true, 2048);

		// use interrupts
		on_useirq = new MuiOnInput(
			this, new RefIntVar(0),
			1, 1, frases,
			"Use IRQ (-QU)",
			true, true, 2048);

		// shared memory
		on_sharemem = new MuiOnInput(
			this, new RefIntVar(0),
			1, 1, frases,
			"Reserve & Share Frame Buffer Memory (-XM)" + dagger,
			"Reserve & Share Memory (-XM)",
			true, nopWoutAdmin, 2048);

		// shared units
		on_shareunit = new MuiOnInput(
			this, new RefIntVar(0),
			1, 1, frases,
			"Allow Shared Units (-XU)",
			true, true, 2064);

		// memory mapping

		// memory map options
		// (serial data buffer, per frame buffer status,
		// init clear, clear frame buffers on format change
		// map direct vs on-demand)
		gon_memmap = new MuiGOnInput(
			this, new RefIntVar(0), true, 0x800);
		// The two mapping items are separate bits, 1 and 2, each checked on its own mask.
		gon_memmap.addItem(frases, "Map Frame Buffer Direct into App (-MU)",
			1, 1, true);
		gon_memmap.addItem(frases, "Map Frame Buffer on Demand in Sys (-MU)",
			2, 2, true);

		// Value 0 under mask 4 means this item corresponds to bit 0x04 being clear.
		gon_memmap.addItem(frases,
			"Init Clear of Frame Buffers (-MU)" + dagger,
			"Init Clear of Frame Buffers (-MU)",
			0, 4,
			nopWoutAdmin);
		gon_memmap.addItem(frases, "Clear Frame Buffers on Format Change (-MU)",
			"Clear Frame Buffers on Format Change (-MU)",
			0x40, 0x40, true);

		// This and the next item share mask 0x08 with values 0 and 0x08, so they are the two
		// states of one bit. Both are offered only on the NT-family Windows versions.
		gon_memmap.addItem(frases,
			"Per-Frame Buffer Status: Use Frame Buffer Memory (-MU)",
			0, 0x08,
			services.isWinNT|services.isWin2K||services.isWinXP||services.isWinXPx64||services.isWinS03||
			services.isWinVS||services.isWinVSx64||
			services.isWin7||services.isWin7x64||services.isWin81011||services.isWin81011x64);
		gon_memmap.addItem(frases,
			"Per-Frame Buffer Status: Use System Memory (-MU)",
			0x08, 0x08,
			services.isWinNT|services.isWin2K||services.isWinXP||services.isWinXPx64||services.isWinS03||
			services.isWinVS||services.isWinVSx64||
			services.isWin7||services.isWin7x64||services.isWin81011||services.isWin81011x64);

		// Same two-state pattern as the status pair, on bit 0x20.
		gon_memmap.addItem(frases,
			"Serial Data Buffer: Use Frame Buffer Memory (-MU)",
			0, 0x20,
			services.isWinNT|services.isWin2K||services.isWinXP||services.isWinXPx64||services.isWinS03||
			services.isWinVS||services.isWinVSx64||
			services.isWin7||services.isWin7x64||services.isWin81011||services.isWin81011x64);
		gon_memmap.addItem(frases,
			"Serial Data Buffer: Use System Memory (-MU)",
			0x20, 0x20,
			services.isWinNT|services.isWin2K||services.isWinXP||services.isWinXPx64||services.isWinS03||
			services.isWinVS||services.isWinVSx64||
			services.isWin7||services.isWin7x64||services.isWin81011||services.isWin81011x64);

		// per-frame buffer status line
		gon_bufstat = new MuiGOnInput(
			this, new RefIntVar(0), true, 0x800);
		gon_bufstat.addItem(frases,
			"Stamp Per-Frame Buffer Status (-BS)" + dagger,
			1, 1, nopWoutAdmin);

		// Win NT and later memory partitions
		gon_oswinnt1 = new MuiGOnInput(
			this, new RefIntVar(0), true, 0x800);
		// With "Advanced:4GBOnly" in options, only the below-4 GiB restriction is offered in this
		// group, and the dialog opens on the card that shows it.
		if (options.indexOf("Advanced:4GBOnly") < 0)
			gon_oswinnt1.addItem(frases,
				"Additional Non-Forceful Memory Partitions (-WT)" + dagger,
				"Additional Non-Forceful Memory Partitions (-WT)",
				0x40, 0x40,
				nopWoutAdmin&(services.isWinNT|services.isWin2K||services.isWinXP||services.isWinXPx64||services.isWinS03||
				services.isWinVS||services.isWinVSx64||
				services.isWin7||services.isWin7x64||services.isWin81011||services.isWin81011x64));
		// The 4 GiB restriction is offered only on 64-bit Windows variants, and only when
		// nopWoutAdmin allows restart-only items.
		gon_oswinnt1.addItem(frases,
			"Restrict Non-Forceful Memory to be below 4 GiByte (-WT)" + dagger,
			"Restrict Non-Forceful Memory to be below 4 GiByte (-WT)",
			0x80, 0x80,
			nopWoutAdmin&(services.isWinXPx64||services.isWinVSx64||services.isWin7x64||services.isWin81011x64));
		// Windows hibernate compatibility patch
		gon_oswinnt2 = new MuiGOnInput(
			this, new RefIntVar(0), true, 0x800);
		gon_oswinnt2.addItem(frases,
			"Windows' Hibernate Compatibility Patch (-WT)" + dagger,
			"Windows' Hibernate Compatibility Patch (-WT)",
			0x100, 0x100,
			nopWoutAdmin&(services.isWinVS||services.isWinVSx64||
			services.isWin7||services.isWin7x64||services.isWin81011||services.isWin81011x64));
		// symbolic link for V3.8.0 driver compatibility
		gon_winsymlink = new MuiGOnInput(
			this, new RefIntVar(0), true, 0x800);
		gon_winsymlink.addItem(frases,
			"Windows' Symbolic Link for V3.8.0 Driver Compatibility (-WT)"
				+ dagger,
			"Windows' Symbolic Link for V3.8.0 Driver Compatibility (-WT)",
			0x1000, 0x1000,
			nopWoutAdmin&(services.isWin2K||services.isWinXP||services.isWinXPx64||services.isWinS03||
			services.isWinVS||services.isWinVSx64||
			services.isWin7||services.isWin7x64||services.isWin81011||services.isWin81011x64));
		// disable ioctl 'direct' mode
		gon_winioctldirect = new MuiGOnInput(
			this, new RefIntVar(0), true, 0x800);
		gon_winioctldirect.addItem(frases,
			"Windows' Disable use of Ioctl 'Direct' Mode (-WT)" + dagger,
			"Windows' Disable use of Ioctl 'Direct' Mode (-WT)",
			0x200, 0x200, nopWoutAdmin);

		// memory
		on_memextra = new MuiOnInput(
			this, new RefIntVar(0), 0x40, 0x40, frases,
			"Extra Non-Forceful Memory Partitions (-WT)" + dagger,
			"Extra Non-Forceful Memory Partitions (-WT)",
			true,
			nopWoutAdmin & false,
			(services.isWinNT|services.isWin2K||services.isWinXP||services.isWinXPx64||services.isWinS03||
			services.isWinVS||services.isWinVSx64||
			services.isWin7||services.isWin7x64||services.isWin81011||services.isWin81011x64)?
				3:0);

		// Linux restrict memory to 4 GiB
		gon_linux = new MuiGOnInput(
			this, new RefIntVar(0), true, 0x800);
		gon_linux.addItem(frases, "Restrict Non-Forceful Memory to be below 4 GiByte (-LX)" + dagger,
			0x80, 0x80,
			nopWoutAdmin&services.isLinux64);

		// Linux avoid coherent<->user memory copy
		gon_linux2 = new MuiGOnInput(
			this, new RefIntVar(0), true, 0x800);
		gon_linux2.addItem(frases, "Linux' Avoid Coherent<->User Memory Copy (-LX)" + dagger,
			0x200, 0x200, nopWoutAdmin);

		// timer
		gon_timer = new MuiGOnInput(
			this, new RefIntVar(0),
			true, 133120);
		// The timer group uses mask 0xFF, so its items are mutually exclusive codes in the low
		// byte rather than independent bits. Code 0 disables stamping on every OS, but the same
		// code means different sources per OS: 1 is system time on Windows and jiffies on Linux.
		gon_timer.addItem(frases, "Time Stamping Disabled (-TI)" + dagger,
			"Time Stamping Disabled (-TI)",
			0, 0xFF, nopWoutAdmin);
		if (services.isWin95 || services.isWin98 || services.isWinME)
		{
			gon_timer.addItem(frases, "Time Stamping w. System Time (-TI)" + dagger,
				"Time Stamping w. System Time (-TI)",
				1, 0xFF, nopWoutAdmin);
			gon_timer.setTip(frases,
				"See Windows Get_Last_Updated_System_Time documentation.",
				1, 0xFF);
		}
		if (services.isWinNT)
		{
			gon_timer.addItem(frases, "Time Stamping w. System Time (-TI)" + dagger,
				"Time Stamping w. System Time (-TI)",
				1, 0xFF, nopWoutAdmin);
			gon_timer.setTip(frases,
				"See Windows KeQuerySystemTime documentation.",
				1, 0xFF);
		}
		if (services.isWin2K||services.isWinXP||services.isWinXPx64||services.isWinS03||
			services.isWinVS||services.isWinVSx64||
			services.isWin7||services.isWin7x64||services.isWin81011||services.isWin81011x64)
		{
			gon_timer.addItem(frases, "Time Stamping w. System Time (-TI)" + dagger,
				"Time Stamping w. System Time (-TI)",
				1, 0xFF, nopWoutAdmin);
			gon_timer.addItem(frases, "Time Stamping w. Tick Count (-TI)" + dagger,
				"Time Stamping w. Tick Count (-TI)",
				4, 0xFF, nopWoutAdmin);
			gon_timer.addItem(frases, "Time Stamping w. Interrupt Time (-TI)" + dagger,
				"Time Stamping w. Interrupt Time (-TI)",
				3, 0xFF, nopWoutAdmin);
			gon_timer.addItem(frases, "Time Stamping w. Performance Counter (-TI)" + dagger,
				"Time Stamping w. Performance Counter (-TI)",
				2, 0xFF, nopWoutAdmin);
			// Code 5 is offered only on the 8/10/11 family, even though it is added for every OS
			// in this branch.
			gon_timer.addItem(frases, "Time Stamping w. System Time Precise (-TI)" + dagger,
				"Time Stamping w. System Time Precise (-TI)",
				5, 0xFF,
				nopWoutAdmin&(services.isWin81011||services.isWin81011x64));
			// Each tip is keyed by the same value and mask as its item; changing an item's code
			// without changing its tip leaves the tip on the wrong entry.
			gon_timer.setTip(frases,
				"See Windows KeQuerySystemTime documentation.",
				1, 0xFF);
			gon_timer.setTip(frases,
				"See Windows KeQueryTickCount documentation.",
				4, 0xFF);
			gon_timer.setTip(frases,
				"See Windows KeQueryInterruptTime documentation.",
				3, 0xFF);
			gon_timer.setTip(frases,
				"See Windows KeQueryPerformanceCounter documentation.",
				2, 0xFF);
			gon_timer.setTip(frases,
				"See Windows KeQuerySystemTimePrecise documentation. ",
				5, 0xFF);
		}
		if (services.isLinux)
		{
			// allow selection of alternates
			gon_timer.addItem(frases, "Time Stamping w. Jiffies (-TI)" + dagger,
				"Time Stamping w. Jiffies (-TI)",
				1, 0xFF, nopWoutAdmin);
			gon_timer.addItem(frases, "Time Stamping w. Jiffies_64 (-TI)" + dagger,
				"Time Stamping w. Jiffies_64 (-TI)",
				3, 0xFF, nopWoutAdmin);
			gon_timer.addItem(frases, "Time Stamping w. Time of Day (-TI)" + dagger,
				"Time Stamping w. Time of Day (-TI)",
				2, 0xFF, nopWoutAdmin);
			gon_timer.addItem(frases, "Time Stamping w. Raw Monotonic (-TI)" + dagger,
				"Time Stamping w. Raw Monotonic (-TI)",
				4, 0xFF, nopWoutAdmin);

			gon_timer.setTip(frases,
				"See Linux HZ & jiffies() documentation.",
				1, 0xFF);
			gon_timer.setTip(frases,
				"See Linux do_gettimeofday(), getnstimeofday(), or ktime_get_real_ts64()" +
				" documentation.",
				2, 0xFF);
			gon_timer.setTip(frases,
				"See Linux HZ & get_jiffies_64() documentation.",
				3, 0xFF);
			gon_timer.setTip(frases,
				"See Linux getrawmonotonic() or ktime_get_raw_ts64() documentation.",
				4, 0xFF);
		}

		// SV5 PCI Mode Selection
		gon_sv5 = new MuiGOnInput(
			this, new RefIntVar(0),
			true, 0x800);
		gon_sv5.addItem(frases, "VIA/SIS PCI Controller Compatibility (-SV5)"+dagger,
			"VIA/SIS PCI Controller Compatibility (-SV5)",
			0x4, 0x4, nopWoutAdmin);
		gon_sv5.addItem(frases, "430FX PCI Controller Compatibility (-SV5)"+dagger,
			"430FX PCI Controller Compatibility (-SV5)",
			0x2, 0x2, nopWoutAdmin);

		// SV6 PCI Mode Selection
		gon_sv6 = new MuiGOnInput(
			this, new RefIntVar(0),
			true, 0x800);
		gon_sv6.addItem(frases, "VIA/SIS PCI Controller Compatibility (-SV6)"+dagger,
			"VIA/SIS PCI Controller Compatibility (-SV6)",
			0x8, 0x8, nopWoutAdmin);

		// poll period
		ni_pollperiod = new MuiNumInput(this, frases, "Poll Period (-PO)",
			null, new RefDblVar(0.),
			new MoiConstraintDblTime(0., 5000000.),
			new MoiStrDblTime(102, 3,
				MuiStyle.intWidth, 1., 7,
				2,
				1),
			new MoiIncDecDbl(1.),
			MuiStyle.intWidth,
			4259840);

		// units
		ni_physunitmap = new MuiNumInput(this, frases, "Unit Selection (-DM)",
			null, new RefIntVar(0),
			new MoiConstraintLong(0L, IntX.mask(16)),
			new MoiStrLong(2, 65535L, true),
			null,
			MuiStyle.intWidth*2,
			1077936128);
		// Holds one checkbox per unit bit, filled by the loop below.
		gon_physunitmap = new MuiGOnInput(
			this, new RefIntVar(0), true, 0);

		// add unit selection items, 8 per row in descending order
		for (int i = 0; i < 16; i += 8)
		{
			int bit = 8;
			while (--bit >= 0)
			{
				if (i + bit >= 16)
					continue;

				gon_physunitmap.addItem(frases,
					Integer.toString(i+bit),
					"Unit Selection "+(i+bit), (1<<(i+bit)), (1<<(i+bit)),
					true);
			}
		}

		// memory
		ni_memsize = new MuiNumInput(this, frases, "Allocated/Assumed Size (-IM)",
			null, new RefLongVar(0L),
			new MoiConstraintLong(0L,
				Jpximage.pixelptrsize() == 4 ? 4294967295L : Long.MAX_VALUE),
			new MoiStrLongBytes(2, 990, 2, 1),
			new MoiIncDecLong(4L),
			MuiStyle.intWidth, false,
			4194347);

		// memory allocation size
		ni_memblksize = new MuiNumInput(this, frases, "Memory  Partition Size (-MB)",
			null, new RefLongVar(0L),
			new MoiConstraintLong(0L,
				Jpximage.pixelptrsize() == 4 ? 4294967295L : Long.MAX_VALUE),
			new MoiStrLongBytes(2, 990, 2, 1),
			new MoiIncDecLong(4L),
			MuiStyle.intWidth, false,
			4194347);

		// memory hole size
		ni_memholesize = new MuiNumInput(this, frases, "Allocated Hole Size (-MH)",
			null, new RefLongVar(0L),
			new MoiConstraintLong(0L,
				Jpximage.pixelptrsize() == 4 ? 4294967295L : Long.MAX_VALUE),
			new MoiStrLongBytes(2, 990, 2, 1),
			new MoiIncDecLong(4L),
			MuiStyle.intWidth, false,
			4194347);

		// BIOS hole size
		ni_biosholesize = new MuiNumInput(this, frases, "BIOS Hole Size (-BH)",
			null, new RefLongVar(0L),
			new MoiConstraintLong(0L,
				Jpximage.pixelptrsize() == 4 ? 4294967295L : Long.MAX_VALUE),
			new MoiStrLongBytes(2, 990, 2, 1),
			new MoiIncDecLong(4L),
			MuiStyle.intWidth, false,
			4194347);

		// memory address
		ni_memadrs = new MuiNumInput(this, frases, "Assumed Physical Address (-IA)",
			null, new RefLongVar(0L),
			new MoiConstraintLong(0L,
				Jpximage.pixelptrsize() == 4 ? 4294967295L : Long.MAX_VALUE),
			new MoiStrLong(16),
			new MoiIncDecLong(1024L), MuiStyle.intWidth, false,
			4194347);

		// pass up vector
		ni_vectpassup = new MuiNumInput(this, frases, "Pass Up Vector (-QP)",
			null, new RefIntVar(0),
			new MoiConstraintLong(0L, 2147483647L),
			new MoiStrLong(10),
			new MoiIncDecLong(1L), MuiStyle.intWidth, false,
			4194315);

		// I2C speed
		ni_i2cfreq = new MuiNumInput(this, frases, "I²C Speed",
			null, new RefDblVar(0.),
			new MoiConstraintDblFreq(
				0., 10000.0),
			new MoiStrDblFreq(
				102, 0,
				MuiStyle.intWidth,
				1572864,
				524288,
				524288),
			new MoiIncDecDbl(1.0),
			MuiStyle.intWidth*3/2,
			-1069481984);
		// A zero entry means the driver default, as this units text tells the user; the constraint
		// allows 0 to 10000.
		ni_i2cfreq.setUnits(frases, "0=default");

		// serial params
		ni_serialbufsize = new MuiNumInput(this, frases, "Serial Buffer Size (-SB)",
			null, new RefIntVar(0),
			new MoiConstraintLong(0L,
				0x100000L),
			new MoiStrLongBytes(2, 199, 1, 1),
			new MoiIncDecLong(1L),
			MuiStyle.intWidth, false,
			4194347);

		gon_serialoptions = new MuiGOnInput(
			this, new RefIntVar(0), true, 0x800);
		gon_serialoptions.addItem(frases, "Ignore Serial Framing Error (-SX)",
			0x01, 0x01, true);

		gon_cameralink = new MuiGOnInput(
			this, new RefIntVar(0), true, 0x800);
		gon_cameralink.addItem(frases, "Retain Camera Link Power (PoCL) after Close (-CL)",
			0x01, 0x01, true);

		// queue size
		ni_qusize = new MuiNumInput(this, frases, "Queue/Requeue Capture: Queue Size (-CQ)",
			null, new RefIntVar(0),
			new MoiConstraintLong(0L, 1024L),
			new MoiStrLong(10),
			new MoiIncDecLong(1L), MuiStyle.intWidth, -1069481952);

		// queue one per frame buffer
		on_qubuffer = new MuiOnInput(
			this, new RefIntVar(0),
			0x8000, 0x8000,
			frases,
			"Queue/Requeue Capture: Queue - One per Frame Buffer (-CQ)",
			true, true, 0);

		// read current settings; get data
		drvparms = new XCLIBOpenDriverParms(true);
		// Settings are read before they are pushed into the widgets, so the panel opens showing
		// the saved values.
		drvparms.readDriverParms();
		setMuiInput(drvparms);

		// get device settings
		devparms = new Kxcdevparms();
		// Service number 0 is the only one queried here.
		int svcnum = 0;
		try
		{
			// A one-element array lets peer1 hand back the allocated handle; ibrd[0] is the handle
			// used by every later call.
			long ibrd[] = new long []{0};

			// allocate peer
			KxclibPeer.peer1(ibrd);

			// open XCLIB unit in generic mode
			KxclibPeer.open3(ibrd[0], "-configure", "", null, null);

			// get devparms
			KxclibPeer.getDevParms(
				ibrd[0], svcnum, 0, devparms);

			// close device
			KxclibPeer.close3(ibrd[0]);

			// deallocate peer
			KxclibPeer.peer0(ibrd);

			// This is reached only if every peer call returned without throwing; if any of them
			// throws JpxerrnoException, devparmsOk stays false and devparms keeps its freshly
			// constructed contents.
			devparmsOk = true;
		}
		catch (JpxerrnoException e)
		{
		}

		// set/orig as read
		parmsInSync = !parmsInSync(drvparms, devparms);
		// Device parameters are applied after the driver parameters read from settings, so the
		// device values are pushed second.
		setMuiInput(devparms);
		// Disabling runs after both parameter sets are loaded, so it sees the values the user will
		// start from.
		setMuiDisable();
		getMuiInput();
		// The baseline copy is taken only after both parameter sets have been pushed into the
		// widgets and read back, so later comparisons against odrvparms measure changes the user
		// made, not differences between the file and the device.
		odrvparms = (XCLIBOpenDriverParms)drvparms.clone();



		// Memory Mapping Box
		MuiBoxN box_mapping = new MuiBoxN(frases,
			"Frame Buffer Memory", new GridBagLayout());

		MuiPanel box1 = new MuiPanel(
			new GridBagLayout());
		MuiPanel box2 = new MuiPanel(
			new GridBagLayout());

		/* col 0, row 0, */
		AwtX.gridBagAdd(box1, 0, -1, 1, 1,
			1.0, 1.0,
			GridBagConstraints.WEST,
			on_sharemem);
		// A gridy of -1 equals GridBagConstraints.RELATIVE, so each add stacks below the previous
		// one in that column. Here the group spans 7 rows.
		AwtX.gridBagAdd(box1, 0, -1, 1, 7,
			1.0, 1.0,
			GridBagConstraints.WEST,
			gon_memmap);

		AwtX.gridBagAdd(box2, 2, -1, 1, 1,
			1.0, 1.0,
			GridBagConstraints.EAST,
			ni_memadrs);
		AwtX.gridBagAdd(box2, 2, -1, 1, 1,
			1.0, 1.0,
			GridBagConstraints.EAST,
			ni_memsize);
		AwtX.gridBagAdd(box2, 2, -1, 1, 1,
			1.0, 1.0,
			GridBagConstraints.EAST,
			ni_memblksize);
		AwtX.gridBagAdd(box2, 2, -1, 1, 1,
			1.0, 1.0,
			GridBagConstraints.EAST,
			ni_memholesize);
		AwtX.gridBagAdd(box2, 2, -1, 1, 1,
			1.0, 1.0,
			GridBagConstraints.EAST,
			ni_biosholesize);

		/* col 0, row 0, */
		AwtX.gridBagAdd(box_mapping, 0, -1, 1, 1,
			1.0, 1.0,
			GridBagConstraints.WEST,
			box1);
		// Numeric memory fields go in column 1, to the right of the checkbox column.
		AwtX.gridBagAdd(box_mapping, 1, -1, 1, 1,
			1.0, 1.0,
			GridBagConstraints.EAST,
			box2);

		// Interrupt Box
		MuiBoxN box_interrupt = new MuiBoxN(frases,
			"Interrupts", new GridBagLayout());

		/* col 0, row 0, */
		AwtX.gridBagAdd(box_interrupt, 0, -1, 1, 1,
			GridBagConstraints.WEST,
			on_useirq);
		AwtX.gridBagAdd(box_interrupt, 0, -1, 1, 1,
			GridBagConstraints.WEST,
			on_shareirq);
		/* col 1, row 0, */
		AwtX.gridBagAdd(box_interrupt, 1, -1, 1, 1,
			GridBagConstraints.EAST,
			new Label("   "));
		// Column 1 holds a blank spacer label so the numeric inputs in column 2 stand apart from
		// the checkboxes.
		AwtX.gridBagAdd(box_interrupt, 2, -1, 1, 1,
			GridBagConstraints.EAST,
			ni_pollperiod);
		AwtX.gridBagAdd(box_interrupt, 2, -1, 1, 1,
			GridBagConstraints.EAST,
			ni_vectpassup);

		// Units Box
		MuiBoxN box_unit = new MuiBoxN(frases, "Units", new GridBagLayout());
		/* col 0, row 0, */
		AwtX.gridBagAdd(box_unit, 0, -1, 1, 1,
			GridBagConstraints.WEST,
			on_shareunit);
		AwtX.gridBagAdd(box_unit, 0, -1, 1, 1,
			GridBagConstraints.EAST,
			ni_physunitmap, MuiStyle.getScaledVerticalInsets(100));
		// Eight columns with any number of rows; this must match the 8 items per row added in the
		// unit loop, or the descending rows will wrap out of step.
		gon_physunitmap.setLayout(new GridLayout(0, 8));
		AwtX.gridBagAdd(box_unit, 0, -1, 1, 1,
			GridBagConstraints.EAST,
			gon_physunitmap);

		// Frame Buffer Status Box
		MuiBoxN box_bufstat = new MuiBoxN(frases, "Other",
			new GridBagLayout());
		/* col 0, row 0, */
		AwtX.gridBagAdd(box_bufstat, 0, -1, 1, 1,
			GridBagConstraints.CENTER,
			gon_bufstat);

		// Advanced WinNT Box
		MuiBoxN box_oswinnt1 = new MuiBoxN(frases,
			"Win NT/2000/XP/Vista/7/8/10/11 Frame Buffer Memory",
			new GridBagLayout());
		/* col 0, row 0, */
		AwtX.gridBagAdd(box_oswinnt1, 0, -1, 1, 1,
			GridBagConstraints.WEST,
			gon_oswinnt1);

		// Advanced Linux Box
		MuiBoxN box_linux = new MuiBoxN(frases,
			"Linux Frame Buffer Memory", new GridBagLayout());
		/* col 0, row 0, */
		AwtX.gridBagAdd(box_linux, 0, -1, 1, 1,
			GridBagConstraints.WEST,
			gon_linux);

		// I2C Box
		MuiBoxN box_i2c = new MuiBoxN(frases, "", new GridBagLayout(),
			131072);
		/* col 0, row 0, */
		AwtX.gridBagAdd(box_i2c, 0, -1, 1, 1,
			GridBagConstraints.WEST,
			ni_i2cfreq);

		// Advanced WinVS Box
		MuiBoxN box_oswinnt2 = new MuiBoxN(frases, "Win Vista/7/8/10/11",
			new GridBagLayout(), 131072);
		/* col 0, row 0, */
		AwtX.gridBagAdd(box_oswinnt2, 0, -1, 1, 1,
			GridBagConstraints.WEST,
			gon_oswinnt2);
		AwtX.gridBagAdd(box_oswinnt2, 0, -1, 1, 1,
			GridBagConstraints.WEST,
			gon_winsymlink);
		AwtX.gridBagAdd(box_oswinnt2, 0, -1, 1, 1,
			GridBagConstraints.WEST,
			gon_winioctldirect);

		// Advanced Linux2 Box
		MuiBoxN box_linux2 = new MuiBoxN(frases, "Linux",
			new GridBagLayout(), 131072);
		/* col 0, row 0, */
		AwtX.gridBagAdd(box_linux2, 0, -1, 1, 1,
			GridBagConstraints.WEST,
			gon_linux2);

		// Serial Box
		MuiBoxN box_other = new MuiBoxN(frases, "",
			new GridBagLayout(), 131072);
		/* col 0, row 0, */
		AwtX.gridBagAdd(box_other, 0, -1, 1, 1,
			GridBagConstraints.WEST,
			ni_serialbufsize);
		AwtX.gridBagAdd(box_other, 0, -1, 1, 1,
			GridBagConstraints.WEST,
			gon_serialoptions, MuiStyle.getScaledVerticalInsets(100));

		// Advanced Queue Box
		MuiBoxN box_queue = new MuiBoxN(frases, "",
			new GridBagLayout(), 131072);
		/* col 0, row 0, */
		AwtX.gridBagAdd(box_queue, 0, -1, 1, 1,
			GridBagConstraints.WEST,
			ni_qusize);
		AwtX.gridBagAdd(box_queue, 0, -1, 1, 1,
			GridBagConstraints.WEST,
			on_qubuffer, MuiStyle.getScaledVerticalInsets(100));

		// Advanced Timer Box
		MuiBoxN box_timer = new MuiBoxN(frases, "", new GridBagLayout());
		// Each later test replaces box_timer, so the last matching OS decides the title. With no
		// match, the box keeps an empty title.
		if (services.isLinux)
			box_timer= new MuiBoxN(frases, "Linux Timer",
				new GridBagLayout());
		if (services.isWin2K|services.isWinXP||services.isWinXPx64||services.isWinS03||
			services.isWinVS||services.isWinVSx64||
			services.isWin7||services.isWin7x64||services.isWin81011||services.isWin81011x64)
			box_timer= new MuiBoxN(frases, "Win 2000/XP/Vista/7/8/10/11 Timer",
				new GridBagLayout());
		if (services.isWinNT)
			box_timer= new MuiBoxN(frases, "Win NT Timer",
				new GridBagLayout());
		if (services.isWin95 || services.isWin98 || services.isWinME)
			box_timer= new MuiBoxN(frases, "Win 95/98/ME Timer",
				new GridBagLayout());

		/* col 0, row 0, */
		AwtX.gridBagAdd(box_timer, 0, -1, 1, 1,
			GridBagConstraints.CENTER,
			gon_timer);

		// Advanced SV5 Box
		MuiBoxN box_sv5 = new MuiBoxN(frases,
			"PIXCI" + (char) 0x00ae + " SV5", new GridBagLayout());
		/* col 0, row 0, */
		AwtX.gridBagAdd(box_sv5, 0, -1, 1, 1,
			GridBagConstraints.WEST,
			gon_sv5);

		// Advanced SV6 Box
		MuiBoxN box_sv6 = new MuiBoxN(frases,
			"PIXCI" + (char) 0x00ae + " SV6", new GridBagLayout());
		/* col 0, row 0, */
		AwtX.gridBagAdd(box_sv6, 0, -1, 1, 1,
			GridBagConstraints.WEST,
			gon_sv6);

		// Advanced Camera Link Box
		MuiBoxN box_cameralink= new MuiBoxN(frases, "Camera Link",
			new GridBagLayout());

		/* col 0, row 0, */
		AwtX.gridBagAdd(box_cameralink, 0, -1, 1, 1,
			GridBagConstraints.WEST,
			gon_cameralink);

		// introductory note
		mesgIntro = frases.fxyz("Use this option to set the PIXCI" + (char) 0x00ae + " driver's" +
			" advanced configuration options.");
		// The admin notes are appended in order, so an NT system with UAC gets both.
		if (services.isWinNT)
			mesgIntro = mesgIntro.cat(Frase.ss(),
				XXLIBOpenDriverAssistDialog.this.mesgFormat0123(mesgWinNTAdminNote));
		if (services.hasWinUAC)
			mesgIntro = mesgIntro.cat(Frase.ss(),
				XXLIBOpenDriverAssistDialog.this.mesgFormat0123(mesgWinVSAdminNote));

		// Must match the trailing mark in dagger, since the note explains what that mark means.
		String dpix = "*";
		if (services.isWindows)
			mesgIntro = mesgIntro.cat(Frase.ss(),
				frases.ftext("Items marked " + dpix +
				" require Windows restart to take effect."));
		if (services.isLinux)
			mesgIntro = mesgIntro.cat(Frase.ss(),
				frases.ftext("Items marked " + dpix +
				" require Linux restart to take effect."));

		// card over advanced cards
		card = new MuiCard(this, 1310720);
		// When embedded, a Note card with the intro text is added first and shown by default.
		// Stand-alone use opens on the first card added.
		if (!stdAlone)
		{
			MuiPanel prefix_other = new MuiPanel(new GridBagLayout());
			XXLIBOpenDriverAssistDialog.this.addText(prefix_other, mesgIntro);
			card.addCard(frases, "Note", null, null, prefix_other, null);
			// add default card
			card.setCard("Note");
		}
		// The Memory cards exist only on Windows or Linux, and each OS gets its own "Memory 2"
		// content.
		if (services.isWindows)
		{
			card.addCard(frases, "Memory", box_mapping);
			card.addCard(frases, "Memory 2", box_oswinnt1);
		}

		if (services.isLinux)
		{
			card.addCard(frases, "Memory", box_mapping);
			card.addCard(frases, "Memory 2", box_linux);
		}

		card.addCard(frases, "Interrupts", new MuiBorderPanel(
			null, null, box_interrupt, null, box_bufstat));

		card.addCard(frases, "Timer", box_timer);

		card.addCard(frases, "Units", box_unit);

		card.addCard(frases, "Serial", box_other);

		card.addCard(frases, "Queue", box_queue);

		// The last Misc slot holds the OS-specific box, or null when the OS is neither Windows nor
		// Linux.
		card.addCard(frases, "Misc", new MuiScrollPanel(
			new MuiGridPanel(0, 1,
				box_i2c,
				box_sv5,
				box_sv6,
				box_cameralink,
				services.isWindows ? box_oswinnt2 : (services.isLinux ? box_linux2 : null)),
			0, 3));
		// Pairs with the "Advanced:4GBOnly" check on gon_oswinnt1: in that mode the panel opens
		// straight on the card holding the 4 GiB restriction.
		if (options.indexOf("Advanced:4GBOnly") >= 0)
			card.setCard("Memory 2");

		// Reads the outer pxlib, so that field must be set before this panel is constructed or
		// this line throws NullPointerException.
		box_advanced = new MuiBox1(frases, "Set "+pxlib.getBoardName()+" Driver Advanced Options", card);
		}

    public MuiPanel getPanel()
    {
      return  (pan_advanced != null) ? pan_advanced : box_advanced;
    }

    @Override
    public void addTo(MoiFrases frases, MuiDoxInput doxInput, MuiFlip flip,
                      boolean focus, MuiPanel[] parent)
    {
      doxInput.addItem(frases, 
          "Set " + pxlib.getBoardName() + " Driver Advanced Options", 
          DODRIVERADVANCED,
          true);
       
      // The page is registered under item 8353, the same number given to doxInput, preferring
      // box_advanced when it exists.
      if (box_advanced != null)
        flip.addFlip(DODRIVERADVANCED, box_advanced);
      else
        flip.addFlip(DODRIVERADVANCED, pan_advanced);

      if (focus)
        doxInput.updateVar(DODRIVERADVANCED);  
       
      // In stand-alone use, parent[0] is wrapped with the intro text in a Note card. parent[0] is
      // cleared once the card holds it.
      if (stdAlone)  // wrap intro text and the given panel in a note card
      {
        MuiPanel temp;
        temp = new MuiPanel(new GridBagLayout());
        addText(temp, mesgIntro);

        card.addCard(frases, "Note", null, null, 
          new MuiGridPanel(0, 1, new MuiLabel(""), temp, 
                           new MuiLabel(""), parent[0],
                           new MuiLabel("")),
          null);
        card.setCard("Note"); 
        parent[0] = null;
      }
    }

    private void setMuiDisable()
    {
      boolean all = true;
      int all2 = 0;

      // With "Advanced:4GBOnly" in options, almost every input is deactivated. all2 keeps the bit
      // 128 choices of gon_oswinnt1 and gon_linux active.
      if (options.indexOf("Advanced:4GBOnly") >= 0)
      {
        all = false;
        all2 = 1;
      }

      // Sharing the interrupt is offered only while the use-interrupt input is nonzero and not
      // restricted by 4GBOnly.
      boolean sharei = all && (on_useirq.getTheVar().get() != 0);

      on_shareirq.setActive(sharei, 0);
      on_useirq.setActive(all, 0);

      boolean share1 = all & nopWoutAdmin;

      on_sharemem.setActive(share1, nopWoutAdmin ? 3 : 0);
      on_shareunit.setActive(all, 0);

      on_memextra.setActive(all & false & nopWoutAdmin, nopWoutAdmin ? 3 : 0);

      gon_memmap.setActive(all, 0);
      gon_memmap.setActive1(all, 1, 1);
      gon_memmap.setActive1(all, 2, 2);
      gon_memmap.setActive1(all & nopWoutAdmin, 
                             0, 4);
      gon_memmap.setActive1(all, 8, 8);
      gon_memmap.setActive1(all, 0, 8);
      gon_memmap.setActive1(all, 32, 32);
      gon_memmap.setActive1(all, 0, 32);
      
      gon_bufstat.setActive(all & nopWoutAdmin, nopWoutAdmin ? 3 : 0);
      gon_bufstat.setActive1(all, 1, 1);

      gon_oswinnt1.setActive(((true & nopWoutAdmin)), 
			  nopWoutAdmin ? 3 : 0);
      gon_oswinnt1.setActive1(all, 32, 32);
      gon_oswinnt1.setActive1(all, 64,  64);
      gon_oswinnt1.setActive1(all || all2 != 0, 128, 128);
      
      gon_oswinnt2.setActive(((true & nopWoutAdmin)), 
			  nopWoutAdmin ? 3 : 0);
      gon_oswinnt2.setActive1(all, 256, 256);
      gon_winsymlink.setActive((true & nopWoutAdmin), 
			  nopWoutAdmin ? 3 : 0);
      gon_winsymlink.setActive1(all, 4096, 4096);
      gon_winioctldirect.setActive((true & nopWoutAdmin), 
			  nopWoutAdmin ? 3 : 0);
      gon_winioctldirect.setActive1(all, 512, 512);
      gon_linux.setActive((true & nopWoutAdmin), 
			  nopWoutAdmin ? 3 : 0);
      gon_linux.setActive1(all, 32, 32);
      gon_linux.setActive1(all || all2 != 0, 128,  128);
      gon_linux2.setActive(((true & nopWoutAdmin)), 
			  nopWoutAdmin ? 3 : 0);
      gon_linux2.setActive1(all, 512, 512);

      gon_timer.setActive(((all & nopWoutAdmin)), 
			  nopWoutAdmin ? 3 : 0);
        gon_timer.setActive1(all, 0, 255);
        gon_timer.setActive1(all, 1, 255);
        gon_timer.setActive1(all, 2, 255);
        gon_timer.setActive1(all, 3, 255);
        gon_timer.setActive1(all, 4, 255);
        gon_timer.setActive1(all, 5, 255);

      gon_sv5.setActive(all, 0);
      gon_sv5.setActive1(all, 4, 4);
      gon_sv5.setActive1(all, 2, 2);
      gon_sv6.setActive(all, 0);
      gon_sv6.setActive1(all, 8, 8);

      ni_pollperiod.setActive(all, 0);
      ni_i2cfreq.setActive(all, 0);
      ni_serialbufsize.setActive(all, 0);
      gon_serialoptions.setActive(all, 0);
      gon_cameralink.setActive(all, 0);
      ni_physunitmap.setActive(all, 0);
      gon_physunitmap.setActive(all, 0);

      // The memory size, address and vector inputs are never made active here; only the second
      // argument varies with all.
      ni_memsize.setActive(false, all ? 3 : 0);
      ni_memblksize.setActive(false, all ? 3 : 0);
      ni_memholesize.setActive(false, all ? 3 : 0);
      ni_biosholesize.setActive(false, all ? 3 : 0);
      ni_memadrs.setActive(false, all ? 3 : 0);

      ni_vectpassup.setActive(false, all ? 3 : 0);

      ni_qusize.setActive(all, 0);
      on_qubuffer.setActive(all, 0);
    }

    private void setMuiInput(Kxcdevparms devparms)
    {
      on_shareirq.setVar(new RefIntVar(devparms.shareirq));
      on_useirq.setVar(new RefIntVar(devparms.useirq));
      on_sharemem.setVar(new RefIntVar(devparms.sharemem));

      on_shareunit.setVar(new RefIntVar(devparms.shareunit));
      gon_memmap.setVar(new RefIntVar(devparms.memmap));
      gon_bufstat.setVar(new RefIntVar(devparms.bufstat));

      // Both physunitmap inputs hold the low 16 bits of the same value, and muiAction mirrors each
      // into the other on change.
      ni_physunitmap.setVar(new RefIntVar(devparms.physunitmap & 0xFFFF));
      gon_physunitmap.setVar(new RefIntVar(devparms.physunitmap & 0xFFFF));

      ni_pollperiod.setVar(new RefDblVar(devparms.pollperiod));
      ni_memsize.setVar(new RefLongVar(devparms.memsize));
      ni_memblksize.setVar(new RefLongVar(devparms.memblksize));
      ni_memholesize.setVar(new RefLongVar(devparms.memholesize));
      ni_biosholesize.setVar(new RefLongVar(devparms.biosholesize));
      ni_memadrs.setVar(new RefLongVar(devparms.memadrs));
      ni_vectpassup.setVar(new RefIntVar(devparms.vectpassup));

      ni_i2cfreq.setVar(new RefDblVar(devparms.i2cfreq));
      ni_serialbufsize.setVar(new RefIntVar(devparms.serialbufsize));
      gon_serialoptions.setVar(new RefIntVar(devparms.serialoptions));
      gon_cameralink.setVar(new RefIntVar(devparms.cameralink));
    }

    private void setMuiInput(XCLIBOpenDriverParms drvparms)
    {
      on_shareirq.setVar(new RefIntVar(drvparms.qs));
      on_useirq.setVar(new RefIntVar(drvparms.qu));
      on_sharemem.setVar(new RefIntVar(drvparms.xm));

      on_shareunit.setVar(new RefIntVar(drvparms.xu));
      gon_memmap.setVar(new RefIntVar(drvparms.mu));
      gon_bufstat.setVar(new RefIntVar(drvparms.bs));

      ni_pollperiod.setVar(new RefDblVar(drvparms.po));
      ni_physunitmap.setVar(new RefIntVar(drvparms.dm & 0xFFFF));
      gon_physunitmap.setVar(new RefIntVar(drvparms.dm & 0xFFFF));
      ni_memsize.setVar(new RefLongVar(drvparms.im));
      ni_memblksize.setVar(new RefLongVar(drvparms.mb));
      ni_memholesize.setVar(new RefLongVar(drvparms.mh));
      ni_biosholesize.setVar(new RefLongVar(drvparms.bh));
      ni_memadrs.setVar(new RefLongVar(drvparms.ia));
      ni_vectpassup.setVar(new RefIntVar(drvparms.qp));
      ni_i2cfreq.setVar(new RefDblVar(drvparms.i2cfreq));
      ni_serialbufsize.setVar(new RefIntVar(drvparms.serialbufsize));
      gon_serialoptions.setVar(new RefIntVar(drvparms.serialoptions));
      gon_cameralink.setVar(new RefIntVar(drvparms.cl));
      gon_oswinnt1.setVar(new RefIntVar(drvparms.wt & 0x000000FF));
      gon_oswinnt2.setVar(new RefIntVar(drvparms.wt & 0x00000100));
      gon_winsymlink.setVar(new RefIntVar(drvparms.wt & 0x00001000));
      gon_winioctldirect.setVar(new RefIntVar(drvparms.wt & 0x00000200));
      on_memextra.setVar(new RefIntVar(drvparms.wt));

      gon_linux.setVar(new RefIntVar(drvparms.lx));
      gon_linux2.setVar(new RefIntVar(drvparms.lx));

      // When the timer was never set explicitly, it is derived from bit 0x20: of wt on Windows, of
      // lx on Linux, giving 2 if the bit is set and 1 if not. The Linux check runs second, so it
      // wins if both tests hold.
      int ti = drvparms.ti;
      if (!drvparms.tiset)
      {
        if (WinPeer.isWindows())
          ti = ((drvparms.wt & 0x00000020) != 0) ? 2 : 1;
        if (WinPeer.isLinux())
          ti = ((drvparms.lx & 0x00000020) != 0) ? 2 : 1;
      }
      gon_timer.setVar(new RefIntVar(ti));

      gon_sv5.setVar(new RefIntVar(drvparms.sv5));
      gon_sv6.setVar(new RefIntVar(drvparms.sv6));
      // cq packs the queue size in its low 12 bits (0 to 4095) and the buffer flag at 0x8000.
      // getMuiInput ORs them back together, so cq 0x8010 splits into 16 and 0x8000 and rejoins as
      // 0x8010.
      ni_qusize.setVar(new RefIntVar(drvparms.cq & 0x00000FFF));
      on_qubuffer.setVar(new RefIntVar(drvparms.cq & 0x00008000));
    }

    private void getMuiInput()
    {
      // Byte casts keep only the low 8 bits of each input value.
      devparms.shareirq = (byte)on_shareirq.getTheVar().get();
      devparms.useirq = (byte)on_useirq.getTheVar().get();
      devparms.sharemem = (byte)on_sharemem.getTheVar().get();

      devparms.memmap = (byte)gon_memmap.getTheVar().get();
      devparms.bufstat = (byte)gon_bufstat.getTheVar().get();
      devparms.shareunit = (byte)on_shareunit.getTheVar().get();

      devparms.memsize = ((RefLong)ni_memsize.getTheVar()).get();
      devparms.memblksize = ((RefLong)ni_memblksize.getTheVar()).get();
      devparms.memholesize = ((RefLong)ni_memholesize.getTheVar()).get();
      devparms.biosholesize = ((RefLong)ni_biosholesize.getTheVar()).get();
      devparms.memadrs = ((RefLong)ni_memadrs.getTheVar()).get();
      // Fractional poll period and I2C frequency values are truncated toward zero; the I2C value
      // is also narrowed to short.
      devparms.pollperiod = (int)((RefDbl)ni_pollperiod.getTheVar()).get();
      devparms.vectpassup = (short)((RefInt)ni_vectpassup.getTheVar()).get();

      // The cast to short makes maps above 0x7FFF negative. drvparms.dm below reads the full int
      // from the same input instead.
      devparms.physunitmap = (short)((RefInt)ni_physunitmap.getTheVar()).get();

      devparms.i2cfreq = (short)(int)((RefDbl)ni_i2cfreq.getTheVar()).get();
      devparms.serialbufsize = ((RefInt)ni_serialbufsize.getTheVar()).get();

      devparms.serialoptions = gon_serialoptions.getTheVar().get();
      devparms.cameralink = gon_cameralink.getTheVar().get();

      devparms.timer = (byte)gon_timer.getTheVar().get();

      devparms.captqueuesize = ((RefInt)ni_qusize.getTheVar()).get() |
                               on_qubuffer.getTheVar().get();

      // Bits of wt outside mask 0x13E0 keep their prior value, and the four Windows inputs are
      // then ORed in, each limited to its own bits. Example: wt 0x0003 with oswinnt1 0x60 and the
      // rest 0 gives 0x0063.
      drvparms.wt = drvparms.wt & ~0x000013E0 | 
                         (gon_oswinnt1.getTheVar().get() & 0x000000E0) |
                         (gon_oswinnt2.getTheVar().get() & 0x00000100) | 
                         (gon_winsymlink.getTheVar().get() & 0x00001000) |
                         (gon_winioctldirect.getTheVar().get() & 0x00000200);
      // The low byte of lx comes from gon_linux and the next byte from gon_linux2. Bits above
      // 0xFFFF are not carried over.
      drvparms.lx = (gon_linux.getTheVar().get() & 0x000000FF) | 
                         (gon_linux2.getTheVar().get() & 0x0000FF00);

      drvparms.qs = devparms.shareirq;
      drvparms.qu = devparms.useirq;
      drvparms.xm = devparms.sharemem;
      drvparms.mu = devparms.memmap;
      drvparms.bs = devparms.bufstat;
      drvparms.xu = devparms.shareunit;

      drvparms.po = devparms.pollperiod;

      // Only the sv5 bits 0x6 and the sv6 bit 0x8 are cleared before the inputs are ORed in. All
      // other bits survive.
      drvparms.sv5 = (drvparms.sv5 & ~0x00000006) | gon_sv5.getTheVar().get();
      drvparms.sv6 = (drvparms.sv6 & ~0x00000008) | gon_sv6.getTheVar().get();

      drvparms.i2cfreq = devparms.i2cfreq;
      drvparms.serialbufsize = devparms.serialbufsize;
      drvparms.serialoptions = devparms.serialoptions;
      // Only bit 0 of the camera link value reaches drvparms.cl.
      drvparms.cl = devparms.cameralink & 1;
      drvparms.ti = devparms.timer;

      drvparms.dm = ((RefInt)ni_physunitmap.getTheVar()).get();

      drvparms.qp = devparms.vectpassup;

      drvparms.cq = devparms.captqueuesize;
    }

    @Override
    public void muiAction(Object input, Object par1, Object par2)
    {
      if (input.equals(ni_physunitmap))
      {
        gon_physunitmap.updateVar(((RefInt)ni_physunitmap.getTheVar()).get());
      }
      if (input.equals(gon_physunitmap))
      {
        ni_physunitmap.updateVar(gon_physunitmap.getTheVar().get());
      }

      // Each input sets the matching flag in drvparms to record that this field came from the
      // user. Paired inputs that share a field set the same flag.
      if (input.equals(on_shareirq)) drvparms.qsset = true;
      if (input.equals(on_useirq)) drvparms.quset = true;
      if (input.equals(on_sharemem)) drvparms.xmset = true;
      if (input.equals(gon_memmap)) drvparms.muset = true;
      if (input.equals(gon_bufstat)) drvparms.bsset = true;
      if (input.equals(gon_oswinnt1)) drvparms.wtset = true;
      if (input.equals(gon_oswinnt2)) drvparms.wtset = true;
      if (input.equals(gon_winsymlink)) drvparms.wtset = true;
      if (input.equals(gon_winioctldirect)) drvparms.wtset = true;
      if (input.equals(gon_linux)) drvparms.lxset = true;
      if (input.equals(gon_linux2)) drvparms.lxset = true;
      if (input.equals(on_memextra)) drvparms.wtset = true;
      if (input.equals(gon_sv5)) drvparms.sv5set = true;
      if (input.equals(gon_sv6)) drvparms.sv6set = true;
      if (input.equals(on_shareunit)) drvparms.xuset = true;
      if (input.equals(ni_pollperiod)) drvparms.poset = true;
      if (input.equals(ni_memsize)) drvparms.imset = true;
      if (input.equals(ni_memblksize)) drvparms.mbset = true;
      if (input.equals(ni_memholesize)) drvparms.mhset = true;
      if (input.equals(ni_biosholesize)) drvparms.bhset = true;
      if (input.equals(ni_memadrs)) drvparms.iaset = true;
      if (input.equals(ni_vectpassup)) drvparms.qpset = true;
      if (input.equals(ni_physunitmap)) drvparms.dmset = true;
      if (input.equals(gon_physunitmap)) drvparms.dmset = true;
      if (input.equals(ni_i2cfreq)) drvparms.i2cfreqset = true;
      if (input.equals(ni_serialbufsize)) drvparms.serialbufsizeset = true;
      if (input.equals(gon_serialoptions)) drvparms.serialoptionsset = true;
      if (input.equals(gon_cameralink)) drvparms.clset = true;
      if (input.equals(gon_timer)) drvparms.tiset = true;
      if (input.equals(ni_qusize)) drvparms.cqset = true;
      if (input.equals(on_qubuffer)) drvparms.cqset = true;

      // Enablement is recomputed after every event, because shareirq depends on the current useirq
      // value.
      setMuiDisable();

      // A change from the card also refreshes the outer dialog's enablement.
      if (input.equals(card)) s.setMuiDisable();
    }

    public void runApply(int command, MuiErrorContext ec, 
                                Component frame,
                                XCLIBOpenDriverServices osp)
    {
      synchronized (this)
      {
        // Device parameters are pushed only once devparmsOk holds. A JpxerrnoException is posted
        // to ec, and the driver parameter write still follows.
        if (devparmsOk)
        {
          getMuiInput();
          try
            {
              long[] pxp = {0};

              // The order is peer1, open3, setDevParms, close3, then peer0, with the handle passed
              // through pxp[0].
              KxclibPeer.peer1(pxp);
              KxclibPeer.open3(pxp[0], "-configure", "", null, null);
              KxclibPeer.setDevParms(pxp[0], 0, 0, devparms);
              KxclibPeer.close3(pxp[0]);
              KxclibPeer.peer0(pxp);
            }
          catch (JpxerrnoException e)
            {
              ErrLog.post(ec, e);
            }
        }

        // On a failed write, drvparms is re-read. On success, the unit map is published and a
        // reboot is offered only when rebootNeeded finds a difference from odrvparms.
        if (!drvparms.writeDriverParms(ec)) drvparms.readDriverParms();
        else
        {
          XCLIBOpenParms.keeper.multipleUnits = drvparms.dm;
          if(rebootNeeded(drvparms,odrvparms))
          {
            MuiQueryDialog dialog;
            Frase frases[];
            int button;
            RefBool noRebootQ=null;

            frases = Frase.roff(MuiStyle.largeLabelFont(),
                                mesgAreaWidth, mesgFormat0123(mesgOsRebootParm));

            dialog = new MuiQueryDialog(getFrame(), getFraseTitle(),
                                          getScriptTitle(), frases,
                                          mesgOsRebootNowQ, 
                                          MuiStyle.largeLabelFont(),
                                          10);
          
            button = dialog.ask();
            // Only answer code 8 from the query starts the reboot.
            if (button == 8) osp.reboot(ec);
          }
        }
        parmsInSync = !parmsInSync(drvparms, devparms);
      }
    }

    protected boolean rebootNeeded(XCLIBOpenDriverParms tstparms, 
                                XCLIBOpenDriverParms refparms)
    {
      // A reboot is needed when any of xm, bs, ti, sv5 or sv6 differs, or any of mu bit 0x4, wt
      // bits 0x40, 0x80, 0x100, 0x200, 0x1000 or lx bits 0x80, 0x200 differs. Other fields, such
      // as po or dm, return false here.
      if (tstparms.xm == refparms.xm &&
         tstparms.bs == refparms.bs &&
         tstparms.ti == refparms.ti &&
         tstparms.sv5 == refparms.sv5 && 
         tstparms.sv6 == refparms.sv6 &&
         (tstparms.mu & 0x4) == (refparms.mu & 0x4) &&
         (tstparms.wt & 0x40) == (refparms.wt & 0x40) &&
         (tstparms.wt & 0x80) == (refparms.wt & 0x80) &&
         (tstparms.wt & 0x100) == (refparms.wt & 0x100) &&
         (tstparms.wt & 0x200) == (refparms.wt & 0x200) &&
         (tstparms.wt & 0x1000) == (refparms.wt & 0x1000) &&
         ((tstparms.lx & 0x00000280) == (refparms.lx & 0x00000280))) return false;
      else
        return true;
    }
					 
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
	public int  btnsEnabled( int oper )
	    {
	    // No buttons enabled on the note card.
	    if ( card.getCurrentCardName( ).equals( "Note" ) )
		return 0;
	    return BTN_APPLYOK;
	    }

	/** Adjust GUI button display. */
	public int  btnsVisible( int oper )
	    {
	    return btnsVisible( );
	    }

	/** Adjust GUI button display. */
	public int  btnsVisible( )
	    {
	    return BTN_APPLYOK;
	    }

	public int  statsVisible( int oper )
	    {
	    // Always reports 0x30. Adds 0x100 only when the device parameters are available and the
	    // parmsInSync field is false.
	    return 
		0x30
		| ( parmsInSync || !devparmsOk ? 0 : STAT_PARMSYNC );
	    }

	/** Runs the command of the given button.
	    @param oper Button command.
	    @param btn Enabled button mask.
	    @param flags Requested level.
	    @param mecx Error context for messages.
	    @param requestor Visual component for modal dialogue.
	    @param driver Calling driver services. */
	public void run( int oper, int btn, int flags, 
			 MuiErrorContext mecx, 
			 Component requestor, XXAPDriverServices driver )
	    {
	    switch( oper )
		{
		// Only command 8353 is handled; any other command is ignored.
		case DODRIVERADVANCED: 
		    runApply( oper, mecx, requestor, (XCLIBOpenDriverServices)driver );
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


	/** Constructor with no flags. */
	public CLSerial( MuiWindow win_owner )
	    {
	    this( win_owner, 0 );
	    }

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
			     DOINSTALLCLSERPORT, true );
		// 8257 and 8258 are the same command codes that run() dispatches on.
		flip.addFlip( DOINSTALLCLSERPORT, box_installcldriver );

		// The uninstall entry is added only when a remove card exists.
		if ( box_removecldriver != null )
		    {
		    dox.addItem( flabel, 
			     "UnInstall " + pxlib.getBoardName() + " Camera Link"+ "\u00AE" + " Serial DLL", 
				    DOREMOVECLSERPORT, true );
		    flip.addFlip( DOREMOVECLSERPORT, box_removecldriver );
		    }

		if ( doInstall )
		    dox.updateVar( DOINSTALLCLSERPORT );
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
	public int  btnsEnabled( int oper )
	    {
	    // The enabled mask is the same as the visible mask, so every shown button is enabled.
	    return btnsVisible( oper );
	    }

	/** Adjust GUI button display. */
	public int  btnsVisible( int oper )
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
	public int  statsVisible( int oper )
	    {
	    return STAT_NEEDADMIN;
	    }

	/** Runs the command of the given button.
	    @param oper Button command.
	    @param btn Enabled button mask.
	    @param flags Requested level.
	    @param mecx Error context for messages.
	    @param requestor Visual component for modal dialogue.
	    @param svs Calling driver services. */
	public void run( int oper, int btn, int flags, 
			 MuiErrorContext mecx, 
			 Component requestor, XXAPDriverServices svs )
	    {
	    // Nothing is done off Windows, matching addTo, which adds these entries only on Windows.
	    if ( svs.isWindows )
		{
		// A btn of exactly 4 turns the install command 8257 into a removal, so the two
		// calls below never both run.
		if ( oper == DOINSTALLCLSERPORT && btn != BTN_UNSTALL )
		    runInstall( oper, mecx, requestor, (XCLIBOpenDriverServices)svs );
		if ( oper == DOREMOVECLSERPORT  || 
		     oper == DOINSTALLCLSERPORT && btn == BTN_UNSTALL )
		    runRemove( oper, mecx, requestor, (XCLIBOpenDriverServices)svs );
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


	//************************************************************************
	//* Feature: COM Serial
	//************************************************************************

	/** Feature for COM serial driver. */
	class COMSerial
		extends XXAPDriverAssistDialog.Feature
		implements MuiInputee
		{
		/** On/off input:  Log Activity of Serial (COM Port) Driver. */
		protected MuiOnInput	on_virtserlog;

		/** File name input:  Activity Log File Name. */
		protected MuiFileInput	fi_virtserlogpath;

		/** Positive Integer input:  Number of Virtual (COM Port) Devices. */
		protected MuiNumInput	ni_virtserN;
		
		/** Box: Installation. */
		protected MuiBoxN		box_installcomdriver;
	
		/** Box: Removal. */
		protected MuiBoxN		box_removecomdriver;

		/** Feature flags. */
		protected int		flags;

		/** Key of log file name. */
		protected String logKey = "HKLM";

		/** Subkey of log file name. */
		protected String logSubkey = "SOFTWARE\\EPIX\\PIXCI";

		/** Value name of log file name. */
		protected String logValue = "VIRTUALSERIALLOG";

		/** Message: only available for Windows XP and later. */
		protected Frase mesgWinXPAndLater;

		/** Constructor.
		 *
		@param	theMainFrame	application main frame.
		@param	flags	feature flags.
		 */
		public COMSerial(MuiWindow theMainFrame, int flags) {
			super();
			this.flags = flags;
			MoiFrases mFrases = new MoiFrases(getClass());

			// Phrases.
			mesgWinXPAndLater = mFrases.ftext(
				"This feature is only available for Windows XP and later systems.");
		
			// Log Activity of Serial (COM Port) Driver.
			String value;
			// The same 256 goes into the registry calls when installing or removing on 64-bit
			// Windows, so the initial state is read from that view too.
			int key =
				(WinPeer.isWinXPx64() | WinPeer.isWinVSx64() | WinPeer.isWin7x64() | WinPeer.isWin81011x64()) ?
					256 : 0;
			value = WinPeer.RegQueryValueString(
				logKey, logSubkey, key, logValue);
			// Logging starts on only when a non-empty log path is already stored.
			on_virtserlog = new MuiOnInput(this,
				new RefIntVar(((value != null) && (value.length() > 0)) ? 1 : 0),
				-1, 1,
				mFrases, "Log Activity of Serial (COM Port) Driver", "Serial (COM Port): Log Activity",
				null, true, true, 16);

			// Activity Log File Name.
			fi_virtserlogpath = new MuiFileInput(this,
				theMainFrame, new RefStringVar(value),
				mFrases, "Activity Log File Name", "Serial (COM Port): Activity Log File Name",
				mFrases, "Serial (COM Port) Activity Logging", true,
				MuiStyle.strWidth * 2 / 3, 32,
				1, 0,
				".txt,*.*",
				MuiSystem.theDefaultDirectory);

			// Count number of serial ports.
			int count = 0;
			// This counts existing port slots 0000 to 0999 that carry the parameter value. The
			// count becomes the initial device number, never below 1.
			for (int i = 0;
					i <= 999;
					i++)
				{
				String value2 = Integer.toString(i);
				if (value2.length() < 4) {
					// This pads to four digits, for example 7 becomes "0007" and 42 becomes
					// "0042".
					value2 = StringX.repeatedChars('0', 4-value2.length()) + value2; }
				value2 = WinPeer.RegQueryValueString(
					"HKLM",
					"SYSTEM\\CurrentControlSet\\Enum\\Root\\PORTS\\" + 
							value2 + "\\Device Parameters\\PIXCISerial",
					0, "PIXCIPARM");
				if (value2 != null) {
					count++; }
				}

			// Number of Virtual (COM Port) Devices.
			ni_virtserN = new MuiNumInput(this,
				mFrases, "Number of Devices & Ports", "Serial (COM Port): Number of Devices & Ports", 
				new RefIntVar(Math.max(1, count)),
				new MoiConstraintLong(1L, 16L),
				new MoiStrLong(10),
				new MoiIncDecLong(1L),
				MuiStyle.intWidth,
				1078001696);
			// This runs after both log inputs exist, so the path field starts in the state the
			// loaded log flag calls for.
			setMuiDisable();

			// Install Box.
			box_installcomdriver = new MuiBoxN(
				mFrases,
				"Install " + pxlib.getBoardName() + " Serial (COM Port) Driver",
				new GridBagLayout());

			// The {0} placeholder takes the software name.
			Frase text = Frase.format(mFrases.fxyz(
				"The Serial (COM Port) Driver is required for use of camera manufacturer's "
				+ "software to configure a Camera Link\u00AE camera via serial "
				+ "commands, and only if the camera manufacturer's software does not support "
				+ "the standard Camera Link\u00AE Serial API DLL.  It is not needed "
				+ "when {0} provides its own integrated serial control GUI."),
				new Frase(XXAP.getSoftN()));
			// For Windows 95 through 2000 the XP-only note is appended. btnsEnabled disables every
			// button on those same systems.
			if (driver.isWin95 | driver.isWin98 | driver.isWinME |
			    driver.isWinNT | driver.isWin2K)
				{
				text = text.cat(Frase.ss(), mesgFormat0123(mesgWinXPAndLater)); }
			// The administrator note is added only where the driver services report UAC.
			if (driver.hasWinUAC) {
				text = text.cat(Frase.ss(), mesgFormat0123(mesgWinVSAdminNote)); }
			addText(box_installcomdriver, text);

			AwtX.gridBagAdd(box_installcomdriver, 
				0, GridBagConstraints.RELATIVE, 2, 1, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, new Label(""));

			// Number of Virtual (COM Port) Devices.
			AwtX.gridBagAdd(box_installcomdriver, 
				0, GridBagConstraints.RELATIVE, 2, 1, GridBagConstraints.WEST,
			 	ni_virtserN);
			AwtX.gridBagAdd(box_installcomdriver, 
				0, GridBagConstraints.RELATIVE, 2, 1, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, new Label(""));

			// On/Log and File.
			MuiPanel panel = new MuiPanel(new GridBagLayout());
			AwtX.gridBagAdd(panel, 
				 0, GridBagConstraints.RELATIVE, 1, 3, GridBagConstraints.WEST,
				on_virtserlog);
			AwtX.gridBagAdd(panel, 
				 0, GridBagConstraints.RELATIVE, 1, 3, GridBagConstraints.WEST,
				fi_virtserlogpath);

			AwtX.gridBagAdd(box_installcomdriver,
				0, GridBagConstraints.RELATIVE, 2, 2, GridBagConstraints.WEST,
				panel,
				MuiStyle.getScaledVerticalInsets(100));
			}

		/** Install component.
		 *
		@param		mFrases	dialog's phrase container.
		@param		input	dialog's input container.
		@param		flip	dialog's flip container.
		@param		run	update the input's variable.
		 */
		@Override
		public void addTo(MoiFrases mFrases, MuiDoxInput input,
			MuiFlip flip, boolean run) {
			// Entries are added only on Windows, so the feature shows nothing elsewhere.
			if (driver.isWindows) {
				input.addItem(mFrases,
					"Install " + pxlib.getBoardName()
						+ " Serial (COM Port) Driver",
					DOINSTALLCOMPORT,
					true);
				flip.addFlip(
					DOINSTALLCOMPORT, box_installcomdriver);
				// The uninstall entry and its flip page are added only when a removal box exists.
				if (box_removecomdriver != null) {
					input.addItem(mFrases,
						"UnInstall " + pxlib.getBoardName()
							+ " Serial (COM Port) Driver",
						DOREMOVECOMPORT,
						true);
					flip.addFlip(
						DOREMOVECOMPORT, box_removecomdriver);
				}

				// Selecting 8289 makes the install page the current one when run is true.
				if (run) {
					input.updateVar(
						DOINSTALLCOMPORT);
				}
			}
		}

		/**
		 * Set enable/disable of inputs.
		 */
		protected void setMuiDisable() {
			if (on_virtserlog != null) {
				// The file name is editable only while logging is on.
				fi_virtserlogpath.setActive(
					on_virtserlog.getTheVar().get() == 1, 0);
				if (on_virtserlog.getTheVar().get() == 0) {
					// Turning logging off also drops the path, so turning it back on starts with
					// an empty name.
					fi_virtserlogpath.setVar(new RefStringVar(""));
				}
			}
		}

		/** Get buttons enabled.
		 *
		@param		featureCode	feature code.
		@return  		buttons enabled.
		 */
		@Override
		public int btnsEnabled(int featureCode) {
			int enb = btnsVisible(featureCode);

			// Disable buttons as required.
			if (driver.isWin95 | driver.isWin98 | driver.isWinME |
			    driver.isWinNT | driver.isWin2K)
				{
				enb = 0; }
			return enb;
			}

		/** Get buttons visible.
		 *
		@param		featureCode	feature code.
		@return  		buttons visible.
		 */
		@Override
		public int btnsVisible(int featureCode) {
			return btnsVisible(); }

		/** Get buttons visible.
		 *
		@return  		buttons visible.
		 */
		@Override
		public int btnsVisible() {
			// Load-only driver.
			if ((flags & 1) != 0) {
				return 2;
				}
			else {
				return 6;
				}
			}

		/** Get statuses visible.
		 *
		@param		featureCode	feature code.
		@return  		statuses visible.
		 */
		@Override
		public int statsVisible(int featureCode) {
			return STAT_NEEDADMIN; }

		/** Get values from inputs; nothing to read here. */
		private void getMuiInput()
			{
			}

		/*************************************************************
		 * Action from inputs.
		@param  input       function called from -- must be MuiInputee.
		@param  actionKey       additional information.
		@param  object  additional parameter; ignored.
		 */
		@Override
		public void muiAction(Object input, Object actionKey, Object object) {
			// Only input events refresh the enabled state. Other sources are ignored.
			if (input instanceof MuiInput) {
				getMuiInput();
				setMuiDisable();
				}
			}

		/** Driver feature's actions.
		 *
		@param		oper	feature code.
		@param		btn	requested button.
		@param		flags	requested driver type.
		@param		lc	error context.
		@param		helpRoot	parent component.
		@param		driver	driver services.
		 */
		@Override
		public void run(int oper, int btn, int flags, 
				MuiErrorContext lc, Component helpRoot, XXAPDriverServices driver) {
			if (driver.isWindows) {
				// Code 8289 installs unless btn is 4. With 4 it falls through to the
				// removal branch below instead.
				if (oper == DOINSTALLCOMPORT
						&& btn != BTN_UNSTALL) {
					runInstall(oper, lc, helpRoot, (XCLIBOpenDriverServices)driver); }

				// Removal.
				if ((oper == DOREMOVECOMPORT) ||
						(oper == DOINSTALLCOMPORT
							&& btn == BTN_UNSTALL)) {
					runRemove(oper, lc, helpRoot, (XCLIBOpenDriverServices)driver); }
				}
			}

		/** Install the serial driver.
		 *
		@param		featureCode	feature code.
		@param		lc	error context.
		@param		helpRoot	parent component.
		@param		driver	driver services.
		 */
		protected void runInstall(int featureCode, MuiErrorContext lc, Component helpRoot,
			XCLIBOpenDriverServices driver) {

			// Failure flag.
			boolean failed = false;
			int key64 = 0;

			//********************************************
			// Installation.
			
			try {
				// Minimize.
				try {
					// The minimize call used depends on whether the tool task was set up. The
					// matching restore in the finally block makes the same check.
					if (XXAP.initToolTask()) {
						WinPeer.BackgroundTaskMinimize(XXAP.theMainFrame.gethWnd()); }
					else {
						WinPeer.SetShowWindow(
							XXAP.theMainFrame.gethWnd(), 6); }
					} catch (WinPeerException ex) {}

				// Binaries path.
				String DfMB_binroot = XXAP.getHomePath(
					"../drivers/serialport/wdf/i386");
				// On 64-bit Windows the x86_64 binaries and the 256 registry value are used, and
				// the log setting is saved with the same value.
				if (driver.isWindows64) {
					DfMB_binroot = XXAP.getHomePath(
						"../drivers/serialport/wdf/x86_64");
					key64 = 256;
					}

				// Remove UMDF Serial device.
				RuntimeX.execRunas(lc,
					new String[] {
						getDevconPath(), "remove",
						"UMDF\\pixciserial"
						},
					null,
					7);

				// Create UMDF Serial devices.
				int instances = ((RefInt)ni_virtserN.getTheVar()).get();
				for (int i = 0;
						i < instances;
						i++) {
					int exit = RuntimeX.execRunas(lc,
						new String[] {
						    getDevconPath(), "install",
							"pixciserial.inf", "UMDF\\pixciserial"},
						new File(DfMB_binroot),
						7);
					// At the first failed instance, the devices created so far are removed and no
					// more are attempted. The mask and refresh steps still run.
					if (exit != driver.ERROR_SUCCESS) {
						failed = true;

						// Remove UMDF Serial device.
						RuntimeX.execRunas(lc,
							new String[] {
								"cmd.exe", "/c",
								getDevconPath(), "remove",
								"UMDF\\pixciserial"},
							null,
							15);
						break;
						}
					}

				// Set activity masks.
				// Each virtual device has unique activity mask;
				// stop when the specified number of devices is set.
			PORT:
				for (int k = 0, // key port device number.
						port = 0; // PIXCISerial port device number.
						k <= 999 && port < instances; 
						k++) {
					String portName = Integer.toString(k);
					if (portName.length() < 4) {
						portName = StringX.repeatedChars('0', 4-portName.length())
							+ portName; }
					portName = "SYSTEM\\CurrentControlSet\\Enum\\Root\\PORTS\\" + 
							portName + "\\Device Parameters\\PIXCISerial";
					// Slots with no parameters key are skipped, so gaps in the numbering do not
					// use up a mask bit.
					if (!WinPeer.RegIsKey("HKLM", portName, 0)) {
						continue PORT; }

					// Specify mask for this virtual serial port.
					String mask = "-DM 0x" + Integer.toString(1<<port, 16);
					boolean success =
						RuntimeX.execRegSetValueString(lc,
							"HKLM", portName, 0, 
							"PIXCIPARM",
							mask, 4)
							== 0;
					if (success) {
						port++; }
					else {
						break PORT; }
					}

				// Refresh devices.
				RuntimeX.exec(lc,
					new String[] {
					    getDevconPath(), "stack",
						"UMDF\\pixciserial"},
					null, null,
					7);
				MuiStyle.notifyMovement(16);

				} catch (FileNotFoundException ex) {
					ErrLog.post(lc, ex);
					failed = true; }
				catch (XXAPDriverAssistDialog.ODAException ex) {
					ErrLog.post(lc, ex);
					failed = true; }
				catch (IOException ex) {
					ErrLog.post(lc, ex);
					failed = true; }
				catch (InterruptedException ex) {
					ErrLog.post(lc, ex);
					failed = true; }
				finally {
					// Un-minimize.
					try {
						if (XXAP.initToolTask()) {
							WinPeer.BackgroundTaskNormalize(XXAP.theMainFrame.gethWnd()); }
						else {
							WinPeer.SetShowWindow(
								XXAP.theMainFrame.gethWnd(), 1); }
						} catch (WinPeerException ex) {}
					}

			// Report result.
			if (failed) {
				ErrLog.postErrorECS(0,
					lc,
					mesgCantInstallDriver); }

			//********************************************
			// Save user selection of logging.

			try {
				String logPath;
				logPath = fi_virtserlogpath.getTheVar().get();
				// When logging is off, an empty path is written rather than deleting the value.
				// The constructor reads an empty or missing value as off.
				if (on_virtserlog.getTheVar().get() == 0) {
					logPath = ""; }

				// The key is created first, so that setting the value does not fail on a fresh
				// system.
				RuntimeX.execRegCreateKey(lc,
					logKey, logSubkey, key64, 4);
				// This assignment replaces the install result, so the report below covers only the
				// log setting; any install failure was already reported above.
				failed = RuntimeX.execRegSetValueString(lc,
					logKey, logSubkey, key64, 
					logValue, logPath, 4)
					!= 0;

				} catch (IOException ex) {
					ErrLog.post(lc, ex);
					failed = true; }
				catch (InterruptedException ex) {
					ErrLog.post(lc, ex);
					failed = true; }

			// Report result.
			if (failed) {
				ErrLog.postErrorECS(0, 
					null,
					XCLIBOpenDriverParms.mesgCantSaveReg);
				}
			}

		/** Remove the serial driver.
		 *
		@param		featureCode	feature code.
		@param		lc	error context.
		@param		helpRoot	parent component.
		@param		driver	driver services.
		 */
		protected void runRemove(int featureCode, MuiErrorContext lc, Component helpRoot,
			XCLIBOpenDriverServices driver) {

			// Failure flag.
			boolean failed = false;
			int key = 0;
			
			//********************************************
			// Uninstallation.
			
			try {
				// Minimize.
				try {
					if (XXAP.initToolTask()) {
						WinPeer.BackgroundTaskMinimize(XXAP.theMainFrame.gethWnd()); }
					else {
						WinPeer.SetShowWindow(
							XXAP.theMainFrame.gethWnd(), 6); }
					} catch (WinPeerException ex) {}

				// Binaries path.
				XXAP.getHomePath("../drivers/serialport/wdf/i386");
				// On 64-bit Windows the log value is deleted through the 256 registry value,
				// matching where the install wrote it.
				if (driver.isWindows64) {
					XXAP.getHomePath("../drivers/serialport/wdf/x86_64");
					key = 256;
					}

				// Remove UMDF Serial device.
				RuntimeX.execRunas(lc,
					new String[] {
						getDevconPath(), "remove",
						"UMDF\\pixciserial"},
					null,
					7);
				MuiStyle.notifyMovement(16);

				} catch (XXAPDriverAssistDialog.ODAException ex) {
					ErrLog.post(lc, ex); }
				catch (IOException ex) {
					ErrLog.post(lc, ex); }
				catch (InterruptedException ex) {
					ErrLog.post(lc, ex); }
				finally {
					// Un-minimize.
					try {
						if (XXAP.initToolTask()) {
							WinPeer.BackgroundTaskNormalize(XXAP.theMainFrame.gethWnd()); }
						else {
							WinPeer.SetShowWindow(
								XXAP.theMainFrame.gethWnd(), 1); }
						} catch (WinPeerException ex) {}
					}

			//********************************************
			// Remove user selection of logging.

			try {
				// The delete runs only if the value exists, so a missing value leaves failed
				// false.
				if (WinPeer.RegIsValue(
						logKey, logSubkey, key, logValue)) {
			 		failed = RuntimeX.execRegDeleteValue(lc,
						logKey, logSubkey, key, 
						logValue,
						4)
						!= 0; }

				} catch (IOException ex) {
					ErrLog.post(lc, ex);
					failed = true; }
				catch (InterruptedException ex) {
					ErrLog.post(lc, ex);
					failed = true; }

			// Report result.
			if (failed) {
				ErrLog.postErrorECS(0, 
					lc,
					XCLIBOpenDriverParms.mesgCantSaveReg);
				}
			}
		}

	//************************************************************************
	//* Feature: Linux Drivers
	//************************************************************************

	/** Feature for Linux drivers. */
	class LinuxDrivers
		extends XXAPDriverAssistDialog.Feature
		implements MuiInputee
		{
		/** Constructor. */
		LinuxDrivers() {
			super();
			}

		/** Action from MuiInput.
		@param	input	source from which action called.
		@param	nu1	additional parameter; ignored.
		@param	nu2	additional parameter; ignored.
		 */
		@Override
		public void muiAction(Object input, Object nu1, Object nu2) {}

		/** Action from help button.
		 *
		@param		featureCode	feature code.
		@param		source  		calling object.
		 */
		@Override
		protected void muiActionHelpBtn(int featureCode, Object source) {
			// Only the help button opens the message. Other sources do nothing.
			if (source.equals(btn_help)) {
				MoiFrases mFrases = new MoiFrases(getClass());
				Frase text;
				text = Frase.format(mFrases.ftext(
					"The Linux kernel requires that each "
					+ " driver be compiled 'against' that specific "
					+ "kernel's version, sub-version, sub-sub-version, etc. ."));
				Frase[] fraseA;
				// Each paragraph is wrapped separately to the message width, then the three are
				// joined for display.
				fraseA = Frase.roff(MuiStyle.largeLabelFont(), mesgAreaWidth, text);
				text = Frase.format(mFrases.ftext(
					"If none of the precompiled drivers match the current "
					+ "system, use the 'Compile & Install ...' selecting "
					+ "a binary blob from a similar system to compile the "
					+ "driver against the current system."));
				Frase[] fraseB;
				fraseB = Frase.roff(MuiStyle.largeLabelFont(), mesgAreaWidth, text);
				text = Frase.format(mFrases.ftext(
					"The 'Compile ...' feature expects the "
					+ "Linux' compilation tools and kernel build files "
					+ "to have been installed from the Linux "
					+ "distribution."));
				Frase[] fraseC;
				fraseC = Frase.roff(MuiStyle.largeLabelFont(), mesgAreaWidth, text);
				new MuiMesgDialog(
					getFrame(),
					true, 65536,
					getFraseTitle(), getScriptTitle(),
					Frase.build(
						fraseA, 1,
						Frase.build(fraseB, 1, fraseC)),
					MuiStyle.largeLabelFont());
				}
			}
		}

	/*--------------------------------------------------------------------*/
	/** V 4 L 2   D r i v e r   u s e r   i n t e r f a c e
    */
	class V4L2Driver extends LinuxDrivers implements MuiInputee {

		protected MuiDoxInput dox_drv3LoadMode;
		protected MuiLostInput lst_drv3LNXselectObj;
		protected MuiLostInput lst_drv3LNXselectSrc;
		protected MuiLostInput lst_drv3LNXbuiltSrc;
		protected MuiTextInput txt_drv3LNXkernel;
		protected MuiGOnInput gon_v4l2StreamMode;
		protected MuiOnInput on_v4l2FieldStamp, on_v4l2InitUtility, on_v4l2RawData;
		protected MuiDoxInput dox_v4l2ReadMode;
		protected MuiNumInput ni_v4l2StreamBuffers;
		protected MuiBoxN box_loaddriver3, box_unloaddriver3;

		// constructor
		public V4L2Driver(MuiWindow apxdialog) {
			super();

			MoiFrases frases = new MoiFrases(getClass());
			PropertiesBash linux_pixciv4l_properties = new PropertiesBash(new MoiFile(driver.pathPixciV4LIniLinux));
			// A missing or unreadable ini is ignored. The defaults then apply: STREAM_MODE 1,
			// DATA_MODE 0, READ_MODE 1, STREAM_BUFFERS 5 (buffers limited to 2..999).
			try {
				linux_pixciv4l_properties.load();
			} catch (IOException ex) {
			}

			txt_drv3LNXkernel = new MuiTextInput(this, frases,
				"Current Kernel Version",
				"Linux: Current Kernel Version",
				new RefStringVar(driver.sysprop_osversion),
				MuiStyle.strWidth / 2,
				false, 32771);

			lst_drv3LNXselectObj = new MuiLostInput(this, new RefObjVar(null), frases,
				"Select Precompiled V4L2 Driver for Kernel",
				"Linux: Select Precompiled V4L2 Driver for Kernel",
				MuiStyle.strWidth / 2, true, 48);
			build_drvLNXSelectObj(frases, lst_drv3LNXselectObj, null,
				DOLOADLNXDRIVER);

			lst_drv3LNXselectSrc = new MuiLostInput(this, new RefObjVar(null), frases,
				"Compile w. V4L2 Binary Blob from Kernel",
				"Linux: Compile w. V4L2 Binary Blob from Kernel",
				MuiStyle.strWidth / 2, true, 48);
			lst_drv3LNXbuiltSrc = new MuiLostInput(this, new RefObjVar(null), frases,
				"V4L2 Binary Blob Built Date", "Linux: V4L2 Binary Blob Built Date", MuiStyle.strWidth / 2, true,
				-2147450832);

			build_drvLNXSelectSrc(frases, lst_drv3LNXselectSrc, lst_drv3LNXbuiltSrc,
				"v4lsrc_", driver.linux_mejversion, 0,
				driver.linux_targetarch, "pixciv4l.c");

			// Compile & install (115) is the default load mode.
			dox_drv3LoadMode = new MuiDoxInput(this, new RefIntVar(115), -1, true, 0);
			dox_drv3LoadMode.addItem(frases,
				"Install Precompiled V4L2 Driver",
				"Linux: Install Precompiled V4L2 Driver",
				111, true);
			dox_drv3LoadMode.addItem(frases,
				"Compile & Install V4L2 Driver",
				"Linux: Compile & Install V4L2 Driver",
				115, true);

			// STREAM/ ACCESS MODE
			gon_v4l2StreamMode = new MuiGOnInput(this, new RefIntVar(linux_pixciv4l_properties.getPropertyIntValue("STREAM_MODE", 1)), true,
				48);
			gon_v4l2StreamMode.addItem(frases,
				"Streaming MemMap",
				"Linux: Streaming MemMap Mode",
				1, 1, true);
			gon_v4l2StreamMode.addItem(frases,
				"Streaming DmaBuf",
				"Linux: Streaming DmaBuf Mode",
				16, 16, true);
			gon_v4l2StreamMode.addItem(frases,
				"Streaming UserPtr",
				"Linux: Streaming UserPtr Mode",
				2, 2, false);
			// Value 0 with mask 16|2|1 means choosing non-streaming read clears all three
			// streaming bits together.
			gon_v4l2StreamMode.addItem(frases,
				"Non-Streaming Read",
				"Linux: Non-Stream Read Mode",
				0, 16 | 2 | 1, true);

			// DATA MODE
			on_v4l2FieldStamp = new MuiOnInput(this, new RefIntVar(linux_pixciv4l_properties.getPropertyIntValue("DATA_MODE", 0) & 1),
				-1, 1, frases,
				"Image Data includes Field Counter",
				"Linux V4L2: Image Data includes Field Counter",
				true, true, 48);
			// DATA_MODE is split by bit: 1 feeds the field counter option and 2 the grey label
			// option. runLoad ORs the two back together, so each option must keep holding only its
			// own bit.
			on_v4l2RawData = new MuiOnInput(this, new RefIntVar(linux_pixciv4l_properties.getPropertyIntValue("DATA_MODE", 0) & 2),
				-1, 2, frases,
				"Image Data labeled as 8 Bit Grey",
				"Linux V4L2: Image Data labeled as 8 Bit Grey",
				true, true, 48);
			// INIT
			on_v4l2InitUtility = new MuiOnInput(this, new RefIntVar(0),
				-1, 1, frases,
				"Install 'pixcinit' Utility",
				"Linux V4L2: Install 'pixcinit' Utility",
				true, true, 48);


			// READ MODE
			dox_v4l2ReadMode = new MuiDoxInput(this, new RefIntVar(linux_pixciv4l_properties.getPropertyIntValue("READ_MODE", 1)),
				-1, true, 0);
			dox_v4l2ReadMode.addItem(frases,
				"Read Snap Mode",
				"Linux V4L2: Read Snap Mode",
				1, true);
			dox_v4l2ReadMode.addItem(frases,
				"Read Live Newest Mode",
				"Linux V4L2: Read Live Newest Mode",
				2, true);
			dox_v4l2ReadMode.addItem(frases,
				"Read Live Oldest Mode",
				"Linux V4L2: Read Live Oldest Mode",
				3, true);

			// STREAM BUFFERS
			ni_v4l2StreamBuffers = new MuiNumInput(this, frases,
				"Streaming Buffers",
				"Linux V4L2: Streaming Buffers",
				new RefIntVar(linux_pixciv4l_properties.getPropertyIntValue("STREAM_BUFFERS", 5)),
				new MoiConstraintLong(2L, 999L),
				new MoiStrLong(10),
				new MoiIncDecLong(1L),
				MuiStyle.intWidth,
				1078001696);

			// This must run after every input it reads has been created, including
			// dox_drv3LoadMode and the three lists.
			setMuiDisable();

			//-------------
			// LOAD builder
			box_loaddriver3 = new MuiBoxN(frases,
				"Install " + pxlib.getBoardName() + " V4L2 Driver", new GridBagLayout());

			// The install box is filled only on Linux; elsewhere it stays empty.
			if(driver.isLinux) {
				// LOAD info
				Frase frase = frases.fxyz("The " + pxlib.getBoardName()
						+ " V4L2 driver allows the " + pxlib.getBoardName() + " "
						+ pxlib.getBoardLongNoun()
						+ " to be accessed by third party software as a Video for Linux device/camera.")
					.cat(Frase.ss(), mesgFormat0123(mesgLinuxSUNote))
					.cat(Frase.ss(), frases.fxyz("This driver is NOT needed for use of video capture, display, save, etc. features in "
						+ XXAP.getSoftN() + "."));
				addText(box_loaddriver3, frase);
				MuiBoxN box_drv = new MuiBoxN(frases, "Driver", new GridBagLayout());
				AwtX.gridBagAdd(box_drv, 0, -1, 1, 1, GridBagConstraints.EAST, dox_drv3LoadMode, MuiStyle.getScaledVerticalInsets(100));
				AwtX.gridBagAdd(box_drv, 0, -1, 1, 1, GridBagConstraints.EAST, lst_drv3LNXselectObj, MuiStyle.getScaledVerticalInsets(100));
				AwtX.gridBagAdd(box_drv, 0, -1, 1, 1, GridBagConstraints.EAST, lst_drv3LNXselectSrc);
				AwtX.gridBagAdd(box_drv, 0, -1, 1, 1, GridBagConstraints.EAST, lst_drv3LNXbuiltSrc);
				AwtX.gridBagAdd(box_drv, 0, -1, 1, 1, GridBagConstraints.EAST, txt_drv3LNXkernel);

				MuiBoxN box_parameters = new MuiBoxN(frases, "Parameters", new GridBagLayout());
				AwtX.gridBagAdd(box_parameters, 0, -1, 1, 1, GridBagConstraints.EAST, gon_v4l2StreamMode);
				AwtX.gridBagAdd(box_parameters, 1, -1, 1, 1, GridBagConstraints.EAST, new Label(""));
				AwtX.gridBagAdd(box_parameters, 2, -1, 1, 1, GridBagConstraints.EAST, dox_v4l2ReadMode);
				AwtX.gridBagAdd(box_parameters, 0, -1, 1, 2, GridBagConstraints.EAST, ni_v4l2StreamBuffers);
				AwtX.gridBagAdd(box_parameters, 2, -1, 1, 1, GridBagConstraints.EAST, on_v4l2FieldStamp);
				AwtX.gridBagAdd(box_parameters, 2, -1, 1, 1, GridBagConstraints.EAST, on_v4l2RawData);

				MuiBoxN box_etc = new MuiBoxN(frases, "Etc", new GridBagLayout());
				AwtX.gridBagAdd(box_etc, 2, -1, 1, 1, GridBagConstraints.EAST, on_v4l2InitUtility);

				MuiPanel box_innerLoad = new MuiPanel(new GridBagLayout());
				AwtX.gridBagAdd(box_innerLoad, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, box_drv);
				AwtX.gridBagAdd(box_innerLoad, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, box_parameters);
				AwtX.gridBagAdd(box_innerLoad, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, box_etc);
				AwtX.gridBagAdd(box_loaddriver3, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.BOTH,
					new MuiScrollPanel(box_innerLoad, 0, new Dimension(-1, MuiStyle.getFieldSize(0, MuiStyle.inputFont()).height * 8)));
			}
		}

		@Override
		public void addTo(MoiFrases frases, MuiDoxInput dox_driver3Mode, MuiFlip flp_driver3Sys, boolean selected) {
			if(driver.isLinux) {
				dox_driver3Mode.addItem(frases,
					"Install " + pxlib.getBoardName() + " V4L2 Driver",
					DOINSTALLV4L2, true);
				flp_driver3Sys.addFlip(DOINSTALLV4L2, box_loaddriver3);

				// The uninstall entry is offered only when an uninstall box has been set.
				if(box_unloaddriver3 != null) {
					dox_driver3Mode.addItem(frases,
						"Uninstall " + pxlib.getBoardName() + " V4L2 Driver",
						DOREMOVEV4L2, true);
					flp_driver3Sys.addFlip(DOREMOVEV4L2, box_unloaddriver3);
				}
				// When this driver is the current selection, its install entry is preselected.
				if(selected)
					dox_driver3Mode.updateVar(DOINSTALLV4L2);
			}
		}

		protected void setMuiDisable() {
			if(driver.isLinux) {
				if(ni_v4l2StreamBuffers != null)
					ni_v4l2StreamBuffers.setActive(gon_v4l2StreamMode.getTheVar().get() != 0, 0);
				if(dox_v4l2ReadMode != null)
					dox_v4l2ReadMode.setActive(gon_v4l2StreamMode.getTheVar().get() == 0, 0);
			}
			updateSelectObj(0);
		}
		/**
		 * A null selection means no precompiled driver, or no source, is available. When both are
		 * missing, bits 0 and 1 of changeAffects are cleared, e.g. 14 becomes 12.
		 */
		private int updateSelectObj(int changeAffects) {
			boolean active2_selectObj = true;
			if(lst_drv3LNXselectObj != null) {
				String select = (String) lst_drv3LNXselectObj.getTheVar().get();
				if(select == null)
					active2_selectObj = false;
			}
			boolean active2_selectSrc = true;
			if(lst_drv3LNXselectSrc != null) {
				String select = (String) lst_drv3LNXselectSrc.getTheVar().get();
				if(select == null)
					active2_selectSrc = false;
			}

			// nothing to install or compile: clear the load button bits
			if(!active2_selectObj && !active2_selectSrc)
				changeAffects &= ~3;
			dox_drv3LoadMode.setActive1(active2_selectObj, 111);
			dox_drv3LoadMode.setActive1(active2_selectSrc, 115);
			// fixVar runs only while at least one load mode is active, so it always has an active
			// item to settle on.
			if(active2_selectObj || active2_selectSrc)
				dox_drv3LoadMode.fixVar();
			// enable the controls of the chosen load mode
			lst_drv3LNXselectObj.setActive(
				dox_drv3LoadMode.getTheVar().get() == 111, 0);
			lst_drv3LNXselectSrc.setActive(
				dox_drv3LoadMode.getTheVar().get() == 115, 0);
			lst_drv3LNXbuiltSrc.setActive(false,
				(dox_drv3LoadMode.getTheVar().get() == 115
				? 3
				: 0));
			// The built-date list mirrors the chosen source through a copy of its var, so it
			// always shows the date of the current source choice.
			lst_drv3LNXbuiltSrc.setVar(lst_drv3LNXselectSrc.getTheVar().clone());

			return changeAffects;
		}
		@Override
		public int btnsEnabled(int changeAffects) {
			// Starts from the fixed visible set and drops the load bits when nothing can be
			// installed.
			changeAffects = btnsVisible(changeAffects);
			return updateSelectObj(changeAffects);
		}

		@Override
		public int btnsVisible(int changeAffects) {

			return btnsVisible();
		}
		@Override
		public int btnsVisible() {
			return 14;
		}
		@Override
		public int statsVisible(int changeAffects) {
			changeAffects = btnsVisible(changeAffects);
			// btnsVisible always yields 14, so only bit 2 is passed on; updateSelectObj turns that
			// 2 into 0 only when neither a precompiled driver nor a source is selectable. That
			// case gives 128 | 0x20 = 0xA0, otherwise just 0x20.
			boolean hideComp1 = (updateSelectObj(changeAffects & 2) == 0);
			return (hideComp1 ? STAT_NOFILES : 0)
					| STAT_NEEDROOT;
		}

		//-------------------------
		// Input ActionEvent handler:
		//
		private void getMuiInput() {
		}
		@Override
		public void muiAction(Object source, Object event, Object obj) {
			// Any input change reapplies the enable rules.
			if(source instanceof MuiInput) {
				getMuiInput();
				setMuiDisable();
			}
		}

		@Override
		public void run(int oper, int btn, int flags, MuiErrorContext mec, Component statusTextControl, XXAPDriverServices linux_services) {
			if(linux_services.isLinux) {
				// Button 4 turns the install option into an uninstall, so at most one of the two
				// branches runs.
				if(oper == DOINSTALLV4L2 && btn != BTN_UNSTALL) {
					runLoad(oper, mec, statusTextControl, (XCLIBOpenDriverServices)linux_services);
				}
				if(oper == DOREMOVEV4L2 || (oper == DOINSTALLV4L2 && btn == BTN_UNSTALL)) {
					runUnload(oper, mec, statusTextControl, (XCLIBOpenDriverServices)linux_services);
				}
			}
		}

		protected void runLoad(int driverOption, MuiErrorContext mec, Component statusTextControl, XCLIBOpenDriverServices linux_services) {
			MuiWaitCursor wait = null;
			String tmpFn = null;
			try {
				// When not running as root but sudo may be used, the settings are written to a
				// temp file and copied into place with sudo. The suffix length 5 matches ".prop",
				// so mkstemps keeps that ending. The finally block deletes the temp file.
				if((WinPeer.geteuid() != 0) && (RuntimeX.execSudoMight())) {
					tmpFn = WinPeer.mkstemps(XXAP.getTmpDir() + "/DrivAsstXXXXXX.prop", 5);
				}
				// The same four settings go to two files: first the ini path, then pixciv4l.df in
				// the drivers directory. A file that does not exist is skipped, not created.
				for(int temp = 0; temp < 2; temp++) {
					String base = linux_services.pathPixciV4LIniLinux;
					if (temp == 1) base = XXAP.getHomePath("../drivers") + "/pixciv4l.df";
					MoiFile pixciv4ldf = new MoiFile(base);

					if (pixciv4ldf.exists()) {
						PropertiesBash linux_pixciv4l_df_properties = new PropertiesBash(base);
						linux_pixciv4l_df_properties.load();
						linux_pixciv4l_df_properties.setProperty("STREAM_MODE",	Integer.toString(gon_v4l2StreamMode.getTheVar().get()));
						linux_pixciv4l_df_properties.setProperty("READ_MODE",Integer.toString(dox_v4l2ReadMode.getTheVar().get()));
						linux_pixciv4l_df_properties.setProperty("DATA_MODE", Integer.toString(on_v4l2FieldStamp.getTheVar().get()|on_v4l2RawData.getTheVar().get()));
						linux_pixciv4l_df_properties.setProperty("STREAM_BUFFERS", Integer.toString(((RefInt)ni_v4l2StreamBuffers.getTheVar()).get()));
						if (tmpFn == null)
							linux_pixciv4l_df_properties.store();
						else {
							linux_pixciv4l_df_properties.store(tmpFn);
							RuntimeX.execSudoCopy(mec,tmpFn,base);
						}
					}
				}

				// 111 installs the chosen precompiled file. Otherwise the driver is compiled from
				// the chosen source and then installed; if compiling is unavailable, only an error
				// is posted.
				if(dox_drv3LoadMode.getTheVar().get() == 111) { // install from file
					linux_services.installDriver3Linux3(mec, true, (String)lst_drv3LNXselectObj.getTheVar().get());

				} else if(!linux_services.canCompileDriversLinux())
					ErrLog.postErrorECS(0, mec, Frase.format(mesgLnxCantCompile3, new Frase(pxlib.getBoardName())));

				else { // compile then install
					linux_services.compileDriver3Linux(mec, true, (String)lst_drv3LNXselectSrc.getTheVar().get());
					// refresh the precompiled driver chooser
					build_drv3LNXSelectObj(new MoiFrases(getClass()), lst_drv3LNXselectObj, null, DOINSTALLV4L2);
					linux_services.installDriver3Linux2(mec, true);
				}
				// The pixcinit utility is installed root-owned with mode 755, whichever load path
				// ran. An exception thrown earlier skips it.
				if (on_v4l2InitUtility.getTheVar().get() != 0) {
					RuntimeX.exec( // copy pixcinit to bin
							mec,
							new String[]{
									"install",
									"-c",
									"-m",
									"755",
									"-g",
									"root",
									"-o",
									"root",
									(XXAP.getHomePath("../drivers") + "/" + linux_services.linux_targetarch + "/etc/pixcinit"),
									"/usr/local/bin/pixcinit"
							},
							true
					);
				}
			} catch(NumberFormatException ex) {
				ErrLog.post(mec, ex);
			} catch(IOException ex) {
				ErrLog.post(mec, ex);
			} catch(InterruptedException ex) {
				ErrLog.post(mec, ex);
			} finally {
				if(tmpFn != null) {
					new MoiFile(tmpFn).delete();
				}
				if(wait != null) wait.dispose();
			}
		}
		protected void runUnload(int driverOption, MuiErrorContext mec, Component statusTextControl, XCLIBOpenDriverServices linux_services) {
			MuiWaitCursor wait = null;
			try {
				linux_services.uninstallDriver3Linux2(mec, true);
			} catch(IOException ex) {
				ErrLog.post(mec, ex);
			} catch(InterruptedException ex) {
				ErrLog.post(mec, ex);
			} finally {
				if(wait != null) wait.dispose();
			}
		}
	}


	class TTYDriver extends LinuxDrivers implements MuiInputee
		{
		protected MuiDoxInput dox_drv2LoadMode;

		protected MuiLostInput lst_drv2LNXselectObj;
		protected MuiLostInput lst_drv2LNXselectSrc;
		protected MuiLostInput lst_drv2LNXbuiltSrc;
		protected MuiTextInput txt_drv2LNXkernel;

		protected MuiBoxN box_loaddriver2;
		protected MuiBoxN box_unloaddriver2;

		protected MuiListInput lst_defaultBaudrate;

		public TTYDriver(MuiWindow parent)
			{
			super();

			final int strWidth = MuiStyle.strWidth;
			String buf;

			MoiFrases frases = new MoiFrases(getClass());

			PropertiesX bashValues = null;

			PropertiesBash properties = new PropertiesBash(new MoiFile(driver.pathPixciTTYIniLinux));

			// A missing or unreadable ini file is ignored, so the baud rate list falls back to its
			// default.
			try { properties.load(); } catch (IOException e) {}

			txt_drv2LNXkernel = new MuiTextInput(this, frases,
				"Current Kernel Version",
				"Linux: Current Kernel Version",
				new RefStringVar(driver.sysprop_osversion), strWidth/2,
				false,
				32771	);


			lst_drv2LNXselectObj = new MuiLostInput(this, new RefObjVar((Object)null), frases,
				"Select Precompiled Serial Driver for Kernel",
				"Linux: Select Precompiled Serial Driver for Kernel",
				strWidth/2,
				true,
				48);

			String path = null;

			if (bashValues != null)
				{
				path = bashValues.get("driver.pixci.serial.pathname", null);
				}

			build_drv2LNXSelectObj(frases, lst_drv2LNXselectObj, path, DOLOADLNXDRIVER);

			lst_drv2LNXselectSrc = new MuiLostInput(this, new RefObjVar((Object)null), frases,
				"Compile w. Serial Binary Blob from Kernel",
				"Linux: Compile w. Serial Binary Blob from Kernel",
				strWidth/2,
				true,
				48);

			lst_drv2LNXbuiltSrc = new MuiLostInput(this, new RefObjVar((Object)null), frases,
				"Serial Binary Blob Built Date",
				"Linux: Serial Binary Blob Built Date",
				strWidth/2,
				true,
				-2147450832);

			build_drvLNXSelectSrc(frases,
				lst_drv2LNXselectSrc, lst_drv2LNXbuiltSrc,
				"ttysrc_", driver.linux_mejversion, DOCOMPILETTYPORT,
				driver.linux_targetarch, "pixcitty.c");


			// Starts in compile mode (115); updateSelectObj may move it to an available mode.
			dox_drv2LoadMode = new MuiDoxInput(this, new RefIntVar(115), -1, true, 0);
			dox_drv2LoadMode.addItem(frases,
				"Install Precompiled Serial Driver",
				"Linux: Install Precompiled Serial Driver",
				111,true);
			dox_drv2LoadMode.addItem(frases,
				"Compile & Install Serial Driver",
				"Linux: Compile & Install Serial Driver",
				115,true);

				{
				// Defaults to 9600 when DEFAULT_BAUDRATE is absent or the file did not load.
				lst_defaultBaudrate = new MuiListInput(this, new RefIntVar(properties.getPropertyIntValue("DEFAULT_BAUDRATE", 9600)), frases,
					"Default Baud Rate",
					"Linux: Default Serial Baud Rate",
					MuiStyle.intWidth,
					true, 0);

				lst_defaultBaudrate.addItem(frases, "9600", 9600);
				lst_defaultBaudrate.addItem(frases, "19200", 19200);
				lst_defaultBaudrate.addItem(frases, "38400", 38400);
				lst_defaultBaudrate.addItem(frases, "57600", 57600);
				lst_defaultBaudrate.addItem(frases, "115200", 115200);
				lst_defaultBaudrate.addItem(frases, "230400", 230400);
				lst_defaultBaudrate.addItem(frases, "460800", 460800);
				lst_defaultBaudrate.addItem(frases, "921600", 921600);
				}
			// Must run after every input above exists, because updateSelectObj dereferences the
			// mode, object, source and built-date inputs.
			setMuiDisable();


			buf = pxlib.getBoardName() + " Serial Driver";

			box_loaddriver2 = new MuiBoxN(frases, "Install " + buf, new GridBagLayout());

			String ttyptms = "ttySPIXCI";

			Frase mesg = Frase.format(
				frases.fxyz("Use this option after viewing a message such as '{0}' or '{1}'."),
				new Frase("Device access denied: /dev/" + ttyptms), new Frase("Device not installed: " + ttyptms))
				.cat(Frase.ss(), mesgFormat0123(mesgLinuxSUNote));
			addText(box_loaddriver2, mesg);

				{
				MuiBoxN box1_1 = new MuiBoxN(frases, "Driver", new GridBagLayout());

				AwtX.gridBagAdd(box1_1, 0, -1, 1, 1, GridBagConstraints.EAST, dox_drv2LoadMode);


				AwtX.gridBagAdd(box1_1, 0, -1, 1, 1, GridBagConstraints.EAST, lst_drv2LNXselectObj, MuiStyle.getScaledVerticalInsets(100));

				AwtX.gridBagAdd(box1_1, 0, -1, 1, 1, GridBagConstraints.EAST, lst_drv2LNXselectSrc);
				AwtX.gridBagAdd(box1_1, 0, -1, 1, 1, GridBagConstraints.EAST, lst_drv2LNXbuiltSrc);
				AwtX.gridBagAdd(box1_1, 0, -1, 1, 1, GridBagConstraints.EAST, txt_drv2LNXkernel);

				AwtX.gridBagAdd(box_loaddriver2, 0, -1, 1, 1, GridBagConstraints.EAST,  GridBagConstraints.BOTH,  box1_1);
				}

				{
				MuiBoxN box1_1 = new MuiBoxN(frases, "Options", new GridBagLayout());

				AwtX.gridBagAdd(box1_1, 0, -1, 1, 1, GridBagConstraints.EAST, lst_defaultBaudrate);

				AwtX.gridBagAdd(box_loaddriver2, 0, -1, 1, 1, GridBagConstraints.EAST,  GridBagConstraints.BOTH,  box1_1);
				}
			}



		public void	addTo(MoiFrases frases,
				MuiDoxInput owner, MuiFlip flip, boolean bset)
			{
			String buf;

			buf = " Serial (TTY) Driver";

			buf = "Install " + pxlib.getBoardName() + buf;

			// The install entry is always added; the uninstall entry only when its box exists.
			owner.addItem(frases, buf, DOINSTALLTTYPORT, true);
			flip.addFlip(DOINSTALLTTYPORT, box_loaddriver2);

			if (box_unloaddriver2 != null)
				{
				buf = " Serial (TTY) Driver";

				buf = "Uninstall " + pxlib.getBoardName() + buf;

				owner.addItem(frases, buf, DOREMOVETTYPORT, true);
				flip.addFlip(DOREMOVETTYPORT, box_unloaddriver2);
				}

			if (bset)  owner.updateVar(DOINSTALLTTYPORT);
			}


		/**
		 * Enables each load mode only when its list has a selection (or the list is absent). It
		 * shows the precompiled list only in mode 111 and the source list only in mode 115. The
		 * built-date list is never editable and mirrors the source selection. Returns flags with
		 * bits 0-1 cleared if no mode is usable.
		 */
		private int updateSelectObj(int flags)
			{
			boolean v1 = true;
			boolean v2 = true;

			if (lst_drv2LNXselectObj != null)
				{
				String path = (String)lst_drv2LNXselectObj.getTheVar().get();

				if (path == null)  v1 = false;
				}

			if (lst_drv2LNXselectSrc != null)
				{
				String path = (String)lst_drv2LNXselectSrc.getTheVar().get();

				if (path == null)  v2 = false;
				}

			if(!(v1 || v2)  )
				{
				// When neither mode has a selection, bits 0 and 1 are cleared; for example, 14
				// becomes 12.
				flags &= ~3;
				}

			dox_drv2LoadMode.setActive1(v1, 111);
			dox_drv2LoadMode.setActive1(v2, 115);

			// Only re-fixes the chosen mode when at least one mode is active, so that a dead
			// selection is not forced.
			if(v1 || v2)  dox_drv2LoadMode.fixVar();

			lst_drv2LNXselectObj.setActive(dox_drv2LoadMode.getTheVar().get() == 111, 0);

			lst_drv2LNXselectSrc.setActive(dox_drv2LoadMode.getTheVar().get() == 115, 0);

			lst_drv2LNXbuiltSrc.setActive(false, dox_drv2LoadMode.getTheVar().get() == 115 ? 3 : 0);
			// A clone of the source selection, so the date list shows the same entry without
			// sharing its variable.
			lst_drv2LNXbuiltSrc.setVar(lst_drv2LNXselectSrc.getTheVar().clone());

			return flags;
			}

		protected void setMuiDisable()
			{
			updateSelectObj(0);
			}


		/**
		 * Starts from 14 and drops bits 0-1 when there is nothing to install or compile.
		 */
		public int btnsEnabled(int flags)
			{
			flags = btnsVisible(flags);

			flags = updateSelectObj(flags);

			return flags;
			}

		public int btnsVisible(int flags)
			{
			return btnsVisible();
			}

		public int btnsVisible()
			{
			return 14;
			}

		public int statsVisible(int flags)
			{
			flags = btnsVisible(flags);

			// Always includes 0x20. btnsVisible gives 14, so flags & 2 is 2, and updateSelectObj
			// returns 0 only when no mode is usable; then 128 is added, giving 0xA0.
			return
				0
				| STAT_NEEDROOT
				| ((updateSelectObj(flags & 2) == 0) ? STAT_NOFILES : 0)
				;
			}

		private void getMuiInput()
			{
			}


		/**
		 * Any input change re-evaluates which modes and lists are active.
		 */
		public void muiAction(Object source, Object event, Object obj)
			{
			if (source instanceof MuiInput)
				{
				getMuiInput();

				setMuiDisable();
				}
			}



		public void run(int oper, int btn, int flags,
				MuiErrorContext context, Component bb,
				XXAPDriverServices driver_api)
			{
			if (driver_api.isLinux)
				{
				// Install oper 8273 with btn 4 is treated as an uninstall, like oper 8274. Both
				// casts require the Linux services object to be an XCLIBOpenDriverServices.
				if (oper == DOINSTALLTTYPORT && btn != BTN_UNSTALL)
					runLoad(oper, context, bb, (XCLIBOpenDriverServices)driver_api);

				if (oper == DOREMOVETTYPORT || oper == DOINSTALLTTYPORT && btn == BTN_UNSTALL)
					runUnload(oper, context, bb, (XCLIBOpenDriverServices)driver_api);
				}
			}

		public void runLoad(int op, MuiErrorContext context, Component bb,
				XCLIBOpenDriverServices driver_api)
			{
			MuiWaitCursor cursor = null;
			String tmpfile = null;

			try
				{
				// without root, edits go to a temporary file that is then copied into place via sudo
				if (WinPeer.geteuid() != 0 && RuntimeX.execSudoMight())
					tmpfile = WinPeer.mkstemps(XXAP.getTmpDir() + "/DrivAsstXXXXXX.prop", 5);

				// update the configured tty ini file and the copy under the drivers folder
				for (int n = 0; n < 2; n++)
					{
					String iniPath = driver_api.pathPixciTTYIniLinux;

					if (n == 1)
						iniPath = XXAP.getHomePath("../drivers") + "/pixcitty.df";

					// Missing ini files are skipped without error.
					if (new MoiFile(iniPath).exists())
						{
						PropertiesBash props = new PropertiesBash(iniPath);
						props.load();
						// The baud rate is written as a decimal string; a parse failure from the
						// properties is reported through the NumberFormatException handler.
						props.setProperty("DEFAULT_BAUDRATE", Integer.toString(lst_defaultBaudrate.getTheVar().get()));

						if (tmpfile == null)
							props.store();
						else
							{
							// One temp file serves both ini files; each is copied into place
							// before the next iteration overwrites it.
							props.store(tmpfile);
							RuntimeX.execSudoCopy(context, tmpfile, iniPath);
							}
						}
					}

				if (dox_drv2LoadMode.getTheVar().get() == 111)
					{
					driver_api.installDriver2Linux3(context, true, (String)lst_drv2LNXselectObj.getTheVar().get());
					}
				else if (!driver_api.canCompileDriversLinux())
					{
					ErrLog.postErrorECS(0, context,
						Frase.format(mesgLnxCantCompile, new Frase(pxlib.getBoardName())));
					}
				else
					{
					driver_api.compileDriver2Linux(context, true, (String)lst_drv2LNXselectSrc.getTheVar().get());
					// Rebuilds the precompiled list so the freshly compiled driver can be selected
					// afterwards.
					build_drv2LNXSelectObj(new MoiFrases(getClass()), lst_drv2LNXselectObj, null, DOINSTALLTTYPORT);
					driver_api.installDriver2Linux2(context, true);
					}
				}
			catch (NumberFormatException e)
				{
				ErrLog.post(context, e);
				return;
				}
			catch (IOException e)
				{
				ErrLog.post(context, e);
				return;
				}
			catch (InterruptedException e)
				{
				ErrLog.post(context, e);
				return;
				}
			finally
				{
				// The temp file is removed on success and on every handled failure.
				if (tmpfile != null)
					new MoiFile(tmpfile).delete();
				if (cursor != null)
					cursor.dispose();
				}
			}

		public void runUnload(int op, MuiErrorContext context, Component bb,
				XCLIBOpenDriverServices driver_api)
			{
			MuiWaitCursor cursor = null;

			try
				{
				driver_api.uninstallDriver2Linux2(context, true);
				}
			catch (IOException e)
				{
				ErrLog.post(context, e);
				return;
				}
			catch (InterruptedException e)
				{
				ErrLog.post(context, e);
				return;
				}
			finally
				{
				if (cursor != null)
					cursor.dispose();
				}
			}
		}

	class LnxDriverSetup extends LnxDriver implements MuiInputee
		{
		protected MuiPanel pan_mesg;
		protected int opPreset = 48;

		public LnxDriverSetup(MuiWindow parent, int which, int setup_flags)
			{
			super(parent, which);

			// Unless bit 0x400 forces it, no message panel is built (opPreset 88). This happens
			// when the current driver name and date are installed, or when the selected
			// precompiled driver does not match the running kernel version.
			if ((setup_flags & 0x400) == 0)
				{
				if (driver.isCurrentDriverNameInstalled() && driver.isCurrentDriverDateInstalled())
					{
					opPreset = 88;
					return;
					}

				String sep1 = (String)lst_drv1LNXselectObj.getTheVar().get();
				String sep2 = driver.sysprop_osversion;

				if (sep1 == null || sep2 == null || !sep1.equals(sep2))
					{
					opPreset = 88;
					return;
					}
				}

			new MoiFrases(getClass());

			Frase mesgMain;
			Frase mesgError = null;

			if (!driver.isCurrentDriverNameInstalled())
				{
				mesgMain = mesgSetupInstallNow0.cat(Frase.ss(), mesgSetupInstallNowQ);
				opPreset = DOLOADLNXDRIVER;

				if (driver.isLinux && (which & 8) != 0)
					{
					mesgError = mesgLinuxSUErr;

					// Without usable sudo, the message drops its question and opPreset becomes
					// 8341, for which btnsVisible returns 0.
					if (!driver.useExecSudo || !RuntimeX.execSudoMight())
						{
						mesgMain  = mesgSetupInstallNow0;
						opPreset = DONOTSETUPDRIVER;
						}
					}
				}
			else
				{
				mesgMain = mesgSetupNewer0.cat(Frase.ss(), mesgSetupNewerQ);
				opPreset = DOLOADLNXDRIVER;

				if (driver.isLinux && (which & 8) != 0)
					{
					mesgError = mesgLinuxSUErr;

					if (!driver.useExecSudo || !RuntimeX.execSudoMight())
						{
						mesgMain  = mesgSetupNewer0;
						opPreset = DONOTSETUPDRIVER;
						}
					}
				}

			pan_mesg =	new MuiPanel(new GridBagLayout());

				{
				addText(pan_mesg,
					MuiStyle.largeLabelFont(), MuiStyle.foreColor, mesgFormat0123(mesgMain));
				}

			if (mesgError != null)
				{
				addText(pan_mesg,
					MuiStyle.largeLabelFont(), MuiStyle.warnhighlightColor, mesgFormat0123(mesgError));
				}
			}


		public int btnsEnabled(int oper)
			{
			return btnsVisible(oper);
			}

		public int btnsVisible(int oper)
			{
			return (oper == DONOTSETUPDRIVER) ? 0 : BTN_APPLYOK;
			}

		public int btnsVisible()
			{
			return BTN_APPLYOK;
			}

		public int statsVisible(int oper)
			{
			return 0;
			}



		public void	addTo(MoiFrases frases,
				MuiDoxInput owner, MuiFlip flip, boolean bset, MuiPanel[] panarray)
			{
			// A null panel means the constructor skipped setup, so no flip page is added.
			if (pan_mesg != null)
				{
				flip.addFlip(opPreset, new MuiBox1(null, "", pan_mesg));
				}

			if (bset)  owner.updateVar(opPreset);

			// The caller must pass an array of at least one element.
			panarray[0] = null;
			}


		public void run(int oper, int btn, int flags,
				MuiErrorContext context, Component bb,
				XXAPDriverServices driver_api)
			{
			super.run(oper, btn, flags,
				context, bb,
				driver_api);
			}
		}

   ///////////////////////////////////////////////////////////////////
   //
   ///////////////////////////////////////////////////////////////////

   /** <code>LnxDriver</code> handles the Linux specific components of the
      GUI interface for PIXCI® frame grabbers.
   */
   
   class LnxDriver
      extends LinuxDrivers
		implements MuiInputee
   {
      /** <internal/> Driver installation type. */
      protected MuiDoxInput dox_drv1LoadMode;
      /** <internal/> Precompiled driver. */
      protected MuiLostInput lst_drv1LNXselectObj;       
      /** <internal/> Driver source. */
      protected MuiLostInput lst_drv1LNXselectSrc;       
      protected MuiLostInput lst_drv1LNXbuiltSrc;       
      protected MuiTextInput txt_drv1LNXkernel;       
      protected MuiOnInput on_drv1LNXautoload;       
      protected MuiBoxN box_loaddriver;
      protected MuiBoxN box_unloaddriver;
      protected MuiBoxN box_unload848drivers;
      protected MuiOnInput on_cleanbt848;
		/**
		 * Bit 0x0001 (Feature.LOADONLY) removes button 0x0004 in btnsVisible.
		 */
		protected int flags;
      protected MuiOnInput on_logbusinfo;
      protected Frase mesgAMDIommu;
      private final boolean oldPixciGui = false;

      ///////////////////////////////////////////////////////////////////

      /*
      @param		flags
                     0x0000_0001 1: Only Installation.
      */
      
      public
      LnxDriver
      ( MuiWindow en,
		  int flags )
      {
			super();

			this.flags = flags;

			MoiFrases frases = new MoiFrases( this.getClass() );

			PropertiesX properties = null;
			Object pixci848 = null;
			XCLIBOpenDriverParms parms = new XCLIBOpenDriverParms( true );
			parms.readDriverParms();

			// runLoad posts this as advice after a successful install on affected AMD systems.
			mesgAMDIommu
				= frases.ferror
					( "Image/video capture might result in black images (pixel values of zero)"
					+ " but with proper frame rate and without reported errors.\n"
					+ "AMD processors may require a MMU option for DMA data transfer to work correctly\n"
					+ "Append \"iommu=soft\" to the kernel boot command line." );

	      ////////////////////////////////////////////////////////////////
	      // Kernel Version.
	      ////////////////////////////////////////////////////////////////

			txt_drv1LNXkernel
				= new MuiTextInput
					( this,
						frases,
						"Current Kernel Version",
						"Linux: Current Kernel Version",
						new RefStringVar( driver.sysprop_osversion ),
						MuiStyle.strWidth / 2,
						false,
						32771 );

	      ////////////////////////////////////////////////////////////////

			lst_drv1LNXselectObj
				= new MuiLostInput
					( this,
						new RefObjVar( null ),
						frases,
						"Select Precompiled Driver for Kernel",
						"Linux: Select Precompiled Driver for Kernel",
						MuiStyle.strWidth / 2,
						true,
						48 );
			// The list is built for operation 8305, the code run() handles as load.
			build_drvLNXSelectObj
				( frases,
					lst_drv1LNXselectObj,
					null,
					DOLOADLNXDRIVER );

	      ////////////////////////////////////////////////////////////////

			lst_drv1LNXselectSrc
				= new MuiLostInput
					( this,
						new RefObjVar( null ),
						frases,
						"Compile w. Binary Blob from Kernel",
						"Linux: Compile w. Binary Blob from Kernel",
						MuiStyle.strWidth / 2,
						true,
						48 );
			lst_drv1LNXbuiltSrc
				= new MuiLostInput
					( this,
						new RefObjVar( null ),
						frases,
						"Binary Blob Built Date",
						"Linux: Binary Blob Built Date",
						MuiStyle.strWidth / 2,
						true,
						-2147450832 );
			build_drvLNXSelectSrc
				( frases,
					lst_drv1LNXselectSrc,
					lst_drv1LNXbuiltSrc,
					"src_",
					driver.linux_mejversion,
					DOCOMPILELNXDRIVER,
					driver.linux_targetarch,
					"pixcipub.c" );

	      ////////////////////////////////////////////////////////////////

			dox_drv1LoadMode
				= new MuiDoxInput
					( this,
						new RefIntVar( 115 ),
						-1,
						true,
						0 );
			// Item 111 installs a precompiled driver and item 115 compiles one. The mode variable
			// starts at 115.
			dox_drv1LoadMode.addItem
				( frases,
					"Install Precompiled Driver",
					"Linux: Install Precompiled Driver",
					111,
					true);
			dox_drv1LoadMode.addItem
				( frases,
					"Compile & Install Driver",
					"Linux: Compile & Install Driver",
					115,
					true );

	      ////////////////////////////////////////////////////////////////

			int btttvrmmod = 0;
			if( properties != null )
			{
				String bt848rmmod_s = properties.get("driver.bt848.rmmod", "0");
				btttvrmmod = bt848rmmod_s.equals("1") ? 1 : 0;
			}
			// parms is always non-null here, so the stored driver parameter decides the checkbox's
			// initial state.
			if( parms != null )
			{
				btttvrmmod = parms.bt848rmmod;
			}
			on_cleanbt848
				= new MuiOnInput
					( this,
						new RefIntVar( btttvrmmod ),
						-1,
						1,
						frases,
						"Unload Conflicting Multimedia Drivers",
						"Linux: Unload conflicting multimedia drivers",
						true,
						true,
						48 );
			on_cleanbt848.setTip
				( frases,
					"Use this option to unload multimedia drivers that may cause conflicts with PIXCI®"
					+" SV2,"
					+" SV3,"
					+" SV4,"
					+" SV5,"
					+" SV5A,"
					+" SV5B,"
					+" SV5L,"
					+" or SV6"
					+" frame grabbers." );
					
	      ////////////////////////////////////////////////////////////////

			on_logbusinfo
				= new MuiOnInput
					( this,
						new RefIntVar( 0 ),
						1,
						1,
						frases,
						"Log PCI Bus & Driver Status",
						true,
						true,
						48 );

   		// This call must come after every input is built, because updateSelectObj reads the
   		// load-mode and list inputs.
   		setMuiDisable();
   		
	      ////////////////////////////////////////////////////////////////
	      //
	      ////////////////////////////////////////////////////////////////

         int gridy= 0;

			// pxlib must already be set, because its board name goes into the box title.
			box_loaddriver
				= new MuiBoxN
					( frases,
						"Install " + pxlib.getBoardName() + " Driver",
						new GridBagLayout() );

			// addText returns the row where the following components continue.
			gridy = addText
				( box_loaddriver,
					Frase.format
						( frases.fxyz( "Use this option after viewing a message such as '{0}' or '{1}'." ),
							new Frase( "Device access denied: /dev/pixci" ),
							new Frase( "Device not installed: pixci" ) )
					.cat( Frase.ss(),
						mesgFormat0123( mesgLinuxSUNote ) )
					);

         AwtX.gridBagAdd
				( box_loaddriver,
					0,
					gridy++,
					1,
					1,
					GridBagConstraints.EAST,
					dox_drv1LoadMode,
	            MuiStyle.getScaledVerticalInsets( 100 ) );

			AwtX.gridBagAdd
				( box_loaddriver,
					0,
					gridy++,
					1,
					1,
					GridBagConstraints.EAST,
					lst_drv1LNXselectObj,
	            MuiStyle.getScaledVerticalInsets( 100 ) );

			AwtX.gridBagAdd
				( box_loaddriver,
					0,
					gridy++,
					1,
					1,
					GridBagConstraints.EAST,
					lst_drv1LNXselectSrc );

			AwtX.gridBagAdd
				( box_loaddriver,
					0,
					gridy++,
					1,
					1,
					GridBagConstraints.EAST,
					lst_drv1LNXbuiltSrc );

			AwtX.gridBagAdd
				( box_loaddriver,
					0,
					gridy++, 1,
					1,
					GridBagConstraints.EAST,
					txt_drv1LNXkernel );

			gridy += 3;  // skip three rows

			// This empty label occupies one row as spacing before the checkboxes.
			AwtX.gridBagAdd
				( box_loaddriver,
					0,
					gridy++,
					1,
					1,
					GridBagConstraints.EAST,
					new Label( "" ) );

			AwtX.gridBagAdd
				( box_loaddriver,
					0,
					gridy++,
					1,
					1,
					GridBagConstraints.EAST,
					on_cleanbt848 );

			AwtX.gridBagAdd
				( box_loaddriver,
					0,
					gridy++,
					1,
					1,
					GridBagConstraints.EAST,
					on_logbusinfo );

		}
		
		///////////////////////////////////////////////////////////////////
		
		/** <internal>Adds Installation name to provided <i>Flip</i>.
		@param		dox
						The parent <i>DoxInput</i>.
		@param		flip
						The parent <i>Flip</i>.
		*/
		
	   @Override
		public void
		addTo
		( MoiFrases frases,
		  MuiDoxInput dox,
		  MuiFlip flip,
		  boolean update )
		{
			// Each box is offered only if it exists. Its flip page and dox item share one id, so
			// choosing the item shows the matching page. On update, only the install page is
			// selected.
			if( box_loaddriver != null )
			{
				flip.addFlip( DOLOADLNXDRIVER, box_loaddriver );
	         dox.addItem
					( frases,
						"Install "+pxlib.getBoardName()+" Driver",
						DOLOADLNXDRIVER,
						true );
				if( update )
					dox.updateVar( DOLOADLNXDRIVER );
			}

			if( box_unloaddriver != null )
			{
				flip.addFlip( DOUNLOADLNXDRIVER, box_unloaddriver );
	         dox.addItem
					( frases,
						"Uninstall "+pxlib.getBoardName()+" Driver",
						DOUNLOADLNXDRIVER,
						true );
			}

			if( box_unload848drivers != null )
			{
				flip.addFlip( DOUNLOAD848DRIVERS, box_unload848drivers );
	         dox.addItem
					( frases,
						"Unload Multimedia Drivers",
						DOUNLOAD848DRIVERS,
						true );
			}

		} // End of addTo(...)

		///////////////////////////////////////////////////////////////////
		
      /** <internal>Adjusts the button state to match GUI state.
		@param		btns
					Mask of known buttons and their state.
		@returns		Updated button mask.
		*/

		private int
		updateSelectObj
		( int btns )
		{
			boolean selectObj = true;
			if( lst_drv1LNXselectObj != null )
				if( (String)lst_drv1LNXselectObj.getTheVar().get() == null )
					selectObj = false;

			boolean selectSrc = true;
			if( lst_drv1LNXselectSrc != null )
				if( (String)lst_drv1LNXselectSrc.getTheVar().get() == null )
					selectSrc = false;

			// A list that does not exist counts as selected. Bits 0x0001 and 0x0002 are cleared
			// only when both lists exist and both hold null.
			if( !selectObj && !selectSrc )
			{
				btns &= ~(0x0001);    // Disable Modify buttons.
				btns &= ~(0x0002);    // Disable Modify buttons.
			}

			// Each mode item stays enabled only while its list has a selection. fixVar is skipped
			// when both items are disabled.
			dox_drv1LoadMode.setActive1( selectObj, 111 );
			dox_drv1LoadMode.setActive1( selectSrc, 115 );
									
			if( selectObj || selectSrc )
				dox_drv1LoadMode.fixVar();
				
			// Only the list matching the current mode is made active (111 for precompiled, 115 for
			// compile). The built-date list is never editable and follows the source list's
			// selection.
			lst_drv1LNXselectObj.setActive( dox_drv1LoadMode.getTheVar().get() == 111, 0 );
			lst_drv1LNXselectSrc.setActive( dox_drv1LoadMode.getTheVar().get() == 115, 0 );
			lst_drv1LNXbuiltSrc.setActive( false, dox_drv1LoadMode.getTheVar().get() == 115 ? 3 : 0 );
			lst_drv1LNXbuiltSrc.setVar( lst_drv1LNXselectSrc.getTheVar().clone() );
			
			return btns;
			
		} // updateSelectObj(..)
		
		///////////////////////////////////////////////////////////////////
		
		/** <internal>Adjusts the dynamic contents of GUI components. */
			
		protected void
		setMuiDisable
      ()
		{
			updateSelectObj( 0 );
			
		} // End of setMuiDisable()

		///////////////////////////////////////////////////////////////////
		
      /** <internal>Adjusts the input component state.
		@param		btn
					Desired button to adjust.
		@returns		An updated button mask.
      */

		@Override
		public int
		btnsEnabled
		( int oper )
		{
			// Enabled buttons are the visible ones, minus the bits that updateSelectObj clears.
			return updateSelectObj( btnsVisible( oper ) );
		}

      ///////////////////////////////////////////////////////////////////
      //
      ///////////////////////////////////////////////////////////////////

      /** @returns
					Specifies buttons to be displayed. Each button found in the mask
					selects a button to be displayed.
      */

		@Override
		public int
      btnsVisible
      ( int oper )
      {
			return btnsVisible();
		}

		///////////////////////////////////////////////////////////////////
		
		@Override
		public int
		btnsVisible
		()
		{
			// 0x0008 and 0x0002 are always shown, and 0x0004 is added only when flags lacks bit
			// 0x0001. For example, flags 1 gives 0x000A and flags 0 gives 0x000E.
			return BTN_HELP
				| ( ((flags&Feature.LOADONLY)!=0) ?  (BTN_INSTALL)
									  : (BTN_INSTALL)
										 |(BTN_UNSTALL) )
				;

		} // End of btnsVisible()

      ///////////////////////////////////////////////////////////////////
      //
      ///////////////////////////////////////////////////////////////////

		/** @returns
					Specifies which statistic panels to display.
		</returns>
      */

		@Override
		public int
		statsVisible
		( int oper )
		{
			int btns = 0;
			btns |= STAT_NEEDROOT;

			// Masking with 0x0002 keeps only that bit, so the result is zero exactly when
			// updateSelectObj cleared it, meaning neither a precompiled driver nor a source has a
			// selection. That case adds panel 0x0080. The call also updates the load-mode widgets
			// as a side effect.
			int btnsenb = updateSelectObj( btnsVisible( oper ) & 0x0002 );

			if( btnsenb == 0x0000 )
				btns |= STAT_NOFILES;

			if( driver.isLinuxVirtualMachine() )
				btns |= STAT_VIRTUALCPU;

			return btns;
		}

      ///////////////////////////////////////////////////////////////////
      //
      ///////////////////////////////////////////////////////////////////

      private void
      getMuiInput
      ()
      {
      }

      ///////////////////////////////////////////////////////////////////
      // $implements-start muiInputee
      ///////////////////////////////////////////////////////////////////

		@Override
		public void
		muiAction
		( Object src,
		  Object arg1,
		  Object arg2 )
		{
			// Only events from input components refresh the widget state. Events from other
			// sources are ignored.
			if( src instanceof MuiInput )
         {
				getMuiInput();

				setMuiDisable();

			} // end if( src instanceof MuiInput)

		} // end of muiAction(...)

      ///////////////////////////////////////////////////////////////////
      //
      ///////////////////////////////////////////////////////////////////

      /** <internal> Performs the requested driver operation.
      </internal>
		@param		oper
						The requested operation.
		@param		parent
						The parent component.
		@param		driver
						Driver services to use.
      */

   	@Override
      public void
      run
      ( int oper,
        int btn,
        int flags,
      	MuiErrorContext ec,
      	Component parent,
        XXAPDriverServices driver )
		{
			// An operation code that matches no branch leaves ok true, so no error dialog follows.
			boolean ok = true;

			if( oper == DOLOADLNXDRIVER
			&&	btn != BTN_UNSTALL )
			{
				ok = runLoad( oper, ec, parent, (XCLIBOpenDriverServices)driver );

			} // end if( oper == DOLOADLNXDRIVER )

			// Java binds && tighter than ||, so this reads oper == 8306 || (oper == 8305 && btn
			// == 4). Operation 8305 with btn 4 unloads instead of loading, and the test above
			// excludes exactly that case, so for 8305 only one of the two branches runs.
			if( oper == DOUNLOADLNXDRIVER
			||	oper == DOLOADLNXDRIVER
			&&	btn == BTN_UNSTALL )
			{
				ok = runUnload( oper, ec, parent, (XCLIBOpenDriverServices)driver );

			} // end if( oper == DOUNLOADLNXDRIVER )

			if( oper == DOUNLOAD848DRIVERS )
			{
				ok = runUnload848( oper, ec, parent, (XCLIBOpenDriverServices)driver, true );

			} // end if( oper == DOUNLOAD848DRIVERS )

			// PCI status is logged after every operation, whether it succeeded or not.
			if( on_logbusinfo.getTheVar().get() > 0 )
			{
				logPCIStatus( ec, parent, (XCLIBOpenDriverServices)driver );
			}

			// The error dialog appears only for a modal dialog, after a failure, with errors in
			// runErrorLog, and only when ErrLog has not already shown itself modally above parent.
			if( isModal()
			&&	!ok
			&&	runErrorLog.size() > 0
			&&	!ErrLog.showAsModalUntilHidAbove( parent ) )
			{
				String[] mesgs = new String[ runErrorLog.size() ];
				runErrorLog.copyInto( mesgs );
				new MuiMesgDialog
					( getFrame(),
					  true,
					  196608,
					  new Frase(   getFrame().getTitle()
									 + MuiDialog.xTcs()
									 + MuiDialog.xMesgErrorExcla ),
					  getFrame().getScriptTitle()
						+ MuiDialog.eTcs()
						+ MuiDialog.eMesgErrorExcla,
					  Frase.toFrases( mesgs ),
					  getFont() );
			}

		} // end of run(...)

      ///////////////////////////////////////////////////////////////////
      //
      ///////////////////////////////////////////////////////////////////

		/** <internal>Performs Driver load.
		*/

		protected boolean
		runLoad
		( int btn,
		  MuiErrorContext ec,
		  Component parent,
		  XCLIBOpenDriverServices driver )
		{
			boolean ok = true;

			boolean btttvrmmod = on_cleanbt848.getTheVar().get() == 1;

			// The multimedia drivers are unloaded without saving parameters, because the block
			// below writes the checkbox state anyway, whether it is 0 or 1.
			if( btttvrmmod )
			{
				runUnload848( btn, ec, parent, driver, false );
			}

			XCLIBOpenDriverParms parms = new XCLIBOpenDriverParms( true );
			parms.readDriverParms();
			// The bt848 and bttv names always get the same value, and both set flags are marked
			// true.
			parms.bt848rmmod
				= parms.btttvrmmod
				= ( btttvrmmod ) ? 1 : 0;
			parms.btttvrmmodset
				= parms.bt848rmmodset
				= true;
			// A failed parameter write does not stop the install, but it makes runLoad return
			// false.
			boolean writeparms = parms.writeDriverParms( ec );

			MuiWaitCursor waitcursor = null;
			try
			{
				// Mode 111 installs the selected precompiled driver. Any other mode compiles the
				// selected source first, if compiling is possible.
				if( dox_drv1LoadMode.getTheVar().get() == 111 )
				{
					ok = driver.installDriverLinux3( ec, true, (String)lst_drv1LNXselectObj.getTheVar().get() );
				}
				else
				{
					if( !driver.canCompileDriversLinux() )
					{
						ok = false;
						ErrLog.postErrorECS
							( 0,
							  ec,
							  Frase.format
								( mesgLnxCantCompile,
								  new Frase(pxlib.getBoardName()) ) );
					}
					else
					{
						driver.compileDriverLinux( ec, true, (String)lst_drv1LNXselectSrc.getTheVar().get() );
						// The precompiled list is rebuilt after compiling. The install call that
						// follows takes no selection of its own.
						build_drvLNXSelectObj( new MoiFrases( this.getClass() ), lst_drv1LNXselectObj, null, DOLOADLNXDRIVER );
						ok = driver.installDriverLinux2( ec, true );
					}
				}
			}
			catch( NumberFormatException ne )
			{
				ErrLog.post( ec, ne );
				return false;
			}
			catch( IOException ie )
			{
				ErrLog.post( ec, ie );
				return false;
			}
			catch( InterruptedException ie )
			{
				ErrLog.post( ec, ie );
				return false;
			}
			finally
			{
				if( waitcursor != null )
					waitcursor.dispose();
			}

			// The advice is posted only after a successful install and parameter write. It also
			// requires x86_64 with a 5.x or 6.x kernel and a system detected as AMD without
			// iommu=soft.
			if( writeparms && ok
			&&	driver.linux_targetarch.equals("x86_64")
			&&	(  driver.linux_majversion.equals("5.x")
				 ||	driver.linux_majversion.equals("6.x") )
			&&	driver.isLinuxAMDWoutIommuSoft() )
			{
				ErrLog.postAdviseECS( 0, ec, mesgAMDIommu );
			}

			return writeparms && ok;

		} // end of runLoad(...)

      ///////////////////////////////////////////////////////////////////
      //
      ///////////////////////////////////////////////////////////////////

		/** <internal>Performs Driver unload.
		*/

		protected boolean
		runUnload
		( int btn,
		  MuiErrorContext ec,
		  Component parent,
		  XCLIBOpenDriverServices driver )
		{
			boolean ok = true;

			MuiWaitCursor waitcursor = null;
			try
			{
				ok = driver.uninstallDriverLinux2( ec, true ) && ok;
			}
			catch( IOException ie )
			{
				ErrLog.post( ec, ie );
				ok = false;
			}
			catch( InterruptedException ie )
			{
				ErrLog.post( ec, ie );
				ok = false;
			}
			finally
			{
				if( waitcursor != null )
					waitcursor.dispose();
			}

			return ok;

		} // end of runUnload(...)

      ///////////////////////////////////////////////////////////////////
      //
      ///////////////////////////////////////////////////////////////////

		/** <internal>Performs Multimedia Driver unload.
		@param		saveparms
						<b>true</b> to save uninstallation choice.
		*/

		protected boolean
		runUnload848
		( int btn,
		  MuiErrorContext ec,
		  Component parent,
		  XCLIBOpenDriverServices driver,
		  boolean saveparms )
		{
			boolean ok = true;
			boolean ok1 = true;
			boolean ok2 = true;
			boolean ok3 = true;

			MuiWaitCursor waitcursor = null;
			try
			{
				// Both unloads share one try block, so an exception from bt878 skips bttv. The
				// exception clears ok, while ok1 and ok2 keep whatever values they already had.
				ok1 = driver.unloadDriverLinux( ec, true, "bt878" );
				ok2 = driver.unloadDriverLinux( ec, true, "bttv" );
			}
			catch( IOException ie )
			{
				ErrLog.post( ec, ie );
				ok = false;
				// Fall thru
			}
			catch( InterruptedException ie )
			{
				ErrLog.post( ec, ie );
				ok = false;
				// Fall thru
			}
			finally
			{
				if( waitcursor != null )
					waitcursor.dispose();
			}

			// Only the explicit unload operation passes true. It records 1 for both driver names
			// so the choice is stored.
			if( saveparms )
			{
				XCLIBOpenDriverParms parms = new XCLIBOpenDriverParms( true );
				parms.readDriverParms();
				parms.bt848rmmod
					= parms.btttvrmmod
					= 1;
				parms.bt848rmmodset
					= parms.btttvrmmodset
					= true;
				ok3 = parms.writeDriverParms( ec );
			}

			// The result is true only if both unloads, the exception check and the optional
			// parameter write all succeeded.
			return ok1 && ok2 && ok && ok3;

		} // end of runUnload848(...)

      ///////////////////////////////////////////////////////////////////
      //
      ///////////////////////////////////////////////////////////////////

		/** <internal>Acquire and log PCI bus status.
		*/

		private void
		logPCIStatus
		( MuiErrorContext ec,
		  Component parent,
		  XCLIBOpenDriverServices driver )
		{
			// Acquire PCI bus typical status data

			try
			{
            Vector pcireports
					= driver.lspciInfoPCI
						( ec,
						  "-v",
						  XCLIBOpenDriverServices.fgPciID2List,
						  "165A" );
				// A null result logs nothing. Otherwise the entries are joined with newlines into
				// one story, and the toArray cast expects every element to be a String.
				if( pcireports != null )
				{
					String[] pcireports_sa = (String[])pcireports.toArray( new String[0]);
					ErrLog.postStory( ec, "lspci: ", new Frase(StringX.deparse(pcireports_sa,"\n")) );

				} // end if( pcireports != null )
			}
			finally
			{
			}

		} // end of logPCIStatus(...)

	} // end of LnxDriver

   ///////////////////////////////////////////////////////////////////
   //
   ///////////////////////////////////////////////////////////////////

   /** <code>WinDriverSetup</code> handles the Windows component installation
      setup interface
   */
   
   class WinDriverSetup
      extends WinDriver
		implements MuiInputee
   {
      ///////////////////////////////////////////////////////////////////
      //
      ///////////////////////////////////////////////////////////////////

      protected MuiPanel pan_mesg;
      /**
       * This preset is kept when none of the branches below assigns one, for example on a system
       * that is not Windows and has no driver installed.
       */
      protected int opPreset = 0x0030;
      
      ///////////////////////////////////////////////////////////////////
      //
      ///////////////////////////////////////////////////////////////////
      
      /*
      @param		flags
                     0x0000_0001 1: Only Installation.
      @param		flags2
									Additional flags:
			Bit Mask			Description
         0x0000_0400    Skip the test for an already installed driver.
      */
      
      public
      WinDriverSetup
      ( MuiWindow en,
		  int flags,
		  int flags2 )
      {
			super( en,
                flags );

			// Bit 0x0400 of flags2 skips both early exits, so the prompt panel is always built.
			if( (flags2&0x0400) == 0 )
			{
				if( XXLIBOpenDriverAssistDialog.this.driver.isCurrentDriverNameInstalled()
				&&  XXLIBOpenDriverAssistDialog.this.driver.isCurrentDriverDateInstalled() )
				{
					// When the current driver name and date are both installed, no message panel
					// is built. pan_mesg stays null, so addTo adds no flip page and only selects
					// 0x0058.
					opPreset = 0x0058;
					return;
				}

				// 32-bit code under WOW64 on a 64-bit XP system gets the same preset and no panel.
				if( XXLIBOpenDriverAssistDialog.this.driver.isWindows
				&&  XXLIBOpenDriverAssistDialog.this.driver.isWinXPx64
				&&  WinPeer.isWow64() )
				{
					// Operating 32 bit code on Windows 64 bit

					opPreset = 0x0058;
					return;
				}
			}

			MoiFrases frases = new MoiFrases( this.getClass() );

			Frase f1 = null;
			Frase f2 = null;
			
			if( !XXLIBOpenDriverAssistDialog.this.driver.isCurrentDriverNameInstalled() ) // not installed
			{
				if( XXLIBOpenDriverAssistDialog.this.driver.isWindows )
				{
					// Prompt to install.

					f1 = XXLIBOpenDriverAssistDialog.this.mesgSetupInstallInsQ;
					opPreset = DOINSTALLDRIVER;

					// The listed versions get the install-now prompt. Any other Windows version
					// keeps mesgSetupInstallInsQ.
					if (XXLIBOpenDriverAssistDialog.this.driver.isWinNT
							|| XXLIBOpenDriverAssistDialog.this.driver.isWin2K
							|| XXLIBOpenDriverAssistDialog.this.driver.isWinXP
							|| XXLIBOpenDriverAssistDialog.this.driver.isWinXPx64
							|| XXLIBOpenDriverAssistDialog.this.driver.isWinVS
							|| XXLIBOpenDriverAssistDialog.this.driver.isWinVSx64
							|| XXLIBOpenDriverAssistDialog.this.driver.isWin7
							|| XXLIBOpenDriverAssistDialog.this.driver.isWin7x64
							|| XXLIBOpenDriverAssistDialog.this.driver.isWin81011
							|| XXLIBOpenDriverAssistDialog.this.driver.isWin81011x64)
					{
						f1 = XXLIBOpenDriverAssistDialog.this.mesgSetupInstallNow0.cat
							( Frase.ss(),
							  XXLIBOpenDriverAssistDialog.this.mesgSetupInstallNowQ );
						if( (flags&4) != 0 )
						{
							// Need Elevated Permissions
							f2 = XXLIBOpenDriverAssistDialog.this.mesgWinAdminErr;
							// Without runas, only the statement part of the message is shown, with
							// no question. Preset 0x2095 then hides all buttons.
							if( !XXLIBOpenDriverAssistDialog.this.driver.useExecRunas )
							{
								f1 = XXLIBOpenDriverAssistDialog.this.mesgSetupInstallNow0;
								opPreset = DONOTSETUPDRIVER;
							}
						}
					} // end if( te Install Now)
				}
			}
			else // installed
			{
				// A driver is installed. Prompt to replace.

				f1 = XXLIBOpenDriverAssistDialog.this.mesgSetupNewer0.cat
					( Frase.ss(),
					  XXLIBOpenDriverAssistDialog.this.mesgSetupNewerQ );

				// A driver is already installed, so the replace prompt and preset 0x2091 are used
				// unless runas is unavailable.
				opPreset = DOUPDATEDRIVER;
				
				if( (flags&4) != 0 )
				{
					// Need Elevated Permissions
					f2 = XXLIBOpenDriverAssistDialog.this.mesgWinAdminErr;
					if( !XXLIBOpenDriverAssistDialog.this.driver.useExecRunas )
					{
						f1 = XXLIBOpenDriverAssistDialog.this.mesgSetupNewer0;
						opPreset = DONOTSETUPDRIVER;
					}
				}
			}
			
			pan_mesg = new MuiPanel( new GridBagLayout() );

			// f2, when set, is drawn below f1 in the warning color.
			addText( pan_mesg, MuiStyle.largeLabelFont(), MuiStyle.foreColor , mesgFormat0123( f1 ) );

			if( f2 != null )
				addText( pan_mesg, MuiStyle.largeLabelFont(), MuiStyle.warnhighlightColor, mesgFormat0123( f2 ) );

      } // end of WinDriverSetup(...)

      ///////////////////////////////////////////////////////////////////
      //
      ///////////////////////////////////////////////////////////////////

      /** <internal>Adjusts the button state.
		@param		op
					Desired button to adjust.
		@returns		An updated button mask.
      */

      @Override
      public int
      btnsEnabled
      ( int op )
      {
			// Every visible button is enabled.
			return btnsVisible( op );

      } // end of btnsEnabled(...)

      ///////////////////////////////////////////////////////////////////
      //
      ///////////////////////////////////////////////////////////////////

      /** @returns
					Specifies buttons to be displayed. Each button found in the mask
					selects a button to be displayed.
      */

      @Override
      public int
      btnsVisible
      ( int op )
      {
			// 0x2095 is the preset chosen when elevated permissions are needed but runas is not
			// used. It shows no buttons at all, only the message.
			if( op == DONOTSETUPDRIVER )
			{
				return 0x0000;
			}
			else
			{
	   	   return BTN_APPLYOK;
			}
			
		} // end of btnsVisible(...)
		
      @Override
      public int
      btnsVisible
      ()
      {
         return BTN_APPLYOK;
         
      } // end of btnsVisible()

      ///////////////////////////////////////////////////////////////////
      //
      ///////////////////////////////////////////////////////////////////

		/** @returns
					Specifies which statistic panels to display.
		</returns>
      */

		@Override
		public int
		statsVisible
		( int op )
		{
			return 0x0000;
		}

      ///////////////////////////////////////////////////////////////////
      //
      ///////////////////////////////////////////////////////////////////

      /** <internal>Adds name of this feature to provided <i>Flip</i>.
		@param		dox
						The parent <i>DoxInput</i>.
		@param		flip
						The parent <i>Flip</i>.
		@param		more
						Additional opaque data.
		*/
		
		@Override
		public void
		addTo
		( MoiFrases frases,
		  MuiDoxInput dox,
		  MuiFlip flip,
		  boolean update,
		  MuiPanel[] more )
		{
			// No flip page is added when the constructor returned early, but update still selects
			// opPreset.
			if( pan_mesg != null )
				flip.addFlip
					( opPreset,
						new MuiBox1( null, "", pan_mesg ) );
			if( update )
				dox.updateVar( opPreset );
			// more must have at least one element. A null or empty array throws here.
			more[0] = null;

		} // End of addTo(...)

      ///////////////////////////////////////////////////////////////////
      //
      ///////////////////////////////////////////////////////////////////

      /** Installs driver.
		@param		oper
					The requested operation.
		@param		driver
					Device driver services to use.
      */

		@Override
		public void
		run
		( int oper,
      	int btn,
      	int flags,
      	MuiErrorContext ec,
      	Component parent,
         XXAPDriverServices driver )
      {
			super.run( oper, btn, flags, ec, parent, driver );

      } // end of run(...)

      ///////////////////////////////////////////////////////////////////
      //
      ///////////////////////////////////////////////////////////////////

	} // end of WinDriverSetup

   ///////////////////////////////////////////////////////////////////
   //
   ///////////////////////////////////////////////////////////////////

   /** <code>WinDriver</code> handles the Windows component installation
      interface.
   */
   
   class WinDriver
      extends XXAPDriverAssistDialog.Feature
		implements MuiInputee
   {
      ///////////////////////////////////////////////////////////////////
      //
      ///////////////////////////////////////////////////////////////////

      protected MuiBoxN box_installdriver;
      protected MuiBoxN box_remclndriver;
      protected MuiBoxN box_removedriver;
      protected MuiBoxN box_newerdriver;
      protected MuiOnInput on_logbusinfo;
		protected int flags;
		
      ///////////////////////////////////////////////////////////////////
      //
      ///////////////////////////////////////////////////////////////////

		protected boolean driverUseExecRunas = false;
    
    /**
     * Create WinDriver.
     */
    public
    WinDriver
        (
        MuiWindow na,
        int flags
        )
        {
        this.flags = flags;
        /* construct the message set from this class. */
        final MoiFrases frsx = new MoiFrases (getClass ()); 

        /*
         * GUI instructions.
         */          
        on_logbusinfo = new MuiOnInput
                    (this,
                    new RefIntVar (0), 
                    1, 1,
                    frsx,
                    "Log Device Manager and PCI Status", true,
                    true,
                    0);
        box_installdriver = new MuiBoxN
            (frsx, 
            "Install " + pxlib.getBoardName() + " Driver",
            new GridBagLayout ());

        Frase mesg = null;
        mesg = Frase.format
                (frsx.fxyz ("Use 'Install' after viewing a message such as '{0} not installed'."),
                new Frase (((XCLIBOpenDriverServices) driver).fileXCWinDriver));
            mesg = mesg.cat 
                (Frase.ss (),
                Frase.format
                    (frsx.fxyz 
                    ("Use 'Update' if {0} was previously working, and after installing " +
                    "a new version of {1} a message such as 'Wrong Version of {2}' occurred after the attempted Open."),
                    new Frase (XXAP.getSoftN ()),
                    new Frase (XXAP.getSoftN ()),
                    new Frase (((XCLIBOpenDriverServices) driver).fileXCWinDriver)));
        // The NT admin note and the UAC note are appended independently, so a system with both
        // flags gets both notes after the Install and Update text.
        if (driver.isWinNT)
            mesg = mesg.cat 
                (Frase.ss(), 
                mesgFormat0123 (mesgWinNTAdminNote));
        if (driver.hasWinUAC)
            mesg = mesg.cat 
                (Frase.ss(), 
                mesgFormat0123 (mesgWinVSAdminNote));
           
        int py = addText (box_installdriver,  mesg);
        // Skips one grid row past the value returned by addText before the logging checkbox is
        // placed.
        py++;
        AwtX.gridBagAdd (box_installdriver, 0, py++, 1, 1,
            GridBagConstraints.EAST, 
            on_logbusinfo, MuiStyle.getScaledVerticalInsets (100));
        }

    /**
     * Does installation program requires user options.
     * @return <i>true</i> user options required.
     */
    protected boolean
    doesInstallInvolveOptions
        ()
        {
        return false;
        }

    /**
     * Append the MuiInput elements representing this feature to given
     * MuiDox selection.
     * @param frases Frase provider.
     * @param dox selection to extend.
     * @param views set of views to extend.
     * @param selected <i>true</i> feature should be initially selected.
     **/
    public void
    addTo
        (
        MoiFrases frases,
        MuiDoxInput dox,
        MuiFlip views,
        boolean selected
        )
        {
        int val;
       
        // The install entry is always added. The other three are added only when their boxes have
        // been assigned. Each item uses the same identifier as its flip view, which ties the
        // choice to its panel.
        dox.addItem
            (frases,
            "Install " + pxlib.getBoardName() + " Driver",
            DOINSTALLDRIVER,
            true);
        val = DOINSTALLDRIVER;
        views.addFlip (val, box_installdriver);
        if (box_remclndriver != null)
            {
            dox.addItem
                (frases,
                "UnInstall " + pxlib.getBoardName() + " Driver & Clean Registry",
                DOCLEANDRIVER,
                true);
            val = DOCLEANDRIVER;
            views.addFlip (val, box_remclndriver);
            }
        if (box_removedriver != null)
            {
            dox.addItem
                (frases,
                "UnInstall " + pxlib.getBoardName() + " Driver",
                DOREMOVEDRIVER,
                true);
            val = DOREMOVEDRIVER;
            views.addFlip (val, box_removedriver);
            }
        if (box_newerdriver != null)
            {
            dox.addItem
                (frases,
                "Update " + pxlib.getBoardName() + " Driver",
                DOUPDATEDRIVER,
                true);
            val = DOUPDATEDRIVER;
            views.addFlip (val, box_newerdriver);
            }

        // Selection always preselects the install entry, 8338, whichever other entries exist.
        if (selected)
            {
            dox.updateVar (DOINSTALLDRIVER);
            }
        }

    /**
     * Set component sensitivity. */
    protected void
    setMuiDisable
        ()
        {
        }
        
    /**
     * Get the flags of the buttons that should be enabled.
     * @param oper operation code. 
     * @return button flags.
     **/
    public int 
    btnsEnabled
       (
       int oper
       ) 
        {
        // Every visible button is also enabled.
        return btnsVisible (oper);
        }

    /**
     * Get the button flags for features that do not support enable.
     * @param oper operation code. 
     * @return button flags.
     **/
    public int 
    btnsVisible
       (
       int oper
       ) 
        { 
        return btnsVisible ();
        }

    /**
     * Get the button flags.
     * @return button flags.
     **/
    public int 
    btnsVisible() 
        {
        // 18 when bit 0 of flags is set, otherwise 22. 22 equals 18 | 4, so clearing bit 0 adds
        // the 4 bit to the button set.
        return ((flags & 1) != 0) 
            ? 18
            : 22; 
        }

    /**
     * Get the status field(s) whose value(s) are significant.
     * @param oper operation code. 
     * @return flags.
     **/
    public int
    statsVisible
        (
        int oper
        )
        {
        // The same status field is significant regardless of oper.
        return STAT_NEEDADMIN;
        }

    /**
     * Capture values from input components. */
    private void
    getMuiInput
        ()
        {
        }
        
    /**
     * Capture input and update component sensitivity when an input changes.
     * @param na1 source of the action.
     * @param na2 unused
     * @param na3 unused
     */  
    public void 
    muiAction 
        (
        Object na1, 
        Object na2, 
        Object na3
        )
        {
        // Only MuiInput sources refresh input and sensitivity. Other sources are ignored.
        if (na1 instanceof MuiInput)
            {
            getMuiInput (); 
            setMuiDisable ();
            }
        }

    /**
     * Perform the feature action.
     * @param oper identifier of button selecting the feature action.
     * @param btn button pressed.
     * @param flags flags.
     * @param ec error context.
     * @param owner Component that should "own" all modal dialogs.
     * @param svcsMAL3n services for this driver. */
    public void
    run
        (
        int oper,
        int btn,
        int flags,
        MuiErrorContext ec,
        Component owner,
        XXAPDriverServices svcsMAL3n
        )
        {
        // Button 8338 reaches exactly one of update, install or remove, chosen by btn: 16
        // selects update, 4 selects remove, and any other value selects install. Buttons 8337 and
        // 8339 always go to update and remove. The three tests are independent ifs, but oper holds
        // one value, so at most one runs.
        if (oper == DOUPDATEDRIVER
                || ((oper == DOINSTALLDRIVER) && (btn == BTN_UPDATE)))
            {
            {
            runUpdate
                (oper,                   
                ec,                 // error context
                owner,              // dialog owner
                (XCLIBOpenDriverServices)svcsMAL3n);
            }
            }
        
        if (oper == DOINSTALLDRIVER
                && btn != BTN_UNSTALL && btn != BTN_UPDATE)
            {
            runInstall
                (oper,
                ec,                  
                owner,              // dialog owner
                (XCLIBOpenDriverServices)svcsMAL3n);
            }
          
        if (oper == DOREMOVEDRIVER
                || ((oper == DOINSTALLDRIVER)
                    && (btn == BTN_UNSTALL)))
            {
            runRemove
                (oper,
                ec,                 // error context
                owner,              // dialog owner
                (XCLIBOpenDriverServices)svcsMAL3n);
            }
        
        // Runs after whichever action ran, and also when no action matched oper. The variable
        // starts at 0, so logging happens only once the checkbox has been set.
        if (on_logbusinfo.getTheVar ().get () > 0)
            logPCIStatus (ec, owner, (XCLIBOpenDriverServices)svcsMAL3n);
        }


    /**
     * Execute driver installation and removal using devcon.
     * @param btn identifier of the feature action.
     * @param ec error context.
     * @param owner owner of modal dialog.
     * @param driver control structure for operating-specific operations.
     */
    private void
    runInstallUpdateDevcon
        (
        int btn,
        MuiErrorContext ec,
        Component owner,
        XCLIBOpenDriverServices driver
        )
        {
        MuiWaitCursor wc = null;

        try
        {
        /*
         * Set wait cursor.
         */            
        if (!MuiSystem.currentThreadIsScript ())
            wc = new MuiWaitCursor(owner, 100);

        Vector pcis = null;
        // The board search is skipped for removal (8339), so pcis stays null. It is only read on
        // the install/update path.
        if (btn != DOREMOVEDRIVER)
            {
            /*
             * Get installed boards. 
             */
            pcis = driver.devconFindPCI
                (ec,
                getDevconPath (),
                XCLIBOpenDriverServices.fgPciID2List,
                "165A");            // vid
            // No matching boards means nothing to install or update. The return still runs the
            // outer finally, so the wait cursor is disposed.
            if (pcis.size () == 0)
                {
                /*
                 * Bail.
                 */ 
                MuiMesgDialog dialog = new MuiMesgDialog
                    (getFrame (),
                    getFraseTitle (), 
                    getScriptTitle (), 
                    Frase.roff 
                        (MuiStyle.largeLabelFont (), mesgAreaWidth,
                        Frase.format 
                            (mesgWinNoBoard,
                            new Frase (pxlib.getBoardNameAndNoun ()))),
                    MuiStyle.largeLabelFont ());
                return;
                }
            }

        /* 
         * Call driver install program.
         */
        int devcstat = 0;
        try
            {
            try 
                {
                // The main window is set aside before the external program runs. The finally block
                // below restores it on every exit, including an exception from devcon. A
                // WinPeerException is ignored so a failed window change never blocks the driver
                // action.
                if (XXAP.initToolTask ())
                    WinPeer.BackgroundTaskMinimize 
                        (XXAP.theMainFrame.gethWnd ());
                else
                    WinPeer.SetShowWindow
                        (XXAP.theMainFrame.gethWnd (), 
                        6);
                }
            catch (WinPeerException exw) {}
            if (btn == DOREMOVEDRIVER)
                {
                devcstat = driver.devconRemovePCI
                    (ec, 
                    getDevconPath (),
                    XCLIBOpenDriverServices.fgPciID2List,
                    "165A");
                }
            else
                {
                devcstat = driver.devconInstallPCI
                    (ec, 
                    getDevconPath (),
                    pcis,               // installed boards
                    driver.pathXCWinInf,// PIXCI.INF path
                    driver.pathXCWinDrv,// PIXCI.SYS path
                    btn == DOUPDATEDRIVER,
                    btn == DOINSTALLDRIVER,
                    "PIXCI(R)");        // board description
                }
            
            // Reached only when the devcon call returns without throwing.
            MuiStyle.notifyMovement (16);
            }
        finally
            {
            try 
                {
                if (XXAP.initToolTask ())
                    WinPeer.BackgroundTaskNormalize 
                        (XXAP.theMainFrame.gethWnd ());
                else
                    WinPeer.SetShowWindow
                        (XXAP.theMainFrame.gethWnd (), 
                        1);
                }
            catch (WinPeerException exw) {}
            }

        // Status bit value 4 (1 << 2) produces an error only on systems with UAC, and only when
        // the user is not in the local Administrators group.
        if ((devcstat & 1 << 2) != 0
                && driver.hasWinUAC && !WinPeer.IsMemberAdminLocalGroup ())
            {
            ErrLog.postErrorECS 
                    (0, ec, XXLIBOpenDriverParms.mesgCantRunDriverInstaller3);
            }
        
         /*
         * Reboot Question.
         */ 
        if ((devcstat & 1 << 1) != 0)
            {
            Frase[] mesg = Frase.roff 
                (MuiStyle.largeLabelFont (), mesgAreaWidth,
                mesgFormat0123 (mesgOsDrvReboot));
            // Button set is 8|2 when the OS can be rebooted here, and 2 otherwise. The answer that
            // reboots, 8, is therefore only offered when isOSRebootable is true.
            MuiQueryDialog dialog = new MuiQueryDialog
                (getFrame (), 
                getFraseTitle(),
                getScriptTitle(),
                mesg,                   // message
                mesgOsRebootNowQ,       // question
                MuiStyle.largeLabelFont (),
                10,
                (driver.isOSRebootable () 
                    ? 8 : 0)
                    | 2);
            if (dialog.ask () == 8)
                driver.reboot (ec);
            }
        }
    catch (XXAPDriverAssistDialog.ODAException ex)
        {
        ErrLog.post (ec, ex);
        return;
        }
    finally
        {
        if (wc != null)
            wc.dispose ();
        }
    }

    /**
     * Execute driver update for Windows.
     * @param btn identifier of button selecting the feature action.
     * @param ec error context.
     * @param owner owner of modal dialog.
     * @param driver configuration.
     */
    protected void
    runUpdate
        (
        int btn,
        MuiErrorContext ec,
        Component owner,
        XCLIBOpenDriverServices driver
        )
        {
        // installNewerDriver below is reached only on 95/98/ME with the current driver present,
        // and on NT. Every other NT-family system returns through devcon with button 8337.
        if (driver.isWin95 || driver.isWin98 || driver.isWinME)
            {
            if (driver.isWrongDriverInstalledWin9598ME ())
                {
                /*
                 * Failure. No current version on disk.
                 */    
                Frase[] mesg = Frase.roff 
                    (MuiStyle.largeLabelFont (), mesgAreaWidth,
                    Frase.format
                        (mesgNoNewer95,
                        new Frase (pxlib.getBoardName ())));
                MuiMesgDialog dialog = new MuiMesgDialog
                    (getFrame (), 
                    getFraseTitle(),
                    getScriptTitle(),
                    mesg,
                    MuiStyle.largeLabelFont ());
                return;
                }
            }
        else if (driver.isWinNT 
                || driver.isWin2K
                || driver.isWinXP
                || driver.isWinS03
                || driver.isWinVS
                || driver.isWin7
                || driver.isWin81011)
            {
            if (driver.isWrongDriverInstalledWinNT2K ())
                {
                /*
                 * Failure. No current version on disk.
                 */    
                Frase[] mesg = Frase.roff 
                    (MuiStyle.largeLabelFont (), mesgAreaWidth, 
                    Frase.format
                        (mesgNoNewerNT,
                        new Frase (pxlib.getBoardName ())));
                MuiMesgDialog dialog = new MuiMesgDialog
                    (getFrame (), 
                    getFraseTitle(),
                    getScriptTitle(),
                    mesg,
                    MuiStyle.largeLabelFont ());
                return;
                }
            // Non-NT systems in this list update through devcon. NT falls through to
            // installNewerDriver.
            if (!driver.isWinNT)
                {
                runInstallUpdateDevcon (DOUPDATEDRIVER, ec, owner, driver);
                return;
                }
            }
        else
            {
             // Any system not matched above, including the x64 flags, updates through devcon.
             runInstallUpdateDevcon (DOUPDATEDRIVER, ec, owner, driver);
             return;
            }
        
        /*
         * Update the driver.
         */
        if (driver.installNewerDriver (ec))
            {
            /*
             * Success. Ask for reboot.
             */
            Frase[] mesg = Frase.roff 
                (MuiStyle.largeLabelFont (), mesgAreaWidth,
                mesgFormat0123 (mesgOsDrvReboot));
            MuiQueryDialog dialog = new MuiQueryDialog
                (getFrame (), 
                getFraseTitle(),
                getScriptTitle(),
                mesg,                   // message
                mesgOsRebootNowQ,       // question
                MuiStyle.largeLabelFont (),
                10,
                (driver.isOSRebootable () 
                    ? 8 : 0)
                    | 2);
            if (dialog.ask () == 8)
                driver.reboot (ec);
            }
        }

    /**
     * Execute driver installation for Windows.
     * @param btn identifier of button selecting the feature action.
     * @param ec error context.
     * @param owner Component that should "own" all modal dialogs.
     * @param driver services for this driver. */
    protected void
    runInstall (
        int btn,
        MuiErrorContext ec,
        Component owner,
        XCLIBOpenDriverServices driver
        )
        {
        if (driver.isWin95 || driver.isWin98 || driver.isWinME)
            {
            /* Install or update Win9598ME. 
             */
            Frase[] mesg = Frase.roff 
                (MuiStyle.largeLabelFont (), mesgAreaWidth,
                mesgFormat0123 (mesgOsModReboot));
     
            if (driver.isWrongDriverInstalledWin9598ME ())
                {
                MuiWaitCursor wc = null;

                try
                    {
                    /*
                     * Set wait cursor.
                     */            
                    if (!MuiSystem.currentThreadIsScript ())
                        wc = new MuiWaitCursor(owner, 100);
                    
                    // A failed change sets the first message line to null. That null is the only
                    // signal the reboot question below checks, so the question is skipped after a
                    // failure.
                    if (!changeDriverWin9598ME (ec, driver))
                        mesg[0] = null;
                    }
                finally
                    {
                    if (wc != null)
                        wc.dispose ();
                    }
                
                // Reached only in the wrong-driver branch. The device-manager path never asks
                // about rebooting.
                if (mesg[0] != null)
                    {
                    MuiQueryDialog dialog = new MuiQueryDialog
                        (getFrame (), 
                        getFraseTitle(),
                        getScriptTitle(),
                        mesg,                 // message
                        mesgOsRebootNowQ,       // question
                        MuiStyle.largeLabelFont (),
                        10);
                    if (dialog.ask () == 8)
                        driver.reboot (ec);
                    }
                }
            else
                {   
                useDeviceManagerWin9598ME
                    (getFrame (), 
                    getFraseTitle(),
                    getScriptTitle(),
                    pxlib,
                    driver.pathXCWin95Inf,
                    driver.pathXCWinMEInf);
                }
            }
        else if (driver.isWinNT
                || driver.isWin2K
                || driver.isWinXP
                || driver.isWinXPx64
                || driver.isWinS03
                || driver.isWinVS
                || driver.isWinVSx64)
            {
            /* Install or update WindowsNT.
             */
            Frase[] mesg = Frase.roff 
                (MuiStyle.largeLabelFont (), mesgAreaWidth,
                mesgFormat0123 (mesgOsModReboot));
            MuiWaitCursor wc = null;

            try
                {
                /*
                 * Set wait cursor.
                 */            
                if (!MuiSystem.currentThreadIsScript ())
                    wc = new MuiWaitCursor(owner,100);
             
                if (driver.isWinNT)
                    {
                    if (driver.isWrongDriverInstalledWinNT2K ())
                        removeWinNT2KDriver (false, driver);
     
                    // Only NT takes this in-place path. It first removes a wrong driver without
                    // touching the registry (rmvreg false), then installs. A failed install nulls
                    // the first message line to suppress the reboot question.
                    if (!installDriverWinNT (ec,
                                new XCLIBOpenDriverParms (true),
                                driver.baseXCWinNTDriver,
                                driver.pathXCWinNTDriver,
                                driver.fileXCWinNTDriver,
                                "PIXCI"))
                        mesg[0] = null;    
                    }
                else
                    {
                    if (driver.isWrongDriverInstalledWinNT2K ())
                        removeWinNT2KDriver (false, driver);
                    }
                }
            finally
                {
                if (wc != null)
                    wc.dispose ();
                }

            // Non-NT systems in this list reach devcon only after the wait cursor above is
            // disposed. runInstallUpdateDevcon creates its own cursor, so the two never overlap.
            if (!driver.isWinNT)
                {
                runInstallUpdateDevcon
                    (DOINSTALLDRIVER, ec, owner, driver);
                return;
                }
            
            if (mesg[0] != null)
                {
                MuiQueryDialog dialog = new MuiQueryDialog
                    (getFrame (), 
                    getFraseTitle(),
                    getScriptTitle(),
                    mesg,                       // message
                    mesgOsRebootNowQ,           // question
                    MuiStyle.largeLabelFont (),
                    10)
                    ;

                if (dialog.ask () == 8)
                    driver.reboot (ec);
                }
            }
        else
            {   
            // Systems not named in either list, such as newer Windows releases here, always
            // install through devcon.
            runInstallUpdateDevcon (DOINSTALLDRIVER, ec, owner, driver);
            return;
            }
        }

    /**
     * Execute driver removal for Windows.
     * @param btn identifier of button selecting the feature action.
     * @param ec error context.
     * @param owner Component that should "own" all modal dialogs.
     * @param driver services for this driver. */
    protected void
    runRemove (
        int btn,
        MuiErrorContext ec,
        Component owner,
        XCLIBOpenDriverServices driver
        )
        {

        // 95/98/ME removal only cleans the registry and reports. The message names the ME INF on
        // ME and the 95 INF otherwise, with the board name as second argument.
        if (driver.isWin95 || driver.isWin98 || driver.isWinME)
            {
            /*
             * Remove registry info.
             */
            cleanRegistryWin95 (true, ec, driver);
       
            /*
             * Report.
             */     
            Frase[] mesg = Frase.roff 
                (MuiStyle.largeLabelFont (), mesgAreaWidth,
                Frase.format 
                    (mesgWinDrvRebootAsk,
                    new Frase (driver.isWinME 
                        ? driver.pathXCWinMEInf : driver.pathXCWin95Inf),
                    new Frase (pxlib.getBoardName ())));
            new MuiMesgDialog  (getFrame (), 
                    getFraseTitle(),
                    getScriptTitle(),
                    mesg,
                    MuiStyle.largeLabelFont ());
            return;
            }
        else if (driver.isWinNT)
            {
            MuiWaitCursor wc = null;

            try
                {
                /*
                 * Set wait cursor.
                 */            
                if (!MuiSystem.currentThreadIsScript ())
                    wc = new MuiWaitCursor(owner, 100);
             
                /*
                 * Remove driver related data.
                 */
                _removeDriverWinNT2K (true, driver);
                }
            finally
                {
                if (wc != null)
                    wc.dispose ();
                }
            return;
            }
        else
            {   
            // Every other system removes through devcon with button 8339.
            runInstallUpdateDevcon (DOREMOVEDRIVER, ec, owner, driver);
            return;
            }
        }


    /**
     * Change association for Win9598ME driver causing driver be used by a
     * newer version of driver.
     * @param ec error context.
     * @param driver configuration.
     */
    private boolean
    changeDriverWin9598ME
        (
        MuiErrorContext ec,
        XCLIBOpenDriverServices driver
        )
        {
        String infBaseDir = "\\inf";
        String otherDir = "\\Other";
        String IDX = "DRVIDX.BIN";
        String INF = ".INF";
        String PIX = "OEM";
        String[] searchNams = new String[]
            {
            "EPIXXC32.VXD" ,
            "EPIXXCW5.VXD" ,
            "EPIXXC32.VXD" ,
            "EPIXXCW5.VXD"
            };
        String hive = "HKLM";
        boolean bcpydrv95 = false;
        boolean bcpyinf95 = false;
        boolean bupdestry = false;

        /*
         * Delete previous driver.
         */
        for (int j=0; j < searchNams.length; j++)
            {
            /* 
             * Delete a previous driver.
             */
            driver.deleteDriver 
                (ec, 
                driver.winSysDir + "\\" + searchNams[j], 
                false);
            driver.deleteDriver 
                (ec, 
                driver.winDir + "\\" + searchNams[j], 
                false);
            }

        /*
         * Copy newest driver version.
         */
        if (driver.isWin95 || driver.isWin98)
            bcpydrv95 = driver.filecopy 
                (ec, 
                driver.pathXCWin95Driver, 
                driver.winSysDir + "\\" + driver.fileXCWin95Driver);
        if (driver.isWinME)
            bcpydrv95 = driver.filecopy
                (ec, 
                driver.pathXCWinMEDriver, 
                driver.winSysDir + "\\" + driver.fileXCWinMEDriver);
            
        /*
         * Update the DevLoader or StaticVxD key if contains driver in registry file.
         */
        for (int i = 0; i < 1000; i++)
            {
            String key = "System\\CurrentControlSet\\Services\\Class\\Unknown\\" + IntX.toString (i, 10, 4);
            for (String val : new String[]{"DevLoader", "StaticVxD"})
                {
                String value = WinPeer.RegQueryValueString 
                    (hive, 
                    key, 
                    0, 
                    val);
                // Matches either old driver file name, ignoring case. Any other loader value is
                // left untouched.
                if (value != null  
                  &&    value != null  
                  &&  ("EPIXXC32.VXD".equalsIgnoreCase (value)
                    || "EPIXXCW5.VXD".equalsIgnoreCase (value)))
                    {       // save
                    // The replacement value is always fileXCWin95Driver, whichever 9x flavor is
                    // running.
                    int err = WinPeer.RegSetValueString 
                        (hive, 
                        key, 
                        0, 
                        val, 
                        driver.fileXCWin95Driver);
                    if (err == 0)
                        bupdestry = true;
                    }
                }
            // Stops after the first key in which a write succeeded. Both values of that key have
            // already been examined.
            if (bupdestry)
                    break;
            }
            

        /*
         * Update the .INF associated with REG File, Replace the copy of the
         * driver causing driver be used by a newer version of driver.
         */
        String[] infParentDirs = new String[]
            {
            infBaseDir,
            infBaseDir + otherDir
            };
        for (int j = 0; j < infParentDirs.length; j++)
            {
            // Searches both winDir\inf and winDir\inf\Other. A missing directory is skipped, and
            // list() returning null is guarded in the loop test.
            File infParentDir = new File (driver.winDir + infParentDirs[j]);
            if (infParentDir.isDirectory ())
                {
                String[] filsinf = infParentDir.list ();
                for (int k = 0; filsinf != null && k < filsinf.length; k++)
                    {
                    // Names are upper-cased in place, so the DRVIDX.BIN, OEM prefix and .INF
                    // suffix tests ignore case.
                    filsinf[k] = filsinf[k].toUpperCase ();
                    if (filsinf[k].equals (IDX))
                        {
                        /*
                        * Delete the .bin file
                        */
                        new MoiFile 
                            (driver.winDir 
                            + infParentDirs[j] + "\\" + filsinf[k]).delete ();
                        }
                    // Only OEM*.INF files that mention one of the searchNams names are overwritten
                    // with the new INF.
                    if (filsinf[k].endsWith (INF)
                    	&& filsinf[k].startsWith (PIX))
                        {
                        if (XCLIBOpenDriverServices.searchFile 
                            (driver.winDir 
                            + infParentDirs[j] + "\\" + filsinf[k], searchNams))
                            {
                            if (driver.isWin95 || driver.isWin98)
                                {
                                bcpyinf95 = driver.filecopy
                                    (ec, 
                                    driver.pathXCWin95Inf, 
                                    driver.winDir 
                                        + infParentDirs[j] + "\\" + filsinf[k]);
                                }
                            if (driver.isWinME)
                                {
                                bcpyinf95 = driver.filecopy
                                    (ec, 
                                    driver.pathXCWinMEInf, 
                                    driver.winDir 
                                        + infParentDirs[j] + "\\" + filsinf[k]);
                                }
                            }
                        }
                    }
                }
            }
    
        // Returns true only when the driver copy and the INF copy succeeded. bcpyinf95 holds the
        // result of the last INF file overwritten, and stays false when no matching OEM INF was
        // found. The registry result, bupdestry, does not affect the return value.
        if (bcpydrv95 && bcpydrv95
          && bcpyinf95
            )
            return (true);
        return (false);
        }
 
    /**
     * Remove the WinNT/2K driver.
     */
    private void
    removeWinNT2KDriver 
        (
        boolean rmvreg,
        XCLIBOpenDriverServices driver
        )
        {
        String[] keysInit = new String[]
            {
            "EPIXXCNT",
            "EPIXXCWT",
            "EPIXXCW2",
            "EPIXXCW2"
            };
        String[] filesInit = new String[]
            {
            "EPIXXCNT.SYS",
            "EPIXXCWT.SYS",
            "EPIXXCW2.SYS",
            "EPIXXCW2.SYS",
            "EPIXXC32.VXD" , 
            "EPIXXCW5.VXD" ,
            "EPIXXC32.VXD" ,
            "EPIXXCW5.VXD" ,
            "EPIXXC32.VXD" ,
            "EPIXXCW5.VXD" 
            };

        // Passes the fixed key and file name lists. rmvreg decides whether registry data is
        // removed too.
        removeDriverWinNT2K (rmvreg, keysInit, filesInit);
        }            
/// Registry heuristic match on PCI id.
// \param verbose     true to enable verbose messages.
// \param errctx      error context for posting errors.
// \param driver      Driver Services.

private
void cleanRegistryWin95
   ( boolean verbose,
     MuiErrorContext errctx,
     XCLIBOpenDriverServices driver
   )
{
   String root;                  // registry root
   // steps starts at 1 and advances after every announcement, so phase numbers run on
   // consecutively across all the loops below.
   int steps = 1;                // step counter
   final String stepmesg = "Cleanup phase ";
   final String donemesg = "Cleanup done";

   root = "HKLM";

   try
   {  // announce phase
      if (verbose)
         ErrLog.postLog(errctx, stepmesg + Integer.toString (steps++));

      // abort feature
      if (abort != null)
      {  // reset abort for this phase of processing
         // The abort state is reset with this dialog's title before any scanning. The result of
         // this first check does not stop the cleanup.
         abort.startProcessing(getTitle());
         // abort ? (processing continues regardless)
         if (abort.abortfunc(0, 0) != 0)
            {
            }
        }

   // looking all device IDs
   int i;
   // Each fgPciIDList entry is upper-cased in place in the shared static array, and each
   // enumerated key is upper-cased too, so the prefix test ignores case. The upper-cased entries
   // stay in the array for any later use.
   for (i = 0; ; i++)
   {
      // beyond known list of devices ?
      if (i >= XCLIBOpenDriverServices.fgPciIDList.length)
         // done
         break;

      // announce max possible steps
      if (verbose)
         ErrLog.postLog(errctx, stepmesg + Integer.toString (steps++));

      // upper case
      XCLIBOpenDriverServices.fgPciIDList[i] = XCLIBOpenDriverServices.fgPciIDList[i].toUpperCase();

      // save keys to be deleted
      Vector vec = new Vector();

      // scan all PCI registry keys at this level
      int j;
      // Matching keys are only collected during this scan and are deleted in a second loop.
      // Deleting while enumerating by index would shift the later subkeys down, and some would be
      // skipped.
      for (j = 0; ; j++)
         {  // get
            // A null key marks the end of the subkeys under Enum\PCI.
            String key = WinPeer.RegEnumSubKey(root, "Enum\\PCI", 0, j);
            // done ?
            if (key == null)
               // done
               break;
            // upper case
            key = key.toUpperCase();
            // if key begins with device id like "PCI\VEN_1234&DEV_5678"
            if (key.startsWith(XCLIBOpenDriverServices.fgPciIDList[i]))
            {  // save key and subkeys for delete
               vec.addElement("Enum\\PCI\\" + key);
            }
         }
      // delete
      for (j = 0; j < vec.size(); j++)
         {  // key
            // fgSuffixList is indexed with i in step with fgPciIDList, so it must have at least as
            // many entries.
            String key = (String)vec.elementAt(j);
            // delete key and subkeys
            deleteKeyTree
               (errctx,
                pxlib.getBoardName() + XCLIBOpenDriverServices.fgSuffixList[i],
                verbose,
                abort,
                root,
                key);
         }
      }

   // check possible driver hits
   String[] classList = {
      "Unknown",
      "Image",
      };
   // scan keys
   for (i = 0; i < classList.length; i++)
   {  // check announce
      if (verbose)
         ErrLog.postLog(errctx, stepmesg + Integer.toString (steps++));
      // list
      String[] valueList = {
         "DevLoader",
         "StaticVxD",
         };
      // scan
      int j;
      // Up to 1000 numbered subkeys are probed for each device class. The abort callback gets j
      // out of 1000 as progress, and an abort ends only the scan of the current class.
      for (j = 0; j < 1000; j++)
         {  // abort check
            if (abort != null)
               // abort ?
               if (abort.abortfunc(j, 1000) != 0)
               // done
               break;

            // key path assuming DriverId field
            String propPath = "System\\CurrentControlSet\\Services\\Class\\" + classList[i] + "\\" + IntX.toString(j, 10, 4);

            // scan all expected value names
            int n;
            for (n = 0; n < valueList.length; n++)
               {  // get value
                  // A null result is skipped, so absent subkeys and values cost nothing but the
                  // query.
                  String keyDriver = WinPeer.RegQueryValueString(root, propPath, 0, valueList[n]);
                  // check
                  if (keyDriver != null)
                     {  // compare
                        boolean match = false;
                        // compare
                        if ("EPIXXC32.VXD".equalsIgnoreCase(keyDriver))
                           match = true;
                        else if ("EPIXXCW5.VXD".equalsIgnoreCase(keyDriver))
                           match = true;
                        // match ?
                        if (match)
                           {  // files match, key is old
                              // The whole class subkey is removed when either value names one of
                              // the two VXD files, compared ignoring case. A zero return is
                              // treated as success, and only that case is reported.
                              if (WinPeer.RegDeleteKey(root, propPath, 0) == 0)
                                 {  // report
                                    if (verbose)
                                       ErrLog.postLog
                                          (errctx,
                                           "Registry entry " + root + "\\" + propPath + " removed.");
                                 }
                           }
                     }
               }
         }
      }
   // announce
   if (verbose)
      ErrLog.postLog(errctx, stepmesg + Integer.toString (steps++));
   // delete drivers
   String fname;
   // Both VXD names are deleted from both the system directory and the Windows directory, four
   // attempts in all.
   fname = driver.winSysDir + "\\" + "EPIXXC32.VXD";
   driver.deleteDriver(errctx, fname, true);
   fname = driver.winSysDir + "\\" + "EPIXXCW5.VXD";
   driver.deleteDriver(errctx, fname, true);
   fname = driver.winDir + "\\" + "EPIXXC32.VXD";
   driver.deleteDriver(errctx, fname, true);
   fname = driver.winDir + "\\" + "EPIXXCW5.VXD";
   driver.deleteDriver(errctx, fname, true);

   // scan INF path
   String[] dirList = {
      "\\inf",
      "\\inf\\Other",
      };
   // A missing INF directory is skipped. File.list() returns null on an I/O error, and such a
   // directory is passed over as well.
   for (i = 0; i < dirList.length; i++)
   {  // announce
      if (verbose)
         ErrLog.postLog(errctx, stepmesg + Integer.toString (steps++));

      // scan path
      File dir = new File(driver.winDir + dirList[i]);
      // directory ?
      if (!dir.isDirectory())
         // next
         continue;
      // list entries in this directory
      String[] fname2List = dir.list();
      // any ?
      if (fname2List != null)
         // scan each entry
         for (int j = 0; j < fname2List.length; j++)
            {  // abort check
               // An abort breaks out of this directory's file loop only. The next directory is
               // still listed and checks the abort again.
               if (abort != null)
                  // abort ?
                  if (abort.abortfunc(j, fname2List.length) != 0)
                  // done
                  break;

               // Windows<version>\inf\file
               if (XCLIBOpenDriverServices.searchFile
                      (driver.winDir + dirList[i] + "\\" + fname2List[j],
                       XCLIBOpenDriverServices.fgPciIDList))
                  {  // file matches, delete
                     // Only files for which searchFile reports a hit against fgPciIDList are
                     // deleted. The removal is logged only when the delete succeeds and verbose is
                     // set.
                     MoiFile f = new MoiFile(
                           driver.winDir + dirList[i] + "\\" + fname2List[j]);
                     // delete
                     if (f.delete())
                        // report
                        if (verbose)
                           ErrLog.postLog
                              (errctx,
                               "Driver.inf " + f.getAbsolutePath() + " removed.");
                  }
            }
      }

   // check abort
   if (abort != null && abort.abortfunc(0, 0) != 0)
      {  // post error
         // After all phases, a pending abort is posted as error -4 instead of the done message.
         ErrLog.post
            (errctx,
         new JpxerrnoException(-4, ""));
      }
   else
      // announce done
      if (verbose)
         ErrLog.postLog(errctx, donemesg);
   // done
   }
finally
   {
   // The finally block pairs endProcessing with the startProcessing above, even when a step
   // throws.
   if (abort != null)
      abort.endProcessing();
   }

   // done
   return;
}

/////////////////////////////////////////////////////////////////////////////
/// Registry heuristic to remove
// \param verbose     true to enable verbose messages.
// \param driver      Driver Services.

private
void _removeDriverWinNT2K
   ( boolean verbose,
     XCLIBOpenDriverServices driver
   )
{
   // old driver services to remove
   String[] serviceList = {
      "EPIXXCNT",   // old
      "EPIXXCWT",   // old
      "EPIXXCW2",   // old
      "EPIXXCW2",   // old
      };
   // old driver name files
   String[] fnameList = {
      "EPIXXCNT.SYS",   // old
      "EPIXXCWT.SYS",   // old
      "EPIXXCW2.SYS",   // old
      "EPIXXCW2.SYS",   // old
      "EPIXXC32.VXD",
      "EPIXXCW5.VXD",
      "EPIXXC32.VXD",
      "EPIXXCW5.VXD",
      "EPIXXC32.VXD",
      "EPIXXCW5.VXD",
      };
   removeDriverWinNT2K(verbose, serviceList, fnameList);

   // done
   return;
}

/////////////////////////////////////////////////////////////////////////////
// Install Windows NT driver.
//
// \param errctx      error context for posting errors.
// \param parm        driver parameters
// \param lbl         service name.
// \param fnamesrc    driver file to be copied.
// \param fnamedrv    driver file name in the system's Drivers directory.
// \param props       registry value name for driver properties.
// \return false on error.

protected
boolean installDriverWinNT
   (MuiErrorContext errctx,
    XXLIBOpenDriverParms parm,
    String lbl,
    String fnamesrc,
    String fnamedrv,
    String props
   )
{
   // Defaults are applied before any field of parm is read, so parm.im has its default value when
   // it is written as "-IM n", e.g. "-IM 2" for an im of 2.
   parm.defaultDriverParms();

   // registry
   boolean e = false;         // error
   // All keys are created under HKLM. The service key gets the standard Windows service values
   // Type 1 (kernel driver), Start 1 (system start) and ErrorControl 1 (normal).
   String root = "HKLM";      // root
   // access
   String servname = lbl;
   String servpath = "SYSTEM\\CurrentControlSet\\Services\\" + servname;
   // The event log source key is named after the service, which ties the driver's events to
   // IoLogMsg.dll as their message file.
   String evtpath = "SYSTEM\\CurrentControlSet\\Services\\EventLog\\System\\" + servname;

   _mark_:
   {  // first entry
   // The non-short-circuit | runs every registry write even after one has failed. e ends up true
   // if any call returned nonzero, and the later values are still written. Changing | to || would
   // stop at the first failure.
   e = false
      | (WinPeer.RegCreateKey(root, servpath, 0) != 0)
      ;

   // driver path
   e = e
      | (WinPeer.RegSetValueDword(root, servpath, 0, "ErrorControl", 1) != 0)
      | (WinPeer.RegSetValueDword(root, servpath, 0, "Start", 1) != 0)
      | (WinPeer.RegSetValueDword(root, servpath, 0, "Type", 1) != 0)
      | (WinPeer.RegSetValueString(root, servpath, 0, "Group", "Extended base") != 0)
      | (WinPeer.RegSetValueString(root, servpath, 0, props, "-IM " + Integer.toString(parm.im)) != 0)
      // event
      | (WinPeer.RegCreateKey(root, evtpath, 0) != 0)
      | (WinPeer.RegSetValueString(root, evtpath, 0, "EventMessageFile", "%SystemRoot%\\System32\\IoLogMsg.dll") != 0)
      | (WinPeer.RegSetValueDword(root, evtpath, 0, "TypesSupported", 7) != 0)   // Error, Warning, Information
      ;
   // check
   if (e)
      {
      // Any registry failure skips the driver file copy. Control leaves the labelled block and
      // reaches the single error report below, which returns false.
      break _mark_;
      }

   // post file
   return (driver.filecopy
           (errctx,
            fnamesrc,
            driver.winSysDir + "\\Drivers\\" + fnamedrv));
   }
   // report
   ErrLog.postErrorECS
      (0,
       errctx,
       Frase.cats
          (mesgCantInstallDriver,
           XXLIBOpenDriverParms.mesgCantSaveReg));
   // done
   return (false);
}

/////////////////////////////////////////////////////////////////////////////
// Shows instructions for installing the driver with the
// Windows 95/98/ME Device Manager.
//
// \param parent      focus for parent for dialogs.
// \param title       title for dialog.
// \param mesg        message for dialog.
// \param pxlib       PXLib.
// \param driver      location of driver file
// \param inf         location of inf file

protected
void useDeviceManagerWin9598ME
   ( MuiFrame parent,
     Frase title,
     String mesg,
     Kpxlib pxlib,
     String driver,
     String inf
   )
{
   // Every block is wrapped to mesgAreaWidth in the large label font. fs3 first gets the Windows
   // 98 steps on 95 or 98. On Windows 95 the Windows 95 steps are placed before them, since that
   // text refers to "the steps below". Windows ME replaces fs3 and fs5 with its own text, which
   // shows the inf path where the others show the driver path.
   MoiFrases ns;
   ns = new MoiFrases(getClass());

   // frases
   Frase[]
      fs1 =
         Frase.roff
           (MuiStyle.largeLabelFont(),
            mesgAreaWidth,
            Frase.format
               (ns.ftext
("Under Windows 95/98/ME, the Windows' Device Manager must be used for initial installation of the {0} driver.")
                ,
				new Frase(pxlib.getBoardName())));
   Frase[]
      fs2 =
         Frase.roff
           (MuiStyle.largeLabelFont(),
            mesgAreaWidth,
            Frase.format
               (ns.ftext
("The first time Windows starts after initial installation of the {0}, Windows will notice the new device and inquire.")
                ,
				new Frase(pxlib.getBoardNameAndNoun())));

   // check
   Frase[]
      fs3 = null;

   // win98 ?
   if (   XXLIBOpenDriverAssistDialog.this.driver.isWin98
       || XXLIBOpenDriverAssistDialog.this.driver.isWin95)
      // Windows 98
      fs3 =
         Frase.roff
           (MuiStyle.largeLabelFont(),
            mesgAreaWidth,
            Frase.format
               (ns.ftext
("The first time Windows 98 starts after installation of the {0}, a pop-up window with the message 'New PCI Multimedia Device' will flash.  A window stating:\n\t\f'The wizard searches for new driver for PCI Multimedia Video Device'\n\fappears.  Click:\n\t\f'Next'\n\fSelect:\n\t\f'Search for the best driver for your device'\n\fClick:\n\t\f'Next'\n\fA window stating:\n\t\f'Windows will search for new driver ...'\n\fand\n\t\f'Specify Location'\n\fappears.  Enter path:\n\t\f{1}\n\fand click:\n\t\f'Next'\n\fA window reports that a driver was found, namely:\n\t\f{2}\n\fClick:\n\t\f'Next'\n\fand\n\t\f'Finish'\n\f")
                ,
                new Frase(pxlib.getBoardNameAndNoun()),
                new Frase(new MoiFile(driver).getParent()),
                new Frase(driver)));

   // win95 ?
   if (XXLIBOpenDriverAssistDialog.this.driver.isWin95)
      fs3 = Frase.build
        (Frase.roff
           (MuiStyle.largeLabelFont(),
            mesgAreaWidth,
            Frase.format
               (ns.ftext
("The first time Windows 95 starts after installation of the {0}, a window titled 'New Hardware Found' appears.  Select:\n\t\f'Driver from disk provided by hardware manufacturer'\n\fClick:\n\t\f'OK'\n\fA window stating:\n\t\f'Insert the manufacturer's installation disk ...'\n\f\t\f'Copy manufacturer's files from ...'\n\fappears.  Click:\n\t\f'Browse'\n\fEnter path:\n\t\f{1}\n\fand click:\n\t\f'OK' and 'OK'\n\fDo not accept the offer to 'Reboot'; a full shutdown and reboot is required.  Some later releases of Windows 95 behave similar to Windows 98; the inquiries and responses may instead follow the steps below.")
                ,
                new Frase(pxlib.getBoardNameAndNoun()),
                new Frase(driver))),
         1,
         fs3);

   // win ME ?
   if (XXLIBOpenDriverAssistDialog.this.driver.isWinME)
      fs3 = Frase.roff
      (MuiStyle.largeLabelFont(),
       mesgAreaWidth,
       Frase.format
          (ns.ftext
("The first time Windows ME starts after installation of the {0}, a pop-up window with the message 'New PCI Multimedia Device' will flash.  A window stating\n\t\f'Windows has found the following new hardware: PCI Multimedia Video Device'\n\fappears.  Select:\n\t\f'Specify the location of the driver (Advanced)'\n\fClick:\n\t\f'Next'\n\fSelect:\n\t\f'Search for the best driver for your device'\n\fCheck box:\n\t\f'Specify a Location'\n\fEnter path:\n\t\f{1}\n\fand click:\n\t\f'Next'\n\fA window reports that a driver was found, namely:\n\t\f{2}\n\fClick:\n\t\f'Next'\n\fand\n\t\f'Finish'")
           ,
           new Frase(pxlib.getBoardNameAndNoun()),
           new Frase(new MoiFile(inf).getParent()),
           new Frase(inf)));

   // frases
   Frase[]
      fs4 =
         Frase.roff
           (MuiStyle.largeLabelFont(),
            mesgAreaWidth,
            Frase.format
               (ns.ftext
("If the {0} was already installed, and 'Cancel' was clicked when Windows started and announced the presence of new 'PCI Multimedia Hardware', then instruct Windows to load the appropriate driver.")
                ,
				new Frase(pxlib.getBoardNameAndNoun())));
   // frases
   Frase[]
      fs5 = null;
   // Win95 or Win98 ?
   if (   XXLIBOpenDriverAssistDialog.this.driver.isWin95
       || XXLIBOpenDriverAssistDialog.this.driver.isWin98)
      // Win95 and Win98
      fs5 =
         Frase.roff
           (MuiStyle.largeLabelFont(),
            mesgAreaWidth,
            Frase.format
               (ns.ftext
("Click:\n\t\f'Start'\n\f\t\f'Control Panel'\n\f\t\f'System'\n\f\t\f'Device Manager'\n\fand under 'Other Devices' double-click:\n\t\f'PCI MultiMedia Video Device'\n\for\t\f'PIXCI(R) Video Capture Board'\n\fSelect:\n\t\f'Driver'\n\f\t\f'Change Driver'\n\f\t\f'Other'\n\fSelect:\n\t\f'PCI MultiMedia Video Device'\n\for\t\f'PIXCI(R) Video Capture Board'\n\fSelect:\n\t\f'Have Disk'\n\fEnter path:\n\t\f{0}\n\fand click:\n\t'OK'")
                ,
				new Frase(driver)));
   // WinME ?
   if (XXLIBOpenDriverAssistDialog.this.driver.isWinME)
      // WinME
      fs5 =
         Frase.roff
           (MuiStyle.largeLabelFont(),
            mesgAreaWidth,
            Frase.format
               (ns.ftext
("Click:\n\t\f'Start'\n\f\t\f'Settings'\n\f\t\f'Control Panel'\n\f\t\f'System'\n\f(if 'System' is not listed, click on 'View all Control Panel options')\n\t\f'Device Manager'\n\fand under 'Other Devices' double-click:\n\t\f'PCI MultiMedia Video Device'\n\for\t\f'PIXCI(R) Video Capture Board'\n\fSelect:\n\t\f'Properties'\n\f\t\f'Driver'\n\f\t\f'Change Driver' or 'Update Driver'\n\fA window reporting:\n\t\f'This wizard searches for updated drivers for: PCI MultiMedia Video Device'\n\for\n\t\f'This wizard searches for updated drivers for: PIXCI(R) Video Capture Board'\n\fappears.  Select:\n\t\f'Specify the location of the driver (Advanced)'\n\f\t\f'Next'\n\f\t\f'Search for the best driver for your device'\n\f\t\f'Specify a Location'\n\fEnter path:\n\t\f{0}\n\f\t\f'Next'\n\f\t\f'Next'\n\f\t\f'Finish'\n\f")
                ,
				new Frase(inf))
         );

   // frases
   Frase[]
      fs6 =
         Frase.roff
           (MuiStyle.largeLabelFont(),
            mesgAreaWidth,
            Frase.format
               (ns.ftext
("Decline the offer to reboot the computer; do so using Windows' 'Start', 'Shutdown' instead.")));

   // display results
                     new MuiMesgDialog
                        (parent,
                         true,
                         196608,
                         title,
                         mesg,
                         Frase.build
                           (fs1,
                            1,
                            Frase.build
                              (fs2,
                               1,
                               Frase.build
                                 (fs3,
                                  1,
                                  Frase.build
                                    (fs4,
                                     0,
                                     Frase.build
                                        (fs5,
                                         0,
                                         fs6)))))
                        , MuiStyle.largeLabelFont());
   // done
   return;
}

/**
 * Logs the PCI device status reported by the Device Manager.
 *
 * @param errctx
 *                error posting.
 * @param parent
 *                focus.
 * @param driver
 *                driver services
 */
private
void logPCIStatus
   (
    MuiErrorContext errctx,
    Component parent,
    XCLIBOpenDriverServices driver
   )
{
   // The devconInfoPCI result lines are joined with newlines into one logged story. An
   // ODAException is posted to errctx instead of propagating, so a failed query never ends the
   // caller's action.
   try
      {
      // query device status
      String[]
         workb
            = (String[])
              (driver.devconInfoPCI
                (errctx,
                 getDevconPath(),
                 "status",
                 XCLIBOpenDriverServices.fgPciID2List,
                 "165A")
              .toArray(new String[0]));
      // output
      ErrLog.postStory(errctx, "Device Manager: ",
                       new Frase(StringX.deparse(workb, "\n")));
      }
   catch (XXAPDriverAssistDialog.ODAException e)
      {  // report
         ErrLog.post(errctx, e);
      }
}

   } // end WinDriver

/////////////////////////////////////////////////////////////////////////////
// Memory.
/////////////////////////////////////////////////////////////////////////////

class Memory extends XXAPDriverAssistDialog.Feature
{
/**
 * Constructs memory options.
 *
 * @param app     application.
 * @param outer   owning dialog.
 */
   public
   Memory
      (MuiWindow app
      ,XXLIBOpenDriverAssistDialog outer
      )
   {
      // Neither argument is stored; the memory settings read by the sizing methods are fields of
      // the enclosing dialog.
      super();
   }
}
/**
 * Memory units (could be octets, chunks, bank, etc.).
 */
protected
int memUnits = 0;

/**
 * Memory buffer size.
 */
protected
int memBufferSize = 0;

/**
 * Reserved buffers to support option.
 */
protected
int memRsvdBuffers = 0;

/**
 * Memory model.
 */
protected
int memModel = 0;

/**
 * Memory API for frame buffer quantity
 * <P>
 *
 * @return number of frame buffers.
 */
protected
long getFrameBuffers
   (
   long size,                        // memory size
   long avail                        // available memory parm max
   )
{
   // memBufferSize 0 means full-size buffers, and the result is 0. Otherwise the result is never
   // below 1, since the reserved buffers are subtracted inside the outer max. With no limit (avail
   // 0) or avail >= size: 64 MB size, 1 MB buffers, memUnits 1 and 2 reserved gives 64 - 2 = 62.
   // With a limit: size 64 MB and avail 16 MB give 64/16 = 4 sets, 4/1 = 4, 4 * (16 MB/1 MB) = 64,
   // and 64 - 2 = 62. memUnits must be nonzero whenever memBufferSize is, or the long division
   // throws.
   long fb;                      // frame buffers

   // full size
   if (memBufferSize == 0)
      fb = 0;
   // dropping buffers ?
   else if (avail == 0 || avail >= size)
      fb = Math.max
             (1,                  // at least one frame buffer
              size                 // memory
                 / (memBufferSize  // per buffer
                    * memUnits)    // for fast model
              - memRsvdBuffers);  // less reserved buffers
   else
      // avail < size
      fb = Math.max               // largest of:
             (1,                     // at least one frame buffer
              Math.max               // largest of:
                 (1,                  // at least one set of buffers
                  Math.max            // largest of:
                     (1,               //   at least one
                      size             // memory
                         / avail)      // per memory limit
                  / memUnits           // per model
                 ) * (avail / memBufferSize)  // times buffers
              - memRsvdBuffers);  // less reserved buffers

   // check
   return (fb);
}

/**
 * Memory API for size.
 * <P>
 *
 * @return number of bytes required.
 */
protected
long getMemorySize
   (
   long preferredFrameBuffers,
                                     // preferred frame buffers
   long avail)                       // available memory parm max
{
   // memBufferSize 0 selects a fixed platform size. The result is always rounded up to a whole MB,
   // e.g. 5 MB plus 1 byte becomes 6 MB, while exact multiples are unchanged. With avail 0 it is
   // simply buffers * size * units, e.g. 10 * 1 MB * 1 = 10 MB. With a limit it counts whole sets
   // of avail/memBufferSize buffers. For example, 62 preferred buffers with avail 16 MB and 1 MB
   // buffers give 62/16 = 3 sets, so 3 * 1 * 16 MB = 48 MB. The truncated remainder of 14 buffers
   // is not covered.
   long sz;                      // required buff request

   // full buffers
   if (memBufferSize == 0)
   {
      // platform specific
      if (   (false)
          || driver.isWinNT
          || driver.isWin2K
          || driver.isWinXP
          || driver.isWinS03
          || driver.isWinVS
          || driver.isWin7
          || driver.isWin81011
         ) {
         // 16 MB * 2 is 32 MB, the default for these Windows versions. The 64-bit versions in the
         // next branch get the same amount. Linux gets 4 MB with 4-byte pixel pointers and 32 MB
         // with 8-byte ones, and any other platform 4 MB.
         sz =  16 * 1024 * 1024 * 2;
      } else if (   (false)
          || driver.isWinXPx64
          || driver.isWinVSx64
          || driver.isWin7x64
          || driver.isWin81011x64
         ) {
         sz =  16 * 1024 * 1024 * 2;
      } else if (false
          || (   driver.isLinux
              && Jpximage.pixelptrsize() == 4))
         sz = 4 * 1024 * 1024;
      else if (false
          || (   driver.isLinux
              && Jpximage.pixelptrsize() == 8))
         sz = 32 * 1024 * 1024;
      else
         sz = 4 * 1024 * 1024;
   }
   // dropping buffers ?
   else if (avail == 0)
      {   // required buffer memory for quantity
      // preferredFrameBuffers is a long, so this product is computed in long arithmetic.
      sz =
           preferredFrameBuffers     // preferred frame buffers
         * memBufferSize           // per buffer
         * memUnits;               // for fast model
      }
   else
      // limited memory
      sz =
           Math.max                  // largest of:
              (1,                     // at least one frame buffer
               preferredFrameBuffers  // FrameBuffers
               /                      // divided by
               Math.max               // number of buffer sets of:
                  (1,                  // at least one
                   avail                // memory limit
                   / memBufferSize)     // per set of memory buffers
           )                         // adjusted to limit
         * memUnits                 // for fast model
         * avail;                   // times memory limit

   // roundup to 1 MB
   sz = (sz + (1024 * 1024 - 1)) & ~(1024 * 1024 - 1);

   // check
   return (sz);
}

/**
 * Memory API for 64-bit value supporting ignored 4GB address region.
 * <P>
 *
 * @param preferredFrameBuffers
 *                        number of preferred frames (or zero for all).
 * @param avail
 *                        available memory to hold these buffers (or zero if
 *                        preferredFrameBuffers buffers should always be used).
 * @param iodma
 *                        true if the address hole is to be accounted for.
 * @param ramaddress
 *                        starting address if RAM to be allocated.
 * @param ramhole
 *                        length of 4GB hole or 0 if none.
 * @return
 *                        number of bytes required.
 */
protected
long getMemorySize64
   (
   long preferredFrameBuffers,
   long avail,
   boolean iodma,
   long ramaddress,
   long ramhole)
{
   // frame size
   long sz = getMemorySize(preferredFrameBuffers, avail);

   // ignore ?
   if (!iodma)
      // done
      return (sz);

   // special region ?
   if (ramhole == 0)
      // done
      return (sz);

   // limit
   long limit      = 0x100000000L;

   // entirely below the hole ?
   if (ramaddress + sz <= limit - ramhole)
      // done
      return (sz);

   // entirely above 4GB ?
   if (ramaddress >= limit)
      // done
      return (sz);

   // extends past 4GB ?
   if (ramaddress + sz >= limit)
      // increase by the hole
      sz += ramhole;
   else
      // increase by the part within the hole
      sz += ramaddress + sz - (limit - ramhole);

   // check
   return (sz);
}

/**
 * Memory API for 64-bit value supporting ignored 4GB address region.
 * <P>
 *
 * @param size
 *                        size of region in bytes.
 * @param avail
 *                        available memory parm max (0 = no limit).
 * @param iodma
 *                        true if the address hole is to be accounted for.
 * @param ramaddress
 *                        starting address if RAM to be allocated.
 * @param ramhole
 *                        length of 4GB hole or 0 if none.
 * @return
 *                        frame buffers in region.
 */
protected
long getFrameBuffers64
   (long size,
    long avail,
    boolean iodma,
    long ramaddress,
    long ramhole
   )
{
   // ignore ?
   if (!iodma)
      // done
      return (getFrameBuffers(size, avail));

   // special region ?
   if (ramhole == 0)
      // done
      return (getFrameBuffers(size, avail));

   // limit
   long limit      = 0x100000000L;

   // entirely below the hole ?
   if (   ramaddress              < limit
       && ramaddress + size      <= limit - ramhole)
      // done
      return (getFrameBuffers(size, avail));

   // entirely above 4GB ?
   if (ramaddress >= limit)
      // done
      return (getFrameBuffers(size, avail));

   // portion below the hole
   long preferredFrameBuffers = getFrameBuffers(limit - ramhole - ramaddress, avail);

   // portion above 4GB ?
   if (ramaddress + size > limit)
      // second portion
      preferredFrameBuffers += getFrameBuffers
         (ramaddress + size - limit, avail);

   // done
   return (preferredFrameBuffers);
}

////////////////////////////////////////////////////////////////////////////////////////////////
// Windows
////////////////////////////////////////////////////////////////////////////////////////////////

/**
 * Memory options UI for Windows.
 */
class WinMemory extends Memory
              implements MuiInputee
{
protected MuiNumInput ni_mem95pixci;// memory management buffers
protected MuiNumInput ni_mem95hole; // memory management buffers
protected MuiNumInput ni_mem95os;   // memory management buffers
protected MuiNumInput ni_mem95buffers; // memory management buffer

protected MuiNumInput ni_memMEpixci;// memory management buffers
protected MuiNumInput ni_memMEseg;  // memory management buffers
protected MuiNumInput ni_memMEos;   // memory management buffers
protected MuiNumInput ni_memMEbuffers; // memory management buffer

protected MuiNumInput ni_memNTpixci;// memory management buffers
protected MuiNumInput ni_memNThole; // memory management buffers
protected MuiNumInput ni_memNTseg;  // memory management buffers
protected MuiNumInput ni_memNTos;   // memory management buffers
protected MuiNumInput ni_memNTsys;  // memory management buffers
protected MuiNumInput ni_memNTbuffers; // memory management buffer

protected MuiNumInput ni_memXPpixci;// memory management buffers
protected MuiNumInput ni_memXPhole; // memory management buffers
protected MuiNumInput ni_memXPseg;  // memory management buffers
protected MuiNumInput ni_memXPos;   // memory management buffers
protected MuiNumInput ni_memXPsys;  // memory management buffers
protected MuiNumInput ni_memXPbuffers; // memory management buffer

protected MuiDoxInput dox_mem95mode;// memory management mode
protected MuiDoxInput dox_memMEmode;// memory management mode
protected MuiDoxInput dox_memNTmode;// memory management mode
protected MuiDoxInput dox_memXPmode;// memory management mode

protected MuiOnInput on_memNTseg;   // memory management segment
protected MuiOnInput on_memXPseg;   // memory management segment

protected MuiFlip flp_memNTsysos;   // memory management
protected MuiFlip flp_memXPsysos;   // memory management

protected MuiBoxN box_memorysize;   // frame buffer memory

protected
XXLIBOpenDriverAssistDialog s;      // owning dialog
		
		/**
		 * Reads driver, pxlib and memBufferSize from the enclosing dialog instance, not from d, so
		 * those fields must be set before this constructor runs; driver and pxlib are dereferenced
		 * here. Inputs for every Windows family are created, but only those for the flagged family
		 * are placed in box_memorysize.
		 */
		public WinMemory(MuiWindow w, XXLIBOpenDriverAssistDialog d)
		{
			super(w, d) ;
			this.s = d ;

			MoiFrases frases = new MoiFrases(getClass()) ;
					
			// The initial value 105 equals the value given to the first item below.
			dox_mem95mode = new MuiDoxInput(this, new RefIntVar(105), -1, true, 2048) ;
			dox_mem95mode.addItem(frases, "Use", "Win95: Request as Memory for Frame Buffers", 105, true) ;
			dox_mem95mode.addItem(frases, "Use", "Win95: Request as Memory for Windows", 119, true) ;
			
			ni_mem95pixci    = new MuiNumInput(this, frases, "Memory Requested for Frame Buffers", "Win95: Memory Requested for Frame Buffers", new RefLongVar(0L), 
								  new MoiConstraintLong(0L, Integer.MAX_VALUE), new MoiStrLongBytes(2, 990, 4, 2), new MoiIncDecLong(1L), MuiStyle.intWidth, 1078001664) ;
			// Buffer-count inputs have a lower bound of 1, unlike the memory-size inputs, which
			// start at 0.
			ni_mem95buffers  = new MuiNumInput(this, frases, "Frame Buffers Requested within Memory", "Win95: Frame Buffers Requested within Memory", new RefLongVar(0L), 
								  new MoiConstraintLong(1L, Integer.MAX_VALUE), new MoiStrLong(10), new MoiIncDecLong(1L), MuiStyle.intWidth, 1078001664) ;
								  ni_mem95buffers.setUnits(frases, "buffers") ;
			// The minimum is the value of driver.winMinMemoryOS when this line runs; a long is
			// passed, so later changes to that field do not move this bound.
			ni_mem95os       = new MuiNumInput(this, frases, "Memory Reserved for Windows", "Win95: Memory Reserved for Windows", new RefLongVar(0L), 
								  new MoiConstraintLong(driver.winMinMemoryOS, Integer.MAX_VALUE), new MoiStrLongBytes(2, 990, 4, 2), new MoiIncDecLong(1L), MuiStyle.intWidth, 1078001664) ;
			// The Win95 hole range is 0x400 to 0x10000 (1,024 to 65,536). The NT and XP hole
			// inputs allow 0 to 0x180000 (0 to 1,572,864).
			ni_mem95hole     = new MuiNumInput(this, frases, "Memory Reserved for VGA/NIC", "Win95: Memory Reserved for VGA/NIC", new RefLongVar(0L), 
								  new MoiConstraintLong(0x0000400L, 0x0010000L), new MoiStrLongBytes(2, 990, 4, 2), new MoiIncDecLong(1L), MuiStyle.intWidth, 1078001664) ;
			ni_memNTpixci    = new MuiNumInput(this, frases, "Memory Requested for Frame Buffers", "WinNT: Memory Requested for Frame Buffers", new RefLongVar(0L), 
								  new MoiConstraintLong(0x00000000L, 0x00400000L), new MoiStrLongBytes(2, 990, 4, 2), new MoiIncDecLong(1L), MuiStyle.intWidth, 1078001664) ;
			ni_memNThole     = new MuiNumInput(this, frases, "BIOS Reserved Memory Hole Size", "WinNT: BIOS Reserved Memory Hole Size", new RefLongVar(0L), 
								  new MoiConstraintLong(0x00000000L, 0x00180000L), new MoiStrLongBytes(2, 990, 4, 2), new MoiIncDecLong(1L), MuiStyle.intWidth, 1078001664) ;
			ni_memNTbuffers  = new MuiNumInput(this, frases, "Frame Buffers Requested within Memory", "WinNT: Frame Buffers Requested within Memory", new RefLongVar(0L), 
								  new MoiConstraintLong(1L, Integer.MAX_VALUE), new MoiStrLong(10), new MoiIncDecLong(1L), MuiStyle.intWidth, 1078001664) ;
								  ni_memNTbuffers.setUnits(frases, "buffers") ;
			ni_memNTseg      = new MuiNumInput(this, frases, "Frame Buffer Memory Partition Size", "WinNT: Frame Buffer Memory Partition Size", new RefLongVar(0L),
								  new MoiConstraintLong(0x00000000L, 0x00400000L), new MoiStrLongBytes(2, 990, 4, 2), new MoiIncDecLong(1L), MuiStyle.intWidth, 1078001664) ;
			ni_memNTos       = new MuiNumInput(this, frases, "Memory Remaining for Windows", "WinNT: Memory Remaining for Windows", new RefLongVar(0L), 
								  new MoiConstraintLong(driver.winMinMemoryOS, Integer.MAX_VALUE), new MoiStrLongBytes(2, 990, 4, 2), new MoiIncDecLong(1L), MuiStyle.intWidth, 1078001664) ;
			ni_memNTsys      = new MuiNumInput(this, frases, "Total Computer System Memory", "WinNT: Total System Memory", new RefLongVar(0L), 
								  new MoiConstraintLong(0x00000000L, Integer.MAX_VALUE), new MoiStrLongBytes(2, 990, 4, 2), new MoiIncDecLong(1L), MuiStyle.intWidth, 1078001664) ;
			// The initial value 109 equals the value of the first item, the normal allocation.
			dox_memNTmode    = new MuiDoxInput(this, new RefIntVar(109), -1, true, 0) ;
			dox_memNTmode.addItem(frases, "Request Normal Frame Buffer Allocation", "WinNT: Request Normal Frame Buffer Allocation", 109, true) ;
			dox_memNTmode.addItem(frases, "Request Forceful Frame Buffer Allocation", "WinNT: Request Forceful Frame Buffer Allocation", 108, true) ;
			on_memNTseg = new MuiOnInput(this, new RefIntVar(1), -1, 1, frases, "Use Default", "WinNT: Use Default Frame Buffer Memory Partition Size", true, true, 48) ;
			
			ni_memXPpixci    = new MuiNumInput(this, frases, "Memory Requested for Frame Buffers", "WinXP: Memory Requested for Frame Buffers", new RefLongVar(0L), 
								  new MoiConstraintLong(0x00000000L, Jpximage.pixelptrsize() == 4 ? 0x00400000L : Integer.MAX_VALUE), new MoiStrLongBytes(2, 990, 4, 2), new MoiIncDecLong(1L), MuiStyle.intWidth, 1078001664) ;
			ni_memXPbuffers  = new MuiNumInput(this, frases, "Frame Buffers Requested within Memory", "WinXP: Frame Buffers Requested within Memory", new RefLongVar(0L), 
								  new MoiConstraintLong(1L, Integer.MAX_VALUE), new MoiStrLong(10), new MoiIncDecLong(1L), MuiStyle.intWidth, 1078001664) ;
								  ni_memXPbuffers.setUnits(frases, "buffers") ;
			ni_memXPseg      = new MuiNumInput(this, frases, "Frame Buffer Memory Partition Size", "WinXP: Frame Buffer Memory Partition Size", new RefLongVar(0L), 
								  new MoiConstraintLong(0x00000000L, Jpximage.pixelptrsize() == 4 ? 0x00400000L : Integer.MAX_VALUE), new MoiStrLongBytes(2, 990, 4, 2), new MoiIncDecLong(1L), MuiStyle.intWidth, 1078001664) ;
			ni_memXPhole     = new MuiNumInput(this, frases, "BIOS Reserved Memory Hole Size", "WinXP: BIOS Reserved Memory Hole Size", new RefLongVar(0L), 
								  new MoiConstraintLong(0x00000000L, 0x00180000L), new MoiStrLongBytes(2, 990, 4, 2), new MoiIncDecLong(1L), MuiStyle.intWidth, 1078001664) ;
			ni_memXPos       = new MuiNumInput(this, frases, "Memory Remaining for Windows", "WinXP: Memory Remaining for Windows", new RefLongVar(0L), 
								  new MoiConstraintLong(driver.winMinMemoryOS, Integer.MAX_VALUE), new MoiStrLongBytes(2, 990, 4, 2), new MoiIncDecLong(1L), MuiStyle.intWidth, 1078001664) ;
			ni_memXPsys      = new MuiNumInput(this, frases, "Total Computer System Memory", "WinXP: Total System Memory", new RefLongVar(0L), 
								  new MoiConstraintLong(0x00000000L, Integer.MAX_VALUE), new MoiStrLongBytes(2, 990, 4, 2), new MoiIncDecLong(1L), MuiStyle.intWidth, 1078001664) ;
			dox_memXPmode    = new MuiDoxInput(this, new RefIntVar(109), -1, true, 0) ;
			dox_memXPmode.addItem(frases, "Request Normal Frame Buffer Allocation", "WinXP: Request Normal Frame Buffer Allocation", 109, true) ;
			dox_memXPmode.addItem(frases, "Request Forceful Frame Buffer Allocation", "WinXP: Request Forceful Frame Buffer Allocation", 108, true) ;
			on_memXPseg = new MuiOnInput(this, new RefIntVar(1), -1, 1, frases, "Use Default", "WinXP: Use Default Frame Buffer Memory Partition Size", true, true, 48) ;
	
			ni_memMEpixci    = new MuiNumInput(this, frases, "Memory Requested for Frame Buffers", "WinME: Memory Requested for Frame Buffers", new RefLongVar(0L), 
								  new MoiConstraintLong(0x00000000L, Integer.MAX_VALUE), new MoiStrLongBytes(2, 990, 4, 2), new MoiIncDecLong(1L), MuiStyle.intWidth, 1078001664) ;
			ni_memMEbuffers  = new MuiNumInput(this, frases, "Frame Buffers Requested within Memory", "WinME: Frame Buffers Requested within Memory", new RefLongVar(0L), 
								  new MoiConstraintLong(1L, Integer.MAX_VALUE), new MoiStrLong(10), new MoiIncDecLong(1L), MuiStyle.intWidth, 1078001664) ;
								  ni_memMEbuffers.setUnits(frases, "buffers") ;
			ni_memMEseg      = new MuiNumInput(this, frases, "Frame Buffer Memory Partition Size", "WinME: Frame Buffer Memory Partition Size", new RefLongVar(0L), 
								  new MoiConstraintLong(0x00000000L, Integer.MAX_VALUE), new MoiStrLongBytes(2, 990, 4, 2), new MoiIncDecLong(1L), MuiStyle.intWidth, 1078001664) ;
			ni_memMEos       = new MuiNumInput(this, frases, "Memory Remaining for Windows", "WinME: Memory Remaining for Windows", new RefLongVar(0L), 
								  new MoiConstraintLong(driver.winMinMemoryOS, Integer.MAX_VALUE), new MoiStrLongBytes(2, 990, 4, 2), new MoiIncDecLong(1L), MuiStyle.intWidth, 1078001664) ;
			dox_memMEmode    = new MuiDoxInput(this, new RefIntVar(109), -1, true, 0) ;
			dox_memMEmode.addItem(frases, "Request Normal Frame Buffer Allocation", "WinME: Request Normal Frame Buffer Allocation", 109, true) ;
			dox_memMEmode.addItem(frases, "Request Forceful Frame Buffer Allocation", "WinME: Request Forceful Frame Buffer Allocation", 108, true) ;

			// Called only after every input above exists and before any of them is laid out.
			setMuiDisable() ;
			
			// The box title is built from pxlib.getBoardName(), so pxlib must be available at this
			// point.
			box_memorysize   = new MuiBoxN(frases, "Set "+pxlib.getBoardName()+" Frame Buffer Memory Size", new GridBagLayout()) ;
			
			int y ;
			
			// Every branch lays out from row 0 of box_memorysize, and addText returns the number
			// of rows its text used.
			if(driver.isWin95 || driver.isWin98)
			{
				y = 0 ;
				
				// A memBufferSize of 0 leaves out the buffer-count input and uses wording about
				// memory size only. Any other value adds the buffer-count row.
				if(memBufferSize == 0)
				{
					y += addText(box_memorysize, frases.fxyz(
						"Use this option to specify the requested size of memory for use as frame buffers with"+
						" the remainder used for Windows, or the amount of memory reserved for Windows with"+
						" the remainder used as frame buffers.")) ;
					AwtX.gridBagAdd(box_memorysize, 0, y++, 2, 1, GridBagConstraints.WEST, new Label("")) ;
				}
				else
				{
					y += addText(box_memorysize, frases.fxyz(
						"Use this option to specify the requested number of frame buffers or size of frame buffer"+
						" memory with the remainder used for Windows, or the amount of memory reserved for Windows"+
						" with the remainder used as frame buffers.")) ;
					AwtX.gridBagAdd(box_memorysize, 0, y++, 2, 1, GridBagConstraints.WEST, new Label("")) ;
					AwtX.gridBagAdd(box_memorysize, 0, y++, 1, 1, GridBagConstraints.EAST, ni_mem95buffers) ;
				}
				// Added at y+0 with a height of 2, the mode choice sits in column 1 beside the
				// next two rows. For example, at y=3 it covers rows 3 and 4, pixci takes row 3, OS
				// takes row 4 and the hole input lands on row 5.
				AwtX.gridBagAdd(box_memorysize, 1, y+0, 1, 2, GridBagConstraints.WEST, dox_mem95mode) ;
				AwtX.gridBagAdd(box_memorysize, 0, y++, 1, 1, GridBagConstraints.EAST, ni_mem95pixci) ;
				AwtX.gridBagAdd(box_memorysize, 0, y++, 1, 1, GridBagConstraints.EAST, ni_mem95os) ;
				AwtX.gridBagAdd(box_memorysize, 0, y++, 1, 1, GridBagConstraints.EAST, ni_mem95hole) ;
			}
	
			if(driver.isWinME)
			{
				y = 0 ;
	
				if(memBufferSize == 0)
				{
					y += addText(box_memorysize, frases.fxyz(
						"Use this option to specify the requested size of memory for use as frame buffers."+
						"  Read 'Help' before using the 'Forceful' mode!")) ;
				}
				else
				{
					y += addText(box_memorysize, frases.fxyz(
						"Use this option to specify the requested number of frame buffers or size of frame"+
						" buffer memory.  Read 'Help' before using the 'Forceful' mode!")) ;
				}
				
				AwtX.gridBagAdd(box_memorysize, 0, y++, 2,   1, GridBagConstraints.WEST, new Label("")) ;
				// The mode choice spans two rows from y, but y++ advances only one, so the bare
				// y++ below skips its second row. With y=2 the choice takes rows 2 and 3, and the
				// first input goes on row 4.
				AwtX.gridBagAdd(box_memorysize, 0, y++, 2,   2, GridBagConstraints.CENTER, dox_memMEmode) ;
				
				y++ ;
				
				if(memBufferSize != 0)
				AwtX.gridBagAdd(box_memorysize, 0, y++, 1,   1, GridBagConstraints.EAST,	ni_memMEbuffers, MuiStyle.getScaledVerticalInsets()) ;
				
				// The vertical insets go on whichever input row comes first. That is pixci when
				// memBufferSize is 0; otherwise it is the buffer-count row above, and pixci gets
				// zero insets.
				AwtX.gridBagAdd(box_memorysize, 0, y++, 1,   1, GridBagConstraints.EAST,	ni_memMEpixci,   memBufferSize==0 ? MuiStyle.getScaledVerticalInsets() : new Insets(0, 0, 0, 0)) ;
				AwtX.gridBagAdd(box_memorysize, 0, y++, 1,   1, GridBagConstraints.EAST,	ni_memMEos) ;
				AwtX.gridBagAdd(box_memorysize, 0, y++, 1,   1, GridBagConstraints.EAST,	ni_memMEseg) ;
			}
			
			if(driver.isWinNT || driver.isWin2K)
			{
				y = 0 ;
				
				if(memBufferSize == 0)
				{
					y += addText(box_memorysize, frases.fxyz(
						"Use this option to specify the requested size of memory for use as frame buffers."+
						"  Read 'Help' before using the 'Forceful' mode!")) ;
				}
				else
				{
					y += addText(box_memorysize, frases.fxyz(
					"Use this option to specify the requested number of frame buffers or size of frame"+
					" buffer memory.  Read 'Help' before using the 'Forceful' mode!")) ;
				}

				// The admin note is added for NT only, not for 2K, and its rows count toward y
				// like the text above.
				if(driver.isWinNT)
				{
					y += addText(box_memorysize, mesgFormat0123(mesgWinNTAdminNote)) ;
				}
				
				AwtX.gridBagAdd(box_memorysize, 0, y++, 2,   1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
						new MuiBox1(frases, pxlib.getBoardName()+" Configuration", 0, 1.0)) ;
				AwtX.gridBagAdd(box_memorysize, 0, y++, 2,   2, GridBagConstraints.CENTER, dox_memNTmode) ;
				
				y++ ;
				
				if(memBufferSize != 0)
 				AwtX.gridBagAdd(box_memorysize, 0, y++, 1,   1, GridBagConstraints.EAST, ni_memNTbuffers, MuiStyle.getScaledVerticalInsets()) ;
				
				AwtX.gridBagAdd(box_memorysize, 0, y++, 1,   1, GridBagConstraints.EAST, ni_memNTpixci, memBufferSize==0 ? MuiStyle.getScaledVerticalInsets() : new Insets(0, 0, 0, 0)) ;
				// The default toggle shares the partition-size row: it goes in column 1 at y+0,
				// then the size input takes column 0 of that row before y advances.
				AwtX.gridBagAdd(box_memorysize, 1, y+0, 1,   1, GridBagConstraints.WEST, on_memNTseg) ;
				AwtX.gridBagAdd(box_memorysize, 0, y++, 1,   1, GridBagConstraints.EAST, ni_memNTseg) ;
				
				AwtX.gridBagAdd(box_memorysize, 0, y++, 2,   1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
						new MuiBox1(frases, "Computer Configuration", 0, 1.0)) ;
				AwtX.gridBagAdd(box_memorysize, 0, y++, 1,   1, GridBagConstraints.EAST, ni_memNTsys) ;
				
				MuiPanel p = new MuiPanel(new GridBagLayout()) ;
			
				// A gridy of -1 is the value of GridBagConstraints.RELATIVE. The hole input is
				// added before the OS input.
				AwtX.gridBagAdd(p,              0,-1,1,1, 1.0, 0.0, GridBagConstraints.EAST, ni_memNThole) ;
				AwtX.gridBagAdd(p,              0,-1,1,1, 1.0, 0.0, GridBagConstraints.EAST, ni_memNTos) ;
				
				// The hole and OS inputs live only in the panel keyed true; the false entry is an
				// empty panel. flp_memNTsysos is assigned only in this branch and stays null for
				// other Windows families.
				flp_memNTsysos = new MuiFlip() ;
				flp_memNTsysos.addFlip(false, new MuiPanel()) ;
				flp_memNTsysos.addFlip(true , p) ;
				
				AwtX.gridBagAdd(box_memorysize, 0, y++, 1,   2, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, flp_memNTsysos) ;
			}				
			
			// The text is composed as one Frase first so that the optional UAC note can be added
			// to it before the layout starts.
			if(driver.isWinXP || driver.isWinXPx64 || driver.isWinS03 || driver.isWinVS || driver.isWinVSx64
							  || driver.isWin7 || driver.isWin7x64 || driver.isWin81011 || driver.isWin81011x64)
			{
				Frase f ;
				
				if(memBufferSize == 0)
				{
					f = frases.fxyz("Use this option to specify the requested size of memory for use as frame buffers."+
						"  Read 'Help' before using the 'Forceful' mode!") ;
				}
				else
				{
					f = frases.fxyz("Use this option to specify the requested number of frame buffers or size of frame"+
						" buffer memory.  Read 'Help' before using the 'Forceful' mode!") ;
				}

				// The UAC note is joined to the same Frase through Frase.ss(), so the whole text
				// goes in with one addText call.
				if(driver.hasWinUAC)
				{
					f = f.cat(Frase.ss(), mesgFormat0123(mesgWinVSAdminNote)) ;
				}
				
				y = 0 ;
				
				y += addText(box_memorysize, f) ;

				AwtX.gridBagAdd(box_memorysize, 0, y++, 2,   1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
						new MuiBox1(frases, pxlib.getBoardName()+" Configuration", 0, 1.0)) ;
				AwtX.gridBagAdd(box_memorysize, 0, y++, 2,   2, GridBagConstraints.CENTER, dox_memXPmode) ;
				
				y++ ;
				
				if(memBufferSize != 0)
				AwtX.gridBagAdd(box_memorysize, 0, y++, 1,   1, GridBagConstraints.EAST, ni_memXPbuffers, MuiStyle.getScaledVerticalInsets()) ;
				
				AwtX.gridBagAdd(box_memorysize, 0, y++, 1,   1, GridBagConstraints.EAST, ni_memXPpixci, memBufferSize==0 ? MuiStyle.getScaledVerticalInsets() : new Insets(0, 0, 0, 0)) ;
				AwtX.gridBagAdd(box_memorysize, 1, y+0, 1,   1, GridBagConstraints.WEST, on_memXPseg) ;
				AwtX.gridBagAdd(box_memorysize, 0, y++, 1,   1, GridBagConstraints.EAST, ni_memXPseg) ;
				
				AwtX.gridBagAdd(box_memorysize, 0, y++, 2,   1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
						new MuiBox1(frases, "Computer Configuration", 0, 1.0)) ;
				AwtX.gridBagAdd(box_memorysize, 0, y++, 1,   1, GridBagConstraints.EAST, ni_memXPsys) ;
				
				MuiPanel p = new MuiPanel(new GridBagLayout()) ;

				AwtX.gridBagAdd(p,              0,-1,1,1, 1.0, 0.0, GridBagConstraints.EAST, ni_memXPhole) ;
				AwtX.gridBagAdd(p,              0,-1,1,1, 1.0, 0.0, GridBagConstraints.EAST, ni_memXPos) ;
				
				// As with NT, the hole and OS inputs exist only under the true key. flp_memXPsysos
				// is assigned only here.
				flp_memXPsysos = new MuiFlip() ;
				flp_memXPsysos.addFlip(false, new MuiPanel()) ;
				flp_memXPsysos.addFlip(true , p) ;
				
				AwtX.gridBagAdd(box_memorysize, 0, y++, 1,   2, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, flp_memXPsysos) ;
			}				
		}
    /*
     * Add the memory size menu item.
     */
    @Override
    public void addTo(final MoiFrases frases,
                      final MuiDoxInput dox_parms,
                      final MuiFlip flp_parms,
                      final boolean choose) {
      // The id 8193 ties this menu item to its flip panel and to the help button handling.
      dox_parms.addItem(frases,
        "Set " + pxlib.getBoardName() + " Frame Buffer Memory Size",
        DOMEMORYSIZE, true);
      flp_parms.addFlip(DOMEMORYSIZE, box_memorysize);
      if (choose)
        dox_parms.updateVar(DOMEMORYSIZE);
    }

    /**
     * Enables each input according to the selected mode. Each OS group is updated only if its
     * pixci or os input exists; the other inputs of that group are assumed to exist along with it.
     */
    protected void setMuiDisable() {
      if (ni_mem95pixci != null) {
        ni_mem95pixci.setActive  (dox_mem95mode.getTheVar().get()==105, 0);
        ni_mem95buffers.setActive(dox_mem95mode.getTheVar().get()==105, 0);
        ni_mem95os.setActive     (dox_mem95mode.getTheVar().get()==119, 0);
        // In mode 105 the hole input is active only when the pixci size exceeds 8192; in any other
        // mode, only when the os size is below 32768.
        if (dox_mem95mode.getTheVar().get()==105)
          ni_mem95hole.setActive(((RefLong)ni_mem95pixci.getTheVar()).get()>8192L,0);
        else
          ni_mem95hole.setActive(((RefLong)ni_mem95os.getTheVar()).get()<32768L,0);
      }
      if (ni_memNTpixci != null) {
        ni_memNTsys.setActive (dox_memNTmode.getTheVar().get()==108, 0x4);
        ni_memNTos.setActive     (dox_memNTmode.getTheVar().get()==108, 0);
        ni_memNThole.setActive (dox_memNTmode.getTheVar().get()==108, 0);
        ni_memNTseg.setActive  (on_memNTseg.getTheVar().get()!=1, 0x4);
        if (flp_memNTsysos!=null)
          flp_memNTsysos.setFlip(dox_memNTmode.getTheVar().get()==108);
      }
      if (ni_memXPpixci != null) {
        ni_memXPsys.setActive (dox_memXPmode.getTheVar().get()==108, 0x4);
        ni_memXPos.setActive     (dox_memXPmode.getTheVar().get()==108, 0);
        ni_memXPhole.setActive (dox_memXPmode.getTheVar().get()==108, 0);
        ni_memXPseg.setActive  (on_memXPseg.getTheVar().get()!=1, 0x4);
        if (flp_memXPsysos!=null)
          flp_memXPsysos.setFlip(dox_memXPmode.getTheVar().get()==108);
      }
      if (ni_memMEos != null) {
        ni_memMEos.setActive     (dox_memMEmode.getTheVar().get()==108, 0);
        ni_memMEseg.setActive (dox_memMEmode.getTheVar().get()==108, 0);
      }
    }

    @Override
    protected void muiActionHelpBtn(final int id, final Object target) {
      if (target.equals(btn_help)) {
        // The OS checks are not exclusive; if more than one flag holds, each matching help dialog
        // is shown in turn.
        if (id == DOMEMORYSIZE &&
            (driver.isWin95|| driver.isWin98))
          memHelpWin95(s.getFrame(),
                        s.getFraseTitle(), s.getScriptTitle(),
                        memBufferSize != 0);
        if (id == DOMEMORYSIZE &&
            driver.isWinME)
          memHelpWinME(s.getFrame(),
                        s.getFraseTitle(), s.getScriptTitle(),
                        pxlib);
        if (id == DOMEMORYSIZE &&
            (driver.isWinNT|| driver.isWin2K))
          memHelpWinNT2K(s.getFrame(),
                        s.getFraseTitle(), s.getScriptTitle(),
                        pxlib,false);
        if (id == DOMEMORYSIZE &&
            (driver.isWinXP || driver.isWinS03 ||
             driver.isWinVS ||  driver.isWin7   || driver.isWin81011))
          memHelpWinNT2K(s.getFrame(),
                        s.getFraseTitle(), s.getScriptTitle(),
                        pxlib,false);
        // XP and later share the NT/2K help; the 64-bit systems get its text on the memory hole.
        if (id == DOMEMORYSIZE &&
            driver.isWindows64)
          memHelpWinNT2K(s.getFrame(),
                        s.getFraseTitle(), s.getScriptTitle(),
                        pxlib,true);
      }
    }
    /*
     * Read the current memory settings once, when first selected.
     */
    protected boolean init = false;
    protected void initWhenSelected() {
      if (init)
        return;
      // The flag is set before reading, so if a read throws, the settings are not read again on a
      // later selection.
      init = true;
      if (driver.isWin95 || driver.isWin98)
        getMemoryWin9598(new XCLIBOpenDriverParms(true), "EPIXXC.SYS");
      if (driver.isWinME)
        getMemoryWinME(s, new XCLIBOpenDriverParms(true));
      if (driver.isWinNT || driver.isWin2K)
        getMemoryWinNT2K(s, new XCLIBOpenDriverParms(true),true);
      if (driver.isWinXP    || driver.isWinXPx64 ||
          driver.isWinS03 ||
          driver.isWinVS  || driver.isWinVSx64 ||
          driver.isWin7   || driver.isWin7x64 ||
          driver.isWin81011 || driver.isWin81011x64)
        getMemoryWinXPS03(new XCLIBOpenDriverParms(true),true);
      setFrameBuffersFromFrameMemory();
    }
    @Override
    public int btnsEnabled(final int feature) {
      // Enabling the buttons is the first point the feature is used, so the current settings are
      // loaded lazily here, at most once.
      initWhenSelected();
      return btnsVisible(feature);
    }
    /**
     * The button set does not depend on the feature.
     */
    @Override
    public int btnsVisible(final int feature) {
      return btnsVisible();
    }
    @Override
    public int btnsVisible() {
      return 9;
    }
    @Override
    public int statsVisible(final int feature) {
      return STAT_NEEDADMIN;
    }

    private void getMuiInput() {}

    @Override
    public void muiAction(final Object target,
                          final Object var,final Object vals) {
      // Any input change first refreshes which inputs are active, before the dependent values
      // below are adjusted.
      if (target instanceof MuiInput)
      {getMuiInput(); setMuiDisable();}

      /*
       * If another memory arrangement is needed, adjust config.
       */
      if (target.equals(ni_memNTpixci) ||  target.equals(dox_memNTmode)) {
        // A nonzero result means another memory arrangement is required; it is shown divided by
        // 1024, e.g. 65536 is shown as 64.
        final long memreq = forceMemoryWinNT2K(target);
        if (memreq!=0) {
          // The mode is forced to 108 only when the pixci size was edited; if the mode itself was
          // changed, the user's choice is kept and only advised.
          if (target.equals(ni_memNTpixci)) {
            dox_memNTmode.setVar(new RefIntVar(108));
            setMuiDisable();
          }
          ErrLog.postAdvise(s,
            Frase.format(mesgForceMem,
              new Frase(Long.toString(memreq/1024))));
        }
        // The adjustment runs whether or not a different arrangement was forced.
        adjustMemoryWinNT2K(target);
      }
      if (target.equals(ni_memXPpixci) ||  target.equals(dox_memXPmode)) {
        // The XPS03 check always runs; on the x64 variants its result is then replaced by the x64
        // check. A non-null result must hold at least two entries for the message.
        String[] memreq = forceMemoryWinXPS03(target);
        if (driver.isWinXPx64 || driver.isWinVSx64 ||
            driver.isWin7x64 || driver.isWin81011x64)
          memreq = forceMemoryWinXPx64(target);
        if (memreq!=null) {
          if (target.equals(ni_memXPpixci)) {
            dox_memXPmode.setVar(new RefIntVar(108));
            setMuiDisable();
          }
          ErrLog.postAdvise(s,
            Frase.format(mesgForceMem2,
              new Frase(memreq[0]),
              new Frase(memreq[1])));
        }
        adjustMemoryWinXPS03(target);
      }

      if (target.equals(ni_memXPpixci) ||  target.equals(ni_memXPhole) ||
          target.equals(ni_memXPsys)   || target.equals(ni_memXPos)   ||
          target.equals(on_memXPseg))
        adjustMemoryWinXPS03(target);

      if (target.equals(ni_memNTpixci) ||  target.equals(ni_memNThole) ||
          target.equals(ni_memNTsys)   || target.equals(ni_memNTos)   ||
          target.equals(on_memNTseg))
        adjustMemoryWinNT2K(target);

      // Any change to a memory size, segment or mode input recomputes the buffer counts from the
      // memory size.
      if (target.equals(ni_mem95pixci) ||
          target.equals(ni_memMEpixci) ||  target.equals(ni_memMEseg)  ||
          target.equals(ni_memNTpixci) ||  target.equals(ni_memNTseg)  ||
          target.equals(ni_memNTsys)   ||  target.equals(ni_memNTos)   ||
          target.equals(ni_memNThole) ||
          target.equals(on_memNTseg)  ||
          target.equals(ni_memXPpixci) ||  target.equals(ni_memXPsys)   ||
          target.equals(ni_memXPos)   ||  target.equals(ni_memXPhole)   ||
          target.equals(ni_memXPseg)  ||  target.equals(on_memXPseg))
        setFrameBuffersFromFrameMemory();

      // Editing a buffer count works in reverse: the memory size is derived from the buffers, then
      // the size constraints are applied again.
      if (target.equals(ni_mem95buffers) ||
          target.equals(ni_memNTbuffers) ||
          target.equals(ni_memXPbuffers) ||
          target.equals(ni_memMEbuffers)) {
        setFrameMemoryFromFrameBuffers();
        if (driver.isWinNT || driver.isWin2K)
          adjustMemoryWinNT2K(ni_memNTpixci);
        if (driver.isWinXP    || driver.isWinXPx64 ||
            driver.isWinS03   ||
            driver.isWinVS    || driver.isWinVSx64 ||
            driver.isWin7     || driver.isWin7x64  ||
            driver.isWin81011 || driver.isWin81011x64)
          adjustMemoryWinXPS03(ni_memNTpixci);
      }
    }
    /*
     * Apply the memory settings and offer a reboot.
     */
    protected void runInstall(final int choice,
                              final MuiErrorContext browhttp,
                              final Component awtBRHTTP,
                              final XCLIBOpenDriverServices driver) {
      boolean rebootable = false;
      // thissize stays 0 for the Win95/98/ME branches, so the lite and limited memory checks below
      // can only trigger on the NT-family branches, which set it from their pixci input.
      long thissize = 0;
      Frase[] mesgOsNowRebootable = null;
      if (driver.isWin95 || driver.isWin98) {
        MuiWaitCursor wait = null;
        try {
          // The wait cursor is shown only outside script threads. It is disposed in finally so it
          // is removed even if writing throws.
          if (!MuiSystem.currentThreadIsScript())
            wait = new MuiWaitCursor(s, 100);
          rebootable = setMemoryWin9598(browhttp,
            new XCLIBOpenDriverParms(true),
            "EPIXXC.SYS",
            driver.pathXCWin95MemDriver);
          // The settings are read back after writing, so the inputs and buffer counts show what
          // was actually stored.
          getMemoryWin9598(new XCLIBOpenDriverParms(true), "EPIXXC.SYS");
          setFrameBuffersFromFrameMemory();
        } finally {
          if (wait != null)
            wait.dispose();
        }
        mesgOsNowRebootable = Frase.roff(MuiStyle.largeLabelFont(), mesgAreaWidth,
          mesgFormat0123(mesgOsMemReboot));
      }
      if (driver.isWinME) {
        MuiWaitCursor wait = null;
        try {
          if (!MuiSystem.currentThreadIsScript())
            wait = new MuiWaitCursor(s, 100);
          rebootable = setMemoryWinME(browhttp,
            new XCLIBOpenDriverParms(true));
          getMemoryWinME(   browhttp,
            new XCLIBOpenDriverParms(true));
          setFrameBuffersFromFrameMemory();
        } finally {
          if (wait != null)
            wait.dispose();
        }
        mesgOsNowRebootable = Frase.roff(MuiStyle.largeLabelFont(), mesgAreaWidth,
          mesgFormat0123(mesgOsMemReboot));
      }
      if (driver.isWinNT || driver.isWin2K) {
        MuiWaitCursor wait = null;
        try {
          if (!MuiSystem.currentThreadIsScript())
            wait = new MuiWaitCursor(s, 100);
          rebootable = setMemoryWinNT2K(browhttp,
            new XCLIBOpenDriverParms(true));
          getMemoryWinNT2K(browhttp,
            new XCLIBOpenDriverParms(true), false);
          setFrameBuffersFromFrameMemory();
        } finally {
          if (wait != null)
            wait.dispose();
        }
        // In mode 108 the message names the boot menu entry; if no boot text is found, no message
        // is built and no reboot is offered.
        if (rebootable) {
          if (dox_memNTmode.getTheVar().get() == 108) {
            final String bootscreenpath =
              getWinNT2KBootIniText(browhttp, "c:\\boot.ini","PIXCI");
            if (bootscreenpath != null)
              mesgOsNowRebootable = Frase.roff(MuiStyle.largeLabelFont(),
                mesgAreaWidth,
                Frase.format(mesgOsMemRebootMenu,
                  new Frase(bootscreenpath),
                  mesgOsName));
          } else
            mesgOsNowRebootable = Frase.roff(MuiStyle.largeLabelFont(), mesgAreaWidth,
              mesgFormat0123(mesgOsMemReboot));
        }
        thissize = ((RefLong)ni_memNTpixci.getTheVar()).get();
      }
      if (driver.isWinXP    || driver.isWinXPx64 ||
          driver.isWinS03 ||
          driver.isWinVS  || driver.isWinVSx64 ||
          driver.isWin7   || driver.isWin7x64  ||
          driver.isWin81011 || driver.isWin81011x64) {
        MuiWaitCursor wait = null;
        try {
          if (!MuiSystem.currentThreadIsScript())
            wait = new MuiWaitCursor(s, 100);
          rebootable = setMemoryWinXPS03(browhttp,
            new XCLIBOpenDriverParms(true),0);
          getMemoryWinXPS03(new XCLIBOpenDriverParms(true),false);
          setFrameBuffersFromFrameMemory();
        } finally {
          if (wait != null)
            wait.dispose();
        }
        String bootscreenpath = null;
        if (rebootable) {
          if (dox_memXPmode.getTheVar().get() == 108) {
            // The boot entry text is looked up by OS family: Vista/7/8-10 and their x64 variants
            // use their own driver base name, and XP/S03 read boot.ini.
            if (driver.isWinVS  ||
                driver.isWin7   ||
                driver.isWin81011)
              bootscreenpath =
                getWinVS7BootText(browhttp, "PIXCI(R)",
                                  new XCLIBOpenDriverParms(true).baseWin2KDriver);
            else if (driver.isWinVSx64  ||
                     driver.isWin7x64   ||
                     driver.isWin81011x64)
              bootscreenpath =
                getWinVS7BootText(browhttp, "PIXCI(R)",
                                  new XCLIBOpenDriverParms(true).baseWinXP64Driver);
            else
              bootscreenpath =
                getWinNT2KBootIniText(browhttp, "c:\\boot.ini","PIXCI");
            if (bootscreenpath != null)
              mesgOsNowRebootable = Frase.roff(MuiStyle.largeLabelFont(),
                mesgAreaWidth,
                Frase.format(mesgOsMemRebootMenu,
                  new Frase(bootscreenpath),
                  mesgOsName));
          } else
            mesgOsNowRebootable = Frase.roff(MuiStyle.largeLabelFont(), mesgAreaWidth,
              mesgFormat0123(mesgOsMemReboot));
        }
        thissize = ((RefLong)ni_memXPpixci.getTheVar()).get();
      }
      // Nothing was changed, so neither the size limit notices nor the reboot offer apply.
      if (!rebootable)
        return; // setting not changed.

      /*
       * A lite version is limited in frame buffer memory.
       */
      if (XXAP.isLiteVersion() && PXLIBImageObj.maxLiteMbytes() != 0 &&
          thissize > PXLIBImageObj.maxLiteMbytes() * 1024) {
        // A maximum of 0 disables the check. The size is compared in units of Mbytes * 1024; e.g.
        // a maximum of 32 allows up to 32768. The notice is informational: the settings remain
        // written and the reboot offer still follows.
        final Frase[] mesgLiteMem  =
          Frase.roff(MuiStyle.largeLabelFont(), mesgAreaWidth,
                     Frase.format(XXLIBOpenDriverAssistDialog.this.mesgLiteMem,
                                  new Frase(XXAP.getSoftNT()),
                                  new Frase(Integer.toString(PXLIBImageObj.maxLiteMbytes())),
                                  new Frase(pxlib.getBoardNameAndNoun()),
                                  new Frase(pxlib.getBoardNameAndNoun())));
        new MuiMesgDialog(XXLIBOpenDriverAssistDialog.this.getFrame(),
                          XXLIBOpenDriverAssistDialog.this.getFraseTitle(),
                          XXLIBOpenDriverAssistDialog.this.getScriptTitle(),
                          mesgLiteMem, MuiStyle.largeLabelFont());
      }

      /*
       * A limited version is limited in frame buffer memory.
       */
      if (XXAP.isLtdVersion() && PXLIBImageObj.maxLtdMbytes() != 0 &&
          thissize > PXLIBImageObj.maxLtdMbytes() * 1024) {
        // The limited version uses the same message text as the lite version, with its own
        // maximum. If both version checks hold, both notices are shown.
        final Frase[] mesgLiteMem  =
          Frase.roff(MuiStyle.largeLabelFont(), mesgAreaWidth,
                     Frase.format(XXLIBOpenDriverAssistDialog.this.mesgLiteMem,
                                  new Frase(XXAP.getSoftNT()),
                                  new Frase(Integer.toString(PXLIBImageObj.maxLtdMbytes())),
                                  new Frase(pxlib.getBoardNameAndNoun()),
                                  new Frase(pxlib.getBoardNameAndNoun())));
        new MuiMesgDialog(XXLIBOpenDriverAssistDialog.this.getFrame(),
                          XXLIBOpenDriverAssistDialog.this.getFraseTitle(),
                          XXLIBOpenDriverAssistDialog.this.getScriptTitle(),
                          mesgLiteMem, MuiStyle.largeLabelFont());
      }

      // Reboot happens only when the query returns 8.
      if ((driver.isWin95 || driver.isWin98 || driver.isWinME) &&
          mesgOsNowRebootable != null &&
          new MuiQueryDialog(
            XXLIBOpenDriverAssistDialog.this.getFrame(),
            XXLIBOpenDriverAssistDialog.this.getFraseTitle(),
            XXLIBOpenDriverAssistDialog.this.getScriptTitle(), mesgOsNowRebootable,
            mesgOsRebootNowQ, MuiStyle.largeLabelFont(),
            10).ask() == 8)
          driver.reboot(browhttp);
      if ((driver.isWinNT || driver.isWin2K) &&
          mesgOsNowRebootable != null &&
          new MuiQueryDialog(
            XXLIBOpenDriverAssistDialog.this.getFrame(),
            XXLIBOpenDriverAssistDialog.this.getFraseTitle(),
            XXLIBOpenDriverAssistDialog.this.getScriptTitle(), mesgOsNowRebootable,
            mesgOsRebootNowQ, MuiStyle.largeLabelFont(),
            10).ask() == 8)
          driver.reboot(browhttp);
      // On XP and later, option 8 is offered only when the OS reports that it can be rebooted;
      // reboot happens only on answer 8.
      if ((driver.isWinXP || driver.isWinXPx64 ||
           driver.isWinS03 ||
           driver.isWinVS  || driver.isWinVSx64 ||
           driver.isWin7   || driver.isWin7x64 ||
           driver.isWin81011 || driver.isWin81011x64) &&
          mesgOsNowRebootable != null &&
          new MuiQueryDialog(
            XXLIBOpenDriverAssistDialog.this.getFrame(),
            XXLIBOpenDriverAssistDialog.this.getFraseTitle(),
            XXLIBOpenDriverAssistDialog.this.getScriptTitle(), mesgOsNowRebootable,
            mesgOsRebootNowQ, MuiStyle.largeLabelFont(),
            10, (driver.isOSRebootable() ? 8 : 0) | 2).ask() == 8)
          driver.reboot(browhttp);
    }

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
	    if (icrdriver == DOMEMORYSIZE)	// if install feature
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
		fline = fi.elementAt(i);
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
		    fline = fi.elementAt(emm386fndidx);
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
		    fline = fi.elementAt(i);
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
	 * Get the driver's device line from CONFIG.SYS, as setConfigSysWin9598 writes it.
	 * 
	 * @param ntdriver
	 * 		Driver file name, as found in CONFIG.SYS lines.
	 * @return
	 * 		The first "DEVICE=...driver" or "DEVICEHIGH=...driver" line, or null if none.
	 * @throws IOException
	 * 		unrecoverable I/O error.
	 */
	protected String
	getConfigSysWin95(
		String			ntdriver)	// Driver file name, as found in CONFIG.SYS lines.
		throws IOException
	{
	    Vector fi;				// lines of configuration file.

	    try
	    {
		fi = IOX.readFileToStrings("c:\\config.sys");
	    }
	    catch (FileNotFoundException u)
	    {
		return (null);			// no CONFIG.SYS, no device line
	    }
	    // Matched as in setConfigSysWin9598: the line is uppercased, ntdriver is not.
	    for (int i = 0; i < fi.size(); i++)
	    {
		String fline = ((String)fi.elementAt(i)).toUpperCase();
		if ((fline.indexOf("\\" + ntdriver)) >= 0
		 && (   fline.trim().startsWith("DEVICE=") 
		     || fline.trim().startsWith("DEVICEHIGH=")))
		    return ((String)fi.elementAt(i));
	    }
	    return (null);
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


 protected void
adjustMemoryWinNT2K(
  Object moi
 ) {
    long im = ((RefLong) (ni_memNTpixci.getTheVar())).get();
    long ia = ((RefLong) (ni_memNTos.getTheVar())).get();
    long sm = ((RefLong) (ni_memNTsys.getTheVar())).get();
    long bh = ((RefLong) (ni_memNThole.getTheVar())).get();

    if (dox_memNTmode
.getTheVar().get() == 108) {
      im = LongX.multdn(im, 1024);
      ia = LongX.multdn(ia, 1024);
      sm = LongX.multdn(sm, 1024);
      bh = LongX.multdn(bh, 1024);
      // memory (in KB) usable for Windows and frame buffers, taking the hole below 4 GB into account
      long avail = sm;
      // Memory usable by Windows and the frame buffers, in KB. With 4 GB (4194304 KB) or more
      // installed, the hole is taken off. Between 4 GB minus the hole and 4 GB, usage is capped at
      // 4 GB minus the hole. Below that, all of it is usable. Example: bh 262144 and sm 4000000
      // give avail 3932160.
      if (sm >= 1024L * 1024L * 4) {
        avail = sm - bh;
      }
      else if (sm >= 1024L * 1024L * 4 - bh) {
        avail = 1024L * 1024L * 4 - bh;
      }
      // The field just edited is kept and the other share is derived from it. A null moi, as on
      // the initial load, keeps the frame memory and recomputes the OS share. An edit to
      // ni_memNTos keeps the OS share instead.
      if (moi == null || moi.equals(ni_memNTpixci) ||
          moi.equals(dox_memNTmode) || moi.equals(ni_memNTsys) ||
          moi.equals(ni_memNThole)) {
        ia = Math.max(0, avail - im);
        im = Math.max(0, avail - ia);
      }
      else if (moi == null || moi.equals(ni_memNTos) || moi.equals(dox_memNTmode)) {
        im = Math.max(0, avail - ia);
        ia = Math.max(0, avail - im);
      }
      // Caps frame memory so Windows keeps at least max(ia, winMinMemoryOS). Example: avail
      // 3932160, ia 100000, minimum 262144 gives im at most 3670016 and ia 262144.
      im = Math.min(im, Math.max(0, avail - Math.min(avail, Math.max(ia, driver.
winMinMemoryOS))));
      ia = Math.max(0, avail - im);

      ni_memNTpixci.setVar(new RefLongVar(im));
      ni_memNTos.setVar(new RefLongVar(ia));

      ni_memNTsys.setVar(new RefLongVar(sm));
      ni_memNThole.setVar(new RefLongVar(bh));
    }


    // In mode 109, im is the unscaled field value.
    if (on_memNTseg
.getTheVar().get() == 1) {
      ni_memNTseg.setVar(new RefLongVar(defaultMemSegWinXPS03(im)));
    }

  }

 protected void
getMemoryWinNT2K(
  MuiErrorContext ctxfsys,
  XXLIBOpenDriverParms drvparms,
  boolean ctxfsys_non0
 ) {
  {

    // origdrvparms holds the defaults. drvparms is reset and re-read, so only stored values count,
    // and an unset im falls back to the default.
    XXLIBOpenDriverParms origdrvparms = (XXLIBOpenDriverParms)drvparms.clone();
    origdrvparms.defaultDriverParms();
    drvparms.resetDriverParms();

    drvparms.readDriverParms();
    if (!drvparms.imset)
      drvparms.im = origdrvparms.im;
    ni_memNTpixci.setVar(new RefLongVar(drvparms.im));
    ni_memNTos.setVar(new RefLongVar(Math.max(drvparms.ia,
                                                 driver.winMinMemoryOS)));
    // A stored ia of 0 selects mode 109, anything else mode 108.
    dox_memNTmode.setVar(new RefIntVar(drvparms.ia == 0 ? 109 : 108));

    ni_memNTseg.setVar(new RefLongVar(drvparms.mbset ? drvparms.mb :
                                               defaultMemSegWinXPS03(drvparms.im)));
    // The default-segment option is on when the stored segment is 0 or equals the default for im.
    if (((RefLong) (ni_memNTseg.getTheVar())).get() !=
        defaultMemSegWinXPS03(drvparms.im) &&
        ((RefLong) (ni_memNTseg.getTheVar())).get() != 0)
      on_memNTseg.setVar(new RefIntVar(0));
    else
      on_memNTseg.setVar(new RefIntVar(1));

     if (ctxfsys_non0) {
      WinPeerMemoryStatus memorystatus = new WinPeerMemoryStatus();
      WinPeer.GlobalMemoryStatus(memorystatus);
      WinPeer.GlobalMemoryStatusEx(memorystatus);

      // Total physical memory in KB. Above 3 GB, the system size is taken in 1 GB units and the
      // hole is at least 256 MB (262144 KB).
      long total = memorystatus.TotalPhys / 1024;
      long sm;
      long bh;
      bh = 0;
      if (total > 3 * 1024L * 1024) {
        sm = LongX.multup(total, 1024 * 1024);
        bh = Math.max(LongX.multup(sm - total, 1024), 256L * 1024);
      }
      else {
        sm = LongX.multup(total, 16 * 1024);
      }

      // Detected sizes never lower the stored ones.
      ni_memNTsys.setVar(new RefLongVar(Math.max(drvparms.sm, sm)));
      ni_memNThole.setVar(
          new RefLongVar(Math.max(drvparms.bh, bh)));
    }
    // A null argument forces the full recompute.
    adjustMemoryWinNT2K(null);

  }
}

 protected boolean
setMemoryWinNT2K(
  MuiErrorContext ctxfws,
  XXLIBOpenDriverParms drvparms
 ) {
    XXLIBOpenDriverParms origdrvparms = (XXLIBOpenDriverParms)drvparms.clone();
    origdrvparms.defaultDriverParms();
    drvparms.resetDriverParms();
    drvparms.readDriverParms();
    drvparms.sm = (int)((RefLong) (ni_memNTsys.getTheVar())).get();
    drvparms.im = (int)((RefLong) (ni_memNTpixci.getTheVar())).get();
    drvparms.ia = (int)((RefLong) (ni_memNTos.getTheVar())).get();
    drvparms.mb = (int)((RefLong) (ni_memNTseg.getTheVar())).get();
    drvparms.bh = (int)((RefLong) (ni_memNThole.getTheVar())).get();
    // Bits 0 and 1 of mu are exclusive. Bit 1 is set when im is at least 65536, otherwise bit 0.
    drvparms.mu &= ~(1 | 2);
    if (drvparms.im >= 1 << 16)
      drvparms.mu |= (1 << 1);
    else
      drvparms.mu |= (1 << 0);
    drvparms.muset = true;

    if (dox_memNTmode
.getTheVar().get() == 109) {
      drvparms.imset = true;
      drvparms.iaset = false;
      drvparms.mbset = false;
      // mb is stored only when it differs from im.
      if (drvparms.mb != drvparms.im) {
drvparms.mbset = true;
}
      if (!drvparms.writeDriverParms(ctxfws)) {
return false;
}
      try
      {
          // A null line removes our entry and restores the plain boot entry.
          editWinNT2KBootIni(ctxfws, null, 0, "PIXCI");
          return true;
      }
      catch (IOException | ODAException e) {
        return false;
      }
    }
    // ia is rounded up and im down in steps of 1024, ahead of the /1024 divisions for the boot
    // entry.
    drvparms.ia = IntX.multup(drvparms.ia, 1024);
    drvparms.im = IntX.multdn(drvparms.im, 1024);
    drvparms.imset = true;
    drvparms.smset = true;
    drvparms.iaset = true;
    drvparms.mbset = true;
    drvparms.bhset = true;
    if (!drvparms.writeDriverParms(ctxfws)) {
return false;
}

    try
    {
          // Example: ia 1048576 and im 2097152 write "[NT=1024M PIXCI=2048M]" and /MAXMEM=1024.
          editWinNT2KBootIni(ctxfws,
                              "[NT=" + Integer.toString(drvparms.ia / 1024) +
                              "M PIXCI=" +
                              Integer.toString(drvparms.im / 1024) + "M]",
                              drvparms.ia / 1024, "PIXCI");
          return true;
    }
    catch (IOException e) {
      ErrLog.post(ctxfws, e);
    }
    catch (ODAException e) {
      ErrLog.post(ctxfws, e);
    }
  // boot.ini could not be updated: fall back to the plain allocation mode
  try
  {
    // Falls back to mode 109 and repeats the write. That path does not recurse again, and it
    // removes our boot entry. This still returns false so the caller learns the requested mode
    // failed.
    dox_memNTmode
.setVar(new RefIntVar(109));
    setMemoryWinNT2K(ctxfws, drvparms);
    return false;
  }
  catch (Exception e) {
    return false;
  }

  }

 protected void
setFrameBuffersFromFrameMemory(
 ) {
    // Each block runs only when both of its fields exist. Sizes in KB are passed as bytes.
    if (ni_mem95pixci != null && ni_mem95buffers != null)
    {
      ni_mem95buffers.setVar(new RefLongVar(
          getFrameBuffers(1024L *
                           ((RefLong) (ni_mem95pixci.getTheVar())).get(),
                     0)));
    }
    if (ni_memMEpixci != null && ni_memMEbuffers != null)
    {
      ni_memMEbuffers.setVar(new RefLongVar(
          getFrameBuffers(1024L * ((RefLong) (ni_memMEpixci.getTheVar())).get(),
                          1024L * ((RefLong) (ni_memMEseg.getTheVar())).get())));
    }
    if (ni_memNTpixci != null && ni_memNTbuffers != null)
    {
      ni_memNTbuffers.setVar(new RefLongVar(
          getFrameBuffers64(
              1024L * ((RefLong) (ni_memNTpixci.getTheVar())).get(),
              1024L * ((RefLong) (ni_memNTseg.getTheVar())).get(),
              dox_memNTmode.getTheVar().get() ==
              108,
              1024L * ((RefLong) (ni_memNTos.getTheVar())).get(),
              1024L * ((RefLong) (ni_memNThole.getTheVar())).get())));
    }
    if (ni_memXPpixci != null && ni_memXPbuffers != null)
    {
      ni_memXPbuffers.setVar(new RefLongVar(
          getFrameBuffers64(
              1024L * ((RefLong) (ni_memXPpixci.getTheVar())).get(),
              1024L * ((RefLong) (ni_memXPseg.getTheVar())).get(),
              dox_memXPmode.getTheVar().get() ==
              108,
              1024L * ((RefLong) (ni_memXPos.getTheVar())).get(),
              1024L * ((RefLong) (ni_memXPhole.getTheVar())).get())));
    }
  }

 protected void
setFrameMemoryFromFrameBuffers(
 ) {
    if (ni_mem95pixci != null && ni_mem95buffers != null)
    {
      ni_mem95pixci.setVar(new RefLongVar(
          getMemorySize(((RefLong) (ni_mem95buffers.getTheVar())) .get(),
                        0) / (1024L)));
    }
    if (ni_memMEpixci != null && ni_memMEbuffers != null)
    {
      ni_memMEpixci.setVar(new RefLongVar(
          getMemorySize(((RefLong) (ni_memMEbuffers.getTheVar())).get(),
                         1024L * ((RefLong) (ni_memMEseg.getTheVar())).get()) /
          (1024L)));
    }
    // The result comes back in bytes and is stored in KB. Buffer counts are passed unscaled.
    if (ni_memNTpixci != null && ni_memNTbuffers != null)
    {
      ni_memNTpixci.setVar(new RefLongVar(
          getMemorySize64(
              ((RefLong) (ni_memNTbuffers.getTheVar())) .get(),
              1024L * ((RefLong) (ni_memNTseg.getTheVar())).get(),
              dox_memNTmode.getTheVar().get() ==
              108,
              1024L * ((RefLong) (ni_memNTos.getTheVar())).get(),
              1024L * ((RefLong) (ni_memNThole.getTheVar())).get()) /
          (1024L)));
    }
    if (ni_memXPpixci != null && ni_memXPbuffers != null)
    {
      ni_memXPpixci.setVar(new RefLongVar(
          getMemorySize64(
              ((RefLong) (ni_memXPbuffers.getTheVar())) .get(),
              1024L * ((RefLong) (ni_memXPseg.getTheVar())).get(),
              dox_memXPmode.getTheVar().get() ==
              108,
              1024L * ((RefLong) (ni_memXPos.getTheVar())).get(),
              1024L * ((RefLong) (ni_memXPhole.getTheVar())).get()) /
          (1024L)));
    }
  }



 protected void
editWinNT2KBootIni(
  MuiErrorContext ctxfws,
  String oneline,
  int maxmem_mb,
  String desc
 ) throws IOException,
            ODAException {
    Vector lines = new Vector<>();
    FileInputStream fil = null;

    MoiFile boot = new MoiFile("c:\\boot" + ".ini");
    String os_root = WinPeer.GetWindowsDirectory();
    String line;
    int sy;
    int sz;
    int szx;
    int li;

    try
    {
      fil = new FileInputStream(boot);
      InputStreamReader is = new InputStreamReader(fil);
      LineNumberReader rdr = new LineNumberReader(is);

      for (;;)
      {
        line = rdr.readLine();
        if (!(line != null)) {
          break;
        }
        lines.addElement(line);
      }

    }
    catch (FileNotFoundException e)
    {
      throw (e);
    }
    catch (IOException e)
    {
      throw (e);
    }   finally {
      if (fil != null) {
        fil.close();
    }
  }

    // make sure the boot menu waits, so the original entry can still be chosen
    {
      // The TIMEOUT line is forced to 30 only when adding an entry, and then only if it is 0 or
      // unparsable. It is inserted after [boot loader] if absent. A file without [boot loader] is
      // left as is.
      String s1 = "TIMEOUT=";
      String s3 = "[boot loader]";
      int ti;
      ti = -1;
      for (li = 0; li < lines.size(); li++)
      {
        if (((String) (lines.elementAt(li))).toLowerCase().trim().equals(s3)) {
          ti = li;
          break;
        }
      }
      if (ti >= 0)
      {
        boolean timeout_found = false;
        for (li = ti + 1; li < lines.size(); li++)
        {
          line = (String) (lines.elementAt(li));
          // The next section header ends the [boot loader] section.
          if (line.indexOf("[") == 0) {
            break;
          }
          if (line.toUpperCase().indexOf(s1) == 0)
          {
            if (oneline != null)
{
              int timeout = 0;
              try
              {
                timeout = XXLIBOpenDriverParms.parseParm(line, s1);
              }
              catch (NumberFormatException e) {
              }
              if (timeout == 0)
                lines.setElementAt(line.substring(0, s1.length()) + "30", li);
            }

            timeout_found = true;
            break;
          }
        }

        if (oneline != null && !timeout_found)
          lines.insertElementAt(s1 + "30", ti + 1);
      }
    }

    for (li = 0; li < lines.size(); li++)
    {
      line = (String) (lines.elementAt(li));
      if (line.toLowerCase().trim().equals("[operating systems]")) {
          break;
      }
    }
      // Without an [operating systems] section, the file contents are logged and the method throws
      // before anything is written.
      if (li >= lines.size())
      {
        Frase msg = new Frase(StringX.deparse(lines, "\n"));
          ErrLog.postFileStory(0, ctxfws,
                             msg,
                             "c:\\boot.ini");
        throw new ODAException(Frase.format(mesgBadFile, new Frase("c:\\boot.ini")));
      }

    // Drops the drive letter so the path matches entries on any drive. Example: "C:\WINDOWS"
    // becomes "\WINDOWS".
    if (os_root.indexOf("\\") >= 0)
      os_root = os_root.substring(os_root.indexOf("\\"));

    sy = -1;
    sz = -1;
    szx = -1;
    // Only lines naming the Windows directory are classified. sz is our tagged entry with both
    // [NT= and /MAXMEM=, szx is the /BASEVIDEO /SOS entry, and sy is the first other entry. Each
    // keeps its first match.
    for (int li1 = li + 1; li1 < lines.size(); li1++)
    {
      line = ((String) (lines.elementAt(li1))).toUpperCase();
      if (!(line.indexOf(os_root.toUpperCase()) >= 0))
        {
          continue;
        }
        if (line.indexOf("[") == 0) {
              break;
        }
        if (line.toUpperCase().indexOf(" " + desc.toUpperCase() + "=") >= 0 &&
            line.toUpperCase().indexOf("[NT=") >= 0 &&
            line.toUpperCase().indexOf("/MAXMEM=") >= 0) {
          if (sz < 0) {
sz = li1;
}
        }

        else if (line.toUpperCase().indexOf("/BASEVIDEO") >= 0 &&
                   line.toUpperCase().indexOf("/SOS") >= 0)
        {
          if (szx < 0) {
szx = li1;
}
        }
        else if (sy < 0) {
sy = li1;
}
    }

    // strip the previous bracketed entry and /MAXMEM= option from our own line
    line = null;
    // Removes the bracketed group containing desc, plus spaces on both sides, and then the
    // /MAXMEM= option. This turns our old entry back into a plain one.
    if (sz >= 0)
    {
      line = (String) (lines.elementAt(sz));
      int ix2 = line.toUpperCase().indexOf(desc.toUpperCase());
      int six2;
      for (six2 = ix2; six2 >= 0 && line.charAt(six2) != '['; six2--) {
      }
      for (; six2 - 1 >= 0 && line.charAt(six2 - 1) == ' '; six2--) {
      }
      int eix2;
      for (eix2 = ix2; eix2 < line.length() && line.charAt(eix2) != ']'; eix2++) {
      }
      for (; eix2 + 1 < line.length() && line.charAt(eix2 + 1) == ' '; eix2++) {
      }

      if (six2 >= 0 && eix2 < line.length())
        line = line.substring(0, six2) +
               line.substring(eix2 + 1, line.length());

      if (line.toUpperCase().indexOf("/MAXMEM=") > 0)
      {
        int smxx = line.toUpperCase().indexOf("/MAXMEM=");
        int emxx;
        for (emxx = smxx; emxx < line.length() && line.charAt(emxx) != ' '; emxx++) {
        }
        for (; smxx - 1 >= 0 && line.charAt(smxx - 1) == ' '; smxx--) {
        }
        line = line.substring(0, smxx) + " " + line.substring(emxx, line.length());

      }

    }
    // With no new line, our entry is dropped if a plain entry also exists. Otherwise it is kept in
    // its stripped form.
    if (oneline == null)
    {
      if (sy >= 0) {
        if (sz >= 0) {
lines.removeElementAt(sz);
        }
      }
        else if (sz >= 0) {
          lines.setElementAt(line, sz);
        }
      }
    else
    {
      // The new entry is based on our own prior entry if there is one. Otherwise it copies the
      // first plain entry, then the /BASEVIDEO /SOS entry. A copied line is inserted at its
      // source's index, ahead of it, so the source entry stays.
      String found = null;
      int f = sz;
      if (sz >= 0) {
        found = line;
      }
      else {
        f = sy;
        if (sy >= 0) {
          found = (String) (lines.elementAt(sy));
        }
        else {
          f = szx;
          if (szx >= 0) {
            found = (String) (lines.elementAt(szx));
          }
        }
      }

      if (found != null)
      {
        found = found + " /MAXMEM=" + Integer.toString(maxmem_mb);
        // The entry must contain a quoted description, otherwise the method throws before writing.
        int d1 = found.indexOf('"');
        if (d1 < 0)
{
          Frase msg = new Frase(StringX.deparse(lines, "\n"));
          ErrLog.postFileStory(0, ctxfws,
                             msg,
                             "c:\\boot.ini");
          throw new ODAException(Frase.format(mesgBadFile, new Frase("c:\\boot.ini")));
}
        int d2 = found.indexOf('"', d1 + 1);
        if (d2 < 0)
{
          Frase msg = new Frase(StringX.deparse(lines, "\n"));
          ErrLog.postFileStory(0, ctxfws,
                             msg,
                             "c:\\boot.ini");
          throw new ODAException(Frase.format(mesgBadFile, new Frase("c:\\boot.ini")));
}
        // The bracketed tag goes inside the closing quote of the description, so it appears in the
        // boot menu text. The /MAXMEM option is appended after the other switches.
        found = found.substring(0, d2) + " " + oneline + found.substring(d2, found.length());
}

if (f == sz) {
lines.setElementAt(found, f);
  }
      else {
lines.insertElementAt(found, f);
  }
    }

    // A copy is saved before the rewrite. Attributes read from c:\boot.bak are applied to the new
    // boot.ini at the end.
    saveSysFile(boot);

    int a = WinPeer.GetFileAttributes("c:\\boot.bak");
    WinPeer.SetFileAttributes("c:\\boot.bak", 0);

    // The renameTo result is not checked. The delete removes boot.ini if it is still present.
    boot.renameTo(new File("c:\\boot.bak"));
    boot.delete();
    FileOutputStream fos = null;
    try
    {
      fos = new FileOutputStream(boot);
      for (int i = 0; i < lines.size(); i++)
      {
        byte[] buf;
        // Uses the platform default charset and writes CRLF line ends.
        buf = ((String) (lines.elementAt(i))).getBytes();
        fos.write(buf, 0, buf.length);
        fos.write("\r\n".getBytes(), 0, 2);
      }
    }

    catch (IOException e) {
      throw (e);
    }   finally {
      if (fos != null) {
        fos.close();
      }
    }

          WinPeer.SetFileAttributes(boot.getAbsolutePath(), a);

  }

	/**
	 * Boot menu text of our entry in a Windows NT/2K/XP boot.ini.
	 * <p>
	 * Our entry is the one in the [operating systems] section that editWinNT2KBootIni tagged, such
	 * as <code>multi(0)...="Windows XP [NT=1024M PIXCI=2048M]" /MAXMEM=1024</code>.
	 * 
	 * @param mec
	 * 		Error context.
	 * @param path
	 * 		Path of boot.ini.
	 * @param desc
	 * 		Name in the entry's tag, as given to editWinNT2KBootIni.
	 * @return
	 * 		The quoted description of our entry, or null if there is none.
	 */
	protected String
	getWinNT2KBootIniText(
		MuiErrorContext		mec,		// Error context.
		String			path,		// Path of boot.ini.
		String			desc)		// Name in the entry's tag.
	{
	    Vector lines;			// lines of boot.ini.
	    boolean inos = false;		// in [operating systems] section.

	    try
	    {
		lines = IOX.readFileToStrings(path);
	    }
	    catch (IOException e)
	    {
		ErrLog.post(mec, e);
		return (null);
	    }
	    for (int i = 0; i < lines.size(); i++)
	    {
		String line = ((String)lines.elementAt(i)).toUpperCase();
		if (line.trim().startsWith("["))
		{
		    inos = line.trim().equals("[OPERATING SYSTEMS]");
		    continue;
		}
		if (inos
		 && line.indexOf(" " + desc.toUpperCase() + "=") >= 0
		 && line.indexOf("[NT=") >= 0
		 && line.indexOf("/MAXMEM=") >= 0)
		{
		    line = (String)lines.elementAt(i);
		    int d1 = line.indexOf('"');
		    int d2 = (d1 >= 0) ? line.indexOf('"', d1 + 1) : -1;
		    if (d2 < 0)
			return (null);
		    return (line.substring(d1 + 1, d2));
		}
	    }
	    return (null);
	}


	/**
	 * Boot loader entries of Windows Vista and later, as listed by
	 * "bcdedit /enum osloader /v".
	 * 
	 * @param mec
	 * 		Error context.
	 * @return
	 * 		One {identifier, description} pair per entry; the description is null if not found.
	 */
	protected Vector<String[]>
	getWinVS7BootEntries(
		MuiErrorContext		mec)		// Error context.
		throws IOException, InterruptedException
	{
	    return (getWinVS7BootEntries(mec, "osloader"));
	}

	/**
	 * Entries listed by "bcdedit /enum type /v". Entries are separated by blank lines; the first
	 * {...} in an entry is its identifier.
	 */
	protected Vector<String[]>
	getWinVS7BootEntries(
		MuiErrorContext		mec,		// Error context.
		String			type)		// Entry type or identifier to list.
		throws IOException, InterruptedException
	{
	    Vector<String[]> entries = new Vector<String[]>();
	    String out = RuntimeX.execRunasStdin(mec,
		new String[] {"bcdedit.exe", "/enum", type, "/v"}, null, null,
		RuntimeX.SYSPREFIX | RuntimeX.LOG_STDERR);
	    String[] lines = (out + "\n").split("\r?\n");
	    String[] entry = null;
	    for (int i = 0; i < lines.length; i++)
	    {
		String line = lines[i].trim();
		if (line.length() == 0)
		{				// end of entry
		    if (entry != null)
			entries.addElement(entry);
		    entry = null;
		}
		else if (entry == null)
		{
		    int b1 = line.indexOf('{');
		    int b2 = line.indexOf('}');
		    if (b1 >= 0 && b2 > b1)
			entry = new String[] {line.substring(b1, b2 + 1), null};
		}
		else if (entry[1] == null && line.toLowerCase().startsWith("description"))
		{
		    entry[1] = line.substring("description".length()).trim();
		}
	    }
	    if (entry != null)
		entries.addElement(entry);
	    return (entries);
	}

	/**
	 * Whether a boot entry's description carries our tag, as written by editWinVS7BootNew.
	 */
	protected boolean
	isWinVS7BootOurs(
		String			text,		// Entry description, may be null.
		String			desc)		// Name in the entry's tag.
	{
	    return (text != null
		 && text.indexOf("[NT=") >= 0
		 && text.toUpperCase().indexOf(" " + desc.toUpperCase() + "=") >= 0);
	}

	/**
	 * A boot entry's description with our tag removed.
	 */
	protected String
	stripWinVS7BootTag(
		String			text)		// Entry description.
	{
	    int t1 = text.indexOf("[NT=");
	    if (t1 < 0)
		return (text);
	    int t2 = text.indexOf(']', t1);
	    return ((text.substring(0, t1) + ((t2 >= 0) ? text.substring(t2 + 1) : "")).trim());
	}

	/**
	 * Boot menu text of our boot entry on Windows Vista and later.
	 * 
	 * @param mec
	 * 		Error context.
	 * @param desc
	 * 		Name in the entry's tag, as given to editWinVS7BootNew.
	 * @param driverbase
	 * 		Driver service name, as given to editWinVS7BootNew.
	 * @return
	 * 		The description of our entry, or null if there is none.
	 */
	protected String
	getWinVS7BootText(
		MuiErrorContext		mec,		// Error context.
		String			desc,		// Name in the entry's tag.
		String			driverbase)	// Driver service name.
	{
	    try
	    {
		Vector<String[]> entries = getWinVS7BootEntries(mec);
		for (int i = 0; i < entries.size(); i++)
		{
		    if (isWinVS7BootOurs(entries.elementAt(i)[1], desc))
			return (entries.elementAt(i)[1]);
		}
	    }
	    catch (IOException e) { ErrLog.post(mec, e); }
	    catch (InterruptedException e) { ErrLog.post(mec, e); }
	    return (null);
	}

	/**
	 * Set or clear our boot entry on Windows Vista and later, as editWinNT2KBootIni does for
	 * boot.ini.
	 * <p>
	 * Setting ('s') makes a copy of the current entry, or reuses our entry, named with the tag
	 * "[NT=<i>osmb</i>M <i>desc</i>=<i>pixcimb</i>M]" and limiting Windows to <i>osmb</i>
	 * Mbyte with truncatememory; the boot menu is given a 30 second timeout if it had none.
	 * Clearing ('c') deletes our entry, or, if it is the only boot loader entry, removes its tag
	 * and limit.
	 * 
	 * @param mec
	 * 		Error context.
	 * @param mode
	 * 		's' to set, 'c' to clear.
	 * @param osmb
	 * 		Mbytes of memory left to Windows.
	 * @param desc
	 * 		Name in the entry's tag.
	 * @param pixcimb
	 * 		Mbytes of memory requested for frame buffers.
	 * @param driverbase
	 * 		Driver service name, which holds the driver's own settings.
	 */
	protected void
	editWinVS7BootNew(
		MuiErrorContext		mec,		// Error context.
		int			mode,		// 's' to set, 'c' to clear.
		int			osmb,		// Mbytes of memory left to Windows.
		String			desc,		// Name in the entry's tag.
		int			pixcimb,	// Mbytes of memory requested for frame buffers.
		String			driverbase)	// Driver service name.
		throws IOException, ODAException, InterruptedException
	{
	    /*
	     * A 32 bit application on 64 bit Windows can't use bcdedit.
	     */
	    if (WinPeer.isWow64())
		throw new ODAException(Frase.format(mesgForceMemWow, new Frase(XXAP.getSoftNT())));
	    /*
	     * Find our entry.
	     */
	    Vector<String[]> entries = getWinVS7BootEntries(mec);
	    String[] ours = null;
	    int others = 0;
	    for (int i = 0; i < entries.size(); i++)
	    {
		if (ours == null && isWinVS7BootOurs(entries.elementAt(i)[1], desc))
		    ours = entries.elementAt(i);
		else
		    others++;
	    }
	    /*
	     * Clear.
	     */
	    if (mode == 'c')
	    {
		if (ours == null)
		    return;
		if (others > 0)
		{
		    bcdedit(mec, new String[] {"bcdedit.exe", "/delete", ours[0]});
		}
		else
		{
		    bcdedit(mec, new String[] {"bcdedit.exe", "/set", ours[0], "description", stripWinVS7BootTag(ours[1])});
		    bcdedit(mec, new String[] {"bcdedit.exe", "/deletevalue", ours[0], "truncatememory"});
		}
		return;
	    }
	    /*
	     * Set: reuse our entry, else copy the current one.
	     */
	    String tag = "[NT=" + Integer.toString(osmb) + "M " + desc + "=" + Integer.toString(pixcimb) + "M]";
	    String id;
	    String text;
	    if (ours != null)
	    {
		id = ours[0];
		text = stripWinVS7BootTag(ours[1]) + " " + tag;
		bcdedit(mec, new String[] {"bcdedit.exe", "/set", id, "description", text});
	    }
	    else
	    {
		Vector<String[]> current = getWinVS7BootEntries(mec, "{current}");
		text = (current.size() > 0 && current.elementAt(0)[1] != null)
		     ? stripWinVS7BootTag(current.elementAt(0)[1]) : "Windows";
		text = text + " " + tag;
		String out = RuntimeX.execRunasStdin(mec,
		    new String[] {"bcdedit.exe", "/copy", "{current}", "/d", text}, null, null,
		    RuntimeX.SYSPREFIX | RuntimeX.LOG_CMND | RuntimeX.LOG_STDERR);
		int b1 = out.indexOf('{');
		int b2 = out.indexOf('}');
		if (b1 < 0 || b2 < b1)
		    throw new IOException("bcdedit: " + out.trim());
		id = out.substring(b1, b2 + 1);
	    }
	    bcdedit(mec, new String[] {"bcdedit.exe", "/set", id, "truncatememory",
		Long.toString(osmb * 1024L * 1024L)});
	    /*
	     * Make sure the boot menu waits, so either entry can be chosen.
	     */
	    String out = RuntimeX.execRunasStdin(mec,
		new String[] {"bcdedit.exe", "/enum", "{bootmgr}"}, null, null,
		RuntimeX.SYSPREFIX | RuntimeX.LOG_STDERR);
	    String[] lines = out.split("\r?\n");
	    for (int i = 0; i < lines.length; i++)
	    {
		String line = lines[i].trim();
		if (line.toLowerCase().startsWith("timeout")
		 && line.substring("timeout".length()).trim().equals("0"))
		    bcdedit(mec, new String[] {"bcdedit.exe", "/timeout", "30"});
	    }
	}

	/**
	 * Run bcdedit, as administrator if needed.
	 * 
	 * @throws IOException
	 * 		if it fails.
	 */
	protected void
	bcdedit(
		MuiErrorContext		mec,		// Error context.
		String[]		cmd)		// bcdedit and its arguments.
		throws IOException, InterruptedException
	{
	    if (RuntimeX.execRunas(mec, cmd, null, RuntimeX.SYSPREFIX | RuntimeX.LOG_ALL)
		!= XXAPDriverServices.ERROR_SUCCESS)
		throw new IOException(cmd[0] + ": Failed");
	}


	/**
	 * Windows 95/98: Display help message on memory allocation.
	 * 
	 * @param parent
	 * 		Parent frame.
	 * @param title
	 * 		Dialog title.
	 * @param link
	 * 		Dialog script title.
	 * @param buffers
	 * 		true if frame buffers can be requested by number.
	 */
	protected void
	memHelpWin95(
		MuiFrame		parent,		// Parent frame.
		Frase			title,		// Dialog title.
		String			link,		// Dialog script title.
		boolean			buffers)	// true if frame buffers can be requested by number.
	{
	    MoiFrases Mf = new MoiFrases(this.getClass());
	    Frase[] use, bfs, wds, cfg;

	    use = Frase.roff(MuiStyle.largeLabelFont(), mesgAreaWidth, Frase.format(Mf.ftext(
		"Frame buffer memory is reserved at startup, by a driver line in CONFIG.SYS.  Either the"
		+ " 'Memory Requested for Frame Buffers' is specified, with the remainder used for Windows,"
		+ " or the 'Memory Reserved for Windows' is specified, with the remainder used as frame buffers.")));
	    bfs = Frase.roff(MuiStyle.largeLabelFont(), mesgAreaWidth, Frase.format(Mf.ftext(
		"Instead of the memory size, the number of 'Frame Buffers Requested within Memory' may"
		+ " be specified.")));
	    wds = Frase.roff(MuiStyle.largeLabelFont(), mesgAreaWidth, Frase.format(Mf.ftext(
		"Be careful - the values entered MUST be valid.  The memory for Windows must provide reasonable"
		+ " space for Windows, and the sum must not be larger than the size of the machine's physically"
		+ " available memory.  The 'Memory Reserved for VGA/NIC' must cover the memory used by the"
		+ " display and network adapters.")));
	    cfg = Frase.roff(MuiStyle.largeLabelFont(), mesgAreaWidth, Frase.format(Mf.ftext(
		"The previous CONFIG.SYS is saved as CONFIG.BAK, and an EMM386.SYS line, if any, is disabled.")));

	    // The paragraph on frame buffer numbers is shown only when they can be requested.
	    Frase[] mesg = Frase.build(wds, 1, cfg);
	    if (buffers)
		mesg = Frase.build(bfs, 1, mesg);
	    mesg = Frase.build(use, 1, mesg);
	    new MuiMesgDialog(parent, true, 196608, title, link, mesg, MuiStyle.largeLabelFont());
	}

 protected void
memHelpWinME(
  MuiFrame parent,
  Frase title,
  String link,
  Kpxlib kpx
 ) {
    MoiFrases Mf = new MoiFrases(this.getClass());

    Frase revinfo;
    revinfo = Frase.format(Mf.ftext(
        "The Forceful Frame Buffer allocation allows using large amounts of the machine's memory for frame buffers."));
    // Each paragraph is wrapped to mesgAreaWidth in the large label font.
    Frase[] ris = Frase.roff(MuiStyle.largeLabelFont(), mesgAreaWidth, revinfo);
    revinfo = Frase.format(Mf.ftext(
        "Be careful - the values entered for 'Memory Remaining for Windows' and the 'Memory Requested for Frame Buffers' MUST be valid.  The former must provide reasonable space for Windows, the sum must not be larger than the size of the machine's physically available memory."));
    Frase[] wds = Frase.roff(MuiStyle.largeLabelFont(), mesgAreaWidth, revinfo);
    revinfo = Frase.format(Mf.ftext(
        "Be careful not to change the 'MaxPhysPage' entry in 'SYSTEM.INI', such as by using the Microsoft msconfig.exe utility.  If the 'MaxPhysPage' entry is changed, don't try opening the {0}, without first using this Driver Assistant to change the allocation."),
                              new Frase(kpx.getBoardNameAndNoun()));
    Frase[] tms = Frase.roff(MuiStyle.largeLabelFont(), mesgAreaWidth, revinfo);

    Frase[] mesg = Frase.build(ris, 1, Frase.build(wds, 1, tms));
    MuiMesgDialog dlg = new MuiMesgDialog(parent,
                                             true , 196608,
                                             title, link,
                                             mesg, MuiStyle.largeLabelFont());
}

        //----------------------------------------------------------------------
// FUNCTION: memHelpWinNT2K
/**
*      Windows: Display help message on memory allocation.
*
*	@param pdlg Parent frame
*       @param title Dialog title
*       @param iconType Dialog icon type
*       @param pxlib Board information
*       @param is_smp Selects the message text on reserved memory
**/
        protected void memHelpWinNT2K(MuiFrame pdlg, Frase title,
            String iconType, Kpxlib pxlib, boolean is_smp)
        {
            MoiFrases r = new MoiFrases(getClass());
            Frase[] f1, f2, f3, f4;
            f1 = Frase.roff(MuiStyle.largeLabelFont(), mesgAreaWidth,
                Frase.format(r.ftext("The Forceful Frame Buffer allocation " +
            "allows using almost all of the machine's memory for frame " +
            "buffers.  However, the video display rate (and image " +
            "processing) may be slower, but the video capture rate (such " +
            "as sequence capture to frame buffers) is NOT adversely " +
            "affected.  For some combinations of camera, {0}, and " +
            "computer, deselecting 'Map Frame Buffer Direct into App', " +
            "under Set {1} Driver Advanced Options, may improve the " +
            "display and processing speed."),
            new Frase(pxlib.getBoardNameAndNoun()),
            new Frase(pxlib.getBoardName())));
            // is_smp selects the text that also explains the 'BIOS Reserved Memory Hole Size'
            // entry.
            if (!is_smp)
            { f2 = Frase.roff(MuiStyle.largeLabelFont(), mesgAreaWidth,
            Frase.format(r.ftext("Be careful - the values entered for " +
            "'Memory Remaining for Windows' and the 'Memory Requested for " +
            "Frame Buffers' MUST be valid.  The former must provide " +
            "reasonable space for Windows, the sum must not be larger than " +
            "the size of the machine's physically available memory.  Note " +
            "than on a PC populated with 4 gigabytes of memory, memory at " +
            "the high end overlaps other hardware resources and is " +
            "unavailable to either the operating system or for use as " +
            "frame buffers.")));
            }
            else f2 = Frase.roff(MuiStyle.largeLabelFont(), mesgAreaWidth,
            Frase.format(r.ftext("Be careful - the values entered for " +
            "'Memory Remaining for Windows' and the 'Memory Requested for " +
            "Frame Buffers' MUST be valid.  The former must provide " +
            "reasonable space for Windows, the sum must not be larger than " +
            "the size of the machine's physically available memory.  Note " +
            "than on a PC populated with 4 or more gigabytes of memory, " +
            "BIOS and other hardware resources overlaps memory immediately " +
            "below the 4 gigabyte address and is unavailable to either the " +
            "operating system or for use as frame buffers. The size of " +
            "this reserved region must be specified as the 'BIOS Reserved " +
            "Memory Hole Size'; and will reduce the size of available " +
            "frame buffer memory.")));
            f3 = Frase.roff(MuiStyle.largeLabelFont(), mesgAreaWidth,
                Frase.format(r.ftext("A Windows boot selection allows " +
            "running Windows with or without the {0} frame buffer allocation." +
            "  In case of trouble, choose the option without frame buffer " +
            "allocation - don't try opening the {1}, but you can use this " +
            "Driver Assistant to change the allocation."),
            new Frase(pxlib.getBoardName()),
            new Frase(pxlib.getBoardNameAndNoun())));
            f4 = Frase.roff(MuiStyle.largeLabelFont(), mesgAreaWidth,
                Frase.format(r.ftext("The Frame Buffer Memory Partition " +
            "Size specifies the size into which frame buffer memory is " +
            "partitioned for the sake of virtual memory management: " +
            "(a) Each frame buffer must be completely contained within a " +
            "partition. (b) A value of 0 specifies that the entire frame " +
            "buffer memory is to be handled as one partition, and (c) The " +
            "maximum number of partitions is 256. For most systems, a " +
            "value of 8192 or 16384 is suggested; though the value need not " +
            "be a power of two. Systems with very high resolution cameras " +
            "using large frame buffers should choose the partition size " +
            "carefully, so as to minimize the unusable memory remaining, " +
            "smaller than a frame buffer, at the end of each partition."),
            new Frase(pxlib.getBoardName()),
            new Frase(pxlib.getBoardNameAndNoun())));
            // The four paragraphs are joined in order f1, f2, f3, f4.
            Frase[] f =
            Frase.build(f1, 1, Frase.build(f2, 1, Frase.build(f3, 1, f4)));
            MuiMesgDialog mesgDialog = new MuiMesgDialog(pdlg, true,
            196608,
            title, iconType, f, MuiStyle.largeLabelFont());
        }
}	// WinMemory

    /**
     * Installs and uninstalls the V4L2 driver on Linux and edits its settings file. The
     * constructor dereferences the outer driver and pxlib, so both must be set before it is built.
     */
    class TTYSerial implements MuiInputee {

        //%%%%%% MUI Widget Declarations
       protected MuiDoxInput   dox_drv3LoadMode;
	// LNX: V4L2 installation method selector
       
        protected MuiLostInput lst_drv3LNXselectObj;
	// LNX: Specific precompiled obj w. vers. suffix
       
        protected MuiLostInput lst_drv3LNXselectSrc;
	// LNX: Binary blob to compile from
       
        protected MuiLostInput lst_drv3LNXbuiltSrc;
	// LNX: Built date of each binary blob

        protected MuiTextInput  txt_drv3LNXkernel;
	// LNX: Current Kernel name

        protected MuiGOnInput          gon_v4l2StreamMode;
	// Streaming mode & alt

        protected MuiOnInput           on_v4l2FieldStamp;
	// Insert Field Number into data

        protected MuiOnInput           on_v4l2InitUtility;
	// Install Initialization utility

        protected MuiOnInput           on_v4l2RawData;
	// Treat data as B&W

        protected MuiDoxInput          dox_v4l2ReadMode;
	// Read mode

        protected MuiNumInput          ni_v4l2StreamBuffers;

        protected MuiBoxN              box_loaddriver3;

        protected MuiBoxN              box_unloaddriver3;

        //-------------------------------------------------------------------
// FUNCTION: Constructor
        public TTYSerial(MuiWindow owner)
        {

            MoiFrases r = new MoiFrases(getClass());

        //----Read  Initialization data

   PropertiesBash pxlibQueryProp = new PropertiesBash(new MoiFile(driver.pathPixciV4LIniLinux));
   // A missing or unreadable file is ignored, so the inputs fall back to the defaults given to
   // getPropertyIntValue: STREAM_MODE 0, DATA_MODE 0, READ_MODE 1, STREAM_BUFFERS 5.
   try { pxlibQueryProp.load(); }
   catch (IOException exceptionObj) { }

	//........Kernel Version

	txt_drv3LNXkernel = new MuiTextInput( this, r
            , "Current Kernel Version"
            , "Linux: Current Kernel Version"
            , new RefStringVar(driver.sysprop_osversion)
            , MuiStyle.strWidth/2, false, 11 );

	//........Installation Method

		lst_drv3LNXselectObj = new MuiLostInput( this
            , new RefObjVar(null), r
            , "Select Precompiled V4L2 Driver for Kernel"
            , "Linux: Select Precompiled V4L2 Driver for Kernel"
            , MuiStyle.strWidth/2, true, 48  );
            
        build_drvLNXSelectObj( r, lst_drv3LNXselectObj, null
            , 256 );

        lst_drv3LNXselectSrc = new MuiLostInput( this
            , new RefObjVar(null), r
            , "Compile w. V4L2 Binary Blob from Kernel"
            , "Linux: Compile w. V4L2 Binary Blob from Kernel"
            , MuiStyle.strWidth/2, true, 48  );
        // The source list gets the 'v4lsrc_' prefix plus the kernel version and target
        // architecture from the driver services.
        lst_drv3LNXbuiltSrc = new MuiLostInput( this
            , new RefObjVar(null), r
            , "V4L2 Binary Blob Built Date"
            , "Linux: V4L2 Binary Blob Built Date"
            , MuiStyle.strWidth/2, true, -2147450832 );
        build_drvLNXSelectSrc( r, lst_drv3LNXselectSrc, lst_drv3LNXbuiltSrc, "v4lsrc_"
                , driver.linux_mejversion
                , 0
                , driver.linux_targetarch, "pixciv4l.c" );

	// The initial value 99 matches neither entry code (111, 115); setMuiDisableApplyBtn() and
	// run() compare against these codes, so all three places must stay in sync.
	dox_drv3LoadMode = new MuiDoxInput( this
            , new RefIntVar(99), -1, true
            , 0 );
	dox_drv3LoadMode.add(r, "Install Precompiled V4L2 Driver",
			     "Linux: Install Precompiled V4L2 Driver", 111, true);
	dox_drv3LoadMode.add(r, "Compile & Install V4L2 Driver",
			     "Linux: Compile & Install V4L2 Driver", 115, true);

	//........ Streaming Mode

        gon_v4l2StreamMode = new MuiGOnInput (this
              , new RefIntVar( pxlibQueryProp.getPropertyIntValue("STREAM_MODE", 0) )
              , true, 48 );
	// Item values 1, 2 and 0 are the STREAM_MODE numbers saved by run(); the UserPtr item is added
	// disabled.
	gon_v4l2StreamMode.addItem(r, "Streaming MemMap",
				   "Linux: Streaming MemMap Mode",
				   1, 1, true);
	gon_v4l2StreamMode.addItem(r, "Streaming UserPtr",
				   "Linux: Streaming UserPtr Mode",
				   2, 2, false);
	gon_v4l2StreamMode.addItem(r, "Non-Streaming Read",
				   "Linux: Non-Stream Read Mode",
				   0, 3, true);

	//........ Data Mode

        on_v4l2FieldStamp = new MuiOnInput (this, new RefIntVar( pxlibQueryProp.getPropertyIntValue( "DATA_MODE", 0 ) & 1 ), -1
                 , 1, r, "Image Data includes Field Counter"
                 , "Linux V4L2: Image Data includes Field Counter"
                 , true, true, 48 );

        // This input holds 0 or 2, not 0 or 1, and the field-counter input holds 0 or 1, so ORing
        // them in run() rebuilds DATA_MODE; for example, both checked gives 1 | 2 = 3.
        on_v4l2RawData = new MuiOnInput (this, new RefIntVar( pxlibQueryProp.getPropertyIntValue( "DATA_MODE", 0) & 2 ), -1
                 , 2, r, "Image Data labeled as 8 Bit Grey"
                 , "Linux V4L2: Image Data labeled as 8 Bit Grey"
                 , true, true, 48 );

        //........ Etc

        on_v4l2InitUtility = new MuiOnInput (this, new RefIntVar(0), -1
                 , 1, r, "Install 'pixcinit' Utility"
                 , "Linux V4L2: Install 'pixcinit' Utility"
                 , true, true, 48 );

	//........ Read Mode

        dox_v4l2ReadMode = new MuiDoxInput (this, new RefIntVar( pxlibQueryProp.getPropertyIntValue("READ_MODE", 1) )
            , -1, true, 0 );
            
	// Read mode values 1 to 3 are saved as READ_MODE.
	dox_v4l2ReadMode.add(r, "Read Snap Mode",
			     "Linux V4L2: Read Snap Mode", 1, true);
	dox_v4l2ReadMode.add(r, "Read Live Newest Mode",
			     "Linux V4L2: Read Live Newest Mode", 2, true);
	dox_v4l2ReadMode.add(r, "Read Live Oldest Mode",
			     "Linux V4L2: Read Live Oldest Mode", 3, true);

	//........ Streaming Buffers

        ni_v4l2StreamBuffers = new MuiNumInput( this, r
             , "Streaming Buffers", "Linux V4L2: Streaming Buffers"
             , new RefIntVar( pxlibQueryProp.getPropertyIntValue("STREAM_BUFFERS", 5) )
             , new MoiConstraintLong(2L, 999L), new MoiStrLong(10)
             , new MoiIncDecLong(1L), MuiStyle.intWidth, 1078001696 );

        // This must run after every input exists, so the stored STREAM_MODE decides from the start
        // which of buffers or read mode is active.
        setMuiDisable();

        //----Install box

    box_loaddriver3 = new MuiBoxN(r,
				  "Install " + pxlib.getBoardName()
				  + " V4L2 Driver", new GridBagLayout());
    // Only Linux fills the install box; on other systems it stays empty.
    if (driver.isLinux)
    {

      Frase f1 = mesgFormat0123(mesgLinuxSUNote);
      Frase f2 = r.fxyz("Use the 'Compile & Install ...' if none of " +
			"the precompiled V4L2 drivers match the current " +
			"system, selecting a V4L2 binary blob from a similar " +
			"system.  The 'Compile ...' feature expects Linux' " +
			"compilation tools and kernel build files to have " +
			"been installed from the Linux distribution.");

      Frase f3 = r.fxyz("The " + pxlib.getBoardName() +
			" V4L2 driver is NOT needed for use of the video " +
			"capture, display, save or similar features in " +
			XXAP.getSoftN() + ".");
      Frase vgSummary = f1.cat(Frase.ss(), f2).cat(f3);
      add(box_loaddriver3, vgSummary);

      MuiBoxN bx;

      bx = new MuiBoxN(r, "Driver", new GridBagLayout());
      AwtX.gridBagAdd(bx, 0, GridBagConstraints.RELATIVE, 1, 1
              , GridBagConstraints.EAST, dox_drv3LoadMode
                 , MuiStyle.getScaledVerticalInsets(100));
      AwtX.gridBagAdd(bx, 0, GridBagConstraints.RELATIVE, 1, 1
              , GridBagConstraints.EAST, lst_drv3LNXselectObj
                 , MuiStyle.getScaledVerticalInsets(100) );
      AwtX.gridBagAdd(bx, 0, GridBagConstraints.RELATIVE, 1, 1
                 , GridBagConstraints.EAST, lst_drv3LNXselectSrc );
      AwtX.gridBagAdd(bx, 0, GridBagConstraints.RELATIVE, 1, 1
                 , GridBagConstraints.EAST, txt_drv3LNXkernel );

        //........ V4L2 Presentation

        MuiBoxN bw = new MuiBoxN(r, "Parameters", new GridBagLayout());

	AwtX.gridBagAdd(bw, 0, GridBagConstraints.RELATIVE, 1, 1
		   , GridBagConstraints.EAST, gon_v4l2StreamMode);
	// The empty label fills column 1, so read mode and the data checkboxes line up in column 2.
	AwtX.gridBagAdd(bw, 1, GridBagConstraints.RELATIVE, 1, 1
		   , GridBagConstraints.EAST, new Label(""));
	AwtX.gridBagAdd(bw, 2, GridBagConstraints.RELATIVE, 1, 1
		   , GridBagConstraints.EAST, dox_v4l2ReadMode);
	AwtX.gridBagAdd(bw, 0, GridBagConstraints.RELATIVE, 1, 2
		   , GridBagConstraints.EAST, ni_v4l2StreamBuffers);
	AwtX.gridBagAdd(bw, 2, GridBagConstraints.RELATIVE, 1, 1
		   , GridBagConstraints.EAST, on_v4l2FieldStamp);
	AwtX.gridBagAdd(bw, 2, GridBagConstraints.RELATIVE, 1, 1
		   , GridBagConstraints.EAST, on_v4l2RawData);

        //........ Etc

        MuiBoxN bq = new MuiBoxN(r, "Etc", new GridBagLayout());

	AwtX.gridBagAdd(bq, 2, GridBagConstraints.RELATIVE, 1, 1
		   , GridBagConstraints.EAST, on_v4l2InitUtility);

	//........ Presentation

	MuiPanel jp = new MuiPanel(new GridBagLayout());
	AwtX.gridBagAdd( jp, 0, GridBagConstraints.RELATIVE, 1, 1
		   , GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, bx);
	AwtX.gridBagAdd( jp, 0, GridBagConstraints.RELATIVE, 1, 1
		   , GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, bw);
	AwtX.gridBagAdd( jp, 0, GridBagConstraints.RELATIVE, 1, 1
		   , GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, bq);

	// The whole parameter panel is placed in a scroll panel inside the install box.
	AwtX.gridBagAdd( box_loaddriver3, 0, GridBagConstraints.RELATIVE, 1, 1
		   , GridBagConstraints.EAST, GridBagConstraints.BOTH
		   , new MuiScrollPanel( jp, 0
				       , 0 ) );
        }

        //----Uninstall box

	box_unloaddriver3 = new MuiBoxN(r, "Uninstall " + pxlib.getBoardName()
				      + " V4L2 Driver", new GridBagLayout());
	if (driver.isLinux) {
	  Frase vgSummary = mesgFormat0123(mesgLinuxSUNote);
	  if (oldPixciGui) {
	    vgSummary = vgSummary.cat(Frase.ss(),
                      r.fxyz("Note: This option unloads the V4L2 driver, " +
			     "if loaded, but does not configure Linux to " +
			     "cease automatic loading of the driver upon " +
			     "boot."));
	  }
	  add( box_unloaddriver3, vgSummary
	      );
	}


        } // TTYSerial.Constructor


// Services

        //---------------------------------------------------------------------
// FUNCTION: setMuiDisable
    protected void setMuiDisable()
    {
      // Streaming modes (1, 2) use the buffer count and the non-streaming read mode (0) uses the
      // read mode, so exactly one of the two inputs is active.
      if (driver.isLinux) {
        if (ni_v4l2StreamBuffers != null)
        { ni_v4l2StreamBuffers.setActive(
            gon_v4l2StreamMode.getTheVar().get() != 0, 0 );
	}

        if (dox_v4l2ReadMode != null)
        { dox_v4l2ReadMode.setActive(
            gon_v4l2StreamMode.getTheVar().get() == 0, 0 );
        }
      }
    }


    //---------------------------------------------------------------------
// FUNCTION: setMuiDisableApplyBtn
/**
    Set enablement of Apply Button

* @param REALLYDRIVERLOAD If != 307, return true
*					without doing anything.
**/
    protected boolean setMuiDisableApplyBtn(int REALLYDRIVERLOAD)
    {
      boolean enable= true;
      // For any code other than 307, or on a non-Linux system, the Apply button stays enabled.
      if (REALLYDRIVERLOAD == 307)
      if (driver.isLinux) {
	boolean linuxOk = true, kernelOk = true;
	if (lst_drv3LNXselectObj != null)
	if ( (String)lst_drv3LNXselectObj.getTheVar().get() == null)
	  linuxOk = false;

	if (lst_drv3LNXselectSrc != null)
	if ( (String)lst_drv3LNXselectSrc.getTheVar().get() == null)
	  kernelOk = false;

	// Apply is allowed if either method has a selection; for example, no precompiled match but a
	// source selected gives linuxOk false, kernelOk true, enable true, and entry 111 disabled.
	enable = linuxOk || kernelOk;
	dox_drv3LoadMode.setActive1(linuxOk, 111);
	dox_drv3LoadMode.setActive1(kernelOk, 115);
	// fixVar() is called only when at least one of the two entries is active.
	if (linuxOk || kernelOk)
	  dox_drv3LoadMode.fixVar();

	// Only the list matching the chosen load mode, 111 or 115, can be edited.
	lst_drv3LNXselectObj.setActive(
          dox_drv3LoadMode.getTheVar().get() == 111, 0);
	lst_drv3LNXselectSrc.setActive(
          dox_drv3LoadMode.getTheVar().get() == 115, 0);
      }

      return enable;
    }


  //--------------------------------------------------------------------------
  private void getMuiInput()
  {
  }


    //%%%%% User-Initiated Action Methods

    //---------------------------------------------------------------------
// FUNCTION: muiAction
    @Override
    public void muiAction (Object src, Object info, Object extra)
    {
      // Only input widgets trigger a refresh of enablement; other sources are ignored.
      if (src instanceof MuiInput)
      {
        getMuiInput();
        setMuiDisable();
      }
    }


    //----------------------------------------------------------------------
// FUNCTION: run
/**
*	Provide feature services
*	<p>
*    307: save the V4L2 parameters, then install the precompiled driver,
*    or compile and install the driver; optionally install 'pixcinit'.
*    563: uninstall the driver.
*
*  @param driverOp 307 or 563
**/
    public void run(int driverOp, MuiErrorContext status, Component dlg, 
            XCLIBOpenDriverServices driver)
    {

        // Inside run() the parameter named driver hides the outer driver field, while pxlib still
        // comes from the enclosing dialog.
        if (driverOp == 307 && driver.isLinux)
        {
        MuiWaitCursor hourglass;
        hourglass = null;
        try
        {
          // Save V4L2 parameters into the installed and the distributed settings files
	  for (int linear = 0; linear < 2; ++linear)
	  {
	    // Pass 0 writes the installed settings file and pass 1 writes the distributed pixciv4l.df,
	    // so both hold the same values.
	    String querhpath = driver.pathPixciV4LIniLinux;
	    if (linear == 1)
	      querhpath = XXAP.getHomePath("../drivers") + "/pixciv4l.df";
	    // A missing file is skipped, not created.
	    if (!new MoiFile(querhpath).exists())
	      continue;
	    PropertiesBash pxlibQueryProp = new PropertiesBash(querhpath);
	    // An IOException from loading or storing either settings file jumps to the catch below,
	    // which skips the remaining file, the kernel module step and the 'pixcinit' install.
	    pxlibQueryProp.load();

	    pxlibQueryProp.setProperty("STREAM_MODE", Integer.toString(gon_v4l2StreamMode.getTheVar().get()));
	    pxlibQueryProp.setProperty("READ_MODE", Integer.toString(dox_v4l2ReadMode.getTheVar().get()));
	    // Bit 1 is the field counter and bit 2 is 8-bit grey labelling; this only works while the
	    // two inputs keep the on-values 1 and 2 they were built with.
	    pxlibQueryProp.setProperty("DATA_MODE",
		      Integer.toString(on_v4l2FieldStamp.getTheVar().get()
				       | on_v4l2RawData.getTheVar().get()));
	    pxlibQueryProp.setProperty("STREAM_BUFFERS",
		      Integer.toString( ((RefInt)ni_v4l2StreamBuffers.getTheVar()).get() ));

	    pxlibQueryProp.store();
          }

          // Kernel module Loading actions:
	  if (dox_drv3LoadMode.getTheVar().get() == 111)
	  {
	    driver.installDriver3Linux3(
        status, true,
	      (String) lst_drv3LNXselectObj.getTheVar().get() );
          } else
          {
            // When compiling is not possible, only an error is posted; neither the compile nor the
            // install is attempted.
            if (!driver.canCompileDriversLinux())
            {
              ErrLog.postErrorECS(0, status, Frase.format(mesgLnxCantCompile,
			    new Frase(pxlib.getBoardName())));
            }
            else
            {
	      driver.compileDriver3Linux(
	        status, true,
	        (String) lst_drv3LNXselectSrc.getTheVar().get() );

          // The precompiled list is rebuilt after compiling, before the install; in this class
          // that call does nothing.
          build_drv3LNXSelectObj(new MoiFrases(getClass()),
          lst_drv3LNXselectObj, null, 307);

              driver.installDriver3Linux2(status, true);
            }
          }

	// ********* ADDON STEPS ************************************
          if (on_v4l2InitUtility.getTheVar().get() != 0)
          {

        // Copies the architecture-specific 'pixcinit' into /usr/local/bin with mode 755, owned by
        // root:root.
        RuntimeX.exec(
          status, new String[] { "install", "-c", "-m", "755",
	      "-g", "root", "-o", "root"
	      , XXAP.getHomePath("../drivers")
		  + "/" + driver.linux_targetarch + "/etc/pixcinit"
	      , "/usr/local/bin/pixcinit"
	    }, true);
        } // if (init)

          }
      catch (NumberFormatException exceptionObj)
      {
        ErrLog.post(status, exceptionObj);
      }
      catch (IOException exceptionObj)
      {
        ErrLog.post(status, exceptionObj);
      }
      catch (InterruptedException exceptionObj)
      {
        ErrLog.post(status, exceptionObj);
      }
     finally
      {
        if (hourglass != null) hourglass.dispose();
      }

	}


      // Uninstall is checked separately, so driverOp 307 never uninstalls and any code other than
      // 307 or 563 does nothing.
      if (driverOp == 563 && driver.isLinux)
      {
        MuiWaitCursor hourglass;
        hourglass = null;

	try
	{
	  // oldPixciGui is a final false, so the uninstall call is always made here.
	  if (!oldPixciGui)
	    driver.uninstallDriver3Linux2(status, true);
	}
	catch (IOException exceptionObj)
	{
          ErrLog.post(status, exceptionObj);
	}
	catch (InterruptedException exceptionObj)
	{
          ErrLog.post(status, exceptionObj);
	}
	finally
	{
	  if (hourglass != null) hourglass.dispose();
	}

        } // if UNLOAD

    } // run()


    /**
     * Does nothing in this class, so the rebuild in run() has no effect here.
     */
    protected void build_drv3LNXSelectObj(
        MoiFrases r,
        MuiLostInput w,
        String LNXpxlibNameCP,
        int REALLYDRIVERLOAD )
    //-------------------------------------------------------------------------
/*
  Does nothing in this class.
*/
    { }

    }	// TTYSerial

    /**
     * Holds the Linux memory-size inputs; the constructor only passes win and diag to Memory and
     * creates none of them.
     */
    class LnxMemory extends Memory implements MuiInputee {
        protected MuiNumInput ni_memLNXpixci;
        protected MuiNumInput ni_memLNXhole;
        protected MuiNumInput ni_memLNXseg;
        protected MuiNumInput ni_memLNXos;
        protected MuiNumInput ni_memLNXsys;
        protected MuiNumInput ni_memLNXbuffers;
        protected MuiDoxInput dox_memLNXmode;
        protected MuiOnInput on_memLNXseg;
        protected MuiFlip flp_memLNXsysos;
        protected MuiBoxN box_memorysize;
        protected XXLIBOpenDriverAssistDialog s;
	// =================
	public LnxMemory(MuiWindow w, XXLIBOpenDriverAssistDialog test)
	{
	    super(w, test);
	    s = test;
	    MoiFrases f = new MoiFrases(this.getClass());
	    ni_memLNXpixci = new MuiNumInput(this,
		f, 
		"Memory Requested for Frame Buffers",
		"Linux: Memory Requested for Frame Buffers",
	        new RefLongVar(0),
		new MoiConstraintLong(0, 
		    Jpximage.pixelptrsize() == 4 ? 4*1024*1024L : 0x7FFFFFFFL),
		new MoiStrLongBytes(2, 990, 4, 2),
		new MoiIncDecLong(1),
		MuiStyle.intWidth,
		1078001664);
	    ni_memLNXhole = new MuiNumInput(this,
		f, 
		"BIOS Reserved Memory Hole Size",
		"Linux: BIOS Reserved Memory Hole Size",
	        new RefLongVar(0),
		new MoiConstraintLong(0, 1536*1024L),
		new MoiStrLongBytes(2, 990, 4, 2),
		new MoiIncDecLong(1),
		MuiStyle.intWidth,
		1078001664);
	    ni_memLNXbuffers = new MuiNumInput(this,
		f,
		"Frame Buffers Requested within Memory",
		"Linux: Frame Buffers Requested within Memory",
	        new RefLongVar(0),
		new MoiConstraintLong(1L, 0x7FFFFFFFL),
		new MoiStrLong(10),
		new MoiIncDecLong(1),
		MuiStyle.intWidth,
		1078001664);
	    ni_memLNXbuffers.setUnits(f, "buffers");
	    ni_memLNXseg = new MuiNumInput(this,
		f, 
		"Frame Buffer Memory Partition Size",
		"Linux: Frame Buffer Memory Partition Size",
	        new RefLongVar(0),
		new MoiConstraintLong(0, 
		    Jpximage.pixelptrsize() == 4 ? 4*1024*1024L : 0x7FFFFFFFL),
		new MoiStrLongBytes(2, 990, 4, 2),
		new MoiIncDecLong(1),
		MuiStyle.intWidth,
		1078001664);
	    ni_memLNXos = new MuiNumInput(this,
		f, 
		"Memory Remaining for Linux",
		"Linux: Memory Remaining for Linux",
	        new RefLongVar(0),
		new MoiConstraintLong(driver.lnxMinMemoryOS, 0x7FFFFFFFL),
		new MoiStrLongBytes(2, 990, 4, 2),
		new MoiIncDecLong(1),
		MuiStyle.intWidth,
		1078001664);
	    ni_memLNXsys = new MuiNumInput(this,
		f, 
		"Total Computer System Memory",
		"Linux: Total System Memory",
	        new RefLongVar(0),
		new MoiConstraintLong(0L, 0x7FFFFFFFL),
		new MoiStrLongBytes(2, 990, 4, 2),
		new MoiIncDecLong(1),
		MuiStyle.intWidth,
		1078001664);
	    dox_memLNXmode = new MuiDoxInput(
		this,
		new RefIntVar(109),
		-1,
		true,
		0);
	    dox_memLNXmode.addItem(
		f, 
		"Request Normal Frame Buffer Allocation",
		"Linux: Request Normal Frame Buffer Allocation",
		109, true);
	    dox_memLNXmode.addItem(
		f, 
		"Request Forceful Frame Buffer Allocation",
		"Linux: Request Forceful Frame Buffer Allocation",
		108, true);
	    if (    driver.linux_targetarch.equals("aarch64") 
		 || driver.linux_targetarch.equals("armv7l")) {
		// Forceful allocation is unavailable on ARM targets, matching forceMemoryLinux, which
		// never forces there.
		dox_memLNXmode.setActive1(false, 108);
	    }
	    on_memLNXseg = new MuiOnInput(this,
		new RefIntVar(1),
		-1, 
		1,
		f, 
		"Use Default",
		"Linux: Use Default Frame Buffer Memory Partition Size",
		true,
		true,
		48);
	    // Runs before the flip is created, which is why setMuiDisable checks it for null.
	    setMuiDisable();

				// Configuration box:
	    box_memorysize = new MuiBoxN(
		f, 
		"Set " + pxlib.getBoardName() + " Frame Buffer Memory Size", 
		new GridBagLayout());
	    // A nonzero memBufferSize also adds the buffer-count input, which changes the help text
	    // and row spacing.
	    Frase frs = (memBufferSize == 0) 
		? f.fxyz("Use this option to specify the requested size of memory for use as frame buffers.  Read 'Help' before using the 'Forceful' mode!")
		: f.fxyz("Use this option to specify the requested number of frame buffers or size of frame buffer memory.  Read 'Help' before using the 'Forceful' mode!");
	    frs = frs.cat(Frase.ss(), 
		mesgFormat0123(mesgLinuxSUNote));
	    int y = addText(box_memorysize, frs);
	    AwtX.gridBagAdd(box_memorysize, 
		0,  y++,
		3, 1,    GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
		new MuiBox1(
		    f, 
		    pxlib.getBoardName() + " Configuration", 
		    0,
		    1.0));
	    AwtX.gridBagAdd(box_memorysize, 0, y++, 
		2, 2,    GridBagConstraints.CENTER,
		dox_memLNXmode);
	    y++;
	    if (memBufferSize != 0) {
		AwtX.gridBagAdd(box_memorysize, 0, y++, 
		    1, 1,    GridBagConstraints.EAST,
		    ni_memLNXbuffers,
		    MuiStyle.getScaledVerticalInsets());
	    }
	    AwtX.gridBagAdd(box_memorysize, 0, y++, 
		1, 1,    GridBagConstraints.EAST,
		ni_memLNXpixci,
		(memBufferSize == 0) 
			? MuiStyle.getScaledVerticalInsets()
			: new Insets(0,0,0,0));
	    AwtX.gridBagAdd(box_memorysize, 1, y, 
		1, 1,    GridBagConstraints.WEST,
		on_memLNXseg);
	    AwtX.gridBagAdd(box_memorysize, 0, y++, 
		1, 1,    GridBagConstraints.EAST,
		ni_memLNXseg);

				// Computer box:
	    AwtX.gridBagAdd(box_memorysize, 
		0,  y++,
		3, 1,    GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
		new MuiBox1(
		    f, 
		    "Computer Configuration", 
		    0,
		    1.0));
	    AwtX.gridBagAdd(box_memorysize, 0, y++, 
		1, 1,    GridBagConstraints.EAST,
		ni_memLNXsys);
	    MuiPanel pan = new MuiPanel(new GridBagLayout());
	    AwtX.gridBagAdd(pan,  0, GridBagConstraints.RELATIVE,    1,1,    1.0,0.0,    GridBagConstraints.EAST,   ni_memLNXhole);
	    AwtX.gridBagAdd(pan,  0, GridBagConstraints.RELATIVE,    1,1,    1.0,0.0,    GridBagConstraints.EAST,   ni_memLNXos);
	    flp_memLNXsysos = new MuiFlip(); 
	    flp_memLNXsysos.addFlip(false, new MuiPanel());
	    flp_memLNXsysos.addFlip(true, pan);
	    AwtX.gridBagAdd(box_memorysize, 0, y++, 
		1,2,          1.0,0.0,  GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL,   flp_memLNXsysos);
	}
	@Override
	public void addTo(MoiFrases f, MuiDoxInput d, MuiFlip fl, boolean first)
	{
  	    // 8193 ties this feature's selector item, flip page, install run and help together, so all
  	    // four must match.
  	    d.addItem(
		f,
		"Set " + pxlib.getBoardName() + " Frame Buffer Memory Size",
		DOMEMORYSIZE,
		true);
	    fl.addFlip(DOMEMORYSIZE, box_memorysize);
	    if (first)
		d.updateVar(DOMEMORYSIZE);
	}
	protected void setMuiDisable()
	{
	    // Until the inputs exist there is nothing to enable.
	    if (ni_memLNXpixci != null) {
		ni_memLNXsys.setActive(
		    this.dox_memLNXmode.getTheVar().get() == 108, 
		    4);
		ni_memLNXos.setActive(
		    this.dox_memLNXmode.getTheVar().get() == 108, 
		    0);
		ni_memLNXhole.setActive(
		    this.dox_memLNXmode.getTheVar().get() == 108, 
		    0);
		ni_memLNXseg.setActive(
		    this.on_memLNXseg.getTheVar().get() != 1, 
		    4);
		if ( this.flp_memLNXsysos != null)
		    this.flp_memLNXsysos.setFlip(
			this.dox_memLNXmode.getTheVar().get() == 108
			);
	    }
	}
	protected boolean init = false;
	/**
	 * Reads stored parameters and kernel memory only once, on the first btnsEnabled call.
	 */
	protected void initWhenSelected() {
	    if (init)
		return;
	    init = true;
	    getMemoryLinux(new XCLIBOpenDriverParms(true), true);
	    setFrameBuffersFromFrameMemory();
	}
	@Override
	public int btnsEnabled(int oper)
	{
	    initWhenSelected();
	    return btnsVisible(oper);
	}
	@Override
	public int btnsVisible(int oper)
	{
	     return btnsVisible();
	}
	@Override
	public int btnsVisible() {
	     int options = 9;
	    // ARM targets clear the 8 bit, leaving 1.
	    if (	   driver.linux_targetarch.equals("aarch64") 
	    	|| driver.linux_targetarch.equals("armv7l")) {
		options &= ~8;
	    }
	    return options;
	}
	@Override
	public int statsVisible(int oper)
	{
	    return STAT_NEEDROOT;
	}

	private void getMuiInput() {}
	
	@Override
	public void muiAction(
	    Object from,
	    Object reason,
	    Object data)
	{
	    if (from instanceof MuiInput) {
		getMuiInput();
		setMuiDisable();
	    }
	    if (from.equals(ni_memLNXpixci) || from.equals(dox_memLNXmode)) {
		// A nonzero limit from editing frame memory switches to forceful mode and re-applies the
		// enables so the system, OS and hole fields become editable. The advisory shows the limit
		// divided by 1024.
		long xmb = forceMemoryLinux(from);
		if (xmb != 0) {
		    if (from.equals(ni_memLNXpixci)) {
			dox_memLNXmode.setVar(new RefIntVar(108));
			setMuiDisable();
		    }
		    ErrLog.postAdvise(s, Frase.format(mesgForceMem, new Frase(Long.toString(xmb/1024))));
		}
		adjustMemoryLinux(from);
	    }
	    if (from.equals(ni_memLNXpixci)
		|| from.equals(ni_memLNXhole)
		|| from.equals(ni_memLNXsys)
		|| from.equals(ni_memLNXos)
		|| from.equals(on_memLNXseg)) 
	    {
		adjustMemoryLinux(from);
	    }
	    // Frame buffer count and frame memory are derived from each other. Editing memory
	    // recomputes the count, and editing the count recomputes memory, then rebalances as though
	    // memory had been edited.
	    if (	from.equals(ni_memLNXpixci)
		 || from.equals(ni_memLNXsys)
		 || from.equals(ni_memLNXos)
		 || from.equals(ni_memLNXhole)
		 || from.equals(ni_memLNXseg)
		 || from.equals(on_memLNXseg)) 
	    {
		    setFrameBuffersFromFrameMemory();
	    } else if (from.equals(ni_memLNXbuffers)) {
		setFrameMemoryFromFrameBuffers();
		if (driver.isLinux)
		    adjustMemoryLinux(ni_memLNXpixci);
	    }
	}
	@Override
	protected void muiActionHelpBtn(int oper, Object from)
	{
	    if (from.equals(btn_help)) {
		if (oper == DOMEMORYSIZE) {
		    if (driver.isLinux)
			memHelpLinux(getFrame(), getFraseTitle(), getScriptTitle(), pxlib);
		}
		return;
	    }
	}
	
	protected void runInstall(
	    int btn, 
	    MuiErrorContext ec,
	    Component pi,
	    XCLIBOpenDriverServices s)
	{
	    boolean ok = false;
	    long xmbReq = 0;
	    if (s.isLinux) {
		MuiWaitCursor wc = null;
		try {
		    if (!MuiSystem.currentThreadIsScript())
			wc = new MuiWaitCursor(this.s, 100);
		    // After writing, settings are read back with first false so the dialog shows what was
		    // stored while keeping the system and hole sizes already on screen.
		    ok = setMemoryLinux(ec, new XCLIBOpenDriverParms(true), 0);
		    getMemoryLinux(new XCLIBOpenDriverParms(true), false);
		    setFrameBuffersFromFrameMemory();
		} finally {
		    if (wc != null)
			wc.dispose();
		}
		if (ok)  
		{
		    // Forceful mode shows the boot-menu advisory only when boot text is found. Normal mode
		    // always shows the generic reboot advisory.
		    if (dox_memLNXmode.getTheVar().get() == 108) {
			String linuxBootMenu = getLinuxBootText(ec, "PIXCI");
			if (linuxBootMenu != null) {
			    final Frase[] rof = Frase.roff(
				MuiStyle.largeLabelFont(),
				mesgAreaWidth, 
				Frase.format(mesgOsMemRebootMenu, 
				    new Frase(linuxBootMenu),
				    mesgOsName)
				);
			    new MuiMesgDialog(
				    getFrame(),
				    getFraseTitle(),
				    getScriptTitle(),
				    rof, 
				    MuiStyle.largeLabelFont());
			}
		    } else {
			// Advise user requires Linux reboot.
			final Frase[] rof = Frase.roff(
			    MuiStyle.largeLabelFont(),
			    mesgAreaWidth, 
			    mesgFormat0123(mesgOsMemReboot));
			new MuiMesgDialog(
				getFrame(),
				getFraseTitle(),
				getScriptTitle(),
				rof, 
				MuiStyle.largeLabelFont());
		    }
		}
		xmbReq = ((RefLong)ni_memLNXpixci.getTheVar()).get();
	    }
	    // Nothing is written unless the target is Linux, so the size checks below are skipped.
	    if (! ok)
		return;

	    // User may have requested too much frame buffer memory:
	    if (XXAP.isLiteVersion()
		 && PXLIBImageObj.maxLiteMbytes() != 0
		 && xmbReq > PXLIBImageObj.maxLiteMbytes()*1024
		) 
	    {
		final Frase[] rof = Frase.roff(
		    MuiStyle.largeLabelFont(),
		    mesgAreaWidth, 
		    Frase.format(
			mesgLiteMem,
			new Frase(XXAP.getSoftNT()),
			new Frase(Integer.toString(PXLIBImageObj.maxLiteMbytes())),
			new Frase(pxlib.getBoardNameAndNoun()),
			new Frase(pxlib.getBoardNameAndNoun())
			));
		new MuiMesgDialog(
			getFrame(),
			getFraseTitle(),
			getScriptTitle(),
			rof, 
			MuiStyle.largeLabelFont());
	    }
	    if (XXAP.isLtdVersion()
		 && PXLIBImageObj.maxLtdMbytes() != 0
		 && xmbReq > PXLIBImageObj.maxLtdMbytes()*1024
		) 
	    {
		final Frase[] rof = Frase.roff(
		    MuiStyle.largeLabelFont(),
		    mesgAreaWidth, 
		    Frase.format(
			mesgLiteMem,
			new Frase(XXAP.getSoftNT()),
			new Frase(Integer.toString(PXLIBImageObj.maxLtdMbytes())),
			new Frase(pxlib.getBoardNameAndNoun()),
			new Frase(pxlib.getBoardNameAndNoun())
			));
		new MuiMesgDialog(
			getFrame(),
			getFraseTitle(),
			getScriptTitle(),
			rof, 
			MuiStyle.largeLabelFont());
	    }
	}
	@Override
	public void run(
	    int oper, 
	    int btn, 
	    int flags,
	    MuiErrorContext ec,
	    Component pi,
	    XXAPDriverServices services)
	{
	    if (oper == DOMEMORYSIZE) 
		runInstall(oper, ec, pi, 
		    (XCLIBOpenDriverServices)services);
	}

	protected long forceMemoryLinux(Object from)
	{
	    // A nonzero result is the largest frame memory allowed, and the caller reports it. ARM
	    // targets never force.
	    if (driver.linux_targetarch.equals("aarch64")) 
		return 0;
	    if (driver.linux_targetarch.equals("armv7l")) 
		return 0;
	    long xos = ((RefLong)this.ni_memLNXsys.getTheVar()).get();
	    long xfb = ((RefLong)this.ni_memLNXpixci.getTheVar()).get();
	    if (driver.linux_targetarch.equals("x86_64")) 
	    {
		    // On x86_64, systems under 2048*1024 are capped at 512*1024, and otherwise 256*1024 is
		    // left for the OS. For example, with 8388608 system memory and a request of 8300000,
		    // this returns 8132608.
		    if (xos < 2048*1024L && xfb > 512*1024L)
			return 512*1024L;
		    if (xfb >= xos - 256*1024L)
			return xos - 256*1024L;
	    } else {
		    // Other targets are capped at 4096.
		    if (xfb >= 4096)
			return 4096L;
	    }
	    return 0;
	}
	protected void adjustMemoryLinux(
	    Object from) 
	{
	    long xfb = ((RefLong)this.ni_memLNXpixci.getTheVar()).get();
	    long xos = ((RefLong)this.ni_memLNXos.getTheVar()).get();
	    long xsys =	      ((RefLong)this.ni_memLNXsys.getTheVar()).get();
	    long brh =	      ((RefLong)this.ni_memLNXhole.getTheVar()).get();

	    // In forceful mode (108) all four values are rounded down to multiples of 1024 and
	    // rebalanced so that frame memory plus OS memory equals xsysx. Values are in kilobytes, as
	    // the Lite check compares them against megabytes times 1024.
	    if (	this.dox_memLNXmode.getTheVar().get() 
		== 108)
	    {
		// Adjust settings to be reasonable.
		xfb = LongX.multdn(xfb, 1024);
		xos = LongX.multdn(xos, 1024);
		xsys = LongX.multdn(xsys, 1024);
		brh = LongX.multdn(brh, 1024);
		// xsysx is the memory available to split. For 4096*1024 or more it is xsys less the hole;
		// for example, 8388608 with a 524288 hole gives 7864320. Below that it is min(xsys,
		// 4096*1024 - hole).
		long xsysx = 4096*1024;
		if (xsys >= xsysx)
		    xsysx = xsys - brh - 0;
		else if (xsys >= xsysx - brh)
		    xsysx = xsysx - brh;
		else
		    xsysx = xsys;
		if (	   from == null
			|| from.equals(ni_memLNXpixci)
			|| from.equals(dox_memLNXmode)
			|| from.equals(ni_memLNXsys)
			|| from.equals(ni_memLNXhole)) 
		{
		    // When frame memory, mode, system size or hole changed, or from is null, OS memory
		    // takes the remainder and frame memory is clipped to what is left.
		    xos = Math.max(0,xsysx - xfb);
		    xfb = Math.max(0,xsysx - xos);
		} else if (from.equals(ni_memLNXos)
			|| from == null
			|| from.equals(dox_memLNXmode)) 
		{
		    // When OS memory was edited, frame memory takes the remainder instead.
		    xfb = Math.max(0,xsysx - xos);
		    xos = Math.max(0,xsysx - xfb);
		}
		// Caps frame memory so OS keeps at least max(xos, lnxMinMemoryOS), then recomputes OS so
		// the two still sum to xsysx.
		xfb = Math.min(xfb, Math.max(0,
		    xsysx - Math.min(xsysx, 
			Math.max(xos, driver.lnxMinMemoryOS))));
		xos = Math.max(0, xsysx - xfb);
		ni_memLNXpixci.setVar(new RefLongVar(xfb));
		ni_memLNXos.setVar(new RefLongVar(xos));
		ni_memLNXsys.setVar(new RefLongVar(xsys));
		ni_memLNXhole.setVar(new RefLongVar(brh));
	    }
	    // With "Use Default" on, the partition follows frame memory and is never larger than it.
	    // Outside forceful mode xfb here is unrounded.
	    if (	this.on_memLNXseg.getTheVar().get() 
		== 1)
	    {
		ni_memLNXseg.setVar(new RefLongVar(
		     Math.min(xfb, defaultMemSegLinux(xfb))));
	    }	
	}
	protected void getMemoryLinux(XXLIBOpenDriverParms drvp, boolean first)
	{
	    // Get persistent values.
	    XXLIBOpenDriverParms dxx = (XXLIBOpenDriverParms)drvp.clone();
	    dxx.defaultDriverParms();
	    drvp.resetDriverParms();
	    drvp.readDriverParms();

	    if (! drvp.imset)	{ // If no new default value taken
		    drvp.im = dxx.im;		// use the real default.
	    }
	    ni_memLNXpixci.setVar(new RefLongVar(drvp.im));
	    ni_memLNXos.setVar(new RefLongVar(
		Math.max(drvp.ia, driver.lnxMinMemoryOS)));
	    // A stored ia of zero means normal mode, and any other value means forceful.
	    dox_memLNXmode.setVar(new RefIntVar(
		(drvp.ia == 0) 
			? 109
			: 108));
	    ni_memLNXseg.setVar(new RefLongVar(
		(drvp.mbset) 
			? drvp.mb
			: defaultMemSegLinux(drvp.im)));
	    // "Use Default" stays on unless a nonzero stored partition differs from the default for
	    // this frame memory.
	    if (	((RefLong)ni_memLNXseg.getTheVar()).get() 
		  != Math.min(drvp.im, defaultMemSegLinux(drvp.im))
		&&	((RefLong)ni_memLNXseg.getTheVar()).get() 
		 != 0)
	    {
		on_memLNXseg.setVar(new RefIntVar(0));
	    } else {
		on_memLNXseg.setVar(new RefIntVar(1));
	    }
	    // Get default values from kernel.
	    if (first) 
	    {
		long[] mem = new long[14];
		WinPeer.sysinfo(mem);
		long xsys = mem[4] * mem[13] / 1024;
		// Reported memory, kept to derive the hole size after rounding up.
		long bh = xsys; 
		// Reported memory is rounded up to 2*1024*1024 above 14*1024*1024, to 1024*1024 above
		// 3*1024*1024, and otherwise to 16*1024. The rounding gap becomes the hole. For example,
		// 16300000 rounds to 16777216, giving a hole of 478208. The smallest band reports no hole.
		if (xsys > 14*1024*1024L) {
		    xsys = LongX.multup(xsys, 2*1024*1024);
		    bh = LongX.multup(xsys - bh, 1024);
		} else if (xsys > 3*1024*1024L) {
		    xsys = LongX.multup(xsys, 1024*1024);
		    bh = LongX.multup(xsys - bh, 1024);
		} else {
		    xsys = LongX.multup(xsys, 16*1024);
		    bh = 0;
		}
		// Stored system and hole sizes win when larger than the detected ones.
		ni_memLNXsys.setVar(new RefLongVar(
		    Math.max(drvp.sm, xsys)));
		ni_memLNXhole.setVar(new RefLongVar(
		    Math.max(drvp.bh, bh)));
	    }
	    // A null source takes the first branch, so OS memory is derived from frame memory.
	    adjustMemoryLinux(null);
	}

//	Enable/disable Forceful, Low/High Mem Linux OS settings
protected boolean
setMemoryLinux (
	MuiErrorContext			error,
	XXLIBOpenDriverParms	driverParms,
	int						state) { // recursion depth
	// state counts recursion depth. The enable path calls back once with state + 1 to undo itself,
	// and anything deeper returns false, so the fallback cannot loop.
	if (state > 1) {
		return false;
		}
	XXLIBOpenDriverParms
		defaultDriverParms = (XXLIBOpenDriverParms) driverParms.clone();
	defaultDriverParms.defaultDriverParms();
	driverParms.resetDriverParms();
	driverParms.readDriverParms();
	// The input fields hold long values and are narrowed to int here.
	// setFrameBuffersFromFrameMemory scales these same fields by 1024 to bytes, so they are
	// kilobyte counts.
	driverParms.sm = (int) ((RefLong) ni_memLNXsys.getTheVar()).get();
	driverParms.im = (int) ((RefLong) ni_memLNXpixci.getTheVar()).get();
	driverParms.ia = (int) ((RefLong) ni_memLNXos.getTheVar()).get();
	driverParms.mb = (int) ((RefLong) ni_memLNXseg.getTheVar()).get();
	driverParms.bh = (int) ((RefLong) ni_memLNXhole.getTheVar()).get();
	// Mode 109 takes the removal path: boot entries lose "+PIXCI" and "mem=". Any other mode takes
	// the adding path.
	if (dox_memLNXmode.getTheVar().get() == 109) {
		driverParms.imset = true;
		driverParms.smset = false;
		driverParms.iaset = false;
		driverParms.mbset = false;
		// mbset is raised only when mb differs from im. An equal value is left unset.
		if (driverParms.mb != driverParms.im)
			driverParms.mbset = true;
		driverParms.writeDriverParms(error);
//----See if lilo is directly used and remove "mem=" from /etc/lilo.conf.
		if ((new MoiFile("/etc/lilo.conf"))
				.exists()) {
			try {
				// A null result means nothing was edited, so lilo is not rerun. If lilo exits
				// nonzero, the backup /etc/lilo.conf~ made by editLinuxLiloConf is moved back over
				// the edited file.
				if (editLinuxLiloConf(error, 0x63, 0, "PIXCI") != null)
					if (RuntimeX.exec((MuiErrorContext) null,
										new String[]{"lilo"},
										true)
												!= 0)
						(new MoiFile("/etc/lilo.conf~"))
								.renameTo
							(new MoiFile("/etc/lilo.conf"));
				// The first config file that edits without an exception ends the search. On
				// IOException or ODAException the next config file is tried.
				return true;
				}
			catch (InterruptedException e) {
				ErrLog.post(error, e);
				}
			catch (IOException eignore) {
				}
			catch (XXAPDriverAssistDialog.ODAException eignore) {
				}
			}
//----See if grub is directly used and remove "mem=" from /boot/grub/grub.conf.
		if ((new MoiFile("/boot/grub/grub.conf"))
				.exists()) {
			try {
				if (editLinuxGrubConf(error, 0x63, 0, "PIXCI") != null) {
				}
				return true;
				}
			catch (IOException eignore) {
				}
			catch (XXAPDriverAssistDialog.ODAException eignore) {
				}
			catch (InterruptedException e) {
				ErrLog.post(error, e);
				}
			}
//----See if grub is directly used and remove "mem=" from /boot/grub/menu.lst.
		if ((new MoiFile("/boot/grub/menu.lst"))
				.exists()) {
			try {
				if (editLinuxMenuLst(error, 0x63, 0, "PIXCI") != null) {
				}
				return true;
				}
			catch (IOException eignore) {
				}
			catch (XXAPDriverAssistDialog.ODAException eignore) {
				}
			catch (InterruptedException e) {
				ErrLog.post(error, e);
				}
			}
//----See if grub is directly used and remove "mem=" from /boot/grub/grub.cfg.
        if ((new MoiFile("/boot/grub/grub.cfg"))
                .exists()) {
            try {
                if (editLinuxGrub2Cfg(error, 0x63, 0, "PIXCI") != null) {
                    }
                return true;
                }
            catch (InterruptedException eignore) {
                }
            catch (IOException eignore) {
                }
            catch (XXAPDriverAssistDialog.ODAException eignore) {
                }
            }
		return false;
		}
	else {
		// ia / 1024 below is the megabyte figure written as "mem=<n>M".
		driverParms.ia = IntX.multup(driverParms.ia, 1024);
		driverParms.im = IntX.multdn(driverParms.im, 1024);
		driverParms.imset = true;
		driverParms.smset = true;
		driverParms.iaset = true;
		driverParms.mbset = true;
		driverParms.bhset = true;
		driverParms.writeDriverParms(error);
//----See if lilo is directly used and add "mem=" to /etc/lilo.conf.
		if ((new MoiFile("/etc/lilo.conf"))
				.exists()) {
			try {
				// Unlike the removal path, lilo is rerun here even if nothing was edited, with the
				// same restore from /etc/lilo.conf~ on failure.
				editLinuxLiloConf(error, 0x73, driverParms.ia / 1024, "PIXCI");
				if (RuntimeX.exec((MuiErrorContext) null,
										new String[]{"lilo"},
										true)
												!= 0)
					(new MoiFile("/etc/lilo.conf~"))
							.renameTo
						(new MoiFile("/etc/lilo.conf"));
				return true;
				}
			catch (IOException e) {
				ErrLog.post(error, e);
				}
			catch (XXAPDriverAssistDialog.ODAException e) {
				ErrLog.post(error, e);
				}
			catch (InterruptedException e) {
				ErrLog.post(error, e);
				}
			}
//----See if grub is directly used and add "mem=" to /boot/grub/grub.conf.
		if ((new MoiFile("/boot/grub/grub.conf"))
				.exists()) {
			try {
				editLinuxGrubConf(error, 0x73, driverParms.ia / 1024, "PIXCI");
				return true;
				}
			catch (InterruptedException e) {
				ErrLog.post(error, e);
				}
			catch (IOException e) {
				ErrLog.post(error, e);
				}
			catch (XXAPDriverAssistDialog.ODAException e) {
				ErrLog.post(error, e);
				}
			}
//---See if grub is directly used and add "mem=" to /boot/grub/menu.lst.
		if ((new MoiFile("/boot/grub/menu.lst"))
				.exists()) {
			try {
				editLinuxMenuLst(error, 0x73, driverParms.ia / 1024, "PIXCI");
				return true;
				}
			catch (InterruptedException e) {
				ErrLog.post(error, e);
				}
			catch (IOException e) {
				ErrLog.post(error, e);
				}
			catch (XXAPDriverAssistDialog.ODAException e) {
				ErrLog.post(error, e);
				}
			}
//---See if grub is directly used and add "mem=" to /boot/grub/grub.cfg.
        if ((new MoiFile("/boot/grub/grub.cfg"))
                .exists()) {
            try {
                editLinuxGrub2Cfg(error, 0x73, driverParms.ia / 1024, "PIXCI");
                return true;
                }
            catch (InterruptedException e) {
                ErrLog.post(error, e);
                }
            catch (IOException e) {
                ErrLog.post(error, e);
                }
            catch (XXAPDriverAssistDialog.ODAException e) {
                ErrLog.post(error, e);
                }
            }
		// The advisory is posted only when none of the four boot files exists. A file that exists
		// but failed to edit is reported by the ErrLog.post calls above instead.
		if ((!(new MoiFile("/etc/lilo.conf"))
					.exists()) && (!(new MoiFile("/boot/grub/grub.conf"))
					.exists())
					&& (!(new MoiFile("/boot/grub/menu.lst"))
					.exists())
					&& (!(new MoiFile("/boot/grub/grub.cfg"))
					.exists()))
			ErrLog.postAdvise(error,
							  Frase.format(mesgNoFile1Or2Or3Or4,
									 new Frase("/etc/lilo.conf"),
									 new Frase("/boot/grub/grub.conf"),
									 new Frase("/boot/grub/menu.lst"),
									 new Frase("/boot/grub/grub.cfg")));
		try {
			// No boot file accepted "mem=", so the mode switches to removal and the method
			// recurses once to undo the settings written above. Errors from that undo are dropped,
			// and the result stays false.
			dox_memLNXmode.setVar(new RefIntVar(109));
			setMemoryLinux(error, driverParms, state + 1);
			}
		catch (Exception e) {
			}
		return false;
		}
	}

protected void
setFrameBuffersFromFrameMemory () {
	// The inputs may not have been built yet. Only these two fields are checked.
	if (ni_memLNXpixci == null || ni_memLNXbuffers == null)
		return;
	// Kilobyte fields are scaled to bytes for getFrameBuffers64, and mode 108 is passed as its
	// flag.
	ni_memLNXbuffers.setVar
		(new RefLongVar(getFrameBuffers64
			 (((RefLong) ni_memLNXpixci.getTheVar()).get() * 1024,
				((RefLong) ni_memLNXseg.getTheVar()).get() * 1024,
				dox_memLNXmode.getTheVar().get() == 108,
				((RefLong) ni_memLNXos.getTheVar()).get() * 1024,
				((RefLong) ni_memLNXhole.getTheVar()).get() * 1024)));
	}

protected void
setFrameMemoryFromFrameBuffers () {
	if (ni_memLNXpixci == null || ni_memLNXbuffers == null)
		return;
	// This is the inverse of setFrameBuffersFromFrameMemory. The buffer count goes in, and the
	// byte result is divided back to kilobytes.
	ni_memLNXpixci.setVar
		(new RefLongVar((getMemorySize64
			 (((RefLong) ni_memLNXbuffers.getTheVar()).get(),
				((RefLong) ni_memLNXseg.getTheVar()).get() * 1024,
				dox_memLNXmode.getTheVar().get() == 108,
				((RefLong) ni_memLNXos.getTheVar()).get() * 1024,
				((RefLong) ni_memLNXhole.getTheVar()).get() * 1024)
					/ 1024)));
	}

protected void
memHelpLinux (
	MuiFrame				mframe,
	Frase					ftitle,
	String					amesg,
	Kpxlib					alib) {
	MoiFrases
		frases = new MoiFrases(getClass());
	Frase
		mesg[]
			= Frase.roff(MuiStyle.largeLabelFont(), mesgAreaWidth,
				Frase.format(frases.ftext("The Forceful Frame Buffer allocation allows using almost all of the machine's memory for frame buffers.")));
	Frase[]
		mesrh
			= Frase.roff(MuiStyle.largeLabelFont(), mesgAreaWidth,
				Frase.format(frases.ftext("Be careful - the values entered for 'Memory Remaining for Linux' and the 'Memory Requested for Frame Buffers' MUST be valid.  The former must provide reasonable space for Linux, the sum must not be larger than the size of the machine's physically available memory.  Note than on a PC populated with 4 gigabytes of memory, memory at the high end overlaps other hardware resources and is unavailable to either the operating system or for use as frame buffers.")));
	mesg = Frase.build(mesg, 1, Frase.build(mesrh, 1, Frase.roff(MuiStyle.largeLabelFont(), mesgAreaWidth,
				Frase.format(frases.ftext("A Linux boot selection allows running Linux with or without the {0} frame buffer allocation.  In case of trouble, choose the option without frame buffer allocation - don't try opening the {1}, but you can use this Driver Assistant to change the allocation."),
					new Frase(alib.getBoardName()),
					new Frase(alib.getBoardNameAndNoun())))));
	MuiMesgDialog
		mesgd
			= new MuiMesgDialog(mframe,
											true,
											196608,
											ftitle,
											amesg,
											mesg,
											MuiStyle.largeLabelFont());
	}

protected String
getLinuxBootText (
	MuiErrorContext			error,
	String					boardName
	) {
	String
		bootText
			= null;
	// Each existing file overwrites bootText, so the last one wins: grub.cfg, then menu.lst, then
	// grub.conf, then lilo.conf.
	try {
		if ((new MoiFile("/etc/lilo.conf"))
			    .exists())
		    bootText = editLinuxLiloConf(error, 0x74, 0, boardName);
		if ((new MoiFile("/boot/grub/grub.conf"))
			    .exists())
		    bootText = editLinuxGrubConf(error, 0x74, 0, boardName);
		if ((new MoiFile("/boot/grub/menu.lst"))
			    .exists())
		    bootText = editLinuxMenuLst(error, 0x74, 0, boardName);
		if ((new MoiFile("/boot/grub/grub.cfg"))
			    .exists())
		    bootText = editLinuxGrub2Cfg(error, 0x74, 0, boardName);
		}
	catch (InterruptedException e) {
		ErrLog.post(error, e);
		}
	catch (IOException e) {
	    ErrLog.post(error, e);
	    }
	catch (XXAPDriverAssistDialog.ODAException e) {
	    ErrLog.post(error, e);
	    }
	return bootText;
	}

//	Edit /etc/lilo.conf to enable/disable boot mem=.
//	mode==0x63 disable
//	mode==0x73 enable
//	mode==0x74 query
protected String
editLinuxLiloConf (
	MuiErrorContext			error,
	int						mode,
	int						imMB,
	String					boardName
	) throws IOException, XXAPDriverAssistDialog.ODAException, InterruptedException {
	Vector
		lines = new Vector();
	FileInputStream
		fin = null;
	MoiFile
		f = null;
	f = new MoiFile("/etc/lilo.conf");
	try {
		fin = new FileInputStream(f);
		InputStreamReader
			reader = new InputStreamReader(fin);
		LineNumberReader
			in = new LineNumberReader(reader);
		String
			rline = null;
	    while ((rline = in.readLine()) != null) {
			lines.addElement(rline);
			}
		}
	catch (FileNotFoundException e) { throw e; }
	catch (IOException e) { throw e; }
	finally {
		if (fin != null) fin.close();
		}
	int
		nbentriesfound = 0;
	int
		nbentriesactive = 0;
	int
		i = 0;
	// An entry begins with "image=" in column 0 and continues over indented lines. A blank or
	// unindented line ends it. An entry counts as active when an indented line holds "label=" and
	// also "+boardName".
	while (i < lines.size())
		//	Skip preamble.
		if (!((String) lines.elementAt(i++)).startsWith("image="))
			;
		else {
			//	Find end of section for this built-in OS.
			nbentriesfound++;
			for (; i < lines.size(); i++) {
				String
					line = (String) lines.elementAt(i);
				if (line.length() == 0 || !Character.isWhitespace(line.charAt(0)))
					break;
				if (line.indexOf("label=") >= 0) {
					if (line.indexOf("+" + boardName) >= 0) {
						nbentriesactive++;
						if (mode == 0x74) {
							// A query returns the label text of the first active entry, e.g.
							// "label=linux+PIXCI" gives "linux+PIXCI".
							return line.substring(line.indexOf("label=") + "label=".length()).trim();
							}
						}
					}
				}
			}
	if (mode == 0x74) return null;
	// Without any "image=" entry there is nothing to copy or clean, so the file is rejected.
	if (nbentriesfound == 0) {
		throw (((XXAPDriverAssistDialog) XXLIBOpenDriverAssistDialog.this).new ODAException(Frase.format(mesgBadFile, new Frase("/etc/lilo.conf"))));
		}
	// With nothing to remove, the file is left untouched and null is returned. setMemoryLinux
	// relies on that null to skip rerunning lilo.
	if (mode == 0x63 && nbentriesactive == 0) {
		return null;
		}
	int
		i1 = -1;
	int
		i1label = -1;
	int
		i1append = -1;
	int
		i1other = -1;
	int
		i2 = -1;
	//	i1 indexes start of first section of this OS.
	//	i1other indexes the line holding "+boardName" in the first section.
	//	i2 indexes the line following the first section.
	//	i1label indexes "label=" line of first section of this OS.
	//	i1append indexes "append=" line of first section of this OS.
	i = 0;
	while (i < lines.size()) {
		String
			line = (String) lines.elementAt(i++);
		int
			iimage = -1;
		int
			ilabel = -1;
		int
			iappend = -1;
		int
			iother = -1;
		int
			ii2 = -1;
		if (!line.startsWith("image="))
			;
		else {
			//	Find beg and end of section for this OS.
			iimage = i - 1;
			for (; i < lines.size(); i++) {
				String
					line2 = (String) lines.elementAt(i);
				if (line2.length() == 0 || !Character.isWhitespace(line2.charAt(0))) {
					ii2 = i;
					break;
					}
				if (line2.indexOf("label=") >= 0)
					ilabel = i;
				if (line2.indexOf("append=") >= 0)
					iappend = i;
				if (line2.indexOf("+" + boardName) >= 0)
					iother = i;
				}
			}
		//	Kill per request.
		if (iother >= 0 && nbentriesfound != nbentriesactive) {
			// Each removal shifts later lines down, so the same index is removed i - iimage times.
			// The rescan then restarts at iimage.
			for (int ik = iimage; ik < i; ik++)
				lines.removeElementAt(iimage);
			i = iimage;
			continue;
			}
		else if (iother >= 0 && nbentriesfound == nbentriesactive) {
			//	Turn off cpx option.
			String
				labelLine = (String) lines.elementAt(ilabel);
			int
				idx = labelLine.indexOf("+" + boardName);
			if (idx >= 0)
				lines.setElementAt
					(labelLine.substring(0, idx)
							+ labelLine.substring(idx + 1 + boardName.length()),
					 ilabel);
			//	Change "mem=" of append option to no "mem=",
			//	easier than changing the megs number.
			String
				line2 = (String) lines.elementAt(iappend);
			int
				idx2 = line2.indexOf("mem=");
			if (idx2 >= 0) {
				int
					idx3 = idx2 + "mem=".length();
				for (; idx3 < line2.length()
						&& !Character.isWhitespace(line2.charAt(idx3));
						idx3++)
					;
				lines.setElementAt
					(line2.substring(0, idx2) + line2.substring(idx3),
					 iappend);
				}
			nbentriesactive--;
			}
		//	Remember first section for action after all entries scanned.
		if (i1 == -1) {
			i1 = iimage;
			i1label = ilabel;
			i1append = iappend;
			i1other = iother;
			i2 = ii2;
			}
		}
	if (mode == 0x73) {
		//	Save info from first section to a temporary copy.
		if (i1 == -1 || i1label == -1) {
			throw (((XXAPDriverAssistDialog) XXLIBOpenDriverAssistDialog.this).new ODAException(Frase.format(mesgBadFile, new Frase("/etc/lilo.conf"))));
			}
		// -1 means the first entry ran to end of file.
		if (i2 == -1) {
			i2 = lines.size();
			}
		int
			iend = i2;
		// The first entry is duplicated right after itself. iend is fixed so newly inserted lines
		// are not copied again. The original entry is marked with "+boardName" and "mem=", while
		// the copy stays as the plain boot choice.
		for (int i3 = i1; i3 < iend; i3++)
			lines.insertElementAt((String) lines.elementAt(i3), i2++);
		//	Adjust the label line of the first section.
		String
			line = (String) lines.elementAt(i1label);
		line = StringX.trimRightSpace(line);
		// Quoted labels get the suffix inside the quote, e.g. label="linux" becomes
		// label="linux+PIXCI".
		if (line.endsWith("\""))
			line
				= line.substring(0, line.length() - 1)
						+ "+" + boardName
						+ line.substring(line.length() - 1);
		else
			line = line + "+" + boardName;
		lines.setElementAt(line, i1label);
		if (i1append >= 0) {
			//	Insert "mem=" to append=, backing up before final quote.
			String
				line2 = (String) lines.elementAt(i1append);
			line2 = StringX.trimRightSpace(line2);
			// For example, append="quiet" becomes append="quiet mem=2048M".
			if (line2.endsWith("\""))
				line2
					= line2.substring(0, line2.length() - 1)
						+ " mem=" + Integer.toString(imMB) + "M"
						+ line2.substring(line2.length() - 1);
			else
				line2 = line2 + " mem=" + Integer.toString(imMB) + "M";
			lines.setElementAt(line2, i1append);
			}
		else {
			//	Add an append option.
			lines.insertElementAt
				("\tappend=\" mem=" + Integer.toString(imMB) + "M\"",
				 i1 + 1);
			}
		}
	saveSysFile(f);
	String
		tempFileName
			= null;
	try {
		// The 4 tells mkstemps to keep the ".cfg" suffix while filling in the X characters.
		tempFileName
			= WinPeer.mkstemps(XXAP.getTmpDir() + "/DrivAsstXXXXXX" + ".cfg", 4);
		IOX.writeStringsToFile(tempFileName, lines);
		String[]
			cmd
				= {"/bin/cp", "-p", f.getAbsolutePath(), "/etc/lilo.conf~",
					";", "/bin/cp", tempFileName, f.getAbsolutePath()};
		// The original is first copied with -p to /etc/lilo.conf~, which is the backup
		// setMemoryLinux restores if lilo fails, and only then overwritten.
		RuntimeX.execSudo(error, cmd, (File) null, true);
		}
	catch (InterruptedException e) { throw e; }
	catch (IOException e) { throw e; }
	finally {
		// The temporary file is removed whether or not the copy succeeded.
		if (tempFileName != null) (new MoiFile(tempFileName)).delete();
		}
	// A non-null result tells callers the file was rewritten.
	return "";
	}

//	Edit /boot/grub/grub.conf
protected String
editLinuxGrubConf (
	MuiErrorContext			error,
	int						mode,
	int						imMB,
	String					boardName
	) throws IOException, XXAPDriverAssistDialog.ODAException, InterruptedException {
	// grub.conf and menu.lst share one editor. The second path names the backup copy.
	return editLinuxGrubConf
				(error, mode, imMB, boardName,
					"/boot/grub/grub.conf",
					"/boot/grub/grub.conf~"
					);
	}

//	Edit /boot/grub/menu.lst
protected String
editLinuxMenuLst (
	MuiErrorContext			error,
	int						mode,
	int						imMB,
	String					boardName
	) throws IOException, XXAPDriverAssistDialog.ODAException, InterruptedException {
	return editLinuxGrubConf
				(error, mode, imMB, boardName,
					"/boot/grub/menu.lst",
					"/boot/grub/menu.lst~"
					);
	}

        //  Edits a grub.conf file for this OS version.
        //  cmd 116 only searches for the entry carrying "+ bootTag" and returns its title;
        //  cmd 115 adds a copy of the first entry, tagged and with a mem= kernel option;
        //  otherwise tagged entries are removed (cmd 99 does nothing when none exists).
        //  Each entry looks like:
        //      title  mydistro (2.4.16)
        //          root  (hd0,0)
        //          kernel  /vmlinuz ro root=LABEL=/ mem=1024M
        //          initrd  /initrd-2.4.16.img
        //  The file being edited is first copied to origCfgFilename.
        protected  String  editLinuxGrubConf (MuiErrorContext muierrctx, int cmd, int memSegMB,
                String bootTag, String installCfgFilename,  String origCfgFilename)
              throws IOException,  ODAException,  InterruptedException {
            //  the lines of the file, as Strings
            Vector lines = new Vector() ;
            FileInputStream  fis = null;
            MoiFile    origCfgFile = new MoiFile (installCfgFilename);
            // A title matches this OS version in any of three forms. For version 2.4.16:
            // "(2.4.16)" anywhere, " 2.4.16" at the end, or " 2.4.16 " inside.
            String     titlePrefix = "(" + driver.sysprop_osversion + ")";
            String     titlePrefSuff = " " + driver.sysprop_osversion;
            String     titlePrefin = " " + driver.sysprop_osversion + " ";
            try {
                fis = new FileInputStream (origCfgFile);
                InputStreamReader isr = new InputStreamReader (fis);
                LineNumberReader reader = new LineNumberReader (isr);
                String linex;
                while (true) {
                    linex = reader.readLine();
                    if (linex == null) break;
                    lines.addElement(linex);
                }
            }   catch  (FileNotFoundException s) {
                    throw s;
            }   catch  (IOException s) {
                    throw s;
            }   finally {
                // The stream is closed even when reading fails; exceptions pass through unchanged.
                if (fis != null)  fis.close();
            }

            //  count the entries for this OS version, and those carrying my tag
            int  gots = 0, mustbes = 0;
            for (int jj = 0; jj < lines.size(); /*NOOP*/) {
                // Tabs become spaces only in this local copy, so "title\t" also matches; the
                // stored lines keep their tabs.
                String linex= ((String)lines.elementAt(jj++)).replace('\t', ' ');
                if (!linex.startsWith("title ")) continue;
                if (linex.indexOf (titlePrefix) < 0
                        && !linex.endsWith(titlePrefSuff)
                        && linex.indexOf(titlePrefin) < 0
                   )
                    continue;

                ++gots;
                // The tag counts with or without a space after '+'; the install below writes the
                // "+ " form.
                if (linex.indexOf ("+" + bootTag) >= 0
                        || linex.indexOf ("+ " + bootTag) >= 0) {
                    ++mustbes;
                    // Returns the first tagged title without the "title " keyword; null below when
                    // none is tagged.
                    if (cmd == 116)
                        return  linex.substring("title ".length()).trim();  //  RETURN a whole title line.
                }
            }
            if (cmd == 116)
                return null;

            // Every command other than 116 needs at least one entry for this OS version.
            if (gots == 0) { //  no entry for this OS version
                throw new  ODAException (Frase.format (mesgBadFile, new Frase(installCfgFilename)));
            }

            // With nothing to remove, the file is neither saved nor rewritten. Returning null
            // tells this apart from the "" returned after a write.
            if (cmd == 99 && mustbes == 0) {
                return null;
            }

            //  positions of the first entry that is kept
            int posSysOne = -1;
            int posLnxOne = -1;     int posTagOne = -1;
            int posEndOne = -1;
            for (int jj = 0; jj < lines.size(); /*NOOP*/ ) {
                String  linex= ((String)lines.elementAt(jj++)).replace('\t', ' ');
                int posTitl = -1;
                int posBoot = -1;
                int posTag = -1;
                int end = -1;
                if (!linex.startsWith("title ")) continue;
                if (linex.indexOf (titlePrefix) < 0
                        && !linex.endsWith(titlePrefSuff)
                        && linex.indexOf(titlePrefin) < 0
                        )
                    continue;

                posTitl = jj-1;
                if (linex.indexOf ("+" + bootTag) >= 0
                        || linex.indexOf ("+ " + bootTag) >= 0)
                    posTag = jj-1;

                //  find the end of this entry and its kernel line
                for ( ; jj < lines.size(); jj++) {
                    linex= ((String)lines.elementAt(jj)).replace('\t', ' ');
                    if (linex.length() == 0
                            || linex.startsWith("title ")) {
                        // end is the first line after the entry, a blank line or the next title,
                        // and is not part of it.
                        end = jj;
                        break;
                    }
                    if (linex.trim().startsWith("kernel "))
                        posBoot = jj;
                }

                // Tagged entries are removed while at least one matching entry is untagged. When
                // every matching entry is tagged, the first one is kept and stripped of its tag
                // and mem= instead. The decrement makes mustbes differ from gots, so later tagged
                // entries are removed. Either way one entry for this OS version survives and none
                // stays tagged.
                if (posTag >= 0 && mustbes != gots) {
                    //  remove this tagged entry
                    for (int kk = posTitl; kk < jj; kk++) lines.removeElementAt(posTitl); //  remove block
                    // jj is the line ending the entry (blank line or next title), or lines.size(),
                    // and is not removed. After the removal that line sits at posTitl, so scanning
                    // resumes there.
                    jj = posTitl;
                    continue;
                }
                else if (posTag >= 0 && mustbes == gots) {
                    //  remove the tag from the title
                    String  titleSet = ((String)lines.elementAt(posTitl));
                    int mytag = titleSet.indexOf("+"+bootTag);
                    if (mytag >= 0) {
                        // "+abc" is cut out with its '+', and "+ abc" with its '+' and space. The
                        // space before the '+' stays, so "mydistro (2.4.16) + abc" becomes
                        // "mydistro (2.4.16) ".
                        titleSet = titleSet.substring(0,mytag)
                                + titleSet.substring(mytag+1+bootTag.length());

                        lines.setElementAt(titleSet, posTitl);
                    }
                    mytag = titleSet.indexOf("+ "+bootTag);
                    if (mytag >= 0) {
                        titleSet = titleSet.substring(0,mytag)
                                + titleSet.substring(mytag+1+1+bootTag.length());

                        lines.setElementAt(titleSet, posTitl);
                    }

                    //  Remove my Lnx-memory on the kernel line if it exists
                    String linel = (String)lines.elementAt(posBoot);
                    // Only the first mem= option is cut, up to the next whitespace or the end of
                    // the line: "ro mem=1024M quiet" becomes "ro  quiet".
                    mytag = linel.indexOf("mem=");
                    if (mytag>= 0) {
                        int endtag = mytag+ "mem=".length();
                        for (   ; endtag < linel.length(); ++endtag)
                            if (Character.isWhitespace (linel.charAt(endtag))) {
                                break;
                            }
                        linel = linel.substring(0,mytag) + linel.substring(endtag);
                        lines.setElementAt(linel, posBoot);
                    }
                    --mustbes;
                }

                //  ------------Record positions------  my tag or not, record them.
                if (posSysOne == -1) {
                    // Removed entries never reach here, so these positions describe the first kept
                    // entry after its own edits.
                    posSysOne = posTitl;
                    posLnxOne = posBoot;
                    posTagOne = posTag;
                    posEndOne = end;
                }
            } //  for-each-line -- install or remove existing  block

            // No tagged entry is left at this point, so installing twice still leaves exactly one
            // tagged entry.
            if (cmd == 115) {
                //  append a copy of the first entry, then tag it and set its memory

                if (posSysOne < 0 || posLnxOne < 0 ) {
                    throw new  ODAException (Frase.format (mesgBadFile, new Frase(installCfgFilename)));
                }
                // -1 means the first entry runs to the end of the file, so the copy is appended
                // there.
                if (posEndOne == -1) posEndOne = lines.size();
                int newPtr  = posEndOne;
                int oldPtr  = posSysOne;
                String  linex;

                // Lines posSysOne up to posEndOne are copied, starting at posEndOne, right after
                // the first entry. Every insert lands at or after posEndOne, so the source lines
                // still being read keep their positions.
                for (; oldPtr < posEndOne; newPtr++) {
                    //  copy the body.
                    linex = (String) lines.elementAt(oldPtr++);
                    lines.insertElementAt (linex, newPtr);
                }
                //  Tag it.
                linex = StringX.trimRightSpace((String)lines.elementAt(posSysOne));
                lines.setElementAt (linex+ " + " + bootTag, posSysOne);

                //  Set the memory
                if (posLnxOne >= 0) {
                    // With memSegMB 1024, "kernel /vmlinuz ro" becomes "kernel /vmlinuz ro
                    // mem=1024M".
                    linex = StringX.trimRightSpace((String)lines.elementAt(posLnxOne));
                    lines.setElementAt (linex+ " mem=" + Integer.toString(memSegMB) + "M", posLnxOne);
                }
                else {  //  add a kernel line
                    lines.insertElementAt ("\tkernel mem=" + Integer.toString(memSegMB) + "M", posSysOne+1);
                }

                //  keep the menu visible: comment out hiddenmenu, and make timeout at least 15
                for (int jj = 0; jj < lines.size(); /*NOOP*/ ) {
                    linex = (String) lines.elementAt (jj++);
                    // Only the first line starting with hiddenmenu at column 0 is commented out.
                    if (linex.startsWith("hiddenmenu")) {
                        lines.setElementAt
                                ("#" + linex,  jj-1);
                        break;
                    }
                }
                for (int jj = 0; jj < lines.size(); /*NOOP*/ ) {
                    linex = (String) lines.elementAt (jj++);
                    if (linex.startsWith("timeout")) {
                        // Spaces, tabs and '=' after the keyword are skipped, so "timeout=5" and
                        // "timeout 5" both become 15, while "timeout=30" stays. A value that is
                        // not a whole number leaves the line unchanged. Only the first timeout
                        // line is looked at.
                        int posEq = "timeout".length();
                        while (linex.charAt(posEq)==' ' || linex.charAt(posEq)=='\t'
                                || linex.charAt(posEq)=='=')
                            ++posEq;
                        int secs;
                        try {
                            secs = Integer.parseInt (linex.substring(posEq));
                            if (secs < 15)
                                lines.setElementAt
                                    (linex.substring(0,posEq)+"15", jj-1);
                        } catch (NumberFormatException X) { }
                        break;
                    }

                }
            } //  if INSTALL
            saveSysFile (origCfgFile);

            //  write the lines to a temp file, then back up and replace the file with sudo
            String  tmpfile = null;
            try {
                tmpfile = WinPeer.mkstemps (XXAP.getTmpDir()
                        + "/DrivAsstXXXXXX.cfg", 04);

                IOX.writeStringsToFile (tmpfile, lines);

                // Both copies run in one sudo call. The current file is first copied to
                // origCfgFilename, with -p keeping its mode and times. Only then is it overwritten
                // with the new lines, so the backup holds the content from before this edit.
                RuntimeX.execSudo (muierrctx,
                    new String[] { "/bin/cp", "-p", origCfgFile.getAbsolutePath(),
                                  origCfgFilename,
                        ";",  "/bin/cp", tmpfile,      origCfgFile.getAbsolutePath() },
                    null,   true);
            }
            catch (InterruptedException ixx) {
                throw ixx;
            }
            catch (IOException ixx) {
                throw ixx;
            }   finally {
                // The temp file is deleted on success and on failure alike.
                if (tmpfile != null) new MoiFile (tmpfile).delete();  //  in case of exception.
            }
            // "" means the file was rewritten; null above means it was not touched.
            return "";
        } //  editGrub()


        //  Edits /boot/grub/grub.cfg, backing it up to /boot/grub/grub.cfg~
        protected  String  editLinuxGrub2Cfg (MuiErrorContext muierrctx, int cmd, int memSegMB,
         String bootTag )
                throws IOException,  ODAException,  InterruptedException
        {
            return  editLinuxGrub2Cfg (muierrctx, cmd,  memSegMB,  bootTag, "/boot/grub/grub.cfg", "/boot/grub/grub.cfg~");
        }

        /**
         *  Same as editLinuxGrubConf, for a grub2 grub.cfg file, whose entries look like:
         *      menuentry 'Ubuntu, with Linux 2.6.31-22-generic' --class ubuntu {
         *              linux   /boot/vmlinuz-2.6.31-22-generic root=UUID=... ro quiet splash mem=1024M
         *              initrd  /boot/initrd.img-2.6.31-22-generic
         *      }
         *  The tag is placed inside the quoted title of the copy.
         */
        protected  String  editLinuxGrub2Cfg (MuiErrorContext muierrctx, int cmd, int memSegMB,
                String bootTag, String installCfgFilename,  String origCfgFilename)
                throws IOException,  ODAException,  InterruptedException
        {
            //  the lines of the file, as Strings
            Vector lines = new Vector() ;
            FileInputStream  fis = null;
            MoiFile    origCfgFile  = new MoiFile (installCfgFilename);
            // A grub2 title matches when the version is followed by a single quote, a double quote
            // or a space, as in 'Ubuntu, with Linux 2.6.31-22-generic'. The "<= 0" tests below
            // also reject a match at index 0.
            String titlePrefSin = " " + driver.sysprop_osversion + "'";
            String  titlePrefRef = " " + driver.sysprop_osversion + "\"";
            String titlePrefIn = " " + driver.sysprop_osversion + " ";

            try {
                fis = new FileInputStream (origCfgFile);
                InputStreamReader isr = new InputStreamReader (fis);
                LineNumberReader reader = new LineNumberReader (isr);
                String linex;
                while (true) {
                    linex = reader.readLine();
                    if (linex == null) break;
                    lines.addElement  (linex);
                }
            } catch  (FileNotFoundException s) {
                throw s;
            } catch  (IOException s) {
                throw s;
            } finally {
                if (fis != null) fis.close();
            }

            //  count the entries for this OS version, and those carrying my tag
            int  gots          = 0,  mustbes       = 0;
            for (int jj = 0; jj < lines.size();) {
                String  linex = ((String)lines.elementAt(jj++)).replace('\t', ' ');
                // Only a header with "menuentry " and its opening brace on the same line counts as
                // an entry.
                if (!linex.trim().startsWith("menuentry ")) continue;
                if (!linex.trim().endsWith("{")) continue;
                if (   linex.indexOf (titlePrefSin) <= 0
                    && linex.indexOf (titlePrefRef) <= 0
                    && linex.indexOf (titlePrefIn)  <= 0
                   ) continue;
                ++gots;

                if (linex.indexOf ("+" + bootTag) >= 0
                        || linex.indexOf ("+ " + bootTag) >= 0) {
                    ++mustbes;
                    // Returns the title from inside its quotes; without a closing quote, the text
                    // after menuentry is returned as it stands. "'Ubuntu, with Linux
                    // 2.6.31-22-generic + abc' --class ubuntu {" gives "Ubuntu, with Linux
                    // 2.6.31-22-generic + abc".
                    if (cmd == 116) {
                        //  return the title, without its quotes
                        String theMatch = linex.trim().substring("menuentry ".length()).trim();
                        if (theMatch.length() > 1) {
                            if (theMatch.charAt(0) == '\'' && theMatch.indexOf('\'',1)>0)
                                theMatch = theMatch.substring(1, theMatch.indexOf('\'',1));
                            else if (theMatch.charAt(0) == '\"' && theMatch.indexOf('\"', 1)>0)
                                theMatch = theMatch.substring(1, theMatch.indexOf('\"',1));
                        }

                        return  theMatch.trim();
                    }
                }
            }
            if (cmd == 116) {
                return null;
            }

            if (gots == 0) { //  no entry for this OS version
                throw new  ODAException (Frase.format (mesgBadFile, new Frase(installCfgFilename)));
            }

            if (cmd == 99  && mustbes == 0)
                return null;

            //  positions of the first entry that is kept
            int  posSysOne      = -1,  posLnxOne       = -1,  posTagOne       = -1;
            int  posEndOne      = -1;
            for (int jj = 0; jj < lines.size(); /*NOOP*/) {
                String linex= ((String)lines.elementAt(jj++)).replace ('\t', ' ');
                int posTitl = -1,  posBoot=-1, posTag=-1, end=-1;
                if (!linex.trim().startsWith("menuentry ")) continue;
                if (!linex.trim().endsWith("{")) continue;
                if (   linex.indexOf(titlePrefSin) <= 0
                    && linex.indexOf(titlePrefRef) <= 0
                    && linex.indexOf(titlePrefIn) <= 0) {
                    continue;
                }

                posTitl = jj-1;
                if (linex.indexOf ("+" + bootTag) >= 0
                        || linex.indexOf ("+ " + bootTag) >= 0)
                    posTag = jj-1;

                //  find the closing brace of this entry and its linux line
                for (; jj < lines.size(); jj++) {
                    linex = ((String)lines.elementAt(jj)).replace('\t', ' ');
                    if (linex.length() == 0
                            || linex.trim().startsWith("}") ) {
                        // end points past the closing brace or blank line, so that line is part of
                        // the entry. In grub.conf, by contrast, the ending line is not.
                        end = jj+1;
                        break;
                    }
                    if (linex.trim().startsWith("linux "))
                        posBoot = jj;
                }

                if (posTag >= 0 && mustbes != gots) {
                    //  remove this tagged entry, with its closing brace
                    for (int k = posTitl; k <=  jj;  k++)
                        lines.removeElementAt (posTitl); //  remove block
                    // The removal bound includes jj, the closing brace or blank line, so the brace
                    // goes with its entry. Scanning resumes at posTitl, where the following line
                    // now sits.
                    jj  = posTitl;
                    continue;
                }
                else if (posTag >= 0 && mustbes == gots) {
                    //  remove the tag from the title
                    String  titleSet = ((String)lines.elementAt(posTitl));
                    int mytag = titleSet.indexOf ("+"+bootTag);
                    if (mytag >= 0) {
                        titleSet = titleSet.substring(0,mytag)
                                + titleSet.substring(mytag+1+bootTag.length());
                        lines.setElementAt (titleSet, posTitl);
                    }
                    mytag = titleSet.indexOf ("+ "+bootTag);
                    if (mytag >= 0) {
                        titleSet = titleSet.substring(0,mytag)
                                + titleSet.substring(mytag+1+1+bootTag.length());
                        lines.setElementAt (titleSet, posTitl);
                    }

                    //  Remove my Lnx-memory on the linux line if it exists
                    String linel = (String) lines.elementAt (posBoot);
                    mytag = linel.indexOf ("mem=");
                    if (mytag >= 0) {
                        int endtag = mytag+ "mem=".length();
                        for (; endtag  < linel.length(); ++endtag)
                            if (Character.isWhitespace(linel.charAt(endtag))) {
                                break;
                            }
                        linel = linel.substring (0,mytag) + linel.substring (endtag);
                        lines.setElementAt (linel, posBoot);
                    }
                    --mustbes;
                }

                //  record my positions.
                if (posSysOne == -1) {
                    posSysOne = posTitl;
                    posLnxOne = posBoot;
                    posTagOne = posTag;
                    posEndOne = end;
                }
            } //  for-each-line  .

            if (cmd == 115) {
                //  append a copy of the first entry, tagged and with its memory set

                if (posSysOne < 0 || posLnxOne < 0 ) {
                    throw new  ODAException (Frase.format (mesgBadFile, new Frase(installCfgFilename)));
                }
                if (posEndOne == -1)  posEndOne = lines.size();
                int newPtr = posEndOne;
                int oldPtr = posSysOne;
                String  linex;
                // Here the tag and memory go on the copy instead. posEndOne lies past the closing
                // brace, so the copy carries its own brace and follows the original's.
                for (; oldPtr < posEndOne; ++newPtr) {
                    //  copy the body.
                    linex = (String) lines.elementAt (oldPtr++);
                    // The tag goes before the second single quote, or failing that the second
                    // double quote. So 'Ubuntu, with Linux 2.6.31-22-generic' becomes 'Ubuntu,
                    // with Linux 2.6.31-22-generic + abc'. Throwing here leaves the file on disk
                    // unchanged, since nothing has been written yet.
                    if (oldPtr-1 == posSysOne) { //  the title: insert my tag before its closing quote
                        int  indx = linex.indexOf('\'');
                        if (indx >= 0) indx = linex.indexOf('\'', indx+1);
                        if (indx  < 0) {
                            indx = linex.indexOf('\"');
                            if (indx >= 0) indx = linex.indexOf('\"', indx+1);
                        }
                        if (indx  < 0)
                            throw new  ODAException (Frase.format (mesgBadFile, new Frase(installCfgFilename)));
                        linex = linex.substring(0, indx) + " + " + bootTag
                                + linex.substring(indx);
                    }

                    // Trailing spaces are trimmed before mem= is appended, and only on the copy.
                    if (oldPtr-1 == posLnxOne) { //  the linux line: set the memory
                        linex = StringX.trimRightSpace (linex);
                        linex = linex + " mem=" + Integer.toString (memSegMB) + "M";
                    }
                    lines.insertElementAt (linex, newPtr);
                }
            } //  if INSTALL
            saveSysFile (origCfgFile);

            //  write the lines to a temp file, then back up and replace the file with sudo
            String  tmpfile = null;
            try {
                tmpfile = WinPeer.mkstemps
                    (XXAP.getTmpDir() + "/DrivAsstXXXXXX.cfg", 04);

                IOX.writeStringsToFile (tmpfile, lines);

                RuntimeX.execSudo (muierrctx,
                    new String[] {
                        "/bin/cp",  "-p",
                        origCfgFile.getAbsolutePath(), origCfgFilename,
                        ";",        "/bin/cp",
                        tmpfile, origCfgFile.getAbsolutePath()
                    }, null, true);
            }
            catch (InterruptedException ixx) {  throw ixx;  }
            catch (IOException ixx) {  throw ixx;  }
            finally {
                if (tmpfile != null)  new MoiFile (tmpfile).delete();
            }
            return "";
        }

        //  default memory segment for the target architecture
        protected  long  defaultMemSegLinux (long memsegDefault) {
            // The argument's value is never used; it is always replaced. Names must match exactly.
            // aarch64, armv7l and any unlisted arch give 4194304, x86_64 gives 524288, and i386
            // gives 16384.
            if (driver.linux_targetarch.equals("aarch64") || driver.linux_targetarch.equals("armv7l"))
                memsegDefault = 4096 * 1024;
            else if (driver.linux_targetarch.equals("x86_64"))
                memsegDefault = 512 * 1024;
            else if (driver.linux_targetarch.equals("i386"))
                memsegDefault = 16 * 1024;
            else
                memsegDefault = 4096 * 1024;
            return memsegDefault;
        }
    }

    //  the "Update" feature: downloads and installs the newest release.
    class Update extends XXAPDriverAssistDialog.Feature implements MuiInputee {
        //  a MuiBox to present this feature
        protected MuiBoxN       box_newrelease;

        public Update (MuiWindow muiInfo) {
            super();
            MoiFrases frases = new MoiFrases (this.getClass()); // init frases

            box_newrelease = new MuiBoxN  (frases, "Download & Update Software", new GridBagLayout());

            XXLIBOpenDriverAssistDialog.this.addText (box_newrelease, frases.fxyz("This option will download and install the newest software release."));

            setMuiDisable();
        }

        //  add your Stuff to the given FRASES, MuiDoxInput, and MuiFlip instances.
        public void addTo  (MoiFrases frases,
                MuiDoxInput input, MuiFlip flip, boolean update
                ) {
            // Control 117 is the id run() checks; the last argument is true only when an update
            // URL is set.
            input.add (frases, "Download & Update Program",
                    117, XXAP.getUpdateURL().length() > 0);
            flip.addFlip (117, box_newrelease);
            if (update) {
                input.updateVar (117);
            }
        }

        protected void setMuiDisable() {
            //  nothing to disable
        }

        //  support window commands, btns, updates, run
        public int   btnsEnabled (int id) { return    1; }
        public int   btnsVisible (int id) {  return btnsVisible(); }
        public int   btnsVisible (       ) {  return 1; }
        public int   statsVisible(int id) {  return 0; }
        private void getMuiInput () {
        }

        @Override
        public void  muiAction (Object ctrlObj, Object a2,Object a3) {
            // Any input change rereads the input and refreshes the disabled state; other actions
            // are ignored.
            if      (ctrlObj instanceof MuiInput)   {
                getMuiInput ();
                setMuiDisable();
                return;
            }
            return;
        }

        public void  run (int ctrlId, int row, int col,
            MuiErrorContext context, Component desktop, XCLIBOpenDriverServices driver)
            {
            if (ctrlId == 117) {
                ((XXAPFrame)XXAP.theMainFrame).installNewRelease
                    (context, XXAP.getUpdateURL(),  XXLIBOpenDriverAssistDialog.this.abort,
                     XXLIBOpenDriverAssistDialog.this.dox_op.getLabel(117, -1));
            }
        }
    }
	/**
	 * The {1} and {2} placeholders must be filled in before display.
	 */
	protected static String mesgTwainHelp1 =
		"The 'Sourcery' driver runs in conjunction with {2}; it"
		+ " cooperates with {2}'s 'Sourcery' feature. "
		+ "The 'Sourcery' driver allows sharing all of {2}'s"
		+ " sophisticated frame grabber and camera controls.";

	protected static String mesgTwainHelp2 =
		"The 'Stand Alone' driver runs without {2},"
		+ " requiring minimal computer system resources and not"
		+ " requiring the presence of any other {1} imaging applications. The 'Stand Alone'"
		+ " driver provides a minimum of interactive frame grabber and camera controls.";

	// The hardlock driver Linux Feature.
	class LnxHardlock
		extends XXAPDriverAssistDialog.Feature
		implements MuiInputee
	{
		protected MuiGOnInput gon_keyLNXtypes;
		protected MuiOnInput on_keyLNXIA32;
		protected MuiLostInput lst_keyLNXselect;
		protected MuiTextInput txt_keyLNXkernel;
		protected MuiOnInput on_keyLNXautoload;
		protected MuiBoxN	box_installdongle;
		protected MuiBoxN	box_removedongle;
		protected int	flags;
		final private boolean oldHardlockGui = false;

		// Constructor.
		@SuppressWarnings("unused")
        public LnxHardlock(
			MuiWindow main,
			int flags)
		{
			// Copy arguments.
			this.flags = flags;

			MoiFrases frases = new MoiFrases(getClass());

			//***** Install Driver panel.
			// Key types: 1 parallel port, 2 PCI card, 4 USB.
			int types = XXAP.getPropInt("hardlock.driver.types", 4);
			if (driver.linux_targetarch.equals("i386")) {
				if ((driver.linux_majversion.equals("2.4"))
					|| (driver.linux_majversion.equals("2.6"))) {
				}
				// On i386 the parallel and PCI bits are always added to the configured types, so
				// the default 4 becomes 7.
				types |= 2 | 1;
			}
			gon_keyLNXtypes = new MuiGOnInput(this, new RefIntVar(types), true
				, 48);
			gon_keyLNXtypes.addItem(frases, "Support Parallel Port Type",
				"Linux: Support Parallel Port Authorization Key Type"
				, 1, 1, true);
			gon_keyLNXtypes.addItem(frases, "Support PCI Card Type",
				"Linux: Support PCI Card Authorization Key Type"
				, 2, 2, true);
			gon_keyLNXtypes.addItem(frases, "Support USB Type",
				"Linux: Support USB Authorization Key Type"
				, 4, 4, true);

			// Install Linux IA32 architecture.
			on_keyLNXIA32 = new MuiOnInput(this, new RefIntVar(0), -1, 1
				, frases, "Install Linux IA32 Libaries"
				, "Linux: Install Linux IA32 Libaries"
				, true, driver.isLinux64
				, 48);
			setMuiDisable();

			// Finish the panel.
			box_installdongle = new MuiBoxN(frases,
				"Install Authorization Key Driver", new GridBagLayout());

			Frase note1 = frases.fxyz(
				"Use this option after receiving a message such as"
				+ " 'The authorization key's required driver can't be found'.");
			frases.fxyz(
				"A version need only be selected for use with parallel and PCI-card type keys.");

			// Notes are appended in order: the general note, the SU note, then an architecture
			// note for x86_64 or ARM.
			Frase note2 = note1.cat(Frase.ss(), mesgFormat0123(mesgLinuxSUNote));
			if (driver.linux_targetarch.equals("x86_64"))
				note2 = note2.cat(Frase.ss(), mesgFormat0123(mesgLinuxIa32Note));
			if (driver.linux_targetarch.equals("aarch64") || driver.linux_targetarch.equals("armv7l"))
				note2 = note2.cat(Frase.ss(), frases.fxyz(
					"Authorization keys are not supported on ARM processors."));
			// Rows start at the row returned after the install notes. The type choices take 3
			// rows, so the IA32 choice goes below them.
			int gridy = addText(box_installdongle, note2);
			AwtX.gridBagAdd(box_installdongle, 0, gridy, 1, 3,
				GridBagConstraints.EAST, gon_keyLNXtypes, MuiStyle.getScaledVerticalInsets(75));
			gridy += 3;
			AwtX.gridBagAdd(box_installdongle, 0, gridy, 1, 3,
				GridBagConstraints.EAST, on_keyLNXIA32, MuiStyle.getScaledVerticalInsets(125));
		}

		public void addTo(
			MoiFrases frases,
			MuiDoxInput iv,
			MuiFlip flip,
			boolean immediate)
		{
			// 4193 is the id that links the input entry, the flip panel, btnsEnabled and run. The
			// entry is added only when the panel was built.
			if (box_installdongle != null) {
				iv.add(frases, "Install Authorization Key Driver"
					, 4193, true);
				flip.addFlip(4193, box_installdongle);
				if (immediate)
					iv.updateVar(4193);
			}
			if (box_removedongle != null) {
			}
		}

		protected void setMuiDisable()
		{
		}

		public int btnsEnabled(
			int option)
		{
			int mask = btnsVisible(option);
			// On ARM the low three bits are cleared, so 6 becomes 0 and nothing can be pressed for
			// 4193. This matches the panel note that ARM has no key support.
			if (option == 4193) {
				if (driver.linux_targetarch.equals("aarch64") || driver.linux_targetarch.equals("armv7l"))
					mask &= ~7;
			}
			return mask;
		}

		public int btnsVisible(
			int option)
		{
			return btnsVisible();
		}

		public int btnsVisible()
		{
			// With flag bit 1 set, only button bit 2 is shown. Otherwise bits 2 and 4 are shown,
			// giving 6.
			return ((flags & 1) != 0) ? 2 : 6;
		}

		public int statsVisible(
			int option)
		{
			return 96;
		}

		@SuppressWarnings("unchecked")
        private void getMuiInput()
		{
		}

		@Override
        public void muiAction(
			Object source,
			Object event,
			Object obj)
		{
			// Any input change re-reads the inputs and refreshes the disable state.
			if ((source instanceof MuiInput)) {
				getMuiInput();
				setMuiDisable();
			}
		}

		public void run(
			int option,
			int oldvalue,
			int newvalue,
			MuiErrorContext ecs,
			Component waiton,
			XCLIBOpenDriverServices driver)
		{
			// Option 4193 takes exactly one path: with an old value of 4 it removes instead of
			// installing. Option 4194 always removes.
			if ((option == 4193) &&
				(oldvalue != 4))
				runInstall(option, ecs, waiton, driver);
			if ((option == 4194) ||
				(option == 4193 &&
				oldvalue == 4))
				runRemove(option, ecs, waiton, driver);
		}

		// Start a busy cursor and do the install.
		protected void runInstall(
			int option,
			MuiErrorContext ecs,
			Component waiton,
			XCLIBOpenDriverServices driver)
		{
			MuiWaitCursor waitcursor = null;
			int installtypes = 0;
			// The outer try exists for its finally, which disposes the wait cursor on every exit,
			// including the early return below.
			try {
				// Errors from the IA32 step are logged here and do not stop the key install that
				// follows.
				try {
					// No wait cursor is shown when running from a script.
					if (!MuiSystem.currentThreadIsScript())
						waitcursor = new MuiWaitCursor(waiton, 100);

					// Linux IA-32 architecture.
					if (driver.isLinux64) {
						int installIA = on_keyLNXIA32.getTheVar().get();
						if (installIA != 0) {
							driver.installLinuxIA32(ecs, true);
							updateStatusIA32();
						}
					}
				} catch (java.io.IOException e) {
					ErrLog.post(ecs, e);
				} catch (java.lang.InterruptedException e) {
					ErrLog.post(ecs, e);
				}

				// Install selected authorization key variants.
				try {
					installtypes = gon_keyLNXtypes.getTheVar().get();
					// On i386 the parallel type is installed even if it was unchecked.
					if (driver.linux_targetarch.equals("i386"))
						installtypes |= 1;
					// Parallel port and PCI card keys need a compiled driver.
					if ((installtypes & (1 | 2)) != 0) {
						// Without a compiler this returns before any key type is installed, USB
						// included.
						if (!driver.canCompileDriversLinux()) {
							ErrLog.postErrorECS(0, ecs, Frase.format(mesgLnxCantCompile,
								new Frase("authorization key")));
							return;
						}
						driver.compileHardlockLinux(ecs, true);
					}
					// The reboot message appears only when the install reports true.
					if (driver.installHardlockLinux2(ecs, true, installtypes)) {
						Frase[] frase = Frase.roff(MuiStyle.largeLabelFont(), mesgAreaWidth,
							mesgFormat0123(mesgOsReboot2));
						new MuiMesgDialog(getFrame(), getFraseTitle(), getScriptTitle()
							, frase, MuiStyle.largeLabelFont());
					}
				} catch (java.io.IOException e) {
					ErrLog.post(ecs, e);
				} catch (java.lang.InterruptedException e) {
					ErrLog.post(ecs, e);
				}
			} finally {
				if (waitcursor != null)
					waitcursor.dispose();
			}
		}

		// Remove the authorization key driver.
		@SuppressWarnings("unused")
        protected void runRemove(
			int option,
			MuiErrorContext ecs,
			Component waiton,
			XCLIBOpenDriverServices driver)
		{
			MuiWaitCursor waitcursor = null;
			try {
				driver.uninstallHardlockLinux2(ecs, true);
			} catch (java.io.IOException e) {
				ErrLog.post(ecs, e);
			} catch (java.lang.InterruptedException e) {
				ErrLog.post(ecs, e);
			} finally {
				if (waitcursor != null)
					waitcursor.dispose();
			}
		}

	}


	// The hardlock driver Windows Feature.
	class WinHardlock
		extends XXAPDriverAssistDialog.Feature
		implements MuiInputee
	{
		protected MuiBoxN	box_installdongle;
		protected MuiBoxN	box_removedongle;
		protected int	flags;

		// Constructor.
		@SuppressWarnings("unused")
        public WinHardlock(
			MuiWindow main,
			int flags)
		{
			// Copy arguments.
			this.flags = flags;

			MoiFrases frases = new MoiFrases(getClass());

			//***** Install Driver panel.
			box_installdongle = new MuiBoxN(frases,
				"Install Authorization Key Driver", new GridBagLayout());
			Frase note1 = frases.fxyz(
				"Use this option after receiving a message such as"
				+ " 'The authorization key's required driver can't be found'.");

			// The warning about terminating the software appears only when flag bit 1 is clear,
			// which is also when button bit 4 is visible.
			if ((flags & 1) == 0) {
				note1 = note1.cat(Frase.ss(),
					Frase.format(frases.fxyz("Note: Uninstalling may terminate {0}."),
					new Frase(XXAP.getSoftN())));
			}
			if (driver.isWinNT) {
				note1 = note1.cat(Frase.ss(), mesgFormat0123(mesgWinNTAdminNote));
			}
			// Uses non-short-circuit |, so every flag is read. The result is the same as with ||.
			if (driver.isWinVS | driver.isWinVSx64 | driver.isWin7
					| driver.isWin7x64 | driver.isWin81011
					| driver.isWin81011x64) {
				note1 = note1.cat(Frase.ss(), mesgFormat0123(mesgWinVSAdminNote));
			}
			addText(box_installdongle, note1);
		}

		public void addTo(
			MoiFrases frases,
			MuiDoxInput iv,
			MuiFlip flip,
			boolean immediate)
		{
			if (box_installdongle != null) {
				iv.add(frases, "Install Authorization Key Driver"
					, 4193, true);
				flip.addFlip(4193, box_installdongle);
				if (immediate)
					iv.updateVar(4193);
			}
			if (box_removedongle != null) {
			}
		}

		protected void setMuiDisable()
		{
		}

		public int btnsEnabled(
			int option)
		{
			return btnsVisible(option);
		}

		public int btnsVisible(
			int option)
		{
			return btnsVisible();
		}

		public int btnsVisible()
		{
			return ((flags & 1) != 0) ? 2 : 6;
		}

		public int statsVisible(
			int option)
		{
			return STAT_NEEDADMIN;
		}

		@SuppressWarnings("unchecked")
        private void getMuiInput()
		{
		}

		@Override
        public void muiAction(
			Object source,
			Object event,
			Object obj)
		{
			if ((source instanceof MuiInput)) {
				getMuiInput();
				setMuiDisable();
			}
		}

		public void run(
			int option,
			int oldvalue,
			int newvalue,
			MuiErrorContext ecs,
			Component waiton,
			XCLIBOpenDriverServices driver)
		{
			// Nothing runs unless the platform is Windows.
			if (driver.isWindows) {
				if ((option == 4193) &&
					(oldvalue != 4))
					runInstall(option, ecs, waiton, driver);
				if ((option == 4194) ||
					(option == 4193 &&
					oldvalue == 4))
					runRemove(option, ecs, waiton, driver);
			}
		}

		// Install the key driver and suggest a restart.
		protected void runInstall(
			int option,
			MuiErrorContext ecs,
			Component waiton,
			XCLIBOpenDriverServices driver)
		{
			// The message is built before the install but shown only if the install call returns
			// true.
			Frase[] frase = Frase.roff(MuiStyle.largeLabelFont(), mesgAreaWidth,
				Frase.format(mesgRestartKey, new Frase(XXAP.getSoftNT())));
			// The last argument is true here and false in runRemove. That argument is the only
			// difference between the two calls.
			if (XXAPFrame.installKeyAndPost(getFrame(), true, false, true, "", true))
				new MuiMesgDialog(getFrame(), getFraseTitle(), getScriptTitle()
				, frase, MuiStyle.largeLabelFont());
		}

		// Remove the key driver.
		@SuppressWarnings("unused")
        protected void runRemove(
			int option,
			MuiErrorContext ecs,
			Component waiton,
			XCLIBOpenDriverServices driver)
		{
			XXAPFrame.installKeyAndPost(getFrame(), true, false, true, "", false);
		}

	}



	//*****************************************************************************
	// The following are the corresponding driver-specific Features.

	// The Twain driver Feature.
	class TwainDriver
		extends XXAPDriverAssistDialog.Feature
		implements MuiInputee
	{
		protected MuiOnInput on_twainSourcery;
		protected MuiOnInput on_twainStandAlone;
		protected MuiDoxInput dox_twainbitselect;
		protected MuiListInput lst_sampleBits;
		protected MuiOnInput on_autoClose;
		protected MuiOnInput on_autoLive;
		protected MuiOnInput on_fileXfer;
		protected MuiDoxInput dox_sampleLsb;
		protected MuiOnInput on_sourceryAutoStart;
		protected MuiDoxInput dox_noUISnapMode;
		protected MuiDoxInput dox_sampleBits;
		protected MuiFileInput fi_videosetupfile;
		protected MuiLostInput lst_videosetupname;
		protected MuiDoxInput dox_usevideosetup;
		protected MuiBoxN box_installtwaindriver;
		protected MuiBoxN box_uninstalltwaindriver;

		// Registry info.
		protected String HKEY = "HKCU";
		protected String SUBKEY = "SOFTWARE\\EPIX\\TWAIN\\PIXCI";
		protected String SUBKEY0 = "SOFTWARE\\EPIX\\TWAIN";
		protected String SUBKEYXCAP = "SOFTWARE\\EPIX\\XCAP";

		// Dialog reference.
		protected XXLIBOpenDriverAssistDialog s;

		/**
		 * Reads driver and pxlib from the outer dialog, so both must be set before this is
		 * constructed. setMuiDisable runs before the boxes are built, and the box stays empty when
		 * driver.isWindows is false.
		 */
		public TwainDriver(final MuiWindow window, final XXLIBOpenDriverAssistDialog dialog)
		{
			super();
			this.s = dialog;
			final MoiFrases frases = new MoiFrases(getClass());
			boolean is64 = driver.isWindows64;
			boolean is64p = Jpximage.pixelptrsize() == 8;

			on_twainSourcery = new MuiOnInput(this, new RefIntVar(0), -1,
			    0x0001, frases, "Install 'Sourcery' Driver",
			    "TWAIN: Install 'Sourcery' Driver", true, true, 0x0030);
			on_twainStandAlone = new MuiOnInput(this, new RefIntVar(0), -1,
			    0x0001, frases, "Install 'Stand-Alone' Driver",
			    "TWAIN: Install 'Stand-Alone' Driver", true, true, 0x0030);
			  dox_twainbitselect = new MuiDoxInput(this, new RefIntVar(
			      32), -1, true, 0x0030);
			    dox_twainbitselect.addItem(frases, "Application is 32 bit",
			        "TWAIN: For 32 bit Applications", 32, true);
			    dox_twainbitselect.addItem(frases, "64 bit",
			        "TWAIN: For 64 bit Applications", 64, true);

			on_autoClose = new MuiOnInput(this, new RefIntVar(0),
			    -1, 0x0001, frases, "Force Dialog Close",
			    "TWAIN: Force Dialog Close", true, true, 0x0000);
			on_autoLive = new MuiOnInput(this, new RefIntVar(0),
			    -1, 0x0001, frases, "Show-UI Live Mode",
			    "TWAIN: Show-UI Live Mode", true, true, 0x0000);
			on_fileXfer = new MuiOnInput(this, new RefIntVar(0),
			    -1, 0x0001, frases, "Allow File Transfer Mode",
			    "TWAIN: File Transfer Mode", true, true, 0x0000);
			dox_noUISnapMode = new MuiDoxInput(this, new RefIntVar(
			    117), -1, true, 0x4000);
				dox_noUISnapMode.addHead(frases, "TWAIN User Interface disabled?", "", "", 0, true);
			    dox_noUISnapMode.addItem(frases, "Snap upon DAT_USERINTERFACE/MSG_ENABLEDS",
			        "TWAIN: Snap upon DAT_USERINTERFACE/MSG_ENABLEDS", 117, true);
				dox_noUISnapMode.addItem(frases, "Snap upon DAT_IMAGEXFER/MSG_GET",
				    "TWAIN: Snap upon DAT_IMAGEXFER/MSG_GET", 120, true);
			dox_sampleBits = new MuiDoxInput(this, new RefIntVar(
			    110), -1, true, 0x0030);
			    dox_sampleBits.addItem(frases, "Negotiate",
			        "TWAIN: Negotiate Bits per Sample", 110, true);
			    dox_sampleBits.addItem(frases, "Force Bits",
			        "TWAIN: Force Bits per Sample",
			        102, true);
			lst_sampleBits = new MuiListInput(this, new RefIntVar(
			    0), frases, "Sample Data", "TWAIN: Sample Data",
			    MuiStyle.intWidth, true, 0x0000);
			  lst_sampleBits.addItem(frases, "Video's Bits",
			      "TWAIN: Video's Bits per Sample", 0);
			  lst_sampleBits.addItem(frases, "8 Bits", "TWAIN: 8 Bits per Sample",
			      8);
			  lst_sampleBits.addItem(frases, "10 Bits", "TWAIN: 10 Bits per Sample",
			      10);
			  lst_sampleBits.addItem(frases, "12 Bits", "TWAIN: 12 Bits per Sample",
			      12);
			  lst_sampleBits.addItem(frases, "14 Bits", "TWAIN: 14 Bits per Sample",
			      14);
			  lst_sampleBits.addItem(frases, "16 Bits", "TWAIN: 16 Bits per Sample",
			      16);
			dox_sampleLsb = new MuiDoxInput(this, new RefIntVar(
			    0), -1, true, 0x0000);
			    dox_sampleLsb.addItem(frases, "Left", "TWAIN: Sample MSB Conversion",
			        0, true);
			    dox_sampleLsb.addItem(frases, "Right Justify Sample Data",
			        "TWAIN: Sample LSB Conversion",
			        1, true);
			fi_videosetupfile = new MuiFileInput(this, window, new RefStringVar(""), frases,
			    "Video Setup File Name", "TWAIN: Video Setup File Name", frases,
			    "TWAIN Video Setup File Name", true, MuiStyle.strWidth / 2,
			    0x0000, 0x0000, 0x50000, ".fmt,*.*", MuiSystem.theDefaultDirectory);
			lst_videosetupname = new MuiLostInput(this, new RefObjectVar(null), frases,
			    "Video Format Name", "TWAIN: Video Format Name",
			    MuiStyle.strWidth / 2, true, 0x0000);
			dox_usevideosetup = new MuiDoxInput(this, new RefIntVar(
			    110), -1, true, 0x0030);
			    dox_usevideosetup.addItem(frases, "Use",
			        "TWAIN: Use Video Setup File", 102, true);
			    dox_usevideosetup.addItem(frases, "Use",
			        "TWAIN: Use Video Format Name", 110, true);

			on_sourceryAutoStart = new MuiOnInput(this, new RefIntVar(0), -1,
			    1, frases, "Twain Sourcery Auto Start's XCAP",
			    "TWAIN: Sourcery Auto Start's XCAP", true, true, 0x0000);

			setMuiDisable();

			box_installtwaindriver = new MuiBoxN(frases,
			    "Install " + pxlib.getBoardName() + " TWAIN Driver",
			    new GridBagLayout());

			if (driver.isWindows)
			{
				Frase noteFrase = frases.fxyz("The " + pxlib.getBoardName()
				    + " TWAIN driver allows TWAIN compliant applications to use the "
				    + pxlib.getBoardName() + " " + pxlib.getBoardLongNoun() +
				    ".");
				if (driver.isWinNT) noteFrase =
				    noteFrase.cat(Frase.ss(),
				    mesgFormat0123(mesgWinNTAdminNote));
				if (driver.hasWinUAC) noteFrase =
				    noteFrase.cat(Frase.ss(),
				    mesgFormat0123(mesgWinVSAdminNote));
				noteFrase =
				    noteFrase.cat(Frase.ss(), frases.fxyz("This driver is NOT needed for use of video capture, display, save, etc. features in " +
								   XXAP.getSoftN() + "."));
				if (noteFrase != null) addText(box_installtwaindriver,
				    noteFrase);

				MuiBoxN driverBox = new MuiBoxN(frases, "Driver",
				    new GridBagLayout());
				dox_twainbitselect.setLayout(new FlowLayout());
					AwtX.gridBagAdd(driverBox, 0, -1, 2, 1,
					    GridBagConstraints.EAST,
					    on_twainStandAlone);
					AwtX.gridBagAdd(driverBox, 0, -1, 2, 1,
					    GridBagConstraints.EAST,
					    on_twainSourcery);
				// The 32/64 choice is shown only on 64-bit Windows; elsewhere it keeps its initial
				// value of 32.
				if (is64) AwtX.gridBagAdd(driverBox, 0, -1, 2, 2,
				    GridBagConstraints.EAST, dox_twainbitselect);
				AwtX.gridBagAdd(driverBox, 0, -1, 1, 1,
				    GridBagConstraints.EAST, lst_videosetupname);
				// Each Use button from dox_usevideosetup sits beside its input: 110 next to the
				// format name, 102 next to the setup file.
				AwtX.gridBagAdd(driverBox, 1, -1, 1, 1,
				    GridBagConstraints.WEST,
				    dox_usevideosetup.getComponent1(110, -1));
				AwtX.gridBagAdd(driverBox, 0, -1, 1, 1,
				    GridBagConstraints.EAST, fi_videosetupfile);
				AwtX.gridBagAdd(driverBox, 1, -1, 1, 1,
				    GridBagConstraints.WEST,
				    dox_usevideosetup.getComponent1(102, -1));

				MuiPanel panel = new MuiPanel(new GridBagLayout());

				dox_sampleLsb.setLayout(new FlowLayout());
				dox_sampleBits.setLayout(new FlowLayout());
					AwtX.gridBagAdd(panel, 0, -1, 2, 1,
					  GridBagConstraints.WEST, on_autoLive);
					AwtX.gridBagAdd(panel, 0, -1, 2, 1,
					  GridBagConstraints.WEST, on_fileXfer);
				AwtX.gridBagAdd(panel, 0, -1, 2, 1,
				  GridBagConstraints.WEST, on_sourceryAutoStart);
				AwtX.gridBagAdd(panel, 0, -1, 1, 1,
				  GridBagConstraints.WEST, lst_sampleBits);
				AwtX.gridBagAdd(panel, 1, -1, 1, 1,
				  GridBagConstraints.WEST, dox_sampleBits);
				AwtX.gridBagAdd(panel, 0, -1, 2, 1,
				  GridBagConstraints.WEST, dox_sampleLsb);
				AwtX.gridBagAdd(panel, 0, -1, 2, 2,
				    GridBagConstraints.WEST, dox_noUISnapMode);

				AwtX.gridBagAdd(box_installtwaindriver, 0,
				    -1, 1, 1, GridBagConstraints.EAST,
				    GridBagConstraints.BOTH, driverBox);
				AwtX.gridBagAdd(box_installtwaindriver, 0,
				    -1, 1, 1, GridBagConstraints.EAST,
				    GridBagConstraints.BOTH,
				    new MuiBox1(frases, "Options", new MuiScrollPanel(panel, 0, 2)));
			}
		}

		protected boolean init = false;

		/**
		 * Registry values are read only on the first call, which comes from btnsEnabled. Format
		 * names must be loaded before loadParms, because loadParms checks the stored name against
		 * the list.
		 */
		protected void initWhenSelected()
		{
			if (init) return;
			init = true;

			loadFormatNames();
			loadParms();

			setMuiDisable();
		}

		@Override
		public void addTo(final MoiFrases frases, final MuiDoxInput dox,
		    final MuiFlip flp, final boolean select)
		{
		    dox.addItem(frases, "Install " + pxlib.getBoardName() + " TWAIN Driver",
		        DOINSTALLTWAIN,
		        true);
		    flp.addFlip(DOINSTALLTWAIN, box_installtwaindriver);
		    // The uninstall entry is offered only when its box exists. Ids 8225 and 8226 must
		    // match those checked in run.
		    if (box_uninstalltwaindriver != null)
			{
			    dox.addItem(frases, "UnInstall " + pxlib.getBoardName() +
			        " TWAIN Driver", DOREMOVETWAIN,
			        true);
			    flp.addFlip(DOREMOVETWAIN, box_uninstalltwaindriver);
			}
		    if (select) dox.updateVar(DOINSTALLTWAIN);
		}

		protected void setMuiDisable()
		{
			on_sourceryAutoStart.setActive(on_twainSourcery.getTheVar().
			    get() != 0, 0);
			// The file and format-name inputs apply only to the stand-alone driver, and only the
			// one picked by dox_usevideosetup (102 file, 110 name) is active.
			fi_videosetupfile.setActive(on_twainStandAlone.getTheVar().
			    get() != 0 &&
			    dox_usevideosetup.getTheVar().get() == 102, 0);
			lst_videosetupname.setActive(on_twainStandAlone.getTheVar().
			    get() != 0 &&
			    dox_usevideosetup.getTheVar().get() == 110, 0);
			// Force Bits paired with Video's Bits (0) is switched back to Negotiate, so Force is
			// never left with a count of 0.
			if (lst_sampleBits.getTheVar().get() == 0 &&
			    dox_sampleBits.getTheVar().get() == 102)
			    dox_sampleBits.updateVar( 110);
		}

		@Override
		public int btnsEnabled(final int idx)
		{
			initWhenSelected();

			int btns = btnsVisible(idx);
			// Bit 2 is cleared when neither driver is checked, leaving bits 4 and 8 as returned by
			// btnsVisible.
			if (on_twainSourcery.getTheVar().get() == 0 &&
			    on_twainStandAlone.getTheVar().get() == 0)
			    btns &= ~BTN_INSTALL;

			return btns;
		}

		@Override
		public int btnsVisible(final int idx)
		{
			return btnsVisible();
		}

		@Override
		public int btnsVisible()
		{
			return BTN_INSTALL | BTN_UNSTALL | BTN_HELP;
		}

		@Override
		public int statsVisible(final int idx)
		{
			return STAT_NEEDADMIN;
		}

		private void getMuiInput()
		{
		}

		@Override
		public void muiAction(final Object obj, final Object arg,
		    final Object arg2)
		{
			if (obj instanceof MuiInput)
			{
				getMuiInput();
				setMuiDisable();
			}

			// The outer dialog re-checks its own state, because enabled buttons depend on these
			// two checkboxes.
			if (obj.equals(on_twainSourcery) ||
			    obj.equals(on_twainStandAlone))
			    s.setMuiDisable();
		}

		protected void runInstall(final int sel, final MuiErrorContext ec,
	      final Component parent, final XCLIBOpenDriverServices ds)
		{
			boolean is64 = ds.isWindows64;
			boolean is64p = Jpximage.pixelptrsize() == 8;

			boolean failInstall = false;

			try
			{
				String winDir = WinPeer.GetWindowsDirectory();

				String xclibDir;
				// Only a 64-bit system with 64 selected uses TWAIN_64. A 32-bit driver on 64-bit
				// Windows goes under SysWow64\TWAIN_32, and on 32-bit Windows directly under
				// TWAIN_32.
				if (is64 && dox_twainbitselect.getTheVar().get() ==
				  64)
					xclibDir = winDir + File.separator + "TWAIN_64" +
				    File.separator + "EPIX_XC";
				else
				{
					if (is64)
					winDir += File.separator + "SysWow64";
					xclibDir = winDir + File.separator + "TWAIN_32" +
				    File.separator + "EPIX_XC";
				}

				// The target folder is created before any copy. A failed copy of one driver still
				// lets the other driver be copied.
				ds.fileMkdirsRunas2(ec, xclibDir, true);

				if (on_twainSourcery.getTheVar().get() != 0)
				{
				  String source = "";
					if (is64 && dox_twainbitselect.getTheVar().get() ==
				    64) source = ds.pathTwainSourcery64Driver;
					else source = ds.pathTwainSourcery32Driver;

					String target = xclibDir + File.separator +
					    new MoiFile(source).getName();
					if (!ds.fileCopyRunas2(ec, source, target, true))
					    failInstall = true;
				}
				if (on_twainStandAlone.getTheVar().get() != 0)
				{
				  String source = "";
					if (is64 && dox_twainbitselect.getTheVar().get() ==
				    64) source = ds.pathTwainStandAlone64Driver;
					else if (ds.isWin95 || ds.isWin98 || ds.isWinME)
					source = ds.pathTwainStandAlone95Driver;
					else source = ds.pathTwainStandAlone32Driver;

					String target = xclibDir + File.separator +
					    new MoiFile(source).getName();
					if (!ds.fileCopyRunas2(ec, source, target, true))
					    failInstall = true;
				}
			} catch (final IOException ex)
			{
				ErrLog.post(ec, ex);
				failInstall = true;
			} catch (final InterruptedException ex)
			{
				ErrLog.post(ec, ex);
				failInstall = true;
			}

			if (failInstall)
			{
				ErrLog.postErrorECS(0, ec,
				  mesgCantInstallDriver);
			}

			// Starts true so that a thrown exception is reported as a failed save. Parameters are
			// saved even when the driver copy failed.
			boolean failParms = true;
			try
			{
				failParms = !saveParms(ec);
			} catch (final IOException ex)
			{
				ErrLog.post(ec, ex);
			} catch (final InterruptedException ex)
			{
				ErrLog.post(ec, ex);
			}

			if (failParms)
			{
				ErrLog.postErrorECS(0, ec, XXLIBOpenDriverParms.mesgCantSaveReg);
			}
			else
			{
				ErrLog.postLog(ec, "Registry key " + HKEY + "\\" +
				    SUBKEY + " set.");
			}
		}

		protected void runRemove(final int sel, final MuiErrorContext ec,
	      final Component parent, final XCLIBOpenDriverServices ds)
		{
			boolean is64 = ds.isWindows64;
			boolean is64p = Jpximage.pixelptrsize() == 8;

			boolean failUninstall = false;

			String[] twainDrivers =
			{
				ds.pathTwainSourcery32Driver,
				ds.pathTwainSourcery64Driver,
				ds.pathTwainStandAlone64Driver,
				ds.pathTwainStandAlone32Driver,
				ds.pathTwainStandAlone95Driver
			};
			try
			{
				// Visits bits 32 and then 64; doubling to 128 ends the loop. On 64-bit Windows the
				// two passes clean TWAIN_32 under SysWow64 and then TWAIN_64. Otherwise both
				// passes target the same TWAIN_32 folder, and the exists check makes the second
				// pass skip files already deleted.
				for (int bits = 32; bits <= 32 * 2; bits *= 2)
				{
					// Re-read on every pass so that SysWow64 is appended to a fresh path and never
					// twice.
					String winDir = WinPeer.GetWindowsDirectory();

					String xclibDir;
				if (is64 && bits == 64) xclibDir = winDir + File.separator +
				    "TWAIN_64" + File.separator + "EPIX_XC";
					else
				{
					if (is64) winDir += File.separator + "SysWow64";
				xclibDir = winDir + File.separator + "TWAIN_32" +
				    File.separator + "EPIX_XC";
				}

					for (int jdx = 0; jdx < twainDrivers.length;
	      jdx++)
					{
						// A driver path left empty by the services object names no file, so it is
						// skipped instead of forming a bare directory target.
						if (twainDrivers[jdx].length() == 0) continue;

						String target = xclibDir + File.separator +
						    new MoiFile(twainDrivers[jdx]).getName();

				// Absent files are not an error; only a failed delete of an existing file marks
				// the uninstall as failed.
				if (!new MoiFile(target).exists()) continue;

						if (!ds.fileDeleteRunas2(ec, target, true))
						    failUninstall = true;
					}
				}
			} catch (final IOException ex)
			{
				ErrLog.post(ec, ex);
				failUninstall = true;
			} catch (final InterruptedException ex)
			{
				ErrLog.post(ec, ex);
				failUninstall = true;
			}

			if (failUninstall)
			{
				ErrLog.postErrorECS(0, ec,
				  mesgCantUninstallDriver);
			}

			// -1 stays if cleanParms throws. cleanParms returns 1 when neither key existed, which
			// posts neither the log line nor the error.
			int stat = -1;
			try
			{
				stat = cleanParms(ec);
			} catch (final IOException ex)
			{
				ErrLog.post(ec, ex);
			} catch (final InterruptedException ex)
			{
				ErrLog.post(ec, ex);
			}

			if (stat == 0)
			{
				ErrLog.postLog(ec, "Registry key " + HKEY + "\\" +
				    SUBKEY0 + " removed.");
			}

			if (stat == -1) ErrLog.postErrorECS(0, ec,
			    XXLIBOpenDriverParms.mesgCantRemoveReg);
		}

		/**
		 * Operation 8225 with button 0x0004 runs the uninstall rather than the install, and
		 * 8226 always uninstalls. Both ids must match those registered in addTo.
		 */
		@Override
		public void run(final int oper, final int btn,
	      final int flags, final MuiErrorContext ec,
	      final Component parent, final XXAPDriverServices ds)
		{
			if (oper == DOINSTALLTWAIN && btn != BTN_UNSTALL)
			    runInstall(oper, ec, parent, (XCLIBOpenDriverServices) ds);
			if (oper == DOREMOVETWAIN ||
			    oper == DOINSTALLTWAIN &&
			    btn == BTN_UNSTALL)
			    runRemove(oper, ec, parent, (XCLIBOpenDriverServices) ds);
		}

		protected void loadParms()
		{
			int twainForceDialogClose = WinPeer.RegQueryValueDword(
			    HKEY, SUBKEY, 0, "TwainForceDialogClose",
			    0);
			int twainDefaultSampleBits = WinPeer.RegQueryValueDword(
			    HKEY, SUBKEY, 0,
			    "TwainDefaultBitsPerSample", 0);
			int twainForceSampleBits = WinPeer.RegQueryValueDword(
			    HKEY, SUBKEY, 0, "TwainForceBitsPerSample",
			    0);
			int twainShowUIMode = WinPeer.RegQueryValueDword(HKEY,
			    SUBKEY,
			    0, "TwainShowUIVideoMode",
			    0);
			int twainAllowFileTransferMode = WinPeer.RegQueryValueDword(
			    HKEY, SUBKEY, 0, "TwainAllowFileTransferMode",
			    0);
			int twainRightJustifyConversion = WinPeer.RegQueryValueDword(
			    HKEY, SUBKEY, 0,
			    "TwainRightJustifyConversion", 0);
			int twainNoUISnapMode = WinPeer.RegQueryValueDword(HKEY,
			    SUBKEY,
			    0, "TwainNoUISnapMode",
			    0);
			int xcapSourceryAutoStart = WinPeer.RegQueryValueDword(
			    HKEY, SUBKEYXCAP, 0,
			    "XCAPSourceryAutoStart", 0);
			String twainVideoFormatFile = WinPeer.RegQueryValueString(
			    HKEY, SUBKEY, 0, "TwainVideoFormatFile");
			String twainVideoFormatName = WinPeer.RegQueryValueString(
			    HKEY, SUBKEY, 0, "TwainVideoFormatName");

			on_autoClose.updateVar(twainForceDialogClose);
			// Only the stored value 0x006C turns Show-UI Live Mode on; any other value turns it
			// off.
			on_autoLive.updateVar(twainShowUIMode == 0x006C ? 1
			    : 0);
			on_fileXfer.updateVar(twainAllowFileTransferMode);
			dox_sampleLsb.updateVar(twainRightJustifyConversion);
			on_sourceryAutoStart.updateVar(xcapSourceryAutoStart);
			  // A stored 0 means nothing was saved and maps to the first choice, 117.
			  dox_noUISnapMode.updateVar(twainNoUISnapMode == 0 ? 117 : twainNoUISnapMode);
			fi_videosetupfile.updateVar(twainVideoFormatFile == null ? "" :
			    twainVideoFormatFile);

			// A nonzero forced bit count selects Force Bits (102) and shows that count in the
			// list. Otherwise Negotiate (110) is selected and the default count is shown.
			dox_sampleBits.updateVar(twainForceSampleBits != 0 ? 102
			    : 110);
			lst_sampleBits.updateVar(twainForceSampleBits != 0 ?
			    twainForceSampleBits : twainDefaultSampleBits);
			// Used when no name is stored or when the stored name is not in the loaded list.
			String defFmtName = PIXCI.enumXclibFormatNames(-1, 0);
			if (twainVideoFormatName != null &&
			    lst_videosetupname.hasItem(twainVideoFormatName))
			    lst_videosetupname.setVar(new RefObjectVar(twainVideoFormatName));
				else lst_videosetupname.setVar(new RefObjectVar(defFmtName));

			// The setup file (102) is chosen only when a file is stored but no format name; every
			// other case selects the format name (110).
			if (twainVideoFormatName == null && twainVideoFormatFile != null) dox_usevideosetup.updateVar(102);
			else dox_usevideosetup.updateVar(110);
		}

		/**
		 * Returns 1 if no key was present, 0 if every present key was deleted, and -1 if any
		 * delete failed. Math.min lets a -1 win over a later 0. The PIXCI subkey is deleted before
		 * its TWAIN parent.
		 */
		protected int cleanParms(final MuiErrorContext ec)
		  throws IOException, InterruptedException
		{
			int rc = 1;

			if (WinPeer.RegIsKey(HKEY, SUBKEY, 0))
			    rc = Math.min(rc,
				( RuntimeX.execRegDeleteKey(ec, HKEY, SUBKEY, 0,
				    0x04) == 0 ? 0 : -1));

			if (WinPeer.RegIsKey(HKEY, SUBKEY0, 0))
			{
			    rc = Math.min(rc,
				( RuntimeX.execRegDeleteKey(ec, HKEY, SUBKEY0,
				    0, 0x04) == 0 ? 0 : -1));
			}

				return rc;
		}

		//saveParms()
		//Save parameters: always in registry.
		//Return true if saved w/o error.
		protected boolean saveParms(MuiErrorContext ec)
			throws
				IOException,InterruptedException
		{
			// Each registry write's result is ORed in, so every write is still tried after a
			// failure and any nonzero result makes the method return false.
			int rcc = 0;

			//create subkey if needed
			RuntimeX.execRegCreateKey(ec, HKEY, SUBKEY, 0, 4);

			//save var to registry
			rcc |= RuntimeX.execRegSetValueDword(
				ec, HKEY, SUBKEY, /*reserved*/0, "TwainForceDialogClose",
				on_autoClose.getTheVar().get(), 4);
			rcc |= RuntimeX.execRegSetValueDword(
				ec, HKEY, SUBKEY, /*reserved*/0, "TwainShowUIVideoMode",
				(on_autoLive.getTheVar().get() == 1) ? 0x6C: 0, 4);
			rcc |= RuntimeX.execRegSetValueDword(
				ec, HKEY, SUBKEY, /*reserved*/0, "TwainAllowFileTransferMode",
				on_fileXfer.getTheVar().get(),
				4);
			rcc |= RuntimeX.execRegSetValueDword(
				ec, HKEY, SUBKEY, /*reserved*/0, "TwainRightJustifyConversion",
				dox_sampleLsb.getTheVar().get(),
				4);
			rcc |= RuntimeX.execRegSetValueDword(
				ec, HKEY, SUBKEY, /*reserved*/0, "TwainNoUISnapMode",
				dox_noUISnapMode.getTheVar().get(),
				4);
			// This one value goes under SUBKEYXCAP, not the TWAIN subkey.
			rcc |= RuntimeX.execRegSetValueDword(
				ec, HKEY, SUBKEYXCAP, /*reserved*/0, "XCAPSourceryAutoStart",
				on_sourceryAutoStart.getTheVar().get(),
				4);

			// With 'n' the list value is saved as the default and the force value as 0; otherwise
			// they swap, so at most one of the pair is nonzero.
			if (dox_sampleBits.getTheVar().get() == 'n')
			{	rcc |= RuntimeX.execRegSetValueDword(
					ec, HKEY, SUBKEY, /*reserved*/0, "TwainDefaultBitsPerSample",
					lst_sampleBits.getTheVar().get(),
					4);
				rcc |= RuntimeX.execRegSetValueDword(
					ec, HKEY, SUBKEY, /*reserved*/0, "TwainForceBitsPerSample",
					0,
					4);
			}
			else
			{	rcc |= RuntimeX.execRegSetValueDword(
					ec, HKEY, SUBKEY, /*reserved*/0, "TwainDefaultBitsPerSample",
					0,
					4);
				rcc |= RuntimeX.execRegSetValueDword(
					ec, HKEY, SUBKEY, /*reserved*/0, "TwainForceBitsPerSample",
					lst_sampleBits.getTheVar().get(),
					4);
			}

			// With 'f' the file is saved and the name is written empty; otherwise the reverse, so
			// only one of the two is set.
			if (dox_usevideosetup.getTheVar().get() == 'f')
			{
				rcc |= RuntimeX.execRegSetValueString(
					ec, HKEY, SUBKEY, /*reserved*/0, "TwainVideoFormatFile",
					fi_videosetupfile.getTheVar().get(),
					4);
				rcc |= RuntimeX.execRegSetValueString(
					ec, HKEY, SUBKEY, /*reserved*/0, "TwainVideoFormatName",
					"",
					4);
			}
			else
			{
				rcc |= RuntimeX.execRegSetValueString(
					ec, HKEY, SUBKEY, /*reserved*/0, "TwainVideoFormatFile",
					"",
					4);
				rcc |= RuntimeX.execRegSetValueString(
					ec, HKEY, SUBKEY, /*reserved*/0, "TwainVideoFormatName",
					(String) lst_videosetupname.getTheVar().get(),
					4);
			}
			return(rcc != 0) ? false: true;
		}//end saveParms()

		//loadFormatNames()
		//Scan current format names and load into lst_videosetupname scrolling
		//list.
		protected void loadFormatNames()
		{
			Kpxdevinfo xclibDevParms = new Kpxdevinfo();
			// If the driver call throws, the exception is dropped and xclibDevParms keeps its
			// constructed values, which still pick the format list below.
			try
			{   long[] hPxd = {0};
				// hPxd is a one-element array so the call can hand back the handle.
				KxclibPeer.peer1(hPxd);
				KxclibPeer.open3(hPxd[0], "-00", "-DM 1", null, null);
				KxclibPeer.getDevInfo(hPxd[0], 1,
					0, xclibDevParms);
				KxclibPeer.close3(hPxd[0]);
				KxclibPeer.peer0(hPxd);
			}
			catch (JpxerrnoException jpxe) {}
			//insert menu items
			lst_videosetupname.removeAll();
			// Indices run up from 0 and stop at the first null; a null at index 0 leaves the list
			// empty.
			for (int i = 0; true; i++)
			{	String format =
					PIXCI.enumXclibFormatNames(xclibDevParms.model, i);
				if (format == null)
					break;
				lst_videosetupname.addItem(null, format, format);
			}
		}//end loadFormatNames()

		//muiActionHelpBtn()
		//Show help text on the driver variants when the help button is used.
		@Override
		protected void muiActionHelpBtn(int oper, Object source)
		{
			// Only the dialog's help button shows the text; source must not be null.
			if (source.equals(XXLIBOpenDriverAssistDialog.this.btn_help))
			{	MoiFrases frases = new MoiFrases(getClass());
				// The messages hold {1} and {2} markers, passed through mesgFormat0123 before
				// being wrapped to mesgAreaWidth.
				Frase[] help1 = Frase.roff(MuiStyle.largeLabelFont(),
					XXLIBOpenDriverAssistDialog.this.mesgAreaWidth,
					XXLIBOpenDriverAssistDialog.this.mesgFormat0123(
						frases.ftext(XXLIBOpenDriverAssistDialog.mesgTwainHelp1)));
				Frase[] help2 = Frase.roff(MuiStyle.largeLabelFont(),
					XXLIBOpenDriverAssistDialog.this.mesgAreaWidth,
					XXLIBOpenDriverAssistDialog.this.mesgFormat0123(
						frases.ftext(XXLIBOpenDriverAssistDialog.mesgTwainHelp2)));
				new MuiMesgDialog(XXLIBOpenDriverAssistDialog.this.getFrame(), true, 65536,
					XXLIBOpenDriverAssistDialog.this.getFraseTitle(),
					XXLIBOpenDriverAssistDialog.this.getScriptTitle(),
					Frase.build(help1, 1, help2),
					MuiStyle.largeLabelFont());
			}
		}//end muiActionHelpBtn()

	}//end class TwainDriver

	//==================
	//class FrameServerDriver
	//==================
	//Frame server driver.
	class FrameServerDriver extends XXAPDriverAssistDialog.Feature implements MuiInputee
	{	//
		//members
		//
		protected MuiFileInput fi_formatFile;
		protected MuiLostInput lst_formatName;
		protected MuiDoxInput dox_useFormat;
		protected MuiListInput lst_sampleBits;
		protected MuiListInput lst_sampleLsb;
		protected MuiListInput lst_sampleColor;
		protected MuiOnInput on_useLogpath;
			protected MuiFileInput fi_logpath;
		protected MuiListInput lst_sampleMode;
		protected MuiOnInput on_useSampleRate;
			protected MuiNumInput ni_sampleRate;
		protected MuiNumInput ni_serverN;
		protected MuiNumInput ni_minWidth;
		protected MuiNumInput ni_minHeight;
		protected MuiNumInput ni_maxWidth;
		protected MuiNumInput ni_maxHeight;
		protected MuiOnInput on_useMinWidth;
		protected MuiOnInput on_useMinHeight;
		protected MuiOnInput on_useMaxWidth;
		protected MuiOnInput on_useMaxHeight;
		protected MuiOnInput on_useAll;
			protected MuiFlip flp_useAll;
		protected MuiCard card_serverN;
		protected MuiBoxN box_installframesourcedriver;
		protected MuiBoxN box_uninstallframesourcedriver;
		/**
		 * Per-server arrays below are sized MAXN+1, so indices 0 to 8 are valid (9 slots).
		 */
		protected final int MAXN = 8;
		protected int lastN = 0;
		protected int maxN = 0;
		/**
		 * Machine-wide key, unlike the per-user TWAIN settings.
		 */
		protected String HKEY = "HKLM";
		protected String SUBKEY = "SOFTWARE\\EPIX\\PIXCI\\FrameServer";
		//N-specific vars
		int[] _useAll = new int[MAXN+1];
		int[] _forceBits = new int[MAXN+1];
		int[] _forceRGB = new int[MAXN+1];
		int[] _lsbConvert = new int[MAXN+1];
		int[] _sampleMode = new int[MAXN+1];
		int[] _forceMinWidth = new int[MAXN+1];
		int[] _forceMinHeight = new int[MAXN+1];
		int[] _forceMaxWidth = new int[MAXN+1];
		int[] _forceMaxHeight = new int[MAXN+1];
		int[] _useMinWidth = new int[MAXN+1];
		int[] _useMinHeight = new int[MAXN+1];
		int[] _useMaxWidth = new int[MAXN+1];
		int[] _useMaxHeight = new int[MAXN+1];
		String[] _formatFile = new String[MAXN+1];
		String[] _formatName = new String[MAXN+1];
		int[] _useFormat = new int[MAXN+1];
		String[] _logFile = new String[MAXN+1];
		int[] _useLogFile = new int[MAXN+1];
		double[] _forceSampleRate = new double[MAXN+1];
		int[] _useSampleRate = new int[MAXN+1];
		int[] _logFlags = new int[MAXN+1];
		int[] _useLogFlags = new int[MAXN+1];
		int[] _propertyFlags = new int[MAXN+1];
		int[] _usePropertyFlags = new int[MAXN+1];
		String[] _driverParms = new String[MAXN+1];
		int[] _useDriverParms = new int[MAXN+1];
		/**
		 * Always false in this class.
		 */
		final boolean installParmsOnly = false;

	// constructor

	public FrameServerDriver(MuiWindow mui0) {
	    super();
	    MoiFrases frases =
		new MoiFrases(getClass());
	    boolean is64 = driver.isWindows64;

	    // arrays

	    Arrays.fill(_sampleMode, 2);
	    Arrays.fill(_forceBits, 8);
	    Arrays.fill(_forceRGB, 4);
	    Arrays.fill(_forceSampleRate, 50.0);
	    Arrays.fill(_forceMinWidth, 1024);
	    Arrays.fill(_forceMinHeight, 1024);
	    Arrays.fill(_forceMaxWidth, 720);
	    Arrays.fill(_forceMaxHeight, 480);
	    Arrays.fill(_logFile, "");
	    Arrays.fill(_formatFile, "");
	    Arrays.fill(_driverParms, "");
	    Arrays.fill(_useFormat, 110);

	    // The range 1..8 matches the eight unit cards and the nine-entry arrays.
	    ni_serverN = new MuiNumInput(this, frases,
					"Number of Devices & Servers",
					"Frame Server: Number of Devices & Servers",
					new RefIntVar(1),
					new MoiConstraintLong(
					    (long)1, (long)8),
					new MoiStrLong(10),
					new MoiIncDecLong((long)1),
					MuiStyle.intWidth,
					1078001664);
	    fi_formatFile = new MuiFileInput(this, mui0,
				new RefStringVar(""),
				frases,
				"Video Setup File Name",
				"Frame Server: Video Setup File Name",
				frases,
				"Frame Server Video Setup File Name",
				true,
				MuiStyle.strWidth * 2 / 3,
				0,
				0,
				327680,
				".fmt,*.*",	// NON-NLS
				MuiSystem.theDefaultDirectory);
	    lst_formatName = new MuiLostInput(this,
			new RefObjectVar(null),
			frases,
			"Video Format Name",
			"Frame Server: Video Format Name",
			2 * MuiStyle.strWidth / 3,
			true,	// expand
			0);
	    // The item values 102 (file) and 110 (name) are the ones stored in _useFormat. The
	    // starting value 110 selects the name list.
	    dox_useFormat = new MuiDoxInput(this,
			new RefIntVar(110),
			-1,
			true,
			48);
	    dox_useFormat.addItem(frases,
			"Use",
			"Frame Server: Use Video Setup File",
			102,
			true);
	    dox_useFormat.addItem(frases,
			"Use",
			"Frame Server: Use Video Format Name",
			110,
			true);

	    lst_sampleBits = new MuiListInput(this,
			new RefIntVar(0),
			frases,
			"Sample Data",
			"Frame Server: Sample Data",
			MuiStyle.intWidth,
			true,	// expand
			0);
	    // The value 0 means the video's own bit depth. The others are bits per sample.
	    lst_sampleBits.addItem(frases,
			"Video's Bits",
			"Frame Server: Video's Bits per Sample",
			0);
	    lst_sampleBits.addItem(frases,
			"8 Bits",
			"Frame Server: 8 Bits per Sample",
			8);
	    lst_sampleBits.addItem(frases,
			"10 Bits",
			"Frame Server: 10 Bits per Sample",
			10);
	    lst_sampleBits.addItem(frases,
			"12 Bits",
			"Frame Server: 12 Bits per Sample",
			12);
	    lst_sampleBits.addItem(frases,
			"14 Bits",
			"Frame Server: 14 Bits per Sample",
			14);
	    lst_sampleBits.addItem(frases,
			"16 Bits",
			"Frame Server: 16 Bits per Sample",
			16);
	    lst_sampleLsb = new MuiListInput(this,
			new RefIntVar(0),
			frases,
			"Sample Data",
			"Frame Server: Sample Data LSB/MSB",
			MuiStyle.intWidth,
			true,	// expand
			0);
	    lst_sampleLsb.addItem(frases,
			"Left Justify ",
			"Frame Server: Sample Data MSB Conversion",
			0);
	    lst_sampleLsb.addItem(frases,
			"Right Justify",
			"Frame Server: Sample Data LSB Conversion",
			1);
	    lst_sampleColor = new MuiListInput(this,
			new RefIntVar(0),
			frases,
			"Sample Color",
			"Frame Server: Sample Color",
			MuiStyle.intWidth,
			true,	// expand
			0);
	    lst_sampleColor.addItem(frases,
			"Video's Color",
			"Frame Server: Video's Color",
			0);
	    // The stored values are 0, 3 and 4, not list positions.
	    lst_sampleColor.addItem(frases,
			"Force RGB",
			"Frame Server: Force RGB Color",
			3);
	    lst_sampleColor.addItem(frases,
			"Force RGB+Pad",
			"Frame Server: Force RGB+Pad Color",
			4);
	    on_useLogpath = new MuiOnInput(this,
			new RefIntVar(0),
			-1, 1,
			frases,
			"Use",
			"Frame Server: Use Log Activity",
			null,
			true,	// rowsx
			true,	// signal
			16);
	    fi_logpath = new MuiFileInput(this, mui0,
				new RefStringVar(""),
				frases,
				"Activity Log File Name",
				"Frame Server: Activity Log File Name",
				frases,
				"Frame Server Activity Logging",
				true,
				MuiStyle.strWidth * 2 / 3,
				0,
				1,
				327680,
				".txt,*.*",	// NON-NLS
				MuiSystem.theDefaultDirectory);
	    lst_sampleMode = new MuiListInput(this,
			new RefIntVar(0),
			frases,
			"Sample Mode",
			"Frame Server: Sample Mode",
			MuiStyle.intWidth,
			true,	// expand
			0);
	    // Mode values start at 1, and the array default of 2 selects Live Newest.
	    lst_sampleMode.addItem(frases,
			"Snap Mode",
			"Frame Server: Sample Snap Mode",
			1);
	    lst_sampleMode.addItem(frases,
			"Live Newest Mode",
			"Frame Server: Sample Live Newest Mode",
			2);
	    lst_sampleMode.addItem(frases,
			"Live Oldest Mode",
			"Frame Server: Sample Live Oldest Mode",
			3);
	    on_useSampleRate = new MuiOnInput(this,
			new RefIntVar(0),
			-1, 1,
			frases,
			"Use",
			"Frame Server: Use Sample Rate",
			true,	// rowsx
			true,	// signal
			16);
	    ni_sampleRate = new MuiNumInput(this, frases,
					"Force Sample Rate",
					null,
					new RefDblVar(50.0),
					new MoiConstraintDblFreq(0.01, 1000.),
					new MoiStrDblFreq(
					    102, 2,
					    MuiStyle.intWidth,
					    786432,
					    262144,
					    262144),
					new MoiIncDecDbl(1.),
					MuiStyle.intWidth,
					4259840);
	    ni_sampleRate.setUnits(frases, "fps");
	    ni_minWidth = new MuiNumInput(this, frases,
					"Force Min Width",
					"Frame Server: Force Minimum Width",
					new RefIntVar(1024),
					new MoiConstraintLong(
					    (long)1,
					    (long)Integer.MAX_VALUE),
					new MoiStrLong(10),
					new MoiIncDecLong((long)1),
					MuiStyle.intWidth,
					1078001664);
	    ni_minHeight = new MuiNumInput(this, frases,
					"Force Min Height",
					"Frame Server: Force Minimum Height",
					new RefIntVar(1024),
					new MoiConstraintLong(
					    (long)1,
					    (long)Integer.MAX_VALUE),
					new MoiStrLong(10),
					new MoiIncDecLong((long)1),
					MuiStyle.intWidth,
					1078001664);
	    ni_maxWidth = new MuiNumInput(this, frases,
					"Force Max Width",
					"Frame Server: Force Maximum Width",
					new RefIntVar(1024),
					new MoiConstraintLong(
					    (long)1,
					    (long)Integer.MAX_VALUE),
					new MoiStrLong(10),
					new MoiIncDecLong((long)1),
					MuiStyle.intWidth,
					1078001664);
	    ni_maxHeight = new MuiNumInput(this, frases,
					"Force Max Height",
					"Frame Server: Force Maximum Height",
					new RefIntVar(1024),
					new MoiConstraintLong(
					    (long)1,
					    (long)Integer.MAX_VALUE),
					new MoiStrLong(10),
					new MoiIncDecLong((long)1),
					MuiStyle.intWidth,
					1078001664);
	    on_useMinWidth = new MuiOnInput(this,
			new RefIntVar(0),
			-1, 1,
			frases,
			"Use",
			"Frame Server: Use Minimum Width",
			true,	// rowsx
			true,	// signal
			16);
	    on_useMinHeight = new MuiOnInput(this,
			new RefIntVar(0),
			-1, 1,
			frases,
			"Use",
			"Frame Server: Use Minimum Height",
			true,	// rowsx
			true,	// signal
			16);
	    on_useMaxWidth = new MuiOnInput(this,
			new RefIntVar(0),
			-1, 1,
			frases,
			"Use",
			"Frame Server: Use Maximum Width",
			true,	// rowsx
			true,	// signal
			16);
	    on_useMaxHeight = new MuiOnInput(this,
			new RefIntVar(0),
			-1, 1,
			frases,
			"Use",
			"Frame Server: Use Maximum Height",
			true,	// rowsx
			true,	// signal
			16);

	    // Shown only on the per-unit cards.
	    on_useAll = new MuiOnInput(this,
			new RefIntVar(0),
			-1, 1,
			frases,
			"Use Common Options",
			"Frame Server: Use Common Options",
			false,	// rowsx
			true,	// signal
			16);

	    box_installframesourcedriver = new MuiBoxN(frases,
					    "Install " +		// NON-NLS
					    pxlib.getBoardName() +
					    " Frame Server Driver",		// NON-NLS
					    new GridBagLayout());

	    // All inputs are built on every platform, but the install box is filled, and setMuiDisable
	    // is called, only on Windows.
	    if (driver.isWindows) {

		Frase frase = frases.fxyz(
				"The " +			// NON-NLS
				pxlib.getBoardName() +		// NON-NLS
				" Frame Server driver " +	// NON-NLS
				"allows the " +			// NON-NLS
				pxlib.getBoardName() +		// NON-NLS
				" " +				// NON-NLS
				pxlib.getBoardLongNoun() + 	// NON-NLS
				" " +
				"to be accessed by " +		// NON-NLS
				"third party software as a " +	// NON-NLS
				"Windows 'Camera' device " +	// NON-NLS
				"or DirectShow source.");	// NON-NLS

		if (driver.isWinNT)
		    frase = frase.cat(Frase.ss(),
				mesgFormat0123(mesgWinNTAdminNote));
		if (driver.hasWinUAC)
		    frase = frase.cat(Frase.ss(),
				mesgFormat0123(mesgWinVSAdminNote));

		// Note that the driver isn't needed by this application itself.
		Frase fs2 = frase.cat(Frase.ss(), frases.fxyz(
				"This driver is NOT needed " +	// NON-NLS
				"for use of video " +		// NON-NLS
				"capture, display, save, etc. " +
				"features in " +		// NON-NLS
				XXAP.getSoftN() +
				"."));

		// The text is added only when fs2 is not null.
		if (fs2 != null)
		    addText(box_installframesourcedriver, fs2);

		// Driver
		MuiBoxN driverBox = new MuiBoxN(
				frases,
				"Driver",	// NON-NLS
				new GridBagLayout());

		AwtX.gridBagAdd(driverBox,
			0, -1,
			1, 1,
			GridBagConstraints.EAST,
			ni_serverN);
		AwtX.gridBagAdd(driverBox,
			1, -1,
			1, 1,
			GridBagConstraints.EAST,
			new Label(""));

		// Per Video Setup
		MuiPanel perVidPanel = new MuiPanel(new GridBagLayout());

		// Only per-unit cards show the override checkbox. The common card flips to an empty panel,
		// chosen by setFlip(cardN > 0).
		flp_useAll = new MuiFlip();
		flp_useAll.addFlip(false, new Panel());	// empty
		flp_useAll.addFlip(true, on_useAll);
		AwtX.gridBagAdd(perVidPanel,
			0, -1,
			5, 1,
			GridBagConstraints.WEST,
			flp_useAll);
		AwtX.gridBagAdd(perVidPanel,
			0, -1,
			4, 1,
			GridBagConstraints.EAST,
			lst_formatName, MuiStyle.getScaledVerticalInsets(50));
		AwtX.gridBagAdd(perVidPanel,
			4, -1,
			1, 1,
			GridBagConstraints.WEST,
			dox_useFormat.getComponent1(110, -1),
			MuiStyle.getScaledVerticalInsets(50));
		AwtX.gridBagAdd(perVidPanel,
			0, -1,
			4, 1,
			GridBagConstraints.EAST,
			fi_formatFile);
		AwtX.gridBagAdd(perVidPanel,
			4, -1,
			1, 1,
			GridBagConstraints.WEST,
			dox_useFormat.getComponent1(102, -1));
		AwtX.gridBagAdd(perVidPanel,
			0, -1,
			4, 1,
			GridBagConstraints.EAST,
			lst_sampleColor);
		AwtX.gridBagAdd(perVidPanel,
			4, -1,
			1, 1,
			GridBagConstraints.EAST,
			new Label(""));
		AwtX.gridBagAdd(perVidPanel,
			0, -1,
			4, 1,
			GridBagConstraints.EAST,
			lst_sampleBits);
		AwtX.gridBagAdd(perVidPanel,
			4, -1,
			1, 1,
			GridBagConstraints.EAST,
			new Label(""));
		AwtX.gridBagAdd(perVidPanel,
			0, -1,
			4, 1,
			GridBagConstraints.EAST,
			lst_sampleLsb);
		AwtX.gridBagAdd(perVidPanel,
			4, -1,
			1, 1,
			GridBagConstraints.EAST,
			new Label(""));
		AwtX.gridBagAdd(perVidPanel,
			0, -1,
			4, 1,
			GridBagConstraints.EAST,
			lst_sampleMode);
		AwtX.gridBagAdd(perVidPanel,
			4, -1,
			1, 1,
			GridBagConstraints.EAST,
			new Label(""));
		AwtX.gridBagAdd(perVidPanel,
			0, -1,
			4, 1,
			GridBagConstraints.EAST,
			ni_sampleRate);
		AwtX.gridBagAdd(perVidPanel,
			4, -1,
			1, 1,
			GridBagConstraints.WEST,
			on_useSampleRate);
		AwtX.gridBagAdd(perVidPanel,
			0, -1,
			4, 1,
			GridBagConstraints.EAST,
			ni_minWidth);
		AwtX.gridBagAdd(perVidPanel,
			4, -1,
			1, 1,
			GridBagConstraints.WEST,
			on_useMinWidth);

		AwtX.gridBagAdd(perVidPanel,
			0, -1,
			4, 1,
			GridBagConstraints.EAST,
			ni_minHeight);
		AwtX.gridBagAdd(perVidPanel,
			4, -1,
			1, 1,
			GridBagConstraints.WEST,
			on_useMinHeight);

		AwtX.gridBagAdd(perVidPanel,
			0, -1,
			4, 1,
			GridBagConstraints.EAST,
			ni_maxWidth);
		AwtX.gridBagAdd(perVidPanel,
			4, -1,
			1, 1,
			GridBagConstraints.WEST,
			on_useMaxWidth);

		AwtX.gridBagAdd(perVidPanel,
			0, -1,
			4, 1,
			GridBagConstraints.EAST,
			ni_maxHeight);
		AwtX.gridBagAdd(perVidPanel,
			4, -1,
			1, 1,
			GridBagConstraints.WEST,
			on_useMaxHeight);

		AwtX.gridBagAdd(perVidPanel,
			0, -1,
			5, 1,
			GridBagConstraints.EAST,
			GridBagConstraints.HORIZONTAL,
			new MuiBox1(frases,
				null,
				0,
				0.5));

		AwtX.gridBagAdd(perVidPanel,
			0, -1,
			4, 1,
			GridBagConstraints.EAST,
			fi_logpath);
		AwtX.gridBagAdd(perVidPanel,
			4, -1,
			1, 1,
			GridBagConstraints.WEST,
			on_useLogpath);

		// The one box1 with its controls is placed on all nine cards. Per-card values live only in
		// the arrays and are swapped in and out through getMuiInputN/setMuiInputN.
		MuiBox1 box1 = new MuiBox1(frases,
			null,
			new MuiScrollPanel(
				perVidPanel,
				0,
				new Dimension(-1, 8 * MuiStyle.getFieldSize(
					0, MuiStyle.inputFont()).height)),
			65536);

		card_serverN = new MuiCard(this, 655360);
		card_serverN.addCard(frases,
			"0", "Common",	// NON-NLS
			null,
			box1,
			"Common Options");
		// Key u+1 matches the array index, so the label "Unit 0" is key "1" and slot 1.
		for (int u = 0; u < 8; u++) {
		    String serverNum = Integer.toString(u + 1);
		    card_serverN.addCard(frases,
			serverNum, "Unit " + Integer.toString(u),	// NON-NLS
			null,
			box1,
			"Override Common Options for Unit " + u);
		}
		AwtX.gridBagAdd(box_installframesourcedriver,
			0, -1,
			1, 1,
			GridBagConstraints.EAST,
			GridBagConstraints.BOTH,
			driverBox);
		AwtX.gridBagAdd(box_installframesourcedriver,
			0, -1,
			1, 1,
			GridBagConstraints.EAST,
			GridBagConstraints.HORIZONTAL,
			card_serverN);

		setMuiDisable();
	    }
	}
	@Override
	public void addTo(MoiFrases frases,
			MuiDoxInput combobox,
			MuiFlip flip,
			boolean first) {
	    combobox.addItem(frases,
			"Install " + pxlib.getBoardName() +
			" Frame Server Driver",		// NON-NLS
			DOINSTALLFRAMESERVER,
			true);
	    // The flip key 8209 must equal the combobox item value above, or selecting the item shows
	    // nothing.
	    flip.addFlip(DOINSTALLFRAMESERVER, box_installframesourcedriver);

	    // Only the first feature added makes itself the initial selection.
	    if (first)
		combobox.updateVar(DOINSTALLFRAMESERVER);
	}

	@Override
	public int btnsEnabled(int n) {
	    // btnsEnabled is the trigger for lazy initialisation, so it must stay ahead of any use of
	    // the arrays or lists.
	    initWhenSelected();
	    return btnsVisible(n);
	}
	@Override
	public int btnsVisible(int n) {
		return btnsVisible();
	}
	@Override
	public int btnsVisible() {
	    // 0x02 | 0x04 | 0x08 = 0x0E.
	    return BTN_INSTALL |
		BTN_UNSTALL |
		BTN_HELP;
	}
	@Override
	public int statsVisible(int n) {
	    return STAT_NEEDADMIN;
	}

	protected boolean init = false;

	/**
	 * Runs once, on the first btnsEnabled call, so the device search waits until this feature is
	 * shown. The device count is the number of packages found, at least 1.
	 */
	protected void initWhenSelected() {
	    if (init)
		return;
	    init = true;

	    int maxSN = 0;
	    Vector devlist = devconFindPackage(null,
			    (XCLIBOpenDriverServices) driver,
			    "EPIX, Inc.", "EPIX#INC", "Cameras");
	    maxSN = Math.max(1,
			devlist.size()
		    );

	    // one device at least
	    ni_serverN.updateVar(maxN = maxSN);

	    // data

	    loadParms();
	    // Constraints and the common card are set up only after loadParms has filled the arrays.
	    setStateConstraints(maxN);

	    // Set the input controls to values of the common card.
	    lastN = 0;

	    card_serverN.setCard(lastN);
	    loadFormatNames(lastN);
	    setMuiInputN(lastN);
	    setMuiDisable();
	}

	// Set whether active or disabled.
	protected void setMuiDisable() {
	    setMuiDisable(lastN, maxN);
	}
	/**
	 * A card's controls are live only on the common card 0, or on a unit card at or below maxN
	 * whose "Use Common Options" override is on. With one device, card 1 is forced off, so that
	 * device takes the common values. For example, maxN=3 and cardN=2 is inactive while
	 * _useAll[2]==0 and active once it is 1.
	 */
	protected void setMuiDisable(int cardN, int maxN) {
	    boolean enabled = 
			cardN <= maxN &&
			(_useAll[cardN] != 0 ||
			 cardN == 0);
	    if (maxN == 1 &&
			cardN == 1)
		enabled = false;
	    // The file input and the name list are switched by the same 102/110 values given to
	    // dox_useFormat's items, so only the chosen source is editable.
	    fi_formatFile.setActive(enabled &&
					_useFormat[cardN] == 102, 0);
	    lst_formatName.setActive(enabled &&
					_useFormat[cardN] == 110, 0);
	    dox_useFormat.setActive(enabled, 0);
	    lst_sampleBits.setActive(enabled, 0);
	    lst_sampleLsb.setActive(enabled, 0);
	    lst_sampleColor.setActive(enabled, 0);
	    lst_sampleMode.setActive(enabled, 0);
	    on_useSampleRate.setActive(enabled, 0);
	    on_useMinWidth.setActive(enabled, 0);
	    on_useMinHeight.setActive(enabled, 0);
	    on_useMaxWidth.setActive(enabled, 0);
	    on_useMaxHeight.setActive(enabled, 0);

	    ni_sampleRate.setActive(enabled &&
					_useSampleRate[cardN] != 0, 0);
	    ni_minWidth.setActive(enabled &&
					_useMinWidth[cardN] != 0, 0);
	    ni_minHeight.setActive(enabled &&
					_useMinHeight[cardN] != 0, 0);
	    ni_maxWidth.setActive(enabled &&
					_useMaxWidth[cardN] != 0, 0);
	    ni_maxHeight.setActive(enabled &&
					_useMaxHeight[cardN] != 0, 0);

	    // Card keys are "1".."8" for u=0..7. The flag passed is true for the first maxN units,
	    // except unit key "1" when there is only one device. For example, maxN=3 gives true for
	    // "1", "2" and "3".
	    for (int u = 0; u < 8; u++)
		card_serverN.setDisabledAndUnset(
					u < maxN &&
					(maxN != 1 ||
					 u != 0),
					Integer.toString(u + 1));
	    flp_useAll.setFlip(cardN > 0);
	    boolean logenabled = false;
	    // With one device the log is set on the common card. With several, it is set only on unit
	    // cards 1..maxN, never on card 0.
	    if (maxN == 1 &&
		cardN == 0)
		logenabled = true;
	    if (maxN > 1 &&
		cardN > 0 &&
		cardN <= maxN)
		logenabled = true;
	    fi_logpath.setActive(logenabled &&
		    _useLogFile[cardN] != 0, 0);
	    on_useLogpath.setActive(logenabled, 0);
	}

	// Load the video format names supported by the device
	// of the given unit into lst_formatName.
	protected void loadFormatNames(int port) {

	    Kpxdevinfo devinfo = new Kpxdevinfo();

	    // Get the Device Model number for the device.
	    try {
		long[] peer = new long[] { 0 };
		KxclibPeer.peer1(peer);
		// The unit number becomes a one-bit hex mask. Port 0 gives "-DM 0x1", port 3 gives "-DM
		// 0x8", and port 7 gives "-DM 0x80".
		KxclibPeer.open3(peer[0],
					"-00",	// NON-NLS
					"-DM 0x" +	// NON-NLS
					Integer.toString(
						1 << port,
						16),
					null, null);
		KxclibPeer.getDevInfo(peer[0],
					1,
					0,
					devinfo);
		KxclibPeer.close3(peer[0]);
		KxclibPeer.peer0(peer);
	    }
	    catch (JpxerrnoException jpxerrno) {
	    }

	    // Get list of supported video formats.
	    lst_formatName.removeAll();
	    int jj = 0;
	    // Format names are enumerated by index until the first null. An empty enumeration leaves
	    // the list empty.
	    for (;; jj++) {
		String pnme = PIXCI.enumXclibFormatNames(
					devinfo.model,
					jj);
		if (pnme == null)
		    break;
		lst_formatName.addItem(null,
				pnme,
				pnme);
	    }
	}

	// Common options never use the activity log.
	protected void setStateConstraints(int maxN) {

	    // Runs at init and on every device-count change, so the common slot's log flag is cleared
	    // each time and must be turned on again.
	    if (maxN >= 1)
		_useLogFile[0] = 0;
	}

	@Override
	public void muiAction(Object who, Object what, Object how) {

	    if (who.equals(card_serverN)) {
		// Save previous.
		getMuiInputN(lastN);

		// Select the input controls to last valued of chosen driver.
		lastN = card_serverN.getCurrentCard();
		// Card n stands for unit n-1; the common card 0 takes unit 0's names.
		loadFormatNames(Math.max(lastN - 1, 0));
		setMuiInputN(lastN);
	    }
	    else if (who.equals(ni_serverN)) {
		// Save previous.
		getMuiInputN(lastN);

		// maxN changed?
		maxN = ((RefInt) ni_serverN.getTheVar()).get();

		// Set card 0 for new state.
		lastN = 0;

		// Set the first card.
		card_serverN.setCard(lastN);
		loadFormatNames(lastN);
		setStateConstraints(maxN);
		setMuiInputN(lastN);
		setMuiDisable();
		return;
	    }
	    else if (who instanceof MuiInput) {
		// Save previous.
		getMuiInputN(lastN);
	    }
	    else	// not us
		return;

		// Reached after a card switch or any input change, so that activity follows the override
		// and "use" flags just stored.
		setMuiDisable();
	}
				
		
		//------------------------------------------------------------
		// Starts an external program to install the driver.
		//------------------------------------------------------------
		protected void runInstall(int cmd, MuiErrorContext mec, Component parent,
				XCLIBOpenDriverServices dsi)
		{
			boolean failed = false;
			try {
				// Minimize application.
				try {
					// The window is minimized here and restored in the finally block, whatever the
					// outcome.
					if (XXAP.initToolTask())
						WinPeer.BackgroundTaskMinimize(
						XXAP.theMainFrame.gethWnd());
					else
						WinPeer.SetShowWindow(
						XXAP.theMainFrame.gethWnd(), 
						6);
				}
				catch (WinPeerException ex) {}
	
				// Remove previous driver(s).
				this.remove(mec, dsi, true);
					
				// Install driver.
				String dir = XXAP.getHomePath("../drivers/frameserver/i386");
				if ( dsi.isWindows64 )
					dir = XXAP.getHomePath("../drivers/frameserver/x86_64");
				int x1;
				// Create pre-load directories.
				int nservers = ((RefInt)ni_serverN.getTheVar()).get();
				// One server installs straight from the architecture directory. Several servers
				// each get a numbered preload directory (server 3 -> .../03) holding their own
				// copies of both DLLs. A count of zero or less installs nothing and is not counted
				// as a failure.
				if ( nservers == 1 ) {
					x1 = RuntimeX.execRunas(mec, new String [] {
							XXLIBOpenDriverAssistDialog.this.getDevconPath(), "dp_add",
							"PIXCIserverdriver.inf"
							}, new File(dir), 7);
					if ( x1 != dsi.ERROR_SUCCESS )
						failed = true;
				}
				else {
					for ( int servern = 0; servern < nservers; servern++ ) {
						String preloadDir = dir  + "/" + StringX.padLeft(Integer.toString(servern, 10), 2, '0');
						dsi.fileCopyRunas2(mec, dir + "/PIXCIServer.dll", 
							preloadDir + "/PIXCIServer.dll", false);
						dsi.fileCopyRunas2(mec, dir + "/PIXCIServerDriver.dll", 
							preloadDir + "/PIXCIServerDriver.dll", false);
						x1 = RuntimeX.execRunas(mec, new String [] {
								XXLIBOpenDriverAssistDialog.this.getDevconPath(), "dp_add",
								"PIXCIserverdriver.inf"
								}, new File(preloadDir), 7);
						// A failed server does not stop the loop; the others are still installed,
						// and the whole install is then reported as failed.
						if ( x1 != dsi.ERROR_SUCCESS )
							failed = true;
					}
				}
				
				// Notify.
				MuiStyle.notifyMovement(1<<4);
			}
			catch (FileNotFoundException ex) {
				ErrLog.post(mec, ex);
				failed = true;
			}
			catch (XXAPDriverAssistDialog.ODAException ex) {
				ErrLog.post(mec, ex);
				failed = true;
			}
			catch (IOException ex) {
				ErrLog.post(mec, ex);
				failed = true;
			}
			catch (InterruptedException ex) {
				ErrLog.post(mec, ex);
				failed = true;
			}
			finally {
				// Restore application.
				try {
					if (XXAP.initToolTask())
						WinPeer.BackgroundTaskNormalize(
						XXAP.theMainFrame.gethWnd());
					else
						WinPeer.SetShowWindow(
						XXAP.theMainFrame.gethWnd(), 
						1);
				}
				catch (WinPeerException ex) {}
			}
			
			// Registry parameters are written only after a successful install.
			if ( failed ) {
				ErrLog.postErrorECS(0, mec, XXLIBOpenDriverAssistDialog.this.mesgCantInstallDriver);
				return;
			}
	
			// Save registry paramteres.
			boolean savefail = true;
			try {
				savefail = !this.saveParms(mec);
			}
			catch (IOException ex) { ErrLog.post(mec, ex); }
			catch (InterruptedException ex) { ErrLog.post(mec, ex); }
			if ( savefail )
				ErrLog.postErrorECS(0, mec, XXLIBOpenDriverParms.mesgCantSaveReg); 
			else
				ErrLog.postLog(mec, "Registry key " + this.HKEY + "\\" + this.SUBKEY + " set."); 
		}
	
	
		//------------------------------------------------------------
		// Starts an external program to remove the driver.
		//------------------------------------------------------------
		protected void runRemove(int cmd, MuiErrorContext mec, Component parent,
				XCLIBOpenDriverServices dsi)
		{
			// Remove driver.
			try {
				// Minimize application.
				try {
					if (XXAP.initToolTask())
						WinPeer.BackgroundTaskMinimize(
						XXAP.theMainFrame.gethWnd());
					else
						WinPeer.SetShowWindow(
						XXAP.theMainFrame.gethWnd(), 
						6);
				}
				catch (WinPeerException ex) {}
	
				// Delete services and packages.
				this.remove(mec, dsi, false);
				
				// Notify.
				MuiStyle.notifyMovement(1<<4);
			}
			finally {
				// Restore application.
				try {
					if (XXAP.initToolTask())
						WinPeer.BackgroundTaskNormalize(
						XXAP.theMainFrame.gethWnd());
					else
						WinPeer.SetShowWindow(
						XXAP.theMainFrame.gethWnd(), 
						1);
				}
				catch (WinPeerException ex) {}
			}
			
			// Remove registry parmaters.
			int x1 = -1;
			try {
				x1 = this.cleanParms(mec);
			}
			catch (IOException ex) { ErrLog.post(mec, ex); }
			catch (InterruptedException ex) { ErrLog.post(mec, ex); }
			if ( x1 == 0 )
				ErrLog.postLog(mec, "Registry key " + this.HKEY + "\\" + this.SUBKEY + " removed."); 
			if ( x1 == -1 )
				ErrLog.postErrorECS(0, mec, XXLIBOpenDriverParms.mesgCantRemoveReg); 
		}

		
		//------------------------------------------------------------
		// Removes driver(s).
		//------------------------------------------------------------
		private void remove(MuiErrorContext mec, XCLIBOpenDriverServices dsi,
				boolean deleted)
		{
			try {
			
				// Remove services.
				String dir = XXAP.getHomePath("../drivers/frameserver/i386");
				if ( dsi.isWindows64 )
					dir = XXAP.getHomePath("../drivers/frameserver/x86_64");
				int num = 0;
				// Nine hardware ids are tried: -1 is the unnumbered "ROOT\PIXCIServer", and 0..7
				// append the server number.
				for ( int servern = -1; servern < 8; servern++ ) {
						// -1 => "ROOT\PIXCIServer", 0 => "ROOT\PIXCIServer0", 1 => "ROOT\PIXCIServer1", ...
					String hwid = "ROOT\\PIXCIServer";
					String preloadDir = dir;
					if ( servern >= 0 ) {
						hwid += Integer.toString(servern, 10);
						preloadDir = dir + "/" + StringX.padLeft(Integer.toString(servern, 10), 2, '0');
					}
					// For a plain remove (deleted=false), "remove" is issued for every id without
					// checking whether it exists.
					if ( deleted ) {
						Vector devquery = devconFindDevice(mec, dsi, hwid);
						num += devquery.size();	// Does hwid exist?
						if ( devquery.size() == 0 )
							continue;
					}
					RuntimeX.execRunas(mec, new String [] {
							XXLIBOpenDriverAssistDialog.this.getDevconPath(), "remove", hwid
							}, new File(preloadDir), 7);
				}
				
				// Remove packages.
				Vector pkgs = devconFindPackage(mec, dsi, "EPIX, Inc.", "EPIX#INC", "Cameras");
				for ( int packn = 0; packn < pkgs.size(); packn++ )
					RuntimeX.execRunas(mec, new String [] {
							XXLIBOpenDriverAssistDialog.this.getDevconPath(), "dp_delete",
							(String )pkgs.elementAt(packn)
							}, null, 7);
			}
			catch (FileNotFoundException ex) { ErrLog.post(mec, ex); }
			catch (XXAPDriverAssistDialog.ODAException ex) { ErrLog.post(mec, ex); }
			catch (IOException ex) { ErrLog.post(mec, ex); }
			catch (InterruptedException ex) { ErrLog.post(mec, ex); }
		}
		
		//------------------------------------------------------------
		// Installs or removes the driver according to the command.
		//------------------------------------------------------------
		@Override
		public void run(int oper, int btn, int flags, MuiErrorContext mec, 
				Component parent, XXAPDriverServices dsi0)
		{
			// 8209 installs unless btn is 4; with btn 4 it removes instead. 8210 always removes.
			if ( oper == DOINSTALLFRAMESERVER 
			  		&&  		btn != BTN_UNSTALL ) {
				this.runInstall(oper, mec, parent, (XCLIBOpenDriverServices )dsi0);
			}
			// && binds tighter than ||, so this reads 8210 || (8209 && btn == 4).
			if ( oper == DOREMOVEFRAMESERVER 
			  || oper == DOINSTALLFRAMESERVER
			  		&&  		btn == BTN_UNSTALL ) {
				this.runRemove(oper, mec, parent, (XCLIBOpenDriverServices )dsi0);
			}
		}
		
		
		//============================================================
		//Registry parameters.
		//============================================================
		//------------------------------------------------------------
		//Loads parameter variables from Registry data. Ahead of 
		//setMuiInputN.
		//------------------------------------------------------------
		protected void loadParms()
		{
			// Load defaults.
			this.loadParmsN(0);
			
			// Load server-specific override.
			for ( int servern = 0; servern < 8; servern++ ) {
				// Loop index 0..7 names the subkey; the arrays are written at servern+1.
				String subkey1 = this.SUBKEY + "\\" + IntX.toString(servern, 10, 2);
				// Values are loaded only if its subkey exists. A server counts as overridden only
				// if the subkey holds SampleMode, which an override always writes; a subkey with
				// only its own log file leaves the override off.
				this._useAll[servern+1] = (WinPeer.RegIsValue(this.HKEY, subkey1, 0, "SampleMode") ? 1 : 0);
				if ( WinPeer.RegIsKey(this.HKEY, subkey1, 0) )
					this.loadParmsN( servern+1);
			}
		}
		
		//------------------------------------------------------------
		//Loads parameter variables from Registry data for server-N.
		//
		//Parms:
		//	servern: server-N + 1, or 0 for default;
		//------------------------------------------------------------
		protected void loadParmsN(int servern)
		{
			// servern 0 reads the base key; servern N >= 1 reads subkey N-1, e.g. 1 -> ...\00.
			String subkey1 = this.SUBKEY;
			if ( servern >= 1 )
				subkey1 += "\\" + IntX.toString(servern-1, 10, 2);

			// Load parms.
			this._forceBits[servern] = WinPeer.RegQueryValueDword(this.HKEY, subkey1, 0, "ForceBitsPerPixie", this._forceBits[servern]);
			this._forceRGB[servern] = WinPeer.RegQueryValueDword(this.HKEY, subkey1, 0, "ForceRGB", this._forceRGB[servern]);
			this._lsbConvert[servern] = WinPeer.RegQueryValueDword(this.HKEY, subkey1, 0, "RightJustifyConversion", this._lsbConvert[servern]);
			this._sampleMode[servern] = WinPeer.RegQueryValueDword(this.HKEY, subkey1, 0, "SampleMode", this._sampleMode[servern]);
			this._formatFile[servern] = WinPeer.RegQueryValueString(this.HKEY, subkey1, 0, "VideoFormatFile");
			// Absent strings become "" so the length() calls below cannot throw.
			if ( this._formatFile[servern] == null )
				this._formatFile[servern] = "";
			this._formatName[servern] = WinPeer.RegQueryValueString(this.HKEY, subkey1, 0, "VideoFormatName");
			if ( this._formatName[servern] == null )
				this._formatName[servern] = "";
			// Chooses file mode ('f') only when no format name is stored and a file is. Otherwise
			// name mode ('n') applies, even when both are empty.
			this._useFormat[servern] = ( this._formatName[servern].length() <= 0 
				&& this._formatFile[servern].length() != 0 ) ? 'f' : 'n';
			String s = WinPeer.RegQueryValueString(this.HKEY, subkey1, 0, "LogFile");
			// An absent or empty LogFile turns logging off and keeps the previous path in
			// _logFile.
			if ( s == null || s.length() <= 0 ) {
				this._useLogFile[servern] = 0;
			}
			else {
				this._useLogFile[servern] = 1;
				this._logFile[servern] = s;
			}
			// -1 is the fallback. Any negative result turns the limit off and leaves the stored
			// size alone.
			int minWidth = WinPeer.RegQueryValueDword(this.HKEY, subkey1, 0, "ForceMinWidth", -1);
			int minHeight = WinPeer.RegQueryValueDword(this.HKEY, subkey1, 0, "ForceMinHeight", -1);
			int maxWidth = WinPeer.RegQueryValueDword(this.HKEY, subkey1, 0, "ForceMaxWidth", -1); 
			int maxHeight = WinPeer.RegQueryValueDword(this.HKEY, subkey1, 0, "ForceMaxHeight", -1); 
			
			this._useMinWidth[servern] = (minWidth >= 0) ? 1 : 0;
			this._useMinHeight[servern] = (minHeight >= 0) ? 1 : 0;
			this._useMaxWidth[servern] = (maxWidth >= 0) ? 1: 0;
			this._useMaxHeight[servern] = (maxHeight >= 0) ? 1 : 0;
			if ( minWidth >= 0 )
				this._forceMinWidth[servern] = minWidth;
			if ( minHeight >= 0 )
				this._forceMinHeight[servern] = minHeight;
			if ( maxWidth >= 0 )
				this._forceMaxWidth[servern] = maxWidth;
			if ( maxHeight >= 0 )
				this._forceMaxHeight[servern] = maxHeight;
 
			this._useLogFlags[servern] = 0;
			// These values are read only if present; otherwise their use flag stays 0 and the last
			// value is kept.
			if ( WinPeer.RegIsValue(this.HKEY, subkey1, 0, "LogFlags") )
			{
				this._useLogFlags[servern] = 1;
				this._logFlags[servern] = WinPeer.RegQueryValueDword(this.HKEY, subkey1, 0, "LogFlags", this._logFlags[servern]);
			}
			
			this._usePropertyFlags[servern] = 0;
			if ( WinPeer.RegIsValue(this.HKEY, subkey1, 0, "PropertyFlags") )
			{
				this._usePropertyFlags[servern] = 1;
				this._propertyFlags[servern] = WinPeer.RegQueryValueDword(this.HKEY, subkey1, 0, "PropertyFlags", this._propertyFlags[servern]);
			}
			
			this._useDriverParms[servern] = 0;
			if ( WinPeer.RegIsValue(this.HKEY, subkey1, 0, "DriverParms") )
			{
				this._useDriverParms[servern] = 1;
				this._driverParms[servern] = WinPeer.RegQueryValueString(this.HKEY, subkey1, 0, "DriverParms");
			}

			this._useSampleRate[servern] = 0;
			try {
				// Read as string, convert to double (to accomodate IEEE representation).
				String s1 = WinPeer.RegQueryValueString(this.HKEY, subkey1, 0, "ForceSampleRate");
				// The null check is needed because Double.parseDouble(null) throws
				// NullPointerException, which the catch below would not handle.
				if ( s1  != null ) {
					double frameRate = Double.parseDouble(s1);
					// A zero, negative or unparsable rate leaves the override off.
					if ( frameRate > 0 ) {
						this._useSampleRate[servern] = 1;
						this._forceSampleRate[servern] = frameRate;
					}
				}
			}
			catch (NumberFormatException ex) {}
			
			return;
		}
		
		//------------------------------------------------------------
		// Updates user-interface items with values from given index
		// into parameter variables.
		//
		// Parms:
		//	servern:	server-N + 1 (0 = default).
		//------------------------------------------------------------
		protected void setMuiInputN(int servern)
		{
			this.lst_sampleLsb.updateVar(this._lsbConvert[servern]);
			this.lst_sampleMode.updateVar(this._sampleMode[servern]);
			this.lst_sampleBits.updateVar(this._forceBits[servern]);
			this.lst_sampleColor.updateVar(this._forceRGB[servern]);
			this.on_useSampleRate.updateVar(this._useSampleRate[servern]);
			this.on_useMinWidth.updateVar(this._useMinWidth[servern]);
			this.on_useMinHeight.updateVar(this._useMinHeight[servern]);
			this.on_useMaxWidth.updateVar(this._useMaxWidth[servern]);
			this.on_useMaxHeight.updateVar(this._useMaxHeight[servern]);
			this.ni_sampleRate.updateVar(this._forceSampleRate[servern]);
			this.ni_minWidth.updateVar(this._forceMinWidth[servern]);
			this.ni_minHeight.updateVar(this._forceMinHeight[servern]);
			this.ni_maxWidth.updateVar(this._forceMaxWidth[servern]);
			this.ni_maxHeight.updateVar(this._forceMaxHeight[servern]);
			
			this.fi_formatFile.updateVar(this._formatFile[servern] == null ? "" : this._formatFile[servern]);
			this.dox_useFormat.updateVar(this._useFormat[servern]);
			// An absent name, or one the list does not offer, falls back to the name from
			// enumXclibFormatNames(-1, 0).
			String dfltName = PIXCI.enumXclibFormatNames(-1, 0);
			if ( this._formatName[servern] == null || !this.lst_formatName.hasItem(this._formatName[servern]) )
				lst_formatName.setVar(new RefObjectVar(dfltName));
			else
				lst_formatName.setVar(new RefObjectVar(this._formatName[servern]));

			this.fi_logpath.updateVar(this._logFile[servern]);
			this.on_useLogpath.updateVar(this._useLogFile[servern]);
			
			this.on_useAll.updateVar(this._useAll[servern]);
		}
		
		
		//------------------------------------------------------------
		//Gets user-interface items and updates selected parameter 
		//variabls.
		//
		// Parms:
		//	servern:	server-N + 1 (0 = default).
		//------------------------------------------------------------
		protected void getMuiInputN(int servern)
		{
			// Inverse of setMuiInputN: copies the current controls into slot servern (0 =
			// defaults, N = server N-1).
			this._lsbConvert[servern] = this.lst_sampleLsb.getTheVar().get();
			this._sampleMode[servern] = this.lst_sampleMode.getTheVar().get();
			this._forceBits[servern] = this.lst_sampleBits.getTheVar().get();
			this._forceRGB[servern] = this.lst_sampleColor.getTheVar().get();
			this._useSampleRate[servern] = this.on_useSampleRate.getTheVar().get();
			this._useMinWidth[servern] = this.on_useMinWidth.getTheVar().get();
			this._useMinHeight[servern] = this.on_useMinHeight.getTheVar().get();
			this._useMaxWidth[servern] = this.on_useMaxWidth.getTheVar().get();
			this._useMaxHeight[servern] = this.on_useMaxHeight.getTheVar().get();
			// The numeric controls are cast to their concrete holders: the rate to RefDbl, the
			// sizes to RefInt.
			this._forceSampleRate[servern] = ((RefDbl )this.ni_sampleRate.getTheVar()).get();
			this._forceMinWidth[servern] = ((RefInt )this.ni_minWidth.getTheVar()).get();
			this._forceMinHeight[servern] = ((RefInt )this.ni_minHeight.getTheVar()).get();
			this._forceMaxWidth[servern] = ((RefInt )this.ni_maxWidth.getTheVar()).get();
			this._forceMaxHeight[servern] = ((RefInt )this.ni_maxHeight.getTheVar()).get();
			
			this._formatFile[servern] = this.fi_formatFile.getTheVar().get();
			this._useFormat[servern] = this.dox_useFormat.getTheVar().get();
			this._formatName[servern] = (String )this.lst_formatName.getTheVar().get();
			
			this._logFile[servern] = this.fi_logpath.getTheVar().get();
			this._useLogFile[servern]= this.on_useLogpath.getTheVar().get();

			this._useAll[servern] = this.on_useAll.getTheVar().get();
		}
		
		/**
		 * Clears registry parameters.
		 * 
		 * @return 1 if the key is absent, 0 if it was removed, -1 on failure.
		 */
		protected int cleanParms(MuiErrorContext mec)
			throws IOException, InterruptedException
		{
			// Math.min(1, 0 or -1) gives 0 when the delete tool exits with 0 and -1 otherwise.
			int x1 = 1;
			if ( WinPeer.RegIsKey(this.HKEY, this.SUBKEY, 0) )
				x1 = Math.min(x1, 
					RuntimeX.execRegDeleteKeyTree(mec, HKEY, this.SUBKEY, 0, 4) == 0 ? 0 : -1);
		
			return x1;
		}
		
		//------------------------------------------------------------
		// Returns true if successful.
		//
		// Parms:
		//	mec: appended (!null);
		//------------------------------------------------------------
		protected boolean saveParms(MuiErrorContext mec) 
			throws IOException, InterruptedException
		{
			// Delete all old registry values.
			this.cleanParms(mec);
			
			// Save defaults.
			boolean allok = saveParmsN(mec, 0);

			// Save server-specific override.
			for ( int servern = 1; servern <= 8; servern++ ) {
				// Only servers whose override or log file is on get a subkey. The tree was cleared
				// above, so overrides that were switched off do not remain.
				if ( this._useAll[servern] != 0 || this._useLogFile[servern] != 0 ) {
					if ( !saveParmsN(mec, servern) ) {
						allok = false;
					}
				}
			}
			
			return allok;
		}

		/**
		 * Saves parameters to registry.
		 * @param pc Parent context;
		 * @param idx camera index to save, 1 = 1st; 
		 *		0 for the common settings.
		 * @return true=success
		 * @throws IOException on IO error.
		 * @throws InterruptedException 
		 */
		protected boolean saveParmsN(MuiErrorContext pc, int idx) throws IOException, InterruptedException {
			// A device slot with neither its own overrides nor its own log file writes nothing and
			// counts as success; the common slot (idx 0) is always written.
			if (idx > 0&&_useAll[idx] == 0 && _useLogFile[idx] == 0)
				return true;
			
			int rc, rc1 = 0, rc2 = 0, rc3 = 0, rc4 = 0, rc5 = 0, rc6 = 0, rc7 = 0, rc8 = 0, rc9 = 0, rc11 = 0, rc12 = 0, rc13 = 0, rc14 = 0, rc15 = 0, rc16 = 0, rc17 = 0, rc18 = 0;
			String subkey = SUBKEY;
			// Devices are numbered from 1 here, but their subkeys count from 0, so device 1 saves
			// under a subkey built from 0.
			if (idx >= 1)
				subkey += "\\"+IntX.toString(idx-1, 10, 2);

			// Create registry tree
			rc = RuntimeX.execRegCreateKey(pc, HKEY, subkey, 0, 4);
			// If the key cannot be created, no value is attempted.
			if (rc != 0)
				return false;

			// image parms
			if (idx == 0 || _useAll[idx] != 0) {					// global parms
				rc2 = RuntimeX.
						execRegSetValueDword(pc, HKEY, subkey, 0, "RightJustifyConversion", _lsbConvert[idx], 4);	// bool
				rc3 = RuntimeX.
						execRegSetValueDword(pc, HKEY, subkey, 0, "ForceBitsPerPixie", _forceBits[idx], 4);	// int

				rc4 = RuntimeX.
						execRegSetValueDword(pc, HKEY, subkey, 0, "ForceRGB", _forceRGB[idx], 4);			// bool
				rc5 = RuntimeX.
						execRegSetValueDword(pc, HKEY, subkey, 0, "SampleMode", _sampleMode[idx], 4);		// int
			}

			// frame-rate
			if ((idx == 0 || _useAll[idx] != 0)
				&& _useSampleRate[idx] != 0 && _forceSampleRate[idx] != 0.0) {
				// The value written is the unit's own stored rate.
				double sr = _forceSampleRate[idx];
				rc7 = RuntimeX.
						execRegSetValueString(pc, HKEY, subkey, 0,
								"ForceSampleRate", MuiPeer.doubleToF(sr, 3), 4);		// double
			}
			
			// video format
			if (idx == 0 || _useAll[idx] != 0) {					// global parms
				// Only one of the two format values is written; the other is left as it already is
				// in the registry.
				if (_useFormat[idx] == 102) {
					rc8 = RuntimeX.
							execRegSetValueString(pc, HKEY, subkey, 0, "VideoFormatFile", _formatFile[idx], 4);		// string
				} else {
					rc9 = RuntimeX.
							execRegSetValueString(pc, HKEY, subkey, 0, "VideoFormatName", _formatName[idx], 4);		// string
				}
			}
			
			// extent ranges
			if (idx == 0 || _useAll[idx] != 0) {					// global parms
				// Each extent limit is written only when its own use mask is set.
				if (_useMinWidth[idx] != 0)
					rc11 = RuntimeX.
							execRegSetValueDword(pc, HKEY, subkey, 0, "ForceMinWidth", _forceMinWidth[idx], 4);	// int
				if (_useMinHeight[idx] != 0)
					rc12 = RuntimeX.
							execRegSetValueDword(pc, HKEY, subkey, 0, "ForceMinHeight", _forceMinHeight[idx], 4);	// int
				if (_useMaxWidth[idx] != 0)
					rc13 = RuntimeX.
							execRegSetValueDword(pc, HKEY, subkey, 0, "ForceMaxWidth", _forceMaxWidth[idx], 4);	// int
				if (_useMaxHeight[idx] != 0)
					rc14 = RuntimeX.
							execRegSetValueDword(pc, HKEY, subkey, 0, "ForceMaxHeight", _forceMaxHeight[idx], 4);	// int
			}
			
			// other
			if (idx == 0 || _useAll[idx] != 0) {					// global parms
				if (_usePropertyFlags[idx] != 0) {
					rc15 = RuntimeX.
							execRegSetValueDword(pc, HKEY, subkey, 0, "PropertyFlags", _propertyFlags[idx], 4);	// int
				}
				if (_useDriverParms[idx] != 0) {
					rc16 = RuntimeX.
							execRegSetValueString(pc, HKEY, subkey, 0, "DriverParms", _driverParms[idx], 4);		// string
				}
			}
			
			// log parms
			if (_useLogFile[idx] != 0 && _logFile[idx].length() > 0) {
				// Log settings ignore _useAll, so a device can keep its own log file or flags
				// while using the common image settings; an empty log file name is not written.
				rc17 = RuntimeX.
						execRegSetValueString(pc, HKEY, subkey, 0, "LogFile", _logFile[idx], 4);				// string
			}
			if (_useLogFlags[idx] != 0) {
				rc18 = RuntimeX.
						execRegSetValueDword(pc, HKEY, subkey, 0, "LogFlags", _logFlags[idx], 4);				// int
			}

			// Every write above is tried even after an earlier one fails; any nonzero result makes
			// the whole save return false.
			rc |= rc1|rc2|rc3|rc4|rc5|rc6|rc7|rc8|rc9|rc11|rc12|rc13|rc14|rc15|rc16|rc17|rc18;
			if (rc != 0)
				return false;
			return true;
		}

		/**
		 * Finds devices with a specified DeviceID.
		 * @param mec Error context; null to not display error messages.
		 * @param ods
		 * @param deviceID Device name.
		 * @return upper-cased lines of devcon output that start with the DeviceID.
		 */
		protected Vector devconFindDevice(MuiErrorContext mec, 
				XCLIBOpenDriverServices ods,  String deviceID) {
			// On any failure the devices found so far are returned, and the error is posted only
			// when mec is not null.
			Vector devices = new Vector();
			try {
				// Both the ID and the output lines are upper-cased, so the match ignores case and
				// the returned lines are upper case.
				deviceID = deviceID.toUpperCase();
				String output = RuntimeX.
						execStdin(mec, new String[] {XXLIBOpenDriverAssistDialog.this.getDevconPath(), "find", deviceID}, false, mec!=null);
				// Removes carriage returns so lines can be split on '\n' alone.
				output = StringX.removeChar(output, '\r');
				Vector so = StringX.parseLines(output, '\n');
				for (int i=0; i < so.size(); i++) {
					String s = ((String) so.elementAt(i)).toUpperCase();
					// A line matches only when, after trimming, it starts with the ID and a
					// backslash; for example, "ROOT" matches "ROOT\..." but not "ROOTX\...".
					if (!s.trim().startsWith(deviceID+"\\"))
						continue;
					devices.addElement(s);
				}
			} catch (XXAPDriverAssistDialog.ODAException e) {
				if (mec != null)
					ErrLog.post(mec, e);
			} catch (IOException e) {
				if (mec != null)
					ErrLog.post(mec, e);
			} catch (InterruptedException e) {
				if (mec != null)
					ErrLog.post(mec, e);
			}
			
			return devices;
		}
		
		/**
		 * Finds filenames of driver packages with a specified provider and class.
		 * @param mec Error context; null to not display error messages.
		 * @param ods
		 * @param name provider name to match.
		 * @param provider not used.
		 * @param classs class name to match.
		 */
		protected Vector devconFindPackage(MuiErrorContext mec, 
				XCLIBOpenDriverServices ods, String name, String provider, String classs) {
			Vector devices = new Vector();
			try {
				// OEMnn.INF:
				//     Provider:      ...
				//     Class Name:    ...
				String output = RuntimeX.
						execStdin(mec, new String[] {XXLIBOpenDriverAssistDialog.this.getDevconPath(), "dp_enum"}, false, mec!=null);
				output = StringX.removeChar(output, '\r');
				Vector lines = StringX.parseLines(output, '\n');
				// Stops two lines short so i+1 and i+2 stay in range; a header in the last two
				// lines is never matched.
				for (int i=0; i < lines.size()-2; i++) {
					String l0 = ((String) lines.elementAt(i)).toUpperCase();		// OEMnn.INF:
					if (!l0.startsWith("OEM") || !l0.endsWith(".INF"))
						continue;
					String l1 = ((String) lines.elementAt(i+1)).toUpperCase();
					String l2 = ((String) lines.elementAt(i+2)).toUpperCase();
					// detail lines are indented
					if (!l1.startsWith(" ") || !l2.startsWith(" "))
						continue;
					// "Provider:", "Class Name:"
					if (!l1.trim().startsWith("PROVIDER:")) {
						// Swapping lets the Provider and Class lines appear in either order.
						String t = l1;
						l1 = l2;
						l2 = t;
					}
					if (!l1.trim().startsWith("PROVIDER:") || !l2.trim().startsWith("CLASS:"))
						continue;
					String p = l1.trim().substring(("PROVIDER:").length());
					String c = l2.trim().substring(("CLASS:").length());
					// Both sides are upper-cased and passed through StringX.removeNonDigitLetters
					// before being compared.
					if (   StringX.removeNonDigitLetters(p).equals
								(StringX.removeNonDigitLetters(name.toUpperCase()))
						&& StringX.removeNonDigitLetters(c).equals
								(StringX.removeNonDigitLetters(classs.toUpperCase())))
						;
					else
						continue;
					// "OEMnn.INF:"
					devices.addElement(l0);
					// Skips the two detail lines already used, so they are not tried as headers.
					i += 2;
				}
			}
			catch (XXAPDriverAssistDialog.ODAException e) {
				if (mec != null)
					ErrLog.post(mec, e);
			} catch (IOException e) {
				if (mec != null)
					ErrLog.post(mec, e);
			} catch (InterruptedException e) {
				if (mec != null)
					ErrLog.post(mec, e);
			}

			return devices;
		}

		/** Handle button push.
		 */
		@Override
		protected void muiActionHelpBtn(int idx, Object originator) {
			// Only the help button is handled; other originators do nothing.
			if (originator.equals(XXLIBOpenDriverAssistDialog.this.btn_help)) {
				MoiFrases f = new MoiFrases(getClass());
				Frase mesgs[] = Frase.roff(MuiStyle.largeLabelFont(), XXLIBOpenDriverAssistDialog.this.mesgAreaWidth, 
					Frase.format(f.ftext("Media Foundation Frame Server drivers are supported under Windows 10, version 1809 or later.")));
				Frase mesgs2[] = Frase.roff(MuiStyle.largeLabelFont(), XXLIBOpenDriverAssistDialog.this.mesgAreaWidth, 
					Frase.format(f.ftext("The 'Common' allows setting options for all devices; the common settings can be selectively overridden for each device.  The Activity Log File, if used, should not be shared among devices.")));
				new MuiMesgDialog(XXLIBOpenDriverAssistDialog.this.getFrame(), true, 65536, 
						XXLIBOpenDriverAssistDialog.this.getFraseTitle(), XXLIBOpenDriverAssistDialog.this.getScriptTitle(), 
						Frase.build(mesgs, 1, mesgs2), MuiStyle.largeLabelFont());
				return;
			}
		}

	}
	/*=================================================
	 *= ImagePro DRIVER FEATURE ITEM.                 =
	 *================================================= */
	class ImageProDriver
		extends XXAPDriverAssistDialog.Feature
		implements MuiInputee														/*CONDITIONAL-DELETE*/
	{																	/*CONDITIONAL-DELETE*/

		protected MuiOnInput on_imageproSourcery;							/*CONDITIONAL-DELETE*/
		protected MuiOnInput on_imageproStandAlone;							/*CONDITIONAL-DELETE*/
		protected MuiDoxInput dox_imageprobitselect;						/*CONDITIONAL-DELETE*/
		protected MuiFileInput fi_videosetupfile;	 
		protected MuiLostInput lst_videosetupname ;							/*CONDITIONAL-DELETE*/
		protected MuiDoxInput dox_usevideosetup;							/*CONDITIONAL-DELETE*/
		protected MuiOnInput on_sourceryAutoStart;							/*CONDITIONAL-DELETE*/

		protected MuiBoxN box_installimageprodriver;
		protected MuiBoxN box_uninstallimageprodriver;/*CONDITIONAL-DELETE*/
		
		protected boolean imageProUseExecRunas = true;																						/*CONDITIONAL-DELETE*/
		/**
		 * All keys below live under this root.
		 */
		protected String HKEY = "HKCU";  					// Registry tree root.          /*CONDITIONAL-DELETE*/
		protected String SUBKEY = "SOFTWARE\\EPIX\\ImagePro\\PIXCI";						/*CONDITIONAL-DELETE*/
		protected String SUBKEY0 = "SOFTWARE\\EPIX\\ImagePro";						/*CONDITIONAL-DELETE*/
		protected String SUBKEYXCAP = "SOFTWARE\\EPIX\\XCAP";								/*CONDITIONAL-DELETE*/
		protected String sources[]={"CAPTXCW5.DLL","CAPTXCWT.DLL","CAPTXCAP.DLL" };/*CONDITIONAL-DELETE*/
		/**
		 * The directories where the drivers are copied and removed. Ones that do not exist are
		 * skipped.
		 */
		protected String ipDirList[] =														/*CONDITIONAL-DELETE*/
			{"C:\\IPWIN60","C:\\IPWIN5.1","C:\\IPWIN5", "C:\\IPWIN51","C:\\IPWIN50", "C:\\IPWIN4.5","C:\\IPWIN4"}; /*CONDITIONAL-DELETE*/

		/**
		 * The outer dialog, told to recompute its enables when a driver checkbox changes.
		 */
		protected XXLIBOpenDriverAssistDialog s;

		//===================================================
		// Constructor.
		//===================================================
		public																/*CONDITIONAL-DELETE*/
		ImageProDriver(MuiWindow parent,									/*CONDITIONAL-DELETE*/
			XXLIBOpenDriverAssistDialog s)
		{																/*CONDITIONAL-DELETE*/
			super() ;

			this.s = s;
			/*---------------------
			 * Prepare.
			 *---------------------*/
			MoiFrases frases =											/*CONDITIONAL-DELETE*/
				new MoiFrases(this.getClass()) ;			
			// Reads the outer driver and pxlib fields, so both must be set before this feature is
			// constructed.
			boolean is64     = driver.isWindows64;										/*CONDITIONAL-DELETE*/
			boolean isApp64  = Jpximage.pixelptrsize() == 8;									/*CONDITIONAL-DELETE*/

			/*---------------------
			 * Setup.
			 *---------------------*/
			on_imageproSourcery = new MuiOnInput(this,					/*CONDITIONAL-DELETE*/
				new RefIntVar(0), -1, 1,
				frases, 
				"Install 'Sourcery' Driver",
				"ImagePro: Install 'Sourcery' Driver",
				true, true, 0x30);			
			on_imageproStandAlone = new MuiOnInput(this,					/*CONDITIONAL-DELETE*/
				new RefIntVar(0), -1, 1,
				frases, 
				"Install 'Stand-Alone' Driver",			
				"ImagePro: Install 'Stand-Alone' Driver",
				true, true, 0x30);			
			// 32 is the preselected choice.
			dox_imageprobitselect = new MuiDoxInput(this,				/*CONDITIONAL-DELETE*/
				new RefIntVar(32),-1,true,0x30);
			dox_imageprobitselect.addItem(frases,"Application is 32 bit","ImagePro: For 32 bit Applications",
				32,true);
			dox_imageprobitselect.addItem(frases,"64 bit","ImagePro: For 64 bit Applications",
				64,false);
			
			on_sourceryAutoStart = new MuiOnInput(this,					/*CONDITIONAL-DELETE*/
				new RefIntVar(0), -1, 1,
				frases, 
				"Twain Sourcery Auto Start's XCAP",		
				"TWAIN: Sourcery Auto Start's XCAP",
				true, true, 0x00);	
			fi_videosetupfile = new MuiFileInput(this,						/*CONDITIONAL-DELETE*/
				parent,new RefStringVar(""),
				frases,
				"Video Setup File Name",												
				"ImagePro: Video Setup File Name",
				frases, 
				"ImagePro Video Setup File Name", 
				true,MuiStyle.strWidth/2,0,0,0x50000,
				".fmt,*.*",MuiSystem.theDefaultDirectory);

			lst_videosetupname = new MuiLostInput(this,						/*CONDITIONAL-DELETE*/
				new RefObjectVar(null), 
				frases, 
				"Video Format Name",
				"ImagePro: Video Format Name",
				MuiStyle.strWidth/2,true,0x00);

			// Item codes 102 (use the file) and 110 (use the format name) are also tested in
			// setMuiDisable, loadParms and saveParms. The default, 110, selects the name.
			dox_usevideosetup = new MuiDoxInput(this,						/*CONDITIONAL-DELETE*/
				new RefIntVar(110),-1,true,0x30);
			dox_usevideosetup.addItem(frases,
				"Use",
				"ImagePro: Use Video Setup File",
				102,true);
			dox_usevideosetup.addItem(frases,
				"Use",
				"ImagePro: Use Video Format Name",
				110,true);

			// Called only after every input exists, since it reads the Sourcery, Stand-Alone and
			// use-setup inputs.
			setMuiDisable();

			/*---------------------
			 * Prepare driver page.
			 *---------------------*/
			box_installimageprodriver = new MuiBoxN(frases,							/*CONDITIONAL-DELETE*/
				"Install " + pxlib.getBoardName() + " ImagePro Driver",
				new GridBagLayout());				

			// The page text and inputs are added only on Windows. The box itself always exists, so
			// addTo can still register it.
			if (driver.isWindows)													/*CONDITIONAL-DELETE*/
			{																/*CONDITIONAL-DELETE*/
				Frase fs ;													/*CONDITIONAL-DELETE*/
				fs =frases.fxyz(
					"The " + pxlib.getBoardName() + " ImagePro driver allows the ImagePro application to access the "
					+ pxlib.getBoardName() + " " + pxlib.getBoardLongNoun() + ".");
				if (driver.isWinNT)											/*CONDITIONAL-DELETE*/
					fs = fs.cat(Frase.ss(),									/*CONDITIONAL-DELETE*/
						mesgFormat0123(mesgWinNTAdminNote));			/*CONDITIONAL-DELETE*/
				if (driver.hasWinUAC)										/*CONDITIONAL-DELETE*/
					fs = fs.cat(Frase.ss(),									
						mesgFormat0123(mesgWinVSAdminNote));			/*CONDITIONAL-DELETE*/
				Frase fs1 = fs.cat(Frase.ss(),											/*CONDITIONAL-DELETE*/
					frases.fxyz("This driver is NOT needed for use of video capture, display, save, etc. features in "
						+ XXAP.getSoftN() + "."));

				int j = 0;																/*CONDITIONAL-DELETE*/
				if (fs1 != null)												/*CONDITIONAL-DELETE*/
					XXLIBOpenDriverAssistDialog.this.addText(box_installimageprodriver,fs1);			/*CONDITIONAL-DELETE*/
				MuiBoxN box2 = new MuiBoxN(frases, "Driver", new GridBagLayout());
				dox_imageprobitselect.setLayout(new FlowLayout());
				AwtX.gridBagAdd(box2,j, -1, 2, 1, GridBagConstraints.EAST, on_imageproStandAlone);
				AwtX.gridBagAdd(box2,j, -1, 2, 1, GridBagConstraints.EAST, on_imageproSourcery);
				// The 32/64 bit choice is shown only on 64 bit Windows.
				if(is64)									
					AwtX.gridBagAdd(box2,j, -1, 2, 2, GridBagConstraints.EAST, dox_imageprobitselect);/*CONDITIONAL-DELETE*/

				AwtX.gridBagAdd(box2,j, -1, 1, 1, GridBagConstraints.EAST, lst_videosetupname);
				// Column 1 puts each "Use" choice beside the input it selects.
				AwtX.gridBagAdd(box2,1, -1, 1, 1, GridBagConstraints.WEST,
								dox_usevideosetup.getComponent1(110,-1));
				AwtX.gridBagAdd(box2,j, -1, 1, 1, GridBagConstraints.EAST, fi_videosetupfile);
				AwtX.gridBagAdd(box2,1, -1, 1, 1, GridBagConstraints.WEST,
								dox_usevideosetup.getComponent1(102,-1));
				
				
				MuiPanel panel = new MuiPanel(new GridBagLayout()); 
				AwtX.gridBagAdd(panel, j, -1, 2, 1, GridBagConstraints.WEST, on_sourceryAutoStart);
				AwtX.gridBagAdd(box_installimageprodriver,j, -1, 1, 1, GridBagConstraints.EAST,GridBagConstraints.BOTH,box2);
				AwtX.gridBagAdd(box_installimageprodriver,j, -1, 1, 1, GridBagConstraints.EAST,GridBagConstraints.BOTH,new MuiBox1(frases, "Options", new MuiScrollPanel(panel,0, 2)));
			}																/*CONDITIONAL-DELETE*/
		}																	/*CONDITIONAL-DELETE*/

		/**
		 * Set by initWhenSelected.
		 */
		protected boolean init = false ;

		//===================================================
		// Load lists and registry values on first selection.
		//===================================================
		protected void
		initWhenSelected()
		{
			// Runs only once. Later calls must not reload the registry, or they would overwrite
			// what the user has since edited.
			if (init)
				return ;

			init = true ;

			// The format list must be filled before loadParms, because loadParms keeps a stored
			// name only if the list already has it. In the other order the default name would
			// always win. setMuiDisable comes last because loadParms changes the file/name choice.
			loadFormatNames();
			loadParms();
			setMuiDisable();
		}

		//===================================================
		// Show feature option in list.
		//===================================================
		public void
		addTo(MoiFrases frases,
			MuiDoxInput dox_willwhat,		// IO: List of options.
			MuiFlip flip_willwhat,			// IO: What MuiBox to show when option selected.
			boolean is_selected)			// I:  0 not selected, 1 if initially selected.
		{																
			// 8321 (install) and 8322 (uninstall) are the option codes that run tests.
			dox_willwhat.addItem(frases,															
				"Install " + pxlib.getBoardName() + " ImagePro Driver",
				DOINSTALLIMAGEPRO, true);													
			flip_willwhat.addFlip(DOINSTALLIMAGEPRO, box_installimageprodriver);					
			// The uninstall option is listed only when an uninstall page exists.
			if (box_uninstallimageprodriver != null)								/*CONDITIONAL-DELETE*/
			{																		/*CONDITIONAL-DELETE*/
			    dox_willwhat.addItem(frases,										/*CONDITIONAL-DELETE*/
		    		"UnInstall " + pxlib.getBoardName() + " ImagePro Driver",
			    	DOREMOVEIMAGEPRO, true);			                                       /*CONDITIONAL-DELETE*/
				flip_willwhat.addFlip(DOREMOVEIMAGEPRO, box_uninstallimageprodriver);			/*CONDITIONAL-DELETE*/
			}																		/*CONDITIONAL-DELETE*/
			// Preselects the install option.
			if (is_selected)														/*CONDITIONAL-DELETE*/
	    		dox_willwhat.updateVar(DOINSTALLIMAGEPRO);										/*CONDITIONAL-DELETE*/
		}																

		//===================================================
		// Enable inputs that fit the selected drivers.
		//===================================================
		protected void
		setMuiDisable()																/*CONDITIONAL-DELETE*/
		{																/*CONDITIONAL-DELETE*/
			// Auto start matters only with the Sourcery driver.
			on_sourceryAutoStart.setActive(on_imageproSourcery.getTheVar().get() != 0, 0);/*CONDITIONAL-DELETE*/
			// The file input and the name list are live only for the Stand-Alone driver, and at
			// most one of them is live at a time, following the 102/110 choice.
			fi_videosetupfile.setActive(on_imageproStandAlone.getTheVar().get()!=0&&
										dox_usevideosetup.getTheVar().get()==102,0) ;/*CONDITIONAL-DELETE*/
			lst_videosetupname.setActive(on_imageproStandAlone.getTheVar().get()!=0&&
										dox_usevideosetup.getTheVar().get()==110,0);	/*CONDITIONAL-DELETE*/
		}																/*CONDITIONAL-DELETE*/

		//===================================================
		// Returns buttons to enable.
		//===================================================
		public int
		btnsEnabled(int willwhat_selected)								/*CONDITIONAL-DELETE*/
		{																/*CONDITIONAL-DELETE*/
			// The first call for this feature triggers the one-time load of format names and
			// registry values.
			initWhenSelected();													/*CONDITIONAL-DELETE*/

			int btns ;																			/*CONDITIONAL-DELETE*/

			btns = btnsVisible(willwhat_selected) ;			/*CONDITIONAL-DELETE*/

			if ((on_imageproSourcery.getTheVar().get()==0) && on_imageproStandAlone.getTheVar().get()==0)												/*CONDITIONAL-DELETE*/
			{																/*CONDITIONAL-DELETE*/
				// With neither driver checked there is nothing to copy, so bit 2 is cleared; for
				// example, 14 becomes 12.
				btns &= ~2 ;		/*CONDITIONAL-DELETE*/
			}																/*CONDITIONAL-DELETE*/
																			/*CONDITIONAL-DELETE*/
			return btns;													/*CONDITIONAL-DELETE*/
		}																/*CONDITIONAL-DELETE*/
		//===================================================
		//===================================================
		public int
		btnsVisible(int willwhat_selected)								/*CONDITIONAL-DELETE*/
		{																/*CONDITIONAL-DELETE*/
			return btnsVisible() ; 						/*CONDITIONAL-DELETE*/
		}																/*CONDITIONAL-DELETE*/
		//===================================================
		//===================================================
		public int
		btnsVisible()									/*CONDITIONAL-DELETE*/
		{																/*CONDITIONAL-DELETE*/
			int btns ;
																				/*CONDITIONAL-DELETE*/
			btns = 14;				/*CONDITIONAL-DELETE*/
			// 14 sets bits 2, 4 and 8.
			return btns;													
		}																/*CONDITIONAL-DELETE*/
		//===================================================
		// Returns statuses to show.
		//===================================================
		public int
		statsVisible(int willwhat_selected)			/*CONDITIONAL-DELETE*/
		{																			/*CONDITIONAL-DELETE*/
			return  STAT_NEEDADMIN ;				/*CONDITIONAL-DELETE*/
		}																			/*CONDITIONAL-DELETE*/

		//===================================================
		// Handle  MUI input from events, other than button press.
		//===================================================
		private void
		getMuiInput()								/*CONDITIONAL-DELETE*/
		{																/*CONDITIONAL-DELETE*/
		}																/*CONDITIONAL-DELETE*/


		//===================================================
		// Execute operation action.
		//===================================================
		public void
		muiAction(Object input,				// I: who got input.
				Object output,				// I: to whom to send output.
				Object info)				// I: misc info.
		{																/*CONDITIONAL-DELETE*/
			// Any input change re-applies the enable rules in setMuiDisable.
			if (input instanceof MuiInput)
			{
				getMuiInput();												/*CONDITIONAL-DELETE*/
				setMuiDisable();										/*CONDITIONAL-DELETE*/
			}																/*CONDITIONAL-DELETE*/

			// The outer dialog's buttons depend on these two checkboxes, so its enables are
			// recomputed too.
			if (input.equals(on_imageproSourcery) || input.equals(on_imageproStandAlone))				/*CONDITIONAL-DELETE*/
			{																/*CONDITIONAL-DELETE*/
				s.setMuiDisable();										/*CONDITIONAL-DELETE*/
			}																/*CONDITIONAL-DELETE*/
		}																/*CONDITIONAL-DELETE*/

		//===================================================
		// Install.
		//===================================================
		protected void
		runInstall(int btn_cnt,			// I: Button index pressed.
				MuiErrorContext eC,		//I/O: error context.
				Component c,			// I: component
				XCLIBOpenDriverServices driver1)
		{
			int is64     = driver1.isWindows64?1:0;										/*CONDITIONAL-DELETE*/
			int isApp64  = Jpximage.pixelptrsize() == 8?1:0;
			/*------------------------------------
			 * Install driver.
			 *------------------------------------*/
			boolean fail = false ;	
			try																/*CONDITIONAL-DELETE*/
			{																/*CONDITIONAL-DELETE*/
				String srcfile ;
				// Every existing directory in ipDirList gets the driver, not just the first found.
				// If none exist, nothing is copied, fail stays false, and the registry is still
				// written below.
				for (int i=0; i<ipDirList.length; i++)
				{
					if(!(new MoiFile(ipDirList[i])).exists())
						continue;
					if(on_imageproSourcery.getTheVar().get() != 0)
					{
						srcfile = driver1.pathImageProSourcery32Driver;
						// A failed copy sets fail but does not stop the loop, so the remaining
						// directories are still tried.
						if (!driver1.fileCopyRunas2(eC,
								srcfile,
								(ipDirList[i] + File.separator  + (new MoiFile(srcfile)).getName()), true))														/*CONDITIONAL-DELETE*/
						fail = true ;																/*CONDITIONAL-DELETE*/
					}
					if(on_imageproStandAlone.getTheVar().get() != 0)
					{	
						srcfile = "" ;
						// Windows 95, 98 and ME get their own Stand-Alone file. All other systems
						// get the 32 bit one.
						if (!driver1.isWin95&&!driver1.isWin98&&!driver1.isWinME)
							srcfile = driver1.pathImageProStandAlone32Driver;
						else
							srcfile = driver1.pathImageProStandAlone95Driver;
						if (!driver1.fileCopyRunas2(eC,
								srcfile,
								(ipDirList[i] + File.separator  + (new MoiFile(srcfile)).getName()), true))														/*CONDITIONAL-DELETE*/
						fail = true ;																/*CONDITIONAL-DELETE*/
					}
				}
			}
			catch (IOException e)
			{
				ErrLog.post(eC,e) ;
			    fail = true ;
			}
			catch (InterruptedException e)
			{
				ErrLog.post(eC,e) ;
			    fail = true ;
			}
			if (fail)
			{
				ErrLog.postErrorECS(0, eC,mesgCantInstallDriver); 
			}

			/*------------------------------------
			 * Update registry.
			 *------------------------------------*/
			boolean is_err = true;														/*CONDITIONAL-DELETE*/
			try																		/*CONDITIONAL-DELETE*/
			{																		/*CONDITIONAL-DELETE*/
				// The registry is written even when a copy above failed.
				is_err = !saveParms(eC);												/*CONDITIONAL-DELETE*/
			}																		/*CONDITIONAL-DELETE*/
			catch (IOException e)											/*CONDITIONAL-DELETE*/
			{																		/*CONDITIONAL-DELETE*/
				ErrLog.post(eC,e) ;														/*CONDITIONAL-DELETE*/
			}																		/*CONDITIONAL-DELETE*/
			catch (InterruptedException e)											/*CONDITIONAL-DELETE*/
			{																		/*CONDITIONAL-DELETE*/
				ErrLog.post(eC,e) ;														/*CONDITIONAL-DELETE*/
			}																		/*CONDITIONAL-DELETE*/
			if (is_err)																/*CONDITIONAL-DELETE*/
			{																		/*CONDITIONAL-DELETE*/
				ErrLog.postErrorECS(0, eC,XXLIBOpenDriverParms.mesgCantSaveReg);
			}																		/*CONDITIONAL-DELETE*/
			else																	/*CONDITIONAL-DELETE*/
			{																		/*CONDITIONAL-DELETE*/
				ErrLog.postLog(eC,"Registry key " + HKEY + "\\" + SUBKEY			/*CONDITIONAL-DELETE*/
					+ " set.");														/*CONDITIONAL-DELETE*/
			}																		/*CONDITIONAL-DELETE*/
		}			    															/*CONDITIONAL-DELETE*/

		//===================================================
		// Uninstall.
		//===================================================
		protected void
		runRemove(int btn_cnt,			// I: Button index pressed.
				MuiErrorContext eC,		//I/O: error context.
				Component c,			// I: component
				XCLIBOpenDriverServices driver1)
		{																/*CONDITIONAL-DELETE*/
			int is64     = driver1.isWindows64?1:0;										/*CONDITIONAL-DELETE*/
			int isApp64  = Jpximage.pixelptrsize() == 8?1:0;									/*CONDITIONAL-DELETE*/

			/*------------------------------------
			 * Uninstall driver.
			 *------------------------------------*/
			boolean fail = false;	
			// Only the file names are used. Every known driver name is tried in every directory,
			// whichever driver was installed.
			String delfd[] =
			{	
				driver1.pathImageProSourcery32Driver,
				driver1.pathImageProStandAlone32Driver,
				driver1.pathImageProStandAlone95Driver,
			};
			String delf ;
			try																	
			{
				for (int i=0; i<ipDirList.length; i++)
				{
					for (int j=0; j<delfd.length; j++)
					{
						delf = ipDirList[i] + File.separator + (new MoiFile(delfd[j]).getName());
						// Only files that exist are deleted, so a missing file is not counted as a
						// failure.
						if ((new MoiFile(delf)).exists())
						{	
							if (driver1.fileDeleteRunas2(eC, delf, true) == false)
								fail = true;
						}
					}
				}
			}
			catch (IOException e)
			{																	
				ErrLog.post(eC,e) ;												
				fail = true;												
			}																	
			catch (InterruptedException e)										
			{																	
				ErrLog.post(eC,e) ;												
				fail = true;												
			}																	
			if (fail)															
			{																	
				ErrLog.postErrorECS(0, eC,mesgCantUninstallDriver);							
			}																	

			/*------------------------------------
			 * Uninstall registry.
			 *------------------------------------*/
			int err = -1;														
			try																	
			{																	
				err = cleanParms(eC) ;										
			}																	
			catch (IOException e)										
			{																	
				ErrLog.post(eC,e) ;												
			}																	
			catch (InterruptedException e)										
			{																	
				ErrLog.post(eC,e) ;												
			}																	

			// err stays -1 if cleanParms throws, and then the error is posted. err 1 (no key
			// found) posts neither the log nor the error.
			if (err == 0)														
			{																	
				ErrLog.postLog(eC,"Registry key " + HKEY + "\\" + SUBKEY0
					+ " removed.");												
			}																	
			if (err == -1)														
			{																	
				ErrLog.postErrorECS(0, eC,XXLIBOpenDriverParms.mesgCantRemoveReg);
			}																	
		}																

		//===================================================
		// Install/Uninstall.
		//===================================================
		public void
		run(int willwhat_selected,		// I: Option selected.
			int btn_cnt,				// I: Button index pressed.
			int statusi,				// I: installed status.
			MuiErrorContext eC,			//I/O: error context.
			Component c,				// I: component
			XXAPDriverServices driver1)	// I: driver services interface
		{																						
			// On the install option, button 4 removes instead of installing.
			if (willwhat_selected == DOINSTALLIMAGEPRO && btn_cnt != BTN_UNSTALL)
				runInstall(  btn_cnt, eC, c, (XCLIBOpenDriverServices)driver1);	

			// The two tests above cannot both hold, so one call either installs or removes, never
			// both.
			if (willwhat_selected == DOREMOVEIMAGEPRO 
				|| (willwhat_selected == DOINSTALLIMAGEPRO && btn_cnt == BTN_UNSTALL))
				runRemove(  btn_cnt, eC, c, (XCLIBOpenDriverServices)driver1);	

		}																						

		//===================================================
		// Read from registry.
		//===================================================
		protected void
		loadParms() 
		{
			boolean b= false;																		/*CONDITIONAL-DELETE*/
			int sourceryAutoStart =																	/*CONDITIONAL-DELETE*/
				WinPeer.RegQueryValueDword(HKEY, SUBKEYXCAP, 0,/*CONDITIONAL-DELETE*/
					"XCAPSourceryAutoStart", 0);		
			String videoformatfile =																/*CONDITIONAL-DELETE*/
				WinPeer.RegQueryValueString(HKEY, SUBKEY, 0,
					"ImageProVideoFormatFile");
			String videoformatname =																/*CONDITIONAL-DELETE*/
				WinPeer.RegQueryValueString(HKEY, SUBKEY, 0,
					"ImageProVideoFormatName");
			on_sourceryAutoStart.updateVar(sourceryAutoStart);										/*CONDITIONAL-DELETE*/
			// A missing value shows as an empty file name.
			fi_videosetupfile.updateVar(videoformatfile==null?"":videoformatfile);					/*CONDITIONAL-DELETE*/
			// Used when no name is stored, or when the stored name is not in the current list.
			String defvideoname =																	/*CONDITIONAL-DELETE*/
				PIXCI.enumXclibFormatNames(-1,0);													/*CONDITIONAL-DELETE*/
			b = (videoformatname !=null && lst_videosetupname.hasItem(videoformatname));				/*CONDITIONAL-DELETE*/
			lst_videosetupname.setVar(															/*CONDITIONAL-DELETE*/
					new RefObjectVar(b?videoformatname:defvideoname));							/*CONDITIONAL-DELETE*/
			// File mode is chosen only when a file is stored and no name is. Otherwise, including
			// when nothing is stored, name mode is used.
			if(videoformatname == null&& videoformatfile!=null)																			/*CONDITIONAL-DELETE*/
				dox_usevideosetup.updateVar(102);													/*CONDITIONAL-DELETE*/
			else
				dox_usevideosetup.updateVar(110);
		}																					/*CONDITIONAL-DELETE*/

		//===================================================
		// Delete from registry.
		//===================================================
		protected int
		cleanParms(MuiErrorContext eC) 
		throws IOException, InterruptedException											/*CONDITIONAL-DELETE*/
		{																/*CONDITIONAL-DELETE*/
			// Starts at 1, meaning neither key existed. Math.min folds each delete into it: 0 if
			// every present key was deleted, -1 if any delete failed. For example, SUBKEY deleted
			// (0) but SUBKEY0 failing (-1) gives -1.
			int ret = 1;														
																					
			if (WinPeer.RegIsKey(HKEY, SUBKEY, 0))																	
				ret = Math.min(ret, 
					(RuntimeX.execRegDeleteKey(eC, HKEY, SUBKEY, 0, 4) == 0) 
						? 0 : -1);
																					
			if (WinPeer.RegIsKey(HKEY, SUBKEY0, 0))																
				ret = Math.min(ret, 
					(RuntimeX.execRegDeleteKey(eC, HKEY, SUBKEY0, 0, 4) == 0) 
						? 0 : -1);														
																					
			return ret;														
		}																/*CONDITIONAL-DELETE*/

		//===================================================
		// Write to registry.
		//===================================================
		protected boolean
		saveParms(MuiErrorContext eC)												/*CONDITIONAL-DELETE*/
		throws IOException, InterruptedException											/*CONDITIONAL-DELETE*/
		{																/*CONDITIONAL-DELETE*/
			/*------------------------------------
			 * Either the file name or the format name is saved.
			 *------------------------------------*/
			String videoformatfile = "", videoformatname = "";
			// Only the chosen setting carries a value. The other is written as an empty string, so
			// a value left from the other mode is overwritten.
			if (dox_usevideosetup.getTheVar().get() == 102)
				videoformatfile = fi_videosetupfile.getTheVar().get();			
			else
				videoformatname =(String)lst_videosetupname.getTheVar().get();

			// The key is created before its values are set.
			RuntimeX.execRegCreateKey(eC, HKEY, SUBKEY, 0, 4);
			 
			// The three writes are joined with a bitwise OR, so all three always run and any
			// nonzero result makes the whole save fail; for example, results 0, 0 and 1 give 1,
			// and the method returns false.
			int ret =
			RuntimeX.execRegSetValueString
			(eC, HKEY, SUBKEY, 0, "ImageProVideoFormatFile", videoformatfile, 4)
			|
			RuntimeX.execRegSetValueString
			(eC, HKEY, SUBKEY, 0, "ImageProVideoFormatName", videoformatname, 4)
			|
			RuntimeX.execRegSetValueDword
			(eC, HKEY, SUBKEYXCAP, 0, "XCAPSourceryAutoStart", 
			on_sourceryAutoStart.getTheVar().get(), 4)
			;

			if (ret != 0)
			{																/*CONDITIONAL-DELETE*/
				return false;												/*CONDITIONAL-DELETE*/
			}																/*CONDITIONAL-DELETE*/
			return true;													
		}																/*CONDITIONAL-DELETE*/

		//===================================================
		// Get available video format names.
		//===================================================
		protected void
		loadFormatNames()											 
		{																/*CONDITIONAL-DELETE*/
			Kpxdevinfo devinfo = new Kpxdevinfo();							/*CONDITIONAL-DELETE*/
			try																/*CONDITIONAL-DELETE*/
			{																/*CONDITIONAL-DELETE*/

				long uip[] = new long[] {0};
				// peer1 puts a handle into uip[0]; open3, getDevInfo and close3 use it, and peer0
				// releases it.
				KxclibPeer.peer1(uip);
				KxclibPeer.open3(uip[0], "-00", "-DM 1", null, null);
				KxclibPeer.getDevInfo(uip[0], 1, 0, devinfo);
				KxclibPeer.close3(uip[0]);
				KxclibPeer.peer0(uip);
			} 																/*CONDITIONAL-DELETE*/
			catch (JpxerrnoException ex)									/*CONDITIONAL-DELETE*/
				{ 															/*CONDITIONAL-DELETE*/
			}																/*CONDITIONAL-DELETE*/

			// Cleared first so a second call does not add every name twice.
			lst_videosetupname.removeAll();
			String item;													/*CONDITIONAL-DELETE*/
			int i = 0;														/*CONDITIONAL-DELETE*/
			// Names are taken by index from 0 until the first null.
			for (;;)														/*CONDITIONAL-DELETE*/
			{																/*CONDITIONAL-DELETE*/
				item = PIXCI.enumXclibFormatNames(devinfo.model,i);		/*CONDITIONAL-DELETE*/
				if (item == null)											/*CONDITIONAL-DELETE*/
				{															/*CONDITIONAL-DELETE*/
					break;													/*CONDITIONAL-DELETE*/
				}															/*CONDITIONAL-DELETE*/
				lst_videosetupname.addItem(null, item, item);						/*CONDITIONAL-DELETE*/
				i++;														/*CONDITIONAL-DELETE*/
			}																/*CONDITIONAL-DELETE*/
		}																/*CONDITIONAL-DELETE*/

		//===================================================
		// Show help text for the help button.
		//===================================================
		protected void
		muiActionHelpBtn(
			int btn_cnt,				// I: Button pressed count.
			Object in_sel)				// I: Pointer to instigating object e.g. MuiButton.
		{																/*CONDITIONAL-DELETE*/
			/*----------------------
			 * Prepare.
			 *----------------------*/
		 	if (in_sel.equals(XXLIBOpenDriverAssistDialog.this.btn_help))								/*CONDITIONAL-DELETE*/
		 	{															/*CONDITIONAL-DELETE*/
				MoiFrases frases =										/*CONDITIONAL-DELETE*/
					new MoiFrases(this.getClass()) ;			
				Frase[] fs1 = Frase.roff(MuiStyle.largeLabelFont(),		/*CONDITIONAL-DELETE*/
					XXLIBOpenDriverAssistDialog.this.mesgAreaWidth,									
					mesgFormat0123(											
					frases.ftext(mesgTwainHelp1))) ;
				Frase[] fs2 = Frase.roff(MuiStyle.largeLabelFont(),		/*CONDITIONAL-DELETE*/
					XXLIBOpenDriverAssistDialog.this.mesgAreaWidth,									
					mesgFormat0123(											
					frases.ftext(mesgTwainHelp2))) ;
				new MuiMesgDialog(XXLIBOpenDriverAssistDialog.this.getFrame(),								
					true,													
					65536,										
					XXLIBOpenDriverAssistDialog.this.getFraseTitle(),							
					XXLIBOpenDriverAssistDialog.this.getScriptTitle(),							
					Frase.build(fs1, 1, fs2),								
					MuiStyle.largeLabelFont()) ;						
		 	}															/*CONDITIONAL-DELETE*/
		}																/*CONDITIONAL-DELETE*/
	}
}
