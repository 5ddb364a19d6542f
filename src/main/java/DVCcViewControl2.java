/*
 * Builds a camera control panel on top of DVC1300Control2 and keeps its widgets, a DVCcViewState
 * and the serial connection in step. The panel holds gain, offset, exposure, intensifier,
 * connection and preset controls. A user action reaches muiAction, which first copies widget
 * values into the state through getMuiInput. It then translates the state with xlateToSuper and
 * forwards a matching control to the superclass handler, muiAction1. After that it refreshes
 * ranges and enabled flags through setMuiConstraints and setMuiDisable. Ten preset buttons in two
 * groups each map to a properties file under settingsDir, and the last state is written on dispose
 * and read back in showAndTell. Overridden hooks test lst_camera for null, so they do nothing
 * until the constructor has built all controls.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Properties;

/**
 * Reuses the superclass's serial handling, state translation and some of its controls (lst_bin,
 * lst_slowscan, lst_intenseModes, lst_expmode), and adds its own copies with a trailing 2.
 */
class DVCcViewControl2 extends DVC1300Control2 {

  	/**
  	 * Preset buttons: row 0 holds the normal presets and row 1 the intensifier presets, five in
  	 * each. Only one row is shown at a time, through flip_settings.
  	 */
  	MuiButton[][]		btn_settings = new MuiButton[2][5];
  	/**
  	 * Index 0 is placed on the main panel and index 1 in the setup dialog; both are forwarded to
  	 * the notifee.
  	 */
  	MuiButton[]			btn_help = new MuiButton[2];
	MuiButton			btn_whitebalance;
    MuiButton			btn_search;
    /**
     * Its variable mirrors the connection: 1 after a successful open or in offline mode, 0
     * otherwise. Every open, close or search resets it from isChannelOpenOrOffline.
     */
    MuiOnBtnInput		on_connect;
	MuiOnBtnInput		on_autobrite;
	MuiListInput		lst_port1;
    /**
     * Offers the ports found open at construction; its value is the full port string, copied into
     * state.port3 and used on the next connect.
     */
    MuiLostInput		lst_port3;
	MuiLostInput		lst_camera;
    MuiListInput		lst_expmode;
    MuiListInput		lst_resetmode;  
    MuiListInput		lst_bin2;  
	MuiListInput		lst_slowscan2;
    MuiButton			btn_setup;
    MuiButton			btn_intensify;
    MuiButton			btn_intensify2;
    MuiButton			btn_aoiall;
    MuiButton			btn_aoisub;
	/**
	 * Created on the first Setup press and set back to null when the dialog reports its own
	 * disposal through muiAction; every access is inside synchronized(this).
	 */
	MuiDialog			dlg_options;
	/**
	 * Shows one timing control at a time, chosen by the camera mode in setMuiConstraints.
	 */
	MuiFlip				flip_exp2;
	/**
	 * Switches between the normal exposure box and the intensifier pulse box.
	 */
	MuiFlip				flip_exp3;
	MuiFlip				flip_settings;
	/**
	 * Shows white balance for cameras without an intensifier and the intensifier buttons for
	 * cameras with one.
	 */
	MuiFlip				flip_btn;
	/**
	 * Shows TWAIN or Image-Pro acquire buttons, depending on which card sourceryConnected reports.
	 */
	MuiFlip				flip_sourcery;
	/**
	 * Holds the intensifier gain slider; hidden at start and toggled by the Ctrl button.
	 */
	MuiPanel			box_intense;
  	MuiNumInput			ni_gain2;			
  	MuiNumInput			ni_shutter2;			
	MuiNumInput			ni_frameexposure2;			
	MuiNumInput			ni_ultralongexp2;			
  	MuiNumInput			ni_offset2;
	MuiNumInput			ni_intensePulseDuration2;
	MuiNumInput			ni_intensePulseDelay2;
	MuiNumInput			ni_intenseGain2;

	MuiButton			btn_twainacq;			
	MuiButton			btn_twaincan;			
	MuiButton			btn_imageproacq;			
	MuiButton			btn_imageprocan;			

	/**
	 * Counts the usable ports added to lst_port3; when it is above 1 the user's choice in
	 * state.port3 decides the port, otherwise activeGuiPort3 does.
	 */
	int					nGuiPorts = 0;
	int					activeGuiPort;
	/**
	 * Holds the last usable port seen while filling lst_port3; it stays empty if no port
	 * qualified.
	 */
	String				activeGuiPort3 = "";
	/**
	 * Directory for the preset files and the last-state file.
	 */
	String				settingsDir;
		
