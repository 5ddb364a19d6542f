/*
 * Builds an editing panel for a KodakToucanParms, with one input per setting spread over four card
 * pages. Each input is seeded with a copy of a parms value. getMuiInput copies every input back
 * into parms and mode, setMuiInput pushes parms and mode back into the inputs, and setMuiDisable
 * makes either the value fields or the register fields editable, depending on mode and enabled.
 * Every edit reaches muiAction, which reads the inputs, recomputes the register values when in
 * values mode, refreshes the inputs and passes the edited parms to the notifee. The parms object
 * given to the constructor is edited in place throughout.
 */
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

/**
 * The panel is the MuiInputee of every input it creates, so all edits arrive through muiAction.
 */
class KodakToucanPanel extends MuiPanel implements MuiInputee {
	MuiInputee notifee;
	/**
	 * The caller's settings object, updated in place; setParms copies into it rather than
	 * replacing it, and getTheParms returns it.
	 */
	KodakToucanParms parms;

	MuiNumInput[] ni_wbratio = new MuiNumInput[3];

	MuiOnInput on_clipon2;
	MuiOnInput on_detailonly;
	MuiOnInput on_edgeonly;
	MuiListInput lst_sharpgain;
	MuiNumInput ni_blacksetup;
	/**
	 * Indexed [output row][input column], the same way as parms.colormatrix.
	 */
	MuiNumInput[][] ni_colormatrix = new MuiNumInput[3][3];
	MuiNumInput ni_hue;
	MuiNumInput ni_saturation;
	MuiNumInput[] ni_coefficients = new MuiNumInput[3];
	MuiNumInput ni_coefblugain;
	MuiNumInput ni_numgain;
	MuiNumInput ni_bayerphase;
	/**
	 * Null unless the constructor was given viewRegs; every use checks for null first.
	 */
	MuiListInput lst_mode;

	/**
	 * Read together with mode in setMuiDisable; only setEnabled changes it.
	 */
	boolean enabled = true;
	// 99 = values mode, 114 = registers mode.
	int mode = 99;

