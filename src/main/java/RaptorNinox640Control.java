/*
 * Builds and drives the settings window for two 640-pixel camera variants, chosen in the
 * constructor by matching the camera name and recorded in isOwl640 and isNinox640, which later
 * methods use to pick ranges, layout and register encodings. The constructor fixes control ranges
 * and list items, lays the controls out on tabbed cards plus an exposure box, and then runs the
 * constraint passes once. At run time, setStateConstraints and setMuiConstraints keep the shared
 * state consistent, and setMuiDisable enables controls from that state. camUploadState and
 * camDownloadState convert between the state and camera registers, and the upload writes only the
 * register groups whose fields differ from the previous state. Register traffic goes through the
 * overridden queryReg, sendReg, query_select and send_select at the end.
 */
import java.awt.BorderLayout;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.GridBagConstraints;
import java.io.OutputStream;

class RaptorNinox640Control extends RaptorClass0Control {


	/**
	 * Variant detection must come first, because the clocks, flags and agcState it sets are read
	 * by the range set-up, the list items and the panel layout that follow. The three constraint
	 * passes run only after every control has its items and ranges.
	 */
	public RaptorNinox640Control (MuiInputee inputee, RaptorClass0State state, SerialControlParms rs232parm, String ctrlName, String camName, SerialControl serialControl, String snmpName, int flags) {

		super(inputee, state, rs232parm, ctrlName, camName, serialControl, flags);


		// The match is a substring test on the upper-cased name. If neither name matches, both
		// flags stay false and each variant-specific block below is skipped, leaving only the
		// shared controls. When AGC support is switched off by the static flag, agcState is forced
		// to 0, so no AGC bit is ever uploaded.
		if (camName.toUpperCase().indexOf("OWL-CL-640") >= 0) {
			EXPCLK = 40e6;
			FPSCLK = 40e6;
			ROIMOD = 4;
			isOwl640 = true;
			if (owl640HasAgc == false)
				state.agcState = 0;
			}


		// This variant starts with agcState 1. It has no AGC toggle on its panels, and the AGC/AEC
		// coupling in setStateConstraints applies only to the other variant.
		if (camName.toUpperCase().indexOf("NINOX-640") >= 0) {
			isNinox640 = true;
			state.agcState = 1;
			}


		MoiFrases mfr = new MoiFrases(this.getClass());


		String adjust1 = "Adjustment of the camera's operating mode.";
		String adjust2 = "See the Raptor Photonics camera's manual for more information.";

		
		// The range is in dB, from unity linear gain up to 255 + 255/256. That upper limit is the
		// largest value the 8.8 fixed-point encoding in camUploadState can hold: 65535 / 256.
		ni_digitalGain		.setConstraintsAndFix(new MoiConstraintDbl (MathX.gainToDBGain(1.0), MathX.gainToDBGain(255 + 255.0 / 256.0)));
		// Exposure is in milliseconds, from 0.5e-3 ms up to the smaller of a per-variant cap (1000
		// or 26800 ms) and the longest time the 32-bit exposure counter reaches at expClk. For
		// example, at 40e6 counts per second, 1 ms is 40000 counts.
		ni_exposure		.setConstraintsAndFix(isOwl640 
			? new MoiConstraintDblTime (0.5e-3, Math.min(1000.0, 1e3 * LongX.mask(32) / expClk(state)))
			: new MoiConstraintDblTime (0.5e-3, Math.min(26800.0, 1e3 * LongX.mask(32) / expClk(state)))
			);


		if (isOwl640) {
			// Item values are rates in hundredths of a hertz (2500 = 25.00 Hz). camUploadState
			// maps each one to a period count: 2500 becomes 1600000 counts, which is 40 ms at
			// FPSCLK 40e6.
			lst_frameRate		.addItem(mfr, "25.00 Hz", 2500);
			lst_frameRate		.addItem(mfr, "30.00 Hz", 3000);
			lst_frameRate		.addItem(mfr, "50.00 Hz", 5000);
			lst_frameRate		.addItem(mfr, "60.00 Hz", 6000);
			lst_frameRate		.addItem(mfr, "90.00 Hz", 9000);
			lst_frameRate		.addItem(mfr,"120.00 Hz",12000);
			lst_frameRate		.fixVar();
			}


		if (isNinox640) {
			// The lower bound of one clock tick is temporary. setMuiConstraints replaces it with
			// infoMinFramePeriod, which depends on roicGain. The field holds a period in ms, even
			// though its label reads "Frame Rate".
			ni_framePeriod		.setConstraintsAndFix(new MoiConstraintDblTime (1e3 / FPSCLK, 1e3 * LongX.mask(32) / FPSCLK));
			ni_framePeriod		.setStr	(new MoiStrDblTime (102, 3, MuiStyle.intWidth, 0x20003, 0x20000, 2));
			ni_framePeriod		.setLabels(mfr, "Frame Rate");
			}

		
		// Item values are the codes camUploadState packs into register 0xF9. 0x02 and 0x03 go into
		// bits 7..5 (0x03 becomes 0x60), while 0x08 is sent as bit 4 alone, because 8 << 5 masked
		// with 0xE0 is 0.
		dox_nucState		.removeAll();
		dox_nucState		.addItem(mfr, 6 * MuiStyle.intWidth / 4, "3 Point NUC Off\n- Raw Data"		, 0x02, true);
		dox_nucState		.addItem(mfr, 6 * MuiStyle.intWidth / 4, "3 Point NUC On\n- Offset+Gain+Dark"	, 0x03, true);
		dox_nucState		.addItem(mfr, 6 * MuiStyle.intWidth / 4, "Ramp Test Pattern"			, 0x08, true);
		dox_nucState		.fixVar();


		// External trigger mode is identified by the code IntX.CC('x','s'). setMuiDisable,
		// setStateConstraints and both transfer methods compare videoMode against this code and
		// against 'c' for the continuous mode.
		lst_videoMode		.addItem(mfr, "Ext. Triggered", IntX.CC('x', 's'));
		lst_videoMode		.fixVar();


// The allowed TEC range differs by variant. One variant is fixed at -40..15; the other uses
// TEC_SETPOINT_LO..TEC_SETPOINT_HI.
if (isNinox640)
		ni_tecSetpoint		.setConstraintsAndFix(new MoiConstraintDbl (-40.0, 15.0));

if (isOwl640)
		ni_tecSetpoint		.setConstraintsAndFix(new MoiConstraintDbl (TEC_SETPOINT_LO, TEC_SETPOINT_HI));


if (isOwl640)
		on_agcState		.setLabels(mfr, "Auto Analog Gain Control", null);

if (isNinox640)
		on_aecState		.setLabels(mfr, "ALC", null);

if (isNinox640)
		on_aecState2		.setLabels(mfr, "ALC", null);

if (isNinox640)
		btn_camCommand[1]	.setLabel(mfr, "Download ALC Setting", null);


		// Both speeds are limited to 0..15 because camUploadState packs them as two nibbles into
		// register 0x2F. The level is limited to 14 bits because it is split across registers 0x23
		// and 0x24.
		ni_agcSpeed		.setConstraintsAndFix(new MoiConstraintLong (0, 15));
		ni_aecSpeed		.setConstraintsAndFix(new MoiConstraintLong (0, 15));
		ni_axcLevel		.setConstraintsAndFix(new MoiConstraintLong (0, 0x3FFF));

		// On upload, only zero versus non-zero matters: a non-zero value sets bit 0 of 0xF9. On
		// download that bit is restored as 0x10 or 0x00, which matches these two item values.
		lst_badPixelProc     	.addItem(mfr, "Replace"		, 0x00);
		lst_badPixelProc     	.addItem(mfr, "Highlight"	, 0x10);

		// The group is bound to state.mirrorProc, and its single item sets bit 0x01. On upload,
		// any non-zero mirrorProc sets bit 0x80 of register 0x00.
		gon_mirrorProc		= new MuiGOnInput (this, new RefIntVar(state.mirrorProc), true, 0x20030);
		gon_mirrorProc	     	.addItem(mfr, "Horizontal Flip", 1, 0x01, true);
		gon_mirrorProc	     	.setTip(mfr, adjust1 + "  " + adjust2, 0x01, 0x01);



		// The item value is shifted into the top two bits of register 0x31 on upload: 2 becomes
		// 0x80.
		lst_autoRoiGain		.addItem(mfr, "ROI Contrast", 2);
		lst_autoRoiGain		.addItem(mfr, "ROI Box"     , 1);
		lst_autoRoiGain		.fixVar();

		// The delay bounds come from trigClk. On upload the delay is divided by 1e6 before being
		// multiplied by trigClk, so 10 units become 400 counts at 40e6.
		ni_trigDelay		.setConstraintsAndFix(new MoiConstraintDblTime (1.0 / trigClk(state), 1e6 * LongX.mask(32) / trigClk(state)));


	// All three passes run with a null change source. The overrides below treat null as matching
	// no particular control: setMuiConstraints recomputes every range, and setStateConstraints
	// derives autoPeak from autoAve and applies the ROI clamps only in its second pass.
	getMuiInput (state, null);
	setStateConstraints(null, state);
	setMuiConstraints(null, state);


		// The Port card holds the serial link settings. While it is the selected card,
		// setMuiDisable hides the exposure box.
		MuiPanel panPort = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(panPort, 0, -1, 1, 1, GridBagConstraints.EAST, pck_rs232parm);
		AwtX.gridBagAdd(panPort, 0, -1, 1, 1, GridBagConstraints.EAST, lst_ctrlmode);
		AwtX.gridBagAdd(panPort, 0, -1, 1, 1, GridBagConstraints.EAST, ni_retries);
		AwtX.gridBagAdd(panPort, 0, -1, 1, 1, GridBagConstraints.EAST, lst_chksum);
		AwtX.gridBagAdd(panPort, 0, -1, 1, 1, GridBagConstraints.EAST, lst_logging, MuiStyle.getScaledVerticalInsets(50));
		AwtX.gridBagAdd(panPort, 0, -1, 1, 1, GridBagConstraints.EAST, btn_exportCommands, MuiStyle.getScaledVerticalInsets(25));


		MuiPanel panGain = new MuiPanel(new GridBagLayout());
		// The ROIC gain list is always shown. The AGC toggle and its download button appear only
		// when the variant supports AGC, and the digital gain field plus its slider appear for
		// both variants in different arrangements.
		AwtX.gridBagAdd(panGain, 0, -1, 2, 1, 1.0, 0.0, GridBagConstraints.EAST, lst_roicGain);
		if (isOwl640 && owl640HasAgc) {
			AwtX.gridBagAdd(panGain, 0, -1, 1, 1, GridBagConstraints.EAST, on_agcState);
			AwtX.gridBagAdd(panGain, 1, -1, 1, 1, GridBagConstraints.EAST, btn_camCommand[0]);
			}
		if (isOwl640) {
			AwtX.gridBagAdd(panGain, 0, -1, 2, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, ni_digitalGain, MuiStyle.getScaledVerticalInsets(100));
			AwtX.gridBagAdd(panGain, 0, -1, 2, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, ni_digitalGain.getScrollPot(), new Insets(0, 0, 0, 0));
			}
		if (isNinox640) {
			// The ALC toggle shares a row with the digital gain field (column 0 and column 1), and
			// the ALC download button goes on its own row below the slider.
			AwtX.gridBagAdd(panGain, 0, -1, 1, 1, GridBagConstraints.EAST, on_aecState2);
			AwtX.gridBagAdd(panGain, 1, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.NONE, ni_digitalGain, MuiStyle.getScaledVerticalInsets(100));
			AwtX.gridBagAdd(panGain, 0, -1, 2, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, ni_digitalGain.getScrollPot(), new Insets(0, 0, 0, 0));
			AwtX.gridBagAdd(panGain, 0, -1, 2, 1, GridBagConstraints.EAST, btn_camCommand[1]);
			}


		MuiPanel panExposure = new MuiPanel(new GridBagLayout());
		// In this variant, exposure sits in column 1 beside the ALC toggle, and the frame period
		// is added after the Owl block. In the other variant, exposure spans both columns, and the
		// ALC toggle is paired with btn_camCommand[1].
		if (isNinox640) {
			AwtX.gridBagAdd(panExposure, 1, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.NONE, ni_exposure, new Insets(0, 0, 0, 0));
			AwtX.gridBagAdd(panExposure, 0, -1, 1, 1, GridBagConstraints.EAST, on_aecState);
			AwtX.gridBagAdd(panExposure, 0, -1, 2, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, ni_exposure.getScrollPot(), new Insets(0, 0, 0, 0));
			}
		if (isOwl640) {
			AwtX.gridBagAdd(panExposure, 0, -1, 2, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, ni_exposure, new Insets(0, 0, 0, 0));
			AwtX.gridBagAdd(panExposure, 0, -1, 2, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, ni_exposure.getScrollPot(), new Insets(0, 0, 0, 0));
			AwtX.gridBagAdd(panExposure, 0, -1, 1, 1, GridBagConstraints.EAST, on_aecState);
			AwtX.gridBagAdd(panExposure, 1, -1, 1, 1, GridBagConstraints.EAST, btn_camCommand[1]);
			}
		if (isNinox640) {
			AwtX.gridBagAdd(panExposure, 0, -1, 2, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, ni_framePeriod, new Insets(0, 0, 0, 0));
			}


		MuiPanel panTec = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(panTec, 0, -1, 1, 1, GridBagConstraints.EAST, lst_tecState);
		AwtX.gridBagAdd(panTec, 0, -1, 1, 1, GridBagConstraints.EAST, ni_tecSetpoint);
		// The fan control is placed for the Ninox variant, and for the Owl variant only when its
		// static fan flag is set. The two conditions are mutually exclusive here, so the control
		// is added at most once.
		if (isNinox640)
			AwtX.gridBagAdd(panTec, 0, -1, 1, 1, GridBagConstraints.EAST, lst_fanControl);
		if (isOwl640 && owl640HasFan)
			AwtX.gridBagAdd(panTec, 0, -1, 1, 1, GridBagConstraints.EAST, lst_fanControl);
		AwtX.gridBagAdd(panTec, 0, -1, 1, 1, GridBagConstraints.EAST, ni_ccdTemp2, MuiStyle.getScaledVerticalInsets(75));
		AwtX.gridBagAdd(panTec, 0, -1, 1, 1, GridBagConstraints.EAST, btn_camStatus[0]);
		if (isOwl640) {
			// hint text wrapped to the field width, one label per line
			Frase[] noteLines = Frase.roff(MuiStyle.hintFont(),
				MuiStyle.getFieldWidth(MuiStyle.intWidth * 2, MuiStyle.inputFont()),
				Frase.format(mfr.fhint("Note: TEC setpoints below the " + 15 + "\u00b0" + "C default may "
					+ "require a supplemental heatsink or external cooling!")));
			// Only the first wrapped line gets a top inset, which separates the note from the
			// button above without spreading the lines apart.
			for (int line = 0; line < noteLines.length; line++) {
				AwtX.gridBagAdd(panTec, 0, -1, 1, 1, GridBagConstraints.WEST, new MuiLabel(noteLines[line], MuiStyle.hintFont()),
					MuiStyle.getScaledVerticalInsets(line == 0 ? 50 : 0));
				}
			}


		paninfo = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(paninfo, 0, -1, 1, 1, GridBagConstraints.EAST, txt_microVersion);
		AwtX.gridBagAdd(paninfo, 0, -1, 1, 1, GridBagConstraints.EAST, txt_fpgaVersion);
		AwtX.gridBagAdd(paninfo, 0, -1, 1, 1, GridBagConstraints.EAST, txt_serial);
		AwtX.gridBagAdd(paninfo, 0, -1, 1, 1, GridBagConstraints.EAST, txt_buildDate);
		AwtX.gridBagAdd(paninfo, 0, -1, 1, 1, GridBagConstraints.EAST, txt_buildCode);
		AwtX.gridBagAdd(paninfo, 0, -1, 1, 1, GridBagConstraints.EAST, txt_adcCalibration);
		AwtX.gridBagAdd(paninfo, 0, -1, 1, 1, GridBagConstraints.EAST, txt_dacCalibration);
		AwtX.gridBagAdd(paninfo, 0, -1, 1, 1, GridBagConstraints.EAST, ni_ccdTemp);
		AwtX.gridBagAdd(paninfo, 0, -1, 1, 1, GridBagConstraints.EAST, ni_pcbTemp);
		AwtX.gridBagAdd(paninfo, 0, -1, 1, 1, GridBagConstraints.EAST, btn_camStatus[1]);


		MuiPanel panNuc = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(panNuc, 0, -1, 1, 1, GridBagConstraints.EAST, dox_nucState);


		MuiPanel panMisc = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(panMisc, 0, -1, 1, 1, GridBagConstraints.EAST, on_invertProc);
		AwtX.gridBagAdd(panMisc, 0, -1, 1, 1, GridBagConstraints.EAST, on_aieState);
		AwtX.gridBagAdd(panMisc, 0, -1, 1, 1, GridBagConstraints.EAST, gon_mirrorProc);
		AwtX.gridBagAdd(panMisc, 0, -1, 1, 1, GridBagConstraints.EAST, lst_badPixelProc);
		AwtX.gridBagAdd(panMisc, 0, -1, 1, 1, GridBagConstraints.EAST, btn_camCommand[2], MuiStyle.getScaledVerticalInsets(50));


		MuiPanel panAuto = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(panAuto, 0, -1, 1, 1, GridBagConstraints.EAST, ni_autoPeak);
		AwtX.gridBagAdd(panAuto, 0, -1, 1, 1, GridBagConstraints.EAST, ni_autoAve);
		AwtX.gridBagAdd(panAuto, 0, -1, 1, 1, GridBagConstraints.EAST, ni_axcLevel);
		AwtX.gridBagAdd(panAuto, 0, -1, 1, 1, GridBagConstraints.EAST, ni_aecSpeed);
		// AGC speed is shown only for the Owl variant. camDownloadState likewise reads its nibble
		// only for that variant.
		if (isOwl640)
			AwtX.gridBagAdd(panAuto, 0, -1, 1, 1, GridBagConstraints.EAST, ni_agcSpeed);


		MuiPanel panAutoRoi = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(panAutoRoi, 0, -1, 1, 1, GridBagConstraints.EAST, lst_autoRoiGain);
		AwtX.gridBagAdd(panAutoRoi, 0, -1, 1, 1, GridBagConstraints.EAST, ni_autoRoiLeft);
		AwtX.gridBagAdd(panAutoRoi, 0, -1, 1, 1, GridBagConstraints.EAST, ni_autoRoiWidth);
		AwtX.gridBagAdd(panAutoRoi, 0, -1, 1, 1, GridBagConstraints.EAST, ni_autoRoiTop);
		AwtX.gridBagAdd(panAutoRoi, 0, -1, 1, 1, GridBagConstraints.EAST, ni_autoRoiHeight);
		AwtX.gridBagAdd(panAutoRoi, 0, -1, 2, 1, GridBagConstraints.EAST, btn_maxautoroi, MuiStyle.getScaledVerticalInsets(50));


		MuiPanel panTrigger = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(panTrigger, 0, -1, 1, 1, GridBagConstraints.EAST, lst_videoMode);
		AwtX.gridBagAdd(panTrigger, 0, -1, 1, 1, GridBagConstraints.EAST, lst_trigPolarity);
		AwtX.gridBagAdd(panTrigger, 0, -1, 1, 1, GridBagConstraints.EAST, ni_trigDelay);
		// The fixed frame-rate list is used only by the Owl variant. The Ninox variant sets a free
		// frame period on the exposure box instead.
		if (isOwl640)
			AwtX.gridBagAdd(panTrigger, 0, -1, 1, 1, GridBagConstraints.EAST, lst_frameRate);


		card = new MuiCard(this, 589824);
		// The first argument is the card name that setMuiDisable compares with "Port" when
		// choosing whether to show the exposure box.
		card.addCard(mfr, "Port"	, "CamPort"	, "Communication"		, panPort);
		card.addCard(mfr, "Gain"	, "CamGain"	, "Gain"			, panGain);
		card.addCard(mfr, "Trigger"	, "CamTrigger"	, "Timing & Trigger"		, panTrigger);
		card.addCard(mfr, "Auto"	, "CamAuto"	, "ALC"				, panAuto);
		card.addCard(mfr, "Auto ROI"	, "CamAutoROI"	, "ALC Region of Interest"	, panAutoRoi);
		card.addCard(mfr, "NUC"		, "CamNUC"	, "Non-Uniformity Correction"	, new MuiScrollPanel(panNuc, 0, 3));
		card.addCard(mfr, "TEC"		, "CamTEC"	, "TE Cooler"			, panTec);
		card.addCard(mfr, "Misc"	, "CamMisc"	, "Miscellaneous"		, panMisc);
		card.addCard(mfr, "Info"	, "CamInfo"	, "Info"			, new MuiScrollPanel(paninfo, 0, 2));

		// Flip state false shows an empty panel and true shows the exposure box. setMuiDisable
		// sets it from the current card name on every refresh.
		flp_panexp = new MuiFlip();
		flp_panexp.addFlip(false, new MuiPanel());
		flp_panexp.addFlip(true, new MuiBox1(mfr, "Exposure & Rate", panExposure, 3407872, 0.5));

		swingSetLayout(new BorderLayout());
		swingAdd("North", card);
		swingAdd("Center", flp_panexp);
		swingAdd("South", new MuiBox1(pan_status, 3407872));

		// Bit 0x2000 of flags suppresses showing the window.
		if ((flags & NOSHOWANDTELL) == 0)
			showAndTell();
}


