/*
 * Builds the Open/Close dialog for a frame grabber library and supplies helper steps that
 * subclasses use when opening units. These steps probe which of 16 units can be opened, test and
 * define video formats, check frame buffer memory, zero buffers and classify open faults. The
 * constructor prepares message phrases and option buttons, and updateFromXXLIB switches which
 * buttons are usable as the library opens or closes. Nested dialogs handle multi-unit selection
 * and fault display, and an abstract panel shows per-unit information. runStart and runStop manage
 * one daemon worker whose run loop calls the subclass's chkFault about every 250 ms until stopped.
 */
import java.awt.BorderLayout;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.GridBagConstraints;

	/**
	 * Subclasses must supply the physical unit map accessors and chkFault; run is the body of the
	 * worker thread that runStart creates.
	 */
	abstract class XXLIBOpenDialog extends MuiDialog implements MuiInputee, Runnable
{
	MuiStdBtn btn_std;
	MuiButton btn_multiple;
	MuiButton btn_advanced;
	MuiButton btn_info;
	MuiButton btn_driver;
	MuiButton btn_camera;	// possibly null

	/**
	 * Sub-dialogs that may be open; hide disposes each non-null one before hiding this dialog.
	 */
	MuiDialog dlg_multiple;
	MuiDialog dlg_advanced;
	MuiDialog dlg_driver;
	MuiDialog dlg_camera;
	MuiDialog dlg_info;

	/**
	 * Message phrases built in the constructor; several contain {0}-style placeholders for values
	 * supplied later, such as the board name.
	 */
	Frase mesgNotEnufMemory;
	Frase mesgNTForceMem;
	Frase mesgNTNonAppMem;
	Frase mesgCamLinkIRQ;
	Frase mesgExpressX4X1;
	Frase mesgCantCommon;
 	Frase mesgNeedsShareMem;
 	Frase mesg32BitPCI;
 	Frase mesg32BitApp;
	Frase mesgEepromFix0;
	Frase mesgEepromFix1;
	Frase mesgTwoBoard;
	Frase mesgAutoOpening;
	Frase mesgAutoLoad;
	Frase mesgAutoClosing;
	Frase mesgOpenGetConfig;
	Frase mesgOpenLoadSetup;
	Frase mesgOpenSetSetup;
	Frase mesgOpenChkConfig;
	Frase mesgOpenImgObj;
	Frase mesgOpenImgView;
	Frase mesgOpenClrBufs;
	Frase mesgOpenGoLive;
	Frase mesgOpenEeprom;
	Frase mesgDrvLoad;
	Frase mesgNoDrv;
	Frase mesgBadFormat;
	Frase mesgBadFormatN;
	Frase mesgBadModel;
	/**
	 * Initialized to empty phrases so they are non-null before the constructor body replaces them.
	 */
	Frase mesgForceModel = new Frase("");
	Frase mesgForceModel2 = new Frase("");

	/**
	 * Stop request for the worker: runStart clears it, runStop sets it, and run loops until it is
	 * true; volatile so the worker sees the change made by another thread.
	 */
	volatile boolean thrdflag = false;
	/**
	 * The worker thread, or null when none is running; runStart only creates one when this is
	 * null.
	 */
	volatile Thread thrd;

	final boolean useNewMultipleUnits = true;

	/**
	 * When true, MultipleDialog creates its 'Select All Devices' checkbox.
	 */
	final boolean useMultipleAllUnits = true;

//////////////////////////////////////////////////////////////////////

