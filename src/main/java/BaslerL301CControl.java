/*
 * Builds the serial control panel for a line-scan colour camera and keeps three things in step:
 * the on-screen inputs, a BaslerL301CState, and the camera's registers. The constructor creates
 * list and number inputs seeded from the state, lays them out on tabbed cards, and hides the
 * exposure box behind a flip panel. getMuiInput and setMuiInput copy values between widgets and
 * state. setStateConstraints and setMuiConstraints keep the area of interest and the timing
 * consistent. camUploadState writes only the registers whose fields changed, or all of them when
 * there is no previous state, and camDownloadState reads them back with the same codes and
 * scaling. The gain and gain1 helpers convert between dB and the register value.
 */
import java.awt.BorderLayout;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.GridBagConstraints;
import java.io.OutputStream;

@SuppressWarnings("serial")
class BaslerL301CControl extends BaslerClass1Control {

	MuiCard card;
	MuiFlip flp_panexp;

	MuiListInput lst_outputmode;
	MuiListInput lst_digitalshift;
	MuiListInput lst_expmode;
	MuiListInput lst_pattern;

	MuiNumInput ni_exposure;
	MuiNumInput ni_lineperiod;
	MuiNumInput ni_aoiwidth;
	MuiNumInput ni_aoileft;
	MuiNumInput[] ni_gain = new MuiNumInput[3];
	MuiNumInput[] ni_offset = new MuiNumInput[3];

	MuiListInput lst_spatialshiftdir;
	MuiNumInput ni_spatialshift;

	/**
	 * Lowest exposure the exposure input accepts.
	 */
	final static double MINTIMER1 = 1 / 8000.;
	/**
	 * Minimum gap kept between exposure and line period in the two free-run modes;
	 * setStateConstraints enforces it.
	 */
	final static double MINTIMER2 = 0.004;
	/**
	 * Upper bound for the AOI inputs. setStateConstraints also keeps aoiLeft + aoiWidth at or
	 * below this value.
	 */
	final static int MAXWIDTH = 2098;

	/**
	 * Set in the constructor when the model string contains "-12K". It limits the output-mode list
	 * to one entry and fixes the minimum line period in setMuiConstraints.
	 */
	boolean isL301_12K = false;

	//****************************************************************************