	/**
	 * Every input must exist before getMuiInput and setMuiDisable run, because both touch every
	 * field; the mode list is the only input that may be absent.
	 */
	public KodakToucanPanel(MuiInputee notifee, KodakToucanParms parms,
	boolean viewRegs) {
		this.notifee = notifee;
		this.parms = parms;

		MoiFrases f = new MoiFrases(getClass());

		String manualString =
		"See the Redlake (Kodak) MASD Toucan module's manual for more information.";
		String tipString =
		"Adjustment of the Toucan module's operating mode.";

		// The RefDblVar holds its own copy of the primitive value, which is why values are copied
		// both ways by getMuiInput and setMuiInput.
		ni_wbratio[0] = new MuiNumInput(this, f, "Red Balance Ratio",
		"Toucan Red Balance Ratio", new RefDblVar(parms.wbratio[0]),
		new MoiConstraintDbl(0.0, 100.0), new MoiStrDbl(102, 3,
		MuiStyle.intWidth), new MoiIncDecDbl(0.1), MuiStyle.intWidth,
		-1069481952);
		ni_wbratio[0].setTip(f, tipString + "  " + manualString);
		ni_wbratio[1] = new MuiNumInput(this, f, "Green Balance Ratio",
		"Toucan Green Balance Ratio", new RefDblVar(parms.wbratio[1]),
		new MoiConstraintDbl(0.0, 100.0), new MoiStrDbl(102, 3,
		MuiStyle.intWidth), new MoiIncDecDbl(0.1), MuiStyle.intWidth,
		-1069481952);
		ni_wbratio[1].setTip(f, tipString + "  " + manualString);
		ni_wbratio[2] = new MuiNumInput(this, f, "Blue Balance Ratio",
		"Toucan Blue Balance Ratio", new RefDblVar(parms.wbratio[2]),
		new MoiConstraintDbl(0.0, 100.0), new MoiStrDbl(102, 3,
		MuiStyle.intWidth), new MoiIncDecDbl(0.1), MuiStyle.intWidth,
		-1069481952);
		ni_wbratio[2].setTip(f, tipString + "  " + manualString);

		String[] in = {"Ri", "Gi", "Bi"};
		String[] out = {"Ro", "Go", "Bo"};
		for (int i = 0; i < 3; ++i) {
			for (int j = 0; j < 3; ++j) {
				// Row i is the output channel and column j the input channel, so i=0, j=1 gives
				// the title "Gi·Ro".
				String title = in[j] + "\u00b7" + out[i];
				ni_colormatrix[i][j] = new MuiNumInput(this, null,
				title, "Toucan " + title, new RefDblVar(parms.colormatrix[i][j]),
				new MoiConstraintDbl(-10.0, 10.0), new MoiStrDbl(102, 3,
				MuiStyle.intWidth * 3 / 4), new MoiIncDecDbl(0.1),
				MuiStyle.intWidth * 3 / 4, -1069481984);
				ni_colormatrix[i][j].setTip(f, tipString + "  " + manualString);
			}
		}

		on_clipon2 = new MuiOnInput(this, new RefIntVar(parms.clipon2),
		-1, 1, f, "Clip Saturated", "Toucan Clip Saturated", true, true,
		48);
		on_clipon2.setTip(f, tipString + "  " + manualString);
		on_detailonly = new MuiOnInput(this, new RefIntVar(parms.detailonly),
		-1, 1, f, "Detail Only", "Toucan Detail Only", true, true,
		48);
		on_detailonly.setTip(f, tipString + "  " + manualString);
		on_edgeonly = new MuiOnInput(this, new RefIntVar(parms.edgeonly),
		-1, 1, f, "Med. Edge Only", "Toucan Med. Edge Only", true, true,
		48);
		on_edgeonly.setTip(f, tipString + "  " + manualString);
		lst_sharpgain = new MuiListInput(this, new RefIntVar(parms.sharpgain),
		f, "Sharp Gain", "Toucan Sharp Gain", MuiStyle.intWidth, true,
		32);
		// The list stores the index 0..3 in parms.sharpgain, not the gain shown; picking "1.5"
		// stores 3.
		lst_sharpgain.addItem(f, "0.0", 0);
		lst_sharpgain.addItem(f, "0.5", 1);
		lst_sharpgain.addItem(f, "1.0", 2);
		lst_sharpgain.addItem(f, "1.5", 3);
		lst_sharpgain.fixVar();
		lst_sharpgain.setTip(f, tipString + "  " + manualString);
		ni_blacksetup = new MuiNumInput(this, f, "Black Setup",
		"Toucan Black Setup", new RefIntVar(parms.blacksetup),
		new MoiConstraintLong(0, 127), new MoiStrLong(10),
		new MoiIncDecLong(1), MuiStyle.intWidth, -1069481952);
		ni_blacksetup.setTip(f, tipString + "  " + manualString);

		// Hue is kept in radians within ±2π, and each step is 5 degrees converted to radians.
		ni_hue = new MuiNumInput(this, f, "Hue", "Toucan Hue",
		new RefDblVar(parms.hue), new MoiConstraintDblAngle(-2.0*Math.PI,
		2.0*Math.PI), new MoiStrDblAngle(2, MuiStyle.intWidth, true, true),
		new MoiIncDecDblAngle(MathX.toRadians(5.0)), MuiStyle.intWidth,
		-1069481952);
		ni_hue.setTip(f, tipString + "  " + manualString);

		ni_saturation = new MuiNumInput(this, f, "Saturation",
		"Toucan Saturation", new RefDblVar(parms.saturation),
		new MoiConstraintDbl(0.0, 200.0), new MoiStrDbl(102, 2,
		MuiStyle.intWidth), new MoiIncDecDbl(5.0), MuiStyle.intWidth,
		-1069481952);
		ni_saturation.setUnits(f, "%");
		ni_saturation.setTip(f, tipString + "  " + manualString);

		ni_coefblugain = new MuiNumInput(this, f, "BGAIN", "Toucan BGAIN",
		new RefIntVar(parms.coefbluegain[0]), new MoiConstraintLong(0, 3),
		new MoiStrLong(10), new MoiIncDecLong(1), MuiStyle.intWidth,
		-1069481952);
		ni_coefblugain.setTip(f, tipString + "  " + manualString);
		// No constraint or step is given because this field only displays the float held in
		// numericgain[0].
		ni_numgain = new MuiNumInput(this, f, "Numeric Gain",
		"Toucan Numeric Gain", new RefFltVar(parms.numericgain[0]),
		null, new MoiStrDbl(102, 2, MuiStyle.intWidth),
		null, MuiStyle.intWidth, false, 43);
		ni_numgain.setTip(f, tipString + "  " + manualString);
		// The register coefficients accept 0 to 0x3fffffff and are editable only in registers
		// mode.
		ni_coefficients[0] = new MuiNumInput(this, f, "K 01", "Toucan K 01",
		new RefIntVar(parms.coefficients[0]), new MoiConstraintLong(0, 0x3fffffff),
		new MoiStrLong(16), new MoiIncDecLong(1), MuiStyle.intWidth,
		-1069481952);
		ni_coefficients[1] = new MuiNumInput(this, f, "K 10", "Toucan K 10",
		new RefIntVar(parms.coefficients[1]), new MoiConstraintLong(0, 0x3fffffff),
		new MoiStrLong(16), new MoiIncDecLong(1), MuiStyle.intWidth,
		-1069481952);
		ni_coefficients[2] = new MuiNumInput(this, f, "K 11", "Toucan K 11",
		new RefIntVar(parms.coefficients[2]), new MoiConstraintLong(0, 0x3fffffff),
		new MoiStrLong(16), new MoiIncDecLong(1), MuiStyle.intWidth,
		-1069481952);
		ni_coefficients[0].setTip(f, tipString + "  " + manualString);
		ni_coefficients[1].setTip(f, tipString + "  " + manualString);
		ni_coefficients[2].setTip(f, tipString + "  " + manualString);

		// Without viewRegs, mode stays 99, so the register fields stay read-only and are
		// recomputed after every edit.
		if (viewRegs) {
			// The listeners will setMuiDisable() and calcColorValues() if mode is
			// changed.
			lst_mode = new MuiListInput(this, new RefIntVar(mode), f, "Mode",
			"Toucan Mode", MuiStyle.intWidth, true, 32);
			lst_mode.addItem(f, "Values", 99);
			lst_mode.addItem(f, "Registers", 114);
			lst_mode.fixVar();
			lst_mode.setTip(f, tipString + "  " + manualString);
		}

		ni_bayerphase = new MuiNumInput(this, f, "Bayer Phase",
		"Toucan Bayer Phase", new RefIntVar(parms.bayerphase),
		new MoiConstraintLong(0, 3),
		new MoiStrLong(10), new MoiIncDecLong(1), MuiStyle.intWidth,
		-1069481952);
		ni_bayerphase.setTip(f, tipString + "  " + manualString);

		// Syncs parms and mode from the new inputs, then sets which fields are active for the
		// current mode.
		getMuiInput();
		setMuiDisable();

		// Assemble the panel.

		MuiBoxN boxV = new MuiBoxN(f, "", new GridBagLayout(), 65536);
		MuiBoxN boxM = new MuiBoxN(f, "", new GridBagLayout(), 65536);
		MuiBoxN boxR = new MuiBoxN(f, "", new GridBagLayout(), 65536);
		MuiBoxN boxO = new MuiBoxN(f, "", new GridBagLayout(), 65536);

		// The values page: balance ratios, hue and saturation, all editable only in mode 99.
		AwtX.gridBagAdd(boxV, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, ni_wbratio[0]);
		AwtX.gridBagAdd(boxV, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, ni_wbratio[1]);
		AwtX.gridBagAdd(boxV, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, ni_wbratio[2]);
		AwtX.gridBagAdd(boxV, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, ni_hue);
		AwtX.gridBagAdd(boxV, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, ni_saturation);

		// Added row by row, so the three Ro inputs come first, then Go, then Bo.
		AwtX.gridBagAdd(boxM, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, ni_colormatrix[0][0]);
		AwtX.gridBagAdd(boxM, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, ni_colormatrix[0][1]);
		AwtX.gridBagAdd(boxM, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, ni_colormatrix[0][2]);
		AwtX.gridBagAdd(boxM, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, ni_colormatrix[1][0]);
		AwtX.gridBagAdd(boxM, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, ni_colormatrix[1][1]);
		AwtX.gridBagAdd(boxM, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, ni_colormatrix[1][2]);
		AwtX.gridBagAdd(boxM, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, ni_colormatrix[2][0]);
		AwtX.gridBagAdd(boxM, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, ni_colormatrix[2][1]);
		AwtX.gridBagAdd(boxM, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, ni_colormatrix[2][2]);

		// The registers page starts with the mode selector when one was created.
		if (lst_mode != null)
			AwtX.gridBagAdd(boxR, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, lst_mode);
		AwtX.gridBagAdd(boxR, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, ni_coefficients[0]);
		AwtX.gridBagAdd(boxR, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, ni_coefficients[1]);
		AwtX.gridBagAdd(boxR, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, ni_coefficients[2]);
		AwtX.gridBagAdd(boxR, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, ni_coefblugain);
		AwtX.gridBagAdd(boxR, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, ni_numgain);

		AwtX.gridBagAdd(boxO, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, on_clipon2);
		AwtX.gridBagAdd(boxO, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, on_detailonly);
		AwtX.gridBagAdd(boxO, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, on_edgeonly);
		AwtX.gridBagAdd(boxO, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, lst_sharpgain);
		AwtX.gridBagAdd(boxO, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, ni_blacksetup);
		AwtX.gridBagAdd(boxO, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, ni_bayerphase);

		// Four pages: values, matrix, options and registers.
		MuiCard cardBox = new MuiCard(393216);
		cardBox.addCard(f, "V", boxV);
		cardBox.addCard(f, "M", boxM);
		cardBox.addCard(f, "O", boxO);
		cardBox.addCard(f, "R", boxR);

		swingSetLayout(new BorderLayout());
		swingAdd(BorderLayout.CENTER, cardBox);

		// In values mode the register fields are computed at once, so they match the value inputs
		// from the start.
		if (mode == 99) {
			calcColorValues();
			setMuiInput();
		}
	}