  	/**
  	 * Builds every control first, then lays them out, applies the configuration, reads preset
  	 * labels and finally connects unless the flags suppress it. That order matters: the hooks that
  	 * test lst_camera only work once the controls exist.
  	 */
  	public DVCcViewControl2(MuiInputee inputee, DVCcViewState state, SerialControlParms parms, String defaultGuiPort, String visitenstr, SerialControl serialcontrol, String portlist, MuiButton btn_aoiall, MuiButton btn_aoisub, MuiPanel pck_aoi, String settingsdir, int flags) {
		// The port list given to the superclass has ",NoActivity" appended.
		super(inputee, state, parms, defaultGuiPort, visitenstr, serialcontrol, portlist + ",NoActivity", flags);
		this.btn_aoiall = btn_aoiall;
		this.btn_aoisub = btn_aoisub;
		settingsDir = settingsdir;

		// Start with logging off
		state.logging = 0;

		// Intensifier starts switched off
		state.intenseOn = 0;
	
		// Define all muinput-elements.
		MoiFrases mpg = new MoiFrases(getClass());

		// The connect toggle always starts at 0; showAndTell sets it once the port has been
		// opened.
		on_connect = new MuiOnBtnInput(this, new RefIntVar(0), 1, 1, mpg, "Connect", true, true, 0);
		on_autobrite = new MuiOnBtnInput(this, new RefIntVar(state.autobrite), 1, 1, mpg, "Auto Brite", true, true, 0);

		btn_help[0] = new MuiButton(this, mpg, "?");
		btn_help[1] = new MuiButton(this, mpg, "?");

		// Row 0 buttons are labelled "Setting 0" to "Setting 4"; loadSettings may replace the
		// labels with names stored in the files.
		for (int ii = 0; ii < btn_settings[0].length; ii++)
		    btn_settings[0][ii] = new MuiButton(this, mpg, "Setting " + ii, null, 128);
		
		for (int ii = 0; ii < btn_settings[1].length; ii++)
		    btn_settings[1][ii] = new MuiButton(this, mpg, "Setting " + ii, "Intensifier Setting " + ii, 128);

		btn_whitebalance = new MuiButton(this, mpg, "White Bal.");
		// The Search button exists only when the parameters report search ports, so every later
		// use checks btn_search for null.
		if (parms.guiSearchPort().length > 0)
			btn_search = new MuiButton(this, mpg, "Search");
		btn_setup = new MuiButton(this, mpg, "Setup");
		btn_intensify2 = new MuiButton(this, mpg, "Intensifier");
		btn_intensify = new MuiButton(this, mpg, "Ctrl");

		// The initial mode list; setMuiConfiguration rebuilds it once the intensifier presence is
		// known. Each item stores a code, for example 115 for Short Exposure.
		lst_expmode = new MuiListInput(this, new RefIntVar(state.expmode), mpg, "", "Exposure Mode",
				MuiStyle.intWidth, true, 0);
		lst_expmode.addItem(mpg, "Short Exposure", 115);
		lst_expmode.addItem(mpg, "Normal Exposure", 110);
		lst_expmode.addItem(mpg, "Long Exposure", 108);
		// Ultra-long exposure is offered only on the 1312 and 1412 series.
		if (is1312Series || is1412Series)
			lst_expmode.addItem(mpg, "Ultra Long Exp.", 117);
		lst_expmode.addItem(mpg, "Pulse Driven Exp.", 112);
		lst_expmode.fixVar();

		// Filled from the open ports. An entry whose first character is code 0 is skipped, and the
		// rest of the entry after that first character is shown as the label.
		lst_port3 = new MuiLostInput(this, new RefObjectVar(parms.port), mpg, "", "Setup Port", MuiStyle.intWidth, true, 0);
        String[] openports = parms.guiOpenPorts(false);
        for (int ii = 0; ii < openports.length; ii++)
            if ((int)openports[ii].charAt(0) != 0) {
                // The label drops the first character, but the stored value keeps the full string,
                // so port3 and activeGuiPort3 carry it whole.
                lst_port3.addItem(mpg, openports[ii].substring(1), openports[ii]);
                nGuiPorts++;
                activeGuiPort3 = openports[ii];
            }

		// Each binning entry stores a code; the 2×2, 4×4 and 8×8 choices are added only for the
		// 1312 and 1412 series.
		lst_bin2 = new MuiListInput(this, new RefIntVar(state.binning), mpg, "", "Setup Binning", 0, true, 0);
		lst_bin2.addItem(mpg, "1 × 1", 257);
		lst_bin2.addItem(mpg, "1 × 2", 258);
		if (is1312Series || is1412Series) {
			lst_bin2.addItem(mpg, "2 × 2", 514);
			lst_bin2.addItem(mpg, "4 × 4", 1028);
			lst_bin2.addItem(mpg, "8 × 8", 2056);
		}
		lst_bin.fixVar();

		// The scan-rate list exists only on the 1312 and 1412 series; elsewhere lst_slowscan2
		// stays null and all its uses are guarded.
		if (is1312Series || is1412Series) {
			lst_slowscan2 = new MuiListInput(this, new RefIntVar(state.slowscan), mpg, "", "Setup Scan Rate", MuiStyle.intWidth, true, 0);
			lst_slowscan2.addItem(mpg, "20 MHz", 1);
			lst_slowscan2.addItem(mpg, "10 MHz", 2);
			lst_slowscan2.addItem(mpg, "5 MHz", 4);
			lst_slowscan2.addItem(mpg, "2.5 MHz", 8);
			lst_slowscan.fixVar();
		}

		lst_resetmode = new MuiListInput(this, new RefIntVar(state.resetmode), mpg, "", "Setup Reset", MuiStyle.intWidth, true, 0);
		lst_resetmode.addItem(mpg, "Disabled", 0);
		lst_resetmode.addItem(mpg, "Enabled", 1);
		lst_resetmode.fixVar();

		// Camera models depend on the series flags and on whether visitenstr contains "1312",
		// "1310" or "1412". For example, a 1312-series build whose string holds both "1312" and
		// "1310" offers six models.
		lst_camera = new MuiLostInput(this, new RefObjVar(state.cameramodel), mpg, "", "Camera Type", MuiStyle.intWidth, true, 0);
		if (is1300Series) {
			lst_camera.addItem(mpg, "1300", "1300");
			lst_camera.addItem(mpg, "1300C", "1300C");
			lst_camera.addItem(mpg, "1310", "1310");
			lst_camera.addItem(mpg, "1310C", "1310C");
		}
		if (is1312Series && visitenstr.indexOf("1312") >= 0) {
			lst_camera.addItem(mpg, "1312", "1312");
			lst_camera.addItem(mpg, "1312C", "1312C");
			lst_camera.addItem(mpg, "1312AM", "1312AM");
			lst_camera.addItem(mpg, "1312AC", "1312AC");
		}
		if (is1312Series && visitenstr.indexOf("1310") >= 0) {
			lst_camera.addItem(mpg, "1310AM", "1310AM");
			lst_camera.addItem(mpg, "1310AC", "1310AC");
		}
		if (is1412Series && visitenstr.indexOf("1412") >= 0) {
			lst_camera.addItem(mpg, "1412AM", "1412AM");
			lst_camera.addItem(mpg, "1412AC", "1412AC");
		}
		
  		// The gain slider has 155 positions from -8.2 to 22.6 dB, and each arrow press moves it by
  		// 2.0.
  		ni_gain2 = new MuiNumInput(this, mpg, "", "Gain", new RefDblVar(state.gain), 
			new MoiConstraintDbl(-8.2, 22.6, 'i', 155), new MoiStrDbl(102, 1, MuiStyle.intWidth), new MoiIncDecDbl(2.0), MuiStyle.intWidth / 2, -858718208);
		// The tick slots pair with lbls and clrs by index: 0 and 154 are the two ends of the
		// 155-position slider, and slots 2 to 7 are filled in below.
		int[] ticks = {0, 154, 0, 0, 0, 0, 0, 0};
		String[] lbls = { "-8.2", "22.6", "0dB", "10", null, null, null, null };
		Color[] clrs = { null, null, null, null, null, null, null, null };

		// gainInterpolation1 turns a dB value into a slider position, so the 0, 10 and 20 dB marks
		// and the -5, 5 and 15 dB marks fall where those gains sit.
		ticks[2] = IntX.round(gainInterpolation1(0.0));
		ticks[3] = IntX.round(gainInterpolation1(10.0));
		ticks[4] = IntX.round(gainInterpolation1(20.0));
		ticks[5] = IntX.round(gainInterpolation1(-5.0));
		ticks[6] = IntX.round(gainInterpolation1(5.0));
		ticks[7] = IntX.round(gainInterpolation1(15.0));
		lbls[2] = "0" + mpg.units("dB");
		// The warning colour marks the -8.2 end and the -5 dB tick, which flags the negative-gain
		// part of the scale.
		clrs[0] = MuiStyle1.warnhighlightColor;
		clrs[5] = MuiStyle1.warnhighlightColor;
		ni_gain2.getScrollPot().setTicks(ticks, lbls, clrs);
		ni_gain2.getScrollPot().setMinimumSize(144, 0);

  		// Starts with the -15 to 32 range; setMuiConfiguration may switch it to -7.5 to 40.625
  		// depending on the firmware version.
  		ni_offset2 = new MuiNumInput(this, mpg, "", "Offset", new RefDblVar(state.offset), 
			new MoiConstraintDbl(-15.0, 32.0, 'i', 155), new MoiStrDbl(102, 1, MuiStyle.intWidth), new MoiIncDecDbl(2.0), MuiStyle.intWidth / 2, -858718208);
		ni_offset2.getScrollPot().setMinimumSize(144, 0);
		
		// The range runs from 1000/frameRate to 120000/frameRate in 121 positions, which is 120
		// steps of exactly one frame period. The display scale is 0.001, and setMuiConstraints
		// recomputes these limits.
		ni_frameexposure2 = new MuiNumInput(this, mpg, "", "Frame Integration Period", new RefDblVar(state.frameexposure),
				new MoiConstraintDbl(1000.0/infoFrameRate(state), 120000.0/infoFrameRate(state),
						'i', 121), new MoiStrDblScale(0.001, 102, 3, MuiStyle.intWidth), new MoiIncDecDbl(1000.0/infoFrameRate(state)),
				1 + MuiStyle.intWidth / 2, -590282752);
		ni_frameexposure2.getScrollPot().setMinimumSize(138, 0);

		if (is1312Series || is1412Series) {
			// Starts with equal low and high limits; setMuiConstraints sets the real range. For
			// example, at a frame rate of 12 it becomes 30000 to 900000 in 88 positions.
			ni_ultralongexp2 = new MuiNumInput(this, mpg, "", "Ultra-Long Exposure Period", new RefDblVar(state.ultralongexposure),
					new MoiConstraintDbl(120000.0/infoFrameRate(state), 120000.0/infoFrameRate(state),
							'i', 2048), new MoiStrDblScale(1.0/60000, 102, 2, MuiStyle.intWidth), new MoiIncDecDbl(1.2E6/infoFrameRate(state)),
					1 + MuiStyle.intWidth / 2, -590282752);
			ni_ultralongexp2.getScrollPot().setMinimumSize(138, 0);
		}

		// Covers 1000 to 80000 in 256 positions, so one arrow press (79000/255, about 309.8) moves
		// exactly one position.
		ni_intenseGain2 = new MuiNumInput(this, mpg, "", "Intensifier Gain", new RefDblVar(state.intenseGain), 
                                new MoiConstraintDbl(1000, 80000, 'i', 256), new MoiStrDbl(102, 2, MuiStyle.intWidth), new MoiIncDecDbl(79000.0/255), 
                                MuiStyle.intWidth / 2, -590282752);
  		ni_intenseGain2.getScrollPot().setMinimumSize(500, 0);
		
		// Covers 25 to 82250 in 3290 positions, because 25 × 3290 = 82250. setMuiConstraints
		// narrows the range according to the intensifier mode.
		ni_intensePulseDuration2 = new MuiNumInput(this, mpg, "", "Intensifier Pulse Duration", new RefDblVar(state.intensePulseDuration), 
                                new MoiConstraintDblTime(25.0, 82250.0, 'i', 3290), new MoiStrDblTime(102, 3, MuiStyle.intWidth, 3, 1, 1), new MoiIncDecDbl(100.0), 
                                                   MuiStyle.intWidth / 2, -590282752);
		ni_intensePulseDuration2.getScrollPot().setMinimumSize(138, 0);

		// Covers 0 to 10 in 201 positions (steps of 0.05), while an arrow press moves by 1.0. It
		// is placed only in the setup dialog.
		ni_intensePulseDelay2 = new MuiNumInput(this, mpg, "Pulse Delay", "Intensifier Pulse Delay", new RefDblVar(state.intensePulseDelay), 
                                new MoiConstraintDbl(0, 10, 'i', 201), new MoiStrDbl(102, 2, MuiStyle.intWidth), new MoiIncDecDbl(1.0), MuiStyle.intWidth, -926875616);
		
		// Runs from one line period to 1020 line periods in 256 positions, with an arrow step of 4
		// line periods; setMuiConstraints widens the range for the 1312 and 1412 series.
		ni_shutter2 = new MuiNumInput(this, mpg, "", "Shutter Period", new RefDblVar(state.shutter),
				new MoiConstraintDbl(infoLinePeriod(state), 1020.0 * infoLinePeriod(state),
						'i', 256), new MoiStrDbl(102, 2, MuiStyle.intWidth), new MoiIncDecDbl(4.0 * infoLinePeriod(state)),
				1 + MuiStyle.intWidth / 2, -590282752);
		ni_shutter2.getScrollPot().setMinimumSize(138, 0);

		// One button for acquire and another for cancel
		btn_twainacq = new MuiButton(this, mpg, "TWAIN Acquire", 64);
		btn_twaincan = new MuiButton(this, mpg, "TWAIN Cancel", 64);
		btn_imageproacq = new MuiButton(this, mpg, "Image-Pro Snap", 64);
		btn_imageprocan = new MuiButton(this, mpg, "Image-Pro Cancel", 64);

		// Copy the initial input values into the state.
		getMuiInput(state, null);
		
		// The five normal presets sit in one row; pp_settings2 below holds the intensifier row.
		MuiPanel pp_settings = new MuiPanel(new GridLayout(1, 0, 4, 4));
		for (int ii = 0; ii < btn_settings[0].length; ii++)
		    pp_settings.swingAdd(btn_settings[0][ii]);
		
		MuiPanel pp_settings2 = new MuiPanel(new GridLayout(1, 0, 4, 4));
		for (int ii = 0; ii < btn_settings[1].length; ii++)
		    pp_settings2.swingAdd(btn_settings[1][ii]);
		
		// The key " " shows the normal presets and "I" the intensifier presets;
		// setMuiConfiguration picks one based on intenseId.
		flip_settings = new MuiFlip();
		flip_settings.add(" ", pp_settings);
		flip_settings.add("I", pp_settings2);

		// Set top-level GUI component array.
		MuiPanel pp0 = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(pp0, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_twainacq);
		AwtX.gridBagAdd(pp0, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_twaincan);

		MuiPanel pp1 = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(pp1, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_imageproacq);
		AwtX.gridBagAdd(pp1, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_imageprocan);

		MuiPanel pp2 = new MuiPanel(new GridBagLayout());

		// " " is an empty panel, "T" holds the TWAIN buttons and "I" the Image-Pro buttons;
		// sourceryConnected and sourceryDisconnected switch between them.
		flip_sourcery = new MuiFlip();
		flip_sourcery.add(" ", pp2);
		flip_sourcery.add("T", pp0);
		flip_sourcery.add("I", pp1);

		// The left column: the Connect toggle above the Setup button, with the acquire flip panel
		// attached below it.
		MuiPanel pl = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(pl, 0, 0, 2, 1, GridBagConstraints.NORTHEAST, GridBagConstraints.HORIZONTAL, on_connect);
		AwtX.gridBagAdd(pl, 0, 1, 2, 1, GridBagConstraints.NORTHEAST, GridBagConstraints.HORIZONTAL, btn_setup);

		MuiBoxN pp_gainnum = new MuiBoxN(mpg, "Gain (dB)", new GridBagLayout());
		AwtX.gridBagAdd(pp_gainnum, -1, 0, 3, 1, GridBagConstraints.EAST, GridBagConstraints.NONE, ni_gain2.getScrollPot(), new Insets(0, 0, 0, 0));
		AwtX.gridBagAdd(pp_gainnum, -1, 0, 1, 1, GridBagConstraints.EAST, ni_gain2, new Insets(0, 0, 0, 0));

		MuiBoxN pp_offsetnum = new MuiBoxN(mpg, "Offset (%)", new GridBagLayout());
		AwtX.gridBagAdd(pp_offsetnum, -1, 0, 3, 1, GridBagConstraints.EAST, GridBagConstraints.NONE, ni_offset2.getScrollPot(), new Insets(0, 0, 0, 0));
		AwtX.gridBagAdd(pp_offsetnum, -1, 0, 1, 1, GridBagConstraints.EAST, ni_offset2, new Insets(0, 0, 0, 0));

		MuiPanel pp_exp = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(pp_exp, -1, -1, 3, 1, GridBagConstraints.EAST, GridBagConstraints.NONE, ni_frameexposure2.getScrollPot(), new Insets(0, 0, 0, 0));
		AwtX.gridBagAdd(pp_exp, -1, -1, 1, 1, GridBagConstraints.EAST, ni_frameexposure2, new Insets(0, 0, 0, 0));

		MuiPanel pp_shutter = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(pp_shutter, -1, 0, 3, 1, GridBagConstraints.EAST, GridBagConstraints.NONE, ni_shutter2.getScrollPot(), new Insets(0, 0, 0, 0));
		AwtX.gridBagAdd(pp_shutter, -1, 0, 1, 1, GridBagConstraints.EAST, ni_shutter2, new Insets(0, 0, 0, 0));

		MuiPanel pp_empty = new MuiPanel(new GridBagLayout());
		MuiPanel pp_ultra = new MuiPanel(new GridBagLayout());
		if (ni_ultralongexp2 != null) {
			AwtX.gridBagAdd(pp_ultra, -1, 0, 3, 1, GridBagConstraints.EAST, GridBagConstraints.NONE, ni_ultralongexp2.getScrollPot(), new Insets(0, 0, 0, 0));
			AwtX.gridBagAdd(pp_ultra, -1, 0, 1, 1, GridBagConstraints.EAST, ni_ultralongexp2, new Insets(0, 0, 0, 0));
		}

		// Keys: "S" shutter slider, "F" frame integration slider, "N" nothing, and "U" ultra-long
		// slider (left empty when that control is not built).
		flip_exp2 = new MuiFlip();
		flip_exp2.add("S", pp_shutter);
		flip_exp2.add("F", pp_exp);
		flip_exp2.add("N", pp_empty);
		flip_exp2.add("U", pp_ultra);
		MuiBoxN pp_exposure = new MuiBoxN(mpg, "Exposure", new GridBagLayout());
		AwtX.gridBagAdd(pp_exposure, 0, 0, 1, 1, GridBagConstraints.EAST, flip_exp2);

		MuiBoxN pp_intensepulse = new MuiBoxN(mpg, "Intensifier Pulse Duration", new GridBagLayout());
		AwtX.gridBagAdd(pp_intensepulse, -1, 0, 3, 1, GridBagConstraints.EAST, GridBagConstraints.NONE, ni_intensePulseDuration2.getScrollPot(), new Insets(0, 0, 0, 0));
		AwtX.gridBagAdd(pp_intensepulse, -1, 0, 1, 1, GridBagConstraints.EAST, ni_intensePulseDuration2, new Insets(0, 0, 0, 0));

		// flipper for normal or intense
		flip_exp3 = new MuiFlip();
		// "N" shows the normal exposure box and "I" the intensifier pulse box; setMuiConstraints
		// chooses between them.
		flip_exp3.add("N", pp_exposure);
		flip_exp3.add("I", pp_intensepulse);

		MuiPanel pp_intensify = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(pp_intensify, 0, -1, 1, 1, GridBagConstraints.EAST, btn_intensify2);
		AwtX.gridBagAdd(pp_intensify, 1, -1, 1, 1, GridBagConstraints.WEST, btn_intensify);
		// "C" shows White Bal. and "I" shows the Intensifier and Ctrl buttons.
		flip_btn = new MuiFlip();
		flip_btn.add("C", btn_whitebalance);
		flip_btn.add("I", pp_intensify);

		MuiBoxN pp_intensegain = new MuiBoxN(mpg, "Intensifier Gain", new GridBagLayout());
		AwtX.gridBagAdd(pp_intensegain, -1, 0, 6, 1, GridBagConstraints.EAST, GridBagConstraints.NONE, ni_intenseGain2.getScrollPot(), new Insets(0, 0, 0, 0));
		AwtX.gridBagAdd(pp_intensegain, -1, 0, 1, 1, GridBagConstraints.EAST, ni_intenseGain2, new Insets(0, 0, 0, 0));
		
		// Attached below the main group and hidden until Ctrl is pressed; muiAction then re-packs
		// the parent window so its size follows.
		box_intense = new MuiPanel(new BorderLayout());
		box_intense.swingAdd(BorderLayout.CENTER, pp_intensegain);
		box_intense.setVisible(false);

		// Stacks the gain, offset and exposure boxes side by side, each three grid cells wide.
		MuiPanel pp_niold = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(pp_niold, -1, 0, 3, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, pp_gainnum, new Insets(0, 0, 0, 0));
		AwtX.gridBagAdd(pp_niold, -1, 0, 3, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, pp_offsetnum, new Insets(0, 0, 0, 0));
		AwtX.gridBagAdd(pp_niold, -1, 0, 3, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, flip_exp3, new Insets(0, 0, 0, 0));

		// Removes whatever the superclass placed on this panel before the layout below is
		// installed.
		this.removeAll();

		// On screens at least 800 pixels wide the two columns sit directly in this panel; narrower
		// screens get the same content wrapped in a scroll panel.
		if (MuiAWT.getScreenWorkWidth() >= 800) {
			this.swingSetLayout(new BorderLayout());

			MuiContainer pp_nigroup = new MuiBorderPanel(pp_niold, null, null, null,
					new MuiFlowPanel(
							pck_aoi, flip_settings, btn_help[0], flip_btn, on_autobrite, lst_expmode
					));
			MuiContainer pp_setupgrp = new MuiBorderPanel(pp_nigroup, null, null, null, box_intense);

			this.swingAdd(BorderLayout.WEST, new MuiBorderPanel(pl, null, null, null, flip_sourcery));
			this. swingAdd(BorderLayout.EAST, pp_setupgrp);
		}
		else {
			// This needs to be in a scroll-panel.
			MuiContainer pp_nigroup = new MuiBorderPanel(pp_niold, null, null, null,
					new MuiFlowPanel(
							pck_aoi, flip_settings, btn_help[0], flip_btn, on_autobrite, lst_expmode
					));
			MuiContainer pp_setupgrp = new MuiBorderPanel(pp_nigroup, null, null, null, box_intense);
			MuiPanel pp_nlpanel = new MuiPanel(new BorderLayout());
			pp_nlpanel.swingAdd(BorderLayout.WEST, new MuiBorderPanel(pl, null, null, null, flip_sourcery));
			pp_nlpanel.swingAdd(BorderLayout.EAST, pp_setupgrp);

			this.swingSetLayout(new BorderLayout());
			MuiScrollPanel pp_scrolled = new MuiScrollPanel(pp_nlpanel); 
			this.swingAdd(BorderLayout.CENTER, pp_scrolled);

		}

		// Applies the offset range, ticks and mode list for the current state before the preset
		// labels are read.
		setMuiConfiguration(state, false);

		// Load settings files
		for (int ii = 0; ii < btn_settings.length; ii++)
		    for (int jj = 0; jj < btn_settings[ii].length; jj++)
		        loadSettings(ii, jj, false, true);

		// Flag 0x2000 skips loading the last state and connecting here
		if ((flags & NOSHOWANDTELL) == 0)
			showAndTell();
	}
	