	public XXLIBOpenDialog(MuiFrame myframe, MuiInputee myinputee, Kpxlib apxlib)
/****
PURPOSE:	Constructor for XXLIBOpenDialog
INPUT:		the Mui objects and frame grabber library for the application
****/
	{
		super(myframe, myinputee, apxlib.getBoardName() + " " + "Open/Close", false, 104);
		MoiFrases fr = new MoiFrases(getClass());
		setNameTitleSpc(apxlib.getBoardName(), fr, "Open/Close");

		// The PuttFit style forces the shared open parameters to multiple mode 2, the value
		// MultipleDialog lists as common format & controls with cameras synchronized.
		if (XXAP.isPuttFitStyle())
			XCLIBOpenParms.keeper.multipleMode = 2;

		// ferror, ftext and fquery create error, progress-text and question phrases respectively.
		mesgNotEnufMemory = fr.ferror("Video resolution has been reduced.\n"
			+ "There is insufficient frame buffer memory for one full video frame.\n"
			+ "Use the Driver Assistant to request additional frame buffer memory.");
		mesgNTForceMem = fr.ferror("Image display and image processing - but not video capture - will be slightly slower than normal.\n"
			+ "The 'Forceful Frame Buffer Allocation' was used to obtain memory from {0}, "
			+ "and/or the 'Map Frame Buffer Direct into App' was deselected, "
			+ "to provide and support a large number of frame buffers.\n"
			+ "For higher speed with a smaller number of buffers, ask the Driver Assistant for "
			+ "Normal Frame Buffer allocation.");
		mesgNTNonAppMem = fr.ferror("Image display and image processing - but not video capture - may be slightly slower than normal.\n"
			+ "The 'Map Frame Buffer Direct into App' option was deselected, "
			+ "to support a large number of frame buffers.\n");
		mesgTwoBoard = fr.ferror("Video will not be captured correctly.\n"
			+ "The selected camera requires {0} frame grabbers be used simultaneously.\n"
			+ "Close the frame grabber, use 'Multiple Devices' to select {0} frame grabbers and "
			+ "'Common Format & Controls', "
			+ "and reopen.");
		mesgBadFormat = fr.ferror("Can't setup {0} with format {1}, using default instead.");
		mesgBadFormatN = fr.ferror("Can't setup {0} Unit {2} with format {1}, using default instead.");
		mesgBadModel = fr.ferror("Can't setup {0} Unit {1} (model {2}/{3}, submodel {4}/{5}).\n"
			+ "This version of {6} does not recognize the {7} and/or camera.\n"
			+ "Contact Example Imaging, Inc., or your distributor of Example Imaging"
			+ "\u00ae"
			+ " imaging products for a newer version.");

	// next two are separate: one for the sub-model list, the other for the Camera & Format list
		mesgForceModel = fr.ferror("This {0} frame grabber is designed to work with several different cameras.\n"
			+ "It is important to select the correct camera via the sub-model list.\nSelecting the wrong camera may cause improper operation.");
		mesgForceModel2 = fr.ferror("This {0} frame grabber is designed to work with many different cameras.\n"
			+ "It is important to select the correct camera via the Camera & Format list.\nSelecting the wrong camera may cause improper operation.");
		mesgCamLinkIRQ = fr.ferror("Serial communication with the camera - used for configuration - may not operate properly, "
			+ "although video capture is unaffected.\n"
			+ "The 'Use IRQ' option was disabled to help diagnose IRQ conflicts.\n"
			+ "After diagnosing and remedying IRQ conflicts, reenable the 'Use IRQ' option.");
		mesgExpressX4X1 = fr.ferror("The {0} frame grabber may not be able to capture from high bandwidth cameras.\n"
			+ "The {3} {4} frame grabber is designed to utilize PCI Express {1} capabilities; "
			+ "the host computer's slot only offers PCI Express {2} capabilities.\n"
			+ "In event of capture problems, such as 'PCI FIFO Overflow', "
			+ "try a different PCI Express slot or use a different computer.");
		mesgCantCommon = fr.ferror("The requested 'Use Common Format & Controls' couldn't be implemented.\n"
			+ "The Common Format & Controls feature is only available with multiple, identical, {0} frame grabbers.\n"
			);
		mesgNeedsShareMem = fr.ferror("\n"
			+ "Multiple {0} frame grabbers of different types can't be opened.\n"
			+ "The 'Reserve & Share Memory' option must be enabled to allow opening multiple {0} frame grabbers of different types."
			);

 		mesg32BitPCI = fr.ferror("\n"
			+ "32 bit frame grabbers can't access frame buffer memory above 4 GiByte.\n"
			+ "The 'Restrict Non-Forceful Memory to be below 4 GByte' option must be enabled to allow using 32 bit frame grabbers on a 64 bit operating system."
			);
 		mesg32BitApp = fr.ferror("\n"
			+ "32 bit applications can't access frame buffer memory above 4 GiByte.\n"
			+ "The 'Restrict Non-Forceful Memory to be below 4 GiByte' option must be enabled to allow using 32 bit applications on a 64 bit operating system."
			);

		mesgEepromFix0 = fr.ferror("\n"
			+ "Unable to reprogam eeprom.\n"
			+ "Contact Technical Support for assistance."
		);
		mesgEepromFix1 = fr.ferror("\n"
			+ "Eeprom reprogramed; any camera selection 'presets' may be lost.\n"
			+ "Use 'Camera & Format' to select desired camera and video format."
		);

		// Progress texts padded with spaces, one per open or close stage.
		mesgAutoOpening = fr.ftext("    Opening {0} ...    ");
		mesgAutoLoad = fr.ftext("    Loading {0} driver ...    ");
		mesgAutoClosing = fr.ftext("    Closing {0} ...    ");

		mesgOpenGetConfig = fr.ftext("    Getting {0} configuration ...    ");
		mesgOpenLoadSetup = fr.ftext("    Checking {0} video setup file ...    ");
		mesgOpenSetSetup = fr.ftext("    Setting {0} video setup ...    ");
		mesgOpenChkConfig = fr.ftext("    Checking {0} configuration ...    ");
		mesgOpenImgObj = fr.ftext("    Preparing {0} image viewers ...    ");
		mesgOpenImgView = fr.ftext("    Starting {0} image viewers ...    ");
		mesgOpenClrBufs = fr.ftext("    Clearing {0} buffers ...    ");
		mesgOpenGoLive = fr.ftext("    Setting {0} live mode ...    ");
		mesgOpenEeprom = fr.ftext("    Reprogramming {0} eeprom ...    ");

		mesgDrvLoad = fr.fquery("Install Driver?");
		mesgNoDrv = fr.ferror("The {0}'s required driver is not installed.");

//  === begin build

		btn_multiple = new MuiButton(this, fr, "Multiple Devices");
		btn_advanced = new MuiButton(this, fr, "Advanced");
		btn_driver = new MuiButton(this, fr, "Driver Assistant");
		btn_info = new MuiButton(this, fr, apxlib.getBoardShortNoun() + " Info");

		// The camera button is created only for these styles or the CView style below, and stays
		// null otherwise, which is why later code checks it.
		if (false
			|| XXAP.isXXAPStyle()
			|| XXAP.isICASStyle()
			|| XXAP.isPuttFitStyle()
			|| XXAP.isWatchGuardStyle()
			|| XXAP.isROSFidsStyle()
			)
			btn_camera = new MuiButton(this, fr, "Camera & Format");
		// CView style gets a shorter label; if a style above also matched, this later button
		// replaces the earlier one.
		if (XXAP.isCViewStyle())
			btn_camera = new MuiButton(this, fr, "Camera");

		btn_std = new MuiStdBtn(this, 386);

		MuiBoxN jp;
		// These styles get a 2x2 grid that includes 'Multiple Devices'; otherwise a single column
		// omits that button, though it is still created and enabled or disabled by
		// updateFromXXLIB.
		if (XXAP.okObscureRD()
			|| XXAP.isXXAPStyle()
			|| XXAP.isICASStyle()
			|| XXAP.isPuttFitStyle()
			|| XXAP.isWatchGuardStyle()
			|| XXAP.isROSFidsStyle()
			)
		{
			jp = new MuiBoxN(fr, "Options", new GridLayout(2,2));
			jp.add(btn_multiple);
			jp.add(btn_advanced);
			if (btn_camera != null) jp.add(btn_camera);
			jp.add(btn_driver);
		}
		else
		{
			jp = new MuiBoxN(fr, "Options", new GridLayout(0,1));
			jp.add(btn_advanced);
			if (btn_camera != null) jp.add(btn_camera);
			jp.add(btn_driver);
		}

		swingSetLayout(new BorderLayout());
		swingAdd("Center", jp);
		swingAdd("South", new MuiFlowPanel(btn_std, btn_info));

// ==== end build

		pack();
		AwtX.moveMe(this, 10);
	}
/*****************************************************************************/

