/*
 * Checks how a base-16 number input parses prefixed and unprefixed text and formats values, and
 * that invalid text throws.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/* How a number input's MoiStrLong parses and formats a value. */
public class MoiStrLongTest
{
	@Test
	public void prefixedTextPicksItsBaseAndValuesFormatInTheInputsBase()
	{
		MoiStrLong hex = new MoiStrLong(16, 0, true, 'x', 0);
		RefIntVar v = new RefIntVar(0);
		hex.strValue("0x1F", v);
		// "0x1F" is 31 and "0b101" is 5: the prefix letter picks the base, whatever the input's
		// own base.
		assertEquals(31, v.get());
		hex.strValue("0b101", v);
		assertEquals(5, v.get());
		// Leading zeros without a base letter keep base 10.
		hex.strValue("017", v);
		assertEquals(17, v.get());
		// Output takes the input's own base, uppercase and with no prefix: 255 is "FF".
		assertEquals("FF", hex.valueStr(new RefIntVar(255)));
		assertEquals("-12", new MoiStrLong(10).valueStr(new RefIntVar(-12)));
	}

	@Test(expected = NumberFormatException.class)
	public void textThatIsNoNumberIsRefused()
	{
		// 'G' is a digit in neither base 10 nor base 16, so parsing throws.
		new MoiStrLong(10).strValue("12G", new RefIntVar(0));
	}
}
