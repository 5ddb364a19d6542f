/*
 * Drives a pan-tilt unit over RS-232 through a camera-style control panel. The base class decides
 * when to download identification and state, upload changes, and run command or status buttons,
 * and the overrides here turn each of those steps into short text commands. Every exchange goes
 * through send or query, which clear the receive queue, transmit the command plus CR, and wait for
 * a CR-LF reply that starts with '*'. The state keeps angles in radians while the device works in
 * integer positions, so per-axis resolutions must be downloaded before any position is converted.
 * A daemon thread started by showAndTell polls the current positions while auto update is on, and
 * stopp ends that thread on dispose.
 */
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.IOException;
import java.io.OutputStream;

// ----------------------------------------------------------------------

/** Interface to a Directed Perception Pan Tilt Unit (PTU) via an
  * RS-232 interface.
  *
  * <p>
  * This class extends <code>CameraControlRS232</code> and treats the
  * PTU like a camera, so that the panel gets the downloading of
  * variables and uploading of commands from the base class.
  *
  * <p>
  * A background thread polls the current pan and tilt position for
  * the position display while auto update is on.
  */
class DirectedPerceptionPTUControl extends CameraControlRS232 implements Runnable {

	/**
	 * Tab set for the panel; the tab names are compared by string in showAndTell and
	 * setMuiDisable, and choosing the "Port" tab hides the position box.
	 */
	MuiCard card;
	/**
	 * Shows an empty panel (false) or the current-position box (true) under the tabs.
	 */
	MuiFlip flp_panpos;

	// Verbose -> information tab:

	MuiTextInput txt_version;
	/**
	 * Filled only from the "O" query, in camDownloadID and in camStatus index 0.
	 */
	MuiTextInput txt_environ;
	MuiNumInput ni_panspeedmax;
	MuiNumInput ni_panspeedmin;
	MuiNumInput ni_tiltspeedmax;
	MuiNumInput ni_tiltspeedmin;
	MuiNumInput ni_panpositionmax;
	MuiNumInput ni_panpositionmin;
	MuiNumInput ni_tiltpositionmax;
	MuiNumInput ni_tiltpositionmin;
	/**
	 * The two resolutions are arc-seconds per position and are the divisor or factor in every
	 * position and angle conversion; while either is 0, that axis converts to 0 and the polling
	 * thread skips it.
	 */
	MuiNumInput ni_panresolution;
	MuiNumInput ni_tiltresolution;

	// Verbose -> ctrl tab:

	MuiNumInput ni_pantarget;
	/**
	 * Target angles in radians, bound to state.pantarget and state.tilttarget and sent as
	 * positions by camUploadState.
	 */
	MuiNumInput ni_tilttarget;

	// Position display and ctrl2 tab:

	MuiNumInput ni_panposition;
	/**
	 * Current positions are display-only and are written by camDownloadID, camDownloadState,
	 * camStatus index 1 and the polling thread.
	 */
	MuiNumInput ni_tiltposition;
	/**
	 * Speeds are integers; their allowed range is replaced by the downloaded speed limits in
	 * setMuiConfiguration.
	 */
	MuiNumInput ni_panspeed;
	MuiNumInput ni_tiltspeed;

	/**
	 * Polling interval handed to Thread.sleep after rounding, so it is in milliseconds.
	 */
	MuiNumInput ni_refresh;

	// Verbose -> config tab:

	MuiListInput  lst_newbaud;
	/**
	 * The baud list and default flag are bound to their own variables rather than to the state, so
	 * their values live only in these widgets and are read when the baud command runs.
	 */
	MuiOnInput    on_newbaudisdefault;

	// Position display:

	MuiOnInput on_autorefresh;

	// Thread polling the current position, and its stop flag.

	volatile Thread thrd;
	/**
	 * Set once by stopp and read on each loop of run; volatile so the polling thread sees the
	 * change without locking.
	 */
	volatile boolean thrdflag = false;

	// ------------------------------------------------------------