	public void dispose()
/****
PURPOSE:	destroy the window
****/
	{
		super.dispose();			// destroys this window & contained objects if any
	}
/*****************************************************************************/

	public void hide()
/****
PURPOSE:	hide the window and subwindows
****/
	{
		// Sub-dialogs are disposed under this dialog's monitor before the dialog itself is hidden.
		synchronized(this)
		{
			if (dlg_multiple != null) dlg_multiple.dispose();
			if (dlg_advanced != null) dlg_advanced.dispose();
			if (dlg_driver != null) dlg_driver.dispose();
			if (dlg_camera != null) dlg_camera.dispose();
			if (dlg_info != null) dlg_info.dispose();
		}
		super.hide();				// hides this window
	}
/*****************************************************************************/

	protected void finalize() throws Throwable
/****
PURPOSE:	stop the thread
****/
	{
		// Stops the worker if it is still running when this object is finalized.
		runStop();
		super.finalize();
	}
/*****************************************************************************/

	protected void runStop()
/****
PURPOSE:	stop the thread
****/
	{
		// Read once into a local so the thread interrupted and joined is the same one even if thrd
		// changes meanwhile.
		Thread t = thrd;
		// Nothing to stop, or the worker itself is calling: joining its own thread would never
		// return.
		if (t == null || t == Thread.currentThread()) return;
		// Set before interrupting so the loop in run sees the request when its sleep is cut short;
		// join then waits for run to exit.
		thrdflag = true;
		try {t.interrupt(); t.join();}
			catch (InterruptedException e) {}
		thrd = null;
	}
/*****************************************************************************/

	protected void runStart()
/****
PURPOSE:	start the thread
****/
	{
		// Only one worker at a time; a call while one runs does nothing.
		if (thrd == null)
		{
			// Reset so a worker started after runStop does not exit at once.
			thrdflag = false;
			thrd = new Thread(MuiSystem.theDaemonThreadGroup, this, MuiSystem.theThreadNamePrefix + "-XXLIBOpen");
			// Daemon, so the worker alone does not keep the JVM running.
			thrd.setDaemon(true);
			thrd.start();				// enter run
		}
	}
/***************************************************************************/

	public void muiAction(Object inpobj, Object var, Object text)
/****
PURPOSE:	MuiInputee response to user action; nothing to do here
INPUT:		inpobj	-> MuiObj responsible for invoking the action
			var 	= change/pushed reference for various objects
			text	= change/pushed String for various objects
****/
	{
	}
/***************************************************************************/

	protected String epixDriverParms()
/****
PURPOSE:	return additional driver parms
OUTPUT:		String of additional driver parms
****/
	{
		// The returned option text is appended after the '-DM' unit mask when
		// multipleDeviceSelections opens each unit.
		if (XXAP.okObscureOrKeyedEPIX()) return " -X1 0xE";
		if (XXAP.okCustomized("customer@vendor.example")) return " -X1 0xE";
		return " -X1 0";
	}
/***************************************************************************/

	protected void updateFromXXLIB(boolean isOpen)
/****
PURPOSE:	Update GUI material
INPUT:		isOpen = true if coordinator is open, false if not
RETURNS:	GUI updated
****/
	{
		// With the library open only standard-button bit 256 and the Info button are enabled; when
		// closed, bit 128 and the configuration buttons are enabled, so settings can't be changed
		// while units are open.
		btn_std.setEnabled(128, ! isOpen);
		btn_std.setEnabled(256, isOpen);

		btn_multiple.setEnabled(! isOpen);
		btn_advanced.setEnabled(! isOpen);
		btn_driver.setEnabled(! isOpen);
		btn_info.setEnabled(isOpen);
		if (btn_camera != null) btn_camera.setEnabled(! isOpen);
	}
/*****************************************************************************/

	protected void clearMemory(Kpxlib pxlib, VideoImageObj vidimgobj, Jpxabort abt)
		throws JpxerrnoException
/****
PURPOSE:	fill the frame buffer memory for a given frame grabber unit with zeros
INPUT:		pxlib		-> frame grabber library object
			vidimgobj	-> video image object of the unit
			abt			-> abort callback object, or null if none
****/
	{
		Kpxdevinfo pxdevinfo = pxlib.getKpxdevinfo(vidimgobj.getUnitID());

		// -- clear the memory, one block at a time
		Object lock = null;
		long cnt = 0;
		// Bytes to clear: the unit's whole frame buffer memory, starting at offset 0.
		long cnttot = pxdevinfo.memsize;
		long xtotbuf = cnttot - cnt;
		try
		{
			// startModify returns the lock handed to endModifyAndNotify in finally, which runs
			// even when an abort throws.
			lock = vidimgobj.startModify();
			// A newly allocated array is all zeros and is never written, so every block sent is
			// zeros.
			byte buf [] = new byte [4096];
			// Steps in 4096-byte blocks; e.g. memsize 10000 writes at offsets 0, 4096 and 8192,
			// the last with count 10000-8192=1808.
			for (
				long bufoff = cnt;
				bufoff <= cnttot-1;
				bufoff += buf.length
			)
			{
				// total treated as an unsigned 32 bit count
				int count = (int) Math.min(buf.length, (xtotbuf & 0xFFFFFFFFL) - bufoff);
				// Sends the block of zeros to this unit at the current offset.
				pxlib.io32(0, vidimgobj.getUnitBit(), (int)bufoff, 0, buf, count, 1);
				// The abort callback gets KiB done and KiB total; a nonzero reply stops clearing
				// with error -4.
				if (abt != null && abt.abortfunc((int) (bufoff-cnt)/1024,(int)(xtotbuf/1024)) != 0)
					throw new JpxerrnoException(-4, "");
			}
		}
		finally
		{
			vidimgobj.endModifyAndNotify(lock);
		}
	}
/***************************************************************************/

