import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Label;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

// Driver assistant dialog: serial COM port driver feature and Linux driver help.
class XXLIBOpenDriverAssistDialog extends XXAPDriverAssistDialog {

	/** Open driver services object. */
	XXLIBOpenDriverServices driver;
	
	/** Open library object. */
	protected Kpxlib pxlib;

	/** Open driver assistant exception. */
	class ODAException
		extends Exception
		{
		/* Constructor. */
		public ODAException(String mesg) {super(mesg);}
		/* Constructor. */
		public ODAException(Frase mesg) {super(mesg.string());}
		};

	/** Feature. */
	class Feature
		{
		/** Flag: load only. */
		static final int LOADONLY = 0x1;

		/** Flag: install only. */
		static final int INSTALLONLY = 0x1;

		/** Flag: update only. */
		static final int UPDATEONLY = 0x2;

		/** Flag: not administrator. */
		static final int NOTADMIN = 0x4;

		/** Flag: not root. */
		static final int NOTROOT = 0x8;

		/** Install component.
		 *
		@param		mFrases	dialog's phrase container.
		@param		input	dialog's input container.
		@param		flip	dialog's flip container.
		@param		run	update the input's variable.
		 */
		public void addTo(MoiFrases mFrases, MuiDoxInput input,
				MuiFlip flip, boolean run) {}

		/** Run changes.
		 *
		@param		code	feature code.
		@param		featureCode	requested button.
		@param		type	requested driver type.
		@param		lc	error context.
		@param		helpRoot	parent component.
		@param		driver	driver services.
		 */
		public void run(int code, int featureCode, int type,
				MuiErrorContext lc, Component helpRoot, XCLIBOpenDriverServices driver) {}

		/** Get buttons enabled.
		 *
		@param		featureCode	feature code.
		@return  		buttons enabled.
		 */
		public int btnsEnabled(int featureCode) {
			return 0; }

		/** Get buttons visible.
		 *
		@param		featureCode	feature code.
		@return  		buttons visible.
		 */
		public int btnsVisible(int featureCode) {
			return btnsVisible(); }

		/** Get buttons visible.
		 *
		@return  		buttons visible.
		 */
		public int btnsVisible() {
			return 0; }

		/** Get statuses visible.
		 *
		@param		featureCode	feature code.
		@return  		statuses visible.
		 */
		public int statsVisible(int featureCode) {
			return 0; }

		/** Action from help button.
		 *
		@param		featureCode	feature code.
		@param		source  		calling object.
		 */
		protected void muiActionHelpBtn(int featureCode, Object source) {}
		}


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
					8289,
					true);
				flip.addFlip(
					8289, box_installcomdriver);
				// The uninstall entry and its flip page are added only when a removal box exists.
				if (box_removecomdriver != null) {
					input.addItem(mFrases,
						"UnInstall " + pxlib.getBoardName()
							+ " Serial (COM Port) Driver",
						8290,
						true);
					flip.addFlip(
						8290, box_removecomdriver);
				}

				// Selecting 8289 makes the install page the current one when run is true.
				if (run) {
					input.updateVar(
						8289);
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
			return 16; }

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
		@param		code	feature code.
		@param		featureCode	requested button.
		@param		type	requested driver type.
		@param		lc	error context.
		@param		helpRoot	parent component.
		@param		driver	driver services.
		 */
		@Override
		public void run(int code, int featureCode, int type, 
				MuiErrorContext lc, Component helpRoot, XXAPDriverServices driver) {
			if (driver.isWindows) {
				// Code 8289 installs unless featureCode is 4. With 4 it falls through to the
				// removal branch below instead.
				if (code == 8289
						&& featureCode != 4) {
					runInstall(code, lc, helpRoot, (XCLIBOpenDriverServices)driver); }

				// Removal.
				if ((code == 8290) ||
						(code == 8289
							&& featureCode == 4)) {
					runRemove(code, lc, helpRoot, (XCLIBOpenDriverServices)driver); }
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
	}
