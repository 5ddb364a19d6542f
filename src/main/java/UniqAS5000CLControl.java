/*
 * Builds the tabbed control panel for one camera model and moves values between its widgets, a
 * UniqAS5000CLState, and the serial command stream. The constructor creates inputs bound to state
 * fields, lays them out on cards, and then calls showAndTell to open the port and pick a starting
 * tab. getMuiInput copies widget values into the state, and setMuiInput pushes state values back
 * to the widgets. setStateConstraints reconciles the gang and per-tap values; camUploadState sends
 * only the fields that differ from the previous state; parseRP reads camera replies back into the
 * state. setMuiDisable enables or greys out controls depending on whether the channel is open or
 * offline.
 */
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.io.OutputStream;
import java.util.StringTokenizer;

/**
 * Most settings come as a tap 0 value, a tap 1 value and a gang value, and each of the three has
 * its own widget.
 */
class UniqAS5000CLControl extends UniqClass1Control {

	/**
	 * Shown only and never read back by getMuiInput; state.id is filled only from the camera by
	 * camDownloadID.
	 */
	MuiTextInput txt_id;

	/**
	 * A nonzero value enables the three Vref inputs and lets camUploadState send Vref commands.
	 */
	MuiOnInput		on_vset;
	MuiNumInput		ni_vref0;
	MuiNumInput		ni_vref1;
	MuiNumInput		ni_vrefgang;

	/**
	 * Gains in dB, limited to 6.0 to 33.0, the same range gain1 and gain map onto raw numbers.
	 */
	MuiNumInput		ni_gains0;
	MuiNumInput		ni_gains1;
	MuiNumInput		ni_gainsgang;

	/**
	 * Raw gain numbers, limited to 0 to 767; parseRP reads them from replies as hexadecimal.
	 */
	MuiNumInput		ni_rawgains0;
	MuiNumInput		ni_rawgains1;
	MuiNumInput		ni_rawgainsgang;

