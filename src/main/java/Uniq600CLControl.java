/*
 * Builds a serial-camera control panel and keeps its widgets in step with a Uniq600CLState. The
 * constructor adds vset, Vref, Vtop and binning inputs to the inherited controls, copies widget
 * values into state, sets which inputs are enabled, lays the panels out as named cards plus an
 * exposure flip, and may go on-line at once. The getMuiInput and setMuiInput overrides copy values
 * between widgets and state, and setMuiDisable sets what is enabled. Model-name tests fix speed
 * and binning before the inherited code sends state, and derive binning from speed after it reads
 * state back. The camera-model name also selects the shutter tables, and reply lines are scanned
 * for hex Vtop/Vref values.
 */
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.GridBagConstraints;
import java.io.OutputStream;
import java.util.StringTokenizer;

class Uniq600CLControl extends UniqClass1Control
{
	/**
	 * Toggle for state.vset; a nonzero vset enables the Vref/Vtop inputs and lets camUploadState
	 * send them.
	 */
	MuiOnInput on_vset;
	/**
	 * Both inputs accept 0..4095, display in base 10 and step by 1; their values go to the camera
	 * in camUploadState only while vset is nonzero.
	 */
	MuiNumInput ni_vref, ni_vtop;
	/**
	 * Holds binning codes: 257 for disabled and 514 for 2x2, matching the default in
	 * Uniq600CLState.
	 */
	MuiListInput lst_binning;
	
