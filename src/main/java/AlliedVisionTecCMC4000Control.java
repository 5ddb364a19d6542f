/*
 * Builds the control panel for a camera driven over RS-232 and converts between its widgets, a
 * camera state object, and single-letter serial commands. The constructor binds each input to a
 * field of the state, groups the inputs into tabbed cards, and adds an exposure box and a status
 * bar. Widget edits reach the state through muiAction and getMuiInput, and setStateConstraints
 * then snaps the AOI and prescaler values. camUploadState sends only the fields that differ from
 * the previous state, or all of them when there is none. camDownloadState queries each register
 * and converts it back. Both rely on send/send1 and query/query1, which transmit "cmd=hex\r" or
 * "cmd\r" and wait for a ">" prompt.
 */
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.IOException;
import java.io.OutputStream;

//=============================================================================
// =====
// ===== Allied Vision Technologies CMC4000 CameraControl
// =====
//=============================================================================

class AlliedVisionTecCMC4000Control extends CameraControlRS232
{
	/**
	 * Tabbed container for the settings pages; setMuiDisable and showAndTell compare its current
	 * card name against "Port".
	 */
	MuiCard card;
	/**
	 * Two-way flip: index false holds an empty panel, index true holds the "Exposure & Rate" box,
	 * so the exposure controls are hidden while the Port card is shown.
	 */
	MuiFlip flp_panexp;

	// port & misc
	MuiTextInput txt_serial, txt_model, txt_version;
	/**
	 * List inputs store internal codes in the state, not the camera's register values;
	 * camUploadState and camDownloadState translate between the two.
	 */
	MuiListInput lst_clMode, lst_trigSource;
	/**
	 * The two toggles share one camera register (U), so a change to either resends both bits.
	 */
	MuiOnInput on_metaData, on_testData;
	
	// gain
	MuiNumInput ni_darkOffset;
	/**
	 * Holds 1, 2 or 4; the camera receives the base-2 exponent instead.
	 */
	MuiListInput lst_digitalGain;
	
	// mode & timing
	MuiListInput lst_exposureMode;
	
	// AOI
	MuiNumInput ni_aoiHeight, ni_aoiTop, ni_aoiWidth, ni_aoiLeft;
	
	// exp & rate
	MuiNumInput ni_exposure, ni_framePeriod, ni_timeScaler;
	/**
	 * Divisor for rows; the AOI height is kept a multiple of it and the N register counts
	 * subsampled rows.
	 */
	MuiListInput lst_subsample;
	
    //--------------------------------------------------------------------------

