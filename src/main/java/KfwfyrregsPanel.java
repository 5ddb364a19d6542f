/*
 * Stores the Kfwfyrregs given at construction or through setKfwfyrregs, which only swaps the
 * reference. The grid-bag layout is set up but nothing is added to it, and muiAction does nothing.
 */
import java.awt.GridBagLayout;

/**
 * Display only panel for Kfwfyrregs. The register snapshot names no registers, so the panel holds
 * no inputs; it keeps the regs it was last given.
 */
class KfwfyrregsPanel extends MuiPanel implements MuiInputee {


    protected Kfwfyrregs          regs;

    public KfwfyrregsPanel(Kfwfyrregs i_regs) {
        super();
        regs = i_regs;

        swingSetLayout(new GridBagLayout());
    }

    public void setKfwfyrregs(   Kfwfyrregs i_regs) {
        regs = i_regs;
    }

    @Override
    public void muiAction(Object i_sender, Object i_old, Object i_new) {
    }
}