	public Uniq600CLControl(MuiInputee inputee, Uniq600CLState state,
		SerialControlParms parms, String port, String name, 
		SerialControl serialControl, int options)
	{
		super(inputee, state, parms, port, name, serialControl, options);
		// Text lookups are keyed on the runtime class, so a subclass gets its own strings.
		MoiFrases mStrs = new MoiFrases(getClass());

		final String mIdent = "Identification, as reported by the camera.";
		final String mStatus = "Status, as reported by the camera.";
		final String mMode = 
			"Adjustment of the camera's operating mode.";
		final String mManual = 
			"See the Uniq camera's manual for more information.";

		on_vset = new MuiOnInput(this, new RefIntVar(state.vset),
			-1,1,
			mStrs, "Set Vref/Vtop", true,true,48);
		ni_vref	= new MuiNumInput(this, mStrs, "Vref",null,
			new RefIntVar(state.vref), new MoiConstraintLong(0,4095),
			new MoiStrLong(10), new MoiIncDecLong(1),
			MuiStyle.intWidth,-1069481984);
		ni_vref.setTip(mStrs, mMode+"  "+mManual);
		ni_vtop	= new MuiNumInput(this, mStrs, "Vtop",null,
			new RefIntVar(state.vtop), new MoiConstraintLong(0,4095),
			new MoiStrLong(10), new MoiIncDecLong(1),
			MuiStyle.intWidth,-1069481984);
		ni_vtop.setTip(mStrs, mMode+"  "+mManual);

		// Bound to state.binning; elsewhere the code maps 257 to speed 1 and any other code to
		// speed 2.
		lst_binning = new MuiListInput(this, new RefIntVar(state.binning), 
			mStrs, "Binning", MuiStyle.intWidth, true, 0);
		lst_binning.addItem(mStrs, "Disabled", 257);
		lst_binning.addItem(mStrs, "2\u00d72", 514);
		lst_binning.fixVar();
		
		lst_binning.setTip(mStrs, mMode+"  "+mManual);

		// Copies the newly built widgets' values into state, so setMuiDisable next sees a vset
		// that agrees with the toggle.
		getMuiInput(state, null);
		setMuiDisable(state);

		MuiPanel pan_ini = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(pan_ini, 0,-1,1,1,
			GridBagConstraints.EAST, pck_rs232parm);
		AwtX.gridBagAdd(pan_ini,0,-1,1,1,
			GridBagConstraints.EAST, lst_ctrlmode);
		AwtX.gridBagAdd(pan_ini,0,-1,1,1,
			GridBagConstraints.EAST, ni_retries);
		AwtX.gridBagAdd(pan_ini,0,-1,1,1,
			GridBagConstraints.EAST, lst_logging,
				MuiStyle.getScaledVerticalInsets(50));
		AwtX.gridBagAdd(pan_ini,0,-1,1,1,
			GridBagConstraints.EAST, btn_exportCommands,
				MuiStyle.getScaledVerticalInsets(25));


		MuiPanel pan_mode = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(pan_mode, 0,-1,1,1,
			GridBagConstraints.EAST, lst_cammode);
		// The 1800 and 1830 prefixes also cover the DS variants; these models show the binning
		// list, and their speed comes from binning in setStateConstraints and camDownloadState.
		// Every other name shows the speed list.
		if( name.startsWith("UC1800") ||
			name.startsWith("UP1800") ||
			name.startsWith("UP1800DS") ||
			name.startsWith("UC1800DS") ||
			name.startsWith("UC1830") ||
			name.startsWith("UP1830") )
		{
			AwtX.gridBagAdd(pan_mode,0,-1,1,1,
				GridBagConstraints.EAST, lst_binning);
		}
		else
			AwtX.gridBagAdd(pan_mode, 0,-1,1,1,
				GridBagConstraints.EAST, lst_speed);

		MuiPanel pan_nmns = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(pan_nmns, 0,-1,1,1,
			GridBagConstraints.EAST, lst_NMNSshutter);

		MuiPanel pan_amns = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(pan_amns, 0,-1,1,1,
			GridBagConstraints.EAST, lst_AMNSshutter);

		MuiPanel pan_nmds = new MuiPanel(new GridBagLayout());
		// The inherited NMDS/AMDS lists may be null; the panel is still created empty so flp_exp
		// always gets all four keys.
		if( lst_NMDSshutter != null )
			AwtX.gridBagAdd(pan_nmds, 0,-1,1,1,
				GridBagConstraints.EAST, lst_NMDSshutter);
			
		MuiPanel pan_amds = new MuiPanel(new GridBagLayout());
		if( lst_AMDSshutter != null )
			AwtX.gridBagAdd(pan_amds, 0,-1,1,1,
				GridBagConstraints.EAST, lst_AMDSshutter);
			
		// Each key names one shutter-list panel.
		flp_exp = new MuiFlip();
		flp_exp.addFlip("NMNS", pan_nmns);
		flp_exp.addFlip("AMNS", pan_amns);
		flp_exp.addFlip("NMDS", pan_nmds);
		flp_exp.addFlip("AMDS", pan_amds);

	MuiPanel pan_gain = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(pan_gain, 0,-1,1,1,1.0,0.0,
			GridBagConstraints.EAST, ni_gain);
		AwtX.gridBagAdd(pan_gain, 0,-1,1,1,
			GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
				ni_gain.getScrollPot(), new Insets(0,0,0,0));

	MuiPanel pan_rawgain = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(pan_rawgain, 0,-1,1,1,1.0,0.0,
			GridBagConstraints.EAST, ni_rawgain);
		AwtX.gridBagAdd(pan_rawgain, 0,-1,1,1,
			GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
				ni_rawgain.getScrollPot(), new Insets(0,0,0,0));
				
		// Two gain panels keyed 'c' and 'r', each pairing a number input with its scroll control.
		flp_gain = new MuiFlip();
		flp_gain.addFlip('c', pan_gain);
		flp_gain.addFlip('r', pan_rawgain);

		// One row with as many columns as it has children.
		dox_gainmode.setLayout(new GridLayout(1,0));

		MuiPanel pan_gainmode = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(pan_gainmode, 0,-1,1,1,
			GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, flp_gain);
		AwtX.gridBagAdd(pan_gainmode, 0,-1,1,1,
			GridBagConstraints.EAST, dox_gainmode);


		MuiPanel pan_misc = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(pan_misc, 0,-1,1,1,
			GridBagConstraints.EAST, on_vset);
		AwtX.gridBagAdd(pan_misc, 0,-1,1,1,
			GridBagConstraints.EAST, ni_vtop);
		AwtX.gridBagAdd(pan_misc, 0,-1,1,1,
			GridBagConstraints.EAST, ni_vref);
		// Only the first preset button is placed on this card.
		AwtX.gridBagAdd(pan_misc, 0,-1,1,1,
			GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_camPresets[0],
				MuiStyle.getScaledVerticalInsets(50));
		// Save and load buttons are optional and are added only when the inherited fields are set.
		if( btn_save != null )
			AwtX.gridBagAdd(pan_misc, 0,-1,1,1,
				GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
					btn_save);
		if( btn_load != null )
			AwtX.gridBagAdd(pan_misc, 0,-1,1,1,
				GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
					btn_load);

		// Holds four load buttons, four save buttons and the toggle on_saveEepromEnable, which
		// harvestCameraSettings passes to snapSettings as a separate component.
		MuiPanel pan_eprom = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(pan_eprom, 2,-1,2,1,
			GridBagConstraints.EAST, GridBagConstraints.NONE, btn_loadEeprom[0]);
		AwtX.gridBagAdd(pan_eprom, 2,-1,2,1,
			GridBagConstraints.EAST, GridBagConstraints.NONE, btn_loadEeprom[1]);
		AwtX.gridBagAdd(pan_eprom, 2,-1,2,1,
			GridBagConstraints.EAST, GridBagConstraints.NONE, btn_loadEeprom[2]);
		AwtX.gridBagAdd(pan_eprom, 2,-1,2,1,
			GridBagConstraints.EAST, GridBagConstraints.NONE, btn_loadEeprom[3]);
		AwtX.gridBagAdd(pan_eprom, 0,-1,2,1,
			GridBagConstraints.EAST, GridBagConstraints.NONE, btn_saveEeprom[0]);
		AwtX.gridBagAdd(pan_eprom, 0,-1,2,1,
			GridBagConstraints.EAST, GridBagConstraints.NONE, btn_saveEeprom[1]);
		AwtX.gridBagAdd(pan_eprom, 0,-1,2,1,
			GridBagConstraints.EAST, GridBagConstraints.NONE, btn_saveEeprom[2]);
		AwtX.gridBagAdd(pan_eprom, 0,-1,2,1,
			GridBagConstraints.EAST, GridBagConstraints.NONE, btn_saveEeprom[3]);
		AwtX.gridBagAdd(pan_eprom, 0,-1,4,1,
			GridBagConstraints.WEST, GridBagConstraints.NONE, on_saveEepromEnable);


		// The first argument of each addCard is the name that getCurrentCardName returns and
		// setCard accepts; showAndTell and setMuiDisable compare against "Port" and "Gain".
		card = new MuiCard(this, 589824);
		card.addCard(mStrs, "Port", "CamPort", pan_ini, "Communication");
		card.addCard(mStrs, "Gain", "CamGain", pan_gainmode, "Gain");
		card.addCard(mStrs, "Mode", "CamMode", pan_mode, "Timing & Mode");
		card.addCard(mStrs, "EEPROM", "CamEEPROM", pan_eprom, "EEPROM");
		card.addCard(mStrs, "Misc","CamMisc", pan_misc, "Miscellaneous");

		// The false entry is an empty panel and the true entry is the boxed exposure flip;
		// setMuiDisable shows the empty one while the Port card is current.
		flp_panexp = new MuiFlip();
		flp_panexp.addFlip(false, new MuiPanel());
		flp_panexp.addFlip(true, new MuiBox1(mStrs, "Exposure",
			flp_exp, 3407872, 0.5));

		swingSetLayout(new BorderLayout());
		swingAdd(BorderLayout.NORTH, card);
		swingAdd(BorderLayout.CENTER, flp_panexp);
		swingAdd(BorderLayout.SOUTH, 
			new MuiBox1(pan_status, 3407872));

		setMuiConstraints(null, state);

		// Setting the NOSHOWANDTELL bit in options builds the panel without opening the port.
		if( (options&NOSHOWANDTELL) == 0 )
			showAndTell();
	}