	public AlliedVisionTecCMC4000Control(
		MuiInputee applet,
		AlliedVisionTecCMC4000State state_old,
		SerialControlParms parms,
		String strings_name,
		String strings_ext,
		SerialControl rs232,
		int style)
	{
		// The state passed in is the one every input below binds to and reads its initial values
		// from.
		super(applet, state_old, strings_name, parms, 190, "", rs232);
		
		// CMC4000 specific parms
		parms.baud = 115200;
		parms.bits = 8;
		parms.parity = 110;
		parms.stopbits = 10;
		parms.flow = 0;
		// setParms comes after the fixed assignments above, so the port widget shows the camera's
		// settings, not the caller's.
		pck_rs232parm.setParms(parms);
		
		// extraStrings
		MoiFrases fras = new MoiFrases(this.getClass());
		// tip3 is appended to every camera tip below; tip1 is used for the read-only
		// identification fields and tip4 for the adjustable ones.
		String tip1 =
				"Identification, as reported by the camera.";
		String tip2 =
				"Status, as reported by the camera.";
		String tip3 =
				"See the Allied Vision Technologies camera's manual for more information.";
		String tip4 = 
				"Adjustment of the camera's operating mode.";

		// port
		txt_serial = new MuiTextInput(this, fras, "Camera Serial",
				new RefStringVar(state_old.serial), MuiStyle1.intWidth, false, 3);
		txt_model = new MuiTextInput(this, fras, "Camera Model",
				new RefStringVar(state_old.model), MuiStyle1.intWidth, false, 3);
		txt_version = new MuiTextInput(this, fras, "Camera Version",
				new RefStringVar(state_old.version), MuiStyle1.intWidth, false, 3);
		txt_serial.setTip(fras, tip1 + "  " + tip3);
		txt_model.setTip(fras, tip1 + "  " + tip3);
		txt_version.setTip(fras, tip1 + "  " + tip3);
		// Code 115 is uploaded as S=0 and any other code as S=1; camDownloadState maps S=0 back to
		// 115 and S=1 to 100.
		lst_clMode = new MuiListInput(this, new RefIntVar(state_old.clMode), fras, "Camera Link Mode",
				MuiStyle1.intWidth, true, 0);
		lst_clMode.addItem(fras, "Single 8\u00d710", 115);
		lst_clMode.addItem(fras, "Dual 8\u00d710", 100);
		lst_clMode.fixVar();
		lst_clMode.setTip(fras, tip4 + "  " + tip3);
		// Codes 0, 1011, 67 and 68 are uploaded as T=0, 2, 3 and 4. A code outside this set sends
		// nothing. A T reply outside {0,2,3,4} leaves trigSource unchanged.
		lst_trigSource = new MuiListInput(this, new RefIntVar(state_old.trigSource), fras, "Trigger Source",
				MuiStyle1.intWidth, true, 0);
		lst_trigSource.addItem(fras, "None", 0);
		lst_trigSource.addItem(fras, "'Control'", 1011);
		lst_trigSource.addItem(fras, "'O2' CC1", 67);
		lst_trigSource.addItem(fras, "'O4' CC1", 68);
		lst_trigSource.fixVar();
		lst_trigSource.setTip(fras, tip4 + "  " + tip3);
		// Meta data is bit value 1 and test image is bit value 16 of the U register. With both on,
		// the upload sends 17, which send1 formats as "U=11\r".
		on_metaData = new MuiOnInput(this, new RefIntVar(state_old.metaData),
				-1, 1, fras, "Enable Meta Data", true, true, 48);
		on_testData = new MuiOnInput(this, new RefIntVar(state_old.testData),
				-1, 1, fras, "Enable Test Image", true, true, 48);
		on_metaData.setTip(fras, tip4 + "  " + tip3);
		on_testData.setTip(fras, tip4 + "  " + tip3);

		// gain
		ni_darkOffset = new MuiNumInput(this, fras, "Dark Offset", null,
				new RefIntVar(state_old.darkOffset),
				new MoiConstraintLong(0, 255),
				new MoiStrLong(10), new MoiIncDecLong(1), MuiStyle1.intWidth, -1069481984);
		ni_darkOffset.setTip(fras, tip4 + "  " + tip3);
		// ilog2e turns 1, 2, 4 into G=0, 1, 2 on upload; download rebuilds the gain as 1<<G, so
		// G=2 gives 4.
		lst_digitalGain = new MuiListInput(this, new RefIntVar(state_old.digitalGain), fras, "Digital Gain",
				MuiStyle1.intWidth, true, 0);
		lst_digitalGain.addItem(fras, "1\u00d7", 1);
		lst_digitalGain.addItem(fras, "2\u00d7", 2);
		lst_digitalGain.addItem(fras, "4\u00d7", 4);
		lst_digitalGain.fixVar();
		lst_digitalGain.setTip(fras, tip4 + "  " + tip3);
		
		// mode & timing
		lst_exposureMode = new MuiListInput(this, new RefIntVar(state_old.exposureMode), fras, "Exposure Mode",
				MuiStyle1.intWidth, true, 32);
		// The four modes upload as M=0..3 in list order. setMuiDisable enables Exposure only for
		// the last two modes and Frame Duration only for the last one.
		lst_exposureMode.addItem(fras, "Continuous",
				99);
		lst_exposureMode.addItem(fras, "On Demand",
				IntX.CC(120, 119));
		lst_exposureMode.addItem(fras, "On Demand w. Exp.",
				IntX.CC(120, 112));
		lst_exposureMode.addItem(fras, "On Demand w. Exp. & Rate",
				IntX.CC(120, 226));
		lst_exposureMode.fixVar();
		lst_exposureMode.setTip(fras, tip4 + "  " + tip3);
		// camPreset handles this button by sending Z=1 before deferring to the base class.
		btn_camPresets[0] = new CamPresetsButton(0, this, fras, "Load Factory Defaults", 0, 64);
		btn_camPresets[0].setTip(fras, tip4 + "  " + tip3);
		// camEeprom sends X=1 only when vectorCommand is 115; all other cases go straight to the
		// base class.
		btn_saveEeprom[0] = new CamSaveEepromButton(0, this, fras, "Save Power-up Settings", 0, 64);
		btn_saveEeprom[0].setTip(fras, tip4 + "  " + tip3);
		// Bound to a fresh variable rather than to the state, so it starts off every time the
		// panel is built and is never uploaded.
		on_saveEepromEnable = new MuiOnInput(this, new RefIntVar(0),
				-1, 1, fras, "Unlock Saves", true, true, 48);
		on_saveEepromEnable.setTip(fras, "A write-protect for the Save Power-up Settings button, preventing unintentional modification of previously saved settings.");
		
		// AOI
		ni_aoiLeft = new MuiNumInput(this, fras, "AOI Left", null,
				new RefIntVar(state_old.aoiLeft),
				new MoiConstraintLong(0L, (long)(state_old.MAXWIDTH-1)),
				new MoiStrLong(10), new MoiIncDecLong(1), MuiStyle1.intWidth, -1069481984);
		// Left ranges over 0..MAXWIDTH-1 and width over 1..MAXWIDTH. setMuiDisable keeps both
		// inactive, so they are display-only here.
		ni_aoiWidth = new MuiNumInput(this, fras, "AOI Width", null,
				new RefIntVar(state_old.aoiWidth),
				new MoiConstraintLong(1L, (long)state_old.MAXWIDTH),
				new MoiStrLong(10), new MoiIncDecLong(1), MuiStyle1.intWidth, -1069481984);
		// Top ranges over 0..MAXHEIGHT-1 and height over 1..MAXHEIGHT. setStateConstraints
		// additionally keeps top+height within MAXHEIGHT.
		ni_aoiTop = new MuiNumInput(this, fras, "AOI Top", null,
				new RefIntVar(state_old.aoiTop),
				new MoiConstraintLong(0L, (long)(state_old.MAXHEIGHT-1)),
				new MoiStrLong(10), new MoiIncDecLong(1), MuiStyle1.intWidth, -1069481984);
		ni_aoiHeight = new MuiNumInput(this, fras, "AOI Height", null,
				new RefIntVar(state_old.aoiHeight),
				new MoiConstraintLong(1L, (long)state_old.MAXHEIGHT),
				new MoiStrLong(10), new MoiIncDecLong(1), MuiStyle1.intWidth, -1069481984);
		ni_aoiLeft.setTip(fras, tip4 + "  " + tip3);
		ni_aoiTop.setTip(fras, tip4 + "  " + tip3);
		ni_aoiWidth.setTip(fras, tip4 + "  " + tip3);
		ni_aoiHeight.setTip(fras, tip4 + "  " + tip3);
		
		// exp & rate
		ni_exposure = new MuiNumInput(this, fras, "Exposure", null,
				new RefDblVar(state_old.exposure),
				new MoiConstraintDblTime(
						1.0*state_old.timeScaler/1E3,
						(Math.pow(2.0,32.0)-1)*state_old.timeScaler/1E3),
				new MoiStrDblTime(
						102,
						3,
						MuiStyle1.intWidth,
						7,
						2,2),
				new MoiIncDecDbl(1), MuiStyle1.intWidth, -732889088);
		// Like Exposure, its bounds are one to 2^32-1 prescaler units divided by 1E3. They are
		// computed once here from the initial timeScaler, and setMuiConstraints does not recompute
		// them.
		ni_framePeriod = new MuiNumInput(this, fras, "Frame Duration", null,
				new RefDblVar(state_old.framePeriod),
				new MoiConstraintDblTime(
						1.0*state_old.timeScaler/1E3,
						(Math.pow(2.0,32.0)-1)*state_old.timeScaler/1E3),
				new MoiStrDblTime(
						102,
						3,
						MuiStyle1.intWidth,
						131075,
						131072,2),
				new MoiIncDecDbl(1), MuiStyle1.intWidth, -1069481984);
		// The lower bound equals 1/56, the tick used in setStateConstraints and camUploadState.
		// The upper bound is 65535 times it, so the prescaler spans 1..65535 ticks.
		ni_timeScaler = new MuiNumInput(this, fras, "Timer Prescaler", null,
				new RefDblVar(state_old.timeScaler),
				new MoiConstraintDblTime(
						0.017857142857142856,
						1170.267857142857),
				new MoiStrDblTime(
						102,
						3,
						MuiStyle1.intWidth,
						7,
						1,1),
				new MoiIncDecDbl(1), MuiStyle1.intWidth, -1069481984);
		// The exposure and frame-period inputs are scaled by the current timeScaler in
		// camUploadState, so their meaning shifts when the prescaler changes.
		ni_exposure.setTip(fras, tip4 + "  " + tip3);
		ni_framePeriod.setTip(fras, tip4 + "  " + tip3);
		ni_timeScaler.setTip(fras, tip4 + "  " + tip3);

		// calibration
		btn_camCommand[0] = new CamCommandButton(0, this, fras, "FPN Calibration", MuiStyle1.intWidth, 65600);
		btn_camCommand[1] = new CamCommandButton(1, this, fras, "FPN Disable", MuiStyle1.intWidth, 65600);
		// Values 1, 2, 4, 8. A change here triggers the combined I/N/A upload, because N depends
		// on it.
		lst_subsample = new MuiListInput(this, new RefIntVar(state_old.subsample), fras, "Subsample",
				MuiStyle1.intWidth, true, 0);
		lst_subsample.addItem(fras, "Disabled", 1);
		lst_subsample.addItem(fras, "\u00d72", 2);
		lst_subsample.addItem(fras, "\u00d74", 4);
		lst_subsample.addItem(fras, "\u00d78", 8);
		lst_subsample.fixVar();
		lst_subsample.setTip(fras, tip4 + "  " + tip3);

		
		//====== do setup
		
		getMuiInput(state_old, null);
		setMuiConstraints(null, state_old);
		
		//====== setup gui
		
		// {Port, Gain, ModeTiming, AOI, Expose, Misc, Info}
		MuiPanel pport = new MuiPanel(new GridBagLayout());
		// Each component is added in column 0 at a relative row, so the components stack
		// vertically in the order of the calls.
		AwtX.gridBagAdd(pport, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, pck_rs232parm);
		AwtX.gridBagAdd(pport, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, lst_ctrlmode);
		AwtX.gridBagAdd(pport, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, lst_logging, MuiStyle.getScaledVerticalInsets(50));
		AwtX.gridBagAdd(pport, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, btn_exportCommands, MuiStyle.getScaledVerticalInsets(25));
		
		MuiPanel pgain = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(pgain, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, ni_darkOffset);
		AwtX.gridBagAdd(pgain, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, lst_digitalGain);
		
		MuiPanel pexp = new MuiPanel(new GridBagLayout());
		// The Exposure box stacks frame duration, exposure and the exposure slider; the slider
		// fills horizontally while the two inputs stay at their natural width.
		AwtX.gridBagAdd(pexp, 0, GridBagConstraints.RELATIVE, 2, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, ni_framePeriod, new Insets(0,0,0,0));
		AwtX.gridBagAdd(pexp, 0, GridBagConstraints.RELATIVE, 2, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, ni_exposure, new Insets(0,0,0,0));
		AwtX.gridBagAdd(pexp, 0, GridBagConstraints.RELATIVE, 2, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, ni_exposure.getScrollPot(), new Insets(0,0,0,0));

		MuiPanel pcam = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(pcam, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, lst_exposureMode);
		AwtX.gridBagAdd(pcam, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, lst_trigSource);
		AwtX.gridBagAdd(pcam, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, lst_clMode);
		AwtX.gridBagAdd(pcam, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, ni_timeScaler);
		
		MuiPanel pmisc = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(pmisc, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, on_metaData);
		AwtX.gridBagAdd(pmisc, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, on_testData);
		AwtX.gridBagAdd(pmisc, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, btn_camCommand[0]);
		AwtX.gridBagAdd(pmisc, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, btn_camCommand[1]);

		MuiPanel page = new MuiPanel(new GridBagLayout());
		// Width 2 matches the two-column span used in the exposure panel; the subsample list sits
		// below the four AOI fields.
		AwtX.gridBagAdd(page, 0, GridBagConstraints.RELATIVE, 2, 1, GridBagConstraints.EAST, ni_aoiLeft);
		AwtX.gridBagAdd(page, 0, GridBagConstraints.RELATIVE, 2, 1, GridBagConstraints.EAST, ni_aoiWidth);
		AwtX.gridBagAdd(page, 0, GridBagConstraints.RELATIVE, 2, 1, GridBagConstraints.EAST, ni_aoiTop);
		AwtX.gridBagAdd(page, 0, GridBagConstraints.RELATIVE, 2, 1, GridBagConstraints.EAST, ni_aoiHeight);
		AwtX.gridBagAdd(page, 0, GridBagConstraints.RELATIVE, 2, 1, GridBagConstraints.EAST, lst_subsample);

		MuiPanel pinfo = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(pinfo, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, txt_serial);
		AwtX.gridBagAdd(pinfo, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, txt_model);
		AwtX.gridBagAdd(pinfo, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, txt_version);

		MuiPanel peeprom = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(peeprom, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_saveEeprom[0]);
		AwtX.gridBagAdd(peeprom, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.WEST, GridBagConstraints.NONE, on_saveEepromEnable);
		AwtX.gridBagAdd(peeprom, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_camPresets[0],
				MuiStyle.getScaledVerticalInsets());

		// The first argument of each addCard is the name that getCurrentCardName and setCard use,
		// so "Port" and "Gain" must stay in step with showAndTell and setMuiDisable.
		card = new MuiCard(this, 589824);
		card.addCard(fras, "Port", "CamPort", pport, "Communication");
		card.addCard(fras, "Gain", "CamGain", pgain, "Gain");
		card.addCard(fras, "Mode", "CamMode", pcam, "Mode & Timing");
		card.addCard(fras, "AOI",  "CamAOI",  page, "AOI");
		card.addCard(fras, "Misc", "CamMisc", pmisc, "Miscellaneous");
		card.addCard(fras, "Info", "CamInfo", pinfo, "Info");
		
		flp_panexp = new MuiFlip();
		flp_panexp.addFlip(false, new MuiPanel());
		// The flip starts hidden until setMuiDisable or showAndTell selects the true entry.
		flp_panexp.addFlip(true, new MuiBox1(fras, "Exposure & Rate", pexp, 3407872, 0.5));

		// The tabs go in the north, the exposure box in the center and the status panel in the
		// south.
		swingSetLayout(new BorderLayout());
		swingAdd(BorderLayout.NORTH, card);    // Port, Gain, etc
		swingAdd(BorderLayout.CENTER, flp_panexp); // exposure
		swingAdd(BorderLayout.SOUTH, new MuiBox1(pan_status, 3538944)); // status
		
		// Callers that set the NOSHOWANDTELL style bit must call showAndTell themselves before the
		// channel is opened.
		if (0 == (style&NOSHOWANDTELL))
			showAndTell();
	}
	//-------------------------------------------------------------------------
	
