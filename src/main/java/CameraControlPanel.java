/*
 * Drives a camera's serial configuration from an AWT panel. The panel holds one live CameraState
 * plus mode lists and buttons, and every widget event reaches muiAction1. muiAction1 turns the
 * event into calls on overridable cam* hooks (reset, preset, EEPROM, command, upload, download,
 * import, export) and then re-syncs the widgets from the state. After each camera operation it
 * snapshots the state into deltastate and runs setMuiConstraints; if that changed anything,
 * updateCameraState pushes the difference again, up to MAXUPDATEITERATIONS rounds. Camera work
 * runs inside synchronized(this) and shows progress on the nested ActivityCanvas animation; a
 * SerialControlException posts the error and closes the channel. The panel also saves and loads
 * the state by Java serialization, exports command bytes, harvests settings as script text and
 * formats communication log lines.
 */
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowEvent;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.StreamCorruptedException;

/**
 * Widgets are built with this panel as their notifee, so their events arrive in muiAction. In this
 * class the cam* hooks, setMuiConstraints, setMuiConfiguration and setStateConstraints either do
 * nothing or return fixed codes. The event plumbing, locking and UI refresh stay here.
 */
class CameraControlPanel extends MuiPanel implements MuiInputee, CameraControl
{
	/**
	 * Bit flags for options2. The constructor sets only NOTIFYBEFOREUPDATE, and only when the
	 * NotifyBeforeUpdate word appears in the options string; the generic MuiInput branch of
	 * muiAction1 tests that bit to decide when the notifee hears about a change.
	 */
	public static final int SHOWLOAD = 0x01;
	public static final int SHOWSAVE = 0x02;
	public static final int NOACTIVITY = 0x04;
	public static final int NONCAMERAACTIVITY = 0x08;
	public static final int NOMINUPDOWNLOAD = 0x10;
	public static final int NOMINUPLOAD = 0x20;
	public static final int NOFULLUPDOWNLOAD = 0x40;
	public static final int NOFULLUPLOAD = 0x80;
	public static final int NOTIFYBEFOREUPDATE = 0x1000;
	public static final int NOSHOWANDTELL = 0x2000;
	public static final int GUISUBACTIVITY = 0x4000;
	
	/**
	 * These character codes serve two purposes. The cam* hooks return them to tell the caller what
	 * to do next: download, upload, close the channel or reopen it. They are also ctrlmode values:
	 * NEEDUPLOAD is the Full Upload mode and NEEDREOPEN is Off Line. So one int can carry either a
	 * mode such as 'n' or 's' or one of these results.
	 */
	public static final int NEEDDOWNLOAD = 'd';
	public static final int NEEDUPLOAD = 'u';
	public static final int NEEDCLOSE = 'c';
	public static final int NEEDREOPEN = 'o';
	
	/**
	 * Told muiAction(this, state, null) after most completed operations so an owner can react to
	 * the new settings; it may be null, and every call site checks.
	 */
	protected MuiInputee notifee;
	/**
	 * Live settings shared by all handlers. The camera paths change it inside synchronized(this),
	 * and the log methods read its logging bits on every call.
	 */
	protected CameraState state;
	/**
	 * Snapshot taken right after a download or upload round. It is passed to camUploadState as the
	 * old state so the minimal modes can send only what differs. It is also compared with state to
	 * detect changes made by setMuiConstraints.
	 */
	protected CameraState deltastate = null;
	protected MuiListInput lst_ctrlmode, lst_initmode;
	protected MuiButton btn_exportCommands;
	protected MuiButton btn_reset;
	protected MuiButton btn_camUpdateID;
	/**
	 * Fixed-size slots addressed by each button's btnIndex. setMuiDisable skips null entries in
	 * every array except btn_saveEeprom, whose loop stops at the first null, so save buttons must
	 * fill that array from index 0 without gaps.
	 */
	protected ImportFileButton[] btn_importFile = new ImportFileButton[4];
	protected ExportFileButton[] btn_exportFile = new ExportFileButton[4];
	protected StatePresetsButton[] btn_statePresets = new StatePresetsButton[4];
	protected CamPresetsButton[] btn_camPresets = new CamPresetsButton[8];
	protected CamStatusButton[] btn_camStatus = new CamStatusButton[4];
	protected MuiOnInput[] on_camAutoStatus = new MuiOnInput[4];
	protected CamCommandButton[] btn_camCommand = new CamCommandButton[16];
	protected CamLoadEepromButton[] btn_loadEeprom = new CamLoadEepromButton[16];
	protected CamSaveEepromButton[] btn_saveEeprom = new CamSaveEepromButton[16];
	protected MuiOnInput on_saveEepromEnable;
	protected MuiButton btn_load;
	protected MuiButton btn_save;
	protected MuiDoxInput dox_page;
	protected String mesgCameraTitle, mesgUnexpectedResponse, mesgImportFormat;
	protected ActivityCanvas pan_status;
	protected MuiListInput lst_logging;
	/**
	 * Flag bits derived from the options string; only NOTIFYBEFOREUPDATE is ever set by the
	 * constructor.
	 */
	protected int options2;
	/**
	 * Raw option words, tested with indexOf, so an option is on whenever its word appears anywhere
	 * in the string.
	 */
	protected String options;
	protected String mesgRcv, mesgXmt, mesgRead, mesgDump, mesgWrite;
	/**
	 * Separator placed between the title, the mode and the payload in log lines and error
	 * messages; it comes from the frase table.
	 */
	protected String xTcs;
	/**
	 * Dialogs are created on first use and then cached. The MuiDialog branch of muiAction1 nulls
	 * the matching reference when a dialog closes, so the next click builds a fresh one.
	 */
	protected MuiDialog dlg_save, dlg_load, dlg_exportCommmands;
	protected MuiDialog dlg_importFile[] = new MuiDialog[btn_importFile.length];
	protected MuiDialog dlg_exportFile[] = new MuiDialog[btn_exportFile.length];
	/**
	 * When false, setMuiDisable greys out every control regardless of channel state; setUIActive
	 * is the only writer after construction.
	 */
	protected boolean uiActive = true;
	protected String widgetLabelPrefix;
	
	/**
	 * Upper bound on upload, download and constraint passes in updateCameraState. With 3, a state
	 * that keeps changing under setMuiConstraints is sent at most three times before the widgets
	 * are refreshed anyway.
	 */
	final int MAXUPDATEITERATIONS = 3;
	/**
	 * Codes handed to the file dialogs and compared against element 0 of the Object[] event in the
	 * file-dialog branch. For import and export the button index is appended, so slot 2 uses
	 * "ImportFile:2".
	 */
	protected final String codeImportFile = "ImportFile:";
	protected final String codeExportFile = "ExportFile:";
	protected final String codeExportCmnds = "ExportCmnds:";
	protected final String codeLoadSettings = "Load:";
	protected final String codeSaveSettings = "Save:";

	/**
	 * Option words are independent substrings, so their order doesn't matter and unknown words are
	 * ignored. The constructor builds the three mode lists from the options. getMyMuiInput then
	 * copies the lists' settled values back into state. Finally setTipsUsingNoun writes tips that
	 * describe only the items actually added.
	 */
	public CameraControlPanel(MuiInputee notifee, CameraState state, String mesgCameraTitle,
		String options, String widgetLabelPrefix, String noun)
	{
		this.notifee = notifee;
		this.state = state;
		this.mesgCameraTitle = mesgCameraTitle;
		this.options = options;
		this.widgetLabelPrefix = widgetLabelPrefix;
		
		if (options.indexOf("NotifyBeforeUpdate") >= 0)
			options2 |= NOTIFYBEFOREUPDATE;
		// Set before lst_ctrlmode is built, so the list's RefIntVar starts at the Off Line value
		// and getMyMuiInput later keeps it there.
		if (options.indexOf("InitOffline") >= 0)
			state.ctrlmode = NEEDREOPEN;
		
		MoiFrases frases = new MoiFrases(this.getClass());
		
		mesgXmt = frases.error("Xmt");
		mesgRcv = frases.error("Rcv");
		mesgRead = frases.error("Read");
		mesgDump = frases.error("Dump");
		mesgWrite = frases.error("Write");
		mesgUnexpectedResponse = frases.error("Unexpected/Unsupported Camera Status: {0}: {1}");
		mesgImportFormat = frases.error("Import file format invalid or missing one or more settings.");
		xTcs = frases.xyz(": ", "message separator");
		
		btn_exportCommands = new MuiButton(this, frases, "Export Commands",
			MuiStyle.intWidth, 32832);
		
		// Load and Save buttons exist only when requested; setTipsUsingNoun, setMuiDisable and the
		// dialog branches all check them for null.
		if (options.indexOf("YesLoad") >= 0)
			btn_load = new MuiButton(this, frases, "Load",
				MuiStyle.intWidth, 32832);
				
		if (options.indexOf("YesSave") >= 0)
			btn_save = new MuiButton(this, frases, "Save",
				MuiStyle.intWidth, 32832);
			
		// Init Activity Canvas
		if (options.indexOf("NoActivity") < 0)
			pan_status = new ActivityCanvas(options.indexOf("NonCameraActivityStyle") >= 0 ? ActivityCanvas.NONCAMERA :
				options.indexOf("SiliconVideoActivityStyle") >= 0 ? ActivityCanvas.SILICONVIDEO :
				options.indexOf("CameraNoVideo") >= 0 ? ActivityCanvas.CAMERANOVIDEO :
				options.indexOf("CameraTg") >= 0 ? ActivityCanvas.CAMERATG :
				ActivityCanvas.GENERICCAMERA);
		// The canvas style is chosen by the first matching option, in this order:
		// NonCameraActivityStyle, SiliconVideoActivityStyle, CameraNoVideo, CameraTg, otherwise
		// GENERICCAMERA. With NoActivity, pan_status stays null and every later status update is
		// skipped.
		if (pan_status != null)
		{
			// No tip is set for the non-camera style or for CameraTg. CameraNoVideo gets the
			// configuration-only text, and all other styles get the two-line
			// video-and-configuration text, with {0} filled from widgetLabelPrefix.
			if (options.indexOf("NonCameraActivityStyle") < 0)
			{
				if (options.indexOf("CameraNoVideo") >= 0)
				{
					pan_status.setTip(frases, StringX.format(
						"An indicator of configuration activity." +
						"\n\nLine between the computer (on left) and camera (on right) represents " +
						"{0} communication between computer and camera; arrows indicate flow of " +
						"{0} camera configuration commands and their reply.",
						widgetLabelPrefix));
				}
				else if (options.indexOf("CameraTg") < 0)
				{
					pan_status.setTip(frases, StringX.format(
						"An indicator of video and configuration activity." +
						"\n\nTop line between the computer (on left) and camera (on right) represents " +
						"the video connection.  Pixels are shown moving from camera to computer whenever " +
						"the camera is generating video, whether or not the computer is in capture mode; " +
						"pixels are shown stored in the computer when it is in capture mode." +
						"\n\nBottom line represents {0} communication between computer and camera; arrows " +
						"indicate flow of " +
						"{0} camera configuration commands and their reply.",
						widgetLabelPrefix));
				}
			}
		}
		// The list edits a RefIntVar seeded from state.ctrlmode. Items depend on the option words,
		// but Off Line is always added, so the list is never empty. fixVar runs only after the
		// last item has been added.
		lst_ctrlmode = new MuiListInput(this, new RefIntVar(state.ctrlmode), frases,
			widgetLabelPrefix + " Mode", noun + " Mode",
			MuiStyle.intWidth, true, 0);
		// Item values are the ctrlmode codes tested elsewhere. 'n' uploads changes and always
		// downloads in full. 'N' downloads in full only when upload result bit 0 is set. 'f'
		// uploads changes and then does a minimal download. 's' and NEEDUPLOAD upload everything,
		// and only 's' then downloads in full.
		if (options.indexOf("NoMinUpDown") < 0)
			lst_ctrlmode.addItem(frases, "Min. Up/Dnload", 'n');
		if (options.indexOf("YesMinUpDown2") >= 0)
			lst_ctrlmode.addItem(frases, "Min. Up/Dnload*", 'N');
		if (options.indexOf("NoMinUpOnly") < 0)
			lst_ctrlmode.addItem(frases, "Min. Upload", 'f');
		if (options.indexOf("NoFullUpDown") < 0)
			lst_ctrlmode.addItem(frases, "Full Up/Dnload", 's');
		if (options.indexOf("NoFullUpOnly") < 0)
			lst_ctrlmode.addItem(frases, "Full Upload", NEEDUPLOAD);
		lst_ctrlmode.addItem(frases, "Off Line", NEEDREOPEN);
		lst_ctrlmode.fixVar();
		
		// Init mode values as openCameraState uses them: 0 pushes the software state to the
		// camera; 1 and 2 take the camera's values via camPreset(-1) and a download. After such an
		// open, 1 is changed to 0, so the next reopen pushes the software state.
		lst_initmode = new MuiListInput(this, new RefIntVar(state.initmode), frases,
			widgetLabelPrefix + " Init", noun + " Mode", MuiStyle.intWidth, true, 0);
		if (options.indexOf("NoInitFromCamera") < 0)
			lst_initmode.addItem(frases, "Per Camera", 2);
		if (options.indexOf("NoInitFromState") < 0)
			lst_initmode.addItem(frases, "Per Software", 0);
		if (options.indexOf("NoInitOnceFromCamera") < 0)
			lst_initmode.addItem(frases, "Once per Camera", 1);
		lst_initmode.fixVar();
		
		// Values are bit sets read by the log methods: 0x01 logs transmit, 0x02 logs receive, 0x10
		// selects hex dumps and 0x100 enables logRaw. For example, "Xmt+Rcv, Hex" is 0x13. "None"
		// is 0, which also keeps Export Commands disabled in setMuiDisable.
		lst_logging = new MuiListInput(this, new RefIntVar(state.logging), frases,
			widgetLabelPrefix + " Log", noun + " Log",
			MuiStyle.intWidth, true, 0);
		lst_logging.addItem(frases, "None", 0);
		// With OnlyRawLog the only non-zero value is 0x100, so logXmt, logRcv and the ioctl
		// write/read loggers stay silent and only logRaw produces output.
		if (options.indexOf("OnlyRawLog") >= 0)
			lst_logging.addItem(frases, "Enabled", 0x100);
		else
		{
			if (options.indexOf("NoAsciiLog") < 0)
			{
				lst_logging.addItem(frases, "Xmt", 0x01 | 0x20);
				if (options.indexOf("NoRcvLog") < 0)
				{
					lst_logging.addItem(frases, "Rcv", 0x02 | 0x20);
					lst_logging.addItem(frases, "Xmt+Rcv", 0x01 | 0x02 | 0x20);
				}
			}
			if (options.indexOf("NoHexLog") < 0)
			{
				lst_logging.addItem(frases, "Xmt, Hex", 0x01 | 0x10);
				if (options.indexOf("NoRcvLog") < 0)
				{
					lst_logging.addItem(frases, "Rcv, Hex", 0x02 | 0x10);
					lst_logging.addItem(frases, "Xmt+Rcv, Hex", 0x01 | 0x02 | 0x10);
				}
			}
			// YaI2cLog adds Write and Read items with the same bit values as Xmt and Rcv. The
			// logIoctlWrite and logIoctlRead methods test those same 0x01 and 0x02 bits.
			if (options.indexOf("YaI2cLog") >= 0)
			{
				lst_logging.addItem(frases, "Write", 0x01 | 0x20);
				if (options.indexOf("NoRcvLog") < 0)
				{
					lst_logging.addItem(frases, "Read", 0x02 | 0x20);
					lst_logging.addItem(frases, "Read+Write", 0x01 | 0x02 | 0x20);
				}
			}
		}
		lst_logging.fixVar();
		
		// Init UI state
		getMyMuiInput(state, null);
		
		// Set tips using subclass noun
		setTipsUsingNoun("camera");
	}
	