	/** Create the interface to the PTU. */
	public DirectedPerceptionPTUControl (MuiInputee inputee,
					   DirectedPerceptionPTUState state,
					   SerialControlParms parms,
					   String ptuport,
					   String what,
					   int flags) {
		// The base class receives the port name and serial parameters and builds the shared
		// buttons, status panel and rs232 channel used below.
		super (inputee, state,
		       ptuport,
		       parms,
		       14525,
		       "YesLoad,YesSave,NonCameraActivityStyle");

		super.setTipsUsingNoun ("device");

		// 9600 baud, 8 bits, no parity, no flow control:

		parms.baud   = 9600;
		parms.bits   = 8;
		parms.parity = 110;
		parms.stopbits = 10;
		parms.flow   = 0;
		// Pushes the values just assigned into the parameter panel so that the Port tab shows
		// them.
		pck_rs232parm.setParms (parms);

		MoiFrases frases = new MoiFrases (getClass ());
		String help1 = 
			"Identification, as reported by the PTU.";
		String help2 = 
			"Status, as reported by the PTU.";
		String help3 = 
			"See the Directed Perception Pan-Tilt Unit User Manual for more information.";
		String help4 = 
			"Adjustment of the PTU's operating mode.";

		// Verbose -> info tab:

		txt_version = new MuiTextInput (this,
						frases,
						"Firmware Version",
						new RefStringVar(state.version),
						MuiStyle.intWidth, false,
						3);

		txt_environ = new MuiTextInput (this,
						frases,
						"Volt. & Temp.",
						new RefStringVar(state.environ),
						MuiStyle.intWidth, false,
						3);

		// The speed limits, resolutions and position limits have no constraint or step object and
		// are filled only from the device in camDownloadID.
		ni_panspeedmax = new MuiNumInput (this,
						  frases,
						  "Upper Pan Speed Limit",
						  null, 
						  new RefDblVar(state.panspeedmax),
						  null,
						  new MoiStrDbl (102,3,MuiStyle.intWidth),
						  null,
						  MuiStyle.intWidth,
						  false, 0);

		ni_panspeedmin = new MuiNumInput (this,
						  frases,
						  "Lower Pan Speed Limit",
						  null, 
						  new RefDblVar(state.panspeedmin),
						  null,
						  new MoiStrDbl (102,3,MuiStyle.intWidth),
						  null,
						  MuiStyle.intWidth,
						  false, 0);

		ni_tiltspeedmax = new MuiNumInput (this,
						  frases,
						  "Upper Tilt Speed Limit",
						  null, 
						  new RefDblVar(state.tiltspeedmax),
						  null,
						  new MoiStrDbl (102,3,MuiStyle.intWidth),
						  null,
						  MuiStyle.intWidth,
						  false, 0);

		ni_tiltspeedmin = new MuiNumInput (this,
						  frases,
						  "Lower Tilt Speed Limit",
						  null, 
						  new RefDblVar(state.tiltspeedmin),
						  null,
						  new MoiStrDbl (102,3,MuiStyle.intWidth),
						  null,
						  MuiStyle.intWidth,
						  false, 0);

		ni_panspeedmax.    setUnits (frases, "positions/sec");
		ni_panspeedmin.    setUnits (frases, "positions/sec");
		ni_tiltspeedmax.    setUnits (frases, "positions/sec");
		ni_tiltspeedmin.    setUnits (frases, "positions/sec");

		ni_tiltresolution = new MuiNumInput (this,
						  frases,
						  "Tilt Resolution",
						  null, 
						  new RefDblVar(state.tiltresolution),
						  null,
						  new MoiStrDbl (102,3,MuiStyle.intWidth),
						  null,
						  MuiStyle.intWidth,
						  false, 0);

		ni_panresolution = new MuiNumInput (this,
						  frases,
						  "Pan Resolution",
						  null, 
						  new RefDblVar(state.panresolution),
						  null,
						  new MoiStrDbl (102,3,MuiStyle.intWidth),
						  null,
						  MuiStyle.intWidth,
						  false, 0);

		ni_tiltresolution.setUnits (frases, "arc-seconds/position");
		ni_panresolution.setUnits (frases, "arc-seconds/position");

		// Position limits are stored in radians and shown through the angle formatter; negative
		// device limits appear here above 180 degrees because posToRads wraps them.
		ni_panpositionmax = new MuiNumInput (this,
						  frases,
						  "Maximum Pan Position",
						  null, 
						  new RefDblVar(state.panpositionmax),
						  null,
						  new MoiStrDblAngle (2,
						  		      MuiStyle.intWidth,
						  		      true,
						  		      false),
						  null,
						  MuiStyle.intWidth,
						  false, 0);

		ni_panpositionmin = new MuiNumInput (this,
						  frases,
						  "Minimum Pan Position",
						  null, 
						  new RefDblVar(state.panpositionmin),
						  null,
						  new MoiStrDblAngle (2,
						  		      MuiStyle.intWidth,
						  		      true,
						  		      false),
						  null,
						  MuiStyle.intWidth,
						  false, 0);

		ni_tiltpositionmax = new MuiNumInput (this,
						  frases,
						  "Maximum Tilt Position",
						  null, 
						  new RefDblVar(state.tiltpositionmax),
						  null,
						  new MoiStrDblAngle (2,
						  		      MuiStyle.intWidth,
						  		      true,
						  		      false),
						  null,
						  MuiStyle.intWidth,
						  false, 0);

		ni_tiltpositionmin = new MuiNumInput (this,
						  frases,
						  "Minimum Tilt Position",
						  null, 
						  new RefDblVar(state.tiltpositionmin),
						  null,
						  new MoiStrDblAngle (2,
						  		      MuiStyle.intWidth,
						  		      true,
						  		      false),
						  null,
						  MuiStyle.intWidth,
						  false, 0);

		// Verbose -> ctrl tab:

		ni_pantarget = new MuiNumInput (this,
						frases,
						"Target Pan Position",
						null, 
						new RefDblVar(state.pantarget),
						new MoiConstraintDblAngle 
						(MathX.toRadians (0.0),
						 MathX.toRadians (359.999999)),
						new MoiStrDblAngle (2,
								    MuiStyle.intWidth,
								    true,
								    false),
						new MoiIncDecDblAngle
						(MathX.toRadians (1.0)),
						MuiStyle.intWidth,
						-732889088);
		
		// Both targets accept 0 up to just under 360 degrees, in radians, with a 1 degree step;
		// setStateConstraints later pulls them inside the device's pan and tilt limits.
		ni_tilttarget = new MuiNumInput (this,
						frases,
						"Target Tilt Position",
						null, 
						new RefDblVar(state.tilttarget),
						new MoiConstraintDblAngle 
						(MathX.toRadians (0.0),
						 MathX.toRadians (359.999999)),
						new MoiStrDblAngle (2,
								    MuiStyle.intWidth,
								    true,
								    false),
						new MoiIncDecDblAngle
						(MathX.toRadians (1.0)),
						MuiStyle.intWidth,
						-732889088);

		// Read-only; a poll or status update writes the state and then calls updateVar to refresh
		// this display.
		ni_panposition = new MuiNumInput (this,
						frases,
						"Currrent Pan Position",
						null, 
						new RefDblVar(state.panposition),
						null,
						new MoiStrDblAngle (2,
								    MuiStyle.intWidth,
								    true,
								    false),
						null,
						MuiStyle.intWidth,
						false, 0);
		
		ni_tiltposition = new MuiNumInput (this,
						frases,
						"Current Tilt Position",
						null, 
						new RefDblVar(state.tiltposition),
						null,
						new MoiStrDblAngle (2,
								    MuiStyle.intWidth,
								    true,
								    false),
						null,
						MuiStyle.intWidth,
						false, 0);

		btn_reset = new MuiButton (this, frases, "Reset PTU", 
					   0, 
					   64);

		// Status button index 0 is dispatched by the base class to camStatus case 0, which
		// re-reads voltage and temperature with a 2000 ms minimum timeout.
		btn_camStatus[0] = 
			new CameraControlPanel.
			CamStatusButton (0, this, frases,
					 "Update", "Update Volt. & Temp.",
					 0, 
					 32832);

		// Status button index 1 maps to camStatus case 1, which re-reads both positions.
		btn_camStatus[1] = 
			new CameraControlPanel.
			CamStatusButton (1, this, frases,
					 "Update", "Update Pan & Tilt Position",
					 0, 
					 64);

		// Verbose -> ctrl2 tab:

		ni_panspeed = new MuiNumInput (this,
						  frases,
						  "Pan Speed",
						  null, 
						  new RefIntVar(state.panspeed),
						  new MoiConstraintLong (0L, Integer.MAX_VALUE),
						  new MoiStrLong (10),
						  new MoiIncDecLong (1L),
						  MuiStyle.intWidth,
						  -1069481984);

		// The 0 to Integer.MAX_VALUE range is only a starting range; setMuiConfiguration swaps in
		// the downloaded speed limits.
		ni_tiltspeed = new MuiNumInput (this,
						  frases,
						  "Tilt Speed",
						  null, 
						  new RefIntVar(state.tiltspeed),
						  new MoiConstraintLong (0L, Integer.MAX_VALUE),
						  new MoiStrLong (10),
						  new MoiIncDecLong (1L),
						  MuiStyle.intWidth,
						  -1069481984);

		// Command button index 0 maps to camCommand case 0, which sends the halt command.
		btn_camCommand[0] = 
			new CameraControlPanel.
			CamCommandButton (0, this, frases,
					  "Halt",
					  MuiStyle.intWidth, 
					  32832);

		// Range 0 to 3.6E06 milliseconds, which is up to one hour between polls when auto update
		// is on.
		ni_refresh = new MuiNumInput (this,
					      frases,
					      "Current Position Display Update Rate",
					      null,
					      new RefDblVar(state.refresh),
					      new MoiConstraintDbl (0.0, 3.6E06),
					      new MoiStrDblTime (102,3,MuiStyle.intWidth, 1.0, 6, 4, 2),
					      new MoiIncDecDbl (1.0),
					      MuiStyle.intWidth,
					      -1069481952);

		// Bound to state.autorefresh, which run reads directly on each pass to pick its sleep time
		// and to decide whether to query.
		on_autorefresh = new MuiOnInput (this,
						 new RefIntVar(state.autorefresh),
						 -1,
						 1,
						 frases,
						 "Auto Update",
						 "Current Position Display Auto Update",
						 true, true,
						 48);

		// Verbose -> config tab:

		lst_newbaud = new MuiListInput (this,
						new RefIntVar(9600),
						frases,
						"New Baud Rate",
						MuiStyle.intWidth,
						true, 0);

		// Each entry's int value is the baud rate itself, and that value is inserted into the
		// "@(...)" command and passed to baudChannel.
		lst_newbaud.addItem (frases, "600", 600);
		lst_newbaud.addItem (frases, "1200", 1200);
		lst_newbaud.addItem (frases, "2400", 2400);
		lst_newbaud.addItem (frases, "4800", 4800);
		lst_newbaud.addItem (frases, "9600", 9600);
		lst_newbaud.addItem (frases, "19200", 19200);
		lst_newbaud.addItem (frases, "38400", 38400);

		// Starts at 0 (off); the command code treats only the value 1 as on.
		on_newbaudisdefault = new MuiOnInput (this,
						      new RefIntVar(0),
						      -1,
						      1,
						      frases,
						      "New Baud Rate as Power up Default",
						      true, true,
						      48);

		// Command button index 1 is caught first in muiAction, which sends the baud change itself
		// instead of passing the click to the base class.
		btn_camCommand[1] = 
			new CameraControlPanel.
			CamCommandButton (1, this, frases,
					  "Set New Baud Rate",
					  MuiStyle.intWidth, 
					  32832);

		// ----------------------------------------

		getMuiInput (state, null);

		// ----------------------------------------

		MuiPanel port = new MuiPanel (new GridBagLayout ());
		// The Port tab stacks the serial parameters, control mode, logging list and export button
		// in one column.
		AwtX.gridBagAdd (port, 0, GridBagConstraints.RELATIVE,
				 1, 1, GridBagConstraints.EAST,
				 pck_rs232parm);
		AwtX.gridBagAdd (port, 0, GridBagConstraints.RELATIVE,
				 1, 1, GridBagConstraints.EAST,
				 lst_ctrlmode);
		AwtX.gridBagAdd (port, 0, GridBagConstraints.RELATIVE,
				 1, 1, GridBagConstraints.EAST,
				 lst_logging,
				 MuiStyle.getScaledVerticalInsets ());
		AwtX.gridBagAdd (port, 0, GridBagConstraints.RELATIVE,
				 1, 1, GridBagConstraints.EAST,
				 btn_exportCommands,
				 MuiStyle.getScaledVerticalInsets (25));

		MuiPanel ctrl = new MuiPanel (new GridBagLayout ());
		AwtX.gridBagAdd (ctrl, 0, GridBagConstraints.RELATIVE,
				 1, 1, GridBagConstraints.EAST,
				 ni_tilttarget);
		// Each target's scroll pot sits directly under its field and spans the full width; tilt
		// comes before pan, matching the other tabs.
		AwtX.gridBagAdd (ctrl, 0, GridBagConstraints.RELATIVE,
				 1, 1, GridBagConstraints.EAST,
				 GridBagConstraints.HORIZONTAL,
				 ni_tilttarget.getScrollPot(),
				 new Insets (0, 0, 0, 0));
		AwtX.gridBagAdd (ctrl, 0, GridBagConstraints.RELATIVE,
				 1, 1, GridBagConstraints.EAST,
				 ni_pantarget,
				 MuiStyle.getScaledVerticalInsets (50));
		AwtX.gridBagAdd (ctrl, 0, GridBagConstraints.RELATIVE,
				 1, 1, GridBagConstraints.EAST,
				 GridBagConstraints.HORIZONTAL,
				 ni_pantarget.getScrollPot (),
				 new Insets (0, 0, 0, 0));
		AwtX.gridBagAdd (ctrl, 0, GridBagConstraints.RELATIVE,
				 1, 1, GridBagConstraints.EAST,
				 btn_camCommand[0],
				 MuiStyle.getScaledVerticalInsets (50));

		// Both position fields span two columns so that the auto-update switch and the update
		// button can share the last row.
		MuiPanel pos = new MuiPanel (new GridBagLayout ());
		AwtX.gridBagAdd (pos, 0, GridBagConstraints.RELATIVE,
				 2, 1, GridBagConstraints.EAST,
				 ni_tiltposition);
		AwtX.gridBagAdd (pos, 0, GridBagConstraints.RELATIVE,
				 2, 1, GridBagConstraints.EAST,
				 ni_panposition);
		AwtX.gridBagAdd (pos, 0, GridBagConstraints.RELATIVE,
				 1, 1, GridBagConstraints.WEST,
				 on_autorefresh,
				 MuiStyle.getScaledVerticalInsets (25));
		AwtX.gridBagAdd (pos, 1, GridBagConstraints.RELATIVE,
				 1, 1, GridBagConstraints.EAST,
				 btn_camStatus[1],
				 MuiStyle.getScaledVerticalInsets (25));

		MuiPanel ctrl2 = new MuiPanel (new GridBagLayout ());
		AwtX.gridBagAdd (ctrl2, 0, GridBagConstraints.RELATIVE,
				 1, 1, GridBagConstraints.EAST,
				 ni_tiltspeed);
		AwtX.gridBagAdd (ctrl2, 0, GridBagConstraints.RELATIVE,
				 1, 1, GridBagConstraints.EAST,
				 ni_panspeed);
		AwtX.gridBagAdd (ctrl2, 0, GridBagConstraints.RELATIVE,
				 1, 1, GridBagConstraints.EAST,
				 ni_refresh,
				 MuiStyle.getScaledVerticalInsets (200));

		MuiPanel info = new MuiPanel (new GridBagLayout ());
		AwtX.gridBagAdd (info, 0, GridBagConstraints.RELATIVE,
				 1, 1, GridBagConstraints.EAST,
				 txt_version);
		AwtX.gridBagAdd (info, 0, GridBagConstraints.RELATIVE,
				 1, 1, GridBagConstraints.EAST,
				 ni_panspeedmax);
		AwtX.gridBagAdd (info, 0, GridBagConstraints.RELATIVE,
				 1, 1, GridBagConstraints.EAST,
				 ni_panspeedmin);
		AwtX.gridBagAdd (info, 0, GridBagConstraints.RELATIVE,
				 1, 1, GridBagConstraints.EAST,
				 ni_tiltspeedmax);
		AwtX.gridBagAdd (info, 0, GridBagConstraints.RELATIVE,
				 1, 1, GridBagConstraints.EAST,
				 ni_tiltspeedmin);
		AwtX.gridBagAdd (info, 0, GridBagConstraints.RELATIVE,
				 1, 1, GridBagConstraints.EAST,
				 ni_panpositionmax);
		AwtX.gridBagAdd (info, 0, GridBagConstraints.RELATIVE,
				 1, 1, GridBagConstraints.EAST,
				 ni_panpositionmin);
		AwtX.gridBagAdd (info, 0, GridBagConstraints.RELATIVE,
				 1, 1, GridBagConstraints.EAST,
				 ni_tiltpositionmax);
		AwtX.gridBagAdd (info, 0, GridBagConstraints.RELATIVE,
				 1, 1, GridBagConstraints.EAST,
				 ni_tiltpositionmin);
		AwtX.gridBagAdd (info, 0, GridBagConstraints.RELATIVE,
				 1, 1, GridBagConstraints.EAST,
				 ni_panresolution);
		AwtX.gridBagAdd (info, 0, GridBagConstraints.RELATIVE,
				 1, 1, GridBagConstraints.EAST,
				 ni_tiltresolution);
		AwtX.gridBagAdd (info, 0, GridBagConstraints.RELATIVE,
				 1, 1, GridBagConstraints.EAST,
				 txt_environ,
				 MuiStyle.getScaledVerticalInsets (100));
		AwtX.gridBagAdd (info, 0, GridBagConstraints.RELATIVE,
				 1, 1, GridBagConstraints.EAST,
				 btn_camStatus[0]);

		// Filled only with whichever of the save and load buttons the base class created; it may
		// stay empty.
		MuiPanel misc = new MuiPanel (new GridBagLayout ());
		if (btn_save != null)
			AwtX.gridBagAdd (misc, 0, GridBagConstraints.RELATIVE,
					 1, 1, GridBagConstraints.EAST,
					 btn_save);
		if (btn_load != null)
			AwtX.gridBagAdd (misc, 0, GridBagConstraints.RELATIVE,
					 1, 1, GridBagConstraints.EAST,
					 btn_load);
		MuiPanel config = new MuiPanel (new GridBagLayout ());
		AwtX.gridBagAdd (config, 0, GridBagConstraints.RELATIVE,
				 1, 1, GridBagConstraints.EAST,
				 lst_newbaud,
				 MuiStyle.getScaledVerticalInsets (200));
		AwtX.gridBagAdd (config, 0, GridBagConstraints.RELATIVE,
				 1, 1, GridBagConstraints.EAST,
				 on_newbaudisdefault);
		AwtX.gridBagAdd (config, 0, GridBagConstraints.RELATIVE,
				 1, 1, GridBagConstraints.EAST,
				 btn_camCommand[1]);

		// ----------------------------------------

		card = new MuiCard (this, 589824);
		// The names "Port" and "Ctrl" must stay as they are, because other methods compare
		// getCurrentCardName against them.
		card.addCard (frases, "Port", "CamPort",
			      port,
			      "Communication");
		card.addCard (frases, "Ctrl", "CamCtrl",
			      ctrl,
			      "Control");
		card.addCard (frases, "Ctrl2", "CamCtrl2",
			      ctrl2,
			      "Control 2");
		card.addCard (frases, "Info", "CamInfo",
			      new MuiScrollPanel (info,
						  0,
						  3),
			      "Information");
		card.addCard (frases, "Config", "CamConfig",
			      config,
			      "Configuration");
		// The Misc tab is added only when at least one of its buttons exists, so an empty tab is
		// never shown.
		if (btn_save != null || btn_load != null)
			card.addCard (frases, "Misc", "CamMisc",
				      misc,
				      "Miscellaneous");

		// ----------------------------------------

		flp_panpos = new MuiFlip ();
		// The false face is an empty panel, shown while the Port tab is selected.
		flp_panpos.addFlip (false, new MuiPanel ());

		flp_panpos.addFlip (true,
				    new MuiBox1 (frases, "", pos, 
						 3407872,
						 0.5));

		// ----------------------------------------

		swingSetLayout (new BorderLayout ());
		// Tabs on top, position box in the centre, base status panel at the bottom.
		swingAdd ("North",  card);
		swingAdd ("Center", flp_panpos);
		swingAdd ("South",  new MuiBox1 (pan_status, 3407872));

		// ----------------------------------------

		if ((flags & NOSHOWANDTELL) == 0)
			showAndTell ();
	}

