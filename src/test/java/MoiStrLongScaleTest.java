/*
 * Checks that text entered into a fixed-point input with scale 2 is stored as the value times 100,
 * by both forms of strValue.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/* A fixed-point number input: the text entered is stored as the value times the scale. */
public class MoiStrLongScaleTest
{
	@Test
	public void twoDecimalPlacesAreStoredAsEntered()
	{
		MoiStrLongScale str = new MoiStrLongScale(2);
		RefLongVar v = new RefLongVar(0);
		str.strValue("0.29", v);
		// 0.29 times 100 is 28.999999999999996 as a double, so truncation would give 28; the input
		// must store 29.
		assertEquals(29, v.get());
		assertEquals(29, ((RefLong)str.strValue("0.29")).get());
	}
}