	protected void copyVideoFormat(Kpxlib pxlibSrc, Kpxlib pxlibDst, int stateidSrc, int stateidDst)
/****
PURPOSE:	copy a video format
INPUT:		pxlibSrc	= frame grabber library object defining the state
			pxlibDst	= frame grabber library object to be defined with the state
			stateidSrc	= stateid for the state
			stateidDst	= stateid for the state
****/
	{
		// Reads the source state and defines it under the destination stateid; a failure is only
		// logged, so callers can't tell whether the copy happened.
		Kpxvidstate teststate = new Kpxvidstate();
		try
		{
			pxlibSrc.getState(0, stateidSrc, teststate);
			pxlibDst.defineState(0, stateidDst, teststate);
		}
		catch (JpxerrnoException e) { ErrLog.post(this, e); }
	}
/***************************************************************************/

	protected boolean testCurrentFormat(Kpxlib pxlib, int unitmap, int stateid)
/****
PURPOSE:	check if a given currently defined frame buffer format can be used by the frame grabber
INPUT:		pxlib		-> frame grabber library object
			unitmap		- unitmap to test
			stateid		- stateid to test
RETURNS:	true if format can be used, false if not
****/
	{
		Kpxvidstate vidstate = new Kpxvidstate();
		try
		{
			// Fetching the state first makes an undefined stateid fall into the false branch.
			pxlib.getState(0, stateid, vidstate);
			Jpximage pximage = null;
			try
			{
				// A temporary image bound to the unitmap and stateid; if initPximage accepts it,
				// the format is reported usable.
				pximage = new Jpximage(14);
				pxlib.initPximage(unitmap, pximage, 0, 0, stateid, 1, 0);
			}
			finally
			{
				// The temporary image is destroyed whether or not initPximage threw.
				if (pximage != null) pximage.destruct();
			}
			return true;
		}
		catch (JpxerrnoException xx)
		{
			ErrLog.postTraceRD(this, "XXLIBOpenDialog::testCurrentFormat Can't create pximage for format "
				+ " unitmap="+unitmap
				+ " stateid="+stateid
				+ " errno="+xx.errcode
				);
			return false;
		}
	}
/***************************************************************************/

	protected boolean enufMemory(Kpxlib pxlib, int stateid, boolean PCIe128)
/****
PURPOSE:	check if frame buffer memory is enough for video
INPUT:		pxlib		-> frame grabber library object
			stateid		- stateid to test
			PCIe128		- false to skip the check
RETURNS:	true if enough frame buffer memory, or if the check is skipped or fails;
			false if low
****/
	{
		Kpxvidstate vidstate2 = new Kpxvidstate();
		Kpxvidstate vidstate = new Kpxvidstate();
		// When the check is not requested, the answer is true without touching the library.
		if ( ! PCIe128) return true;
		try
		{
			// Two copies of the same state: vidstate2 keeps the current format for comparison, and
			// vidstate is altered and refitted.
			pxlib.getState(0, stateid, vidstate2);
			pxlib.getState(0, stateid, vidstate);
		// reduce horizontal samples to half
			vidstate.vidres.x.vidsamples /= 2;
			vidstate.vidres.x.datsamples /= 2;
			vidstate.vidres.x.setmaxdatsamples = 0;
			vidstate.vidres.x.setmaxvidsamples = 0;
		// let the vertical samples be maximized
			vidstate.vidres.y.setmaxdatsamples = 1;
			vidstate.vidres.y.setmaxvidsamples = 1;
			pxlib.fixxStateCopy(0, 0, vidstate);
			// If the refitted height is no greater than the current one, memory did not limit the
			// format; e.g. current 480 lines with refit 960 returns false, refit 480 returns true.
			if (vidstate.vidres.y.datsamples <= vidstate2.vidres.y.datsamples) return true;
			return false;
		}
		catch (JpxerrnoException xx)
		{
			ErrLog.post(this, xx);
			// A library error counts as enough memory, so errors never produce a low-memory
			// result.
			return true;
		}
	}
/***************************************************************************/

	protected void defineDefaultVideoFormat(Kpxlib pxlib, int unitno, int stateid, String name)
/****
PURPOSE:	define a video format for a current board
INPUT:		pxlib		-> frame grabber library object
			unitno		- frame grabber unit to setup
			stateid		- stateid for default
			name		- "" or format name
****/
	{
		// An empty name selects the format named "default".
		if (name.length() == 0) name = "default";
		// Works on a clone so the model and submodel fields can be set to the configured values
		// without altering the object getKpxdevinfo returned.
		Kpxdevinfo pxdevinfo = (Kpxdevinfo)pxlib.getKpxdevinfo(unitno).clone();
		pxdevinfo.model = pxlib.getConfModel(unitno);
		pxdevinfo.submodel = pxlib.getConfSubmodel(unitno);
		try
		{
			Kpxvidstate teststate = new Kpxvidstate();
			ErrLog.postTraceRD(this, "XXLIBOpenDialog::defineDefaultVideoFormat initStateCopy'ing state for "+pxdevinfo.model+" "+Integer.toString(pxdevinfo.submodel, 16)+" "+name+" unit="+unitno);
			// Builds a format state for the configured model, submodel and name, then stores it
			// under stateid; errors are logged, not thrown.
			pxlib.initStateCopy(
				0,
				0,
				teststate,
				pxdevinfo,
				name,
				31232
				);
			ErrLog.postTraceRD(this, "XXLIBOpenDialog::defineDefaultVideoFormat initStateCopy state for "+pxdevinfo.model+" "+Integer.toString(pxdevinfo.submodel, 16)+" "+name);
			pxlib.defineState(0, stateid, teststate);
			ErrLog.postTraceRD(this, "XXLIBOpenDialog::defineDefaultVideoFormat defineState state ok for "+pxdevinfo.model+" "+Integer.toString(pxdevinfo.submodel, 16)+" "+name);
		}
		catch (JpxerrnoException xx)
		{
			ErrLog.post(this, xx);
		}
	}
/*****************************************************************************/

	class MultipleDialog extends MuiDialog implements MuiInputee
	{
		/**
		 * One checkbox per device #0..#15; each one's value when checked is its own bit, 1<<i.
		 */
		MuiOnInput [] on_unit = new MuiOnInput [16];