	// ------------------------------------------------------------
	// * After constructor

	public void showAndTell () {

		// Enables are set before the port is opened, using the state as it stands after
		// construction.
		setMuiDisable (state);

		// Opens the serial channel through the base class; the enables and the starting tab below
		// depend on its outcome.
		rs232open (true);

		try {
			// After a successful open the panel moves from the Port tab to the Ctrl tab and shows
			// the position box; an IllegalArgumentException from the card widget is ignored and
			// the tab is left as it was.
			if (isChannelOpenOrOffline () && card.getCurrentCardName ().equals ("Port")) {
				card.setCard ("Ctrl");
				flp_panpos.setFlip (true);
			}
		} catch (IllegalArgumentException ee) {
		}

		// The polling thread is created here rather than in the constructor, so a panel built with
		// NOSHOWANDTELL polls only after the caller runs showAndTell.
		thrd = new Thread (MuiSystem.theDaemonThreadGroup, this, 
						   MuiSystem.theThreadNamePrefix + "-" + "DirectedPerceptionPTUControl");
		// As a daemon, the poller does not keep the JVM alive if dispose is never called.
		thrd.setDaemon (true);
		thrd.start ();
	}

	// ------------------------------------------------------------
	// * Inherited
	// * Destructor

	@Override
	public void dispose () {
		// The poller is stopped and joined before the base class disposes, so it is no longer
		// querying when the base cleanup runs.
		stopp ();
		super.dispose ();
	}

