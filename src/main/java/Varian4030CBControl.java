/*
 * Builds a tabbed control panel for a camera reached over an Ethernet link through CamPeer's vip_*
 * calls, showing its identification, system information and mode details in read-only fields. The
 * inputs are bound to a Varian2520State and to the Varian4030CBIPControlParms object. getMuiInput
 * copies GUI values into them, setMuiInput pushes them back, and setMuiDisable enables inputs
 * according to whether the link is open or the control mode is offline. openChannel loads the
 * library into viphandle and opens the link; closeChannel, camClose and dispose close it, unload
 * it and clear viphandle. The cam* overrides turn state fields into vip_* calls and send their
 * return codes through vip_err, while ipparm.open is the shared flag that records whether the link
 * is up.
 */
import java.awt.BorderLayout;
import java.awt.GridBagLayout;
import java.awt.GridBagConstraints;
import java.io.OutputStream;

/**
 * Control panel whose cards are Port, Mode, Ctrl and Info, plus Opt when a save or load button
 * exists; the base class supplies state, the status panel, the control-mode and logging lists and
 * the command button array.
 */
class Varian4030CBControl extends CameraControlPanel {

	/*
	 *  GUI Refs
	 */

	MuiCard card;

	// Port
	MuiNumInput ni_clientipadrs;
	MuiNumInput ni_serveripadrs;
	
	// Identification Card
	MuiTextInput txt_versMotherboard;
	MuiTextInput txt_versSystemSoftware;
	MuiTextInput txt_versGlobalControlBoard;
	MuiTextInput txt_versGlobalControlBoardFirmware;
	MuiTextInput txt_versReceptor;
	MuiTextInput txt_versReceptorFirmware;
	MuiTextInput txt_versIPSBoard;
	MuiTextInput txt_versVideoBoard;
	MuiTextInput txt_versVideoBoardFirmware;
	MuiTextInput txt_infoSysDescription;
	
	// Mode Card text fields
	MuiTextInput txt_modeDescription;
	MuiTextInput txt_modeUserSync;
	
	// Info Card
	MuiNumInput ni_infoNumModes;
	MuiNumInput ni_infoDefaultMode;
	MuiNumInput ni_infoMaxLines;
	MuiNumInput ni_infoMaxColumns;
	MuiNumInput ni_infoMaxPixel;
	MuiNumInput ni_infoHasVideo;
	MuiNumInput ni_infoStartupMode;
	MuiNumInput ni_infoNumAsics;
	MuiNumInput ni_infoReceptorType;
	
	// Mode Card
	MuiNumInput ni_modeNumber;
	MuiNumInput ni_modeAcqType;
	MuiNumInput ni_modeFrameRate;
	MuiNumInput ni_modeMaxFrameRate;
	MuiNumInput ni_modeAnalogGain;
	MuiNumInput ni_modeLinesPerFrame;
	MuiNumInput ni_modeColumnsPerFrame;
	MuiNumInput ni_modeLinesPerPixel;
	MuiNumInput ni_modeColumnsPerPixel;
	MuiTextInput txt_modeDCDS;
	
	/**
	 * Toggle whose value becomes state.handshakePrepare and is sent with vip_sw_handshaking when
	 * it changes.
	 */
	MuiOnBtnInput on_handshakePrepare;
	
	/**
	 * When is4030 is false, the constructor leaves the max-frame-rate and user-sync rows out of
	 * the Mode card, though setMuiInput and setMuiDisable still touch those inputs.
	 */
	boolean is4030 = true;
	boolean is2520 = false;

	/*
	 *  Paxscan raw communications
	 */
	 
	// Handle to paxscan object
	long [] viphandle = null;
	
	// Network IP parameters
	Varian4030CBIPControlParms ipparm;
	
	// Open/Close connection button
	MuiOnBtnInput on_open;
	
	// VIP logical functions and return codes
	final int VIP_NO_LINK = -1;

	final int VIP_ETHERNET_LINK = 0;			// link type for vip_open_link()

	final int VIP_NO_ERR       = 0;				// no error occurred
	final int VIP_COMM_ERR     = 1;				// error occurred in the communications library
	final int VIP_STATE_ERR    = 2;				// a function was called which violated the rules for the state of the application
	final int VIP_DATA_ERR     = 4;				// one of the arguments of the function was invalid
	final int VIP_NO_DATA_ERR  = 8;
	final int VIP_NO_SRVR_ERR  = 16;			// cannot connect to a server
	final int VIP_SETUP_ERR    = 32;			// An error was encountered involving the setup of a given mode.
	final int VIP_NO_CAL_ERR                       = 64;
	final int VIP_NO_OFFSET_CAL_ERR                = 65;
	final int VIP_NO_GAIN_CAL_ERR                  = 66;
	final int VIP_NO_CORR_CAP_ERR                  = 67;
	final int VIP_NO_IMAGE_ERR                     = 128;							  	
	final int VIP_NOT_IMPL_ERR                     = 0x4000;	 
	final int VIP_OTHER_ERR                        = 0x8000;
	final int VIP_TIMEOUT_ERR                      = 108; 	
	final int VIP_FILE_ERR                         = 109;	
	final int VIP_MEM_ALLOC_ERR                    = 110;	
	final int VIP_NO_LINK_OPEN_ERR                 = 13;
	final int VIP_LINK_OPEN_ERR                    = 0x00A0;

	// vip_query_error() error flags
	final int VIP_HW_FAULT                         = 0x8000;
	final int VIP_GC_AUTOSENSE_ERR                 = 0X8001;
	final int VIP_RECEPTOR_NOT_OK_ERR              = 0X8002;
	final int VIP_IPS_NOT_OK_ERR                   = 0x8004;
	final int VIP_RECEPTOR_MEDIAN_LOW_ERR          = 0X8008;
	final int VIP_RECEPTOR_MEDIAN_HIGH_ERR         = 0X8010;
	final int VIP_TEMP_MONITOR_ERROR               = 0X8020;
	final int VIP_FLASH_ERROR                      = 0X8040;
	final int VIP_PCI_ERROR                        = 0X8080;
	final int VIP_ETHERNET_ERROR                   = 0X8100;	  
	final int VIP_OS_ERROR                         = 0X8200;	  
	final int VIP_CONFIG_ERROR	                   = 0X8400;	  

	// VIP component numbers
	final int VIP_MOTHERBOARD_VER		= 0;
	final int VIP_SYS_SW_VER			= 1;
	final int VIP_GLOBAL_CTRL_VER		= 2;
	final int VIP_GLOBAL_CTRL_FW_VER	= 3;
	final int VIP_RECEPTOR_VER			= 4;
	final int VIP_RECEPTOR_FW_VER		= 5;
	final int VIP_IPS_VER				= 6;
	final int VIP_VIDEO_OUT_VER			= 7;
	final int VIP_VIDEO_OUT_FW_VER		= 8;
	final int VIP_COMMAND_PROC_VER		= 9;
	final int VIP_RECEPTOR_CONFIG_VER	= 10;