	/**	Go on-line as soon as the frame comes up, not waiting for
	the user to select the tab.	 */
	public void showAndTell()
	{
		// Enablement is refreshed before the port is opened, then the port is opened.
		setMuiDisable(state);	
		rs232open(true);
		try
		{
			// Moves off the Port card only when the channel is open or off-line and the user is
			// still on Port, so a card the user already chose is kept. An IllegalArgumentException
			// from the card lookup leaves the current card as it is.
			if( isChannelOpenOrOffline() &&
				card.getCurrentCardName().equals("Port"))
			{
				card.setCard("Gain");
				flp_panexp.setFlip(true);
			}
		}
		catch (IllegalArgumentException e)
		{
		}
	}

	/** Snap the settings of every card; stops when the cards run out. */
	protected void harvestCameraSettings(RefString rs, Object[] params)
	{
		// The EEPROM enable toggle is passed with every snapSettings call.
		Component[] components = { on_saveEepromEnable };

		// The exposure flip is snapped first. Then the card components are snapped from index 1
		// upward until getCardComponent throws IllegalArgumentException, so index 0 is never
		// passed.
		snapSettings(rs, params, flp_panexp, components);

		int ii = 1;
		try { for(;;) {
			snapSettings(rs, params, card.getCardComponent(ii++), components);
		} } catch (IllegalArgumentException e) {}
	}