	public BaslerL301CControl(
		MuiInputee inputee,
		BaslerL301CState state,
		SerialControlParms parms,
		String namel, 
		String model, 
		SerialControl serialObject,
		int style) {

		super(inputee, state, parms, namel, model, serialObject);

		if (model.indexOf("-12K") >= 0) isL301_12K = true;

		MoiFrases fr = new MoiFrases(this.getClass());

		String caption, tip = "Identification, as reported by the camera.";
		String istip = "Status, as reported by the camera.";
		String moretips = "See the Basler camera's manual for more information.";
		String modetips = "Adjustment of the camera's operating mode.";

//-------------------------------------------------------------------- output mode List

		caption = "Output Mode";
		// Each list is bound to a RefIntVar seeded from the matching state field. The item values
		// below are the same codes that camUploadState translates into register writes.
		lst_outputmode = new MuiListInput(this, new RefIntVar(state.outputMode), fr,
			caption, MuiStyle.intWidth, true, 0);
		// The 12K model offers only the RGB mode; other models get all five. camUploadState and
		// camDownloadState handle every code either way.
		if (isL301_12K) {
			lst_outputmode.addItem(fr, "20 MHz 8 Bit RGB",     196872);
		} else {
			lst_outputmode.addItem(fr, "20 MHz 8 Bit RGB",     196872);
			lst_outputmode.addItem(fr, "60 MHz 8 Bit Single",  65800);
			lst_outputmode.addItem(fr, "40 MHz 8 Bit Dual",    66056);
			lst_outputmode.addItem(fr, "60 MHz 10 Bit Single", 65802);
			lst_outputmode.addItem(fr, "40 MHz 10 Bit Dual",   66058);
		}
		lst_outputmode.fixVar();
		lst_outputmode.setTip(fr, modetips + "  " + moretips);

//-------------------------------------------------------------------- exposure mode List

		caption = "Exposure Mode";
		lst_expmode = new MuiListInput(this, new RefIntVar(state.expMode), fr,
			caption, MuiStyle.intWidth, true, 0);
		// These IntX.CC codes are compared in setMuiDisable, setStateConstraints and both transfer
		// methods, so any change must be made in all of those places.
		lst_expmode.addItem(fr, "Free Run Prog.",   IntX.CC('p', 'f'));
		lst_expmode.addItem(fr, "Free Run Edge",    IntX.CC('e', 'f'));
		lst_expmode.addItem(fr, "ExSync Edge",      IntX.CC('e', 'x'));
		lst_expmode.addItem(fr, "ExSync Level",     IntX.CC('l', 'x'));
		lst_expmode.addItem(fr, "ExSync Prog.",     IntX.CC('p', 'x'));
		lst_expmode.fixVar();
		lst_expmode.setTip(fr, modetips + "  " + moretips);

//-------------------------------------------------------------------- exposure NumInput

		caption = "Exposure";
		MoiStrDblTime strDblTime = new MoiStrDblTime('f', 3,
			MuiStyle.intWidth,
			7, 
			2,
			2);
		// The exposure input is bounded between MINTIMER1 and 1048.5759375. Uploading scales the
		// value by 16000, so this maximum becomes 16777215.
		ni_exposure = new MuiNumInput(this, fr,
			caption, null, new RefDblVar(state.exposure), 
			new MoiConstraintDblTime(MINTIMER1, 1048.5759375, 'i', 4096), 
			strDblTime,new MoiIncDecDbl(1.), MuiStyle.intWidth, 
			-732889088);
		ni_exposure.setTip(fr, modetips + "  " + moretips);

//-------------------------------------------------------------------- lineperiod NumInput

		caption = "Line Period";
		strDblTime = new MoiStrDblTime('f', 3,
			MuiStyle.intWidth,
			131079, 
			2,
			2);
		// The lower bound set here is replaced by setMuiConstraints, which depends on the spatial
		// shift and the model.
		ni_lineperiod = new MuiNumInput(this, fr,
			caption, null, new RefDblVar(state.lineperiod), 
			new MoiConstraintDblTime(0.004125, 1048.5759375, 'i', 4096), 
			strDblTime,new MoiIncDecDbl(10.), MuiStyle.intWidth, 
			-732889088);
		ni_lineperiod.setTip(fr, modetips + "  " + moretips);

//-------------------------------------------------------------------- digital shift List

		caption = "Digital Shift";
		lst_digitalshift = new MuiListInput(this, new RefIntVar(state.digitalShift), fr,
			caption, MuiStyle.intWidth, true, 0);
		lst_digitalshift.addItem(fr, "0 Bits",0);
		lst_digitalshift.addItem(fr, "1 Bit",1);
		lst_digitalshift.addItem(fr, "2 Bits",2);
		lst_digitalshift.addItem(fr, "3 Bits",3);
		lst_digitalshift.fixVar();
		lst_digitalshift.setTip(fr, modetips + "  " + moretips);

//-------------------------------------------------------------------- AOI NumInputs

		caption = "AOI Left";
		// The AOI bounds apply to each field on its own; the sum is checked in
		// setStateConstraints.
		ni_aoileft = new MuiNumInput(this,fr,
			caption, null, new RefIntVar(state.aoiLeft), 
			new MoiConstraintLong(0, MAXWIDTH-1), 
			new MoiStrLong(10), 
			new MoiIncDecLong(1), MuiStyle.intWidth, 
			-1069481984);

		caption = "AOI Width";
		ni_aoiwidth = new MuiNumInput(this,fr,
			caption, null, new RefIntVar(state.aoiWidth), 
			new MoiConstraintLong(1, MAXWIDTH), 
			new MoiStrLong(10), 
			new MoiIncDecLong(1), MuiStyle.intWidth, 
			-1069481984);

		ni_aoileft.setTip(fr, modetips + "  " + moretips);
		ni_aoiwidth.setTip(fr, modetips + "  " + moretips);

//-------------------------------------------------------------------- gain NumInputs

		ni_gain[0] = new MuiNumInput(this,fr,
			"Gain, Red", null, new RefDblVar(state.gain[0]), 
			new MoiConstraintDbl(0, 33.6), 
			new MoiStrDbl('f',1, MuiStyle.intWidth), 
			new MoiIncDecDbl(1.), MuiStyle.intWidth, 
			-1069481984);
		ni_gain[1] = new MuiNumInput(this,fr,
			"Gain, Green", null, new RefDblVar(state.gain[1]), 
			new MoiConstraintDbl(0, 33.6), 
			new MoiStrDbl('f',1, MuiStyle.intWidth), 
			new MoiIncDecDbl(1.), MuiStyle.intWidth, 
			-1069481984);
		ni_gain[2] = new MuiNumInput(this,fr,
			"Gain, Blue", null, new RefDblVar(state.gain[2]), 
			new MoiConstraintDbl(0, 33.6), 
			new MoiStrDbl('f',1, MuiStyle.intWidth), 
			new MoiIncDecDbl(1.), MuiStyle.intWidth, 
			-1069481984);
		ni_gain[0].setUnits(fr, "dB");
		ni_gain[1].setUnits(fr, "dB");
		ni_gain[2].setUnits(fr, "dB");
		ni_gain[0].setTip(fr, modetips + "  " + moretips);
		ni_gain[1].setTip(fr, modetips + "  " + moretips);
		ni_gain[2].setTip(fr, modetips + "  " + moretips);

//-------------------------------------------------------------------- offset NumInputs

		ni_offset[0] = new MuiNumInput(this,fr,
			"Offset, Red", null, new RefIntVar(state.offset[0]), 
			new MoiConstraintLong(0, 255), 
			new MoiStrLong(10), 
			new MoiIncDecLong(1), MuiStyle.intWidth, 
			-1069481984);
		ni_offset[1] = new MuiNumInput(this,fr,
			"Offset, Green", null, new RefIntVar(state.offset[1]), 
			new MoiConstraintLong(0, 255), 
			new MoiStrLong(10), 
			new MoiIncDecLong(1), MuiStyle.intWidth, 
			-1069481984);
		ni_offset[2] = new MuiNumInput(this,fr,
			"Offset, Blue", null, new RefIntVar(state.offset[2]), 
			new MoiConstraintLong(0, 255), 
			new MoiStrLong(10), 
			new MoiIncDecLong(1), MuiStyle.intWidth, 
			-1069481984);
		ni_offset[0].setTip(fr, modetips + "  " + moretips);
		ni_offset[1].setTip(fr, modetips + "  " + moretips);
		ni_offset[2].setTip(fr, modetips + "  " + moretips);

//-------------------------------------------------------------------- test image List

		caption = "Test Image";
		lst_pattern = new MuiListInput(this, new RefIntVar(state.testimage), fr,
			caption, MuiStyle.intWidth, true, 0);
		lst_pattern.addItem(fr, "Off", 0);
		lst_pattern.addItem(fr, "Gray Gradient", 1);
		lst_pattern.addItem(fr, "Moving Vert.", 2);
		lst_pattern.addItem(fr, "Moving Horz.", 3);
		lst_pattern.addItem(fr, "Red Gradient", 4);
		lst_pattern.addItem(fr, "Green Gradient", 5);
		lst_pattern.addItem(fr, "Blue Gradient", 6);
		lst_pattern.fixVar();
		lst_pattern.setTip(fr, modetips + "  " + moretips);


//-------------------------------------------------------------------- spatial NumInputs

		caption = "Spatial Shift";
		// A spatial shift of zero allows a shorter line period; setMuiConstraints reacts to edits
		// of this input.
		ni_spatialshift = new MuiNumInput(this,fr,
			caption, null, new RefIntVar(state.spatialShift), 
			new MoiConstraintLong(0, 16), 
			new MoiStrLong(10), 
			new MoiIncDecLong(1), MuiStyle.intWidth, 
			-1069481984);
		ni_spatialshift.setUnits(fr, "Lines");
		ni_spatialshift.setTip(fr, modetips + "  " + moretips);

//-------------------------------------------------------------------- spatial dir List

		caption = "Spatial Shift Start";
		lst_spatialshiftdir = new MuiListInput(this, 
			new RefIntVar(state.spatialShiftDir), fr,
			caption, MuiStyle.intWidth, true, 0);
		// The characters 'r' and 'b' are stored as values. camUploadState sends 0 for 'r' and 1
		// for anything else.
		lst_spatialshiftdir.addItem(fr, "Red Line",     'r');
		lst_spatialshiftdir.addItem(fr, "Blue Line",     'b');
		lst_spatialshiftdir.fixVar();
		lst_spatialshiftdir.setTip(fr, modetips + "  " + moretips);

//-------------------------------------------------------------------- PANELS

		getMuiInput(state,null);

	
		MuiPanel panPort = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(panPort,0,-1,1,1,GridBagConstraints.EAST,pck_rs232parm);
		AwtX.gridBagAdd(panPort,0,-1,1,1,GridBagConstraints.EAST,lst_ctrlmode);
		AwtX.gridBagAdd(panPort,0,-1,1,1,GridBagConstraints.EAST,lst_logging,MuiStyle.getScaledVerticalInsets(50));
		AwtX.gridBagAdd(panPort,0,-1,1,1,GridBagConstraints.EAST,btn_exportCommands,MuiStyle.getScaledVerticalInsets(25));
	
		// panExp is not added to a card. It goes into the flip panel, so exposure and line period
		// show under whichever card is current, unless the Port card is current.
		MuiPanel panExp = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(panExp,0,-1,1,1,GridBagConstraints.EAST,ni_exposure);
		AwtX.gridBagAdd(panExp,0,-1,1,1,GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL,ni_exposure.getScrollPot(),new Insets(0,0,0,0));
		AwtX.gridBagAdd(panExp,0,-1,1,1,GridBagConstraints.EAST,ni_lineperiod);
		AwtX.gridBagAdd(panExp,0,-1,1,1,GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL,ni_lineperiod.getScrollPot(),new Insets(0,0,0,0));
	
		MuiPanel panMode = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(panMode,0,-1,1,1,GridBagConstraints.EAST,lst_expmode,MuiStyle.getScaledVerticalInsets());
		AwtX.gridBagAdd(panMode,0,-1,1,1,GridBagConstraints.EAST,lst_outputmode);
		AwtX.gridBagAdd(panMode,0,-1,1,1,GridBagConstraints.EAST,lst_pattern);
		AwtX.gridBagAdd(panMode,0,-1,1,1,GridBagConstraints.EAST,lst_spatialshiftdir);
		AwtX.gridBagAdd(panMode,0,-1,1,1,GridBagConstraints.EAST,ni_spatialshift);
	
		MuiPanel panGain = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(panGain,0,-1,1,1,GridBagConstraints.EAST,ni_gain[0]);
		AwtX.gridBagAdd(panGain,0,-1,1,1,GridBagConstraints.EAST,ni_gain[1]);
		AwtX.gridBagAdd(panGain,0,-1,1,1,GridBagConstraints.EAST,ni_gain[2]);
		AwtX.gridBagAdd(panGain,0,-1,1,1,GridBagConstraints.EAST,ni_offset[0]);
		AwtX.gridBagAdd(panGain,0,-1,1,1,GridBagConstraints.EAST,ni_offset[1]);
		AwtX.gridBagAdd(panGain,0,-1,1,1,GridBagConstraints.EAST,ni_offset[2]);
		AwtX.gridBagAdd(panGain,0,-1,1,1,GridBagConstraints.EAST,lst_digitalshift);
	
		MuiPanel panAOI = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(panAOI,0,-1,1,1,GridBagConstraints.EAST,ni_aoileft);
		AwtX.gridBagAdd(panAOI,0,-1,1,1,GridBagConstraints.EAST,ni_aoiwidth);
	
		MuiPanel panStat = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(panStat,0,-1,1,1,GridBagConstraints.EAST,ni_camstatus);
		AwtX.gridBagAdd(panStat,0,-1,1,1,GridBagConstraints.EAST,btn_camUpdateID,MuiStyle.getScaledVerticalInsets());
		AwtX.gridBagAdd(panStat,0,-1,1,1,GridBagConstraints.EAST,btn_reset,MuiStyle.getScaledVerticalInsets());
		// The save and load buttons are optional and are added only when they exist.
		if (btn_save != null) AwtX.gridBagAdd(panStat,0,-1,1,1,GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL,btn_save);
		if (btn_load != null) AwtX.gridBagAdd(panStat,0,-1,1,1,GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL,btn_load);
	
		paninfo = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(paninfo,0,-1,1,1,GridBagConstraints.EAST,txt_vendor);
		AwtX.gridBagAdd(paninfo,0,-1,1,1,GridBagConstraints.EAST,txt_model);
		AwtX.gridBagAdd(paninfo,0,-1,1,1,GridBagConstraints.EAST,txt_id);
		AwtX.gridBagAdd(paninfo,0,-1,1,1,GridBagConstraints.EAST,txt_serial);
		AwtX.gridBagAdd(paninfo,0,-1,1,1,GridBagConstraints.EAST,txt_ctrlFirmware);
		AwtX.gridBagAdd(paninfo,0,-1,1,1,GridBagConstraints.EAST,txt_fpgaFirmware);
	
		// Card order here fixes the indexes that harvestCameraSettings walks through.
		card = new MuiCard(this,589824);
		card.addCard(fr,"Port", "CamPort",         panPort, "Communication");
		card.addCard(fr,"Gain","CamGain",         panGain, "Gain & Offset");
		card.addCard(fr,"Mode", "CamMode",         panMode, "Timing & Mode");
		card.addCard(fr,"AOI","CamAOI",         panAOI,  "Area of Interest");
		card.addCard(fr,"Stat","CamStat",        panStat, "Status");
		card.addCard(fr,"Info","CamInfo",        new MuiScrollPanel(paninfo,0,3), "Information");
	
		// Flip state false shows an empty panel and true shows the exposure box; showAndTell and
		// setMuiDisable choose between them.
		flp_panexp= new MuiFlip();
		flp_panexp.addFlip(false, new MuiPanel());
		flp_panexp.addFlip(true, new MuiBox1(fr,"Exposure & Rate", panExp,3407872,0.5));
	
		swingSetLayout(new BorderLayout());
		swingAdd(BorderLayout.NORTH,card);
		swingAdd(BorderLayout.CENTER,flp_panexp);
		swingAdd(BorderLayout.SOUTH,new MuiBox1(pan_status,3407872));

		// Callers can pass the NOSHOWANDTELL bit in style to skip opening the port while the panel
		// is built.
		if ((style & NOSHOWANDTELL) == 0) showAndTell();

	}