	public void showAndTell()
	{
		// Enable states are set before the channel opens and are refreshed by the base class after
		// setMuiDisable's super call. If the channel opens while the Port card is showing, the
		// view jumps to Gain and shows the exposure box; an IllegalArgumentException from the card
		// lookup leaves the view unchanged.
		setMuiDisable(state);
		openChannel();
		try
		{
			if(isChannelOpenOrOffline() && card.getCurrentCardName().equals("Port"))
			{
				card.setCard("Gain");
				flp_panexp.setFlip(true);
			}
		}
		catch(IllegalArgumentException e){}
	}
	//--------------------------------------------------------------------------
	
	protected void camInit(OutputStream out, boolean power) throws SerialControlException 
	{
	}
	//--------------------------------------------------------------------------

	// enables or disables the inputs depending on the channel and the exposure mode
	protected void setMuiDisable(CameraState newstate)
	{
		AlliedVisionTecCMC4000State state_old = (AlliedVisionTecCMC4000State)newstate;
		// True when the channel is open or the control is offline; nearly every editable input is
		// enabled only in that case.
		boolean isCamera = (isChannelOpenOrOffline());
		boolean isOpen = (isChannelOpen());
		// The identification fields are never editable; only their second argument changes with
		// isCamera.
		txt_serial.setActive(false, (isCamera?3:0));
		txt_model.setActive(false, (isCamera?3:0));
		txt_version.setActive(false, (isCamera?3:0));
		
		// Top and height stay editable, while width and left are always inactive.
		ni_aoiTop.setActive(isCamera, 0);
		ni_aoiWidth.setActive(false, isCamera?3 : (0));
		ni_aoiLeft.setActive(false, isCamera?3 : (0));
		ni_aoiHeight.setActive(isCamera, 0);
		ni_darkOffset.setActive(isCamera, 0);
		
		lst_clMode.setActive(isCamera, 0);
		lst_trigSource.setActive(isCamera, 0);
		lst_digitalGain.setActive(isCamera, 0);
		lst_exposureMode.setActive(isCamera, 0);
		on_metaData.setActive(isCamera, 0);
		on_testData.setActive(isCamera, 0);
		// The test reads the state passed in, so the enable follows the exposure mode last copied
		// from the list into the state, not the list widget itself.
		ni_exposure.setActive(isCamera &&
				(state_old.exposureMode == IntX.CC(120, 112) ||
				 state_old.exposureMode == IntX.CC(120, 226)),
			0);
		ni_framePeriod.setActive(isCamera && state_old.exposureMode == IntX.CC(120, 226),
			0);
		
		ni_timeScaler.setActive(isCamera, 0);
		lst_subsample.setActive(isCamera, 0);
		
		btn_camCommand[0].setActive(isCamera, 0);
		btn_camCommand[1].setActive(isCamera, 0);
		try
		{
			// Runs on every card change via muiAction, hiding the exposure box on the Port card.
			// An IllegalArgumentException from the card lookup is swallowed.
			flp_panexp.setFlip(!card.getCurrentCardName().equals("Port"));
		}
		catch(IllegalArgumentException e){}
		// The base class call comes last, so its enable rules are applied after these.
		super.setMuiDisable(state_old);
	}
	//--------------------------------------------------------------------------
	