	/**
	 * Item values are stored as given: bit depth as 8, 10 or 12, clock phase as the char code of
	 * '-' or '+', binning as 0x0101 or 0x0202.
	 */
	MuiListInput lst_bitdepth;
	MuiListInput lst_clockpolarity;
	MuiListInput lst_binning;
	
	
	public UniqAS5000CLControl(	MuiInputee inputee, 
								UniqAS5000CLState state, 
								SerialControlParms parms,
								String name, 
								String modelName, 
								SerialControl serialControl, 
								int flags) {

		// The inherited widgets placed below (port settings, shutter lists, EEPROM buttons, gain
		// mode box, status panel) are used here but not created in this constructor.
		super(inputee, state, parms, name, modelName, serialControl, flags);
		
		MoiFrases frases;
		
		MuiPanel pan_port;
		MuiPanel pan_gain;
		MuiPanel pan_rawgain;
		MuiPanel pan_black;
		MuiPanel pan_mode;
		MuiPanel pan_nmns, pan_amns, pan_nmds, pan_amds;
		MuiPanel pan_eeprom;
		
		frases	= new MoiFrases(getClass());
		String target	= "Identification, as reported by the camera.";
		String status	= "Status, as reported by the camera.";
		String see		= "See the Uniq camera's manual for more information.";
		String mode		= "Adjustment of the camera's operating mode.";

	
		txt_id			= new MuiTextInput(this, frases, "ID", 	new RefStringVar(state.id), MuiStyle.intWidth, false, 3);
		txt_id.setTip(frases, target+see);


		// The 0 to 1023 range matches the limits that setStateConstraints and parseRP pass when
		// they recompute vrefgang.
		ni_vref0		= new MuiNumInput(	this, frases, "Vref Tap 0", 	null, new RefIntVar(state.vref[0]), new MoiConstraintLong(0,1023), new MoiStrLong(10), new MoiIncDecLong(1), MuiStyle.intWidth, -1069481984);
		ni_vref1		= new MuiNumInput(	this, frases, "Vref Tap 1", 	null, new RefIntVar(state.vref[1]), new MoiConstraintLong(0,1023), new MoiStrLong(10), new MoiIncDecLong(1), MuiStyle.intWidth, -1069481984);
		ni_vrefgang		= new MuiNumInput(	this, frases, "Vref Gang", 		null, new RefIntVar(state.vrefgang), new MoiConstraintLong(0,1023), new MoiStrLong(10), new MoiIncDecLong(1), MuiStyle.intWidth, -1069481984);
		ni_vref0.setTip(frases, mode + "  "+see);
		ni_vref1.setTip(frases, mode + "  "+see);
		ni_vrefgang.setTip(frases, mode + "  "+see);
		
		on_vset		= new MuiOnInput(	this, new RefIntVar(state.vset), -1,		
										1,frases, "Set Vref", true, true, 48);		
		
		// The gang input takes a different style flag from the two tap inputs, and only the gang
		// gets a slider in the layout below.
		ni_gains0		= new MuiNumInput(	this, frases, "Gain Tap 0", 	null, new RefDblVar(state.gains[0]), new MoiConstraintDbl(6.0, 33.0), new MoiStrDbl(102, 2, MuiStyle.intWidth), new MoiIncDecDbl(1.0), MuiStyle.intWidth, -1069481984);
		ni_gains1		= new MuiNumInput(	this, frases, "Gain Tap 1", 	null, new RefDblVar(state.gains[1]), new MoiConstraintDbl(6.0, 33.0), new MoiStrDbl(102, 2, MuiStyle.intWidth), new MoiIncDecDbl(1.0), MuiStyle.intWidth, -1069481984);
		ni_gainsgang	= new MuiNumInput(	this, frases, "Gain Gang", 		null, new RefDblVar(state.gainsgang), new MoiConstraintDbl(6.0, 33.0), new MoiStrDbl(102, 2, MuiStyle.intWidth), new MoiIncDecDbl(1.0), MuiStyle.intWidth, -732889088);
		ni_gains0.setUnits(frases, "dB");
		ni_gains1.setUnits(frases, "dB");
		ni_gainsgang.setUnits(frases, "dB");
		ni_gains0.setTip(frases, mode + "  "+see);
		ni_gains1.setTip(frases, mode + "  "+see);
		ni_gainsgang.setTip(frases, mode + "  "+see);

		ni_rawgains0		= new MuiNumInput(	this, frases, "Gain # Tap 0", 	null, new RefIntVar(state.rawgains[0]), new MoiConstraintLong(0, 767), new MoiStrLong(16), new MoiIncDecDbl(1.0), MuiStyle.intWidth, -1069481984);
		ni_rawgains1		= new MuiNumInput(	this, frases, "Gain # Tap 1", 	null, new RefIntVar(state.rawgains[1]), new MoiConstraintLong(0, 767), new MoiStrLong(16), new MoiIncDecDbl(1.0), MuiStyle.intWidth, -1069481984);
		ni_rawgainsgang	= new MuiNumInput(	this, frases, "Gain # Gang", 		null, new RefIntVar(state.rawgainsgang), new MoiConstraintLong(0, 767), new MoiStrLong(16), new MoiIncDecDbl(1.0), MuiStyle.intWidth, -732889088);
		ni_rawgains0.setTip(frases, mode + "  "+see);
		ni_rawgains1.setTip(frases, mode + "  "+see);
		ni_rawgainsgang.setTip(frases, mode + "  "+see);

		// The item value becomes the command suffix on upload, so choosing 10 Bit sends "b10".
		lst_bitdepth	= new MuiListInput(this, new RefIntVar(state.bitdepth), frases, "Bits Output", MuiStyle.intWidth, true, 0);
		lst_bitdepth.addItem(frases, "8 Bit", 8);
		lst_bitdepth.addItem(frases, "10 Bit", 10);
		lst_bitdepth.addItem(frases, "12 Bit", 12);
		lst_bitdepth.fixVar();
		lst_bitdepth.setTip(frases, mode + "  "+see);
	
		lst_clockpolarity	= new MuiListInput(this, new RefIntVar(state.clockpolarity), frases, "Clock Phase", MuiStyle.intWidth, true, 0);
		// camUploadState sends "nc" for '-' and "pc" for any other value; parseRP maps "PC" and
		// "NC" back to these chars.
		lst_clockpolarity.addItem(frases, "Negative", '-');
		lst_clockpolarity.addItem(frases, "Positive", '+');
		lst_clockpolarity.fixVar();
		lst_clockpolarity.setTip(frases, mode + "  "+see);
		
		// setStateConstraints derives speed from this value: 0x0101 gives speed 1 and any other
		// value gives speed 2.
		lst_binning	= new MuiListInput(this, new RefIntVar(state.binning), frases, "Binning", MuiStyle.intWidth, true, 0);
		lst_binning.addItem(frases, "Disabled", 0x0101);
		lst_binning.addItem(frases, "2×2", 0x0202);
		lst_binning.fixVar();
		lst_binning.setTip(frases, mode + "  "+see);

		// Reads every widget's value back into state so that state.vset matches on_vset before
		// setMuiDisable uses it.
		getMuiInput(state, null);
		setMuiDisable(state);
		
		// Put up the tab datasheet...
		pan_port = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(pan_port, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, 
							pck_rs232parm);
		AwtX.gridBagAdd(pan_port, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, 
							lst_ctrlmode);
		AwtX.gridBagAdd(pan_port, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, 
							ni_retries);
		AwtX.gridBagAdd(pan_port, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, 
							lst_logging, MuiStyle.getScaledVerticalInsets(50));
		AwtX.gridBagAdd(pan_port, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, 
							btn_exportCommands, MuiStyle.getScaledVerticalInsets(25));
		
		// The mode card holds the inherited camera mode list together with binning, bit depth and
		// clock phase.
		pan_mode = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(pan_mode, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, 
							lst_cammode);
		AwtX.gridBagAdd(pan_mode, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, 
								lst_binning);
		AwtX.gridBagAdd(pan_mode, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, 
							lst_bitdepth);
		AwtX.gridBagAdd(pan_mode, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, 
							lst_clockpolarity);
		
		// Each shutter list gets its own panel; the NMDS and AMDS lists may be null, and then
		// their panels stay empty.
		pan_nmns = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(pan_nmns, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, 
							lst_NMNSshutter);

		pan_amns = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(pan_amns, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, 
							lst_AMNSshutter);
		
		pan_nmds = new MuiPanel(new GridBagLayout());
		if (lst_NMDSshutter != null)
			AwtX.gridBagAdd(pan_nmds, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, 
							lst_NMDSshutter);
			
		pan_amds = new MuiPanel(new GridBagLayout());
		if (lst_AMDSshutter != null)
			AwtX.gridBagAdd(pan_amds, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, 
							lst_AMDSshutter);
		
		// Pages are keyed by the strings given here, so whatever code selects a page must use
		// exactly these names.
		flp_exp = new MuiFlip();
		flp_exp.addFlip("NMNS", pan_nmns);
		flp_exp.addFlip("AMNS", pan_amns);
		flp_exp.addFlip("NMDS", pan_nmds);
		flp_exp.addFlip("AMDS", pan_amds);
	
		pan_gain = new MuiPanel(new GridBagLayout());
		// A horizontal weight of 1.0 lets each gain row take up spare width.
		AwtX.gridBagAdd(pan_gain, 0, GridBagConstraints.RELATIVE, 1, 1, 1.0, 0.0, GridBagConstraints.EAST, 
							ni_gains0);
		AwtX.gridBagAdd(pan_gain, 0, GridBagConstraints.RELATIVE, 1, 1, 1.0, 0.0, GridBagConstraints.EAST, 
							ni_gains1);
		AwtX.gridBagAdd(pan_gain, 0, GridBagConstraints.RELATIVE, 1, 1, 1.0, 0.0, GridBagConstraints.EAST, 
							ni_gainsgang);

		// Only the gang input's slider is placed, stretched across the panel below the three
		// inputs.
		AwtX.gridBagAdd(pan_gain, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, 
							ni_gainsgang.getScrollPot(), 
							new Insets(0, 0, 0, 0));
		
		pan_rawgain = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(pan_rawgain, 0, GridBagConstraints.RELATIVE, 1, 1, 1.0, 0.0, GridBagConstraints.EAST, 
							ni_rawgains0);
		AwtX.gridBagAdd(pan_rawgain, 0, GridBagConstraints.RELATIVE, 1, 1, 1.0, 0.0, GridBagConstraints.EAST, 
							ni_rawgains1);
		AwtX.gridBagAdd(pan_rawgain, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, 
							ni_rawgainsgang.getScrollPot(), 
							new Insets(0, 0, 0, 0));
		
		// Keys 'c' and 'r' are the values of gainmode, which camUploadState also tests: 'c' sends
		// the dB value and any other value sends the raw number.
		flp_gain = new MuiFlip();
		flp_gain.addFlip('c', pan_gain);
		flp_gain.addFlip('r', pan_rawgain);
		
		// Lays the gain mode choices out in a single row.
		dox_gainmode.setLayout(new GridLayout(1, 0));
		
		MuiPanel panGain = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(panGain, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, 
							flp_gain);
		AwtX.gridBagAdd(panGain, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, 
							dox_gainmode);
		
		// Load buttons go in column 2 and save buttons in column 0, each two columns wide; the
		// save-enable switch and the preset button span all four columns.
		pan_eeprom = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(pan_eeprom, 2, GridBagConstraints.RELATIVE, 2, 1, GridBagConstraints.EAST, 
							GridBagConstraints.NONE, btn_loadEeprom[0]);
		AwtX.gridBagAdd(pan_eeprom, 2, GridBagConstraints.RELATIVE, 2, 1, GridBagConstraints.EAST, 
							GridBagConstraints.NONE, btn_loadEeprom[1]);
		AwtX.gridBagAdd(pan_eeprom, 2, GridBagConstraints.RELATIVE, 2, 1, GridBagConstraints.EAST, 
							GridBagConstraints.NONE, btn_loadEeprom[2]);
		AwtX.gridBagAdd(pan_eeprom, 2, GridBagConstraints.RELATIVE, 2, 1, GridBagConstraints.EAST, 
							GridBagConstraints.NONE, btn_loadEeprom[3]);
		AwtX.gridBagAdd(pan_eeprom, 0, GridBagConstraints.RELATIVE, 2, 1, GridBagConstraints.EAST, 
							GridBagConstraints.NONE, btn_saveEeprom[0]);
		AwtX.gridBagAdd(pan_eeprom, 0, GridBagConstraints.RELATIVE, 2, 1, GridBagConstraints.EAST, 
							GridBagConstraints.NONE, btn_saveEeprom[1]);
		AwtX.gridBagAdd(pan_eeprom, 0, GridBagConstraints.RELATIVE, 2, 1, GridBagConstraints.EAST, 
							GridBagConstraints.NONE, btn_saveEeprom[2]);
		AwtX.gridBagAdd(pan_eeprom, 0, GridBagConstraints.RELATIVE, 2, 1, GridBagConstraints.EAST, 
							GridBagConstraints.NONE, btn_saveEeprom[3]);
		AwtX.gridBagAdd(pan_eeprom, 0, GridBagConstraints.RELATIVE, 4, 1, GridBagConstraints.WEST, 
							GridBagConstraints.NONE, on_saveEepromEnable);
		AwtX.gridBagAdd(pan_eeprom, 0, GridBagConstraints.RELATIVE, 4, 1, GridBagConstraints.EAST, 
							btn_camPresets[0], MuiStyle.getScaledVerticalInsets(100));
		
		pan_black = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(pan_black, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, 
							on_vset);
		AwtX.gridBagAdd(pan_black, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, 
							ni_vref0);
		AwtX.gridBagAdd(pan_black, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, 
							ni_vref1);
		AwtX.gridBagAdd(pan_black, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, 
							ni_vrefgang);
		
		// The save and load buttons are optional and are added only when they exist.
		MuiPanel panMisc = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(panMisc, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, 
							txt_id);
		if (btn_save != null)
			AwtX.gridBagAdd(panMisc, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, 
							GridBagConstraints.HORIZONTAL,
							btn_save);
		if (btn_load != null)
			AwtX.gridBagAdd(panMisc, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, 
							GridBagConstraints.HORIZONTAL,
							btn_load);
		
		// The card names "Port" and "Gain" are compared as strings in showAndTell and
		// setMuiDisable, so renaming a card breaks tab selection and the exposure box.
		card = new MuiCard(this, 589824);
		card.addCard(frases, "Port", "CamPort", pan_port, "Communication");
		card.addCard(frases, "Gain", "CamGain", panGain, "Gain");
		card.addCard(frases, "Black", "CamBlack", pan_black, "Black Reference");
		card.addCard(frases, "Mode", "CamMode", pan_mode, "Timing & Mode");
		card.addCard(frases, "EEPROM", "CamEEPROM", pan_eeprom, "EEPROM");
		card.addCard(frases, "Misc", "CamMisc", panMisc, "Miscellaneous");
		
		// Key false shows an empty panel and key true shows the exposure box; setMuiDisable and
		// showAndTell flip between them.
		flp_panexp	= new MuiFlip();
		flp_panexp.addFlip(false, new MuiPanel());
		flp_panexp.addFlip(true, new MuiBox1(frases, "Exposure", flp_exp, 3407872, 0.5));

		swingSetLayout(new BorderLayout());
	
		swingAdd(BorderLayout.NORTH, card);
		swingAdd(BorderLayout.CENTER, flp_panexp);
		// The inherited status panel sits at the bottom, below the exposure box.
		swingAdd(BorderLayout.SOUTH, new MuiBox1(pan_status, 3407872));
		
		setMuiConstraints(null, state);

		// When bit 0x2000 of flags is set, the port is not opened and no tab is chosen here.
		if ((flags & NOSHOWANDTELL) == 0)
			showAndTell();

	}
	