		MuiStdBtn btn_std;
		MuiDoxInput dox_multipleMode;
		MuiOnInput on_multipleSave;
		MuiOnInput on_multipleSlctAll;
		MuiLabel lbl_saveadmin = null;

		XXLIBOpenDriverParms driverParms;
		XXLIBOpenParms parms;

		/**
		 * Bit map of devices whose open succeeded during probing; used as the selection when
		 * 'Select All Devices' is on.
		 */
		int multipleSlctMap;

		public MultipleDialog(
			MuiFrame myframe,
			MuiInputee myinputee,
			XXLIBOpenDialog xxopendlg0,
			Kpxlib apxlib,
			Kpxlib devlib,
			XXLIBOpenDriverParms myDprms,
			XXLIBOpenParms myPrms
			)
		{
			super(myframe, myinputee, apxlib.getBoardName() + " " + "Open Multiple", false, 100);
			MoiFrases fr = new MoiFrases(getClass());
			setNameTitleSpc(apxlib.getBoardName(), fr, "Open Multiple");

			parms = myPrms;
			driverParms = myDprms;

		// label the units
			String unitlbl[] = new String[16];
			int unitmap[] = new int[1];
			// Probes every unit now, filling unitlbl with descriptions and unitmap[0] with the
			// saved or physical selection.
			multipleSlctMap = multipleDeviceSelections(apxlib, devlib, myPrms, unitlbl, true, unitmap);

//	==== begin build

			for (int i = 0; i < 16; ++i)
			{
				// Initial tick comes from the saved selection when select-all is off, else from
				// the devices that opened; e.g. unitmap[0]=5 ticks devices 0 and 2.
				on_unit[i] = new MuiOnInput(this,
					new RefIntVar(parms.multipleSlctAll == 0 ? (unitmap[0] & (1<<i)) : (multipleSlctMap & (1<<i))),
					1<<i,
					1<<i,
					null,
					"Device #"+i+": "+unitlbl[i],
					true,
					true,
					0
				);
			}

			btn_std = new MuiStdBtn(this, 10);

			dox_multipleMode = new MuiDoxInput(this,
				new RefIntVar(parms.multipleMode),
				-1,
				true,
				0
			);
			dox_multipleMode.addItem(fr,
				"Use Individual Format & Controls",
				1,
				true
			);

			dox_multipleMode.addItem(fr,
				"Use Common Format & Controls w. Cameras Synchronized",
				2,
				true
			);

			dox_multipleMode.addItem(fr,
				"Use Common Format & Controls w. Cameras not Synchronized",
				3,
				false
				);

			if (useMultipleAllUnits)
			{
				on_multipleSlctAll = new MuiOnInput(this,
					new RefIntVar(parms.multipleSlctAll),
					1,
					1,
					fr,
					"Select All Devices",
					true,
					true,
					0
				);
			}

			// Deactivates the per-device checkboxes if select-all starts checked.
			setMuiDisable();

// -- put them into a grid of rows and columns
			MuiPanel ugrid = new MuiPanel(new GridBagLayout());
			MuiBoxN sbox = new MuiBoxN("", new GridBagLayout());
			MuiBoxN mbox = new MuiBoxN("", new GridBagLayout());

			for (int i = 0; i < 16; ++i)
			{
				AwtX.gridBagAdd(ugrid, 0, -1, 1, 1, GridBagConstraints.WEST, on_unit[i]);
			}
			AwtX.gridBagAdd(sbox, 0, -1, 1, 1, GridBagConstraints.CENTER, on_multipleSlctAll);
			AwtX.gridBagAdd(mbox, 0, -1, 1, 3, GridBagConstraints.CENTER, dox_multipleMode);
			MuiBoxN sbox2 = null;
			if (on_multipleSave != null)
			{
				sbox2 = new MuiBoxN("", new GridBagLayout());
				AwtX.gridBagAdd(sbox2, 0, -1, 1, 1, GridBagConstraints.CENTER, on_multipleSave);
				if (lbl_saveadmin != null)
				{
					AwtX.gridBagAdd(sbox2, 0, -1, 1, 1, GridBagConstraints.CENTER, lbl_saveadmin);
				}
			}

			swingSetLayout(new BorderLayout());
			// Device list scrolls in the center, with mode choices and OK/Cancel below and
			// select-all above.
			swingAdd("Center", new MuiScrollPanel(ugrid, 0));
			swingAdd("South", new MuiBorderPanel(mbox, null, sbox2, null, btn_std));
			swingAdd("North", sbox);

//	==== end build

			pack();

			AwtX.moveMe(this, 10);
			// The dialog shows itself during construction; callers need not call setVisible.
			setVisible(true);
			AwtX.moveMe(this, 10);
		}
/*****************************************************************************/

	protected void setMuiDisable()
/****
PURPOSE:	enable the unit selections only when not selecting all devices
****/
	{
		for (int unit = 0; unit < on_unit.length; ++unit)
		{
			// Every checkbox is active only while select-all is unchecked.
			on_unit[unit].setActive(on_multipleSlctAll.getTheVar().get() == 0, 0);
		}
	}
/*****************************************************************************/

	public void muiAction(Object inpobj, Object var, Object text)
	{
		if (inpobj.equals(on_multipleSlctAll))
		{
			// Checking select-all resets each checkbox to whether that device opened during
			// probing; unchecking leaves the current ticks.
			if (on_multipleSlctAll.getTheVar().get() != 0)
			{
				for (int unit = 0; unit < on_unit.length; ++unit)
				{
					on_unit[unit].updateVar(multipleSlctMap & (1<<unit));
				}
			}
			setMuiDisable();
			return;
		}
		// Apart from select-all, only standard-button presses carrying an Integer code are
		// handled.
		if (! (inpobj.equals(btn_std) && (var instanceof Integer))) return;
		switch (((Integer) var).intValue())
		{
		// -- OK
			case 8:
				// The parameter writes are grouped under this dialog's monitor.
				synchronized (this)
				{
				// -- save all new parameters
					int unitmap = 0;
					// Collects the ticked boxes into a bit map; e.g. devices 0 and 2 give 5.
					for (int i = 0; i < 16; ++i)
					{
						if (on_unit[i].getTheVar().get() > 0)
						{
							unitmap |= (1<<i);
						}
					}
					parms.multipleMode = dox_multipleMode.getTheVar().get();
					// An empty selection falls back to 1, device 0 alone, so multipleUnits is
					// never 0 after OK.
					parms.multipleUnits = (unitmap != 0) ? unitmap : 1;
					if (on_multipleSave != null)
					{
						parms.multipleSave = on_multipleSave.getTheVar().get();
					}
					parms.multipleSlctAll = on_multipleSlctAll.getTheVar().get();
				}
				dispose();
				return;

		// -- CANCEL

			case 2:
				dispose();
				return;
		}
	}
/*****************************************************************************/
	}

/*****************************************************************************/