	protected void getMuiInput(CameraState newstate, Object source)
	{
		AlliedVisionTecCMC4000State state_old = (AlliedVisionTecCMC4000State)newstate;
		
		// Numeric inputs expose RefInt or RefDbl and need a cast to read the value; list and
		// toggle inputs expose their value through get() directly.
		state_old.darkOffset = ((RefInt)ni_darkOffset.getTheVar()).get();
		
		state_old.aoiLeft = ((RefInt)ni_aoiLeft.getTheVar()).get();
		state_old.aoiWidth = ((RefInt)ni_aoiWidth.getTheVar()).get();
		state_old.aoiTop = ((RefInt)ni_aoiTop.getTheVar()).get();
		state_old.aoiHeight = ((RefInt)ni_aoiHeight.getTheVar()).get();
		
		state_old.exposure = ((RefDbl)ni_exposure.getTheVar()).get();
		state_old.framePeriod = ((RefDbl)ni_framePeriod.getTheVar()).get();
		state_old.timeScaler = ((RefDbl)ni_timeScaler.getTheVar()).get();
		
		state_old.clMode = lst_clMode.getTheVar().get();
		state_old.subsample = lst_subsample.getTheVar().get();
		state_old.trigSource = lst_trigSource.getTheVar().get();
		state_old.digitalGain = lst_digitalGain.getTheVar().get();
		state_old.exposureMode = lst_exposureMode.getTheVar().get();
		
		state_old.metaData = on_metaData.getTheVar().get();
		state_old.testData = on_testData.getTheVar().get();
		
		// The base class receives the source so it can apply its own constraint handling after
		// these fields are filled in.
		super.getMuiInput(state_old, source);
	}
	//--------------------------------------------------------------------------
	