	/**
	 * Applies the enable rules, then opens the serial port. If the channel is open or offline and
	 * the Port card is still current, it switches to the Gain card and shows the exposure box. An
	 * IllegalArgumentException from the card lookup is ignored, which leaves the current card as
	 * it is.
	 */
	public void showAndTell() { 
		setMuiDisable(state);
		rs232open(true); // display Gain panel after opening RS232, if possible
		try {
			if (isChannelOpenOrOffline() && card.getCurrentCardName().equals("Port")) {
				card.setCard("Gain");
				flp_panexp.setFlip(true);
			}
		} catch (IllegalArgumentException notCurrentCard) {
		}
	}

	/**
	 * Snapshots the flip panel, then every card starting at index 1. It stops at the first index
	 * for which getCardComponent throws IllegalArgumentException.
	 */
	@Override
	protected void harvestCameraSettings(RefString rs, Object params[]) {
		snapSettings(rs, params, flp_panexp);
		// walk the cards until there is no further one
		for (int ii = 1; true; ii++) {
			try {
				snapSettings(rs, params, card.getCardComponent(ii));
			} catch (IllegalArgumentException notCurrentCard) {
				break;
			}
		}
	}

//********************************************************************************

	@Override
	protected void setMuiDisable(CameraState state) {
		// Enables inputs only when the channel is open or offline. Exposure is editable in three
		// exposure modes: the two free-run modes and the programmable ExSync mode. Line period is
		// editable only in the two free-run modes.
		BaslerL301CState tstate = (BaslerL301CState) state;
		boolean openoroff = isChannelOpenOrOffline(), open = isChannelOpen();

		ni_exposure.setActive(openoroff &&
				(tstate.expMode == IntX.CC('p', 'f')
				|| tstate.expMode == IntX.CC('e', 'f') 
				|| tstate.expMode == IntX.CC('p', 'x')),0);

		ni_lineperiod.setActive(openoroff && 
			(tstate.expMode == IntX.CC('p', 'f')
			|| tstate.expMode == IntX.CC('e', 'f')),0);

		ni_gain[0].setActive(openoroff,0);
		ni_gain[1].setActive(openoroff,0);
		ni_gain[2].setActive(openoroff,0);
		ni_offset[0].setActive(openoroff,0);
		ni_offset[1].setActive(openoroff,0);
		ni_offset[2].setActive(openoroff,0);
		lst_expmode.setActive(openoroff,0);
		lst_pattern.setActive(openoroff,0);
		lst_outputmode.setActive(openoroff,0);
		lst_digitalshift.setActive(openoroff,0);
		ni_aoileft.setActive(openoroff,0);
		ni_aoiwidth.setActive(openoroff,0);
		ni_spatialshift.setActive(openoroff,0);
		lst_spatialshiftdir.setActive(openoroff,0);
		// The exposure box is hidden while the Port card is current and shown on every other card.
		// A failed lookup of the current card leaves the flip as it is.
		try {flp_panexp.setFlip(!card.getCurrentCardName().equals("Port"));}
			catch (IllegalArgumentException notCurrentCard) {}
		super.setMuiDisable(tstate);
	}

