/*
 * Shows a Kxcsv4regs snapshot in number fields, one per decoder byte and one for each of seven of
 * its nine int words; faultmask and haltmask have no field. setMuiInput fills the fields at
 * construction and on setKxcsv4regs. muiAction ignores input, so the panel only shows values and
 * never changes regs.
 */
import java.awt.GridBagLayout;
import java.awt.GridBagConstraints;

class Kxcsv4regsPanel extends MuiPanel implements MuiInputee {

    protected Kxcsv4regs          regs     = new Kxcsv4regs();
    /**
     * The length comes from the default Kxcsv4regs of the field initializer, so a supplied
     * object's decoder array must not exceed 64 entries.
     */
    protected MuiNumInput ni_bt848[] = new MuiNumInput[regs.decoder.length];
    protected MuiNumInput ni_irqmask;
    protected MuiNumInput ni_riscadrs;
    protected MuiNumInput ni_gpiodma;
    protected MuiNumInput ni_gpiodata0;
    protected MuiNumInput ni_gpioopten;
    protected MuiNumInput ni_gpioiptcnt;
    protected MuiNumInput ni_captcntl;

    public Kxcsv4regsPanel(Kxcsv4regs i_regs) {
        super();
        regs = i_regs;

        MoiFrases frases = new MoiFrases(getClass());

        for (int i = 0; i < regs.decoder.length; i++) {
            ni_bt848[i] = new MuiNumInput(this, frases, "Bt848 " + i, new RefIntVar(0), new MoiStrLong(16, true), MuiStyle.intWidth, 3);
        }
        // The int words use long-valued fields because they are shown as unsigned 32-bit values,
        // which can exceed the int range.
        ni_irqmask = new MuiNumInput(this, frases, "Bt848 IrqMask", new RefLongVar(0L), new MoiStrLong(16, true), MuiStyle.intWidth, 3);
        ni_riscadrs = new MuiNumInput(this, frases, "Bt848 RiscAdrs", new RefLongVar(0L), new MoiStrLong(16, true), MuiStyle.intWidth, 3);
        ni_gpiodma = new MuiNumInput(this, frases, "Bt848 GpioDma", new RefLongVar(0L), new MoiStrLong(16, true), MuiStyle.intWidth, 3);
        ni_gpiodata0 = new MuiNumInput(this, frases, "Bt848 GpioData0", new RefLongVar(0L), new MoiStrLong(16, true), MuiStyle.intWidth, 3);
        ni_gpioopten = new MuiNumInput(this, frases, "Bt848 GpioOpten", new RefLongVar(0L), new MoiStrLong(16, true), MuiStyle.intWidth, 3);
        ni_gpioiptcnt = new MuiNumInput(this, frases, "Bt848 GpioIptcnt", new RefLongVar(0L), new MoiStrLong(16, true), MuiStyle.intWidth, 3);
        ni_captcntl = new MuiNumInput(this, frases, "Bt848 CaptCntl", new RefLongVar(0L), new MoiStrLong(16, true), MuiStyle.intWidth, 3);

        swingSetLayout(new GridBagLayout());
        for (int i = 0; i < regs.decoder.length; i++) {
            // Decoder bytes 0 to 31 go in column 0 and bytes 32 to 63 in column 1.
            AwtX.gridBagAdd(this,  i < regs.decoder.length / 2 ? 0 : 1,                          -1, 1, 1, GridBagConstraints.EAST, ni_bt848[i]);
        }
        // IrqMask, RiscAdrs and CaptCntl go in column 0, and the four GPIO words go in column 1.
        AwtX.gridBagAdd(this,       0, -1, 1, 1, GridBagConstraints.EAST, ni_irqmask);
        AwtX.gridBagAdd(this,       0, -1, 1, 1, GridBagConstraints.EAST, ni_riscadrs);
        AwtX.gridBagAdd(this,       1, -1, 1, 1, GridBagConstraints.EAST, ni_gpiodma);
        AwtX.gridBagAdd(this,       1, -1, 1, 1, GridBagConstraints.EAST, ni_gpiodata0);
        AwtX.gridBagAdd(this,       1, -1, 1, 1, GridBagConstraints.EAST, ni_gpioopten);
        AwtX.gridBagAdd(this,       1, -1, 1, 1, GridBagConstraints.EAST, ni_gpioiptcnt);
        AwtX.gridBagAdd(this,       0, -1, 1, 1, GridBagConstraints.EAST, ni_captcntl);

        setMuiInput();
    }

    private void setMuiInput() {
        for (int i = 0; i < regs.decoder.length; i++) {
            // Masking turns signed storage into unsigned display; e.g. a decoder byte of -128
            // shows as 128, and an irqmask of -1 shows as 4294967295.
            ni_bt848[i].setVar(new RefIntVar(regs.decoder[i] & 0xff));
        }
        ni_irqmask.setVar(new RefLongVar(regs.irqmask & 0xffffffffL));
        ni_riscadrs.setVar(new RefLongVar(regs.riscadrs & 0xffffffffL));
        ni_gpiodma.setVar(new RefLongVar(regs.gpiodma & 0xffffffffL));
        ni_gpiodata0.setVar(new RefLongVar(regs.gpiodata0 & 0xffffffffL));
        ni_gpioopten.setVar(new RefLongVar(regs.gpioopten & 0xffffffffL));
        ni_gpioiptcnt.setVar(new RefLongVar(regs.gpioiptcnt & 0xffffffffL));
        ni_captcntl.setVar(new RefLongVar(regs.captcntl & 0xffffffffL));
    }

    public void setKxcsv4regs(   Kxcsv4regs i_regs) {
        regs = i_regs;
        setMuiInput();
    }
    public Kxcsv4regs getTheKxcsv4regs() {
        return regs;
    }

    @Override
    public void muiAction(Object i_sender, Object i_old, Object i_new) {
    }
}