	protected void setMuiInput(CameraState newstate)
	{
		AlliedVisionTecCMC4000State state_old = (AlliedVisionTecCMC4000State)newstate;
		
		// This is the reverse of getMuiInput: each widget is overwritten from the state, including
		// the read-only identification text that getMuiInput never reads back.
		txt_serial.updateVar(state_old.serial);
		txt_model.updateVar(state_old.model);
		txt_version.updateVar(state_old.version);

		lst_clMode.updateVar(state_old.clMode);
		lst_subsample.updateVar(state_old.subsample);
		lst_trigSource.updateVar(state_old.trigSource);
		lst_digitalGain.updateVar(state_old.digitalGain);
		lst_exposureMode.updateVar(state_old.exposureMode);
		
		on_metaData.updateVar(state_old.metaData);
		on_testData.updateVar(state_old.testData);
		
		ni_darkOffset.updateVar(state_old.darkOffset);
		ni_aoiTop.updateVar(state_old.aoiTop);
		ni_aoiWidth.updateVar(state_old.aoiWidth);
		ni_aoiLeft.updateVar(state_old.aoiLeft);
		ni_aoiHeight.updateVar(state_old.aoiHeight);
		
		ni_exposure.updateVar(state_old.exposure);
		ni_framePeriod.updateVar(state_old.framePeriod);
		ni_timeScaler.updateVar(state_old.timeScaler);
		
		super.setMuiInput(state_old);
	}
	//--------------------------------------------------------------------------
	
	protected void setMuiConstraints(Object source, CameraState newstate)
	{
		// No camera-specific widget bounds are updated; the call only casts and delegates.
		AlliedVisionTecCMC4000State state_old = (AlliedVisionTecCMC4000State)newstate;
		super.setMuiConstraints(source, state_old);
	}
	//--------------------------------------------------------------------------
	
	protected void setStateConstraints(Object source, CameraState newstate)
	{
		AlliedVisionTecCMC4000State state_old = (AlliedVisionTecCMC4000State)newstate;
		
		// On the first pass, only the field the user just edited is pulled back inside MAXHEIGHT.
		// The second pass applies both clamps whatever the source, catching values that another
		// edit pushed out. For example, with subsample 4, a height of 10 becomes 8 and a height of
		// 3 becomes 4. If MAXHEIGHT were 1000, editing top to 900 with height 200 cuts height to
		// 100.
		for (int pass=0;pass < 2;pass++)
		{
			state_old.aoiHeight = Math.max(state_old.aoiHeight, state_old.subsample);
			// Integer division rounds the height down to a multiple of subsample; the line above
			// guarantees the result is at least one subsample step.
			state_old.aoiHeight = state_old.subsample*(state_old.aoiHeight/state_old.subsample);
			if ((source == ni_aoiTop || pass > 0) && state_old.aoiTop + state_old.aoiHeight > state_old.MAXHEIGHT)
				state_old.aoiHeight = state_old.MAXHEIGHT - state_old.aoiTop;
			if ((source == ni_aoiHeight || pass > 0) && state_old.aoiTop + state_old.aoiHeight > state_old.MAXHEIGHT)
				state_old.aoiTop = state_old.MAXHEIGHT - state_old.aoiHeight;
		}

		// round timeScaler to a whole number of ticks
		double tick = 0.017857142857142856;
		// For example, 0.03/tick is 1.68, which rounds to 2 ticks and becomes 0.0357. A value of
		// 1.0 is exactly 56 ticks and stays the same.
		state_old.timeScaler = tick*IntX.round(state_old.timeScaler/tick);
		
		super.setStateConstraints(source, state_old);
	}
	//--------------------------------------------------------------------------
	