  /*
   *  Constructor
   */
   
	public Varian4030CBControl(MuiInputee inputee, Varian2520State initState, Varian4030CBIPControlParms ipparm,
			String guiLabelPrefix, String guiVariablePrefix, int flags)
	{
		// The first tip sets the noun used in the base class's tool tips; ipparm must be stored
		// before any method that reads it runs, because getMuiInput, setMuiInput and the channel
		// calls all use it.
		super(inputee, initState, guiLabelPrefix, "OnlyRawLog,NoMinUpOnly,NoFullUpOnly", ipparm.guiLabel(), ipparm.guiScriptLabel());

		setTipsUsingNoun("PaxScan");
		this.ipparm = ipparm;
		
		MoiFrases F = new MoiFrases(getClass());

		String ttIDs  = "Identification, as reported by the PaxScan.";
		String ttInfo = "Status, as reported by the PaxScan.";
		String ttSeeManual = "See the PaxScan's manual for more information.";
		String ttAdjust = "Adjustment of the PaxScan's operating mode.";

		
		// Port card
		ni_clientipadrs = new MuiNumInput(this, F, ipparm.guiLabel() + " Client", null, new RefIntVar(ipparm.clientipadrs), new MoiConstraintIPAddress(), new MoiStrIPAddress(), null, MuiStyle.intWidth, -1069514752);
		ni_serveripadrs = new MuiNumInput(this, F, ipparm.guiLabel() + " Server", null, new RefIntVar(ipparm.serveripadrs), new MoiConstraintIPAddress(), new MoiStrIPAddress(), null, MuiStyle.intWidth, -1069514752);

		ni_clientipadrs.setTip(F, "Configuration information needed to access the Paxscan.  " + ttSeeManual);
		ni_serveripadrs.setTip(F, "Configuration information needed to access the Paxscan.  " + ttSeeManual);

		// Identifications card
		txt_versMotherboard = new MuiTextInput(this, F, "Motherboard", new RefStringVar(initState.versMotherboard), MuiStyle.intWidth, false, 43);
		txt_versSystemSoftware = new MuiTextInput(this, F, "System Software", new RefStringVar(initState.versSystemSoftware), MuiStyle.intWidth, false, 43);
		txt_versGlobalControlBoard = new MuiTextInput(this, F, "Global Control Board", new RefStringVar(initState.versGlobalControlBoard), MuiStyle.intWidth, false, 43);
		txt_versGlobalControlBoardFirmware = new MuiTextInput(this, F, "Global Control Board Firmware", new RefStringVar(initState.versGlobalControlBoardFirmware), MuiStyle.intWidth, false, 43);
		txt_versReceptor = new MuiTextInput(this, F, "Receptor", new RefStringVar(initState.versReceptor), MuiStyle.intWidth, false, 43);
		txt_versReceptorFirmware = new MuiTextInput(this, F, "Receptor Firmware", new RefStringVar(initState.versReceptorFirmware), MuiStyle.intWidth, false, 43);
		txt_versIPSBoard = new MuiTextInput(this, F, "IPS Board", new RefStringVar(initState.versIPSBoard), MuiStyle.intWidth, false, 43);
		txt_versVideoBoard = new MuiTextInput(this, F, "Video Board", new RefStringVar(initState.versVideoBoard), MuiStyle.intWidth, false, 43);
		txt_versVideoBoardFirmware = new MuiTextInput(this, F, "Video Board Firmware", new RefStringVar(initState.versVideoBoardFirmware), MuiStyle.intWidth, false, 43);
		txt_infoSysDescription = new MuiTextInput(this, F, "System Description", new RefStringVar(initState.infoSysDescription), MuiStyle.intWidth, false, 11);

		txt_versMotherboard.setTip(F, ttIDs + "  " + ttSeeManual);
		txt_versSystemSoftware.setTip(F, ttIDs + "  " + ttSeeManual);
		txt_versGlobalControlBoard.setTip(F, ttIDs + "  " + ttSeeManual);
		txt_versGlobalControlBoardFirmware.setTip(F, ttIDs + "  " + ttSeeManual);
		txt_versReceptor.setTip(F, ttIDs + "  " + ttSeeManual);
		txt_versReceptorFirmware.setTip(F, ttIDs + "  " + ttSeeManual);
		txt_versIPSBoard.setTip(F, ttIDs + "  " + ttSeeManual);
		txt_versVideoBoard.setTip(F, ttIDs + "  " + ttSeeManual);
		txt_versVideoBoardFirmware.setTip(F, ttIDs + "  " + ttSeeManual);
		txt_infoSysDescription.setTip(F, ttIDs + "  " + ttSeeManual);

		// Info card
		ni_infoNumModes = new MuiNumInput(this, F, "Number of Modes", null, new RefIntVar(initState.infoNumModes), null, new MoiStrLong(10), null, MuiStyle.intWidth, 11);
		ni_infoDefaultMode = new MuiNumInput(this, F, "Default Mode", null, new RefIntVar(initState.infoDefaultMode), null, new MoiStrLong(10), null, MuiStyle.intWidth, 11);
		ni_infoMaxLines = new MuiNumInput(this, F, "Max Lines", null, new RefIntVar(initState.infoMaxLines), null, new MoiStrLong(10), null, MuiStyle.intWidth, 11);
		ni_infoMaxColumns = new MuiNumInput(this, F, "Max Columns", null, new RefIntVar(initState.infoMaxColumns), null, new MoiStrLong(10), null, MuiStyle.intWidth, 11);
		ni_infoMaxPixel = new MuiNumInput(this, F, "Max Pixel Value", null, new RefIntVar(initState.infoMaxPixel), null, new MoiStrLong(10), null, MuiStyle.intWidth, 11);
		ni_infoHasVideo = new MuiNumInput(this, F, "Has Video", null, new RefIntVar(initState.infoHasVideo), null, new MoiStrLong(10), null, MuiStyle.intWidth, 11);
		ni_infoStartupMode = new MuiNumInput(this, F, "Startup Mode", null, new RefIntVar(initState.infoStartupMode), null, new MoiStrLong(10), null, MuiStyle.intWidth, 11);
		ni_infoNumAsics = new MuiNumInput(this, F, "Number of ASICS", null, new RefIntVar(initState.infoNumAsics), null, new MoiStrLong(10), null, MuiStyle.intWidth, 11);
		ni_infoReceptorType = new MuiNumInput(this, F, "Receptor Type", null, new RefIntVar(initState.infoReceptorType), null, new MoiStrLong(10), null, MuiStyle.intWidth, 11);

		ni_infoNumModes.setTip(F, ttIDs + "  " + ttSeeManual);
		ni_infoDefaultMode.setTip(F, ttIDs + "  " + ttSeeManual);
		ni_infoMaxLines.setTip(F, ttIDs + "  " + ttSeeManual);
		ni_infoMaxColumns.setTip(F, ttIDs + "  " + ttSeeManual);
		ni_infoMaxPixel.setTip(F, ttIDs + "  " + ttSeeManual);
		ni_infoHasVideo.setTip(F, ttIDs + "  " + ttSeeManual);
		ni_infoStartupMode.setTip(F, ttIDs + "  " + ttSeeManual);
		ni_infoNumAsics.setTip(F, ttIDs + "  " + ttSeeManual);
		ni_infoReceptorType.setTip(F, ttIDs + "  " + ttSeeManual);

		// Mode card
		ni_modeNumber = new MuiNumInput(this, F, "Current Mode", null, new RefIntVar(initState.modeNumber), new MoiConstraintLong(0L, 0L), new MoiStrLong(10), new MoiIncDecLong(1L), MuiStyle.intWidth, -1069481984);
		ni_modeAcqType = new MuiNumInput(this, F, "Acquisition Type", null, new RefIntVar(initState.modeAcqType), null, new MoiStrLong(10), null, MuiStyle.intWidth, 11);
		// Frame rate, max frame rate and analog gain are doubles shown with three decimals;
		// camDownloadState stores them already divided by 1000.
		ni_modeFrameRate = new MuiNumInput(this, F, "Frame Rate", null, new RefDblVar(initState.modeFrameRate), null, new MoiStrDbl(102, 3, MuiStyle.intWidth), null, MuiStyle.intWidth, 11);
		ni_modeMaxFrameRate = new MuiNumInput(this, F, "Max Frame Rate", null, new RefDblVar(initState.modeMaxFrameRate), null, new MoiStrDbl(102, 3, MuiStyle.intWidth), null, MuiStyle.intWidth, 11);
		ni_modeAnalogGain = new MuiNumInput(this, F, "Analog Gain", null, new RefDblVar(initState.modeAnalogGain), null, new MoiStrDbl(102, 3, MuiStyle.intWidth), null, MuiStyle.intWidth, 11);
		ni_modeLinesPerFrame = new MuiNumInput(this, F, "Lines per Frame", null, new RefIntVar(initState.modeLinesPerFrame), null, new MoiStrLong(10), null, MuiStyle.intWidth, 11);
		ni_modeColumnsPerFrame = new MuiNumInput(this, F, "Columns per Frame", null, new RefIntVar(initState.modeColumnsPerFrame), null, new MoiStrLong(10), null, MuiStyle.intWidth, 11);
		ni_modeLinesPerPixel = new MuiNumInput(this, F, "Lines per Pixel", null, new RefIntVar(initState.modeLinesPerPixel), null, new MoiStrLong(10), null, MuiStyle.intWidth, 11);
		ni_modeColumnsPerPixel = new MuiNumInput(this, F, "Columns per Pixel", null, new RefIntVar(initState.modeColumnsPerPixel), null, new MoiStrLong(10), null, MuiStyle.intWidth, 11);
		txt_modeDCDS = new MuiTextInput(this, F, "DCDS Enabled", new RefStringVar(initState.modeDCDS), MuiStyle.intWidth, false, 11);
		txt_modeDescription = new MuiTextInput(this, F, "Description", new RefStringVar(initState.modeDescription), MuiStyle.intWidth, false, 11);
		txt_modeUserSync = new MuiTextInput(this, F, "User Sync", new RefStringVar(initState.modeUserSync), MuiStyle.intWidth, false, 11);
		
		ni_modeNumber.setTip(F, ttAdjust + "  " + ttSeeManual);
		ni_modeAcqType.setTip(F, ttInfo + "  " + ttSeeManual);
		ni_modeFrameRate.setTip(F, ttInfo + "  " + ttSeeManual);
		ni_modeMaxFrameRate.setTip(F, ttInfo + "  " + ttSeeManual);
		ni_modeAnalogGain.setTip(F, ttInfo + "  " + ttSeeManual);
		ni_modeLinesPerFrame.setTip(F, ttInfo + "  " + ttSeeManual);
		ni_modeColumnsPerFrame.setTip(F, ttInfo + "  " + ttSeeManual);
		ni_modeLinesPerPixel.setTip(F, ttInfo + "  " + ttSeeManual);
		ni_modeColumnsPerPixel.setTip(F, ttInfo + "  " + ttSeeManual);
		txt_modeDCDS.setTip(F, ttInfo + "  " + ttSeeManual);
		txt_modeDescription.setTip(F, ttInfo + "  " + ttSeeManual);
		txt_modeUserSync.setTip(F, ttInfo + "  " + ttSeeManual);
		
		// Control card
		on_handshakePrepare = new MuiOnBtnInput(this, new RefIntVar(initState.handshakePrepare), -1, 1, F, "Handshake: PREPARE", true, true, 48);

		on_handshakePrepare.setTip(F, ttAdjust + "  " + ttSeeManual);
		
		// Offset Calibration button
		btn_camCommand[0] = new CamCommandButton(0, this, F, "Offset Cal.", 0, MuiStyle.intWidth);
		btn_camCommand[0].setTip(F, ttAdjust + "  " + ttSeeManual);

		// Open/Close SERVER button
		on_open = new MuiOnBtnInput(this, new RefIntVar((ipparm.open > 0) ? 1 : 0), 1, 1, F, ipparm.guiLabel() + " Connect", ipparm.guiScriptLabel() + " Connect", MuiStyle.intWidth, true, true, 163840);
		
		// Read initial GUI values into the state
		getMuiInput(initState, null);
		
		// Create cards and add components to them
		MuiPanel gcard = new MuiPanel(new GridBagLayout());
		// Each card is a single column: gridx 0 and gridy -1 place every component in the next
		// row, right-aligned with EAST.
		AwtX.gridBagAdd(gcard, 0, -1, 1, 1, GridBagConstraints.EAST, on_open, MuiStyle.getScaledVerticalInsets(0, 25));
		AwtX.gridBagAdd(gcard, 0, -1, 1, 1, GridBagConstraints.EAST, ni_clientipadrs);
		AwtX.gridBagAdd(gcard, 0, -1, 1, 1, GridBagConstraints.EAST, ni_serveripadrs);
		// lst_ctrlmode and lst_logging come from the base class; the control mode chosen there
		// decides the offline test used by setMuiDisable.
		AwtX.gridBagAdd(gcard, 0, -1, 1, 1, GridBagConstraints.EAST, lst_ctrlmode);
		AwtX.gridBagAdd(gcard, 0, -1, 1, 1, GridBagConstraints.EAST, lst_logging, MuiStyle.getScaledVerticalInsets());

		MuiPanel ctrlcard = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(ctrlcard, 0, -1, 1, 1, GridBagConstraints.EAST, on_handshakePrepare);
		AwtX.gridBagAdd(ctrlcard, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_camCommand[0], MuiStyle.getScaledVerticalInsets(200));

		MuiPanel modecard = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(modecard, 0, -1, 1, 1, GridBagConstraints.EAST, ni_modeNumber);
		AwtX.gridBagAdd(modecard, 0, -1, 1, 1, GridBagConstraints.EAST, ni_modeAcqType, MuiStyle.getScaledVerticalInsets(50));
		AwtX.gridBagAdd(modecard, 0, -1, 1, 1, GridBagConstraints.EAST, ni_modeFrameRate);
		// Rows for fields only some models report are added only when is4030 is true.
		if (is4030)
			AwtX.gridBagAdd(modecard, 0, -1, 1, 1, GridBagConstraints.EAST, ni_modeMaxFrameRate);
		AwtX.gridBagAdd(modecard, 0, -1, 1, 1, GridBagConstraints.EAST, ni_modeAnalogGain);
		AwtX.gridBagAdd(modecard, 0, -1, 1, 1, GridBagConstraints.EAST, ni_modeLinesPerFrame);
		AwtX.gridBagAdd(modecard, 0, -1, 1, 1, GridBagConstraints.EAST, ni_modeColumnsPerFrame);
		AwtX.gridBagAdd(modecard, 0, -1, 1, 1, GridBagConstraints.EAST, ni_modeLinesPerPixel);
		AwtX.gridBagAdd(modecard, 0, -1, 1, 1, GridBagConstraints.EAST, ni_modeColumnsPerPixel);
		AwtX.gridBagAdd(modecard, 0, -1, 1, 1, GridBagConstraints.EAST, txt_modeDCDS);
		AwtX.gridBagAdd(modecard, 0, -1, 1, 1, GridBagConstraints.EAST, txt_modeDescription);
		if (is4030)
			AwtX.gridBagAdd(modecard, 0, -1, 1, 1, GridBagConstraints.EAST, txt_modeUserSync);

		// The identification card is filled with its text inputs here, but only the cards passed
		// to addCard below become tabs.
		MuiPanel idcard = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(idcard, 0, -1, 1, 1, GridBagConstraints.EAST, txt_versMotherboard);
		AwtX.gridBagAdd(idcard, 0, -1, 1, 1, GridBagConstraints.EAST, txt_versSystemSoftware);
		AwtX.gridBagAdd(idcard, 0, -1, 1, 1, GridBagConstraints.EAST, txt_versGlobalControlBoard);
		AwtX.gridBagAdd(idcard, 0, -1, 1, 1, GridBagConstraints.EAST, txt_versGlobalControlBoardFirmware);
		AwtX.gridBagAdd(idcard, 0, -1, 1, 1, GridBagConstraints.EAST, txt_versReceptor);
		AwtX.gridBagAdd(idcard, 0, -1, 1, 1, GridBagConstraints.EAST, txt_versReceptorFirmware);
		AwtX.gridBagAdd(idcard, 0, -1, 1, 1, GridBagConstraints.EAST, txt_versIPSBoard);
		AwtX.gridBagAdd(idcard, 0, -1, 1, 1, GridBagConstraints.EAST, txt_versVideoBoard);
		AwtX.gridBagAdd(idcard, 0, -1, 1, 1, GridBagConstraints.EAST, txt_versVideoBoardFirmware);

		MuiPanel infocard = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(infocard, 0, -1, 1, 1, GridBagConstraints.EAST, txt_infoSysDescription);
		AwtX.gridBagAdd(infocard, 0, -1, 1, 1, GridBagConstraints.EAST, ni_infoNumModes);
		AwtX.gridBagAdd(infocard, 0, -1, 1, 1, GridBagConstraints.EAST, ni_infoDefaultMode);
		AwtX.gridBagAdd(infocard, 0, -1, 1, 1, GridBagConstraints.EAST, ni_infoMaxLines);
		AwtX.gridBagAdd(infocard, 0, -1, 1, 1, GridBagConstraints.EAST, ni_infoMaxColumns);
		AwtX.gridBagAdd(infocard, 0, -1, 1, 1, GridBagConstraints.EAST, ni_infoMaxPixel);
		AwtX.gridBagAdd(infocard, 0, -1, 1, 1, GridBagConstraints.EAST, ni_infoHasVideo);
		AwtX.gridBagAdd(infocard, 0, -1, 1, 1, GridBagConstraints.EAST, ni_infoStartupMode);
		AwtX.gridBagAdd(infocard, 0, -1, 1, 1, GridBagConstraints.EAST, ni_infoNumAsics);
		AwtX.gridBagAdd(infocard, 0, -1, 1, 1, GridBagConstraints.EAST, ni_infoReceptorType);

		// The options card gets only the save and load buttons that the base class created; when
		// neither exists, the card is not added.
		MuiPanel optcard = new MuiPanel(new GridBagLayout());
		if (btn_save != null)
			AwtX.gridBagAdd(optcard, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_save);
		if (btn_load != null)
			AwtX.gridBagAdd(optcard, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_load);

		card = new MuiCard(589824);
		// Card order matters: index 0 is Port, which harvestCameraSettings skips, and showAndTell
		// switches from "Port" to "Mode" by name.
		card.addCard(F, "Port", gcard, "");
		card.addCard(F, "Mode", modecard, "");
		card.addCard(F, "Ctrl", ctrlcard, "");
		card.addCard(F, "Info", infocard, "");
		if ((btn_save != null) || (btn_load != null))
			card.addCard(F, "Opt", optcard, "");

		// Assemble panel
		swingSetLayout(new BorderLayout());
		// The cards fill the center, and the base class's status panel sits along the bottom edge.
		swingAdd(BorderLayout.CENTER, card);
		swingAdd(BorderLayout.SOUTH, new MuiBox1(pan_status, 3407872));

		// When this bit of flags is set, nothing is opened or shown here, and showAndTell is
		// left to the caller.
		if ((flags & NOSHOWANDTELL) == 0)
			showAndTell();
	}