	/**
	 * Pulls every widget value into the state, then lets the base class collect its own fields.
	 * The check on lst_outputmode skips the copy while the inputs do not exist yet.
	 */
	@Override
 	protected void getMuiInput(CameraState tstate, Object source) {

		 // The list inputs hold int references. The number inputs are cast to RefDbl or RefInt to
		 // match the variable type each was built with.
		 BaslerL301CState state = (BaslerL301CState) tstate;if (lst_outputmode != null) {
			state.outputMode = lst_outputmode.getTheVar().get();
			state.digitalShift = lst_digitalshift.getTheVar().get();
			state.expMode = lst_expmode.getTheVar().get();
			state.testimage = lst_pattern.getTheVar().get();
			state.spatialShiftDir = lst_spatialshiftdir.getTheVar().get();
	
			state.exposure = ((RefDbl) ni_exposure.getTheVar()).get();
			state.lineperiod = ((RefDbl) ni_lineperiod.getTheVar()).get();
	
			state.aoiLeft = ((RefInt) ni_aoileft.getTheVar()).get();
			state.aoiWidth = ((RefInt) ni_aoiwidth.getTheVar()).get();
			state.gain[0] =   ((RefDbl) ni_gain[0].getTheVar()).get();
			state.gain[1] =   ((RefDbl) ni_gain[1].getTheVar()).get();
			state.gain[2] =   ((RefDbl) ni_gain[2].getTheVar()).get();
			state.offset[0] =   ((RefInt) ni_offset[0].getTheVar()).get();
			state.offset[1] =   ((RefInt) ni_offset[1].getTheVar()).get();
			state.offset[2] =   ((RefInt) ni_offset[2].getTheVar()).get();
	
			state.spatialShift =   ((RefInt) ni_spatialshift.getTheVar()).get();
		}
		super.getMuiInput(tstate,source);
	}

