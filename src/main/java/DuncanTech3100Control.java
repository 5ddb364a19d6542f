/*
 * Builds the camera control panel for three related multi-channel camera models, picks the model
 * from the prefix of the model string, and keeps a DuncanTech3100State in step with both the
 * widgets and the camera over a serial link. The constructor creates inputs bound to the initial
 * state, arranges them into named cards plus a flip panel for ganged exposure, and shows the panel
 * unless batch mode is flagged. getMuiInput copies widget values into the state and setMuiInput
 * copies state into the widgets. camUploadState sends only the fields that differ from the
 * previous state, and camDownloadState and camDownloadID read them back. Each of these overrides
 * handles the local fields and then calls the superclass, so the shared class1 fields are handled
 * there.
 */
import java.awt.BorderLayout;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.GridBagConstraints;
import java.io.OutputStream;

class DuncanTech3100Control extends DuncanTechClass1Control {

	//imm * components

	MuiCard card;
	/**
	 * Shows an empty panel when flipped false and the boxed ganged exposure input when flipped
	 * true; setMuiDisable keeps it true on every card except "Port".
	 */
	MuiFlip flp_panexp;
	
	/**
	 * Indexed in the wbal order 0 Red, 1 Green, 2 Blue, which differs from the Green, Red, Blue
	 * order used for gain and offset labels.
	 */
	MuiNumInput[]			ni_digitalColorBalance = new MuiNumInput[3];
	MuiNumInput[]			ni_analogColorBalance = new MuiNumInput[3];
	MuiListInput			lst_bayerMux;
	/**
	 * One list per camera head; they are always created and bound, but they are laid out only for
	 * the RH1100.
	 */
	MuiListInput[]			lst_headConfig = new MuiListInput[3];

	//imm * appearance-states

	String cameraModel;
	/**
	 * The constructor sets exactly one of these three flags; any model string not starting with
	 * RH1100 or MS4100 counts as MS3100.
	 */
	boolean isRH1100 = false;
	boolean isMS3100 = false;
	boolean isMS4100 = false;

	//imm * muidef

	MuiButton btn_whitebalance;

	//imm * init