	/**
	 * Tips are built from what the lists actually contain, via hasItem, so a mode hidden by an
	 * option word is never described. Null checks let the method run when Load or Save buttons
	 * were not created.
	 */
	protected void setTipsUsingNoun(String noun)
	{
		MoiFrases frases = new MoiFrases(this.getClass());
		
		if (lst_logging != null)
			lst_logging.setTip(frases,
				"Log communications sent to, and/or received from, the " + noun +
				". This is primarily of interest to the " + noun +" manufacturer's technical staff, " +
				"and to application programmers who need to communicate with the " + noun + ".");
		if (btn_load != null)
			btn_load.setTip(frases,
				"Restore the current " + noun + " parameters from a file.");
		if (btn_save != null)
			btn_save.setTip(frases,
				"Save the current " + noun + " parameters to a file, for later restoration.");
		if (btn_exportCommands != null)
			btn_exportCommands.setTip(frases,
				"Export the " + noun + " command bytes or characters necessary " +
				"to (re)set it to its current mode. " +
				"The format depends on the selection for " + widgetLabelPrefix + " Log. " +
				"This is primarily of interest to the " + noun +" manufacturer's technical staff, " +
				"and to application programmers; the saved file cannot be reloaded. ");
		if (lst_ctrlmode != null)
		{
			String tip = "Provides options governing communication with the " + noun + ".\n";
			if (lst_ctrlmode.hasItem('n'))
				tip += "For Min. Up/Dnload, only the altered " + noun + " parameters are uploaded; " +
					"all parameters are downloaded for verification.\n";
			if (lst_ctrlmode.hasItem('N'))
				tip += "For Min. Up/Dnload*, only the altered " + noun + " parameters are uploaded; " +
					"parameters are downloaded for verification only if the camera reported an error or warning.\n";
			if (lst_ctrlmode.hasItem('f'))
				tip += "For Min. Upload, only the altered " + noun + " parameters are uploaded; " +
					"parameters are not downloaded for verification.\n";
			if (lst_ctrlmode.hasItem('s'))
				tip += "For Full Up/Dnload, all " + noun + " parameters are uploaded and then downloaded for verification.\n";
			if (lst_ctrlmode.hasItem(NEEDUPLOAD))
				tip += "For Full Upload, all " + noun + " parameters are uploaded; " +
					"parameters are not downloaded for verification.\n";
			if (lst_ctrlmode.hasItem(NEEDREOPEN))
				tip += "For Off Line, there is no actual communication with the " + noun + ", " +
					"but the controls can be manipulated so as to see their features and relationships.\n";
			lst_ctrlmode.setTip(frases, tip);
		}
		if (lst_initmode != null)
		{
			// Each following clause turns the previous trailing period into a comma. With Per
			// Camera and Per Software both present, the text reads "...current parameters, for Per
			// Software, ..." and ends with a single period.
			String tip = "When serial communication with the " + noun + " is established: ";
			if (lst_initmode.hasItem(2))
				tip += "for Per Camera, initialize software as per the " + noun + "'s current parameters.";
			if (lst_initmode.hasItem(0))
			{
				if (tip.endsWith("."))
					tip = tip.substring(0, tip.length() - 1) + ", ";
				tip += "for Per Software, initialize " + noun + " as per the software's current parameters.";
			}
			if (lst_initmode.hasItem(1))
			{
				if (tip.endsWith("."))
					tip = tip.substring(0, tip.length() - 1) + ", ";
				tip += "for Once per Camera, initialize software as per the " + noun + "'s current parameters once, " +
					"when communication is subsequently re-established, initialize " + noun + " as per the software's current parameters.";
			}
			lst_initmode.setTip(frases, tip);
		}
	}

	/**
	 * Affects only later log lines and errorMessage results; text that was already posted keeps
	 * the old title.
	 */
	public void setCameraTitle(String mesgCameraTitle)
	{
		this.mesgCameraTitle = mesgCameraTitle;
	}
	
	public CameraState getTheState()
	{
		return state;
	}
	
	/**
	 * Releases the cached load, save, export-command and import dialogs before the panel itself is
	 * disposed; dialogs that were already closed have null slots and are skipped.
	 */
	public void dispose()
	{
		if (dlg_save != null)
			dlg_save.dispose();
		if (dlg_load != null)
			dlg_load.dispose();
		if (dlg_exportCommmands != null)
			dlg_exportCommmands.dispose();
		for (int i = 0; i < dlg_importFile.length; ++i)
		{
			if (dlg_importFile[i] != null)
				dlg_importFile[i].dispose();
		}
		
		super.dispose();
	}
	
	/**
	 * Returns early when nothing changes, avoiding a redundant enable pass. setMuiDisable folds
	 * uiActive into every setActive call.
	 */
	public void setUIActive(boolean active)
	{
		if (uiActive == active)
			return;
		
		uiActive = active;
		setMuiDisable(state); // calls setActive() on all inputs & buttons now
	}
	
	public MuiComponent getActivityCanvas()
	{
		return pan_status;
	}
	
	/**
	 * Forwards the video flags to the canvas animation; the call is ignored when the panel was
	 * built with NoActivity.
	 */
	public void setActivityCanvasVideoState(
		boolean videoOpen, boolean videoOn,
		boolean captureOn, int videoColor, boolean resetVideoState)
	{
		if (pan_status != null)
			pan_status.setVideoState(videoOpen, videoOn, captureOn, videoColor, resetVideoState);
	}
	
	/**
	 * Calls muiAction1 rather than muiAction so that getMuiInput does not first copy the list's
	 * current selection back over the NEEDREOPEN just written. The event is then dispatched as if
	 * the mode list had changed.
	 */
	public void setOffline()
	{
		state.ctrlmode = NEEDREOPEN;
		muiAction1(lst_ctrlmode, null);
	}
	
	/**
	 * Copies all input widgets into state before dispatch, so each branch of muiAction1 sees the
	 * values the user just entered.
	 */
	public void muiAction(Object source, Object target, Object extra)
	{
		if (source instanceof MuiInput)
			getMuiInput(source);
		
		muiAction1(source, target);
	}
	