	/**
	 * Pushes state values out to the widgets. It is the reverse of getMuiInput and must cover the
	 * same fields.
	 */
	@Override
	protected void setMuiInput(CameraState tstate) {
		BaslerL301CState state = (BaslerL301CState) tstate;
		ni_exposure.updateVar(state.exposure);
		ni_lineperiod.updateVar(state.lineperiod);
        ni_gain[0].updateVar(state.gain[0]);
        ni_gain[1].updateVar(state.gain[1]);
        ni_gain[2].updateVar(state.gain[2]);
        ni_offset[0].updateVar(state.offset[0]);
        ni_offset[1].updateVar(state.offset[1]);
        ni_offset[2].updateVar(state.offset[2]);
		lst_expmode.updateVar(state.expMode);
		lst_pattern.updateVar(state.testimage);
		lst_outputmode.updateVar(state.outputMode);
		lst_digitalshift.updateVar(state.digitalShift);
		ni_aoileft.updateVar(state.aoiLeft);
		ni_aoiwidth.updateVar(state.aoiWidth);
		ni_spatialshift.updateVar(state.spatialShift);
		lst_spatialshiftdir.updateVar(state.spatialShiftDir);
		super.setMuiInput(tstate);
	}

	/**
	 * The input named by source wins any conflict. Example: left is edited to 2000 with width 200,
	 * giving 2200 > 2098, so left becomes 1898. If the width is edited instead, width becomes 98.
	 * The last check clamps left for any other source.
	 */
	@Override
	protected void setStateConstraints(Object source, CameraState tstate) {
        BaslerL301CState state = (BaslerL301CState)tstate;
        if (source == ni_aoileft && state.aoiLeft + state.aoiWidth > MAXWIDTH) {
        	state.aoiLeft = MAXWIDTH - state.aoiWidth ;
        }
        if (source == ni_aoiwidth && state.aoiLeft + state.aoiWidth > MAXWIDTH) {
        	state.aoiWidth = MAXWIDTH - state.aoiLeft;
        }
        if (state.aoiLeft + state.aoiWidth > MAXWIDTH) {
        	state.aoiLeft = MAXWIDTH - state.aoiWidth;
        }
		// In the free-run modes the exposure must end at least MINTIMER2 before the line period.
		// Example: exposure 1.0 and line period 1.002. If the exposure was edited, the line period
		// becomes 1.004. Otherwise the exposure drops to 0.998.
		if ((state.expMode == IntX.CC('p', 'f') || state.expMode == IntX.CC('e', 'f')) &&
			(state.exposure >= state.lineperiod - MINTIMER2)) {
			if (source == ni_exposure)
				state.lineperiod = state.exposure + MINTIMER2;
			else 
				state.exposure = state.lineperiod - MINTIMER2;
		}
	}

