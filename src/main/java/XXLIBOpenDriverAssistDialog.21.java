import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.io.File;
import java.io.IOException;

class XXLIBOpenDriverAssistDialog extends XXAPDriverAssistDialog
{
	XXLIBOpenDriverServices driver;
	protected Kpxlib pxlib;

	class Feature
	{
		static final int LOADONLY = 1;
		static final int INSTALLONLY = 1;
		static final int UPDATEONLY = 2;
		static final int NOTADMIN = 4;
		static final int NOTROOT = 8;

		public void addTo(final MoiFrases frases, final MuiDoxInput dox,
		    final MuiFlip flp, final boolean select)
		{
		}

		public void run(final int sel, final int chgs,
		    final int idx, final MuiErrorContext ec,
		    final Component parent, final XCLIBOpenDriverServices ds)
		{
		}

		public int btnsEnabled(final int idx)
		{
			return 0;
		}

		public int btnsVisible(final int idx)
		{
			return btnsVisible();
		}

		public int btnsVisible()
		{
			return 0;
		}

		public int statsVisible(final int idx)
		{
			return 0;
		}

		protected void muiActionHelpBtn(final int idx, final Object obj)
		{
		}
	}

	class TwainDriver extends XXAPDriverAssistDialog.Feature implements MuiInputee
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
		protected String HKEY = "HKCU";
		protected String SUBKEY = "SOFTWARE\\EPIX\\TWAIN\\PIXCI";
		protected String SUBKEY0 = "SOFTWARE\\EPIX\\TWAIN";
		protected String SUBKEYXCAP = "SOFTWARE\\EPIX\\XCAP";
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
		        8225,
		        true);
		    flp.addFlip(8225, box_installtwaindriver);
		    // The uninstall entry is offered only when its box exists. Ids 8225 and 8226 must
		    // match those checked in run.
		    if (box_uninstalltwaindriver != null)
			{
			    dox.addItem(frases, "UnInstall " + pxlib.getBoardName() +
			        " TWAIN Driver", 8226,
			        true);
			    flp.addFlip(8226, box_uninstalltwaindriver);
			}
		    if (select) dox.updateVar(8225);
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
			    btns &= ~2;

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
			return 2 | 4 | 8;
		}

		@Override
		public int statsVisible(final int idx)
		{
			return 16;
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
		 * Selection 8225 with change code 0x0004 runs the uninstall rather than the install, and
		 * 8226 always uninstalls. Both ids must match those registered in addTo.
		 */
		@Override
		public void run(final int sel, final int chgs,
	      final int idx, final MuiErrorContext ec,
	      final Component parent, final XXAPDriverServices ds)
		{
			if (sel == 8225 && chgs != 0x0004)
			    runInstall(sel, ec, parent, (XCLIBOpenDriverServices) ds);
			if (sel == 8226 ||
			    sel == 8225 &&
			    chgs == 0x0004)
			    runRemove(sel, ec, parent, (XCLIBOpenDriverServices) ds);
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
	}
}