	/*
	 *  show and tell
	 */

	public void showAndTell()
	{
		// Enables the inputs first so the panel is usable even if opening the link below fails.
		setMuiDisable(state);
		// A link saved as open in ipparm is reopened here; openChannel resets ipparm.open to 0 if
		// loading or opening fails.
		if (ipparm.open != 0)
			openChannel();
		// Moves the user off the Port card once connected; an IllegalArgumentException from the
		// card lookup is swallowed, leaving the current card unchanged.
		try {
			if (isChannelOpen() && card.getCurrentCardName().equals("Port"))
				card.setCard("Mode");
		} catch (IllegalArgumentException ex) {
		}
	}


	/*
	 *  harvest camera settings
	 */

	protected void harvestCameraSettings(RefString rs, Object [] params)
	{
		// walk the cards after the first until the card index runs out
		for (int i = 1; true; ++i) {
			try {
				snapSettings(rs, params, card.getCardComponent(i));
			} catch (IllegalArgumentException ex) {
				break;
			}
		}
	}


	/*
	 *  Clean up and go
	 */
	 
	public void dispose()
	{
		// Same close sequence as closeChannel, but inside one try; a SerialControlException from
		// vip_err stops the sequence yet super.dispose still runs.
		Varian2520State i = (Varian2520State)state;
		try {
			if (isChannelOpen()) {
				// false is passed to vip_close_link here and in closeChannel and camClose alike.
				int error = CamPeer.vip_close_link(viphandle, false);
				logRaw("vip_close_link(false)");
				vip_err("vip_close_link", error);
				CamPeer.vip_unload(viphandle);
				viphandle = null;
			}
		} catch (SerialControlException ex) {}
		super.dispose();
	}