	/**
	 * Recomputes enabling, opens the port, and then moves off the Port tab only when the channel
	 * is usable and the user is still on that tab.
	 */
	public void showAndTell() {
		setMuiDisable(state);
		rs232open(true);
		try {
		// Card lookups may throw IllegalArgumentException; it is swallowed, so the tab stays as it
		// is.
		if (isChannelOpenOrOffline() && card.getCurrentCardName().equals("Port")) {
			card.setCard("Gain");		// Auto select a decent tab.
			flp_panexp.setFlip(true);
		}
		}
		catch (IllegalArgumentException e) {}

	}
	
	/**
	 * Collects commands from the exposure box and from each card, leaving on_saveEepromEnable out
	 * of every snapshot.
	 */
	protected void harvestCameraSettings(RefString cmds, Object[] parms) {
		
		Component[] noSnapC	= new Component[] {
				on_saveEepromEnable};		
		snapSettings(cmds, parms, flp_panexp, noSnapC);
		
		// Walk the cards until getCardComponent runs past the last one.
		for (int i=1; true; i+=1) {
			try {
				snapSettings(cmds, parms, card.getCardComponent(i), noSnapC);
			}
			catch (IllegalArgumentException e) {
				break;
			}
		}
	}
	
	/**
	 * isWide is true when the channel is open or offline; the Vref inputs also require state.vset
	 * to be nonzero, and the ID field is never editable.
	 */
	protected void
	setMuiDisable(CameraState state)
	{
		UniqAS5000CLState myState	= (UniqAS5000CLState)state;
		boolean	isWide		= isChannelOpenOrOffline();
		isChannelOpen();
	
		// The second argument to setActive is 3 when the channel is usable and 0 otherwise.
		if (txt_id != null)
			txt_id.setActive(false, isWide ? 3 : 0);

		if (on_vset != null)
			on_vset.setActive(isWide, 0);
		if (ni_vref0 != null)
			ni_vref0.setActive(myState.vset != 0 && isWide, 0);
		if (ni_vref1 != null)
			ni_vref1.setActive(myState.vset != 0 && isWide, 0);
		if (ni_vrefgang != null)
			ni_vrefgang.setActive(myState.vset != 0 && isWide, 0);

		if (ni_gains0 != null)
			ni_gains0.setActive(isWide, 0);
		if (ni_gains1 != null)
			ni_gains1.setActive(isWide, 0);
		if (ni_gainsgang != null)
			ni_gainsgang.setActive(isWide, 0);

		if (ni_rawgains0 != null)
			ni_rawgains0.setActive(isWide, 0);
		if (ni_rawgains1 != null)
			ni_rawgains1.setActive(isWide, 0);
		if (ni_rawgainsgang != null)
			ni_rawgainsgang.setActive(isWide, 0);
	
		if (lst_bitdepth != null)
			lst_bitdepth.setActive(isWide, 0);
		if (lst_clockpolarity != null)
			lst_clockpolarity.setActive(isWide, 0);
		if (lst_binning != null)
			lst_binning.setActive(isWide, 0);

		// The exposure box is hidden while the port tab is showing.
		try {
		if (flp_panexp != null)
			flp_panexp.setFlip(!card.getCurrentCardName().equals("Port"));
		}
		catch (IllegalArgumentException e) {}

		// Runs after this class's controls so that the base class handles its own widgets last.
		super.setMuiDisable(myState);
	}