	@Override
	protected void setMuiConstraints(Object source, CameraState tstate) {
		BaslerL301CState state = (BaslerL301CState)tstate;
		if (source == null || source == ni_spatialshift) {
			// The minimum line period depends on whether spatial shift is zero. The 12K model
			// overrides it regardless of shift. Runs only on a full refresh (source null) or a
			// spatial-shift edit.
			double minlineperiod = (state.spatialShift == 0) ? 0.10869565217391305 : 0.125;
			if (isL301_12K) minlineperiod = 0.08200082000820008;
			double maxlineperiod = 1048.5759375;
			ni_lineperiod.setConstraintsAndFix( new MoiConstraintDblTime(minlineperiod, maxlineperiod, 'i', 4095));
			// Brings the stored line period into the new range at once. Example: with shift 0 and
			// line period 0.05, it becomes 0.10869565217391305.
			state.lineperiod = Math.min(maxlineperiod,Math.max(minlineperiod,state.lineperiod));
		}
	}

	/**
	 * Converts dB to a register value. It uses a nonlinear curve while that curve rounds to 511 or
	 * less, and a linear one above that. Example: 0 dB gives a ≈ 95.9, so 96. At 20 dB, a rounds
	 * to 567, which is over 511, so b = 22.55/0.0354 ≈ 637 is used. The maximum of 33.6 dB gives
	 * 1021.
	 */
	private static int gain(double d) {
		double a = (658*MathX.pow10((d + 2.55)/20)-658) /(1+MathX.pow10((d + 2.55)/20)), b = (d + 2.55)/.0354;
		return (IntX.round(a) <= 511) ? IntX.round(a) : IntX.round(b);
	}

