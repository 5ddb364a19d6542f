/*
 * Edits four 32-bit register values of a Kxcdxxformat through number inputs stacked in one column,
 * added below the parent Kodak panel's fields. setMuiInput copies ToucanOpt and ToucanCoef1-3 into
 * the inputs, and getMuiInput copies them back; each then hands on to the parent for its own
 * fields. muiAction pulls the inputs into the format, refreshes enabling and passes the updated
 * format to the notifee.
 */
import java.awt.GridBagConstraints;

class KxcdxxformatKodakTcnPanel
	extends KxcdxxformatKodakPanel
	implements MuiInputee
{

	MuiNumInput ni_regtoucan0;
	MuiNumInput ni_regtoucan1;
	MuiNumInput ni_regtoucan2;
	MuiNumInput ni_regtoucan3;
	
	public KxcdxxformatKodakTcnPanel
		(MuiInputee ie, Kxcdxxformat vidformat)
	{
		super(ie, vidformat);
		MoiFrases fr = new MoiFrases(getClass());

		// Each input starts on a zero placeholder; the real values are loaded by the setMuiInput
		// call at the end of the constructor.
		ni_regtoucan0 =
			new MuiNumInput (
				this, fr, "Toucan Setup Register", null,
				new RefLongVar(0L), null, new MoiStrLong(16, true), null,
				MuiStyle.strWidth/2, false,
				11
			);
		ni_regtoucan1 =
			new MuiNumInput (
				this, fr, "Toucan K 1 Register", null,
				new RefLongVar(0L), null, new MoiStrLong(16, true), null,
				MuiStyle.strWidth/2, false,
				11
			);
		ni_regtoucan2 =
			new MuiNumInput (
				this, fr, "Toucan K 2 Register", null,
				new RefLongVar(0L), null, new MoiStrLong(16, true), null,
				MuiStyle.strWidth/2, false,
				11
			);
		ni_regtoucan3 =
			new MuiNumInput (
				this, fr, "Toucan K 3 Register", null,
				new RefLongVar(0L), null, new MoiStrLong(16, true), null,
				MuiStyle.strWidth/2, false,
				11
			);

		AwtX.gridBagAdd
			(this, 0, GridBagConstraints.RELATIVE, 1, 1,
			 GridBagConstraints.EAST, ni_regtoucan0);
		AwtX.gridBagAdd
			(this, 0, GridBagConstraints.RELATIVE, 1, 1,
			 GridBagConstraints.EAST, ni_regtoucan1);
		AwtX.gridBagAdd
			(this, 0, GridBagConstraints.RELATIVE, 1, 1,
			 GridBagConstraints.EAST, ni_regtoucan2);
		AwtX.gridBagAdd
			(this, 0, GridBagConstraints.RELATIVE, 1, 1,
			 GridBagConstraints.EAST, ni_regtoucan3);

		// Runs only after all four inputs exist, because setMuiInput skips its own part while they
		// are null.
		setMuiDisable();
		setMuiInput();
	}

	@Override
	void setMuiDisable() {
		super.setMuiDisable();
	}

	@Override
	void getMuiInput() {
		// The (int) cast keeps the low 32 bits, so an entry of 0xFFFFFFFF is stored as -1.
		vidformat.ToucanOpt= (int)((RefLong)ni_regtoucan0.getTheVar()).get();
		vidformat.ToucanCoef1= (int)((RefLong)ni_regtoucan1.getTheVar()).get();
		vidformat.ToucanCoef2= (int)((RefLong)ni_regtoucan2.getTheVar()).get();
		vidformat.ToucanCoef3= (int)((RefLong)ni_regtoucan3.getTheVar()).get();
		super.getMuiInput();
	}

	@Override
	void setMuiInput() {
		// The inputs stay null until the constructor assigns them, so a call made before then
		// updates only the parent's fields.
		if (ni_regtoucan0 != null) {
			// Masking with 0xFFFFFFFFL reads the int as unsigned, so -1 becomes 4294967295 instead
			// of a negative long.
			ni_regtoucan0.setVar(
				new RefLongVar(((long)vidformat.ToucanOpt) & 0xFFFFFFFFL));
			ni_regtoucan1.setVar(
				new RefLongVar(((long)vidformat.ToucanCoef1) & 0xFFFFFFFFL));
			ni_regtoucan2.setVar(
				new RefLongVar(((long)vidformat.ToucanCoef2) & 0xFFFFFFFFL));
			ni_regtoucan3.setVar(
				new RefLongVar(((long)vidformat.ToucanCoef3) & 0xFFFFFFFFL));
		}
		super.setMuiInput();
	}

    @Override
    public Kxcdxxformat getTheVar(){
        return vidformat;
    }

    @Override
    public void setVar(Kxcdxxformat vidformat) {
		this.vidformat = vidformat;
		setMuiInput();
		setMuiDisable();
    }

    @Override
    public synchronized void muiAction(Object src, Object dat, Object extra) {
        getMuiInput();
	setMuiDisable();
        if (notifee != null)  notifee.muiAction(this, vidformat, null);
    }
}