	protected int multipleDeviceSelections(
		Kpxlib pxlib,					// null, or library used for model names
		Kpxlib pxlibDst,				// library with which each unit is opened
		XXLIBOpenParms parms,
		String[] labels,				// null or String[16] in which to place unit descriptions
		boolean guessif0,				// true to retry a failed open with "-00"
		int[] unitselmap0			// null or int[1] in which to return unit selects
		)
	{
		// Bit map of units whose plain open succeeded; this is the returned result.
		int unitmap = 0;

		int unitno = 0;
		int usemap;

		// Physical unit map saved now and written back after probing, since each probe opens
		// pxlibDst with its own unit mask.
		usemap = getPhysUnitMap();
		unitno = usemap;
		// A saved selection (>= 0) overrides the physical map in what is reported through
		// unitselmap0.
		if (parms.multipleUnits >= 0) unitno = parms.multipleUnits;
	// return unit selects to caller
		if (unitselmap0 != null) unitselmap0[0] = unitno;

		for (int exptUnit = 0; exptUnit < 16; ++exptUnit)
		{
			String desc = null;
			Kpxdevfault fault = new Kpxdevfault();
			Kpxdevinfo devinfo = new Kpxdevinfo();
			try
			{
				try
				{
					// Opens only this unit: exptUnit 3 gives "-DM 8" followed by
					// epixDriverParms().
					pxlibDst.open(
						"",
						"-DM " + Integer.toString(1<<exptUnit) + epixDriverParms(),
						"default",
						null
						);
					unitmap |= (1<<exptUnit);
				}
				catch (JpxerrnoException e)
				{
					// When guessif0 is set, a failed open is retried with "-00"; a unit opened
					// this way gets a label but no bit in unitmap.
					if (guessif0)
						pxlibDst.open(
							"-00",
							"-DM " + Integer.toString(1<<exptUnit) + epixDriverParms(),
							"default",
							null
							);
				}
				// Reads unit info, then closes so the next unit is probed with a fresh open.
				pxlibDst.getDevInfo(1, 0, devinfo);
				pxlibDst.close();
				if (labels != null && pxlib != null)
					desc = pxlib.modelName(devinfo.model)
						+ ": "
						+ pxlib.submodelName(devinfo.model, devinfo.submodel);
			}
			catch (JpxerrnoException e)
			{
				try
				{
					// Any failure above fetches the fault for the label; an error fetching it is
					// ignored, leaving the fault as constructed.
					pxlibDst.getFault(0, 0, fault);
				}
				catch (JpxerrnoException f) {}
			}
			if (labels != null)
			{
				String msg = desc;
				if (msg == null)
				{
					// Fault code 63 is labelled "Not installed"; otherwise the non-empty formatted
					// rows are joined with ": " between them.
					if (fault.mesgcode == 63)
				 		msg = "Not installed";
					else
					{
						for (int yy = 0; yy < fault.formattedmesg.length; ++yy)
						{
							if (fault.formattedmesg[yy] != null && fault.formattedmesg[yy].length() > 0)
							{
								if (msg == null) msg = "";
								if (yy != 0 && fault.formattedmesg[yy].length() > 0) msg = msg + ": ";
								msg += fault.formattedmesg[yy];
							}
						}
					}
				}
				// Nothing usable found: a generic text, with the fault code appended when it is
				// nonzero.
				if (msg == null)
				{
					msg = "Error (description not available)";
					if (fault.mesgcode != 0) msg = msg + "(code=" + fault.mesgcode + ")";
				}
				labels[exptUnit] = msg;
			}
		}
		// Writes back the map saved before probing.
		setPhysUnitMap(usemap);

		return unitmap;
	}
/*****************************************************************************/

	abstract class UnitInfoPanel extends MuiPanel implements MuiInputee
	{
		/**
		 * Read-only fields showing the unit's real model, real and configured submodel or preset,
		 * memory and number of units in use.
		 */
		MuiTextInput txt_realmodel;
		MuiTextInput txt_realsubmodel;
		MuiTextInput txt_confsubmodel;
		MuiNumInput ni_imagemem;
		MuiNumInput ni_imagemem2;
		MuiNumInput ni_units;

		/**
		 * Created only when okObscureEPIX holds; otherwise null and neither laid out nor updated.
		 */
		MuiNumInput ni_realsubmodel;
		MuiNumInput ni_revlevel;

		int unit;
		Kpxlib pxlib;

		// layout rows
		int y_imagemem;
		/**
		 * Grid rows chosen for the submodel and memory fields during layout are kept in these
		 * fields.
		 */
		int y_realsubmodel;