	/**
	 * Copies each widget's current value into the state; the null checks let it run while some
	 * widgets do not exist yet, and the base class then copies its own fields.
	 */
	protected void
	getMuiInput(CameraState state, Object inputer) {

		UniqAS5000CLState myState;

		myState	= (UniqAS5000CLState)state;
		
		if (lst_bitdepth != null)
			myState.bitdepth		= lst_bitdepth.getTheVar().get();
		if (lst_clockpolarity != null)
			myState.clockpolarity		=
					lst_clockpolarity.getTheVar().get();
		if (lst_binning != null)
			myState.binning
							= lst_binning.getTheVar().get();
	
		if (on_vset != null)
			myState.vset	= on_vset.getTheVar().get();

		if (ni_gains0 != null)
			myState.gains[0]
							= ((RefDbl)ni_gains0.getTheVar()).get();
		if (ni_gains1 != null)
			myState.gains[1]
							= ((RefDbl)ni_gains1.getTheVar()).get();
		if (ni_gainsgang != null)
			myState.gainsgang
							= ((RefDbl)ni_gainsgang.getTheVar()).get();

		if (ni_rawgains0 != null)
			myState.rawgains[0]
							= ((RefInt)ni_rawgains0.getTheVar()).get();
		if (ni_rawgains1 != null)
			myState.rawgains[1]
							= ((RefInt)ni_rawgains1.getTheVar()).get();
		if (ni_rawgainsgang != null)
			myState.rawgainsgang
							= ((RefInt)ni_rawgainsgang.getTheVar()).get();
	
		if (ni_vref0 != null)
			myState.vref[0]
							= ((RefInt)ni_vref0.getTheVar()).get();
		if (ni_vref1 != null)
			myState.vref[1]
							= ((RefInt)ni_vref1.getTheVar()).get();
		if (ni_vrefgang != null)
			myState.vrefgang
							= ((RefInt)ni_vrefgang.getTheVar()).get();

		super.getMuiInput(myState, inputer); 
	}
	