	/*
	 *  Constraints
	 */

	protected void setStateConstraints(Object source, CameraState state)
	{
		// State-dependent constraints
		super.setStateConstraints(source, (Varian2520State)state);	
	}
	
	/**
	 * A null source refreshes every constraint, as does a change to the number of modes.
	 */
	protected void setMuiConstraints(Object source, CameraState state)
	{
		// Clamps the mode range to 0 through infoNumModes - 1, never below 0. With infoNumModes =
		// 4 and modeNumber = 6, the range is 0..3 and modeNumber becomes min(3, max(0, 6)) = 3.
		// With infoNumModes = 0, the range is 0..0 and modeNumber becomes 0, and a negative
		// modeNumber is raised to 0.
		Varian2520State i = (Varian2520State)state;

		// GUI-dependent constraints
		if (source == null || source == ni_infoNumModes) {
			// setConstraintsAndFix installs the new range on the input, and the next statement
			// brings the state field into the same range.
			ni_modeNumber.setConstraintsAndFix(new MoiConstraintLong(0L, Math.max(0, i.infoNumModes - 1)));
			
			// also update current mode if it's now out of range
			i.modeNumber = Math.min(Math.max(0, i.infoNumModes - 1), Math.max(0, i.modeNumber));
		}
		
		super.setMuiConstraints(source, i);
	}