		public UnitInfoPanel(Kpxlib mypxlib, int myunit, int apxlibifcecode)
		{
			unit = myunit;
			pxlib = mypxlib;

			int j;
			MoiFrases fr = new MoiFrases(getClass());

//	=== begin build

	// model
			txt_realmodel = new MuiTextInput(this,
				fr,
				pxlib.getBoardLongNoun() + " Model",
				new RefStringVar(""),
				MuiStyle.strWidth,
				false,
				11
			);

			txt_realsubmodel = new MuiTextInput(this,
				fr,
				pxlib.getBoardLongNoun() + ((apxlibifcecode == 115) ? " Submodel" : " Preset"),
				new RefStringVar(""),
				MuiStyle.strWidth,
				false,
				11
			);

	// configured submodel
			txt_confsubmodel = new MuiTextInput(this,
				fr,
				(apxlibifcecode == 115) ? "Configured as Submodel" : "Configured w. Preset",
				new RefStringVar(""),
				MuiStyle.strWidth,
				false,
				11
			);

		// memory
			ni_imagemem = new MuiNumInput(this,
				fr,
				"Frame Buffer Memory",
				new RefLongVar(0),
				new MoiStrLongBytes(
					2,
					990,
					4,
					1
				),
				MuiStyle.strWidth,
				11
			);
			ni_imagemem2 = new MuiNumInput(this,
				fr,
				"Effective Frame Buffer Memory",
				new RefLongVar(0),
				new MoiStrLongBytes(
					2,
					990,
					4,
					1
				),
				MuiStyle.strWidth,
				11
			);

		// number of units
			ni_units = new MuiNumInput(this,
				fr,
				pxlib.getBoardLongNoun() + "s in Use",
				new RefIntVar(0),
				new MoiStrLong(10),
				MuiStyle.strWidth,
				11
			);
			if (XXAP.okObscureEPIX())
			{
				ni_realsubmodel = new MuiNumInput(this,
					fr,
					"Sub Model #",

					null,
					new RefIntVar(0),
					null,
					new MoiStrLong(
						16,
						0xFFFF,
						true,
						0,
						0),
					null,
					MuiStyle.strWidth,
					11
				);
			}

// ==== lay out
			swingSetLayout(new GridBagLayout());
			// Rows follow a running counter j, so the optional sub model row shifts the memory and
			// units rows down by one.
			j = 0;
			AwtX.gridBagAdd(this, 0, j++, 1, 1, GridBagConstraints.EAST, txt_realmodel);
			y_realsubmodel = j++;
			AwtX.gridBagAdd(this, 0, y_realsubmodel, 1, 1, GridBagConstraints.EAST, txt_realsubmodel);
			AwtX.gridBagAdd(this, 0, j++, 1, 1, GridBagConstraints.EAST, txt_confsubmodel);
			if (ni_realsubmodel != null)
				AwtX.gridBagAdd(this, 0, j++, 1, 1, GridBagConstraints.EAST, ni_realsubmodel);
			y_imagemem = j++;
			AwtX.gridBagAdd(this, 0, y_imagemem, 1, 1, GridBagConstraints.EAST, ni_imagemem);
			AwtX.gridBagAdd(this, 0, j++, 1, 1, GridBagConstraints.EAST, ni_units);

//	==== end build

			updateFromXXLIB();
		}
/*****************************************************************************/

	protected void updateFromXXLIB()
	{
		// With no devinfo for the unit every field is blanked, while ni_realsubmodel keeps its
		// last value.
		Kpxdevinfo pxdevinfo = pxlib.getKpxdevinfo(unit);
		if (pxdevinfo != null)
		{
			txt_realmodel.setVar(new RefStringVar(modelName(pxdevinfo.model)));
			// The real submodel comes from getRealModel/getRealSubmodel and the configured one
			// from getConfModel/getConfSubmodel, so the two rows can differ.
			txt_realsubmodel.setVar(new RefStringVar(submodelName(pxlib.getRealModel(unit), pxlib.getRealSubmodel(unit))));
			txt_confsubmodel.setVar(new RefStringVar(submodelName(pxlib.getConfModel(unit), pxlib.getConfSubmodel(unit))));
			ni_imagemem.setVar(new RefLongVar(pxdevinfo.memsize));
			ni_units.setVar(new RefIntVar(nClientsUnits()));
			if (ni_realsubmodel != null) ni_realsubmodel.setVar(new RefIntVar(pxdevinfo.submodel));
		}
		else
		{
			txt_realmodel.setVar(new RefStringVar(""));
			txt_realsubmodel.setVar(new RefStringVar(""));
			txt_confsubmodel.setVar(new RefStringVar(""));
			ni_imagemem.setVar(new RefDblVar(0.0));
			ni_units.setVar(new RefIntVar(0));
		}
	}
/*****************************************************************************/

		abstract String modelName(int model);

		/**
		 * Name lookups and enumerations a subclass supplies; updateFromXXLIB uses modelName,
		 * submodelName and nClientsUnits.
		 */
		abstract String submodelName(int model, int submodel);

		abstract String subformatName(int model, int submodel, int subformat);

		abstract int enumModel(int idx);

		abstract int enumSubmodel(int model, int idx);

		abstract int enumSubformat(int model, int submodel, int idx);

		abstract int [] listSubmodel(int model);

		abstract int nClientsUnits();

	public void muiAction(Object inpobj, Object var, Object text) {}
	}
/*****************************************************************************/

	class ShowFault extends MuiDialog implements MuiInputee
	{
		/**
		 * Remedy buttons; at most one is shown, chosen from the fault in the constructor.
		 */
		MuiButton btn_faultdriver;
		MuiButton btn_faultadvanced;
		MuiButton btn_faulteeprom;
		MuiStdBtn btn_std;
		/**
		 * Result returned by ask: 0 unless Repair EEPROM is chosen, which sets 101.
		 */
		int flag = 0;

		RefInt eepromflag;