	public DuncanTech3100Control(
		MuiInputee inputee, DuncanTech3100State state0, SerialControlParms parm,
		String cddir, String cm, SerialControl serctl, int flags)
	{
		super(inputee, state0, parm, cddir, cm, serctl);
		// Flags are set right after super() and before any widget is built, because expMax, which
		// is called below for the exposure limits, depends on them.
		if (cm.startsWith("RH1100")) {
			isRH1100 = true;
		} else if (cm.startsWith("MS4100")) {
			isMS4100 = true;
		} else {
			isMS3100 = true;
		}
		MoiFrases fra = new MoiFrases(getClass());

		//imm * components

		String va_id = "Identification, as reported by the camera.";
		String va_status = "Status, as reported by the camera.";
		String va_manual = "See the Redlake (DuncanTech) camera's manual for more information.";
		String va_mode = "Adjustment of the camera's operating mode.";
	
		lst_bayerMux = new MuiListInput(
			this, new RefIntVar(state0.bayerMux), fra, "Bayer Interpolation", MuiStyle.intWidth,
			true, 0);
		// The item values 1 to 3 are what camUploadState sends as the single byte of command 0x43
		// and what camDownloadState reads back.
		lst_bayerMux.addItem(fra, "Array 1", 1);
		lst_bayerMux.addItem(fra, "Array 2", 2);
		lst_bayerMux.addItem(fra, "Array 3", 3);
		lst_bayerMux.fixVar();
		lst_bayerMux.setTip(fra, va_mode+"  "+va_manual);

		for (int i=0; i<3; i++) {
			lst_headConfig[i] = new MuiListInput(
				this, new RefIntVar(state0.headConfiguration[i]), fra, "Config, Head "+(i+1), MuiStyle.intWidth,
				true, -2147483637);
			lst_headConfig[i].addItem(fra, "None", 0);
			lst_headConfig[i].addItem(fra, "Monochrome", 1);
			lst_headConfig[i].addItem(fra, "Color (Bayer)", 2);
			lst_headConfig[i].fixVar();
			lst_headConfig[i].setTip(fra, va_mode+"  "+va_manual);
		}

		// color labels gain, offset and exposure index 0 as Green; wbal labels the balance inputs
		// with index 0 as Red.
		final String color[] = new String[]{"Green", "Red", "Blue"};
		final String wbal[] = new String[]{"Red", "Green", "Blue"};
	
		for (int i=0; i<3; i++) {
			ni_gain[i] = new MuiNumInput(
				this, fra, color[i]+" Gain", null, new RefDblVar(state0.gain[i]),
				new MoiConstraintDbl(gainMin(), gainMax()), new MoiStrDbl(102, 2, MuiStyle.intWidth),
				new MoiIncDecDbl(2.0), MuiStyle.intWidth, -732889088);
			ni_gain[i].setUnits(fra, "dB");
			ni_gain[i].setTip(fra, va_mode+"  "+va_manual);
			ni_offset[i] = new MuiNumInput(
				this, fra, color[i]+" Offset", null, new RefIntVar(state0.offset[i]),
				new MoiConstraintLong(0, 127, 'i', 128), new MoiStrLong(10),
				new MoiIncDecLong(2), MuiStyle.intWidth, -732889088);
			ni_offset[i].setTip(fra, va_mode+"  "+va_manual);
			// The exposure step count is round(expMax/expUnit); for example, with clock type 14 on
			// an MS3100 this is round(130.75/0.125) = 1046. The label uses the zero-based index,
			// so the inputs read Chan. 0 to Chan. 2.
			ni_exposure[i] = new MuiNumInput(
				this, fra, "Exposure, Chan. "+i, null,
				new RefDblVar(state0.exposure[i]),
				new MoiConstraintDblTime(
					expMin(state0), expMax(state0), 'i',
					IntX.round(expMax(state0)/expUnit(state0))),
				new MoiStrDblTime(102, 3, MuiStyle.intWidth, 3, 2, 2), new MoiIncDecDbl(1.0),
				MuiStyle.intWidth, -732889088);
			ni_exposure[i].setTip(fra, va_mode+"  "+va_manual);
			// The 0 to 3.98 range matches the upload scaling, where 3.98 maps to raw byte 255.
			ni_digitalColorBalance[i] = new MuiNumInput(
				this, fra, wbal[i]+" Digital Balance", null,
				new RefDblVar(state0.digitalColorBalance[i]),
				new MoiConstraintDbl(0, 3.98), new MoiStrDbl(102, 2, MuiStyle.intWidth),
				new MoiIncDecDbl(0.1), MuiStyle.intWidth, -1069481984);
			ni_digitalColorBalance[i].setTip(fra, va_mode+"  "+va_manual);
			// The -2 to 10 dB range spans 12 dB, which camUploadState maps onto raw values 0 to
			// 63.
			ni_analogColorBalance[i] = new MuiNumInput(
				this, fra, wbal[i]+" Analog Balance", null,
				new RefDblVar(state0.analogColorBalance[i]),
				new MoiConstraintDbl(-2, 10), new MoiStrDbl(102, 2, MuiStyle.intWidth),
				new MoiIncDecDbl(0.5), MuiStyle.intWidth, -1069481984);
			ni_analogColorBalance[i].setUnits(fra, "dB");
			ni_analogColorBalance[i].setTip(fra, va_mode+"  "+va_manual);
		
			btn_whitebalance = new MuiButton(this, fra, "White Bal.", MuiStyle.intWidth, 32832);
		}
	
		ni_gaingang = new MuiNumInput(
			this, fra, "Gain", "Gain", new RefDblVar(state0.gaingang),
			new MoiConstraintDbl(gainMin(), gainMax()), new MoiStrDbl(102, 2, MuiStyle.intWidth),
			new MoiIncDecDbl(2.0), MuiStyle.intWidth, -732889088);
		ni_gaingang.setUnits(fra, "dB");
		ni_gaingang.setTip(fra, va_mode+"  "+va_manual);
		ni_offsetgang = new MuiNumInput(
			this, fra, "Offset", null, new RefIntVar(state0.offsetgang),
			new MoiConstraintLong(0, 127, 'i', 128), new MoiStrLong(10),
			new MoiIncDecLong(2), MuiStyle.intWidth, -732889088);
		ni_offsetgang.setTip(fra, va_mode+"  "+va_manual);
		ni_exposuregang = new MuiNumInput(
			this, fra, "Exposure", null, new RefDblVar(state0.exposuregang),
			new MoiConstraintDblTime(
				expMin(state0), expMax(state0), 'i',
				IntX.round(expMax(state0)/expUnit(state0))),
			new MoiStrDblTime(102, 3, MuiStyle.intWidth, 3, 2, 2), new MoiIncDecDbl(1.0),
			MuiStyle.intWidth, -732889088);
		ni_exposuregang.setTip(fra, va_mode+"  "+va_manual);
	
		// Value 112, "Prog, Ganged.", is the only mode in which setMuiDisable enables the exposure
		// inputs.
		lst_triggerMode.addItem(fra, "Edge", 101);
		lst_triggerMode.addItem(fra, "Level", 108);
		lst_triggerMode.addItem(fra, "Prog, Ganged.", 112);
		lst_triggerMode.fixVar();
		lst_triggerMode.setTip(fra, va_mode+"  "+va_manual);
	
		//imm * bindings
		
		getMuiInput(state0, null);
		// This runs after the widgets exist so that their current values are first read into
		// state0 and then passed through the model's constraints, such as the trigger mode 118
		// rule below.
		setStateConstraints(null, state0);
	
		//imm * layout
		
		MuiPanel pancom = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(pancom, 0, -1, 1, 1, GridBagConstraints.EAST, pck_rs232parm );
		AwtX.gridBagAdd(pancom, 0, -1, 1, 1, GridBagConstraints.EAST, lst_ctrlmode );
		AwtX.gridBagAdd(pancom, 0, -1, 1, 1, GridBagConstraints.EAST, lst_logging, MuiStyle.getScaledVerticalInsets());
		AwtX.gridBagAdd(pancom, 0, -1, 1, 1, GridBagConstraints.EAST, btn_exportCommands, MuiStyle.getScaledVerticalInsets(25));
		
		MuiPanel pangain = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(pangain, 0, -1, 1, 1, GridBagConstraints.EAST, ni_gain[0] );
		AwtX.gridBagAdd(pangain, 0, -1, 1, 1, GridBagConstraints.EAST, ni_gain[1] );
		AwtX.gridBagAdd(pangain, 0, -1, 1, 1, GridBagConstraints.EAST, ni_gain[2] );
		AwtX.gridBagAdd(pangain, 0, -1, 1, 1, GridBagConstraints.EAST, ni_gaingang);
		AwtX.gridBagAdd(pangain, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, ni_gaingang.getScrollPot(), new Insets(0,0,0,0));
		AwtX.gridBagAdd(pangain, 0, -1, 1, 1, GridBagConstraints.EAST, ni_offset[0] );
		AwtX.gridBagAdd(pangain, 0, -1, 1, 1, GridBagConstraints.EAST, ni_offset[1] );
		AwtX.gridBagAdd(pangain, 0, -1, 1, 1, GridBagConstraints.EAST, ni_offset[2] );
		AwtX.gridBagAdd(pangain, 0, -1, 1, 1, GridBagConstraints.EAST, ni_offsetgang);
		AwtX.gridBagAdd(pangain, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, ni_offsetgang.getScrollPot(), new Insets(0,0,0,0));
	
		MuiPanel panexpgang = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(panexpgang, 0, -1, 1, 1, 1.0, 0.0, GridBagConstraints.EAST, ni_exposuregang );
		AwtX.gridBagAdd(panexpgang, 0, -1, 1, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, ni_exposuregang.getScrollPot(), new Insets(0,0,0,0) );
		
		MuiPanel panexpprg = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(panexpprg, 0, -1, 1, 1, GridBagConstraints.EAST, ni_exposure[0] );
		AwtX.gridBagAdd(panexpprg, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, ni_exposure[0].getScrollPot(), new Insets(0,0,0,0));
		AwtX.gridBagAdd(panexpprg, 0, -1, 1, 1, GridBagConstraints.EAST, ni_exposure[1] );
		AwtX.gridBagAdd(panexpprg, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, ni_exposure[1].getScrollPot(), new Insets(0,0,0,0));
		AwtX.gridBagAdd(panexpprg, 0, -1, 1, 1, GridBagConstraints.EAST, ni_exposure[2] );
		AwtX.gridBagAdd(panexpprg, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, ni_exposure[2].getScrollPot(), new Insets(0,0,0,0));
		
		MuiPanel pantrg = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(pantrg, 0, -1, 1, 1, GridBagConstraints.EAST, lst_triggerMode, MuiStyle.getScaledVerticalInsets() );
		AwtX.gridBagAdd(pantrg, 0, -1, 1, 1, GridBagConstraints.EAST, lst_triggerSource );
		AwtX.gridBagAdd(pantrg, 0, -1, 1, 1, GridBagConstraints.EAST, lst_triggerPolarity );
		
		MuiPanel panwbal = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(panwbal, 0, -1, 1, 1, GridBagConstraints.EAST, ni_digitalColorBalance[0] );
		AwtX.gridBagAdd(panwbal, 0, -1, 1, 1, GridBagConstraints.EAST, ni_digitalColorBalance[1] );
		AwtX.gridBagAdd(panwbal, 0, -1, 1, 1, GridBagConstraints.EAST, ni_digitalColorBalance[2] );
		AwtX.gridBagAdd(panwbal, 0, -1, 1, 1, GridBagConstraints.EAST, ni_analogColorBalance[0] );
		AwtX.gridBagAdd(panwbal, 0, -1, 1, 1, GridBagConstraints.EAST, ni_analogColorBalance[1] );
		AwtX.gridBagAdd(panwbal, 0, -1, 1, 1, GridBagConstraints.EAST, ni_analogColorBalance[2] );
		
		MuiPanel panoutput = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(panoutput, 0, -1, 1, 1, GridBagConstraints.EAST, lst_resolution );
		AwtX.gridBagAdd(panoutput, 0, -1, 1, 1, GridBagConstraints.EAST, lst_portSelect[0] );
		AwtX.gridBagAdd(panoutput, 0, -1, 1, 1, GridBagConstraints.EAST, lst_portSelect[1] );
		AwtX.gridBagAdd(panoutput, 0, -1, 1, 1, GridBagConstraints.EAST, lst_portSelect[2] );
		AwtX.gridBagAdd(panoutput, 0, -1, 1, 1, GridBagConstraints.EAST, lst_portSelect[3] );
		// The RH1100-only lists are added here alone; on other models they stay out of every panel
		// but are still read and written by getMuiInput and setMuiInput.
		if (isRH1100) {
			AwtX.gridBagAdd(panoutput, 0, -1, 1, 1, GridBagConstraints.EAST, lst_bayerMux );
			AwtX.gridBagAdd(panoutput, 0, -1, 1, 1, GridBagConstraints.EAST, lst_headConfig[0] );
			AwtX.gridBagAdd(panoutput, 0, -1, 1, 1, GridBagConstraints.EAST, lst_headConfig[1] );
			AwtX.gridBagAdd(panoutput, 0, -1, 1, 1, GridBagConstraints.EAST, lst_headConfig[2] );
		}
	
		MuiPanel panstatus = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(panstatus, 0, -1, 1, 1, GridBagConstraints.EAST, ni_idFirmware );
		AwtX.gridBagAdd(panstatus, 0, -1, 1, 1, GridBagConstraints.EAST, ni_idTimingFPGA );
		AwtX.gridBagAdd(panstatus, 0, -1, 1, 1, GridBagConstraints.EAST, ni_idSignalFPGA );
		AwtX.gridBagAdd(panstatus, 0, -1, 1, 1, GridBagConstraints.EAST, ni_idVideoFPGA );
		AwtX.gridBagAdd(panstatus, 0, -1, 1, 1, GridBagConstraints.EAST, ni_idMemoryFPGA );
		AwtX.gridBagAdd(panstatus, 0, -1, 1, 1, GridBagConstraints.EAST, ni_idClockType );
		AwtX.gridBagAdd(panstatus, 0, -1, 1, 1, GridBagConstraints.EAST, ni_idClockRate );
		AwtX.gridBagAdd(panstatus, 0, -1, 1, 1, GridBagConstraints.EAST, ni_idConfig[0] );
		AwtX.gridBagAdd(panstatus, 0, -1, 1, 1, GridBagConstraints.EAST, ni_idConfig[1] );
		AwtX.gridBagAdd(panstatus, 0, -1, 1, 1, GridBagConstraints.EAST, ni_idConfig[2] );
		AwtX.gridBagAdd(panstatus, 0, -1, 1, 1, GridBagConstraints.EAST, ni_idConfig[3] );
		AwtX.gridBagAdd(panstatus, 0, -1, 1, 1, GridBagConstraints.EAST, ni_idConfig[4] );
		// The save and load buttons are optional and are added only when they exist.
		if (btn_save != null) {
			AwtX.gridBagAdd(panstatus, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_save);
		}
		if (btn_load != null) {
			AwtX.gridBagAdd(panstatus, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_load);
		}
		
		// Card names are matched as strings elsewhere ("Port" and "Gain" in showAndTell and
		// setMuiDisable), so renaming a card here breaks those checks.
		card = new MuiCard(this, 589824);
		card.addCard(fra, "Port", "CamPort", pancom, "Communication");
		card.addCard(fra, "Gain", "CamGain", pangain, "Gain & Offset");
		// Only per-channel exposures get a card; the ganged exposure sits in flp_panexp under the
		// cards instead.
		card.addCard(fra, "Exp2", "CamExp2", panexpprg, "Exposure 2");
		card.addCard(fra, "Trig", "CamTrigger", pantrg, "Triggering");
		card.addCard(fra, "White", "CamWhite", panwbal, "White Balance");
		card.addCard(fra, "Output", "CamOutput", panoutput, "Output");
		card.addCard(fra, "Stat", "CamStat", panstatus, "Status");
		
		flp_panexp = new MuiFlip();
		flp_panexp.addFlip(false, new MuiPanel());
		flp_panexp.addFlip(true, new MuiBox1(fra, "Exposure", panexpgang, 3407872, 0.5));

		swingSetLayout( new BorderLayout() );
		swingAdd( "North", card );
		swingAdd( "Center", flp_panexp );
		swingAdd( "South", new MuiBox1(pan_status, 3407872) );
	
		//imm * fini
	
		// skip the initial show when created in batch mode
		if ((flags & NOSHOWANDTELL) == 0) {
			showAndTell();
		}
	}
	