	/**
	 * Stops the polling thread and waits for it to finish.
	 */
	private void stopp () {
		Thread thrd_ = this.thrd;

		// Skipped when run on the poller itself, because joining the current thread would never
		// return.
		if (thrd_ != null && thrd_ != Thread.currentThread ()) {
			try {
				// The flag must be set before the interrupt: the interrupt only ends the sleep,
				// and the loop exits only because it then sees the flag.
				thrdflag = true;
				thrd_.interrupt ();
				// Waits until run returns; if this thread is interrupted while waiting, the wait
				// ends early and the field is still cleared.
				thrd_.join ();
			} catch (InterruptedException ee) {
			}

			// Clearing the field makes muiAction stop interrupting a thread that has ended.
			synchronized (this) {
				this.thrd = null;
			}
		}
	}

	// ------------------------------------------------------------
	// * Inherited
	// * Set enables and disables of the MUI based on current
	//   state of the class.

	@Override
	protected void setMuiDisable (CameraState state) {
		// open includes offline operation, while chan requires a real open channel; the two are
		// kept apart so that only the baud controls need a live device.
		DirectedPerceptionPTUState pt = (DirectedPerceptionPTUState) state;

		boolean open = isChannelOpenOrOffline ();
		boolean chan = isChannelOpen ();

		// Info fields are never editable; only their display mode changes with whether the channel
		// is open or offline.
		txt_version.		setActive (false,
						   open ? 3 : 0);
		txt_environ.		setActive (false,
						   open ? 3 : 0);

		ni_panspeedmax.	setActive (false,
						   open ? 3 : 0);
		ni_panspeedmin.	setActive (false,
						   open ? 3 : 0);
		ni_tiltspeedmax.	setActive (false,
						   open ? 3 : 0);
		ni_tiltspeedmin.	setActive (false,
						   open ? 3 : 0);
		ni_panpositionmax.	setActive (false,
						   open ? 3 : 0);
		ni_panpositionmin.	setActive (false,
						   open ? 3 : 0);
		ni_tiltpositionmax.	setActive (false,
						   open ? 3 : 0);
		ni_tiltpositionmin.	setActive (false,
						   open ? 3 : 0);
		ni_panresolution.	setActive (false,
						   open ? 3 : 0);
		ni_tiltresolution.	setActive (false,
						   open ? 3 : 0);

		// Status buttons, targets, speeds and the halt button work whenever the panel is open or
		// offline.
		btn_camStatus[0].	
			setActive (open,
				0);
		btn_camStatus[1].	
			setActive (open,
				0);

		ni_tilttarget.	setActive (open,
				           0);
		ni_pantarget.	setActive (open,
				           0);

		ni_tiltposition.	setActive (false,
						   open ? 3 : 0);
		ni_panposition.	setActive (false,
						   open ? 3 : 0);

		ni_tiltspeed.	setActive (open,
				           0);
		ni_panspeed.	setActive (open,
				           0);

		// Refresh rate only matters with auto update on:
		ni_refresh.	setActive (open && pt.autorefresh != 0,
				           0);
		on_autorefresh.	setActive (open,
				           0);

		btn_camCommand[0].	setActive (open, 0);

		btn_camCommand[1].	setActive (open, 0);
		// Changing the baud rate needs a real open channel, so these two use chan instead of open.
		lst_newbaud.			setActive (chan, 0);
		on_newbaudisdefault.		setActive (chan, 0);

		// Position display hidden on the port tab:

		try {
			// The position box is hidden on the Port tab and shown on every other tab; an unknown
			// card name is ignored.
			flp_panpos.setFlip (! card.getCurrentCardName ().equals ("Port"));
		} catch (IllegalArgumentException ee) {
		}

		// The base class handles its own widgets after this class has set the ones it added.
		super.setMuiDisable (pt);
	}

