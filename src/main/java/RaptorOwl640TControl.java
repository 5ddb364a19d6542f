/*
 * Builds the settings panel for a Raptor Owl 640T camera on top of RaptorClass0Control and
 * converts between its state fields and the camera's serial registers. The constructor sets value
 * limits and list choices, then lays out tabbed cards. setStateConstraints and setMuiConstraints
 * keep exposure, frame period, auto-level and ROI values consistent. setMuiDisable then enables or
 * disables the widgets from that state. camUploadState writes only the register groups whose
 * fields differ from the previous state, and camDownloadState reads every register back into the
 * state. Register access goes through queryReg and sendReg, which add a pause before each
 * transfer.
 */
import java.awt.BorderLayout;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.GridBagConstraints;
import java.io.OutputStream;

/**
 * Register addresses and clock rates in the fields are used as constants by the upload, download
 * and constraint code, so they must match the camera's register map.
 */
class RaptorOwl640TControl extends RaptorClass0Control
{
	/**
	 * FPSCLK is the counts-per-second rate of the frame period register, so a raw count of 2800000
	 * is 2800000/70000000 s = 40 ms.
	 */
	double
		EXPCLK = 0,
		FPSCLK = 70000000.0;
	/**
	 * ROIMOD is the step the auto-ROI registers count in; they hold pixel values divided by it.
	 */
	int
		ROIMOD = 8,
		digitalGainReg = 0xc6,
		exposureReg = 0xee,
		periodReg = 0xdd;
	/**
	 * frameRateGui2 selects frame-period mode, where lst_frameRate holds raw period counts rather
	 * than a rate; the constraint code branches on it.
	 */
	boolean
		isOwl640T = false,
		frameRateGui2 = true;

