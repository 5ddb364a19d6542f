/*
 * Builds and runs the settings panel for one serial-linked camera model, on top of a shared
 * control class that supplies most inputs, the serial calls and the state handling. The
 * constructor makes gain, offset and exposure inputs for channels 0 to 2 and stacks them, with
 * inherited inputs, into six tabbed cards. Unless the style flag says otherwise, it then calls
 * showAndTell to sync enable states and open the port. Exposure limits depend on the clock type
 * the camera reports, and setMuiConfiguration re-applies those limits and clamps the stored
 * exposures. The cam* methods only narrow the state type and delegate.
 */
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.OutputStream;

class DuncanTechDT1100Control extends DuncanTechClass1Control {

	/**
	 * Tabbed container holding the six panels, with card index 0 being "Port";
	 * harvestCameraSettings depends on that order, and showAndTell reads this field, so it must be
	 * assigned before showAndTell runs.
	 */
	MuiCard card;

	public DuncanTechDT1100Control(MuiInputee inputee, DuncanTechDT1100State cState, SerialControlParms cParms, String cName, String cLogFileDir, SerialControl serialControl, int style)
	{
		super(inputee, cState, cParms, cName, cLogFileDir, serialControl);
		// D: ........ MUI Configuration ................................................................
		MoiFrases f = new MoiFrases(getClass());
		String s0 = "Identification, as reported by the camera.";
		String s1 = "Status, as reported by the camera.";
		String s2 = "See the Redlake (DuncanTech) camera's manual for more information.";
		String s3 = "Adjustment of the camera's operating mode.";
				
		// form and length go to the number formatters below; gblf anchors rows to the right in the
		// gain and exposure panels.
		int form = 3, length = MuiStyle.intWidth, gblf = GridBagConstraints.EAST;
		// ........ Inputs .......................................................................................
		for (int i = 0; i < 3; i++)	{
			// Gain is bounded by gainMin() and gainMax(), 2 to about 35.96 dB.
			ni_gain[i]      = new MuiNumInput(this, f, "Gain, Chan. "+i, null, new RefDblVar(cState.gain[i]), new MoiConstraintDbl(gainMin(), gainMax()), new MoiStrDbl(102, form-1, length), new MoiIncDecDbl(2.), length, -732889088);
			ni_gain[i].setUnits(f, "dB");
			ni_gain[i].setTip(f, s3+"  "+s0);
			// Offset is an integer input bounded to 0..127.
			ni_offset[i]    = new MuiNumInput(this, f, "Offset, Chan. "+i, null, new RefIntVar(cState.offset[i]), new MoiConstraintLong(0, 127, 'i', 128), new MoiStrLong(10), new MoiIncDecLong(2), MuiStyle.intWidth, -732889088);
			ni_offset[i].setTip(f, s3+"  "+s0);
	   		// Exposure bounds come from expMin and expMax for cState's clock type, and the last
	   		// constraint argument is expMax divided by expUnit, rounded: with clock type 14,
	   		// 130.75 / 0.125 gives 1046.
	   		ni_exposure[i]  = new MuiNumInput(this, f, "Exposure, Chan. "+i, null, new RefDblVar(cState.exposure[i]), new MoiConstraintDblTime(expMin(cState), expMax(cState), 'i', IntX.round(expMax(cState)/expUnit(cState))), new MoiStrDblTime(102, form, length, 3, form-1, form-1), new MoiIncDecDbl(1.), MuiStyle.intWidth, -732889088);
			ni_exposure[i].setTip(f, s3+"  "+s0);
	   	}
		lst_triggerMode.fixVar();
		lst_triggerMode.setTip(f, s3+"  "+s0);
		
	  	// Runs only after every input above exists, handing cState to getMuiInput with a null
	  	// source.
	  	getMuiInput(cState, null);
		// ........ Section 1 ....................................................................................
	  	MuiPanel pan_port = new MuiPanel(new GridBagLayout()); int w = 1, h = 1; // 1 Column
		AwtX.gridBagAdd(pan_port, 0, -1, w, h, GridBagConstraints.EAST, pck_rs232parm);
		AwtX.gridBagAdd(pan_port, 0, -1, w, h, GridBagConstraints.EAST, lst_ctrlmode);
		AwtX.gridBagAdd(pan_port, 0, -1, w, h, GridBagConstraints.EAST, lst_logging, MuiStyle.getScaledVerticalInsets());
		AwtX.gridBagAdd(pan_port, 0, -1, w, h, GridBagConstraints.EAST, btn_exportCommands, MuiStyle.getScaledVerticalInsets(25));
	  	// ........ Section 2 ....................................................................................
	  	MuiPanel pan_gain = new MuiPanel(new GridBagLayout()); w = 1; h = 1;
		AwtX.gridBagAdd(pan_gain, 0, -1, w, h, gblf, ni_gain[0]);
			// Each numeric input is followed on its own row by its scroll pot, filled horizontally
			// with zero insets.
			AwtX.gridBagAdd(pan_gain, 0, -1, w, h, gblf, GridBagConstraints.HORIZONTAL, ni_gain[0].getScrollPot(), new Insets(0, 0, 0, 0));
			AwtX.gridBagAdd(pan_gain, 0, -1, w, h, gblf, ni_gain[1]);
			AwtX.gridBagAdd(pan_gain, 0, -1, w, h, gblf, GridBagConstraints.HORIZONTAL, ni_gain[1].getScrollPot(), new Insets(0, 0, 0, 0));
			AwtX.gridBagAdd(pan_gain, 0, -1, w, h, gblf, ni_gain[2]);
			AwtX.gridBagAdd(pan_gain, 0, -1, w, h, gblf, GridBagConstraints.HORIZONTAL, ni_gain[2].getScrollPot(), new Insets(0, 0, 0, 0));
		AwtX.gridBagAdd(pan_gain, 0, -1, w, h, gblf, ni_offset[0]);
			AwtX.gridBagAdd(pan_gain, 0, -1, w, h, gblf, GridBagConstraints.HORIZONTAL, ni_offset[0].getScrollPot(), new Insets(0, 0, 0, 0));
			AwtX.gridBagAdd(pan_gain, 0, -1, w, h, gblf, ni_offset[1]);
			AwtX.gridBagAdd(pan_gain, 0, -1, w, h, gblf, GridBagConstraints.HORIZONTAL, ni_offset[1].getScrollPot(), new Insets(0, 0, 0, 0));
			AwtX.gridBagAdd(pan_gain, 0, -1, w, h, gblf, ni_offset[2]);
			AwtX.gridBagAdd(pan_gain, 0, -1, w, h, gblf, GridBagConstraints.HORIZONTAL, ni_offset[2].getScrollPot(), new Insets(0, 0, 0, 0));
		// ........ Section 3 ....................................................................................
	  	MuiPanel pan_exposure = new MuiPanel(new GridBagLayout()); double wx = 1.0, wy = 0.0;
		AwtX.gridBagAdd(pan_exposure, 0, -1, w, h, wx, wy, gblf, ni_exposure[0]);
			AwtX.gridBagAdd(pan_exposure, 0, -1, w, h, wx, wy, gblf, GridBagConstraints.HORIZONTAL, ni_exposure[0].getScrollPot(), new Insets(0, 0, 0, 0));
			AwtX.gridBagAdd(pan_exposure, 0, -1, w, h, wx, wy, gblf, ni_exposure[1]);
			AwtX.gridBagAdd(pan_exposure, 0, -1, w, h, wx, wy, gblf, GridBagConstraints.HORIZONTAL, ni_exposure[1].getScrollPot(), new Insets(0, 0, 0, 0));
			AwtX.gridBagAdd(pan_exposure, 0, -1, w, h, wx, wy, gblf, ni_exposure[2]);
			AwtX.gridBagAdd(pan_exposure, 0, -1, w, h, wx, wy, gblf, GridBagConstraints.HORIZONTAL, ni_exposure[2].getScrollPot(), new Insets(0, 0, 0, 0));
		// ........ Section 4 ....................................................................................
	  	MuiPanel pan_timing = new MuiPanel(new GridBagLayout()); w = 1; h = 1;
		AwtX.gridBagAdd(pan_timing, 0, -1, w, h, GridBagConstraints.EAST, lst_triggerMode, MuiStyle.getScaledVerticalInsets());
		AwtX.gridBagAdd(pan_timing, 0, -1, w, h, GridBagConstraints.EAST, lst_triggerSource);
		AwtX.gridBagAdd(pan_timing, 0, -1, w, h, GridBagConstraints.EAST, lst_triggerPolarity);
		// ........ Section 5 ....................................................................................
	  	MuiPanel pan_temp = new MuiPanel(new GridBagLayout()); w = 1; h = 1;
		AwtX.gridBagAdd(pan_temp, 0, -1, w, h, GridBagConstraints.EAST, lst_resolution);
		AwtX.gridBagAdd(pan_temp, 0, -1, w, h, GridBagConstraints.EAST, lst_digitalGain[0]);
		AwtX.gridBagAdd(pan_temp, 0, -1, w, h, GridBagConstraints.EAST, lst_digitalGain[1]);
		AwtX.gridBagAdd(pan_temp, 0, -1, w, h, GridBagConstraints.EAST, lst_digitalGain[2]);
		AwtX.gridBagAdd(pan_temp, 0, -1, w, h, GridBagConstraints.EAST, lst_portSelect[0]);
		AwtX.gridBagAdd(pan_temp, 0, -1, w, h, GridBagConstraints.EAST, lst_portSelect[1]);
		AwtX.gridBagAdd(pan_temp, 0, -1, w, h, GridBagConstraints.EAST, lst_portSelect[2]);
		AwtX.gridBagAdd(pan_temp, 0, -1, w, h, GridBagConstraints.EAST, lst_portSelect[3]);
		// ........ Section 6 ....................................................................................
	  	MuiPanel pan_idcard = new MuiPanel(new GridBagLayout()); w = 1; h = 1;
		AwtX.gridBagAdd(pan_idcard, 0, -1, w, h, GridBagConstraints.EAST, ni_idFirmware);
		AwtX.gridBagAdd(pan_idcard, 0, -1, w, h, GridBagConstraints.EAST, ni_idTimingFPGA);
		AwtX.gridBagAdd(pan_idcard, 0, -1, w, h, GridBagConstraints.EAST, ni_idSignalFPGA);
		AwtX.gridBagAdd(pan_idcard, 0, -1, w, h, GridBagConstraints.EAST, ni_idVideoFPGA);
		AwtX.gridBagAdd(pan_idcard, 0, -1, w, h, GridBagConstraints.EAST, ni_idMemoryFPGA);
		AwtX.gridBagAdd(pan_idcard, 0, -1, w, h, GridBagConstraints.EAST, ni_idClockType);
		AwtX.gridBagAdd(pan_idcard, 0, -1, w, h, GridBagConstraints.EAST, ni_idClockRate);
		AwtX.gridBagAdd(pan_idcard, 0, -1, w, h, GridBagConstraints.EAST, ni_idConfig[0]);
		AwtX.gridBagAdd(pan_idcard, 0, -1, w, h, GridBagConstraints.EAST, ni_idConfig[1]);
		AwtX.gridBagAdd(pan_idcard, 0, -1, w, h, GridBagConstraints.EAST, ni_idConfig[2]);
		AwtX.gridBagAdd(pan_idcard, 0, -1, w, h, GridBagConstraints.EAST, ni_idConfig[3]);
		AwtX.gridBagAdd(pan_idcard, 0, -1, w, h, GridBagConstraints.EAST, ni_idConfig[4]);
		// The save and load buttons are optional and are added only when they are non-null.
		if (btn_save != null)
			AwtX.gridBagAdd(pan_idcard, 0, -1, w, h, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_save);
		if (btn_load != null)
			AwtX.gridBagAdd(pan_idcard, 0, -1, w, h, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_load);
		// ...... All Sections ....................................................................................
		card = new MuiCard(589824);
		card.addCard(f, "Port",   "CamPort",   pan_port,     "Communication");
		card.addCard(f, "Gain",   "CamGain",   pan_gain,     "Gain & Offset");
		card.addCard(f, "Exp",    "CamExp",    pan_exposure, "Exposure");
		card.addCard(f, "Mode",   "CamMode",   pan_timing,   "Timing & Mode");
		card.addCard(f, "Output", "CamOutput", pan_temp,     "Output");
		card.addCard(f, "Stat",   "CamStat",   pan_idcard,   "Status");
		// ........ Camera Panel .................................................................................
		swingSetLayout(new BorderLayout());
		swingAdd(BorderLayout.CENTER, card);
		// BorderLayout.SOUTH keeps the status panel visible below whichever card is selected.
		swingAdd(BorderLayout.SOUTH,  new MuiBox1(pan_status, 3407872));
		// Passing NOSHOWANDTELL in style builds the panel without opening the port; showAndTell
		// can be called later.
		if ((style & NOSHOWANDTELL) == 0)
			showAndTell();
	}