	/* RAPTOR-SPECIFIC EXTENSION - SET LOCAL GUI */



	static final double TEC_SETPOINT_LO = +0.0;
	/**
	 * These are the setpoint limits for the Owl variant, used only in its tecSetpoint constraint.
	 */
	static final double TEC_SETPOINT_HI = +15.0;


	/**
	 * These are clock rates in counts per second. Exposure and trigger delay use EXPCLK, and the
	 * frame period uses FPSCLK. ROIMOD is the ROI step in pixels: it is the minimum ROI size and
	 * the divisor for the ROI registers.
	 */
	double	EXPCLK = 40e6;
	double	FPSCLK = 40e6;
	int	ROIMOD = 4;

	/**
	 * These are base addresses of multi-byte registers, written and read most significant byte
	 * first at base + 0.
	 */
	int	digitalGainReg	= 0xC6;
	int	exposureReg	= 0xEE;
	int	periodReg	= 0xDD;

	boolean isNinox640 = false;
	boolean isOwl640   = false;

	/**
	 * Static, so the flags apply to every instance. They decide whether AGC and fan bits are
	 * exchanged through register 0x01, and whether the matching controls appear.
	 */
	static boolean owl640HasAgc = true;
	static boolean owl640HasFan = false;


	MuiFlip flp_exp;