	/*
	 *  Runtime update
	 */
	 
	protected void setMuiDisable(CameraState state)
	{
		Varian2520State i = (Varian2520State)state;
		// off is true when the link is open or the control mode is offline; on is computed but the
		// enabling below uses only off.
		boolean off = isChannelOpenOrOffline();
		boolean on = isChannelOpen();

		// Addresses can be edited only when the link is closed and the panel is not offline, so
		// they never change under an open link.
		ni_clientipadrs.setActive(!off, 0);
		ni_serveripadrs.setActive(!off, 0);
		
		// Display fields are never editable; only the second argument changes, 3 when open or
		// offline and 0 otherwise.
		txt_versMotherboard.setActive(false, off ? 3 : 0);	
		txt_versSystemSoftware.setActive(false, off ? 3 : 0);	
		txt_versGlobalControlBoard.setActive(false, off ? 3 : 0);	
		txt_versGlobalControlBoardFirmware.setActive(false, off ? 3 : 0);	
		txt_versReceptor.setActive(false, off ? 3 : 0);	
		txt_versReceptorFirmware.setActive(false, off ? 3 : 0);	
		txt_versIPSBoard.setActive(false, off ? 3 : 0);	
		txt_versVideoBoard.setActive(false, off ? 3 : 0);	
		txt_versVideoBoardFirmware.setActive(false, off ? 3 : 0);	
		txt_infoSysDescription.setActive(false, off ? 3 : 0);	

		ni_infoNumModes.setActive(false, off ? 3 : 0);	
		ni_infoDefaultMode.setActive(false, off ? 3 : 0);	
		ni_infoMaxLines.setActive(false, off ? 3 : 0);	
		ni_infoMaxColumns.setActive(false, off ? 3 : 0);	
		ni_infoMaxPixel.setActive(false, off ? 3 : 0);	
		ni_infoHasVideo.setActive(false, off ? 3 : 0);	
		ni_infoStartupMode.setActive(false, off ? 3 : 0);	
		ni_infoNumAsics.setActive(false, off ? 3 : 0);	
		ni_infoReceptorType.setActive(false, off ? 3 : 0);	

		// The mode number, the handshake toggle and the offset calibration button below are active
		// only when the link is open or the panel is offline, the reverse of the address inputs.
		ni_modeNumber.setActive(off, 0);	
		on_handshakePrepare.setActive(off, 0);	
	
		ni_modeAcqType.setActive(false, off ? 3 : 0);	
		ni_modeFrameRate.setActive(false, off ? 3 : 0);
		ni_modeMaxFrameRate.setActive(false, off ? 3 : 0);
		ni_modeAnalogGain.setActive(false, off ? 3 : 0);	
		ni_modeLinesPerFrame.setActive(false, off ? 3 : 0);	
		ni_modeColumnsPerFrame.setActive(false, off ? 3 : 0);	
		ni_modeLinesPerPixel.setActive(false, off ? 3 : 0);	
		ni_modeColumnsPerPixel.setActive(false, off ? 3 : 0);	

		txt_modeDCDS.setActive(false, off ? 3 : 0);	
		txt_modeDescription.setActive(false, off ? 3 : 0);	
		txt_modeUserSync.setActive(false, off ? 3 : 0);	

		// Offset Calibration button
		btn_camCommand[0].setActive(off, 0);
		
		super.setMuiDisable(i);
	}
	
	protected void getMuiInput(CameraState state, Object var)
	{
		// The GUI-to-state direction reads back only the editable values: mode number, handshake,
		// both addresses and the connect button; the display-only fields stay as the state holds
		// them.
		Varian2520State i = (Varian2520State)state;
		
		// grab selected mode number
		i.modeNumber = ((RefInt)ni_modeNumber.getTheVar()).get();
		// The handshake value is stored as the button's raw int; camUploadState compares it with
		// the prototype and treats nonzero as on.
		i.handshakePrepare = on_handshakePrepare.getTheVar().get();

		// save default connectivity parameters
		if (ipparm != null) {
			// The addresses go into ipparm, not into the state, so openChannel and the saved
			// connection parameters see the edit.
			ipparm.clientipadrs = ((RefInt)ni_clientipadrs.getTheVar()).get();
			ipparm.serveripadrs = ((RefInt)ni_serveripadrs.getTheVar()).get();
		}

		// grab state of the connect button
		if (ipparm != null)
			ipparm.open = on_open.getTheVar().get();
		super.getMuiInput(state, var);
	}	
	 