	/**
	 * Pushes the state into the widgets, the reverse of getMuiInput, and unlike getMuiInput it
	 * includes the ID.
	 */
	protected void
	setMuiInput(CameraState state) {

		UniqAS5000CLState myState;

		myState	= (UniqAS5000CLState)state;
		if (txt_id != null)
			txt_id.updateVar(myState.id);

		if (lst_bitdepth != null)
			lst_bitdepth.updateVar(myState.bitdepth);
		if (lst_clockpolarity != null)
			lst_clockpolarity.updateVar(myState.clockpolarity);
		if (lst_binning != null)
			lst_binning.updateVar(myState.binning);

		if (on_vset != null)
			on_vset.updateVar(myState.vset);

		if (ni_gains0 != null)
			ni_gains0.updateVar(myState.gains[0]);
		if (ni_gains1 != null)
			ni_gains1.updateVar(myState.gains[1]);
		if (ni_gainsgang != null)
			ni_gainsgang.updateVar(myState.gainsgang);

		if (ni_rawgains0 != null)
			ni_rawgains0.updateVar(myState.rawgains[0]);
		if (ni_rawgains1 != null)
			ni_rawgains1.updateVar(myState.rawgains[1]);
		if (ni_rawgainsgang != null)
			ni_rawgainsgang.updateVar(myState.rawgainsgang);
		if (ni_vref0 != null)
			ni_vref0.updateVar(myState.vref[0]);
		if (ni_vref1 != null)
			ni_vref1.updateVar(myState.vref[1]);
		if (ni_vrefgang != null)
			ni_vrefgang.updateVar(myState.vrefgang);
		super.setMuiInput(myState); 
	}