	/**
	 * Refreshes the enabled state, opens the serial channel, and moves a panel still on the "Port"
	 * card to "Gain" once the channel is usable. An IllegalArgumentException from the card calls
	 * is swallowed, which leaves the current card as it was.
	 */
	public void showAndTell() {
	
		setMuiDisable( state );
	
		rs232open( true );
	
		try {
			if (isChannelOpenOrOffline()
				&& card.getCurrentCardName().equals("Port"))
			{
				card.setCard("Gain");
				flp_panexp.setFlip(true);
			}
		}
		catch (IllegalArgumentException e) {
		}
	}

	/**
	 * Snapshots the flip panel and then each card component in turn. Because of the pre-increment,
	 * indices start at 1 and index 0 is never requested. The loop has no count; it ends only when
	 * getCardComponent throws IllegalArgumentException for an index past the last card.
	 */
	protected void harvestCameraSettings(
		RefString rs,
		Object[] params)
	{
		snapSettings(rs, params, flp_panexp);
		int i = 0;
		// walk the cards until the index runs past the last one
		while (true) {
			try {
				snapSettings(rs, params, card.getCardComponent(++i));
			}
			catch (IllegalArgumentException e) {
				return;
			}
		}
	}

	/**
	 * Recomputes the exposure limits from the state's clock type, installs them on all four
	 * exposure inputs, and clamps the stored values. For example, with clock type 14 on an MS3100,
	 * min is 0.125 and max is 130.75, giving 130.75/0.125 + 1 = 1047 steps. A stored exposure of
	 * 200 becomes 130.75 and one of 0.05 becomes 0.125.
	 */
	protected void setMuiConfiguration(CameraState cs, boolean forceCH1OUT) {
	
		DuncanTech3100State state = (DuncanTech3100State)cs;
	
		double expmn = expMin(state);
		double expmx = expMax(state);
		for (int i=0; i<3; i++) {
			ni_exposure[i].setConstraintsAndFix(
				new MoiConstraintDblTime(expmn, expmx, 'i', (int)(expmx/expmn)+1));
			state.exposure[i] = Math.min(expmx, Math.max(expmn, state.exposure[i]));
		}
		ni_exposuregang.setConstraintsAndFix(
			new MoiConstraintDblTime(expmn, expmx, 'i', (int)(expmx/expmn)+1));
		state.exposuregang = Math.min(expmx, Math.max(expmn, state.exposuregang));
		// The ganged exposure is reconciled with the three clamped channel values by
		// DoubleX.setGangValuesAsMin, using the same limits.
		state.exposuregang = DoubleX.setGangValuesAsMin(
			state.exposuregang, state.exposure, expmn, expmx, false);

		// The superclass runs last so that it sees exposures that are already in range.
		super.setMuiConfiguration(state, forceCH1OUT);
	}