	/**
	 * Dispatches on the event source; the first matching branch wins, and most branches return.
	 * The camera branches share one pattern. They skip the work when the panel is Off Line or the
	 * channel is closed. Otherwise they show an activity state, run a hook, snapshot deltastate,
	 * apply setMuiConstraints, run updateCameraState if the constraints changed anything, and
	 * refresh the widgets. A SerialControlException posts the error, closes the channel and
	 * refreshes; finally returns the canvas to CONNECTED if the channel is still usable.
	 */
	public void muiAction1(Object source, Object event)
	{
		// lst_logging
		if (source == lst_logging)
		{
			// Enable/Disable state
			setMuiDisable(this.state);
			// Changing the log mode only changes which controls are enabled, since Export Commands
			// depends on a non-zero logging value; nothing is sent to the camera.
			return;
		}

		// btn_camUpdateID
		if (source == btn_camUpdateID)
		{
			// Re-reads the camera identity and lets setMuiConfiguration(state, true) reshape the
			// widgets. The notifee call sits outside the channel check, so it happens even when
			// the panel is Off Line.
			synchronized (this)
			{
				if (state.ctrlmode != NEEDREOPEN && isChannelOpen())
				{
					try
					{
						if (pan_status != null)
							pan_status.setState(pan_status.IDENTIFYING);
						camDownloadID(state);
						deltastate = (CameraState) state.clone();
						setMuiConfiguration(state, true);
						setMuiConstraints(null, state);
						// Comparing against the snapshot detects changes made by
						// setMuiConstraints; only then is an extra upload round run, with
						// deltastate as the old state.
						if (!deltastate.equals(state))
							updateCameraState();
						setMuiDisable(state);
						setMuiInput(state);
					}
					catch (SerialControlException ex)
					{
						MuiSystem.theErrorLog.post(this, ex);
						closeChannel();
						setMuiDisable(state);
						setMuiInput(state);
					}
					finally
					{
						// Skipped after closeChannel has set UNCONNECTED and the channel no longer
						// reports open or offline, so the closed state stays visible.
						if (isChannelOpenOrOffline() && pan_status != null)
							pan_status.setState(pan_status.CONNECTED);
					}
				}
			}
			
			if (notifee != null)
				notifee.muiAction(this, state, null);
			return;
		}
		
		// btn_camCommand
		if (source instanceof CamCommandButton)
		{
			// Unlike the other button branches, this one has no return and no notifee call, so
			// control continues through the remaining type checks below.
			synchronized (this)
			{
				if (state.ctrlmode != NEEDREOPEN && isChannelOpen())
				{
					try
					{
						if (pan_status != null)
							pan_status.setState(pan_status.UPLOADING);
						
						// btnIndex selects the command. The default camCommand returns
						// NEEDDOWNLOAD, so unless it is overridden every press triggers a full
						// camDownloadState.
						int result = camCommand(null, state, ((CamCommandButton) source).btnIndex);
						// NEEDREOPEN skips the snapshot and constraint steps here, because
						// openCameraState performs its own reset, identify, download and refresh.
						if (result == NEEDREOPEN)
							openCameraState(true);
						else
						{
							if (result == NEEDDOWNLOAD)
							{
								if (pan_status != null)
									pan_status.setState(pan_status.DOWNLOADING);
								camDownloadState(state);
							}
							
							if (result == NEEDUPLOAD)
							{
								if (pan_status != null)
									pan_status.setState(pan_status.UPLOADING);
								
								result = camUploadState(null, state, null);
								// In Min. Up/Dnload* mode, bit 0 of the upload result decides
								// whether a verification download follows. A result of 1 or 3
								// downloads; 0 or 2 does not.
								if (state.ctrlmode == 'N' && (result & 1) != 0)
								{
									if (pan_status != null)
										pan_status.setState(pan_status.DOWNLOADING);
									camDownloadState(state);
								}
							}
							deltastate = (CameraState) state.clone();
							setMuiConstraints(null, state);
							if (!deltastate.equals(state))
								updateCameraState();
							setMuiDisable(state);
							setMuiInput(state);
						}
					}
					catch (SerialControlException ex)
					{
						MuiSystem.theErrorLog.post(this, ex);
						closeChannel();
						setMuiDisable(state);
						setMuiInput(state);
					}
					finally
					{
						if (isChannelOpenOrOffline() && pan_status != null)
							pan_status.setState(pan_status.CONNECTED);
					}
				}
			}
		}
		
		// btn_saveEeprom
		if (source instanceof CamSaveEepromButton)
		{
			// Writes to EEPROM page btnIndex with mode 's'. No download follows and the notifee is
			// not called, since the panel's settings are unchanged.
			synchronized (this)
			{
				if (state.ctrlmode != NEEDREOPEN && isChannelOpen())
				{
					try
					{
						if (pan_status != null)
							pan_status.setState(pan_status.SETFACTORY);
						camEeprom(null, state, 's', ((CamSaveEepromButton) source).btnIndex);
						setMuiDisable(state);
						setMuiInput(state);
					}
					catch (SerialControlException ex)
					{
						MuiSystem.theErrorLog.post(this, ex);
						closeChannel();
						setMuiDisable(state);
						setMuiInput(state);
					}
					finally
					{
						if (isChannelOpenOrOffline() && pan_status != null)
							pan_status.setState(pan_status.CONNECTED);
					}
				}
			}
			return;
		}
		
		// btn_statePresets
		if (source instanceof StatePresetsButton)
		{
			// No channel check here. camStatePreset edits state locally and setStateConstraints
			// adjusts it. updateCameraState then uploads when the channel is open, or only
			// refreshes the widgets otherwise.
			synchronized (this)
			{
				camStatePreset(state, ((StatePresetsButton) source).btnIndex);
				setStateConstraints(null, state);
				updateCameraState();
			}
			return;
		}
		
		// btn_camPresets or btn_loadEeprom or dox_page
		if (source instanceof CamPresetsButton ||
			source instanceof CamLoadEepromButton ||
			source == dox_page)
		{
			synchronized (this)
			{
				if (state.ctrlmode != NEEDREOPEN && isChannelOpen())
				{
					try
					{
						if (pan_status != null)
							pan_status.setState(pan_status.SETFACTORY);
						
						// Stays 0 for page and camera-preset actions, so those always download
						// afterwards. Only the EEPROM load can return NEEDUPLOAD or another code,
						// and the default camEeprom returns 0.
						int result = 0;
						if (source == dox_page)
							camPage(null, state, state.page);
						else if (source instanceof CamPresetsButton)
							camPreset(null, state, ((CamPresetsButton) source).btnIndex);
						else // loadEeprom button
							result = camEeprom(null, state, 'l', ((CamLoadEepromButton) source).btnIndex);
						
						// Result 0 is treated as "the camera changed its own settings": read them
						// back so the widgets show what the page, preset or load produced.
						if (result == 0 || result == NEEDDOWNLOAD)
						{
							if (pan_status != null)
								pan_status.setState(pan_status.DOWNLOADING);
							camDownloadState(state);
						}
						
						if (result == NEEDUPLOAD)
						{
							if (pan_status != null)
								pan_status.setState(pan_status.UPLOADING);
							
							result = camUploadState(null, state, null);
							if (state.ctrlmode == 'N' && (result & 1) != 0)
							{
								if (pan_status != null)
									pan_status.setState(pan_status.DOWNLOADING);
								camDownloadState(state);
							}
						}
						deltastate = (CameraState) state.clone();
						setMuiConstraints(null, state);
						if (!deltastate.equals(state))
							updateCameraState();
						setMuiDisable(state);
						setMuiInput(state);
					}
					catch (SerialControlException ex)
					{
						MuiSystem.theErrorLog.post(this, ex);
						closeChannel();
						setMuiDisable(state);
						setMuiInput(state);
					}
					finally
					{
						if (isChannelOpenOrOffline() && pan_status != null)
							pan_status.setState(pan_status.CONNECTED);
					}
				}
			}
			
			if (notifee != null)
				notifee.muiAction(this, state, null);
			return;
		}
		
		// btn_camStatus
		if (source instanceof CamStatusButton)
		{
			synchronized (this)
			{
				if (state.ctrlmode != NEEDREOPEN && isChannelOpen())
				{
					try
					{
						if (pan_status != null)
							pan_status.setState(pan_status.IDENTIFYING);
						// btnIndex selects which status query runs. Only the widgets are refreshed
						// afterwards; no upload or constraint round follows.
						camStatus(null, state, ((CamStatusButton) source).btnIndex);
						setMuiDisable(state);
						setMuiInput(state);
					}
					catch (SerialControlException ex)
					{
						MuiSystem.theErrorLog.post(this, ex);
						closeChannel();
						setMuiDisable(state);
						setMuiInput(state);
					}
					finally
					{
						if (isChannelOpenOrOffline() && pan_status != null)
							pan_status.setState(pan_status.CONNECTED);
					}
				}
			}
			
			if (notifee != null)
				notifee.muiAction(this, state, null);
			return;
		}
		
		// Camera Reset
		if (source == btn_reset)
		{
			synchronized (this)
			{
				if (state.ctrlmode != NEEDREOPEN && isChannelOpen())
				{
					try
					{
						// Reset to Power Up
						if (pan_status != null)
							pan_status.setState(pan_status.RESETTING);
						// Reset mode 2 performs a power-up reset and re-initialization and then
						// reads the camera's resulting values. Any other value restores the last
						// state and uploads it in full (null old state) before the same read-back.
						if (state.resetmode == 2)
						{
							camReset(true);
							camInit(null, true);
						}
						else
						{
							// Reset to Last State
							camResetToState(state);
							camInit(null, true);
							camUploadState(null, state, null);
						}
						// Init camera & UI state as per camera
						if (pan_status != null)
							pan_status.setState(pan_status.DOWNLOADING);
						camDownloadState(state);
						deltastate = (CameraState) state.clone();
						setMuiConstraints(null, state);
						if (!deltastate.equals(state))
							updateCameraState();
						setMuiDisable(state);
						setMuiInput(state);
					}
					catch (SerialControlException ex)
					{
						MuiSystem.theErrorLog.post(this, ex);
						closeChannel();
						setMuiDisable(state);
						setMuiInput(state);
					}
					finally
					{
						if (isChannelOpenOrOffline() && pan_status != null)
							pan_status.setState(pan_status.CONNECTED);
					}
				}
			}
			
			if (notifee != null)
				notifee.muiAction(this, state, null);
			return;
		}
		
		// Load/Save Settings
		if (source instanceof MuiFileInputDialog &&
			event instanceof Object[])
		{
			// Get Save Settings
			if (((String) ((Object[]) event)[0]).equals(codeSaveSettings))
			{
				// Serializes the whole CameraState with Java object serialization to the chosen
				// path; an IOException is posted with the file name and the stream is closed in
				// finally.
				synchronized (this)
				{
					FileOutputStream fs = null;
					try
					{
						// Get Output Stream
						fs = new FileOutputStream((String) ((Object[]) event)[1]);
						// Serialize and Save State
						new ObjectOutputStream(fs).writeObject(state);
					}
					catch (IOException ex)
					{
						MuiSystem.theErrorLog.postFile(this, ex, (String) ((Object[]) event)[1]);
					}
					finally
					{
						try
						{
							if (fs != null)
								fs.close();
						}
						catch (IOException ex)
						{
						}
					}
				}
				return;
			}
			
			// Set Load Settings
			if (((String) ((Object[]) event)[0]).equals(codeLoadSettings))
			{
				// Missing classes (ClassNotFoundException or NoClassDefFoundError) leave
				// loadobject null. That case is reported as a StreamCorruptedException naming the
				// file. A stream holding some other type is ignored without a message.
				FileInputStream fs = null;
				Object loadobject = null;
				String dope = (String) ((Object[]) event)[1];
				try
				{
					// Get Input Stream
					fs = new FileInputStream(dope);
					// Deserialize State
					ObjectInputStream ois = new ObjectInputStream(fs);
					try
					{
						loadobject = ois.readObject();
					}
					catch (NoClassDefFoundError ex)
					{
					}
					catch (ClassNotFoundException ex)
					{
					}
					if (loadobject == null)
					{
						MuiSystem.theErrorLog.postFile(this, new StreamCorruptedException(dope), dope);
						return;
					}
					
					// Init object
					if (loadobject instanceof CameraState)
					{
						synchronized (this)
						{
							// Set Control Mode
							((CameraState) loadobject).ctrlmode = state.ctrlmode;
							// The loaded object is passed first and the live state second, the
							// same order setCameraState uses to move an incoming state into
							// this.state.
							state.copy((CameraState) loadobject, state);
							// With the current mode, the loaded values go to the camera if it is
							// open: in full for 's' and NEEDUPLOAD, otherwise diffed against
							// deltastate. When the channel is closed, only the widgets are
							// refreshed.
							updateCameraState(null, state.ctrlmode);
						}
						if (notifee != null)
							notifee.muiAction(this, state, null);
					}
				}
				catch (InvalidClassException ex)
				{
					MuiSystem.theErrorLog.postFile(this, ex, dope);
				}
				catch (FileNotFoundException ex)
				{
					MuiSystem.theErrorLog.postFileOpen(this, ex, dope);
				}
				catch (IOException ex)
				{
					MuiSystem.theErrorLog.postFile(this, ex, dope);
				}
				finally
				{
					try
					{
						if (fs != null)
							fs.close();
					}
					catch (IOException ex)
					{
					}
				}
				return;
			}
			
			// With hex logging (bit 0x10), the init commands followed by the full state are
			// collected in a ByteArrayOutputStreamX(2) and written in one go. Otherwise only
			// camUploadState writes, straight into the file. In both cases the stream is passed as
			// the log argument and null as the old state.
			if (((String) ((Object[]) event)[0]).equals(codeExportCmnds))
			{
				synchronized (this)
				{
					FileOutputStream fs = null;
					try
					{
						// Get Output Stream
						fs = new FileOutputStream((String) ((Object[]) event)[1]);
						// Export Camera Commands
						if ((state.logging & 0x10) != 0)
						{
							ByteArrayOutputStreamX ba = new ByteArrayOutputStreamX(2);
							camInit(ba, false);
							camUploadState(ba, state, null);
							fs.write(ba.toByteArray());
						}
						else
							camUploadState(fs, state, null);
					}
					catch (SerialControlException ex)
					{
						MuiSystem.theErrorLog.post(this, ex);
					}
					catch (IOException ex)
					{
						MuiSystem.theErrorLog.postFile(this, ex, (String) ((Object[]) event)[1]);
					}
					finally
					{
						try
						{
							if (fs != null)
								fs.close();
						}
						catch (IOException ex)
						{
						}
					}
				}
			}
			
			// Import Camera Settings
			if (((String) ((Object[]) event)[0]).startsWith(codeImportFile))
			{
				// Takes the slot from the code suffix: "ImportFile:2" yields 2. A non-numeric
				// suffix leaves -1, and values of 4 or more fail the length check, so nothing runs
				// for either.
				int index = -1;
				try
				{
					index = Integer.parseInt(((String) ((Object[]) event)[0]).substring(codeImportFile.length()));
				}
				catch (NumberFormatException ex)
				{
				}
				if (!(index < 0) && index < btn_importFile.length)
				{
					synchronized (this)
					{
						FileInputStream fs = null;
						try
						{
							if (pan_status != null)
								pan_status.setState(pan_status.UPLOADING);
							// Get Input Stream
							fs = new FileInputStream((String) ((Object[]) event)[1]);
							// Import Camera Settings
							int result = camImportFile(index, (String) ((Object[]) event)[1], fs, state);
							
							// The hook's result is acted on only while the channel is open.
							// Otherwise the widgets are simply refreshed from whatever
							// camImportFile put into state.
							if (isChannelOpen())
							{
								if (result == NEEDCLOSE)
									closeChannel();
								else
								{
									if (result == NEEDREOPEN)
										openCameraState(true);
									else
									{
										// Result 0, which the default hook returns, counts as
										// NEEDUPLOAD, so the imported state is sent in full with
										// null as the old state.
										if (result == NEEDUPLOAD || result == 0)
										{
											if (pan_status != null)
												pan_status.setState(pan_status.UPLOADING);
											int uploadResult = camUploadState(null, state, null);
											if (state.ctrlmode == 'N' && (uploadResult & 1) != 0)
											{
												if (pan_status != null)
													pan_status.setState(pan_status.DOWNLOADING);
												camDownloadState(state);
											}
										}
										if (result == NEEDDOWNLOAD)
										{
											if (pan_status != null)
												pan_status.setState(pan_status.DOWNLOADING);
											camDownloadState(state);
										}
										setMuiConstraints(null, state);
										setMuiDisable(state);
										setMuiInput(state);
									}
								}
							}
							else
							{
								setMuiConstraints(null, state);
								setMuiDisable(state);
								setMuiInput(state);
							}
						}
						catch (SerialControlException ex)
						{
							MuiSystem.theErrorLog.post(this, ex);
						}
						catch (FileNotFoundException ex)
						{
							MuiSystem.theErrorLog.postFileOpen(this, ex, (String) ((Object[]) event)[1]);
						}
						catch (IOException ex)
						{
							MuiSystem.theErrorLog.postFile(this, ex, (String) ((Object[]) event)[1]);
						}
						finally
						{
							try
							{
								if (fs != null)
									fs.close();
							}
							catch (IOException ex)
							{
								MuiSystem.theErrorLog.postFile(this, ex, (String) ((Object[]) event)[1]);
							}
							if (isChannelOpenOrOffline() && pan_status != null)
								pan_status.setState(pan_status.CONNECTED);
						}
					}
				}
			}
			
			// Export Camera Settings
			if (((String) ((Object[]) event)[0]).startsWith(codeExportFile))
			{
				// Same suffix parsing as import: "ExportFile:1" gives slot 1, and anything
				// unparsable or out of range is skipped.
				int index = -1;
				try
				{
					index = Integer.parseInt(((String) ((Object[]) event)[0]).substring(codeExportFile.length()));
				}
				catch (NumberFormatException ex)
				{
				}
				if (!(index < 0) && index < btn_exportFile.length)
				{
					synchronized (this)
					{
						FileOutputStream fs = null;
						try
						{
							if (pan_status != null)
								pan_status.setState(pan_status.DOWNLOADING);
							// Get Output Stream
							fs = new FileOutputStream((String) ((Object[]) event)[1]);
							// Export Camera Settings
							camExportFile(index, (String) ((Object[]) event)[1], fs, state);
						}
						catch (SerialControlException ex)
						{
							MuiSystem.theErrorLog.post(this, ex);
						}
						catch (FileNotFoundException ex)
						{
							MuiSystem.theErrorLog.postFileOpen(this, ex, (String) ((Object[]) event)[1]);
						}
						catch (IOException ex)
						{
							MuiSystem.theErrorLog.postFile(this, ex, (String) ((Object[]) event)[1]);
						}
						finally
						{
							try
							{
								if (fs != null)
									fs.close();
							}
							catch (IOException ex)
							{
								MuiSystem.theErrorLog.postFile(this, ex, (String) ((Object[]) event)[1]);
							}
							if (isChannelOpenOrOffline() && pan_status != null)
								pan_status.setState(pan_status.CONNECTED);
						}
					}
				}
			}
			return;
		}
		
		// Import Camera Settings
		if (source instanceof ImportFileButton)
		{
			// PATHNAME mode imports from the fixed path stored in dope, with no dialog. Unlike the
			// dialog path, the result is acted on without checking isChannelOpen first. BROWSE
			// buttons fall through to the dialog block further down.
			ImportFileButton checkbutton = (ImportFileButton) source;
			
			// Quick Import Settings
			if (checkbutton.mode == ImportFileButton.PATHNAME)
			{
				synchronized (this)
				{
					FileInputStream fs = null;
					try
					{
						if (pan_status != null)
							pan_status.setState(pan_status.UPLOADING);
						// Get Input Stream
						fs = new FileInputStream(checkbutton.dope);
						// Import Camera Settings
						int result = camImportFile(checkbutton.btnIndex, checkbutton.dope, fs, state);
						
						if (result == NEEDCLOSE)
							closeChannel();
						else
						{
							if (result == NEEDREOPEN)
								openCameraState(true);
							else
							{
								if (result == NEEDDOWNLOAD)
								{
									if (pan_status != null)
										pan_status.setState(pan_status.DOWNLOADING);
									camDownloadState(state);
								}
								if (result == NEEDUPLOAD || result == 0)
								{
									if (pan_status != null)
										pan_status.setState(pan_status.UPLOADING);
									result = camUploadState(null, state, null);
									if (state.ctrlmode == 'N' && (result & 1) != 0)
									{
										if (pan_status != null)
											pan_status.setState(pan_status.DOWNLOADING);
										camDownloadState(state);
									}
								}
								setMuiConstraints(null, state);
								setMuiDisable(state);
								setMuiInput(state);
							}
						}
					}
					catch (SerialControlException ex)
					{
						MuiSystem.theErrorLog.post(this, ex);
					}
					catch (FileNotFoundException ex)
					{
						MuiSystem.theErrorLog.postFileOpen(this, ex, checkbutton.dope);
					}
					catch (IOException ex)
					{
						MuiSystem.theErrorLog.postFile(this, ex, checkbutton.dope);
					}
					finally
					{
						try
						{
							if (fs != null)
								fs.close();
						}
						catch (IOException ex)
						{
							MuiSystem.theErrorLog.postFile(this, ex, checkbutton.dope);
						}
						if (isChannelOpenOrOffline() && pan_status != null)
							pan_status.setState(pan_status.CONNECTED);
					}
				}
				return;
			}
		}
		
		// Export Camera Settings
		if (source instanceof ExportFileButton)
		{
			// Quick export writes to the fixed path in dope. Only a NEEDCLOSE result is acted on,
			// and the state and widgets are left as they are.
			ExportFileButton checkbutton = (ExportFileButton) source;
			
			// Quick Export Settings
			if (checkbutton.mode == ExportFileButton.PATHNAME)
			{
				synchronized (this)
				{
					FileOutputStream fs = null;
					try
					{
						if (pan_status != null)
							pan_status.setState(pan_status.UPLOADING);
						// Get Output Stream
						fs = new FileOutputStream(checkbutton.dope);
						// Export Camera Settings
						int result = camExportFile(checkbutton.btnIndex, checkbutton.dope, fs, state);
						// Abort Channel?
						if (result == NEEDCLOSE)
							closeChannel();
					}
					catch (SerialControlException ex)
					{
						MuiSystem.theErrorLog.post(this, ex);
					}
					catch (FileNotFoundException ex)
					{
						MuiSystem.theErrorLog.postFileOpen(this, ex, checkbutton.dope);
					}
					catch (IOException ex)
					{
						MuiSystem.theErrorLog.postFile(this, ex, checkbutton.dope);
					}
					finally
					{
						try
						{
							if (fs != null)
								fs.close();
						}
						catch (IOException ex)
						{
							MuiSystem.theErrorLog.postFile(this, ex, checkbutton.dope);
						}
						if (isChannelOpenOrOffline() && pan_status != null)
							pan_status.setState(pan_status.CONNECTED);
					}
				}
				return;
			}
		}
		
		synchronized (this)
		{
			// Handle dialogs
			if (source instanceof MuiDialog && (event == null || event instanceof WindowEvent))
			{
				if (source == dlg_save)
					dlg_save = null;
				if (source == dlg_load)
					dlg_load = null;
				if (source == dlg_exportCommmands)
					dlg_exportCommmands = null;
				for (int i = 0; i < dlg_importFile.length; ++i)
				{
					if (source == dlg_importFile[i])
						dlg_importFile[i] = null;
				}
				return;
			}
			
			// Save State
			if (source == btn_save)
			{
				// Re-shows the cached dialog if there is one. Otherwise a new dialog is built with
				// codeSaveSettings, and the save branch above matches that code when a file is
				// chosen.
				if (dlg_save != null)
					dlg_save.setVisible(true);
				else
				{
					MuiWindow window = MuiWindowX.parentMuiWindowOf(this);
					dlg_save = MuiFileInputDialog.makeMuiFileInputDialog(this, window,
						new Frase(window.getTitle() + MuiDialog.xTcs() + btn_save.getLabel()),
						window.getScriptTitle() + MuiDialog.eTcs() + btn_save.getScriptLabel0(),
						MuiFileInputDialog.xltMesgFileName, MuiFileInputDialog.engMesgFileName,
						1, codeSaveSettings, ".set", null, MuiSystem.theDefaultDirectory,
						65536);
				}
				return;
			}
			
			// Load State
			if (source == btn_load)
			{
				if (dlg_load != null)
					dlg_load.setVisible(true);
				else
				{
					MuiWindow window = MuiWindowX.parentMuiWindowOf(this);
					dlg_load = MuiFileInputDialog.makeMuiFileInputDialog(this, window,
						new Frase(window.getTitle() + MuiDialog.xTcs() + btn_load.getLabel()),
						window.getScriptTitle() + MuiDialog.eTcs() + btn_load.getScriptLabel0(),
						MuiFileInputDialog.xltMesgFileName, MuiFileInputDialog.engMesgFileName,
						0, codeLoadSettings, ".set", null, MuiSystem.theDefaultDirectory,
						65536);
				}
				return;
			}
			
			// Export Commands
			if (source == btn_exportCommands)
			{
				if (dlg_exportCommmands != null)
					dlg_exportCommmands.setVisible(true);
				else
				{
					MuiWindow window = MuiWindowX.parentMuiWindowOf(this);
					dlg_exportCommmands = MuiFileInputDialog.makeMuiFileInputDialog(this, window,
						new Frase(window.getTitle() + MuiDialog.xTcs() + btn_exportCommands.getLabel()),
						window.getScriptTitle() + MuiDialog.eTcs() + btn_exportCommands.getScriptLabel0(),
						MuiFileInputDialog.xltMesgFileName, MuiFileInputDialog.engMesgFileName,
						1, codeExportCmnds, ".bin", null, MuiSystem.theDefaultDirectory,
						65536);
				}
				return;
			}
			
			// Camera Import Settings (MuiFileInputDialog)
			if (source instanceof ImportFileButton)
			{
				ImportFileButton checkbutton = (ImportFileButton) source;
				if (checkbutton.mode == ImportFileButton.BROWSE)
				{
					// btnIndex indexes dlg_importFile, so it must be 0 to 3. dope is passed where
					// save and load pass their ".set" extension, and the code carries the index so
					// the reply reaches the right import slot.
					if (dlg_importFile[checkbutton.btnIndex] != null)
						dlg_importFile[checkbutton.btnIndex].setVisible(true);
					else
					{
						MuiWindow window = MuiWindowX.parentMuiWindowOf(this);
						dlg_importFile[checkbutton.btnIndex] = MuiFileInputDialog.makeMuiFileInputDialog(this, window,
							new Frase(window.getTitle() + MuiDialog.xTcs() + checkbutton.getLabel()),
							window.getScriptTitle() + MuiDialog.eTcs() + checkbutton.getScriptLabel0(),
							MuiFileInputDialog.xltMesgFileName, MuiFileInputDialog.engMesgFileName,
							0, codeImportFile + checkbutton.btnIndex, checkbutton.dope, null, MuiSystem.theDefaultDirectory,
							65536);
					}
					return;
				}
			}
			
			// Camera Export Settings (MuiFileInputDialog)
			if (source instanceof ExportFileButton)
			{
				ExportFileButton checkbutton = (ExportFileButton) source;
				if (checkbutton.mode == ExportFileButton.BROWSE)
				{
					if (dlg_exportFile[checkbutton.btnIndex] != null)
						dlg_exportFile[checkbutton.btnIndex].setVisible(true);
					else
					{
						MuiWindow window = MuiWindowX.parentMuiWindowOf(this);
						dlg_exportFile[checkbutton.btnIndex] = MuiFileInputDialog.makeMuiFileInputDialog(this, window,
							new Frase(window.getTitle() + MuiDialog.xTcs() + checkbutton.getLabel()),
							window.getScriptTitle() + MuiDialog.eTcs() + checkbutton.getScriptLabel0(),
							MuiFileInputDialog.xltMesgFileName, MuiFileInputDialog.engMesgFileName,
							1, codeExportFile + checkbutton.btnIndex, checkbutton.dope, null, MuiSystem.theDefaultDirectory,
							65536);
					}
					return;
				}
			}
		}
		
		// Handle other input components
		if (source instanceof MuiInput)
		{
			// Notify before the update
			if ((options2 & NOTIFYBEFOREUPDATE) != 0)
			{
				// With NOTIFYBEFOREUPDATE, the notifee sees the constrained state before it goes
				// to the camera; otherwise it sees it afterwards. setStateConstraints runs again
				// inside the lock either way, so applying it twice must give the same state.
				setStateConstraints(source, state);
				if (notifee != null)
					notifee.muiAction(this, state, null);
			}
			
			// Set State from Input Component
			synchronized (this)
			{
				// Update State Display
				setStateConstraints(source, state);
				// Pushes the edited values using the current control mode, which decides between a
				// full or diffed upload and a full or minimal download.
				updateCameraState(source, state.ctrlmode);
			}
			if ((options2 & NOTIFYBEFOREUPDATE) == 0)
			{
				if (notifee != null)
					notifee.muiAction(this, state, null);
			}
			return;
		}
	}
	