	/**
	 * Reads the last saved state, applies its ranges and enabled flags, and then opens the serial
	 * port. Returns at once if the controls are not built yet.
	 */
	@Override
  	public void showAndTell() {
		if (lst_camera == null)
			return;

		// Try to load the last settings
        loadSettings(new MoiFile(settingsDir, "C-View_setting_last.ini").getAbsolutePath(), null, false, false);	

		// Constraints come before setMuiDisable because enabling depends on the mode values that
		// the constraints may clamp.
		setMuiConstraints(null, (DVCcViewState)state);
		setMuiDisable((DVCcViewState)state);

        // When more than one port is usable, the port stored in the loaded state wins; otherwise
        // the single or last usable port is used, which may be the empty string.
        SerialControlParms parm = pck_rs232parm.getParms();

        if (nGuiPorts > 1)
            parm.port = ((DVCcViewState)state).port3;
        else 
            parm.port = activeGuiPort3;
        
        rs232open(parm, false);
		// Reflects the outcome of the open attempt on the Connect toggle.
		on_connect.updateVar((isChannelOpenOrOffline()) ? 1 : 0);
    }
	
/**
 * There may be several dialogs belonging to this object.  It is their responsibility
 * to inform this object of their disposal.
 */
	@Override
	public void dispose() {
		// Closed under the same lock muiAction uses to create and clear dlg_options.
		synchronized (this) {
			if (dlg_options != null)
				dlg_options.dispose();
		}

		// Save the last program state
		Properties prop = new Properties();
		// Writes the current state to C-View_setting_last.ini so that showAndTell can restore it
		// next time; an IOException is only logged.
		try {
			((DVCcViewState)state).save(prop);
			FileOutputStream fos = new FileOutputStream(new MoiFile(settingsDir, "C-View_setting_last.ini"));
			prop.save(fos, "C-View Last");
			fos.close();
		}
		catch (IOException ioe) {
			MuiSystem.theErrorLog.post(this, ioe);
		}

		super.dispose();
	}