	protected void setMuiDisable(CameraState cs) {
	
		DuncanTech3100State state = (DuncanTech3100State)cs;
	
		boolean open = isChannelOpenOrOffline();
		isChannelOpen();
		for (int i=0; i<3; i++) {
			ni_digitalColorBalance[i].setActive(open, 0);
			ni_analogColorBalance[i].setActive(open, 0);
		}
		lst_bayerMux.setActive(open, 0);

// The head configuration lists always get false as their first argument; only the second argument
// changes, to 3 when the channel is usable and 0 otherwise.
int active = open ? 3 : 0;
lst_headConfig[0].setActive(false, active);
lst_headConfig[1].setActive(false, active);
lst_headConfig[2].setActive(false, active);

		// When the channel is unavailable the button is deactivated. When it is available, the
		// button is activated only if bit 1 of its appearance is clear; otherwise it is left as it
		// is.
		synchronized (btn_whitebalance) {
			if (open == false) {
				btn_whitebalance.setActive(open, 0);
			} else if ((btn_whitebalance.getAppear() & 1) == 0) {
				btn_whitebalance.setActive(open, 0);
			}
		}
	
		// The exposure inputs are editable only in trigger mode 112 with a usable channel; in
		// every other mode they are deactivated even when the channel is open.
		for (int i=0; i<3; i++) {
			if (ni_exposure[i] != null) {
				ni_exposure[i].setActive(
					open && state.triggerMode == 112, 0);
			}
		}
		if (ni_exposuregang != null) {
			ni_exposuregang.setActive(open && state.triggerMode == 112, 0);
		}
	
		try {
			// Card switches reach here through muiAction, so the ganged exposure box appears on
			// every card except "Port".
			flp_panexp.setFlip( ! card.getCurrentCardName().equals("Port") );
		}
		catch (IllegalArgumentException e) {
		}
	
		super.setMuiDisable(state);
	}