	/**
	 * In this class the channel always reads as open and never offline, so every camera branch
	 * proceeds. All channel checks in the panel go through these three methods.
	 */
	public boolean isChannelOpen()
	{
		return true;
	}
	
	public boolean isChannelOpenOrOffline()
	{
		return true;
	}
	
	public boolean isChannelOffline()
	{
		return false;
	}
	
	/**
	 * Errors from camClose are posted, then the canvas shows UNCONNECTED. The finally blocks reset
	 * the canvas to CONNECTED only while isChannelOpenOrOffline holds.
	 */
	public void closeChannel()
	{
		closeCameraState(true);
		if (pan_status != null)
			pan_status.setState(pan_status.UNCONNECTED);
	}
	
	public void openChannel()
	{
		openCameraState(true);
	}
	
	/**
	 * Uses the current control mode and no source widget, which is the form called after
	 * deltastate differs from state.
	 */
	synchronized void updateCameraState()
	{
		updateCameraState(null, state.ctrlmode);
	}
	
	/**
	 * Repeats upload, download, snapshot and setMuiConstraints until the constraints stop changing
	 * the state or MAXUPDATEITERATIONS passes have run. When the channel is closed, it only
	 * applies constraints and refreshes the widgets.
	 */
	synchronized void updateCameraState(Object source, int mode)
	{
		if (isChannelOpen())
		{
			try
			{
				// Upload/Download Until State is Synched
				int cameramode;
				// Trace: the first pass runs with loop 0. ++loop makes 1, and the loop repeats
				// only if deltastate differs from state. ++loop then makes 2 and another pass may
				// follow. After the third pass, 3 < 3 fails, so at most three passes run.
				int loop = 0;
				do
				{
					// Upload Changed State to Camera
					if (pan_status != null)
						pan_status.setState(pan_status.UPLOADING);
					// For 's' and NEEDUPLOAD the old state is null, so everything is sent. For the
					// other modes deltastate is passed, so only values changed since the last
					// snapshot are sent.
					cameramode = camUploadState(null, state,
						(mode == 's' || mode == NEEDUPLOAD) ? null : deltastate);
					// Download Verify State from Camera
					if (mode == 's' || mode == 'n' ||
						(mode == 'N' && (cameramode & 1) != 0))
					{
						// A full download runs for 's', for 'n', and for 'N' when upload bit 0 is
						// set. Every other case still reads back via camDownloadMinimalState, and
						// both show the DOWNLOADING animation.
						if (pan_status != null)
							pan_status.setState(pan_status.DOWNLOADING);
						camDownloadState(state);
					}
					else
					{
						if (pan_status != null)
							pan_status.setState(pan_status.DOWNLOADING);
						camDownloadMinimalState(state);
					}
					// The fresh snapshot taken before setMuiConstraints is what lets the loop
					// condition see whether constraints altered anything this pass.
					deltastate = (CameraState) state.clone();
					setMuiConstraints(source, state);
				}
				while (++loop < MAXUPDATEITERATIONS && !deltastate.equals(state));
				setMuiDisable(state);
				setMuiInput(state);
			}
			catch (SerialControlException ex)
			{
				MuiSystem.theErrorLog.post(this, ex);
				closeChannel();
				setMuiDisable(state);
				setMuiInput(state);
			}
			finally
			{
				if (isChannelOpenOrOffline() && pan_status != null)
					pan_status.setState(pan_status.CONNECTED);
			}
		}
		else
		{
			setMuiConstraints(source, state);
			setMuiDisable(state);
			setMuiInput(state);
		}
	}
	
	/**
	 * When verbose is false, a failure to close is silent; closeChannel passes true, so its errors
	 * are posted.
	 */
	synchronized void closeCameraState(boolean verbose)
	{
		// Close Camera if Channel is Open
		if (isChannelOpen())
			try
			{
				camClose(null, state, false);
			}
			catch (SerialControlException ex)
			{
				if (verbose)
					MuiSystem.theErrorLog.post(this, ex);
			}
	}
	
	/**
	 * Reopen sequence: reset without power, init, identify, then configure the widgets for the
	 * identified camera. Init mode 0 pushes the software state and reads it back. Any other init
	 * mode applies camPreset(-1) and downloads the camera's values. Any failure closes the
	 * channel, and the widgets are refreshed from state in every case.
	 */
	synchronized void openCameraState(boolean verbose)
	{
		// Reset Camera if Channel is Open
		if (isChannelOpen())
		{
			try
			{
				if (pan_status != null)
					pan_status.setState(pan_status.RESETTING);
				camReset(false);
				camInit(null, false);
				
				// Find and Attach to Camera
				if (pan_status != null)
					pan_status.setState(pan_status.IDENTIFYING);
				
				camDownloadID(state);
				setMuiConfiguration(state, false);
				
				// Init camera as per software state
				if (state.initmode == 0)
				{
					if (pan_status != null)
						pan_status.setState(pan_status.UPLOADING);
					camUploadState(null, state, null);
					if (pan_status != null)
						pan_status.setState(pan_status.DOWNLOADING);
					camDownloadState(state);
					deltastate = (CameraState) state.clone();
					setMuiConstraints(null, state);
					if (!deltastate.equals(state))
						updateCameraState();
					setMuiDisable(state);
					setMuiInput(state);
				}
				// Init UI state as per camera
				else
				{
					if (pan_status != null)
						pan_status.setState(pan_status.SETFACTORY);
					// The preset argument of -1 is passed only on this path; the buttons pass
					// their own btnIndex values instead.
					camPreset(null, state, -1);
					if (pan_status != null)
						pan_status.setState(pan_status.DOWNLOADING);
					camDownloadState(state);
					deltastate = (CameraState) state.clone();
					setMuiConstraints(null, state);
					if (!deltastate.equals(state))
						updateCameraState();
					setMuiDisable(state);
					setMuiInput(state);
					// Change initialization mode for next time
					if (state.initmode == 1)
						state.initmode = 0;
				}
			}
			catch (SerialControlException ex)
			{
				if (verbose)
					MuiSystem.theErrorLog.post(this, ex);
				// A failure during reopen closes the channel, so the canvas ends on UNCONNECTED
				// and the camera buttons are disabled by the refresh that follows.
				closeChannel();
			}
			finally
			{
				if (isChannelOpenOrOffline() && pan_status != null)
					pan_status.setState(pan_status.CONNECTED);
			}
			
			// Set Display from State
			setMuiConstraints(null, state);
			setMuiDisable(state);
			setMuiInput(state);
		}
	}
	
	/**
	 * Returns the camera title, the separator, then mesg with {0} replaced by cmnd and {1} by
	 * mode, using the same shape as the log lines.
	 */
	public String errorMessage(String mesg, String cmnd, String mode)
	{
		return mesgCameraTitle + xTcs + StringX.format(mesg, cmnd, mode);
	}
	
	/**
	 * Selectors for getUploadDataStream: raw bytes written into a plain ByteArrayOutputStream, or
	 * the same upload written through ByteArrayOutputStreamX(1).
	 */
	public static int STREAMFORMAT_RAW = 0x01;
	public static int STREAMFORMAT_LENGTHDATA = 0x02;
	
	/**
	 * Transfer parameters read straight from the live state, with no checks here.
	 */
	public int getUploadDataTimeout() { return state.timeout; }
	public int getUploadDataRetries() { return state.retries; }
	public int getUploadDataThrottle() { return state.throttle; }
	
	public byte[] getUploadDataStream() throws SerialControlException
	{
		return getUploadDataStream(STREAMFORMAT_RAW);
	}
	
	/**
	 * Captures the full upload (null old state) into memory instead of sending it. A
	 * SerialControlException, or a format other than the two known ones, yields an empty array
	 * rather than null.
	 */
	public byte[] getUploadDataStream(int format) throws SerialControlException
	{
		// Return Unlabeled Camera Setup Commands
		if (format == STREAMFORMAT_RAW)
		{
			// Create Stream
			ByteArrayOutputStream ba = new ByteArrayOutputStream();
			
			// Dump State to Stream
			try
			{
				camUploadState(ba, state, null);
				return ba.toByteArray();
			}
			catch (SerialControlException ex)
			{
			}
			
			// No Data
			return new byte[0];
		}
		
		// Return Labeled Camera Setup Commands
		if (format == STREAMFORMAT_LENGTHDATA)
		{
			// Create Stream
			ByteArrayOutputStream ba = new ByteArrayOutputStreamX(1);
			
			// Dump State to Stream
			try
			{
				camUploadState(ba, state, null);
				return ba.toByteArray();
			}
			catch (SerialControlException ex)
			{
			}
			
			// No Data
			return new byte[0];
		}
		
		// Only formats we know
		return new byte[0];
	}
	
	/**
	 * Data is offered to camUploadDataStream first; if accepted, the camera's values are
	 * downloaded and reconciled. Otherwise camDownloadDataStream parses it into state, and on
	 * success the result is pushed with a forced-full mode. Offline, data is only parsed. Errors
	 * are posted and the channel closed rather than rethrown, and the widgets are refreshed at the
	 * end every time.
	 */
	public void setUploadDataStream(byte data[]) throws SerialControlException
	{
		// Send Data if Channel is Open
		if (isChannelOpen())
			try
			{
				// First try sending it as raw serial data
				if (pan_status != null)
					pan_status.setState(pan_status.UPLOADING);
				if (camUploadDataStream(data))
				{
					// Download State from Camera
					if (pan_status != null)
						pan_status.setState(pan_status.DOWNLOADING);
					camDownloadState(state);
					
					// Update state display
					deltastate = (CameraState) state.clone();
					setMuiConstraints(null, state);
					if (!deltastate.equals(state))
						updateCameraState(null, state.ctrlmode);
				}
				else
				{
					// Parse Stream into File State
					if (pan_status != null)
						pan_status.setState(pan_status.DOWNLOADING);
					if (camDownloadDataStream(data, state))
					{
						// Then if successful, Update State Display
						if (pan_status != null)
							pan_status.setState(pan_status.UPLOADING);
						// ctrlModeForceFull supplies the mode so the parsed state is sent as a
						// whole rather than diffed against a snapshot it never matched.
						updateCameraState(null, state.ctrlModeForceFull());
					}
				}
			}
			catch (SerialControlException ex)
			{
				MuiSystem.theErrorLog.post(this, ex);
				closeChannel();
			}
			finally
			{
				if (isChannelOpenOrOffline() && pan_status != null)
					pan_status.setState(pan_status.CONNECTED);
			}
		else if (isChannelOffline())
		{
			// Parse Stream into File State in offline mode
			try
			{
				// While offline, parse failures are ignored and state keeps whatever
				// camDownloadDataStream wrote.
				camDownloadDataStream(data, state);
			}
			catch (SerialControlException ex)
			{
			}
		}
		setMuiConstraints(null, state);
		setMuiDisable(state);
		setMuiInput(state);
	}
	
	public void setCameraState(CameraState state)
	{
		setCameraState(state, state.ctrlmode);
	}
	
	/**
	 * The parameter named state hides the field, so this.state is the live copy throughout. An
	 * incoming state marked Off Line is only copied in. Otherwise it is uploaded (in full for 's'
	 * or NEEDUPLOAD, else diffed against deltastate), copied in, read back fully or minimally per
	 * cameramode, and reconciled. Unlike the other paths, errors close the channel without being
	 * posted.
	 */
	public synchronized void setCameraState(CameraState state, int cameramode)
	{
		// Apply constraints to the new state
		setStateConstraints(null, state);
		// Only copy the state when off line
		if (state.ctrlmode == NEEDREOPEN)
			state.copy(state, this.state);
		// Set Operating State when channel is open
		else if (isChannelOpen())
			try
			{
				// Upload Changed State to Camera
				if (pan_status != null)
					pan_status.setState(pan_status.UPLOADING);
				// The full-or-diff test reads cameramode for 's' but the incoming state's ctrlmode
				// for NEEDUPLOAD, so either source can force a full upload.
				int result = camUploadState(null, state,
					(cameramode == 's' || state.ctrlmode == NEEDUPLOAD) ? null : deltastate);
				state.copy(state, this.state);
				// Download State to UI
				if (cameramode == 's' || cameramode == 'n' ||
					(cameramode == 'N' && (result & 1) != 0))
				{
					if (pan_status != null)
						pan_status.setState(pan_status.DOWNLOADING);
					camDownloadState(this.state);
				}
				else
				{
					if (pan_status != null)
						pan_status.setState(pan_status.DOWNLOADING);
					camDownloadMinimalState(this.state);
				}
				deltastate = (CameraState) this.state.clone();
				setMuiConstraints(null, this.state);
				if (!deltastate.equals(state))
					updateCameraState(null, cameramode);
			}
			catch (SerialControlException ex)
			{
				closeChannel();
			}
			finally
			{
				if (isChannelOpenOrOffline() && pan_status != null)
					pan_status.setState(pan_status.CONNECTED);
			}
		
		// Set External State
		setMuiConstraints(null, this.state);
		setMuiDisable(this.state);
		setMuiInput(this.state);
	}
	
