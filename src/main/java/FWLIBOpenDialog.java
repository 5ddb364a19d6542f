/*
 * Opens, configures and closes frame-grabber boards through Kfwlib clients kept in the shared
 * static array Kfwlib.fwliblist, with per-unit model, submodel and saved-setup choices kept in the
 * shared FWLIBOpenParms.keeper. Widget events enter muiAction, which either clears a cached child
 * dialog that reports its end, runs doOpen or doClose for the standard buttons, or passes on to
 * muiAction1, which reshows or creates the Info, Camera, AdvancedDialog, driver and multiple-unit
 * dialogs. doOpen opens one client for all units or, failing that, one client per physical unit.
 * It then applies overrides, reloads a saved video setup when its recorded model, length and CRC16
 * still match, defines formats, builds image objects and viewers, announces "open" and starts
 * polling. doClose saves the setup through saveFormat, destroys image objects, announces "close",
 * stops polling, closes and forgets every client, and announces "closed", while update and
 * chkFault react to client events and faults in between.
 */
import java.awt.BorderLayout;
import java.awt.GridBagLayout;
import java.awt.Label;
import java.awt.GridBagConstraints;
import java.io.File;
import java.util.Observable;
import java.util.Observer;

/**
 * Serves as the MuiInputee of its own buttons and of the child dialogs it creates, and observes
 * each opened Kfwlib client so that a "formatChanged" notice can trigger saveFormat.
 */