	/**
	 * Enables or disables each control from the current state on every refresh. It then calls the
	 * base class so that its own controls are handled too.
	 */
	protected void setMuiDisable (CameraState state) {
		RaptorNinox640State ninox = (RaptorNinox640State) state;
		boolean chOpen = isChannelOpenOrOffline();
		isChannelOpen();

		// Manual exposure and digital gain can be edited only with AEC off. camUploadState writes
		// those registers only when aecState is 0.
		ni_exposure		.setActive	(chOpen && ninox.aecState == 0, 0);

		// Each command button follows its mode: the AGC download needs agcState on, and the ALC
		// download needs aecState on.
		btn_camCommand[0]	.setActive	(chOpen && ninox.agcState != 0, 0);
		btn_camCommand[1]	.setActive	(chOpen && ninox.aecState != 0, 0);
		btn_camCommand[2]	.setActive	(chOpen, 0);

		on_aecState		.setActive	(chOpen, 0);
		on_aecState2		.setActive	(chOpen, 0);
		ni_aecSpeed		.setActive	(chOpen, 0);
		ni_axcLevel		.setActive	(chOpen, 0);
		lst_videoMode		.setActive	(chOpen, 0);
		// Trigger polarity and delay matter only in external trigger mode. Frame rate and frame
		// period (below) matter only in continuous mode 'c'.
		lst_trigPolarity	.setActive	(chOpen && ninox.videoMode == IntX.CC('x', 's'), 0);
		lst_autoRoiGain		.setActive	(chOpen, 0);
		// The setpoint field is editable only while the TEC is on. The upload likewise sends the
		// DAC value only when tecState is non-zero.
		ni_tecSetpoint		.setActive	(chOpen && ninox.tecState != 0, 0);
		lst_tecState		.setActive	(chOpen, 0);
		lst_fanControl		.setActive	(chOpen, 0);
		gon_mirrorProc		.setActive	(chOpen, 0);
		on_invertProc		.setActive	(chOpen, 0);
		on_aieState		.setActive	(chOpen, 0);

		// ROIC gain is locked while AGC is on. camUploadState reads the gain back from 0xF2 when
		// AGC is turned off, on variants that can read that register.
		lst_roicGain		.setActive	(chOpen && ninox.agcState == 0, 0);
		ni_agcSpeed		.setActive	(chOpen, 0);
		on_agcState		.setActive	(chOpen, 0);
		ni_trigDelay		.setActive	(chOpen && ninox.videoMode == IntX.CC('x', 's'), 0);
		lst_frameRate		.setActive	(chOpen && ninox.videoMode == 'c', 0);
		ni_framePeriod		.setActive	(chOpen && ninox.videoMode == 'c', 0);
		dox_nucState		.setActive	(chOpen, 0);
		lst_badPixelProc	.setActive	(chOpen, 0);

		ni_digitalGain		.setActive	(chOpen && ninox.aecState == 0, 0);

		ni_autoPeak		.setActive	(chOpen, 0);
		ni_autoAve		.setActive	(chOpen, 0);
		ni_autoRoiLeft		.setActive	(chOpen, 0);
		ni_autoRoiTop		.setActive	(chOpen, 0);
		ni_autoRoiWidth		.setActive	(chOpen, 0);
		ni_autoRoiHeight	.setActive	(chOpen, 0);
		// The maximise button is enabled only while the ROI is smaller than MAXWIDTH × MAXHEIGHT.
		btn_maxautoroi		.setActive	(chOpen && (ninox.autoRoiWidth != ninox.MAXWIDTH || ninox.autoRoiHeight != ninox.MAXHEIGHT), 0);

		// A card-name lookup failure is swallowed, so the flip keeps its last setting and the base
		// class refresh still runs.
		try	{ flp_panexp.setFlip(!card.getCurrentCardName().equals("Port")); } catch (IllegalArgumentException ex) {}

		super.setMuiDisable(state);
		}