	/**
	 * Returns state.clone() rather than the live object that getTheState hands out.
	 */
	public CameraState getCameraState()
	{
		return (CameraState) state.clone();
	}
	
	// State Setters/Getters and Preset Loader
	
	protected void setMuiConstraints(Object source, CameraState state)
	{
	}
	
	/**
	 * Called with findid true after a manual identify and false during reopen; does nothing here.
	 */
	protected void setMuiConfiguration(CameraState state, boolean findid)
	{
	}
	
	/**
	 * Pushes state into the widgets. Autostatus bit i drives checkbox i: for autostatus 0b0101,
	 * checkboxes 0 and 2 show 1 and checkboxes 1 and 3 show 0.
	 */
	protected void setMuiInput(CameraState state)
	{
		if (lst_ctrlmode != null)
			lst_ctrlmode.updateVar(state.ctrlmode);
		if (lst_logging != null)
			lst_logging.updateVar(state.logging);
		if (lst_initmode != null)
			lst_initmode.updateVar(state.initmode);
		// Update Autostatus Input
		for (int i = 0; i < on_camAutoStatus.length; ++i)
		{
			if (on_camAutoStatus[i] != null)
				on_camAutoStatus[i].updateVar((state.autostatus & (1 << i)) != 0 ? 1 : 0);
		}
	}
	
	/**
	 * Inverse of setMuiInput: reads list values into state and rebuilds autostatus from the
	 * checkboxes. Checkboxes 0 and 2 on give autostatus 0x05, and null slots contribute 0.
	 */
	private void getMyMuiInput(CameraState state, Object source)
	{
		if (lst_ctrlmode != null)
			state.ctrlmode = lst_ctrlmode.getTheVar().get();
		if (lst_logging != null)
			state.logging = lst_logging.getTheVar().get();
		if (lst_initmode != null)
			state.initmode = lst_initmode.getTheVar().get();
		// Set Autostatus Input
		int autostatus = 0x00;
		for (int i = 0; i < on_camAutoStatus.length; ++i)
		{
			if (on_camAutoStatus[i] != null)
				autostatus |= (on_camAutoStatus[i].getTheVar().get() != 0 ? (1 << i) : 0);
		}
		state.autostatus = autostatus;
	}
	
	/**
	 * Overridable entry that muiAction calls before every dispatch; this base version copies only
	 * the three lists and the autostatus checkboxes.
	 */
	protected void getMuiInput(CameraState state, Object source)
	{
		getMyMuiInput(state, source);
	}
	
	protected void getMuiInput(Object source)
	{
		getMuiInput(state, source);
	}
	
	/**
	 * Computes enablement from channel state, uiActive and control mode. Load, Save and Export
	 * Commands stay usable while Off Line. Camera-touching buttons need an open channel and a mode
	 * other than Off Line. State presets need only an open channel. The init-mode list is editable
	 * only while the channel is neither open nor offline, and the logging list is disabled while
	 * offline.
	 */
	protected void setMuiDisable(CameraState state)
	{
		boolean enableChannel = isChannelOpenOrOffline() && uiActive;
		
		// Load/Save State Buttons
		if (btn_load != null)
			btn_load.setActive(enableChannel || state.ctrlmode == NEEDREOPEN, 0);
		if (btn_save != null)
			btn_save.setActive(enableChannel || state.ctrlmode == NEEDREOPEN, 0);
		// Reset Button
		if (btn_reset != null)
			btn_reset.setActive(enableChannel && state.ctrlmode != NEEDREOPEN, 0);
		// Camera Presets Buttons
		for (int i = 0; i < btn_camPresets.length; ++i)
		{
			if (btn_camPresets[i] != null)
				btn_camPresets[i].setActive(enableChannel && state.ctrlmode != NEEDREOPEN, 0);
		}
		// Camera Status Buttons
		for (int i = 0; i < btn_camStatus.length; ++i)
		{
			if (btn_camStatus[i] != null)
				btn_camStatus[i].setActive(enableChannel && state.ctrlmode != NEEDREOPEN, 0);
		}
		// AutoMode Inputs
		for (int i = 0; i < on_camAutoStatus.length; ++i)
		{
			if (on_camAutoStatus[i] != null)
				on_camAutoStatus[i].setActive(enableChannel && state.ctrlmode != NEEDREOPEN, 0);
		}
		// Factory Load Buttons
		for (int i = 0; i < btn_loadEeprom.length; ++i)
		{
			if (btn_loadEeprom[i] != null)
				btn_loadEeprom[i].setActive(enableChannel && state.ctrlmode != NEEDREOPEN, 0);
		}
		// Memory Presets Buttons
		for (int i = 0; i < btn_statePresets.length; ++i)
		{
			if (btn_statePresets[i] != null)
				btn_statePresets[i].setActive(enableChannel, 0);
		}
		// Factory Save Buttons
		boolean enableSaveBtns = true;
		// A present save-enable checkbox that reads 0 disables every EEPROM save button; with no
		// checkbox, saving depends only on the channel and the mode.
		if (on_saveEepromEnable != null && on_saveEepromEnable.getTheVar().get() == 0)
			enableSaveBtns = false;
		// The loop ends at the first null entry, so buttons after a gap are never enabled or
		// disabled here.
		for (int i = 0; i < btn_saveEeprom.length && btn_saveEeprom[i] != null; ++i)
			btn_saveEeprom[i].setActive(enableSaveBtns && enableChannel && state.ctrlmode != NEEDREOPEN, 0);
		// Camera Identify Button
		if (btn_camUpdateID != null)
			btn_camUpdateID.setActive(enableChannel && state.ctrlmode != NEEDREOPEN, 0);
		// Control Mode
		if (lst_ctrlmode != null)
			lst_ctrlmode.setActive(uiActive, uiActive ? 0 : 3);
		// Init Mode
		if (lst_initmode != null)
			lst_initmode.setActive(!isChannelOpenOrOffline() && uiActive, 0);
		// Logging Mode
		if (lst_logging != null)
			lst_logging.setActive(!isChannelOffline() && uiActive, 0);
		// Factory Setup Input Enable
		if (on_saveEepromEnable != null)
			on_saveEepromEnable.setActive(enableChannel && state.ctrlmode != NEEDREOPEN, 0);
		// Export Commands Button
		if (btn_exportCommands != null)
			btn_exportCommands.setActive(state.logging != 0 && (enableChannel || state.ctrlmode == NEEDREOPEN), 0);
	}

	/**
	 * Called before edited or preset values are uploaded and on incoming states in setCameraState;
	 * does nothing here.
	 */
	protected void setStateConstraints(Object source, CameraState newstate)
	{
	}
	
	// Internal Camera Command Methods
	
	protected void camReset(boolean power)
			throws SerialControlException
	{
	}

	/**
	 * Used by the reset branch when resetmode is not 2, before camInit and a full upload of the
	 * same state.
	 */
	protected void camResetToState(CameraState newstate)
			throws SerialControlException
	{
	}
	
	/**
	 * A null log means act on the camera. Export Commands passes a byte stream with power false to
	 * capture the init sequence instead.
	 */
	protected void camInit(OutputStream log, boolean power)
			throws SerialControlException
	{
	}
	
	protected void camInitOffline(CameraState newstate)
	{
	}

	protected void camClose(OutputStream log, CameraState newstate, boolean quiet)
			throws SerialControlException
	{
	}
	
	protected void camStatus(OutputStream log, CameraState newstate, int mode)
			throws SerialControlException
	{
	}
	
	/**
	 * The default records an upload timestamp, so the canvas shows fresh activity bits;
	 * openCameraState passes -1 and the preset buttons pass btnIndex.
	 */
	protected void camPreset(OutputStream log, CameraState newstate, int requestedPreset)
			throws SerialControlException
	{
		if (pan_status != null)
			pan_status.updateUploaded();
	}
	
	protected void camPage(OutputStream log, CameraState newstate, int mode)
			throws SerialControlException
	{
	}
	
	/**
	 * Mode 'l' loads and 's' saves page number page. The default returns 0 and stamps upload time
	 * only for loads; a return of 0 makes the load branch download the camera's state.
	 */
	protected int camEeprom(OutputStream log, CameraState newstate, int mode, int page)
			throws SerialControlException
	{
		if (mode == 'l' && pan_status != null)
			pan_status.updateUploaded();
		return 0;
	}
	
	protected void camStatePreset(CameraState newstate, int mode)
	{
	}
	
	/**
	 * Returns a bit set that callers test with bit 0 in mode 'N' to decide on a verification
	 * download. A null log means send to the camera; a stream means capture. A null oldstate means
	 * send everything. The default returns 0, so 'N' never verifies.
	 */
	protected int camUploadState(OutputStream log, CameraState newstate, CameraState oldstate)
			throws SerialControlException
	{
		if (pan_status != null)
			pan_status.updateUploaded();
		return 0;
	}
	
	/**
	 * The returned code drives the import branches: NEEDCLOSE, NEEDREOPEN, NEEDDOWNLOAD, or
	 * NEEDUPLOAD/0. The default 0 makes callers upload the full state.
	 */
	protected int camImportFile(int copyMode, String filename, InputStream filestream, CameraState newstate)
			throws SerialControlException, IOException
	{
		return 0;
	}
	
	/**
	 * Only NEEDCLOSE from this hook is acted on by callers; the default 0 leaves the channel
	 * alone.
	 */
	protected int camExportFile(int saveMode, String filename, OutputStream filestream, CameraState newstate)
			throws SerialControlException, IOException
	{
		return 0;
	}
	
	protected void camDownloadID(CameraState newstate)
			throws SerialControlException
	{
	}

	protected void camDownloadState(CameraState newstate)
			throws SerialControlException
	{
	}
	
	protected void camDownloadMinimalState(CameraState newstate)
			throws SerialControlException
	{
	}
	
	/**
	 * Return true when the bytes were sent to the camera as-is; false sends setUploadDataStream
	 * down the parse-into-state path instead.
	 */
	protected boolean camUploadDataStream(byte data[])
			throws SerialControlException
	{
		return false;
	}
	
	/**
	 * Return true when the bytes were parsed into newstate; only then does setUploadDataStream
	 * push the parsed state to an open camera.
	 */
	protected boolean camDownloadDataStream(byte data[], CameraState newstate)
			throws SerialControlException
	{
		return false;
	}
	
	/**
	 * The default returns NEEDDOWNLOAD, so a command button reads the camera's state back after
	 * each press.
	 */
	protected int camCommand(OutputStream log, CameraState newstate, int moreCommandAddendumCounter)
			throws SerialControlException
	{
		if (pan_status != null)
			pan_status.updateUploaded();
		return NEEDDOWNLOAD;
	}
	
	// Inner Components
	
	class CamCommandButton extends MuiButton
	{
		/**
		 * Slot number passed to camCommand, the only thing that distinguishes one command button
		 * from another.
		 */
		int btnIndex;
		
		public CamCommandButton(int btnIndex, MuiInputee notifee, MoiFrase frases,
			String label,
			int fieldWidth, int fieldStyle)
		{
			super(notifee, frases, label, fieldWidth, fieldStyle);
			this.btnIndex = btnIndex;
		}
		
		public CamCommandButton(int btnIndex, MuiInputee notifee, MoiFrase frases,
			String label, String scriptLabel,
			int fieldWidth, int fieldStyle)
		{
			super(notifee, frases, label, scriptLabel, fieldWidth, fieldStyle);
			this.btnIndex = btnIndex;
		}
	}
	
	class CamStatusButton extends MuiButton
	{
		/**
		 * Passed to camStatus as its mode argument, so each button runs a different status query.
		 */
		int btnIndex;
		
		public CamStatusButton(int btnIndex, MuiInputee notifee, MoiFrase frases,
			String label,
			int fieldWidth, int fieldStyle)
		{
			super(notifee, frases, label, fieldWidth, fieldStyle);
			this.btnIndex = btnIndex;
		}
		
		public CamStatusButton(int btnIndex, MuiInputee notifee, MoiFrase frases,
			String label, String scriptLabel,
			int fieldWidth, int fieldStyle)
		{
			super(notifee, frases, label, scriptLabel, fieldWidth, fieldStyle);
			this.btnIndex = btnIndex;
		}
	}
	
	class CamPresetsButton extends MuiButton
	{
		/**
		 * Passed to camPreset as the requested preset; openCameraState passes -1 instead.
		 */
		int btnIndex;
		
		public CamPresetsButton(int btnIndex, MuiInputee notifee, MoiFrase frases,
			String label,
			int fieldWidth, int fieldStyle)
		{
			super(notifee, frases, label, fieldWidth, fieldStyle);
			this.btnIndex = btnIndex;
		}
		
		public CamPresetsButton(int btnIndex, MuiInputee notifee, MoiFrase frases,
			String label, String scriptLabel,
			int fieldWidth, int fieldStyle)
		{
			super(notifee, frases, label, scriptLabel, fieldWidth, fieldStyle);
			this.btnIndex = btnIndex;
		}
		
		public CamPresetsButton(int btnIndex, MuiInputee notifee, MoiFrase frases,
			String label)
		{
			super(notifee, frases, label);
			this.btnIndex = btnIndex;
		}
		
		public CamPresetsButton(int btnIndex, MuiInputee notifee, MoiFrase frases,
			String label, String scriptLabel)
		{
			super(notifee, frases, label, scriptLabel);
			this.btnIndex = btnIndex;
		}
	}
	
	class CamLoadEepromButton extends MuiButton
	{
		/**
		 * EEPROM page passed to camEeprom with mode 'l'.
		 */
		int btnIndex;
		
		public CamLoadEepromButton(int btnIndex, MuiInputee notifee, MoiFrase frases,
			String label,
			int fieldWidth, int fieldStyle)
		{
			super(notifee, frases, label, fieldWidth, fieldStyle);
			this.btnIndex = btnIndex;
		}
		
		public CamLoadEepromButton(int btnIndex, MuiInputee notifee, MoiFrase frases,
			String label, String scriptLabel,
			int fieldWidth, int fieldStyle)
		{
			super(notifee, frases, label, scriptLabel, fieldWidth, fieldStyle);
			this.btnIndex = btnIndex;
		}
	}
	
	class CamSaveEepromButton extends MuiButton
	{
		/**
		 * EEPROM page passed to camEeprom with mode 's'.
		 */
		int btnIndex;
		
		public CamSaveEepromButton(int btnIndex, MuiInputee notifee, MoiFrase frases,
			String label,
			int fieldWidth, int fieldStyle)
		{
			super(notifee, frases, label, fieldWidth, fieldStyle);
			this.btnIndex = btnIndex;
		}
		
		public CamSaveEepromButton(int btnIndex, MuiInputee notifee, MoiFrase frases,
			String label, String scriptLabel,
			int fieldWidth, int fieldStyle)
		{
			super(notifee, frases, label, scriptLabel, fieldWidth, fieldStyle);
			this.btnIndex = btnIndex;
		}
	}
	
