/*
 * Builds a camera-adjust panel whose widgets edit a PIXCIDXXCtec1300State and turn it into the
 * PRINC control word, reset and integration counts, and capture dimensions of a Kpxvidstate.
 * Widget events pass through muiAction into getMuiInput, which copies every widget value into
 * adjstate before the superclass acts. widgetsToCameraAndFormat packs adjstate into the format,
 * and formatToCameraAndWidgets decodes it back. Both directions end with framemode, which derives
 * field periodicity from the final PRINC bits. On dispose a clone of adjstate goes into the shared
 * keeper slot for this unit, and a later panel opened with options bit 0 clear starts from it.
 */
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

class PIXCIDXXCtec1300Adjust2 extends XCAPCaptureAdjustPanel implements
MuiInputee {
	/**
	 * Each list stores the item code given to addItem, either a character such as 'i' or a bit
	 * pattern, and adjstate keeps that code unchanged.
	 */
	MuiListInput lst_expmode, lst_binning, lst_bit6, lst_divisor,
			lst_triggerinput;

	MuiDoxInput dox_mode;

	MuiNumInput ni_princ, ni_exsync;

	PIXCIDXXCtec1300State adjstate;

	MuiCard card, card0;

	public PIXCIDXXCtec1300Adjust2(MuiFrame frame, Kpxlib kpxlib,
			VideoImageObj image0Object, ImageVorkerVideo ivv0, int options,
			int submodel, String title) {
		super(frame, kpxlib, image0Object, ivv0, true, options);
		// With bit 0 of options clear and a kept state for this unit, edits start from a clone, so
		// the kept copy changes only when dispose stores it back.
		if ((options & 1) == 0
				&& PIXCIDXXCtec1300Parms.keeper.adjstate[getUnitID()] != null) {
			captadjparms = adjstate = (PIXCIDXXCtec1300State) PIXCIDXXCtec1300Parms.keeper.adjstate[getUnitID()]
					.clone();
		} else {
			captadjparms = adjstate = new PIXCIDXXCtec1300State();
		}
		MoiFrases fm = new MoiFrases(this.getClass());

		// Each widget's RefIntVar is seeded from adjstate, so the panel opens showing the kept or
		// default state.
		dox_mode = new MuiDoxInput(this, new RefIntVar(adjstate.trigmode), -1,
				true, 131072);
		dox_mode.add(fm, "Single Shot", 's', true);
		dox_mode.add(fm, "Continuous", 'c', true);
		dox_mode.fixVar();
		dox_mode.setTip(
				fm,
				"In camera modes where initiation of each exposure is controlled externally (to the camera), whether the imaging board is to continuously generate periodic exposure pulses.");

		lst_triggerinput = new MuiListInput(this, new RefIntVar(
				adjstate.triginput), fm, "Trigger Input",
				MuiStyle1.intWidth, true, 32);
		lst_triggerinput.addItem(fm, "None", 'n');
		lst_triggerinput.addItem(fm, "Rising Edge", '+');
		lst_triggerinput.addItem(fm, "Falling Edge", '-');
		lst_triggerinput.fixVar();
		lst_triggerinput
				.setTip(
						fm,
						"In camera modes where initiation of each exposure is controlled externally (to the camera), how each single exposure is to be triggered: By clicking Snap (no external trigger), the rising edge of an external trigger, or the falling edge of an external trigger.");

		// The 0..65535 range fits the 16-bit fields this value is written to; for example 65535 is
		// stored as short -1 and read back as 65535 through & 0xFFFF.
		ni_exsync = new MuiNumInput(this, fm, "Integration Period", null,
				new RefIntVar(adjstate.exsync), new MoiConstraintLong(0L,
						65535L), new MoiStrLong(10), null,
				MuiStyle1.intWidth, -1069547480);

		ni_princ = new MuiNumInput(this, fm, "Reset Duration", null,
				new RefIntVar(adjstate.princ), new MoiConstraintLong(0L,
						65535L), new MoiStrLong(10), null,
				MuiStyle1.intWidth, -1069547480);

		lst_expmode = new MuiListInput(this, new RefIntVar(adjstate.expmode),
				fm, "Exposure Mode", MuiStyle1.intWidth, true,
				32);
		lst_expmode.addItem(fm, "Real Time", 'r');
		lst_expmode.addItem(fm, "Integration", 'i');
		lst_expmode.fixVar();

		lst_binning = new MuiListInput(this, new RefIntVar(adjstate.binning),
				fm, "Binning", MuiStyle1.intWidth, true,
				32);
		// Each binning code carries the factor in both bytes; 0x404 & 0xF gives 4, which divides
		// the sensor dimensions when binning changes.
		lst_binning.addItem(fm, "1 " + "\u00d7" + " 1", 0x101);
		lst_binning.addItem(fm, "2 " + "\u00d7" + " 2", 0x202);
		lst_binning.addItem(fm, "4 " + "\u00d7" + " 4", 0x404);
		lst_binning.addItem(fm, "8 " + "\u00d7" + " 8", 0x808);
		lst_binning.fixVar();

		lst_divisor = new MuiListInput(this, new RefIntVar(adjstate.divisor),
				fm, "Factor by", MuiStyle1.intWidth, true,
				32);
		// Each divisor code is already the PRINC bit pattern it selects, so "16" puts 0x200
		// straight into PRINC.
		lst_divisor.addItem(fm, "1", 0x0);
		lst_divisor.addItem(fm, "2", 0x80);
		lst_divisor.addItem(fm, "4", 0x100);
		lst_divisor.addItem(fm, "8", 0x180);
		lst_divisor.addItem(fm, "16", 0x200);
		lst_divisor.addItem(fm, "32", 0x280);
		lst_divisor.addItem(fm, "64", 0x300);
		lst_divisor.addItem(fm, "128", 0x380);
		lst_divisor.fixVar();

		lst_bit6 = new MuiListInput(this, new RefIntVar(adjstate.bit6), fm,
				"Integration Timing Source", MuiStyle1.intWidth, true,
				32);
		// "V" stores 0x40, which is PRINC bit 6; decoding PRINC & 0x40 yields the same 0x40 or 0,
		// so the list can show it again.
		lst_bit6.addItem(fm, "V", 0x40);
		lst_bit6.addItem(fm, "2 " + "\u00d7" + " H", 0);
		lst_bit6.fixVar();

		// Copies the initial widget values into adjstate before setMuiDisable reads
		// adjstate.expmode, so every widget must already exist at this point.
		getMuiInput(null);
		setMuiDisable(camstate);
		MuiBoxN box_exp = new MuiBoxN(fm, "Exposure & Rate", new GridBagLayout());
		AwtX.gridBagAdd(box_exp, 0, -1, 1, 1, GridBagConstraints.EAST, ni_princ);
		AwtX.gridBagAdd(box_exp, 0, -1, 1, 1, GridBagConstraints.EAST, ni_exsync);
		AwtX.gridBagAdd(box_exp, 0, -1, 1, 1, GridBagConstraints.EAST, lst_divisor);
		AwtX.gridBagAdd(box_exp, 0, -1, 1, 1, GridBagConstraints.EAST, lst_bit6);
		MuiBoxN box_trig = new MuiBoxN(fm, "Trigger", new GridBagLayout());
		AwtX.gridBagAdd(box_trig, 0, -1, 1, 1, GridBagConstraints.EAST, lst_triggerinput);
		AwtX.gridBagAdd(box_trig, 0, -1, 1, 1, GridBagConstraints.EAST, dox_mode,
				MuiStyle.getScaledVerticalInsets(50));
		MuiBoxN box_res = new MuiBoxN(fm, "Resolution", new GridBagLayout(),
				3407872);
		AwtX.gridBagAdd(box_res, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_aoiall,
				MuiStyle.getScaledVerticalInsets());
		AwtX.gridBagAdd(box_res, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_aoisub);

		card0 = new MuiCard(393216);
		card0.addCard(fm, "Buf", "Capt Buf", box_bufs);
		card0.addCard(fm, "Exp", "Capt Exp", box_exp);
		card0.addCard(fm, "Trig", "Capt Trig", box_trig);
		card = new MuiCard(1310720);
		card.addCard(
				fm,
				"Capt",
				new MuiBox1(fm, "Capture", new MuiBorderPanel(null, null, card0,
						null, box_live)));
		card.addCard(fm, "Preset", pan_saved);
		MuiPanel pan_mode = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(pan_mode, 0, -1, 1, 1, GridBagConstraints.EAST, lst_expmode);
		AwtX.gridBagAdd(pan_mode, 0, -1, 1, 1, GridBagConstraints.EAST, lst_binning);

		swingSetLayout(new BorderLayout());
		swingAdd(
				"West",
				new MuiBox1(image0Object == null ? kpxlib.getBoardName()
						: kpxlib.modelName(kpxlib.getConfModel(image0Object
								.getUnitID()), true), card));
		swingAdd("Center", new MuiBox1(title, pan_mode));
		pack();
		setVisible(true);

		// Called last, once every widget, card and layout has been built and the panel is visible.
		super.setHooks();
	}

	public void dispose() {
		if (adjstate != null) // if not already deleted
		{
			// A clone is stored, so the kept copy does not share an object with this panel's
			// state.
			PIXCIDXXCtec1300Parms.keeper.adjstate[getUnitID()] = (PIXCIDXXCtec1300State) adjstate
					.clone();
		}
		super.dispose();
	}

	public static int getAdjustPanelType() {
		return TYPECAMERACUSTOM;
	}

	/**
	 * Reads every widget whatever the source is; the numeric inputs need a cast to RefInt before
	 * get.
	 */
	void getMuiInput(Object source) {
		// Pick up changes to interface
		adjstate.expmode = lst_expmode.getTheVar().get();
		adjstate.binning = lst_binning.getTheVar().get();
		adjstate.divisor = lst_divisor.getTheVar().get();
		adjstate.bit6 = lst_bit6.getTheVar().get();
		adjstate.triginput = lst_triggerinput.getTheVar().get();
		adjstate.trigmode = dox_mode.getTheVar().get();
		adjstate.princ = ((RefInt) ni_princ.getTheVar()).get();
		adjstate.exsync = ((RefInt) ni_exsync.getTheVar()).get();
		super.getMuiInput(source);
	}

	/**
	 * Pushes adjstate back into every widget, the reverse of getMuiInput, then lets the superclass
	 * update its own widgets.
	 */
	void setMuiInput() {
		// Make changes take effect on screen
		lst_expmode.updateVar(adjstate.expmode);
		lst_binning.updateVar(adjstate.binning);
		lst_divisor.updateVar(adjstate.divisor);
		lst_bit6.updateVar(adjstate.bit6);
		ni_princ.updateVar(adjstate.princ);
		ni_exsync.updateVar(adjstate.exsync);
		lst_triggerinput.updateVar(adjstate.triginput);
		dox_mode.updateVar(adjstate.trigmode);
		super.setMuiInput();
	}

	/**
	 * Exposure mode and binning stay active; trigger input is turned off in every mode; the
	 * exposure and trigger-mode controls follow whether expmode holds 'i'.
	 */
	void setMuiDisable(CameraState camstate, Kpxvidstate kpxvidstate) {

		lst_expmode.setActive(true, 0);
		lst_binning.setActive(true, 0);
		lst_triggerinput.setActive(false, 0);
		// Exposure and trigger controls apply only in integration mode
		lst_divisor.setActive(adjstate.expmode == 'i', 0);
		lst_bit6.setActive(adjstate.expmode == 'i', 0);
		ni_princ.setActive(adjstate.expmode == 'i', 0);
		ni_exsync.setActive(adjstate.expmode == 'i', 0);
		dox_mode.setActive(adjstate.expmode == 'i', 0);

		// Do defaults last
		super.setMuiDisable(camstate, kpxvidstate);
	}

	void setMuiConstraints(CameraState camstate, Kpxvidstate kpxvidstate) {
		super.setMuiConstraints(camstate, kpxvidstate);
	}

	void widgetsToCameraAndFormat(CameraState camstate,
			Kpxvidstate kpxvidstate, Object source) {
		// A reset or integration count of 0 is raised to 1 before packing.
		adjstate.princ = Math.max(1, adjstate.princ);
		adjstate.exsync = Math.max(1, adjstate.exsync);

		int PRINC, subsample;
		// Map binning selection to subsample bits
		switch (adjstate.binning) {
		case 0x101:
			subsample = 0;
			break;
		case 0x202:
			subsample = 0x800;
			break;
		case 0x404:
			subsample = 0x8;
			break;
		case 0x808:
			subsample = 0x808;
			break;
		default:
			subsample = 0;
			break;
		}

		// The integration base 0x8406 sets 0x8000, which framemode tests, and 0x400, which the
		// decoder reads as integration. Real time uses 0x4 and forces counts of 1, single shot and
		// no trigger.
		if (adjstate.expmode == 'i') {
			kpxvidstate.vidformat.is.voffset = 1;
			PRINC = 0x8406 | subsample;
		} else {
			kpxvidstate.vidformat.is.voffset = 0;
			PRINC = 0x4 | subsample;
			adjstate.princ = 1;
			adjstate.exsync = 1;
			adjstate.trigmode = 's';
			adjstate.triginput = 'n';
		}

		// An external trigger edge forces continuous mode; in real time triginput is already 'n',
		// so trigmode stays 's'.
		if (adjstate.triginput != 'n')
			adjstate.trigmode = 'c';

		PRINC |= (adjstate.bit6 != 0) ? 0x40 : 0;
		// A divisor of 0 or an unknown code adds no bits.
		switch (adjstate.divisor) {
		case 0x80:
			PRINC |= 0x80;
			break;
		case 0x100:
			PRINC |= 0x100;
			break;
		case 0x180:
			PRINC |= 0x180;
			break;
		case 0x200:
			PRINC |= 0x200;
			break;
		case 0x280:
			PRINC |= 0x280;
			break;
		case 0x300:
			PRINC |= 0x300;
			break;
		case 0x380:
			PRINC |= 0x380;
			break;
		}

		// The narrowing casts keep the low 16 bits. Example: integration, 1×1, bit6 0, divisor 0,
		// no trigger, single shot gives 0x8406, which loses bit 1 below and ends as 0x8404.
		kpxvidstate.xcdxxformat.PRINC = (short) PRINC;
		kpxvidstate.xcdxxformat.prin = (short) adjstate.princ;
		kpxvidstate.xcdxxformat.exsync = (short) adjstate.exsync;

		// BINNING
		if (source.equals(lst_binning)) {
			kpxvidstate.vidformat.yviddim[1] = 1030 / (adjstate.binning & 0xF);
			kpxvidstate.vidformat.xviddim[1] = 1300 / (adjstate.binning & 0xF);
		}

		// Trigger input enable (bit 0) and edge select (bit 4)
		switch (adjstate.triginput) {
		case '+':
			kpxvidstate.xcdxxformat.PRINC |= 0x1;
			kpxvidstate.xcdxxformat.PRINC &= ~0x10;
			break;
		case '-':
			kpxvidstate.xcdxxformat.PRINC |= 0x1;
			kpxvidstate.xcdxxformat.PRINC |= 0x10;
			break;
		case 'n':
			kpxvidstate.xcdxxformat.PRINC &= ~0x1;
			break;
		}

		// The integration base already sets bit 1, so single shot must clear it explicitly here.
		switch (adjstate.trigmode) {
		case 'c':
			kpxvidstate.xcdxxformat.PRINC |= 0x2;
			break;
		case 's':
			kpxvidstate.xcdxxformat.PRINC &= ~0x2;
			break;
		}

		// Runs after PRINC is final so the periodicity matches the bits the superclass receives.
		framemode(kpxvidstate);
		super.widgetsToCameraAndFormat(camstate, kpxvidstate, source);
	}

	void cameraToFormatAndWidgets(CameraState camstate,
			Kpxvidstate kpxvidstate) {
		super.cameraToFormatAndWidgets(camstate, kpxvidstate);
	}

	void formatToCameraAndWidgets(CameraState camstate,
			Kpxvidstate kpxvidstate) {
		// Reads prin and exsync with & 0xFFFF, so values stored as negative shorts come back in
		// 0..65535.
		adjstate.trigmode = (kpxvidstate.xcdxxformat.PRINC & 0x2) != 0 ? 'c'
				: 's';
		adjstate.princ = kpxvidstate.xcdxxformat.prin & 0xFFFF;
		adjstate.exsync = kpxvidstate.xcdxxformat.exsync & 0xFFFF;
		// The thresholds are 1030/8 = 128, 1030/4 = 257 and 1030/2 = 515, so 257 rows decode as
		// 4×4 (0x404) and anything over 515 as 1×1.
		if (kpxvidstate.vidformat.yviddim[1] <= 128)
			adjstate.binning = 8 << 8 | 0x8;
		else if (kpxvidstate.vidformat.yviddim[1] <= 257)
			adjstate.binning = 4 << 8 | 0x4;
		else if (kpxvidstate.vidformat.yviddim[1] <= 515)
			adjstate.binning = 2 << 8 | 0x2;
		else
			adjstate.binning = 1 << 8 | 0x1;
		adjstate.expmode = (kpxvidstate.xcdxxformat.PRINC &
				0x400) != 0 ? 'i' : 'r';
		adjstate.bit6 = kpxvidstate.xcdxxformat.PRINC & 0x40;
		
		// Only bits 0 and 4 are tested, so all four combinations are covered: bit 0 set means an
		// edge, and bit 4 then picks falling.
		switch (kpxvidstate.xcdxxformat.PRINC
				& (0x10 | 0x1)) {
		case 0x1:
			adjstate.triginput = '+';
			break;
		case 0x10 | 0x1:
			adjstate.triginput = '-';
			break;
		case 0:
		case 0x10:
			adjstate.triginput = 'n';
			break;
		}

		framemode(kpxvidstate);
		super.formatToCameraAndWidgets(camstate, kpxvidstate);
	}

	/**
	 * Determine the field periodicity from the trigger, mode and reset bits.
	 * @param kpxvidstate
	 */
	private void framemode(Kpxvidstate kpxvidstate) {
		// With bit 0 set, bit 1 clear and bit 15 set the result is 2. Bits 1 and 15 set give 1,
		// and bit 15 with neither gives 4. The final check makes it 1 whenever bit 15 is clear, as
		// it always is in real time (base 0x4).
		if ((kpxvidstate.xcdxxformat.PRINC & 0x1) != 0
				&& (kpxvidstate.xcdxxformat.PRINC & 0x2) == 0
				&& (kpxvidstate.xcdxxformat.PRINC & 0x8000) != 0)
			kpxvidstate.vidformat.is.fieldperiodicity = 2;
		else if ((kpxvidstate.xcdxxformat.PRINC & 0x2) != 0
				&& (kpxvidstate.xcdxxformat.PRINC & 0x8000) != 0)
			kpxvidstate.vidformat.is.fieldperiodicity = 1;
		else
			kpxvidstate.vidformat.is.fieldperiodicity = 4;
		if ((kpxvidstate.xcdxxformat.PRINC & 0x8000) == 0)
			kpxvidstate.vidformat.is.fieldperiodicity = 1;
	}

	/**
	 * Widget changed: pick up its input, then let the superclass act on it.
	 */
	public void muiAction(Object source, Object action, Object extra) {
		// Only MuiInput sources refresh adjstate; every event then goes to the superclass's
		// muiAction1.
		if (source instanceof MuiInput)
			getMuiInput(source);
		super.muiAction1(source, action);
	}
}