	public void showAndTell()
	{
		// Enable states are set from the current state before the port is opened with true;
		// afterwards, only if the channel is open or offline while the "Port" card shows, the view
		// moves to "Gain", and any IllegalArgumentException from that check or switch is ignored.
		setMuiDisable(state);
		rs232open(true);
		try { if (isChannelOpenOrOffline() && card.getCurrentCardName().equals("Port")) card.setCard("Gain"); }
		catch (IllegalArgumentException e) {};
	}

	// Walks the cards after the port card until the card index runs out
	protected void harvestCameraSettings(RefString rs, Object[] params)
	{
		// Starting at 1 leaves the "Port" card's controls out of the snapshot; an
		// IllegalArgumentException from snapSettings itself would also end the walk silently.
		try
			{ for (int i = 1; true; i++) snapSettings(rs, params, card.getCardComponent(i)); }
		catch (IllegalArgumentException e)
			{}
		return;
	}
	
	// C: ...... protected: generic .........................................................
	protected void setMuiDisable(CameraState cState)
	{
		DuncanTechDT1100State s = (DuncanTechDT1100State)cState;
		// The exposure inputs and the ganged exposure input, where present, are active whenever
		// the channel is open or offline; all other enabling is left to the superclass.
		boolean open    = isChannelOpenOrOffline();
		boolean run     = isChannelOpen();
		for (int i = 0; i < 3; i++)	{
			if (ni_exposure[i] != null)			ni_exposure[i].setActive(open, 0);
		}
		if (ni_exposuregang != null) ni_exposuregang.setActive(open, 0);
		super.setMuiDisable(s);
	}
	