	/** Identify the options to apply to the Mui.
	@param state the state to evaluate, or the highest/lowest state
		of a state range, depending on the Mui. */
	protected void setMuiDisable(CameraState state)
	{
		Uniq600CLState xstate = (Uniq600CLState)state;
		boolean isOnLine = isChannelOpenOrOffline();
		isChannelOpen();
		
		if( on_vset != null )		on_vset.setActive(isOnLine, 0);
		// Vref and Vtop are editable only when vset is nonzero and the channel is open or
		// off-line, so turning the toggle off greys them out.
		if( ni_vref != null )		ni_vref.setActive(xstate.vset != 0 && isOnLine, 0);
		if( ni_vtop != null )		ni_vtop.setActive(xstate.vset != 0 && isOnLine, 0);
		if( lst_binning != null )	lst_binning.setActive(isOnLine, 0);

		try
		{
			// The constructor calls this before flp_panexp is built, hence the null check. The
			// exposure box is hidden whenever Port is the current card.
			if( flp_panexp != null )
				flp_panexp.setFlip(
					! card.getCurrentCardName().equals("Port"));
		}
		catch (IllegalArgumentException e)
		{
		}
		// The subclass widgets are handled before the inherited ones.
		super.setMuiDisable(xstate);
	}

	/** Copy the entry fields into state. */
	protected void getMuiInput(CameraState state, Object src)
	{
		Uniq600CLState xstate = (Uniq600CLState)state;

		// The null checks cover calls made before these widgets exist.
		if( on_vset != null )
			xstate.vset = on_vset.getTheVar().get();
		if( ni_vref != null )
			xstate.vref = ((RefInt)ni_vref.getTheVar()).get();
		if( ni_vtop != null )
			xstate.vtop = ((RefInt)ni_vtop.getTheVar()).get();
		if( lst_binning != null )
			xstate.binning = lst_binning.getTheVar().get();

		super.getMuiInput(state, src);
	}

	/** Update the entry fields with the corresponding values in state. */
	protected void setMuiInput(CameraState state)
	{
		Uniq600CLState xstate = (Uniq600CLState)state;

		if( on_vset != null )	on_vset.updateVar(xstate.vset);
		if( ni_vref != null )	ni_vref.updateVar(xstate.vref);
		if( ni_vtop != null )	ni_vtop.updateVar(xstate.vtop);
		if( lst_binning != null )
			lst_binning.updateVar(xstate.binning);
		
		super.setMuiInput(state);
	}