	/**
	 * Recomputes ranges that depend on other settings. A null chged means a full recompute. After
	 * each new range is set, the state value is clamped into it so the two never disagree.
	 */
	protected void setMuiConstraints (Object chged, CameraState state) {
		RaptorNinox640State ninox = (RaptorNinox640State) state;

		if (isNinox640) if (chged == null || chged == lst_roicGain) {
			// The minimum frame period is 1000/90 ≈ 11.11 ms with roicGain 1, and 1000/120 ≈ 8.33
			// ms otherwise.
			double min = this.infoMinFramePeriod(ninox);
			double max = 1e3 * LongX.mask(32) / FPSCLK;
 			ni_framePeriod		.setConstraintsAndFix(new MoiConstraintDblTime (min, max));
			ninox.framePeriod = Math.min(max, Math.max(min, ninox.framePeriod));
			}

		// In continuous mode, exposure cannot exceed the frame time minus the overhead. For
		// example, frameRate 5000 is 50 Hz, giving 20 ms, and with roicGain 0 the overhead is 7,
		// so the maximum exposure is 13 ms. Math.max(0, …) stops a negative maximum.
		if (isOwl640) if (chged == null || chged == lst_roicGain || chged == lst_frameRate || chged == ni_framePeriod || chged == lst_videoMode) {
			double min = 0.5e-3;
			double max = Math.min(1000.0, 1e3 * LongX.mask(32) / expClk(ninox));
			if (ninox.videoMode == 'c') {
				max = Math.min(max, 1e3 / (ninox.frameRate / 100.0));
				if (isOwl640)
				if (frameOverheadTime(ninox) > 0.0) {
    					max = Math.min (max,  Math.max (0.0, 1e3 / (ninox.frameRate / 100.0) - frameOverheadTime(ninox)) );
					}
				}
 			ni_exposure		.setConstraintsAndFix(new MoiConstraintDblTime (min, max));
			ninox.exposure = Math.min(max, Math.max(min, ninox.exposure));
			}

		super.setMuiConstraints(chged, ninox);
		}