	/**
	 * Forces model-specific limits and brings gang and tap values into agreement before the base
	 * class applies its own constraints.
	 */
	protected void
	setStateConstraints(Object source, CameraState xstate) {
		
		UniqAS5000CLState state;
		
		state = (UniqAS5000CLState)xstate;
		
		// A model name ending in "C" is always forced to speed 1 and binning 0x0101, whatever the
		// user chose.
		if (cameraModel.endsWith("C")) {
			state.speed = 1;
			state.binning = 0x0101;
		}
		
		state.speed = (state.binning == 0x0101) ? 1 : 2;

		// Editing a gang input calls with true; the null check stops a null source from matching
		// an unbuilt gang widget.
		if (source == ni_rawgainsgang && ni_rawgainsgang != null)
			state.rawgainsgang	= IntX.setGangValuesAsMin(
											state.rawgainsgang, 
											state.rawgains, 
											0, 767, 
											true);
		
		// A tap edit or a null source, meaning a full recheck, recomputes the gang from the taps
		// with false.
		if (source == ni_rawgains0 ||
			source == ni_rawgains1 ||
			source == null)
			state.rawgainsgang	= IntX.setGangValuesAsMin(
											state.rawgainsgang, 
											state.rawgains, 
											0, 767, 
											false);
		
		if (source == ni_vrefgang && ni_vrefgang != null)
			state.vrefgang		= IntX.setGangValuesAsMin(
											state.vrefgang, 
											state.vref, 
											0, 1023, 
											true);
		
		if (source == ni_vref0 ||
			source == ni_vref1 ||
			source == null)
			state.vrefgang		= IntX.setGangValuesAsMin(
											state.vrefgang, 
											state.vref, 
											0, 1023, 
											false);
		
		if (source == ni_gainsgang && ni_gainsgang != null)
			state.gainsgang	= DoubleX.setGangValuesAsMin(
											state.gainsgang, 
											state.gains, 
											6.0, 33.0, 
											true);
		
		if (source == ni_gains0 ||
			source == ni_gains1 ||
			source == null)
			state.gainsgang	= DoubleX.setGangValuesAsMin(
											state.gainsgang, 
											state.gains, 
											6.0, 33.0, 
											false);

		// The inherited single gain and rawgain fields always mirror tap 0.
		state.gain				= state.gains[0];
		state.rawgain			= state.rawgains[0];

		super.setStateConstraints(source, state);
	}

