/*
 * Provides color arithmetic for drawing on java.awt.Color. The four-argument average blends the
 * red, green and blue components through blend, which rounds and clamps each one to 0..255.
 * brighter2 and darker2 scale each component's distance to white or to black by FACTOR. contrastTo
 * picks black or white by luma. The class holds no state.
 */
import java.awt.Color;

/*===========================================================================*\
|                         *  C o l o r X . j a v a  *                         |
\*===========================================================================*/

/**
 * Extended Java Color class.
 * <p>
 * Color blends used for drawing: averages of two colors, gentler steps toward white or black
 * than Color.brighter and Color.darker, and a contrasting color for text drawn over a color.
 */
class ColorX
{
	/** Fraction of each component's distance to white or black that is kept by one step. */
	static final double FACTOR = 0.7;

	/**
	 * Midpoint of two colors.
	 */
	public static Color average(Color a, Color b)
	{
		return average(a, b, 0.5, 0.5);
	}

	/**
	 * Weighted average of two colors: each component is (a*wa + b*wb) / (wa + wb). Weights that
	 * sum to 1, such as d and 1-d, give a plain blend. If both weights are 0, the midpoint is used.
	 */
	public static Color average(Color a, Color b, double wa, double wb)
	{
		double sum = wa + wb;
		// A zero weight sum would divide by zero in blend, for example weights 1 and -1, so the
		// midpoint is used instead. The three-argument Color constructor makes the result opaque,
		// so alpha is not blended.
		if (sum == 0.0) {
			wa = wb = 0.5;
			sum = 1.0;
		}
		return new Color(blend(a.getRed(),   b.getRed(),   wa, wb, sum),
		                 blend(a.getGreen(), b.getGreen(), wa, wb, sum),
		                 blend(a.getBlue(),  b.getBlue(),  wa, wb, sum));
	}

	/**
	 * One step toward white: each component keeps FACTOR of its distance to 255. Unlike
	 * Color.brighter, black and saturated components are lifted too, and white stays white.
	 */
	public static Color brighter2(Color c)
	{
		// Worked example: a red of 0 becomes 255 - round(255 * 0.7) = 255 - 179 = 76, and a red of
		// 255 stays 255. Alpha passes through unchanged.
		return new Color(255 - (int)Math.round((255 - c.getRed())   * FACTOR),
		                 255 - (int)Math.round((255 - c.getGreen()) * FACTOR),
		                 255 - (int)Math.round((255 - c.getBlue())  * FACTOR),
		                 c.getAlpha());
	}

	/**
	 * One step toward black: each component keeps FACTOR of its value.
	 */
	public static Color darker2(Color c)
	{
		// Worked example: a component of 200 becomes round(140.0) = 140, and 0 stays 0.
		return new Color((int)Math.round(c.getRed()   * FACTOR),
		                 (int)Math.round(c.getGreen() * FACTOR),
		                 (int)Math.round(c.getBlue()  * FACTOR),
		                 c.getAlpha());
	}

	/**
	 * Black or white, whichever contrasts more with c: black over a light color, white over a
	 * dark one, judged by the luma 0.299 R + 0.587 G + 0.114 B.
	 */
	public static Color contrastTo(Color c)
	{
		double luma = 0.299 * c.getRed() + 0.587 * c.getGreen() + 0.114 * c.getBlue();
		// Worked example: pure green (0,255,0) has luma 149.7 and gets black. Pure blue (0,0,255)
		// has luma 29.1 and gets white.
		return (luma >= 128.0) ? Color.black : Color.white;
	}

	private static int blend(int a, int b, double wa, double wb, double sum)
	{
		int v = (int)Math.round((a * wa + b * wb) / sum);
		// The clamp matters when a weight is negative. With a=200, b=100, wa=2 and wb=-1, the
		// blend is (400-100)/1 = 300, which clamps to 255. Rounding sends the midpoint of 0 and
		// 255 (127.5) to 128.
		return Math.max(0, Math.min(255, v));
	}
}