	/**
	 * Returns early when the state is unchanged, so repeated calls do no widget work.
	 */
	@Override
	public void setEnabled(boolean yes) {
		if (enabled == yes)
			return;
		enabled = yes;
		setMuiDisable();
	}

	/**
	 * Besides the settings, this also reads mode from the mode list; muiAction depends on it
	 * running before setMuiDisable so that a mode change takes effect.
	 */
	private void getMuiInput() {
		for (int i = 0; i < 3; ++i) {
			parms.wbratio[i] = ((RefDbl)ni_wbratio[i].getTheVar()).get();
			parms.colormatrix[i][0] = ((RefDbl)ni_colormatrix[i][0].getTheVar()).get();
			parms.colormatrix[i][1] = ((RefDbl)ni_colormatrix[i][1].getTheVar()).get();
			parms.colormatrix[i][2] = ((RefDbl)ni_colormatrix[i][2].getTheVar()).get();
			parms.coefficients[i] = ((RefInt)ni_coefficients[i].getTheVar()).get();
		}
		parms.hue = ((RefDbl)ni_hue.getTheVar()).get();
		parms.saturation = ((RefDbl)ni_saturation.getTheVar()).get();
		parms.coefbluegain[0] = ((RefInt)ni_coefblugain.getTheVar()).get();
		parms.numericgain[0] = ((RefFlt)ni_numgain.getTheVar()).get();
		parms.bayerphase = ((RefInt)ni_bayerphase.getTheVar()).get();

		parms.clipon2 = on_clipon2.getTheVar().get();
		parms.detailonly = on_detailonly.getTheVar().get();
		parms.edgeonly = on_edgeonly.getTheVar().get();
		parms.sharpgain = lst_sharpgain.getTheVar().get();
		parms.blacksetup = ((RefInt)ni_blacksetup.getTheVar()).get();

		if (lst_mode != null)
			mode = lst_mode.getTheVar().get();
	}