  // Shutter lists for Uniq.

  int[]	NMNSShutter()
						{ return new int[] {15,
				    					500, 1000, 1500, 2000, 3000, 3500, 4000,
										5000, 7000, 10000, 13000, 16000, 21000,
				                		31000, 62000}; }

	/**
	 * Each call returns a new array; the NMDS list differs from the NMNS list only in its first
	 * entry, 30 instead of 15.
	 */
	int[]	NMDSShutter()	{ return new int[] {30,
									500, 1000, 1500, 2000, 3000, 3500, 4000,
										5000, 7000, 10000, 13000, 16000, 21000,
				                		31000, 62000}; }

	/**
	 * The AMNS and AMDS lists are identical; unlike the NM lists they omit 3500 and end with -1.
	 */
	int[]	AMNSShutter()	{ return new int[] {15,
										500, 1000, 1500, 2000, 3000, 4000,
										5000, 7000, 10000, 13000, 16000, 21000,
				                		31000, 62000, -1};}

	int[]	AMDSShutter()	{ return new int[] {15,
										500, 1000, 1500, 2000, 3000, 4000,
										5000, 7000, 10000, 13000, 16000, 21000,
				                		31000, 62000, -1};}
	
	/**
	 * Interpolates dB between 6.0 and 33.0 onto raw 0 to 767 and rounds, so 6.0 gives 0 and 33.0
	 * gives 767; gain does the reverse without rounding.
	 */
	int
	gain1(double gainDb)
	{	return IntX.round(MathX.interpolateYtoX(gainDb, 0, 767, 6.0, 33.0)); }

	double
	gain(int rawGain)
	{	return MathX.interpolateXtoY(rawGain, 0, 767, 6.0, 33.0); }


	protected void
	camDownloadID(CameraState xstate)
			throws SerialControlException
	{
		UniqAS5000CLState	state	= (UniqAS5000CLState)xstate;

		// The ID becomes whatever the "id" query returns.
		state.id = ""; 
		state.id	= query("id");
		super.camDownloadID(state);
	}

  /**
   * The base upload runs first and its code is returned; each group below is sent only when a
   * field in it changed, or always when oldState is null.
   */
  protected int
  camUploadState(OutputStream outstream, CameraState state, CameraState oldState)
      throws SerialControlException
  {
    UniqAS5000CLState oldUniqState, uniqState;

    uniqState		= (UniqAS5000CLState)state;
    oldUniqState	= (UniqAS5000CLState)oldState;
    int code	= super.camUploadState(outstream, uniqState, oldUniqState);

    if (oldUniqState == null ||
        uniqState.gains[0]		!= oldUniqState.gains[0]	||
				uniqState.gains[1]		!= oldUniqState.gains[1]	||
				uniqState.gainsgang		!= oldUniqState.gainsgang	|| 
				uniqState.rawgains[0]	!= oldUniqState.rawgains[0]	||
				uniqState.rawgains[1]	!= oldUniqState.rawgains[1]	||
				uniqState.rawgainsgang	!= oldUniqState.rawgainsgang||
				uniqState.gainmode		!= oldUniqState.gainmode )	{
			// Only tap 1 is sent here, as "g1n" with three digits; for example, mode 'c' with
			// gains[1] of 33.0 sends 767.
			if (uniqState.gainmode == 'c')
				xmt(outstream, "g1n", gain1(uniqState.gains[1]), 3);
			else
				xmt(outstream, "g1n", uniqState.rawgains[1], 3);
		}

	if (oldUniqState == null ||
		uniqState.bitdepth != oldUniqState.bitdepth)
			xmt(outstream, "b" + Integer.toString(uniqState.bitdepth), -1, -1); 

	// A change to the stored char sends one of two fixed commands, with no value.
	if (oldUniqState == null ||
		uniqState.clockpolarity	!= oldUniqState.clockpolarity)
			xmt(outstream, uniqState.clockpolarity == '-' ? "nc" : "pc", -1, -1); 

	if (oldUniqState == null ||
		uniqState.vref[0] != oldUniqState.vref[0]		||
		uniqState.vref[1] != oldUniqState.vref[1]		||
		uniqState.vrefgang != oldUniqState.vrefgang	||
		uniqState.vset != oldUniqState.vset) {
		// With vset zero, a Vref change sends nothing; both taps are sent together whenever vset
		// is nonzero.
		if (uniqState.vset != 0) {
			xmt(outstream, "bn", uniqState.vref[0], 3);
			xmt(outstream, "b1n", uniqState.vref[1], 3);
		}
	}
	
	return code;
  }