	/** set corresponding model-related constraints.   */
	protected void setStateConstraints(Object source, CameraState state)
	{
		// Any UC model is forced to speed 1 and binning 257. For UP1800 or UP1830 names, speed
		// follows binning: 257 gives 1 and any other code gives 2. For example, UP1830 with
		// binning 514 gets speed 2, while UC1830 with binning 514 ends as speed 1 and binning 257.
		Uniq600CLState xstate = (Uniq600CLState)state;
		if (cameraModel.startsWith("UC")) {
			xstate.speed = 1;
			xstate.binning = 257;
		}
		if( cameraModel.startsWith("UP1800") )
			xstate.speed = (xstate.binning == 257 ? 1: 2);
		if( cameraModel.startsWith("UP1830") )
			xstate.speed = (xstate.binning == 257 ? 1: 2);

		super.setStateConstraints(source, xstate);
	}

	/**
	 * Tests run in order and the first match wins. The 1800 entry matches only "-12" names or the
	 * exact bare names, so DS names never reach it. A model that matches no test gets null.
	 */
	int[] NMNSShutter()
	{
		if (cameraModel.indexOf("UP600") >= 0 ||
			cameraModel.indexOf("UC600") >= 0)	return new int[]
		{ 60,125,250,500, 1000,2000,4000,5000,
		  6000,8000,10000,12500, 15000,20000,31000,62000 };
		if (cameraModel.indexOf("UP800") >= 0 ||
			cameraModel.indexOf("UC800") >= 0)	return new int[]
		{ 45,120,250,500, 1000,1500,2000,4000,
		  5000,9000,12000,14000, 18000,24000,35000,71000 };
		if (cameraModel.indexOf("UP1830") >= 0 ||
			cameraModel.indexOf("UC1830") >= 0)	return new int[]
		{ 30,60,120,240, 500,1000,2000,4000,
		  6000, 8000,10000,12000, 15000,20000,31000,62000 };
		if (cameraModel.indexOf("UC1800DS") >= 0 ||
				cameraModel.indexOf("UP1800DS") >= 0) return new int[]
		{ 30,60,120,240, 500,1000,2000,4000,
		  6000, 8000,10000,12000, 15000,20000,31000,62000 };
		if (cameraModel.indexOf("UC1800-12") >= 0 ||
			cameraModel.indexOf("UP1800-12") >= 0 ||
			cameraModel.equals("UC1800") ||
			cameraModel.equals("UP1800")) return new int[]
		{ 15,30,60,120, 250,500,1000,2000,
		  3000, 4000,5000,6000, 7500,10000,15000,32000 };
		if (cameraModel.indexOf("UC2000") >= 0)
			return new int[]
		{ 16,50,100,200, 400,500,1000,2000,
		  3000, 5000,6500,8000, 10000,13000,20000,40000 };
		return null;
	}

	/**
	 * Same matching rules as NMNSShutter, but with this table's values; it returns null for
	 * unknown models.
	 */
	int[] NMDSShutter()
	{
		if (cameraModel.indexOf("UP600") >= 0 ||
			cameraModel.indexOf("UC600") >= 0)	return new int[]
		{ 120,250,500,1000, 2000,4000,5000,6000,
		  8000,9000,10000,12500, 15000,20000,31000,62000 };
		if (cameraModel.indexOf("UP800") >= 0 ||
			cameraModel.indexOf("UC800") >= 0)	return new int[]
		{ 90,120,250,500, 1000,1500,2000,4000,
		  5000,8000,11000,13000, 17000,22000,33000,67000 };
		if (cameraModel.indexOf("UP1830") >= 0 ||
			cameraModel.indexOf("UC1830") >= 0)	return new int[]
		{ 50,100,133,210, 400,860,1700,3500,
		  5000, 6500,8700,10000, 13000,17000,26000,52000 };
		if (cameraModel.indexOf("UC1800-12") >= 0 ||
			cameraModel.indexOf("UP1800-12") >= 0 ||
			cameraModel.equals("UC1800") ||
			cameraModel.equals("UP1800")) return new int[]
		{ 30,60,80,120, 250,500,1000,2000,
		 3000, 4000,5000,6000, 7500,10000,15000,32000 };
		if (cameraModel.indexOf("UC1800DS") >= 0 ||
				cameraModel.indexOf("UP1800DS") >= 0) return new int[]
		{ 50,100,133,210, 400,860,1700,3500,
		  5000, 6500,8700,10000, 13000,17000,26000,52000 };
		if (cameraModel.indexOf("UC2000") >= 0)
			return new int[]
		{ 16,50,100,200, 400,500,1000,2000,
		  3000, 5000,6500,8000, 10000,13000,20000,40000 };
		return null;
	}