	// ------------------------------------------------------------
	// * Inherited
	// * Get from MUI to state

	@Override
	protected void getMuiInput (CameraState state, 
				    Object source) {
		// Copies only the editable and polled widgets into the state; info fields are left out
		// because only downloads write them.
		DirectedPerceptionPTUState pt = (DirectedPerceptionPTUState) state;

		pt.autorefresh  = on_autorefresh.getTheVar ().get ();

		pt.refresh    = ((RefDbl)ni_refresh   .getTheVar()).get();

		pt.tilttarget    = ((RefDbl)ni_tilttarget   .getTheVar()).get();
		pt.pantarget    = ((RefDbl)ni_pantarget   .getTheVar()).get();

		pt.tiltposition    = ((RefDbl)ni_tiltposition   .getTheVar()).get();
		pt.panposition    = ((RefDbl)ni_panposition   .getTheVar()).get();

		pt.tiltspeed    = ((RefInt)ni_tiltspeed   .getTheVar()).get();
		pt.panspeed    = ((RefInt)ni_panspeed   .getTheVar()).get();

		// The base class copies its own widgets after the PTU fields are set.
		super.getMuiInput (pt, source);
	}

	// ------------------------------------------------------------
	// * Inherited
	// * Set from state to MUI

	@Override
	protected void setMuiInput (CameraState state) {
		// The reverse of getMuiInput, and it also covers the info fields, so a finished download
		// shows up in every tab.
		DirectedPerceptionPTUState pt = (DirectedPerceptionPTUState) state;

		txt_version.		updateVar (pt.version);
		txt_environ.		updateVar (pt.environ);

		ni_panspeedmax.updateVar (pt.panspeedmax);
		ni_panspeedmin.updateVar (pt.panspeedmin);
		ni_tiltspeedmax.updateVar (pt.tiltspeedmax);
		ni_tiltspeedmin.updateVar (pt.tiltspeedmin);
		ni_panpositionmax.updateVar (pt.panpositionmax);
		ni_panpositionmin.updateVar (pt.panpositionmin);
		ni_tiltpositionmax.updateVar (pt.tiltpositionmax);
		ni_tiltpositionmin.updateVar (pt.tiltpositionmin);
		ni_panresolution.updateVar (pt.panresolution);
		ni_tiltresolution.updateVar (pt.tiltresolution);

		ni_refresh.updateVar (pt.refresh);
		on_autorefresh.  updateVar (pt.autorefresh);

		ni_tilttarget.updateVar (pt.tilttarget);
		ni_pantarget.updateVar (pt.pantarget);

		ni_tiltposition.updateVar (pt.tiltposition);
		ni_panposition.updateVar (pt.panposition);

		ni_tiltspeed.updateVar (pt.tiltspeed);
		ni_panspeed.updateVar (pt.panspeed);

		super.setMuiInput (pt);
	}

	// ------------------------------------------------------------
	// * Command

	@Override
	protected void camReset (boolean hard) throws SerialControlException {
		DirectedPerceptionPTUState pt = (DirectedPerceptionPTUState) this.state;
	}

	// ------------------------------------------------------------
	// * Inherited
	// * Camera initialization after reset

	@Override
	protected void camInit (java.io.OutputStream iosend,
				boolean power) throws SerialControlException {
		// A failure of the first command is swallowed and initialisation carries on; a failure of
		// the second command is passed to the caller.
		try {
			send (iosend, "ED");
		} catch (SerialControlException ee) {
		}
		send (iosend, "FT");
	}

	// ------------------------------------------------------------
	// * Command