	protected void camDownloadID(CameraState newstate) throws SerialControlException
	{
		AlliedVisionTecCMC4000State state_old = (AlliedVisionTecCMC4000State)newstate;
		
		// The fields are cleared first, so a query that throws leaves them empty instead of
		// showing the previous camera's identity.
		state_old.serial = "";
		state_old.model = "";
		state_old.version = "";
		
		// The serial number comes from the "a" reply parsed as a decimal long and stored back as a
		// decimal string.
		state_old.serial = Long.toString(queryLong("a"));
		
		// The V reply is split at the first carriage return: text before it is the model, and text
		// after it is the version with a leading "VERSION:" (any case) removed. For example,
		// "ABC\rVersion: 2" gives model "ABC" and version "2". A reply without a carriage return
		// becomes the model only.
		String short_msg = query("V");
		String long_msg = "";
		if (short_msg.indexOf("\r") >= 0)
		{
			long_msg = short_msg.substring(short_msg.indexOf("\r")+1);
			short_msg = short_msg.substring(0,short_msg.indexOf("\r"));
			if (long_msg.toUpperCase().startsWith("VERSION:"))
				long_msg = long_msg.substring("VERSION:".length());
		}

		state_old.model = short_msg.trim();
		state_old.version = long_msg.trim();
		
		super.camDownloadID(state_old);
	}

	protected void camPreset(OutputStream outl, CameraState newstate, int preset) throws SerialControlException
	{
		// Z=1 is sent before the base class preset handling runs.
		send(outl, "Z", 1);
		super.camPreset(outl, state, preset);
	}
	//--------------------------------------------------------------------------

	protected int camEeprom(OutputStream outl, CameraState newstate, int vectorCommand, int eeprom) throws SerialControlException
	{
		// Only vector command 115 writes X=1 to the camera; the base class return value is passed
		// through.
		if (vectorCommand == 115)
			send(outl, "X", 1);
		return super.camEeprom(outl, state, vectorCommand, eeprom);
	}
	//--------------------------------------------------------------------------

	protected int camCommand(OutputStream outl, CameraState newstate,
			int commandCommand) throws SerialControlException
	{
		// Calibration (C=1) gets at least 5000 ms to answer; disabling (C=0) uses the normal
		// timeout. Every command id asks for a download.
		if (commandCommand == 0)
			send(outl, "C", 1, 5000);
		if (commandCommand == 1)
			send(outl, "C", 0);
		// The base class result is discarded; NEEDDOWNLOAD is returned so the state is re-read
		// after calibration changes.
		super.camCommand(outl, newstate, commandCommand);
		return NEEDDOWNLOAD;
	}
	//--------------------------------------------------------------------------

	protected int camUploadState(OutputStream outl, CameraState newstate,
			CameraState istate_oldState) throws SerialControlException
	{
		// A null previous state means a full upload: every block below sends its registers.
		AlliedVisionTecCMC4000State istate = (AlliedVisionTecCMC4000State)newstate;
		AlliedVisionTecCMC4000State iistate_oldState = (AlliedVisionTecCMC4000State)istate_oldState;
		
		// port & misc
		if (iistate_oldState == null || istate.clMode != iistate_oldState.clMode)
			send(outl, "S", (istate.clMode==115 ? 0L : 1L));
		// Unknown trigger codes fall through the switch and send nothing.
		if (iistate_oldState == null || istate.trigSource != iistate_oldState.trigSource)
			switch(istate.trigSource)
			{
				case 0    : send(outl, "T", 0); break;
				case 1011 : send(outl, "T", 2); break;
				case 67   : send(outl, "T", 3); break;
				case 68   : send(outl, "T", 4); break;
			}
		// If either toggle changes, both bits are resent as one mask.
		if (iistate_oldState == null || istate.metaData != iistate_oldState.metaData
				|| istate.testData != iistate_oldState.testData)
			send(outl, "U", (istate.metaData==1?1:0)+(istate.testData==1?16:0));
		
		// gain
		if (iistate_oldState == null || istate.darkOffset != iistate_oldState.darkOffset)
			send(outl, "W", istate.darkOffset);
		// ilog2e maps a gain of 4 to G=2.
		if (iistate_oldState == null || istate.digitalGain != iistate_oldState.digitalGain)
			send(outl, "G", MathX.ilog2e(istate.digitalGain));
		
		// mode & timing
		if (iistate_oldState == null || istate.exposureMode != iistate_oldState.exposureMode)
		{
			// Modes outside the four known codes send no M command.
			if (istate.exposureMode == 99)
				send(outl, "M", 0);
			if (istate.exposureMode == IntX.CC(120, 119))
				send(outl, "M", 1);
			if (istate.exposureMode == IntX.CC(120, 112))
				send(outl, "M", 2);
			if (istate.exposureMode == IntX.CC(120, 226))
				send(outl, "M", 3);
		}
		
		// AOI
		if (iistate_oldState == null || istate.subsample != iistate_oldState.subsample
				|| istate.aoiTop != iistate_oldState.aoiTop
				|| istate.aoiHeight != iistate_oldState.aoiHeight)
		{
			// The three registers are sent together in this order whenever any of them changes,
			// because N is measured in subsampled rows. For example, a height of 480 at subsample
			// 2 sends I=2, N=239 (hex "ef"), then the top row.
			send(outl, "I" ,istate.subsample);
			send(outl, "N", istate.aoiHeight/istate.subsample - 1);
			send(outl, "A", istate.aoiTop);
		}
		
		// timing, exposure, and frame period
		if (iistate_oldState == null || istate.timeScaler != iistate_oldState.timeScaler ||
				istate.exposure != iistate_oldState.exposure ||
				istate.framePeriod != iistate_oldState.framePeriod)
		{
			double tick = 0.017857142857142856;
			// K is sent first, because the E and F counts are in prescaled ticks. For example,
			// timeScaler 1.0 gives prescale 56, and exposure 10.0 becomes 10/(56/56)=10 counts,
			// sent as "E=a".
			int prescale = IntX.round(istate.timeScaler/tick);
			send(outl, "K", prescale);
			send(outl, "E", LongX.round(istate.exposure/(prescale*tick)));
			send(outl, "F", LongX.round(istate.framePeriod/(prescale*tick)));
		}
		
		//***** Tack on current state
		return super.camUploadState(outl, istate, iistate_oldState);
	}
	//--------------------------------------------------------------------------
	