	protected void getMuiInput(CameraState cState, Object src)
	{
		// This and setMuiInput only narrow the state type before delegating, so a state of another
		// class throws ClassCastException before the superclass runs.
		DuncanTechDT1100State s = (DuncanTechDT1100State)cState;
		super.getMuiInput(cState, src);
	}
	
	protected void setMuiInput(CameraState cState)
	{
		DuncanTechDT1100State s = (DuncanTechDT1100State)cState;
		super.setMuiInput(cState);
	}
	
	protected void setStateConstraints(Object src, CameraState cState)
	{
		DuncanTechDT1100State s = (DuncanTechDT1100State)cState;
		// ...... Fix gates ........................................................................
		if (s.triggerMode == 'v') s.triggerSource = 'b';
		super.setStateConstraints(src, s);
	}
	
	protected void setMuiConfiguration(CameraState cState, boolean all)
	{
		DuncanTechDT1100State s = (DuncanTechDT1100State)cState;
		double min = expMin(s), max = expMax(s);
		for (int i = 0; i < 3; i++)	{
			// The step count is (int)(max/min)+1: with clock type 14, 130.75 / 0.125 = 1046,
			// giving 1047.
			ni_exposure[i].setConstraintsAndFix(new MoiConstraintDblTime(min, max, 'i', (int)(max/min)+1));
			// Stored exposures are clamped into the new range; with clock type 14, 200 becomes
			// 130.75 and 0.05 becomes 0.125.
			s.exposure[i] = Math.min(max, Math.max(min, s.exposure[i]));
		}
		super.setMuiConfiguration(s, all);
	}
	
