/*
 * Builds the Swing control panel for a camera reached over a serial channel, and converts between
 * its settings object and the camera's registers, each written as a code plus 16-bit data. The
 * constructor creates one input widget per state field and groups the widgets on tabbed cards. It
 * then copies the widget values into the state and clamps them. The constraint methods receive the
 * edited widget as source and adjust dependent fields. camUploadState writes only the register
 * groups whose fields changed since the previous state, and camDownloadState reads the same
 * registers back with the inverse scaling. All register traffic, including the raw register
 * editor, goes through send and query.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.IOException;
import java.io.OutputStream;

class SiliconVideoHAS21Control extends CameraControlRS232 {
	public SiliconVideoHAS21Control(MuiInputee inputee, SiliconVideoHAS21State state, SerialControlParms defaultParms, String defaultFile, String cameraModel, SerialControl rs232, String title, int muiFlags) {
		super(inputee, state, defaultFile, defaultParms, 14399, "NotifyBeforeUpdate,SiliconVideoActivityStyle,NoHexLog,NoAsciiLog,YaI2cLog", rs232);
		this.cameraModel = cameraModel;
		this.rs232 = rs232;
		// The two prefixes differ, so at most one of these flags is set. When neither is set,
		// neither gain widget is created, and every later use checks for null.
		isSV = cameraModel.startsWith("SV");
		isCypress = cameraModel.startsWith("Cypress");
		// Entry i corresponds to gain 2^i. That index is exactly the two-bit gain field in
		// register 15, so upload sends the index of the nearest entry and download indexes this
		// array directly.
		dbGainList[0] = MathX.gainToDBGain(1.0);
		dbGainList[1] = MathX.gainToDBGain(2.0);
		dbGainList[2] = MathX.gainToDBGain(4.0);
		dbGainList[3] = MathX.gainToDBGain(8.0);
		MoiFrases mf = new MoiFrases(this.getClass());
		mesgBadChipVersion = mf.error("Invalid sensor ID ({0}). Camera head connected?");
		String connectNote = "See the Cypress chip's data sheet for more information.";
		String adjustNote = "Adjustment of the camera's operating mode.";
		ni_ID = new MuiNumInput(
			this, mf, "Sensor Version", null, new RefIntVar(state.ID), null, new MoiStrLong(16), null,
			MuiStyle.intWidth, false, 11
		);
		ni_ID.setTip(mf, "A sensor chip version ID code, of interest to Technical Support.");
		btn_reset = new MuiButton(this, mf, "Reset Camera", MuiStyle.intWidth, 32832);
		btn_reset.setTip(mf, "After disconnecting and reconnecting the camera while powered on (not recommended),a reset may be needed to ensure proper operation.");
		ni_pixelClkFreq = new MuiNumInput(
			this, mf, "Pixel Clock", null, new RefDblVar(state.pixelClkFreq), new MoiConstraintDblFreq(25,40), new MoiStrDblFreq(102, 3, MuiStyle.intWidth, 1572864, 1048576, 1048576), new MoiIncDecDbl(1), MuiStyle.intWidth, -1069481984
		);
		ni_pixelClkFreq.setTip(mf, "A faster pixel clock increases the allowable frame rate, but with reduced image quality (increased noise).  A slower pixel clock increases the allowable exposure periods for longer integration and greater sensitivity.");
		btn_rawread = new MuiButton(this, mf, "Read Register", MuiStyle.intWidth, 32832);
		btn_rawwrite = new MuiButton(this, mf, "Write Register", MuiStyle.intWidth, 32832);
		// Address is limited to one byte and data to 16 bits. This matches send, which writes the
		// code as a byte and the data as a short.
		ni_rawadrs = new MuiNumInput(
			this, mf, "Register Adrs", null, new RefIntVar(0), new MoiConstraintLong(0L,0xFF), new MoiStrLong(16,0xFF,true), new MoiIncDecLong(1), MuiStyle.intWidth, -1069481984
		);
		ni_rawdata = new MuiNumInput(
			this, mf, "Register Data", null, new RefIntVar(0), new MoiConstraintLong(0L,0xFFFF), new MoiStrLong(16,0xFFFF,true), new MoiIncDecLong(1), MuiStyle.intWidth, -1069481984
		);
		on_autoRiteReg = new MuiOnInput(
			this, new RefIntVar(state.autoRiteReg), 
			-1, 1, mf, "Auto Write upon Data Entry", true,true,
			0x0030
		);
		on_autoReadReg = new MuiOnInput(
			this, new RefIntVar(state.autoReadReg), 
			-1, 1, mf, "Auto Read upon Adrs Entry", true,true,
			0x0030
		);
		// Left is limited to MAXWIDTH-MINWIDTH in MODWIDTH steps, so at least a minimum-width area
		// always fits to its right. Top follows the same rule with the height limits.
		ni_aoiLeft = new MuiNumInput(
			this, mf, "AOI Left", null, new RefIntVar(state.aoiLeft), new MoiConstraintLongMod(0, state.MAXWIDTH-state.MINWIDTH,state.MODWIDTH), new MoiStrLong(10), new MoiIncDecLong(state.MODWIDTH), MuiStyle.intWidth, -1069481984
		);
		ni_aoiWidth = new MuiNumInput(
			this, mf, "AOI Width", null, new RefIntVar(state.aoiWidth), new MoiConstraintLongMod(state.MINWIDTH, state.MAXWIDTH,state.MODWIDTH), new MoiStrLong(10), new MoiIncDecLong(state.MODWIDTH), MuiStyle.intWidth, -1069481984
		);
		ni_aoiTop = new MuiNumInput(
			this, mf, "AOI Top", null, new RefIntVar(state.aoiTop), new MoiConstraintLongMod(0, state.MAXHEIGHT-state.MINHEIGHT,state.MODHEIGHT), new MoiStrLong(10), new MoiIncDecLong(state.MODHEIGHT), MuiStyle.intWidth, -1069481984
		);
		ni_aoiHeight = new MuiNumInput(
			this, mf, "AOI Height", null, new RefIntVar(state.aoiHeight), new MoiConstraintLongMod(state.MINHEIGHT, state.MAXHEIGHT,state.MODHEIGHT), new MoiStrLong(10), new MoiIncDecLong(state.MODHEIGHT), MuiStyle.intWidth, -1069481984
		);
		ni_aoiLeft.setTip(mf, "The left edge of the area of interest.");
		ni_aoiTop.setTip(mf, "The top edge of the area of interest.");
		ni_aoiWidth.setTip(mf, "The width of the area of interest.  Capturing fewer columns decreases the image size and allows a faster frame rate.");
		ni_aoiHeight.setTip(mf, "The height of the area of interest.  Capturing fewer lines decreases the image size and allows a faster frame rate.");
		lst_videoMode = new MuiListInput(
			this, new RefIntVar(state.videoMode), mf, "Video Mode",
			MuiStyle.intWidth, true, 0
		);
		// The stored values are the characters 'c', 'C' and 's'. setMuiDisable,
		// setStateConstraints and camUploadState compare videoMode against these literals.
		lst_videoMode.addItem(mf, "Free-run Max Rate", 'c');
		lst_videoMode.addItem(mf, "Free-run Pgm Rate", 'C');
		lst_videoMode.addItem(mf, "Ext. Triggered", 's');
		lst_videoMode.fixVar();
		lst_readout = new MuiListInput(
			this, new RefIntVar(state.readout), mf, "Readout Mode",
			MuiStyle.intWidth, true, 0
		);
		// The readout values 'n' and 'd' are compared as literals when register 14 is built and
		// when the black-level and offset widgets are enabled.
		lst_readout.addItem(mf, "CDS/NDR", "Non-Destructive Readout", 'n');
		lst_readout.addItem(mf, "DS/DR", "Destructive Readout", 'd');
		lst_readout.fixVar();
		lst_aps = new MuiListInput(
			this, new RefIntVar(state.aps), mf, "APS",
			MuiStyle.intWidth, true, 0
		);
		lst_aps.addItem(mf, "Active", 1);
		lst_aps.addItem(mf, "Standby", 0);
		lst_aps.fixVar();
		ni_framePeriod = new MuiNumInput(
			this, mf, "Frame Period", "Frame Period", new RefDblVar(state.framePeriod), new MoiConstraintDblTime(1,Math.pow(2,32)-1), new MoiStrDblTime(102, 3, MuiStyle.intWidth, 131075, 131072, 2), new MoiIncDecDbl(1), MuiStyle.intWidth, -1069477888
		);
		ni_framePeriod.setTip(mf, "The camera's frame period or frame rate in Free-Run mode.  A longer frame period (slower frame rate) allows for a longer exposure.");
		// These bounds come from the state at construction time. setMuiConstraints replaces them
		// whenever pixel clock, frame period or AOI changes. The maximum of 0xFFFF line periods
		// matches the 16-bit line count written to register 8.
		ni_exposure = new MuiNumInput(
			this, mf, "Exposure", null, new RefDblVar(state.exposure), new MoiConstraintDblTime(1.*infoLinePeriod(state)/1000.,0xFFFF*infoLinePeriod(state)/1000.,'g'), new MoiStrDblTime(102, 3, MuiStyle.intWidth, 3, 2, 2), new MoiIncDecDbl(1), MuiStyle.intWidth, -732889088
		);
		ni_exposure.setTip(mf, "The camera's exposure period (shutter speed).  When using AC powered lighting, set to a multiple of half of the power line's period (i.e. a multiple of 8.3 msec in the U.S. and other locations using 60 Hz, 10.0 msec in Europe and other locations using 50 Hz) to avoid uneven exposures.");
		if (isSV) {
			ni_dbGain = new MuiNumInput(
				this, mf, "Gain", null, new RefDblVar(state.dbGain), new MoiConstraintDbl(dbGainList[0],dbGainList[3],'i',101), new MoiStrDbl(102, 1, MuiStyle.intWidth), new MoiIncDecDblList(dbGainList), MuiStyle.intWidth, -1001324544
			);
			ni_dbGain.setTip(mf, adjustNote + "  " + connectNote);
			ni_dbGain.setUnits(mf, "dB");
			int[] ticks = new int[dbGainList.length];
			String[] labels = new String[dbGainList.length];
			Color[] colors = new Color[dbGainList.length];
			for (int i = 0; i < dbGainList.length; i++) {
				// Tick positions are percentages of the largest list value. For example, an entry
				// equal to half of dbGainList[3] lands at 50. An entry exactly zero is labelled
				// with the units instead of a number.
				ticks[i] = IntX.round(dbGainList[i]*100/dbGainList[3]);
				labels[i] = dbGainList[i] == 0. ? "0 "+ni_dbGain.getUnits() : MuiPeer.doubleToFF(dbGainList[i],1);
			}
			ni_dbGain.getScrollPot().setTicks(ticks,labels,colors);
		}
		if (isCypress) {
			ni_rawGain = new MuiNumInput(
				this, mf, "PGA Gain", null, new RefIntVar(state.rawGain), new MoiConstraintLongBit(1,8), new MoiStrLongBit(10), new MoiIncDecLongBit(1,false), MuiStyle.intWidth, -1069481984
			);
			ni_rawGain.setTip(mf, adjustNote + "  " + connectNote);
		}
		ni_pgaOffset = new MuiNumInput(
			this, mf, "PGA Offset", null, new RefDblVar(state.pgaOffset), new MoiConstraintDbl(0.3,1.3), new MoiStrDbl(102, 3, MuiStyle.intWidth), new MoiIncDecDbl(0.02), MuiStyle.intWidth, -732889088
		);
		ni_pgaOffset.setTip(mf, adjustNote + "  " + connectNote);
		ni_pgaOffset.setUnits(mf, "V");
		ni_ndrBlack = new MuiNumInput(
			this, mf, "Black Level", null, new RefDblVar(state.ndrBlack), new MoiConstraintDbl(0.4,2.9), new MoiStrDbl(102, 2, MuiStyle.intWidth), new MoiIncDecDbl(0.01), MuiStyle.intWidth, -1069481984
		);
		ni_ndrBlack.setTip(mf, adjustNote + "  " + connectNote);
		ni_ndrBlack.setUnits(mf, "V");
		ni_ndrOffset = new MuiNumInput(
			this, mf, "Even/Odd Offset", null, new RefDblVar(state.ndrOffset), new MoiConstraintDbl(-17.5,17.5), new MoiStrDbl(102, 3, MuiStyle.intWidth), new MoiIncDecDbl(0.2), MuiStyle.intWidth, -1069481984
		);
		ni_ndrOffset.setTip(mf, adjustNote + "  " + connectNote);
		ni_ndrOffset.setUnits(mf, "mV");
		// All widgets must exist before this call, because getMuiInput reads every one of them
		// into the state. The null source then makes the second pass of setStateConstraints clamp
		// the AOI on all four edges.
		getMuiInput(state, null);
		setStateConstraints(null, state);

		panport = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(panport, 0,-1, 1,1, GridBagConstraints.EAST, pck_rs232parm);
		AwtX.gridBagAdd(panport, 0,-1, 1,1, GridBagConstraints.EAST, lst_ctrlmode);
		AwtX.gridBagAdd(panport, 0,-1, 1,1, GridBagConstraints.EAST, lst_logging);

		MuiPanel panExpo = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(panExpo, 0,-1, 2,1, 1.0,0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, ni_framePeriod);
		AwtX.gridBagAdd(panExpo, 0,-1, 2,1, 1.0,0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, ni_exposure, new Insets(0, 0, 0, 0));
		AwtX.gridBagAdd(panExpo, 0,-1, 2,1, 1.0,0.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, ni_exposure.getScrollPot(), new Insets(0, 0, 0, 0));

		MuiPanel panGain = new MuiPanel(new GridBagLayout());
		if (ni_rawGain != null)
			AwtX.gridBagAdd(panGain, 0,-1, 1,1, GridBagConstraints.EAST, ni_rawGain);
		if (ni_dbGain != null) {
			AwtX.gridBagAdd(panGain, 0,-1, 1,1, GridBagConstraints.EAST, ni_dbGain);
			AwtX.gridBagAdd(panGain, 0,-1, 2,1, 1.0,0.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, ni_dbGain.getScrollPot(), new Insets(0, 0, 0, 0));
		}
		AwtX.gridBagAdd(panGain, 0,-1, 1,1, GridBagConstraints.EAST, ni_pgaOffset);
		if (isSV)
			AwtX.gridBagAdd(panGain, 0,-1, 2,1, 1.0,0.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, ni_pgaOffset.getScrollPot(), new Insets(0, 0, 0, 0));
		AwtX.gridBagAdd(panGain, 0,-1, 1,1, GridBagConstraints.EAST, ni_ndrBlack);
		AwtX.gridBagAdd(panGain, 0,-1, 1,1, GridBagConstraints.EAST, ni_ndrOffset);

		MuiPanel panTiming = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(panTiming, 0,-1, 1,1, GridBagConstraints.EAST, lst_videoMode);
		AwtX.gridBagAdd(panTiming, 0,-1, 1,1, GridBagConstraints.EAST, lst_readout);
		AwtX.gridBagAdd(panTiming, 0,-1, 1,1, GridBagConstraints.EAST, ni_pixelClkFreq);
		AwtX.gridBagAdd(panTiming, 0,-1, 1,1, GridBagConstraints.EAST, btn_reset, MuiStyle.getScaledVerticalInsets(50));

		panregs = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(panregs, 0,-1, 1,1, GridBagConstraints.EAST, ni_rawadrs);
		AwtX.gridBagAdd(panregs, 0,-1, 1,1, GridBagConstraints.EAST, ni_rawdata);
		AwtX.gridBagAdd(panregs, 0,-1, 1,1, GridBagConstraints.EAST, btn_rawread, MuiStyle.getScaledVerticalInsets());
		AwtX.gridBagAdd(panregs, 0,-1, 1,1, GridBagConstraints.EAST, btn_rawwrite);
		AwtX.gridBagAdd(panregs, 0,-1, 2,1, GridBagConstraints.EAST, on_autoReadReg, MuiStyle.getScaledVerticalInsets());
		AwtX.gridBagAdd(panregs, 0,-1, 2,1, GridBagConstraints.EAST, on_autoRiteReg);

		MuiPanel panAoi = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(panAoi, 0,-1, 2,1, GridBagConstraints.EAST, ni_aoiLeft);
		AwtX.gridBagAdd(panAoi, 0,-1, 2,1, GridBagConstraints.EAST, ni_aoiTop);
		AwtX.gridBagAdd(panAoi, 0,-1, 2,1, GridBagConstraints.EAST, ni_aoiWidth);
		AwtX.gridBagAdd(panAoi, 0,-1, 2,1, GridBagConstraints.EAST, ni_aoiHeight);
		
		MuiPanel panMisc = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(panMisc, 0,-1, 1,1, GridBagConstraints.EAST, ni_ID);
		AwtX.gridBagAdd(panMisc, 0,-1, 1,1, GridBagConstraints.EAST, lst_aps);

		// The "Regs" card is only added for Cypress models. panregs is still built for every model
		// and is passed to snapSettings in harvestCameraSettings.
		card = new MuiCard(this, 589824);
		card.addCard(mf, "Chan.", "CamChan", panport, "Communication");
		card.addCard(mf, "Gain", "CamGain", panGain, "Gain & Offset");
		card.addCard(mf, "Timing", "CamTiming", panTiming, "Timing & Trigger");
		card.addCard(mf, "AOI", "CamAOI", panAoi, "Area of Interest");
		card.addCard(mf, "Misc", "CamMisc", panMisc, "Miscellaneous");
		if (isCypress)
			card.addCard(mf, "Regs", "CamRegs", panregs, "Chip Registers");
		// Flip false shows an empty panel and flip true shows the exposure box. setMuiDisable and
		// showAndTell choose between them based on the current card.
		flp_panexp = new MuiFlip();
		flp_panexp.addFlip(false, new MuiPanel());
		flp_panexp.addFlip(true, new MuiBox1(mf, "Exposure & Rate", panExpo, 3407872, .50));

		swingSetLayout(new BorderLayout());
		swingAdd(BorderLayout.NORTH, card);
		swingAdd(BorderLayout.CENTER, flp_panexp);
		swingAdd(BorderLayout.SOUTH, new MuiBox1(pan_status, 3407872));

		// Callers that set this flag must call showAndTell themselves, otherwise the channel is
		// never opened and widget enabling is never evaluated.
		if ((muiFlags & NOSHOWANDTELL) == 0) {
			showAndTell();
		}
	}
	/**
	 * Widgets are disabled before the channel is opened. After a successful open (or offline
	 * mode), the user is moved off the communication card onto "Gain" and the exposure box is
	 * shown. An IllegalArgumentException from the card calls is ignored, and the current card is
	 * left as it was.
	 */
	public void showAndTell() {
		setMuiDisable(state);
		openChannel();
		try {
			if (isChannelOpenOrOffline() && card.getCurrentCardName().equals("Chan.")) {
				card.setCard("Gain");
				flp_panexp.setFlip(true);
			}
		} catch (IllegalArgumentException e) { 
		}
	}

	protected void harvestCameraSettings(RefString rs, Object[] params) {
		// Both panels are passed to every snapSettings call as the components to save by
		// identifier, while the flip and each card are walked in turn.
		Component[] saveById = new Component[] { panport, panregs };
		snapSettings(rs, params, flp_panexp, saveById);
		try {
			// iterate the cards until getCardComponent runs past the last one
			for (int i = 0; true; i++)
				snapSettings(rs, params, card.getCardComponent(i), saveById);
		} catch (IllegalArgumentException e) {
		}
	}

	/**
	 * Nearly every input is enabled only while the channel is open or offline. Frame period is
	 * editable only in programmed-rate mode 'C', because in 'c' setStateConstraints computes it.
	 * The two NDR level widgets are editable only with readout 'n'. The sensor ID is never
	 * editable.
	 */
	protected void setMuiDisable(CameraState someState) {
		SiliconVideoHAS21State currState = (SiliconVideoHAS21State)someState;
		boolean isOpenOrOffline = isChannelOpenOrOffline();
		isChannelOpen();
		ni_ID.setActive(false, isOpenOrOffline ? 3 : 0);
		btn_rawwrite.setActive(isOpenOrOffline, 0);
		ni_rawdata.setActive(isOpenOrOffline, 0);
		lst_videoMode.setActive(isOpenOrOffline, 0);
		lst_readout.setActive(isOpenOrOffline, 0);
		lst_aps.setActive(isOpenOrOffline, 0);
		ni_rawadrs.setActive(isOpenOrOffline, 0);
		on_autoReadReg.setActive(isOpenOrOffline, 0);
		on_autoRiteReg.setActive(isOpenOrOffline, 0);
		ni_pixelClkFreq.setActive(isOpenOrOffline, 0);
		ni_aoiTop.setActive(isOpenOrOffline, 0);
		ni_aoiWidth.setActive(isOpenOrOffline, 0);
		ni_aoiLeft.setActive(isOpenOrOffline, 0);
		ni_aoiHeight.setActive(isOpenOrOffline, 0);
		ni_framePeriod.setActive(isOpenOrOffline && currState.videoMode=='C', isOpenOrOffline && currState.videoMode=='c' ? 3 : 0);
		ni_exposure.setActive(isOpenOrOffline, 0);
		if (ni_rawGain != null)
			ni_rawGain.setActive(isOpenOrOffline, 0);
		if (ni_dbGain != null)
			ni_dbGain.setActive(isOpenOrOffline, 0);
		if (ni_pgaOffset != null)
			ni_pgaOffset.setActive(isOpenOrOffline, 0);
		ni_ndrBlack.setActive(isOpenOrOffline && currState.readout=='n', 0);
		ni_ndrOffset.setActive(isOpenOrOffline && currState.readout=='n', 0);
		try {
			flp_panexp.setFlip(!card.getCurrentCardName().equals("Chan."));
		} catch (IllegalArgumentException e) { 
		}
		super.setMuiDisable(currState);
	}

	/**
	 * Copies every widget's bound variable into the state. The gain fields are only copied for
	 * widgets that exist for this model, so the other gain field keeps its previous value.
	 */
	protected void getMuiInput(CameraState someState, Object src) {
		SiliconVideoHAS21State currState = (SiliconVideoHAS21State)someState;
		currState.ID = ((RefInt)ni_ID.getTheVar()).get();
		currState.autoReadReg = on_autoReadReg.getTheVar().get();
		currState.autoRiteReg = on_autoRiteReg.getTheVar().get();
		currState.videoMode = lst_videoMode.getTheVar().get();
		currState.readout = lst_readout.getTheVar().get();
		currState.aps = lst_aps.getTheVar().get();
		currState.pixelClkFreq = ((RefDbl)ni_pixelClkFreq.getTheVar()).get();
		currState.aoiLeft = ((RefInt)ni_aoiLeft.getTheVar()).get();
		currState.aoiWidth = ((RefInt)ni_aoiWidth.getTheVar()).get();
		currState.aoiTop = ((RefInt)ni_aoiTop.getTheVar()).get();
		currState.aoiHeight = ((RefInt)ni_aoiHeight.getTheVar()).get();
		currState.ndrBlack = ((RefDbl)ni_ndrBlack.getTheVar()).get();
		currState.ndrOffset = ((RefDbl)ni_ndrOffset.getTheVar()).get();
		currState.exposure = ((RefDbl)ni_exposure.getTheVar()).get();
		currState.framePeriod = ((RefDbl)ni_framePeriod.getTheVar()).get();
		if (ni_pgaOffset != null)
			currState.pgaOffset = ((RefDbl)ni_pgaOffset.getTheVar()).get();
		if (ni_rawGain != null)
			currState.rawGain = ((RefInt)ni_rawGain.getTheVar()).get();
		if (ni_dbGain != null)
			currState.dbGain = ((RefDbl)ni_dbGain.getTheVar()).get();
		super.getMuiInput(currState, src);
	}

	/**
	 * This is the reverse of getMuiInput. It pushes state values into the widgets, skipping gain
	 * widgets that were not created.
	 */
	protected void setMuiInput(CameraState someState) {
		SiliconVideoHAS21State currState = (SiliconVideoHAS21State)someState;
		ni_ID.updateVar(currState.ID);
		on_autoReadReg.updateVar(currState.autoReadReg);
		on_autoRiteReg.updateVar(currState.autoRiteReg);
		ni_pixelClkFreq.updateVar(currState.pixelClkFreq);
		ni_aoiTop.updateVar(currState.aoiTop);
		ni_aoiWidth.updateVar(currState.aoiWidth);
		ni_aoiLeft.updateVar(currState.aoiLeft);
		ni_aoiHeight.updateVar(currState.aoiHeight);
		lst_videoMode.updateVar(currState.videoMode);
		lst_readout.updateVar(currState.readout);
		lst_aps.updateVar(currState.aps);
		ni_framePeriod.updateVar(currState.framePeriod);
		ni_exposure.updateVar(currState.exposure);
		ni_ndrBlack.updateVar(currState.ndrBlack);
		ni_ndrOffset.updateVar(currState.ndrOffset);
		if (ni_pgaOffset != null)
			ni_pgaOffset.updateVar(currState.pgaOffset);
		if (ni_rawGain != null)
			ni_rawGain.updateVar(currState.rawGain);
		if (ni_dbGain != null)
			ni_dbGain.updateVar(currState.dbGain);
		super.setMuiInput(currState);
	}
	protected void setStateConstraints(Object source, CameraState someState) {
		SiliconVideoHAS21State currState = (SiliconVideoHAS21State)someState;
		// Pass 0 only corrects the edge tied to the edited widget. Editing top shrinks the height,
		// and editing height moves the top. Pass 1 applies all four corrections whatever the
		// source. For example, with MAXHEIGHT 1024, top 900 and height 200 after a top edit,
		// height becomes 124.
		for (int fix=0; fix < 2; fix++) {
			if ((source == ni_aoiTop || fix > 0) && currState.aoiTop + currState.aoiHeight > currState.MAXHEIGHT)
				currState.aoiHeight = (currState.MAXHEIGHT - currState.aoiTop);
			if ((source == ni_aoiHeight || fix > 0) && currState.aoiTop + currState.aoiHeight > currState.MAXHEIGHT)
				currState.aoiTop = (currState.MAXHEIGHT - currState.aoiHeight);
			if ((source == ni_aoiLeft || fix > 0) && currState.aoiLeft + currState.aoiWidth > currState.MAXWIDTH)
				currState.aoiWidth = (currState.MAXWIDTH - currState.aoiLeft);
			if ((source == ni_aoiWidth || fix > 0) && currState.aoiLeft + currState.aoiWidth > currState.MAXWIDTH)
				currState.aoiLeft = (currState.MAXWIDTH - currState.aoiWidth);
		}
		// In max-rate mode the period follows from the frame rate. For example, with height 1024,
		// line period 106.55, exposure 10 and clock 40, the period is 109107.2+10000+1.65 µs,
		// which makes framePeriod about 119.109 ms.
		if (currState.videoMode == 'c')
			currState.framePeriod = 1e3 / infoFrameRate(currState);
			// Not part of the if. dbGain is snapped to the nearest list entry on every call, so
			// upload always finds an exact index.
			currState.dbGain = dbGainList[DoubleX.indexOfNearestElement(currState.dbGain, dbGainList)];
		super.setStateConstraints(source, currState);
	}
	protected void setMuiConstraints(Object source, CameraState someState) {
		SiliconVideoHAS21State currState = (SiliconVideoHAS21State)someState;
		// The lower bound is one pixel clock in milliseconds. The upper bound is 2^32-1 clocks,
		// the largest count that fits in the two 16-bit registers 6 and 7. The lower bound is then
		// raised to the period the current AOI and exposure require, and framePeriod is clamped
		// into the new range.
		if (source == null || source == ni_pixelClkFreq || source == lst_videoMode || source == ni_aoiLeft || source == ni_aoiTop || source == ni_aoiWidth || source == ni_aoiHeight) {
			double minPeriod = 1e3 / (currState.pixelClkFreq * 1e6);
			double maxPeriod = 1e3 * (Math.pow(2,32)-1) / (currState.pixelClkFreq * 1e6);
			minPeriod = Math.max(minPeriod, 1e3 / infoFrameRate(currState));
			ni_framePeriod.setConstraintsAndFix(new MoiConstraintDblTime(minPeriod, maxPeriod));
			currState.framePeriod = Math.min(maxPeriod, Math.max(minPeriod, currState.framePeriod));
		}
		if (source == null || source == ni_pixelClkFreq || source == ni_framePeriod || source == ni_aoiLeft || source == ni_aoiTop || source == ni_aoiWidth || source == ni_aoiLeft) {
			// Exposure ranges from 1 to 0xFFFF line periods. For example, with width 1024 and
			// clock 40 the line period is 0.10655 ms, which gives about 0.107 to 6982.75 ms.
			double minExpo = 1. * infoLinePeriod(currState)/1e3;
			double maxExpo = 0xFFFF * infoLinePeriod(currState)/1e3;
			ni_exposure.setConstraintsAndFix(new MoiConstraintDblTime(minExpo, maxExpo, 'g'));
			currState.exposure = Math.min(maxExpo, Math.max(minExpo, currState.exposure));
		}
		super.setMuiConstraints(source, currState);
	}

	protected void camDownloadID(CameraState someState) throws SerialControlException {
		SiliconVideoHAS21State currState = (SiliconVideoHAS21State)someState;
		// ID is cleared first, so a failed read leaves it at 0. The read failure itself is
		// swallowed, and a zero ID, from either cause, is then logged as an error with the value
		// shown in base 16.
		currState.ID = 0;
		try {
			currState.ID = query(0);
			if (currState.ID == 0)
				MuiSystem.theErrorLog.post(this, new SerialControlException(-15, errorMessage(mesgBadChipVersion, Integer.toString(currState.ID,0x10))));
		} catch (SerialControlException e) {
		}
		super.camDownloadID(currState);
	}

	/**
	 * Only a hard reset writes 1 to register 13, and it does so directly over the channel because
	 * out is null.
	 */
	protected void camReset(boolean hard) throws SerialControlException {
		if (hard)
			send(null, 13, (short)1);
		super.camReset(hard);
	}
	/**
	 * The same register 13 write is placed in the init stream ahead of whatever the superclass
	 * adds.
	 */
	protected void camInit(OutputStream out, boolean power) throws SerialControlException {
		send(out, 13, (short)1);
		super.camInit(out, power);
	}

	protected int camUploadState(OutputStream out, CameraState someState, CameraState prevState) throws SerialControlException {
		SiliconVideoHAS21State currState = (SiliconVideoHAS21State)someState;
		SiliconVideoHAS21State lastState = (SiliconVideoHAS21State)prevState;

		// A null prevState means a full upload, so every group below is sent. Otherwise each group
		// is sent only when one of the fields it depends on changed. Mode 'c' sends 0, 's' sends
		// 3, and every other value, including 'C', sends 1.
		if (prevState == null || currState.videoMode != lastState.videoMode) {
			if (currState.videoMode == 'c')
				send(out, 10, (short)0);
			else
			if (currState.videoMode == 's')
				send(out, 10, (short)3);
			else
				send(out, 10, (short)1);
		}

		if (prevState == null || currState.aoiLeft != lastState.aoiLeft || currState.aoiTop != lastState.aoiTop || currState.aoiWidth != lastState.aoiWidth || currState.aoiHeight != lastState.aoiHeight) {
			send(out, 1, (short)currState.aoiLeft);
			send(out, 2, (short)currState.aoiTop);
			// Width and height are sent minus one, and camDownloadState adds the one back.
			send(out, 3, (short)(currState.aoiWidth-1));
			send(out, 4, (short)(currState.aoiHeight-1));
		}

		if (prevState == null || currState.pixelClkFreq != lastState.pixelClkFreq || currState.aoiWidth != lastState.aoiWidth || currState.aoiLeft != lastState.aoiLeft || currState.videoMode != lastState.videoMode || currState.exposure != lastState.exposure || currState.framePeriod != lastState.framePeriod) {
			// With framePeriod in ms and pixelClkFreq in MHz, this gives a count of pixel clocks.
			// For example, 119.109 ms at 40 gives 4764360, which goes out as high word 72 and low
			// word 45768. The low word wraps as a short, but its two bytes are unchanged.
			long counts = LongX.round(currState.framePeriod * (currState.pixelClkFreq*1e6/1e3));
			send(out, 6, (short)(counts >> 16));
			send(out, 7, (short)(counts >>  0));
			double linePeriod = infoLinePeriod(currState) / 1e3;
			// Exposure is sent as a whole number of line periods. For example, 10 ms over 0.10655
			// ms gives 94.
			send(out, 8, (short)IntX.round(currState.exposure / linePeriod));
			send(out, 9, (short)(0));
		}

		// Bit 8 is always set. The gain code in bits 0-1 comes from the dB list index or from log2
		// of the PGA gain. The offset goes in bits 2-7, where 0.8..1.3 V maps onto 0..0x1F and
		// 0.3..0.8 V maps onto 0x20..0x3F. For example, 1.0 V gives about 12.
		if (prevState == null || currState.rawGain != lastState.rawGain || currState.dbGain != lastState.dbGain || currState.pgaOffset != lastState.pgaOffset) {
			int value = 0x0100;
			if (isSV)
				value |= DoubleX.indexOfNearestElement(currState.dbGain, dbGainList) << 0;
			if (isCypress)
				value |= MathX.ilog2e(currState.rawGain) << 0;
			int pgaOffsetBits = 0;
			if (currState.pgaOffset >= 0.8) {
				pgaOffsetBits = IntX.round(MathX.interpolateYtoX(currState.pgaOffset, 0,0x1F, 0.8,1.3));
			} else {
				pgaOffsetBits = IntX.round(MathX.interpolateYtoX(currState.pgaOffset, 0x20,0x3F, 0.3,0.8));
			}
			send(out, 15, (short)(value | pgaOffsetBits << 2));
		}

		// Below 1.65 V the black level maps onto 0x80..0xFF, and from 1.65 to 2.9 V it maps onto
		// 0x00..0x7F. 0x0200 fills the high byte.
		if (prevState == null || currState.ndrBlack != lastState.ndrBlack) {
			int ndrBits = 0;
			if (currState.ndrBlack < 1.65)
				ndrBits = IntX.round(MathX.interpolateYtoX(currState.ndrBlack, 0x80,0xFF, 0.4,1.65));
			else
				ndrBits = IntX.round(MathX.interpolateYtoX(currState.ndrBlack, 0x00,0x7F, 1.65,2.9));
			send(out, 16, (short)(0x0200 | ndrBits));
		}

		// Offsets of 0 to 17.5 map onto 0x00..0x7F and negative offsets map onto 0x80..0xFF, so
		// -17.5 gives 0x80. 0x0300 fills the high byte.
		if (prevState == null || currState.ndrOffset != lastState.ndrOffset) {
			int ndrBits = 0;
			if (currState.ndrOffset >= 0.)
				ndrBits = IntX.round(MathX.interpolateYtoX(currState.ndrOffset, 0x00,0x7F, 0.,17.5));
			else
				ndrBits = IntX.round(MathX.interpolateYtoX(currState.ndrOffset, 0x80,0xFF, -17.5,0.));
			send(out, 17, (short)(0x0300 | ndrBits));
		}

		// Bit 1 selects readout 'n' and bit 0 is set for APS standby (aps 0). camDownloadState
		// decodes the same two bits.
		if (prevState == null || currState.readout != lastState.readout || currState.aps != lastState.aps) {
			int flags = 0;
			if (currState.readout == 'n')
				flags |= 0x0002;
			if (currState.aps == 0)
				flags |= 0x0001;
			send(out, 14, (short)flags);
		}
		return super.camUploadState(out, currState, prevState);
	}

	// Writes a register: as code and data bytes to the stream if one is given, else directly over the channel.
	private void send(OutputStream out, int code, short data) throws SerialControlException {
		if (out != null) {
			try {
				// Each register takes three bytes: the code, then the data's high byte and low
				// byte. camUploadDataStream parses this same layout.
				out.write((byte)code);
				out.write((byte)(data >> 8));
				out.write((byte)(data >>  0));
			} catch (IOException e) {
				throw new SerialControlException(-22, errorMessage(SerialControlException.mesgIO, e.getMessage(),""));
			}
		} else {
			try {
				short[] cmd = new short[1];
				cmd[0] = data;
				// The write is logged before it is attempted. A failure is rethrown with the same
				// error code.
				logIoctlWrite((byte)code, cmd);
				rs232.ioctlwrite(code, cmd);
			} catch (SerialControlException e) {
				throw new SerialControlException(e.code, errorMessage(e.getMessage(),""));
			}
		}
	}

	private int query(int code) throws SerialControlException {
		// The budget comes from the live state, so there are retries+1 attempts in total, with
		// rs232.sleep(10) between them. After the last failure the exception is rethrown with its
		// code.
		int retries = ((SiliconVideoHAS21State)state).retries;
		for (;;) {
			try {
				short[] cmd = new short[1];
				cmd[0] = 0;
				rs232.ioctlread(code, cmd);
				logIoctlRead((byte)code, cmd);
				// The mask returns the 16-bit register as unsigned, so 0xFFFF reads as 65535
				// rather than -1.
				return cmd[0] & 0xFFFF;
			} catch (SerialControlException e) {
				if (retries > 0) {
					rs232.sleep(10);
					retries -= 1;
				} else
					throw new SerialControlException(e.code, errorMessage(e.getMessage(),"",""));
			}
		}
	}
	/**
	 * The AOI is read first because infoLinePeriod, used for exposure below, depends on aoiWidth.
	 * pixelClkFreq is not read from the camera, so frame period and exposure are converted with
	 * the clock value already in the state.
	 */
	protected void camDownloadState(CameraState someState) throws SerialControlException {
		SiliconVideoHAS21State currState = (SiliconVideoHAS21State)someState;
		currState.aoiLeft = query(1);
		currState.aoiTop = query(2);
		currState.aoiWidth = query(3)+1;
		currState.aoiHeight = query(4)+1;
		int ndrBits = (query(16) & 0xFF);
		if (ndrBits >= 0x80) 
			currState.ndrBlack = MathX.interpolateXtoY(ndrBits, 0x80,0xFF, 0.4,1.65);
		else
			currState.ndrBlack = MathX.interpolateXtoY(ndrBits, 0x00,0x7F, 1.65,2.9);
		ndrBits = (query(17) & 0xFF);
		if (ndrBits < 0x80)
			currState.ndrOffset = MathX.interpolateXtoY(ndrBits, 0x00,0x7F, 0.,17.5);
		else
			currState.ndrOffset = MathX.interpolateXtoY(ndrBits, 0x80,0xFF, -17.5,0.);

		int flags = query(14);
		currState.readout = (flags & 2) != 0 ? 'n' : 'd';
		currState.aps = (flags & 1) == 0 ? 1 : 0;

		flags = query(15);
		// Bits 2-7 hold the offset code and bits 0-1 hold the gain code, the inverse of the
		// packing in camUploadState.
		int pgaOffsetBits = (flags & 0xFC) >> 2;
		if (pgaOffsetBits <= 0x1F)
			currState.pgaOffset = MathX.interpolateXtoY(pgaOffsetBits, 0,0x1F, 0.8,1.3);
		else
			currState.pgaOffset = MathX.interpolateXtoY(pgaOffsetBits, 0x20,0x3F, 0.3,0.8);
		if (isSV)
			currState.dbGain = dbGainList[(flags & 0x03) >> 0];
		if (isCypress)
			currState.rawGain = 1 << ((flags & 0x03) >> 0);

		// The cast to long keeps the shifted high word from overflowing int before the two halves
		// are combined.
		currState.framePeriod = ((long)query(6)<<16|query(7)) * 1e3 / (currState.pixelClkFreq*1e6);
		double linePeriod = infoLinePeriod(currState) / 1e3;
		currState.exposure = query(8) * linePeriod;

		// A mode field of 2 matches no case and leaves videoMode as it was.
		switch (query(10) & 3) {
			case 0:
				currState.videoMode = 'c'; break;
			case 1:
				currState.videoMode = 'C'; break;
			case 3:
				currState.videoMode = 's'; break;
		}

		super.camDownloadState(currState);
	}

	protected boolean camUploadDataStream(byte[] full) throws SerialControlException {
		// The data is taken as three-byte records written directly over the channel. One or two
		// trailing bytes that do not complete a record are ignored. The method returns true
		// whenever no write throws.
		for (int i = 0; i + 2 < full.length; i += 3)
			send(null, full[i+0]&0xFF, (short)(((full[i+1]&0xFF)<<8)|((full[i+2]&0xFF)<<0)));
		return true;
	}

	public void muiAction(Object source, Object event, Object obj) {
		SiliconVideoHAS21State currState = ((SiliconVideoHAS21State)state);
		if (source == card) {
			setMuiDisable(currState);
			return;
		}

		// A read is triggered by the button, or by entering an address when auto read is on. The
		// value read is placed in the data field. Errors are posted to the error log instead of
		// being thrown.
		if (source == btn_rawread || (source == ni_rawadrs && currState.autoReadReg != 0)) {
			try {
				ni_rawdata.updateVar(query(((RefInt)ni_rawadrs.getTheVar()).get()));
			} catch (SerialControlException e) {
				MuiSystem.theErrorLog.post(this, e);
			}
			return;
		}

		if (source == btn_rawwrite || (source == ni_rawdata && currState.autoRiteReg != 0)) {
			try {
				send(null, ((RefInt)ni_rawadrs.getTheVar()).get(), ((short)((RefInt)ni_rawdata.getTheVar()).get()));
			} catch (SerialControlException e) {
				MuiSystem.theErrorLog.post(this, e);
			}
			return;
		}

		// The raw address and data fields are not bound to state, so they stop here and never
		// reach the state update path.
		if (source == ni_rawdata || source == ni_rawadrs)
			return;

		if (source instanceof MuiInput)
			getMuiInput(source);
		super.muiAction1(source, event);
	}

	public void setState(SiliconVideoHAS21State newState) {
		// An equal state is ignored, so no redundant camera update is triggered.
		if (this.state.equals(newState))
			return;
		newState.copy(newState, this.state);
		super.setCameraState(this.state);
	}

	/**
	 * Returns a clone, so callers cannot change the live state.
	 */
	public SiliconVideoHAS21State getState() { return (SiliconVideoHAS21State)state.clone(); }
	
	/**
	 * The line length is four pixel clocks per column plus 166, divided by the clock. For example,
	 * width 1024 at clock 40 gives 4262/40 = 106.55, which is microseconds when the clock is in
	 * MHz.
	 */
	double infoLinePeriod(CameraState someState) {
		SiliconVideoHAS21State state = (SiliconVideoHAS21State)someState;
		return (state.aoiWidth*4 + 166) / state.pixelClkFreq;
	}
	double infoFrameRate(CameraState someState) {
		SiliconVideoHAS21State state = (SiliconVideoHAS21State)someState;
		// The frame time in microseconds is height times line period, plus exposure converted from
		// ms, plus 66 clocks. This rate is the reciprocal, per second.
		return 1e6 / (state.aoiHeight * infoLinePeriod(state) + state.exposure*1e3 + 66/state.pixelClkFreq);
	}

	/**
	 * The card and the flip are kept as fields because showAndTell, setMuiDisable and muiAction
	 * switch or query them after construction.
	 */
	MuiCard card;
	MuiFlip flp_panexp;
	MuiPanel panport;
	MuiPanel panregs;

	MuiNumInput ni_ID;
	MuiNumInput ni_rawadrs;
	MuiNumInput ni_rawdata;
	MuiNumInput ni_aoiTop;
	MuiNumInput ni_aoiWidth;
	MuiNumInput ni_aoiLeft;
	MuiNumInput ni_aoiHeight;
	MuiButton btn_rawwrite;
	MuiButton btn_rawread;
	MuiOnInput on_autoReadReg;
	MuiOnInput on_autoRiteReg;
	MuiNumInput ni_pixelClkFreq;
	MuiListInput lst_videoMode;
	MuiListInput lst_readout;
	MuiListInput lst_aps;
	MuiNumInput ni_framePeriod;
	MuiNumInput ni_exposure;
	/**
	 * Only one of the two gain widgets is created, depending on the model prefix. Every use checks
	 * for null.
	 */
	MuiNumInput ni_rawGain;
	MuiNumInput ni_dbGain;
	MuiNumInput ni_pgaOffset;
	MuiNumInput ni_ndrBlack;
	MuiNumInput ni_ndrOffset;

	String cameraModel;
	SerialControl rs232;
	String mesgBadChipVersion;
	boolean isCypress = false;
	boolean isSV = false;
	/**
	 * This is filled in the constructor and used for the slider ticks, snapping in
	 * setStateConstraints, and encoding and decoding the register 15 gain field.
	 */
	double[] dbGainList = new double[4];
}
