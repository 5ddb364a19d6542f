/*
 * Shows a Kxcdxxregs as number inputs: sixteen S5933, eight QL3025, ICD2053, LTC1448, Toucan
 * options and three Toucan coefficients, placed on a GridBagLayout. setMuiInput copies every
 * register into a fresh RefIntVar per input, so the inputs hold copies of the ints rather than
 * links into the arrays. muiAction does nothing, so data flows only from regs to the inputs, at
 * construction and on setKxcdxxregs.
 */
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

class KxcdxxregsPanel
	extends MuiPanel
	implements MuiInputee
{
	protected Kxcdxxregs regs;
	protected MuiNumInput[] ni_S5933 = new MuiNumInput[16];
	protected MuiNumInput[] ni_QL3025 = new MuiNumInput[8];
	protected MuiNumInput  ni_ICD2053;
	protected MuiNumInput  ni_LTC1448;
	protected MuiNumInput  ni_ToucanOpt;
	protected MuiNumInput[] ni_ToucanCoef = new MuiNumInput[3];

	public KxcdxxregsPanel(Kxcdxxregs regs) {
		// regs must be non-null, because the setMuiInput call at the end of the constructor reads
		// every field of it.
		this.regs = regs;

		MoiFrases fr = new MoiFrases(getClass());
		for (int i = 0; i < 16; i++) {
			ni_S5933[i] = new MuiNumInput(
				this, fr, "S5933 "+i, new RefIntVar(0),
				new MoiStrLong(16, true), MuiStyle.intWidth,
				3);
		}
		for (int i = 0; i < 8; i++) {
			ni_QL3025[i] = new MuiNumInput(
				this, fr, "QL3025 "+i, new RefIntVar(0),
				new MoiStrLong(16, true), MuiStyle.intWidth,
				3);
		}
		ni_ICD2053 = new MuiNumInput(
			this, fr, "ICD2053", new RefIntVar(0),
			new MoiStrLong(16, true), MuiStyle.intWidth,
			3);
		ni_LTC1448 = new MuiNumInput(
			this, fr, "LTC1448", new RefIntVar(0),
			new MoiStrLong(16, true), MuiStyle.intWidth,
			3);
		ni_ToucanOpt = new MuiNumInput(
			this, fr, "Toucan Options", new RefIntVar(0),
			new MoiStrLong(16, true), MuiStyle.intWidth,
			3);
		for (int i = 0; i < 3; i++) {
			ni_ToucanCoef[i] = new MuiNumInput(
				this, fr, "Toucan Coef "+i, new RefIntVar(0),
				new MoiStrLong(16, true), MuiStyle.intWidth,
				3);
		}
		// Each add passes 0 or 1 before the RELATIVE constraint, which splits the groups in two:
		// S5933 0-7 get 0 and 8-15 get 1, and QL3025 0-3 get 0 and 4-7 get 1.
		swingSetLayout(new GridBagLayout());
		for (int i = 0; i < 16; i++) {
			AwtX.gridBagAdd(
				this, (i<8? 0 : 1), GridBagConstraints.RELATIVE, 1, 1,
				GridBagConstraints.EAST, ni_S5933[i]
			);
		}
		for (int i=0; i<8; i++) {
			AwtX.gridBagAdd(
				this, (i<4? 0: 1), GridBagConstraints.RELATIVE, 1, 1,
				GridBagConstraints.EAST, ni_QL3025[i]
			);
		}
		AwtX.gridBagAdd(
			this, 1, GridBagConstraints.RELATIVE, 1, 1,
			GridBagConstraints.EAST, ni_ICD2053
		);
		AwtX.gridBagAdd(
			this, 1, GridBagConstraints.RELATIVE, 1, 1,
			GridBagConstraints.EAST, ni_LTC1448
		);
		AwtX.gridBagAdd(
			this, 0, GridBagConstraints.RELATIVE, 1, 1,
			GridBagConstraints.EAST, ni_ToucanOpt
		);
		for (int i = 0; i < 3; i++) {
			AwtX.gridBagAdd(
				this, 0, GridBagConstraints.RELATIVE, 1, 1,
				GridBagConstraints.EAST, ni_ToucanCoef[i]
			);
		}
		// Must follow the creation of every input, since setMuiInput calls setVar on all 30 of
		// them.
		setMuiInput();
	}

	private void setMuiInput() {
		for (int i = 0; i < 16; i++) {
			ni_S5933[i].setVar(new RefIntVar(regs.S5933[i]));
		}
		for (int i = 0; i < 8; i++) {
			ni_QL3025[i].setVar(new RefIntVar(regs.QL3025[i]));
		}
		ni_ICD2053.setVar(new RefIntVar(regs.ICD2053));
		ni_LTC1448.setVar(new RefIntVar(regs.LTC1448));
		ni_ToucanOpt.setVar(new RefIntVar(regs.ToucanOpt));
		for (int i = 0; i < 3; i++) {
			ni_ToucanCoef[i].setVar(new RefIntVar(regs.ToucanCoef[i]));
		}
	}

	/**
	 * Swaps the register set and reloads every input from it; the previous object is no longer
	 * referenced here.
	 */
	public void setKxcdxxregs(Kxcdxxregs regs) {
		this.regs = regs;
		setMuiInput();
	}

	public Kxcdxxregs getTheKxcdxxregs() {
		return regs;
	}

	@Override
	public void muiAction(Object src, Object data, Object extra) {
		return;
	}
}
