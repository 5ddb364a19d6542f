/*
 * Draws a scaled miniature of a board outline, in one of two variants chosen by which. The
 * constructor sizes the drawing from fixed dimensions and, for "fmdr" or "gmdr", adds and
 * positions child components. swingPaint then draws the outline and places the label next to the
 * child belonging to that variant.
 */
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;

/**
 * <p>Miniature MDRDialog Representation</p>
 */

class PIXCIMiniDmfrBody extends Ecap
{
	protected EcapGraphics eg;
	protected Font font;

	protected EcapLSHM ecap_lshm;
	protected EcapRectangle ecap_u26;
	protected EcapRectangle ecap_u27;

	protected EcapMDR ecap_cl;

	protected String label;				// for ecap_lshm, ecap_u27
	protected String which;				// "fmdr", "gmdr"

	public PIXCIMiniDmfrBody()
	{
		this(2.0);					// default to x2
	}

	public PIXCIMiniDmfrBody(double scale)
	{
		this(scale, "");
	}

	public PIXCIMiniDmfrBody(double scale, String label)
	{
		// Constructors without which default to the "fmdr" variant.
		this("fmdr", scale, label);
	}

	public PIXCIMiniDmfrBody(String which, double scale, String label)
	{
		super(null, scale);

		this.label = label;
		this.which = which;

		font = findFont("Monospaced", Font.PLAIN, mmrnd(3.0), 0, null);

		// The width covers 30 plus EcapMDR.planviewHangOver and the height covers 38; each is
		// rounded up by mmceil and given one extra unit, so the thick outline drawn in swingPaint
		// fits inside.
		eg = EcapGraphics.makeEG(
			mmceil(30.0 + EcapMDR.planviewHangOver) + 1,
			mmceil(38.0) + 1,
			0,
			false);

		setSize(eg.getSize());

		// ------------------------------------------------------------

		if (which.equals("fmdr"))
		{
			ecap_cl = new EcapMDR(null, scale, 0, 26, true, true);

			ecap_lshm = new EcapLSHM(null, scale, 90);

			swingAdd(ecap_lshm);
			swingAdd(ecap_cl);

			ecap_lshm.setLocation(mmrnd(17.0 + EcapMDR.planviewHangOver), mmrnd(10.0));

			ecap_cl.setLocation(mmrnd(0.0), mmrnd(0.5));
		}

		if (which.equals("gmdr"))
		{
			ecap_cl = new EcapMDR(null, scale, 0, 26, true, true);

			// u27, u26
			ecap_u27 = new EcapRectangle(null, scale, 12.0, 18.0);
			ecap_u26 = new EcapRectangle(null, scale,  5.0, 11.0);

			swingAdd(ecap_cl);
			swingAdd(ecap_u27);
			swingAdd(ecap_u26);

			ecap_cl.setLocation(mmrnd(0.0), mmrnd(0.5));

			ecap_u27.setLocation(mmrnd(15.0 + EcapMDR.planviewHangOver), mmrnd(5.5));
			ecap_u26.setLocation(mmrnd(18.5 + EcapMDR.planviewHangOver), mmrnd(25.0));
		}

	}

	@Override
	public void swingPaint(Graphics g)
	{
		g.setColor(MuiStyle.foreColor);
		g.setFont(font);
		FontMetrics fm = getFontMetrics(font);

		eg.drawThickRect(g, mmrnd(EcapMDR.planviewHangOver), mmrnd(0.0), mmrnd(30.0), mmrnd(38.0), true);

		// ---------------------------------------------------------------

		if (which.equals("fmdr"))
			drawCenteredStringBelow(g, fm, label, ecap_lshm);

		if (which.equals("gmdr"))
			drawCenteredStringAbove(g, fm, label, ecap_u27);
	}

}