	protected void camDownloadState(CameraState istate) throws SerialControlException
	{
		// Fields are read in dependency order: subsample before N, and K before E and F.
		AlliedVisionTecCMC4000State state_old = (AlliedVisionTecCMC4000State)istate;
		
		// clMode and trigSource
		int i = queryInt("S");
		switch (i)
		{
			// An S reply other than 0 or 1 leaves clMode unchanged.
			case 0: state_old.clMode = 115; break;
			case 1: state_old.clMode = 100; break;
		}
		i = queryInt("T");
		switch(i)
		{
			case 0: state_old.trigSource = 0; break;
			case 2: state_old.trigSource = 1011; break;
			case 3: state_old.trigSource = 67; break;
			case 4: state_old.trigSource = 68; break;
		}
		i = queryInt("U");
		// Bit value 1 holds meta data and bit value 16 holds the test image, the inverse of the
		// upload mask.
		state_old.metaData = ((i&1) != 0 ? 1 : 0);
		state_old.testData = ((i&16) != 0 ? 1 : 0);
		state_old.darkOffset = queryInt("W");
		// G is an exponent, so a reply of 2 gives a gain of 4.
		state_old.digitalGain = 1<<queryInt("G");
		
		// exposure mode
		i = queryInt("M");
		// An M reply outside 0..3 leaves the exposure mode unchanged.
		switch (i)
		{
			case 0: state_old.exposureMode = 99; break;
			case 1: state_old.exposureMode = IntX.CC(120, 119); break;
			case 2: state_old.exposureMode = IntX.CC(120, 112); break;
			case 3: state_old.exposureMode = IntX.CC(120, 226); break;
		}
		
		// AOI
		state_old.subsample = queryInt("I");
		// This inverts the upload: N=239 at subsample 2 gives a height of 480.
		state_old.aoiHeight = (queryInt("N") + 1)*state_old.subsample;
		state_old.aoiTop = queryInt("A");
		
		// timing, exposure, and frame period
		state_old.timeScaler = queryLong("K")*0.017857142857142856;
		state_old.exposure = state_old.timeScaler*queryLong("E");
		state_old.framePeriod = state_old.timeScaler*queryLong("F");
		
		super.camDownloadState(state_old);
	}
	//--------------------------------------------------------------------------
	
	private void send(OutputStream outl, String command, long data) throws SerialControlException
	{
		// A timeout of 0 means send1 waits state.timeout, since it uses the larger of the two
		// values.
		send(outl, command, data, 0);
	}
	//--------------------------------------------------------------------------
	
	private void send(OutputStream outl, String command, long data, int timeout) throws SerialControlException
	{
		// Only live sends (outl null) are retried, up to retries+1 attempts in all. Deferred
		// writes to a stream throw on the first failure.
		int retry = state.retries;
		while(true)
		{
			try { send1(outl, command, data, timeout); return; } // didn't fail
			catch (SerialControlException e)
			{
				if (outl != null || retry <= 0) throw e;
				else retry--;
			}
		}
	}
	//--------------------------------------------------------------------------
	
	private void send1(OutputStream outl, String command, long data, int timeout) throws SerialControlException
	{
		// The value is written in hexadecimal; for example, command W with 255 becomes "W=ff\r".
		String cmdBuffer = command + "=" + Long.toString(data, 16) + "\r";
		if (outl != null) // deferred
		{
			// A stream failure is rethrown as SerialControlException code -18.
			try { outl.write(StringX.getLowBytes(cmdBuffer)); }
			catch (IOException e) { throw new SerialControlException(
					-18, errorMessage(SerialControlException.mesgIO, e.getMessage())); }
		}
		else
		{
			// Pending input is drained and discarded before transmitting, so stale bytes are not
			// mistaken for this command's reply.
			rs232.rcvPollAndQueue();
			rs232.rcvQueueRemoveAllElements();
			rs232.xmt(StringX.getLowBytes(cmdBuffer));
			logXmt(cmdBuffer);
			String response = "";

			long start = System.currentTimeMillis();
			// The loop polls until the ">" prompt arrives or the timeout passes. It sleeps 10 ms
			// between polls during the first 100 ms and 25 ms afterwards, and tickles the status
			// panel on each round.
			while (start + Math.max(state.timeout, timeout) > System.currentTimeMillis())
			{
				rs232.rcvPollAndQueue();
				rs232.rcvMergeElements();
				if (rs232.rcvHasString(">"))
					break;
				rs232.sleep((System.currentTimeMillis() - start < 100 ? 10 : 25));
				if (pan_status != null)
					pan_status.tickle();
			}
			// This merges bytes that arrived after the loop ended, including when it ended by
			// timeout without seeing ">".
			rs232.rcvMergeElements(); // again

			// Only a completely empty queue counts as no response (-16); partial data without the
			// prompt goes on to the checks below.
			if (rs232.rcvQueueSize() == 0)
				throw new SerialControlException(-16,
						errorMessage(SerialControlException.mesgNoResponse, cmdBuffer));

			response = new String(rs232.rcvQueueElementAt(0));
			logRcv(response);
			rs232.rcvQueueRemoveElementAt(0);

			// Any '?' in the reply is treated as the camera rejecting the command (-6).
			if (response.indexOf('?') >= 0)
				throw new SerialControlException(-6,
						errorMessage(SerialControlException.mesgNackError, cmdBuffer, response));
		}
	}
	//--------------------------------------------------------------------------
	