	/**
	 * Each table ends with -1 after its timing values, and several start at 0; it returns null for
	 * unknown models.
	 */
	int[] AMNSShutter()
	{
		if (cameraModel.indexOf("UP600") >= 0 ||
			cameraModel.indexOf("UC600") >= 0)	return new int[]
		{
		  60,250,500,1000,
		  2000,4000,5000,6000,
		  8000,10000,12000,15000,
		  20000,31000,62000,
		  -1 };
		if (cameraModel.indexOf("UP800") >= 0 ||
			cameraModel.indexOf("UC800") >= 0)	return new int[]
		{ 45,250,500,1000,
		  1500,2000,4000,5000,
		  9000,12000,14000,18000,
		  24000,35000,71000,
		  -1 };
		if (cameraModel.indexOf("UP1830") >= 0 ||
			cameraModel.indexOf("UC1830") >= 0)	return new int[]
		{ 0,120,240,500,
		  1000,2000,4000,6000,
		  8000,10000,12000,15000,
		  20000,31000,62000,
		  -1 };
		if (cameraModel.indexOf("UC1800-12") >= 0 ||
			cameraModel.indexOf("UP1800-12") >= 0 ||
			cameraModel.equals("UC1800") ||
			cameraModel.equals("UP1800")) return new int[]
		{ 0,500,750,1000,
		  2000,3000,3500,4000,
		  4500,5000,6000,7500,
		  10000,15000,32000,
		  -1 };
		if (cameraModel.indexOf("UC1800DS") >= 0 ||
				cameraModel.indexOf("UP1800DS") >= 0) return new int[]
		{ 0,120,240,500,
		  1000,2000,4000,6000,
		  8000,10000,12000,15000,
		  20000,31000,62000,
		  -1 };
		if (cameraModel.indexOf("UC2000") >= 0)
			return new int[]
		{ 0,500,1000,1500,
		  2000,3000,4000,5000,
		  6000,6500,8000,10000,
		  15000,20000,40000,
		  -1 };
		return null;
	}

	int[] AMDSShutter()
	{
		if (cameraModel.indexOf("UP600") >= 0 ||
			cameraModel.indexOf("UC600") >= 0)	return new int[]
		{ 120,250,500,1000,
		  2000,4000,5000,6000,
		  8000,10000,12000,15000,
		  20000,31000,62000,
		  -1 };
		if (cameraModel.indexOf("UP800") >= 0 ||
			cameraModel.indexOf("UC800") >= 0)	return new int[]
		{ 90,250,500,1000,
		  1500,2000,4000,5000,
		  8000,11000,13000,17000,
		  22000,33000,67000,
		  -1 };
		// The 1830 and 1800 families reuse AMNSShutter, so they get a fresh copy of the same
		// values.
		if (cameraModel.indexOf("UP1830") >= 0 ||
			cameraModel.indexOf("UC1830") >= 0)	return AMNSShutter();
		if (cameraModel.indexOf("UC1800-12") >= 0 ||
			cameraModel.indexOf("UP1800-12") >= 0 ||
			cameraModel.equals("UC1800") ||
			cameraModel.equals("UP1800")) return AMNSShutter();
		if (cameraModel.indexOf("UC1800DS") >= 0 ||
				cameraModel.indexOf("UP1800DS") >= 0) return new int[]
		{ 0,120,240,500,
		  1000,2000,4000,6000,
		  8000,10000,12000,15000,
		  20000,31000,62000,
		  -1 };
		if (cameraModel.indexOf("UC2000") >= 0)
			return new int[]
		{ 0,500,1000,1500,
		  2000,3000,4000,5000,
		  6000,6500,8000,10000,
		  15000,20000,40000,
		  -1 };
		return null;
	}