	/**
	 * Inverse of gain(): it solves the nonlinear formula for a value of 511 or less and the linear
	 * one above. Example: 637 gives 0.0354·637 − 2.55 = 20.0 dB, and 96 gives about 0.003 dB.
	 */
	private static double gain1(int a) {
		return (a <= 511) ? 20 * MathX.log10((658 + (double) a) / (658 - (double) a)) - 2.55 : 0.0354*(double) a - 2.55;
	}

//********************************************************************************

@Override
protected int camUploadState(OutputStream ttyOutputStream, CameraState sstate, CameraState oldirststate) 
            throws SerialControlException {
    // A null ostate means a full upload; otherwise each register group is sent only when one of
    // its fields differs. The last xmt argument is 1, 2 or 3, matching the one used to read the
    // same register in camDownloadState.
    BaslerL301CState nstate = (BaslerL301CState)sstate;
    BaslerL301CState ostate = (BaslerL301CState)oldirststate;

	if (ostate == null || nstate.testimage != ostate.testimage) xmt(ttyOutputStream, 0xa1, nstate.testimage, 1);
	if (ostate == null || nstate.outputMode != ostate.outputMode) {
        // Output-mode codes not listed in this switch, such as 0, send nothing.
        switch (nstate.outputMode) {
        case 65800:
        	xmt(ttyOutputStream, 0xc0, 9, 1);
        	break;
        case 65802:
           	xmt(ttyOutputStream, 0xc0, 11, 1);
        	break;
        case 66056:
           	xmt(ttyOutputStream, 0xc0, 10, 1);
        	break;
        case 66058:
           	xmt(ttyOutputStream, 0xc0, 12, 1);
        	break;
        case 196872:
           	xmt(ttyOutputStream, 0xc0, 8, 1);
        	break;
        	
        }
	}
	// Register codes 0, 2, 6, 4 and 5 are the same ones decoded in camDownloadState.
	if (ostate == null || nstate.expMode != ostate.expMode) {       
        if (nstate.expMode == IntX.CC('p', 'f')) xmt(ttyOutputStream, 0xa0, 0, 1);
        if (nstate.expMode == IntX.CC('e', 'f')) xmt(ttyOutputStream, 0xa0, 2, 1);
        if (nstate.expMode == IntX.CC('e', 'x')) xmt(ttyOutputStream, 0xa0, 6, 1);
        if (nstate.expMode == IntX.CC('l', 'x')) xmt(ttyOutputStream, 0xa0, 4, 1);
        if (nstate.expMode == IntX.CC('p', 'x')) xmt(ttyOutputStream, 0xa0, 5, 1);
	}
	// Exposure and line period are always sent as a pair. 0xa6 gets the exposure times 16000, and
	// 0xa7 gets the gap up to the line period. Example: exposure 1.0 and line period 1.5 send
	// 16000 and 8000.
	if (ostate == null || nstate.exposure != ostate.exposure || nstate.lineperiod != ostate.lineperiod) {
		xmt(ttyOutputStream, 0xa6, IntX.round(nstate.exposure * 1000. * 16),3);
		xmt(ttyOutputStream, 0xa7, IntX.round((nstate.lineperiod - nstate.exposure) * 1000. * 16),3); 
	}
	if (ostate == null || nstate.digitalShift != ostate.digitalShift) {
		xmt(ttyOutputStream, 0xa5, nstate.digitalShift, 1);
	}
	// Left and width are written together whenever either changes.
	if (ostate == null || nstate.aoiLeft != ostate.aoiLeft || nstate.aoiWidth != ostate.aoiWidth) {
		xmt(ttyOutputStream, 0xa9 , nstate.aoiLeft , 2);
		xmt(ttyOutputStream, 0xab , nstate.aoiWidth , 2);
	}
	// If any gain changes, all three channels are rewritten, each converted by gain(). Offsets
	// below follow the same rule but are sent unconverted.
	if (ostate == null || nstate.gain[0] != ostate.gain[0] || nstate.gain[1] != ostate.gain[1] || nstate.gain[2] != ostate.gain[2]) {
        xmt(ttyOutputStream, 128, gain(nstate.gain[0]), 2);
        xmt(ttyOutputStream, 129, gain(nstate.gain[1]), 2);
        xmt(ttyOutputStream, 130, gain(nstate.gain[2]), 2);
	}
	if (ostate == null || nstate.offset[0] != ostate.offset[0] || nstate.offset[1] != ostate.offset[1] || nstate.offset[2] != ostate.offset[2]) {
        xmt(ttyOutputStream, 132, nstate.offset[0], 2);
        xmt(ttyOutputStream, 133, nstate.offset[1], 2);
        xmt(ttyOutputStream, 134, nstate.offset[2], 2);
	}
	if (ostate == null || nstate.spatialShift != ostate.spatialShift || nstate.spatialShiftDir != ostate.spatialShiftDir) {
		xmt(ttyOutputStream, 0xad , nstate.spatialShift, 1);
		xmt(ttyOutputStream, 0xae , nstate.spatialShiftDir == 'r' ? 0 : 1, 1);
	}
	
    
	// The base class uploads its own fields, and its return value becomes this method's result.
	return super.camUploadState(ttyOutputStream, nstate, ostate);
}