	protected int queryInt(String query) throws SerialControlException
	{
		// cmdBuffer is used only in the error message. The reply is parsed as base 10, and a
		// non-numeric reply, including one with surrounding whitespace, becomes code -13.
		String cmdBuffer = query + "\r";
		String returnString = query(query);
		int val;
		try { val = Integer.parseInt(returnString); }
		catch (NumberFormatException e)
		{
			throw new SerialControlException(-13,
					errorMessage(SerialControlException.mesgBadResponse, cmdBuffer, returnString));
		}
		return val;
	}
	//--------------------------------------------------------------------------
	
	protected long queryLong(String query) throws SerialControlException
	{
		// This matches queryInt but parses a long; the serial number and the K, E and F counts are
		// read through it.
		String cmdBuffer = query + "\r";
		String returnString = query(query);
		long val;
		try { val = Long.parseLong(returnString); }
		catch (NumberFormatException e)
		{
			throw new SerialControlException(-13,
					errorMessage(SerialControlException.mesgBadResponse, cmdBuffer, returnString));
		}
		return val;
	}
	//--------------------------------------------------------------------------

	protected String query(String query) throws SerialControlException
	{
		// Unlike send, every failure is retried, up to retries+1 attempts, before the last
		// exception is rethrown.
		int retry = state.retries;
		while(true)
		{
			try { return query1(query); } // didn't fail
			catch (SerialControlException e)
			{
				if (retry <= 0) throw e;
				else retry--;
			}
		}
	}
	//--------------------------------------------------------------------------

	private String query1(String query) throws SerialControlException
	{
		// The exchange follows send1's live path, but it waits only state.timeout and also
		// requires the reply to end with "\r>".
		String cmdBuffer = query + "\r";
		rs232.rcvPollAndQueue();
		rs232.rcvQueueRemoveAllElements();
		rs232.xmt(StringX.getLowBytes(cmdBuffer));
		logXmt(cmdBuffer);
		String response;

		long start = System.currentTimeMillis();
		while (start + state.timeout > System.currentTimeMillis())
		{
			rs232.rcvPollAndQueue();
			rs232.rcvMergeElements();
			if (rs232.rcvHasString(">"))
				break;
			rs232.sleep((System.currentTimeMillis() - start < 100 ? 10 : 25));
			if (pan_status != null)
				pan_status.tickle();
		}
		rs232.rcvMergeElements(); // again

		if (rs232.rcvQueueSize() == 0)
			throw new SerialControlException(-16,
					errorMessage(SerialControlException.mesgNoResponse, cmdBuffer));

		response = new String(rs232.rcvQueueElementAt(0));
		logRcv(response);
		rs232.rcvQueueRemoveElementAt(0);

		if (response.indexOf('?') >= 0)
			throw new SerialControlException(-6,
					errorMessage(SerialControlException.mesgNackError, cmdBuffer, response));

		// A reply that arrived without the prompt, for example after a timeout, fails here with
		// code -13.
		if (!response.endsWith("\r>"))
			throw new SerialControlException(-13,
					errorMessage(SerialControlException.mesgBadResponse, cmdBuffer, response));
		
		// The trailing "\r>" is stripped, so "56\r>" returns "56".
		return response.substring(0, response.length()-2);
	}
	//--------------------------------------------------------------------------

	public void muiAction(Object source, Object params, Object extra)
	{
		// A tab change only refreshes enables and the exposure flip, and returns before the base
		// class action handling.
		if (source == card)
		{
			setMuiDisable(state);
			return;
		}
		else if (source instanceof MuiInput) // echo back changes to state
		{
			getMuiInput(source);
		}
		// Every non-card action, input or not, then reaches the base class handler.
		super.muiAction1(source, params);
	}
	//--------------------------------------------------------------------------
	
	public void setState(AlliedVisionTecCMC4000State istate_new)
	{
		// An equal state is ignored, so no upload is triggered. Otherwise the new values are
		// copied into the existing state object, which keeps the widgets' bound state in place,
		// and then applied through the base class.
		if (state.equals(istate_new)) return;
		istate_new.copy(istate_new, state);
		super.setCameraState(state);
	}
	//--------------------------------------------------------------------------
	
	public AlliedVisionTecCMC4000State getState()
	{
		// Callers receive state.clone() rather than the live state field.
		return (AlliedVisionTecCMC4000State)state.clone();
	}
	//--------------------------------------------------------------------------
}
//=============================================================================
