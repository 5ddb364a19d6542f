/*
 * Builds the control panel for a camera whose settings live in a RaptorOsprey3State, and moves
 * those settings to and from the camera's serial registers. The constructor creates the widgets,
 * sets their limits and lays them out in tabbed cards. setMuiDisable enables each widget from the
 * channel status and the current mode. setStateConstraints keeps the AOI and the
 * exposure/frame-period pair legal. camUploadState writes only the registers whose fields changed,
 * and camDownloadState reads them back. Both convert times through CLK, and upload keeps TEC/fan
 * bits in initFpgaCtrl between calls.
 */
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.OutputStream;

class RaptorOsprey3Control
extends RaptorClass0Control
{
	/**
	* Clock rate, in Hertz.
	* Used to calculate exposure and frame time.
	*/
	double CLK = 80e6;
	/**
	 * Frame overhead time in ms: in FFR mode the exposure may not exceed framePeriod - FOT, so at
	 * 0 the exposure may equal the period.
	 */
	double FOT = 0.;

	/**
	 * Read-modify-written by camUploadState, so setting the TEC bit (0) or fan bit (7) keeps
	 * whatever else it already holds; it starts at 0 and download does not refresh it.
	 */
	int initFpgaCtrl = 0;	// FPGA control register bits (TEC, fan)

	/**
	 * When true, the subsample list is disabled.
	 */
	boolean isColor = false;

	public RaptorOsprey3Control(MuiInputee inputee,
			RaptorClass0State state,
			SerialControlParms scParms, String cardNam, String cardTit,
			SerialControl serialControl, String options, int flags)
	{
		super(inputee, state, scParms, cardNam, cardTit, serialControl, flags);

		if (cardTit.toUpperCase().indexOf("OSPREYRGB") >= 0) {
			isColor = true;
			// 0x101 means 1×1 (horizontal factor in bits 8–15, vertical in bits 0–7);
			// setStateConstraints treats this value as the default and forces an even width.
			state.subsample = 0x101;
		}

		MoiFrases frases = new MoiFrases(this.getClass());

		String str_modename = "Adjustment of the camera's operating mode.";
		String str_2manual = "See the Raptor Photonics camera's manual for more information.";

		// setMuiDisable reads (videoMode & 0xff) == 'c' as "live", so the second character of each
		// code is in the low byte; only the two live modes end in 'c'.
		lst_videoMode.addItem(frases, "Live - ITR", IntX.CC('i','c'));
		lst_videoMode.addItem(frases, "Live - FFR", IntX.CC('f','c'));
		lst_videoMode.addItem(frases, "Ext. Triggered", IntX.CC('x','s'));
		lst_videoMode.addItem(frases, "Btn. Triggered", IntX.CC('b','s'));
		lst_videoMode.setTip(frases, "Integrate Then Read(out).  " + str_modename + "  " + str_2manual, IntX.CC('i','c'));
		lst_videoMode.setTip(frases, "Fixed Frame Rate.  " + str_modename + "  " + str_2manual, IntX.CC('f','c'));
		lst_videoMode.fixVar();

		// Range runs from 1 clock tick to LongX.mask(40) ticks, in ms, matching the five-byte
		// exposure write in camUploadState; at 80 MHz one tick is 1000/80e6 = 0.0000125 ms.
		ni_exposure.setConstraintsAndFix(new MoiConstraintDblTime(
			1000.*LongX.mask(1)/CLK, 1000.*LongX.mask(40)/CLK, 'g'));

		// The upper bound fits the 16-bit code camUploadState sends (gain × 512): 65535/512 ≈
		// 127.998.
		ni_digitalGain.setConstraintsAndFix(new MoiConstraintDbl(1, 65535/512.));

		// From 1 tick to LongX.mask(32) ticks, matching the four frame-period bytes camUploadState
		// writes.
		ni_framePeriod.setConstraintsAndFix(new MoiConstraintDblTime(
			1000/CLK, 1000.*LongX.mask(32)/CLK));

		// Override anything done inside ni_framePeriod.setConstraintsAndFix
		ni_framePeriod.setStr(new MoiStrDblTime('f', 3, MuiStyle.intWidth,
			131075, 131072, 2));
		ni_framePeriod.setLabels(frases, "Frame Rate");

		// Codes are (horizontal << 8) | vertical, e.g. 2×2 = 0x202, the layout that
		// setStateConstraints and the upload's subsample nibbles expect.
		lst_subsample.addItem(frases, "2\u00d72",(2 << 8) | 2);
		lst_subsample.addItem(frases, "4\u00d74",(4 << 8) | 4);
		lst_subsample.fixVar();

		getMuiInput(state, null);
		setMuiConstraints(null, state);

		// This exposure/rate panel sits outside the tabs, inside the flip built below.
		MuiPanel panexp = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(panexp, 1, GridBagConstraints.RELATIVE, 2, 1, 1., 0., GridBagConstraints.EAST,
			GridBagConstraints.NONE, ni_exposure, new Insets(0,0,0,0));
		AwtX.gridBagAdd(panexp, 3, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST,
			GridBagConstraints.NONE, btn_camCommand[0],
			MuiStyle.getScaledHorizontalInsets(50,0));
		AwtX.gridBagAdd(panexp, 1, GridBagConstraints.RELATIVE, 3, 1, 1., 0., GridBagConstraints.EAST,
			GridBagConstraints.HORIZONTAL, ni_exposure.getScrollPot(), new Insets(0,0,0,0));
		AwtX.gridBagAdd(panexp, 1, GridBagConstraints.RELATIVE, 2, 1, 1., 0., GridBagConstraints.EAST,
			GridBagConstraints.NONE, ni_framePeriod, new Insets(0,0,0,0));

		MuiPanel pangai = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(pangai, 0, GridBagConstraints.RELATIVE, 2, 1, 1., 0., GridBagConstraints.EAST,
			GridBagConstraints.NONE, ni_digitalGain, new Insets(0,0,0,0));
		AwtX.gridBagAdd(pangai, 0, GridBagConstraints.RELATIVE, 2, 1, 1., 0., GridBagConstraints.EAST,
			GridBagConstraints.HORIZONTAL, ni_digitalGain.getScrollPot(), new Insets(0,0,0,0));

		MuiPanel panvid = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(panvid, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST,
			lst_videoMode);
		AwtX.gridBagAdd(panvid, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST,
			lst_trigPolarity);
		AwtX.gridBagAdd(panvid, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST,
			on_hdrGain,
			MuiStyle.getScaledVerticalInsets(50));
		AwtX.gridBagAdd(panvid, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST,
			btn_camCommand[2],
			MuiStyle.getScaledVerticalInsets(50));
		MuiPanel panaoi = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(panaoi, 0, GridBagConstraints.RELATIVE, 2, 1, GridBagConstraints.EAST,
			lst_subsample);
		AwtX.gridBagAdd(panaoi, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST,
			ni_aoiLeft,
			MuiStyle.getScaledVerticalInsets(50));
		AwtX.gridBagAdd(panaoi, 1, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST,
			ni_aoiTop,
			MuiStyle.getScaledVerticalInsets(50));
		AwtX.gridBagAdd(panaoi, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST,
			ni_aoiWidth);
		AwtX.gridBagAdd(panaoi, 1, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST,
			ni_aoiHeight);
		AwtX.gridBagAdd(panaoi, 0, GridBagConstraints.RELATIVE, 2, 1, GridBagConstraints.EAST,
			btn_maxaoi,
			MuiStyle.getScaledVerticalInsets(50));

		MuiPanel pantec = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(pantec, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST,
			lst_tecState);
		AwtX.gridBagAdd(pantec, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST,
			lst_fanControl);
		AwtX.gridBagAdd(pantec, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST,
			ni_ccdTemp2,
			MuiStyle.getScaledVerticalInsets(75));
		AwtX.gridBagAdd(pantec, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST,
			btn_camStatus[0]);

		MuiPanel panmisc = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(panmisc, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST,
			btn_camCommand[1],
			MuiStyle.getScaledVerticalInsets(75));

		paninfo = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(paninfo1, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST,
			txt_adcCalibration);
		AwtX.gridBagAdd(paninfo1, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST,
			txt_dacCalibration);
		AwtX.gridBagAdd(paninfo2, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST,
			ni_ccdTemp);
		AwtX.gridBagAdd(paninfo2, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST,
			ni_pcbTemp);

		// Each addCard takes a key (e.g. "TEC"), which setMuiDisable later uses to highlight the
		// tab.
		card = new MuiCard(this, 0x90000);
		card.addCard(frases, "Port", "CamPort", "Communication", panport);
		card.addCard(frases, "Gain", "CamGain", "Gain", pangai);
		card.addCard(frases, "Trigger", "CamTrigger", "Timing & Trigger", panvid);
		card.addCard(frases, "AOI", "CamAOI", "Area of Interest", panaoi);
		card.addCard(frases, "TEC", "CamTEC", "TE Cooler", pantec);
		card.addCard(frases, "Misc", "CamMisc", "Miscellaneous", panmisc);
		card.addCard(frases, "Info", "CamInfo", "Info", new MuiScrollPanel(paninfo,
			0, 2));

		// The raw register tab appears only when the options string contains one of these two
		// markers.
		if (options.indexOf("EpixMode") >= 0
		 || options.indexOf("Raptor:Registers") >= 0)
			card.addCard(frases, "Regs", "CamRegs", panregs, "Camera Registers");

		// The flip holds an empty panel under false and the exposure box under true.
		flp_panexp = new MuiFlip();
		flp_panexp.addFlip(false, new MuiPanel());
		flp_panexp.addFlip(true, new MuiBox1(frases, "Exposure & Rate", panexp,
			0x340000, 0.5));

		swingSetLayout(new BorderLayout());		
		swingAdd(BorderLayout.NORTH, card);
		swingAdd(BorderLayout.CENTER, flp_panexp);
		swingAdd(BorderLayout.SOUTH, new MuiBox1(pan_status,
			0x340000));

		// Callers that set NOSHOWANDTELL in flags skip the final showAndTell call.
		if ((flags & NOSHOWANDTELL) == 0)
			showAndTell();
	}

	@Override
	protected void setMuiDisable(CameraState state)
	{
		RaptorOsprey3State state1 = (RaptorOsprey3State) state;

		// Every enable test below starts from this flag, so an unavailable channel greys out all
		// of these controls.
		boolean alive = isChannelOpenOrOffline();
		isChannelOpen();

		lst_videoMode.setActive(alive, 0);
		// Trigger polarity applies only in external-trigger mode ("xs").
		lst_trigPolarity.setActive(alive && (state1.videoMode == IntX.CC('x','s')), 0);
		lst_tecState.setActive(alive, 0);
		on_hdrGain.setActive(alive, 0);
		ni_exposure.setActive(alive, 0);
		// The frame period is editable only in the live modes, whose codes end in 'c'.
		ni_framePeriod.setActive(alive && ((state1.videoMode&0xff) == 'c'), 0);
		ni_digitalGain.setActive(alive, 0);
		btn_camCommand[1].setActive(alive, 0);
		// The software trigger button works only in button-triggered mode ("bs").
		btn_camCommand[2].setActive(alive && (state1.videoMode == IntX.CC('b','s')), 0);
		lst_fanControl.setActive(alive && isOspreyVersion12(state1), 0);
		// "Max AOI" is enabled only when there is something to restore: subsample not 0x101, or
		// the AOI smaller than the sensor.
		btn_maxaoi.setActive(alive && ((state1.subsample != (257))
			|| (state1.aoiWidth != state1.MAXWIDTH)
			|| (state1.aoiHeight != state1.MAXHEIGHT)), 0);

		ni_aoiTop.setActive(alive, 0);
		ni_aoiWidth.setActive(alive, 0);
		ni_aoiLeft.setActive(alive, 0);
		ni_aoiHeight.setActive(alive, 0);
		lst_subsample.setActive(alive && !isColor, 0);

		// The TEC tab is highlighted while the cooler is on.
		card.setHighlightColor("TEC", alive && state1.tecState != 0);

		super.setMuiDisable(state1);
	}

	@Override
	protected void setStateConstraints(Object source, CameraState state)
	{
		RaptorOsprey3State state1 = (RaptorOsprey3State) state;

		// The smallest width is MINWIDTH, or its lcm with 2 under default subsampling, e.g.
		// lcm(3,2) = 6.
		int haxi = IntX.lcm(state1.MINWIDTH, (state1.subsample==(257)?2:1));
		state1.aoiWidth = Math.min(state1.MAXWIDTH, Math.max(haxi, state1.aoiWidth));
		state1.aoiHeight = Math.min(state1.MAXHEIGHT, Math.max(state1.MINHEIGHT, state1.aoiHeight));
		state1.aoiLeft = Math.min(state1.MAXWIDTH-state1.MINWIDTH, Math.max(0, state1.aoiLeft));
		state1.aoiTop = Math.min(state1.MAXHEIGHT-state1.MINHEIGHT, Math.max(0, state1.aoiTop));

		// The vertical factor comes from the low byte and the horizontal from the high byte, each
		// at least 1; e.g. 0x0402 gives W=4, H=2. A low byte of 0xff bins the whole AOI height
		// into one row.
		int subsampleH = Math.max(1, (state1.subsample & 0xff) >> 0);
		if (subsampleH == 0xff) subsampleH = state1.aoiHeight;	// for y-binning
		int subsampleW = Math.max(1, (state1.subsample & 0xff00) >> 8);
		if (state1.subsample == (257)) subsampleW = 2;	// if default on, enforce sensible ratio

		// fix size; second pass enforces all bounds
		for (int ii = 0; ii < 2; ii++) {
			// Values are rounded down to the MOD grid, then to whole subsample blocks, then
			// clamped to at least one block; e.g. width 1001 with subsampleW 4 becomes 1000. A
			// second pass is needed because the edge fixes below can break this rounding.
			state1.aoiWidth = state1.MODWIDTH*(state1.aoiWidth/state1.MODWIDTH);
			state1.aoiHeight = state1.MODHEIGHT*(state1.aoiHeight/state1.MODHEIGHT);
			state1.aoiLeft = state1.MODWIDTH*(state1.aoiLeft/state1.MODWIDTH);
			state1.aoiTop = state1.MODHEIGHT*(state1.aoiTop/state1.MODHEIGHT);
			state1.aoiWidth = subsampleW*(state1.aoiWidth/subsampleW);
			state1.aoiHeight = subsampleH*(state1.aoiHeight/subsampleH);
			state1.aoiWidth = Math.min(state1.MAXWIDTH, Math.max(state1.aoiWidth, subsampleW));
			state1.aoiHeight = Math.min(state1.MAXHEIGHT, Math.max(state1.aoiHeight, subsampleH));

			// On the first pass only the rule for the edited widget runs, so moving top shrinks
			// the height rather than pushing top back. E.g. MAXHEIGHT 2048, top 1800, height 400 →
			// height 248. The second pass (ii > 0) applies all four rules.
			if ((source == ni_aoiTop) || ii > 0) {
				// if top moved, shrink height
				if (state1.aoiTop+state1.aoiHeight > state1.MAXHEIGHT)
				state1.aoiHeight = state1.MAXHEIGHT - state1.aoiTop;
			}
			if ((source == ni_aoiHeight) || ii > 0) {
				// if height changed, move top
				if (state1.aoiTop+state1.aoiHeight > state1.MAXHEIGHT)
				state1.aoiTop = state1.MAXHEIGHT - state1.aoiHeight;
			}
			if ((source == ni_aoiLeft) || ii > 0) {
				// if left moved, shrink width
				if (state1.aoiLeft+state1.aoiWidth > state1.MAXWIDTH)
				state1.aoiWidth = state1.MAXWIDTH - state1.aoiLeft;
			}
			if ((source == ni_aoiWidth) || ii > 0) {
				// if width changed, move left
				if (state1.aoiLeft+state1.aoiWidth > state1.MAXWIDTH)
				state1.aoiLeft = state1.MAXWIDTH - state1.aoiWidth;
			}

		}

		// In FFR mode, whichever of the two values the user edited wins: editing the exposure to
		// 50 ms against a 40 ms period stretches the period to 50 ms, and any other source trims
		// the exposure instead.
		if ((state1.videoMode == IntX.CC('f','c')) && state1.exposure > state1.framePeriod-FOT) {
			if (source == ni_exposure)
				state1.framePeriod = state1.exposure+FOT;
			else
				state1.exposure = state1.framePeriod-FOT;
		}

		super.setStateConstraints(source, state);
	}

	/**
	 * A null oldState sends every register; otherwise only fields that differ from oldState are
	 * sent, before the base class handles its own fields.
	 */
	@Override
	protected int camUploadState(OutputStream os, CameraState state,
			CameraState oldState)
	throws SerialControlException
	{
		RaptorOsprey3State state1 = (RaptorOsprey3State) state;
		RaptorOsprey3State oldState1 = (RaptorOsprey3State) oldState;
		long ticks;

		// Register 0xd4 holds the mode bits: ITR is bit 2, FFR is bits 1 and 2, external trigger
		// is bit 6, and button trigger is 0.
		if ((oldState == null) || (state1.videoMode != oldState1.videoMode)
		|| (state1.trigPolarity != oldState1.trigPolarity)) {
			if (state1.videoMode == IntX.CC('i','c'))
				sendReg(os, 0xd4, (byte) (1<<2));
			if (state1.videoMode == IntX.CC('f','c'))
				sendReg(os, 0xd4, (byte) (1<<1 | 1<<2));
			if (state1.videoMode == IntX.CC('x','s'))
				sendReg(os, 0xd4, (byte) (1<<6 | state1.trigPolarity));
			if (state1.videoMode == IntX.CC('b','s'))
				sendReg(os, 0xd4, (byte) 0);
		}

		if (oldState == null || state1.exposure != oldState1.exposure) {
			// Milliseconds are converted to ticks, e.g. 30 ms × 80e6 / 1000 = 2,400,000, and sent
			// most significant byte first as a 40-bit value.
			ticks = LongX.round(state1.exposure / 1000. * CLK);
			sendReg(os, 0xed, (byte) (ticks >> 32));	// exposure, in clock ticks
			sendReg(os, 0xee, (byte) (ticks >> 24));
			sendReg(os, 0xef, (byte) (ticks >> 16));
			sendReg(os, 0xf0, (byte) (ticks >> 8));
			sendReg(os, 0xf1, (byte) (ticks >> 0));
		}

		if (oldState == null || state1.framePeriod != oldState1.framePeriod) {
			// Same conversion as above but 32 bits wide; e.g. 40 ms becomes 3,200,000 ticks.
			ticks = LongX.round(state1.framePeriod / 1000. * CLK);
			sendReg(os, 0xdd, (byte) (ticks >> 24));	// frame period, in clock ticks
			sendReg(os, 0xde, (byte) (ticks >> 16));
			sendReg(os, 0xdf, (byte) (ticks >> 8));
			sendReg(os, 0xe0, (byte) (ticks >> 0));
		}

		if (oldState == null
		|| state1.aoiLeft != oldState1.aoiLeft
		|| state1.aoiTop != oldState1.aoiTop
		|| state1.aoiWidth != oldState1.aoiWidth
		|| state1.aoiHeight != oldState1.aoiHeight) {
			// Left and width are written directly as 16-bit big-endian pairs.
			sendReg(os, 0xd9, (byte) (state1.aoiLeft>>8));
			sendReg(os, 0xda, (byte) (state1.aoiLeft>>0));
			sendReg(os, 0xd7, (byte) (state1.aoiWidth>>8));
			sendReg(os, 0xd8, (byte) (state1.aoiWidth>>0));
			// Top and height go through an indexed pair: 0xf3 selects index 1–4 (with 0x80 set)
			// and the next 0xf4 write stores one byte there. Each select must come right before
			// its data write; index 4/3 holds top high/low and 2/1 holds height high/low.
			sendReg(os, 0xf3, (byte) (4 | 0x80));
			sendReg(os, 0xf4, (byte) (state1.aoiTop>>8));	// AOI first row
			sendReg(os, 0xf3, (byte) (3 | 0x80));
			sendReg(os, 0xf4, (byte) (state1.aoiTop>>0));
			sendReg(os, 0xf3, (byte) (2 | 0x80));
			sendReg(os, 0xf4, (byte) (state1.aoiHeight>>8));	// AOI number of rows
			sendReg(os, 0xf3, (byte) (1 | 0x80));
			sendReg(os, 0xf4, (byte) (state1.aoiHeight>>0));
		}

		if (oldState == null || state1.digitalGain != oldState1.digitalGain) {
			// E.g. gain 2.0 gives code 1024, sent as 0x04 then 0x00.
			int gainCode = IntX.round(state1.digitalGain * 512.);
			sendReg(os, 0xd5, (byte) (gainCode >> 8));
			sendReg(os, 0xd6, (byte) (gainCode >> 0));
		}

		if (oldState == null || state1.subsample != oldState1.subsample) {
			// Vertical goes in the low nibble and horizontal in the high nibble. Download rebuilds
			// each factor as 1 << nibble, so only power-of-two factors round-trip.
			int isubs = (MathX.ilog2e((state1.subsample & 0x000000ff) >> 0) << 0)
				| (MathX.ilog2e((state1.subsample & 0x0000ff00) >> 8) << 4);
			sendReg(os, 0xdb, (byte) isubs);
		}

		if (oldState == null || state1.tecState != oldState1.tecState
		|| state1.tecSetpoint != oldState1.tecSetpoint
		|| state1.preampGain != oldState1.preampGain
		|| state1.fanControl != oldState1.fanControl) {
			// Bit 0 of initFpgaCtrl drives the TEC and bit 7 the fan; the whole byte is written to
			// register 0x0.
			if (state1.tecState == 0)
				initFpgaCtrl &= ~(1 << 0);
			else
				initFpgaCtrl |= (1 << 0);

			if (state1.fanControl == 0)
				initFpgaCtrl &= ~(1 << 7);
			else
				initFpgaCtrl |= (1 << 7);

			sendReg(os, 0x0, (byte) initFpgaCtrl);	// init FPGA_CTRL* register
		}

		if ((oldState == null) || (state1.hdrGain != oldState1.hdrGain))
			sendReg(os, 0xf7, (byte) (state1.hdrGain == 1 ? 0x72 : 0x60));

		return super.camUploadState(os, state1, oldState1);
	}

	@Override
	protected void camDownloadState(CameraState state)
	throws SerialControlException
	{
		RaptorOsprey3State state1 = (RaptorOsprey3State) state;
		long ticks;


		// The mask keeps each byte unsigned before shifting, so a byte above 0x7f cannot
		// sign-extend into the higher bits.
		ticks = ((0xffL & queryReg(0xed)) << 32)
			| ((0xffL & queryReg(0xee)) << 24)
			| ((0xffL & queryReg(0xef)) << 16)
			| ((0xffL & queryReg(0xf0)) << 8)
			| ((0xffL & queryReg(0xf1)) << 0);
		// Inverse of the upload conversion: 2,400,000 ticks / 80e6 × 1000 = 30 ms.
		state1.exposure = ticks / CLK * 1000.;	// exptime (ms)

		ticks = ((0xffL & queryReg(0xdd)) << 24)
			| ((0xffL & queryReg(0xde)) << 16)
			| ((0xffL & queryReg(0xdf)) << 8)
			| ((0xffL & queryReg(0xe0)) << 0);
		state1.framePeriod = ticks / CLK * 1000.;	// frame period (ms)

		// interrogate for itr or ffr mode
		int i = queryReg(0xd4) & 0xff;
		// FFR is tested before ITR because FFR sets bit 2 as well; checking bit 2 first would
		// report FFR as ITR.
		if ((i & 2) != 0)	// ffr
			state1.videoMode = IntX.CC('f','c');
		else if ((i & (1<<2)) != 0)	// itr
			state1.videoMode = IntX.CC('i','c');
		else
		if ((i & (1<<6)) != 0)
			state1.videoMode = IntX.CC('x','s');	// external trigger
		else
			state1.videoMode = IntX.CC('b','s');	// manual trigger

		state1.trigPolarity = (i & (1<<7)) != 0 ? 0x80 : 0x0;

		state1.digitalGain = (((queryReg(0xd5) & 0xff) << 8)
			| (queryReg(0xd6) & 0xff)) / 512.;

		state1.aoiLeft = ((queryReg(0xd9) & 0xff)<<8)
			| (queryReg(0xda) & 0xff);
		state1.aoiWidth = ((queryReg(0xd7) & 0xff)<<8)
			| (queryReg(0xd8) & 0xff);
		// Each indexed value is read by selecting its index in 0xf3 (without 0x80), writing 0 to
		// 0xf4, then reading 0x73. The low byte is read first: indexes 1/2 give the height and 3/4
		// give the top.
		sendReg(null, 0xf3, (byte) 1);
		sendReg(null, 0xf4, (byte) 0);
		i = queryReg(0x73) & 0xff;
		sendReg(null, 0xf3, (byte) 2);
		sendReg(null, 0xf4, (byte) 0);
		state1.aoiHeight = ((queryReg(0x73) & 0xff)<<8) | i;
		sendReg(null, 0xf3, (byte) 3);
		sendReg(null, 0xf4, (byte) 0);
		i = queryReg(0x73) & 0xff;
		sendReg(null, 0xf3, (byte) 4);
		sendReg(null, 0xf4, (byte) 0);
		state1.aoiTop = ((queryReg(0x73) & 0xff)<<8) | i;

		i = queryReg(0xdb);
		// The expression is (1 << low nibble) | ((1 << high nibble) << 8), so 0x11 becomes 0x202
		// (2×2).
		state1.subsample = (1 << ((i & 0x0f) >> 0)
			| (1 << ((i & 0xf0) >> 4)) << 8);

		// Register 0x0 uses the same bit layout as initFpgaCtrl: bit 0 for the TEC and bit 7 for
		// the fan.
		i = queryReg(0x0);
		if ((i & (1<<0)) == 0)
			state1.tecState = 0;
		else
			state1.tecState = 1;
		if ((i & (1<<7)) == 0)
			state1.fanControl = 0;
		else
			state1.fanControl = 1;

		state1.hdrGain = queryReg(0xf7) == 0x72 ? 1 : 0;

		super.camDownloadState(state1);
	}

	/**
	 * Returns true when IntX.compareInts of {1,2} against the stored fpgaVersions gives zero or
	 * more; setMuiDisable uses it to enable the fan control.
	 */
	private boolean isOspreyVersion12(CameraState state)
	{
		RaptorOsprey3State state1 = (RaptorOsprey3State) this.state;

		int i = IntX.compareInts(new int[] { 1,2 }, state1.fpgaVersions);

		if (i >= 0)
			return true;
		else
			return false;
	}

}