	/**
	 * Keeps the interdependent state fields consistent after an edit. chged is the control that
	 * changed, and it decides which field gives way when two conflict.
	 */
	protected void setStateConstraints (Object chged, CameraState state) {
		RaptorNinox640State ninox = (RaptorNinox640State) state;


		// autoPeak and autoAve always sum to 100. The field that was not edited is the one
		// recomputed, so editing autoPeak to 30 sets autoAve to 70.
		if (chged == ni_autoPeak) {
			ninox.autoAve  = 100.0 - ninox.autoPeak;
			}
		else {
			ninox.autoPeak = 100.0 - ninox.autoAve;
			}


		// AGC is not allowed with AEC off. Turning AGC on switches AEC on, while any other change
		// that leaves this combination (such as turning AEC off) switches AGC off.
		if (isOwl640)
		if (ninox.agcState == 1 && ninox.aecState == 0) {
			if (chged == on_agcState)
				ninox.aecState = 1;
			else
				ninox.agcState = 0;
			}


		// The first pass clamps only the field the user edited. The second pass (i > 0) applies
		// every clamp. For example, if top 500 plus height 20 exceeds MAXHEIGHT 512 after a top
		// edit, the height shrinks to 12. Width and height never drop below ROIMOD.
		for (int i=0; i<2; i++) {

			ninox.autoRoiWidth  = Math.max(ninox.autoRoiWidth , ROIMOD);
			ninox.autoRoiHeight = Math.max(ninox.autoRoiHeight, ROIMOD);

			if (chged == ni_autoRoiTop    || i > 0)
			if (ninox.autoRoiTop + ninox.autoRoiHeight > ninox.MAXHEIGHT)
				ninox.autoRoiHeight  = ninox.MAXHEIGHT - ninox.autoRoiTop;

			if (chged == ni_autoRoiHeight || i > 0)
			if (ninox.autoRoiTop + ninox.autoRoiHeight > ninox.MAXHEIGHT)
				ninox.autoRoiTop     = ninox.MAXHEIGHT - ninox.autoRoiHeight;

			if (chged == ni_autoRoiLeft   || i > 0)
			if (ninox.autoRoiLeft + ninox.autoRoiWidth > ninox.MAXWIDTH)
				ninox.autoRoiWidth   = ninox.MAXWIDTH - ninox.autoRoiLeft;

			if (chged == ni_autoRoiWidth  || i > 0)
			if (ninox.autoRoiLeft + ninox.autoRoiWidth > ninox.MAXWIDTH)
				ninox.autoRoiLeft    = ninox.MAXWIDTH - ninox.autoRoiWidth;

			}


		// With ROIC gain 1, the Owl frame rate is capped at 9000 (90 Hz).
		if (isOwl640)
		if (ninox.roicGain == 1 && isOwl640)
			ninox.frameRate = Math.min(9000, ninox.frameRate);


		// In continuous mode the Owl exposure cannot exceed one frame time. At 12000 (120 Hz),
		// that is 8.33 ms.
		if (isOwl640)
		if (ninox.videoMode == 'c') {
			ninox.exposure = Math.min(ninox.exposure, 1e3 / (ninox.frameRate / 100.0));
			}


		// Exposure must leave a gap of 10 ms (roicGain 1) or 7 ms before the frame period ends.
		// With a gap of 7, period 20 and exposure 15: an exposure edit moves the period to 22,
		// while any other change cuts the exposure to 13 and keeps the period at 20.
		double minGap = (ninox.roicGain == 1) ? 10.0 : 7.0;

		if (ninox.videoMode == 'c')
		if (ninox.exposure > ninox.framePeriod - minGap)
			if (chged == ni_exposure)
				ninox.framePeriod = ninox.exposure + minGap;
			else {
				ninox.exposure = Math.max(0.5e-3, ninox.framePeriod - minGap);
				ninox.framePeriod = ninox.exposure + minGap;
				}


		super.setStateConstraints(chged, ninox);
		}







	/* RAPTOR-SPECIFIC EXTENSION - HANDLE SERIAL COMMS */






	////////////////////////////////////////////////////////////////




	protected void camInit (OutputStream ostr, boolean power) throws SerialControlException {
		// The base class initialisation runs first, and then the variant-specific initialisation.
		super.camInit (ostr, power);
		camInitOwl640 (ostr, power);
		}




	////////////////////////////////////////////////////////////////




	protected void camDownloadID (CameraState state) throws SerialControlException {

		// The temperatures are zeroed first, so a failed reading below leaves 0 rather than a
		// stale value.
		RaptorClass0State ninox = (RaptorClass0State) state;

		ninox.pcbTemp = 0;
		ninox.ccdTemp = 0;

						camDownloadPreclearHawk	(ninox);
						camDownloadMicroVersionHawk (ninox);

 						// The factory data read is bracketed by EPROM enable and disable commands.
 						sendEnableEprom(null);
						camDownloadFactoryData640 (ninox);
						sendDisableExtComAndEprom(null);

						camDownloadFpgaVersionHawk (ninox);

					// A temperature read failure is swallowed, so identification still completes
					// and the base class download runs.
					try	{ updatePCBTempOwl640 (ninox); } catch (SerialControlException ex) {}
					try	{ updateCCDTempOwl640 (ninox); } catch (SerialControlException ex) {}


	sendEnableExtCom(null);

	super.camDownloadID (ninox);

	}


	/**
	 * Runs a panel command by index. Command 0 downloads AGC settings only on the Owl variant with
	 * AGC support. Command 1 downloads AEC/AGC values using the exposure and digital gain register
	 * bases. Command 2 resets the microcontroller and returns 100 instead of 0. Other indices go
	 * to the base class.
	 */
	protected int camCommand (OutputStream ostr, CameraState state, int cmd) throws SerialControlException {

		RaptorClass0State ninox = (RaptorClass0State) state;

		if (cmd == 0) {
			if (isOwl640) if (owl640HasAgc)
				camCommandAgcOwl640 (ostr, state);

			return 0;
			}

		if (cmd == 1) {
			camCommandAecAgcOwl320 (ostr, state, expClk(ninox), exposureReg, digitalGainReg);
			return 0;
			}

		if (cmd == 2) {
			camCommandMicroResetOsprey (ostr, ninox);
			return 100;
			}

		return super.camCommand (ostr, state, cmd);
		}



	/**
	 * Group 0 refreshes only the sensor temperature, and group 1 refreshes both the sensor and
	 * board temperatures. Both then continue in the base class.
	 */
	protected void camStatus (OutputStream ostr, CameraState state, int grp) throws SerialControlException {
		RaptorClass0State ninox = (RaptorClass0State) state;
		if (grp == 0)	 {				updateCCDTempOwl640 (ninox); }
		if (grp == 1)	{				updateCCDTempOwl640 (ninox);
									updatePCBTempOwl640 (ninox); }
		super.camStatus (ostr, state, grp);
		}