	class StatePresetsButton extends MuiButton
	{
		/**
		 * Passed to camStatePreset as its mode argument.
		 */
		int btnIndex;
		
		public StatePresetsButton(int btnIndex, MuiInputee notifee, MoiFrase frases,
			String label,
			int fieldWidth, int fieldStyle)
		{
			super(notifee, frases, label, fieldWidth, fieldStyle);
			this.btnIndex = btnIndex;
		}
	}
	
	class ImportFileButton extends MuiButton
	{
		/**
		 * PATHNAME imports straight from the path in dope. BROWSE opens a cached dialog that uses
		 * dope where other dialogs pass a file extension.
		 */
		static final int PATHNAME = 'f';
		static final int BROWSE = 'b';
		
		/**
		 * Indexes dlg_importFile and is appended to codeImportFile, so it must lie in 0 to 3.
		 */
		int btnIndex;
		String dope;
		int mode;
		
		public ImportFileButton(int btnIndex, MuiInputee notifee, MoiFrase frases,
			String label,
			int fieldWidth, int fieldStyle,
			int mode, String dope)
		{
			super(notifee, frases, label, fieldWidth, fieldStyle);
			this.btnIndex = btnIndex;
			this.dope = dope;
			this.mode = mode;
		}
	}
	
	class ExportFileButton extends MuiButton
	{
		static final int PATHNAME = 'f';
		static final int BROWSE = 'b';
		
		/**
		 * Indexes dlg_exportFile and is appended to codeExportFile, so it must lie in 0 to 3.
		 */
		int btnIndex;
		String dope;
		int mode;
		
		public ExportFileButton(int btnIndex, MuiInputee notifee, MoiFrase frases,
			String label,
			int fieldWidth, int fieldStyle,
			int mode, String dope)
		{
			super(notifee, frases, label, fieldWidth, fieldStyle);
			this.btnIndex = btnIndex;
			this.dope = dope;
			this.mode = mode;
		}
	}

	/**
	 * Maps the two choices onto snapper flags. Active only adds NOINACTIVE. Nonview only adds
	 * NOACTIVE and NOINACTIVENONVIEW. Both add NOINACTIVENONVIEW. Neither returns "" without
	 * snapping.
	 */
	public String harvestCameraSettings(int snapperFlags, boolean activeSet, boolean nonviewSet)
	{
		RefString rs = new RefStringVar("");
		int flags;
		if (activeSet && !nonviewSet)
			flags = snapperFlags | MuiScriptSnapper.NOINACTIVE;
		else if (!activeSet && nonviewSet)
			flags = snapperFlags | MuiScriptSnapper.NOACTIVE | MuiScriptSnapper.NOINACTIVENONVIEW;
		else if (activeSet & nonviewSet)
			flags = snapperFlags | MuiScriptSnapper.NOINACTIVENONVIEW;
		else
			return "";	// neither set: nothing to harvest
		harvestCameraSettings(rs, new Object[] {new RefIntVar(flags), });
		return rs.get();
	}
	
	/**
	 * Offline returns "" at once. Otherwise active and inactive non-view widgets are excluded
	 * before the status hook runs, and the default hook leaves the result empty.
	 */
	public String harvestCameraStatus(int snapperFlags)
	{
		if (isChannelOffline())
			return "";	// there are no harvested values offline
		RefString rs = new RefStringVar("");
		int flags = snapperFlags | MuiScriptSnapper.NOACTIVE | MuiScriptSnapper.NOINACTIVENONVIEW;
		harvestCameraStatus(rs, new Object[] {new RefIntVar(flags), });
		return rs.get();
	}
	
	/**
	 * Same exclusions as harvestCameraStatus plus NOSTRING2EMPTY; the result is empty unless
	 * harvestCameraInfo is overridden.
	 */
	public String harvestCameraInfo(int snapperFlags)
	{
		if (isChannelOffline())
			return "";	// there are no harvested values offline
		RefString rs = new RefStringVar("");
		int flags = snapperFlags | MuiScriptSnapper.NOACTIVE | MuiScriptSnapper.NOINACTIVENONVIEW | MuiScriptSnapper.NOSTRING2EMPTY;
		harvestCameraInfo(rs, new Object[] {new RefIntVar(flags), });
		return rs.get();
	}
	
	/**
	 * Harvest/snap settings from subclass GUI components.
	 * params[0] is RefIntVar(flags) for MuiScriptSnapper.
	 **/
	protected void harvestCameraSettings(RefString rs, Object params[])
	{
		snapSettings(rs, params, this);
	}
	
	/**
	 * Harvest status values; nothing by default.
	 **/
	protected void harvestCameraStatus(RefString rs, Object params[])
	{
	}
	
	/**
	 * Harvest camera information values; nothing by default.
	 **/
	protected void harvestCameraInfo(RefString rs, Object params[])
	{
	}
	
	/**
	 * Constructing the MuiScriptSnapper is what fills rs; the harvest methods read rs.get()
	 * afterwards. Buttons and window titles are always excluded, on top of the caller's flags.
	 */
	protected void snapSettings(RefString rs, Object params[], Component c)
	{
		int flags = ((RefIntVar) params[0]).get();
		new MuiScriptSnapper(rs, c,
			MuiScriptSnapper.NOBUTTON | MuiScriptSnapper.NOWINDOWTITLES | flags,
			null, null);
	}
	
	/**
	 * Same as the three-argument form but restricted to the given child components of c.
	 */
	protected void snapSettings(RefString rs, Object params[], Component c, Component children[])
	{
		int flags = ((RefIntVar) params[0]).get();
		new MuiScriptSnapper(rs, c, children,
			MuiScriptSnapper.NOBUTTON | MuiScriptSnapper.NOWINDOWTITLES | flags,
			null, null);
	}

	/**
	 * Draws a computer, a camera, and connecting lines whose animation reflects serialstate and
	 * the video flags. Painting goes into an off-screen image built by the inner Activity canvas.
	 * Its dispose closes the camera through the outer panel's hooks.
	 */
	class ActivityCanvas extends MuiComponent implements MuiInputee
	{
		private int cameraStyle = GENERICCAMERA;
		// Set Camera Graphic
		private Image camIcon = null;
		private Color camBackground = null;
		private Dimension camIconSize = null;
		
		/**
		 * Layout styles set at construction or by setCameraStyle: NONCAMERA and CAMERATG skip the
		 * tripod, and NONCAMERA and CAMERANOVIDEO skip the video line.
		 */
		static final int GENERICCAMERA = 0x00;
		static final int NONCAMERA = 0x01;
		static final int SILICONVIDEO = 0x02;
		static final int ICONCAMERA = 0x03;
		static final int CAMERANOVIDEO = 0x04;
		static final int CAMERATG = 0x05;
		
		// Connection State
		static final int UNCONNECTED = 0x00;
		static final int IDENTIFYING = 0x01;
		static final int CONNECTED = 0x02;
		static final int SETFACTORY = 0x03;
		static final int DOWNLOADING = 0x04;
		static final int RESETTING = 0x05;
		static final int UPLOADING = 0x06;
		static final int CONNECTING = 0x07;
		static final int WAITING = 0x08;
		static final int PAUSED = 0x09;
		static final int UPLOADINDIC = 0x0A;
		static final int PAGEWAIT = 0x0B;
		static final int PAGEWAIT0 = 0x0C;
		static final int PAGEWAIT1 = 0x0D;
		static final int PAGEWAIT2 = 0x0E;
		static final int PAGEWAIT3 = 0x0F;
		/**
		 * serialstate picks the animation; serialdone is a 0 to 100 progress value used only by
		 * UPLOADINDIC.
		 */
		private int serialstate = UNCONNECTED, serialdone = 0;
		/**
		 * lastuploadtime's low 12 bits are drawn as dots on the camera body; lastpainttime
		 * throttles tickle.
		 */
		private long lastuploadtime, lastpainttime;
		// Existence of Video
		private boolean videoOpen = false, videoOn = false;
		/**
		 * videoCaptured is -1 when capture is off, otherwise a 0 to 4 phase; videocycle is the 0
		 * to 4 phase of the pixel stream; videoColor selects the palette.
		 */
		private int videocycle = 0, videoColor = 'm', videoCaptured = -1;
		
		// Constructor
		public ActivityCanvas(int cameraStyle)
		{
			super(null);
			this.cameraStyle = cameraStyle;
			
			// Compute Dimension of Video LCD Screen
			graphicdim = MuiStyle.getFieldSize(MuiStyle.intWidth, getFontMetrics(MuiStyle.inputFont()));
			// The icon area is two thirds of a standard field height: a field 27 pixels high gives
			// an 18-pixel graphic.
			graphicdim.height = ((graphicdim.height * 2) / 3);
			
			// Allocate Activity
			activity = new Activity(this, graphicdim, graphicpad);
			add(activity);
		}
		
		/**
		 * Field initializers run before the constructor body, so graphicpad is already 0 when the
		 * Activity is sized.
		 */
		private int graphicpad = 0;
		private int ticklecount = 0;
		private Dimension graphicdim;
		private Activity activity;
		
		/**
		 * Switches to the icon style and replaces the Activity child so its fixed-size buffer
		 * matches the new height. The tip listeners are re-registered when a tip was already set.
		 */
		public void setCameraStyle(Image icon, Dimension size, Color background)
		{
			cameraStyle = ICONCAMERA;
			
			camIcon = icon;
			camBackground = background;
			camIconSize = size;
			// Compute Dimension of Video LCD Screen
			graphicdim = MuiStyle.getFieldSize(MuiStyle.intWidth, getFontMetrics(MuiStyle.inputFont()));
			graphicdim.height = ((graphicdim.height * 2) / 3);
			// Ensures the icon plus a one-pixel border fits: a 20-pixel icon raises an 18-pixel
			// height to 22.
			graphicdim.height = Math.max(graphicdim.height, size.height + 2);
			
			// Allocate Activity
			if (activity != null)
				remove(activity);
			activity = new Activity(this, graphicdim, graphicpad);
			add(activity);
			if (tip1 != null)
				activity.setTip();
		}
		
		public void setTip(MoiFrase frases, String text)
		{
			super.setTip(frases, text);
			activity.setTip();
		}
		
		protected void finalize() throws Throwable
		{
			tipCancel();
			super.finalize();
		}
		
		/**
		 * Closes the camera quietly if the channel is open, posting any error, then cancels the
		 * tip before the component itself is disposed.
		 */
		public void dispose()
		{
			synchronized (this)
			{
				// Close Camera if Channel is Open
				if (isChannelOpen())
					try
					{
						camClose(null, state, true);
					}
					catch (SerialControlException ex)
					{
						MuiSystem.theErrorLog.post(this, ex);
					}
			}
			
			tipCancel();
			super.dispose();
		}
		
		/**
		 * With graphicpad at 0 this equals graphicdim, the size of the off-screen image.
		 */
		public Dimension getMinimumSize()
		{
			// Return Size of Image
			return new Dimension(graphicdim.width + 2 * graphicpad, graphicdim.height + 2 * graphicpad);
		}
		
		public Dimension getPreferredSize()
		{
			return getMinimumSize();
		}
		
		/**
		 * The canvas may grow without limit; layout keeps the fixed-size Activity centred in
		 * whatever space it gets.
		 */
		public Dimension getMaximumSize()
		{
			// Expand Panel as far as possible
			return new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
		}
		
		public void layout()
		{
			// Set Component Positions (to Center)
			Dimension container = getSize();
			Dimension contents = activity.getSize();
			// Centres the drawing: a 200×30 container with a 90×18 activity gives location (55,
			// 6).
			activity.setLocation((container.width - contents.width) / 2, (container.height - contents.height) / 2);
		}
		
		/**
		 * Changes take effect only when videoOpen flips or video is already open, so repeated
		 * calls while closed don't repaint. Closing or a reset sets the capture phase to -1; each
		 * captured call steps it 0→1→…→4→0.
		 */
		public void setVideoState(boolean videoOpen, boolean videoOn, boolean videoCaptured, int videoColor, boolean videoCapturedReset)
		{
			if (this.videoOpen != videoOpen || this.videoOpen)
			{
				this.videoOpen = videoOpen;
				this.videoOn = videoOn;
				this.videoColor = videoColor;
				
				// Step video capture animation
				if (!videoOpen)
					this.videoCaptured = -1;
				else if (videoCapturedReset)
					this.videoCaptured = -1;
				else if (videoCaptured)
					this.videoCaptured = (this.videoCaptured + 1) % 5;
				
				// Step videostream animation cycle index
				if (!videoOpen || !videoOn)
					videocycle = 0;
				else
				{
					// CAMERATG runs the stream backwards, 0→4→3→…; other styles step forwards
					// modulo 5.
					if (cameraStyle == CAMERATG)
						videocycle = (videocycle - 1) < 0 ? 4 : (videocycle - 1);
					else
						videocycle = (videocycle + 1) % 5;
				}
				
				// Update video connection
				activity.syncPaint();
			}
		}
		
		/**
		 * Advances the animation only in the busy states, not UNCONNECTED or CONNECTED, and only
		 * after blinksleep milliseconds have passed since the last paint: 100 ms, or 505 ms with
		 * slow twinkles.
		 */
		public void tickle()
		{
			// Pause tickle when screen is being painted
			int blinksleep = 100;
			if (MuiStyle.accessibleSlowTwinkles)
				blinksleep = 505;
			if (System.currentTimeMillis() - lastpainttime > blinksleep &&
					serialstate != UNCONNECTED && serialstate != CONNECTED)
			{
				// Math.max keeps the count non-negative if it ever overflows to Integer.MIN_VALUE,
				// so the modulo in paint never goes negative.
				ticklecount = Math.max(0, ticklecount + 1);
				activity.syncPaint();
			}
		}
		
		public void updateUploaded()
		{
			this.lastuploadtime = System.currentTimeMillis();
		}
		
		public int getState()
		{
			return serialstate;
		}
		
		/**
		 * A change of state resets progress and the wobble counter, then repaints at once rather
		 * than waiting for a tickle.
		 */
		public void setState(int state)
		{
			// Update serial state display
			if (serialstate != state || serialdone != serialdone)
			{
				serialstate = state;
				serialdone = 0;
				ticklecount = 0;
				activity.syncPaint();
			}
		}
		
		/**
		 * Stores the UPLOADINDIC progress value, which is a percentage, and repaints subject to
		 * tickle's rules.
		 */
		public void setStateDoneAndTickle(int done)
		{
			this.serialdone = done;
			tickle();
		}
		
		public void muiAction(Object source, Object target, Object extra)
		{
		}

		/**
		 * Double-buffered drawing surface. The static computer and tripod are drawn once into img;
		 * each paint erases only the line band and capture area, redraws the animated parts, and
		 * copies img to the screen.
		 */
		class Activity extends Canvas implements MouseListener, MouseMotionListener
		{
			private Dimension graphic;
			private int pad;
			private Image img;
			private ActivityCanvas owner;
			
			public Activity(ActivityCanvas owner, Dimension graphic, int pad)
			{
				super();
				this.owner = owner;
				this.pad = pad;
				this.graphic = graphic;
				
				setSize(graphic.width + (2 * pad), graphic.height + (2 * pad));
			}
			
			/**
			 * Adds this canvas as mouse listener and motion listener so the owner's tooltip
			 * follows the pointer.
			 */
			public void setTip()
			{
				addMouseListener(this);
				addMouseMotionListener(this);
			}
			
			/**
			 * Returning null while the display is frozen makes syncPaint skip drawing.
			 */
			public Graphics getGraphics()
			{
				if (MuiAWT.isDisplayFrozen())
					return null;
				
				return super.getGraphics();
			}
			
			public void update(Graphics g)
			{
				if (MuiAWT.isDisplayFrozen())
					return;
				
				paint(g);
			}
			