	public ShowFault(MuiFrame myframe, MuiInputee myinputee, Kpxdevfault fault, Kpxlib pxlib)
/****
PURPOSE:	Constructor for the open fault dialog
INPUT:		the Mui objects, the fault and the frame grabber library
****/
	{
		super(myframe, myinputee, pxlib.getBoardName() + " " + "Open Fault", true, 100);
		MoiFrases fr = new MoiFrases(getClass());
		setNameTitleSpc(pxlib.getBoardName(), fr, "Open Fault");

		// The remedy buttons take their labels and script labels from the outer dialog's buttons.
		btn_faultdriver = new MuiButton(this, null, btn_driver.getLabel(), btn_driver.getScriptLabel0());
		btn_faultadvanced = new MuiButton(this, null, btn_driver.getLabel(), btn_advanced.getScriptLabel0());
		btn_faulteeprom = new MuiButton(this, fr, "Repair EEPROM", "Repair EEPROM?");
		btn_std = new MuiStdBtn(this, 2);

		boolean tbd = false;
		boolean advf = false;
		boolean eepromf = false;

		// Keyword tests need all given words within one formatted fault row; e.g. a row containing
		// memory, frame and buffer offers the Driver Assistant.
		if (false
			|| isFaultOfType(fault, "memory", "frame", "buffer")
			)
			tbd = true;

		if (false
			|| (WinPeer.isWindows() && isFaultOfType(fault, "driver", "install", "version"))
			)
			tbd = true;

		// On Linux, access faults and "not installed" faults that don't also mention "selected"
		// offer the Driver Assistant.
		if (WinPeer.isLinux() && (
			isFaultOfType(fault, "device", "access")
			|| (isFaultOfType(fault, "not", "installed") && ! isFaultOfType(fault, "selected", null))
			)
			)
			tbd = true;

		// These message codes offer the advanced option instead.
		if (fault.mesgcode == -58
			|| fault.mesgcode == 60)
			advf = true;

		// Code 62 offers EEPROM repair only for the two board subclasses tested.
		if (fault.mesgcode == 62)
		{
			if     (PIXCI_DOPE.IS_SUBCLASS_E1(fault.model)) eepromf = true;
			if     (PIXCI_DOPE.IS_SUBCLASS_A310(fault.model)) eepromf = true;
		}

//	==== begin build

			swingSetLayout(new BorderLayout());
			swingAdd("Center", new MuiBox1("", pxlib.FaultPanel(fault)));
			// When several tests match, driver wins over advanced and advanced over EEPROM; with
			// none, only the standard button is shown.
			if (tbd)
				swingAdd("South", new MuiFlowPanel(btn_faultdriver, btn_std));
			else if (advf)
				swingAdd("South", new MuiFlowPanel(btn_faultadvanced, btn_std));
			else if (eepromf)
				swingAdd("South", new MuiFlowPanel(btn_faulteeprom, btn_std));
			else
				swingAdd("South", btn_std);

//	==== end build

		pack();

		AwtX.moveMe(this, 10);
	}
/*****************************************************************************/

	public int ask()
	{
		setVisible(true);
		// flag reports which choice closed the dialog.
		return flag;
	}

	public void muiAction(Object source, Object var, Object text)
	{
		if (source.equals(btn_std) && var instanceof Integer)
		{
			switch (((Integer) var).intValue())
			{
				case 2:
					dispose();
					break;
			}
		}
		// Each remedy closes this dialog first, then opens the driver assistant in the matching
		// mode.
		if (source.equals(btn_faultdriver))
		{
			dispose();
			new XCLIBOpenDriverAssist(getFrame(), this, Kxclib.xclibsOffline, XXLIBOpenDriverAssistDialog.MODEOPENERROR, false);
			return;
		}
		if (source.equals(btn_faultadvanced))
		{
			dispose();
			new XCLIBOpenDriverAssist(getFrame(), this, Kxclib.xclibsOffline, XXLIBOpenDriverAssistDialog.MODEADVANCEDBUTTON, false, "Advanced:4GBOnly");
			return;
		}
		if (source.equals(btn_faulteeprom))
		{
			// Repair isn't done here; the 101 result lets the caller of ask act on it.
			flag = 101;
			dispose();
			return;
		}
	}
/*****************************************************************************/
	}
/*****************************************************************************/

	protected boolean isFaultOfType(Kpxdevfault fault, String keywd0, String keywd1)
	{
		// The shorter forms pass null for unused keywords, which the full form skips.
		return isFaultOfType(fault, keywd0, keywd1, null, null);
	}
/*****************************************************************************/

	protected boolean isFaultOfType(Kpxdevfault fault, String keywd0, String keywd1, String keywd2)
	{
		return isFaultOfType(fault, keywd0, keywd1, keywd2, null);
	}
/*****************************************************************************/

	protected boolean isFaultOfType(Kpxdevfault fault,
		String keywd0,
		String keywd1,
		String keywd2,
		String keywd3)
	{
		// Matches when one row contains every non-null keyword; only the message is lowercased, so
		// keywords must be lowercase to match, and a fault with no rows returns false.
		for (int row = 0; row < fault.formattedmesg.length; ++row)
		{
			String mesg = fault.formattedmesg[row].toLowerCase();
			if (keywd0 != null && mesg.indexOf(keywd0) < 0) continue;
			if (keywd1 != null && mesg.indexOf(keywd1) < 0) continue;
			if (keywd2 != null && mesg.indexOf(keywd2) < 0) continue;
			if (keywd3 != null && mesg.indexOf(keywd3) < 0) continue;
			return true;
		}
		return false;
	}
/*****************************************************************************/

	abstract int getPhysUnitMap();

	/**
	 * Physical unit map accessors a subclass supplies; multipleDeviceSelections reads the map
	 * before probing and writes it back after.
	 */
	abstract int getPhysUnitMap(int kpxdev);

	abstract void setPhysUnitMap(int physUnitMap);

	public void run()
/****
PURPOSE:	main loop; checks for faults periodically
****/
	{
		long lastTm = 0;

		// Lowest priority so periodic fault checks yield to other threads.
		Thread.currentThread().setPriority(Thread.MIN_PRIORITY);

	// prevent windows power manager from going into a power-save mode
		if (WinPeer.isWindows() && XXAP.getPropInt("api.capture.powersaver.autodisable") == 1)
		{
			// When the powersaver property is 1 on Windows, this thread's execution state is set
			// once before the loop.
			WinPeer.SetThreadExecutionState(-2147483581);
		}

		while (! thrdflag)
		{
			// Sleeping 50 ms per pass with a 250 ms threshold calls chkFault about four times a
			// second while the stop flag is still checked every 50 ms.
			if (System.currentTimeMillis() >= lastTm + 250)
			{
				chkFault();
				lastTm = System.currentTimeMillis();
			}

			// An interrupt from runStop only ends the sleep early; the loop then sees thrdflag and
			// exits.
			try { Thread.sleep(50); } catch (InterruptedException e) {}
		}
	}
/*****************************************************************************/

	abstract protected void chkFault();
/*****************************************************************************/
}
