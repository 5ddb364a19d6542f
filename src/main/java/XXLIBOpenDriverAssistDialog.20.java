import java.awt.Component;
import java.awt.GridBagLayout;

class XXLIBOpenDriverAssistDialog
	extends XXAPDriverAssistDialog
{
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



	//*****************************************************************************
	// The following are the corresponding driver-specific Features.

	// Feature flags and default handlers.
	class Feature
	{
		// flags
		static final int LOADONLY		= 1;
		/**
		 * Shares the value 1 with LOADONLY, so a test of bit 1 matches either flag.
		 */
		static final int INSTALLONLY	= 1;
		static final int UPDATEONLY		= 2;
		static final int NOTADMIN		= 4;
		static final int NOTROOT		= 8;

		public void addTo(
			MoiFrases frases,
			MuiDoxInput iv,
			MuiFlip flip,
			boolean immediate)
		{
		}

		public void run(
			int option,
			int oldvalue,
			int newvalue,
			MuiErrorContext ecs,
			Component waiton,
			XCLIBOpenDriverServices driver)
		{
		}

		public int btnsEnabled(
			int option)
		{
			return 0;
		}

		public int btnsVisible(
			int option)
		{
			return btnsVisible();
		}

		public int btnsVisible()
		{
			return 0;
		}

		public int statsVisible(
			int option)
		{
			return 0;
		}

		protected void muiActionHelpBtn(
			int option,
			Object object)
		{
		}
	}

	// The hardlock driver Linux Feature.
	class LnxHardlock
		extends XXAPDriverAssistDialog2.Feature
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

			MoiFrases frases = (MoiFrases) new MoiFrases(getClass());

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
			int gridy = gridbagAddInstall(box_installdongle, note2);
			AwtX.gridBagAdd(box_installdongle, 0, gridy, 1, 3,
				13, gon_keyLNXtypes, MuiStyle.getScaledVerticalInsets(75));
			gridy += 3;
			AwtX.gridBagAdd(box_installdongle, 0, gridy, 1, 3,
				13, on_keyLNXIA32, MuiStyle.getScaledVerticalInsets(125));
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
			Object object,
			Object arg,
			Object source)
		{
			// Any input change re-reads the inputs and refreshes the disable state.
			if ((object instanceof MuiInput)) {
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
		extends XXAPDriverAssistDialog2.Feature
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

			MoiFrases frases = (MoiFrases) new MoiFrases(getClass());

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
					| driver.isWin7x64 | driver.isWin810
					| driver.isWin810x64) {
				note1 = note1.cat(Frase.ss(), mesgFormat0123(mesgWinVSAdminNote));
			}
			gridbagAddInstall(box_installdongle, note1);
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
			int mask = btnsVisible(option);
			return mask;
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
			return 16;
		}

		@SuppressWarnings("unchecked")
        private void getMuiInput()
		{
		}

		@Override
        public void muiAction(
			Object object,
			Object arg,
			Object source)
		{
			if ((object instanceof MuiInput)) {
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

	}

	protected Frase mesgRestartKey;
	protected XXLIBOpenDriverServices driver;

}