	/**
	 * After the superclass closes the camera, the intensifier is marked off, so setMuiDisable
	 * greys out its controls.
	 */
	@Override
	protected void camClose(OutputStream os, CameraState ss, boolean isclose) throws SerialControlException {
		DVCcViewState cs = (DVCcViewState)ss;
		
        super.camClose(os, cs, isclose);

		// Mark the intensifier as switched off.
		cs.intenseOn = 0;
	}

	/**
	 * src names the control that changed, or is null for a full refresh; each block below runs
	 * only for the sources that can affect it. The superclass runs first.
	 */
	@Override
	protected void setMuiConstraints(Object src, CameraState cs) {
		DVCcViewState ds = (DVCcViewState)cs;
		
        super.setMuiConstraints(src, ds);
    	// lst_camera is assigned late in the constructor, so null means the controls are not all
    	// built yet and only the superclass part runs.
    	if (lst_camera != null) {
       		if (src == null
			|| src.equals(lst_expmode)
			|| src.equals(lst_intenseModes)
			|| src.equals(lst_expmode)) {
				// The intensifier pulse box replaces the exposure box when an intensifier is
				// present and the mode is neither Normal (110) nor Long (108).
				if (ds.intenseId != 0
				&& ds.expmode != 110
				&& ds.expmode != 108)
					flip_exp3.setFlip("I");
				else
					flip_exp3.setFlip("N");
   			}
       		
       		if (src == null
			|| src.equals(lst_expmode)
			|| src.equals(lst_intenseModes)
			|| src.equals(lst_bin) 
			|| src.equals(lst_bin2)
			|| src.equals(lst_expmode)) {
				// In mode 112 the duration runs from 25 up to 25 × maxclicks in maxclicks
				// positions; for example, 100 clicks give 25 to 2500.
				if (ds.intenseModes == 112) {
					int maxclicks = infoMaxPONIPOClicks(ds);

					ni_intensePulseDuration2.setConstraintsAndFix(new MoiConstraintDblTime(25.0,
										   25 * maxclicks,
										   'i',
										   maxclicks));
					
					// Clamps the stored duration into the new range so the state never holds a
					// value the slider cannot show.
					ds.intensePulseDuration = Math.min(25 * maxclicks, Math.max(25.0, ds.intensePulseDuration));
				}			
				else if (ds.intenseModes == 80) {
					// In mode 80 the range is 0.05 to 204.75 in 4095 positions, a step of 0.05,
					// because 0.05 × 4095 = 204.75.
					ni_intensePulseDuration2.setConstraintsAndFix(new MoiConstraintDblTime(0.05,
										   204.75,
										   'i',
										   4095));
					
					ds.intensePulseDuration = Math.min(204.75, Math.max(0.05, ds.intensePulseDuration));
       			}
   			}
			
       		// Picks the visible timing slider from the camera mode code: frame integration, one of
       		// the two shutter modes, ultra-long, or none.
       		if (src == null
			|| src.equals(lst_expmode)
			|| src.equals(lst_expmode)
			|| src.equals(lst_resetmode)) {
				if (ds.camMode == IntX.CCC(78, 70, 82))
					flip_exp2.setFlip("F");
				else if (ds.camMode == IntX.CCC(72, 78, 46) || ds.camMode == IntX.CCC(72, 68, 46))
					flip_exp2.setFlip("S");
				else if (ds.camMode == IntX.CCC(85, 76, 84))
					flip_exp2.setFlip("U");
				else
					flip_exp2.setFlip("N");

				// Long and ultra-long exposures run without resets.
				if (ds.expmode == 108
				|| ds.expmode == 117)
					ds.resetmode = 0;
   			}

			// Recomputes the shutter, frame and ultra-long limits whenever binning, scan rate or
			// the ROI changes, since these inputs feed infoLinePeriod and infoFrameRate.
			if (src == null
			|| src.equals(lst_bin2)
			|| src.equals(lst_slowscan2)
			|| src.equals(lst_bin) 
		    || src.equals(lst_slowscan) 
			|| src.equals(on_roiMode)
			|| src.equals(ni_roiTop)
		    || src.equals(ni_roiHeight)) {

				MoiFrases mpg = new MoiFrases(getClass());

				double	linePeriod = infoLinePeriod(ds);
				double low = infoLinePeriod(ds);
				double high = 1020.0 * infoLinePeriod(ds);
				
				// The 1312 and 1412 series allow up to 1044 line periods instead of 1020.
				if (is1312Series || is1412Series)
					high = (double)1044 * linePeriod;
				
				// With ROI on a 1412 camera, the limit counts the ROI rows plus 12 at full line
				// period and the other rows at 128/1712 of it. For example, a height of 512 gives
				// 524 + 528 × 128/1712, about 563.5 line periods.
				if (is1412Series && ds.roiMode == 1)
					high = ((double)(ds.roiHeight + 12) * linePeriod + (double)(1040 - ds.roiHeight) * linePeriod * 128.0/1712.0);
							  
				ni_shutter2.setConstraintsAndFix(new MoiConstraintDbl(low, high,
															'i', 256));
								
				// Clamps the stored shutter into the new range.
				ds.shutter = Math.min(high, Math.max(low, ds.shutter));

				// Frame integration may span up to 2047 frames on the 1312 and 1412 series and 120
				// frames otherwise.
				int maxblocks = (is1312Series || is1412Series) ? 2047:120;
				low = 1000.0/infoFrameRate(ds);
				
				// Counts whole frame periods up to the smaller of maxblocks frames and 60000. For
				// example, at a frame rate of 10 with 120 blocks: min(12000, 60000)/100 = 120
				// intervals, so the range is 100 to 12000 in 121 positions.
				int nIntervals = IntX.round(Math.min((1000 * maxblocks * 1) / infoFrameRate(ds), 60000.0) / (1000.0 / infoFrameRate(ds)));
				high = ((double)nIntervals * 1000.0 / infoFrameRate(ds)); 
				ni_frameexposure2.setConstraintsAndFix(new MoiConstraintDbl(low, high,
																	  'i', (nIntervals + 1)));
				ds.frameexposure = Math.min(high, Math.max(low, ds.frameexposure));
				
				if (ni_ultralongexp != null) {
					low = 120000.0/infoFrameRate(ds);
					high = 120000.0 * 2047.0/infoFrameRate(ds);

					// Ultra-long limits are clamped to 30000 through 900000 and then rounded to
					// whole multiples of 120 frame periods. At a frame rate of 12 the step is
					// 10000, so nmin = 3 and nmax = 90, giving 30000 to 900000 in 88 positions.
					double minmin = Math.max(low, 30000.0);
					double hi = Math.min(high, 900000.0);

					int nmin = IntX.round(minmin / (120000.0/infoFrameRate(ds)));
					int nmax = IntX.round(hi / (120000.0/infoFrameRate(ds)));

					low = (double)(120 * nmin) * (1000.0) / infoFrameRate(ds);
					high = (double)(120 * nmax) * (1000.0) / infoFrameRate(ds);

					ni_ultralongexp2.setConstraintsAndFix(new MoiConstraintDbl(low, high,
																		'i', (nmax - nmin) + 1));
					ds.ultralongexposure = Math.min(high, Math.max(low, ds.ultralongexposure));

				}
			}
		}
	}

