import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.Label;
import java.io.IOException;

class XXLIBOpenDriverAssistDialog extends XXAPDriverAssistDialog {

	XXLIBOpenDriverServices driver;
	protected Kpxlib pxlib;

	protected Frase
		mesgLnxCantCompile3;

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
				8305);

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
				AwtX.gridBagAdd(box_drv, 0, -1, 1, 1, 13, dox_drv3LoadMode, MuiStyle.getScaledVerticalInsets(100));
				AwtX.gridBagAdd(box_drv, 0, -1, 1, 1, 13, lst_drv3LNXselectObj, MuiStyle.getScaledVerticalInsets(100));
				AwtX.gridBagAdd(box_drv, 0, -1, 1, 1, 13, lst_drv3LNXselectSrc);
				AwtX.gridBagAdd(box_drv, 0, -1, 1, 1, 13, lst_drv3LNXbuiltSrc);
				AwtX.gridBagAdd(box_drv, 0, -1, 1, 1, 13, txt_drv3LNXkernel);

				MuiBoxN box_parameters = new MuiBoxN(frases, "Parameters", new GridBagLayout());
				AwtX.gridBagAdd(box_parameters, 0, -1, 1, 1, 13, gon_v4l2StreamMode);
				AwtX.gridBagAdd(box_parameters, 1, -1, 1, 1, 13, new Label(""));
				AwtX.gridBagAdd(box_parameters, 2, -1, 1, 1, 13, dox_v4l2ReadMode);
				AwtX.gridBagAdd(box_parameters, 0, -1, 1, 2, 13, ni_v4l2StreamBuffers);
				AwtX.gridBagAdd(box_parameters, 2, -1, 1, 1, 13, on_v4l2FieldStamp);
				AwtX.gridBagAdd(box_parameters, 2, -1, 1, 1, 13, on_v4l2RawData);

				MuiBoxN box_etc = new MuiBoxN(frases, "Etc", new GridBagLayout());
				AwtX.gridBagAdd(box_etc, 2, -1, 1, 1, 13, on_v4l2InitUtility);

				MuiPanel box_innerLoad = new MuiPanel(new GridBagLayout());
				AwtX.gridBagAdd(box_innerLoad, 0, -1, 1, 1, 13, 2, box_drv);
				AwtX.gridBagAdd(box_innerLoad, 0, -1, 1, 1, 13, 2, box_parameters);
				AwtX.gridBagAdd(box_innerLoad, 0, -1, 1, 1, 13, 2, box_etc);
				AwtX.gridBagAdd(box_loaddriver3, 0, -1, 1, 1, 13, 1,
					new MuiScrollPanel(box_innerLoad, 0, new Dimension(-1, MuiStyle.getFieldSize(0, MuiStyle.inputFont()).height * 8)));
			}
		}

		@Override
		public void addTo(MoiFrases frases, MuiDoxInput dox_driver3Mode, MuiFlip flp_driver3Sys, boolean selected) {
			if(driver.isLinux) {
				dox_driver3Mode.addItem(frases,
					"Install " + pxlib.getBoardName() + " V4L2 Driver",
					8241, true);
				flp_driver3Sys.addFlip(8241, box_loaddriver3);

				// The uninstall entry is offered only when an uninstall box has been set.
				if(box_unloaddriver3 != null) {
					dox_driver3Mode.addItem(frases,
						"Uninstall " + pxlib.getBoardName() + " V4L2 Driver",
						8242, true);
					flp_driver3Sys.addFlip(8242, box_unloaddriver3);
				}
				// When this driver is the current selection, its install entry is preselected.
				if(selected)
					dox_driver3Mode.updateVar(8241);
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
			return (hideComp1 ? 128 : 0)
					| 0x20;
		}

		//-------------------------
		// Input ActionEvent handler:
		//
		private void getMuiInput() {
		}
		@Override
		public void muiAction(Object ID, Object old, Object val) {
			// Any input change reapplies the enable rules.
			if(ID instanceof MuiInput) {
				getMuiInput();
				setMuiDisable();
			}
		}

		@Override
		public void run(int driverOption, int mode, int parameters, MuiErrorContext mec, Component statusTextControl, XXAPDriverServices linux_services) {
			if(linux_services.isLinux) {
				// Mode 4 turns the install option into an uninstall, so at most one of the two
				// branches runs.
				if(driverOption == 8241 && mode != 4) {
					runLoad(driverOption, mec, statusTextControl, (XCLIBOpenDriverServices)linux_services);
				}
				if(driverOption == 8242 || (driverOption == 8241 && mode == 4)) {
					runUnload(driverOption, mec, statusTextControl, (XCLIBOpenDriverServices)linux_services);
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
					build_drv3LNXSelectObj(new MoiFrases(getClass()), lst_drv3LNXselectObj, null, 8241);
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

}