	/**
	 * Limits, list items and the layout are all set here, and the state is brought within the
	 * limits before any panel is built.
	 */
	public RaptorOwl640TControl(final MuiInputee muiInputee,
		final RaptorClass0State state,
		final SerialControlParms serialControlParms,
		final String serialMessage,
		final String name,
		final SerialControl serialControl,
		final String iconpath,
		final int flags)
	{
		// The super constructor runs first, so every inherited widget used below already exists.
		super(muiInputee, state, serialControlParms,
			serialMessage, name, serialControl, flags);
		//////////////////////////////////////////////////////////////////////
		if (name.toUpperCase().indexOf("OWL-640T") >= 0)
		{
			// Sets isOwl640T when the name contains OWL-640T in any case; the other values it
			// assigns equal the field defaults.
			EXPCLK = 0;
			FPSCLK = 70000000.0;
			ROIMOD = 8;
			isOwl640T = true;
			frameRateGui2 = true;
		}
		//////////////////////////////////////////////////////////////////////
		final MoiFrases mtr = new MoiFrases(getClass());
		// Shared tooltip text, reused by the frame-rate list and both mirror options.
		final String rts = "Adjustment of the camera's operating mode.";
		final String mpc = "See the Raptor Photonics camera's manual for more information.";
		// Legal values of digital gain (as a float, 1 <= gain < 256).
		ni_digitalGain.setConstraintsAndFix(new MoiConstraintDbl(
			MathX.gainToDBGain(1.0), MathX.gainToDBGain(255.99609375)));
		// Legal values of TEC setpoint; these are mapped through the DAC
		// calibration values.
		ni_tecSetpoint.setConstraintsAndFix(new MoiConstraintDbl(0, 40));
		///////////////////////////////////////////////////////////////////////////////////
		// Longest exposure is limited to 1 s and by the 32-bit exposure
		// register counted at the exposure clock.
		ni_exposure.setConstraintsAndFix(new MoiConstraintDblTime(
			0.0005, Math.min(1000.0, 1000.0 * LongX.mask(32)/expClk(state))));
		// Frame period ranges from one 60 Hz period to 100 ms, in milliseconds.
		ni_framePeriod.setConstraintsAndFix(new MoiConstraintDblTime(
			1000.0/60.0, 100.0));
		///////////////////////////////////////////////////////////////////////////////////
		dox_nucState.removeAll();
		// Item values are written unchanged to register 0xf9, whose bit 0 carries bad-pixel mode.
		// All three values keep that bit clear so the two settings can share the register.
		dox_nucState.addItem(mtr, 6 * MuiStyle.intWidth / 4,
			"3 Point NUC Off\n- Raw Data", 0x4c, true);
		dox_nucState.addItem(mtr, 6 * MuiStyle.intWidth / 4,
			"3 Point NUC On\n- Offset+Gain+Dark", 0x6c, true);
		dox_nucState.addItem(mtr, 6 * MuiStyle.intWidth / 4,
			"Ramp Test Pattern", 0x10, true);
		dox_nucState.fixVar();
		// Highlight is stored as 0x10. The upload turns any nonzero value into bit 0 of register
		// 0xf9, and the download turns that bit back into 0x10.
		lst_badPixelProc.addItem(mtr, "Replace", 0x0);
		lst_badPixelProc.addItem(mtr, "Highlight", 0x10);
		lst_badPixelProc.fixVar();
		// The auto level is a 12-bit value that the upload splits across registers 0x23 and 0x24.
		ni_axcLevel.setConstraintsAndFix(new MoiConstraintLong(
			0x0L, 0xfffL));
		////////////////////
		ni_aecSpeed.setConstraintsAndFix(new MoiConstraintLong(
			0x0L, 0xfL));
		// AEC and AGC speeds are 4-bit because the upload packs both into one byte of register
		// 0x2f.
		ni_agcSpeed.setConstraintsAndFix(new MoiConstraintLong(
			0x0L, 0xfL));
		////////////////////
		lst_autoRoiGain.addItem(mtr, "ROI Contrast", 2);
		// The item values 2 and 1 are shifted into the top two bits of register 0x31 on upload.
		lst_autoRoiGain.addItem(mtr, "ROI Box", 1);
		lst_autoRoiGain.fixVar();
		////////////////////
		lst_videoMode.addItem(
			mtr, "Ext. Triggered", IntX.CC('x', 's'));
		lst_videoMode.fixVar();
		// Trigger delay, counted at the trigger clock.
		ni_trigDelay.setConstraintsAndFix(new MoiConstraintDblTime(
			1.0/trigClk(state), 1000000.0 * LongX.mask(32)/trigClk(state)));
		//////////////////////////////////////////////////////////////////////////////
		if (frameRateGui2)
		{
			// Each value is the raw period count at FPSCLK: 2800000/70000000 s = 40 ms, giving 25
			// Hz.
			lst_frameRate.addItem(mtr, "25.00 Hz", 2800000);
			lst_frameRate.addItem(mtr, "30.00 Hz", 2333333);
			lst_frameRate.addItem(mtr, "50.00 Hz", 1400000);
			lst_frameRate.addItem(mtr, "60.00 Hz", 1166667);
		}
		// fixVar runs even when frameRateGui2 is false and no items were added.
		lst_frameRate.fixVar();
		////////////////////
		lst_frameRate.setTip(mtr, rts + "  " + mpc);
		// Each mirror option is a bit of state.mirrorProc; bit 0x01 is horizontal and 0x02
		// vertical. Both bits are shifted to bits 6 and 7 of register 0x0.
		gon_mirrorProc = new MuiGOnInput(this,
			new RefIntVar(state.mirrorProc), true, 131120);
		gon_mirrorProc.addItem(mtr, "Horizontal Flip",
			0x01, 0x01, true);
		gon_mirrorProc.addItem(mtr, "Vertical Flip",
			0x02, 0x02, true);
		gon_mirrorProc.setTip(mtr, rts + "  " + mpc, 1, 1);
		gon_mirrorProc.setTip(mtr, rts + "  " + mpc, 2, 2);
		//////////////////////////////////
		// Change to AGC selector.
		on_agcState.setLabels(mtr, "Auto Analog Gain Control", null);
		////////////////////
		getMuiInput(state, null);
		// State limits are applied before widget limits, because setMuiConstraints clamps exposure
		// against the frame period settled here.
		setStateConstraints(null, state);
		setMuiConstraints(null, state);
		//// Setup arrangements.
		////////////////////////////////////////////////////////////////////////////////////
		final MuiPanel camPort = new MuiPanel(new GridBagLayout());
		// Each row uses gridx 0 with gridy -1, so widgets stack top to bottom in the order they
		// are added.
		AwtX.gridBagAdd(camPort, 0, -1, 1, 1, GridBagConstraints.EAST, pck_rs232parm);
		///////////////////////////////////////////////////////////////////////////////////
		AwtX.gridBagAdd(camPort, 0, -1, 1, 1, GridBagConstraints.EAST, lst_ctrlmode);
		AwtX.gridBagAdd(camPort, 0, -1, 1, 1, GridBagConstraints.EAST, ni_retries);
		AwtX.gridBagAdd(camPort, 0, -1, 1, 1, GridBagConstraints.EAST, lst_chksum);
		AwtX.gridBagAdd(camPort, 0, -1, 1, 1, GridBagConstraints.EAST, lst_logging,
			MuiStyle.getScaledVerticalInsets(50));
		AwtX.gridBagAdd(camPort, 0, -1, 1, 1, GridBagConstraints.EAST, btn_exportCommands,
			MuiStyle.getScaledVerticalInsets(25));
		////////////////////////////////////////////////////////////////////////////////////
		final MuiPanel camGain = new MuiPanel(new GridBagLayout());
		// Gain card: the ROIC gain list and digital gain span two columns, while AGC and its
		// command button share one row.
		AwtX.gridBagAdd(camGain, 0, -1, 2, 1, 1.0, 0.0, GridBagConstraints.EAST, lst_roicGain);
		AwtX.gridBagAdd(camGain, 0, -1, 1, 1, 1.0, 0.0, GridBagConstraints.EAST, on_agcState);
		AwtX.gridBagAdd(camGain, 1, -1, 1, 1, 1.0, 0.0, GridBagConstraints.EAST, btn_camCommand[0]);
		AwtX.gridBagAdd(camGain, 0, -1, 2, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, ni_digitalGain,
			MuiStyle.getScaledVerticalInsets(100));
		AwtX.gridBagAdd(camGain, 0, -1, 2, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
			ni_digitalGain.getScrollPot(), new Insets(0, 0, 0, 0));
		////////////////////////////////////////////////////////////////////////////////////
		final MuiPanel camExpos = new MuiPanel(new GridBagLayout());
		// Exposure and frame period go in their own panel, shown in the flip area below the cards
		// rather than as a card.
		AwtX.gridBagAdd(camExpos, 0, -1, 2, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, ni_framePeriod,
			new Insets(0, 0, 0, 0));
		AwtX.gridBagAdd(camExpos, 0, -1, 2, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, ni_exposure,
			new Insets(0, 0, 0, 0));
		AwtX.gridBagAdd(camExpos, 0, -1, 2, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
			ni_exposure.getScrollPot(), new Insets(0, 0, 0, 0));
		AwtX.gridBagAdd(camExpos, 0, -1, 1, 1, GridBagConstraints.EAST, on_aecState);
		AwtX.gridBagAdd(camExpos, 1, -1, 1, 1, GridBagConstraints.EAST, btn_camCommand[1]);
		////////////////////////////////////////////////////////////////////////////////////
		final MuiPanel camTecs = new MuiPanel(new GridBagLayout());
		// TEC card: the controls, the temperature reading and a status button, followed by the
		// wrapped heatsink note.
		AwtX.gridBagAdd(camTecs, 0, -1, 1, 1, GridBagConstraints.EAST, lst_tecState);
		AwtX.gridBagAdd(camTecs, 0, -1, 1, 1, GridBagConstraints.EAST, ni_tecSetpoint);
		AwtX.gridBagAdd(camTecs, 0, -1, 1, 1, GridBagConstraints.EAST, ni_ccdTemp2,
			MuiStyle.getScaledVerticalInsets(75));
		AwtX.gridBagAdd(camTecs, 0, -1, 1, 1, GridBagConstraints.EAST, btn_camStatus[0]);
		//////////////////////////////////
		final Frase[] frasetc = Frase.roff(MuiStyle.hintFont(),
			MuiStyle.getFieldWidth(2 * MuiStyle.intWidth, MuiStyle.inputFont()), 
			Frase.format(mtr.fhint("Note: "
			+ "TEC setpoints below the " + 15 + "\u00b0" + "C default may "
			+ "require a supplemental heatsink or external cooling!")));
		// The note is split into lines by Frase.roff; only the first line gets extra space above
		// it.
		for (int q = 0; q < frasetc.length; q++)
		{
			AwtX.gridBagAdd(camTecs, 0, -1, 1, 1, GridBagConstraints.WEST,
				new MuiLabel(frasetc[q], MuiStyle.hintFont()),
				MuiStyle.getScaledVerticalInsets((q == 0) ? 50 : 0));
		}
		////////////////////////////////////////////////////////////////////////////////////
		paninfo = new MuiPanel(new GridBagLayout());
		// The Info card holds version and build text, calibration values, temperatures and a
		// status refresh button.
		AwtX.gridBagAdd(paninfo, 0, -1, 1, 1, GridBagConstraints.EAST, txt_microVersion);
		AwtX.gridBagAdd(paninfo, 0, -1, 1, 1, GridBagConstraints.EAST, txt_fpgaVersion);
		AwtX.gridBagAdd(paninfo, 0, -1, 1, 1, GridBagConstraints.EAST, txt_serial);
		AwtX.gridBagAdd(paninfo, 0, -1, 1, 1, GridBagConstraints.EAST, txt_buildDate);
		AwtX.gridBagAdd(paninfo, 0, -1, 1, 1, GridBagConstraints.EAST, txt_buildCode);
		//// Add the status fields.
		AwtX.gridBagAdd(paninfo, 0, -1, 1, 1, GridBagConstraints.EAST, txt_adcCalibration);
		AwtX.gridBagAdd(paninfo, 0, -1, 1, 1, GridBagConstraints.EAST, txt_dacCalibration);
		AwtX.gridBagAdd(paninfo, 0, -1, 1, 1, GridBagConstraints.EAST, ni_ccdTemp);
		AwtX.gridBagAdd(paninfo, 0, -1, 1, 1, GridBagConstraints.EAST, ni_pcbTemp);
		//// Add the status buttons.
		AwtX.gridBagAdd(paninfo, 0, -1, 1, 1, GridBagConstraints.EAST, btn_camStatus[1]);
		////////////////////////////////////////////////////////////////////////////////////
		final MuiPanel camNuc = new MuiPanel(new GridBagLayout());
		// The NUC card is wrapped in a scroll panel because its choice items use two-line labels.
		AwtX.gridBagAdd(camNuc, 0, -1, 1, 1, GridBagConstraints.EAST, dox_nucState);
		////////////////////////////////////////////////////////////////////////////////////
		final MuiPanel camMisc = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(camMisc, 0, -1, 1, 1, GridBagConstraints.EAST, lst_badPixelProc);
		AwtX.gridBagAdd(camMisc, 0, -1, 1, 1, GridBagConstraints.EAST, gon_mirrorProc);
		AwtX.gridBagAdd(camMisc, 0, -1, 1, 1, GridBagConstraints.EAST, btn_camCommand[2],
			MuiStyle.getScaledVerticalInsets(50));
		////////////////////////////////////////////////////////////////////////////////////
		final MuiPanel camAuto = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(camAuto, 0, -1, 1, 1, GridBagConstraints.EAST, ni_autoPeak);
		AwtX.gridBagAdd(camAuto, 0, -1, 1, 1, GridBagConstraints.EAST, ni_autoAve);
		AwtX.gridBagAdd(camAuto, 0, -1, 1, 1, GridBagConstraints.EAST, ni_axcLevel);
		////////////////////////////////////
		AwtX.gridBagAdd(camAuto, 0, -1, 1, 1, GridBagConstraints.EAST, ni_aecSpeed);
		AwtX.gridBagAdd(camAuto, 0, -1, 1, 1, GridBagConstraints.EAST, ni_agcSpeed);
		////////////////////////////////////////////////////////////////////////////////////
		final MuiPanel camAutoRoi = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(camAutoRoi, 0, -1, 1, 1, GridBagConstraints.EAST, lst_autoRoiGain);
		AwtX.gridBagAdd(camAutoRoi, 0, -1, 1, 1, GridBagConstraints.EAST, ni_autoRoiLeft);
		AwtX.gridBagAdd(camAutoRoi, 0, -1, 1, 1, GridBagConstraints.EAST, ni_autoRoiWidth);
		AwtX.gridBagAdd(camAutoRoi, 0, -1, 1, 1, GridBagConstraints.EAST, ni_autoRoiTop);
		AwtX.gridBagAdd(camAutoRoi, 0, -1, 1, 1, GridBagConstraints.EAST, ni_autoRoiHeight);
		AwtX.gridBagAdd(camAutoRoi, 0, -1, 2, 1, GridBagConstraints.EAST, btn_maxautoroi,
			MuiStyle.getScaledVerticalInsets(50));
		////////////////////////////////////////////////////////////////////////////////////
		final MuiPanel camTrig = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(camTrig, 0, -1, 1, 1, GridBagConstraints.EAST, lst_videoMode);
		AwtX.gridBagAdd(camTrig, 0, -1, 1, 1, GridBagConstraints.EAST, lst_trigPolarity);
		AwtX.gridBagAdd(camTrig, 0, -1, 1, 1, GridBagConstraints.EAST, ni_trigDelay);
		AwtX.gridBagAdd(camTrig, 0, -1, 1, 1, GridBagConstraints.EAST, lst_frameRate);
		////////////////////////////////////////////////////////////////////////////////////////
		////////////////////////////////////////////////////////////////////////////////////////
		card = new MuiCard(this, 589824);
		// The card name "Port" is checked by setMuiDisable to hide the exposure box while this
		// card is shown.
		card.addCard(mtr, "Port", "CamPort", "Communication", camPort);
		card.addCard(mtr, "Gain", "CamGain", "Gain", camGain);
		card.addCard(mtr, "Trigger", "CamTrigger", "Timing & Trigger", camTrig);
		//
		card.addCard(mtr, "Auto", "CamAuto", "ALC", camAuto);
		card.addCard(mtr, "Auto ROI", "CamAutoROI", "ALC Region of Interest", camAutoRoi);
		card.addCard(mtr, "NUC", "CamNUC", "Non-Uniformity Correction",
			new MuiScrollPanel(camNuc, 0, 0x3));
		card.addCard(mtr, "TEC", "CamTEC", "TE Cooler", camTecs);
		card.addCard(mtr, "Misc", "CamMisc", "Miscellaneous", camMisc);
		//
		card.addCard(mtr, "Info", "CamInfo", "Info",
			new MuiScrollPanel(paninfo, 0, 0x2));
		////////////////////////////////////////////////////////////////////////////////////////
		////////////////////////////////////////////////////////////////////////////////////////
		flp_panexp = new MuiFlip();
		// The flip shows the empty panel for false and the exposure box for true; setMuiDisable
		// picks one from the current card.
		flp_panexp.addFlip(false, new MuiPanel());
		flp_panexp.addFlip(true,
			new MuiBox1(mtr, (ni_framePeriod != null) ? "Exposure & Rate" : "Exposure",
				camExpos, 0x340000, 0.5));
		// The cards sit at the top, the exposure box in the centre and the status panel at the
		// bottom.
		swingSetLayout(new BorderLayout());
		swingAdd("North", card);
		swingAdd("Center", flp_panexp);
		swingAdd("South", new MuiBox1(pan_status, 0x340000));
		//////////////////////////////////////////////////////////
		if (((flags & NOSHOWANDTELL) == 0x0))
		{
			// The panel is shown only when the caller did not pass the NOSHOWANDTELL flag.
			showAndTell();
		}
	}
	/**
	 * Works out which widgets are usable from the port state and the current modes, and picks the
	 * flip panel from the visible card. The base class is called last. extState must be a
	 * RaptorOwl640TState, or the cast fails.
	 */
	@Override
	protected void setMuiDisable(final CameraState extState)
	{
		final RaptorOwl640TState state = (RaptorOwl640TState)extState;
		// canPort gates nearly every control; the one exception is the checksum list.
		final boolean canPort = isChannelOpenOrOffline();
		isChannelOpen();
		// The AGC and AEC command buttons are active only while that automatic mode is on. The
		// reset button needs only the port.
		btn_camCommand[0].setActive((canPort)
			&& (state.agcState != 0), 0x0);
		btn_camCommand[1].setActive((canPort)
			&& (state.aecState != 0), 0x0);
		btn_camCommand[2].setActive((canPort), 0x0);
		//
		ni_digitalGain.setActive((canPort)
			&& (state.aecState == 0), 0x0);
		// Manual digital gain and exposure are editable only with AEC off, since AEC sets them
		// itself.
		ni_exposure.setActive((canPort)
			&& (state.aecState == 0), 0x0);
		//
		on_aecState.setActive((canPort), 0x0);
		on_agcState.setActive((canPort), 0x0);
		//
		ni_aecSpeed.setActive((canPort), 0x0);
		ni_axcLevel.setActive((canPort), 0x0);
		//
		lst_videoMode.setActive((canPort), 0x0);
		// Trigger polarity and delay apply only in external-trigger mode.
		lst_trigPolarity.setActive((canPort)
			&& (state.videoMode == IntX.CC('x', 's')), 0x0);
		//
		ni_tecSetpoint.setActive((canPort)
			&& (state.tecState != 0), 0x0);
		lst_tecState.setActive((canPort), 0x0);
		// The checksum list is the reverse case: it is editable only when the port is not usable.
		lst_chksum.setActive((!canPort), (canPort) ? 0x3 : 0x0);
		//
		ni_agcSpeed.setActive((canPort), 0x0);
		ni_aecSpeed.setActive((canPort), 0x0);
		//
		lst_autoRoiGain.setActive((canPort), 0x0);
		//
		ni_trigDelay.setActive( (canPort)
			&& (state.videoMode == IntX.CC('x', 's')), 0x0);
		// The frame rate and frame period are editable only in free-run mode, video mode 99.
		lst_frameRate.setActive((canPort)
			&& (state.videoMode == 99), 0x0);
		ni_framePeriod.setActive((canPort)
			&& (state.videoMode == 99), 0x0);
		//
		dox_nucState.setActive((canPort), 0x0);
		lst_badPixelProc.setActive((canPort), 0x0);
		gon_mirrorProc.setActive((canPort), 0x0);
		//
		ni_autoPeak.setActive((canPort), 0x0);
		ni_autoAve.setActive((canPort), 0x0);
		//
		ni_autoRoiLeft.setActive((canPort), 0x0);
		ni_autoRoiTop.setActive((canPort), 0x0);
		ni_autoRoiWidth.setActive((canPort), 0x0);
		ni_autoRoiHeight.setActive((canPort), 0x0);
		// Maximise ROI is active only when the ROI is not already at full width and height.
		btn_maxautoroi.setActive((canPort)
			&& ((state.autoRoiWidth != state.MAXROIWIDTH)
			|| (state.autoRoiHeight != state.MAXROIHEIGHT)), 0x0);
		//
		lst_roicGain.setActive((canPort)
			&& (state.agcState == 0), 0x0);
		//
		////////////////////////////////////////////////////////////////////////////////////////
		////////////////////////////////////////////////////////////////////////////////////////
		try
		{
			// When the "Port" card is shown, the empty panel replaces the exposure box. An
			// IllegalArgumentException from the card class leaves the flip unchanged.
			flp_panexp.setFlip(!card.getCurrentCardName().equals("Port"));
		}
		catch (IllegalArgumentException iare)
		{
			/** thrown by card class */
		}
		////////////////////////////////////////////////////////////////////////////////////////
		super.setMuiDisable(state);
	}
	/**
	 * Recomputes the exposure limits and clamps state.exposure. This runs only on the first build
	 * or when a widget that changes those limits is the source.
	 */
	@Override
	protected void setMuiConstraints(
		final Object source, final CameraState extState)
	{
		final RaptorOwl640TState state = (RaptorOwl640TState)extState;
		// ROIC gain is included because it changes both the exposure clock and the FOT margin.
		if ((source == null) || (source == lst_roicGain) || (source == lst_frameRate)
			|| (source == ni_framePeriod) || (source == lst_videoMode))
		{
			// Exposure is in milliseconds; the floor is 0.5 µs.
			final double minExposure = 0.0005;
			// The limit is 1 s or the exposure register's full 32-bit count at the current clock,
			// whichever is smaller. The clock is ten times slower with ROIC gain 1, so the
			// register covers longer times.
			double maxExposure = Math.min(1000.0,
				1000.0 * LongX.mask(32)/expClk(state));
			// Only free-run mode ties exposure to the frame. Example: a 40 ms period with ROIC
			// gain 0 allows 40 − 4.10 = 35.9 ms.
			if (state.videoMode == 99)
			{
				if (frameRateGui2)
					maxExposure = Math.min(
						maxExposure, state.framePeriod - FOT(state));
				else
					maxExposure = Math.min(
						maxExposure, 1000.0/(state.frameRate/100.0));
			}
			// state.exposure is also clamped, so a value set under looser limits cannot outlast
			// the change.
			ni_exposure.setConstraintsAndFix(new MoiConstraintDblTime(
				minExposure, maxExposure));
			////////////////////////////////////////
			state.exposure = Math.min(
				maxExposure, Math.max(minExposure, state.exposure));
		}
		////////////////////////////////////////////////////////////////////////////////////////
		super.setMuiConstraints(source, state);
	}
	/**
	 * Brings state fields into agreement before upload. It pairs autoPeak and autoAve, keeps AGC
	 * from running without AEC, snaps the auto ROI, and reconciles exposure, frame rate and frame
	 * period.
	 */
	@Override
	protected void setStateConstraints(
		final Object source, final CameraState extState)
	{
		final RaptorOwl640TState state = (RaptorOwl640TState)extState;
		// autoPeak and autoAve always sum to 100. The one the user edited is kept and the other is
		// derived; for any other source, autoAve is kept.
		if (source == ni_autoPeak)
			state.autoAve = 100.0 - state.autoPeak;
		else
			state.autoPeak = 100.0 - state.autoAve;
		////////////////////////////////////////////////////////////////////
		if ((state.agcState == 1) && (state.aecState == 0))
		{
			// AGC needs AEC. Switching AGC on turns AEC on too, while any other change that leaves
			// AEC off turns AGC off.
			if (source == on_agcState)
				state.aecState = 1;
			else
				state.agcState = 0;
		}
		//////////////////////////////////////////////////////////////////////////////////////
		setConstraintsAutoRoiOwl640T(
			source, state, ROIMOD, state.MAXROIWIDTH, state.MAXROIHEIGHT, state.MINROILEFT,
			state.MINROITOP);
		// Exposure and frame period depend on each other; apply the
		// constraints twice so both settle.
		for (int i = 0; i < 2; i++)
		{
			// Free run: exposure may not exceed the frame period minus the FOT margin.
			if (state.videoMode == 99)
			{
				// In rate mode, frameRate/100 is taken as Hz; for example, 2500 gives a period of
				// 40 ms.
				if (frameRateGui2)
					state.exposure = Math.min(state.exposure,
						state.framePeriod - FOT(state));
				else
					state.exposure = Math.min(state.exposure,
						1000.0/(state.frameRate/100.0));
			}
			// frameRate holds the raw period count here, so rate and period are the same value in
			// two units.
			if (frameRateGui2)
			{
				if ((source == lst_frameRate) || (source == null))
				{
					// Example: choosing 1166667 from the list gives 1166667/70000000 × 1000 ≈
					// 16.667 ms, and exposure is cut to fit.
					state.framePeriod = state.frameRate/FPSCLK * 1000.0;
					state.exposure = Math.min(state.exposure,
						state.framePeriod - FOT(state));
				}
				// Editing the period updates the list value instead, as the rounded count; 40 ms
				// gives 2800000.
				if (source == ni_framePeriod)
				{
					// The count only matches a list item if the period equals one of the listed
					// rates.
					state.frameRate = IntX.round(
						(FPSCLK * state.framePeriod/1000.0));
				}
			}
		}
		// The base class constraints run after these, on the settled values.
		super.setStateConstraints(source, state);
	}
	/**
	 * Runs one of three camera commands: 0 is the AGC command, 1 the AEC/AGC command, and 2 a
	 * microcontroller reset. The reset returns 100 rather than 0 to the caller. Any other code
	 * goes to the base class.
	 */
	@Override
	protected int camCommand(OutputStream dos,
		final CameraState extState, final int cmd)
			throws SerialControlException
	{
		final RaptorClass0State state = (RaptorClass0State)extState;
		if (cmd == 0)
		{
			camCommandAgcOwl640T(dos, extState);
			return 0;
		}
		else if (cmd == 1)
		{
			// Passes the current exposure clock and this camera's exposure and digital gain
			// register addresses to the shared routine.
			camCommandAecAgcOwl320(
				dos, extState, expClk(state), exposureReg, digitalGainReg);
			return 0;
		}
		else if (cmd == 2)
		{
			camCommandMicroResetOsprey(dos, state, 2000);
			return 100;
		}
		return super.camCommand(dos, extState, cmd);
	}
	/**
	 * cmd 0 refreshes only the sensor temperature. cmd 1 also refreshes the board temperature.
	 * Either way, the base class handles the command afterwards.
	 */
	@Override
	protected void camStatus(OutputStream dos,
		final CameraState extState, final int cmd)
			throws SerialControlException
	{
		final RaptorClass0State state = (RaptorClass0State)extState;
		if (cmd == 0)
		{
			updateCCDTempOwl640(state);
		}
		if (cmd == 1)
		{
			updateCCDTempOwl640(state);
			updatePCBTempOwl640(state);
		}
		super.camStatus(dos, extState, cmd);
	}
	/**
	 * The base initialisation runs first, then the model-specific setup.
	 */
	@Override
	protected void camInit(OutputStream dos, final boolean power)
		throws SerialControlException
	{
		super.camInit(dos, power);
		camInitOwl640(dos, power);
	}
	/**
	 * Reads the identity, version and factory data, plus one temperature sample.
	 */
	@Override
	protected void camDownloadID(final CameraState extState)
		throws SerialControlException
	{
		final RaptorClass0State state = (RaptorClass0State)extState;
		// Both temperatures are zeroed first, so a failed read below leaves 0 rather than a stale
		// value.
		state.pcbTemp = 0.0;
		state.ccdTemp = 0.0;
		//////////////////////
		camDownloadPreclearHawk(state);
		//
		///////////////////////////////////////////////////////////////////////
		camDownloadMicroVersionHawk(state);
		//////////////////////////////////////////////////////////////////////////
		sendEnableEprom(null);
		// The EPROM enable and disable calls around this download are empty in this class.
		camDownloadFactoryData1280(state);
		sendDisableExtComAndEprom(null);
		////////////////////////////////////////////////////////////////////////
		//// Firmware and hardware acquisitions.
		camDownloadFpgaVersionHawk(state);
		// Temperature read failures are ignored so that identification still completes.
		try { updatePCBTempOwl640(state); } catch (SerialControlException sce) {}
		try { updateCCDTempOwl640(state); } catch (SerialControlException sce) {}
		sendEnableExtCom(null);
		// The TEC is recorded as off after identification, before the base class runs.
		state.tecState = 0x0;
		super.camDownloadID(state);
	}
	/**
	 * Writes the camera registers for each group of fields that differs from old, or for all
	 * groups when old is null. When no stream is given, it may also read back values after AEC is
	 * turned off. It ends by passing to the base class upload.
	 */
	@Override
	protected int camUploadState(OutputStream dos,
		final CameraState extState, final CameraState oldstate)
			throws SerialControlException
	{
		final RaptorClass0State state = (RaptorClass0State)extState;
		final RaptorClass0State old = (RaptorClass0State)oldstate;
		//////////////////////////////
		int head = 0;
		// head counts the register groups sent. The first group brackets the writes with
		// sendDisableExtCom, and sendEnableExtCom closes them only if at least one group went out.
		// With a null old, every group is sent.
		if ((old == null) || (state.agcSpeed != old.agcSpeed)
			|| (state.axcLevel != old.axcLevel) || (state.aecSpeed != old.aecSpeed)
			|| (state.autoPeak != old.autoPeak) || (state.autoAve != old.autoAve)
			|| (state.autoRoi != old.autoRoi) || (state.autoRoiGain != old.autoRoiGain))
		{
			if (head++ == 0x0) { sendDisableExtCom(dos); }
			// Upper nibble is AGC speed and lower nibble is AEC speed; each is limited to 0–15, so
			// they cannot overlap.
			sendReg(dos, 0x2f, (byte)((state.agcSpeed << 4)|state.aecSpeed));
			// autoAve (0–100) is scaled to 0–255; 50 gives 127.5, rounded to 128.
			sendReg(dos, 0x2d, (byte)IntX.round(
				MathX.interpolateYtoX(state.autoAve, 0.0, 255.0, 0.0, 100.0)));
			// The 12-bit level is split across two registers. For 0xabc, 0x23 gets 0xabc>>6 = 0x2a
			// and 0x24 gets the low byte of 0xabc<<2, 0xf0. The download rebuilds 0xabc from
			// these.
			sendReg(dos, 0x23, (byte)(state.axcLevel >> 6));
			sendReg(dos, 0x24, (byte)(state.axcLevel << 2));
			// The ROI gain choice goes in the top two bits; the byte cast drops higher bits.
			sendReg(dos, 0x31, (byte)(state.autoRoiGain << 6));
		}
		if ((old == null) || (state.autoRoiLeft != old.autoRoiLeft)
			|| (state.autoRoiTop != old.autoRoiTop)
			|| (state.autoRoiHeight != old.autoRoiHeight)
			|| (state.autoRoiWidth != old.autoRoiWidth))
		{
			if (head++ == 0x0) { sendDisableExtCom(dos); }
			// Each ROI value is sent divided by ROIMOD, so a width of 640 becomes 80. Values over
			// 255 × 8 would not fit in the byte.
			sendReg(dos, 0x32, (byte)(state.autoRoiLeft/ROIMOD));
			sendReg(dos, 0x33, (byte)(state.autoRoiTop/ROIMOD));
			sendReg(dos, 0x35, (byte)(state.autoRoiWidth/ROIMOD));
			sendReg(dos, 0x36, (byte)(state.autoRoiHeight/ROIMOD));
		}
		if ((old == null) || (state.tecState != old.tecState)
			|| (state.tecSetpoint != old.tecSetpoint) || (state.badPixelProc != old.badPixelProc)
			|| (state.aecState != old.aecState) || (state.agcState != old.agcState)
			|| (state.invertProc != old.invertProc) || (state.mirrorProc != old.mirrorProc))
		{
			if (head++ == 0x0) { sendDisableExtCom(dos); }
			// Register 0x0 holds TEC (bit 0), AEC (bit 1) and mirroring (bits 6–7); register 0x1
			// holds AGC in bit 1.
			byte ra = 0x0;
			byte rb = 0x0;
			if (state.tecState != 0x0)
				ra |= 0x1;
			if (state.aecState != 0x0)
				ra |= 0x2;
			if (state.agcState != 0x0)
				rb |= 0x2;
			if (state.tecState != 0x0)
			{
				// The setpoint in °C is mapped to a DAC count by linear interpolation between the
				// 0 °C and 40 °C calibration values. It is sent as 16 bits, high byte to 0xfb and
				// low byte to 0xfa.
				final int setpoint = IntX.round(
					MathX.interpolateYtoX(state.tecSetpoint,
						state.dacCal0, state.dacCal40, 0.0, 40.0));
				// The setpoint is written only while the TEC is on, so a changed setpoint with the
				// TEC off is not sent.
				sendReg(dos, 0xfb, (byte)(setpoint >> 8));
				sendReg(dos, 0xfa, (byte)(setpoint));
			}
			sendReg(dos, 0x0, (byte)(ra|(state.mirrorProc << 6)));
			sendReg(dos, 0x1, (rb));
			if ((dos == null) && (old != null))
			{
				// Leaving auto exposure: read back the values the camera chose.
				if ((state.aecState == 0) && (old.aecState != 0))
				{
					// The exposure register is read back as a big-endian 32-bit count, so the
					// manual exposure starts from where AEC left it.
					final long rawExposure = 
						  ((queryReg(exposureReg+0) & 0xffL) << 24)
						| ((queryReg(exposureReg+1) & 0xffL) << 16)
						| ((queryReg(exposureReg+2) & 0xffL) << 8)
						| ((queryReg(exposureReg+3) & 0xffL) << 0);
					// The count is converted to milliseconds. Example: 10000 counts at 1000000 per
					// second is 10 ms.
					state.exposure = rawExposure/expClk(state) * 1000.0;
					////////////////////
					final int rawGain =
						  ((queryReg(digitalGainReg+0) & 0xff) << 8)
						| ((queryReg(digitalGainReg+1) & 0xff) << 0);
					// Gain is 8.8 fixed point: 512 reads as 2.0, which is then converted to dB.
					state.digitalGain = MathX.gainToDBGain(rawGain/256.0);
					// ROIC gain is read back from bit 1 of register 0xf2.
					state.roicGain = 
						(((queryReg(0xf2) & 0x2) != 0x0) ? 0x1 : 0x0);
				}
			}
		}
		//////////////////////////////
		if (((old == null) || (state.exposure != old.exposure)
			|| (state.aecState != old.aecState))
			&& (state.aecState == 0))
		{
			// Exposure is written only with AEC off, since the camera sets it under AEC.
			if (head++ == 0x0) { sendDisableExtCom(dos); }
			// Milliseconds are converted to clock counts. At ROIC gain 0, 10 ms becomes 10000 =
			// 0x2710, written most significant byte first as 00 00 27 10.
			final long rawExposure = LongX.round(state.exposure/1000.0
				* expClk(state));
			sendReg(dos, exposureReg+0, (byte)(int)(rawExposure >> 24));
			sendReg(dos, exposureReg+1, (byte)(int)(rawExposure >> 16));
			sendReg(dos, exposureReg+2, (byte)(int)(rawExposure >> 8));
			sendReg(dos, exposureReg+3, (byte)(int)(rawExposure >> 0));
		}
		if ((old == null) || (state.aecState != old.aecState)
			|| (state.digitalGain != old.digitalGain))
		{
			if (head++ == 0x0) { sendDisableExtCom(dos); }
			// A change in AEC or gain always counts as a sent group, but the gain registers are
			// written only with AEC off.
			if (state.aecState == 0)
			{	
				// dB is converted to linear gain times 256. The top limit of 255.99609375 gives
				// 65535, the largest 16-bit value.
				final int rawGain =
					 IntX.round(MathX.dBGainToGain(state.digitalGain) * 256.0);
				sendReg(dos, digitalGainReg+0, (byte)(rawGain >> 8));
				sendReg(dos, digitalGainReg+1, (byte)(rawGain >> 0));
			}
		}
		//////////////////////////////
		if (((old == null) || (state.frameRate != old.frameRate)
			|| (state.framePeriod != old.framePeriod))
			)
		{
			if (head++ == 0x0) { sendDisableExtCom(dos); }
			// The initial 200000 is always replaced; the period comes from framePeriod. Example:
			// 40 ms × 70000000 / 1000 = 2800000.
			long rawPeriod = 200000;
			rawPeriod = LongX.round(state.framePeriod/1000.0 * FPSCLK);
			sendReg(dos, periodReg+0, (byte)(int)(rawPeriod >> 24));
			sendReg(dos, periodReg+1, (byte)(int)(rawPeriod >> 16));
			sendReg(dos, periodReg+2, (byte)(int)(rawPeriod >> 8));
			sendReg(dos, periodReg+3, (byte)(int)(rawPeriod >> 0));
		}
		//////////////////////////////
		if ((old == null) || (state.videoMode != old.videoMode)
			|| (state.trigPolarity != old.trigPolarity)
			|| (state.roicGain != old.roicGain))
		{
			// Register 0xf2 combines trigger mode (0x40), trigger polarity (0x20, set for polarity
			// 0) and ROIC gain (0x2).
			if (head++ == 0x0) { sendDisableExtCom(dos); }
			int ret = 0;
			// Free run clears the trigger bits and keeps only the ROIC gain bit. With a video mode
			// that is neither free run nor triggered, nothing is written.
			if (state.videoMode == 99)
				ret = 0x00;
			//////////////////////////////
			if (state.videoMode == IntX.CC('x', 's'))
				ret |= 0x40|((state.trigPolarity == 0) ? 0x20 : 0x00);
			//////////////////////////////
			//////////////////////////////
			if (state.roicGain != 0x0)
				ret |= 0x2;
			if (state.videoMode == 99)
				sendReg(dos, 0xf2, (byte)ret);
			//////////////////////////////
			//////////////////////////////
			if (state.videoMode == IntX.CC('x', 's'))
			{
				// In triggered mode the register is cleared before the new value is written.
				sendReg(dos, 0xf2, (byte)0x00);
				sendReg(dos, 0xf2, (byte)ret);
			}
		}
		//////////////////////////////
		if ((old == null) || (state.trigDelay != old.trigDelay))
		{
			if (head++ == 0x0) { sendDisableExtCom(dos); }
			// The delay is in microseconds and counted at the trigger clock; 10 µs × 70000000 /
			// 1000000 gives 700.
			final long rawDelay = LongX.round(state.trigDelay/1000000.0
				* trigClk(state));
			sendReg(dos, 0xe9, (byte)(int)(rawDelay >> 24));
			sendReg(dos, 0xea, (byte)(int)(rawDelay >> 16));
			sendReg(dos, 0xeb, (byte)(int)(rawDelay >> 8));
			sendReg(dos, 0xec, (byte)(int)(rawDelay >> 0));
		}
		//////////////////////////////
		if ((old == null) || (state.nucState != old.nucState)
			|| (state.badPixelProc != old.badPixelProc))
		{
			if (head++ == 0x0) { sendDisableExtCom(dos); }
			// The NUC item values keep bit 0 clear, so bad-pixel mode can set bit 0 without
			// disturbing them.
			int ret = state.nucState;
			if (state.badPixelProc != 0x0)
				ret |= 0x1;
			sendReg(dos, 0xf9, (byte)ret);
		}
		//////////////////////////////
		if (head > 0) { sendEnableExtCom(dos); }
		///////////////////////////////////////////////////////////////////////////////
		return super.camUploadState(dos, state, old);
	}
	/**
	 * Reads every setting back from the registers into state, using the reverse of each upload
	 * encoding. The base class download runs last.
	 */
	@Override
	protected void camDownloadState(final CameraState extState)
		throws SerialControlException
	{
		final RaptorClass0State state = (RaptorClass0State)extState;
		sendDisableExtCom(null);
		byte ra = queryReg(0x0);
		byte rb = queryReg(0x1);
		// Bits are decoded as in the upload: TEC is bit 0 and AEC bit 1 of 0x0, mirroring is bits
		// 6–7, and AGC is bit 1 of 0x1.
		state.tecState = ((ra & 0x1) != 0x0) ? 0x1 : 0x0;
		state.aecState = ((ra & 0x2) != 0x0) ? 0x1 : 0x0;
		state.mirrorProc = (ra & 0xc0) >> 6;
		//
		state.agcState = ((rb & 0x2) != 0x0) ? 0x1 : 0x0;
		//
		ra = queryReg(0xf2);
		// With the trigger bit clear the mode is free run. Otherwise the mode is triggered, and
		// polarity is read from the inverted bit 0x20.
		if ((ra & 0x40) == 0x0)
			state.videoMode = 99;
		else
		{
			state.videoMode = IntX.CC('x', 's');
			// Trigger polarity is updated only in triggered mode; in free run it keeps its earlier
			// value.
			state.trigPolarity = ((ra & 0x20) != 0x0) ? 0 : 1;
		}
		////////////////////
		state.roicGain = (((ra & 0x2) != 0x0) ? 0x1 : 0x0);
		///////////////////////////////////////////////////////////////////////////////
		final long rawExposure = 
			  ((queryReg(exposureReg+0) & 0xffL) << 24)
			| ((queryReg(exposureReg+1) & 0xffL) << 16)
			| ((queryReg(exposureReg+2) & 0xffL) << 8)
			| ((queryReg(exposureReg+3) & 0xffL) << 0);
		// Exposure is read with the clock chosen by the ROIC gain just decoded, so roicGain must
		// be set before this line.
		state.exposure = rawExposure/expClk(state) * 1000.0;
		//
		ra = queryReg(0x2f);
		// Speeds are unpacked from the nibbles written by the upload.
		state.aecSpeed = ra & 0xf;
		state.agcSpeed = (ra >> 4) & 0xf;
		// The 12-bit level is rebuilt from the two registers. 0x2a and 0xf0 give 0xa80 | 0x3c =
		// 0xabc.
		state.axcLevel = ((queryReg(0x23) & 0xff) << 6)
			| ((queryReg(0x24) & 0xff) >> 2);
		//
		state.autoAve = MathX.interpolateXtoY(queryReg(0x2d)&0xff, 0.0, 255.0, 0.0, 100.0);
		// autoPeak is derived from autoAve to keep their sum at 100.
		state.autoPeak = 100.0 - state.autoAve;
		state.autoRoiGain = (queryReg(0x31) >> 6) & 0x3;
		// Register values are multiplied back by ROIMOD, so 80 becomes 640.
		state.autoRoiLeft = ROIMOD * (queryReg(0x32) & 0xff);
		state.autoRoiTop = ROIMOD * (queryReg(0x33) & 0xff);
		state.autoRoiWidth = ROIMOD * (queryReg(0x35) & 0xff);
		state.autoRoiHeight = ROIMOD * (queryReg(0x36) & 0xff);
		//
		final int rawGain =
			  ((queryReg(digitalGainReg+0) & 0xff) << 8)
			| ((queryReg(digitalGainReg+1) & 0xff) << 0);
		// The 8.8 fixed-point gain is read the same way as in the AEC read-back.
		state.digitalGain = MathX.gainToDBGain(rawGain/256.0);
		//
		final long rawDelay =
			  ((queryReg(0xe9) & 0xffL) << 24)
			| ((queryReg(0xea) & 0xffL) << 16)
			| ((queryReg(0xeb) & 0xffL) << 8)
			| ((queryReg(0xec) & 0xffL) << 0);
		// The count is converted to microseconds; 700 counts at 70000000 per second is 10 µs.
		state.trigDelay = 1000000.0 * (rawDelay/trigClk(state));
		//
		//
		final long rawPeriod =
			  ((queryReg(periodReg+0) & 0xffL) << 24)
			| ((queryReg(periodReg+1) & 0xffL) << 16)
			| ((queryReg(periodReg+2) & 0xffL) << 8)
			| ((queryReg(periodReg+3) & 0xffL) << 0);
		// The raw period count gives framePeriod in ms, and the same count is also kept as
		// frameRate, matching the list values.
		state.framePeriod = rawPeriod/FPSCLK * 1000.0;
		state.frameRate = (int)rawPeriod;
		//////////////////////
		ra  = queryReg(0xf9);
		// Bit 0 is split off as bad-pixel mode, and the other bits are the NUC state.
		state.nucState = (ra & 0xfe);
		// Bit 0 is mapped back to the list value 0x10 for Highlight.
		state.badPixelProc = ((ra & 0x1) != 0x0) ? 0x10 : 0x0;
		//////////////////
		state.tecSetpoint =
			IntX.round(
				MathX.interpolateXtoY((queryReg(0xfb)&0xff) << 8 | queryReg(0xfa)&0xff,
					state.dacCal0, state.dacCal40, 0.0, 40.0));
		//////////////////////
		sendEnableExtCom(null);
		//
		super.camDownloadState(state);
	}
	/**
	 * Exposure count rate per second: ten times slower when ROIC gain is 1, so one count covers
	 * ten times longer.
	 */
	private double expClk(final RaptorClass0State state)
	{
		return (state.roicGain == 1) ? 100000 : 1000000;
	}
	/**
	 * The trigger delay counts at the frame period clock, whatever the state.
	 */
	private double trigClk(final RaptorClass0State state)
	{
		return FPSCLK;
	}
	/**
	 * Millisecond margin kept between exposure and frame period in free run; it is larger when
	 * ROIC gain is 1.
	 */
	private double FOT(final RaptorClass0State state)
	{
		return (state.roicGain == 1) ? 5.60
			: 4.10;
	}
	/**
	 * Returns a fixed limit for the listed frameRate codes, but only while AEC is on; any other
	 * case returns 0.0.
	 */
	private double maxExposure(final RaptorClass0State state)
	{
		if (state.aecState == 1)
		{
			switch (state.frameRate)
			{
				case 1000:
					return 86.46;
				case 2500:
					return 26.46;
				case 2997:
					return 19.82;
				case 3000:
					return 19.79;
				case 5000:
					return 6.46;
				case 5994:
					return 3.14;
				case 6000:
					return 3.12;
			}
		}
		return 0.0;
	}
	//// No-ops for this camera.
	private void sendDisableExtCom(final OutputStream dos)
		throws SerialControlException {}
	/**
	 * These empty bodies make the enable and disable calls in the upload and download do nothing
	 * for this camera.
	 */
	private void sendEnableExtCom(final OutputStream dos)
		throws SerialControlException {}
	private void sendEnableEprom(final OutputStream dos)
		throws SerialControlException {}
	private void sendDisableEprom(final OutputStream dos)
		throws SerialControlException {}
	private void sendDisableExtComAndEprom(final OutputStream dos)
		throws SerialControlException {}
	//////////////////////////////////////////
	@Override
	protected byte[] query_select(final byte[] buf, final int nVlds,
		final int timeout, final boolean chksum) throws SerialControlException
	{
		// Every query is preceded by stupidpause.
		stupidpause();
		return queryOwl640(buf, nVlds, timeout, chksum);
	}
	@Override
	protected void send_select(OutputStream os, final byte[] buf,
		final int timeout, final boolean chksum) throws SerialControlException
	{
		// Sends pause only when no stream is given; writes to a stream skip the pause.
		if (os == null)
			stupidpause();
		sendOwl640(os, buf, timeout, chksum);
	}
	@Override
	protected byte queryReg(int addr) throws SerialControlException
	{
		// Each register read pauses first, then uses the 1280 register protocol.
		stupidpause();
		return queryReg1280(addr);
	}
	@Override
	protected void sendReg(OutputStream os, int addr, byte data)
		throws SerialControlException
	{
		// As with send_select, register writes pause only when no stream is given.
		if (os == null)
			stupidpause();
		sendReg1280(os, addr, data);
	}
}