	/**
	 * Called on construction and whenever the configuration changes; sets the offset range and
	 * ticks by firmware version, chooses the intensifier or plain layout, rebuilds the exposure
	 * mode list, and then applies the superclass configuration.
	 */
	@Override
	protected void setMuiConfiguration(CameraState cs, boolean v1seen) {
		DVCcViewState ds = (DVCcViewState)cs;

		MoiFrases mpg = new MoiFrases(getClass());

		// Skipped until the offset control has been built.
		if (ni_offset2 != null ) {
			// Firmware versions below 6.0 get an offset range of -15 to 32; later versions get
			// -7.5 to 40.625. Both use 155 positions, and the stored offset is clamped into the
			// chosen range.
			if (ds.idvers < 6.0) {
				ni_offset2.setConstraintsAndFix(new MoiConstraintDbl(-15.0, 32.0, 'i', 155));
				ds.offset = Math.min(32.0, Math.max(-15.0, ds.offset));

				// Slots 0 and 1 are the slider ends (positions 0 and 154); slots 2 to 10 are set
				// from offsetInterpolation1 for the listed percentages.
				int[] ticks = {0, 154, 0, 0, 0, 0, 0, 0, 0, 0, 0};
				String[] lbls = { "-15", "32", "0%", "10", "20", null, null, null, null, null, null };
				Color[] clrs = { null, null, null, null, null, null, null, null, null, null, null };

				ticks[2] = IntX.round(offsetInterpolation1(0.0));
				ticks[3] = IntX.round(offsetInterpolation1(10.0));
				ticks[4] = IntX.round(offsetInterpolation1(20.0));
				ticks[5] = IntX.round(offsetInterpolation1(-10.0));
				ticks[6] = IntX.round(offsetInterpolation1(30.0));
				ticks[7] = IntX.round(offsetInterpolation1(5.0));
				ticks[8] = IntX.round(offsetInterpolation1(15.0));
				ticks[9] = IntX.round(offsetInterpolation1(25.0));
				ticks[10] = IntX.round(offsetInterpolation1(-5.0));
				lbls[2] = "0" + mpg.units("%");
				// The warning colour marks the -15 end and the -10 and -5 ticks, so all negative
				// offsets are flagged.
				clrs[0] = MuiStyle1.warnhighlightColor;
				clrs[5] = MuiStyle1.warnhighlightColor;
				clrs[10] = MuiStyle1.warnhighlightColor;

				ni_offset2.getScrollPot().setTicks(ticks, lbls, clrs);
			}
			else {
				ni_offset2.setConstraintsAndFix(new MoiConstraintDbl(-7.5,
										40.625, 'i', 155));
				ds.offset = Math.min(40.625, Math.max(-7.5, ds.offset));
				
				int[] ticks = {0, 154, 0, 0, 0, 0, 0, 0, 0, 0, 0};
				String[] lbls = { "-7.5", "40.6", "0%", "10", "20", "30", null, null, null, null, null };
				Color[] clrs = { null, null, null, null, null, null, null, null, null, null, null };

				ticks[2] = IntX.round(offsetInterpolation1(0.0));
				ticks[3] = IntX.round(offsetInterpolation1(10.0));
				ticks[4] = IntX.round(offsetInterpolation1(20.0));
				ticks[5] = IntX.round(offsetInterpolation1(30.0));
				ticks[6] = IntX.round(offsetInterpolation1(5.0));
				ticks[7] = IntX.round(offsetInterpolation1(15.0));
				ticks[8] = IntX.round(offsetInterpolation1(25.0));
				ticks[9] = IntX.round(offsetInterpolation1(35.0));
				ticks[10] = IntX.round(offsetInterpolation1(-5.0));
				lbls[2] = "0" + mpg.units("%");
				// Here only the -7.5 end and the -5 tick are highlighted, since -5 is the only
				// negative tick in this range.
				clrs[0] = MuiStyle1.warnhighlightColor;
				clrs[10] = MuiStyle1.warnhighlightColor;

				ni_offset2.getScrollPot().setTicks(ticks, lbls, clrs);
			}

			// Rearrange the exposure mode list, depending on whether or not intensifier
			// is present. The disable function controls the gui enable/disable.
			if (ds.intenseId != 0) {
				// With an intensifier, the intensifier controls and the intensifier preset row are
				// shown.
				flip_btn.setFlip("I");
				flip_settings.setFlip("I");
			}
			else {
				flip_btn.setFlip("C");
				flip_settings.setFlip(" ");
			}

			// The mode list is rebuilt each time, so Normal Exposure always comes first and the
			// rest depends on the intensifier.
			lst_expmode.removeAll();

			lst_expmode.addItem(mpg, "Normal Exposure", 110);
			
			// With an intensifier the list adds Ultra Short (83) and leaves out Ultra Long and
			// Pulse Driven.
			if (ds.intenseId != 0) {
				lst_expmode.addItem(mpg, "Short Exposure", 115);
				lst_expmode.addItem(mpg, "Ultra Short Exp.", 83);
				lst_expmode.addItem(mpg, "Long Exposure", 108);
			}
			else {
				lst_expmode.addItem(mpg, "Short Exposure", 115);
				lst_expmode.addItem(mpg, "Long Exposure", 108);
				if (is1312Series || is1412Series)
					lst_expmode.addItem(mpg, "Ultra Long Exp.", 117);
				lst_expmode.addItem(mpg, "Pulse Driven Exp.", 112);
			}

			// Re-applies the list's current variable after the items change.
			lst_expmode.fixVar();
		
			// Translates the updated offset and mode into the superclass's view of the state
			// before super.setMuiConfiguration uses it.
			ds.xlateToSuper();
		}

		// But make sure that the super constraints also get applied
		super.setMuiConfiguration(ds, v1seen);
	}

	// Put up intensify button with appropriate color scheme.
	private void setMuiIntensify(boolean isintensifying) {
		// The label and colour change only when they differ, which avoids needless repaints. Green
		// means on and red means off while connected; the default background is used when
		// disconnected.
		String label = (isintensifying) ? "Intensified" : "Intensifier";
		if (!btn_intensify2.getLabel().equals(label))
			btn_intensify2.setLabel(label);

		Color specialbg = MuiStyle.backColor;
		if (isChannelOpenOrOffline())
			specialbg = (isintensifying) ? Color.green.brighter() : Color.red.brighter();
		if (!specialbg.equals(btn_intensify2.getBackground()))
			btn_intensify2.setBackground(specialbg);
	}