	/** override set name.value so we can insert
	  extra parms in the uploading process (at the top).	 */
	protected int camUploadState(OutputStream output,
		CameraState vstate, CameraState vcompareTo)
		throws SerialControlException
	{
		Uniq600CLState xstate = (Uniq600CLState)vstate;
		Uniq600CLState xcompareTo = (Uniq600CLState)vcompareTo;

		// Vtop goes out as "tn" and Vref as "bn" only when vset is nonzero and there is either no
		// comparison state or a change in vset, vref or vtop. These are sent before the inherited
		// upload, so they come first in the output. For example, with vset=1 and all three values
		// equal to those in vcompareTo, nothing is sent here.
		if( (xcompareTo == null ||
			xstate.vset != xcompareTo.vset ||
			xstate.vref != xcompareTo.vref ||
			xstate.vtop != xcompareTo.vtop ) && xstate.vset != 0 )
		{
			xmt(output, "tn", xstate.vtop, 3);
			xmt(output, "bn", xstate.vref, 3);
		}
		return super.camUploadState(output, xstate, xcompareTo);
	}

	/** override so we can derive the binning from the
	  downloaded speed.  */
	protected void camDownloadState(CameraState state)
		throws SerialControlException
	{
		Uniq600CLState xstate = (Uniq600CLState)state;

		// The inherited download runs first so that speed is filled in. For 1800 and 1830 models,
		// binning is then set from it: speed 1 gives 257, and any other speed gives 514.
		super.camDownloadState(xstate);
		if( cameraModel.startsWith("UC1800") ||
			cameraModel.startsWith("UP1800") )
				xstate.binning = (xstate.speed == 1 ? 257: 514);
		if( cameraModel.startsWith("UC1830") ||
			cameraModel.startsWith("UP1830") )
				xstate.binning = (xstate.speed == 1 ? 257: 514);
	}

	/** parse the following string into state, overwriting things
	from the state already there.
	@param astr is a line fresh from the camera.	 */
	void parseRP(UniqClass1State state, String astr)
	{
		Uniq600CLState xstate = (Uniq600CLState)state;
		// The inherited parse runs first. Then a "T" or "R" token followed by another token sets
		// vtop or vref from that token read as hex. For example, "T 0FF R 010" gives vtop=255 and
		// vref=16.
		super.parseRP(xstate, astr);

		try
		{
			StringTokenizer sfd = new StringTokenizer(astr);
			
			while( sfd.hasMoreTokens() )
			{
				String term = sfd.nextToken();
				if( term.equals("T") && sfd.hasMoreTokens() )
					xstate.vtop = Integer.parseInt(sfd.nextToken(), 16);
				if( term.equals("R") && sfd.hasMoreTokens() )
					xstate.vref = Integer.parseInt(sfd.nextToken(), 16);
			}
		}
		catch (NumberFormatException x)
		{
			// A bad hex token ends the scan and posts error -15 with the raw line. Values parsed
			// before that token stay in state.
			MuiSystem.theErrorLog.post(this, new SerialControlException(
				-15,
				errorMessage(SerialControlException.mesgBadResponse,
					"", astr)));
		}
	}

	/** this is the subclass extension.  */
	public void muiAction(Object source,
		Object val1, Object val2)
	{
		// A card change only refreshes enablement, which also updates the exposure flip.
		if( source == card )
		{
			setMuiDisable(state);
			return;
		}

		// Input widgets copy their new value into state before the shared action handling runs.
		if( source instanceof MuiInput )
			getMuiInput(source);
		super.muiAction1(source, val1);
	}
}