	//imm * appearance-actions-local

	protected double gainMin() {
		// Gain limits in dB; the same range bounds the per-channel and ganged gain inputs.
		return 2;
	}
	protected double gainMax() {
		return 35.964800000000004;
	}
	protected double gainInterpolation(double x) {
		// Maps a raw value x through MathX.interpolateXtoY between the endpoints (95, 2) and
		// (1023, 35.9648), so raw 95 gives 2 dB and raw 1023 gives the maximum.
		return MathX.interpolateXtoY(x, 95, 1023, 2, 35.964800000000004);
	}
	protected double gainInterpolation1(double x) {
		// Inverse of gainInterpolation, turning dB back into the raw 95 to 1023 scale.
		return MathX.interpolateYtoX(x, 95, 1023, 2, 35.964800000000004);
	}

	protected void getMuiInput(CameraState cs, Object obj) {

		DuncanTech3100State state = (DuncanTech3100State)cs;

		// lst_bayerMux is null until this constructor assigns it, so any call that arrives before
		// then skips the local fields and only runs the superclass part.
		if (lst_bayerMux != null) {
			for (int i=0; i<3; i++) {
				state.digitalColorBalance[i] = ((RefDbl)ni_digitalColorBalance[i].getTheVar()).get();
				state.analogColorBalance[i] = ((RefDbl)ni_analogColorBalance[i].getTheVar()).get();
			}
			state.bayerMux = lst_bayerMux.getTheVar().get();
			state.headConfiguration[0] = lst_headConfig[0].getTheVar().get();
			state.headConfiguration[1] = lst_headConfig[1].getTheVar().get();
			state.headConfiguration[2] = lst_headConfig[2].getTheVar().get();
		}

		super.getMuiInput(state, obj);
	}
	