	/**
	 * Sets which controls are enabled from the connection, auto-brightness, camera mode and
	 * intensifier state, and then lets the superclass do the same for its own controls.
	 */
	@Override
	protected void setMuiDisable(CameraState cs) {
		DVCcViewState ds = (DVCcViewState)cs;

        boolean isopenoroff = isChannelOpenOrOffline();
        isChannelOpen();
    
		// Skipped until the constructor has built lst_camera and the controls that come before it.
		if (lst_camera != null) {

			// Mode-dependent
			if (ni_ultralongexp2 != null)
				// Ultra-long exposure period only in ultra-long mode
				ni_ultralongexp2.setActive(isopenoroff 
					&& ds.autobrite == 0
					&& ds.camMode == IntX.CCC(85, 76, 84),
					0);

			if (lst_slowscan2 != null)
				lst_slowscan2.setActive(isopenoroff, 0);

			// Frame integration period only in frame mode
			ni_frameexposure2.setActive(isopenoroff 
				&& ds.autobrite == 0
				&& (ds.camMode == IntX.CCC(78, 70, 82)),
				0);

			// Shutter period only in the shutter modes
			ni_shutter2.setActive(isopenoroff 
				&& ds.autobrite == 0
				&& (ds.camMode == IntX.CCC(72, 78, 46) || ds.camMode == IntX.CCC(72, 68, 46)),
				0);

    		// Gain, offset and the exposure mode can be edited only while connected and with
    		// auto-brightness off.
    		ni_gain2.setActive(isopenoroff && ds.autobrite == 0, 0);

    		ni_offset2.setActive(isopenoroff && ds.autobrite == 0, 0);

			// The camera type stays editable even when disconnected.
			lst_camera.setActive(true, 0);
			lst_expmode.setActive(isopenoroff && ds.autobrite == 0, 0);
        	// Auto-brightness cannot be used with an intensifier.
        	on_autobrite.setActive(isopenoroff && (ds.intenseId == 0), 0);

			lst_resetmode.setActive(isopenoroff, 0);
        	lst_bin2.setActive(isopenoroff, 0);

			// Enabled only for the somewhat short exposures
			lst_resetmode.setActive(isopenoroff 
				&& (ds.expmode == 115 
				|| ds.expmode == 110 
				|| ds.expmode == 108),
				0);
			
			// Presets can be applied only while connected.
			for (int ii = 0; ii < btn_settings.length; ii++)
			    for (int jj = 0; jj < btn_settings[ii].length; jj++)
			        btn_settings[ii][jj].setActive(isopenoroff, 0);

            // Search and port choice are the opposite: they are enabled only while disconnected.
            if (btn_search != null)
                btn_search.setActive(!isopenoroff, 0);

            if (lst_port1 != null)
                lst_port1.setActive(!isopenoroff, 0);

            if (lst_port3 != null)
                lst_port3.setActive(!isopenoroff, 0);

			// White balancing is only available on color cameras
			btn_whitebalance.setActive(isopenoroff 
				&& (ds.cameramodel.endsWith("C") || ds.cameramodel.endsWith("CFW")),
				0);

			{
				// Only if have intensifier
				btn_intensify.setActive(isopenoroff && ds.intenseId != 0, 0);

				// Both intensifier buttons need a connection and a detected intensifier.
				btn_intensify2.setActive(isopenoroff && ds.intenseId != 0, 0);

				// Pulse duration and delay also need the intensifier switched on and a pulsed
				// mode, 112 or 80.
				ni_intensePulseDuration2.setActive(isopenoroff 
					&& ds.intenseId != 0
					&& ds.intenseOn != 0
					&& (ds.intenseModes == 112
					|| ds.intenseModes == 80),
					0);

				ni_intensePulseDelay2.setActive(isopenoroff 
					&& ds.intenseId != 0
					&& ds.intenseOn != 0
					&& (ds.intenseModes == 112
					|| ds.intenseModes == 80),
					0);

				// The intensifier gain needs the intensifier switched on, but not any particular
				// mode.
				ni_intenseGain2.setActive(isopenoroff 
					&& ds.intenseId != 0
					&& ds.intenseOn != 0,
					0);

				// One extra setup to handle the intensifier button having different
				// "on" and "off" states.
				setMuiIntensify(ds.intenseOn != 0);

            }
		}

		// The superclass runs last, after this class's enabled flags have been set.
		super.setMuiDisable(ds);
	}
	
	/**
	 * Copies every widget value into the state; setMuiInput is its mirror. The optional controls
	 * are read only when they exist.
	 */
	@Override
	protected void getMuiInput(CameraState cs, Object src) {
		DVCcViewState ds = (DVCcViewState)cs;
		
    	if (lst_camera != null) {
       		// The camera list stores model strings, so its variable is cast to String.
       		ds.cameramodel = (String)lst_camera.getTheVar().get();
       		ds.expmode = lst_expmode.getTheVar().get();
			ds.resetmode = lst_resetmode.getTheVar().get();
       		ds.autobrite = on_autobrite.getTheVar().get();
       		ds.binning = lst_bin2.getTheVar().get();
       		ds.gain = ((RefDbl)ni_gain2.getTheVar()).get();
       		ds.offset = ((RefDbl)ni_offset2.getTheVar()).get();
       		ds.shutter = ((RefDbl)ni_shutter2.getTheVar()).get();
       		ds.frameexposure = ((RefDbl)ni_frameexposure2.getTheVar()).get();
			ds.intensePulseDuration = ((RefDbl)ni_intensePulseDuration2.getTheVar()).get();
			ds.intensePulseDelay = ((RefDbl)ni_intensePulseDelay2.getTheVar()).get();
			ds.intenseGain = ((RefDbl)ni_intenseGain2.getTheVar()).get();

       		if (ni_ultralongexp2 != null)
	       		ds.ultralongexposure = ((RefDbl)ni_ultralongexp2.getTheVar()).get();
			
			if (lst_slowscan2 != null)
				ds.slowscan = lst_slowscan2.getTheVar().get();

            if (lst_port1 != null)
                ds.port = lst_port1.getTheVar().get();

            // port3 is read only when the superclass's serial parameter pick exists.
            if ((lst_port3 != null) && (pck_rs232parm != null))
                ds.port3 = (String)lst_port3.getTheVar().get();
        }

		super.getMuiInput(ds, src);
    }
	
	/**
	 * Pushes the state values back into the widgets, for example after a preset load or a
	 * successful search.
	 */
	@Override
	protected void setMuiInput(CameraState cs) {
		DVCcViewState ds = (DVCcViewState)cs;
		
    	if (lst_camera != null) {
       		lst_camera.updateVar(new RefObjVar(ds.cameramodel));
       		lst_expmode.updateVar(ds.expmode);
			lst_resetmode.updateVar(ds.resetmode);
       		on_autobrite.updateVar(ds.autobrite);
       		lst_bin2.updateVar(ds.binning);
       		ni_gain2.updateVar(ds.gain);
       		ni_offset2.updateVar(ds.offset);
       		ni_shutter2.updateVar(ds.shutter);
       		ni_frameexposure2.updateVar(ds.frameexposure);
			ni_intensePulseDuration2.updateVar(ds.intensePulseDuration);
			ni_intensePulseDelay2.updateVar(ds.intensePulseDelay);
			ni_intenseGain2.updateVar(ds.intenseGain);

   	       	if (ni_ultralongexp2 != null)
	       		ni_ultralongexp2.updateVar(ds.ultralongexposure);
			
			if (lst_slowscan2 != null)
				lst_slowscan2.updateVar(ds.slowscan);

            if (lst_port1 != null)
                lst_port1.updateVar(ds.port);

            if ((lst_port3 != null) && (pck_rs232parm != null))
                lst_port3.updateVar(new RefObjectVar(ds.port3));
       }

		super.setMuiInput(ds);
	}
	
	/**
	 * After the superclass has constrained its own state, the result is translated back into this
	 * class's fields.
	 */
	@Override
	protected void setStateConstraints(Object src, CameraState cs) {
		DVCcViewState ds = (DVCcViewState)cs;
		
        super.setStateConstraints(src, ds);
		
		ds.xlateFromSuper();
	}

   /**
    * After closing, the Connect toggle is reset; on_connect may be null if this runs before the
    * constructor has built it.
    */
   @Override
   public synchronized void closeChannel() {
		super.closeChannel();
		if (on_connect != null)
			on_connect.updateVar((isChannelOpenOrOffline()) ? 1 : 0);
	}

	/**
	 * Writes the whole current state to one preset file; failures are logged together with the
	 * path.
	 */
	void saveSettings(int settingGroup, int buttonPosition, boolean oktosaveenviron) {
		Properties prop = new Properties();

		// For example, group 1 with button 3 gives C-View_Intensifier_setting_3.ini, and group 0
		// with button 3 gives C-View_setting_3.ini.
		String filename = "C-View_" + (settingGroup > 0 ? "Intensifier_" : "") + "setting_" + buttonPosition + ".ini";
		String desc = "C-View " + (settingGroup > 0 ? "Intensifier " : "") + "Button " + buttonPosition;
		String fullpath = new MoiFile(settingsDir, filename).getAbsolutePath();
		try {
			((DVCcViewState)state).save(prop);
			FileOutputStream fos = new FileOutputStream(fullpath);
			prop.save(fos, desc);
			fos.close();
		}
		catch (IOException ioe) {
			MuiSystem.theErrorLog.postFile(this, ioe, fullpath);
		}
	}	

    /**
     * Uses the same file-name rule as saveSettings and passes the matching button, so a stored
     * label can be shown on it.
     */
    void loadSettings(int settingGroup, int buttonPosition, boolean showwarn, boolean preservecam) {
		String filename = "C-View_" + (settingGroup > 0 ? "Intensifier_" : "") + "setting_" + buttonPosition + ".ini";
		String fullpath = new MoiFile(settingsDir, filename).getAbsolutePath();

		loadSettings(fullpath, btn_settings[settingGroup][buttonPosition], showwarn, preservecam);
	}

	/**
	 * Reads a properties file and applies any "label" property to oBtn. Unless preservecam is set,
	 * it also loads the camera state and pushes it to the camera.
	 */
	void loadSettings(String fullpath, MuiButton oBtn, boolean showwarn, boolean preservecam) {
		// Read the button environment
		System.getProperties();
		Properties prop = new Properties();
		try {
			FileInputStream fis = new FileInputStream(fullpath);
			prop.load(fis);
			fis.close();

			// An empty or missing label leaves the button text unchanged; oBtn is null for the
			// last-state file.
			String labelingname = prop.getProperty("label", "");
			if (labelingname.length() > 0 && oBtn != null)
				oBtn.setLabel(labelingname);

			// With preservecam, only the label is taken; the constructor uses this to name all ten
			// buttons without changing the camera.
			if (preservecam)
				return;

			// Load the main camera variables from the environment
			((DVCcViewState)state).load(prop);

			((DVCcViewState)state).xlateToSuper();
			// The state is translated, constrained and then sent to the camera, in that order, so
			// the camera never gets unclamped values.
			setStateConstraints(null, state);
			updateCameraState();
		}
		catch (FileNotFoundException fnf) {
			// A missing file is normal for an unused preset, so errors are reported only when
			// showwarn is set, that is on a button press.
			if (showwarn)
				MuiSystem.theErrorLog.postFileOpen(this, fnf, fullpath);
		}
		catch (IOException ioe) {
			if (showwarn)
				MuiSystem.theErrorLog.postFile(this, ioe, fullpath);
		}
	}