	protected void setMuiInput(CameraState state)
	{
		// The state-to-GUI direction covers the connection parameters, every display field and the
		// editable inputs, then the base class updates its own inputs.
		Varian2520State i = (Varian2520State)state;

		// update connectivity parameters
		if (ipparm != null) {
			ni_clientipadrs.updateVar(ipparm.clientipadrs);
			ni_serveripadrs.updateVar(ipparm.serveripadrs);
		}
		txt_versMotherboard.updateVar(i.versMotherboard);
		txt_versSystemSoftware.updateVar(i.versSystemSoftware);
		txt_versGlobalControlBoard.updateVar(i.versGlobalControlBoard);
		txt_versGlobalControlBoardFirmware.updateVar(i.versGlobalControlBoardFirmware);
		txt_versReceptor.updateVar(i.versReceptor);
		txt_versReceptorFirmware.updateVar(i.versReceptorFirmware);
		txt_versIPSBoard.updateVar(i.versIPSBoard);
		txt_versVideoBoard.updateVar(i.versVideoBoard);
		txt_versVideoBoardFirmware.updateVar(i.versVideoBoardFirmware);
		txt_infoSysDescription.updateVar(i.infoSysDescription);

		ni_infoNumModes.updateVar(i.infoNumModes);
		ni_infoDefaultMode.updateVar(i.infoDefaultMode);
		ni_infoMaxLines.updateVar(i.infoMaxLines);
		ni_infoMaxColumns.updateVar(i.infoMaxColumns);
		ni_infoMaxPixel.updateVar(i.infoMaxPixel);
		ni_infoHasVideo.updateVar(i.infoHasVideo);
		ni_infoStartupMode.updateVar(i.infoStartupMode);
		ni_infoNumAsics.updateVar(i.infoNumAsics);
		ni_infoReceptorType.updateVar(i.infoReceptorType);

		// update mode number
		ni_modeNumber.updateVar(i.modeNumber);
		on_handshakePrepare.updateVar(i.handshakePrepare);
				
		ni_modeAcqType.updateVar(i.modeAcqType);
		ni_modeFrameRate.updateVar(i.modeFrameRate);
		ni_modeMaxFrameRate.updateVar(i.modeMaxFrameRate);
		ni_modeAnalogGain.updateVar(i.modeAnalogGain);
		ni_modeLinesPerFrame.updateVar(i.modeLinesPerFrame);
		ni_modeColumnsPerFrame.updateVar(i.modeColumnsPerFrame);
		ni_modeLinesPerPixel.updateVar(i.modeLinesPerPixel);
		ni_modeColumnsPerPixel.updateVar(i.modeColumnsPerPixel);
		txt_modeDCDS.updateVar(i.modeDCDS);
		txt_modeDescription.updateVar(i.modeDescription);
		txt_modeUserSync.updateVar(i.modeUserSync);

		// update connect button
		if (ipparm != null)
			on_open.updateVar((ipparm.open > 0) ? 1 : 0);
		super.setMuiInput(state);
	}


	/*
	 *  Executive
	 */
	 
	protected void camReset(boolean hard) throws SerialControlException
	{
		// No camera-specific reset; the base class does all of it.
		super.camReset(hard);
	}
	
	protected int camCommand(OutputStream stream, CameraState state, int op) throws SerialControlException
	{
		Varian2520State i = (Varian2520State)state;
		
		// Only op 0 (offset calibration for the selected mode) is handled; any other op sends
		// nothing. Either way the method returns 100.
		switch (op) {
			case 0:		// offset calibration
				// Calibrates i.modeNumber, which is the mode last selected through the Mode card.
				int rc = CamPeer.vip_offset_cal(viphandle, i.modeNumber);
				logRaw("vip_offset_cal(" + i.modeNumber + ")");
				vip_err("vip_offset_cal", rc);
				break;
		}
		return 100;
	}
	
	protected void camClose(OutputStream stream, CameraState state, boolean flush) throws SerialControlException
	{
		Varian2520State i = (Varian2520State)state;
		
		// Shuts the link down only if ipparm.open says it is up; a SerialControlException raised
		// during the close is dropped so super.camClose still runs.
		try {
			if (isChannelOpen()) {
				int error = CamPeer.vip_close_link(viphandle, false);
				logRaw("vip_close_link(false)");
				vip_err("vip_close_link", error);
				CamPeer.vip_unload(viphandle);
				viphandle = null;
			}
		} catch (SerialControlException ex) {}
		super.camClose(stream, i, flush);
	}
		
	protected int camUploadState(OutputStream stream, CameraState changes, CameraState prototype) throws SerialControlException
	{
		Varian2520State i = (Varian2520State)changes;
		Varian2520State o = (Varian2520State)prototype;
		int rc;
		
		// A null prototype means no known previous state, so both the mode and the handshake are
		// sent. Otherwise only fields that differ from the prototype are sent: a mode change from
		// 2 to 3 calls vip_select_mode(3), while an unchanged handshake sends nothing.
		if (o == null || i.modeNumber != o.modeNumber) {
			rc = CamPeer.vip_select_mode(viphandle, i.modeNumber);
			logRaw("vip_select_mode(" + i.modeNumber + ")");
			vip_err("vip_select_mode", rc);
		}

		if (o == null || i.handshakePrepare != o.handshakePrepare) {
			// The first argument is passed as 0, and the second is true when handshakePrepare is
			// nonzero.
			rc = CamPeer.vip_sw_handshaking(viphandle, 0, i.handshakePrepare != 0);
			logRaw("vip_sw_handshaking(0, " + (i.handshakePrepare != 0 ? "TRUE" : "FALSE") + ")");
			vip_err("vip_sw_handshaking", rc);
		}
		
		// Finally, let the command processing occur in the base class
		return super.camUploadState(stream, i, o);
	}

	protected void camDownloadID(CameraState state) throws SerialControlException
	{
		Varian2520State i = (Varian2520State)state;
		
		// Clears every info field first, so a failure that throws from vip_err leaves zeros and an
		// empty description rather than old values.
		i.infoSysDescription = "";
		i.infoNumModes = 0;
		i.infoDefaultMode = 0;
		i.infoMaxLines = 0;
		i.infoMaxColumns = 0;
		i.infoMaxPixel = 0;
		i.infoHasVideo = 0;
		i.infoStartupMode = 0;
		i.infoNumAsics = 0;
		i.infoReceptorType = 0;

		// Each one-element array is an out parameter for vip_get_system_info; their positions in
		// the call decide which state field receives which value.
		int [] int1 = new int [1];
		int [] int2 = new int [1];
		int [] int3 = new int [1];
		int [] int4 = new int [1];
		int [] int5 = new int [1];
		boolean [] boo1 = new boolean [1];
		// 33-byte buffer for the system description; new String converts all 33 bytes, including
		// any zero bytes after the text.
		byte [] cha1 = new byte [33];
		int [] int6 = new int [1];
		int [] int7 = new int [1];
		int [] int8 = new int [1];

		// Outputs in call order: number of modes, default mode, max lines, max columns, max pixel,
		// has-video flag, description, startup mode, ASIC count and receptor type.
		int rc = CamPeer.vip_get_system_info(viphandle, int1, int2, int3, int4, int5, boo1, cha1, int6, int7, int8);
		logRaw("vip_get_system_info(...)");
		// vip_err throws only for a negative code; a positive code is logged and the output arrays
		// are still copied below.
		vip_err("vip_get_system_info", rc);

		i.infoSysDescription = new String(cha1);
		i.infoNumModes = int1[0];
		i.infoDefaultMode = int2[0];
		i.infoMaxLines = int3[0];
		i.infoMaxColumns = int4[0];
		i.infoMaxPixel = int5[0];
		// The has-video boolean is stored as 1 or 0 so it fits an int field and a number input.
		i.infoHasVideo = boo1[0] ? 1 : 0;
		i.infoStartupMode = int6[0];
		i.infoNumAsics = int7[0];
		i.infoReceptorType = int8[0];
		
		super.camDownloadID(i);
	}	