	/**
	 * Unlike getMuiInput, this dereferences the local widgets without a null check, so it must
	 * only run after construction.
	 */
	protected void setMuiInput(CameraState cs) {

		DuncanTech3100State state = (DuncanTech3100State)cs;

		for (int i=0; i<3; i++) {
			ni_digitalColorBalance[i].updateVar(state.digitalColorBalance[i]);
			ni_analogColorBalance[i].updateVar(state.analogColorBalance[i]);
		}
		lst_bayerMux.updateVar(state.bayerMux);
		lst_headConfig[0].updateVar(state.headConfiguration[0]);
		lst_headConfig[1].updateVar(state.headConfiguration[1]);
		lst_headConfig[2].updateVar(state.headConfiguration[2]);

		super.setMuiInput(state);
	}

	protected void setStateConstraints(Object obj, CameraState cs) {

		DuncanTech3100State state = (DuncanTech3100State)cs;

		// The superclass constraints run first, so the rule below overrides whatever trigger
		// source they leave in place.
		super.setStateConstraints(obj, state);

		// trigger mode 118 forces trigger source 98
		if (state.triggerMode == 118) {
			state.triggerSource = 98;
		}
	}

	//imm * actions-local
	
	protected void camReset(boolean hard) throws SerialControlException {

		super.camReset(hard);
	}
	