	@Override
	protected void camDownloadState(CameraState tstate) throws SerialControlException  { 
		// Reads every register into the state using the same codes and scaling as camUploadState,
		// then lets the base class read its part.
		BaslerL301CState state = (BaslerL301CState) tstate;
		try {
			state.testimage = queryInt(0xa1, 1);
			switch (queryInt(0xc0, 1)) { //OUTPUT MODE  
			// An unknown output code maps to 0, which matches none of the list's items.
			case 0: default: state.outputMode = 0;
					break; 
			case 8: state.outputMode = 196872;
					break; 
			case 9: state.outputMode = 65800;
					break; 
			case 10: state.outputMode = 66056;
					break; 
			case 11: state.outputMode = 65802; 
					break; 
			case 12: state.outputMode = 66058;
					break; 
			}
			// An unrecognised exposure code leaves expMode unchanged.
			switch (queryInt(0xa0, 1)) { //EXPOSURE MODE
			case 0: state.expMode = IntX.CC('p', 'f'); break;
			case 2: state.expMode = IntX.CC('e', 'f'); break;
			case 4: state.expMode = IntX.CC('l', 'x'); break;
			case 5: state.expMode = IntX.CC('p', 'x'); break;
			case 6: state.expMode = IntX.CC('e', 'x'); break;
			}
	
			state.exposure = queryInt(0xa6, 3) / 16000.;
			// Rebuilds the line period as exposure plus the 0xa7 gap. Example: 16000 and 8000 give
			// 1.0 and 1.5.
			state.lineperiod = state.exposure + queryInt(0xa7, 3) / 16000.;
			state.digitalShift = queryInt(0xa5, 1);
			state.aoiLeft = queryInt(0xa9, 2);
			state.aoiWidth = queryInt(0xab, 2); 
			state.gain[0] = gain1(queryInt(128, 2));
			state.gain[1] = gain1(queryInt(129, 2));
			state.gain[2] = gain1(queryInt(130, 2));
			state.offset[0] = queryInt(132, 2);
			state.offset[1] = queryInt(133, 2);
			state.offset[2] = queryInt(134, 2);
			state.spatialShift = queryInt(0xad, 1); 
			// 0 maps to 'r' and any other value maps to 'b'.
			state.spatialShiftDir = queryInt(0xae, 1) == 0 ? 'r' : 'b';
		} catch (SerialControlException ex)  {
			throw ex;
		}
		super.camDownloadState(state);
	}

	//*****************************************************************************

	@Override
	public void muiAction(Object source, Object event, Object code) {
		// A card change only re-evaluates the enable rules and the flip. Input events copy the
		// edited value into the state before the base class handles the action.
		if (source == card) {
			setMuiDisable(state);
		} else {
			if (source instanceof MuiInput) getMuiInput(source);
			super.muiAction1(source, event);
		}
	}

}