	protected void camDownloadState(CameraState state) throws SerialControlException
	{
		Varian2520State i = (Varian2520State)state;
		
		int [] int1 = new int [1];
		int [] int2 = new int [1];
		int [] int3 = new int [1];
		int [] int4 = new int [1];
		int [] int5 = new int [1];
		int [] int6 = new int [1];
		double [] dbl1 = new double [1];
		double [] dbl2 = new double [1];
		double [] dbl3 = new double [1];
		byte [] cha1 = new byte [33];
		boolean [] boo1 = new boolean [1];

		// Reads the details of i.modeNumber, so the mode must already be set in the state; the
		// outputs land in the arrays in call order: acquisition type, frame rate, gain, lines and
		// columns per frame, lines and columns per pixel, description, DCDS code, max frame rate
		// and user sync.
		int rc = CamPeer.vip_get_mode_details(viphandle, i.modeNumber, int1, dbl1, dbl2, int2, int3, int4, int5, cha1, int6, dbl3, boo1);
		logRaw("vip_get_mode_details(" + i.modeNumber + ", ...)");
		vip_err("vip_get_mode_details", rc);

		i.modeAcqType = int1[0];
		// Rates and gain are divided by 1000, so a reported 7500 is stored as 7.5.
		i.modeFrameRate = dbl1[0] / 1000.0;
		i.modeAnalogGain = dbl2[0] / 1000.0;
		i.modeLinesPerFrame = int2[0];
		i.modeColumnsPerFrame = int3[0];
		i.modeLinesPerPixel = int4[0];
		i.modeColumnsPerPixel = int5[0];
		i.modeDescription = new String(cha1);
		i.modeMaxFrameRate = dbl3[0] / 1000.0;
		// The DCDS code becomes text: 0 gives "False", 1 gives "True", and any other value such as
		// 2 gives "?".
		i.modeDCDS = (int6[0] == 0) ? "False" : (int6[0] == 1) ? "True" : "?";
		i.modeUserSync = boo1[0] ? "True" : "False";
	}

	
	/*
	 *  Parameter update
	 */

	public void muiAction(Object source, Object event, Object obj)
	{
		// Copies the changed input into the state and ipparm first, so the on_open branch sees the
		// button's new value in ipparm.open.
		if (source instanceof MuiInput)
			getMuiInput(source);
		if (source == on_open) {
			// Open flag 0 closes the link, and any other value opens it; the GUI is then refreshed
			// and re-enabled, since opening may fail and reset ipparm.open to 0.
			if (ipparm.open == 0)
				closeChannel();				
			else
				openChannel();	
			setMuiInput(state);
			setMuiDisable(state);
		} else {
			// Every source other than the connect button goes to the base class's handling.
			super.muiAction1(source, event);
		}
	}

		
	/*
	 *  VIP error handling
	 */
	
	private void vip_err(String func, int rc) throws SerialControlException
	{
		// Negative codes mean the native call itself could not be made, so the method throws;
		// positive codes are logged without throwing, so the caller continues; 0 does nothing.
		if (rc < 0) {
			throw new SerialControlException(-24, "DLL Linkage Error");
		} else if (rc > 0) {
			String msg1 = "Function: " + func + "; Return Code: " + Integer.toString(rc) + " (" + ReturnCodeToString(rc) + ")";
			MuiSystem.theErrorLog.postError(this, new Frase(errorMessage(msg1, "", "")));
			// When a handle exists, vip_query_error fetches hardware flags: a nonzero reply from
			// it is logged as a return code, and otherwise the flag word is logged with its
			// decoded names.
			if (viphandle != null) {
				int [] e = new int [1];
				int rc2 = CamPeer.vip_query_error(viphandle, e);
				if (rc2 != 0) {
					String msg2 = "Function: vip_query_error; Return Code: " + Integer.toString(rc2) + " (" + ReturnCodeToString(rc2) + ")";
					MuiSystem.theErrorLog.postError(this, new Frase(errorMessage(msg2, "", "")));
				} else {
					String msg2;
					msg2 = "Function: vip_query_error; Error Flags: " + Integer.toString(e[0]) + " (" + QueryErrorToString(e[0]) + ")";
					MuiSystem.theErrorLog.postError(this, new Frase(errorMessage(msg2, "", "")));
				}
			}
		}
	}

	/**
	 * Maps a vip_* return code to a label; codes not listed, such as 3, return "Unknown error
	 * code".
	 */
	private String ReturnCodeToString(int code)
	{
		switch (code) {
			// The case labels are instance fields, and the switch accepts them only because each
			// is a final int set to a constant.
			case VIP_NO_ERR	    : return "VIP_NO_ERR - No error occurred";
			case VIP_COMM_ERR   : return "VIP_COMM_ERR - Error occurred in the communications library";
			case VIP_STATE_ERR  : return "VIP_STATE_ERR - A function was called which violated the rules for the state of the server application";
			case VIP_DATA_ERR   : return "VIP_DATA_ERR - One of the arguments of the function was invalid";
			case VIP_NO_DATA_ERR: return "VIP_NO_DATA_ERR";
			case VIP_NO_LINK_OPEN_ERR: return "VIP_NO_LINK_OPEN_ERR";
			case VIP_NO_SRVR_ERR: return "VIP_NO_SRVR_ERR - Cannot connect to a server";
			case VIP_SETUP_ERR  : return "VIP_SETUP_ERR - An error was encountered involving the setup of a given mode";
			case VIP_NO_CAL_ERR : return "VIP_NO_CAL_ERR";
			case VIP_NO_OFFSET_CAL_ERR: return "VIP_NO_OFFSET_CAL_ERR - Attempted to activate a mode for which no valid offset calibration data exists";
			case VIP_NO_GAIN_CAL_ERR  : return "VIP_NO_GAIN_CAL_ERR - Attempted to activate a mode for which no valid gain calibration data exists";
			case VIP_NO_CORR_CAP_ERR  : return "VIP_NO_CORR_CAP_ERR - Attempted to perform corrections on a system which is not equipped with correction capability";
			case VIP_TIMEOUT_ERR: return "VIP_TIMEOUT_ERR - Timeout occurs while trying to establish a communications link";
			case VIP_FILE_ERR   : return "VIP_FILE_ERR - Error occurred while reading/writing to a file";
			case VIP_MEM_ALLOC_ERR  : return "VIP_MEM_ALLOC_ERR - Error occurred allocating memory for storing data";
			case VIP_NO_IMAGE_ERR   : return "VIP_NO_IMAGE_ERR - Image type cannot be retrieved";
			case VIP_LINK_OPEN_ERR  : return "VIP_LINK_OPEN_ERR";
			case VIP_NOT_IMPL_ERR   : return "VIP_NOT_IMPL_ERR - Operation requested is not implimented on system";
			case VIP_OTHER_ERR      : return "VIP_OTHER_ERR - Some other error value not otherwise specified";
			case VIP_GC_AUTOSENSE_ERR       : return "VIP_GC_AUTOSENSE_ERR - Error with clobal control card";
			case VIP_RECEPTOR_NOT_OK_ERR    : return "VIP_RECEPTOR_NOT_OK_ERR";
			case VIP_IPS_NOT_OK_ERR         : return "VIP_IPS_NOT_OK_ERR";
			case VIP_RECEPTOR_MEDIAN_LOW_ERR: return "VIP_RECEPTOR_MEDIAN_LOW_ERR";
			case VIP_RECEPTOR_MEDIAN_HIGH_ERR: return "VIP_RECEPTOR_MEDIAN_HIGH_ERR";
		}
		return "Unknown error code";
	}