	@Override
	protected void camDownloadID (CameraState state) 
		throws SerialControlException {
		// Downloads identification, limits, resolutions and current positions in a fixed order.
		DirectedPerceptionPTUState pt = (DirectedPerceptionPTUState) state;

		// Clears every field first, so that if a query below throws, the remaining fields read
		// empty or 0 instead of keeping values from an earlier device.
		pt.version        = "";
		pt.environ        = "";
		pt.panspeedmax       =  0.0;
		pt.panspeedmin       =  0.0;
		pt.tiltspeedmax       =  0.0;
		pt.tiltspeedmin       =  0.0;
		pt.panpositionmax       =  0.0;
		pt.panpositionmin       =  0.0;
		pt.tiltpositionmax       =  0.0;
		pt.tiltpositionmin       =  0.0;
		pt.panresolution    =  0.0;
		pt.tiltresolution    =  0.0;

		pt.version    = query ("V");
		// The voltage and temperature query waits at least 2000 ms, even when state.timeout is
		// shorter.
		pt.environ    = query ("O", 2000);

		pt.panspeedmax    = queryFlt ("PU");
		pt.panspeedmin    = queryFlt ("PL");

		pt.tiltspeedmax    = queryFlt ("TU");
		pt.tiltspeedmin    = queryFlt ("TL");

		// Resolutions are queried before any position, because each posToRads call below divides
		// by them; with a resolution of 0 the positions would all come out as 0.
		pt.panresolution    = queryFlt ("PR");
		pt.tiltresolution    = queryFlt ("TR");

		// Device limits are converted to radians; with a resolution of 180, a limit of -1800
		// positions becomes -90 degrees and is stored as 270 degrees, or 3π/2.
		pt.panpositionmax    = posToRads (queryFlt ("PX"), pt.panresolution);
		pt.panpositionmin    = posToRads (queryFlt ("PN"), pt.panresolution);
		pt.tiltpositionmax    = posToRads (queryFlt ("TX"), pt.tiltresolution);
		pt.tiltpositionmin    = posToRads (queryFlt ("TN"), pt.tiltresolution);

		pt.panposition    = posToRads (queryFlt ("PP"), pt.panresolution);
		pt.tiltposition    = posToRads (queryFlt ("TP"), pt.tiltresolution);

		// The base class finishes its own part of the download after the PTU fields are filled.
		super.camDownloadID (pt);
	}

	// ------------------------------------------------------------
	// * Inherited
	// * Do the command associated with button

	@Override
	protected int camCommand (java.io.OutputStream iosend, 
				  CameraState ac,
				  int index) throws SerialControlException {
		// index is the number given to CamCommandButton in the constructor: 0 is halt and 1 is the
		// baud change.
		switch (index) {

		case 0: // Halt

			// Sent on the caller's stream, so send1 writes it without waiting for an
			// acknowledgement.
			send (iosend, "H");

			break;

		case 1: // Set new baudrate

			// For 19200 with the default flag on, the command is "@(19200,0,T)"; with the flag off
			// it ends in "F)".
			int newbaudrate = lst_newbaud.         getTheVar().get();
			boolean setdef =  on_newbaudisdefault. getTheVar().get() == 1;

			// Sent with a null stream, so it goes straight over the channel and waits for the '*'
			// acknowledgement at the current rate before the local rate changes.
			send (null, "@(" + 
				    Integer.toString (newbaudrate) + ",0," +
				    (setdef ? "T)" : "F)"));

			// The local port switches only after the device has acknowledged, so both ends move to
			// the new rate together.
			baudChannel (newbaudrate);

			break;
		}

		// The same value is returned for every index, including ones not handled above.
		return 100;
	}

	// ------------------------------------------------------------
	// * Inherited
	// * Do the status update associated with button

	@Override
	protected void camStatus (java.io.OutputStream iosend, 
				  CameraState ac,
				  int index) throws SerialControlException {
		// index follows the numbers given to CamStatusButton: 0 re-reads voltage and temperature,
		// and 1 re-reads both positions.
		DirectedPerceptionPTUState pt = (DirectedPerceptionPTUState) ac;

		switch (index) {
		case 0:

			pt.environ = query ("O", 2000);

			break;

		case 1:

			pt.panposition    = posToRads (queryFlt ("PP"), pt.panresolution);
			pt.tiltposition    = posToRads (queryFlt ("TP"), pt.tiltresolution);

			break;
		}

		// Called after the PTU fields are updated, for every index.
		super.camStatus (iosend, pt, index);
	}

	// ------------------------------------------------------------
	// -- Radians to PTU positions

	protected double radsToPos (
		double rads, 
		double resolution) {

		// Turns radians into device positions; a resolution of 0 yields 0 rather than a division
		// by zero.
		if (resolution == 0.0)
			return 0.0;

		// Angles above 180 degrees become negative:

		if (rads > Math.PI)
			rads -= 2.0 * Math.PI * Math.floor ((rads + Math.PI) / (2.0 * Math.PI));

		// Resolution is in arc seconds per position; 57.29... is degrees per radian

		return rads * 57.29577951308232 * 3600.0 / resolution;
	}

	// ------------------------------------------------------------
	// -- PTU positions to radians

	protected double posToRads (
		double position,
		double resolution) {

		// Inverse of radsToPos; with a resolution of 180, 1800 positions gives 1800*180/3600 = 90
		// degrees, which is π/2.
		double rads = position * resolution / 3600.0 / 57.29577951308232;

		// Negative angles wrap into [0, 2 pi):

		if (rads < 0.0)
			rads = 2.0 * Math.PI - -rads;

		// With the single wrap above, -1800 positions becomes -π/2 plus 2π, which is 3π/2; the
		// result never goes negative for inputs down to one full turn.
		return rads;			
	}

	// ------------------------------------------------------------
	// -- Customize constraints

	@Override
	protected void setMuiConfiguration (CameraState state, boolean chng) {
		// Runs with the downloaded limits and rebuilds the speed constraints from them, so the
		// speed fields refuse values the device reported as out of range.
		DirectedPerceptionPTUState pt = (DirectedPerceptionPTUState) state;

		// Fix constraints on some that depend upon state:

		ni_panspeed.setConstraintsAndFix (new MoiConstraintLong (
						  (int) pt.panspeedmin,
						  (int) pt.panspeedmax));

		// The double limits are truncated by the cast, so a limit of 49.9 becomes 49.
		ni_tiltspeed.setConstraintsAndFix (new MoiConstraintLong (
						  (int) pt.tiltspeedmin,
						  (int) pt.tiltspeedmax));

		// Clamp the speeds into the limits:

		pt.panspeed = (int) Math.min (pt.panspeedmax, Math.max (pt.panspeedmin, pt.panspeed));
		// For a pan minimum of 50, a maximum of 2000 and a speed of 5000, the speed becomes 2000;
		// a speed of 10 becomes 50.
		pt.tiltspeed = (int) Math.min (pt.tiltspeedmax, Math.max (pt.tiltspeedmin, pt.tiltspeed));

		super.setMuiConfiguration (pt, chng);
	}

	// ------------------------------------------------------------
	// * Thread
	// * Poll the current position until stopped