	/**
	 * The reverse of getMuiInput; it must follow calcColorValues so the register fields show the
	 * newly computed values.
	 */
	private void setMuiInput() {
		for (int i = 0; i < 3; ++i) {
			ni_wbratio[i].updateVar(parms.wbratio[i]);
			ni_colormatrix[i][0].updateVar(parms.colormatrix[i][0]);
			ni_colormatrix[i][1].updateVar(parms.colormatrix[i][1]);
			ni_colormatrix[i][2].updateVar(parms.colormatrix[i][2]);
			ni_coefficients[i].updateVar(parms.coefficients[i]);
		}
		ni_hue.updateVar(parms.hue);
		ni_saturation.updateVar(parms.saturation);
		ni_coefblugain.updateVar(parms.coefbluegain[0]);
		ni_numgain.updateVar(parms.numericgain[0]);
		ni_bayerphase.updateVar(parms.bayerphase);

		on_clipon2.updateVar(parms.clipon2);
		on_detailonly.updateVar(parms.detailonly);
		on_edgeonly.updateVar(parms.edgeonly);
		lst_sharpgain.updateVar(parms.sharpgain);
		ni_blacksetup.updateVar(parms.blacksetup);

		if (lst_mode != null)
			lst_mode.updateVar(mode);
	}