	protected double gainMin()
		{ return 2.; }
	protected double gainMax()
		{ return 35.964800000000004; }
	/**
	 * Passes val to MathX.interpolateXtoY with the range 95..1023 and a target range equal to
	 * gainMin()..gainMax().
	 */
	protected double gainInterpolation(double val) {
		double oldLow = 95.0;
		double oldHigh = 1023.0;
		double newLow = 2.0;
		double newHigh = 35.964800000000004;
        
		// Use function to put value in base range
		return MathX.interpolateXtoY(val, oldLow, oldHigh, newLow, newHigh);
	}
	/**
	 * Uses the same two ranges, handed to MathX.interpolateYtoX.
	 */
	protected double gainInterpolation1(double newValue) {
		double newLow = 95.0;
		double newHigh = 1023.0;
		double oldLow = 2.0;
		double oldHigh = 35.964800000000004;
 
		// Use function to put value in base range
		return MathX.interpolateYtoX(newValue, newLow, newHigh, oldLow, oldHigh);
	}
	/**
	 * Exposure spans 1 to 1046 units from expUnit: 0.125 to 130.75 for clock type 14, otherwise
	 * 0.095 to 99.37.
	 */
	protected double expMin(DuncanTechClass1State cState)
		{ return  1.*expUnit(cState); }
	protected double expMax(DuncanTechClass1State cState)
		{ return  1046.*expUnit(cState); }
	protected double expUnit(DuncanTechClass1State s)
		{ return s.idClockType == 14?1./8.:.095; }
	
	// C: ...... protected: abstract ........................................................
	protected void camReset(boolean hard)													throws SerialControlException
		{ super.camReset(hard); }
	/**
	 * The cam* methods cast both states; passing a state of another class throws
	 * ClassCastException.
	 */
	protected int camUploadState(OutputStream outstream, CameraState newstate, CameraState oldstate)	throws SerialControlException
		{ return super.camUploadState(outstream, ((DuncanTechDT1100State)newstate), ((DuncanTechDT1100State)oldstate)); }
	protected void camDownloadID(CameraState cState)											throws SerialControlException
		{ super.camDownloadID((DuncanTechDT1100State)cState); }
	protected void camDownloadState(CameraState cState)											throws SerialControlException
		{ super.camDownloadState((DuncanTechDT1100State)cState); }
	
	public void muiAction(Object src, Object obj, Object extra)
	{
		// Events from a MuiInput first go through the one-argument getMuiInput; every event then
		// goes to muiAction1, and extra is not passed on.
		if (src instanceof MuiInput)	getMuiInput(src);
		super.muiAction1(src, obj);
	}

}
