/*
 * Builds a panel of thirty numeric input fields, one for each register value held in a Kxcsv6regs
 * object, and fills them from that object. The constructor creates every input with a zero
 * placeholder, lays them out in two grid columns and then calls setMuiInput, which replaces each
 * placeholder with the masked register value. setKxcsv6regs swaps in another register set and
 * repeats that load, while getTheKxcsv6regs hands back whichever set is current. The inputs hold
 * copies of the values, so editing one does not change the register object.
 */
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

class Kxcsv6regsPanel	extends MuiPanel
				implements MuiInputee
{
	/**
	 * The default object built here is replaced straight away by the constructor argument, so it
	 * is only ever seen by code that runs before the constructor body.
	 */
	protected Kxcsv6regs regs = new Kxcsv6regs();

	/**
	 * Twelve of these inputs are built with the 0xffffffffL limit and eighteen with 0xffffL. Each
	 * one's limit matches the mask that setMuiInput applies to its register.
	 */
	protected MuiNumInput ni_irqmask;
	protected MuiNumInput ni_hvfilters;
	protected MuiNumInput ni_vboscontrol;
	protected MuiNumInput ni_faultmask;
	protected MuiNumInput ni_haltmask;
	protected MuiNumInput ni_outputformat2hcomb;
	protected MuiNumInput ni_pll;
	protected MuiNumInput ni_plla;
	protected MuiNumInput ni_src;
	protected MuiNumInput ni_sss;
	protected MuiNumInput ni_inputformat;
	protected MuiNumInput ni_contrastbrightness;
	protected MuiNumInput ni_uvsaturation;
	protected MuiNumInput ni_colorformatcontrol;
	protected MuiNumInput ni_hue;
	protected MuiNumInput ni_hdelay;
	protected MuiNumInput ni_vdelay;
	protected MuiNumInput ni_hactive;
	protected MuiNumInput ni_vactive;
	protected MuiNumInput ni_hscale;
	protected MuiNumInput ni_vscale;
	protected MuiNumInput ni_burstdelay;
	protected MuiNumInput ni_captcntl;
	protected MuiNumInput ni_temporaldecimate;
	protected MuiNumInput ni_gpiodata0;
	protected MuiNumInput ni_devcntl2;
	protected MuiNumInput ni_dmacntl;
	protected MuiNumInput ni_afecfg;
	protected MuiNumInput ni_notchfiltertotalcount;
	protected MuiNumInput ni_irq2mask;

	/**
	 * A null regs throws NullPointerException on the first field read in setMuiInput. The order is
	 * fixed: inputs are created first, then added to the layout, then loaded.
	 */
	public Kxcsv6regsPanel(	Kxcsv6regs regs
				)
	{
		this.regs = regs;

		MoiFrases fr = new MoiFrases(getClass());
		// Each input starts on a RefLongVar(0) that setMuiInput throws away. The value passed to
		// MoiStrLong must stay equal to the mask used for the same register in setMuiInput.
		ni_irqmask = new MuiNumInput(this, fr, "Cx2388x irqmask",
					new RefLongVar(0),
					new MoiStrLong(16, 0xffffffffL, true),
					MuiStyle.intWidth, 3);
		ni_hvfilters = new MuiNumInput(this, fr, "Cx2388x hvfilters",
					new RefLongVar(0),
					new MoiStrLong(16, 0xffffffffL, true),
					MuiStyle.intWidth, 3);
		ni_vboscontrol = new MuiNumInput(this, fr, "Cx2388x vboscontrol",
					new RefLongVar(0),
					new MoiStrLong(16, 0xffffffffL, true),
					MuiStyle.intWidth, 3);
		ni_faultmask = new MuiNumInput(this, fr, "Cx2388x faultmask",
					new RefLongVar(0),
					new MoiStrLong(16, 0xffffffffL, true),
					MuiStyle.intWidth, 3);
		ni_haltmask = new MuiNumInput(this, fr, "Cx2388x haltmask",
					new RefLongVar(0),
					new MoiStrLong(16, 0xffffffffL, true),
					MuiStyle.intWidth, 3);
		ni_outputformat2hcomb = new MuiNumInput(this, fr, "Cx2388x outputformat2hcomb",
					new RefLongVar(0),
					new MoiStrLong(16, 0xffffffffL, true),
					MuiStyle.intWidth, 3);
		ni_pll = new MuiNumInput(this, fr, "Cx2388x pll",
					new RefLongVar(0),
					new MoiStrLong(16, 0xffffffffL, true),
					MuiStyle.intWidth, 3);
		ni_plla = new MuiNumInput(this, fr, "Cx2388x plla",
					new RefLongVar(0),
					new MoiStrLong(16, 0xffffffffL, true),
					MuiStyle.intWidth, 3);
		ni_src = new MuiNumInput(this, fr, "Cx2388x src",
					new RefLongVar(0),
					new MoiStrLong(16, 0xffffffffL, true),
					MuiStyle.intWidth, 3);
		ni_sss = new MuiNumInput(this, fr, "Cx2388x sss",
					new RefLongVar(0),
					new MoiStrLong(16, 0xffffffffL, true),
					MuiStyle.intWidth, 3);
		ni_inputformat = new MuiNumInput(this, fr, "Cx2388x inputformat",
					new RefLongVar(0),
					new MoiStrLong(16, 0xffffffffL, true),
					MuiStyle.intWidth, 3);
		// irq2mask is built with the other 0xffffffffL inputs even though its field is declared
		// last, and it is placed at the bottom of column 0.
		ni_irq2mask = new MuiNumInput(this, fr, "Cx2388x irq2mask",
					new RefLongVar(0),
					new MoiStrLong(16, 0xffffffffL, true),
					MuiStyle.intWidth, 3);
		// From here on each input uses the 0xffffL limit, matching the 0xffffL mask applied to
		// these registers in setMuiInput.
		ni_contrastbrightness = new MuiNumInput(this, fr, "Cx2388x contrastbrightness",
					new RefLongVar(0),
					new MoiStrLong(16, 0xffffL, true),
					MuiStyle.intWidth, 3);
		ni_uvsaturation = new MuiNumInput(this, fr, "Cx2388x uvsaturation",
					new RefLongVar(0),
					new MoiStrLong(16, 0xffffL, true),
					MuiStyle.intWidth, 3);
		ni_colorformatcontrol = new MuiNumInput(this, fr, "Cx2388x colorformatcontrol",
					new RefLongVar(0),
					new MoiStrLong(16, 0xffffL, true),
					MuiStyle.intWidth, 3);
		ni_hue = new MuiNumInput(this, fr, "Cx2388x hue",
					new RefLongVar(0),
					new MoiStrLong(16, 0xffffL, true),
					MuiStyle.intWidth, 3);
		ni_hdelay = new MuiNumInput(this, fr, "Cx2388x hdelay",
					new RefLongVar(0),
					new MoiStrLong(16, 0xffffL, true),
					MuiStyle.intWidth, 3);
		ni_vdelay = new MuiNumInput(this, fr, "Cx2388x vdelay",
					new RefLongVar(0),
					new MoiStrLong(16, 0xffffL, true),
					MuiStyle.intWidth, 3);
		ni_hactive = new MuiNumInput(this, fr, "Cx2388x hactive",
					new RefLongVar(0),
					new MoiStrLong(16, 0xffffL, true),
					MuiStyle.intWidth, 3);
		ni_vactive = new MuiNumInput(this, fr, "Cx2388x vactive",
					new RefLongVar(0),
					new MoiStrLong(16, 0xffffL, true),
					MuiStyle.intWidth, 3);
		ni_hscale = new MuiNumInput(this, fr, "Cx2388x hscale",
					new RefLongVar(0),
					new MoiStrLong(16, 0xffffL, true),
					MuiStyle.intWidth, 3);
		ni_vscale = new MuiNumInput(this, fr, "Cx2388x vscale",
					new RefLongVar(0),
					new MoiStrLong(16, 0xffffL, true),
					MuiStyle.intWidth, 3);
		ni_burstdelay = new MuiNumInput(this, fr, "Cx2388x burstdelay",
					new RefLongVar(0),
					new MoiStrLong(16, 0xffffL, true),
					MuiStyle.intWidth, 3);
		ni_captcntl = new MuiNumInput(this, fr, "Cx2388x captcntl",
					new RefLongVar(0),
					new MoiStrLong(16, 0xffffL, true),
					MuiStyle.intWidth, 3);
		ni_temporaldecimate = new MuiNumInput(this, fr, "Cx2388x temporaldecimate",
					new RefLongVar(0),
					new MoiStrLong(16, 0xffffL, true),
					MuiStyle.intWidth, 3);
		ni_gpiodata0 = new MuiNumInput(this, fr, "Cx2388x gpiodata0",
					new RefLongVar(0),
					new MoiStrLong(16, 0xffffL, true),
					MuiStyle.intWidth, 3);
		ni_devcntl2 = new MuiNumInput(this, fr, "Cx2388x devcntl2",
					new RefLongVar(0),
					new MoiStrLong(16, 0xffffL, true),
					MuiStyle.intWidth, 3);
		ni_dmacntl = new MuiNumInput(this, fr, "Cx2388x dmacntl",
					new RefLongVar(0),
					new MoiStrLong(16, 0xffffL, true),
					MuiStyle.intWidth, 3);
		ni_afecfg = new MuiNumInput(this, fr, "Cx2388x afecfg",
					new RefLongVar(0),
					new MoiStrLong(16, 0xffffL, true),
					MuiStyle.intWidth, 3);
		ni_notchfiltertotalcount = new MuiNumInput(this, fr, "Cx2388x notchfiltertotalcount",
					new RefLongVar(0),
					new MoiStrLong(16, 0xffffL, true),
					MuiStyle.intWidth, 3);

		// The grid bag layout has to be set before the gridBagAdd calls below, because each call
		// adds its component with constraints that only this layout uses.
		swingSetLayout(new GridBagLayout());

		// Column 0 takes sixteen inputs, in the order they are added: the twelve 0xffffffffL
		// registers plus contrastbrightness, uvsaturation, colorformatcontrol and hue.
		AwtX.gridBagAdd(this, 0, -1, 1, 1, GridBagConstraints.EAST, ni_irqmask);
		AwtX.gridBagAdd(this, 0, -1, 1, 1, GridBagConstraints.EAST, ni_hvfilters);
		AwtX.gridBagAdd(this, 0, -1, 1, 1, GridBagConstraints.EAST, ni_vboscontrol);
		AwtX.gridBagAdd(this, 0, -1, 1, 1, GridBagConstraints.EAST, ni_faultmask);
		AwtX.gridBagAdd(this, 0, -1, 1, 1, GridBagConstraints.EAST, ni_haltmask);
		AwtX.gridBagAdd(this, 0, -1, 1, 1, GridBagConstraints.EAST, ni_outputformat2hcomb);
		AwtX.gridBagAdd(this, 0, -1, 1, 1, GridBagConstraints.EAST, ni_pll);
		AwtX.gridBagAdd(this, 0, -1, 1, 1, GridBagConstraints.EAST, ni_plla);
		AwtX.gridBagAdd(this, 0, -1, 1, 1, GridBagConstraints.EAST, ni_src);
		AwtX.gridBagAdd(this, 0, -1, 1, 1, GridBagConstraints.EAST, ni_sss);
		AwtX.gridBagAdd(this, 0, -1, 1, 1, GridBagConstraints.EAST, ni_inputformat);
		AwtX.gridBagAdd(this, 0, -1, 1, 1, GridBagConstraints.EAST, ni_contrastbrightness);
		AwtX.gridBagAdd(this, 0, -1, 1, 1, GridBagConstraints.EAST, ni_uvsaturation);
		AwtX.gridBagAdd(this, 0, -1, 1, 1, GridBagConstraints.EAST, ni_colorformatcontrol);
		AwtX.gridBagAdd(this, 0, -1, 1, 1, GridBagConstraints.EAST, ni_hue);
		AwtX.gridBagAdd(this, 0, -1, 1, 1, GridBagConstraints.EAST, ni_irq2mask);

		// Column 1 takes the remaining fourteen inputs, all of them limited to 0xffffL.
		AwtX.gridBagAdd(this, 1, -1, 1, 1, GridBagConstraints.EAST, ni_hdelay);
		AwtX.gridBagAdd(this, 1, -1, 1, 1, GridBagConstraints.EAST, ni_vdelay);
		AwtX.gridBagAdd(this, 1, -1, 1, 1, GridBagConstraints.EAST, ni_hactive);
		AwtX.gridBagAdd(this, 1, -1, 1, 1, GridBagConstraints.EAST, ni_vactive);
		AwtX.gridBagAdd(this, 1, -1, 1, 1, GridBagConstraints.EAST, ni_hscale);
		AwtX.gridBagAdd(this, 1, -1, 1, 1, GridBagConstraints.EAST, ni_vscale);
		AwtX.gridBagAdd(this, 1, -1, 1, 1, GridBagConstraints.EAST, ni_burstdelay);
		AwtX.gridBagAdd(this, 1, -1, 1, 1, GridBagConstraints.EAST, ni_captcntl);
		AwtX.gridBagAdd(this, 1, -1, 1, 1, GridBagConstraints.EAST, ni_temporaldecimate);
		AwtX.gridBagAdd(this, 1, -1, 1, 1, GridBagConstraints.EAST, ni_gpiodata0);
		AwtX.gridBagAdd(this, 1, -1, 1, 1, GridBagConstraints.EAST, ni_devcntl2);
		AwtX.gridBagAdd(this, 1, -1, 1, 1, GridBagConstraints.EAST, ni_dmacntl);
		AwtX.gridBagAdd(this, 1, -1, 1, 1, GridBagConstraints.EAST, ni_afecfg);
		AwtX.gridBagAdd(this, 1, -1, 1, 1, GridBagConstraints.EAST, ni_notchfiltertotalcount);

		// This runs last because it calls setVar on every ni_ field, and any input that was still
		// null would throw NullPointerException.
		setMuiInput();
	}

	/**
	 * Copies each register of the current regs into a fresh RefLongVar and installs it on its
	 * input. The masked value is a primitive passed by value, so later edits in the input stay in
	 * that holder and never reach regs.
	 */
	private void setMuiInput()
	{
		// The mask reads a 32-bit value as unsigned. For example, an int holding -1 becomes
		// 4294967295 (0xffffffff) instead of a negative long, which keeps it inside the
		// 0xffffffffL limit set on the input.
		ni_irqmask		.setVar(new RefLongVar(regs.irqmask & 0xffffffffL));
		ni_hvfilters		.setVar(new RefLongVar(regs.hvfilters & 0xffffffffL));
		ni_vboscontrol		.setVar(new RefLongVar(regs.vboscontrol & 0xffffffffL));
		ni_faultmask		.setVar(new RefLongVar(regs.faultmask & 0xffffffffL));
		ni_haltmask		.setVar(new RefLongVar(regs.haltmask & 0xffffffffL));
		ni_outputformat2hcomb	.setVar(new RefLongVar(regs.outputformat2hcomb & 0xffffffffL));
		ni_pll			.setVar(new RefLongVar(regs.pll & 0xffffffffL));
		ni_plla			.setVar(new RefLongVar(regs.plla & 0xffffffffL));
		ni_src			.setVar(new RefLongVar(regs.src & 0xffffffffL));
		ni_sss			.setVar(new RefLongVar(regs.sss & 0xffffffffL));
		ni_inputformat		.setVar(new RefLongVar(regs.inputformat & 0xffffffffL));
		// Only the low 16 bits are kept. For example, a short holding -1 becomes 65535 (0xffff),
		// and any higher bits of a wider field are dropped.
		ni_contrastbrightness	.setVar(new RefLongVar(regs.contrastbrightness & 0xffffL));
		ni_uvsaturation		.setVar(new RefLongVar(regs.uvsaturation & 0xffffL));
		ni_colorformatcontrol	.setVar(new RefLongVar(regs.colorformatcontrol & 0xffffL));
		ni_hue			.setVar(new RefLongVar(regs.hue & 0xffffL));
		ni_hdelay		.setVar(new RefLongVar(regs.hdelay & 0xffffL));
		ni_vdelay		.setVar(new RefLongVar(regs.vdelay & 0xffffL));
		ni_hactive		.setVar(new RefLongVar(regs.hactive & 0xffffL));
		ni_vactive		.setVar(new RefLongVar(regs.vactive & 0xffffL));
		ni_hscale		.setVar(new RefLongVar(regs.hscale & 0xffffL));
		ni_vscale		.setVar(new RefLongVar(regs.vscale & 0xffffL));
		ni_burstdelay		.setVar(new RefLongVar(regs.burstdelay & 0xffffL));
		ni_captcntl		.setVar(new RefLongVar(regs.captcntl & 0xffffL));
		ni_temporaldecimate	.setVar(new RefLongVar(regs.temporaldecimate & 0xffffL));
		ni_gpiodata0		.setVar(new RefLongVar(regs.gpiodata0 & 0xffffL));
		ni_devcntl2		.setVar(new RefLongVar(regs.devcntl2 & 0xffffL));
		ni_dmacntl		.setVar(new RefLongVar(regs.dmacntl & 0xffffL));
		ni_afecfg		.setVar(new RefLongVar(regs.afecfg & 0xffffL));
		ni_notchfiltertotalcount.setVar(new RefLongVar(regs.notchfiltertotalcount & 0xffffL));
		ni_irq2mask		.setVar(new RefLongVar(regs.irq2mask & 0xffffffffL));
	}

	/**
	 * Replaces the shared register object and reloads all thirty inputs from it. A null argument
	 * throws NullPointerException during that reload.
	 */
	public void setKxcsv6regs(Kxcsv6regs regs)
	{
		this.regs = regs;
		setMuiInput();
	}

	/**
	 * Returns the stored object itself rather than a copy, so changes the caller makes to it are
	 * shared with this panel until the next setKxcsv6regs.
	 */
	public Kxcsv6regs getTheKxcsv6regs()
	{
		return regs;
	}

	// interface
	// ---------

	@Override
	public void muiAction(Object source, Object oldVal, Object newVal)
	{		
	}
}