	@Override
	public void run () {

		// Polls positions until stopp sets thrdflag; the state object is read and written without
		// locking.
		DirectedPerceptionPTUState pt = (DirectedPerceptionPTUState) state;

		// Runs at low priority so that polling yields to the user interface.
		Thread.currentThread().setPriority (2);

		while (! thrdflag) {

			// Sleep:

			try {
				// With auto update off, the loop still wakes at least every 1000 ms so it can
				// notice the stop flag or a new setting; with auto update on it sleeps pt.refresh
				// milliseconds.
				if (pt.autorefresh == 0)
					Thread.sleep (IntX.round (Math.max (1000.0, pt.refresh)));
				else
					Thread.sleep (IntX.round (pt.refresh));
			} catch (InterruptedException ee) {
			}

			// An interrupt only cuts the sleep short; no query runs unless the channel is open and
			// auto update is on.
			if (! isChannelOpen () || pt.autorefresh == 0)
				continue;

			try {
				// The status shows downloading only when at least one axis has a resolution and
				// will actually be queried.
				if (pt.panresolution > 0 || pt.tiltresolution > 0) {
					if (pan_status != null) {
						pan_status.setState (pan_status.DOWNLOADING);
					}
				}
			
				// Each axis is skipped until its resolution has been downloaded, because posToRads
				// would otherwise give 0.
				if (pt.panresolution > 0) {
					pt.panposition = posToRads (queryFlt ("PP"), pt.panresolution);
					ni_panposition.updateVar (pt.panposition);
				}
			} catch (SerialControlException ee) {
			}

			// Tilt has its own try, so a failed pan query does not stop the tilt query in the same
			// pass.
			try {
				if (pt.tiltresolution > 0) {
					pt.tiltposition = posToRads (queryFlt ("TP"), pt.tiltresolution);
					ni_tiltposition.updateVar (pt.tiltposition);
				}
			} catch (SerialControlException ee) {
			} finally {
				// The finally resets the status panel on every pass that reached the queries,
				// whatever the outcome, choosing its value from whether the channel is still open.
				if (pan_status != null) {
					pan_status.setState (isChannelOpen () 
						? 2
						: 0);
				}
			}
		}
	}

	// ------------------------------------------------------------
	// * Inherited
	// * State corrections recognized here.

	@Override
	protected void setStateConstraints (Object source, CameraState pt) {
		// Angles above π stand for negative device positions, as stored by posToRads, so they are
		// compared against the minimum limit, and angles up to π against the maximum.
		DirectedPerceptionPTUState ppt = (DirectedPerceptionPTUState) pt;

		// With panpositionmin stored as 201 degrees, a target of 190 degrees rises to 201, and a
		// target of 170 degrees with a maximum of 159 degrees drops to 159.
		if (ppt.pantarget > Math.PI)
			ppt.pantarget = Math.max (ppt.panpositionmin, ppt.pantarget);
		else
			ppt.pantarget = Math.min (ppt.panpositionmax, ppt.pantarget);

		if (ppt.tilttarget > Math.PI)
			ppt.tilttarget = Math.max (ppt.tiltpositionmin, ppt.tilttarget);
		else
			ppt.tilttarget = Math.min (ppt.tiltpositionmax, ppt.tilttarget);

		super.setStateConstraints (source, ppt);
	}

	// ------------------------------------------------------------
	// * Command
	// * Upload the changed targets and speeds

	@Override
	protected int camUploadState (java.io.OutputStream iosend, 
				      CameraState ac, 
				      CameraState changedstate) throws SerialControlException {
		// A null changedstate sends all four values; otherwise only the fields that differ from it
		// are sent.
		DirectedPerceptionPTUState toset        = (DirectedPerceptionPTUState) ac;
		DirectedPerceptionPTUState changedstate_ = (DirectedPerceptionPTUState) changedstate;

		if (changedstate_ == null ||
			toset.tilttarget != changedstate_.tilttarget) {
			// Tilt target, then pan target, then tilt speed, then pan speed; a pan target of 3π/2
			// at a resolution of 180 is sent as "PP-1800".
			send (iosend, "TP" + 
					Integer.toString (IntX.round (radsToPos (
						toset.tilttarget, 
						toset.tiltresolution))));
		}

		if (changedstate_ == null ||
			toset.pantarget != changedstate_.pantarget) {
			send (iosend, "PP" + 
					Integer.toString (IntX.round (radsToPos (
						toset.pantarget, 
						toset.panresolution))));
		}

		if (changedstate_ == null ||
			toset.tiltspeed != changedstate_.tiltspeed)
			send (iosend, "TS" + Integer.toString (toset.tiltspeed));

		if (changedstate_ == null ||
			toset.panspeed != changedstate_.panspeed)
			send (iosend, "PS" + Integer.toString (toset.panspeed));

		// The base class uploads its own fields after the PTU commands have gone out.
		return super.camUploadState (iosend, ac, changedstate);
	}

	// ------------------------------------------------------------
	// * Inherited
	// * Download the variables controlled by this interface

	@Override
	protected void camDownloadState (CameraState state) 
		throws SerialControlException {
		// Relies on resolutions already set by camDownloadID; it does not query them again.
		DirectedPerceptionPTUState pt = (DirectedPerceptionPTUState) state;

		// The speed replies are parsed as doubles and truncated to int.
		pt.panspeed        = (int) queryFlt ("PS");
		pt.tiltspeed       = (int) queryFlt ("TS");

		pt.panposition    = posToRads (queryFlt ("PP"), pt.panresolution);
		pt.tiltposition    = posToRads (queryFlt ("TP"), pt.tiltresolution);

		super.camDownloadState (pt);
	}

	// ------------------------------------------------------------
	// -- Send the command, retrying when talking to the device directly

	protected void send (java.io.OutputStream iosend, 
			     String unformcmd) throws SerialControlException {
		// Retries are made only on the direct-channel path; a failure writing to a supplied stream
		// is thrown at once.
		int tries = state.retries;

		while (true) {
			try {
				send1 (iosend, unformcmd);
				break;
			} catch (SerialControlException ee) {
				// With state.retries set to 2, a failing command is sent up to three times before
				// the last exception is thrown.
				if (iosend == null && tries > 0) {
					--tries;
					continue;
				}

				throw ee;
			}
		}
	}

	// ------------------------------------------------------------
	// -- Send the command and check the acknowledgement

