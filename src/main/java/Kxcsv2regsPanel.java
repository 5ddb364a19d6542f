/*
 * Shows a Kxcsv2regs snapshot in number fields, one per register element plus the two single-byte
 * values. setMuiInput copies values into the fields at construction and on setKxcsv2regs.
 * muiAction ignores input, so edits are never written back into regs.
 */
import java.awt.GridBagLayout;
import java.awt.GridBagConstraints;

class Kxcsv2regsPanel extends MuiPanel implements MuiInputee {


    protected Kxcsv2regs          regs     = new Kxcsv2regs();
    /**
     * Sized from the default Kxcsv2regs made by the field initializer, before the constructor
     * replaces regs, so a supplied object's arrays must be no longer than 32 and 37 entries.
     */
    protected MuiNumInput ni_bt819[] = new MuiNumInput[regs.bt819.length];
    protected MuiNumInput ni_saa7116[] = new MuiNumInput[regs.saa7116.length];
    protected MuiNumInput ni_formatoptions;
    protected MuiNumInput ni_gpiodata;

    public Kxcsv2regsPanel(Kxcsv2regs i_regs) {
        super();
        regs = i_regs;

        MoiFrases frases = new MoiFrases(getClass());

        for (int i = 0; i < regs.bt819.length; i++) {
            ni_bt819[i] = new MuiNumInput(this, frases, "Bt819 " + i, new RefIntVar(0), new MoiStrLong(16, true), MuiStyle.intWidth, 3);
        }
        for (int i = 0; i < regs.saa7116.length; i++) {
            ni_saa7116[i] = new MuiNumInput(this, frases, "SAA7116 " + i, new RefLongVar(0L), new MoiStrLong(16, true), MuiStyle.intWidth, 3);
        }
        ni_formatoptions = new MuiNumInput(this, frases, "FormatOptions", new RefIntVar(0), new MoiStrLong(16, true), MuiStyle.intWidth, 3);
        ni_gpiodata = new MuiNumInput(this, frases, "GPIO",        new RefIntVar(0), new MoiStrLong(16, true), MuiStyle.intWidth, 3);

        swingSetLayout(new GridBagLayout());
        // The first half of each array goes to column 0 and the rest to column 1. With 37 SAA7116
        // entries, 37/2 is 18, so entries 0 to 17 sit in column 0 and 18 to 36 in column 1.
        for (int i = 0; i < regs.bt819.length; i++) {
            AwtX.gridBagAdd(this,  i < regs.bt819.length / 2 ? 0 : 1,                          -1, 1, 1, GridBagConstraints.EAST, ni_bt819[i]);
        }
        for (int i = 0; i < regs.saa7116.length; i++) {
            AwtX.gridBagAdd(this,  i < regs.saa7116.length / 2 ? 0 : 1,                          -1, 1, 1, GridBagConstraints.EAST, ni_saa7116[i]);
        }
        AwtX.gridBagAdd(this,       0, -1, 1, 1, GridBagConstraints.EAST, ni_formatoptions);
        AwtX.gridBagAdd(this,       1, -1, 1, 1, GridBagConstraints.EAST, ni_gpiodata);

        setMuiInput();
    }

    private void setMuiInput() {
        for (int i = 0; i < regs.bt819.length; i++) {
            // Masking shows signed storage as unsigned: a byte of -1 displays as 255, and an int
            // of -1 becomes the long 4294967295, which is why the SAA7116 fields hold longs.
            ni_bt819[i].setVar(new RefIntVar(regs.bt819[i] & 0xff));
        }
        for (int i = 0; i < regs.saa7116.length; i++) {
            ni_saa7116[i].setVar(new RefLongVar(regs.saa7116[i] & 0xffffffffL));
        }
        ni_formatoptions.setVar(new RefIntVar(regs.formatoptions & 0xff));
        ni_gpiodata.setVar(new RefIntVar(regs.gpiodata & 0xff));
    }

    public void setKxcsv2regs(   Kxcsv2regs i_regs) {
        regs = i_regs;
        setMuiInput();
    }
    public Kxcsv2regs getTheKxcsv2regs() {
        return regs;
    }

    @Override
    public void muiAction(Object i_sender, Object i_old, Object i_new) {
    }
}