	/**
	 * Central event handler. Input widgets are read into the state first, then one branch below
	 * runs for the source; a dialog closing or a preset press returns early.
	 */
	@Override
 	public void muiAction(Object src, Object data, Object obj3) {
		// Runs for every input widget, so the state already holds the new value when the branches
		// below act on it.
		if (src instanceof MuiInput) 
			getMuiInput(src);

		// A setup dialog reporting its disposal only clears the reference, so the next Setup press
		// builds a new one.
		if (src instanceof MuiDialog) {
			synchronized (this) {
				if (src.equals(dlg_options)) {
					dlg_options = null;
					return;
				}
	   		}
		}

		// Toggles the intensifier gain panel and then re-packs the enclosing window so that it
		// grows or shrinks to fit.
		if (src.equals(btn_intensify)) {
			MuiWindow pmw;
			String label = box_intense.isVisible() ? "Ctrl" : "Ctrl";
			btn_intensify.setLabel(label);
			box_intense.setVisible(! box_intense.isVisible());
			invalidate();
			// The window is hidden, packed and shown again, then moved by 15, so the new size is
			// applied.
			if ((pmw = MuiWindowX.parentMuiWindowOf(this)) != null) {
				pmw.hide();
				pmw.invalidate();
				pmw.pack();
				pmw.show();
				AwtX.moveMe((Window)pmw, 15);
			}
		}

		// Switches the intensifier on or off; if it is turned on with no mode set, mode 103 is
		// chosen.
		if (src.equals(btn_intensify2)) {
			((DVCcViewState)state).intenseOn ^= 1;

			//	If invoking intensifier and intensify-mode is not set, set a default mode.
			if (((DVCcViewState)state).intenseOn != 0
			&& ((DVCcViewState)state).intenseModes == 0)
				((DVCcViewState)state).intenseModes = 103;

			((DVCcViewState)state).xlateToSuper();
			// Forwards the change as if the intensifier mode list had changed, then refreshes the
			// enabled flags and the pulse ranges.
			super.muiAction1(lst_intenseModes, data);

			// Need to flush to the gui
			setMuiDisable(state);

			setMuiConstraints(lst_intenseModes, state);
		}

		// The negative gain and offset warnings are skipped in script threads, and each appears at
		// most once because its shown flag is set first.
		if (!MuiSystem.currentThreadIsScript()) {
			// Warn once about a negative gain setting
			if (!mesgGainShown && src.equals(ni_gain2)
			&& ((DVC1300State)state).gain < 0.0) {
				mesgGainShown = true;
				MuiMesgDialog.makeMuiMesgDialog(MuiWindowX.parentMuiWindowOf(this), true, new Frase(cameraTitle), cameraTitle, Frase.roff(MuiStyle.labelFont(), MuiAWT.getScreenWorkWidth()/2, new Frase(mesgGain)), MuiStyle.labelFont());
			}

			// Warn once about a negative offset setting
			if (!mesgOffsShown && src.equals(ni_offset2)
			&& ((DVC1300State)state).offset < 0.0) {
				mesgOffsShown = true;
				MuiMesgDialog.makeMuiMesgDialog(MuiWindowX.parentMuiWindowOf(this), true, new Frase(cameraTitle), cameraTitle, Frase.roff(MuiStyle.labelFont(), MuiAWT.getScreenWorkWidth()/2, new Frase(mesgOffs)), MuiStyle.labelFont());
			}
		}

		// A camera model change is passed to the notifee and then the enabled flags are refreshed,
		// since white balance depends on the model.
		if (src.equals(lst_camera)) {
			if (notifee != null)
	    		notifee.muiAction(src, data, null);
			setMuiDisable(state);
	    }
		else if (src.equals(btn_setup)) {
			// Creates the setup dialog once and shows the same one again later; the lock guards
			// against a race with its disposal message.
			synchronized (this) {
				if (dlg_options == null)
					dlg_options = new SetupDialog(MuiDialog.parentMuiFrameOf(this), this, this, ((DVCcViewState)state));
				else
					dlg_options.show();
			}
		}
		else if (src.equals(ni_gain2) 
		|| src.equals(ni_offset2) 
		|| src.equals(ni_shutter2) 
		|| (ni_ultralongexp2 != null && src.equals(ni_ultralongexp2)) 
		|| src.equals(ni_frameexposure2) 
		|| src.equals(ni_intensePulseDuration2) 
		|| src.equals(ni_intensePulseDelay2) 
		|| src.equals(ni_intenseGain2)) {
			((DVCcViewState)state).xlateToSuper();
			// Each numeric control is forwarded to the superclass under its own identity after the
			// state translation.
			super.muiAction1(src, data);
		}
		else if (src.equals(btn_twainacq) || src.equals(btn_imageproacq)) {
			// Acquire and cancel carry the fixed strings "Acquire" and "Cancel" so the parent can
			// tell them apart.
			if (notifee != null)	// send up to parent for processing
				notifee.muiAction(src, "Acquire", null);
		}
		else if (src.equals(btn_twaincan) || src.equals(btn_imageprocan)) {
			if (notifee != null)	// send up to parent for processing
				notifee.muiAction(src, "Cancel", null);
		}
		else if (src.equals(btn_help[0]) || src.equals(btn_help[1]) || src.equals(btn_whitebalance)) {
			if (notifee != null)	// send up to parent for processing
	    		notifee.muiAction(src, data, null);
	    }
		else if (src.equals(on_autobrite)) {
			// If enabling, adjust the exposure to reasonable values
			if (((DVCcViewState)state).autobrite != 0) {
				// Turning auto-brightness on forces Normal (110) with an intensifier and Short
				// (115) without one; the mode is then re-sent through the mode list.
				if (((DVCcViewState)state).intenseId != 0)
					((DVCcViewState)state).expmode = 110;
				else
					((DVCcViewState)state).expmode = 115;
			}
			((DVCcViewState)state).xlateToSuper();
			super.muiAction1(lst_expmode, null);
			// Need to flush to the gui
			setMuiDisable(state);

    		if (notifee != null)	// send up to parent for processing
	    		notifee.muiAction(src, state, null);
	    }
		else if (src.equals(lst_expmode)
		|| src.equals(lst_resetmode)) {
			((DVCcViewState)state).xlateToSuper();
			// Both mode and reset changes go through the exposure mode path; with an intensifier,
			// the intensifier mode is re-sent as well.
			super.muiAction1(lst_expmode, null);
			if (((DVCcViewState)state).intenseId != 0)
				super.muiAction1(lst_intenseModes, null);
		}
		else if (src.equals(lst_slowscan2)) {
			((DVCcViewState)state).xlateToSuper();
			// This class's scan-rate and binning lists are forwarded as the superclass's own
			// lists.
			super.muiAction1(lst_slowscan, null);
		}
		else if (src.equals(lst_bin2)) {
			((DVCcViewState)state).xlateToSuper();
			super.muiAction1(lst_bin, null);
		}
        else if ((lst_port1 != null) && src.equals(lst_port1)) {
            // Nothing to do here; the selected port is used on the next connect.
        } else if ((lst_port3 != null) && src.equals(lst_port3)) {
            // Nothing to do here; the selected port is used on the next connect.
        }
     	else if (src.equals(on_connect)) {
            // A value of 0 means the user turned the toggle off; any other value opens the port
            // chosen by the same rule as showAndTell.
            if (on_connect.getTheVar().get() == 0)
                closeChannel();
            else {
                SerialControlParms parm = pck_rs232parm.getParms();

                if (nGuiPorts > 1)
                    parm.port = ((DVCcViewState)state).port3;
                else 
                    parm.port = activeGuiPort3;
                
                rs232open(parm, true);
        		on_connect.updateVar((isChannelOpenOrOffline()) ? 1 : 0);
        		// A failed open is reported as an error naming the port.
        		if (! rs232.isOpen()) {
            		MuiSystem.theErrorLog.postError(this, new Frase(mesgCameraTitle + xTcs
						+ "Can't find on " + parm.guiLabel() + " port."));
        		}
            }
            if (notifee != null)
                notifee.muiAction(this, state, null);
            setMuiDisable(state);
        }
		else if (btn_search != null 
            && src.equals(btn_search)) {
                // Marks the parameters with open = -1 before searching; after a successful search
                // the widgets are refreshed from the state the camera reported.
                SerialControlParms oParms = pck_rs232parm.getParms();
                oParms.open = -1;
                pck_rs232parm.setParms(oParms);

                rs232search();
        		on_connect.updateVar((isChannelOpenOrOffline()) ? 1 : 0);
        		if (rs232.isOpen()) 
                    setMuiInput(state);
            
                if (notifee != null)
                    notifee.muiAction(this, state, null);

                setMuiDisable(state);
           }
		else {
			// Otherwise the source is tested against each preset button; a mouse event (for
			// example a right-click path) opens Rename, and anything else applies the preset.
			for (int ii = 0; ii < btn_settings.length; ii++)
			    for (int jj = 0; jj < btn_settings[ii].length; jj++)
			        if (src.equals(btn_settings[ii][jj])) {

        	 	        if (data instanceof MouseEvent) {

        	 	            MuiFrame ofrm = MuiDialog.parentMuiFrameOf(this);
        	 	            new Rename(ofrm, this, ii ,jj, (DVCcViewState)state);
        	 	        }
            	 	    else {
							// Disable auto-brightness prior to restoring settings, this keeps the interface in a predictable state
							((DVCcViewState)state).autobrite = 0;
       						on_autobrite.updateVar(0);
							if (notifee != null)	// send up to parent for processing
	    						notifee.muiAction(src, state, null);
							// Waits 100 before loading, and notifies the parent again after the
							// load so that it sees the new state.
							rs232.sleep(100);
            	 	        loadSettings(ii, jj, true, false);
							if (notifee != null)	// send up to parent for processing
	    						notifee.muiAction(src, state, null);
                    	}

						// Returns as soon as the matching button is handled, so no further buttons
						// are checked.
						return;
					}
		}
	}