	protected synchronized void send1 (java.io.OutputStream iosend, 
			     String unformcmd) throws SerialControlException {
		// When a stream is given, the command is just written with CR and no reply is read; an
		// IOException is wrapped as a SerialControlException.
		if (iosend != null) {
			try {
				iosend.write (StringX.getLowBytes (unformcmd + "\r"));
			} catch (IOException ee) {
				throw new SerialControlException (
					-22, 
					errorMessage (SerialControlException.mesgIO, ee.getMessage()));
			}

			return;
		}

		// Incoming bytes are polled and discarded before sending, so a late reply to an earlier
		// command is not taken as this command's acknowledgement.
		rs232.rcvPollAndQueue ();
		rs232.rcvQueueRemoveAllElements ();

		rs232.xmt (StringX.getLowBytes (unformcmd + "\r"));

		logXmt (unformcmd + "\r");

		// Wait for a reply, abort with timeout.  Wait for the read timeout in ms.

		long oldtime = System.currentTimeMillis ();

		// Waits until a reply ending in CR-LF has arrived or state.timeout milliseconds have
		// passed since the send.
		while (oldtime + state.timeout 
					> System.currentTimeMillis ()) {
			rs232.rcvPollAndQueue ();
			rs232.rcvMergeElements ();

			// Got a whole reply?

			if (rs232.rcvHasCRNL ())
				break;

			// Sleeps 10 ms during the first 100 ms to catch quick replies, and 25 ms after that.
			rs232.sleep ((System.currentTimeMillis() - oldtime < 100) 
				? 10 
				: 25);

			if (pan_status != null)
				pan_status.tickle (); // For activity
		}

		rs232.rcvMergeElements ();

		// An empty queue after the timeout is reported as no response, naming the command that was
		// sent.
		if (rs232.rcvQueueSize() == 0) {
			throw new SerialControlException (-20, 
					errorMessage (
						SerialControlException.mesgNoResponse,
							  unformcmd));
		}

		// Only the first queued element is used as the reply and then removed; anything left over
		// is discarded by the next send or query.
		byte[] received = rs232.rcvQueueElementAt (0);

		logRcv (received);
		rs232.rcvQueueRemoveElementAt (0);

		String reply = new String (received);

		// The acknowledgement must be exactly "*" plus CR-LF; any other reply, even one starting
		// with '*', is thrown as a bad response that includes the reply text.
		if (reply.equals ("*\r\n"))
			return;

		throw new SerialControlException (-15,
			errorMessage (
				SerialControlException.mesgBadResponse,
					  unformcmd,
					  reply));
	}

	/** Return the response to a command, without the leading '*'
	  * and the trailing CR-LF.  Retries on failure. */
	protected String query (String unformcmd) 
		throws SerialControlException {
		// A minimum timeout of 0 means state.timeout alone decides how long to wait.
		return query (unformcmd, 0);
	}

	/** Like above but with a minimum timeout in milliseconds. */
	protected String query (String unformcmd, int tmor) 
		throws SerialControlException {
		// Unlike send, query retries on any failure, including a malformed reply, up to
		// state.retries extra times.
		int tries = state.retries;

		while (true) {
			try {
				return query1 (unformcmd, tmor);
			} catch (SerialControlException ee) {
				if (tries > 0) {
					--tries;
					continue;
				}

				throw ee;
			}
		}
	}

	// ------------------------------------------------------------
	// -- Send the command and return the response from the interface.

	protected synchronized String query1 (String unformcmd, int tmor)
					throws SerialControlException {
		// Clears stale input before sending, as send1 does, so the reply read below belongs to
		// this command.
		rs232.rcvPollAndQueue ();
		rs232.rcvQueueRemoveAllElements ();
		rs232.xmt (StringX.getLowBytes (unformcmd + "\r"));

		logXmt (unformcmd + "\r");

		// Wait for a reply, abort with timeout.  Wait for the read timeout in ms.

		long oldtime = System.currentTimeMillis ();

		// Waits for the longer of tmor and state.timeout; with tmor 2000 and a timeout of 500, it
		// waits up to 2000 ms.
		while (oldtime + Math.max (tmor, state.timeout)
					> System.currentTimeMillis ()) {
			rs232.rcvPollAndQueue ();
			rs232.rcvMergeElements ();

			// Got a whole reply?

			if (rs232.rcvHasCRNL ())
				break;

			// Polls every 5 ms during the first 100 ms, then every 25 ms.
			rs232.sleep ((System.currentTimeMillis() - oldtime < 100) 
				? 5 
				: 25);

			if (pan_status != null)
				pan_status.tickle (); // For activity
		}

		rs232.rcvMergeElements ();

		if (rs232.rcvQueueSize() == 0) {
			throw new SerialControlException (-20, 
					errorMessage (
						SerialControlException.mesgNoResponse,
							  unformcmd));
		}

		byte[] received = rs232.rcvQueueElementAt (0);

		logRcv (received);
		rs232.rcvQueueRemoveElementAt (0);

		String reply = new String (received);

		// Get the response portion:

		if (! reply.startsWith("*") || ! reply.endsWith("\r\n"))
			throw new SerialControlException (-15,
				errorMessage (
					SerialControlException.mesgBadResponse,
						  unformcmd,
						  reply));

		// For the reply "* 185.1428" plus CR-LF, dropping the '*', the CR-LF and the surrounding
		// spaces leaves "185.1428".
		reply = reply.substring (1);
		return reply.substring (0, reply.length() - 2).trim ();
	}

	// ------------------------------------------------------------
	// * Inherited

	@Override
	public void muiAction (Object from, Object what, Object data) {
		// Switching tabs only re-runs setMuiDisable, which shows or hides the position box.
		if (from == card) {
			setMuiDisable (state);
			return;
		} else if (from == btn_camCommand[1]) {

			// The baud change is sent straight over the channel here and then applied locally; a
			// failure is swallowed and the local rate stays unchanged.
			try {
				int newbaudrate = lst_newbaud.         getTheVar().get();
				boolean setdef =  on_newbaudisdefault. getTheVar().get() == 1;

				send (null, "@(" + 
					    Integer.toString (newbaudrate) + ",0," +
					    (setdef ? "T)" : "F)"));

				baudChannel (newbaudrate);
			} catch (SerialControlException ee) {
			}

			return;
		}

		// Keep state consistent

		if (from instanceof MuiInput)
			getMuiInput (from);

		super.muiAction1 (from, what);

		// Waking the poller makes a new interval or auto-update setting apply at once; without it,
		// a change from 60000 to 500 would wait out the old 60-second sleep.
		if (from == ni_refresh || from == on_autorefresh) {

			// Wake the polling thread:
			Thread thrd_ = this.thrd;

			if (thrd_ != null)
				thrd_.interrupt ();
		}	
	}

	// ------------------------------------------------------------
	// -- Query a numeric response

	protected double queryFlt (String unformcmd)
				throws SerialControlException {
		// Goes through query, so transport and format errors are retried, but a reply that is not
		// a number fails at once.
		String reply = query (unformcmd);

		try {
		 	return Double.valueOf (reply).doubleValue ();
		} catch (NumberFormatException ee) {
			// A non-numeric reply is reported as a bad response carrying the reply text, the same
			// as a malformed frame.
			throw new SerialControlException (-15,
				errorMessage (
					SerialControlException.mesgBadResponse,
						  unformcmd,
						  reply));
		}
	}

	// ------------------------------------------------------------
	public void setState (DirectedPerceptionPTUState newstate) {
		// An equal state is ignored, so no update is pushed to the base class.
		if (state.equals (newstate))
			return;

		// The held state object is updated from newstate through copy and then passed on, so the
		// reference stays the same object that the methods above already use.
		newstate.copy (newstate, state);
		super.setCameraState (state);
	}

	// ------------------------------------------------------------
	public DirectedPerceptionPTUState getState () {
		// Returns the result of state.clone() rather than the held state object itself.
		return (DirectedPerceptionPTUState) state.clone ();
	}

}
