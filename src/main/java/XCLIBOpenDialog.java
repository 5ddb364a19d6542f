/*
 * Opens, configures and closes frame-grabber boards through Kxclib clients, and hosts the dialogs
 * that set them up. doOpen opens the selected units in one client, or one client per unit or per
 * same-model group when that fails. It then applies the overrides kept in XCLIBOpenParms.keeper,
 * restores a saved video setup only while what saveFormat recorded still matches, falls back to
 * default formats, builds image objects and viewers and notifies "open". doClose saves the format,
 * notifies "close", stops acquisition, closes every client and notifies "closed". The static
 * Kxclib.xcliblist array and the keeper are shared by every method and nested dialog.
 */
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Label;
import java.io.File;
import java.util.Arrays;
import java.util.Observable;
import java.util.Observer;

//**************

/** <b>MouseInput XCLIBOpenDialog --- MUI Dialog Box for xclib XclibOpen().</b>
<br>derived: {@link XCLIBOpenDialog MouseInput XCLIBOpenDialog}
<- {@link XXLIBOpenDialog MouseInput XXLIBOpenDialog}
<br>implements: {@link MuiInputee},
{@link Observer}
<br>
	This is the dialog class to ask for parameters for an
	Open() operation, then performs the Open().
*/
class XCLIBOpenDialog extends XXLIBOpenDialog implements
		MuiInputee, Observer {

	/**
	 * Refreshes the inherited dialog controls, telling updateFromXXLIB whether any library client
	 * is open, that is whether Kxclib.nClients() is non-zero. The constructor, show, and every
	 * open or close request call it, so the enabled state of the buttons follows the board state.
	 */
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
		// Only non-zero entries start a group, so 0 means "no unit" and is never grouped. Each
		// group's mask goes to the index of its first member. Example: units {7,3,7,0,3} gives
		// unitMasks {0b00101, 0b10010, 0, 0, 0}, unitCount[0] = 2 and shared[0] = true, and leaves
		// units as {7,3,0,0,0}. Entries of skipped indices keep what the caller put there, and the
		// one-element arrays are added to, not reset, so callers pass fresh arrays. Java takes
		// shift counts modulo 32, so an index above 31 would land on a lower bit.
		for (int i = 0; i < units.length; ++i)
			if (units[i] != 0) {
				unitMasks[i] = 1 << i;
				for (int j = i + 1; j < units.length; ++j)
					if (units[j] == units[i]) {
						unitMasks[i] |= 1 << j;
						// Zeroing the duplicate in the caller's array marks it as claimed, so the
						// outer loop does not start a second group at its index and it is not
						// counted twice.
						units[j] = 0;
						shared[0] = true;
					}
				// Counted once per group, not once per unit. doOpen sizes clientunits with this
				// count, one entry per reopened group client.
				unitCount[0]++;
			}
	}

	/*
	 * Rewrites and verifies the EEPROM of each unit selected in csBits;
	 * returns false if any unit could not be opened or verified.
	 */
	private boolean resetEeprom(MuiFrame fr, MuiMesgDialog wd, int csBits) {
		// An empty selection counts as failure, so doOpen posts its "could not fix" message
		// instead of retrying the open. csBits is the fault's unit map, one bit per physical unit,
		// bit 0 for unit 0.
		if (csBits == 0)
			return false;
		boolean ret = true;
		// Progress text on the optional wait dialog. wd is null when warning dialogs are not in
		// use, and then nothing is shown.
		if (wd != null)
			wd.setMessageShow(Frase.format(
					mesgOpenEeprom,
					new Frase(Kxclib.xclibsOffline
							.getBoardName())));
		// Walks the bits from the least significant up. csBits is shifted right each step while i
		// keeps the bit index, and the loop ends as soon as no set bits remain. Example: csBits
		// 0b101 handles unit 0, skips unit 1, handles unit 2 and stops.
		for (int i = 0; csBits != 0; csBits >>= 1, ++i)
			if ((csBits & 0x1) != 0) {
				// Each selected unit gets its own short-lived library instance, opened on that
				// unit alone with a hexadecimal unit map: for i = 2 the option text is "-DM 0x4".
				// The decimal maps used by doOpen are a different spelling of the same kind of
				// value.
				Kxclib bl = new Kxclib();
				try {
					bl.open(
							"-00",
							"-DM 0x" + Integer.toString(1 << i, 16) + " -X1 0xE",
							null, null);
				} catch (JpxerrnoException e) {
					// A unit that cannot be opened ends the whole method with false at once, so
					// units with higher bit numbers are not attempted.
					return false;
				}
				// A fixed four-byte block written at offset 64 and read back into done; the
				// comparison below checks that the write took effect.
				byte todo[] = {(byte) 232, (byte) 16, (byte) 214,
						(byte) 128 };
				byte[] done = new byte[todo.length];
				try {
					int offset = 64;
					// The same opcode and threader go to the write call and the read call. Java
					// binds + tighter than ^, so threader is (opcode + offset) XOR the
					// four-character constant. The opcode comes from the clock with its low 8 bits
					// cleared, so only the upper 24 bits vary.
					int opcode = (int) System.currentTimeMillis() & 0xFFFFFF00;
					int threader = opcode + offset ^ IntX.CCCC('2', '4', '1', '6');
					// Called first with final argument 1 and then, with the same offset and codes,
					// with 0 and the empty buffer; the second call is the one that fills done for
					// the check.
					bl.ioctl_byte(0, 1, offset, opcode, threader, todo,
							todo.length, 1);
					bl.ioctl_byte(0, 1, offset, opcode, threader, done,
							done.length, 0);
					boolean valid = MuiPeer.byteArrayEqual(todo, done,
							todo.length);
					// A mismatch only marks the result as failed; the unit's remaining steps still
					// run and the unit is still closed.
					if (!valid)
						ret = false;
				} catch (JpxerrnoException e) {
					ret = false;
				}
				// The second phase writes two zero bytes at offset 72 and again at offset 128.
				// Each write is checked by reading back into a freshly allocated two-byte buffer.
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
					// The opcode and threader are recomputed for the new offset, because threader
					// folds the offset into its value.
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
				// Closing runs for every unit that opened, whether or not its writes were
				// confirmed; a close error is ignored so the next unit still runs.
				try {
					bl.close();
				} catch (JpxerrnoException e) {
				}
			}
		// True only when every selected unit opened and every block read back equal to what was
		// written.
		return ret;
	}

	/**
	 * Builds the dialog, loads its localized phrases through MoiFrases and syncs the controls.
	 * When auto-open is asked for, either by the TWAIN source mode or by the property
	 * videosetup.xc.autoopen set to "1", and the build is neither a demo nor a setup version, the
	 * board is opened right away. Camera selection is then allowed, faults are reported, and live
	 * view and buffer clearing follow the properties videosetup.xc.autolive and
	 * videosetup.xc.autoclear.
	 */
	public XCLIBOpenDialog(MuiFrame fr, MuiInputee owner) {
		super(fr, owner, Kxclib.xclibsOffline);
		new MoiFrases(getClass());
		updateFromXCLIB();
		if (XXAP.isTWAINSourcery
				|| XXAP.getPropS(
						"videosetup.xc.autoopen",
						"0").equals("1"))
			if (!XXAP.isDemoVersion()
					&& !XXAP.isSetupVersion()) {
				// Optional progress dialog, built only when XXAP.initWarningDialogs returns true;
				// otherwise doOpen gets null and shows no progress text.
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
						// Arguments in order: parent frame, progress dialog, allow camera
						// selection, go live after opening, report faults interactively, clear
						// frame buffers. A true result switches the application's tool task on
						// through XXAPFrame.setToolTask.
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
						// Any exception from the automatic open is only printed, so building the
						// dialog still completes and the user can open by hand.
						e.printStackTrace();
					}
				} finally {
					// Disposed in finally, so the progress dialog never outlives an open that
					// failed or threw.
					if (wd != null)
						wd.dispose();
				}
			}
	}

	/**
	 * Dispatches events in three stages. A child dialog reporting back clears its reference and
	 * returns. Standard button codes hide, open or close. Everything else goes through muiAction1
	 * under a wait cursor. In demo or setup versions the advanced, multiple, camera and info
	 * buttons, and the open code, bring up the setup dialog instead.
	 */
	@Override
	public void muiAction(Object src, Object arg, Object desc) {
		// A child dialog sends itself here when it finishes. Nulling the matching field makes the
		// next button press build a new dialog instead of reshowing a disposed one. The block is
		// synchronized with muiAction1, which reads and writes the same fields.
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
		// Standard button codes act by effect: 2 hides this dialog, 128 opens the board and 256
		// closes it. After the switch, control still falls through to the checks below, which
		// match none of them for btn_std.
		if (src.equals(btn_std) && arg instanceof Integer)
			switch (((Integer) arg).intValue()) {
			case 2:
				setVisible(false);
				break;
			// Opening is refused in demo or setup versions; the setup dialog is shown and the
			// method returns without the wait cursor or muiAction1.
			case 128:
				if (XXAP.isDemoVersion()
						|| XXAP.isSetupVersion()) {
					new XXAPIDSetupDialog(XXAP.theMainFrame,
							2);
					return;
				}
				// Hidden before opening so the progress, fault and camera dialogs are not stacked
				// under it, and shown again only when doOpen reports failure. The call asks for no
				// progress dialog, no camera selection, no live view, interactive fault reports
				// and no buffer clearing.
				setVisible(false);
				if (!doOpen(getFrame(), null, false,
						false, true, false))
					setVisible(true);
				// Refreshed after either outcome, since doOpen may have left clients open or
				// closed all of them.
				updateFromXCLIB();
				break;
			case 256:
				// doClose saves the current video format before closing, so the next open can
				// restore it if nothing has changed.
				doClose();
				updateFromXCLIB();
				break;
			}
		// The same demo and setup gate as for opening, applied to the buttons that would start
		// sub-dialogs; the return also skips the wait cursor and muiAction1.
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
		// A wait cursor is shown only when the event comes from the interactive thread, not from a
		// script. finally disposes it even if building a sub-dialog throws.
		MuiWaitCursor wc = null;
		try {
			if (!MuiSystem.currentThreadIsScript())
				wc = new MuiWaitCursor(this, 100);
			muiAction1(src, arg);
		} finally {
			if (wc != null)
				wc.dispose();
		}
	}

	/**
	 * Handles the sub-dialog buttons in two synchronized blocks. The first disposes the other
	 * dialogs of the multiple, driver, camera and advanced group, so at most one of them is up;
	 * the info dialog is never closed by these, and btn_info closes none of them. The second block
	 * reshows the pressed button's dialog if it still exists, or builds a new one.
	 */
	void muiAction1(Object src, Object arg) {
		synchronized (this) {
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
				// The multiple-units dialog gets a fresh Kxclib, freshly read driver parameters
				// and the shared keeper, and reports back to this dialog both as owner and as
				// inputee.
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
				// The advanced button opens the driver-assist dialog in its advanced-button mode,
				// not AdvancedDialog.
				if (src.equals(btn_advanced))
					if (dlg_advanced != null)
						dlg_advanced.setVisible(true);
					else
						dlg_advanced = new XCLIBOpenDriverAssist(
								getFrame(), this, Kxclib.xclibsOffline, XXLIBOpenDriverAssistDialog.MODEADVANCEDBUTTON, false);
				// The driver-assist dialog is built in the driver-assist mode normally, and in
				// mode 16 in demo or setup versions.
				if (src.equals(btn_driver))
					if (dlg_driver != null)
						dlg_driver.setVisible(true);
					else if (!XXAP.isDemoVersion()
							&& !XXAP.isSetupVersion())
						dlg_driver = new XCLIBOpenDriverAssist(
								getFrame(), this, Kxclib.xclibsOffline, XXLIBOpenDriverAssistDialog.MODEDRVASSTBUTTON, false);
					else
						dlg_driver = new XCLIBOpenDriverAssist(
								getFrame(), this, Kxclib.xclibsOffline, 16, false);
				// Building Camera probes every selected unit and may throw. On failure dlg_camera
				// stays null, so pressing the button again retries. Device faults are expanded by
				// logOpenFault, other errors are posted as they are.
				if (src.equals(btn_camera))
					if (dlg_camera != null)
						dlg_camera.setVisible(true);
					else

						try {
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

	/**
	 * Brings the controls up to date before becoming visible, since clients may have been opened
	 * or closed while the dialog was hidden.
	 */
	@Override
	public void show() {
		updateFromXCLIB();
		super.show();
	}


	/**
	 * Opens and configures the board. Returns true when the board is open, or when a Camera dialog
	 * was started to finish the job, and false after a failure that closed every client. dialog is
	 * an optional progress dialog. camera, autoview and clearmem are passed on to a Camera dialog
	 * when one is needed; errok lets a fault dialog offer an EEPROM reset; autoview starts live
	 * video and clearmem clears buffers at the end.
	 */
	private	boolean doOpen(MuiFrame parent,MuiMesgDialog dialog,
				boolean camera,boolean autoview,boolean errok,boolean clearmem)
	{
	int		i;
	// One entry per physical unit slot, 0 to 15, filled by the camera-selection pass and read
	// again by the saved-setup pass. A slot stays null when its model parameters could not be
	// fetched.
	XXLIBOpenParms.ModelParms[] modelparms=new XXLIBOpenParms.ModelParms[16];
	// Per-client unit masks for the image objects. It starts with one entry for one client and is
	// replaced when the open falls back to several clients.
	int[]	clientunits=new int[1];
	boolean	defaultsettings=false;

	int		su;
	int		u;
	// Holds the fault from the first failed attempt. A non-zero level tells the outer handler that
	// a fault is already known, and every retry path clears the level first so a stale fault is
	// not reported.
	Kpxdevfault fault=new Kpxdevfault();
	// Limits the offer to install a missing driver to one time per call, so a failed install
	// cannot loop.
	boolean	tryfirst=true;
	int		ms;
	String	temp;


	/*	If no units specified, use the physical unit map	*/

	if (XCLIBOpenParms.keeper.multipleUnits < 0)
		{
		// -1 is what getPhysUnitMap returns on failure, so a failed read leaves the keeper value
		// negative and the branch taken below unchanged.
		u=getPhysUnitMap(-1);
		if (u>=0)
			{
			XCLIBOpenParms.keeper.multipleUnits = u;
			}
		}

	int multipleunits;
	Kxcdevparms kdev=null;
	// Unit map source, in order of priority: every selectable device, the keeper's explicit map,
	// or the low 16 bits of the configured map, 0 if the configuration cannot be read. kdev is
	// kept for the shared-memory advice in logOpenFault.
	if (XCLIBOpenParms.keeper.multipleSlctAll!=0)
		{
		u=multipleDeviceSelections(null,new Kxclib(),
									XCLIBOpenParms.keeper,null,false,null);
		multipleunits = u;
		kdev=getKxcdevparms(u);
		}
	else if (XCLIBOpenParms.keeper.multipleUnits >= 0)
		{
		multipleunits = XCLIBOpenParms.keeper.multipleUnits;
		kdev=getKxcdevparms(multipleunits);
		}
	else
		{
		kdev=getKxcdevparms();
		multipleunits = kdev!=null ? kdev.physunitmap&0xFFFF : 0;
		}

	IntX.bitcount(multipleunits);
	// Writes 0 to the shared image under a three-character tag before opening; the same tag gets 1
	// once configuration has succeeded.
	Jpxipl3.pxip8_pixset0(null,XXAP.theImage,0,0,IntX.CCC('I','B','D'));

	/*
	**	Create (open) the board.  If it fails, look at why and
	**	see if the correction can be allowed internally.
	*/

	for(;;)
		{
		// Retry loop. continue is reached only after a driver install or an EEPROM reset, break
		// after a successful open, and every other failure returns false. The progress text is
		// refreshed on each pass.
		if (dialog!=null)
			{
			dialog.setMessageShow(
							Frase.format(mesgAutoOpening,
								new Frase(Kxclib.xclibsOffline.getBoardName())));
			}
		// c is the index of the client being opened. The fallback loops below move it, so the
		// outer handler asks for the fault of whichever client failed last.
		int c=0;
		try
			{
			try
				{
				ErrLog.postTraceRD(this,"XCLIBOpenDialog::doOpen Client: "+ c + " Open all units");
				// First attempt: one client for every selected unit, the unit map given in decimal
				// after -DM and followed by the driver parameter string. Example: units 0 and 3
				// give "-DM 9".
				Kxclib.xcliblist[c]=new Kxclib();
				Kxclib.xcliblist[c].open(null,
												"-DM "+Integer.toString(multipleunits)+
												epixDriverParms(),
												null,null);

				ErrLog.postTraceRD(this,"XCLIBOpenDialog::doOpen Client: "+ c + " Open all units OK");

				// Registered so update can react to "formatChanged" from this client; doMiniClose
				// and doClose remove the registration again.
				Kxclib.xcliblist[c].addObserver(this);

				/*		Unit mask for this client	*/

				clientunits[c]=1;
				}

			catch (JpxerrnoException e)
				{

				/*
				**	If fault is caused by a missing driver, offer to install it,
				**	then try again.
				*/

				if (	(WinPeer.isLinux())
					&&	(tryfirst)
					&&	(c==0)
					&&	(Kxclib.xcliblist[c]!=null)
					&&	(Kxclib.xcliblist[c].getFault(-1,0,fault)>0)
					&&	(	(isFaultOfType(fault,"device","access"))
						||	(	(isFaultOfType(fault,"not","installed"))
							&&	(!isFaultOfType(fault,"selected",null))
							)
						)
					&&	(!new XCLIBOpenDriverServices()
										.isCurrentDriverNameInstalled())
					)
					{
					// Reached only on Linux, on the first attempt, for client 0, when its fault is
					// a device-access fault or a not-installed fault that isFaultOfType does not
					// also class as "selected", and the current driver is not installed. The
					// progress dialog is hidden so the question is not covered by it.
					if (dialog!=null)
						dialog.setVisible(false);
					/*	If user allows, do install	*/
					if (new MuiQueryDialog(getFrame(),
						new Frase(	getTitle()+xTcs()
									+MuiDialog.xMesgErrorExcla),
						getScriptTitle()+eTcs()
									+MuiDialog.eMesgErrorExcla,
						Frase.roff(MuiStyle.largeMesgFont(),MuiAWT.getScreenWorkWidth()/2,
								Frase.format(mesgNoDrv,
									new Frase(
										Kxclib.xclibsOffline.getBoardNameAndNoun()))),
						mesgDrvLoad,
						MuiStyle.largeMesgFont(),
						10).ask()
					==
						8)
						{
						// Answer code 8 accepts. The install runs, any partly open clients are
						// closed, the fault level is cleared so the fault is not reported later,
						// and the open starts again; tryfirst stops the offer from repeating.
						tryfirst=false;
						/*	Do the install	*/
						new XCLIBOpenDriverAssist(getFrame(),null,Kxclib.xclibsOffline,
													XXLIBOpenDriverAssistDialog.MODELOADDRIVER,
													true);
						/*	Close board	*/
						doMiniClose();
						fault.level=0;
						continue;
						}
					/* Otherwise drop thru to generic error handler	*/
					}

				/*
				**	If caused by multi-unit installation, do one unit
				**  at a time.
				*/

				if ((IntX.bitcount(multipleunits)>1)
					&&
						(	(	(!XxapIpr.isDemoMode(false))
							&&	(!XxapIpr.isLiteMode(false))
							&&	(!XxapIpr.isLtdMode(false))
							)
						||
							(XXAP.okCustomized("user@customer-a.example"))
						)
					)
					{
					// Fallback when more than one unit is selected and the build is a full version
					// or carries the customization: every unit gets its own client. Example:
					// multipleunits 0b1011 opens three clients with -DM 1, -DM 2 and -DM 8. Any
					// open failure here leaves this catch for the outer handler, with c naming the
					// client that failed.
					int units = IntX.bitcount(multipleunits);
					clientunits = new int[units];
					for (c=0;c<units;c++)
						{
						// u is the physical unit of the c-th selected bit, and the map 1<<u
						// restricts the client to that unit alone.
						u=IntX.indexOfIthBit(multipleunits,c);
						ErrLog.postTraceRD(this,"XCLIBOpenDialog::doOpen Client: "+ c + " Open physunit "+(u));
						Kxclib.xcliblist[c]=new Kxclib();
						Kxclib.xcliblist[c].open(null,
														"-DM "+Integer.toString(1<<u)+
														epixDriverParms(),
														null,null);

						ErrLog.postTraceRD(this,"XCLIBOpenDialog::doOpen Client: "+ c + " Open physunit "+(u) + " OK");
						Kxclib.xcliblist[c].addObserver(this);

						/*		Unit mask for this client	*/

						clientunits[c]=1;
						}

					/* In mode two, reopen units of the same model together as one client */

					if (XCLIBOpenParms.keeper.multipleMode==2)
						{
						/* Build the model array */
						int models[]=new int[IntX.bitcount(multipleunits)];
						// models and modelslot are indexed by a unit's position in the selection,
						// not by its physical unit number; the translation happens when the groups
						// are reopened.
						int modelslot[] = new int[IntX.bitcount(multipleunits)];
						int modelslotcount[] = {0};
						boolean foundslot[] = {false};

						// Each per-unit client reports the real model of its only unit, which it
						// numbers 0.
						for (c=0;c<clientunits.length;c++)
							{
							models[c]=(Kxclib.xcliblist[c].getRealModel(0));
							}

						/* Build the client and unit map necessary to build proper combinations for all same models */

						mapCommonUnits(models,modelslot, modelslotcount, foundslot);

						/* Close those clients just opened and then reopen the correctly matched group(s) */

						if (foundslot[0])
							{
							// Reopening happens only when two selected units share a model;
							// otherwise the per-unit clients stay as they are. Example: units 0, 2
							// and 3 selected with models A, B, A give modelslot {0b101, 0b010, 0},
							// so client 0 reopens units 0 and 3 with map 0b1001 and client 1
							// reopens unit 2 with map 0b100.
							doMiniClose();
							int newclientslot=0;
							clientunits = new int[modelslotcount[0]];
							for (int slot=0;slot<modelslot.length;slot++)
								{
								if (modelslot[slot]!=0)
									{
									// Clients are numbered densely from 0 in group order,
									// independent of which slot holds the group mask.
									c=newclientslot;
									newclientslot++;
									int physunitmap = 0;
									int clientcount=0;
									int j=0;
									// Consumes the group mask one bit at a time. Bit j stands for
									// the j-th selected unit and is translated back to its
									// physical unit before being ORed into physunitmap;
									// clientcount counts the members.
									while(modelslot[slot]!=0)
										{
										if ((modelslot[slot]&1)!=0)
											{
											physunitmap = physunitmap | (1<<IntX.indexOfIthBit(multipleunits,j));
											clientcount = clientcount +1;
											}
										modelslot[slot]=modelslot[slot]>>>1;
										j++;
										}
									// One mask entry per unit in the group, built by IntX.mask
									// from the member count; the multi-client image objects use
									// it.
									clientunits[c] = IntX.mask(clientcount);

									Kxclib.xcliblist[c] = new Kxclib();

									ErrLog.postTraceRD(this,"XCLIBOpenDialog::doOpen Client: "+ c + " Open physunitmap "+(Integer.toString(physunitmap,16)));
									// Opens the group with its combined map; a failure here also
									// reaches the outer handler with c set to this group's client.
									Kxclib.xcliblist[c].open(null,
																"-DM "+Integer.toString(physunitmap)+
																epixDriverParms(),
																null,null);

									ErrLog.postTraceRD(this,"XCLIBOpenDialog::doOpen Client: "+ c + " Open physunitmap "+(Integer.toString(physunitmap,16)) + " OK");
									Kxclib.xcliblist[c].addObserver(this);

									}
								}
							}
						}


					}
				else
					{
					// Not a case the fallback can handle, so the original exception goes on to the
					// outer handler for reporting.
					throw e;
					}
				}
			}
		catch (JpxerrnoException e)
			{
			// Reports the failure and closes everything. With a known fault and errok, the fault
			// dialog may offer an EEPROM reset; a successful reset restarts the open, otherwise
			// the fault is logged in detail. Without fault details the exception is posted as it
			// is. Errors while reading the fault are ignored.
			try
				{
				// fault.level is already set when the driver check above fetched the fault;
				// otherwise the client c that failed is asked for it.
				if (	(fault.level!=0)
					||	(	(Kxclib.xcliblist[c]!=null)
						&&	(Kxclib.xcliblist[c].getFault(-1,0,fault)>0)
						)
					)
					{
					if (errok)
						{
						RefIntVar faultok = new RefIntVar(0);

						// Answer code 101 asks for an EEPROM reset of the units named in
						// fault.unitmap.
						if (new XXLIBOpenDialog.ShowFault(parent,this,fault,Kxclib.xclibsOffline)
								.ask()==101)
							{
							if ((!resetEeprom(parent,dialog,fault.unitmap)))
								{
								ErrLog.postErrorECS(0,
										this,mesgEepromFix0);
								}
							else
								{
								// After a successful reset the clients are closed, the fault
								// cleared and the open restarted from the top of the loop.
								doMiniClose();
								fault.level=0;
								ErrLog.postAdviseECS(0,
											this,mesgEepromFix1);
								continue;
								}
							}
						}

					// c goes in as the client index, so the shared-memory advice can apply only to
					// clients after the first. e is then cleared because this detailed log
					// replaces the generic one below.
					logOpenFault(c,kdev,e,fault);
					e=null;
					fault.level=0;
					}
				}
			catch (JpxerrnoException e2)
				{
				}
			if (e!=null)
				{
				ErrLog.post(this,e);
				}
			// Every failure path ends here with all clients closed and false returned.
			doMiniClose();
			if (XCLIBOpenParms.keeper.multipleMode==2)
				{
				}

			return(false);
			}
		// Only a successful open reaches this point and leaves the retry loop.
		break;
		}	// endfor try again if driver installed or EEPROM fixed

	// Both warning passes read the clients just opened. null starts the PCI warning record afresh,
	// so suppression lasts only within this call.
	doOpenWarnings();

	doOpenPCIWarnings(null);


	/*
	**	If camera selection needed, get it from user
	*/

	if (dialog!=null)
		{
		dialog.setMessageShow(Frase.format(mesgOpenGetConfig,
				new Frase(Kxclib.xclibsOffline.getBoardName())));
		}

	// ms numbers units across all clients in order and picks the physical slot in the keeper; su
	// numbers units within the current client and picks its video state. Outside mode 1 only unit
	// 0 of each client is configured, yet ms and su still advance for the skipped units, so ms
	// keeps counting every unit in client order.
	ms = -1;
	for (int c=0;c<Kxclib.nClients();c++)
		{
		su = -1;
		for (u=0;u<Kxclib.xcliblist[c].nUnits();u++)
			{
			ms = ms+1;
			su = su + 1;
			if ((u>0)&&(XCLIBOpenParms.keeper.multipleMode!=1))
				{
				continue;
				}

			/*	Check if model needs overriding	*/
			int modelslot=Math.min(IntX.indexOfIthBit(multipleunits,ms),15);

			/*
			**	Only apply the override if it was made for the
			**	real camera we currently have.
			*/

			if (	(XCLIBOpenParms.keeper.units[modelslot].modelOverride!=0)
				&&	(XCLIBOpenParms.keeper.units[modelslot].lastModelOverrode
						==Kxclib.xcliblist[c].getRealModel(u))
				)
				{
				// modelslot, computed just above, is the physical unit of the ms-th selected bit,
				// clamped to 15 for the 16-entry keeper. The override is applied only if it was
				// recorded against the same real model that is present now. Mode 1 sets the model
				// for this unit alone; other modes set it for the whole client.
				if (XCLIBOpenParms.keeper.multipleMode==1)
					{
					Kxclib.xcliblist[c].setConfModel(u,XCLIBOpenParms.keeper.units[modelslot].modelOverride);
					}
				else
					{
					Kxclib.xcliblist[c].setConfModel(XCLIBOpenParms.keeper.units[modelslot].modelOverride);
					}
				}

			/* Get model parms   */

			/*	Check if submodel or subformat needs overriding	*/
			/*	Save for later use.					*/

			try
				{
				// Parameters for the configured model of this unit. A model number outside 0 to
				// 255 throws, the catch leaves the slot null, and the submodel and subformat steps
				// below are skipped.
				modelparms[modelslot]	= getModelParms(modelslot,
														XCLIBOpenParms.keeper,
														Kxclib.xcliblist[c]
															.getConfModel(u));
				}
			catch(IllegalArgumentException et)
				{
				}

			if (modelparms[modelslot]!=null)
				{
				// The submodel override applies only when it was chosen for the submodel the board
				// reports now; mode 1 again sets it per unit, other modes per client.
				if (	(modelparms[modelslot].submodelOverride!=0)
					&&	(modelparms[modelslot].submodelLastSubmodelOverrode==Kxclib.xcliblist[c].getRealSubmodel(u))
					)
					{
					if (XCLIBOpenParms.keeper.multipleMode==1)
						{
						Kxclib.xcliblist[c].setConfSubmodel(u,modelparms[modelslot].submodelOverride);
						}
					else
						{
						Kxclib.xcliblist[c].setConfSubmodel(modelparms[modelslot].submodelOverride);
						}
					}
				else
					{
					// modelparms entries are the keeper's own objects, so clearing a stale
					// override here clears it in the keeper as well.
					modelparms[modelslot].submodelOverride=0;
					}

				// The same rule for the subformat override, which is also matched against the real
				// submodel, not the real subformat.
				if (	(modelparms[modelslot].subformatOverride!=0)
					&&	(modelparms[modelslot].subformatLastSubmodelOverrode==Kxclib.xcliblist[c].getRealSubmodel(u))
					)
					{
					if (XCLIBOpenParms.keeper.multipleMode==1)
						{
						Kxclib.xcliblist[c].setConfSubformat(u,modelparms[modelslot].subformatOverride);
						}
					else
						{
						Kxclib.xcliblist[c].setConfSubformat(modelparms[modelslot].subformatOverride);
						}
					}
				else
					{
					modelparms[modelslot].subformatOverride=0;
					}

				}

			// A non-zero submodel class means the configured model needs a camera choice before it
			// can be used.
			i=PIXCI_DOPE.SUBMODEL_CLASS(
									Kxclib.xcliblist[c].getConfModel(u));

			if (i!=0)
				{
				// No camera chosen for the configured model and submodel: the board is closed and
				// a Camera dialog takes over with this call's camera, autoview and clearmem flags.
				// When camera is false, as from the Open button, confirming that dialog only
				// reshows this one. true is returned whether or not the Camera dialog could be
				// built.
				if (!PIXCI.isCameraModelSpecified((Kxclib.xcliblist[c].getConfModel(u)),Kxclib.xcliblist[c].getConfSubmodel(u)))
					{

					/*	Get rid of board and restart	*/
					doMiniClose();

					try
						{
						new Camera(parent,
								null,
								this,camera,true,autoview,clearmem);
						}
					catch(JpxdevfaultException e)
						{
						logOpenFault(e);
						}
					catch(JpxerrnoException e)
						{
						ErrLog.post(this,e);
						}
					return(true);
					}
				else if (XXAP.isCViewStyle())
					{
					}
				else if (!PIXCI.isCameraModelSpecified((Kxclib.xcliblist[c].getRealModel(u)),Kxclib.xcliblist[c].getRealSubmodel(u)))
					{
					// Reached when the configuration names a camera but the board itself does not,
					// i.e. an override supplies it. Submodel classes 5 and 11 get one warning
					// text, every other class the second.
					switch(i)
						{
						case 5:
						case 11:
							ErrLog.postNCA3(0,this,
											Frase.format(mesgForceModel,
										new Frase(
										Kxclib.xclibsOffline.getBoardName())));
							break;

						default:
							ErrLog.postNCA3(0,this,
											Frase.format(mesgForceModel2,
										new Frase(
										Kxclib.xclibsOffline.getBoardName())));
							}
					}
				}
			}
		}

	/*
	**	Load saved video setup for each unit.
	*/

	if (dialog!=null)
		{
		dialog.setMessageShow(Frase.format(mesgOpenLoadSetup,
				new Frase(Kxclib.xclibsOffline.getBoardName())));
		}

	// Second pass over the same units: tries to restore the last saved video setup into state
	// 31232 plus su of each configured unit.
	ms = -1;
	for (int c=0;c<Kxclib.nClients();c++)
		{
		su = -1;
		for (u=0;u<Kxclib.xcliblist[c].nUnits();u++)
			{
			ms = ms+1;
			su = su + 1;
			if ((u>0)&&(XCLIBOpenParms.keeper.multipleMode!=1))
				{
				continue;
				}

			int modelslot=Math.min(IntX.indexOfIthBit(multipleunits,ms),15);

			/*
			**	Load videosetup settings if they were saved for this
			**	same real and conf camera, and the file is unchanged.
			*/

			defaultsettings=true;
			// The file named by the videosetup.xc property, resolved under the settings path.
			File f=new File(XXAP.getSettingsPath(
							XXAP.getPropS("videosetup.xc","")));
			try
				{
				// The trace lines show every value the restore condition compares, so a log
				// explains why a saved setup was or was not used.
				ErrLog.postTraceRD(this,"XCLIBOpenDialog::doOpen Client: "+ c + " Unit: " + u +" Load existing format? "+f.isFile());
				ErrLog.postTraceRD(this,"XCLIBOpenDialog::doOpen Client: "+ c + " Unit: " + u +" Load existing format? "+modelparms[modelslot].useSavedSetup);
				ErrLog.postTraceRD(this,"XCLIBOpenDialog::doOpen Client: "+ c + " Unit: " + u +" Load existing format? "+XCLIBOpenParms.keeper.units[modelslot].savedSetupWasForModel+" vs "+Kxclib.xcliblist[c].getRealModel(0));
				ErrLog.postTraceRD(this,"XCLIBOpenDialog::doOpen Client: "+ c + " Unit: " + u +" Load existing format? "+XCLIBOpenParms.keeper.units[modelslot].savedSetupWasForConfModel+" vs "+Kxclib.xcliblist[c].getConfModel(0));
				ErrLog.postTraceRD(this,"XCLIBOpenDialog::doOpen Client: "+ c + " Unit: " + u +" Load existing format? "+XCLIBOpenParms.keeper.units[modelslot].savedSetupWasForSubmodel+" vs "+Kxclib.xcliblist[c].getRealSubmodel(0));
				ErrLog.postTraceRD(this,"XCLIBOpenDialog::doOpen Client: "+ c + " Unit: " + u +" Load existing format? "+XCLIBOpenParms.keeper.units[modelslot].savedSetupWasForConfSubmodel+" vs "+Kxclib.xcliblist[c].getConfSubmodel(0));
				ErrLog.postTraceRD(this,"XCLIBOpenDialog::doOpen Client: "+ c + " Unit: " + u +" Load existing format? "+XCLIBOpenParms.keeper.units[modelslot].savedSetupWasLength+" vs "+f.length());
				if (f.isFile())
					{
					ErrLog.postTraceRD(this,"XCLIBOpenDialog::doOpen Client: "+ c + " Unit: " + u +" Load existing format? "+XCLIBOpenParms.keeper.units[modelslot].savedSetupWasCRC16+" vs "+Jpxipl2.pxio8_crc16(null,f.getAbsolutePath()));
					}
				// Restored only when the file exists, the user chose the last-used setup, and all
				// six values saveFormat recorded still match: real and configured model, real and
				// configured submodel of unit 0, the file length and its CRC16. Editing the file
				// or changing the camera therefore forces a default setup.
				if (	(f.isFile())
					&&	(	(modelparms[modelslot].useSavedSetup!=0)
						&&	(	(XCLIBOpenParms.keeper.units[modelslot].savedSetupWasForModel==Kxclib.xcliblist[c].getRealModel(0))
							&&	(XCLIBOpenParms.keeper.units[modelslot].savedSetupWasForConfModel==Kxclib.xcliblist[c].getConfModel(0))
							&&	(XCLIBOpenParms.keeper.units[modelslot].savedSetupWasForSubmodel==Kxclib.xcliblist[c].getRealSubmodel(0))
							&&	(XCLIBOpenParms.keeper.units[modelslot].savedSetupWasForConfSubmodel==Kxclib.xcliblist[c].getConfSubmodel(0))
							&&	(XCLIBOpenParms.keeper.units[modelslot].savedSetupWasLength==f.length())
							&&	(XCLIBOpenParms.keeper.units[modelslot].savedSetupWasCRC16==Jpxipl2.pxio8_crc16(null,f.getAbsolutePath()))
							)
						)
					)
					{
					try
						{
						Kpxvidstate vidstate=new Kpxvidstate();
						// Imports the saved state from the file into this unit's state number and
						// then defines it, so the format tests of the next pass see it.
						Kxclib.xcliblist[c].importStateCopy(0,31232+su,
															vidstate,
															0,f.getAbsolutePath(),
															null);
						Kxclib.xcliblist[c].defineState(0,
															31232+su,
														vidstate);
						// defaultsettings is reset to true for each unit and cleared only here, so
						// after the loop it describes the last unit visited; it later picks the
						// settings name given to the viewers.
						defaultsettings=false;
						}
					catch(JpxerrnoException e)
						{
						// The file error is posted only for the first unit; then a bad-format
						// message names the board and the file, and adds the unit number when more
						// than one unit is open.
						if (ms==0)
							{
							ErrLog.postFile(this,e,f.getAbsolutePath());
							}
						if (Kxclib.nClientsUnits()==1)
							{
							ErrLog.postError(this,
												Frase.format(mesgBadFormat,
										new Frase(Kxclib.xclibsOffline.getBoardName()),
										new Frase(f.getAbsolutePath())));
							}
						else
							{
							ErrLog.postError(this,
												Frase.format(mesgBadFormatN,
										new Frase(Kxclib.xclibsOffline.getBoardName()),
										new Frase(f.getAbsolutePath()),
										new Frase(Integer.toString(ms))));
							}
						}
					}
				}
			catch(JpxerrnoException e)
				{
				ErrLog.postFile(this,e,f.getAbsolutePath());
				}
			}
		}

	if (dialog!=null)
		{
		dialog.setMessageShow(Frase.format(mesgOpenSetSetup,
				new Frase(Kxclib.xclibsOffline.getBoardName())));
		}

	// Third pass: makes sure each configured unit ends with a usable format, trying in turn the
	// current state, the default for the configured submodel or subformat, and the plain default
	// for the configured model.
	ms = -1;
	for (int c=0;c<Kxclib.nClients();c++)
		{
		su = -1;
		for (u=0;u<Kxclib.xcliblist[c].nUnits();u++)
			{
			ms = ms+1;
			su = su + 1;
			if ((u>0)&&(XCLIBOpenParms.keeper.multipleMode!=1))
				{
				continue;
				}

			ErrLog.postTraceRD(this,"XCLIBOpenDialog::doOpen Client: "+ c + " Unit: " + u +" Define format");

			// testCurrentFormat gets the unit's bit, for example 1<<2 = 4 for u = 2, together with
			// the unit's state number.
			if ((!testCurrentFormat(Kxclib.xcliblist[c],
											1<<u,
											31232+su)))
				{
				/*	If problem, use default	for the configured
				**	submodel or subformat, if any.
				*/
				if (		(Kxclib.xcliblist[c].getConfSubmodel(u)!=0)
						||	(Kxclib.xcliblist[c].getConfSubformat(u)!=0)
						)
					{
					ErrLog.postTraceRD(this,"XCLIBOpenDialog::doOpen Client: "+ c + " Unit: " + u +" Load configuration specified format?");

					// Tried only when a submodel or subformat is configured; otherwise the model
					// default below is the next step.
					defineDefaultVideoFormat(Kxclib.xcliblist[c],u,31232+su);
					}
				}

			/*
			**	If problem, use default for the conf model
			*/

			if (!testCurrentFormat(Kxclib.xcliblist[c],1<<u,
											31232+su))
				{
				// Clearing submodel and subformat makes the next default depend on the configured
				// model alone.
				ErrLog.postTraceRD(this,"XCLIBOpenDialog::doOpen Client: "+ c + " Unit: " + u +" Load default format?");
				Kxclib.xcliblist[c].setConfSubmodel(u,0);
				Kxclib.xcliblist[c].setConfSubformat(u,0);
				if (	(XXAP.isROSFidsStyle())
					&&	(	(Kxclib.xcliblist[c].getConfModel(u)==4)
						||	(Kxclib.xcliblist[c].getConfModel(u)==10)
						||	(Kxclib.xcliblist[c].getConfModel(u)==19)
						)
					)
					{
					// Under the application style tested here, three configured models get a fixed
					// subformat instead of none before the default is defined.
					Kxclib.xcliblist[c].setConfSubformat(u,257);
					}
				defineDefaultVideoFormat(Kxclib.xcliblist[c],u,31232+su);
				}

			/*
			**	If still a problem, report it and give up
			*/

			if (!testCurrentFormat(Kxclib.xcliblist[c],1<<u,
											31232+su))
				{
				// All three attempts failed. The error names the unit and shows configured and
				// real model and submodel in hexadecimal, so model 31 appears as "1f".
				ErrLog.postTraceRD(this,"XCLIBOpenDialog::doOpen Client: "+ c + " Unit: " + u +" Nothing worked?");
				ErrLog.postErrorECS(0,this,
									Frase.format(mesgBadModel,
										new Frase(
										Kxclib.xclibsOffline.getBoardName()),
										new Frase(Integer.toString(su)),
										new Frase(Integer.toString(Kxclib.xcliblist[c].getConfModel(u),16)),
										new Frase(Integer.toString(Kxclib.xcliblist[c].getRealModel(u),16)),
										new Frase(Integer.toString(Kxclib.xcliblist[c].getConfSubmodel(u),16)),
										new Frase(Integer.toString(Kxclib.xcliblist[c].getRealSubmodel(u),16)),
										new Frase(XXAP.getSoftN()),
										new Frase(
										Kxclib.xclibsOffline.getBoardNameAndNoun())));


				// When this okObscure check passes, the board is closed, the user is sent to the
				// Camera dialog to choose again, and true is returned; otherwise the board is
				// closed and false returned.
				if (XXAP.okObscureEPIX())
					{
					/*	Get rid of board and restart	*/
					doMiniClose();

					try
						{
						new Camera(parent,
								null,
								this,camera,true,autoview,clearmem);
						}
					catch(JpxdevfaultException e)
						{
						logOpenFault(e);
						}
					catch(JpxerrnoException e)
						{
						ErrLog.post(this,e);
						}
					return(true);
					}


				doMiniClose();
				return(false);
				}

			// Too little memory for the format is only a warning; the open goes on.
			if (!enufMemory(Kxclib.xcliblist[c],31232+su,
									defaultsettings))
				{
				ErrLog.postWarningECS(0,this,mesgNotEnufMemory);
				}
			}
		}

	/*	The board is open and configured.	*/

	Jpxipl3.pxip8_pixset0(null,XXAP.theImage,1,0,IntX.CCC('I','B','D'));

	/*
	**	Better also post user that we are configuring the board
	*/
	if (dialog!=null)
		{
		dialog.setMessageShow(Frase.format(mesgOpenChkConfig,
				new Frase(Kxclib.xclibsOffline.getBoardName())));
		}

	// Unsupported hardware in a restricted application style closes the board and shuts the whole
	// application down, not just this dialog.
	if (!doOpenRestrictions())
		{
		// Restrictions not met: close and shut down
		doMiniClose();
		XXAPFrame.shutDown();
		return false;
		}

	// In this style, finding real model 13 with one of the four listed submodels appends a fixed
	// customization entry to the stored passwords, only once since okCustomized is checked first.
	if (XXAP.isXXAPStyle())
		{
		for (int c=0;c<Kxclib.nClients();c++)
			{
			for (u=0;u<Kxclib.xcliblist[c].nUnits();u++)
				{
				if (	(	(Kxclib.xcliblist[c].getRealModel(u)
											==13)
						)
					&&	(	(Kxclib.xcliblist[c].getRealSubmodel(u)==2361)
						||	(Kxclib.xcliblist[c].getRealSubmodel(u)==2362)
						||	(Kxclib.xcliblist[c].getRealSubmodel(u)==2339)
						||	(Kxclib.xcliblist[c].getRealSubmodel(u)==2341)
						)
					)
					{
					if (!XXAP.okCustomized("user@customer-b.example"))
						{
						XXAP.setCustomizedPasswords(
							XXAP.getCustomizedPasswords()
								+"\n"+"user@customer-b.example");
						}
					}
				}
			}
		}


	// The wait cursor covers building image objects, clearing buffers and starting viewers;
	// finally removes it even after an error.
	MuiWaitCursor cursor=null;
	try
		{
		if (!MuiSystem.currentThreadIsScript())
			{
			cursor = new MuiWaitCursor(this,100);
			}

		/*	Create image objects	*/
		if (dialog!=null)
			{
			dialog.setMessageShow(Frase.format(mesgOpenImgObj,
				new Frase(Kxclib.xclibsOffline.getBoardName())));
			}

		// ms again numbers units across clients, now for titles; su numbers units within a client
		// and selects their state numbers. No unit is skipped in this pass.
		ms = -1;
		for (int c=0;c<Kxclib.nClients();c++)
			{
			su = -1;
			for (u=0;u<Kxclib.xcliblist[c].nUnits();u++)
				{
				ms = ms+1;
				su = su + 1;
				ErrLog.postTraceRD(this,"XCLIBOpenDialog::doOpen Client: "+ c + " Unit: " + u +" Make ImageObj");
				// The default title is the corporate trademark and the board name; under the style
				// tested below it is replaced by a fixed name.
				temp=XXAP.getCorpTM()+" "
										+	Kxclib.xclibsOffline.getBoardName();

				if (XXAP.isWatchGuardStyle())
					{
					temp="PatrolCam";
					}

				// With more than one unit overall the title gains the unit noun and the running
				// number ms, so the third unit is numbered 2.
				if (Kxclib.nClientsUnits()>1)
					{
					temp=XXAP.getCorpTM()+" "
										+	Kxclib.xclibsOffline.getBoardName()
										+" "
										+	Kxclib.xclibsOffline.getBoardUnitNoun()
										+" "+ms;

					if (XXAP.isWatchGuardStyle())
						{
						temp="PatrolCam "
										+	Kxclib.xclibsOffline.getBoardUnitNoun()
										+" "+ms;
						}
					}
				// A single unit overall gets an image object bound to client 0 with fixed
				// arguments.
				if (Kxclib.nClientsUnits()==1)
					{
					ErrLog.postTraceRD(this,"XCLIBOpenDialog::doOpen Make imgobj mode 1");
					Kxclib.xcliblist[c].setImageObj(u,
										new PXLIBImageObj(
										temp,
										Kxclib.xclibsOffline.getBoardName()
										+" Frame Buffers",
										u,1,0,1,
										Kxclib.xcliblist[0]));
					}
				else
					{
					// Mode 1 configures each unit separately, so each unit needs its own state. If
					// reading state 31232 plus su fails, client 0's base state 31232 is copied
					// into it.
					if (XCLIBOpenParms.keeper.multipleMode==1)
						{
						try
							{
							Kpxvidstate vidstate = new Kpxvidstate();
							Kxclib.xcliblist[c].getState(0,31232 +su,vidstate);
							}
						catch(JpxerrnoException e)
							{
							copyVideoFormat(Kxclib.xcliblist[0],
												Kxclib.xcliblist[c],
												31232,
												31232 +su);
							}

						// One client with several units: the object gets unit u, its bit 1<<u and
						// state su, and is bound to client 0.
						if (Kxclib.nClients()==1)
							{
							ErrLog.postTraceRD(this,"XCLIBOpenDialog::doOpen Make imgobj mode 2.1");
							Kxclib.xcliblist[c].setImageObj(u,
												new PXLIBImageObj(
												temp,
												Kxclib.xclibsOffline.getBoardName()
												+" Frame Buffers",
												u,
												1<<u,
												su,
												1,
												Kxclib.xcliblist[0]));
							}
						else
							{
							// Several clients in mode 1: each object uses unit 0, mask 1 and state
							// su of its own client.
							ErrLog.postTraceRD(this,"XCLIBOpenDialog::doOpen Make imgobj mode 2.2 c="+c+" sequnit="+ms);
							Kxclib.xcliblist[c].setImageObj(u,
												new PXLIBImageObj(
												temp,
												Kxclib.xclibsOffline.getBoardName()
												+" Frame Buffers",
												0,1,su,1,
												Kxclib.xcliblist[c]));
							}
						}
					else
						{
						// Other modes share one format per client. The first unit's object carries
						// the client's unit mask and the mode, and every other unit gets a zero
						// mask and the value 4 in mode 2 or 5 otherwise.
						if (Kxclib.nClients()==1)
							{
							if (u==0)
								{
								ErrLog.postTraceRD(this,"XCLIBOpenDialog::doOpen Make imgobj mode 3.1");
								// With a single client the mask covers all of its units through
								// IntX.mask(nUnits).
								Kxclib.xcliblist[c].setImageObj(u,
												new PXLIBImageObj(
												temp,
												Kxclib.xclibsOffline.getBoardName()
												+" Frame Buffers",
												u,IntX.mask(Kxclib.xcliblist[c].nUnits()),
												0,
												XCLIBOpenParms.keeper.multipleMode,
												Kxclib.xcliblist[c]));
								}
							else
								{
								ErrLog.postTraceRD(this,"XCLIBOpenDialog::doOpen Make imgobj mode 3.2");
								Kxclib.xcliblist[c].setImageObj(u,
												new PXLIBImageObj(
												temp,
												Kxclib.xclibsOffline.getBoardName()
												+" Frame Buffers",
												u,0,0,
												(XCLIBOpenParms.keeper.multipleMode==2)
												?	4
												:	5,
												Kxclib.xcliblist[c]));
								}
							}
						else
							{
							// With several clients the first unit takes clientunits[c], as built
							// by the open fallback.
							if (u==0)
								{
								ErrLog.postTraceRD(this,"XCLIBOpenDialog::doOpen Make imgobj mode 4.1");
								Kxclib.xcliblist[c].setImageObj(u,
												new PXLIBImageObj(
												temp,
												Kxclib.xclibsOffline.getBoardName()
												+" Frame Buffers",
												u,clientunits[c],
												0,
												XCLIBOpenParms.keeper.multipleMode,
												Kxclib.xcliblist[c]));
								}
							else
								{
								ErrLog.postTraceRD(this,"XCLIBOpenDialog::doOpen Make imgobj mode 4.2");
								Kxclib.xcliblist[c].setImageObj(u,
												new PXLIBImageObj(
												temp,
												Kxclib.xclibsOffline.getBoardName()
												+" Frame Buffers",
												u,0,0,
												(XCLIBOpenParms.keeper.multipleMode==2)
												?	4
												:	5,
												Kxclib.xcliblist[c]));
								}
							}
						}
					}
				}
			}


		if (dialog!=null)
			{
			dialog.setMessageShow(Frase.format(mesgOpenClrBufs,
				new Frase(Kxclib.xclibsOffline.getBoardName())));
			}

		// Buffer clearing is optional; a failure on one unit is posted and the next unit is still
		// cleared.
		if (clearmem)
			{
			for (int c=0;c<Kxclib.nClients();c++)
				{
				for (u=0;u<Kxclib.xcliblist[c].nUnits();u++)
					{
					try
						{
						clearMemory(Kxclib.xcliblist[c],Kxclib.xcliblist[c].getImageObj(u),null);
						}
					catch (JpxerrnoException e)
						{
						ErrLog.post(this,e);
						}
					}
				}
			}


		/*	Start the default viewers */
		if (dialog!=null)
			{
			dialog.setMessageShow(Frase.format(mesgOpenImgView,
					new Frase(Kxclib.xclibsOffline.getBoardName())));
			}
		// Starts a viewer for each unit, skipping units that belong to a camera spread over
		// several boards.
		for (int c=0;c<Kxclib.nClients();c++)
			{
			for (u=0;u<Kxclib.xcliblist[c].nUnits();u++)
				{
				ErrLog.postTraceRD(this,"XCLIBOpenDialog::doOpen Client: "+ c + " Unit: " + u +" Start viewer: "+defaultsettings);

				int boards=1;
				try
					{
					Kpxvidstate	vidstate = new Kpxvidstate();
					// The state of the unit's image object tells how many boards feed one camera.
					// If the state cannot be read, boards stays 1 and a viewer is started anyway.
					Kxclib.xcliblist[c].getState(0,
									31232
									+Kxclib.xcliblist[c].getImageObj(u)
																.getDefineState(),
									vidstate);
					if (vidstate.vidformat.boardspercamera>1)
						{
						boards=vidstate.vidformat.boardspercamera;

						/* Warn only once, not for each unit of a multi-unit client */

						if ((Kxclib.xcliblist[c].nUnits()<2)||(XCLIBOpenParms.keeper.multipleMode==1))
							{
							// The warning appears per unit for single-unit clients or in mode 1,
							// and not at all for multi-unit clients in other modes; it is a dialog
							// when warning dialogs are on and a log entry otherwise.
							if( XXAP.initWarningDialogs() ) {
								new MuiMesgDialog(getFrame(),getFraseTitle(),getScriptTitle(),
									Frase.roff(MuiStyle.labelFont(),MuiAWT.getScreenWorkWidth()/2,
									Frase.format(mesgTwoBoard,
									new Frase(Integer.toString(boards)),
									new Frase(Integer.toString(boards)))),
									MuiStyle.labelFont());
							}	else {
								ErrLog.postWarningECS(0,this,
									Frase.format(mesgTwoBoard,
									new Frase(Integer.toString(boards)),
									new Frase(Integer.toString(boards))));
							}
							}
						}
					// Mode 1 keeps one viewer per unit even for a multi-board camera.
					if (XCLIBOpenParms.keeper.multipleMode==1)
						{
						boards=1;
						}
					}
				catch(JpxerrnoException e)
					{
					}

				// Only the first unit of each board group gets a viewer: with boards = 2 and four
				// units, units 0 and 2 get one and units 1 and 3 are skipped.
				if ((boards>1)&&((u%boards)!=0))
					{
					continue;
					}


				// The settings name "DefaultVideoSettings" is passed when the last restore fell
				// back to defaults, an empty name otherwise.
				Kxclib.xcliblist[c].getImageObj(u)
									.makeVorker(	XXAP.theMainFrameApparent,
													null,
													((defaultsettings)
													?	"DefaultVideoSettings"
													:	""));
				Kxclib.xcliblist[c].getImageObj(u).setAsPublic();
				}
			}
		}
	catch(JpxerrnoException e)
		{
		ErrLog.post(this,e);
		}
	finally
		{
		if (cursor!=null)
			{
			cursor.dispose();
			}
		}

	// Observers of xclibsObserver learn that the board is open only after image objects and
	// viewers exist.
	ErrLog.postTraceRD(this,"XCLIBOpenDialog::doOpen Notify open");
		Kxclib.xclibsObserver.setChanged();
		Kxclib.xclibsObserver.notifyObservers("open");

	// Acquisition is started before live view is requested below.
	runStart();
	ErrLog.postTraceRD(this,"XCLIBOpenDialog::doOpen Option autolive");

	// Live view starts only when autoview was asked for, and only for video viewers whose live
	// buttons are active.
	if (autoview)
		{
		if (dialog!=null)
			{
			dialog.setMessageShow(Frase.format(mesgOpenGoLive,
					new Frase(Kxclib.xclibsOffline.getBoardName())));
			}
		for (int c=0;c<Kxclib.nClients();c++)
			{
			for (u=0;u<Kxclib.xcliblist[c].nUnits();u++)
				{
				ImageVorker vorker=Kxclib.xcliblist[c].getImageObj(u).
										findAVorker(XXAP.theMainFrame,false);
				if (	(vorker instanceof ImageVorkerVideo)
					&&	((((ImageVorkerVideo)vorker).getVideoControl()
																.areLiveButtonsActive()))
					)
					{
					((ImageVorkerVideo)vorker).getVideoControl().goLive(false);
					}
				}
			}
		}

	if (dialog!=null)
		{
		dialog.setMessageShow(new  Frase(""));
		// The progress dialog is emptied and moved off screen rather than disposed; whoever
		// created it disposes it.
		dialog.move(-1000,-1000);
		}
	return(true);

	}

	
	/**
	* Reports a fault that occurred while opening a board.
	*/
	private void logOpenFault(JpxdevfaultException e)
		{
		// A fault with level 0 carries no details, so the exception is posted plainly. Otherwise
		// the detailed form runs with client index 0 and no device parameters, which rules out the
		// shared-memory advice but still checks the other two codes.
		if (e.fault.level == 0)
			ErrLog.post(this, e);
		else
			logOpenFault(0, null, e, e.fault);
		}
		
	  
	/**
	* Reports a fault that occurred while opening a board,
	* adding advice for some known fault codes.
	*/
	private void logOpenFault(int jj, Kxcdevparms kxcdevparms,
			JpxerrnoException e, Kpxdevfault kxdevfault)
		{	
		// Builds one message from the exception and the fault's formatted lines and adds advice
		// for three known fault codes. jj is the client index: the shared-memory advice needs jj >
		// 0, device parameters and sharemem 0; the other two codes need jj >= 0, and a later match
		// replaces an earlier one. The result is posted as advice when advice exists, otherwise as
		// an error story.
		String tmp;
		Frase addMesg = null;

		if (jj > 0 && kxcdevparms != null && kxcdevparms.sharemem == 0 &&
				kxdevfault.mesgcode == 7)
			{
			addMesg = Frase.format(mesgNeedsShareMem,
									new Frase(Kxclib.xclibsOffline.getBoardName()));
			}
		if (jj >= 0)
			{
			if (kxdevfault.mesgcode == 60)
				{
				addMesg = Frase.format(mesg32BitPCI,
										new Frase(Kxclib.xclibsOffline.getBoardName()));
				}
			if (kxdevfault.mesgcode == -58)
				{
				addMesg = Frase.format(mesg32BitApp,
										new Frase(Kxclib.xclibsOffline.getBoardName()));
				}
			}
		// Example: message "open failed", funcName "xx_open" and lines {"No board", ""} give "open
		// failed: xx_open." followed by a line break and "No board"; the check below then adds the
		// closing period. Empty and null lines are skipped.
		tmp = e.getMessage() +
				(e.funcName.length() > 0 ? ": " + e.funcName : "") + ".";
		for (int ii = 0; ii < kxdevfault.formattedmesg.length; ii++)
			{
			if (kxdevfault.formattedmesg[ii] == null)
				continue;
			if (kxdevfault.formattedmesg[ii].length() > 0)
				{
				// Lines are joined by a space when advice will follow and by a line break
				// otherwise; tmp is never empty here because it already ends in a period.
				if (tmp.length() > 0)
					tmp += (addMesg != null ? " " : "\n");
				tmp += kxdevfault.formattedmesg[ii];
				}
			}					
		if (tmp.endsWith(".") == false)
			tmp += ".";
		if (addMesg != null)
			{
			tmp.replace('\n', ' ');
			// With advice, line breaks become spaces and the advice text is appended right after
			// the fault text.
			ErrLog.postAdviseECS(0, this,
					new Frase(tmp.replace('\n', ' ') + addMesg.toString()));
			}	
		else
			ErrLog.postErrorStory(0, this, new Frase(tmp));	
		}
	
				
  	
	/**
  	* Checks for products that are restricted or not supported in application.
	*/
	private boolean doOpenRestrictions()
		{	
		// Three application styles allow only certain hardware. For each active style, every open
		// unit's real model and real submodel must be on its list. The first style that finds a
		// mismatch shows a modal message and returns false without checking the others. With no
		// style active, or with every unit allowed, the result is true.
		int flag;
		// If running ICAS, only support Hi-DcamII
		if (XXAP.isICASStyle() == true)
			{
			flag = 0;
			for (int ii = 0; ii < Kxclib.nClients(); ii++)
				{
				for (int nn = 0; nn < Kxclib.xcliblist[ii].nUnits(); nn++)
					{
					// Model 13 passes; model 16 passes only with the customization and otherwise
					// falls through to default and fails.
					switch (Kxclib.xcliblist[ii].getRealModel(nn))
						{
						case 13:
							break;
						case 16:
							if (XXAP.okCustomized(
									"+00-0000-000-000") == true)
								break;
						default:
							flag = 1;
							break;
						}
					// The submodel is checked on its own, so a unit fails when either its model or
					// its submodel is not listed.
					switch (Kxclib.xcliblist[ii].getRealSubmodel(nn))
						{
						case 0x0923:
						case 0x0925:
						case 0x0939:
						case 0x093A:
							break;
						default:
							flag = 1;
							break;
						}
					}
				}
			// The modal message blocks until dismissed; doOpen then closes the board and shuts
			// down.
			if (flag != 0)
				{
				new MuiMesgDialog(getFrame(),
						true, getFraseTitle(), getScriptTitle(),
						Frase.roff(MuiStyle.largeLabelFont(),
								MuiAWT.getScreenWorkWidth()/2,
								new Frase("This " +
									XXAP.getSoftN() +
									" application only supports use of " +
									"Hi-Dcam" + "\u00ae" + "II" +
									" imaging boards and cameras.")), 
						MuiStyle.largeLabelFont());
				return false;
				}	
			}
		// If running WatchGuard, only support the listed boards
		if (XXAP.isWatchGuardStyle() == true)
			{
			flag = 0;
			for (int ii = 0; ii < Kxclib.nClients(); ii++)
				{
				for (int nn = 0; nn < Kxclib.xcliblist[ii].nUnits(); nn++)
					{
					// In this style model 13 needs the customization and falls into default
					// without it, while model 16 always passes.
					switch (Kxclib.xcliblist[ii].getRealModel(nn))
						{
						case 13:
							if (XXAP.okCustomized(
									"+00-0000-000-000") == true)
								break;
						default:
							flag = 1;
							break;
						case 16:
							break;
						}
					switch (Kxclib.xcliblist[ii].getRealSubmodel(nn))
						{
						case 0x0923:
						case 0x0925:
						case 0x0939:
						case 0x093A:
						case 0x093B:
						case 0x093C:
							break;
						default:
							flag = 1;
							break;
						}
					}
				}
			if (flag != 0)
				{
				new MuiMesgDialog(getFrame(),
						true, getFraseTitle(), getScriptTitle(),
						Frase.roff(MuiStyle.largeLabelFont(),
								MuiAWT.getScreenWorkWidth()/2,
								new Frase("This " +
									XXAP.getSoftN() +
									" application only supports use of " +
									"PIXCI" + "\u00ae" +
									" CL3SD frame grabbers and Basler " +
									"A500k series cameras.")), 
						MuiStyle.largeLabelFont());
				return false;
				}	
			}
		// If running CVIEW, only support the listed boards
		if (XXAP.isCViewStyle() == true)
			{
			flag = 0;
			for (int ii = 0; ii < Kxclib.nClients(); ii++)
				{
				for (int nn = 0; nn < Kxclib.xcliblist[ii].nUnits(); nn++)
					{
					int jj;
					
					jj = Kxclib.xcliblist[ii].getRealModel(nn);
					try
						{
						// The model passes when its capability word contains all bits of 0x2802 or
						// all bits of 0x0A02. A model number past the table end leaves flag
						// unchanged, so only the submodel test below decides.
						if ((PIXCI_DOPE.video[jj] & 0x2802) == 0x2802 ||
								(PIXCI_DOPE.video[jj] & 0x0A02) == 0x0A02)
							{
							}
						else	
							{
							flag = 1;
							}
						}
					catch (ArrayIndexOutOfBoundsException e)
						{}
					// Only the listed submodel codes pass.
					switch (Kxclib.xcliblist[ii].getRealSubmodel(nn))
						{
						case 0x0B00:
						case 0x0B01:
						case 0x0B02:
						case 0x0B05:
						case 0x0B06:
						case 0x0B09:
						case 0x0B0A:
						case 0x0B0E:
						case 0x0B0F:
						case 0x0B12:
						case 0x0B13:
						case 0x0B14:
						case 0x0B15:
						case 0x0B18:
						case 0x0B19:
						case 0x0B1A:
						case 0x0B1B:
						case 0x0B1C:
						case 0x0B1D:
						case 0x0B1E:
						case 0x0B1F:
						case 0x0B20:
						case 0x0B21:
						case 0x0B22:
						case 0x0B23:
						case 0x0B24:
						case 0x0B25:
						case 0x0B26:
						case 0x0B27:
						case 0x0B28:
						case 0x0B29:
						case 0x0B2A:
						case 0x0B2B:
						case 0x0B2C:
						case 0x0B2D:
						case 0x0B2E:
						case 0x0B2F:
							break;
						default:
							flag = 1;
							break;
						}	
					}
				}	
			if (flag != 0)
				{
				new MuiMesgDialog(getFrame(),
						true, getFraseTitle(), getScriptTitle(),
						Frase.roff(MuiStyle.largeLabelFont(),
								MuiAWT.getScreenWorkWidth()/2,
								new Frase("This " +
									XXAP.getSoftN() +
									" application only supports use of " +
									"pixeLYNX" + "(tm)" +
									" imaging boards, or compatible " +
									"PIXCI" +
									"\u00ae" +
									" frame grabbers.")), 
						MuiStyle.largeLabelFont());
				return false;
				}
			}

		return true;
		} 



	/**
  	* Other open warnings. 
	*/
	private void doOpenWarnings()
		{	
		// Posts warnings after a successful open. Each becomes a dialog when not running as a
		// TWAIN source and warning dialogs are on, and is logged as advice otherwise.
		boolean needsIRQ;
		boolean hasCL;
		
		needsIRQ = false;
		hasCL = false;
		// needsIRQ is set if any client runs without interrupts, hasCL if any unit is configured
		// for a Camera Link model; only the combination warns.
		for (int ii = 0; ii < Kxclib.nClients(); ii++)
			{
			if (Kxclib.xcliblist[ii].getKxcdevparms().useirq == 0)
				needsIRQ = true;
			for (int nn = 0; nn < Kxclib.xcliblist[ii].nUnits(); nn++)
				{
				if (PIXCI_DOPE.IS_CAMLINK(
					Kxclib.xcliblist[ii].getConfModel(nn)) == true)
					hasCL = true;
				}
			}
		if (needsIRQ == true && hasCL == true)
			{
			/* Camera Link without IRQ */
			if (XXAP.isTWAINSourcery == false &&
					XXAP.initWarningDialogs() == true)
				{
				new MuiMesgDialog(getFrame(),
						getFraseTitle(),
						getScriptTitle(),
						Frase.roff(MuiStyle.labelFont(),
								MuiAWT.getScreenWorkWidth()/2,
								mesgCamLinkIRQ),
						MuiStyle.labelFont());
				}
			else	
				{
				ErrLog.postAdviseECS(0, this, mesgCamLinkIRQ);
				}
			}
		/* > 1 device open for acquisition */
		if (Kxclib.nClients() > 1 &&
				XCLIBOpenParms.keeper.multipleMode != 1)
			{
			// More than one client outside mode 1 triggers the mesgCantCommon notice naming the
			// board.
			Frase frase;
                     
			frase = Frase.format(mesgCantCommon,
					new Frase(Kxclib.xclibsOffline.getBoardName()));
			if (XXAP.isTWAINSourcery == false &&
					XXAP.initWarningDialogs() == true)
				{
				new MuiMesgDialog(getFrame(),
						getFraseTitle(),
						getScriptTitle(),
						Frase.roff(MuiStyle.labelFont(),
								MuiAWT.getScreenWorkWidth()/2,
								frase),
						MuiStyle.labelFont());
				}
			else	
				{
				ErrLog.postAdviseECS(0, this, frase);
				}
			}
		// The memory checks apply only on the Windows versions listed.
		if (WinPeer.isWinNT() == true ||
			WinPeer.isWin2K() == true ||
			WinPeer.isWinXP() == true ||
			WinPeer.isWinXPx64() == true ||
			WinPeer.isWinS03() == true ||
			WinPeer.isWinVS() == true ||
			WinPeer.isWinVSx64() == true ||
			WinPeer.isWin7() == true ||
			WinPeer.isWin7x64() == true ||
			WinPeer.isWin810() == true ||
			WinPeer.isWin81011x64() == true ||
			false)
			{
			Frase frase;
			boolean forceMem;
			boolean needFM;
			
			forceMem = false;
			needFM = false;
			
			// forceMem is set if any client has a forced physical address, needFM if any client's
			// memmap lacks bit 0. A forced address selects the first message even when both hold.
			for (int ii = 0; ii < Kxclib.nClients(); ii++)
				{
				if (Kxclib.xcliblist[ii].getKxcdevparms().memadrs != 0)
					forceMem = true;
				if ((Kxclib.xcliblist[ii].getKxcdevparms().memmap & 0x01) == 0)
					needFM = true;
				}
			if (forceMem == true || needFM)
				{
				if (forceMem)
					frase = mesgNTForceMem;
				else	
					frase = mesgNTNonAppMem;
				// Skipped entirely under the style tested here. The OS name comes from the driver
				// services, or "OS" when that name is empty.
				if (XXAP.isPuttFitStyle() == false)
					{
					XCLIBOpenDriverServices driverServices;
					
					driverServices = new XCLIBOpenDriverServices();
					if (XXAP.isTWAINSourcery == false &&
							XXAP.initWarningDialogs() == true)
						{
						new MuiMesgDialog(getFrame(),
								getFraseTitle(),
								getScriptTitle(),
								Frase.roff(MuiStyle.labelFont(),
									MuiAWT.getScreenWorkWidth()/2,
									Frase.format(frase,
										new Frase(driverServices.sysprop_osnamex.length() > 0 ?
													driverServices.sysprop_osnamex : "OS"))),
								MuiStyle.labelFont());
						}
					else	
						{
						ErrLog.postAdviseECS(0, this,
								Frase.format(frase,
									new Frase(driverServices.sysprop_osnamex.length() > 0 ?
												driverServices.sysprop_osnamex : "OS")));
						}
					}
				}
			}

		}


	/**
	* Warns when a board's PCI Express link is narrower or slower
	* than expected. Returns the last warning shown.
	*/
	private int[] doOpenPCIWarnings(
			int[] lastWarning)
		{	
		// Compares each unit's PCI Express link with the lanes and generation its configured model
		// should get, and warns when either is lower. lastWarning keeps the last warned model,
		// width, speed and expected values so an identical case is not repeated; null starts a
		// fresh record. The array is returned so a caller can carry suppression into a later call.
		if (lastWarning == null)
			{
			lastWarning = new int[5];
			Arrays.fill(lastWarning, -1);
			}
		for (int ii = 0; ii < Kxclib.nClients(); ii++)
			{
			for (int nn = 0; nn < Kxclib.xcliblist[ii].nUnits(); nn++)
				{
				Kxcdevinfo kxcdevinfo;	
				int jj;
				int xs;
				int xg;
				int modelOK;
				int submodelOK;
				String restxt;
				String linkdesc;
																	
				// xs is the expected lane count and xg the expected generation; 0 for both means
				// no expectation and the unit is skipped.
				xs = 0;
				xg = 0;
				restxt = "";
				
				jj = Kxclib.xcliblist[ii].getConfModel(nn);
				try
					{
					// Bus capability bits: 0x20 means 4 lanes, 0x40 means 8 and is tested second
					// so it wins, 0x08 means generation 2. A model number past the table end
					// leaves both at 0.
					if ((PIXCI_DOPE.bus[jj] &
							0x20) != 0)
						xs = 4;
					if ((PIXCI_DOPE.bus[jj] &
							0x40) != 0)
						xs = 8;
					if ((PIXCI_DOPE.bus[jj] &
							0x08) != 0)
						xg = 2;
					// If only one of the two was set, the other becomes 1, so 0x20 alone expects
					// x4 Gen 1.
					if (xs != 0 && xg == 0)
						xg = 1;
					if (xs == 0 && xg != 0)
						xs = 1;				
					}
				catch (ArrayIndexOutOfBoundsException e)
					{}
				// The model lists below replace the table result; a later list overrides an
				// earlier one for the same model.
				if (jj == 23 ||
						jj == 27 ||
						jj == 34 ||
						jj == 67 ||
						jj == 36 ||
						jj == 47)
					{
					xs = 4;
					xg = 1;
					}
				/* Rev 7+ has different expectations */
				if (jj == 23 ||
						jj == 27)
					{
					// These two models have an expectation only from revision 7 on. Older or
					// unknown revisions are skipped; newer ones expect x4 Gen 2 and name the
					// revision in the message.
					kxcdevinfo = Kxclib.xcliblist[ii].getKxcdevinfo(nn);
					if (kxcdevinfo == null || kxcdevinfo.revlevel < 7)
						xs = xg = 0;
					else	
						{
						xs = 4;
						xg = 2;
						restxt = "rev " + Integer.toString(
								kxcdevinfo.revlevel);
						}	
					}
				if (jj == 48 ||
						jj == 49 ||
						jj == 50)
					{
					xs = 8;
					xg = 1;
					}
				if (jj == 54 ||
						jj == 56 ||
						jj == 57 ||
						jj == 58 ||
						jj == 61 ||
						jj == 62 ||
						jj == 64 ||
						jj == 63 ||
						jj == 73 ||
						jj == 74 ||
						jj == 76 ||
						jj == 75 ||
						jj == 68 ||
						jj == 69)
					{
					xs = 4;
					xg = 2;
					}
				if (jj == 71 ||
						jj == 72 ||
						jj == 79 ||
						jj == 80)
					{
					xs = 1;
					xg = 2;
					}
				/* Rev 7+ has different expectations */
				if (jj == 26 ||
						jj == 29)
					{
					// The same revision rule for a second pair of models, expecting x1 Gen 2 from
					// revision 7.
					kxcdevinfo = Kxclib.xcliblist[ii].getKxcdevinfo(nn);
					if (kxcdevinfo == null || kxcdevinfo.revlevel < 7)
						xs = xg = 0;
					else	
						{
						xs = 1;
						xg = 2;
						restxt = "rev " + Integer.toString(
								kxcdevinfo.revlevel);
						}	
					}

				/* If don't expect */
				if (xs == 0 && xg == 0)
					continue;
				
				/* If OK */
				kxcdevinfo = Kxclib.xcliblist[ii].getKxcdevinfo(
						nn/*unit*/);
				/* Link speed (generation) */
				modelOK = (kxcdevinfo.pciexpressconfig.LinkStatus &
						0xf) >> 0;
				
				/* Link width */
				submodelOK = (kxcdevinfo.pciexpressconfig.LinkStatus &
						0x3f0) >> 4;
				
				// LinkStatus bits 0 to 3 give the link speed, held in modelOK, and bits 4 to 9 the
				// width, held in submodelOK. Example: 0x0041 gives speed 1 and width 4; a model
				// expecting x4 Gen 2 then warns with "x4 Gen 1". Both must meet the expectation to
				// pass.
				if (submodelOK >= xs && modelOK >= xg)
					continue;
					
				/* Only warn about installations on the wrong slot */
				linkdesc = "x" + Integer.toString(submodelOK);
				// A zero width or speed is spelled out in the text rather than shown as x0 or Gen
				// 0.
				if (submodelOK == 0)
					linkdesc = "(link width=0 !)";
				if (modelOK == 0)
					linkdesc += "(link speed=0 !)";
				else
					linkdesc += " Gen " + Integer.toString(modelOK);
					
				{
				Frase frase;

				frase = Frase.format(mesgExpressX4X1,
						new Frase(Kxclib.xclibsOffline.getBoardName()),
						new Frase("x" + Integer.toString(xs) +
								" Gen " + Integer.toString(xg)),
						new Frase(linkdesc),
						new Frase(Kxclib.xclibsOffline.modelName(
								jj, true/*manyForOne*/)),
						new Frase(restxt));
				/* Only warn once for the same condition */
				if (lastWarning[0] == jj &&
						lastWarning[1] == submodelOK &&
						lastWarning[2] == modelOK &&
						lastWarning[3] == xs &&
						lastWarning[4] == xg)
					;
				else	
					{
					// Shown only when any of the five values differs from the last warning; the
					// record is then updated to this case.
					if (XXAP.isTWAINSourcery == false &&
							XXAP.initWarningDialogs() == true)
						{
						new MuiMesgDialog(getFrame(),
								getFraseTitle(),
								getScriptTitle(),
								Frase.roff(MuiStyle.labelFont(),
										MuiAWT.getScreenWorkWidth()/2,
										frase),
								MuiStyle.labelFont());
						}
					else	
						{
						ErrLog.postAdviseECS(0, this, frase);
						}
					lastWarning[0] = jj;
					lastWarning[1] = submodelOK;
					lastWarning[2] = modelOK;
					lastWarning[3] = xs;
					lastWarning[4] = xg;
					}
				}

				}

			}
		
		return (lastWarning);

		}


	
	/**
	* Closes all boards without notifying observers,
	* and clears the image.
	*/ 
	private void doMiniClose()
		{
		// Closes every entry of the client list, not only the first nClients, ignoring close
		// errors, removes this dialog as observer and empties the slot. Unlike doClose it saves
		// nothing and sends no notices, which suits retries and failed opens that never announced
		// "open".
		for (int ii = 0; ii < Kxclib.xcliblist.length; ii++)
			{
			try
				{
				if (Kxclib.xcliblist[ii] != null)
					Kxclib.xcliblist[ii].close();
				}
			catch (JpxerrnoException e)
				{}

			if (Kxclib.xcliblist[ii] != null)
				Kxclib.xcliblist[ii].deleteObserver(this);
			Kxclib.xcliblist[ii] = null;
			}
		// Writes 0 to the shared image under the tag, as at the start of doOpen.
		Jpxipl3.pxip8_pixset0(null, XXAP.theImage, 0L, 0L, 
				IntX.CCC(73, 66, 68));
		} 



	/**
	* Saves current video format to settings file. After saving,
	* it records the video format file's length and CRC16 checksum
	* for each unit saved.
	*/
	private void saveFormat()
		{
		// Writes the video state of every open unit to the settings file and records, per physical
		// unit, the real and configured model and submodel it was written for, plus the file's
		// length and CRC16. doOpen compares exactly these values before restoring. Nothing happens
		// when saving is off, client 0 is not open, or no file is named.
		if (XXAP.saveSettings() == false)
			return;

		Kpxvidstate state;
		Kxclib xcliblib0;
		String f;
		
		xcliblib0 = Kxclib.xcliblist[0];

		if (xcliblib0 == null || xcliblib0.isopen() == 0)
			return;

		f = XXAP.getSettingsPath(
				XXAP.getPropS("videosetup.xc", ""));

		if (f.length() == 0)
			return;

		/*
		* Clear saved format values in settings so they are updated
		* below.
		*/
		for (int ii = 0; ii < XCLIBOpenParms.keeper.units.length; ii++)
			{
			// Clearing the models first means units not written below keep savedSetupWasForModel 0
			// and are skipped by the length and CRC update at the end.
			XCLIBOpenParms.keeper.units[ii].savedSetupWasForModel =
					0;
			XCLIBOpenParms.keeper.units[ii].savedSetupWasForConfModel =
					0;
			XCLIBOpenParms.keeper.units[ii].savedSetupWasForSubmodel =
					0;
			XCLIBOpenParms.keeper.units[ii].savedSetupWasForConfSubmodel =
					0;
			XCLIBOpenParms.keeper.units[ii].savedSetupWasLength =
					0;
			}

		try
			{
			state = new Kpxvidstate();
			{
			int unitmap;
			
			/* Accumulate units map */
			unitmap = 0;
			// Union of the unit maps of all open clients; the running unit index below is
			// translated through it to a physical unit.
			for (int ii = 0; ii < Kxclib.nClients(); ii++)
				{
				if (Kxclib.xcliblist[ii] != null)
					unitmap |= getPhysUnitMap(Kxclib.xcliblist[ii]);
				}
			
			/* For each client */
			int unitIdx = -1;
			// unitIdx counts units across clients in the same client order as doOpen's ms.
			for (int ii = 0; ii < Kxclib.nClients(); ii++)
			{
			if (Kxclib.xcliblist[ii] != null)
				{
				for (int jj = 0; jj < Kxclib.xcliblist[ii].nUnits(); jj++)
					{
					++unitIdx;
					/* Save */
					{
					VideoImageObj theImage;
					String msg;
					
					theImage = Kxclib.xcliblist[ii].getImageObj(jj);
					// Stops this client's units at a missing image object, or at a later unit
					// whose image uses state 0 and so shares the first unit's format.
					if (theImage == null || (jj > 0 && theImage.getDefineState() == 0))
						break;
					msg = "";
					{
					Frame top;
					
					// The file header is the main window title, with the registered sign replaced
					// by "(r)", followed by the library and driver identifiers when they can be
					// read.
					top = XXAP.theMainFrame;
					if (top != null)
						msg = StringX.replace(top.getTitle(),
								"\u00ae", "(r)");
					}		
					try
						{
						Kxcdevinfo state2 = new Kxcdevinfo();
             			
						Kxclib.xcliblist[ii].getXCDevInfo(unitmap, 0, state2);
						msg += "\n" + state2.s.libraryid;
						msg += "\n" + state2.s.driverid;
						}
					catch (JpxerrnoException e)
						{}
					// The first export, client 0 unit 0, opens the file with "w", which replaces
					// it; every later unit appends with "a".
					Kxclib.xcliblist[ii].getState(0, 31232 + theImage.getDefineState(), state);
					Kxclib.xcliblist[ii].exportStateCopy(0,
							31232 + theImage.getDefineState(),
							state,
							0,
							f, ((ii + jj) == 0 ? "w" : "a"), msg, null); 
					}
					/* Store for restore information */
					{
					int unit;
					
					// unit is the physical unit of the unitIdx-th bit of the union map; units at
					// 16 or above have no keeper slot and are not recorded.
					unit = IntX.indexOfIthBit(unitmap, unitIdx);
					if (unit >= 0)
						{
						if (unit < 16)
							XCLIBOpenParms.keeper.units[unit].savedSetupWasForModel =
								Kxclib.xcliblist[ii].getRealModel(jj);
						if (unit < 16)
							XCLIBOpenParms.keeper.units[unit].savedSetupWasForConfModel =
								Kxclib.xcliblist[ii].getConfModel(jj);
						if (unit < 16)
							XCLIBOpenParms.keeper.units[unit].savedSetupWasForSubmodel =
								Kxclib.xcliblist[ii].getRealSubmodel(jj);
						if (unit < 16)
							XCLIBOpenParms.keeper.units[unit].savedSetupWasForConfSubmodel =
								Kxclib.xcliblist[ii].getConfSubmodel(jj);
						}
					}
					}
				}
			}
			}
			/*
			* Update stored info used for future warnings about
			* saved format changing.
			*/
			for (int ii = 0; ii < XCLIBOpenParms.keeper.units.length; ii++)
				{
				// Length and CRC16 describe the whole file after all units were written, so every
				// recorded unit gets the same two values.
				if (XCLIBOpenParms.keeper.units[ii].savedSetupWasForModel != 0)
					{
					long length;

					length = new File(f).length();
					
					XCLIBOpenParms.keeper.units[ii].savedSetupWasLength =
							length;

					/*
					* Compute and store settings file's crc.
					*/
					XCLIBOpenParms.keeper.units[ii].savedSetupWasCRC16 =
							Jpxipl2.pxio8_crc16(null, f);
					}
				}
			}
		catch (JpxerrnoException ex)
			{
			ErrLog.postFile(this, ex, f);
			}

		// Persists the parameters so the recorded values survive a restart.
		MuiParms.parmsSave(XXLIBOpenParms.keeper);

		}
   	
	  
	/** 
	* Stops running and closes open Pixci frame grabbers.
	*/
	public void doClose()
		{
		/*
		* Save current video format.
		*/
		saveFormat();

		/*
		* Destroy images and notify observers of pending closure.
		*/
		for (int ii = 0; ii < 16; ii++)
			{
			// saveFormat has already run above because it reads the image objects and states
			// destroyed here. Each client's observers get "close", and the Info dialog disposes
			// itself on it, before the global "close". Then acquisition stops, every client gets
			// preclose once per unit, and after a half-second pause all clients close with
			// "closed" sent last.
			if (Kxclib.xcliblist[ii] == null)
				continue;
			for (int jj = 0; jj < Kxclib.xcliblist[ii].nUnits(); jj++)
				{
				if (Kxclib.xcliblist[ii].getImageObj(jj) != null)
					Kxclib.xcliblist[ii].getImageObj(jj).destruct();
				}
			Kxclib.xcliblist[ii].setChanged();
			Kxclib.xcliblist[ii].notifyObservers("close");	
			}
		// The global notice follows the per-client ones, so listeners on single clients hear
		// first.
		Kxclib.xclibsObserver.setChanged();
		Kxclib.xclibsObserver.notifyObservers("close");
	
		/*
		* Stop any data acquisition.
		*/
		runStop();
		
		// preclose is called on the same client once for each of its units.
		for (int ii = 0; ii < 16; ii++)
			{
			if (Kxclib.xcliblist[ii] == null)
				continue;
			for (int jj = 0; jj < Kxclib.xcliblist[ii].nUnits(); jj++)
				Kxclib.xcliblist[ii].preclose();
			}
		/* Wait briefly before closing */
		try	{ Thread.sleep(500);	} 
		catch (InterruptedException e)
			{}
		/*
		* Close the boards.
		*/
		for (int ii = 0; ii < Kxclib.xcliblist.length; ii++)
			{
			// Close errors are posted and a missing native library is ignored; the loop goes on,
			// so every slot is emptied.
			try
				{
				if (Kxclib.xcliblist[ii] != null)
					Kxclib.xcliblist[ii].close();
				}
			catch (JpxerrnoException e)
				{
				ErrLog.post(this, e);
				}
			catch (UnsatisfiedLinkError e)
				{}

			if (Kxclib.xcliblist[ii] != null)
				Kxclib.xcliblist[ii].deleteObserver(this);
			Kxclib.xcliblist[ii] = null;
			}
		Jpxipl3.pxip8_pixset0(null, XXAP.theImage, 0L, 0L, 
				IntX.CCC(73, 66, 68));

		/*
		* Notify observers of complete closure.
		*/
		Kxclib.xclibsObserver.setChanged();
		// "closed" is sent only after every slot is null and the image tag has been reset to 0.
		Kxclib.xclibsObserver.notifyObservers("closed");
		} 



	/**
	 * Each open client has this dialog as observer. A "formatChanged" notice saves the format at
	 * once, but only while XXAP.initToolTask returns true.
	 */
	@Override
	public void update(Observable obs, Object object)
		{
		if (object instanceof String)
			if (((String)object).equals("formatChanged") == true &&
					XXAP.initToolTask() == true)
				{	
				/*
				* Save current video format.
				*/
				saveFormat();
				}
		}

	//*General***********************

	/** Definition of default video format.
	@param bl library connect.
	@param unit board selection.
	@param channel channel on board.
	*/
	 protected void defineDefaultVideoFormat (Kxclib bl,
		int unit, int channel)
	{
		// Chooses the default format name from the unit's configured model, submodel and
		// subformat, and lets the base class define it in the given state.
		super.defineDefaultVideoFormat (bl,
		 unit, channel,
		 PIXCI.videoFormatName // formatname xclib default
		 (bl.getConfModel(unit), bl.getConfSubmodel(unit), bl.getConfSubformat(unit))
		);
	}


	/** Return physunitmap. */
	@Override
	 protected int getPhysUnitMap()
	{
		// Uses 0 as the fallback when the configuration cannot be read.
		return getPhysUnitMap (0);
	}


	/** Return physunitmap ...  to use while device is not otherwise open(). */
	@Override
	 protected int getPhysUnitMap (final int default_physunitmap)
	{
		// Reads the configured unit map without touching the open clients: a temporary instance is
		// opened in -configure mode, unit 0's device parameters are read, and finally closes it,
		// ignoring close errors. On failure the error is posted and the caller's default returned.
		final Kxcdevparms dparm= new Kxcdevparms();
		Kxclib bl= null;
		try
		{
			bl= new Kxclib();
			bl.open("-configure", epixDriverParms(), null,null);
			bl.getDevParms(0,0, dparm);
		}
		catch (JpxerrnoException e)
		{
			ErrLog.post(this, e);
			return default_physunitmap;
		}
		finally
		{
			try { if (bl != null) bl.close();
				} catch (JpxerrnoException closeexc) {}
			bl= null;
		}
		// physunitmap is stored as a short, so the mask keeps its 16 bits unsigned: a stored -1
		// reads as 0xFFFF.
		return dparm.physunitmap & 0xFFFF;
	}


/**
Return physunitmap using open Kxclib.
*/
 protected int getPhysUnitMap (final Kxclib bl)
{
	// Reads the unit map from a client that is already open; returns 0 after posting any error.
	final Kxcdevparms dparm= new Kxcdevparms();
	try{
		bl.getDevParms(0,0, dparm);
		return dparm.physunitmap & 0xFFFF;
	}
	catch (JpxerrnoException e)
		{
		ErrLog.post(this, e);
		return 0;
		}
}


	//******************


	/**
	Dialog box for advanced configuration-setup options.
	*/
	static class Advanced
	extends MuiDialog
	implements MuiInputee
	{
		/**
		 * Advanced-settings dialog that edits device and driver parameters and writes them back
		 * only on the OK code. Being static, it gets owner passed in to reach the driver parameter
		 * string.
		 */
		MuiOnInput on_useirq, on_shareirq, on_sharemem,
		on_shareunit, on_memextra;
		MuiGOnInput gon_memmap, gon_winnt, gon_sv5, gon_sv6;
		MuiStdBtn btn_std;
		MuiNumInput ni_pollperiod, ni_memsize, ni_memblksize, ni_memholesize,
		ni_memadrs, ni_vectpassup, ni_physunitmap, ni_i2cfreq;

		Kxcdevparms devparms;   // device setup parameters
		XCLIBOpenDriverParms drvparms;   // driver parameters
		boolean devparmsok;   // obtained devparms
		private final XCLIBOpenDialog owner;


		/**
		 * Builds the non-modal dialog: reads device and driver parameters, creates one input per
		 * parameter, groups them into boxes and shows itself.
		 */
		public Advanced
		//=============
		(		XCLIBOpenDialog owner, MuiFrame mf, MuiInputee via_server,
				XCLIBOpenDialog open_server)
		{
			super(mf, via_server,
			 Kxclib.xclibsOffline.getBoardName()
			 +" "
			 +"Open Advanced",
			 false /*modal*/, 100);
			this.owner= owner;
			devparmsok= false;

			// Define title, initialize buttons

			final MoiFrases fr= new MoiFrases(getClass());
			setNameTitleSpc(Kxclib.xclibsOffline.getBoardName(), fr, "Open Advanced");

			// Read existing device setup parameters

			devparms= new Kxcdevparms();
			// Reads the device parameters through a low-level handle: peer1 puts a handle in
			// ppreply_lh, open3 opens it in -configure mode, getDevParms reads unit 0, then close3
			// and peer0 release it. Only full success sets devparmsok, which enables the OK
			// button.
			try
			{
				long[] ppreply_lh= {0};
				KxclibPeer.peer1(ppreply_lh);
				KxclibPeer.open3(ppreply_lh[0], "-configure", owner.epixDriverParms(), null,null);
				KxclibPeer.getDevParms(ppreply_lh[0], 0,0, devparms);
				KxclibPeer.close3(ppreply_lh[0]);
				KxclibPeer.peer0(ppreply_lh);
				devparmsok= true;
			}
			catch (JpxerrnoException exc)
			{
				ErrLog.post((Component) this, (Exception) exc);
			}

			// Read existing driver parameters

			drvparms= new XCLIBOpenDriverParms (true);
			// Driver parameters come from their own store, whether or not the device read worked.
			drvparms.readDriverParms();

			// Setup boxes

			on_shareirq= new MuiOnInput(this,
				new RefIntVar (devparms.shareirq), 1, 1,
				fr, "Allow Shared IRQ (-QS)", true, true, 0x800);
			on_useirq= new MuiOnInput(this,
				new RefIntVar (devparms.useirq), 1, 1,
				fr, "Use IRQ (-QU)", true, true, 0x800);
			on_sharemem= new MuiOnInput(this,
				new RefIntVar (devparms.sharemem), 1, 1,
				fr, "Reserve & Share Memory (-XM)", true, true, 0x800);
			on_shareunit= new MuiOnInput(this,
				new RefIntVar (devparms.shareunit), 1, 1,
				fr, "Allow Shared Units (-XU)", true, true, 0x800);

			// Direct mapping into the application is offered only on the listed older Windows
			// versions; on-demand mapping is always offered.
			gon_memmap= new MuiGOnInput(this,
			 new RefIntVar (devparms.memmap), true, 0x800);
				gon_memmap.addItem(fr, "Map Frame Buffer Direct into App (-MU)",
				 1, 1,
				 WinPeer.isWin95() | WinPeer.isWin98() | WinPeer.isWinME()
				 | WinPeer.isWinNT() | WinPeer.isWin2K() | WinPeer.isWinXP()
				 | WinPeer.isWinXPx64() | WinPeer.isWinS03()
				);
				gon_memmap.addItem(fr, "Map Frame Buffer on Demand in Sys (-MU)",
				 2, 2,
				 true);
			// Both items toggle single bits, 0x20 and 0x40, of the same driver field; getMuiInput
			// merges only these bits back.
			gon_winnt= new MuiGOnInput(this,
			 new RefIntVar (drvparms.wt), true, 0x800);
				gon_winnt.addItem(fr, "High Resolution Time Stamping (-WT)",
				 0x20, 0x20,
				 WinPeer.isWinNT() | WinPeer.isWin2K() | WinPeer.isWinXP()
				 | WinPeer.isWinXPx64() | WinPeer.isWinS03()
				 );
				gon_winnt.addItem(fr, "Additional Non-Forceful Memory Partitions (-WT)",
				 0x40, 0x40,
				 WinPeer.isWinNT() | WinPeer.isWin2K() | WinPeer.isWinXP()
				 | WinPeer.isWinXPx64()| WinPeer.isWinS03()
				 );
			// Bound to bit 0x40 of the same field as the second item above.
			on_memextra= new MuiOnInput(this,
				new RefIntVar (drvparms.wt),  0x40, 0x40,
				fr, "Extra Non-Forceful Memory Partitions (-WT)",
				true, false,
				(WinPeer.isWinNT() | WinPeer.isWin2K() | WinPeer.isWinXP() | WinPeer.isWinXPx64()
				 | WinPeer.isWinS03()) ? 0x3 : 0);

			gon_sv5 = new MuiGOnInput(this,
			 new RefIntVar (drvparms.sv5), true, 0x800);
				gon_sv5.addItem(fr, "VIA/SIS PCI Controller Compatibility (-SV5)",
				 0x4, 0x4,
				 true);
				gon_sv5.addItem(fr, "430FX PCI Controller Compatibility (-SV5)",
				 0x2, 0x2,
				 true);

			gon_sv6 = new MuiGOnInput(this,
			 new RefIntVar (drvparms.sv6), true, 0x800);
				gon_sv6.addItem(fr, "VIA/SIS PCI Controller Compatibility (-SV6)",
				 0x8, 0x8,
				 true);

			ni_pollperiod= new MuiNumInput(this,
			 fr, "Poll Period (-PO)",
			 null,
			 new RefDblVar (devparms.pollperiod),
			 new MoiConstraintDblTime (0., 5000000.),
			 new MoiStrDblTime(102, 3, MuiStyle1.intWidth, 1., 7, 2, 1),
			 new MoiIncDecDbl (1.),
			 MuiStyle1.intWidth, 0x410000);

			// Accepts 0 up to IntX.mask(16) and displays in base 2.
			ni_physunitmap= new MuiNumInput(this,
			 fr, "Unit Selection  (-DM)",
			 null,
			 new RefIntVar (devparms.physunitmap),
			 new MoiConstraintLong (0, IntX.mask(16)),
			 new MoiStrLong (2),
			 new MoiIncDecLong (1),
			 MuiStyle1.intWidth, false,
			 0x40000B);

			// The int field is widened as unsigned 32-bit, so a stored -1 shows as 4294967295;
			// getMuiInput casts back to int, giving -1 again.
			ni_memsize= new MuiNumInput(this,
			 fr, "Allocated/Assumed Size (-IM)",
			 null,
			 new RefLongVar (devparms.memsize & 0xFFFFFFFFL),
			 new MoiConstraintLong (0, 0xFFFFFFFFL),
			 new MoiStrLongBytes (2, 462, 2, 1),
			 new MoiIncDecLong (4),
			 MuiStyle1.intWidth, false, 0x40000B
			);
			ni_memblksize= new MuiNumInput(this,
			 fr, "Mapped Partition Size (-MB)",
			 null,
			 new RefLongVar (devparms.memblksize & 0xFFFFFFFFL),
			 new MoiConstraintLong (0, 0xFFFFFFFFL),
			 new MoiStrLongBytes (2, 462, 2, 1),
			 new MoiIncDecLong (4),
			 MuiStyle1.intWidth, false, 0x40000B
			);
			ni_memholesize= new MuiNumInput(this,
			 fr, "Allocated Hole Size (-MH)",
			 null,
			 new RefLongVar (devparms.memholesize & 0xFFFFFFFFL),
			 new MoiConstraintLong (0, 0xFFFFFFFFL),
			 new MoiStrLongBytes (2, 462, 2, 1),
			 new MoiIncDecLong (4),
			 MuiStyle1.intWidth, false, 0x40000B
			);
			ni_memadrs= new MuiNumInput(this,
			 fr, "Assumed Physical Address (-IA)",
			 null,
			 new RefLongVar (devparms.memadrs & 0xFFFFFFFFL),
			 new MoiConstraintLong (0, 0xFFFFFFFFL),
			 new MoiStrLong (16),   // HEX
			 new MoiIncDecLong (0x400),
			 MuiStyle1.intWidth, false, 0x40000B
			);

			ni_vectpassup= new MuiNumInput(this,
			 fr, "Pass Up Vector (-QP)",
			 null,
			 new RefIntVar (devparms.vectpassup),
			 new MoiConstraintLong (0, 0x7FFFFFFF),
			 new MoiStrLong (10),
			 new MoiIncDecLong (1),
			 MuiStyle1.intWidth, false, 0x40000B
			);

			ni_i2cfreq= new MuiNumInput(this,
			 fr, "I\u00b2C Speed",
			 null,
			 new RefDblVar (devparms.i2cfreq),
			 new MoiConstraintDblFreq (0., 1e4),
			 new MoiStrDblFreq (102, 3, MuiStyle1.intWidth, 0x180000, 0x80000, 0x80000),
			 new MoiIncDecDbl (1.),
			 2*MuiStyle1.intWidth, 0xC0410000);
			ni_i2cfreq.setUnits (fr, "0=default");

			// Code 8 of the standard buttons, used as OK in muiAction, is enabled only if the
			// device parameters were read.
			btn_std= new MuiStdBtn(this, 10);
				btn_std.setEnabled(8, devparmsok);

			setMuiDisable();

			// Lay out helper boxes

			MuiBoxN fb= new MuiBoxN(fr, "Frame Buffer Memory", // label/group
			 new GridBagLayout());
			AwtX.gridBagAdd(fb, 0,-1, 1,1, 1.,1.,
			 GridBagConstraints.WEST, on_sharemem);
			AwtX.gridBagAdd(fb, 0,-1, 1,2, 1.,1.,
			 GridBagConstraints.WEST, gon_memmap);
			AwtX.gridBagAdd(fb, 2,-1, 1,1, 1.,1.,
			 GridBagConstraints.EAST, ni_memadrs);
			AwtX.gridBagAdd(fb, 2,-1, 1,1, 1.,1.,
			 GridBagConstraints.EAST, ni_memsize);
			AwtX.gridBagAdd(fb, 2,-1, 1,1, 1.,1.,
			 GridBagConstraints.EAST, ni_memblksize);
			AwtX.gridBagAdd(fb, 2,-1, 1,1, 1.,1.,
			 GridBagConstraints.EAST, ni_memholesize);

			MuiBoxN irq= new MuiBoxN(fr, "Interrupts", // label/group
			 new GridBagLayout());
			AwtX.gridBagAdd(irq, 0,-1, 1,1, 1.,1.,
			 GridBagConstraints.WEST, on_useirq);
			AwtX.gridBagAdd(irq, 0,-1, 1,1, 1.,1.,
			 GridBagConstraints.WEST, on_shareirq);
			AwtX.gridBagAdd(irq, 2,-1, 1,1, 1.,1.,
			 GridBagConstraints.EAST, ni_pollperiod);
			AwtX.gridBagAdd(irq, 2,-1, 1,1, 1.,1.,
			 GridBagConstraints.EAST, ni_vectpassup);

			MuiBoxN other= new MuiBoxN(fr, "Other", // label/group
			 new GridBagLayout());
			AwtX.gridBagAdd(other, 0,-1, 1,1, 1.,1.,
			 GridBagConstraints.WEST, on_shareunit);
			AwtX.gridBagAdd(other, 2,-1, 1,1, 1.,1.,
			 GridBagConstraints.EAST, ni_physunitmap);

			final MuiBoxN wnt= new MuiBoxN(fr, "Win NT/2000/XP", // label/group
			 new GridBagLayout());
			AwtX.gridBagAdd(wnt, 0,-1, 1,1, 1.,1.,
			 GridBagConstraints.WEST, gon_winnt);

			final MuiBoxN epix= new MuiBoxN(fr, "", // label/group
			 new GridBagLayout());
			AwtX.gridBagAdd(epix, 0,-1, 1,1, 1.,1.,
			 GridBagConstraints.EAST, ni_i2cfreq);

			// Set dialogs

			swingSetLayout(new GridBagLayout());
			AwtX.gridBagAdd(this, 0,-1, 4,1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, fb);
			AwtX.gridBagAdd(this, 0,-1, 4,1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, irq);
			AwtX.gridBagAdd(this, 0,-1, 4,1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, other);
			AwtX.gridBagAdd(this, 0,-1, 4,1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, wnt);

			// Two extra groups appear only when this okObscure check passes.
			if (XXAP.okObscureEPIX())
			{
				final MuiBoxN sv5= new MuiBoxN(fr, "PIXCI\u00ae SV5", // label/group
				 new GridBagLayout());
				AwtX.gridBagAdd(sv5, 0,-1, 1,1, 1.,1.,
				 GridBagConstraints.WEST, gon_sv5);
				AwtX.gridBagAdd(this, 0,-1, 2,1, GridBagConstraints.EAST, GridBagConstraints.BOTH, sv5);

				final MuiBoxN sv6= new MuiBoxN(fr, "PIXCI\u00ae SV6", // label/group
				 new GridBagLayout());
				AwtX.gridBagAdd(sv6, 0,-1, 1,1, 1.,1.,
				 GridBagConstraints.WEST, gon_sv6);
				AwtX.gridBagAdd(this, 2,-1, 2,1, GridBagConstraints.EAST, GridBagConstraints.BOTH, sv6);
			}
			AwtX.gridBagAdd(this, 0,-1, 4,1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, epix);
			AwtX.gridBagAdd(this, 0,-1, 4,1, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, btn_std);

			// Size dialog

			pack();
			AwtX.moveMe(this, 10);
			show();
			AwtX.moveMe(this, 10);
		}


		/********************************************/
		/****MUI Event Handler & Support*************/
		/********************************************/

		private void setMuiDisable()    /*constraint manager*/
		//==========================
		{
			// Shared IRQ can be chosen only while "Use IRQ" is on; muiAction reruns this after
			// every event.
			on_shareirq.setActive(on_useirq.getTheVar().get() != 0, 0);
		}


		private void getMuiInput()   // update vars from user input fields
		//========================
		{
			// Copies each input back into devparms, narrowing to the field types: 32-bit memory
			// values wrap back from their unsigned display, and the frequency goes from double
			// through int to short.
			devparms.shareirq=			(byte) on_shareirq.getTheVar().get();
			devparms.useirq=				(byte) on_useirq.getTheVar().get();
			devparms.sharemem=			(byte) on_sharemem.getTheVar().get();
			devparms.memmap=				(byte) gon_memmap.getTheVar().get();
			devparms.shareunit=			(byte) on_shareunit.getTheVar().get();
			devparms.pollperiod=			(int) ((RefDbl) ni_pollperiod.getTheVar()).get();
			devparms.memsize=				(int) ((RefLong) ni_memsize.getTheVar()).get();
			devparms.memblksize=			(int) ((RefLong) ni_memblksize.getTheVar()).get();
			devparms.memholesize=		(int) ((RefLong) ni_memholesize.getTheVar()).get();
			devparms.memadrs=				(int) ((RefLong) ni_memadrs.getTheVar()).get();
			devparms.vectpassup=			(short) ((RefInt) ni_vectpassup.getTheVar()).get();
			devparms.physunitmap=		(short) ((RefInt) ni_physunitmap.getTheVar()).get();
			devparms.i2cfreq=				(short)(int)((RefDbl) ni_i2cfreq.getTheVar()).get();

			// Only bits 0x20 and 0x40 come from the dialog; the field's other bits are kept.
			drvparms.wt= (drvparms.wt & ~0x60) | (gon_winnt.getTheVar().get() & 0x60);
			drvparms.qs= devparms.shareirq;
			drvparms.qu= devparms.useirq;
			drvparms.xm= devparms.sharemem;
			drvparms.mu= devparms.memmap;
			drvparms.xu= devparms.shareunit;
			drvparms.po= devparms.pollperiod;
			// Bits 0x2 and 0x4, and 0x8 for the second field, are cleared and replaced by the
			// dialog's selection.
			drvparms.sv5= (drvparms.sv5 & ~0x6) | gon_sv5.getTheVar().get();
			drvparms.sv6= (drvparms.sv6 & ~0x8) | gon_sv6.getTheVar().get();
			drvparms.i2cfreq= devparms.i2cfreq;
			drvparms.qp= devparms.vectpassup;
			drvparms.dm= devparms.physunitmap;
		}


		/**Handle user events from MUI fields.*/
		@Override
		 public void muiAction(final Object source, final Object data)
		{
			// Each input marks the matching "set" flag in drvparms when it changes, so
			// writeDriverParms receives which parameters the user touched.
			if (source.equals(on_shareirq))	drvparms.qsset= true;   /*command line switch set*/
			if (source.equals(on_useirq))	drvparms.quset= true;
			if (source.equals(on_sharemem))	drvparms.xmset= true;
			if (source.equals(gon_memmap))	drvparms.muset= true;
			if (source.equals(gon_winnt))	drvparms.wtset= true;
			if (source.equals(on_memextra))	drvparms.wtset= true;
			if (source.equals(gon_sv5))		drvparms.sv5set= true;
			if (source.equals(gon_sv6))		drvparms.sv6set= true;
			if (source.equals(on_shareunit))	drvparms.xuset= true;
			if (source.equals(ni_pollperiod))	drvparms.poset= true;
			if (source.equals(ni_memsize))		drvparms.imset= true;
			if (source.equals(ni_memblksize))		drvparms.mbset= true;
			if (source.equals(ni_memholesize))	drvparms.mhset= true;
			if (source.equals(ni_memadrs))		drvparms.iaset= true;
			if (source.equals(ni_vectpassup))	drvparms.qpset= true;
			if (source.equals(ni_physunitmap))	drvparms.dmset= true;
			if (source.equals(ni_i2cfreq))		drvparms.i2cfreqset= true;

			// Code 2 discards changes. Code 8 copies the inputs, writes the device parameters
			// through a -configure open when they were read, always writes the driver parameters,
			// and closes.
			if (source.equals(btn_std) && data instanceof Integer)      // Handle standard button
			{
				final int btnkey= (Integer) data;
				switch (btnkey)
				{
					case 2:
						dispose();
						return;

					case 8:
						synchronized (this)
						{
							if (devparmsok)
							{
								getMuiInput();

								try
								{
									long[] ppreply_lh= {0};
									KxclibPeer.peer1(ppreply_lh);
									KxclibPeer.open3(ppreply_lh[0], "-configure", owner.epixDriverParms(), null,null);
									KxclibPeer.setDevParms(ppreply_lh[0], 0,0, devparms);
									KxclibPeer.close3(ppreply_lh[0]);
									KxclibPeer.peer0(ppreply_lh);
								}
								catch (JpxerrnoException exc)
								{
									ErrLog.post((Component) this, (Exception) exc);
								}
							}

							drvparms.writeDriverParms(this);
						}

						dispose();
						return;

					default:
						break;
				}
			}

			setMuiDisable();
		}
	}


	/** Set physunitmap. */
	@Override
	 protected void setPhysUnitMap (final int new_physunitmap)
	{
		// Read-modify-write of the configured device parameters through a temporary -configure
		// open, changing only physunitmap. Bits above 16 are cut by the short cast. Errors are
		// posted; close errors are ignored.
		final Kxcdevparms dparm= new Kxcdevparms();
		Kxclib bl= null;
		try
		{
			bl= new Kxclib();
			bl.open("-configure", epixDriverParms(), null,null);
			bl.getDevParms(0,0, dparm);
			dparm.physunitmap= (short) new_physunitmap;
			bl.setDevParms(0,0, dparm);
		}
		catch (JpxerrnoException e)
		{
			ErrLog.post(this, e);
		}
		finally
		{
			try { if (bl != null) bl.close();
				} catch (JpxerrnoException closeexc) {}
			bl= null;
		}
	}


	//*Misc*************


	/**
	Obtain Kxcdevparms for this configuration.
	@return null if problem.
	*/
	protected Kxcdevparms getKxcdevparms()
	{
	    // Returns the configured device parameters of unit 0, or null after posting an error.
	    final Kxcdevparms dparm= new Kxcdevparms();
		Kxclib bl= null;
		try
		{
			bl= new Kxclib();
			bl.open("-configure", epixDriverParms(), null,null);
			bl.getDevParms(0,0, dparm);
		}
		catch (JpxerrnoException e)
		{
			ErrLog.post(this, e);
			return null;
		}
		finally
		{
			try { if (bl != null) bl.close();
				} catch (JpxerrnoException closeexc) {}
			bl= null;
		}
		return dparm;
	}


	/**
	Obtain Kxcdevparms for a unit.
	@param physUnit unit.
	@return null if problem.
	*/
	protected Kxcdevparms getKxcdevparms (final int physUnit)
	{
	    final Kxcdevparms dparm= new Kxcdevparms();
		Kxclib bl= null;
		try
		{
			bl= new Kxclib();
			// physUnit goes after -DM in decimal as a unit map, so callers pass a bitmap such as
			// 0b1001, not a unit number.
			bl.open("-configure", "-DM "+Integer.toString(physUnit) + epixDriverParms(), null,null);
			bl.getDevParms(0,0, dparm);
		}
		catch (JpxerrnoException e)
		{
			ErrLog.post(this, e);
			return null;
		}
		finally
		{
			try { if (bl != null) bl.close();
				} catch (JpxerrnoException closeexc) {}
			bl= null;
		}
		return dparm;
	}


	/**
	Perform XCLIB open with tentative physunitmap to confirm unit exists and access device info.
	@param unit board number.
	@param unit_mask mask of units.
	@param unitmax limit passed to the lowest set bit search.
	*/
	 private Kpxdevinfo getPXDevInfo (final int unit, final int unit_mask, final int unitmax)
	 throws JpxdevfaultException, JpxerrnoException
	{
		// unit is not used; the bit index comes from IntX.lsbIndex over unit_mask with unitmax as
		// its second argument.
		return getPXDevInfo ( IntX.lsbIndex(unit_mask, unitmax));
	}


	/** Obtain Kpxdevinfo for unit bit, which must not be active. */
	 private Kpxdevinfo getPXDevInfo (final int bit)
	 throws JpxdevfaultException, JpxerrnoException
	{
		// Valid only while no client is open, hence the check on the first slot.
		if (Kxclib.xcliblist[0] != null) throw new IllegalStateException();   // internal error

		final Kpxdevinfo dinfo= new Kpxdevinfo();
		// The configured unit map is read before the probe and restored in finally, whatever
		// happens during it.
		final int ooldphysunitmap= getPhysUnitMap();
		try
		{
			long[] ppreply_lh= {0};
			KxclibPeer.peer1(ppreply_lh);
			try
			{
				// The probe opens only bit's unit, so bit 3 gives -DM 8, first with an empty first
				// option and then with "-00".
				KxclibPeer.open3(ppreply_lh[0], "", "-DM " +Integer.toString(1 << bit) + epixDriverParms(), "default", null);
			}
			catch (JpxerrnoException ecode)
			{
				try
				{
					KxclibPeer.open3(ppreply_lh[0], "-00", "-DM " +Integer.toString(1 << bit) + epixDriverParms(), "default", null);
				}
				catch (JpxerrnoException ecode2)
				{
					// When both attempts fail, the device fault is fetched and thrown with the
					// second error code and function name.
					final Kpxdevfault fault= new Kpxdevfault();
					KxclibPeer.getFault(ppreply_lh[0], -1,0, fault);
					throw new JpxdevfaultException(ecode2.errcode, ecode2.funcName, fault);
				}
			}
			// Device info is read only after a successful open.
			KxclibPeer.getDevInfo(ppreply_lh[0], 1, 0, dinfo);
			KxclibPeer.close3(ppreply_lh[0]);
			KxclibPeer.peer0(ppreply_lh);
		}
		finally
		{
			setPhysUnitMap(ooldphysunitmap);
		}
		return dinfo;
	}



	/**
	 * insub must be 0 to 255; device is not range checked. The keeper's own array element is
	 * returned, so callers change the keeper through it.
	 */
	private XXLIBOpenParms.ModelParms getModelParms( int device, XCLIBOpenParms parms, int insub ) throws IllegalArgumentException {
		if ( insub < 0 || insub >= 256 )
			throw new IllegalArgumentException();
		return parms.units[device].models[insub];
	}


	/**
	 * Board information dialog: one panel for a single unit, otherwise one card per unit across
	 * all clients, labelled with the unit noun and a running number.
	 */
	class Info extends MuiDialog implements Observer, MuiInputee {
		MuiStdBtn btn_std;

		public Info( MuiFrame f, MuiInputee anc ) {
			super( f, anc, Kxclib.xclibsOffline.getBoardName() + " " + "Board Info", false, 100 );
			MoiFrases mr = new MoiFrases(getClass());
			setNameTitleSpc( Kxclib.xclibsOffline.getBoardName(), mr, "Board Info" );
			swingSetLayout( new BorderLayout() );
			int ord = 0;
			if ( Kxclib.nClientsUnits() == 1 ) {
				swingAdd( "North", new XCUnitInfoPanel( Kxclib.xcliblist[0], 0 ) );
			} else {
				MuiCard card = new MuiCard();
				for ( int ic=0; ic<Kxclib.nClients(); ic++ )
					for ( int iu=0; iu<Kxclib.xcliblist[ic].nUnits(); iu++ )
						card.addCard( mr,
							Kxclib.xcliblist[ic].getBoardUnitNoun() + " " + Integer.toString(ord++),
								new MuiBox1( null,
									new XCUnitInfoPanel( Kxclib.xcliblist[ic], iu ) ) );
				swingAdd( "North", card );
			}
			// A close button exists only when the GUI asks for explicit close buttons.
			if ( XXAP.guiExplicitCloseButton() ) {
				btn_std = new MuiStdBtn( this, 256, 64 );
				swingAdd( "South", new MuiFlowPanel( btn_std ) ); }
			pack(); AwtX.moveMe(this,10); setVisible(true); AwtX.moveMe(this,10);
			// Watches client 0 and disposes itself on any notice starting with "close", which
			// doClose sends before closing.
			Kpxlib xclib = Kxclib.xcliblist[0];
			if ( xclib != null ) xclib.addObserver( this ); }
		@Override	// from Component
		public void dispose() {
			Kpxlib xclib = Kxclib.xcliblist[0];
			if ( xclib != null ) xclib.deleteObserver( this );
			super.dispose(); }
		@Override	// interface Observer
		public void update( Observable o, Object data ) {
			if ( o == Kxclib.xcliblist[0] && data instanceof String && ((String)data).startsWith("close") )
				dispose(); }
		@Override
		public void muiAction( Object that, Object code, Object aux ) {
			if ( that.equals( btn_std ) && code instanceof Integer )
				switch ( (Integer)code ) {
					case	256:
						dispose(); break; } } }


	/**
	 * Camera and format selection dialog. It edits a copy of the keeper, so Cancel leaves the
	 * keeper untouched; OK copies the per-model parameters back and may run doOpen.
	 */
	class Camera extends MuiDialog implements MuiInputee {
		MuiStdBtn btn_std;
		XCLIBOpenParms parms;
		boolean autoopen;
		boolean autolive;
		boolean autoclear;
		boolean popup;
		XCLIBOpenDialog xcod;

		CameraUnit[] pan_unit = new CameraUnit[ 16 ];

		public Camera( MuiFrame f, MuiInputee anc, XCLIBOpenDialog o, boolean autoopen, boolean popup, boolean autolive, boolean autoclear )
				throws JpxdevfaultException, JpxerrnoException {
			super( f, anc, Kxclib.xclibsOffline.getBoardName() + " " + "Open Camera & Format", false, 100 );
			MoiFrases mr = new MoiFrases(getClass());
			setNameTitleSpc( Kxclib.xclibsOffline.getBoardName(), mr, "Open Camera & Format" );
			// Only the per-model parameters are copied back on OK; model overrides are written to
			// the keeper directly by CameraUnit.
			parms = (XCLIBOpenParms) XCLIBOpenParms.getKeeperCopy();
			this.autoopen = autoopen;
			this.autolive = autolive;
			this.autoclear = autoclear;
			xcod = o;
			this.popup = popup;
			int multiunits = 0;		// camera selected units, bitmap
			// Same unit-map priority as doOpen, except that 0 falls back to unit 0 alone, map 1.
			if ( parms.multipleSlctAll != 0 )
				multiunits = multipleDeviceSelections( null, new Kxclib(), parms, null, false, null );
			else if ( parms.multipleUnits >= 0 )
				multiunits = parms.multipleUnits;
			else
				multiunits = getPhysUnitMap();
			if ( multiunits == 0 )
				multiunits = 1;
			int nRows = 0;
			// Outside mode 1, units of the same model share one panel. Each selected unit is
			// probed for its model, mapCommonUnits groups equal models, a panel is built per
			// group, and nRows counts all units of all groups. A unit reporting model 0 is never
			// grouped and gets no panel.
			if ( parms.multipleMode != 1 ) {
				Kpxdevinfo kpxdevinfo;
				int[] details = new int[ IntX.bitcount(multiunits) ];
				int[] gang = new int[ IntX.bitcount(multiunits) ];
				int cnt[] = { 0 };
				boolean firstGang[] = { false };
				int row = 0;		// index of the next selected unit
				for ( int b=0, m=multiunits; m!=0; m>>=1, b++ )
					if ( (m&1)!=0 ) {
						// row is the position in the selection, so details is ordered by
						// selection, not by physical unit.
						kpxdevinfo = getPXDevInfo( 0, multiunits, row );
						details[row++] = kpxdevinfo.model;
					}
				mapCommonUnits( details, gang, cnt, firstGang );
				for ( int b=0; b<gang.length; b++ )
					if ( gang[b] != 0 ) {
						// Maps the first member of the group from its selection position to a
						// physical unit for the panel slot and its label.
						int unit = IntX.lsbIndex(multiunits,IntX.lsbIndex(gang[b]));
						pan_unit[unit] = new CameraUnit( this, mr, unit, 0, parms.units[unit],
							Kxclib.xclibsOffline.getBoardUnitNoun() + " " + Integer.toString(unit) + ":" );
						nRows += IntX.bitcount(gang[b]); }
			} else {
				// Mode 1: one panel per selected physical unit, b being its bit index.
				for ( int b=0, m=multiunits; m!=0; m>>=1, b++ )
					if ( (m&1)!=0 ) {
						pan_unit[b] = new CameraUnit( this, mr, b, 0, parms.units[b], Kxclib.xclibsOffline.getBoardUnitNoun()+" "+Integer.toString(b)+":" );
						nRows++;
					} }

			btn_std = new MuiStdBtn( this, 10 );
			swingSetLayout( new BorderLayout() );
			// With one row the panel is shown directly; otherwise each panel becomes a card titled
			// by its unit.
			if ( nRows == 1 ) {
				for ( int u=0; u<pan_unit.length; u++ )
					if ( pan_unit[u] != null ) {
						swingAdd( "North", pan_unit[u] );
						break; } }
			else {
				MuiCard card = new MuiCard();
				for ( int u=0; u<pan_unit.length; u++ )
					if ( pan_unit[u] != null )
						card.addCard( mr, Kxclib.xclibsOffline.getBoardUnitNoun() + " " + Integer.toString(u),
								new MuiBox1( null, pan_unit[u] ) );
				swingAdd( "North", card ); }
			swingAdd( "South", btn_std );
			pack(); AwtX.moveMe(this,10); setVisible(true); AwtX.moveMe(this,10); }
		@Override
		public void muiAction( Object that, Object code, Object aux ) {
			if ( that.equals( btn_std ) && code instanceof Integer )
				switch ( (Integer)code ) {
					case	2:
						dispose(); break;
					case	8:
						synchronized( this ) {
							// Copies every public field of every model's parameters, 16 units by
							// 256 models, from the edited copy into the keeper.
							for ( int device=0; device<16; device++ )
								for ( int insub=0; insub<256; insub++ )
									JavaX.classPublicFieldCopy(
										parms.units[device].models[insub], XCLIBOpenParms.keeper.units[device].models[insub] ); }
						dispose();
						synchronized( this ) {
							// The dialog is already disposed here. With autoopen the board is
							// opened with faults reported; otherwise the owning dialog is reshown
							// when popup asks for it.
							if ( autoopen )
								if ( doOpen( getFrame(), null, autoopen, autolive, true, autoclear ) )
									XXAPFrame.setToolTask(true);
							if ( ! autoopen && popup )
								xcod.setVisible(true); }
						break; } } 
		}

	/**
	 * Shows the fixed explanation with explain filled into its placeholder, in a dialog or as a
	 * logged story.
	 */
	private void explainEXX( MuiFrame f, Frase anc, String eid, boolean showDialog, String explain ) {
		MoiFrases rsc = new MoiFrases(getClass());
		Frase explanation =
			rsc.ftext("The {0} frame grabber includes an eeprom which can be preset to specify the default camera and format.  The eeprom of this {0} frame grabber has not been pre-programmed to select a specific camera or format; a camera and/or format from the list must be chosen.");
		if ( showDialog )
			new MuiMesgDialog( f, anc, eid,
					Frase.roff( MuiStyle.largeLabelFont(), MuiAWT.getScreenWorkWidth()/2, Frase.format( explanation, new Frase(explain) ) ), MuiStyle.largeLabelFont() );
		else
			ErrLog.postStory( 0, this, "", Frase.format( explanation, new Frase(explain) ) ); }
	/**
	 * Same as explainEXX with the longer text used for boards lacking a camera code.
	 */
	private void explainDXX( MuiFrame f, Frase anc, String eid, boolean showDialog, String explain ) {
		MoiFrases rsc = new MoiFrases(getClass());
		Frase explanation =
			rsc.ftext("This {0} frame grabber is a multi-camera demonstration board and is intended only for demonstration purposes.\n"+
			"\n"+
			"This {0} frame grabber is intended for use by camera manufacturers, dealers, or representatives who demonstrate"+
			" multiple cameras of a single manufacturer and whom are intimately familiar with the differences and cross-compatibility"+
			" of the various cameras.\n"+
			"\n"+
			"This {0} frame grabber does not have a camera specific identification code.  A list of user-selectable camera choices"+
			" is presented; one camera must be chosen.  Any 'Last used Video Setup' is ignored; a default Video Setup"+
			" is always used, as per the chosen camera."+
			"  This {0} frame grabber may not work with all listed choices, or may not provide of all features that are otherwise supported.\n"+
			"\n"+
			"The commercial version of the {0} frame grabber features an identification code which indicates the specific camera(s) supported."+
			"  The identification code allows software to be automatically configured for that frame grabber.");
		if ( showDialog )
			new MuiMesgDialog( f, anc, eid,
					Frase.roff( MuiStyle.largeLabelFont(), MuiAWT.getScreenWorkWidth()/2, Frase.format( explanation, new Frase(explain) ) ), MuiStyle.largeLabelFont() );
		else
			ErrLog.postStory( 0, this, "", Frase.format( explanation, new Frase(explain) ) ); }


	/**
	 * Panel for one physical unit. It shows the detected board model and the software
	 * configuration boxes, either for the configured model only or for every model when hidden
	 * models may be shown.
	 *
	 * One panel per physical unit. Events from its lists, checkboxes and explanation buttons
	 * arrive through muiAction and are written into unitparms. A model change is also written into
	 * XCLIBOpenParms.keeper.units[physunit].
	 */
	class CameraUnit extends MuiPanel implements MuiInputee {

		/**
		 * Per-model input controls. The arrays are indexed by model slot mx, parallel to
		 * unitparms.models, with 256 slots each. A null slot means that model has no control, and
		 * every loop here skips such slots or fails to match them.
		 */
		MuiDoxInput[] dox_videosetup = new MuiDoxInput[256];
		MuiLabel[] lab_fmtstatus = new MuiLabel[256];
		MuiListInput[] lst_submodel = new MuiListInput[256];
		MuiListInput[] lst_subformat = new MuiListInput[256];
		MuiTextInput[] txt_realsubmodel = new MuiTextInput[256];
		MuiButton[] btn_explain = new MuiButton[256];
		MuiNumInput[] ni_realsubmodel = new MuiNumInput[256];

		MuiTextInput		txt_realmodel;
		MuiListInput      	lst_model;

		Kpxdevinfo			pxdevinfo;
		int					physunit;
		XXLIBOpenParms.UnitParms unitparms;
		Camera				cam;

		/**
		 * When true, every model box is built instead of only the configured model's.
		 */
		boolean showAllModels = XXAP.okObscureEPIX();

		Frase mesgSlctMan2;
		Frase mesgSlctMan3;
		Frase mesgSlctAuto1c;
		Frase mesgSlctAuto2c;
		Frase mesgSlctAuto3c;
		Frase mesgSlctAuto3d;
		Frase mesgSlctAuto1cv;
		Frase mesgSlctAuto2cv;

		/**
		 * Select the setup-choice variant: newLastUsedGui adds the status label and ties list
		 * activity to the choice, newGuiDox3 adds a third choice, doxUsesField binds the choice to
		 * the model's field by name.
		 */
		boolean newLastUsedGui= false;
		boolean newGuiDox3 = false;
		boolean doxUsesField= false;
		private static final int SETUPSELECT = 2;
		private static final int SETUPEEPROM = 3;
		private static final int STYLE_SUBMODEL = 1;
		private static final int STYLE_PRESET = 3;
		private static final int UNDEF_UNKNOWN = 117;	// 'u' Unknown
		private static final int UNDEF_DEFAULT = 100;	// 'd' Default


		/**
		 * Builds one unit's panel: reads the board identity, shows its model and optional override
		 * list, then one configuration box per candidate model. getPXDevInfo requires that no
		 * client is open.
		 */
		public CameraUnit(
					Camera cam,
					MoiFrases frases,
					int physunit,
					int indx,
					XXLIBOpenParms.UnitParms unitparms,
					String prefix)
				throws JpxerrnoException, JpxdevfaultException
		{
			super();

			MuiBoxN pxmodelbox;

			this.physunit = physunit;
			this.unitparms = unitparms;
			this.cam = cam;

			String strFrameGrabberModel = "Frame Grabber Model";

			mesgSlctMan2 = frases.ftext(
				"Demo version of {0} found!!  A submodel, as per camera used, must be selected!!");

			mesgSlctAuto1cv = frases.ftext(
				"Camera or video selection is preset, as coded into the {0}.");
			mesgSlctAuto2cv = frases.ftext(
				"Camera or video selection is preset, as coded into the {0}. You may choose any alternate camera or video type which is compatible with this {0}.");

			mesgSlctAuto1c = frases.ftext(
				"Camera selection is preset, as coded into the {0}.");
			mesgSlctAuto2c = frases.ftext(
				"Camera selection is preset, as coded into the {0}. You may choose any alternate camera which is compatible with this {0}.");

			mesgSlctAuto3c = frases.ftext(
				"Camera selection is preset, as pre-programmed into the {0}. You may choose an alternate camera, or choose 'Generic Camera Link'.");

			mesgSlctAuto3d = frases.ftext(
				"Camera selection is preset, as pre-programmed into the {0}. You may choose an alternate camera, or choose 'Generic LVDX'.");

			mesgSlctMan3 = frases.ftext(
				"This {0} has not been preset with a default camera selection!  You must choose a camera, or choose 'Generic Camera Link'.");

			String strConfigureAsSubmodel = "Configure as Submodel";
			String strConfigureForCameraFmt = "Configure for Camera & Format";
			String strConfigureSwSubmodel = "Configure Software for Submodel";
			String strConfigureSwCameraFmt = "Configure Software for Camera & Format";


			// Empty until the board model is known.
			RefStringVar varModel = new RefStringVar(
				"");

			// Read board/submodel identification.
			pxdevinfo = getPXDevInfo(physunit);

			// If need to defeat prior forced model for different board.
			if (unitparms.modelOverride != 0
				&& unitparms.lastModelOverrode != pxdevinfo.model)
			{
				// An override recorded for another board model no longer matches:
				// lastModelOverrode is cleared, so doOpen will not apply it, while modelOverride
				// itself is kept.
				unitparms.lastModelOverrode = 0;
			}

			// Reflect board/submodel identification.
			txt_realmodel = new MuiTextInput(
				this,
				frases,
				strFrameGrabberModel,
				prefix + "Imaging Board Model",
				varModel,
				MuiStyle.strWidth,
				false,
				43);
			// The field is first built empty, then given the model name through setVar.
			varModel = new RefStringVar(
				PIXCI.modelName(pxdevinfo.model));
			txt_realmodel.setVar(varModel);

			// Alternate model choices, when all models may be shown.
			if (XXAP.okObscureEPIX()) {
				// The initial value is the configured model, so the list shows an override when
				// one exists.
				lst_model = new MuiListInput(
					this,
					new RefIntVar(configuredAsModel()),
					frases,
					"Configure Software for Model",
					prefix + "Configure as Model",
					MuiStyle.strWidth,
					true,
					32);
				// enumModel(ii) gives model codes until a negative value ends the list.
				for (int ii = 0; PIXCI.enumModel(ii) >= 0; ii++)
				{
					lst_model.addItem(
						frases,
						PIXCI.modelName(PIXCI.enumModel(ii)),
						PIXCI.enumModel(ii));
				}
			}

			// Place model selections into box.
			pxmodelbox = new MuiBoxN(frases, "Model", new GridBagLayout());
			AwtX.gridBagAdd(
				pxmodelbox,
				0, -1, 1, 1, GridBagConstraints.WEST, txt_realmodel);
			if (lst_model != null) {
				AwtX.gridBagAdd(
					pxmodelbox,
					0, -1, 1, 1, GridBagConstraints.WEST, lst_model);
			}

			// Model codes, as returned by configuredAsModel():
			// 1		PIXCI(R) SV2
			// 2		PIXCI(R) SV3
			// 4		PIXCI(R) SV4
			// 5, 6, 8	PIXCI(R) D/D24/D32
			// 7		PIXCI(R) A
			// 10		PIXCI(R) SV5
			// 11		PIXCI(R) D2X
			// 12		pixeLYNX(tm) D2X
			// 13		Hi-Dcam(R)II CL3SD
			// 14		PIXCI(R) CL1
			// 15		PIXCI(R) D3X
			// 16		PIXCI(R) CL3SD
			// 17		PIXCI(R) CL2
			// 18		PIXCI(R) SI
			// 19		PIXCI(R) SV6
			// 20		PIXCI(R) E1
			// 21		PIXCI(R) E1DB
			// 22		PIXCI(R) CL1/AA
			// 23, 68	PIXCI(R) E4
			// 24		PIXCI(R) E1/AA
			// 25		PIXCI(R) E1DB/AA
			// 26, 71	PIXCI(R) EL1
			// 27, 69	PIXCI(R) E4DB
			// 28		PIXCI(R) EC1
			// 29, 72	PIXCI(R) EL1DB
			// 30		pixeLYNX(tm) D2X/AA
			// 31		PIXCI(R) EL1/AA
			// 32		PIXCI(R) EL1/IR
			// 33		PIXCI(R) EL1DB/IR
			// 34		PIXCI(R) SI4a
			// 35		PIXCI(R) SI/IU
			// 36		PIXCI(R) SI4/IU
			// 37		PIXCI(R) ECB1
			// 38		PIXCI(R) EB1
			// 39		PIXCI(R) EB1-PoCL
			// 40		PIXCI(R) SI1
			// 41		PIXCI(R) ECB1-34
			// 42		PIXCI(R) ECB2
			// 43		PIXCI(R) SI2
			// 44		PIXCI(R) SV7
			// 45		PIXCI(R) SI2/IU
			// 46		PIXCI(R) ELS2
			// 47		PIXCI(R) A310
			// 48		PIXCI(R) E8
			// 49		PIXCI(R) E8DB
			// 50		PIXCI(R) E8CAM
			// 51		PIXCI(R) EC1/UIS
			// 52		PIXCI(R) D3XE
			// 53		PIXCI(R) SV8
			// 54		PIXCI(R) e104x4-2f
			// 55		PIXCI(R) TNTX1
			// 56		PIXCI(R) e104x4-4b
			// 57		PIXCI(R) e104x4-f2b(f)
			// 58		PIXCI(R) e104x4-f2b(b)
			// 59		PIXCI(R) A110
			// 60		PIXCI(R) EB1mini
			// 61		PIXCI(R) E4G2-2F
			// 62		PIXCI(R) E4G2-4B
			// 63		PIXCI(R) E4G2-F2B(b)
			// 64		PIXCI(R) E4G2-F2B(f)
			// 65		PIXCI(R) EB1mini/NG
			// 66		PIXCI(R) EB1tg
			// 67		PIXCI(R) SI4b
			// 70		PIXCI(R) A110/7I1O
			// 73		PIXCI(R) E4TX2-2F
			// 74		PIXCI(R) E4TX2-4B
			// 75		PIXCI(R) E4TX2-F2B(b)
			// 76		PIXCI(R) E4TX2-F2B(f)
			// 77		PIXCI(R) miniH2B
			// 78		PIXCI(R) miniH2F
			// 79		PIXCI(R) EB1G2
			// 80		PIXCI(R) EB1G2-PoCL
			// 81		PIXCI(R) EB1miniTg
			// 82		PIXCI(R) miniH2x4F
			// 83		PIXCI(R) mf2280

			// Specific unit characteristics alterable in software.
			// Holds the last model box built.
			MuiBoxN lastbox = null;

			// Configure for PIXCI(R) SV2 series.
			MuiBoxN sv2 = null;
			// Each box is built when all models are shown or when it matches the configured model.
			// configuredAsModel() is called afresh at every test. lastbox is overwritten by every
			// box built, so it ends up holding the last one.
			if (showAllModels
				|| configuredAsModel() == 1)
			{
				sv2 = makemodelboxStyle1(
					frases,
					1,
					"PIXCI\u00AE SV2",
					strConfigureSwCameraFmt,
					strConfigureForCameraFmt,
					100,
					prefix);
				lastbox = sv2;
			}

			// Configure for PIXCI(R) SV3 series.
			MuiBoxN sv3 = null;
			if (showAllModels
				|| configuredAsModel() == 2)
			{
				sv3 = makemodelboxStyle1(
					frases,
					2,
					"PIXCI\u00AE SV3",
					strConfigureSwCameraFmt,
					strConfigureForCameraFmt,
					100,
					prefix);
				lastbox = sv3;
			}

			// Configure for PIXCI(R) SV4 series.
			MuiBoxN sv4 = null;
			if (showAllModels
				|| configuredAsModel() == 4)
			{
				sv4 = makemodelboxStyle1(
					frases,
					4,
					"PIXCI\u00AE SV4",
					strConfigureSwCameraFmt,
					strConfigureForCameraFmt,
					100,
					prefix);
				lastbox = sv4;
			}

			// Configure for PIXCI(R) SV5 series.
			MuiBoxN sv5 = null;
			if (showAllModels
				|| configuredAsModel() == 10)
			{
				sv5 = makemodelboxStyle1(
					frases,
					10,
					"PIXCI\u00AE SV5",
					strConfigureSwCameraFmt,
					strConfigureForCameraFmt,
					100,
					prefix);
				lastbox = sv5;
			}

			// Configure for PIXCI(R) SV6 series.
			MuiBoxN sv6 = null;
			if (showAllModels
				|| configuredAsModel() == 19)
			{
				sv6 = makemodelboxStyle1(
					frases,
					19,
					"PIXCI\u00AE SV6",
					strConfigureSwCameraFmt,
					strConfigureForCameraFmt,
					100,
					prefix);
				lastbox = sv6;
			}

			// Configure for PIXCI(R) SV7 series.
			MuiBoxN sv7 = null;
			if (showAllModels
				|| configuredAsModel() == 44)
			{
				sv7 = makemodelboxStyle1(
					frases,
					44,
					"PIXCI\u00AE SV7",
					strConfigureSwCameraFmt,
					strConfigureForCameraFmt,
					100,
					prefix);
				lastbox = sv7;
			}

			// Configure for PIXCI(R) D series as submodel.
			MuiBoxN d = null;
			if (showAllModels
				|| configuredAsModel() == 5
				|| configuredAsModel() == 8
				|| configuredAsModel() == 6)
			{
				// One box serves codes 5, 8 and 6, and fixonexpress is true for any of them.
				d = makemodelboxStyleD(
					frases,
					5,
					(configuredAsModel() == 5
						|| configuredAsModel() == 8
						|| configuredAsModel() == 6),
					"PIXCI\u00AE D/D24/D32",
					"PIXCI\u00AE D, D24, or D32",
					strConfigureSwSubmodel,
					strConfigureAsSubmodel,
					117,
					prefix);
				lastbox = d;
			}

			// Configure for PIXCI(R) A series as submodel.
			MuiBoxN dA = null;
			if (showAllModels
				|| configuredAsModel() == 7)
			{
				dA = makemodelboxStyleD2X(
					frases,
					7,
					configuredAsModel() == 7,
					"PIXCI\u00AE A",
					strConfigureSwSubmodel,
					strConfigureAsSubmodel,
					117,
					prefix);
				lastbox = dA;
			}

			// Configure for PIXCI(R) D2X series as submodel.
			MuiBoxN d2x = null;
			if (showAllModels
				|| configuredAsModel() == 11)
			{
				d2x = makemodelboxStyleD2X(
					frases,
					11,
					configuredAsModel() == 11,
					"PIXCI\u00AE D2X",
					strConfigureSwSubmodel,
					strConfigureAsSubmodel,
					117,
					prefix);
				lastbox = d2x;
			}

			// Configure for pixeLYNX(tm) D2X series as submodel.
			MuiBoxN l2x = null;
			if (showAllModels
				|| configuredAsModel() == 12)
			{
				l2x = makemodelboxStyleD2X(
					frases,
					12,
					configuredAsModel() == 12,
					"pixeLYNX(tm) D2X",
					strConfigureSwSubmodel,
					strConfigureAsSubmodel,
					117,
					prefix);
				lastbox = l2x;
			}

			// Configure for pixeLYNX(tm) D2X/AA series as submodel.
			MuiBoxN l2xaa = null;
			if (showAllModels
				|| configuredAsModel() == 30)
			{
				l2xaa = makemodelboxStyleD2X(
					frases,
					30,
					configuredAsModel() == 30,
					"pixeLYNX(tm) D2X/AA",
					strConfigureSwSubmodel,
					strConfigureAsSubmodel,
					117,
					prefix);
				lastbox = l2xaa;
			}

			// Configure for PIXCI(R) D3X series as submodel.
			MuiBoxN d3x = null;
			if (showAllModels
				|| configuredAsModel() == 15)
			{
				d3x = makemodelboxStyleD2X(
					frases,
					15,
					configuredAsModel() == 15,
					"PIXCI\u00AE D3X",
					strConfigureSwSubmodel,
					strConfigureAsSubmodel,
					117,
					prefix);
				lastbox = d3x;
			}

			// Configure for PIXCI(R) D3XE series as submodel.
			MuiBoxN d3xe = null;
			if (showAllModels
				|| configuredAsModel() == 52)
			{
				d3xe = makemodelboxStyleD3XE(
					frases,
					52,
					configuredAsModel() == 52,
					"PIXCI\u00AE D3XE",
					strConfigureSwCameraFmt,
					strConfigureAsSubmodel,
					117,
					prefix);
				lastbox = d3xe;
			}

			// Configure for PIXCI(R) TNTX1 series as submodel.
			MuiBoxN tx1 = null;
			if (showAllModels
				|| configuredAsModel() == 55)
			{
				tx1 = makemodelboxStyleD2X(
					frases,
					55,
					configuredAsModel() == 55,
					"PIXCI\u00AE TNTX1",
					strConfigureSwSubmodel,
					strConfigureAsSubmodel,
					117,
					prefix);
				lastbox = tx1;
			}

			// Configure for PIXCI(R) CL3SD series as submodel.
			MuiBoxN cl3sd = null;
			if (showAllModels
				|| configuredAsModel() == 16)
			{
				cl3sd = makemodelboxStyleD2X(
					frases,
					16,
					configuredAsModel() == 16,
					"PIXCI\u00AE CL3SD",
					strConfigureSwSubmodel,
					strConfigureAsSubmodel,
					117,
					prefix);
				lastbox = cl3sd;
			}

			// Configure for Hi-Dcam(R)II CL3SD series as submodel.
			MuiBoxN hdcamCL3SD = null;
			if (showAllModels
				|| configuredAsModel() == 13)
			{
				hdcamCL3SD = makemodelboxStyleD2X(
					frases,
					13,
					configuredAsModel() == 13,
					"Hi-Dcam\u00AEII CL3SD",
					strConfigureSwSubmodel,
					strConfigureAsSubmodel,
					117,
					prefix);
				lastbox = hdcamCL3SD;
			}

			// Configure for PIXCI(R) A310 series.
			MuiBoxN a310 = null;
			if (showAllModels
				|| configuredAsModel() == 47)
			{
				a310 = makemodelboxStyleA310(
					frases,
					47,
					configuredAsModel() == 47,
					"PIXCI\u00AE A310",
					strConfigureSwCameraFmt,
					strConfigureAsSubmodel,
					117,
					prefix);
				lastbox = a310;
			}
			// Configure for PIXCI(R) A110 series.
			MuiBoxN a110 = null;
			if (showAllModels
				|| configuredAsModel() == 59)
			{
				a110 = makemodelboxStyleA310(
					frases,
					59,
					configuredAsModel() == 59,
					"PIXCI\u00AE A110",
					strConfigureSwCameraFmt,
					strConfigureAsSubmodel,
					117,
					prefix);
				lastbox = a110;
			}
			// Configure for PIXCI(R) A110/7I1O series.
			MuiBoxN a1107I1O = null;
			if (showAllModels
				|| configuredAsModel() == 70)
			{
				a1107I1O = makemodelboxStyleA310(
					frases,
					70,
					configuredAsModel() == 70,
					"PIXCI\u00AE A110/7I1O",
					strConfigureSwCameraFmt,
					strConfigureAsSubmodel,
					117,
					prefix);
				lastbox = a1107I1O;
			}

			// Configure for PIXCI(R) SV8 series.
			MuiBoxN sv8 = null;
			if (showAllModels
				|| configuredAsModel() == 53)
			{
				sv8 = makemodelboxStyleA310(
					frases,
					53,
					configuredAsModel() == 53,
					"PIXCI\u00AE SV8",
					strConfigureSwCameraFmt,
					strConfigureAsSubmodel,
					117,
					prefix);
				lastbox = sv8;
			}

			// Configure for PIXCI(R) CL1 series as submodel.
			MuiBoxN cl1 = null;
			if (showAllModels
				|| configuredAsModel() == 14)
			{
				cl1 = makemodelboxStyleCL1(
					frases,
					14,
					configuredAsModel() == 14,
					"PIXCI\u00AE CL1",
					strConfigureSwSubmodel,
					strConfigureAsSubmodel,
					117,
					prefix);
				lastbox = cl1;
			}

			// Configure for PIXCI(R) CL1/AA series as submodel.
			MuiBoxN cl1aa = null;
			if (showAllModels
				|| configuredAsModel() == 22)
			{
				cl1aa = makemodelboxStyleCL1(
					frases,
					22,
					configuredAsModel() == 22,
					"PIXCI\u00AE CL1/AA",
					strConfigureSwSubmodel,
					strConfigureAsSubmodel,
					117,
					prefix);
				lastbox = cl1aa;
			}

			// Configure for PIXCI(R) SI series as submodel.
			MuiBoxN si = null;
			if (showAllModels
				|| configuredAsModel() == 18)
			{
				si = makemodelboxStyleCL1(
					frases,
					18,
					configuredAsModel() == 18,
					"PIXCI\u00AE SI",
					strConfigureSwSubmodel,
					strConfigureAsSubmodel,
					117,
					prefix);
				lastbox = si;
			}

			// Configure for PIXCI(R) SI/IU series as submodel.
			MuiBoxN siiu = null;
			if (showAllModels
				|| configuredAsModel() == 35)
			{
				siiu = makemodelboxStyleCL1(
					frases,
					35,
					configuredAsModel() == 35,
					"PIXCI\u00AE SI/IU",
					strConfigureSwSubmodel,
					strConfigureAsSubmodel,
					117,
					prefix);
				lastbox = siiu;
			}

			// Configure for PIXCI(R) SI1 series as submodel.
			MuiBoxN si1 = null;
			if (showAllModels
				|| configuredAsModel() == 40)
			{
				si1 = makemodelboxStyleCL1(
					frases,
					40,
					configuredAsModel() == 40,
					"PIXCI\u00AE SI1",
					strConfigureSwSubmodel,
					strConfigureAsSubmodel,
					117,
					prefix);
				lastbox = si1;
			}

			// Configure for PIXCI(R) SI2 series as submodel.
			MuiBoxN si2 = null;
			if (showAllModels
				|| configuredAsModel() == 43)
			{
				si2 = makemodelboxStyleCL1(
					frases,
					43,
					configuredAsModel() == 43,
					"PIXCI\u00AE SI2",
					strConfigureSwSubmodel,
					strConfigureAsSubmodel,
					117,
					prefix);
				lastbox = si2;
			}

			// Configure for PIXCI(R) SI2/IU series as submodel.
			MuiBoxN si2iu = null;
			if (showAllModels
				|| configuredAsModel() == 45)
			{
				si2iu = makemodelboxStyleCL1(
					frases,
					45,
					configuredAsModel() == 45,
					"PIXCI\u00AE SI2/IU",
					strConfigureSwSubmodel,
					strConfigureAsSubmodel,
					117,
					prefix);
				lastbox = si2iu;
			}

			// Configure for PIXCI(R) SI4a series as submodel.
			MuiBoxN si4a = null;
			if (showAllModels
				|| configuredAsModel() == 34)
			{
				si4a = makemodelboxStyleCL1(
					frases,
					34,
					configuredAsModel() == 34,
					"PIXCI\u00AE SI4a",
					strConfigureSwSubmodel,
					strConfigureAsSubmodel,
					117,
					prefix);
				lastbox = si4a;
			}

			// Configure for PIXCI(R) SI4b series as submodel.
			MuiBoxN si4b = null;
			if (showAllModels
				|| configuredAsModel() == 67)
			{
				si4b = makemodelboxStyleCL1(
					frases,
					67,
					configuredAsModel() == 67,
					"PIXCI\u00AE SI4b",
					strConfigureSwSubmodel,
					strConfigureAsSubmodel,
					117,
					prefix);
				lastbox = si4b;
			}

			// Configure for PIXCI(R) SI4/IU series as submodel.
			MuiBoxN si4iu = null;
			if (showAllModels
				|| configuredAsModel() == 36)
			{
				si4iu = makemodelboxStyleCL1(
					frases,
					36,
					configuredAsModel() == 36,
					"PIXCI\u00AE SI4/IU",
					strConfigureSwSubmodel,
					strConfigureAsSubmodel,
					117,
					prefix);
				lastbox = si4iu;
			}

			// Configure for PIXCI(R) ELS2 series as submodel.
			MuiBoxN els2 = null;
			if (showAllModels
				|| configuredAsModel() == 46)
			{
				els2 = makemodelboxStyleCL1(
					frases,
					46,
					configuredAsModel() == 46,
					"PIXCI\u00AE ELS2",
					strConfigureSwSubmodel,
					strConfigureAsSubmodel,
					117,
					prefix);
				lastbox = els2;
			}

			// Configure for PIXCI(R) E8CAM series as submodel.
			MuiBoxN e8cam = null;
			if (showAllModels
				|| configuredAsModel() == 50)
			{
				e8cam = makemodelboxStyleCL1(
					frases,
					50,
					configuredAsModel() == 50,
					"PIXCI\u00AE E8CAM",
					strConfigureSwSubmodel,
					strConfigureAsSubmodel,
					117,
					prefix);
				lastbox = e8cam;
			}

			// Configure for PIXCI(R) CL2 series as submodel.
			MuiBoxN cl2 = null;
			if (showAllModels
				|| configuredAsModel() == 17)
			{
				cl2 = makemodelboxStyleE1(
					frases,
					17,
					configuredAsModel() == 17,
					"PIXCI\u00AE CL2",
					strConfigureSwCameraFmt,
					strConfigureAsSubmodel,
					117,
					prefix);
				lastbox = cl2;
			}

			// Configure for PIXCI(R) E1 series as submodel.
			MuiBoxN e1 = null;
			if (showAllModels
				|| configuredAsModel() == 20)
			{
				e1 = makemodelboxStyleE1(
					frases,
					20,
					configuredAsModel() == 20,
					"PIXCI\u00AE E1",
					strConfigureSwCameraFmt,
					strConfigureAsSubmodel,
					117,
					prefix);
				lastbox = e1;
			}

			// Configure for PIXCI(R) EL1 series as submodel.
			MuiBoxN el1 = null;
			if (showAllModels
				|| configuredAsModel() == 26
				|| configuredAsModel() == 71)
			{
				// The box appears for code 26 or 71, but fixonexpress is true only for 26, so a
				// board configured as 71 never enters manual selection. The same holds for 72, 69
				// and 68 below.
				el1 = makemodelboxStyleE1(
					frases,
					26,
					configuredAsModel() == 26,
					"PIXCI\u00AE EL1",
					strConfigureSwCameraFmt,
					strConfigureAsSubmodel,
					117,
					prefix);
				lastbox = el1;
			}

			// Configure for PIXCI(R) EC1 series as submodel.
			MuiBoxN ec1 = null;
			if (showAllModels
				|| configuredAsModel() == 28)
			{
				ec1 = makemodelboxStyleE1(
					frases,
					28,
					configuredAsModel() == 28,
					"PIXCI\u00AE EC1",
					strConfigureSwCameraFmt,
					strConfigureAsSubmodel,
					117,
					prefix);
				lastbox = ec1;
			}

			// Configure for PIXCI(R) EC1/UIS series as submodel.
			MuiBoxN ec1uis = null;
			if (showAllModels
				|| configuredAsModel() == 51)
			{
				ec1uis = makemodelboxStyleE1(
					frases,
					51,
					configuredAsModel() == 51,
					"PIXCI\u00AE EC1/UIS",
					strConfigureSwCameraFmt,
					strConfigureAsSubmodel,
					117,
					prefix);
				lastbox = ec1uis;
			}

			// Configure for PIXCI(R) ECB1 series as submodel.
			MuiBoxN ecb1 = null;
			if (showAllModels
				|| configuredAsModel() == 37)
			{
				ecb1 = makemodelboxStyleE1(
					frases,
					37,
					configuredAsModel() == 37,
					"PIXCI\u00AE ECB1",
					strConfigureSwCameraFmt,
					strConfigureAsSubmodel,
					117,
					prefix);
				lastbox = ecb1;
			}

			// Configure for PIXCI(R) ECB1-34 series as submodel.
			MuiBoxN ecb134 = null;
			if (showAllModels
				|| configuredAsModel() == 41)
			{
				ecb134 = makemodelboxStyleE1(
					frases,
					41,
					configuredAsModel() == 41,
					"PIXCI\u00AE ECB1-34",
					strConfigureSwCameraFmt,
					strConfigureAsSubmodel,
					117,
					prefix);
				lastbox = ecb134;
			}

			// Configure for PIXCI(R) ECB2 series as submodel.
			MuiBoxN ecb2 = null;
			if (showAllModels
				|| configuredAsModel() == 42)
			{
				ecb2 = makemodelboxStyleE1(
					frases,
					42,
					configuredAsModel() == 42,
					"PIXCI\u00AE ECB2",
					strConfigureSwCameraFmt,
					strConfigureAsSubmodel,
					117,
					prefix);
				lastbox = ecb2;
			}

			// Configure for PIXCI(R) EB1 series as submodel.
			MuiBoxN eb1 = null;
			if (showAllModels
				|| configuredAsModel() == 38)
			{
				eb1 = makemodelboxStyleE1(
					frases,
					38,
					configuredAsModel() == 38,
					"PIXCI\u00AE EB1",
					strConfigureSwCameraFmt,
					strConfigureAsSubmodel,
					117,
					prefix);
				lastbox = eb1;
			}

			// Configure for PIXCI(R) EB1tg series as submodel.
			MuiBoxN eb1tg = null;
			if (showAllModels
				|| configuredAsModel() == 66)
			{
				eb1tg = makemodelboxStyleE1(
					frases,
					66,
					configuredAsModel() == 66,
					"PIXCI\u00AE EB1tg",
					strConfigureSwCameraFmt,
					strConfigureAsSubmodel,
					117,
					prefix);
				lastbox = eb1tg;
			}

			// Configure for PIXCI(R) EB1miniTg series as submodel.
			MuiBoxN eb1miniTg = null;
			if (showAllModels
				|| configuredAsModel() == 81)
			{
				eb1miniTg = makemodelboxStyleE1(
					frases,
					81,
					configuredAsModel() == 81,
					"PIXCI\u00AE EB1miniTg",
					strConfigureSwCameraFmt,
					strConfigureAsSubmodel,
					117,
					prefix);
				lastbox = eb1miniTg;
			}

			// Configure for PIXCI(R) EB1G2 series as submodel.
			MuiBoxN eb1g2 = null;
			if (showAllModels
				|| configuredAsModel() == 79)
			{
				eb1g2 = makemodelboxStyleE1(
					frases,
					79,
					configuredAsModel() == 79,
					"PIXCI\u00AE EB1G2",
					strConfigureSwCameraFmt,
					strConfigureAsSubmodel,
					117,
					prefix);
				lastbox = eb1g2;
			}

			// Configure for PIXCI(R) EB1G2-PoCL series as submodel.
			MuiBoxN eb1g2pocl = null;
			if (showAllModels
				|| configuredAsModel() == 80)
			{
				eb1g2pocl = makemodelboxStyleE1(
					frases,
					80,
					configuredAsModel() == 80,
					"PIXCI\u00AE EB1G2-PoCL",
					strConfigureSwCameraFmt,
					strConfigureAsSubmodel,
					117,
					prefix);
				lastbox = eb1g2pocl;
			}

			// Configure for PIXCI(R) EB1-PoCL series as submodel.
			MuiBoxN eb1pocl = null;
			if (showAllModels
				|| configuredAsModel() == 39)
			{
				eb1pocl = makemodelboxStyleE1(
					frases,
					39,
					configuredAsModel() == 39,
					"PIXCI\u00AE EB1-PoCL",
					strConfigureSwCameraFmt,
					strConfigureAsSubmodel,
					117,
					prefix);
				lastbox = eb1pocl;
			}

			// Configure for PIXCI(R) EB1mini series as submodel.
			MuiBoxN eb1mini = null;
			if (showAllModels
				|| configuredAsModel() == 60)
			{
				eb1mini = makemodelboxStyleE1(
					frases,
					60,
					configuredAsModel() == 60,
					"PIXCI\u00AE EB1mini",
					strConfigureSwCameraFmt,
					strConfigureAsSubmodel,
					117,
					prefix);
				lastbox = eb1mini;
			}

			// Configure for PIXCI(R) EB1mini/NG series as submodel.
			MuiBoxN eb1miniNG = null;
			if (showAllModels
				|| configuredAsModel() == 65)
			{
				eb1miniNG = makemodelboxStyleE1(
					frases,
					65,
					configuredAsModel() == 65,
					"PIXCI\u00AE EB1mini/NG",
					strConfigureSwCameraFmt,
					strConfigureAsSubmodel,
					117,
					prefix);
				lastbox = eb1miniNG;
			}

			// Configure for PIXCI(R) miniH2B series as submodel.
			MuiBoxN miniH2B = null;
			if (showAllModels
				|| configuredAsModel() == 77)
			{
				miniH2B = makemodelboxStyleE1(
					frases,
					77,
					configuredAsModel() == 77,
					"PIXCI\u00AE miniH2B",
					strConfigureSwCameraFmt,
					strConfigureAsSubmodel,
					117,
					prefix);
				lastbox = miniH2B;
			}

			// Configure for PIXCI(R) miniH2F series as submodel.
			MuiBoxN miniH2F = null;
			if (showAllModels
				|| configuredAsModel() == 78)
			{
				miniH2F = makemodelboxStyleE1(
					frases,
					78,
					configuredAsModel() == 78,
					"PIXCI\u00AE miniH2F",
					strConfigureSwCameraFmt,
					strConfigureAsSubmodel,
					117,
					prefix);
				lastbox = miniH2F;
			}

			// Configure for PIXCI(R) miniH2x4F series as submodel.
			MuiBoxN miniH2x4F = null;
			if (showAllModels
				|| configuredAsModel() == 82)
			{
				miniH2x4F = makemodelboxStyleE1(
					frases,
					82,
					configuredAsModel() == 82,
					"PIXCI\u00AE miniH2x4F",
					strConfigureSwCameraFmt,
					strConfigureAsSubmodel,
					117,
					prefix);
				lastbox = miniH2x4F;
			}

			// Configure for PIXCI(R) mf2280 series as submodel.
			MuiBoxN mf2280fg = null;
			if (showAllModels
				|| configuredAsModel() == 83)
			{
				mf2280fg = makemodelboxStyleE1(
					frases,
					83,
					configuredAsModel() == 83,
					"PIXCI\u00AE mf2280",
					strConfigureSwCameraFmt,
					strConfigureAsSubmodel,
					117,
					prefix);
				lastbox = mf2280fg;
			}

			// Configure for PIXCI(R) E1/AA series as submodel.
			MuiBoxN e1aa = null;
			if (showAllModels
				|| configuredAsModel() == 24)
			{
				e1aa = makemodelboxStyleE1(
					frases,
					24,
					configuredAsModel() == 24,
					"PIXCI\u00AE E1/AA",
					strConfigureSwCameraFmt,
					strConfigureAsSubmodel,
					117,
					prefix);
				lastbox = e1aa;
			}

			// Configure for PIXCI(R) EL1/AA series as submodel.
			MuiBoxN el1aa = null;
			if (showAllModels
				|| configuredAsModel() == 31)
			{
				el1aa = makemodelboxStyleE1(
					frases,
					31,
					configuredAsModel() == 31,
					"PIXCI\u00AE EL1/AA",
					strConfigureSwCameraFmt,
					strConfigureAsSubmodel,
					117,
					prefix);
				lastbox = el1aa;
			}

			// Configure for PIXCI(R) EL1/IR series as submodel.
			MuiBoxN el1ir = null;
			if (showAllModels
				|| configuredAsModel() == 32)
			{
				el1ir = makemodelboxStyleE1(
					frases,
					32,
					configuredAsModel() == 32,
					"PIXCI\u00AE EL1/IR",
					strConfigureSwCameraFmt,
					strConfigureAsSubmodel,
					117,
					prefix);
				lastbox = el1ir;
			}

			// Configure for PIXCI(R) E1DB series as submodel.
			MuiBoxN e1db = null;
			if (showAllModels
				|| configuredAsModel() == 21)
			{
				e1db = makemodelboxStyleE1(
					frases,
					21,
					configuredAsModel() == 21,
					"PIXCI\u00AE E1DB",
					strConfigureSwCameraFmt,
					strConfigureAsSubmodel,
					117,
					prefix);
				lastbox = e1db;
			}

			// Configure for PIXCI(R) EL1DB series as submodel.
			MuiBoxN el1db = null;
			if (showAllModels
				|| configuredAsModel() == 29
				|| configuredAsModel() == 72)
			{
				el1db = makemodelboxStyleE1(
					frases,
					29,
					configuredAsModel() == 29,
					"PIXCI\u00AE EL1DB",
					strConfigureSwCameraFmt,
					strConfigureAsSubmodel,
					117,
					prefix);
				lastbox = el1db;
			}

			// Configure for PIXCI(R) EL1DB/IR series as submodel.
			MuiBoxN el1dbir = null;
			if (showAllModels
				|| configuredAsModel() == 33)
			{
				el1dbir = makemodelboxStyleE1(
					frases,
					33,
					configuredAsModel() == 33,
					"PIXCI\u00AE EL1DB/IR",
					strConfigureSwCameraFmt,
					strConfigureAsSubmodel,
					117,
					prefix);
				lastbox = el1dbir;
			}

			// Configure for PIXCI(R) E4DB series as submodel.
			MuiBoxN e4db = null;
			if (showAllModels
				|| configuredAsModel() == 27
				|| configuredAsModel() == 69)
			{
				e4db = makemodelboxStyleE1(
					frases,
					27,
					configuredAsModel() == 27,
					"PIXCI\u00AE E4DB",
					strConfigureSwCameraFmt,
					strConfigureAsSubmodel,
					117,
					prefix);
				lastbox = e4db;
			}

			// Configure for PIXCI(R) E8DB series as submodel.
			MuiBoxN e8db = null;
			if (showAllModels
				|| configuredAsModel() == 49)
			{
				e8db = makemodelboxStyleE1(
					frases,
					49,
					configuredAsModel() == 49,
					"PIXCI\u00AE E8DB",
					strConfigureSwCameraFmt,
					strConfigureAsSubmodel,
					117,
					prefix);
				lastbox = e8db;
			}

			// Configure for PIXCI(R) E104x4-2f series as submodel.
			MuiBoxN e104x42f = null;
			if (showAllModels
				|| configuredAsModel() == 54)
			{
				e104x42f = makemodelboxStyleE1(
					frases,
					54,
					configuredAsModel() == 54,
					"PIXCI\u00AE e104x4-2f",
					strConfigureSwCameraFmt,
					strConfigureAsSubmodel,
					117,
					prefix);
				lastbox = e104x42f;
			}

			// Configure for PIXCI(R) E104x4-4b series as submodel.
			MuiBoxN e104x44b = null;
			if (showAllModels
				|| configuredAsModel() == 56)
			{
				e104x44b = makemodelboxStyleE1(
					frases,
					56,
					configuredAsModel() == 56,
					"PIXCI\u00AE e104x4-4b",
					strConfigureSwCameraFmt,
					strConfigureAsSubmodel,
					117,
					prefix);
				lastbox = e104x44b;
			}

			// Configure for PIXCI(R) E104x4-f2b(f) series as submodel.
			MuiBoxN e104x4f2bf = null;
			if (showAllModels
				|| configuredAsModel() == 57)
			{
				e104x4f2bf = makemodelboxStyleE1(
					frases,
					57,
					configuredAsModel() == 57,
					"PIXCI\u00AE e104x4-f2b(f)",
					strConfigureSwCameraFmt,
					strConfigureAsSubmodel,
					117,
					prefix);
				lastbox = e104x4f2bf;
			}

			// Configure for PIXCI(R) E104x4-f2b(b) series as submodel.
			MuiBoxN e104x4f2bb = null;
			if (showAllModels
				|| configuredAsModel() == 58)
			{
				e104x4f2bb = makemodelboxStyleE1(
					frases,
					58,
					configuredAsModel() == 58,
					"PIXCI\u00AE e104x4-f2b(b)",
					strConfigureSwCameraFmt,
					strConfigureAsSubmodel,
					117,
					prefix);
				lastbox = e104x4f2bb;
			}

			// Configure for PIXCI(R) E4G2-2F series as submodel.
			MuiBoxN e4g2x4_2F = null;
			if (showAllModels
				|| configuredAsModel() == 61)
			{
				e4g2x4_2F = makemodelboxStyleE1(
					frases,
					61,
					configuredAsModel() == 61,
					"PIXCI\u00AE E4G2-2F",
					strConfigureSwCameraFmt,
					strConfigureAsSubmodel,
					117,
					prefix);
				lastbox = e4g2x4_2F;
			}

			// Configure for PIXCI(R) E4G2-4B series as submodel.
			MuiBoxN e4g2x4_4B = null;
			if (showAllModels
				|| configuredAsModel() == 62)
			{
				e4g2x4_4B = makemodelboxStyleE1(
					frases,
					62,
					configuredAsModel() == 62,
					"PIXCI\u00AE E4G2-4B",
					strConfigureSwCameraFmt,
					strConfigureAsSubmodel,
					117,
					prefix);
				lastbox = e4g2x4_4B;
			}

			// Configure for PIXCI(R) E4G2-F2B(f) series as submodel.
			MuiBoxN e4g2x4_f2b_f = null;
			if (showAllModels
				|| configuredAsModel() == 64)
			{
				e4g2x4_f2b_f = makemodelboxStyleE1(
					frases,
					64,
					configuredAsModel() == 64,
					"PIXCI\u00AE E4G2-F2B(f)",
					strConfigureSwCameraFmt,
					strConfigureAsSubmodel,
					117,
					prefix);
				lastbox = e4g2x4_f2b_f;
			}

			// Configure for PIXCI(R) E4G2-F2B(b) series as submodel.
			MuiBoxN e4g2x4_f2b_b = null;
			if (showAllModels
				|| configuredAsModel() == 63)
			{
				e4g2x4_f2b_b = makemodelboxStyleE1(
					frases,
					63,
					configuredAsModel() == 63,
					"PIXCI\u00AE E4G2-F2B(b)",
					strConfigureSwCameraFmt,
					strConfigureAsSubmodel,
					117,
					prefix);
				lastbox = e4g2x4_f2b_b;
			}

			// Configure for PIXCI(R) E4TX2-2F series as submodel.
			MuiBoxN e4tx2x4_2F = null;
			if (showAllModels
				|| configuredAsModel() == 73)
			{
				e4tx2x4_2F = makemodelboxStyleE1(
					frases,
					73,
					configuredAsModel() == 73,
					"PIXCI\u00AE E4TX2-2F",
					strConfigureSwCameraFmt,
					strConfigureAsSubmodel,
					117,
					prefix);
				lastbox = e4tx2x4_2F;
			}

			// Configure for PIXCI(R) E4TX2-4B series as submodel.
			MuiBoxN e4tx2x4_4B = null;
			if (showAllModels
				|| configuredAsModel() == 74)
			{
				e4tx2x4_4B = makemodelboxStyleE1(
					frases,
					74,
					configuredAsModel() == 74,
					"PIXCI\u00AE E4TX2-4B",
					strConfigureSwCameraFmt,
					strConfigureAsSubmodel,
					117,
					prefix);
				lastbox = e4tx2x4_4B;
			}

			// Configure for PIXCI(R) E4TX2-F2B(f) series as submodel.
			MuiBoxN e4tx2x4_f2b_f = null;
			if (showAllModels
				|| configuredAsModel() == 76)
			{
				e4tx2x4_f2b_f = makemodelboxStyleE1(
					frases,
					76,
					configuredAsModel() == 76,
					"PIXCI\u00AE E4TX2-F2B(f)",
					strConfigureSwCameraFmt,
					strConfigureAsSubmodel,
					117,
					prefix);
				lastbox = e4tx2x4_f2b_f;
			}

			// Configure for PIXCI(R) E4TX2-F2B(b) series as submodel.
			MuiBoxN e4tx2x4_f2b_b = null;
			if (showAllModels
				|| configuredAsModel() == 75)
			{
				e4tx2x4_f2b_b = makemodelboxStyleE1(
					frases,
					75,
					configuredAsModel() == 75,
					"PIXCI\u00AE E4TX2-F2B(b)",
					strConfigureSwCameraFmt,
					strConfigureAsSubmodel,
					117,
					prefix);
				lastbox = e4tx2x4_f2b_b;
			}

			// Configure for PIXCI(R) E1DB/AA series as submodel.
			MuiBoxN e1dbaa = null;
			if (showAllModels
				|| configuredAsModel() == 25)
			{
				e1dbaa = makemodelboxStyleE1(
					frases,
					25,
					configuredAsModel() == 25,
					"PIXCI\u00AE E1DB/AA",
					strConfigureSwCameraFmt,
					strConfigureAsSubmodel,
					117,
					prefix);
				lastbox = e1dbaa;
			}

			// Configure for PIXCI(R) E4 series as submodel.
			MuiBoxN e4 = null;
			if (showAllModels
				|| configuredAsModel() == 23
				|| configuredAsModel() == 68)
			{
				e4 = makemodelboxStyleE1(
					frases,
					23,
					configuredAsModel() == 23,
					"PIXCI\u00AE E4",
					strConfigureSwCameraFmt,
					strConfigureAsSubmodel,
					117,
					prefix);
				lastbox = e4;
			}

			// Configure for PIXCI(R) E8 series as submodel.
			MuiBoxN e8 = null;
			if (showAllModels
				|| configuredAsModel() == 48)
			{
				e8 = makemodelboxStyleE1(
					frases,
					48,
					configuredAsModel() == 48,
					"PIXCI\u00AE E8",
					strConfigureSwCameraFmt,
					strConfigureAsSubmodel,
					117,
					prefix);
				lastbox = e8;
			}

			// Have something to display.
			swingSetLayout(new BorderLayout());
			// Top area: the real model field and, when built, the override list.
			swingAdd(
				"North",
				new MuiBorderPanel(null, null, pxmodelbox,
					null, new Label("")));

			// If exactly one model box was built, show it directly.
			if ((sv2 != null ? 1 : 0)
				+ (sv3 != null ? 1 : 0)
				+ (sv4 != null ? 1 : 0)
				+ (sv5 != null ? 1 : 0)
				+ (sv7 != null ? 1 : 0)
				+ (sv8 != null ? 1 : 0)
				+ (d != null ? 1 : 0)
				+ (dA != null ? 1 : 0)
				+ (a310 != null ? 1 : 0)
				+ (a110 != null ? 1 : 0)
				+ (a1107I1O != null ? 1 : 0)
				+ (d2x != null ? 1 : 0)
				+ (l2x != null ? 1 : 0)
				+ (cl1 != null ? 1 : 0)
				+ (cl1aa != null ? 1 : 0)
				+ (cl2 != null ? 1 : 0)
				+ (e1 != null ? 1 : 0)
				+ (el1 != null ? 1 : 0)
				+ (els2 != null ? 1 : 0)
				+ (e8cam != null ? 1 : 0)
				+ (ec1 != null ? 1 : 0)
				+ (ec1uis != null ? 1 : 0)
				+ (ecb1 != null ? 1 : 0)
				+ (ecb2 != null ? 1 : 0)
				+ (ecb134 != null ? 1 : 0)
				+ (eb1 != null ? 1 : 0)
				+ (eb1tg != null ? 1 : 0)
				+ (eb1miniTg != null ? 1 : 0)
				+ (eb1g2 != null ? 1 : 0)
				+ (eb1g2pocl != null ? 1 : 0)
				+ (eb1pocl != null ? 1 : 0)
				+ (eb1mini != null ? 1 : 0)
				+ (eb1miniNG != null ? 1 : 0)
				+ (miniH2B != null ? 1 : 0)
				+ (miniH2F != null ? 1 : 0)
				+ (miniH2x4F != null ? 1 : 0)
				+ (mf2280fg != null ? 1 : 0)
				+ (e1aa != null ? 1 : 0)
				+ (el1aa != null ? 1 : 0)
				+ (el1ir != null ? 1 : 0)
				+ (e4 != null ? 1 : 0)
				+ (e8 != null ? 1 : 0)
				+ (e1db != null ? 1 : 0)
				+ (el1db != null ? 1 : 0)
				+ (el1dbir != null ? 1 : 0)
				+ (e4db != null ? 1 : 0)
				+ (e8db != null ? 1 : 0)
				+ (e104x42f != null ? 1 : 0)
				+ (e104x44b != null ? 1 : 0)
				+ (e104x4f2bf != null ? 1 : 0)
				+ (e104x4f2bb != null ? 1 : 0)
				+ (e4g2x4_2F != null ? 1 : 0)
				+ (e4g2x4_4B != null ? 1 : 0)
				+ (e4g2x4_f2b_f != null ? 1 : 0)
				+ (e4g2x4_f2b_b != null ? 1 : 0)
				+ (e4tx2x4_2F != null ? 1 : 0)
				+ (e4tx2x4_4B != null ? 1 : 0)
				+ (e4tx2x4_f2b_f != null ? 1 : 0)
				+ (e4tx2x4_f2b_b != null ? 1 : 0)
				+ (e1dbaa != null ? 1 : 0)
				+ (cl3sd != null ? 1 : 0)
				+ (hdcamCL3SD != null ? 1 : 0)
				+ (si1 != null ? 1 : 0)
				+ (si2 != null ? 1 : 0)
				+ (si2iu != null ? 1 : 0)
				+ (si4a != null ? 1 : 0)
				+ (si4b != null ? 1 : 0)
				+ (si != null ? 1 : 0)
				+ (siiu != null ? 1 : 0)
				+ (si4iu != null ? 1 : 0)
				== 1
				)
				{
				// lastbox is whatever box was assigned to it last. This branch adds only that box
				// and builds no card list.
				add("South", lastbox);
				}

			// Select among alternate models.
			else
				{
				// One card per model box.
				MuiCard submodellist = new MuiCard();
				// curmod picks which card starts selected; it is read once here.
				int curmod = configuredAsModel();
				if (dA != null) {
					submodellist.addCard(
						frases,
						"PIXCI\u00AE A",
						dA, curmod == 7);
					}
				if (a110 != null) {
					submodellist.addCard(
						frases,
						"PIXCI\u00AE A110",
						a110, curmod == 59);
					}
				if (a1107I1O != null) {
					submodellist.addCard(
						frases,
						"PIXCI\u00AE A110/7I1O",
						a1107I1O, curmod == 70);
					}
				if (a310 != null) {
					submodellist.addCard(
						frases,
						"PIXCI\u00AE A310",
						a310, curmod == 47);
					}
				if (cl1 != null) {
					submodellist.addCard(
						frases,
						"PIXCI\u00AE CL1",
						cl1, curmod == 14);
					}
				if (cl2 != null) {
					submodellist.addCard(
						frases,
						"PIXCI\u00AE CL2",
						cl2, curmod == 17);
					}
				if (cl3sd != null) {
					submodellist.addCard(
						frases,
						"PIXCI\u00AE CL3SD",
						cl3sd, curmod == 16);
					}
				if (d != null) {
					submodellist.addCard(
						frases,
						"PIXCI\u00AE D/D24/D32",
						d, curmod == 5
							|| curmod == 8
							|| curmod == 6);
					}
				if (d2x != null) {
					submodellist.addCard(
						frases,
						"PIXCI\u00AE D2X",
						d2x, curmod == 11);
					}
				if (d3x != null) {
					submodellist.addCard(
						frases,
						"PIXCI\u00AE D3X",
						d3x, curmod == 15);
					}
				if (d3xe != null) {
					submodellist.addCard(
						frases,
						"PIXCI\u00AE D3XE",
						d3xe, curmod == 52);
					}
				if (tx1 != null) {
					submodellist.addCard(
						frases,
						"PIXCI\u00AE TNTX1",
						tx1, curmod == 55);
					}
				if (e1 != null) {
					submodellist.addCard(
						frases,
						"PIXCI\u00AE E1",
						e1, curmod == 20);
					}
				if (e1db != null) {
					submodellist.addCard(
						frases,
						"PIXCI\u00AE E1DB",
						e1db, curmod == 21);
					}
				if (e4 != null) {
					submodellist.addCard(
						frases,
						"PIXCI\u00AE E4",
						e4, curmod == 23
							|| curmod == 68);
					}
				if (e4db != null) {
					submodellist.addCard(
						frases,
						"PIXCI\u00AE E4DB",
						e4db, curmod == 27
							|| curmod == 69);
					}
				if (e8 != null) {
					submodellist.addCard(
						frases,
						"PIXCI\u00AE E8",
						e8, curmod == 48);
					}
				if (e8cam != null) {
					submodellist.addCard(
						frases,
						"PIXCI\u00AE E8CAM",
						e8cam, curmod == 50);
					}
				if (e8db != null) {
					submodellist.addCard(
						frases,
						"PIXCI\u00AE E8DB",
						e8db, curmod == 49);
					}
				if (e104x42f != null) {
					submodellist.addCard(
						frases,
						"PIXCI\u00AE e104x4-2f",
						e104x42f, curmod == 54);
					}
				if (e104x44b != null) {
					submodellist.addCard(
						frases,
						"PIXCI\u00AE e104x4-4b",
						e104x44b, curmod == 56);
					}
				if (e104x4f2bf != null) {
					submodellist.addCard(
						frases,
						"PIXCI\u00AE e104x4-f2b(f)",
						e104x4f2bf, curmod == 57);
					}
				if (e104x4f2bb != null) {
					submodellist.addCard(
						frases,
						"PIXCI\u00AE e104x4-f2b(b)",
						e104x4f2bb, curmod == 58);
					}
				if (e4g2x4_2F != null) {
					submodellist.addCard(
						frases,
						"PIXCI\u00AE E4G2-2F",
						e4g2x4_2F, curmod == 61);
					}
				if (e4g2x4_4B != null) {
					submodellist.addCard(
						frases,
						"PIXCI\u00AE E4G2-4B",
						e4g2x4_4B, curmod == 62);
					}
				if (e4g2x4_f2b_f != null) {
					submodellist.addCard(
						frases,
						"PIXCI\u00AE E4G2-F2B(f)",
						e4g2x4_f2b_f, curmod == 64);
					}
				if (e4g2x4_f2b_b != null) {
					submodellist.addCard(
						frases,
						"PIXCI\u00AE E4G2-F2B(b)",
						e4g2x4_f2b_b, curmod == 63);
					}
				if (e4tx2x4_2F != null) {
					submodellist.addCard(
						frases,
						"PIXCI\u00AE E4TX2-2F",
						e4tx2x4_2F, curmod == 73);
					}
				if (e4tx2x4_4B != null) {
					submodellist.addCard(
						frases,
						"PIXCI\u00AE E4TX2-4B",
						e4tx2x4_4B, curmod == 74);
					}
				if (e4tx2x4_f2b_f != null) {
					submodellist.addCard(
						frases,
						"PIXCI\u00AE E4TX2-F2B(f)",
						e4tx2x4_f2b_f, curmod == 76);
					}
				if (e4tx2x4_f2b_b != null) {
					submodellist.addCard(
						frases,
						"PIXCI\u00AE E4TX2-F2B(b)",
						e4tx2x4_f2b_b, curmod == 75);
					}
				if (eb1 != null) {
					submodellist.addCard(
						frases,
						"PIXCI\u00AE EB1",
						eb1, curmod == 38);
					}
				if (eb1g2 != null) {
					submodellist.addCard(
						frases,
						"PIXCI\u00AE EB1G2",
						eb1g2, curmod == 79);
					}
				if (eb1g2pocl != null) {
					submodellist.addCard(
						frases,
						"PIXCI\u00AE EB1G2-PoCL",
						eb1g2pocl, curmod == 80);
					}
				if (eb1tg != null) {
					submodellist.addCard(
						frases,
						"PIXCI\u00AE EB1tg",
						eb1tg, curmod == 66);
					}
				if (eb1miniTg != null) {
					submodellist.addCard(
						frases,
						"PIXCI\u00AE EB1MINITG",
						eb1miniTg, curmod == 81);
					}
				if (eb1pocl != null) {
					submodellist.addCard(
						frases,
						"PIXCI\u00AE EB1-PoCL",
						eb1pocl, curmod == 39);
					}
				if (eb1mini != null) {
					submodellist.addCard(
						frases,
						"PIXCI\u00AE EB1mini",
						eb1mini, curmod == 60);
					}
				if (eb1miniNG != null) {
					submodellist.addCard(
						frases,
						"PIXCI\u00AE EB1mini/NG",
						eb1miniNG, curmod == 65);
					}
				if (miniH2B != null) {
					submodellist.addCard(
						frases,
						"PIXCI\u00AE miniH2B",
						miniH2B, curmod == 77);
					}
				if (miniH2F != null) {
					submodellist.addCard(
						frases,
						"PIXCI\u00AE miniH2F",
						miniH2F, curmod == 78);
					}
				if (miniH2x4F != null) {
					submodellist.addCard(
						frases,
						"PIXCI\u00AE miniH2x4F",
						miniH2x4F, curmod == 82);
					}
				if (mf2280fg != null) {
					submodellist.addCard(
						frases,
						"PIXCI\u00AE mf2280",
						mf2280fg, curmod == 83);
					}
				if (ec1 != null) {
					submodellist.addCard(
						frases,
						"PIXCI\u00AE EC1",
						ec1, curmod == 28);
					}
				if (ec1uis != null) {
					submodellist.addCard(
						frases,
						"PIXCI\u00AE EC1/UIS",
						ec1uis, curmod == 51);
					}
				if (ecb1 != null) {
					submodellist.addCard(
						frases,
						"PIXCI\u00AE ECB1",
						ecb1, curmod == 37);
					}
				if (ecb134 != null) {
					submodellist.addCard(
						frases,
						"PIXCI\u00AE ECB1-34",
						ecb134, curmod == 41);
					}
				if (ecb2 != null) {
					submodellist.addCard(
						frases,
						"PIXCI\u00AE ECB2",
						ecb2, curmod == 42);
					}
				if (el1 != null) {
					submodellist.addCard(
						frases,
						"PIXCI\u00AE EL1",
						el1, curmod == 26
							|| curmod == 71);
					}
				if (el1db != null) {
					submodellist.addCard(
						frases,
						"PIXCI\u00AE EL1DB",
						el1db, curmod == 29
							|| curmod == 72);
					}
				if (els2 != null) {
					submodellist.addCard(
						frases,
						"PIXCI\u00AE ELS2",
						els2, curmod == 46);
					}
				if (si != null) {
					submodellist.addCard(
						frases,
						"PIXCI\u00AE SI",
						si, curmod == 18);
					}
				if (si1 != null) {
					submodellist.addCard(
						frases,
						"PIXCI\u00AE SI1",
						si1, curmod == 40);
					}
				if (si2 != null) {
					submodellist.addCard(
						frases,
						"PIXCI\u00AE SI2",
						si2, curmod == 43);
					}
				if (si4a != null) {
					submodellist.addCard(
						frases,
						"PIXCI\u00AE SI4a",
						si4a, curmod == 34);
					}
				if (si4b != null) {
					submodellist.addCard(
						frases,
						"PIXCI\u00AE SI4b",
						si4b, curmod == 67);
					}
				if (sv2 != null) {
					submodellist.addCard(
						frases,
						"PIXCI\u00AE SV2",
						sv2, curmod == 1);
					}
				if (sv3 != null) {
					submodellist.addCard(
						frases,
						"PIXCI\u00AE SV3",
						sv3, curmod == 2);
					}
				if (sv4 != null) {
					submodellist.addCard(
						frases,
						"PIXCI\u00AE SV4",
						sv4, curmod == 4);
					}
				if (sv5 != null) {
					submodellist.addCard(
						frases,
						"PIXCI\u00AE SV5",
						sv5, curmod == 10);
					}
				if (sv6 != null) {
					submodellist.addCard(
						frases,
						"PIXCI\u00AE SV6",
						sv6, curmod == 19);
					}
				if (sv7 != null) {
					submodellist.addCard(
						frases,
						"PIXCI\u00AE SV7",
						sv7, curmod == 44);
					}
				if (sv8 != null) {
					submodellist.addCard(
						frases,
						"PIXCI\u00AE SV8",
						sv8, curmod == 53);
					}
				if (cl1aa != null) {
					submodellist.addCard(
						frases,
						"PIXCI\u00AE CL1/AA",
						cl1aa, curmod == 22);
					}
				if (l2xaa != null) {
					submodellist.addCard(
						frases,
						"PIXCI\u00AE D2X/AA",
						l2xaa, curmod == 30);
					}
				if (e1aa != null) {
					submodellist.addCard(
						frases,
						"PIXCI\u00AE E1/AA",
						e1aa, curmod == 24);
					}
				if (e1dbaa != null) {
					submodellist.addCard(
						frases,
						"PIXCI\u00AE E1DB/AA",
						e1dbaa, curmod == 25);
					}
				if (el1aa != null) {
					submodellist.addCard(
						frases,
						"PIXCI\u00AE EL1/AA",
						el1aa, curmod == 31);
					}
				if (el1ir != null) {
					submodellist.addCard(
						frases,
						"PIXCI\u00AE EL1/IR",
						el1ir, curmod == 32);
					}
				if (el1dbir != null) {
					submodellist.addCard(
						frases,
						"PIXCI\u00AE EL1DB/IR",
						el1dbir, curmod == 33);
					}
				if (siiu != null) {
					submodellist.addCard(
						frases,
						"PIXCI\u00AE SI/IU",
						siiu, curmod == 35);
					}
				if (si2iu != null) {
					submodellist.addCard(
						frases,
						"PIXCI\u00AE SI2/IU",
						si2iu, curmod == 45);
					}
				if (si4iu != null) {
					submodellist.addCard(
						frases,
						"PIXCI\u00AE SI4/IU",
						si4iu, curmod == 36);
					}
				if (l2x != null) {
					submodellist.addCard(
						frases,
						"pixeLYNX(tm) D2X",
						l2x, curmod == 12);
					}
				if (hdcamCL3SD != null) {
					submodellist.addCard(
						frases,
						"Hi-Dcam\u00AEII CL3SD",
						hdcamCL3SD, curmod == 13);
					}

				// Put a box of configurables.
				add("Center",
					new MuiBox1(
						frases,
						"Configure",
						submodellist));
			}

			// Turn off options not applicable to current configuration.
			setMuiDisable();
		}

	/**
	 * Status label telling whether a last-used setup exists for this model slot.
	 */
	private MuiLabel makefmtstatus (MoiFrases fr, int imod) {
		if (unitparms.models[imod].hasSavedSetup != 0)
			return (new MuiLabel (fr, "Last-used Video Setup available",
				MuiStyle.labelFont(), MuiStyle.notehighlightColor, 0));
		else
			return (new MuiLabel (fr, "Last-used Video Setup not found",
				MuiStyle.labelFont(), MuiStyle.notehighlightColor, 0));
	}
	/**
	 * Builds the setup choice: 1 for last-used, 0 for default, and 2 for selected when newGuiDox3
	 * is on. doxUsesField binds the control to the model's useSavedSetup field by reflection,
	 * which may throw NoSuchFieldException; otherwise it holds its own variable started from it.
	 */
	private MuiDoxInput makesetupdox (MoiFrases fr, int imod, String prefix, boolean addexplain)
			throws NoSuchFieldException {
		MuiDoxInput dox = new MuiDoxInput (this, doxUsesField?
				new RefIntField (unitparms.models[imod], "useSavedSetup"):
				new RefIntVar (unitparms.models[imod].useSavedSetup),
				-1, true, 0);
		dox.addItem (fr, "Open w. Last used Video Setup", prefix +
			": Open w. last used Video Setup", 1, true);
		dox.addItem (fr, "Open w. Default Video Setup", prefix +
			": Open w. default Video Setup", 0, true);
		if (newGuiDox3)
			dox.addItem (fr, "Open w. Selected Video Setup", prefix +
				": Open w. selected Video Setup", 2, true);
		if (!addexplain && newGuiDox3)
			dox.setActive1 (false, 0);
		// With no saved setup the three-choice variant disables the entry at index 1, the
		// status-label variant the whole control, and the plain variant forces the default, syncs
		// the control and disables index 1.
		if (unitparms.models[imod].hasSavedSetup == 0) {
			if (newGuiDox3)
				dox.setActive1 (false, 1);
			else
			if (newLastUsedGui)
				dox.setActive (false, 0);
			else {
				if (doxUsesField) {
					unitparms.models[imod].useSavedSetup = 0;
					dox.updateVar ();
				} else {
					unitparms.models[imod].useSavedSetup = 0;
					dox.updateVar (0);
				}
				dox.setActive1 (false, 1);
			}
		}
		return (dox);
	}
	/**
	 * hasSavedSetup is 1 only when the settings file exists and was last saved for this model
	 * number; it drives the setup choice and status label.
	 */
	private void setLastUsedVideoSetupFound (int imod) {
		File fmt = new File (XXAP.getSettingsPath
			(XXAP.getPropS ("videosetup.xc", "")));
		ErrLog.postTraceRD (this,
			"XCLIBOpenDialog::CameraUnit::setLastUsedVideoSetupFound fmt.isFile=" + fmt.isFile());
		ErrLog.postTraceRD (this,
			"XCLIBOpenDialog::CameraUnit::setLastUsedVideoSetupFound unitparms.savedSetupWasForModel=" + unitparms.savedSetupWasForModel);
		ErrLog.postTraceRD (this,
			"XCLIBOpenDialog::CameraUnit::setLastUsedVideoSetupFound forModel=" + imod);
		if (fmt.isFile() && unitparms.savedSetupWasForModel == imod)
			unitparms.models[imod].hasSavedSetup = 1;
		else
			unitparms.models[imod].hasSavedSetup = 0;
	}
	/**
	 * Read-only field naming the board's real submodel; style 1 labels it as submodel, style 3 as
	 * preset camera and format. Any other style returns null.
	 */
	private MuiTextInput makerealsubmodel (int id, MoiFrases fr, Kpxdevinfo pxdevinfo,
			String prefix) {
		switch (id) {
		case 1:
			return (new MuiTextInput (this, fr, "Frame Grabber Submodel",
				prefix + "Imaging Board Submodel",
				new RefStringVar (PIXCI.submodelName
					(pxdevinfo.model, pxdevinfo.submodel,
					false, false)),
				MuiStyle.strWidth, false, 43));
		case 3:
			return (new MuiTextInput (this, fr, "Frame Grabber Preset Camera & Format",
				prefix + "Imaging Board Submodel",
				new RefStringVar (PIXCI.submodelName
					(pxdevinfo.model, pxdevinfo.submodel,
					false, false)),
				MuiStyle.strWidth, false, 43));
		}
		return (null);
	}
	/**
	 * Numeric view of the real submodel, shown in base 16.
	 */
	private MuiNumInput makerealsubmodel (MoiFrases fr, Kpxdevinfo pxdevinfo,
			String prefix) {
		return (new MuiNumInput (this, fr, "Frame Grabber Submodel #",
			prefix + "Imaging Board Submodel #",
			new RefIntVar (pxdevinfo.submodel),
			new MoiStrLong (16, 0xFFFFL, true, 0, 0), MuiStyle.strWidth,
			43));
	}
	/**
	 * Drops submodel and subformat overrides chosen for a different real submodel, so the lists
	 * start from the board's own submodel.
	 */
	private void fixSubmodelOverride (int imod) {
		if (unitparms.models[imod].submodelLastSubmodelOverrode !=
				pxdevinfo.submodel)
			unitparms.models[imod].submodelOverride = 0;
		if (unitparms.models[imod].subformatLastSubmodelOverrode !=
				pxdevinfo.submodel)
			unitparms.models[imod].subformatOverride = 0;
	}
	/**
	 * The override when one is set, else the real model.
	 */
	private int configuredAsModel () {
		return ((unitparms.modelOverride != 0)? unitparms.modelOverride:
			pxdevinfo.model);
	}

	/**
	 * Subformat list for a model slot. An existing subformat override replaces the initial value.
	 * mux 117 picks one style flag, any other value a second. Subformats are enumerated from index
	 * 0 until a negative value, skipping 0.
	 */
	private MuiListInput makesubmodellist1 (MoiFrases fr, int imod, int mux,
			String inp_var, String inp_name, int submodel0, int submodel,
			String fpga_code, boolean ignsel) {

// For now, assume recently fixSubmodelOverride() will been called
		if (unitparms.models[imod].subformatOverride != 0)
			submodel = unitparms.models[imod].subformatOverride;
		MuiListInput il = new MuiListInput (this,
			new RefIntVar (submodel), fr, inp_var, inp_name,
			MuiStyle.strWidth, true,
			0x23 |
			((mux == 117)?
			131072:
			196608));
		int istart = 0;
		for (int isub = PIXCI.enumSubformat (imod, 0, istart++);
			isub >= 0;
			isub = PIXCI.enumSubformat (imod, 0, istart++)) {
			if (isub == 0)
				continue;
			int asub = 0;
			String name = PIXCI.subformatName (imod, asub, isub);
			il.addItem (null, name, isub);
		}
		return (il);
	}
	/**
	 * Submodel list. A submodel is listed if it is the selected one, shares a camera manufacturer
	 * with submodel0 when that is non-zero, has the same FPGA code as fpga_code when given, or
	 * ignsel is set. Under the style tested below, models 12 and 14 drop entries whose names lack
	 * a given substring, except the selected one.
	 */
	private MuiListInput makesubmodellist2 (MoiFrases fr, int imod, int mux,
			String inp_var, String inp_name, int submodel0, int submodel,
			String fpga_code, boolean ignsel) {

// For now, assume recently fixSubmodelOverride() will been called
		if (unitparms.models[imod].submodelOverride != 0)
			submodel = unitparms.models[imod].submodelOverride;
		MuiListInput il = new MuiListInput (this,
			new RefIntVar (submodel), fr, inp_var, inp_name,
			MuiStyle.strWidth, true,
			0x23 |
			((mux == 117)?
			131072:
			196608) |
			0x40000000);
		int istart = 0;
		for (int isub = PIXCI.enumSubmodel (imod, istart++);
			isub >= 0;
			isub = PIXCI.enumSubmodel (imod, istart++)) {
			if (isub == 0)
				continue;
			boolean add = false;
			// Selected submodels always enumerated.
			if (isub == submodel)
				add = true;
			// Submodel of the same camera manufacturer enumerated.
			if (submodel0 != 0 &&
				PIXCI.getCameraManufacturer (imod, isub) ==
				PIXCI.getCameraManufacturer (imod, submodel0))
				add = true;
			// Submodel that's same FPGA firmware enumerated.
			if (fpga_code != null && fpga_code.length() > 0 &&
					fpga_code.equals (PIXCI.fpgaCode (imod, isub)))
				add = true;
			// In special case, all submodels are enumerated.
			if (ignsel)
				add = true;
			// In CView style, some models only list matching submodels.
			if (XXAP.isCViewStyle()) {
				if (imod == 12 &&
					PIXCI.submodelName (imod, isub, true, false).indexOf ("pixeLYNX") < 0 &&
					isub != submodel)
					add = false;
				if (imod == 14 &&
					PIXCI.submodelName (imod, isub, true, false).indexOf ("-CL") < 0 &&
					isub != submodel)
					add = false;
			}
			if (!add)
				continue;
			String name = PIXCI.submodelName (imod, isub, true, true);
			il.addItem (null, name, isub);
		}
		return (il);
	}
	/**
	 * The wrappers differ only in style 1 or 3, the two notices and FPGA matching;
	 * makemodelboxStyleD also passes a separate description.
	 */
	private MuiBoxN makemodelboxStyleD2X (MoiFrases fr, int imod, boolean fixonexpress,
			String name, String inp_var, String inp_name, int mux, String prefix) {
		return (makemodelboxStyle3 (fr, imod, fixonexpress,
			name, name, inp_var, inp_name, mux, prefix, 1, mesgSlctMan2, mesgSlctAuto1c,
			false));
	}
	private MuiBoxN makemodelboxStyleD (MoiFrases fr, int imod, boolean fixonexpress,
			String name, String descr, String inp_var, String inp_name, int mux, String prefix) {
		return (makemodelboxStyle3 (fr, imod, fixonexpress,
			name, descr, inp_var, inp_name, mux, prefix, 1, mesgSlctMan2, mesgSlctAuto1c,
			false));
	}
	private MuiBoxN makemodelboxStyleCL1 (MoiFrases fr, int imod, boolean fixonexpress,
			String name, String inp_var, String inp_name, int mux, String prefix) {
		return (makemodelboxStyle3 (fr, imod, fixonexpress,
			name, name, inp_var, inp_name, mux, prefix, 1, mesgSlctMan2, mesgSlctAuto2c,
			true));
	}
	private MuiBoxN makemodelboxStyleE1 (MoiFrases fr, int imod, boolean fixonexpress,
			String name, String inp_var, String inp_name, int mux, String prefix) {
		return (makemodelboxStyle3 (fr, imod, fixonexpress,
			name, name, inp_var, inp_name, mux, prefix, 3, mesgSlctMan3, mesgSlctAuto3c,
			true));
	}
	private MuiBoxN makemodelboxStyleA310 (MoiFrases fr, int imod, boolean fixonexpress,
			String name, String inp_var, String inp_name, int mux, String prefix) {
		return (makemodelboxStyle3 (fr, imod, fixonexpress,
			name, name, inp_var, inp_name, mux, prefix, 3, mesgSlctMan3, mesgSlctAuto2cv,
			true));
	}
	private MuiBoxN makemodelboxStyleD3XE (MoiFrases fr, int imod, boolean fixonexpress,
			String name, String inp_var, String inp_name, int mux, String prefix) {
		return (makemodelboxStyle3 (fr, imod, fixonexpress,
			name, name, inp_var, inp_name, mux, prefix, 3, mesgSlctMan3, mesgSlctAuto3d,
			true));
	}
	/**
	 * Builds one model's box. Stale overrides are cleared and the saved-setup flag set first,
	 * since the setup control and lists read them. Manual selection is forced when this is the
	 * configured model and the board's submodel names no camera manufacturer or model; the list
	 * then uses the real submodel as reference and an Explain button is added.
	 */
	private MuiBoxN makemodelboxStyle3 (MoiFrases fr, int imod, boolean fixonexpress,
			String name, String descr, String inp_var, String inp_name, int mux,
			String prefix, int mode, Frase notice1, Frase notice2,
			boolean fpga_equal) {
		fixSubmodelOverride (imod);
		setLastUsedVideoSetupFound (imod);
		boolean manualsel = false;
		if (fixonexpress &&
				(!PIXCI.isCameraManufacturerSpecified
					(pxdevinfo.model, pxdevinfo.submodel) ||
				!PIXCI.isCameraModelSpecified
					(pxdevinfo.model, pxdevinfo.submodel)))
			manualsel = true;
		// newGuiDox3 is a field and never reset, so once set it applies to every box built later
		// in this panel.
		if (!manualsel &&
				XXAP.okObscureEPIX())
			newGuiDox3 = true;
		try {
			dox_videosetup[imod] = makesetupdox (fr, imod, prefix + name + " ", true);
			if (newLastUsedGui)
				lab_fmtstatus[imod] = makefmtstatus (fr, imod);
			txt_realsubmodel[imod] = makerealsubmodel
					(mode, fr, pxdevinfo, prefix + name + " ");
			ni_realsubmodel[imod] = makerealsubmodel
					(fr, pxdevinfo, prefix + name + " ");
			btn_explain[imod] = new MuiButton (this, fr, "Explain",
				prefix + name + " Explain");
			btn_explain[imod].setFont (MuiStyle.hintFont());
		} catch (NoSuchFieldException e) {
			ErrLog.post (this, e);
		}
		MuiBoxN box = new MuiBoxN (fr, name, new GridBagLayout());
		Frase[] mlst;
		if (manualsel) {
			lst_submodel[imod] = makesubmodellist2 (fr, imod, mux,
					inp_var, prefix + name + " " + inp_name,
					pxdevinfo.submodel, pxdevinfo.submodel, null,
					XXAP.okObscureReps() |
					(pxdevinfo.submodel == 0));
			lst_submodel[imod].setActive (true, 0);
			Frase mesg = Frase.format (notice1, new Frase (descr));
			mlst = Frase.roff (MuiStyle.labelFont(), MuiStyle.getFieldSize
				(MuiStyle.strWidth, MuiListInput.getDefaultFont()).width, mesg);
			for (int i = 0; i < mlst.length; i++)
				AwtX.gridBagAdd (box, 0, -1, 1, 1, GridBagConstraints.CENTER,
					new MuiLabel (mlst[i], MuiStyle.labelFont()));
			AwtX.gridBagAdd (box, 0, -1, 1, 1, GridBagConstraints.EAST,
				new Label (""));
			AwtX.gridBagAdd (box, 4, -1, 1, 1, GridBagConstraints.EAST,
				btn_explain[imod]);
		} else {
			// Automatic case: the manufacturer reference is the real submodel only when
			// okObscureAny passes, and FPGA matching is used when fpga_equal is true.
			lst_submodel[imod] = makesubmodellist2 (fr, imod, mux,
				inp_var, prefix + name + " " + inp_name,
				(XXAP.okObscureAny()? pxdevinfo.submodel: 0),
				pxdevinfo.submodel,
				(fpga_equal?
				PIXCI.fpgaCode (imod, pxdevinfo.submodel): null),
				XXAP.okObscureReps());
			lst_submodel[imod].setActive (true, 0);
			Frase mesg = Frase.format (notice2, new Frase (descr));
			mlst = Frase.roff (MuiStyle.labelFont(), MuiStyle.getFieldSize
				(MuiStyle.strWidth, MuiListInput.getDefaultFont()).width, mesg);
			for (int i = 0; i < mlst.length; i++)
				AwtX.gridBagAdd (box, 0, -1, 1, 1, GridBagConstraints.CENTER,
					new MuiLabel (mlst[i], MuiStyle.labelFont()));
			AwtX.gridBagAdd (box, 0, -1, 1, 1, GridBagConstraints.EAST,
				new Label (""));
		}
		AwtX.gridBagAdd (box, 0, -1, 1, 1, GridBagConstraints.EAST,
			txt_realsubmodel[imod]);
		// The numeric submodel is shown only when okObscureReps passes.
		if (XXAP.okObscureReps())
			AwtX.gridBagAdd (box, 0, -1, 1, 1, GridBagConstraints.EAST,
				ni_realsubmodel[imod]);
		if (unitparms.models[imod].submodelOverride != 0 &&
				unitparms.models[imod].submodelOverride !=
				pxdevinfo.submodel)
			lst_submodel[imod].setActive (true, 0);
		AwtX.gridBagAdd (box, 0, -1, 1, 1, GridBagConstraints.EAST,
			lst_submodel[imod]);
		if (lst_submodel[imod].getBrowseButton() != null)
			AwtX.gridBagAdd (box, 0, -1, 1, 1, GridBagConstraints.EAST,
				lst_submodel[imod].getBrowseButton());
		if (newLastUsedGui)
			AwtX.gridBagAdd (box, 0, -1, 1, 1, GridBagConstraints.WEST,
				lab_fmtstatus[imod], MuiStyle.getScaledVerticalInsets (50));
		AwtX.gridBagAdd (box, 0, -1, 1, 1, GridBagConstraints.CENTER,
			dox_videosetup[imod]);
		return (box);
	}
	/**
	 * Box with a subformat list listing every subformat, since ignsel is true, and the setup
	 * choice.
	 */
	private MuiBoxN makemodelboxStyle1 (MoiFrases fr, int imod, String name, String inp_var,
			String inp_name, int mux, String prefix) {
		fixSubmodelOverride (imod);
		setLastUsedVideoSetupFound (imod);
		try {
			lst_subformat[imod] = makesubmodellist1 (fr, imod, mux,
				inp_var, prefix + name + " " + inp_name, 0, 0, null, true);
			lst_subformat[imod].setActive (true, 0);
			dox_videosetup[imod] = makesetupdox (fr, imod, prefix + name + " ", true);
			if (newLastUsedGui)
				lab_fmtstatus[imod] = makefmtstatus (fr, imod);
		} catch (NoSuchFieldException e) {
			ErrLog.post (this, e);
		}
		MuiBoxN box = new MuiBoxN (fr, name, new GridBagLayout());
		AwtX.gridBagAdd (box, 0, -1, 1, 1, GridBagConstraints.WEST,
			lst_subformat[imod]);
		if (newLastUsedGui)
			AwtX.gridBagAdd (box, 0, -1, 1, 1, GridBagConstraints.WEST,
				lab_fmtstatus[imod], MuiStyle.getScaledVerticalInsets (50));
		AwtX.gridBagAdd (box, 0, -1, 1, 1, GridBagConstraints.CENTER,
			dox_videosetup[imod]);
		return (box);
	}

/* Submodel and subformat lists are active only while the saved setup is unused or absent. */
		private void setMuiDisable() {
			// Only in the newLastUsedGui variant; otherwise list activity is left as built.
			if (newLastUsedGui) {
				for (int mx=0; mx<256; mx++) {

					if (lst_subformat[mx] != null) {
						lst_subformat[mx].setActive(   
							unitparms.models[mx].useSavedSetup == 0
							|| unitparms.models[mx].hasSavedSetup == 0
							, 0 );
					}

					if (lst_submodel[mx] != null) {
						lst_submodel[mx].setActive( 
							unitparms.models[mx].useSavedSetup == 0
							|| unitparms.models[mx].hasSavedSetup == 0
							, 0 );
					}

				}
			}
		}

		@Override
		public void muiAction( Object arg0, Object arg1, Object arg2 ) {
			// A model change goes to both the panel's copy and the keeper at once, with the real
			// model it was made for, so it counts even before OK.
			if ( arg0.equals(lst_model ) ) {
				XCLIBOpenParms.keeper.units[physunit].modelOverride= unitparms.modelOverride= lst_model.getTheVar().get();
				XCLIBOpenParms.keeper.units[physunit].lastModelOverrode= unitparms.lastModelOverrode= pxdevinfo.model;
			  setMuiDisable();
			  return;
			}

/* detailed explanation buttons. */
		  if (arg0.equals(btn_explain[5])) {
		    explainDXX( cam.getFrame(), new Frase(cam.getTitle() ), 
	  	      cam.getScriptTitle(), true, "PIXCI\u00ae"   );
    		setMuiDisable();
		  	return;

		} else if (arg0.equals(btn_explain[7])) {
		    explainDXX( cam.getFrame(), new Frase(cam.getTitle() ), 
	  	      cam.getScriptTitle(), true, "PIXCI\u00ae"   );
		  	return;

		} else if (arg0.equals(btn_explain[59])) {
		  	explainEXX( cam.getFrame(), new Frase(cam.getTitle() ), 
		  		cam.getScriptTitle(), true, "PIXCI\u00ae"  );
  		  return;

		} else if (arg0.equals(btn_explain[70])) {
		  	explainEXX( cam.getFrame(), new Frase(cam.getTitle() ), 
		  		cam.getScriptTitle(), true, "PIXCI\u00ae"  );
		    return;

		} else if (arg0.equals(btn_explain[47])) {
		  	explainEXX( cam.getFrame(), new Frase(cam.getTitle() ), 
		  		cam.getScriptTitle(), true, "PIXCI\u00ae"  );
	  	  return;

		} else if (arg0.equals(btn_explain[53])) {
		  	explainEXX( cam.getFrame(), new Frase(cam.getTitle() ), 
		  		cam.getScriptTitle(), true, "PIXCI\u00ae"  );
		    return;

		} else if (arg0.equals(btn_explain[11])) {
		    explainDXX( cam.getFrame(), new Frase(cam.getTitle() ), 
	  	      cam.getScriptTitle(), true, "PIXCI\u00ae"   );
		  	return;

		} else if (arg0.equals(btn_explain[30])) {
		    explainDXX( cam.getFrame(), new Frase(cam.getTitle() ), 
	  	      cam.getScriptTitle(), true, "PIXCI\u00ae"   );
  		  return;

		} else if( arg0.equals(btn_explain[12]) ) {
		    explainDXX( cam.getFrame(), new Frase(cam.getTitle() ), 
	  	      cam.getScriptTitle(), true, "pixeLYNX(tm)"  ); 
		  return;

		} else if( arg0.equals(btn_explain[15]) ) {
		    explainDXX( cam.getFrame(), new Frase(cam.getTitle() ), 
	  	      cam.getScriptTitle(), true, "PIXCI\u00ae"   ); 
		  return;

		} else if( arg0.equals(btn_explain[52]) ) {
		    explainEXX( cam.getFrame(), new Frase(cam.getTitle() ), 
	  	      cam.getScriptTitle(), true, "PIXCI\u00ae"   ); 
		  return;

		} else if( arg0.equals(btn_explain[55]) ) {
		    explainDXX( cam.getFrame(), new Frase(cam.getTitle() ), 
	  	      cam.getScriptTitle(), true, "PIXCI\u00ae"   ); 
		  return;

		} else if( arg0.equals(btn_explain[18]) ) {
		    explainEXX( cam.getFrame(), new Frase(cam.getTitle() ), 
	  	      cam.getScriptTitle(), true, "PIXCI\u00ae"   ); 
		  return;

		} else if( arg0.equals(btn_explain[35]) ) {
		    explainEXX( cam.getFrame(), new Frase(cam.getTitle() ), 
	  	      cam.getScriptTitle(), true, "PIXCI\u00ae"   ); 
		  return;

		} else if( arg0.equals(btn_explain[40]) ) {
		    explainEXX( cam.getFrame(), new Frase(cam.getTitle() ), 
	  	      cam.getScriptTitle(), true, "PIXCI\u00ae"   ); 
		  return;

		} else if( arg0.equals(btn_explain[50]) ) {
		    explainEXX( cam.getFrame(), new Frase(cam.getTitle() ), 
	  	      cam.getScriptTitle(), true, "PIXCI\u00ae"   ); 
		  return;

		} else if( arg0.equals(btn_explain[46]) ) {
		    explainDXX( cam.getFrame(), new Frase(cam.getTitle() ), 
	  	      cam.getScriptTitle(), true, "PIXCI\u00ae"   ); 
  		return;

		} else if( arg0.equals(btn_explain[43]) ) {
		  	explainEXX( cam.getFrame(), new Frase( cam.getTitle() ), 
		  		cam.getScriptTitle(), true, "PIXCI\u00ae"   );
		  return;

		} else if( arg0.equals(btn_explain[45]) ) {
		  	explainEXX( cam.getFrame(), new Frase( cam.getTitle() ), 
		  		cam.getScriptTitle(), true, "PIXCI\u00ae"   );
		  return;

		} else if( arg0.equals(btn_explain[34]) ) {
		  	explainEXX( cam.getFrame(), new Frase( cam.getTitle() ), 
		  		cam.getScriptTitle(), true, "PIXCI\u00ae"   );
		  return;

		} else if( arg0.equals(btn_explain[67]) ) {
		  	explainEXX( cam.getFrame(), new Frase( cam.getTitle() ), 
		  		cam.getScriptTitle(), true, "PIXCI\u00ae"   );
		  return;

		} else if( arg0.equals(btn_explain[36]) ) {
		  	explainEXX( cam.getFrame(), new Frase( cam.getTitle() ), 
		  		cam.getScriptTitle(), true, "PIXCI\u00ae"   );
		  return;

		} else if( arg0.equals(btn_explain[14]) ) {
		    explainDXX( cam.getFrame(), new Frase(cam.getTitle() ), 
	  	      cam.getScriptTitle(), true, "PIXCI\u00ae"   ); 
		  return;

		} else if( arg0.equals(btn_explain[22]) ) {
		    explainDXX( cam.getFrame(), new Frase(cam.getTitle() ), 
	  	      cam.getScriptTitle(), true, "PIXCI\u00ae"   ); 
		  return;

		} else if( arg0.equals(btn_explain[17]) ) {
		  	explainEXX( cam.getFrame(), new Frase( cam.getTitle() ), 
		  		cam.getScriptTitle(), true, "PIXCI\u00ae"   );
		  return;

		} else if( arg0.equals(btn_explain[20]) ) {
		  	explainEXX( cam.getFrame(), new Frase( cam.getTitle() ), 
		  		cam.getScriptTitle(), true, "PIXCI\u00ae"   );
		  return;

		} else if( arg0.equals(btn_explain[26]) ||  arg0.equals(btn_explain[71]) ) {
		  	explainEXX( cam.getFrame(), new Frase( cam.getTitle() ), 
		  		cam.getScriptTitle(), true, "PIXCI\u00ae"   );
		  return;

		} else if( arg0.equals(btn_explain[28]) ) {
		  	explainEXX( cam.getFrame(), new Frase( cam.getTitle() ), 
		  		cam.getScriptTitle(), true, "PIXCI\u00ae"   );
		  return;

		} else if( arg0.equals(btn_explain[51]) ) {
		  	explainEXX( cam.getFrame(), new Frase( cam.getTitle() ), 
		  		cam.getScriptTitle(), true, "PIXCI\u00ae"   );
		  return;

		} else if( arg0.equals(btn_explain[37]) ) {
		  	explainEXX( cam.getFrame(), new Frase( cam.getTitle() ), 
		  		cam.getScriptTitle(), true, "PIXCI\u00ae"   );
		  return;

		} else if( arg0.equals(btn_explain[42]) ) {
		  	explainEXX( cam.getFrame(), new Frase( cam.getTitle() ), 
		  		cam.getScriptTitle(), true, "PIXCI\u00ae"   );
		  return;

		} else if( arg0.equals(btn_explain[41]) ) {
		  	explainEXX( cam.getFrame(), new Frase( cam.getTitle() ), 
		  		cam.getScriptTitle(), true, "PIXCI\u00ae"   );
		  return;

		} else if( arg0.equals(btn_explain[38]) || arg0.equals(btn_explain[79]) ) {
		  	explainEXX( cam.getFrame(), new Frase( cam.getTitle() ), 
		  		cam.getScriptTitle(), true, "PIXCI\u00ae"   );
		  return;

		} else if( arg0.equals(btn_explain[66]) ) {
		  	explainEXX( cam.getFrame(), new Frase( cam.getTitle() ), 
		  		cam.getScriptTitle(), true, "PIXCI\u00ae"   );

		} else if( arg0.equals(btn_explain[81]) ) {
		  	explainEXX( cam.getFrame(), new Frase( cam.getTitle() ), 
		  		cam.getScriptTitle(), true, "PIXCI\u00ae"   );
		  return;

		} else if( arg0.equals(btn_explain[39]) || arg0.equals(btn_explain[80]) ) {
		  	explainEXX( cam.getFrame(), new Frase( cam.getTitle() ), 
		  		cam.getScriptTitle(), true, "PIXCI\u00ae"   );
		  return;

		} else if( arg0.equals(btn_explain[60]) ) {
		  	explainEXX( cam.getFrame(), new Frase( cam.getTitle() ), 
		  		cam.getScriptTitle(), true, "PIXCI\u00ae"   );
		  return;

		} else if( arg0.equals(btn_explain[77]) ) {
		  	explainEXX( cam.getFrame(), new Frase( cam.getTitle() ), 
		  		cam.getScriptTitle(), true, "PIXCI\u00ae"   );
		  return;

		} else if( arg0.equals(btn_explain[78]) ) {
		  	explainEXX( cam.getFrame(), new Frase( cam.getTitle() ), 
		  		cam.getScriptTitle(), true, "PIXCI\u00ae"   );
		  return;

		} else if( arg0.equals(btn_explain[82]) ) {
		  	explainEXX( cam.getFrame(), new Frase( cam.getTitle() ), 
		  		cam.getScriptTitle(), true, "PIXCI\u00ae"   );
		  return;

		} else if( arg0.equals(btn_explain[83]) ) {
		  	explainEXX( cam.getFrame(), new Frase( cam.getTitle() ), 
		  		cam.getScriptTitle(), true, "PIXCI\u00ae"   );
		  return;

		} else if( arg0.equals(btn_explain[65]) ) {
		  	explainEXX( cam.getFrame(), new Frase( cam.getTitle() ), 
		  		cam.getScriptTitle(), true, "PIXCI\u00ae"   );
		  return;

		} else if( arg0.equals(btn_explain[24]) ) {
		  	explainEXX( cam.getFrame(), new Frase( cam.getTitle() ), 
		  		cam.getScriptTitle(), true, "PIXCI\u00ae"   );
		  return;

		} else if( arg0.equals(btn_explain[31]) ) {
		  	explainEXX( cam.getFrame(), new Frase( cam.getTitle() ), 
		  		cam.getScriptTitle(), true, "PIXCI\u00ae"   );
		  return;

		} else if( arg0.equals(btn_explain[32]) ) {
		  	explainEXX( cam.getFrame(), new Frase( cam.getTitle() ), 
		  		cam.getScriptTitle(), true, "PIXCI\u00ae"   );
		  return;

		} else if( arg0.equals(btn_explain[21]) ) {
		  	explainEXX( cam.getFrame(), new Frase( cam.getTitle() ), 
		  		cam.getScriptTitle(), true, "PIXCI\u00ae"   );
		  return;

		} else if( arg0.equals(btn_explain[29]) || arg0.equals(btn_explain[72]) ) {
		  	explainEXX( cam.getFrame(), new Frase( cam.getTitle() ), 
		  		cam.getScriptTitle(), true, "PIXCI\u00ae"   );
		  return;

		} else if( arg0.equals(btn_explain[33]) ) {
		  	explainEXX( cam.getFrame(), new Frase( cam.getTitle() ), 
		  		cam.getScriptTitle(), true, "PIXCI\u00ae"   );
		  return;

		} else if( arg0.equals(btn_explain[27]) || arg0.equals(btn_explain[69]) ) {
		  	explainEXX( cam.getFrame(), new Frase( cam.getTitle() ), 
		  		cam.getScriptTitle(), true, "PIXCI\u00ae"   );
		  return;

		} else if( arg0.equals(btn_explain[49]) ) {
		  	explainEXX( cam.getFrame(), new Frase( cam.getTitle() ), 
		  		cam.getScriptTitle(), true, "PIXCI\u00ae"   );
		  return;

		} else if( arg0.equals(btn_explain[54]) ) {
		  	explainEXX( cam.getFrame(), new Frase( cam.getTitle() ), 
		  		cam.getScriptTitle(), true, "PIXCI\u00ae"   );
		  return;

		} else if( arg0.equals(btn_explain[56]) ) {
		  	explainEXX( cam.getFrame(), new Frase( cam.getTitle() ), 
		  		cam.getScriptTitle(), true, "PIXCI\u00ae"   );
		  return;

		} else if( arg0.equals(btn_explain[57]) ) {
		  	explainEXX( cam.getFrame(), new Frase( cam.getTitle() ), 
		  		cam.getScriptTitle(), true, "PIXCI\u00ae"   );
		  return;

		} else if( arg0.equals(btn_explain[58]) ) {
		  	explainEXX( cam.getFrame(), new Frase( cam.getTitle() ), 
		  		cam.getScriptTitle(), true, "PIXCI\u00ae"   );
		  return;

		} else if( arg0.equals(btn_explain[61]) ) {
		  	explainEXX( cam.getFrame(), new Frase( cam.getTitle() ), 
		  		cam.getScriptTitle(), true, "PIXCI\u00ae"   );
		  return;

		} else if( arg0.equals(btn_explain[62]) ) {
		  	explainEXX( cam.getFrame(), new Frase( cam.getTitle() ), 
		  		cam.getScriptTitle(), true, "PIXCI\u00ae"   );
		  return;

		} else if( arg0.equals(btn_explain[64]) ) {
		  	explainEXX( cam.getFrame(), new Frase( cam.getTitle() ), 
		  		cam.getScriptTitle(), true, "PIXCI\u00ae"   );
		  return;

		} else if( arg0.equals(btn_explain[63]) ) {
		  	explainEXX( cam.getFrame(), new Frase( cam.getTitle() ), 
		  		cam.getScriptTitle(), true, "PIXCI\u00ae"   );
		  return;

		} else if( arg0.equals(btn_explain[73]) ) {
		  	explainEXX( cam.getFrame(), new Frase( cam.getTitle() ), 
		  		cam.getScriptTitle(), true, "PIXCI\u00ae"   );
		  return;

		} else if( arg0.equals(btn_explain[74]) ) {
		  	explainEXX( cam.getFrame(), new Frase( cam.getTitle() ), 
		  		cam.getScriptTitle(), true, "PIXCI\u00ae"   );
		  return;

		} else if( arg0.equals(btn_explain[76]) ) {
		  	explainEXX( cam.getFrame(), new Frase( cam.getTitle() ), 
		  		cam.getScriptTitle(), true, "PIXCI\u00ae"   );
		  return;

		} else if( arg0.equals(btn_explain[75]) ) {
		  	explainEXX( cam.getFrame(), new Frase( cam.getTitle() ), 
		  		cam.getScriptTitle(), true, "PIXCI\u00ae"   );
		  return;

		} else if( arg0.equals(btn_explain[25]) ) {
		  	explainEXX( cam.getFrame(), new Frase( cam.getTitle() ), 
		  		cam.getScriptTitle(), true, "PIXCI\u00ae"   );
		  return;

		} else if( arg0.equals(btn_explain[23]) || arg0.equals(btn_explain[68]) ) {
		  	explainEXX( cam.getFrame(), new Frase( cam.getTitle() ), 
		  		cam.getScriptTitle(), true, "PIXCI\u00ae"   );
		  return;

		} else if( arg0.equals(btn_explain[48]) ) {
		  	explainEXX( cam.getFrame(), new Frase( cam.getTitle() ), 
		  		cam.getScriptTitle(), true, "PIXCI\u00ae"   );
		  return;

		} else if( arg0.equals(btn_explain[16]) ) {
		    explainDXX( cam.getFrame(), new Frase(cam.getTitle() ), 
	  	      cam.getScriptTitle(), true, "PIXCI\u00ae"   );
		  return;

		} else if( arg0.equals(btn_explain[13]) ) {
		    explainDXX( cam.getFrame(), new Frase(cam.getTitle() ), 
	  	      cam.getScriptTitle(), true, "Hi-Dcam\u00aeII"   );
		  return;

/* end of list of events for detailed explanation button. */

/* submodel or subformat has changed. */
		} else if (arg0 instanceof MuiListInput) {

/* Find which submodel/subformat list. */
			for ( int mx=0;  mx<256; mx++ ) {

/* changed submodel. */
				if( arg0.equals(lst_submodel[mx]) ) {
					// Records the chosen submodel and the real submodel it was chosen for; doOpen
					// and fixSubmodelOverride compare these to decide whether the choice still
					// applies.
					unitparms.models[mx].submodelOverride= lst_submodel[mx].getTheVar().get();

/* indicate video format selected. */
					if (newLastUsedGui) {
						unitparms.models[mx].submodelLastSubmodelOverrode= pxdevinfo.submodel;

/* video format selected by user: disable use of saved setup. */
					} else {
						// Without the status-label variant, picking a format forces the setup
						// choice to default, since otherwise a matching saved setup would be
						// restored in its place.
						if(doxUsesField) {
							unitparms.models[mx].useSavedSetup= 0;
							dox_videosetup[mx].updateVar( );
						} else {
							dox_videosetup[mx].updateVar( unitparms.models[mx].useSavedSetup= 0 );
						}

/* indicate video format selected. */
						unitparms.models[mx].submodelLastSubmodelOverrode= pxdevinfo.submodel;
					}

					break;

/* changed subformat. */
				} else if( arg0.equals(lst_subformat[mx]) ) {
					unitparms.models[mx].subformatOverride= lst_subformat[mx].getTheVar().get();

/* indicate video format selected. */
					if (newLastUsedGui) {
						unitparms.models[mx].subformatLastSubmodelOverrode= pxdevinfo.submodel;

/* video format selected by user: disable use of saved setup. */
					} else {
						if(doxUsesField) {
							unitparms.models[mx].useSavedSetup= 0;
							dox_videosetup[mx].updateVar( );
						} else {
							dox_videosetup[mx].updateVar( unitparms.models[mx].useSavedSetup= 0 );
						}

/* indicate video format selected. */
						unitparms.models[mx].subformatLastSubmodelOverrode= pxdevinfo.submodel;
					}

					break;
				}
			}
			setMuiDisable();
			return;

/* some dox_videosetup changed. */
		} else if (arg0 instanceof MuiDoxInput) {
			// A field-bound control already writes the model's field; otherwise its value is
			// copied into useSavedSetup here.
			if(!doxUsesField) {
				for ( int mx=0;  mx<256; mx++ ) {
					if( arg0.equals(dox_videosetup[mx]) ) {
						unitparms.models[mx].useSavedSetup= dox_videosetup[mx].getTheVar().get();
						break;
					}
				}
			}
			setMuiDisable();
			return;
		}
	}

	}  // end of class CameraUnit

	/**
	 * Advanced settings dialog with cards. options may contain "Modal" for a modal dialog and
	 * "4GBOnly" to open on the Memory card with most inputs disabled.
	 */
	class AdvancedDialog
		extends MuiDialog
		implements MuiInputee
		{

		MuiOnInput on_useirq;
		MuiOnInput on_shareirq;
		MuiOnInput on_sharemem;
		MuiOnInput on_shareunit;
		MuiOnInput on_memextra;
		MuiGOnInput gon_memmap;
		MuiGOnInput gon_bufstat;
		MuiGOnInput gon_timer;
		MuiGOnInput gon_oswinnt;
		MuiGOnInput gon_linux;
		MuiGOnInput gon_sv5;
		MuiGOnInput gon_sv6;

		MuiNumInput ni_pollperiod;
		MuiNumInput ni_memsize;
		MuiNumInput ni_memblksize;
		MuiNumInput ni_memholesize;
		MuiNumInput ni_biosholesize;
		MuiNumInput ni_memadrs;
		MuiNumInput ni_vectpassup;
		MuiNumInput ni_physunitmap;

		MuiNumInput ni_i2cfreq;

		MuiStdBtn btn_std;
		MuiLabel label_popadmin = null;

		Kxcdevparms devparms;
		XCLIBOpenDriverParms drvparms;
		boolean devparmsok = false;

		Frase tipReboot;
		MuiCard card;

		String dagger;
		String options;

		public
		AdvancedDialog(
			XCLIBOpenDialog	outer,
			MuiFrame		parent,
			MuiInputee		inputee,
			XCLIBOpenDialog	super_dialog,
			String			options
			)
			{
			super (
				parent,
				inputee,
				Kxclib.xclibsOffline.getBoardName() + " " + "Open Advanced",
				(options.indexOf("Modal") >= 0),
				100
				);

			MoiFrases frases = new MoiFrases (getClass() );
			setNameTitleSpc(
				Kxclib.xclibsOffline.getBoardName(),
				frases,
				"Open Advanced"
				);

			this.options = options;
			dagger = "*";

			// Footnote for the dagger appended to options that need a reboot on Windows or a
			// driver reload on Linux.
			if ( WinPeer.isWindows() )
				tipReboot = frases.ftext( dagger  + "  Reboot required" );

			else
			if ( WinPeer.isLinux() )
				tipReboot = frases.ftext( dagger  + "  Reload Driver required" );

			else
				tipReboot = frases.ftext( "" );

			devparms = new Kxcdevparms();

			// Read the device parameters, opening the driver in configure mode.
			for ( int count = 0; true; count++ )
				{
				// Reads device parameters in -configure mode. On Linux the first failure tries to
				// load the driver, and a result of 1 retries once; any other failure posts the
				// error and leaves devparmsok false.
				try
					{
					long[] pdev = new long[]{ 0 };
					KxclibPeer.peer1 (pdev);

					KxclibPeer.open3 (
						pdev [0],
						"-configure",
						outer.epixDriverParms(),
						null,
						null
						);

					KxclibPeer.getDevParms (
						pdev [0],
						0,
						0,
						devparms
						);

					KxclibPeer.close3 (pdev [0]);
					KxclibPeer.peer0 (pdev);
					devparmsok = true;
					break;
					}

				catch (JpxerrnoException ee)
					{
					// Linux, auto-load the driver once if not running.
					if ( count == 0 && WinPeer.isLinux() )
						{
						XCLIBOpenDriverServices xs = new XCLIBOpenDriverServices();
						if ( xs.autoPixciDriverLoadLinux(this, true) == 1 )
							continue;
						}

					ErrLog.post ( this, ee );
					break;
					}
				}

			drvparms = new XCLIBOpenDriverParms (true);
			drvparms.readDriverParms();

			// IRQ Section.
			on_shareirq = new MuiOnInput (this, new RefIntVar (devparms.shareirq
				), 1, 1, frases, "Allow Shared IRQ (-QS)", true, true, 2048);
			on_useirq = new MuiOnInput (this, new RefIntVar (devparms.useirq
				),  1, 1, frases, "Use IRQ (-QU)", true, true, 2048);

			on_sharemem = new MuiOnInput (this, new RefIntVar (devparms.sharemem
				),  1, 1, frases,
				"Reserve & Share Memory (-XM)" + dagger,
				 "Reserve & Share Memory (-XM)", true, true, 2048);
			on_shareunit = new MuiOnInput (this, new RefIntVar (devparms.shareunit
				),  1, 1, frases, "Allow Shared Units (-XU)", true, true, 2048);

			// MEM section.
			gon_memmap = new MuiGOnInput( this, new RefIntVar (devparms.memmap
				), true, 2048);
			gon_memmap.addItem( frases, "Map Frame Buffer Direct into App (-MU)",
				1, 1, true );
			gon_memmap.addItem( frases, "Map Frame Buffer on Demand in Sys (-MU)",
				2, 2, true );
			gon_memmap.addItem( frases, "Init Clear of Frame Buffers (-MU)" + dagger,
				"Init Clear of Frame Buffers (-MU)",
				0, 4, true );

			// Per-frame status and serial buffer placement items are enabled only on the listed
			// Windows versions.
			gon_memmap.addItem( frases, "Per-Frame Buffer Status: Use Frame Buffer Memory (-MU)",
				 0, 8,
				(WinPeer.isWinNT()
				| WinPeer.isWin2K()
				| WinPeer.isWinXP()
				| WinPeer.isWinXPx64()
				| WinPeer.isWinS03()
				| WinPeer.isWinVS()
				| WinPeer.isWinVSx64()
				| WinPeer.isWin7()
				| WinPeer.isWin7x64()
				) );
			gon_memmap.addItem( frases, "Per-Frame Buffer Status: Use System Memory (-MU)",
				 8, 8,
				(WinPeer.isWinNT()
				| WinPeer.isWin2K()
				| WinPeer.isWinXP()
				| WinPeer.isWinXPx64()
				| WinPeer.isWinS03()
				| WinPeer.isWinVS()
				| WinPeer.isWinVSx64()
				| WinPeer.isWin7()
				| WinPeer.isWin7x64()
				) );

			gon_memmap.addItem( frases, "Serial Data Buffer: Use Frame Buffer Memory (-MU)",
				 0, 32,
				(WinPeer.isWinNT()
				| WinPeer.isWin2K()
				| WinPeer.isWinXP()
				| WinPeer.isWinXPx64()
				| WinPeer.isWinS03()
				| WinPeer.isWinVS()
				| WinPeer.isWinVSx64()
				| WinPeer.isWin7()
				| WinPeer.isWin7x64()
				) );
			gon_memmap.addItem( frases, "Serial Data Buffer: Use System Memory (-MU)",
				 32, 32,
				(WinPeer.isWinNT()
				| WinPeer.isWin2K()
				| WinPeer.isWinXP()
				| WinPeer.isWinXPx64()
				| WinPeer.isWinS03()
				| WinPeer.isWinVS()
				| WinPeer.isWinVSx64()
				| WinPeer.isWin7()
				| WinPeer.isWin7x64()
				) );

			gon_bufstat = new MuiGOnInput( this, new RefIntVar (devparms.bufstat
				), true,  2048);
			gon_bufstat.addItem( frases,
				"Stamp Per-Frame Buffer Status (-BS)" + dagger, 1, 1, true );

			gon_oswinnt = new MuiGOnInput( this, new RefIntVar (drvparms.wt
				), true,  2048);
			gon_oswinnt.addItem( frases,
				"Additional Non-Forceful Memory Partitions (-WT)" + dagger,
				"Additional Non-Forceful Memory Partitions (-WT)",
				64, 64,
				(WinPeer.isWinNT()
					| WinPeer.isWin2K()
					| WinPeer.isWinXP()
					| WinPeer.isWinXPx64()
					| WinPeer.isWinS03()
					| WinPeer.isWinVS()
					| WinPeer.isWinVSx64()
					| WinPeer.isWin7()
					| WinPeer.isWin7x64()
					) )
				;
			gon_oswinnt.addItem( frases,
				"Restrict Non-Forceful Memory to be below 4 GByte (-WT)" + dagger,
				"Restrict Non-Forceful Memory to be below 4 GByte (-WT)",
				128, 128,
				(WinPeer.isWinXPx64()
					| WinPeer.isWinVSx64()
					| WinPeer.isWin7x64()
					)  )
				;
			on_memextra = new MuiOnInput (this, new RefIntVar (drvparms.wt
				), 64, 64,
				frases,
				"Extra Non-Forceful Memory Partitions (-WT)" + dagger,
				"Extra Non-Forceful Memory Partitions (-WT)",
				true, false,
				(WinPeer.isWinNT()
					| WinPeer.isWin2K()
					| WinPeer.isWinXP()
					| WinPeer.isWinXPx64()
					| WinPeer.isWinS03()
					| WinPeer.isWinVS()
					| WinPeer.isWinVSx64()
					| WinPeer.isWin7()
					| WinPeer.isWin7x64()
					) ?
					 3
					: 0
				)
				;
			gon_linux = new MuiGOnInput( this, new RefIntVar (drvparms.lx
				), true,  2048);
			gon_linux.addItem( frases,
				"Restrict Non-Forceful Memory to be below 4 GByte (-LX)" + dagger,
				128, 128,
				WinPeer.isLinux64() );

			// Timer.
			int ti = drvparms.ti;
			// When the timer was never set explicitly, the default follows bit 0x20 of the
			// OS-specific field: 2 if set, else 1.
			if ( ! drvparms.tiset )
				{
				// Setup default.
				if ( WinPeer.isWindows() )
					ti = ( (drvparms.wt & 0x20) != 0 ) ? 2 : 1;
				if ( WinPeer.isLinux() )
					ti = ( (drvparms.lx & 0x20) != 0 ) ? 2 : 1;
				}

			// Timer values 0 to 4 are compared under mask 255; which values exist depends on the
			// OS.
			gon_timer = new MuiGOnInput( this, new RefIntVar (ti
				), true,  133120);

			gon_timer.addItem( frases,
				"Time Stamping Disabled (-TI)" + dagger,
				"Time Stamping Disabled (-TI)",
					0, 255, true );

			if ( WinPeer.isWin95()
				|| WinPeer.isWin98()
				|| WinPeer.isWinME() )
				{
				gon_timer.addItem( frases,
					"Time Stamping w. System Time (-TI)" + dagger,
					"Time Stamping w. System Time (-TI)",
						1, 255, true );
				gon_timer.setTip( frases,
					"See Windows Get_Last_Updated_System_Time documentation.",
				1, 255 );
				}

			if ( WinPeer.isWinNT() )
				{
				gon_timer.addItem( frases,
					"Time Stamping w. System Time (-TI)" + dagger,
					"Time Stamping w. System Time (-TI)",
						1, 255, true );
				gon_timer.setTip( frases,
					"See Windows KeQuerySystemTime documentation.",
				1, 255 );
				}

			if ( WinPeer.isWin2K()
				| WinPeer.isWinXP()
				| WinPeer.isWinXPx64()
				| WinPeer.isWinS03()
				| WinPeer.isWinVS()
				| WinPeer.isWinVSx64()
				| WinPeer.isWin7()
				| WinPeer.isWin7x64()
				)
				{
				gon_timer.addItem( frases,
					"Time Stamping w. System Time (-TI)" + dagger,
					"Time Stamping w. System Time (-TI)",
						1, 255, true );
				gon_timer.addItem( frases,
					"Time Stamping w. Tick Count (-TI)" + dagger,
					"Time Stamping w. Tick Count (-TI)",
						4, 255, true );
				gon_timer.addItem( frases,
					"Time Stamping w. Interrupt Time (-TI)" + dagger,
					"Time Stamping w. Interrupt Time (-TI)",
						3, 255, true );
				gon_timer.addItem( frases,
					"Time Stamping w. Performance Counter (-TI)" + dagger,
					"Time Stamping w. Performance Counter (-TI)",
						2, 255, true );

				gon_timer.setTip( frases,
					"See Windows KeQuerySystemTime documentation.",
				1, 255 );
				gon_timer.setTip( frases,
					"See Windows KeQueryTickCount documentation.",
				4, 255 );
				gon_timer.setTip( frases,
					"See Windows KeQueryInterruptTime documentation.",
				3, 255 );
				gon_timer.setTip( frases,
					"See Windows KeQueryPerformanceCounter documentation.",
				2, 255 );
				}

			if ( WinPeer.isLinux()
				|| WinPeer.isLinux64() )
				{
				gon_timer.addItem( frases,
					"Time Stamping w. Jiffies (-TI)" + dagger,
					"Time Stamping w. Jiffies (-TI)",
						1, 255, true );
				gon_timer.addItem( frases,
					"Time Stamping w. Time of Day (-TI)" + dagger,
					"Time Stamping w. Time of Day (-TI)",
						2, 255, true );

				gon_timer.setTip( frases,
					"See Linux HZ & jiffies() documentation.",
				1, 255 );
				gon_timer.setTip( frases,
					"See Linux do_gettimeofday() documentation.",
				2, 255 );
				}

			// Misc section.
			gon_sv5 = new MuiGOnInput( this, new RefIntVar (drvparms.sv5
				), true, 2048);
			gon_sv5.addItem( frases, "VIA/SIS PCI Controller Compatibility (-SV5)" + dagger,
				"VIA/SIS PCI Controller Compatibility (-SV5)",
				4, 4, true);
			gon_sv5.addItem( frases, "430FX PCI Controller Compatibility (-SV5)" + dagger,
				"430FX PCI Controller Compatibility (-SV5)",
				2, 2, true);

			gon_sv6 = new MuiGOnInput( this, new RefIntVar (drvparms.sv6
				), true, 2048);
			gon_sv6.addItem( frases, "VIA/SIS PCI Controller Compatibility (-SV6)" + dagger,
				"VIA/SIS PCI Controller Compatibility (-SV6)",
				8, 8, true);

			// Advanced
			ni_pollperiod = new MuiNumInput (this, frases,
				"Poll Period (-PO)", null,
				new RefDblVar( devparms.pollperiod),
				new MoiConstraintDblTime( 0.0, 5.0e6),
				new MoiStrDblTime( 102,
					3, MuiStyle1.intWidth,
					1.0, 7, 2, 1),
				new MoiIncDecDbl (1.0),
				MuiStyle1.intWidth,
				  4259840
				  );

			ni_physunitmap = new MuiNumInput (this, frases,
				"Unit Selection  (-DM)", null,
				new RefIntVar( devparms.physunitmap & 0xffff),
				new MoiConstraintLong( 0L, IntX.mask(16)),
				new MoiStrLong( 2),
				new MoiIncDecLong (1L),
				MuiStyle1.intWidth,  false,
				  4194315
				  );

			// The upper bound depends on pixel pointer size: 4-byte pointers limit it to 32 bits.
			ni_memsize = new MuiNumInput (this, frases,
				"Allocated/Assumed Size (-IM)", null,
				new RefLongVar( devparms.memsize),
				new MoiConstraintLong(
					0x00,
					(Jpximage.pixelptrsize() == 4) ? 0xffffffffL : 0x7fffffffffffffffL ),
				new MoiStrLongBytes( 2,
					990,
					2, 1),
				new MoiIncDecLong (4L),
				MuiStyle1.intWidth,  false,
				  4194315
				  );

			ni_memblksize = new MuiNumInput (this, frases,
				"Memory  Partition Size (-MB)", null,
				new RefLongVar( devparms.memblksize),
				new MoiConstraintLong(
					0x00,
					(Jpximage.pixelptrsize() == 4) ? 0xffffffffL : 0x7fffffffffffffffL ),
				new MoiStrLongBytes( 2,
					990,
					2, 1),
				new MoiIncDecLong (4L),
				MuiStyle1.intWidth,  false,
				  4194315
				  );

			ni_memholesize = new MuiNumInput (this, frases,
				"Allocated Hole Size (-MH)", null,
				new RefLongVar( devparms.memholesize),
				new MoiConstraintLong(
					0x00,
					(Jpximage.pixelptrsize() == 4) ? 0xffffffffL : 0x7fffffffffffffffL ),
				new MoiStrLongBytes( 2,
					990,
					2, 1),
				new MoiIncDecLong (4L),
				MuiStyle1.intWidth,  false,
				  4194315
				  );

			ni_biosholesize = new MuiNumInput (this, frases,
				"BIOS Hole Size (-BH)", null,
				new RefLongVar( devparms.biosholesize),
				new MoiConstraintLong(
					0x00,
					(Jpximage.pixelptrsize() == 4) ? 0xffffffffL : 0x7fffffffffffffffL ),
				new MoiStrLongBytes( 2,
					990,
					2, 1),
				new MoiIncDecLong (4L),
				MuiStyle1.intWidth,  false,
				  4194315
				  );

			ni_memadrs = new MuiNumInput (this, frases,
				"Assumed Physical Address (-IA)", null,
				new RefLongVar( devparms.memadrs),
				new MoiConstraintLong(
					0x00,
					(Jpximage.pixelptrsize() == 4) ? 0xffffffffL : 0x7fffffffffffffffL ),
				new MoiStrLong( 16),
				new MoiIncDecLong (1024L),
				MuiStyle1.intWidth,  false,
				  4194315
				  );

			ni_vectpassup = new MuiNumInput (this, frases,
				"Pass Up Vector (-QP)", null,
				new RefIntVar( devparms.vectpassup),
				new MoiConstraintLong( 0L, 0x7fffffffL),
				new MoiStrLong( 10),
				new MoiIncDecLong (1L),
				MuiStyle1.intWidth,  false,
				  4194315
				  );

			// i2c section.
			ni_i2cfreq = new MuiNumInput (this, frases,
				"I\u00b2C Speed", null,
				new RefDblVar( devparms.i2cfreq),
				new MoiConstraintDblFreq( 0.0, 10000.0),
				new MoiStrDblFreq( 102,
					0, MuiStyle1.intWidth,
					1572864,
					524288,
					524288
					),
				new MoiIncDecDbl (1.0),
				3 * MuiStyle1.intWidth / 2,
				  -1069481984
				  );
			ni_i2cfreq.setUnits (frases, "0=default");

			// Warn when running without administrator privileges.
			if ( WinPeer.isWindows()
				&& ! WinPeer.IsMemberAdminLocalGroup() )
				label_popadmin = new MuiLabel(
					frases.ftext( "Running without Administrator privileges!" ),
					MuiStyle.labelFont(),
					MuiStyle1.notehighlightColor
					);
			// Footnote text shown at the bottom beside the buttons.
			MuiLabel label = new MuiLabel( tipReboot,
				MuiStyle.hintFont(), MuiStyle1.foreColor );
			btn_std  = new MuiStdBtn (this, 10);


			setMuiDisable ();

			MuiBoxN boxMem = new MuiBoxN (frases,
				"Frame Buffer Memory", new GridBagLayout() ) ;

			MuiBoxN boxWall = new MuiBoxN (frases,
				"Interrupts", new GridBagLayout() ) ;

			MuiBoxN boxUnits = new MuiBoxN (frases,
				"Units", new GridBagLayout() ) ;

			MuiBoxN boxSP = new MuiBoxN (frases,
				"Other", new GridBagLayout() ) ;

			MuiBoxN boxWin = new MuiBoxN (frases,
				"Win NT/2000/XP/Vista/7 Memory", new GridBagLayout() ) ;

			MuiBoxN boxLinux = new MuiBoxN (frases,
				"Linux Memory", new GridBagLayout() ) ;

			MuiBoxN boxi2c = new MuiBoxN (frases, "", new GridBagLayout(),
				131072
				) ;

			MuiBoxN boxTimer = new MuiBoxN (frases, "", new GridBagLayout() ) ;
			if ( WinPeer.isLinux()
				|| WinPeer.isLinux64() )
				 boxTimer = new MuiBoxN (frases, "Linux Timer", new GridBagLayout() ) ;
			if ( WinPeer.isWin2K()
				| WinPeer.isWinXP()
				| WinPeer.isWinXPx64()
				| WinPeer.isWinS03()
				| WinPeer.isWinVS()
				| WinPeer.isWinVSx64()
				| WinPeer.isWin7()
				| WinPeer.isWin7x64()
				)
				 boxTimer = new MuiBoxN (frases, "Win 2000/XP/Vista/7 Timer", new GridBagLayout() ) ;
			if ( WinPeer.isWinNT() )
				 boxTimer = new MuiBoxN (frases, "Win NT Timer", new GridBagLayout() ) ;
			if ( WinPeer.isWin95()
				|| WinPeer.isWin98()
				|| WinPeer.isWinME() )
				 boxTimer = new MuiBoxN (frases, "Win 95/98/ME Timer", new GridBagLayout() ) ;

			MuiBoxN boxsv5 = new MuiBoxN (frases, "PIXCI\u00ae SV5", new GridBagLayout() ) ;
			MuiBoxN boxsv6 = new MuiBoxN (frases, "PIXCI\u00ae SV6", new GridBagLayout() ) ;

			// Mem String
			AwtX.gridBagAdd (boxMem,   0, -1,  1, 1, 1.0, 1.0,  GridBagConstraints.WEST,
				on_sharemem);
			AwtX.gridBagAdd (boxMem,   0, -1,  1, 7, 1.0, 1.0,  GridBagConstraints.WEST,
				gon_memmap);
			AwtX.gridBagAdd (boxMem,   2, -1,  1, 1, 1.0, 1.0,  GridBagConstraints.EAST,
				ni_memadrs);
			AwtX.gridBagAdd (boxMem,   2, -1,  1, 1, 1.0, 1.0,  GridBagConstraints.EAST,
				ni_memsize);
			AwtX.gridBagAdd (boxMem,   2, -1,  1, 1, 1.0, 1.0,  GridBagConstraints.EAST,
				ni_memblksize);
			AwtX.gridBagAdd (boxMem,   2, -1,  1, 1, 1.0, 1.0,  GridBagConstraints.EAST,
				ni_memholesize);
			AwtX.gridBagAdd (boxMem,   2, -1,  1, 1, 1.0, 1.0,  GridBagConstraints.EAST,
				ni_biosholesize);

			// Wall
			AwtX.gridBagAdd (boxWall,   0, -1,  1, 1, 1.0, 1.0,  GridBagConstraints.WEST,
				on_useirq);
			AwtX.gridBagAdd (boxWall,   0, -1,  1, 1, 1.0, 1.0,  GridBagConstraints.WEST,
				on_shareirq);
			AwtX.gridBagAdd (boxWall,   2, -1,  1, 1, 1.0, 1.0,  GridBagConstraints.EAST,
				ni_pollperiod);
			AwtX.gridBagAdd (boxWall,   2, -1,  1, 1, 1.0, 1.0,  GridBagConstraints.EAST,
				ni_vectpassup);

			// Units
			AwtX.gridBagAdd (boxUnits,   0, -1,  1, 1, 1.0, 1.0,  GridBagConstraints.WEST,
				on_shareunit);
			AwtX.gridBagAdd (boxUnits,   2, -1,  1, 1, 1.0, 1.0,  GridBagConstraints.EAST,
				ni_physunitmap);

			// SP
			AwtX.gridBagAdd (boxSP,  0, -1,  1, 1, 1.0, 1.0,  GridBagConstraints.WEST,
				gon_bufstat);

			// Win
			AwtX.gridBagAdd (boxWin,   0, -1,  1, 1, 1.0, 1.0,  GridBagConstraints.WEST,
				gon_oswinnt);

			// Linux
			AwtX.gridBagAdd (boxLinux,   0, -1,  1, 1, 1.0, 1.0,  GridBagConstraints.WEST,
				gon_linux);

			// i2c
			AwtX.gridBagAdd (boxi2c,   0, -1,  1, 1, 1.0, 1.0,  GridBagConstraints.EAST,
				ni_i2cfreq);

			// Timer
			AwtX.gridBagAdd (boxTimer,  0, -1,  1, 1, 1.0, 1.0,  GridBagConstraints.EAST,
				gon_timer);


			AwtX.gridBagAdd (boxsv5,   0, -1,  1, 1,  GridBagConstraints.WEST,
				gon_sv5);
			AwtX.gridBagAdd (boxsv6,   0, -1,  1, 1,  GridBagConstraints.WEST,
				gon_sv6);

			// Interrupts and units again, with spacer columns; these boxes go on the cards.
			MuiBoxN boxIrq = new MuiBoxN (frases,
				"Interrupts", new GridBagLayout() ) ;
			AwtX.gridBagAdd (boxIrq,   0, -1,  1, 1,  GridBagConstraints.WEST,
				on_useirq);
			AwtX.gridBagAdd (boxIrq,   0, -1,  1, 1,  GridBagConstraints.WEST,
				on_shareirq);
			AwtX.gridBagAdd (boxIrq,   1, -1,  1, 1,  GridBagConstraints.EAST,
				new Label("   "));
			AwtX.gridBagAdd (boxIrq,   2, -1,  1, 1,  GridBagConstraints.EAST,
				ni_pollperiod);
			AwtX.gridBagAdd (boxIrq,   2, -1,  1, 1,  GridBagConstraints.EAST,
				ni_vectpassup);

			MuiBoxN boxUnitSel = new MuiBoxN (frases,
				"Units", new GridBagLayout() ) ;
			AwtX.gridBagAdd (boxUnitSel,   0, -1,  1, 1,  GridBagConstraints.WEST,
				on_shareunit);
			AwtX.gridBagAdd (boxUnitSel,   1, -1,  1, 1,  GridBagConstraints.EAST,
				new Label("   "));
			AwtX.gridBagAdd (boxUnitSel,   2, -1,  1, 1,  GridBagConstraints.EAST,
				ni_physunitmap);

			AwtX.gridBagAdd (boxTimer,  0, -1,  1, 1,  GridBagConstraints.CENTER,
				gon_timer);
			AwtX.gridBagAdd (boxSP,  0, -1,  1, 1,  GridBagConstraints.CENTER,
				gon_bufstat);
			AwtX.gridBagAdd (boxi2c,  0, -1,  1, 1,  GridBagConstraints.WEST,
				ni_i2cfreq);

			// The Memory card exists only on Windows or Linux, each with its OS-specific lower
			// panel.
			card = new MuiCard( 1310720 );
			if ( WinPeer.isWindows() )
				card.addCard( 
					frases,
					"Memory",
					new MuiBorderPanel (boxMem, null, null, null, boxWin) );
			if ( WinPeer.isLinux() )
				card.addCard( 
					frases,
					"Memory",
					new MuiBorderPanel (boxMem, null, null, null, boxLinux) );

			card.addCard(
				frases,
				"Interrupts",
				new MuiBorderPanel (boxIrq, null, null, null, boxSP) );
			card.addCard(
				frases,
				"Timer",
				boxTimer );
			card.addCard(
				frases,
				"Units",
				boxUnitSel );
			card.addCard(
				frases,
				"Misc",
				new MuiGridPanel( 3, 1,
					boxi2c,
					boxsv5,
					boxsv6
					)
				);

			// "4GBOnly" opens directly on the Memory card.
			if ( options.indexOf ("4GBOnly" ) >= 0 )
				card.setCard ("Memory");

			// Layout.
			swingSetLayout (new BorderLayout() );

			swingAdd ("Center",
				card );

			swingAdd ("South",
				new MuiBorderPanel (null,
					label_popadmin,
					btn_std,
					label,
					null )
					);

			pack();

			AwtX.moveMe( this, 10 );
			setVisible (true);
			AwtX.moveMe( this, 10 );
			}

    //-----------------------------------------------------------------------
    // Enables or disables the inputs; most are disabled for "4GBOnly".
    private void setMuiDisable()
    {
        // notfw is false in "4GBOnly" mode, leaving only the below-4 GB items active. on_memextra
        // is always inactive. Numeric inputs always get false, with second argument 3 normally or
        // 0 in that mode.
        boolean notfw = true;
        int wb4g = 0;
        if ( options.indexOf("4GBOnly") >= 0 )
            { notfw = false; wb4g = 1;}

        on_shareirq .setActive (notfw && on_useirq.getTheVar().get()!=0,
                                0);
        on_useirq .setActive ( notfw, 0);
        on_sharemem .setActive ( notfw, 0);
        on_shareunit .setActive ( notfw, 0);
        on_memextra .setActive ( false, 0);
        gon_memmap .setActive ( notfw, 0);
        gon_memmap .setActive1 ( notfw, 1, 1);
        gon_memmap .setActive1 ( notfw, 2, 2);
        gon_memmap .setActive1 ( notfw, 0, 4);
        gon_memmap .setActive1 ( notfw, 8, 8);
        gon_memmap .setActive1 ( notfw, 0, 8);
        gon_memmap .setActive1 ( notfw, 32, 32);
        gon_memmap .setActive1 ( notfw, 0, 32);
        gon_bufstat .setActive ( notfw, 0);
        gon_bufstat .setActive1 ( notfw, 1, 1);
        gon_oswinnt .setActive ( true, 0);
        gon_oswinnt .setActive1 ( notfw, 32, 32);
        gon_oswinnt .setActive1 ( notfw, 64, 64);
        gon_oswinnt .setActive1 ( notfw || wb4g!=0, 128, 128);
        gon_linux .setActive ( true, 0);
        gon_linux .setActive1 ( notfw, 32, 32);
        gon_linux .setActive1 ( notfw || wb4g!=0, 128, 128);
        gon_timer .setActive ( notfw, 0);
        gon_timer .setActive1 ( notfw, 0, 0xff);
        gon_timer .setActive1 ( notfw, 1, 0xff);
        gon_timer .setActive1 ( notfw, 2, 0xff);
        gon_timer .setActive1 ( notfw, 3, 0xff);
        gon_timer .setActive1 ( notfw, 4, 0xff);
        gon_sv5 .setActive ( notfw, 0);
        gon_sv5 .setActive1 ( notfw, 4, 4);
        gon_sv5 .setActive1 ( notfw, 2, 2);
        gon_sv6 .setActive ( notfw, 0);
        gon_sv6 .setActive1 ( notfw, 8, 8);
        ni_pollperiod .setActive ( notfw, 0);
        ni_i2cfreq .setActive ( notfw, 0);
        ni_physunitmap .setActive ( false, notfw? 3: 0);
        ni_memsize .setActive ( false, notfw? 3: 0);
        ni_memblksize .setActive ( false, notfw? 3: 0);
        ni_memholesize .setActive ( false, notfw? 3: 0);
        ni_biosholesize .setActive ( false, notfw? 3: 0);
        ni_memadrs .setActive ( false, notfw? 3: 0);
        ni_vectpassup .setActive ( false, notfw? 3: 0);
    }

    //-----------------------------------------------------------------------
    // Copies the inputs into devparms and drvparms.
    private void getMuiInput()
    {

        // Unlike the static dialog, memory values stay full longs and the timer and buffer-status
        // fields are included.
        devparms.shareirq = (byte) on_shareirq.getTheVar().get();
        devparms.useirq = (byte) on_useirq.getTheVar().get();
        devparms.sharemem = (byte) on_sharemem.getTheVar().get();
        devparms.memmap = (byte) gon_memmap.getTheVar().get();
        devparms.bufstat = (byte) gon_bufstat.getTheVar().get();
        devparms.shareunit = (byte) on_shareunit.getTheVar().get();
        devparms.memsize = ((RefLong) ni_memsize.getTheVar()).get();
        devparms.memblksize = ((RefLong) ni_memblksize.getTheVar()).get();
        devparms.memholesize = ((RefLong) ni_memholesize.getTheVar()).get();
        devparms.biosholesize = ((RefLong) ni_biosholesize.getTheVar()).get();
        devparms.memadrs = ((RefLong) ni_memadrs.getTheVar()).get();
        devparms.pollperiod = (int)((RefDbl) ni_pollperiod.getTheVar()).get();
        devparms.vectpassup = (short)((RefInt) ni_vectpassup.getTheVar()).get();
        devparms.physunitmap = (short)((RefInt) ni_physunitmap.getTheVar()).get();
        devparms.i2cfreq=(short)(int)((RefDbl) ni_i2cfreq.getTheVar()).get();
        devparms.timer = (byte) gon_timer.getTheVar().get();

        // wt keeps its bits outside 0xe0 and takes those three bits from the dialog; lx is
        // replaced entirely.
        drvparms.wt = (drvparms.wt & ~0xe0)
                      | (gon_oswinnt.getTheVar().get() & 0xe0);
        drvparms.lx = gon_linux.getTheVar().get();
        drvparms.qs = devparms.shareirq;
        drvparms.qu = devparms.useirq;
        drvparms.xm = devparms.sharemem;
        drvparms.mu = devparms.memmap;
        drvparms.bs = devparms.bufstat;
        drvparms.xu = devparms.shareunit;
        drvparms.po = devparms.pollperiod;
        drvparms.sv5 = (drvparms.sv5 & ~6)
                       | gon_sv5.getTheVar().get();
        drvparms.sv6 = (drvparms.sv6 & ~8)
                       | gon_sv6.getTheVar().get();
        drvparms.i2cfreq = devparms.i2cfreq;
        drvparms.ti = devparms.timer;
        drvparms.qp = devparms.vectpassup;
        // The unit map is masked to 16 bits.
        drvparms.dm = devparms.physunitmap & 0xFFFF;


    }

//-----------------------------------------------------------------------
    public void muiAction(Object gadget, Object data)
    {

        // Same flag marking as in the static dialog, plus buffer-status, Linux, BIOS hole and
        // timer flags.
        if ( gadget.equals(on_shareirq) )  drvparms.qsset = true;
        if ( gadget.equals(on_useirq) )  drvparms.quset = true;
        if ( gadget.equals(on_sharemem) )  drvparms.xmset = true;
        if ( gadget.equals(gon_memmap) )  drvparms.muset = true;
        if ( gadget.equals(gon_bufstat) )  drvparms.bsset = true;
        if ( gadget.equals(gon_oswinnt) )  drvparms.wtset = true;
        if ( gadget.equals(gon_linux) )  drvparms.lxset = true;
        if ( gadget.equals(on_memextra) )  drvparms.wtset = true;
        if ( gadget.equals(gon_sv5) )  drvparms.sv5set = true;
        if ( gadget.equals(gon_sv6) )  drvparms.sv6set = true;
        if ( gadget.equals(on_shareunit) )  drvparms.xuset = true;
        if ( gadget.equals(ni_pollperiod) )  drvparms.poset = true;
        if ( gadget.equals(ni_memsize) )  drvparms.imset = true;
        if ( gadget.equals(ni_memblksize) )  drvparms.mbset = true;
        if ( gadget.equals(ni_memholesize) )  drvparms.mhset = true;
        if ( gadget.equals(ni_biosholesize) )  drvparms.bhset = true;
        if ( gadget.equals(ni_memadrs) )  drvparms.iaset = true;
        if ( gadget.equals(ni_vectpassup) )  drvparms.qpset = true;
        if ( gadget.equals(ni_physunitmap) )  drvparms.dmset = true;
        if ( gadget.equals(ni_i2cfreq) )  drvparms.i2cfreqset = true;
        if ( gadget.equals(gon_timer) )  drvparms.tiset = true;

        if ( gadget.equals(btn_std) && data instanceof Integer )
        {
            switch ((Integer )data)
            {

            case 2:
            {
                dispose();
                return;
            }


            case 8:
            {
                synchronized (this)
                {
                    // Device parameters are written only if they were read; driver parameters are
                    // written on every OK.
                    if ( devparmsok )
                    {
                        getMuiInput();
                        try
                        {
                            long[] peer1v = {0};
                            KxclibPeer.peer1( peer1v);
                            KxclibPeer.open3( peer1v[0],
                                              "-configure", XCLIBOpenDialog.this.epixDriverParms(), null, null);
                            KxclibPeer.setDevParms( peer1v[0], 0, 0, devparms);
                            KxclibPeer.close3( peer1v[0]);
                            KxclibPeer.peer0( peer1v);
                        }
                        catch(JpxerrnoException e)
                        {
                            ErrLog.post( this, e);
                        }
                    }

                    // Write the driver parameters.
                    drvparms.writeDriverParms(this);

                } // synchronized (this)

                dispose();
                return;
            }

            default:
                break;

            } // switch
        } // if ( gadget.equals(btn_std) )

        // Update disables.
        setMuiDisable();
    }

		}


//===========================================================================
    class XCUnitInfoPanel extends UnitInfoPanel
    implements MuiInputee, Observer
    {
    /**
     * Unit information panel with extra buttons for memory setup and EEPROM submodel or preset
     * editing, chosen by the unit's configured model class.
     */
    Kxclib xclib;
    MuiButton btn_eepromsubmodel;
    MuiButton btn_eeprompreset;
    MuiButton btn_driverassist;
    int unit;


    //-----------------------------------------------------------------------
    public XCUnitInfoPanel(Kxclib xclib, int unit )
    {
        // The third argument is 115 for submodel classes 5 and 11, else 102.
        super( xclib, unit,
               PIXCI_DOPE.SUBMODEL_CLASS(
                   xclib.getConfModel(unit)
               ) != 5
               && PIXCI_DOPE.SUBMODEL_CLASS(
                   xclib.getConfModel(unit)
               ) != 11?
                   102: 115  );

        this.xclib = xclib;
        this.unit = unit;

        MoiFrases frases = new MoiFrases(this.getClass());

        // Driver assist button.
        btn_driverassist = new MuiButton( this, frases, "Memory Setup", 0,
                                          64);
        // Memory setup is disabled for boards with on-board frame buffers.
        if ( pxlib.hasOnBoardFrameBuffers(unit) )
            btn_driverassist . setEnabled( false);

        // Configured model 12 counts as class 5. Class 5 gets a disabled submodel button, class 11
        // an enabled one, classes 20 and 47 a preset button.
        int model = PIXCI_DOPE.SUBMODEL_CLASS(pxlib.getConfModel(unit) );
        if ( pxlib.getConfModel(unit) == 12 )
            model = 5;
        switch( model )
        {
        case 5:
            btn_eepromsubmodel = new MuiButton( this, frases, "Submodel Setup", 0,
                                                64);
            btn_eepromsubmodel . setEnabled( false);
            break;
        case 11:
            btn_eepromsubmodel = new MuiButton( this, frases, "Submodel Setup", 0,
                                                64);
            break;
        case 20:
        case 47:
            btn_eeprompreset = new MuiButton( this, frases, "Preset Setup", 0,
                                                64);
            break;
        default:
            break;
        }

        // Observes only when an EEPROM button exists, so the panel refreshes on "eepromChanged".
        if ( (btn_eepromsubmodel!=null || btn_eeprompreset!=null)
             && pxlib != null)
        {

            pxlib.addObserver( this);  // update when the EEPROM changes
        }


        // Revision level.
        if ( XXAP.okObscureAny() )
            {
            // The revision level field exists only when okObscureAny passes.
            ni_revlevel = new MuiNumInput ( this, frases,
                                                    "Revision Level",
                                                    new RefIntVar(0),
                                                    new MoiStrLong(10),
                                                    MuiStyle.strWidth,
                                                    11);
            AwtX.gridBagAdd( this, 0,-1,1,1,
                             GridBagConstraints.EAST,
                             ni_revlevel);
            }

        if ( btn_eepromsubmodel != null )
            AwtX.gridBagAdd( this, 1,y_realsubmodel,1,1,
                             GridBagConstraints.EAST,
                             GridBagConstraints.HORIZONTAL,
                             btn_eepromsubmodel);

        if ( btn_eeprompreset != null )
            AwtX.gridBagAdd( this, 1,y_realsubmodel,1,1,
                             GridBagConstraints.EAST,
                             GridBagConstraints.HORIZONTAL,
                             btn_eeprompreset);

        if ( btn_driverassist != null )
            AwtX.gridBagAdd( this, 1,y_imagemem,1,1,
                             GridBagConstraints.EAST,
                             GridBagConstraints.HORIZONTAL,
                             btn_driverassist);

        updateFromXXLIB();

    }


//-----------------------------------------------------------------------
@Override
public void dispose()
{
    // Delete observables.
    if ( pxlib != null )  pxlib.deleteObserver(this);
}

//-----------------------------------------------------------------------
    @Override
    protected void updateFromXXLIB()
    {
        // Shows the revision level from device info, or 0 when none is available, before the base
        // refresh.
        if ( xclib != null )
        {
            Kxcdevinfo info = xclib.getKxcdevinfo(unit);
            if ( info != null )
            {
                if ( ni_revlevel != null )
                {
                    ni_revlevel.setVar( new RefIntVar(info.revlevel));
                }
            }
            else
               if ( ni_revlevel != null )
                  ni_revlevel.setVar( new RefIntVar(0));
        }
        super.updateFromXXLIB();
    }

//-----------------------------------------------------------------------
    @Override
    public void muiAction (Object gadget,
                           Object data,
                           Object arg )
    {

        // Buttons open driver-assist or maintenance dialogs for this client and unit; anything
        // else goes to the base class.
        if ( btn_driverassist != null && gadget == btn_driverassist )
        {
            new XCLIBOpenDriverAssist
                ( MuiDialog.parentMuiFrameOf(this), null, this.xclib,
                264, true );
            return;
        }

        if ( btn_eepromsubmodel != null &&
             gadget == btn_eepromsubmodel )
        {
            new PIXCIMaintenanceDialog
                ( MuiDialog.parentMuiFrameOf(this), this.xclib,
                33, true, false, unit );
            return;
        }

        if ( btn_eeprompreset != null &&
             gadget == btn_eeprompreset )
        {
            new PIXCIMaintenanceDialog
                ( MuiDialog.parentMuiFrameOf(this), this.xclib,
                48, true, false, unit );
            return;
        }

        super.muiAction( gadget, data, null);
    }

//-----------------------------------------------------------------------
    // The following methods provide specifics for model.

    @Override
    int enumModel( int model)
    {
        // These overrides route the base panel's model queries to the model tables.
        return PIXCI.enumModel(model);
    }

    @Override
    int enumSubmodel( int model, int submodel)
    {
        return PIXCI.enumSubmodel(model,submodel);
    }
    @Override
    int[] listSubmodel( int model)
    {
        return PIXCI.listSubmodel(model);
    }

    @Override
    int enumSubformat( int model, int submodel, int subformat)
    {
        return PIXCI.enumSubformat(model,submodel,subformat);
    }

    @Override
    String submodelName( int model, int submodel)
    {
        return PIXCI.submodelName(model,submodel, true, false);
    }

    @Override
    String subformatName( int model, int submodel,int subformat)
    {
        return PIXCI.subformatName(model,submodel,subformat);
    }

    @Override
    String modelName( int model)
    {
        return PIXCI.modelName(model);
    }
    @Override
    int nClientsUnits()      { return Kxclib.nClientsUnits(); }

//-----------------------------------------------------------------------
    /*=+
      public void update( Observable o, Object arg)
      arg tells what changed; only "eepromChanged" is acted on.
      -=+ */
    @Override
    public void update( Observable observable,
                        Object arg)
    {
        // Acts only on "eepromChanged" from this panel's client.
        if ( observable == xclib
             && arg instanceof String
             && ((String)arg).equals("eepromChanged") )
        {
            updateFromXXLIB();
        }
    }
}

//-----------------------------------------------------------------------
    // Reports device faults of every client; closes on fault code 50.
    @Override
    protected void chkFault()
    {
        // Checks every open client for device faults and posts them; fault code 50 also closes all
        // boards.
        Kpxdevfault fault = new Kpxdevfault();
        int unitbase = 0;
        for ( int client = 0; client < Kxclib.nClients(); client++ )
        {
            Kxclib lib = Kxclib.xcliblist[client];
            if ( lib != null )
            {
                try
                {
                    // Asks for faults on all units of the client, using IntX.mask(nUnits).
                    if ( lib.getFault(IntX.mask(lib.nUnits()), 0, fault) > 0 )
                    {
                        String boardName = lib.getBoardName();
                        // Unit numbers are listed only with more than one unit overall; unitbase
                        // offsets them so numbering continues across clients.
                        if ( fault.unitmap != 0
                             && (Kxclib.nClients() > 1 || lib.nUnits() > 1) )
                        {
                            String units = IntX.bitsToString(fault.unitmap, unitbase, ", ");
                            boardName = boardName + " " + lib.getBoardUnitNoun() + " " + units;
                        }
                        if ( fault.mesgcode == 50 )
                        {
                            ErrLog.postError( this, new Frase(boardName + ": " + fault.formattedmesg[0]));
                            // doClose empties every slot, so later iterations find null and skip.
                            doClose();
                        }
                        else
                        {
                            ErrLog.postError( this, new Frase(boardName + ": " + fault.formattedmesg[0]));
                        }
                    }
                }
                catch(JpxerrnoException e)
                {
                }
                // Only non-null clients advance unitbase.
                unitbase += lib.nUnits();
            }
        }
    }
}
