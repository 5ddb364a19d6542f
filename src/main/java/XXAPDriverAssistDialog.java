/*
 * Runs a dialog that installs or removes authorization-key drivers and downloads software updates.
 * A list control (dox_op) selects an operation code, and that code chooses both the card shown in
 * flp_card and the Feature subclass that handles it. buildFeatures creates only the features that
 * the asstmode bits ask for, and each one registers its own list item and card. setMuiDisable asks
 * the selected feature which buttons and status notes to show. A button press goes through
 * muiAction, which stores the operation in runoper, runbtn and runexit and then calls run()
 * directly or on a new thread. The widget-free constructor must be followed by
 * postConstructorInit, which builds the widgets, the features and the layout and then shows the
 * dialog.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridBagLayout;
import java.awt.Label;
import java.awt.GridBagConstraints;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Vector;

/**
 * muiAction makes it the input target for its own widgets, run() carries out the chosen operation
 * off the event thread when the dialog isn't modal, and the two posted callbacks collect error
 * messages for this dialog while an operation runs.
 */
class XXAPDriverAssistDialog extends MuiDialog implements MuiInputee,
														  Runnable,
														  ErrorLogTap
{

	/**
	 * Bits of the asstmode word, combined with OR. MODEDRVASSTBUTTON builds every key-driver
	 * feature for the platform plus Update. MODEHLDONGLESETUP and MODEKLDONGLESETUP each build one
	 * key feature. MODEDONGLESETUP builds both key features in load-only form. For example,
	 * asstmode 0x10000 on Windows builds only WinHardlock.
	 */
	public static final int MODEDRVASSTBUTTON = 4;
	public static final int MODEDONGLESETUP = 16;
	public static final int MODEHLDONGLESETUP = 0x10000;
	public static final int MODEKLDONGLESETUP = 0x20000;
	public static final int MODEADVANCEDBUTTON = 512;
	public static final int MODEXCAPUPDATE = 0x4000;
	public static final int MODETESTFEATURE = 0x800000;

	public static final int TESTMODE = 1024;
	/**
	 * SKIPUIDMODE skips the admin and root checks, FORCEUIDMODE sets them regardless, AUTORUNMODE
	 * makes the dialog non-modal and presses Run once it is shown, and AUTORUNIFOPTIONLESS can add
	 * AUTORUNMODE later in postConstructorInit.
	 */
	public static final int SKIPUIDMODE = 2048;
	public static final int FORCEUIDMODE = 4096;
	public static final int AUTORUNMODE = 8192;
	public static final int AUTORUNIFOPTIONLESS = 32768; // AUTORUNMODE if only
														 // one option-less feature

	protected final int DONOP = 48;
	protected final int DOSPLASH = 'S';
	protected final int DODISPOSE = 'X';
	protected final int DOTESTFEATURE = 0x1001;
	protected final int DONEWRELEASE = 4113;
	protected final int DOINSTALLDONGLE = 0x1021;
	protected final int DOREMOVEDONGLE = 0x1022;
	protected final int DOCOMPILEDONGLE = 0x1024;
	protected final int DOINSTALLDONGLE2 = 0x1031;
	protected final int DOREMOVEDONGLE2 = 0x1032;

	/**
	 * Button bits. Features return them from btnsVisible and btnsEnabled, the button flips use
	 * them as keys, and muiAction stores one of them in runbtn for Feature.run.
	 */
	protected final int BTN_APPLYOK = 1;
	protected final int BTN_INSTALL = 2;
	protected final int BTN_UNSTALL = 4;
	protected final int BTN_HELP = 8;
	protected final int BTN_UPDATE = 16;
	protected final int BTN_AUTORUN = 32;

	/**
	 * Status-note bits returned by Feature.statsVisible. Each bit is also the flip key that shows
	 * its warning label in the matching flp_status* flip.
	 */
	protected final int STAT_NEEDADMIN = 16;
	protected final int STAT_NEEDROOT = 32;
	protected final int STAT_NEEDIA32 = 64;
	protected final int STAT_NOFILES = 128;
	protected final int STAT_PARMSYNC = 256;
	protected final int STAT_VIRTUALCPU = 512;

	protected XXAPDriverServices driver;
	protected String argOptions = "";
	protected int argAsstMode = 0;
	protected boolean argModal = false;

	/**
	 * The operation currently selected in dox_op. getMuiInput refreshes it, and muiAction copies
	 * it into runoper before an operation starts.
	 */
	protected int oper = DONOP;
	/**
	 * Holds the background thread for as long as it runs and is cleared in run's finally block.
	 * muiAction refuses to start a second operation while it is non-null, and the Cancel path
	 * tests it to choose between aborting and closing.
	 */
	protected volatile Thread runthrd;
	/**
	 * Snapshot of the operation, the button phase and whether to dispose afterwards. muiAction
	 * writes these before run() reads them, so a change to the list during a run can't change the
	 * operation in progress.
	 */
	protected int runoper = DONOP;
	protected int runbtn = 0;
	protected int runflags = 0;
	protected boolean runexit = false;
	/**
	 * Filled by the posted callbacks only while run() has this dialog tapped into ErrLog, and
	 * emptied both before and after each run.
	 */
	protected Vector runErrorLog = new Vector();

	protected final boolean testBtn = false;
	protected final boolean testTrace = false;

	/**
	 * At most one instance of each feature. A field stays null unless buildFeatures created it,
	 * and subSingleFeature counts the non-null fields.
	 */
	protected Update subUpdate = null;
	protected LnxHardlock subLnxHardlock = null;
	protected WinHardlock subWinHardlock = null;
	protected WinKeylok subWinKeylok = null;
	protected LnxKeylok subLnxKeylok = null;
	protected Test subTest = null;

	protected final boolean newFeatureDrivers = true;
	protected final boolean newInsUnsBtns = true;

	/**
	 * Holds the warning panel that the DOSPLASH card shows. postConstructorInit fills it when
	 * privileges are missing, and it stays null otherwise.
	 */
	protected MuiPanel[] pan_splash = new MuiPanel[1];
	protected final int SPLASH_NOTROOT = 0;
	protected final int SPLASH_NOTADMIN = 0;
	protected Label lbl_statusroot = null;
	protected Label lbl_statusia32 = null;
	protected Label lbl_statusadmin = null;
	protected Label lbl_statusnofiles = null;
	protected Label lbl_statusparmsync = null;
	protected Label lbl_statusvirtualcpu = null;
	/**
	 * Each status flip has an empty label under key 0 and its warning under the STAT bit.
	 * flp_statusia32b is nested inside flp_statusia32 and uses keys 32, 33 and 63, which
	 * updateStatusIA32 selects.
	 */
	protected MuiFlip flp_statusia32b;
	protected MuiFlip flp_statusia32;
	protected MuiFlip flp_statusroot;
	protected MuiFlip flp_statusadmin;
	protected MuiFlip flp_statusparmsync;
	protected MuiFlip flp_statusvirtualcpu;
	protected MuiFlip flp_statusnofiles;
	protected MuiDoxInput dox_op;
	protected Jpxabort abort = null;

	protected MuiButton btn_test;
	protected MuiButton btn_help;
	protected MuiStdBtn btn_stdok;
	protected MuiStdBtn btn_stdca;
	protected MuiButton btn_install;
	protected MuiButton btn_unstall;
	protected MuiButton btn_update;
	protected MuiButton btn_run;
	protected MuiFlip flp_btndo;
	protected MuiFlip flp_btnod;
	protected MuiFlip flp_btnup;
	protected MuiFlip flp_btnhe;
	protected MuiFlip flp_card;

	/**
	 * Pixel width that long messages are wrapped to by addText and the reboot prompts, and that
	 * renderWidth reports.
	 */
	protected int mesgAreaWidth;
	protected Frase mesgOsName;
	protected Frase mesgLinuxSUNote;
	protected Frase mesgWinNTAdminNote;
	protected Frase mesgWinVSAdminNote;
	protected Frase mesgLinuxIa32Note;
	protected Frase mesgWinAdminErr;
	protected Frase mesgWinAdminConf;
	protected Frase mesgLinuxSUErr;
	protected Frase mesgLinuxSUConf;
	protected Frase mesgLinuxSUStatus;
	protected Frase mesgLinuxFilesMissing;
	protected Frase mesgLinuxIa32Status;
	protected Frase mesgLinuxIa32StatusQ;
	protected Frase mesgWinAdminStatus;
	protected Frase mesgParmSync;
	protected Frase mesgVirtualCpu;
	protected Frase mesgOsReboot2;
	protected Frase mesgLnxCantCompile;
	protected Frase mesgCantInstallDriver;
	protected Frase mesgCantUninstallDriver;
	protected Frase mesgBadUtility;
	protected Frase mesgOsRebootNowQ;

	/**
	 * Carries a message out of getDevconPath so that the WinKeylok run methods can post it and
	 * mark the operation as failed.
	 */
	class ODAException extends Exception
	{
		public ODAException(String s)
		{
			super(s);
		}

		public ODAException(Frase f)
		{
			super(f.string());
		}
	}

	/**
	 * Base for all operations. The default hooks do nothing and return 0, and each subclass
	 * overrides the parts it needs. The static constants are bits of the flags passed to a
	 * subclass constructor, and LOADONLY reduces the visible buttons to Install.
	 */
	class Feature
	{
		static final int LOADONLY = 1;
		static final int INSTALLONLY = 1;
		static final int UPDATEONLY = 2;
		static final int NOTADMIN = 4;
		static final int NOTROOT = 8;

		public void addTo(MoiFrases res, MuiDoxInput dox, MuiFlip fp,
				boolean def)
		{
		}

		/**
		 * Ignores pan and forwards to the four-argument form, which is the one the subclasses
		 * override.
		 */
		public void addTo(MoiFrases res, MuiDoxInput dox, MuiFlip fp, boolean
				def, MuiPanel[] pan)
		{
			addTo(res, dox, fp, def);
		}

		public void run(int oper, int btn, int flags, MuiErrorContext ec,
				Component dc, XXAPDriverServices drv)
		{
		}

		public int btnsEnabled(int oper)
		{
			return 0;
		}

		/**
		 * The operation code is dropped here, so every subclass reports the same buttons for any
		 * operation it handles.
		 */
		public int btnsVisible(int oper)
		{
			return btnsVisible();
		}

		public int btnsVisible()
		{
			return 0;
		}

		public int statsVisible(int oper)
		{
			return 0;
		}

		protected void muiActionHelpBtn(int oper, Object btn)
		{
		}

		/**
		 * The default of true means that AUTORUNIFOPTIONLESS only starts an operation
		 * automatically for subclasses that override this to return false.
		 */
		protected boolean doesInstallInvolveOptions()
		{
			return true;
		}
	}

	public XXAPDriverAssistDialog(MuiFrame parent, MuiInputee input,
			int asstmode, boolean modal)
	{
		// A new XXAPDriverServices is built here, so the platform flags come from that object
		// rather than being supplied by the caller.
		this(parent, input, asstmode, modal, new XXAPDriverServices(), "");
	}

	public XXAPDriverAssistDialog(MuiFrame parent, MuiInputee input,
			int asstmode, boolean modal, XXAPDriverServices services)
	{
		this(parent, input, asstmode, modal, services, "");
	}

	public XXAPDriverAssistDialog(MuiFrame parent, MuiInputee input,
			int asstmode, boolean modal, XXAPDriverServices services,
			String options)
	{
		// The deferring constructor only prepares messages and fields, so postConstructorInit must
		// follow before the dialog has any widgets.
		this(false, parent, input, asstmode, modal, services, options);
		postConstructorInit(asstmode, options);
	}

	/**
	 * Leaves dox_op, the buttons and the features null and does not read defer. Whoever uses this
	 * constructor has to call postConstructorInit itself before showing or driving the dialog.
	 */
	public XXAPDriverAssistDialog(boolean defer, MuiFrame parent,
			MuiInputee input, int asstmode, boolean modal,
			XXAPDriverServices services, String options)
	{
		// AUTORUNMODE turns off modality even when modal is true, so the automatic Run can start a
		// background thread instead of blocking.
		super(parent, input, "Driver Assistant",
				modal && (asstmode & AUTORUNMODE) == 0, 100);
		MoiFrases res = new MoiFrases(getClass());
		setTitle(res, "Driver Assistant");

		driver = services;
		argOptions = options;
		argAsstMode = asstmode;
		argModal = modal;

		// Falls back to the text "OS" when the services report an empty OS name. mesgFormat0123
		// uses this value for the {3} placeholder.
		mesgOsName = new Frase(driver.sysprop_osnamex.length() > 0 ?
				driver.sysprop_osnamex : "OS");
		mesgOsReboot2 = res
				.ftext("Some {3} systems might require shutdown and restart for the new driver to take effect.");
		mesgLnxCantCompile = res
				.ferror("The {0} driver can't be compiled.\nLinux's kernel build files are not installed.\nUse your Linux Distribution media or downloads and (re)install the kernel build files.");
		mesgCantInstallDriver = res.ferror("Can't install driver.");
		mesgCantUninstallDriver = res.ferror("Can't uninstall driver.");
		mesgBadUtility = res.ftext("Utility {0} is missing or unusable." );
		mesgOsRebootNowQ = res.ftext("Restart now?");

		// The wording depends on whether elevation will be requested through sudo. With sudo the
		// note says the privileges are required, and without it the note says they are used.
		if (driver.useExecSudo && RuntimeX.execSudoMight())
		{
			mesgLinuxSUNote = res
					.ftext("{2} requires super-user privileges for this feature.");
			mesgLinuxSUNote = res
					.ftext("Installation requires super-user privileges.");
		}
		else
		{
			mesgLinuxSUNote = res
					.ftext("{2} utilizes super-user privileges for this feature.");
			mesgLinuxSUNote = res
					.ftext("Installation utilizes super-user privileges.");
		}
		mesgWinNTAdminNote = res
				.ftext("{2} requires Administrator privileges for this feature.");

		if (driver.useExecRunas)
		{
			mesgWinVSAdminNote = res
					.ftext("{2} requires Administrator privileges for this feature.");
			mesgWinVSAdminNote = res
					.ftext("Installation requires Administrator privileges.");
		}
		else
		{
			mesgWinVSAdminNote = res
					.ftext("{2} utilizes Administrator privileges for this feature.");
			mesgWinVSAdminNote = res
					.ftext("Installation utilizes Administrator privileges.");
		}

		mesgLinuxIa32Note = res
				.ftext("{2} utilizes Linux' IA32 (32 bit compatibility) libraries for this feature.");

		// The runas setting chooses between an error saying the system will prompt for elevation
		// and one telling the user to restart the program as administrator.
		if (driver.useExecRunas)
			mesgWinAdminErr = res
					.ferror("{2} requires administrator privileges to load, remove, or configure drivers; the 'User Account Control' will prompt as needed.");
		else
			mesgWinAdminErr = res
					.ferror("{2} must be 'Run As Administrator';  elevated privileges are required for {2} to be able to install, remove, or configure drivers.");

		if (driver.useExecSudo && RuntimeX.execSudoMight())
			mesgLinuxSUErr = res
					.ferror("{2} requires super-user privileges to load, remove, or configure drivers; a 'sudo' will prompt as needed.");
		else
			mesgLinuxSUErr = res
					.ferror("{2} must be run with super-user privileges to be able to load, remove, or configure drivers.");

		mesgWinAdminConf = res
				.ferror("Selected configuration options can be set - but aren't saved in the registry and have effect only until Windows is rebooted.");
		mesgLinuxSUConf = res
				.ferror("Selected configuration options can be set - but aren't saved in the configuration file and have effect only until Linux is restarted.");

		mesgLinuxSUStatus = res.ftext("Running without super-user privileges!");
		mesgLinuxIa32Status = res.ftext("Linux' IA32 libraries not installed!");
		mesgLinuxIa32StatusQ = res.ftext("Linux' IA32 libraries not installed?");
		mesgWinAdminStatus = res.ftext("Running without Administrator privileges!");
		mesgLinuxFilesMissing = res.ftext("Assistant's driver file(s) missing!");
		mesgParmSync = res.ftext("Current vs post-boot settings differ!");
		mesgVirtualCpu = res.ftext("Running under Virtual Machine!");

		// Takes half the screen's work width and caps it at the field width for 2.5 times
		// MuiStyle.strWidth. On a 1920-pixel work area the first value is 960, and the field width
		// is kept if it is smaller.
		mesgAreaWidth = MuiAWT.getScreenWorkWidth() / 2;
		mesgAreaWidth = Math.min(mesgAreaWidth, MuiStyle.getFieldSize(
				(MuiStyle.strWidth * 5) / 2, getFontMetrics(MuiStyle.labelFont()))
				.width);

		// Modal dialogs get the non-popup variant of the abort control, and both variants are
		// placed in the button row.
		if (isModal())
			abort = XxapIpr.aJpxabortNotPopup(this, true);
		else
			abort = XxapIpr.aJpxabort(this);
	}

	/**
	 * Creates each feature that the asstmode bits request and lets it add its list item and card.
	 * Every updateVar call moves the selection, so the last one wins. With MODEDRVASSTBUTTON on
	 * Windows, the selection moves to DOINSTALLDONGLE, then DONEWRELEASE, and finally DONOP, so
	 * the dialog opens on the neutral entry.
	 */
	protected void buildFeatures(int asstmode, String options,
			MoiFrases res, boolean needsAdmin, boolean needsRoot)
	{
		// With MODEDONGLESETUP set, each key feature is built with LOADONLY, so btnsVisible offers
		// Install without Uninstall.
		boolean isLoadOnly = (asstmode & MODEDONGLESETUP) != 0;

		// //////////////////////////////////////////////
		// Keylok/Hardlock Features
		// //////////////////////////////////////////////

		if ((asstmode & (MODEDRVASSTBUTTON | MODEDONGLESETUP | MODEHLDONGLESETUP | MODEKLDONGLESETUP)) != 0)
		{

			if (driver.isWindows)
			{
				if ((asstmode & (MODEDRVASSTBUTTON | MODEDONGLESETUP | MODEHLDONGLESETUP)) != 0)
				{
					subWinHardlock = new WinHardlock(this,
							isLoadOnly ? Feature.LOADONLY : 0);
					subWinHardlock.addTo(res, dox_op, flp_card, true, null);
				}
				if ((asstmode & (MODEDRVASSTBUTTON | MODEDONGLESETUP | MODEKLDONGLESETUP)) != 0)
				{
					subWinKeylok = new WinKeylok(this,
							isLoadOnly ? Feature.LOADONLY : 0);
					subWinKeylok.addTo(res, dox_op, flp_card, true, null);
				}
			}

			if (driver.isLinux)
			{
				if ((asstmode & (MODEDRVASSTBUTTON | MODEDONGLESETUP | MODEHLDONGLESETUP)) != 0)
				{
					subLnxHardlock = new LnxHardlock(this,
							isLoadOnly ? Feature.LOADONLY : 0);
					subLnxHardlock.addTo(res, dox_op, flp_card, true, null);
				}
				if ((asstmode & (MODEDRVASSTBUTTON | MODEDONGLESETUP | MODEKLDONGLESETUP)) != 0)
				{
					subLnxKeylok = new LnxKeylok(this,
							isLoadOnly ? Feature.LOADONLY : 0);
					subLnxKeylok.addTo(res, dox_op, flp_card, true, null);
				}
			}

			// Selects the blue-key entry even when only the green-key feature was built. The
			// selection is read back later in postConstructorInit.
			dox_op.updateVar(DOINSTALLDONGLE);
		}

		// //////////////////////////////////////////////
		// Testing
		// //////////////////////////////////////////////
		if ((asstmode & MODETESTFEATURE) != 0)
		{
			subTest = new Test(this);
			subTest.addTo(res, dox_op, flp_card, false, null);
			dox_op.updateVar(DOTESTFEATURE);
		}

		// //////////////////////////////////////////////
		// Update program dialog
		// //////////////////////////////////////////////

		if ((asstmode & (MODEDRVASSTBUTTON | MODEXCAPUPDATE)) != 0)
		{
			subUpdate = new Update(this);
			subUpdate.addTo(res, dox_op, flp_card, false, null);
			dox_op.updateVar(DONEWRELEASE);
		}

		// ///////////////////////////////////////////////
		// Splash screen
		// ///////////////////////////////////////////////

		if ((asstmode & MODEDRVASSTBUTTON) != 0)
			dox_op.updateVar(DONOP);
	}

	/**
	 * Gives flp_card an entry for every operation code before any feature adds its own panel, so
	 * setFlip(oper) always finds a key for codes whose feature was not built.
	 */
	protected void preInitCards()
	{
		MuiBoxN def = new MuiBoxN("");

		flp_card = new MuiFlip();
		flp_card.addFlip(DONOP, def);
		flp_card.addFlip(DODISPOSE, def);
		flp_card.addFlip(DOSPLASH, def);
		flp_card.addFlip(DOREMOVEDONGLE, def);
		flp_card.addFlip(DOCOMPILEDONGLE, def);
		flp_card.addFlip(DOINSTALLDONGLE, def);
		flp_card.addFlip(DOINSTALLDONGLE2, def);
		flp_card.addFlip(DOREMOVEDONGLE2, def);
		flp_card.addFlip(DONEWRELEASE, def);
		flp_card.addFlip(DOTESTFEATURE, def);
	}

	/**
	 * Builds the dialog in a fixed order: privilege checks, status flips, cards, splash panel,
	 * features, buttons, layout, and then showing the dialog. preInitCards must come before
	 * buildFeatures because features add flips to flp_card. The button fields must exist before
	 * setMuiDisable runs.
	 */
	protected void postConstructorInit(int asstmode, String options)
	{
		MoiFrases res = new MoiFrases(getClass());

		boolean needsAdmin = false;
		boolean needsRoot = false;

		// Admin is needed only on Windows with UAC when the user is not in the local
		// administrators group. Root is needed on Linux when the effective uid is not 0.
		// SKIPUIDMODE suppresses both checks.
		if (driver.isWindows && (asstmode & SKIPUIDMODE) == 0
				&& driver.hasWinUAC && !WinPeer.IsMemberAdminLocalGroup())
			needsAdmin = true;
		if (driver.isLinux && (asstmode & SKIPUIDMODE) == 0
				&& WinPeer.geteuid() != 0)
			needsRoot = true;
		if ((asstmode & FORCEUIDMODE) != 0)
		{
			if (driver.isWindows)
				needsAdmin = true;
			if (driver.isLinux)
				needsRoot = true;
		}

		int cardina = 0;

		// The list is bound to an integer variable that starts as oper (DONOP). Later reads use
		// dox_op.getTheVar() rather than the field.
		dox_op = new MuiDoxInput(this, new RefIntVar(oper), -1, true, 0);

		if (driver.isLinux)
		{
			// The standing root warning is built only when sudo will not be used, because with
			// sudo the privileges can be requested when they are needed.
			if (needsRoot && !driver.useExecSudo)
			{
				lbl_statusroot = new MuiLabel(mesgFormat0123(mesgLinuxSUStatus), MuiStyle.labelFont(), MuiStyle.notehighlightColor);
				flp_statusroot = new MuiFlip();
				flp_statusroot.addFlip(0, new Label(""));
				flp_statusroot.addFlip(STAT_NEEDROOT, lbl_statusroot);
			}
			// The IA32 library status applies only to 64-bit x86_64 Linux, so the flips stay null
			// elsewhere and setMuiDisable skips them.
			if (driver.isLinux64 && driver.linux_targetarch.equals("x86_64"))
			{
				// 32: libraries present, 33: not installed, 63: unknown
				flp_statusia32b = new MuiFlip();
				flp_statusia32b.addFlip(32, new Label(""));
				flp_statusia32b
						.addFlip(
								33,
								new MuiLabel(mesgFormat0123(mesgLinuxIa32Status), MuiStyle.labelFont(), MuiStyle.notehighlightColor));
				flp_statusia32b
						.addFlip(
								63,
								new MuiLabel(mesgFormat0123(mesgLinuxIa32StatusQ), MuiStyle.labelFont(), MuiStyle.notehighlightColor));
				// Runs the check now so the nested flip already shows the right state when the
				// dialog first opens.
				updateStatusIA32();
				flp_statusia32 = new MuiFlip();
				flp_statusia32.addFlip(0, new Label(""));
				flp_statusia32.addFlip(STAT_NEEDIA32, flp_statusia32b);
			}
			lbl_statusnofiles = new MuiLabel(mesgFormat0123(mesgLinuxFilesMissing), MuiStyle.labelFont(), MuiStyle.notehighlightColor);
			flp_statusnofiles = new MuiFlip();
			flp_statusnofiles.addFlip(0, new Label(""));
			flp_statusnofiles.addFlip(STAT_NOFILES, lbl_statusnofiles);

			lbl_statusvirtualcpu = new MuiLabel(mesgFormat0123(mesgVirtualCpu), MuiStyle.labelFont(), MuiStyle.notehighlightColor);
			flp_statusvirtualcpu = new MuiFlip();
			flp_statusvirtualcpu.addFlip(0, new Label(""));
			flp_statusvirtualcpu.addFlip(STAT_VIRTUALCPU, lbl_statusvirtualcpu);
		}
		if (driver.isWindows && needsAdmin && !driver.useExecRunas)
		{
			lbl_statusadmin = new MuiLabel(mesgFormat0123(mesgWinAdminStatus), MuiStyle.labelFont(), MuiStyle.notehighlightColor);
			flp_statusadmin = new MuiFlip();
			flp_statusadmin.addFlip(0, new Label(""));
			flp_statusadmin.addFlip(STAT_NEEDADMIN, lbl_statusadmin);
		}
		lbl_statusparmsync = new MuiLabel(mesgFormat0123(mesgParmSync), MuiStyle.labelFont(), MuiStyle.notehighlightColor);
		flp_statusparmsync = new MuiFlip();
		flp_statusparmsync.addFlip(0, new Label(""));
		flp_statusparmsync.addFlip(STAT_PARMSYNC, lbl_statusparmsync);

		// Must run before buildFeatures, since each feature's addTo adds its card to flp_card.
		preInitCards();

		if (driver.isWindows && needsAdmin)
		{
			MuiPanel pan = new MuiPanel(new GridBagLayout());
			// The splash panel stacks wrapped warning lines. The advanced-mode line is added only
			// when elevation will not be requested automatically.
			addText(pan, MuiStyle.warnhighlightColor, mesgFormat0123(mesgWinAdminErr));

			if (!driver.useExecRunas && (asstmode & MODEADVANCEDBUTTON) != 0)
				addText(pan, MuiStyle.warnhighlightColor, mesgFormat0123(mesgWinAdminConf));
			pan_splash[SPLASH_NOTADMIN] = pan;
		}

		if (driver.isLinux && needsRoot)
		{
			MuiPanel pan = new MuiPanel(new GridBagLayout());
			addText(
					pan,
					MuiStyle.warnhighlightColor,
					mesgFormat0123(mesgLinuxSUErr));

			if (!driver.useExecSudo && (asstmode & MODEADVANCEDBUTTON) != 0)
				addText(pan, MuiStyle.warnhighlightColor, mesgFormat0123(mesgLinuxSUConf));
			pan_splash[SPLASH_NOTROOT] = pan;
		}

		// //////////////////////////////////////////////////
		// Build features
		// //////////////////////////////////////////////////

		buildFeatures(asstmode, options, res, needsAdmin, needsRoot);

		// //////////////////////////////////////////////////
		// Buttons
		// //////////////////////////////////////////////////

		oper = dox_op.getTheVar().get();

		// If the selection is DODISPOSE, the dialog is disposed before any buttons or layout are
		// built.
		if (oper == DODISPOSE)
		{
			dispose();
			return;
		}

		// Example: MODEKLDONGLESETUP on Windows builds only WinKeylok. Its
		// doesInstallInvolveOptions returns false, so AUTORUNMODE is added and modality turned
		// off, which lets the final step press Run.
		if ((asstmode & AUTORUNIFOPTIONLESS) != 0)
		{
			// Automatic/early launch of no-option tool if only one tool showing
			Feature f = subSingleFeature();
			if (f != null && !f.doesInstallInvolveOptions())
			{
				asstmode |= AUTORUNMODE;
				setModal(false);
			}
		}

		// A value of -1 has every bit set, so with several features all button flips get their
		// buttons. With a single feature, only that feature's buttons are added.
		int buttons = -1;
		Feature f = subSingleFeature();
		if (f != null)
			buttons = f.btnsVisible();
		btn_stdca = new MuiStdBtn(this, 2);
		// With at most one list item the OK button is created with code 8, and in muiAction code 8
		// runs the operation and then closes. Otherwise code 1 only applies.
		if (dox_op.getItemCount() <= 1)
			btn_stdok = new MuiStdBtn(this, 8);
		else
			btn_stdok = new MuiStdBtn(this, 1);

		btn_unstall = new MuiButton(this, res, "Uninstall", 0, 0);
		btn_install = new MuiButton(this, res, "Install", 0, 0);
		btn_update = new MuiButton(this, res, "Update", 0, 0);
		btn_help = new MuiButton(this, res, "Help");
		btn_run = new MuiButton(this, null, "Run");

		flp_btndo = new MuiFlip();
		flp_btnod = new MuiFlip();
		flp_btnup = new MuiFlip();
		flp_btnhe = new MuiFlip();

		if ((buttons & BTN_APPLYOK) != 0)
			flp_btndo.addFlip(BTN_APPLYOK, btn_stdok);
		if ((buttons & BTN_INSTALL) != 0)
			flp_btndo.addFlip(BTN_INSTALL, new MuiFlowPanel(btn_install));
		flp_btndo.addFlip(0, new MuiPanel());
		flp_btnod.addFlip(0, new MuiPanel());
		if ((buttons & BTN_UNSTALL) != 0)
			flp_btnod.addFlip(BTN_UNSTALL, btn_unstall);
		flp_btnup.addFlip(0, new MuiPanel());
		if ((buttons & BTN_UPDATE) != 0)
			flp_btnup.addFlip(BTN_UPDATE, btn_update);
		flp_btnhe.addFlip(0, new MuiPanel());
		if ((buttons & BTN_HELP) != 0)
			flp_btnhe.addFlip(BTN_HELP, btn_help);

		// Everything starts disabled, and setMuiDisable below enables whatever the current
		// selection allows.
		btn_stdca.setEnabled(9, false);
		btn_stdok.setEnabled(9, false);
		btn_install.setEnabled(false);
		btn_unstall.setEnabled(false);

		// //////////////////////////////////////////////////
		// Layout
		// //////////////////////////////////////////////////

		if ((asstmode & AUTORUNMODE) == 0 && dox_op.getItemCount() != 0
				&& pan_splash[0] != null)
		{
			flp_card.addFlip(DOSPLASH, new MuiBox1(res, "", pan_splash[0]));
			dox_op.updateVar(DOSPLASH);
		}

		oper = dox_op.getTheVar().get();
		flp_card.setFlip(oper);

		setMuiDisable();

		swingSetLayout(new BorderLayout());

		// The status column appears beside the list only when at least one status flip exists.
		// Otherwise the list is shown alone.
		if (dox_op.getItemCount() != 0)
			if (lbl_statusroot == null && flp_statusia32 == null
					&& lbl_statusadmin == null && flp_statusparmsync == null
					&& flp_statusvirtualcpu == null)
				swingAdd("West", new MuiFlowPanel(dox_op, null));
			else
				swingAdd(
						"West",
						new MuiBorderPanel(
								null,
								null,
								new MuiFlowPanel(dox_op, null),
								null,
								new MuiGridPanel(
										0,
										1,
										flp_statusroot,
										flp_statusia32,
										flp_statusadmin,
										flp_statusnofiles,
										flp_statusparmsync,
										flp_statusvirtualcpu)));
		swingAdd("Center", new MuiBorderPanel(null, null, flp_card, null,
				new MuiFlowPanel(flp_btndo, flp_btnod, flp_btnup, btn_stdca,
						flp_btnhe, abort == null ? null : abort.getComponent(),
						btn_test)));

		pack();
		AwtX.moveMe(this, 10);
		setVisible(true);

		// Auto-run presses Run only after the dialog is visible and non-modal and exactly one
		// feature exists. The press goes through muiAction, so it follows the same path as a user
		// click.
		if ((asstmode & AUTORUNMODE) != 0 && !isModal()
				&& subSingleFeature() != null)
			muiAction(btn_run, null, null);
	}

	/**
	 * Runs the bundled testia32 helper and waits for it. Exit status 0x20 is the only result that
	 * leaves flip 32, the blank label, selected. Any other exit status selects 63, the uncertain
	 * warning.
	 */
	protected void updateStatusIA32()
	{
		if (!driver.isLinux64)
			return;
		if (flp_statusia32b == null)
			return;

		String[] cmds = new String[1];
		cmds[0] = XXAP.getHomePath("../program/testia32");

		int status = 0;
		try
		{
			Process p = Runtime.getRuntime().exec(cmds);
			status = p.waitFor();
			flp_statusia32b.setFlip(32);
		}
		catch (IOException e)
		{
			flp_statusia32b.setFlip(33);
		}
		catch (Exception e)
		{
			flp_statusia32b.setFlip(63);
		}
		if (status != 0x20)
		{
			flp_statusia32b.setFlip(63);
		}
		return;
	}

	@Override
	public void dispose()
	{
		// The abort control is shut down before the window goes away, so a running download sees
		// the abort.
		if (abort != null)
			abort.abortAndDestruct();
		super.dispose();
	}

	protected void getMuiInput()
	{
		oper = dox_op.getTheVar().get();
	}

	/**
	 * Returns the feature only when exactly one is built. For example, Update plus WinHardlock
	 * gives a count of 2 and returns null, which switches off auto-run and the single-feature
	 * button set.
	 */
	protected Feature subSingleFeature()
	{
		Feature sub = null;
		int count = 0;
		if (subUpdate != null)
		{
			++count;
			sub = subUpdate;
		}
		if (subLnxHardlock != null)
		{
			++count;
			sub = subLnxHardlock;
		}
		if (subWinHardlock != null)
		{
			++count;
			sub = subWinHardlock;
		}
		if (subWinKeylok != null)
		{
			++count;
			sub = subWinKeylok;
		}
		if (subLnxKeylok != null)
		{
			++count;
			sub = subLnxKeylok;
		}
		if (subTest != null)
		{
			++count;
			sub = subTest;
		}
		return count == 1 ? sub : null;
	}

	/**
	 * Maps an operation code to its feature and picks the Windows or Linux variant for the key
	 * codes. DONOP, DOSPLASH, DODISPOSE and unknown codes return null.
	 */
	protected Feature subFeature(int oper)
	{
		switch (oper)
		{
		case DONEWRELEASE:
			return subUpdate;

		case DOINSTALLDONGLE:
		case DOREMOVEDONGLE:
			return driver.isWindows ? (Feature) subWinHardlock
					: (driver.isLinux ? (Feature) subLnxHardlock : null);
		case DOINSTALLDONGLE2:
		case DOREMOVEDONGLE2:
			return driver.isWindows ? (Feature) subWinKeylok
					: (driver.isLinux ? (Feature) subLnxKeylok : null);

		case DOTESTFEATURE:
			return subTest;
		}
		return null;
	}

	/**
	 * Sets button visibility and enablement and the status notes for the current oper. With a
	 * feature, its bitmasks drive the flips. Example: a WinHardlock without LOADONLY returns 6
	 * (Install | Uninstall), so flp_btndo gets 6 & 3 = 2, the Install flip, flp_btnod gets 4, and
	 * flp_statusadmin gets 16.
	 */
	protected void setMuiDisable()
	{
		Feature sub = subFeature(oper);

		if (sub != null)
		{
			int btnsVis = sub.btnsVisible(oper);
			int btnsEna = sub.btnsEnabled(oper);
			int statVis = sub.statsVisible(oper);
			// The neutral and splash entries disable every button and hide Help, whatever the
			// feature reports.
			if (oper == 0 || oper == DONOP || oper == DOSPLASH)
			{
				btnsEna = 0;
				btnsVis &= ~BTN_HELP;
			}
			btn_stdca.setEnabled(9, (btnsEna & BTN_APPLYOK) != 0);
			btn_stdok.setEnabled(9, (btnsEna & BTN_APPLYOK) != 0);
			if (btn_install != null)
				btn_install.setEnabled((btnsEna & BTN_INSTALL) != 0);
			if (btn_unstall != null)
				btn_unstall.setEnabled((btnsEna & BTN_UNSTALL) != 0);
			if (btn_update != null)
				btn_update.setEnabled((btnsEna & BTN_UPDATE) != 0);
			if (btn_help != null)
				btn_help.setEnabled((btnsEna & BTN_HELP) != 0);
			if (flp_btndo != null)
				flp_btndo.setFlip(btnsVis & (BTN_APPLYOK | BTN_INSTALL));
			if (flp_btnod != null)
				flp_btnod.setFlip(btnsVis & BTN_UNSTALL);
			if (flp_btnup != null)
				flp_btnup.setFlip(btnsVis & BTN_UPDATE);
			if (flp_btnhe != null)
				flp_btnhe.setFlip(btnsVis & BTN_HELP);
			if (flp_statusadmin != null)
				flp_statusadmin.setFlip(statVis & STAT_NEEDADMIN);
			if (flp_statusroot != null)
				flp_statusroot.setFlip(statVis & STAT_NEEDROOT);
			if (flp_statusia32 != null)
				flp_statusia32.setFlip(statVis & STAT_NEEDIA32);
			if (flp_statusnofiles != null)
				flp_statusnofiles.setFlip(statVis & STAT_NOFILES);
			if (flp_statusparmsync != null)
				flp_statusparmsync.setFlip(statVis & STAT_PARMSYNC);
			if (flp_statusvirtualcpu != null)
				flp_statusvirtualcpu.setFlip(statVis & STAT_VIRTUALCPU);
			return;
		}

		// With no feature (the neutral entry, the splash, or an unbuilt operation), the action
		// buttons are enabled only for other codes. The OK and Help flips are shown, and the
		// privilege notes are shown if they exist.
		boolean parmEnable = true;
		if (oper == 0 || oper == DONOP)
			parmEnable = false;
		if (oper == DOSPLASH)
			parmEnable = false;
		btn_help.setEnabled(false);
		btn_stdca.setEnabled(9, parmEnable);
		btn_stdok.setEnabled(9, parmEnable);
		btn_install.setEnabled(parmEnable);
		btn_unstall.setEnabled(parmEnable);
		flp_btndo.setFlip(BTN_APPLYOK);
		flp_btnod.setFlip(0);
		flp_btnup.setFlip(0);
		flp_btnhe.setFlip(BTN_HELP);
		if (flp_statusadmin != null)
			flp_statusadmin.setFlip(STAT_NEEDADMIN);
		if (flp_statusroot != null)
			flp_statusroot.setFlip(STAT_NEEDROOT);
		if (flp_statusia32 != null)
			flp_statusia32.setFlip(STAT_NEEDIA32);
		if (flp_statusnofiles != null)
			flp_statusnofiles.setFlip(0);
		if (flp_statusparmsync != null)
			flp_statusparmsync.setFlip(0);
		if (flp_statusvirtualcpu != null)
			flp_statusvirtualcpu.setFlip(0);
	}

	@Override
	public void run()
	{
		try
		{
			// Cancel is enabled with code 2 only when an abort control exists, so a running
			// operation can be stopped and the dialog can't be closed under it.
			btn_stdok.setEnabled(9, false);
			btn_stdca.setEnabled(2, abort != null);
			if (btn_install != null)
				btn_install.setEnabled(false);
			if (btn_unstall != null)
				btn_unstall.setEnabled(false);
			if (btn_update != null)
				btn_update.setEnabled(false);

			runErrorLog.removeAllElements();
			// From here until the finally block, messages posted against this dialog land in
			// runErrorLog through posted.
			ErrLog.addTap(this);

			Feature sub = subFeature(runoper);

			// A runoper without a feature does nothing, and the finally block still restores the
			// buttons.
			if (sub != null)
				sub.run(runoper, runbtn, runflags, this, this, driver);
		}
		finally
		{
			// The tap is removed and the buttons restored on every exit. setMuiDisable then
			// narrows them again to the current selection. runthrd is cleared before a possible
			// dispose, so a later press can start a new operation.
			ErrLog.removeTap(this);
			runErrorLog.removeAllElements();
			btn_stdca.setEnabled(11, true);
			btn_stdok.setEnabled(11, true);
			if (btn_install != null)
				btn_install.setEnabled(true);
			if (btn_unstall != null)
				btn_unstall.setEnabled(true);
			if (btn_update != null)
				btn_update.setEnabled(true);
			setMuiDisable();
			runthrd = null;
			if (runexit)
				dispose();
		}
	}

	@Override
	public void posted(MuiErrorContext mec, String[] msg)
	{
		// Only messages for this dialog's context are kept. Messages from other contexts pass
		// through untouched.
		if (mec == this)
		{
			for (int i = 0; i < msg.length; ++i)
				runErrorLog.addElement(msg[i]);
		}
	}

	@Override
	public void posted(MuiErrorContext mec, String msg)
	{
		if (mec == this)
		{
			runErrorLog.addElement(msg);
		}
	}

	@Override
	public int renderWidth()
	{
		return mesgAreaWidth;
	}

	@Override
	public FontMetrics renderFontMetrics()
	{
		return getFontMetrics(getFont());
	}

	protected void test_btn()
	{
	}

	@Override
	public void muiAction(Object caller, Object details1, Object details2)
	{
		// Any input widget change re-reads the selection and refreshes the buttons before the
		// caller-specific handling below.
		if (caller instanceof MuiInput)
		{
			getMuiInput();
			setMuiDisable();
		}

		// A list change only switches the visible card, and no operation is started.
		if (caller.equals(dox_op))
		{
			flp_card.setFlip(oper);
			return;
		}

		if (caller.equals(btn_help))
		{
			Feature sub = subFeature(oper);
			if (sub != null)
				sub.muiActionHelpBtn(oper, caller);
			return;
		}

		// Any other caller, such as the Test button or a widget inside a card, stops here.
		if (!caller.equals(btn_stdca) && !caller.equals(btn_stdok)
				&& !caller.equals(btn_install) && !caller.equals(btn_unstall)
				&& !caller.equals(btn_update) && !caller.equals(btn_run))
			return;

		int btnphase = 0;
		boolean close = false;

		// Run turns into BTN_AUTORUN whenever the feature has Apply or Install both visible and
		// enabled. Example: Update reports 1 & 1, so btnphase becomes 1 and then 32. Run always
		// closes the dialog afterwards when a feature exists.
		if (caller.equals(btn_run))
		{
			Feature sub = subFeature(oper);
			if (sub != null)
			{
				int typesTwo = sub.btnsVisible(oper) & sub.btnsEnabled(oper);
				if ((typesTwo & BTN_APPLYOK) != 0)
					btnphase = BTN_APPLYOK;
				if ((typesTwo & BTN_INSTALL) != 0)
					btnphase = BTN_INSTALL;
				if (btnphase != 0)
					btnphase = BTN_AUTORUN;

				close = true;
			}
		}
		// The standard buttons report their kind in details1. 1 applies the operation, 2 aborts a
		// running operation or else closes the dialog, and 8 runs the operation and then closes.
		if (caller.equals(btn_stdca) || caller.equals(btn_stdok))
			if (details1 instanceof Integer)
				switch (((Integer) details1).intValue())
				{
				case 1:
					btnphase = BTN_APPLYOK;
					break;
				case 2:
					if (runthrd != null && abort != null)
					{
						abort.setAbort(); // abort running operation
						break;
					}
					dispose(); // nothing running, close now
					break;
				case 8:
					close = true;
					btnphase = BTN_APPLYOK; // Do the op prior to closing
					break;
				}
		if (caller.equals(btn_install))
			btnphase = BTN_INSTALL;
		if (caller.equals(btn_unstall))
			btnphase = BTN_UNSTALL;
		if (caller.equals(btn_update))
			btnphase = BTN_UPDATE;

		// There is only one operation at a time: with no phase chosen, or with a thread still
		// running, the press is ignored.
		if (btnphase == 0)
			return;
		if (runthrd != null)
			return;
		runoper = oper;
		runbtn = btnphase;
		runexit = close;

		// Modal dialogs run on the calling thread. Otherwise a new thread runs it, unless the
		// dialog was requested modal and Run was pressed, in which case it also runs directly.
		if (isModal() || (argModal && caller.equals(btn_run)))
			run();
		else
		{
			(runthrd = new Thread(MuiSystem.theProcessThreadGroup(), this))
					.start();
		}
	}

	protected int addText(MuiPanel pan, Frase txt)
	{
		return addText(pan, MuiStyle.labelFont(), txt);
	}

	protected int addText(MuiPanel pan, Color col, Frase txt)
	{
		return addText(pan, MuiStyle.labelFont(), col, txt);
	}

	protected int addText(MuiPanel pan, Font fon, Frase txt)
	{
		return addText(pan, fon, MuiStyle.foreColor, txt);
	}

	/**
	 * Splits the text into lines no wider than mesgAreaWidth in this font and adds one label per
	 * line in column 0, spanning two columns. It returns the line count, which callers use as the
	 * next free row.
	 */
	protected int addText(MuiPanel pan, Font fon, Color col, Frase txt)
	{
		Frase[] rof = Frase.roff(fon, mesgAreaWidth, txt);

		for (int i = 0; i < rof.length; ++i)
		{
			MuiLabel lab = new MuiLabel(rof[i], fon, col);
			AwtX.gridBagAdd(pan, 0, -1, 2, 1, GridBagConstraints.WEST, lab);
		}
		return rof.length;
	}

	// {2} is the software name, {3} the OS name
	protected Frase mesgFormat0123( Frase msg )
	{
		// {0} and {1} are filled with "??" here, so callers that need those placeholders call
		// Frase.format themselves.
		return Frase.format( msg, new Frase("??"), new Frase("??"), new Frase(XXAP.getSoftN()), mesgOsName );
	}

	protected String getDevconPath() throws ODAException
	{
		// A null path from the services becomes an ODAException whose message names the missing
		// devcon.exe utility.
		String path = driver.verifiedDevconPath();
		if (path == null)
			throw new ODAException(Frase.format(mesgBadUtility, new Frase("devcon.exe")));
		return path;
	}

	/**
	 * Blue-key driver for Linux. Its card offers key-type checkboxes and an IA32 library option.
	 * Install compiles a driver when the parallel or PCI types are chosen, and then installs it.
	 */
	class LnxHardlock extends Feature implements MuiInputee
	{
		protected MuiGOnInput gon_keyLNXtypes;
		protected MuiOnInput on_keyLNXIA32;
		protected MuiLostInput lst_keyLNXselect;
		protected MuiTextInput txt_keyLNXkernel;
		protected MuiOnInput on_keyLNXautoload;
		protected MuiBoxN box_installdongle;
		protected MuiBoxN box_removedongle;
		protected int flags = 0;
		private final boolean oldHardlockGui = false;

		public LnxHardlock(MuiWindow parent, int flags)
		{
			super();

			this.flags = flags;
			MoiFrases res = new MoiFrases(getClass());

			// The default type mask comes from a property whose default is 4 (USB). On i386 the
			// parallel (1) and PCI (2) types are added, so the default becomes 7.
			int def = XXAP.getPropInt("hardlock.driver.types", 4);
			if (driver.linux_targetarch.equals("i386"))
				def |= 2 | 1;
			gon_keyLNXtypes = new MuiGOnInput(this, new RefIntVar(def), true,
					48);
			gon_keyLNXtypes.addItem(res, "Support Parallel Port Type",
					"Linux: Support Parallel Port Authorization Key Type",
					1, 1, true);
			gon_keyLNXtypes.addItem(res, "Support PCI Card Type",
					"Linux: Support PCI Card Authorization Key Type",
					2, 2, true);
			gon_keyLNXtypes.addItem(res, "Support USB Type",
					"Linux: Support USB Authorization Key Type", 4, 4,
					true);

			on_keyLNXIA32 = new MuiOnInput(this, new RefIntVar(0), -1,
					1, res,
					"Install IA32 Libaries from Linux Distribution",
					"Linux: Install IA32 Libaries from Linux Distribution",
					true, driver.isLinux64,
					48);
			on_keyLNXIA32.setTip(res, "via Web");

			setMuiDisable();

			box_installdongle = new MuiBoxN(res,
					"Install Authorization Key Driver", new GridBagLayout());
			Frase msg = res
					.fxyz(
							"Use this option after viewing a message such as 'The authorization key's required driver is not installed'.")
					.cat(
							Frase.ss(),
							Frase
									.format(res
											.fxyz("Use this option with BLUE USB, BLACK parallel port, and PCI-card keys.")));
			res
					.fxyz("A version need only be selected for use with parallel and PCI-card type keys.");
			msg = msg.cat(Frase.ss(),
					mesgFormat0123(mesgLinuxSUNote));
			if (driver.linux_targetarch.equals("x86_64"))
				msg = msg.cat(Frase.ss(),
						mesgFormat0123(mesgLinuxIa32Note));
			if (driver.linux_targetarch.equals("aarch64")
					|| driver.linux_targetarch.equals("armv7l"))
				msg = msg
						.cat(Frase.ss(),
								res.fxyz("Blue authorization keys are not supported on ARM processors."));
			// The checkbox groups are placed below the wrapped text by starting at the row count
			// that addText returned.
			int y = addText(box_installdongle, msg);
			AwtX.gridBagAdd(box_installdongle, 0, y, 1, 3, GridBagConstraints.EAST,
					gon_keyLNXtypes, MuiStyle.getScaledVerticalInsets(75));
			AwtX.gridBagAdd(box_installdongle, 0, y + 3, 1, 3, GridBagConstraints.EAST,
					on_keyLNXIA32, MuiStyle.getScaledVerticalInsets(125));
		}

		@Override
		protected boolean doesInstallInvolveOptions()
		{
			return true;
		}

		@Override
		public void addTo(MoiFrases res, MuiDoxInput dox, MuiFlip fp,
				boolean def)
		{
			if (box_installdongle != null)
			{
				dox.addItem(res, "Install Authorization Blue Key Driver",
						DOINSTALLDONGLE, true);
				fp.addFlip(DOINSTALLDONGLE, box_installdongle);
				if (def)
					dox.updateVar(DOINSTALLDONGLE);
			}
			if (box_removedongle != null)
			{
			}
		}

		protected void setMuiDisable()
		{
		}

		/**
		 * Starts from the visible buttons. On aarch64 and armv7l the blue-key install entry has
		 * Apply, Install and Uninstall removed, so nothing can be started there.
		 */
		@Override
		public int btnsEnabled(int oper)
		{
			int visible = btnsVisible(oper);

			// Blue keys are not supported on ARM
			if (oper == DOINSTALLDONGLE)
			{
				if (driver.linux_targetarch.equals("aarch64")
						|| driver.linux_targetarch.equals("armv7l"))
					visible &= ~(BTN_APPLYOK | BTN_INSTALL | BTN_UNSTALL);
			}

			return visible;
		}

		@Override
		public int btnsVisible()
		{
			return (flags & Feature.LOADONLY) != 0 ? BTN_INSTALL
					: (BTN_INSTALL | BTN_UNSTALL);
		}

		@Override
		public int btnsVisible(int oper)
		{
			return btnsVisible();
		}

		@Override
		public int statsVisible(int oper)
		{
			return STAT_NEEDROOT | STAT_NEEDIA32;
		}

		private void getMuiInput()
		{
		}

		@Override
		public void muiAction(Object caller, Object details1, Object details2)
		{
			if (caller instanceof MuiInput)
			{
				getMuiInput();
				setMuiDisable();
			}
		}

		@Override
		public void run(int oper, int btn, int flags, MuiErrorContext ec, Component dc,
				XXAPDriverServices drv)
		{
			// The Uninstall button reuses the install operation code, so the btn value decides
			// between installing and removing.
			if (oper == DOINSTALLDONGLE && btn != BTN_UNSTALL)
				runInstall(oper, ec, dc, drv);
			if (oper == DOREMOVEDONGLE || (oper == DOINSTALLDONGLE && btn == BTN_UNSTALL))
				runRemove(oper, ec, dc, drv);
		}

		protected void runInstall(int operPhase, MuiErrorContext mec, Component dc,
				XXAPDriverServices drv)
		{
			boolean install = false;
			MuiWaitCursor aWaitCursor = null;

			try
			{
				try
				{
					if (!MuiSystem.currentThreadIsScript())
						aWaitCursor = new MuiWaitCursor(dc, 100);
					// The IA32 libraries are installed first when requested, and the status note
					// is refreshed at once. A failure here is posted and the key driver install
					// still goes ahead.
					if (drv.isLinux64 && on_keyLNXIA32.getTheVar().get() != 0)
					{
						drv.installLinuxIA32(mec, true);
						updateStatusIA32();
					}
				}
				catch (IOException e)
				{
					ErrLog.post(mec, e);
				}
				catch (InterruptedException e)
				{
					ErrLog.post(mec, e);
				}
				try
				{
					int linuxHltype = gon_keyLNXtypes.getTheVar().get();
					// i386 always includes the parallel type, even when it is unchecked.
					if (drv.linux_targetarch.equals("i386"))
						linuxHltype |= 1;
					// parallel port and PCI card types need a compiled driver
					if ((linuxHltype & (1 | 2)) != 0)
					{
						if (!drv.canCompileDriversLinux())
						{
							ErrLog.postErrorECS(0, mec, Frase.format(
									mesgLnxCantCompile, new Frase(
											"authorization key")));
							return;
						}
						drv.compileHardlockLinux(mec, true);
					}

					if (drv.installHardlockLinux2(mec, true, linuxHltype))
					{
						Frase[] rof = Frase.roff(MuiStyle.largeLabelFont(),
								mesgAreaWidth,
								mesgFormat0123(mesgOsReboot2));
						// The restart prompt is shown only after a successful install. The Restart
						// answer (8) is offered only when the OS can be rebooted, and choosing it
						// calls drv.reboot.
						if (new MuiQueryDialog(getFrame(), getFraseTitle(),
								getScriptTitle(), rof, mesgOsRebootNowQ,
								MuiStyle.largeLabelFont(), 10,
								(drv.isOSRebootable() ? 8 : 0) | 2)
								.ask() == 8)
							drv.reboot(mec);
					}
				}
				catch (IOException e)
				{
					ErrLog.post(mec, e);
				}
				catch (InterruptedException e)
				{
					ErrLog.post(mec, e);
				}
			}
			finally
			{
				if (aWaitCursor != null)
					aWaitCursor.dispose();
			}
		}

		protected void runRemove(int operPhase, MuiErrorContext mec, Component dc,
				XXAPDriverServices drv)
		{
			MuiWaitCursor aWaitCursor = null;

			try
			{
				// The removal ignores the selected types and the IA32 option.
				drv.uninstallHardlockLinux2(mec, true);
			}
			catch (IOException e)
			{
				ErrLog.post(mec, e);
			}
			catch (InterruptedException e)
			{
				ErrLog.post(mec, e);
			}
			finally
			{
				if (aWaitCursor != null)
					aWaitCursor.dispose();
			}
		}

		/**
		 * Fills the list with the entries under hardlock/drv, skipping src and src_*, in sorted
		 * order. Preference goes to the given or current value, then to an entry matching the OS
		 * version (ignoring case), then to the first entry. An empty result adds a "None Found"
		 * item whose value is null.
		 */
		protected void build_keyLNXSelect(MoiFrases res, MuiLostInput lst,
				String def)
		{
			if (def == null)
				def = (String) lst.getTheVar().get();
			if (def == null)
				def = "";
			lst.removeAll();
			MoiFile dir = new MoiFile(XXAP.getHomePath("../hardlock/drv"));
			String[] files = dir.list();
			if (files != null)
			{
				StringX.sort(files);
				int vers = -1;
				int defs = -1;
				int init = -1;
				for (int i = 0; i < files.length; ++i)
				{
					if (files[i].equals("src")
							|| files[i].startsWith("src_"))
						continue;
					lst.addItem(null, files[i], files[i]);
					if (files[i]
							.equalsIgnoreCase(driver.sysprop_osversion))
						vers = i;
					if (files[i].equalsIgnoreCase(def))
						defs = i;
					if (init < 0)
						init = i;
				}
				if (defs >= 0)
					lst.setVar(new RefObjectVar(files[defs]));
				else if (vers >= 0)
					lst.setVar(new RefObjectVar(files[vers]));
				else if (init >= 0)
					lst.setVar(new RefObjectVar(files[init]));
			}
			if (lst.getLength() == 0)
				lst.addItem(res, "None Found", null);
		}

	}

	/**
	 * Green-key driver for Linux. Installing and removing run the klinst and klunst scripts from
	 * the architecture's keylok directory, through sudo when the services use it.
	 */
	class LnxKeylok extends Feature implements MuiInputee
	{
		protected MuiBoxN box_installdongle;
		protected MuiBoxN box_removedongle;
		protected int flags = 0;

		final boolean allowARM = true;

		public LnxKeylok(MuiWindow parent, int flags)
		{
			super();

			this.flags = flags;
			MoiFrases res = new MoiFrases(getClass());

			box_installdongle = new MuiBoxN(res,
					"Install Authorization Key Driver", new GridBagLayout());
			Frase msg = res
					.fxyz(
							"Use this option after viewing a message such as 'The authorization key's required driver is not installed'.")
					.cat(Frase.ss(),
							Frase.format(res.fxyz("Use this option with GREEN USB keys.")))
					.cat(Frase.ss(),
							mesgFormat0123(mesgLinuxSUNote));
			addText(box_installdongle, msg);
		}

		@Override
		protected boolean doesInstallInvolveOptions()
		{
			return false;
		}

		@Override
		public void addTo(MoiFrases res, MuiDoxInput dox, MuiFlip fp,
				boolean def)
		{
			if (box_installdongle != null)
			{
				dox.addItem(res, "Install Authorization Green Key Driver",
						DOINSTALLDONGLE2, true);
				fp.addFlip(DOINSTALLDONGLE2, box_installdongle);
				if (def)
					dox.updateVar(DOINSTALLDONGLE2);
			}
			if (box_removedongle != null)
			{
			}
		}

		protected void setMuiDisable()
		{
		}

		@Override
		public int btnsEnabled(int oper)
		{
			int visible = btnsVisible(oper);

			return visible;
		}

		@Override
		public int btnsVisible()
		{
			return (flags & Feature.LOADONLY) != 0 ? BTN_INSTALL
					: (BTN_INSTALL | BTN_UNSTALL);
		}

		@Override
		public int btnsVisible(int oper)
		{
			return btnsVisible();
		}

		@Override
		public int statsVisible(int oper)
		{
			return STAT_NEEDADMIN;
		}

		private void getMuiInput()
		{
		}

		@Override
		public void muiAction(Object caller, Object details1, Object details2)
		{
			if (caller instanceof MuiInput)
			{
				getMuiInput();
				setMuiDisable();
			}
		}

		@Override
		public void run(int oper, int btn, int flags, MuiErrorContext ec, Component dc,
				XXAPDriverServices drv)
		{
			if (oper == DOINSTALLDONGLE2 && btn != BTN_UNSTALL)
				runInstall(oper, ec, dc, drv);
			if (oper == DOREMOVEDONGLE2 || (oper == DOINSTALLDONGLE2 && btn == BTN_UNSTALL))
				runRemove(oper, ec, dc, drv);
		}

		protected void runInstall(int operPhase, MuiErrorContext mec, Component dc,
				XXAPDriverServices drv)
		{
			boolean install = false;
			try
			{
				String dir = XXAP.getHomePath("../keylok/"
						+ drv.os_targetarchWow);
				String[] cmd = new String[3];
				cmd[0] = "/bin/sh";
				cmd[1] = "-c";
				// The script is given relative to the working directory, which is the architecture
				// directory passed to exec below, so the script sits one level above it.
				cmd[2] = "../klinst";
				if (drv.useExecSudo)
				{
					// A non-zero exit status is logged as a failure. Only a zero status sets
					// install, which leads to the restart prompt below.
					if (RuntimeX.execSudo(mec, cmd, new MoiFile(dir), true) != 0)
						ErrLog.postLog(mec, cmd[2] + ": Failed");
					else
						install = true;
				}
				else
				{
					if (RuntimeX.exec(mec, cmd, null, new MoiFile(dir), true) != 0)
						ErrLog.postLog(mec, cmd[2] + ": Failed");
					else
						install = true;
				}
			}
			catch (IOException e)
			{
				ErrLog.post(mec, e);
			}
			catch (InterruptedException e)
			{
				ErrLog.post(mec, e);
			}

			if (install)
			{
				Frase[] rof = Frase.roff(MuiStyle.largeLabelFont(), mesgAreaWidth,
						mesgFormat0123(mesgOsReboot2));
				if (new MuiQueryDialog(getFrame(), getFraseTitle(),
						getScriptTitle(), rof, mesgOsRebootNowQ,
						MuiStyle.largeLabelFont(), 10,
						(drv.isOSRebootable() ? 8 : 0) | 2)
						.ask() == 8)
					drv.reboot(mec);
			}
		}

		protected void runRemove(int operPhase, MuiErrorContext mec, Component dc,
				XXAPDriverServices drv)
		{
			try
			{
				String dir = XXAP.getHomePath("../keylok/"
						+ drv.os_targetarchWow);
				String[] cmd = new String[3];
				cmd[0] = "/bin/sh";
				cmd[1] = "-c";
				cmd[2] = "../klunst";
				if (drv.useExecSudo)
				{
					if (RuntimeX.execSudo(mec, cmd, new MoiFile(dir), true) != 0)
						ErrLog.postLog(mec, cmd[2] + ": Failed");
				}
				else
				{
					if (RuntimeX.exec(mec, cmd, null, new MoiFile(dir), true) != 0)
						ErrLog.postLog(mec, cmd[2] + ": Failed");
				}
			}
			catch (IOException e)
			{
				ErrLog.post(mec, e);
			}
			catch (InterruptedException e)
			{
				ErrLog.post(mec, e);
			}
		}
	}

	/**
	 * Green-key driver for Windows. It uses the devcon utility from getDevconPath to remove and
	 * reinstall the USB device driver from the bundled INF for the Windows edition in use.
	 */
	class WinKeylok extends Feature implements MuiInputee
	{
		protected MuiBoxN box_installdongle;
		protected MuiBoxN box_removedongle;
		protected MuiBoxN box_remoteupdate;
		protected int flags = 0;

		protected Frase mesgKeyInst1;

		public WinKeylok(MuiWindow parent, int flags)
		{
			super();

			this.flags = flags;
			MoiFrases res = new MoiFrases(getClass());
			mesgKeyInst1 = res.ferror("Attach key before installing driver");

			box_installdongle = new MuiBoxN(res,
					"Install Authorization Key Driver", new GridBagLayout());
			Frase msg = res
					.fxyz(
							"Use this option after viewing a message such as 'The authorization key's required driver is not installed'.")
					.cat(Frase.ss(),
							Frase.format(res.fxyz("Use this option with GREEN USB keys.")));
			if (driver.isWinNT)
				msg = msg.cat(Frase.ss(),
						mesgFormat0123(mesgWinNTAdminNote));
			if (driver.hasWinUAC)
				msg = msg.cat(Frase.ss(),
						mesgFormat0123(mesgWinVSAdminNote));
			addText(box_installdongle, msg);
		}

		@Override
		protected boolean doesInstallInvolveOptions()
		{
			return false;
		}

		@Override
		public void addTo(MoiFrases res, MuiDoxInput dox, MuiFlip fp,
				boolean def)
		{
			if (box_installdongle != null)
			{
				dox.addItem(res, "Install Authorization Green Key Driver",
						DOINSTALLDONGLE2, true);
				fp.addFlip(DOINSTALLDONGLE2, box_installdongle);
				if (def)
					dox.updateVar(DOINSTALLDONGLE2);
			}
			if (box_removedongle != null)
			{
			}
		}

		protected void setMuiDisable()
		{
		}

		@Override
		public int btnsEnabled(int oper)
		{
			int visible = btnsVisible(oper);

			return visible;
		}

		@Override
		public int btnsVisible()
		{
			return (flags & Feature.LOADONLY) != 0 ? BTN_INSTALL
					: (BTN_INSTALL | BTN_UNSTALL);
		}

		@Override
		public int btnsVisible(int oper)
		{
			return btnsVisible();
		}

		@Override
		public int statsVisible(int oper)
		{
			return STAT_NEEDADMIN;
		}

		private void getMuiInput()
		{
		}

		@Override
		public void muiAction(Object caller, Object details1, Object details2)
		{
			if (caller instanceof MuiInput)
			{
				getMuiInput();
				setMuiDisable();
			}
		}

		@Override
		public void run(int oper, int btn, int flags, MuiErrorContext ec, Component dc,
				XXAPDriverServices drv)
		{
			if (oper == DOINSTALLDONGLE2 && btn != BTN_UNSTALL)
				runInstall(oper, ec, dc, drv);
			if (oper == DOREMOVEDONGLE2 || (oper == DOINSTALLDONGLE2 && btn == BTN_UNSTALL))
				runRemove(oper, ec, dc, drv);
		}

		protected void runInstall(int operPhase, MuiErrorContext mec, Component dc,
				XXAPDriverServices drv)
		{
			boolean err = false;
			try
			{
				// A device status of 0 stops the install with the "attach key" error before
				// anything is changed.
				if (drv.devconDeviceStatus(mec, "USB\\VID_07F2&PID_0001") == 0)
				{
					ErrLog.postErrorECS(0, mec, mesgKeyInst1);
					return;
				}
				try
				{
					// The main frame is minimized while the elevated utility runs and is restored
					// in the finally block. Failures of the window calls are ignored.
					if (XXAP.initToolTask())
						WinPeer.BackgroundTaskMinimize(XXAP.theMainFrame
								.gethWnd());
					else
					{
						WinPeer.SetShowWindow(XXAP.theMainFrame.gethWnd(),
								6); // Minimize dialog
					}
				}
				catch (WinPeerException e)
				{
				}

				String dir64 = XXAP
						.getHomePath("../keylok/i386/WinXP+");
				String inf64 = "usbkey.inf";
				// 64-bit Windows uses the x86_64 directory and the 64-bit INF. isWin81011x64
				// switches to the Win10+ subdirectory.
				if (drv.isWindows64)
				{
					dir64 = XXAP
							.getHomePath("../keylok/x86_64/WinXP+");
					if (drv.isWin81011x64)
						dir64 = XXAP
								.getHomePath("../keylok/x86_64/Win10+");
					inf64 = "usbkey64.inf";
				}
				// The existing device entry is removed first. Its exit status is ignored, and only
				// the install result below can set err.
				RuntimeX.execRunas(
						mec,
						new String[]
						{ getDevconPath(), "remove", "USB\\VID_07F2&PID_0001" },
						null, 7);
				err |= RuntimeX
						.execRunas(
								mec,
								new String[]
								{ getDevconPath(), "install", inf64,
										"USB\\VID_07F2&PID_0001" },
								new File(dir64),
								7) != 0;
				MuiStyle.notifyMovement(16);
			}
			catch (FileNotFoundException e)
			{
				ErrLog.post(mec, e);
				err = true;
			}
			catch (ODAException e)
			{
				ErrLog.post(mec, e);
				err = true;
			}
			catch (IOException e)
			{
				ErrLog.post(mec, e);
				err = true;
			}
			catch (InterruptedException e)
			{
				ErrLog.post(mec, e);
				err = true;
			}
			finally
			{
				try
				{
					if (XXAP.initToolTask())
						WinPeer.BackgroundTaskNormalize(XXAP.theMainFrame
								.gethWnd());
					else
					{
						WinPeer.SetShowWindow(XXAP.theMainFrame.gethWnd(),
								1); // Restore dialog
					}
				}
				catch (WinPeerException e)
				{
				}
			}
			// Every failure path sets err and has already posted its own detail, and this adds the
			// general "can't install" error.
			if (err)
				ErrLog.postErrorECS(0, mec, mesgCantInstallDriver);
		}

		protected void runRemove(int operPhase, MuiErrorContext mec, Component dc,
				XXAPDriverServices drv)
		{
			boolean err = false;
			try
			{
				try
				{
					if (XXAP.initToolTask())
						WinPeer.BackgroundTaskMinimize(XXAP.theMainFrame
								.gethWnd());
					else
					{
						WinPeer.SetShowWindow(XXAP.theMainFrame.gethWnd(),
								6); // Minimize dialog
					}
				}
				catch (WinPeerException e)
				{
				}

				String dir64 = XXAP
						.getHomePath("../keylok/i386/WinXP+");
				if (drv.isWindows64)
				{
					dir64 = XXAP
							.getHomePath("../keylok/x86_64/WinXP+");
					if (drv.isWin81011x64)
						dir64 = XXAP
								.getHomePath("../keylok/x86_64/Win10+");
				}
				// Only the remove command runs. The directory is selected the same way as for
				// install but serves only as the working directory.
				err |= RuntimeX.execRunas(
						mec,
						new String[]
						{ getDevconPath(), "remove", "USB\\VID_07F2&PID_0001" },
						new File(dir64),
						7) != 0;
				MuiStyle.notifyMovement(16);
			}
			catch (FileNotFoundException e)
			{
				ErrLog.post(mec, e);
				err = true;
			}
			catch (ODAException e)
			{
				ErrLog.post(mec, e);
				err = true;
			}
			catch (IOException e)
			{
				ErrLog.post(mec, e);
				err = true;
			}
			catch (InterruptedException e)
			{
				ErrLog.post(mec, e);
				err = true;
			}
			finally
			{
				try
				{
					if (XXAP.initToolTask())
						WinPeer.BackgroundTaskNormalize(XXAP.theMainFrame
								.gethWnd());
					else
					{
						WinPeer.SetShowWindow(XXAP.theMainFrame.gethWnd(),
								1); // Restore dialog
					}
				}
				catch (WinPeerException e)
				{
				}
			}
			if (err)
				ErrLog.postErrorECS(0, mec, mesgCantUninstallDriver);
		}
	}

	/**
	 * Blue-key driver for Windows. It runs the bundled installer utilities, chosen by Windows
	 * version, after checking each of them against a fixed checksum and size.
	 */
	class WinHardlock extends Feature implements MuiInputee
	{
		protected MuiBoxN box_installdongle;
		protected MuiBoxN box_removedongle;
		protected int flags = 0;
		protected Frase mesgRestartKey;
		private Frase mesgKeyInst1;
		private String mesgKeyInst2;
		private Frase mesgKeyInst3;

		public WinHardlock(MuiWindow parent, int flags)
		{
			super();
			this.flags = flags;
			MoiFrases res = new MoiFrases(getClass());
			mesgRestartKey = res
					.ftext("Please restart {0} for the authorization key to be recognized.");
			mesgKeyInst1 = res.ferror("Can't find {0} installation utility");
			mesgKeyInst2 = res
					.xyz("        Installing/Uninstalling authorization key driver ...        ");
			mesgKeyInst3 = res
					.ferror("Authorization key installation utility timed out; run\n\t'{0} {1}'\nfrom a command prompt.");
			box_installdongle = new MuiBoxN(res,
					"Install Authorization Key Driver", new GridBagLayout());
			Frase msg = res
					.fxyz(
							"Use this option after viewing a message such as 'The authorization key's required driver is not installed'.")
					.cat(Frase.ss(),
							Frase.format(res.fxyz("Use this option with BLUE USB, BLACK parallel port, and PCI-card keys.")));
			if ((flags & Feature.LOADONLY) == 0)
				msg = msg.cat(
						Frase.ss(),
						Frase.format(
								res.fxyz("Note: Uninstalling may terminate {0}."),
								new Frase(XXAP.getSoftN())));
			if (driver.isWinNT)
				msg = msg.cat(Frase.ss(),
						mesgFormat0123(mesgWinNTAdminNote));
			if (driver.hasWinUAC)
				msg = msg.cat(Frase.ss(),
						mesgFormat0123(mesgWinVSAdminNote));
			addText(box_installdongle, msg);
		}

		@Override
		protected boolean doesInstallInvolveOptions()
		{
			return false;
		}

		@Override
		public void addTo(MoiFrases res, MuiDoxInput dox, MuiFlip fp,
				boolean def)
		{
			if (box_installdongle != null)
			{
				dox.addItem(res, "Install Authorization Blue Key Driver",
						DOINSTALLDONGLE, true);
				fp.addFlip(DOINSTALLDONGLE, box_installdongle);
				if (def)
					dox.updateVar(DOINSTALLDONGLE);
			}
			if (box_removedongle != null)
			{
			}
		}

		protected void setMuiDisable()
		{
		}

		@Override
		public int btnsEnabled(int oper)
		{
			int visible = btnsVisible(oper);

			return visible;
		}

		@Override
		public int btnsVisible()
		{
			return (flags & Feature.LOADONLY) != 0 ? BTN_INSTALL
					: (BTN_INSTALL | BTN_UNSTALL);
		}

		@Override
		public int btnsVisible(int oper)
		{
			return btnsVisible();
		}

		@Override
		public int statsVisible(int oper)
		{
			return STAT_NEEDADMIN;
		}

		private void getMuiInput()
		{
		}

		@Override
		public void muiAction(Object caller, Object details1, Object details2)
		{
			if (caller instanceof MuiInput)
			{
				getMuiInput();
				setMuiDisable();
			}
		}

		@Override
		public void run(int oper, int btn, int flags, MuiErrorContext ec, Component dc,
				XXAPDriverServices drv)
		{
			if (oper == DOINSTALLDONGLE && btn != BTN_UNSTALL)
				runInstall(oper, ec, dc, drv);
			if (oper == DOREMOVEDONGLE || (oper == DOINSTALLDONGLE && btn == BTN_UNSTALL))
				runRemove(oper, ec, dc, drv);
		}

		protected void runInstall(int operPhase, MuiErrorContext mec, Component dc,
				XXAPDriverServices drv)
		{
			// The restart message is shown only when exec returns true and operPhase is not 32.
			if (exec(mec, true, true))
				if (operPhase != 32)
				{
					Frase[] rof = Frase.roff(MuiStyle.largeLabelFont(), mesgAreaWidth,
							Frase.format(mesgRestartKey, new Frase(
									XXAP.getSoftNT())));
					new MuiMesgDialog(getFrame(), getFraseTitle(),
							getScriptTitle(), rof, MuiStyle.largeLabelFont());
				}
		}

		protected void runRemove(int operPhase, MuiErrorContext mec, Component dc,
				XXAPDriverServices drv)
		{
			exec(mec, true, false);
		}

		/**
		 * Each bundled file must match both its CRC32 from sum and its byte length from size at
		 * the same index. The first mismatch posts an error naming that file and returns false,
		 * and later files are not checked.
		 */
		protected boolean verifyUtilities(MuiErrorContext mec,
				XXAPDriverServices drv)
		{
			String[] name =
			{ "Win95+/HLDINST.EXE", "Win95+/haspds_windows.dll",
					"Win95+/hdinst_windows.dll", "WinXP+/HASPDINST.EXE",
					"Win7+/HASPDINST.EXE",

			};
			long[] sum =
			{ 2262707309L, 3353520613L, 1740963618L, 3056359690L, 3855538127L, };
			long[] size =
			{ 3056920L, 8075848L, 800648L, 15890416L, 22079144L };
			for (int i = 0; i < name.length; ++i)
			{
				MoiFile file = new MoiFile(XXAP.getHomePath("../Hardlock/"
						+ name[i]));
				if (drv.crc32(file.getAbsolutePath()) != sum[i]
						|| file.length() != size[i])
				{
					ErrLog.postErrorStory(0, mec, Frase.format(mesgKeyInst1,
							new Frase(file.getName())));
					return false;
				}
			}
			return true;
		}

		/**
		 * Index 0 is the older utility, and indexes 1 and 2 are the newer utility for the
		 * NT-to-Vista and Windows 7-and-later families. exec uses the index as opts.
		 */
		protected final String[] HLUTIL =
		{ "Win95+/HLDINST.EXE", "WinXP+/HASPDINST.EXE", "Win7+/HASPDINST.EXE",
		};

		protected boolean exec(MuiErrorContext mec, boolean phase, boolean kton)
		{
			MuiDialog dia = null;
			int opts = -1;
			String typ = null;
			long siz = -1;
			boolean minimized = false;

			// The version checks run in order and a later match overwrites an earlier one. A
			// version that matches none of them falls back to index 2.
			if (WinPeer.isWin95() || WinPeer.isWin98() || WinPeer.isWinME())
			{
				opts = 0;
				typ = HLUTIL[opts];
			}
			if (WinPeer.isWinNT() || WinPeer.isWin2K() || WinPeer.isWinXP()
					|| WinPeer.isWinS03() || WinPeer.isWinXPx64()
					|| WinPeer.isWinVS() || WinPeer.isWinVSx64())
			{
				opts = 1;
				typ = HLUTIL[opts];
			}
			if (WinPeer.isWin7() || WinPeer.isWin7x64() || WinPeer.isWin810()
					|| WinPeer.isWin81011x64())
			{
				opts = 2;
				typ = HLUTIL[opts];
			}
			if (opts < 0)
			{
				opts = 2;
				typ = HLUTIL[opts];
			}

			MoiFile file = new MoiFile(XXAP.getHomePath("../Hardlock/" + typ));
			if (!verifyUtilities(mec, driver))
				return false;
			try
			{
				// The progress message dialog is optional, and a failure to create it is ignored,
				// so dia stays null.
				if (phase)
				{
					try
					{
						dia = new MuiMesgDialog(getFrame(), false,
								1024, getFrame()
										.getFraseTitle(), getFrame()
										.getScriptTitle(), new Frase(
										mesgKeyInst2));
					}
					catch (Exception e)
					{
					}
				}

				try
				{
					if (opts > 0)
					{
						if (XXAP.initToolTask())
							WinPeer.BackgroundTaskMinimize(getFrame().gethWnd());
						else
						{
							WinPeer.SetShowWindow(getFrame().gethWnd(), 6); // Minimize
																			// dialog
						}
						minimized = true;
					}
				}
				catch (WinPeerException e)
				{
				}

				// remove any existing driver first
				if (opts == 0 || !kton)
					execHLDINTS(mec, HLUTIL[0], false, opts == 0);
				if (opts > 0 || !kton)
					execHASPDINST(mec, opts == 0 ? HLUTIL[1] : HLUTIL[opts],
							false, kton);
				boolean rtn = false;
				if (kton)
				{
					if (opts == 0)
						rtn = execHLDINTS(mec, HLUTIL[0], true, true);
					else
						execHASPDINST(mec, HLUTIL[opts], true, false);
				}
				return rtn;
			}
			finally
			{
				// The window is restored only if it was minimized, and the progress dialog is
				// disposed on every exit.
				if (minimized)
				{
					try
					{
						if (XXAP.initToolTask())
							WinPeer.BackgroundTaskNormalize(getFrame()
									.gethWnd());
						else
						{
							WinPeer.SetShowWindow(getFrame().gethWnd(), 1); // Restore
																			// dialog
						}
					}
					catch (WinPeerException e)
					{
					}
				}
				if (dia != null)
					dia.dispose();
			}
		}

		/**
		 * Runs the older utility with -fremove or -install. With UAC it starts through runas and
		 * returns true at once. Otherwise it polls every 500 ms, kills the process after 30 s and
		 * posts the timeout error. Once the process exits it reads stdout to the end, logging each
		 * line when msg is true, and returns true.
		 */
		protected boolean execHLDINTS(MuiErrorContext mec, String typ, boolean phase,
				boolean msg)
		{
			MoiFile file = new MoiFile(XXAP.getHomePath("../Hardlock/"
					+ typ));
			if (!verifyUtilities(mec, driver))
				return false;
			try
			{
				String[] cmds = new String[2];
				cmds[0] = file.getAbsolutePath();
				if (!phase)
					cmds[1] = "-fremove";
				else
					cmds[1] = "-install";
				if (WinPeer.hasWinUAC())
				{
					RuntimeX.execRunas(mec, cmds, null, 5);
					return true;
				}
				Process p = Runtime.getRuntime().exec(cmds);
				long timeout = System.currentTimeMillis();
				for (;;)
				{
					try
					{
						Thread.sleep(500);
					}
					catch (InterruptedException ex)
					{
					}

					try
					{
						p.exitValue();
					}
					catch (IllegalThreadStateException ex)
					{
						// While the process is alive, exitValue throws, and that is the only place
						// the 30-second limit is checked.
						if (timeout + 30000 < System.currentTimeMillis())
						{
							p.destroy();
							ErrLog.postErrorStory(0, mec, Frase.format(
									mesgKeyInst3, new Frase(cmds[0]),
									new Frase(cmds[1])));
							return false;
						}
						continue;
					}
					DataInputStream din = new DataInputStream(p
							.getInputStream());
					for (;;)
					{
						String s = din.readLine();
						if (s == null)
							return true;
						if (msg)
							ErrLog.postLog(mec, file.getName()
									+ MuiDialog.eTcs() + s);
					}
				}
			}
			catch (IOException e)
			{
				ErrLog.post(mec, e);
			}
			catch (InterruptedException e)
			{
				ErrLog.post(mec, e);
			}
			return false;
		}

		protected boolean winHardlockUseExecRunas = true;

		/**
		 * Runs a newer utility with -fremove or -install. -nomsg is added only to removals with
		 * msg set, and the three-element array is used only then. It goes through runas when both
		 * flags allow it, and otherwise runs directly and waits.
		 */
		protected boolean execHASPDINST(MuiErrorContext mec, String typ, boolean phase,
				boolean msg)
		{
			MoiFile file = new MoiFile(XXAP.getHomePath("../Hardlock/"
					+ typ));
			if (!verifyUtilities(mec, driver))
				return false;
			String[] cmds2 = new String[2];
			String[] cmds3 = new String[3];
			cmds2[0] = cmds3[0] = file.getAbsolutePath();
			try
			{
				if (!phase)
				{
					cmds3[1] = "-fremove";
					cmds2[1] = "-fremove";
					if (msg)
						cmds3[2] = "-nomsg";
				}
				else
				{
					cmds3[1] = "-install";
					cmds2[1] = "-install";
				}
				if (winHardlockUseExecRunas && driver.useExecRunas)
				{
					RuntimeX.execRunas(mec, cmds3[2] != null ? cmds3 : cmds2,
							null, 4);
				}
				else
				{
					Process p = Runtime.getRuntime().exec(
							cmds3[2] != null ? cmds3 : cmds2);
					p.waitFor();
				}
				// True only means the command was started (and waited for on the direct path). The
				// exit status is not checked.
				return true;
			}
			catch (IOException e)
			{
				ErrLog.post(mec, e);
			}
			catch (InterruptedException e)
			{
				ErrLog.post(mec, e);
			}
			return false;
		}
	}

	/**
	 * Feature for trying the error path. Apply posts a test error into the log collected by run
	 * and, when the dialog is modal, shows the collected messages.
	 */
	class Test extends Feature implements MuiInputee
	{
		protected MuiBoxN box_newtest;

		public Test(MuiWindow parent)
		{
			super();
			MoiFrases res = new MoiFrases(getClass());
			box_newtest = new MuiBoxN(res, "Test Subfeature", new GridBagLayout());
			setMuiDisable();
		}

		protected boolean init = false;

		/**
		 * The first btnsEnabled call sets init and later calls return at once.
		 */
		protected void initWhenSelected()
		{
			if (init)
				return;
			init = true;
		}

		@Override
		public void addTo(MoiFrases res, MuiDoxInput dox, MuiFlip fp,
				boolean def)
		{
			dox.addItem(res, "Test SubFeature", DOTESTFEATURE, true);
			fp.addFlip(DOTESTFEATURE, box_newtest);
			if (def)
				dox.updateVar(DOTESTFEATURE);
		}

		protected void setMuiDisable()
		{
		}

		@Override
		public int btnsEnabled(int oper)
		{
			initWhenSelected();
			return BTN_APPLYOK;
		}

		@Override
		public int btnsVisible()
		{
			return BTN_APPLYOK;
		}

		@Override
		public int btnsVisible(int oper)
		{
			return btnsVisible();
		}

		@Override
		public int statsVisible(int oper)
		{
			return 0;
		}

		private void getMuiInput()
		{
		}

		@Override
		public void muiAction(Object caller, Object details1, Object details2)
		{
			if (caller instanceof MuiInput)
			{
				getMuiInput();
				setMuiDisable();
			}
		}

		@Override
		public void run(int oper, int btn, int flags, MuiErrorContext ec, Component dc,
				XXAPDriverServices drv)
		{
			if (oper == DOTESTFEATURE)
				installTest(ec, dc);
		}

		protected void installTest(MuiErrorContext mec, Component dc)
		{
			ErrLog.postError(mec, new Frase("A test error message"));
			boolean modal = isModal();
			// The test error was posted against this dialog, so the tap installed by run has
			// already added it to runErrorLog. The dialog is skipped when showAsModalUntilHidAbove
			// returns true.
			if (modal && runErrorLog.size() > 0
					&& !ErrLog.showAsModalUntilHidAbove(dc))
			{
				String[] errs = new String[runErrorLog.size()];
				runErrorLog.copyInto(errs);
				new MuiMesgDialog(getFrame(), true,
						196608, new Frase(
								getFrame().getTitle() + MuiDialog.xTcs()
										+ MuiDialog.xMesgErrorExcla),
						getFrame().getScriptTitle() + MuiDialog.eTcs()
								+ MuiDialog.eMesgErrorExcla, Frase.toFrases(errs),
						getFont());
			}
		}
	}

	/**
	 * Feature that shows the current, release and prerelease versions, downloads the chosen
	 * installer, and hands it over through XXAPFrame.shutDown.
	 */
	class Update extends Feature implements MuiInputee
	{
		protected MuiGOnInput gon_select;
		protected MuiTextInput txt_rlsSize;
		protected MuiTextInput txt_preSize;
		protected MuiTextInput txt_rlsDate;
		protected MuiTextInput txt_preDate;
		protected MuiTextInput txt_rlsVers;
		protected MuiTextInput txt_preVers;
		protected MuiTextInput txt_curVers;
		protected MuiBoxN box_newrelease;
		protected Frase mesgNewReleaseNoURL;

		public Update(MuiWindow parent)
		{
			super();
			MoiFrases res = new MoiFrases(getClass());
			mesgNewReleaseNoURL = res.ferror("Can't access {0}.");

			// 114: release version, 112: prerelease version
			gon_select = new MuiGOnInput(this, new RefIntVar(114), true,
					16);
			gon_select.addItem(res, "Install Release Version", 114, 255, true);
			gon_select.addItem(res, "Install Prerelease Version", 112, 255, true);

			txt_rlsDate = new MuiTextInput(this, res, "", "Update: Release Date",
					new RefStringVar(""), (MuiStyle.intWidth * 6) / 8, false, 3);
			txt_preDate = new MuiTextInput(this, res, "", "Update: Pre-Release Date",
					new RefStringVar(""), (MuiStyle.intWidth * 6) / 8, false, 3);
			txt_rlsVers = new MuiTextInput(this, res, "", "Update: Release Version",
					new RefStringVar(""), (MuiStyle.intWidth * 14) / 8, false, 3);
			txt_preVers = new MuiTextInput(this, res, "", "Update: Pre-Release Version",
					new RefStringVar(""), (MuiStyle.intWidth * 14) / 8, false, 3);
			txt_curVers = new MuiTextInput(this, res, "", "Update: Current Version",
					new RefStringVar(""), (MuiStyle.intWidth * 14) / 8, false, 3);
			txt_rlsSize = new MuiTextInput(this, res, "", "Update: Release Size",
					new RefStringVar(""), (MuiStyle.intWidth * 6) / 8, false, 3);
			txt_preSize = new MuiTextInput(this, res, "", "Update: Pre-Release Size",
					new RefStringVar(""), (MuiStyle.intWidth * 6) / 8, false, 3);

			box_newrelease = new MuiBoxN(res, "Download & Update Software",
					new GridBagLayout());
			Frase msg = res
					.fxyz("This option will download and install the newest software release.");
			int y = addText(box_newrelease, msg);

			MuiPanel pan = new MuiPanel(new GridBagLayout());
			AwtX.gridBagAdd(pan, 0, -1, 1, 1, GridBagConstraints.EAST,
					new MuiLabel(res, "Current Software"),
					MuiStyle.getScaledVerticalInsets(175));
			AwtX.gridBagAdd(pan, 1, -1, 2, 1, GridBagConstraints.WEST,
					txt_curVers, MuiStyle.getScaledVerticalInsets(175));
			AwtX.gridBagAdd(pan, 0, -1, 1, 1, GridBagConstraints.EAST,
					gon_select.getComponent1(114, 255), MuiStyle
							.getScaledVerticalInsets(75));
			AwtX.gridBagAdd(pan, 1, -1, 2, 1, GridBagConstraints.WEST,
					txt_rlsVers, MuiStyle.getScaledVerticalInsets(75));
			AwtX.gridBagAdd(pan, 0, -1, 1, 1, GridBagConstraints.EAST,
					new Label(""));
			AwtX.gridBagAdd(pan, 1, -1, 1, 1, GridBagConstraints.WEST, txt_rlsDate);
			AwtX.gridBagAdd(pan, 2, -1, 1, 1, GridBagConstraints.EAST,
					txt_rlsSize);
			AwtX.gridBagAdd(pan, 0, -1, 1, 1, GridBagConstraints.EAST,
					gon_select.getComponent1(112, 255), MuiStyle
							.getScaledVerticalInsets(75));
			AwtX.gridBagAdd(pan, 1, -1, 2, 1, GridBagConstraints.WEST,
					txt_preVers, MuiStyle.getScaledVerticalInsets(75));
			AwtX.gridBagAdd(pan, 0, -1, 1, 1, GridBagConstraints.EAST,
					new Label(""));
			AwtX.gridBagAdd(pan, 1, -1, 1, 1, GridBagConstraints.WEST, txt_preDate);
			AwtX.gridBagAdd(pan, 2, -1, 1, 1, GridBagConstraints.EAST,
					txt_preSize);

			AwtX.gridBagAdd(box_newrelease, 0, y + 4, 1, 3, GridBagConstraints.CENTER,
					pan);

			setMuiDisable();
		}

		protected boolean init = false;

		/**
		 * Runs on the first btnsEnabled call, that is, when the entry is first selected. It starts
		 * two background fetches for the release and prerelease details. The current version is
		 * the part of getSoftNTVR after the getSoftNT prefix, so "Name V1.2" with the prefix
		 * "Name" gives "V1.2".
		 */
		protected void initWhenSelected()
		{
			if (init)
				return;
			init = true;
			new Data(XXAP.getUpdateURL(), txt_rlsDate, txt_rlsVers,
					txt_rlsSize);
			new Data(XXAP.getUpdateBetaURL(), txt_preDate, txt_preVers,
					txt_preSize);
			txt_curVers.updateVar(XXAP.getSoftNTVR().substring(
					XXAP.getSoftNT().length()).trim());
		}

		@Override
		public void addTo(MoiFrases res, MuiDoxInput dox, MuiFlip fp,
				boolean def)
		{
			// The entry is enabled only when an update URL is configured.
			dox.addItem(res, "Download & Update Program", DONEWRELEASE,
					XXAP.getUpdateURL().length() > 0);
			fp.addFlip(DONEWRELEASE, box_newrelease);
			if (def)
				dox.updateVar(DONEWRELEASE);
		}

		protected void setMuiDisable()
		{
		}

		@Override
		public int btnsEnabled(int oper)
		{
			initWhenSelected();
			return BTN_APPLYOK;
		}

		@Override
		public int btnsVisible()
		{
			return BTN_APPLYOK;
		}

		@Override
		public int btnsVisible(int oper)
		{
			return btnsVisible();
		}

		@Override
		public int statsVisible(int oper)
		{
			return 0;
		}

		private void getMuiInput()
		{
		}

		@Override
		public void muiAction(Object caller, Object details1, Object details2)
		{
			if (caller instanceof MuiInput)
			{
				getMuiInput();
				setMuiDisable();
			}
		}

		@Override
		public void run(int oper, int btn, int flags, MuiErrorContext ec, Component dc,
				XXAPDriverServices drv)
		{
			// The radio value 114 picks the release URL, and any other value picks the prerelease
			// URL. The list label is shown as the progress text.
			if (oper == DONEWRELEASE)
				installNewRelease(ec, gon_select.getTheVar().get() == 114 ? XXAP
						.getUpdateURL() : XXAP.getUpdateBetaURL(), abort,
						dox_op.getLabel(DONEWRELEASE, -1), dc);
		}

		/**
		 * Downloads url into a temporary file with a .exe or .bin suffix and starts it as an
		 * installer through XXAPFrame.shutDown. Every return path goes through the finally block,
		 * which shuts down the abort control, clears the wait cursor, and deletes the file unless
		 * it was handed to the installer.
		 */
		protected void installNewRelease(MuiErrorContext mec, String url, Jpxabort abort,
				String msg, Component dc)
		{
			String file = null;
			MuiWaitCursor aWaitCursor = null;
			try
			{
				if (abort != null)
					abort.startProcessing(msg);
				if (!MuiSystem.currentThreadIsScript())
					aWaitCursor = new MuiWaitCursor(dc, 100);
				try
				{
					if (WinPeer.isWindows())
						file = File.createTempFile(XXAP
								.getSoftN(), ".exe").getAbsolutePath();
					if (WinPeer.isLinux())
						file = File.createTempFile(XXAP
								.getSoftN(), ".bin").getAbsolutePath();
				}
				catch (IOException e)
				{
					ErrLog.post(mec, e);
					return;
				}
				FileOutputStream fout = null;
				try
				{
					if (abort != null)
						abort.abortfunc(0, 1);
					URL urlc = new URL(url);
					URLConnection urlco = urlc.openConnection();
					int len = urlco.getContentLength();
					InputStream in = urlco.getInputStream();
					int tlen = 0;
					int count = 0;
					byte[] data = new byte[4096];
					try
					{
						fout = new FileOutputStream(file);
					}
					catch (FileNotFoundException e)
					{
						ErrLog.postFileCreate(mec, e, file);
						return;
					}
					catch (IOException e)
					{
						ErrLog.postFile(mec, e, file);
						return;
					}
					int i;
					// Copies the data in 4096-byte blocks. A write failure posts a file error
					// naming the temporary file and stops the download, and the partial file is
					// deleted in finally.
					while ((i = in.read(data, 0, data.length)) > 0)
					{
						try
						{
							fout.write(data, 0, i);
						}
						catch (FileNotFoundException e)
						{
							ErrLog.postFileCreate(mec, e, file);
							return;
						}
						catch (IOException e)
						{
							ErrLog.postFile(mec, e, file);
							return;
						}
						tlen += i;
						// A length of 0 is fetched again after each block, in case the connection
						// reports it late.
						if (len == 0)
							len = urlco.getContentLength();
						// Progress is checked every eighth block. With a length of 1,000,000,
						// block 0 reports 4096 of 1,000,000. With no length, it reports count %
						// 400 of 400, which cycles. A non-zero result from abortfunc posts error
						// -4 and stops.
						if ((count & 0x7) == 0)
							if (abort != null
									&& abort.abortfunc(len != 0 ? tlen
											: count % 400, len != 0 ? len
											: 400) != 0)
							{
								ErrLog.post(mec,
										new JpxerrnoException(-4, ""));
								return;
							}
						count++;
					}
				}
				catch (IOException e)
				{
					ErrLog.postError(mec, Frase.format(mesgNewReleaseNoURL, new Frase(url)));
					return;
				}
				catch (IllegalStateException e)
				{
					ErrLog.postError(mec, Frase.format(mesgNewReleaseNoURL, new Frase(url)));
					return;
				}
				finally
				{
					if (fout != null)
						try
						{
							fout.close();
						}
						catch (IOException e1)
						{
						}
				}
				// The installer is told the parent of the home directory and the current working
				// directory, and each option is passed only when its value is non-empty.
				String xcap = new MoiFile(XXAP.getHomedir()).getParent();
				String cwd = System.getProperty("user.dir");
				Vector cmds = new Vector();
				cmds.addElement(file);
				cmds.addElement("-InstallNewRelease");
				if (xcap.length() > 0)
				{
					cmds.addElement("-XCAP");
					cmds.addElement(xcap);
				}
				if (cwd.length() > 0)
				{
					cmds.addElement("-XCAPSTARTIN");
					cmds.addElement(cwd);
				}
				String[] cmdv = new String[cmds.size()];
				cmds.copyInto(cmdv);
				// Windows adds one more runtype bit. After shutDown, file is set to null so that
				// finally does not delete the installer.
				int runtype = 32768;
				if (WinPeer.isWindows())
					runtype |= 0x2000;
				XXAPFrame.shutDown(cmdv, runtype);
				// the installer now owns the downloaded file
				file = null;
			}
			finally
			{
				if (abort != null)
					abort.abortAndDestruct();
				if (aWaitCursor != null)
					aWaitCursor.dispose();
				if (file != null)
					new MoiFile(file).delete();
			}
		}

		/**
		 * Fetches a small description file next to an installer URL on its own thread, which
		 * starts in the constructor, and writes the results into the three text fields.
		 */
		class Data implements Runnable
		{
			String urlname;
			MuiTextInput txt_date;
			MuiTextInput txt_vers;
			MuiTextInput txt_size;
			Thread thrd;

			public Data(String urln, MuiTextInput txt_date,
					MuiTextInput txt_vers, MuiTextInput txt_size)
			{
				urlname = urln;
				this.txt_date = txt_date;
				this.txt_vers = txt_vers;
				this.txt_size = txt_size;
				// The description file is the installer URL with .exe (Windows) or .bin (Linux)
				// replaced by .dat, for example setup.exe becomes setup.dat.
				if (WinPeer.isWindows())
					urlname = StringX.replace(urlname, ".exe", ".dat");
				if (WinPeer.isLinux())
					urlname = StringX.replace(urlname, ".bin", ".dat");
				thrd = new Thread(MuiSystem.theProcessThreadGroup(), this);
				thrd.start();
			}

			@Override
			public void run()
			{
				try
				{
					URL urlc = new URL(urlname);
					URLConnection urlco = urlc.openConnection();
					int len = urlco.getContentLength();
					InputStream in = urlco.getInputStream();
					byte[] data = new byte[1024];
					// lines: date, size in MB, version
					int i;
					while ((i = in.read(data, 0, data.length)) > 0)
					{
						Vector lines = StringX.parseLines(new String(data, 0, i),
								'\n');
						if (lines.size() >= 1)
							txt_date.updateVar((String) lines.elementAt(0));
						if (lines.size() >= 3
								&& ((String) lines.elementAt(2)).length() > 0)
							txt_vers.updateVar("V" + (String) lines.elementAt(2));
						else if (lines.size() >= 1
								&& ((String) lines.elementAt(0)).length() > 0)
							txt_vers.updateVar("V ??");
						if (lines.size() >= 2)
							try
							{
								Double.valueOf(((String) lines.elementAt(1)).trim());
								txt_size.updateVar(((String) lines.elementAt(1))
										.trim() + " MB");
							}
							catch (NumberFormatException ex)
							{
								txt_size.updateVar((String) lines.elementAt(1));
							}
						break;
					}
				}
				catch (IOException e)
				{
				}
				catch (IllegalStateException e)
				{
				}
			}
		}
	}

}