	/**
	 * Value fields are active only in mode 99 and register fields only in mode 114, while the
	 * shared options depend on enabled alone; when the panel is disabled, every field is inactive
	 * whatever the mode.
	 */
	private void setMuiDisable() {
		for (int i = 0; i < 3; ++i) {
			ni_wbratio[i].setActive(enabled && mode == 99, 0);
			ni_colormatrix[i][0].setActive(enabled && mode == 99, 0);
			ni_colormatrix[i][1].setActive(enabled && mode == 99, 0);
			ni_colormatrix[i][2].setActive(enabled && mode == 99, 0);
			ni_coefficients[i].setActive(enabled && mode == 114, 0);
		}
		ni_hue.setActive(enabled && mode == 99, 0);
		ni_saturation.setActive(enabled && mode == 99, 0);
		ni_coefblugain.setActive(enabled && mode == 114, 0);
		// The numeric gain is computed, never edited.
		ni_numgain.setActive(false, 3);

		on_clipon2.setActive(enabled, 0);
		on_detailonly.setActive(enabled, 0);
		on_edgeonly.setActive(enabled, 0);
		lst_sharpgain.setActive(enabled, 0);
		ni_blacksetup.setActive(enabled, 0);
		ni_bayerphase.setActive(enabled, 0);

		if (lst_mode != null)
			lst_mode.setActive(enabled, 0);
	}

	/**
	 * Order matters: read the inputs, update field activity if the mode list fired, recompute
	 * registers in values mode, refresh the inputs, then notify. In registers mode the typed
	 * register values are kept as entered.
	 */
	@Override
	public void muiAction(Object source, Object event, Object obj) {
		if (source instanceof MuiInput)
			getMuiInput();

		if (source.equals(lst_mode))
			setMuiDisable();

		if (mode == 99) {
			calcColorValues();
			setMuiInput();
		}

		if (notifee != null)
			notifee.muiAction(this, parms, null);
	}

	/**
	 * A failure is posted to the error log instead of thrown, so the panel keeps running with
	 * whatever parms then holds.
	 */
	private void calcColorValues() {
		String errs = parms.calcColorValues();
		if (errs != null)
			MuiSystem.theErrorLog.postError(this, new Frase(errs));
	}

	/**
	 * Copying keeps the same parms reference for the inputs, the notifee and any holder of
	 * getTheParms. Mode is panel state and is not copied, so in values mode the incoming register
	 * values are replaced by recomputed ones.
	 */
	public void setParms(KodakToucanParms parms) {
		KodakToucanParms.copy(parms, this.parms);

		if (mode == 99)
			calcColorValues();

		setMuiDisable();
		setMuiInput();
	}

	/**
	 * Returns the live object the panel edits, not a snapshot.
	 */
	public KodakToucanParms getTheParms() {
		return parms;
	}
}