	/**
	 * Writes only the register groups whose fields differ from oldState. A null oldState writes
	 * every group. The counter changed lets sendDisableExtCom run once before the first write and
	 * sendEnableExtCom once after the last.
	 */
	protected int camUploadState (OutputStream ostr, CameraState state, CameraState oldState) throws SerialControlException {

		RaptorNinox640State newNinox = (RaptorNinox640State) state;
		RaptorNinox640State oldNinox = (RaptorNinox640State) oldState;
		int changed = 0;

		// The frame period is re-sent when either the rate (Owl) or the period (Ninox) field
		// changes.
		if (oldNinox == null || newNinox.frameRate != oldNinox.frameRate || newNinox.framePeriod != oldNinox.framePeriod) {
							if (isOwl640) {
				if (changed++ == 0)
					sendDisableExtCom(ostr);

				// A frame rate not in the list falls back to 200000 counts, which is 5 ms at
				// FPSCLK 40e6. The listed counts are 40e6 divided by the rate, for example 90 Hz
				// gives 444444.
				long value = 200000;
				switch (newNinox.frameRate)	 {
					case 2500: value = 1600000; break;
					case 3000: value = 1333333; break;
					case 5000: value =  800000; break;
					case 6000: value =  666667; break;
					case 9000: value =  444444; break;
					case 12000: value = 333333; break;
					}

				// The 32-bit value is sent most significant byte first across four consecutive
				// registers from periodReg.
				sendReg (ostr, periodReg + 0, (byte) (value >> 24));
				sendReg (ostr, periodReg + 1, (byte) (value >> 16));
				sendReg (ostr, periodReg + 2, (byte) (value >>  8));
				sendReg (ostr, periodReg + 3, (byte) (value >>  0));
				}

							if (isNinox640) {
				// The period converts from ms to clock counts: 10 ms × 40e6 / 1e3 = 400000.
				long value = LongX.round(newNinox.framePeriod / 1e3 * FPSCLK) ;
				sendReg (ostr, periodReg + 0, (byte) (value >> 24));
				sendReg (ostr, periodReg + 1, (byte) (value >> 16));
				sendReg (ostr, periodReg + 2, (byte) (value >>  8));
				sendReg (ostr, periodReg + 3, (byte) (value >>  0));
				}

		}


		if (oldNinox == null || newNinox.agcSpeed != oldNinox.agcSpeed || newNinox.axcLevel != oldNinox.axcLevel || newNinox.aecSpeed != oldNinox.aecSpeed || newNinox.autoPeak != oldNinox.autoPeak || newNinox.autoAve != oldNinox.autoAve || newNinox.autoRoi != oldNinox.autoRoi || newNinox.autoRoiGain != oldNinox.autoRoiGain || newNinox.mirrorProc != oldNinox.mirrorProc) {
			if (changed++ == 0)
				sendDisableExtCom(ostr);

						// Two 4-bit speeds share one byte: agcSpeed 3 and aecSpeed 5 give 0x35.
						sendReg (ostr, 0x2F, (byte) (newNinox.agcSpeed << 4 | newNinox.aecSpeed)  );
						// This is the inverse of the 0..255 to 0..100 mapping that
						// camDownloadState applies to register 0x2D.
						sendReg (ostr, 0x2D, (byte) IntX.round(MathX.interpolateYtoX(newNinox.autoAve, 0, 255, 0, 100)));
						// The 14-bit level is split across two registers. Level 0x3FFF gives 0xFF
						// in 0x23 and 0xFC in 0x24, and camDownloadState recombines them as (0xFF
						// << 6) | (0xFC >> 2) = 0x3FFF.
						sendReg (ostr, 0x23, (byte) (newNinox.axcLevel >> 6));
						sendReg (ostr, 0x24, (byte) (newNinox.axcLevel << 2));
						sendReg (ostr, 0x31, (byte) (newNinox.autoRoiGain << 6));
		}


		if (oldNinox == null || newNinox.autoRoiLeft != oldNinox.autoRoiLeft || newNinox.autoRoiTop != oldNinox.autoRoiTop || newNinox.autoRoiHeight != oldNinox.autoRoiHeight || newNinox.autoRoiWidth != oldNinox.autoRoiWidth) {
			if (changed++ == 0)
				sendDisableExtCom(ostr);

						// ROI values are sent in ROIMOD steps: left 100 becomes 25.
						// camDownloadState multiplies by ROIMOD to undo this.
						sendReg (ostr, 0x32, (byte) (newNinox.autoRoiLeft / ROIMOD)  );
						sendReg (ostr, 0x33, (byte) (newNinox.autoRoiTop / ROIMOD)  );
						sendReg (ostr, 0x35, (byte) (newNinox.autoRoiWidth / ROIMOD)  );
						sendReg (ostr, 0x36, (byte) (newNinox.autoRoiHeight / ROIMOD)  );
		}


		if (oldNinox == null || newNinox.tecState != oldNinox.tecState || newNinox.tecSetpoint != oldNinox.tecSetpoint || newNinox.badPixelProc != oldNinox.badPixelProc || newNinox.agcState != oldNinox.agcState || newNinox.aecState != oldNinox.aecState || newNinox.invertProc != oldNinox.invertProc || newNinox.mirrorProc != oldNinox.mirrorProc || newNinox.fanControl != oldNinox.fanControl) {

			if (changed++ == 0)
				sendDisableExtCom(ostr);

			// Register 0x00 (cm) carries TEC 0x01, AEC 0x02, fan 0x04 (Ninox), invert 0x40 and
			// mirror 0x80. On the Owl variant, register 0x01 (fm) carries fan 0x01 and AGC 0x02.
			byte cm = 0x00, fm = 0x00;

			if (newNinox.tecState != 0)
				cm |= (byte)  (+0x01);

			if (newNinox.aecState != 0)
				cm |= (byte)  (+0x02);

			if (newNinox.tecState != 0) {
				// The setpoint is mapped onto the DAC scale using the calibration values for 0 and
				// 40. The high byte goes to 0xFB and the low byte to 0xFA, the same pair
				// camDownloadState reads back.
				int dac = IntX.round( MathX.interpolateYtoX (newNinox.tecSetpoint, newNinox.dacCal0, newNinox.dacCal40, 0, 40) );
				sendReg (ostr, 0xFB, (byte) (dac >> 8));
				sendReg (ostr, 0xFA, (byte) (dac >> 0));
				}


if (newNinox.mirrorProc != 0x00) cm |= (byte) (0x80);
if (newNinox.invertProc != 0x00) cm |= (byte) (0x40);


 if (isOwl640) if (owl640HasAgc) if (newNinox.agcState != 0) fm |= (byte) (0x02);
 if (isOwl640) if (owl640HasFan) if (newNinox.fanControl != 0) fm |= (byte) (0x01);
 if (isNinox640) if (newNinox.fanControl != 0) cm |= (byte) (0x04); else cm &= (byte) ~(0x04);


			sendReg (ostr, 0x00, cm);
 if (isOwl640) if (owl640HasAgc || owl640HasFan) sendReg (ostr, 0x01, fm);



			// When AGC or AEC has just been switched off and there is a previous state, the values
			// the camera last used are read back, so the fields that become editable start from
			// them.
			if (ostr == null && oldNinox != null) {

				if (newNinox.agcState == 0 && oldNinox.agcState != 0)
				if (isOwl640) if (owl640HasAgc)
				if (hasRegF2Read())
					newNinox.roicGain = (queryReg(0xF2) & 0x06) != 0 ? 1 : 0;

				if (newNinox.aecState == 0 && oldNinox.aecState != 0) {	// autoexposure turned off

						long    expos	   =
	(long) (queryReg(exposureReg    + 0) & 0xFF) << 24 |
	(long) (queryReg(exposureReg    + 1) & 0xFF) << 16 |
	(long) (queryReg(exposureReg    + 2) & 0xFF) <<  8 |
	(long) (queryReg(exposureReg    + 3) & 0xFF) <<  0;

					// Counts are converted back to ms: 40000 counts / 40e6 × 1e3 = 1 ms.
					newNinox.exposure = expos / expClk(newNinox) * 1e3;


						int    gain	  =
(queryReg(digitalGainReg + 0) & 0xFF) <<  8 |
(queryReg(digitalGainReg + 1) & 0xFF) <<  0;

					newNinox.digitalGain = MathX.gainToDBGain(gain / 256.0);

					}
				}
		}


		// Exposure is written only with AEC off. It is re-sent when AEC turns off, even if the
		// exposure value itself did not change.
		if (oldNinox == null || newNinox.exposure != oldNinox.exposure || newNinox.aecState != oldNinox.aecState)
		if (newNinox.aecState == 0) {
			if (changed++ == 0)
				sendDisableExtCom(ostr);

			// For example, 2.5 ms × 40e6 / 1e3 = 100000 counts, sent in four bytes.
			long    expos = LongX.round(newNinox.exposure / 1e3 * expClk(newNinox));

			sendReg (ostr, exposureReg + 0, (byte) (expos >> 24));
			sendReg (ostr, exposureReg + 1, (byte) (expos >> 16));
			sendReg (ostr, exposureReg + 2, (byte) (expos >>  8));
			sendReg (ostr, exposureReg + 3, (byte) (expos >>  0));
			}


		if (oldNinox == null || newNinox.aecState != oldNinox.aecState || newNinox.digitalGain != oldNinox.digitalGain) {
			if (changed++ == 0)
				sendDisableExtCom(ostr);

			if (newNinox.aecState == 0) {
				// The linear gain is sent in 8.8 fixed point: a gain of 1.0 becomes 256, sent as
				// 0x01 then 0x00.
				int    gain     = IntX.round(MathX.dBGainToGain(newNinox.digitalGain) * 256.0);

				sendReg (ostr, digitalGainReg + 0, (byte) (gain >> 8));
				sendReg (ostr, digitalGainReg + 1, (byte) (gain >> 0));
				}
			}


		// Register 0xF2 holds the trigger mode and ROIC gain together, so a change to any of the
		// three fields rewrites the whole byte.
		if (oldNinox == null || newNinox.videoMode != oldNinox.videoMode || newNinox.trigPolarity != oldNinox.trigPolarity || newNinox.roicGain != oldNinox.roicGain) {

			if (changed++ == 0)
				sendDisableExtCom(ostr);


			byte cmd = 0x00;

			if (newNinox.videoMode == 'c') {}

			if (newNinox.videoMode == IntX.CC('x', 's')) {
				// External trigger sets 0x40, and polarity 0 adds 0x20. camDownloadState maps bit
				// 0x20 set back to polarity 0.
				cmd |=  0x40 | (newNinox.trigPolarity == 0 ? 0x20 : 0x00);
				}


			if (isOwl640 || isNinox640)
			if (newNinox.roicGain != 0)
				cmd |= (byte)0x06;

			if  (newNinox.videoMode == 'c')  {
				sendReg (ostr, 0xF2, (cmd));
				}
			// In external trigger mode, 0xF2 is cleared before the new value is written. A
			// videoMode matching neither code writes nothing here.
			if  (newNinox.videoMode == IntX.CC('x', 's'))  {
				sendReg (ostr, 0xF2, (byte) (0x00));
				sendReg (ostr, 0xF2, (cmd));
				}
			}

		if (oldNinox == null || newNinox.trigDelay != oldNinox.trigDelay) {
			if (changed++ == 0)
				sendDisableExtCom(ostr);

			// The delay converts to clock counts: 10 × 40e6 / 1e6 = 400 counts, sent MSB first to
			// 0xE9..0xEC.
			long value = LongX.round(newNinox.trigDelay / 1e6 * trigClk(newNinox));

			sendReg (ostr, 0xE9, (byte) (value >> 24));
			sendReg (ostr, 0xEA, (byte) (value >> 16));
			sendReg (ostr, 0xEB, (byte) (value >>  8));
			sendReg (ostr, 0xEC, (byte) (value >>  0));
			}




		if (oldNinox == null || newNinox.nucState != oldNinox.nucState || newNinox.badPixelProc != oldNinox.badPixelProc) {
			if (changed++ == 0)
				sendDisableExtCom(ostr);


			// NUC state 3 gives 0x60. The test pattern code 8 is masked away from bits 7..5 and
			// sent as bit 4 instead, giving 0x10. Bad-pixel highlight adds bit 0.
			int value = (newNinox.nucState << 5) & 0xE0;
			if (newNinox.nucState == 8) value |= (1 << 4);
			if (newNinox.badPixelProc != 0x00) value |= (1 << 0);

			sendReg (ostr, 0xF9, (byte) (value));
			}



		if (oldNinox == null || newNinox.aieState != oldNinox.aieState) {
			if (changed++ == 0)
				sendDisableExtCom(ostr);

			// aieState 1 is sent as 0x43 and any other value as 0x22. camDownloadState treats only
			// 0x43 as on.
			sendReg (ostr, 0xFD, (byte) (newNinox.aieState == 1 ? 0x43 : 0x22));
			}

		if (changed > 0)
			sendEnableExtCom(ostr);



		// The base class upload runs after the variant registers, whether or not anything changed
		// here.
		return super.camUploadState (ostr, newNinox, oldNinox);
		}


