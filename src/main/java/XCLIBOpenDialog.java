import java.util.Observer;

class XCLIBOpenDialog extends XXLIBOpenDialog implements
		MuiInputee, Observer {

	protected void updateFromXCLIB() {
		super.updateFromXXLIB(Kxclib.nClients() != 0);
	}

	/*
	 * Groups equal non-zero entries of units into bitmasks of their indices,
	 * clearing the duplicates, counting the distinct units and flagging
	 * whether any unit was shared.
	 */
	private void mapCommonUnits(int[] units, int[] unitMasks, int[] unitCount,
			boolean[] shared) {
		// Example: units {5,0,5,7} gives unitMasks[0]=0b101 and unitMasks[3]=0b1000, zeroes
		// units[2], adds 2 to unitCount[0] and sets shared[0]. Entries whose unit is zero leave
		// unitMasks untouched. The out-parameters are added to, never reset.
		for (int i = 0; i < units.length; ++i)
			if (units[i] != 0) {
				unitMasks[i] = 1 << i;
				for (int j = i + 1; j < units.length; ++j)
					if (units[j] == units[i]) {
						unitMasks[i] |= 1 << j;
						units[j] = 0;
						shared[0] = true;
					}
				unitCount[0]++;
			}
	}

	/*
	 * Rewrites and verifies the EEPROM of each unit selected in csBits;
	 * returns false if any unit could not be opened or verified.
	 */
	private boolean resetEeprom(MuiFrame fr, MuiMesgDialog wd, int csBits) {
		if (csBits == 0)
			return false;
		boolean ret = true;
		if (wd != null)
			wd.setMessageShow(Frase.format(
					mesgOpenEeprom,
					new Frase(Kxclib.xclibsOffline
							.getBoardName())));
		// Each set bit i opens unit i alone. For example, i=2 gives "-DM 0x4".
		for (int i = 0; csBits != 0; csBits >>= 1, ++i)
			if ((csBits & 0x1) != 0) {
				Kxclib bl = new Kxclib();
				try {
					bl.open(
							"-00",
							"-DM 0x" + Integer.toString(1 << i, 16) + " -X1 0xE",
							null, null);
				} catch (JpxerrnoException e) {
					// A unit that fails to open ends the whole pass, so later selected units are
					// not reset.
					return false;
				}
				byte todo[] = {(byte) 232, (byte) 16, (byte) 214,
						(byte) 128 };
				byte[] done = new byte[todo.length];
				try {
					int offset = 64;
					// Clears the low 8 bits of the current time in milliseconds. The write and the
					// read-back that follow share this opcode.
					int opcode = (int) System.currentTimeMillis() & 0xFFFFFF00;
					// Java's + binds tighter than ^, so this is (opcode + offset) ^ the CCCC
					// value. The same form is used for every read and write below.
					int threader = opcode + offset ^ IntX.CCCC('2', '4', '1', '6');
					// Each block writes at an offset and then reads back from the same offset. A
					// mismatch marks the result false but does not stop the remaining writes.
					bl.ioctl_byte(0, 1, offset, opcode, threader, todo,
							todo.length, 1);
					bl.ioctl_byte(0, 1, offset, opcode, threader, done,
							done.length, 0);
					boolean valid = MuiPeer.byteArrayEqual(todo, done,
							todo.length);
					if (!valid)
						ret = false;
				} catch (JpxerrnoException e) {
					ret = false;
				}
				todo = new byte[] {0, 0 };
				done = new byte[todo.length];
				try {
					int offset = 72;
					int opcode = (int) System.currentTimeMillis() & 0xFFFFFF00;
					int threader = opcode + offset ^ IntX.CCCC('2', '4', '1', '6');
					bl.ioctl_byte(0, 1, offset, opcode, threader, todo,
							todo.length, 1);
					bl.ioctl_byte(0, 1, offset, opcode, threader, done,
							done.length, 0);
					boolean valid = MuiPeer.byteArrayEqual(todo, done,
							todo.length);
					if (!valid)
						ret = false;
					offset = 128;
					opcode = (int) System.currentTimeMillis() & 0xFFFFFF00;
					threader = opcode + offset ^ IntX.CCCC('2', '4', '1', '6');
					bl.ioctl_byte(0, 1, offset, opcode, threader, todo,
							todo.length, 1);
					bl.ioctl_byte(0, 1, offset, opcode, threader, done,
							done.length, 0);
					valid = MuiPeer
							.byteArrayEqual(todo, done, todo.length);
					if (!valid)
						ret = false;
				} catch (JpxerrnoException e) {
				}
				try {
					bl.close();
				} catch (JpxerrnoException e) {
				}
			}
		return ret;
	}

	public XCLIBOpenDialog(MuiFrame fr, MuiInputee owner) {
		super(fr, owner, Kxclib.xclibsOffline);
		new MoiFrases(getClass());
		updateFromXCLIB();
		// Auto-open runs only under TWAIN or when the autoopen property is "1", and never in demo
		// or setup builds.
		if (XXAP.isTWAINSourcery
				|| XXAP.getPropS(
						"videosetup.xc.autoopen",
						"0").equals("1"))
			if (!XXAP.isDemoVersion()
					&& !XXAP.isSetupVersion()) {
				MuiMesgDialog wd = null;
				try {
					boolean iwd = XXAP
							.initWarningDialogs();
					if (iwd)
						wd = new MuiMesgDialog(fr, false,
								1024,
								new Frase(fr.getTitle()),
								fr.getScriptTitle(),
								Frase.format(mesgAutoOpening,
										new Frase(Kxclib.xclibsOffline
												.getBoardName())));
					try {
						if (doOpen(
								fr,
								wd,
								true,
								XXAP
										.getPropS(
												"videosetup.xc.autolive",
												"0").equals("1"),
								true,
								XXAP
										.getPropS(
												"videosetup.xc.autoclear",
												"0").equals("1")))
							XXAPFrame.setToolTask(true);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} finally {
					// The progress dialog is disposed even if doOpen throws.
					if (wd != null)
						wd.dispose();
				}
			}
	}

	@Override
	public void muiAction(Object src, Object arg, Object desc) {
		// A child dialog that reports itself as src has closed. Its reference is dropped, so the
		// next button press builds a new one.
		if (src instanceof MuiDialog)
			synchronized (this) {
				if (src.equals(dlg_multiple)) {
					dlg_multiple = null;
					return;
				}
				if (src == dlg_driver) {
					dlg_driver = null;
					return;
				}
				if (src == dlg_advanced) {
					dlg_advanced = null;
					return;
				}
				if (src == dlg_camera) {
					dlg_camera = null;
					return;
				}
				if (src == dlg_info) {
					dlg_info = null;
					return;
				}
			}
		if (src.equals(btn_std) && arg instanceof Integer)
			switch (((Integer) arg).intValue()) {
			case 2:
				setVisible(false);
				break;
			// The dialog is hidden while opening and shown again if the open fails.
			case 128:
				if (XXAP.isDemoVersion()
						|| XXAP.isSetupVersion()) {
					new XXAPIDSetupDialog(XXAP.theMainFrame,
							2);
					return;
				}
				setVisible(false);
				if (!doOpen(getFrame(), null, false,
						false, true, false))
					setVisible(true);
				updateFromXCLIB();
				break;
			case 256:
				doClose();
				updateFromXCLIB();
				break;
			}
		// Demo and setup builds show the ID setup dialog instead of these panels.
		if (src instanceof MuiButton)
			if (src.equals(btn_advanced)
					|| src.equals(btn_multiple)
					|| src.equals(btn_camera)
					|| src.equals(btn_info))
				if (XXAP.isDemoVersion()
						|| XXAP.isSetupVersion()) {
					new XXAPIDSetupDialog(XXAP.theMainFrame,
							2);
					return;
				}
		MuiWaitCursor wc = null;
		try {
			// No wait cursor is shown when a script runs the action.
			if (!MuiSystem.currentThreadIsScript())
				wc = new MuiWaitCursor(this, 100);
			muiAction1(src, arg);
		} finally {
			if (wc != null)
				wc.dispose();
		}
	}

	void muiAction1(Object src, Object arg) {
		synchronized (this) {
			// Opening one of the multiple, driver, camera or advanced panels disposes the others.
			// The info panel is left alone.
			if (src.equals(btn_multiple)) {
				if (dlg_driver != null)
					dlg_driver.dispose();
				if (dlg_advanced != null)
					dlg_advanced.dispose();
				if (dlg_camera != null)
					dlg_camera.dispose();
			}
			if (src.equals(btn_driver)) {
				if (dlg_multiple != null)
					dlg_multiple.dispose();
				if (dlg_camera != null)
					dlg_camera.dispose();
				if (dlg_advanced != null)
					dlg_advanced.dispose();
			}
			if (src.equals(btn_camera)) {
				if (dlg_multiple != null)
					dlg_multiple.dispose();
				if (dlg_driver != null)
					dlg_driver.dispose();
				if (dlg_advanced != null)
					dlg_advanced.dispose();
			}
			if (src.equals(btn_advanced)) {
				if (dlg_driver != null)
					dlg_driver.dispose();
				if (dlg_multiple != null)
					dlg_multiple.dispose();
				if (dlg_camera != null)
					dlg_camera.dispose();
			}
		}
		synchronized (this) {
			if (src instanceof MuiButton) {
				if (src.equals(btn_multiple))
					if (dlg_multiple != null)
						dlg_multiple.setVisible(true);
					else
						dlg_multiple = new MultipleDialog(
								getFrame(), this, this,
								Kxclib.xclibsOffline, new Kxclib(),
								new XCLIBOpenDriverParms(true),
								XCLIBOpenParms.keeper);
				if (src.equals(btn_info))
					if (dlg_info != null)
						dlg_info.setVisible(true);
					else
						dlg_info = new Info(getFrame(), this);
				if (src.equals(btn_advanced))
					if (dlg_advanced != null)
						dlg_advanced.setVisible(true);
					else
						dlg_advanced = new XCLIBOpenDriverAssist(
								getFrame(), this, Kxclib.xclibsOffline, 512, false);
				if (src.equals(btn_driver))
					if (dlg_driver != null)
						dlg_driver.setVisible(true);
					else if (!XXAP.isDemoVersion()
							&& !XXAP.isSetupVersion())
						dlg_driver = new XCLIBOpenDriverAssist(
								getFrame(), this, Kxclib.xclibsOffline, 4, false);
					else
						dlg_driver = new XCLIBOpenDriverAssist(
								getFrame(), this, Kxclib.xclibsOffline, 16, false);
				if (src.equals(btn_camera))
					if (dlg_camera != null)
						dlg_camera.setVisible(true);
					else

						try {
							// If construction fails, dlg_camera stays null and the fault is
							// logged.
							dlg_camera = new Camera(
									getFrame(), this, this, false, false,
									false, false);
						} catch (JpxdevfaultException e) {
							logOpenFault(e);
						} catch (JpxerrnoException e) {
							ErrLog.post(this, e);
						}
			}
		}
	}

	@Override
	public void show() {
		// Refreshes the open or closed state from the current client count before showing.
		updateFromXCLIB();
		super.show();
	}

}