	/**
	 * Each local setting is sent only when there is no previous state (a full upload) or when one
	 * of its values differs by exact comparison. The local commands go out before the
	 * superclass's, and the return value is the superclass's.
	 */
	protected int camUploadState(
		OutputStream out, CameraState cnew, CameraState cold)
		throws SerialControlException
	{
		DuncanTech3100State
			state = (DuncanTech3100State)cnew,
			stateOld = (DuncanTech3100State)cold;

		//imm - xmt colorbalance

		if (stateOld == null
			|| state.digitalColorBalance[0] != stateOld.digitalColorBalance[0]
			|| state.digitalColorBalance[1] != stateOld.digitalColorBalance[1]
			|| state.digitalColorBalance[2] != stateOld.digitalColorBalance[2])
		{
			// Each digital balance is scaled by 255/3.98 and narrowed to a byte masked to 8 bits,
			// then packed with Red in the low byte, Green in the next and Blue in the third. For
			// example, 3.98 gives 255 and 1.0 gives 64.07, which becomes 64.
			int si = 0;
		//imm-bug - should choose transmission precision according to other machine
			xmt(out, 0x26, -1, si
				| (((byte)(state.digitalColorBalance[0]*255/3.98) & 0xff) << 0)
				| (((byte)(state.digitalColorBalance[1]*255/3.98) & 0xff) << 8)
				| (((byte)(state.digitalColorBalance[2]*255/3.98) & 0xff) << 16)
			, 3);
		}		
		if (stateOld == null
			|| state.analogColorBalance[0] != stateOld.analogColorBalance[0]
			|| state.analogColorBalance[1] != stateOld.analogColorBalance[1]
			|| state.analogColorBalance[2] != stateOld.analogColorBalance[2])
		{
			// Each analog balance maps as (v+2)*63/12; -2 gives 0, 10 gives 63, and 0 gives 10.5,
			// which truncates to 10. Within the -2 to 10 constraint the byte stays between 0 and
			// 63, so it packs without a mask.
			int si = 0;
		//imp-bug - should choose transmission precision according to other machine
			xmt(out, 0x30, -1, si
				| ((byte)((state.analogColorBalance[0]+2)*63/12) << 0)
				| ((byte)((state.analogColorBalance[1]+2)*63/12) << 8)
				| ((byte)((state.analogColorBalance[2]+2)*63/12) << 16)
			, 3);
		}		
		
		//imm-rh1100 - xmt rh1100-specifics
		
		if (isRH1100 && (stateOld == null
				|| state.bayerMux != stateOld.bayerMux))
		{
			// The Bayer selection is sent only on the RH1100, as a single byte.
			xmt(out, 0x43, -1, state.bayerMux, 1);
		}
		
		return super.camUploadState(out, state, stateOld);
	}
	