	protected void
	camDownloadState(CameraState state)
			throws SerialControlException
	{
		// The cast throws ClassCastException for any other state type before the base download
		// runs.
		super.camDownloadState((UniqAS5000CLState)state);
	}



  /**
   * The base parse runs first; then each keyword token is followed by its value, for example "G
   * 2FF" sets rawgains[0] to 767 and gains[0] to gain(767), 33.0.
   */
  void
  parseRP(UniqClass0State xstate, String reply)
  {
	UniqAS5000CLState state	= (UniqAS5000CLState)xstate;
	
	super.parseRP(state, reply);
	
    try {
      StringTokenizer st	= new StringTokenizer(reply);
      while (st.hasMoreTokens()) {
				String token	= st.nextToken();

				// A keyword that ends the reply has no value after it and is ignored.
				if (token.equals("G") && st.hasMoreTokens()) {
					int rawgain	= Integer.parseInt(st.nextToken(), 16);
					state.rawgains[0]	= rawgain;
					state.gains[0]		= gain(rawgain);
				}

				if (token.equals("G1") && st.hasMoreTokens()) {
					int rawgain	= Integer.parseInt(st.nextToken(), 16);
					state.rawgains[1]	= rawgain;
					state.gains[1]		= gain(rawgain);
				}

				if (token.equals("R") && st.hasMoreTokens()) {
					state.vref[0]			= Integer.parseInt(st.nextToken(), 16);
}
				
				if (token.equals("R1") && st.hasMoreTokens()) {
					state.vref[1]			= Integer.parseInt(st.nextToken(), 16);
				}
				
				if (token.equals("B") && st.hasMoreTokens()) {
					// Bit depth is decimal, unlike the hexadecimal gain and Vref values.
					state.bitdepth			= Integer.parseInt(st.nextToken(), 10);
				}

				if (token.equals("PC")) {
					state.clockpolarity		= '+';
				}

				if (token.equals("NC")) {
					state.clockpolarity		= '-';
				}
				
			}
		}
		catch (NumberFormatException e) {
			// A malformed number is logged, not thrown; tokens after it are skipped, but values
			// already parsed stay and the gangs below are still recomputed.
			MuiSystem.theErrorLog.post(this, new SerialControlException(
								-15,
								errorMessage(
									SerialControlException.mesgBadResponse,
									"",
									reply)));
		}

		// Gangs are rebuilt from the tap values just read, with the same false flag used for tap
		// edits.
		state.gainsgang	= DoubleX.setGangValuesAsMin(
										state.gainsgang, 
										state.gains, 
										6.0, 33.0, 
										false);
		state.vrefgang	= IntX.setGangValuesAsMin(
										state.vrefgang, 
										state.vref, 
										0, 1023, 
										false);

		state.rawgainsgang	= IntX.setGangValuesAsMin(
										state.rawgainsgang, 
										state.rawgains, 
										0, 767, 
										false);
		
		// Binning is derived from speed here, the reverse of setStateConstraints: speed 1 gives
		// 0x0101 and any other speed gives 0x0202.
		state.binning	= (state.speed == 1) ? 0x0101 : 0x0202;
	}
							

	/**
	 * A tab change only refreshes enabling, which also shows or hides the exposure box; input
	 * widgets first copy their values into state, and then the base handler runs.
	 */
	public void
	muiAction(Object source, Object parms, Object event) {
		
		if (source == card) {
			setMuiDisable(state);
			return;
		}

		if (source instanceof MuiInput) {
			getMuiInput(source);
		}
		
		super.muiAction1(source, parms);
	}

}
