import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.io.IOException;

class XXLIBOpenDriverAssistDialog extends XXAPDriverAssistDialog
	{
	XXLIBOpenDriverServices driver;
	protected Kpxlib pxlib;
	protected Frase mesgSetupInstallNow0;
	protected Frase mesgSetupInstallNowQ;
	protected Frase mesgSetupNewer0;
	protected Frase mesgSetupNewerQ;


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

		public TTYDriver(MuiWindow oow)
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

			build_drv2LNXSelectObj(frases, lst_drv2LNXselectObj, path, 8305);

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
				"ttysrc_", driver.linux_mejversion, 8276,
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

				AwtX.gridBagAdd(box_loaddriver2, 0, -1, 1, 1, GridBagConstraints.EAST,  1,  box1_1);
				}

				{
				MuiBoxN box1_1 = new MuiBoxN(frases, "Options", new GridBagLayout());

				AwtX.gridBagAdd(box1_1, 0, -1, 1, 1, GridBagConstraints.EAST, lst_defaultBaudrate);

				AwtX.gridBagAdd(box_loaddriver2, 0, -1, 1, 1, GridBagConstraints.EAST,  1,  box1_1);
				}
			}



		public void	addTo(MoiFrases frases,
				MuiDoxInput owner, MuiFlip flip, boolean bset)
			{
			String buf;

			buf = " Serial (TTY) Driver";

			buf = "Install " + pxlib.getBoardName() + buf;

			// The install entry is always added; the uninstall entry only when its box exists.
			owner.addItem(frases, buf, 8273, true);
			flip.addFlip(8273, box_loaddriver2);

			if (box_unloaddriver2 != null)
				{
				buf = " Serial (TTY) Driver";

				buf = "Uninstall " + pxlib.getBoardName() + buf;

				owner.addItem(frases, buf, 8274, true);
				flip.addFlip(8274, box_unloaddriver2);
				}

			if (bset)  owner.updateVar(8273);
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
				| 0x20
				| ((updateSelectObj(flags & 2) == 0) ? 128 : 0)
				;
			}

		private void getMuiInput()
			{
			}


		/**
		 * Any input change re-evaluates which modes and lists are active.
		 */
		public void muiAction(Object ee, Object action, Object cookie)
			{
			if (ee instanceof MuiInput)
				{
				getMuiInput();

				setMuiDisable();
				}
			}



		public void run(int op, int flags, int flags1,
				MuiErrorContext context, Component bb,
				XXAPDriverServices driver_api)
			{
			if (driver_api.isLinux)
				{
				// Install op 8273 with flags 4 is treated as an uninstall, like op 8274. Both
				// casts require the Linux services object to be an XCLIBOpenDriverServices.
				if (op == 8273 && flags != 4)
					runLoad(op, context, bb, (XCLIBOpenDriverServices)driver_api);

				if (op == 8274 || op == 8273 && flags == 4)
					runUnload(op, context, bb, (XCLIBOpenDriverServices)driver_api);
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
					build_drv2LNXSelectObj(new MoiFrases(getClass()), lst_drv2LNXselectObj, null, 8273);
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

		public LnxDriverSetup(MuiWindow oow, int which, int setup_flags)
			{
			super(oow, which);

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
				opPreset = 8305;

				if (driver.isLinux && (which & 8) != 0)
					{
					mesgError = mesgLinuxSUErr;

					// Without usable sudo, the message drops its question and opPreset becomes
					// 8341, for which btnsVisible returns 0.
					if (!driver.useExecSudo || !RuntimeX.execSudoMight())
						{
						mesgMain  = mesgSetupInstallNow0;
						opPreset = 8341;
						}
					}
				}
			else
				{
				mesgMain = mesgSetupNewer0.cat(Frase.ss(), mesgSetupNewerQ);
				opPreset = 8305;

				if (driver.isLinux && (which & 8) != 0)
					{
					mesgError = mesgLinuxSUErr;

					if (!driver.useExecSudo || !RuntimeX.execSudoMight())
						{
						mesgMain  = mesgSetupNewer0;
						opPreset = 8341;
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


		public int btnsEnabled(int flags)
			{
			return btnsVisible(flags);
			}

		public int btnsVisible(int flags)
			{
			return (flags == 8341) ? 0 : 1;
			}

		public int btnsVisible()
			{
			return 1;
			}

		public int statsVisible(int flags)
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


		public void run(int op, int flags, int flags1,
				MuiErrorContext context, Component bb,
				XXAPDriverServices driver_api)
			{
			super.run(op, flags, flags1,
				context, bb,
				driver_api);
			}
		}

	}