	//	DOWNLOAD ALL CAMERA REGISTERS INTO STATE OBJECT

	protected void camDownloadState (CameraState state) throws SerialControlException {

		// Reads the camera registers back into the state, reversing each encoding used by
		// camUploadState, then continues in the base class.
		RaptorNinox640State ninox = (RaptorNinox640State) state;

		sendDisableExtCom(null);

					byte cm = queryReg (0x00);

		// tecState keeps the raw 0x01 bit, while the other flags are normalised to 0 or 1.
		ninox.tecState		= cm & 0x01;
		ninox.aecState		= (cm & 0x02) != 0 ? 1 : 0;
		ninox.mirrorProc     	= (cm & 0x80) != 0x00 ? 1 : 0;
		ninox.invertProc     	= (cm & 0x40) != 0x00 ? 1 : 0;
 if (isNinox640) ninox.fanControl		= ((cm & 0x04) != 0 ? 1 : 0);

if (isOwl640) if (owl640HasAgc || owl640HasFan) {
				byte fm = queryReg (0x01);
if (owl640HasAgc)		ninox.agcState		= (fm & 0x02) != 0 ? 1 : 0;
if (owl640HasFan)		ninox.fanControl 		= ((fm & 0x01) != 0 ? 1 : 0);
				}


	// The Owl variant skips this read, so its videoMode, trigPolarity and roicGain keep their
	// current state values.
	if  (hasRegF2Read())  {
						byte hcmd = queryReg (0xF2);
	if ((hcmd & 0x40) == 0)
		ninox.videoMode	 = 'c';
	else {
		ninox.videoMode	 = IntX.CC('x', 's');
		ninox.trigPolarity      = (hcmd & 0x20) != 0 ? 0 : 1;
		}

		ninox.roicGain		= (hcmd & 0x06) != 0x00 ? 1 : 0;
	}

					long expos =
(long) (queryReg(exposureReg    + 0) & 0xFF) << 24 |
(long) (queryReg(exposureReg    + 1) & 0xFF) << 16 |
(long) (queryReg(exposureReg    + 2) & 0xFF) <<  8 |
(long) (queryReg(exposureReg    + 3) & 0xFF) <<  0;

	// Counts are converted back to ms: 40000 / 40e6 × 1e3 = 1 ms.
	ninox.exposure 	= expos / expClk(ninox) * 1e3;

						byte fps = queryReg (0x2F);
	ninox.aecSpeed		= (fps >> 0) & 0xF;
 if (isOwl640)	ninox.agcSpeed		= (fps >> 4) & 0xF;

	// This recombines the 14-bit level that camUploadState split across 0x23 and 0x24.
	ninox.axcLevel		= ((queryReg(0x23) & 0xFF) << 6) | ((queryReg(0x24) & 0xFF) >> 2);
	ninox.autoAve		= MathX.interpolateXtoY(queryReg(0x2D) & 0xFF, 0, 255, 0, 100);
	ninox.autoPeak		= 100.0 - ninox.autoAve;
	ninox.autoRoiGain	= (queryReg(0x31) >> 6) & 0x3;
	ninox.autoRoiLeft	= (queryReg(0x32) & 0xFF) * ROIMOD;
	ninox.autoRoiTop	= (queryReg(0x33) & 0xFF) * ROIMOD;
	ninox.autoRoiWidth	= (queryReg(0x35) & 0xFF) * ROIMOD;
	ninox.autoRoiHeight	= (queryReg(0x36) & 0xFF) * ROIMOD;

	int gain = 
(queryReg(digitalGainReg    + 0) & 0xFF) <<  8 |
(queryReg(digitalGainReg    + 1) & 0xFF) <<  0;

	ninox.digitalGain	= MathX.gainToDBGain(gain / 256.0);



	long trigD =
(long) (queryReg(0xE9) & 0xFF) << 24 |
(long) (queryReg(0xEA) & 0xFF) << 16 |
(long) (queryReg(0xEB) & 0xFF) <<  8 |
(long) (queryReg(0xEC) & 0xFF) <<  0;

	ninox.trigDelay	= trigD / trigClk(ninox) * 1e6;




					long period =
(long) (queryReg(periodReg + 0) & 0xFF) << 24 |
(long) (queryReg(periodReg + 1) & 0xFF) << 16 |
(long) (queryReg(periodReg + 2) & 0xFF) <<  8 |
(long) (queryReg(periodReg + 3) & 0xFF) <<  0;


	// The frame period is always converted to ms. For the Owl variant, frameRate is set only when
	// the count exactly matches a listed period; any other count leaves frameRate unchanged.
	ninox.framePeriod 	= (period / FPSCLK) * 1e3;

							if (isOwl640) {
	if (period == 1600000) ninox.frameRate 	= 2500;
	if (period ==  1333333) ninox.frameRate 	= 3000;
	if (period ==  800000) ninox.frameRate 	= 5000;
	if (period ==  666667) ninox.frameRate 	= 6000;
	if (period ==  444444) ninox.frameRate 	= 9000;
	if (period ==  333333) ninox.frameRate 	= 12000;
		}

			byte dx = queryReg (0xF9);

	// Bits 7..5 give the NUC code. Bit 4 overrides it with the test pattern code 8, reversing the
	// upload encoding.
	ninox.nucState          = (dx & 0xE0) >> 5;
	ninox.badPixelProc     	= (dx & 0x01) != 0x00 ? 0x10 : 0x00;

        if ((dx & 0x10) != 0)
	ninox.nucState = 8;


	int calval = (queryReg (0xFB) & 0xFF) << 8 | (queryReg (0xFA) & 0xFF);

	// The DAC value is mapped back through the same two calibration points, and the setpoint is
	// rounded to a whole degree.
	ninox.tecSetpoint    = IntX.round(MathX.interpolateXtoY (calval, ninox.dacCal0, ninox.dacCal40, 0, 40));
	ninox.aieState	     = (queryReg(0xFD) & 0xFF) == 0x43 ? 1 : 0;


	sendEnableExtCom(null);

	super.camDownloadState (ninox);

	}