			/**
			 * Paints immediately on the caller's thread instead of queuing a repaint, and disposes
			 * the Graphics it obtained.
			 */
			public void syncPaint()
			{
				if (MuiAWT.isDisplayFrozen())
					return;
				
				Graphics g = null;
				try
				{
					g = getGraphics();
					if (g != null)
						paint(g);
				}
				finally
				{
					if (g != null)
						g.dispose();
				}
			}
			
			/**
			 * All geometry is derived from the graphic size. For 90×18: the line runs from
			 * linestop 33 to linestart 58 (linespan 26), ytop 5, ybottom 12, yoffset 3, and the
			 * camera starts at x 60 with width 18.
			 */
			public void paint(Graphics g2)
			{
				if (MuiAWT.isDisplayFrozen())
					return;
				
				int cx = graphic.width / 2;
				// The wobble offset cycles through −2, 0 and +2 as ticklecount advances, so cx 45
				// becomes 43, 45, 47, giving the arrows a jitter.
				int cx2 = cx + (((ticklecount % 3) - 1) * 2);
				
				int linestop = 3 + (graphic.width / 3);
				int linestart = -2 + ((graphic.width * 2) / 3);
				int linespan = linestart - linestop + 1;
				
				int ytop = graphic.height * 3 / 10, ybottom = graphic.height * 7 / 10, yoffset = graphic.height * 2 / 10;
				
				int bodyStart = graphic.height * 1 / 5;
				int bodyx = graphic.width / 3, bodyy = graphic.height * 3 / 5;
				
				int camstart = graphic.width * 2 / 3, camtop = 0;
				int camx = graphic.width / 5, camy = graphic.height - 1;
				if (cameraStyle == SILICONVIDEO)
					camx = graphic.width / 6;
				if (cameraStyle == ICONCAMERA)
					camx = Math.max(camx, camIconSize.width + 2);
				
				Graphics g = null;
				try
				{
					// Draw static background once
					if (img == null)
					{
						// createImage returns null while the component is not displayable, so
						// painting is skipped until it is shown.
						img = createImage(graphic.width, graphic.height);
						if (img == null)
							return;
						// Get Graphics Context
						g = img.getGraphics();
						g.setColor(!MuiStyle.accessibleDefaultColors ? MuiStyle.foreColor : getForeground());
						// Draw Computer
						g.drawRoundRect(0, bodyStart, bodyx, bodyy, 3, 3);
						// Screen
						g.fillRect(0 + (bodyx / 6), graphic.height * 4 / 10, bodyx / 3, 2);
						// Keyboard
						g.fillRect(0 + (bodyx / 6) + (bodyx / 3) - (bodyx / 5), graphic.height * 6 / 10, bodyx / 5, 2);
						// Mouse
						g.setColor(!MuiStyle.accessibleDefaultColors ? Color.orange : getForeground());
						g.fillRect(0 + (bodyx / 6), graphic.height * 6 / 10, 2, 2);
						
						// The tripod is part of the static background, so a style change requires
						// a new Activity and buffer, which setCameraStyle provides.
						if (cameraStyle != NONCAMERA && cameraStyle != CAMERATG)
						{
							// Draw Tripod
							g.setColor(!MuiStyle.accessibleDefaultColors ? Color.black : getForeground());
							g.fillRect(camstart + camx, graphic.height / 4, 6, (graphic.height * 2 / 4));
							g.setColor(!MuiStyle.accessibleDefaultColors ? Color.blue.darker() : getForeground());
							g.drawLine(camstart + camx + 6, (graphic.height / 4) + 1,
									camstart + camx + 6, (graphic.height / 4) + (graphic.height * 2 / 4) - 2);
							g.setColor(!MuiStyle.accessibleDefaultColors ? Color.gray : getForeground());
							g.drawLine(camstart + camx + 6 - 1, (graphic.height / 4) + 1,
									camstart + camx + 6 - 1, (graphic.height / 4) + (graphic.height * 2 / 4) - 2);
							g.setColor(!MuiStyle.accessibleDefaultColors ? Color.darkGray : getForeground());
							g.drawLine(camstart + camx + 1, (graphic.height / 4) + 1,
									camstart + camx + 6 - 2, (graphic.height / 4) + 1);
						}
						
						// Draw Camera Image
						if (camIcon != null)
						{
							g.setColor(!MuiStyle.accessibleDefaultColors ? camBackground : getForeground());
							g.fillRoundRect(camstart, camtop, camx, camy, 2, 2);
							g.setColor(!MuiStyle.accessibleDefaultColors ? MuiStyle.foreColor : getForeground());
							g.drawRoundRect(camstart, camtop, camx, camy, 2, 2);
							// Draw Center Image
							g.drawImage(camIcon, camstart + 1, camtop + 1, null);
						}
					}
					else
					{
						// Later paints clear only the line band and the small capture rectangle
						// inside the computer; the rest of the buffer keeps the static drawing.
						g = img.getGraphics();
						g.setColor(!MuiStyle.accessibleDefaultColors ? MuiStyle.backColor : getBackground());
						g.fillRect(linestop, 0, linespan, graphic.height);
						// Erase Video Activity
						g.fillRect(0 + bodyx - 10, bodyStart + ((bodyy - 4) / 2), 6, 4);
					}
					
					// Draw camera in another color
					if (camIcon == null)
					{
						if (cameraStyle == SILICONVIDEO)
						{
							g.setColor(!MuiStyle.accessibleDefaultColors ? Color.yellow.darker() : getForeground());
							g.fillRoundRect(camstart, camtop, camx, camy, 2, 2);
							g.setColor(!MuiStyle.accessibleDefaultColors ? MuiStyle.foreColor : getForeground());
							g.drawRoundRect(camstart, camtop, camx, camy, 2, 2);
						}
						else
						{
							g.setColor(!MuiStyle.accessibleDefaultColors ? Color.darkGray : getForeground());
							g.fillRoundRect(camstart, camtop, camx, camy, 3, 3);
							g.setColor(!MuiStyle.accessibleDefaultColors ? MuiStyle.foreColor : getForeground());
							g.drawRoundRect(camstart, camtop, camx, camy, 3, 3);
						}

						// Twelve dots in two rows of six reflect bits 0 to 11 of lastuploadtime;
						// even i uses the row at ybottom−1, odd i the row two pixels lower.
						if (serialstate != UNCONNECTED)
						{
							// Upload activity bits on camera body
							for (int i = 0; i < 12; ++i)
							{
								// Set Colors
								if ((lastuploadtime & 1 << i) != 0)
									g.setColor(!MuiStyle.accessibleDefaultColors ? MuiStyle.foreColor : getForeground());
								else
									g.setColor(!MuiStyle.accessibleDefaultColors ? MuiStyle.backColor : getBackground());
								
								// Two Lines Going Across Camera Body
								int pos = i % 2;
								int offset = i / 2;
								int divisor = 5;
								// Column x = camstart + camx/7 + camx·5·offset/35; with camx 18
								// and offset 5 that is camstart + 2 + 12.
								g.drawLine(camstart + (camx / 7) + ((camx*5 * offset) / (7*divisor)), ybottom-1 + (pos * 2),
									camstart + (camx / 7) + ((camx*5 * offset) / (7*divisor)), ybottom-1 + (pos * 2));
							}
						}
					}
					
					// Draw connecting line
					if (serialstate == UNCONNECTED)
					{
						// Broken line
						g.setColor(!MuiStyle.accessibleDefaultColors ? MuiStyle.foreColor : getForeground());
						g.drawLine(linestop, ybottom, linestop + linespan / 5, ybottom);
						g.drawLine(linestart - linespan / 5, ybottom, linestart, ybottom);
						g.drawLine(cx - (linespan / 10), ybottom, cx + (linespan / 10), ybottom);
					}
					else if (serialstate == CONNECTED)
					{
						// Solid line
						g.setColor(!MuiStyle.accessibleDefaultColors ? MuiStyle.foreColor : getForeground());
						g.drawLine(linestop, ybottom, linestart, ybottom);
					}
					else
					{
						// Busy states draw the whole line in the highlight colour, then add the
						// state's glyph on top.
						g.setColor(!MuiStyle.accessibleDefaultColors ? MuiStyle1.activityhighlightColor : getForeground());
						g.drawLine(linestop, ybottom, linestart, ybottom);
						g.setColor(!MuiStyle.accessibleDefaultColors ? MuiStyle1.activityhighlightColor : getForeground());
						
						switch (serialstate)
						{
						// Draw "searching for camera" animation
						case IDENTIFYING:
						{
							g.drawLine(cx2 + 4, ybottom, cx2 + yoffset + 4, ybottom - yoffset);
							g.drawLine(cx2 + 4, ybottom, cx2 + yoffset + 4, ybottom + yoffset);
							g.drawLine(cx2 - 4, ybottom, cx2 - yoffset - 4, ybottom - yoffset);
							g.drawLine(cx2 - 4, ybottom, cx2 - yoffset - 4, ybottom + yoffset);
							
							// Question mark
							int qx = cx2 - 2;
							int qy = ybottom - 3;
							g.drawLine(qx + 0, qy + 1, qx + 0, qy + 1);
							g.drawLine(qx + 1, qy + 0, qx + 3, qy + 0);
							g.drawLine(qx + 4, qy + 1, qx + 4, qy + 1);
							g.drawLine(qx + 3, qy + 2, qx + 3, qy + 2);
							g.drawLine(qx + 2, qy + 3, qx + 2, qy + 4);
							g.drawLine(qx + 2, qy + 6, qx + 2, qy + 6);
							break;
						}
							
						// Factory setup or reset
						case SETFACTORY:
						case RESETTING:
							g.drawLine(-2 + cx2, ybottom, -2 + cx2 - yoffset, ybottom - yoffset);
							g.drawLine(-2 + cx2, ybottom, -2 + cx2 - yoffset, ybottom + yoffset);
							g.drawLine(8 + cx2, ybottom, 8 + cx2 - yoffset, ybottom - yoffset);
							g.drawLine(8 + cx2, ybottom, 8 + cx2 - yoffset, ybottom + yoffset);
							g.setColor(!MuiStyle.accessibleDefaultColors ? MuiStyle.foreColor : getForeground());
							// Zeroing the timestamp clears the dots on the camera body from the
							// next paint on.
							lastuploadtime = 0;
							break;
							
						// Download Data (from camera to computer)
						case DOWNLOADING:
							g.drawLine(cx2 - 3, ybottom, cx2 + yoffset - 3, ybottom - yoffset);
							g.drawLine(cx2 - 3, ybottom, cx2 + yoffset - 3, ybottom + yoffset);
							g.drawLine(cx2 - 2, ybottom, cx2 + yoffset - 2, ybottom - yoffset);
							g.drawLine(cx2 - 2, ybottom, cx2 + yoffset - 2, ybottom + yoffset);
							break;
							
						// Upload Data (on to camera from computer)
						case UPLOADING:
							g.drawLine(cx2 + 3, ybottom, cx2 - yoffset + 3, ybottom - yoffset);
							g.drawLine(cx2 + 3, ybottom, cx2 - yoffset + 3, ybottom + yoffset);
							g.drawLine(cx2 + 2, ybottom, cx2 - yoffset + 2, ybottom - yoffset);
							g.drawLine(cx2 + 2, ybottom, cx2 - yoffset + 2, ybottom + yoffset);
							break;
							
						// Draw "connecting" animation
						case CONNECTING:
							g.setColor(!MuiStyle.accessibleDefaultColors ? MuiStyle.backColor : getBackground());
							// Dashes are made by painting two background pixels every four along
							// the solid line.
							for (int i = linestop; i <= linestart; i += 4)
							{
								g.drawLine(i, ybottom, Math.min(i + 1, linestart), ybottom);
							}
							break;
							
						// Draws an extra arrow, then falls through to add the PAUSED hourglass.
						case WAITING:
							g.drawLine(cx2 - 8, ybottom, cx2 + yoffset - 8, ybottom - yoffset);
							g.drawLine(cx2 - 8, ybottom, cx2 + yoffset - 8, ybottom + yoffset);
							// fall through to draw the hourglass
						case PAUSED:
							// Hourglass
							g.drawLine(cx2 + 3 - yoffset, ybottom - yoffset + 0, cx2 + 3, ybottom - yoffset + 0);
							g.drawLine(cx2 + 3 - yoffset, ybottom + yoffset + 0, cx2 + 3, ybottom + yoffset + 0);
							g.drawLine(cx2 + 3 - yoffset, ybottom + yoffset + 0, cx2 + 3, ybottom - yoffset + 0);
							g.drawLine(cx2 + 5 + (yoffset - 1), ybottom - (yoffset - 1) + 1, cx2 + 5, ybottom - (yoffset - 1) + 1);
							g.drawLine(cx2 + 5 + (yoffset - 1), ybottom + (yoffset - 1) + 1, cx2 + 5, ybottom + (yoffset - 1) + 1);
							g.drawLine(cx2 + 5 + (yoffset - 1), ybottom - (yoffset - 1) + 1, cx2 + 5, ybottom + (yoffset - 1) + 1);
							break;
							
						case UPLOADINDIC:
						{
							// Converts the percentage to columns of arrows: with serialdone 50,
							// linestart 58, linestop 33 and yoffset 3, progress is 50·22/100 = 11.
							// It is never less than 1, so some arrow shows even at 0.
							int progress = Math.max(1, IntX.round((serialdone * (linestart - linestop - yoffset)) / 100.));
							
							// Progress arrows
							for (int i = 0; i < progress; ++i)
							{
								if (linestop + i == cx2 + 2 || linestop + i == cx2 + 3)
									continue;
								g.drawLine(linestop + i, ybottom + yoffset, linestop + i + yoffset, ybottom);
								g.drawLine(linestop + i, ybottom - yoffset, linestop + i + yoffset, ybottom);
							}
							
							for (int i = 2; i <= 3; ++i)
							{
								if (cx2 + i > progress)
								{
									g.drawLine(cx2 + i, ybottom, cx2 - yoffset + i, ybottom - yoffset);
									g.drawLine(cx2 + i, ybottom, cx2 - yoffset + i, ybottom + yoffset);
								}
							}
							break;
						}
							
						case PAGEWAIT:
							g.drawLine(cx2 - 6, ybottom - yoffset, cx2 - 6, ybottom + yoffset);
							g.drawLine(cx2 - 2, ybottom - yoffset, cx2 - 2, ybottom + yoffset);
							g.drawLine(cx2 + 2, ybottom - yoffset, cx2 + 2, ybottom + yoffset);
							g.drawLine(cx2 + 6, ybottom - yoffset, cx2 + 6, ybottom + yoffset);
							break;
							
						// Page wait with one longer bar
						case PAGEWAIT0:
						case PAGEWAIT1:
						case PAGEWAIT2:
						case PAGEWAIT3:
							// The bar matching the state is drawn longer: with yoffset 3, 3·3/3 =
							// 3 pixels each way against 3·3/4 = 2 for the others.
							g.drawLine(cx2 - 6, ybottom - 3 * yoffset / (serialstate == PAGEWAIT0 ? 3 : 4),
								cx2 - 6, ybottom + 3 * yoffset / (serialstate == PAGEWAIT0 ? 3 : 4));
							g.drawLine(cx2 - 2, ybottom - 3 * yoffset / (serialstate == PAGEWAIT1 ? 3 : 4),
								cx2 - 2, ybottom + 3 * yoffset / (serialstate == PAGEWAIT1 ? 3 : 4));
							g.drawLine(cx2 + 2, ybottom - 3 * yoffset / (serialstate == PAGEWAIT2 ? 3 : 4),
								cx2 + 2, ybottom + 3 * yoffset / (serialstate == PAGEWAIT2 ? 3 : 4));
							g.drawLine(cx2 + 6, ybottom - 3 * yoffset / (serialstate == PAGEWAIT3 ? 3 : 4),
								cx2 + 6, ybottom + 3 * yoffset / (serialstate == PAGEWAIT3 ? 3 : 4));
							break;
						}
					}
					
					// When video is closed, the top line is drawn broken, with the same
					// three-segment pattern as an unconnected serial line.
					if (cameraStyle != NONCAMERA && cameraStyle != CAMERANOVIDEO)
					{
						// Draw Video Activity (within Computer)
						if (!videoOpen)
						{
							// Video Line
							g.setColor(!MuiStyle.accessibleDefaultColors ? MuiStyle.foreColor : getForeground());
							g.drawLine(linestop, ytop, linestop + linespan / 5, ytop);
							g.drawLine(linestart - linespan / 5, ytop, linestart, ytop);
							g.drawLine(cx - (linespan / 10), ytop, cx + (linespan / 10), ytop);
						}
						else
						{
							// Draw video data moving along line
							Color videocolors[];
							
							// Four-phase color video (RGBG)
							if (videoColor == 'b')
							{
								// Palette by videoColor: 'b' has four phases, 'r' three, 'y' four
								// with grays, and anything else five shades of gray; the stream
								// and capture dots index it modulo its length.
								videocolors = new Color[4];
								videocolors[0] = Color.red;
								videocolors[1] = Color.green;
								videocolors[2] = Color.blue;
								videocolors[3] = Color.green;
							}
							// Three-phase color video (RGB)
							else if (videoColor == 'r')
							{
								videocolors = new Color[3];
								videocolors[0] = Color.red;
								videocolors[1] = Color.green;
								videocolors[2] = Color.blue;
							}
							// Four-phase color video with grays
							else if (videoColor == 'y')
							{
								videocolors = new Color[4];
								videocolors[0] = Color.red;
								videocolors[1] = Color.lightGray;
								videocolors[2] = Color.blue;
								videocolors[3] = Color.darkGray;
							}
							// Gray Video
							else
							{
								videocolors = new Color[5];
								videocolors[0] = Color.black;
								videocolors[1] = Color.darkGray;
								videocolors[2] = Color.gray;
								videocolors[3] = Color.lightGray;
								videocolors[4] = Color.white;
							}
							
							if (!videoOn)
							{
								// Video Line (Off)
								g.setColor(!MuiStyle.accessibleDefaultColors ? MuiStyle.foreColor : getForeground());
								g.drawLine(linestop, ytop, linestart, ytop);
							}
							else
							{
								// Video Line (On)
								g.setColor(!MuiStyle.accessibleDefaultColors ? MuiStyle1.activityhighlightColor : getForeground());
								g.drawLine(linestop, ytop, linestart, ytop);
								// Camera Video (in sequence)
								int width = 3;
								// Draws 3-pixel blocks every 6 pixels starting at colour index
								// videocycle; stepping videocycle between paints makes the blocks
								// appear to move.
								for (int i = videocycle, j = linestop; j <= linestart; i++, j += (width*2))
								{
									g.setColor(videocolors[i % videocolors.length]);
									g.fillRect(j, ytop - 3, Math.min(linestart - j, width), 2);
								}
							}
							
							// Generic Computer: Draw Capture Activity
							if (cameraStyle != CAMERATG)
							{
								// Capturing Mode Video Indicator
								if (videoCaptured >= 0)
								{
									int colorbase = videoCaptured;

									// Six 2×2 squares in three columns and two rows inside the
									// computer; colours start at the capture phase, so each
									// capture step shifts them by one.
									for (int i = 0; i < 6; ++i)
									{
										g.setColor(videocolors[(colorbase + i) % videocolors.length]);
										g.fillRect(0 + bodyx - 10 + ((i % 3) * 2), bodyStart + ((bodyy - 4) / 2) + (2*(i / 3)), 2, 2);
									}
								}
							}
						}
					}

					Dimension d = owner.getSize();
					Dimension id = getSize();
					
					int divx = Math.max(0, (d.width - id.width) / 2);
					int divy = Math.max(0, (d.height - id.height) / 2);
					
					// Draw buffered image
					g2.drawImage(img, 0, 0, null);
				}
				finally
				{
					if (g != null)
						g.dispose();
				}
				
				// Recorded after every paint, including aborted ones, so tickle waits a full blink
				// interval before animating again.
				lastpainttime = System.currentTimeMillis();
			}
			