class FWLIBOpenDialog extends XXLIBOpenDialog
		implements MuiInputee, Observer {
	/***************************************************************************
	*
	*	$# fwlibs Constructor
	*
	***************************************************************************/
public FWLIBOpenDialog(MuiFrame frame, MuiInputee inputee) {
	// Kfwlib.fwlibsOffline needs no open board; the rest of the class asks it for board names and
	// unit nouns for titles and messages even while fwliblist is empty.
	super(frame, inputee, Kfwlib.fwlibsOffline);

	// The MoiFrases instance is created for its constructor's effect only; no reference to it is
	// kept.
	new MoiFrases(this.getClass());

	/* Update widgets. */
	updateFromFWLIB();

	/* Auto open board if configured. */
	if ((XXAP.isTWAINSourcery || XXAP.getPropS("videosetup.fw.autoopen", "0").equals("1")) && !XXAP.isDemoVersion()
		    && !XXAP.isSetupVersion()) {
		// Stays null when XXAP.initWarningDialogs() is false; doOpen tests dialog against null
		// before each progress message, so opening works without it.
		MuiMesgDialog		dialog = null;

		// The finally block disposes the wait dialog even if doOpen ends with an Error that the
		// inner catch does not take.
		try {
			/* Open wait dialog to show progress of opening. */
			if (XXAP.initWarningDialogs())
				dialog = new MuiMesgDialog(frame, false, 1024, new Frase(frame.getTitle()), frame.getScriptTitle(), Frase.format(mesgAutoOpening,
						new Frase(Kfwlib.fwlibsOffline.getBoardName())));

			/* Open board. */
			try {
				// Only the property value "1" enables live start or buffer clearing, and both
				// default to "0"; tooltask and popup are passed as true. A successful open marks
				// the tool task active, while an exception is printed and swallowed so
				// construction still completes.
				if (doOpen(frame, dialog, true, XXAP.getPropS("videosetup.fw.autolive", "0").equals("1"), true, XXAP.getPropS("videosetup.fw.autoclear", "0").equals("1")))
					XXAPFrame.setToolTask(true);
			}
			catch (Exception e) { e.printStackTrace(); }

		}
		finally {
			/* Close wait dialog. */
			if (dialog != null) { dialog.dispose(); }
		}
	}
}

	/***************************************************************************
	*
	*	$# fwlib Dialog Show
	*
	***************************************************************************/
@Override
public void show() {

		/* Update widgets. */
		updateFromFWLIB();

		/* Superclass */
		super.show();
}

	/***************************************************************************
	*
	*	$# fwlib Update from FWLIB
	*
	***************************************************************************/
protected void updateFromFWLIB() {

		// The base class is told whether any client is open, judged by Kfwlib.nClients() being
		// nonzero, so widget state follows fwliblist rather than a field of this dialog.
		super.updateFromXXLIB(Kfwlib.nClients() != 0);
}

	/***************************************************************************
	*
	*	$# fwlibs Muiinput Handler
	*
	***************************************************************************/
@Override
public void muiAction(Object obj, Object value, Object extra) {

	/* Handle object inputs. */
	if (obj instanceof MuiDialog) {
		/* Lock against asynchronous threads. */
		synchronized (this) {
			/* Clean up object if destroyed. */
			if (obj.equals(dlg_multiple)) {
				// A child dialog passes itself here when it is destroyed; clearing its field makes
				// the next button press build a new instance instead of reshowing a disposed one.
				// The lock matches muiAction1, which reads and sets the same fields; dlg_multiple
				// is matched by equals, the others by identity.
				dlg_multiple = null;
				return;
			}
			else if (obj == dlg_driver) { dlg_driver = null; return; }
			else if (obj == dlg_advanced) { dlg_advanced = null; return; }
			else if (obj == dlg_camera) { dlg_camera = null; return; }
			else if (obj == dlg_info) { dlg_info = null; return; }
		}
	}
	/* Handle object interrupts. */
	if (obj.equals(btn_std) && value instanceof Integer) {
		// Standard button codes: 2 hides the dialog, 128 opens the board, 256 closes it, and any
		// other code is ignored here. After the switch, control still reaches the wait cursor and
		// muiAction1, except for the early return in the 128 case.
		switch (((Integer)value).intValue()) {
		case 2:
			// Hiding does not close any open board.
			setVisible(false);
			break;
		// Demo and setup versions show the setup dialog and return before the wait cursor and
		// muiAction1. Otherwise the dialog hides, doOpen runs with no progress dialog, no live
		// start and no buffer clear, and the dialog reappears only when doOpen returns false; the
		// widget refresh runs in both outcomes.
		case 128:
			/* Run setup app. */
			if (XXAP.isDemoVersion() || XXAP.isSetupVersion()) {
				/* Display application. */
				new XXAPIDSetupDialog(XXAP.theMainFrame, 2);
				/* That's all folks. */
				return;
			}
			/* Hide to show message dialog. */
			setVisible(false);
			/* Attempt to create/open link. */
			if (!doOpen(getFrame(), null, false, false, true, false))
				setVisible(true);
			/* Refresh widget display. */
			updateFromFWLIB();
			break;
		// Closing goes through doClose, which saves the current setup before releasing clients;
		// the refresh then shows that no client remains.
		case 256:
			/* Close board. */
			doClose();

			/* Refresh widget display. */
			updateFromFWLIB();
			break;
		default: break;
		}
	}

	/* Create wait cursor for duration. */
	MuiWaitCursor		wait = null;

	// The wait cursor is skipped on script threads and always disposed in finally, even if
	// muiAction1 throws.
	try {
		/* Start wait cursor if not script thread. */
		if (!MuiSystem.currentThreadIsScript())
			wait = new MuiWaitCursor(this, 100);

		/* Service event. */
		muiAction1(obj, value);
	}
	finally {
		/* * *
		*		Shut down wait cursor.
		* * * * * * * * * * * * * * * */
		if (wait != null) { wait.dispose(); }
	}
}
	/**
	 * Reshows or creates the child dialog of whichever button was pressed; each dialog field holds
	 * at most one live instance and is cleared by muiAction when the child reports its end. The
	 * whole body holds the dialog's lock so it cannot interleave with that clearing.
	 */
	void muiAction1(Object obj, Object value) { synchronized(this) {

	/* Handle object inputs. */
	if (obj instanceof MuiButton) {
		/* * *
		 *	Multiple units dialog
		* * * * * * * * * * */
		if (obj.equals(btn_multiple)) {
			/* Reopen prior instance. */
			if (dlg_multiple != null) { dlg_multiple.setVisible(true); }

			/* Open instance. */
			else { dlg_multiple = new XXLIBOpenDialog.MultipleDialog(getFrame(), this, this, Kfwlib.fwlibsOffline, new Kfwlib(), new FWLIBOpenDriverParms(), FWLIBOpenParms.keeper);
			}
		}
		/* Open information dialog. */
		if (obj.equals(btn_info)) {
			/* Reopen prior instance. */
			if (dlg_info != null) { dlg_info.setVisible(true); }
			/* Open instance. */
			else { dlg_info = new Info(getFrame(), this); }
		}

		/* Open advanced dialog. */
		if (obj.equals(btn_advanced)) {
			/* Reopen prior instance. */
			if (dlg_advanced != null) { dlg_advanced.setVisible(true); }
			/* Open instance. */
			else { dlg_advanced = new AdvancedDialog(getFrame(), this, this, ""); }
		}
		/* Open driver dialog. */
		if (obj.equals(btn_driver)) {
			/* Reopen prior instance. */
			if (dlg_driver != null) { dlg_driver.setVisible(true); }
			/* Open instance. */
			else { dlg_driver = new FWLIBOpenDriverAssist(
				getFrame(), this, Kfwlib.fwlibsOffline, XXLIBOpenDriverAssistDialog.MODEDRVASSTBUTTON, false);
			}
		}
		// The Camera constructor reads device info and may throw; on failure the error is logged
		// and dlg_camera stays null, so the next press tries again.
		if (obj.equals(btn_camera)) {
			/* Reopen prior instance. */
			if (dlg_camera != null) { dlg_camera.setVisible(true); }
			/* Open instance. */
			else {
				try {
					// autoopen and popup are false here, so pressing OK in the Camera dialog only
					// copies its edited model tables into FWLIBOpenParms.keeper, without opening
					// the board or reshowing this dialog.
					dlg_camera = new Camera(getFrame(), this, this, false, false, false, false);
				}
				catch (JpxerrnoException e) { ErrLog.post(this, e); }

			}
		}
	}
}}
	/***************************************************************************
	*
	*	$# fwlibs do Open
	*
	***************************************************************************/

private boolean doOpen(MuiFrame frame, MuiMesgDialog dialog, boolean tooltask, boolean dolive, boolean popup, boolean docleartm) {

		// Returns true once clients are open and formats defined, false when opening fails, no
		// format can be defined, or the CView check shuts the application down. Progress text goes
		// to dialog when it is not null. modelparms is indexed by physical unit number, which is
		// capped at 15 below so it fits the 16 entries.
		XXLIBOpenParms.ModelParms[]	modelparms = new XXLIBOpenParms.ModelParms[16];
		// Starts at 0 so the outer catch can index fwliblist even when the very first open fails;
		// after a failure inside the per-unit loop it names the client that failed.
		int							clientx = 0;
		int							physx;
		int							physmap;
		// Set true for each unit processed below and cleared only when that unit's saved setup
		// loads, so after the loop it reflects the last unit handled; it then picks the settings
		// name given to every viewer.
		boolean						default_vidsetup = false;

		// Run initial tasks
		physmap = getPhysUnitMap();

		// Bind to image object.
		Jpxipl3.pxip8_pixset0(null, XXAP.theImage,
			0, 0, IntX.CCC('I', 'B', 'D'));

		// The inner try makes one client for all units; its catch either rethrows or falls back to
		// one client per physical unit, and the outer catch handles a failure from either path.
		try {
			try {
				clientx = 0;
				ErrLog.postTraceRD(this, "Client: " + clientx + " Open all units");
				// The new Kfwlib is stored in the shared list before open, so doMiniClose and the
				// fault query below can reach it if open throws.
				Kfwlib.fwliblist[clientx] = new Kfwlib();
				Kfwlib.fwliblist[clientx].open(null, epixDriverParms(), null, null);
				ErrLog.postTraceRD(this, "Client: " + clientx + " Open all units OK");
				// Observing the client lets update save the setup when the client reports
				// "formatChanged".
				Kfwlib.fwliblist[clientx].addObserver(this);

			}
			catch (JpxerrnoException e) {
				/* Fall back to opening units separately if multiple units in  */
				/* multiple board mode and not a demo/lite/limited license.    */
				if (IntX.bitcount(physmap) <= 1 || FWLIBOpenParms.keeper.multipleMode != 1) {
					// No fallback when IntX.bitcount of the map is at most 1 or multipleMode is
					// not 1; the original exception goes to the outer catch.
					throw e;
				}
				else if (XxapIpr.isDemoMode(false) || XxapIpr.isLiteMode(false) || XxapIpr.isLtdMode(false)) {
					// Demo, lite and limited modes also rethrow instead of falling back.
					throw e;
				}
				else {
					int nPhysUnits = IntX.bitcount(physmap);
					for (clientx = 0; clientx < nPhysUnits; clientx++) {
						// Each client is restricted by a "-DM" mask of 1 shifted by its unit
						// number, so for physunit 3 the argument starts "-DM 8"; clients fill
						// fwliblist from index 0.
						int physunit = IntX.indexOfIthBit(physmap, clientx);
						ErrLog.postTraceRD(this, "Client: " + clientx + " Open physunit " + physunit);
						Kfwlib.fwliblist[clientx] = new Kfwlib();
						Kfwlib.fwliblist[clientx].open(null, "-DM " + Integer.toString(1<<(physunit)) + epixDriverParms(), null, null);
						ErrLog.postTraceRD(this, "Client: " + clientx + " Open physunit " + physunit + " OK");
						Kfwlib.fwliblist[clientx].addObserver(this);
					}
				}
			}

		}
		catch (JpxerrnoException e) {
			// Record error.
			ErrLog.post(this, e);

			// Get fault during open, if available.
			Kpxdevfault	faultbox = new Kpxdevfault();

			try {
				// Asks the client that failed, when it exists, for fault details; only a positive
				// result leads to showing them, and errors from this query are ignored so cleanup
				// still runs.
				if (Kfwlib.fwliblist[clientx] != null
						&& Kfwlib.fwliblist[clientx].getFault(-1, 0, faultbox) > 0) {
					// Show fault.
					if (popup) {
						// The fault dialog appears only when popup is set; otherwise the failure
						// is only logged above.
						new XXLIBOpenDialog.ShowFault(frame, this, faultbox, Kfwlib.fwlibsOffline).ask();
					}
				}
			} catch (JpxerrnoException e2) {}

			// Close board for the time being.
			doMiniClose();
			// doMiniClose closes every client already created, including those opened earlier in
			// the per-unit loop, clears fwliblist and unbinds the image.
			return false;
		}

		/* Advise of reserved memory. */
		if (WinPeer.isWinNT() || WinPeer.isWin2K() ||
				WinPeer.isWinXP() || WinPeer.isWinXPx64() ||
				WinPeer.isWinS03() ||
				WinPeer.isWinVS() || WinPeer.isWinVSx64() ||
				WinPeer.isWin7() || WinPeer.isWin7x64()) {
			// On the listed Windows versions, a nonzero memadrs in any client's device parameters
			// sets this flag, and the advice below is given once.
			int memreserved = 0;

			for (clientx = 0; clientx < Kfwlib.nClients(); clientx++) {
				if (Kfwlib.fwliblist[clientx].getKxcdevparms().memadrs != 0L) {
					memreserved = 1;
				}
			}
			if (memreserved != 0) {
				FWLIBOpenDriverServices	services = new FWLIBOpenDriverServices();
				// Falls back to the text "OS" when the services object reports an empty OS name.
				Frase	osnamex = new Frase(services.sysprop_osnamex.length() > 0
					? services.sysprop_osnamex : "OS");

				// isTWAINSourcery or missing warning dialogs route the advice to the log;
				// otherwise a message dialog wrapped to half the screen work width is shown.
				if (XXAP.isTWAINSourcery || !XXAP.initWarningDialogs()) { ErrLog.postAdviseECS(0, this, Frase.format(mesgNTForceMem, osnamex)); }
				else { new MuiMesgDialog(
					getFrame(), getFraseTitle(), getScriptTitle(), Frase.roff(
						MuiStyle.labelFont(), MuiAWT.getScreenWorkWidth()/2,
						Frase.format(mesgNTForceMem, osnamex)),
					MuiStyle.labelFont());
				}
			}
		}

		// Show message.
		if (dialog != null) { dialog.setMessageShow(Frase.format(mesgOpenGetConfig, new Frase(Kfwlib.fwlibsOffline.getBoardName()))); }

		/* Validate model/submodel selection. */
		{	int	unitx = -1;
			/* All clients... */
			for (clientx = 0; clientx < Kfwlib.nClients(); clientx++) {
				/* All units in client... */
				for (physx = 0; physx < Kfwlib.fwliblist[clientx].nUnits(); physx++) {
				// unitx counts every unit across all clients, including units skipped below, so it
				// is a global ordinal; the same counting is used in the later passes. Two clients
				// of two units each give unitx 0, 1, 2, 3. physunit is the unitx-th unit of
				// physmap, capped at 15.
				unitx += 1;

				/* Only first unit unless multiple board mode. */
				if (physx > 0 && FWLIBOpenParms.keeper.multipleMode != 1) {
					// Unless multipleMode is 1, only the first unit of each client is configured
					// in this and the following passes.
					continue;
				}

				/* Get unit number. */
				int physunit = Math.min(IntX
					.indexOfIthBit(physmap, unitx), 15);

				/* Honor override model. */
				if (FWLIBOpenParms.keeper.units[physunit].modelOverride != 0
						&& FWLIBOpenParms.keeper.units[physunit].lastModelOverrode ==
						Kfwlib.fwliblist[clientx].getRealModel(physx)) {
					// A model override applies only while lastModelOverrode equals the unit's real
					// model, so an override chosen for different hardware is ignored. Multiple
					// board mode 1 sets the model per unit; otherwise the whole client is set.
					if (FWLIBOpenParms.keeper.multipleMode == 1) {
						Kfwlib.fwliblist[clientx].setConfModel(physx, FWLIBOpenParms.keeper.units[physunit].modelOverride);
					} else {
						Kfwlib.fwliblist[clientx].setConfModel(FWLIBOpenParms.keeper.units[physunit].modelOverride);
					}
				}

				/* Get parameters of configured model. */
				try { modelparms[physunit] = getModelParms(
					physunit, FWLIBOpenParms.keeper, Kfwlib.fwliblist[clientx].getConfModel(physx));
				} catch (IllegalArgumentException e) {}
				// getModelParms rejects models outside 0..255 with IllegalArgumentException, which
				// is swallowed; then, as with a null table entry, the unit skips the submodel
				// step.
				if (modelparms[physunit] == null) {
					continue;
				}

				/* Honor override submodel. */
				if (modelparms[physunit].submodelOverride != 0
						&& modelparms[physunit].submodelLastSubmodelOverrode ==
						Kfwlib.fwliblist[clientx].getRealSubmodel(physx)) {
					// The submodel override follows the same rule, counting only while
					// submodelLastSubmodelOverrode matches the real submodel; otherwise it is set
					// to 0 in the keeper's own ModelParms object, so it is dropped for later opens
					// too.
					if (FWLIBOpenParms.keeper.multipleMode == 1) {
						Kfwlib.fwliblist[clientx].setConfSubmodel(physx, modelparms[physunit].submodelOverride);
					} else {
						Kfwlib.fwliblist[clientx].setConfSubmodel(modelparms[physunit].submodelOverride);
					}
				} else {
					/* Clear obsolete submodel override. */
					modelparms[physunit].submodelOverride = 0;
				}
				}
			}
		}

		// Show message.
		if (dialog != null) { dialog.setMessageShow(Frase.format(mesgOpenLoadSetup, new Frase(Kfwlib.fwlibsOffline.getBoardName()))); }

		/* Load saved camera settings to all units. */
		{	int	unitx = -1;
			/* All clients... */
			for (clientx = 0; clientx < Kfwlib.nClients(); clientx++) {
				/* All units in client... */
				for (physx = 0; physx < Kfwlib.fwliblist[clientx].nUnits(); physx++) {
				// Same global unit count and first-unit rule as the model pass above.
				unitx += 1;

				/* Only first unit unless multiple board mode. */
				if (physx > 0 && FWLIBOpenParms.keeper.multipleMode != 1) {
					continue;
				}

				/* Get unit number. */
				int physunit = Math.min(IntX
					.indexOfIthBit(physmap, unitx), 15);

				/* Load default format. */
				default_vidsetup = true;

				/* Saved setup file. */
				Kpxvidstate	fi;
				// One setup file holds the states of all units, as written by saveFormat.
				File	savedsetup = new File(XXAP.getUserPath(XXAP.getPropS("videosetup.fw", "")));

				try {
					// These trace lines log each term of the test that follows, so a log shows
					// which term rejected the saved file.
					ErrLog.postTraceRD(this, "Client: " + clientx + " Unit: " + physx + " Load existing format? " + savedsetup.isFile());
					ErrLog.postTraceRD(this, "Client: " + clientx + " Unit: " + physx + " Load existing format? " + modelparms[physunit].useSavedSetup);
					ErrLog.postTraceRD(this, "Client: " + clientx + " Unit: " + physx + " Load existing format? " + FWLIBOpenParms.keeper.units[physunit].savedSetupWasForModel + " vs " + Kfwlib.fwliblist[clientx].getRealModel(0));
					ErrLog.postTraceRD(this, "Client: " + clientx + " Unit: " + physx + " Load existing format? " + FWLIBOpenParms.keeper.units[physunit].savedSetupWasForConfModel + " vs " + Kfwlib.fwliblist[clientx].getConfModel(0));
					ErrLog.postTraceRD(this, "Client: " + clientx + " Unit: " + physx + " Load existing format? " + FWLIBOpenParms.keeper.units[physunit].savedSetupWasForSubmodel + " vs " + Kfwlib.fwliblist[clientx].getRealSubmodel(0));
					ErrLog.postTraceRD(this, "Client: " + clientx + " Unit: " + physx + " Load existing format? " + FWLIBOpenParms.keeper.units[physunit].savedSetupWasForConfSubmodel + " vs " + Kfwlib.fwliblist[clientx].getConfSubmodel(0));
					ErrLog.postTraceRD(this, "Client: " + clientx + " Unit: " + physx + " Load existing format? " + FWLIBOpenParms.keeper.units[physunit].savedSetupWasLength + " vs " + savedsetup.length());
					if (savedsetup.isFile()) ErrLog.postTraceRD(this, "Client: " + clientx + " Unit: " + physx + " Load existing format? " + FWLIBOpenParms.keeper.units[physunit].savedSetupWasCRC16 + " vs " + Jpxipl2.pxio8_crc16(null, savedsetup.getAbsolutePath()));
					// The saved file is used only if it exists, the unit's model parameters ask
					// for it, the model and submodel recorded at save time equal the client's unit
					// 0 values now, and the file's length and CRC16 equal those saveFormat
					// recorded; any edit of the file or change of hardware or configuration keeps
					// the default.
					if (savedsetup.isFile()
							&& modelparms[physunit].useSavedSetup != 0
							&& FWLIBOpenParms.keeper.units[physunit].savedSetupWasForModel == Kfwlib.fwliblist[clientx].getRealModel(0)
							&& FWLIBOpenParms.keeper.units[physunit].savedSetupWasForConfModel == Kfwlib.fwliblist[clientx].getConfModel(0)
							&& FWLIBOpenParms.keeper.units[physunit].savedSetupWasForSubmodel == Kfwlib.fwliblist[clientx].getRealSubmodel(0)
							&& FWLIBOpenParms.keeper.units[physunit].savedSetupWasForConfSubmodel == Kfwlib.fwliblist[clientx].getConfSubmodel(0)
							&& FWLIBOpenParms.keeper.units[physunit].savedSetupWasLength == savedsetup.length()
							&& (FWLIBOpenParms.keeper.units[physunit].savedSetupWasCRC16 == Jpxipl2.pxio8_crc16(null, savedsetup.getAbsolutePath()))
							) {
						/* Apply autosaved settings. */
						try {
							fi = new Kpxvidstate();
							// importStateCopy and defineState both use state number 31232 + unitx,
							// so for unitx 2 they use 31234.
							Kfwlib.fwliblist[clientx].importStateCopy(0,
								31232 + unitx, fi, 0,
								savedsetup.getAbsolutePath(),
								null);

							/* Set format. */
							Kfwlib.fwliblist[clientx].defineState(0,
								31232 + unitx, fi);

							// Cleared only after both calls succeed.
							default_vidsetup = false;
						}

						/* Record error. */
						catch (JpxerrnoException e) {
							// The file error with its path is logged only for unitx 0, while every
							// failing unit posts a user message; with more than one unit overall
							// the message also names unitx.
							if (unitx == 0) ErrLog.postFile(this, e, savedsetup.getAbsolutePath());
							if (Kfwlib.nClientsUnits() == 1) {
								ErrLog.postError(this, Frase.format(mesgBadFormat,
									new Frase(Kfwlib.fwlibsOffline.getBoardName()),
									new Frase(savedsetup.getAbsolutePath())));
							} else {
								ErrLog.postError(this, Frase.format(mesgBadFormatN,
									new Frase(Kfwlib.fwlibsOffline.getBoardName()),
									new Frase(savedsetup.getAbsolutePath()),
									new Frase(Integer.toString(unitx))));
							}
						}
					}
				}
				catch (JpxerrnoException e) {
					// Catches failures from the trace and test calls above, such as the CRC16
					// reads, and logs them against the file; the unit keeps the default flag.
					ErrLog.postFile(this, e, savedsetup.getAbsolutePath());
				}
				}
			}
		}

		// Show message.
		if (dialog != null) { dialog.setMessageShow(Frase.format(mesgOpenSetSetup, new Frase(Kfwlib.fwlibsOffline.getBoardName()))); }

		// Query video source from all devices.
		{	int	unitx = -1;
			/* All clients... */
			for (clientx = 0; clientx < Kfwlib.nClients(); clientx++) {
				/* All units in client... */
				for (physx = 0; physx < Kfwlib.fwliblist[clientx].nUnits(); physx++) {
				// Same counting and first-unit rule as the passes above.
				unitx += 1;

				/* Only first unit unless multiple board mode. */
				if (physx > 0 && FWLIBOpenParms.keeper.multipleMode != 1) {
					continue;
				}

				// Query/set initial video settings.
				ErrLog.postTraceRD(this, "Client: " + clientx + " Unit: " + physx + " Define format");
				// Define user default format.
				if (!testCurrentFormat(Kfwlib.fwliblist[clientx], 1<<physx, 31232 + unitx)
						&& (Kfwlib.fwliblist[clientx].getConfSubmodel(physx) != 0
						|| Kfwlib.fwliblist[clientx].getConfSubformat(physx) != 0)) {
					// First attempt: when the unit's state is not valid and the configuration
					// names a submodel or subformat, a default format is defined for that
					// configuration. testCurrentFormat gets the client, a unit mask of 1 shifted
					// by physx, and state 31232 + unitx.
					ErrLog.postTraceRD(this, "Client: " + clientx + " Unit: " + physx + " Load configuration specified format?");
					defineDefaultVideoFormat(
						Kfwlib.fwliblist[clientx], physx, 31232 + unitx, "");
				}

				// Define default format.
				if (!testCurrentFormat(Kfwlib.fwliblist[clientx], 1<<physx, 31232 + unitx)) {
					ErrLog.postTraceRD(this, "Client: " + clientx + " Unit: " + physx + " Load default format?");
					// Second attempt: the configured submodel is cleared to 0 before the default
					// is defined again.
					Kfwlib.fwliblist[clientx].setConfSubmodel(physx, 0);
					defineDefaultVideoFormat(Kfwlib.fwliblist[clientx], physx, 31232 + unitx, "");
				}

				// Advise that nothing works.
				if (!testCurrentFormat(Kfwlib.fwliblist[clientx], 1<<physx, 31232 + unitx)) {
					// When neither attempt yields a valid format, the error lists configured and
					// real model and submodel in hexadecimal, every client is closed and false is
					// returned, so no image object or viewer is created.
					ErrLog.postTraceRD(this, "Client: " + clientx + " Unit: " + physx + " Nothing worked?");
					ErrLog.postErrorECS(0, this, Frase.format(mesgBadModel,
						new Frase(Kfwlib.fwlibsOffline.getBoardName()),
						new Frase(Integer.toString(unitx)),
						new Frase(Integer.toString(Kfwlib.fwliblist[clientx].getConfModel(physx), 16)),
						new Frase(Integer.toString(Kfwlib.fwliblist[clientx].getRealModel(physx), 16)),
						new Frase(Integer.toString(Kfwlib.fwliblist[clientx].getConfSubmodel(physx), 16)),
						new Frase(Integer.toString(Kfwlib.fwliblist[clientx].getRealSubmodel(physx), 16)),
						new Frase(XXAP.getSoftN()),
						new Frase(Kfwlib.fwlibsOffline.getBoardNameAndNoun())
						));

					// Close board.
					doMiniClose();

					// Cancel display.
					return false;
				}
			}
		}
		}

		// Bind to image object.
		Jpxipl3.pxip8_pixset0(null, XXAP.theImage,
			1, 0, IntX.CCC('I', 'B', 'D'));

		// Show message.
		if (dialog != null) { dialog.setMessageShow(Frase.format(mesgOpenChkConfig, new Frase(Kfwlib.fwlibsOffline.getBoardName()))); }

		/* CView Dialog: Limit to 1394 video input only. */
		if (XXAP.isCViewStyle()) {
			// In CView style every unit of every client must report real model 1 and real submodel
			// 3058 or 3059; any other value sets notOK.
			boolean	notOK = false;

			for (clientx = 0; clientx < Kfwlib.nClients(); clientx++) {
				for (physx = 0; physx < Kfwlib.fwliblist[clientx].nUnits(); physx++) {
					switch (Kfwlib.fwliblist[clientx].getRealModel(physx)) {
						case 1:
							break;
						default:
							/* Unsupported model. */
							notOK = true;
							break;
					}
					switch (Kfwlib.fwliblist[clientx].getRealSubmodel(physx)) {
						case 3058:
						case 3059:
							break;
						default:
							/* Unsupported submodel. */
							notOK = true;
							break;
					}
				}
			}

			if (notOK) {
				// Builds the text shown to the user when an unsupported unit is found.
				String	notMesg = new StringBuilder()
					.append("This ")
					.append(XXAP.getSoftN())
					.append(" application only supports use of ")
					.append("pixeLYNX")
					.append("(tm)")
					.append(" frame grabbers, or compatible ")
					.append("PIXCI")
					.append("\u00AE")
					.append(" frame grabbers, or DVC FireWire cameras.")
					.toString();
				// Shown in the large label font and wrapped to half the screen work width.
				new MuiMesgDialog(getFrame(), true,
					getFraseTitle(), getScriptTitle(),
					Frase.roff(MuiStyle.largeLabelFont(),
						MuiAWT.getScreenWorkWidth()/2,
						new Frase(notMesg)),
					MuiStyle.largeLabelFont());
				/* Shut down main app unless permitted to continue. */
				if (!XXAP.okObscureRD()) {
					// Unless okObscureRD allows continuing, the whole application is shut down and
					// the open is reported as failed; otherwise the open goes on with the
					// unsupported unit.
					XXAPFrame.shutDown();
					return false;
				}
			}
		}

		/* Start wait cursor for duration. */
		MuiWaitCursor		wait = null;

		// Any JpxerrnoException while building image objects, clearing buffers or making viewers
		// is logged, and the open still continues to notification and polling.
		try {
			// Start wait cursor if not script thread.
			if (!MuiSystem.currentThreadIsScript())
				wait = new MuiWaitCursor(this, 100);

			// Show message.
			if (dialog != null) { dialog.setMessageShow(Frase.format(mesgOpenImgObj, new Frase(Kfwlib.fwlibsOffline.getBoardName()))); }

			// Create image object
			{	int			unitx = -1;

				for (clientx = 0; clientx < Kfwlib.nClients(); clientx++) {
					for (physx = 0; physx < Kfwlib.fwliblist[clientx].nUnits(); physx++) {
						// unitx numbers the image objects across all clients.
						unitx += 1;

						/* Title, with unit number if more than one unit. */
						String		title = XXAP.getCorpTM() + " " + Kfwlib.fwlibsOffline.getBoardName();
						// With one unit overall the title is the trademark text and board name;
						// otherwise the unit noun and unitx are appended.
						if (Kfwlib.nClientsUnits() > 1)
							title = XXAP.getCorpTM()
								+ " " + Kfwlib.fwlibsOffline.getBoardName()
								+ " " + Kfwlib.fwlibsOffline.getBoardUnitNoun()
								+ " " + unitx;

					/* Single unit. */
					if (Kfwlib.nClientsUnits() == 1) {
						// The single image object is built on fwliblist[0].
						Kfwlib.fwliblist[clientx].setImageObj(physx, new PXLIBImageObj(
							title,
							Kfwlib.fwlibsOffline.getBoardName() + " Frame Buffers", physx,
							1, 0, 1, Kfwlib.fwliblist[0]));
					}

					/* Multiple units in multiple board mode. */
					else if (FWLIBOpenParms.keeper.multipleMode == 1) {
						/* Copy video format from first client if unit has none. */
						try { Kpxvidstate fi = new Kpxvidstate();
							// getState throwing means this unit has no state at 31232 + unitx yet,
							// so the state of client 0's first unit at 31232 is copied into it.
							Kfwlib.fwliblist[clientx].getState(0, 31232 + unitx, fi);
						} catch (JpxerrnoException e) {
							copyVideoFormat(
								Kfwlib.fwliblist[0],
								Kfwlib.fwliblist[clientx],
								31232, 31232 + unitx);
						}

						// With one client each object selects its unit by 1 shifted by physx; with
						// one client per unit each object addresses unit 0 of its own client.
						if (Kfwlib.nClients() == 1) {
							Kfwlib.fwliblist[clientx].setImageObj(physx, new PXLIBImageObj(
								title, "PIXCI Frame Buffers", physx,
								1<<physx, unitx, 1, Kfwlib.fwliblist[0]));
						} else {
							Kfwlib.fwliblist[clientx].setImageObj(physx, new PXLIBImageObj(
								title, "PIXCI Frame Buffers", 0,
								1, unitx, 1, Kfwlib.fwliblist[clientx]));
						}
					}
					/* First unit of client covers all its units. */
					else if (physx == 0) {
						// Outside multiple board mode 1, the first unit's object is given
						// IntX.mask of the client's unit count and passes multipleMode through.
						Kfwlib.fwliblist[clientx].setImageObj(physx, new PXLIBImageObj(
							title,
							Kfwlib.fwlibsOffline.getBoardName() + " Frame Buffers", physx,
							IntX.mask(Kfwlib.fwliblist[clientx].nUnits()),
							0,
							FWLIBOpenParms.keeper.multipleMode, Kfwlib.fwliblist[clientx]));
						}
					/* Other units of client. */
					else {
						// The remaining units get 0 in that position and a mode argument of 4 when
						// multipleMode is 2, else 5.
						Kfwlib.fwliblist[clientx].setImageObj(physx, new PXLIBImageObj(
							title,
							Kfwlib.fwlibsOffline.getBoardName() + " Frame Buffers", physx, 0,
							0,
							(FWLIBOpenParms.keeper.multipleMode == 2)
								? 4
								: 5,
							Kfwlib.fwliblist[clientx]));
					}
					}
				}
			}

			// Show message.
			if (dialog != null) { dialog.setMessageShow(Frase.format(mesgOpenClrBufs, new Frase(Kfwlib.fwlibsOffline.getBoardName()))); }

			// Init buffer contents.
			if (docleartm) {
				// Buffers are cleared only when docleartm is set; a failure on one unit is logged
				// and the loop moves on to the next.
				for (clientx = 0; clientx < Kfwlib.nClients(); clientx++) {
				for (physx = 0; physx < Kfwlib.fwliblist[clientx].nUnits(); physx++) {
					try { clearMemory(
						Kfwlib.fwliblist[clientx],
						Kfwlib.fwliblist[clientx].getImageObj(physx), null);
					} catch (JpxerrnoException e) { ErrLog.post(this, e); }
				}
				}
			}

			// Show message.
			if (dialog != null) { dialog.setMessageShow(Frase.format(mesgOpenImgView, new Frase(Kfwlib.fwlibsOffline.getBoardName()))); }

			// Make image viewer(s).
			{
			// Each viewer gets "DefaultVideoSettings" when default_vidsetup is still true, else an
			// empty name, and every image object is then made public.
			for (clientx = 0; clientx < Kfwlib.nClients(); clientx++) {
			for (physx = 0; physx < Kfwlib.fwliblist[clientx].nUnits(); physx++) {
				/* Make worker for panel set. */
				Kfwlib.fwliblist[clientx].getImageObj(physx).makeVorker(
					XXAP.theMainFrameApparent, null,
					default_vidsetup ? "DefaultVideoSettings" : "");

				/* Make public for greater access. */
				Kfwlib.fwliblist[clientx].getImageObj(physx).setAsPublic();
			}
			}
			}
		}
		catch (JpxerrnoException e) { ErrLog.post(this, e); }

		finally {
			/* * *
			*		Shut down wait cursor.
			* * * * * * * * * * * * * * * */
			if (wait != null) { wait.dispose(); }
		}

		// Notify application.
		Kfwlib.fwlibsObserver.setChanged();
		// The application hears "open" only after image objects and viewers exist, and before
		// polling begins.
		Kfwlib.fwlibsObserver.notifyObservers("open");

		// Engage polling.
		runStart();

		// Show message.
		if (dialog != null) { dialog.setMessageShow(Frase.format(mesgOpenGoLive, new Frase(Kfwlib.fwlibsOffline.getBoardName()))); }

		// Go live on all units.
		if (dolive) {
			// Live mode starts only for units whose viewer on the main frame is a video viewer
			// with active live buttons; other units are left as they are.
			for (clientx = 0; clientx < Kfwlib.nClients(); clientx++) {
			for (physx = 0; physx < Kfwlib.fwliblist[clientx].nUnits(); physx++) {
				// Get VideoVorker.
				ImageVorker	vorker = Kfwlib.fwliblist[clientx].getImageObj(physx).findAVorker(XXAP.theMainFrame, false);
				if (vorker instanceof ImageVorkerVideo
						&& ((ImageVorkerVideo)vorker).getVideoControl().areLiveButtonsActive()) {
					((ImageVorkerVideo)vorker).getVideoControl().goLive(false);
				}
			}
			}
		}

		// Positive return
		return true;
	}

	/***************************************************************************
	*
	*	$# FWLIB Do Mini Close
	*
	***************************************************************************/

private void doMiniClose() {

		// First, stop boards.
		for (int i = 0; i < Kfwlib.fwliblist.length; i++) {
			// Close errors are ignored so every entry is tried; unlike doClose, no setup is saved
			// and no notifications are sent, which suits an open that stopped part way.
			try {
				Kfwlib	kf = Kfwlib.fwliblist[i];
				if (kf != null) { kf.close(); }
			} catch (JpxerrnoException e) {}
		}

		// Stop observing and forget boards.
		for (int i = 0; i < Kfwlib.fwliblist.length; i++) {
				// Runs over the whole array, not just nClients(), so no slot keeps a client;
				// removing this dialog as observer stops update calls from released clients.
				if (Kfwlib.fwliblist[i] != null) {
					Kfwlib.fwliblist[i].deleteObserver(this);
				}
				Kfwlib.fwliblist[i] = null;
		}

		// Unbind image object.
		Jpxipl3.pxip8_pixset0(null, XXAP.theImage,
			0, 0, IntX.CCC('I', 'B', 'D'));
	}

	/***************************************************************************
	*
	*	$# FWLIB Do Save Format
	*
	***************************************************************************/

private void	saveFormat() {
		// Writes the current video state of the open units into the setup file and records, per
		// physical unit, the model and submodel and the file's length and CRC16 that doOpen later
		// compares against.
		int			devx;

		// Nothing is written when XXAP.saveSettings() is false, when client 0 is missing or not
		// open, or when the user path has zero length.
		if (!XXAP.saveSettings()) { return; }

		/* Save default video setup format. */
		Kfwlib	fwlib = Kfwlib.fwliblist[0];
		if (fwlib == null || fwlib.isopen() == 0) { return; }

		String		savedsetup = XXAP.getUserPath(XXAP.getPropS("videosetup.fw", ""));
		if (savedsetup.length() == 0) { return; }

		// Clear unit settings mapping.
		for (int x = 0; x < FWLIBOpenParms.keeper.units.length; x++) {
			// Records are reset first so only units written below carry model data; units whose
			// model stays 0 get no length or CRC16 below.
			FWLIBOpenParms.keeper.units[x].savedSetupWasForModel = 0;
			FWLIBOpenParms.keeper.units[x].savedSetupWasForConfModel = 0;
			FWLIBOpenParms.keeper.units[x].savedSetupWasForSubmodel = 0;
			FWLIBOpenParms.keeper.units[x].savedSetupWasForConfSubmodel = 0;
			FWLIBOpenParms.keeper.units[x].savedSetupWasLength = 0L;
		}

		// All client boards.
		try {
			Kpxvidstate	fi = new Kpxvidstate();
			/* Construct overall physunitmap. */
			int			physmap = 0;

			// The combined map is the OR of each client's physunitmap; with one client per unit,
			// maps 2 and 8 combine to 10.
			for (int clientx = 0; clientx < Kfwlib.nClients(); clientx++) {
				if (Kfwlib.fwliblist[clientx] != null) {
					physmap |= getPhysUnitMap(Kfwlib.fwliblist[clientx]);
				}
			}
			/* All clients... */
			int			unitx = -1;
			for (int clientx = 0; clientx < Kfwlib.nClients(); clientx++) {
				if (Kfwlib.fwliblist[clientx] == null) {
					continue;
				}
				/* All units in client... */
				for (devx = 0; devx < Kfwlib.fwliblist[clientx].nUnits(); devx++) {
					unitx++;
					VideoImageObj	ii = Kfwlib.fwliblist[clientx].getImageObj(devx);
					// A client's loop stops at a missing image object, or at a non-first unit
					// whose define state is 0; the first unit is written even with define state 0.
					if (ii == null
							|| devx > 0
							&& ii.getDefineState() == 0)
						break;
					// The state read and exported is 31232 plus the unit's define state, not plus
					// unitx.
					Kfwlib.fwliblist[clientx].getState(
						0, 31232 + ii.getDefineState(), fi);

					// Mode "w" only for unit 0 of client 0 truncates the file, and "a" for every
					// later unit appends, so one file holds all units in order.
					Kfwlib.fwliblist[clientx].exportStateCopy(
						0, 31232 + ii.getDefineState(), fi, 0,
						savedsetup,
						clientx + devx == 0
							? "w" /* First, discard prior file contents. */
							: "a" /* Others, append to existing. */,
						XXAP.theMainFrame.getTitle(),
						null);

					/* Save info about device with unitx. */
					int physunit = IntX.indexOfIthBit(physmap, unitx);
					// Records go to the unitx-th unit of the combined map, and only indexes 0..15
					// are recorded.
					if (physunit >= 0 && physunit < 16) {
						FWLIBOpenParms.keeper.units[physunit].savedSetupWasForModel = Kfwlib.fwliblist[clientx].getRealModel(devx);
						FWLIBOpenParms.keeper.units[physunit].savedSetupWasForConfModel = Kfwlib.fwliblist[clientx].getConfModel(devx);
						FWLIBOpenParms.keeper.units[physunit].savedSetupWasForSubmodel = Kfwlib.fwliblist[clientx].getRealSubmodel(devx);
						FWLIBOpenParms.keeper.units[physunit].savedSetupWasForConfSubmodel = Kfwlib.fwliblist[clientx].getConfSubmodel(devx);
					}
				}
			}
			// Update settings records with size/checksum of saved setup file.
			for (int x = 0; x < FWLIBOpenParms.keeper.units.length; x++) {
				// Length and CRC16 are taken once, after the whole file is written, and copied to
				// every unit with a recorded model, matching the whole-file test in doOpen.
				if (FWLIBOpenParms.keeper.units[x].savedSetupWasForModel != 0) {
					FWLIBOpenParms.keeper.units[x].savedSetupWasLength = new File(savedsetup).length();
					FWLIBOpenParms.keeper.units[x].savedSetupWasCRC16 = Jpxipl2.pxio8_crc16(null, savedsetup);
				}
			}
		}

		// Advise of error.
		catch (JpxerrnoException e) { ErrLog.postFile(this, e, savedsetup); }
	}
	/***************************************************************************
	*
	*	$# FWLIB Do Close
	*
	***************************************************************************/

public void doClose() {

		// Secure camera parms.
		saveFormat();

		// First, stop all image workers.
		for (int i = 0; i < 16; i++) {
			/* Shutdown all devices on board. */
			if (Kfwlib.fwliblist[i] != null) {
				// Teardown runs in order: image objects, "close" notices, polling stop, preclose,
				// a pause, close, forgetting clients, and a final "closed" notice; the first two
				// loops cover 16 entries.
				for (int j = 0; j < Kfwlib.fwliblist[i].nUnits(); j++) {
					if (Kfwlib.fwliblist[i].getImageObj(j) != null) {
						Kfwlib.fwliblist[i].getImageObj(j).destruct();
					}
				}
				/* Force notification. */
				Kfwlib.fwliblist[i].setChanged();
				// Each client tells its own observers "close"; the Info dialog observes client 0
				// and disposes on any message starting with "close".
				Kfwlib.fwliblist[i].notifyObservers("close");
			}
		}
		// Notify application.
		Kfwlib.fwlibsObserver.setChanged();
		// The application-wide observer hears "close" before polling stops and boards close, and
		// "closed" after.
		Kfwlib.fwlibsObserver.notifyObservers("close");

		// Stop polling.
		runStop();

		// First, stop boards.
		for (int i = 0; i < 16; i++) {
			/* Shutdown all devices on board. */
			if (Kfwlib.fwliblist[i] != null) {
				// preclose is called on the client once per unit of that client, all before the
				// pause.
				for (int j = 0; j < Kfwlib.fwliblist[i].nUnits(); j++)
					Kfwlib.fwliblist[i].preclose();
			}
		}
		// Since grabbing thread is asynchronous, sleep a moment.
		try { Thread.sleep(500); } catch (InterruptedException e) {}

		// Close boards.
		for (int i = 0; i < Kfwlib.fwliblist.length; i++) {
			// Close errors are logged and a missing native library is ignored, so the remaining
			// clients are still closed.
			try {
				Kfwlib	kf = Kfwlib.fwliblist[i];
				if (kf != null) { kf.close(); }
			}
			catch (JpxerrnoException e) { ErrLog.post(this, e); }

			// Ignore missing native library.
			catch (UnsatisfiedLinkError e) {}
		}

		// Stop observing and forget boards.
		for (int i = 0; i < Kfwlib.fwliblist.length; i++) {
				// As in doMiniClose, every slot is cleared and this dialog stops observing it.
				if (Kfwlib.fwliblist[i] != null) {
					Kfwlib.fwliblist[i].deleteObserver(this);
				}
				Kfwlib.fwliblist[i] = null;
		}

		// Unbind image object.
		Jpxipl3.pxip8_pixset0(null, XXAP.theImage,
			0, 0, IntX.CCC('I', 'B', 'D'));

		// Notify application.
		Kfwlib.fwlibsObserver.setChanged();
		// "closed" is sent last, when fwliblist holds no clients.
		Kfwlib.fwlibsObserver.notifyObservers("closed");
	}
	/***************************************************************************
	*
	*	$# FWLIBs update observer.
	*
	* Callback to observe Kfwlib.
	*
	***************************************************************************/
@Override
public void update(Observable observed, Object obj) {

		//  Track changes to setups
		if (obj instanceof String && ((String)obj).equals("formatChanged")) {
			//  Save current video setup.
			if (XXAP.initToolTask()) { saveFormat(); }
		}
	}

	/***************************************************************************
	*
	*	Physical unit map of driver.
	*
	***************************************************************************/
@Override
protected int getPhysUnitMap() {
		// Uses 0 as the map when the driver cannot be queried.
		return getPhysUnitMap(0);
	}

/**
 * Opens a temporary client in "-configure" mode only to read the stored physunitmap from unit 0's
 * device parameters; defaultx is returned after logging any failure, and the client is closed in
 * finally with close errors ignored.
 */
@Override
protected int getPhysUnitMap(int defaultx) {
		Kxcdevparms		devparms = new Kxcdevparms();
		Kfwlib			fwlib = null;

		try {
			fwlib = new Kfwlib();
			fwlib.open("-configure", epixDriverParms(), null, null);
			fwlib.getDevParms(0, 0, devparms);
			return devparms.physunitmap;

		}
		catch (JpxerrnoException e) {
			ErrLog.post(this, e);
			return defaultx;

		}
		finally {
			try { if (fwlib != null) {fwlib.close();} }
			catch (JpxerrnoException e2) {}
		}
	}

/**
 * Reads physunitmap from a client the caller already opened, without closing it, and returns 0
 * after logging any failure.
 */
protected int getPhysUnitMap(Kfwlib fwlib) {
		Kxcdevparms		devparms = new Kxcdevparms();

		try {
			fwlib.getDevParms(0, 0, devparms);
			return devparms.physunitmap;

		}
		catch (JpxerrnoException e) {
			ErrLog.post(this, e);
			return 0;

		}
	}

/**
 * Read-modify-write of the driver's stored device parameters through a temporary "-configure"
 * client: only physunitmap changes, narrowed to short so its low 16 bits are kept. Failures are
 * logged and the client is closed in finally.
 */
@Override
protected void setPhysUnitMap(int physunitmap) {
		Kxcdevparms		devparms = new Kxcdevparms();
		Kfwlib			fwlib = null;

		try {
			fwlib = new Kfwlib();
			fwlib.open("-configure", epixDriverParms(), null, null);
			fwlib.getDevParms(0, 0, devparms);
			devparms.physunitmap = (short)physunitmap;
			fwlib.setDevParms(0, 0, devparms);

		}
		catch (JpxerrnoException e) {
			ErrLog.post(this, e);

		}
		finally {
			try { if (fwlib != null) {fwlib.close();} }
			catch (JpxerrnoException e2) {}
		}
	}

	/***************************************************************************
	*
	*	Model parameters of unit.
	*
	***************************************************************************/
private XXLIBOpenParms.ModelParms getModelParms(int unitx, FWLIBOpenParms parms, int which) throws IllegalArgumentException {

		/* Check for legal model. */
		if (which < 0 || which >= 256)
			throw new IllegalArgumentException();

		/* Return specified element. */
		return parms.units[unitx].models[which];
	}

	/***************************************************************************
	*
	*	Device information dialog.
	*
	***************************************************************************/
class Info extends MuiDialog implements Observer {

		/***********************************************************************/
public Info(MuiFrame frame, MuiInputee inputee) {
			// Lists device details for every unit of every open client as fwliblist stands at
			// construction, and disposes itself when client 0 announces closing.
			super(frame, inputee,
				Kfwlib.fwlibsOffline.getBoardName() + " " + "Device Info",
				false, 100);

			/* Load frases. */
			MoiFrases		frases = new MoiFrases(this.getClass());

			/* This frase is automatically keyed for setting dialog title. */
			setNameTitleSpc(Kfwlib.fwlibsOffline.getBoardName(), frases, "Device Info");

			/* Top level layout is vertical. */
			swingSetLayout(new BorderLayout());

			/* Create unit information if only one unit total. */
			if (Kfwlib.nClientsUnits() == 1) {
				// With one unit overall a single panel shows unit 0 of client 0.
				FWUnitInfoPanel	pi = new FWUnitInfoPanel(Kfwlib.fwliblist[0], 0);
				swingAdd(BorderLayout.NORTH, pi);

			}
			/* Create unit information tabs. */
			else {
				MuiCard		card = new MuiCard();
				// unitx numbers tabs across clients, so two clients of two units give tabs ending
				// 0, 1, 2, 3.
				int			unitx = 0;

				/* All clients... */
				for (int clientx = 0; clientx < Kfwlib.nClients(); clientx++) {

					/* All units in client... */
					for (int j = 0; j < Kfwlib.fwliblist[clientx].nUnits(); j++, unitx++) {
						FWUnitInfoPanel		pi = new FWUnitInfoPanel(
							Kfwlib.fwliblist[clientx], j);
						card.addCard(frases,
							Kfwlib.fwliblist[clientx].getBoardUnitNoun() + " " + Integer.toString(unitx),
							new MuiBox1(null, pi));
					}
				}
				swingAdd(BorderLayout.NORTH, card);
			}

			/* Resize to fit contents. */
			pack();

			/* Position on screen. */
			AwtX.moveMe(this, 10);
			// moveMe is applied both before and after setVisible.
			setVisible(true);

			/* Position on screen. */
			AwtX.moveMe(this, 10);

			/* Listen for unit being closed. */
			{
				// Only client 0 is observed; when it is null no observer is added and the dialog
				// does not close itself when the board closes.
				Kpxlib	fwlib = Kfwlib.fwliblist[0];
				if (fwlib != null) { fwlib.addObserver(this); }
			}

		}

	/***************************************************************************
	*
	*	$# Dispose of Window/Peer/Frame
	*
	***************************************************************************/
@Override
public void dispose() {

			{
				// The observer registered by the constructor is removed before the window is
				// released.
				Kpxlib	fwlib = Kfwlib.fwliblist[0];
				if (fwlib != null) { fwlib.deleteObserver(this); }
			}

			super.dispose();
		}

	/***********************************************************************
	*
	*  ** Interface Observer **
	*
	*  Close window if unit closed.
	*
	***********************************************************************/
@Override
public void update(Observable observed, Object obj) {

			// Reacts only to client 0's messages beginning with "close", which covers the "close"
			// doClose sends to each client.
			if (observed == Kfwlib.fwliblist[0]
					&& obj instanceof String
					&& ((String)obj).startsWith("close")) {
				dispose();
			}
		}
}

	/***************************************************************************
	*
	*	Camera and format dialog.
	*
	***************************************************************************/
class Camera extends MuiDialog implements MuiInputee {
		/**
		 * Edits model and submodel choices per physical unit on a copy of the keeper parameters;
		 * OK copies the model tables back and may then open the board.
		 */
		MuiStdBtn			btn_std;
		/**
		 * Indexed by bit position in the unit map; empty slots are skipped when tabs are built.
		 */
		CameraUnit[]		pan_unit = new CameraUnit[16];
		CameraUnit			pan_firstunit;
		FWLIBOpenParms		parms;
		boolean				autoopen;
		boolean				autolive;
		boolean				autoclear;
		boolean				popup;
		/**
		 * Owning dialog whose visibility OK may restore.
		 */
		FWLIBOpenDialog		xcod;

		/***********************************************************************/
public Camera(MuiFrame frame, MuiInputee inputee,
			FWLIBOpenDialog xcod, boolean autoopen, boolean popup,
			boolean autolive, boolean autoclear)
			throws JpxerrnoException {

			super(frame, inputee,
				Kfwlib.fwlibsOffline.getBoardName() + " " + "Open Camera & Format",
				false, 100);

			/* Load frases. */
			MoiFrases		frases = new MoiFrases(this.getClass());

			/* This frase is automatically keyed for setting dialog title. */
			setNameTitleSpc(Kfwlib.fwlibsOffline.getBoardName(), frases, "Open Camera & Format");

			// Edits go to this copy so Cancel leaves keeper's model tables untouched; CameraUnit
			// still writes model overrides straight into keeper.
			parms = (FWLIBOpenParms)FWLIBOpenParms.getKeeperCopy();
			this.autoopen = autoopen;
			this.autolive = autolive;
			this.autoclear = autoclear;
			this.xcod = xcod;
			this.popup = popup;

			/* Bound count of map. */
			int		physmap = FWLIBOpenDialog.this.getPhysUnitMap();
			// An unreadable or empty map is treated as 1, so unit 0 always gets a panel.
			if (physmap == 0) { physmap = 1; }

			int		nunits = 0, n = 0;
			// n is the bit position and nunits the count of panels so far; map 5 gives a panel for
			// unit 0 and, only in multiple board mode 1, one for unit 2 with ordinal 1. In any
			// other mode the loop stops after the first panel.
			for (; physmap != 0; physmap >>= 1, n++) {
				if ((physmap & 1) != 0) {
				// unitindex is n, unitphys the ordinal nunits, and clientphys 0, so device lookups
				// go through client 0 or a restricted temporary open.
				pan_unit[n] = new CameraUnit(this, frases,
					n, nunits, 0,
					parms.units[n],
					Kfwlib.fwlibsOffline.getBoardUnitNoun() + " " + Integer.toString(n) + ":");
				++nunits;
				if (nunits == 1) {
					pan_firstunit = pan_unit[n];
					// Only the first unit unless multiple board mode.
					if (parms.multipleMode != 1) {
						break;
					}
				}
				}
			}

			btn_std = new MuiStdBtn(this, 10);

			/* Top level layout is vertical. */
			swingSetLayout(new BorderLayout());

			/* Create unit information if only one unit total. */
			if (nunits == 1) {
				// One panel is added directly; several go on tabs named by bit position.
				swingAdd(BorderLayout.NORTH, pan_firstunit);

			}
			/* Create unit information tabs. */
			else {
				MuiCard		card = new MuiCard();
				for (int i = 0; i < pan_unit.length; i++) { if (pan_unit[i] != null) {
					card.addCard(frases, "Unit " + Integer.toString(i),
						new MuiBox1(null, pan_unit[i]));
					} // if tab
				} // for tabs
				swingAdd(BorderLayout.NORTH, card);
			}

			// South horizontal button bar
			add(BorderLayout.SOUTH, btn_std);

			/* Position on screen. */
			pack();
			AwtX.moveMe(this, 10);
			// moveMe is applied both before and after setVisible.
			setVisible(true);

			/* Position on screen. */
			AwtX.moveMe(this, 10);

		}

	/***********************************************************************
	*   * * Muiinput Multicast Handler * *
	*
	***********************************************************************/
@Override
public void muiAction(Object object, Object value, Object extra) {

			/*Buttons. */
			if (object.equals(btn_std) && value instanceof Integer) {
				// 2 discards the copy and closes; 8 copies, closes and may open; other codes do
				// nothing.
				switch (((Integer)value).intValue()) {

					/* Cancel, just close. */
				case 2:
					dispose();
					return;

					/* OK, apply and close. */
				case 8:
					synchronized (this) {
						/* Copy edited units parms to public 'keeper' parms. */
						for (int i = 0; i < 16; i++) {
							// All 256 models of all 16 units have their public fields copied from
							// the edited copy into keeper.
							for (int j = 0; j < 256; j++) {
								JavaX.classPublicFieldCopy(
									parms.units[i].models[j],
									FWLIBOpenParms.keeper.units[i].models[j]);
							}
						}
					}
					// The dialog is disposed before any open starts.
					dispose();
					synchronized(this) {
						// Opens only when autoopen was set, passing autoopen as the tool-task flag
						// and popup true; success marks the tool task active. Without autoopen, a
						// popup request reshows the owning dialog.
						if (autoopen && doOpen(getFrame(), null, autoopen, autolive, true, autoclear)) {
							XXAPFrame.setToolTask(true);
						}
						if (!autoopen && popup) {
							xcod.setVisible(true);
						}
					}
					return;

				default:
					break;
				}
			}
	}
}

	/***************************************************************************
	*
	*	Camera settings panel of one unit.
	*
	***************************************************************************/
class CameraUnit extends MuiPanel implements MuiInputee {
		/** * models variables. * **/
		MuiDoxInput[]					dox_videosetup = new MuiDoxInput[256];
		/** * submodels variables. * **/
		MuiListInput[]					lst_submodel = new MuiListInput[256];
		/**
		 * These per-model widget arrays are indexed by model number 0..255; this class fills
		 * entries only for model 1.
		 */
		MuiTextInput[]				txt_realsubmodel = new MuiTextInput[256];
		MuiButton[]						btn_explain = new MuiButton[256];
		MuiNumInput[]					ni_realsubmodel = new MuiNumInput[256];

		/** * tops variables. * **/
		MuiTextInput				txt_realmodel;
		MuiListInput				lst_model;
		Kpxdevinfo						pxdevinfo;
		int								unitindex;
		int								unitphys;
		XXLIBOpenParms.UnitParms		unitparms;
		Camera							cam;
		/**
		 * When true, the 1394 submodel box is built even if the unit is configured as another
		 * model.
		 */
		boolean							showAllModels = XXAP.okObscureEPIX();

		/***********************************************************************/
public CameraUnit(Camera cam, MoiFrases frases, int unitindex, int unitphys, int clientphys, XXLIBOpenParms.UnitParms unitparms, String dialogtitle)
			throws JpxerrnoException {

			// clientphys is used only for the device lookup and is not stored.
			this.unitindex = unitindex;
			this.unitphys = unitphys;
			this.unitparms = unitparms;
			this.cam = cam;

			/* Get existing device parms for unit. */
			pxdevinfo = getPXDevInfo(clientphys, unitphys);

			/* Check loaded name against physical. */
			if (unitparms.modelOverride != 0
					&& unitparms.lastModelOverrode != pxdevinfo.model) {
				// The copy's lastModelOverrode is reset to 0 when it no longer matches the real
				// model; the override value itself is kept.
				unitparms.lastModelOverrode = 0;
			}

			/* Create components. */

			/* Model line. */
			txt_realmodel = new MuiTextInput(this, frases, "Frame Grabber Model",
				dialogtitle + "Frame Grabber Model",
				new RefStringVar(""), MuiStyle.strWidth, false,
				43);
			// The real model name is shown read-only.
			txt_realmodel.setVar(new RefStringVar(
				PIXCI.modelName(pxdevinfo.model)));

			if (XXAP.okObscureEPIX()) {
				// The list starts at configuredAsModel, the override if any, and lists every model
				// until enumModel returns a negative value.
				lst_model = new MuiListInput(this, new RefIntVar(configuredAsModel()),
					frases,
					"Configure as Model",
					dialogtitle + "Configure as Model",
					MuiStyle.strWidth, true, 32);

				int i = 0;
				while (0 <= FWLIB.enumModel(i)) {
					lst_model.addItem(frases,
						FWLIB.modelName(FWLIB.enumModel(i)),
						FWLIB.enumModel(i));
					i++;
				}
			}

			MuiBoxN modelbox = new MuiBoxN(frases, "Model", new GridBagLayout());
			AwtX.gridBagAdd(modelbox, 0, -1, 1, 1, GridBagConstraints.WEST, txt_realmodel);
			if (lst_model != null) { AwtX.gridBagAdd(modelbox, 0, -1, 1, 1, GridBagConstraints.WEST, lst_model); }

			/* 1394 model. */
			MuiBoxN pan1394model = null;
			MuiBoxN topcardbox = null;
			// The model 1 box is built when all models are shown or the unit is configured as
			// model 1; the third argument lets its list be changed only in the latter case.
			if (showAllModels || configuredAsModel() == 1) {
				topcardbox = pan1394model = makemodelboxstyle3(
				frases, 1, configuredAsModel() == 1, "1394 Video",
				"Configure as Submodel",
				117, dialogtitle);
			}

			/* Layout. */
			swingSetLayout(new BorderLayout());
			swingAdd(BorderLayout.NORTH, new MuiBorderPanel(null, null, modelbox, null, new Label("")));

			// A built box goes at the south edge; otherwise a card container is placed under
			// "Configure", and an IllegalArgumentException from selecting a card is ignored.
			if (topcardbox != null) { add(BorderLayout.SOUTH, topcardbox); }
			else {
			MuiCard topcard = new MuiCard();
			if (pan1394model != null) {
				topcard.addCard(frases, "1394 Video", pan1394model);
			}

			/* Select tab matching current model. */
			try { switch (configuredAsModel()) {
			case 1: topcard.setCard("1394 Video"); break;
			default: break;
			}
			} catch (IllegalArgumentException e) {}

			add(BorderLayout.CENTER, new MuiBox1(frases, "Configure", topcard));
			}
		}
	/***********************************************************************
	*   * * Muiinput Multicast Handler * *
	*
	***********************************************************************/
@Override
public synchronized void muiAction(Object object, Object value, Object extra) {

			/* Model list. */
			if (object.equals(lst_model)) {
				// The chosen model goes both to this unit's copy and straight to keeper, indexed
				// by unitindex, the bit position.
				unitparms.modelOverride = lst_model.getTheVar().get();
				FWLIBOpenParms.keeper.units[unitindex].modelOverride = unitparms.modelOverride;

				/* Only honor override if matches actual model. */
				unitparms.lastModelOverrode = pxdevinfo.model;

				// Recording the real model at the time of choice means doOpen honors the override
				// only on the same hardware model.
				FWLIBOpenParms.keeper.units[unitindex].lastModelOverrode
					= unitparms.lastModelOverrode;
				return;
			}

			/* Submodel list. */
			else if (object instanceof MuiListInput) {
				/* Find changed list. */
				for (int model = 0; model < 256; model++) {
					if (object.equals(lst_submodel[model])) {
						// A submodel choice stores its override in the copy, forces useSavedSetup
						// to 0 and refreshes the setup choice, then records the real submodel so
						// the override applies only while that submodel is present.
						unitparms.models[model].submodelOverride = lst_submodel[model].getTheVar().get();
						unitparms.models[model].useSavedSetup = 0;
						dox_videosetup[model].updateVar();

						/* Only honor override if matches actual submodel. */
						unitparms.models[model].submodelLastSubmodelOverrode
							= pxdevinfo.submodel;
						return;
					}
				}
				// A list that matches no submodel entry is ignored.
				return;
			}
	}

	/***********************************************************************
	*   * * Local Methods * *
	*
	***********************************************************************/

	/*
	*  Choice of saved or default video setup.
	*/
private MuiDoxInput makesetupdox(MoiFrases frases, int model, String prefix)
			throws NoSuchFieldException {

			// Bound by name to the useSavedSetup field of this model's parameters: 1 opens with
			// the last used setup and 0 with the default; a wrong field name throws
			// NoSuchFieldException.
			MuiDoxInput		dox = new MuiDoxInput(this,
				new RefIntField(unitparms.models[model], "useSavedSetup"),
				-1, true,
				0);
			dox.addItem(frases,
				"Open w. Last used Video Setup",
				prefix + ": Open w. last used Video Setup",
				1, true);
			dox.addItem(frases,
				"Open w. Default Video Setup",
				prefix + ": Open w. default Video Setup",
				0, true);

			/* Disable dox if no saved file or is for different model. */
			File	savedsetup = new File(XXAP.getUserPath(XXAP.getPropS("videosetup.fw", "")));
			// When no setup file exists or it was last saved for a different model, the choice is
			// forced to 0, the widget re-reads it, and the saved option is disabled.
			if (!savedsetup.isFile() || unitparms.savedSetupWasForModel != model) {
				unitparms.models[model].useSavedSetup = 0;
				/* Update var reference. */
				dox.updateVar();
				dox.setActive1(false, 1);
			}

			return dox;
	}
	/*
	*  Current physical choices.
	*/
private MuiTextInput makerealsubmodel(MoiFrases frases, Kpxdevinfo pxdevinfo, String prefix) { return new MuiTextInput(this, frases, "Frame Grabber Submodel", prefix + "Frame Grabber Submodel", new RefStringVar(FWLIB.submodelName(pxdevinfo.model, pxdevinfo.submodel)), MuiStyle.strWidth, false, 43); }

/**
 * Shows the real submodel as a number beside the named form.
 */
private MuiNumInput makerealsubmodel(MoiFrases frases, Kpxdevinfo pxdevinfo, boolean dummy1, String prefix) { return new MuiNumInput(this, frases, "Frame Grabber Submodel #", new RefIntVar(pxdevinfo.submodel), new MoiStrLong(16, (long)65535, true, 0, 0), MuiStyle.strWidth, 43); }

	/*
	*  Clear obsolete overrides.
	*    Only apply override if it was made for the same submodel.
	*/
private void fixSubmodelOverride(int model) {
			/* Cancel changed submodel overrides. */
			if (unitparms.models[model].submodelLastSubmodelOverrode != pxdevinfo.submodel) {
				// An override chosen while a different submodel was present is cleared to 0.
				unitparms.models[model].submodelOverride = 0;
			}
		}

	/*
	*  Get actual model or override if any.
	*/
private int configuredAsModel() {

		/* Override, if any. */
		if (unitparms.modelOverride != 0) {
			// A nonzero stored override wins; otherwise the model the device reports is used.
			return unitparms.modelOverride;
		}

		/* Otherwise, use actual model. */
		else {
			return pxdevinfo.model;
		}
	}

	/***********************************************************************
	*
	*	List of submodels of a model.
	*
	***********************************************************************/
private MuiListInput makesubmodellist(MoiFrases frases,
			int refmodel, int separatorstyle,
			String title, String annotation, int refsubmodel, int realsubmodel)
			throws NoSuchFieldException {

			// The list starts on the stored override when it is nonzero, otherwise on
			// realsubmodel; its style flags are 0x23 combined with 131072 when separatorstyle is
			// 117, else 196608.
			if (unitparms.models[refmodel].submodelOverride != 0) {
				realsubmodel = unitparms.models[refmodel].submodelOverride;
			}

			/* Make list, null content for safety. */
			MuiListInput	lst = new MuiListInput(
				this,
				new RefIntVar(realsubmodel),
				null,
				title, annotation + title,
				MuiStyle.strWidth, true,
				0x23 | (separatorstyle == 117
						? 131072
						: 196608)
			);

			/* Add submodels for model family. */
			int		i;
			// Walks enumSubmodel until it returns a negative value, skipping 0.
			for (i = 0; ; ++i) {
				int		submodel = FWLIB.enumSubmodel(refmodel, i);
				if (submodel < 0) { break; }

				/* Null never shown, no null entries. */
				if (submodel == 0) { continue; }

				/* Limit to submodels of same camera manufacturer. */
				if (XXAP.okObscureReps() || refsubmodel == 0
						|| PIXCI.getCameraManufacturer(refmodel, submodel) == PIXCI.getCameraManufacturer(refmodel, refsubmodel)
						/* But do show the selected submodel. */
						|| submodel == realsubmodel) {
					// A submodel is listed when okObscureReps allows all, when no reference
					// submodel is given, when its camera manufacturer matches the reference one,
					// or when it is the current selection, so the selection always appears.
					lst.addItem(null, FWLIB.submodelName(refmodel, submodel), submodel);
				}
			}

			/* Return completed list. */
			return lst;
	}

	/***********************************************************************
	*
	*	Submodel box of a model.
	*
	***********************************************************************/
private MuiBoxN makemodelboxstyle3(MoiFrases frases,
			int model, boolean dummy1,
			String dialogtitle, String dialogannotation, int separatorstyle, String parentPrefix) {

			MuiBoxN			modelbox;

			// Stale submodel overrides are cleared before the list is built so its initial
			// selection does not use them.
			fixSubmodelOverride(model);

			/* Create subwidgets. */
			try {
				// Both the reference and real submodel passed are the device's own, so the list
				// keeps to that manufacturer unless okObscureReps is true.
				lst_submodel[model] = makesubmodellist(frases,
					model, separatorstyle,
					dialogannotation, parentPrefix + dialogtitle + " ",
					pxdevinfo.submodel, pxdevinfo.submodel);

				dox_videosetup[model] = makesetupdox(frases,
					model, parentPrefix + dialogtitle + " ");

				txt_realsubmodel[model] = makerealsubmodel(frases,
					pxdevinfo, parentPrefix + dialogtitle + " ");
				// The numeric view is added to the box only when okObscureReps is true.
				ni_realsubmodel[model] = makerealsubmodel(frases,
					pxdevinfo, true, parentPrefix + dialogtitle + " ");
			}
			catch (NoSuchFieldException e) { ErrLog.post(this, e); }

			/* Make and layout model box. */
			modelbox = new MuiBoxN(frases, dialogtitle, new GridBagLayout());

			/* Set submodel box style. */
			lst_submodel[model].setActive(false, 3);

			/* If current model, then allow changes. */
			if (dummy1) {
				// The list starts disabled and is enabled when this is the configured model, when
				// okObscureAny is true, or when a loaded override differs from the real submodel.
				lst_submodel[model].setActive(true, 0);
			}

			AwtX.gridBagAdd(modelbox, 0, -1, 1, 1, GridBagConstraints.EAST, txt_realsubmodel[model]);
			if (XXAP.okObscureReps()) {
				AwtX.gridBagAdd(modelbox, 0, -1, 1, 1, GridBagConstraints.EAST, ni_realsubmodel[model]);
			}
			if (XXAP.okObscureAny()) {
				lst_submodel[model].setActive(true, 0);
			}

			/* If changed by loaded override, then allow changes. */
			if (unitparms.models[model].submodelOverride != 0
					&& unitparms.models[model].submodelOverride != pxdevinfo.submodel) {
				lst_submodel[model].setActive(true, 0);
			}

			/* Setup dox adds separator bar. */
			AwtX.gridBagAdd(modelbox, 0, -1, 1, 1, GridBagConstraints.EAST, lst_submodel[model]);
			// The setup choice goes last, centered with scaled vertical insets.
			AwtX.gridBagAdd(modelbox, 0, -1, 1, 1, GridBagConstraints.CENTER,
				dox_videosetup[model],
				MuiStyle.getScaledVerticalInsets());

			return modelbox;
	}

	/***********************************************************************
	*
	* Get initial unit info.
	*
	***********************************************************************/
private Kpxdevinfo getPXDevInfo(int clientphys, int unitphys) throws JpxerrnoException {

			// Uses the open client at clientphys when there is one; otherwise opens a temporary
			// peer restricted to the requested unit.
			Kfwlib		fwlib = Kfwlib.fwliblist[clientphys];
			if (fwlib != null) {
				return fwlib.getKpxdevinfo(unitphys);
			} else {
				/* Open unit to query other boards. */
				Kpxdevinfo			devinfo = new Kpxdevinfo();
				int physmap = FWLIBOpenDialog.this.getPhysUnitMap();
				int physx = -1;

				/* Skip to correct physical unit. */
				unitphys += 1;
				// Advances physx to the unitphys-th set bit of physmap, counting from 0; for map 5
				// and unitphys 1, bit 0 lowers the count, bit 1 is skipped, and bit 2 ends the
				// loop with physx 2.
				while (++physx < 32 && (physmap & (1<<physx)) == 0
						|| --unitphys != 0) {
				}
				/* End early if inappropriate request. */
				if (physx >= 32 || physx < 0) {
					// If no such bit exists below 32, unit 0 is used.
					physx = 0;
				}

				/* Set driver parameter for requested physical unit only. */
				try {
					long[]	cx = {0};
					KfwlibPeer.peer1(cx);
					// "-DM" with 1 shifted by physx restricts the open to that unit, so physx 2
					// gives "-DM 4"; the finally then writes physmap back to the stored device
					// parameters whether or not the query succeeds.
					KfwlibPeer.open3(cx[0], "", "-DM " + Integer.toString(1<<(physx)) + FWLIBOpenDialog.this.epixDriverParms(), "default", null);
					KfwlibPeer.getDevInfo(cx[0], 1, 0, devinfo);
					KfwlibPeer.close3(cx[0]);
					KfwlibPeer.peer0(cx);
				} finally {
					/* Restore driver parameter to all units. */
					FWLIBOpenDialog.this.setPhysUnitMap(physmap);
				}

				/* Return device information. */
				return devinfo;
			}
	}
}

	/***********************************************************************
	*
	*		$# Advanced Driver Parms Dialog
	*
	***********************************************************************/
class AdvancedDialog extends MuiDialog implements MuiInputee {
		/**
		 * Edits the driver's stored device parameters and its driver parameter settings.
		 */
		MuiOnInput				on_sharemem;
		MuiOnInput				on_shareunit;
		MuiGOnInput				gon_memmap;

		MuiStdBtn				btn_std;

		MuiNumInput				ni_pollperiod;
		MuiNumInput				ni_memsize;
		MuiNumInput				ni_memblksize;
		MuiNumInput				ni_memholesize;
		MuiNumInput				ni_memadrs;
		MuiNumInput				ni_physunitmap;

		/* Device and driver parameters. */
		Kxcdevparms				devparms;
		FWLIBOpenDriverParms		drvparms;
		/**
		 * True only after the configure-mode read succeeds; OK then reads the widgets and writes
		 * devparms back, otherwise it writes only drvparms.
		 */
		boolean					devparmsok = false;

	/*******************************************************************/
public AdvancedDialog(MuiFrame frame, MuiInputee inputee, FWLIBOpenDialog fod, String demo1) {
			super(frame, inputee,
				Kfwlib.fwlibsOffline.getBoardName() + " " + "Open Advanced",
				false, 100);

			/* Load frases. */
			MoiFrases		frases = new MoiFrases(this.getClass());

			/* This frase is automatically keyed for setting dialog title. */
			setNameTitleSpc(Kfwlib.fwlibsOffline.getBoardName(), frases, "Open Advanced");

			/* Get existing device parms. */
			devparms = new Kxcdevparms();
			try {
				long[]	cx = {0};
				KfwlibPeer.peer1(cx);
				// A configure-mode peer is opened just to read device parameters and closed again.
				KfwlibPeer.open3(cx[0], "-configure", FWLIBOpenDialog.this.epixDriverParms(), null, null);
				KfwlibPeer.getDevParms(cx[0], 0, 0, devparms);
				KfwlibPeer.close3(cx[0]);
				KfwlibPeer.peer0(cx);
				devparmsok = true;
			}
			catch (JpxerrnoException e) { ErrLog.post(this, e); }

			/* Get stored setup. */
			drvparms = new FWLIBOpenDriverParms();
			drvparms.readDriverParms();

			/* Create components. */
			on_sharemem = new MuiOnInput(this, new RefIntVar(devparms.sharemem),
				1, 1,
				frases, "Reserve & Share Memory (-XM)",
				true, true, 0);

			// Each widget starts from the value read into devparms; getMuiInput copies widget
			// values back before saving.
			on_shareunit = new MuiOnInput(this, new RefIntVar(devparms.shareunit),
				1, 1,
				frases, "Allow Shared Units (-XU)",
				true, true, 0);

			gon_memmap = new MuiGOnInput(this, new RefIntVar(devparms.memmap),
				true, 0);
			gon_memmap.addItem(frases, "Map Frame Buffer Direct into App (-MU)",
				1, 1, true);

			gon_memmap.addItem(frases, "Map Frame Buffer on Demand in Sys (-MU)",
				2, 2, true);

			gon_memmap.addItem(frases, "Init Clear of Frame Buffers (-MU)",
				0, 4, true);

			// Poll period is limited to 0 through 5E+6.
			ni_pollperiod = new MuiNumInput(this, frases,
				"Poll Period (-PO)",
				null, new RefDblVar(devparms.pollperiod),
				new MoiConstraintDblTime
					(0.0, 5E+6),
				new MoiStrDblTime
					(102, 3,
						MuiStyle.intWidth, 1., 7, 2, 1),
				new MoiIncDecDbl(1.0), MuiStyle.intWidth,
				4259840);

			// The unit map accepts 0 through IntX.mask(16); the memory fields below accept 0
			// through 4294967295 when pixel pointers are 4 bytes, else up to Long.MAX_VALUE.
			ni_physunitmap = new MuiNumInput(this, frases,
				"Unit Selection  (-DM)",
				null,
				new RefIntVar(devparms.physunitmap),
				new MoiConstraintLong
					(0L, IntX.mask(16)),
				new MoiStrLong(2),
				new MoiIncDecLong(1L), MuiStyle.intWidth,
				false, 4194315);

			ni_memsize = new MuiNumInput(this, frases,
				"Allocated/Assumed Size (-IM)",
				null, new RefLongVar(devparms.memsize),
				new MoiConstraintLong
					(0L, (Jpximage.pixelptrsize() == 4) ? 4294967295L : Long.MAX_VALUE),
				new MoiStrLongBytes(2, 990, 2, 1),
				new MoiIncDecLong(4L), MuiStyle.intWidth,
				false, 4194315);

			ni_memblksize = new MuiNumInput(this, frases,
				"Memory Partition Size (-MB)",
				null, new RefLongVar(devparms.memblksize),
				new MoiConstraintLong
					(0L, (Jpximage.pixelptrsize() == 4) ? 4294967295L : Long.MAX_VALUE),
				new MoiStrLongBytes(2, 990, 2, 1),
				new MoiIncDecLong(4L), MuiStyle.intWidth,
				false, 4194315);

			ni_memholesize = new MuiNumInput(this, frases,
				"Allocated Hole Size (-MH)",
				null, new RefLongVar(devparms.memholesize),
				new MoiConstraintLong
					(0L, (Jpximage.pixelptrsize() == 4) ? 4294967295L : Long.MAX_VALUE),
				new MoiStrLongBytes(2, 990, 2, 1),
				new MoiIncDecLong(4L), MuiStyle.intWidth,
				false, 4194315);

			ni_memadrs = new MuiNumInput(this, frases,
				"Assumed Physical Address (-IA)",
				null, new RefLongVar(devparms.memadrs),
				new MoiConstraintLong
					(0L, (Jpximage.pixelptrsize() == 4) ? 4294967295L : Long.MAX_VALUE),
				new MoiStrLong(16),
				new MoiIncDecLong(1024L), MuiStyle.intWidth,
				false, 4194315);

			btn_std = new MuiStdBtn(this, 10);

			/* Disallow input. */
			setMuiDisable();

			/* Create frame buffer memory box. */
			MuiBoxN		rmmbox = new MuiBoxN(frases, "Frame Buffer Memory", new GridBagLayout());
			AwtX.gridBagAdd(rmmbox, 0, -1, 1, 1, 1., 1., GridBagConstraints.WEST, on_sharemem);
			AwtX.gridBagAdd(rmmbox, 0, -1, 1, 2, 1., 1., GridBagConstraints.WEST, gon_memmap);
			AwtX.gridBagAdd(rmmbox, 2, -1, 1, 1, 1., 1., GridBagConstraints.EAST, ni_memsize);
			AwtX.gridBagAdd(rmmbox, 2, -1, 1, 1, 1., 1., GridBagConstraints.EAST, ni_memblksize);
			AwtX.gridBagAdd(rmmbox, 2, -1, 1, 1, 1., 1., GridBagConstraints.EAST, ni_memholesize);
			AwtX.gridBagAdd(rmmbox, 2, -1, 1, 1, 1., 1., GridBagConstraints.EAST, ni_memadrs);

			/* Create interrupt box. */
			MuiBoxN		intbox = new MuiBoxN(frases, "Interrupts", new GridBagLayout());
			AwtX.gridBagAdd(intbox, 2, -1, 1, 1, 1., 1., GridBagConstraints.EAST, ni_pollperiod);

			/* Create other box. */
			MuiBoxN		otherbox = new MuiBoxN(frases, "Other", new GridBagLayout());
			AwtX.gridBagAdd(otherbox, 0, -1, 1, 1, 1., 1., GridBagConstraints.WEST, on_shareunit);
			AwtX.gridBagAdd(otherbox, 2, -1, 1, 1, 1., 1., GridBagConstraints.EAST, ni_physunitmap);

			/* Layout box. */
			swingSetLayout(new GridBagLayout());
			AwtX.gridBagAdd(this, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, rmmbox);
			AwtX.gridBagAdd(this, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, intbox);
			AwtX.gridBagAdd(this, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, otherbox);
			AwtX.gridBagAdd(this, 0, -1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, btn_std);

			/* Position on screen. */
			pack();
			AwtX.moveMe(this, 10);
			setVisible(true);

			/* Position on screen. */
			AwtX.moveMe(this, 10);

		}

	/*
	*  Nothing is disabled at present.
	*/
private void setMuiDisable() {
	}

	/*
	*  Read widgets into device and driver parms.
	*/
private void getMuiInput() {

			/* Read-in driver parms. */
			devparms.sharemem = (byte)on_sharemem.getTheVar().get();
			devparms.memmap = (byte)gon_memmap.getTheVar().get();
			devparms.shareunit = (byte)on_shareunit.getTheVar().get();

			// The double from the poll widget is truncated toward zero by the int cast.
			devparms.pollperiod = (int)((RefDbl)ni_pollperiod.getTheVar()).get();

			devparms.memsize = ((RefLong)ni_memsize.getTheVar()).get();
			devparms.memblksize = ((RefLong)ni_memblksize.getTheVar()).get();
			devparms.memholesize = ((RefLong)ni_memholesize.getTheVar()).get();
			devparms.memadrs = ((RefLong)ni_memadrs.getTheVar()).get();

			// The unit map is narrowed to short, keeping its low 16 bits.
			devparms.physunitmap = (short)((RefInt)ni_physunitmap.getTheVar()).get();

			// Only sharing, mapping, unit sharing, poll period and unit map go into drvparms; the
			// memory sizes and address go only into devparms.
			drvparms.xm = devparms.sharemem;
			drvparms.mu = devparms.memmap;
			drvparms.xu = devparms.shareunit;
			drvparms.po = devparms.pollperiod;
			drvparms.dm = devparms.physunitmap;

	}

	/***********************************************************************
	*
	*	Muiinput handler.
	*
	***********************************************************************/
@Override
public void muiAction(Object object, Object value, Object extra) {

			/* Record that value was changed. */
			if (object.equals(on_sharemem)) { drvparms.xmset = true; }
			// Each touched widget sets its matching flag in drvparms before the buttons are
			// handled.
			if (object.equals(gon_memmap)) { drvparms.muset = true; }
			if (object.equals(on_shareunit)) { drvparms.xuset = true; }
			if (object.equals(ni_pollperiod)) { drvparms.poset = true; }

			if (object.equals(ni_memsize)) { drvparms.imset = true; }
			if (object.equals(ni_memblksize)) { drvparms.mbset = true; }
			if (object.equals(ni_memholesize)) { drvparms.mhset = true; }
			if (object.equals(ni_memadrs)) { drvparms.iaset = true; }

			if (object.equals(ni_physunitmap)) { drvparms.dmset = true; }

			/*Buttons. */
			if (object.equals(btn_std) && value instanceof Integer) {
				switch (((Integer)value).intValue()) {

					/* Cancel, just close. */
					case 2:
						dispose();
						return;

					/* OK, apply and close. */
					case 8:
						synchronized (this) {
							/* Save driver parms. */
							if (devparmsok) {
								// Widgets are read and devparms written through a configure-mode
								// peer only when devparmsok; a write failure is logged, and
								// writeDriverParms runs in either case.
								getMuiInput();
								try {
									long[]	cx = {0};
									KfwlibPeer.peer1(cx);
									KfwlibPeer.open3(cx[0], "-configure", FWLIBOpenDialog.this.epixDriverParms(), null, null);
									KfwlibPeer.setDevParms(cx[0], 0, 0, devparms);
									KfwlibPeer.close3(cx[0]);
									KfwlibPeer.peer0(cx);
								} catch (JpxerrnoException e) { ErrLog.post(this, e); }
							}
							drvparms.writeDriverParms(this);
						}
						dispose();
						return;

					default:
						break;
				}
			}

			// Runs after every event that does not close the dialog.
			setMuiDisable();
	}
}

	/***************************************************************************
	*
	*	Unit information panel with camera details.
	*
	***************************************************************************/
class FWUnitInfoPanel extends XXLIBOpenDialog.UnitInfoPanel
			implements MuiInputee {
		/* Own copy to get derived commands. */
		Kfwlib			fwlib;

		/**
		 * Camera vendor and model lines added below the base unit panel.
		 */
		MuiTextInput	txt_devicevendor;
		MuiTextInput	txt_devicemodel;

	/*******************************************************************/
public FWUnitInfoPanel(Kfwlib kfwlib, int unit) {
			super(kfwlib, unit, 115);

			this.fwlib = kfwlib;

			MoiFrases		frases = new MoiFrases(this.getClass());

			txt_devicevendor = new MuiTextInput(this, frases,
				"Camera Vendor",
				new RefStringVar(""),
				MuiStyle.strWidth, false, 11);

			txt_devicemodel = new MuiTextInput(this, frases,
				"Camera Model",
				new RefStringVar(""),
				MuiStyle.strWidth, false, 11);

			AwtX.gridBagAdd(this, 0, -1, 1, 1, GridBagConstraints.EAST, txt_devicevendor);
			AwtX.gridBagAdd(this, 0, -1, 1, 1, GridBagConstraints.EAST, txt_devicemodel);
			// Fills the two fields and the base panel immediately.
			updateFromXXLIB();
	}

	/*******************************************************************/
@Override
protected void updateFromXXLIB() {

			if (fwlib != null) {
				// Blank strings are shown when the client reports no camera info; with fwlib null
				// the fields are left untouched, and the base update runs in all cases.
				Kfwdevinfo		devinfo = fwlib.getKfwdevinfo(unit);
				if (devinfo != null) {
					txt_devicevendor.setVar(new RefStringVar(devinfo.devicevendor));
					txt_devicemodel.setVar(new RefStringVar(devinfo.devicemodel));
				} else {
					txt_devicevendor.setVar(new RefStringVar(""));
					txt_devicemodel.setVar(new RefStringVar(""));
				}
			}

			super.updateFromXXLIB();
	}

	/*******************************************************************/
@Override
public void muiAction(Object object, Object value, Object extra) {
			// The extra argument is dropped and passed on as null.
			super.muiAction(object, value, null);
	}

	/*******************************************************************/
@Override
int enumModel(int i) { return FWLIB.enumModel(i); }
	/*******************************************************************/
@Override
int enumSubmodel(int model, int i) { return FWLIB.enumSubmodel(model, i); }
	/*******************************************************************/
@Override
int[] listSubmodel(int model) { return FWLIB.listSubmodel(model); }
	/*******************************************************************/
@Override
int enumSubformat(int model, int submodel, int i) { return -1; }

	/*******************************************************************/
@Override
String submodelName(int model, int submodel) { return FWLIB.submodelName(model, submodel); }
	/*******************************************************************/
@Override
String subformatName(int model, int submodel, int subformat) { return ""; }

	/*******************************************************************/
@Override
String modelName(int model) { return FWLIB.modelName(model); }


	/*******************************************************************/
@Override
int nClientsUnits() { return Kfwlib.nClientsUnits(); }
}

	/**
	 *		Check for hardware faults.
	 */
@Override
protected void chkFault() {
		Kpxdevfault		faultbox = new Kpxdevfault();
		// Walks clients from the highest index down to 0, skipping nulls, and queries faults for
		// all units of each through IntX.mask of its unit count; errors from the query are
		// ignored.
		int				clientx = Kfwlib.nClients();
		while (--clientx >= 0) {
			Kfwlib		client = Kfwlib.fwliblist[clientx];
			if (client == null) { continue; }

			try {
				if (client.getFault(IntX.mask(client.nUnits()), 0, faultbox) > 0) {
					/* Special fault code to trigger close. */
					if (faultbox.mesgcode == 50) {
						// mesgcode 50 posts the message and then closes everything; doClose nulls
						// every fwliblist entry, so the remaining iterations skip. Other codes
						// only post the message.
						ErrLog.postError(this, new Frase(client.getBoardName() + ": " + faultbox.formattedmesg[0]));
						doClose();
					} else {
						ErrLog.postError(this, new Frase(client.getBoardName() + ": " + faultbox.formattedmesg[0]));
					}
				}
			}
			catch (JpxerrnoException e) {}


		}
}
}