	////////////////////////////////////////////////////////////////


	private boolean hasRegF2Read() {

		// Register 0xF2 is read back only on non-Owl variants. This gates both camDownloadState
		// and the roicGain read-back in camUploadState.
		if (isOwl640)
			return false;

		return true;
		}

	/**
	 * The three clock accessors return the fields set by the constructor and ignore their state
	 * argument. trigClk shares EXPCLK.
	 */
	private double fpsClk (RaptorClass0State raptor) {
		return FPSCLK;
		}

	private double expClk (RaptorClass0State raptor) {
		return EXPCLK;
		}

	private double trigClk (RaptorClass0State raptor) {
		return EXPCLK;
		}




	/**
	 * This is the same 10 ms or 7 ms gap that setStateConstraints keeps between exposure and frame
	 * period.
	 */
	private double frameOverheadTime (RaptorNinox640State ninox) {
		return (ninox.roicGain == 1) ? 10.0 : 7.0;
		}




	/**
	 * Returns a minimum frame period in ms based on the roicGain of the control's own state: about
	 * 11.11 ms or 8.33 ms for the Ninox variant, and 0 otherwise.
	 */
	double infoMinFramePeriod (CameraState state) {

		RaptorNinox640State ninox = (RaptorNinox640State) this.state;

		if (isNinox640)
			if (ninox.roicGain == 1)
				return 1e3 / 90.0 - 0.000;
			else	return 1e3 /120.0 - 0.000;


if (isOwl640)			return 0.000 - 0.000;


		return 0.0;
		}


	private void sendDisableExtCom (OutputStream ostr) throws SerialControlException {
		}

	private void sendEnableExtCom (OutputStream ostr) throws SerialControlException {
		}


	/**
	 * Sends the three-byte EPROM-enable command. With checksums on, bit 0x40 is set in the command
	 * byte, so 0x13 becomes 0x53, and the disable command's 0x12 becomes 0x52.
	 */
	private void sendEnableEprom (OutputStream ostr) throws SerialControlException {
		RaptorNinox640State raptor = (RaptorNinox640State) state;

		byte [] c = { 'O' , 0x13, 'P' };

		if (raptor.chksum) c[1] |= 0x40;
		send (ostr, c, raptor.timeout, raptor.chksum, raptor.retries);
		}

	private void sendDisableEprom (OutputStream ostr) throws SerialControlException {
		RaptorNinox640State raptor = (RaptorNinox640State) state;

		byte [] c = { 'O' , 0x12, 'P' };

		if (raptor.chksum) c[1] |= 0x40;
		send (ostr, c, raptor.timeout, raptor.chksum, raptor.retries);
		}

	/**
	 * Only the EPROM disable is sent. camDownloadID calls sendEnableExtCom separately afterwards.
	 */
	private void sendDisableExtComAndEprom (OutputStream ostr) throws SerialControlException {

		sendDisableEprom (ostr);

		}




	/**
	 * Every query is preceded by stupidpause and then routed to the Owl640 query helper.
	 */
	protected byte [] query_select (byte [] cmd, int nVlds, int timeout, boolean chksum) throws SerialControlException {

        stupidpause();
		return queryOwl640 (cmd, nVlds, timeout, chksum);

		}


	/**
	 * The pause runs only when ostr is null. Writes to a supplied stream go straight to the send
	 * helper.
	 */
	protected void send_select (OutputStream ostr, byte [] cmd, int tmo, boolean chksum) throws SerialControlException {

		if (ostr == null) stupidpause();

		sendOwl640 (ostr, cmd, tmo, chksum);
		return;

		}



	/**
	 * Each register read pauses first, and then goes through the Owl640 register query.
	 */
	protected byte queryReg (int reg) throws SerialControlException {

		stupidpause();

		return queryRegOwl640 (reg);

		}



	/**
	 * Register writes pause only when ostr is null, matching send_select.
	 */
	protected void sendReg (OutputStream ostr, int reg, byte val) throws SerialControlException {

		if (ostr == null)
			stupidpause();
		sendRegOwl640 (ostr, reg, val);
		}

	}