   /**
    * Non-modal setup window for port, model, reset, scan rate, intensifier delay, ROI and binning;
    * it reuses the panel's own controls, so edits flow through the same muiAction.
    */
   class SetupDialog extends MuiDialog {
		Component parent;

      	public SetupDialog(MuiFrame muiframe, MuiInputee inputee, Component oParent, DVCcViewState state) {
			super(muiframe, inputee, "Camera Setup", false, 356);

			parent = oParent;

   	 		MoiFrases mpg = new MoiFrases(getClass());

            // Group boxes
            MuiBoxN pp_port = null;
            // The port box appears only when more than one usable port was found.
            if (nGuiPorts > 1) {
                pp_port = new MuiBoxN(mpg, "Port", new GridBagLayout());
                if (lst_port1 != null)
                    AwtX.gridBagAdd(pp_port, 0, 0, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, lst_port1);
                
                if (lst_port3 != null)
                    AwtX.gridBagAdd(pp_port, 0, 0, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, lst_port3);
                
                if (btn_search != null)
                    AwtX.gridBagAdd(pp_port, 0, 1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_search, MuiStyle.getScaledVerticalInsets());
            }

            MuiBoxN pp_model = new MuiBoxN(mpg, "Camera Type", new GridBagLayout());
			AwtX.gridBagAdd(pp_model, 0, 0, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, lst_camera);

			MuiBoxN pp_reset = new MuiBoxN(mpg, "Reset", new GridBagLayout());
			AwtX.gridBagAdd(pp_reset, 0, 0, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, lst_resetmode);

			MuiBoxN pp_binning = new MuiBoxN(mpg, "Binning", new GridBagLayout());
			AwtX.gridBagAdd(pp_binning, 0, 0, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, lst_bin2);

			MuiBoxN pp_slowdown = null;
			if (lst_slowscan2 != null) {
				pp_slowdown = new MuiBoxN(mpg, "Scan Rate", new GridBagLayout());
				AwtX.gridBagAdd(pp_slowdown, 0, 0, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, lst_slowscan2);
			}

            MuiBoxN pp_intense = null;
            // The intensifier pulse delay is offered only when the state reports an intensifier at
            // the time the dialog is built.
            if (state.intenseId != 0) {
				pp_intense = new MuiBoxN(mpg, "Intensifier", new GridBagLayout());
				AwtX.gridBagAdd(pp_intense, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, ni_intensePulseDelay2);
			}

			MuiBoxN pp_AOI = null;
			// The ROI box needs both buttons passed to the panel's constructor.
			if (btn_aoiall != null && btn_aoisub != null) {
				pp_AOI = new MuiBoxN(mpg, "ROI", new GridBagLayout());
				AwtX.gridBagAdd(pp_AOI, 0, 0, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_aoiall);
				AwtX.gridBagAdd(pp_AOI, 0, 1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_aoisub);
			}

			this.swingSetLayout(new GridBagLayout());

            if (pp_port != null)
                AwtX.gridBagAdd(this, 0, -1, 2, 2, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, pp_port);
			AwtX.gridBagAdd(this, 0, -1, 2, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, pp_model);
			AwtX.gridBagAdd(this, 0, -1, 2, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, pp_reset);
			if (pp_slowdown != null)
				AwtX.gridBagAdd(this, 0, -1, 2, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, pp_slowdown);

            if (pp_intense != null)
				AwtX.gridBagAdd(this, 0, -1, 2, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, pp_intense);
			
			if (pp_AOI != null)
				AwtX.gridBagAdd(this, 0, -1, 2, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, pp_AOI);

			AwtX.gridBagAdd(this, 0, -1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, pp_binning);
            // Binning takes the left cell of the last row and the help button takes the right
            // cell.
            AwtX.gridBagAdd(this, 1, -1, 1, 1, GridBagConstraints.CENTER, btn_help[1]);

			this.pack();

			this.show();
		}

		/**
		 * Places the dialog to the left of the panel's window, at x no less than 0, and lifts it
		 * so that its bottom stays inside the screen work area.
		 */
		@Override
		public void show() {
			Window pWin;
			Rectangle rMe, rScreen;

			if ((pWin = AwtX.parentWindowOf(parent)) != null) {
				rMe = pWin.getBounds();
				rScreen = MuiAWT.getScreenWorkArea();
				this.setLocation(Math.max(0, rMe.x - getWidth()), Math.min(rMe.y, rScreen.height - getHeight()));
			}
			super.show();
		}
	}

	/**
	 * A card id equal to IntX.CC(116, 119) shows the TWAIN buttons; any other id shows the
	 * Image-Pro buttons.
	 */
	public void sourceryConnected(int cardid) {
		if (cardid == IntX.CC(116, 119))
			flip_sourcery.setFlip("T");
		else
			flip_sourcery.setFlip("I");
	}

	/**
	 * With no card connected, the empty panel is shown.
	 */
	public void sourceryDisconnected() {
		flip_sourcery.setFlip(" ");
	}
	
	// Setting group rename
	class Rename extends MuiDialog implements MuiInputee {
		/**
		 * btngroup and btnindex select the preset being renamed, and s is the shared state whose
		 * label is saved.
		 */
		MuiStdBtn btn_std;
		MuiTextInput txt_oldname;
		MuiTextInput txt_newname;
		int btnindex;
		int btngroup;
		DVCcViewState	s;

		/**
		 * Modal dialog that shows the current label, accepts a new one and saves the preset under
		 * it.
		 */
		public Rename(MuiFrame parent, Component oParent, int settingGroup, int buttonPosition, DVCcViewState ds) {
		super(parent, "Camera Save & Rename", true, 356);

			btnindex = buttonPosition;
			btngroup = settingGroup;
			s = ds;
			MoiFrases mpg = new MoiFrases(getClass());

			btn_std = new MuiStdBtn(this, 10, 0, null, new GridLayout(0, 1, 8, 8));

			txt_oldname = new MuiTextInput(this, mpg, "Old Label", new RefStringVar(btn_settings[settingGroup][buttonPosition].getLabel()), MuiStyle.intWidth, false, 35);
			txt_newname = new MuiTextInput(this, mpg, "New Label", new RefStringVar(btn_settings[settingGroup][buttonPosition].getLabel()), MuiStyle.intWidth, true, 655392);

            // The new label is limited to the length of "Setting 0", which is 9 characters.
            txt_newname.setMaxChars(("Setting " + '0').length());

			this.swingSetLayout(new GridBagLayout());
			AwtX.gridBagAdd(this, 0, 0, 1, 1, GridBagConstraints.EAST, txt_oldname, new Insets(8, 8, 8, 8));
			AwtX.gridBagAdd(this, 0, 1, 1, 1, GridBagConstraints.EAST, txt_newname, new Insets(8, 8, 8, 8));
			AwtX.gridBagAdd(this, 1, 0, 1, 3, GridBagConstraints.EAST, btn_std, new Insets(8, 8, 8, 8));

			this.pack();

			Window pWin;
			Rectangle rMe, rScreen;

			if ((pWin = AwtX.parentWindowOf(oParent)) != null) {
				rMe = pWin.getBounds();
				rScreen = MuiAWT.getScreenWorkArea();
				// Placed to the right of the panel's window but kept inside the screen width, and
				// lifted so that its bottom fits on screen.
				this.setLocation(Math.min(rScreen.width - this.getWidth(), rMe.x + rMe.width), Math.min(rMe.y, rScreen.height - this.getHeight()));
			}

			this.show();
		}

		@Override
 		public void muiAction(Object src, Object data, Object obj3) {
			// If press enter on the text field, apply the change
			if (src.equals(txt_newname)) {
				// Pressing Enter in the new-label field is treated as the standard button with
				// code 8.
				src = btn_std;
				data = new Integer(8);
			}

			if (src.equals(btn_std) && (data instanceof Integer)) {
				switch (((Integer)data).intValue()) {
				// Code 8 stores the label in the state, relabels the button and saves the whole
				// current state into that preset file; it then falls through to code 2, which
				// closes the dialog.
				case 8:
					s.label = txt_newname.getRawText();

					btn_settings[btngroup][btnindex].setLabel(s.label);
					saveSettings(btngroup, btnindex, false);

				case 2:
					dispose();
					break;
				}
			}
		}
	}	
}