			/**
			 * Pointer movement restarts the tooltip timer; pressing, releasing or leaving cancels
			 * it.
			 */
			public void mouseMoved(MouseEvent evt)
			{
				tipReset(evt);
			}
			
			public void mouseDragged(MouseEvent evt)
			{
				tipReset(evt);
			}
			
			public void mouseClicked(MouseEvent evt)
			{
			}
			
			public void mousePressed(MouseEvent evt)
			{
				tipCancel();
			}
			
			public void mouseReleased(MouseEvent evt)
			{
				tipCancel();
			}
			
			public void mouseEntered(MouseEvent evt)
			{
				tipInit(evt, tip1);
			}
			
			public void mouseExited(MouseEvent evt)
			{
				tipCancel();
			}
		}
	}
	
	// Communication Log
	
	protected void logRaw(String dump)
	{
		// Only the 0x100 bit (the OnlyRawLog "Enabled" item) enables this; the text is logged as
		// escaped characters with an empty mode.
		if ((state.logging & 0x100) == 0)
			return;
		log(StringX.getLowBytes(dump), "", false);
	}

	/**
	 * Bit 0x01 enables transmit logging; bit 0x10 switches the dump to hex. For logging 0x21 the
	 * output is escaped text, and for 0x11 it is hex.
	 */
	protected void logXmt(String text)
	{
		// Do Not Log Transmission Information
		if ((state.logging & 0x01) == 0)
			return;
		// Log Transmission Information
		log(StringX.getLowBytes(text), mesgXmt, (state.logging & 0x10) != 0);
	}
	
	protected void logRcv(String text)
	{
		// Do Not Log Receipt Information
		if ((state.logging & 0x02) == 0)
			return;
		// Log Receipt Information
		log(StringX.getLowBytes(text), mesgRcv, (state.logging & 0x10) != 0);
	}
	
	protected void logXmt(byte[] text)
	{
		// Do Not Log Transmission Information
		if ((state.logging & 0x01) == 0)
			return;
		// Log Transmission Information
		log(text, mesgXmt, (state.logging & 0x10) != 0);
	}
	
	protected void logRcv(byte[] text)
	{
		// Do Not Log Receipt Information
		if ((state.logging & 0x02) == 0)
			return;
		// Log Receipt Information
		log(text, mesgRcv, (state.logging & 0x10) != 0);
	}
	
	protected void logDump(String dump, boolean hex)
	{
		// Log Dump Information
		log(StringX.getLowBytes(dump), mesgDump, hex);
	}
	
	/**
	 * Posts one log line made of the title, mode and payload joined by xTcs. In text form, CR, LF
	 * and backslash become \r, \n and \\, printable ASCII 32–126 is kept, and other bytes become
	 * \xHH. For example, bytes 'A', 0x0D, 0x1B give "A\r\x1B".
	 */
	protected void log(byte[] text, String mode, boolean hex)
	{
		// Create Hex Literal
		String capture = "";
		if (hex)
		{
			capture = IntX.toUpperCaseHexSlashes(text);
		}
		else
		{
			StringBuffer sb = new StringBuffer(text.length);
			for (int i = 0; i < text.length; ++i)
			{
				// Masking gives 0 to 255 instead of a negative byte value, so 0xFF prints as \xFF
				// rather than falling outside every range.
				int c = (text[i] & 0x00FF);
				if (c == '\r')
					sb.append("\\" + "r");
				else if (c == '\n')
					sb.append("\\" + "n");
				else if (c == '\\')
					sb.append("\\" + "\\");
				else if (c >= 32 && c < 127)
					sb.append((char) text[i]);
				else
					sb.append("\\" + "x" + IntX.toUpperCaseHex(c, 2));
			}
			capture = new String(sb);
		}
		// Log Transmission Dump
		MuiSystem.theErrorLog.postLog(null, mesgCameraTitle + xTcs + mode + xTcs + capture);
	}
	
	protected void logIoctlWrite(byte subaddress, short[] data)
	{
		if ((state.logging & 0x01) == 0)
			return;
		logIoctl(mesgWrite, subaddress, data);
	}
	
	protected void logIoctlRead(byte subaddress, short[] data)
	{
		if ((state.logging & 0x02) == 0)
			return;
		logIoctl(mesgRead, subaddress, data);
	}
	
	protected void logIoctlDump(byte subaddress, short[] data)
	{
		logIoctl(mesgDump, subaddress, data);
	}
	
	/**
	 * Each word is wrapped in slashes, so {0x12, -1} becomes "/0012//FFFF/", and the subaddress
	 * byte is masked to two hex digits, so −118 gives "8A".
	 */
	private void logIoctl(String mode, byte subaddress, short[] data)
	{
		String out = "";
		for (int i = 0; i < data.length; ++i)
			out += "/" + IntX.toUpperCaseHex(data[i] & 0xFFFF, 4) + "/";
		// Log Transmission Dump
		MuiSystem.theErrorLog.postLog(null, mesgCameraTitle + xTcs + mode + xTcs + IntX.toUpperCaseHex(subaddress & 0x00FF, 2) + xTcs + out);
	}
	
	protected void logIoctlWrite(byte subaddress, int[] data)
	{
		if ((state.logging & 0x01) == 0)
			return;
		logIoctl(mesgWrite, subaddress, data);
	}
	
	protected void logIoctlRead(byte subaddress, int[] data)
	{
		if ((state.logging & 0x02) == 0)
			return;
		logIoctl(mesgRead, subaddress, data);
	}
	
	/**
	 * Words are written as eight hex digits each; the subaddress still uses two.
	 */
	private void logIoctl(String mode, byte subaddress, int[] data)
	{
		String out = "";
		for (int i = 0; i < data.length; ++i)
			out += "/" + IntX.toUpperCaseHex(data[i], 8) + "/";
		// Log Transmission Dump
		MuiSystem.theErrorLog.postLog(null, mesgCameraTitle + xTcs + mode + xTcs + IntX.toUpperCaseHex(subaddress & 0x00FF, 2) + xTcs + out);
	}
	
	protected void logIoctlWrite(byte subaddress, byte[] data)
	{
		if ((state.logging & 0x01) == 0)
			return;
		logIoctl(mesgWrite, subaddress, data);
	}
	
	protected void logIoctlRead(byte subaddress, byte[] data)
	{
		if ((state.logging & 0x02) == 0)
			return;
		logIoctl(mesgRead, subaddress, data);
	}
	
	protected void logIoctlDump(byte subaddress, byte[] data)
	{
		logIoctl(mesgDump, subaddress, data);
	}
	
	private void logIoctl(String mode, byte subaddress, byte[] data)
	{
		String out = "";
		for (int i = 0; i < data.length; ++i)
			out += "/" + IntX.toUpperCaseHex(data[i] & 0xFF, 2) + "/";
		// Log Transmission Dump
		MuiSystem.theErrorLog.postLog(null, mesgCameraTitle + xTcs + mode + xTcs + IntX.toUpperCaseHex(subaddress & 0x00FF, 2) + xTcs + out);
	}
	
	protected void logIoctlWrite(short subaddress, byte[] data)
	{
		if ((state.logging & 0x01) == 0)
			return;
		logIoctl(mesgWrite, subaddress, data);
	}
	
	protected void logIoctlRead(short subaddress, byte[] data)
	{
		if ((state.logging & 0x02) == 0)
			return;
		logIoctl(mesgRead, subaddress, data);
	}
	
	/**
	 * The 16-bit subaddress is masked to 0 to 65535 and shown as four hex digits, for example
	 * "01A0".
	 */
	private void logIoctl(String mode, short subaddress, byte[] data)
	{
		String out = "";
		for (int i = 0; i < data.length; ++i)
			out += "/" + IntX.toUpperCaseHex(data[i] & 0xFF, 2) + "/";
		// Log Transmission Dump
		MuiSystem.theErrorLog.postLog(null, mesgCameraTitle + xTcs + mode + xTcs + IntX.toUpperCaseHex(subaddress & 0xFFFF, 4) + xTcs + out);
	}
	
	protected void logIoctlWrite(short subaddress, short[] data)
	{
		if ((state.logging & 0x01) == 0)
			return;
		logIoctl(mesgWrite, subaddress, data);
	}
	
	protected void logIoctlRead(short subaddress, short[] data)
	{
		if ((state.logging & 0x02) == 0)
			return;
		logIoctl(mesgRead, subaddress, data);
	}
	
	protected void logIoctlDump(short subaddress, short[] data)
	{
		logIoctl(mesgDump, subaddress, data);
	}
	
	private void logIoctl(String mode, short subaddress, short[] data)
	{
		String out = "";
		for (int i = 0; i < data.length; ++i)
			out += "/" + IntX.toUpperCaseHex(data[i] & 0xFFFF, 4) + "/";
		// Log Transmission Dump
		MuiSystem.theErrorLog.postLog(null, mesgCameraTitle + xTcs + mode + xTcs + IntX.toUpperCaseHex(subaddress & 0xFFFF, 4) + xTcs + out);
	}
	
	// Format commandline input string for logging
	protected String formatCtrl(String command)
	{
		// Discount trailing CR-LFs
		while (command.endsWith("\r") || command.endsWith("\n"))
			command = command.substring(0, command.length() - 1);
		
		// After trailing CR and LF are stripped, inner CR and LF become /CR/ and /NL/, printable
		// characters are kept, and others become /HH/. For example, "AB\rC\r\n" gives "AB/CR/C".
		StringBuffer sb = new StringBuffer(command.length());
		for (int i = 0; i < command.length(); ++i)
		{
			int c = command.charAt(i) & 0x00FF;
			if (c == '\r')
				sb.append("/CR/");
			else if (c == '\n')
				sb.append("/NL/");
			else if (c >= 32 && c < 127)
				sb.append(command.charAt(i));
			else
				sb.append("/" + IntX.toUpperCaseHex(c, 2) + "/");
		}
		return new String(sb);
	}
	
	/**
	 * Same as the five-argument form with no tolerance, so the result must land exactly on the
	 * grid within the constraint's range.
	 */
	protected double adjustToMultipleOfPeriod(double value, double period, MoiConstraint constraint)
	{
		return adjustToMultipleOfPeriod(value, period, constraint, 0);
	}
	
	/**
	 * Only double constraints supply min and max; any other constraint type throws
	 * IllegalArgumentException.
	 */
	protected double adjustToMultipleOfPeriod(double value, double period, MoiConstraint constraint, double allowableError)
	{
		if (!(constraint instanceof MoiConstraintDbl))
			throw new IllegalArgumentException();
		return adjustToMultipleOfPeriod(value, period,
			((MoiConstraintDbl) constraint).getMinValue(),
			((MoiConstraintDbl) constraint).getMaxValue(),
			allowableError);
	}
	
	/**
	 * Tries the nearest multiple, then the one below, then the one above, taking the first that
	 * stays within [min, max] within allowableError; if none does, value is returned unchanged.
	 * Casts truncate toward zero. For value 9.6, period 2, max 9: the nearest is 10, which clamps
	 * to 9 and fails; the one below is 8, which passes, so 8 is returned. A period of 0 returns
	 * value as-is.
	 */
	protected double adjustToMultipleOfPeriod(double value, double period, double min, double max, double allowableError)
	{
		if (period == 0.)
			return value;
		
		double m, n0, n1;
		m = period * (int) ((value + (period / 2)) / period);
		n0 = Math.min(max, Math.max(min, m));
		if (Math.abs(n0 - m) > allowableError)
		{
			m = period * (int) (value / period);
			n0 = Math.min(max, Math.max(min, m));
			if (Math.abs(n0 - m) > allowableError)
			{
				m = period + period * (int) (value / period);
				n0 = Math.min(max, Math.max(min, m));
				if (Math.abs(n0 - m) > allowableError)
					n0 = value;
			}
		}
		return n0;
	}
}