	private String QueryErrorToString(int code)
	{
		// A code of 0 gives an empty string; each matched flag adds its name padded with two
		// spaces on each side.
		String outstr = "";
		
		// every flag shares the 0x8000 bit, so a flag counts only when all of its bits are set
		if ((code & VIP_HW_FAULT) == VIP_HW_FAULT)
			outstr += "  VIP_HW_FAULT  ";
		// Example: code 0x8003 matches VIP_HW_FAULT (0x8000), VIP_GC_AUTOSENSE_ERR (0x8001) and
		// VIP_RECEPTOR_NOT_OK_ERR (0x8002), but not VIP_IPS_NOT_OK_ERR (0x8004), because bit
		// 0x0004 is clear.
		if ((code & VIP_GC_AUTOSENSE_ERR) == VIP_GC_AUTOSENSE_ERR)
			outstr += "  VIP_GC_AUTOSENSE_ERR  ";
		if ((code & VIP_RECEPTOR_NOT_OK_ERR) == VIP_RECEPTOR_NOT_OK_ERR)
			outstr += "  VIP_RECEPTOR_NOT_OK_ERR  ";
		if ((code & VIP_IPS_NOT_OK_ERR) == VIP_IPS_NOT_OK_ERR)
			outstr += "  VIP_IPS_NOT_OK_ERR  ";
		if ((code & VIP_RECEPTOR_MEDIAN_LOW_ERR) == VIP_RECEPTOR_MEDIAN_LOW_ERR)
			outstr += "  VIP_RECEPTOR_MEDIAN_LOW_ERR  ";
		if ((code & VIP_RECEPTOR_MEDIAN_HIGH_ERR) == VIP_RECEPTOR_MEDIAN_HIGH_ERR)
			outstr += "  VIP_RECEPTOR_MEDIAN_HIGH_ERR  ";
		if ((code & VIP_TEMP_MONITOR_ERROR) == VIP_TEMP_MONITOR_ERROR)
			outstr += "  VIP_TEMP_MONITOR_ERROR  ";
		if ((code & VIP_FLASH_ERROR) == VIP_FLASH_ERROR)
			outstr += "  VIP_FLASH_ERROR  ";
		if ((code & VIP_PCI_ERROR) == VIP_PCI_ERROR)
			outstr += "  VIP_PCI_ERROR  ";
		if ((code & VIP_ETHERNET_ERROR) == VIP_ETHERNET_ERROR)
			outstr += "  VIP_ETHERNET_ERROR  ";
		if ((code & VIP_OS_ERROR) == VIP_OS_ERROR)
			outstr += "  VIP_OS_ERROR  ";
		if ((code & VIP_CONFIG_ERROR) == VIP_CONFIG_ERROR)
			outstr += "  VIP_CONFIG_ERROR  ";

		return outstr;
	}
		

	/*
	 *	Control
	 */ 
	   
	public void setState(Varian2520State state) 
	{
		// if no change, just go away
		if (this.state.equals(state))
			return;
		
		// otherwise, complete copy will take place
		state.copy(state, this.state);
		// Hands the panel's own state object, now holding the copied values, to the base class.
		super.setCameraState(this.state);
	}
	public Varian2520State getState()
	{  
		// Returns a clone, so callers get their own object rather than the panel's live state.
		return (Varian2520State)state.clone();
	}

	/**
	 * These checks read ipparm.open and state.ctrlmode directly; any nonzero open value counts as
	 * open.
	 */
	public Varian4030CBIPControlParms getParms()		{ return (Varian4030CBIPControlParms)ipparm.clone(); }	
	public boolean isChannelOpen()						{ return ipparm.open != 0 ? true : false; }
	public boolean isChannelOpenOrOffline()				{ return (ipparm.open != 0) || (state.ctrlmode == CameraState.OFFLINE); }
	public boolean isChannelOffline()					{ return state.ctrlmode == CameraState.OFFLINE; }


	/*
	 *	Paxscan raw communications
	 */	 

	public synchronized void openChannel()
	{
		// Closing first releases any handle left by an earlier open, so calling this twice does
		// not stack links.
		closeChannel();

		// Allocates the nine-element long array the native layer uses as its handle; vip_load
		// fills it, and a negative result posts an error and returns with ipparm.open left at 0 by
		// the closeChannel above.
		viphandle = new long[9];
		if (CamPeer.vip_load(viphandle) < 0) {
			MuiSystem.theErrorLog.postError(this, new Frase(errorMessage("Can't load vip_comm.dll", "", "")));
			return;
		}

		try {
			// The address ints are formatted to strings by each input's own formatter before being
			// passed to vip_open_link.
			String clientadrs = ni_clientipadrs.getStr().valueStr(ni_clientipadrs.getTheVar());
			String serveradrs = ni_serveripadrs.getStr().valueStr(ni_serveripadrs.getTheVar());
			int rc = CamPeer.vip_open_link(viphandle, VIP_ETHERNET_LINK, clientadrs, serveradrs, 0);
			logRaw("vip_open_link(VIP_ETHERNET_LINK, \"" + clientadrs + "\", \"" + serveradrs + "\", 0)");
			vip_err("vip_open_link", rc);
			// open is set to 1 before the return-code check so that closeChannel takes the full
			// close path; a nonzero code then closes the link and resets open to 0.
			ipparm.open = 1;
			if (rc != 0)
				closeChannel();
		} catch (SerialControlException ex) {
			MuiSystem.theErrorLog.post(this, ex);
			closeChannel();
			return;
		}

		super.openChannel();
	}

	public synchronized void closeChannel()
	{
		// A close error is swallowed so that vip_unload and clearing viphandle always follow
		// whenever a handle exists.
		if (viphandle != null) {
			try {
				int err = CamPeer.vip_close_link(viphandle, false);
				logRaw("vip_close_link(false)");
				vip_err("vip_close_link", err);
			} catch (SerialControlException ex) {}
			CamPeer.vip_unload(viphandle);
			viphandle = null;
		}
		// The flag is cleared even when no handle existed, which keeps isChannelOpen false after
		// any close.
		ipparm.open = 0;

		super.closeChannel();
	}
}