	//imm * actions-local

	protected void camDownloadID(CameraState cs) throws SerialControlException {
		DuncanTech3100State state = (DuncanTech3100State)cs;
		super.camDownloadID(state);
		// Turns the reported clock type into a rate: 18 becomes 18.87, 14 becomes 14.318, and any
		// other type is copied as the rate. The clock type also sets expUnit, so downloading the
		// ID changes the exposure limits.
		switch(state.idClockType) {
			case 18:
				state.idClockRate = 18.87;
				break;
			case 14:
				state.idClockRate = 14.318;
				break;
			default:
				state.idClockRate = state.idClockType;
				break;
		}
		if (isRH1100) {
			// Byte 4 of the reply packs three 2-bit head configurations, with head 1 in bits 0-1,
			// head 2 in bits 2-3 and head 3 in bits 4-5. For example, 0x26 yields 2, 1, 2, which
			// shows as Color, Monochrome, Color.
			byte[] cb = query(0x42, -1, 1);
			state.headConfiguration[0] = (cb[4]>>0)&0x3;
			state.headConfiguration[1] = (cb[4]>>2)&0x3;
			state.headConfiguration[2] = (cb[4]>>4)&0x3;
		}
	}
	
	protected void camDownloadState(CameraState cs) throws SerialControlException {
		DuncanTech3100State state = (DuncanTech3100State)cs;
		byte[] cb;

		// Bytes 4 to 6 hold the raw Red, Green and Blue digital balance, undoing the upload
		// scaling: 255 becomes 3.98. Because of truncation a round trip shifts values slightly,
		// for example 1.0 goes up as 64 and comes back as about 0.9989.
		cb = query(0x27, 3, 9);
		state.digitalColorBalance[0] = (cb[4]&0xff)*3.98/255;
		state.digitalColorBalance[1] = (cb[5]&0xff)*3.98/255;
		state.digitalColorBalance[2] = (cb[6]&0xff)*3.98/255;

		if (isRH1100) {
			cb = query(0x44, -1, 1);
			// The raw reply byte is stored directly; the list values 1 to 3 fit in a signed byte
			// unchanged.
			state.bayerMux = cb[4];
		}

		super.camDownloadState(state);
	}
	
//imm * internal
	
	protected double expMin(DuncanTechClass1State state) {
		// The shortest exposure is one clock-dependent unit.
		return 1 * expUnit(state);
	}
	/**
	 * The longest exposure is 1046 units on the RH1100 and MS3100 and 1086 units on the MS4100;
	 * for example, an MS4100 with clock type 18 gives 1086*0.095, about 103.17. The final one-unit
	 * value is returned only when no model flag is set.
	 */
	protected double expMax(DuncanTechClass1State state) {
		if (isRH1100) {
			return 1046 * expUnit(state);
		} else if (isMS3100) {
			return 1046 * expUnit(state);
		} else if (isMS4100) {
			return 1086 * expUnit(state);
		}
		return 1 * expUnit(state);
	}
	protected double expUnit(DuncanTechClass1State state0) {
		// The unit is 0.125 only for clock type 14; every other type, including a type not yet
		// downloaded, uses 0.095.
		return state0.idClockType == 14 ? 0.125 : 0.095;
	}

	//imm * event-notification

	public void muiAction(Object src, Object dst, Object val) {

		// A card change only needs the enabling pass rerun so that flp_panexp follows the new
		// card; it does not reach muiAction1.
		if (src == card) {
		
			setMuiDisable(state);
			return;
		
		} else if (src == btn_whitebalance) {

			// The white balance press is passed to the notifee with this panel as source and the
			// button as destination; with no notifee it is dropped. It also returns before
			// muiAction1.
			if (notifee != null) {
				notifee.muiAction(this, src, null);
			}
			return;
		
		} else if (src instanceof MuiInput) {
	
			// Any other input's change is first copied into the state through the one-argument
			// getMuiInput, then handled by muiAction1.
			getMuiInput(src);
		}
	
		super.muiAction1(src, dst);
	}
}
